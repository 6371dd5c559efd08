/*
 * Local home for the participant service. create() returns an ExpSessionParticipantServiceLocal,
 * looked up by the component-environment name or the global JNDI name below.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ExpSessionParticipantServiceLocalHome extends EJBLocalHome {
	public static final String COMP_NAME="java:comp/env/ejb/ExpSessionParticipantServiceLocal";	public static final String JNDI_NAME="ExpSessionParticipantServiceLocal";
	public fr.bridavo.smis.ejb.ExpSessionParticipantServiceLocal create() throws CreateException;

}
