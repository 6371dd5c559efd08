package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.HolidayVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISNumberUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * DAO (Data Access Object) for HolidayVO.
 * 
 */
public class HolidayDAO {

    private static final Logger LOG = Logger.getLogger( HolidayDAO.class );

    ///// PRIVATE CLASS VARIABLES /////

    // constants
    
    private final static String PK_SEQ = "SCHEDULE.SEQ_HOLID_NO" ;
    
    // prepared statement constants

    private final static String LOAD_STATEMENT =
        "SELECT HOLID_NO, HOLID_DATE, HOLID_COMMENT1 , HOLID_COMMENT2 , HOLID_RTT " +
        "from SCHEDULE.ESRF_HOLIDAYS " +
        "where HOLID_NO = ? " +
        "and HOLID_EFFACE is null" ;

    /**
     * Parameter indexes in create() follow this column order: 1 HOLID_NO, 2 HOLID_DATE, 3
     * HOLID_COMMENT1, 4 UCR, 5 UDM, 6 to 9 the date-derived columns, 10 HOLID_COMMENT2, 11
     * HOLID_RTT. DCR and DDM take sysdate and have no placeholder, so the 13 columns use 11
     * parameters.
     */
    private final static String CREATE_STATEMENT =
        "INSERT INTO SCHEDULE.ESRF_HOLIDAYS " +
        // Vos fields
        "( HOLID_NO, HOLID_DATE, HOLID_COMMENT1, " +
        // Audit fields
        "UCR, DCR, UDM, DDM, " +
        // Date calculated fields
        "HOLID_YEAR, HOLID_WEEK, HOLID_DAY, HOLID_WEEKDAY, HOLID_COMMENT2 , HOLID_RTT )" +
        " VALUES ( ?,?,?,?,sysdate,?,sysdate,?,?,?,?,? ,?)" ;

    /**
     * Parameters 1 to 9 are the SET values in order and 10 is HOLID_NO. There is no HOLID_EFFACE
     * filter, so a row already marked deleted is still updated.
     */
    private final static String STORE_STATEMENT =
        "UPDATE SCHEDULE.ESRF_HOLIDAYS " +
        "SET HOLID_DATE = ?, HOLID_COMMENT1 = ?, " +
        "UDM = ?, DDM = sysdate, HOLID_YEAR = ?, HOLID_WEEK = ?, HOLID_DAY = ?, HOLID_WEEKDAY = ?, HOLID_COMMENT2 = ?, HOLID_RTT = ?" +
        " where HOLID_NO = ?" ;

    /**
     * Removal only flags the row. Every query that reads holidays keeps only rows where
     * HOLID_EFFACE is null, so flagged rows disappear from finders and load().
     */
    private final static String REMOVE_STATEMENT =
        "UPDATE SCHEDULE.ESRF_HOLIDAYS " +
        "SET HOLID_EFFACE = 'Y' " +
        "WHERE HOLID_NO = ?" ;

    private final static String FIND_BY_PK_STATEMENT =
        "SELECT HOLID_NO " +
        "from SCHEDULE.ESRF_HOLIDAYS " +
        "where HOLID_NO = ? " +
        "and HOLID_EFFACE is null" ;

    private final static String FIND_HOLIDAY_FOR_DATE_STATEMENT =
        "SELECT HOLID_NO " +
        "from SCHEDULE.ESRF_HOLIDAYS " +
        "where HOLID_DATE = ? " +
        "and HOLID_EFFACE is null" ;

    private final static String FIND_HOLIDAYS_IN_DATE_RANGE_STATEMENT =
        "SELECT HOLID_NO " +
        "from SCHEDULE.ESRF_HOLIDAYS " +
        "where HOLID_DATE >= ? and HOLID_DATE <= ? " +
        "and HOLID_EFFACE is null " +
        "order by HOLID_DATE" ;

    /**
     * This matches the stored HOLID_YEAR column, which only create() and store() fill from the
     * date. It is not computed from HOLID_DATE at query time.
     */
    private final static String FIND_HOLIDAYS_BY_YEAR_STATEMENT =
        "SELECT HOLID_NO " +
        "from SCHEDULE.ESRF_HOLIDAYS " +
        "where HOLID_YEAR = ? " +
        "and HOLID_EFFACE is null " +
        "order by HOLID_DATE" ;
    
    
    /**
     * The instance is created eagerly and holds no state. Each method opens and closes its own
     * connection, so the shared instance can be used by concurrent callers.
     */
    private static HolidayDAO instance = new HolidayDAO();

    private HolidayDAO() {}

    ///// STATIC PUBLIC METHODS /////
    
    /**
     * Static instance method
     * @return HolidayDAO instance
     */
    public static HolidayDAO getInstance() {
        return instance ;
    }
    
    ///// PUBLIC CLASS METHODS /////
    
    /**
     * Finds a holiday with the given pk, if it exists.
     * @param pk the pk to find
     * @return the pk if a holiday matches, <code>null</code> otherwise
     * @throws SQLException if a IO error occurs
     */
    public Long findByPK( Long pk ) throws SQLException {
        // ensure the arguments are OK
        MISCheckUtils.assertParam( pk, "pk" ) ;

        // Make the connection
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
        try {
            // Prepare the SQL query
            pst = connection.prepareStatement( FIND_BY_PK_STATEMENT );
            PstUtils.setLong(pst, 1, pk);
            // Execute it
            ResultSet rs = pst.executeQuery();
            if( rs.next() )
                return pk ;
            else
                return null ;
        } finally {
            DAOUtils.closeConnection( pst, connection );
        }
    }
    
    /**
     * Finds a holiday for the given date, if it exists.
     * The time part of the date is ignored in this method.
     * @param date the date in question
     * @return the pk of the holiday for the date, <code>null</code> if none
     * @throws SQLException if a IO error occurs
     */
    public Long findByDate( Date date ) throws SQLException {
        MISCheckUtils.assertParam( date, "date" ) ;
        // The time is stripped so a date with a time still matches the midnight value stored by
        // create() and store().
        date = MISDateUtils.removeTimeFromDate( date ) ;
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
        try {
            // Prepare the SQL statement
            pst = connection.prepareStatement( FIND_HOLIDAY_FOR_DATE_STATEMENT );
            PstUtils.setDate(pst, 1, date );
            // Execute it
            ResultSet rs = pst.executeQuery();
            // If several non-deleted rows share the date, only the first one returned is used.
            if( ! rs.next() )
                return null;
            return RsUtils.getLong(rs, "HOLID_NO");
        } finally {
            DAOUtils.closeConnection( pst, connection );
        }        
    }
    
    /**
     * Finds all the holidays that fall within the given date range.
     * The time part of the dates is ignored.
     * @param startDate the first date of the range to search
     * @param endDate the last date of the range to search
     * @return a  collection of pks !!! 
     * @throws SQLException if an IO error occurs
     */
    public Collection findByDateRange( Date startDate, Date endDate ) throws SQLException {
        MISCheckUtils.assertParam( startDate, "startDate" ) ;
        MISCheckUtils.assertParam( endDate, "endDate" ) ;
        startDate = MISDateUtils.removeTimeFromDate( startDate ) ;
        endDate = MISDateUtils.removeTimeFromDate( endDate ) ;
        if( LOG.isDebugEnabled() ) {
            LOG.debug( "findByDateRange: starting query with"
                           + " startDate=" + MISDateUtils.dateAndTimeToString(startDate)
                           + ", endDate=" + MISDateUtils.dateAndTimeToString(endDate) );
        }
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
        try {
            pst = connection.prepareStatement( FIND_HOLIDAYS_IN_DATE_RANGE_STATEMENT );
            // Both bounds are inclusive and stripped to midnight. An endDate of 17:30 on some day
            // becomes midnight of that day, which still equals the stored value for a holiday on
            // that day.
            PstUtils.setTimestamp( pst, 1, startDate );
            PstUtils.setTimestamp( pst, 2, endDate );
            ResultSet rs = pst.executeQuery();
            ArrayList res = new ArrayList() ;
            // The first next() both checks for an empty result and positions the cursor on the
            // first row. An empty range returns an empty list, never null. The loop then reads
            // until the cursor passes the last row, keeping HOLID_DATE order.
            if( ! rs.next() )
                return res ;
            while( ! rs.isAfterLast() ) {
                res.add(RsUtils.getLong(rs, "HOLID_NO"));
                rs.next();
            }
            return res ;
        } finally {
            DAOUtils.closeConnection( pst, connection );
        }
    }
    
    /**
     * Finds all the holidays that have the given year as their HOLID_YEAR.
     * @param year the year in question
     * @return a  collection of the pks, if any
     * @throws SQLException if an IO error occurs
     */
    public Collection findByYear( Integer year ) throws SQLException {
        MISCheckUtils.assertParam( year, "year" ) ;
        if( LOG.isDebugEnabled() ) {
            LOG.debug( "findByYear: starting query with"
                           + " year=" + year ) ;
        }
        PreparedStatement pst = null ;
        Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
        try {
            pst = connection.prepareStatement( FIND_HOLIDAYS_BY_YEAR_STATEMENT );
            PstUtils.setInt( pst, 1, year ) ;
            ResultSet rs = pst.executeQuery();
            ArrayList res = new ArrayList() ;
            // Same cursor pattern as findByDateRange(). A year with no holidays gives an empty
            // list.
            if( ! rs.next() )
                return res ;
            while( ! rs.isAfterLast() ) {
                res.add(RsUtils.getLong(rs, "HOLID_NO"));
                rs.next();
            }
            return res ;
        } finally {
            DAOUtils.closeConnection( pst, connection );
        }
    }
    
    /**
     * Loads a vo with data from persistence layer.
     * @param pk the pk of the vo to load
     * @return the vo, <code>null</code> if no vo matches the id
     * @throws SQLException if an IO error occurs
     */
    public HolidayVO load( Long pk ) throws SQLException {
        MISCheckUtils.assertParam( pk, "pk" ) ;

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
        ResultSet rs ;
        HolidayVO holiday = null ; 
        try {
            pst = connection.prepareStatement( LOAD_STATEMENT );
            PstUtils.setLong( pst, 1, pk ) ;
            rs = pst.executeQuery() ;
            // null is returned both for an unknown pk and for a row marked deleted.
            if( rs.next() ) {
                holiday = new HolidayVO() ;
                holiday.setPk(RsUtils.getLong(rs, "HOLID_NO"));
                holiday.setDate(RsUtils.getTimestamp(rs, "HOLID_DATE"));
                holiday.setComment(RsUtils.getString(rs, "HOLID_COMMENT1"));
                holiday.setCommentInFrench(RsUtils.getString(rs, "HOLID_COMMENT2"));
                // HOLID_RTT is read as a number and converted to a Boolean. This is the inverse of
                // changeBool2Number used in create() and store().
                holiday.setRtt(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "HOLID_RTT")));
            }
        } finally {
            DAOUtils.closeConnection( pst, connection );
        }

        return holiday;

    }

    /**
     * Creates a new vo record and return a vo object corresponding to new record.
     * @param vo the object to be saved. In DAO part, it is OK if the pk is null - 
     *           it will be generated and updated in the vo.
     * @return the vo parameter object
     * @throws SQLException if an IO error occurs
     * @throws VOValidateException if some data are inconsistent
     */
    public HolidayVO create( HolidayVO vo ) throws SQLException, VOValidateException {
        MISCheckUtils.assertParam( vo, "vo" ) ;

        // Validation runs before a connection is opened. A VOValidateException leaves the database
        // untouched.
        checkAndCompleteData( vo, true, true ) ;

        PreparedStatement pst = null ;
        Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
        Long newPk = null ;
        try {
            // The sequence is read on the same connection before the insert. Any pk the caller set
            // is overwritten.
            newPk = DAOUtils.getNextSequenceValue( PK_SEQ, connection );
            vo.setPk( newPk );     // every time force the pk

            pst = connection.prepareStatement( CREATE_STATEMENT );

            PstUtils.setLong( pst, 1, vo.getPk() );
            // The time is stripped so the stored value is midnight. findByDate(),
            // findByDateRange() and isUnique() compare against midnight values.
            PstUtils.setTimestamp( pst, 2, MISDateUtils.removeTimeFromDate( vo.getDate() ) ) ;
            PstUtils.setString( pst, 3, vo.getComment() ) ;

            // UCR and UDM both record the application name from the properties, not the calling
            // user.
            PstUtils.setString( pst, 4, MISApplicationProperties.getInstance().getProperty( "app.name" ) ) ;
            PstUtils.setString( pst, 5, MISApplicationProperties.getInstance().getProperty( "app.name" ) ) ;

            // The derived columns are computed from vo.getDate() with its time, which falls on the
            // same calendar day as the stripped HOLID_DATE. If the date is null, all four columns
            // are stored as null.
            if( vo.getDate() != null ) {
                PstUtils.setInt( pst, 6, new Integer( MISDateUtils.getYearOfDate( vo.getDate() ) ) ) ;
                PstUtils.setInt( pst, 7, new Integer( MISDateUtils.getWeekOfDate( vo.getDate() ) ) ) ;
                PstUtils.setInt( pst, 8, new Integer( MISDateUtils.getDayOfYear( vo.getDate() ) ) ) ;
                PstUtils.setString( pst, 9, MISDateUtils.getDayOfWeekAsText( vo.getDate() ) ) ;
            } else {
                PstUtils.setInt( pst, 6, null ) ;
                PstUtils.setInt( pst, 7, null ) ;
                PstUtils.setInt( pst, 8, null ) ;
                PstUtils.setString( pst, 9, null ) ;
            }

            PstUtils.setString( pst, 10, vo.getCommentInFrench() ) ;
            // Boolean is stored as a number. load() maps it back with toBooleanObj.
            PstUtils.setInt( pst, 11, MISNumberUtils.changeBool2Number( vo.getRtt() ) ) ;

            int addCount = pst.executeUpdate() ;
            // An insert reporting zero rows is turned into an SQLException. The vo still carries
            // the new pk.
            if( addCount < 1 ) {
                throw new SQLException( "No rows have been updated" ) ;
            }
        } finally {
            DAOUtils.closeConnection( pst, connection );
        }
        return vo ;
    }


    /**
     * Stores a vo using data from the given vo.
     * @param vo the VO to store
     * @throws SQLException if an IO error occurs
     * @throws VOValidateException if some data is inconsistent
     */
    public void store( HolidayVO vo ) throws SQLException, VOValidateException {
        MISCheckUtils.assertParam( vo, "vo" ) ;

        // With create=false, isUnique() is not run. A store can therefore move a holiday onto a
        // date another holiday already uses.
        checkAndCompleteData( vo, false, true ) ;

        PreparedStatement pst= null;
        Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
        try {
            pst = connection.prepareStatement( STORE_STATEMENT );
            PstUtils.setTimestamp( pst, 1, MISDateUtils.removeTimeFromDate( vo.getDate() ) ) ;
            PstUtils.setString( pst, 2, vo.getComment() ) ;
            PstUtils.setString( pst, 3, MISApplicationProperties.getInstance().getProperty( "app.name" ) ) ;

            if( vo.getDate() != null ) {
                PstUtils.setInt( pst, 4, new Integer( MISDateUtils.getYearOfDate( vo.getDate() ) ) ) ;
                PstUtils.setInt( pst, 5, new Integer( MISDateUtils.getWeekOfDate( vo.getDate() ) ) ) ;
                PstUtils.setInt( pst, 6, new Integer( MISDateUtils.getDayOfYear( vo.getDate() ) ) ) ;
                PstUtils.setString( pst, 7, MISDateUtils.getDayOfWeekAsText( vo.getDate() ) ) ;
            } else {
                PstUtils.setInt( pst, 4, null ) ;
                PstUtils.setInt( pst, 5, null ) ;
                PstUtils.setInt( pst, 6, null ) ;
                PstUtils.setString( pst, 7, null ) ;
            }

            PstUtils.setString( pst, 8, vo.getCommentInFrench() ) ;
            PstUtils.setInt( pst, 9, MISNumberUtils.changeBool2Number( vo.getRtt() ) ) ;

            PstUtils.setLong( pst, 10, vo.getPk() );

            int updateCount = pst.executeUpdate() ;
            // An unknown pk updates zero rows and surfaces as an SQLException.
            if( updateCount < 1 ) {
                throw new SQLException( "No rows have been updated" ) ;
            }
            if( LOG.isDebugEnabled() ) {
                LOG.debug( "store: updated " + updateCount + " rows" ) ;
            }
        } finally {
            DAOUtils.closeConnection( pst, connection );
        }
    }

    /**
     * Marks a holiday vo with given primary key as deleted.
     * @param pk the vo key to remove
     * @throws SQLException when an IO error occurs
     */
    public void remove( Long pk ) throws SQLException {
        MISCheckUtils.assertParam( pk, "pk" ) ;

        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );
        try {
            pst = connection.prepareStatement( REMOVE_STATEMENT );

            PstUtils.setLong( pst, 1, pk ) ;

            int updateCount = pst.executeUpdate() ;
            // An unknown pk raises an SQLException. A row that is already flagged still matches,
            // so removing it twice does not fail.
            if( updateCount < 1 ) {
                throw new SQLException( "No rows have been marked deleted" );
            }
        } finally {
            DAOUtils.closeConnection( pst, connection );
        }
    }

    /**
    * Check the given vo values and check consistency (unique dates...).
    * Throw the {@link VOValidateException} exception if some field is incorrect.
    * @param vo the vo to check
    * @param create if true the check is done for creation
    * @param checkUniqueness if true the uniqueness of the date is checked, only done for create
    * @throws VOValidateException if a vo value is not consistent
    */
    public void checkAndCompleteData( HolidayVO vo, boolean create, boolean checkUniqueness ) throws VOValidateException {
        MISCheckUtils.assertParam( vo, "vo" ) ;
        //check value properties
        //throws  VOValidateException if check failed
        vo.checkValues(create);
        try {
            // do date checks and send exception if duplicate entry

            VOValidateException e = VOValidateException.getStdMsgException();
    
            // Uniqueness is queried only when both flags are true, so store() never triggers it.
            if ( checkUniqueness && create )
                e.testForError( isUnique( vo ), "code", "vo.errors.notunique" ) ;
    
            // Errors are collected on e and thrown together. If there are none, the method returns
            // normally.
            if ( e.hasErrorProperties() )
                throw e;
            
        } catch( SQLException sqle ) {
            LOG.error( "checkAndCompleteData: could not complete data check", sqle ) ;
            throw new VOValidateException( "Could not check data consistency: " + sqle.getMessage() ) ; 
        }
    }

    /**
     * Checks that no holiday exists yet for the date of the given vo.
     * @return true if the date is unique else false
     * @param vo the vo to check
     * @throws SQLException if an IO error occurs
     */
    private boolean isUnique( HolidayVO vo ) throws SQLException {
        // The date is required here. The query does not exclude the vo's own pk, which is why this
        // check suits only creation.
        MISCheckUtils.assertParam( vo.getDate(), "date" ) ;
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection( "jdbc/SMIS-DS" );        
        try {
            pst = connection.prepareStatement( FIND_HOLIDAY_FOR_DATE_STATEMENT );

            // The date is stripped so it compares against the midnight value stored for existing
            // holidays. Any non-deleted row on that date makes the result false.
            PstUtils.setTimestamp( pst, 1, MISDateUtils.removeTimeFromDate( vo.getDate() ) );

            ResultSet rs = pst.executeQuery();
            if( rs.next() )
                return false;
            else
                return true;

        } finally {
            DAOUtils.closeConnection( pst, connection );
        }
    }        

    //////////////// END OF HolidayDAO CLASS /////////////////////////
}
