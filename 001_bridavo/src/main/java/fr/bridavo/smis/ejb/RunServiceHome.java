/*
 * Remote home for the run service; create() returns a RunService found under COMP_NAME or
 * JNDI_NAME.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface RunServiceHome extends EJBHome
{
	static final String COMP_NAME = "java:comp/env/ejb/RunService";
    static final String JNDI_NAME = "RunService";
	public RunService create()
    throws CreateException, RemoteException;
}
