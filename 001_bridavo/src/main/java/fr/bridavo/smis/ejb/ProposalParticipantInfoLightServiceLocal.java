package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalParticipantInfoLightVO;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

/**
 * Local interface for the SMIS EJB ProposalParticipantInfoLightService. For clients that have
 * access to the EJB locally or don't want to use it remotely.It allow to find
 * proposal participants only.
 * @see fr.bridavo.smis.vos.ProposalParticipantInfoLightVO 
 */
public interface ProposalParticipantInfoLightServiceLocal extends EJBLocalObject {
    
    /**
     * Retrieves the ProposalParticipantInfoLightVO with the given primary key.
     * @param pk the primary key of the proposal participant to find
     * @throws javax.ejb.FinderException if an error occurs
     * @return a Value Object representing the found proposal participant
     */
    public ProposalParticipantInfoLightVO findProposalParticipantByPk(Long pk) throws FinderException;
    
    /**
     * Retrieves all ProposalParticipants for a given proposal.
     *
     * @param proposalPk the primary key of the proposal
     * @throws javax.ejb.FinderException if an error occurs
     * @return an  array of ProposalParticipantInfoLightVOs
     */
    public ProposalParticipantInfoLightVO[] findProposalParticipantsForProposal(Long proposalPk) throws FinderException ;
    
    /**
     * Retrieves all main proposers for a given proposal.
     * @param proposalPk the primary key of the proposal
     * @throws javax.ejb.FinderException if an error occurs
     * @return an  array of ProposalParticipantInfoLightVOs
     */
    public ProposalParticipantInfoLightVO[] findMainProposersForProposal(Long proposalPk) throws FinderException;
    
    
    /**
     * Retrieves all participants of a given proposal matching the scientist name.
     * @param proposalPk  the primary key of the proposal
     * @param name name of scientist or null
     * @param firstName firstName of scientist name or null
     * @throws javax.ejb.FinderException if an error occurs
     * @return an  array of ProposalParticipantInfoLightVOs or null
     */
    public ProposalParticipantInfoLightVO[] findByProposalAndScientistName(Long proposalPk, String name, String firstName)  throws FinderException;
    
    /**
     * Get all ProposalParticipant for scientist name or name or first letters or or firstName first letters.
     *
    * @param lastName final name
    * @param firstName firstName or null
    * @throws javax.ejb.FinderException if an error occurs
     * @return an  array of ProposalParticipantInfoLightVOs or null
    */
    public ProposalParticipantInfoLightVO[] findByScientistName (String lastName, String firstName) throws FinderException;
 
}
