/*
 * Declares the remote business view of the experiment session service. It creates, updates and
 * removes sessions, checks them for conflicts, finds them by many criteria, manages comments and
 * sample sheets, and builds notification e-mails, invitation letters and PDFs. A client gets it
 * from ExpSessionServiceHome.create(), and every call can fail with RemoteException. Arguments and
 * results cross the remote boundary by value, so a VO changed inside the bean is not the caller's
 * copy; work with the returned VO. Each method matches one in ExpSessionServiceLocal except for
 * RemoteException, so change both files together.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.EJBObject;

public interface ExpSessionService extends EJBObject {
	/**
	 * Besides the creation, access and validation failures, this method declares
	 * ConflictException, which callers must handle as well.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO createExpSession(fr.bridavo.smis.vos.ExpSessionVO expSessionLvo,boolean updateRelated) throws javax.ejb.CreateException,ConflictException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException,java.rmi.RemoteException;
	/**
	 * Same parameters and exceptions as createExpSession. Picking the wrong one of the two
	 * compiles without complaint.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO createNewSessionWithNewExp(fr.bridavo.smis.vos.ExpSessionVO expSessionLvo,boolean updateRelated) throws javax.ejb.CreateException,ConflictException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO updateExpSession(fr.bridavo.smis.vos.ExpSessionVO expSessionLvo,boolean updateRelated) throws javax.ejb.CreateException,ConflictException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException,java.rmi.RemoteException;
	/**
	 * Takes two keys and returns nothing, so a caller holding a session VO must read it again to
	 * see the new color.
	 */
	public abstract void updateSessionColor(java.lang.Long expSessionPK,java.lang.Long colorPk) throws javax.ejb.CreateException,ConflictException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException,java.rmi.RemoteException;
	/**
	 * Returns nothing. The outcome is whether ConflictException is thrown, and FinderException is
	 * declared too.
	 */
	public abstract void checkNewExpSessionForConflicts(fr.bridavo.smis.vos.ExpSessionVO expSessionLvo,boolean updateRelated) throws ConflictException,javax.ejb.FinderException,java.rmi.RemoteException;
	/**
	 * This method and removeExpSessionsForExperiment take Long keys. Neither is
	 * EJBObject.remove(), which takes no argument and ends this bean instance instead.
	 */
	public abstract void removeExpSession(java.lang.Long expSessionPK) throws javax.ejb.RemoveException,AccessDeniedException,java.rmi.RemoteException;
	public abstract void removeExpSessionsForExperiment(java.lang.Long experimentPK) throws javax.ejb.RemoveException,AccessDeniedException,java.rmi.RemoteException;
	/**
	 * Two overloads: this one takes eight arguments, and the next adds hasLocalContact as a ninth.
	 * Leaving off the last boolean silently selects this overload.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO findSessionByPk(java.lang.Long expSessionPK,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO findSessionByPk(java.lang.Long expSessionPK,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo,boolean hasLocalContact) throws javax.ejb.FinderException,java.rmi.RemoteException;
	/**
	 * findSessionsByMP ends with hasProposal and findSessionsByUser ends with hasLocalContact in
	 * the same position. A flag list copied from one to the other changes meaning without a
	 * compile error.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsByMP(fr.bridavo.smis.vos.ScientistVO mpScientistLvo,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo,boolean hasProposal) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsByUser(fr.bridavo.smis.vos.ScientistVO userScientistLvo,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo,boolean hasLocalContact) throws javax.ejb.FinderException,java.rmi.RemoteException;
	/**
	 * This finder and the next differ only in taking one beamline key or an array of keys; the
	 * date range comes first in both.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForBeamline(java.util.Date startDate,java.util.Date endDate,java.lang.Long beamlinePk,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo,boolean hasProposal,boolean hasLocalContactInfo) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForBeamlines(java.util.Date startDate,java.util.Date endDate,java.lang.Long[] beamlinePk,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo,boolean hasProposal,boolean hasLocalContactInfo) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionWithProposalsBySampleSheet(java.lang.Long sampleSheetPk,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasLocalcontactInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForExperiment(java.lang.Long experimentPK,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo) throws javax.ejb.FinderException,java.rmi.RemoteException;
	/**
	 * findSessionsForProposal takes an Integer proposalRank after the key, while
	 * findSessionsForProposalPk takes the key alone with the same eight flags.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForProposal(java.lang.Long sessionProposalPK,java.lang.Integer proposalRank,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForProposalPk(java.lang.Long sessionProposalPK,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForRun(java.lang.Long runPk,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo,boolean hasLocalContact) throws javax.ejb.FinderException,java.rmi.RemoteException;
	/**
	 * findLightSessionsForRun declares FinderException, but findLightSessionsForRun2 declares
	 * plain Exception, so its callers must catch Exception. findLightSessionsForRunAndCancel takes
	 * only the run key.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findLightSessionsForRun(java.lang.Long runPk,boolean hasProposal) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findLightSessionsForRun2(java.lang.Long runPk,boolean hasProposal) throws java.lang.Exception,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findLightSessionsForRunAndCancel(java.lang.Long runPk) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForRunAndProposal(java.lang.Long runPk,java.lang.String proposalCode,java.lang.Integer proposalNumber) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForDates(java.util.Date runStartDate,java.util.Date runEndDate) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForEndDatesAndCateg(java.util.Date runStartDate,java.util.Date runEndDate,java.lang.String proposalCode) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForRunAndTravelCode(java.lang.Long runPK,java.lang.String travelCode) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findJointSessionsForRun(java.lang.Long runPK) throws javax.ejb.FinderException,java.rmi.RemoteException;
	/**
	 * Overloaded: this form takes a session VO and the next takes a beamline key with start and
	 * end dates. Seven flags follow in both.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findConflictingSessions(fr.bridavo.smis.vos.ExpSessionVO expSessionLvo,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findConflictingSessions(java.lang.Long beamlinePk,java.util.Date startDate,java.util.Date endDate,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo) throws javax.ejb.FinderException,java.rmi.RemoteException;
	/**
	 * days is a primitive int and cannot be null. activityCode and ISreportToUse are references,
	 * so the signature lets them be null.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findFinishedForNotification(int days,java.lang.String[] activityCode,boolean onlyNotTerminated,java.lang.String ISreportToUse,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForReport(java.lang.Long userRunPK,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetInfo) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findByParticipantAndDates(java.lang.Long participatnPk,java.util.Date startDate,java.util.Date endDate,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo,boolean hasLocalContactInfo) throws javax.ejb.FinderException,java.rmi.RemoteException;
	/**
	 * Eighteen parameters, with same-typed neighbours such as the two leading Long arrays, the two
	 * Integer arrays, the two Dates and the trailing booleans, so a transposed pair compiles.
	 * hasBadge is a Boolean object, so it can also carry null.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsByComplexParams(java.lang.Long[] beamlinePK,java.lang.Long[] proposalPK,boolean isLocalProposal,java.lang.Long[] MPPK,java.lang.String[] proposalTypePK,java.lang.Integer[] proposalYear,java.lang.Integer[] proposalNum,java.util.Date sessionStartDate,java.util.Date sessionEndDate,java.lang.String[] nationlity,java.lang.Boolean hasBadge,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetinfo) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract boolean isInValidRun(java.lang.Long runPK) throws javax.ejb.FinderException,java.rmi.RemoteException;
	/**
	 * addComment and modifyComment declare the creation and validation exceptions, and
	 * removeComment declares RemoveException. All three take the whole comment VO.
	 */
	public abstract void addComment(fr.bridavo.smis.vos.ExpSessionCommentVO cvo) throws javax.ejb.CreateException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException,java.rmi.RemoteException;
	public abstract void removeSampleSheetsOfExpSession(fr.bridavo.smis.vos.ExpSessionVO sessionvo,boolean isGsas) throws javax.ejb.RemoveException,java.rmi.RemoteException;
	public abstract void modifyComment(fr.bridavo.smis.vos.ExpSessionCommentVO cvo) throws javax.ejb.CreateException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException,java.rmi.RemoteException;
	public abstract void removeComment(fr.bridavo.smis.vos.ExpSessionCommentVO cvo) throws javax.ejb.RemoveException,AccessDeniedException,java.rmi.RemoteException;
	/**
	 * Declares RemoveException along with FinderException, so callers of this boolean check must
	 * handle both.
	 */
	public abstract boolean isSubmitedAFormOutOfDate(fr.bridavo.smis.vos.ExpSessionVO sessionLvo) throws javax.ejb.FinderException,javax.ejb.RemoveException,java.rmi.RemoteException;
	/**
	 * Thirteen parameters with runs of the same type: three Long keys, two String arrays, four
	 * Strings in a row, and booleans at three places. A swapped pair inside a run compiles. It
	 * also declares Exception, so any checked failure can reach the caller.
	 */
	public abstract void sendInvitationLetterForASession(java.lang.Long sessionPk,java.lang.Long proposalPk,java.lang.Long experimentPk,boolean isLocal,java.lang.String[] replyEmail,java.lang.String[] PIEmail,java.lang.String proposal,java.lang.String user,java.lang.String notification,java.lang.String comment,boolean sendEmail,java.lang.String recipientEmail,boolean useAdress) throws javax.ejb.CreateException,fr.bridavo.smis.vos.VOValidateException,java.lang.Exception,java.rmi.RemoteException;
	/**
	 * Returns a raw List, and getEmailsForNotification returns a raw Set, so callers cast the
	 * elements.
	 */
	public abstract java.util.List getEmailsForAutomaticNotification(fr.bridavo.smis.vos.ExpSessionVO currentSessionLvo,boolean isNotification) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findAllSessionsForExperiment(java.lang.Long experimentPk) throws javax.ejb.FinderException,java.rmi.RemoteException;
	/**
	 * beamlinePK is a String here, unlike the Long keys elsewhere. The five Strings from
	 * beamlinePK through status sit next to each other, so their order is not checked.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findByComplexParams(java.lang.Long runPK,boolean isLocalOnly,java.lang.String proposalTypeCode,java.lang.Long mpPK,java.lang.String beamlinePK,java.lang.String nationality,java.lang.String userPI,java.lang.String proposalName,java.lang.String status,boolean isTGCFC) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForRunAndProposalColor(java.lang.Long runPk,java.lang.Long[] proposalPk,boolean isLocalOnly,boolean hasProposalInfo,boolean hasExpInfo,boolean hasExpSessionParticipant,boolean hasExpSessionEnvironment,boolean hasExpSessionSampleSheet,boolean hasExpSessionTravel) throws javax.ejb.FinderException,java.rmi.RemoteException;
	/**
	 * generateSAFPdf and generateInvitationLetterPdf both take pk and mspk and return a String;
	 * only the SAF form also takes valuePath. Both declare Exception.
	 */
	public abstract java.lang.String generateSAFPdf(java.lang.Long pk,java.lang.Long mspk,java.lang.String valuePath) throws java.lang.Exception,java.rmi.RemoteException;
	public abstract java.lang.String generateInvitationLetterPdf(java.lang.Long pk,java.lang.Long mspk) throws java.lang.Exception,java.rmi.RemoteException;
	public abstract java.util.Set getEmailsForNotification(fr.bridavo.smis.vos.ExpSessionVO session) throws javax.ejb.FinderException,java.rmi.RemoteException;
	/**
	 * Takes the current session VO and a beamline code String and returns a String array. It
	 * declares Exception as well as RemoteException.
	 */
	public abstract String[] getInformationForNotificationMessage (fr.bridavo.smis.vos.ExpSessionVO currentSessionLvo, String previousSessionBeamlineCode) throws Exception, java.rmi.RemoteException;	
}
