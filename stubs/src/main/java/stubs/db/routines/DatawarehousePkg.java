// Stands in for the Oracle PL/SQL package ESRF_SMIS_DATAWAREHOUSE_PKG: REFRESHMVS refreshes the
// data warehouse's materialized views, which the stand-in database does not have.
package stubs.db.routines;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * ESRF_SMIS_DATAWAREHOUSE_PKG.
 */
public final class DatawarehousePkg {

    private static final Logger LOG = Logger.getLogger(DatawarehousePkg.class);

    private DatawarehousePkg() {
    }

    /** Refreshes the materialized views: there are none here, so it only logs. */
    public static void refreshMVs(Connection con) {
        LOG.info("refreshMVs: no materialized views in the stand-in database, nothing to refresh");
    }
}
