package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.dao.utils.VOMappingHelper;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;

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
 * Data access to the sessions of experiments, joined with their proposal and instrument.
 */
public class ExpSessionComplexDAO {

	/**
	 * The log4j logger.
	 */
	private static final Logger LOG = Logger.getLogger(ExpSessionComplexDAO.class);
	
	/**
	 * The name of the sequence of the primary keys.
	 */
	private static final String PK_SEQ = "SEQ_PL_NO";

	/**
	 * The SQL select clause listing the columns of a session.
	 */
	private static final String SELECT_ALL_STATEMENT = "SELECT DISTINCT PL_NO, " //
			+ "PL_MES_NO, " //
			+ "PL_DATE_DEB, " //
			+ "PL_DATE_FIN, " //
			+ "PL_ETAT, " //
			+ "PL_SHIFTS, " //
			+ "PL_PERDUS, " //
			+ "PL_NO_SHIFTS, " //
			+ "PL_COM, " //
			+ "PL_NO_REMB, " //
			+ "PL_FORMA, " //
			+ "PL_OPMODE_NO, " //
			+ "PL_OPMODE_DATE, " //
			+ "PL_OPMODE_NOTIF, " //
			+ "PL_OPMODE_FROM_SMP, " //
			+ "PL_SHIFT_NOTIF_DATE, " //
			+ "PL_COMCANCEL, " //
			+ "PL_INVITATION_SENT_DATE, " //
			+ "PL_MODIFY_INVITATION_DATE, "//
			+ "PL_AFORM_COMMENT, "//
			+ "PL_SUB_AFORM_COMMENT, "//
			+ "PL_TRAVEL_COMMENT, "//
			+ "PL_SUB_TRAVEL_COMMENT, "//
			+ "PL_AFORM_SUBMISSION_DATE, "//
			+ "PL_AFORM_SAVE_DATE, "//
			+ "PL_REC_TRAVEL_COMMENT, "//
			+ "PL_REC_TRAVEL_REQUEST, "//
			+ "PL_JOINT_EXP , " //
			+ "PROPOS_NO, " //
			+ "PROPOS_CATEG_CODE, " //
			+ "PROPOS_CATEG_CPT, " //
			+ "PROPOS_LONGTERM, " //
			+ "PROPOS_BAG, " //
			+ "INSTR_NO, " //
			+ "INSTR_NOM";

	/**
	 * The SQL statement to load a session by its primary key.
	 */
	private static final String LOAD_STATEMENT = SELECT_ALL_STATEMENT //
			+ " from PLANNING, MESURE, PROPOSAL, INSTRUMENT " //
			+ "where PL_NO = ? " //
			+ "and (PL_EFFACE is null or (PL_EFFACE = 'Y' and PL_ETAT = 'O')) " //
			+ "and PL_MES_NO = MES_NO " //
			+ "and MES_EFFACE is null " //
			+ "and MES_PROPOS_NO = PROPOS_NO " //
			+ "AND MES_INSTR_NO = INSTR_NO " //
			+ "and PROPOS_EFFACE is null";

	
	/**
	 * The SQL statement to find a session by its primary key.
	 * 
	 * @see #findByPK(Long)
	 */
	private static final String FIND_BY_PK_STATEMENT = "SELECT PL_NO " //
			+ "from PLANNING, MESURE, PROPOSAL " //
			+ "where PL_NO = ? " //
			+ "and (PL_EFFACE is null or (PL_EFFACE = 'Y' and PL_ETAT = 'O')) " //
			+ "and PL_MES_NO = MES_NO " //
			+ "and MES_EFFACE is null " //
			+ "and MES_PROPOS_NO = PROPOS_NO " //
			+ "and PROPOS_EFFACE is null";
	
	/**
	 * The SQL statement to find all the {@link ExpSessionVO} associated to a given experiment.
	 * 
	 * Cancelled sessions are excluded; optionally only the invited sessions are kept.
	 * 
	 * @see #findByExperiment(Long, boolean)
	 */
	private static final String FIND_BY_EXPERIMENT_STATEMENT = "SELECT PL_NO " //
			+ "from PLANNING, MESURE, PROPOSAL " //
			+ "where PL_MES_NO = ? " //
			+ "and (PL_EFFACE is null or (PL_EFFACE = 'Y' and PL_ETAT = 'O')) " //
			+ "and not PL_ETAT = 'O' " //
			+ "and (? <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) "
			+ "and PL_MES_NO = MES_NO " //
			+ "and MES_EFFACE is null " //
			+ "and MES_PROPOS_NO = PROPOS_NO " //
			+ "and PROPOS_EFFACE is null";
	
	
	/**
	 * The SQL statement to find all the {@link ExpSessionVO} associated to a given run.
	 * 
	 * <p>
	 * The results are sorted by proposal category code, then by proposal category counter.
	 * 
	 * @see #findByRun(Long, boolean, boolean)
	 */
	private static final String FIND_BY_RUN_STATEMENT = "select distinct pl_no, propos_categ_code, propos_categ_cpt " //
			+ "from planning, mesure, proposal, schedule.run_type " //
			+ "where run_no = ? " //
			+ "and (PL_EFFACE is null or (PL_EFFACE = 'Y' and PL_ETAT = 'O')) " //
			+ "and pl_etat = 'A' " //
			+ "and (? <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) "
			+ "and (? <> 'Y' or (PL_AFORM_SUBMISSION_DATE is not null )) "
			+ "and PL_MES_NO = MES_NO " //
			+ "and MES_EFFACE is null " //
			+ "and MES_PROPOS_NO = PROPOS_NO " //
			+ "and PROPOS_EFFACE is null " //
			+ "and ( ( pl_date_deb >= (startdate-5) and pl_date_fin <= (enddate+5) ) " //
			+ "or ( pl_date_deb < (startdate-5) and pl_date_fin > (startdate-5) ) " //
			+ "or ( pl_date_deb < (enddate+5) and pl_date_fin > (enddate+5) ) ) " //
			+ "order by propos_categ_code, propos_categ_cpt asc";
	
	/**
	 * The SQL statement to load all the columns of the {@link ExpSessionVO} associated to a given run.
	 * 
	 * @see #findByRunDirect(Long, boolean, boolean)
	 */
	private static final String FIND_BY_RUN_DIRECT_STATEMENT = "SELECT DISTINCT PL_NO, " //
			+ "PL_MES_NO, " //
			+ "PL_DATE_DEB, " //
			+ "PL_DATE_FIN, " //
			+ "PL_ETAT, " //
			+ "PL_SHIFTS, " //
			+ "PL_PERDUS, " //
			+ "PL_NO_SHIFTS, " //
			+ "PL_COM, " //
			+ "PL_NO_REMB, " //
			+ "PL_FORMA, " //
			+ "PL_OPMODE_NO, " //
			+ "PL_OPMODE_DATE, " //
			+ "PL_OPMODE_NOTIF, " //
			+ "PL_OPMODE_FROM_SMP, " //
			+ "PL_SHIFT_NOTIF_DATE, " //
			+ "PL_COMCANCEL, " //
			+ "PL_INVITATION_SENT_DATE, " //
			+ "PL_MODIFY_INVITATION_DATE, "//
			+ "PL_AFORM_COMMENT, "//
			+ "PL_SUB_AFORM_COMMENT, "//
			+ "PL_TRAVEL_COMMENT, "//
			+ "PL_SUB_TRAVEL_COMMENT, "//
			+ "PL_AFORM_SUBMISSION_DATE, "//
			+ "PL_AFORM_SAVE_DATE, "//
			+ "PL_REC_TRAVEL_COMMENT, "//
			+ "PL_REC_TRAVEL_REQUEST, "//
			+ "PL_JOINT_EXP , " //
			+ "PROPOS_NO, " //
			+ "PROPOS_CATEG_CODE, " //
			+ "PROPOS_CATEG_CPT, " //
			+ "PROPOS_LONGTERM, " //
			+ "PROPOS_BAG, " //
			+ "INSTR_NO, " //
			+ "INSTR_NOM "//
			+ "from PLANNING, MESURE, PROPOSAL, INSTRUMENT, schedule.run_type " //
			+ "where run_no = ? " //
			+ "and (PL_EFFACE is null or (PL_EFFACE = 'Y' and PL_ETAT = 'O')) " //
			+ "and pl_etat = 'A' " //
			+ "and (? <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) "
			+ "and (? <> 'Y' or (PL_AFORM_SUBMISSION_DATE is not null )) "
			+ "and PL_MES_NO = MES_NO " //
			+ "and MES_EFFACE is null " //
			+ "and MES_PROPOS_NO = PROPOS_NO " //
			+ "AND MES_INSTR_NO = INSTR_NO " //
			+ "and MES_PROPOS_NO = PROPOS_NO " //
			+ "and PROPOS_EFFACE is null " //
			+ "and ( ( pl_date_deb >= (startdate-5) and pl_date_fin <= (enddate+5) ) " //
			+ "or ( pl_date_deb < (startdate-5) and pl_date_fin > (startdate-5) ) " //
			+ "or ( pl_date_deb < (enddate+5) and pl_date_fin > (enddate+5) ) ) " //
			+ "order by propos_categ_code, propos_categ_cpt asc";
	
	
	/**
	 * The SQL statement to retrieve all the {@link ExpSessionVO} associated to a given run and that have been cancelled.
	 * 
	 * <p>
	 * The results are sorted by proposal category code, then by proposal category counter.
	 * 
	 * @see #findByRunAndCancel(Long)
	 */
	private static final String FIND_BY_RUN_AND_CANCEL_STATEMENT = "select distinct pl_no, propos_categ_code, propos_categ_cpt " //
			+ "from planning, mesure, proposal, schedule.run_type " //
			+ "where run_no = ? " //
			+ "and pl_etat = 'O' " //
			+ "and PL_MES_NO = MES_NO " //
			+ "and MES_EFFACE is null " //
			+ "and MES_PROPOS_NO = PROPOS_NO " //
			+ "and PROPOS_EFFACE is null " //
			+ "and ( ( pl_date_deb >= (startdate-5) and pl_date_fin <= (enddate+5) ) " //
			+ "or ( pl_date_deb < (startdate-5) and pl_date_fin > (startdate-5) ) " //
			+ "or ( pl_date_deb < (enddate+5) and pl_date_fin > (enddate+5) ) ) " //
			+ "order by propos_categ_code, propos_categ_cpt asc";
			
	/**
	 * The SQL statement to retrieve all the {@link ExpSessionVO} associated to a run and to a given proposal code and counter.
	 * 
	 * @see #findByRunAndProposal(Long, String, Integer, boolean)
	 */
	private static final String FIND_BY_RUN_AND_PROPOSAL_STATEMENT = "select distinct pl_no, pl_date_deb " //
			+ "from planning, mesure, proposal, schedule.run_type " //
			+ "where run_no = ? " //
			+ "and mes_propos_no = propos_no " //
			+ "and pl_mes_no = mes_no " //
			+ "and propos_efface IS NULL " //
			+ "and MES_EFFACE is NULL " //
			+ "and PROPOS_EFFACE is null " //
			+ "and propos_categ_code like ? " //
			+ "and (? is null or (propos_categ_cpt = ?)) " //
			+ "and pl_efface is null "
			+ "and pl_etat = 'A' "
			+ "and (? <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) "
			+ "and ( ( pl_date_deb >= (startdate-5) and pl_date_fin <= (enddate+5) ) " //
			+ "or ( pl_date_deb < (startdate-5) and pl_date_fin > (startdate-5) ) " //
			+ "or ( pl_date_deb < (enddate+5) and pl_date_fin > (enddate+5) ) ) " //
			+ "order by pl_date_deb desc";
	
	/**
	 * The SQL statement to retrieve all the {@link ExpSessionVO} associated to a run and that contain a travel
	 * whose code is like the given one. 
	 */
	private static final String FIND_BY_RUN_AND_TRAVELCODE_STATEMENT = "select distinct pl_no " //
			+ "from planning, proposcvisitsubmit, travel, mesure, proposal, schedule.run_type " //
			+ "where run_no = ? " //
			+ "and PROPOSCVISITSUBMIT_PL_NO = PL_NO " //
			+ "and PROPOSCVISITSUBMIT_TRAVEL_NO = TRAVEL_NO " //
			+ "and TRAVEL_CODE like ? " //
			+ "and pl_efface is null "
			+ "AND pl_mes_no = mes_no "
			+ "and (? <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) " //
			+ "AND mes_efface IS NULL "
			+ "and MES_PROPOS_NO = PROPOS_NO " //
			+ "and PROPOS_EFFACE is null "//
			+ "and pl_etat = 'A' "//
			+ "and (? <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) "//
			+ "and ( ( pl_date_deb >= (startdate-5) and pl_date_fin <= (enddate+5) ) " //
			+ "or ( pl_date_deb < (startdate-5) and pl_date_fin > (startdate-5) ) " //
			+ "or ( pl_date_deb < (enddate+5) and pl_date_fin > (enddate+5) ) )";
	
	/**
	 * The SQL statement to find all the {@link ExpSessionVO} that start in a given date range.
	 * 
	 * Only active sessions are returned; optionally only the invited sessions are kept.
	 * 
	 * @see #findByDates(Date, Date, boolean)
	 */
	private static final String FIND_BY_DATES_STATEMENT = "SELECT PL_NO "
			+ "FROM PLANNING, MESURE, PROPOSAL "
			+ "WHERE PL_DATE_DEB BETWEEN ? AND ? "
			+ " AND pl_efface IS NULL "
			+ "AND pl_etat = 'A' "
			+ "AND pl_mes_no = mes_no "
			+ "and (? <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) "
			+ "AND mes_efface IS NULL "
			+ "and MES_PROPOS_NO = PROPOS_NO " 
			+ "and PROPOS_EFFACE is null "
			+ "ORDER BY pl_date_deb";
	
	/**
	 * The single {@link ExpSessionComplexDAO} instance.
	 */
	private static ExpSessionComplexDAO instance = new ExpSessionComplexDAO();
	/**
	 * Private so that getInstance() is the only way to reach the DAO. The instance is created
	 * once, when the class is loaded.
	 */
	private ExpSessionComplexDAO() {
	}
	
	/**
	 * Gets the single instance of the {@link ExpSessionComplexDAO} class.
	 * 
	 * @return An instance of the {@link ExpSessionComplexDAO} class.
	 */
	public static ExpSessionComplexDAO getInstance() {
	    // The DAO holds no per-call state. Each method opens and closes its own connection, so the
	    // one instance can be shared.
	    return instance;
	}
	
	/**
	 * Gets the experiment session that has the given primary key.
	 * 
	 * @param pk The primary key of the experiment session to look for.
	 * @return The given primary key if the session exists, else <code>null</code>.
	 * @throws SQLException If something goes wrong.
	 */
	public Long findByPK(final Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");
		PreparedStatement pst = null;
	 	// The connection is taken before the try block. If obtaining it fails, there is nothing to
	 	// close, and the finally block is never reached.
	 	Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
		
			// A session flagged PL_EFFACE = 'Y' is still found when PL_ETAT is 'O'. A session
			// whose measurement or proposal is erased is not found.
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
			PstUtils.setLong(pst, 1, pk);

			ResultSet rs = pst.executeQuery();
			if (!rs.next()) {
				return null;
			}
			// Returns the argument itself rather than a value read from the row. The query only
			// confirms that the row exists.
			return pk;
		} 
		finally {
			// Runs on every path, including the early return when no row is found. It closes both
			// the statement and the connection.
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Gets all the experiment sessions that are associated to the given experiment.
	 * 
	 * @param experimentPk The primary key of the experiment to get the experiment sessions of.
	 * @param onlyInvited <code>true</code> if only the invited experiment sessions should be returned, else <code>false</code> to return
	 * 	all of them.
	 * @return A collection of primary keys of {@link ExpSessionVO} instances.
	 * @throws SQLException If something goes wrong.
	 */
	public Collection findByExperiment(final Long experimentPk, final boolean onlyInvited) throws SQLException {
		MISCheckUtils.assertParam(experimentPk, "experimentPk");
		PreparedStatement pst = null;
	 	Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			// Sessions in state 'O' are left out here, even though the erased-flag clause would
			// otherwise admit them.
			pst = connection.prepareStatement(FIND_BY_EXPERIMENT_STATEMENT);

			PstUtils.setLong(pst, 1, experimentPk);
			// The SQL tests "? <> 'Y'". "N" switches the invitation filter off. "Y" keeps only
			// sessions whose invitation was sent and not modified afterwards, meaning
			// PL_MODIFY_INVITATION_DATE is null or not later than PL_INVITATION_SENT_DATE.
			PstUtils.setString(pst, 2, onlyInvited ? "Y" : "N");
			
			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();

			if (!rs.next()) {
				return res;
			}

			// The first rs.next() above has already moved onto row one, so the loop reads the
			// current row before advancing and stops once the cursor is past the last row. Calling
			// next() at the top of the loop instead would skip the first session.
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PL_NO"));
				rs.next();
			}

			return res;
		} 
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * 
	 * Methode qui retourne directement la structure ExpSession pour les sessions d'un run.
	 * 
	 * @param runPk La clé primaire du run.
	 * @param onlyInvited <code>true</code> pour ne garder que les sessions invitées.
	 * @param onlySubmitted <code>true</code> pour ne garder que les sessions dont l'A-form a été soumis.
	 * @return Les sessions trouvées, ou <code>null</code> s'il n'y en a aucune.
	 * @throws SQLException En cas d'erreur.
	 */
	public List<ExpSessionVO> findByRunDirect(final Long runPk, final boolean onlyInvited, final boolean onlySubmitted) throws SQLException {
		MISCheckUtils.assertParam(runPk, "runPk");
		PreparedStatement pst = null;
	 	Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
	 	// The list is created before the query, but it is returned only when at least one row was
	 	// found.
	 	List<ExpSessionVO> sessions = new ArrayList<ExpSessionVO>();
		try {
			pst = connection.prepareStatement(FIND_BY_RUN_DIRECT_STATEMENT);

			PstUtils.setLong(pst, 1, runPk);
			PstUtils.setString(pst, 2, onlyInvited ? "Y" : "N");
			PstUtils.setString(pst, 3, onlySubmitted ? "Y" : "N");

			ResultSet rs = pst.executeQuery();
			// Unlike findByRun and the other finders, which return an empty collection, this
			// method returns null when the run has no matching session. Callers must check for
			// null.
			if (!rs.next())
				return null;

			while (!rs.isAfterLast()) {
				// FIND_BY_RUN_DIRECT_STATEMENT selects the same columns as SELECT_ALL_STATEMENT,
				// so the same mapper serves both this method and load(). Adding a column to one
				// list means adding it to the other.
				sessions.add( VOMappingHelper.buildExpSessionComplex(rs));
				rs.next();
			}
		
		} 
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
		
		// Reached only after the finally block has closed the statement and connection. Every
		// session has been mapped by then.
		return sessions;
	}
	
	/**
	 * Gets all the experiment sessions that are associated to the given run.
	 * 
	 * @param runPk The primary key of the run to get the experiment sessions of.
	 * @param onlyInvited <code>true</code> if only the invited experiment sessions should be returned, else <code>false</code> to return
	 * 	all of them.
	 * @param onlySubmitted <code>true</code> if only the experiment sessions whose A-form was submitted should be returned.
	 * @return A collection of primary keys of {@link ExpSessionVO} instances.
	 * @throws SQLException If something goes wrong.
	 */
	public Collection findByRun(final Long runPk, final boolean onlyInvited, final boolean onlySubmitted) throws SQLException {
		MISCheckUtils.assertParam(runPk, "runPk");
		PreparedStatement pst = null;
	 	Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			// A session belongs to the run when it lies inside the run's startdate-5 to enddate+5
			// window, or straddles either edge of that window. Sessions must also be in state 'A',
			// and A-form submission is required only when onlySubmitted is true. The category
			// columns are selected next to PL_NO because the query is DISTINCT and ordered by
			// them. The order of the returned keys follows propos_categ_code, then
			// propos_categ_cpt.
			pst = connection.prepareStatement(FIND_BY_RUN_STATEMENT);

			PstUtils.setLong(pst, 1, runPk);
			PstUtils.setString(pst, 2, onlyInvited ? "Y" : "N");
			PstUtils.setString(pst, 3, onlySubmitted ? "Y" : "N");

			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();

			if (!rs.next()) {
				return res;
			}

			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PL_NO"));
				rs.next();
			}

			return res;
		} 
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Gets the cancelled experiment sessions that are associated to the given run.
	 * 
	 * @param runPk The primary key of the run to get the experiment sessions of.
	 * @return A collection of primary keys of {@link ExpSessionVO} instances.
	 * @throws SQLException If something goes wrong.
	 */
	public Collection findByRunAndCancel(final Long runPk) throws SQLException {
		MISCheckUtils.assertParam(runPk, "runPk");
		PreparedStatement pst = null;
	 	Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			// Only state 'O' rows are kept, and PL_EFFACE is not tested here. Sessions flagged as
			// erased are therefore returned as well. The same 5-margin run window as findByRun
			// applies, and the same category order.
			pst = connection.prepareStatement(FIND_BY_RUN_AND_CANCEL_STATEMENT);

			PstUtils.setLong(pst, 1, runPk);

			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();

			if (!rs.next()) {
				return res;
			}

			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PL_NO"));
				rs.next();
			}

			return res;
		} 
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Gets the experiment sessions that are associated to the given run and given proposal reference.
	 * 
	 * <p>
	 * The results are sorted by start date, latest first.
	 * 
	 * @param runPk The primary key of the run to get the experiment sessions of.
	 * @param proposalCode A part of the proposal code to look for.
	 * @param proposalCounter The proposal counter to look for (can be <code>null</code> to match all the registered proposal counters).
	 * @param onlyInvited <code>true</code> if only the invited experiment sessions should be returned, else <code>false</code> to return
	 * 	all of them.
	 * @return A collection of primary keys of {@link ExpSessionVO} instances.
	 * @throws SQLException If something goes wrong.
	 */
	public Collection findByRunAndProposal(final Long runPk, 
			final String proposalCode, final Integer proposalCounter, final boolean onlyInvited) throws SQLException {
		MISCheckUtils.assertParam(runPk, "runPk");
		PreparedStatement pst = null;
	 	Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			// Only non-erased sessions in state 'A' within the run window are kept. Results are
			// ordered by start date, latest first.
			pst = connection.prepareStatement(FIND_BY_RUN_AND_PROPOSAL_STATEMENT);
			PstUtils.setLong(pst, 1, runPk);
			// The code is upper-cased and wrapped in % so it matches anywhere inside
			// propos_categ_code. For example, "ab" becomes "%AB%". proposalCode must not be null,
			// since toUpperCase() would throw a NullPointerException before any query runs.
			String containsProposalCode = "%" + proposalCode.toUpperCase() + "%";
			PstUtils.setString(pst, 2, containsProposalCode);
			// The counter is bound twice because the statement tests "? is null or
			// propos_categ_cpt = ?". A null counter therefore matches every counter, and a value
			// matches only that counter.
			PstUtils.setInt(pst, 3,proposalCounter);
			PstUtils.setInt(pst, 4,proposalCounter);
			PstUtils.setString(pst, 5, onlyInvited ? "Y" : "N");

			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();

			if (!rs.next()) {
				return res;
			}

			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PL_NO"));
				rs.next();
			}

			return res;
		} 
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Gets the experiment sessions that are associated to the given run and have a travel whose code is <i>like</i> the given one.
	 * 
	 * @param runPk The primary key of the run to get the experiment sessions of.
	 * @param travelCode A part of a travel code.
	 * @param onlyInvited <code>true</code> if only the invited experiment sessions should be returned, else <code>false</code> to return
	 * 	all of them.
	 * @return A collection of primary keys of {@link ExpSessionVO} instances.
	 * @throws SQLException If something goes wrong.
	 */
	public Collection findByRunAndTravelCode(final Long runPk, final String travelCode, final boolean onlyInvited) throws SQLException {
		MISCheckUtils.assertParam(runPk, "runPk");
		PreparedStatement pst = null;
	 	Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			// A session is returned once even when several of its travels match, thanks to
			// DISTINCT.
			pst = connection.prepareStatement(FIND_BY_RUN_AND_TRAVELCODE_STATEMENT);

			PstUtils.setLong(pst, 1, runPk);
			String containsTravelCode = "%" + travelCode.toUpperCase() + "%";
			PstUtils.setString(pst, 2, containsTravelCode);
			// The invitation filter appears twice in FIND_BY_RUN_AND_TRAVELCODE_STATEMENT, so the
			// same flag is bound to both placeholders. They must stay equal or the two clauses
			// would contradict each other.
			PstUtils.setString(pst, 3, onlyInvited ? "Y" : "N");
			PstUtils.setString(pst, 4, onlyInvited ? "Y" : "N");
			
			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();

			if (!rs.next()) {
				return res;
			}

			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PL_NO"));
				rs.next();
			}

			return res;
		} 
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Gets all the sessions of experiments that start in the given date range.
	 * 
	 * @param startDate The start date of the date range to get the sessions of experiments.
	 * @param endDate The end date of the date range to get the sessions of experiments.
	 * @param onlyInvited <code>true</code> if only the invited experiment sessions should be returned, else <code>false</code> to return
	 * 	all of them.
	 * @return A collection of primary keys of {@link ExpSessionVO} instances.
	 * @throws SQLException If something goes wrong.
	 */
	public Collection findByDates(Date startDate, final Date endDate, boolean onlyInvited) throws SQLException {
		// The date range is required, and neither bound may be null.
		MISCheckUtils.assertParam(startDate, "startDate");
		MISCheckUtils.assertParam(endDate, "endDate");
		// Only the start date loses its time part, so sessions starting earlier on that day are
		// included. endDate is used as given, and BETWEEN includes both bounds. Keys come back in
		// ascending start-date order.
		startDate = MISDateUtils.removeTimeFromDate(startDate);
		PreparedStatement pst = null;
	 	Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			final Collection res = new ArrayList();
			pst = connection.prepareStatement(FIND_BY_DATES_STATEMENT);

			PstUtils.setTimestamp(pst, 1, startDate);
			PstUtils.setTimestamp(pst, 2, endDate);
			PstUtils.setString(pst, 3, onlyInvited ? "Y" : "N");
			

			ResultSet rs = pst.executeQuery();
			if (!rs.next()) {
				return res;
			}

			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "PL_NO"));
				rs.next();
			}

			return res;
		} 
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Loads the experiment session that has the given primary key.
	 * 
	 * @param pk The primary key to get the experiment session of.
	 * @return A {@link ExpSessionVO} instance that has the given primary key, or <code>null</code> if none.
	 * @throws SQLException If something goes wrong.
	 */
	public ExpSessionVO load(final Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");
		PreparedStatement pst = null;
	 	Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
	 	ExpSessionVO expSession = null;
		try {
			// LOAD_STATEMENT uses the same erased and state rules as FIND_BY_PK_STATEMENT. It also
			// joins INSTRUMENT, so a session whose measurement has no matching instrument is not
			// loaded.
			pst = connection.prepareStatement(LOAD_STATEMENT);
			PstUtils.setLong(pst, 1, pk);

			ResultSet rs = pst.executeQuery();
			if (!rs.next()) {
				return null;
			}
		
			// Only the first row is mapped. PL_NO is the key, so at most one distinct row is
			// expected.
			expSession = VOMappingHelper.buildExpSessionComplex(rs);
		} 
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
		return expSession;
	}

}
