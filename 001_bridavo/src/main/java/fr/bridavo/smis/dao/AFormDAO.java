package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.smis.dao.utils.VOMappingHelper;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.CountryVO;
import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.LaboratoryVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Singleton DAO for the AForm session lookups. Every finder opens its own connection from
 * "jdbc/SMIS-DS" and releases it in a finally block. Every finder returns null, never an empty
 * list, when nothing matches, so callers must test for null before iterating.
 */
public class AFormDAO {

	// *************** Class properties ******************
	public static final Integer AFORM_VISIBLE_DELAY = 30;

	/* INFO SESSION */
	// Lists users for a given experimental session
	private static final String FIND_AFORM_USERS = new StringBuffer()
			.append("select sci.*, expsession.*, visitor.*, proposUser.*, ")
			.append("lab.LAB_AD_DPT, ").append("lab.LAB_AD_L1, ")
			.append("lab.LAB_AD_L2, ").append("lab.LAB_AD_L3, ")
			.append("lab.LAB_AD_POBOX, ").append("lab.LABO_NO, ")
			.append("lab.LAB_INSTITUTE_NAME, ").append("lab.LAB_AD_COUNTRY, ")
			.append("lab.LAB_AD_CITY, ").append("lab.LAB_AD_CEDEX, ")
			.append("lab.LABO_OBSOLETE, ").append("lab.LABO_DATE_CREATE, ")
			.append("lab.LABO_TYPE, ").append("lab.LABO_TEL, ")
			.append("lab.LABO_FAX, ")
			// Joins to ORIGINE table
			.append("\t\tpays.ORIGINE_CODE            AS SCI_PAYS_ORIGINE_CODE, ")
			.append("       pays.ORIGINE_EU              AS SCI_PAYS_ORIGINE_EU, ")
			.append("\t\tpays.ORIGINE_MEMBRE_ESRF     AS SCI_PAYS_ORIGINE_MEMBRE_ESRF, ")
			.append("\t\tpays.ORIGINE_MEMBRE_ILL     AS SCI_PAYS_ORIGINE_MEMBRE_ILL, ")
			.append("\t\tpays.ISO_CODE\t\t\t     AS SCI_PAYS_ISO_CODE, ")
			.append("\t\tpays.ORIGINE_IBAN_DIGITS     AS SCI_PAYS_ORIGINE_IBAN_DIGITS, ")
			.append("\t\tpays.ORIGINE_NOM             AS SCI_PAYS_ORIGINE_NOM, ")
			.append("\t\tpaysLab.ORIGINE_CODE         AS LAB_PAYS_ORIGINE_CODE, ")
			.append("\t\tpaysLab.ORIGINE_EU           AS LAB_PAYS_ORIGINE_EU, ")
			.append("\t\tpaysLab.ORIGINE_MEMBRE_ESRF  AS LAB_PAYS_ORIGINE_MEMBRE_ESRF, ")
			.append("\t\tpaysLab.ORIGINE_MEMBRE_ILL     AS LAB_PAYS_ORIGINE_MEMBRE_ILL, ")
			.append("\t\tpaysLab.ISO_CODE\t\t     AS LAB_PAYS_ISO_CODE, ")
			.append("\t\tpaysLab.ORIGINE_IBAN_DIGITS     AS LAB_PAYS_ORIGINE_IBAN_DIGITS, ")
			.append("\t\tpaysLab.ORIGINE_NOM          AS LAB_PAYS_ORIGINE_NOM ")
			// Tables involved
			.append("\t\tfrom PROPOSCVISIT visitor, ")
			.append("\t\t\t PROPOSC proposUser, ")
			.append("\t\t\t SCIENTIFIQUE sci, ")
			.append("\t\t \t LABORATOIRE lab, ")
			.append("\t\t\t ORIGINE pays, ")
			.append("\t\t\t ORIGINE paysLab,")
			.append("\t\t\t PLANNING expsession ")
			// Join conditions
			.append("where visitor.PROPOSCVISIT_PL_NO = ? ")
			.append("and   visitor.PROPOSCVISIT_PROPOSC_NO = proposUser.PROPOSC_NO ")
			.append("and   sci.SC_MAT = NVL(proposUser.PROPOSC_CURRENT_SC_MAT, proposUser.PROPOSC_SC_MAT) ")
			.append("and   sci.SC_EMP_NO = lab.LABO_NO ")
			// Join to ORIGINE table for the laboratory country
			.append("and  lab.LAB_AD_COUNTRY = paysLab.ORIGINE_CODE ")
			// Outer join: the scientist's nationality may be unknown
			.append("and   sci.SC_NATIVE_PAYS = pays.ORIGINE_CODE (+) ")
			.append("and   expsession.PL_NO = visitor.PROPOSCVISIT_PL_NO ")
			.append("and   visitor.PROPOSCVISIT_EFFACE IS NULL ").toString();

	// Lists other exp sessions for the same category/counter
	// Search parameters:
	// 1. PROPOS_CATEG_NO
	// 2. PROPOS_CATEG_CPT
	// 3. PL_NO (Session to be ignored)
	private static final String FIND_OTHER_EXP_SESSIONS = new StringBuffer()
			.append("select * ")
			.append("from   PLANNING, MESURE, PROPOSAL, INSTRUMENT ")
			.append("where  PLANNING.PL_MES_NO = MESURE.MES_NO ")
			.append("and    MESURE.MES_PROPOS_NO = PROPOSAL.PROPOS_NO ")
			.append("and    MESURE.MES_INSTR_NO = INSTRUMENT.INSTR_NO ")
			.append("and    PROPOSAL.PROPOS_CATEG_NO = ? ")
			.append("and    PROPOSAL.PROPOS_CATEG_CPT = ? ")
			.append("and    PLANNING.PL_EFFACE IS NULL ")
			.append("and    MESURE.MES_EFFACE IS NULL ")
			.append("and    PL_INVITATION_SENT_DATE IS NOT NULL ")
			.append("and    PROPOSAL.PROPOS_EFFACE IS NULL ")
			.append("and    (PL_MODIFY_INVITATION_DATE IS NULL OR PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE) ")
			.append("and    PLANNING.PL_NO <> ? ")
			.append("order by PLANNING.PL_DATE_DEB").toString();

	// Lists possible experimental sessions
	// Each optional criterion uses two parameters: a 'Y'/'N' flag telling
	// whether the criterion applies, followed by its value.
	private static final String FIND_POSSIBLE_SESSIONS = new StringBuffer()
			.append("select * ")
			.append("from   PLANNING, MESURE, PROPOSAL, INSTRUMENT, SCHEDULE.RUN_TYPE ")
			.append("where  PLANNING.PL_MES_NO = MESURE.MES_NO ")
			.append("and    MESURE.MES_PROPOS_NO = PROPOSAL.PROPOS_NO ")
			.append("and    MESURE.MES_INSTR_NO = INSTRUMENT.INSTR_NO ")
			.append("and    PROPOSAL.PROPOS_CATEG_NO = ? ")
			.append("and    (? <> 'Y' OR PROPOSAL.PROPOS_CATEG_CPT = ?) ")
			.append("and    PLANNING.PL_EFFACE IS NULL ")
			.append("and    MESURE.MES_EFFACE IS NULL ")
			.append("and    PL_INVITATION_SENT_DATE IS NOT NULL ")
			.append("and    PROPOSAL.PROPOS_EFFACE IS NULL ")
			.append("and    (PL_MODIFY_INVITATION_DATE IS NULL OR PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE) ")
			// combine start date and end date to filter what sessions to be
			// searched
			.append("and	(PL_DATE_DEB between startdate and enddate or PL_DATE_FIN between startdate and enddate) ")
			.append("and    (? <> 'Y' OR PL_DATE_DEB > ?) ")
			.append("and    (? <> 'Y' OR PL_DATE_DEB < ?) ")
			.append("and    (? <> 'Y' OR PL_DATE_FIN > ?) ")
			.append("and    (? <> 'Y' OR PL_DATE_FIN < ?) ")
			.append("and    (? <> 'Y' OR INSTRUMENT.INSTR_NO = ?) ")
			.append("and	(? <> 'Y' OR RUN_NO = ?) ")
			.append("order by PLANNING.PL_DATE_DEB").toString();

	// Lists possible experimental sessions for a main proposer
	private static final String FIND_POSSIBLE_SESSIONS_FOR_MP = new StringBuffer()
			.append("select * ")
			.append("from   PLANNING, MESURE, PROPOSAL, INSTRUMENT, PROPOSC ")
			.append("where  PLANNING.PL_MES_NO = MESURE.MES_NO ")
			.append("and    MESURE.MES_PROPOS_NO = PROPOSAL.PROPOS_NO ")
			.append("and    MESURE.MES_INSTR_NO = INSTRUMENT.INSTR_NO ")
			.append("and    PROPOSC.PROPOSC_PROPOS_NO = PROPOSAL.PROPOS_NO ")
			.append("and    NVL(PROPOSC.PROPOSC_CURRENT_SC_MAT, PROPOSC.PROPOSC_SC_MAT) = ? ")
			.append("and    (? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N') ")
			.append("and    PROPOSC.PROPOSC_LETTER = 'L' ")
			.append("and	PROPOSC.PROPOSC_PROPOSER = 'P' ")
			.append("and    PROPOSC_EFFACE is null ")
			.append("and    PLANNING.PL_EFFACE IS NULL ")
			.append("and    MESURE.MES_EFFACE IS NULL ")
			.append("and    PL_INVITATION_SENT_DATE IS NOT NULL ")
			.append("and    PROPOSAL.PROPOS_EFFACE IS NULL ")
			.append("and    (PL_MODIFY_INVITATION_DATE IS NULL OR PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE) ")
			.append("and    PLANNING.PL_DATE_FIN >= (sysdate - "
					+ AFormDAO.AFORM_VISIBLE_DELAY.toString() + ") ")
			.append("order by PLANNING.PL_DATE_DEB").toString();

	// Lists possible experimental sessions for a proposal participant
	private static final String FIND_POSSIBLE_SESSIONS_FOR_USER = new StringBuffer()
			.append("select * ")
			.append("from   PROPOSCVISIT, PROPOSC, PLANNING, MESURE, PROPOSAL, INSTRUMENT ")
			.append("where  PROPOSCVISIT.PROPOSCVISIT_PROPOSC_NO = PROPOSC.PROPOSC_NO ")
			.append("and    PLANNING.PL_NO = PROPOSCVISIT.PROPOSCVISIT_PL_NO ")
			.append("and    PLANNING.PL_MES_NO = MESURE.MES_NO ")
			.append("and    MESURE.MES_PROPOS_NO = PROPOSAL.PROPOS_NO ")
			.append("and    MESURE.MES_INSTR_NO = INSTRUMENT.INSTR_NO ")
			.append("and    PROPOSCVISIT.PROPOSCVISIT_EFFACE IS NULL ")
			.append("and    PROPOSC.PROPOSC_EFFACE IS NULL ")
			.append("and    PLANNING.PL_EFFACE IS NULL ")
			.append("and	NVL(PROPOSC.PROPOSC_CURRENT_SC_MAT, PROPOSC.PROPOSC_SC_MAT) = ? ")
			.append("and    (? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N') ")
			.append("and    PLANNING.PL_DATE_FIN >= (sysdate - "
					+ AFormDAO.AFORM_VISIBLE_DELAY.toString() + ") ")
			.append("and    (PL_MODIFY_INVITATION_DATE IS NULL OR PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE) ")
			.toString();

	// Lists possible experimental sessions for a local contact
	private static final String FIND_POSSIBLE_SESSIONS_FOR_LC = new StringBuffer()
			.append("select * ")
			.append("from   PLANNING, MESURE, PROPOSAL, INSTRUMENT, LOCAL_CONTACTS ")
			.append("where  PLANNING.PL_MES_NO = MESURE.MES_NO ")
			.append("and    MESURE.MES_PROPOS_NO = PROPOSAL.PROPOS_NO ")
			.append("and    MESURE.MES_INSTR_NO = INSTRUMENT.INSTR_NO ")
			.append("and    LOCAL_CONTACTS.LC_PL_NO = PLANNING.PL_NO ")
			.append("and    LOCAL_CONTACTS.LC_SC_MAT = ? ")
			.append("and    PLANNING.PL_EFFACE IS NULL ")
			.append("and    MESURE.MES_EFFACE IS NULL ")
			.append("and    PL_INVITATION_SENT_DATE IS NOT NULL ")
			.append("and    PROPOSAL.PROPOS_EFFACE IS NULL ")
			.append("and    (PL_MODIFY_INVITATION_DATE IS NULL OR PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE) ")
			.append("and    PLANNING.PL_DATE_FIN >= (sysdate - "
					+ AFormDAO.AFORM_VISIBLE_DELAY.toString() + ") ")
			.append("order by PLANNING.PL_DATE_DEB").toString();

	// Lists possible experimental sessions for a beamline responsible
	private static final String FIND_POSSIBLE_SESSIONS_FOR_BLR = new StringBuffer()
			.append("select * from PLANNING, MESURE, PROPOSAL, INSTRUMENT, SCHEDULE.RUN_TYPE, ")
			// SubQuery to map BLR to instruments
			.append("( select distinct INSTR_NO as ALLOWED_INSTR_NO ")
			.append("from INSTRUMENT, ")
			.append("( select distinct upper(replace(LIST_CODE, ' ')) as BL_CODE ")
			.append("from LIST, LISTSC, SCIENTIFIQUE ")
			.append("where ( LIST_CODE like 'I%' or LIST_CODE like 'B%' or LIST_CODE like 'SC%' ) ")
			.append("and LIST_EFFACE is null ").append("and LIST_OBSOLETE is null ")
			.append("and LISTSC_LIST_NO = LIST_NO ").append("and LISTSC_EFFACE is null ")
			.append("and LISTSC_SC_MAT = SC_MAT ").append("and SC_OBSOLETE is null ").append("and SC_EFFACE is null ")
			.append("and SC_MAT = ?) ")
			.append("where ( upper(substr(replace(INSTR_NOM, ' '),1,1)) || upper(substr(replace(INSTR_NOM, ' '),3)) = BL_CODE ")
			.append("or 'SC'  || upper(replace(INSTR_NOM, ' ')) = BL_CODE ) ")
			.append("and INSTR_EFFACE is null ").append("and INSTR_OBSOLETE is null) ")
			// Sub Query end
			.append("where PLANNING.PL_MES_NO = MESURE.MES_NO ")
			.append("and MESURE.MES_PROPOS_NO = PROPOSAL.PROPOS_NO ")
			.append("and MESURE.MES_INSTR_NO = ALLOWED_INSTR_NO ")
			.append("and MESURE.MES_INSTR_NO = INSTR_NO ")
			.append("and PLANNING.PL_EFFACE IS NULL ").append("and MESURE.MES_EFFACE IS NULL ")
			.append("and PL_INVITATION_SENT_DATE IS NOT NULL ").append("and PROPOSAL.PROPOS_EFFACE IS NULL ")
			.append("and (PL_MODIFY_INVITATION_DATE IS NULL OR PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE) ")
			.append("and run_no = ? ")
			// combine start date and end date to filter what sessions to be
			// searched
			.append("and (PL_DATE_DEB between startdate and enddate or PL_DATE_FIN between startdate and enddate) ")
			.append("and (? <> 'Y' OR MESURE.MES_INSTR_NO = ?) ").append("order by PLANNING.PL_DATE_DEB").toString();

	private static final String FIND_USERS_FOR_CURRENT_SESSIONS = new StringBuffer().toString();

	// ******** Field properties ***************
	private static AFormDAO instance = new AFormDAO();

	// *************** Class (static) methods ******************

	/**
	 * Gets the instance of the DAO.
	 * 
	 * @return The DAO instance.
	 */
	public static AFormDAO getInstance() {
		// The instance is created eagerly when the class loads. The class has no instance fields,
		// so concurrent callers share nothing between calls.
		return instance;
	}

	/**
	 * Constructor.
	 */
	private AFormDAO() {

	}

	/**
	 * Finds all AForm users.
	 * 
	 * @param expSessionPk
	 *            The experimental session number.
	 * @return A list of ExpSessionTempParticipantVO objects, or null if none
	 *         is found.
	 * @throws SQLException
	 */
	public List<ExpSessionTempParticipantVO> findAFormUsers(Long expSessionPk)
			throws SQLException {

		// Check arguments
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");

		// JDBC admin objects
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		List<ExpSessionTempParticipantVO> users = new ArrayList<ExpSessionTempParticipantVO>();

		try {

			// The participant's scientist is matched on NVL(PROPOSC_CURRENT_SC_MAT,
			// PROPOSC_SC_MAT), so a current scientist number takes precedence over the original
			// one. Visitors with PROPOSCVISIT_EFFACE set are left out.
			pst = connection.prepareStatement(FIND_AFORM_USERS);
			// This is the only parameter; it filters both the visitor rows and the PLANNING row
			// joined to them.
			PstUtils.setLong(pst, 1, expSessionPk);

			ResultSet rs = pst.executeQuery();

			// This call fetches the first row. On an empty result the method returns null rather
			// than the empty list, and the finally block still releases the statement and
			// connection.
			if (!rs.next()) {
				return null;
			}

			// The first row was already fetched by the emptiness check, so the loop tests
			// isAfterLast and advances at the bottom. Calling next at the top instead would skip
			// the first row.
			while (!rs.isAfterLast()) {
				// Map object to VO
				ExpSessionTempParticipantVO user = VOMappingHelper
						.buildExpSessionTempParticipant(rs);

				// Exp Session Number
				user.setExpSessionVO(VOMappingHelper.buildExpSession(rs));

				ProposalParticipantVO proposalParticipant = VOMappingHelper
						.buildProposalParticipant(rs);

				// Map objects to VO
				ScientistVO scientistVO = VOMappingHelper.buildScientist(rs);
				LaboratoryVO scientistLab = VOMappingHelper
						.buildLaboratory(rs);
				// ORIGINE is joined twice, so its columns are aliased with the LAB_PAYS_ and
				// SCI_PAYS_ prefixes; the prefix given here selects which copy is read. The
				// laboratory country is an inner join, so a participant whose LAB_AD_COUNTRY has
				// no ORIGINE row is not returned at all.
				CountryVO laboratoryCountryVO = VOMappingHelper.buildCountry(rs,
						"LAB_PAYS_");
				scientistLab.setCountryVO(laboratoryCountryVO);
				scientistVO.setLaboratoryVO(scientistLab);
				// Nationality is an outer join, so every SCI_PAYS_ column may be null for a
				// scientist without SC_NATIVE_PAYS or without a matching ORIGINE row.
				CountryVO scientistCountryVO = VOMappingHelper.buildCountry(rs,
						"SCI_PAYS_");
				scientistVO.setNationalityCountryVO(scientistCountryVO);
				// Build relation
				proposalParticipant.setScientistVO(scientistVO);
				// The participant is attached only after its scientist, laboratory and countries
				// are linked, so each list entry is complete when added.
				user.setProposalParticipantVO(proposalParticipant);
				users.add(user);
				// Scroll
				rs.next();
			}

		} finally {
			// Free objects
			DAOUtils.closeConnection(pst, connection);
		}

		return users;

	}

	/**
	 * Finds all other experimental sessions for the same category/counter.
	 * 
	 * @param expSessionPk
	 *            Session number to be ignored.
	 * @param categoryPk
	 *            Category number.
	 * @param categoryCounter
	 *            Category counter.
	 * @return A list of ExpSessionVO objects.
	 * @throws SQLException
	 */
	public List<ExpSessionVO> findAFormOtherSessions(Long expSessionPk,
			Long categoryPk, Integer categoryCounter) throws SQLException {

		// Check arguments
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		// All three values are bound without a flag, so none of them may be null.
		MISCheckUtils.assertParam(categoryPk, "categoryPk");
		MISCheckUtils.assertParam(categoryCounter, "categoryCounter");

		// JDBC admin objects
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		List<ExpSessionVO> sessions = new ArrayList<ExpSessionVO>();

		try {

			pst = connection.prepareStatement(FIND_OTHER_EXP_SESSIONS);

			// Binding order follows the query, not the method signature: category, counter, then
			// the session to exclude.
			PstUtils.setLong(pst, 1, categoryPk);
			PstUtils.setInt(pst, 2, categoryCounter);
			PstUtils.setLong(pst, 3, expSessionPk);

			ResultSet rs = pst.executeQuery();

			// As in the other finders, no matching session gives null, not an empty list.
			if (!rs.next()) {
				return null;
			}

			// The first row is already current here, so the loop advances at the bottom.
			while (!rs.isAfterLast()) {

				// Map objects to VO

				// Exp Session Number
				ExpSessionVO expSessionVO = VOMappingHelper
						.buildExpSession(rs);

				// Experiment
				ExperimentVO experimentVO = VOMappingHelper
						.buildExperiment(rs);
				expSessionVO.setExperimentVO(experimentVO);

				// Proposal
				ProposalVO proposalVO = VOMappingHelper.buildProposal(rs);
				experimentVO.setProposalVO(proposalVO);

				// Beamline
				BeamlineVO beamlineVO = VOMappingHelper.buildBeamline(rs);
				experimentVO.setBeamlineVO(beamlineVO);

				sessions.add(expSessionVO);

				// Scroll
				rs.next();
			}

		} finally {
			// Free objects
			DAOUtils.closeConnection(pst, connection);
		}

		return sessions;

	}

	/**
	 * Finds possible sessions with the criterias defined in parameter.
	 * 
	 * @param categoryPk
	 *            Category number.
	 * @param categoryCounter
	 *            Category counter 0 ... (optional).
	 * @param startsAfter
	 *            Start date of the experimental session (optional).
	 * @param startsBefore
	 *            Start date of the experimental session (optional).
	 * @param endsAfter
	 *            End date of the experimental session (optional).
	 * @param endsBefore
	 *            End date of the experimental session (optional).
	 * @param beamlinePk
	 *            Beamline number (optional).
	 * @param runPk
	 *            Run number (optional).
	 * @return A list of ExpSessionVO objects.
	 * @throws SQLException
	 */
	public List<ExpSessionVO> findPossibleSessions(Long categoryPk,
			Integer categoryCounter, Date startsAfter, Date startsBefore,
			Date endsAfter, Date endsBefore, Long beamlinePk, Long runPk)
			throws SQLException {

		// Check arguments
		MISCheckUtils.assertParam(categoryPk, "categoryPk");

		// JDBC admin objects
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		List<ExpSessionVO> sessions = new ArrayList<ExpSessionVO>();

		try {

			pst = connection.prepareStatement(FIND_POSSIBLE_SESSIONS);

			// Only the category is mandatory. Every other criterion goes through setCriteria,
			// which binds a 'Y'/'N' flag and a value.
			PstUtils.setLong(pst, 1, categoryPk);

			// Each criterion takes a pair of parameters, flag then value, in the order the "? <>
			// 'Y'" clauses appear in FIND_POSSIBLE_SESSIONS. The counter takes 2-3, startsAfter
			// 4-5, startsBefore 6-7, endsAfter 8-9, endsBefore 10-11, beamline 12-13 and run
			// 14-15. Changing an index or the clause order shifts every later pair.
			setCriteria(categoryCounter, pst, 2);
			setCriteria(startsAfter, pst, 4);
			setCriteria(startsBefore, pst, 6);
			setCriteria(endsAfter, pst, 8);
			setCriteria(endsBefore, pst, 10);
			// The Long overload is chosen here, binding the instrument number as a long.
			setCriteria(beamlinePk, pst, 12);
			setCriteria(runPk, pst, 14);

			ResultSet rs = pst.executeQuery();

			if (!rs.next()) {
				return null;
			}

			while (!rs.isAfterLast()) {

				// Map objects to VO

				// Exp Session Number
				ExpSessionVO expSessionVO = VOMappingHelper
						.buildExpSession(rs);

				// Experiment
				ExperimentVO experimentVO = VOMappingHelper
						.buildExperiment(rs);
				expSessionVO.setExperimentVO(experimentVO);

				// Proposal
				ProposalVO proposalVO = VOMappingHelper.buildProposal(rs);
				experimentVO.setProposalVO(proposalVO);

				// Beamline
				BeamlineVO beamlineVO = VOMappingHelper.buildBeamline(rs);
				experimentVO.setBeamlineVO(beamlineVO);

				sessions.add(expSessionVO);

				// Scroll
				rs.next();
			}

		} finally {
			// Free objects
			DAOUtils.closeConnection(pst, connection);
		}

		return sessions;

	}

	/**
	 * set value onto pst
	 * 
	 * @param dateValue
	 * @param pst
	 * @throws SQLException
	 */
	private void setCriteria(Date dateValue, PreparedStatement pst, int index)
			throws SQLException {

		// Binds the flag at index and the value at index + 1; the next criterion therefore starts
		// at index + 2.
		if (dateValue != null) {
			PstUtils.setString(pst, index, "Y");
			PstUtils.setDate(pst, index + 1, dateValue);
		} else {
			PstUtils.setString(pst, index, "N");
			// A value is still bound because every placeholder needs one. With flag 'N', the "? <>
			// 'Y'" test is true and this date is never compared.
			PstUtils.setDate(pst, index + 1, new Date());
		}
	}

	/**
	 * set value onto pst
	 * 
	 * @param longValue
	 * @param pst
	 * @throws SQLException
	 */
	private void setCriteria(Long longValue, PreparedStatement pst, int index)
			throws SQLException {

		// Same flag/value pairing as the Date overload, with a long value.
		if (longValue != null) {
			PstUtils.setString(pst, index, "Y");
			PstUtils.setLong(pst, index + 1, longValue);
		} else {
			PstUtils.setString(pst, index, "N");
			// The 0L placeholder is ignored once the flag is 'N', so it never excludes rows.
			PstUtils.setLong(pst, index + 1, 0L);
		}
	}

	/**
	 * set value onto pst
	 * 
	 * @param intValue
	 * @param pst
	 * @throws SQLException
	 */
	private void setCriteria(Integer intValue, PreparedStatement pst, int index)
			throws SQLException {

		// Same flag/value pairing, with an int value; it is used for the category counter.
		if (intValue != null) {
			PstUtils.setString(pst, index, "Y");
			PstUtils.setInt(pst, index + 1, intValue);
		} else {
			PstUtils.setString(pst, index, "N");
			// The 0 placeholder is ignored once the flag is 'N', so it never restricts the
			// counter.
			PstUtils.setInt(pst, index + 1, 0);
		}
	}

	/**
	 * Finds possible sessions for a given user.
	 * 
	 * @param userPk
	 *            user primary key.
	 * @param isMainProposer
	 *            If he's a main proposer.
	 * @param showHiddenProposals
	 *            If we display hidden proposals.
	 * @return A list of ExpSessionVO objects.
	 * @throws SQLException
	 */
	public List<ExpSessionVO> findPossibleSessions(Long userPk,
			boolean isMainProposer, boolean showHiddenProposals)
			throws SQLException {

		// Check arguments
		MISCheckUtils.assertParam(userPk, "userPk");

		// JDBC admin objects
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		List<ExpSessionVO> sessions = new ArrayList<ExpSessionVO>();

		try {

			// Both queries keep only sessions whose PL_DATE_FIN is no more than
			// AFORM_VISIBLE_DELAY days before sysdate. With 30, a session that ended 31 days ago
			// is no longer listed.
			if (isMainProposer) {
				// The main-proposer query also requires PROPOSC_LETTER 'L' and PROPOSC_PROPOSER
				// 'P' on the participant row.
				pst = connection.prepareStatement(FIND_POSSIBLE_SESSIONS_FOR_MP);
			} else {
				pst = connection
						.prepareStatement(FIND_POSSIBLE_SESSIONS_FOR_USER);
			}

			// Both queries take the same two parameters in the same order, so the bindings are
			// shared.
			PstUtils.setLong(pst, 1, userPk);
			// The query compares this value to 'Y'. When it is 'Y', hidden proposals are included;
			// otherwise only rows with a null or 'N' PROPOSC_HIDDEN remain.
			PstUtils.setString(pst, 2,
					MISStringUtils.changeBool2String(Boolean.valueOf(showHiddenProposals)));

			ResultSet rs = pst.executeQuery();

			// No matching session gives null, not an empty list.
			if (!rs.next()) {
				return null;
			}

			while (!rs.isAfterLast()) {

				// Map objects to VO

				// Exp Session Number
				ExpSessionVO expSessionVO = VOMappingHelper
						.buildExpSession(rs);

				// Experiment
				ExperimentVO experimentVO = VOMappingHelper
						.buildExperiment(rs);
				expSessionVO.setExperimentVO(experimentVO);

				// Proposal
				ProposalVO proposalVO = VOMappingHelper.buildProposal(rs);
				experimentVO.setProposalVO(proposalVO);

				// Beamline
				BeamlineVO beamlineVO = VOMappingHelper.buildBeamline(rs);
				experimentVO.setBeamlineVO(beamlineVO);

				sessions.add(expSessionVO);

				// Scroll
				rs.next();
			}

		} finally {
			// Free objects
			DAOUtils.closeConnection(pst, connection);
		}

		return sessions;

	}

	/**
	 * Finds possible sessions for a given local contact.
	 * 
	 * @param userPk
	 *            user primary key.
	 * @return A list of ExpSessionVO objects.
	 * @throws SQLException
	 */
	public List<ExpSessionVO> findPossibleSessionsForLC(Long userPk)
			throws SQLException {

		// Check arguments
		MISCheckUtils.assertParam(userPk, "userPk");

		// JDBC admin objects
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		List<ExpSessionVO> sessions = new ArrayList<ExpSessionVO>();

		try {

			pst = connection.prepareStatement(FIND_POSSIBLE_SESSIONS_FOR_LC);

			// The single parameter is the LOCAL_CONTACTS scientist number. The same
			// AFORM_VISIBLE_DELAY window on PL_DATE_FIN applies.
			PstUtils.setLong(pst, 1, userPk);

			ResultSet rs = pst.executeQuery();

			if (!rs.next()) {
				return null;
			}

			while (!rs.isAfterLast()) {

				// Map objects to VO

				// Exp Session Number
				ExpSessionVO expSessionVO = VOMappingHelper
						.buildExpSession(rs);

				// Experiment
				ExperimentVO experimentVO = VOMappingHelper
						.buildExperiment(rs);
				expSessionVO.setExperimentVO(experimentVO);

				// Proposal
				ProposalVO proposalVO = VOMappingHelper.buildProposal(rs);
				experimentVO.setProposalVO(proposalVO);

				// Beamline
				BeamlineVO beamlineVO = VOMappingHelper.buildBeamline(rs);
				experimentVO.setBeamlineVO(beamlineVO);

				sessions.add(expSessionVO);

				// Scroll
				rs.next();
			}

		} finally {
			// Free objects
			DAOUtils.closeConnection(pst, connection);
		}

		return sessions;

	}

	/**
	 * Finds possible sessions for each Beamline Responsible.
	 * 
	 * @param userPk
	 *            user primary key.
	 * @param runPk
	 *            Run number.
	 * @param beamlinePk
	 *            Beamline number (optional).
	 * @return A list of ExpSessionVO objects.
	 * @throws SQLException
	 */
	public List<ExpSessionVO> findPossibleSessionsForBLR(Long userPk,
			Long runPk, Long beamlinePk) throws SQLException {

		// Check arguments
		MISCheckUtils.assertParam(userPk, "userPk");
		// run_no is bound without a flag, so the run is mandatory here, unlike in
		// findPossibleSessions.
		MISCheckUtils.assertParam(runPk, "runPk");

		// JDBC admin objects
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		List<ExpSessionVO> sessions = new ArrayList<ExpSessionVO>();

		try {

			// The FROM-clause subquery keeps only instruments whose names match a list code held
			// by the user. Spaces are removed and the name is upper-cased. Then either its first
			// character is followed by the text from the third character on, or the name is
			// prefixed with 'SC'. For example, "ID 11" becomes "ID11", which matches "I11" or
			// "SCID11".
			pst = connection.prepareStatement(FIND_POSSIBLE_SESSIONS_FOR_BLR);

			// The subquery's placeholder comes first in the SQL text, so parameter 1 is the user;
			// parameter 2 is the run.
			PstUtils.setLong(pst, 1, userPk);
			PstUtils.setLong(pst, 2, runPk);
			// The instrument pair takes parameters 3-4. A null beamline gives flag 'N', which
			// keeps every instrument allowed by the subquery.
			setCriteria(beamlinePk, pst, 3);

			ResultSet rs = pst.executeQuery();

			// No matching session gives null, not an empty list.
			if (!rs.next()) {
				return null;
			}

			while (!rs.isAfterLast()) {

				// Map objects to VO

				// Exp Session Number
				ExpSessionVO expSessionVO = VOMappingHelper
						.buildExpSession(rs);

				// Experiment
				ExperimentVO experimentVO = VOMappingHelper
						.buildExperiment(rs);
				expSessionVO.setExperimentVO(experimentVO);

				// Proposal
				ProposalVO proposalVO = VOMappingHelper.buildProposal(rs);
				experimentVO.setProposalVO(proposalVO);

				// Beamline
				BeamlineVO beamlineVO = VOMappingHelper.buildBeamline(rs);
				experimentVO.setBeamlineVO(beamlineVO);

				sessions.add(expSessionVO);

				// Scroll
				rs.next();
			}

		} finally {
			// Free objects
			DAOUtils.closeConnection(pst, connection);
		}

		return sessions;

	}

}
