/*
 * Remote home for the airport safety form bean; clients look it up by these names and call create.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SafetyAirportFormServiceHome extends EJBHome {
	
	public static final String COMP_NAME = "java:comp/env/ejb/SafetyAirportFormService";
	
	public static final String JNDI_NAME = "SafetyAirportFormService";
	
	public SafetyAirportFormService create() throws CreateException, RemoteException;

}
