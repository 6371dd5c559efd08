package fr.bridavo.smis.dao;

import fr.bridavo.db.DBUtils;
import fr.bridavo.db.MISDataSource;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.utils.SiteDataSource;
import fr.bridavo.utils.MISCheckUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Collection of useful static methods.
 */
public final class DAOUtils extends DBUtils {

    /** Logger */
    private static final Logger LOG = Logger.getLogger(DAOUtils.class);
    /** Sysdate sql statement */
    private static final String SYSDATE_STATEMENT = "SELECT SYSDATE FROM DUAL";

    /**
     * Looks up the given data source in the JNDI environment and returns a connection to it
     *
     * @param dsName the given data source
     * @return a connection from the given data source
     */
    public static final Connection getEnvDBConnection(String dsName) throws SQLException {

        // The SMIS data source goes through SiteDataSource; any other name goes through
        // MISDataSource under a differently written JNDI prefix. A null dsName throws here. The
        // caller owns the returned connection and must close it.
        if (dsName.equals(DAOConstants.JNDI_DATASOURCE_NAME)) {
            SiteDataSource siteds ;
            try {
                siteds = SiteDataSource.getInstance("java:comp/env", dsName);
            } catch (Exception e) {
                // The lookup failure is printed, then replaced by a SQLException without its
                // cause.
                e.printStackTrace();
                throw new SQLException("SITE Data Source  Not available");
            }
            return siteds.getDataSource().getConnection();
        } else {
            return MISDataSource.getInstance("java:/comp/env/", dsName).getDataSource().getConnection();
        }
    }

    /**
     * Tests the query result size. A TooManyResultFoundException is thrown if the number of results returned by the
     * query is x, x > maxResult.
     *
     * @param pst the prepared statement
     * @param maxResults the max results
     * @throws TooManyResultsFoundException
     * @throws SQLException
     */
    public static final void checkMaxResults(PreparedStatement pst, long maxResults) throws TooManyResultsFoundException, SQLException {
        checkMaxResults(pst, maxResults, "COUNT");
    }

    /**
     * Tests the query result size. A TooManyResultFoundException is thrown if the number of results returned by the
     * query is x, x > maxResult. Prepared statement query should return the maximum results.
     *
     * @param pst the prepared statement
     * @param maxResults the max result
     * @param countColName the column having the max count.
     * @throws TooManyResultsFoundException
     * @throws SQLException
     */
    public static final void checkMaxResults(PreparedStatement pst, long maxResults, String countColName) throws TooManyResultsFoundException, SQLException {
        // The statement must select a count column; by default it is named COUNT. Only the first
        // row is read.
        MISCheckUtils.assertStringParam(countColName, "countColName");
        try {
            ResultSet rs = pst.executeQuery();
            rs.next();
            Long count = RsUtils.getLong(rs, countColName);
            // The limit is inclusive. With maxResults 100, a count of 100 passes and 101 throws.
            if (count > maxResults) {
                throw new TooManyResultsFoundException("The number of results exceeds the limit ! Please modify the search criteria to retrieve less results.", maxResults, count);
            }
        } finally {
            // Only the statement is closed. The connection stays with the caller.
            closeStatement(pst);
        }
    }

    /**
     * Returns the sysdate of the database
     *
     * @throws SQLException
     */
    public static final Date getDBSysdate(String dsName) throws SQLException {
        // The time comes from the database clock, not the JVM, so timestamps match those written
        // with sysdate.
        PreparedStatement pst = null;
        Connection connection = DAOUtils.getEnvDBConnection(dsName);
        Date result = null;
        try {
            pst = connection.prepareStatement(SYSDATE_STATEMENT);
            ResultSet rs = pst.executeQuery();
            if (!rs.next()) {
                throw new SQLException("Could not select sysdate from dual");
            }
            result = RsUtils.getTimestamp(rs, 1);
        } finally {
            closeConnection(pst, connection);
        }
        return result;
    }
}
