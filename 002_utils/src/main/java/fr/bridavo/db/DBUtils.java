package fr.bridavo.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * JDBC helpers shared by the DAOs: sequence values and quiet closing of JDBC resources.
 */
public class DBUtils {

    /** Logger */
    private static final Logger LOG = Logger.getLogger(DBUtils.class);

    /**
     * Returns the next value of the given sequence (SELECT seq.NEXTVAL FROM DUAL).
     * The connection stays open; only the statement is closed.
     *
     * @param sequenceName the sequence name, may be schema qualified
     * @param connection an open connection
     * @return the next value
     * @throws SQLException when the sequence gives no value
     */
    public static Long getNextSequenceValue(String sequenceName, Connection connection) throws SQLException {
        if (sequenceName == null || sequenceName.trim().length() == 0) {
            throw new SQLException("No sequence name given");
        }
        PreparedStatement pst = connection.prepareStatement("SELECT " + sequenceName.trim() + ".NEXTVAL FROM DUAL");
        try {
            ResultSet rs = pst.executeQuery();
            if (!rs.next()) {
                throw new SQLException("No value returned by the sequence " + sequenceName);
            }
            return RsUtils.getLong(rs, 1);
        } finally {
            closeStatement(pst);
        }
    }

    /**
     * Closes the statement then the connection, logging (not throwing) any failure.
     */
    public static void closeConnection(Statement pst, Connection connection) {
        closeStatement(pst);
        closeConnection(connection);
    }

    /**
     * Closes the result set, the statement then the connection, logging (not throwing) any failure.
     */
    public static void closeConnection(ResultSet rs, Statement pst, Connection connection) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                LOG.warn("Could not close result set", e);
            }
        }
        closeConnection(pst, connection);
    }

    /**
     * Closes the statement, logging (not throwing) any failure.
     */
    public static void closeStatement(Statement pst) {
        if (pst != null) {
            try {
                pst.close();
            } catch (SQLException e) {
                LOG.warn("Could not close statement", e);
            }
        }
    }

    /**
     * Closes the connection, logging (not throwing) any failure.
     */
    public static void closeConnection(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                LOG.warn("Could not close connection", e);
            }
        }
    }
}
