package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ProposalParticipantInfoLightVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class ProposalParticipantInfoLightDAO {
	// logger
	private static final Logger LOG = Logger.getLogger(ProposalParticipantInfoLightDAO.class);
	
	
	// trick used to bypass the obligation of a proposal pk not null for participants
	public final static Long PROPOSAL_PK_FOR_NO_PROPOSAL = new Long(-1);	
	
	public final static String MAIN_PROPOSER_FLAG = "L";
	public final static String PROPOSER_FLAG = "P";
	public final static String CONTACT_FLAG = "C";
	public final static String USER_FLAG = "U";

	/** This the flag present in the PROPOSC_LETTER field for lab responsibles. */
	public final static String LAB_RESPONSIBLE_FLAG = "R";
	/**
	 * The same letter as MAIN_PROPOSER_FLAG, so one PROPOSC_LETTER value marks both roles.
	 */
	public final static String LAB_RESPONSIBLE_AND_MAIN_PROPOSER_FLAG = MAIN_PROPOSER_FLAG;
	/**
	 * Returns a copy so callers cannot change the shared private array.
	 */
	public static final String[] getLabResponsibleFlags() {
		return LAB_RESPONSIBLE_FLAGS.clone();
	}
	/**
	 * Declared after its getter, which is fine because it is read only when the method runs, after
	 * class initialisation.
	 */
	private final static String[] LAB_RESPONSIBLE_FLAGS = new String[] {LAB_RESPONSIBLE_AND_MAIN_PROPOSER_FLAG, LAB_RESPONSIBLE_FLAG};
	
	// ---- SEQUENCES
	private static final String PK_SEQ = "SEQ_PROPOSC_NO";
	
	
	// ---- SQL
	private static final String LOAD_STATEMENT =
		"SELECT PROPOSC_NO, PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT, PROPOSC_PROPOS_NO, PROPOSC_PROPOSER, PROPOSC_LETTER, PROPOSC_USER, PROPOS_CATEG_CODE, PROPOS_CATEG_CPT, "
      + "PROPOS_TIT1, PROPSBM_TYPE_PROPOSAL, PROPSBM_EXPGROUP_NO, SC_MAT, SC_NOM, SC_PRENOM, SC_TITRE, SC_TEL, SC_BIT, SC_FAX, LAB_INSTITUTE_NAME, LAB_AD_DPT, LAB_AD_L1  "
      + ", LAB_AD_L2  , LAB_AD_L3 , LAB_AD_POSTCODE , LAB_AD_CITY, LABO_PAYS_CODE from PROPOSC, SCIENTIFIQUE, LABORATOIRE, PROPOSAL, PROPSBM where PROPOSC_NO = ? "
      + "and PROPOSC_EFFACE is null and NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = SC_MAT and proposc_propos_no = propos_no and propsbm_no = propos_propsbm_no and sc_emp_no = labo_no (+) and SC_EFFACE is null and SC_OBSOLETE is NULL";
	/**
	 * This fragment starts with " and" and is appended straight after a "= ?" or "like ?"
	 * condition, so the leading space is needed. It drops deleted participants and deleted or
	 * obsolete scientists. It joins on the current scientist when one is set, otherwise on the
	 * original one.
	 */
	private static final String IS_ACTIVE = " and PROPOSC_EFFACE is null and NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = SC_MAT and SC_EFFACE is null and SC_OBSOLETE is NULL";
	private static final String FIND_BY_PK_STATEMENT =
		"SELECT PROPOSC_NO from PROPOSC, SCIENTIFIQUE where PROPOSC_NO = ?" + IS_ACTIVE;
	private static final String FIND_BY_PROPOSAL_STATEMENT =
		"SELECT PROPOSC_NO from PROPOSC, SCIENTIFIQUE where PROPOSC_PROPOS_NO = ?" + IS_ACTIVE;
	/**
	 * "like ?" is bound with MAIN_PROPOSER_FLAG, which has no wildcard, so it matches only the
	 * letter "L". That letter also means lab responsible and main proposer, so those rows are
	 * included, while plain "R" rows are not.
	 */
	private static final String FIND_MAIN_PROPOSERS_BY_PROPOSAL_STATEMENT =
		"SELECT PROPOSC_NO from PROPOSC, SCIENTIFIQUE where PROPOSC_PROPOS_NO = ?\tand PROPOSC_LETTER like ?"
		+ IS_ACTIVE;
	private static final String FIND_BY_PROPOSAL_AND_SCIENTIST_NAME_STATEMENT =
		"SELECT PROPOSC_NO from PROPOSC, SCIENTIFIQUE  where "
		+ "PROPOSC_PROPOS_NO = ? "
		+ " and SC_NOM like ?"
		+ " and SC_PRENOM like ?"
		+ IS_ACTIVE;
	private static final String FIND_BY_SCIENTIST_NAME_STATEMENT =
		"SELECT PROPOSC_NO from PROPOSC, SCIENTIFIQUE  where "
		+ "SC_NOM like ?"
		+ " and SC_PRENOM like ?"
		+ IS_ACTIVE;
	
	
	/**
	 * Created eagerly when the class loads; the DAO holds no state, so every caller shares this
	 * single instance.
	 */
	private static ProposalParticipantInfoLightDAO instance = new ProposalParticipantInfoLightDAO();
	
	
	/** Default constructor, private due to singleton pattern usage */
	private ProposalParticipantInfoLightDAO() {
	}
	
	/**
	 * Use this method to retrieve the single instance of this DAO
	 * @return The single instance to use
	 */
	public static ProposalParticipantInfoLightDAO getInstance() {
		return instance;
	}
	

	/**
	 * Try to find the PK of a ProposalParticipantInfoLightVO with the given pk on the DB
	 * @param pk The pk value to look for.
	 * @throws NullPointerException If pk is <code>null</code>
	 * @throws SQLException If error occurs
	 * @return The found pk otherwise <code>null</code> is returned.
	 */
	public Long findByPK(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");

		Connection connection = null;
		PreparedStatement pst = null;
		// load data
		connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");	
		try {
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
			
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			// Returns the argument itself, not a value read from the row. A deleted participant,
			// or one whose scientist is deleted or obsolete, gives null.
			if (rs.next()) {
				return pk;
			}
			else {
				return null;
			}
		}
		finally {
			// Closes the statement and the connection on every path, including when the query
			// throws.
			DAOUtils.closeConnection(pst, connection);
		}
		
	}

	/**
	 * Returns the PKs of all ProposalParticipantInfoLightVO with the given proposal pk on the DB
	 * @param proposalPk The proposalPk value to look for.
	 * @throws NullPointerException If proposalPk is <code>null</code>.
	 * @throws SQLException If data access error occurs.
	 * @return The pk of found ProposalParticipantInfoLightVO.
	 */
	public Collection findByProposal(Long proposalPk) throws SQLException {
		MISCheckUtils.assertParam(proposalPk, "proposalPk");

		Connection connection = null;
		PreparedStatement pst = null;

		// load data
		connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PROPOSAL_STATEMENT);
			
			PstUtils.setLong(pst, 1, proposalPk);
			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			// Collects every row in order. No match gives an empty list, never null.
			if (rs.next()) {
				while (!rs.isAfterLast()) {
					res.add(RsUtils.getLong(rs, "PROPOSC_NO"));
					rs.next();
				}
			}
			
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	
	/**
	 * Returns the PKs of the main proposer ProposalParticipantInfoLightVO with the given proposal pk on the DB
	 * @param proposalPk The proposalPk value to look for.
	 * @throws NullPointerException If proposalPk is <code>null</code>.
	 * @throws SQLException If data access error occurs.
	 * @return The pk of found ProposalParticipantInfoLightVO.
	 */
	public Collection findMainProposersByProposal(Long proposalPk) throws SQLException {
		MISCheckUtils.assertParam(proposalPk, "proposalPk");

		Connection connection = null;
		PreparedStatement pst = null;

		// load data
		connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_MAIN_PROPOSERS_BY_PROPOSAL_STATEMENT);
			
			PstUtils.setLong(pst, 1, proposalPk);
			PstUtils.setString(pst, 2, this.MAIN_PROPOSER_FLAG);
			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (rs.next()) {
				while (!rs.isAfterLast()) {
					res.add(RsUtils.getLong(rs, "PROPOSC_NO"));
					rs.next();
				}
			}
			
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns the PKs of all ProposalParticipantInfoLightVO with the given proposal pk and scientist name on the DB
	 * @param proposalPk The proposalPk value to look for.
	 * @param scientistName The scientistName value to look for.
	 * @param scientistFirstName The scientistFirstName value to look for.
	 * @throws NullPointerException If any parameter is <code>null</code>.
	 * @throws SQLException If data access error occurs.
	 * @return The pk of found ProposalParticipantInfoLightVO.
	 */
	public Collection findByProposalAndScientistName(Long proposalPk, String scientistName, String scientistFirstName) throws SQLException {
		// Checks run in reverse parameter order, so when several arguments are null, the first one
		// reported is scientistFirstName.
		MISCheckUtils.assertParam(scientistFirstName, "scientistFirstName");
		MISCheckUtils.assertParam(scientistName, "scientistName");
		MISCheckUtils.assertParam(proposalPk, "proposalPk");

		Connection connection = null;
		PreparedStatement pst = null;

		connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PROPOSAL_AND_SCIENTIST_NAME_STATEMENT);
			
			PstUtils.setLong(pst, 1, proposalPk);
			// The names are bound as "like" patterns, so any wildcards the caller includes are
			// matched as wildcards; without them, only exact names match.
			PstUtils.setString(pst, 2, scientistName);
			PstUtils.setString(pst, 3, scientistFirstName);
			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (rs.next()) {
				while (!rs.isAfterLast()) {
					res.add(RsUtils.getLong(rs, "PROPOSC_NO"));
					rs.next();
				}
			}
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Returns the PKs of all ProposalParticipantInfoLightVO with the given scientist name on the DB
	 * @param scientistName The scientistName value to look for.
	 * @param scientistFirstName The scientistFirstName value to look for.
	 * @throws NullPointerException If any parameter is <code>null</code>.
	 * @throws SQLException If data access error occurs.
	 * @return The pk of found ProposalParticipantInfoLightVO.
	 */
	public Collection findByScientistName(String scientistName, String scientistFirstName) throws SQLException {
		MISCheckUtils.assertParam(scientistFirstName, "scientistFirstName");
		MISCheckUtils.assertParam(scientistName, "scientistName");

		Connection connection = null;
		PreparedStatement pst = null;

		// load data
		connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_SCIENTIST_NAME_STATEMENT);
			
			PstUtils.setString(pst, 1, scientistName);
			PstUtils.setString(pst, 2, scientistFirstName);
			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (rs.next()) {
				while (!rs.isAfterLast()) {
					res.add(RsUtils.getLong(rs, "PROPOSC_NO"));
					rs.next();
				}
			}
			
			return res;
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Loads a {@link ProposalParticipantInfoLightVO} with the given pk from the DB
	 * @param pk The pk to look for.
	 * @throws NullPointerException If pk is <code>null</code>.
	 * @throws SQLException If error occurs.
	 * @return The loaded VO. <code>null</code> if nothing found.
	 */
	public ProposalParticipantInfoLightVO load(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");
		Connection connection = null;
		PreparedStatement pst = null;

		// load data
		connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		ProposalParticipantInfoLightVO proposalParticipant = null;
		try {
			pst = connection.prepareStatement(LOAD_STATEMENT);
			
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			// Only the first row is read. An empty result leaves the VO null. Inner joins on
			// PROPOSAL and PROPSBM mean a participant loads only if its proposal and submission
			// rows exist. The lab join is outer, so a scientist with no lab still loads, with null
			// lab fields.
			if (rs.next()) {
				proposalParticipant = new ProposalParticipantInfoLightVO();
				proposalParticipant.setPk(RsUtils.getLong(rs, "PROPOSC_NO"));
				proposalParticipant.setScientistPk(RsUtils.getLong(rs, "SC_MAT"));
				proposalParticipant.setScientistName(RsUtils.getString(rs, "SC_NOM"));
				proposalParticipant.setScientistFirstName(RsUtils.getString(rs, "SC_PRENOM"));
				proposalParticipant.setScientistTitle(RsUtils.getString(rs, "SC_TITRE"));
				proposalParticipant.setScientistEmail(RsUtils.getString(rs, "SC_BIT"));
				proposalParticipant.setScientistFax(RsUtils.getString(rs, "SC_FAX"));
				proposalParticipant.setProposalPk(RsUtils.getLong(rs, "PROPOSC_PROPOS_NO"));
				// Turns the no-proposal marker back into null, the same way checkAndCompleteData
				// does.
				if ((PROPOSAL_PK_FOR_NO_PROPOSAL).equals(proposalParticipant.getProposalPk()))
					proposalParticipant.setProposalPk(null);
				proposalParticipant.setCategoryCode(RsUtils.getString(rs, "PROPOS_CATEG_CODE"));
				proposalParticipant.setCategoryCounter(RsUtils.getInt(rs, "PROPOS_CATEG_CPT"));
				proposalParticipant.setProposalTitle(RsUtils.getString(rs, "PROPOS_TIT1"));
				proposalParticipant.setProposalType(RsUtils.getInt(rs, "PROPSBM_TYPE_PROPOSAL"));
				proposalParticipant.setProposalGroup(RsUtils.getInt(rs, "PROPSBM_EXPGROUP_NO"));
				// Each flag column is turned into a Boolean against its own flag letter.
				proposalParticipant.setProposer(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOSC_PROPOSER"), PROPOSER_FLAG));
				proposalParticipant.setMainProposer(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOSC_LETTER"), MAIN_PROPOSER_FLAG));
				proposalParticipant.setUser(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOSC_USER"), USER_FLAG));
				// Order is department, three address lines, then postcode; city, country and lab
				// name are set separately.
				String[] address = new String[5];
				address[0] = RsUtils.getString(rs, "LAB_AD_DPT");
				address[1] = RsUtils.getString(rs, "LAB_AD_L1");
				address[2] = RsUtils.getString(rs, "LAB_AD_L2");
				address[3] = RsUtils.getString(rs, "LAB_AD_L3");
				address[4] = RsUtils.getString(rs, "LAB_AD_POSTCODE");
				proposalParticipant.setLabAddress(address);
				proposalParticipant.setLabCity(RsUtils.getString(rs, "LAB_AD_CITY"));
				proposalParticipant.setLabCountryCode(RsUtils.getString(rs, "LABO_PAYS_CODE"));
				proposalParticipant.setLabName(RsUtils.getString(rs, "LAB_INSTITUTE_NAME"));
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
		
		return proposalParticipant;
	}
	
	/**
	 * Check the data integrity of the entity and replace the PROPOSAL_PK_FOR_NO_PROPOSAL by null if needed
	 * @param vo The ProposalParticipantInfoLightVO to check.
	 * @param create <code>true</code> if the object is used for creation <code>false</code> otherwise.
	 * @throws VOValidateException If problem while checking/completing the data.
	 * @throws NullPointerException If vo is <code>null</code>
	 */
	public void checkAndCompleteData(ProposalParticipantInfoLightVO vo, boolean create) throws VOValidateException {
		
		// check the vo param
		MISCheckUtils.assertParam(vo, "vo");
		
		// Validation runs before the -1 replacement below; swapping the two steps would make a
		// participant without a proposal fail the check.
		vo.checkValues(create);
		
		// replace the pk proposal if needed in case of no proposal for a given scientist
		if (PROPOSAL_PK_FOR_NO_PROPOSAL.equals(vo.getProposalPk()))
			vo.setProposalPk(null);
	}
	
}
