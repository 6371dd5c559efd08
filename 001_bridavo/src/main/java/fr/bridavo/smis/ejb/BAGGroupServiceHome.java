package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home of the BAGGroup service.
 */
public interface BAGGroupServiceHome extends EJBHome {
    /**
     * The relative name of this service.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/BAGGroupService";

    /**
     * The jndi name of this service.
     */
    public static final String JNDI_NAME = "BAGGroupService";

    /**
     * Returns a stateless BAGGroup session bean.
     * 
     * @return a stateless BAGGroup session bean
     * @throws CreateException
     * @throws RemoteException
     */
    public BAGGroupService create() throws CreateException, RemoteException;
}
