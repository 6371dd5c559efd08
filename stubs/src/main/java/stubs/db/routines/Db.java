// Stands in for nothing itself: small JDBC helpers shared by the stand-ins of the Oracle PL/SQL
// packages in this package.
package stubs.db.routines;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs SQL with bound parameters on the connection H2 hands to a routine.
 */
final class Db {

    private Db() {
    }

    /** First column of every row, in order. */
    static List<Object> column(Connection con, String sql, Object... params) throws SQLException {
        PreparedStatement pst = con.prepareStatement(sql);
        try {
            bind(pst, params);
            ResultSet rs = pst.executeQuery();
            List<Object> values = new ArrayList<Object>();
            while (rs.next()) {
                values.add(rs.getObject(1));
            }
            return values;
        } finally {
            pst.close();
        }
    }

    /** First column of the first row, or null. */
    static Object value(Connection con, String sql, Object... params) throws SQLException {
        List<Object> values = column(con, sql, params);
        return values.isEmpty() ? null : values.get(0);
    }

    static Long longValue(Connection con, String sql, Object... params) throws SQLException {
        Object value = value(con, sql, params);
        return value == null ? null : Long.valueOf(((Number) value).longValue());
    }

    static int update(Connection con, String sql, Object... params) throws SQLException {
        PreparedStatement pst = con.prepareStatement(sql);
        try {
            bind(pst, params);
            return pst.executeUpdate();
        } finally {
            pst.close();
        }
    }

    /** Next value of a key sequence. */
    static Long nextVal(Connection con, String sequence) throws SQLException {
        return longValue(con, "SELECT " + sequence + ".NEXTVAL FROM DUAL");
    }

    /** Distinct numbers of a text array (blank and non-numeric entries skipped), in order. */
    static List<Long> numbers(String[] texts) {
        List<Long> numbers = new ArrayList<Long>();
        if (texts != null) {
            for (String text : texts) {
                if (text == null || text.trim().length() == 0) {
                    continue;
                }
                try {
                    Long number = Long.valueOf(text.trim());
                    if (!numbers.contains(number)) {
                        numbers.add(number);
                    }
                } catch (NumberFormatException e) {
                    // not a number: nothing to link
                }
            }
        }
        return numbers;
    }

    private static void bind(PreparedStatement pst, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            pst.setObject(i + 1, params[i]);
        }
    }
}
