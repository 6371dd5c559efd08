/*
 * Remote home for SampleSheetService, whose create() returns the remote interface. JNDI_NAME uses
 * the ejb/ prefix, while COMP_NAME is the java:comp/env reference.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home interface for Enterprise Bean: SampleSheetService
 */
public interface SampleSheetServiceHome
	extends EJBHome 
{
	public static final String COMP_NAME = "java:comp/env/ejb/SampleSheetService";
	public static final String JNDI_NAME = "ejb/sampleSheetService";

	public SampleSheetService create ()
		throws CreateException, RemoteException;
}
