package fr.bridavo.smis.utils;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Holds one DataSource for the whole class loader, looked up through JNDI.
 */
public class SiteDataSource {

	private static final Logger LOG = Logger.getLogger(SiteDataSource.class);

	private static DataSource ds = null;
	private static SiteDataSource siteds = null;

	/**
	 * Instances come only from getInstance.
	 */
	private SiteDataSource() { }

	/**
	 * Returns the singleton instance, looking up the data source on the first call.
	 * @param envName
	 * @param dsName
	 * @return
	 * @throws Exception
	 */
	public static synchronized SiteDataSource getInstance(final String envName,
			final String dsName) throws Exception {
		// Only the first call looks anything up; later calls return the same instance and data
		// source whatever names they pass.
		if (siteds == null) {
			try{
				final Context initCtx = new InitialContext();
				// dsName is resolved under the "java:" namespace.
				ds = (DataSource) initCtx.lookup("java:" + dsName);
				siteds = new SiteDataSource();
			}catch(final Exception e){
				LOG.error("DataSource initialisation failed");
				LOG.error(e);
				throw e;
			}
		}

		return siteds;
	}

	public DataSource getDataSource() {
		return ds;
	}

}
