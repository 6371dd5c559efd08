/*
 * Remote home for the laboratory session bean: clients look it up under COMP_NAME or JNDI_NAME and
 * call create() to obtain a LaboratoryService.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface LaboratoryServiceHome extends EJBHome
{
	public final static String COMP_NAME = "java:comp/env/ejb/LaboratoryService";
	public final static String JNDI_NAME = "LaboratoryService";

	LaboratoryService create() throws CreateException, RemoteException;
	
}
