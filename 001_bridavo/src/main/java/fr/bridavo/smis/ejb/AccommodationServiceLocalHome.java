package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home of local interface for service EJB for accommodation management.
 *
 */
public interface AccommodationServiceLocalHome extends EJBLocalHome {

  /**
   * Local names differ from the remote home's, so each view is looked up separately.
   */
  public static final String COMP_NAME = "java:comp/env/ejb/AccommodationServiceLocal";
  public static final String JNDI_NAME = "AccommodationServiceLocal";

  public AccommodationServiceLocal create() throws CreateException;

}
