package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.SampleSheetVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Singleton class for DB access to samples.
 */
@SuppressWarnings("unchecked")
public class SampleSheetDAO {

	/**
	 * private LOG logger object.
	 */
	private static final Logger LOG = Logger
			.getLogger(SampleSheetDAO.class);
	
	/**
	 * Unknown sample error msg.
	 */
	private static final String MSG_UNKNOWN_SAMPLE = "Unknown sample";

	/**
	 * SMIS sequence for samplesheets.
	 */
	private static final String PK_SEQ = "SEQ_SMPS_NO";

	// constants for DB
	// tables
	private static final String DB_ENTITY_SAMPLESHEET = "SAMPLESHEET";

	private static final String INSERT_STATEMENT = "insert into "
			+ DB_ENTITY_SAMPLESHEET
			+ " ("
			+ "SMPS_ORDER_IN_PROP,"// 1
			+ "SMPS_PROPSBM_NO,"// 2
			+ "SMPS_PROPOS_NO,"// 3
			+ "SMPS_EFFACE,"// 4
			+ "SMPS_DESCRIPTION,"// 5
			+ "SMPS_ACRONYM,"// 6
			+ "SMPS_IS_CRYSTAL,"// 7
			+ "SMPS_IS_POWDER,"// 8
			+ "SMPS_IS_SOLUTION,"// 9
			+ "SMPS_CONCENTRATION,"// 10
			+ "SMPS_SOURCE,"// 11
			+ "SMPS_SOURCE_CLASS,"// 12
			+ "SMPS_IS_RECOMBINANT,"// 13
			+ "SMPS_EXPR_HOST,"// 14
			+ "SMPS_EXPRHOST_CLASS,"// 15
			+ "SMPS_IS_VIRUS,"// 16
			+ "SMPS_IS_TOXIN,"// 17
			+ "SMPS_IS_PRION,"// 18
			+ "SMPS_IS_VIRFACTOR,"// 19
			+ "SMPS_IS_DANGER,"// 20
			+ "SMPS_DANGER_TXT,"// 21
			+ "SMPS_FROZEN,"// 22
			+ "SMPS_CAPILLARY,"// 23
			+ "SMPS_CRYSTAL_TRAY,"// 24
			+ "SMPS_OTHER_HOLDER,"// 25
			+ "SMPS_LIGANDS,"// 26
			+ "SMPS_LIGANDS_TXT,"// 27
			+ "SMPS_LASER,"// 28
			+ "SMPS_LASER_CLASS,"// 29
			+ "SMPS_LASER_WAVELENGTH,"// 30
			+ "SMPS_COOLER,"// 31
			+ "SMPS_CRYOGENIC_GAS,"// 32
			+ "SMPS_PRESSURIZED_CELL,"// 33
			+ "SMPS_PROPANE,"// 34
			+ "SMPS_DANGER_RECEPTION,"// 35
			+ "SMPS_DANGER_RECEPTION_TXT,"// 36
			+ "SMPS_REMOVED,"// 37
			+ "SMPS_STORED_ESRF,"// 38
			+ "SMPS_USER_NAME,"// 39
			+ "SMPS_USER_EMAIL,"// 40
			+ "SMPS_USER_PHONE,"// 41
			+ "SMPS_CELL_A,"// 42
			+ "SMPS_CELL_B,"// 43
			+ "SMPS_CELL_C,"// 44
			+ "SMPS_CELL_ALPHA,"// 45
			+ "SMPS_CELL_BETA,"// 46
			+ "SMPS_CELL_GAMMA,"// 47
			+ "SMPS_SPACE_GROUP,"// 48
			+ "SMPS_SCI_JUSTIF,"// 49
			+ "SMPS_MAD_DS,"// 50
			+ "SMPS_SAD_DS,"// 51
			+ "SMPS_NATIVE_DS,"// 52
			+ "SMPS_ANOM_SCAT_1,"// 53
			+ "SMPS_ANOM_SCAT_2,"// 54
			+ "SMPS_ANOM_SCAT_3,"// 55
			+ "SMPS_ANOM_SCAT_4,"// 56
			+ "SMPS_COMMENT,"// 57
			+ "SMPS_BAG_SHIFT_TYPE,"// 58
			+ "SMPS_OPMODE_NO,"// 59
			+ "SMPS_OPMODE_DATE,"// 60
			+ "SMPS_MICROFOCUS,"// 61
			+ "SMPS_RECEPTION_TXT,"// 62
			+ "SMPS_PREPARATION_TXT,"// 63
			+ "SMPS_SAFETYEQUIP_TXT,"// 64
			+ "SMPS_INSTRUSE_TXT,"// 65
			+ "SMPS_WASTEMGT_TXT,"// 66
			+ "SMPS_CONTAINMENT_LEVEL,"// 67
			+ "SMPS_RADIOACTIVE,"// 68
			+ "SMPS_COMTAMINENT,"// 69
			+ "SMPS_TOXIC,"// 70
			+ "SMPS_FLAMMABLE,"// 71
			+ "SMPS_EXPLOSIVE,"// 72
			+ "SMPS_CORROSIVE,"// 73
			+ "SMPS_OXIDIZING,"// 74
			+ "SMPS_SYNTHETIC,"// 75
			+ "SMPS_BIOLOGICAL,"// 76
			+ "SMPS_OTHERDANGER_TXT,"// 77
			+ "SMPS_TISSUE,"// 78
			+ "SMPS_OTHER_NATURE,"// 79
			+ "SMPS_OTHERNATURE_TXT, "// 80
			+ " SMPS_BIOSAXS_DS,"// 81
			+ "SMPS_NO"
			+ // 82
			") values " + "(?,?,?,?,?,?,?,?,?,?,?,?," // 1-12
			+ "?,?,?,?,?,?,?,?,?,?," // -22
			+ "?,?,?,?,?,?,?,?,?,?," // -32
			+ "?,?,?,?,?,?,?,?,?,?," // -42
			+ "?,?,?,?,?,?,?,?,?,?," // -52
			+ "?,?,?,?,?,?,?,?,?,?," // -62
			+ "?,?,?,?,?,?,?,?,?,?," // -72
			+ "?,?,?,?,?,?,?,?,?,?" // -82
			+ ")";

	/**
	 * Add a link between a sample sheet and an experim. session into the DB.
	 */
	private static final String ADD_TO_EXP_SESSION_STATEMENT = "insert into SAMPLE_PLANNING"
			+ " (SMPL_NO, SMPL_SMP_NO, SMPL_PL_NO, UCR,DCR)"
			+ " values (SEQ_SMPL_NO.NEXTVAL, ?, ?, ?, sysdate)";
	
	/**
	 * Add a temporary link between a sample sheet and an experim. session into the DB.
	 */
	private static final String ADD_TO_EXP_SESSION_TEMP_STATEMENT = "insert into SAMPLE_PLANNING_TEMP"
			+ " (SMPLT_NO, SMPLT_SMP_NO, SMPLT_PL_NO, UCR,DCR)"
			+ " values (SEQ_SMPLT_NO.NEXTVAL, ?, ?, ?, sysdate)";

	/**
	 * Load a sample sheet from DB.
	 */
	private static final String LOAD_STATEMENT = "select SMPS_NO, " + "" // 1
			+ "SMPS_ORDER_IN_PROP, " // 2
			+ "SMPS_PROPSBM_NO, " // 3
			+ "SMPS_PROPOS_NO, "// 4
			+ "SMPS_DESCRIPTION, " // 5
			+ "SMPS_ACRONYM, " // 6
			+ "nvl(SMPS_IS_CRYSTAL, 'N'), " // 7
			+ "nvl(SMPS_IS_POWDER, 'N'), " // 8
			+ "nvl(SMPS_IS_SOLUTION, 'N'), " // 9
			+ "SMPS_CONCENTRATION, " // 10
			+ "SMPS_SOURCE, " // 11
			+ "SMPS_SOURCE_CLASS, " // 12
			+ "nvl(SMPS_IS_RECOMBINANT, 'N'), " // 13
			+ "SMPS_EXPR_HOST, " // 14
			+ "SMPS_EXPRHOST_CLASS, " //15
			+ "nvl(SMPS_IS_VIRUS, 'N'), " // 16
			+ "nvl(SMPS_IS_TOXIN, 'N'), " // 17
			+ "nvl(SMPS_IS_PRION, 'N'), " //18
			+ "nvl(SMPS_IS_VIRFACTOR, 'N'), " // 19
			+ "nvl(SMPS_IS_DANGER, 'N'), " // 20
			+ "SMPS_DANGER_TXT, " // 21
			+ "nvl(SMPS_FROZEN, 'N'), " // 22
			+ "nvl(SMPS_CAPILLARY, 'N'), " // 23
			+ "nvl(SMPS_CRYSTAL_TRAY, 'N'), "// 24
			+ "SMPS_OTHER_HOLDER, " // 25
			+ "nvl(SMPS_LIGANDS, 'N'), " // 26
			+ "SMPS_LIGANDS_TXT, " // 27
			+ "nvl(SMPS_LASER, 'N'), " // 28
			+ "SMPS_LASER_CLASS, " // 29
			+ "SMPS_LASER_WAVELENGTH, " // 30
			+ "nvl(SMPS_COOLER, 'N'), " // 31
			+ "nvl(SMPS_CRYOGENIC_GAS, 'N'), " // 32
			+ "nvl(SMPS_PRESSURIZED_CELL, 'N'), " // 33
			+ "nvl(SMPS_PROPANE, 'N'), " // 34
			+ "nvl(SMPS_DANGER_RECEPTION, 'N'), " // 35
			+ "SMPS_DANGER_RECEPTION_TXT, " // 36
			+ "nvl(SMPS_REMOVED, 'N'), " // 37
			+ "nvl(SMPS_STORED_ESRF, 'N'), " // 38
			+ "SMPS_USER_NAME, " // 39
			+ "SMPS_USER_EMAIL, " // 40
			+ "SMPS_USER_PHONE, " //41
			+ "SMPS_OPMODE_NO, " // 42
			+ "SMPS_CELL_A, " //43
			+ "SMPS_CELL_B, " // 44
			+ "SMPS_CELL_C, " // 45
			+ "SMPS_CELL_ALPHA, " // 46
			+ "SMPS_CELL_BETA, " // 47
			+ "SMPS_CELL_GAMMA, " // 48
			+ "SMPS_SPACE_GROUP, " //49
			+ "SMPS_SCI_JUSTIF, " // 50
			+ "SMPS_MAD_DS, " // 51
			+ "SMPS_SAD_DS, " // 52
			+ "SMPS_NATIVE_DS, " // 53
			+ "SMPS_ANOM_SCAT_1, " // 54
			+ "SMPS_ANOM_SCAT_2, " // 55
			+ "SMPS_ANOM_SCAT_3, " // 56
			+ "SMPS_ANOM_SCAT_4, " // 57
			+ "SMPS_COMMENT, " // 58
			+ "SMPS_BAG_SHIFT_TYPE, " // 59
			+ "SMPS_OPMODE_DATE, " // 60
			+ "SMPS_MICROFOCUS, " // 61
			+ "nvl(SMPS_RECEPTION_TXT, SMPS_DANGER_RECEPTION_TXT), " // 62
			+ "SMPS_PREPARATION_TXT, " // 63
			+ "SMPS_SAFETYEQUIP_TXT, " // 64
			+ "SMPS_INSTRUSE_TXT, " // 65
			+ "SMPS_WASTEMGT_TXT, " // 66
			+ "SMPS_CONTAINMENT_LEVEL, " // 67
			+ "SMPS_RADIOACTIVE, " // 68
			+ "SMPS_COMTAMINENT, " // 69
			+ "SMPS_TOXIC, " // 70
			+ "SMPS_FLAMMABLE, " // 71
			+ "SMPS_EXPLOSIVE, " // 72
			+ "SMPS_CORROSIVE, " // 73
			+ "SMPS_OXIDIZING, " // 74
			+ "SMPS_SYNTHETIC, " // 75
			+ "SMPS_BIOLOGICAL, " // 76
			+ "SMPS_OTHERDANGER_TXT, " // 77
			+ "SMPS_TISSUE, " // 78
			+ "SMPS_OTHER_NATURE, " // 79
			+ "SMPS_OTHERNATURE_TXT " + // 80
			",  SMPS_BIOSAXS_DS " + // 81
			" from " + DB_ENTITY_SAMPLESHEET + " where nvl("
			+ "SMPS_EFFACE, 'N') = 'N' and SMPS_NO = ?";

	/**
	 * Store a sample sheet into the DB.
	 */
	private static final String STORE_STATEMENT = "update "
			+ DB_ENTITY_SAMPLESHEET + " set DDM = sysdate, "
			+ "SMPS_ORDER_IN_PROP = ?, " // 1
			+ "SMPS_PROPSBM_NO = ?, " // 2
			+ "SMPS_PROPOS_NO = ?, " // 3
			+ "SMPS_EFFACE = ?, "// 4
			+ "SMPS_DESCRIPTION = ?, " // 5
			+ "SMPS_ACRONYM = ?, " // 6
			+ "SMPS_IS_CRYSTAL = ?, " // 7
			+ "SMPS_IS_POWDER = ?, " // 8
			+ "SMPS_IS_SOLUTION = ?, " // 9
			+ "SMPS_CONCENTRATION = ?, " // 10
			+ "SMPS_SOURCE = ?, " // 11
			+ "SMPS_SOURCE_CLASS = ?, " // 12
			+ "SMPS_IS_RECOMBINANT = ?, " // 13
			+ "SMPS_EXPR_HOST = ?, " // 14
			+ "SMPS_EXPRHOST_CLASS = ?, "// 15
			+ "SMPS_IS_VIRUS = ?, " // 16
			+ "SMPS_IS_TOXIN = ?, " // 17
			+ "SMPS_IS_PRION = ?, " // 18
			+ "SMPS_IS_VIRFACTOR = ?, " // 19
			+ "SMPS_IS_DANGER = ?, " // 20
			+ "SMPS_DANGER_TXT = ?, " // 21
			+ "SMPS_FROZEN = ?, " // 22
			+ "SMPS_CAPILLARY = ?, " // 23
			+ "SMPS_CRYSTAL_TRAY = ?, " // 24
			+ "SMPS_OTHER_HOLDER = ?, " // 25
			+ "SMPS_LIGANDS = ?, " // 26
			+ "SMPS_LIGANDS_TXT = ?, " // 27
			+ "SMPS_LASER = ?, " // 28
			+ "SMPS_LASER_CLASS = ?, " // 29
			+ "SMPS_LASER_WAVELENGTH = ?, " // 30
			+ "SMPS_COOLER = ?, " // 31
			+ "SMPS_CRYOGENIC_GAS = ?, " // 32
			+ "SMPS_PRESSURIZED_CELL = ?, " // 33
			+ "SMPS_PROPANE = ?, " // 34
			+ "SMPS_DANGER_RECEPTION = ?, " // 35
			+ "SMPS_DANGER_RECEPTION_TXT = ?, " // 36
			+ "SMPS_REMOVED = ?, " // 37
			+ "SMPS_STORED_ESRF = ?, " // 38
			+ "SMPS_USER_NAME = ?, " // 39
			+ "SMPS_USER_EMAIL = ?, " //40
			+ "SMPS_USER_PHONE = ?, " // 41
			+ "SMPS_CELL_A = ?, " // 42
			+ "SMPS_CELL_B = ?, " // 43
			+ "SMPS_CELL_C = ?, " // 44
			+ "SMPS_CELL_ALPHA = ?, " // 45
			+ "SMPS_CELL_BETA = ?, " // 46
			+ "SMPS_CELL_GAMMA = ?, " // 47
			+ "SMPS_SPACE_GROUP = ?, " // 48
			+ "SMPS_SCI_JUSTIF = ?, " // 49
			+ "SMPS_MAD_DS = ?, " // 50
			+ "SMPS_SAD_DS = ?, " // 51
			+ "SMPS_NATIVE_DS = ?, " // 52
			+ "SMPS_ANOM_SCAT_1 = ?, " // 53
			+ "SMPS_ANOM_SCAT_2 = ?, " // 54
			+ "SMPS_ANOM_SCAT_3 = ?, " // 55
			+ "SMPS_ANOM_SCAT_4 = ?, " // 56
			+ "SMPS_COMMENT = ?, " // 57
			+ "SMPS_BAG_SHIFT_TYPE  = ?, " // 58
			+ "SMPS_OPMODE_NO = ?, " // 59
			+ "SMPS_OPMODE_DATE = ?, " // 60
			+ "SMPS_MICROFOCUS = ?, " // 61
			+ "SMPS_RECEPTION_TXT = ?, " // 62
			+ "SMPS_PREPARATION_TXT = ?, " // 63
			+ "SMPS_SAFETYEQUIP_TXT = ?, " // 64
			+ "SMPS_INSTRUSE_TXT = ?, " // 65
			+ "SMPS_WASTEMGT_TXT = ?, " // 66
			+ "SMPS_CONTAINMENT_LEVEL = ?, " // 67
			+ "SMPS_RADIOACTIVE = ?, " // 68
			+ "SMPS_COMTAMINENT = ?, " // 69
			+ "SMPS_TOXIC = ?, " // 70
			+ "SMPS_FLAMMABLE = ?, " // 71
			+ "SMPS_EXPLOSIVE = ?, " // 72
			+ "SMPS_CORROSIVE = ?, " // 73
			+ "SMPS_OXIDIZING = ?, " // 74
			+ "SMPS_SYNTHETIC = ?, " //75
			+ "SMPS_BIOLOGICAL = ?, " // 76
			+ "SMPS_OTHERDANGER_TXT = ?, " //77
			+ "SMPS_TISSUE = ?, " // 78
			+ "SMPS_OTHER_NATURE = ?, " //79
			+ "SMPS_OTHERNATURE_TXT = ? " + // 80
			",   SMPS_BIOSAXS_DS =  ? " +					// 81
			"where SMPS_NO = ?"; // 82

	/**
	 * Delete a sample sheet from DB.
	 */
	private static final String DELETE_STATEMENT = "update "
			+ DB_ENTITY_SAMPLESHEET
			+ " set SMPS_EFFACE = 'Y', DDM = sysdate where SMPS_NO = ?";

	/**
	 * callable statement to Update the orders numbers for samplesheet in his
	 * proposition.
	 */
	private static final String UPDATE_ORDER_NUMBERS_STATEMENT = "{call "
			+ "Esrf_Smisserver_Dao_Pkg"
			+ ".sampleSheetDAO_updateOrder(?, ?)}";

	/**
	 * gest acronms count in the proposal.
	 * 1) acronym 
	 * 2) proposal submission PK 
	 * 3) proposal PK 
	 * 4) sample sheet PK
	 */
	private static final String GET_ACRONYMS_COUNT_STATEMENT = "select count(*) from "
			+ DB_ENTITY_SAMPLESHEET
			+ " where nvl(smps_efface, 'N') = 'N' and lower(smps_acronym) "
			+ "= lower(?) and (smps_propsbm_no = ? or decode(smps_propos_no, 0, null, -1, null, smps_propos_no) = ?)"
			+ " and not smps_no = nvl(?, 0)";

	/**
	 * Get a sample sheet pk by its pk.
	 */
	private static final String FIND_BY_PK_STATEMENT = "select SMPS_NO from "
			+ DB_ENTITY_SAMPLESHEET
			+ " where nvl(SMPS_EFFACE, 'N') = 'N' and SMPS_NO = ?";

	/**
	 * Get the samples pk of a proposal.
	 */
	private static final String FIND_BY_PROPOSAL_STATEMENT = "select SMPS_NO from "
			+ DB_ENTITY_SAMPLESHEET
			+ ", "
			+ "PROPOSAL"
			+ " where nvl(SMPS_EFFACE, 'N') = 'N' "
			+ "and nvl(PROPOS_EFFACE, 'N') = 'N' "
			+ "and PROPOS_NO = ? "
			+ "and (SMPS_PROPSBM_NO = PROPOS_PROPSBM_NO or SMPS_PROPOS_NO = PROPOS_NO)  "
			+ " order by SMPS_IS_SOLUTION DESC , SMPS_DESCRIPTION";
	
	/**
	 * Get the samples pk of a proposal, ordered by solution flag desc, then description, then acronym.
	 */
	private static final String FIND_BY_PROPOSAL_STATEMENT_ORDER_BY_ACR = "select SMPS_NO from "
			+ DB_ENTITY_SAMPLESHEET
			+ ", "
			+ "PROPOSAL"
			+ " where nvl(SMPS_EFFACE, 'N') = 'N' "
			+ "and nvl(PROPOS_EFFACE, 'N') = 'N' "
			+ "and PROPOS_NO = ? "
			+ "and (SMPS_PROPSBM_NO = PROPOS_PROPSBM_NO or SMPS_PROPOS_NO = PROPOS_NO)  "
			+ " order by SMPS_IS_SOLUTION DESC , SMPS_DESCRIPTION , UPPER(SMPS_ACRONYM)";
	
	/**
	 * Get the samples pk linked only to a proposal (not to a proposal submission).
	 */
	private static final String FIND_ONLY_PROPOSAL_LINKED_STATEMENT = "select SMPS_NO from "
			+ DB_ENTITY_SAMPLESHEET
			+ ", "
			+ "PROPOSAL"
			+ " where nvl(SMPS_EFFACE, 'N') = 'N' "
			+ "and nvl(PROPOS_EFFACE, 'N') = 'N' "
			+ "and PROPOS_NO = ? "
			+ "and SMPS_PROPOS_NO = PROPOS_NO "
			+ "and SMPS_PROPSBM_NO is null";
	
	/**
	 * Get the samples pk of a proposal with creation date between two dates.
	 */
	private static final String FIND_BY_PROPOSAL_AND_DATES_STATEMENT = "select SMPS_NO from "
			+ DB_ENTITY_SAMPLESHEET
			+ ", "
			+ "PROPOSAL"
			+ " where nvl(SMPS_EFFACE, 'N') = 'N' "
			+ "and nvl(PROPOS_EFFACE, 'N') = 'N' "
			+ "and PROPOS_NO = ? "
			+ "and trunc(SAMPLESHEET.DCR) BETWEEN to_date(?, 'dd/mm/yyyy') and to_date(?, 'dd/mm/yyyy')"
			+ "and (SMPS_PROPSBM_NO = PROPOS_PROPSBM_NO or SMPS_PROPOS_NO = PROPOS_NO)";
	
	/**
	 * Get the samples pk of a proposal submission.
	 */
	private static final String FIND_BY_PROPSBM_STATEMENT = "select SMPS_NO from "
			+ DB_ENTITY_SAMPLESHEET
			+ " where nvl(SMPS_EFFACE, 'N') = 'N' "
			+ "and SMPS_PROPSBM_NO = ? "
			+ " order by SMPS_IS_SOLUTION DESC , SMPS_DESCRIPTION";

	/**
	 * Get the samples pk of an experimental session.
	 * 1) session pk
	 * 2) session pk
	 */
	private static final String FIND_BY_EXP_SESSION_STATEMENT = 
		"select distinct smps_no from sample_planning, "+DB_ENTITY_SAMPLESHEET
		+" where nvl(smps_efface, 'N') <> 'Y' and nvl(smpl_efface, 'N') <> 'Y'"
		+ " and smpl_pl_no = ? and smpl_smp_no = smps_no"
		+ " union"
		+ " select distinct smps_no from mesure, planning, sample_planning, "+DB_ENTITY_SAMPLESHEET
		+" where "
		+ "nvl(mes_efface, 'N') <> 'Y' and nvl(pl_efface, 'N') <> 'Y' and nvl(smps_efface, 'N') <> 'Y' "
		+ "and nvl(smpl_efface, 'N') <> 'Y' and mes_uni_all > 0 and pl_no = ? "
		+ "and pl_mes_no = mes_no and mes_propos_no = smps_propos_no and smpl_smp_no = smps_no and smpl_pl_no = pl_no";
	
	/**
	 * Get the samples pk of an temporary experimental session.
	 * 1) session pk
	 * 2) session pk
	 */
	private static final String FIND_TEMP_BY_EXP_SESSION_STATEMENT = 
		"select distinct smps_no from sample_planning_temp, "+DB_ENTITY_SAMPLESHEET
		+" where nvl(smps_efface, 'N') <> 'Y' and nvl(smplt_efface, 'N') <> 'Y'"
		+ " and smplt_pl_no = ? and smplt_smp_no = smps_no"
		+ " union"
		+ " select distinct smps_no from mesure, planning, sample_planning_temp, "+DB_ENTITY_SAMPLESHEET
		+" where "
		+ "nvl(mes_efface, 'N') <> 'Y' and nvl(pl_efface, 'N') <> 'Y' and nvl(smps_efface, 'N') <> 'Y' "
		+ "and nvl(smplt_efface, 'N') <> 'Y' and mes_uni_all > 0 and pl_no = ? "
		+ "and pl_mes_no = mes_no and mes_propos_no = smps_propos_no and smplt_smp_no = smps_no and smplt_pl_no = pl_no";
	
	/**
	 * Get the samples pk linked to proposals where the scientist is mentioned.
	 * 1) scientist PK
	 * 2) showHiddenPropos (Y/N)
	 * 3) scientist PK
	 * 4) showHiddenPropos (Y/N)
	 * 5) scientist PK
	 * 6) showHiddenPropos (Y/N)
	 */
	private static final String FIND_BY_SCIENTIST_PK = 
	    "select distinct smps_no, " +
	  		"nvl(smps_acronym, substr(smps_description, 0, 30) || ' ...') || ' (' || nvl(esrf_smis_tools_pkg.getProposalFinalRef(smps_propsbm_no, smps_propos_no), smps_propsbm_no) || ')' pref, " +
	    	"decode(nvl(replace(replace(esrf_smis_tools_pkg.getProposalType(smps_propsbm_no), '(', '') , ')', ''), 'X'), 'BAG', 'BAG', '') ptype " +
	    	"from " +
	  		"proposal, samplesheet" +
	  		" where nvl(propos_efface, 'N') <> 'Y' and nvl(smps_efface, 'N') <> 'Y'" +
	  		" and propos_no in " +
  		"(select distinct p.propos_no from proposal p, proposc ps, scientifique sc, scientifique sc2" +
	  		" where (nvl(ps.proposc_letter, 'X') = 'L' or nvl(ps.proposc_proposer, 'X') = 'P' or nvl(ps.proposc_user, 'X') = 'U' or nvl(ps.proposc_proposer, 'X') = 'U')" +
	  		" and nvl(p.propos_efface, 'N') <> 'Y' and sc2.sc_mat = ? and p.propos_no = ps.proposc_propos_no" +
	  		" and ps.proposc_sc_mat = sc.sc_mat and sc.sc_mat = sc2.sc_mat and (? = 'Y' or nvl(ps.proposc_hidden,'N') = 'N')" +
		" union select distinct p.propos_no from proposal p, proposc ps, scientifique sc, scientifique sc2, proposcvisit pv" +
	  		" where nvl(p.propos_efface, 'N') <> 'Y' and nvl(pv.proposcvisit_efface, 'N') <> 'Y' and sc2.sc_mat = ? and p.propos_no = ps.proposc_propos_no" +
	  		" and ps.proposc_sc_mat = sc.sc_mat and sc.sc_mat = sc2.sc_mat and pv.proposcvisit_proposc_no = ps.proposc_no and (? = 'Y' or nvl(ps.proposc_hidden,'N') = 'N')" +
	  		" ) and (propos_no = smps_propos_no or smps_propsbm_no = propos_propsbm_no)" +

  		" union "+
	    	"select distinct smps_no, " +
	    	"nvl(smps_acronym, substr(smps_description, 0, 30) || ' ...') || ' (' || nvl(esrf_smis_tools_pkg.getProposalFinalRef(smps_propsbm_no, smps_propos_no), smps_propsbm_no) || ')', "+
	    	"decode(nvl(replace(replace(esrf_smis_tools_pkg.getProposalType(smps_propsbm_no), '(', '') , ')', ''), 'X'), 'BAG', 'BAG', '') " +
	    	"from " +
	  		"propsbm, samplesheet" +
	  		" where nvl(propsbm_efface, 'N') <> 'Y' and nvl(smps_efface, 'N') <> 'Y'" +
	  		" and propsbm_no in " +
  		"(select distinct propsbm_no from propsbm, proposc, scientifique" +
	  		" where nvl(propsbm_efface, 'N') <> 'Y' and nvl(proposc_efface, 'N') <> 'Y'" +
	  		" and sc_mat = ? and propsbm_no = proposc_propsbm_no and proposc_sc_mat = sc_mat and (? = 'Y' or nvl(proposc_hidden,'N') = 'N')" +
  		" and smps_propsbm_no = propsbm_no "+
	  	")";

	/**
	 * Get the [pk, description] of the samples of a proposal which are not in an active session.
	 */
	private static final String FIND_BY_PROPOSAL_AND_NOT_IN_SESSION = "select smps_no  ,  SMPS_DESCRIPTION from samplesheet "
			+ " where   SMPS_EFFACE is null and SMPS_PROPOS_NO = ? "
			+ " and   SMPS_NO not in (  select  SMPL_SMP_NO from sample_planning , planning "
			+ " where SMPL_EFFACE is null and \t SMPL_PL_NO = PL_NO and PL_EFFACE is null and PL_ETAT = 'A'  )"
			+ " order by SMPS_DESCRIPTION ";

	/**
	 * private default DAO object
	 */
	private static SampleSheetDAO instance = new SampleSheetDAO();

	/**
	 * Empty private constructor.
	 */
	private SampleSheetDAO() {
	}

	/**
	 * Get the unique instance of SampleSheetDAO.
	 * 
	 * @return the unique instance of SampleSheetDAO
	 */
	public static SampleSheetDAO getInstance() {
		// The instance is created when the class loads and holds no fields. Every method opens and
		// closes its own connection.
		return SampleSheetDAO.instance;
	}

	/**
	 * Create a sample sheet into DB.
	 * 
	 * @param sample
	 *            the sample sheet to insert.
	 * 
	 * @return the created sampleSheetVO
	 * @throws SQLException
	 * @throws VOValidateException 
	 */
	public final SampleSheetVO create(SampleSheetVO sample) throws SQLException, VOValidateException {
		MISCheckUtils.assertParam(sample, "sample");
		// Validation, including the acronym uniqueness query on its own connection, runs before
		// this method's connection is opened. A VOValidateException therefore leaves nothing to
		// close.
		this.checkAndCompleteData(sample, true);
		
		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");
		PreparedStatement pst = null;
		try {
			// get and set pk
			sample.setPk(DAOUtils.getNextSequenceValue(PK_SEQ, connection));
			// The pk is drawn from SEQ_SMPS_NO before binding because SMPS_NO is the last insert
			// parameter. On failure the VO still carries the consumed sequence value.
			pst = connection.prepareStatement(INSERT_STATEMENT);
			pst = this.setStatementValues(pst, sample);
			if (pst.executeUpdate() < 1) {
				throw new SQLException("No row inserted.");
			}
		} finally {
			// The statement and connection are closed whether or not the insert threw.
			DAOUtils.closeConnection(pst, connection);
		}
		// The same VO is returned, now carrying the new pk and the derived BAG shift type.
		return sample;
	}

	/**
	 * Add a bi-directionnal link between an expsession and a sample sheet into
	 * DB.
	 * 
	 * @param sampleSheetPk
	 *            the sample pk.
	 * @param expSessionPk
	 *            the expsession pk.
	 * @param isSubmit flag to know if we are in confirmation (Submit) or Modification (Save)
	 * @throws SQLException
	 */
	public final void addToExpSession(Long sampleSheetPk, Long expSessionPk, boolean isSubmit) throws SQLException {
		MISCheckUtils.assertParam(sampleSheetPk, "sampleSheetPk");
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");

		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		PreparedStatement pst = null;
		try {
			// A submit writes the link to SAMPLE_PLANNING. A save writes it to
			// SAMPLE_PLANNING_TEMP. Both take their pk from their own sequence and the creation
			// date from sysdate.
			if(isSubmit){
				pst = connection.prepareStatement(ADD_TO_EXP_SESSION_STATEMENT);
			}
			else{
				pst = connection.prepareStatement(ADD_TO_EXP_SESSION_TEMP_STATEMENT);
			}
			
			PstUtils.setLong(pst, 1, sampleSheetPk);
			PstUtils.setLong(pst, 2, expSessionPk);
			// The creating user column (UCR) is filled with the application name property, not a
			// person.
			PstUtils.setString(pst, 3, MISApplicationProperties.getInstance()
					.getProperty("app.name"));
			if (pst.executeUpdate() < 1) {
				throw new SQLException("No row inserted.");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * The DB entry is not removed. The attribute "SMPS_EFFACE" is set to true.
	 * 
	 * @param id
	 *            the sampleSheet pk.
	 * 
	 * @throws SQLException
	 */
	public final void remove(Long id) throws SQLException {
		MISCheckUtils.assertParam(id, "id");
		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");
		PreparedStatement pst = null;
		try {
			pst = connection.prepareStatement(DELETE_STATEMENT);

			PstUtils.setLong(pst, 1, id);
			// The update matches on SMPS_NO only. Removing an already removed sample still counts
			// one row and does not throw. Only an unknown pk throws.
			if (pst.executeUpdate() < 1) {
				throw new SQLException("No row updated.");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Updates the samples order in the proposition (batch).
	 * 
	 * @param sample
	 *            the sample giving the proposal submission pk and the proposal pk.
	 * @throws SQLException
	 */
	public final void updateSamplesOrderInProposal(SampleSheetVO sample) throws SQLException {
		MISCheckUtils.assertParam(sample, "sample");

		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");
		CallableStatement cst = null;
		try {
			// UPDATE_ORDER_NUMBERS
			cst = connection.prepareCall(UPDATE_ORDER_NUMBERS_STATEMENT);
			// Both keys are passed to the stored procedure, which renumbers the samples of that
			// submission or proposal.
			PstUtils.setLong(cst, 1, sample.getProposalSubmissionPk());
			PstUtils.setLong(cst, 2, sample.getProposalPk());
			// execute the update.
			cst.execute();
		} finally {
			DAOUtils.closeConnection(cst, connection);
		}
	}

	/**
	 * Load the sample sheet specified by the pk.
	 * 
	 * @param id
	 *            pk to search
	 * 
	 * @return the sampleSheet corresponding to the pk.
	 * 
	 * @throws SQLException
	 */
	public final SampleSheetVO load(Long id) throws SQLException {
		MISCheckUtils.assertParam(id, "id");
		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");
		PreparedStatement pst = null;
		ResultSet rs = null;
		SampleSheetVO sample = null;
		try {
			pst = connection.prepareStatement(LOAD_STATEMENT);
			PstUtils.setLong(pst, 1, id);
			rs = pst.executeQuery();
			// A pk that does not exist and one flagged as deleted both end here, as an
			// SQLException rather than a null result.
			if (!rs.next()) {
				throw new SQLException("No data found.");
			} else {
				sample = this.setVOFromDB(rs);
			}
		} finally {
			DAOUtils.closeConnection(rs, pst, connection);
		}
		return sample;
	}

	/**
	 * Store the sample into DB.
	 * 
	 * @param sample
	 *            the sample to store.
	 * 
	 * @throws SQLException
	 * @throws VOValidateException 
	 */
	public final void store(SampleSheetVO sample) throws SQLException, VOValidateException {
		MISCheckUtils.assertParam(sample, "sample");
		// store() validates with create=false, so the uniqueness check excludes this sample's own
		// pk.
		this.checkAndCompleteData(sample, false);
		
		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");

		PreparedStatement pst = null;
		try {
			pst = connection.prepareStatement(STORE_STATEMENT);
			pst = this.setStatementValues(pst, sample);
			// The update matches on SMPS_NO only, not on the deletion flag. It fails only when the
			// pk does not exist at all.
			if (pst.executeUpdate() < 1) {
				throw new SQLException("No row updated.");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Find pk of sample with corresponding pk.
	 * 
	 * @param pk
	 *            id to search
	 * @return pk if found
	 * @throws SQLException
	 */
	public final Long findByPK(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			if (rs.next()) {
				// The pk passed in is returned as is. Null means no live row, either because it is
				// missing or because it is deleted.
				return pk;
			}
			return null;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Return all pks of samples found where a proposal submission is involved.
	 * 
	 * @param propsbmPk
	 *            the propsbm pk
	 * @return a Collection of sample pk where the specified proposal submission is
	 *         involved.
	 * @throws SQLException
	 */
	public final Collection findByProposalSubmissionPK(Long propsbmPk)
			throws SQLException {
		MISCheckUtils.assertParam(propsbmPk, "propsbmPk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection
					.prepareStatement(FIND_BY_PROPSBM_STATEMENT);
			PstUtils.setLong(pst, 1, propsbmPk);
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			// JDBC isAfterLast() returns false on an empty result set, so this early return is
			// what keeps the loop below from reading a row that is not there.
			if (!rs.next()) {
				return res;
			}
			// After next() moves past the last row, isAfterLast() becomes true and ends the loop.
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "SMPS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * An ArrayList of all pk of sample sheet accociated with proposal.
	 * 
	 * @param proposalPk
	 *            to find
	 * 
	 * @return an ArrayList of all pk of sample sheet accociated with proposal.
	 * @throws SQLException
	 */
	public final Collection findByProposal(Long proposalPk)
			throws SQLException {
		MISCheckUtils.assertParam(proposalPk, "proposalPk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection
					.prepareStatement(FIND_BY_PROPOSAL_STATEMENT);
			// Samples match the proposal through either its submission pk or its own pk. Results
			// are ordered with the solution flag descending, then by description.
			PstUtils.setLong(pst, 1, proposalPk);
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			// Empty result set: return the empty list before the isAfterLast() loop, which would
			// not stop on its own.
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "SMPS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * An ArrayList of all pk of sample sheet accociated with proposal, ordered by
	 * solution flag, description and acronym.
	 * 
	 * @param proposalPk
	 *            to find
	 * 
	 * @return an ArrayList of all pk of sample sheet accociated with proposal.
	 * @throws SQLException
	 */
	public final Collection findByProposalOrderByAcronym(Long proposalPk)
	throws SQLException {
		MISCheckUtils.assertParam(proposalPk, "proposalPk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils
		.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection
			.prepareStatement(FIND_BY_PROPOSAL_STATEMENT_ORDER_BY_ACR);
			PstUtils.setLong(pst, 1, proposalPk);
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "SMPS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * An ArrayList of all pk of sample sheet accociated only with proposal (not with proposal submisison).
	 * 
	 * @param proposalPk
	 *            to find
	 * 
	 * @return an ArrayList of all pk of sample sheet accociated with proposal.
	 * @throws SQLException
	 */
	public final Collection findOnlyProposalLinked(Long proposalPk) throws SQLException {
		MISCheckUtils.assertParam(proposalPk, "proposalPk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_ONLY_PROPOSAL_LINKED_STATEMENT);
			// Only samples whose submission pk is null are returned, so samples also attached
			// through a submission are left out.
			PstUtils.setLong(pst, 1, proposalPk);
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "SMPS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * An ArrayList of all pk of sample sheet accociated with proposal and created between two dates.
	 * 
	 * @param proposalPk
	 *            to find
	 * @param dateStart
	 *            start date (dd/mm/yyyy)
	 * @param dateEnd
	 *            end date (dd/mm/yyyy)
	 * 
	 * @return an ArrayList of all pk of sample sheet accociated with proposal.
	 * @throws SQLException
	 */
	public final Collection findByProposalAndDates(Long proposalPk, String dateStart, String dateEnd) throws SQLException {
		MISCheckUtils.assertParam(proposalPk, "proposalPk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection
					.prepareStatement(FIND_BY_PROPOSAL_AND_DATES_STATEMENT);
			PstUtils.setLong(pst, 1, proposalPk);
			// Both dates are strings in dd/mm/yyyy form, converted by to_date. The creation date
			// is truncated to the day, so a sample created at any time on the end day is included.
			PstUtils.setString(pst, 2, dateStart);
			PstUtils.setString(pst, 3, dateEnd);

			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "SMPS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}


	/**
	 * An ArrayList of all pk of sample sheet accociated with an experimental session.
	 * 
	 * @param expSessionPk
	 *            to find
	 * 
	 * @return an ArrayList of all pk of sample sheet accociated with an experimental session.
	 * @throws SQLException
	 */
	public final Collection findByExpSession(Long expSessionPk)
			throws SQLException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_EXP_SESSION_STATEMENT);
			PstUtils.setLong(pst, 1, expSessionPk);
			// The union has one placeholder per branch, so the same session pk is bound twice.
			PstUtils.setLong(pst, 2, expSessionPk);
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "SMPS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * An ArrayList of all pk of sample sheet temporarily accociated with an experimental session.
	 * 
	 * @param expSessionPk
	 *            to find
	 * 
	 * @return an ArrayList of all pk of sample sheet temporarily accociated with an experimental session.
	 * @throws SQLException
	 */
	public final Collection findTempByExpSession(Long expSessionPk)
			throws SQLException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_TEMP_BY_EXP_SESSION_STATEMENT);
			PstUtils.setLong(pst, 1, expSessionPk);
			// Same two-branch union as findByExpSession, on the temporary planning table.
			PstUtils.setLong(pst, 2, expSessionPk);
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "SMPS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * An ArrayList of all pks of samplesheet linked to a proposal submission or proposal where the scientist is mentioned.
	 * 
	 * @param scientistPk
	 *            the scientist pk to look for .
	 * @param showHiddenProposals
	 *            whether hidden proposals are included.
	 * 
	 * @return ArrayList of all pks of samplesheet linked to a proposal submission or proposal where the scientist is mentioned.
	 * @throws SQLException
	 */
	public final Collection findByScientistPk(Long scientistPk, boolean showHiddenProposals)
			throws SQLException {
		MISCheckUtils.assertParam(scientistPk, "scientistPk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_SCIENTIST_PK);
			// Three branches each take a scientist pk followed by a flag. The flag must yield 'Y'
			// for hidden proposals to be included, and the pairs must keep this order.
			PstUtils.setLong(pst, 1, scientistPk);
			PstUtils.setString(pst, 2, MISStringUtils
					.changeBool2String(showHiddenProposals));
			PstUtils.setLong(pst, 3, scientistPk);
			PstUtils.setString(pst, 4, MISStringUtils
					.changeBool2String(showHiddenProposals));
			PstUtils.setLong(pst, 5, scientistPk);
			PstUtils.setString(pst, 6, MISStringUtils
					.changeBool2String(showHiddenProposals));
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				// The query also returns a label and a type column, but only SMPS_NO is collected.
				// A sample can therefore appear more than once if those columns differ between
				// rows.
				res.add(RsUtils.getLong(rs, "SMPS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Set VO from DB: set all the VO fields with data from the table.
	 * 
	 * @param rs
	 *            <code>ResultSet</code> instance. It must be located on a row.
	 * 
	 * @return a SampleSheetVO representing a row.
	 * @throws SQLException 
	 */
	private final SampleSheetVO setVOFromDB(ResultSet rs) throws SQLException {
		// The result set must already be positioned on a row. This method never calls next().
		MISCheckUtils.assertParam(rs, "rs");
		SampleSheetVO sample = new SampleSheetVO();

		// table ID
		sample.setPk(RsUtils.getLong(rs, 1));
		// The indexes here follow LOAD_STATEMENT, not the insert order. SMPS_NO is column 1,
		// SMPS_EFFACE is not selected, SMPS_OPMODE_NO is column 42 and SMPS_BIOSAXS_DS is column
		// 81. Adding a column means changing the select and these reads together.
		sample.setIndexInProposal((RsUtils.getInt(rs, 2)));
		sample.setProposalSubmissionPk(RsUtils.getLong(rs, 3));
		sample.setProposalPk(RsUtils.getLong(rs, 4));

		// Sample identification
		sample.setDescription(RsUtils.getString(rs, 5));
		sample.setAcronym(RsUtils.getString(rs, 6));
		// The flag columns are selected through nvl(..., 'N'), so a null column arrives here as
		// 'N', not null.
		sample.setCrystal(MISStringUtils.toBooleanObj(RsUtils
				.getString(rs, 7)));
		sample.setPowder(MISStringUtils.toBooleanObj(RsUtils
				.getString(rs, 8)));
		sample.setSolution(MISStringUtils.toBooleanObj(RsUtils
				.getString(rs, 9)));
		sample.setConcentration(RsUtils.getString(rs, 10));

		// Source organism
		sample.setSourceOrganism(RsUtils.getString(rs, 11));
		sample.setSourceOriginCOR(RsUtils.getInt(rs, 12));
		sample.setRecombinant(MISStringUtils.toBooleanObj(RsUtils
				.getString(rs, 13)));
		sample.setExpressionHost(RsUtils.getString(rs, 14));
		sample.setExpressionHostCOR(RsUtils.getInt(rs, 15));

		// Biohazard
		sample.setVirus(MISStringUtils.toBooleanObj(RsUtils.getString(rs, 16)));
		sample.setToxin(MISStringUtils.toBooleanObj(RsUtils.getString(rs, 17)));
		sample.setPrion(MISStringUtils.toBooleanObj(RsUtils.getString(rs, 18)));
		sample.setVirFactor(MISStringUtils.toBooleanObj(RsUtils.getString(rs,
				19)));
		// Column 20 is kept as its Y/N string rather than converted to a Boolean.
		sample.setDanger(RsUtils.getString(rs, 20));
		sample.setDangerText(RsUtils.getString(rs, 21));

		// Means of transport
		sample.setFrozenInLoop(MISStringUtils.toBooleanObj(RsUtils.getString(
				rs, 22)));
		sample.setMountedInCapillary(MISStringUtils.toBooleanObj(RsUtils
				.getString(rs, 23)));
		sample.setCrystalTray(MISStringUtils.toBooleanObj(RsUtils.getString(
				rs, 24)));
		sample.setTextMeanOfTransportOther(RsUtils.getString(rs, 25));
		sample.setMeanOfTransportOther(Boolean.FALSE);
		// The "other holder" flag is not stored. It is true exactly when the holder text is
		// non-empty.
		if (MISStringUtils.nvl(sample.getTextMeanOfTransportOther()).length() > 0) {
			sample.setMeanOfTransportOther(Boolean.TRUE);
		}

		sample.setLigands(RsUtils.getString(rs, 26));
		sample.setLigandsText(RsUtils.getString(rs, 27));
		sample.setUseLaser(MISStringUtils.toBooleanObj(RsUtils
				.getString(rs, 28)));
		sample.setLaserClass(RsUtils.getString(rs, 29));
		sample.setLaserWL(RsUtils.getDouble(rs, 30));
		sample.setUseCooler(MISStringUtils.toBooleanObj(RsUtils.getString(rs,
				31)));
		sample.setUseCryogenicGas(MISStringUtils.toBooleanObj(RsUtils
				.getString(rs, 32)));
		sample.setUsePressurizedCell(MISStringUtils.toBooleanObj(RsUtils
				.getString(rs, 33)));
		sample.setUsePropane(MISStringUtils.toBooleanObj(RsUtils.getString(rs,
				34)));

		// Handling, storage & removal
		sample.setDangerHandling(RsUtils.getString(rs, 35));
		sample.setTextDangerHandling(RsUtils.getString(rs, 36));
		sample.setRemovedByUser(MISStringUtils.toBooleanObj(RsUtils
				.getString(rs, 37)));
		sample.setStoredAtESRF(MISStringUtils.toBooleanObj(RsUtils.getString(
				rs, 38)));

		// User information
		sample.setUserName(RsUtils.getString(rs, 39));
		sample.setUserEmail(RsUtils.getString(rs, 40));
		sample.setUserPhone(RsUtils.getString(rs, 41));

		// Operational mode:
		sample.setOpmodePk(RsUtils.getLong(rs, 42));
		

		// Crystal structures details
		sample.setCellA(RsUtils.getDouble(rs, 43));
		sample.setCellB(RsUtils.getDouble(rs, 44));
		sample.setCellC(RsUtils.getDouble(rs, 45));
		sample.setCellAlpha(RsUtils.getDouble(rs, 46));
		sample.setCellBeta(RsUtils.getDouble(rs, 47));
		sample.setCellGamma(RsUtils.getDouble(rs, 48));
		sample.setSpaceGroup(RsUtils.getString(rs, 49));
		sample.setScientificJustification(RsUtils.getString(rs, 50));

		// MAD Anomalous scatterers
		sample.setMADDatasets(RsUtils.getInt(rs, 51));
		sample.setSADDatasets(RsUtils.getInt(rs, 52));
		sample.setNativeDatasets(RsUtils.getInt(rs, 53));
		// SMPS_BIOSAXS_DS was appended as column 81 of the select, so it is read out of sequence
		// next to the other dataset counts.
		sample.setBioSaxsDatasets(RsUtils.getInt(rs, 81));

		sample.setAnomScat1(RsUtils.getString(rs, 54));
		sample.setAnomScat2(RsUtils.getString(rs, 55));
		sample.setAnomScat3(RsUtils.getString(rs, 56));
		sample.setAnomScat4(RsUtils.getString(rs, 57));

		// additional comment.
		sample.setAdditionalComment(RsUtils.getString(rs, 58));

		// extract and set the BagShiftType
		sample.setBAGShiftType(RsUtils.getString(rs, 59));

		sample.setOpmodeDate(RsUtils.getTimestamp(rs, 60));

		sample.setMicrofocus(MISStringUtils.toBooleanObj(RsUtils.getString(rs,
				61)));

		// Describe how the sample will be received at the ESRF
		sample.setSampleReception(RsUtils.getString(rs, 62));
		// Describe how the sample will be prepared
		sample.setSamplePreparation(RsUtils.getString(rs, 63));
		// Describe what kind of safety equipment will be used to handle the
		// sample
		sample.setSafetyEquipment(RsUtils.getString(rs, 64));
		// Describe shortly how the sample will be inserted in the instrument
		// used
		sample.setInstrumentUse(RsUtils.getString(rs, 65));
		// Describe shortly how the sample will be treated after the experiment
		// shall be done
		sample.setWasteManagement(RsUtils.getString(rs, 66));
		// Highest level of containment required
		sample.setContainmentLevel(RsUtils.getString(rs, 67));

		// Sample handling and approval
		sample.setRadioactive(MISStringUtils.toBooleanObj(RsUtils.getString(
				rs, 68)));
		sample.setContaminent(MISStringUtils.toBooleanObj(RsUtils.getString(
				rs, 69)));
		sample.setToxic(MISStringUtils.toBooleanObj(RsUtils.getString(rs, 70)));
		sample.setFlammable(MISStringUtils.toBooleanObj(RsUtils.getString(rs,
				71)));
		sample.setExplosive(MISStringUtils.toBooleanObj(RsUtils.getString(rs,
				72)));
		sample.setCorrosive(MISStringUtils.toBooleanObj(RsUtils.getString(rs,
				73)));
		sample.setOxidizing(MISStringUtils.toBooleanObj(RsUtils.getString(rs,
				74)));
		sample.setSynthetic(MISStringUtils.toBooleanObj(RsUtils.getString(rs,
				75)));
		sample.setBiological(MISStringUtils.toBooleanObj(RsUtils.getString(rs,
				76)));
		sample.setOtherDangerClassText(RsUtils.getString(rs, 77));
		// The "other danger" flag is not stored either. It is true exactly when its text is
		// non-empty.
		sample.setOtherDanger((MISStringUtils.nvl(sample.getOtherDangerClassText()).length() > 0) ? Boolean.TRUE
				: Boolean.FALSE);

		sample.setTissue(MISStringUtils.toBooleanObj(RsUtils.getString(rs, 78)));
		sample.setOtherNature(MISStringUtils.toBooleanObj(RsUtils.getString(rs,
				79)));
		sample.setTextTissueOtherNature(RsUtils.getString(rs, 80));

		return sample;
	}

	/**
	 * Sets all values of the PreparedStatement from vo. This is used by store
	 * and insert methods.
	 * 
	 * @param pst
	 *            the statement to complete.
	 * @param sample
	 *            the VO.
	 * 
	 * @return the completed prepared statement.
	 * @throws SQLException
	 */
	private final PreparedStatement setStatementValues(PreparedStatement pst,
			SampleSheetVO sample) throws SQLException {
		MISCheckUtils.assertParam(pst, "pst");
		MISCheckUtils.assertParam(sample, "sample");

		// The indexes from here on follow INSERT_STATEMENT and STORE_STATEMENT, which differ from
		// the LOAD_STATEMENT indexes used in setVOFromDB.
		PstUtils.setInt(pst, 1, sample.getIndexInProposal());
		PstUtils.setUniqueId(pst, 2, sample.getProposalSubmissionPk());
		PstUtils.setUniqueId(pst, 3, sample.getProposalPk());
		// Position 4 is SMPS_EFFACE. It is written empty on every insert and store, so store()
		// also writes it on a row that remove() had flagged 'Y'. Only remove() sets it to 'Y'.
		PstUtils.setString(pst, 4, "");
		PstUtils.setString(pst, 5, sample.getDescription());
		// Spaces are stripped from the acronym before it is written. The uniqueness check in
		// isUniqueAcronymInProposal binds the acronym stripped the same way. getAcronym() must not return null
		// here.
		PstUtils.setString(pst, 6, sample.getAcronym().replaceAll(" ", ""));
		PstUtils
				.setString(pst, 7, MISStringUtils.changeTrue2Yes(sample
						.getCrystal()));
		PstUtils.setString(pst, 8, MISStringUtils.changeTrue2Yes(sample
				.getPowder()));
		PstUtils.setString(pst, 9, MISStringUtils.changeTrue2Yes(sample
				.getSolution()));
		PstUtils.setString(pst, 10, sample.getConcentration());
		PstUtils.setString(pst, 11, sample.getSourceOrganism());
		PstUtils.setInt(pst, 12, sample.getSourceOriginCOR());
		PstUtils.setString(pst, 13, MISStringUtils.changeTrue2Yes(sample
				.getRecombinant()));
		PstUtils.setString(pst, 14, sample.getExpressionHost());
		PstUtils.setInt(pst, 15, sample.getExpressionHostCOR());
		PstUtils.setString(pst, 16, MISStringUtils.changeTrue2Yes(sample
				.getVirus()));
		PstUtils.setString(pst, 17, MISStringUtils.changeTrue2Yes(sample
				.getToxin()));
		PstUtils.setString(pst, 18, MISStringUtils.changeTrue2Yes(sample
				.getPrion()));
		PstUtils.setString(pst, 19, MISStringUtils.changeTrue2Yes(sample
				.getVirFactor()));
		PstUtils.setString(pst, 20, sample.getDanger());
		PstUtils.setString(pst, 21, sample.getDangerText());
		PstUtils.setString(pst, 22, MISStringUtils.changeTrue2Yes(sample
				.getFrozenInLoop()));
		PstUtils.setString(pst, 23, MISStringUtils.changeTrue2Yes(sample
				.getMountedInCapillary()));
		PstUtils.setString(pst, 24, MISStringUtils.changeTrue2Yes(sample
				.getCrystalTray()));
		PstUtils.setString(pst, 25, sample.getTextMeanOfTransportOther());
		PstUtils.setString(pst, 26, sample.getLigands());
		PstUtils.setString(pst, 27, sample.getLigandsText());
		PstUtils.setString(pst, 28, MISStringUtils.changeTrue2Yes(sample
				.getUseLaser()));
		PstUtils.setString(pst, 29, sample.getLaserClass());
		PstUtils.setDouble(pst, 30, sample.getLaserWL());
		PstUtils.setString(pst, 31, MISStringUtils.changeTrue2Yes(sample
				.getUseCooler()));
		PstUtils.setString(pst, 32, MISStringUtils.changeTrue2Yes(sample
				.getUseCryogenicGas()));
		PstUtils.setString(pst, 33, MISStringUtils.changeTrue2Yes(sample
				.getUsePressurizedCell()));
		PstUtils.setString(pst, 34, MISStringUtils.changeTrue2Yes(sample
				.getUsePropane()));
		PstUtils.setString(pst, 35, sample.getDangerHandling());
		PstUtils.setString(pst, 36, sample.getTextDangerHandling());
		PstUtils.setString(pst, 37, MISStringUtils.changeTrue2Yes(sample
				.getRemovedByUser()));
		PstUtils.setString(pst, 38, MISStringUtils.changeTrue2Yes(sample
				.getStoredAtESRF()));
		PstUtils.setString(pst, 39, sample.getUserName());
		PstUtils.setString(pst, 40, sample.getUserEmail());
		PstUtils.setString(pst, 41, sample.getUserPhone());
		// Crystal structures details
		PstUtils.setDouble(pst, 42, sample.getCellA());
		PstUtils.setDouble(pst, 43, sample.getCellB());
		PstUtils.setDouble(pst, 44, sample.getCellC());
		PstUtils.setDouble(pst, 45, sample.getCellAlpha());
		PstUtils.setDouble(pst, 46, sample.getCellBeta());
		PstUtils.setDouble(pst, 47, sample.getCellGamma());
		PstUtils.setString(pst, 48, sample.getSpaceGroup());
		PstUtils.setString(pst, 49, sample.getScientificJustification());

		PstUtils.setInt(pst, 50, sample.getMADDatasets());
		PstUtils.setInt(pst, 51, sample.getSADDatasets());
		PstUtils.setInt(pst, 52, sample.getNativeDatasets());
		// Position 81 is SMPS_BIOSAXS_DS, the last column before SMPS_NO in both write statements.
		// It is bound here out of sequence.
		PstUtils.setInt(pst, 81, sample.getBioSaxsDatasets());

		String as1 = sample.getAnomScat1();
		PstUtils.setString(pst, 53, as1);
		String as2 = sample.getAnomScat2();
		PstUtils.setString(pst, 54, as2);
		String as3 = sample.getAnomScat3();
		PstUtils.setString(pst, 55, as3);
		String as4 = sample.getAnomScat4();
		PstUtils.setString(pst, 56, as4);

		// additional comment.
		PstUtils.setString(pst, 57, sample.getAdditionalComment());

		// fill the BagShiftType.
		String shiftType = "";
		String asPropNameBase = "samplesheet.anomalous.scatterers.";
		String shiftTypeAnomScat1 = "";
		// Each non-null scatterer is looked up as a property named
		// "samplesheet.anomalous.scatterers." followed by its value. For example, as2 = "Se" reads
		// key "samplesheet.anomalous.scatterers.Se". A missing property becomes "" through nvl.
		if (!MISStringUtils.isNull(as1)) {
			shiftTypeAnomScat1 = MISStringUtils.nvl(MISApplicationProperties
					.getInstance().getTrimmedProperty(asPropNameBase + as1));
		}
		String shiftTypeAnomScat2 = "";
		if (!MISStringUtils.isNull(as2)) {
			shiftTypeAnomScat2 = MISStringUtils.nvl(MISApplicationProperties
					.getInstance().getTrimmedProperty(asPropNameBase + as2));
		}
		String shiftTypeAnomScat3 = "";
		if (!MISStringUtils.isNull(as3)) {
			shiftTypeAnomScat3 = MISStringUtils.nvl(MISApplicationProperties
					.getInstance().getTrimmedProperty(asPropNameBase + as3));
		}
		String shiftTypeAnomScat4 = "";
		if (!MISStringUtils.isNull(as4)) {
			shiftTypeAnomScat4 = MISStringUtils.nvl(MISApplicationProperties
					.getInstance().getTrimmedProperty(asPropNameBase + as4));
		}
		// If any of the four scatterers maps to "SHIFT_ID29ID23", that becomes the shift type.
		// Otherwise it stays "".
		if (shiftTypeAnomScat1.equals("SHIFT_ID29ID23")
				|| shiftTypeAnomScat2.equals("SHIFT_ID29ID23")
				|| shiftTypeAnomScat3.equals("SHIFT_ID29ID23")
				|| shiftTypeAnomScat4.equals("SHIFT_ID29ID23")) {
			shiftType = "SHIFT_ID29ID23";
		}
		// force the update on VO here.
		sample.setBAGShiftType(shiftType);
		// Any shift type the caller put on the VO is replaced by the derived one, so the VO
		// matches what is written at position 58.
		PstUtils.setString(pst, 58, shiftType);
		PstUtils.setLong(pst, 59, sample.getOpmodePk());
		PstUtils.setTimestamp(pst, 60, sample.getOpmodeDate());
		PstUtils
				.setString(pst, 61, MISStringUtils.changeTrue2Yes(sample
						.getMicrofocus()));

		// Describe how the sample will be received at the ESRF
		PstUtils.setString(pst, 62, sample.getSampleReception());
		// Describe how the sample will be prepared
		PstUtils.setString(pst, 63, sample.getSamplePreparation());
		// Describe what kind of safety equipment will be used to handle the
		// sample
		PstUtils.setString(pst, 64, sample.getSafetyEquipment());
		// Describe shortly how the sample will be inserted in the instrument
		// used
		PstUtils.setString(pst, 65, sample.getInstrumentUse());
		// Describe shortly how the sample will be treated after the experiment
		// shall be done
		PstUtils.setString(pst, 66, sample.getWasteManagement());
		// Highest level of containment required
		PstUtils.setString(pst, 67, sample.getContainmentLevel());

		// Sample handling and approval
		PstUtils.setString(pst, 68, MISStringUtils.changeTrue2Yes(sample
				.getRadioactive()));
		PstUtils.setString(pst, 69, MISStringUtils.changeTrue2Yes(sample
				.getContaminent()));
		PstUtils.setString(pst, 70, MISStringUtils.changeTrue2Yes(sample
				.getToxic()));
		PstUtils.setString(pst, 71, MISStringUtils.changeTrue2Yes(sample
				.getFlammable()));
		PstUtils.setString(pst, 72, MISStringUtils.changeTrue2Yes(sample
				.getExplosive()));
		PstUtils.setString(pst, 73, MISStringUtils.changeTrue2Yes(sample
				.getCorrosive()));
		PstUtils.setString(pst, 74, MISStringUtils.changeTrue2Yes(sample
				.getOxidizing()));
		PstUtils.setString(pst, 75, MISStringUtils.changeTrue2Yes(sample
				.getSynthetic()));
		PstUtils.setString(pst, 76, MISStringUtils.changeTrue2Yes(sample
				.getBiological()));
		PstUtils.setString(pst, 77, sample.getOtherDangerClassText());
		PstUtils.setString(pst, 78, MISStringUtils.changeTrue2Yes(sample
				.getTissue()));
		PstUtils.setString(pst, 79, MISStringUtils.changeTrue2Yes(sample
				.getOtherNature()));
		PstUtils.setString(pst, 80, sample.getTextTissueOtherNature());
		// Position 82 does two jobs. In INSERT_STATEMENT it is the SMPS_NO value, so the pk must
		// already be set before this runs. In STORE_STATEMENT it is the key in the where clause.
		// Positions 1 to 82 must stay the same in both statements for this one binder to serve
		// them.
		PstUtils.setLong(pst, 82, sample.getPk());

		return pst;
	}

	/**
	 * check data consistency & complete data provided by client.
	 * 
	 * @param vo
	 * @param create
	 *            true when the sample is being created.
	 * @throws VOValidateException
	 */
	public void checkAndCompleteData(SampleSheetVO vo, boolean create) throws VOValidateException {
		// vo.checkValues runs first, so the acronym query only runs on a VO that passed its own
		// checks.
		MISCheckUtils.assertParam(vo, "vo");
		// check point the values.
		vo.checkValues(create);
		
		boolean isValid = true;
		try{
			// Errors are collected on this exception and thrown only if at least one was added.
			VOValidateException e = VOValidateException.getStdMsgException();
			isValid = this.isUniqueAcronymInProposal(vo);
			if(!isValid){
				// With debug logging on, the formatted message is logged as well. In every case
				// the duplicate is recorded as a field error on "acronym" and thrown below as a
				// VOValidateException.
				if (LOG.isDebugEnabled()) {
					LOG.debug("checkAndCompleteData: sample acronym is "
							+ "not unique for sample="
							+ MISBeanUtils.beanToString(vo));
					// The formatted message expects the acronym first and the proposal reference
					// second.
					String[] args = {vo.getAcronym(), vo.getProposalReference()};
					LOG.debug(MISApplicationProperties
							.getInstance().getFormattedProperty(
									"samplesheet.errors.duplicate.acronym", args));
				}
				e.addError("acronym", "vo.errors.aronym.duplicate", "Protein Acronym");
			}
			
			if(e.hasErrorProperties()){
				throw e;
			}
		}
		catch(SQLException e){
			LOG.error("checkAndCompleteData: could not complete data check", e);
			// SQL failures during the check reach callers of create() and store() as a
			// VOValidateException, not an SQLException.
			throw new VOValidateException("Could not check data consistency: "+e.getMessage());
		}
	}
	
	/**
	 * An ArrayList of all pk of sample sheet accociated with proposal.
	 * And which are not already in a session.
	 * 
	 * @param proposalPk
	 *            to find
	 * 
	 * @return an ArrayList of all pk of sample sheet accociated with proposal.
	 * @throws SQLException
	 */
	public final Collection findByProposalAndNotInASession(Long proposalPk)
			throws SQLException {
		MISCheckUtils.assertParam(proposalPk, "proposalPk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection
					.prepareStatement(FIND_BY_PROPOSAL_AND_NOT_IN_SESSION);
			// Only samples linked directly to the proposal are matched, not those linked through
			// the submission. Samples in any planning row in state 'A' are excluded. The deletion
			// flags here are tested with "is null", so rows holding 'N' are left out, unlike the
			// nvl tests in the other queries.
			PstUtils.setLong(pst, 1, proposalPk);
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			if (!rs.next()) {
				return res;
			}

			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "SMPS_NO"));
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Check if the sample sheet acronym is unique (no duplicate) in the proposal.
	 * @param sample the sample sheet VO.
	 * @return true if the acronym is unique in the proposal, false otherwise.
	 * @throws SQLException if an SQL error occurs.
	 */
	private final boolean isUniqueAcronymInProposal(SampleSheetVO sample) throws SQLException{
		Connection connection = DAOUtils
		.getEnvDBConnection("jdbc/SMIS-DS");
		boolean isUnique = true;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try{
			// A plain select prepared through prepareCall. The CallableStatement is used as a
			// PreparedStatement.
			pst = connection.prepareCall(GET_ACRONYMS_COUNT_STATEMENT);
			PstUtils.setString(pst, 1, MISStringUtils.nvl(sample.getAcronym()).replaceAll(" ", ""));
			PstUtils.setLong(pst, 2, sample.getProposalSubmissionPk());
			// The query matches on either the submission pk or the proposal pk. Proposal pks of 0
			// or -1 are decoded to null in SQL and so never match.
			PstUtils.setLong(pst, 3, sample.getProposalPk());
			// On create() the pk is still null, so nvl(?, 0) excludes only a row with pk 0. On
			// store() it excludes the sample itself, so its own acronym does not count as a
			// duplicate.
			PstUtils.setLong(pst, 4, sample.getPk());
			rs = pst.executeQuery();
			// count(*) always returns exactly one row. Any non-zero count means another live
			// sample in the same proposal or submission has the same acronym, ignoring case.
			if(rs.next()){
				int nb = rs.getInt(1);
				if(nb != 0){
					isUnique = false;
				}
			}
		}
		finally{
			// The result set, statement and connection are closed even when the query throws.
			DAOUtils.closeConnection(rs, pst, connection);
		}
		return isUnique;
	}
}
