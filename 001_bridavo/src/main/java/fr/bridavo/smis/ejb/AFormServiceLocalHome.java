package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home of local interface for service EJB for "A Form" screen.
 *
 */
public interface AFormServiceLocalHome extends EJBLocalHome {

  /**
   * Local names differ from the remote home's, so each view is looked up under its own name.
   */
  public static final String COMP_NAME = "java:comp/env/ejb/AFormServiceLocal";
  public static final String JNDI_NAME = "AFormServiceLocal";

  public AFormServiceLocal create() throws CreateException;

}
