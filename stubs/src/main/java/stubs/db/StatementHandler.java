// Stands in for the Oracle JDBC driver's PreparedStatement / CallableStatement: runs the statement
// on H2, rewritten by OracleSql, with the changes H2 needs at bind and execute time.
package stubs.db;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * PreparedStatement / CallableStatement proxy. It
 * <ul>
 * <li>prepares the translated SQL and moves each bound position to where its ? now stands;</li>
 * <li>keeps the bound values, and when H2 cannot type a bare ? (e.g. "SELECT ? AS x FROM DUAL",
 * "SYSDATE - ?") prepares again with every ? written CAST(? AS type of the bound value);</li>
 * <li>reports 1 for executeUpdate() on a call (H2 reports 0);</li>
 * <li>gives OUT parameters of "{call p(?,?,...)}" from the first row of the result set the H2
 * routine returns, in the order of their positions;</li>
 * <li>creates a missing SEQ_LOCMES_CATEG_CPT_&lt;code&gt; sequence.</li>
 * </ul>
 */
final class StatementHandler implements java.lang.reflect.InvocationHandler {

    private static final Logger LOG = Logger.getLogger(StatementHandler.class);

    /** H2 errors a typed CAST of the parameters can cure */
    private static final int[] UNTYPED_PARAM_ERRORS = { 50004, 50100, 90110, 22018 };

    private final Connection proxyConnection;
    private final Connection raw;
    private final OracleStandInDriver.Database db;
    private final Method prepareMethod;
    private final Object[] prepareArgs;
    private final boolean callable;
    private final String sql;
    private final int[] newPosition;

    private PreparedStatement delegate;
    private boolean casted;
    /** bound values by original position: {set method, arguments} */
    private final Map<Integer, Object[]> binds = new TreeMap<Integer, Object[]>();
    /** OUT parameters given from a result set, by position: registered SQL type */
    private final Map<Integer, Integer> resultOuts = new TreeMap<Integer, Integer>();
    private final Map<Integer, Object> outValues = new HashMap<Integer, Object>();
    /** registration of the return value of "{?= call ...}": {method, arguments} */
    private Object[] returnOut;
    private boolean lastWasNull;
    private boolean closed;

    StatementHandler(Connection proxyConnection, Connection raw, OracleStandInDriver.Database db, Method prepareMethod,
            Object[] prepareArgs, boolean callable) throws SQLException {
        this.proxyConnection = proxyConnection;
        this.raw = raw;
        this.db = db;
        this.prepareMethod = prepareMethod;
        this.prepareArgs = prepareArgs;
        this.callable = callable;
        String originalSql = (String) prepareArgs[0];
        OracleSql.Translated tr = db.translate(originalSql, raw);
        this.sql = tr == null ? originalSql : tr.sql;
        this.newPosition = tr == null ? null : tr.newPosition;
        try {
            delegate = prepare(sql);
        } catch (SQLException e) {
            // calls are checked again once their OUT parameters are known
            if (!callable && !isUntypedParamError(e)) {
                throw e;
            }
            casted = !callable;
        }
    }

    private static boolean isUntypedParamError(SQLException e) {
        for (int code : UNTYPED_PARAM_ERRORS) {
            if (e.getErrorCode() == code) {
                return true;
            }
        }
        return false;
    }

    /** Prepares on H2, creating a missing per-category counter sequence first when that is the error. */
    private PreparedStatement prepare(String text) throws SQLException {
        Object[] args = prepareArgs.clone();
        args[0] = text;
        for (int attempt = 0;; attempt++) {
            try {
                return (PreparedStatement) OracleStandInDriver.call(raw, prepareMethod, args);
            } catch (SQLException e) {
                if (attempt > 0 || !db.createMissingSequence(text, e)) {
                    throw e;
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Throwable e) {
                throw new SQLException(e);
            }
        }
    }

    /** Position of an original ? in the statement sent to H2. */
    private int position(int original) {
        int p = newPosition == null || original >= newPosition.length || newPosition[original] == 0 ? original : newPosition[original];
        int removed = 0;
        for (Integer out : resultOuts.keySet()) {
            if (out < original) {
                removed++;
            }
        }
        return p - removed;
    }

    private void apply(int original, Object[] bind) throws Throwable {
        Object[] args = ((Object[]) bind[1]).clone();
        args[0] = position(original);
        OracleStandInDriver.call(delegate, (Method) bind[0], args);
    }

    /** Prepares again (after a CAST decision or once the OUT parameters are known) and binds again. */
    private void rebuild() throws Throwable {
        if (delegate != null) {
            delegate.close();
            delegate = null;
        }
        String text = sql;
        if (!resultOuts.isEmpty()) {
            text = OracleSql.removeCallParams(text, resultOuts.keySet());
        }
        if (casted) {
            Map<Integer, String> types = new HashMap<Integer, String>();
            for (Map.Entry<Integer, Object[]> e : binds.entrySet()) {
                String type = castType((Method) e.getValue()[0], (Object[]) e.getValue()[1]);
                if (type != null) {
                    types.put(position(e.getKey()), type);
                }
            }
            text = OracleSql.castParams(text, types);
        }
        delegate = prepare(text);
        for (Map.Entry<Integer, Object[]> e : binds.entrySet()) {
            apply(e.getKey(), e.getValue());
        }
        if (returnOut != null) {
            OracleStandInDriver.call(delegate, (Method) returnOut[0], (Object[]) returnOut[1]);
        }
    }

    /** SQL type for CAST(? AS ...) from the set method and value, null when unknown. */
    private static String castType(Method m, Object[] args) {
        String name = m.getName();
        Object value = args.length > 1 ? args[1] : null;
        if (name.equals("setNull")) {
            switch (((Integer) value).intValue()) {
                case Types.BIGINT: case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: case Types.NUMERIC: case Types.DECIMAL:
                    return "NUMERIC(19)";
                case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
                    return "DOUBLE PRECISION";
                case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NVARCHAR:
                    return "VARCHAR";
                case Types.DATE: case Types.TIMESTAMP: case Types.TIME:
                    return "TIMESTAMP";
                default:
                    return null;
            }
        }
        if (name.equals("setObject")) {
            if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
                return "NUMERIC(19)";
            }
            if (value instanceof Number) {
                return "DOUBLE PRECISION";
            }
            if (value instanceof String) {
                return "VARCHAR";
            }
            if (value instanceof java.util.Date) {
                return "TIMESTAMP";
            }
            return null;
        }
        if (name.equals("setLong") || name.equals("setInt") || name.equals("setShort") || name.equals("setByte")) {
            return "NUMERIC(19)";
        }
        if (name.equals("setBigDecimal") || name.equals("setDouble") || name.equals("setFloat")) {
            return "DOUBLE PRECISION";
        }
        if (name.equals("setString") || name.equals("setNString")) {
            return "VARCHAR";
        }
        if (name.equals("setTimestamp") || name.equals("setDate") || name.equals("setTime")) {
            return "TIMESTAMP";
        }
        if (name.equals("setBoolean")) {
            return "BOOLEAN";
        }
        return null;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        String name = m.getName();
        boolean byIndex = args != null && args.length > 0 && args[0] instanceof Integer;
        if (name.startsWith("set") && byIndex && args.length >= 2) {
            Object[] bind = { m, args.clone() };
            binds.put((Integer) args[0], bind);
            if (delegate != null) {
                apply((Integer) args[0], bind);
            }
            return null;
        }
        if (name.equals("clearParameters")) {
            binds.clear();
            return delegate == null ? null : OracleStandInDriver.call(delegate, m, args);
        }
        if (name.equals("registerOutParameter") && byIndex) {
            // Only a return value at position 1 of "{?= call ...}" is registered on H2's statement
            // as well; it is kept in returnOut and registered again each time the statement is
            // prepared anew.
            boolean returnValue = ((Integer) args[0]).intValue() == 1 && sql.replaceAll("\\s", "").startsWith("{?=");
            if (returnValue) {
                returnOut = new Object[] { m, args.clone() };
            } else {
                // Other OUT positions never reach H2: each ? is taken out of the SQL sent to H2,
                // and its value comes from the routine's result set, whereas Oracle's driver keeps
                // the ? and fills it from the procedure's own OUT argument.
                if (resultOuts.put((Integer) args[0], (Integer) args[1]) == null && delegate != null) {
                    delegate.close();
                    delegate = null; // prepared again without this ? at execution
                }
                return null;
            }
        }
        // A get on a registered OUT position is answered from outValues, never from H2's
        // statement. It is null or zero until a call has run and returned a row.
        if (byIndex && name.startsWith("get") && resultOuts.containsKey(args[0])) {
            return outValue(m, (Integer) args[0]);
        }
        if (name.equals("wasNull") && !resultOuts.isEmpty()) {
            return Boolean.valueOf(lastWasNull);
        }
        if (name.equals("getConnection")) {
            return proxyConnection;
        }
        if ((name.equals("execute") || name.equals("executeQuery") || name.equals("executeUpdate") || name.equals("executeLargeUpdate"))
                && (args == null || args.length == 0)) {
            return execute(m);
        }
        // A close before anything was prepared on H2 only sets the flag, and isClosed reads it
        // back. A later call that needs H2, other than the execute methods, still prepares the
        // statement.
        if (delegate == null && (name.equals("close") || name.equals("isClosed"))) {
            closed |= name.equals("close");
            return name.equals("close") ? null : (Object) Boolean.valueOf(closed);
        }
        if (name.equals("unwrap") && ((Class<?>) args[0]).isInstance(proxy)) {
            return proxy;
        }
        if (delegate == null) {
            rebuild();
        }
        return OracleStandInDriver.call(delegate, m, args);
    }

    private Object execute(Method m) throws Throwable {
        if (delegate == null) {
            rebuild();
        }
        Object result;
        try {
            result = run(m);
        } catch (SQLException e) {
            if (callable || casted || !isUntypedParamError(e)) {
                throw e;
            }
            LOG.debug("Retrying with typed parameters: " + sql + " (" + e.getMessage() + ")");
            casted = true;
            try {
                rebuild();
            } catch (SQLException again) {
                throw e;
            }
            result = run(m);
        }
        return result;
    }

    private Object run(Method m) throws Throwable {
        String name = m.getName();
        if (!callable) {
            return OracleStandInDriver.call(delegate, m, null);
        }
        if (resultOuts.isEmpty() && !name.startsWith("executeUpdate") && !name.equals("executeLargeUpdate")) {
            return OracleStandInDriver.call(delegate, m, null);
        }
        boolean hasResult = delegate.execute();
        if (!resultOuts.isEmpty()) {
            outValues.clear();
            ResultSet rs = hasResult ? delegate.getResultSet() : null;
            if (rs != null && rs.next()) {
                int column = 1;
                for (Map.Entry<Integer, Integer> out : resultOuts.entrySet()) {
                    int type = out.getValue().intValue();
                    // Columns are matched to OUT positions by order alone, so the H2 routine must
                    // return them in ascending position order. Only the first row is read, and a
                    // routine with no row leaves every OUT value null.
                    Object value = type == Types.DATE ? rs.getDate(column) : type == Types.TIMESTAMP ? rs.getTimestamp(column)
                            : (type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR) ? rs.getString(column)
                            : rs.getObject(column);
                    outValues.put(out.getKey(), value);
                    column++;
                }
            }
        }
        if (name.equals("executeQuery")) {
            return delegate.getResultSet();
        }
        if (name.equals("execute")) {
            return Boolean.valueOf(hasResult);
        }
        return name.equals("executeLargeUpdate") ? (Object) Long.valueOf(1) : (Object) Integer.valueOf(1);
    }

    /** Reads an OUT parameter kept from the routine's result set. */
    private Object outValue(Method m, int index) throws SQLException {
        Object value = outValues.get(index);
        lastWasNull = value == null;
        Class<?> type = m.getReturnType();
        if (value == null) {
            if (type == long.class || type == int.class || type == double.class || type == float.class || type == short.class) {
                return m.getReturnType() == long.class ? (Object) Long.valueOf(0) : type == int.class ? (Object) Integer.valueOf(0)
                        : type == double.class ? (Object) Double.valueOf(0) : type == float.class ? (Object) Float.valueOf(0) : (Object) Short.valueOf((short) 0);
            }
            return type == boolean.class ? Boolean.FALSE : null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == java.sql.Date.class && value instanceof java.util.Date) {
            return new java.sql.Date(((java.util.Date) value).getTime());
        }
        if (type == java.sql.Timestamp.class && value instanceof java.util.Date) {
            return new java.sql.Timestamp(((java.util.Date) value).getTime());
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == long.class) {
                return Long.valueOf(n.longValue());
            }
            if (type == int.class) {
                return Integer.valueOf(n.intValue());
            }
            if (type == double.class) {
                return Double.valueOf(n.doubleValue());
            }
            if (type == BigDecimal.class) {
                return new BigDecimal(n.toString());
            }
        }
        if (type.isInstance(value)) {
            return value;
        }
        throw new SQLException("Cannot read OUT parameter " + index + " (" + value.getClass().getName() + ") as " + type.getName());
    }
}
