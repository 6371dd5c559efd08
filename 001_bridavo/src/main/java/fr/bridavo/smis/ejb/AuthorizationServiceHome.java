/*
 * Remote home for the authorization service: create() returns its remote interface, and two
 * constants give its lookup names.
 */
package fr.bridavo.smis.ejb;

public interface AuthorizationServiceHome extends javax.ejb.EJBHome {
	public static final String COMP_NAME = "java:comp/env/ejb/AuthorizationService";

	public static final String JNDI_NAME = "authorizationService";

	public fr.bridavo.smis.ejb.AuthorizationService create() throws javax.ejb.CreateException, java.rmi.RemoteException;

}
