/*
 * Remote home found under the names below; create() hands out a UserPublicationService and, being
 * remote, may also fail with RemoteException.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The home interface to the UserPublicationService.
 */

public interface UserPublicationServiceHome extends EJBHome 
{
    public final static String COMP_NAME = "java:comp/env/ejb/UserPublicationService";
    public final static String JNDI_NAME = "UserPublicationService";

    UserPublicationService create() throws CreateException, RemoteException;
}
