/*
 * Reads and writes beamline rows of the INSTRUMENT table through one shared instance that keeps no
 * per-call state. Each public method takes its own connection from the "jdbc/SMIS-DS" data source,
 * prepares one of the SQL constants and binds parameters through PstUtils. It then releases the
 * statement and connection in a finally block, so calls can come in any order. create and store
 * first run checkAndCompleteData, which validates the value object and checks name uniqueness
 * through isUnique; load turns one row back into a BeamlineVO. The finders return INSTR_NO keys
 * for callers to load, and most skip rows whose INSTR_EFFACE is set, since remove only sets that
 * flag.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.ListVO;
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
 * DAO for the Beamline class.
 * This class is a singleton.
 */
public class BeamlineDAO
{
	/**
	 * The log4j Logger to be used for this class.
	 */
	//--------------------------------------------------------
	// Logger
	//--------------------------------------------------------
	private static final Logger LOG = Logger.getLogger(BeamlineDAO.class);

	/**
	 * The name the oracle sequence used to generate primary key values.
	 */
	private static final String PK_SEQ = "SEQ_INSTR_NO";

	//------------------
	// SQL statements
	//------------------
	private static final String CREATE_STATEMENT =
		"INSERT INTO INSTRUMENT ( INSTR_NO, INSTR_NOM, INSTR_LIB , " +
		"INSTR_RC_NO " + ", INSTR_TYPE_NO, INSTR_GROUPADM_NO, INSTR_OBSOLETE, " +
		"INSTR_PASS, INSTR_NOT_PUBLIC, INSTR_LT, INSTR_MXNONBAG, " +
		"UCR, DCR, UDM, DDM, " +
		"INSTR_START_TIME_SHIFT1, INSTR_START_TIME_SHIFT2, INSTR_START_TIME_SHIFT3, " +
		"INSTR_END_TIME_SHIFT1, INSTR_END_TIME_SHIFT2, INSTR_END_TIME_SHIFT3, " +
		"INSTR_RESERVE_LIST_SIZE " + ", INSTR_COMMENT " + ", INSTR_SHORT_DESC )" +
		" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,sysdate,?,sysdate,?,?,?,?,?,?,?,?,?)";
	/**
	 * Soft delete: the row stays in the table, but every query that filters on INSTR_EFFACE is
	 * null stops returning it. The statement itself has no INSTR_EFFACE condition, so removing an
	 * already removed key still counts as one updated row.
	 */
	private static final String REMOVE_STATEMENT =
		"UPDATE INSTRUMENT SET INSTR_EFFACE = 'Y' WHERE INSTR_NO = ?";
	/**
	 * Twenty-one placeholders: twenty column values, then INSTR_NO last in the where clause. DDM
	 * is set by the database clock rather than bound, so the parameter numbers in store run one
	 * short of the column list from UDM on.
	 */
	private static final String STORE_STATEMENT =
		"UPDATE INSTRUMENT SET INSTR_NOM = ?, INSTR_LIB = ?, INSTR_RC_NO = ?, " +
		"INSTR_TYPE_NO = ?, INSTR_GROUPADM_NO = ?, INSTR_OBSOLETE = ?, " +
		"INSTR_PASS = ?, INSTR_NOT_PUBLIC = ?, INSTR_LT = ?, INSTR_MXNONBAG = ?, " +
		"UDM = ?, DDM = sysdate, " +
		"INSTR_START_TIME_SHIFT1 = ?, INSTR_START_TIME_SHIFT2 = ?, INSTR_START_TIME_SHIFT3 = ?, " +
		"INSTR_END_TIME_SHIFT1 = ?, INSTR_END_TIME_SHIFT2 = ?, INSTR_END_TIME_SHIFT3 = ?, " +
		"INSTR_RESERVE_LIST_SIZE = ?, " +
		"INSTR_COMMENT = ?, INSTR_SHORT_DESC = ? " +
		"where INSTR_NO = ?";
	/**
	 * Column order here does not matter to load, which reads every value by column name. The
	 * INSTR_EFFACE filter makes a removed beamline load as null, while an obsolete one still
	 * loads.
	 */
	private static final String LOAD_STATEMENT =
		"SELECT INSTR_NO, INSTR_NOM, INSTR_LIB, INSTR_RC_NO " + ", INSTR_TYPE_NO, " +
		"INSTR_GROUPADM_NO, INSTR_OBSOLETE, INSTR_PASS, INSTR_NOT_PUBLIC, INSTR_LT, " +
		"INSTR_MXNONBAG, INSTR_START_TIME_SHIFT1, INSTR_START_TIME_SHIFT2, " +
		"INSTR_START_TIME_SHIFT3, INSTR_END_TIME_SHIFT1, INSTR_END_TIME_SHIFT2, " +
		"INSTR_END_TIME_SHIFT3, INSTR_RESERVE_LIST_SIZE " + ", INSTR_COMMENT " + ", INSTR_SHORT_DESC from " +
		"INSTRUMENT where INSTR_NO = ? and INSTR_EFFACE is null";
	/**
	 * Only existence is tested; obsolete beamlines still match because INSTR_OBSOLETE is not
	 * checked.
	 */
	private static final String FIND_BY_PK_STATEMENT =
		"SELECT INSTR_NO from INSTRUMENT where INSTR_NO = ? and INSTR_EFFACE is null";
	/**
	 * The literal IN-CONDITION is a token that findByPKs hands to PstUtils.setInCondition together
	 * with the key array, so the final statement text is built per call and carries no bind
	 * parameters.
	 */
	private static final String FIND_BY_PKS_STATEMENT =
		"SELECT INSTR_NO from INSTRUMENT where INSTR_NO in ( IN-CONDITION" +
		" ) and INSTR_EFFACE is null";
	/**
	 * Both sides are upper-cased with spaces removed, so "id 23" and "ID23" are the same name
	 * here.
	 */
	private static final String FIND_BY_NAME_STATEMENT =
		"SELECT INSTR_NO from INSTRUMENT where upper(replace(INSTR_NOM,' ')) = " +
		"upper(replace(?,' ')) and INSTR_EFFACE is null and INSTR_OBSOLETE is null";
	/**
	 * Joins through GREXPINSTR, and a link row that is itself marked deleted hides the beamline
	 * for that group.
	 */
	private static final String FIND_BY_EXP_GROUP_STATEMENT =
		"SELECT INSTR_NO from INSTRUMENT, GREXPINSTR where GREXPINSTR_GREXP_NO = ? " +
		"and GREXPINSTR_EFFACE is null and GREXPINSTR_INSTR_NO = INSTR_NO and " +
		"INSTR_EFFACE is null and INSTR_OBSOLETE is null";
	private static final String FIND_BY_ADMIN_GROUP_STATEMENT =
		"SELECT INSTR_NO from INSTRUMENT where INSTR_GROUPADM_NO = ? " +
		"and INSTR_EFFACE is null and INSTR_OBSOLETE is null";
	private static final String FIND_BY_TYPE_STATEMENT =
		"SELECT INSTR_NO from INSTRUMENT where INSTR_TYPE_NO = ? " +
		"and INSTR_EFFACE is null and INSTR_OBSOLETE is null";
	/**
	 * First non-obsolete 'ID' beamline, ordered by name.
	 */
	private static final String FIND_FIRST_STATEMENT =
		"SELECT INSTR_NO from (" +
		"SELECT * from INSTRUMENT where INSTR_EFFACE is null and INSTR_OBSOLETE is null " +
		"and INSTR_NOM like 'ID%' order by instr_nom) where rownum = 1";
	/**
	 * A scientist's list codes select beamlines by a name transform: spaces removed, upper-cased,
	 * first letter kept, second letter dropped. For example "ID 23" becomes "ID23" and then "I" ||
	 * "23" = "I23", "BM 05" gives "B05", and "LAB 1" gives "L" || "B1" = "LB1", which is why list
	 * codes starting with LB are accepted. The second parameter keeps LAB beamlines only when it
	 * upper-cases to 'Y'. In the ordering, ID maps to AA, BM to BB and LA to CC, so ID lines sort
	 * before BM lines before labs: "ID 23" sorts as "AA23".
	 */
	private static final String FIND_BY_RESPONSIBLE_STATEMENT =
		"SELECT INSTR_NO from INSTRUMENT, ( SELECT distinct upper(replace(LIST_CODE, " +
		"' ')) as BL_CODE from LIST, LISTSC, SCIENTIFIQUE where ( LIST_CODE like 'I%' or " +
		"LIST_CODE like 'B%' or LIST_CODE like 'LB%') and LIST_EFFACE is null and " +
		"LIST_OBSOLETE is null and LISTSC_LIST_NO = LIST_NO and LISTSC_EFFACE is null " +
		"and LISTSC_SC_MAT = SC_MAT and SC_OBSOLETE is null and SC_EFFACE is null and " +
		"SC_MAT = ?) where " +
		"upper(substr(replace(INSTR_NOM, ' '),1,1)) || upper(substr(replace(INSTR_NOM, " +
		"' '),3)) = BL_CODE and INSTR_EFFACE is null and INSTR_OBSOLETE is null and " +
		"(upper(?) = 'Y' or not INSTR_NOM like 'LAB%') " +
		"order by decode(substr(replace(INSTR_NOM, ' '),1,2), 'ID', 'AA', 'BM', 'BB', " +
		"'LA', 'CC') || substr(replace(INSTR_NOM, ' '),3)";
	/**
	 * Same matching as FIND_BY_RESPONSIBLE_STATEMENT, plus scheduler lists whose code is 'SC'
	 * followed by the whole compacted name, e.g. "ID 23" matches list code "SCID23". DISTINCT
	 * removes the duplicates that a scientist on several matching lists would produce, and
	 * ORDER_NAME is selected so the distinct rows can be ordered by it.
	 */
	private static final String FIND_BY_RESPONSIBLE_AND_SCHEDULER_STATEMENT =
		"SELECT DISTINCT INSTR_NO, " +
		"decode(substr(replace(INSTR_NOM, ' '),1,2), 'ID', 'AA', 'BM', 'BB', 'LA', 'CC') || " +
		"substr(replace(INSTR_NOM, ' '),3) as ORDER_NAME " +
		"from INSTRUMENT, ( " +
		"SELECT distinct upper(replace(LIST_CODE, ' ')) as BL_CODE " +
		"from LIST, LISTSC, SCIENTIFIQUE " +
		"where " +
		"( LIST_CODE like 'I%' or LIST_CODE like 'B%' or LIST_CODE like 'LB%' or LIST_CODE like 'SC%' ) " +
		"and LIST_EFFACE is null " +
		"and LIST_OBSOLETE is null " +
		"and LISTSC_LIST_NO = LIST_NO " +
		"and LISTSC_EFFACE is null " +
		"and LISTSC_SC_MAT = SC_MAT " +
		"and SC_OBSOLETE is null " +
		"and SC_EFFACE is null " +
		"and SC_MAT = ?" +
		") where ( " +
		"upper(substr(replace(INSTR_NOM, ' '),1,1)) || upper(substr(replace(INSTR_NOM, ' '),3)) = BL_CODE " +
    "or 'SC' || upper(replace(INSTR_NOM, ' ')) = BL_CODE " +
    ") " +
		"and INSTR_EFFACE is null and INSTR_OBSOLETE is null " +
		"and (upper(?) = 'Y' or not INSTR_NOM like 'LAB%') " +
		"order by ORDER_NAME";
	/**
	 * Adds group-head lists coded 'GH' plus the compacted name, e.g. "GHID23". A list coded AL_ADM
	 * is renamed 'ALL' inside the subquery, and that value matches every beamline whose name
	 * starts with ID, BM or LAB. The laboratory parameter still removes LAB names afterwards when
	 * it is not 'Y'.
	 */
	private static final String FIND_BY_RESPONSIBLE_AND_GROUP_HEAD_STATEMENT =
		"SELECT DISTINCT INSTR_NO, " +
		"decode(substr(replace(INSTR_NOM, ' '),1,2), 'ID', 'AA', 'BM', 'BB', 'LA', 'CC') || " +
		"substr(replace(INSTR_NOM, ' '),3) as ORDER_NAME " +
		"from INSTRUMENT, ( " +
		"SELECT distinct decode(upper(replace(LIST_CODE, ' ')),'AL_ADM','ALL',upper(replace(LIST_CODE, ' '))) as BL_CODE " +
		"from LIST, LISTSC, SCIENTIFIQUE " +
		"where " +
		"( LIST_CODE = 'AL_ADM'  or LIST_CODE like 'I%' or LIST_CODE like 'B%' or LIST_CODE like 'LB%' or LIST_CODE like 'GH%' ) " +
		"and LIST_EFFACE is null " +
		"and LIST_OBSOLETE is null " +
		"and LISTSC_LIST_NO = LIST_NO " +
		"and LISTSC_EFFACE is null " +
		"and LISTSC_SC_MAT = SC_MAT " +
		"and SC_OBSOLETE is null " +
		"and SC_EFFACE is null " +
		"and SC_MAT = ?" +
		") where ( " +
		"upper(substr(replace(INSTR_NOM, ' '),1,1)) || upper(substr(replace(INSTR_NOM, ' '),3)) = BL_CODE " +
    "or 'GH' || upper(replace(INSTR_NOM, ' ')) = BL_CODE " +
    " or (BL_CODE = 'ALL' and (INSTR_NOM like 'ID%' or INSTR_NOM like 'BM%' or INSTR_NOM like 'LAB%'))" +
    ") " +
		"and INSTR_EFFACE is null and INSTR_OBSOLETE is null " +
		"and (upper(?) = 'Y' or not INSTR_NOM like 'LAB%') " +
		"order by ORDER_NAME";
	/**
	 * Accepts four code forms for one beamline, e.g. for "ID 23": "I23", "ZID23", "SCID23" and
	 * "BLSID23". The 'BLS' form has no prefix test of its own in the subquery; it gets through
	 * because such codes also match LIST_CODE like 'B%'.
	 */
	private static final String FIND_BY_RESPONSIBLE_SCHEDULER_AND_STAFF_STATEMENT =
			"SELECT DISTINCT INSTR_NO, " +
			"decode(substr(replace(INSTR_NOM, ' '),1,2), 'ID', 'AA', 'BM', 'BB', 'LA', 'CC') || " +
			"substr(replace(INSTR_NOM, ' '),3) as ORDER_NAME " +
			"from INSTRUMENT, ( " +
			"SELECT distinct upper(replace(LIST_CODE, ' ')) as BL_CODE " +
			"from LIST, LISTSC, SCIENTIFIQUE " +
			"where " +
			"( LIST_CODE like 'I%' or LIST_CODE like 'B%' or LIST_CODE like 'LB%' or LIST_CODE like 'Z%' " +
      "or LIST_CODE like 'SC%' ) " +
			"and LIST_EFFACE is null " +
			"and LIST_OBSOLETE is null " +
			"and LISTSC_LIST_NO = LIST_NO " +
			"and LISTSC_EFFACE is null " +
			"and LISTSC_SC_MAT = SC_MAT " +
			"and SC_OBSOLETE is null " +
			"and SC_EFFACE is null " +
			"and SC_MAT = ?" +
			") where ( " +
			"upper(substr(replace(INSTR_NOM, ' '),1,1)) || upper(substr(replace(INSTR_NOM, ' '),3)) = BL_CODE " +
      "or 'Z' || upper(replace(INSTR_NOM, ' ')) = BL_CODE " +
      "or 'SC' || upper(replace(INSTR_NOM, ' ')) = BL_CODE " +
      "or 'BLS' || upper(replace(INSTR_NOM, ' ')) = BL_CODE" +
      ") " +
			"and INSTR_EFFACE is null and INSTR_OBSOLETE is null " +
			"and (upper(?) = 'Y' or not INSTR_NOM like 'LAB%') " +
			"order by ORDER_NAME";
	/**
	 * The prefix is bound once into a one-row select from dual, so the subquery can both filter
	 * list codes by it and carry it out as my_list_prefix for the join. That bind comes before
	 * SC_MAT in the text, so the prefix is parameter 1 and the scientist parameter 2. With prefix
	 * "sc", beamline "ID 23" matches list code "SCID23". There is no laboratory filter here.
	 */
	private static final String FIND_BY_LIST_PREFIX = 
			"SELECT DISTINCT INSTR_NO, " +
			"decode(substr(replace(INSTR_NOM, ' '),1,2), 'ID', 'AA', 'BM', 'BB', 'LA', 'CC') || " +
			"substr(replace(INSTR_NOM, ' '),3) as ORDER_NAME " +
			"from INSTRUMENT," + 
			"( " +
			"SELECT distinct upper(replace(LIST_CODE, ' ')) as BL_CODE, my_list_prefix " +
			"from LIST, LISTSC, SCIENTIFIQUE, (select upper(?) as my_list_prefix from dual ) " +
			"where " +
			"LIST_CODE like my_list_prefix || '%' " +
			"and LIST_EFFACE is null " +
			"and LIST_OBSOLETE is null " +
			"and LISTSC_LIST_NO = LIST_NO " +
			"and LISTSC_EFFACE is null " +
			"and LISTSC_SC_MAT = SC_MAT " +
			"and SC_OBSOLETE is null " +
			"and SC_EFFACE is null " +
			"and SC_MAT = ?" +
			") where ( " +
			"my_list_prefix || upper(replace(INSTR_NOM, ' ')) = BL_CODE " +
			") " +
			"and INSTR_EFFACE is null and INSTR_OBSOLETE is null " +
			"order by ORDER_NAME";
	/**
	 * Parameter 1 is 'ALL' to keep obsolete rows; any other value drops them. ID and BM names are
	 * always kept. Parameter 2 = 'Y' adds the names that are neither ID, BM nor LAB, and parameter
	 * 3 = 'Y' adds LAB names. Ordering uses the same ID/BM/LAB decode as the responsible queries.
	 */
	private static final String FIND_ALL_STATEMENT =
		"SELECT INSTR_NO from INSTRUMENT where INSTR_EFFACE is null " +
		"and (upper(?) = 'ALL' or INSTR_OBSOLETE is null) " +
		"and (INSTR_NOM like 'ID%' or INSTR_NOM like 'BM%' " +
		"or (upper(?) = 'Y' and INSTR_NOM not like 'LAB%') " +
		"or (upper(?) = 'Y' and INSTR_NOM like 'LAB%')" +
		") " +
		"order by decode(substr(replace(INSTR_NOM, ' '),1,2), 'ID', 'AA', 'BM', 'BB', 'LA', 'CC') || substr(replace(INSTR_NOM, ' '),3)";
	/**
	 * Returns the beamlines attached to one run through VALID_RUN rows; obsolete and removed
	 * beamlines are left out.
	 */
	private static final String FIND_BY_VALID_RUN_STATEMENT =
		"SELECT INSTR_NO from INSTRUMENT, VALID_RUN where VALID_RUN_RUN_NO = ? " +
		"and VALID_RUN_INSTR_NO = INSTR_NO and INSTR_EFFACE is null and INSTR_OBSOLETE is null";
	// To put at the end of a statement.
	private static final String ORDER_BY_INSTR_NO =
		" order by INSTR_NOM";
	/**
	 * ORDER_BY_INSTR_NO sorts by INSTR_NOM, which is a plain alphabetical order, unlike the decode
	 * ordering used elsewhere.
	 */
	private static final String FIND_BY_EXPGROUP_ORDERED_STATEMENT =
		"SELECT INSTR_NO from INSTRUMENT, GREXPINSTR where GREXPINSTR_GREXP_NO = ? " +
		"and GREXPINSTR_EFFACE is null and GREXPINSTR_INSTR_NO = INSTR_NO and " +
		"INSTR_EFFACE is null and INSTR_OBSOLETE is null" + ORDER_BY_INSTR_NO;
	/**
	 * Parameter 1 is the pattern that findAllLikeName builds with a trailing '%'. Parameter 2 =
	 * 'ALL' keeps obsolete rows.
	 */
	private static final String FIND_ALL_WITH_NAME_LIKE_STATEMENT =
		"SELECT INSTR_NO from INSTRUMENT  where upper(replace(INSTR_NOM,' ')) like upper(replace(?,' ')) " +
		"and INSTR_EFFACE is null and (upper(?) = 'ALL' or INSTR_OBSOLETE is null)";
	/**
	 * Used by isUnique to find another row with the same compacted, upper-cased name; the third
	 * parameter excludes the beamline's own key so that storing it under its current name is not a
	 * clash.
	 */
	private static final String FIND_ALL_BY_NAME_STATEMENT =
		"SELECT INSTR_NO from INSTRUMENT  where INSTR_EFFACE is null " +
		"and (upper(?) = 'ALL' or INSTR_OBSOLETE is null)  and  upper(replace(INSTR_NOM,' ')) = " +
		"upper(replace(?,' ')) and INSTR_NO <> ? ";
	/**
	 * Candidate proposals are the union of valid submissions of the 'public' group that have no
	 * proposal attached and of its submissions attached to a proposal of the given month and year.
	 * A beamline qualifies when it is linked to one of these through beamline_proposal and has an
	 * available_shifts row for that round whose shift number is still null. The binds run month,
	 * year inside the union, then year, month in the outer clause.
	 */
	private static final String FIND_MISSING_AVAILABLE_SHIFTS =
		"select distinct instr_no from instrument, beamline_proposal, available_shifts, " +
        "(select distinct propsbm_no as round_proposal from propsbm, grexp " +
        "where UPPER (grexp_user) = UPPER ('public') and propsbm_expgroup_no = grexp_no " +
        "and propsbm_efface is null and nvl(propsbm_valid,'N') = 'Y' and propsbm_propos_no is null " +
        "union " +
        "select distinct propsbm_no as round_proposal from propsbm, proposal, grexp " +
        "where UPPER (grexp_user) = UPPER ('public') and propsbm_expgroup_no = grexp_no " +
        "and propsbm_efface is null and propsbm_propos_no = propos_no and propos_efface is null " +
        "and propos_mois = ? and propos_year = ?" +
        ") " +
        "where instr_no = beamlineprop_instr_no and beamlineprop_propsbm_no = round_proposal " +
        "and avshifts_instr_no = instr_no and avshifts_round_year = ? and avshifts_round_month = ? and avshifts_shift_no is null";
	/**
	 * Beamlines of one review committee key, in ID, BM, LAB order.
	 */
	private static final String FIND_BY_RC_STATEMENT =
		"SELECT INSTR_NO from INSTRUMENT where INSTR_RC_NO = ? " +
		"and INSTR_EFFACE is null and INSTR_OBSOLETE is null order by decode(substr(replace(INSTR_NOM, ' '),1,2), 'ID', 'AA', 'BM', 'BB', 'LA', 'CC') || substr(replace(INSTR_NOM, ' '),3)";
	/**
	 * Same as the committee-key finder but joined on RC_CODE; committees marked obsolete give no
	 * beamlines.
	 */
	private static final String FIND_BY_RC_CODE_STATEMENT =
		"SELECT INSTR_NO from INSTRUMENT, REVIEW_COMMITTEE where INSTR_RC_NO = RC_NO " +
		"and INSTR_EFFACE is null and INSTR_OBSOLETE is null and RC_OBSOLETE is null " +
		"and RC_CODE = ? order by decode(substr(replace(INSTR_NOM, ' '),1,2), 'ID', 'AA', 'BM', 'BB', 'LA', 'CC') || substr(replace(INSTR_NOM, ' '),3)";
	/**
	 * Builds the OR chain at each call from ListVO.RC_ALL_MEMBERS_LISTS_PREFIXES: each prefix p
	 * adds "'p' || upper(rc_code) = list_code or", and the chain ends with "'AL_ADM' = list_code".
	 * With one prefix P and committee code "abc", a member of list "PABC" gets that committee's
	 * beamlines; an AL_ADM member gets every beamline that has a committee. With no prefixes only
	 * the AL_ADM test remains.
	 */
	private static final String FIND_BY_RC_MEMBER() {
		final StringBuffer sql = new StringBuffer("select distinct INSTR_NO, INSTR_NOM from instrument, review_committee, (select list_code from list, listsc where list_efface is null and list_obsolete is null and list_no = listsc_list_no and listsc_efface is null and listsc_sc_mat = ?) where instr_rc_no = rc_no and ('");
		for ( final String prefix : ListVO.RC_ALL_MEMBERS_LISTS_PREFIXES ) {
			sql.append(prefix + "' || upper(rc_code) = list_code or '");
		}
		sql.append("'AL_ADM' = list_code) and instr_rc_no is not null order by decode(substr(replace(INSTR_NOM, ' '),1,2), 'ID', 'AA', 'BM', 'BB', 'LA', 'CC') || substr(replace(INSTR_NOM, ' '),3)");
		return sql.toString();
	}
	/**
	 * Same parameters and filters as FIND_ALL_STATEMENT, restricted to beamlines that have a
	 * review committee.
	 */
	private static final String FIND_ALL_WITH_RC_STATEMENT =
		"SELECT INSTR_NO from INSTRUMENT where INSTR_EFFACE is null and " +
		" INSTR_RC_NO is not null " +
		" and (upper(?) = 'ALL' or INSTR_OBSOLETE is null) and (INSTR_NOM like 'ID%' or INSTR_NOM like 'BM%' or " +
		"(upper(?) = 'Y' and INSTR_NOM not like 'LAB%') or (upper(?) = 'Y' and INSTR_NOM like 'LAB%')) order by decode(substr(replace(INSTR_NOM, ' '),1,2), 'ID', 'AA', 'BM', 'BB', 'LA', 'CC') || substr(replace(INSTR_NOM, ' '),3)";

	//------------------
	// Singleton
	//------------------
	/**
	 * The unique BeamlineDAO instance.
	 */
	private static BeamlineDAO instance = new BeamlineDAO();
	/**
	 * Private constructor to hide the constructor.
	 */
	private BeamlineDAO() { }
	/**
	 * Gets the unique BeamlineDAO instance.
	 * @return The BeamlineDAO instance
	 */
	public static BeamlineDAO getInstance() { return instance; }

	//-----------------------------------------
	// Methods
	//-----------------------------------------
	public BeamlineVO create(BeamlineVO beamline) throws SQLException, VOValidateException {
		// Validation runs before a key is drawn, so a rejected beamline uses no sequence value.
		// The VO has no key yet, so isUnique compares against key 0.
		MISCheckUtils.assertParam(beamline, "beamline");
		checkAndCompleteData(beamline, true, true);
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		
		Long newPk = null;
		try {
			// The key comes from SEQ_INSTR_NO and is set on the VO before the insert, so the
			// returned object carries it; if the insert then fails, the VO still holds that key.
			newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
			beamline.setPk(newPk);
			
			pst = connection.prepareStatement(CREATE_STATEMENT);

			// Bind order follows the placeholders of CREATE_STATEMENT. The two sysdate literals
			// for DCR and DDM take no parameter, so index 12 is UCR and index 13 is UDM, both
			// filled with the "app.name" property.
			PstUtils.setLong(pst, 1, beamline.getPk());
			PstUtils.setString(pst, 2, beamline.getName());
			PstUtils.setString(pst, 3, beamline.getDescription());
			PstUtils.setLong(pst, 4, beamline.getReviewCommitteePk());
			PstUtils.setLong(pst, 5, beamline.getTypePk());
			PstUtils.setLong(pst, 6, beamline.getAdminGroupPk());
			// Boolean flags are stored as strings through changeTrue2Yes, and load reads them back
			// with toBooleanObj.
			PstUtils.setString(pst, 7, MISStringUtils.changeTrue2Yes(beamline.getObsolete()));
			PstUtils.setString(pst, 8, beamline.getPassword());
			PstUtils.setString(pst, 9, MISStringUtils.changeTrue2Yes(beamline.getClosedForPublic()));
			PstUtils.setString(pst, 10, MISStringUtils.changeTrue2Yes(beamline.getLongTerm()));
			PstUtils.setString(pst, 11, MISStringUtils.changeTrue2Yes(beamline.getMxNonBag()));
			PstUtils.setString(pst, 12, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst, 13, MISApplicationProperties.getInstance().getProperty("app.name"));
			// The shift arrays are read at indexes 0 to 2, so each must hold at least three
			// entries or an ArrayIndexOutOfBoundsException is thrown before execution.
			PstUtils.setString(pst, 14, beamline.getShiftStartTimes()[0]);
			PstUtils.setString(pst, 15, beamline.getShiftStartTimes()[1]);
			PstUtils.setString(pst, 16, beamline.getShiftStartTimes()[2]);
			PstUtils.setString(pst, 17, beamline.getShiftEndTimes()[0]);
			PstUtils.setString(pst, 18, beamline.getShiftEndTimes()[1]);
			PstUtils.setString(pst, 19, beamline.getShiftEndTimes()[2]);
			PstUtils.setInt(pst, 20, beamline.getReserveListSize());
			PstUtils.setString(pst, 21, beamline.getCommentForLetter().trim());
			PstUtils.setString(pst, 22, beamline.getShortDescription().trim());
			
			int updateCount = pst.executeUpdate();
			// An insert that reports zero rows is turned into an SQLException so that callers
			// never get a VO whose key was not written.
			if ( updateCount < 1 ) {
				throw new SQLException("No rows have been updated");
			}
			else {
				return beamline;
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	public void remove(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");

    PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(REMOVE_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			
			// Zero updated rows means no row has this key at all. A key that was already removed
			// still updates, so repeated removes do not throw.
			if ( pst.executeUpdate() < 1 ) {
				throw new SQLException("No rows have been marked deleted");
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	public Long findByPK(Long pk) throws SQLException
	{
		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			// Returns the caller's own key object when the row exists, or null for a missing or
			// removed beamline.
			return (rs.next()) ? pk : null;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	public Collection findByPKs(Long[] pks) throws SQLException {
		MISCheckUtils.assertParam(pks, "pks");

    PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			ArrayList res = new ArrayList();
			// An empty array returns before any SQL is built, so no empty IN list ever reaches the
			// database.
			if ( pks.length == 0 ) {
				return res;
			}
			
			String sqlStatement = PstUtils.setInCondition(FIND_BY_PKS_STATEMENT, pks, "IN-CONDITION", false);
			if ( LOG.isDebugEnabled() ) LOG.debug("findByPKs: sqlStatement=" + sqlStatement);
			pst = connection.prepareStatement(sqlStatement);
			
			ResultSet rs = pst.executeQuery();
			
			// The first next() both detects an empty result and moves onto row one. The loop then
			// reads the current row and advances, ending when isAfterLast turns true after the
			// last row. The other finders repeat the same pattern.
			if ( ! rs.next() ) {
				return res;
			}
			
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	public Long findFirst() throws SQLException {
    PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			// The ordering is done in the inner select because Oracle assigns rownum before an
			// outer order by. Filtering rownum = 1 on the ordered subquery therefore gives the
			// alphabetically first ID beamline, not an arbitrary one.
			pst = connection.prepareStatement(FIND_FIRST_STATEMENT);
			ResultSet rs = pst.executeQuery();
		    
			// No live, non-obsolete ID beamline gives null.
			if ( ! rs.next() ) {
				return null;
			}
			else {
				return RsUtils.getLong(rs, "INSTR_NO");
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	public Long findByName(String name) throws SQLException
	{
		MISCheckUtils.assertParam(name, "name");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_NAME_STATEMENT);
			PstUtils.setString(pst, 1, name);
			ResultSet rs = pst.executeQuery();
			// Unknown or only obsolete names give null. If several live rows share the compacted
			// name, the first row returned is used, in no defined order.
			if ( ! rs.next() ) {
				return null;
			}
			else {
				return RsUtils.getLong(rs, "INSTR_NO");
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	public Collection findByExpGroup(Long groupPk) throws SQLException
	{
		MISCheckUtils.assertParam(groupPk, "groupPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_EXP_GROUP_STATEMENT);
			PstUtils.setLong(pst, 1, groupPk);
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			// An empty ArrayList is returned for a group with no beamlines, never null.
			if ( ! rs.next() ) {
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	public Collection findByExpGroupOderByName(Long groupPk) throws SQLException
	{
		MISCheckUtils.assertParam(groupPk, "groupPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_EXPGROUP_ORDERED_STATEMENT);
			PstUtils.setLong(pst, 1, groupPk);
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( ! rs.next() ) {
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	public Collection findByAdminGroup(Long groupPk) throws SQLException
	{
		MISCheckUtils.assertParam(groupPk, "groupPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_ADMIN_GROUP_STATEMENT);
			PstUtils.setLong(pst, 1, groupPk);
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( ! rs.next() ) {
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	public Collection findByType(Long typePk) throws SQLException {
		MISCheckUtils.assertParam(typePk, "typePk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_TYPE_STATEMENT);
			PstUtils.setLong(pst, 1, typePk);
			
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( ! rs.next() ) {
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	public Collection findByResponsible(Long scientistPk, boolean noLaboratories) throws SQLException {
		MISCheckUtils.assertParam(scientistPk, "scientistPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_RESPONSIBLE_STATEMENT);
			PstUtils.setLong(pst, 1, scientistPk);
			// The laboratory flag is inverted before binding: noLaboratories = true must turn into
			// a value that is not 'Y', so the SQL drops LAB names.
			PstUtils.setString(pst, 2, MISStringUtils.changeBool2String(!noLaboratories));
			
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( ! rs.next() ) {
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	public Collection findByResponsibleAndScheduler(Long scientistPk, boolean noLaboratories) throws SQLException {
		MISCheckUtils.assertParam(scientistPk, "scientistPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_RESPONSIBLE_AND_SCHEDULER_STATEMENT);
			PstUtils.setLong(pst, 1, scientistPk);
			PstUtils.setString(pst, 2, MISStringUtils.changeBool2String(!noLaboratories));
			
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( ! rs.next() ) {
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	public Collection findByResponsibleAndGroupHead(Long scientistPk, boolean noLaboratories) throws SQLException {
		MISCheckUtils.assertParam(scientistPk, "scientistPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_RESPONSIBLE_AND_GROUP_HEAD_STATEMENT);
			PstUtils.setLong(pst, 1, scientistPk);
			PstUtils.setString(pst, 2, MISStringUtils.changeBool2String(!noLaboratories));
			
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( ! rs.next() ) {
				// This finder alone logs an empty result, at info level; the result is still an
				// empty list.
				LOG.info("findByResponsibleAndGroupHead: no beamline found for scientistPk=" + scientistPk);
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	public Collection findByResponsibleSchedulerAndStaff(Long scientistPk, boolean noLaboratories) throws SQLException {
		MISCheckUtils.assertParam(scientistPk, "scientistPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_RESPONSIBLE_SCHEDULER_AND_STAFF_STATEMENT);
			PstUtils.setLong(pst, 1, scientistPk);
			PstUtils.setString(pst, 2, MISStringUtils.changeBool2String(!noLaboratories));
			
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( ! rs.next() ) {
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	public Collection findByListPrefix(Long scientistPk, String listPrefix) throws SQLException {
		MISCheckUtils.assertParam(scientistPk, "scientistPk");
		// assertStringParam is used for the prefix, so it is checked on the string as well as on
		// null.
		MISCheckUtils.assertStringParam(listPrefix, "listPrefix");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_LIST_PREFIX);
			// Prefix first and scientist second, matching the order of the placeholders in
			// FIND_BY_LIST_PREFIX.
			PstUtils.setString(pst, 1, listPrefix);
			PstUtils.setLong(pst, 2, scientistPk);
			
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( ! rs.next() ) {
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	public Collection findAll(boolean noGenericBeamlines, boolean noLaboratories, boolean includeObsoletes) throws SQLException {
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_ALL_STATEMENT);
			// "ALL" keeps obsolete beamlines; "NO" makes the SQL test upper(?) = 'ALL' fail, so
			// only rows with INSTR_OBSOLETE null remain.
			PstUtils.setString(pst, 1, includeObsoletes ? "ALL" : "NO");
			// Both flags are inverted: asking for no generic beamlines or no laboratories must
			// bind a value other than 'Y' so that the matching OR branch drops out.
			PstUtils.setString(pst, 2, MISStringUtils.changeBool2String(!noGenericBeamlines));
			PstUtils.setString(pst, 3, MISStringUtils.changeBool2String(!noLaboratories));
			
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( ! rs.next() ) {
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	public Collection findByValidRun(Long runPk) throws SQLException {
		MISCheckUtils.assertParam(runPk, "runPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_VALID_RUN_STATEMENT);
			PstUtils.setLong(pst, 1, runPk);
			 
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( ! rs.next() ) {
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	public BeamlineVO load(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		BeamlineVO beamline = null;
		try {
			pst = connection.prepareStatement(LOAD_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			
			// A missing or removed key gives null rather than an empty VO.
			if ( ! rs.next() ) {
				return null;	//! no beamline found
			}
			
			beamline = new BeamlineVO();

			beamline.setPk(RsUtils.getLong(rs, "INSTR_NO"));
			beamline.setName(RsUtils.getString(rs, "INSTR_NOM"));
			beamline.setDescription(RsUtils.getString(rs, "INSTR_LIB"));
			beamline.setReviewCommitteePk(RsUtils.getLong(rs, "INSTR_RC_NO"));
			beamline.setTypePk(RsUtils.getLong(rs, "INSTR_TYPE_NO"));
			beamline.setAdminGroupPk(RsUtils.getLong(rs, "INSTR_GROUPADM_NO"));
			beamline.setObsolete(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "INSTR_OBSOLETE")));
			beamline.setPassword(RsUtils.getString(rs, "INSTR_PASS"));
			beamline.setClosedForPublic(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "INSTR_NOT_PUBLIC")));
			beamline.setLongTerm(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "INSTR_LT")));
			beamline.setMxNonBag(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "INSTR_MXNONBAG")));
			// Both arrays have three slots, the size that create and store expect when they read
			// indexes 0 to 2 back out.
			String[] startTimes = {"", "", ""};	// default values
			String[] endTimes = {"", "", ""};	// default values
			startTimes[0] = RsUtils.getString(rs, "INSTR_START_TIME_SHIFT1");
			startTimes[1] = RsUtils.getString(rs, "INSTR_START_TIME_SHIFT2");
			startTimes[2] = RsUtils.getString(rs, "INSTR_START_TIME_SHIFT3");
			beamline.setShiftStartTimes(startTimes);
			endTimes[0] = RsUtils.getString(rs, "INSTR_END_TIME_SHIFT1");
			endTimes[1] = RsUtils.getString(rs, "INSTR_END_TIME_SHIFT2");
			endTimes[2] = RsUtils.getString(rs, "INSTR_END_TIME_SHIFT3");
			beamline.setShiftEndTimes(endTimes);
			// getInt returns whatever RsUtils gives for a null INSTR_RESERVE_LIST_SIZE.
			beamline.setReserveListSize(RsUtils.getInt(rs, "INSTR_RESERVE_LIST_SIZE"));
			beamline.setCommentForLetter(RsUtils.getString(rs, "INSTR_COMMENT"));
			beamline.setShortDescription(RsUtils.getString(rs, "INSTR_SHORT_DESC"));
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
		return beamline;
	}

	public void store(BeamlineVO beamline, boolean checkUniqueness)
		throws SQLException, VOValidateException {
		
		MISCheckUtils.assertParam(beamline, "beamline");
		// create = false tells checkValues this is an update. Uniqueness is tested only when the
		// caller asks, and isUnique then excludes this beamline's own key.
		checkAndCompleteData(beamline, false, checkUniqueness);

    PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(STORE_STATEMENT);
			PstUtils.setString(pst, 1, beamline.getName());
			PstUtils.setString(pst, 2, beamline.getDescription());
			PstUtils.setLong(pst, 3, beamline.getReviewCommitteePk());
			PstUtils.setLong(pst, 4, beamline.getTypePk());
			PstUtils.setLong(pst, 5, beamline.getAdminGroupPk());
			PstUtils.setString(pst, 6, MISStringUtils.changeTrue2Yes(beamline.getObsolete()));
			PstUtils.setString(pst, 7, beamline.getPassword());
			PstUtils.setString(pst, 8, MISStringUtils.changeTrue2Yes(beamline.getClosedForPublic()));
			PstUtils.setString(pst, 9, MISStringUtils.changeTrue2Yes(beamline.getLongTerm()));
			PstUtils.setString(pst, 10, MISStringUtils.changeTrue2Yes(beamline.getMxNonBag()));
			// Only the modifying user comes from "app.name"; the creation columns UCR and DCR are
			// left as they were.
			PstUtils.setString(pst, 11, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst, 12, beamline.getShiftStartTimes()[0]);
			PstUtils.setString(pst, 13, beamline.getShiftStartTimes()[1]);
			PstUtils.setString(pst, 14, beamline.getShiftStartTimes()[2]);
			PstUtils.setString(pst, 15, beamline.getShiftEndTimes()[0]);
			PstUtils.setString(pst, 16, beamline.getShiftEndTimes()[1]);
			PstUtils.setString(pst, 17, beamline.getShiftEndTimes()[2]);
			PstUtils.setInt(pst, 18, beamline.getReserveListSize());
			// A null comment is written as null instead of trimmed, so store accepts a VO without
			// a letter comment.
			if ( beamline.getCommentForLetter() != null ) {
				PstUtils.setString(pst, 19, beamline.getCommentForLetter().trim());
			}
			else {
				PstUtils.setString(pst, 19, null);
			}
			if ( beamline.getShortDescription() != null ) {
				PstUtils.setString(pst, 20, beamline.getShortDescription().trim());
			}
			else {
				PstUtils.setString(pst, 20, null);
			}
			// The key is bound last because it feeds the where clause. A key with no row gives
			// zero updates and the exception below.
			PstUtils.setLong(pst, 21, beamline.getPk());
			
			int updateCount = pst.executeUpdate();
			if ( updateCount < 1 ) {
				throw new SQLException("No rows have been updated");
			}
			if ( LOG.isDebugEnabled() ) LOG.debug("storeBeamline: updated " + updateCount + " rows");
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	public void checkAndCompleteData(BeamlineVO vo, boolean create, boolean checkUniqueness)
		throws VOValidateException {
		
		MISCheckUtils.assertParam(vo, "vo");

		// checkValues runs for every VO. The uniqueness test after it is skipped for obsolete
		// beamlines, so an obsolete one may share a name with a live one.
		vo.checkValues(create);
		if ( MISBooleanUtils.booleanVal(vo.getObsolete()) ) {
			return;
		}
		
		//! test the name uniqueness (only for beamlines that are not obsolete):
		//! only one beamline is allowed with this name
		try {
			// Errors gather in a standard-message exception. isUnique's result is passed to
			// testForError under property "code", and the exception is thrown only if an error
			// property was recorded.
			VOValidateException e = VOValidateException.getStdMsgException();
			if ( checkUniqueness ) {
				e.testForError(isUnique(vo), "code", "vo.errors.notunique");
			}
			if ( e.hasErrorProperties() ) {
				throw e;
			}
		}
		catch ( SQLException e ) {
			LOG.error("checkAndCompleteData: could not complete data check", e);
			throw new VOValidateException("Could not check data consistency: " + e.getMessage());
		}
	}
	
	private Collection searchBeamlines(String searchCriteria) throws SQLException {
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			// The caller's text is used as a full select with " order by INSTR_NOM" appended, so
			// it must return an INSTR_NO column and must not already contain an order by.
			pst = connection.prepareStatement(searchCriteria + " order by INSTR_NOM");
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			
			if ( ! rs.next() ) {
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	public Collection findAllLikeName(String name, boolean withObsolete) throws SQLException {
		MISCheckUtils.assertParam(name, "name");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_ALL_WITH_NAME_LIKE_STATEMENT);
			// The appended "%" turns the name into a prefix match, e.g. "ID2" finds "ID 23" and
			// "ID 29". Any '%' or '_' inside the name itself also acts as a wildcard.
			PstUtils.setString(pst, 1, name + "%");
			PstUtils.setString(pst, 2, withObsolete ? "ALL" : "NO");
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			
			if ( ! rs.next() ) {
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	private boolean isUnique(BeamlineVO vo) throws SQLException {
		MISCheckUtils.assertStringParam(vo.getName(), "name");
		// Fixed to true, so an obsolete beamline with the same name also counts as a clash even
		// though obsolete VOs themselves skip this check.
		boolean includeObsoletes = true;
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		// A new beamline has no key yet; binding 0 makes the "INSTR_NO <> ?" condition leave out
		// only a row whose key is 0.
		Long pk = (vo.getPk() == null) ? new Long(0) : vo.getPk();
		try {
			pst = connection.prepareStatement(FIND_ALL_BY_NAME_STATEMENT);
			PstUtils.setString(pst, 1, includeObsoletes ? "ALL" : "NO");
			PstUtils.setString(pst, 2, vo.getName());
			PstUtils.setLong(pst, 3, pk);
			ResultSet rs = pst.executeQuery();
			// Any matching row, apart from the beamline itself, means the name is taken.
			if ( rs.next() ) {
				return false;
			}
			else {
				return true;
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	public Collection findMissingAvailableShifts(Integer month, Integer year) throws SQLException {
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_MISSING_AVAILABLE_SHIFTS);
			// Four binds in placeholder order: month and year for the proposal round inside the
			// union, then year and month for the available_shifts columns.
			PstUtils.setInt(pst, 1, month);
			PstUtils.setInt(pst, 2, year);
			PstUtils.setInt(pst, 3, year);
			PstUtils.setInt(pst, 4, month);
			
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( ! rs.next() ) {
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	public Collection findByReviewCommittee(Long rcPk) throws SQLException {
		MISCheckUtils.assertParam(rcPk, "rcPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_RC_STATEMENT);
			PstUtils.setLong(pst, 1, rcPk);
			
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( ! rs.next() ) {
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	public Collection findByReviewCommitteeCode(String rcCode) throws SQLException {
		MISCheckUtils.assertStringParam(rcCode, "rcCode");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_RC_CODE_STATEMENT);
			PstUtils.setString(pst, 1, rcCode);
			
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( ! rs.next() ) {
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	public Collection findByReviewCommitteeMember(Long userPk) throws SQLException {
		MISCheckUtils.assertParam(userPk, "userPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			// The statement text is rebuilt from the list prefixes on each call; it has one
			// placeholder, the member's key.
			pst = connection.prepareStatement(FIND_BY_RC_MEMBER());
			PstUtils.setLong(pst, 1, userPk);
			
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( ! rs.next() ) {
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	public Collection findAllWithRC(boolean noGenericBeamlines, boolean noLaboratories, boolean includeObsoletes) throws SQLException {
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_ALL_WITH_RC_STATEMENT);
			// Same binding as findAll: "ALL" keeps obsolete rows, and the two inverted flags
			// control generic and LAB beamlines.
			PstUtils.setString(pst, 1, includeObsoletes ? "ALL" : "NO");
			PstUtils.setString(pst, 2, MISStringUtils.changeBool2String(!noGenericBeamlines));
			PstUtils.setString(pst, 3, MISStringUtils.changeBool2String(!noLaboratories));
			
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if ( ! rs.next() ) {
				return res;
			}
			while ( ! rs.isAfterLast() ) {
				res.add(RsUtils.getLong(rs, "INSTR_NO"));
				rs.next();
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

}
