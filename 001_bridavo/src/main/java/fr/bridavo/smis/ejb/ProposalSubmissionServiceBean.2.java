package fr.bridavo.smis.ejb;

import fr.bridavo.smis.dao.ProposalSampleSheetLightDAO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineSubmissionVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.ProposalSampleSheetVO;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.SampleSheetVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.MISStringUtils;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * This class provides methods to manage the proposal submissions.
 */
public class ProposalSubmissionServiceBean implements SessionBean {
	private static final Logger LOG = Logger.getLogger(ProposalSubmissionServiceBean.class);

	// Report document types, read from the second field of the matching application properties
	public static final int AppFormExpMethRlvRep = MISStringUtils.toInt(MISApplicationProperties.getInstance()
			.getPropertyArray("proposals.manager.report.AppFormExpMethRlvRep", ";")[1]);
	/**
	 * These constants are set when the class loads. Each property must split on ';' into at least
	 * two fields, because index 1 is read; a shorter value makes class loading fail.
	 */
	public static final int ExpRep = MISStringUtils.toInt(MISApplicationProperties.getInstance()
			.getPropertyArray("proposals.manager.report.ExpRep", ";")[1]);
	public static final int ExpRlvRep = MISStringUtils.toInt(MISApplicationProperties.getInstance()
			.getPropertyArray("proposals.manager.report.ExpRlvRep", ";")[1]);

	/**
	 * find a proposalSubmission by its pk
	 * @param proposalSubmissionPk the pk of the proposalSubmission to find
	 * @param withProposal true if proposalVO is needed
	 * @param withReportsProposal true if ReportsProposalVO[] is needed (if withProposal is true)
	 * @param withBagReport true if bagReportVO is needed
	 * @param withBeamlines true if selectedBeamlineSubmissionVO is needed
	 * @param withExpGroup true if expGroupVO is needed
	 * @param withRunmode true if runmodeVO is needed
	 * @param withSubmitter true if submitterVO is needed
	 * @param withParticipants true if participantsVO is needed
	 * @param withScientist true if the scientist is needed
	 * @param withLaboratory true if laboratoryVO is needed
	 * @param withCountry true if countryVO is needed (if withLaboratory is true)
	 * @param withPublications true if proposalPublicationVO is needed
	 * @param withContinuedProposal true if continuedProposalVO is needed
	 * @param withSamples true if samplesheetVOs are needed
	 * @param withTypeOfProposal true if typeOfProposalVO is needed
	 * @param withCategories true if categoryVOs are needed
	 * @param withProposalSamples true if proposalSamplesheetVOs are needed
	 * @param withReviewProcessInfo true if review process information is needed
	 * @return the proposalSubmissionVO found
	 * @exception FinderException if you can't find the proposal
	 */
	public ProposalSubmissionVO findProposalSubmissionByPk(Long proposalSubmissionPk, 
			boolean withProposal,
			boolean withReportsProposal,
			boolean withBagReport,
			boolean withBeamlines,
			boolean withExpGroup,
			boolean withRunmode,
			boolean withSubmitter,
			boolean withParticipants,
			boolean withScientist,
			boolean withLaboratory,
			boolean withCountry,
			boolean withPublications,
			boolean withContinuedProposal,
			boolean withSamples,
			boolean withTypeOfProposal,
			boolean withCategories,
			boolean withProposalSamples,
			boolean withReviewProcessInfo) throws FinderException {
		// A null pk is rejected before any lookup.
		MISCheckUtils.assertParam(proposalSubmissionPk, "proposalSubmissionPk"); //$NON-NLS-1$
		ProposalSubmissionVO vo = null;
		try {
			vo = getHome().findByPrimaryKey(proposalSubmissionPk).getData();
		} catch (NamingException e1) {
			LOG.error("Could not look up one of the needed beans", e1); //$NON-NLS-1$
			// The NamingException is logged but not chained; callers only see a FinderException
			// with this message.
			throw new FinderException("Could not look up one of the needed beans"); //$NON-NLS-1$
		} catch (FinderException e) {
			LOG.error("proposalSubmission PK : " + proposalSubmissionPk + " not found", e); //$NON-NLS-1$ //$NON-NLS-2$
			throw new FinderException("proposalSubmission PK : " + proposalSubmissionPk + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try {
			// Failures while loading linked objects are reported apart from a missing submission.
			// The submission itself was found at this point.
			setLinkedVOs(vo, 
					withProposal, 
					withReportsProposal, 
					withBagReport, 
					withBeamlines, 
					withExpGroup, 
					withRunmode, 
					withSubmitter, 
					withParticipants, 
					withScientist, 
					withLaboratory, 
					withCountry, 
					withPublications, 
					withContinuedProposal, 
					withSamples, 
					withTypeOfProposal, 
					withCategories, 
					withProposalSamples, 
					withReviewProcessInfo);
		} catch (FinderException e) {
			LOG.error("proposalSubmission PK : " + proposalSubmissionPk + " : unable to find a linked object " , e); //$NON-NLS-1$ //$NON-NLS-2$
			FinderException f = new FinderException("proposalSubmission PK : " + proposalSubmissionPk + " : unable to find a linked object"); //$NON-NLS-1$ //$NON-NLS-2$
			// The cause carries only the key proposals.linked.object.not.found. The original
			// exception is logged but not chained.
			f.initCause(new Throwable("proposals.linked.object.not.found")); //$NON-NLS-1$
			throw f;
		}
		return vo;
	}

	/**
	 * find proposalSubmissions by their pks
	 * @param proposalSubmissionPks the pks of the proposalSubmission to find
	 * @param withProposal true if proposalVO is needed
	 * @param withReportsProposal true if ReportsProposalVO[] is needed (if withProposal is true)
	 * @param withBagReport true if bagReportVO is needed
	 * @param withBeamlines true if selectedBLSubmission are needed
	 * @param withExpGroup true if expGroupVO is needed
	 * @param withRunmode true if runmodeVO is needed
	 * @param withSubmitter true if submitterVO is needed
	 * @param withParticipants true if participantsVO is needed
	 * @param withScientist true if the scientist is needed
	 * @param withLaboratory true if laboratoryVO is needed
	 * @param withCountry true if countryVO is needed (if withLaboratory is true)
	 * @param withPublications true if proposalPublicationVO is needed
	 * @param withContinuedProposal true if continuedProposalVO is needed
	 * @param withSamples true if samplesheetVOs are needed
	 * @param withTypeOfProposal true if typeOfProposalVO is needed
	 * @param withCategories true if categoryVOs are needed
	 * @param withProposalSamples true if proposalSamplesheetVOs are needed
	 * @param withReviewProcessInfo true if review process information is needed
	 * @return the proposalSubmissionVOs found
	 * @exception FinderException if you can't find the proposals
	 */
	public ProposalSubmissionVO[] findProposalSubmissionsByPks(List<Long> proposalSubmissionPks, 
			boolean withProposal, 
			boolean withReportsProposal, 
			boolean withBagReport, 
			boolean withBeamlines, 
			boolean withExpGroup, 
			boolean withRunmode, 
			boolean withSubmitter, 
			boolean withParticipants, 
			boolean withScientist, 
			boolean withLaboratory, 
			boolean withCountry, 
			boolean withPublications, 
			boolean withContinuedProposal, 
			boolean withSamples, 
			boolean withTypeOfProposal, 
			boolean withCategories, 
			boolean withProposalSamples, 
			boolean withReviewProcessInfo) throws FinderException {
		// The pk list is checked before the finder runs.
		MISCheckUtils.assertCollectionParam(proposalSubmissionPks, "proposalSubmissionPks"); //$NON-NLS-1$
		Collection locals;
		try {
			locals = getHome().findByPrimaryKeys(proposalSubmissionPks);
			ProposalSubmissionVO[] vos = getProposalSubmissionVOs(locals);
			setLinkedVOs(vos, 
					withProposal, 
					withReportsProposal, 
					withBagReport, 
					withBeamlines, 
					withExpGroup, 
					withRunmode, 
					withSubmitter, 
					withParticipants, 
					withScientist, 
					withLaboratory, 
					withCountry, 
					withPublications, 
					withContinuedProposal, 
					withSamples, 
					withTypeOfProposal, 
					withCategories, 
					withProposalSamples, 
					withReviewProcessInfo);
			return vos;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e); //$NON-NLS-1$
			throw new FinderException("Could not look up one of the needed beans"); //$NON-NLS-1$
		}
	}

	/**
	 * Find proposal submissions with various filters about the proposal
	 * @param mainProposerPks the filter about mainProposer
	 * @param proposerPks the pks of the proposers
	 * @param showHiddenProposals indicates if we show hidden proposals
	 * @param requestedBeamlinePks the pks of the requested BL
	 * @param proposedCategories the categories
	 * @param labCountryCodes the country codes of the laboratories 
	 * @param startCreationDate the start date for the creation date
	 * @param endCreationDate the end date for the creation date
	 * @param isValid true if you keep the valid proposals 
	 * @param hasAllocatedShifts true if you keep the valid proposals with allocated shifts
	 * @param oldScmats true if you keep the scmats (valid and with allocated shifts proposals are excluded)
	 * @param withProposal true if proposalVO is needed
	 * @param withReportsProposal true if ReportsProposalVO[] is needed
	 * @param withBagReport true if bagReportVO is needed
	 * @param withBeamlines true if selectedBeamlineSubmissionVO is needed
	 * @param withExpGroup true if expGroupVO is needed
	 * @param withRunmode true if runmodeVO is needed
	 * @param withSubmitter true if submitterVO is needed
	 * @param withParticipants true if participantsVO is needed
	 * @param withScientist true if the scientist is needed
	 * @param withLaboratory true if laboratoryVO is needed
	 * @param withCountry trueif countryVO is needed
	 * @param withPublications true if proposalPublicationVO is needed
	 * @param withContinuedProposal true if continuedProposalVO is needed
	 * @param withSamples true if samplesheetVOs are needed
	 * @param withTypeOfProposal true if typeOfProposalVO is needed
	 * @param withCategories true if categoryVOs are needed
	 * @param withProposalSamples true if proposalSamplesheetVOs are needed
	 * @param withReviewProcessInfo true if review process information is needed
	 * @return the proposal submissions found
	 * @throws FinderException the finder exception
	 */
	public ProposalSubmissionVO[] findProposalSubmissionsByComplexParams(Long[] mainProposerPks, 
			Long[] proposerPks, 
			boolean showHiddenProposals, 
			Long[] requestedBeamlinePks, 
			String[] proposedCategories, 
			String[] labCountryCodes, 
			Date startCreationDate, 
			Date endCreationDate, 
			Boolean isValid, 
			Boolean hasAllocatedShifts, 
			Boolean oldScmats, 
			boolean withProposal, 
			boolean withReportsProposal, 
			boolean withBagReport, 
			boolean withBeamlines, 
			boolean withExpGroup, 
			boolean withRunmode, 
			boolean withSubmitter, 
			boolean withParticipants, 
			boolean withScientist, 
			boolean withLaboratory, 
			boolean withCountry, 
			boolean withPublications, 
			boolean withContinuedProposal, 
			boolean withSamples, 
			boolean withTypeOfProposal, 
			boolean withCategories, 
			boolean withProposalSamples, 
			boolean withReviewProcessInfo) throws FinderException {
		Collection locals;
		try {
			locals = getHome().findByComplexParams(mainProposerPks, 
					proposerPks, 
					showHiddenProposals, 
					requestedBeamlinePks, 
					proposedCategories, 
					labCountryCodes, 
					startCreationDate, 
					endCreationDate, 
					isValid, 
					hasAllocatedShifts, 
					oldScmats);
			// A FinderException from the finder or from setLinkedVOs reaches the caller unchanged.
			// Only naming failures are translated.
			ProposalSubmissionVO[] vos = getProposalSubmissionVOs(locals);
			setLinkedVOs(vos, 
					withProposal, 
					withReportsProposal, 
					withBagReport, 
					withBeamlines, 
					withExpGroup, 
					withRunmode, 
					withSubmitter, 
					withParticipants, 
					withScientist, 
					withLaboratory, 
					withCountry, 
					withPublications, 
					withContinuedProposal, 
					withSamples, 
					withTypeOfProposal, 
					withCategories, 
					withProposalSamples, 
					withReviewProcessInfo);
			return vos;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e); //$NON-NLS-1$
			throw new FinderException("Could not look up one of the needed beans"); //$NON-NLS-1$
		}
	}

	/**
	 * extract proposals for the publications data management
	 * @param requestedBeamlinePks the pk of the beamlines to select
	 * @param categories the categories (selected in a list) to select
	 * @param counterStarts the ranks of beginning of the categories (or counter of the categories) to select
	 * @param counterEnds the ranks of end of the categories (or counter of the categories) to select
	 * @param roundMonths the experiment months to select
	 * @param roundYears the experiment years to select
	 * @param startDate the start experiment date 
	 * @param endDate the end experiment date
	 * @return ProposalSubmissionVO[] list of proposals
	 * @throws FinderException the finder exception
	 */
	public ProposalSubmissionVO[] extractProposalSubmissionsForPublicationsData(Long[] requestedBeamlinePks, 
			String[] categories, 
			Integer[] counterStarts, 
			Integer[] counterEnds, 
			Integer[] roundMonths, 
			Integer[] roundYears, 
			Date startDate, 
			Date endDate) throws FinderException {
		Collection locals;
		try {
			locals = getHome().findByComplexParams(requestedBeamlinePks, 
					categories, 
					counterStarts, 
					counterEnds, 
					roundMonths, 
					roundYears, 
					startDate, 
					endDate);
			ProposalSubmissionVO[] vos = getProposalSubmissionVOs(locals);
			// Flags follow the order used by findProposalSubmissionByPk. Here only the proposal,
			// the publications and the proposal sample sheets are loaded.
			setLinkedVOs(vos, true, false, false, false, false, false, false, false, false, false, false, true, false, false, false, false, true, false);
			return vos;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e); //$NON-NLS-1$
			throw new FinderException("Could not look up one of the needed beans"); //$NON-NLS-1$
		}
	}

	/**
	 * extract proposals for the sample sheets creation
	 * @param requestedBeamlinePks the pk of the beamlines to select
	 * @param categories the categories (selected in a list) to select
	 * @param counterStarts the ranks of beginning of the categories (or counter of the categories) to select
	 * @param counterEnds the ranks of end of the categories (or counter of the categories) to select
	 * @param roundMonths the experiment months to select
	 * @param roundYears the experiment years to select
	 * @param startDate the start experiment date 
	 * @param endDate the end experiment date
	 * @param blFromProposal Beamline filter : from proposal selected beamlines or experiment beamline
	 * @param withOutColourOnly Colour filter on sessions
	 * @return List list of proposal submissions
	 * @throws Exception the exception
	 */
	public List<ProposalSubmissionVO> extractProposalSubmissionsForSampleSheetDataNew(Long[] requestedBeamlinePks, 
			String[] categories, 
			Integer[] counterStarts, 
			Integer[] counterEnds, 
			Integer[] roundMonths, 
			Integer[] roundYears, 
			Date startDate, 
			Date endDate, final boolean blFromProposal, final boolean withOutColourOnly) throws Exception {
		// Set to true as soon as any filter is met, whether at proposal, experiment or session
		// level. It decides below whether a proposal with no experiments left is still returned.
		boolean hasFilterOnExtractProposals = false;
		
		// When false, the finder itself does not restrict on the requested beamlines.
		boolean filterOnBLs = blFromProposal;
		if (blFromProposal) {
			hasFilterOnExtractProposals = true;
			// Members of TEST_PRP get the beamline filter applied in memory, not by the finder.
			// With filterOnBLs false the finder returns submissions on any beamline, and the
			// proposal-beamline check further down does the matching, including alternative
			// beamlines.
			if (((AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class)).isUserMember("TEST_PRP")) {
				filterOnBLs = false;
			}
		}
		
		Timestamp timestampStart = null;
		Timestamp timestampEnd = null;
		if (startDate != null) {
			hasFilterOnExtractProposals = true;
			timestampStart = new Timestamp(MISDateUtils.removeTimeFromDate(startDate).getTime());
			// endDate is read only when startDate is set, and both are cut back to the start of
			// their day.
			timestampEnd = new Timestamp(MISDateUtils.removeTimeFromDate(endDate).getTime());
		}
		
		final SampleSheetServiceLocalHome sampleSheetServiceLocalHome = (SampleSheetServiceLocalHome) ServiceLocator.getInstance().getHome(SampleSheetServiceLocalHome.class);
		final SampleSheetServiceLocal sampleSheetServiceLocal = sampleSheetServiceLocalHome.create();
		// These services are looked up once and reused for every submission in the loop.
		final ExperimentServiceLocal expService = (ExperimentServiceLocal)ServiceLocator.getInstance().getService(ExperimentServiceLocalHome.class);

		Collection locals = getHome().findProposalSubmissionsForSafety(
				requestedBeamlinePks, 
				categories, 
				counterStarts, 
				counterEnds, 
				roundMonths, 
				roundYears, 
				startDate,
				endDate, 
				filterOnBLs,
				withOutColourOnly);
		ProposalSubmissionVO[] vos = getProposalSubmissionVOs(locals);
		// Flags follow the order used by findProposalSubmissionByPk. Here only the proposal, the
		// selected beamlines and the publications are loaded. The beamlines are needed by the
		// proposal-beamline filter below.
		setLinkedVOs(vos, true, false, false, true, false, false, false, false, false, false, false, true, false, false, false, false, false, false);
		
		// Submissions are added in the order the finder returned them.
		List<ProposalSubmissionVO> submissionList = new ArrayList<>();
		
		for (int i = 0; i <  vos.length; i++) {
			ProposalSubmissionVO submissionVO = vos[i];
			ProposalVO proposalVO = submissionVO.getProposalVO(); 
			
			// load samplesheets in submissionVO
			SampleSheetVO[] sampleSheetVOs = sampleSheetServiceLocal.findSamplesForProposalSubmission(submissionVO.getPk(), false, false);
			// Sample sheets are loaded for every submission, including ones dropped later by the
			// filters.
			submissionVO.setSamplesheetVOs(sampleSheetVOs);
			
			// load experiments in proposalVO
			ExperimentVO[] experimentVOs = new ExperimentVO[]{};
			// A submission without a proposal keeps an empty experiment array. It is then returned
			// only when no filter was met.
			if (submissionVO.getProposalPk() != null) {
				// Experiments come with their sessions, which the session filters below narrow
				// down.
				experimentVOs = expService.findExperimentsForProposal(proposalVO.getPk(), false, true, true, true, false);
			} 
			
			for (int j = 0; j <  experimentVOs.length; j++) {
				ExperimentVO experimentVO = experimentVOs[j];
				
				// Test on filters on experiment level (months and beamline from experiment) : keep experiment or delete it
				boolean isSelectedAfterFiltersOnExperiment = true;
				boolean hasFilterOnExperiment = false;
				// The month/year filter applies only when roundMonths has entries. A roundYears
				// array on its own filters nothing.
				if (!MISArrayUtils.isNullOrEmpty(roundMonths)) {
					// Exp months/years filters are set
					hasFilterOnExperiment = true;
					hasFilterOnExtractProposals = true;
					boolean found = false;
					// Months and years are paired by index: roundMonths[i] goes with
					// roundYears[i]. roundYears must therefore hold at least as many entries as
					// roundMonths. An experiment matches when any one pair equals its month and
					// year.
					for (int indRound = 0; indRound < roundMonths.length && !found; indRound++) {
						if (experimentVO.getExperimentMonth().compareTo(roundMonths[indRound]) == 0 
								&& experimentVO.getExperimentYear().compareTo(roundYears[indRound]) == 0) {
							found = true;
						}
					}
					if (!found) {
						isSelectedAfterFiltersOnExperiment = false;
					}
				}
				// The beamline filter applies only when requestedBeamlinePks has entries.
				if (!MISArrayUtils.isNullOrEmpty(requestedBeamlinePks)) {
					// Experiment beamline filter is set 
					hasFilterOnExperiment = true;
					hasFilterOnExtractProposals = true;
					boolean found = false;
					if (!blFromProposal) { // beamline filter based on experiment beamline 
						for (int indBL = 0; indBL < requestedBeamlinePks.length && !found; indBL++) {
							if (experimentVO.getBeamlinePk().compareTo(requestedBeamlinePks[indBL]) == 0) {
								found = true;
							}
						}
					} else if (blFromProposal && !filterOnBLs) { // beamline filter based on proposal selected beamlines 
						// Here a match on a requested pk can come from any selected beamline of
						// the submission or from any alternative of one. A null beamline array or
						// a null alternative collection counts as no match.
						SelectedBeamlineSubmissionVO[] bls = submissionVO.getSelectedBeamlineSubmissionVOs();
						if (bls != null) {
							for (int k = 0; k < bls.length && !found; k++) {
								SelectedBeamlineSubmissionVO bl = bls[k];

								for (int indBL = 0; indBL < requestedBeamlinePks.length && !found; indBL++) {
									if (bl.getBeamlinePk().compareTo(requestedBeamlinePks[indBL]) == 0) {
										found = true;
									} else {
										// Search on alternative beamlines
										Collection<SelectedBeamlineVO> alternatives = bl.getAlternativeBeamlines();
										if (alternatives != null) {
											Iterator<SelectedBeamlineVO> iterator = alternatives.iterator();
											while (iterator.hasNext() && !found) {
												SelectedBeamlineVO selectedBeamlineVO = iterator.next();
												if (selectedBeamlineVO.getBeamlinePk().compareTo(requestedBeamlinePks[indBL]) == 0) {
													found = true;
												}
											}
										}
									}
								}
							}
						}
					}
					if (!found) {
						isSelectedAfterFiltersOnExperiment = false;
					}
				}
				
				// Test on filters on sessions (dates and count with colour or not)
				boolean hasFilterOnSession = false;
				// Sessions are filtered only when startDate is set or withOutColourOnly is true.
				// An endDate given without a startDate is ignored.
				if (isSelectedAfterFiltersOnExperiment) {
					// in case experiment is kept, test if session filter is set (date start/end or counted colour or not)
					if (startDate == null && !withOutColourOnly) {
						// no filter on sessions
						// session do not have to be filtered
					} else { // Date start/end or counted colour or not filter is set, we have to filter on sessions
						hasFilterOnExtractProposals = true;
						// A session filter is active, so an experiment left with no session is
						// dropped below.
						hasFilterOnSession = true;
						// filter on sessions
						
						if (!MISArrayUtils.isNullOrEmpty(experimentVO.getSessions())) {
							// Session arrays that are null or empty are left unchanged here.
							List<ExpSessionVO> sessionsToKeep = new ArrayList<>();
							for (int k = 0; k < experimentVO.getSessions().length; k++) {
								ExpSessionVO expSessionVO = experimentVO.getSessions()[k];
								boolean isSelectedAfterFiltersOnSession = true;
								
								// Date filter on session
								if (startDate != null) {
									// Both bounds were cut to midnight, and before/after are
									// strict. So a session starting exactly at either bound is
									// kept.
									if (expSessionVO.getStartDate().before(timestampStart) || expSessionVO.getStartDate().after(timestampEnd)) {
										isSelectedAfterFiltersOnSession = false;
									}
								}
								
								// Colour filter on session
								if (withOutColourOnly && expSessionVO.getOpmodePk() != null) {
									// if test is active, keep only sessions without opmode
									isSelectedAfterFiltersOnSession = false;
								}
								
								if (isSelectedAfterFiltersOnSession || !hasFilterOnSession) {
									// keep session
									sessionsToKeep.add(expSessionVO);
								}
							}
							
							// A null session array marks an experiment that lost all its sessions.
							// The check that follows drops that experiment from the list.
							if (sessionsToKeep.isEmpty()) {
								experimentVOs[j].setSessions(null);
							} else {
								ExpSessionVO[] sessions = new ExpSessionVO[sessionsToKeep.size()];
								int index=0;
								for(Iterator iterator = sessionsToKeep.iterator(); iterator.hasNext();) {
									ExpSessionVO expSessionVO = (ExpSessionVO) iterator.next();
									sessions[index++] = expSessionVO;
								}
								experimentVOs[j].setSessions(sessions);
							}
						}
						
					}
				} else {
					// Null marks the experiment for removal when null elements are stripped after
					// the loop.
					experimentVOs[j] = null; //experiment won't be kept
				}
				
				// At this point we know if experiment and its sessions (if there are some sub sessions) have to be deleted or kept
				if ((!isSelectedAfterFiltersOnExperiment && hasFilterOnExperiment) || (hasFilterOnSession && MISArrayUtils.isNullAll(experimentVOs[j].getSessions()))) {
					// Current experiment (and its sessions) haven't to be kept instead it doesn't have a least one valid sub session anymore
					experimentVOs[j] = null;
				}
			} // end loop experiments
			
			// delete experiments without relevant sub sessions
			experimentVOs = (ExperimentVO[])MISArrayUtils.removeNullElements(experimentVOs);

			// A proposal is kept when no filter of any kind was met, or when at least one
			// experiment is left after filtering. The experiments left replace the proposal's
			// experiment list.
			if (!hasFilterOnExtractProposals || (hasFilterOnExtractProposals && !MISArrayUtils.isNullOrEmpty(experimentVOs))) {
				// keep proposal (if has a least one experiment kept with sub sessions kept)
				submissionVO.getProposalVO().setExperiments(experimentVOs);
				submissionList.add(submissionVO);
			}
				
		} // end loop proposals
	 
		return submissionList;
	}

	
	
	/**
	 * extract submissions for the sample sheets creation
	 * @param requestedBeamlinePks the pk of the beamlines to select
	 * @param categories the categories (selected in a list) to select
	 * @param counterStarts the ranks of beginning of the categories (or counter of the categories) to select
	 * @param counterEnds the ranks of end of the categories (or counter of the categories) to select
	 * @param roundMonths the experiment months to select
	 * @param roundYears the experiment years to select
	 * @param startDate the start experiment date 
	 * @param endDate the end experiment date
	 * @param blFromProposal Beamline proposal filter : from proposal selected beamlines or experiment beamline
	 * @param withOutColourOnly Colour filter on sessions
	 * @return List proposal sample sheet light vos
	 * @throws Exception the exception
	 */
	public List<ProposalSampleSheetVO> extractProposalSubmissionsForSampleSheetData(Long[] requestedBeamlinePks, 
			String[] categories, 
			Integer[] counterStarts, 
			Integer[] counterEnds, 
			Integer[] roundMonths, 
			Integer[] roundYears, 
			Date startDate, 
			Date endDate, final boolean blFromProposal, final boolean withOutColourOnly) throws Exception {

		// Uses the DAO directly. No entity finder runs and no linked objects are loaded.
		ProposalSampleSheetLightDAO proposalSampleSheetDAO = ProposalSampleSheetLightDAO.getInstance();

		List<ProposalSampleSheetVO> list = proposalSampleSheetDAO.findByComplexParams(requestedBeamlinePks, 
				categories, 
				counterStarts, 
				counterEnds, 
				roundMonths, 
				roundYears, 
				startDate, 
				endDate, 
				blFromProposal, 
				withOutColourOnly);
		return list;
	}

	
	/**
	 * extract proposals for the reports creation
	 * @param requestedBeamlinePks the pk of the beamlines to select
	 * @param categories the categories (selected in a list) to select
	 * @param counterStarts the ranks of beginning of the categories (or counter of the categories) to select
	 * @param counterEnds the ranks of end of the categories (or counter of the categories) to select
	 * @param roundMonths the experiment months to select
	 * @param roundYears the experiment years to select
	 * @param startDate the start experiment date 
	 * @param endDate the end experiment date
	 * @param submissionFrom the pk of the first proposal
	 * @param submissionTo the pk of the last proposal
	 * @param blFrom the acronym of the first beamline
	 * @param withOutFinalNumberOnly true for select proposals with no final number
	 * @param typeOfDocument type of the document
	 * @param numberOfDocumentsByPdf number of proposals by file
	 * @param emailAddress the email address to send mail when done
	 * @return the names of the generated pdf files, or null if nothing was found
	 * @throws FinderException the finder exception
	 * @throws Exception the exception
	 */
	public List<String> extractProposalSubmissionsForReports(Long[] requestedBeamlinePks, 
			String[] categories, 
			Integer[] counterStarts, 
			Integer[] counterEnds, 
			Integer[] roundMonths, 
			Integer[] roundYears, 
			Date startDate, 
			Date endDate, 
			Long submissionFrom, 
			Long submissionTo, 
			String blFrom, 
			boolean withOutFinalNumberOnly, 
			int typeOfDocument, 
			Integer numberOfDocumentsByPdf,
			String emailAddress) throws FinderException, Exception {
		List<String> fileNames = new ArrayList<String>();
		Collection locals;
		// Taken before the prefix and the query, so the times in the mail cover the whole run.
		Date startProcessDate = new Date();
		// The prefix is built from the same filters as the query and names the generated PDF
		// files.
		String prefix = preparePrefix(requestedBeamlinePks, 
				categories, 
				counterStarts, 
				counterEnds, 
				roundMonths, 
				roundYears, 
				startDate, 
				endDate, 
				submissionFrom, 
				submissionTo, 
				blFrom, 
				typeOfDocument);
		try {
			locals = getHome().findByComplexParamsForReports(requestedBeamlinePks, 
					categories, 
					counterStarts, 
					counterEnds, 
					roundMonths, 
					roundYears, 
					startDate, 
					endDate, 
					submissionFrom, 
					submissionTo, 
					blFrom, 
					withOutFinalNumberOnly);
			// A null result from the finder is returned as null, not as an empty list. Callers
			// must handle both.
			if (locals == null) {
				return null;
			}
			ProposalSubmissionVO[] vos = getProposalSubmissionVOs(locals);
			if (typeOfDocument == AppFormExpMethRlvRep || typeOfDocument == ExpRep || typeOfDocument == ExpRlvRep) {
				// Only these three document types load the proposal and its reports. Every other
				// type passes the submissions on without linked objects.
				setLinkedVOs(vos, true, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
			}
			
			// numberOfDocumentsByPdf sets how many submissions go into each file.
			fileNames = generateProposalsAndReportsPdfs(vos, numberOfDocumentsByPdf, prefix, typeOfDocument);
			
			Date endProcessDate = new Date();
			
			// send a mail, if needed
			if (!MISStringUtils.isEmpty(emailAddress) && fileNames != null && !fileNames.isEmpty()) {
				String from = MISApplicationProperties.getInstance().getTrimmedProperty("email.troubleTicket");
				String[] to = {emailAddress};
				String subject = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.for.report.subject");
				String message = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.for.report.body");
	    		for (int i = 0; i < fileNames.size(); i++) {
	    			// Links are rebuilt from the prefix and the 1-based position, not read from
	    			// fileNames. With three files they end in prefix1.pdf, prefix2.pdf and
	    			// prefix3.pdf.
	    			String fileName = prefix + (i+1)  + ".pdf";
	    			String mess = "\r\n\r\n\t " + MISApplicationProperties.getInstance().getTrimmedProperty("proposals.for.report.url") + fileName;
	    			message += mess;
				}
	    		message += "\r\n\r\n\r\n\t- " 
	    				+ "Execution start time : " + MISDateUtils.dateToString(startProcessDate, "dd/MM/yyyy HH:MM:ss")
	    				+ "\r\n"
	    				+ "\t- "
	    				+ "Execution end time : " + MISDateUtils.dateToString(endProcessDate, "dd/MM/yyyy HH:MM:ss")
	    				+ "\r\n\r\n";
	    		if (LOG.isInfoEnabled()) {
					LOG.info("Send mail to user  : " + emailAddress + " at extract reports completion");
				}
				// Sent as plain text, with the trouble-ticket address as sender.
				MISMailUtils.sendMail(from, null, to, null, subject, message, false);
			}
			
			return fileNames;
			
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e); //$NON-NLS-1$
			throw new FinderException("Could not look up one of the needed beans"); //$NON-NLS-1$
		}
	}

	
	

}
