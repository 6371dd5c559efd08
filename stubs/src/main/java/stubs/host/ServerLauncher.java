// Stands in for the JBoss server start script: starts the outside-system stand-ins, then the
// OpenEJB server (org.apache.openejb.cli.Bootstrap) in the same JVM.
package stubs.host;

import org.apache.log4j.Logger;
import org.apache.openejb.cli.Bootstrap;

/**
 * Main class of the server: "start" creates the data folders, starts the stand-ins and runs the
 * OpenEJB server until it is stopped; any other command (e.g. "stop") goes to Bootstrap alone.
 */
public final class ServerLauncher {

    private static final Logger LOG = Logger.getLogger(ServerLauncher.class);

    private ServerLauncher() {
    }

    public static void main(String[] args) throws Exception {
        boolean start = args.length == 0 || "start".equals(args[0]);
        if (!start) {
            Bootstrap.main(args);
            return;
        }
        StandIns.startAll();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                StandIns.stopAll();
            }
        }, "stand-ins-stop"));
        try {
            LOG.info("starting the OpenEJB server");
            Bootstrap.main(args.length == 0 ? new String[] {"start"} : args);
        } finally {
            StandIns.stopAll();
        }
    }
}
