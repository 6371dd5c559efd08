/*
 * Gives callers the lookup names and the create method that yields a remote
 * BAGDatasetsShiftsService.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home interface of the BAGDatasetsShifts session bean
 */
public interface BAGDatasetsShiftsServiceHome extends EJBHome
{
   public static final String COMP_NAME = "java:comp/env/ejb/BAGDatasetsShiftsService";
   public static final String JNDI_NAME = "BAGDatasetsShiftsService";
   /**
    * Container creation failures surface as CreateException; communication failures as
    * RemoteException.
    */
   BAGDatasetsShiftsService create() throws CreateException, RemoteException;
} // BAGDatasetsShiftsServiceHome
