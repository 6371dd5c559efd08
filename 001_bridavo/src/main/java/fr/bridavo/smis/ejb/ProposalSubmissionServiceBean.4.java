package fr.bridavo.smis.ejb;
import fr.bridavo.smis.ejb.entities.ProposalSubmissionEntityLocal;
import fr.bridavo.smis.ejb.entities.ProposalSubmissionEntityLocalHome;
import fr.bridavo.smis.ejb3.service.admin.ScientificAreaService;
import fr.bridavo.smis.ejb3.service.proposals.ProposalSubmissionSocietalThemeService;
import fr.bridavo.smis.ejb3.service.reviewProcess.PropSubmissionPrelimCommentService;
import fr.bridavo.smis.ejb3.service.reviewProcess.ReviewCommitteeDecisionService;
import fr.bridavo.smis.ejb3.service.reviewProcess.SelectedBeamlineService;
import fr.bridavo.smis.ejb3.util.Ejb3ServiceLocator;
import fr.bridavo.smis.ejb3.vos.proposals.ProposalSubmissionSocietalThemeVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.ReviewCommitteeDecisionVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineVO;
import fr.bridavo.smis.vos.BAGReportVO;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.ExpGroupVO;
import fr.bridavo.smis.vos.ProposalPublicationVO;
import fr.bridavo.smis.vos.ProposalSubmissionTypeVO;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.SampleSheetVO;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Session bean that checks modification rights on proposal submissions and fills submission VOs
 * with their linked data. The session context is used for rollback and to read the caller
 * principal.
 */
public class ProposalSubmissionServiceBean implements SessionBean
{
	private final static Logger LOG = Logger.getLogger(ProposalSubmissionServiceBean.class);

	private SessionContext context = null;
	
	/**
	  * Gets the home object for the CMP Entity Bean
	  */
	 private ProposalSubmissionEntityLocalHome getHome() throws NamingException
	 {
	   return ((ProposalSubmissionEntityLocalHome)ServiceLocator.getInstance().getHome(ProposalSubmissionEntityLocalHome.class));
	 }
	
	/**
	 * This method checks if the user has rights to change or remove the proposal submission pointed by the pk. Note that this method is not intended to be used by a permanent
	 * session bean, as the call to context.setRollbackOnly will be made on the permanent
	 * context whenever this method is executed, and the entire transaction will eventually be rolled back.
	 * @param proposalSubmissionPk
	 * @param UserPk User who demand the modification
	 * @throws AccessDeniedException thrown when the user is found not to have the required
	 * access rights.
	 */
	public void checkChangeRemoveAccess(Long proposalSubmissionPk, Long UserPk)
	 throws AccessDeniedException
	{

		try
		{
			AuthorizationServiceLocal autService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			autService.checkUserRightToModifyProposalSubmission(proposalSubmissionPk,null,UserPk);
			
		}
		catch(AccessDeniedException e)
		{
			// Rollback is marked before the same exception is rethrown, so any access failure
			// aborts the whole transaction.
			LOG.warn("Access denied for user", e);
			//Can't recover from this!
			context.setRollbackOnly();
			throw e;
		}
		catch(CreateException e)
		{
			LOG.error("Could not create one of the needed beans", e);
			//Can't recover from this!
			context.setRollbackOnly();
			// Bean creation and lookup failures are also reported as AccessDeniedException, so
			// callers can't tell them from a real denial except through the log.
			throw new AccessDeniedException("Could not create one of the needed beans");
		}
		catch(NamingException e)
		{
			LOG.error("Could not look up one of the needed beans", e);
			//Can't recover from this!
			context.setRollbackOnly();
			throw new AccessDeniedException("Could not look up one of the needed beans");
		}
	}
		
	/**
	 * Null input gives null, and an empty collection gives an empty array. Order follows the
	 * collection's iterator.
	 */
	private ProposalSubmissionVO[] getProposalSubmissionVOs(Collection localEntities)
	{
		if(localEntities == null)
			return null;
		ArrayList results = new ArrayList(localEntities.size());
		Iterator it = localEntities.iterator();
		while(it.hasNext())
		{
			ProposalSubmissionEntityLocal entity = (ProposalSubmissionEntityLocal)it.next();
			results.add(entity.getData());
		}
		ProposalSubmissionVO[] tmpResults = new ProposalSubmissionVO[results.size()];
		return (ProposalSubmissionVO[])((ProposalSubmissionVO[])results.toArray(tmpResults));
	}
	
	
	/**
	 * Applies the same flags to every VO in the array. A null or empty array does nothing, but the
	 * elapsed time is still logged.
	 */
	private void setLinkedVOs(ProposalSubmissionVO[] vos
        , boolean withProposal
		, boolean withReportsProposal
		, boolean withBagReport
        , boolean withBeamlines
        , boolean withExpGroup
        , boolean withRunmode
        , boolean withSubmitter
        , boolean withParticipants
        , boolean withScientist
        , boolean withLaboratory
        , boolean withCountry
		, boolean withPublications
		, boolean withContinuedProposal
		, boolean withSamples
		, boolean withTypeOfProposal
		, boolean withCategories
		, boolean withProposalSamples
		, boolean withReviewProcessInfo)
	     throws FinderException
	{
		Long tDebut = System.currentTimeMillis();

		if(vos != null && vos.length > 0)
		{
			for(int i = 0; i < vos.length; i++)
			{
				setLinkedVOs(vos[i],withProposal
						, withReportsProposal
						, withBagReport
						, withBeamlines
                        , withExpGroup
                        , withRunmode
                        , withSubmitter
                        , withParticipants
                        , withScientist
                        , withLaboratory
                        , withCountry
                        , withPublications
                        , withContinuedProposal
                        , withSamples
                        , withTypeOfProposal
						, withCategories
						, withProposalSamples
						, withReviewProcessInfo
                        );
			}
		}

		Long tTotal = System.currentTimeMillis() - tDebut;
		LOG.info("proposalSubmission setLinkedVOs time: "+ tTotal.toString() + "ms");
	}
	
	/**
	 * Fills the linked objects of one VO, each guarded by its flag and, where one exists, by a
	 * non-null pk. Any lookup, creation or other failure is rethrown as a FinderException.
	 */
	private void setLinkedVOs(ProposalSubmissionVO vo, boolean withProposal
			, boolean withReportsProposal
			, boolean withBagReport
		    , boolean withBeamlines
		    , boolean withExpGroup
		    , boolean withRunmode
		    , boolean withSubmitter
		    , boolean withParticipants
		    , boolean withScientist
		    , boolean withLaboratory
		    , boolean withCountry
			, boolean withPublications
			, boolean withContinuedProposal
			, boolean withSamples
			, boolean withTypeOfProposal
			, boolean withCategories
			, boolean withProposalSamples
			, boolean withReviewProcessInfo)
     throws FinderException
	{
		try
		{
		// The proposal service is looked up once and shared by the three proposal-related branches
		// below.
		if(withProposal || withContinuedProposal || withReportsProposal)
		{
			ProposalServiceLocal proposalService = (ProposalServiceLocal)ServiceLocator.getInstance().getService(ProposalServiceLocalHome.class);
			
			if(withProposal && vo.getProposalPk() != null)
			{			
			   Long tDebut = System.currentTimeMillis();
			   
			   boolean withReports = false;
			   // withReports simply mirrors withReportsProposal.
			   if(withReportsProposal)
			   {
			      withReports = true;
			   }
			   
			   // withProposalSamples, withParticipants, withScientist, withLaboratory, withCountry
			   // and withReviewProcessInfo are forwarded, so the nested proposal is filled to the
			   // same depth as this submission.
			   vo.setProposalVO(proposalService.findProposalByPk(vo.getProposalPk(), withProposalSamples, true, withParticipants, withScientist, withLaboratory, withCountry, true
						, false
						, false
						, false
						, false
						, false
						, false
						, withReports,false,withReviewProcessInfo, false));

			   Long tTotal = System.currentTimeMillis() - tDebut;
			   if(LOG.isDebugEnabled()) LOG.debug("proposalSubmission withProposal time: "+ tTotal.toString() + "ms");
			}

			if(withContinuedProposal && vo.getContinuationOfProposalPk() != null)
			{
				
				// The continued proposal is loaded bare, with every optional part switched off.
				ProposalVO contProposalVO = proposalService.findProposalByPk(vo.getContinuationOfProposalPk(), false,false,false,false,false,false,
			                               false,
			                              false,
			                              false,
			                              false,
			                              false,
			                              false,
			                              false,
										  false,
										  false,
										  false);		
				vo.setContinuationOfProposalVO(contProposalVO);

				// The resubmission is only resolved inside the continuation branch. With
				// withContinuedProposal false, it is never loaded, even if its pk is set.
				if(vo.getResubmissionOfProposalPk()!=null){
					ProposalVO resubProposalVO = proposalService.findProposalByPk(vo.getResubmissionOfProposalPk(), false,false,false,false,false,false,
		                                                                         false,
								                               false,
								                               false,
								                               false,
								                               false,
								                               false,
								                               false,
														       false,
														       false,
														       false);		
										vo.setResubmissionOfProposalVO(resubProposalVO);		
				}
				
			}
		    // Relevant report proposals are fetched in a single batch call, and only when at least
		    // one pk is present.
		    if(withReportsProposal && vo.getRelevantReportsProposalPks() != null && vo.getRelevantReportsProposalPks().length > 0)
		    {
		    	    vo.setRelevantReportsProposalVOs(proposalService.findProposalsByPk(vo.getRelevantReportsProposalPks()
			    		    , false
			    		    , false
			    		    , false,false
			    		    , false, false, true, false, false, false,true,false));
			}
		}
		
		if(withBagReport &&  vo.getBag())
		{
			// A missing BAG report is not an error. The FinderException is swallowed and the VO's
			// BAG report stays unset.
			try 
				{
				BAGReportServiceLocalHome bagReportServiceLocalHome = (BAGReportServiceLocalHome)ServiceLocator.getInstance().getHome(BAGReportServiceLocalHome.class);
				BAGReportServiceLocal bagReportServiceLocal =  bagReportServiceLocalHome.create();
				BAGReportVO bagReportVO = bagReportServiceLocal.findBAGReportByPropsbmPk(vo.getPk(),false,false,false);
				vo.setBagReportVO(bagReportVO);
				}
			catch (FinderException e) {
				if(LOG.isDebugEnabled()) LOG.debug("Finder Exception catched. No BAG report exists for proposal submission "+vo.getPk());
				}
			
		}
		
		if(withExpGroup && vo.getExpGroupPk() != null)
		{
			ExpGroupServiceLocal expGroupService = (ExpGroupServiceLocal)ServiceLocator.getInstance().getService(ExpGroupServiceLocalHome.class);
			vo.setExpGroupVO(expGroupService.findExpGroupByPk(vo.getExpGroupPk(), false, withBeamlines, withCategories,false));
		}
		
		if(withCategories)
		{
			/* 
			 * Old proposals have no category codes.
			 * We have to fill vo with default category corresponding to propsbm_type for retro-compatibility 
			 */
			//filling categorycodes if not already done
			boolean found =false;
			if (vo.getCategoryCodes()!= null) {
				for (int i=0;i<vo.getCategoryCodes().length && !found; i++) {
					String code = vo.getCategoryCodes()[i];
					if (!MISStringUtils.isEmpty(code)) {
						found = true;
					}
				}
			}
			// The default applies both when the codes are null and when every code is null or
			// empty.
			if ((vo.getCategoryCodes()==null) || (!found)) {
				if(LOG.isDebugEnabled()) LOG.debug("propsbm : "+vo.getPk()+" has no Category codes. Must be an old proposal. "+
						"Category code will be the first category of the first group of the proposal type");
				
				ProposalSubmissionTypeServiceLocal proposalSubmissionTypeServiceLocal = ((ProposalSubmissionTypeServiceLocal)ServiceLocator.getInstance().getService(ProposalSubmissionTypeServiceLocalHome.class));
				//asking for expgroups.... to detect if no group has been found
				ProposalSubmissionTypeVO typeVO = proposalSubmissionTypeServiceLocal.findProposalSubmissionTypeByPk(vo.getTypeProposalPk(), true, false, true, false);
				// If the type has no groups, or can't be found, only an error is logged. The codes
				// stay as they were, so expCategories ends up an empty list.
				if ((typeVO != null) && (typeVO.getExpGroupVOs() != null) && (typeVO.getExpGroupVOs().length >0)) {
					ExpGroupVO groupVO = typeVO.getExpGroupVOs()[0];
					// The fallback always creates four slots but fills only slot 0. The null slots
					// are skipped when categories are loaded below.
					vo.setCategoryCodes(new String[4]);
					if ( (groupVO.getExpCategeryVOs() != null) && (groupVO.getExpCategeryVOs().size()>0)) {
					ExpCategoryVO categVO = (ExpCategoryVO)groupVO.getExpCategeryVOs().get(0);
						vo.setCategoryCodes(0,categVO.getCode());
					}				
				} else {
					if( typeVO == null){
						LOG.error("No Type found for propsbm : "+vo.getPk()+ "probably a problem in ProposalSubmissionVO.getTypeOfProposalSubmission()");
					} else {
					LOG.error("No group found for propsbm : "+vo.getPk()+ "Must be a missing line in PROPSBM_TYPE_GREXP");
					}
				}
				
			}			
			//filling ExpCategories
			ExpCategoryServiceLocalHome expCategoryServiceLocalHome = (ExpCategoryServiceLocalHome)ServiceLocator.getInstance().getHome(ExpCategoryServiceLocalHome.class);
			ExpCategoryServiceLocal expCategoryServiceLocal =  expCategoryServiceLocalHome.create();						
			// The list is replaced on each call, so filling the same VO twice doesn't duplicate
			// categories.
			vo.setExpCategories(new ArrayList());
			if (vo.getCategoryCodes() != null) {
				for (int i=0;i<vo.getCategoryCodes().length;i++) {
					String categoryCode = vo.getCategoryCodes()[i];
					// Only null codes are skipped here; every non-null entry is looked up by code.
					if (categoryCode!=null) {
						vo.getExpCategories().add(expCategoryServiceLocal.findExpCategoryByCode(categoryCode, true));
					}
				}
			}

		}
		
		// The scientific area is loaded whenever its pk is set, with no flag controlling it.
		if(vo.getScientificAreaPk() != null)
		{
			ScientificAreaService areaService = (ScientificAreaService)Ejb3ServiceLocator.getInstance().getLocalService(ScientificAreaService.class);
			vo.setScientificAreaVO(areaService.findByPk(vo.getScientificAreaPk()));
		}

		if(withSamples)
		{
			// As with BAG reports, a FinderException here means no sample sheet, and the method
			// carries on.
			try 
			{
				SampleSheetServiceLocalHome sampleSheetServiceLocalHome = (SampleSheetServiceLocalHome)ServiceLocator.getInstance().getHome(SampleSheetServiceLocalHome.class);
				SampleSheetServiceLocal sampleSheetServiceLocal =  sampleSheetServiceLocalHome.create();
				SampleSheetVO[] sampleSheetVOs = sampleSheetServiceLocal.findSamplesForProposalSubmission(vo.getPk(),false,false);
				vo.setSamplesheetVOs(sampleSheetVOs);
			}
			catch (FinderException e) {
				if(LOG.isDebugEnabled()) LOG.debug("Finder Exception catched. No sample sheet exists for this proposal submission "+vo.getPk());
			}
		}

		if(withSubmitter && vo.getSubmitterPk() != null)
		{
			ScientistServiceLocal scientistService = (ScientistServiceLocal)ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
			vo.setSubmitterVO(scientistService.findScientistByPk(vo.getSubmitterPk(), withLaboratory, withCountry));
		}

		MISCheckUtils.assertParam(vo, "vo");

		if(withBeamlines)
		{
			Long tDebut = System.currentTimeMillis();

			if(vo.getRequestedBeamlinePks() != null && vo.getRequestedBeamlinePks().length > 0)
			{
				BeamlineServiceLocal beamlineService = (BeamlineServiceLocal)ServiceLocator.getInstance().getService(BeamlineServiceLocalHome.class);
				// The result array keeps the same length and order as the requested pks. A null pk
				// gives a null entry, so positions still line up.
				BeamlineVO[] vos = new BeamlineVO[vo.getRequestedBeamlinePks().length];
				for(int i=0; i<vo.getRequestedBeamlinePks().length; i++)
				{
					BeamlineVO beamlinevo = null;
					if(vo.getRequestedBeamlinePks()[i] != null)
					{
						beamlinevo = beamlineService.findByPk(vo.getRequestedBeamlinePks()[i], false, false
														, false
														, false, false);
					}
					vos[i] = beamlinevo;
				}
				vo.setRequestedBeamlineVOs(vos);
			}
			// Selected beamlines are loaded only for TEST_PRP members. Other callers get requested
			// beamlines alone, even with withBeamlines set.
			if (((AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class)).isUserMember("TEST_PRP"))
			{
				SelectedBeamlineService selectedBeamlineService = (SelectedBeamlineService)Ejb3ServiceLocator.getInstance().getLocalService(SelectedBeamlineService.class);
				SelectedBeamlineVO[] selectedBeamlineVOs = selectedBeamlineService.findPrincipalsByProposalSubPk(vo.getPk(),false, true, true);
				vo.setSelectedBeamlineVOs(selectedBeamlineVOs);
			}
			Long tTotal = System.currentTimeMillis() - tDebut;
			if(LOG.isDebugEnabled()) LOG.debug("proposalSubmission withBeamlines time: "+ tTotal.toString() + "ms");
		}

		if(withRunmode && vo.getRunmodePks() != null && vo.getRunmodePks().length > 0)
		{
			RunmodeServiceLocal runmodeService = (RunmodeServiceLocal)ServiceLocator.getInstance().getService(RunmodeServiceLocalHome.class);
			vo.setRunmodeVOs(runmodeService.findRunmodesByPks(vo.getRunmodePks()));
		}

		if(withParticipants && vo.getPk() != null)
		{
			ProposalParticipantServiceLocal proposalParticipantService = (ProposalParticipantServiceLocal)ServiceLocator.getInstance().getService(ProposalParticipantServiceLocalHome.class);
			vo.setParticipants(proposalParticipantService.findProposalParticipantsForProposalSubmission(vo.getPk(), false, false, withScientist, withLaboratory, withCountry));
		}

		if (withPublications)
		{
			ProposalPublicationServiceLocal proposalPublicationServiceLocal = (ProposalPublicationServiceLocal)ServiceLocator.getInstance().getService(ProposalPublicationServiceLocalHome.class);
			ProposalPublicationVO[] pubVOs = proposalPublicationServiceLocal.findPublicationsByProposal(vo.getPk());
			// With no publication links, publicationVOs is left untouched rather than set to an
			// empty array.
			if (!MISArrayUtils.isNullOrEmpty(pubVOs))
			{
				PublicationServiceLocal publicationServiceLocal = (PublicationServiceLocal)ServiceLocator.getInstance().getService(PublicationServiceLocalHome.class);
				Long[] pks = new Long[pubVOs.length];
				for (int i = 0; i< pubVOs.length; i++)
				{
					pks[i] = pubVOs[i].getPublicationPk();
				}
				vo.setPublicationVOs(publicationServiceLocal.findPublicationsByPks(pks));
			}
		}

		if(withTypeOfProposal)
		{
			ProposalSubmissionTypeServiceLocal proposalSubmissionTypeServiceLocal = ((ProposalSubmissionTypeServiceLocal)ServiceLocator.getInstance().getService(ProposalSubmissionTypeServiceLocalHome.class));
			if(vo.getTypeProposalPk() != null)
				vo.setProposalSubmissionTypeVO(proposalSubmissionTypeServiceLocal.findProposalSubmissionTypeByPk(vo.getTypeProposalPk(), true, false, false, false));
		}
		
		if (withReviewProcessInfo)
		{
			Long tDebut = System.currentTimeMillis();
			// Preliminary comments and committee decisions are likewise limited to TEST_PRP
			// members. The timing below is logged either way.
			if (((AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class)).isUserMember("TEST_PRP"))
			{
				PropSubmissionPrelimCommentService prelimCommentService = (PropSubmissionPrelimCommentService)Ejb3ServiceLocator.getInstance().getLocalService(PropSubmissionPrelimCommentService.class);
				vo.setPrelimCommentVOs(prelimCommentService.findByProposalSubmissionPk(vo.getPk(), false, withScientist, withCategories));
				ReviewCommitteeDecisionService reviewCommitteeDecisionService = (ReviewCommitteeDecisionService)Ejb3ServiceLocator.getInstance().getLocalService(ReviewCommitteeDecisionService.class);

				ReviewCommitteeDecisionVO[] reviewCommitteeDecisions = reviewCommitteeDecisionService.findByProposalSubmission(vo.getPk());
				vo.setReviewCommitteeDecisions(reviewCommitteeDecisions);
					
			}
			Long tTotal = System.currentTimeMillis() - tDebut;
			if(LOG.isDebugEnabled()) LOG.debug("proposalSubmission withReviewProcessInfo time: "+ tTotal.toString() + "ms");
		}
		// This block runs on every call, whatever flags are passed, whenever the caller is in
		// TEST_PRP. It costs two extra lookups per VO and needs a numeric principal name.
		if (((AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class)).isUserMember("TEST_PRP"))
		{
			// The caller principal name must parse as a number; if it doesn't, the
			// NumberFormatException is caught by the generic handler below and reaches the caller
			// as a FinderException.
			Long userPk = new Long(context.getCallerPrincipal().getName());
			ProposalSubmissionSocietalThemeService stService = (ProposalSubmissionSocietalThemeService)Ejb3ServiceLocator.getInstance().getLocalService(ProposalSubmissionSocietalThemeService.class);
			if(LOG.isDebugEnabled()) LOG.debug("looking for societal theme for proposalSubmission pk "+vo.getPk());
			ProposalSubmissionSocietalThemeVO themeVO = stService.findByProposalSubmissionForScientisPk(vo.getPk(),userPk, false);
			if(LOG.isDebugEnabled()  && themeVO!= null ) LOG.debug("Societal theme found  for proposalSubmission pk "+vo.getPk());
			vo.setMpSocietalTheme(themeVO);		
			ProposalSubmissionSocietalThemeVO vo2 = stService.findByProposalSubmissionForSpokePerson(vo.getPk());
			vo.setSpokePersonSocietalTheme(vo2);
		}
		
		}
		catch(NamingException e)
		{
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
		catch(CreateException e)
		{
			LOG.error("Could not create one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
		catch(Exception e)
		{
			LOG.error("Could not find one of the needed beans", e);
			throw new FinderException("Could not find one of the needed beans");
		}
	}
	
}
