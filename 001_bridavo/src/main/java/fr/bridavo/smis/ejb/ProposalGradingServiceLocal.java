package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalGradingVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Local interface for the SMIS EJB ProposalGradingService. For clients that have
 * access to the EJB locally or don't want to use it remotely.The EJB is 
 * the FACADE of a number of local EJBs.
 * It allow to manage the ProposalGrading Objects.
 */
public interface ProposalGradingServiceLocal extends EJBLocalObject {

   /**
     * Create a ProposalGrading object
     * @param proposalGradingVO Value Object representing the ProposalGrading
     * @throws javax.ejb.CreateException if object could no be created
     * @throws AccessDeniedException if creation  is not allowed
     * @throws VOValidateException if vo passed as capability is not valid (id by the validate() method of ValueObject)     
     * @return the proposalGrading given in parameter with primary key as result of creation
     */
    public ProposalGradingVO createProposalGrading(ProposalGradingVO proposalGradingVO) throws CreateException, AccessDeniedException, VOValidateException;
    
    
    /**
     * Update a ProposalGrading object
     * @param proposalGradingVO Value Object representing the ProposalGrading
     * @throws javax.ejb.CreateException if object could no be found
     * @throws AccessDeniedException if update is not allowed
     * @throws VOValidateException if vo passed as capability is not valid (id by the validate() method of ValueObject)     
     * @return the proposalGrading given in parameter with new state
     */
    public ProposalGradingVO updateProposalGrading(ProposalGradingVO proposalGradingVO) throws CreateException, AccessDeniedException, VOValidateException;
    
   /**
     * Removes a ProposalGrading.
     * @param pk the primary key of the ProposalGrading
     * @throws javax.ejb.RemoveException if no ProposalGrading with the given primary key exists or if it could no be removed
     */
    public void removeProposalGrading(Long pk) throws RemoveException, AccessDeniedException;
    
    /**
     * Removes all proposalgradings for a given proposal.
     * @param proposalPk the primary key of the Proposal
     * @throws javax.ejb.RemoveException if all the grading could not be removed
     */
    public void removeProposalGradingsForProposal(Long proposalPk) throws RemoveException, AccessDeniedException;
    
    
    /**
     * Retrieves the ProposalGrading with the given primary key.
     * @param pk the primary key of the ProposalGrading to find
     * @param withProposal if true proposal is put in ProposalGradingVO 
     * @param withReports if true report is put in ProposalGradingVO 
     * @param withReviewer if true reviewer is put in ProposalGradingVO 
     * @throws javax.ejb.FinderException if an error occurs
     * @return a Value Object representing the found ProposalGrading
     */
    public ProposalGradingVO findProposalGradingByPk(Long pk , boolean withProposal, boolean withReports, boolean withReviewer)  throws FinderException;
     
    
     /**
     * Retrieves the ProposalGradings for the given proposal
     * @param proposalPk  the primary key of the proposal
     * @param withProposal if true proposal is put in ProposalGradingVO 
     * @param withReports if true report is put in ProposalGradingVO 
     * @param withReviewer if true reviewer is put in ProposalGradingVO 
     * @return an array of ProposalGradingVOs
     * @throws javax.ejb.FinderException if an error occurs
     */
    public ProposalGradingVO[]  findProposalGradingByProposal( Long proposalPk,  boolean withProposal, boolean withReports, boolean withReviewer)throws FinderException;
    
}
