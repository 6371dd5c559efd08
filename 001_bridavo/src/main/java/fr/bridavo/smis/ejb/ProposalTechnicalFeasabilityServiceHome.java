/*
 * Remote home declaring create() for ProposalTechnicalFeasabilityService, plus COMP_NAME under
 * java:comp/env and JNDI_NAME.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ProposalTechnicalFeasabilityServiceHome extends EJBHome {
  
  static final String COMP_NAME = "java:comp/env/ejb/ProposalTechnicalFeasabilityService";  
  static final String JNDI_NAME = "ProposalTechnicalFeasabilityService";

  ProposalTechnicalFeasabilityService create() throws CreateException, RemoteException;
  
}
