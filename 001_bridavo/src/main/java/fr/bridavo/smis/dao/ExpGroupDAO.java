/*
 * Stores and reads experiment groups in the GREXP table, together with their beamline links in
 * GREXPINSTR and their category links in GREXPCATEGORIE, through one shared instance. Every
 * database method takes its own connection from DAOUtils for the same data source, prepares one
 * fixed SQL string, binds parameters by position, and closes the statement and connection in a
 * finally block. No state is kept between calls. Removing a group or a beamline link is a soft
 * delete that sets an EFFACE flag to 'Y', and load and the finders skip flagged rows; most finders
 * also skip obsolete groups. create and store call checkAndCompleteData before writing, the
 * finders return primary keys, and load turns one key into a full ExpGroupVO.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ExpGroupVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISBooleanUtils;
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
 * This class allows CRUD operations on experiment groups.
 */
public class ExpGroupDAO {
	
	/**
	 * Logs the row counts written by store and addExpCategoryToExpGroup at debug level, and logs
	 * the SQLException caught in checkAndCompleteData.
	 */
	private static final Logger LOG = Logger.getLogger(ExpGroupDAO.class);

	/**
	 * Sequence passed to DAOUtils.getNextSequenceValue in create, so the new key is known before
	 * the insert runs.
	 */
	private static final String PK_SEQ = "SEQ_GREXP_NO";
	
	/**
	 * Lists 27 columns but has only 25 placeholders, because DCR and DDM are filled by sysdate
	 * inside the SQL. Positions 1 to 10 therefore run from GREXP_NO to UCR, position 11 is UDM,
	 * and positions 12 to 25 run from GREXP_RC_LISTNAME to GREXP_PRELIM_COMMENTS.
	 */
	private static final String CREATE_STATEMENT = 
		"INSERT INTO GREXP " +
		"( GREXP_NO, GREXP_CODE, GREXP_LIB, GREXP_GRGEN_NO, GREXP_OBSOLETE, " +
		"GREXP_ADMPASS, GREXP_PROPSBM_NEEDS_EXP_FILE, GREXP_PROP_AUTO_VALID, GREXP_CATEG_CODE," +
		" UCR, DCR, UDM, DDM , GREXP_RC_LISTNAME , GREXP_COMMENT, GREXP_SAMPLE_REQ_FOR_VALIDATE " +
		", GREXP_APPLICATION_TITLE , " +
		"GREXP_PROP_MAINPROP_NOT_UCR ,  GREXP_CODE_COMMENT ,  GREXP_MAX_PRINCIPAL_BL, " +
		" GREXP_MAX_ALTERNATIVE_BL ,  GREXP_MAX_PRINC_AT_FINAL ,  GREXP_MAX_ALT_AT_FINAL , " +
		" GREXP_JOINT_PROPOSAL, GREXP_USER , GREXP_ACCESS_LIST ," +
		"GREXP_PRELIM_COMMENTS)" +
		" VALUES (?,?,?,?,?,?,?,?,?,?,sysdate,?,sysdate,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	/**
	 * The row is kept. Once GREXP_EFFACE is 'Y', load and every finder filter it out through their
	 * GREXP_EFFACE is null condition.
	 */
	private static final String REMOVE_STATEMENT = 
		"UPDATE GREXP SET GREXP_EFFACE = 'Y' WHERE GREXP_NO = ?";
	
	/**
	 * Has 23 SET placeholders, with the key as the 24th in the WHERE clause. DDM takes sysdate,
	 * and UCR and DCR are not listed, so the creation audit values of the row stay as they are.
	 */
	private static final String STORE_STATEMENT = 
		"UPDATE GREXP SET GREXP_CODE = ?, GREXP_LIB = ?, GREXP_GRGEN_NO = ?, " +
		"GREXP_OBSOLETE = ?, GREXP_ADMPASS = ?, GREXP_PROPSBM_NEEDS_EXP_FILE = ?, " +
		"GREXP_PROP_AUTO_VALID = ?, GREXP_CATEG_CODE = ?, UDM = ?, DDM = sysdate," +
		" GREXP_RC_LISTNAME  = ?, GREXP_COMMENT = ? , GREXP_SAMPLE_REQ_FOR_VALIDATE = ?," +
		" GREXP_APPLICATION_TITLE = ?, GREXP_PROP_MAINPROP_NOT_UCR = ?," +
		" GREXP_CODE_COMMENT = ?,  GREXP_MAX_PRINCIPAL_BL = ? ," +
		"  GREXP_MAX_ALTERNATIVE_BL = ?,  GREXP_MAX_PRINC_AT_FINAL = ? ," +
		"  GREXP_MAX_ALT_AT_FINAL = ?,  GREXP_JOINT_PROPOSAL = ?, " +
		"GREXP_USER = ?, GREXP_ACCESS_LIST = ?, GREXP_PRELIM_COMMENTS = ? where GREXP_NO = ?";
	
	/**
	 * Filters out only soft-deleted rows, so obsolete groups still load. Apart from the audit
	 * columns, the selected columns are the ones load maps by name.
	 */
	private static final String LOAD_STATEMENT = 
		"SELECT GREXP_NO, GREXP_CODE, GREXP_LIB, GREXP_GRGEN_NO, GREXP_OBSOLETE, " +
		"GREXP_ADMPASS, GREXP_PROPSBM_NEEDS_EXP_FILE, GREXP_PROP_AUTO_VALID, GREXP_CATEG_CODE," +
		" GREXP_RC_LISTNAME , GREXP_COMMENT , GREXP_SAMPLE_REQ_FOR_VALIDATE ," +
		" GREXP_APPLICATION_TITLE , GREXP_PROP_MAINPROP_NOT_UCR, GREXP_CODE_COMMENT,  GREXP_MAX_PRINCIPAL_BL," +
		" GREXP_MAX_ALTERNATIVE_BL , GREXP_MAX_PRINC_AT_FINAL," +
		" GREXP_MAX_ALT_AT_FINAL, GREXP_JOINT_PROPOSAL, GREXP_USER  , GREXP_ACCESS_LIST ," +
		" GREXP_PRELIM_COMMENTS  from GREXP where GREXP_NO = ? and GREXP_EFFACE is null";
	
	/**
	 * An INSERT ... SELECT over GREXP and INSTRUMENT, each limited to one key. It inserts one link
	 * row when both the group and the instrument exist and are neither flagged deleted nor
	 * obsolete, and zero rows otherwise. The link key comes from SEQ_GREXPINSTR_NO.nextval and
	 * GREXPINSTR_LIB is left null. Bind order is UCR, UDM, group key, instrument key.
	 */
	private static final String ADD_BEAMLINE_STATEMENT = 
		"INSERT into GREXPINSTR ( GREXPINSTR_NO, GREXPINSTR_GREXP_NO, GREXPINSTR_INSTR_NO, " +
		"GREXPINSTR_LIB, UCR, DCR, UDM, DDM ) " +
		"select SEQ_GREXPINSTR_NO.nextval, GREXP_NO, INSTR_NO, null, ?, sysdate, ?, sysdate " +
		"from GREXP, INSTRUMENT where GREXP_NO = ? and GREXP_OBSOLETE is null and GREXP_EFFACE is null " +
		"and INSTR_NO = ? and INSTR_EFFACE is null and INSTR_OBSOLETE is null";
	
	/**
	 * Matches every link row for the pair, including rows that are already flagged, so repeating
	 * the call still reports updated rows.
	 */
	private static final String REMOVE_BEAMLINE_STATEMENT = 
		"UPDATE GREXPINSTR set GREXPINSTR_EFFACE = 'Y' where GREXPINSTR_GREXP_NO = ? and GREXPINSTR_INSTR_NO = ?";
	
	/**
	 * Flags every link of the group in one statement; the caller does not check how many rows it
	 * touched.
	 */
	private static final String REMOVE_ALL_BEAMLINES_STATEMENT = 
		"UPDATE GREXPINSTR set GREXPINSTR_EFFACE = 'Y' where GREXPINSTR_GREXP_NO = ?";
	
	/**
	 * Tests only that a non-deleted row exists; obsolete groups still match.
	 */
	private static final String FIND_BY_PK_STATEMENT = 
		"SELECT GREXP_NO from GREXP where GREXP_NO = ? and GREXP_EFFACE is null";
	
	/**
	 * An exact, case-sensitive match on code that ignores obsolete and deleted groups.
	 */
	private static final String FIND_BY_CODE_STATEMENT = 
		"SELECT GREXP_NO from GREXP where GREXP_CODE = ? and GREXP_EFFACE is null and GREXP_OBSOLETE is null";
	
	private static final String FIND_BY_EXP_CATEG_CODE_STATEMENT = 
		"SELECT GREXP_NO from GREXP where GREXP_CATEG_CODE = ? and GREXP_EFFACE is null and GREXP_OBSOLETE is null";
	
	/**
	 * Joins the link table to the group so that a link is returned only when both the link and its
	 * group are live and the group is not obsolete.
	 */
	private static final String FIND_BY_BEAMLINE_STATEMENT = 
		"SELECT GREXP_NO from GREXP, GREXPINSTR where GREXPINSTR_EFFACE is null and GREXPINSTR_INSTR_NO = ? " +
		"and GREXPINSTR_GREXP_NO = GREXP_NO and GREXP_EFFACE is null and GREXP_OBSOLETE is null";
	
	/**
	 * Returns the keys of live, non-obsolete groups under one generic group.
	 */
	private static final String FIND_BY_GENERIC_GROUP_STATEMENT = 
		"SELECT GREXP_NO from GREXP where GREXP_GRGEN_NO = ? and GREXP_EFFACE is null and GREXP_OBSOLETE is null";
	
	/**
	 * The single parameter switches the obsolete filter. When 'ALL' is bound in any letter case,
	 * upper(?) = 'ALL' is true for every row, so obsolete groups are included. Any other value
	 * keeps only rows whose GREXP_OBSOLETE is null. Results are ordered by code.
	 */
	private static final String FIND_ALL_STATEMENT = 
		"SELECT GREXP_NO from GREXP where GREXP_EFFACE is null and (upper(?) = 'ALL' or GREXP_OBSOLETE is null) order by GREXP_CODE";

	/**
	 * Selects GRPEXP_NO from the link table PROPSBM_TYPE_GREXP, so findByPropsbmType reads that
	 * column name rather than GREXP_NO.
	 */
	private static final String FIND_BY_PROPSBM_TYPE_NO =
		"SELECT GRPEXP_NO  from GREXP, PROPSBM_TYPE_GREXP  where PROPSBM_TYPE_NO = ? " +
	 	"and GREXP.GREXP_NO = PROPSBM_TYPE_GREXP.GRPEXP_NO  " +
		"and GREXP_EFFACE is null and GREXP_OBSOLETE is null  order by GREXP_CODE";
	
	/**
	 * The caller builds the pattern. findByCodeLike upper-cases the input and appends %, and the
	 * column is upper-cased here, so the match is a case-insensitive prefix match.
	 */
	private static final String  FIND_BY_CODE_LIKE_STATEMENT = 
		"SELECT GREXP_NO from GREXP where UPPER(GREXP_CODE) like ? and GREXP_EFFACE is null and GREXP_OBSOLETE is null";
	
	/**
	 * Finds other live rows (GREXP_NO <> the third parameter) that have exactly the same code. If
	 * the second parameter upper-cases to 'Y', obsolete rows count as clashes too; any other value
	 * limits the check to non-obsolete rows. isExpGroupUnique binds MISBooleanUtils.toYesNo(true)
	 * here.
	 */
	private static final String FIND_BY_CODE_UNIQUE_STATEMENT = 
		"SELECT  GREXP_NO from GREXP where GREXP_CODE = ? and  (upper(?) = 'Y' or GREXP_OBSOLETE is null)" +
		" and GREXP_EFFACE is null and  GREXP_NO <>?";
	
	/**
	 * Plain insert of a group and category pair, with no audit columns and no live or obsolete
	 * check.
	 */
	private static final String ADD_CATEG_TO_EXPGROUP="" +
			"INSERT INTO GREXPCATEGORIE (  GRPEXP_NO , CATEG_NO) " +
			"VALUES (?,? )";
	
	/**
	 * A real DELETE, unlike the soft deletes used for groups and beamline links.
	 */
	private static final String REMOVE_CATEG_FROM_EXPGROUP=""+
			"DELETE  FROM GREXPCATEGORIE  \twhere  GRPEXP_NO = ? and CATEG_NO = ?";
	
	/**
	 * An aggregate without GROUP BY, so it returns exactly one row, which holds NULL when no live
	 * group has a value. Obsolete groups are included.
	 */
	private static final String GET_MAX_PRINCIPALS =""+
			"select  max(GREXP_MAX_PRINC_AT_FINAL) from grexp where GREXP_EFFACE is null  ";
	
	/**
	 * Created eagerly when the class loads. The class holds no mutable fields, so this one
	 * instance serves every caller.
	 */
	private static ExpGroupDAO instance = new ExpGroupDAO();
	
	private ExpGroupDAO() {}
	
	public static ExpGroupDAO getInstance() {
		return instance;
	}
	
	/**
	 * Validates with create set to true and the uniqueness check always on. It then takes a new
	 * key, binds the 25 values, and returns the same vo object with its key filled in. Boolean
	 * flags are converted with MISStringUtils.changeTrue2Yes before they are bound.
	 */
	public ExpGroupVO create(ExpGroupVO vo) 
	throws SQLException, VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		// Runs before this method takes its connection, so a VOValidateException stops the insert
		// before any sequence value is consumed.
		checkAndCompleteData(vo, true, true);
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        Long newPk = null;
        try {
            newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
            // The key is written into vo before the insert. If executeUpdate later fails, vo keeps
            // a key that no row has, and that sequence value is lost.
            vo.setPk(newPk);
            pst = connection.prepareStatement(CREATE_STATEMENT);
            PstUtils.setLong(pst, 1, vo.getPk());
            PstUtils.setString(pst, 2, vo.getCode());
            PstUtils.setString(pst, 3, vo.getDescription());
            PstUtils.setLong(pst, 4, vo.getGenericGroupPk());
            PstUtils.setString(pst, 5, MISStringUtils.changeTrue2Yes(vo.getObsolete()));
            PstUtils.setString(pst, 6, vo.getAdminPwd());
            PstUtils.setString(pst, 7, MISStringUtils.changeTrue2Yes(vo.getExpDescriptionFileNeededForProposalSubmission()));
            PstUtils.setString(pst, 8, MISStringUtils.changeTrue2Yes(vo.getProposalSubmissionAutomaticallyValidated()));
            PstUtils.setString(pst, 9, vo.getExpCategoryCode());
            // UCR and UDM both get the app.name property, so the audit columns record the
            // application, not the user held in the VO.
            PstUtils.setString(pst, 10, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 11, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 12, vo.getRcListName());
            PstUtils.setString(pst, 13, vo.getGroupComment());
            PstUtils.setString(pst, 14, MISStringUtils.changeTrue2Yes( vo.getSampleSheetRequiredForValidation()));
            PstUtils.setString(pst, 15, vo.getProposalApplicationFormTitle());
            PstUtils.setBoolean(pst, 16, vo.getSubmitterNotMainProposerAllowed());
            PstUtils.setString(pst, 17, vo.getCodeComment());
            PstUtils.setInt(pst, 18, vo.getMaxPrincipalBeamlines());
            PstUtils.setInt(pst, 19, vo.getMaxAlternativeBeamlines());
            PstUtils.setInt(pst, 20, vo.getMaxPrincipalBeamlinesAtFinalization());
            PstUtils.setInt(pst, 21, vo.getMaxAlternativeBeamlinesAtFinalization());
            PstUtils.setString(pst, 22, MISStringUtils.changeTrue2Yes( vo.getJointESRFIllAllowed()));
            PstUtils.setString(pst, 23, vo.getUser());
            PstUtils.setString(pst, 24, vo.getRestrictedAccessListName());
            PstUtils.setString(pst, 25, MISStringUtils.changeTrue2Yes(vo.getPrelimninaryCommentsAllowed()));
           
            // Any insert reporting no row becomes an SQLException, so callers never receive a vo
            // whose row was not written.
            if (pst.executeUpdate() < 1) {
            	throw new SQLException("No rows have been updated");
            }
        } finally {
        	// Runs on success and on failure; pst is still null if prepareStatement threw.
        	DAOUtils.closeConnection(pst, connection);
        }
        return vo;
	}

	/**
	 * Soft-deletes the group by key. It throws when no row has that key. Because the statement
	 * does not filter on GREXP_EFFACE, removing an already flagged group still counts one row and
	 * succeeds. Beamline and category links are left untouched.
	 */
	public void remove(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(REMOVE_STATEMENT);
        	PstUtils.setLong(pst, 1, pk);
        	if (pst.executeUpdate() < 1) {
        		throw new SQLException("No rows have been marked deleted");
        	}
        }
        finally {
        	DAOUtils.closeConnection(pst, connection);
        }
	}

	/**
	 * Returns its own argument when a live row exists and null otherwise; nothing is read from the
	 * row.
	 */
	public Long findByPK(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
        	PstUtils.setLong(pst, 1, pk);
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
	 * Returns the key from the first row only. With no ORDER BY, if several live groups shared a
	 * code, the database's row order would decide which key comes back.
	 */
	public Long findByCode(String code) throws SQLException {
		MISCheckUtils.assertParam(code, "code");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_BY_CODE_STATEMENT);
        	PstUtils.setString(pst, 1, code);
        	ResultSet rs = pst.executeQuery();
        	if (!rs.next()) {
        		return null;
        	}
        	return RsUtils.getLong(rs, "GREXP_NO");
        } finally {
        	DAOUtils.closeConnection(pst, connection);
        }
	}
	
	/**
	 * Same pattern as findByCode, matching on GREXP_CATEG_CODE instead of the code.
	 */
	public Long findByExpCategCode(String expCategCode) throws SQLException {
		MISCheckUtils.assertParam(expCategCode, "expCategCode");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_BY_EXP_CATEG_CODE_STATEMENT);
        	PstUtils.setString(pst, 1, expCategCode);
        	ResultSet rs = pst.executeQuery();
        	if (!rs.next()) {
        		return null;
        	}
        	return RsUtils.getLong(rs, "GREXP_NO");
        } finally {
        	DAOUtils.closeConnection(pst, connection);
        }
	}

	/**
	 * Returns a raw Collection of Long keys, which is empty rather than null when nothing matches.
	 * The same read loop is used by every list finder below.
	 */
	public Collection findByBeamline(Long beamlinePk) throws SQLException {
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_BY_BEAMLINE_STATEMENT);
        	PstUtils.setLong(pst, 1, beamlinePk);
        	ResultSet rs = pst.executeQuery();
        	Collection<Long> res = new ArrayList<Long>();
        	// The first next() both tests for emptiness and positions the cursor on row one.
        	if (!rs.next()) {
        		return res;
        	}
        	// The loop checks isAfterLast, reads the current row and then advances, so each row is
        	// read exactly once. For three rows, three keys are added before isAfterLast becomes
        	// true.
        	while (!rs.isAfterLast()) {
        		res.add(RsUtils.getLong(rs, "GREXP_NO"));
        		rs.next();
        	}
        	return res;
        } finally {
        	DAOUtils.closeConnection(pst, connection);
        }
	}
	/**
	 * Returns the keys of live, non-obsolete groups linked to one proposal submission type,
	 * ordered by group code, with no parameter check.
	 */
	public Collection findByPropsbmType(Long typePk) throws SQLException {
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_BY_PROPSBM_TYPE_NO);
        	PstUtils.setLong(pst, 1, typePk);
        	ResultSet rs = pst.executeQuery();
        	Collection<Long> res = new ArrayList<Long>();
        	if (!rs.next()) {
        		return res;
        	}
        	while (!rs.isAfterLast()) {
        		// The column label is GRPEXP_NO because that is the column selected from the link
        		// table.
        		res.add(RsUtils.getLong(rs, "GRPEXP_NO"));
        		rs.next();
        	}
        	return res;
        } finally {
        	DAOUtils.closeConnection(pst, connection);
        }
	}

	/**
	 * Lists the keys of live, non-obsolete groups belonging to one generic group, or an empty
	 * collection.
	 */
	public Collection findByGenericGroup(Long genericGroupPk) 
	throws SQLException {
		MISCheckUtils.assertParam(genericGroupPk, "genericGroupPk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_BY_GENERIC_GROUP_STATEMENT);
        	PstUtils.setLong(pst, 1, genericGroupPk);
        	ResultSet rs = pst.executeQuery();
        	Collection<Long> res = new ArrayList<Long>();
        	if (!rs.next()) {
        		return res;
        	}
        	while (!rs.isAfterLast()) {
        		res.add(RsUtils.getLong(rs, "GREXP_NO"));
        		rs.next();
        	}
        	return res;
        } finally {
        	DAOUtils.closeConnection(pst, connection);
        }
	}
	
	/**
	 * Lists the keys of all live groups ordered by code, with obsolete groups included only when
	 * asked for.
	 */
	public Collection findAll(boolean includeObsoletes) throws SQLException {
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_ALL_STATEMENT);
        	// For example, includeObsoletes false binds "NO"; upper('NO') is not 'ALL', so only
        	// rows with a null GREXP_OBSOLETE are returned.
        	PstUtils.setString(pst, 1, (includeObsoletes ? "ALL" : "NO"));
        	ResultSet rs = pst.executeQuery();
        	Collection<Long> res = new ArrayList<Long>();
        	if (!rs.next()) {
        		return res;
        	}
        	while (!rs.isAfterLast()) {
        		res.add(RsUtils.getLong(rs, "GREXP_NO"));
        		rs.next();
        	}
        	return res;
        } finally {
        	DAOUtils.closeConnection(pst, connection);
        }
	}
	
	/**
	 * Builds a VO from one live row, or returns null when the key is unknown or soft-deleted.
	 * Obsolete groups still load. Y/N text columns become Boolean objects through
	 * MISStringUtils.toBooleanObj. Beamline and category links are not loaded.
	 */
	public ExpGroupVO load(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        ExpGroupVO vo = null;
        try {
        	pst = connection.prepareStatement(LOAD_STATEMENT);
        	PstUtils.setLong(pst, 1, pk);
        	ResultSet rs = pst.executeQuery();
        	// Returning from inside the try still runs the finally block, so the connection is
        	// closed on this path as well.
        	if (!rs.next()) {
        		return null;
        	}
        	vo = new ExpGroupVO();
        	vo.setPk(RsUtils.getLong(rs,"GREXP_NO"));
        	vo.setCode(RsUtils.getString(rs,"GREXP_CODE"));
        	vo.setDescription(RsUtils.getString(rs,"GREXP_LIB"));
        	vo.setGenericGroupPk(RsUtils.getLong(rs,"GREXP_GRGEN_NO"));
        	vo.setObsolete(MISStringUtils.toBooleanObj(RsUtils.getString(rs,"GREXP_OBSOLETE")));
        	vo.setAdminPwd(RsUtils.getString(rs,"GREXP_ADMPASS"));
        	vo.setExpDescriptionFileNeededForProposalSubmission(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "GREXP_PROPSBM_NEEDS_EXP_FILE")));
        	vo.setProposalSubmissionAutomaticallyValidated(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "GREXP_PROP_AUTO_VALID")));
        	vo.setExpCategoryCode(RsUtils.getString(rs,"GREXP_CATEG_CODE"));
        	vo.setRcListName(RsUtils.getString(rs,"GREXP_RC_LISTNAME"));
        	vo.setGroupComment(RsUtils.getString(rs,"GREXP_COMMENT"));
        	vo.setSampleSheetRequiredForValidation(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "GREXP_SAMPLE_REQ_FOR_VALIDATE")));
        	vo.setProposalApplicationFormTitle(RsUtils.getString(rs,"GREXP_APPLICATION_TITLE"));
        	vo.setSubmitterNotMainProposerAllowed(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "GREXP_PROP_MAINPROP_NOT_UCR")));
        	vo.setCodeComment(RsUtils.getString(rs,"GREXP_CODE_COMMENT"));
        	vo.setMaxPrincipalBeamlines(RsUtils.getInt(rs,"GREXP_MAX_PRINCIPAL_BL"));
        	vo.setMaxAlternativeBeamlines(RsUtils.getInt(rs,"GREXP_MAX_ALTERNATIVE_BL"));
        	vo.setMaxPrincipalBeamlinesAtFinalization(RsUtils.getInt(rs,"GREXP_MAX_PRINC_AT_FINAL"));
        	vo.setMaxAlternativeBeamlinesAtFinalization(RsUtils.getInt(rs,"GREXP_MAX_ALT_AT_FINAL"));
        	vo.setJointESRFIllAllowed(MISStringUtils.toBooleanObj(RsUtils.getString(rs,"GREXP_JOINT_PROPOSAL")));
        	vo.setUser(RsUtils.getString(rs,"GREXP_USER"));
        	vo.setRestrictedAccessListName(RsUtils.getString(rs,"GREXP_ACCESS_LIST"));
        	vo.setPrelimninaryCommentsAllowed(MISStringUtils.toBooleanObj(RsUtils.getString(rs,"GREXP_PRELIM_COMMENTS")));
        	
        } finally {
			DAOUtils.closeConnection(pst, connection);
        }
        return vo;
	}
	
	/**
	 * Updates every editable column of the row whose key is vo.getPk(). checkUniqueness lets the
	 * caller skip the code clash query, and validation runs in update mode. It throws when no row
	 * has the key. STORE_STATEMENT has no GREXP_EFFACE filter, so a soft-deleted row can still be
	 * updated.
	 */
	public void store(ExpGroupVO vo, boolean checkUniqueness) 
	throws SQLException, VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		checkAndCompleteData(vo, false, checkUniqueness);
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(STORE_STATEMENT);
            PstUtils.setString(pst, 1, vo.getCode());
            PstUtils.setString(pst, 2, vo.getDescription());
            PstUtils.setLong(pst, 3, vo.getGenericGroupPk());
            PstUtils.setString(pst, 4, MISStringUtils.changeTrue2Yes(vo.getObsolete()));
            PstUtils.setString(pst, 5, vo.getAdminPwd());
            PstUtils.setString(pst, 6, MISStringUtils.changeTrue2Yes( vo.getExpDescriptionFileNeededForProposalSubmission()));
            PstUtils.setString(pst, 7, MISStringUtils.changeTrue2Yes( vo.getProposalSubmissionAutomaticallyValidated()));
            PstUtils.setString(pst, 8, vo.getExpCategoryCode());
            // Only UDM is set here, to the app.name property; DDM is set by sysdate in the SQL.
            PstUtils.setString(pst, 9, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 10, vo.getRcListName());
            PstUtils.setString(pst, 11, vo.getGroupComment());
            PstUtils.setString(pst, 12, MISStringUtils.changeTrue2Yes( vo.getSampleSheetRequiredForValidation()));
            PstUtils.setString(pst, 13, vo.getProposalApplicationFormTitle());
            PstUtils.setString(pst, 14, MISStringUtils.changeTrue2Yes( vo.getSubmitterNotMainProposerAllowed()));
            PstUtils.setString(pst, 15, vo.getCodeComment());
            PstUtils.setInt(pst, 16, vo.getMaxPrincipalBeamlines());
            PstUtils.setInt(pst, 17, vo.getMaxAlternativeBeamlines());
            PstUtils.setInt(pst, 18, vo.getMaxPrincipalBeamlinesAtFinalization());
            PstUtils.setInt(pst, 19, vo.getMaxAlternativeBeamlinesAtFinalization());
            PstUtils.setString(pst, 20, MISStringUtils.changeTrue2Yes( vo.getJointESRFIllAllowed()));
            PstUtils.setString(pst, 21, vo.getUser());
            PstUtils.setString(pst, 22, vo.getRestrictedAccessListName());
            PstUtils.setString(pst, 23, MISStringUtils.changeTrue2Yes(vo.getPrelimninaryCommentsAllowed()));
            // The key comes last because it fills the WHERE placeholder that follows the 23 SET
            // values.
            PstUtils.setLong(pst, 24, vo.getPk());
            int updateCount = pst.executeUpdate();
            if (updateCount < 1) {
            	throw new SQLException("No rows have been updated");
            }
            // Checking the level first avoids building the message string when debug logging is
            // off.
            if (LOG.isDebugEnabled()) {
            	LOG.debug("store: updated " + updateCount + " rows");
            }
        } finally {
        	DAOUtils.closeConnection(pst, connection);
        }
	}
	
	/**
	 * Links a beamline to a group. It throws an SQLException when either side is missing, deleted
	 * or obsolete, because the SELECT then yields no row. The statement itself does not check for
	 * an existing link, so calling it twice for the same pair inserts two link rows unless the
	 * database rejects the second.
	 */
	public void addBeamline(Long expGroupPk, Long beamlinePk) 
	throws SQLException {
		MISCheckUtils.assertParam(expGroupPk, "expGroupPk");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(ADD_BEAMLINE_STATEMENT);
            PstUtils.setString(pst, 1, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 2, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setLong(pst, 3, expGroupPk);
            PstUtils.setLong(pst, 4, beamlinePk);
            if (pst.executeUpdate() < 1) {
            	throw new SQLException("No rows have been inserted");
            }
        } finally {
        	DAOUtils.closeConnection(pst, connection);
        }
	}
	
	/**
	 * Soft-deletes the link for the pair and throws when no link row matches at all.
	 */
	public void removeBeamline(Long expGroupPk, Long beamlinePk) 
	throws SQLException {
		MISCheckUtils.assertParam(expGroupPk, "expGroupPk");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(REMOVE_BEAMLINE_STATEMENT);
            PstUtils.setLong(pst, 1, expGroupPk);
            PstUtils.setLong(pst, 2, beamlinePk);
            if (pst.executeUpdate() < 1) {
            	throw new SQLException("No rows have been deleted");
            }
        } finally {
        	DAOUtils.closeConnection(pst, connection);
        }
	}
	
	/**
	 * Soft-deletes every beamline link of the group. Unlike removeBeamline, zero matched rows is
	 * accepted without an exception.
	 */
	public void removeAllBeamlines(Long expGroupPk) 
	throws SQLException {
		MISCheckUtils.assertParam(expGroupPk, "expGroupPk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(REMOVE_ALL_BEAMLINES_STATEMENT);
            PstUtils.setLong(pst, 1, expGroupPk);
            pst.executeUpdate();
        } finally {
        	DAOUtils.closeConnection(pst, connection);
        }
	}
	
	/**
	 * First calls vo.checkValues(create), which may throw. Obsolete groups return right after that
	 * check, so a code clash is never tested for them. For other groups the uniqueness result is
	 * recorded against the "code" property with the key "vo.errors.notunique", and the exception
	 * is thrown only if it then carries error properties. An SQLException during the check is
	 * logged and rethrown as a VOValidateException carrying the original message.
	 */
	public void checkAndCompleteData(ExpGroupVO vo, boolean create, boolean checkUniqueness) 
	throws VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		vo.checkValues(create);
		// Reached only after basic validation has passed, so obsolete groups are still checked for
		// field values.
		if(MISBooleanUtils.booleanVal(vo.getObsolete())){
			return;
		}
		try {
			VOValidateException e = VOValidateException.getStdMsgException();
			if(checkUniqueness){
				e.testForError(isExpGroupUnique(vo), "code", "vo.errors.notunique");
				
			}
			if (e.hasErrorProperties()) {
				throw e;
			}
		}
		catch(SQLException e){
			LOG.error("checkAndCompleteData: could not complete data check", e);
			throw new VOValidateException("Could not check data consistency: " + e.getMessage());
		}
		
	}

	/**
	 * Upper-cases the input and appends %; for example "id" becomes "ID%" and matches codes such
	 * as "Id-01". A % or _ inside code keeps its LIKE meaning. Returns an empty collection when
	 * nothing matches.
	 */
	public Collection findByCodeLike(String code) throws SQLException {
		MISCheckUtils.assertParam(code, "code");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_BY_CODE_LIKE_STATEMENT);
        	PstUtils.setString(pst, 1, code.toUpperCase() +"%");
        	ResultSet rs = pst.executeQuery();
        	Collection<Long> res = new ArrayList<Long>();
        	if (!rs.next()) {
        		return res;
        	}
        	while (!rs.isAfterLast()) {
        		res.add(RsUtils.getLong(rs, "GREXP_NO"));
        		rs.next();
        	}
        	return res;
        } finally {
        	DAOUtils.closeConnection(pst, connection);
        }
	}
	
	/**
	 * Returns false as soon as any other live row has the same code, counting obsolete rows
	 * according to the flag bound at position 2. It requires a non-empty code, checked by
	 * assertStringParam.
	 */
	private boolean isExpGroupUnique(ExpGroupVO vo)
	throws SQLException {
		MISCheckUtils.assertStringParam(vo.getCode(), "code");
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		
		// A new VO has no key yet, so 0 is bound. The GREXP_NO <> 0 clause then leaves out only a
		// row whose key is 0, and a fresh code is compared against every existing group.
		Long pk = ((vo.getPk() == null) ? new Long(0 ) : vo.getPk());
        try {
            pst = connection.prepareStatement(FIND_BY_CODE_UNIQUE_STATEMENT);
            PstUtils.setString(pst, 1, vo.getCode());
            PstUtils.setString(pst, 2, MISBooleanUtils.toYesNo(true));
            PstUtils.setLong(pst, 3, pk);
            ResultSet rs = pst.executeQuery();
            if (rs.next()) {
            	return false;
            }
            return true;
        } 
        finally {
        	DAOUtils.closeConnection(pst, connection);
        }
	}
	
	/**
	 * Inserts one category link row and throws when the insert reports zero rows. There are no
	 * null checks and no check for an existing pair.
	 */
	public void addExpCategoryToExpGroup(Long groupPk, Long categoryPk) 
	throws SQLException {
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(ADD_CATEG_TO_EXPGROUP);
            PstUtils.setLong(pst, 1, groupPk);
            PstUtils.setLong(pst, 2, categoryPk);
            int updateCount = pst.executeUpdate();
            if (updateCount < 1) {
            	throw new SQLException("No row have been added");
            }
            if (LOG.isDebugEnabled()) {
            	LOG.debug("addExpCategoryToExpGroup: added " + updateCount + " row");
            }
        } finally {
        	DAOUtils.closeConnection(pst, connection);
        }
	}
	
	/**
	 * Physically deletes the group and category link and throws when the pair was not linked.
	 */
	public void removeCategoryToExpGroup(Long groupPk, Long categoryPk) 
	throws SQLException {
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(REMOVE_CATEG_FROM_EXPGROUP);
            PstUtils.setLong(pst, 1, groupPk);
            PstUtils.setLong(pst, 2, categoryPk);
            int updateCount = pst.executeUpdate();
            if (updateCount < 1) {
            	throw new SQLException("No row have been removed");
            }
            if (LOG.isDebugEnabled()) {
            	LOG.debug("removeExpGroupToProposalType: removed " + updateCount + " row");
            }
        } finally {
        	DAOUtils.closeConnection(pst, connection);
        }
	}
	
	/**
	 * Returns the largest GREXP_MAX_PRINC_AT_FINAL among live groups. The aggregate always yields
	 * one row, so the guard below fires only if that row is missing.
	 */
	public int countMaxPrincipalsNumber() throws SQLException{
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		String sql = GET_MAX_PRINCIPALS;
        try {
            pst = connection.prepareStatement(sql);
            ResultSet rs = pst.executeQuery();
            if (!rs.next()) {
            	throw new SQLException("No count could be returned!!!");
            }
            // JDBC getInt returns 0 for SQL NULL, so no live groups, or only null values, give 0.
            return rs.getInt(1);

        } finally {
        	DAOUtils.closeConnection(pst, connection);
        }
	}

}
