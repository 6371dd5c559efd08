/*
 * Remote home: a client looks up one of the two names, narrows the reference with
 * PortableRemoteObject, and calls create() to get an ExpSessionService.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.EJBHome;

public interface ExpSessionServiceHome extends EJBHome {
	public static final String COMP_NAME="java:comp/env/ejb/ExpSessionService";	public static final String JNDI_NAME="expSessionService";
	public fr.bridavo.smis.ejb.ExpSessionService create() throws javax.ejb.CreateException,java.rmi.RemoteException;

}
