/*
 * Local home that ServiceLocator resolves to obtain the authorization service; create() returns
 * the local interface used for rights checks.
 */
package fr.bridavo.smis.ejb;

public interface AuthorizationServiceLocalHome extends javax.ejb.EJBLocalHome {
	public static final String COMP_NAME = "java:comp/env/ejb/AuthorizationServiceLocal";

	public static final String JNDI_NAME = "AuthorizationServiceLocal";

	public fr.bridavo.smis.ejb.AuthorizationServiceLocal create() throws javax.ejb.CreateException;

}
