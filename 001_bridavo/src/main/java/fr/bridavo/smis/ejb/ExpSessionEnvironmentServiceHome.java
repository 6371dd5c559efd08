/*
 * Remote home through which clients obtain the ExpSessionEnvironmentService, found under COMP_NAME
 * in a component's java:comp/env or under JNDI_NAME globally.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * <p>Title: ExpSessionEnvironmentServiceHome </p>
 * <p>Description: Home for the ExpSessionEnvironmentService.</p>
 * 
 */

public interface ExpSessionEnvironmentServiceHome extends EJBHome {
	
	public static final String COMP_NAME = "java:comp/env/ejb/ExpSessionEnvironmentService";
	public static final String JNDI_NAME = "ExpSessionEnvironmentService";
	
	/**
	 * Declares RemoteException, as every method of a remote home must.
	 */
	public ExpSessionEnvironmentService create() throws CreateException, RemoteException;

}
