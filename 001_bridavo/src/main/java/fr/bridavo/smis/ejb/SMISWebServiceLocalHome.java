/*
 * Local home for the web service session bean; clients look it up by these names and call create.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface SMISWebServiceLocalHome extends EJBLocalHome {
	
	public static final String COMP_NAME = "java:comp/env/ejb/SMISWebServiceLocal";
	
	public static final String JNDI_NAME = "SMISWebServiceLocal";
	
	public SMISWebServiceLocal create() throws CreateException;

}
