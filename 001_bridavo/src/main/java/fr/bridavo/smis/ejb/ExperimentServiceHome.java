/*
 * Remote home for the experiment service: create returns an ExperimentService; COMP_NAME and
 * JNDI_NAME are its lookup names.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ExperimentServiceHome extends EJBHome {

	String COMP_NAME = "java:comp/env/ejb/ExperimentService";
	String JNDI_NAME = "experimentService";

	ExperimentService create() throws CreateException, RemoteException;

}
