/*
 * Holds shared JNDI names, a creator code and resource folder paths; one of these paths is
 * computed once, when the class is first loaded.
 */
package fr.bridavo.smis.utils;

/**
 *
 * SMIS constants.
 */
public final class Constants {

    public static final String SITE_DS = "jdbc/SMIS-DS";

    public static final String SMIS_DS = "jdbc/SMIS-DS";

    public static final String JAVA_ENV_CONTEXT_PATH = "java:comp/env";

    public static final String SITE_ENTRANCE_CREATOR_AFORM = "AFORM";
    /**
     * Computed at class initialisation from the base path held by ContextUtils.INSTANCE, so later
     * changes to that path are not seen here.
     */
    public static final String EAR_RESOURCES_PATH = ContextUtils.INSTANCE.getBasePath() + "/resources/";
    public static final String JAR_RESOURCES_PATH = "/resources/";

}
