/*
 * Local home looked up under the names below; its create() gives in-container callers a
 * WorkshopServiceLocal for reading workshops.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * The home interface to the WorkshopServiceLocal.
 */
public interface WorkshopServiceLocalHome extends EJBLocalHome 
{
        public final static String COMP_NAME = "java:comp/env/ejb/WorkshopServiceLocal";
        public final static String JNDI_NAME = "WorkshopServiceLocal";

	WorkshopServiceLocal create() throws CreateException;
	
}
