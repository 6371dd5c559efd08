/*
 * Declares the local view of the mail service, obtained from MailServiceLocalHome.create(),
 * offering the same operations as MailService without RemoteException. Each method has the same
 * parameter types in the same order as its remote counterpart, but many parameters carry different
 * names, so arguments should be matched by position and type. Every method declares Exception as
 * its only checked failure.
 */
package fr.bridavo.smis.ejb;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBLocalObject;

public interface MailServiceLocal extends EJBLocalObject {

    /**
     * Matches the first remote overload position by position: the String arrays named
     * currentUserGroup and mailTmplTitle here sit where the remote view has login and password.
     */
    void sendMailToScientists(List listOfScientists, String[] currentUserGroup,
            String[] mailTmplTitle, String mailTmplContent, ArrayList idsOfsldVo,
            Long userSessionId, String beamlineName, boolean inOneMail)
            throws Exception;

    /**
     * Adds a ninth parameter, inEsrfSettings, to the previous overload; the other eight keep the
     * same types.
     */
    void sendMailToScientists(List scientists, String[] currentSessionId,
            String[] mailTmplTitle, String mailTmplContent, ArrayList users,
            Long userIdLog, String proposalStatus, boolean inOneEmail,
            boolean inEsrfSettings) throws Exception;

    /**
     * This eleven-parameter overload and the next one differ only in the final inEsrfSettings
     * flag.
     */
    void sendMailToScientists(List listOfScientists, String currentUserGroup,
            String currentSessionId, String mailTmplTitle,
            String[] listOfProposalIds, String[] fileExtension,
            String mailTmplContent, ArrayList usersIds,
            String addProposalStatus, String proposalStatus, boolean inOneEmail)
            throws Exception;

    void sendMailToScientists(List listOfScientists, String currentUserGroup,
            String currentSessionId, String mailTmplTitle,
            String[] listOfProposalIds, String[] fileExtension,
            String mailTmplContent, ArrayList usersIds,
            String addProposalStatus, String proposalStatus, boolean inOneEmail,
            boolean inEsrfSettings) throws Exception;

    /**
     * The last boolean is named useFax here but attachFileToMail in the remote sendMail, although
     * both sit in the same position.
     */
    void sendMail(String[] sender, String mailTmplTitle, String mailTmplContent,
            String currentSessionId, String[] listOfProposalIds,
            String[] fileExtension, String ids, ArrayList slVOs,
            String toAddress, boolean inOneEmail, boolean inEsrfSettings,
            boolean useFax) throws Exception;

    void sendMailToLab_bulk(Long currentSessionId, String beamlineName,
            String[] sldEmails, String mailTmplTitle, String mailTmplContent,
            String[] listOfProposalIds, String[] fileExtension,
            String allocatedTime, ArrayList listOfProposalsVO,
            String[] listOfProposalCodes, Long activeSessionId,
            boolean inOneEmail, boolean inEsrfSettings) throws Exception;

    /**
     * Same parameter list as sendMailToLab_bulk; only the method chosen tells which kind of id the
     * leading Long is.
     */
    void sendMailToList_bulk(Long currentSessionId, String beamlineName,
            String[] sldEmails, String mailTmplTitle, String mailTmplContent,
            String[] listOfProposalIds, String[] fileExtension,
            String allocatedTime, ArrayList listOfProposalsVO,
            String[] listOfProposalCodes, Long activeSessionId,
            boolean inOneEmail, boolean inEsrfSettings) throws Exception;

    /**
     * The first parameter is a Long array and the third a boolean, in the positions of proposals
     * and commitActions in the remote view.
     */
    void sendMailFromProposals_bulk(Long[] listOfScientists,
            Long currentSessionId, boolean currentUserGroup, String mailTmplContent,
            boolean inOneEmail, Integer minNbShifts, Integer maxNbShifts) throws Exception;

    void sendMailToMainProposers(List mainProposersData, Long activeSessionId,
            boolean inEsrfSettings, ArrayList listOfProposalsVO, String allocatedTime,
            boolean inOneEmail, Long usedTime, String beamlineName,
            String mailTmplTitle, String fileExtension, String[] listOfUserEmailList,
            String sldEmail) throws Exception;

    /**
     * Eighteen positional parameters; currentGroupId appears twice, the second time as
     * currentGroupId2, at the places of BLInSession and users in the remote view.
     */
    void sendLetterToUsersForASession(Long currentSessionId,
            Long currentGroupId, String currentSessionName, String[] listOfSessionsStringList,
            String mailTmplTitle, String mailTmplContent, String[] listOfSessionBeamlineStringList,
            String[] listOfLogginResponsibleVO, String structName, boolean inOneFile,
            Long[] listOfSessionBeamlineIds, ArrayList listofBeamlineids,
            String fileExtension, boolean isShortLetter, Long currentUserGroup,
            boolean isInMultiFormEnabled, Long currentGroupId2,
            boolean attachFileToMail) throws Exception;

    /**
     * attachFileToMail sits where the remote view has commitActions, and inOneEmail where it has
     * attachFileAsOdt.
     */
    void sendIndividualLetterForAProposal(String mailTmplContent,
            String currentSessionId, String sldEmail, String mailTmplTitle,
            boolean attachFileToMail, Long activeSessionId,
            boolean inOneEmail) throws Exception;

}
