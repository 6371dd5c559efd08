/*
 * Reads and writes the PROPOSC rows that link a scientist to a proposal or proposal submission,
 * with per-row flags for proposer, main proposer, contact, user and lab responsible. The finders
 * return PROPOSC_NO keys, or scientist keys for the bag report comparison, and load turns one key
 * into a ProposalParticipantVO. create and store first pass the VO through checkAndCompleteData,
 * then bind its booleans as the single-letter flags declared at the top. Rows are never physically
 * deleted: remove sets PROPOSC_EFFACE, and most queries skip such rows. changeLaboratory,
 * changeUser and updateUserExp re-point many rows at once, to a new laboratory or a new current
 * scientist.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ProposalParticipantVO;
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

public class ProposalParticipantDAO {
	private static final Logger LOG = Logger.getLogger(ProposalParticipantDAO.class);
	
	/**
	 * Written to PROPOSC_PROPOS_NO when a participant has no proposal. create and store bind it
	 * for a null proposal pk, and load and checkAndCompleteData turn it back into null. It is
	 * compared with equals because it is a boxed Long.
	 */
	public static final Long PROPOSAL_PK_FOR_NO_PROPOSAL = new Long(-1);
	
	/**
	 * Letters stored in the single-letter flag columns: MAIN_PROPOSER_FLAG goes in PROPOSC_LETTER
	 * and the others in their own columns. MAIN_PROPOSER_FLAG and
	 * LAB_RESPONSIBLE_AND_MAIN_PROPOSER_FLAG are both 'L', but they apply to different columns.
	 */
	public static final String MAIN_PROPOSER_FLAG 					   = "L";
	public static final String PROPOSER_FLAG 	  					   = "P";
	public static final String CONTACT_FLAG 	  					   = "C";
	public static final String USER_FLAG  		  					   = "U";
	public static final String LAB_RESPONSIBLE_FLAG  		 		   = "R";
	/**
	 * In PROPOSC_RESP_LABO, 'L' marks a lab responsible who is also main proposer and 'R' one who
	 * is not. create and store pick between the two from the VO's main proposer flag.
	 */
	public static final String LAB_RESPONSIBLE_AND_MAIN_PROPOSER_FLAG  = "L";
	
	/**
	 * Both PROPOSC_RESP_LABO letters that load accepts as lab responsible. The getter returns a
	 * clone, so callers cannot change this shared array.
	 */
	private static final String[] LAB_RESPONSIBLE_FLAGS = { LAB_RESPONSIBLE_AND_MAIN_PROPOSER_FLAG, LAB_RESPONSIBLE_FLAG };
	public static final String[] getLabResponsibleFlags() {
		return LAB_RESPONSIBLE_FLAGS.clone();
	}
	
	
	/**
	 * Sequence that create draws new PROPOSC_NO values from, on the same connection as the insert.
	 */
	private static final String PK_SEQ  = "SEQ_PROPOSC_NO";
	
	/**
	 * The PROPOSC_SC_MAT alias carries the effective scientist: the current scientist once
	 * changeUser or updateUserExp has set one, the original otherwise. Soft-deleted rows are not
	 * found.
	 */
	private static final String LOAD_STATEMENT = 
		"SELECT PROPOSC_NO, NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) PROPOSC_SC_MAT, " + 
			   "PROPOSC_PROPOS_NO, PROPOSC_PROPSBM_NO, PROPOSC_PROPOSER, PROPOSC_LETTER, " +
			   "PROPOSC_CONTACT, PROPOSC_RESP_LABO, PROPOSC_USER, PROPOSC_LABO_PAYS_CODE, " +
			   "PROPOSC_LABO_NO, PROPOSC_CURRENT_SC_MAT, PROPOSC_MAIL_SENT , PROPOSC_HIDDEN from PROPOSC " +
		"where PROPOSC_NO = ? " +	
			"and PROPOSC_EFFACE is null";

	// this way of writing statement makes LAB_PAYS_CODE follow the LAB_NO
	private static final String CREATE_STATEMENT =
		"INSERT INTO PROPOSC ( PROPOSC_NO, PROPOSC_SC_MAT, " +
			   "PROPOSC_PROPOS_NO, PROPOSC_PROPSBM_NO, PROPOSC_PROPOSER, PROPOSC_LETTER, " +
			   "PROPOSC_CONTACT, PROPOSC_RESP_LABO, PROPOSC_USER, PROPOSC_LABO_PAYS_CODE, " +
			   "PROPOSC_LABO_NO, PROPOSC_MAIL_SENT, PROPOSC_HIDDEN, UCR, DCR, UDM, DDM ) " +
		"SELECT PROPOSC_NO, PROPOSC_SC_MAT, " +
				"PROPOSC_PROPOS_NO, NVL( ? , PROPOS_PROPSBM_NO) AS PROPOSC_PROPSBM_NO, PROPOSC_PROPOSER, PROPOSC_LETTER, " +
				"PROPOSC_CONTACT, PROPOSC_RESP_LABO, PROPOSC_USER, PROPOSC_LABO_PAYS_CODE, " +
				"PROPOSC_LABO_NO, PROPOSC_MAIL_SENT, PROPOSC_HIDDEN, " +
				"? AS UCR, " +
				"SYSDATE AS DCR, " +
				"? AS UDM, " +
				"SYSDATE AS DDM FROM PROPOSAL, " +
		"( SELECT LABO_NO AS MY_LABO_NO, LABO_PAYS_CODE AS PROPOSC_LABO_PAYS_CODE FROM LABORATOIRE), " +
		"( SELECT ? AS PROPOSC_NO, " +
					   "? AS PROPOSC_SC_MAT, " +
					   "? AS PROPOSC_PROPOS_NO, " +
					   "? AS PROPOSC_PROPOSER, " +
					   "? AS PROPOSC_LETTER, " +
					   "? AS PROPOSC_CONTACT, " +
					   "? AS PROPOSC_RESP_LABO, " +
					   "? AS PROPOSC_USER, " +
					   "? AS PROPOSC_LABO_NO, " +
					   "? AS PROPOSC_MAIL_SENT, " +
					   "? AS PROPOSC_HIDDEN " +
					   "FROM dual " +
		") " +
		"WHERE MY_LABO_NO = PROPOSC_LABO_NO " +
		"AND PROPOS_NO(+) = PROPOSC_PROPOS_NO";

	
	/**
	 * Soft delete: the row stays, and the finders that filter on PROPOSC_EFFACE stop returning it.
	 * There is no EFFACE condition here, so an already removed row still counts as updated.
	 */
	private static final String REMOVE_STATEMENT = 
		"UPDATE PROPOSC SET PROPOSC_EFFACE = 'Y' WHERE PROPOSC_NO = ?";
	
	/**
	 * Same derivation as CREATE_STATEMENT, with a different bind layout: 1 is the submission NVL,
	 * 2 is UDM, 3 to 12 are the dual columns, 13 is the target pk and 14 is the lab pk, which must
	 * match a laboratory for the row to be updated. UCR and DCR are never
	 * touched.
	 */
	private static final String STORE_STATEMENT = 
		"UPDATE PROPOSC " + 
		"SET " +
			"( PROPOSC_SC_MAT, PROPOSC_PROPOS_NO, " +
				"PROPOSC_PROPSBM_NO, PROPOSC_PROPOSER, PROPOSC_LETTER, " +
				"PROPOSC_CONTACT, PROPOSC_RESP_LABO, PROPOSC_USER, " +
				"PROPOSC_LABO_PAYS_CODE, PROPOSC_LABO_NO , " +
				"PROPOSC_MAIL_SENT , PROPOSC_HIDDEN, UDM, DDM " +
			") = " + 
				"( SELECT PROPOSC_SC_MAT, PROPOSC_PROPOS_NO, " +
					"NVL(?, PROPOS_PROPSBM_NO) AS PROPOSC_PROPSBM_NO, PROPOSC_PROPOSER, PROPOSC_LETTER, " + 
					"PROPOSC_CONTACT, PROPOSC_RESP_LABO, PROPOSC_USER, " +
					"PROPOSC_LABO_PAYS_CODE, PROPOSC_LABO_NO, " +
					"PROPOSC_MAIL_SENT, PROPOSC_HIDDEN, " +
					"? AS UDM, " +
					"SYSDATE AS DDM " +
					"FROM PROPOSAL, " +
					"( SELECT LABO_NO AS MY_LABO_NO, LABO_PAYS_CODE AS PROPOSC_LABO_PAYS_CODE FROM LABORATOIRE), " +
					"( SELECT ? AS PROPOSC_SC_MAT, " +
							 "? AS PROPOSC_PROPOS_NO, " +
							 "? AS PROPOSC_PROPOSER, " +
							 "? AS PROPOSC_LETTER, " +
					   		 "? AS PROPOSC_CONTACT, " +
					   		 "? AS PROPOSC_RESP_LABO, " +
					   		 "? AS PROPOSC_USER, " +
					   		 "? AS PROPOSC_LABO_NO, " +
					   		 "? AS PROPOSC_MAIL_SENT, " +
					   		 "? AS PROPOSC_HIDDEN " +
					   		 "FROM dual " +
					") " +
					"WHERE MY_LABO_NO = PROPOSC_LABO_NO " +
					"AND PROPOS_NO(+) = PROPOSC_PROPOS_NO " + 
			" ) " + 
		"WHERE PROPOSC_NO = ? " +
		"AND EXISTS ( SELECT 1 FROM LABORATOIRE WHERE LABO_NO = ? )";
		
	
	/**
	 * Selects only the key, because findByPK just tests whether a live row exists.
	 */
	private static final String FIND_BY_PK_STATEMENT =
		"SELECT PROPOSC_NO from PROPOSC where PROPOSC_NO = ? and " +	
			"PROPOSC_EFFACE is null";

	/**
	 * Joins SCIENTIFIQUE on the effective scientist. When the second bind is 'Y', rows whose
	 * scientist has SC_OBSOLETE set are dropped; any other value keeps them.
	 */
	private static final String FIND_BY_PROPOSAL_STATEMENT =
		"SELECT PROPOSC_NO from PROPOSC, SCIENTIFIQUE where PROPOSC_PROPOS_NO = ? and " +
			"NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = SC_MAT and " + 
			"PROPOSC_EFFACE is null and " +
			"(? <> 'Y' or SC_OBSOLETE IS NULL)";
	    
	/**
	 * Matches the original PROPOSC_SC_MAT, not the current scientist, so a row re-pointed by
	 * changeUser is still found under its first scientist.
	 */
	private static final String FIND_BY_PROPOSAL_AND_SCIENTIST_STATEMENT =
		"SELECT * from PROPOSC where PROPOSC_PROPOS_NO = ? and " +
			"PROPOSC_SC_MAT = ? and " + 
			"PROPOSC_EFFACE is null";
	
	/**
	 * A main proposer needs both PROPOSC_LETTER 'L' and PROPOSC_PROPOSER 'P'. A row marked 'L'
	 * without the proposer flag is not returned.
	 */
	private static final String FIND_MAIN_PROPOSERS_STATEMENT =
		"SELECT PROPOSC_NO from PROPOSC where PROPOSC_PROPOS_NO = ? and " +
			"PROPOSC_LETTER = 'L' and " +
			"PROPOSC_PROPOSER = 'P' and " +
			"PROPOSC_EFFACE is null";
	
	private static final String FIND_PROPOSERS_STATEMENT =
		"SELECT PROPOSC_NO from PROPOSC where PROPOSC_PROPOS_NO = ? and " +
			"PROPOSC_PROPOSER = 'P' and " +
			"PROPOSC_EFFACE is null";

	private static final String FIND_USERS_STATEMENT =
		"SELECT PROPOSC_NO from PROPOSC where PROPOSC_PROPOS_NO = ? and " +
			"PROPOSC_USER = 'U' and " +
			"PROPOSC_EFFACE is null";
	
	private static final String FIND_BY_PROPOSAL_SUBMISSION_STATEMENT =
		"SELECT PROPOSC_NO from PROPOSC where PROPOSC_PROPSBM_NO = ? and " +
			"PROPOSC_EFFACE is null";
	
	/**
	 * Bind 1 is the new lab pk, bind 2 is the new lab pk again for the country lookup, and bind 3
	 * is the old lab pk. If the new lab is missing from LABORATOIRE, the NVL keeps each row's
	 * previous country code.
	 */
	private static final String CHANGE_NEW_LABO_STATEMENT = 
	    "UPDATE PROPOSC SET PROPOSC_LABO_NO = ?, " +
	    "PROPOSC_LABO_PAYS_CODE = NVL((SELECT LABO_PAYS_CODE FROM LABORATOIRE WHERE LABO_NO = ?), PROPOSC_LABO_PAYS_CODE) " +
	    "WHERE PROPOSC_LABO_NO = ? AND PROPOSC_EFFACE IS NULL";
	
	/**
	 * Matches on the effective scientist and writes only PROPOSC_CURRENT_SC_MAT. PROPOSC_SC_MAT
	 * keeps its first value.
	 */
	private static final String USER_HAS_CHANGED = 
	  " UPDATE PROPOSC SET PROPOSC_CURRENT_SC_MAT = ? " +
	  "WHERE NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT) = ?";

	/**
	 * Unlike USER_HAS_CHANGED, this also rewrites a row whose original scientist is the old one
	 * when its current scientist already points elsewhere. Example: SC_MAT 5, CURRENT 7, old 5,
	 * new 9 sets CURRENT to 9 here. USER_HAS_CHANGED leaves that row alone, because its effective
	 * value is 7.
	 */
	private static final String UPDATE_USER_EXPERIMENTS = 
		" UPDATE PROPOSC SET PROPOSC_CURRENT_SC_MAT = ? " +
		"WHERE PROPOSC_CURRENT_SC_MAT =? " +
		"OR PROPOSC_SC_MAT = ?";
	
	/**
	 * Scientists who are live proposers on the submission, minus those listed with job position
	 * 'P' on the given bag report for the same submission. Rows added in the form or deleted on
	 * the report side are not subtracted. MINUS also removes duplicate SC_MAT values.
	 */
	private static final String FIND_BAG_REPORT_PROPOSAL_DELTA_STATEMENT = 
	    "select sc_mat from scientifique, proposc " +
          "where nvl(proposc_efface, 'N') <> 'Y' " +
            "and nvl(proposc_proposer, 'X') = 'P' " +
            "and proposc_propsbm_no = ? " +
            "and proposc_sc_mat = sc_mat " +
        "minus " +
        "(select sc_mat from bagreport, bagreportsc, scientifique " +
          "where nvl(bagreportsc_efface, 'N') <> 'Y' " +
            "and nvl(bagreportsc_job_position, 'X') = 'P' " +
            "and nvl(bagreportsc_added_in_form, 'N') <> 'Y' " +
            "and bagreportsc_bagreport_no = ? " +
            "and bagreportsc_propsbm_no = ? " +
            "and bagreportsc_sc_mat = sc_mat " +
            "and bagreportsc_bagreport_no = bagreport_no)";	
	
	
	/**
	 * Same filter as FIND_MAIN_PROPOSERS_STATEMENT, keyed on the submission instead of the
	 * proposal.
	 */
	private static final String FIND_MAIN_PROPOSERS_BY_SUBMISSION_STATEMENT =
		"SELECT PROPOSC_NO from PROPOSC where PROPOSC_PROPSBM_NO = ? and " +
			"PROPOSC_LETTER = 'L' and " +
			"PROPOSC_PROPOSER = 'P' and " +
			"PROPOSC_EFFACE is null";
	
	/**
	 * Created eagerly and holds no instance fields. Each method opens its own connection, so no
	 * state is shared between calls.
	 */
	private static ProposalParticipantDAO instance = new ProposalParticipantDAO();
	private ProposalParticipantDAO() {
	}

	public static ProposalParticipantDAO getInstance() {
		return instance;
	}

	/**
	 * Checks whether a non-deleted proposalParticipant identified by pk exists.
	 * @param pk
	 * @return pk if it exists, null otherwise
	 * @throws SQLException
	 */
	public Long findByPK(Long pk) throws SQLException {
		// pk is checked before a connection is taken, so a null argument opens nothing.
		MISCheckUtils.assertParam(pk, "pk");
		
		PreparedStatement pst = null;		
		// The finally block releases the statement and connection, including on the early returns
		// inside the try.
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);			
			PstUtils.setLong(pst, 1, pk);			
			ResultSet rs = pst.executeQuery();			
			if ( !rs.next() ){
				return null;
			}
			else {
				// Returns the argument, not the column, since the query only confirms that the row
				// exists.
				return pk;
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}		
	}
	
	public Collection findByProposal(Long proposalPk, boolean loadIfScientistNotObsolete) throws SQLException {
		MISCheckUtils.assertParam(proposalPk, "proposalPk");
		
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PROPOSAL_STATEMENT);			
			PstUtils.setLong(pst, 1, proposalPk);
			// The boolean is converted to a string that the query compares with 'Y' to decide
			// whether obsolete scientists are excluded.
			PstUtils.setString(pst, 2, MISStringUtils.changeBool2String(loadIfScientistNotObsolete));
			ResultSet rs = pst.executeQuery();			
			ArrayList res = new ArrayList();			
			// The first next() tests for an empty result. The loop then reads the current row and
			// advances until the cursor is after the last row, so three rows give a three-element
			// list.
			if ( !rs.next() ){
				return res;
			}
			else {
				while ( !rs.isAfterLast() ) {
					res.add(RsUtils.getLong(rs, "PROPOSC_NO"));
					rs.next();			
				}
				return res;
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}		
	}	
	
	public Long findByProposalAndScientist(Long proposalPk, Long scientistPk) throws SQLException {
		MISCheckUtils.assertParam(proposalPk, "proposalPk");
		
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PROPOSAL_AND_SCIENTIST_STATEMENT);			
			PstUtils.setLong(pst, 1, proposalPk);			
			PstUtils.setLong(pst, 2, scientistPk);
			ResultSet rs = pst.executeQuery();			
			if ( !rs.next() ){
				return null;
			}
			else {
				// Only the first matching row is read; any further rows for the same proposal and
				// scientist pair are ignored.
				return RsUtils.getLong(rs, "PROPOSC_NO");
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}		
	}	
	
	public Collection findByProposalSubmission(Long proposalSubmissionPk) throws SQLException {
		MISCheckUtils.assertParam(proposalSubmissionPk, "proposalSubmissionPk");
		
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PROPOSAL_SUBMISSION_STATEMENT);			
			PstUtils.setLong(pst, 1, proposalSubmissionPk);			
			ResultSet rs = pst.executeQuery();			
			ArrayList res = new ArrayList();			
			if ( !rs.next() ){
				return res;
			}
			else {
				while ( !rs.isAfterLast() ) {
					res.add(RsUtils.getLong(rs, "PROPOSC_NO"));
					rs.next();			
				}
				return res;
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}		
	}	
	
	
	/**
	 * Finds the main proposers of the proposal identified by proposalPk.
	 * If there are several main proposers, they are all returned. If there is no main proposer, 
	 * an empty collection is returned.
	 * @param proposalPk
	 * @return a Collection of Long. May be empty. Not null.
	 * @throws SQLException
	 */
	public Collection findMainProposers(Long proposalPk) throws SQLException {
		MISCheckUtils.assertParam(proposalPk, "proposalPk");
		
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_MAIN_PROPOSERS_STATEMENT);			
			PstUtils.setLong(pst, 1, proposalPk);			
			ResultSet rs = pst.executeQuery();			
			ArrayList res = new ArrayList();			
			if ( !rs.next() ){
				return res;
			}
			else {
				while ( !rs.isAfterLast() ) {
					res.add(RsUtils.getLong(rs, "PROPOSC_NO"));
					rs.next();			
				}
				return res;
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}		
	}
	
	
	/**
	 * Finds the proposers of the proposal identified by proposalPk.
	 * If there are several proposers, they are all returned. If there is no proposer, 
	 * an empty collection is returned.
	 * @param proposalPk
	 * @return a Collection of Long. May be empty. Not null.
	 * @throws SQLException
	 */
	public Collection findProposers(Long proposalPk) throws SQLException {
		MISCheckUtils.assertParam(proposalPk, "proposalPk");
		
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_PROPOSERS_STATEMENT);			
			PstUtils.setLong(pst, 1, proposalPk);			
			ResultSet rs = pst.executeQuery();			
			ArrayList res = new ArrayList();			
			if ( !rs.next() ){
				return res;
			}
			else {
				while ( !rs.isAfterLast() ) {
					res.add(RsUtils.getLong(rs, "PROPOSC_NO"));
					rs.next();			
				}
				return res;
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}		
	}

	public Collection findUsers(Long proposalPk) throws SQLException {
		MISCheckUtils.assertParam(proposalPk, "proposalPk");
		
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_USERS_STATEMENT);			
			PstUtils.setLong(pst, 1, proposalPk);			
			ResultSet rs = pst.executeQuery();			
			ArrayList res = new ArrayList();			
			if ( !rs.next() ){
				return res;
			}
			else {
				while ( !rs.isAfterLast() ) {
					res.add(RsUtils.getLong(rs, "PROPOSC_NO"));
					rs.next();			
				}
				return res;
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}		
	}	
	
	public Collection findByBAGReportAndProposalCompare(Long reportPk, Long propsbmPk) throws SQLException {
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BAG_REPORT_PROPOSAL_DELTA_STATEMENT);			
			// Binds 1 and 3 both take the submission pk, one for each side of the MINUS, and bind
			// 2 takes the report pk.
			PstUtils.setLong(pst, 1, propsbmPk);			
			PstUtils.setLong(pst, 2, reportPk);			
			PstUtils.setLong(pst, 3, propsbmPk);			
			ResultSet rs = pst.executeQuery();			
			ArrayList res = new ArrayList();			
			if ( !rs.next() ){
				return res;
			}
			else {
				while ( !rs.isAfterLast() ) {
					// Collects SC_MAT scientist keys, not PROPOSC_NO keys as the other finders do.
					res.add(RsUtils.getLong(rs, "SC_MAT"));
					rs.next();			
				}
				return res;
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}		
	}	
	
	/**
	 * Loads the ProposalParticipantVO identifed by pk
	 * @param pk
	 * @return
	 * @throws SQLException
	 */
	public ProposalParticipantVO load(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");
		
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		ProposalParticipantVO proposalParticipant = null;
		try {
			pst = connection.prepareStatement(LOAD_STATEMENT);			
			PstUtils.setLong(pst, 1, pk);			
			ResultSet rs = pst.executeQuery();			
			if ( !rs.next() ){
				return null;
			}
			else {
				proposalParticipant = new ProposalParticipantVO();
				proposalParticipant.setPk(RsUtils.getLong(rs, "PROPOSC_NO"));
				// Through the NVL alias this is the effective scientist, the current one when set.
				proposalParticipant.setScientistPk(RsUtils.getLong(rs, "PROPOSC_SC_MAT"));				
				proposalParticipant.setProposalPk(RsUtils.getLong(rs, "PROPOSC_PROPOS_NO"));
				// Turns the -1 placeholder written by create or store back into null, so callers
				// see no proposal.
				if (PROPOSAL_PK_FOR_NO_PROPOSAL.equals(proposalParticipant.getProposalPk())){
					proposalParticipant.setProposalPk(null);
				}
				proposalParticipant.setProposalSubmissionPk(RsUtils.getLong(rs, "PROPOSC_PROPSBM_NO"));
				// Each flag column is compared with its own letter, and booleanVal reduces the
				// Boolean to a primitive for the setter.
				proposalParticipant.setProposer(MISBooleanUtils.booleanVal(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOSC_PROPOSER"), PROPOSER_FLAG)));
				proposalParticipant.setMainProposer(MISBooleanUtils.booleanVal(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOSC_LETTER"), MAIN_PROPOSER_FLAG)));
				// Passes both 'L' and 'R', so either letter in PROPOSC_RESP_LABO makes the
				// participant lab responsible.
				proposalParticipant.setLabResponsible(MISBooleanUtils.booleanVal(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOSC_RESP_LABO"), LAB_RESPONSIBLE_FLAGS)));
				proposalParticipant.setUser(MISBooleanUtils.booleanVal(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOSC_USER"), USER_FLAG)));
				proposalParticipant.setContact(MISBooleanUtils.booleanVal(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOSC_CONTACT"), CONTACT_FLAG)));
				proposalParticipant.setLabPk(RsUtils.getLong(rs, "PROPOSC_LABO_NO"));
				Long currentPk = RsUtils.getLong(rs, "PROPOSC_CURRENT_SC_MAT");
				// Because scientistPk already holds NVL(current, original), both fields end up
				// with the same value in every case.
				proposalParticipant.setCurrentScientistPk(currentPk != null ? currentPk : proposalParticipant.getScientistPk());
				// Keeps the Boolean returned by toBooleanObj without booleanVal, unlike the other
				// flags.
				proposalParticipant.setMailSent(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOSC_MAIL_SENT")));
				proposalParticipant.setHiddenForParticipant(MISBooleanUtils.booleanVal(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOSC_HIDDEN"))));
		   }
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}		
		
		return proposalParticipant;
	}

	/**
	 * Creates the proposalParticipant described in vo
	 * @param vo
	 * @return
	 * @throws VOValidateException if the VO is not valid
	 * @throws SQLException
	 */
	public ProposalParticipantVO create(ProposalParticipantVO vo) throws SQLException, VOValidateException {
		// Validation runs before the sequence is drawn, so an invalid VO uses up no key.
		checkAndCompleteData(vo, true);
		
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		Long newPk = null;
		try {
			newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
			// The pk is set on the VO before the insert runs, so after a failed insert the VO
			// still holds the drawn key.
			vo.setPk(newPk);
			pst = connection.prepareStatement(CREATE_STATEMENT);
			
			PstUtils.setLong(pst, 1, vo.getProposalSubmissionPk());
			PstUtils.setString(pst, 2, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst, 3, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setLong(pst, 4, vo.getPk());
			PstUtils.setLong(pst, 5, vo.getScientistPk());
			// A null proposal is stored as the -1 placeholder rather than as a null column.
			if (vo.getProposalPk() == null){
				PstUtils.setLong(pst, 6, PROPOSAL_PK_FOR_NO_PROPOSAL);
			}
			else {
				PstUtils.setLong(pst, 6, vo.getProposalPk());
			}								
			PstUtils.setString(pst, 7, MISStringUtils.changeTrue2String(vo.getProposer(), PROPOSER_FLAG));
			PstUtils.setString(pst, 8, MISStringUtils.changeTrue2String(vo.getMainProposer(), MAIN_PROPOSER_FLAG));
			PstUtils.setString(pst, 9, MISStringUtils.changeTrue2String(vo.getContact(), CONTACT_FLAG));
			// A true lab responsible flag writes 'L' when main proposer is true and 'R' otherwise.
			// A null or false flag writes null.
			if (vo.getLabResponsible() != null && vo.getLabResponsible()){			
				PstUtils.setString(pst, 10, MISStringUtils.changeBool2String(MISBooleanUtils.booleanVal(vo.getMainProposer()), 
					LAB_RESPONSIBLE_AND_MAIN_PROPOSER_FLAG, LAB_RESPONSIBLE_FLAG));
			}
			else {
				PstUtils.setString(pst, 10, null);
			}
			PstUtils.setString(pst, 11, MISStringUtils.changeTrue2String(vo.getUser(), USER_FLAG));
			PstUtils.setLong(pst, 12, vo.getLabPk());
			PstUtils.setString(pst, 13, MISStringUtils.changeBool2String(vo.getMailSent()));
			PstUtils.setString(pst, 14, MISStringUtils.changeTrue2Yes(vo.getHiddenForParticipant()));	
			
			// No inserted row means the lab pk matched no laboratory.
			if (pst.executeUpdate() < 1){
			    throw new SQLException("No rows have been updated");
		   }
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}			

		// Returns the same instance it received, now holding the new pk.
		return vo;			
	}
	
	/**
	 * This method supposes the proposalParticipantDB exists with proper primary key. It updates it with values
	 * from vo, and sets the udm attribute with the application name.
	 * @param vo
	 * @throws SQLException
	 * @throws VOValidateException 
	 */
	public void store(ProposalParticipantVO vo) throws SQLException, VOValidateException {
		// Passes false so checkValues validates for an update rather than a creation.
		checkAndCompleteData(vo, false);
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(STORE_STATEMENT);


			// The order follows the STORE_STATEMENT layout: the submission NVL first, then UDM,
			// then the dual columns.
			PstUtils.setLong(pst, 1, vo.getProposalSubmissionPk());
			PstUtils.setString(pst, 2, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setLong(pst, 3, vo.getScientistPk());
			if (vo.getProposalPk() == null){
				PstUtils.setLong(pst, 4, PROPOSAL_PK_FOR_NO_PROPOSAL);				
			}
			else {
				PstUtils.setLong(pst, 4, vo.getProposalPk());
			}			
			PstUtils.setString(pst, 5, MISStringUtils.changeTrue2String(vo.getProposer(),PROPOSER_FLAG));
			PstUtils.setString(pst, 6, MISStringUtils.changeTrue2String(vo.getMainProposer(), MAIN_PROPOSER_FLAG));
			PstUtils.setString(pst, 7, MISStringUtils.changeTrue2String(vo.getContact(), CONTACT_FLAG));
			if (vo.getLabResponsible() != null && vo.getLabResponsible()){
				// Same letter choice as in create: 'L' for a main proposer, 'R' otherwise.
				PstUtils.setString(pst, 8, MISStringUtils.changeBool2String(MISBooleanUtils.booleanVal(vo.getMainProposer()), 
					LAB_RESPONSIBLE_AND_MAIN_PROPOSER_FLAG, LAB_RESPONSIBLE_FLAG));				
			}
			else {
				PstUtils.setString(pst, 8, null);
			}
			PstUtils.setString(pst, 9, MISStringUtils.changeTrue2String(vo.getUser(), USER_FLAG));
			PstUtils.setLong(pst, 10, vo.getLabPk());
			PstUtils.setString(pst, 11, MISStringUtils.changeBool2String(vo.getMailSent()));
			PstUtils.setString(pst, 12, MISStringUtils.changeTrue2Yes(vo.getHiddenForParticipant()));			
			PstUtils.setLong(pst, 14, vo.getLabPk());
			// Bound after the dual columns because the WHERE clause follows the whole SET subquery.
			PstUtils.setLong(pst, 13, vo.getPk());			
			int updateCount = pst.executeUpdate();
			
			// Zero rows means no PROPOSC row has this pk or the lab pk matched no laboratory. The EFFACE flag is not part of the WHERE
			// clause, so a soft-deleted row is still updated.
			if (updateCount < 1) {
				throw new SQLException("No rows have been updated");
			}
			if (LOG.isDebugEnabled()) {
				LOG.debug("store: updated " + updateCount + " rows");
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}			
	}
	
	/**
	 * Marks as deleted the record that stores the ProposalParticipantVO identified by pk
	 * @param pk
	 * @throws SQLException
	 */
	public void remove(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");
		
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(REMOVE_STATEMENT);			
			PstUtils.setLong(pst, 1, pk);			
			// The update has no EFFACE condition, so this error occurs only when no PROPOSC row
			// has this pk.
			if (pst.executeUpdate() < 1){
				throw new SQLException("No rows have been marked deleted");
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}		
	}
	
	
	//Called when laboratory oldLabPk is changed to have newLabPk
    public void changeLaboratory(Long oldLabPk, Long newLabPk) throws SQLException  {
        MISCheckUtils.assertParam(oldLabPk, "oldLabPk");
        MISCheckUtils.assertParam(newLabPk, "newLabPk");
 		
 		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(CHANGE_NEW_LABO_STATEMENT);			
			PstUtils.setLong(pst, 1, newLabPk);
			PstUtils.setLong(pst, 2, newLabPk);
			PstUtils.setLong(pst, 3, oldLabPk);
			// Finding no rows to move is not an error; it is only logged.
			int updateCount = pst.executeUpdate();
			if (updateCount < 1){
			    if (LOG.isDebugEnabled()){
			        LOG.debug("changeLaboratory: No proposalParticipant have been updated");
			    }
			}
			if (LOG.isDebugEnabled()){
			    LOG.debug("changeLaboratory: updated " + updateCount + " rows");
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}	    
    }
    
    public void changeUser(Long oldScMat, Long newScMat) throws SQLException{
		MISCheckUtils.assertParam(oldScMat, "oldScMat");
        MISCheckUtils.assertParam(newScMat, "newScMat");
        
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(USER_HAS_CHANGED);          
            PstUtils.setLong(pst, 1, newScMat);
            PstUtils.setLong(pst, 2, oldScMat);            
            // The count is only logged; callers that need it use updateUserExp.
            int updateCount = pst.executeUpdate();
            if (LOG.isDebugEnabled()){
                LOG.debug("changeUser: updated " + updateCount + " rows");
            }
        }
        finally {
            DAOUtils.closeConnection(pst, connection);
        }    
    	
    	
    }
    
    public int updateUserExp(Long oldScMat, Long newScMat) throws SQLException{
    	MISCheckUtils.assertParam(oldScMat, "oldScMat");
        MISCheckUtils.assertParam(newScMat, "newScMat");
        
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        int updateCount = 0;
        try {
            pst = connection.prepareStatement(UPDATE_USER_EXPERIMENTS);          
            PstUtils.setLong(pst, 1, newScMat);
            PstUtils.setLong(pst, 2, oldScMat);   
            PstUtils.setLong(pst, 3, oldScMat); 
            updateCount = pst.executeUpdate();
            if (LOG.isDebugEnabled()){
                LOG.debug("updateUserExp: updated " + updateCount + " rows");
            }
        }
        finally {
            DAOUtils.closeConnection(pst, connection);
        }    
    	
        // Returns the number of PROPOSC rows rewritten, which is 0 when none matched.
        return updateCount;
    }
    
	
	/**
	 * Finds the main proposers of the submitted proposal identified by proposalSubmissionPk.
	 * If there are several main proposers, they are all returned. If there is no main proposer, 
	 * an empty collection is returned.
	 * @param proposalSubmissionPk
	 * @return a Collection of Long. May be empty. Not null.
	 * @throws SQLException
	 */
	public Collection findProposalSubmissionMainProposers(Long proposalSubmissionPk) throws SQLException {
		MISCheckUtils.assertParam(proposalSubmissionPk, "proposalSubmissionPk");
		
		PreparedStatement pst = null;		
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_MAIN_PROPOSERS_BY_SUBMISSION_STATEMENT);			
			PstUtils.setLong(pst, 1, proposalSubmissionPk);			
			ResultSet rs = pst.executeQuery();			
			ArrayList res = new ArrayList();			
			if ( !rs.next() ){
				return res;
			}
			else {
				while ( !rs.isAfterLast() ) {
					res.add(RsUtils.getLong(rs, "PROPOSC_NO"));
					rs.next();			
				}
				return res;
			}
		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}		
	}

	/**
	 * Validates vo and clears the placeholder proposal pk used for participants without a proposal.
	 * @param vo
	 * @param create
	 * @throws VOValidateException
	 */
	public void checkAndCompleteData(ProposalParticipantVO vo, boolean create) throws VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		// checkValues may throw VOValidateException, which leaves the VO's proposal pk unchanged.
		vo.checkValues(create);
		// A -1 proposal pk is cleared here, and create and store bind null back to -1, so the
		// stored value is the same either way.
		if (PROPOSAL_PK_FOR_NO_PROPOSAL.equals(vo.getProposalPk())){
			vo.setProposalPk(null);
		}		
	}
}
