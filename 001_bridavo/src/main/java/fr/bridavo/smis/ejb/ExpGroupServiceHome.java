package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * This is the remote Home interface for ExpGroupService
 * 
 */
public interface ExpGroupServiceHome extends EJBHome {
	/** Component environment name of the interface. */
	public static final String COMP_NAME = "java:comp/env/ejb/ExpGroupService";
	/** JNDI name of the interface. */
	public static final String JNDI_NAME = "ExpGroupService";
	
	/**
	 * Returns the remote component, on which every call may also throw RemoteException.
	 */
	public ExpGroupService create() throws CreateException, RemoteException;
}
