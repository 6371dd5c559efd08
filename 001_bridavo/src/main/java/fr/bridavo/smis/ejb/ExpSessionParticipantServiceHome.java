/*
 * Remote home from which clients obtain the ExpSessionParticipantService through create(), found
 * under COMP_NAME within a component's java:comp/env or JNDI_NAME globally.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * <p>Title: ExpSessionParticipantServiceHome </p>
 * <p>Description: Home for the ExpSessionParticipantService.</p>
 * 
 */

public interface ExpSessionParticipantServiceHome extends EJBHome {
	
	public static final String COMP_NAME = "java:comp/env/ejb/ExpSessionParticipantService";
	public static final String JNDI_NAME = "ExpSessionParticipantService";
	
	public ExpSessionParticipantService create() throws CreateException, RemoteException;

}
