/*
 * Data access for experiment rows in the MESURE table: creating, soft-deleting, updating, loading
 * and looking up primary keys by several criteria. Callers reach it only through the eagerly built
 * singleton. Each public method checks its arguments first. It then opens its own connection from
 * the "jdbc/SMIS-DS" data source, runs one prepared statement and closes the statement and
 * connection in a finally block. Methods share no state beyond the singleton and the SQL
 * constants, so calls may come in any order. create and store validate the value object through
 * checkAndCompleteData before any database work.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Finder methods return primary keys, never full objects; callers pass those keys to load to get
 * an ExperimentVO.
 */
public class ExperimentDAO {
	/**
	 * Used only by store, for a debug line with the update count.
	 */
	private static final Logger LOG = Logger.getLogger(ExperimentDAO.class);
	
	// PK sequence name
        private static final String PK_SEQ = "SEQ_MES_NO";
	
	// SQL statements used in data access operations
        private static final String CREATE_STATEMENT =
                "INSERT INTO MESURE ( MES_NO, MES_PROPOS_NO, MES_INSTR_NO, " +
                    "MES_UNI_DEM, MES_UNI_ALL, MES_UNI_STAT, MES_UNI_ALL_PR, " +
                    "MES_YEAR, MES_MOIS, UCR, DCR, UDM, DDM , MES_AUTOMATIC_CREATION) VALUES (?,?,?,?,?,?,?,?,?,?,sysdate,?,sysdate,?)";
        /**
         * Soft delete: the row is kept and flagged. Every other statement here except
         * FIND_BY_EXP_SESSION_STATEMENT and STORE_STATEMENT filters on MES_EFFACE is null, so a
         * flagged row no longer shows up in finders or load.
         */
        private static final String REMOVE_STATEMENT =
                "UPDATE MESURE SET MES_EFFACE = 'Y' WHERE MES_NO = ?";
        /**
         * UCR and DCR are not in the SET list, so the creator and creation date written by create
         * stay unchanged; UDM and DDM are refreshed on each store.
         */
        private static final String STORE_STATEMENT =
                "UPDATE MESURE SET MES_PROPOS_NO = ?, MES_INSTR_NO = ?, " +
                    "MES_UNI_DEM = ?, MES_UNI_ALL = ?, MES_UNI_STAT = ?, " +
                    "MES_UNI_ALL_PR = ?, MES_YEAR = ?, MES_MOIS = ?, " +
                    "UDM = ?, DDM = sysdate, MES_AUTOMATIC_CREATION = ? "+
                    "where MES_NO = ?";
        /**
         * The outer join (+) to active planning rows (not erased, state 'A') gives one row per
         * planning entry, or one row with null PL_SHIFTS when there is none. GROUP BY MES_NO folds
         * them back to one row: min() of identical MESURE values returns that value, and SHIFTS
         * totals the planned shifts. The inner join to PROPOSAL means an experiment whose proposal
         * is erased loads as nothing.
         */
        private static final String LOAD_STATEMENT =
                "SELECT min(MES_NO) as MES_NO, min(MES_PROPOS_NO) as MES_PROPOS_NO, min(MES_INSTR_NO) as MES_INSTR_NO, min(MES_UNI_DEM) as MES_UNI_DEM, " +
                    "min(MES_UNI_ALL) as MES_UNI_ALL, min(MES_UNI_STAT) as MES_UNI_STAT, min(MES_UNI_ALL_PR) as MES_UNI_ALL_PR, min(MES_YEAR) as MES_YEAR, min(MES_MOIS) as MES_MOIS, min(MES_AUTOMATIC_CREATION) as MES_AUTOMATIC_CREATION, "+
                    "sum(PL_SHIFTS) as SHIFTS "+
                "from MESURE, PROPOSAL, "+
					"( SELECT PL_SHIFTS, PL_MES_NO FROM PLANNING WHERE PL_EFFACE IS NULL AND PL_ETAT = 'A' ) "+
                "where MES_NO = ? and MES_EFFACE is null and MES_PROPOS_NO = PROPOS_NO and PROPOS_EFFACE is null and MES_NO = PL_MES_NO(+) "+
                "GROUP BY MES_NO";
        /**
         * An experiment counts as present only when neither it nor its proposal is flagged erased.
         */
        private static final String FIND_BY_PK_STATEMENT =
                "SELECT MES_NO from MESURE, PROPOSAL " +
                "where MES_NO = ? and MES_EFFACE is null and MES_PROPOS_NO = PROPOS_NO " +
                    "and PROPOS_EFFACE is null";
        /**
         * The inner join to INSTRUMENT drops experiments whose beamline has no instrument row, and
         * gives the order by year, month, then instrument name.
         */
        private static final String FIND_BY_PROPOSAL_STATEMENT =
                "SELECT MES_NO from MESURE, INSTRUMENT where MES_PROPOS_NO = ? and MES_EFFACE is null and mes_instr_no = instr_no " +
				"order by mes_year, mes_mois, instr_nom";
        private static final String FIND_BY_PROPOSAL_AND_BEAMLINE_STATEMENT =
                "SELECT MES_NO from MESURE where MES_PROPOS_NO = ? and MES_INSTR_NO = ? " +
                    "and MES_EFFACE is null";
        /**
         * Parameters are bound in the order proposal, month, year, beamline, which is not the
         * order of the method's arguments.
         */
        private static final String FIND_BY_PROPOSAL_RUN_BEAMLINE_STATEMENT =
                "SELECT MES_NO from MESURE where MES_PROPOS_NO = ? and MES_MOIS = ? " +
                    "and MES_YEAR = ? and MES_INSTR_NO = ? and MES_EFFACE is null " +
                "order by MES_YEAR, MES_MOIS";
        /**
         * The fourth parameter acts as a switch: when it is 'N' the OR is true for every row and
         * allocation is ignored; otherwise only rows with more than zero allocated shifts
         * (MES_UNI_ALL) are kept.
         */
        private static final String FIND_BY_ROUND_AND_BEAMLINE_STATEMENT =
                "SELECT MES_NO from MESURE, PROPOSAL where MES_MOIS = ? and " +
                    "MES_YEAR = ? and MES_INSTR_NO = ? and (? = 'N' or " +
                    "MES_UNI_ALL > 0) and MES_EFFACE is null and MES_PROPOS_NO = " +
                    "PROPOS_NO and PROPOS_EFFACE is null order by PROPOS_CATEG_CODE, " +
                    "PROPOS_CATEG_CPT";
        /**
         * Matches through the planning row's PL_MES_NO; neither table is filtered on its erase
         * flag here.
         */
        private static final String FIND_BY_EXP_SESSION_STATEMENT =
                "SELECT MES_NO from MESURE, PLANNING where PL_NO = ? and " +
                    "PL_MES_NO = MES_NO";
        /**
         * trunc(DCR) removes the time of day, so a row created at any time on the end date still
         * falls inside the inclusive BETWEEN range.
         */
        private static final String FIND_BY_DATES_AND_PROPOSAL_PK_STATEMENT =
        "SELECT MES_NO from MESURE where MES_PROPOS_NO = ? and MES_EFFACE is null "+
        "and trunc(DCR) BETWEEN to_date(?, 'dd/mm/yyyy') and to_date(?, 'dd/mm/yyyy')";
	
	// Singleton pattern instance
	private static ExperimentDAO instance = new ExperimentDAO();
	
	// Constructor
	private ExperimentDAO() {
	}//ExperimentDAO
	
	// Returns the singleton instance
	public static ExperimentDAO getInstance() {
		// The instance is built when the class loads, so no synchronisation is needed here.
		return instance;
	}//getInstance
	
	// Creates the given experiment in persistent storage
	public ExperimentVO create(ExperimentVO experiment) throws SQLException, VOValidateException {
		// Checks parameter
		MISCheckUtils.assertParam(experiment, "experiment");
		
		// Checks experiment
		checkAndCompleteData(experiment, true);
		
		// Inserts experiment into database
		PreparedStatement pst = null;
                // The connection is obtained before the try block, so if this call throws there is
                // nothing for the finally block to close.
                Connection connection  = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		Long newPk = null;
		try {
			// The key comes from the sequence before the insert and is written into the VO, so the
			// returned object already carries its new primary key.
			newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
			experiment.setPk(newPk);
			
			pst = connection.prepareStatement(CREATE_STATEMENT);
			// Positions 1 to 12 follow the column list of CREATE_STATEMENT; DCR and DDM take
			// sysdate inside the SQL and have no placeholder.
			PstUtils.setLong(pst, 1, experiment.getPk());
			PstUtils.setLong(pst, 2, experiment.getProposalPk());
			PstUtils.setLong(pst, 3, experiment.getBeamlinePk());
			PstUtils.setInt(pst, 4, experiment.getRequestedShifts());
			PstUtils.setInt(pst, 5, experiment.getAllocatedShifts());
			PstUtils.setInt(pst, 6, experiment.getMES_UNI_STAT());
			PstUtils.setInt(pst, 7, experiment.getProvisionalAllocatedShifts());
			PstUtils.setInt(pst, 8, experiment.getExperimentYear());
			PstUtils.setInt(pst, 9, experiment.getExperimentMonth());
			// The application name fills both UCR (position 10) and UDM (position 11), so a new
			// row shows the same creator and last modifier.
			PstUtils.setString(pst, 10, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst, 11, MISApplicationProperties.getInstance().getProperty("app.name"));
			// The boolean is stored as a text flag; load converts it back with toBooleanObj.
			PstUtils.setString(pst, 12, MISStringUtils.changeTrue2Yes(experiment.getAutomaticCreation()));
			int result = pst.executeUpdate(); 
			// An insert that reports zero rows is treated as a failure even though the driver
			// raised no error.
			if (result < 1) {
				throw new SQLException("No rows have been updated");
			}
		} finally {
                    // Runs on every path, including the early exception above, so the connection
                    // is returned to the data source either way.
                    DAOUtils.closeConnection(pst, connection);
		}
		return experiment;
	}//create
	
	// Removes the experiment with the given PK from persistent storage
	public void remove(Long pk) throws SQLException {
		// Checks parameter
		MISCheckUtils.assertParam(pk, "pk");
		
		// Updates experiment
		PreparedStatement pst = null;
                Connection connection  = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			// Sets this experiment as deleted
			pst = connection.prepareStatement(REMOVE_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			int result = pst.executeUpdate(); 
			// The WHERE clause does not test MES_EFFACE, so removing an already removed key still
			// updates one row and does not throw; only an unknown key throws.
			if (result < 1) {
				throw new SQLException("No rows have been marked deleted");
			}
		} finally {
                    DAOUtils.closeConnection(pst, connection);
		}
	}//remove
	
	// Returns the given PK if such an experiment exists, null otherwise
	public Long findByPK(Long pk) throws SQLException {
		// Checks parameter
		MISCheckUtils.assertParam(pk, "pk");
		
		PreparedStatement pst = null;
                Connection connection  = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			// Returns the caller's own Long rather than reading MES_NO back; a matching row only
			// proves the key exists.
			if (rs.next()) {
				return pk;
			} else {
				return null;
			}
		} finally {
                    DAOUtils.closeConnection(pst, connection);
		}
	}//findByPK
	
	// Returns a collection with the PKs of all experiments with the given proposal PK
	public Collection findByProposal(Long proposalPk) throws SQLException {
		// Checks parameter
		MISCheckUtils.assertParam(proposalPk, "proposalPk");
		
		PreparedStatement pst = null;
                Connection connection  = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PROPOSAL_STATEMENT);
			PstUtils.setLong(pst, 1, proposalPk);
			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			// The first next() moves to the first row; the loop then reads each row and advances
			// until the cursor passes the last one. Both branches return the list, which is empty
			// when nothing matched.
			if (rs.next()) {
				while(!rs.isAfterLast()) {
					res.add(RsUtils.getLong(rs, "MES_NO"));
					rs.next();
				}
				return res;
			} else {
				return res;
			}
		} finally {
                    DAOUtils.closeConnection(pst, connection);
		}
	}//findByProposal
	
	// Returns a collection with the PKs of all experiments with the given proposal PK and beamline PK
	public Collection findByProposalAndBeamline(Long proposalPk, Long beamlinePk) throws SQLException {
		// Checks parameter
		MISCheckUtils.assertParam(proposalPk, "proposalPk");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
		
		PreparedStatement pst = null;
                Connection connection  = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PROPOSAL_AND_BEAMLINE_STATEMENT);
			PstUtils.setLong(pst, 1, proposalPk);
			PstUtils.setLong(pst, 2, beamlinePk);
			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (rs.next()) {
				while(!rs.isAfterLast()) {
					res.add(RsUtils.getLong(rs, "MES_NO"));
					rs.next();
				}
				return res;
			} else {
				return res;
			}
		} finally {
                    DAOUtils.closeConnection(pst, connection);
		}
	}//findByProposalAndBeamline
        
	// Returns a collection with the PKs of all experiments with the given proposal PK created within the dates range
	public Collection findByProposalAndDates(Long proposalPk, String dateStart, String dateEnd) throws SQLException {
		// Checks parameter
		MISCheckUtils.assertParam(proposalPk, "proposalPk");
                // Throws only when both bounds are unset; a single missing bound gets through this
                // check.
                if ( MISStringUtils.isNull(dateStart) && MISStringUtils.isNull(dateEnd) ) {
                    throw new SQLException("The range of dates must be set (format: dd/mm/yyyy).");
                }
		PreparedStatement pst = null;
                Connection connection  = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_DATES_AND_PROPOSAL_PK_STATEMENT);
			PstUtils.setLong(pst, 1, proposalPk);
                        // Dates go in as strings and are parsed by to_date with 'dd/mm/yyyy', for
                        // example "05/03/2021" meaning 5 March.
                        PstUtils.setString(pst, 2, dateStart);
                        PstUtils.setString(pst, 3, dateEnd);
			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (rs.next()) {
				while(!rs.isAfterLast()) {
					res.add(RsUtils.getLong(rs, "MES_NO"));
					rs.next();
				}
				return res;
			} else {    
				return res;
			}
		} finally {
                    DAOUtils.closeConnection(pst, connection);
		}
	}//findByProposalAndDates
	
	// Returns the PK of the experiment with the given proposal PK, run month, run year and beamline PK
	public Long findByProposal(Long proposalPk, Integer runMonth, Integer runYear, Long beamlinePk) throws SQLException {
		// Checks parameter
		MISCheckUtils.assertParam(proposalPk, "proposalPk");
		MISCheckUtils.assertParam(runMonth, "runMonth");
		MISCheckUtils.assertParam(runYear, "runYear");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
		
		PreparedStatement pst = null;
                Connection connection  = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PROPOSAL_RUN_BEAMLINE_STATEMENT);
			PstUtils.setLong(pst, 1, proposalPk);
			// Month is bound before year to match the placeholder order of
			// FIND_BY_PROPOSAL_RUN_BEAMLINE_STATEMENT.
			PstUtils.setInt(pst, 2, runMonth);
			PstUtils.setInt(pst, 3, runYear);
			PstUtils.setLong(pst, 4, beamlinePk);
			ResultSet rs = pst.executeQuery();
			// Only the first row is used; if several experiments match, the others are ignored.
			// The method returns null when none match.
			if (rs.next()) {
				return RsUtils.getLong(rs, "MES_NO");
			}
		} finally {
                    DAOUtils.closeConnection(pst, connection);
		}
		return null;
	}//findByProposal
	
	// Returns a collection with the PKs of all experiments with the given round and beamline PK
	public Collection findByRoundAndBeamline(Integer roundMonth, Integer roundYear, Long beamlinePk, boolean onlyAllocated) throws SQLException {
		// Checks parameter
		MISCheckUtils.assertParam(roundMonth, "roundMonth");
		MISCheckUtils.assertParam(roundYear, "roundYear");
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
		
		PreparedStatement pst = null;
                Connection connection  = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_ROUND_AND_BEAMLINE_STATEMENT);
			PstUtils.setInt(pst, 1, roundMonth);
			PstUtils.setInt(pst, 2, roundYear);
			PstUtils.setLong(pst, 3, beamlinePk);
			// When the flag string is 'N', the query skips the allocated-shifts filter.
			PstUtils.setString(pst, 4, MISStringUtils.changeBool2String(onlyAllocated));
			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (rs.next()) {
				while(!rs.isAfterLast()) {
					res.add(RsUtils.getLong(rs, "MES_NO"));
					rs.next();
				}
				return res;
			} else {
				return res;
			}
		} finally {
                    DAOUtils.closeConnection(pst, connection);
		}
	}//findByRoundAndBeamline
	
	// Returns the PK of the experiment with the given session PK
	public Long findByExpSession(Long expSessionPk) throws SQLException {
		// Checks parameter
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		
		PreparedStatement pst = null;
                Connection connection  = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_EXP_SESSION_STATEMENT);
			PstUtils.setLong(pst, 1, expSessionPk);
			ResultSet rs = pst.executeQuery();
			// A session row points to one experiment through PL_MES_NO, so the first row is the
			// answer; null means no session with that key.
			if (rs.next()) {
				return RsUtils.getLong(rs, "MES_NO");
			} else {
				return null;
			}
		} finally {
                    DAOUtils.closeConnection(pst, connection);
		}
	}//findByExpSession
	
	// Loads the experiment with the given PK
	public ExperimentVO load(Long pk) throws SQLException {
		// Checks parameter
		MISCheckUtils.assertParam(pk,"pk");
		
		// Loads experiment
		PreparedStatement pst = null;
                Connection connection  = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		ExperimentVO experiment = null;
		try {
			pst = connection.prepareStatement(LOAD_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			// No row means the key is unknown, the experiment is flagged erased or its proposal is
			// erased; in each case load returns null instead of throwing.
			if (rs.next()) {
				experiment = new ExperimentVO();
				experiment.setPk(RsUtils.getLong(rs, "MES_NO"));
				experiment.setProposalPk(RsUtils.getLong(rs, "MES_PROPOS_NO"));
				experiment.setBeamlinePk(RsUtils.getLong(rs, "MES_INSTR_NO"));
				experiment.setRequestedShifts(RsUtils.getInt(rs, "MES_UNI_DEM"));
				experiment.setAllocatedShifts(RsUtils.getInt(rs, "MES_UNI_ALL"));
				experiment.setMES_UNI_STAT(RsUtils.getInt(rs, "MES_UNI_STAT"));
				experiment.setProvisionalAllocatedShifts(RsUtils.getInt(rs, "MES_UNI_ALL_PR"));
				experiment.setExperimentYear(RsUtils.getInt(rs, "MES_YEAR"));
				experiment.setExperimentMonth(RsUtils.getInt(rs, "MES_MOIS"));
				// SHIFTS is the sum of shifts over active planning entries from the LOAD_STATEMENT
				// join.
				experiment.setPlannedShifts(RsUtils.getInt(rs,"SHIFTS"));
				// Reverses the changeTrue2Yes conversion that create and store apply.
				experiment.setAutomaticCreation(MISStringUtils.toBooleanObj(RsUtils.getString(rs,"MES_AUTOMATIC_CREATION")));
			}
		} finally {
                    DAOUtils.closeConnection(pst, connection);
		}
		return experiment;
	}//load
	
	// Stores the given experiment in DB
	public void store(ExperimentVO experiment) throws SQLException, VOValidateException {
		// Checks parameter
		MISCheckUtils.assertParam(experiment,"experiment");
		
		// Checks experiment
		checkAndCompleteData(experiment, false);
		
		// Stores experiment in database
		PreparedStatement pst = null;
                // checkAndCompleteData with create=false has already run, so an invalid VO throws
                // before any connection is opened.
                Connection connection  = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(STORE_STATEMENT);
			PstUtils.setLong(pst, 1, experiment.getProposalPk());
			PstUtils.setLong(pst, 2, experiment.getBeamlinePk());
			PstUtils.setInt(pst, 3, experiment.getRequestedShifts());
			PstUtils.setInt(pst, 4, experiment.getAllocatedShifts());
			PstUtils.setInt(pst, 5, experiment.getMES_UNI_STAT());
			PstUtils.setInt(pst, 6, experiment.getProvisionalAllocatedShifts());
			PstUtils.setInt(pst, 7, experiment.getExperimentYear());
			PstUtils.setInt(pst, 8, experiment.getExperimentMonth());
			// Only the modifier is refreshed; the creator written at insert time is left
			// unchanged.
			PstUtils.setString(pst, 9, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst, 10, MISStringUtils.changeTrue2Yes(experiment.getAutomaticCreation()));
			// The key is bound last because it feeds the WHERE clause that follows the SET list.
			PstUtils.setLong(pst, 11, experiment.getPk());
			int updateCount = pst.executeUpdate(); 
			// Zero rows means no row has this key. STORE_STATEMENT does not check MES_EFFACE, so a
			// soft-deleted row is still updated.
			if (updateCount < 1) {
				throw new SQLException("No rows have been updated");
			} else if (LOG.isDebugEnabled()) {
				LOG.debug("storeExperiment: updated "+updateCount+" rows");
			}
		} finally {
                    DAOUtils.closeConnection(pst, connection);
		}
	}//store
	
	// Checks the given experiment's data
	public void checkAndCompleteData(ExperimentVO vo, boolean create) throws VOValidateException {
		// Checks parameters
		MISCheckUtils.assertParam(vo, "vo");
		
		// Checks experiment's values
		vo.checkValues(create);
	}//checkAndCompleteData
}//ExperimentDAO
