package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home of remote interface for service EJB for accommodation management.
 *
 */
 
public interface AccommodationServiceHome extends EJBHome {

  public static final String COMP_NAME = "java:comp/env/ejb/AccommodationService";
  /**
   * This name starts in lower case, unlike the other JNDI names; lookups must match it exactly.
   */
  public static final String JNDI_NAME = "accommodationService";

  public AccommodationService create() throws CreateException, RemoteException;
  
}
