/*
 * Remote query interface that gives outside clients lookups of proposals, experiment sessions,
 * sample sheets and proposal participants, each keyed by a proposal pk or by search text. Every
 * method reports failures through FinderException, including a failure to reach the backing
 * services, alongside RemoteException.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionInfoLightVO;
import fr.bridavo.smis.vos.ProposalParticipantInfoLightVO;
import fr.bridavo.smis.vos.SampleSheetInfoLightVO;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.ejb.FinderException;

/**
 * Remote interface
 */
public interface SMISWebService extends EJBObject {
    /**
     * Both date bounds are plain strings and are passed unchanged to the proposal service, which
     * interprets them.
     */
    long[] findNewMXProposalPKs(String minValidationDateStr, String maxValidationDateStr) throws FinderException, RemoteException;
    long getProposalPK(String code, Integer proposalNumber) throws FinderException, RemoteException;
    ExpSessionInfoLightVO[] findSessionsInfoLightForProposalPk(Long proposalPk) throws FinderException, RemoteException;
    ExpSessionInfoLightVO[] findRecentSessionsInfoLightForProposalPk(Long proposalPk, Integer maxAgeInDays) throws FinderException, RemoteException;
    /**
     * Same as the two-argument form, with maxAgeInDays passed as null.
     */
    ExpSessionInfoLightVO[] findRecentSessionsInfoLightForProposalPk(Long proposalPk) throws FinderException, RemoteException;
    SampleSheetInfoLightVO[] findSamplesheetInfoLightForProposalPk(Long proposalPk) throws FinderException, RemoteException;

    /**
     * @param name At least two characters required.
     * @param firstName If not null then LIKE '%firstName'
     */
    ProposalParticipantInfoLightVO[] findScientistsByNameAndFirstName(String name, String firstName, int maxMatches) throws FinderException, RemoteException;

    /**
     * @param name ALWAYS LIKE 'name%'
     * @param firstName If not null then LIKE '%firstName%'
     */
    ProposalParticipantInfoLightVO[] findScientistsForProposalByNameAndFirstName(Long proposalPk, String name, String firstName) throws FinderException, RemoteException;

    /**
     * A null proposal pk is rejected with a FinderException.
     */
    ProposalParticipantInfoLightVO[] findMainProposersForProposal(Long proposalPk) throws FinderException, RemoteException;
}
