/*
 * Supplies lookup names and a create method for in-process callers of the session bean.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface of the BAGDatasetsShifts session bean
 */
public interface BAGDatasetsShiftsServiceLocalHome extends EJBLocalHome
{
   public static final String COMP_NAME = "java:comp/env/ejb/BAGDatasetsShiftsServiceLocal";
   public static final String JNDI_NAME = "BAGDatasetsShiftsServiceLocal";

   /**
    * Declares only CreateException, as local calls involve no remote communication.
    */
   BAGDatasetsShiftsServiceLocal create() throws CreateException;
} // BAGDatasetsShiftsServiceLocalHome
