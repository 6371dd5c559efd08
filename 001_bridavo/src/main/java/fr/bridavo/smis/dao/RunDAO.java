package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.RunVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

public class RunDAO {

    private static final Logger LOG = Logger.getLogger(RunDAO.class);

    /**
     * PK_SEQ is schema-qualified. VALID_RUN_PK_SEQ and the VALID_RUN table are not, so they
     * resolve in the connection's default schema.
     */
    private static final String PK_SEQ = "SCHEDULE.SEQ_RUN_NO";
    private static final String VALID_RUN_PK_SEQ = "SEQ_VALID_RUN_NO";

    private static final String LOAD_STATEMENT = 
        "SELECT RUN_NO, RUN_CODE, RUN_COMMENT, STARTDATE, ENDDATE from "
        + "SCHEDULE.RUN_TYPE where RUN_NO = ? and RUN_EFFACE is null";

    private static final String CREATE_STATEMENT = 
        "INSERT INTO SCHEDULE.RUN_TYPE ( RUN_NO, RUN_CODE, RUN_COMMENT, STARTDATE, "
        + "ENDDATE, RUN_YEAR ) VALUES ( ?,?,?,?,?,? )";

    /**
     * Removal is a soft delete. Every finder and load filter on RUN_EFFACE is null, so a marked
     * run disappears from all of them.
     */
    private static final String REMOVE_STATEMENT = 
        "UPDATE SCHEDULE.RUN_TYPE SET RUN_EFFACE = 'Y' WHERE RUN_NO = ?";

    /**
     * Valid-run links are deleted outright, not marked.
     */
    private static final String REMOVE_STATEMENT_VALID_RUN = 
        "DELETE FROM VALID_RUN  WHERE VALID_RUN_RUN_NO = ?";

    private static final String STORE_STATEMENT = 
        "UPDATE SCHEDULE.RUN_TYPE SET RUN_CODE = ?, RUN_COMMENT "
        + "= ?, STARTDATE = ?, ENDDATE = ?, RUN_YEAR = ? where RUN_NO = ?";

    private static final String FIND_BY_PK_STATEMENT = 
        "SELECT RUN_NO from SCHEDULE.RUN_TYPE where RUN_NO "
        + "= ? and RUN_EFFACE is null";

    /**
     * The second branch adds the 'No Run' rows to the candidates, so a row comes back even when no
     * run covers the date. Covering runs are ordered before the 'No Run' rows. Both dates bind
     * the same value, and STARTDATE and ENDDATE are both inclusive.
     */
    private static final String FIND_BY_DATE_STATEMENT = 
        "SELECT RUN_NO from( SELECT RUN_NO, 0 AS RUN_PRIO from SCHEDULE.RUN_TYPE where "
        + "? >= STARTDATE and ? <= ENDDATE and RUN_EFFACE is null "
        + "UNION SELECT RUN_NO, 1 AS RUN_PRIO from SCHEDULE.RUN_TYPE where "
        + "RUN_CODE = 'No Run' and RUN_EFFACE is null order by 2 ) where ROWNUM = 1";

    /**
     * ROWNUM is applied outside the ordered subquery because Oracle numbers rows before ORDER BY
     * within one query block. The result is the earliest-starting run that has not yet ended at
     * the bound date.
     */
    private static final String FIND_CURRENT_OR_NEXT_STATEMENT = 
        "SELECT RUN_NO from( SELECT RUN_NO from SCHEDULE.RUN_TYPE where "
        + "? <= ENDDATE and RUN_EFFACE is null order by STARTDATE asc ) "
        + "where ROWNUM = 1";

    /**
     * This uses the same outer-ROWNUM pattern with the newest start first. The second parameter
     * caps how many runs come back: findCurrentOrLast binds 1, and findCurrentAndLast binds the
     * caller's count.
     */
    private static final String FIND_CURRENT_AND_LAST_STATEMENT = 
        "SELECT RUN_NO from( SELECT RUN_NO from SCHEDULE.RUN_TYPE where "
        + "? >= STARTDATE and RUN_EFFACE is null order by STARTDATE desc ) "
        + "where ROWNUM <= ?";

    /**
     * The dual subquery names the two bound dates so each is bound once and reused. A run matches
     * if it covers the range start, covers the range end, or lies inside the range. For example, a
     * run from day 1 to day 30 matches a range from day 15 to day 40 through the first case.
     */
    private static final String FIND_BY_DATES_STATEMENT = 
        "SELECT RUN_NO FROM ( SELECT ? AS mystartdate , ? AS myenddate FROM dual ), "
        + "SCHEDULE.RUN_TYPE WHERE (( startdate <= mystartdate AND enddate >= "
        + "mystartdate ) OR ( startdate <= myenddate AND enddate >= myenddate ) OR "
        + "( startdate >= mystartdate AND enddate <= myenddate )) AND RUN_EFFACE "
        + "is null ORDER BY startdate";

    private static final String FIND_VALID_BY_DATES_AND_BEAMLINE_STATEMENT = 
        "SELECT RUN_NO FROM ( SELECT ? AS mystartdate , ? AS myenddate FROM dual ), "
        + "SCHEDULE.RUN_TYPE, VALID_RUN WHERE (( startdate <= mystartdate AND "
        + "enddate >= mystartdate ) OR ( startdate <= myenddate AND enddate >= "
        + "myenddate ) OR ( startdate >= mystartdate AND enddate <= myenddate )) "
        + "AND VALID_RUN_INSTR_NO = ? AND VALID_RUN_RUN_NO = RUN_NO AND RUN_EFFACE "
        + "is null ORDER BY startdate";

    private static final String FIND_VALID_BY_BEAMLINE_STATEMENT = 
        "SELECT RUN_NO from SCHEDULE.RUN_TYPE, VALID_RUN where VALID_RUN_INSTR_NO "
        + "= ? and VALID_RUN_RUN_NO = RUN_NO and RUN_EFFACE is null order by STARTDATE";

    /**
     * Only parameter 1 is bound after the placeholder is filled. The beamline '?' must therefore
     * stay before IN-RUN-CONDITION, and the IN list must bring no bind markers of its own.
     */
    private static final String FIND_VALID_BY_PKS_AND_BEAMLINE_STATEMENT =
        "SELECT RUN_NO from SCHEDULE.RUN_TYPE, VALID_RUN where "
        + "VALID_RUN_INSTR_NO = ? and VALID_RUN_RUN_NO  in "
        + "( IN-RUN-CONDITION ) and VALID_RUN_RUN_NO = RUN_NO "
        + "and RUN_EFFACE is null";

    private static final String FIND_BY_YEAR_STATEMENT = 
        "SELECT RUN_NO from SCHEDULE.RUN_TYPE where "
        + "RUN_EFFACE is null and RUN_YEAR = ? order by startdate";

    private static final String FIND_BY_NO_RUN_CODE = 
        "SELECT RUN_NO from SCHEDULE.RUN_TYPE where RUN_CODE "
        + "= 'No Run' and RUN_EFFACE is null";

    private static final String CHECK_ALREADY_VALID_STATEMENT = 
        "SELECT VALID_RUN_RUN_NO from VALID_RUN where "
        + "VALID_RUN_INSTR_NO = ? and VALID_RUN_RUN_NO = ?";

    private static final String CREATE_VALID_RUN_STATEMENT = 
        "INSERT INTO VALID_RUN ( VALID_RUN_NO, VALID_RUN_RUN_NO, "
        + "VALID_RUN_INSTR_NO, UCR, DCR, UDM, DDM ) VALUES "
        + "( ?, ?, ?, ?, sysdate, ?, sysdate)";

    /**
     * This is an eagerly built singleton with no per-call state. Each method opens its own
     * connection and closes it in finally.
     */
    private static RunDAO instance = new RunDAO();

    /**
     * Returns the instance of the Singleton DAO
     * @return this DAO Singleton instance
     */
    public static RunDAO getInstance() {
        return instance;
    }

    private RunDAO() {
    }

    /**
     * Creates a new Run. The {@link fr.bridavo.smis.vos.RunVO} pk field is always set
     * from the run sequence.
     * @param vo the Run to insert
     * @return the Run created with its pk field filled
     * @throws java.sql.SQLException
     * @throws VOValidateException if the given data vo is not valid
     */
    public RunVO create(RunVO vo) throws SQLException, VOValidateException {
        // Check vo and complete values if needed
        checkAndCompleteData(vo, true);

        // Get a connection
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        Long newPk = null;
        try {
            // The pk always comes from the sequence, and any pk already on the vo is overwritten.
            // Oracle does not roll back sequence values, so a failed insert still uses up the
            // number.
            newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
            vo.setPk(newPk);

            pst = connection.prepareStatement(CREATE_STATEMENT);
            PstUtils.setLong(pst, 1, vo.getPk());
            PstUtils.setString(pst, 2, vo.getCode());
            PstUtils.setString(pst, 3, vo.getComment());
            PstUtils.setTimestamp(pst, 4, vo.getStartDate());
            PstUtils.setTimestamp(pst, 5, vo.getEndDate());
            // RUN_YEAR is derived from the start date and is never taken from the vo. A null start
            // date stores a null year, and findByYear then never returns that run.
            Integer year = null;
            if (vo.getStartDate() != null) {
                year = new Integer(MISDateUtils.getYearOfDate(vo.getStartDate()));
            }
            PstUtils.setInt(pst, 6, year);
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been updated");
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }

        return vo;
    }

    /**
     * Removes a Run with the associated valid runs
     * @param pk the identifier of the run to remove
     * @throws java.sql.SQLException
     */
    public void remove(Long pk) throws SQLException
    {
        MISCheckUtils.assertParam(pk, "pk");

        // Get a connection
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            // The run is marked first, so an unknown pk throws before any VALID_RUN rows are
            // touched. This statement does not filter on RUN_EFFACE, so removing an already
            // removed run still matches its row and succeeds.
            pst = connection.prepareStatement(REMOVE_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been marked deleted");
            }
            // Close the first statement before reusing the variable, because the finally block
            // only closes the last one.
            pst.close();
            pst = connection.prepareStatement(REMOVE_STATEMENT_VALID_RUN);
            PstUtils.setLong(pst, 1, pk);
            // Finding no linked valid runs is not an error. Only a positive count is logged.
            if (pst.executeUpdate() > 0) {
                LOG.info("Valid runs linked to run " + pk + " have been deleted");
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Stores the given Run in DB
     * @param vo the Run to store
     * @throws java.sql.SQLException
     * @throws VOValidateException if the given data vo is not valid
     */
    public void store(RunVO vo) throws SQLException, VOValidateException
    {
        // Check vo and complete values if needed
        checkAndCompleteData(vo, false);

        // Get a connection
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(STORE_STATEMENT);
            PstUtils.setString(pst, 1, vo.getCode());
            PstUtils.setString(pst, 2, vo.getComment());
            PstUtils.setTimestamp(pst, 3, vo.getStartDate());
            PstUtils.setTimestamp(pst, 4, vo.getEndDate());
            // The year is recomputed on every store, so moving the start date into another year
            // moves the run between findByYear results.
            Integer year = null;
            if (vo.getStartDate() != null) {
                year = new Integer(MISDateUtils.getYearOfDate(vo.getStartDate()));
            }
            PstUtils.setInt(pst, 5, year);
            // The pk is bound last to match the WHERE clause. The update does not filter on
            // RUN_EFFACE, so a removed run can still be stored.
            PstUtils.setLong(pst, 6, vo.getPk());
            int updateCount = pst.executeUpdate();
            if (updateCount < 1) {
                throw new SQLException("No rows have been updated");
            } else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("store: updated "+updateCount+" rows");
                }
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds the Run for given pk
     * @param pk the Run primary key
     * @return the Run pk if found or null if not
     * @throws java.sql.SQLException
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
                // This returns the caller's pk rather than a value read from the row. A removed
                // run gives null.
                return pk;
            }
            return null;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds the No Run for default use
     * @return the Run no if found or null if not
     * @throws java.sql.SQLException
     */
    public Long findByNoRunCode() throws SQLException {

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_BY_NO_RUN_CODE);
            ResultSet rs = pst.executeQuery();
            // With several 'No Run' rows and no ORDER BY, which pk comes back is not fixed.
            if (!rs.next()) {
                return null;
            }
            return RsUtils.getLong(rs, "RUN_NO");
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds the Run for given date
     * @param date the Run date
     * @param shiftAdaption if true, the 8h shift is taken into account
     * @return the Run pk if found, else the No Run pk
     * @throws java.sql.SQLException
     */
    public Long findByDate(Date date, boolean shiftAdaption)
        throws SQLException
    {

        MISCheckUtils.assertParam(date, "date");

        // Rolling the date back 8 hours makes a time such as 05:00 compare as 21:00 of the
        // previous day.
        if (shiftAdaption) {
            date =
                MISDateUtils.rollSQLDateByHourAndMinute(
                    date, -8, 0);
        }
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_BY_DATE_STATEMENT);
            PstUtils.setDate(pst, 1, date);
            PstUtils.setDate(pst, 2, date);
            ResultSet rs = pst.executeQuery();
            if (!rs.next()) {
                // This falls back to the 'No Run' pk, which is itself null when no such row
                // exists.
                return findByNoRunCode();
            }
            return RsUtils.getLong(rs, "RUN_NO");
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds the current or next Run depending when it was
     * called
     * @param shiftAdaption if true, the 8h shift is taken into account
     * @return the Run pk if found, else the No Run pk
     * @throws java.sql.SQLException
     */
    public Long findCurrentOrNext(boolean shiftAdaption)
        throws SQLException
    {

        Date today = new Date();
        if (shiftAdaption) {
            today =
                MISDateUtils.rollSQLDateByHourAndMinute(
                    today, -8, 0);
        }
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_CURRENT_OR_NEXT_STATEMENT);
            PstUtils.setDate(pst, 1, today);
            ResultSet rs = pst.executeQuery();
            if (!rs.next()) {
                return findByNoRunCode();
            }
            return RsUtils.getLong(rs, "RUN_NO");
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds the current or last Run
     * @param shiftAdaption if true, the 8h shift is taken into account
     * @return the Run pk if found, else the No Run pk
     * @throws java.sql.SQLException
     */
    public Long findCurrentOrLast(boolean shiftAdaption)
        throws SQLException
    {

        Date today = new Date();
        if (shiftAdaption) {
            today =
                MISDateUtils.rollSQLDateByHourAndMinute(
                    today, -8, 0);
        }
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_CURRENT_AND_LAST_STATEMENT);
            PstUtils.setDate(pst, 1, today);
            PstUtils.setInt(pst, 2, 1);
            ResultSet rs = pst.executeQuery();
            if (!rs.next()) {
                return findByNoRunCode();
            }
            return RsUtils.getLong(rs, "RUN_NO");
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds a number of current and last Runs
     * @param numOfRuns number of runs to be retrieved
     * @param shiftAdaption if true, the 8h shift is taken into account
     * @return the Run pks found
     * @throws java.sql.SQLException
     */
    public Collection findCurrentAndLast(int numOfRuns, boolean shiftAdaption)
        throws SQLException
    {
        // numOfRuns must be at least 1.
        MISCheckUtils.checkNumMin(numOfRuns,1,"numOfRuns");
        Date today = new Date();
        if (shiftAdaption) {
            today =
                MISDateUtils.rollSQLDateByHourAndMinute(
                    today, -8, 0);
        }
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_CURRENT_AND_LAST_STATEMENT);
            PstUtils.setDate(pst, 1, today);
            PstUtils.setInt(pst, 2, numOfRuns);
            ResultSet rs = pst.executeQuery();
            ArrayList res = new ArrayList();
            // An empty result still gives a one-element list holding the 'No Run' pk, and that
            // element may be null.
            if (!rs.next()) {
                res.add(findByNoRunCode());
                return res;
            }
            // rs.next() has already moved to the first row, so the loop reads the current row
            // before advancing until the cursor passes the last one.
            while (!rs.isAfterLast()) {
                res.add(RsUtils.getLong(rs, "RUN_NO"));
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds Runs between given dates
     * @return the Run pks found
     * @throws java.sql.SQLException
     */
    public Collection findByDates(Date startDate,Date endDate)
        throws SQLException
    {

        MISCheckUtils.assertParam(startDate, "startDate");
        MISCheckUtils.assertParam(endDate, "endDate");
        // startDate must not come after endDate.
        MISCheckUtils.checkDateOrder(startDate, endDate, "startDate");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_BY_DATES_STATEMENT);
            PstUtils.setDate(pst, 1, startDate);
            PstUtils.setDate(pst, 2, endDate);
            ResultSet rs = pst.executeQuery();
            ArrayList res = new ArrayList();
            // Unlike the beamline finders, no match here returns a list holding the 'No Run' pk
            // instead of an empty list.
            if (!rs.next()) {
                res.add(findByNoRunCode());
                return res;
            }
            while (!rs.isAfterLast()) {
                res.add(RsUtils.getLong(rs, "RUN_NO"));
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds valid Runs between given dates
     * @param startDate
     * @param endDate
     * @param beamlinePk
     * @return the Run pks found
     * @throws java.sql.SQLException
     */
    public Collection findValidByDatesAndBeamline(Date startDate,Date endDate,Long beamlinePk)
        throws SQLException
    {

        MISCheckUtils.assertParam(startDate, "startDate");
        MISCheckUtils.assertParam(endDate, "endDate");
        MISCheckUtils.checkDateOrder(startDate, endDate, "startDate");
        MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_VALID_BY_DATES_AND_BEAMLINE_STATEMENT);
            PstUtils.setDate(pst, 1, startDate);
            PstUtils.setDate(pst, 2, endDate);
            PstUtils.setLong(pst, 3, beamlinePk);
            ResultSet rs = pst.executeQuery();
            ArrayList res = new ArrayList();
            // No match returns an empty list, with no 'No Run' fallback.
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
                res.add(RsUtils.getLong(rs, "RUN_NO"));
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds valid Runs for given beamlinePk
     * @param beamlinePk
     * @return the Run pks found
     * @throws java.sql.SQLException
     */
    public Collection findValidByBeamline(Long beamlinePk)
        throws SQLException
    {

        MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_VALID_BY_BEAMLINE_STATEMENT);
            PstUtils.setLong(pst, 1, beamlinePk);
            ResultSet rs = pst.executeQuery();
            ArrayList res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
                res.add(RsUtils.getLong(rs, "RUN_NO"));
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }
    
    public Collection findValidByPKsAndBeamline(Long[] runPks, Long beamlinePk)
        throws SQLException
    {
        MISCheckUtils.assertParam(runPks, "runPks");
        MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            ArrayList res = new ArrayList();
            // Oracle rejects an empty IN (), so an empty array returns an empty list before any
            // SQL is built.
            if (runPks.length==0)
                return res;
            String sqlStatement = PstUtils.setInCondition(
                FIND_VALID_BY_PKS_AND_BEAMLINE_STATEMENT,
                runPks,
                "IN-RUN-CONDITION",
                false);
            if (LOG.isDebugEnabled())
                LOG.debug("findValidByPKsAndBeamline: sqlStatement="+sqlStatement);
            pst = connection.prepareStatement(sqlStatement);
            PstUtils.setLong(
                pst, 1, beamlinePk);
            ResultSet rs = pst.executeQuery();
            // Rows come back unordered. Repeated pks in runPks do not repeat rows, because IN
            // matches each run once.
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
                res.add(RsUtils.getLong(rs, "RUN_NO"));
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Finds Runs for given year 
     * @return the Run pks found
     * @throws java.sql.SQLException
     */
    public Collection findByYear(int year)
        throws SQLException
    {

        // The year is not checked. A year with no runs gives a list holding the 'No Run' pk.
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
            pst = connection.prepareStatement(FIND_BY_YEAR_STATEMENT);
            PstUtils.setInt(pst, 1, new Integer(year));
            ResultSet rs = pst.executeQuery();
            ArrayList res = new ArrayList();
            if (!rs.next()) {
                res.add(findByNoRunCode());
                return res;
            }
            while (!rs.isAfterLast()) {
                res.add(RsUtils.getLong(rs, "RUN_NO"));
                rs.next();
            }
            return res;
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Loads a {@link fr.bridavo.smis.vos.RunVO} for given pk (which cannot be null)
     * @param pk primary key to be searched
     * @return the persistent {@link fr.bridavo.smis.vos.RunVO} for given pk or null if not found
     * @throws java.sql.SQLException
     */
    public RunVO load(Long pk) throws SQLException
    {

        // Check parameter
        MISCheckUtils.assertParam(pk, "pk");

        // Get a connection
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        RunVO run = null;

        try {
            // Set statement
            pst = connection.prepareStatement(LOAD_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            ResultSet rs = pst.executeQuery();

            // Pk not found
            if (!rs.next()) {
                return null;
            }

            // RUN_YEAR is not loaded, because it is derived from the start date on each write.
            run = new RunVO();
            run.setPk(RsUtils.getLong(rs, "RUN_NO"));
            run.setCode(RsUtils.getString(rs, "RUN_CODE"));
            run.setComment(RsUtils.getString(rs, "RUN_COMMENT"));
            run.setStartDate(RsUtils.getTimestamp(rs, "STARTDATE"));
            run.setEndDate(RsUtils.getTimestamp(rs, "ENDDATE"));

        } finally {
            DAOUtils.closeConnection(pst, connection);
        }

        return run;
    }

    /**
     * Validates given Run for the given beamline
     * @param runPk the Run pk to validate
     * @param beamlinePk the beamline pk to validate
     * @throws java.sql.SQLException
     */
    public void validateRun(Long runPk, Long beamlinePk) throws SQLException {

        MISCheckUtils.assertParam(runPk, "runPk");
        MISCheckUtils.assertParam(beamlinePk, "beamlinePk");

        // Create a valid run
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        Long newPk = null;
        try {
            pst = connection.prepareStatement(CHECK_ALREADY_VALID_STATEMENT);
            PstUtils.setLong(pst, 1, beamlinePk);
            PstUtils.setLong(pst, 2, runPk);
            ResultSet rs = pst.executeQuery();
            // An existing (beamline, run) pair makes the call a no-op, so repeated validation
            // inserts nothing.
            if (rs.next()) {
                // already valid
                if (LOG.isDebugEnabled()) {
                    LOG.debug("validateRun: run is alrady valid runPk="+runPk+", beamlinePk="+beamlinePk);
                }
                return;
            }
            // The sequence is read only after the check, so an already valid pair uses up no
            // number.
            newPk = DAOUtils.getNextSequenceValue(VALID_RUN_PK_SEQ, connection);
            // Close the query objects before the variable is reused for the insert.
            rs.close();
            pst.close();
            pst = connection.prepareStatement(CREATE_VALID_RUN_STATEMENT);
            PstUtils.setLong(pst, 1, newPk);
            PstUtils.setLong(pst, 2, runPk);
            PstUtils.setLong(pst, 3, beamlinePk);
            // The creating user and the modifying user are both set to the application name. The
            // creation and modification dates come from sysdate inside the SQL.
            PstUtils.setString(pst, 4, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 5, MISApplicationProperties.getInstance().getProperty("app.name"));
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been updated");
            }
        } finally {
            DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * Check if data to be stored is valid. Runs the checks defined in VO.
     * @param vo the data to check
     * @param create true if we're executing a create
     * @throws fr.bridavo.smis.vos.VOValidateException if validation failed
     */
    public void checkAndCompleteData(RunVO vo, boolean create) throws VOValidateException {

        // Check vo and complete values if needed
        MISCheckUtils.assertParam(vo, "vo");
        // The create flag is passed through, and RunVO decides which checks differ between create
        // and store.
        vo.checkValues(create);
    }

}
