/*
 * Remote home that outside clients call to get the runmode service, bound under the names below.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface RunmodeServiceHome extends EJBHome {
   	public String COMP_NAME="java:comp/env/ejb/RunmodeService";
	public String JNDI_NAME="RunmodeService";

    RunmodeService create() throws CreateException, RemoteException;
}
