/*
 * Remote home whose create() yields an OperationShiftService; its JNDI_NAME, unlike the other
 * homes' names, begins with a lower-case letter.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface OperationShiftServiceHome extends EJBHome {

    public final static String COMP_NAME = "java:comp/env/ejb/OperationShiftService";

    public final static String JNDI_NAME = "operationShiftService";

    OperationShiftService create() throws CreateException, RemoteException;

}
