package fr.bridavo.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * ResultSet readers that give null for SQL NULL instead of 0 / false.
 */
public final class RsUtils {

    private RsUtils() {
    }

    public static String getString(ResultSet rs, String column) throws SQLException {
        return rs.getString(column);
    }

    public static String getString(ResultSet rs, int column) throws SQLException {
        return rs.getString(column);
    }

    public static Long getLong(ResultSet rs, String column) throws SQLException {
        long value = rs.getLong(column);
        return rs.wasNull() ? null : Long.valueOf(value);
    }

    public static Long getLong(ResultSet rs, int column) throws SQLException {
        long value = rs.getLong(column);
        return rs.wasNull() ? null : Long.valueOf(value);
    }

    public static Integer getInt(ResultSet rs, String column) throws SQLException {
        int value = rs.getInt(column);
        return rs.wasNull() ? null : Integer.valueOf(value);
    }

    public static Integer getInt(ResultSet rs, int column) throws SQLException {
        int value = rs.getInt(column);
        return rs.wasNull() ? null : Integer.valueOf(value);
    }

    public static Double getDouble(ResultSet rs, String column) throws SQLException {
        double value = rs.getDouble(column);
        return rs.wasNull() ? null : Double.valueOf(value);
    }

    public static Double getDouble(ResultSet rs, int column) throws SQLException {
        double value = rs.getDouble(column);
        return rs.wasNull() ? null : Double.valueOf(value);
    }

    public static Float getFloat(ResultSet rs, String column) throws SQLException {
        float value = rs.getFloat(column);
        return rs.wasNull() ? null : Float.valueOf(value);
    }

    /**
     * Reads a flag column: "Y", "YES", "TRUE", "T" or "1" (any case) give TRUE, any other value FALSE,
     * NULL gives null.
     */
    public static Boolean getBoolean(ResultSet rs, String column) throws SQLException {
        String value = rs.getString(column);
        if (value == null) {
            return null;
        }
        value = value.trim().toUpperCase();
        return Boolean.valueOf("Y".equals(value) || "YES".equals(value) || "TRUE".equals(value)
                || "T".equals(value) || "1".equals(value));
    }

    /**
     * Reads the date part of a column (time of day dropped).
     */
    public static Date getDate(ResultSet rs, String column) throws SQLException {
        java.sql.Date value = rs.getDate(column);
        return value == null ? null : new Date(value.getTime());
    }

    /**
     * Reads a date with its time of day.
     */
    public static Date getTimestamp(ResultSet rs, String column) throws SQLException {
        return toDate(rs.getTimestamp(column));
    }

    public static Date getTimestamp(ResultSet rs, int column) throws SQLException {
        return toDate(rs.getTimestamp(column));
    }

    /**
     * Reads the current row of a statement built by PstUtils.createCountResultsStatement:
     * RECORD_COUNT, and PAGE_SIZE / PAGE_COUNT when the statement was built with a page size.
     */
    public static ResultsCounter getResultsCounter(ResultSet rs) throws SQLException {
        ResultsCounter counter = new ResultsCounter();
        counter.setRecordCount(getLong(rs, PstUtils.RECORD_COUNT));
        ResultSetMetaData md = rs.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            String label = md.getColumnLabel(i);
            if (PstUtils.PAGE_SIZE.equalsIgnoreCase(label)) {
                counter.setPageSize(getInt(rs, i));
            } else if (PstUtils.PAGE_COUNT.equalsIgnoreCase(label)) {
                counter.setPageCount(getInt(rs, i));
            }
        }
        return counter;
    }

    private static Date toDate(Timestamp value) {
        return value == null ? null : new Date(value.getTime());
    }
}
