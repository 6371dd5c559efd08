/*
 * Remote business interface of the proposal participant session bean: callers get it from
 * ProposalParticipantServiceHome.create() and each call runs in ProposalParticipantServiceBean.
 * Write methods take or name a ProposalParticipantVO by pk, and the bean checks the caller's
 * rights before touching the entity, reporting refusal as AccessDeniedException. Find methods
 * return VOs whose linked proposal, submission, scientist and laboratory VOs are filled only when
 * the matching with-flag is true. Every method also declares RemoteException, which the local view
 * omits.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * @ejb.interface extends="javax.ejb.EJBObject"
 *
 */
public interface ProposalParticipantService extends EJBObject {
    
    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO createProposalParticipant(ProposalParticipantVO proposalParticipantVO) throws
                      CreateException, AccessDeniedException, VOValidateException, RemoteException;

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO updateProposalParticipant(ProposalParticipantVO proposalParticipantVO) throws
                      CreateException, AccessDeniedException, VOValidateException, RemoteException;
    
    /**
     * @ejb.interface-method
     */
    public int updateScientistPk(Long oldPk, Long newPk) throws
                      CreateException, AccessDeniedException, RemoteException;
    /**
     * @ejb.interface-method
     */
    public void removeProposalParticipant(Long pk) throws
                      RemoveException, AccessDeniedException, RemoteException;
    
    /**
     * @ejb.interface-method
     */
    public void removeProposalParticipantsForProposal(Long proposalPk) throws
        RemoveException, AccessDeniedException, RemoteException;

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO findProposalParticipantByPk(Long pk,
                      boolean withProposal,
                      boolean withProposalSubmission,
                      boolean withScientist,
                      boolean withLaboratory,
                      boolean withCountry) throws FinderException, RemoteException;
    
    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO[] findProposalParticipantsByPks(Long[] pks,
                      boolean withProposal,
                      boolean withProposalSubmission,
                      boolean withScientist,
                      boolean withLaboratory,
                      boolean withCountry) throws FinderException, RemoteException;

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO[] findProposalParticipantsForProposalSubmission(Long proposalSubmissionPk,
            boolean withProposal,
            boolean withProposalSubmission,
            boolean withScientist,
            boolean withLaboratory,
            boolean withCountry) throws FinderException, RemoteException;
    
    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO[] findProposalParticipantsForProposal(Long proposalPk,
            boolean loadOnlyIfScientistNotObsolete,
    		boolean withProposal,
            boolean withProposalSubmission,
            boolean withScientist,
            boolean withLaboratory,
            boolean withCountry) throws FinderException, RemoteException;

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO[] findProposalParticipantsForProposal(Long proposalPk,
                      boolean withProposal,
                      boolean withProposalSubmission,
                      boolean withScientist,
                      boolean withLaboratory,
                      boolean withCountry) throws FinderException, RemoteException ;

    /**
     * @ejb.interface-method
     */
    public ProposalParticipantVO findProposalParticipantsForProposalAndScientist(Long proposalPk, Long scientistPk,
            boolean withProposal,
            boolean withProposalSubmission,
            boolean withScientist,
            boolean withLaboratory,
            boolean withCountry) throws FinderException, RemoteException;

    /**
     * Looks up the main proposers of one proposal through the entity finder findMainProposers and
     * fills linked VOs per flag. It returns null when that finder returns null, and an empty array
     * when it finds nobody.
     */
    public ProposalParticipantVO[] findMainProposersForProposal(Long proposalPk,
            boolean withProposal,
            boolean withProposalSubmission,
            boolean withScientist,
            boolean withLaboratory,
            boolean withCountry) throws FinderException, RemoteException;
    
    /**
     * Deletes every participant of one submission after a submission-level access check.
     * Participants whose main-proposer flag is explicitly FALSE are removed first, and the
     * remaining ones afterwards. Any failure marks the transaction rollback-only and surfaces as
     * RemoveException.
     */
    public void removeProposalParticipantsForProposalSubmission(Long proposalSubmissionPk) throws
                      RemoveException, AccessDeniedException, RemoteException;
    
	/**
	 * Same as findMainProposersForProposal but keyed by a proposal submission pk, using the entity
	 * finder findProposalSubmissionMainProposers.
	 */
	public ProposalParticipantVO[] findMainProposersForProposalSubmission(Long proposalSubmissionPk, boolean withProposal, boolean withProposalSubmission, boolean withScientist, boolean withLaboratory, boolean withCountry) throws FinderException, RemoteException;

}
