/*
 * Remote home for the administrative group service: create() returns its remote interface, and two
 * constants give the names used for lookup.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AdministrativeGroupServiceHome extends EJBHome {
	public static final String COMP_NAME = "java:comp/env/ejb/AdministrativeGroupService";
	public static final String JNDI_NAME = "AdministrativeGroupService";

	public AdministrativeGroupService create() throws CreateException, RemoteException;

}
