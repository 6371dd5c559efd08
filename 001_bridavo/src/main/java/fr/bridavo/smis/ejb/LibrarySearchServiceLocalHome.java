/*
 * Local home for the library search session bean: create returns a LibrarySearchServiceLocal for
 * callers in the same JVM, with no RemoteException in any signature.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Home interface for LibrarySearchServiceLocal.
 */
public interface LibrarySearchServiceLocalHome extends EJBLocalHome {

    // JNDI lookup names
    public static final String COMP_NAME = "java:comp/env/ejb/LibrarySearchServiceLocal";
    public static final String JNDI_NAME = "LibrarySearchServiceLocal";

    public LibrarySearchServiceLocal create() throws CreateException;
}
