/*
 * Remote home for the workshop service; clients look it up by these names and call create() to get
 * a WorkshopService.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The home interface to the WorkshopService.
 */
public interface WorkshopServiceHome extends EJBHome 
{
        public final static String COMP_NAME = "java:comp/env/ejb/WorkshopService";
        public final static String JNDI_NAME = "workshopService";

	WorkshopService create() throws CreateException, RemoteException;
}
