/*
 * Remote home that outside clients use to get the web-service query facade, bound under the names
 * below.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The home interface
 */
public interface SMISWebServiceHome extends EJBHome {
   	public String COMP_NAME="java:comp/env/ejb/SMISWebService";
	public String JNDI_NAME="smisWebService";
    SMISWebService create() throws CreateException, RemoteException;
}
