/*
 * Local home for the safety instruction bean; in-container clients look it up by these names and
 * call create.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface SafetyInstructionServiceLocalHome extends EJBLocalHome {
	
	public static final String COMP_NAME = "java:comp/env/ejb/SafetyInstructionServiceLocal";
	
	public static final String JNDI_NAME = "SafetyInstructionServiceLocal";
	
	public SafetyInstructionServiceLocal create() throws CreateException;

}
