/*
 * Local home for callers in the same JVM. create returns the local interface, and the constants
 * give its environment name and global name.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface BeamlineTypeServiceLocalHome extends EJBLocalHome {

    public static final String COMP_NAME = "java:comp/env/ejb/BeamlineTypeServiceLocal";
    public static final String JNDI_NAME = "BeamlineTypeServiceLocal";

    BeamlineTypeServiceLocal create() throws CreateException;
}
