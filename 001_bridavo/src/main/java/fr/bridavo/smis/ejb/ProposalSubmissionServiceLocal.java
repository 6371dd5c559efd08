/*
 * Declares the local business view of the same proposal submission service, reached from
 * ProposalSubmissionServiceLocalHome.create() by callers in the same container. It mirrors the
 * remote operations without RemoteException, so in-container callers handle only the application
 * exceptions listed. It also adds five operations the remote view lacks: the keyed
 * updateProposalSubmission overload, finalizeProposalSubmissionAuto, two more generateWholeFiles
 * overloads and propsbmPdfReGeneration. Many finders take long positional boolean runs, so
 * argument order is the whole contract.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ProposalSubmissionVO;

import javax.ejb.FinderException;

/**
 * Extending javax.ejb.EJBLocalObject gives a reference getEJBLocalHome, getPrimaryKey, remove and
 * isIdentical, with no RMI transport involved.
 */
public interface ProposalSubmissionServiceLocal extends javax.ejb.EJBLocalObject
{
	public fr.bridavo.smis.vos.ProposalSubmissionVO createProposalSubmission(fr.bridavo.smis.vos.ProposalSubmissionVO proposalSubmissionVO)
	throws javax.ejb.CreateException, AccessDeniedException, fr.bridavo.smis.vos.VOValidateException;
	/**
	 * Declares CreateException alongside the access and validation failures, so an update is
	 * handled with the same checked types as a create.
	 */
	public fr.bridavo.smis.vos.ProposalSubmissionVO updateProposalSubmission(fr.bridavo.smis.vos.ProposalSubmissionVO proposalSubmissionVO)
	throws javax.ejb.CreateException, AccessDeniedException, fr.bridavo.smis.vos.VOValidateException;
	/**
	 * Only the local view has this overload, which takes an explicit submission key next to the VO
	 * and declares plain Exception, so callers must catch Exception rather than the specific types
	 * of the one-argument form.
	 */
	public fr.bridavo.smis.vos.ProposalSubmissionVO updateProposalSubmission(fr.bridavo.smis.vos.ProposalSubmissionVO proposalSubmissionVO,java.lang.Long propsbmPk)
	throws Exception;
	public void deleteProposalAndSubmission(java.lang.Long propsbmPk)
			throws javax.ejb.RemoveException, AccessDeniedException, Exception;
	public void removeProposalSubmission(java.lang.Long propsbmPk)
	throws javax.ejb.RemoveException, AccessDeniedException;
	public void deleteSelectedBeamlines(java.lang.Long propsbmPk)
			throws Exception;
	/**
	 * The key is followed by eighteen positional booleans, nineteen arguments in all, and the
	 * compiler cannot catch two of them swapped.
	 */
	public fr.bridavo.smis.vos.ProposalSubmissionVO findProposalSubmissionByPk(java.lang.Long propsbmPk, boolean prsOIdentifiedScientist, boolean prsOObligatoryScientist, boolean prsOProposal, boolean prsOSamples, boolean prsONanoMaterials, boolean prsOTemplate, boolean prsOSubmmitingScientist, boolean prsOBeamlineShortName, boolean prsOCampaign, boolean prsOReportData, boolean prsOSelectedBeamlines, boolean prsOProposalsType, boolean prsOExperimentalType, boolean prsOSubExperimentalType, boolean prsOSelectedShiftDuration, boolean prsOScientistRoles, boolean prsOModalities, boolean prsOExperimentData)
			throws javax.ejb.FinderException;
	public fr.bridavo.smis.vos.ProposalSubmissionVO[] findProposalSubmissionsByPks(java.util.List propsbmPks, boolean prsOIdentifiedScientist, boolean prsOObligatoryScientist, boolean prsOProposal, boolean prsOSamples, boolean prsONanoMaterials, boolean prsOTemplate, boolean prsOSubmmitingScientist, boolean prsOBeamlineShortName, boolean prsOCampaign, boolean prsOReportData, boolean prsOSelectedBeamlines, boolean prsOProposalsType, boolean prsOExperimentalType, boolean prsOSubExperimentalType, boolean prsOSelectedShiftDuration, boolean prsOScientistRoles, boolean prsOModalities, boolean prsOExperimentData)
			throws javax.ejb.FinderException;
	/**
	 * Takes twenty-nine arguments: eleven filters, then the eighteen load flags. The
	 * report-generated, report-complete and validated filters are java.lang.Boolean and so accept
	 * null as well as true or false. isInstrumentClan is a primitive boolean and cannot be null,
	 * and campaignPks is a String array while the other key arrays hold Long.
	 */
	public fr.bridavo.smis.vos.ProposalSubmissionVO[] findProposalSubmissionsByComplexParams(java.lang.Long[] propsbmPks, java.lang.Long[] instrumentPks, boolean isInstrumentClan, java.lang.Long[] propsbmTypePks, java.lang.String[] campaignPks, java.lang.String[] propsbmYears, java.util.Date propsbmStartDate, java.util.Date propsbmEndDate, java.lang.Boolean propsbmReportGenerated, java.lang.Boolean propsbmReportComplete, java.lang.Boolean propsbmValidated, boolean prsOIdentifiedScientist, boolean prsOObligatoryScientist, boolean prsOProposal, boolean prsOSamples, boolean prsONanoMaterials, boolean prsOTemplate, boolean prsOSubmmitingScientist, boolean prsOBeamlineShortName, boolean prsOCampaign, boolean prsOReportData, boolean prsOSelectedBeamlines, boolean prsOProposalsType, boolean prsOExperimentalType, boolean prsOSubExperimentalType, boolean prsOSelectedShiftDuration, boolean prsOScientistRoles, boolean prsOModalities, boolean prsOExperimentData)
			throws javax.ejb.FinderException;
	public fr.bridavo.smis.vos.ProposalSubmissionVO[] extractProposalSubmissionsForPublicationsData(java.lang.Long[] propsbmPks, java.lang.String[] propsbmCycleYears, java.lang.Integer[] propsbmExperimentTypes, java.lang.Integer[] propsbmModalities, java.lang.Integer[] propsbmShifts, java.lang.Integer[] propsbmMaxShifts, java.util.Date propsbmStartDate, java.util.Date propsbmEndDate)
			throws javax.ejb.FinderException;
	/**
	 * The result is a raw java.util.List, so each element must be cast by the caller.
	 */
	public java.util.List extractProposalSubmissionsForSampleSheetDataNew(java.lang.Long[] propsbmPks, java.lang.String[] propsbmCycleYears, java.lang.Integer[] propsbmExperimentTypes, java.lang.Integer[] propsbmModalities, java.lang.Integer[] propsbmShifts, java.lang.Integer[] propsbmMaxShifts, java.util.Date propsbmStartDate, java.util.Date propsbmEndDate,boolean onlyNonAcceptedReports,boolean includeLetters)
							throws Exception;
	public java.util.List extractProposalSubmissionsForSampleSheetData(java.lang.Long[] propsbmPks, java.lang.String[] propsbmCycleYears, java.lang.Integer[] propsbmExperimentTypes, java.lang.Integer[] propsbmModalities, java.lang.Integer[] propsbmShifts, java.lang.Integer[] propsbmMaxShifts, java.util.Date propsbmStartDate, java.util.Date propsbmEndDate,boolean onlyNonAcceptedReports,boolean includeLetters)
							throws Exception;
	/**
	 * Takes fifteen arguments: the eight shared filters, then beamPk and scientistPk as single
	 * Long keys, lastState, onlyParticipants, the primitive int madeUp, the Integer optInt1, which
	 * may be null, and title.
	 */
	public java.util.List extractProposalSubmissionsForReports(java.lang.Long[] propsbmPks, java.lang.String[] propsbmCycleYears, java.lang.Integer[] propsbmExperimentTypes, java.lang.Integer[] propsbmModalities, java.lang.Integer[] propsbmShifts, java.lang.Integer[] propsbmMaxShifts, java.util.Date propsbmStartDate, java.util.Date propsbmEndDate,java.lang.Long beamPk,java.lang.Long scientistPk,String lastState, boolean onlyParticipants,int madeUp,Integer optInt1,String title)
							throws javax.ejb.FinderException, Exception;
	/**
	 * This overload and the next differ only in taking an array or a java.util.List first. A
	 * literal null there matches both and will not compile until it is cast, and mode is a
	 * primitive int that cannot be null.
	 */
	public java.util.List generateProposalsAndReportsPdfs(fr.bridavo.smis.vos.ProposalSubmissionVO[] proposalSubmissionsVO, Integer proposalType, String campaign, int mode)
			throws Exception;
	public java.util.List generateProposalsAndReportsPdfs(java.util.List proposalSubmissionsVO, Integer proposalType, String campaign, int mode)
			throws Exception;
	public String getProposalSubmissionPdfLink(java.lang.Long propsbmPk)
	throws javax.ejb.FinderException;
	/**
	 * Takes the submission VO and four raw Lists of keys and returns a Long. The four lists share
	 * one type, so passing them in the wrong order still compiles.
	 */
	public java.lang.Long SaveProposalSubmission(fr.bridavo.smis.vos.ProposalSubmissionVO proposalsubmission,java.util.List samplesPks,java.util.List nanotubesPks,java.util.List nanoParticlesPks,java.util.List injectionMediumsPks)
								throws Exception;
	/**
	 * Exists only in the local view and takes just the VO, with no beamline keys, comment or
	 * modality, unlike the two finalizeProposalSubmission overloads.
	 */
	public fr.bridavo.smis.vos.ProposalVO finalizeProposalSubmissionAuto(fr.bridavo.smis.vos.ProposalSubmissionVO vo)
	throws Exception;
	public fr.bridavo.smis.vos.ProposalVO finalizeProposalSubmission(fr.bridavo.smis.vos.ProposalSubmissionVO proposalSubmissionVO,java.lang.Long[] beamlinePks,String comment,Integer proposalModality)
	throws Exception;
	public void createOrUpdateSelectedBeamlinesPrelim(fr.bridavo.smis.vos.ProposalSubmissionVO proposal)
	throws Exception;
	/**
	 * Takes only the key and returns nothing, whereas both finalize overloads return a ProposalVO.
	 */
	public void unFinalizeProposalSubmission(java.lang.Long propsbmPk)
	throws Exception;
	public fr.bridavo.smis.vos.ProposalVO finalizeProposalSubmission(java.lang.Long propsbmPk,java.lang.Long[] beamlinePks,String comment,Integer proposalModality)
	throws Exception;
	public java.lang.String[] validateProposalSubmission(java.lang.Long propsbmPk)
	throws Exception;
	/**
	 * With these three overloads, one argument selects the key form. With two, a literal null
	 * first argument matches both the VO and the Long form and must be cast, while a
	 * ProposalSubmissionVO or a Long picks its overload directly.
	 */
	public boolean generateWholeFiles(java.lang.Long propsbmPk)
	throws Exception;
	public boolean generateWholeFiles(fr.bridavo.smis.vos.ProposalSubmissionVO proposalSubmissionVO,java.lang.Long reportPk)
	throws Exception;
	public boolean generateWholeFiles(java.lang.Long propsbmPk,java.lang.Long reportPk)
			throws Exception;
	public void deleteDescriptionFile(java.lang.Long propsbmPk)
	throws Exception;
	public void deleteBagReport(java.lang.Long propsbmPk,java.lang.Long reportPk)
	throws Exception;
	/**
	 * deletePdfFiles and movePdfFiles have no throws clause at all, so their callers are never
	 * forced to handle a checked exception.
	 */
	public void deletePdfFiles(fr.bridavo.smis.vos.ProposalSubmissionVO proposalSubmissionVO);
	/**
	 * The direction is ProposalSubmissionVO.PdfMoveDirection, a type nested in the VO class.
	 */
	public void movePdfFiles(fr.bridavo.smis.vos.ProposalSubmissionVO proposalSubmissionVO,fr.bridavo.smis.vos.ProposalSubmissionVO.PdfMoveDirection direction);
	/**
	 * Local only. type and campaign are adjacent Strings, and doRegenerate and updateDb are
	 * adjacent booleans, so a swap within either pair still compiles.
	 */
	public void propsbmPdfReGeneration(java.lang.Long propsbmPk,String type,String campaign,boolean doRegenerate,boolean updateDb)
	throws Exception;
	/**
	 * Takes the scientist key and twenty flags, the eighteen shared prsO flags followed by
	 * prsONavetteList and prsOSubmissionData.
	 */
	public fr.bridavo.smis.vos.ProposalSubmissionVO[] findProposalSubmissionsByScientist(java.lang.Long scientistPk,boolean prsOIdentifiedScientist, boolean prsOObligatoryScientist, boolean prsOProposal, boolean prsOSamples, boolean prsONanoMaterials, boolean prsOTemplate, boolean prsOSubmmitingScientist, boolean prsOBeamlineShortName, boolean prsOCampaign, boolean prsOReportData, boolean prsOSelectedBeamlines, boolean prsOProposalsType, boolean prsOExperimentalType, boolean prsOSubExperimentalType, boolean prsOSelectedShiftDuration, boolean prsOScientistRoles, boolean prsOModalities, boolean prsOExperimentData, boolean prsONavetteList, boolean prsOSubmissionData)
											throws FinderException;
	/**
	 * Takes no arguments, declares no exception and returns an array of Date.
	 */
	public java.util.Date[] calcNextDeadlines();
	/**
	 * beamPks is a Long array while modalityPks and proposalCycles are Integer arrays, and the
	 * adjacent exclInactives and exclProposalTypeObsolete must keep their order.
	 */
	public java.util.List findProposalsForStats(java.util.Date startDate, java.util.Date endDate, java.lang.Long[] beamPks, java.lang.Long scientistPk, java.lang.Long proposalPk, boolean exclInactives, boolean exclProposalTypeObsolete, java.lang.Integer[] modalityPks, java.lang.Integer[] proposalCycles)
	throws FinderException;
	public java.lang.String[] prepareListOfTypeOfDocuments()
    	throws Exception;
	/**
	 * Takes a raw Collection of keys and eighteen z-prefixed flags, a different set from the prsO
	 * flags. findAllForOngoingLTP takes the same eighteen in the same order, with no key
	 * collection.
	 */
	public java.util.List findByProposalPks(java.util.Collection pPks, boolean zExperimentData, boolean zScientistList, boolean zModalityList, boolean zProposalSubmission, boolean zReportItems, boolean zBeamlinesRequestNames, boolean zSafetyClasses, boolean zReportBagsSizes, boolean zShifts, boolean zBeamlinesRequest, boolean zOperation, boolean zReports, boolean zBeamlinesServedWishes, boolean zScientistRolesList, boolean zReportPaperItems, boolean zReportScientificItems, boolean zApplicationScientist, boolean zExperimentDayList)
			 throws javax.ejb.FinderException;
	public java.lang.Long LastProposalSubmissionNumber()
	throws FinderException;
	/**
	 * Returns the file content as one byte array built from eleven arguments. modNames is a raw
	 * List where the neighbouring filters are typed arrays.
	 */
	public byte[] getAsXlsFile(java.util.Date startDate, java.util.Date endDate, java.lang.Long[] beamPks, java.lang.String[] beamNames, java.lang.Long scientistPk, java.lang.Long proposalPk, boolean exclInactives, boolean exclProposalTypeObsolete, java.util.List modNames, java.lang.Integer[] proposalTypePks, java.lang.Integer[] proposalCycles)
	 throws Exception;
	public byte[] getStatsForDeadlineAsXlsFile(java.util.Date startCounterDate, java.util.Date endCounterDate, java.lang.Long[] beamPks, java.lang.String[] beamNames, java.lang.Long scientistPk, java.lang.Long proposalPk, boolean limitToEps, boolean exclInactives, boolean exclProposalTypeObsolete)
	 throws Exception;
	public java.util.List findAllForOngoingLTP(boolean zExperimentData, boolean zScientistList, boolean zModalityList, boolean zProposalSubmission, boolean zReportItems, boolean zBeamlinesRequestNames, boolean zSafetyClasses, boolean zReportBagsSizes, boolean zShifts, boolean zBeamlinesRequest, boolean zOperation, boolean zReports, boolean zBeamlinesServedWishes, boolean zScientistRolesList, boolean zReportPaperItems, boolean zReportScientificItems, boolean zApplicationScientist, boolean zExperimentDayList)
			 throws javax.ejb.FinderException;
	/**
	 * Declares FinderException beside Exception, so catching Exception alone satisfies the
	 * compiler.
	 */
	public boolean extractProposalSubmissionsForReviewProcessReports(int madeUp,Integer optInt1,String cycle,String title,ProposalSubmissionVO[] vos) throws FinderException, Exception;

}
