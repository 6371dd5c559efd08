/*
 * Local view of the web-service query facade for callers in the same container. It carries the
 * same lookups as the remote interface without RemoteException. Every failure, including a backing
 * service that cannot be reached, arrives as FinderException.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionInfoLightVO;
import fr.bridavo.smis.vos.ProposalParticipantInfoLightVO;
import fr.bridavo.smis.vos.SampleSheetInfoLightVO;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

public interface SMISWebServiceLocal extends EJBLocalObject {
    /**
     * Both date strings are passed through to the proposal service without parsing.
     */
    long[] findNewMXProposalPKs(String minValidationDateStr, String maxValidationDateStr) throws FinderException;
    long getProposalPK(String code, Integer proposalNumber) throws FinderException;
    ExpSessionInfoLightVO[] findSessionsInfoLightForProposalPk(Long proposalPk) throws FinderException;
    ExpSessionInfoLightVO[] findRecentSessionsInfoLightForProposalPk(Long proposalPk, Integer maxAgeInDays) throws FinderException;
    /**
     * Equivalent to the two-argument form with a null maxAgeInDays.
     */
    ExpSessionInfoLightVO[] findRecentSessionsInfoLightForProposalPk(Long proposalPk) throws FinderException;
    SampleSheetInfoLightVO[] findSamplesheetInfoLightForProposalPk(Long proposalPk) throws FinderException;

    /**
     * @param name At least two characters required.
     * @param firstName If not null then LIKE '%firstName'
     */
    ProposalParticipantInfoLightVO[] findScientistsByNameAndFirstName(String name, String firstName, int maxMatches) throws FinderException;

    /**
     * @param name ALWAYS LIKE 'name%'
     * @param firstName If not null then LIKE '%firstName%'
     */
    ProposalParticipantInfoLightVO[] findScientistsForProposalByNameAndFirstName(Long proposalPk, String name, String firstName) throws FinderException;
    /**
     * A null proposal pk is refused with a FinderException before any lookup.
     */
    ProposalParticipantInfoLightVO[] findMainProposersForProposal(Long proposalPk) throws FinderException;
}
