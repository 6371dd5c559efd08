package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalParticipantInfoLightVO;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.ejb.FinderException;

/**
 * Remote interface for the SMIS EJB ProposalParticipantInfoLightService. For clients that should not use
 * the EJB locally or these have to access it remotely. It allow to find
 * proposal participants only.
 * @see fr.bridavo.smis.vos.ProposalParticipantInfoLightVO
 */
public interface ProposalParticipantInfoLightService extends EJBObject {

    /**
     * Retrieves the ProposalParticipantInfoLightVO with the given primary key.
     * @param pk the primary key of the ProposalParticipant to find
     * @throws javax.ejb.FinderException if an error occurs
     * @return a Value Object representing the found ProposalParticipantInfoLight
     * @throws java.rmi.RemoteException
     */
    public ProposalParticipantInfoLightVO findProposalParticipantByPk(Long pk) throws FinderException, RemoteException;

    /**
     * Retrieves all ProposalParticipants for a given proposal.
     * @param proposalPk the primary key of the proposal
     * @throws javax.ejb.FinderException if an error occurs
     * @return an  array of ProposalParticipantInfoLightVOs
     * @throws java.rmi.RemoteException
     */
    public ProposalParticipantInfoLightVO[] findProposalParticipantsForProposal(Long proposalPk) throws FinderException, RemoteException;

    /**
     * Retrieves all main proposers for a given proposal.
     * @param proposalPk the primary key of the proposal
      * @throws javax.ejb.FinderException if an error occurs
     * @return an  array of ProposalParticipantInfoLightVOs
     * @throws java.rmi.RemoteException
     */
    public ProposalParticipantInfoLightVO[] findMainProposersForProposal(Long proposalPk) throws FinderException, RemoteException;
    

    /**
     * Retrieves all participants of a given proposal matching the scientist name.
     * @param proposalPk  the primary key of the proposal
     * @param name name of scientist or null
     * @param firstName firstName of scientist name or null
     * @throws javax.ejb.FinderException if an error occurs
     * @return an  array of ProposalParticipantInfoLightVOs or null
     * @throws java.rmi.RemoteException
     */
    public ProposalParticipantInfoLightVO[] findByProposalAndScientistName(Long proposalPk, String name, String firstName)  throws FinderException, RemoteException;
    
    /**
     * Get all ProposalParticipant for scientist name.
     *
    * @param lastName final name
    * @param firstName firstName or null
    * @throws javax.ejb.FinderException if an error occurs
     * @return an  array of ProposalParticipantInfoLightVOs or null
     * @throws java.rmi.RemoteException
    */
    public ProposalParticipantInfoLightVO[] findByScientistName (String lastName, String firstName) throws FinderException, RemoteException;
 
}
