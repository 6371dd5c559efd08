// Stands in for the outside systems' hosts: starts, in this JVM, the stand-ins for the mail server,
// the "out" file server and the library catalogue, and creates the data folders the settings name.
package stubs.host;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Shared by the server launcher and the tests. startAll() may be called any number of times: only
 * the first call does the work.
 */
public final class StandIns {

    private static final Logger LOG = Logger.getLogger(StandIns.class);

    /** Settings file at the classpath root; its values under this folder are created on start. */
    private static final String SETTINGS = "smisserver.properties";
    private static final String DATA_PREFIX = "target/data/";

    /** Stand-in classes, each with public static start() (and stop() when it has one). */
    private static final String[] STAND_INS = {
        "stubs.mail.MailServerStandIn",
        "stubs.files.FileServerStandIn",
        "stubs.catalogue.CatalogueServerStandIn"
    };

    private static boolean started = false;

    private StandIns() {
    }

    /** Creates the data folders and starts every stand-in present on the classpath, once. */
    public static synchronized void startAll() {
        if (started) {
            return;
        }
        started = true;
        createDataFolders();
        for (String name : STAND_INS) {
            invoke(name, "start");
        }
    }

    /** Stops the stand-ins started by startAll(); a later startAll() starts them again. */
    public static synchronized void stopAll() {
        if (!started) {
            return;
        }
        started = false;
        for (int i = STAND_INS.length - 1; i >= 0; i--) {
            invoke(STAND_INS[i], "stop");
        }
    }

    /**
     * Every settings value starting with target/data/ names a folder, or a file when its last part
     * has an extension: the folder, or the file's parent, is created (relative to the working
     * directory, the 001_bridavo module).
     */
    static void createDataFolders() {
        Properties props = new Properties();
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(SETTINGS);
        if (in == null) {
            LOG.warn(SETTINGS + " not found on the classpath: no data folder created");
            return;
        }
        try {
            try {
                props.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LOG.warn("cannot read " + SETTINGS, e);
            return;
        }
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

    private static void invoke(String className, String methodName) {
        Class<?> c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            if ("start".equals(methodName)) {
                LOG.warn("stand-in " + className + " is not on the classpath: not started");
            }
            return;
        }
        try {
            Method m = c.getMethod(methodName);
            m.invoke(null);
            LOG.info(className + "." + methodName + "() done");
        } catch (NoSuchMethodException e) {
            LOG.debug(className + " has no " + methodName + "()");
        } catch (Exception e) {
            LOG.warn(className + "." + methodName + "() failed", e);
        }
    }
}
