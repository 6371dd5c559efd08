/*
 * Local home whose create() yields ProposalSubmissionTypeServiceLocal, with COMP_NAME under
 * java:comp/env and JNDI_NAME.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ProposalSubmissionTypeServiceLocalHome extends EJBLocalHome {
  
  static final String COMP_NAME = "java:comp/env/ejb/ProposalSubmissionTypeServiceLocal";  
  static final String JNDI_NAME = "ProposalSubmissionTypeServiceLocal";

  ProposalSubmissionTypeServiceLocal create() throws CreateException;
  
}
