package fr.bridavo.smis.dao;

import fr.bridavo.db.CstUtils;
import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ExpSessionCommentVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

/**
 * Singleton DAO. Each public method takes its own connection from "jdbc/SMIS-DS" and passes
 * statement and connection to DAOUtils.closeConnection in finally, even when the call throws.
 */
public class ExpSessionCommentDAO {
	private final static Logger LOG = Logger.getLogger(ExpSessionCommentDAO.class);
	
	private static final String PK_SEQ = "SEQ_PLCOM_NO";
	private static final String CREATE_STATEMENT = "{?= call Esrf_Smisserver_Dao_Pkg.expSessionCommentDAO_create(?,?,?)}";
	private static final String REMOVE_STATEMENT = "{call Esrf_Smisserver_Dao_Pkg.expSessionCommentDAO_remove(?)}";
	private static final String REMOVE_ALL_STATEMENT = "{call Esrf_Smisserver_Dao_Pkg.expSessionCommentDAO_removeAll(?)}";
	private static final String STORE_STATEMENT = "{call Esrf_Smisserver_Dao_Pkg.expSessionCommentDAO_store(?,?,?,?)}";
	private static final String ADJUST_STATEMENT = "{call Esrf_Smisserver_Dao_Pkg.expSessionCommentDAO_adjust(?,?)}";
	/**
	 * The join gives one row per comment and shift pair. Ordering by PLCOM_NO, then COMSH_SHIFT,
	 * keeps each comment's rows together with shifts ascending. Rows marked in either EFFACE
	 * column are skipped, and a comment without a live shift row is never returned.
	 */
	private static final String FIND_BY_EXP_SESSION_STATEMENT =
	"SELECT" +
	" PLCOM_NO," +
	" PLCOM_PL_NO," +
	" PLCOM_COMMENT," +
	" COMSH_SHIFT" +
	" FROM COMMENT_SHIFT, PLANNING_COMMENT" +
	" WHERE COMSH_EFFACE IS NULL" +
	" AND COMSH_PLCOM_NO = PLCOM_NO" +
	" AND PLCOM_PL_NO = ?" +
	" AND PLCOM_EFFACE IS NULL" +
	" ORDER BY PLCOM_NO, COMSH_SHIFT";

	private static ExpSessionCommentDAO instance = new ExpSessionCommentDAO();

	private ExpSessionCommentDAO() {
		super();
	}

	public static ExpSessionCommentDAO getInstance() {
		return instance;
	}

	/**
	 * Create new comment in base
	 * @param vo ExpSessionCommentVO to insert
	 * @return new created vo
	 * @throws SQLException
	 */
	public ExpSessionCommentVO create(ExpSessionCommentVO vo) throws SQLException, VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		// Validation runs before a connection is taken, so an invalid vo fails without touching
		// the database.
		this.checkAndCompleteData(vo, true);
		CallableStatement cst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {

			cst = connection.prepareCall(CREATE_STATEMENT);
			// Out parameter 1 receives the new primary key from the stored function, so the inputs
			// start at index 2.
			cst.registerOutParameter(1, Types.BIGINT);
			int param = 2;
			CstUtils.setLong(cst, param++, vo.getExpSessionPk());
			CstUtils.setString(cst, param++, vo.getComment());
			CstUtils.setArrayAsStrArray(cst, param++, vo.getShifts());
			int nb = cst.executeUpdate();
			// A count below 1 is treated as no key returned, and vo keeps its old pk.
			if (nb < 1) {
				throw new SQLException("No new primary key has been returned");
			}
			vo.setPk(CstUtils.getOutParamLong(cst, 1));
		}

		finally {
			DAOUtils.closeConnection(cst, connection);
		}
		// The same instance that was passed in, now carrying the generated pk.
		return vo;
	}

	/**
	 * remove comment
	 * @param pk primary of the comment to remove
	 * @throws SQLException
	 */
	public void remove(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");

		CallableStatement cst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {

			cst = connection.prepareCall(REMOVE_STATEMENT);
			CstUtils.setLong(cst, 1, pk);
			cst.executeUpdate();
		}

		finally {
			DAOUtils.closeConnection(cst, connection);
		}
	}

	/**
	 * remove all comments related to a session
	 * @param expSessionPk primary key of the session
	 * @throws SQLException
	 */
	public void removeAll(Long expSessionPk) throws SQLException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		CallableStatement cst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			cst = connection.prepareCall(REMOVE_ALL_STATEMENT);
			CstUtils.setLong(cst, 1, expSessionPk);
			cst.executeUpdate();
		}

		finally {
			DAOUtils.closeConnection(cst, connection);
		}
	}

	/**
	 * Find all comments related to an experiment session
	 * @param expSessionPk primary key of the experiment
	 * @return Array of ExpSessionCommentVO, null if none found
	 * @throws SQLException
	 */
	public ExpSessionCommentVO[] findByExpSession(Long expSessionPk) throws SQLException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			pst = connection.prepareStatement(FIND_BY_EXP_SESSION_STATEMENT);
			PstUtils.setLong(pst, 1, expSessionPk);

			ResultSet rs = pst.executeQuery();

			// Returns null, not an empty array, when the session has no comments.
			if (!rs.next()) {
				return null;
			}

			// Keyed by comment pk, in insertion order, so the array follows PLCOM_NO order. Rows
			// (5,1),(5,2),(7,1) give comment 5 with shifts 1 and 2, and comment 7 with shift 1.
			LinkedHashMap comments = new LinkedHashMap();

			// The cursor is already on the first row from the check above, and isAfterLast ends
			// the loop.
			while (!rs.isAfterLast()) {
				Long pk = RsUtils.getLong(rs, "PLCOM_NO");
				ExpSessionCommentVO vo = (ExpSessionCommentVO)comments.get(pk);

				if (vo == null) {
					vo = new ExpSessionCommentVO();

					vo.setPk(pk);
					vo.setExpSessionPk(RsUtils.getLong(rs, "PLCOM_PL_NO"));
					vo.setComment(RsUtils.getString(rs, "PLCOM_COMMENT"));
					comments.put(pk, vo);
				}

				// Every row adds its shift, including the row that created the VO.
				vo.addShift(RsUtils.getInt(rs, "COMSH_SHIFT"));
				rs.next();
			}

			ExpSessionCommentVO[] tmpArray = new ExpSessionCommentVO[comments.size()];
			return (ExpSessionCommentVO[])((ExpSessionCommentVO[])comments.values().toArray(tmpArray));

		}

		finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Store comment for a session
	 * @param vo ExpSessionCommentVO to store
	 * @throws SQLException the query fails
	 */
	public void store(ExpSessionCommentVO vo) throws SQLException, VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		this.checkAndCompleteData(vo, false);

		CallableStatement cst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {
			cst = connection.prepareCall(STORE_STATEMENT);
			CstUtils.setLong(cst, 1, vo.getPk());
			CstUtils.setLong(cst, 2, vo.getExpSessionPk());
			CstUtils.setString(cst, 3, vo.getComment());
			CstUtils.setArrayAsStrArray(cst, 4, vo.getShifts());
			cst.executeUpdate();
		}

		finally {
			DAOUtils.closeConnection(cst, connection);
		}
	}

	/**
	 * Adjust the shift comments of a session
	 * @param expSessionPk precise the session
	 * @param shifts shift number passed to the adjustment
	 * @throws SQLException
	 */
	public void adjust(Long expSessionPk, int shifts) throws SQLException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		CallableStatement cst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

		try {

			cst = connection.prepareCall(ADJUST_STATEMENT);
			CstUtils.setLong(cst, 1, expSessionPk);
			CstUtils.setInt(cst, 2, new Integer(shifts));
			cst.executeUpdate();
		}

		finally {
			DAOUtils.closeConnection(cst, connection);
		}
	}

	/**
	 * Check and complete vo values before any database action
	 * @param vo vo to check
	 * @param create if it's for a create, otherwise for a store
	 * @throws VOValidateException if vo is not valid
	 */
	public void checkAndCompleteData(ExpSessionCommentVO vo, boolean create) throws VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		// The create flag is forwarded, so create and store can validate differently.
		vo.checkValues(create);
	}

}
