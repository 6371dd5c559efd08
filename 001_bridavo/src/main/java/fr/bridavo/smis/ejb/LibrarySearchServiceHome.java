/*
 * Remote home for the library search session bean; create hands out a LibrarySearchService, and
 * remote call failures surface as RemoteException.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface LibrarySearchServiceHome extends EJBHome {

    // JNDI lookup names
    public static final String COMP_NAME = "java:comp/env/ejb/LibrarySearchService";
    /**
     * Global lookup name, while COMP_NAME resolves only within a component's own java:comp
     * environment.
     */
    public static final String JNDI_NAME = "LibrarySearchService";

    // Methods
    public LibrarySearchService create() throws CreateException, RemoteException;

}
