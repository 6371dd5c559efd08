/*
 * Local home found under the names below; create() returns a UserPublicationServiceLocal for
 * in-container callers, with no RemoteException.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * The home interface to the UserPublicationServiceLocal.
 */

public interface UserPublicationServiceLocalHome extends EJBLocalHome 
{
        public final static String COMP_NAME = "java:comp/env/ejb/UserPublicationServiceLocal";
        public final static String JNDI_NAME = "UserPublicationServiceLocal";

	UserPublicationServiceLocal create() throws CreateException;
	
}
