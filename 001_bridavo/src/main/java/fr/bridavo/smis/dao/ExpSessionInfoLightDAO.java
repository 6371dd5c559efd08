package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.dao.utils.VOMappingHelper;
import fr.bridavo.smis.vos.ExpSessionInfoLightVO;
import fr.bridavo.utils.MISCheckUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Singleton read-only lookups of experiment sessions. Only rows with PL_ETAT 'A' and no EFFACE
 * mark on the session, measure or proposal are seen.
 */
public class ExpSessionInfoLightDAO {
	private final static Logger LOG = Logger.getLogger(ExpSessionInfoLightDAO.class);

	private static final String PK_SEQ = "SEQ_PL_NO";
	private static final String SELECT_ALL_STATEMENT =
	"SELECT DISTINCT" +
	" PL_NO," +
	" PL_MES_NO," +
	" PL_DATE_DEB," +
	" PL_DATE_FIN," +
	" PL_ETAT," +
	" PL_SHIFTS," +
	" PL_PERDUS," +
	" PL_NO_SHIFTS," +
	" PL_COM," +
	" PL_NO_REMB ," +
	" PL_JOINT_EXP," +
	" PROPOS_NO," +
	" PROPOS_CATEG_CODE," +
	" PROPOS_CATEG_CPT," +
	" PROPOS_TIT1," +
	" PROPSBM_TYPE_PROPOSAL," +
	" PROPSBM_EXPGROUP_NO," +
	" LC_NO," +
	" SC_MAT," +
	" SC_NOM," +
	" SC_PRENOM," +
	" SC_TITRE," +
	" SC_TEL," +
	" SC_BIT," +
	" INSTR_NO," +
	" INSTR_NOM";
	
	/**
	 * The LC_NO subselect keeps only the local contact with the smallest LC_NO for the session, so
	 * it joins to one contact and one scientist. A session without a local contact, PROPSBM row or
	 * instrument is not loaded.
	 */
	private static final String LOAD_STATEMENT = SELECT_ALL_STATEMENT + " from PLANNING, MESURE, PROPOSAL, PROPSBM, LOCAL_CONTACTS, SCIENTIFIQUE, INSTRUMENT" +
	" where PL_NO = ?" +
	" and PL_EFFACE is null" +
	" and PL_ETAT = 'A'" +
	" and PL_MES_NO = MES_NO" +
	" and MES_EFFACE is null" +
	" and MES_PROPOS_NO = PROPOS_NO" +
	" and PROPSBM_NO = PROPOS_PROPSBM_NO" +
	" and LC_NO in (SELECT min (A.LC_NO) FROM   LOCAL_CONTACTS A  WHERE   A.LC_PL_NO = PL_NO)" +
	" and LC_SC_MAT = SC_MAT" +
	" AND MES_INSTR_NO = INSTR_NO" +
	" and PROPOS_EFFACE is null";
	
	/**
	 * Lighter join than LOAD_STATEMENT, with no PROPSBM, SCIENTIFIQUE or INSTRUMENT. A pk found
	 * here can still give null from load.
	 */
	private static final String FIND_BY_PK_STATEMENT =
	"SELECT PL_NO from PLANNING, MESURE, PROPOSAL, LOCAL_CONTACTS" +
	" where PL_NO = ?" +
	" and PL_EFFACE is null" +
	" and PL_ETAT = 'A'" +
	" and PL_MES_NO = MES_NO" +
	" and MES_EFFACE is null" +
	" and LC_NO in (SELECT min (A.LC_NO) FROM   LOCAL_CONTACTS A  WHERE   A.LC_PL_NO = PL_NO)" +
	" and MES_PROPOS_NO = PROPOS_NO" +
	" and PROPOS_EFFACE is null";
	
	/**
	 * DISTINCT plus the single-contact filter give each session once, with the newest pk first.
	 */
	private static final String FIND_BY_PROPOSAL_STATEMENT =
	"select distinct pl_no" +
	" from planning, mesure, proposal, local_contacts" +
	" where mes_propos_no = propos_no" +
	" and pl_mes_no = mes_no" +
	" and LC_NO in (SELECT min (A.LC_NO) FROM   LOCAL_CONTACTS A  WHERE   A.LC_PL_NO = PL_NO)" +	
	" and propos_efface IS NULL" +
	" and MES_EFFACE is NULL" +
	" and PROPOS_EFFACE is null" +
	" and propos_no = ?" +
	" and pl_efface is null" +
	" and pl_etat = 'A'" +
	" order by pl_no desc";
	/**
	 * Oracle date minus a number subtracts days. With 30, only sessions starting strictly after
	 * now minus 30 days match.
	 */
	private static final String FIND_BY_PROPOSAL_RECENT_STATEMENT =
	"select distinct pl_no" +
	" from planning, mesure, proposal, local_contacts " +
	" where mes_propos_no = propos_no" +
	" and pl_mes_no = mes_no" +
	" and propos_efface IS NULL" +
	" and MES_EFFACE is NULL" +
	" and PROPOS_EFFACE is null" +
	" and propos_no = ?" +
	" and pl_efface is null" +
	" and pl_etat = 'A'" +
	" and pl_date_deb > (sysdate - ?)" +
	" and LC_NO in (SELECT min (A.LC_NO) FROM   LOCAL_CONTACTS A  WHERE   A.LC_PL_NO = PL_NO)" +
	" order by pl_no desc";
	
	private static ExpSessionInfoLightDAO instance = new ExpSessionInfoLightDAO();

	private ExpSessionInfoLightDAO() {
		super();
	}

	public static ExpSessionInfoLightDAO getInstance() {
		return instance;
	}

	/**
	 * Find an Experiment session by its primary key
	 * @param pk primary key of the Experiment session
	 * @return primary key if the experiement session is found, null otherwise
	 * @throws SQLException
	 */
	public Long findByPK(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
			PstUtils.setLong(pst, 1, pk);

			ResultSet rs = pst.executeQuery();

			if (rs.next()) {
				// This is only an existence check, and it returns the argument itself.
				return pk;
			}
			else {
				return null;
			}

		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Find all experiment session whiwh refers to a given proposal
	 * Note: Only sessions which refers to the main local contact are taken into account
	 * in order to avoid duplicates several local contacts are linked to a experiment session
	 * @param proposalPk primary key of the proposal
	 * @return Collection empty if no experiment session found
	 * @throws SQLException
	 */
	public Collection findByProposalPk(Long proposalPk) throws SQLException {
		MISCheckUtils.assertParam(proposalPk, "proposalPk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(FIND_BY_PROPOSAL_STATEMENT);
			PstUtils.setLong(pst, 1, proposalPk);

			ResultSet rs = pst.executeQuery();
			// Empty rather than null when nothing matches.
			Collection res = new ArrayList();
			// check if there was at least one result
			if (!rs.next()) {
				return res;
			}

			// yes there was at least one id
			// Loop to collect ids from rs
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
	 * Find all experiment session whiwh refers to a given proposal
	 * and for which the start date is after the current date minus nbDays
	 * Note: Only sessions which refers to the main local contact are taken into account
	 * in order to avoid duplicates several local contacts are linked to a experiment session
	 * @param proposalPk primary key of the proposal
	 * @param nbDays number of days before the current date, 30 if null
	 * @return Collection empty if no experiment session found
	 * @throws SQLException
	 */
	public Collection findByProposalRecentPk(Long proposalPk, Integer nbDays) throws SQLException {
		MISCheckUtils.assertParam(proposalPk, "proposalPk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		// Null means 30 days. Zero or negative values are passed through, so -7 matches only
		// sessions starting more than 7 days from now.
		Integer nb = 30;
		if(nbDays != null) {
			nb = nbDays;
		}
		
		try {
			pst = connection.prepareStatement(FIND_BY_PROPOSAL_RECENT_STATEMENT);
			PstUtils.setLong(pst, 1, proposalPk);
			PstUtils.setInt(pst, 2, nb);

			ResultSet rs = pst.executeQuery();
			// Empty rather than null when nothing matches.
			Collection res = new ArrayList();
			// check if there was at least one result
			if (!rs.next()) {
				return res;
			}

			// yes there was at least one id
			// Loop to collect ids from rs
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
	 * Load an experiment session related to a given primary key
	 * @param pk primary key of the experiment session to load
	 * @return Loaded ExpSession, null otherwise
	 * @throws SQLException if the query fails
	 */
	public ExpSessionInfoLightVO load(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		ExpSessionInfoLightVO expSession = null;

		try {
			pst = connection.prepareStatement(LOAD_STATEMENT);
			PstUtils.setLong(pst, 1, pk);

			ResultSet rs = pst.executeQuery();
			// check if there was at least one result
			if (!rs.next()) {
				return null;
			}

			// Only the first row is mapped, and any further rows are ignored.
			expSession = VOMappingHelper.buildExpSessionInfoLight(rs);

		}
		finally {
			DAOUtils.closeConnection(pst, connection);
		}

		return expSession;
	}
}
