// Stands in for the outside systems' hosts: starts, in this JVM, the stand-ins for the mail server,
// the "out" file server and the library catalogue, and creates the data folders the settings name.
package stubs.host;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

import stubs.catalogue.CatalogueServerStandIn;
import stubs.files.FileServerStandIn;
import stubs.mail.MailServerStandIn;

/**
 * Shared by the server launcher and the tests. startAll() may be called any number of times: only
 * the first call does the work.
 */
public final class StandIns {

    private static final Logger LOG = Logger.getLogger(StandIns.class);

    /** Settings file at the classpath root; its values under this folder are created on start. */
    private static final String SETTINGS = "smisserver.properties";
    private static final String DATA_PREFIX = "target/data/";

    private static boolean started = false;

    private StandIns() {
    }

    /** Creates the data folders and starts every stand-in, once. */
    public static synchronized void startAll() {
        if (started) {
            return;
        }
        started = true;
        createDataFolders();
        try {
            MailServerStandIn.start();
            FileServerStandIn.start();
            CatalogueServerStandIn.start();
        } catch (Exception e) {
            LOG.warn("a stand-in failed to start", e);
        }
    }

    /** Stops the stand-ins started by startAll(); a later startAll() starts them again. */
    public static synchronized void stopAll() {
        if (!started) {
            return;
        }
        started = false;
        CatalogueServerStandIn.stop();
        FileServerStandIn.stop();
        MailServerStandIn.stop();
    }

    /**
     * Every settings value starting with target/data/ names a folder, or a file when its last part
     * has an extension: the folder, or the file's parent, is created (relative to the working
     * directory, the 001_bridavo module).
     */
    static void createDataFolders() {
        Properties props = settings();
        for (String key : props.stringPropertyNames()) {
            String value = props.getProperty(key).trim();
            if (!value.startsWith(DATA_PREFIX)) {
                continue;
            }
            File f = new File(value);
            File dir = f.getName().contains(".") ? f.getParentFile() : f;
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                LOG.warn("cannot create " + dir.getAbsolutePath() + " (" + key + ")");
            }
        }
    }

    /** The settings file the program reads (empty when it cannot be read). */
    public static Properties settings() {
        Properties settings = new Properties();
        try {
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(SETTINGS);
            if (in != null) {
                try {
                    settings.load(in);
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            LOG.warn("cannot read " + SETTINGS, e);
        }
        return settings;
    }
}
