package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.ProposalVO;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

public class ProposalDAO {

	private static final Logger LOG = Logger.getLogger(ProposalDAO.class);

	private static final String PK_SEQ = "SEQ_PROPOS_NO";

	private static final String CREATE_STATEMENT = "INSERT INTO PROPOSAL ( PROPOS_NO, PROPOS_AN, PROPOS_MOIS, PROPOS_CATEG_NO, "
			+ "PROPOS_CATEG_CODE, PROPOS_CATEG_CPT, PROPOS_NO_CON, PROPOS_NO_RES, PROPOS_TIT1, PROPOS_TIT2, PROPOS_TIT3, "
			+ "PROPOS_TIT4, PROPOS_TIT5, PROPOS_RAPPORT, PROPOS_LONGTERM, REP_DATE_REC, PROPOS_OPMODE, PROPOS_BAG, UCR, "
			+ "DCR, UDM, DDM, PROPOS_PROPSBM_NO, PROPOS_YEAR, PROPOS_BAG_GROUP, PROPOS_OPMODE_DATE, "
			+ "PROPOS_INITPWD, PROPOS_BMFSGF_AUTH , PROPOS_ACCEPTED, PROPOS_BMFSGF_CANCEL , PROPOS_SAFETY_COMMENT , PROPOS_FINISHED , PROPOS_SAFETY_CONTACT, propos_uoFinalGrade )"
			+ " VALUES "
			+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,sysdate,?,sysdate,?,?,?,?,?,?,?,?,?,?,?,?)";

	private static final String REMOVE_STATEMENT = "UPDATE PROPOSAL SET " + "PROPOS_EFFACE = 'Y'"
			+ " WHERE PROPOS_NO = ?";

	private static final String STORE_STATEMENT = "UPDATE PROPOSAL SET " + "PROPOS_AN                   = ?, "
			+ "PROPOS_MOIS              = ?, " + "PROPOS_CATEG_NO           = ?, " + "PROPOS_CATEG_CODE         = ?, "
			+ "PROPOS_CATEG_CPT          = ?, " + "PROPOS_NO_CON              = ?, " + "PROPOS_NO_RES              = ?, "
			+ "PROPOS_TIT1               = ?, " + "PROPOS_TIT2               = ?, " + "PROPOS_TIT3               = ?, "
			+ "PROPOS_TIT4               = ?, " + "PROPOS_TIT5               = ?, " + "PROPOS_RAPPORT            = ?, "
			+ "PROPOS_LONGTERM           = ?, " + "REP_DATE_REC              = ?, " + "PROPOS_OPMODE             = ?, "
			+ "PROPOS_BAG                = ?, " + "UDM                        = ?, " + "DDM                        = sysdate, "
			+ "PROPOS_PROPSBM_NO         = ?, " + "PROPOS_YEAR               = ?, " + "PROPOS_BAG_GROUP          = ?, "
			+ "PROPOS_OPMODE_DATE        = ?, " + "PROPOS_INITPWD             = ?, " + "PROPOS_BMFSGF_AUTH         = ?, "
			+ "PROPOS_ACCEPTED 	= ?, " + "PROPOS_BMFSGF_CANCEL       = ?, " + "PROPOS_SAFETY_COMMENT      = ?, "
			+ "PROPOS_FINISHED           = ?, " + "PROPOS_SAFETY_CONTACT      = ?, "
			+ "propos_uoFinalGrade  = ? " + " where PROPOS_NO = ?";

	private static final String LOAD_STATEMENT = "SELECT " + "PROPOS_NO, " + "PROPOS_AN, " + "PROPOS_MOIS, "
			+ "PROPOS_CATEG_NO, " + "PROPOS_CATEG_CODE, " + "PROPOS_CATEG_CPT, " + "PROPOS_NO_CON, "
			+ "PROPOS_NO_RES, " + "PROPOS_TIT1, " + "PROPOS_TIT2, " + "PROPOS_TIT3, " + "PROPOS_TIT4, " + "PROPOS_TIT5, "
			+ "PROPOS_RAPPORT, " + "PROPOS_LONGTERM, " + "REP_DATE_REC, " + "PROPOS_OPMODE, " + "PROPOS_BAG, "
			+ "PROPOS_PROPSBM_NO, " + "PROPOS_YEAR, " + "PROPOS_OPMODE_DATE, " + "PROPOS_BAG_GROUP, "
			+ "PROPOS_INITPWD, " + "PROPOS_BMFSGF_AUTH , " + "PROPOS_ACCEPTED, " + "PROPOS_BMFSGF_CANCEL, "
			+ "PROPOS_FINISHED, " + "esrf_smis_tools_pkg.getBAGRForContProp(PROPOS_NO) BAGRNO, "
			+ "esrf_smis_tools_pkg.getBAGRPropsbmForContProp(PROPOS_NO) BAGRPROPSBMNO , "
			+ " PROPOS_SAFETY_COMMENT , " + " PROPOS_SAFETY_CONTACT , "
			+ " propos_uoFinalGrade " + " from PROPOSAL " + " where PROPOS_NO = ? "
			+ "and PROPOS_EFFACE is null";

	private static final String FIND_BY_PK_STATEMENT = "SELECT PROPOS_NO from PROPOSAL where PROPOS_NO = ? "
			+ "and PROPOS_EFFACE is null";

	private static final String FIND_BY_PROPOSAL_SUBMISSION_PK_STATEMENT = "SELECT PROPOS_NO from PROPOSAL where PROPOS_PROPSBM_NO = ? "
			+ "and PROPOS_EFFACE is null UNION SELECT PROPOS_NO from PROPSBM, PROPOSAL where PROPSBM_NO = ? "
			+ "and PROPSBM_EFFACE is null and PROPOS_NO = PROPSBM_PROPOS_NO and PROPOS_EFFACE is null";

	private static final String FIND_BY_CATEG_CODE_AND_CNTER_STATEMENT = "SELECT PROPOS_NO from PROPOSAL where PROPOS_CATEG_CODE = ? "
			+ "and PROPOS_CATEG_CPT = ? " + "and PROPOS_EFFACE is null";

	private static final String FIND_BY_REFSRDSDTS_BASE_STATEMENT = "SELECT PROPOS_NO from PROPOSAL where "
			+ "nvl(PROPOS_EFFACE, 'N') = 'N' and nvl(PROPOS_BAG, 'N') = 'Y' and " + "PROPOS_CATEG_CODE = 'MX'";
	private static final String FIND_BY_REFSRDSDTS_WHERE_CATEGCNT = " and PROPOS_CATEG_CPT between ? and ?";
	private static final String FIND_BY_REFSRDSDTS_WHERE_ROUNDS = " and lpad(PROPOS_MOIS, 2, '0') || '/' || substr(to_char(DCR, 'yyyy'), "
			+ "0, 2) || lpad(PROPOS_AN, 2, '0')";
	private static final String FIND_BY_REFSRDSDTS_WHERE_DATES = " and trunc(DCR) BETWEEN to_date(?, 'dd/mm/yyyy') and to_date(?, 'dd/mm/yyyy')";
	private static final String[] FIND_BY_REFSRDSDTS_ORDERBY_CLAUSES = { " order by PROPOS_NO asc",
			" order by to_number(to_char(DCR, 'yyyy')) asc, PROPOS_MOIS asc", " order by DCR asc" };

	private static final String FIND_NEW_OR_MODIFIED_MX_PROPOSALS = "select distinct propos_no from ("
			+ " select propos_no from proposal where propos_efface is null "
			+ "and propos_categ_code in ('LS','MX','IX','FX','WT','TC')"
			+ " and ( (proposal.DCR >= ? and proposal.DCR < ?) or (proposal.DDM >= ? and proposal.DDM < ? ) )"
			+ " union select propos_no from proposal, propsbm where propos_efface is null "
			+ "and propos_propsbm_no = propsbm_no and propsbm_efface is null and propsbm_is_crg = 'Y' "
			+ "and (propsbm_categ_code1 = 'MX'  or propsbm_categ_code2 = 'MX' or propsbm_categ_code3 = 'MX' or propsbm_categ_code4 = 'MX')"
			+ " and ( (proposal.DCR >= ? and proposal.DCR < ?) or (proposal.DDM >= ? and proposal.DDM < ? ) )"
			+ " union select distinct propos_no from proposal, mesure where propos_efface is null "
			+ "and propos_categ_code in ('LS','MX','IX','FX','WT','TC') and mes_propos_no = propos_no and mes_efface is null "
			+ "and ( (mesure.DCR >= ? and mesure.DCR < ? ) or (mesure.DDM >= ? and mesure.DDM < ? ) )"
			+ " union select propos_no from proposal, propsbm, mesure where propos_efface is null "
			+ "and propos_propsbm_no = propsbm_no and propsbm_efface is null and propsbm_is_crg = 'Y' and (propsbm_categ_code1 = 'MX'  "
			+ "or propsbm_categ_code2 = 'MX' or propsbm_categ_code3 = 'MX' or propsbm_categ_code4 = 'MX')"
			+ " and mes_propos_no = propos_no and mes_efface is null and ( (mesure.DCR >= ? and mesure.DCR < ? ) or (mesure.DDM >= ? and mesure.DDM < ? ) )"
			+ " union select distinct propos_no from proposal, mesure, planning where propos_efface is null "
			+ "and propos_categ_code in ('LS','MX','IX','FX','WT','TC') and mes_propos_no = propos_no and mes_efface is null and pl_mes_no = mes_no and pl_efface is null "
			+ "and ( (planning.DCR >= ? and planning.DCR < ?) or (planning.DDM >= ? and planning.DDM < ?) )"
			+ " union select propos_no from proposal, propsbm, mesure, planning where propos_efface is null "
			+ "and propos_propsbm_no = propsbm_no and propsbm_efface is null and propsbm_is_crg = 'Y' and (propsbm_categ_code1 = 'MX'  "
			+ "or propsbm_categ_code2 = 'MX' or propsbm_categ_code3 = 'MX' or propsbm_categ_code4 = 'MX') "
			+ "and mes_propos_no = propos_no and mes_efface is null and pl_mes_no = mes_no and pl_efface is null "
			+ "and ( (planning.DCR >= ? and planning.DCR < ?) or (planning.DDM >= ? and planning.DDM < ?) )"
			+ " union select distinct propos_no from proposal, samplesheet where smps_efface is null "
			+ "and ( (samplesheet.DCR >= ? and samplesheet.DCR < ?) or (samplesheet.DDM >= ? and samplesheet.DDM < ? )) "
			+ "and smps_propos_no is not null and smps_propos_no = propos_no and propos_efface is null"
			+ " union select distinct propos_no from proposal, samplesheet, propsbm where smps_efface is null "
			+ "and ( (samplesheet.DCR >= ? and samplesheet.DCR < ?) or (samplesheet.DDM >= ? and samplesheet.DDM < ? )) "
			+ "and smps_propos_no is null and smps_propsbm_no = propsbm_no and propsbm_efface is null and propsbm_propos_no = propos_no"
			+ " and propos_efface is null" + ") order by propos_no";

	private static final String ORDER_BY_CATEG_CODE_AND_COUNTER_STATEMENT = " order by PROPOS_CATEG_CODE, PROPOS_CATEG_CPT";
	private static final String FIND_FOR_EXPERIMENT_BY_ROUND_AND_BEAMLINE_STATEMENT = "SELECT distinct PROPOS_NO, PROPOS_CATEG_CODE, PROPOS_CATEG_CPT from PROPOSAL, MESURE where MES_MOIS = ? and MES_YEAR = ? and "
			+ "MES_INSTR_NO = ? and (? = 'N' or MES_UNI_ALL > 0) and MES_EFFACE is null and MES_PROPOS_NO = PROPOS_NO and PROPOS_EFFACE is null"
			+ ORDER_BY_CATEG_CODE_AND_COUNTER_STATEMENT;

	private static final String INTERSECT_STATEMENT = " INTERSECT ";
	private static final String UNION_STATEMENT = " UNION ";
	private static final String UNION_STATEMENT_ALL = " UNION ALL ";

	private static final String FIND_COMPLEX_BY_MPS_STATEMENT = "SELECT Distinct propos_no " + "FROM proposal, proposc "
			+ "WHERE propos_efface IS NULL "
			+ "AND propos_no = proposc_propos_no AND proposc_efface is null AND proposc_letter = 'L' AND "
			+ "proposc_proposer = 'P' AND (? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N') "
			+ "AND ( proposc_sc_mat IN ( MPS-IN-CONDITION )";
	private static final String FIND_COMPLEX_BY_CURRENT_MAT_MPS_STATEMENT = " or proposc_current_sc_mat IN ( MPS-IN-CONDITION)  ";

	private static final String FIND_COMPLEX_BY_PROPOSERS_STATEMENT = "SELECT Distinct propos_no "
			+ "FROM proposal, proposc " + "WHERE propos_efface IS NULL "
			+ "AND propos_no = proposc_propos_no AND proposc_efface is null AND proposc_proposer = 'P' AND "
			+ "(? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N') "
			+ "AND  ( proposc_sc_mat IN ( PROPOSER-IN-CONDITION )";
	private static final String FIND_COMPLEX_BY_CURRENT_MAT_PROPOSERS_STATEMENT = " or proposc_current_sc_mat IN ( PROPOSER-IN-CONDITION )  ";

	private static final String FIND_COMPLEX_BY_SUBMITTER_STATEMENT = "SELECT DISTINCT propos_no "
			+ "FROM proposal , propsbm" + " WHERE propos_efface IS NULL "
			+ "AND propos_no = propsbm_propos_no and propsbm_efface IS NULL AND "
			+ " propsbm_sc_mat IN ( SUBMITTER-IN-CONDITION )";

	private static final String FIND_COMPLEX_BY_USERS_STATEMENT = "SELECT Distinct propos_no " + "FROM proposal, proposc "
			+ "WHERE propos_efface IS NULL "
			+ "AND propos_no = proposc_propos_no AND proposc_efface is null AND proposc_user = 'U' AND "
			+ "(? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N') "
			+ " AND ( proposc_sc_mat IN ( USER-IN-CONDITION )";
	private static final String FIND_COMPLEX_BY_CURRENT_MAT_USERS_STATEMENT = " or proposc_current_sc_mat IN ( USER-IN-CONDITION )  ";

	private static final String FIND_COMPLEX_BY_BEAMLINE_STATEMENT = "SELECT propos_no , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  "
			+ "FROM proposal , mesure " + "WHERE propos_efface IS NULL "
			+ "AND propos_no = mes_propos_no AND mes_efface IS NULL AND mes_instr_no IN ( BEAMLINE-IN-CONDITION )";

	private static final String FIND_COMPLEX_BY_CATEG_CODE_AND_COUNTER_STATEMENT = "SELECT distinct propos_no "
			+ "FROM proposal, (select ? as myCode from dual), (select ? as myCntStart from dual), (select ? as myCntEnd from dual) "
			+ "WHERE propos_efface IS NULL AND propos_categ_code = myCode AND "
			+ "(myCntStart is null OR propos_categ_cpt >= myCntStart) AND (myCntEnd is null OR propos_categ_cpt <= myCntEnd)";
	private static final String FIND_COMPLEX_BY_ROUNDS_STATEMENT = "SELECT propos_no FROM proposal, (SELECT ? AS startYear FROM dual), (SELECT ? AS startMonth FROM dual), (SELECT ? AS endYear FROM dual), (SELECT ? AS endMonth FROM dual) "
			+ "WHERE propos_efface IS NULL AND ( startYear IS NULL OR startMonth IS NULL OR ( propos_year = startYear AND propos_mois >= startMonth ) OR ( propos_year > startYear ) ) AND ( endYear IS NULL OR endMonth IS NULL OR ( propos_year = endYear AND propos_mois <= endMonth ) OR ( propos_year < endYear ) )";

	private static final String FIND_COMPLEX_BY_LAB_COUNTRY_STATEMENT = "SELECT propos_no FROM proposal, proposc, ( select labo_no as my_labo_no, labo_pays_code as my_country_code from laboratoire) "
			+ "WHERE propos_efface is null AND propos_no = proposc_propos_no AND proposc_efface is null "
			+ "AND proposc_proposer = 'P' AND proposc_labo_no = my_labo_no AND my_country_code in ( COUNTRY-CODE-IN-CONDITION )";

	private static final String FIND_COMPLEX_BY_REPORT_RECEIVED_STATEMENT = "SELECT distinct propos_no    FROM proposal "
			+ "WHERE propos_efface IS NULL AND NVL(PROPOS_RAPPORT,'N') = ?";
	private static final String FIND_CONTINUATION_PROPOSALS_STATEMENT = "select esrf_smis_tools_pkg.getContProposNos(?, ?) from dual";

	private static final String FIND_BY_BMFSGF_NEEDED_STATEMENT = "SELECT PROPOS_NO FROM PROPOSAL, PROPSBM WHERE "
			+ "nvl(PROPOS_EFFACE, 'N') <> 'Y' AND nvl(PROPSBM_EFFACE, 'N') <> 'Y'  AND nvl(PROPSBM_SAFE_ANIMALS, 'N') = 'Y' AND PROPOS_MOIS = ? AND PROPOS_YEAR = ? AND "
			+ "PROPOS_PROPSBM_NO = PROPSBM_NO ORDER BY PROPOS_CATEG_CODE, PROPOS_CATEG_CPT";

	private static final String FIND_BY_BMFSGF_AUTH_STATEMENT = "SELECT PROPOS_NO FROM PROPOSAL WHERE "
			+ "nvl(PROPOS_EFFACE, 'N') <> 'Y' AND PROPOS_MOIS = ? AND PROPOS_YEAR = ? AND nvl(PROPOS_BMFSGF_AUTH, 'N') = 'Y' AND "
			+ "nvl(PROPOS_BMFSGF_CANCEL, 'N') = 'N' ORDER BY PROPOS_CATEG_CODE, PROPOS_CATEG_CPT";

	private static final String FIND_BY_BMFSGF_AUTH_AND_COUNTER_RANGE_STATEMENT = "SELECT PROPOS_NO FROM PROPOSAL WHERE "
			+ "nvl(PROPOS_EFFACE, 'N') <> 'Y' AND nvl(PROPOS_BMFSGF_AUTH, 'N') = 'Y' AND nvl(PROPOS_BMFSGF_CANCEL, 'N') = 'N' "
			+ "AND PROPOS_CATEG_CODE = ? AND PROPOS_CATEG_CPT >= ? AND PROPOS_CATEG_CPT <= ? ORDER BY PROPOS_CATEG_CODE, PROPOS_CATEG_CPT";

	private static final String FIND_BY_BMFSGF_AUTH_AND_CATEGCODE_COUNTER_LIST_STATEMENT = "SELECT PROPOS_NO FROM PROPOSAL WHERE "
			+ "nvl(PROPOS_EFFACE, 'N') <> 'Y' AND PROPOS_CATEG_CODE || '-' || PROPOS_CATEG_CPT in ( PROPOS-LIST ) AND nvl(PROPOS_BMFSGF_AUTH, 'N') = 'Y' AND nvl(PROPOS_BMFSGF_CANCEL, 'N') = 'N' ORDER BY PROPOS_CATEG_CODE, PROPOS_CATEG_CPT";

	private static final String FIND_BY_REVIEWER_CATEGORY_ROUND_STATEMENT = "select PROPOS_NO from proposgrad, proposal where nvl(proposgrad_efface, 'N') <> 'Y' and "
			+ "propos_categ_code = upper(?) and proposgrad_sc_mat(+) = ? and propos_mois = to_number(?) and "
			+ "propos_an = to_number(?) - 2000 and proposgrad_propos_no(+) = propos_no";
	private static final String FIND_FOR_CRG_UTILS_STATEMENT_1 = "SELECT Distinct propos_no,  PROPOS_PROPSBM_NO FROM proposal ";

	private static final String FIND_FOR_CRG_UTILS_STATEMENT_2 = " WHERE propos_efface IS NULL and PROPOS_CATEG_CODE  IN (IN-LISTS ) ";

	private static final String FIND_FOR_CRG_UTILS_STATEMENT_3 = " and (PROPOS_CATEG_CPT >= ? and PROPOS_CATEG_CPT <=? ) ";

	private static final String FIND_FOR_CRG_UTILS_STATEMENT_4 = " AND propos_no = proposc_propos_no AND proposc_efface is null  AND proposc_letter = 'L' AND proposc_proposer = 'P'  "
			+ " AND (? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N') AND ( proposc_sc_mat = ? or  proposc_current_sc_mat = ? ) ";

	private static final String FIND_FOR_CRG_UTILS_STATEMENT_5 = " and PROPSBM_EFFACE is null AND  PROPOS_PROPSBM_NO = PROPSBM_NO and sbm.dcr >= ? and sbm.dcr <= ? ";

	private static final String FIND_FOR_RC_BY_CATEG_AND_ROUND = "select distinct propos_no, propos_categ_code, propos_categ_cpt from proposal,"
			+ "(select substr(list_code," + ("RCC-".length() + 1) + ") as rc_categ from list, listsc where listsc_sc_mat = ? "
			+ "and listsc_efface is null and listsc_list_no = list_no and list_efface is null and list_obsolete is null "
			+ "and list_code like '" + "RCC-" + "%' "
			+ "union " + "select substr(list_code," + ("RCM-".length() + 1) + ") as rc_categ from list, listsc where listsc_sc_mat = ? "
			+ "and listsc_efface is null and listsc_list_no = list_no and list_efface is null and list_obsolete is null "
			+ "and list_code like '" + "RCM-" + "%'), "
			+ "(select ? as categ_filter from dual) "
			+ "where propos_efface is null and propos_mois = ? " + "and propos_year = ? "
			+ "and (categ_filter = 0 or categ_filter = propos_categ_no) " + "and propos_categ_code = rc_categ "
			+ "order by propos_categ_code, propos_categ_cpt";

	private static final String FIND_FOR_RCC_BY_ROUND = "select distinct propos_no, propos_categ_code, propos_categ_cpt from proposal,"
			+ "(select substr(list_code," + ("RCC-".length() + 1) + ") as rc_categ from list, listsc where listsc_sc_mat = ? "
			+ "and listsc_efface is null and listsc_list_no = list_no and list_efface is null and list_obsolete is null "
			+ "and list_code = upper('" + "RCC-" + "' || ?) ) "
			+ "where propos_efface is null and propos_mois = ? " + "and propos_year = ? " + "and propos_categ_code = rc_categ "
			+ "order by propos_categ_code, propos_categ_cpt";

	private static final String FIND_BY_CATEG_AND_ROUND = "select distinct propos_no, propos_categ_code, propos_categ_cpt "
			+ "from proposal, (select ? as categ_filter from dual) "
			+ "where propos_efface is null and propos_mois = ? " + "and propos_year = ? "
			+ "and find_principal_categ = 'Y' " + "order by propos_categ_code, propos_categ_cpt";

	private static final String FIND_BY_ROUND_STATEMENT = "SELECT propos_no ,  PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  "
			+ "FROM proposal where propos_efface is null and propos_mois = ? and propos_year = ? ";

	private static final String FIND_BY_CATEG_CODE_AND_COUNTER_STATEMENT = "SELECT propos_no  ,  PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  "
			+ "FROM proposal, (select ? as myCode from dual), (select ? as myCntStart from dual), "
			+ "(select ? as myCntEnd from dual) WHERE propos_efface IS NULL AND propos_categ_code = myCode AND "
			+ "(myCntStart is null OR propos_categ_cpt >= myCntStart) AND (myCntEnd is null OR propos_categ_cpt <= myCntEnd)";

	private static final String FIND_BY_RUN_STATEMENT = "select propos_no  ,  PROPOS_CATEG_CODE, PROPOS_CATEG_CPT from planning, mesure, proposal, schedule.run_type "
			+ "where run_no = ? and mes_propos_no = propos_no and pl_mes_no = mes_no and "
			+ "propos_efface IS NULL and pl_efface is null and pl_etat = 'A' AND pl_mes_no = mes_no AND mes_efface IS NULL and  PL_INVITATION_SENT_DATE is null "
			+ "\t  and ( PL_DATE_FIN >= STARTDATE AND\t PL_DATE_DEB <= ENDDATE\t )";

	private static final String FIND_BY_BEAMLINE_STATEMENT = "SELECT distinct propos_no  , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  "
			+ "FROM proposal , mesure " + "WHERE propos_efface IS NULL  AND propos_no = mes_propos_no AND  "
			+ "mes_efface IS NULL AND mes_instr_no = ? ";

	private static final String FIND_BY_MPS_STATEMENT = "SELECT distinct propos_no , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  "
			+ "FROM proposal, proposc WHERE propos_efface IS NULL AND propos_no = proposc_propos_no "
			+ "AND proposc_efface is null AND proposc_letter = 'L' AND proposc_proposer = 'P' AND (? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N') "
			+ "AND ( proposc_sc_mat IN ( MPS-IN-CONDITION )";

	private static final String FIND_BY_PROPOSERS_STATEMENT = "SELECT distinct propos_no , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  "
			+ "FROM proposal, proposc WHERE propos_efface IS NULL "
			+ "AND propos_no = proposc_propos_no AND proposc_efface is null AND proposc_proposer = 'P' AND  "
			+ "(? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N') "
			+ "AND  ( proposc_sc_mat IN ( PROPOSER-IN-CONDITION )";

	private static final String FIND_BY_USERS_STATEMENT = "SELECT distinct propos_no , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  "
			+ "FROM proposal, proposc WHERE propos_efface IS NULL "
			+ "AND propos_no = proposc_propos_no AND proposc_efface is null AND proposc_user = 'U' AND (? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N') "
			+ "AND ( proposc_sc_mat IN ( USER-IN-CONDITION )";

	private static final String FIND_BY_PROPOSAL_CATEG_CODE_AND_COUNTER_STATEMENT = "SELECT distinct propos_no , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  "
			+ "FROM proposal, (select ? as myCode from dual), (select ? as myCntStart from dual), "
			+ "(select ? as myCntEnd from dual) WHERE propos_efface IS NULL AND propos_categ_code = myCode AND "
			+ "(myCntStart is null OR propos_categ_cpt >= myCntStart) AND (myCntEnd is null OR propos_categ_cpt <= myCntEnd)";

	private static final String FIND_BY_PROPOSAL_YEAR_STATEMENT = "SELECT distinct propos_no  , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  "
			+ "FROM proposal  WHERE   propos_efface IS NULL and  propos_year ";

	private static final String FIND_BY_REPORT_RECEIVED_STATEMENT = "SELECT distinct propos_no , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT "
			+ "FROM proposal WHERE propos_efface IS NULL AND NVL(PROPOS_RAPPORT,'N') = ?";

	private static final String FIND_BY_SCIENTIST_STATEMENT = "SELECT Distinct propos_no , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT "
			+ " FROM proposal  , proposc "
			+ " WHERE propos_efface IS NULL  AND propos_no = proposc_propos_no AND proposc_efface is null "
			+ " and (proposc_letter is not null or proposc_proposer is not null or proposc_user is not null ) "
			+ " AND ( proposc_sc_mat = ? or  PROPOSC_CURRENT_SC_MAT = ? )";

	private static final String FIND_PROPOSALS_FOR_SAFETY_LETTER = "SELECT distinct propos_no  , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  "
			+ "FROM proposal , mesure "
			+ "where PROPOS_EFFACE IS NULL  and PROPOS_NO = MES_PROPOS_NO   AND MES_EFFACE IS NULL AND  MES_UNI_ALL > 0 "
			+ " and propos_year = ? and propos_mois = ? "
			+ " and PROPOS_CATEG_CODE  IN ( IN-LISTS )  and  PROPOS_OPMODE in ( COLOUR_LIST) ";

	private final String FIND_PROPOSALS_FOR_SAFETY_LETTER_2 = " and propos_no NOT IN (SELECT distinct PROPOSAL_LETTER_PROPOSAL_NO "
			+ "    FROM   proposal_letters where  PROPOSAL_LETTER_TYPE_LETTER  in ( TYPE_LIST) )";

	private static final String FIND_BY_BEAMLINES_STATEMENT = "SELECT distinct propos_no  , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  "
			+ "FROM proposal , mesure " + "WHERE propos_efface IS NULL  AND propos_no = mes_propos_no AND  "
			+ "mes_efface IS NULL AND mes_instr_no  IN ( BL_LIST)";

	private static final String MIN_AND_MAX_COUNTER_FOR_ONE_CATEG_AND_ONE_ROUND = "select   min(  propos_categ_cpt)  minCpt  "
			+ " , max( propos_categ_cpt)  maxCpt "
			+ " from proposal where proposal.propos_efface is null  and  propos_categ_code = ? and  propos_year = ?"
			+ " and  propos_mois =  ? group by  propos_categ_code ,  propos_year , propos_mois ";
	
	private static final String FIND_BY_PKS_FOR_SAFETY_COMMENTS = "select distinct propos_no from proposal  , proposal_comment , comments "
			+ " where  propos_efface is null and propos_no in ( PROPOSAL_LIST  ) and PROPOSAL_COMMENT.PROPOSAL_COMMENT_PROPOSAL_NO = propos_no  "
			+ "and PROPOSAL_COMMENT.PROPOSAL_COMMENT_EFFACE = 0 and COMMENTS.COMMENT_NO = PROPOSAL_COMMENT.PROPOSAL_COMMENT_COMMENT_NO and COMMENTS.COMMENT_TYPE = 'S' ";

	private static final String FIND_BY_YEARS_STATEMENT = "SELECT distinct propos_no  , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  "
			+ "FROM proposal  WHERE   propos_efface IS NULL and  propos_year IN ( YEAR_LIST)";

	private static final String FIND_BY_COLORS_STATEMENT = "SELECT distinct propos_no  , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  "
			+ "FROM proposal  WHERE   propos_efface IS NULL and  propos_opmode  IN ( COLOR_LIST)";

	private static final String FIND_FOR_SAFETY_COMMENTS_STATEMENT_1 = "SELECT distinct propos_no  , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  "
			+ "FROM proposal  WHERE   propos_efface IS NULL ";

	private static final String FIND_BY_RUN_FOR_SAFETY_STATEMENT = "select distinct  propos_no  ,  PROPOS_CATEG_CODE, PROPOS_CATEG_CPT from planning, mesure, proposal, schedule.run_type "
			+ "where run_no  in ( RUN_LIST) and mes_propos_no = propos_no and pl_mes_no = mes_no and "
			+ "propos_efface IS NULL and pl_efface is null and pl_etat = 'A' AND pl_mes_no = mes_no AND mes_efface IS NULL and "
			+ "( PL_DATE_FIN >= STARTDATE AND\t PL_DATE_DEB <= ENDDATE\t )";

	private static final String FIND_BY_PKS_FOR_SAFETY_COMMENTS_ALLOCATED_ONLY = "select  distinct propos_no  from proposal  , proposal_comment , comments , MESURE "
			+ " where  propos_efface is null  and MES_EFFACE is null and MES_PROPOS_NO = PROPOS_NO and MES_UNI_ALL > 0 "
			+ " and propos_no in ( PROPOSAL_LIST  ) and PROPOSAL_COMMENT.PROPOSAL_COMMENT_PROPOSAL_NO = propos_no  "
			+ "and PROPOSAL_COMMENT.PROPOSAL_COMMENT_EFFACE = 0 and COMMENTS.COMMENT_NO = PROPOSAL_COMMENT.PROPOSAL_COMMENT_COMMENT_NO and COMMENTS.COMMENT_TYPE = 'S'";

	private static final String FIND_BY_SAFETY_CODE_STATEMENT = "select distinct propos_no  ,  PROPOS_CATEG_CODE, PROPOS_CATEG_CPT from proposal  , proposal_comment "
			+ "  where  propos_efface is null  and PROPOSAL_COMMENT.PROPOSAL_COMMENT_PROPOSAL_NO = propos_no "
			+ " and PROPOSAL_COMMENT.PROPOSAL_COMMENT_EFFACE = 0 and  PROPOSAL_COMMENT_COMMENT_NO =  ? ";

	private static final String FIND_BY_CATEGORIES_STATEMENT = "SELECT distinct propos_no  , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  "
			+ "FROM proposal  WHERE   propos_efface IS NULL and  PROPOS_CATEG_CODE IN ( CATEGORIES_LIST)";

	private static final String FIND_FOR_ALLOCATED_BEAMTIME_BY_ROUND_STATEMENT = "SELECT distinct propos_no  ,  PROPOS_CATEG_CODE, PROPOS_CATEG_CPT from PROPOSAL, MESURE where MES_MOIS = ? and MES_YEAR = ? and  "
			+ " MES_UNI_ALL > 0  and MES_EFFACE is null and MES_PROPOS_NO = PROPOS_NO and PROPOS_EFFACE is null ";
	private static final String FIND_FOR_ALLOCATED_BEAMTIME_BY_BL_STATEMENT = " and mes_instr_no in (BL_LIST) ";

	// ********************************* INSTANCE **************************************
	private static ProposalDAO instance = new ProposalDAO();

	// ********************************* CONSTRUCTOR ***********************************

	private ProposalDAO() {
	}

	// ********************************* GETTERS & SETTERS *****************************

	/**
	 * Gets static instance.
	 *
	 * @return ProposalDAO static instance.
	 */
	public static ProposalDAO getInstance() {
		return instance;
	}

	// ********************************* PUBLIC METHODS ********************************

	/**
	 * Creates a Proposal in SMIS DB. Changed values made by <code>checkData</code>
	 * are written back to VO.
	 *
	 * @param proposal Proposal to create. Must not be null.
	 * @return created Proposal
	 * @throws VOValidateException When data is invalid
	 * @throws SQLException        When DB access or data consistency problems.
	 */
	public ProposalVO create(ProposalVO proposal) throws SQLException, VOValidateException {
		// Preconditions
		MISCheckUtils.assertParam(proposal, "proposal");

		checkAndCompleteData(proposal, true);

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		Long newPk = null;
		try {
			// Find next PK value
			newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
			proposal.setPk(newPk);

			// Build statements
			pst = connection.prepareStatement(CREATE_STATEMENT);
			PstUtils.setLong(pst, 1, proposal.getPk());
			PstUtils.setInt(pst, 2, proposal.getProposalShortYear());
			PstUtils.setInt(pst, 3, proposal.getProposalMonth());
			PstUtils.setLong(pst, 4, proposal.getCategoryPk());
			PstUtils.setString(pst, 5, proposal.getCategoryCode());
			PstUtils.setInt(pst, 6, proposal.getCategoryCounter());
			PstUtils.setLong(pst, 7, proposal.getPropos_no_con());
			PstUtils.setLong(pst, 8, proposal.getPropos_no_res());
			PstUtils.setString(pst, 9, MISStringUtils.getArrayElementOrNull(proposal.getTitle(), 0));
			PstUtils.setString(pst, 10, MISStringUtils.getArrayElementOrNull(proposal.getTitle(), 1));
			PstUtils.setString(pst, 11, MISStringUtils.getArrayElementOrNull(proposal.getTitle(), 2));
			PstUtils.setString(pst, 12, MISStringUtils.getArrayElementOrNull(proposal.getTitle(), 3));
			PstUtils.setString(pst, 13, MISStringUtils.getArrayElementOrNull(proposal.getTitle(), 4));
			PstUtils.setString(pst, 14, MISStringUtils.changeTrue2Yes(proposal.getReport()));
			PstUtils.setString(pst, 15, MISStringUtils.changeTrue2Yes(proposal.getLongterm()));
			PstUtils.setTimestamp(pst, 16, proposal.getReportDate());
			PstUtils.setInt(pst, 17, proposal.getOperationMode());
			PstUtils.setString(pst, 18, MISStringUtils.changeTrue2Yes(proposal.getBag()));
			PstUtils.setString(pst, 19, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst, 20, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setLong(pst, 21, proposal.getProposalSubmissionPk());
			PstUtils.setInt(pst, 22, proposal.getProposalYear());
			PstUtils.setInt(pst, 23, proposal.getBAGGroup());
			PstUtils.setTimestamp(pst, 24, proposal.getOperationModeDate());
			PstUtils.setString(pst, 25, proposal.getInitPwd());
			PstUtils.setString(pst, 26, MISStringUtils.changeTrue2Yes(proposal.getBmfsgfAuthorized()));
			PstUtils.setInt(pst, 27, MISNumberUtils.changeBool2Number(proposal.getAccepted()));
			PstUtils.setString(pst, 28, MISStringUtils.changeTrue2Yes(proposal.getBmfsgfCanceled()));

			PstUtils.setString(pst, 29, proposal.getSafetyAdditionalComment());

			PstUtils.setInt(pst, 30, MISNumberUtils.changeBool2Number(proposal.getFinished()));
			PstUtils.setLong(pst, 31, proposal.getSafetyContactPk());
			PstUtils.setDouble(pst, 32, proposal.getUoFinalGrade());

			// Execute statements
			if (pst.executeUpdate() < 1) {
				throw new SQLException("No rows have been updated");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}

		return proposal;
	}

	/**
	 * Removes a Proposal in SMIS DB. Removal is done by marking entry as deleted in
	 * DB, i.e. data are not actually suppressed.
	 *
	 * @param pk Primary Key of Proposal to delete. Must not be null.
	 * @throws SQLException When DB access or data consistency problems.
	 */
	public void remove(Long pk) throws SQLException {
		// Preconditions
		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			// Build statements
			pst = connection.prepareStatement(REMOVE_STATEMENT);
			PstUtils.setLong(pst, 1, pk);

			// Execute statements
			if (pst.executeUpdate() < 1) {
				throw new SQLException("No rows have been marked deleted");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Search for a Proposal in SMIS DB.
	 *
	 * @param pk Primary Key of Proposal to search. Must not be null.
	 * @return If Proposal has been found, the PK is returned. Otherwise null is
	 *         returned.
	 * @throws SQLException When DB problems.
	 */
	public Long findByPK(Long pk) throws SQLException {
		// Preconditions
		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			// Build statements
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
			PstUtils.setLong(pst, 1, pk);

			// Execut statements
			ResultSet rs = pst.executeQuery();

			if (rs.next()) {
				return pk;
			} else {
				return null;
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Search for a Proposal directly associated to given Proposal Submission in
	 * SMIS DB.
	 *
	 * @param propsbmPk Primary Key of ProposalSubmission.
	 * @return If Proposal has been found, the PK is returned. Otherwise null is
	 *         returned.
	 * @throws SQLException When DB problems.
	 */
	public Long findByProposalSubmissionPK(Long propsbmPk) throws SQLException {
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			// Build statements
			pst = connection.prepareStatement(FIND_BY_PROPOSAL_SUBMISSION_PK_STATEMENT);
			PstUtils.setLong(pst, 1, propsbmPk);
			PstUtils.setLong(pst, 2, propsbmPk);

			// Execut statements
			ResultSet rs = pst.executeQuery();

			if (!rs.next()) {
				return null;
			} else {
				return RsUtils.getLong(rs, "PROPOS_NO");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Search for a Proposal by Category Code & Category Counter in SMIS DB.
	 *
	 * @param categoryCode    Code of Proposal's Category. Must not be null.
	 * @param categoryCounter Counter of Proposal in Experiment Category. Must not
	 *                        be null.
	 * @return If proposal has been found, the PK is returned. Otherwise null is
	 *         returned.
	 * @throws SQLException When DB problems.
	 */
	public Long findByCategoryCodeAndCounter(String categoryCode, Integer categoryCounter) throws SQLException {
		// Preconditions
		MISCheckUtils.assertStringParam(categoryCode, "categoryCode"); // $JL-ZERO_OR_ONE_VALUE$
		MISCheckUtils.assertParam(categoryCounter, "categoryCounter");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			// Build statements
			pst = connection.prepareStatement(FIND_BY_CATEG_CODE_AND_CNTER_STATEMENT);
			PstUtils.setString(pst, 1, categoryCode);
			PstUtils.setInt(pst, 2, categoryCounter);

			// Execut statements
			ResultSet rs = pst.executeQuery();

			if (!rs.next()) {
				return null;
			} else {
				return RsUtils.getLong(rs, "PROPOS_NO");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Finds the Proposal IDs, managed by given Reviewer, for given Proposal Catgegory & Round.
	 *
	 * @param reviewerPk:        Reviewer
	 * @param proposalCategoryCode: Proposal Category
	 * @param proposalRound:     Proposal Round
	 * @return Collection of Proposal IDs, empty if none have been found.
	 * @throws SQLException If DB error occur.
	 */
	public Collection findByReviewerProposalCategoryAndRound(Long reviewerPk, String proposalCategoryCode,
			String proposalRound) throws SQLException {
		// Preconditions
		MISCheckUtils.assertParam(reviewerPk, "reviewerPk");
		MISCheckUtils.assertParam(proposalCategoryCode, "proposalCategoryCode"); // $JL-ZERO_OR_ONE_VALUE$
		MISCheckUtils.assertParam(proposalRound, "proposalRound"); // $JL-ZERO_OR_ONE_VALUE$

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_REVIEWER_CATEGORY_ROUND_STATEMENT);
			PstUtils.setString(pst, 1, proposalCategoryCode);
			PstUtils.setLong(pst, 2, reviewerPk);
			// Round is given as MM/YYYY or MM-YYYY
			String[] roundTokens = MISStringUtils.getTokens(proposalRound, "/");
			if (MISArrayUtils.isNullOrEmpty(roundTokens) || roundTokens.length < 2) {
				roundTokens = MISStringUtils.getTokens(proposalRound, "-");
			}
			// No round could be extracted
			if (MISArrayUtils.isNullOrEmpty(roundTokens)) {
				throw new SQLException("Invalid Proposal Round: " + proposalRound);
			}
			PstUtils.setString(pst, 3, roundTokens[0]);
			PstUtils.setString(pst, 4, roundTokens[1]);

			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Loads an Proposal as a VO, from its PK.
	 *
	 * @param pk: PK of entity to load. Must not be null.
	 * @return ProposalVO if entity has been found, null otherwise.
	 * @throws SQLException If DB error occur.
	 */
	public ProposalVO load(Long pk) throws SQLException {
		// Preconditions
		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		ProposalVO proposal = null;
		try {
			pst = connection.prepareStatement(LOAD_STATEMENT);
			PstUtils.setLong(pst, 1, pk);

			ResultSet rs = pst.executeQuery();
			if (!rs.next()) {
				return null; // Not found
			}

			proposal = new ProposalVO();

			proposal.setPk(RsUtils.getLong(rs, "PROPOS_NO"));
			proposal.setProposalShortYear(RsUtils.getInt(rs, "PROPOS_AN"));
			proposal.setProposalMonth(RsUtils.getInt(rs, "PROPOS_MOIS"));
			proposal.setCategoryPk(RsUtils.getLong(rs, "PROPOS_CATEG_NO"));
			proposal.setCategoryCode(RsUtils.getString(rs, "PROPOS_CATEG_CODE"));
			proposal.setCategoryCounter(RsUtils.getInt(rs, "PROPOS_CATEG_CPT"));
			proposal.setPropos_no_con(RsUtils.getLong(rs, "PROPOS_NO_CON"));
			proposal.setPropos_no_res(RsUtils.getLong(rs, "PROPOS_NO_RES"));

			String[] title = new String[5];
			title[0] = RsUtils.getString(rs,"PROPOS_TIT1");
			title[1] = RsUtils.getString(rs,"PROPOS_TIT2");
			title[2] = RsUtils.getString(rs,"PROPOS_TIT3");
			title[3] = RsUtils.getString(rs,"PROPOS_TIT4");
			title[4] = RsUtils.getString(rs,"PROPOS_TIT5");

			proposal.setTitle(title);
			proposal.setReport(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOS_RAPPORT")));
			proposal.setLongterm(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOS_LONGTERM")));
			proposal.setReportDate(RsUtils.getTimestamp(rs, "REP_DATE_REC"));
			proposal.setOperationMode(RsUtils.getInt(rs, "PROPOS_OPMODE"));
			proposal.setBag(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOS_BAG")));
			proposal.setProposalSubmissionPk(RsUtils.getLong(rs, "PROPOS_PROPSBM_NO"));
			proposal.setProposalYear(RsUtils.getInt(rs, "PROPOS_YEAR"));
			proposal.setBAGGroup(RsUtils.getInt(rs, "PROPOS_BAG_GROUP"));
			proposal.setOperationModeDate(RsUtils.getTimestamp(rs, "PROPOS_OPMODE_DATE"));
			proposal.setInitPwd(RsUtils.getString(rs, "PROPOS_INITPWD"));
			proposal.setBmfsgfAuthorized(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOS_BMFSGF_AUTH")));
			proposal.setContPropBAGReportPk(RsUtils.getLong(rs, "BAGRNO"));
			proposal.setContBAGReportPropsbmPk(RsUtils.getLong(rs, "BAGRPROPSBMNO"));

			proposal.setAccepted(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOS_ACCEPTED")));
			proposal.setBmfsgfCanceled(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOS_BMFSGF_CANCEL")));

			proposal.setSafetyAdditionalComment(RsUtils.getString(rs, "PROPOS_SAFETY_COMMENT"));

			proposal.setFinished(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOS_FINISHED")));
			proposal.setSafetyContactPk(RsUtils.getLong(rs, "PROPOS_SAFETY_CONTACT"));
			proposal.setUoFinalGrade(RsUtils.getDouble(rs, "propos_uoFinalGrade"));

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
		return proposal;
	}

	/**
	 * Updates a Proposal in SMIS DB. Changed values made by <code>checkData</code>
	 * are written back to VO.
	 *
	 * @param proposal Proposal to update. Must not be null.
	 * @throws VOValidateException When data is invalid
	 * @throws SQLException        When DB access or data consistency problems.
	 */
	public void store(ProposalVO proposal) throws SQLException, VOValidateException {
		// Preconditions
		MISCheckUtils.assertParam(proposal, "proposal");

		checkAndCompleteData(proposal, false);

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			// Build statements
			pst = connection.prepareStatement(STORE_STATEMENT);

			PstUtils.setInt(pst, 1, proposal.getProposalShortYear());
			PstUtils.setInt(pst, 2, proposal.getProposalMonth());
			PstUtils.setLong(pst, 3, proposal.getCategoryPk());
			PstUtils.setString(pst, 4, proposal.getCategoryCode());
			PstUtils.setInt(pst, 5, proposal.getCategoryCounter());
			PstUtils.setLong(pst, 6, proposal.getPropos_no_con());
			PstUtils.setLong(pst, 7, proposal.getPropos_no_res());
			PstUtils.setString(pst, 8, MISStringUtils.getArrayElementOrNull(proposal.getTitle(), 0));
			PstUtils.setString(pst, 9, MISStringUtils.getArrayElementOrNull(proposal.getTitle(), 1));
			PstUtils.setString(pst, 10, MISStringUtils.getArrayElementOrNull(proposal.getTitle(), 2));
			PstUtils.setString(pst, 11, MISStringUtils.getArrayElementOrNull(proposal.getTitle(), 3));
			PstUtils.setString(pst, 12, MISStringUtils.getArrayElementOrNull(proposal.getTitle(), 4));
			PstUtils.setString(pst, 13, MISStringUtils.changeTrue2Yes(proposal.getReport()));
			PstUtils.setString(pst, 14, MISStringUtils.changeTrue2Yes(proposal.getLongterm()));
			PstUtils.setTimestamp(pst, 15, proposal.getReportDate());
			PstUtils.setInt(pst, 16, proposal.getOperationMode());
			PstUtils.setString(pst, 17, MISStringUtils.changeTrue2Yes(proposal.getBag()));
			PstUtils.setString(pst, 18, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setLong(pst, 19, proposal.getProposalSubmissionPk());
			PstUtils.setInt(pst, 20, proposal.getProposalYear());
			PstUtils.setInt(pst, 21, proposal.getBAGGroup());
			PstUtils.setTimestamp(pst, 22, proposal.getOperationModeDate());
			PstUtils.setString(pst, 23, proposal.getInitPwd());
			PstUtils.setString(pst, 24, MISStringUtils.changeTrue2Yes(proposal.getBmfsgfAuthorized()));

			PstUtils.setInt(pst, 25, MISNumberUtils.changeBool2Number(proposal.getAccepted()));
			PstUtils.setString(pst, 26, MISStringUtils.changeTrue2Yes(proposal.getBmfsgfCanceled()));

			PstUtils.setString(pst, 27, proposal.getSafetyAdditionalComment());
			PstUtils.setInt(pst, 28, MISNumberUtils.changeBool2Number(proposal.getFinished()));
			PstUtils.setLong(pst, 29, proposal.getSafetyContactPk());
			PstUtils.setDouble(pst, 30, proposal.getUoFinalGrade());

			PstUtils.setLong(pst, 31, proposal.getPk());

			// Execute statements
			int updateCount = pst.executeUpdate();
			if (updateCount < 1) {
				throw new SQLException("No rows have been updated");
			}
			if (LOG.isDebugEnabled()) {
				LOG.debug("storeProposal: updated " + updateCount + " rows");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns a Collection of Proposal that are BAG, have a Category of type 'MX'
	 * and respect following conditions:
	 * <ul>
	 * <li>Category Counters given by <code>categoryCounters</code>.</li>
	 * <li>Rounds defined in <code>rounds.</code></li>
	 * <li>Created during period defined by <code>dates</code>.</li>
	 * </ul>
	 *
	 * @param categoryCounters Minimum & Maximum Proposal Category Counters.
	 * @param rounds           Comma separated rounds in format 'mm/yyyy'.
	 * @param dates            Start & end creation dates in format 'dd/mm/yyyy'.
	 * @param orderById        Whether results must be ordered by Proposal PK,
	 *                         Round or Creation Date.
	 * @return If some Proposals have been found, a Collection of their Primary Keys
	 *         is returned. Otherwise, null is returned.
	 * @throws SQLException If a problem occurs during query.
	 */
	public Collection findBAGProposalsByRefsRdsDates(String[] categoryCounters, String rounds, String[] dates,
			int orderById) throws SQLException {
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			boolean referencesDefined = !(MISStringUtils.isNull(categoryCounters[0]))
					&& !(MISStringUtils.isNull(categoryCounters[1]));
			boolean roundsDefined = !(MISStringUtils.isNull(rounds));
			boolean datesDefined = !(MISStringUtils.isNull(dates[0])) && !(MISStringUtils.isNull(dates[1]));

			StringBuffer request = new StringBuffer(124);
			request.append(FIND_BY_REFSRDSDTS_BASE_STATEMENT);

			if (referencesDefined) {
				request.append(FIND_BY_REFSRDSDTS_WHERE_CATEGCNT);
			}
			if (roundsDefined) {
				String[] roundTokens = MISStringUtils.getTokens(rounds, ",");
				for (int i = 0; roundTokens != null && i < roundTokens.length; i++) {
					roundTokens[i] = roundTokens[i].replace("'", "''");
				}
				String roundsForSQL = MISStringUtils.makeListWithSeparator(
						MISStringUtils.enclose(roundTokens, "'"), ",");
				request.append(FIND_BY_REFSRDSDTS_WHERE_ROUNDS + " IN (" + roundsForSQL + ")");
			}
			if (datesDefined) {
				request.append(FIND_BY_REFSRDSDTS_WHERE_DATES);
			}
			// Order by
			request.append(FIND_BY_REFSRDSDTS_ORDERBY_CLAUSES[orderById]);

			pst = connection.prepareStatement(request.toString());

			int index = 1;

			if (referencesDefined) {
				PstUtils.setLong(pst, index, new Long(categoryCounters[0]));
				index++;
				PstUtils.setLong(pst, index, new Long(categoryCounters[1]));
			}

			if (datesDefined) {
				if (index > 1) {
					index++;
				}

				PstUtils.setString(pst, index, dates[0]);
				index++;
				PstUtils.setString(pst, index, dates[1]);
			}

			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (!rs.next()) {
				return null; // Not found!
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Finds the Proposals that have been created or modified (themselves, their
	 * experiments, plannings or sample sheets) between given dates.
	 * 
	 * @param startDate : Earliest time where to find Proposal.
	 * @param endDate   : Latest time where to find Proposal.
	 * @return A Collection of Proposal Primary keys if some have been found, empty
	 *         collection otherwise.
	 * @throws SQLException If a problem occurs during query.
	 */
	public Collection findNewOrModifiedMXProposals(Date startDate, Date endDate) throws SQLException {
		// Preconditions
		MISCheckUtils.assertParam(startDate, "startDate");
		MISCheckUtils.assertParam(endDate, "endDate");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_NEW_OR_MODIFIED_MX_PROPOSALS);
			int j = 1;
			for (int i = 1; i <= 16; i++) {
				PstUtils.setTimestamp(pst, j, startDate);
				PstUtils.setTimestamp(pst, j + 1, endDate);
				j += 2;
			}

			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Finds the proposals having experiments for given Month, Year & Beamline,
	 * optionally only those with allocated beamtime.<br>
	 * Beamtime for Beamline is specified with JMesure ID.
	 *
	 * @param roundMonth    Month to query Experiments (from 1 to 12).
	 * @param roundYear     Year to query Experiments (4 digits).
	 * @param beamlinePk    JMesure id to know Beamline for which Experiments must be
	 *                      found.
	 * @param onlyAllocated Whether only experiments with allocated beamtime count.
	 * @return A Collection of Proposal PKs (Long) if some have been found, empty
	 *         collection otherwise.
	 * @throws SQLException
	 */
	public Collection findProposalsForExperiments(Integer roundMonth, Integer roundYear, Long beamlinePk,
			boolean onlyAllocated)throws SQLException {
		// Preconditions
		MISCheckUtils.assertParam(roundMonth, "roundMonth");
		MISCheckUtils.assertParam(roundYear, "roundYear");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_FOR_EXPERIMENT_BY_ROUND_AND_BEAMLINE_STATEMENT);
			PstUtils.setInt(pst, 1, roundMonth);
			PstUtils.setInt(pst, 2, roundYear);
			PstUtils.setLong(pst, 3, beamlinePk);
			PstUtils.setString(pst, 4, MISStringUtils.changeBool2String(onlyAllocated));
			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Finds proposals using complex search parameters, using SQL statement with
	 * <code>INTERSECT</code>. Please note that all parameters are IN conditions
	 * except for Rounds.<br>
	 * Search will be very long when only using IN conditions, i.e. searching proposals
	 * for all parameters.<br>
	 * So please wisely choose when using these.
	 *
	 * @param mainProposerPks              Main Proposers PKs for which Proposals
	 *                                     must be found.
	 * @param proposerPks                  Proposers PKs for which Proposals must be
	 *                                     found.
	 * @param userPks                      Users' PKs for which Proposals must be
	 *                                     found.
	 * @param showHiddenProposals          If Proposals hidden by owner can be
	 *                                     found.
	 * @param beamlinePks                  Beamline ids for which Proposal must be
	 *                                     found.
	 * @param categories                   Categories for which Proposals must be
	 *                                     found.
	 * @param counterStarts                Minima of Counters for Categories for
	 *                                     which Proposals must be found. Must have
	 *                                     same length as categories.
	 * @param counterEnds                  Maxima of counters for Categories.
	 * @param roundMonthStarts             Minima of Round Months for which
	 *                                     Proposals must be found.
	 * @param roundYearStarts              Minima of Round Years for which Proposals
	 *                                     must be found.
	 * @param roundMonthEnds               Maxima of Round Months for which
	 *                                     Proposals must be found.
	 * @param roundYearEnds                Maxima of Round Years for which Proposals
	 *                                     must be found.
	 * @param labCountryCodes              Codes of Countries for which Labs must
	 *                                     be respected.
	 * @param reportReceived               If we need only report received
	 *                                     Proposals, or only not received ones.
	 * @param oldScmats                    If we need to look by former ID.
	 *
	 * @return If some Proposals have been found, they are returned in a Collection
	 *         of Long values.
	 * @throws SQLException If a problem occurs during search.
	 */
	public Collection findProposalsByComplexParams(Long[] mainProposerPks, Long[] proposerPks, Long[] userPks,
			boolean showHiddenProposals, Long[] beamlinePks, String[] categories, Integer[] counterStarts,
			Integer[] counterEnds, Integer[] roundMonthStarts, Integer[] roundYearStarts, Integer[] roundMonthEnds,
			Integer[] roundYearEnds, String[] labCountryCodes, Boolean reportReceived, Boolean oldScmats)
			throws SQLException {
		String sql = prepareComplexParamFinderStatement(mainProposerPks, proposerPks, userPks, showHiddenProposals,
				beamlinePks, categories, counterStarts, counterEnds, roundMonthStarts, roundYearStarts, roundMonthEnds,
				roundYearEnds, labCountryCodes, reportReceived, oldScmats);

		if ((sql == null) || (sql.length() == 0)) {
			throw new SQLException("Query is empty since no conditions have been defined!");
		}

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {

			pst = connection.prepareStatement(sql);
			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Finds proposals in which given scientists are main proposers, proposers,
	 * submitters or (optionally) users, and that respect other complex search
	 * parameters.
	 *
	 * @param scientistPks        Scientists PKs for which Proposals must be found.
	 * @param showHiddenProposals If Proposals hidden by owner can be found.
	 * @param beamlinePks         Beamline ids for which Proposal must be found.
	 * @param categories          Categories for which Proposals must be found.
	 * @param counterStarts       Minima of Counters for Categories.
	 * @param counterEnds         Maxima of counters for Categories.
	 * @param roundMonthStarts    Minima of Round Months.
	 * @param roundYearStarts     Minima of Round Years.
	 * @param roundMonthEnds      Maxima of Round Months.
	 * @param roundYearEnds       Maxima of Round Years.
	 * @param labCountryCodes     Codes of Countries for which Labs must be
	 *                            respected.
	 * @param reportReceived      If we need only report received Proposals, or
	 *                            only not received ones.
	 * @param oldScmats           If we need to look by former ID.
	 * @param withUsers           Whether scientists may also be users.
	 *
	 * @return If some Proposals have been found, they are returned in a Collection
	 *         of Long values.
	 * @throws SQLException If a problem occurs during search.
	 */
	public Collection findProposalsByComplexParams(Long[] scientistPks, boolean showHiddenProposals,
			Long[] beamlinePks, String[] categories, Integer[] counterStarts, Integer[] counterEnds,
			Integer[] roundMonthStarts, Integer[] roundYearStarts, Integer[] roundMonthEnds, Integer[] roundYearEnds,
			String[] labCountryCodes, Boolean reportReceived, Boolean oldScmats, boolean withUsers)
			throws SQLException {
		String sql = prepareComplexParamFinderStatementByScientist(scientistPks, showHiddenProposals, beamlinePks,
				categories, counterStarts, counterEnds, roundMonthStarts, roundYearStarts, roundMonthEnds,
				roundYearEnds, labCountryCodes, reportReceived, oldScmats, withUsers);

		if ((sql == null) || (sql.length() == 0)) {
			throw new SQLException("Query is empty since no conditions have been defined!");
		}

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(sql);
			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Finds proposals using one main search criterion: a scientist in given role,
	 * a beamline, a category with counter range or a submission year.
	 *
	 * @param scientistPk         Scientist for which Proposals must be found.
	 * @param showHiddenProposals If Proposals hidden by owner can be found.
	 * @param scientistRole       "MP", "P", "U" or any other value for any role.
	 * @param beamLinePk          Beamline for which Proposals must be found.
	 * @param category            Category for which Proposals must be found.
	 * @param counterFrom         Minimum of Counter for Category.
	 * @param counterTo           Maximum of Counter for Category.
	 * @param submissionYear      Year used for comparison.
	 * @param yearComparator      SQL comparison operator for the year.
	 * @param reportReceivedOnly  If only report received Proposals must be found.
	 *
	 * @return If some Proposals have been found, they are returned in a Collection
	 *         of Long values.
	 * @throws SQLException If a problem occurs during search.
	 */
	public Collection findProposalsByComplexParams(Long scientistPk, boolean showHiddenProposals, String scientistRole,
			Long beamLinePk, String category, String counterFrom, String counterTo, String submissionYear,
			String yearComparator, boolean reportReceivedOnly) throws SQLException {
		StringBuffer sql = new StringBuffer();

		if (scientistPk != null) {
			if (scientistRole.equalsIgnoreCase("MP")) {
				String tmpSql = PstUtils.setFixedParams(FIND_BY_MPS_STATEMENT,
						new Object[] { MISStringUtils.changeBool2String(showHiddenProposals) }); // $JL-ZERO_OR_ONE_VALUE$
				sql.append(PstUtils.setInCondition(tmpSql, new Object[] { scientistPk }, "MPS-IN-CONDITION", false));
				sql.append(PstUtils.setInCondition(" or proposc_current_sc_mat IN ( MPS-IN-CONDITION)  ",
						new Object[] { scientistPk }, "MPS-IN-CONDITION", false));
				sql.append(")");
			} else if (scientistRole.equalsIgnoreCase("P")) {
				String tmpSql = PstUtils.setFixedParams(FIND_BY_PROPOSERS_STATEMENT,
						new Object[] { MISStringUtils.changeBool2String(showHiddenProposals) }); // $JL-ZERO_OR_ONE_VALUE$
				sql.append(PstUtils.setInCondition(tmpSql, new Object[] { scientistPk }, "PROPOSER-IN-CONDITION", false));
				sql.append(PstUtils.setInCondition(" or proposc_current_sc_mat IN ( PROPOSER-IN-CONDITION )  ",
						new Object[] { scientistPk }, "PROPOSER-IN-CONDITION", false));
				sql.append(")");
			} else if (scientistRole.equalsIgnoreCase("U")) {
				String tmpSql = PstUtils.setFixedParams(FIND_BY_USERS_STATEMENT,
						new Object[] { MISStringUtils.changeBool2String(showHiddenProposals) });
				sql.append(PstUtils.setInCondition(tmpSql, new Object[] { scientistPk }, "USER-IN-CONDITION", false));
				sql.append(PstUtils.setInCondition(" or proposc_current_sc_mat IN ( USER-IN-CONDITION )  ",
						new Object[] { scientistPk }, "USER-IN-CONDITION", false));
				sql.append(")");
			} else {
				// any scientist role
				sql.append(PstUtils.setFixedParams(FIND_BY_SCIENTIST_STATEMENT, new Object[] { scientistPk, scientistPk }));
			}
		} else if (beamLinePk != null && beamLinePk > 0) {
			sql.append(PstUtils.setFixedParams(FIND_BY_BEAMLINE_STATEMENT, new Object[] { beamLinePk }));
		} else if (!MISStringUtils.isEmpty(category)) {
			sql.append(PstUtils.setFixedParams(FIND_BY_PROPOSAL_CATEG_CODE_AND_COUNTER_STATEMENT,
					new Object[] { category, counterFrom, counterTo }));
		} else if (!MISStringUtils.isEmpty(submissionYear)) {
			sql.append(FIND_BY_PROPOSAL_YEAR_STATEMENT + toComparisonOperator(yearComparator) + " "
					+ toInteger(submissionYear));
		}

		// Restrict to proposals whose report has been received
		if (reportReceivedOnly) {
			if (sql.length() > 0) {
				sql.append(INTERSECT_STATEMENT);
			}
			sql.append(PstUtils.setFixedParams(FIND_BY_REPORT_RECEIVED_STATEMENT,
					new String[] { MISStringUtils.changeBool2String(reportReceivedOnly) }, true));
		}

		if ((sql == null) || (sql.length() == 0)) {
			throw new SQLException("Query is empty since no conditions have been defined!");
		}
		
		sql.append(" order by PROPOS_CATEG_CODE, PROPOS_CATEG_CPT");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		String sqlString = sql.toString();
		try {
			pst = connection.prepareStatement(sqlString);
			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Finds ONLY the proposals that have beamtime allocated for given Month & Year,
	 * and respect search parameters.<br>
	 * All parameters are IN conditions applied on the Experiments.<br>
	 * Search will be very long when only using IN conditions, i.e. searching
	 * proposals for all parameters.<br>
	 * So please wisely choose when using these.
	 *
	 * @param roundMonth    Month to query Experiments (from 1 to 12).
	 * @param roundYear     Year to query Experiments (4 digits).
	 * @param categories    Categories for which Proposals must be found.
	 * @param counterStarts Minima of Counters for Categories for which Proposals
	 *                      must be found. Must have same length as categories.
	 * @param counterEnds   Maxima of counters for Categories.
	 * @param blPks         JMesure Beamline ids for which Experiments must be
	 *                      found. If null, all Beamlines will be used.
	 * @return A Collection of Proposal PKs if some have been found, empty
	 *         Collection otherwise.
	 * @throws SQLException
	 */
	public Collection findProposalsByComplexParamsAndAllocatedBeamtime(Integer roundMonth, Integer roundYear,
			String[] categories, Integer[] counterStarts, Integer[] counterEnds, Long[] blPks)
			throws SQLException {
		StringBuffer sql = new StringBuffer();

		sql.append(PstUtils.setFixedParams(FIND_FOR_ALLOCATED_BEAMTIME_BY_ROUND_STATEMENT,
				new Object[] { roundMonth, roundYear }));
		if (blPks != null) {
			sql.append(PstUtils.setInCondition(FIND_FOR_ALLOCATED_BEAMTIME_BY_BL_STATEMENT, blPks,
					"BL_LIST", true));
		}

		if (!MISArrayUtils.isNull(categories) && (counterStarts != null) && (counterEnds != null)) {
			if ((categories.length != counterStarts.length) || (categories.length != counterEnds.length)) {
				LOG.error(
						"prepareComplexParamFinderStatement: category parameters have not the same length: categories="
								+ MISStringUtils.arrayToString(categories) + ", counterStarts="
								+ MISStringUtils.arrayToString(counterStarts) + ", counterEnds="
								+ MISStringUtils.arrayToString(counterEnds));
				throw new SQLException(
						"Category parameters do not have the same length (category, counter start," + " counter end)!");
			}
			if (sql.length() > 0) {
				sql.append(INTERSECT_STATEMENT);
			}
			sql.append("(");
			for (int i = 0; i < categories.length; i++) {
				if (i > 0) {
					sql.append(UNION_STATEMENT);
				}
				sql.append(
						PstUtils.setFixedParams(FIND_BY_CATEG_CODE_AND_COUNTER_STATEMENT,
								new Object[] { categories[i], counterStarts[i], counterEnds[i] }));
			}
			sql.append(")");
		}

		sql.append(" order by PROPOS_CATEG_CODE , PROPOS_CATEG_CPT");

		String sqlStr = sql.toString();
		if ((sql == null) || (sql.length() == 0)) {
			throw new SQLException("Query is empty since no conditions have been defined!");
		}

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(sqlStr);
			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Finds proposals using search parameters coming from the Proposal simple
	 * search. Every defined criterion is combined with <code>INTERSECT</code>.
	 *
	 * @param scientistPks        Scientists PKs for which Proposals must be found.
	 * @param showHiddenProposals If Proposals hidden by owner can be found.
	 * @param beamLinePks         Beamline ids for which Proposal must be found.
	 * @param categories          Categories for which Proposals must be found.
	 * @param counterFroms        Minima of Counters for Categories.
	 * @param counterTos          Maxima of counters for Categories.
	 * @param years               Years for which Proposals must be found.
	 * @param colorPks            Operation modes for which Proposals must be found.
	 * @param roundYears          Round years, same length as categories.
	 * @param roundMonths         Round months, same length as round years.
	 * @param runPKs              Runs for which Proposals must be found.
	 * @param coPropooserAlso     If scientists may be proposers, not only main
	 *                            proposers.
	 * @param safetyCodePk        Safety comment for which Proposals must be found.
	 *
	 * @return If some Proposals have been found, they are returned in a Collection
	 *         of Long values.
	 * @throws SQLException If a problem occurs during search.
	 */
	public Collection findProposalsByComplexParams(Long[] scientistPks, boolean showHiddenProposals,
			Long[] beamLinePks, String[] categories, String[] counterFroms, String[] counterTos, String[] years,
			Long[] colorPks, Integer[] roundYears, Integer[] roundMonths, Long[] runPKs, boolean coPropooserAlso,
			Long safetyCodePk) throws SQLException {
		StringBuffer sql = new StringBuffer();

		if (scientistPks != null) {
			if (!coPropooserAlso) {
				String tmpSql = PstUtils.setFixedParams(FIND_BY_MPS_STATEMENT,
						new Object[] { MISStringUtils.changeBool2String(showHiddenProposals) }); // $JL-ZERO_OR_ONE_VALUE$
				sql.append(PstUtils.setInCondition(tmpSql, scientistPks, "MPS-IN-CONDITION", false));
				sql.append(PstUtils.setInCondition(" or proposc_current_sc_mat IN ( MPS-IN-CONDITION)  ",
						scientistPks, "MPS-IN-CONDITION", false));
				sql.append(")");
			} else {
				String tmpSql = PstUtils.setFixedParams(FIND_BY_PROPOSERS_STATEMENT,
						new Object[] { MISStringUtils.changeBool2String(showHiddenProposals) });
				sql.append(PstUtils.setInCondition(tmpSql, scientistPks, "PROPOSER-IN-CONDITION", false));
				sql.append(PstUtils.setInCondition(" or proposc_current_sc_mat IN ( PROPOSER-IN-CONDITION )  ",
						scientistPks, "PROPOSER-IN-CONDITION", false));
				sql.append(")");
			}
		}

		if (!MISArrayUtils.isNullOrEmpty(beamLinePks) && beamLinePks.length > 0) {
			if (sql.length() > 0) {
				sql.append(INTERSECT_STATEMENT);
			}
			sql.append(PstUtils.setInCondition(FIND_BY_BEAMLINES_STATEMENT, beamLinePks, "BL_LIST", false));
		}

		if (!MISArrayUtils.isNullOrEmpty(roundYears)) {
			if ((roundYears.length != roundMonths.length) || (roundYears.length != categories.length)) {
				LOG.error(
						"findProposalsByComplexParams: roundMonths/categories/from\to parameters have not the same length: roundYears = "
								+ MISStringUtils.arrayToString(roundYears) + ", roundMonths = "
								+ MISStringUtils.arrayToString(roundMonths) + " categories = "
								+ MISStringUtils.arrayToString(categories) + " from = "
								+ MISStringUtils.arrayToString(counterFroms) + " to = "
								+ MISStringUtils.arrayToString(counterTos));
				throw new SQLException(
						"Round  year  parameters do not have the same length (month , category, counter start,"
								+ " counter end)!");
			}
			boolean first = true;
			if (sql.length() > 0) {
				sql.append(INTERSECT_STATEMENT);
			}
			String select = FIND_FOR_SAFETY_COMMENTS_STATEMENT_1;
			for (int i = 0; i < roundYears.length; i++) {
				if (first)
					select = select + " and ( ( ";
				else
					select = select + "  or ( ";
				boolean andToAdd = false;
				if (roundYears[i] != null && roundYears[i].compareTo(new Integer(0)) > 0) {
					select = select + " propos_year =  " + roundYears[i] + " and propos_mois = " + roundMonths[i];
					andToAdd = true;
				}
				if (!MISStringUtils.isEmpty(categories[i])) {
					if (andToAdd)
						select = select + " and ";
					select = select + "  propos_categ_code  =  '" + categories[i].replace("'", "''") + "'";
					if (!MISStringUtils.isEmpty(counterFroms[i])) {
						select = select + " and propos_categ_cpt >=  " + toInteger(counterFroms[i])
								+ " and propos_categ_cpt  <=  " + toInteger(counterTos[i]);
					}
				}
				select = select + " )  ";
				first = false;
			}
			sql.append(select + " ) ");

		} else if (categories != null) {
			if (sql.length() > 0) {
				sql.append(INTERSECT_STATEMENT);
			}
			if (counterFroms == null && counterTos == null) {
				sql.append(PstUtils.setInCondition(FIND_BY_CATEGORIES_STATEMENT, categories, "CATEGORIES_LIST", true));
			} else {

				if ((counterFroms.length != categories.length) || (counterTos.length != categories.length)) {
					LOG.error(
							"findProposalsByComplexParams:  categories/from/to parameters have not the same length:  categories = "
									+ MISStringUtils.arrayToString(categories) + " from = "
									+ MISStringUtils.arrayToString(counterFroms) + " to = "
									+ MISStringUtils.arrayToString(counterTos));
					throw new SQLException("categories/from/to  parameters do not have the same length!");
				}
				String select = FIND_FOR_SAFETY_COMMENTS_STATEMENT_1;
				boolean first = true;
				for (int i = 0; i < categories.length; i++) {
					if (first)
						select = select + " and ( ( ";
					else
						select = select + "  or ( ";
					boolean andToAdd = false;
					if (!MISStringUtils.isEmpty(categories[i])) {
						if (andToAdd)
							select = select + " and ";
						select = select + "  propos_categ_code  =  '" + categories[i].replace("'", "''") + "'";
						if (!MISStringUtils.isEmpty(counterFroms[i])) {
							select = select + " and propos_categ_cpt >=  " + toInteger(counterFroms[i])
									+ " and propos_categ_cpt  <=  " + toInteger(counterTos[i]);
						}
					}
					select = select + " )  ";
					first = false;
				}
				sql.append(select + " ) ");
			}
		}

		if (!MISArrayUtils.isNullOrEmpty(years)) {
			if (sql.length() > 0) {
				sql.append(INTERSECT_STATEMENT);
			}
			sql.append(PstUtils.setInCondition(FIND_BY_YEARS_STATEMENT, years, "YEAR_LIST", false));
		}
		if (!MISArrayUtils.isNullOrEmpty(colorPks)) {
			if (sql.length() > 0) {
				sql.append(INTERSECT_STATEMENT);
			}
			sql.append(PstUtils.setInCondition(FIND_BY_COLORS_STATEMENT, colorPks, "COLOR_LIST", false));
		}

		if (!MISArrayUtils.isNullOrEmpty(runPKs)) {
			if (sql.length() > 0) {
				sql.append(INTERSECT_STATEMENT);
			}
			sql.append(PstUtils.setInCondition(FIND_BY_RUN_FOR_SAFETY_STATEMENT, runPKs, "RUN_LIST", false));
		}
		if (safetyCodePk != null) {
			if (sql.length() > 0) {
				// If another condition has been made
				sql.append(INTERSECT_STATEMENT);
			}
			sql.append(PstUtils.setFixedParams(FIND_BY_SAFETY_CODE_STATEMENT, new Object[] { safetyCodePk }));
		}

		if ((sql == null) || (sql.length() == 0)) {
			throw new SQLException("Query is empty since no conditions have been defined!");
		}

		sql.append(" order by PROPOS_CATEG_CODE, PROPOS_CATEG_CPT");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		String sqlString = sql.toString();
		try {
			pst = connection.prepareStatement(sqlString);
			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	private static Integer toInteger(String value) throws SQLException {
		try {
			return Integer.valueOf(value.trim());
		} catch (RuntimeException e) {
			throw new SQLException("Invalid number: " + value);
		}
	}

	private static String toComparisonOperator(String operator) throws SQLException {
		String op = (operator == null) ? "" : operator.trim();
		if (op.equals("=") || op.equals("<") || op.equals(">") || op.equals("<=") || op.equals(">=")
				|| op.equals("<>") || op.equals("!=")) {
			return op;
		}
		throw new SQLException("Invalid comparison operator: " + operator);
	}

	/**
	 * Finds continuation Proposals for given Proposal Submission, using the DB
	 * function <code>esrf_smis_tools_pkg.getContProposNos</code>.
	 *
	 * @param proposalSubmissionPk The Proposal Submission for which continuation
	 *                             Proposals must be found. If <code>null</code>,
	 *                             <code>null</code> is returned.
	 * @param nbOfProposals        Max number of proposals to find (first ones).
	 * @return A Collection of Proposal ID values (as Long) if some have been found,
	 *         <code>null</code> otherwise.
	 * @throws SQLException If a problem occurs during query.
	 */
	public Collection findContinuationProposals(Long proposalSubmissionPk, int nbOfProposals) throws SQLException {
		// Preconditions
		if (proposalSubmissionPk == null) {
			return null;
		}

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_CONTINUATION_PROPOSALS_STATEMENT);
			PstUtils.setLong(pst, 1, proposalSubmissionPk);

			// can't be 0 -> at least one proposal is requested
			PstUtils.setInt(pst, 2, new Integer(nbOfProposals <= 0 ? 1 : nbOfProposals));
			ResultSet rs = pst.executeQuery();

			if (!rs.next()) {
				return null; // Not found!
			}

			// Get & split all PKs
			String[] strPropIds = MISStringUtils.getTokens(RsUtils.getString(rs, 1), ",");
			if (MISArrayUtils.isNull(strPropIds)) {
				return null;
			}
			Collection res = new ArrayList();
			for (int i = 0; i < strPropIds.length; i++) {
				res.add(new Long(strPropIds[i]));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Finds the db PKs of BAG Proposals that belong to a BAG group.<br>
	 *
	 * @param isContinuableOnly: Whether current method must look for only
	 *                           continuable Proposals.
	 * @return Collection of Proposals PKs, empty if none found.
	 * @throws SQLException If a problem occurs during query.
	 */
	public Collection findProposalsByBAGGroup(boolean isContinuableOnly) throws SQLException {
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		PreparedStatement pst = null;
		try {
			// gets all BAG proposals
			String st = "select PROPOS_NO" + " from proposal , baggroup "

					+ " where PROPOS_BAG = 'Y' "
					+ " and  propos_efface is null" + " and PROPOS_BAG_GROUP is not null "
					+ " and  PROPOS_BAG_GROUP = BAGGROUP_ID";

			if (isContinuableOnly) {
				st += " and BAGGROUP_CURR_ACTION IS NOT NULL";
			}

			st += " \t" + "order by PROPOS_NO";
			pst = connection.prepareStatement(st);
			ResultSet rs = pst.executeQuery();

			Collection res = new ArrayList();
			if (!rs.next()) {
				return res; // Not found!
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Finds the Proposals that have their BMFSGF check needed, for given Month &
	 * Year.
	 *
	 * @param roundMonth: The Month used for Proposals search. <code>Must</code>
	 *                    correspond to a calendar Month (i.e. from 1 to 12).
	 * @param roundYear:  Year for Proposals search.
	 * @return A Collection of Proposal IDs if some have been found, otherwise an
	 *         empty Collection.
	 * @throws SQLException If a problem occurs during query.
	 */
	public Collection findProposalsBmfsgfNeeded(Integer roundMonth, Integer roundYear) throws SQLException {
		// Preconditions
		MISCheckUtils.assertParam(roundMonth, "roundMonth");
		MISCheckUtils.assertParam(roundYear, "roundYear"); // $JL-ZERO_OR_ONE_VALUE$

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_BMFSGF_NEEDED_STATEMENT);
			PstUtils.setInt(pst, 1, roundMonth);
			PstUtils.setInt(pst, 2, roundYear);
			ResultSet rs = pst.executeQuery();

			Collection res = new ArrayList();
			if (!rs.next()) {
				return res; // Not found!
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Finds the Proposals that have their BMFSGF authorization checked, for given
	 * Month & Year.
	 *
	 * @param roundMonth: The Month used for Proposals search. <code>Must</code>
	 *                    correspond to a calendar Month (i.e. from 1 to 12).
	 * @param roundYear:  Year for Proposals search.
	 * @return A Collection of Proposal IDs if some have been found, otherwise an
	 *         empty Collection.
	 * @throws SQLException If a problem occurs during query.
	 */
	public Collection findProposalsBmfsgfAuthorized(Integer roundMonth, Integer roundYear) throws SQLException {
		// Preconditions
		MISCheckUtils.assertParam(roundMonth, "roundMonth");
		MISCheckUtils.assertParam(roundYear, "roundYear"); // $JL-ZERO_OR_ONE_VALUE$

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_BMFSGF_AUTH_STATEMENT);
			PstUtils.setInt(pst, 1, roundMonth);
			PstUtils.setInt(pst, 2, roundYear);
			ResultSet rs = pst.executeQuery();

			Collection res = new ArrayList();
			if (!rs.next()) {
				return res; // Not found!
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Finds the Proposals that have their BMFSGF authorization checked, for given
	 * Category and its counter range.
	 *
	 * @param category:   The Category for search.
	 * @param counterMin: The minimum Category counter for search.
	 * @param counterMax: The maximum Category counter for search.
	 * @return A Collection of Proposal IDs if some have been found, otherwise an
	 *         empty Collection.
	 * @throws SQLException If a problem occurs during query.
	 */
	public Collection findProposalsBmfsgfAuthorizedByCounterRange(String category, Integer counterMin,
			Integer counterMax) throws SQLException {
		// Preconditions
		MISCheckUtils.assertParam(category, "category");
		MISCheckUtils.assertParam(counterMin, "counterMin");
		MISCheckUtils.assertParam(counterMax, "counterMax");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_BMFSGF_AUTH_AND_COUNTER_RANGE_STATEMENT);
			PstUtils.setString(pst, 1, category);
			PstUtils.setInt(pst, 2, counterMin);
			PstUtils.setInt(pst, 3, counterMax);
			ResultSet rs = pst.executeQuery();

			Collection res = new ArrayList();
			if (!rs.next()) {
				return res; // Not found!
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Finds the Proposals that have their BMFSGF authorization checked, for given
	 * Categories & their counters.
	 *
	 * @param categCodeAndCounterList: IDs of Proposals, in same format as returned
	 *                                 by <code>getUID</code> method from
	 *                                 <code>ProposalVO</code>.
	 * @return A Collection of Proposal IDs if some have been found, otherwise an
	 *         empty Collection.
	 * @throws SQLException If a problem occurs during query.
	 */
	public Collection findProposalsBmfsgfAuthorizedByCategCodeAndCounter(String[] categCodeAndCounterList)
			throws SQLException {
		// Preconditions
		MISCheckUtils.assertParam(categCodeAndCounterList, "categCodeAndCounterList");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			String sqlStatement = PstUtils.setInCondition(FIND_BY_BMFSGF_AUTH_AND_CATEGCODE_COUNTER_LIST_STATEMENT,
					categCodeAndCounterList, "PROPOS-LIST", true);
			pst = connection.prepareStatement(sqlStatement);
			ResultSet rs = pst.executeQuery();

			Collection res = new ArrayList();
			if (!rs.next()) {
				return res; // Not found!
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Prepares complex Proposal search SQL statement for given parameters. Each
	 * defined criterion is a sub-query combined with <code>INTERSECT</code>.
	 *
	 * @param mainProposerPks         Main Proposers PKs for which Proposals must be
	 *                                found.
	 * @param proposerPks             Proposers PKs for which Proposals must be
	 *                                found.
	 * @param userPks                 Users' PKs for which Proposals must be found.
	 * @param beamlinePks             Beamline ids for which Proposal must be
	 *                                found.
	 * @param categories              Categories for which Proposals must be
	 *                                found.
	 * @param counterStarts           Minima of Counters for Categories for which
	 *                                Proposals must be found. Must have same length
	 *                                as categories.
	 * @param counterEnds             Maxima of counters for Categories.
	 * @param roundMonthStarts        Minima of Round Months for which Proposals
	 *                                must be found.
	 * @param roundYearStarts         Minima of Round Years for which Proposals must
	 *                                be found.
	 * @param roundMonthEnds          Maxima of Round Months for which Proposals
	 *                                must be found.
	 * @param roundYearEnds           Maxima of Round Years for which Proposals must
	 *                                be found.
	 * @param labCountryCodes         Codes of Countries for which Labs must be
	 *                                respected.
	 * @param reportReceived          If we need only report received Proposals, or
	 *                                only not received ones.
	 * @param oldScmats:              If we need to look by former ID.
	 *
	 * @return The built SQL statement.
	 * @throws SQLException if lengths of params are not the same
	 */
	String prepareComplexParamFinderStatement(Long[] mainProposerPks, Long[] proposerPks, Long[] userPks,
			boolean showHiddenProposals, Long[] beamlinePks, String[] categories, Integer[] counterStarts,
			Integer[] counterEnds, Integer[] roundMonthStarts, Integer[] roundYearStarts, Integer[] roundMonthEnds,
			Integer[] roundYearEnds, String[] labCountryCodes, Boolean reportReceived, Boolean oldScmats)
			throws SQLException {
		StringBuffer sql = new StringBuffer();

		// /////////// Main Proposers /////////////
		if (!MISArrayUtils.isNull(mainProposerPks)) {
			String tmpSql = PstUtils.setFixedParams(FIND_COMPLEX_BY_MPS_STATEMENT,
					new Object[] { MISStringUtils.changeBool2String(showHiddenProposals) }); // $JL-ZERO_OR_ONE_VALUE$
			sql.append(PstUtils.setInCondition(tmpSql, mainProposerPks, "MPS-IN-CONDITION", false));
			if (oldScmats != null && oldScmats) {
				sql.append(PstUtils.setInCondition(FIND_COMPLEX_BY_CURRENT_MAT_MPS_STATEMENT, mainProposerPks,
						"MPS-IN-CONDITION", false));
			}

			sql.append(")");
		}

		if (!MISArrayUtils.isNull(proposerPks)) {
			if (sql.length() > 0) { // If another condition has been made
				sql.append(INTERSECT_STATEMENT);
			}

			String tmpSql = PstUtils.setFixedParams(FIND_COMPLEX_BY_PROPOSERS_STATEMENT,
					new Object[] { MISStringUtils.changeBool2String(showHiddenProposals) }); // $JL-ZERO_OR_ONE_VALUE$
			sql.append(PstUtils.setInCondition(tmpSql, proposerPks, "PROPOSER-IN-CONDITION", false));
			if (oldScmats != null && oldScmats) {
				sql.append(PstUtils.setInCondition(FIND_COMPLEX_BY_CURRENT_MAT_PROPOSERS_STATEMENT, proposerPks,
						"PROPOSER-IN-CONDITION", false));
			}
			sql.append(")");
		}

		if (!MISArrayUtils.isNull(userPks)) {
			if (sql.length() > 0) { // If another condition has been made
				sql.append(INTERSECT_STATEMENT);
			}

			String tmpSql = PstUtils.setFixedParams(FIND_COMPLEX_BY_USERS_STATEMENT,
					new Object[] { MISStringUtils.changeBool2String(showHiddenProposals) }); // $JL-ZERO_OR_ONE_VALUE$
			sql.append(PstUtils.setInCondition(tmpSql, userPks, "USER-IN-CONDITION", false));
			if (oldScmats != null && oldScmats) {
				sql.append(PstUtils.setInCondition(FIND_COMPLEX_BY_CURRENT_MAT_USERS_STATEMENT, userPks,
						"USER-IN-CONDITION", false));
			}
			sql.append(")");
		}
		// /////////// Beamlines /////////////
		if (!MISArrayUtils.isNull(beamlinePks)) {
			if (sql.length() > 0) { // If another condition has been made
				sql.append(INTERSECT_STATEMENT);
			}
			sql.append("SELECT propos_no FROM (" + PstUtils.setInCondition(FIND_COMPLEX_BY_BEAMLINE_STATEMENT, beamlinePks,
					"BEAMLINE-IN-CONDITION", false) + ")");
		}

		// /////////// Categories & Counters /////////////
		if (!MISArrayUtils.isNull(categories) && (counterStarts != null) && (counterEnds != null)) {
			if ((categories.length != counterStarts.length) || (categories.length != counterEnds.length)) {
				LOG.error(
						"prepareComplexParamFinderStatement: category parameters have not the same length: categories="
								+ MISStringUtils.arrayToString(categories) + ", counterStarts="
								+ MISStringUtils.arrayToString(counterStarts) + ", counterEnds="
								+ MISStringUtils.arrayToString(counterEnds));
				throw new SQLException(
						"Category parameters do not have the same length (category, counter start," + " counter end)!");
			}
			if (sql.length() > 0) {
				sql.append(INTERSECT_STATEMENT);
			}
			if (categories.length == 1) {
				sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_CATEG_CODE_AND_COUNTER_STATEMENT,
						new Object[] { categories[0], counterStarts[0], counterEnds[0] }));
			} else {
				sql.append("( ");
				for (int i = 0; i < categories.length; i++) {
					if (i > 0) {
						sql.append(UNION_STATEMENT);
					}
					sql.append(
							PstUtils.setFixedParams(FIND_COMPLEX_BY_CATEG_CODE_AND_COUNTER_STATEMENT,
									new Object[] { categories[i], counterStarts[i], counterEnds[i] }));
				}
				sql.append(") ");
			}
		}

		// /////////// Rounds /////////////
		if ((!MISArrayUtils.isNull(roundMonthStarts) && !MISArrayUtils.isNull(roundYearStarts) && (roundMonthEnds != null)
				&& (roundYearEnds != null))
				|| (roundMonthStarts != null) && (roundYearStarts != null) && !MISArrayUtils.isNull(roundMonthEnds)
						&& !MISArrayUtils.isNull(roundYearEnds)) {

			if ((roundMonthStarts.length != roundYearStarts.length) || (roundMonthEnds.length != roundYearEnds.length)
					|| (roundMonthStarts.length != roundMonthEnds.length)) {
				LOG.error(
						"prepareComplexParamFinderStatement: round parameters have not the same length: roundMonthStarts="
								+ MISStringUtils.arrayToString(roundMonthStarts) + ", roundYearStarts="
								+ MISStringUtils.arrayToString(roundYearStarts) + ", roundMonthEnds="
								+ MISStringUtils.arrayToString(roundMonthEnds) + ", roundYearEnds="
								+ MISStringUtils.arrayToString(roundYearEnds));
				throw new SQLException("Round parameters do not have the same length (round month/year start and"
						+ " end)!");
			}
			if (sql.length() > 0) {
				sql.append(INTERSECT_STATEMENT);
			}
			if (roundMonthStarts.length == 1) {
				sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_ROUNDS_STATEMENT,
						new Object[] { roundYearStarts[0], roundMonthStarts[0], roundYearEnds[0], roundMonthEnds[0] }));
			} else {
				sql.append("( ");
				for (int i = 0; i < roundMonthStarts.length; i++) {
					if (i > 0) {
						sql.append(UNION_STATEMENT);
					}
					sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_ROUNDS_STATEMENT, new Object[] {
							roundYearStarts[i], roundMonthStarts[i], roundYearEnds[i], roundMonthEnds[i] }));
				}
				sql.append(") ");
			}
		}

		// /////////// Countries //////////////
		if (!MISArrayUtils.isNull(labCountryCodes)) {
			if (sql.length() > 0) {
				sql.append(INTERSECT_STATEMENT);
			}
			sql.append(PstUtils.setInCondition(FIND_COMPLEX_BY_LAB_COUNTRY_STATEMENT, labCountryCodes,
					"COUNTRY-CODE-IN-CONDITION", true));
		}

		// /////// Report received? //////////////
		if (reportReceived != null) { // Also works when false!
			if (sql.length() > 0) {
				sql.append(INTERSECT_STATEMENT);
			}
			sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_REPORT_RECEIVED_STATEMENT,
					new String[] { MISStringUtils.changeBool2String(reportReceived) }, true));
		}

		if (sql.length() > 0) {
			sql.append(" order by propos_no desc");
		}

		String sqlString = sql.toString();
		if (LOG.isDebugEnabled()) {
			LOG.debug("prepareComplexParamFinderStatement: using sql=" + sqlString);
		}
		return sqlString;
	}

	/**
	 * Prepares complex Proposal search SQL statement for given scientists and
	 * other parameters. Scientist roles are combined with <code>UNION</code>,
	 * other criteria with <code>INTERSECT</code>.
	 *
	 * @param scientistPks        Scientists PKs for which Proposals must be
	 *                            found.
	 * @param showHiddenProposals If Proposals hidden by owner can be found.
	 * @param beamlinePks         Beamline ids for which Proposal must be found.
	 * @param categories          Categories for which Proposals must be found.
	 * @param counterStarts       Minima of Counters for Categories for which
	 *                            Proposals must be found. Must have same length as
	 *                            categories.
	 * @param counterEnds         Maxima of counters for Categories.
	 * @param roundMonthStarts    Minima of Round Months for which Proposals must be
	 *                            found.
	 * @param roundYearStarts     Minima of Round Years for which Proposals must be
	 *                            found.
	 * @param roundMonthEnds      Maxima of Round Months for which Proposals must be
	 *                            found.
	 * @param roundYearEnds       Maxima of Round Years for which Proposals must be
	 *                            found.
	 * @param labCountryCodes     Codes of Countries for which Labs must be
	 *                            respected.
	 * @param reportReceived      If we need only report received Proposals, or
	 *                            only not received ones.
	 * @param oldScmats:          If we need to look by former ID.
	 * @param withUsers           Whether scientists may also be users.
	 *
	 * @return The built SQL statement.
	 * @throws SQLException if lengths of params are not the same
	 */
	String prepareComplexParamFinderStatementByScientist(Long[] scientistPks, boolean showHiddenProposals,
			Long[] beamlinePks, String[] categories, Integer[] counterStarts, Integer[] counterEnds,
			Integer[] roundMonthStarts, Integer[] roundYearStarts, Integer[] roundMonthEnds, Integer[] roundYearEnds,
			String[] labCountryCodes, Boolean reportReceived, Boolean oldScmats, boolean withUsers) throws SQLException {
		StringBuffer sql = new StringBuffer();

		// /////////// Scientists : submitters, person in charge, and in experiment
		// users /////////////
		if (!MISArrayUtils.isNull(scientistPks)) {
			String tmpSql = PstUtils.setFixedParams(FIND_COMPLEX_BY_MPS_STATEMENT,
					new Object[] { MISStringUtils.changeBool2String(showHiddenProposals) }); // $JL-ZERO_OR_ONE_VALUE$
			sql.append(PstUtils.setInCondition(tmpSql, scientistPks, "MPS-IN-CONDITION", false));
			if (oldScmats != null && oldScmats) {
				sql.append(PstUtils.setInCondition(FIND_COMPLEX_BY_CURRENT_MAT_MPS_STATEMENT, scientistPks,
						"MPS-IN-CONDITION", false));
			}
			sql.append(")");

			if (sql.length() > 0) {
				sql.append(UNION_STATEMENT);
			}

			tmpSql = PstUtils.setFixedParams(FIND_COMPLEX_BY_PROPOSERS_STATEMENT,
					new Object[] { MISStringUtils.changeBool2String(showHiddenProposals) }); // $JL-ZERO_OR_ONE_VALUE$
			sql.append(PstUtils.setInCondition(tmpSql, scientistPks, "PROPOSER-IN-CONDITION", false));
			if (oldScmats != null && oldScmats) {
				sql.append(PstUtils.setInCondition(FIND_COMPLEX_BY_CURRENT_MAT_PROPOSERS_STATEMENT, scientistPks,
						"PROPOSER-IN-CONDITION", false));
			}
			sql.append(")");
			
			if (withUsers) {
				if (sql.length() > 0) {
					sql.append(UNION_STATEMENT);
				}
				tmpSql = PstUtils.setFixedParams(FIND_COMPLEX_BY_USERS_STATEMENT,
						new Object[] { MISStringUtils.changeBool2String(showHiddenProposals) }); // $JL-ZERO_OR_ONE_VALUE$
				sql.append(PstUtils.setInCondition(tmpSql, scientistPks, "USER-IN-CONDITION", false));
				if (oldScmats != null && oldScmats) {
					sql.append(PstUtils.setInCondition(FIND_COMPLEX_BY_CURRENT_MAT_USERS_STATEMENT, scientistPks,
							"USER-IN-CONDITION", false));
				}
				sql.append(")");
			}
			
			if (sql.length() > 0) {
				sql.append(UNION_STATEMENT);
			}
			sql.append(PstUtils.setInCondition(FIND_COMPLEX_BY_SUBMITTER_STATEMENT, scientistPks, "SUBMITTER-IN-CONDITION",
					false));
		}

		// /////////// Beamlines /////////////
		if (!MISArrayUtils.isNull(beamlinePks)) {
			if (sql.length() > 0) { // If another condition has been made
				sql.append(INTERSECT_STATEMENT);
			}
			sql.append("SELECT propos_no FROM (" + PstUtils.setInCondition(FIND_COMPLEX_BY_BEAMLINE_STATEMENT, beamlinePks,
					"BEAMLINE-IN-CONDITION", false) + ")");
		}

		// /////////// Categories & Counters /////////////
		if (!MISArrayUtils.isNull(categories) && (counterStarts != null) && (counterEnds != null)) {
			if ((categories.length != counterStarts.length) || (categories.length != counterEnds.length)) {
				LOG.error(
						"prepareComplexParamFinderStatement: category parameters have not the same length: categories="
								+ MISStringUtils.arrayToString(categories) + ", counterStarts="
								+ MISStringUtils.arrayToString(counterStarts) + ", counterEnds="
								+ MISStringUtils.arrayToString(counterEnds));
				throw new SQLException(
						"Category parameters do not have the same length (category, counter start," + " counter end)!");
			}
			if (sql.length() > 0) {
				sql.append(INTERSECT_STATEMENT);
			}
			if (categories.length == 1) {
				sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_CATEG_CODE_AND_COUNTER_STATEMENT,
						new Object[] { categories[0], counterStarts[0], counterEnds[0] }));
			} else {
				sql.append("( ");
				for (int i = 0; i < categories.length; i++) {
					if (i > 0) {
						sql.append(UNION_STATEMENT);
					}
					sql.append(
							PstUtils.setFixedParams(FIND_COMPLEX_BY_CATEG_CODE_AND_COUNTER_STATEMENT,
									new Object[] { categories[i], counterStarts[i], counterEnds[i] }));
				}
				sql.append(") ");
			}
		}

		// /////////// Rounds /////////////
		if ((!MISArrayUtils.isNull(roundMonthStarts) && !MISArrayUtils.isNull(roundYearStarts) && (roundMonthEnds != null)
				&& (roundYearEnds != null))
				|| (roundMonthStarts != null) && (roundYearStarts != null) && !MISArrayUtils.isNull(roundMonthEnds)
						&& !MISArrayUtils.isNull(roundYearEnds)) {

			if ((roundMonthStarts.length != roundYearStarts.length) || (roundMonthEnds.length != roundYearEnds.length)
					|| (roundMonthStarts.length != roundMonthEnds.length)) {
				LOG.error(
						"prepareComplexParamFinderStatement: round parameters have not the same length: roundMonthStarts="
								+ MISStringUtils.arrayToString(roundMonthStarts) + ", roundYearStarts="
								+ MISStringUtils.arrayToString(roundYearStarts) + ", roundMonthEnds="
								+ MISStringUtils.arrayToString(roundMonthEnds) + ", roundYearEnds="
								+ MISStringUtils.arrayToString(roundYearEnds));
				throw new SQLException("Round parameters do not have the same length (round month/year start and"
						+ " end)!");
			}
			if (sql.length() > 0) {
				sql.append(INTERSECT_STATEMENT);
			}
			if (roundMonthStarts.length == 1) {
				sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_ROUNDS_STATEMENT,
						new Object[] { roundYearStarts[0], roundMonthStarts[0], roundYearEnds[0], roundMonthEnds[0] }));
			} else {
				sql.append("( ");
				for (int i = 0; i < roundMonthStarts.length; i++) {
					if (i > 0) {
						sql.append(UNION_STATEMENT);
					}
					sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_ROUNDS_STATEMENT, new Object[] {
							roundYearStarts[i], roundMonthStarts[i], roundYearEnds[i], roundMonthEnds[i] }));
				}
				sql.append(") ");
			}
		}

		// /////////// Countries //////////////
		if (!MISArrayUtils.isNull(labCountryCodes)) {
			if (sql.length() > 0) {
				sql.append(INTERSECT_STATEMENT);
			}
			sql.append(PstUtils.setInCondition(FIND_COMPLEX_BY_LAB_COUNTRY_STATEMENT, labCountryCodes,
					"COUNTRY-CODE-IN-CONDITION", true));
		}

		// /////// Report received? //////////////
		if (reportReceived != null) { // Also works when false!
			if (sql.length() > 0) {
				sql.append(INTERSECT_STATEMENT);
			}
			sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_REPORT_RECEIVED_STATEMENT,
					new String[] { MISStringUtils.changeBool2String(reportReceived) }, true));
		}

		if (sql.length() > 0) {
			sql.append(" order by propos_no desc");
		}

		String sqlString = sql.toString();
		if (LOG.isDebugEnabled()) {
			LOG.debug("prepareComplexParamFinderStatement: using sql=" + sqlString);
		}
		return sqlString;
	}

	/**
	 * Finds the Proposals of given round whose Category is in the RCC/RCM lists
	 * of given scientist, optionally restricted to one Category.
	 * 
	 */
	public Collection findProposalsForRCByCategAndRound(Long scientistPk, Long categoryPk, Integer roundMonth,
			Integer roundYear) throws SQLException {
		// Preconditions
		MISCheckUtils.assertParam(scientistPk, "scientistPk");
		MISCheckUtils.assertParam(roundMonth, "roundMonth");
		MISCheckUtils.assertParam(roundYear, "roundYear");

		// 0 corresponds to ALL ExpCategories.
		if (categoryPk == null) {
			categoryPk = 0L;
		}

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_FOR_RC_BY_CATEG_AND_ROUND);
			PstUtils.setLong(pst, 1, scientistPk); // The user ...
			PstUtils.setLong(pst, 2, scientistPk); // The user ...
			PstUtils.setLong(pst, 3, categoryPk); // The Category
			PstUtils.setInt(pst, 4, roundMonth); // The Month
			PstUtils.setInt(pst, 5, roundYear); // The Year

			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Finds the Proposals of given round whose Category is the given one and is
	 * in the RCC list of given scientist.
	 * 
	 */
	public Collection findProposalsForRCCByRound(Long scientistPk, String categoryCode, Integer roundMonth,
			Integer roundYear) throws SQLException {
		// Preconditions
		Long tDebut = System.currentTimeMillis();

		MISCheckUtils.assertParam(scientistPk, "scientistPk");
		MISCheckUtils.assertStringParam(categoryCode, categoryCode);
		MISCheckUtils.assertParam(roundMonth, "roundMonth");
		MISCheckUtils.assertParam(roundYear, "roundYear");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_FOR_RCC_BY_ROUND);
			PstUtils.setLong(pst, 1, scientistPk); // The user ...
			PstUtils.setString(pst, 2, categoryCode);
			PstUtils.setInt(pst, 3, roundMonth); // The Month
			PstUtils.setInt(pst, 4, roundYear); // The Year

			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;

		} finally {
			DAOUtils.closeConnection(pst, connection);
			Long tTotal = System.currentTimeMillis() - tDebut;
			LOG.info("findProposalsForRCCByRound time: " + tTotal.toString() + "ms");
		}
	}

	/**
	 * Finds the Proposals of given round that belong to their principal Category.
	 * 
	 */
	public Collection findProposalsByCategAndRound(String categoryCode, Integer roundMonth, Integer roundYear)
			throws SQLException {
		// Preconditions
		Long tDebut = System.currentTimeMillis();

		MISCheckUtils.assertStringParam(categoryCode, categoryCode);
		MISCheckUtils.assertParam(roundMonth, "roundMonth");
		MISCheckUtils.assertParam(roundYear, "roundYear");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_CATEG_AND_ROUND);
			PstUtils.setString(pst, 1, categoryCode);
			PstUtils.setInt(pst, 2, roundMonth); // The Month
			PstUtils.setInt(pst, 3, roundYear); // The Year

			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;

		} finally {
			DAOUtils.closeConnection(pst, connection);
			Long tTotal = System.currentTimeMillis() - tDebut;
			LOG.info("findProposalsByCategAndAltCategAndRound time: " + tTotal.toString() + "ms");
		}
	}

	/**
	 * Finds proposals using round, beamlines, categories and run search
	 * parameters combined with <code>INTERSECT</code>.
	 *
	 * @param roundMonth    Round Month for which Proposals must be found.
	 * @param roundYear     Round Year for which Proposals must be found.
	 * @param beamlinePks   Beamline ids for which Proposals must be found.
	 * @param categories    Categories for which Proposals must be found.
	 * @param counterStarts Minima of Counters for Categories for which Proposals
	 *                      must be found. Must have same length as categories.
	 * @param counterEnds   Maxima of counters for Categories.
	 * @param runPK         Run for which Proposals must be found.
	 *
	 * @return If some Proposals have been found, they are returned in a Collection
	 *         of Long values.
	 * @throws SQLException If a problem occurs during search.
	 */
	public Collection findProposalsByComplexParams(Integer roundMonth, Integer roundYear, Long[] beamlinePks,
			String[] categories, Integer[] counterStarts, Integer[] counterEnds, Long runPK) throws SQLException {
		String sql = prepareComplexParamFinderStatement(roundMonth, roundYear, beamlinePks, categories, counterStarts,
				counterEnds, runPK);
		if ((sql == null) || (sql.length() == 0)) {
			throw new SQLException("Query is empty since no conditions have been defined!");
		}

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(sql);
			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Prepares complex Proposal search SQL statement for given parameters.<br>
	 * <br>
	 * Sample:
	 *
	 * <pre>
	 * SELECT propos_no , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  FROM proposal
	 * WHERE propos_mois = 1
	 * and propos_year = 2009
	 * INTERSECT
	 * (
	 *      SELECT propos_no , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  FROM proposal WHERE propos_categ_code = 'IX' AND counter between 2 and 5
	 * )
	 * </pre>
	 *
	 * @param roundMonth    Round Month for which Proposals must be found.
	 * @param roundYear     Round Year for which Proposals must be found.
	 * @param beamlinePks   Codes of beamlines for which Proposals must be found.
	 * @param categories    Codes of Categories for which Proposals must be found.
	 * @param counterStarts Minima of Counter for Category for which a Proposal must
	 *                      be found.
	 * @param counterEnds   Maxima of Counter for Category for which a Proposal must
	 *                      be found.
	 * @param runPK         Run for which Proposals must be found.
	 *
	 * @return The built SQL statement.
	 * @throws SQLException if no condition is defined or lengths of params are not
	 *                      the same
	 */
	String prepareComplexParamFinderStatement(Integer roundMonth, Integer roundYear, Long[] beamlinePks,
			String[] categories, Integer[] counterStarts, Integer[] counterEnds, Long runPK) throws SQLException {
		StringBuffer sql = new StringBuffer();

		// /////////// Round /////////////
		if (roundMonth != null && roundYear != null) {
			sql.append(PstUtils.setFixedParams(FIND_BY_ROUND_STATEMENT, new Object[] { roundMonth, roundYear }));
		}

		// /////////// Categories & Counters /////////////
		if (!MISArrayUtils.isNull(categories) && (counterStarts != null) && (counterEnds != null)) {
			if ((categories.length != counterStarts.length) || (categories.length != counterEnds.length)) {
				LOG.error(
						"prepareComplexParamFinderStatement: category parameters have not the same length: categories="
								+ MISStringUtils.arrayToString(categories) + ", counterStarts="
								+ MISStringUtils.arrayToString(counterStarts) + ", counterEnds="
								+ MISStringUtils.arrayToString(counterEnds));
				throw new SQLException(
						"Category parameters do not have the same length (category, counter start," + " counter end)!");
			}
			if (sql.length() > 0) {
				sql.append(INTERSECT_STATEMENT);
			}
			sql.append("(");
			for (int i = 0; i < categories.length; i++) {
				if (i > 0) {
					sql.append(UNION_STATEMENT);
				}
				sql.append(
						PstUtils.setFixedParams(FIND_BY_CATEG_CODE_AND_COUNTER_STATEMENT,
								new Object[] { categories[i], counterStarts[i], counterEnds[i] }));
			}
			sql.append(")");
		}

		// /////////// Beamlines /////////////
		if (beamlinePks != null && beamlinePks.length > 0) {
			if (sql.length() > 0) { // If another condition has been made
				sql.append(INTERSECT_STATEMENT);
			}
			sql.append("(");
			sql.append(PstUtils.setInCondition(FIND_COMPLEX_BY_BEAMLINE_STATEMENT, beamlinePks,
					"BEAMLINE-IN-CONDITION", false));
			sql.append(")");
		}

		// /////////// Run /////////////
		if (runPK != null && runPK.compareTo(new Long(0L)) > 0) {
			if (sql.length() > 0) { // If another condition has been made
				sql.append(INTERSECT_STATEMENT);
			}
			sql.append("(");
			sql.append(PstUtils.setFixedParams(FIND_BY_RUN_STATEMENT, new Object[] { runPK }));
			sql.append(")");
		}

		if (sql.length() > 0) {
			sql.append(ORDER_BY_CATEG_CODE_AND_COUNTER_STATEMENT);
		} else {
			throw new SQLException("prepareComplexParamFinderStatement Sql statement empty");
		}

		String sqlString = sql.toString();
		if (LOG.isDebugEnabled()) {
			LOG.debug("prepareComplexParamFinderStatement: using sql=" + sqlString);
		}
		return sqlString;
	}

	/**
	 * Validates given VO values.
	 *
	 * @param vo     The ProposalVO which values must be validated. Must not be
	 *               null.
	 * @param create true if creation is about to happen.
	 * @throws VOValidateException if given VO is not valid
	 */
	public void checkAndCompleteData(ProposalVO vo, boolean create) throws VOValidateException {
		// Preconditions
		MISCheckUtils.assertParam(vo, "vo");

		// Generic validation
		vo.checkValues(create);

		try {
			if (create) { // Complementary check for create
				// Expand data
				Long categPk = vo.getCategoryPk();
				if (categPk == null) { // We will look by Category code
					categPk = ExpCategoryDAO.getInstance().findByCode(vo.getCategoryCode(), false); // $JL-ZERO_OR_ONE_VALUE$
					if (categPk == null) {
						throw VOValidateException.getStdMsgException("categoryPk", "vo.errors.required");
					}
				}

				// Check if Category exists
				ExpCategoryVO expCategoryVO = ExpCategoryDAO.getInstance().load(categPk);
				if (expCategoryVO == null) {
					throw VOValidateException.getStdMsgException("categoryPk", "vo.errors.invalid");
				}
				if (vo.getCategoryPk() != null && vo.getCategoryCode() != null
						&& (!vo.getCategoryPk().equals(expCategoryVO.getPk())
						|| !vo.getCategoryCode().equalsIgnoreCase(expCategoryVO.getCode()))) {
					throw VOValidateException.getStdMsgException("categoryPk", "vo.errors.invalid");
				}

				// Update Category values
				vo.setCategoryPk(expCategoryVO.getPk());
				vo.setCategoryCode(expCategoryVO.getCode());

				if (vo.getCategoryCounter() == null) {
					expCategoryVO = ExpCategoryDAO.getInstance().increaseCounter(expCategoryVO);
					vo.setCategoryCounter(expCategoryVO.getCounter());
				}

				// Check that Category & Counter combination is unique
				if (findByCategoryCodeAndCounter(vo.getCategoryCode(), vo.getCategoryCounter()) != null) {
					throw VOValidateException.getStdMsgException("categoryCounter", "vo.errors.invalid");
				}
			} else { // Complementary check for update
				ProposalVO oldProposal = load(vo.getPk());

				// Check Category data
				if (!vo.getCategoryPk().equals(oldProposal.getCategoryPk())
						|| !vo.getCategoryCode().equalsIgnoreCase(oldProposal.getCategoryCode())
						|| !vo.getCategoryCounter().equals(oldProposal.getCategoryCounter())) {
					VOValidateException e = VOValidateException.getStdMsgException();
					e.addError("categoryCode", "vo.errors.modified");
					e.addError("categoryCounter", "vo.errors.modified");
					e.addError("categoryPk", "vo.errors.modified");
					throw e;
				}
			}
		} catch (SQLException e) {
			LOG.error("checkAndCompleteData: could not check proposal=" + MISBeanUtils.beanToString(vo), e);
			throw new VOValidateException("Could not check values in DB: " + e.getMessage());
		}
	}

	/**
	 * Prepares Proposal search SQL statement used for CRG utils, for given
	 * parameters.<br>
	 * <br>
	 * Sample:
	 *
	 * <pre>
	 * SELECT Distinct propos_no,  PROPOS_PROPSBM_NO
	 * FROM proposal ,proposc
	 * WHERE propos_efface IS NULL 
	 * and PROPOS_CATEG_CODE  IN ('BM' , 'FX') 
	 * and (PROPOS_CATEG_CPT >= 1 and PROPOS_CATEG_CPT <= 10) 
	 * AND propos_no = proposc_propos_no AND proposc_efface is null  AND proposc_letter = 'L' AND proposc_proposer = 'P'  AND ('N'='Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N') AND ( proposc_sc_mat = 3 OR proposc_current_sc_mat = 3 )
	 * order by PROPOS_PROPSBM_NO asc
	 * </pre>
	 *
	 * @param mainProposerPk      Main Proposers PKs for which Proposals must be
	 *                            found.
	 * @param showHiddenProposals If Proposals hidden by owner can be found.
	 * @param categories          Codes of Categories for which Proposals must be
	 *                            found.
	 * @param counterStart        Minima of Counter for a Category for which a
	 *                            Proposal must be found.
	 * @param counterEnd          Maxima of Counters for a Category for which a
	 *                            Proposal must be found.
	 * @param startDate           Minima of Proposal Submission date for which a
	 *                            Proposal must be found.
	 * @param endDate             Maxima of Proposal Submission date for which a
	 *                            Proposal must be found.
	 *
	 * @return The built SQL statement.
	 */
	String prepareFinderForCRGUtilsStatement(Long mainProposerPk, boolean showHiddenProposals, String[] categories,
			Integer counterStart, Integer counterEnd, Date startDate, Date endDate) throws SQLException {
		StringBuffer sql = new StringBuffer();

		sql.append(FIND_FOR_CRG_UTILS_STATEMENT_1);

		// joins
		if (mainProposerPk != null) {
			sql.append(",proposc ");
		}
		if (startDate != null) {
			sql.append(",propsbm sbm ");
		}

		sql.append(PstUtils.setInCondition(FIND_FOR_CRG_UTILS_STATEMENT_2, categories, "IN-LISTS", true));

		if (counterStart != null) {
			Integer[] counts = new Integer[2];
			counts[0] = counterStart;
			if (counterEnd != null) {
				counts[1] = counterEnd;
			} else {
				counts[1] = counterStart;
			}
			sql.append(PstUtils.setFixedParams(FIND_FOR_CRG_UTILS_STATEMENT_3, counts));
		}
		if (mainProposerPk != null) {
			Object[] params = new Object[] { MISStringUtils.changeBool2String(showHiddenProposals), mainProposerPk,
					mainProposerPk };
			sql.append(PstUtils.setFixedParams(FIND_FOR_CRG_UTILS_STATEMENT_4, params));
		}

		if (startDate != null) {
			Date[] dates = new Date[2];
			dates[0] = MISDateUtils.rollDateByDay(MISDateUtils.removeTimeFromDate(startDate), -1);
			if (endDate != null) {
				dates[1] = MISDateUtils.rollDateByDay(MISDateUtils.removeTimeFromDate(endDate), 1);
			} else {
				dates[1] = MISDateUtils.rollDateByDay(MISDateUtils.removeTimeFromDate(new Date()), 1);
			}
			sql.append(PstUtils.setFixedParams(FIND_FOR_CRG_UTILS_STATEMENT_5, dates, false));
		}

		sql.append(" order by PROPOS_PROPSBM_NO asc");
		String sqlString = sql.toString();
		if (LOG.isDebugEnabled()) {
			LOG.debug("prepareFinderForCRGUtilsStatement: using sql=" + sqlString);
		}
		return sqlString;
	}

	/**
	 * Finds proposals needed for CRG utils, using complex search parameters.
	 *
	 * @param mainProposerPk      Main Proposers PKs for which Proposals must be
	 *                            found.
	 * @param showHiddenProposals If Proposals hidden by owner can be found.
	 * @param categories          Categories for which Proposals must be found.
	 * @param counterStart        Minima of Counters for Categories for which
	 *                            Proposals must be found.
	 * @param counterEnd          Maxima of counters for Categories.
	 * @param startDate           Date & Time where searching label for considering
	 *                            Proposal.
	 * @param endDate             Date & Time until which searching label for
	 *                            considering Proposal.
	 *
	 * @return If some Proposals have been found, they are returned in a Collection
	 *         of Long values.
	 * @throws SQLException If a problem occurs during search.
	 */
	public Collection findProposalsForCRGUtils(Long mainProposerPk, boolean showHiddenProposals, String[] categories,
			Integer counterStart, Integer counterEnd, Date startDate, Date endDate) throws SQLException {

		String sql = prepareFinderForCRGUtilsStatement(mainProposerPk, showHiddenProposals, categories, counterStart,
				counterEnd, startDate, endDate);
		if ((sql == null) || (sql.length() == 0)) {
			throw new SQLException("Query is empty since no conditions have been defined!");
		}

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(sql);
			ResultSet rs = pst.executeQuery();

			Collection res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Finds the proposals with allocated beamtime for given round, Categories and
	 * operation modes, optionally excluding those that already received a letter
	 * of given types.
	 * 
	 */
	public Collection findProposalsForSafetyLetter(String[] categories, Integer roundMonth, Integer roundYear,
			Long[] colors, boolean onlyIfLetterfNotSent, Long[] typeLetterPks) throws SQLException {
		// Preconditions
		MISCheckUtils.assertParam(roundMonth, "roundMonth");
		MISCheckUtils.assertParam(roundYear, "roundYear");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {

			String sql = PstUtils.setInCondition(FIND_PROPOSALS_FOR_SAFETY_LETTER, categories, "IN-LISTS", true);
			sql = PstUtils.setInCondition(sql, colors, "COLOUR_LIST", false);

			sql = PstUtils.setFixedParams(sql, new Object[] { roundYear, roundMonth }); // $JL-ZERO_OR_ONE_VALUE$

			if (onlyIfLetterfNotSent) { // remove proposals if letter already sent
				String sql2 = PstUtils.setInCondition(FIND_PROPOSALS_FOR_SAFETY_LETTER_2, typeLetterPks, "TYPE_LIST",
						false);
				sql = sql + sql2;
			}

			sql = sql + " order by PROPOS_CATEG_CODE, PROPOS_CATEG_CPT";

			pst = connection.prepareStatement(sql);
			ResultSet rs = pst.executeQuery();

			Collection res = new ArrayList();
			if (!rs.next()) {
				return res; // empty: Not found!
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PROPOS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * This method should return the min and the max of the counter value for a given category and round
	 * @param categoryCode
	 * @param year
	 * @param month
	 * @return
	 * @throws SQLException
	 */
	public Collection findMinAndMaxCounterValueForACategAndRound(String categoryCode, String year, String month) throws SQLException {
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		ArrayList<Integer> result = new ArrayList<Integer>();
		try {
			pst = connection.prepareStatement(MIN_AND_MAX_COUNTER_FOR_ONE_CATEG_AND_ONE_ROUND);
			PstUtils.setString(pst, 1, categoryCode);
			PstUtils.setString(pst, 2, year);
			PstUtils.setString(pst, 3, month);
			
			ResultSet rs = pst.executeQuery();
			if (!rs.next()) {
				return null; // Not found!
			} 
			
			result.add(0, RsUtils.getInt(rs, "minCpt"));
			result.add(1, RsUtils.getInt(rs, "maxCpt"));
			
			return result;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * This method permits to find  Proposals which comments contain Safety
	 * information 
	 * @param proposalPks
	 * @param allocatedOnly Whether only Proposals with allocated beamtime count.
	 * @return
	 * @throws SQLException
	 */
	public Collection findProposalsForSafetyComments(Long[] proposalPks, Boolean allocatedOnly) throws SQLException {
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		String sql = null;
		ArrayList res = new ArrayList();
		try {

			int nbArrays = proposalPks.length / 1000;
			Integer[] nbPksPerArray = new Integer[nbArrays];
			
			for(int i = 0; i < nbPksPerArray.length; i++) {
				nbPksPerArray[i] = 1000;
			}
		
			int remainder = proposalPks.length % 1000;
			if(remainder != 0) {
				nbPksPerArray = (Integer[]) MISArrayUtils.expandArray(nbPksPerArray, 1);
				nbPksPerArray[nbArrays] = remainder;
				nbArrays ++;
			}

			// Arrays of Long values for in conditions
			int index = 0;
			for (int i = 0; i < nbArrays; i++) {
				Long[] pks = new Long[nbPksPerArray[i]];
				for(int j = 0; j < pks.length; j++) {
					pks[j] = proposalPks[index ++];
				}

				if (!allocatedOnly) {
					sql = PstUtils.setInCondition(FIND_BY_PKS_FOR_SAFETY_COMMENTS, pks, "PROPOSAL_LIST", false);
				} else {
					sql = PstUtils.setInCondition(FIND_BY_PKS_FOR_SAFETY_COMMENTS_ALLOCATED_ONLY, pks, "PROPOSAL_LIST",
							false);
				}

				pst = connection.prepareStatement(sql);
				ResultSet rs = pst.executeQuery();

				if (!rs.next()) {
					continue; // Nothing found in this batch
				}
				while (!rs.isAfterLast()) {
					res.add(RsUtils.getLong(rs, "PROPOS_NO"));
					rs.next();
				}
			}
			return res;

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
}
