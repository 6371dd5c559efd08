package fr.bridavo.smis.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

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
        // Run from a build (classes folder or a jar outside the deployed layout) there is no
        // "resources" folder there: the classpath folder that holds "resources/" is the base.
        try {
            Enumeration<URL> found = ContextUtils.class.getClassLoader().getResources("resources/");
            while (!new File(basePath, "resources").isDirectory() && found.hasMoreElements()) {
                URL resources = found.nextElement();
                if ("file".equals(resources.getProtocol())) basePath = new File(resources.getPath()).getParent();
            }
        } catch (IOException e) {
            // LOG is not set yet: INSTANCE is built first in the static initialisation
            Logger.getLogger(ContextUtils.class).warn("Cannot search the classpath for resources/", e);
        }
    }

    public String getBasePath() {
        return basePath;
    }

}
