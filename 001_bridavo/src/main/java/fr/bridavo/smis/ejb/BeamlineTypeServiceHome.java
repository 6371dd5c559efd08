/*
 * Remote home whose create returns a BeamlineTypeService stub. The two constants give its
 * component-environment name and its global JNDI name.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface BeamlineTypeServiceHome extends EJBHome {

    public static final String COMP_NAME = "java:comp/env/ejb/BeamlineTypeService";
    public static final String JNDI_NAME = "BeamlineTypeService";

    BeamlineTypeService create() throws CreateException, RemoteException;
}
