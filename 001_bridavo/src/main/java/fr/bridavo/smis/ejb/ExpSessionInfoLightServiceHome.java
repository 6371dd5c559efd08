/*
 * Remote home that hands out ExpSessionInfoLightService instances, registered under COMP_NAME in
 * java:comp/env and JNDI_NAME globally.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * <p>Title: ExpSessionInfoLightServiceHome </p>
 * <p>Description: Home for the ExpSessionInfoLightService.</p>
 * 
 */

public interface ExpSessionInfoLightServiceHome extends EJBHome {
	
	public static final String COMP_NAME = "java:comp/env/ejb/ExpSessionInfoLightService";
	/**
	 * Starts with a lowercase letter, so global lookups must use exactly this spelling.
	 */
	public static final String JNDI_NAME = "expSessionInfoLightService";
	
	public ExpSessionInfoLightService create() throws CreateException, RemoteException;

}
