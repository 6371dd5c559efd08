package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ExpSessionTempParticipantServiceLocalHome extends EJBLocalHome {
	/** JNDI name */
	static final String COMP_NAME = "java:comp/env/ejb/ExpSessionTempParticipantServiceLocal";
	/**
	 * COMP_NAME is the component environment reference; JNDI_NAME is the global local name.
	 */
	static final String JNDI_NAME = "ExpSessionTempParticipantServiceLocal";

	/**
	 * Create the session bean local object
	 * 
	 * @return the bean
	 * @exception CreateException
	 *                If the bean can't be created
	 */
	public ExpSessionTempParticipantServiceLocal create() throws CreateException;
}
