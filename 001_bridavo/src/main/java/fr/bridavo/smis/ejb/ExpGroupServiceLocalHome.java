package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * This is the Home interface for ExpGroupServiceLocal
 * 
 */
public interface ExpGroupServiceLocalHome extends EJBLocalHome {
	/** Component environment name of the interface. */
	public static final String COMP_NAME = "java:comp/env/ejb/ExpGroupServiceLocal";
	/** JNDI name of the interface. */
	public static final String JNDI_NAME = "ExpGroupServiceLocal";
	/**
	 * Local view for callers in the same JVM, so create declares no RemoteException.
	 */
	public ExpGroupServiceLocal create() throws CreateException;
}
