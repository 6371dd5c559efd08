/*
 * Local home that creates SampleSheetInfoLightServiceLocal for in-container callers. Its create()
 * declares only CreateException, with no RemoteException.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface for Enterprise Bean: SampleSheetInfoLightService
 */
public interface SampleSheetInfoLightServiceLocalHome
	extends EJBLocalHome 
{
	public static final String COMP_NAME = "java:comp/env/ejb/SampleSheetInfoLightServiceLocal";
	public static final String JNDI_NAME = "SampleSheetInfoLightServiceLocal";

	public SampleSheetInfoLightServiceLocal create ()
		throws CreateException;
}
