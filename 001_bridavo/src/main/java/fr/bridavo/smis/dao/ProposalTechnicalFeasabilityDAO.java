package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ProposalTechnicalFeasabilityVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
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
 * Singleton DAO for the PROPOSALSTF table. Every method takes its own connection from
 * "jdbc/SMIS-DS" and closes it in a finally block, so no two calls share a transaction.
 */
public class ProposalTechnicalFeasabilityDAO {
	
    /** log4j Logger */
    private final static Logger LOG = Logger.getLogger(ProposalTechnicalFeasabilityDAO.class); 

    private static final String PK_SEQ = "SEQ_TF_NO";

    /**
     * The placeholder order must match the setter order in create(). UCR and UDM both receive the
     * "app.name" property, and DCR and DDM take the database clock, not the client's.
     */
    private static final String CREATE_STATEMENT = "INSERT INTO PROPOSALSTF " +
    		"(  TF_NO, TF_F, TF_COMMENT, TF_MES_NO, TF_REC_SHIFTS, UCR, DCR, UDM, DDM ) VALUES " +
    		"( ?, ?, ?, ?, ?, ?, sysdate, ?, sysdate)";
    private static final String REMOVE_STATEMENT = "DELETE FROM PROPOSALSTF WHERE TF_NO = ?";

    /**
     * TF_NO is the last placeholder, so store() binds the pk last. UCR and DCR are not in the SET
     * list, so the creation audit columns keep their original values.
     */
    private static final String STORE_STATEMENT = "UPDATE PROPOSALSTF SET TF_F = ?, " +
    		"TF_COMMENT = ?, TF_MES_NO = ?, TF_REC_SHIFTS = ?, UDM = ?, DDM = sysdate where TF_NO = ?";
    private static final String LOAD_STATEMENT = "SELECT TF_NO, TF_F, TF_COMMENT, TF_MES_NO, TF_REC_SHIFTS " +
    		"from PROPOSALSTF where TF_NO = ?";

    private static final String FIND_BY_PK_STATEMENT = "SELECT TF_NO from PROPOSALSTF where TF_NO = ?";
    private static final String FIND_BY_EXPERIMENT_STATEMENT = "SELECT TF_NO from PROPOSALSTF where TF_MES_NO = ?";


    /** Reference to the singleton instance of this class */
    private static ProposalTechnicalFeasabilityDAO instance = new ProposalTechnicalFeasabilityDAO();

    /** Private constructor so that no one else is able to instantiate this DAO */ 
    private ProposalTechnicalFeasabilityDAO() {}

    /**
     * Returns the instance of this DAO.
     * 
     * @return the instance of this DAO
     */
    public static ProposalTechnicalFeasabilityDAO getInstance() {
    	return instance;
    }

    /**
     * Creates a new ProposalTechnicalFeasabilityVO in database.
     * The ProposalTechnicalFeasabilityVO primary key is first generated before creating
     * the ProposalTechnicalFeasabilityVO object. 
     * 
     * @return ProposalTechnicalFeasabilityVO the created ProposalTechnicalFeasabilityVO
     * @throws SQLException
     * @throws VOValidateException 
     */
    public ProposalTechnicalFeasabilityVO create(ProposalTechnicalFeasabilityVO vo) throws SQLException, VOValidateException {

        //Check data first
        checkAndCompleteData(vo, true);

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        Long newPk = null;
        int i = 1;
        try {

            // Generate new sequence value
            newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);

            // The pk is put on the vo before the insert runs. If the insert then fails, the vo
            // still carries that pk, so passing it to create() again is rejected by
            // checkAndCompleteData. The sequence value is used up either way.
            vo.setPk(newPk);

            pst = connection.prepareStatement(CREATE_STATEMENT);

            PstUtils.setLong(pst,i++, vo.getPk());
            // The feasibility flag is written through changeBool2String and read back in load()
            // through toBooleanObj. The two conversions must stay a matching pair, or a stored
            // value will not round-trip.
            PstUtils.setString(pst,i++, MISStringUtils.changeBool2String(vo.getFeasable()));
            PstUtils.setString(pst,i++, vo.getComment());
            PstUtils.setLong(pst,i++, vo.getExperimentPk());
            PstUtils.setInt(pst,i++, vo.getRecommendedShifts());

            PstUtils.setString(pst,i++, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst,i++, MISApplicationProperties.getInstance().getProperty("app.name"));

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
     * Removes the specified ProposalTechnicalFeasabilityVO from database.
     * 
     * @param pk the primary key of the ProposalTechnicalFeasabilityVO to remove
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
     * Finds the primary key of the ProposalTechnicalFeasabilityVO object specified by its primary key.
     * 
     * @param pk Long the pk of the ProposalTechnicalFeasabilityVO object to find
     * @return Long the pk of the ProposalTechnicalFeasabilityVO object found, or null if there's no ProposalTechnicalFeasabilityVO with the specified pk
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
                // No ProposalTechnicalFeasabilityVO found
                return null;
            }
            // Only TF_NO is selected, so this works purely as an existence check: a non-null
            // return equals the pk passed in.
            return RsUtils.getLong(rs, "TF_NO");
            
        } finally {
        	DAOUtils.closeConnection(pst,connection);
        }

    }

    /**
     * Finds the primary keys of the ProposalTechnicalFeasabilityVO objects specified by their experiment primary key.
     * 
     * @param experimentPk Long the pk of the experiment
     * @return Collection the collection of pks, which is empty if there is none.
     * @throws SQLException if a problem occured while getting the data
     */
    @SuppressWarnings("unchecked")
	public Collection findByExperimentPK(Long experimentPk) throws SQLException {
        // Check parameter
        MISCheckUtils.assertParam(experimentPk, "experimentPk");
        
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	
            pst = connection.prepareStatement(FIND_BY_EXPERIMENT_STATEMENT);
            PstUtils.setLong(pst, 1, experimentPk);
            ResultSet rs = pst.executeQuery();
            
            ArrayList res = new ArrayList();

            // The first next() moves onto row one. If there is none, an empty list is returned
            // instead of null.
            if (!rs.next()) {
                // No ProposalTechnicalFeasabilityVO has been found
                return res;
            }

            // The loop reads the current row and then advances, stopping once the cursor is past
            // the last row. There is no ORDER BY, so the pk order is whatever the database
            // returns.
            while (!rs.isAfterLast()) {
            	Long lFeasabilityPk = RsUtils.getLong(rs, "TF_NO");
            	res.add(lFeasabilityPk);
                rs.next();
            }

            return res;
            
        } finally {
        	DAOUtils.closeConnection(pst,connection);
        }

    }

    /**
     * Loads a ProposalTechnicalFeasabilityVO from its primary key.
     * 
     * @param pk Long the primary key of the ProposalTechnicalFeasabilityVO to load
     * @return ProposalTechnicalFeasabilityVO the ProposalTechnicalFeasabilityVO found, or null
     * @throws SQLException if a problem occured while getting the data
     */
    public ProposalTechnicalFeasabilityVO load(Long pk) throws SQLException {

        // Check pk
        MISCheckUtils.assertParam(pk, "pk");
        
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        ProposalTechnicalFeasabilityVO vo = null;
        try {
        	
            pst = connection.prepareStatement(LOAD_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            ResultSet rs = pst.executeQuery();

            // No row for this TF_NO gives null, not an exception.
            if (!rs.next()) {
                // No ProposalTechnicalFeasabilityVO found
                return null;
            }

            vo = new ProposalTechnicalFeasabilityVO();
            vo.setPk(RsUtils.getLong(rs,"TF_NO"));
            vo.setFeasable(MISStringUtils.toBooleanObj(RsUtils.getString(rs,"TF_F")));
            vo.setComment(RsUtils.getString(rs,"TF_COMMENT"));
            vo.setExperimentPk(RsUtils.getLong(rs,"TF_MES_NO"));
            vo.setRecommendedShifts(RsUtils.getInt(rs,"TF_REC_SHIFTS"));

        } finally {
        	DAOUtils.closeConnection(pst,connection);
        }

        return vo;

    }

    /**
     * Stores the specified ProposalTechnicalFeasabilityVO in database.
     * 
     * @param vo the ProposalTechnicalFeasabilityVO to store
     * @throws SQLException if a problem occured while updating the data
     * @throws VOValidateException 
     */
    public void store(ProposalTechnicalFeasabilityVO vo) throws SQLException, VOValidateException {
        // Check parameter
        checkAndCompleteData(vo, false);

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(STORE_STATEMENT);

            int i = 1;
            PstUtils.setString(pst,i++, MISStringUtils.changeBool2String(vo.getFeasable()));
            PstUtils.setString(pst,i++, vo.getComment());
            PstUtils.setLong(pst,i++, vo.getExperimentPk());
            PstUtils.setInt(pst,i++, vo.getRecommendedShifts());
            PstUtils.setString(pst,i++, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setLong(pst,i++, vo.getPk());

            // Execute statement
            int updateCount = pst.executeUpdate();
            // Zero updated rows means no PROPOSALSTF row has this TF_NO. That is reported as an
            // SQLException, not silently ignored.
            if (updateCount < 1) {
                throw new SQLException("No rows have been updated");
            }
            if (LOG.isDebugEnabled()) LOG.debug("store: updated " + updateCount + " rows");

        } finally {
        	DAOUtils.closeConnection(pst,connection);
        }
    }

    /**
     * Checks the specified ProposalTechnicalFeasabilityVO.
     * 
     * @param vo the ProposalTechnicalFeasabilityVO to check
     * @param create boolean true if values are created, false if updated
     * @throws VOValidateException if values are invalid
     */
    public void checkAndCompleteData(ProposalTechnicalFeasabilityVO vo, boolean create) throws VOValidateException {
        // Check parameters
        MISCheckUtils.assertParam(vo, "vo");
        // On create the pk must be null because it always comes from SEQ_TF_NO. On update it must
        // be present because it is the only WHERE key.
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
