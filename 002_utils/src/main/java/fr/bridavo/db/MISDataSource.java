package fr.bridavo.db;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Holds the DataSources looked up through JNDI, one instance per environment and data source name.
 */
public class MISDataSource {

    private static final Logger LOG = Logger.getLogger(MISDataSource.class);

    private static final Map<String, MISDataSource> INSTANCES = new HashMap<String, MISDataSource>();

    private final DataSource ds;

    private MISDataSource(DataSource ds) {
        this.ds = ds;
    }

    /**
     * Returns the instance for the given names, looking the data source up on the first call.
     * The name tried first is envName + dsName, then dsName under "java:comp/env/" and "java:".
     *
     * @param envName the JNDI environment prefix, e.g. "java:/comp/env/"
     * @param dsName the data source name, e.g. "jdbc/SMIS-DS"
     * @throws SQLException when no name resolves to a DataSource
     */
    public static synchronized MISDataSource getInstance(String envName, String dsName) throws SQLException {
        String key = envName + "|" + dsName;
        MISDataSource instance = INSTANCES.get(key);
        if (instance == null) {
            String[] names = { envName + dsName, "java:comp/env/" + dsName, "java:" + dsName };
            NamingException failure = null;
            Context ctx = null;
            try {
                ctx = new InitialContext();
            } catch (NamingException e) {
                throw new SQLException("No naming context for " + dsName, e);
            }
            for (int i = 0; i < names.length && instance == null; i++) {
                try {
                    instance = new MISDataSource((DataSource) ctx.lookup(names[i]));
                } catch (NamingException e) {
                    failure = e;
                }
            }
            if (instance == null) {
                LOG.error("DataSource initialisation failed for " + dsName, failure);
                throw new SQLException("Data Source not available: " + dsName, failure);
            }
            INSTANCES.put(key, instance);
        }
        return instance;
    }

    public DataSource getDataSource() {
        return ds;
    }
}
