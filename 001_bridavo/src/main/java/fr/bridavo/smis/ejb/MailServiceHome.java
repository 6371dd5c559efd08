/*
 * Remote home whose create() yields a MailService and may throw RemoteException; COMP_NAME and
 * JNDI_NAME are its lookup names.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface MailServiceHome extends EJBHome {
    public final static String COMP_NAME = "java:comp/env/ejb/MailService";
    public final static  String JNDI_NAME = "MailService";
    
    MailService create() throws CreateException, RemoteException;
}
