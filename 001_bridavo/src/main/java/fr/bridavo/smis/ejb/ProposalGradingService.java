package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalGradingVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Remote interface for the SMIS EJB ProposalGradingService. For clients that should not use
 * the EJB locally or these have to access it remotely. The EJB is 
 * the remote FACADE of a number of local EJBs.
 * It allow to manage the ProposalGrading Objects.
 */
public interface ProposalGradingService extends EJBObject {

    /**
     * Create a ProposalGrading object
     * @param proposalGradingVO Value Object representing the ProposalGrading
     * @throws javax.ejb.CreateException if object could no be created
     * @throws AccessDeniedException if creation  is not allowed
     * @throws VOValidateException if vo passed as capability is not valid (id by the validate() method of ValueObject)     
     * @return the proposalGrading given in parameter with primary key as result of creation
     * @throws java.rmi.RemoteException
     */
    public ProposalGradingVO createProposalGrading(ProposalGradingVO proposalGradingVO) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;
    
        /**
     * Update a ProposalGrading object
     * @param proposalGradingVO Value Object representing the ProposalGrading
     * @throws javax.ejb.CreateException if object could no be created
     * @throws AccessDeniedException if creation  is not allowed
     * @throws VOValidateException if vo passed as capability is not valid (id by the validate() method of ValueObject)     
     * @return the proposalGrading given in parameter with new state
     * @throws java.rmi.RemoteException
     */
    public ProposalGradingVO updateProposalGrading(ProposalGradingVO proposalGradingVO) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;   
    
    /**
     * Removes the given ProposalGrading.
     * @param pk the primary key of the ProposalGrading
     * @throws javax.ejb.RemoveException if no ProposalGrading with the given primary key exists or if it could no be removed
     * @throws java.rmi.RemoteException
     */
    public void removeProposalGrading(Long pk) throws RemoveException, AccessDeniedException, RemoteException;
    
    /**
     * Removes all proposalgradings for a given proposal.
     * @param proposalPk the primary key of the Proposal
     * @throws javax.ejb.RemoveException if all the grading could not be removed
     * @throws java.rmi.RemoteException
     */
    public void removeProposalGradingsForProposal(Long proposalPk) throws RemoveException, AccessDeniedException, RemoteException;
    
  
    /**
     * Retrieves the ProposalGrading with the given primary key.
     * @param pk the primary key of the ProposalGrading to find
     * @param withProposal if true proposal is put in ProposalGradingVO 
     * @param withReports if true report is put in ProposalGradingVO 
     * @param withReviewer if true reviewer is put in ProposalGradingVO 
     * @throws javax.ejb.FinderException if an error occurs
     * @throws java.rmi.RemoteException
     * @return a Value Object representing the found ProposalGrading
     */
    public ProposalGradingVO findProposalGradingByPk(Long pk, boolean withProposal, boolean withReports, boolean withReviewer) throws FinderException, RemoteException;

    
    /**
     * Retrieves the ProposalGradings for the given proposal
     * @param proposalPk  the primary key of the proposal
     * @param withProposal if true proposal is put in ProposalGradingVO 
     * @param withReports if true report is put in ProposalGradingVO 
     * @param withReviewer if true reviewer is put in ProposalGradingVO 
     * @return an array of ProposalGradingVOs
     * @throws javax.ejb.FinderException if an error occurs
     * @throws java.rmi.RemoteException
     */
    public ProposalGradingVO[] findProposalGradingByProposal(Long proposalPk, boolean withProposal, boolean withReports, boolean withReviewer) throws FinderException, RemoteException;
    
   
    
}
