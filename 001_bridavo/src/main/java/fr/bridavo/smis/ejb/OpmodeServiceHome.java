/*
 * Remote home whose create() yields an OpmodeService and may throw RemoteException; COMP_NAME and
 * JNDI_NAME are its lookup names.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface OpmodeServiceHome extends EJBHome  {
    public final static String COMP_NAME = "java:comp/env/ejb/OpmodeService";
    
    public final static  String JNDI_NAME = "OpmodeService";

    OpmodeService create() throws CreateException, RemoteException;

}
