/*
 * Declares the remote view of the mail service, obtained from MailServiceHome.create(), for
 * sending template-based mail to scientists, labs, lists, main proposers and session users. Most
 * operations are overloaded or split into variants that differ only in trailing boolean options.
 * Every method declares both Exception and RemoteException, so callers must catch Exception and
 * cannot tell failures apart by declared type.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBObject;

public interface MailService extends EJBObject {

    void sendMailToScientists(List scientists, String[] login, String[] password,
            String template, ArrayList users, Long sessionId, String subject,
            boolean blindcopy) throws Exception, RemoteException;

    /**
     * Same as the first overload, plus useLiaisonFax as a final switch.
     */
    void sendMailToScientists(List listUsers, String[] login, String[] password,
            String template, ArrayList slnote, Long usersessionmasterid,
            String subject, boolean blindcopy, boolean useLiaisonFax)
            throws Exception, RemoteException;

    void sendMailToScientists(List scientists, String from, String formatter,
            String template, String[] prposalId, String[] title, String s1,
            ArrayList a1, String userLogin, String propIDSession,
            boolean blindcopy) throws Exception, RemoteException;

    /**
     * Unlike the previous overload, this one replaces blindcopy with inEsrfSettings and
     * attachFileToMail.
     */
    void sendMailToScientists(List scientists, String from, String formatter,
            String template, String[] prposalId, String[] title, String s1,
            ArrayList a1, String userLogin, String propIDSession,
            boolean inEsrfSettings, boolean attachFileToMail)
            throws Exception, RemoteException;

    void sendMail(String[] recipients, String subject, String template,
            String from, String[] prplId, String[] title, String a1,
            ArrayList a2, String person, boolean inEsrfSettings,
            boolean attachFileToSessionMail, boolean attachFileToMail)
            throws Exception, RemoteException;

    /**
     * The lab and list bulk variants share one parameter list and differ only in whether the
     * leading id is labo_ID or list_ID.
     */
    void sendMailToLab_bulk(Long labo_ID, String login, String[] prplId,
            String newPwd, String proposer, String[] prpl_pwd, String[] title,
            String a1, ArrayList a2, String[] users, Long session,
            boolean inEsrfSettings, boolean attachFileToSessionMail)
            throws Exception, RemoteException;

    void sendMailToList_bulk(Long list_ID, String login, String[] prpl_id,
            String newPwd, String proposer, String[] prpl_pwd, String[] title,
            String a1, ArrayList a2, String[] users, Long session,
            boolean inEsrfSettings, boolean attachFileToSessionMail)
            throws Exception, RemoteException;

    /**
     * minNbShifts is an Integer here but a Long in sendMailToMainProposers, so a value cannot be
     * passed between the two without conversion.
     */
    void sendMailFromProposals_bulk(Long[] proposals, Long session,
            boolean commitActions, String runningSessionsOnly,
            boolean inOneEmail, Integer minNbShifts, Integer maxNbShifts)
            throws Exception, RemoteException;

    void sendMailToMainProposers(List listProposals, Long session,
            boolean commitActions, ArrayList a, String runningSessionsOnly,
            boolean inOneEmail, Long minNbShifts, String proposer,
            String allocatedTimeInHours, String remainingTimeInHours,
            String[] nUsers, String a2) throws Exception, RemoteException;

    /**
     * The eighteen parameters are positional; MailServiceLocal declares the same types in the same
     * order under other names.
     */
    void sendLetterToUsersForASession(Long usersession, Long BLInSession,
            String cardPath, String[] usersSession, String operationStatus,
            String meetAndDressStatus, String[] userVos,
            String[] deliveredPasses, String meetings, boolean commitActions,
            Long[] operatorIDs, ArrayList section, String runningSessions,
            boolean inOneMail, Long proposal, boolean signature, Long users,
            boolean attachFileToMail) throws Exception, RemoteException;

    /**
     * The proposal is given as a String code, while session2 is a Long id.
     */
    void sendIndividualLetterForAProposal(String proposalCode, String body,
            String session, String a1, boolean commitActions, Long session2,
            boolean attachFileAsOdt) throws Exception, RemoteException;

}
