/*
 * Builds and runs one Oracle query that lists proposals with their planned sessions and sample
 * sheets, and maps each row into a ProposalSampleSheetVO. The query can be filtered by category
 * ranges, beamlines, rounds, session dates and session colour. findByComplexParams gets the SQL
 * text from prepareComplexParamFinderStatement, runs it on a pooled connection and passes each row
 * to setVOFromDB. The SQL is a UNION of up to four SELECT branches that share one column list, and
 * the filter values are written into the text rather than bound. Rows that lack a session or a
 * sample carry zero or empty constant columns, which setVOFromDB turns into zero keys and the
 * colour code "None".
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ProposalSampleSheetVO;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds no state besides static constants, the logger and the eagerly created singleton. Each call
 * builds its own SQL text and uses its own connection.
 */
public class ProposalSampleSheetLightDAO {

  private static final Logger LOG = Logger.getLogger(ProposalSampleSheetLightDAO.class);

  // light complex finder

  // find by complex param zone
  private static final String FIND_BY_COMPLEX_PARAMS_1 = 
		  //infos of session and sample are added here
  "SELECT   proposal.PROPOS_NO ,  proposal.PROPOS_CATEG_CODE  "
              + "as categ,  proposal.PROPOS_CATEG_CPT as cpt  ,  "
              + "PROPOS_OPMODE as propColorPk ,  PROPOS_MOIS , PROPOS_YEAR ,  "
              + "propsbm_bl1_instr_no ,  propsbm_bl2_instr_no, propsbm_bl3_instr_no, "
              + "propsbm_bl4_instr_no , propsbm_bl5_instr_no, propsbm_bl6_instr_no , "
              + "proposmode. OPMODE_CODE  as proposalColor ,    "
              + "PROPSBM.PROPSBM_NO , PROPSBM.PROPSBM_WHOLE_FILE_NAME ,  "
              + "PL_DATE_DEB as deb , PL_DATE_FIN as fin ,  PL_NO as plNo,  "
              + "MES_NO as mesNo, MES_INSTR_NO as blNo,     "
              + "MESURE.MES_MOIS mois , MESURE.MES_YEAR annee   ,   "
              + "INSTR_NOM as BL,   PL_OPMODE_NO as sessionColorPk,   "
              + "OP3.OPMODE_CODE as sessionColor  ,    "
              + "samplesheet.SMPS_NO as sampleNO,    samplesheet.SMPS_DESCRIPTION  "
              + "as descr,  samplesheet.SMPS_OPMODE_NO as  sampleColorPk ,  "
              + "SAMPLEMODE.OPMODE_CODE as sampleColor  ";

  /**
   * FROM/WHERE of the first branch: proposals with an active, non-deleted planning session that
   * has a non-deleted sample_planning link to a non-deleted sample sheet. The (+) markers are
   * Oracle outer joins, so a missing submission or colour keeps the row with null columns, while
   * planning and sample links are inner joins. The text ends inside the WHERE, so a filter
   * fragment starting with " and " can follow it directly.
   */
  private static final String FIND_BY_COMPLEX_PARAMS_2 = "  FROM proposal , propsbm , "
      + "mesure , (select * from planning where  PL_EFFACE IS NULL   AND PL_ETAT = 'A' ) "
      + " planning , instrument   ,  opmode op3   , sample_planning "
      + ", samplesheet, opmode  proposmode  , opmode sampleMode   WHERE    "
      + " propos_no = PROPSBM.PROPSBM_PROPOS_NO(+) and "
      + "PROPOSAL.PROPOS_EFFACE is null and "
      + "PROPSBM.PROPSBM_EFFACE is null  "
      + "and MESURE.MES_PROPOS_NO = PROPOS_NO   and "
      + "PROPOSAL.PROPOS_OPMODE = PROPOSMODE.OPMODE_NO(+)  "
      + "      and  PLANNING.PL_MES_NO = MESURE.MES_NO   and   "
      + "INSTRUMENT.INSTR_NO = MESURE.MES_INSTR_NO and  "
      + "PL_OPMODE_NO= OP3.OPMODE_NO(+)    and SAMPLE_PLANNING.SMPL_PL_NO = PL_NO  and SAMPLE_PLANNING.SMPL_EFFACE is null  "
      + "and SAMPLESHEET.SMPS_EFFACE is null   and SAMPLESHEET.SMPS_NO = SAMPLE_PLANNING.SMPL_SMP_NO   "
      + " and  SAMPLESHEET.SMPS_OPMODE_NO  = sampleMode.OPMODE_NO(+)  ";

  /**
   * Column list of the second branch, in the same order and with the same aliases as the first,
   * since UNION pairs columns by position. Constant 0 and '' fill the four sample columns.
   */
  private static final String FIND_BY_COMPLEX_PARAMS_3 = " UNION "
      + "SELECT   proposal.PROPOS_NO  ,    proposal.PROPOS_CATEG_CODE "
      + " as categ,  proposal.PROPOS_CATEG_CPT as cpt  ,   PROPOS_OPMODE as propColorPk"
      + " ,    PROPOS_MOIS , PROPOS_YEAR ,  propsbm_bl1_instr_no , "
      + "propsbm_bl2_instr_no, propsbm_bl3_instr_no, propsbm_bl4_instr_no , "
      + "propsbm_bl5_instr_no, propsbm_bl6_instr_no ,"
      + " proposmode. OPMODE_CODE  as proposalColor"
      + " ,  PROPSBM.PROPSBM_NO ,    PROPSBM.PROPSBM_WHOLE_FILE_NAME , "
      + "PL_DATE_DEB as deb , PL_DATE_FIN as fin ,  PL_NO as plNo,  MES_NO  as mesNo,  "
      + "MES_INSTR_NO as blNo  , MESURE.MES_MOIS mois ,    MESURE.MES_YEAR annee  , "
      + "INSTR_NOM as BL,    PL_OPMODE_NO as sessionColorPk ,      OP3.OPMODE_CODE as sessionColor  , "
      + "   0 as sampleNO ,  '' as descr,     0 as  sampleColorPk , '' as sampleColor ";
  
  /**
   * Second branch: planned sessions with no sample. The outer join on SMPL_PL_NO(+) keeps every
   * session, and SMPL_EFFACE(+) keeps the deleted test inside that join, so deleted links never
   * match. SMPL_PL_NO is null then keeps only sessions that have no live link, including a session
   * whose links are all deleted.
   */
  private static final String FIND_BY_COMPLEX_PARAMS_4 = " FROM proposal ,   propsbm , "
      + "mesure ,  ( select * from planning where  PL_EFFACE IS NULL   "
      + "AND PL_ETAT = 'A' ) planning , instrument   ,  opmode "
      + "op3   ,  sample_planning , opmode  proposmode   WHERE   "
      + "propos_no = PROPSBM.PROPSBM_PROPOS_NO(+) and"
      + " PROPOSAL.PROPOS_EFFACE is null  and "
      + "PROPSBM.PROPSBM_EFFACE is null and  "
      + "MESURE.MES_PROPOS_NO = PROPOS_NO    "
      + "and PROPOSAL.PROPOS_OPMODE = PROPOSMODE.OPMODE_NO(+) "
      + "and  PLANNING.PL_MES_NO = MESURE.MES_NO  and "
      + "INSTRUMENT.INSTR_NO = MESURE.MES_INSTR_NO  and  PL_OPMODE_NO= "
      + "OP3.OPMODE_NO(+)    and SAMPLE_PLANNING.SMPL_PL_NO(+) = PL_NO "
      + "and SAMPLE_PLANNING.SMPL_EFFACE(+) is null   and "
      + "SAMPLE_PLANNING.SMPL_PL_NO is null   ";
  
  /**
   * Fourth branch: sample sheets that no non-deleted sample_planning row references, for proposals
   * found by an inline view built from the other branches' FROM/WHERE texts. Its session columns
   * are constants, so setVOFromDB treats these rows as having no session. The string ends with an
   * open parenthesis that FIND_BY_COMPLEX_PARAMS_8 closes.
   */
  private static final String FIND_BY_COMPLEX_PARAMS_5 = "  UNION "
      + "SELECT proposal.PROPOS_NO ,    proposal.PROPOS_CATEG_CODE  as categ,  "
      + "proposal.PROPOS_CATEG_CPT as cpt  ,     PROPOS_OPMODE as propColorPk"
      + " ,   PROPOS_MOIS , PROPOS_YEAR ,   propsbm_bl1_instr_no , "
      + "propsbm_bl2_instr_no,  propsbm_bl3_instr_no, propsbm_bl4_instr_no"
      + " , propsbm_bl5_instr_no, propsbm_bl6_instr_no ,"
      + " proposmode. OPMODE_CODE  as proposalColor  "
      + ",    PROPSBM.PROPSBM_NO ,  PROPSBM.PROPSBM_WHOLE_FILE_NAME ,"
      + "   SYSDATE  as  deb, SYSDATE as fin ,  0 as plNo ,  0 "
      + " as mesNo, 0 as blNo, 0  mois , 0 annee   ,    '' as BL"
      + ",   0  as sessionColorPk , '' as sessionColor  ,"
      + "   samplesheet.SMPS_NO as sampleNO ,   samplesheet.SMPS_DESCRIPTION"
      + "  as descr,   samplesheet.SMPS_OPMODE_NO as  sampleColorPk"
      + "    ,   SAMPLEMODE.OPMODE_CODE as sampleColor  FROM"
      + " proposal , propsbm , samplesheet ,   opmode SAMPLEMODE  "
      + ", opmode  proposmode  , (  ";

  /**
   * Starts the inline view. Placed before the first branch's FROM/WHERE, it returns only proposal
   * numbers.
   */
  private static final String FIND_BY_COMPLEX_PARAMS_6 = " SELECT   proposal.PROPOS_NO ";

  /**
   * Joins another proposal-number SELECT into the inline view. It goes before the second branch's
   * FROM and, when no start date is given, before the third branch's FROM.
   */
  private static final String FIND_BY_COMPLEX_PARAMS_7 = " UNION SELECT   proposal.PROPOS_NO ";

  /**
   * Closes the inline view under the alias result and filters the fourth branch. The last
   * parenthesis closes the SELECT * FROM ( wrapper, so ORDER_BY can follow. The NOT IN test
   * excludes a sample that has any non-deleted sample_planning row, whether or not that planning
   * is active.
   */
  private static final String FIND_BY_COMPLEX_PARAMS_8 = ") result   WHERE  "
      + "proposal.propos_no = PROPSBM.PROPSBM_PROPOS_NO(+) and  PROPOSAL.PROPOS_EFFACE is null"
      + " and PROPSBM.PROPSBM_EFFACE is null and    SAMPLESHEET.SMPS_PROPOS_NO ="
      + " proposal.PROPOS_NO   and PROPOSAL.PROPOS_OPMODE = PROPOSMODE.OPMODE_NO(+)"
      + "  and  SAMPLESHEET.SMPS_OPMODE_NO = SAMPLEMODE.OPMODE_NO(+) "
      + "  and SAMPLESHEET.SMPS_EFFACE is null and  SAMPLESHEET.SMPS_NO not In "
      + "(     SELECT SAMPLE_PLANNING.SMPL_SMP_NO FROM sample_planning WHERE "
      + "SAMPLE_PLANNING.SMPL_EFFACE is null  )      and proposal.PROPOS_NO "
      + "= result.PROPOS_NO ) ";

  /**
   * Column list of the third branch: real proposal, submission and sample columns, with constant
   * session columns.
   */
  private static final String FIND_BY_COMPLEX_PARAMS_9 = "  UNION "
      + " SELECT   proposal.PROPOS_NO ,  proposal.PROPOS_CATEG_CODE  "
      + "as categ,   proposal.PROPOS_CATEG_CPT as cpt  ,  PROPOS_OPMODE "
      + "as propColorPk ,  PROPOS_MOIS , PROPOS_YEAR ,  "
      + "propsbm_bl1_instr_no ,   propsbm_bl2_instr_no, propsbm_bl3_instr_no, "
      + "propsbm_bl4_instr_no , propsbm_bl5_instr_no, propsbm_bl6_instr_no "
      + ",    proposmode. OPMODE_CODE  as proposalColor ,   "
      + " PROPSBM.PROPSBM_NO , PROPSBM.PROPSBM_WHOLE_FILE_NAME , "
      + " sysdate as deb ,  sysdate as fin ,  0 as plNo,   0 "
      + "AS mesNo , 0 as blNo,     0 mois , 0 annee   ,  "
      + "'' as BL,   0 as sessionColorPk,   '' as sessionColor"
      + "  ,    samplesheet.SMPS_NO as sampleNO,   samplesheet.SMPS_DESCRIPTION  "
      + "as descr,   samplesheet.SMPS_OPMODE_NO as  sampleColorPk ,  "
      + "SAMPLEMODE.OPMODE_CODE as sampleColor  ";
  
  /**
   * Third branch: experiments of the proposal that have no active, non-deleted planning, together
   * with sample sheets linked by submission or by proposal that no active planning uses. No
   * planning table is joined here, so this branch takes whereClause2, which has neither the date
   * nor the colour condition.
   */
  private static final String FIND_BY_COMPLEX_PARAMS_10 =" FROM proposal , propsbm , mesure "
      + ",  samplesheet, opmode  proposmode  , opmode sampleMode   "
      + "WHERE   propos_no = PROPSBM.PROPSBM_PROPOS_NO(+) and "
      + "PROPOSAL.PROPOS_EFFACE is null and  PROPSBM.PROPSBM_EFFACE is null"
      + "  and  MESURE.MES_PROPOS_NO = PROPOS_NO   and PROPOSAL.PROPOS_OPMODE ="
      + " PROPOSMODE.OPMODE_NO(+)  and  MESURE.MES_NO not in ( select "
      + "PLANNING.PL_MES_NO from planning  where  PL_EFFACE IS NULL   AND PL_ETAT = 'A')"
      + "    AND (SMPS_PROPSBM_NO = PROPOS_PROPSBM_NO "
      + "or SMPS_PROPOS_NO = PROPOS_NO)  and  SMPS_EFFACE is null  "
      + "and   SMPS_NO not in (  select  SMPL_SMP_NO from sample_planning , "
      + "planning  where SMPL_EFFACE is null and  SMPL_PL_NO = PL_NO and "
      + "PL_EFFACE is null and PL_ETAT = 'A'  ) and  SAMPLESHEET.SMPS_OPMODE_NO"
      + "  = sampleMode.OPMODE_NO(+) ";

  // numeric categories are sorted first
  private static final String ORDER_BY = " order by decode(substr(categ, 1, 1),'0','aaaaa','1','aaaaa',"
      + "'2','aaaaa','3','aaaaa','4' ,'aaaaa','5','aaaaa','6','aaaaa','7','aaaaa','8','aaaaa','9','aaaaa'"
      + ", '')  || upper(categ) asc,"
      + "  cpt asc , PROPSBM_NO asc ,  deb asc , plNo, sampleColorPk desc , descr";

  /**
   * One category range: the code must match and the counter must lie between start and end, both
   * inclusive. The three ? take code, start and end in that order.
   */
  private static final String FILTER_CATEGORIES ="  proposal.PROPOS_CATEG_CODE = ? "
	      + "and  proposal.PROPOS_CATEG_CPT >= ? and "
	      + " proposal.PROPOS_CATEG_CPT <= ?  ";
	
  /**
   * BL-IN-CONDITION is the token that PstUtils.setInCondition fills with the requested beamline
   * keys. This form matches the beamline the experiment is measured on.
   */
  private static final String FILTER_BL_FROM_EXPERIMENTS = " MES_INSTR_NO IN ( BL-IN-CONDITION)";
  
  /**
   * Proposal form of the beamline filter. A row matches if any of the six beamline columns of the
   * submission is in the list, whatever beamline the experiment used.
   */
  private static final String FILTER_BL_ON_PROPOSAL = "  ( propsbm_bl1_instr_no IN (  BL-IN-CONDITION )  OR"
		  + " propsbm_bl2_instr_no"
		  + " IN (  BL-IN-CONDITION)  OR  propsbm_bl3_instr_no IN (  BL-IN-CONDITION )"
		  + "   OR propsbm_bl4_instr_no IN (  BL-IN-CONDITION )  or  propsbm_bl5_instr_no"
		  + " IN (  BL-IN-CONDITION )   OR propsbm_bl6_instr_no IN (  BL-IN-CONDITION )  )";
  
  /**
   * One round, given as year then month of the experiment.
   */
  private static final String FILTER_ROUNDS = "  MES_YEAR = ? and  MES_MOIS = ?  ";

  /**
   * Range on the session start date. BETWEEN includes both ends.
   */
  private static final String FILTER_DATES_EXPERIMENTS = "  PL_DATE_DEB BETWEEN ? AND ? ";
  
  /**
   * Keeps sessions whose planning colour is null or stored as 0. It names a planning column, so it
   * can only follow FROM texts that join planning.
   */
  private static final String FILTER_WITHOUT_COLOR = " ( PL_OPMODE_NO is null " + " or "
  + " PL_OPMODE_NO = 0 ) ";
  
  // singleton instance
  private static ProposalSampleSheetLightDAO instance = new ProposalSampleSheetLightDAO();

  /**
   * Private so that instances are reached only through getInstance.
   */
  private ProposalSampleSheetLightDAO() {

  } // end DAO()

  public static ProposalSampleSheetLightDAO getInstance() {

    return instance;

  }// end getInstance()

  /****************************************************************************/

  // find by complex params
  /**
   * Find proposal sample sheets by complex parameters.
   */
  public final List<ProposalSampleSheetVO> findByComplexParams(
      final Long[] requestedBeamlinePks,
      final String[] categories,
      final Integer[] counterStarts,
      final Integer[] counterEnds,
      final Integer[] roundMonths,
      final Integer[] roundYears,
      final Date startDate,
      final Date endDate,
      final boolean blFromProposal,
      final boolean withOutColourOnly) throws SQLException {
    
   // The SQL is rebuilt on every call, with the filter values already in the text.
   final String sql =
		   prepareComplexParamFinderStatement(
				   requestedBeamlinePks,
		    categories,
		    counterStarts,
		    counterEnds,
		    roundMonths,
		    roundYears,
		    startDate,
		    endDate,
		    blFromProposal,
		    withOutColourOnly);
   
    if ((null==sql) || (0==sql.length())) {
    	 throw new SQLException("Query is empty since no conditions have been defined!");
    }
    
    // Get a connection from the pool
    PreparedStatement pst = null;
    // The connection is taken before the try, so the finally block handles only failures that
    // occur after it is obtained.
    final Connection connection = DAOUtils.getEnvDBConnection(
        "jdbc/SMIS-DS");

    final List<ProposalSampleSheetVO> proposalSampleSheetVOs = new ArrayList<>();

    try {
      // Prepared with nothing to bind, because every filter value is already in the SQL text.
      pst = connection.prepareStatement(sql);

      final ResultSet rs = pst.executeQuery();
      // no row at all gives null
    boolean noResult= rs.next();
      // noResult holds the result of rs.next(), which is true when a first row exists. An empty
      // result returns null, not an empty list, so callers must test for null.
      if(!noResult)
      {
          return null;
      }

      // The cursor already stands on the first row. The loop therefore maps the current row first
      // and advances at the end, and isAfterLast becomes true once rs.next() moves past the last
      // row.
      while (!rs.isAfterLast()) {
        ProposalSampleSheetVO proposalSampleSheetVO = new ProposalSampleSheetVO();
        proposalSampleSheetVO = setVOFromDB(rs);
        proposalSampleSheetVOs.add(proposalSampleSheetVO);
        rs.next();
      }
      return proposalSampleSheetVOs;
    } finally {
      // Runs on every exit: the null return, the list return and any SQLException.
      DAOUtils.closeConnection(pst, connection);
    }
  } // end find by complex params

  

   /**
    * Builds the full SQL text. Two filter fragments grow side by side. whereClause follows each
    * FROM that joins planning and gets categories, beamlines, rounds, dates and the colour filter.
    * whereClause2 follows only the third branch and gets categories, beamlines and rounds. Each
    * fragment piece begins with " and ". With no filters both fragments stay empty and every
    * branch runs unfiltered.
    */
   String prepareComplexParamFinderStatement(final Long[] requestedBeamlinePks, final String[] categories, 
		final Integer[] counterStarts,
		final Integer[] counterEnds,
		final Integer[] roundMonths,
		final Integer[] roundYears,
		final Date startDate,
		final Date endDate, final boolean blFromProposal,
		final boolean withOutColourOnly) {
    String selectClause = null;
    boolean isFirst = true;
    StringBuffer strSelect = new StringBuffer();
    StringBuffer whereClause = new StringBuffer();
    StringBuffer whereClause2 = new StringBuffer();

    // counterStarts and counterEnds are read at the index of each non-blank category, so they must
    // be at least as long as categories. Example: categories {"A", ""}, starts {1, 9} and ends
    // {50, 9} give " and  ( " plus the range A 1..50 and ")". The blank entry is skipped and adds
    // no " or ".
    if (!MISArrayUtils.isNullOrEmpty(categories)) {
      boolean found = false;
      
      //if at least a category to process then we add the start of condition
      whereClause.append(" and  ( ");
      whereClause2.append(" and  ( ");
      
      for (int i = 0; i < categories.length; i++) {
        if (!MISStringUtils.isEmpty(categories[i])) {
          
          if (found) {
            whereClause.append(" or ");
            whereClause2.append(" or ");
          }
          found = true;
          whereClause.append(PstUtils.setFixedParams(
              FILTER_CATEGORIES,
              new Object[] {
                  categories[i],
                  counterStarts[i],
                  counterEnds[i]
              }));
          whereClause2.append(PstUtils.setFixedParams(
              FILTER_CATEGORIES,
              new Object[] {
                  categories[i],
                  counterStarts[i],
                  counterEnds[i]
              }));
        }
      }//for i on categories
      
      if (found) {
        whereClause.append(")");
        whereClause2.append(")");
        
        isFirst = false;
      } else {
        // Every category was blank but the group was already opened, so 1 = 1 closes it, keeping
        // the SQL valid and leaving it unfiltered.
        whereClause.append(" 1 = 1 )");
        whereClause2.append(" 1 = 1 )");
      }//if found
    }//if categories

    // Both fragments get the same beamline filter. blFromProposal chooses between the experiment's
    // beamline and the submission's six beamline columns.
    if (!MISArrayUtils.isNullOrEmpty(requestedBeamlinePks)) {
      whereClause.append(" and ");
      whereClause2.append(" and ");
      isFirst = false;

      //filter on the beamline of the experiment, or on any beamline of the proposal
      if(!blFromProposal)
      {
      whereClause.append(PstUtils.setInCondition(
          FILTER_BL_FROM_EXPERIMENTS, requestedBeamlinePks,
          "BL-IN-CONDITION",
          false));
      
      whereClause2.append(PstUtils.setInCondition(
          FILTER_BL_FROM_EXPERIMENTS, requestedBeamlinePks,
          "BL-IN-CONDITION",
          false));
      }
      else 
      {
      whereClause.append(PstUtils.setInCondition(
          FILTER_BL_ON_PROPOSAL,
          requestedBeamlinePks,
          "BL-IN-CONDITION",
          false));
      
      whereClause2.append(PstUtils.setInCondition(
          FILTER_BL_ON_PROPOSAL,
          requestedBeamlinePks,
          "BL-IN-CONDITION",
          false));
        
      }
      
    }//if beamlines
    
    // roundYears is read at each index of roundMonths, so it must be at least as long. Example:
    // months {3, 9} with years {Y1, Y2} give ( year Y1 and month 3 or year Y2 and month 9 ).
    if (!MISArrayUtils.isNullOrEmpty(roundMonths)) {
        whereClause.append(" and ");
        whereClause2.append(" and ");
        isFirst = false;

        whereClause.append(" ( ");
        whereClause2.append(" ( ");

        //build a query OR chain year  and month
        for (int i = 0; i < roundMonths.length; i++) {
            if (i > 0) {
                whereClause.append(" or ");
                whereClause2.append(" or ");
            }
            whereClause.append(PstUtils.setFixedParams(
                    FILTER_ROUNDS,
                    new Object[]{
                            roundYears[i],
                            roundMonths[i]
                    }));

            whereClause2.append(PstUtils.setFixedParams(
                    FILTER_ROUNDS,
                    new Object[]{
                            roundYears[i],
                            roundMonths[i]
                    }));
        }//for i
            whereClause.append(")");
            whereClause2.append(")");

    }//if

    // Only whereClause gets the date filter. The third branch has no session dates, and it is left
    // out of the SQL whenever startDate is set.
    if (startDate != null) {
      whereClause.append(" and ");
      isFirst = false;
      
      //both date conversion to oracle timestamp in string way
      Timestamp timestampStart=
    		  new Timestamp(MISDateUtils.removeTimeFromDate( startDate).getTime());

      // endDate is read whenever startDate is set; the start bound is midnight of startDate and
      // the end bound is the last instant of endDate.
      Calendar endCal = Calendar.getInstance();
      endCal.setTime(MISDateUtils.removeTimeFromDate( endDate));
      // Example: an endDate at any time on day D becomes midnight of D, adding a day gives
      // midnight of D+1, and subtracting 1 ms gives 23:59:59.999 on D. Sessions starting at any
      // moment of D therefore pass the inclusive BETWEEN.
      endCal.add(Calendar.DAY_OF_MONTH, 1);
      Timestamp timestampEnd= new Timestamp(endCal.getTimeInMillis() - 1);
      
     

      whereClause.append(PstUtils.setFixedParams(
          FILTER_DATES_EXPERIMENTS, new Timestamp[] {
              timestampStart,
              timestampEnd
          }));
    }//if start date
    
    // Only whereClause gets this condition, because FILTER_WITHOUT_COLOR needs the planning table.
    // Rows of the third branch are therefore not filtered by colour.
    if(withOutColourOnly)
    {
    	  whereClause.append(" and ");
    	  isFirst = false;
    	  
    	  //only where there no colour on planning will be used
    	  whereClause.append(FILTER_WITHOUT_COLOR);    
   }

    // Assembly order: branch one (sessions with samples), branch two (sessions without samples),
    // branch three when startDate is null (unplanned experiments), then branch four, whose inline
    // view repeats those FROM/WHERE texts to collect proposal numbers.
    strSelect.append(FIND_BY_COMPLEX_PARAMS_1);
    strSelect.append(FIND_BY_COMPLEX_PARAMS_2);
    strSelect.append(whereClause);
    strSelect.append(FIND_BY_COMPLEX_PARAMS_3);
    
    strSelect.append(FIND_BY_COMPLEX_PARAMS_4);
    strSelect.append(whereClause);
    // Without a start date, unplanned experiments and their samples are added. With a start date
    // they are left out, since they have no session date to match.
    if(startDate==null)
    {
      strSelect.append(FIND_BY_COMPLEX_PARAMS_9);
      strSelect.append(FIND_BY_COMPLEX_PARAMS_10);
      strSelect.append(whereClause2);
    }

    // UNION, not UNION ALL, removes identical rows. A sample found by both the third and the
    // fourth branch has the same constant columns, including SYSDATE, which Oracle fixes for one
    // statement, so it appears once.
    strSelect.append(FIND_BY_COMPLEX_PARAMS_5);
    strSelect.append(FIND_BY_COMPLEX_PARAMS_6);

    strSelect.append(FIND_BY_COMPLEX_PARAMS_2);
    strSelect.append(whereClause);
    strSelect.append(FIND_BY_COMPLEX_PARAMS_7);

    strSelect.append(FIND_BY_COMPLEX_PARAMS_4);
    strSelect.append(whereClause);
    // Keeps the inline view in step with the branches above: proposals of unplanned experiments
    // count only when no start date is given.
    if(startDate==null)
    {
      strSelect.append(FIND_BY_COMPLEX_PARAMS_7);
      strSelect.append(FIND_BY_COMPLEX_PARAMS_10);
      strSelect.append(whereClause2);
    }
    strSelect.append(FIND_BY_COMPLEX_PARAMS_8);

    // Sorts on the aliases of the outer SELECT. The decode gives digit-led categories the prefix
    // aaaaa and others '', which Oracle treats as null, so the concatenation leaves only the
    // uppercased code: 1a becomes aaaaa1A and mx becomes MX. Digit-led codes therefore group
    // together. Ties fall to counter, submission, session start, session, sample colour
    // descending, then description.
    strSelect.append(ORDER_BY);

    // set the correct select clause
    selectClause = "SELECT * FROM ( " + strSelect.toString();

    // Logs the complete SQL, filter values included, only at debug level.
    if (LOG.isDebugEnabled()) {
      LOG.debug("prepareComplexParamFinderStatement: using selectClause ="
          + selectClause);
    }

    return selectClause;
  }//prepareComplexParamFinderStatement

  /**
   * Set the attributes of the <code>value object</code> with the specified
   * SQL <code>Result Set</code>.
   * 
   * @param rs
   *          <code>Result Set</code>
   * @return the proposal sample sheet vo
   * @throws SQLException
   */
  private final ProposalSampleSheetVO setVOFromDB(final ResultSet rs)
      throws SQLException {

    MISCheckUtils.assertParam(rs, "rs");

    // Create value object
    final ProposalSampleSheetVO sample = new ProposalSampleSheetVO();

    // Default fields of a propsbm
    //proposformsubissionPk
    sample.setProposalSubmissionPk(RsUtils.getLong(rs,
        "PROPSBM_NO"));
    // File name of the proposal submission
    sample.setWholeFileName(RsUtils.getString(rs,
        "PROPSBM_WHOLE_FILE_NAME"));
    //Proposal code related to this proposal submission
    sample.setProposalPk(RsUtils.getLong(rs, "PROPOS_NO"));
    //Proposal category code linked to proposal submission
    sample.setCategoryCode(RsUtils.getString(rs, "categ"));
    //Proposal categorycounter linked to proposal submission
    sample.setCategoryCounter(RsUtils.getInt(rs, "cpt"));
    
    // propColorPk is null when the proposal has no colour row in the outer join. Key 0 and code
    // None are then stored instead.
    if(RsUtils.getInt(rs,"propColorPk") != null)
      {
      //Proposal color pk 
      sample.setProposalColorPk(RsUtils.getInt(rs,"propColorPk"));
      //Proposal color label
      sample.setProposalColorCode(RsUtils.getString(rs, "proposalColor"));
      }//get 0 colorpk for none color proposal
      else
      {
      //Proposal color pk 
      sample.setProposalColorPk(0);
      //Proposal color label
      sample.setProposalColorCode("None");
      }
    
    // if planning exists
    if((RsUtils.getLong(rs, "plNo") != null) && (RsUtils.getLong(rs, "plNo").compareTo(new Long(0)) > 0))
    {
    // Reached only when plNo is above 0, which holds for the first two branches. Third- and
    // fourth-branch rows have plNo 0, so their SYSDATE deb and fin constants never reach the value
    // object. A null session colour maps to 0 and None.
    if(RsUtils.getInt(rs,"sessionColorPk") != null)
    {
    //planning version color pk
    sample.setSessionColorPk(RsUtils.getLong(rs,"sessionColorPk"));
    //planning version color label
    sample.setSessionColorCode(RsUtils.getString(rs, "sessionColor"));
    }
    else
    {
    sample.setSessionColorPk(new Long(0));
    //no planning version color
    sample.setSessionColorCode("None");
    }
    
    //the experiment related to planning session pk
    sample.setExperimentPk(RsUtils.getLong(rs, "mesNo"));
  
    //instrument pk match a beamline
    sample.setBeamlinePk(RsUtils.getLong(rs, "blNo"));
    //b.lname label
    sample.setBeamLineName(RsUtils.getString(rs, "BL"));
    //planning code
    sample.setSessionPk(RsUtils.getLong(rs,  "plNo"));
   
    sample.setStartDate(RsUtils.getDate(rs,
        "deb"));
    
    sample.setEndDate(RsUtils.getDate(rs, "fin"));
    
    
    }
    else
    {
      //no planning...
      sample.setSessionColorPk(new Long(0));
      // Rows without a session set only the colour defaults. Experiment, beamline, session and
      // dates are left untouched here.
      sample.setSessionColorCode("None");
    }
    
    //if no sample then 
    if(RsUtils.getLong(rs, "sampleNO")== null)
    {
        //sample code no sample code = 0
        sample.setSamplePk(new Long(0));
        //sample color code pk
        sample.setSampleColorPk(new Long(0));
    }
    else
    {
        //sample code is defined
        sample.setSamplePk(RsUtils.getLong(rs, "sampleNO"));
        //sample color code pk
        sample.setSampleColorPk(new Long(0));
        // The colour starts as 0 and None and is replaced below only for a sample key above 0 that
        // has a colour. Second-branch rows carry sampleNO 0, so they end here with key 0.
        sample.setSampleColorCode("None");
    }
    
    
    
    //if sample pk is 0 no need to report the rest of the content
    if(sample.getSamplePk().compareTo(new Long(0))>0)
    {
     // Description and colour are read only for a real sample key.
     sample.setSampleDescription(RsUtils.getString(rs, "descr"));
    
            //if the sample color code exists
            if((RsUtils.getLong(rs, "sampleColorPk")!= null) &&
                    (RsUtils.getLong(rs, "sampleColorPk").compareTo(new Long(0)) > 0))
            {
                //the sample has its own colour
                sample.setSampleColorCode(RsUtils.getString(rs, "sampleColor"));
                sample.setSampleColorPk(RsUtils.getLong(rs, "sampleColorPk"));
            }
            else
            {
                //no colour on the sample
                sample.setSampleColorPk(new Long(0));
                // A null or 0 colour key counts as no colour; the constant-filled branches supply
                // 0.
                sample.setSampleColorCode("None");
            }
   
    }
    
    //set the explicit condition which will help to
    //identify  does a sample have a session 
    if( (sample.getExperimentPk()!=null) && (sample.getSessionPk()!=null) && (sample.getSessionPk().compareTo(new Long(0)) > 0))
    {
      //set by having session constraints
      sample.setSampleFromSession(true);
    }//else not from session
    else
      sample.setSampleFromSession(false);

    if (LOG.isDebugEnabled()) {
      LOG.debug("sample loaded = " + sample.toString());
    }

    // sampleFromSession was set true only when experiment and session keys are present with a
    // session key above 0, as for rows that have a planning.
    return sample;

  } // end setVOFromDB()

}//ProposalSampleSheetLightDAO
