package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Home interface for the ExpSessionEnvironmentServiceLocal EJB
 *
 * This class extends the standard EJBLocalHome, and defines additional home interface for
 * the ExpSessionEnvironmentServiceLocal EJB component. It contains the create() method, which returns a
 * reference to the ExpSessionEnvironmentServiceLocal component.
 * 
 */
public interface ExpSessionEnvironmentServiceLocalHome extends EJBLocalHome {
	
	public static final String COMP_NAME = "java:comp/env/ejb/ExpSessionEnvironmentServiceLocal";
	public static final String JNDI_NAME = "ExpSessionEnvironmentServiceLocal";

	ExpSessionEnvironmentServiceLocal create() throws CreateException ;
	
}
