package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home interface for the Exp Session ENvironment Service bean.
 */
public interface ExpSessionTempEnvironmentServiceHome extends EJBHome 
{
   String COMP_NAME="java:comp/env/ejb/ExpSessionTempEnvironmentService";
   String JNDI_NAME = "ExpSessionTempEnvironmentService";

   ExpSessionTempEnvironmentService create() throws CreateException, RemoteException;

}
