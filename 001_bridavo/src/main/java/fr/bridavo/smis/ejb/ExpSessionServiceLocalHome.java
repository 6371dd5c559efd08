/*
 * Local home: code in the same JVM looks up one of the two names and calls create() to get an
 * ExpSessionServiceLocal, with no narrowing step.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ExpSessionServiceLocalHome extends EJBLocalHome {
	public static final String COMP_NAME="java:comp/env/ejb/ExpSessionServiceLocal";	public static final String JNDI_NAME="ExpSessionServiceLocal";
	public fr.bridavo.smis.ejb.ExpSessionServiceLocal create() throws CreateException;

}
