/*
 * Remote home that creates SafetyStatusChangedService. COMP_NAME is the reference in the
 * component's java:comp/env namespace, while JNDI_NAME is a bare name without that prefix.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for Enterprise Bean: SafetyStatusChangedService
 */
public interface SafetyStatusChangedServiceHome extends EJBHome 
{
	public static final String COMP_NAME = "java:comp/env/ejb/SafetyStatusChangedService";
	public static final String JNDI_NAME = "SafetyStatusChangedService";

	public SafetyStatusChangedService create()
		throws CreateException, RemoteException;

}
