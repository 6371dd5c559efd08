/*
 * Local home for BeamlineServiceLocal; look it up by COMP_NAME or JNDI_NAME and call create() for
 * an instance.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface BeamlineServiceLocalHome extends EJBLocalHome {
	String COMP_NAME = "java:comp/env/ejb/BeamlineServiceLocal";
	String JNDI_NAME = "BeamlineServiceLocal";

	BeamlineServiceLocal create() throws CreateException;
}
