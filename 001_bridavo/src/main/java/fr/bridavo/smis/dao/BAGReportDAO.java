/*
 * Stores, finds and loads bag report rows. Each method takes its own connection from the named
 * data source, runs one prepared statement and closes both in a finally block, so no transaction
 * spans two calls. Writes first go through checkAndCompleteData, which attaches the linked
 * proposal submission and validates the VO; setStatementValues then binds the same 22 parameters
 * for both the insert and the update. Deletion is logical, and each query here that reads report
 * rows skips rows flagged as deleted. Finders return report keys, which callers pass to load to
 * get a filled VO; a lock column holds a caller-given session id, and findByUserSession matches a
 * session id or user key against it.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.BAGReportVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISNumberUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class BAGReportDAO
{
    private static final Logger LOG = Logger.getLogger(BAGReportDAO.class);

    /**
     * Name passed to DAOUtils.getEnvDBConnection by every method to obtain a fresh connection.
     */
    private static final String SMISDS = "jdbc/SMIS-DS";

    /**
     * Sequence read by create to get a new primary key before the insert.
     */
    private static final String PK_SEQ = "BAGREPORT_SEQ";
	
	private static final String BAGREPORT_BASE_FIND_STATEMENT =
		"SELECT BAGREPORT_NO from BAGREPORT where nvl(BAGREPORT_EFFACE, 'N') <> 'Y' and ";
	
	/**
	 * Binds 22 parameters in the order used by setStatementValues. The primary key is the last
	 * one, which lets one binding serve both this statement and STORE_STATEMENT, whose WHERE key
	 * is also parameter 22; creation and modification dates come from the database clock.
	 */
	private final static String CREATE_STATEMENT =
		"INSERT INTO BAGREPORT " +
        " (BAGREPORT_TYPE, " +
        "  BAGREPORT_PARENT_NO, " +
        "  BAGREPORT_PROPSBM_NO, " +
        "  BAGREPORT_PROPSBM_CONT_PROP," +
        "  BAGREPORT_SHIFT_ALL, " +
        "  BAGREPORT_SHIFT_SCH, " +
		"  BAGREPORT_SHIFT_USE, " +
		"  BAGREPORT_SHIFT_CAN_ESRF, " +
		"  BAGREPORT_SHIFT_CAN_USER, " +
		"  BAGREPORT_SHIFT_COMMENT, " +
        "  BAGREPORT_VISITS, " +
		"  BAGREPORT_VISITORS, " +
		"  BAGREPORT_PDB, " +
		"  BAGREPORT_PUB_ESRF, " +
		"  BAGREPORT_SUMMARY, " +
		"  BAGREPORT_BT_REQ_JUSTIF, " +
		"  BAGREPORT_BL_PERF, " +
		"  BAGREPORT_GLOBAL_SUMMARY, " +
		"  BAGREPORT_PDF, " +
		"  BAGREPORT_SUBMITTED, " +
        "  BAGREPORT_LOCK_ID, " +        
        "  BAGREPORT_NO, " +
        "  DCR, " +
        "  DDM) " +
		"VALUES " +
		" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, sysdate, sysdate)";
		
	/**
	 * Logical delete: the row stays, but the flag hides it from the finders, and its submitted
	 * flag and lock are cleared at the same time.
	 */
	private final static String REMOVE_STATEMENT =
		"UPDATE BAGREPORT SET BAGREPORT_EFFACE = 'Y', BAGREPORT_SUBMITTED = null, BAGREPORT_LOCK_ID = null WHERE BAGREPORT_NO = ?";

    /**
     * Both parameters are searched as substrings of the lock column; a null lock is replaced by
     * fixed text so instr works on text rather than on null.
     */
    private static final String FIND_BY_USERSESSION_STATEMENT =
            "SELECT BAGREPORT_NO from BAGREPORT where nvl(BAGREPORT_EFFACE, 'N') <> 'Y' and " +
                    "(instr(nvl(BAGREPORT_LOCK_ID, 'NO LOCK'), ?) > 0 or instr(nvl(BAGREPORT_LOCK_ID, 'NO LOCK'), ?) > 0)";
        
    /**
     * Shared by lock and unlock; unlock binds null as the lock value.
     */
    private static final String LOCK_UNLOCK_STATEMENT =
            "UPDATE BAGREPORT SET BAGREPORT_LOCK_ID = ? WHERE BAGREPORT_NO = ?";        

	/**
	 * Parameter order matches CREATE_STATEMENT for the first 21 columns, with the key moved to the
	 * WHERE clause as parameter 22; DDM is refreshed while DCR is left untouched.
	 */
	private final static String STORE_STATEMENT =
		"UPDATE BAGREPORT SET " +
        "  BAGREPORT_TYPE = ?, " +
        "  BAGREPORT_PARENT_NO = ?, " +
        "  BAGREPORT_PROPSBM_NO = ?, " +
        "  BAGREPORT_PROPSBM_CONT_PROP = ?, " +
        "  BAGREPORT_SHIFT_ALL = ?, " +
        "  BAGREPORT_SHIFT_SCH = ?, " +
		"  BAGREPORT_SHIFT_USE = ?, " +
        "  BAGREPORT_SHIFT_CAN_ESRF = ?, " +
        "  BAGREPORT_SHIFT_CAN_USER = ?, " +
        "  BAGREPORT_SHIFT_COMMENT = ?, " +
        "  BAGREPORT_VISITS = ?, " +
		"  BAGREPORT_VISITORS = ?, " +
		"  BAGREPORT_PDB = ?, " +
		"  BAGREPORT_PUB_ESRF = ?, " +
		"  BAGREPORT_SUMMARY = ?, " +
		"  BAGREPORT_BT_REQ_JUSTIF = ?, " +
		"  BAGREPORT_BL_PERF = ?, " +
		"  BAGREPORT_GLOBAL_SUMMARY = ?, " +
        "  BAGREPORT_PDF = ?, " +        
		"  BAGREPORT_SUBMITTED = ?, " +
        "  BAGREPORT_LOCK_ID = ?, " +
        "  DDM = sysdate " +
		" where BAGREPORT_NO = ?";
		
	/**
	 * Besides the stored columns, two derived values come from database package functions.
	 * BAGREPORT_CPS is empty when no continuation submission number is found (null counts as 0),
	 * otherwise ' (continuation of ' plus the references plus ')', where the second function
	 * argument is 2 for type 'pr' and 3 for any other type; BAGREPORT_PFREF is the proposal's
	 * final reference. setVOFromDB reads both aliases by name.
	 */
	private final static String LOAD_STATEMENT =
        "SELECT BAGREPORT_TYPE, " +
            "BAGREPORT_NO, " +
            "BAGREPORT_PARENT_NO, " +
            "BAGREPORT_PROPSBM_NO, " +
            "BAGREPORT_PROPSBM_CONT_PROP, " +
            "BAGREPORT_SHIFT_ALL, " +
            "BAGREPORT_SHIFT_SCH, " +
            "BAGREPORT_SHIFT_USE, " +        
            "BAGREPORT_SHIFT_CAN_ESRF, " +
            "BAGREPORT_SHIFT_CAN_USER, " +
            "BAGREPORT_SHIFT_COMMENT, " +
            "BAGREPORT_VISITS, " +
            "BAGREPORT_VISITORS, " +
            "BAGREPORT_PDB, " +
            "BAGREPORT_PUB_ESRF, " +
            "BAGREPORT_SUMMARY, " +
            "BAGREPORT_BT_REQ_JUSTIF, " +
            "BAGREPORT_BL_PERF, " +
            "BAGREPORT_GLOBAL_SUMMARY, " +
            "BAGREPORT_PDF, " +
            "BAGREPORT_SUBMITTED, " +
            "BAGREPORT_LOCK_ID, " +

	        "decode(nvl(esrf_smis_tools_pkg.getContPropsbmNo(BAGREPORT_PROPSBM_NO), 0), " +
			"       0, " +
			"       '', " +
			"       ' (continuation of ' || " +
			"       esrf_smis_tools_pkg.getContProposalRefs(BAGREPORT_PROPSBM_NO, " +
			"                                               decode(BAGREPORT_TYPE, 'pr', 2, 3)) || " +
			"       ')') BAGREPORT_CPS, " +

	        "esrf_smis_tools_pkg.getProposalFinalRef(BAGREPORT_PROPSBM_NO, null) BAGREPORT_PFREF " +

            "from BAGREPORT " +
		"where nvl(BAGREPORT_EFFACE, 'N') <> 'Y' and BAGREPORT_NO = ?";
		
	/**
	 * Also reached through findBySMISBeanPK, which needs exactly one numeric parameter and a
	 * BAGREPORT_NO column.
	 */
	private static final String FIND_BY_PK_STATEMENT =
		"SELECT BAGREPORT_NO from BAGREPORT where nvl(BAGREPORT_EFFACE, 'N') <> 'Y' and BAGREPORT_NO = ?";

    private static final String FIND_BY_PARENT_PK_STATEMENT =
            "SELECT BAGREPORT_NO from BAGREPORT where nvl(BAGREPORT_EFFACE, 'N') <> 'Y' and BAGREPORT_PARENT_NO = ?";
    
    private static final String FIND_BY_PROPOSAL_PK_STATEMENT =
            "SELECT BAGREPORT_NO from BAGREPORT where nvl(BAGREPORT_EFFACE, 'N') <> 'Y' and BAGREPORT_PROPSBM_NO = ?";
        
    /**
     * Resolves a report from a proposal reference, given as category code and counter, by joining
     * through the submission to the proposal and skipping deleted rows in all three tables.
     */
    private static final String FIND_BY_PROPOSAL_REF_STATEMENT =
        "SELECT BAGREPORT_NO " +
            "from   BAGREPORT, PROPSBM, PROPOSAL " +
            "where  nvl(BAGREPORT_EFFACE, 'N') <> 'Y' " +
            "and    nvl(PROPSBM_EFFACE, 'N') <> 'Y' " +
            "and    nvl(PROPOS_EFFACE, 'N') <> 'Y' " +
            "and    PROPOS_CATEG_CODE = upper(?) " +
            "and    PROPOS_CATEG_CPT = ? " +
            "and    BAGREPORT_PROPSBM_NO = PROPSBM_NO " +
            "and    PROPSBM_PROPOS_NO = PROPOS_NO";  
            
    /**
     * Returns one comma-separated text that addShiftsSummary splits into seven counters.
     */
    private static final String SHIFT_SUMMARY_STATEMENT =
            "select esrf_smis_tools_pkg.getShiftsSummaryForBAGReport(?, ?) from dual";  
    
    /**
     * Keys of reports whose submission belongs to the given person; obsolete persons and deleted
     * submissions are excluded.
     */
    private static final String FIND_BY_USER_PK_STATEMENT =
        "select bagreport_no " +
            "from   bagreport, propsbm, scientifique " +
            "where  nvl(bagreport_efface, 'N') <> 'Y' " +
            "and        nvl(propsbm_efface, 'N') <> 'Y' " +
            "and        nvl(sc_obsolete, 'N') <> 'Y' " +
            "and        sc_mat = ? " +
            "and        bagreport_propsbm_no = propsbm_no " +
            "and        propsbm_sc_mat = sc_mat";

    /**
     * BETWEEN is inclusive at both ends. The last two parameters carry the same type code: 'ALL'
     * in any letter case disables the type filter; otherwise the stored type must equal the code's
     * lower-case form.
     */
    private static final String FIND_BY_PROPOSAL_PKS_RANGE_STATEMENT =
            "SELECT BAGREPORT_NO " +
                "from BAGREPORT " +
                "where nvl(BAGREPORT_EFFACE, 'N') <> 'Y' " +
                "  and BAGREPORT_PROPSBM_NO between ? and ? " +
                "  and (upper(?) = 'ALL' or BAGREPORT_TYPE = lower(?))";
        
    /**
     * IN-LISTS is a marker that PstUtils.setInCondition replaces before the statement is prepared;
     * the text is not valid SQL on its own.
     */
    private static final String FIND_BY_PROPOSAL_PKS_LIST_STATEMENT =
            "SELECT BAGREPORT_NO " +
                "from BAGREPORT " +
                "where nvl(BAGREPORT_EFFACE, 'N') <> 'Y' " +
                "and BAGREPORT_PROPSBM_NO IN ( IN-LISTS ) " +
                "and (upper(?) = 'ALL' or BAGREPORT_TYPE = lower(?))";    
                
    /**
     * Same type filter as the key range search; the category code is upper-cased on the database
     * side.
     */
    private static final String FIND_BY_PROPOSAL_REFS_RANGE_STATEMENT =
            "SELECT BAGREPORT_NO " +
                "from  BAGREPORT, PROPOSAL " +
                "where nvl(BAGREPORT_EFFACE, 'N') <> 'Y' " +
                "  and nvl(PROPOS_EFFACE, 'N') <> 'Y' " +
                "  and PROPOS_CATEG_CODE = upper(?) " +
                "  and PROPOS_CATEG_CPT between ? and ? " +
                "  and (upper(?) = 'ALL' or BAGREPORT_TYPE = lower(?)) " +
                "  and PROPOS_PROPSBM_NO = BAGREPORT_PROPSBM_NO";
        
    private static final String FIND_BY_PROPOSAL_REFS_LIST_STATEMENT =
            "SELECT BAGREPORT_NO " +
                "from  BAGREPORT, PROPOSAL " +
                "where nvl(BAGREPORT_EFFACE, 'N') <> 'Y' " +
                "  and nvl(PROPOS_EFFACE, 'N') <> 'Y' " +
                "  and PROPOS_CATEG_CODE = upper(?) " +
                "  and PROPOS_CATEG_CPT IN ( IN-LISTS ) " +
                "  and (upper(?) = 'ALL' or BAGREPORT_TYPE = lower(?)) " +
                "  and PROPOS_PROPSBM_NO = BAGREPORT_PROPSBM_NO";

    /**
     * Matches on both the submission and its continuation proposal at once.
     */
    private static final String FIND_BY_SBMPROP_CONTPROP_STATEMENT =
            "SELECT BAGREPORT_NO from BAGREPORT where nvl(BAGREPORT_EFFACE, 'N') <> 'Y' " +
                "and BAGREPORT_PROPSBM_NO = ? and BAGREPORT_PROPSBM_CONT_PROP = ?";

	/**
	 * Sets the submitted flag whatever the report type, unlike setStatementValues, which writes it
	 * only for type 'pr'.
	 */
	private final static String FINALIZE_REPORT_STATEMENT =
		"UPDATE BAGREPORT SET BAGREPORT_SUBMITTED = 'Y' WHERE BAGREPORT_NO = ?";
		
	/**
	 * Eagerly created single instance; the class keeps no per-call state, since every method works
	 * on local connections and statements.
	 */
	private static BAGReportDAO instance = new BAGReportDAO();
	
	private BAGReportDAO() 
	{
 		// nothing done here ...
	}
	
	public static BAGReportDAO getInstance() 
	{
		return instance;
	}
	
	/**
	 * Inserts a new report and returns the same VO, now holding its generated key. Validation runs
	 * first, before any connection is taken. The key and submitted flag are set on the VO before
	 * the insert, so they remain changed if the insert fails. Example: with isSubmitAction true
	 * and type 'pr' the submitted column is filled; for any other type setStatementValues writes
	 * it as null.
	 */
	public BAGReportVO create(final BAGReportVO vo, boolean isSubmitAction) throws SQLException, VOValidateException 
	{
		// the checkAndCompleteData method checks the values and call the Validator methods
		// and in create mode a primary key value must be generated
        this.checkAndCompleteData(vo, true, isSubmitAction);

		PreparedStatement pst = null;
		// The connection is taken outside the try, so a failure to obtain it propagates without
		// reaching closeConnection.
		Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
		Long newPk = null;
		try 
		{
			// get the next PK value
			newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
			
			// set the new primary key value to the VO
			vo.setPk(newPk);
       
            // set the "is submitted" flag
            vo.setIsSubmitted(isSubmitAction ? Boolean.TRUE : Boolean.FALSE);
			
			// get the SQL statement
			pst = connection.prepareStatement(CREATE_STATEMENT);
			
			// prepare the parameters 
			// the order of definition follows the order of the columns defined in the SQL statement
			pst = setStatementValues(pst, vo);

			// An insert that reports zero rows becomes an SQLException; the sequence value already
			// taken is not given back.
			if(pst.executeUpdate() < 1)
				throw new SQLException("No rows have been inserted!");
		} 
		finally 
		{
			DAOUtils.closeConnection(pst, connection);
		}
		return vo;
	}
	
	/**
	 * Overwrites every bound column of an existing report from the VO, including lock and
	 * submitted flag. The VO's current submitted flag decides whether submit-mode validation
	 * applies; it is reduced to a primitive through MISBooleanUtils.booleanVal.
	 */
	public void store(final BAGReportVO vo) throws SQLException, VOValidateException 
	{
		// the checkAndCompleteData method checks the values and call the Validator methods
		// and in store mode a primary key value must be set (not null)
        this.checkAndCompleteData(vo, false, MISBooleanUtils.booleanVal(vo.getIsSubmitted()));

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
		try 
		{
			// get the SQL statement
			// the PK is the last parameter (where BAGREPORT_NO = ?)
			pst = connection.prepareStatement(STORE_STATEMENT);

			// prepare the parameters 
			// the order of definition follows the order of the columns defined in the SQL statement
			pst = setStatementValues(pst, vo);
			
			int updateCount = pst.executeUpdate();
			// Zero updated rows means no row has this key. The WHERE clause does not test the
			// deleted flag, so a logically deleted row still counts as updated.
			if (updateCount < 1)
				throw new SQLException("No rows have been updated!");

			if (LOG.isDebugEnabled())
				LOG.debug("store: updated " + updateCount + " rows");
		} 
		finally 
		{
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Marks the row deleted and throws if no row has this key; a row already marked deleted still
	 * matches, because the statement does not test the flag.
	 */
	public void remove(final Long pk) throws SQLException 
	{
		// with this method the object is only marked as deleted but not physically removed
		MISCheckUtils.assertParam(pk, "pk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
		try 
		{
			// get the SQL statement
			pst = connection.prepareStatement(REMOVE_STATEMENT);
			// set the PK param 
			PstUtils.setLong(pst, 1, pk);
			if (pst.executeUpdate() < 1)
				throw new SQLException("No row have been marked deleted!");
		} 
		finally 
		{
			DAOUtils.closeConnection(pst, connection);
		}
	}

    /**
     * Writes the session id into the lock column, replacing any previous lock. Unlike remove,
     * finding no row is not an error: the update count is only logged.
     */
    public void lockBAGReportForUserSession(final Long pk, final String userSessionId) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");
        MISCheckUtils.assertParam(userSessionId, "userSessionId");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            pst = connection.prepareStatement(LOCK_UNLOCK_STATEMENT);
            PstUtils.setString(pst, 1, userSessionId);
            PstUtils.setLong(pst, 2, pk);
            LOG.info(pst.executeUpdate()+" report (pk: " + pk.toString() + ") found and locked for user session #" + userSessionId + " ...");
        }
        finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Clears the lock column whoever holds it; a missing row is only logged.
     */
    public void unlockBAGReportForUserSession(final Long pk) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            pst = connection.prepareStatement(LOCK_UNLOCK_STATEMENT);
            PstUtils.setString(pst, 1, null);
            PstUtils.setLong(pst, 2, pk);
            LOG.info(pst.executeUpdate()+" report (pk: " + pk +" ) found and unlocked...");
        }
        finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Sets only the submitted flag; the lock and all other columns keep their values.
     */
    public void finalizeBAGReportByPk(final Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
		try {
			pst = connection.prepareStatement(FINALIZE_REPORT_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			if (pst.executeUpdate() < 1)
				throw new SQLException("No row have been marked finalized!");
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

    /**
     * Shared lookup for statements that have one numeric parameter and select BAGREPORT_NO. Only
     * the first row is read, so when several reports match, the key returned depends on database
     * row order; null means no row.
     */
    public Long findBySMISBeanPK(final Long beanPk, final String sqlStatement) throws SQLException {
        MISCheckUtils.assertParam(beanPk, "beanPk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            pst = connection.prepareStatement(sqlStatement);
            PstUtils.setLong(pst, 1, beanPk);
            final ResultSet rs = pst.executeQuery();
            if (rs.next()==false) return null;
            return RsUtils.getLong(rs, "BAGREPORT_NO");
        }
        finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }
	
	/**
	 * Used to check whether or not the object with the given ID exists in the DB
	 * @param pk associated with this object or foreign key
	 * @throws java.sql.SQLException if anything goes wrong
	 */

	public Long findByPK(Long pk) throws SQLException {
        // Returns the key itself when a non-deleted row has it, else null.
        return this.findBySMISBeanPK(pk, FIND_BY_PK_STATEMENT);
	}
	
	public Long findByParentPK(Long parentPk) throws SQLException {
        // When several reports share the parent, only the first row's key is returned.
        return this.findBySMISBeanPK(parentPk, FIND_BY_PARENT_PK_STATEMENT);
	}

	public Long findByPropsbmPk(Long proposalPk) throws SQLException {
        // At most one key, even when the submission has several reports; findByPropsbmPksRange
        // returns them all.
        return this.findBySMISBeanPK(proposalPk, FIND_BY_PROPOSAL_PK_STATEMENT);
	}
	
	/**
	 * Upper-cases the category code in Java as well as in SQL, so 'ab' and 'AB' find the same
	 * report. Null arguments are rejected by assertParam before a connection is opened.
	 */
	public Long findByProposalReference(final String categoryCode, final Integer categoryCodeCounter) throws SQLException {
        MISCheckUtils.assertParam(categoryCode, "categoryCode");
        MISCheckUtils.assertParam(categoryCodeCounter, "categoryCodeCounter");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            pst = connection.prepareStatement(FIND_BY_PROPOSAL_REF_STATEMENT);
            PstUtils.setString(pst, 1, categoryCode.toUpperCase());
            PstUtils.setInt(pst, 2, categoryCodeCounter);
            final ResultSet rs = pst.executeQuery();
            if (rs.next()==false) return null;
            return RsUtils.getLong(rs, "BAGREPORT_NO");
        }
        finally {
            DAOUtils.closeConnection(pst, connection);
        }
	}
	
	/**
	 * This method is used to load a set of values of a row of the BAGREPORT table and generate a VO
	 * @param pk Long representing the PK of the row which must be loaded
	 * @throws java.sql.SQLException if anything goes wrong
	 * @return BAGReportVO, or null if no row was found
	 */
	public BAGReportVO load(final Long pk) throws SQLException {
        // Returns null both for an unknown key and for a logically deleted row.
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        BAGReportVO vo = null;
        try {
            pst = connection.prepareStatement(LOAD_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            ResultSet rs = pst.executeQuery();
            if (rs.next()==false) return null;
            vo = this.setVOFromDB(rs);;
        }
        finally {
            DAOUtils.closeConnection(pst, connection);
        }
        // Runs after the finally block, so this connection is already closed when the proposal
        // submission is loaded through its own DAO; a failure there is only logged by
        // setPKsAndVOs.
        this.setPKsAndVOs(vo);
        return vo; 
    }

    /**
     * No argument checks here; both keys are bound as given, and only the first matching key is
     * returned.
     */
    public Long findBySbmAndContProposals(final Long sbmPropPk, final Long contPropPk) throws SQLException {
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            pst = connection.prepareStatement(FIND_BY_SBMPROP_CONTPROP_STATEMENT);
            PstUtils.setLong(pst, 1, sbmPropPk);
            PstUtils.setLong(pst, 2, contPropPk);
            final ResultSet rs = pst.executeQuery();
            if (rs.next()==false) return null;
            return RsUtils.getLong(rs, "BAGREPORT_NO");
        }
        finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Returns null rather than an empty collection when nothing matches, otherwise a list of Long
     * keys in result order. The first next() both tests for emptiness and positions on the first
     * row; the loop then reads until the cursor passes the last row.
     */
    public Collection findByUser(final Long userPk) throws SQLException {
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            pst = connection.prepareStatement(FIND_BY_USER_PK_STATEMENT);
            PstUtils.setLong(pst, 1, userPk);
            final ResultSet rs = pst.executeQuery();
            final ArrayList res = new ArrayList();
            if (rs.next()==false) return null;
            while (!rs.isAfterLast()) {
                res.add(RsUtils.getLong(rs, "BAGREPORT_NO"));
                rs.next();
            }
            return res;
        }
        finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Returns null at once when both inputs are missing. Otherwise the session id and the user
     * key, as decimal text, are each searched inside the lock column, and the first matching
     * report key is returned.
     */
    public Long findByUserSession(final String userSessionId, final Long signedOnUserPk) throws SQLException {
        if (MISStringUtils.isNull(userSessionId) && signedOnUserPk == null) return null;
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            pst = connection.prepareStatement(FIND_BY_USERSESSION_STATEMENT);
            PstUtils.setString(pst, 1, userSessionId);
            PstUtils.setString(pst, 2, (signedOnUserPk == null) ? "" : signedOnUserPk.toString());
            final ResultSet rs = pst.executeQuery();
            if (rs.next()==false) return null;
            return RsUtils.getLong(rs, "BAGREPORT_NO");
        }
        finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * reportTypeCode must be non-null, since equals is called on it. The value 'unknown' is sent
     * as 'ALL', which turns off the type filter. Example: 'PR' matches rows of type 'pr', while
     * 'unknown' matches every type; the result is null when no row falls in the range.
     */
    public Collection findByPropsbmPksRange(final Long pkFrom, final Long pkTo, final String reportTypeCode) throws SQLException {
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            pst = connection.prepareStatement(FIND_BY_PROPOSAL_PKS_RANGE_STATEMENT);
            PstUtils.setLong(pst, 1, pkFrom);
            PstUtils.setLong(pst, 2, pkTo);
            PstUtils.setString(pst, 3, (reportTypeCode.equals("unknown")) ? "ALL" : reportTypeCode);
            PstUtils.setString(pst, 4, (reportTypeCode.equals("unknown")) ? "ALL" : reportTypeCode);
            final ResultSet rs = pst.executeQuery();
            final ArrayList res = new ArrayList();
            if (rs.next()==false) return null;
            while (!rs.isAfterLast()) {
                res.add(RsUtils.getLong(rs, "BAGREPORT_NO"));
                rs.next();
            }
            return res;
        }
        finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }


    /**
     * The array is spliced into the statement text by setInCondition. The type filter then binds
     * at indices 1 and 2, which holds only if the substituted list adds no placeholders of its
     * own. Empty results and 'unknown' are handled as in the range search.
     */
    public Collection findByPropsbmPksArray(final String[] arrayPks, final String reportTypeCode) throws SQLException {
        MISCheckUtils.assertParam(arrayPks, "arrayPks");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            // use the dedicated method to define the begining of the statement and the IN condition
            final String sqlStatement = PstUtils.setInCondition(FIND_BY_PROPOSAL_PKS_LIST_STATEMENT, arrayPks, "IN-LISTS", false);
            // get the SQL statement
            pst = connection.prepareStatement(sqlStatement);
            PstUtils.setString(pst, 1, (reportTypeCode.equals("unknown")) ? "ALL" : reportTypeCode);
            PstUtils.setString(pst, 2, (reportTypeCode.equals("unknown")) ? "ALL" : reportTypeCode);
            final ResultSet rs = pst.executeQuery();
            final ArrayList res = new ArrayList();
            if (rs.next()==false) return null;
            while (!rs.isAfterLast()) {
                res.add(RsUtils.getLong(rs, "BAGREPORT_NO"));
                rs.next();
            }
            return res;
        }
        finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }


    /**
     * The category code is upper-cased by the SQL, the counters form an inclusive range, and the
     * type filter follows the same 'unknown' to 'ALL' rule; returns null when nothing matches.
     */
    public Collection findByProposalReferencesRange(final String categoryCode, final Integer categoryCodeCounterFrom,
                                                    final Integer categoryCodeCounterTo, final String reportTypeCode) throws SQLException {
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            pst = connection.prepareStatement(FIND_BY_PROPOSAL_REFS_RANGE_STATEMENT);
            PstUtils.setString(pst, 1, categoryCode);
            PstUtils.setInt(pst, 2, categoryCodeCounterFrom);
            PstUtils.setInt(pst, 3, categoryCodeCounterTo);
            PstUtils.setString(pst, 4, (reportTypeCode.equals("unknown")) ? "ALL" : reportTypeCode);
            PstUtils.setString(pst, 5, (reportTypeCode.equals("unknown")) ? "ALL" : reportTypeCode);
            final ResultSet rs = pst.executeQuery();
            final ArrayList res = new ArrayList();
            if (rs.next()==false) return null;
            while (!rs.isAfterLast()) {
                res.add(RsUtils.getLong(rs, "BAGREPORT_NO"));
                rs.next();
            }
            return res;
        }
        finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * The category code comes before the IN list in the statement, so it binds at index 1 and the
     * type filter at indices 2 and 3.
     */
    public Collection findByProposalReferencesArray(final String categoryCode, final String[] arrayCategCodes,
                                                    final String reportTypeCode) throws SQLException {
        MISCheckUtils.assertParam(arrayCategCodes, "arrayCategCodes");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            // use the dedicated method to define the begining of the statement and the IN condition
            final String sqlStatement = PstUtils.setInCondition(FIND_BY_PROPOSAL_REFS_LIST_STATEMENT, arrayCategCodes, "IN-LISTS", false);
            // get the SQL statement
            pst = connection.prepareStatement(sqlStatement);
            PstUtils.setString(pst, 1, categoryCode);
            PstUtils.setString(pst, 2, (reportTypeCode.equals("unknown")) ? "ALL" : reportTypeCode);
            PstUtils.setString(pst, 3, (reportTypeCode.equals("unknown")) ? "ALL" : reportTypeCode);
            final ResultSet rs = pst.executeQuery();
            final ArrayList res = new ArrayList();
            if (rs.next()==false) return null;
            while (!rs.isAfterLast()) {
                res.add(RsUtils.getLong(rs, "BAGREPORT_NO"));
                rs.next();
            }
            return res;
        }
        finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    // validate the values
	public void checkAndCompleteData(final BAGReportVO vo, final boolean create, boolean isSubmitAction) throws VOValidateException 
	{	
		// Used by create and store, and public for callers that validate before saving. The
		// proposal submission is attached first, so when that load succeeds, checkValues runs on a
		// VO that already holds it.
		MISCheckUtils.assertParam(vo, "vo");

        // first of all, set the foreign entities :
        this.setPKsAndVOs(vo);

        // then check the primary key value
        if (create) {
            // in create mode, ensure that the PK value is null
            if ((vo.getPk() != null) && (vo.getPk() <= 0))
                vo.setPk(null);
            // Non-positive keys were reset to null just above, so only a positive key reaches this
            // check. Example: a key of 0 or -3 becomes null and passes; a key of 42 throws
            // IllegalArgumentException.
            if (vo.getPk() != null)
                throw new IllegalArgumentException("Primary key is already set! This must be done automatically. Please, set it to null!");
        }
        else if (vo.getPk() == null) {
            // in update mode, ensure that the PK value has been set
            throw new IllegalArgumentException("Primary key is not set for update!");
        }

        // then validate VO fields
        vo.checkValues(create, isSubmitAction);
    }
    
    /**
     * Loads the proposal submission named by the VO's proposal key into the VO; a null key leaves
     * the VO untouched.
     */
    private void setPKsAndVOs(final BAGReportVO vo) {
        try {
            if (vo.getProposalPk() != null)
                vo.setProposalSubmissionVO(ProposalSubmissionDAO.getInstance().load(vo.getProposalPk()));
        }
        catch (SQLException e) {
            // A database error is logged and swallowed, leaving the VO's previous submission value
            // in place, so callers go on without it.
            LOG.error("setPKsAndVOs: could not get VOs from DB; ignoring!", e);
        }
    }
    
	// set the VO fields from the DB
	private final BAGReportVO setVOFromDB(final ResultSet rs) throws SQLException {
		// Reads by column name, so the names must match LOAD_STATEMENT, including the aliases
		// BAGREPORT_CPS and BAGREPORT_PFREF. The cursor is never advanced here; the caller
		// positions it.
		MISCheckUtils.assertParam(rs, "rs");
        BAGReportVO report = new BAGReportVO();
        report.setType(RsUtils.getString(rs, "BAGREPORT_TYPE"));
        report.setPk(RsUtils.getLong(rs, "BAGREPORT_NO"));
        report.setParentPk(RsUtils.getLong(rs, "BAGREPORT_PARENT_NO"));
        report.setProposalPk(RsUtils.getLong(rs, "BAGREPORT_PROPSBM_NO"));
        report.setContinuationProposalPk(RsUtils.getLong(rs, "BAGREPORT_PROPSBM_CONT_PROP"));
        report.setShiftsAllocated(RsUtils.getInt(rs, "BAGREPORT_SHIFT_ALL"));
        report.setShiftsScheduled(RsUtils.getInt(rs, "BAGREPORT_SHIFT_SCH"));
		report.setShiftsUsed(RsUtils.getInt(rs, "BAGREPORT_SHIFT_USE"));
		report.setShiftsCancelledByESRF(RsUtils.getInt(rs, "BAGREPORT_SHIFT_CAN_ESRF"));
		report.setShiftsCancelledByUser(RsUtils.getInt(rs, "BAGREPORT_SHIFT_CAN_USER"));
		report.setShiftsComment(RsUtils.getString(rs, "BAGREPORT_SHIFT_COMMENT"));
		report.setNumberOfVisits(RsUtils.getInt(rs, "BAGREPORT_VISITS"));
		report.setNumberOfVisitors(RsUtils.getInt(rs, "BAGREPORT_VISITORS"));
		report.setPdbSubmissions(RsUtils.getInt(rs, "BAGREPORT_PDB"));
		report.setPublicationSubmissions(RsUtils.getInt(rs, "BAGREPORT_PUB_ESRF"));
		report.setReportSummary(RsUtils.getString(rs, "BAGREPORT_SUMMARY"));
		report.setBtRequestJustification(RsUtils.getString(rs, "BAGREPORT_BT_REQ_JUSTIF"));
		report.setBeamlinePerformance(RsUtils.getString(rs, "BAGREPORT_BL_PERF"));
		report.setGlobalSummary(RsUtils.getString(rs, "BAGREPORT_GLOBAL_SUMMARY"));
        report.setPdf(RsUtils.getString(rs, "BAGREPORT_PDF"));
		// Submitted flag and lock are read back, so a later store writes them unchanged unless the
		// caller edits them.
		report.setIsSubmitted(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "BAGREPORT_SUBMITTED")));
        report.setLockId(RsUtils.getString(rs, "BAGREPORT_LOCK_ID"));
        report.setContProposalFinalRef(RsUtils.getString(rs, "BAGREPORT_CPS"));
        report.setProposalReference(RsUtils.getString(rs, "BAGREPORT_PFREF")); // found from PROPSBM
        return report; 
	}

	// set the "prepared statement" parameters from the VO
	private final PreparedStatement setStatementValues(final PreparedStatement pst,
                                                       final BAGReportVO report) throws SQLException {
		// Indices 1 to 21 follow the column order of both statements, and 22 is the key in both
		// the insert's column list and the update's WHERE clause. Adding a column means changing
		// all three places together. The report type must be non-null, since it is upper-cased and
		// compared below.
		MISCheckUtils.assertParam(pst, "pst");
		MISCheckUtils.assertParam(report, "report");
        PstUtils.setString(pst, 1, report.getType());
        PstUtils.setUniqueId(pst, 2, report.getParentPk());
        PstUtils.setUniqueId(pst, 3, report.getProposalPk());
        PstUtils.setUniqueId(pst, 4, report.getContinuationProposalPk());
        PstUtils.setInt(pst, 5, report.getShiftsAllocated());
        PstUtils.setInt(pst, 6, report.getShiftsScheduled());
        PstUtils.setInt(pst, 7, report.getShiftsUsed());
        PstUtils.setInt(pst, 8, report.getShiftsCancelledByESRF());
        PstUtils.setInt(pst, 9, report.getShiftsCancelledByUser());
        PstUtils.setString(pst, 10, report.getShiftsComment());
        PstUtils.setInt(pst, 11, report.getNumberOfVisits());
        PstUtils.setInt(pst, 12, report.getNumberOfVisitors());
        PstUtils.setInt(pst, 13, report.getPdbSubmissions());
        PstUtils.setInt(pst, 14, report.getPublicationSubmissions());
        PstUtils.setString(pst, 15, report.getReportSummary());
        PstUtils.setString(pst, 16, report.getBtRequestJustification());
        PstUtils.setString(pst, 17, report.getBeamlinePerformance());
        PstUtils.setString(pst, 18, report.getGlobalSummary());
        // The PDF column is not taken from the VO. It is rebuilt on each write from the property
        // bagr.reportfile.name, formatted with the proposal key and the upper-cased type, so
        // changing the VO's pdf value does not change the stored column.
        PstUtils.setString(pst, 19, MISApplicationProperties.getInstance().getFormattedProperty("bagr.reportfile.name",
            new String[] {MISNumberUtils.toString(report.getProposalPk()), report.getType().toUpperCase()}));
        // Only 'pr' reports store a submitted flag; for any other type the column is written as
        // null on every create and store.
        if (report.getType().equals("pr"))
            PstUtils.setString(pst, 20, MISStringUtils.changeTrue2Yes(report.getIsSubmitted()));
        else
            PstUtils.setString(pst, 20, null);
		PstUtils.setString(pst, 21, report.getLockId());
			
		// Finally set the PK value (for the update (STORE) statement) :
		PstUtils.setUniqueId(pst, 22, report.getPk());
			
		return pst;
	}

    /**
     * Fills the shift and visit counters of the VO from the DB shifts summary.
     * @param vo the report to complete
     * @return the original VO, or null if the VO or its proposal PK is null
     */
    public BAGReportVO addShiftsSummary(final BAGReportVO vo) throws SQLException {
        // Nothing is changed when the query gives no row, an empty result or no tokens. A result
        // text that does yield tokens must hold at least seven of them, since indices 0 to 6 are
        // read.
        if ((vo == null) || (vo.getProposalPk() == null)) return null;
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            pst = connection.prepareStatement(SHIFT_SUMMARY_STATEMENT);
            PstUtils.setLong(pst, 1, vo.getProposalPk());
            PstUtils.setString(pst, 2, vo.getType());
            ResultSet rst = pst.executeQuery();
            if (rst.next()==false) return vo;
            final String result = RsUtils.getString(rst, 1);
            if (MISStringUtils.isNull(result)) return vo;
            final String[] toks = MISStringUtils.getTokens(result, ",");
            if (MISArrayUtils.isNull(toks)) return vo;
            // Example: '10,8,7,1,0,2,3' gives 10 allocated, 8 scheduled, 7 used, 1 cancelled by
            // the user, 0 cancelled otherwise, 2 visits and 3 visitors. The user-cancelled count
            // is the fourth token, although its column comes after the other cancelled count in
            // the statements.
            vo.setShiftsAllocated(MISStringUtils.toIntegerObj(toks[0]));
            vo.setShiftsScheduled(MISStringUtils.toIntegerObj(toks[1]));
            vo.setShiftsUsed(MISStringUtils.toIntegerObj(toks[2]));
            vo.setShiftsCancelledByUser(MISStringUtils.toIntegerObj(toks[3]));
            vo.setShiftsCancelledByESRF(MISStringUtils.toIntegerObj(toks[4]));
            vo.setNumberOfVisits(MISStringUtils.toIntegerObj(toks[5]));
            vo.setNumberOfVisitors(MISStringUtils.toIntegerObj(toks[6]));
            return vo;
        }
        finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }
}
