/*
 * Maps in-house experiment records between InhouseExpVO objects and the LOCAL_MESURE table through
 * one shared singleton. Each public method opens its own connection from the "jdbc/SMIS-DS" data
 * source, binds values by position into one of the fixed SQL strings below, runs it and closes the
 * statement and connection in a finally block. Deletion is logical: remove only flags
 * LOCMES_EFFACE, and load and the finders read only rows where that flag is null. create and store
 * first call checkAndCompleteData, which assigns a new category counter on create and, on update,
 * reloads the stored row and refuses any change to category code or counter. Start and end
 * timestamps are split into a date column and a time-string column on write and joined again on
 * read.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.InhouseExpVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISNumberUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

public class InhouseExpDAO {

   /**
    * Shared logger for the error reports and the debug traces of generated SQL.
    */
   private static final Logger LOG = Logger.getLogger(InhouseExpDAO.class);

   /**
    * Name of the database sequence that create reads through DAOUtils.getNextSequenceValue to get
    * each new LOCMES_NO before the insert.
    */
   private static final String PK_SEQ = "SEQ_LOCMES_NO";


   /**
    * Inserts one full row. Its placeholders are bound by index in create, in the same order as the
    * column list: parameter 1 is the key, 2 to 66 are the data columns, and 67 and 68 are UCR and
    * UDM, while DCR and DDM take sysdate on the database. Adding or moving a column means shifting
    * every later index in create, and the matching ones in STORE_STATEMENT and store.
    */
   private static final String CREATE_STATEMENT =
      "INSERT INTO LOCAL_MESURE ( " +
      "LOCMES_NO, " +
      "LOCMES_RUN_NO, " +
      "LOCMES_DATE_EDITION, " +
      "LOCMES_CATEG_CODE, " +
      "LOCMES_CATEG_CPT, " +
      "LOCMES_TITLE, " +
      "LOCMES_INSTR_NO, " +
      "LOCMES_DATE_DEB, " +
      "LOCMES_TIME_DEB, " +
      "LOCMES_DATE_FIN, " +
      "LOCMES_TIME_FIN, " +
      "LOCMES_SC_MAT_LC, " +
      "LOCMES_SC_MAT_PART1, " +
      "LOCMES_SC_MAT_PART2, " +
      "LOCMES_SC_MAT_PART3, " +
      "LOCMES_SC_MAT_PART4, " +
      "LOCMES_SC_MAT_PART5, " +
      "LOCMES_SC_MAT_PART6, " +
      "LOCMES_SC_MAT_PART7, " +
      "LOCMES_SC_MAT_PART8, " +
      "LOCMES_SC_MAT_PART9, " +
      "LOCMES_SC_MAT_PART10, " +
      "LOCMES_SC_MAT_PART11, " +
      "LOCMES_SC_MAT_PART12, " +
      "LOCMES_SC_MAT_PART13, " +
      "LOCMES_SC_MAT_PART14, " +
      "LOCMES_SC_MAT_PART15, " +
      "LOCMES_SC_MAT_PART16, " +
      "LOCMES_OPMODE_NO, " +
      "LOCMES_SAFMEASURE, " +
      "LOCMES_SAFEDITION_NO, " +
      "LOCMES_SAFINSTRUCTION_NO, " +
      "LOCMES_ENV_CRYOSTAT, " +
      "LOCMES_ENV_CRYOGAS, " +
      "LOCMES_ENV_REFRIG, " +
      "LOCMES_ENV_MAGNET, " +
      "LOCMES_ENV_LASER, " +
      "LOCMES_ENV_FURNACE, " +
      "LOCMES_ENV_PRESS_HIGH, " +
      "LOCMES_ENV_OTHERS, " +
      "LOCMES_ENV_PRESS_FROM, " +
      "LOCMES_ENV_PRESS_TO, " +
      "LOCMES_ENV_TEMP_FROM, " +
      "LOCMES_ENV_TEMP_TO, " +
      "LOCMES_ENV_EQUIP, " +
      "LOCMES_SMPL_SUBSTANCE, " +
      "LOCMES_SMPL_POWDER, " +
      "LOCMES_SMPL_LIQUID, " +
      "LOCMES_SMPL_GAS, " +
      "LOCMES_SMPL_MULTILAYER, " +
      "LOCMES_SMPL_SING_CRYST, " +
      "LOCMES_SMPL_MASS, " +
      "LOCMES_SMPL_CONTAINER, " +
      "LOCMES_SAFE_RADIOACT, " +
      "LOCMES_SAFE_CONTAM, " +
      "LOCMES_SAFE_TOXIC, " +
      "LOCMES_SAFE_CORROS, " +
      "LOCMES_SAFE_OXID, " +
      "LOCMES_SAFE_EXPLOS, " +
      "LOCMES_SAFE_INFLAM, " +
      "LOCMES_SAFE_BIOHAZARD, " +
      "LOCMES_SAFE_NO_RISK, " +
      "LOCMES_SAFE_DANGER, " +
      "LOCMES_SAFE_RISK_EXPLAN, " +
      "LOCMES_SAFE_ANIMALS, " +
      "LOCMES_PRINTED_DATE, " +
      "UCR, " +
      "DCR, " +
      "UDM, " +
      "DDM " +
      ") " +
      "VALUES " +
      "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,sysdate,?,sysdate)";


   /**
    * Logical delete: the row stays in the table and only the flag is set. This statement does not
    * test the flag, so removing an already removed key still matches one row.
    */
   private static final String REMOVE_STATEMENT =
      "UPDATE LOCAL_MESURE SET LOCMES_EFFACE = 'Y' WHERE LOCMES_NO = ?";


   /**
    * Rewrites every data column of one row. Parameters 1 to 65 follow the same column order as
    * create's 2 to 66, parameter 66 is UDM and 67 is the key in the WHERE clause. LOCMES_NO, UCR
    * and DCR are never changed, and DDM takes sysdate.
    */
   private static final String STORE_STATEMENT =
      "UPDATE LOCAL_MESURE SET " +
      "LOCMES_RUN_NO = ?, " +
      "LOCMES_DATE_EDITION = ?, " +
      "LOCMES_CATEG_CODE = ?, " +
      "LOCMES_CATEG_CPT = ?, " +
      "LOCMES_TITLE = ?, " +
      "LOCMES_INSTR_NO = ?, " +
      "LOCMES_DATE_DEB = ?, " +
      "LOCMES_TIME_DEB = ?, " +
      "LOCMES_DATE_FIN = ?, " +
      "LOCMES_TIME_FIN = ?, " +
      "LOCMES_SC_MAT_LC = ?, " +
      "LOCMES_SC_MAT_PART1 = ?, " +
      "LOCMES_SC_MAT_PART2 = ?, " +
      "LOCMES_SC_MAT_PART3 = ?, " +
      "LOCMES_SC_MAT_PART4 = ?, " +
      "LOCMES_SC_MAT_PART5 = ?, " +
      "LOCMES_SC_MAT_PART6 = ?, " +
      "LOCMES_SC_MAT_PART7 = ?, " +
      "LOCMES_SC_MAT_PART8 = ?, " +
      "LOCMES_SC_MAT_PART9 = ?, " +
      "LOCMES_SC_MAT_PART10 = ?, " +
      "LOCMES_SC_MAT_PART11 = ?, " +
      "LOCMES_SC_MAT_PART12 = ?, " +
      "LOCMES_SC_MAT_PART13 = ?, " +
      "LOCMES_SC_MAT_PART14 = ?, " +
      "LOCMES_SC_MAT_PART15 = ?, " +
      "LOCMES_SC_MAT_PART16 = ?, " +
      "LOCMES_OPMODE_NO = ?, " +
      "LOCMES_SAFMEASURE = ?, " +
      "LOCMES_SAFEDITION_NO = ?, " +
      "LOCMES_SAFINSTRUCTION_NO = ?, " +
      "LOCMES_ENV_CRYOSTAT = ?, " +
      "LOCMES_ENV_CRYOGAS = ?, " +
      "LOCMES_ENV_REFRIG = ?, " +
      "LOCMES_ENV_MAGNET = ?, " +
      "LOCMES_ENV_LASER = ?, " +
      "LOCMES_ENV_FURNACE = ?, " +
      "LOCMES_ENV_PRESS_HIGH = ?, " +
      "LOCMES_ENV_OTHERS = ?, " +
      "LOCMES_ENV_PRESS_FROM = ?, " +
      "LOCMES_ENV_PRESS_TO = ?, " +
      "LOCMES_ENV_TEMP_FROM = ?, " +
      "LOCMES_ENV_TEMP_TO = ?, " +
      "LOCMES_ENV_EQUIP = ?, " +
      "LOCMES_SMPL_SUBSTANCE = ?, " +
      "LOCMES_SMPL_POWDER = ?, " +
      "LOCMES_SMPL_LIQUID = ?, " +
      "LOCMES_SMPL_GAS = ?, " +
      "LOCMES_SMPL_MULTILAYER = ?, " +
      "LOCMES_SMPL_SING_CRYST = ?, " +
      "LOCMES_SMPL_MASS = ?, " +
      "LOCMES_SMPL_CONTAINER = ?, " +
      "LOCMES_SAFE_RADIOACT = ?, " +
      "LOCMES_SAFE_CONTAM = ?, " +
      "LOCMES_SAFE_TOXIC = ?, " +
      "LOCMES_SAFE_CORROS = ?, " +
      "LOCMES_SAFE_OXID = ?, " +
      "LOCMES_SAFE_EXPLOS = ?, " +
      "LOCMES_SAFE_INFLAM = ?, " +
      "LOCMES_SAFE_BIOHAZARD = ?, " +
      "LOCMES_SAFE_NO_RISK = ?, " +
      "LOCMES_SAFE_DANGER = ?, " +
      "LOCMES_SAFE_RISK_EXPLAN = ?, " +
      "LOCMES_SAFE_ANIMALS = ?, " +
      "LOCMES_PRINTED_DATE = ?, " +
      "UDM = ?, " +
      "DDM = sysdate where LOCMES_NO = ?";


   /**
    * Reads back every column that create writes except the audit columns. The only parameter is
    * the key, and a row whose delete flag is set returns nothing, so load treats it as absent.
    */
   private static final String LOAD_STATEMENT =
      "SELECT " +
      "LOCMES_NO, " +
      "LOCMES_RUN_NO, " +
      "LOCMES_DATE_EDITION, " +
      "LOCMES_CATEG_CODE, " +
      "LOCMES_CATEG_CPT, " +
      "LOCMES_TITLE, " +
      "LOCMES_INSTR_NO, " +
      "LOCMES_DATE_DEB, " +
      "LOCMES_TIME_DEB, " +
      "LOCMES_DATE_FIN, " +
      "LOCMES_TIME_FIN, " +
      "LOCMES_SC_MAT_LC, " +
      "LOCMES_SC_MAT_PART1, " +
      "LOCMES_SC_MAT_PART2, " +
      "LOCMES_SC_MAT_PART3, " +
      "LOCMES_SC_MAT_PART4, " +
      "LOCMES_SC_MAT_PART5, " +
      "LOCMES_SC_MAT_PART6, " +
      "LOCMES_SC_MAT_PART7, " +
      "LOCMES_SC_MAT_PART8, " +
      "LOCMES_SC_MAT_PART9, " +
      "LOCMES_SC_MAT_PART10, " +
      "LOCMES_SC_MAT_PART11, " +
      "LOCMES_SC_MAT_PART12, " +
      "LOCMES_SC_MAT_PART13, " +
      "LOCMES_SC_MAT_PART14, " +
      "LOCMES_SC_MAT_PART15, " +
      "LOCMES_SC_MAT_PART16, " +
      "LOCMES_OPMODE_NO, " +
      "LOCMES_SAFMEASURE, " +
      "LOCMES_SAFEDITION_NO, " +
      "LOCMES_SAFINSTRUCTION_NO, " +
      "LOCMES_ENV_CRYOSTAT, " +
      "LOCMES_ENV_CRYOGAS, " +
      "LOCMES_ENV_REFRIG, " +
      "LOCMES_ENV_MAGNET, " +
      "LOCMES_ENV_LASER, " +
      "LOCMES_ENV_FURNACE, " +
      "LOCMES_ENV_PRESS_HIGH, " +
      "LOCMES_ENV_OTHERS, " +
      "LOCMES_ENV_PRESS_FROM, " +
      "LOCMES_ENV_PRESS_TO, " +
      "LOCMES_ENV_TEMP_FROM, " +
      "LOCMES_ENV_TEMP_TO, " +
      "LOCMES_ENV_EQUIP, " +
      "LOCMES_SMPL_SUBSTANCE, " +
      "LOCMES_SMPL_POWDER, " +
      "LOCMES_SMPL_LIQUID, " +
      "LOCMES_SMPL_GAS, " +
      "LOCMES_SMPL_MULTILAYER, " +
      "LOCMES_SMPL_SING_CRYST, " +
      "LOCMES_SMPL_MASS, " +
      "LOCMES_SMPL_CONTAINER, " +
      "LOCMES_SAFE_RADIOACT, " +
      "LOCMES_SAFE_CONTAM, " +
      "LOCMES_SAFE_TOXIC, " +
      "LOCMES_SAFE_CORROS, " +
      "LOCMES_SAFE_OXID, " +
      "LOCMES_SAFE_EXPLOS, " +
      "LOCMES_SAFE_INFLAM, " +
      "LOCMES_SAFE_BIOHAZARD, " +
      "LOCMES_SAFE_NO_RISK, " +
      "LOCMES_SAFE_DANGER, " +
      "LOCMES_SAFE_RISK_EXPLAN, " +
      "LOCMES_SAFE_ANIMALS, " +
      "LOCMES_PRINTED_DATE " +
      "from LOCAL_MESURE where LOCMES_NO = ? and LOCMES_EFFACE is null";


   /**
    * Existence check by key that also skips logically deleted rows.
    */
   private static final String FIND_BY_PK_STATEMENT =
      "SELECT LOCMES_NO from LOCAL_MESURE where LOCMES_NO = ? and LOCMES_EFFACE is null";


   /**
    * Looks up a live row by category code and counter. Both are bound parameters.
    */
   private static final String FIND_BY_CATEG_CODE_AND_COUNTER_STATEMENT =
      "SELECT LOCMES_NO from LOCAL_MESURE where LOCMES_CATEG_CODE = ? and LOCMES_CATEG_CPT = ? and LOCMES_EFFACE is null";


   /**
    * Conflict search in two stages. The inner query preselects live rows on the given instrument
    * whose date-only start or end lies in the window from trunc(start) to trunc(end + 1), or that
    * span that window. The outer query rebuilds full start and end timestamps with the database
    * function setTimeOfDate and keeps intervals that overlap the requested one. Because of the
    * strict comparisons, intervals that only touch are not conflicts: an existing 08:00 to 12:00
    * and a new 12:00 to 14:00 pass all three tests, while a new 11:00 to 13:00 fails the second
    * test and is reported. nvl maps a null key to -1, so "not LOCMES_NO = ?" stays defined for a
    * record that has not been saved yet. Without it, the test would be unknown for every row and
    * the query would return nothing.
    */
   private static final String FIND_CONFLICTS_STATEMENT =
      "SELECT LOCMES_NO from (" +
      "SELECT LOCMES_NO, " +
      "Esrf_Smisserver_Dao_Pkg.setTimeOfDate(LOCMES_DATE_DEB,LOCMES_TIME_DEB) as expStartdate, " +
      "Esrf_Smisserver_Dao_Pkg.setTimeOfDate(LOCMES_DATE_FIN,LOCMES_TIME_FIN) as expEnddate " +
      "from LOCAL_MESURE, (SELECT trunc(? + 0) as preselectStartdate from DUAL), (SELECT trunc(? + 1) as preselectEnddate from DUAL) " +
        "where LOCMES_EFFACE is null " +
        "and LOCMES_INSTR_NO = ? " +
        "and not LOCMES_NO = nvl(?, -1) " +
        "and ((preselectStartdate <= LOCMES_DATE_DEB and LOCMES_DATE_DEB <= preselectEnddate) " +
          "or (preselectStartdate <= LOCMES_DATE_FIN and LOCMES_DATE_FIN <= preselectEnddate) " +
          "or (preselectStartdate >= LOCMES_DATE_DEB and preselectEnddate <= LOCMES_DATE_FIN))), " +
      "(SELECT (? + 0) as startdate from DUAL), " +
      "(SELECT (? + 0) as enddate from DUAL) " +
      "where (startdate <= expStartdate and expStartdate < enddate) " +
      "or (startdate < expEnddate and expEnddate <= enddate) " +
      "or (startdate > expStartdate and enddate < expEnddate)";


   /**
    * Joins the sub-queries of the complex finder so that every given criterion must hold at once.
    */
   private static final String INTERSECT_STATEMENT = " INTERSECT ";
   /**
    * Joins alternatives inside the category criterion when several categories are given.
    */
   private static final String UNION_STATEMENT = " UNION ";
   /**
    * Matches the given keys against the local-contact column LOCMES_SC_MAT_LC. The
    * MPS-IN-CONDITION token is replaced by PstUtils.setInCondition before the statement is
    * prepared.
    */
   private static final String FIND_COMPLEX_BY_MPS_STATEMENT =
      "SELECT locmes_no " +
      "FROM LOCAL_MESURE " +
      "WHERE locmes_efface IS NULL " +
      "AND locmes_sc_mat_lc IN ( MPS-IN-CONDITION )";

   /**
    * Matches a participant key in any of the sixteen participant columns. The token appears
    * sixteen times, so the substitution must replace every occurrence or the result is not valid
    * SQL.
    */
   private static final String FIND_COMPLEX_BY_PARTICIPANTS_STATEMENT =
      "SELECT locmes_no " +
      "FROM LOCAL_MESURE " +
      "WHERE locmes_efface IS NULL AND " +
        "( "
         + "locmes_sc_mat_part1 IN ( PARTICIPANTS-IN-CONDITION ) OR "
         + "locmes_sc_mat_part2 IN ( PARTICIPANTS-IN-CONDITION ) OR "
         + "locmes_sc_mat_part3 IN ( PARTICIPANTS-IN-CONDITION ) OR "
         + "locmes_sc_mat_part4 IN ( PARTICIPANTS-IN-CONDITION ) OR "
         + "locmes_sc_mat_part5 IN ( PARTICIPANTS-IN-CONDITION ) OR "
         + "locmes_sc_mat_part6 IN ( PARTICIPANTS-IN-CONDITION ) OR "
         + "locmes_sc_mat_part7 IN ( PARTICIPANTS-IN-CONDITION ) OR "
         + "locmes_sc_mat_part8 IN ( PARTICIPANTS-IN-CONDITION ) OR "
         + "locmes_sc_mat_part9 IN ( PARTICIPANTS-IN-CONDITION ) OR "
         + "locmes_sc_mat_part10 IN ( PARTICIPANTS-IN-CONDITION ) OR "
         + "locmes_sc_mat_part11 IN ( PARTICIPANTS-IN-CONDITION ) OR "
         + "locmes_sc_mat_part12 IN ( PARTICIPANTS-IN-CONDITION ) OR "
         + "locmes_sc_mat_part13 IN ( PARTICIPANTS-IN-CONDITION ) OR "
         + "locmes_sc_mat_part14 IN ( PARTICIPANTS-IN-CONDITION ) OR "
         + "locmes_sc_mat_part15 IN ( PARTICIPANTS-IN-CONDITION ) OR "
         + "locmes_sc_mat_part16 IN ( PARTICIPANTS-IN-CONDITION )"
         + " )";

   /**
    * Restricts the results to the given instrument keys through the BEAMLINE-IN-CONDITION token.
    */
   private static final String FIND_COMPLEX_BY_BEAMLINE_STATEMENT =
      "SELECT locmes_no " +
      "FROM LOCAL_MESURE " +
      "WHERE locmes_efface IS NULL " +
      "AND locmes_instr_no IN ( BEAMLINE-IN-CONDITION )";

   /**
    * Three scalar sub-queries supply a code, a lower counter bound and an upper counter bound. A
    * null bound leaves that side open: code X with start 5 and end null matches counters 5 and
    * above for X. The values are written into the text by PstUtils.setFixedParams, not bound at
    * execution.
    */
   private static final String FIND_COMPLEX_BY_CATEG_CODE_AND_COUNTER_STATEMENT =
      "SELECT locmes_no " +
      "FROM LOCAL_MESURE, " +
        "(select ? as myCode from dual), " +
        "(select ? as myCntStart from dual), " +
        "(select ? as myCntEnd from dual) " +
        "WHERE locmes_efface IS NULL " +
        "AND locmes_categ_code = myCode " +
        "AND (myCntStart is null OR locmes_categ_cpt >= myCntStart) " +
        "AND (myCntEnd is null OR locmes_categ_cpt <= myCntEnd)";

   /**
    * Keeps experiments whose date-only start is on or after the given day. The caller strips the
    * time first, so an experiment starting that same day is included.
    */
   private static final String FIND_COMPLEX_BY_START_DATE_STATEMENT =
      "SELECT locmes_no " +
      "FROM LOCAL_MESURE " +
      "WHERE locmes_efface IS NULL " +
      "AND locmes_date_deb >= ?";

   /**
    * Keeps experiments whose date-only end is on or before the given day. Combined with the
    * start-date criterion, it keeps experiments that lie wholly inside the range.
    */
   private static final String FIND_COMPLEX_BY_END_DATE_STATEMENT =
      "SELECT locmes_no " +
      "FROM LOCAL_MESURE " +
      "WHERE locmes_efface IS NULL " +
      "AND locmes_date_fin <= ?";

   /**
    * Restricts the results to the given run keys through the RUN-IN-CONDITION token.
    */
   private static final String FIND_COMPLEX_BY_RUNS_STATEMENT =
      "SELECT locmes_no " +
      "FROM LOCAL_MESURE " +
      "WHERE locmes_efface IS NULL " +
      "AND locmes_run_no IN ( RUN-IN-CONDITION )";

   /**
    * Finds live experiments that start in the window, end in it, or span it, on any of the listed
    * instruments. Both bounds are inclusive, and the results are sorted by start date and then end
    * date. IN-CONDITION is replaced with a comma-separated key list in findByDatesAndBeamlines.
    */
   private static final String FIND_BY_DATES_AND_BEAMLINES_STATEMENT =
      "SELECT locmes_no " +
      "from LOCAL_MESURE, " +
        "(SELECT ? as startdate, ? as enddate from DUAL) " +
        "where LOCMES_EFFACE is null " +
          "and ((LOCMES_DATE_DEB >= startdate and LOCMES_DATE_DEB <= enddate) " +
            "or (LOCMES_DATE_FIN >= startdate and LOCMES_DATE_FIN <= enddate) " +
            "or (LOCMES_DATE_DEB < startdate and LOCMES_DATE_FIN > enddate)) " +
            "and LOCMES_INSTR_NO in ( IN-CONDITION ) " +
            "order by LOCMES_DATE_DEB, LOCMES_DATE_FIN";

   /**
    * Replaces one local contact by another in every row that has it, including logically deleted
    * rows, since there is no test on the delete flag.
    */
   private static final String LC_HAS_CHANGED =
      "update LOCAL_MESURE set LOCMES_SC_MAT_LC = ? where LOCMES_SC_MAT_LC = ?";

   /**
    * Eagerly created single instance. The class keeps no mutable fields, and each call uses its
    * own connection, so callers can share it.
    */
   private static InhouseExpDAO instance = new InhouseExpDAO();
   
   /**
    * Private, so getInstance is the only way to obtain the DAO.
    */
   private InhouseExpDAO() {
      
   }
   
   public static InhouseExpDAO getInstance() {
      return instance;
   }
   
   /**
    * Validates and completes the VO, draws a new key, inserts the row and returns the same object,
    * which now carries its key and category counter.
    */
   public InhouseExpVO create(InhouseExpVO inhouseExp)
   throws SQLException, VOValidateException {
      MISCheckUtils.assertParam(inhouseExp, "inhouseExp");
      // check data of new inhouse-exp
      checkAndCompleteData(inhouseExp, true);
      // checkAndCompleteData has already run at this point, so validation and the category counter
      // increment happen before this method opens its own connection.
      PreparedStatement pst = null;
      Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
      Long newPk = null;
      try {
         // The key comes from the sequence and is written into the VO before binding, so parameter
         // 1 and the returned object hold the same value.
         newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
         inhouseExp.setPk(newPk);
         pst = connection.prepareStatement(CREATE_STATEMENT);
         PstUtils.setLong(pst, 1, inhouseExp.getPk());
         PstUtils.setLong(pst, 2, inhouseExp.getRunPk());
         // The processing date is stored as a full timestamp, unlike the start and end dates,
         // which are split.
         PstUtils.setTimestamp(pst, 3, inhouseExp.getProcessingDate());
         PstUtils.setString(pst, 4, inhouseExp.getCategoryCode());
         PstUtils.setInt(pst, 5, inhouseExp.getCategoryCounter());
         PstUtils.setString(pst, 6, inhouseExp.getTitle());
         PstUtils.setLong(pst, 7, inhouseExp.getBeamlinePk());
         // The start date is stored as the day with its time removed, plus a separate time string
         // in the next column. load rebuilds it by appending ":00,000" to that string, so
         // timeToString and load must agree on its format.
         PstUtils.setTimestamp(pst, 8, MISDateUtils.removeTimeFromDate(inhouseExp.getStartDate()));
         PstUtils.setString(pst, 9, MISDateUtils.timeToString(inhouseExp.getStartDate()));
         PstUtils.setTimestamp(pst, 10, MISDateUtils.removeTimeFromDate(inhouseExp.getEndDate()));
         PstUtils.setString(pst, 11, MISDateUtils.timeToString(inhouseExp.getEndDate()));
         PstUtils.setLong(pst, 12, inhouseExp.getLocalContactPk());
         // Elements 0 to 15 of the participant array fill PART1 to PART16 in order. Only these
         // sixteen indices are read, so any participant beyond index 15 is not written.
         PstUtils.setLong(pst, 13, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 0)); 
         PstUtils.setLong(pst, 14, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 1)); 
         PstUtils.setLong(pst, 15, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 2)); 
         PstUtils.setLong(pst, 16, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 3));
         PstUtils.setLong(pst, 17, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 4));
         PstUtils.setLong(pst, 18, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 5));
         PstUtils.setLong(pst, 19, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 6));
         PstUtils.setLong(pst, 20, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 7));
         PstUtils.setLong(pst, 21, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 8));
         PstUtils.setLong(pst, 22, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 9)); 
         PstUtils.setLong(pst, 23, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 10));
         PstUtils.setLong(pst, 24, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 11));
         PstUtils.setLong(pst, 25, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 12));
         PstUtils.setLong(pst, 26, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 13));
         PstUtils.setLong(pst, 27, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 14));
         PstUtils.setLong(pst, 28, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 15));
         // From here on, the indices are exactly one higher than in store, because the key is
         // parameter 1 here but the last parameter there.
         PstUtils.setLong(pst, 29, inhouseExp.getOpmodePk());
         PstUtils.setString(pst, 30, inhouseExp.getSafetyMeasures());
         PstUtils.setLong(pst, 31, inhouseExp.getSafetyStatusChangedPk());
         PstUtils.setLong(pst, 32, inhouseExp.getSafetyInstructionPk());
         // Boolean flags are written as strings through changeTrue2Yes. load turns them back with
         // MISStringUtils.toBooleanObj, so both conversions must stay paired for every flag
         // column.
         PstUtils.setString(pst, 33, MISStringUtils.changeTrue2Yes(inhouseExp.getCryostatEnv()));
         PstUtils.setString(pst, 34, MISStringUtils.changeTrue2Yes(inhouseExp.getCryogasEnv()));
         PstUtils.setString(pst, 35, MISStringUtils.changeTrue2Yes(inhouseExp.getClosedCycleRefrigeratorEnv()));
         PstUtils.setString(pst, 36, MISStringUtils.changeTrue2Yes(inhouseExp.getMagnetEnv()));
         PstUtils.setString(pst, 37, MISStringUtils.changeTrue2Yes(inhouseExp.getLaserEnv()));
         PstUtils.setString(pst, 38, MISStringUtils.changeTrue2Yes(inhouseExp.getFurnaceEnv()));
         PstUtils.setString(pst, 39, MISStringUtils.changeTrue2Yes(inhouseExp.getHighPressureEnv()));
         PstUtils.setString(pst, 40, inhouseExp.getOtherEquipmentEnv());
         // Pressure, temperature and sample-mass values are bound as integers, so the VO holds
         // them as whole numbers.
         PstUtils.setInt(pst, 41, inhouseExp.getPressureFromEnv());
         PstUtils.setInt(pst, 42, inhouseExp.getPressureToEnv());
         PstUtils.setInt(pst, 43, inhouseExp.getTempFromEnv());
         PstUtils.setInt(pst, 44, inhouseExp.getTempToEnv());
         PstUtils.setString(pst, 45, inhouseExp.getDescriptionOfOtherEquipmentEnv());
         PstUtils.setString(pst, 46, inhouseExp.getSampleSubstance());
         PstUtils.setString(pst, 47, MISStringUtils.changeTrue2Yes(inhouseExp.getSamplePowder()));
         PstUtils.setString(pst, 48, MISStringUtils.changeTrue2Yes(inhouseExp.getSampleLiquid()));
         PstUtils.setString(pst, 49, MISStringUtils.changeTrue2Yes(inhouseExp.getSampleGas()));
         PstUtils.setString(pst, 50, MISStringUtils.changeTrue2Yes(inhouseExp.getSampleMultilayer()));
         PstUtils.setString(pst, 51, MISStringUtils.changeTrue2Yes(inhouseExp.getSampleSingleCrystal()));
         PstUtils.setInt(pst, 52, inhouseExp.getSampleMass());
         PstUtils.setString(pst, 53, inhouseExp.getSampleContainer());
         PstUtils.setString(pst, 54, MISStringUtils.changeTrue2Yes(inhouseExp.getRadioactive()));
         PstUtils.setString(pst, 55, MISStringUtils.changeTrue2Yes(inhouseExp.getContaminant()));
         PstUtils.setString(pst, 56, MISStringUtils.changeTrue2Yes(inhouseExp.getToxic()));
         PstUtils.setString(pst, 57, MISStringUtils.changeTrue2Yes(inhouseExp.getCorrosive()));
         PstUtils.setString(pst, 58, MISStringUtils.changeTrue2Yes(inhouseExp.getOxidizing()));
         PstUtils.setString(pst, 59, MISStringUtils.changeTrue2Yes(inhouseExp.getExplosive()));
         PstUtils.setString(pst, 60, MISStringUtils.changeTrue2Yes(inhouseExp.getInflammable()));
         PstUtils.setString(pst, 61, MISStringUtils.changeTrue2Yes(inhouseExp.getBioHazard()));
         PstUtils.setString(pst, 62, MISStringUtils.changeTrue2Yes(inhouseExp.getNoRisk()));
         PstUtils.setString(pst, 63, inhouseExp.getSafetyDanger());
         PstUtils.setString(pst, 64, inhouseExp.getSafetyRiskDetails());
         PstUtils.setString(pst, 65, MISStringUtils.changeTrue2Yes(inhouseExp.getAnimals()));
         // Parameter 66 is the last data column. Everything after it belongs to the audit columns.
         PstUtils.setTimestamp(pst, 66, inhouseExp.getSafPrintedDate());
         // Both the creator (UCR) and the last modifier (UDM) are set to the configured
         // application name. The matching dates come from sysdate in the SQL.
         PstUtils.setString(pst, 67, MISApplicationProperties.getInstance().getProperty("app.name"));
         PstUtils.setString(pst, 68, MISApplicationProperties.getInstance().getProperty("app.name"));
   
         // An insert that reports no row is turned into an SQLException, so callers never receive
         // a VO for a row that was not written.
         int updateCount = pst.executeUpdate();
         if (updateCount < 1) throw new SQLException("No rows have been updated");
         
      } finally {
         // Runs on success and on any exception, releasing the statement and connection obtained
         // above.
         DAOUtils.closeConnection(pst, connection);
      }

      // Returns the caller's own object, now completed with the new key and the counter set during
      // validation.
      return inhouseExp;
   }
   
   /**
    * Marks the row as deleted. It throws an SQLException when no row has this key, but succeeds
    * for a row that is already marked.
    */
   public void remove(Long pk) throws SQLException {
      MISCheckUtils.assertParam(pk, "pk");
      PreparedStatement pst = null;
      Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
      try {
         // The single parameter is the key in the WHERE clause.
         pst = connection.prepareStatement(REMOVE_STATEMENT);
         // first param is inhouse-experiment pk
         PstUtils.setLong(pst, 1, pk);

         // A zero count means the key does not exist at all.
         int updateCount = pst.executeUpdate();
         if (updateCount < 1) throw new SQLException("No rows have been marked deleted");
      } finally {
         DAOUtils.closeConnection(pst, connection);
      }

   }

   /**
    * Returns the given key when a live row with that key exists, and null otherwise. Callers can
    * therefore use it as an existence test.
    */
   public Long findByPK(Long pk) throws SQLException {
      MISCheckUtils.assertParam(pk, "pk");
      PreparedStatement pst = null;
      Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
      try {
         pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
         // first param is inhouse-experiment pk
         PstUtils.setLong(pst, 1, pk);
         
         // Only the presence of a row matters, so no column is read.
         ResultSet rs = pst.executeQuery();
         if (rs.next()) return pk;
         return null;
      } finally {
         DAOUtils.closeConnection(pst, connection);
      }
   }

   /**
    * Returns the key of the live experiment with this category code and counter, or null when
    * there is none. Both arguments are required.
    */
   public Long findByCategoryCodeAndCounter(String categCode, Integer counter)
   throws SQLException {
      MISCheckUtils.assertParam(categCode, "categCode");
      MISCheckUtils.assertParam(counter, "counter");
      PreparedStatement pst = null;
      Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
      try {
         pst = connection.prepareStatement(FIND_BY_CATEG_CODE_AND_COUNTER_STATEMENT);
         // first param is category-code
         PstUtils.setString(pst, 1, categCode);
         // second param is counter
         PstUtils.setInt(pst, 2, counter);
         
         ResultSet rs = pst.executeQuery();
         // there should be none or only one entry
         if (!rs.next()) return null;
         // Only the first row is read, so if duplicates ever exist, the one returned depends on
         // database order.
         return RsUtils.getLong(rs, "LOCMES_NO");
      } finally {
         DAOUtils.closeConnection(pst, connection);
      }
   }

   /**
    * Returns the keys of live experiments on the same instrument whose time span overlaps the
    * given one. inhouseExpPk is not required: for an existing experiment it excludes that row from
    * its own conflicts, and for a new one it may be null.
    */
   public Collection findConflicts(Long inhouseExpPk, Long beamlinePk, Date startDate, Date endDate)
   throws SQLException {
      MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
      MISCheckUtils.assertParam(startDate, "startDate");
      MISCheckUtils.assertParam(endDate, "endDate");
      PreparedStatement pst = null;
      Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
      try {
         // The list is created before the query, so a search without matches returns an empty
         // collection, never null.
         ArrayList res = new ArrayList();
         // The same start and end dates are bound twice: parameters 1 and 2 feed the day-level
         // preselection, and 5 and 6 feed the exact timestamp comparison.
         pst = connection.prepareStatement(FIND_CONFLICTS_STATEMENT);
         // first param is start-date for preselect
         PstUtils.setTimestamp(pst, 1, startDate);
         // second param is end-date for preselect
         PstUtils.setTimestamp(pst, 2, endDate);
         // third param is beamlinePk
         PstUtils.setLong(pst, 3, beamlinePk);
         // fourth param is inhouseExpPk
         PstUtils.setLong(pst, 4, inhouseExpPk);
         // fifth param is start-date for exact search
         PstUtils.setTimestamp(pst, 5, startDate);
         // sixth param is end-date for exact search
         PstUtils.setTimestamp(pst, 6, endDate);
         
         ResultSet rs = pst.executeQuery();
         // if no entry is found nearly skip
         if (!rs.next()) return res;
         // step through records and read desired column
         while (!rs.isAfterLast()) {
            // The first next() call has already positioned the cursor on a row. Each pass reads
            // the key and then advances, stopping once isAfterLast reports the end.
            res.add(RsUtils.getLong(rs, "LOCMES_NO"));
            rs.next();
         }
         
         return res;
      } finally {
         DAOUtils.closeConnection(pst, connection);
      }
   }

   /**
    * Runs a search built from any mix of criteria, where every given criterion must match. It
    * returns the keys of matching live experiments as Long values. All values are written into the
    * SQL text, so the statement takes no bound parameters.
    */
   public Collection findByComplexParams (
         Long[] mainProposerPks, Long[] participantPks, Long[] beamlinePks,
         String[] categories, Integer[] counterStarts, Integer[] counterEnds,
         Date startDate, Date endDate, Long[] runPks )
   throws SQLException {
      // With no usable criterion, the builder returns an empty string, and this method rejects it
      // with an SQLException instead of running an empty query.
      String sql = prepareComplexParamFinderStatement(mainProposerPks, participantPks,
         beamlinePks, categories, counterStarts, counterEnds, startDate, endDate, runPks);
      if (sql == null || sql.length() == 0) throw new SQLException("Query is empty since no conditions have been defined!");
      PreparedStatement pst = null;
      Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
      
      try {
         pst = connection.prepareStatement(sql);
         
         // no additional parameters are needed to bind
   
         ResultSet rs = pst.executeQuery();
         // Empty when nothing matches; the read loop below works the same way as in findConflicts.
         ArrayList res = new ArrayList();
         // if no entry is found nearly skip
         if (!rs.next()) return res;
         // step through records and read desired column
         while (!rs.isAfterLast()) {
            res.add(RsUtils.getLong(rs, "LOCMES_NO"));
            rs.next();
         }
         
         return res;
      } finally {
         DAOUtils.closeConnection(pst, connection);
      }
   }

   /**
    * Builds the SQL for findByComplexParams by adding one sub-query per given criterion. INTERSECT
    * is inserted only once the buffer is non-empty, so the first criterion has no leading
    * operator. Example: participants {7} and a start date give "participants sub-query INTERSECT
    * start-date sub-query". The method only builds text and throws an SQLException when the
    * category arrays differ in length. It has package access, so it can be called without a
    * database.
    */
   String prepareComplexParamFinderStatement(Long[] mainProposerPks, Long[] participantPks,
         Long[] beamlinePks, String[] categories, Integer[] counterStarts,
         Integer[] counterEnds, Date startDate, Date endDate, Long[] runPks)
   throws SQLException {
      StringBuffer sql = new StringBuffer();

      // Each criterion is skipped when MISArrayUtils.isNull reports its array as absent.
      if (!MISArrayUtils.isNull(mainProposerPks)) {
         sql.append(PstUtils.setInCondition(FIND_COMPLEX_BY_MPS_STATEMENT,
               mainProposerPks, "MPS-IN-CONDITION", false));
      }

      if (!MISArrayUtils.isNull(participantPks)) {
         // This is the same test before every later criterion; without it, a query could start
         // with INTERSECT.
         if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
         sql.append(PstUtils.setInCondition(FIND_COMPLEX_BY_PARTICIPANTS_STATEMENT,
               participantPks, "PARTICIPANTS-IN-CONDITION", false));
      }

      if (!MISArrayUtils.isNull(beamlinePks)) {
         if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
         sql.append(PstUtils.setInCondition(FIND_COMPLEX_BY_BEAMLINE_STATEMENT,
               beamlinePks, "BEAMLINE-IN-CONDITION", false));
      }

      // The category criterion applies only when categories, counterStarts and counterEnds are all
      // given. If either counter array is null, the categories are left out of the search without
      // any error.
      if (!MISArrayUtils.isNull(categories) && counterStarts != null && counterEnds != null) {
         // Categories and counter bounds are paired by index, so all three arrays must have the
         // same length. Otherwise the mismatch is logged and an SQLException is thrown before any
         // SQL is run.
         if ((categories.length != counterStarts.length) || (categories.length != counterEnds.length)) {
            LOG.error("prepareComplexParamFinderStatement: category parameters have not the same length: " +
                  "categories=" + MISStringUtils.arrayToString(categories) + ", " +
                  "counterStarts=" + MISStringUtils.arrayToString(counterStarts) + ", " +
                  "counterEnds=" + MISStringUtils.arrayToString(counterEnds));
            throw new SQLException("Category parameters do not have the same length (category, counter start, counter end)!");
         }
         if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
         // A single category is added as one sub-query. Its counter bounds may be null elements,
         // which leave that side open.
         if(categories.length == 1) {
            sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_CATEG_CODE_AND_COUNTER_STATEMENT,
                  new Object[] { categories[0], counterStarts[0], counterEnds[0] }));
         } else {
            // Several categories are joined with UNION inside parentheses, so that together they
            // act as one operand of the intersection. In Oracle, UNION and INTERSECT have equal
            // precedence and run left to right, so without the parentheses an earlier INTERSECT
            // would bind only to the first category. Example: categories {A, B}, starts {1, null},
            // ends {10, null} give "( A with counter 1 to 10 UNION any B )".
            sql.append("( ");
            for (int i = 0; i < categories.length; i++) {
               if (i > 0) {
                  sql.append(UNION_STATEMENT);
               }
               sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_CATEG_CODE_AND_COUNTER_STATEMENT,
                     new Object[] { categories[i], counterStarts[i], counterEnds[i] }));
            }
            sql.append(") ");
         }
      }

      // The time is removed before the date is written into the text, because the compared column
      // holds only the day.
      if (startDate != null) {
         if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
         // Uses the setFixedParams overload with a trailing false flag, unlike the category case
         // above.
         sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_START_DATE_STATEMENT,
               new Date[] { MISDateUtils.removeTimeFromDate(startDate) }, false));
      }

      // The end-date criterion mirrors the start-date one, with the time removed the same way.
      if (endDate != null) {
         if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
         sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_END_DATE_STATEMENT,
               new Date[] { MISDateUtils.removeTimeFromDate(endDate) }, false));
      }

      // Run keys are the last criterion appended.
      if (!MISArrayUtils.isNull(runPks)) {
         if (sql.length() > 0) sql.append(INTERSECT_STATEMENT);
         sql.append(PstUtils.setInCondition(FIND_COMPLEX_BY_RUNS_STATEMENT,
               runPks, "RUN-IN-CONDITION", false));
      }
      
      // When no criterion applied, this is the empty string that findByComplexParams rejects.
      String sqlString = sql.toString();
      if (LOG.isDebugEnabled()) LOG.debug("prepareComplexParamFinderStatement: using sql="+sqlString);
      return sqlString;
   }

   /**
    * Returns the keys of live experiments on the listed instruments that start in, end in or span
    * the day range, sorted by start date and then end date. All three arguments are required, and
    * no element of beamlinePks may be null, since each one is turned into text with toString.
    */
   public Collection findByDatesAndBeamlines(Date startDate, Date endDate, Long[] beamlinePks)
   throws SQLException {
      // check parameters
      MISCheckUtils.assertParam(startDate, "startDate");
      MISCheckUtils.assertParam(endDate, "endDate");
      MISCheckUtils.assertParam(beamlinePks, "beamlinePks");
      // Both bounds are reduced to whole days because the compared columns hold dates without
      // times. The window therefore runs from the start day through the end day, both included.
      startDate = MISDateUtils.removeTimeFromDate(startDate);
      endDate = MISDateUtils.removeTimeFromDate(endDate);

      PreparedStatement pst = null;
      Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
      try {
         ArrayList res = new ArrayList();

         // With an empty instrument list, an IN clause would have no values, so an empty result is
         // returned without querying.
         if (beamlinePks.length == 0) return res;
         
         // add beamlines
         StringBuffer range = new StringBuffer("");
         // Builds the list as "k1, k2, ...", with a separator only between elements. Example: keys
         // {3, 15} give "3, 15".
         for (int i = 0; i < beamlinePks.length; i++) {
            range.append(beamlinePks[i].toString());
            if (i < (beamlinePks.length-1)) range.append(", ");
         }

         // replaceAll treats its first argument as a regular expression, and this token contains
         // no special characters. The token appears once in the statement.
         String sqlStatement = FIND_BY_DATES_AND_BEAMLINES_STATEMENT.replaceAll(
               "IN-CONDITION", range.toString());
         
         if (LOG.isDebugEnabled()) LOG.debug("findByDatesAndBeamlines: using sql-statement=" + sqlStatement);
         
         // Only the two dates are bound. The instrument keys are already part of the SQL text.
         pst = connection.prepareStatement(sqlStatement);
         // first param is start-date
         PstUtils.setTimestamp(pst, 1, startDate);
         // second param is end-date
         PstUtils.setTimestamp(pst, 2, endDate);

         // Rows are added in the order set by the statement's ORDER BY.
         ResultSet rs = pst.executeQuery();
         // if no entry is found nearly skip
         if (!rs.next()) return res;
         // step through records and read desired column
         while (!rs.isAfterLast()) {
            res.add(RsUtils.getLong(rs, "LOCMES_NO"));
            rs.next();
         }

         return res;
      } finally {
         DAOUtils.closeConnection(pst, connection);
      }
   }

   /**
    * Reads one experiment by key and returns a filled VO, or null when the row is missing or
    * logically deleted.
    */
   public InhouseExpVO load(Long pk) throws SQLException {
      // abort if params are not valid
      MISCheckUtils.assertParam(pk, "pk");

      // declare temporary variables
      PreparedStatement pst = null;
      // The connection is opened before the try block, and the finally block closes it on every
      // path, including the early null return.
      Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
      InhouseExpVO inhouseExp = null;

      try {
         pst = connection.prepareStatement(LOAD_STATEMENT);
         // first param is pk of experiment
         PstUtils.setLong(pst, 1, pk);

         // At most one row can match, since the query selects by key.
         ResultSet rs = pst.executeQuery();
         // if no entry is found then skip
         if (!rs.next()) return null;

         // Start and end are rebuilt by taking the stored day and applying the stored time string
         // with ":00,000" appended through MISDateUtils.setTimeOfDate. This reverses the split
         // done in create and store, and a string in the wrong format raises the ParseException
         // handled below.
         inhouseExp = new InhouseExpVO();
         // set pk of experiment
         inhouseExp.setPk(RsUtils.getLong(rs, "LOCMES_NO"));
         // set pk of single-investigation-run
         inhouseExp.setRunPk(RsUtils.getLong(rs, "LOCMES_RUN_NO"));
         // set processingDate of experiment
         inhouseExp.setProcessingDate(RsUtils.getTimestamp(rs, "LOCMES_DATE_EDITION"));
         // set categoryCode of experiment
         inhouseExp.setCategoryCode(RsUtils.getString(rs, "LOCMES_CATEG_CODE"));
         // set categoryCounter of experiment
         inhouseExp.setCategoryCounter(RsUtils.getInt(rs, "LOCMES_CATEG_CPT"));
         // set title of experiment
         inhouseExp.setTitle(RsUtils.getString(rs, "LOCMES_TITLE"));
         // set beamlinePk of experiment
         inhouseExp.setBeamlinePk(RsUtils.getLong(rs, "LOCMES_INSTR_NO"));
         // setup startDate
         // read date part
         Date tmpDate = RsUtils.getTimestamp(rs, "LOCMES_DATE_DEB");
         // read time part
         String tmpTime = RsUtils.getString(rs, "LOCMES_TIME_DEB") + ":00,000";
         // set startDate of experiment
         inhouseExp.setStartDate(MISDateUtils.setTimeOfDate(tmpDate, tmpTime));
         // setup endDate
         // read date part
         tmpDate = RsUtils.getTimestamp(rs, "LOCMES_DATE_FIN");
         // read time part
         tmpTime = RsUtils.getString(rs, "LOCMES_TIME_FIN") + ":00,000";
         // set endDate of experiment
         inhouseExp.setEndDate(MISDateUtils.setTimeOfDate(tmpDate, tmpTime));

         // load and set local-contact
         inhouseExp.setLocalContactPk(RsUtils.getLong(rs, "LOCMES_SC_MAT_LC"));
         // load participants
         Long[] participantPks = new Long[16];
         // Columns PART1 to PART16 fill indices 0 to 15, the reverse of create and store. Since
         // those methods write element i into column PART(i+1), the order left by sortNullElements
         // becomes the column order on the next store.
         participantPks[0] = RsUtils.getLong(rs, "LOCMES_SC_MAT_PART1");
         participantPks[1] = RsUtils.getLong(rs, "LOCMES_SC_MAT_PART2");
         participantPks[2] = RsUtils.getLong(rs, "LOCMES_SC_MAT_PART3");
         participantPks[3] = RsUtils.getLong(rs, "LOCMES_SC_MAT_PART4");
         participantPks[4] = RsUtils.getLong(rs, "LOCMES_SC_MAT_PART5");
         participantPks[5] = RsUtils.getLong(rs, "LOCMES_SC_MAT_PART6");
         participantPks[6] = RsUtils.getLong(rs, "LOCMES_SC_MAT_PART7");
         participantPks[7] = RsUtils.getLong(rs, "LOCMES_SC_MAT_PART8");
         participantPks[8] = RsUtils.getLong(rs, "LOCMES_SC_MAT_PART9");
         participantPks[9] = RsUtils.getLong(rs, "LOCMES_SC_MAT_PART10");
         participantPks[10] = RsUtils.getLong(rs, "LOCMES_SC_MAT_PART11");
         participantPks[11] = RsUtils.getLong(rs, "LOCMES_SC_MAT_PART12");
         participantPks[12] = RsUtils.getLong(rs, "LOCMES_SC_MAT_PART13");
         participantPks[13] = RsUtils.getLong(rs, "LOCMES_SC_MAT_PART14");
         participantPks[14] = RsUtils.getLong(rs, "LOCMES_SC_MAT_PART15");
         participantPks[15] = RsUtils.getLong(rs, "LOCMES_SC_MAT_PART16");
         // to avoid array with null valued elements sort them out temporary
         participantPks = (Long[]) MISArrayUtils.sortNullElements(participantPks);
         // set participantPks
         inhouseExp.setParticipantsPks(participantPks);
         // set opmodePk of experiment
         inhouseExp.setOpmodePk(RsUtils.getLong(rs, "LOCMES_OPMODE_NO"));
         // set safetyMeasures
         inhouseExp.setSafetyMeasures(RsUtils.getString(rs, "LOCMES_SAFMEASURE"));
         // set safetyStatusChangedPk
         inhouseExp.setSafetyStatusChangedPk(RsUtils.getLong(rs, "LOCMES_SAFEDITION_NO"));
         // set safetyInstructionPk
         inhouseExp.setSafetyInstructionPk(RsUtils.getLong(rs, "LOCMES_SAFINSTRUCTION_NO"));
         // set cryostatEnv
         inhouseExp.setCryostatEnv(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_ENV_CRYOSTAT")));
         // set cryogasEnv
         inhouseExp.setCryogasEnv(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_ENV_CRYOGAS")));
         // set closedCycleRefrigeratorEnv
         inhouseExp.setClosedCycleRefrigeratorEnv(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_ENV_REFRIG")));
         // set magnetEnv
         inhouseExp.setMagnetEnv(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_ENV_MAGNET")));
         // set laserEnv
         inhouseExp.setLaserEnv(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_ENV_LASER")));
         // set furnaceEnv
         inhouseExp.setFurnaceEnv(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_ENV_FURNACE")));
         // set highPressureEnv
         inhouseExp.setHighPressureEnv(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_ENV_PRESS_HIGH")));
         // set otherEquipmentEnv
         inhouseExp.setOtherEquipmentEnv(RsUtils.getString(rs, "LOCMES_ENV_OTHERS"));
         // set pressureFromEnv
         inhouseExp.setPressureFromEnv(RsUtils.getInt(rs, "LOCMES_ENV_PRESS_FROM"));
         // set pressureToEnv
         inhouseExp.setPressureToEnv(RsUtils.getInt(rs, "LOCMES_ENV_PRESS_TO"));
         // set tempFromEnv
         inhouseExp.setTempFromEnv(RsUtils.getInt(rs, "LOCMES_ENV_TEMP_FROM"));
         // set tempToEnv
         inhouseExp.setTempToEnv(RsUtils.getInt(rs, "LOCMES_ENV_TEMP_TO"));
         // set descriptionOfOtherEquipmentEnv
         inhouseExp.setDescriptionOfOtherEquipmentEnv(RsUtils.getString(rs, "LOCMES_ENV_EQUIP"));
         // set sampleSubstance
         inhouseExp.setSampleSubstance(RsUtils.getString(rs, "LOCMES_SMPL_SUBSTANCE"));
         // set samplePowder
         inhouseExp.setSamplePowder(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_SMPL_POWDER")));
         // set sampleLiquid
         inhouseExp.setSampleLiquid(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_SMPL_LIQUID")));
         // set sampleGas
         inhouseExp.setSampleGas(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_SMPL_GAS")));
         // set sampleMultilayer
         inhouseExp.setSampleMultilayer(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_SMPL_MULTILAYER")));
         // set sampleSingleCrystal
         inhouseExp.setSampleSingleCrystal(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_SMPL_SING_CRYST")));
         // set sampleMass
         inhouseExp.setSampleMass(RsUtils.getInt(rs, "LOCMES_SMPL_MASS"));
         // set sampleContainer
         inhouseExp.setSampleContainer(RsUtils.getString(rs, "LOCMES_SMPL_CONTAINER"));

         // set radioactive
         inhouseExp.setRadioactive(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_SAFE_RADIOACT")));
         // set contaminant
         inhouseExp.setContaminant(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_SAFE_CONTAM")));
         // set toxic
         inhouseExp.setToxic(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_SAFE_TOXIC")));
         // set corrosive
         inhouseExp.setCorrosive(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_SAFE_CORROS")));
         // set oxidizing
         inhouseExp.setOxidizing(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_SAFE_OXID")));
         // set explosive
         inhouseExp.setExplosive(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_SAFE_EXPLOS")));
         // set inflammable
         inhouseExp.setInflammable(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_SAFE_INFLAM")));
         // set bioHazard
         inhouseExp.setBioHazard(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_SAFE_BIOHAZARD")));
         // set noRisk
         inhouseExp.setNoRisk(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_SAFE_NO_RISK")));
         // set safetyDanger
         inhouseExp.setSafetyDanger(RsUtils.getString(rs, "LOCMES_SAFE_DANGER"));
         // set safetyRiskDetails
         inhouseExp.setSafetyRiskDetails(RsUtils.getString(rs, "LOCMES_SAFE_RISK_EXPLAN"));
         // set animals
         inhouseExp.setAnimals(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LOCMES_SAFE_ANIMALS")));
         // set safPrintedDate
         inhouseExp.setSafPrintedDate(RsUtils.getTimestamp(rs, "LOCMES_PRINTED_DATE"));
         
         // Returned only once every column has been copied. A parse failure skips this line and
         // reaches the catch block.
         return inhouseExp;
      } catch (ParseException e) {
         LOG.error("load: could not parse one of the time values", e);
         throw new SQLException("One of the time values is in wrong format");
      } finally {
         // Also closes the connection when the row was not found or a time value failed to parse.
         DAOUtils.closeConnection(pst, connection);
      }
   }

   /**
    * Validates the VO and then rewrites all data columns of its row. It throws VOValidateException
    * when the row is gone or its category code or counter has changed, and SQLException when no
    * row is updated.
    */
   public void store(InhouseExpVO inhouseExp) throws SQLException, VOValidateException {
      MISCheckUtils.assertParam(inhouseExp, "inhouseExp");
      // With create set to false, validation reloads the stored row through load. A logically
      // deleted row is therefore rejected here, even though the update statement itself does not
      // test the delete flag.
      checkAndCompleteData(inhouseExp, false);
      
      PreparedStatement pst = null;
      Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
      try {
         // The parameter indices below are one lower than in create, because the key moves to the
         // end as the WHERE parameter.
         pst = connection.prepareStatement(STORE_STATEMENT);
         
         // Parameters 1 to 65 hold the same values, in the same order, as create's parameters 2 to
         // 66.
         PstUtils.setLong(pst, 1, inhouseExp.getRunPk());
         PstUtils.setTimestamp(pst, 2, inhouseExp.getProcessingDate());
         PstUtils.setString(pst, 3, inhouseExp.getCategoryCode());
         PstUtils.setInt(pst, 4, inhouseExp.getCategoryCounter());
         PstUtils.setString(pst, 5, inhouseExp.getTitle());
         PstUtils.setLong(pst, 6, inhouseExp.getBeamlinePk());
         PstUtils.setTimestamp(pst, 7, MISDateUtils.removeTimeFromDate(inhouseExp.getStartDate()));
         PstUtils.setString(pst, 8, MISDateUtils.timeToString(inhouseExp.getStartDate()));
         PstUtils.setTimestamp(pst, 9, MISDateUtils.removeTimeFromDate(inhouseExp.getEndDate()));
         PstUtils.setString(pst, 10, MISDateUtils.timeToString(inhouseExp.getEndDate()));
         PstUtils.setLong(pst, 11, inhouseExp.getLocalContactPk());
         PstUtils.setLong(pst, 12, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 0)); 
         PstUtils.setLong(pst, 13, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 1)); 
         PstUtils.setLong(pst, 14, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 2)); 
         PstUtils.setLong(pst, 15, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 3));
         PstUtils.setLong(pst, 16, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 4));
         PstUtils.setLong(pst, 17, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 5));
         PstUtils.setLong(pst, 18, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 6));
         PstUtils.setLong(pst, 19, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 7));
         PstUtils.setLong(pst, 20, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 8));
         PstUtils.setLong(pst, 21, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 9)); 
         PstUtils.setLong(pst, 22, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 10));
         PstUtils.setLong(pst, 23, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 11));
         PstUtils.setLong(pst, 24, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 12));
         PstUtils.setLong(pst, 25, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 13));
         PstUtils.setLong(pst, 26, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 14));
         PstUtils.setLong(pst, 27, MISNumberUtils.getArrayElementOrNull(inhouseExp.getParticipantsPks(), 15));
         PstUtils.setLong(pst, 28, inhouseExp.getOpmodePk());
         PstUtils.setString(pst, 29, inhouseExp.getSafetyMeasures());
         PstUtils.setLong(pst, 30, inhouseExp.getSafetyStatusChangedPk());
         PstUtils.setLong(pst, 31, inhouseExp.getSafetyInstructionPk());
         PstUtils.setString(pst, 32, MISStringUtils.changeTrue2Yes(inhouseExp.getCryostatEnv()));
         PstUtils.setString(pst, 33, MISStringUtils.changeTrue2Yes(inhouseExp.getCryogasEnv()));
         PstUtils.setString(pst, 34, MISStringUtils.changeTrue2Yes(inhouseExp.getClosedCycleRefrigeratorEnv()));
         PstUtils.setString(pst, 35, MISStringUtils.changeTrue2Yes(inhouseExp.getMagnetEnv()));
         PstUtils.setString(pst, 36, MISStringUtils.changeTrue2Yes(inhouseExp.getLaserEnv()));
         PstUtils.setString(pst, 37, MISStringUtils.changeTrue2Yes(inhouseExp.getFurnaceEnv()));
         PstUtils.setString(pst, 38, MISStringUtils.changeTrue2Yes(inhouseExp.getHighPressureEnv()));
         PstUtils.setString(pst, 39, inhouseExp.getOtherEquipmentEnv());
         PstUtils.setInt(pst, 40, inhouseExp.getPressureFromEnv());
         PstUtils.setInt(pst, 41, inhouseExp.getPressureToEnv());
         PstUtils.setInt(pst, 42, inhouseExp.getTempFromEnv());
         PstUtils.setInt(pst, 43, inhouseExp.getTempToEnv());
         PstUtils.setString(pst, 44, inhouseExp.getDescriptionOfOtherEquipmentEnv());
         PstUtils.setString(pst, 45, inhouseExp.getSampleSubstance());
         PstUtils.setString(pst, 46, MISStringUtils.changeTrue2Yes(inhouseExp.getSamplePowder()));
         PstUtils.setString(pst, 47, MISStringUtils.changeTrue2Yes(inhouseExp.getSampleLiquid()));
         PstUtils.setString(pst, 48, MISStringUtils.changeTrue2Yes(inhouseExp.getSampleGas()));
         PstUtils.setString(pst, 49, MISStringUtils.changeTrue2Yes(inhouseExp.getSampleMultilayer()));
         PstUtils.setString(pst, 50, MISStringUtils.changeTrue2Yes(inhouseExp.getSampleSingleCrystal()));
         PstUtils.setInt(pst, 51, inhouseExp.getSampleMass());
         PstUtils.setString(pst, 52, inhouseExp.getSampleContainer());
         PstUtils.setString(pst, 53, MISStringUtils.changeTrue2Yes(inhouseExp.getRadioactive()));
         PstUtils.setString(pst, 54, MISStringUtils.changeTrue2Yes(inhouseExp.getContaminant()));
         PstUtils.setString(pst, 55, MISStringUtils.changeTrue2Yes(inhouseExp.getToxic()));
         PstUtils.setString(pst, 56, MISStringUtils.changeTrue2Yes(inhouseExp.getCorrosive()));
         PstUtils.setString(pst, 57, MISStringUtils.changeTrue2Yes(inhouseExp.getOxidizing()));
         PstUtils.setString(pst, 58, MISStringUtils.changeTrue2Yes(inhouseExp.getExplosive()));
         PstUtils.setString(pst, 59, MISStringUtils.changeTrue2Yes(inhouseExp.getInflammable()));
         PstUtils.setString(pst, 60, MISStringUtils.changeTrue2Yes(inhouseExp.getBioHazard()));
         PstUtils.setString(pst, 61, MISStringUtils.changeTrue2Yes(inhouseExp.getNoRisk()));
         PstUtils.setString(pst, 62, inhouseExp.getSafetyDanger());
         PstUtils.setString(pst, 63, inhouseExp.getSafetyRiskDetails());
         PstUtils.setString(pst, 64, MISStringUtils.changeTrue2Yes(inhouseExp.getAnimals()));
         PstUtils.setTimestamp(pst, 65, inhouseExp.getSafPrintedDate());
         // Only the last modifier is recorded. The creator column keeps the value set by create.
         PstUtils.setString(pst, 66, MISApplicationProperties.getInstance().getProperty("app.name"));
         
         // The key is the last parameter, the one in the WHERE clause. A VO without a key would
         // match no row.
         PstUtils.setLong(pst, 67, inhouseExp.getPk());
   
         // A zero count means no row has this key, and it is reported as an SQLException.
         int updateCount = pst.executeUpdate();
         if (updateCount < 1) throw new SQLException("No rows have been updated");
         
         if (LOG.isDebugEnabled()) LOG.debug("storeInhouseExp: updated " + updateCount + " rows");
         
      } finally {
         DAOUtils.closeConnection(pst, connection);
      }
   }

   /**
    * Moves every experiment from one local contact to another. Both keys are required.
    */
   public void changeLocalContact(Long oldLCpk, Long newLCpk) throws SQLException {
      MISCheckUtils.assertParam(oldLCpk, "oldLCpk");
      MISCheckUtils.assertParam(newLCpk, "newLCpk");
      PreparedStatement pst = null;
      Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
      try {
         // The new key is parameter 1 (SET) and the old key is parameter 2 (WHERE), the reverse of
         // the argument order.
         pst = connection.prepareStatement(LC_HAS_CHANGED);
         // first param is new local-contact pk
         PstUtils.setLong(pst, 1, newLCpk);
         // second param is old local-contact pk
         PstUtils.setLong(pst, 2, oldLCpk);

         // Unlike remove and store, updating zero rows is not an error here. The count is only
         // logged.
         int updateCount = pst.executeUpdate();
         if (LOG.isDebugEnabled()) LOG.debug("changeLocalContact: updated " + updateCount +
               " rows with oldLCpk=" + oldLCpk + " and newLCpk=" + newLCpk);
      } finally {
         DAOUtils.closeConnection(pst, connection);
      }
   }
   
   /**
    * Checks a VO before it is written, and throws VOValidateException when a check fails or the
    * database cannot be queried. For a new record, the category must exist, and the counter
    * returned by InhouseExpCategoryDAO.increaseCounter replaces any counter the caller set. For an
    * existing record, the stored row must still be live and its category code and counter must be
    * unchanged. Example: stored code "AB" with counter 4 accepts "ab" with 4, since the code is
    * compared ignoring case, but rejects "AB" with 5.
    */
   public void checkAndCompleteData(InhouseExpVO vo, boolean create) throws VOValidateException {
      MISCheckUtils.assertParam(vo, "vo");
      // The VO runs its own field checks first, with the same create flag. If they fail, no
      // database lookup is made.
      vo.checkValues(create);
      
      try {
         // Field errors are collected on this exception and then thrown. A VOValidateException
         // thrown inside the try block is not caught by the SQLException handler, so it reaches
         // the caller unchanged.
         VOValidateException e = VOValidateException.getStdMsgException();
   
         // The counter is taken only after the category lookup succeeds, so an unknown code does
         // not advance any counter.
         if (create) {
            // check if a category with this code exists
            Long categPk = InhouseExpCategoryDAO.getInstance().findByCode(vo.getCategoryCode());
            // An unknown category code is reported against the categoryCode field.
            if (categPk == null) {
               e.addError("categoryCode", "vo.errors.invalid");
               throw e;
            }
            // The counter comes from the category DAO, not from the caller, and it is advanced
            // before the insert that follows in create.
            Integer newCounter = InhouseExpCategoryDAO.getInstance().increaseCounter(vo.getCategoryCode());
            vo.setCategoryCounter(newCounter);
         } else {
            // load opens a separate connection and ignores logically deleted rows, so a deleted
            // experiment counts as not found.
            InhouseExpVO oldExp = load(vo.getPk());
            // A missing row gives a plain message instead of field errors.
            if (oldExp == null) throw new VOValidateException("Could not find inhouse-exp with pk=" + vo.getPk());
            // Any difference in category code (ignoring case) or counter flags both fields, so an
            // existing experiment can never be moved to another category number.
            if (!vo.getCategoryCode().equalsIgnoreCase(oldExp.getCategoryCode()) ||
                !vo.getCategoryCounter().equals(oldExp.getCategoryCounter())) {
               e.addError("categoryCode", "vo.errors.modified");
               e.addError("categoryCounter", "vo.errors.modified");
               throw e;
            }
         }
      } catch (SQLException e) {
         // Database errors from the category lookup, the counter increase or the reload are logged
         // together with the whole VO. They are then rethrown as a validation exception, so create
         // and store report them as VOValidateException, not SQLException.
         LOG.error("checkAndCompleteData: could not check proposal=" + MISBeanUtils.beanToString(vo), e);
         // could not check values in DB
         throw new VOValidateException("Could not check values in DB: " + e.getMessage());
      }
   }

}
