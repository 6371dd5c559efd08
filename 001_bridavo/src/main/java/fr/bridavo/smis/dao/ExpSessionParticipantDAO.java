/*
 * Reads and writes PROPOSCVISITSUBMIT rows and maps them to ExpSessionParticipantVO and
 * ParticipantAndScientistVO. Each row links a proposal participant (PROPOSC) to a PLANNING
 * session. One eagerly built instance is shared through getInstance. Every public method follows
 * the same pattern: it takes its own connection from the jdbc/SMIS-DS data source, binds its
 * arguments into one fixed SQL string, runs it, and releases the statement and connection in a
 * finally block, so no connection is held between calls. Rows are never physically deleted: remove
 * sets PROPOSCVISITSUBMIT_EFFACE to 'Y', and load and each finder keep only rows where that column
 * is null.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ParticipantAndScientistVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISNumberUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Holds no mutable instance fields; the only static state is the SQL constants, the logger and the
 * singleton instance.
 */
public class ExpSessionParticipantDAO {

  private static final Logger LOG = Logger.getLogger(ExpSessionParticipantDAO.class);
  
  /**
   * Sequence name passed to DAOUtils.getNextSequenceValue by create; the value it returns becomes
   * the new row's PROPOSCVISITSUBMIT_NO.
   */
  private static final String PK_SEQ = "SEQ_PROPOSCVISITSUBMIT_NO";

  /**
   * Lists 46 columns but has only 40 placeholders. DCR and DDM take sysdate; SHAREGHOUSE,
   * HOTELTOWN and INSURED take the literals 0, 1, 0; and BADGE takes the literal 0, so the VO's
   * badge flag is never written on insert. Placeholder n corresponds to binding index n in create.
   * Adding a column means inserting a ? at the matching position and renumbering every later
   * setXxx call there.
   */
  private static final String CREATE_STATEMENT =
      "INSERT INTO PROPOSCVISITSUBMIT ( " +
            "PROPOSCVISITSUBMIT_NO, " +
            "PROPOSCVISITSUBMIT_PROPOSCV_NO, " +
            "PROPOSCVISITSUBMIT_PROPOSC_NO, " +
            "PROPOSCVISITSUBMIT_PL_NO, " +
            "PROPOSCVISITSUBMIT_ARRIVAL, " +
            "PROPOSCVISITSUBMIT_DEPARTURE, " +
            "PROPOSCVISITSUBMIT_REIMBURSED, " +
            "PROPOSCVISITSUBMIT_CCARD, " +
            "PROPOSCVISITSUBMIT_GUESTHOUSE, " +
            "PROPOSCVISITSUBMIT_PREPSHARE, " +
            "PROPOSCVISITSUBMIT_TRAVELOFF, " +
            "UCR, " +
            "DCR, " +
            "UDM, " +
            "DDM, " +
            "PROPOSCVISITSUBMIT_SHAREGHOUSE, " +
            "PROPOSCVISITSUBMIT_HOTELTOWN, " +
            "PROPOSCVISITSUBMIT_INSURED, " +
            "PROPOSCVISITSUBMIT_GH_ARRIVAL, " +
            "PROPOSCVISITSUBMIT_GH_DEP, " +
            "PROPOSCVISITSUBMIT_HOTEL_AR, " +
            "PROPOSCVISITSUBMIT_HOTEL_DEP, " +
            "PROPOSCVISITSUBMIT_ENVELOP, " +
            "PROPOSCVISITSUBMIT_SITE, " +
            "PROPOSCVISITSUBMIT_COMMENT, " +
            "PROPOSCVISITSUBMIT_REIMBC_UO, " +
            "PROPOSCVISITSUBMIT_BUDGET, " +
            "PROPOSCVISITSUBMIT_MISSION, " +
            "PROPOSCVISITSUBMIT_TRAVEL_NO, " +
            "PROPOSCVISITSUBMIT_BADGE_NB, " +
            "PROPOSCVISITSUBMIT_BADGE, " +
            "PROPOSCVISITSUBMIT_HOTEL_NAME, " +
            "PROPOSCVISITSUBMIT_HTL_COMMENT, " +
            "PROPOSCVISITSUBMIT_GH_COMMENT " +
            ", PROPOSCVISITSUBMIT_ROOM_KIND, " +
            "PROPOSCVISITSUBMIT_SITE_ID, " +
            "PROPOSCVISITSUBMIT_CCARD_DONE, " +
            "PROPOSCVISITSUBMIT_CCARD_NB, " +
            "PROPOSCVISITSUBMIT_TVL_COMMENT, " +
            "PROPOSCVISITSUBMIT_AIRPORT, " +
            "PROPOSCVISITSUBMIT_ACCOM_NO, " +
            "PROPOSCVISITSUBMIT_UO_COMMENT, " +
            "PROPOSCVISITSUBMIT_ACCOM_DONE, " +
            "PROPOSCVISITSUBMIT_H_ACCOM_NO, " +
            "PROPOSCVISITSUBMIT_IS_RM_USER, " +
            "PROPOSCVISITSUBMIT_SITE_STATUS" +
          ") "
          + " VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,sysdate,?,sysdate,0,1,0,?,?,?,?,?,?,?,?,?,?,?,?,0,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? )";
      
  /**
   * Soft delete: the row stays in the table and is hidden only because load and the finders
   * require PROPOSCVISITSUBMIT_EFFACE to be null.
   */
  private static final String REMOVE_STATEMENT =
    "UPDATE PROPOSCVISITSUBMIT SET PROPOSCVISITSUBMIT_EFFACE = 'Y' WHERE PROPOSCVISITSUBMIT_NO = ?";

  /**
   * Has forty placeholders, the last being the row key in the WHERE clause. DDM is set to sysdate,
   * and SHAREGHOUSE, HOTELTOWN and INSURED are reset to the same 0, 1, 0 used on insert, whatever
   * the VO holds. Unlike the insert, BADGE is a placeholder here (index 24).
   */
  private static final String STORE_STATEMENT =
    "UPDATE PROPOSCVISITSUBMIT SET "
        + "PROPOSCVISITSUBMIT_PROPOSCV_NO = ?, PROPOSCVISITSUBMIT_PROPOSC_NO = ?, PROPOSCVISITSUBMIT_PL_NO = ?, PROPOSCVISITSUBMIT_ARRIVAL = ?, PROPOSCVISITSUBMIT_DEPARTURE = ?, "
        + "PROPOSCVISITSUBMIT_REIMBURSED = ?, PROPOSCVISITSUBMIT_CCARD = ?, PROPOSCVISITSUBMIT_GUESTHOUSE = ?, PROPOSCVISITSUBMIT_PREPSHARE = ?, PROPOSCVISITSUBMIT_TRAVELOFF = ?, "
        +"UDM = ?, DDM = sysdate, PROPOSCVISITSUBMIT_SHAREGHOUSE = 0, PROPOSCVISITSUBMIT_HOTELTOWN = 1, PROPOSCVISITSUBMIT_INSURED = 0, "
        + "PROPOSCVISITSUBMIT_GH_ARRIVAL = ?, PROPOSCVISITSUBMIT_GH_DEP = ?, PROPOSCVISITSUBMIT_HOTEL_AR = ?, PROPOSCVISITSUBMIT_HOTEL_DEP = ?, "
        + "PROPOSCVISITSUBMIT_ENVELOP = ?, PROPOSCVISITSUBMIT_SITE = ?, PROPOSCVISITSUBMIT_COMMENT = ?, PROPOSCVISITSUBMIT_REIMBC_UO = ?, PROPOSCVISITSUBMIT_BUDGET = ?, "
        + "PROPOSCVISITSUBMIT_MISSION = ?, PROPOSCVISITSUBMIT_TRAVEL_NO = ?, PROPOSCVISITSUBMIT_BADGE_NB = ?, PROPOSCVISITSUBMIT_BADGE = ?, PROPOSCVISITSUBMIT_HOTEL_NAME = ?, "
        + "PROPOSCVISITSUBMIT_HTL_COMMENT = ?, PROPOSCVISITSUBMIT_GH_COMMENT = ?, PROPOSCVISITSUBMIT_ROOM_KIND = ?, PROPOSCVISITSUBMIT_SITE_ID = ?, PROPOSCVISITSUBMIT_CCARD_DONE = ?, "
        + "PROPOSCVISITSUBMIT_CCARD_NB = ?, PROPOSCVISITSUBMIT_TVL_COMMENT = ?, PROPOSCVISITSUBMIT_AIRPORT = ?, PROPOSCVISITSUBMIT_ACCOM_NO = ?, PROPOSCVISITSUBMIT_UO_COMMENT = ?, "
        + "PROPOSCVISITSUBMIT_ACCOM_DONE = ?, PROPOSCVISITSUBMIT_H_ACCOM_NO = ?, PROPOSCVISITSUBMIT_IS_RM_USER = ?, PROPOSCVISITSUBMIT_SITE_STATUS = ? "
        + "where PROPOSCVISITSUBMIT_NO = ?";

  /**
   * Joins PLANNING only to test the session: the row is returned when the session is not deleted,
   * or is deleted but has PL_ETAT 'O'. It does not join PROPOSC or SCIENTIFIQUE, so load can
   * return a row that findByPK drops because its participant or scientist is deleted.
   */
  private static final String LOAD_STATEMENT =
    "SELECT PROPOSCVISITSUBMIT_NO, "
        + "PROPOSCVISITSUBMIT_PROPOSCV_NO, PROPOSCVISITSUBMIT_PROPOSC_NO, PROPOSCVISITSUBMIT_PL_NO, PROPOSCVISITSUBMIT_ARRIVAL, PROPOSCVISITSUBMIT_DEPARTURE, "
        + "PROPOSCVISITSUBMIT_REIMBURSED, PROPOSCVISITSUBMIT_CCARD, PROPOSCVISITSUBMIT_GUESTHOUSE, PROPOSCVISITSUBMIT_PREPSHARE, PROPOSCVISITSUBMIT_TRAVELOFF, "
        + "PROPOSCVISITSUBMIT_GH_ARRIVAL, PROPOSCVISITSUBMIT_GH_DEP, PROPOSCVISITSUBMIT_HOTEL_AR, PROPOSCVISITSUBMIT_HOTEL_DEP, PROPOSCVISITSUBMIT_ENVELOP, "
        + "PROPOSCVISITSUBMIT_SITE, PROPOSCVISITSUBMIT_COMMENT, PROPOSCVISITSUBMIT_REIMBC_UO, PROPOSCVISITSUBMIT_BUDGET, PROPOSCVISITSUBMIT_MISSION, "
        + "PROPOSCVISITSUBMIT_TRAVEL_NO, PROPOSCVISITSUBMIT_BADGE_NB, PROPOSCVISITSUBMIT_BADGE, PROPOSCVISITSUBMIT_HOTEL_NAME, PROPOSCVISITSUBMIT_HTL_COMMENT, PROPOSCVISITSUBMIT_GH_COMMENT, "
        + "PROPOSCVISITSUBMIT_ROOM_KIND, PROPOSCVISITSUBMIT_SITE_ID, PROPOSCVISITSUBMIT_CCARD_DONE, PROPOSCVISITSUBMIT_CCARD_NB, PROPOSCVISITSUBMIT_TVL_COMMENT, "
        + "PROPOSCVISITSUBMIT_AIRPORT, PROPOSCVISITSUBMIT_ACCOM_NO, PROPOSCVISITSUBMIT_UO_COMMENT, PROPOSCVISITSUBMIT_ACCOM_DONE, PROPOSCVISITSUBMIT_H_ACCOM_NO, "
        + "PROPOSCVISITSUBMIT_IS_RM_USER, PROPOSCVISITSUBMIT_SITE_STATUS " +
    "from PROPOSCVISITSUBMIT, PLANNING where PROPOSCVISITSUBMIT_NO = ? and PROPOSCVISITSUBMIT_EFFACE is null and PROPOSCVISITSUBMIT_PL_NO = PL_NO and (PL_EFFACE is null or (PL_EFFACE = 'Y' and PL_ETAT = 'O'))";

  /**
   * Works as an existence check. Besides the soft-delete and session tests used by load, it
   * requires the proposal participant and the scientist to be undeleted. NVL takes
   * PROPOSC_CURRENT_SC_MAT when it is set and falls back to PROPOSC_SC_MAT otherwise, so the row
   * is tied to the participant's current scientist.
   */
  private static final String FIND_BY_PK_STATEMENT =
    "SELECT PROPOSCVISITSUBMIT_NO from PROPOSCVISITSUBMIT, PROPOSC, SCIENTIFIQUE, PLANNING where PROPOSCVISITSUBMIT_NO = ? and PROPOSCVISITSUBMIT_EFFACE is null and PROPOSCVISITSUBMIT_PROPOSC_NO = PROPOSC_NO and PROPOSC_EFFACE is null and NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = SC_MAT and SC_EFFACE is null and PROPOSCVISITSUBMIT_PL_NO = PL_NO and (PL_EFFACE is null or (PL_EFFACE = 'Y' and PL_ETAT = 'O'))";

  /**
   * Same filters as FIND_BY_PK_STATEMENT, keyed on the session number instead of the row key; the
   * final PL_NO join repeats the first condition.
   */
  private static final String FIND_BY_EXP_SESSION_STATEMENT =
      "SELECT PROPOSCVISITSUBMIT_NO from PROPOSCVISITSUBMIT, PROPOSC, SCIENTIFIQUE, PLANNING where PROPOSCVISITSUBMIT_PL_NO = ? and PROPOSCVISITSUBMIT_EFFACE is null and PROPOSCVISITSUBMIT_PROPOSC_NO = PROPOSC_NO and PROPOSC_EFFACE is null and NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = SC_MAT and SC_EFFACE is null and PROPOSCVISITSUBMIT_PL_NO = PL_NO and (PL_EFFACE is null or (PL_EFFACE = 'Y' and PL_ETAT = 'O'))";

      /**
       * Adds SC_MAT = ? to the session filter. Combined with the NVL join, the match is on the
       * participant's current scientist, or on the original one when no current one is set.
       * Example: with PROPOSC_SC_MAT 5 and PROPOSC_CURRENT_SC_MAT 8, only scientist 8 matches.
       */
      private static final String FIND_BY_EXP_SESSION_AND_SCIENTIST_STATEMENT =
      "SELECT PROPOSCVISITSUBMIT_NO from PROPOSCVISITSUBMIT, PROPOSC, SCIENTIFIQUE, PLANNING where PROPOSCVISITSUBMIT_PL_NO = ? and PROPOSCVISITSUBMIT_EFFACE is null and PROPOSCVISITSUBMIT_PROPOSC_NO = PROPOSC_NO and PROPOSC_EFFACE is null and NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = SC_MAT and SC_MAT = ? and SC_EFFACE is null and PROPOSCVISITSUBMIT_PL_NO = PL_NO and (PL_EFFACE is null or (PL_EFFACE = 'Y' and PL_ETAT = 'O'))";

  /**
   * Matches the stored arrival value exactly. Unlike load, the session must not be deleted at all;
   * there is no PL_ETAT 'O' exception. SC_NOM is in the select list because a DISTINCT query may
   * only order by selected expressions.
   */
  private static final String FIND_BY_ARRIVAL_STATEMENT =
      "SELECT DISTINCT PROPOSCVISITSUBMIT_NO, SC_NOM  from PROPOSCVISITSUBMIT, PROPOSC, SCIENTIFIQUE, PLANNING where PROPOSCVISITSUBMIT_ARRIVAL = ? and PROPOSCVISITSUBMIT_EFFACE is null and PROPOSCVISITSUBMIT_PROPOSC_NO = PROPOSC_NO and PROPOSC_EFFACE is null and NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = SC_MAT and SC_EFFACE is null and PROPOSCVISITSUBMIT_PL_NO = PL_NO and PL_EFFACE is null order by SC_NOM asc";

/**
 * The second parameter switches the reimbursement filter. With 'Y', only rows with REIMBURSED = 1
 * pass; with any other value, the OR branch is true and every row arriving that day passes.
 * Example: onlyReimb false binds 'N', 'N' <> 'Y' holds, and reimbursement is ignored.
 */
private static final String FIND_BY_ARRIVAL_REIMB_STATEMENT =
      "SELECT DISTINCT PROPOSCVISITSUBMIT_NO , SC_NOM from PROPOSCVISITSUBMIT, PROPOSC, SCIENTIFIQUE, PLANNING where PROPOSCVISITSUBMIT_ARRIVAL = ? and PROPOSCVISITSUBMIT_EFFACE is null and PROPOSCVISITSUBMIT_PROPOSC_NO = PROPOSC_NO and PROPOSC_EFFACE is null and NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = SC_MAT and SC_EFFACE is null and PROPOSCVISITSUBMIT_PL_NO = PL_NO and (PROPOSCVISITSUBMIT_REIMBURSED = 1 OR (? <> 'Y' )) and PL_EFFACE is null order by SC_NOM asc";

/**
 * With the bindings in findByPeriodAndScientist, a row matches when its stored arrival is on or
 * before the given arrival and its stored departure is on or after the given departure. In other
 * words, the stored stay must cover the whole given period, and a stay that only partly overlaps
 * it is not returned. Example: a stay from the 10th to the 20th matches the 12th to the 15th but
 * not the 8th to the 15th.
 */
private static final String FIND_BY_PERIOD_AND_SCIENTIST_OVERLAP_STATEMENT =              
      "SELECT DISTINCT PROPOSCVISITSUBMIT_NO , PROPOSCVISITSUBMIT_ARRIVAL from PROPOSCVISITSUBMIT, PROPOSC, SCIENTIFIQUE, PLANNING where  PROPOSCVISITSUBMIT_ARRIVAL <= ? and PROPOSCVISITSUBMIT_DEPARTURE >= ? and PROPOSCVISITSUBMIT_EFFACE is null and PROPOSCVISITSUBMIT_PROPOSC_NO = PROPOSC_NO and PROPOSC_EFFACE is null and NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = SC_MAT and SC_MAT = ? and SC_EFFACE is null and PROPOSCVISITSUBMIT_PL_NO = PL_NO and PL_EFFACE is null order by PROPOSCVISITSUBMIT_ARRIVAL";

private static final String FIND_BY_PERIOD_AND_SCIENTIST_STATEMENT =              
      "SELECT DISTINCT PROPOSCVISITSUBMIT_NO, SC_NOM from PROPOSCVISITSUBMIT, PROPOSC, SCIENTIFIQUE, PLANNING where  PROPOSCVISITSUBMIT_ARRIVAL >= ? and PROPOSCVISITSUBMIT_ARRIVAL <= ?  and PROPOSCVISITSUBMIT_EFFACE is null and PROPOSCVISITSUBMIT_PROPOSC_NO = PROPOSC_NO and PROPOSCVISITSUBMIT_REIMBURSED = 1 and PROPOSC_EFFACE is null and NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = SC_MAT and SC_EFFACE is null and PROPOSCVISITSUBMIT_PL_NO = PL_NO and PL_EFFACE is null";

/**
 * The arrival must lie between the two dates inclusive, the visit must be reimbursed, and
 * SC_PERS_IS_CHECKED is filtered by one value bound four times. Traced: 0 makes the first group
 * true and the second keep only null or 0, so only unchecked scientists remain. 1 keeps
 * SC_PERS_IS_CHECKED = 1 and 2 keeps 2, because the second group is then always true. Any other
 * value, say 3, needs the column to be 3 and also null or 0, so nothing is returned.
 */
private static final String FIND_BY_PERIOD_AND_SCIENTIST_BANK_CHECKED_STATEMENT =              
      "SELECT DISTINCT PROPOSCVISITSUBMIT_NO, SC_NOM from PROPOSCVISITSUBMIT, PROPOSC, SCIENTIFIQUE, PLANNING where  PROPOSCVISITSUBMIT_ARRIVAL >= ? and PROPOSCVISITSUBMIT_ARRIVAL <= ?  and PROPOSCVISITSUBMIT_EFFACE is null and PROPOSCVISITSUBMIT_PROPOSC_NO = PROPOSC_NO and PROPOSCVISITSUBMIT_REIMBURSED = 1 and PROPOSC_EFFACE is null and NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = SC_MAT and SC_EFFACE is null and PROPOSCVISITSUBMIT_PL_NO = PL_NO and PL_EFFACE is null and ( SC_PERS_IS_CHECKED = ? or (? = '0'))  and ( ( SC_PERS_IS_CHECKED is null or SC_PERS_IS_CHECKED = 0) or (? = '1') or (? = '2')  )  order by SC_NOM asc";

/**
 * Reads only this table. Unlike the joined queries, it returns rows whose session, participant or
 * scientist is deleted, as long as the row itself is not.
 */
private static final String FIND_BY_TRAVEL_STATEMENT =
  "SELECT PROPOSCVISITSUBMIT_NO from PROPOSCVISITSUBMIT where PROPOSCVISITSUBMIT_TRAVEL_NO = ? and PROPOSCVISITSUBMIT_EFFACE is null";

  /**
   * Also reads only this table. Any number of rows can share a badge number and all of them are
   * returned.
   */
  private static final String FIND_BY_SAFETY_BADGE_STATEMENT =
    "SELECT PROPOSCVISITSUBMIT_NO from PROPOSCVISITSUBMIT where PROPOSCVISITSUBMIT_BADGE_NB = ? and PROPOSCVISITSUBMIT_EFFACE is null";

    private static final String FIND_ALL_CCARDS =

    "SELECT PROPOSCVISITSUBMIT_NO,  "
    + "PROPOSCVISITSUBMIT_PROPOSC_NO,  "
    + "PROPOSCVISITSUBMIT_PL_NO,  "
    + "PROPOSCVISITSUBMIT_ARRIVAL,  "
    + "PROPOSCVISITSUBMIT_CCARD_NB,  "
    + "SC_NOM,  "
    + "SC_PRENOM,  "
    + "PROPOS_CATEG_CODE,  "
    + "PROPOS_CATEG_CPT  "
    + "from PROPOSCVISITSUBMIT, PLANNING, MESURE, PROPOSAL, PROPOSC, SCIENTIFIQUE  "
    + "where (PROPOSCVISITSUBMIT_ARRIVAL , PROPOSCVISITSUBMIT_CCARD_NB) in  "
    + "(select max(PROPOSCVISITSUBMIT_ARRIVAL) , PROPOSCVISITSUBMIT.PROPOSCVISITSUBMIT_CCARD_NB from PROPOSCVISITSUBMIT  "
    + "where PROPOSCVISITSUBMIT.PROPOSCVISITSUBMIT_CCARD_NB  is not null group by PROPOSCVISITSUBMIT_CCARD_NB)  "
    + "and PROPOSCVISITSUBMIT_EFFACE is null  "
    + "and PROPOSCVISITSUBMIT_PL_NO = PL_NO  "
    + "and PL_EFFACE is null  "
    + "and PROPOSCVISITSUBMIT_PROPOSC_NO = PROPOSC_NO  "
    + "AND PL_MES_NO = MES_NO  "
    + "and MES_PROPOS_NO = PROPOS_NO  "
    + "and PROPOS_EFFACE IS NULL  "
    + "and (PROPOSC_SC_MAT = SC_MAT OR PROPOSC_CURRENT_SC_MAT = SC_MAT)  "
    + "and SC_OBSOLETE is null";

    /**
     * For each non-null card number, the subquery finds the latest arrival. The outer query keeps
     * rows having that card number and that arrival, so each card is reported with its most recent
     * visit; two visits sharing a card and that same arrival both come back. It joins PLANNING,
     * MESURE and PROPOSAL for the category code and counter, and SCIENTIFIQUE for the names.
     * Results are sorted by card number.
     */
    private static final String FIND_ALL_CCARDS_STATEMENT =

    "SELECT PROPOSCVISITSUBMIT_NO,  "
    + "PROPOSCVISITSUBMIT_PROPOSC_NO,  "
    + "PROPOSCVISITSUBMIT_PL_NO,  "
    + "PROPOSCVISITSUBMIT_ARRIVAL,  "
    + "PROPOSCVISITSUBMIT_CCARD_NB,  "
    + "SC_NOM,  "
    + "SC_PRENOM,  "
    + "PROPOS_CATEG_CODE,  "
    + "PROPOS_CATEG_CPT  "
    + "from PROPOSCVISITSUBMIT, PLANNING, MESURE, PROPOSAL, PROPOSC, SCIENTIFIQUE  "
    + "where (PROPOSCVISITSUBMIT_ARRIVAL , PROPOSCVISITSUBMIT_CCARD_NB) in  "
    + "(select max(PROPOSCVISITSUBMIT_ARRIVAL) , PROPOSCVISITSUBMIT.PROPOSCVISITSUBMIT_CCARD_NB from PROPOSCVISITSUBMIT  "
    + "where PROPOSCVISITSUBMIT.PROPOSCVISITSUBMIT_CCARD_NB  is not null group by PROPOSCVISITSUBMIT_CCARD_NB)  "
    + "and PROPOSCVISITSUBMIT_EFFACE is null  "
    + "and PROPOSCVISITSUBMIT_PL_NO = PL_NO  "
    + "and PL_EFFACE is null  "
    + "and PROPOSCVISITSUBMIT_PROPOSC_NO = PROPOSC_NO  "
    + "AND PL_MES_NO = MES_NO  "
    + "and MES_PROPOS_NO = PROPOS_NO  "
    + "and PROPOS_EFFACE IS NULL  "
    + "and (PROPOSC_SC_MAT = SC_MAT OR PROPOSC_CURRENT_SC_MAT = SC_MAT)  "
    + "and SC_OBSOLETE is null order by PROPOSCVISITSUBMIT_CCARD_NB";

    /**
     * Same rows as FIND_ALL_CCARDS_STATEMENT, ordered by arrival with the newest first.
     */
    private static final String FIND_ALL_CCARDS_BY_DATE_STATEMENT =

    "SELECT PROPOSCVISITSUBMIT_NO,  "
    + "PROPOSCVISITSUBMIT_PROPOSC_NO,  "
    + "PROPOSCVISITSUBMIT_PL_NO,  "
    + "PROPOSCVISITSUBMIT_ARRIVAL,  "
    + "PROPOSCVISITSUBMIT_CCARD_NB,  "
    + "SC_NOM,  "
    + "SC_PRENOM,  "
    + "PROPOS_CATEG_CODE,  "
    + "PROPOS_CATEG_CPT  "
    + "from PROPOSCVISITSUBMIT, PLANNING, MESURE, PROPOSAL, PROPOSC, SCIENTIFIQUE  "
    + "where (PROPOSCVISITSUBMIT_ARRIVAL , PROPOSCVISITSUBMIT_CCARD_NB) in  "
    + "(select max(PROPOSCVISITSUBMIT_ARRIVAL) , PROPOSCVISITSUBMIT.PROPOSCVISITSUBMIT_CCARD_NB from PROPOSCVISITSUBMIT  "
    + "where PROPOSCVISITSUBMIT.PROPOSCVISITSUBMIT_CCARD_NB  is not null group by PROPOSCVISITSUBMIT_CCARD_NB)  "
    + "and PROPOSCVISITSUBMIT_EFFACE is null  "
    + "and PROPOSCVISITSUBMIT_PL_NO = PL_NO  "
    + "and PL_EFFACE is null  "
    + "and PROPOSCVISITSUBMIT_PROPOSC_NO = PROPOSC_NO  "
    + "AND PL_MES_NO = MES_NO  "
    + "and MES_PROPOS_NO = PROPOS_NO  "
    + "and PROPOS_EFFACE IS NULL  "
    + "and (PROPOSC_SC_MAT = SC_MAT OR PROPOSC_CURRENT_SC_MAT = SC_MAT)  "
    + "and SC_OBSOLETE is null order by PROPOSCVISITSUBMIT_ARRIVAL DESC";

  /**
   * Looks up the row built from a given PROPOSCV entry, stored in PROPOSCVISITSUBMIT_PROPOSCV_NO;
   * only the row's own soft-delete flag is checked.
   */
  private static final String FIND_BY_TEMPP_PK_STATEMENT =
    "SELECT PROPOSCVISITSUBMIT_NO from PROPOSCVISITSUBMIT where PROPOSCVISITSUBMIT_PROPOSCV_NO = ? AND PROPOSCVISITSUBMIT_EFFACE is null ";


  // Static instance
  private static ExpSessionParticipantDAO instance = new ExpSessionParticipantDAO();
  
  
  /**
   * Return an ExpSessionParticipantDAO instance.
   *
   * @return an ExpSessionParticipantDAO instance.
   */
  public static ExpSessionParticipantDAO getInstance() {
    // The instance is built once when the class is initialised, and the private constructor keeps
    // it the only one.
    return instance;
  }
  
  
  /**
   * Private constructor.
   */
  private ExpSessionParticipantDAO() {
    super();
  }
  
  
  /**
   * Create an ExpSessionParticipantVO.
   *
   * @param vo The value object to be created
   * @return The value object created
   * @throws SQLException If failed to create the value object
   * @throws VOValidateException If the value object is not valid
   */
  public ExpSessionParticipantVO create(ExpSessionParticipantVO vo) throws SQLException, VOValidateException {
    MISCheckUtils.assertParam(vo, "vo");
    
    // validate the data before accessing the database
    checkAndCompleteData(vo, true);
    
    PreparedStatement pst = null;
    // The connection is obtained before the try block, so if getEnvDBConnection fails there is
    // nothing to close. From the try onwards, the finally block releases both pst and connection,
    // whether the insert succeeds or throws.
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    Long newPk = null;
    
    try {
      // get a new pk from the sequence
      newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
      // The key is put into the VO before the insert runs, so the caller receives it through the
      // returned object. If the insert then throws, the VO still carries this key.
      vo.setPk(newPk);
      
      // prepare the insert statement
      pst = connection.prepareStatement(CREATE_STATEMENT);

      // Indexes follow the ? order of CREATE_STATEMENT, which skips the literal columns. Index 12
      // is UCR and 13 is UDM, with DCR and DDM set to sysdate. After the three fixed flags, index
      // 14 is GH_ARRIVAL.
      PstUtils.setLong(pst, 1, vo.getPk());
      PstUtils.setLong(pst, 2, vo.getExpSessionTempParticipantPk());
      PstUtils.setLong(pst, 3, vo.getProposalParticipantPk());
      PstUtils.setLong(pst, 4, vo.getExpSessionPk());
      PstUtils.setTimestamp(pst, 5, MISDateUtils.removeTimeFromDate(vo.getArrival()));
      PstUtils.setTimestamp(pst, 6, MISDateUtils.removeTimeFromDate(vo.getDeparture()));
      PstUtils.setInt(pst, 7, MISNumberUtils.changeBool2Number(vo.getReimbursed()));
      PstUtils.setInt(pst, 8, MISNumberUtils.changeBool2Number(vo.getCantineCard()));
      PstUtils.setInt(pst, 9, MISNumberUtils.changeBool2Number(vo.getGuesthouse()));
      PstUtils.setInt(pst, 10, MISNumberUtils.changeBool2Number(vo.getPrepared2Share()));
      PstUtils.setInt(pst, 11, MISNumberUtils.changeBool2Number(vo.getUseTravelOffice()));
      // Both the creator column and the last-modifier column receive the app.name application
      // property rather than a per-user value.
      PstUtils.setString(pst, 12, MISApplicationProperties.getInstance().getProperty("app.name")); // UCR
      PstUtils.setString(pst, 13, MISApplicationProperties.getInstance().getProperty("app.name")); // UDM
      PstUtils.setTimestamp(pst, 14, MISDateUtils.removeTimeFromDate(vo.getGhArrival()));
      PstUtils.setTimestamp(pst, 15, MISDateUtils.removeTimeFromDate(vo.getGhDeparture()));
      PstUtils.setTimestamp(pst, 16, MISDateUtils.removeTimeFromDate(vo.getHotelArrival()));
      PstUtils.setTimestamp(pst, 17, MISDateUtils.removeTimeFromDate(vo.getHotelDeparture()));
      PstUtils.setInt(pst, 18, MISNumberUtils.changeBool2Number(vo.getEnvelopDone()));
      PstUtils.setInt(pst, 19, MISNumberUtils.changeBool2Number(vo.getSiteEntrance()));
      PstUtils.setString(pst, 20, vo.getComment());
      PstUtils.setTimestamp(pst, 21, MISDateUtils.removeTimeFromDate(vo.getReimbClaimUO()));
      PstUtils.setString(pst, 22, vo.getBudgetLine());
      PstUtils.setString(pst, 23, vo.getMissionCode());
      PstUtils.setLong(pst, 24, vo.getTravelPk());
      // Index 25 is BADGE_NB, and the next placeholder is HOTEL_NAME because BADGE is the literal
      // 0 in the insert.
      PstUtils.setString(pst, 25, vo.getBadgeNumber());
      PstUtils.setString(pst, 26, vo.getHotelName());
      PstUtils.setString(pst, 27, vo.getHotelComment());
      PstUtils.setString(pst, 28, vo.getGhComment());
      PstUtils.setString(pst, 29, vo.getRoomKind());
      PstUtils.setLong(pst, 30, vo.getSiteId());
      PstUtils.setInt(pst, 31, MISNumberUtils.changeBool2Number(vo.getCcardDone()));
      PstUtils.setString(pst, 32, vo.getCcardDetail());
      PstUtils.setString(pst, 33, vo.getTravelComment());
      // The airport flag is stored as a string from MISBooleanUtils.toYesNo, while the other flags
      // are stored as numbers; load reads it back with the Y and N strings.
      PstUtils.setString(pst, 34, MISBooleanUtils.toYesNo(vo.getAirportForm()));
      PstUtils.setLong(pst, 35, vo.getAccommodationPk());
      PstUtils.setString(pst, 36, vo.getUoComment());
      PstUtils.setInt(pst, 37, MISNumberUtils.changeBool2Number(vo.getAccomDone()));
      PstUtils.setLong(pst, 38, vo.getHotelAccomPk());
      PstUtils.setInt(pst, 39, MISNumberUtils.changeBool2Number(vo.getRemoteUser()));
      PstUtils.setString(pst, 40, vo.getSiteRequestStatus());

      // execute sql query
      if (pst.executeUpdate() < 1)
        throw new SQLException("No rows have been updated");
      
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
    
    // Returns the same object that was passed in, now with its key set.
    return vo;
  }
  
  
  /**
   * "Remove" an ExpSessionParticipantVO by marking it deleted.
   *
   * @param pk The pk of the value object to be removed
   * @exception SQLException If failed to remove the value object
   */
  public void remove(Long pk) throws SQLException {
    MISCheckUtils.assertParam(pk, "pk");
    
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    
    try {
      // prepare the update statement marking the row deleted
      pst = connection.prepareStatement(REMOVE_STATEMENT);
      // The key is the only filter. A row that was already removed is marked again and counts as
      // success, while an unknown key updates nothing and raises the SQLException below.
      PstUtils.setLong(pst, 1, pk);
      
      // execute sql query and verify the deletion
      if (pst.executeUpdate() < 1)
        throw new SQLException("No rows have been marked deleted");
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }
  
  
  /**
   * Finds the pk of the ExpSessionParticipantVO matching a specified pk.
   *
   * @param pk The pk of the looked for value object
   * @return the pk found, or <code>null</code> if none
   * @exception SQLException If failed to find the value object
   */
  public Long findByPK(Long pk) throws SQLException {
    MISCheckUtils.assertParam(pk, "pk");
    
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    
    try {
      // prepare the select statement
      pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
      
      // set pk value
      PstUtils.setLong(pst, 1, pk);

      // execute sql query
      ResultSet rs = pst.executeQuery();
      
      // check if found
      if (!rs.next()) {
        // Null covers both a missing key and a row hidden by the soft-delete, session, participant
        // or scientist filters.
        return null;
      }
      // The key read back equals the argument, so the call acts as an existence test under the
      // stricter filters of FIND_BY_PK_STATEMENT.
      return RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_NO");
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }
  
  
  /**
   * Finds the pks of the ExpSessionParticipantVOs of an experimental session.
   *
   * @param expSessionPk The pk of the experimental session
   * @return the pks found
   * @exception SQLException If failed to find the value objects
   */
  public Collection findByExpSession(Long expSessionPk) throws SQLException {
    MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
    
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    
    try {
      // prepare the select statement
      pst = connection.prepareStatement(FIND_BY_EXP_SESSION_STATEMENT);
      
      // set pk value
      PstUtils.setLong(pst, 1, expSessionPk);

      // execute sql query
      ResultSet rs = pst.executeQuery();
      
      // check if found
      ArrayList<Long> res = new ArrayList<Long>();
      // An empty result gives an empty list, never null.
      if (!rs.next()) {
        return res;
      }
      // The first next() has already placed the cursor on a row. Each pass reads that row and
      // advances, and the loop stops once next() has moved past the last row.
      while(!rs.isAfterLast()) {
    	  res.add(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_NO"));
    	  rs.next();
      }
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Returns the key of the participant row for this session whose current scientist, or original
   * scientist when none is current, is scientistPk, or null if there is none. The query has no
   * ORDER BY, so if several rows match, which one is returned is not fixed.
   */
  public Long findByExpSessionAndScientist(Long expSessionPk, Long scientistPk) throws SQLException {
    MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
    MISCheckUtils.assertParam(scientistPk, "scientistPk");
    
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    
    try {
      // prepare the select statement
      pst = connection.prepareStatement(FIND_BY_EXP_SESSION_AND_SCIENTIST_STATEMENT);
      
      // set pk values
      PstUtils.setLong(pst, 1, expSessionPk);
      PstUtils.setLong(pst, 2, scientistPk);

      // execute sql query
      ResultSet rs = pst.executeQuery();
      
      // check if found
      if (!rs.next()) {
        return null;
      }
      return RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_NO");
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Returns the key of the non-deleted row built from the given PROPOSCV entry, or null. If
   * several rows match, only the first one read is returned. Session, participant and scientist
   * states are not checked here.
   */
  public Long findByExpSessionTempParticipantPk(Long expSessionTempParticipantPk) throws SQLException {
    MISCheckUtils.assertParam(expSessionTempParticipantPk, "expSessionTempParticipantPk");
    
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    
    try {
      // prepare the select statement
      pst = connection.prepareStatement(FIND_BY_TEMPP_PK_STATEMENT);
      
      // set pk value
      PstUtils.setLong(pst, 1, expSessionTempParticipantPk);

      // execute sql query
      ResultSet rs = pst.executeQuery();
      
      // check if found
      if (!rs.next()) {
        return null;
      }
      return RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_NO");
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Finds the pks of the participants arriving on a given date, ordered by name.
   *
   * @param arrival The arrival date to look for
   * @return the pks found
   * @exception SQLException If failed to find the value objects
   */
  public Collection findByArrival(Date arrival) throws SQLException {
    MISCheckUtils.assertParam(arrival, "arrival");
    
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    
    try {
      // prepare the select statement
      pst = connection.prepareStatement(FIND_BY_ARRIVAL_STATEMENT);
      
      // set arrival value
      PstUtils.setDate(pst, 1, arrival);

      // execute sql query
      ResultSet rs = pst.executeQuery();
      
      // check if found
      ArrayList<Long> res = new ArrayList<Long>();
      if (!rs.next()) {
        return res;
      }
      while(!rs.isAfterLast()) {
	      // Keys are added in SC_NOM order, because the query sorts by scientist name.
	      res.add(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_NO"));
	      rs.next();
      }
      
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Finds the pks of the participants arriving on a given date, ordered by name,
   * optionally restricted to the reimbursed ones.
   *
   * @param arrival The arrival date to look for
   * @param onlyReimb Whether only reimbursed participants are returned
   * @return the pks found
   * @exception SQLException If failed to find the value objects
   */
  public Collection findByArrivalReimb(Date arrival, boolean onlyReimb) throws SQLException {
    MISCheckUtils.assertParam(arrival, "arrival");
    
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    
    try {
      // prepare the select statement
      pst = connection.prepareStatement(FIND_BY_ARRIVAL_REIMB_STATEMENT);
      
      // set parameter values
      PstUtils.setDate(pst, 1, arrival);
      // 'Y' turns on the REIMBURSED = 1 filter. 'N' makes the OR branch in the query true, so the
      // call then returns the same rows as findByArrival.
      PstUtils.setString(pst, 2, (onlyReimb ? "Y" : "N") );
      
      // execute sql query
      ResultSet rs = pst.executeQuery();
      
      // check if found
      ArrayList<Long> res = new ArrayList<Long>();
      if (!rs.next()) {
        return res;
      }
      while(!rs.isAfterLast()) {
	      res.add(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_NO"));
	      rs.next();
      }
      
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Returns, in arrival order, the keys of this scientist's non-deleted visits in undeleted
   * sessions whose stored dates enclose the given period; see the statement for the exact
   * comparisons.
   */
  public Collection findByPeriodAndScientist(Long scientistPk, Date arrival, Date departure) throws SQLException {
    MISCheckUtils.assertParam(scientistPk, "scientistPk");
    MISCheckUtils.assertParam(arrival, "arrival");
    MISCheckUtils.assertParam(departure, "departure");
    
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    
    try {
      // prepare the select statement
      pst = connection.prepareStatement(FIND_BY_PERIOD_AND_SCIENTIST_OVERLAP_STATEMENT);
      
      // set parameter values
      PstUtils.setDate(pst, 1, arrival);
      // Binding order matters. Index 1 is compared with the stored arrival (ARRIVAL <= ?) and
      // index 2 with the stored departure (DEPARTURE >= ?); swapping them would change which stays
      // match.
      PstUtils.setDate(pst, 2, departure);
      PstUtils.setLong(pst, 3, scientistPk);

      // execute sql query
      ResultSet rs = pst.executeQuery();
      
      ArrayList<Long> res = new ArrayList<Long>();
      if (!rs.next()) {
        return res;
      }
      while(!rs.isAfterLast()) {
	      res.add(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_NO"));
	      rs.next();
      }
      
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Returns keys, ordered by scientist name, of reimbursed visits arriving between arrivalStart
   * and arrivalEnd inclusive. Scientists are filtered on SC_PERS_IS_CHECKED according to
   * persDataChecked; the statement's comment traces 0, 1, 2 and other values.
   */
  public Collection findByPeriodAndScientistBankChecked(Date arrivalStart, Date arrivalEnd, Long persDataChecked) throws SQLException {
    MISCheckUtils.assertParam(arrivalStart, "arrivalStart");
    MISCheckUtils.assertParam(arrivalEnd, "arrivalEnd");
    MISCheckUtils.assertParam(persDataChecked, "persDataChecked");
    
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    
    try {
      // prepare the select statement
      pst = connection.prepareStatement(FIND_BY_PERIOD_AND_SCIENTIST_BANK_CHECKED_STATEMENT);
      
      // set parameter values; the checked flag is used by all four filter conditions
      PstUtils.setDate(pst, 1, arrivalStart);
      PstUtils.setDate(pst, 2, arrivalEnd);
      // Indexes 3 to 6 must all hold the same value. Index 3 is compared with the column, and
      // indexes 4, 5 and 6 with the constants '0', '1' and '2' respectively.
      PstUtils.setLong(pst, 3, persDataChecked);
      PstUtils.setLong(pst, 4, persDataChecked);
      PstUtils.setLong(pst, 5, persDataChecked);
      PstUtils.setLong(pst, 6, persDataChecked);

      // execute sql query
      ResultSet rs = pst.executeQuery();
      
      ArrayList<Long> res = new ArrayList<Long>();
      if (!rs.next()) {
        return res;
      }
      while(!rs.isAfterLast()) {
	      res.add(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_NO"));
	      rs.next();
      }
      
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Returns the keys of every non-deleted row linked to the travel entry, with no session or
   * scientist check and no ordering.
   */
  public Collection findByTravel(Long travelPk) throws SQLException {
    MISCheckUtils.assertParam(travelPk, "travelPk");
    
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    
    try {
      // prepare the select statement
      pst = connection.prepareStatement(FIND_BY_TRAVEL_STATEMENT);
      
      // set pk value
      PstUtils.setLong(pst, 1, travelPk);

      // execute sql query
      ResultSet rs = pst.executeQuery();
      
      // check if found
      ArrayList<Long> res = new ArrayList<Long>();
      if (!rs.next()) {
        return res;
      }
      while(!rs.isAfterLast()) {
	      res.add(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_NO"));
	      rs.next();
      }
      
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }
  
  /**
   * Returns the keys of every non-deleted row carrying this badge number, with no session or
   * scientist check and no ordering.
   */
  public Collection findBySafetyBadge(String safetyBadge) throws SQLException {
    MISCheckUtils.assertParam(safetyBadge, "safetyBadge");
    
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    
    try {
      // prepare the select statement
      pst = connection.prepareStatement(FIND_BY_SAFETY_BADGE_STATEMENT);
      
      // set badge number value
      PstUtils.setString(pst, 1, safetyBadge);

      // execute sql query
      ResultSet rs = pst.executeQuery();
      
      // check if found
      ArrayList<Long> res = new ArrayList<Long>();
      if (!rs.next()) {
        return res;
      }
      while(!rs.isAfterLast()) {
	      res.add(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_NO"));
	      rs.next();
      }
      
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Shared runner for the card listings. It prepares the given SQL as is and binds nothing, so the
   * statement must have no placeholders and must return the nine columns read below by name. Each
   * row becomes a new ParticipantAndScientistVO, added in result order.
   */
  public ArrayList<ParticipantAndScientistVO> findAllCcards(String statement) throws SQLException {

    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
      
    try {
      // prepare the select statement
      pst = connection.prepareStatement(statement);
           
      // execute sql query
      ResultSet rs = pst.executeQuery();
      
      // check if found
      ArrayList<ParticipantAndScientistVO> res = new ArrayList<ParticipantAndScientistVO>();
      if (!rs.next()) {
        return res;
      }
      while(!rs.isAfterLast()) {
	      ParticipantAndScientistVO vo = new ParticipantAndScientistVO();
	      vo.setPk(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_NO"));
	      vo.setProposalParticipantPk(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_PROPOSC_NO"));
	      vo.setExpSessionPk(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_PL_NO"));

	      vo.setArrival(RsUtils.getTimestamp(rs, "PROPOSCVISITSUBMIT_ARRIVAL"));
	      // The card number goes into ccardDetail, the same property that load fills from
	      // PROPOSCVISITSUBMIT_CCARD_NB.
	      vo.setCcardDetail(RsUtils.getString(rs,"PROPOSCVISITSUBMIT_CCARD_NB"));
	      vo.setName(RsUtils.getString(rs, "SC_NOM"));
	      vo.setFirstname(RsUtils.getString(rs, "SC_PRENOM"));
	      vo.setCategoryCode(RsUtils.getString(rs, "PROPOS_CATEG_CODE"));
	      vo.setCategoryCounter(RsUtils.getInt(rs, "PROPOS_CATEG_CPT"));

	      res.add(vo);
	      rs.next();
      }
      
      return res;
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  public ArrayList<ParticipantAndScientistVO> findAllCcards() throws SQLException {
    // Card listing sorted by card number.
    return findAllCcards(FIND_ALL_CCARDS_STATEMENT);
  }

  public ArrayList<ParticipantAndScientistVO> findAllCcardsByDate() throws SQLException {
    // Same card listing, sorted by arrival with the newest first.
    return findAllCcards(FIND_ALL_CCARDS_BY_DATE_STATEMENT);
  }

  /**
   * Load an ExpSessionParticipantVO.
   *
   * @param pk The pk of the value object to be loaded
   * @return The value object loaded, or <code>null</code> if not found
   * @exception SQLException If failed to load the value object
   */
  public ExpSessionParticipantVO load(Long pk) throws SQLException {
    MISCheckUtils.assertParam(pk, "pk");
    
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    // vo stays null until a row is found, and the early return handles the not-found case.
    ExpSessionParticipantVO vo = null;
    
    try {
      // prepare the select statement
      pst = connection.prepareStatement(LOAD_STATEMENT);
      
      // set pk value
      PstUtils.setLong(pst, 1, pk);

      // execute sql query
      ResultSet rs = pst.executeQuery();
      
      // check if found
      if (!rs.next()) {
        // Not found also covers soft-deleted rows and rows whose session is deleted without
        // PL_ETAT 'O'.
        return null;
      }
      vo = new ExpSessionParticipantVO();
      vo.setPk(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_NO"));
      vo.setExpSessionTempParticipantPk(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_PROPOSCV_NO"));
      vo.setProposalParticipantPk(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_PROPOSC_NO"));
      vo.setExpSessionPk(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_PL_NO"));
      vo.setArrival(RsUtils.getTimestamp(rs, "PROPOSCVISITSUBMIT_ARRIVAL"));
      vo.setDeparture(RsUtils.getTimestamp(rs, "PROPOSCVISITSUBMIT_DEPARTURE"));
      // Numeric flag columns pass through MISNumberUtils.toBooleanObj. create and store write them
      // as numbers with changeBool2Number.
      vo.setReimbursed(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISITSUBMIT_REIMBURSED")));
      vo.setCantineCard(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISITSUBMIT_CCARD")));
      vo.setGuesthouse(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISITSUBMIT_GUESTHOUSE")));
      vo.setPrepared2Share(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISITSUBMIT_PREPSHARE")));
      vo.setUseTravelOffice(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISITSUBMIT_TRAVELOFF")));
      vo.setGhArrival(RsUtils.getTimestamp(rs, "PROPOSCVISITSUBMIT_GH_ARRIVAL"));
      vo.setGhDeparture(RsUtils.getTimestamp(rs, "PROPOSCVISITSUBMIT_GH_DEP"));
      vo.setHotelArrival(RsUtils.getTimestamp(rs, "PROPOSCVISITSUBMIT_HOTEL_AR"));
      vo.setHotelDeparture(RsUtils.getTimestamp(rs, "PROPOSCVISITSUBMIT_HOTEL_DEP"));
      vo.setEnvelopDone(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISITSUBMIT_ENVELOP")));
      vo.setSiteEntrance(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISITSUBMIT_SITE")));
      vo.setComment(RsUtils.getString(rs, "PROPOSCVISITSUBMIT_COMMENT"));
      vo.setReimbClaimUO(RsUtils.getTimestamp(rs, "PROPOSCVISITSUBMIT_REIMBC_UO"));
      vo.setBudgetLine(RsUtils.getString(rs, "PROPOSCVISITSUBMIT_BUDGET"));
      vo.setMissionCode(RsUtils.getString(rs, "PROPOSCVISITSUBMIT_MISSION"));
      vo.setTravelPk(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_TRAVEL_NO"));
      vo.setBadgeNumber(RsUtils.getString(rs, "PROPOSCVISITSUBMIT_BADGE_NB"));
      // The badge flag is read here even though create always inserts 0; only store writes it from
      // the VO.
      vo.setBadge(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISITSUBMIT_BADGE")));
      vo.setHotelName(RsUtils.getString(rs, "PROPOSCVISITSUBMIT_HOTEL_NAME"));
      vo.setHotelComment(RsUtils.getString(rs, "PROPOSCVISITSUBMIT_HTL_COMMENT"));
      vo.setGhComment(RsUtils.getString(rs, "PROPOSCVISITSUBMIT_GH_COMMENT"));
      vo.setRoomKind(RsUtils.getString(rs, "PROPOSCVISITSUBMIT_ROOM_KIND"));
      vo.setSiteId(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_SITE_ID"));
      vo.setCcardDone(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISITSUBMIT_CCARD_DONE")));
      vo.setCcardDetail(RsUtils.getString(rs, "PROPOSCVISITSUBMIT_CCARD_NB"));
      
      vo.setTravelComment(RsUtils.getString(rs, "PROPOSCVISITSUBMIT_TVL_COMMENT"));
      // AIRPORT is the one flag held as a string. It is decoded with MISStringUtils.toBooleanObj
      // using the Y and N strings, matching the toYesNo value written in create and store.
      vo.setAirportForm(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOSCVISITSUBMIT_AIRPORT"), "Y", "N"));
      vo.setAccommodationPk(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_ACCOM_NO"));
      vo.setUoComment(RsUtils.getString(rs, "PROPOSCVISITSUBMIT_UO_COMMENT"));
      vo.setAccomDone(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISITSUBMIT_ACCOM_DONE")));
      vo.setHotelAccomPk(RsUtils.getLong(rs, "PROPOSCVISITSUBMIT_H_ACCOM_NO"));
      vo.setSiteRequestStatus(RsUtils.getString(rs, "PROPOSCVISITSUBMIT_SITE_STATUS"));
      vo.setRemoteUser(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISITSUBMIT_IS_RM_USER")));

    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
    
    // The VO is returned after the finally block has released the statement and connection.
    return vo;
  }

  
  /**
   * Stores an ExpSessionParticipantVO.
   *
   * @param vo The value object to be modified
   * @exception SQLException If failed to store the value object
   */
  public void store(ExpSessionParticipantVO vo) throws SQLException, VOValidateException {
    MISCheckUtils.assertParam(vo, "vo");
    
    // validate the data before accessing the database
    checkAndCompleteData(vo, false);
    
    PreparedStatement pst = null;
    Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
    
    try {
      // prepare the update statement
      pst = connection.prepareStatement(STORE_STATEMENT);

      
      // Indexes follow STORE_STATEMENT. Indexes 1 to 10 are the keys, dates and first five flags,
      // 11 is UDM, and the row key is bound last at 40 for the WHERE clause.
      PstUtils.setLong(pst, 1, vo.getExpSessionTempParticipantPk());
      PstUtils.setLong(pst, 2, vo.getProposalParticipantPk());
      PstUtils.setLong(pst, 3, vo.getExpSessionPk());
      PstUtils.setTimestamp(pst, 4, MISDateUtils.removeTimeFromDate(vo.getArrival()));
      PstUtils.setTimestamp(pst, 5, MISDateUtils.removeTimeFromDate(vo.getDeparture()));
      PstUtils.setInt(pst, 6, MISNumberUtils.changeBool2Number(vo.getReimbursed()));
      PstUtils.setInt(pst, 7, MISNumberUtils.changeBool2Number(vo.getCantineCard()));
      PstUtils.setInt(pst, 8, MISNumberUtils.changeBool2Number(vo.getGuesthouse()));
      PstUtils.setInt(pst, 9, MISNumberUtils.changeBool2Number(vo.getPrepared2Share()));
      PstUtils.setInt(pst, 10, MISNumberUtils.changeBool2Number(vo.getUseTravelOffice()));
      // The modifier column gets the app.name property, while DDM is set by sysdate in the SQL
      // itself.
      PstUtils.setString(pst, 11, MISApplicationProperties.getInstance().getProperty("app.name")); // UDM
      PstUtils.setTimestamp(pst, 12, MISDateUtils.removeTimeFromDate(vo.getGhArrival()));
      PstUtils.setTimestamp(pst, 13, MISDateUtils.removeTimeFromDate(vo.getGhDeparture()));
      PstUtils.setTimestamp(pst, 14, MISDateUtils.removeTimeFromDate(vo.getHotelArrival()));
      PstUtils.setTimestamp(pst, 15, MISDateUtils.removeTimeFromDate(vo.getHotelDeparture()));
      PstUtils.setInt(pst, 16, MISNumberUtils.changeBool2Number(vo.getEnvelopDone()));
      PstUtils.setInt(pst, 17, MISNumberUtils.changeBool2Number(vo.getSiteEntrance()));
      PstUtils.setString(pst, 18, vo.getComment());
      PstUtils.setTimestamp(pst, 19, MISDateUtils.removeTimeFromDate(vo.getReimbClaimUO()));
      PstUtils.setString(pst, 20, vo.getBudgetLine());
      PstUtils.setString(pst, 21, vo.getMissionCode());
      PstUtils.setLong(pst, 22, vo.getTravelPk());
      PstUtils.setString(pst, 23, vo.getBadgeNumber());
      // Unlike create, store writes the badge flag from the VO.
      PstUtils.setInt(pst, 24, MISNumberUtils.changeBool2Number(vo.getBadge()));
      PstUtils.setString(pst, 25, vo.getHotelName());
      PstUtils.setString(pst, 26, vo.getHotelComment());
      PstUtils.setString(pst, 27, vo.getGhComment());
      PstUtils.setString(pst, 28, vo.getRoomKind());
      PstUtils.setLong(pst, 29, vo.getSiteId());
      PstUtils.setInt(pst, 30, MISNumberUtils.changeBool2Number(vo.getCcardDone()));
      PstUtils.setString(pst, 31, vo.getCcardDetail());
      
      PstUtils.setString(pst, 32, vo.getTravelComment());
      PstUtils.setString(pst, 33, MISBooleanUtils.toYesNo(vo.getAirportForm()));
      PstUtils.setLong(pst, 34, vo.getAccommodationPk());
      PstUtils.setString(pst, 35, vo.getUoComment());
      PstUtils.setInt(pst, 36, MISNumberUtils.changeBool2Number(vo.getAccomDone()));
      PstUtils.setLong(pst, 37, vo.getHotelAccomPk());
      PstUtils.setInt(pst, 38, MISNumberUtils.changeBool2Number(vo.getRemoteUser()));
      PstUtils.setString(pst, 39, vo.getSiteRequestStatus());
      // Key of the row to update. A key with no matching row gives an update count of 0 and the
      // SQLException below.
      PstUtils.setLong(pst, 40, vo.getPk());

      // execute statement
      int updateCount = pst.executeUpdate();

      if (updateCount < 1)
        throw new SQLException("No rows have been updated");
      
      // The guard skips building the message string when debug logging is off.
      if (LOG.isDebugEnabled()) {
        LOG.debug("store: updated " + updateCount + " rows" );
      }
    } finally {
      DAOUtils.closeConnection(pst, connection);
    }
  }

  /**
   * Public, so callers can validate a VO without touching the database. It only delegates to
   * vo.checkValues, with create true when called from create and false when called from store, and
   * it lets VOValidateException propagate to the caller.
   */
  public void checkAndCompleteData(ExpSessionParticipantVO vo, boolean create) throws VOValidateException {
    MISCheckUtils.assertParam(vo, "vo");

    vo.checkValues(create);
  }

}
