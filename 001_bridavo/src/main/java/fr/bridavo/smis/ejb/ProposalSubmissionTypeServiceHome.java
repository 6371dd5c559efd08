/*
 * Remote home declaring create() for ProposalSubmissionTypeService, plus COMP_NAME, a
 * java:comp/env name, and JNDI_NAME.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ProposalSubmissionTypeServiceHome extends EJBHome {
  
  static final String COMP_NAME = "java:comp/env/ejb/ProposalSubmissionTypeService";  
  static final String JNDI_NAME = "ProposalSubmissionTypeService";

  ProposalSubmissionTypeService create() throws CreateException, RemoteException;
  
}
