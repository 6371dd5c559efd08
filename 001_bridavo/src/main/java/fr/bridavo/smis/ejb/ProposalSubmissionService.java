/*
 * Declares the remote business view of the proposal submission service as an EJB component
 * interface. A client gets it from ProposalSubmissionServiceHome.create() and then calls create,
 * update, delete, find, finalize, PDF, export and statistics operations. Submissions are mostly
 * passed as ProposalSubmissionVO objects or by their Long keys. Every method declares
 * RemoteException, as an EJBObject method must, so any call can fail in the container or transport
 * as well as in the bean. Several finders take long runs of positional boolean flags, and only
 * their order tells them apart.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalSubmissionVO;

import java.rmi.RemoteException;

import javax.ejb.FinderException;

/**
 * Extending javax.ejb.EJBObject means a client reference also carries getEJBHome, getPrimaryKey,
 * remove, getHandle and isIdentical besides the methods declared here.
 */
public interface ProposalSubmissionService extends javax.ejb.EJBObject
{
	/**
	 * AccessDeniedException is neither qualified nor imported, so it resolves to
	 * fr.bridavo.smis.ejb.AccessDeniedException in this package, while VOValidateException comes
	 * from the vos package.
	 */
	public fr.bridavo.smis.vos.ProposalSubmissionVO createProposalSubmission(fr.bridavo.smis.vos.ProposalSubmissionVO proposalSubmissionVO)
	throws javax.ejb.CreateException, AccessDeniedException, fr.bridavo.smis.vos.VOValidateException, java.rmi.RemoteException;
	public fr.bridavo.smis.vos.ProposalSubmissionVO updateProposalSubmission(fr.bridavo.smis.vos.ProposalSubmissionVO proposalSubmissionVO)
	throws javax.ejb.CreateException, AccessDeniedException, fr.bridavo.smis.vos.VOValidateException, java.rmi.RemoteException;
	/**
	 * Because plain Exception is declared, a caller must catch or rethrow Exception itself, and
	 * the narrower RemoveException and AccessDeniedException listed beside it add no compile-time
	 * requirement of their own.
	 */
	public void deleteProposalAndSubmission(java.lang.Long propsbmPk)
			throws javax.ejb.RemoveException, AccessDeniedException, Exception, java.rmi.RemoteException;
	/**
	 * Unlike deleteProposalAndSubmission, this declares only RemoveException and
	 * AccessDeniedException besides RemoteException, so callers can handle those types precisely.
	 */
	public void removeProposalSubmission(java.lang.Long propsbmPk)
	throws javax.ejb.RemoveException, AccessDeniedException, java.rmi.RemoteException;
	public void deleteSelectedBeamlines(java.lang.Long propsbmPk)
			throws Exception, java.rmi.RemoteException;
	/**
	 * Takes the key and then eighteen boolean flags, nineteen arguments in all. Swapping two
	 * adjacent flags still compiles, so callers must follow this order exactly. The same eighteen
	 * flags in the same order recur in findProposalSubmissionsByPks, in
	 * findProposalSubmissionsByComplexParams and, with two more after them, in
	 * findProposalSubmissionsByScientist.
	 */
	public fr.bridavo.smis.vos.ProposalSubmissionVO findProposalSubmissionByPk(java.lang.Long propsbmPk, boolean prsOIdentifiedScientist, boolean prsOObligatoryScientist, boolean prsOProposal, boolean prsOSamples, boolean prsONanoMaterials, boolean prsOTemplate, boolean prsOSubmmitingScientist, boolean prsOBeamlineShortName, boolean prsOCampaign, boolean prsOReportData, boolean prsOSelectedBeamlines, boolean prsOProposalsType, boolean prsOExperimentalType, boolean prsOSubExperimentalType, boolean prsOSelectedShiftDuration, boolean prsOScientistRoles, boolean prsOModalities, boolean prsOExperimentData)
			throws javax.ejb.FinderException, java.rmi.RemoteException;
	/**
	 * The keys arrive as a raw java.util.List, so their element type is not checked at compile
	 * time, yet the result is a typed array.
	 */
	public fr.bridavo.smis.vos.ProposalSubmissionVO[] findProposalSubmissionsByPks(java.util.List propsbmPks, boolean prsOIdentifiedScientist, boolean prsOObligatoryScientist, boolean prsOProposal, boolean prsOSamples, boolean prsONanoMaterials, boolean prsOTemplate, boolean prsOSubmmitingScientist, boolean prsOBeamlineShortName, boolean prsOCampaign, boolean prsOReportData, boolean prsOSelectedBeamlines, boolean prsOProposalsType, boolean prsOExperimentalType, boolean prsOSubExperimentalType, boolean prsOSelectedShiftDuration, boolean prsOScientistRoles, boolean prsOModalities, boolean prsOExperimentData)
			throws javax.ejb.FinderException, java.rmi.RemoteException;
	public fr.bridavo.smis.vos.ProposalSubmissionVO[] findProposalSubmissionsByComplexParams(java.lang.Long[] propsbmPks, java.lang.Long[] instrumentPks, boolean isInstrumentClan, java.lang.Long[] propsbmTypePks, java.lang.String[] campaignPks, java.lang.String[] propsbmYears, java.util.Date propsbmStartDate, java.util.Date propsbmEndDate, java.lang.Boolean propsbmReportGenerated, java.lang.Boolean propsbmReportComplete, java.lang.Boolean propsbmValidated, boolean prsOIdentifiedScientist, boolean prsOObligatoryScientist, boolean prsOProposal, boolean prsOSamples, boolean prsONanoMaterials, boolean prsOTemplate, boolean prsOSubmmitingScientist, boolean prsOBeamlineShortName, boolean prsOCampaign, boolean prsOReportData, boolean prsOSelectedBeamlines, boolean prsOProposalsType, boolean prsOExperimentalType, boolean prsOSubExperimentalType, boolean prsOSelectedShiftDuration, boolean prsOScientistRoles, boolean prsOModalities, boolean prsOExperimentData)
			throws javax.ejb.FinderException, java.rmi.RemoteException;
	/**
	 * Its eight filter parameters, in this order, are shared by both sample-sheet extracts and
	 * open extractProposalSubmissionsForReports, but this method returns a typed array where those
	 * return a raw List.
	 */
	public fr.bridavo.smis.vos.ProposalSubmissionVO[] extractProposalSubmissionsForPublicationsData(java.lang.Long[] propsbmPks, java.lang.String[] propsbmCycleYears, java.lang.Integer[] propsbmExperimentTypes, java.lang.Integer[] propsbmModalities, java.lang.Integer[] propsbmShifts, java.lang.Integer[] propsbmMaxShifts, java.util.Date propsbmStartDate, java.util.Date propsbmEndDate)
			throws javax.ejb.FinderException, java.rmi.RemoteException;
	/**
	 * Has the same parameters and declared exceptions as
	 * extractProposalSubmissionsForSampleSheetData. The trailing onlyNonAcceptedReports and
	 * includeLetters are the ninth and tenth arguments, and passing them reversed still compiles.
	 */
	public java.util.List extractProposalSubmissionsForSampleSheetDataNew(java.lang.Long[] propsbmPks, java.lang.String[] propsbmCycleYears, java.lang.Integer[] propsbmExperimentTypes, java.lang.Integer[] propsbmModalities, java.lang.Integer[] propsbmShifts, java.lang.Integer[] propsbmMaxShifts, java.util.Date propsbmStartDate, java.util.Date propsbmEndDate,boolean onlyNonAcceptedReports,boolean includeLetters)
								throws Exception, java.rmi.RemoteException;
	public java.util.List extractProposalSubmissionsForSampleSheetData(java.lang.Long[] propsbmPks, java.lang.String[] propsbmCycleYears, java.lang.Integer[] propsbmExperimentTypes, java.lang.Integer[] propsbmModalities, java.lang.Integer[] propsbmShifts, java.lang.Integer[] propsbmMaxShifts, java.util.Date propsbmStartDate, java.util.Date propsbmEndDate,boolean onlyNonAcceptedReports,boolean includeLetters)
								throws Exception, java.rmi.RemoteException;
	public java.util.List extractProposalSubmissionsForReports(java.lang.Long[] propsbmPks, java.lang.String[] propsbmCycleYears, java.lang.Integer[] propsbmExperimentTypes, java.lang.Integer[] propsbmModalities, java.lang.Integer[] propsbmShifts, java.lang.Integer[] propsbmMaxShifts, java.util.Date propsbmStartDate, java.util.Date propsbmEndDate,java.lang.Long beamPk,java.lang.Long scientistPk,String lastState, boolean onlyParticipants,int madeUp,Integer optInt1,String title)
								throws javax.ejb.FinderException, Exception, java.rmi.RemoteException;
	public java.util.List generateProposalsAndReportsPdfs(fr.bridavo.smis.vos.ProposalSubmissionVO[] proposalSubmissionsVO, Integer proposalType, String campaign, int mode)
			throws Exception, java.rmi.RemoteException;
	public java.util.List generateProposalsAndReportsPdfs(java.util.List proposalSubmissionsVO, Integer proposalType, String campaign, int mode)
			throws Exception, java.rmi.RemoteException;
	public String getProposalSubmissionPdfLink(java.lang.Long propsbmPk)
	throws javax.ejb.FinderException, java.rmi.RemoteException;
	public java.lang.Long SaveProposalSubmission(fr.bridavo.smis.vos.ProposalSubmissionVO proposalsubmission,java.util.List samplesPks,java.util.List nanotubesPks,java.util.List nanoParticlesPks,java.util.List injectionMediumsPks)
			throws Exception, java.rmi.RemoteException;
	/**
	 * This overload and the one taking a Long key differ only in their first parameter. Long is
	 * final and cannot be a ProposalSubmissionVO, so a literal null there matches both and fails
	 * to compile until it is cast. Both return a ProposalVO, not a submission VO.
	 */
	public fr.bridavo.smis.vos.ProposalVO finalizeProposalSubmission(fr.bridavo.smis.vos.ProposalSubmissionVO proposalSubmissionVO,java.lang.Long[] beamlinePks,String comment,Integer proposalModality)
	throws Exception, java.rmi.RemoteException;
	public void createOrUpdateSelectedBeamlinesPrelim(fr.bridavo.smis.vos.ProposalSubmissionVO proposal)
	throws Exception, java.rmi.RemoteException;
	public void unFinalizeProposalSubmission(java.lang.Long propsbmPk)
	throws Exception, java.rmi.RemoteException;
	public fr.bridavo.smis.vos.ProposalVO finalizeProposalSubmission(java.lang.Long propsbmPk,java.lang.Long[] beamlinePks,String comment,Integer proposalModality)
	throws Exception, java.rmi.RemoteException;
	public java.lang.String[] validateProposalSubmission(java.lang.Long propsbmPk)
	throws Exception, java.rmi.RemoteException;
	public boolean generateWholeFiles(java.lang.Long propsbmPk)
	throws Exception, java.rmi.RemoteException;
	public void deleteDescriptionFile(java.lang.Long propsbmPk)
	throws Exception, java.rmi.RemoteException;
	public void deleteBagReport(java.lang.Long propsbmPk,java.lang.Long reportPk)
	throws Exception, java.rmi.RemoteException;
	/**
	 * deletePdfFiles and movePdfFiles declare no application exception, so RemoteException is the
	 * only checked failure their callers must handle.
	 */
	public void deletePdfFiles(fr.bridavo.smis.vos.ProposalSubmissionVO proposalSubmissionVO) throws java.rmi.RemoteException;
	public void movePdfFiles(fr.bridavo.smis.vos.ProposalSubmissionVO proposalSubmissionVO,fr.bridavo.smis.vos.ProposalSubmissionVO.PdfMoveDirection direction) throws java.rmi.RemoteException;
	/**
	 * Appends prsONavetteList and prsOSubmissionData to the eighteen shared flags, giving twenty
	 * flags and twenty-one arguments. The unqualified FinderException and RemoteException are the
	 * imported types, the same as the qualified names elsewhere.
	 */
	public fr.bridavo.smis.vos.ProposalSubmissionVO[] findProposalSubmissionsByScientist(java.lang.Long scientistPk,boolean prsOIdentifiedScientist, boolean prsOObligatoryScientist, boolean prsOProposal, boolean prsOSamples, boolean prsONanoMaterials, boolean prsOTemplate, boolean prsOSubmmitingScientist, boolean prsOBeamlineShortName, boolean prsOCampaign, boolean prsOReportData, boolean prsOSelectedBeamlines, boolean prsOProposalsType, boolean prsOExperimentalType, boolean prsOSubExperimentalType, boolean prsOSelectedShiftDuration, boolean prsOScientistRoles, boolean prsOModalities, boolean prsOExperimentData, boolean prsONavetteList, boolean prsOSubmissionData)
											throws FinderException, RemoteException;
	public java.util.Date[] calcNextDeadlines()
	            throws RemoteException;
	public java.util.List findProposalsForStats(java.util.Date startDate, java.util.Date endDate, java.lang.Long[] beamPks, java.lang.Long scientistPk, java.lang.Long proposalPk, boolean exclInactives, boolean exclProposalTypeObsolete, java.lang.Integer[] modalityPks, java.lang.Integer[] proposalCycles)
	throws FinderException,RemoteException;
	public java.lang.String[] prepareListOfTypeOfDocuments()
    		throws Exception, RemoteException;
	public java.util.List findByProposalPks(java.util.Collection pPks, boolean zExperimentData, boolean zScientistList, boolean zModalityList, boolean zProposalSubmission, boolean zReportItems, boolean zBeamlinesRequestNames, boolean zSafetyClasses, boolean zReportBagsSizes, boolean zShifts, boolean zBeamlinesRequest, boolean zOperation, boolean zReports, boolean zBeamlinesServedWishes, boolean zScientistRolesList, boolean zReportPaperItems, boolean zReportScientificItems, boolean zApplicationScientist, boolean zExperimentDayList)
			 throws javax.ejb.FinderException, java.rmi.RemoteException;
	public java.lang.Long LastProposalSubmissionNumber()
	throws FinderException,RemoteException;
	/**
	 * Takes eleven arguments and returns the whole file content as one byte array, so all of it
	 * comes back in a single remote reply.
	 */
	public byte[] getAsXlsFile(java.util.Date startDate, java.util.Date endDate, java.lang.Long[] beamPks, java.lang.String[] beamNames, java.lang.Long scientistPk, java.lang.Long proposalPk, boolean exclInactives, boolean exclProposalTypeObsolete, java.util.List modNames, java.lang.Integer[] proposalTypePks, java.lang.Integer[] proposalCycles)
	 throws Exception,RemoteException;
	/**
	 * Here limitToEps comes before the two exclusion flags, so the three booleans are the seventh,
	 * eighth and ninth arguments.
	 */
	public byte[] getStatsForDeadlineAsXlsFile(java.util.Date startCounterDate, java.util.Date endCounterDate, java.lang.Long[] beamPks, java.lang.String[] beamNames, java.lang.Long scientistPk, java.lang.Long proposalPk, boolean limitToEps, boolean exclInactives, boolean exclProposalTypeObsolete)
	 throws Exception,RemoteException;
	public java.util.List findAllForOngoingLTP(boolean zExperimentData, boolean zScientistList, boolean zModalityList, boolean zProposalSubmission, boolean zReportItems, boolean zBeamlinesRequestNames, boolean zSafetyClasses, boolean zReportBagsSizes, boolean zShifts, boolean zBeamlinesRequest, boolean zOperation, boolean zReports, boolean zBeamlinesServedWishes, boolean zScientistRolesList, boolean zReportPaperItems, boolean zReportScientificItems, boolean zApplicationScientist, boolean zExperimentDayList)
			 throws javax.ejb.FinderException, java.rmi.RemoteException;
	/**
	 * Unlike the other extracts, this takes the submissions themselves as a ProposalSubmissionVO
	 * array and reports back only a boolean. The parameters madeUp, optInt1 and title also appear
	 * in extractProposalSubmissionsForReports.
	 */
	public boolean extractProposalSubmissionsForReviewProcessReports(int madeUp,Integer optInt1,String cycle,String title,ProposalSubmissionVO[] vos) throws FinderException, Exception, RemoteException;
}
