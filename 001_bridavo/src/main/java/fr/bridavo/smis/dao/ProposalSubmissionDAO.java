/*
 * Maps proposal submissions and their run mode and relevant report links to and from the database.
 * Writes go through setStatementValues, which binds the data columns in the order of DATA_COLUMNS;
 * storeLinks then deletes and reinserts the link rows on the same connection. The finders build
 * their SQL by appending fixed fragments to BASE_FIND_STATEMENT. Each fragment's values go into a
 * parameter list in exactly the order of its placeholders, and prepare binds them by runtime type.
 * Tokens such as IN-LIST, MAIN-CONDITION or PROPOSAL-CONDITIONS are replaced by text before
 * binding, and findKeys returns the first column of each row as a list of distinct keys.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ProposalSubmissionStatVO;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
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
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Stateless singleton DAO of the proposal submissions: table PROPSBM (one row per submission,
 * marked deleted with PROPSBM_EFFACE = 'Y'), with the run modes in PROPSBM_RUNMODE and the
 * proposals whose reports are relevant in PROPSBM_RELEVANT_REPORT. Every public method gets its
 * own connection from jdbc/SMIS-DS and closes it in finally. All values are bound as parameters.
 */
public class ProposalSubmissionDAO {

    private static final Logger LOG = Logger.getLogger(ProposalSubmissionDAO.class);

    /**
     * Name passed to DAOUtils.getEnvDBConnection each time a connection is opened.
     */
    private static final String SMISDS = "jdbc/SMIS-DS";

    /**
     * Sequence read by create through DAOUtils.getNextSequenceValue for each new key.
     */
    private static final String PK_SEQ = "SEQ_PROPSBM_NO";

    /** Number of requested beamline columns (PROPSBM_BL1_INSTR_NO ... PROPSBM_BL6_INSTR_NO). */
    private static final int NB_BEAMLINES = 6;
    /** Number of category columns (PROPSBM_CATEG_CODE1 ... PROPSBM_CATEG_CODE4). */
    private static final int NB_CATEGORIES = 4;

    /**
     * The order here is a contract. setStatementValues binds the values in this order and
     * STORE_STATEMENT repeats the same columns in the same order, so adding a column means
     * changing all three together with NB_DATA_COLUMNS and setVOFromDB.
     */
    private static final String DATA_COLUMNS =
        "PROPSBM_SC_MAT, PROPSBM_PROPOS_NO, PROPSBM_TYPE_PROPOSAL, PROPSBM_EXPGROUP_NO, PROPSBM_VALID, " +
        "PROPSBM_TITLE, PROPSBM_MAIN_PROPOSER, PROPSBM_BAG, PROPSBM_NEW_PROPOSAL, PROPSBM_LONGTERM, " +
        "PROPSBM_CONT_PROPOS_NO, PROPSBM_RESUB_PROPOS_NO, PROPSBM_JOINT_PROPOSAL_REF, PROPSBM_REQ_SHIFTS, " +
        "PROPSBM_SCIAREA_NO, PROPSBM_FILE_NAME, PROPSBM_FORM_FILE_NAME, PROPSBM_WHOLE_FILE_NAME, " +
        "PROPSBM_WHOLE_OUT_FILE_NAME, " +
        "PROPSBM_BL1_INSTR_NO, PROPSBM_BL2_INSTR_NO, PROPSBM_BL3_INSTR_NO, PROPSBM_BL4_INSTR_NO, " +
        "PROPSBM_BL5_INSTR_NO, PROPSBM_BL6_INSTR_NO, " +
        "PROPSBM_CATEG_CODE1, PROPSBM_CATEG_CODE2, PROPSBM_CATEG_CODE3, PROPSBM_CATEG_CODE4";

    /** Number of ? in DATA_COLUMNS. */
    private static final int NB_DATA_COLUMNS = 29;

    /**
     * 31 placeholders: the key at 1, the 29 data columns at 2 to 30, and the creation date at 31
     * (NB_DATA_COLUMNS + 2).
     */
    private static final String CREATE_STATEMENT =
        "INSERT INTO PROPSBM (PROPSBM_NO, " + DATA_COLUMNS + ", DCR) VALUES (?, " +
        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * The 29 data columns come first and the key is bound last, at 30. A deleted row is not
     * matched, so storing it updates 0 rows and store throws.
     */
    private static final String STORE_STATEMENT =
        "UPDATE PROPSBM SET PROPSBM_SC_MAT = ?, PROPSBM_PROPOS_NO = ?, PROPSBM_TYPE_PROPOSAL = ?, " +
        "PROPSBM_EXPGROUP_NO = ?, PROPSBM_VALID = ?, PROPSBM_TITLE = ?, PROPSBM_MAIN_PROPOSER = ?, " +
        "PROPSBM_BAG = ?, PROPSBM_NEW_PROPOSAL = ?, PROPSBM_LONGTERM = ?, PROPSBM_CONT_PROPOS_NO = ?, " +
        "PROPSBM_RESUB_PROPOS_NO = ?, PROPSBM_JOINT_PROPOSAL_REF = ?, PROPSBM_REQ_SHIFTS = ?, " +
        "PROPSBM_SCIAREA_NO = ?, PROPSBM_FILE_NAME = ?, PROPSBM_FORM_FILE_NAME = ?, " +
        "PROPSBM_WHOLE_FILE_NAME = ?, PROPSBM_WHOLE_OUT_FILE_NAME = ?, " +
        "PROPSBM_BL1_INSTR_NO = ?, PROPSBM_BL2_INSTR_NO = ?, PROPSBM_BL3_INSTR_NO = ?, " +
        "PROPSBM_BL4_INSTR_NO = ?, PROPSBM_BL5_INSTR_NO = ?, PROPSBM_BL6_INSTR_NO = ?, " +
        "PROPSBM_CATEG_CODE1 = ?, PROPSBM_CATEG_CODE2 = ?, PROPSBM_CATEG_CODE3 = ?, PROPSBM_CATEG_CODE4 = ? " +
        "WHERE PROPSBM_NO = ? AND PROPSBM_EFFACE IS NULL";

    /**
     * The EFFACE IS NULL test makes a second removal of the same key update 0 rows, so remove
     * throws.
     */
    private static final String REMOVE_STATEMENT =
        "UPDATE PROPSBM SET PROPSBM_EFFACE = 'Y' WHERE PROPSBM_NO = ? AND PROPSBM_EFFACE IS NULL";

    private static final String LOAD_STATEMENT =
        "SELECT PROPSBM_NO, " + DATA_COLUMNS + ", DCR FROM PROPSBM WHERE PROPSBM_NO = ? AND PROPSBM_EFFACE IS NULL";

    private static final String FIND_BY_PK_STATEMENT =
        "SELECT PROPSBM_NO FROM PROPSBM WHERE PROPSBM_NO = ? AND PROPSBM_EFFACE IS NULL";

    /**
     * Has no EFFACE condition, so deleted submissions are moved to the new submitter as well.
     */
    private static final String CHANGE_SUBMITTER_STATEMENT =
        "UPDATE PROPSBM SET PROPSBM_SC_MAT = ? WHERE PROPSBM_SC_MAT = ?";

    /**
     * The link tables are rewritten by deleting all rows of the submission and inserting the
     * current keys, and read back sorted by key, so their stored order is not kept.
     */
    private static final String LOAD_RUNMODES_STATEMENT =
        "SELECT PSRM_RM_NO FROM PROPSBM_RUNMODE WHERE PSRM_PROPSBM_NO = ? ORDER BY PSRM_RM_NO";
    private static final String DELETE_RUNMODES_STATEMENT =
        "DELETE FROM PROPSBM_RUNMODE WHERE PSRM_PROPSBM_NO = ?";
    private static final String INSERT_RUNMODE_STATEMENT =
        "INSERT INTO PROPSBM_RUNMODE (PSRM_PROPSBM_NO, PSRM_RM_NO) VALUES (?, ?)";

    private static final String LOAD_RELEVANT_REPORTS_STATEMENT =
        "SELECT PSRR_PROPOS_NO FROM PROPSBM_RELEVANT_REPORT WHERE PSRR_PROPSBM_NO = ? ORDER BY PSRR_PROPOS_NO";
    private static final String DELETE_RELEVANT_REPORTS_STATEMENT =
        "DELETE FROM PROPSBM_RELEVANT_REPORT WHERE PSRR_PROPSBM_NO = ?";
    private static final String INSERT_RELEVANT_REPORT_STATEMENT =
        "INSERT INTO PROPSBM_RELEVANT_REPORT (PSRR_PROPSBM_NO, PSRR_PROPOS_NO) VALUES (?, ?)";

    /** Submissions not deleted; every finder adds its conditions with AND. */
    private static final String BASE_FIND_STATEMENT =
        "SELECT PROPSBM_NO FROM PROPSBM WHERE PROPSBM_EFFACE IS NULL ";

    /**
     * The same IN-LIST token appears six times, so inList puts the same placeholders in each one
     * and the caller must add the values six times. Example: 2 beamlines give 12 parameters.
     */
    private static final String ANY_BEAMLINE_CONDITION =
        "(PROPSBM_BL1_INSTR_NO IN (IN-LIST) OR PROPSBM_BL2_INSTR_NO IN (IN-LIST) OR PROPSBM_BL3_INSTR_NO IN (IN-LIST) " +
        "OR PROPSBM_BL4_INSTR_NO IN (IN-LIST) OR PROPSBM_BL5_INSTR_NO IN (IN-LIST) OR PROPSBM_BL6_INSTR_NO IN (IN-LIST))";

    /**
     * Four IN-LIST tokens, so the category values are added four times by the caller.
     */
    private static final String ANY_CATEGORY_CONDITION =
        "(PROPSBM_CATEG_CODE1 IN (IN-LIST) OR PROPSBM_CATEG_CODE2 IN (IN-LIST) OR PROPSBM_CATEG_CODE3 IN (IN-LIST) " +
        "OR PROPSBM_CATEG_CODE4 IN (IN-LIST))";

    /** Main proposer = participant with letter 'L' and proposer 'P' (as in ProposalDAO). */
    private static final String PARTICIPANT_CONDITION =
        "PROPSBM_NO IN (SELECT PROPOSC_PROPSBM_NO FROM PROPOSC WHERE PROPOSC_EFFACE IS NULL AND PROPOSC_PROPOSER = 'P' " +
        "MAIN-CONDITION AND (? = 'Y' OR NVL(PROPOSC_HIDDEN, 'N') = 'N') AND (PROPOSC_SC_MAT IN (IN-LIST) OLD-MAT-CONDITION))";

    /**
     * Matches any proposer, not only the main one, who is linked to a laboratory in one of the
     * countries.
     */
    private static final String LAB_COUNTRY_CONDITION =
        "PROPSBM_NO IN (SELECT PROPOSC_PROPSBM_NO FROM PROPOSC, LABORATOIRE WHERE PROPOSC_EFFACE IS NULL " +
        "AND PROPOSC_PROPOSER = 'P' AND PROPOSC_LABO_NO = LABO_NO AND LABO_PAYS_CODE IN (IN-LIST))";

    /**
     * True when the proposal made from the submission has an experiment with MES_UNI_ALL above 0.
     * A submission with no proposal never matches, so under AND NOT it is always kept.
     */
    private static final String ALLOCATED_SHIFTS_CONDITION =
        "EXISTS (SELECT 1 FROM MESURE WHERE MES_PROPOS_NO = PROPSBM_PROPOS_NO AND MES_EFFACE IS NULL AND NVL(MES_UNI_ALL, 0) > 0)";

    /** Category, counter and round are those of the proposal the submission became. */
    private static final String PROPOSAL_CONDITION =
        "PROPSBM_PROPOS_NO IN (SELECT PROPOS_NO FROM PROPOSAL WHERE PROPOS_EFFACE IS NULL PROPOSAL-CONDITIONS)";

    /**
     * An overlap test: a session starting on or before the range end and ending on or after the
     * range start. The end is therefore bound before the start.
     */
    private static final String SESSION_DATES_CONDITION =
        "EXISTS (SELECT 1 FROM MESURE, PLANNING WHERE MES_PROPOS_NO = PROPSBM_PROPOS_NO AND MES_EFFACE IS NULL " +
        "AND PL_MES_NO = MES_NO AND PL_EFFACE IS NULL AND PL_DATE_DEB <= ? AND PL_DATE_FIN >= ?)";

    /**
     * Beamlines of the experiments actually created for the proposal, not the requested ones. It
     * holds a single IN-LIST, so the values are added once.
     */
    private static final String EXPERIMENT_BEAMLINE_CONDITION =
        "EXISTS (SELECT 1 FROM MESURE WHERE MES_PROPOS_NO = PROPSBM_PROPOS_NO AND MES_EFFACE IS NULL AND MES_INSTR_NO IN (IN-LIST))";

    /**
     * Blanks are removed and case is ignored on both sides, so "id29" also matches "ID 29". Only
     * the first requested beamline is compared.
     */
    private static final String FIRST_BEAMLINE_NAME_CONDITION =
        "PROPSBM_BL1_INSTR_NO IN (SELECT INSTR_NO FROM INSTRUMENT WHERE UPPER(REPLACE(INSTR_NOM, ' ')) = UPPER(REPLACE(?, ' ')))";

    /** Beamlines of the lists the scientist belongs to, named as in BeamlineDAO (e.g. list ID29 for "ID 29"). */
    private static final String BEAMLINE_SCIENTIST_CONDITION =
        "(PROPSBM_BL1_INSTR_NO IN (BL-SELECT) OR PROPSBM_BL2_INSTR_NO IN (BL-SELECT) OR PROPSBM_BL3_INSTR_NO IN (BL-SELECT) " +
        "OR PROPSBM_BL4_INSTR_NO IN (BL-SELECT) OR PROPSBM_BL5_INSTR_NO IN (BL-SELECT) OR PROPSBM_BL6_INSTR_NO IN (BL-SELECT))";
    /**
     * Holds one placeholder, for the scientist, and it is copied into each of the six BL-SELECT
     * tokens, so findByBeamlineScientistPk binds the scientist key six times.
     */
    private static final String SCIENTIST_BEAMLINES_SELECT =
        "SELECT INSTR_NO FROM INSTRUMENT, LIST, LISTSC WHERE LIST_EFFACE IS NULL AND LISTSC_LIST_NO = LIST_NO " +
        "AND LISTSC_EFFACE IS NULL AND LISTSC_SC_MAT = ? AND INSTR_EFFACE IS NULL " +
        "AND UPPER(SUBSTR(REPLACE(INSTR_NOM, ' '), 1, 1)) || UPPER(SUBSTR(REPLACE(INSTR_NOM, ' '), 3)) = UPPER(REPLACE(LIST_CODE, ' '))";

    /**
     * The same proposal key is bound to both placeholders.
     */
    private static final String FIND_BY_RESUBMISSION_OR_CONTINUATION_STATEMENT =
        BASE_FIND_STATEMENT + "AND (PROPSBM_RESUB_PROPOS_NO = ? OR PROPSBM_CONT_PROPOS_NO = ?) ORDER BY PROPSBM_NO";

    /** Long-term submissions whose proposal is not finished yet. */
    private static final String FIND_ALL_FOR_ONGOING_LTP_STATEMENT =
        "SELECT PROPSBM_NO FROM PROPSBM, PROPOSAL WHERE PROPSBM_EFFACE IS NULL AND PROPSBM_LONGTERM = 'Y' " +
        "AND PROPSBM_PROPOS_NO = PROPOS_NO AND PROPOS_EFFACE IS NULL AND NVL(PROPOS_FINISHED, 0) = 0 ORDER BY PROPSBM_NO";

    /**
     * Covers deleted rows too. On an empty table MAX is NULL, findKeys drops the null key, and the
     * method returns null.
     */
    private static final String FIND_LAST_NUMBER_STATEMENT =
        "SELECT MAX(PROPSBM_NO) AS LAST_NO FROM PROPSBM";

    /**
     * The main proposer is joined with LEFT OUTER JOIN, so a submission without one is still
     * listed with null MP_ columns. The text ends inside the WHERE clause so conditions can be
     * appended with AND, and only the first four beamlines are read.
     */
    private static final String STATS_SELECT =
        "SELECT PROPSBM_NO, DCR, PROPSBM_VALID, PROPSBM_PROPOS_NO, PROPSBM_TYPE_PROPOSAL, PROPSBM_WHOLE_FILE_NAME, " +
        "PROPSBM_BL1_INSTR_NO, PROPSBM_BL2_INSTR_NO, PROPSBM_BL3_INSTR_NO, PROPSBM_BL4_INSTR_NO, PROPSBM_CATEG_CODE1, " +
        "(SELECT PROPSBM_TYPE_DESCRIPTION FROM PROPSBM_TYPES WHERE PROPSBM_TYPE_NO = PROPSBM_TYPE_PROPOSAL) AS TYPE_DESC, " +
        "(SELECT PROPOS_CATEG_CODE FROM PROPOSAL WHERE PROPOS_NO = PROPSBM_PROPOS_NO) AS CATEG_CODE, " +
        "(SELECT PROPOS_CATEG_CPT FROM PROPOSAL WHERE PROPOS_NO = PROPSBM_PROPOS_NO) AS CATEG_CPT, " +
        "MP.SC_MAT AS MP_MAT, MP.SC_NOM AS MP_NOM, MP.SC_PRENOM AS MP_PRENOM, MP.SC_BIT AS MP_EMAIL " +
        "FROM PROPSBM LEFT OUTER JOIN (SELECT PROPOSC_PROPSBM_NO, SC_MAT, SC_NOM, SC_PRENOM, SC_BIT FROM PROPOSC, SCIENTIFIQUE " +
        "WHERE PROPOSC_EFFACE IS NULL AND PROPOSC_PROPOSER = 'P' AND PROPOSC_LETTER = 'L' AND PROPOSC_SC_MAT = SC_MAT) MP " +
        "ON MP.PROPOSC_PROPSBM_NO = PROPSBM_NO WHERE PROPSBM_EFFACE IS NULL ";

    /**
     * Groups by the first proposed category only, with submissions that have none counted under
     * '-'.
     */
    private static final String COUNT_BY_CATEGORY_SELECT =
        "SELECT NVL(PROPSBM_CATEG_CODE1, '-') AS LABEL, COUNT(*) AS NB FROM PROPSBM WHERE PROPSBM_EFFACE IS NULL ";
    private static final String COUNT_BY_CATEGORY_GROUP = " GROUP BY NVL(PROPSBM_CATEG_CODE1, '-') ORDER BY 1";

    /**
     * Groups by the name of the first requested beamline. A submission with no first beamline, or
     * one that matches no instrument, is counted under '-'.
     */
    private static final String COUNT_BY_BEAMLINE_SELECT =
        "SELECT NVL(INSTR_NOM, '-') AS LABEL, COUNT(*) AS NB FROM PROPSBM LEFT OUTER JOIN INSTRUMENT " +
        "ON INSTR_NO = PROPSBM_BL1_INSTR_NO WHERE PROPSBM_EFFACE IS NULL ";
    private static final String COUNT_BY_BEAMLINE_GROUP = " GROUP BY NVL(INSTR_NOM, '-') ORDER BY 1";

    /**
     * The DAO keeps no per-call state in fields, so this one eagerly built instance serves every
     * caller.
     */
    private static ProposalSubmissionDAO instance = new ProposalSubmissionDAO();

    private ProposalSubmissionDAO() {
        // nothing done here ...
    }

    public static ProposalSubmissionDAO getInstance() {
        return instance;
    }

    /**
     * Inserts the submission with a new key from SEQ_PROPSBM_NO, its run modes and its relevant
     * reports, and returns the VO with the key and the creation date set.
     */
    public ProposalSubmissionVO create(ProposalSubmissionVO vo) throws SQLException, VOValidateException {
        // Validation runs before any connection is opened, so an invalid VO costs no database
        // access. It also sets missing flags to false on the caller's VO.
        this.checkAndCompleteData(vo, true);
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            // The key is taken from the sequence before the insert, so a failed insert still uses
            // up a sequence value. The VO keeps the new key even then.
            Long newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
            vo.setPk(newPk);
            // A creation date already set on the VO is kept, not replaced by now.
            if (vo.getCreationDate() == null) {
                vo.setCreationDate(new Date());
            }
            pst = connection.prepareStatement(CREATE_STATEMENT);
            PstUtils.setLong(pst, 1, newPk);
            setStatementValues(pst, vo, 2);
            PstUtils.setTimestamp(pst, NB_DATA_COLUMNS + 2, vo.getCreationDate());
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been inserted!");
            }
            // Closing and nulling the statement here keeps the finally block from closing it
            // twice, while the connection stays open for the link rows.
            DAOUtils.closeStatement(pst);
            pst = null;
            // Written after the main row on the same connection, so the link rows always carry the
            // new key.
            storeLinks(connection, vo);
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
        return vo;
    }

    /** Writes every column and replaces the run mode and relevant report links. */
    public void store(ProposalSubmissionVO vo) throws SQLException, VOValidateException {
        // In update mode the check throws when the key is missing.
        this.checkAndCompleteData(vo, false);
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            pst = connection.prepareStatement(STORE_STATEMENT);
            setStatementValues(pst, vo, 1);
            // The key fills the WHERE placeholder that follows the 29 data columns.
            PstUtils.setLong(pst, NB_DATA_COLUMNS + 1, vo.getPk());
            int updateCount = pst.executeUpdate();
            if (updateCount < 1) {
                throw new SQLException("No rows have been updated!");
            }
            DAOUtils.closeStatement(pst);
            pst = null;
            storeLinks(connection, vo);
            if (LOG.isDebugEnabled()) {
                LOG.debug("store: updated " + updateCount + " rows");
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /** The row is only marked as deleted. */
    public void remove(Long pk) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            pst = connection.prepareStatement(REMOVE_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            // A missing or already deleted key updates nothing and is reported as an SQLException.
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No row have been marked deleted!");
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /** @return the submission with its run mode and relevant report keys, or null if no row was found */
    public ProposalSubmissionVO load(Long pk) throws SQLException {
        MISCheckUtils.assertParam(pk, "pk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            pst = connection.prepareStatement(LOAD_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            // When no row is found it returns null without querying the link tables.
            ResultSet rs = pst.executeQuery();
            if (!rs.next()) {
                return null;
            }
            ProposalSubmissionVO vo = setVOFromDB(rs);
            DAOUtils.closeStatement(pst);
            pst = null;
            // The run modes and relevant reports are read on the same connection after the main
            // statement is closed, each sorted by key.
            vo.setRunmodePks(loadKeys(connection, LOAD_RUNMODES_STATEMENT, pk));
            vo.setRelevantReportsProposalPks(loadKeys(connection, LOAD_RELEVANT_REPORTS_STATEMENT, pk));
            return vo;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /** @return pk when a submission not deleted has it, else null */
    public Long findByPK(Long pk) throws SQLException {
        // A null pk is bound as SQL NULL, which equals no row, so the method returns null rather
        // than failing.
        List<Long> res = findKeys(FIND_BY_PK_STATEMENT, params(pk));
        return res.isEmpty() ? null : res.get(0);
    }

    /** Keys of the given list that belong to submissions not deleted, in the list's order. */
    public Collection findByPrimaryKeys(List<Long> pks) throws SQLException {
        List<Long> res = new ArrayList<Long>();
        if (pks == null || pks.isEmpty()) {
            return res;
        }
        // One query checks every key at once. Its result order is then ignored, and the input list
        // decides the order.
        List<Long> found = findKeys(BASE_FIND_STATEMENT + "AND " + inList("PROPSBM_NO IN (IN-LIST)", pks.size()), new ArrayList<Object>(pks));
        for (Long pk : pks) {
            // Keeps the caller's order and drops duplicates and deleted keys. Example: [5, 3, 5,
            // 9] with 9 deleted gives [5, 3].
            if (found.contains(pk) && !res.contains(pk)) {
                res.add(pk);
            }
        }
        return res;
    }

    /**
     * Submissions matching every given criterion (null or empty = no condition): main proposers,
     * proposers (hidden participations only with showHiddenProposals; oldScmats also matches the
     * participants' current keys), requested beamlines, proposed categories, the proposers' lab
     * countries, creation dates, validity, and allocated shifts on the resulting proposal.
     */
    public Collection findByComplexParams(Long[] mainProposerPks, Long[] proposerPks, boolean showHiddenProposals,
            Long[] requestedBeamlinePks, String[] proposedCategories, String[] labCountryCodes, Date startCreationDate,
            Date endCreationDate, Boolean isValid, Boolean hasAllocatedShifts, Boolean oldScmats) throws SQLException {
        StringBuilder sql = new StringBuilder(BASE_FIND_STATEMENT);
        List<Object> params = new ArrayList<Object>();
        boolean withOld = Boolean.TRUE.equals(oldScmats);
        // Each helper appends its SQL fragment and its values together, which keeps the parameter
        // list aligned with the placeholders. Main proposers and proposers each add their own
        // subquery, so giving both requires both to match.
        addParticipants(sql, params, mainProposerPks, true, showHiddenProposals, withOld);
        addParticipants(sql, params, proposerPks, false, showHiddenProposals, withOld);
        addRequestedBeamlines(sql, params, requestedBeamlinePks);
        if (!MISArrayUtils.isNull(proposedCategories)) {
            sql.append("AND ").append(inList(ANY_CATEGORY_CONDITION, proposedCategories.length)).append(' ');
            for (int i = 0; i < NB_CATEGORIES; i++) {
                addAll(params, proposedCategories);
            }
        }
        if (!MISArrayUtils.isNull(labCountryCodes)) {
            sql.append("AND ").append(inList(LAB_COUNTRY_CONDITION, labCountryCodes.length)).append(' ');
            addAll(params, labCountryCodes);
        }
        addCreationDates(sql, params, startCreationDate, endCreationDate);
        if (isValid != null) {
            sql.append("AND NVL(PROPSBM_VALID, 'N') = ? ");
            // The column is wrapped in NVL(..., 'N'), so a null validity counts as not valid.
            params.add(MISStringUtils.changeBool2String(isValid));
        }
        if (hasAllocatedShifts != null) {
            // This condition has no placeholder, so no value is added.
            sql.append(hasAllocatedShifts.booleanValue() ? "AND " : "AND NOT ").append(ALLOCATED_SHIFTS_CONDITION).append(' ');
        }
        sql.append("ORDER BY PROPSBM_NO DESC");
        return findKeys(sql.toString(), params);
    }

    /**
     * Submissions requesting one of the beamlines, whose proposal has one of the categories with a
     * counter in range and one of the rounds (month/year pairs), created between the dates.
     */
    public Collection findByComplexParams(Long[] requestedBeamlinePks, String[] categories, Integer[] counterStarts,
            Integer[] counterEnds, Integer[] roundMonthStarts, Integer[] roundYearStarts, Date startDate, Date endDate)
            throws SQLException {
        StringBuilder sql = new StringBuilder(BASE_FIND_STATEMENT);
        List<Object> params = new ArrayList<Object>();
        addRequestedBeamlines(sql, params, requestedBeamlinePks);
        // Any category or round criterion restricts the result to submissions that already have a
        // proposal. With none given, no proposal subquery is added.
        addProposalConditions(sql, params, categories, counterStarts, counterEnds, roundMonthStarts, roundYearStarts);
        addCreationDates(sql, params, startDate, endDate);
        sql.append("ORDER BY PROPSBM_NO");
        return findKeys(sql.toString(), params);
    }

    /**
     * As the finder above, plus a range of submission keys, the name of the first requested
     * beamline (e.g. "ID 29", blanks ignored) and, with withOutFinalNumberOnly, only submissions
     * that have no proposal yet.
     */
    public Collection findByComplexParamsForReports(Long[] requestedBeamlinePks, String[] categories, Integer[] counterStarts,
            Integer[] counterEnds, Integer[] roundMonthStarts, Integer[] roundYearStarts, Date startDate, Date endDate,
            Long submissionFrom, Long submissionTo, String beamLineTreatedAs, boolean withOutFinalNumberOnly) throws SQLException {
        StringBuilder sql = new StringBuilder(BASE_FIND_STATEMENT);
        List<Object> params = new ArrayList<Object>();
        addRequestedBeamlines(sql, params, requestedBeamlinePks);
        addProposalConditions(sql, params, categories, counterStarts, counterEnds, roundMonthStarts, roundYearStarts);
        addCreationDates(sql, params, startDate, endDate);
        // Both ends of the range are inclusive and either may be null.
        addPkRange(sql, params, submissionFrom, submissionTo);
        if (!MISStringUtils.isEmpty(beamLineTreatedAs)) {
            sql.append("AND ").append(FIRST_BEAMLINE_NAME_CONDITION).append(' ');
            // Bound as a string; the SQL itself removes blanks and ignores case.
            params.add(beamLineTreatedAs);
        }
        if (withOutFinalNumberOnly) {
            sql.append("AND PROPSBM_PROPOS_NO IS NULL ");
        }
        sql.append("ORDER BY PROPSBM_NO");
        return findKeys(sql.toString(), params);
    }

    /**
     * Submissions the scientist submitted or takes part in (hidden participations only with
     * showHiddenProposals; withOldScmat also matches the participants' current keys), newest first.
     */
    public Collection findByScientist(Long scientistPk, boolean showHiddenProposals, boolean withOldScmat) throws SQLException {
        MISCheckUtils.assertParam(scientistPk, "scientistPk");
        StringBuilder sql = new StringBuilder(BASE_FIND_STATEMENT);
        List<Object> params = new ArrayList<Object>();
        // The placeholders are the submitter key, the hidden flag, then the participant key, in
        // that order, and the params list follows it.
        sql.append("AND (PROPSBM_SC_MAT = ? OR PROPSBM_NO IN (SELECT PROPOSC_PROPSBM_NO FROM PROPOSC WHERE PROPOSC_EFFACE IS NULL ")
           .append("AND (? = 'Y' OR NVL(PROPOSC_HIDDEN, 'N') = 'N') AND (PROPOSC_SC_MAT = ? ");
        params.add(scientistPk);
        params.add(MISStringUtils.changeBool2String(showHiddenProposals));
        params.add(scientistPk);
        if (withOldScmat) {
            // Adds a fourth placeholder inside the same OR group, so its value is added last.
            sql.append("OR PROPOSC_CURRENT_SC_MAT = ? ");
            params.add(scientistPk);
        }
        // Closes the participant OR group, the subquery and the outer condition, in that order.
        sql.append("))) ORDER BY PROPSBM_NO DESC");
        return findKeys(sql.toString(), params);
    }

    /**
     * Submissions requesting the beamline, or with a null beamline any beamline of the lists the
     * scientist belongs to.
     */
    public Collection findByBeamlineScientistPk(Long scientistPk, Long beamlinePk) throws SQLException {
        StringBuilder sql = new StringBuilder(BASE_FIND_STATEMENT);
        List<Object> params = new ArrayList<Object>();
        // A given beamline wins, and the scientist is then ignored and need not be set. Without a
        // beamline the scientist key is required.
        if (beamlinePk != null) {
            addRequestedBeamlines(sql, params, new Long[] {beamlinePk});
        } else {
            MISCheckUtils.assertParam(scientistPk, "scientistPk");
            sql.append("AND ").append(BEAMLINE_SCIENTIST_CONDITION.replace("BL-SELECT", SCIENTIST_BEAMLINES_SELECT)).append(' ');
            // One value per BL-SELECT copy, six in all, matching NB_BEAMLINES.
            for (int i = 0; i < NB_BEAMLINES; i++) {
                params.add(scientistPk);
            }
        }
        sql.append("ORDER BY PROPSBM_NO DESC");
        return findKeys(sql.toString(), params);
    }

    /** Submissions that became one of the proposals. */
    public List<Long> findByProposalPks(Collection<Long> proposalPks) throws SQLException {
        if (proposalPks == null || proposalPks.isEmpty()) {
            return new ArrayList<Long>();
        }
        // The keys go to the IN list in the collection's iteration order, and the result is sorted
        // by submission key.
        return findKeys(BASE_FIND_STATEMENT + "AND " + inList("PROPSBM_PROPOS_NO IN (IN-LIST)", proposalPks.size())
                + " ORDER BY PROPSBM_NO", new ArrayList<Object>(proposalPks));
    }

    /** Highest submission key ever given (deleted rows included), or null when there is none. */
    public Long findLastProposalSubmissionNumber() throws SQLException {
        List<Long> res = findKeys(FIND_LAST_NUMBER_STATEMENT, new ArrayList<Object>());
        return res.isEmpty() ? null : res.get(0);
    }

    /**
     * Submissions for the safety extractions: category, counter and round of the proposal; the
     * beamlines are the requested ones when blFromProposal, else those of the experiments; with
     * dates, a session of the proposal overlaps them. withOutColourOnly is applied by the caller on
     * the sessions it loads.
     */
    public Collection findProposalSubmissionsForSafety(Long[] requestedBeamlinePks, String[] categories, Integer[] counterStarts,
            Integer[] counterEnds, Integer[] roundMonths, Integer[] roundYears, Date startDate, Date endDate,
            boolean blFromProposal, boolean withOutColourOnly) throws SQLException {
        // Only submissions that already became a proposal are searched, since every criterion here
        // concerns the proposal or its experiments.
        StringBuilder sql = new StringBuilder(BASE_FIND_STATEMENT + "AND PROPSBM_PROPOS_NO IS NOT NULL ");
        List<Object> params = new ArrayList<Object>();
        if (blFromProposal) {
            addRequestedBeamlines(sql, params, requestedBeamlinePks);
        } else if (!MISArrayUtils.isNull(requestedBeamlinePks)) {
            sql.append("AND ").append(inList(EXPERIMENT_BEAMLINE_CONDITION, requestedBeamlinePks.length)).append(' ');
            addAll(params, requestedBeamlinePks);
        }
        addProposalConditions(sql, params, categories, counterStarts, counterEnds, roundMonths, roundYears);
        if (startDate != null) {
            sql.append("AND ").append(SESSION_DATES_CONDITION).append(' ');
            // With no end date the range collapses to the start date. Example: start = end = 1
            // March keeps proposals with a session running that day.
            params.add(endDate != null ? endDate : startDate);
            params.add(startDate);
        }
        sql.append("ORDER BY PROPSBM_NO");
        return findKeys(sql.toString(), params);
    }

    /** Submissions naming the proposal as the one they resubmit or continue. */
    public List<Long> findByResubmissionOrContinuationProposalPk(Long proposalPk) throws SQLException {
        MISCheckUtils.assertParam(proposalPk, "proposalPk");
        return findKeys(FIND_BY_RESUBMISSION_OR_CONTINUATION_STATEMENT, params(proposalPk, proposalPk));
    }

    /** Long-term submissions whose proposal is still running. */
    public List<Long> findAllForOngoingLTP() throws SQLException {
        return findKeys(FIND_ALL_FOR_ONGOING_LTP_STATEMENT, new ArrayList<Object>());
    }

    /** Replaces the submitter key everywhere (scientist records merged). */
    public void changeSubmitter(Long oldScMat, Long newScMat) throws SQLException {
        MISCheckUtils.assertParam(oldScMat, "oldScMat");
        MISCheckUtils.assertParam(newScMat, "newScMat");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            pst = connection.prepareStatement(CHANGE_SUBMITTER_STATEMENT);
            // The new key is bound first because it fills the SET clause; the old key fills the
            // WHERE clause.
            PstUtils.setLong(pst, 1, newScMat);
            PstUtils.setLong(pst, 2, oldScMat);
            // No row changed is not an error, because a scientist may have made no submission.
            int count = pst.executeUpdate();
            if (LOG.isDebugEnabled()) {
                LOG.debug("changeSubmitter: " + count + " submissions moved from " + oldScMat + " to " + newScMat);
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * One line per submission for the statistics, oldest first. fileError is set for a valid
     * submission that has no merged PDF file.
     */
    public List<ProposalSubmissionStatVO> findForStats(Date startDate, Date endDate, Long[] typePks, Long proposalSubmissionFromPk,
            Long proposalSubmissionToPk, boolean finalOnly, boolean notFinalOnly, Integer[] roundMonths, Integer[] roundYears)
            throws SQLException {
        // The statistics conditions come first and the round condition after them. Categories and
        // counters are passed as null, so rounds alone restrict the proposal.
        StringBuilder sql = new StringBuilder(STATS_SELECT);
        List<Object> params = new ArrayList<Object>();
        addStatsConditions(sql, params, startDate, endDate, typePks, proposalSubmissionFromPk, proposalSubmissionToPk, finalOnly, notFinalOnly);
        addProposalConditions(sql, params, null, null, null, roundMonths, roundYears);
        sql.append("ORDER BY PROPSBM_NO");
        List<ProposalSubmissionStatVO> res = new ArrayList<ProposalSubmissionStatVO>();
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            pst = prepare(connection, sql.toString(), params);
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {
                ProposalSubmissionStatVO vo = new ProposalSubmissionStatVO();
                vo.setPk(RsUtils.getLong(rs, "PROPSBM_NO"));
                vo.setCreationDate(RsUtils.getTimestamp(rs, "DCR"));
                vo.setValid(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPSBM_VALID")));
                vo.setProposalPk(RsUtils.getLong(rs, "PROPSBM_PROPOS_NO"));
                vo.setTypeProposalPk(RsUtils.getLong(rs, "PROPSBM_TYPE_PROPOSAL"));
                vo.setTypeProposalDesc(RsUtils.getString(rs, "TYPE_DESC"));
                vo.setBl1(RsUtils.getLong(rs, "PROPSBM_BL1_INSTR_NO"));
                vo.setBl2(RsUtils.getLong(rs, "PROPSBM_BL2_INSTR_NO"));
                vo.setBl3(RsUtils.getLong(rs, "PROPSBM_BL3_INSTR_NO"));
                vo.setBl4(RsUtils.getLong(rs, "PROPSBM_BL4_INSTR_NO"));
                vo.setFirstCategory(RsUtils.getString(rs, "PROPSBM_CATEG_CODE1"));
                vo.setCategoryCode(RsUtils.getString(rs, "CATEG_CODE"));
                // Counter of the proposal's category, read through the scalar subquery. It is null
                // when the submission has no proposal.
                vo.setCategoryCounter(RsUtils.getInt(rs, "CATEG_CPT"));
                vo.setMatricule(RsUtils.getLong(rs, "MP_MAT"));
                String name = RsUtils.getString(rs, "MP_NOM");
                String firstName = RsUtils.getString(rs, "MP_PRENOM");
                // Formats the name as "name firstName". Without a first name only the name is
                // shown, and without a name the field is null even when a first name exists.
                vo.setMainProposer(name == null ? null : (firstName == null ? name : name + " " + firstName));
                vo.setMainProposerEmail(RsUtils.getString(rs, "MP_EMAIL"));
                // Only valid submissions are flagged. A blank merged file name counts as missing.
                if (Boolean.TRUE.equals(vo.getValid()) && MISStringUtils.isEmpty(RsUtils.getString(rs, "PROPSBM_WHOLE_FILE_NAME"))) {
                    vo.setFileError("no merged PDF file");
                }
                res.add(vo);
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
        return res;
    }

    /** {first proposed category, number of submissions} with the statistics' criteria. */
    public List<Object[]> countByCategory(Date startDate, Date endDate, Long[] typePks, Long proposalSubmissionFromPk,
            Long proposalSubmissionToPk, boolean finalOnly, boolean notFinalOnly) throws SQLException {
        // Each element is {label, count}, sorted by label.
        return count(COUNT_BY_CATEGORY_SELECT, COUNT_BY_CATEGORY_GROUP, startDate, endDate, typePks, proposalSubmissionFromPk,
                proposalSubmissionToPk, finalOnly, notFinalOnly);
    }

    /** {first requested beamline's name, number of submissions} with the statistics' criteria. */
    public List<Object[]> countByBeamline(Date startDate, Date endDate, Long[] typePks, Long proposalSubmissionFromPk,
            Long proposalSubmissionToPk, boolean finalOnly, boolean notFinalOnly) throws SQLException {
        return count(COUNT_BY_BEAMLINE_SELECT, COUNT_BY_BEAMLINE_GROUP, startDate, endDate, typePks, proposalSubmissionFromPk,
                proposalSubmissionToPk, finalOnly, notFinalOnly);
    }

    /**
     * In create mode the key must not be set (a key <= 0 is cleared); in update mode it must be.
     * The submitter and the type are required; requested beamlines and categories must fit their
     * columns. Missing flags are completed with false.
     */
    public void checkAndCompleteData(ProposalSubmissionVO vo, boolean create) throws VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");
        if (create) {
            // A key of zero or below, for example a default 0 from a form, is treated as unset
            // instead of rejected.
            if (vo.getPk() != null && vo.getPk().longValue() <= 0) {
                vo.setPk(null);
            }
            if (vo.getPk() != null) {
                throw new IllegalArgumentException("Primary key is already set! This must be done automatically. Please, set it to null!");
            }
        } else if (vo.getPk() == null) {
            throw new IllegalArgumentException("Primary key is not set for update!");
        }
        // The flags are completed before validation, so the VO is changed even when validation
        // then throws.
        if (vo.getValid() == null) {
            vo.setValid(Boolean.FALSE);
        }
        if (vo.getBag() == null) {
            vo.setBag(Boolean.FALSE);
        }
        if (vo.getNewProposal() == null) {
            vo.setNewProposal(Boolean.FALSE);
        }
        if (vo.getLongTerm() == null) {
            vo.setLongTerm(Boolean.FALSE);
        }
        // Every rule is tested before throwing, so a single exception reports all failing fields
        // together.
        VOValidateException e = VOValidateException.getStdMsgException();
        e.testForError(vo.getSubmitterPk() != null, "submitterPk", "vo.errors.required");
        e.testForError(vo.getTypeProposalPk() != null, "typeProposalPk", "vo.errors.required");
        // More keys than columns cannot be stored. Fewer are allowed, and setStatementValues fills
        // the rest with null.
        e.testForError(vo.getRequestedBeamlinePks() == null || vo.getRequestedBeamlinePks().length <= NB_BEAMLINES,
                "requestedBeamlinePks", "vo.errors.invalid");
        e.testForError(vo.getCategoryCodes() == null || vo.getCategoryCodes().length <= NB_CATEGORIES,
                "categoryCodes", "vo.errors.invalid");
        if (e.hasErrorProperties()) {
            throw e;
        }
    }

    // ---------------------------------------------------------------- helpers

    private void setStatementValues(PreparedStatement pst, ProposalSubmissionVO vo, int first) throws SQLException {
        // Always binds exactly NB_DATA_COLUMNS values starting at first, which is why create and
        // store can compute the next placeholder.
        int i = first;
        PstUtils.setLong(pst, i++, vo.getSubmitterPk());
        PstUtils.setLong(pst, i++, vo.getProposalPk());
        PstUtils.setLong(pst, i++, vo.getTypeProposalPk());
        PstUtils.setLong(pst, i++, vo.getExpGroupPk());
        PstUtils.setString(pst, i++, MISStringUtils.changeBool2String(vo.getValid()));
        PstUtils.setString(pst, i++, vo.getTitle());
        PstUtils.setString(pst, i++, vo.getMainProposer());
        PstUtils.setString(pst, i++, MISStringUtils.changeBool2String(vo.getBag()));
        PstUtils.setString(pst, i++, MISStringUtils.changeBool2String(vo.getNewProposal()));
        PstUtils.setString(pst, i++, MISStringUtils.changeBool2String(vo.getLongTerm()));
        PstUtils.setLong(pst, i++, vo.getContinuationOfProposalPk());
        PstUtils.setLong(pst, i++, vo.getResubmissionOfProposalPk());
        PstUtils.setString(pst, i++, vo.getJointProposalRefNo());
        PstUtils.setInt(pst, i++, vo.getRequestedShifts());
        PstUtils.setLong(pst, i++, vo.getScientificAreaPk());
        PstUtils.setString(pst, i++, vo.getFileName());
        PstUtils.setString(pst, i++, vo.getFormFileName());
        PstUtils.setString(pst, i++, vo.getWholeFileName());
        PstUtils.setString(pst, i++, vo.getWholeOutFileName());
        Long[] bls = vo.getRequestedBeamlinePks();
        // Unused columns get null. Example: 2 beamlines fill BL1 and BL2 and set BL3 to BL6 to
        // null.
        for (int b = 0; b < NB_BEAMLINES; b++) {
            PstUtils.setLong(pst, i++, bls != null && b < bls.length ? bls[b] : null);
        }
        String[] categs = vo.getCategoryCodes();
        for (int c = 0; c < NB_CATEGORIES; c++) {
            PstUtils.setString(pst, i++, categs != null && c < categs.length ? categs[c] : null);
        }
    }

    private ProposalSubmissionVO setVOFromDB(ResultSet rs) throws SQLException {
        ProposalSubmissionVO vo = new ProposalSubmissionVO();
        vo.setPk(RsUtils.getLong(rs, "PROPSBM_NO"));
        vo.setSubmitterPk(RsUtils.getLong(rs, "PROPSBM_SC_MAT"));
        vo.setProposalPk(RsUtils.getLong(rs, "PROPSBM_PROPOS_NO"));
        vo.setTypeProposalPk(RsUtils.getLong(rs, "PROPSBM_TYPE_PROPOSAL"));
        vo.setExpGroupPk(RsUtils.getLong(rs, "PROPSBM_EXPGROUP_NO"));
        // Only "Y" reads as true. Null or any other value gives false, never null.
        vo.setValid(Boolean.valueOf("Y".equals(RsUtils.getString(rs, "PROPSBM_VALID"))));
        vo.setTitle(RsUtils.getString(rs, "PROPSBM_TITLE"));
        vo.setMainProposer(RsUtils.getString(rs, "PROPSBM_MAIN_PROPOSER"));
        vo.setBag(Boolean.valueOf("Y".equals(RsUtils.getString(rs, "PROPSBM_BAG"))));
        vo.setNewProposal(Boolean.valueOf("Y".equals(RsUtils.getString(rs, "PROPSBM_NEW_PROPOSAL"))));
        vo.setLongTerm(Boolean.valueOf("Y".equals(RsUtils.getString(rs, "PROPSBM_LONGTERM"))));
        vo.setContinuationOfProposalPk(RsUtils.getLong(rs, "PROPSBM_CONT_PROPOS_NO"));
        vo.setResubmissionOfProposalPk(RsUtils.getLong(rs, "PROPSBM_RESUB_PROPOS_NO"));
        vo.setJointProposalRefNo(RsUtils.getString(rs, "PROPSBM_JOINT_PROPOSAL_REF"));
        vo.setRequestedShifts(RsUtils.getInt(rs, "PROPSBM_REQ_SHIFTS"));
        vo.setScientificAreaPk(RsUtils.getLong(rs, "PROPSBM_SCIAREA_NO"));
        vo.setFileName(RsUtils.getString(rs, "PROPSBM_FILE_NAME"));
        vo.setFormFileName(RsUtils.getString(rs, "PROPSBM_FORM_FILE_NAME"));
        vo.setWholeFileName(RsUtils.getString(rs, "PROPSBM_WHOLE_FILE_NAME"));
        vo.setWholeOutFileName(RsUtils.getString(rs, "PROPSBM_WHOLE_OUT_FILE_NAME"));
        vo.setCreationDate(RsUtils.getTimestamp(rs, "DCR"));
        // requested beamlines and categories keep their order, without the empty columns
        List<Long> bls = new ArrayList<Long>();
        // Empty columns are skipped. Example: BL1 = 10, BL2 null, BL3 = 12 gives [10, 12], which a
        // later store writes back into BL1 and BL2.
        for (int b = 1; b <= NB_BEAMLINES; b++) {
            Long bl = RsUtils.getLong(rs, "PROPSBM_BL" + b + "_INSTR_NO");
            if (bl != null) {
                bls.add(bl);
            }
        }
        vo.setRequestedBeamlinePks(bls.toArray(new Long[bls.size()]));
        List<String> categs = new ArrayList<String>();
        for (int c = 1; c <= NB_CATEGORIES; c++) {
            String categ = RsUtils.getString(rs, "PROPSBM_CATEG_CODE" + c);
            if (categ != null) {
                categs.add(categ);
            }
        }
        vo.setCategoryCodes(categs.toArray(new String[categs.size()]));
        return vo;
    }

    /** Replaces the run mode and relevant report rows of the submission. */
    private void storeLinks(Connection connection, ProposalSubmissionVO vo) throws SQLException {
        // Both link tables are rewritten on every create and store, even when their keys did not
        // change.
        replaceKeys(connection, DELETE_RUNMODES_STATEMENT, INSERT_RUNMODE_STATEMENT, vo.getPk(), vo.getRunmodePks());
        replaceKeys(connection, DELETE_RELEVANT_REPORTS_STATEMENT, INSERT_RELEVANT_REPORT_STATEMENT, vo.getPk(),
                vo.getRelevantReportsProposalPks());
    }

    private void replaceKeys(Connection connection, String deleteSql, String insertSql, Long pk, Long[] keys) throws SQLException {
        // The old rows are deleted first, so a null or empty key array leaves the submission with
        // no links of that kind.
        PreparedStatement pst = connection.prepareStatement(deleteSql);
        try {
            PstUtils.setLong(pst, 1, pk);
            pst.executeUpdate();
        } finally {
            DAOUtils.closeStatement(pst);
        }
        if (keys == null) {
            return;
        }
        pst = connection.prepareStatement(insertSql);
        try {
            List<Long> done = new ArrayList<Long>();
            for (Long key : keys) {
                // Null and repeated keys are skipped. Example: [4, null, 4, 7] inserts 4 and 7
                // only.
                if (key != null && !done.contains(key)) {
                    PstUtils.setLong(pst, 1, pk);
                    PstUtils.setLong(pst, 2, key);
                    pst.executeUpdate();
                    done.add(key);
                }
            }
        } finally {
            DAOUtils.closeStatement(pst);
        }
    }

    private Long[] loadKeys(Connection connection, String sql, Long pk) throws SQLException {
        PreparedStatement pst = connection.prepareStatement(sql);
        try {
            PstUtils.setLong(pst, 1, pk);
            ResultSet rs = pst.executeQuery();
            List<Long> keys = new ArrayList<Long>();
            while (rs.next()) {
                // Reads the first column by index, which works for both link queries because each
                // selects a single key column.
                keys.add(RsUtils.getLong(rs, 1));
            }
            return keys.toArray(new Long[keys.size()]);
        } finally {
            DAOUtils.closeStatement(pst);
        }
    }

    private void addParticipants(StringBuilder sql, List<Object> params, Long[] scientistPks, boolean mainProposer,
            boolean showHiddenProposals, boolean withOldScmats) {
        if (MISArrayUtils.isNull(scientistPks)) {
            return;
        }
        // In main mode the subquery also requires letter 'L'. With withOldScmats the current-key
        // IN list is added as a second IN-LIST token.
        String condition = PARTICIPANT_CONDITION.replace("MAIN-CONDITION", mainProposer ? "AND PROPOSC_LETTER = 'L'" : "")
                .replace("OLD-MAT-CONDITION", withOldScmats ? "OR PROPOSC_CURRENT_SC_MAT IN (IN-LIST)" : "");
        sql.append("AND ").append(inList(condition, scientistPks.length)).append(' ');
        // The hidden flag comes first because its placeholder precedes the IN lists in the
        // condition. A flag of 'Y' turns the hidden filter off.
        params.add(MISStringUtils.changeBool2String(showHiddenProposals));
        addAll(params, scientistPks);
        if (withOldScmats) {
            // The second copy fills the PROPOSC_CURRENT_SC_MAT IN list.
            addAll(params, scientistPks);
        }
    }

    private void addRequestedBeamlines(StringBuilder sql, List<Object> params, Long[] beamlinePks) {
        if (MISArrayUtils.isNull(beamlinePks)) {
            return;
        }
        sql.append("AND ").append(inList(ANY_BEAMLINE_CONDITION, beamlinePks.length)).append(' ');
        // One copy of the keys for each of the six beamline columns.
        for (int i = 0; i < NB_BEAMLINES; i++) {
            addAll(params, beamlinePks);
        }
    }

    /**
     * Conditions on the proposal of the submission: one of the categories with its counter range
     * (counterStarts[i]..counterEnds[i], null = open), and one of the rounds (month/year pairs).
     */
    private void addProposalConditions(StringBuilder sql, List<Object> params, String[] categories, Integer[] counterStarts,
            Integer[] counterEnds, Integer[] roundMonths, Integer[] roundYears) throws SQLException {
        StringBuilder conditions = new StringBuilder();
        if (!MISArrayUtils.isNull(categories)) {
            conditions.append(" AND (");
            for (int i = 0; i < categories.length; i++) {
                if (i > 0) {
                    conditions.append(" OR ");
                }
                // The start and the end are each bound twice, once for the IS NULL test and once
                // for the comparison. A null bound turns that side off.
                conditions.append("(PROPOS_CATEG_CODE = ? AND (? IS NULL OR PROPOS_CATEG_CPT >= ?) AND (? IS NULL OR PROPOS_CATEG_CPT <= ?))");
                // Counter arrays shorter than the category list leave the remaining categories
                // with open ranges. Example: category "A" with start 100 and no end binds "A",
                // 100, 100, null, null.
                Integer start = counterStarts != null && i < counterStarts.length ? counterStarts[i] : null;
                Integer end = counterEnds != null && i < counterEnds.length ? counterEnds[i] : null;
                params.add(categories[i]);
                params.add(start);
                params.add(start);
                params.add(end);
                params.add(end);
            }
            conditions.append(')');
        }
        // When only one of the two round arrays is given, no round condition is added.
        if (!MISArrayUtils.isNull(roundMonths) && !MISArrayUtils.isNull(roundYears)) {
            // The lengths are checked before any query runs, so mismatched pairs throw
            // SQLException without touching the database.
            if (roundMonths.length != roundYears.length) {
                throw new SQLException("Round parameters do not have the same length (round month, round year)!");
            }
            conditions.append(" AND (");
            for (int i = 0; i < roundMonths.length; i++) {
                if (i > 0) {
                    conditions.append(" OR ");
                }
                conditions.append("(PROPOS_MOIS = ? AND PROPOS_AN = ?)");
                params.add(roundMonths[i]);
                params.add(roundYears[i]);
            }
            conditions.append(')');
        }
        // The conditions go inside the proposal subquery; when there are none, no subquery is
        // added.
        if (conditions.length() > 0) {
            sql.append("AND ").append(PROPOSAL_CONDITION.replace("PROPOSAL-CONDITIONS", conditions.toString())).append(' ');
        }
    }

    private void addCreationDates(StringBuilder sql, List<Object> params, Date startDate, Date endDate) {
        if (startDate != null) {
            // The column is qualified with the table name so the same fragment also works in
            // STATS_SELECT, whose join brings in other tables. Both bounds are inclusive.
            sql.append("AND PROPSBM.DCR >= ? ");
            params.add(startDate);
        }
        if (endDate != null) {
            sql.append("AND PROPSBM.DCR <= ? ");
            params.add(endDate);
        }
    }

    private void addPkRange(StringBuilder sql, List<Object> params, Long fromPk, Long toPk) {
        if (fromPk != null) {
            sql.append("AND PROPSBM_NO >= ? ");
            params.add(fromPk);
        }
        if (toPk != null) {
            sql.append("AND PROPSBM_NO <= ? ");
            params.add(toPk);
        }
    }

    private void addStatsConditions(StringBuilder sql, List<Object> params, Date startDate, Date endDate, Long[] typePks,
            Long fromPk, Long toPk, boolean finalOnly, boolean notFinalOnly) {
        addCreationDates(sql, params, startDate, endDate);
        if (!MISArrayUtils.isNull(typePks)) {
            sql.append("AND ").append(inList("PROPSBM_TYPE_PROPOSAL IN (IN-LIST)", typePks.length)).append(' ');
            addAll(params, typePks);
        }
        addPkRange(sql, params, fromPk, toPk);
        // Setting finalOnly and notFinalOnly together asks for opposite conditions, and no row can
        // match.
        if (finalOnly) {
            sql.append("AND PROPSBM_PROPOS_NO IS NOT NULL ");
        }
        if (notFinalOnly) {
            sql.append("AND PROPSBM_PROPOS_NO IS NULL ");
        }
    }

    private List<Object[]> count(String select, String groupBy, Date startDate, Date endDate, Long[] typePks, Long fromPk,
            Long toPk, boolean finalOnly, boolean notFinalOnly) throws SQLException {
        StringBuilder sql = new StringBuilder(select);
        List<Object> params = new ArrayList<Object>();
        addStatsConditions(sql, params, startDate, endDate, typePks, fromPk, toPk, finalOnly, notFinalOnly);
        // The GROUP BY comes after every condition and must be appended last.
        sql.append(groupBy);
        List<Object[]> res = new ArrayList<Object[]>();
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            pst = prepare(connection, sql.toString(), params);
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {
                res.add(new Object[] {RsUtils.getString(rs, "LABEL"), RsUtils.getInt(rs, "NB")});
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
        return res;
    }

    /** Runs a query whose first column is a key and returns the keys in row order. */
    private List<Long> findKeys(String sql, List<Object> params) throws SQLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("findKeys: sql=" + sql + ", params=" + params);
        }
        List<Long> res = new ArrayList<Long>();
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(SMISDS);
        try {
            pst = prepare(connection, sql, params);
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {
                Long key = RsUtils.getLong(rs, 1);
                // Null keys and repeats are dropped, keeping the first occurrence, so ORDER BY
                // still decides the order.
                if (key != null && !res.contains(key)) {
                    res.add(key);
                }
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
        return res;
    }

    /**
     * Binds by runtime type: any java.util.Date as a timestamp, then Integer, then Long. Null goes
     * as SQL NULL of type INTEGER, and anything else is bound as its toString text.
     */
    private PreparedStatement prepare(Connection connection, String sql, List<Object> params) throws SQLException {
        PreparedStatement pst = connection.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            Object value = params.get(i);
            if (value instanceof Date) {
                PstUtils.setTimestamp(pst, i + 1, (Date) value);
            } else if (value instanceof Integer) {
                PstUtils.setInt(pst, i + 1, (Integer) value);
            } else if (value instanceof Long) {
                PstUtils.setLong(pst, i + 1, (Long) value);
            } else if (value == null) {
                // Nulls reach here from open counter bounds and from null keys, and are typed
                // INTEGER.
                pst.setNull(i + 1, java.sql.Types.INTEGER);
            } else {
                PstUtils.setString(pst, i + 1, value.toString());
            }
        }
        return pst;
    }

    /** Replaces every IN-LIST token by n placeholders. */
    private static String inList(String sql, int n) {
        // Example: n = 3 gives "?, ?, ?". Every IN-LIST token in the text gets the same marks, so
        // the caller adds the values once per token.
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < n; i++) {
            marks.append(i == 0 ? "?" : ", ?");
        }
        return sql.replace("IN-LIST", marks.toString());
    }

    private static void addAll(List<Object> params, Object[] values) {
        // Adds the values in array order, null entries included, which keeps them aligned with
        // their placeholders.
        for (Object value : values) {
            params.add(value);
        }
    }

    /**
     * Packs the values in argument order, ready for prepare to bind them as placeholders 1, 2 and
     * so on.
     */
    private static List<Object> params(Object... values) {
        List<Object> list = new ArrayList<Object>();
        addAll(list, values);
        return list;
    }
}
