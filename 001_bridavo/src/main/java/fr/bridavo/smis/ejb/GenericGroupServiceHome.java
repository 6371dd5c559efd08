package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The Home Interface for GenericGroupService.
 *
 * @see GenericGroupServiceBean
 */
public interface GenericGroupServiceHome extends EJBHome {

  /**
   * Constant that indicates the location of
   * the component home in JNDI.
   */
  public static final String COMP_NAME = "java:comp/env/ejb/GenericGroupService";
  /**
   * Constant that indicates the location of
   * the home in JNDI.
   */
  public static final String JNDI_NAME = "GenericGroupService";

  /**
   * Creates the GenericGroupService.
   *
   * @return The remote interface for GenericGroupService
   * @throws CreateException if the session bean could not be created
   * @throws RemoteException if an unexpected error has occured
   */
  public GenericGroupService create()
    throws CreateException, RemoteException;
}
