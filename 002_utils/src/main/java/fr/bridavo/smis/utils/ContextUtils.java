package fr.bridavo.smis.utils;

import java.net.URL;

import org.apache.log4j.Logger;

/**
 *
 * Utility class to calculate base path starting from the code source location.
 */
public final class ContextUtils {

    private static String basePath;

    public static final ContextUtils INSTANCE = new ContextUtils();

    private static final Logger LOG = Logger.getLogger(ContextUtils.class);

    private ContextUtils() {
        // gets base path from the location this class was loaded from
        URL url = ContextUtils.class.getProtectionDomain().getCodeSource().getLocation();
        String jarPath = url.getPath();
        int index = jarPath.lastIndexOf("/");
        // Drops the file name and the three characters before its slash, e.g. "/opt/app/lib/x.jar"
        // gives "/opt/app/". If the last slash sits below index 4, substring throws.
        basePath = "/" + jarPath.substring(1, index - 3);
    }

    public String getBasePath() {
        return basePath;
    }

}
