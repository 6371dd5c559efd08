// Stands in for the Oracle JDBC driver and database: URLs jdbc:oraclestandin:<rest> open the H2
// database jdbc:h2:<rest> in Oracle mode, loaded with the schema, seed data and stored routines on
// first use, behind connections that adapt the SQL H2 cannot run as written (see OracleSql).
package stubs.db;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

/**
 * JDBC driver for URLs "jdbc:oraclestandin:&lt;H2 URL without jdbc:h2:&gt;", e.g. jdbc:oraclestandin:mem:smis.
 * The H2 options MODE=Oracle, DB_CLOSE_DELAY=-1 and DEFAULT_NULL_ORDERING=HIGH are added unless the URL
 * sets them. When the database has no table yet, the classpath scripts sql/schema.sql,
 * sql/schema_ejb3.sql, sql/seed.sql and stubs/db/routines.sql are run in that order (missing ones are
 * skipped).
 */
public class OracleStandInDriver implements Driver {

    private static final String PREFIX = "jdbc:oraclestandin:";

    private static final org.apache.log4j.Logger LOG = org.apache.log4j.Logger.getLogger(OracleStandInDriver.class);

    private static final String[][] H2_OPTIONS = { { "MODE", "Oracle" }, { "DB_CLOSE_DELAY", "-1" }, { "DEFAULT_NULL_ORDERING", "HIGH" } };

    private static final String[] SCRIPTS = { "sql/schema.sql", "sql/schema_ejb3.sql", "sql/seed.sql", "stubs/db/routines.sql" };

    /** Per-category counters of InhouseExpCategoryDAO, created on first use. */
    private static final Pattern CATEGORY_SEQUENCE = Pattern.compile("(?i)(SEQ_LOCMES_CATEG_CPT_([A-Za-z0-9_$#]*))\\s*\\.\\s*NEXTVAL");

    private static final Map<String, Database> DATABASES = new HashMap<String, Database>();

    static {
        try {
            DriverManager.registerDriver(new OracleStandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        StringBuilder h2Url = new StringBuilder("jdbc:h2:").append(url.substring(PREFIX.length()));
        for (String[] option : H2_OPTIONS) {
            if (!h2Url.toString().toUpperCase().contains(";" + option[0] + "=")) {
                h2Url.append(';').append(option[0]).append('=').append(option[1]);
            }
        }
        Database db;
        synchronized (DATABASES) {
            db = DATABASES.get(h2Url.toString());
            if (db == null) {
                db = new Database(h2Url.toString(), info);
                DATABASES.put(db.url, db);
                try {
                    db.initialize();
                } catch (SQLException e) {
                    db.initFailure = e;
                }
            }
        }
        if (db.initFailure != null) {
            // a half-loaded database would only give confusing errors later
            throw db.initFailure;
        }
        Connection raw = db.open();
        return (Connection) Proxy.newProxyInstance(OracleStandInDriver.class.getClassLoader(),
                new Class<?>[] { Connection.class }, new ConnectionHandler(raw, db));
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        // A fixed version 1.0, whereas the Oracle driver reports the major and minor numbers of
        // its own release.
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        // Reports false, where the Oracle driver reports true for JDBC compliance.
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    /** Calls a method on the real object, throwing what it throws. */
    static Object call(Object target, Method m, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** One H2 database: its URL, its translated statements and the columns of the FROM items seen. */
    static final class Database {
        final String url;
        final Properties info;
        /** why the scripts could not be run, reported on every connection */
        SQLException initFailure;
        private final Map<String, OracleSql.Translated> translations = new ConcurrentHashMap<String, OracleSql.Translated>();
        private final Map<String, Set<String>> columns = new ConcurrentHashMap<String, Set<String>>();
        private static final OracleSql.Translated UNCHANGED = new OracleSql.Translated(null, null);

        Database(String url, Properties info) {
            this.url = url;
            this.info = info == null ? new Properties() : info;
        }

        Connection open() throws SQLException {
            return org.h2.Driver.load().connect(url, info);
        }

        /** Creates TO_NUMBER and, on an empty database, runs the scripts. */
        void initialize() throws SQLException {
            Connection con = open();
            try {
                Statement st = con.createStatement();
                st.execute("CREATE ALIAS IF NOT EXISTS TO_NUMBER FOR 'stubs.db.OracleFunctions.toNumber'");
                ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'");
                rs.next();
                if (rs.getInt(1) > 0) {
                    LOG.info("Database " + url + " already holds tables: no script run");
                    return;
                }
                for (String script : SCRIPTS) {
                    URL resource = findResource(script);
                    if (resource == null) {
                        LOG.info("No " + script + " on the classpath: skipped");
                        continue;
                    }
                    LOG.info("Running " + resource + " on " + url);
                    Reader reader = new InputStreamReader(resource.openStream(), StandardCharsets.UTF_8);
                    try {
                        RunScript.execute(con, reader);
                    } catch (SQLException e) {
                        throw new SQLException("Script " + script + " failed: " + e.getMessage(), e.getSQLState(), e.getErrorCode(), e);
                    } finally {
                        reader.close();
                    }
                }
                if (!con.getAutoCommit()) {
                    con.commit();
                }
            } catch (java.io.IOException e) {
                throw new SQLException("Could not read a database script", e);
            } finally {
                con.close();
            }
        }

        private static URL findResource(String name) {
            ClassLoader context = Thread.currentThread().getContextClassLoader();
            URL url = context == null ? null : context.getResource(name);
            return url != null ? url : OracleStandInDriver.class.getClassLoader().getResource(name);
        }

        /** The statement as H2 should run it, or null when it runs as written. */
        OracleSql.Translated translate(String sql, final Connection raw) {
            OracleSql.Translated tr = translations.get(sql);
            if (tr == null) {
                tr = OracleSql.translate(sql, new OracleSql.ColumnLookup() {
                    public Set<String> columns(String item) {
                        return columnsOf(item, raw);
                    }
                });
                if (tr != null && LOG.isDebugEnabled()) {
                    LOG.debug("Rewritten for H2: " + sql + "\n  -> " + tr.sql);
                }
                translations.put(sql, tr == null ? UNCHANGED : tr);
            }
            return tr == UNCHANGED ? null : tr;
        }

        private Set<String> columnsOf(String item, Connection raw) {
            Set<String> cols = columns.get(item);
            if (cols == null) {
                cols = new HashSet<String>();
                try {
                    PreparedStatement pst = raw.prepareStatement("SELECT * FROM " + item + " WHERE 1=0");
                    try {
                        ResultSetMetaData md = pst.getMetaData();
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            cols.add(md.getColumnLabel(i).toUpperCase());
                        }
                    } finally {
                        pst.close();
                    }
                } catch (SQLException e) {
                    LOG.debug("No columns for " + item + ": " + e.getMessage());
                }
                cols = Collections.unmodifiableSet(cols);
                columns.put(item, cols);
            }
            return cols;
        }

        /**
         * When the error is a missing per-category counter sequence of the statement, creates it
         * (starting after the highest counter already used for that category) and returns true.
         */
        boolean createMissingSequence(String sql, SQLException error) {
            Matcher m = CATEGORY_SEQUENCE.matcher(sql);
            if (error.getErrorCode() != 42122 || !m.find() || error.getMessage() == null
                    || !error.getMessage().toUpperCase().contains(m.group(1).toUpperCase())) {
                return false;
            }
            try {
                Connection con = open();
                try {
                    long start = 1;
                    try {
                        PreparedStatement pst = con.prepareStatement("SELECT NVL(MAX(LOCMES_CATEG_CPT), 0) + 1 FROM LOCAL_MESURE"
                                + " WHERE UPPER(LOCMES_CATEG_CODE) IN (UPPER(?), 'IH-' || UPPER(?))");
                        pst.setString(1, m.group(2));
                        pst.setString(2, m.group(2));
                        ResultSet rs = pst.executeQuery();
                        if (rs.next()) {
                            start = rs.getLong(1);
                        }
                        pst.close();
                    } catch (SQLException e) {
                        LOG.debug("No counter found for " + m.group(1) + ": " + e.getMessage());
                    }
                    con.createStatement().execute("CREATE SEQUENCE IF NOT EXISTS " + m.group(1) + " START WITH " + start);
                    LOG.info("Created sequence " + m.group(1) + " starting at " + start);
                } finally {
                    con.close();
                }
                return true;
            } catch (SQLException e) {
                LOG.warn("Could not create sequence " + m.group(1), e);
                return false;
            }
        }
    }

    /** Connection whose statements go through StatementHandler. */
    static final class ConnectionHandler implements InvocationHandler {
        private final Connection raw;
        private final Database db;

        ConnectionHandler(Connection raw, Database db) {
            this.raw = raw;
            this.db = db;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            String name = m.getName();
            if ((name.equals("prepareStatement") || name.equals("prepareCall")) && args[0] instanceof String) {
                boolean callable = name.equals("prepareCall");
                StatementHandler h = new StatementHandler((Connection) proxy, raw, db, m, args, callable);
                return Proxy.newProxyInstance(OracleStandInDriver.class.getClassLoader(),
                        new Class<?>[] { callable ? CallableStatement.class : PreparedStatement.class }, h);
            }
            // Only the proxy itself is returned here; any other class goes to H2's connection, so
            // no Oracle-specific connection class can be unwrapped from it, unlike the Oracle
            // driver.
            if (name.equals("unwrap") && ((Class<?>) args[0]).isInstance(proxy)) {
                return proxy;
            }
            // Likewise, it is true for the proxy's own interfaces and otherwise answered by H2's
            // connection, never for Oracle's connection classes.
            if (name.equals("isWrapperFor") && ((Class<?>) args[0]).isInstance(proxy)) {
                return Boolean.TRUE;
            }
            if (name.equals("toString")) {
                return "OracleStandIn[" + raw + "]";
            }
            return call(raw, m, args);
        }
    }
}
