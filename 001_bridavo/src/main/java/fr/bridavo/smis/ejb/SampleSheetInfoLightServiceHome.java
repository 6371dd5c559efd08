/*
 * Remote home for SampleSheetInfoLightService. Unlike the local home's name, its JNDI_NAME carries
 * an ejb/ prefix, so a lookup by name needs that exact string.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for Enterprise Bean: SampleSheetInfoLightService
 */
public interface SampleSheetInfoLightServiceHome
	extends EJBHome 
{
	public static final String COMP_NAME = "java:comp/env/ejb/SampleSheetInfoLightService";
	public static final String JNDI_NAME = "ejb/sampleSheetInfoLightService";

	public SampleSheetInfoLightService create ()
		throws CreateException, RemoteException;
}
