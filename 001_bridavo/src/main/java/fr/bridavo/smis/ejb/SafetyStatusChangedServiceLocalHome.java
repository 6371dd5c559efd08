/*
 * Local home that creates SafetyStatusChangedServiceLocal for callers in the same container. Its
 * names end in Local, which keeps them apart from the remote home's entries.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface for Enterprise Bean: SafetyStatusChangedService
 */
public interface SafetyStatusChangedServiceLocalHome extends EJBLocalHome 
{
	public static final String COMP_NAME = "java:comp/env/ejb/SafetyStatusChangedServiceLocal";
	public static final String JNDI_NAME = "SafetyStatusChangedServiceLocal";

	public SafetyStatusChangedServiceLocal create()
		throws CreateException;
}
