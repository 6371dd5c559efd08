package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.PublicationVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * This class allows to access data of the table Publication in the database.
 */
public class PublicationDAO {
	
    /** log4j Logger */
    private final static Logger LOG = Logger.getLogger(PublicationDAO.class); 

    private static final String PK_SEQ = "PUB_SEQ";

    /**
     * The placeholder order must match create(): pk, description, data-only flag, pdf path. DCR
     * takes the database clock.
     */
    private static final String CREATE_STATEMENT = "INSERT INTO PUBLICATION " +
    		"(PUB_NO, PUB_DESCRIPTION, PUB_DATA_ESRF_ONLY, PUB_PDF, DCR) " +
    		"VALUES (?, ?, ?, ?, SYSDATE)";
    /**
     * This deletes the row itself rather than setting PUB_EFFACE. The row is then gone from every
     * query, including findByDescription with includeDeleted. Oracle accepts DELETE without FROM.
     */
    private static final String REMOVE_STATEMENT = "DELETE PUBLICATION WHERE PUB_NO = ?";

    /**
     * There is no PUB_EFFACE condition, so a row flagged with PUB_EFFACE 'Y' can still be updated
     * even though load() and findByPK no longer return it.
     */
    private static final String STORE_STATEMENT = "UPDATE PUBLICATION " +
    		"SET PUB_DESCRIPTION = ?, PUB_DATA_ESRF_ONLY = ?, PUB_PDF = ? where PUB_NO = ?";
    /**
     * Rows with PUB_EFFACE 'Y' are excluded; a null PUB_EFFACE counts as 'N' through nvl. So
     * load() returns null for a flagged pk, even though findByDescription with includeDeleted=true
     * can still list that pk.
     */
    private static final String LOAD_STATEMENT = "select PUB_NO, PUB_DESCRIPTION, " +
    		"PUB_DATA_ESRF_ONLY, PUB_PDF, PUB_EFFACE " +
    		"from PUBLICATION where nvl(PUB_EFFACE, 'N') <> 'Y' and PUB_NO = ?";

    private static final String FIND_BY_PK_STATEMENT = "select PUB_NO " +
    		"from PUBLICATION where PUB_NO = ? and nvl(PUB_EFFACE, 'N') <> 'Y'";
    /**
     * The first parameter switches the deleted filter: 'ALL' in any letter case includes flagged
     * rows, and any other value excludes them. The second parameter is a case-insensitive
     * substring match, so "Beam" matches "synchrotron beamline". In Oracle a null or empty search
     * text makes instr return null, so nothing matches.
     */
    private static final String FIND_BY_DESC_STATEMENT = "select PUB_NO " +
    		"from PUBLICATION where (upper(?) = 'ALL' or nvl(PUB_EFFACE, 'N') <> 'Y') " +
    		"and instr(lower(PUB_DESCRIPTION), lower(?)) > 0";

    private static final String FIND_BY_BAG_REPORT_STATEMENT = "select PUB_NO " +
    		"from PUBLICATION, BAGREPORTPUBLICATION where BAGRPUB_REPORT_NO = ? " +
    		"and BAGRPUB_PUB_NO = PUB_NO and nvl(PUB_EFFACE, 'N') <> 'Y'";

    private static final String FIND_BY_USER_STATEMENT = "select PUB_NO " +
    		"from PUBLICATION, USERPUBLICATION where USERPUB_SC_MAT = ? " +
    		"and USERPUB_PUB_NO = PUB_NO and nvl(PUB_EFFACE, 'N') <> 'Y'";
    
    /**
     * LIST_OF_PUB_NOS is not a bind parameter. PstUtils.setInCondition replaces that token in the
     * text, so the token must stay spelled exactly as passed in findByPks().
     */
    private static final String FIND_BY_PKS_STATEMENT = "SELECT PUB_NO " +
    		"from PUBLICATION where nvl(PUB_EFFACE, 'N') <> 'Y' and PUB_NO in (LIST_OF_PUB_NOS)";

    /** Reference to the singleton instance of this class */
    private static PublicationDAO instance = new PublicationDAO();

    /** Private constructor so that no one else is able to instantiate this DAO */ 
    private PublicationDAO() {}

    /**
     * Returns the instance of this DAO.
     * 
     * @return the instance of this DAO
     */
    public static PublicationDAO getInstance() {
    	return instance;
    }

    /**
     * Creates a new PublicationVO in database.
     * The PublicationVO primary key is first generated before creating
     * the PublicationVO object. 
     * 
     * @param vo the value object containing the values to insert
     * @return PublicationVO the created PublicationVO
     * @throws SQLException
     * @throws VOValidateException 
     */
    public PublicationVO create(PublicationVO vo) throws SQLException, VOValidateException {

        //Check data first
        checkAndCompleteData(vo, true);

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        Long newPk = null;
        int i = 1;
        try {

            // Generate new sequence value
            newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);

            // Set generated pk
            vo.setPk(newPk);

            pst = connection.prepareStatement(CREATE_STATEMENT);

            PstUtils.setUniqueId(pst,i++, vo.getPk());
            PstUtils.setString(pst,i++, vo.getDescription());
            // The flag is written through changeTrue2Yes. load() reads it back with
            // RsUtils.getBoolean and maps null to FALSE, so both sides must agree on the stored
            // encoding.
            PstUtils.setString(pst,i++, MISStringUtils.changeTrue2Yes(vo.getDataESRFOnly()));
            PstUtils.setString(pst,i++, vo.getPdfFilePath());

            // Execute statement
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been updated");
            }

        } finally {
            DAOUtils.closeConnection(pst,connection);
        }
        
        return vo;
    }

    /**
     * Removes the specified PublicationVO from database.
     * 
     * @param pk the primary key of the PublicationVO to remove
     * @throws SQLException if a problem occured while trying to delete the specified row
     */
    public void remove(Long pk) throws SQLException {
        // Check pk
        MISCheckUtils.assertParam(pk, "pk");
        
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(REMOVE_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            
            // Execute statement
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been marked deleted");
            }

        } finally {
            DAOUtils.closeConnection(pst,connection);
        }
    }

    /**
     * Finds the primary key of the PublicationVO object specified by its primary key.
     * 
     * @param pk Long the pk of the PublicationVO object to find
     * @return Long the pk of the PublicationVO object found, or null if there's no PublicationVO with the specified pk
     * @throws SQLException if a problem occured while getting the data
     */
    public Long findByPK(Long pk) throws SQLException {
        // Check parameter
        MISCheckUtils.assertParam(pk, "pk");
        
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	
            pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            ResultSet rs = pst.executeQuery();

            if (!rs.next()) {
                // No PublicationVO found
                return null;
            }
            return RsUtils.getLong(rs, "PUB_NO");
            
        } finally {
        	DAOUtils.closeConnection(pst,connection);
        }

    }

    /**
     * Finds the primary key of the PublicationVO object specified by its BAG report primary key.
     * 
     * @param pk Long the pk of the BAG report to find
     * @return Collection of pk's (Long)
     * @throws SQLException if a problem occured while getting the data
     */
    @SuppressWarnings("unchecked")
	public Collection findByBAGReportPK(Long pk) throws SQLException {
        // Check parameter
        MISCheckUtils.assertParam(pk, "pk");
        
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	
            pst = connection.prepareStatement(FIND_BY_BAG_REPORT_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            ResultSet rs = pst.executeQuery();

            ArrayList res = new ArrayList();
            if (!rs.next()) {
                // No publication found
                return res;
            }

            while (!rs.isAfterLast()) {
            	Long pubPk = RsUtils.getLong(rs, "PUB_NO");
            	res.add(pubPk);
            	rs.next();
            }

            return res;
            
        } finally {
        	DAOUtils.closeConnection(pst,connection);
        }

    }

    /**
     * Finds the primary keys of the PublicationVO objects whose description contains the specified text.
     * 
     * @param description String the text to look for in the description
     * @param includeDeleted boolean true to include deleted publications
     * @return Collection of pk's (Long)
     * @throws SQLException if a problem occured while getting the data
     */
    @SuppressWarnings("unchecked")
	public Collection findByDescription(String description, boolean includeDeleted) throws SQLException {
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	
            pst = connection.prepareStatement(FIND_BY_DESC_STATEMENT);
            // Only "ALL" has an effect in the SQL. "NO" is just any value other than 'ALL' and
            // keeps deleted rows out.
            PstUtils.setString(pst, 1, (includeDeleted? "ALL" : "NO"));
            PstUtils.setString(pst, 2, description);
            ResultSet rs = pst.executeQuery();

            ArrayList res = new ArrayList();
            if (!rs.next()) {
                // No paper found
                return res;
            }

            while (!rs.isAfterLast()) {
            	Long pubPk = RsUtils.getLong(rs, "PUB_NO");
            	res.add(pubPk);
            	rs.next();
            }

            return res;
            
        } finally {
        	DAOUtils.closeConnection(pst,connection);
        }

    }
    
    /**
     * Finds the primary key from a list of publication pk's.
     * 
     * @param pubPks Long[] the pks to find
     * @return Collection the collection of found pks, or null if no pks are given.
     * @throws SQLException if a problem occured while getting the data
     */
    @SuppressWarnings("unchecked")
	public Collection findByPks(Long[] pubPks) throws SQLException {
        // When the array counts as absent, null is returned rather than an empty collection, so
        // callers must check for null as well as for an empty result.
        if (MISArrayUtils.isNull(pubPks)) return null;
        
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	
            // The SQL text is rebuilt on every call with the pks placed inside it, and no
            // parameters are bound afterwards. Each distinct list therefore produces a different
            // statement text.
            pst = connection.prepareStatement
            	(PstUtils.setInCondition(FIND_BY_PKS_STATEMENT, pubPks, "LIST_OF_PUB_NOS", false));
            
            ResultSet rs = pst.executeQuery();

            ArrayList res = new ArrayList();
            if (!rs.next()) {
                // No paper found
                return res;
            }

            while (!rs.isAfterLast()) {
            	Long pubPk = RsUtils.getLong(rs, "PUB_NO");
            	res.add(pubPk);
            	rs.next();
            }

            return res;
            
        } finally {
        	DAOUtils.closeConnection(pst,connection);
        }

    }

    /**
     * Finds the collection of pks specified by a SMIS bean primary key.
     * 
     * @param beanPk the SMIS bean pk, which is not null
     * @param sqlStatement the specified SQL statement 
     * @return Collection the collection of pks or empty if there is none
     * @throws SQLException if a problem occured while getting the data
     */
    @SuppressWarnings("unchecked")
	private Collection findBySMISBeanPK(Long beanPk, String sqlStatement) throws SQLException {
        // Check parameter
        MISCheckUtils.assertParam(beanPk, "beanPk");
        // The statement must have exactly one bind parameter, taking the bean pk, and must return
        // a PUB_NO column, because the loop below reads that column by name.
        MISCheckUtils.assertParam(sqlStatement, "sqlStatement");
        
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	
            pst = connection.prepareStatement(sqlStatement);
            PstUtils.setLong(pst, 1, beanPk);
            ResultSet rs = pst.executeQuery();

            ArrayList res = new ArrayList();
            // With no rows an empty list is returned, never null, unlike findByPks.
            if (!rs.next()) {
                // No paper found
                return res;
            }

            while (!rs.isAfterLast()) {
            	Long pubPk = RsUtils.getLong(rs, "PUB_NO");
            	res.add(pubPk);
            	rs.next();
            }

            return res;
            
        } finally {
        	DAOUtils.closeConnection(pst,connection);
        }

    }

    /**
     * Finds the primary key of the PublicationVO objects specified by its user primary key.
     * 
     * @param userPk Long the pk of the user to find
     * @return Collection the collection of pks or empty if there is none
     * @throws SQLException if a problem occured while getting the data
     */
    public Collection findByUserPK(Long userPk) throws SQLException {
       return findBySMISBeanPK(userPk, FIND_BY_USER_STATEMENT);
    }

    /**
     * Loads a PublicationVO from its primary key.
     * 
     * @param pk Long the primary key of the PublicationVO to load
     * @return PublicationVO the PublicationVO found, or null
     * @throws SQLException if a problem occured while getting the data
     */
    public PublicationVO load(Long pk) throws SQLException {
        // Check pk
        MISCheckUtils.assertParam(pk, "pk");
        
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        PublicationVO vo = null;
        try {
        	
            pst = connection.prepareStatement(LOAD_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            ResultSet rs = pst.executeQuery();

            if (!rs.next()) {
                // No PublicationVO found
                return null;
            }

            vo = new PublicationVO();
            vo.setPk(RsUtils.getLong(rs,"PUB_NO"));
            vo.setDescription(RsUtils.getString(rs,"PUB_DESCRIPTION"));
            Boolean pubDataESRFOnly = RsUtils.getBoolean(rs,"PUB_DATA_ESRF_ONLY");
            // A null PUB_DATA_ESRF_ONLY column becomes FALSE, so a loaded vo never holds null for
            // this flag.
            if (pubDataESRFOnly == null) {
            	vo.setDataESRFOnly(Boolean.FALSE);
            } else {
                vo.setDataESRFOnly(pubDataESRFOnly);
            }
            vo.setPdfFilePath(RsUtils.getString(rs,"PUB_PDF"));
            // LOAD_STATEMENT has already excluded rows whose PUB_EFFACE is 'Y', so only rows that
            // passed that filter reach this line.
            vo.setEfface(RsUtils.getBoolean(rs,"PUB_EFFACE"));

        } finally {
        	DAOUtils.closeConnection(pst,connection);
        }

        return vo;

    }

    /**
     * Stores the specified PublicationVO in database.
     * 
     * @param vo the PublicationVO to store
     * @throws SQLException if a problem occured while updating the data
     * @throws VOValidateException if validation failed
     */
    public void store(PublicationVO vo) throws SQLException, VOValidateException {
        // Check parameter
        checkAndCompleteData(vo, false);

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(STORE_STATEMENT);

            int i = 1;
            PstUtils.setString(pst,i++, vo.getDescription());
            // The same encoding as create() is used. STORE_STATEMENT does not set PUB_EFFACE or
            // DCR, so both keep their current values.
            PstUtils.setString(pst,i++, MISStringUtils.changeTrue2Yes(vo.getDataESRFOnly()));
            PstUtils.setString(pst,i++, vo.getPdfFilePath());

            // identifiers
            PstUtils.setLong(pst,i++, vo.getPk());

            // Execute statement
            int updateCount = pst.executeUpdate();
            // Zero updated rows means no PUBLICATION row has this PUB_NO, and that becomes an
            // SQLException.
            if (updateCount < 1) {
                throw new SQLException("No rows have been updated");
            }
            if (LOG.isDebugEnabled()) LOG.debug("store: updated " + updateCount + " rows");

        } finally {
        	DAOUtils.closeConnection(pst,connection);
        }
    }

    /**
     * Checks the specified PublicationVO.
     * 
     * @param vo the PublicationVO to check
     * @param create boolean true if values are created, false if updated
     * @throws VOValidateException if values are invalid
     */
    public void checkAndCompleteData(PublicationVO vo, boolean create) throws VOValidateException {
        // Check parameters
        MISCheckUtils.assertParam(vo, "vo");
        // On create the pk must be null because PUB_SEQ supplies it. On update it must be set
        // because it is the only key in the WHERE clause.
        if (create) {
            if (vo.getPk() != null) {
                throw new IllegalArgumentException("Primary key is already set! This must be done automatically. Please, set it to null!");
            }
        } else {
            if (vo.getPk() == null) {
                throw new IllegalArgumentException("Primary key is not set for update!");
            }
        }

        // The VO's own value rules run only after the pk rule above has passed.
        vo.checkValues(create);

    }

}
