/*
 * Answers yes/no authorization questions for a user key against an SQL database, where access
 * comes from active membership in named lists or from a role on a proposal, submission, report or
 * form. Each check method asserts its required keys and prepares one fixed SQL statement held in a
 * static constant. It binds the user and record keys in placeholder order, runs the query on a
 * connection from DAOUtils, and returns TRUE when at least one row comes back, FALSE when none
 * does. Returned rows carry the list codes or role labels (MP, PARTICIPANT, OWNER, EXP and others)
 * that granted access, and they are only joined into a comma-separated string for a debug log. The
 * single instance from getInstance holds no per-call fields, and each call hands its own statement
 * and connection to DAOUtils.closeConnection in a finally block.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.utils.MISCheckUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Every check follows the same shape: assert keys, prepare one constant statement, bind values by
 * position, and map "any row" to TRUE. A new check needs a statement constant plus exactly one
 * binding per question mark, in the textual order of the SQL. The methods never return null; SQL
 * failures surface as SQLException.
 */
public class AuthorizationDAO {

	/**
	 * Shared logger, written to only at debug level and only after a grant, to show which lists or
	 * roles matched.
	 */
	private static final Logger LOG = Logger.getLogger(AuthorizationDAO.class);

	/**
	 * Selects the user's active list codes (membership not deleted, list neither obsolete nor
	 * deleted) that fall in a candidate set. The set is built from the experiment's instrument
	 * name in two ways: first character plus everything from the third character, spaces removed,
	 * upper-cased; and 'SC' plus the space-free name, upper-cased. AL_ADM and RT_ADM are also
	 * fixed candidates. For an instrument named 'ab cd' the derived candidates are 'ACD' and
	 * 'SCABCD'. Placeholders: user key, then the experiment key (MES_NO) once per instrument
	 * branch.
	 */
	private static final String HAS_USER_RIGHT_TO_CHANGE_EXPERIMENT_STATEMENT = "SELECT distinct LIST_CODE from "
			+ "(SELECT LIST_CODE from LIST, LISTSC "
			+ "where LISTSC_SC_MAT = ? and LISTSC_EFFACE is null and LISTSC_LIST_NO = LIST_NO and LIST_OBSOLETE is null "
			+ "and LIST_EFFACE is null) where LIST_CODE in (SELECT upper(replace(substr(instr_nom,1,1) || " + "substr(instr_nom,3),' ')) "
			+ "from MESURE, INSTRUMENT " + "where MES_NO = ? and INSTR_NO = MES_INSTR_NO "
			+ "UNION SELECT upper('SC' || replace(instr_nom,' ')) "
			+ "from MESURE, INSTRUMENT where MES_NO = ? and INSTR_NO = MES_INSTR_NO "
			+ "UNION SELECT 'AL_ADM' from DUAL " + "UNION SELECT 'RT_ADM' from DUAL)";

	/**
	 * Three UNIONed parts. (1) The user's active lists matching the beamline's two
	 * instrument-derived codes or AL_ADM. (2) A SUBMITTER row when the proposal's non-deleted
	 * submission belongs to the user. (3) An MP row when the user, by current key or else original
	 * key, is a non-deleted proposer flagged 'P' with letter 'L' on that submission. RT_ADM is not
	 * a candidate here. Seven placeholders in order: user, beamline, beamline, proposal, user,
	 * proposal, user.
	 */
	private static final String HAS_USER_RIGHT_TO_PLAN_EXP_ON_BEAMLINE_STATEMENT = "SELECT distinct LIST_CODE from "
			+ "(SELECT LIST_CODE from LIST, LISTSC "
			+ "where LISTSC_SC_MAT = ? and LISTSC_EFFACE is null and LISTSC_LIST_NO = LIST_NO and LIST_OBSOLETE is null "
			+ "and LIST_EFFACE is null) where LIST_CODE in (SELECT upper(replace(substr(instr_nom,1,1) || "
			+ "substr(instr_nom,3),' ')) " + "from INSTRUMENT where INSTR_NO = ? "
			+ "UNION SELECT upper('SC' || replace(instr_nom,' ')) "
			+ "from INSTRUMENT where INSTR_NO = ? UNION SELECT 'AL_ADM' from DUAL) " + "UNION SELECT DISTINCT 'SUBMITTER' as my_list_code "
			+ "FROM propsbm, proposal " + "WHERE propos_no = ? and propos_efface is null "
			+ "AND propos_propsbm_no = propsbm_no AND propsbm_efface IS NULL AND propsbm_sc_mat = ? " + "UNION SELECT DISTINCT 'MP' as my_list_code "
			+ "FROM propsbm,  proposal, proposc " + "WHERE propos_no = ? and propos_efface is null "
			+ "AND propos_propsbm_no = propsbm_no AND propsbm_efface IS NULL and " + "propsbm_no = proposc_propsbm_no and "
			+ "NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = ? and " + "proposc_efface is null and "
			+ "proposc_proposer = 'P' and proposc_letter = 'L'";

	/**
	 * Uses the same instrument-derived candidates as the planning check, keyed directly by
	 * INSTR_NO, with AL_ADM as the only fixed code and no proposal branches. Three placeholders:
	 * user, beamline, beamline.
	 */
	private static final String HAS_USER_RIGHT_TO_MODIFY_SCHEDULE_ON_BEAMLINE_STATEMENT = "SELECT distinct LIST_CODE from "
			+ "(SELECT LIST_CODE from LIST, LISTSC "
			+ "where LISTSC_SC_MAT = ? and LISTSC_EFFACE is null and LISTSC_LIST_NO = LIST_NO and LIST_OBSOLETE is null "
			+ "and LIST_EFFACE is null) where LIST_CODE in (SELECT upper(replace(substr(instr_nom,1,"
			+ "1) || substr(instr_nom,3),' ')) " + "from INSTRUMENT where INSTR_NO = ? "
			+ "UNION SELECT upper('SC' || replace(instr_nom,' ')) " + "from INSTRUMENT where INSTR_NO = ? " + "UNION SELECT 'AL_ADM' from DUAL)";

	/**
	 * Only the two instrument-derived codes are candidates and no fixed administrator code is
	 * added, so AL_ADM membership alone yields no row here. Placeholders: user, beamline,
	 * beamline.
	 */
	private static final String IS_USER_SCHEDULER_STATEMENT = "SELECT distinct LIST_CODE from ( "
			+ "SELECT LIST_CODE from LIST, LISTSC where LISTSC_SC_MAT = ? and LISTSC_EFFACE is null "
			+ "and LISTSC_LIST_NO = LIST_NO and LIST_OBSOLETE is null and LIST_EFFACE is null ) where LIST_CODE in (" + " SELECT upper(replace(substr(instr_nom,1,"
			+ "1) || substr(instr_nom,3),' ')) " + "from INSTRUMENT " + "where INSTR_NO = ? "
			+ "UNION SELECT upper('SC' || replace(instr_nom,' ')) " + "from INSTRUMENT " + "where INSTR_NO = ? "
			+ ")";

	/**
	 * Adds a third derived code next to the two usual ones and AL_ADM: 'Z' followed by the full
	 * instrument name with spaces removed, upper-cased, so an instrument 'ab cd' gives 'ZABCD'.
	 * Four placeholders: user, then the beamline key three times.
	 */
	private static final String HAS_USER_RIGHT_TO_PLAN_INHOUSE_EXP_ON_BEAMLINE_STATEMENT = "SELECT distinct LIST_CODE from "
			+ "(SELECT LIST_CODE from LIST, LISTSC "
			+ "where LISTSC_SC_MAT = ? and LISTSC_EFFACE is null and LISTSC_LIST_NO = LIST_NO and LIST_OBSOLETE is null "
			+ "and LIST_EFFACE is null) where LIST_CODE in (SELECT upper(replace(substr(instr_nom,1,"
			+ "1) || substr(instr_nom,3),' ')) " + "from INSTRUMENT where INSTR_NO = ? "
			+ "UNION SELECT upper('SC' || replace(instr_nom,' ')) " + "from INSTRUMENT where INSTR_NO = ? "
			+ "UNION SELECT upper(replace('Z' || instr_nom,' ')) " + "from INSTRUMENT where INSTR_NO = ? "
			+ "UNION SELECT 'AL_ADM' from DUAL)";

	/**
	 * Reaches the instrument from an experiment session through PLANNING (PL_NO) to MESURE to
	 * INSTRUMENT. Candidates are the two derived codes plus AL_ADM and RT_ADM. If the session key
	 * matches no PLANNING row, only AL_ADM or RT_ADM members get a row. Placeholders: user,
	 * session, session.
	 */
	private static final String HAS_USER_RIGHT_TO_CHANGE_EXP_SESSION_STATEMENT = "SELECT distinct LIST_CODE from "
			+ "(SELECT LIST_CODE from LIST, LISTSC "
			+ "where LISTSC_SC_MAT = ? and LISTSC_EFFACE is null and LISTSC_LIST_NO = LIST_NO and LIST_OBSOLETE is null "
			+ "and LIST_EFFACE is null) where LIST_CODE in (SELECT upper(replace(substr(instr_nom,1,1) || "
			+ "substr(instr_nom,3),' ')) " + "from PLANNING, MESURE, INSTRUMENT " + "where PL_NO = ? and MES_NO = PL_MES_NO "
			+ "and INSTR_NO = MES_INSTR_NO " + "UNION SELECT upper('SC' || replace(instr_nom,' ')) "
			+ "from PLANNING, MESURE, INSTRUMENT where PL_NO = ? " + "and MES_NO = PL_MES_NO and INSTR_NO = MES_INSTR_NO "
			+ "UNION SELECT 'AL_ADM' from DUAL UNION SELECT 'RT_ADM' from DUAL)";

	/**
	 * Reaches the instrument through LOCAL_MESURE (LOCMES_NO) and includes the 'Z' code as the
	 * in-house planning check does. AL_ADM and RT_ADM are fixed candidates. Four placeholders:
	 * user, then the in-house experiment key three times.
	 */
	private static final String HAS_USER_RIGHT_TO_CHANGE_INHOUSE_EXP_STATEMENT = "SELECT distinct LIST_CODE from "
			+ "(SELECT LIST_CODE from LIST, LISTSC "
			+ "where LISTSC_SC_MAT = ? and LISTSC_EFFACE is null and LISTSC_LIST_NO = LIST_NO and LIST_OBSOLETE is null "
			+ "and LIST_EFFACE is null) where LIST_CODE in (SELECT upper(replace(substr(instr_nom,1,1) || "
			+ "substr(instr_nom,3),' ')) " + "from INSTRUMENT , LOCAL_MESURE " + "where INSTR_NO = LOCMES_INSTR_NO "
			+ "and LOCMES_NO = ? " + "UNION SELECT upper('SC' || replace(instr_nom,' ')) "
			+ "from INSTRUMENT , LOCAL_MESURE where INSTR_NO = LOCMES_INSTR_NO and LOCMES_NO = ? "
			+ "UNION SELECT upper(replace('Z' || instr_nom,' ')) " + "from INSTRUMENT , LOCAL_MESURE " + "where INSTR_NO = LOCMES_INSTR_NO "
			+ "and LOCMES_NO = ? UNION SELECT 'AL_ADM' from DUAL UNION SELECT 'RT_ADM' from DUAL)";

	/**
	 * Membership query that ends with "list_code in ", so it is not valid SQL until a
	 * parenthesised code list is appended. Its only placeholder is the user key.
	 */
	private static final String CHECK_LIST_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ";

	/**
	 * One placeholder, the user key; yields a row only for active membership in AL_ADM. The
	 * statements that follow share this shape and differ in the code set inside the IN clause.
	 */
	private static final String IS_GENERAL_ADMIN_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM')";

	/**
	 * Grants through active membership in AL_ADM or FMIS; one placeholder.
	 */
	private static final String IS_GENERAL_ADMIN_OR_FMIS_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM', 'FMIS')";

	/**
	 * Grants through active membership in any of AL_ADM, FMIS, AL_SFT or AL_CNS; one placeholder.
	 */
	private static final String IS_ADMIN_STATEMENT = " SELECT DISTINCT list_code as my_list_code " + "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL "
			+ "AND listsc_list_no = list_no AND list_efface IS NULL " + "AND list_obsolete IS NULL "
			+ "AND list_code in ('AL_ADM', 'FMIS', 'AL_SFT', 'AL_CNS')";

	/**
	 * Grants through active membership in AL_ADM or RT_ADM; one placeholder.
	 */
	private static final String IS_GENERAL_ADMIN_OR_RT_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM', 'RT_ADM')";

	/**
	 * Fragment ending in UNION: another SELECT with the same single column must be appended before
	 * it runs. The user key is its first placeholder, ahead of any placeholders in the appended
	 * part.
	 */
	private static final String IS_GENERAL_ADMIN_UNION = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM') UNION";

	/**
	 * UNION-terminated fragment for AL_ADM or FMIS; like the AL_ADM fragment, it contributes the
	 * first placeholder and needs a following SELECT.
	 */
	private static final String IS_GENERAL_ADMIN_OR_FMIS_UNION = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM', 'FMIS') UNION";

	/**
	 * UNION-terminated fragment for the four administrator codes AL_ADM, FMIS, AL_SFT and AL_CNS;
	 * it needs a following SELECT.
	 */
	private static final String IS_ADMIN_UNION = " SELECT DISTINCT list_code as my_list_code " + "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL "
			+ "AND listsc_list_no = list_no AND list_efface IS NULL " + "AND list_obsolete IS NULL "
			+ "AND list_code in ('AL_ADM', 'FMIS', 'AL_SFT', 'AL_CNS') UNION";

	/**
	 * Grants through active membership in AL_ADM or SAFETY_MANAGER; one placeholder.
	 */
	private static final String IS_GENERAL_ADMIN_OR_SAFETY_MANAGER_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM', 'SAFETY_MANAGER')";

	/**
	 * UNION-terminated fragment for AL_ADM or RT_ADM; it needs a following SELECT.
	 */
	private static final String IS_GENERAL_ADMIN_OR_RT_UNION = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM', 'RT_ADM') UNION";

	/**
	 * Yields 'MP' when the user, by current key or else original key, holds any non-deleted
	 * proposer row flagged 'P' with letter 'L', on any proposal or submission. One placeholder.
	 */
	private static final String IS_MAIN_PROPOSER_STATEMENT = " SELECT DISTINCT 'MP' as my_list_code " + "FROM proposc " + "WHERE NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = ? "
			+ "and proposc_efface is null and proposc_proposer = 'P' and proposc_letter = 'L'";

	/**
	 * Grants AL_ADM or SAFETY_MANAGER members, or an 'MP' row when the user is the lead proposer
	 * ('P' and 'L', by current or else original key) on the given non-deleted proposal.
	 * Placeholders: user, proposal, user.
	 */
	private static final String HAS_USER_RIGHT_TO_CHANGE_PROPOSAL_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM', 'SAFETY_MANAGER') " + "UNION "
			+ "SELECT DISTINCT 'MP' as my_list_code " + "FROM proposal, proposc WHERE propos_no = ? and propos_efface is null and "
			+ "propos_no = proposc_propos_no and " + "NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = ? and proposc_efface is null and "
			+ "proposc_proposer = 'P' and proposc_letter = 'L'";

	/**
	 * Grants AL_ADM members, or 'MP' through any of three branches: the user owns the submission;
	 * the user is lead proposer on the proposal; or the user is lead proposer on the submission.
	 * Both record keys are wrapped in nvl(?,-1), so a null key is compared as -1 in its branches
	 * while the other key can still match. Seven placeholders: user, submission, user, proposal,
	 * user, submission, user.
	 */
	private static final String HAS_USER_RIGHT_TO_CHANGE_PROPOSAL_SUBMISSION_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM') " + "UNION " + "SELECT distinct my_list_code from ( "
			+ "SELECT 'MP' as my_list_code " + "FROM propsbm " + "WHERE propsbm_no = nvl(?,-1) " + "AND propsbm_efface IS NULL " + "AND propsbm_sc_mat = ? "
			+ "UNION SELECT 'MP' as my_list_code " + "FROM proposal, proposc " + "WHERE propos_no = nvl(?,-1) " + "and propos_efface is null "
			+ "and propos_no = proposc_propos_no " + "and NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = ? " + "and proposc_efface is null "
			+ "and proposc_proposer = 'P' " + "and proposc_letter = 'L' " + "UNION SELECT 'MP' as my_list_code " + "FROM propsbm, proposc "
			+ "WHERE propsbm_no = nvl(?,-1) " + "and propsbm_efface is null " + "and propsbm_no = proposc_propsbm_no " + "and NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = ? "
			+ "and proposc_efface is null " + "and proposc_proposer = 'P' " + "and proposc_letter = 'L')";

	/**
	 * Same three-branch shape as the submission check, labelled PARTICIPANT. The two proposc
	 * branches accept any non-deleted row for the user with no proposer or letter condition, and
	 * the administrator set is AL_ADM, FMIS, AL_SFT and AL_CNS. Seven placeholders in the same
	 * order: user, submission, user, proposal, user, submission, user.
	 */
	private static final String IS_USER_PARTICIPANT_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM', 'FMIS', 'AL_SFT', 'AL_CNS') " + "UNION " + "SELECT distinct my_list_code from ( "
			+ "SELECT 'PARTICIPANT' as my_list_code " + "FROM propsbm " + "WHERE propsbm_no = nvl(?,-1) " + "AND propsbm_efface IS NULL " + "AND propsbm_sc_mat = ? "
			+ "UNION SELECT 'PARTICIPANT' as my_list_code " + "FROM proposal, proposc "
			+ "WHERE propos_no = nvl(?,-1) " + "and propos_efface is null " + "and propos_no = proposc_propos_no "
			+ "and NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = ? " + "and proposc_efface is null "
			+ "UNION SELECT 'PARTICIPANT' as my_list_code " + "FROM propsbm, proposc "
			+ "WHERE propsbm_no = nvl(?,-1) " + "and propsbm_efface is null " + "and propsbm_no = proposc_propsbm_no "
			+ "and NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = ? " + "and proposc_efface is null" + ")";

	/**
	 * Grants AL_ADM or FMIS members, or an OWNER row from DUAL when the two trailing placeholders
	 * are equal. The method binds the scientist key and then the user key there, so a user editing
	 * their own record (both 42) gets OWNER.
	 */
	private static final String HAS_USER_RIGHT_TO_CHANGE_SCIENTIST_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM', 'FMIS') " + "UNION " + "SELECT DISTINCT 'OWNER' as my_list_code "
			+ "FROM dual WHERE ? = ?";

	/**
	 * Same OWNER comparison as the scientist check, here between the temporary-scientist key and
	 * the user key, but only AL_ADM membership grants the list branch.
	 */
	private static final String HAS_USER_RIGHT_TO_CHANGE_TEMP_SCIENTIST_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM') " + "UNION " + "SELECT DISTINCT 'OWNER' as my_list_code "
			+ "FROM dual WHERE ? = ?";

	/**
	 * Grants AL_ADM members, or an 'MP' row when the user is a non-deleted proposer ('P') or user
	 * ('U') on the non-deleted proposal, with no letter condition. Placeholders: user, proposal,
	 * user.
	 */
	private static final String HAS_USER_RIGHT_TO_CREATE_REPORT_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM') " + "UNION "
			+ "SELECT DISTINCT 'MP' as my_list_code " + "FROM proposal, proposc WHERE propos_no = ? and propos_efface is null and "
			+ "propos_no = proposc_propos_no and " + "NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = ? and "
			+ "proposc_efface is null and "
			// users attached to the proposal may create reports even if they
			// are not main proposers
			+ "( proposc_proposer = 'P'  or proposc_user = 'U') ";

	/**
	 * Resolves the proposal from the report (rep_no, not obsolete), then applies the same 'P' or
	 * 'U' test as report creation. AL_ADM members always match. Placeholders: user, report, user.
	 */
	private static final String HAS_USER_RIGHT_TO_MODIFY_REPORT_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM') " + "UNION "
			+ "SELECT DISTINCT 'MP' as my_list_code " + "FROM proposal, report, proposc "
			+ "WHERE rep_no = ? and rep_obsolete is null and rep_propos_no = propos_no "
			+ "and propos_efface is null and propos_no = proposc_propos_no " + "and NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT)  = ? "
			+ "and proposc_efface is null and "
			+ "( proposc_proposer = 'P'  or proposc_user = 'U') ";

	/**
	 * Self-joins proposc as "participant", the row being edited, and "proposer", the caller's row
	 * on the same non-deleted proposal. 'MP' comes back when the caller is lead proposer ('P' and
	 * 'L'); 'PARTICIPANT' comes back when the caller's row is flagged user 'U'. AL_ADM and RT_ADM
	 * members always match. Five placeholders: user, participant, user, participant, user.
	 */
	private static final String HAS_USER_RIGHT_TO_ADD_OR_MODIFY_EXP_SESSION_PARTICIPANT_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM', 'RT_ADM') " + "UNION "
			+ "SELECT DISTINCT 'MP' as my_list_code " + "FROM proposal, proposc participant, proposc proposer "
			+ "WHERE participant.proposc_no = ? " + "and participant.proposc_efface is null "
			+ "and participant.proposc_propos_no = propos_no " + "and propos_efface is null " + "and propos_no = proposer.proposc_propos_no "
			+ "and NVL(proposer.proposc_current_sc_mat, proposer.proposc_sc_mat) = ? " + "and proposer.proposc_efface is null "
			+ "and proposer.proposc_proposer = 'P' and proposer.proposc_letter = 'L' "
			+ "UNION SELECT DISTINCT 'PARTICIPANT' as my_list_code " + "FROM proposal, proposc participant, proposc proposer "
			+ "WHERE participant.proposc_no = ? " + "and participant.proposc_efface is null "
			+ "and participant.proposc_propos_no = propos_no " + "and propos_efface is null " + "and propos_no = proposer.proposc_propos_no "
			+ "and NVL(proposer.proposc_current_sc_mat, proposer.proposc_sc_mat) = ? " + "and proposer.proposc_efface is null "
			+ "and proposer.proposc_user = 'U'";

	/**
	 * Like the session-participant check, but links participant and caller through the submission
	 * (proposc_propsbm_no) instead of the proposal, and has only the lead-proposer branch.
	 * Placeholders: user, participant, user.
	 */
	private static final String HAS_USER_RIGHT_TO_CHANGE_PROPOSAL_PARTICIPANT_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM', 'RT_ADM') " + "UNION "
			+ "SELECT DISTINCT 'MP' as my_list_code " + "FROM propsbm, proposc participant, proposc proposer "
			+ "WHERE participant.proposc_no = ? " + "and participant.proposc_efface is null "
			+ "and participant.proposc_propsbm_no = propsbm_no " + "and propsbm_efface is null " + "and propsbm_no = proposer.proposc_propsbm_no "
			+ "and NVL(proposer.proposc_current_sc_mat, proposer.proposc_sc_mat) = ? " + "and proposer.proposc_efface is null "
			+ "and proposer.proposc_proposer = 'P' and proposer.proposc_letter = 'L'";

	/**
	 * Grants AL_ADM members, or PARTICIPANT when the user has any non-deleted proposc row on
	 * either the proposal or the submission. Each key passes through nvl(?,-1), so one may be null
	 * while the other matches. Placeholders: user, user, proposal, submission.
	 */
	private static final String HAS_USER_RIGHT_TO_SUBMIT_SAMPLE_SHEET_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM') " + "UNION "
			+ "SELECT DISTINCT 'PARTICIPANT' as my_list_code " + "FROM proposc "
			+ "WHERE nvl(proposc_current_sc_mat, proposc_sc_mat) = ? " + "and proposc_efface is null and "
			+ "( proposc_propos_no = nvl(?,-1) or proposc_propsbm_no = nvl(?,-1) )";

	/**
	 * 'MP' only when the user owns the non-deleted submission and that submission has no proposal
	 * attached yet (propsbm_propos_no is null); AL_ADM members always match. Placeholders: user,
	 * submission, user.
	 */
	private static final String HAS_USER_RIGHT_TO_CREATE_BAG_REPORT_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM') " + "UNION "
			+ "SELECT DISTINCT 'MP' as my_list_code " + "FROM propsbm " + "WHERE propsbm_no = ? " + "AND propsbm_efface IS NULL "
			+ "AND propsbm_sc_mat = ? " + "AND propsbm_propos_no is null";

	/**
	 * Walks bagreport to its submission to proposc. Each deletion flag is tested as nvl(x,'N') <>
	 * 'Y', so null or any value other than 'Y' counts as not deleted. The caller must be flagged
	 * proposer 'P'; no letter is required. Placeholders: user, BAG report, user.
	 */
	private static final String HAS_USER_RIGHT_TO_UPDATE_BAG_REPORT_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM') " + "UNION "
			+ "SELECT DISTINCT 'MP' as my_list_code " + "FROM propsbm, proposc, bagreport " + "WHERE nvl(bagreport_efface, 'N') <>'Y' "
			+ "and nvl(propsbm_efface, 'N') <>'Y' " + "and nvl(proposc_efface, 'N') <>'Y' "
			+ "and nvl(proposc_proposer, 'X') = 'P' " + "and bagreport_no = ? "
			+ "and nvl(proposc_current_sc_mat, proposc_sc_mat) = ? " + "and bagreport_propsbm_no = propsbm_no "
			+ "and propsbm_no = proposc_propsbm_no";

	/**
	 * Same join and deletion tests as the BAG update check, but the caller must carry letter 'L'
	 * instead of proposer 'P'. Placeholders: user, BAG report, user.
	 */
	private static final String HAS_USER_RIGHT_TO_REOMVE_BAG_REPORT_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM') " + "UNION "
			+ "SELECT DISTINCT 'MP' as my_list_code " + "FROM propsbm, proposc, bagreport " + "WHERE nvl(bagreport_efface, 'N') <>'Y' "
			+ "and nvl(propsbm_efface, 'N') <>'Y' " + "and nvl(proposc_efface, 'N') <>'Y' "
			+ "and nvl(proposc_letter, 'X') = 'L' " + "and bagreport_no = ? "
			+ "and nvl(proposc_current_sc_mat, proposc_sc_mat) = ? " + "and bagreport_propsbm_no = propsbm_no "
			+ "and propsbm_no = proposc_propsbm_no";

	/**
	 * Reads the vsmis_users view; the list comparison upper-cases both sides, so 'al_adm' and
	 * 'AL_ADM' match alike. Placeholder order is list code first, then user key.
	 */
	private static final String HAS_USER_RIGHT_THROUGH_LIST_CODE_STATEMENT = "SELECT distinct list from vsmis_users where upper(list) = upper(?) and user_no = ?";

	/**
	 * The literal IN-LISTS token must be replaced by a code list before preparing; after that, the
	 * user key is bound as the first placeholder. The codes are compared against upper(list), so
	 * they need to be upper-case to match.
	 */
	private static final String HAS_USER_RIGHT_THROUGH_LISTS_CODE_STATEMENT = "SELECT distinct list from vsmis_users where upper(list) IN ( IN-LISTS ) and user_no = ?";

	/**
	 * Placeholder order is the list key (LIST_NO) first, then the user key, the reverse of most
	 * statements here, and the method binds in that order.
	 */
	private static final String HAS_USER_RIGHT_THROUGH_LIST_PK_STATEMENT = "SELECT distinct LIST_CODE from  LIST, LISTSC "
			+ "where LIST_NO = ? and LISTSC_SC_MAT = ? and LISTSC_EFFACE is null and LISTSC_LIST_NO = LIST_NO "
			+ "and LIST_OBSOLETE is null and LIST_EFFACE is null";

	/**
	 * The inner UNION ALL builds (role, user, proposal) rows. 'MP' goes to lead-letter ('L')
	 * proposers while the form state ends in 'Step1'. 'EXP' goes to form experts while the state
	 * ends in 'Step2', or while it equals 'FinalStep1' and some non-deleted measurement of the
	 * proposal has mes_uni_all above 0. The outer filter keeps rows for the given user and
	 * proposal, and BMFSG_ADM_SU membership is UNIONed in. Placeholders: user, proposal, user.
	 */
	private static final String HAS_USER_RIGHT_TO_CHANGE_BMFSG_FORM_STATEMENT = "select listcode LIST_CODE from ( "
			+ "select 'MP' listcode, nvl(proposc_current_sc_mat, proposc_sc_mat) scmat, proposc_propos_no proposno from proposc, bmfsgform where nvl(proposc_efface, 'N') <> 'Y' "
			+ "and nvl(bmfsgf_efface, 'N') <> 'Y' and nvl(proposc_letter, 'X') = 'L' and nvl(bmfsgf_state, 'X') like '%Step1' and proposc_propos_no = bmfsgf_propos_no "
			+ "union all " + "select 'EXP' listcode, bmfsgfsc_sc_mat scmat, bmfsgf_propos_no proposno from bmfsgform, bmfsgformsc, mesure where nvl(bmfsgf_efface, 'N') <> 'Y' "
			+ "and nvl(bmfsgfsc_efface, 'N') <> 'Y' and nvl(bmfsgfsc_expert, 'N') = 'Y' and nvl(mes_efface, 'N') <> 'Y' "
			+ "and (nvl(bmfsgf_state, 'X') like '%Step2' or (nvl(bmfsgf_state, 'X') = 'FinalStep1' and mes_uni_all > 0)) "
			+ "and bmfsgf_no = bmfsgfsc_bmfsgf_no and mes_propos_no = bmfsgf_propos_no ) "
			+ "where scmat = ? and proposno = ? " + "union "
			+ "select list_code listcode from list, listsc where nvl(list_obsolete, 'N') <> 'Y' and nvl(listsc_efface, 'N') <> 'Y' "
			+ "and list_code = 'BMFSG_ADM_SU' and list_no = listsc_list_no and listsc_sc_mat = ?";

	/**
	 * Read access ignores the form state. 'MPU' goes to any proposer 'P' or user 'U' on the
	 * proposal, and 'EXP' goes to any expert on its form. Membership in BMFSG_ADM or BMFSG_ADM_SU
	 * also grants. Placeholders: user, proposal, user.
	 */
	private static final String HAS_USER_RIGHT_TO_READ_BMFSG_FORM_STATEMENT = "select listcode LIST_CODE from ( "
			+ "select 'MPU' listcode, nvl(proposc_current_sc_mat, proposc_sc_mat) scmat, proposc_propos_no proposno from proposc, bmfsgform where nvl(proposc_efface, 'N') <> 'Y' "
			+ "and nvl(bmfsgf_efface, 'N') <> 'Y' and (nvl(proposc_proposer, 'X') = 'P' or nvl(proposc_user, 'X') = 'U') and proposc_propos_no = bmfsgf_propos_no "
			+ "union all " + "select 'EXP' listcode, bmfsgfsc_sc_mat scmat, bmfsgf_propos_no proposno from bmfsgform, bmfsgformsc, mesure where nvl(bmfsgf_efface, 'N') <> 'Y' "
			+ "and nvl(bmfsgfsc_efface, 'N') <> 'Y' and nvl(bmfsgfsc_expert, 'N') = 'Y' and nvl(mes_efface, 'N') <> 'Y' "
			+ "and bmfsgf_no = bmfsgfsc_bmfsgf_no and mes_propos_no = bmfsgf_propos_no ) "
			+ "where scmat = ? and proposno = ? " + "union "
			+ "select list_code listcode from list, listsc where nvl(list_obsolete, 'N') <> 'Y' and nvl(listsc_efface, 'N') <> 'Y' "
			+ "and list_code in ('BMFSG_ADM', 'BMFSG_ADM_SU') and list_no = listsc_list_no and listsc_sc_mat = ?";

	/**
	 * Yields 'MP' only for a lead-letter proposer on a proposal with propos_bmfsgf_auth 'Y' that
	 * has no form or only a deleted one. The (+) outer join keeps proposals without any form row,
	 * where bmfsgf_no is null. The user is matched on proposc_sc_mat alone, and no administrator
	 * list grants this right. Placeholders: user, proposal.
	 */
	private static final String HAS_USER_RIGHT_TO_CREATE_BMFSG_FORM_STATEMENT = "select 'MP' LIST_CODE from proposc, proposal, bmfsgform "
			+ "where nvl(proposc_efface, 'N') <> 'Y' and nvl(proposc_letter, 'X') = 'L' and nvl(propos_bmfsgf_auth, 'N') = 'Y' "
			+ "and (bmfsgf_no is null or (bmfsgf_no is not null and nvl(bmfsgf_efface, 'N') = 'Y')) "
			+ "and proposc_sc_mat = ? and propos_no = ? and proposc_propos_no = propos_no and propos_no = bmfsgf_propos_no(+)";

	/**
	 * Because 'OpenStep1' has no wildcard, the LIKE acts as an exact match: lead proposers may
	 * remove only a form in that state. AL_ADM members always match. Placeholders: user, proposal,
	 * user.
	 */
	private static final String HAS_USER_RIGHT_TO_REMOVE_BMFSG_FORM_STATEMENT = "select listcode LIST_CODE from ( "
			+ "select 'MP' listcode, nvl(proposc_current_sc_mat, proposc_sc_mat) scmat, proposc_propos_no proposno from proposc, bmfsgform where nvl(proposc_efface, 'N') <> 'Y' "
			+ "and nvl(bmfsgf_efface, 'N') <> 'Y' and nvl(proposc_letter, 'X') = 'L' and nvl(bmfsgf_state, 'X') like 'OpenStep1' and proposc_propos_no = bmfsgf_propos_no ) "
			+ "where scmat = ? and proposno = ? "
			+ "union select list_code listcode from list, listsc where  nvl(list_obsolete, 'N') <> 'Y' and nvl(listsc_efface, 'N') <> 'Y'  "
			+ "and list_code = 'AL_ADM'  and list_no = listsc_list_no and listsc_sc_mat = ?";

	/**
	 * Two UNIONed membership branches, one for AL_ADM and one for CRG_USER, each with its own user
	 * placeholder; both are bound to the same key.
	 */
	private static final String HAS_USER_RIGHT_TO_CREATE_PROPOSAL_COMMENT_STATEMENT = " SELECT DISTINCT list_code as my_list_code "
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL " + "AND listsc_list_no = list_no AND list_efface IS NULL "
			+ "AND list_obsolete IS NULL " + "AND list_code in ('AL_ADM') " + "UNION "
			+ "SELECT DISTINCT list_code as my_list_code " + "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL "
			+ "AND listsc_list_no = list_no AND list_efface IS NULL " + "AND list_obsolete IS NULL " + "AND list_code in ('CRG_USER')";

	/**
	 * Grants AL_ADM members, or members of the list whose code equals 'LS-' plus the review
	 * committee's code, compared upper-cased. A committee coded 'abc' is matched by list 'LS-ABC'
	 * while nvl(rc_obsolete,0) is 0. Placeholders: user, user, committee.
	 */
	private static final String HAS_USER_RIGHT_TO_TAKE_RC_DECISION = " SELECT DISTINCT list_code as my_list_code " 
			+ "FROM LIST, listsc WHERE listsc_sc_mat = ? AND listsc_efface IS NULL "
			+ "AND listsc_list_no = list_no AND list_efface IS NULL " + "AND list_obsolete IS NULL "
			+ "AND list_code in ('AL_ADM') " + "UNION " 
			+ "select list_code as my_list_code from list, listsc, review_committee "
			+ "where listsc_sc_mat = ? and listsc_efface is null and listsc_list_no = list_no and list_obsolete is null "
			+ "and upper(list_code) = upper('LS-' || rc_code) and nvl(rc_obsolete,0) = 0 and rc_no = ?";

	/**
	 * Created once when the class loads; with the private constructor, getInstance is the only way
	 * to obtain it.
	 */
	private static AuthorizationDAO instance = new AuthorizationDAO();

	private AuthorizationDAO() {
	}

	/**
	 * Returns the same instance on every call.
	 */
	public static AuthorizationDAO getInstance() {
		return instance;
	}

	/**
	 * Returns TRUE when the experiment-change statement yields at least one list code for the user
	 * and experiment, FALSE otherwise.
	 */
	public Boolean hasUserRightToChangeExperiment(Long userPk, Long experimentPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(experimentPk, "experimentPk");

		PreparedStatement pst = null;
		// The connection is acquired before the try, so a failure here leaves nothing to release.
		// Once acquired, the finally block hands it back with the statement, which is still null
		// if prepareStatement throws.
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_CHANGE_EXPERIMENT_STATEMENT);
			// Bindings follow placeholder order: 1 is the user's list membership, and 2 and 3 are
			// MES_NO in each instrument branch. Reordering the SQL branches requires reordering
			// these.
			PstUtils.setLong(pst, 1, userPk);
			PstUtils.setLong(pst, 2, experimentPk);
			PstUtils.setLong(pst, 3, experimentPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			// This first next() tests for any grant and also positions the cursor on the first row
			// that the loop below reads; an empty result is the denial.
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			// collect the matching list codes for the debug log
			StringBuffer lists = new StringBuffer();
			// Joins the codes with commas: after each append the cursor advances, and a comma is
			// added only if another row follows. Rows AL_ADM then RT_ADM give "AL_ADM,RT_ADM". The
			// loop runs even when debug is off, though its text only feeds the debug message.
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "LIST_CODE"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToChangeExperiment: user has access through the following list(s) " + lists.toString());
			}
			// Any row grants access; which list matched has no effect on the result.
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE when the user is on an active list derived from the session's instrument, or on
	 * AL_ADM or RT_ADM.
	 */
	public Boolean hasUserRightToChangeExpSession(Long userPk, Long expSessionPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_CHANGE_EXP_SESSION_STATEMENT);
			// Placeholder 1 is the user key; 2 and 3 are PL_NO in the two instrument branches.
			PstUtils.setLong(pst, 1, userPk);
			PstUtils.setLong(pst, 2, expSessionPk);
			PstUtils.setLong(pst, 3, expSessionPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "LIST_CODE"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToChangeExpSession: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE when any of the three UNIONed parts matches: a beamline or AL_ADM list,
	 * SUBMITTER of the proposal's submission, or MP on it.
	 */
	public Boolean hasUserRightToPlanExperimentOnBeamline(Long userPk, Long beamlinePk, Long proposalPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
		MISCheckUtils.assertParam(beamlinePk, "proposalPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_PLAN_EXP_ON_BEAMLINE_STATEMENT);
			// Seven bindings in SQL order. The user key appears at 1, 5 and 7; the beamline key at
			// 2 and 3 inside the list branch; the proposal key at 4 and 6 for the SUBMITTER and MP
			// branches.
			PstUtils.setLong(pst, 1, userPk);

			// on list NO on beamline
			PstUtils.setLong(pst, 2, beamlinePk);
			// on list SC on beamline
			PstUtils.setLong(pst, 3, beamlinePk);

			// 4 and 5 feed the SUBMITTER branch (proposal, then submission owner); 6 and 7 feed
			// the MP branch (proposal, then lead proposer).
			PstUtils.setLong(pst, 4, proposalPk);
			PstUtils.setLong(pst, 5, userPk);

			PstUtils.setLong(pst, 6, proposalPk);
			PstUtils.setLong(pst, 7, userPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "LIST_CODE"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToPlanExperimentOnBeamline: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE when the user is on an active list derived from the beamline's instrument or on
	 * AL_ADM.
	 */
	public Boolean hasUserRightToModifyBeamlineSchedule(Long userPk, Long beamlinePk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
		MISCheckUtils.assertParam(beamlinePk, "proposalPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_MODIFY_SCHEDULE_ON_BEAMLINE_STATEMENT);
			// Three bindings: the user key, then INSTR_NO for each derived-code branch.
			PstUtils.setLong(pst, 1, userPk);

			// on list NO on beamline
			PstUtils.setLong(pst, 2, beamlinePk);
			// on list SC on beamline
			PstUtils.setLong(pst, 3, beamlinePk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "LIST_CODE"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToModifyScheduleOnBeamline: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE only through the two instrument-derived lists; administrator membership by
	 * itself yields FALSE.
	 */
	public Boolean isUserSchedulerOnBeamline(Long userPk, Long beamlinePk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(IS_USER_SCHEDULER_STATEMENT);
			// The statement has three placeholders: the user key, then the beamline key for each
			// derived code.
			PstUtils.setLong(pst, 1, userPk);

			// on list NO on beamline
			PstUtils.setLong(pst, 2, beamlinePk);
			// on list SC on beamline
			PstUtils.setLong(pst, 3, beamlinePk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "LIST_CODE"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("isUserSchedulerOnBeamline: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE when the user is on a list derived from the in-house experiment's instrument
	 * (including its 'Z' code) or on AL_ADM or RT_ADM.
	 */
	public Boolean hasUserRightToChangeInhouseExp(Long userPk, Long inhouseExpPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(inhouseExpPk, "inhouseExpPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_CHANGE_INHOUSE_EXP_STATEMENT);
			// The in-house experiment key fills LOCMES_NO in all three derived-code branches, at
			// placeholders 2 to 4.
			PstUtils.setLong(pst, 1, userPk);
			PstUtils.setLong(pst, 2, inhouseExpPk);
			PstUtils.setLong(pst, 3, inhouseExpPk);
			PstUtils.setLong(pst, 4, inhouseExpPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "LIST_CODE"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToChangeInhouseExp: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE for members of the beamline's two usual derived lists, its 'Z' list, or AL_ADM.
	 */
	public Boolean hasUserRightToPlanInhouseExperimentOnBeamline(Long userPk, Long beamlinePk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_PLAN_INHOUSE_EXP_ON_BEAMLINE_STATEMENT);
			// Four bindings: the user key, then the beamline key once per derived-code branch.
			PstUtils.setLong(pst, 1, userPk);

			// on list NO on beamline
			PstUtils.setLong(pst, 2, beamlinePk);
			// on list SC on beamline
			PstUtils.setLong(pst, 3, beamlinePk);
			// on list Z on beamline
			PstUtils.setLong(pst, 4, beamlinePk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "LIST_CODE"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToPlanInhouseExperimentOnBeamline: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE for AL_ADM or SAFETY_MANAGER members, or for the lead proposer of the given
	 * proposal.
	 */
	public Boolean hasUserRightToModifyProposal(Long userPk, Long proposalPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(proposalPk, "proposalPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_CHANGE_PROPOSAL_STATEMENT);
			// Placeholder 1 serves the membership branch; 2 and 3 are the proposal and the user
			// for the MP branch.
			PstUtils.setLong(pst, 1, userPk);

			PstUtils.setLong(pst, 2, proposalPk);
			PstUtils.setLong(pst, 3, userPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				// This statement aliases its column as my_list_code, so the log loop must read
				// that name rather than LIST_CODE.
				lists.append(RsUtils.getString(rs, "my_list_code"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToModifyProposal: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Only the user key is asserted, because either record key may be null and the statement maps
	 * a null key to -1 in its branches. Returns TRUE for AL_ADM members or when any of the three
	 * MP branches matches.
	 */
	public Boolean hasUserRightToModifyProposalSubmission(Long userPk, Long proposalSubmissionPk, Long proposalPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_CHANGE_PROPOSAL_SUBMISSION_STATEMENT);
			// Seven bindings in SQL order: the user for membership, then submission/user (owner
			// branch), proposal/user (proposal lead branch) and submission/user (submission lead
			// branch).
			PstUtils.setLong(pst, 1, userPk);

			PstUtils.setLong(pst, 2, proposalSubmissionPk);
			PstUtils.setLong(pst, 3, userPk);
			PstUtils.setLong(pst, 4, proposalPk);
			PstUtils.setLong(pst, 5, userPk);
			PstUtils.setLong(pst, 6, proposalSubmissionPk);
			PstUtils.setLong(pst, 7, userPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "my_list_code"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToModifyProposalSubmission: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Same bindings and null handling as the submission check, but returns TRUE for any
	 * non-deleted proposc row of the user on either record, or for the four administrator lists.
	 */
	public Boolean isUserParticipant(Long userPk, Long proposalSubmissionPk, Long proposalPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(IS_USER_PARTICIPANT_STATEMENT);
			// Binding order matches the statement: user, submission, user, proposal, user,
			// submission, user.
			PstUtils.setLong(pst, 1, userPk);

			PstUtils.setLong(pst, 2, proposalSubmissionPk);
			PstUtils.setLong(pst, 3, userPk);
			PstUtils.setLong(pst, 4, proposalPk);
			PstUtils.setLong(pst, 5, userPk);
			PstUtils.setLong(pst, 6, proposalSubmissionPk);
			PstUtils.setLong(pst, 7, userPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "my_list_code"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("isUserParticipant: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE for AL_ADM or RT_ADM members, or when the user is lead proposer on the
	 * submission that the participant row belongs to.
	 */
	public Boolean hasUserRightToModifyProposalParticipant(Long userPk, Long proposalParticipantPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(proposalParticipantPk, "proposalParticipantPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_CHANGE_PROPOSAL_PARTICIPANT_STATEMENT);
			// Placeholder 2 is the participant row's key; 3 is the caller's key checked against
			// the lead proposer row.
			PstUtils.setLong(pst, 1, userPk);

			PstUtils.setLong(pst, 2, proposalParticipantPk);
			PstUtils.setLong(pst, 3, userPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "my_list_code"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToModifyProposalParticipant: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE for AL_ADM or FMIS members, or when the scientist key equals the user key (the
	 * OWNER branch).
	 */
	public Boolean hasUserRightToModifyScientist(Long userPk, Long scientistPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(scientistPk, "scientistPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_CHANGE_SCIENTIST_STATEMENT);
			PstUtils.setLong(pst, 1, userPk);

			// Placeholders 2 and 3 form the "? = ?" comparison: with scientist 7 and user 7 the
			// OWNER row comes back, while with 7 and 8 only list membership can grant.
			PstUtils.setLong(pst, 2, scientistPk);
			PstUtils.setLong(pst, 3, userPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "my_list_code"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToModifyScientist: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE when the user is lead proposer on any proposal or submission. Only the
	 * existence of a row matters, so no codes are collected.
	 */
	public Boolean isUserMainProposer(Long userPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(IS_MAIN_PROPOSER_STATEMENT);
			PstUtils.setLong(pst, 1, userPk);

			ResultSet rs = pst.executeQuery();

			if (!rs.next()) {
				return Boolean.FALSE;
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToModifyScientist: user is main proposer");
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE for AL_ADM members, or when the temporary-scientist key equals the user key.
	 */
	public Boolean hasUserRightToModifyTempScientist(Long userPk, Long tempScientistPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(tempScientistPk, "tempScientistPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_CHANGE_TEMP_SCIENTIST_STATEMENT);
			PstUtils.setLong(pst, 1, userPk);

			// As in the scientist check, placeholders 2 and 3 are compared with each other inside
			// the statement.
			PstUtils.setLong(pst, 2, tempScientistPk);
			PstUtils.setLong(pst, 3, userPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "my_list_code"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToModifyTempScientist: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE for AL_ADM members, or when the user is a proposer or an attached user on the
	 * proposal.
	 */
	public Boolean hasUserRightToCreateReport(Long userPk, Long proposalPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(proposalPk, "proposalPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_CREATE_REPORT_STATEMENT);
			PstUtils.setLong(pst, 1, userPk);

			// Placeholder 2 is the proposal, 3 the user matched by current or else original key.
			PstUtils.setLong(pst, 2, proposalPk);
			PstUtils.setLong(pst, 3, userPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "my_list_code"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToCreateReport: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE for AL_ADM members, or when the user is a proposer or an attached user on the
	 * proposal of a non-obsolete report.
	 */
	public Boolean hasUserRightToModifyReport(Long userPk, Long reportPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(reportPk, "reportPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_MODIFY_REPORT_STATEMENT);
			PstUtils.setLong(pst, 1, userPk);

			// Placeholder 2 is the report key (rep_no), from which the statement reaches the
			// proposal.
			PstUtils.setLong(pst, 2, reportPk);
			PstUtils.setLong(pst, 3, userPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "my_list_code"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToModifyReport: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE for AL_ADM or RT_ADM members, or when the user is lead proposer (MP) or an
	 * attached user (PARTICIPANT) on the proposal that the participant row belongs to.
	 */
	public Boolean hasUserRightToAddOrModifyProposalAndExpSessionParticipant(Long userPk, Long proposalParticipantPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(proposalParticipantPk, "proposalParticipantPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_ADD_OR_MODIFY_EXP_SESSION_PARTICIPANT_STATEMENT);
			PstUtils.setLong(pst, 1, userPk);

			// The participant key and the user key are bound twice, once for the MP branch (2, 3)
			// and once for the PARTICIPANT branch (4, 5).
			PstUtils.setLong(pst, 2, proposalParticipantPk);
			PstUtils.setLong(pst, 3, userPk);
			PstUtils.setLong(pst, 4, proposalParticipantPk);
			PstUtils.setLong(pst, 5, userPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "my_list_code"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToAddOrModifyProposalAndExpSessionParticipant: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE for AL_ADM members or any non-deleted participant of the proposal or the
	 * submission. Only the user key is asserted, since the statement maps a null record key to -1.
	 */
	public Boolean hasUserRightToCreateOrModifySampleSheet(Long userPk, Long proposalPk, Long proposalSubmissionPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_SUBMIT_SAMPLE_SHEET_STATEMENT);
			PstUtils.setLong(pst, 1, userPk);

			// Order differs from the signature's neighbours: the user key fills both 1 and 2,
			// followed by proposal then submission for the OR condition.
			PstUtils.setLong(pst, 2, userPk);
			PstUtils.setLong(pst, 3, proposalPk);
			PstUtils.setLong(pst, 4, proposalSubmissionPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "my_list_code"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToCreateOrModifySampleSheet: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE for AL_ADM members, or for the owner of a submission not yet tied to a
	 * proposal.
	 */
	public Boolean hasUserRightToCreateBAGReport(Long userPk, Long proposalSubmissionPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_CREATE_BAG_REPORT_STATEMENT);
			PstUtils.setLong(pst, 1, userPk);

			// Placeholder 2 is the submission key, 3 the user compared with propsbm_sc_mat.
			PstUtils.setLong(pst, 2, proposalSubmissionPk);
			PstUtils.setLong(pst, 3, userPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "my_list_code"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToCreateBAGReport: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE for AL_ADM members, or for a proposer 'P' on the submission behind the BAG
	 * report; only the user key is asserted.
	 */
	public Boolean hasUserRightToUpdateBAGReport(Long userPk, Long bagReportPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_UPDATE_BAG_REPORT_STATEMENT);
			PstUtils.setLong(pst, 1, userPk);

			// Placeholder 2 is bagreport_no and 3 the user matched by current or else original
			// key.
			PstUtils.setLong(pst, 2, bagReportPk);
			PstUtils.setLong(pst, 3, userPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "my_list_code"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToUpdateBAGReport: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE for AL_ADM members, or for a lead-letter ('L') participant on the submission
	 * behind the BAG report; only the user key is asserted.
	 */
	public Boolean hasUserRightToRemoveBAGReport(Long userPk, Long bagReportPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_REOMVE_BAG_REPORT_STATEMENT);
			PstUtils.setLong(pst, 1, userPk);

			// Same binding layout as the update check: user, BAG report, user.
			PstUtils.setLong(pst, 2, bagReportPk);
			PstUtils.setLong(pst, 3, userPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "my_list_code"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToRemoveBAGReport: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE when the user has an active membership in the list with the given key.
	 */
	public Boolean hasUserRightThroughList(Long userPk, Long listPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(listPk, "listPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_THROUGH_LIST_PK_STATEMENT);
			// The list key goes first because LIST_NO precedes LISTSC_SC_MAT in the statement.
			PstUtils.setLong(pst, 1, listPk);
			PstUtils.setLong(pst, 2, userPk);

			ResultSet rs = pst.executeQuery();

			if (!rs.next()) {
				return Boolean.FALSE;
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightThroughList: user with pk=" + userPk + " has access through list with pk=" + listPk);
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE when the vsmis_users view links the user to the named list, compared
	 * case-insensitively.
	 */
	public Boolean hasUserRightThroughList(Long userPk, String listCode) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(listCode, "listCode");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_THROUGH_LIST_CODE_STATEMENT);
			// The list code fills placeholder 1 and the user key placeholder 2, matching the
			// statement's order.
			PstUtils.setString(pst, 1, listCode);
			PstUtils.setLong(pst, 2, userPk);

			ResultSet rs = pst.executeQuery();

			if (!rs.next()) {
				return Boolean.FALSE;
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightThroughList: user with pk=" + userPk + " has access through list code=" + listCode);
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE when the vsmis_users view links the user to at least one of the given codes;
	 * the matching codes are logged.
	 */
	public Boolean hasUserRightThroughLists(Long userPk, String[] codesList) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(codesList, "codesList");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			// replaces the IN-LISTS placeholder with the given list codes
			String sqlStatement = PstUtils.setInCondition(HAS_USER_RIGHT_THROUGH_LISTS_CODE_STATEMENT, codesList, "IN-LISTS", true);

			pst = connection.prepareStatement(sqlStatement);
			PstUtils.setLong(pst, 1, userPk);

			ResultSet rs = pst.executeQuery();

			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				// This query's column is "list", so the log loop reads that name.
				lists.append(RsUtils.getString(rs, "list"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightThroughLists: user with pk=" + userPk + " has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE for an 'MPU' or 'EXP' role on the proposal in any form state, or for BMFSG_ADM
	 * or BMFSG_ADM_SU membership.
	 */
	public Boolean hasUserRightToReadBmsgForm(Long userPk, Long proposalPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(proposalPk, "proposalPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_READ_BMFSG_FORM_STATEMENT);
			PstUtils.setLong(pst, 1, userPk);

			// Placeholders 1 and 2 feed the outer user/proposal filter on the role rows; 3 is the
			// user for the administrator-list branch.
			PstUtils.setLong(pst, 2, proposalPk);
			PstUtils.setLong(pst, 3, userPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "LIST_CODE"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToReadBmsgForm: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE only for a lead proposer of an authorised proposal that has no live form.
	 */
	public Boolean hasUserRightToCreateBmsgForm(Long userPk, Long proposalPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(proposalPk, "proposalPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_CREATE_BMFSG_FORM_STATEMENT);
			// Two bindings: the user compared with proposc_sc_mat, then the proposal key.
			PstUtils.setLong(pst, 1, userPk);
			PstUtils.setLong(pst, 2, proposalPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "LIST_CODE"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToCreateBmsgForm: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE for the lead proposer in a 'Step1' state, an expert in a 'Step2' state or
	 * qualifying 'FinalStep1', or a BMFSG_ADM_SU member.
	 */
	public Boolean hasUserRightToChangeBmsgForm(Long userPk, Long proposalPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(proposalPk, "proposalPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_CHANGE_BMFSG_FORM_STATEMENT);
			// User and proposal fill the outer filter on the role rows; the final user key serves
			// the BMFSG_ADM_SU branch.
			PstUtils.setLong(pst, 1, userPk);
			PstUtils.setLong(pst, 2, proposalPk);
			PstUtils.setLong(pst, 3, userPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "LIST_CODE"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToChangeBmsgForm: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE for the lead proposer while the form is in state 'OpenStep1', or for an AL_ADM
	 * member.
	 */
	public Boolean hasUserRightToRemoveBmsgForm(Long userPk, Long proposalPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(proposalPk, "proposalPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_REMOVE_BMFSG_FORM_STATEMENT);
			// Same layout as the change check: user, proposal, then the user again for the AL_ADM
			// branch.
			PstUtils.setLong(pst, 1, userPk);
			PstUtils.setLong(pst, 2, proposalPk);
			PstUtils.setLong(pst, 3, userPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "LIST_CODE"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToRemoveBmsgForm: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns TRUE for members of AL_ADM or CRG_USER; no proposal key is involved.
	 */
	public Boolean hasUserRightToCreateProposalComment(Long userPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_CREATE_PROPOSAL_COMMENT_STATEMENT);
			// The user key is bound twice because each UNION branch has its own placeholder.
			PstUtils.setLong(pst, 1, userPk);
			PstUtils.setLong(pst, 2, userPk);

			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "my_list_code"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToCreateProposalComment: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Returns TRUE for AL_ADM members, or members of the list named 'LS-' plus the code of the
	 * given, non-obsolete review committee.
	 */
	public Boolean hasUserRightToTakeRCDecision(Long userPk, Long rcPk) throws SQLException {
		// PRE-REQUISITES CHECK
		MISCheckUtils.assertParam(userPk, "userPk");
		MISCheckUtils.assertParam(rcPk, "rcPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(HAS_USER_RIGHT_TO_TAKE_RC_DECISION);
			// Bindings: the user for the AL_ADM branch, the user again for the committee-list
			// branch, then the committee key (rc_no).
			PstUtils.setLong(pst, 1, userPk);
			PstUtils.setLong(pst, 2, userPk);
			PstUtils.setLong(pst, 3, rcPk);
			
			ResultSet rs = pst.executeQuery();

			new ArrayList<>();
			if (!rs.next()) {
				return Boolean.FALSE;
			}

			StringBuffer lists = new StringBuffer();
			while (!rs.isAfterLast()) {
				lists.append(RsUtils.getString(rs, "my_list_code"));

				rs.next();

				if (!rs.isAfterLast()) {
					lists.append(",");
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("hasUserRightToTakeRCDecision: user has access through the following list(s) " + lists.toString());
			}
			return Boolean.TRUE;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
}
