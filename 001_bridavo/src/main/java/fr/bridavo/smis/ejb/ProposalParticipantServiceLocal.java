/*
 * Local business view of the same session bean, for callers in the same container: its methods
 * match ProposalParticipantService but declare no RemoteException, and the bean's results are
 * passed back to the caller directly. Write methods are access-checked and roll back the container
 * transaction on failure. Find methods return VOs whose linked VOs are loaded according to their
 * with-flags.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * @ejb.interface extends="javax.ejb.EJBLocalObject"
 *
 */
public interface ProposalParticipantServiceLocal extends EJBLocalObject {
    
    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO createProposalParticipant(ProposalParticipantVO proposalParticipantVO) throws
                      CreateException, AccessDeniedException, VOValidateException;

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO updateProposalParticipant(ProposalParticipantVO proposalParticipantVO) throws
                      CreateException, AccessDeniedException, VOValidateException;
    
    /**
     * @ejb.interface-method
     */
    public int updateScientistPk(Long oldPk, Long newPk) throws
                      CreateException, AccessDeniedException;
    /**
     * @ejb.interface-method
     */
    public void removeProposalParticipant(Long pk) throws
                      RemoveException, AccessDeniedException;
    /**
     * @ejb.interface-method
     */
    public void removeProposalParticipantsForProposal(Long proposalPk) throws
    RemoveException, AccessDeniedException;

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO findProposalParticipantByPk(Long pk,
                      boolean withProposal,
                      boolean withProposalSubmission,
                      boolean withScientist,
                      boolean withLaboratory,
                      boolean withCountry) throws FinderException;
    
    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO[] findProposalParticipantsByPks(Long[] pks,
                      boolean withProposal,
                      boolean withProposalSubmission,
                      boolean withScientist,
                      boolean withLaboratory,
                      boolean withCountry) throws FinderException;

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO[] findProposalParticipantsForProposalSubmission(Long proposalSubmissionPk,
            boolean withProposal,
            boolean withProposalSubmission,
            boolean withScientist,
            boolean withLaboratory,
            boolean withCountry) throws FinderException;
    
    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO[] findProposalParticipantsForProposal(Long proposalPk,
            boolean loadOnlyIfScientistNotObsolete,
            boolean withProposal,
            boolean withProposalSubmission,
            boolean withScientist,
            boolean withLaboratory,
            boolean withCountry) throws FinderException;

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO[] findProposalParticipantsForProposal(Long proposalPk,
                      boolean withProposal,
                      boolean withProposalSubmission,
                      boolean withScientist,
                      boolean withLaboratory,
                      boolean withCountry) throws FinderException;

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO findProposalParticipantsForProposalAndScientist(Long proposalPk, Long scientistPk,
            boolean withProposal,
            boolean withProposalSubmission,
            boolean withScientist,
            boolean withLaboratory,
            boolean withCountry) throws FinderException;

    /**
     * Returns the main proposers of one proposal, or null when the entity finder returns null;
     * linked VOs are filled per flag.
     */
    public ProposalParticipantVO[] findMainProposersForProposal(Long proposalPk,
            boolean withProposal,
            boolean withProposalSubmission,
            boolean withScientist,
            boolean withLaboratory,
            boolean withCountry)  throws FinderException;
    
    /**
     * Deletes all participants of a submission, first those whose main-proposer flag is explicitly
     * FALSE and then the rest; any failure rolls back and is thrown as RemoveException.
     */
    public void removeProposalParticipantsForProposalSubmission(Long proposalSubmissionPk) throws
                      RemoveException, AccessDeniedException;
    
	/**
	 * Same as findMainProposersForProposal, keyed by proposal submission pk.
	 */
	public ProposalParticipantVO[] findMainProposersForProposalSubmission(Long proposalSubmissionPk, boolean withProposal, boolean withProposalSubmission, boolean withScientist, boolean withLaboratory, boolean withCountry) throws FinderException;
    
}
