package fr.bridavo.db;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * PreparedStatement helpers: null-aware setters, values written into the SQL text (fixed parameters,
 * IN lists) and count / page wrappers around a query.
 */
public final class PstUtils {

    /** Column label of the count given by createCountResultsStatement */
    public static final String RECORD_COUNT = "RECORD_COUNT";
    /** Column label of the page size given by createCountResultsStatement(sql, pageSize) */
    public static final String PAGE_SIZE = "PAGE_SIZE";
    /** Column label of the page count given by createCountResultsStatement(sql, pageSize) */
    public static final String PAGE_COUNT = "PAGE_COUNT";
    /** Page size used when only a page number is given */
    private static final int DEFAULT_PAGE_SIZE = 20;

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String SQL_DATE_PATTERN = "YYYY-MM-DD HH24:MI:SS";

    private PstUtils() {
    }

    public static void setString(PreparedStatement pst, int index, String value) throws SQLException {
        if (value == null) {
            pst.setNull(index, Types.VARCHAR);
        } else {
            pst.setString(index, value);
        }
    }

    public static void setLong(PreparedStatement pst, int index, Long value) throws SQLException {
        if (value == null) {
            pst.setNull(index, Types.BIGINT);
        } else {
            pst.setLong(index, value.longValue());
        }
    }

    /**
     * Binds a primary / foreign key; null binds SQL NULL.
     */
    public static void setUniqueId(PreparedStatement pst, int index, Long value) throws SQLException {
        setLong(pst, index, value);
    }

    public static void setInt(PreparedStatement pst, int index, Integer value) throws SQLException {
        if (value == null) {
            pst.setNull(index, Types.INTEGER);
        } else {
            pst.setInt(index, value.intValue());
        }
    }

    public static void setDouble(PreparedStatement pst, int index, Double value) throws SQLException {
        if (value == null) {
            pst.setNull(index, Types.DOUBLE);
        } else {
            pst.setDouble(index, value.doubleValue());
        }
    }

    public static void setFloat(PreparedStatement pst, int index, Float value) throws SQLException {
        if (value == null) {
            pst.setNull(index, Types.REAL);
        } else {
            pst.setFloat(index, value.floatValue());
        }
    }

    /**
     * Binds a flag as text: TRUE as "Y", FALSE as "N", null as SQL NULL.
     */
    public static void setBoolean(PreparedStatement pst, int index, Boolean value) throws SQLException {
        setString(pst, index, value == null ? null : (value.booleanValue() ? "Y" : "N"));
    }

    /**
     * Binds a date with its time of day (an Oracle DATE holds both).
     */
    public static void setDate(PreparedStatement pst, int index, Date value) throws SQLException {
        setTimestamp(pst, index, value);
    }

    public static void setTimestamp(PreparedStatement pst, int index, Date value) throws SQLException {
        if (value == null) {
            pst.setNull(index, Types.TIMESTAMP);
        } else {
            pst.setTimestamp(index, new Timestamp(value.getTime()));
        }
    }

    /**
     * Writes the values into the SQL text in place of its ? marks, in order; strings are quoted.
     *
     * @see #setFixedParams(String, Object[], boolean)
     */
    public static String setFixedParams(String sql, Object[] params) {
        return setFixedParams(sql, params, true);
    }

    /**
     * Writes the values into the SQL text in place of its ? marks, in order (also the ? inside
     * literals such as '%?%'); marks beyond the values are left for binding. Numbers are written as
     * they are, dates as TO_DATE(...), null as NULL; strings are quoted (quotes doubled) when
     * quoteStrings is true, written unquoted (quotes doubled) otherwise (e.g. inside a '%?%' literal).
     */
    public static String setFixedParams(String sql, Object[] params, boolean quoteStrings) {
        if (sql == null || params == null || params.length == 0) {
            return sql;
        }
        StringBuilder result = new StringBuilder(sql.length() + 16 * params.length);
        int param = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '?' && param < params.length) {
                result.append(toLiteral(params[param++], quoteStrings));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Replaces every occurrence of the token by the comma separated list of the values (written as
     * by setFixedParams). An empty or null array gives NULL, so that "IN ( NULL )" matches nothing.
     */
    public static String setInCondition(String sql, Object[] values, String token, boolean quoteStrings) {
        StringBuilder list = new StringBuilder();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (list.length() > 0) {
                    list.append(',');
                }
                list.append(toLiteral(values[i], quoteStrings));
            }
        }
        if (list.length() == 0) {
            list.append("NULL");
        }
        return sql.replace(token, list.toString());
    }

    /**
     * Wraps a query so that it returns its number of rows in the column RECORD_COUNT.
     */
    public static String createCountResultsStatement(String sql) {
        return "SELECT COUNT(*) " + RECORD_COUNT + " FROM ( " + sql + " ) COUNTED_RESULTS";
    }

    /**
     * Wraps a query so that it returns its number of rows (RECORD_COUNT), the page size (PAGE_SIZE)
     * and the number of pages of that size (PAGE_COUNT).
     */
    public static String createCountResultsStatement(String sql, Integer pageSize) {
        if (pageSize == null || pageSize.intValue() < 1) {
            return createCountResultsStatement(sql);
        }
        int size = pageSize.intValue();
        return "SELECT COUNT(*) " + RECORD_COUNT + ", " + size + " " + PAGE_SIZE + ", TRUNC((COUNT(*) + " + (size - 1)
                + ") / " + size + ") " + PAGE_COUNT + " FROM ( " + sql + " ) COUNTED_RESULTS";
    }

    /**
     * Wraps a query so that it returns only the given page (1 = first) of DEFAULT_PAGE_SIZE rows.
     */
    public static String createFetchPageResultsStatement(String sql, Integer pageNumber) {
        return createFetchPageResultsStatement(sql, pageNumber, Integer.valueOf(DEFAULT_PAGE_SIZE));
    }

    /**
     * Wraps a query so that it returns only the rows of the given page (1 = first) of pageSize rows,
     * in the order of the query. An extra column RNUM holds the row number.
     */
    public static String createFetchPageResultsStatement(String sql, Integer pageNumber, Integer pageSize) {
        int page = (pageNumber == null || pageNumber.intValue() < 1) ? 1 : pageNumber.intValue();
        int size = (pageSize == null || pageSize.intValue() < 1) ? DEFAULT_PAGE_SIZE : pageSize.intValue();
        long first = (long) (page - 1) * size;
        long last = first + size;
        return "SELECT * FROM ( SELECT PAGED_RESULTS.*, ROWNUM RNUM FROM ( " + sql + " ) PAGED_RESULTS WHERE ROWNUM <= "
                + last + " ) WHERE RNUM > " + first;
    }

    private static String toLiteral(Object value, boolean quoteStrings) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Date) {
            return "TO_DATE('" + new SimpleDateFormat(DATE_PATTERN).format((Date) value) + "','" + SQL_DATE_PATTERN + "')";
        }
        if (value instanceof Boolean) {
            value = ((Boolean) value).booleanValue() ? "Y" : "N";
        }
        String text = value.toString().replace("'", "''");
        return quoteStrings ? "'" + text + "'" : text;
    }
}
