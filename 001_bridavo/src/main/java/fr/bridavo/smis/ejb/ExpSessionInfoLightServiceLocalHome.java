/*
 * Local home for same-container callers; create() returns an ExpSessionInfoLightServiceLocal whose
 * three finders match those of ExpSessionInfoLightServiceBean.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * <p>Title: ExpSessionInfoLightServiceLocalHome </p>
 * <p>Description: Home for the ExpSessionInfoLightServiceLocal.</p>
 * 
 */
public interface ExpSessionInfoLightServiceLocalHome extends EJBLocalHome {

	public static final String COMP_NAME = "java:comp/env/ejb/ExpSessionInfoLightServiceLocal";
	public static final String JNDI_NAME = "ExpSessionInfoLightServiceLocal";
	
	ExpSessionInfoLightServiceLocal create() throws CreateException ;
	
}
