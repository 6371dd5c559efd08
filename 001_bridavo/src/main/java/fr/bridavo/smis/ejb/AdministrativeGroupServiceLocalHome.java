/*
 * Local home for the administrative group service: create() returns its local interface, and two
 * constants give the names used for lookup.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface AdministrativeGroupServiceLocalHome extends EJBLocalHome {
	public static final String COMP_NAME = "java:comp/env/ejb/AdministrativeGroupServiceLocal";
	public static final String JNDI_NAME = "AdministrativeGroupServiceLocal";
	public fr.bridavo.smis.ejb.AdministrativeGroupServiceLocal create() throws CreateException;

}
