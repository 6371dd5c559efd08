/*
 * Remote home for BatchService: obtain it by JNDI lookup, narrow it, then call create().
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface BatchServiceHome extends EJBHome {
	String COMP_NAME = "java:comp/env/ejb/BatchService";
	String JNDI_NAME = "BatchService";

	BatchService create() throws CreateException, RemoteException;
}
