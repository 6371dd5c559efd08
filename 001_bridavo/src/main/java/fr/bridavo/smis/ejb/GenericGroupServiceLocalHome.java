package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * The Local Home Interface for GenericGroupServiceLocal.
 *
 * @see GenericGroupServiceBean
 */
public interface GenericGroupServiceLocalHome extends EJBLocalHome {

  /**
   * Constant that indicates the location of
   * the component home in JNDI.
   */
  public static final String COMP_NAME = "java:comp/env/ejb/GenericGroupServiceLocal";
  /**
   * Constant that indicates the location of
   * the home in JNDI.
   */
  public static final String JNDI_NAME = "GenericGroupServiceLocal";

  /**
   * Creates the GenericGroupServiceLocal.
   *
   * @return The local interface for GenericGroupService
   * @throws CreateException if the session bean could not be created
   */
  public GenericGroupServiceLocal create()
    throws CreateException;
}
