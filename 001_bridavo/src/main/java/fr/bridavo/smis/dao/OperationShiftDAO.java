package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.OperationShiftVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This class implements Operation Shift DAO (Data Access Object)
 * Provides an Interface to access DB tables
 * 
 */
public class OperationShiftDAO {

	private final static Logger LOG = Logger.getLogger(OperationShiftDAO.class);

	/**
	 * sequence from which primary keys are retrieved
	 */
	private static final String PK_SEQ = "SCHEDULE.SEQ_BEAM_CAL_NO";

	/**
	 * Load the operation shift data from the DB
	 */
	private static final String LOAD_STATEMENT = "SELECT BEAM_CAL_NO, "
			+ "BEAM_CAL_START_DATE, BEAM_CAL_END_DATE, BEAM_CAL_COMMENT, "
			+ "BEAM_CAL_SHIFT_NO, BEAM_CAL_RUN_NO, BEAM_CAL_RM_NO, BEAM_CAL_RM_COMMENT1"
			+ " from SCHEDULE.BEAMTIME_CALENDAR" + " where BEAM_CAL_NO = ?"
			+ " and BEAM_CAL_EFFACE is null";

	/**
	 * Return the primary key from DB if exists
	 */
	private static final String FIND_BY_PK_STATEMENT = "SELECT BEAM_CAL_NO"
			+ " from SCHEDULE.BEAMTIME_CALENDAR" + " where BEAM_CAL_NO = ?"
			+ " and BEAM_CAL_EFFACE is null";

	/**
	 * Find all the shift between two available dates
	 * 
	 */
	private static final String FIND_SHIFTS_IN_DATE_RANGE_STATEMENT = "SELECT "
			+ "MAX(BEAM_CAL_NO) as BEAM_CAL_NO"
			+ " from SCHEDULE.BEAMTIME_CALENDAR"
			+ " where BEAM_CAL_START_DATE >= ?"
			+ " and BEAM_CAL_END_DATE <= ?"
			+ " and BEAM_CAL_EFFACE is null GROUP BY BEAM_CAL_START_DATE, BEAM_CAL_END_DATE order by BEAM_CAL_START_DATE";

	/**
	 * Find operation shift from shift day or the latest shift (= operation
	 * shift) running at given date
	 */
	private static final String FIND_BY_DATE_STATEMENT = "SELECT BEAM_CAL_NO"
			+ " from SCHEDULE.BEAMTIME_CALENDAR,"
			+ " (SELECT ? as shiftday from DUAL)"
			+ " where BEAM_CAL_START_DATE <= shiftday"
			+ " and BEAM_CAL_END_DATE > shiftday"
			+ " and BEAM_CAL_EFFACE is null";

	/**
	 * Find next shift from a given operation shift primary key.
	 */
	private static final String FIND_BY_PREVIOUS_SHIFT_STATEMENT = "SELECT "
			+ "next.BEAM_CAL_NO"
			+ " from SCHEDULE.BEAMTIME_CALENDAR next, SCHEDULE.BEAMTIME_CALENDAR prev"
			+ " where prev.BEAM_CAL_NO = ?"
			+ " and next.BEAM_CAL_START_DATE = prev.BEAM_CAL_END_DATE"
			+ " and next.BEAM_CAL_EFFACE is null";

	/**
	 * Find op shift previous shift from a given operation shift primary key.
	 */
	private static final String FIND_BY_NEXT_SHIFT_STATEMENT = "SELECT "
			+ "prev.BEAM_CAL_NO"
			+ " from SCHEDULE.BEAMTIME_CALENDAR next, SCHEDULE.BEAMTIME_CALENDAR prev"
			+ " where next.BEAM_CAL_NO = ?"
			+ " and next.BEAM_CAL_START_DATE = prev.BEAM_CAL_END_DATE"
			+ " and prev.BEAM_CAL_EFFACE is null";

	/**
	 * Insert a new operation shift data into the DB
	 */
	private static final String CREATE_STATEMENT = "INSERT INTO "
			+ "SCHEDULE.BEAMTIME_CALENDAR "
			+ "( BEAM_CAL_NO, BEAM_CAL_START_DATE, BEAM_CAL_END_DATE,"
			+ " BEAM_CAL_COMMENT, BEAM_CAL_SHIFT_NO, BEAM_CAL_RUN_NO, BEAM_CAL_RM_NO,"
			+ " BEAM_CAL_RM_COMMENT1, UCR, DCR, UDM, DDM, BEAM_CAL_YEAR, "
			+ "BEAM_CAL_MONTH, BEAM_CAL_WEEK, BEAM_CAL_YEARDAY_NO,"
			+ " BEAM_CAL_START_TIME, BEAM_CAL_END_TIME )"
			+ " VALUES ( ?,?,?,?,?,?,?,?,?,sysdate,?,sysdate"
			+ ",?,?,?,?,?,? )";

	/**
	 * Mark an operation shift deleted
	 */
	private static final String REMOVE_STATEMENT = "UPDATE "
			+ "SCHEDULE.BEAMTIME_CALENDAR SET BEAM_CAL_EFFACE = 'Y' "
			+ "WHERE BEAM_CAL_NO = ?";

	/**
	 * Store the operation shift data into the DB
	 */
	private static final String STORE_STATEMENT = "UPDATE "
			+ "SCHEDULE.BEAMTIME_CALENDAR SET BEAM_CAL_START_DATE = ?, "
			+ "BEAM_CAL_END_DATE = ?, BEAM_CAL_COMMENT = ?, "
			+ "BEAM_CAL_SHIFT_NO = ?, BEAM_CAL_RUN_NO = ?, BEAM_CAL_RM_NO = ?,"
			+ " BEAM_CAL_RM_COMMENT1 = ?, UDM = ?, DDM = "
			+ "sysdate, BEAM_CAL_YEAR = ?, "
			+ "BEAM_CAL_MONTH = ?,"
			+ " BEAM_CAL_WEEK = ?, BEAM_CAL_YEARDAY_NO = ?, BEAM_CAL_START_TIME = ?,"
			+ " BEAM_CAL_END_TIME = ? where BEAM_CAL_NO = ?";

	/**
	 * Find all the shifts starting within a given year
	 * 
	 */
	private static final String FIND_SHIFTS_IN_YEAR_STATEMENT = "SELECT "
			+ "MAX(BEAM_CAL_NO) as BEAM_CAL_NO"
			+ " from SCHEDULE.BEAMTIME_CALENDAR "
			+ "where  BEAM_CAL_START_DATE >=  to_date(? "
			+ ", 'DD/MM/YYYY  HH:MI:SS' ) "
			+ "    and BEAM_CAL_START_DATE <  to_date(? , 'DD/MM/YYYY HH:MI:SS')  and BEAM_CAL_EFFACE is null"
			+ " GROUP BY BEAM_CAL_START_DATE, BEAM_CAL_END_DATE order by BEAM_CAL_START_DATE";

	/**
	 * Find all the shift between two available dates by their start_date only
	 */
	private static final String FIND_SHIFTS_STARTDATE_IN_RANGE_STATEMENT = "SELECT "
			+ "BEAM_CAL_NO as BEAM_CAL_NO"
			+ " from SCHEDULE.BEAMTIME_CALENDAR "
			+ "where BEAM_CAL_START_DATE >= ?"
			+ " and BEAM_CAL_START_DATE < ?"
			+ " and BEAM_CAL_EFFACE is null  order by BEAM_CAL_START_DATE";

	/**
	 * Built eagerly. The DAO holds no per-call state, and each method takes and closes its own
	 * connection from the jdbc/SMIS-DS resource.
	 */
	private static OperationShiftDAO instance = new OperationShiftDAO();

	private OperationShiftDAO() {
	}

	public static OperationShiftDAO getInstance() {
		return instance;
	}

	/**
	 * @param pk
	 * @return pk if an operation shift exists with this pk or null
	 * @throws SQLException
	 */
	public Long findByPK(Long pk) throws SQLException {

		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;

		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");

		try {

			// A row marked deleted counts as absent.
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);

			PstUtils.setLong(pst, 1, pk);

			ResultSet rs = pst.executeQuery();

			if (rs.next()) {
				// Returns the argument itself, not a value read from the row.
				return pk;
			} else {
				return null;
			}

		} finally {
			// Runs on every path, including early returns and SQL errors, so the statement and
			// connection are always released.
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * 
	 * @param startDate
	 * @param endDate
	 * @return pk collection of the operation shift between two available dates
	 * @throws SQLException
	 */
	public Collection findByDateRange(Date startDate, Date endDate)
			throws SQLException {

		MISCheckUtils.assertParam(startDate, "startDate");
		MISCheckUtils.assertParam(endDate, "endDate");

		if (LOG.isDebugEnabled()) {
			LOG.debug("findByDateRange: starting query with startDate="
					+ MISDateUtils.dateAndTimeToString(startDate) + ", "
					+ "endDate="
					+ MISDateUtils.dateAndTimeToString(endDate));
		}

		PreparedStatement pst = null;

		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");

		try {

			// Only shifts lying wholly inside [startDate, endDate] are matched, both bounds
			// inclusive. Rows sharing the same start and end dates collapse into one, keeping the
			// highest BEAM_CAL_NO. The pks come back in start-date order.
			pst = connection.prepareStatement(FIND_SHIFTS_IN_DATE_RANGE_STATEMENT);

			PstUtils.setTimestamp(pst, 1, startDate);
			PstUtils.setTimestamp(pst, 2, endDate);

			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			// The first next() positions the cursor; the loop then reads until after the last row.
			// An empty result gives an empty list, never null.
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "BEAM_CAL_NO"));
				rs.next();
			}

			return res;

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * @param date
	 * @return pk of the shift whose start date <= date and end date > date
	 * @throws SQLException
	 */
	public Long findByDate(Date date) throws SQLException {

		MISCheckUtils.assertParam(date, "date");

		PreparedStatement pst = null;

		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");

		try {

			// The match is half-open, start <= date < end, so an instant equal to a shift boundary
			// belongs to the shift that starts there.
			pst = connection.prepareStatement(FIND_BY_DATE_STATEMENT);

			PstUtils.setTimestamp(pst, 1, date);

			ResultSet rs = pst.executeQuery();
			// If several live shifts cover the date, only the first row is used. The query has no
			// ORDER BY, so which one that is is not fixed.
			if (!rs.next()) {
				return null;
			}
			return RsUtils.getLong(rs, "BEAM_CAL_NO");

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * @param prevOpShiftPk
	 * @return next operation shift of the given operation SHIFT pk
	 * @throws SQLException
	 */
	public Long findByPreviousShift(Long prevOpShiftPk) throws SQLException {

		MISCheckUtils.assertParam(prevOpShiftPk, "prevOpShiftPk");

		PreparedStatement pst = null;

		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");

		try {

			// The next shift is one whose start date equals the given shift's end date. Only the
			// next row must be undeleted; the given pk may itself be marked deleted.
			pst = connection.prepareStatement(FIND_BY_PREVIOUS_SHIFT_STATEMENT);

			PstUtils.setLong(pst, 1, prevOpShiftPk);

			ResultSet rs = pst.executeQuery();
			// Returns null when nothing starts exactly at the given shift's end. Only the first
			// match is returned if several do.
			if (!rs.next()) {
				return null;
			}
			return RsUtils.getLong(rs, "BEAM_CAL_NO");

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * @param nextOpShiftPk
	 * @return previous operation shift of the given operation shift pk
	 * @throws SQLException
	 */
	public Long findByNextShift(Long nextOpShiftPk) throws SQLException {

		MISCheckUtils.assertParam(nextOpShiftPk, "nextOpShiftPk");

		PreparedStatement pst = null;

		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");

		try {

			// Mirror of findByPreviousShift: matches the shift whose end date equals the given
			// shift's start date. Only the returned row must be undeleted.
			pst = connection.prepareStatement(FIND_BY_NEXT_SHIFT_STATEMENT);

			PstUtils.setLong(pst, 1, nextOpShiftPk);

			ResultSet rs = pst.executeQuery();
			if (!rs.next()) {
				return null;
			}
			return RsUtils.getLong(rs, "BEAM_CAL_NO");

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * load the operation shift data from DB for a given operation shift pk
	 * 
	 * @param pk
	 *            the given pk
	 * @throws SQLException
	 */
	public OperationShiftVO load(Long pk) throws SQLException {

		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;

		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");

		OperationShiftVO shift = null;

		try {

			pst = connection.prepareStatement(LOAD_STATEMENT);

			PstUtils.setLong(pst, 1, pk);

			ResultSet rs = pst.executeQuery();
			// Null both for an unknown pk and for a row marked deleted.
			if (!rs.next()) {
				// 1 row should have been returned
				return null;
			}

			shift = new OperationShiftVO();

			shift.setPk(RsUtils.getLong(rs, "BEAM_CAL_NO"));
			shift.setStartDate(RsUtils.getTimestamp(rs, "BEAM_CAL_START_DATE"));
			shift.setEndDate(RsUtils.getTimestamp(rs, "BEAM_CAL_END_DATE"));
			shift.setComment(RsUtils.getString(rs, "BEAM_CAL_COMMENT"));
			shift.setShiftNo(RsUtils.getInt(rs, "BEAM_CAL_SHIFT_NO"));
			shift.setRunPk(RsUtils.getLong(rs, "BEAM_CAL_RUN_NO"));
			shift.setRunmodePk(RsUtils.getLong(rs, "BEAM_CAL_RM_NO"));
			shift.setRunmodeComment(RsUtils.getString(rs,
					"BEAM_CAL_RM_COMMENT1"));

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}

		return shift;
	}

	/**
	 * create a new operation shift data into the DB from value object
	 * 
	 * @param vo
	 *            the value object to create
	 * @return the created value obect
	 * @throws SQLException
	 */
	public OperationShiftVO create(OperationShiftVO vo) throws SQLException,
			VOValidateException {

		MISCheckUtils.assertParam(vo, "vo");

		// Validation runs before a connection is taken, so a VOValidateException never opens one.
		// checkValues may also fill in data on the vo.
		checkAndCompleteData(vo, true);

		PreparedStatement pst = null;

		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");

		Long newPk = null;

		try {

			/*
			 * get the primary key for the new record
			 */
			newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);

			// The caller's vo gets the new pk before the insert runs. It keeps that pk even if the
			// insert then fails.
			vo.setPk(newPk);

			pst = connection.prepareStatement(CREATE_STATEMENT);

			PstUtils.setLong(pst, 1, vo.getPk());
			PstUtils.setTimestamp(pst, 2, vo.getStartDate());

			PstUtils.setTimestamp(pst, 3, vo.getEndDate());
			PstUtils.setString(pst, 4, vo.getComment());
			PstUtils.setInt(pst, 5, vo.getShiftNo());
			PstUtils.setLong(pst, 6, vo.getRunPk());
			PstUtils.setLong(pst, 7, vo.getRunmodePk());
			PstUtils.setString(pst, 8, vo.getRunmodeComment());
			// Parameter 9 is UCR and 10 is UDM; DCR and DDM are set to sysdate inside the
			// statement. Both user columns get the application name.
			PstUtils.setString(pst, 9, MISApplicationProperties.getInstance()
					.getProperty("app.name"));
			PstUtils.setString(pst, 10, MISApplicationProperties.getInstance()
					.getProperty("app.name"));

			// Year, month, week, day-of-year and start time are all derived from the start date.
			// With no start date, all five columns are written as null.
			if (vo.getStartDate() != null) {

				PstUtils.setInt(pst, 11, new Integer(MISDateUtils
						.getYearOfDate(vo.getStartDate())));
				PstUtils.setInt(pst, 12, new Integer(MISDateUtils
						.getMonthOfYear(vo.getStartDate())));
				PstUtils.setInt(pst, 13, new Integer(MISDateUtils
						.getWeekOfDate(vo.getStartDate())));
				PstUtils.setInt(pst, 14, new Integer(MISDateUtils
						.getDayOfYear(vo.getStartDate())));
				PstUtils.setString(pst, 15, MISDateUtils.timeToString(vo
						.getStartDate()));

			} else {

				PstUtils.setInt(pst, 11, (Integer) null);
				PstUtils.setInt(pst, 12, (Integer) null);
				PstUtils.setInt(pst, 13, (Integer) null);
				PstUtils.setInt(pst, 14, (Integer) null);
				PstUtils.setString(pst, 15, (String) null);

			}
			
			if (vo.getEndDate() != null) {
				PstUtils.setString(pst, 16, MISDateUtils.timeToString(vo.getEndDate()));
			} else {
				PstUtils.setString(pst, 16, (String)null);
			}

			if (pst.executeUpdate() < 1) {
				throw new SQLException("No rows have been updated");
			}

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}

		return vo;
	}

	/**
	 * store value object into the DB with no intermediate pk check
	 * 
	 * @param vo
	 * @throws SQLException
	 */
	public void store(OperationShiftVO vo) throws SQLException,
			VOValidateException {

		MISCheckUtils.assertParam(vo, "vo");

		checkAndCompleteData(vo, false);

		PreparedStatement pst = null;
		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");

		try {

			// The WHERE clause tests only BEAM_CAL_NO, not BEAM_CAL_EFFACE, so a row marked
			// deleted is still updated. UCR and DCR are left untouched.
			pst = connection.prepareStatement(STORE_STATEMENT);

			PstUtils.setTimestamp(pst, 1, vo.getStartDate());
			PstUtils.setTimestamp(pst, 2, vo.getEndDate());
			PstUtils.setString(pst, 3, vo.getComment());
			PstUtils.setInt(pst, 4, vo.getShiftNo());
			PstUtils.setLong(pst, 5, vo.getRunPk());
			PstUtils.setLong(pst, 6, vo.getRunmodePk());
			PstUtils.setString(pst, 7, vo.getRunmodeComment());
			// Parameter 8 is UDM. The derived date columns follow as 9 to 14, and the pk goes last
			// as 15, matching the order of the SET list.
			PstUtils.setString(pst, 8, MISApplicationProperties.getInstance()
					.getProperty("app.name"));

			if (vo.getStartDate() != null) {

				PstUtils.setInt(pst, 9, new Integer(MISDateUtils
						.getYearOfDate(vo.getStartDate())));
				PstUtils.setInt(pst, 10, new Integer(MISDateUtils
						.getMonthOfYear(vo.getStartDate())));
				PstUtils.setInt(pst, 11, new Integer(MISDateUtils
						.getWeekOfDate(vo.getStartDate())));
				PstUtils.setInt(pst, 12, new Integer(MISDateUtils
						.getDayOfYear(vo.getStartDate())));
				PstUtils.setString(pst, 13, MISDateUtils.timeToString(vo
						.getStartDate()));

			} else {

				PstUtils.setInt(pst, 9, (Integer) null);
				PstUtils.setInt(pst, 10, (Integer) null);
				PstUtils.setInt(pst, 11, (Integer) null);
				PstUtils.setInt(pst, 12, (Integer) null);
				PstUtils.setString(pst, 13, (String) null);

			}
			
			if (vo.getEndDate() != null) {
				PstUtils.setString(pst, 14, MISDateUtils.timeToString(vo.getEndDate()));
			} else {
				PstUtils.setString(pst, 14, (String)null);
			}

			PstUtils.setLong(pst, 15, vo.getPk());

			int updateCount = pst.executeUpdate();

			if (updateCount < 1) {
				throw new SQLException("No rows have been updated");
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("store: updated " + updateCount + " rows");
			}

			// BEAM_CAL_COMMENT is written as given and not recomputed from the dates or shift
			// number, hence this warning on every store.
			LOG.warn("store: changed operation shift data -> might lead to inconsistent "
					+ "operation shift comment if dates or shift have been changed!");

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}

	}

	/**
	 * mark shift deleted into the DB with no pk check
	 * 
	 * @param pk
	 * @throws SQLException
	 */
	public void remove(Long pk) throws SQLException {

		MISCheckUtils.assertParam(pk, "pk");

		PreparedStatement pst = null;
		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");

		try {

			// This is a soft delete. Every finder and load filters on BEAM_CAL_EFFACE is null, so
			// the row disappears from them. Removing an already marked row still counts one
			// updated row.
			pst = connection.prepareStatement(REMOVE_STATEMENT);

			PstUtils.setLong(pst, 1, pk);

			if (pst.executeUpdate() < 1) {
				throw new SQLException("No rows have been marked deleted");
			}

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * checks and completes the operation shift data to be inserted or updated
	 * 
	 * @param create
	 *            <code>true</code> if called in "create" context,
	 *            <code>false</code> in "store" context
	 */
	public void checkAndCompleteData(OperationShiftVO vo, boolean create)
			throws VOValidateException {

		MISCheckUtils.assertParam(vo, "vo");

		/*
		 * check values and complete data (e.g. dates)
		 */
		vo.checkValues(create);

	}

	/**
	 * Find all the shifts starting within the given year
	 * 
	 * @param year
	 * @return ArrayList<Long> pks of Operation Shift
	 */
	public Collection findByYear(Integer year) throws SQLException {

		MISCheckUtils.assertParam(year, "year");

		if (LOG.isDebugEnabled()) {
			LOG.debug("findByYear: starting query with year=" + year);
		}

		PreparedStatement pst = null;

		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");

		try {

			// As in findByDateRange, each distinct start/end pair yields one pk, the highest,
			// ordered by start date.
			pst = connection.prepareStatement(FIND_SHIFTS_IN_YEAR_STATEMENT);

			// dates are passed as strings and converted by TO_DATE in the query
			java.util.Calendar calStart = Calendar.getInstance();
			java.util.Calendar calEnd = Calendar.getInstance();
			// Calendar months are zero-based, so 0 is January. The window runs from 01/01/Y
			// 07:00:00 up to, but excluding, 01/01/(Y+1) 08:00:00, compared on start date.
			calStart.set(year.intValue(), 0, 1, 7, 0, 0);
			calEnd.set((year.intValue() + 1), 0, 1, 8, 0, 0);
			// The milliseconds left over from getInstance() are not cleared by set(). This
			// seconds-only format drops them, so they never reach the query.
			String strStart = MISDateUtils.dateAndTimeToString(calStart
					.getTime(), "dd/MM/yyyy HH:mm:ss");
			String strEnd = MISDateUtils.dateAndTimeToString(calEnd.getTime(),
					"dd/MM/yyyy HH:mm:ss");
			PstUtils.setString(pst, 1, strStart);
			PstUtils.setString(pst, 2, strEnd);

			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "BEAM_CAL_NO"));
				rs.next();
			}

			return res;

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

	/**
	 * 
	 * @param startDate
	 * @param endDate
	 * @return pk collection of the operation shift between two start date
	 * @throws SQLException
	 */
	public Collection findByStartDateRange(Date startDate, Date endDate)
			throws SQLException {

		MISCheckUtils.assertParam(startDate, "startDate");
		MISCheckUtils.assertParam(endDate, "endDate");

		if (LOG.isDebugEnabled()) {
			LOG.debug("findByStartDateRange: starting query with startDate="
					+ MISDateUtils.dateAndTimeToString(startDate) + ", "
					+ "endDate="
					+ MISDateUtils.dateAndTimeToString(endDate));
		}

		PreparedStatement pst = null;

		Connection connection = DAOUtils
				.getEnvDBConnection("jdbc/SMIS-DS");

		try {

			// Unlike findByDateRange there is no grouping here. Every live row with start date in
			// [startDate, endDate) is returned, including several rows for the same slot.
			pst = connection
					.prepareStatement(FIND_SHIFTS_STARTDATE_IN_RANGE_STATEMENT);

			PstUtils.setTimestamp(pst, 1, startDate);
			PstUtils.setTimestamp(pst, 2, endDate);

			ResultSet rs = pst.executeQuery();
			Collection res = new ArrayList();
			if (!rs.next()) {
				return res;
			}
			while (!rs.isAfterLast()) {
				res.add(RsUtils.getLong(rs, "BEAM_CAL_NO"));
				rs.next();
			}

			return res;

		} finally {
			DAOUtils.closeConnection(pst, connection);
		}
	}

}
