/*
 * Remote home for BeamlineService. Lookups by JNDI_NAME must match its lower-case first letter
 * exactly.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface BeamlineServiceHome extends EJBHome {
	String COMP_NAME = "java:comp/env/ejb/BeamlineService";
	String JNDI_NAME = "beamlineService";

	BeamlineService create() throws CreateException, RemoteException;
}
