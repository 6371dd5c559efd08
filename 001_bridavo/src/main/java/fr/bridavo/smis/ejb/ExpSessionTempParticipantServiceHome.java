package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home of the ExpSessionTempParticipantService session bean.
 *
 */
public interface ExpSessionTempParticipantServiceHome extends EJBHome {

	/** JNDI name */
	static final String COMP_NAME = "java:comp/env/ejb/ExpSessionTempParticipantService";
	/**
	 * COMP_NAME is the component environment reference; JNDI_NAME is the plain global name.
	 */
	static final String JNDI_NAME = "ExpSessionTempParticipantService";

	/**
	 * Create the bean
	 * 
	 * @return the bean
	 * @throws CreateException
	 *             thrown if the bean can not be created
	 * @throws RemoteException
	 *             thrown if the remote exception occurs
	 */
	ExpSessionTempParticipantService create() throws CreateException, RemoteException;
}
