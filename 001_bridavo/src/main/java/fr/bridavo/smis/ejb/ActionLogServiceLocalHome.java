package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home of local interface for service EJB for action logs management.
 *
 */
public interface ActionLogServiceLocalHome extends EJBLocalHome {

  /**
   * Local names differ from the remote home's, so each view is looked up separately.
   */
  public static final String COMP_NAME = "java:comp/env/ejb/ActionLogServiceLocal";
  public static final String JNDI_NAME = "ActionLogServiceLocal";

  public ActionLogServiceLocal create() throws CreateException;

}
