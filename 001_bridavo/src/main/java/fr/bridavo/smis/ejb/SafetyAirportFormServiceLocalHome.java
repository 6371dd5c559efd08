/*
 * Local home for the airport safety form bean; in-container clients look it up by these names and
 * call create.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface SafetyAirportFormServiceLocalHome extends EJBLocalHome {
	
	public static final String COMP_NAME = "java:comp/env/ejb/SafetyAirportFormServiceLocal";
	
	public static final String JNDI_NAME = "SafetyAirportFormServiceLocal";
	
	public SafetyAirportFormServiceLocal create() throws CreateException;

}
