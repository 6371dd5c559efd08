package fr.bridavo.smis.ejb;

/**
 * Holds shared naming constants. The class is final so it cannot be subclassed.
 */
public final class EJBConstants {

    /**
     * Prefix required for all EJB references in the web-app's Context Name Space
     */
    public static final String JNDI_ENV_NAME = "java:/comp/env/";
}
