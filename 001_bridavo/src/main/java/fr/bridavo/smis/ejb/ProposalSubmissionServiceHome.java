/*
 * Remote home: clients look it up by JNDI_NAME, or by COMP_NAME through an ejb-ref, then call
 * create().
 */
package fr.bridavo.smis.ejb;

public interface ProposalSubmissionServiceHome extends javax.ejb.EJBHome
{
  public static final String COMP_NAME = "java:comp/env/ejb/ProposalSubmissionService";
  public static final String JNDI_NAME = "proposalSubmissionService";
  
  public fr.bridavo.smis.ejb.ProposalSubmissionService create()
  throws javax.ejb.CreateException, java.rmi.RemoteException;
}
