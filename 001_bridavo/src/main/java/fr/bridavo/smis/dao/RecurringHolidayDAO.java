package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.RecurringHolidayVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISNumberUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Data Access Object for fr.bridavo.smis.vos.RecurringHolidayVO value objects.
 */
public class RecurringHolidayDAO {

	
	private static final Logger LOG = Logger.getLogger(RecurringHolidayDAO.class);

	private static final String PK_SEQ =
		"SCHEDULE.SEQ_PERM_HOLID_NO";

	private static final String LOAD_STATEMENT =
		"SELECT PERM_HOLID_NO, PERM_HOLID_DAY, PERM_HOLID_MONTH " +
		", PERM_HOLID_COMMENT1  " +
		", PERM_HOLID_COMMENT2  " +
		", PERM_HOLID_RTT  " +

		"from SCHEDULE.PERMANENT_HOLIDAYS where PERM_HOLID_NO = ? " +
		"and PERM_HOLID_EFFACE is null";

	/**
	 * Ten columns but only eight placeholders: DCR and DDM take the database sysdate, so binding
	 * indexes 6 to 8 map to UCR, UDM and PERM_HOLID_RTT.
	 */
	private static final String CREATE_STATEMENT =
		"INSERT INTO SCHEDULE.PERMANENT_HOLIDAYS " +
		"( " +
		" PERM_HOLID_NO, " +
		" PERM_HOLID_DAY, " +
		" PERM_HOLID_MONTH, " +
		" PERM_HOLID_COMMENT1, " +
		" PERM_HOLID_COMMENT2 " +
		", UCR, DCR, UDM, DDM " +
		", PERM_HOLID_RTT " +
		") " +
		" VALUES " +
		"( ?,?,?,?,?,?,sysdate,?,sysdate,?" +
		")";

	private static final String STORE_STATEMENT =
		"UPDATE SCHEDULE.PERMANENT_HOLIDAYS SET " +
		" PERM_HOLID_DAY = ?, " +
		" PERM_HOLID_MONTH = ?, " +
		" PERM_HOLID_COMMENT1 = ?, " +
		" PERM_HOLID_COMMENT2 = ?, " +

		" UDM = ?, DDM = sysdate " +
		" , PERM_HOLID_RTT = ? " +
		" where PERM_HOLID_NO = ?";

	/**
	 * Removal is a soft delete. Every finder and load skips rows with PERM_HOLID_EFFACE set, so a
	 * removed holiday disappears from reads but keeps its key.
	 */
	private static final String REMOVE_STATEMENT =
		"UPDATE SCHEDULE.PERMANENT_HOLIDAYS SET PERM_HOLID_EFFACE = 'Y' WHERE PERM_HOLID_NO = ?";

	private static final String FIND_BY_PK_STATEMENT =
		"SELECT PERM_HOLID_NO from SCHEDULE.PERMANENT_HOLIDAYS where PERM_HOLID_NO = ? and PERM_HOLID_EFFACE is null";
	private static final String FIND_ALL_STATEMENT =
		"SELECT PERM_HOLID_NO from SCHEDULE.PERMANENT_HOLIDAYS where  PERM_HOLID_EFFACE is null order by PERM_HOLID_MONTH,  PERM_HOLID_DAY";
	private static final String FIND_HOLIDAY_FOR_DATE_STATEMENT =
		"SELECT PERM_HOLID_NO from SCHEDULE.PERMANENT_HOLIDAYS where " +
		"PERM_HOLID_DAY = ? and PERM_HOLID_MONTH = ? " +
		" and PERM_HOLID_EFFACE is null";
	private static final String FIND_HOLIDAY_BY_DESC_STATEMENT =
		"SELECT PERM_HOLID_NO from SCHEDULE.PERMANENT_HOLIDAYS where " +
		"( trim(upper( PERM_HOLID_COMMENT1))  like '%' || trim(upper (?)) || '%' " +
		"or trim(upper( PERM_HOLID_COMMENT2))  like '%' || trim(upper (?)) || '%' ) " +
		"and PERM_HOLID_EFFACE is null";
		
	private String GET_NUMBER_OF_RECURRING_DAYS =
		"select count(*) from SCHEDULE.PERMANENT_HOLIDAYS where PERM_HOLID_EFFACE is null";

	/**
	 * Created eagerly when the class loads. The class keeps no per-call state, and each method
	 * opens and closes its own connection.
	 */
	private static RecurringHolidayDAO instance =
		new RecurringHolidayDAO();


	/**
	 * Private Constructor.
	 * Use getInstance() to get the instance (Singleton pattern).
	 */
	private RecurringHolidayDAO() {
	}

	/**
	 * Get the unique instance.
	 * @return the DAO instance
	 */
	public static RecurringHolidayDAO getInstance(){
		return instance;
	}

 	/**
 	 * Checks that a RecurringHoliday instance exists for the given primary key.
 	 * @param pk
 	 * @return the primary key if it is found, null otherwise
 	 */
	public Long findByPK(Long pk)
	throws SQLException {

		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {

			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);

    		PstUtils.setLong(pst, 1, pk);
    		ResultSet rs = pst.executeQuery();
    		if (!rs.next()) return null; // no instance: return null
    		// Returns the argument itself once a matching active row exists. No column is read.
    		return pk;

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

 	/**
 	 * Find the RecurringHoliday instance falling on the given day and month.
 	 * @param day , month
 	 * @return the primary key if it is found, null otherwise
 	 */
	public Long findByDate(Integer day , Integer month)
	throws SQLException {

		MISCheckUtils.assertParam(day, "day");
		MISCheckUtils.assertParam(month, "month");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_HOLIDAY_FOR_DATE_STATEMENT);
    		PstUtils.setInt(pst, 1, day);
    		PstUtils.setInt(pst, 2, month);
    		ResultSet rs = pst.executeQuery();
    		// Only the first matching row is returned. On create, isUnique keeps a second active
    		// holiday from being added on the same date.
    		if (!rs.next()) return null; // no instance: return null
    		return RsUtils.getLong(rs, "PERM_HOLID_NO");

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

 	/**
 	 * Find the RecurringHoliday instances whose comments contain the given text.
 	 * @param comment
 	 * @return the primary keys found, an empty collection if none
 	 */
	public Collection findByDescription(String comment)
	throws SQLException {

		MISCheckUtils.assertParam(comment, "comment");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_HOLIDAY_BY_DESC_STATEMENT);
    		// The same trimmed, upper-cased text is bound twice. A row matches when it appears
    		// anywhere in either comment, ignoring case and surrounding spaces.
    		PstUtils.setString(pst, 1, comment.trim().toUpperCase());
    		PstUtils.setString(pst, 2, comment.trim().toUpperCase());
    		ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
    		// The cursor is advanced once here, and the loop then reads the current row before
    		// advancing again. It stops when the cursor passes the last row.
    		if (!rs.next()) return res; // no instance: return an empty collection
			while (!rs.isAfterLast()) {
    			res.add(RsUtils.getLong(rs, "PERM_HOLID_NO"));

				rs.next();
			}
			return res;

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

 	/**
 	 * Find all the RecurringHoliday instances, ordered by month and day.
 	 * @return the primary keys found, an empty collection if none
 	 */
	public Collection findAll()
	throws SQLException {

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(FIND_ALL_STATEMENT);
    		ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
    		if (!rs.next()) return res; // no instance: return an empty collection
			while (!rs.isAfterLast()) {
    			res.add(RsUtils.getLong(rs, "PERM_HOLID_NO"));

				rs.next();
			}
			return res;

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

 	/**
 	 * Loads a RecurringHolidayVO instance from the given primary key.
 	 * @param pk the primary key
 	 * @return the instance if it is found, null otherwise
 	 */
	public RecurringHolidayVO load(Long pk)
	throws SQLException {

		MISCheckUtils.assertParam(pk, "pk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		RecurringHolidayVO holiday = null;
		try {

			pst = connection.prepareStatement(LOAD_STATEMENT);

    		PstUtils.setLong(pst, 1, pk);
    		ResultSet rs = pst.executeQuery();
    		if (!rs.next()) return null; // no instance: return null

    		holiday = new RecurringHolidayVO();
			holiday.setPk(RsUtils.getLong(rs, "PERM_HOLID_NO"));
			holiday.setDay(RsUtils.getInt(rs, "PERM_HOLID_DAY"));
			holiday.setMonth(RsUtils.getInt(rs, "PERM_HOLID_MONTH"));
			holiday.setComment(RsUtils.getString(rs, "PERM_HOLID_COMMENT1"));
			holiday.setCommentInFrench(RsUtils.getString(rs, "PERM_HOLID_COMMENT2"));
			// The numeric RTT column is converted to a Boolean object here, the reverse of the
			// conversion done in create and store.
			holiday.setRtt(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PERM_HOLID_RTT")));

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
		return holiday;
	}


	/**
	 * Creates a new RecurringHoliday instance in the database with valid data.
	 * And sets the primary key on the value object
	 * 
	 * @param vo the value object
	 */
	public RecurringHolidayVO create(RecurringHolidayVO vo)
	throws SQLException, VOValidateException {

		MISCheckUtils.assertParam(vo, "vo");
		checkAndCompleteData(vo, true);

		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		Long newPk = null;
		try {
			// Retrieve the next PK
			newPk =	DAOUtils.getNextSequenceValue("SCHEDULE.SEQ_PERM_HOLID_NO", connection);

			// The key is set on the value object before the insert runs. If the insert throws, the
			// caller's object still carries the consumed sequence value.
			vo.setPk(newPk);
			pst =
			connection.prepareStatement(CREATE_STATEMENT);

			PstUtils.setLong(pst, 1, vo.getPk());
			PstUtils.setInt(pst, 2, vo.getDay());
			PstUtils.setInt(pst, 3, vo.getMonth());
			PstUtils.setString(pst, 4, vo.getComment());
			PstUtils.setString(pst, 5, vo.getCommentInFrench());
			// The application name fills both the creator and the last modifier columns.
			PstUtils.setString(pst, 6, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst, 7, MISApplicationProperties.getInstance().getProperty("app.name"));
			// RTT is stored as a number and turned back into a Boolean in load.
			PstUtils.setInt(pst, 8, MISNumberUtils.changeBool2Number(vo.getRtt()));

			if (pst.executeUpdate() < 1) {
				throw new SQLException("No rows have been updated");
			}

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
		return vo;

	}


	/**
	 * Stores the value object in the database and checks for the data validity first
	 * 
	 * @param vo the value object 
	 */
	public void store(RecurringHolidayVO vo)
	throws SQLException, VOValidateException {
		MISCheckUtils.assertParam(vo, "vo");
		checkAndCompleteData(vo, false);
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {

			pst = connection.prepareStatement(STORE_STATEMENT);
			PstUtils.setInt(pst, 1, vo.getDay());
			PstUtils.setInt(pst, 2, vo.getMonth());
			PstUtils.setString(pst, 3, vo.getComment());
			PstUtils.setString(pst, 4, vo.getCommentInFrench());
			PstUtils.setString(pst, 5, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setInt(pst, 6, MISNumberUtils.changeBool2Number(vo.getRtt()));
			PstUtils.setLong(pst, 7, vo.getPk());
			
			int updateCount = pst.executeUpdate();
    		if (updateCount < 1) {
    			throw new SQLException("No rows have been updated");
    		}
    		if (LOG.isDebugEnabled()) {
    			LOG.debug("store: updated "+updateCount+" rows");
    		}

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
		
	}

	/**
	 * Marks the RecurringHoliday instance as deleted in the database given its primary key.
	 * 
	 * @param pk the primary key
	 */
	public void remove(Long pk)
	throws SQLException {

		MISCheckUtils.assertParam(pk, "pk");
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		try {
			pst = connection.prepareStatement(REMOVE_STATEMENT);

			PstUtils.setLong(pst, 1, pk);

			// The update matches on the key alone, so removing an already marked row still counts
			// one row and does not throw. Only an unknown key raises the exception.
			int updateCount = pst.executeUpdate();
    		if (updateCount < 1) {
    			throw new SQLException("No rows have been marked deleted");
    		}

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}

	}

	public int selectNumberOfRecurringDays()
	throws SQLException {
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		ResultSet rs = null;
		try {
			pst = connection.prepareStatement(GET_NUMBER_OF_RECURRING_DAYS);
			rs = pst.executeQuery();
			// count(*) always yields exactly one row, so no check on next() is needed. Only rows
			// not marked deleted are counted.
			rs.next();
			return RsUtils.getInt(rs, 1);
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	
	/**
	 * Checks if the data inside the value object is valid 
	 * @param vo The value object used to the check the data
	 * @param create true when the check is done on create, false when on store
	 * @throws VOValidateException
	 */
	public void checkAndCompleteData(RecurringHolidayVO vo, boolean create) 
	throws VOValidateException {
		
		MISCheckUtils.assertParam(vo, "vo");
		vo.checkValues(create);
		
		try {

			VOValidateException e = VOValidateException.getStdMsgException();
			// see if no holiday exists on this date before insert
			if (create) { e.testForError(isUnique(vo), "code", "vo.errors.notunique"); }

			if (e.hasErrorProperties()) { throw e; }

		} catch (SQLException e) {
			LOG.error("checkAndCompleteData: could not complete data check",e);
			throw new VOValidateException("Could not check data consistency: "+e.getMessage());
		}
	}
	
	/**
	 * Test if no other recurring holiday exists on the same day and month
	 * 
	 * @param vo The value object containing the day and month
	 * @return true if it is unique, false otherwise
	 */
	private boolean isUnique(RecurringHolidayVO vo) 
	throws SQLException {
		
		// Runs before the day and month check, so a value object without a comment fails here even
		// when it has no date.
		MISCheckUtils.assertParam(vo.getComment(), "comment");
		
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		ResultSet rs = null;
		try {
			// With no month or day there is nothing to compare, so the date counts as unique. The
			// connection opened above is still closed by the finally block.
			if (vo.getMonth()==null || vo.getDay()==null) return true; // no month or day specified!
			pst = connection.prepareStatement(FIND_HOLIDAY_FOR_DATE_STATEMENT);
			PstUtils.setInt(pst, 1, vo.getDay());
			PstUtils.setInt(pst, 2, vo.getMonth());
			rs = pst.executeQuery();
			if (rs.next()) return false; // there is a record in db
			else return true; // no holiday on that date
		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
}
