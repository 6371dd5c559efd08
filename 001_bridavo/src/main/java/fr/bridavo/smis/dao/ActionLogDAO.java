package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.ActionLogVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * This <code>ActionLog</code> DAO allows tracking and getting of actions on
 * an object.<br>
 * <ul>
 * 	<li> <b>Should</b> be called to store each meaningful action on objects.</li>
 * 	<li> <b>Depends</b> on nothing.</li>
 * </ul>
 *
 * @see ActionLogVO
 */
public class ActionLogDAO {
	private static final Logger LOG = Logger.getLogger(ActionLogDAO.class);

	private static final String PK_SEQ = "SEQ_ACTLOG_NO";

	/**
	 * Ten placeholders for twelve columns: DCR and DDM take sysdate. Parameter 9 binds UCR and
	 * parameter 10 binds UDM.
	 */
	private static final String CREATE_STATEMENT =
			"INSERT INTO ACTION_LOG (" +
			" ACTLOG_NO," +
			" ACTLOG_ACTION_TYPE," +
			" ACTLOG_ACTION_NO," +
			" ACTLOG_ACTION," +
			" ACTLOG_ACTION_DETAILS," +
			" ACTLOG_SC_MAT," +
			" ACTLOG_DATE," +
			" ACTLOG_ADMIN," +
			" UCR," +
			" DCR," +
			" UDM," +
			" DDM" +
			" )" +
			" VALUES ( ?,?,?,?,?,?,?,?,?,sysdate,?,sysdate )";

	private static final String LOAD_STATEMENT =
			"SELECT" +
			" ACTLOG_NO," +
			" ACTLOG_ACTION_TYPE," +
			" ACTLOG_ACTION_NO," +
			" ACTLOG_ACTION," +
			" ACTLOG_ACTION_DETAILS," +
			" ACTLOG_SC_MAT," +
			" ACTLOG_DATE," +
			" ACTLOG_ADMIN" +
			" from ACTION_LOG where ACTLOG_NO = ?";

	private static final String FIND_BY_PK_STATEMENT =
			"SELECT ACTLOG_NO from ACTION_LOG where ACTLOG_NO = ?";

	/**
	 * Newest entries come first.
	 */
	private static final String FIND_BY_TYPE_AND_NO_STATEMENT =
			"SELECT ACTLOG_NO from ACTION_LOG where ACTLOG_ACTION_TYPE " +
			"= ? and ACTLOG_ACTION_NO = ? order by ACTLOG_DATE desc";

	/**
	 * Only the existence of a row matters, so a constant is selected.
	 */
	private static final String HAS_LOGS_STATEMENT =
			"SELECT 'Y' from ACTION_LOG where ACTLOG_ACTION_TYPE " +
			"= ? and ACTLOG_ACTION_NO = ?";


	private static ActionLogDAO instance = new ActionLogDAO();

	/**
	 * Better not allow the creation of a DAO.
	 */
	private ActionLogDAO() {
	}

	/**
	 * Singleton style.
	 * @return The single instance of this DAO.
	 */
	public static ActionLogDAO getInstance() {
		return instance;
	}

	/**
	 * Creates an <code>ActionLog</code> object in database.<br>
	 * <code>pk</code> is set from a new sequence value.<br>
	 * Also sets date to <code>today()</code> if not set.
	 * @param vo New <code>ActionLog</code> object (date or timestamp maybe non <code>null</code>).
	 * @return The <code>pk</code> modified Value obect.
	 * @throws SQLException Database exception.
	 * @throws VOValidateException Value object validation exception.
	 */
	public ActionLogVO create(ActionLogVO vo) throws SQLException, VOValidateException {
		// This also performs the null check on vo. It defaults the date before the insert binds
		// it.
		checkAndCompleteData(vo, true);

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		Long newPk = null;
		try {
			newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
			vo.setPk(newPk);

			pst = connection.prepareStatement(CREATE_STATEMENT);
			PstUtils.setLong(pst, 1, vo.getPk());
			PstUtils.setString(pst, 2, vo.getType());
			PstUtils.setLong(pst, 3, vo.getVoPk());
			PstUtils.setString(pst, 4, vo.getAction());
			PstUtils.setString(pst, 5, vo.getDetails());
			// The user key is stored in ACTLOG_SC_MAT.
			PstUtils.setLong(pst, 6, vo.getUserPk());
			PstUtils.setTimestamp(pst, 7, vo.getDate());
			// ACTLOG_ADMIN holds the string form from changeTrue2Yes. load turns it back with
			// toBooleanObj, so the two conversions must agree.
			PstUtils.setString(pst, 8, MISStringUtils.changeTrue2Yes(vo.getAdmin()));
			PstUtils.setString(pst, 9, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst, 10, MISApplicationProperties.getInstance().getProperty("app.name"));

			if(pst.executeUpdate() < 1) {
				throw new SQLException("No rows have been updated");
			}
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
		return vo;
	}

	/**
	 * Check <code>ActionLogVO</code> object in database.
	 * @param pk Value object primary key to check.
	 * @return The <code>pk</code> or <code>null</code> if not in database.
	 * @throws SQLException Database exception.
	 */
	public Long findByPK(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			if(!rs.next()) {
				return null;
			}
			// Equal to the pk argument, since the query matches on ACTLOG_NO.
			return RsUtils.getLong(rs,"ACTLOG_NO");
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Finds <code>ActionLog</code> entries in database and put their
	 * <code>pk</code> in a collection by descending date.
	 * @param type Type of the concerned object.
	 * @param voPk Primary key of the concerned object.
	 * @return A collection of <code>Long</code> pks that can be used with {@link #load(Long)}.
	 * @throws SQLException Database exception.
	 */
	public Collection findByTypeAndVoPk(String type, Long voPk) throws SQLException {
		MISCheckUtils.assertStringParam(type, "type");
		MISCheckUtils.assertParam(voPk, "voPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_BY_TYPE_AND_NO_STATEMENT);
			PstUtils.setString(pst, 1, type);
			PstUtils.setLong(pst, 2, voPk);
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			// With no match, an empty list is returned, never null.
			if(!rs.next()) {
				return res;
			}
			while(!rs.isAfterLast()) {
				res.add( RsUtils.getLong(rs,"ACTLOG_NO") );
				rs.next();
			}
			return res;
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Checks if some <code>ActionLog</code> entries are referencing
	 * the specified object.
	 * @param type Type of the concerned object.
	 * @param voPk Primary key of the concerned object.
	 * @return <code>true</code> if some <code>ActionLogs</code> are saved else <code>false</code>.
	 * @throws SQLException Database exception.
	 */
	public boolean hasLogs(String type, Long voPk) throws SQLException {
		MISCheckUtils.assertStringParam(type, "type");
		MISCheckUtils.assertParam(voPk, "voPk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(HAS_LOGS_STATEMENT);
			PstUtils.setString(pst, 1, type);
			PstUtils.setLong(pst, 2, voPk);
			ResultSet rs = pst.executeQuery();
			ArrayList res = new ArrayList();
			// True as soon as one row exists. Further rows are not read.
			return rs.next();
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * Loads the <code>ActionLog</code> object from database to a value object.
	 * @param pk Value objet primary key to load.
	 * @return Loaded value object or <code>null</code> if not in database.
	 * @throws SQLException Database exception.
	 */
	public ActionLogVO load(Long pk) throws SQLException {
		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		ActionLogVO vo = null;
		try {
			pst = connection.prepareStatement(LOAD_STATEMENT);
			PstUtils.setLong(pst, 1, pk);

			ResultSet rs = pst.executeQuery();
			if(!rs.next()) {
				return null;
			}
			vo = new ActionLogVO();
			vo.setPk(RsUtils.getLong(rs,"ACTLOG_NO"));
			vo.setType(RsUtils.getString(rs,"ACTLOG_ACTION_TYPE"));
			vo.setVoPk(RsUtils.getLong(rs,"ACTLOG_ACTION_NO"));
			vo.setAction(RsUtils.getString(rs,"ACTLOG_ACTION"));
			vo.setDetails(RsUtils.getString(rs,"ACTLOG_ACTION_DETAILS"));
			vo.setUserPk(RsUtils.getLong(rs,"ACTLOG_SC_MAT"));
			vo.setDate(RsUtils.getTimestamp(rs,"ACTLOG_DATE"));
			vo.setAdmin(MISStringUtils.toBooleanObj(RsUtils.getString(rs,"ACTLOG_ADMIN")));
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
		return vo;
	}

	/**
	 * Check and complete the <code>ActionLog</code> object.<br>
	 * On creation, the date is set to today if not set.
	 * @param vo Value object to check and complete (must not be <code>null</code>).
	 * @param create If true, <code>pk</code> should not be set, otherwise it must be set.
	 * @throws VOValidateException Validation value object exception.
	 */
	public void checkAndCompleteData(ActionLogVO vo, boolean create) throws VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		if(create) {
			// The pk is rejected with an unchecked IllegalArgumentException, not
			// VOValidateException, because create takes it from SEQ_ACTLOG_NO.
			if(vo.getPk() != null) {
				throw new IllegalArgumentException("Primary key is already set! This must be done automatically. Please, set it to null!");
			}
			// A date set by the caller is kept. Only a missing date is defaulted from
			// MISDateUtils.getTodayAsSQLDate.
			if(vo.getDate() == null) {
				vo.setDate(MISDateUtils.getTodayAsSQLDate());
			}
		} else if(vo.getPk() == null) {
			throw new IllegalArgumentException("Primary key is not set for update!");
		}
		// This runs after the date default, so checkValues sees the completed object.
		vo.checkValues(create);
	}
}
