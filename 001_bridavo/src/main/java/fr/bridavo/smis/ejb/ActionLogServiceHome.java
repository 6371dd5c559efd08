package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home of remote interface for service EJB for action logs management.
 *
 */
 
public interface ActionLogServiceHome extends EJBHome {

  /**
   * COMP_NAME is the component-environment reference name; JNDI_NAME is the global lookup name.
   */
  public static final String COMP_NAME = "java:comp/env/ejb/ActionLogService";
  public static final String JNDI_NAME = "ActionLogService"; 

  public ActionLogService create() throws CreateException, RemoteException;
  
}
