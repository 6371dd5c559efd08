package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ListServiceHome extends EJBHome {

    String COMP_NAME = "java:comp/env/ejb/ListService";

    String JNDI_NAME = "ListService";

    /**
     * Home interface method to create the session bean.
     * 
     * @exception CreateException
     *                on failure.
     * @exception RemoteException
     *                on failure.
     */
    ListService create() throws CreateException, RemoteException;
}
