/*
 * Manages country rows in the ORIGINE table through a single stateless instance obtained from
 * getInstance. create and store first call checkAndCompleteData, which validates the value object
 * and can check that its ISO code is not already used, before writing. remove only flags a row as
 * deleted, and every read (load, findByPK, the three list queries and the ISO lookup) skips
 * flagged rows. Each public method opens its own connection through DAOUtils.getEnvDBConnection
 * and closes it with the statement in a finally block, so no connection or transaction is shared
 * between calls.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.CountryVO;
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

public class CountryDAO {

    private static final Logger LOG = Logger.getLogger(CountryDAO.class);

    private static final String CREATE_STATEMENT =
            "INSERT INTO ORIGINE ( ORIGINE_CODE, ORIGINE_NOM, ORIGINE_MEMBRE_ILL, ORIGINE_MEMBRE_ESRF, ORIGINE_EU, UCR, DCR, UDM, DDM  ,ORIGINE_IBAN_DIGITS, ISO_CODE ) " +
            "VALUES ( ?,?,?,?,?,?,sysdate,?,sysdate ,?,?)";      //  update creator, date creator, update modif, date modif

    /**
     * Creates the specified database record.
     *
     * @param vo the country to create.
     * @throws SQLException
     * @throws VOValidateException
     */
    public CountryVO create(CountryVO vo) throws SQLException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");
        // Validation runs before any connection is opened, so invalid data or a used ISO code
        // never reaches the INSERT; passing true for both flags always applies the ISO uniqueness
        // check on creation.
        checkAndCompleteData(vo, true, true);
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(DAOConstants.JNDI_DATASOURCE_NAME);

        Long newPk = null;
        try {
            pst = connection.prepareStatement(CREATE_STATEMENT);
            // Code, name and ISO code are stored upper-cased, and the returned vo carries the same
            // upper-cased values.
            vo.setPk(vo.getPk().toUpperCase());
            vo.setName(vo.getName().toUpperCase());
            vo.setIsoCode(vo.getIsoCode().toUpperCase());
            PstUtils.setString(pst, 1, vo.getPk().toUpperCase());
            PstUtils.setString(pst, 2, vo.getName().toUpperCase());
            // Boolean membership flags are written through changeTrue2Yes and read back in load
            // through toBooleanObj; findAllMembers matches these columns against "Y".
            PstUtils.setString(pst, 3, MISStringUtils.changeTrue2Yes(vo.getMemberOfILL()));
            PstUtils.setString(pst, 4, MISStringUtils.changeTrue2Yes(vo.getMemberOfESRF()));
            PstUtils.setString(pst, 5, MISStringUtils.changeTrue2Yes(vo.getMemberOfEU()));
            // The application name fills both the creator and last-modifier columns, while both
            // dates come from the database sysdate in the SQL, so the row carries database time
            // rather than server time.
            PstUtils.setString(pst, 6, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 7, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setInt(pst, 8, vo.getIbanDigitNumber());
            PstUtils.setString(pst, 9, vo.getIsoCode().toUpperCase());
            // An insert that reports no affected row is turned into an SQLException, so callers
            // never get back a vo that was not stored.
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been updated");
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
        return vo;
    }
    // --------------------------------------------------------------------------------------------------
    //  DELETE
    // --------------------------------------------------------------------------------------------------
    private static final String REMOVE_STATEMENT =
            "UPDATE ORIGINE SET ORIGINE_EFFACE = 'Y' WHERE ORIGINE_CODE = ?";

    /**
     * Soft delete: the row stays in ORIGINE but disappears from load, findByPK and all list
     * queries. The UPDATE has no deleted-flag filter, so removing an already removed code still
     * matches its row and succeeds, while an unknown code throws.
     */
    public void remove(String pk) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(DAOConstants.JNDI_DATASOURCE_NAME);
        try {
            pst = connection.prepareStatement(REMOVE_STATEMENT);
            PstUtils.setString(pst, 1, pk);
            System.out.println("REMOVE: pk=" + pk + " sql=" + REMOVE_STATEMENT);
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been marked deleted");
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }
// --------------------------------------------------------------------------------------------------
    //  UPDATE
    // --------------------------------------------------------------------------------------------------    
    private static final String STORE_STATEMENT =
            "UPDATE ORIGINE SET ORIGINE_NOM = ?, ORIGINE_MEMBRE_ILL = ?, ORIGINE_MEMBRE_ESRF = ?, ORIGINE_EU = ?, UDM = ?, "
                    + "DDM = sysdate, ORIGINE_IBAN_DIGITS = ? , ISO_CODE = ?  "
                    + "where ORIGINE_CODE = ?";

    public void store(CountryVO vo, boolean checkUniqueness) throws SQLException, VOValidateException {

        MISCheckUtils.assertParam(vo, "vo");
        // Unlike create, the caller decides whether to check uniqueness; the ISO lookup also
        // matches this country's own row, so passing true fails whenever the stored row already
        // holds the same ISO code.
        checkAndCompleteData(vo, false, checkUniqueness);

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(DAOConstants.JNDI_DATASOURCE_NAME);

        try {
            pst = connection.prepareStatement(STORE_STATEMENT);
            // Name and ISO code are upper-cased only in the statement; unlike create, the vo
            // itself is left unchanged.
            PstUtils.setString(pst, 1, vo.getName().toUpperCase());
            PstUtils.setString(pst, 2, MISStringUtils.changeTrue2Yes(vo.getMemberOfILL()));
            PstUtils.setString(pst, 3, MISStringUtils.changeTrue2Yes(vo.getMemberOfESRF()));
            PstUtils.setString(pst, 4, MISStringUtils.changeTrue2Yes(vo.getMemberOfEU()));
            // Only the modifier and modification date are refreshed; the creator and creation date
            // written by create are kept.
            PstUtils.setString(pst, 5, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setInt(pst, 6, vo.getIbanDigitNumber());
            PstUtils.setString(pst, 7, vo.getIsoCode().toUpperCase());
            // The code is bound as given, not upper-cased; since create stores codes upper-cased,
            // a vo with code "fr" matches no row and the update throws instead of touching "FR".
            // The WHERE clause does not test the deleted flag, so a removed country can still be
            // updated.
            PstUtils.setString(pst, 8, vo.getPk());
            int updateCount = pst.executeUpdate();
            if (updateCount < 1) {
                throw new SQLException("No rows have been updated");
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("store: updated " + updateCount + " rows");
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * SQL statement for the loadByPrimaryKey query.
     */
    private static final String LOAD_STATEMENT =
            "SELECT ORIGINE_CODE, ORIGINE_NOM, ORIGINE_MEMBRE_ILL, ORIGINE_MEMBRE_ESRF, ORIGINE_EU, ORIGINE_IBAN_DIGITS, ISO_CODE "
            + "from ORIGINE where ORIGINE_CODE = ? and ORIGINE_EFFACE is null";

    /**
     * Returns the Country with the given code, or null if there is none.
     *
     * @throws SQLException
     */
    public CountryVO load(String pk) throws SQLException {
        // The code is compared exactly as passed, so lookups must use the upper-cased form written
        // by create.
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(DAOConstants.JNDI_DATASOURCE_NAME);
        CountryVO vo = null;
        try {
            pst = connection.prepareStatement(LOAD_STATEMENT);
            
            
            PstUtils.setString(pst, 1, pk);
            
            ResultSet rs = pst.executeQuery();
            // Returns null when the code is unknown or flagged deleted; only the first matching
            // row is read.
            if (!rs.next()) {
                return null;
            }
            vo = new CountryVO();
            vo.setPk(RsUtils.getString(rs, "ORIGINE_CODE"));
            vo.setName(RsUtils.getString(rs, "ORIGINE_NOM"));
            vo.setMemberOfILL(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "ORIGINE_MEMBRE_ILL")));
            vo.setMemberOfESRF(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "ORIGINE_MEMBRE_ESRF")));
            vo.setMemberOfEU(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "ORIGINE_EU")));
            vo.setIbanDigitNumber(RsUtils.getInt(rs, "ORIGINE_IBAN_DIGITS"));
            vo.setIsoCode(RsUtils.getString(rs, "ISO_CODE"));

        } finally {
            DAOUtils.closeConnection(pst, connection);
        }

        return vo;
    }
    private static final String FIND_BY_PK_STATEMENT
            = "SELECT ORIGINE_CODE from ORIGINE where ORIGINE_CODE = ? and ORIGINE_EFFACE is null";

    /**
     * Returns the code of the Country, or null if it does not exist.
     *
     * @throws SQLException
     */
    public String findByPK(String pk) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(DAOConstants.JNDI_DATASOURCE_NAME);
        try {
            pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
            PstUtils.setString(pst, 1, pk);
            ResultSet rs = pst.executeQuery();
            if (rs.next()) {
                return pk;
            }
            return null;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * SQL statement for the findAll query.
     */
    private static final String FIND_ALL_STATEMENT
            = "SELECT ORIGINE_CODE from ORIGINE where ORIGINE_EFFACE is null and ORIGINE_CODE not in ('ESRF','ILL','EMBL') order by ORIGINE_NOM";

    /**
     * Returns the list of all Countries as a Collection of String
     *
     * @return a Collection of country codes
     * @throws SQLException
     */
    public Collection findAll() throws SQLException {
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(DAOConstants.JNDI_DATASOURCE_NAME);
        try {
            pst = connection.prepareStatement(FIND_ALL_STATEMENT);
            ResultSet rs = pst.executeQuery();
            ArrayList res = new ArrayList();
            // The first next() both detects an empty result and moves to the first row; the loop
            // then adds the current row before advancing. With two rows: next() lands on row 1,
            // add, next() to row 2, add, next() moves past the end and isAfterLast ends the loop.
            if (!rs.next()) {
                return res;
            }

            while (!rs.isAfterLast()) {
                res.add(RsUtils.getString(rs, "ORIGINE_CODE"));
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }
    // --------------------------------------------------------------------------------------------------
    //  FIND ALL LIST
    // --------------------------------------------------------------------------------------------------    

    private static final String FIND_ALL_INCLUDING_SITE_STATEMENT
           = "SELECT ORIGINE_CODE from ORIGINE where ORIGINE_EFFACE is null order by ORIGINE_NOM";

    /**
     * Same as findAll, except that the ESRF, ILL and EMBL codes are kept in the list.
     */
    public Collection findAllIncludingSite() throws SQLException {
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(DAOConstants.JNDI_DATASOURCE_NAME);
        try {
            pst = connection.prepareStatement(FIND_ALL_INCLUDING_SITE_STATEMENT);
            ResultSet rs = pst.executeQuery();
            ArrayList res = new ArrayList();
            if (!rs.next()) {
                return res;
            }

            while (!rs.isAfterLast()) {
                res.add(RsUtils.getString(rs, "ORIGINE_CODE"));
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    // --------------------------------------------------------------------------------------------------
    //  FIND ALL MEMBERS LIST
    // --------------------------------------------------------------------------------------------------    

    private static final String FIND_ALL_MEMBERS_STATEMENT
            = "SELECT ORIGINE_CODE from ORIGINE where ORIGINE_EFFACE is null and "
            + "( ORIGINE_MEMBRE_ESRF = ? or ORIGINE_MEMBRE_ILL = ?  )  and ORIGINE_CODE not in ('ESRF','ILL','EMBL') order by ORIGINE_NOM";

    /**
     * A country counts as a member when its ESRF or ILL flag is "Y"; the EU flag is not
     * considered, and the three site codes are excluded as in findAll.
     */
    public Collection findAllMembers() throws SQLException {
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(DAOConstants.JNDI_DATASOURCE_NAME);
        try {
            pst = connection.prepareStatement(FIND_ALL_MEMBERS_STATEMENT);
            PstUtils.setString(pst, 1, "Y");
            PstUtils.setString(pst, 2, "Y");

            ResultSet rs = pst.executeQuery();
            ArrayList res = new ArrayList();
            if (!rs.next()) {
                return res;
            }

            while (!rs.isAfterLast()) {
                res.add(RsUtils.getString(rs, "ORIGINE_CODE"));
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Performs validity check on the country data
     * This includes
     * <p><ul>
     * <li>check consistency of basic data (mandatory fields, Integer ranges...)</li>
     * <li>check uniqueness of the ISO code
     * </ul></p>
     *
     * @param vo the value object to check.
     * @param create true if the operation is a creation, false if it is an update.
     * @param checkUniqueness true if the uniqueness should be checked, false otherwise.
     * @throws VOValidateException if the data is not valid.
     */
    public void checkAndCompleteData(CountryVO vo, boolean create, boolean checkUniqueness) throws VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");
        // Field checks on the vo run first and without database access; the create flag is passed
        // on so those checks can differ between insert and update.
        vo.checkValues(create);

        try {
            VOValidateException e = VOValidateException.getStdMsgException();
            if (checkUniqueness) {
                // The result of the ISO code lookup is recorded against the "code" property with
                // the message key vo.errors.notunique; the exception is thrown only if some error
                // property was registered.
                e.testForError(isUnique(vo), "code", "vo.errors.notunique");
            }
            if (e.hasErrorProperties()) {
                throw e;
            }
        } catch (SQLException e) {
            LOG.error("checkAndCompleteData: could not complete data check", e);
            throw new VOValidateException("Could not check data consistency: " + e.getMessage());
        }
    }
    private final static String FIND_BY_ISO_CODE_STATEMENT = "SELECT  ORIGINE_CODE from ORIGINE where ISO_CODE = ?  and ORIGINE_EFFACE is null";

    /**
     * Returns true when no non-deleted row uses the ISO code; the check compares only ISO codes
     * and does not exclude the vo's own country code.
     */
    private boolean isUnique(CountryVO vo) throws SQLException {
        // An ISO code that fails this assertion stops the check before any connection is opened.
        MISCheckUtils.assertStringParam(vo.getIsoCode(), "isoCode");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(DAOConstants.JNDI_DATASOURCE_NAME);
        try {
            pst = connection.prepareStatement(FIND_BY_ISO_CODE_STATEMENT);
            // Bound upper-cased, as create and store write the ISO code upper-cased.
            PstUtils.setString(pst, 1, vo.getIsoCode().toUpperCase());
            ResultSet rs = pst.executeQuery();

            if (rs.next()) {
                return false;
            }
            return true;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }
 
    /**
     * Created eagerly at class loading; the DAO keeps no per-call state, so the one instance can
     * serve every caller.
     */
    private static CountryDAO instance = new CountryDAO();

    /**
     * Constructor is private to force the use of the factory.
     */
    private CountryDAO() {
    }

    /**
     * Returns a singleton instance of the DAO factory.
     */
    public static CountryDAO getInstance() {
        return instance;
    }
}
