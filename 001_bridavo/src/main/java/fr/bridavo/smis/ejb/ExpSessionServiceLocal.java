/*
 * Declares the in-JVM business view of the experiment session service. It has the same operations
 * as the remote ExpSessionService but without RemoteException. It is obtained from
 * ExpSessionServiceLocalHome.create() and can be called only from code in the same application
 * server. Because calls are local, value objects and arrays pass by reference rather than as
 * serialized copies. Creation, update, removal, lookup, comments, notification and PDF generation
 * all go through this one interface.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.EJBLocalObject;

public interface ExpSessionServiceLocal extends EJBLocalObject {
	/**
	 * This method and createNewSessionWithNewExp share one signature. Treat the returned VO, not
	 * the argument, as the saved session.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO createExpSession(fr.bridavo.smis.vos.ExpSessionVO expSessionLvo,boolean updateRelated) throws javax.ejb.CreateException,ConflictException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO createNewSessionWithNewExp(fr.bridavo.smis.vos.ExpSessionVO expSessionLvo,boolean updateRelated) throws javax.ejb.CreateException,ConflictException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException;
	/**
	 * Declares CreateException as well as ConflictException, so an update can fail in the same
	 * ways as a creation.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO updateExpSession(fr.bridavo.smis.vos.ExpSessionVO expSessionLvo,boolean updateRelated) throws javax.ejb.CreateException,ConflictException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException;
	/**
	 * Both arguments are Long keys, session first and color second, so swapping them compiles.
	 */
	public abstract void updateSessionColor(java.lang.Long expSessionPK,java.lang.Long colorPk) throws javax.ejb.CreateException,ConflictException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException;
	/**
	 * Takes the same pair of arguments as createExpSession, so a caller can run this check first
	 * with identical values. A normal return means no ConflictException was raised.
	 */
	public abstract void checkNewExpSessionForConflicts(fr.bridavo.smis.vos.ExpSessionVO expSessionLvo,boolean updateRelated) throws ConflictException,javax.ejb.FinderException;
	public abstract void removeExpSession(java.lang.Long expSessionPK) throws javax.ejb.RemoveException,AccessDeniedException;
	/**
	 * Takes an experiment key, not a session key. Both are Long, so passing the wrong one
	 * compiles.
	 */
	public abstract void removeExpSessionsForExperiment(java.lang.Long experimentPK) throws javax.ejb.RemoveException,AccessDeniedException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO findSessionByPk(java.lang.Long expSessionPK,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO findSessionByPk(java.lang.Long expSessionPK,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo,boolean hasLocalContact) throws javax.ejb.FinderException;
	/**
	 * Takes a ScientistVO instead of a key, followed by nine flags.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsByMP(fr.bridavo.smis.vos.ScientistVO mpScientistLvo,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo,boolean hasProposal) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsByUser(fr.bridavo.smis.vos.ScientistVO userScientistLvo,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo,boolean hasLocalContact) throws javax.ejb.FinderException;
	/**
	 * startDate and endDate are both Dates in first and second place, so reversing them compiles.
	 * Nine booleans follow the beamline key.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForBeamline(java.util.Date startDate,java.util.Date endDate,java.lang.Long beamlinePk,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo,boolean hasProposal,boolean hasLocalContactInfo) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForBeamlines(java.util.Date startDate,java.util.Date endDate,java.lang.Long[] beamlinePk,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo,boolean hasProposal,boolean hasLocalContactInfo) throws javax.ejb.FinderException;
	/**
	 * hasLocalcontactInfo sits fifth among the eight flags, before hasExpInfo. That is a different
	 * position from the finders whose last flag is a local contact flag.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionWithProposalsBySampleSheet(java.lang.Long sampleSheetPk,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasLocalcontactInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForExperiment(java.lang.Long experimentPK,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForProposal(java.lang.Long sessionProposalPK,java.lang.Integer proposalRank,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForProposalPk(java.lang.Long sessionProposalPK,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo) throws javax.ejb.FinderException;
	/**
	 * Nine flags follow the run key, with hasLocalContact last.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForRun(java.lang.Long runPk,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo,boolean hasLocalContact) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findLightSessionsForRun(java.lang.Long runPk,boolean hasProposal) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findLightSessionsForRun2(java.lang.Long runPk,boolean hasProposal) throws java.lang.Exception;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findLightSessionsForRunAndCancel(java.lang.Long runPk) throws javax.ejb.FinderException;
	/**
	 * Identifies the proposal by a code String and an Integer number instead of a key.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForRunAndProposal(java.lang.Long runPk,java.lang.String proposalCode,java.lang.Integer proposalNumber) throws javax.ejb.FinderException;
	/**
	 * findSessionsForDates takes only the two Dates, and the next finder adds a proposalCode
	 * String after them.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForDates(java.util.Date runStartDate,java.util.Date runEndDate) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForEndDatesAndCateg(java.util.Date runStartDate,java.util.Date runEndDate,java.lang.String proposalCode) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForRunAndTravelCode(java.lang.Long runPK,java.lang.String travelCode) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findJointSessionsForRun(java.lang.Long runPK) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findConflictingSessions(fr.bridavo.smis.vos.ExpSessionVO expSessionLvo,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findConflictingSessions(java.lang.Long beamlinePk,java.util.Date startDate,java.util.Date endDate,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo) throws javax.ejb.FinderException;
	/**
	 * activityCode is a String array, so one call can pass several codes. onlyNotTerminated and
	 * ISreportToUse come before the seven flags.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findFinishedForNotification(int days,java.lang.String[] activityCode,boolean onlyNotTerminated,java.lang.String ISreportToUse,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo) throws javax.ejb.FinderException;
	/**
	 * Has seven flags ending with hasSampleSheetInfo, and no hasMPInfo flag.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForReport(java.lang.Long userRunPK,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetInfo) throws javax.ejb.FinderException;
	/**
	 * Takes the participant key, then a start Date and an end Date, then nine flags.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findByParticipantAndDates(java.lang.Long participatnPk,java.util.Date startDate,java.util.Date endDate,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetInfo,boolean hasMPInfo,boolean hasLocalContactInfo) throws javax.ejb.FinderException;
	/**
	 * Before hasBadge, every parameter except isLocalProposal and the two dates is an array, so
	 * each of those filters can name several values in one call.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsByComplexParams(java.lang.Long[] beamlinePK,java.lang.Long[] proposalPK,boolean isLocalProposal,java.lang.Long[] MPPK,java.lang.String[] proposalTypePK,java.lang.Integer[] proposalYear,java.lang.Integer[] proposalNum,java.util.Date sessionStartDate,java.util.Date sessionEndDate,java.lang.String[] nationlity,java.lang.Boolean hasBadge,boolean hasAllInfo,boolean hasParticipantInfo,boolean hasTravelInfo,boolean hasAccomodationInfo,boolean hasSessionProposalInfo,boolean hasExpInfo,boolean hasSampleSheetinfo) throws javax.ejb.FinderException;
	public abstract boolean isInValidRun(java.lang.Long runPK) throws javax.ejb.FinderException;
	public abstract void addComment(fr.bridavo.smis.vos.ExpSessionCommentVO cvo) throws javax.ejb.CreateException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException;
	/**
	 * Takes the whole session VO and an isGsas flag, and declares only RemoveException.
	 */
	public abstract void removeSampleSheetsOfExpSession(fr.bridavo.smis.vos.ExpSessionVO sessionvo,boolean isGsas) throws javax.ejb.RemoveException;
	public abstract void modifyComment(fr.bridavo.smis.vos.ExpSessionCommentVO cvo) throws javax.ejb.CreateException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException;
	public abstract void removeComment(fr.bridavo.smis.vos.ExpSessionCommentVO cvo) throws javax.ejb.RemoveException,AccessDeniedException;
	public abstract boolean isSubmitedAFormOutOfDate(fr.bridavo.smis.vos.ExpSessionVO sessionLvo) throws javax.ejb.FinderException,javax.ejb.RemoveException;
	/**
	 * recipientEmail is a single String placed between sendEmail and useAdress, while the earlier
	 * replyEmail and PIEmail are String arrays.
	 */
	public abstract void sendInvitationLetterForASession(java.lang.Long sessionPk,java.lang.Long proposalPk,java.lang.Long experimentPk,boolean isLocal,java.lang.String[] replyEmail,java.lang.String[] PIEmail,java.lang.String proposal,java.lang.String user,java.lang.String notification,java.lang.String comment,boolean sendEmail,java.lang.String recipientEmail,boolean useAdress) throws javax.ejb.CreateException,fr.bridavo.smis.vos.VOValidateException,java.lang.Exception;
	/**
	 * isNotification is the only flag. The raw List comes back by reference.
	 */
	public abstract java.util.List getEmailsForAutomaticNotification(fr.bridavo.smis.vos.ExpSessionVO currentSessionLvo,boolean isNotification) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findAllSessionsForExperiment(java.lang.Long experimentPk) throws javax.ejb.FinderException;
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findByComplexParams(java.lang.Long runPK,boolean isLocalOnly,java.lang.String proposalTypeCode,java.lang.Long mpPK,java.lang.String beamlinePK,java.lang.String nationality,java.lang.String userPI,java.lang.String proposalName,java.lang.String status,boolean isTGCFC) throws javax.ejb.FinderException;
	/**
	 * proposalPk is an array here. The seven booleans after it begin with isLocalOnly rather than
	 * hasAllInfo.
	 */
	public abstract fr.bridavo.smis.vos.ExpSessionVO[] findSessionsForRunAndProposalColor(java.lang.Long runPk,java.lang.Long[] proposalPk,boolean isLocalOnly,boolean hasProposalInfo,boolean hasExpInfo,boolean hasExpSessionParticipant,boolean hasExpSessionEnvironment,boolean hasExpSessionSampleSheet,boolean hasExpSessionTravel) throws javax.ejb.FinderException;
	/**
	 * pk and mspk are both Long, so the compiler does not check their order.
	 */
	public abstract java.lang.String generateSAFPdf(java.lang.Long pk,java.lang.Long mspk,java.lang.String valuePath) throws java.lang.Exception;
	public abstract java.lang.String generateInvitationLetterPdf(java.lang.Long pk,java.lang.Long mspk) throws java.lang.Exception;
	/**
	 * Returns a raw Set, unlike the List from getEmailsForAutomaticNotification.
	 */
	public abstract java.util.Set getEmailsForNotification(fr.bridavo.smis.vos.ExpSessionVO currentSessionLvo) throws javax.ejb.FinderException;
	/**
	 * Declares plain Exception, so callers must catch or rethrow Exception.
	 */
	public abstract String[] getInformationForNotificationMessage (fr.bridavo.smis.vos.ExpSessionVO currentSessionLvo, String previousSessionBeamlineCode) throws Exception;	
}
