/*
 * Remote home for the safety instruction bean; clients look it up by these names and call create.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SafetyInstructionServiceHome extends EJBHome {
	
	public static final String COMP_NAME = "java:comp/env/ejb/SafetyInstructionService";
	
	public static final String JNDI_NAME = "SafetyInstructionService";
	
	public SafetyInstructionService create() throws CreateException, RemoteException;

}
