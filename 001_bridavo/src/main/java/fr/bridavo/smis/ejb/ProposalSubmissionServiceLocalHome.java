/*
 * Local home: components look it up by COMP_NAME or JNDI_NAME, then call create() for
 * ProposalSubmissionServiceLocal.
 */
package fr.bridavo.smis.ejb;

public interface ProposalSubmissionServiceLocalHome extends javax.ejb.EJBLocalHome
{
  public static final String COMP_NAME = "java:comp/env/ejb/ProposalSubmissionServiceLocal";
  public static final String JNDI_NAME = "ProposalSubmissionServiceLocal";
  
  public fr.bridavo.smis.ejb.ProposalSubmissionServiceLocal create()
  throws javax.ejb.CreateException;
}
