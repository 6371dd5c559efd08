/*
 * Creates, updates, removes and looks up proposal records, and builds the merged PDFs and letters
 * tied to them. Most finders ask getHome() for the proposal entity home, turn the returned
 * entities into value objects with getProposalVOs, then pass them to setLinkedVOs, which calls one
 * further service for each boolean flag that is set. Write operations check the caller's rights
 * through checkProposalAccess where they need it, and on failure mark the container transaction
 * rollback-only through the shared SessionContext before rethrowing. The PDF methods gather
 * existing files from configured storage directories into a path list plus a parallel Boolean
 * array and pass both to PDFMerger. The letter methods render flex-text templates into one PDF per
 * proposal, merge them, and record each sent letter unless running in test mode.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ProposalEntityLocal;
import fr.bridavo.smis.ejb.entities.ProposalEntityLocalHome;
import fr.bridavo.smis.ejb3.service.PdfTransformerService;
import fr.bridavo.smis.ejb3.service.admin.ReviewCommitteeService;
import fr.bridavo.smis.ejb3.service.bmfsgf.BmfsgFormService;
import fr.bridavo.smis.ejb3.service.flexText.FlexTextService;
import fr.bridavo.smis.ejb3.service.flexText.FlexTextServiceBean;
import fr.bridavo.smis.ejb3.service.proposals.ProposalCommentNewService;
import fr.bridavo.smis.ejb3.service.proposals.ProposalLetterService;
import fr.bridavo.smis.ejb3.service.reviewProcess.ReviewProcessDTOService;
import fr.bridavo.smis.ejb3.util.Ejb3ServiceLocator;
import fr.bridavo.smis.ejb3.vos.admin.CommentVO;
import fr.bridavo.smis.ejb3.vos.admin.ReviewCommitteeVO;
import fr.bridavo.smis.ejb3.vos.bmfsgf.BmfsgFormVO;
import fr.bridavo.smis.ejb3.vos.flexText.FlexDateFormatParam;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextAttachmentVO;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextContext;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextVO;
import fr.bridavo.smis.ejb3.vos.flexText.OfficeVO;
import fr.bridavo.smis.ejb3.vos.proposals.ProposalCommentNewVO;
import fr.bridavo.smis.ejb3.vos.proposals.ProposalLetterVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.GradingVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineVO;
import fr.bridavo.smis.utils.FileUtilsAsync;
import fr.bridavo.smis.utils.RoundUtils;
import fr.bridavo.smis.utils.resources.ResourceRepositoryFactory;
import fr.bridavo.smis.vos.BAGGroupVO;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.OpmodeVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.ReportVO;
import fr.bridavo.smis.vos.SampleSheetVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISFileUtils;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.MISNumberUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;
import fr.bridavo.utils.pdf.PDFMerger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * The bean keeps no per-client state: its only instance fields are the container context and a
 * constant. That is why the lifecycle callbacks below are empty and need no work.
 */
public class ProposalServiceBean implements SessionBean {
    private static final Logger LOG = Logger.getLogger(ProposalServiceBean.class);

    private final int mustBeMultipleOf = 4;

    /**
     * Container-supplied context, stored by setSessionContext and null until then. The methods use
     * it to mark the transaction rollback-only, to read the caller principal in removeProposal,
     * and to look up the JMS factory and queue in generatePdfForProposalsLetter.
     */
    private SessionContext context = null;

    public void setSessionContext(SessionContext ctx)
            throws EJBException, RemoteException {
        context = ctx;
    }

    public void ejbRemove() throws EJBException, RemoteException {
    }

    public void ejbActivate() throws EJBException, RemoteException {
    }

    public void ejbPassivate() throws EJBException, RemoteException {
    }

    public void ejbCreate() throws CreateException {
    }

    /**
     * @ejb.interface-method
     */
    public ProposalVO createNewProposal(ProposalVO vo)
            throws CreateException, VOValidateException {

        // The entity home validates and persists the value object, and the result is read back
        // from the new entity through getData() rather than taken from the argument. Every failure
        // marks rollback-only; a naming failure is reported as CreateException, so callers only
        // see the declared exception types.
        try {
            ProposalEntityLocal proposal = getHome().create(vo);
            return proposal.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            context.setRollbackOnly();
            throw e;
        } catch (VOValidateException e) {
            LOG.error("Could not validate value object", e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Updates the proposal after checking the permissions of the logged user.
     *
     * @ejb.interface-method
     */
    public void updateProposal(ProposalVO vo) throws CreateException,
            AccessDeniedException, VOValidateException {
        // The access check runs before the entity is loaded and passes no explicit user. A denial
        // stops the method before any write, and checkProposalAccess has already marked the
        // transaction rollback-only.
        checkProposalAccess(vo.getPk(), null);
        try {
            // A missing entity (FinderException) and a lookup failure are both rethrown as
            // CreateException, so callers of this update cannot tell them apart from a failed
            // creation.
            ProposalEntityLocal proposal = getHome().findByPrimaryKey(
                    vo.getPk());
            proposal.setData(vo);
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException("Could not find one of the needed beans");
        } catch (VOValidateException e) {
            LOG.error("Could not validate the value object", e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * @ejb.interface-method
     */
    public void updateProposal(ProposalVO vo, Long userPk)
            throws CreateException, AccessDeniedException, VOValidateException {
        // Unlike the single-argument overload, this one rejects a null vo through MISCheckUtils
        // before vo.getPk() is dereferenced. It then passes userPk on to the authorization check.
        MISCheckUtils.assertParam(vo, "vo");
        checkProposalAccess(vo.getPk(), userPk);
        try {
            ProposalEntityLocal proposal = getHome().findByPrimaryKey(
                    vo.getPk());
            proposal.setData(vo);
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException("Could not find one of the needed beans");
        } catch (VOValidateException e) {
            LOG.error("Could not validate the value object", e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Removes the proposal with its experiments, reports, comments, gradings
     * and BMFSG form, and detaches its participants and samples.
     *
     * @ejb.interface-method
     */
    public void removeProposal(Long pk) throws NamingException,
            FinderException, CreateException, VOValidateException,
            RemoveException, AccessDeniedException, Exception {
        // The access check runs first and marks rollback-only itself when it denies. The lookup on
        // the next line sits outside the try, so a missing proposal or a naming failure there
        // propagates as raised, without the rollback marking done in the catch blocks below.
        checkProposalAccess(pk, null);
        ProposalEntityLocal proposal = getHome().findByPrimaryKey(pk);
        try {
            ExperimentServiceLocal expService = (ExperimentServiceLocal) ServiceLocator
                    .getInstance().getService(ExperimentServiceLocalHome.class);
            ProposalVO data = proposal.getData();
            // The experiments are loaded into data just before getAllocatedShifts() is read. If it
            // reports allocated shifts, removal stops here, before anything has been deleted or
            // detached.
            data.setExperiments(expService.findExperimentsForProposal(pk, false, false, false, false, false));
            if (data.getAllocatedShifts()) {
                // The cause's message is the ProposalVO.MESSAGE_DELETE_CONSTRAINT_ALLOCATED_SHIFT
                // constant, so a caller can read the reason from getCause().getMessage() instead
                // of parsing the text. The RemoveException is caught by the handler below, which
                // marks rollback-only and rethrows the same object.
                RemoveException r = new RemoveException("Shift already allocated for proposal   " + pk
                        + ". Removal not authorized");
                r.initCause(new Throwable(ProposalVO.MESSAGE_DELETE_CONSTRAINT_ALLOCATED_SHIFT));
                throw r;
            }

            proposal.getData().getCategoryCode();
            proposal.getData().getCategoryCounter();

            // delete experiments
            // Linked records are removed or detached in this order before proposal.remove() at the
            // end: experiments, participants, reports, comments, gradings, sample sheets, then the
            // BMFSG form.
            expService.removeExperimentsForProposal(pk);

            // then manage participants
            ProposalParticipantServiceLocal participantService = (ProposalParticipantServiceLocal) ServiceLocator
                    .getInstance().getService(
                            ProposalParticipantServiceLocalHome.class);
            // Participants are detached, not deleted: each gets proposal pk -1 and is saved back.
            // It keeps its proposal submission link, which the log line prints.
            ProposalParticipantVO[] participants = participantService
                    .findProposalParticipantsForProposal(pk, false, false,
                            false, false, false);
            for (int i = 0; i < participants.length; i++) {
                ProposalParticipantVO proposalParticipantVO = participants[i];
                proposalParticipantVO.setProposalPk(new Long(-1));
                participantService
                        .updateProposalParticipant(proposalParticipantVO);
                LOG.info("unregister ProposalParticipant "
                        + proposalParticipantVO.getScientistPk()
                        + " for proposal " + pk
                        + " proposal pk set to -1. Proposal submission pk : "
                        + proposalParticipantVO.getProposalSubmissionPk());
            }

            // delete reports
            ReportServiceLocal reportService = (ReportServiceLocal) ServiceLocator
                    .getInstance().getService(ReportServiceLocalHome.class);
            // Reports, and below them comments and gradings, are deleted outright by proposal pk
            // through their own services. Participants and samples, by contrast, survive with
            // their link cleared.
            reportService.removeReportsForProposal(pk);

            // manage comments
            ProposalCommentServiceLocal propCommentService = (ProposalCommentServiceLocal) ServiceLocator
                    .getInstance().getService(
                            ProposalCommentServiceLocalHome.class);
            propCommentService.removeProposalCommentsForProposal(pk);

            // delete grading
            ProposalGradingServiceLocal propGradingService = (ProposalGradingServiceLocal) ServiceLocator
                    .getInstance().getService(
                            ProposalGradingServiceLocalHome.class);
            propGradingService.removeProposalGradingsForProposal(pk);

            // detach sample sheets
            SampleSheetServiceLocal sampleSheetService = (SampleSheetServiceLocal) ServiceLocator
                    .getInstance().getService(SampleSheetServiceLocalHome.class);
            // Sample sheets are kept as well, but their proposal pk becomes null instead of the -1
            // marker used for participants above.
            SampleSheetVO[] sampleSheets = sampleSheetService
                    .findSamplesForProposal(pk, false, false);
            for (int i = 0; i < sampleSheets.length; i++) {
                SampleSheetVO sampleSheetVO = sampleSheets[i];
                sampleSheetVO.setProposalPk(null);
                sampleSheetService.updateSample(sampleSheetVO);
                LOG.info("Update Sample " + sampleSheetVO.getPk()
                        + " for proposal " + pk + " proposal pk set to null");
            }

            // delete BMFSG form
            final Ejb3ServiceLocator ejb3ServiceLocator = Ejb3ServiceLocator.getInstance();
            final BmfsgFormService bmfsgFormService = (BmfsgFormService) ejb3ServiceLocator
                    .getRemoteService(BmfsgFormService.class);
            // The form is looked up through the remote BMFSG service by the proposal's pk. A null
            // result means there is no form and nothing to delete.
            BmfsgFormVO bmfsgFormVO = bmfsgFormService.findByProposalPk(proposal.getData().getPk());
            if (bmfsgFormVO != null) {
            	bmfsgFormService.delete(bmfsgFormVO.getPk());
            	LOG.info("Remove   BMFSGForm pk "
	                    + bmfsgFormVO.getPk()
	                    + " for proposal " + pk);
            }
            // delete proposal
            proposal.remove();
            LOG.info("Proposal : " + pk + " removed by "
                    + context.getCallerPrincipal().getName());
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException(
                    "Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException(
                    "Could not find one of the needed beans");
        } catch (RemoveException e) {
            LOG.error("Could not remove one of the needed beans", e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Finds and loads a proposal and all linked objects.
     *
     * @param pk
     * @param withSamples
     * @param withExperiments
     * @param withParticipants
     * @param withScientist
     * @param withLaboratory
     * @param withCountry
     * @param withMP
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public ProposalVO findProposalByPk(Long pk, boolean withSamples,
            boolean withExperiments, boolean withParticipants,
            boolean withScientist, boolean withLaboratory, boolean withCountry,
            boolean withMP,
            boolean withSubmission, boolean withExpCategory, boolean withPropComments,
            boolean loadOnlyIfScientistNotObsolete,
            boolean withBMFSGForms,
            boolean withReports, boolean withRelevantReports,
            boolean withReviewProcessInfo,
            boolean withSentLetters) throws FinderException {

        // The entity is loaded and its data copied into a value object, then setLinkedVOs fills
        // the related objects chosen by the flags. The operation mode is always loaded here,
        // whatever the caller wants. A missing pk raises the finder's own exception unchanged; a
        // naming failure becomes a FinderException with a generic message.
        ProposalVO proposalVO = null;
        ProposalEntityLocal proposal = null;
        try {
            proposal = getHome().findByPrimaryKey(pk);
            proposalVO = proposal.getData();
            setLinkedVOs(proposalVO, withSamples, withExperiments,
                    withParticipants, withScientist, withLaboratory,
                    withCountry, withMP, withSubmission, withExpCategory, withPropComments,
                    loadOnlyIfScientistNotObsolete,
                    withBMFSGForms,
                    withReports, withRelevantReports,
                    withReviewProcessInfo,
					true, // with opMode
					withSentLetters); // with sent letters
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
        return proposalVO;
    }

    /**
     * Finds, loads proposals and all linked objects.
     *
     * @param proposalPks
     * @param withSamples
     * @param withExperiments
     * @param withParticipants
     * @param withScientist
     * @param withLaboratory
     * @param withCountry
     * @param withMP
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public ProposalVO[] findProposalsByPk(Long[] proposalPks,
            boolean withSamples, boolean withExperiments,
            boolean withParticipants, boolean withScientist,
            boolean withLaboratory, boolean withCountry,
            boolean withMP, boolean withSubmission, boolean withExpCategory,
            boolean withPropComments,
            boolean withReports,
            boolean loadParticipantsOnlyIfScientistsNotObsolete) throws FinderException, Exception {

    	// The array parameter is checked by MISCheckUtils before it is used. Each pk is then
    	// loaded through findProposalByPk one at a time, so the result keeps the order of
    	// proposalPks and one missing pk aborts the whole call.
    	MISCheckUtils.assertArrayParam(proposalPks, "proposalPks");
        ProposalVO[] result = new ProposalVO[proposalPks.length];
        // Review process info is fixed to false here. BMFSG forms, relevant reports and sent
        // letters are passed as constant false below, so this overload never loads them, whatever
        // the other flags say.
        boolean withReviewProcessInfo = false;
        for (int i = 0; i < proposalPks.length; i++) {
            result[i] = this.findProposalByPk(proposalPks[i], withSamples,
                    withExperiments, withParticipants, withScientist,
                    withLaboratory, withCountry, withMP, withSubmission,
                    withExpCategory, withPropComments,
                    loadParticipantsOnlyIfScientistsNotObsolete,
                    false, // withBMFSGForms
                    withReports, false, // withRelevantReports
                    withReviewProcessInfo, false); // withSentLetters
        }
        return result;
    }

    /**
     * This method is used by ISPYB. It sets the scientistVO's in the
     * participants and the experiments vos
     *
     * @param pk
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public ProposalVO findProposalForIspybByPk(Long pk) throws FinderException {

        ProposalVO proposalVO = null;
        ProposalEntityLocal proposal = null;
        try {
            proposal = getHome().findByPrimaryKey(pk);
            proposalVO = proposal.getData();
            // The flag set is fixed. It loads experiments, all participants with their scientists,
            // the main proposers and the experiment category. The operation mode is left out,
            // unlike in findProposalByPk, which always loads it.
            boolean withSamples = false;
            boolean withExperiments = true;
            boolean withParticipants = true;
            boolean withScientist = true;
            boolean withLaboratory = false;
            boolean withCountry = false;
            boolean withMP = true;
            boolean withSubmission = false;
            boolean withExpCategory = true;
            boolean withPropComments = false;
            boolean loadOnlyIfScientistNotObsolete = false;
            boolean withBMFSGForms = false;
            boolean withReports = false;
            boolean withRelevantReports = false;
            boolean withReviewProcessInfo = false;
			boolean withOpMode = false;
            setLinkedVOs(proposalVO, withSamples, withExperiments,
                    withParticipants, withScientist, withLaboratory,
                    withCountry, withMP, withSubmission, withExpCategory, withPropComments,
                    loadOnlyIfScientistNotObsolete,
                    withBMFSGForms,
                    withReports, withRelevantReports,
                    withReviewProcessInfo, withOpMode, false);
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
        return proposalVO;
    }

    /**
     * Finds and loads a proposal and all linked objects.
     *
     * @param category
     * @param number
     * @param withSamples
     * @param withExperiments
     * @param withParticipants
     * @param withScientist
     * @param withLaboratory
     * @param withCountry
     * @param withMP
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public ProposalVO findProposalByCategAndCounter(String category,
            Integer number, boolean withSamples, boolean withExperiments,
            boolean withParticipants, boolean withScientist,
            boolean withLaboratory, boolean withCountry,
            boolean withMP, boolean withSubmission, boolean withExpCategory,
            boolean withPropComments,
            boolean withReports,
			boolean withOpmode)
            throws FinderException {

        ProposalVO proposalVO = null;
        ProposalEntityLocal proposal = null;
        try {
        	// Review process info is requested only when the current user belongs to the TEST_PRP
        	// group. The authorization service is asked before the proposal is fetched, so a
        	// failing authorization lookup also fails the find.
        	boolean withReviewProcessInfo = false;
        	final ServiceLocator serviceLocator = ServiceLocator.getInstance();
			AuthorizationServiceLocal autService = (AuthorizationServiceLocal) serviceLocator
        		.getService(AuthorizationServiceLocalHome.class);
        	if (autService.isUserMember("TEST_PRP")) {
        		withReviewProcessInfo = true;
        	}
            proposal = getHome().findByCategoryCodeAndCounter(category, number);
            proposalVO = proposal.getData();

            setLinkedVOs(proposalVO, withSamples, withExperiments,
                    withParticipants, withScientist, withLaboratory,
                    withCountry, withMP, withSubmission, withExpCategory, withPropComments,
                    false, // loadOnlyIfScientistNotObsolete
                    false, // withBMFSGForms
                    withReports, false, // withRelevantReports
                    withReviewProcessInfo,
					withOpmode,
					false); // withSentLetters

        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
		} catch (Exception e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
		}
        return proposalVO;

    }

    /**
     * Finds the proposals of a reviewer for a category and round.
     *
     * @param reviewerPk
     * @param proposalCategoryCode
     * @param proposalRound
     * @param withReports
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public ProposalVO[] findByReviewerAndCategoryAndRound(
            Long reviewerPk, String proposalCategoryCode, String proposalRound,
            boolean withProposals, boolean withReports,
            boolean withReviewer) throws FinderException {
    	// Both the category code and the round must be present; reviewerPk is passed on to the
    	// entity finder without a check.
    	MISCheckUtils.assertParam(proposalCategoryCode, "proposalCategoryCode");
    	MISCheckUtils.assertParam(proposalRound, "proposalRound");
    	ProposalVO[] vos;
        try {
        	vos = getProposalVOs(getHome()
        		.findByReviewerAndCategoryAndRound(reviewerPk, proposalCategoryCode, proposalRound));
            // The links are fixed: experiments, main proposers with their scientists, and the
            // submission are loaded. Reports follow the caller's withReports flag, and every other
            // link is off.
            setLinkedVOs(vos, 
                    false, // withSamples, 
                    true, // withExperiments,
                    false, // withParticipants, 
                    true, // withScientist
                    false, // withLaboratory, 
                    false, // withCountry, 
                    true, // withMP,
                    true, // withSubmission, 
                    false, // withExpCategory, 
                    false, // withPropComments,
                    false, // loadOnlyIfScientistNotObsolete
                    false, // withBMFSGForms
                    withReports, false, // withRelevantReports
                    false, // withReviewProcessInfo
					false, // withOpmode
					false); // withSentLetters
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
        return vos;
    }

    /**
     * Finds the proposals of a review committee category and round.
     */
    public ProposalVO[] findProposalsForRCByCategAndRound(Long scientistPk,
    		Long categoryPk, Integer roundMonth, Integer roundYear,
    		boolean withSamples, boolean withExperiments,
    		boolean withParticipants,
            boolean withScientist, boolean withLaboratory,
            boolean withCountry, boolean withMP,
            boolean withSubmission, boolean withExpCategory,
    		boolean withPropComments,
            boolean loadOnlyIfScientistNotObsolete,
            boolean withBMFSGForms,
            boolean withReports, boolean withRelevantReports,
            boolean withReviewProcessInfo)
            throws FinderException {
    	ProposalVO[] vos;
        try {
        	// The entity finder selects by scientist, category pk and round month and year. Every
        	// link flag is passed through as given except operation mode and sent letters, which
        	// stay off.
        	vos = getProposalVOs(getHome()
        			.findProposalsForRCByCategAndRound(scientistPk, categoryPk, roundMonth, roundYear));
            setLinkedVOs(vos, 
                    withSamples,
                    withExperiments,
                    withParticipants,
                    withScientist, 
                    withLaboratory,
                    withCountry, 
                    withMP, 
                    withSubmission, 
                    withExpCategory, 
                    withPropComments,
                    loadOnlyIfScientistNotObsolete,
                    withBMFSGForms, 
                    withReports, 
                    withRelevantReports,
                    withReviewProcessInfo,
					false, // withOpmode
					false); // withSentLetters
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
        return vos;
    }

    public ProposalVO[] findProposalsForRCCByRound(Long scientistPk, String categoryCode, Integer roundMonth,
	    Integer roundYear, boolean withSamples, boolean withExperiments, boolean withParticipants,
	    boolean withScientist, boolean withLaboratory, boolean withCountry, boolean withMP, boolean withSubmission,
	    boolean withExpCategory, boolean withPropComments, boolean loadOnlyIfScientistNotObsolete,
	    boolean withBMFSGForms, boolean withReports, boolean withRelevantReports, boolean withReviewProcessInfo)
	    throws FinderException {
	ProposalVO[] vos;
	try {
	    // Same as the category-pk variant above, except that the category is identified by its
	    // code.
	    vos = getProposalVOs(getHome().findProposalsForRCCByRound(scientistPk, categoryCode, roundMonth,
		    roundYear));
	    setLinkedVOs(vos, withSamples, withExperiments, withParticipants, withScientist, withLaboratory,
		    withCountry, withMP, withSubmission, withExpCategory, withPropComments,
		    loadOnlyIfScientistNotObsolete, withBMFSGForms, withReports, withRelevantReports,
		    withReviewProcessInfo, false, // withOpmode
		    false); // withSentLetters
	} catch (NamingException e) {
	    LOG.error("Could not look up one of the needed beans", e);
	    throw new FinderException("Could not look up one of the needed beans");
	}
	return vos;
    }

    /**
     * Finds the proposals of the beamlines of a review committee for a round,
     * with one grading per concerned scientist.
     */
    public ProposalVO[] findProposalsByReviewCommitteeAndRound(Long rcPk,
            Integer roundMonth, Integer roundYear, boolean withSamples,
            boolean withExperiments, boolean withParticipants,
            boolean withScientist, boolean withLaboratory,
            boolean withCountry, boolean withMP,
            boolean withSubmission, boolean withExpCategory,
            boolean withPropComments,
            boolean loadOnlyIfScientistNotObsolete, boolean withBMFSGForms,
            boolean withReports, boolean withRelevantReports,
            boolean withReviewProcessInfo) throws FinderException {

        try {
        	final Ejb3ServiceLocator ejb3ServiceLocator = Ejb3ServiceLocator.getInstance();
        	ProposalVO[] proposalVOs = null;
            // find the bl pks
            BeamlineServiceLocal blService = (BeamlineServiceLocal) ServiceLocator
                    .getInstance().getService(BeamlineServiceLocalHome.class);
            // The committee's beamlines bound the search. When the committee has none, an empty
            // array is returned at once, before the committee record or the round is looked up.
            BeamlineVO[] bls = blService.findByReviewCommittee(rcPk, false,
                    false, false, false);
            if ((bls == null) || bls.length == 0) {
                return new ProposalVO[0];
            }

            // Beamline pks are copied in the order in which the beamline service returned them.
            Long[] beamlinePks = new Long[bls.length];
            for (int i = 0; i < bls.length; i++) {
                BeamlineVO bl = bls[i];
                beamlinePks[i] = bl.getPk();
            }
			
            ReviewCommitteeService rcService = (ReviewCommitteeService) ejb3ServiceLocator.getLocalService(ReviewCommitteeService.class);
            ReviewCommitteeVO reviewCommitteeVO = rcService.findByPk(rcPk, false);
            // The round reaches RoundUtils as a month/year string built by concatenation, so
            // roundMonth 5 gives "5/" followed by the year. The resulting flag decides where the
            // scientists for the grading columns come from.
            final boolean inThePast = RoundUtils.isRoundInThePast(roundMonth+"/"+roundYear);
            List<ScientistVO> scientists = null;

            // find the proposal pks for the round and beamlines
            ReviewProcessDTOService reviewProcessDTOService = (ReviewProcessDTOService) ejb3ServiceLocator.getLocalService(ReviewProcessDTOService.class);
            // The review-process service returns proposal pks as BigDecimal values, which are
            // converted to long one by one below. When the list is empty, proposalVOs stays null
            // and the method returns null, unlike the empty array returned for a committee without
            // beamlines.
            List<BigDecimal> proposalPks = reviewProcessDTOService.getByRoundAndBeamlines(roundMonth, roundYear, beamlinePks);
            if (!proposalPks.isEmpty()) {
                if (!inThePast) {
                	// if round is not in the past use the RCC and RCM lists of the committee
                    scientists = scientistsConcerned(reviewCommitteeVO.getCode());
                }
                // Results keep the order of proposalPks. Each proposal goes through
                // findProposalByPk, so withSubmission must be true: populateProposalForGrading
                // reads the submission's grading list and fails on a proposal without a
                // submission.
                proposalVOs = new ProposalVO[proposalPks.size()];
                for (int i = 0; i < proposalPks.size(); i++) {
                    BigDecimal proposalPk = proposalPks.get(i);
                    final Long pk = proposalPk.longValue();
                    ProposalVO proposalVO = findProposalByPk(pk, withSamples,
                            withExperiments, withParticipants, withScientist,
                            withLaboratory, withCountry, withMP, withSubmission,
                            withExpCategory, withPropComments,
                            loadOnlyIfScientistNotObsolete, withBMFSGForms,
                            withReports, withRelevantReports,
                            withReviewProcessInfo,
							false); // withSentLetters
                    if (!inThePast) {
                        populateProposalForGrading(proposalVO, scientists);
                    }
                    proposalVOs[i] = proposalVO;
                }
                // For a past round the grader set is the union of graders across all proposals, so
                // it can only be built once every proposal has been loaded. That is why gradings
                // are filled in this second pass instead of inside the loop.
                if (inThePast) {
                	// if round is in the past use scientists present in at least one grading
                	scientists = scientistsConcerned(proposalVOs);
                	for (ProposalVO proposalVO : proposalVOs) {
                		populateProposalForGrading(proposalVO, scientists);
                	}
                }
            }
            return proposalVOs;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            throw new FinderException(
                    "Could not create one of the needed beans");
		} catch (Exception e) {
            LOG.error("Exception during setting of links", e);
            throw new FinderException(
                    "Exception during setting of links");
        }
    }

    /**
     * Replaces the submission's grading list with exactly one entry per scientist, in the order of
     * scientists. A grading counts only if its scientist pk matches and its mark is non-null;
     * otherwise a placeholder with null marks and the scientist attached fills the slot. Example:
     * scientists [A, B] and gradings [B with mark 3, A with no mark] give [placeholder for A, B's
     * grading]. A grading by someone outside the list is dropped.
     */
    private void populateProposalForGrading(ProposalVO proposalVO,
            List<ScientistVO> scientists) {
    	GradingVO[] proposalGradings = new GradingVO[scientists.size()];
        /*
         * For each rating scientist we must return one GradingVO
         */
        for (int indexGrader = 0; indexGrader < scientists.size(); indexGrader++) {
            ScientistVO graderVO = scientists.get(indexGrader);
            boolean found = false;
            /*
             * Search for the scientist grading
             */
            for (int indexGrading = 0; indexGrading < proposalVO.getProposalSubmissionVO().getGradingVOs().size()
            		&& !found; indexGrading++) {
            	GradingVO gradingVO = (GradingVO) proposalVO.getProposalSubmissionVO().getGradingVOs().get(indexGrading);
                if (gradingVO.getScientistPk().compareTo(graderVO.getPk()) == 0	&& gradingVO.getMark() !=null) {
                    found = true;
                    proposalGradings[indexGrader] = gradingVO;
                }
            }
            if (!found) {
            	/* If not found set an empty GradingVO with the scientist link*/
            	GradingVO dummyVO = new GradingVO();
            	dummyVO.setMark(null);
            	dummyVO.setOriginalMark(null);
            	dummyVO.setScientistPk(graderVO.getPk());
            	dummyVO.setScientist(graderVO);
            	proposalGradings[indexGrader] = dummyVO;
            }
        }
        // The array is copied into a new List before being set, so the submission ends up with a
        // list created by this method.
        List<GradingVO> gradings = new ArrayList<GradingVO>();
        for (int i=0;i<proposalGradings.length;i++) {
        	GradingVO gradingVO = proposalGradings[i];
        	gradings.add(gradingVO);
        }
        proposalVO.getProposalSubmissionVO().setGradingVOs(gradings);
    }

    /**
     * Used before the round is over to find the scientists of the lists
     * RCC-xxx and RCM-xxx.
     *
     * @param categCode
     * @return
     * @throws Exception
     */
    private List<ScientistVO> scientistsConcerned(String categCode)
            throws Exception {
        // The two list names are built from the committee code with the prefixes RCC- and RCM-,
        // and both lists are loaded with the same flags.
        final ServiceLocator serviceLocator = ServiceLocator
                .getInstance();
        final ScientistServiceLocal scientistService = (ScientistServiceLocal) serviceLocator
                .getService(ScientistServiceLocalHome.class);
        // A TreeSet merges the two lists: a scientist on both lists appears once, and the result
        // comes out in ScientistVO's natural order. ScientistVO must therefore be Comparable, and
        // that ordering decides what counts as a duplicate.
        Collection<ScientistVO> scientists = new TreeSet<ScientistVO>();

        // add all the scientists to the result
        ScientistVO[] scientistsTab = scientistService
                .findScientistByList("RCC-" + categCode, true, false);
        scientists.addAll(Arrays.asList(scientistsTab));
        scientistsTab = scientistService
                .findScientistByList("RCM-" + categCode, true, false);
        scientists.addAll(Arrays.asList(scientistsTab));
        // The set is copied into a List because populateProposalForGrading reads the scientists by
        // position.
        List<ScientistVO> vos = new ArrayList<ScientistVO>();
        Iterator iterator = scientists.iterator();
        while (iterator.hasNext() ) {
        	ScientistVO scientistVO = (ScientistVO) iterator.next();
        	vos.add(scientistVO);
        }
        
        return vos;
    }

    /**
     * Used after the round is over to find the scientists who graded.
     *
     * @param proposals
     * @return
     * @throws Exception
     */
    private List<ScientistVO> scientistsConcerned(ProposalVO[] proposals) throws Exception {
    	// Every grading on every proposal contributes its scientist, with or without a mark, and
    	// the TreeSet removes duplicates by natural order. Scientists whose only grading has no
    	// mark still become a column, and they then receive placeholders in
    	// populateProposalForGrading. Each proposal must carry its submission with its gradings
    	// loaded.
    	Collection<ScientistVO> scientists = new TreeSet<ScientistVO>();

        for (int i = 0; i < proposals.length; i++) {
            ProposalVO proposalVO = proposals[i];
            for (int j = 0; j < proposalVO.getProposalSubmissionVO().getGradingVOs().size(); j++) {
                GradingVO gradingVO = (GradingVO) proposalVO.getProposalSubmissionVO().getGradingVOs().get(j);
                scientists.add(gradingVO.getScientist());
        	}
        }
        List<ScientistVO> vos = new ArrayList<ScientistVO>();
        Iterator iterator = scientists.iterator();
        while (iterator.hasNext() ) {
        	ScientistVO scientistVO = (ScientistVO) iterator.next();
        	vos.add(scientistVO);
        }
        
        return vos;
    }

    /**
     * Finds a proposal's pk by category and category code.
     *
     * @param category
     * @param number
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public Long getProposalPkByCategAndCounter(String category,
            Integer number) throws FinderException {
        // The pk is read from the entity's data without loading any linked objects. A missing
        // proposal surfaces as the finder's own exception, while a naming failure becomes a
        // generic FinderException.
        Long proposalPk;
        ProposalVO proposalVO = null;
        ProposalEntityLocal proposal = null;
        try {
            proposal = getHome().findByCategoryCodeAndCounter(category, number);

            proposalVO = proposal.getData();
            proposalPk = proposalVO.getPk();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
        return proposalPk;
    }

    /**
     * Finds, loads proposals and all linked objects.
     *
     * @param proposalPks
     * @param withSamples
     * @param withExperiments
     * @param withParticipants
     * @param withScientist
     * @param withLaboratory
     * @param withCountry
     * @param withMP
     * @return
     * @ @ejb.interface-method
     */
    public ProposalVO[] findProposalsByPk(Long[] proposalPks,
            boolean withSamples, boolean withExperiments,
            boolean withParticipants, boolean withScientist,
            boolean withLaboratory, boolean withCountry,
            boolean withMP, boolean withSubmission, boolean withExpCategory,
            boolean withPropComments,
            boolean withReports) throws FinderException, Exception {
    	MISCheckUtils.assertArrayParam(proposalPks, "proposalPks");
        ProposalVO[] result = new ProposalVO[proposalPks.length];
        boolean withReviewProcessInfo = false;
        // When comments are wanted and the user is in TEST_PRP, review process info is switched on
        // and the submission is forced on as well, overriding the caller's withSubmission. In
        // setLinkedVOs, review process info is only fetched as part of the submission lookup, so
        // it needs the submission.
        if (withPropComments) {
        	final ServiceLocator serviceLocator = ServiceLocator.getInstance();	
			AuthorizationServiceLocal autService = (AuthorizationServiceLocal) serviceLocator
        		.getService(AuthorizationServiceLocalHome.class);
        	if (autService.isUserMember("TEST_PRP")) {
        		// for proposal comment lists : get information on review process
        		withReviewProcessInfo = true;
        		withSubmission = true;
        	}
        }
        // Participants are loaded without the obsolete-scientist filter. BMFSG forms, relevant
        // reports and sent letters are passed as constant false, so they are never loaded by this
        // overload.
        for (int i = 0; i < proposalPks.length; i++) {
            result[i] = this.findProposalByPk(proposalPks[i], withSamples,
                    withExperiments, withParticipants, withScientist,
                    withLaboratory, withCountry, withMP, withSubmission,
                    withExpCategory, withPropComments, false,
                    false, // withBMFSGForms
                    withReports, false, // withRelevantReports
                    withReviewProcessInfo,
					false); // withSentLetters
        }
        return result;
    }

    /**
     * Checks the parameters and returns an array of 20 empty slots.
     *
     * @param proposalCategoryCode
     * @param proposalRound
     * @return
     * @ @ejb.interface-method
     */
    public ProposalVO[] findByProposalByCategoryAndRound(String proposalCategoryCode,
    		String proposalRound) throws FinderException {
    	MISCheckUtils.assertParam(proposalCategoryCode, "proposalCategoryCode");
    	MISCheckUtils.assertParam(proposalRound, "proposalRound");
    	ProposalVO[] result = new ProposalVO[20];

        return result;
    }

    /**
     * Finds proposals using the criteria that are common to all BAGP views.
     *
     * @return
     * @ @ejb.interface-method
     */
    public ProposalVO[] findBAGProposals(String[] categoryCounters,
            String rounds, String[] dates, int orderById,
            boolean withSamples, boolean withExperiments,
            boolean withParticipants, boolean withScientist,
            boolean withLaboratory, boolean withCountry,
            boolean withMP, boolean withSubmission, 
            boolean withExpCategory, boolean withPropComments)
            throws FinderException {
        try {
            // The entity finder takes the category counters, rounds and dates plus an ordering id.
            // Links follow the caller's flags, while reports, forms, review info, operation mode
            // and letters stay off.
            Collection proposals = getHome().findByRefsBlsRdsDates(
                    categoryCounters, rounds, dates, orderById);
            ProposalVO[] results = getProposalVOs(proposals);
            setLinkedVOs(results, 
                    withSamples, 
                    withExperiments,
                    withParticipants, 
                    withScientist, 
                    withLaboratory,
                    withCountry, 
                    withMP,
                    withSubmission, 
                    withExpCategory,
                    withPropComments,
                    false, // loadOnlyIfScientistNotObsolete
                    false, // withBMFSGForms
                    false, // withReports
                    false, // withRelevantReports
                    false, // withReviewProcessInfo
					false, // withOpmode
					false); // withSentLetters
            
            return results;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * Retrieves proposals with allocated BAG groups.
     *
     * @param isContinuableOnly
     * @param withSamples
     * @param withExperiments
     * @param withParticipants
     * @param withScientist
     * @param withLaboratory
     * @param withCountry
     * @param withMP
     * @return
     * @ @ejb.interface-method
     */
    public ProposalVO[] findBAGProposalsByBAGGroup(boolean isContinuableOnly,
            boolean withSamples, boolean withExperiments,
            boolean withParticipants, boolean withScientist,
            boolean withLaboratory, boolean withCountry,
            boolean withMP, boolean withSubmission, 
            boolean withExpCategory,
    		boolean withPropComments)
            throws FinderException {
    	ProposalVO[] results;

        try {
        	// Only the caller's flags pick the links. setLinkedVOs still resolves the BAG group
        	// object of each proposal on its own, because that step runs for every proposal that
        	// has a group id.
        	results =  getProposalVOs(getHome().findProposalsByBAGGroup(isContinuableOnly));
            setLinkedVOs(results, 
                    withSamples, 
                    withExperiments,
                    withParticipants, 
                    withScientist, 
                    withLaboratory,
                    withCountry, 
                    withMP,
                    withSubmission, 
                    withExpCategory,
                    withPropComments,
                    false, // loadOnlyIfScientistNotObsolete
                    false, // withBMFSGForms
                    false, // withReports
                    false, // withRelevantReports
                    false, // withReviewProcessInfo
					false, // withOpmode
					false); // withSentLetters
			
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
        return results;
    }

    public ProposalVO[] findProposalsBmfsgfNeeded(
    		Integer roundMonth, Integer roundYear,
            boolean withSamples, boolean withExperiments,
            boolean withParticipants, boolean withScientist,
            boolean withLaboratory, boolean withCountry,
            boolean withMP, 
            boolean withSubmission, 
            boolean withExpCategory,
			boolean withPropComments,
			boolean withBMFSGForms
            ) throws FinderException {
    	ProposalVO[] results;
        try {
            // BMFSG forms are requested with a constant true, whatever withBMFSGForms says.
            // setLinkedVOs still loads a form only for proposals whose BMFSG authorization flag is
            // set.
            Collection proposals = getHome().findProposalsByBmfsgfNeeded(roundMonth, roundYear);
            results = getProposalVOs(proposals);
            setLinkedVOs(results, 
                    withSamples, 
                    withExperiments,
                    withParticipants, 
                    withScientist, 
                    withLaboratory,
                    withCountry, 
                    withMP, 
                    withSubmission, 
                    withExpCategory,
                    withPropComments,
                    false, // loadOnlyIfScientistNotObsolete
                    true, // withBMFSGForms
                    false, // withReports
                    false, // withRelevantReports
                    false, // withReviewProcessInfo
					false, // withOpmode
					false); // withSentLetters
            
            
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
        return results;
    }


    public ProposalVO[] findProposalsBmfsgfAuthorized(
    		Integer roundMonth, Integer roundYear,
            boolean withSamples, boolean withExperiments,
            boolean withParticipants, boolean withScientist,
            boolean withLaboratory, boolean withCountry,
            boolean withMP, 
            boolean withSubmission, 
            boolean withExpCategory, boolean withPropComments,
			boolean withBMFSGForms) throws FinderException {
    	ProposalVO[] results;
        try {
            // Unlike the finder above, here the caller's withBMFSGForms decides whether forms are
            // attached. They are attached only to proposals flagged as BMFSG-authorized.
            Collection proposals = getHome().findProposalsByBmfsgfAuthorized(roundMonth, roundYear);
            results = getProposalVOs(proposals);
            setLinkedVOs(results, 
                    withSamples, 
                    withExperiments,
                    withParticipants, 
                    withScientist, 
                    withLaboratory,
                    withCountry, 
                    withMP, 
                    withSubmission, 
                    withExpCategory,
                    withPropComments,
                    false, // loadOnlyIfScientistNotObsolete
                    withBMFSGForms, // with form
                    false, // withReports
                    false, // withRelevantReports
                    false, // withReviewProcessInfo
					false, // withOpmode
					false); // withSentLetters
            
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
        return results;
    }

    public ProposalVO[] findProposalsBmfsgfAuthorizedByCounterRange(
    		String category, Integer counterMin, Integer counterMax,
            boolean withSamples, boolean withExperiments,
            boolean withParticipants, boolean withScientist,
            boolean withLaboratory, boolean withCountry,
            boolean withMP, boolean withSubmission, 
            boolean withExpCategory, boolean withPropComments,
			boolean withBMFSGForms
    		) throws FinderException {
    	ProposalVO[] results;
        try {
            // Selects the authorized proposals of one category whose counter lies between
            // counterMin and counterMax. The entity finder decides whether the bounds are
            // inclusive.
            Collection proposals = getHome().findProposalsByBmfsgfAuthorizedByCounterRange(category, counterMin, counterMax);
            results = getProposalVOs(proposals);
            setLinkedVOs(results, 
                    withSamples, 
                    withExperiments,
                    withParticipants, 
                    withScientist, 
                    withLaboratory,
                    withCountry, 
                    withMP, 
                    withSubmission, 
                    withExpCategory,
                    withPropComments,
                    false, // loadOnlyIfScientistNotObsolete
                    withBMFSGForms, // with form
                    false, // withReports
                    false, // withRelevantReports
                    false, // withReviewProcessInfo
					false, // withOpmode
					false); // withSentLetters
	            
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
        return results;
    }

    public ProposalVO[] findProposalsBmfsgfAuthorizedByCategCodeAndCounter(
    		String[] categCodeAndCounterList,
            boolean withSamples, boolean withExperiments,
            boolean withParticipants, boolean withScientist,
            boolean withLaboratory, boolean withCountry,
            boolean withMP, boolean withSubmission, 
            boolean withExpCategory, boolean withPropComments,
			boolean withBMFSGForms
    		) throws FinderException {
    	ProposalVO[] results;
        try {
            // Each entry of the list is a category-code-and-counter reference read by the entity
            // finder. Links follow the same rules as in the other BMFSG finders.
            Collection proposals = getHome().findProposalsByBmfsgfAuthorizedByCategCodeAndCounter(categCodeAndCounterList);
            results = getProposalVOs(proposals);
            setLinkedVOs(results, 
                    withSamples, 
                    withExperiments,
                    withParticipants, 
                    withScientist, 
                    withLaboratory,
                    withCountry, 
                    withMP, 
                    withSubmission, 
                    withExpCategory,
                    withPropComments,
                    false, // loadOnlyIfScientistNotObsolete
                    withBMFSGForms, // with forms
                    false, // withReports
                    false, // withRelevantReports
                    false, // withReviewProcessInfo
					false, // withOpmode
					false); // withSentLetters
            
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
        return results;
    }

    /**
     * Finds the proposals having experiments in the given round, optionally
     * restricted to a beamline and to allocated experiments.
     *
     * @param roundMonth
     * @param roundYear
     * @param beamlinePk
     * @param onlyAllocated
     * @return
     * @ @ejb.interface-method
     */
    public ProposalVO[] findProposalsForExperiments(Integer roundMonth,
            Integer roundYear, Long beamlinePk, boolean onlyAllocated,
            boolean withSamples, boolean withExperiments,
            boolean withParticipants, boolean withScientist,
            boolean withLaboratory, boolean withCountry,
            boolean withMP, boolean withSubmission, 
            boolean withExpCategory,
			boolean withPropComments) throws FinderException {
        try {
            // beamlinePk and onlyAllocated narrow the selection inside the entity finder. The
            // experiments themselves are attached only when withExperiments is true.
            Collection proposals = getHome().findProposalsForExperiments(
            		roundMonth, roundYear, beamlinePk, onlyAllocated);
            ProposalVO[] results = getProposalVOs(proposals);
            setLinkedVOs(results, 
                    withSamples, 
                    withExperiments,
                    withParticipants,
                    withScientist, 
                    withLaboratory, 
                    withCountry,
                    withMP,
                    withSubmission, 
                    withExpCategory,
                    withPropComments,
                    false, // loadOnlyIfScientistNotObsolete
                    false, // withBMFSGForms
                    false, // withReports
                    false, // withRelevantReports
                    false, // withReviewProcessInfo
					false, // withOpmode
					false); // withSentLetters
            
            return results;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }

    }

    /**
     * Finds a proposal by the {@link ProposalSubmissionVO} pk.
     *
     * @param proposalSubmissionPk
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public ProposalVO findProposalByProposalSubmissionPk(
            Long proposalSubmissionPk, boolean withSamples,
            boolean withExperiments, boolean withParticipants,
            boolean withScientist, boolean withLaboratory,
            boolean withCountry, boolean withMP, boolean withSubmission,
            boolean withExpCategory, boolean withPropComments)
            throws FinderException {

        ProposalVO proposalVO = null;
        ProposalEntityLocal proposal = null;
        try {
            // Finds the proposal created from a given submission. A missing one raises the
            // finder's own exception, not the generic message.
            proposal = getHome().findByProposalSubmissionPK(
                    proposalSubmissionPk);
            proposalVO = proposal.getData();
            setLinkedVOs(proposalVO, withSamples, withExperiments,
                    withParticipants, withScientist, withLaboratory,
                    withCountry, withMP, withSubmission, 
                    withExpCategory,
                    withPropComments,
                    false, // loadOnlyIfScientistNotObsolete
                    false, // withBMFSGForms
                    false, // withReports
                    false, // withRelevantReports
                    false, // withReviewProcessInfo
					false, // withOpmode
					false); // withSentLetters
            
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
        return proposalVO;
    }

    /**
     * @ejb.interface-method
     */
    public ProposalVO[] findProposalsByComplexParams(Long[] mainProposerPks,
            Long[] proposerPks, Long[] userPks,
            boolean showHiddenProposals, Long[] beamlinePks,
            String[] categories, Integer[] counterStarts,
            Integer[] counterEnds, Integer[] roundMonthStarts,
            Integer[] roundYearStarts, Integer[] roundMonthEnds,
            Integer[] roundYearEnds, String[] labCountryCodes,
            Boolean reportReceived, Boolean oldScmats,
            boolean withSamples, boolean withExperiments,
            boolean withParticipants, boolean withScientist,
            boolean withLaboratory, boolean withCountry,
            boolean withMP, boolean withSubmission, 
            boolean withExpCategory,  
            boolean withPropComments) throws FinderException {
        try {
            // All criteria arrays go to the entity finder unchanged, and the results keep the
            // finder's order.
            Collection locals = getHome().findProposalsByComplexParams(
                    mainProposerPks, proposerPks, userPks, showHiddenProposals,
                    beamlinePks, categories, counterStarts, counterEnds,
                    roundMonthStarts, roundYearStarts, roundMonthEnds,
                    roundYearEnds, labCountryCodes, reportReceived, oldScmats);
            ProposalVO[] vos = getProposalVOs(locals);
            setLinkedVOs(vos, 
                    withSamples, 
                    withExperiments, 
                    withParticipants,
                    withScientist, 
                    withLaboratory, 
                    withCountry, 
                    withMP, 
                    withSubmission, 
                    withExpCategory,
                    withPropComments,
                    false, // loadOnlyIfScientistNotObsolete
                    false, // withBMFSGForms
                    false, // withReports
                    false, // withRelevantReports
                    false, // withReviewProcessInfo
					false, // withOpmode
					false); // withSentLetters
            
            return vos;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * @ejb.interface-method
     */
    public ProposalVO[] findProposalsByComplexParams(Long[] scientistPks,
            boolean showHiddenProposals, Long[] beamlinePks,
            String[] categories, Integer[] counterStarts,
            Integer[] counterEnds, Integer[] roundMonthStarts,
            Integer[] roundYearStarts, Integer[] roundMonthEnds,
            Integer[] roundYearEnds, String[] labCountryCodes,
            Boolean reportReceived, Boolean oldScmats, boolean withSamples,
            boolean withExperiments, boolean withParticipants,
            boolean withScientist, boolean withLaboratory,
            boolean withCountry, boolean withMP, boolean withSubmission,
            boolean withExpCategory,  boolean withPropComments,
            int maxOfproposalsReturned, boolean withUsers,
			boolean withBMFSGForms)
            throws FinderException {
        try {
            Collection locals = getHome().findProposalsByComplexParams(
                    scientistPks, showHiddenProposals, beamlinePks, categories,
                    counterStarts, counterEnds, roundMonthStarts,
                    roundYearStarts, roundMonthEnds, roundYearEnds,
                    labCountryCodes, reportReceived, oldScmats, withUsers);
            ProposalVO[] vos = getProposalVOs(locals);
            ProposalVO[] vosToLink = null;
            // A limit below 1 means no limit, and a limit above the number of proposals found is
            // cut down to that number. Example: with 50 found, limit 0 gives 50, limit 10 gives
            // the first 10 and limit 80 gives 50. Only the kept proposals get their links loaded,
            // so the limit also caps the number of service calls.
            if (maxOfproposalsReturned < 1) {
	            maxOfproposalsReturned = vos.length;
            }
            if (maxOfproposalsReturned > vos.length) {
	            maxOfproposalsReturned = vos.length;
            }
            vosToLink = new ProposalVO[maxOfproposalsReturned];
            for (int i = 0; i < vosToLink.length; i++) {
			    ProposalVO proposalVO = vos[i];
			    vosToLink[i] = proposalVO;
			}
            setLinkedVOs(vosToLink, withSamples, withExperiments, withParticipants,
                    withScientist, withLaboratory, withCountry, withMP, withSubmission,
                    withExpCategory, withPropComments,
                    false, // loadOnlyIfScientistNotObsolete
                    withBMFSGForms, false, // withReports
                    false, // withRelevantReports
                    false, // withReviewProcessInfo
					false, // withOpmode
					false); // withSentLetters
            return vosToLink;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * Finds the proposals that are continuations of a given proposal submission.
     *
     * @param proposalSubmissionPk
     * @param nbOfProposals
     * @param withExperiments
     * @param withParticipants
     * @param withScientist
     * @param withLaboratory
     * @param withCountry
     * @return
     * @ejb.interface-method
     */
    public ProposalVO[] findContinuationsByProposalSubmissionPk(
            Long proposalSubmissionPk, int nbOfProposals,
    		boolean withExperiments,
            boolean withParticipants, boolean withScientist,
            boolean withLaboratory, boolean withCountry)
            throws FinderException {
        try {
            // nbOfProposals is handed to the continuation finder. The submission is always loaded
            // for each continuation, while samples, main proposers, the category and comments are
            // not.
            Collection locals = getHome().findContinuationProposals(
                    proposalSubmissionPk, nbOfProposals);
            ProposalVO[] vos = getProposalVOs(locals);
            setLinkedVOs(vos, 
            		false, // withSamples
                    withExperiments,
                    withParticipants,
                    withScientist,
                    withLaboratory,
                    withCountry,
                    false, // withMP
                    true, // withSubmission
                    false, // withExpCategory
                    false, // withPropComments
                    false, // loadOnlyIfScientistNotObsolete
                    false, // withBMFSGForms
                    false, // withReports
                    false, // withRelevantReports
                    false, // withReviewProcessInfo
					false, // withOpmode
					false); // withSentLetters
            return vos;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * @ejb.interface-method
     */
    public String getProposalPdfLink(Long proposalPk) throws FinderException {
        try {
            // Only the submission is loaded. When the proposal has none attached, the method
            // returns null without asking the submission service for a link.
            ProposalVO vo = findProposalByPk(proposalPk, // proposalPk
                    false, // withSamples
                    false, // withExperiments
                    false, // withParticipants
                    false, // withScientist
                    false, // withLaboratory
                    false, // withCountry
                    false, // withMP
                    true, // withSubmission
                    false, // withExpCategory
                    false, // withPropComments
                    false, // loadOnlyIfScientistNotObsolete
                    false, // withBMFSGForms
                    false, // withReports
                    false, // withRelevantReports
                    false, // withReviewProcessInfo
					false); // withSentLetters
            
            if (vo.getProposalSubmissionVO() == null) {
                return null;
            } else {
                ProposalSubmissionServiceLocal service = (ProposalSubmissionServiceLocal) ServiceLocator
                        .getInstance().getService(
                                ProposalSubmissionServiceLocalHome.class);
                return service.getProposalSubmissionPdfLink(vo
                        .getProposalSubmissionVO().getPk());
            }
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            throw new FinderException(
                    "Could not create one of the needed beans");
        }
    }

    /**
     * @param startDateStr
     * @param endDateStr
     * @return
     * @throws FinderException
     * @throws CreateException
     * @ @ejb.interface-method
     */
    public long[] findNewMXProposalPKs(String startDateStr, String endDateStr)
            throws FinderException, CreateException {
        // Both dates are required and must parse through MISDateUtils.stringToSQLDate. A null or
        // unparsable value raises ObjectNotFoundException, a FinderException subtype, before the
        // entity home is used.
        if (startDateStr == null) {
            LOG.error("findNewMXProposalPKs: startDateStr is null");
            throw new ObjectNotFoundException("Start date is null");
        }
        Date startDate = null;
        try {
            startDate = MISDateUtils.stringToSQLDate(startDateStr);
        } catch (ParseException e) {
            LOG.error("findNewMXProposalPKs: startDateStr=" + startDateStr
                    + " is no date", e);
            throw new ObjectNotFoundException("Start date is no date");
        }
        if (endDateStr == null) {
            LOG.error("findNewMXProposalPKs: endDateStr is null");
            throw new ObjectNotFoundException("End date is null");
        }
        Date endDate = null;
        try {
            endDate = MISDateUtils.stringToSQLDate(endDateStr);
        } catch (ParseException e) {
            LOG.error("findNewMXProposalPKs: endDateStr=" + endDateStr
                    + " is no date", e);
            throw new ObjectNotFoundException("End date is no date");
        }

        // The array is sized from the collection and filled in iteration order, so an empty result
        // gives a zero-length array.
        long[] results = new long[0];
        try {
            Collection newProposals = getHome().findNewOrModifiedMXProposals(
                    startDate, endDate);
            results = new long[newProposals.size()];
            int i = 0;
            for (Iterator it = newProposals.iterator(); it.hasNext(); ) {
                ProposalEntityLocal proposal = (ProposalEntityLocal) it.next();
                results[i++] = proposal.getPk();
            }
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
        return results;
    }

    /**
     * Retrieves a PDF file as an Array of bytes with all the BAG groups.
     *
     * @return An Array of bytes containing the PDF file. If an exception was
     *         caught it returns null
     */
    public byte[] generateBAGGroupsPDF() {
        byte[] pdf;
        try {
            // Every proposal that has a BAG group (isContinuableOnly false) is loaded with its
            // participants, their scientists and the main proposers, then handed to the PDF
            // generator. Any exception is logged by its message only and turned into a null
            // return, so callers must check for null.
            ProposalVO[] proposals = findBAGProposalsByBAGGroup(false, // isContinuableOnly
                    false, // withSamples
                    false, // withExperiments
                    true, // withParticipants
                    true, // withScientist
                    false, // withLaboratory
                    false, // withCountry
                    true, // withMP
                    false, // withSubmission
                    false, // withExpCategory
                    false); // withPropComments
                    
            pdf = BAGGroupsPDFGenerator.getInstance().createPDF(proposals);
        } catch (Exception e) {
            LOG.error("generatePDF: " + e.getMessage());
            return null;
        }
        return pdf;
    }

    /**
     * Checks with the AuthorizationService if the given user has access to the
     * given Proposal.
     *
     * @param proposalPk
     * @param userPk     optional
     * @throws AccessDeniedException
     */
    private void checkProposalAccess(Long proposalPk, Long userPk)
            throws AccessDeniedException {
        // The authorization service makes the decision; when userPk is null, no explicit user is
        // passed on. Every failure path marks rollback-only before throwing. A failure to create
        // or look up the authorization service is reported as AccessDeniedException, so an
        // unreachable service denies the write instead of letting it through.
        try {
            AuthorizationServiceLocal autService = (AuthorizationServiceLocal) ServiceLocator
                    .getInstance().getService(
                            AuthorizationServiceLocalHome.class);
            autService.checkUserRightToModifyProposal(proposalPk, userPk);
        } catch (AccessDeniedException e) {
            LOG.warn("Access denied for user", e);
            context.setRollbackOnly();
            throw e;
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            context.setRollbackOnly();
            throw new AccessDeniedException(
                    "Could not create one of the needed beans");
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new AccessDeniedException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * Gets the home interface of the proposal entity.
     *
     * @return the home interface
     * @throws NamingException
     */
    private ProposalEntityLocalHome getHome() throws NamingException {
        // Each call asks the ServiceLocator for the proposal entity home. Callers convert its
        // NamingException into their own exception types.
        return (ProposalEntityLocalHome) ServiceLocator.getInstance().getHome(
                ProposalEntityLocalHome.class);
    }

    /**
     * Retrieves the VOs of the regarding collection.
     *
     * @param proposals
     * @return
     * @throws FinderException
     */
    private ProposalVO[] getProposalVOs(Collection proposals)
            throws FinderException {

        // Converts each entity in the collection to its value object, in iteration order; an empty
        // collection gives a zero-length array. The collection must not be null, since size() is
        // called on it.
        ArrayList results = new ArrayList();

        if (proposals.size() > 0) {
            for (Iterator it = proposals.iterator(); it.hasNext();
                ) {
                results.add(((ProposalEntityLocal) it.next()).getData());
            }
        }

        // The debug dump is guarded because beansToString walks the whole list.
        if (LOG.isDebugEnabled()) {
            LOG.debug("getProposalVOs: added following proposalVOs="
                    + MISBeanUtils.beansToString(results));
        }

        // toArray fills the pre-sized array directly, since it has exactly results.size() slots.
        ProposalVO[] tmpResults = new ProposalVO[results.size()];
        ProposalVO[] resultVOs = (ProposalVO[]) results.toArray(tmpResults);
        return resultVOs;
    }

    /**
     * Sets the given proposal's linked objects.
     *
     * @param proposalVO
     * @throws FinderException
     */
    private void setLinkedVOs(ProposalVO proposalVO, boolean withSamples,
            boolean withExperiments, boolean withParticipants,
            boolean withScientist, boolean withLaboratory,
            boolean withCountry, boolean withMP, boolean withSubmission,
            boolean withExpCategory, 
            boolean withPropComments,
            boolean loadOnlyIfScientistNotObsolete,
            boolean withBMFSGForms,
            boolean withReports, boolean withRelevantReports,
            boolean withReviewProcessInfo,
			boolean withOpmode, boolean withSentLetters)
            throws FinderException {
        // The steps run in a fixed order, and each one calls its service only when its flag is
        // set. A failing step aborts the remaining ones, except the comment and letter steps,
        // which catch their own errors.
        try {
            final ServiceLocator serviceLocator = ServiceLocator.getInstance();
            final Ejb3ServiceLocator ejb3ServiceLocator = Ejb3ServiceLocator
                    .getInstance();
            // The operation mode is stored on the proposal as a number; its int value is widened
            // to Long to look up the OpmodeVO. Nothing is set when the proposal has no operation
            // mode.
            if (withOpmode) {
    			if (proposalVO.getOperationMode() != null) {
    	            OpmodeServiceLocal opmodeService = (OpmodeServiceLocal) serviceLocator
    			            .getService(OpmodeServiceLocalHome.class);
    			    OpmodeVO opmodeVO = opmodeService
    			            .findOpmodeByPk(new Long(proposalVO.getOperationMode()
    			                    .intValue()));
                    proposalVO.setOpmodeVO(opmodeVO);
    	        }
    		}
            if (withSamples) {
                SampleSheetServiceLocal sampleService = (SampleSheetServiceLocal) serviceLocator
                        .getService(SampleSheetServiceLocalHome.class);
                SampleSheetVO[] samplesheets = sampleService
                        .findSamplesForProposal(proposalVO.getPk(),
                                                                   false, false);
                proposalVO.setSamplesheets(samplesheets);
            }
            // withSamples is reused as the experiment service's withSample flag, so samples
            // requested at proposal level are also attached to each experiment. The elapsed time
            // of this step is logged at info level.
            if (withExperiments) {
            	Long tDebut = System.currentTimeMillis();
                ExperimentServiceLocal expService = (ExperimentServiceLocal) serviceLocator
                        .getService(ExperimentServiceLocalHome.class);
                ExperimentVO[] expVOs = expService.findExperimentsForProposal(proposalVO.getPk(),
                        // linked vos
                        false, // with proposal
                        true, // withBeamline
                        true, // withBLSetup
                        withSamples, // withSample
                        false); // withSampleType
                proposalVO.setExperiments(expVOs);
				Long tTotal = System.currentTimeMillis() - tDebut;
				LOG.info("proposal setLinkedVOs withExperiments time: " + tTotal.toString() + "ms");
            }
            // Loading is skipped when the proposal has no submission pk. withRelevantReports and
            // withReviewProcessInfo only take effect through this call, so without withSubmission
            // they load nothing.
            if (withSubmission) {
	            if (proposalVO.getProposalSubmissionPk() != null) {
	                ProposalSubmissionServiceLocal submissionService = (ProposalSubmissionServiceLocal) serviceLocator
	                        .getService(ProposalSubmissionServiceLocalHome.class);
	                proposalVO
	                        .setProposalSubmissionVO(submissionService
	                                .findProposalSubmissionByPk(proposalVO
	                                                .getProposalSubmissionPk(),
	                                        // findProposalSubmissionByPk parameters
	                                        false, // withProposal
	                                        withRelevantReports, // withRelevantReportsForContinuations
	                                        false, // withContinuations
	                                        true, // withParticipants
	                                        true, // withOutsideScientist
	                                        false, // withMainProposer
	                                        false, // withLaboratory
	                                        false, // withCountry
	                                        false, // withSample
	                                        false, // withBeamline
	                                        false, // withExpGroup
	                                        false, // withExpCategory
	                                        true, // withRegisteredParticipants
	                                        false, // withExternalLabs
	                                        true, // withNonContinuableReason
	                                        false, // withComments
	                                        false, // withGradings
	                                        withReviewProcessInfo)); // withReviewProcessInfo
	            }
            }
            // withParticipants wins over withMP: with both set, the full participant list is
            // loaded, and with only withMP just the main proposers go into the same participants
            // field. withScientist, withLaboratory and withCountry shape only these participant
            // lookups, and loadOnlyIfScientistNotObsolete applies only to the full list.
            if (withParticipants || withMP) {
                ProposalParticipantServiceLocal participantService = (ProposalParticipantServiceLocal) serviceLocator
                        .getService(ProposalParticipantServiceLocalHome.class);
                if (withParticipants) {
                proposalVO
                        .setParticipants(participantService
                                    .findProposalParticipantsForProposal(
                                            proposalVO.getPk(),
                                            loadOnlyIfScientistNotObsolete,
                                            false, // withLinkedEntities
                                            false, // withProposal
                                            withScientist, withLaboratory,
                                            withCountry));
                } else {
                    proposalVO
                                            .setParticipants(participantService
                                                    .findMainProposersForProposal(
                                                            proposalVO.getPk(),
                                                            false, // withLinkedEntities
                                                            false, // withProposal
                                                            withScientist,
                                                            withLaboratory,
                                                            withCountry));
                    
                }
            }
            // The category object is found by the proposal's category pk.
            if (withExpCategory) {
                ExpCategoryServiceLocal expCategService = (ExpCategoryServiceLocal) serviceLocator
                        .getService(ExpCategoryServiceLocalHome.class);
                proposalVO.setCategoryVO(expCategService
                        .findExpCategoryByPk(proposalVO.getCategoryPk()));
            }
            // Two comment sources are read: the older proposal-comment service for all comments,
            // then the newer service for comments of type S, which are stored as safety comments.
            if (withPropComments) {
                ProposalCommentServiceLocal propCommentService = (ProposalCommentServiceLocal) serviceLocator
                        .getService(ProposalCommentServiceLocalHome.class);
                proposalVO
                        .setProposalComments(propCommentService
                                    .findAllProposalCommentsForProposal(
                                    	proposalVO.getPk()));
                ProposalCommentNewService proposalCommentNewService = (ProposalCommentNewService) ejb3ServiceLocator
                        .getLocalService(ProposalCommentNewService.class);
                // A failing safety-comment query is only logged, so the other links still load and
                // the safety comments keep the value they had. A null result gives an empty list.
                try {
                    ProposalCommentNewVO[] comments = proposalCommentNewService.findByProposalAndTypeComment(
                    		proposalVO.getPk(),
                            CommentVO.CommentType.S);
    				proposalVO.setSafetyComments(new ArrayList());
    				if (comments != null) {
    					proposalVO.setSafetyComments(Arrays.asList(comments));
    				}
                } catch (Exception e) {
                	LOG.error("error " + e);
                }
            }
            // Sent letters are set only when at least one exists. A failing lookup is logged at
            // info level and ignored, so the field keeps the value it had.
            if (withSentLetters) {
                ProposalLetterService proposalLetterService = (ProposalLetterService) ejb3ServiceLocator
                        .getLocalService(ProposalLetterService.class);
                try {
                	ProposalLetterVO[] letters = proposalLetterService.findByProposalPkOnly(proposalVO.getPk());
                	if (letters != null && letters.length > 0) {
                		proposalVO.setSentLetters(letters);
                	}
                } catch (Exception e) {
                	if (LOG.isInfoEnabled()) {
                		LOG.info("No  letter found for proposal pk " + proposalVO.getPk());
                	}
                }
                FlexTextService flexTextService = (FlexTextService) ejb3ServiceLocator
                        .getLocalService(FlexTextService.class);
                ProposalLetterVO[] safetyLetters = null;
                Long safetyLetterPk = null;
                // The type of the safety letter template is tried first. When the proposal has no
                // letter of that type, the type of the safety email template is tried. If the
                // letter template has no type, no lookup is made. Element 0 of the result becomes
                // the most recent safety letter, and any failure only logs the type pk last tried.
                try {
					FlexTextVO letterVO = flexTextService.findSafetyLetter();
					if (letterVO.getFlexTextTypeVO() != null) {
						safetyLetterPk = flexTextService.findSafetyLetter().getFlexTextTypeVO().getPk();
						safetyLetters = proposalLetterService.findByProposalAndLetterType(proposalVO.getPk(),safetyLetterPk);
						if (safetyLetters == null || safetyLetters.length < 1) {
							safetyLetterPk = flexTextService.findSafetyLetterEmail().getFlexTextTypeVO().getPk();
							safetyLetters = proposalLetterService.findByProposalAndLetterType(proposalVO.getPk(),safetyLetterPk);
						}
					}
                } catch (Exception e) {
                	if (LOG.isInfoEnabled()) {
                		LOG.info("No safety letter found for pk " + safetyLetterPk);
                	}
                }
				if (safetyLetters != null && safetyLetters.length > 0) {
					proposalVO.setMostRecentSafetyLetter(safetyLetters[0]);
				}
            }
            // Forms are fetched only for proposals whose BMFSG authorization flag is true, even
            // when withBMFSGForms is set. Unlike the comment and letter steps, a failure here
            // stops the whole call with a FinderException.
            if (withBMFSGForms && proposalVO.getBmfsgfAuthorized()) {
            	BmfsgFormService bmfsgFormService = (BmfsgFormService) ejb3ServiceLocator
		                .getRemoteService(BmfsgFormService.class);
            	BmfsgFormVO bmfsgFormVO = null;
                try {
					bmfsgFormVO = bmfsgFormService.findByProposalPk(proposalVO.getPk());
					proposalVO.setBmfsgFormVO(bmfsgFormVO);
                } catch (Exception e) {
                	LOG.error("Could not create the needed bean for BmfsgForm", e);
	                throw new FinderException(
	                		"Could not create o  the needed bean or BmfsgForm");
                }
            }
            // Reports are loaded without their submissions, experiments or beamlines.
            if (withReports) {
                ReportServiceLocal reportService = (ReportServiceLocal) serviceLocator
                        .getService(ReportServiceLocalHome.class);
                proposalVO.setReports(reportService.findReportsForProposal(
                        proposalVO.getPk(), 
                        false, // boolean withProposalSubmissions,
                        false, // boolean withExperiments
                        false // boolean withBeamline
                        ));
            }
            if (withReviewProcessInfo) {
            	final ServiceLocator serviceLocator2 = ServiceLocator.getInstance();
    			AuthorizationServiceLocal autService = (AuthorizationServiceLocal) serviceLocator2
            		.getService(AuthorizationServiceLocalHome.class);
            	if (autService.isUserMember("TEST_PRP")) {
	            }
            }
            
            
            // This step runs whatever the flags are. When the proposal has a group id, all groups
            // are fetched and scanned for that id, and the last match wins. When there is no id or
            // no match, the group object is set to null.
            BAGGroupVO bagGroupVO = null;
            if (proposalVO.getBAGGroup() != null) {
                BAGGroupServiceLocal bagGroupService = (BAGGroupServiceLocal) serviceLocator
		                .getService(BAGGroupServiceLocalHome.class);
		        BAGGroupVO[] bagGroups = bagGroupService.findAll();
		        for (int i = 0; i < bagGroups.length; i++) {
		            if (proposalVO.getBAGGroup().equals(bagGroups[i].getId())) {
		                bagGroupVO = bagGroups[i];
		            }
		        }
            }
            proposalVO.setBagGroupVO(bagGroupVO);
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            throw new FinderException(
                    "Could not create one of the needed beans");
        } catch (Exception e) {
            LOG.error("Exception during setting of links", e);
            throw new FinderException(
                    "Exception during setting of links");
		}
        
    }

    /**
     * Sets the given proposals' linked objects.
     *
     * @param vos Array of ProposalVOs
     * @throws FinderException
     */
    private void setLinkedVOs(ProposalVO[] vos, boolean withSamples,
            boolean withExperiments, boolean withParticipants,
            boolean withScientist, boolean withLaboratory,
            boolean withCountry, boolean withMP, boolean withSubmission, 
            boolean withExpCategory,
			boolean withPropComments,
            boolean loadOnlyIfScientistNotObsolete,
            boolean withBMFSGForms,
            boolean withReports, boolean withRelevantReports,
            boolean withReviewProcessInfo,
			boolean withOpmode, boolean withSentLetters)
            throws FinderException {
    	// The single-proposal version is applied to each element in array order, and a null or
    	// empty array does nothing. The total time is logged at info level in every case,
    	// including the empty one.
    	Long tDebut = System.currentTimeMillis();
        if (vos != null) {
            if (vos.length > 0) {
                for (int i = 0; i < vos.length; i++) {
                    this.setLinkedVOs(vos[i], withSamples, withExperiments,
                            withParticipants, withScientist, withLaboratory,
                            withCountry, withMP, withSubmission, withExpCategory,
                            withPropComments,
							loadOnlyIfScientistNotObsolete,
                            withBMFSGForms, 
                            withReports, withRelevantReports,
                            withReviewProcessInfo,
							withOpmode,
							withSentLetters); 
                	
                }
                

            }
        }
    	Long tTotal = System.currentTimeMillis() - tDebut;
    	LOG.info("proposal setLinkedVOs time: " + tTotal.toString() + "ms");
    }

    /**
     * Creates a proposal from a proposalSubmissionVO.
     *
     * @param proposalSubmissionVO
     * @param requestedBeamlinePks
     * @param finalCategory
     * @param manualCountNumber    counter manually assigned by an admin, if positive
     * @return
     * @throws CreateException
     * @throws VOValidateException
     * @throws FinderException
     * @ @ejb.interface-method
     */
    public ProposalVO createNewProposalFromProposalSubmission(
            ProposalSubmissionVO proposalSubmissionVO,
            Long[] requestedBeamlinePks, String finalCategory, Integer manualCountNumber)      
            throws CreateException, VOValidateException, FinderException, Exception {
        try {
        	ProposalVO proposalVO = null;
        	// A positive manualCountNumber means an administrator chooses the counter; null, zero
        	// or a negative value leaves it unset for the entity. A chosen number must not exceed
        	// the category's current counter and must not already be taken. Example: with counter
        	// 120, number 125 is refused with MESSAGE_NOT_ALLOWED, and number 100 is accepted only
        	// if no proposal of that category has counter 100.
        	if (manualCountNumber != null && manualCountNumber.intValue() > 0) {
        		// admin manually assigns final category and number
		        // unicity of "MY-number" must be guaranteed  
        		try {
			        final ExpCategoryServiceLocal expCategoryService = (ExpCategoryServiceLocal) ServiceLocator
			                    .getInstance().getService(
			                            ExpCategoryServiceLocalHome.class);
			        ExpCategoryVO expCategoryVO = expCategoryService.findExpCategoryByCode(finalCategory, false);
			        // compareTo returning below zero means the category counter is smaller than
			        // the requested number.
			        if (expCategoryVO.getCounter().compareTo(manualCountNumber) < 0) {
		                LOG.error("Manually assigned final number " + finalCategory + "-" + manualCountNumber 
		                		+ " must not be greater than "+ expCategoryVO.getCounter());
		                CreateException c = new CreateException("Manually assigned final number " + finalCategory
		                		+ "-" + manualCountNumber + " must not be greater than " + expCategoryVO.getCounter());
		                // The cause carries a ProposalVO message constant so a caller can show the
		                // reason; the already-assigned case below uses the same pattern.
		                c.initCause(new Throwable(ProposalVO.MESSAGE_NOT_ALLOWED));
		                throw c;
			        }

        			// Finding a proposal here means the number is taken, and that is checked after
        			// the catch.
        			proposalVO = this.findProposalByCategAndCounter(
        					finalCategory, manualCountNumber, 
					        false, // with Samples
					        false, // with Experiments
					        false, // with Participant
					        false, // with Scientist
					        false, // with Laboratory
					        false, // with Country
					        false, // with MP
					        false, // withSubmission, 
					        false, // withExpCategory,
					        false, // withPropComments,
					        false, // with Reports
							false); // withOpmode
					
        		} catch (FinderException f) {
        			// Any FinderException raised in the try is taken to mean the number is free,
        			// and proposalVO then stays null. That covers the category lookup and
        			// findProposalByCategAndCounter, which turns every failure, including
        			// not-found, into one.
        			LOG.info("Finder exception catched. The desired manually assigned final Number " 
        					+ finalCategory + "-" + manualCountNumber + "is available");
        		}
        		if (proposalVO != null) {
	                LOG.error("Manually assigned final number " + finalCategory + "-" + manualCountNumber 
	                		+ " already exists");
	                    CreateException c = new CreateException("Manually assigned final number " + finalCategory
	                    		+ "-" + manualCountNumber + " already exists");
		                c.initCause(new Throwable(ProposalVO.MESSAGE_ALREADY_ASSIGNED));
		                throw c;
        		}
        	}

            // A fresh value object is built, and the one from the availability check is discarded.
            proposalVO = new ProposalVO();
            proposalVO.setProposalSubmissionPk(proposalSubmissionVO.getPk());
            proposalVO.setCategoryCode(finalCategory);
            if (manualCountNumber != null && manualCountNumber.intValue() > 0) {
            	// was manually assigned by admin
            	proposalVO.setCategoryCounter(manualCountNumber);
            }
            proposalVO.setPropos_no_con(proposalSubmissionVO
                    .getContinuationOfProposalPk());
            proposalVO.setPropos_no_res(proposalSubmissionVO
                    .getResubmissionOfProposalPk());
            proposalVO.setBag(proposalSubmissionVO.getBag());
            proposalVO.setLongterm(proposalSubmissionVO.getLongTerm());
            // RoundUtils derives the round from the current date: element 0 holds the month and
            // element 1 the year.
            Integer[] roundDate = RoundUtils.calcNewProposalRound(new Date());
            proposalVO.setProposalMonth(roundDate[0]);
            proposalVO.setProposalYear(roundDate[1]);

            // The two-digit year is derived from the round year computed above, not from the
            // current date.
            proposalVO.setProposalShortYear(getProposalRoundShortYear(proposalVO
                    .getProposalYear()));

            proposalVO.setReportDate(null);
            proposalVO.setOperationModeDate(null);
            proposalVO.setBAGGroup(null);
            
            // The BAG group moves only for a BAG submission that continues an existing proposal
            // (pk above zero). The continued proposal is loaded without links; its group is copied
            // if present and cleared in any case. updateProposal repeats the access check, so a
            // caller without rights on the continued proposal makes the whole creation fail.
            if (proposalSubmissionVO.getContinuationOfProposalPk() != null &&
            		proposalSubmissionVO.getContinuationOfProposalPk() > 0 &&
            		proposalSubmissionVO.getBag()) {
			    // If it is a BAG continuation, copy the bagGroup from the 
			    // continued proposal and then remove that bagGroup
            	ProposalVO contProp = findProposalByPk(proposalSubmissionVO.getContinuationOfProposalPk(),
                        false, false, false, false, false, false, false, false, false, false, false,
                        false, false, false, false, false);
                if (contProp.getBAGGroup() != null) {
                	proposalVO.setBAGGroup(contProp.getBAGGroup());
                }
                contProp.setBAGGroup(null);
                this.updateProposal(contProp);
            }
            
            // The trimmed title is cut into at most five slices of 35 characters. Example with 80
            // characters: slice 0 holds 0-35 and slice 1 holds 35-70, and the remaining 10 fit in
            // slice 2, which ends the loop. A title of exactly 35 characters fills slice 0 and
            // then sets slice 1 to an empty string. Characters beyond 175 are dropped, and a null
            // title fails.
            int beginIndex = 0;
            int endIndex = 35;
            int max = 35;
            boolean endOfString = false;
            String title = proposalSubmissionVO.getTitle().trim();
            for (int i = 0; i < 5 && !endOfString; i++) {
                if (title.substring(beginIndex).length() < max) {
                    proposalVO.setTitle(i, title.substring(beginIndex));
                    endOfString = true;
                } else {
                    proposalVO.setTitle(i, title.substring(beginIndex, endIndex));
                    beginIndex += max;
                    endIndex += max;
                }
            }

            // The proposal only has a pk after create. The pk is copied into proposalVO because
            // the participants, samples and experiments below are linked through it.
            ProposalEntityLocal proposal = getHome().create(proposalVO);
            proposalVO.setPk(proposal.getPk());
            LOG.info("Proposal Ref " + proposalVO.getPk()
                    + " created after validation of proposalSubmission "
                    + proposalSubmissionVO.getPk());
            // set for each registered participant the generated proposal pk
            ProposalParticipantServiceLocal participantService = (ProposalParticipantServiceLocal) ServiceLocator
                    .getInstance().getService(
                            ProposalParticipantServiceLocalHome.class);
            // The participants registered on the submission are pointed at the new proposal.
            // removeProposal later moves them to -1 again.
            ProposalParticipantVO[] participants = participantService
                    .findProposalParticipantsForProposalSubmission(
                            proposalSubmissionVO.getPk(), false, false, false,
                            false, false);

            for (int i = 0; i < participants.length; i++) {
                ProposalParticipantVO proposalParticipantVO = participants[i];
                proposalParticipantVO.setProposalPk(proposalVO.getPk());
                participantService
                        .updateProposalParticipant(proposalParticipantVO);

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Update ProposalParticipant "
                            + proposalParticipantVO.getScientistPk()
                            + " for proposalSubmission "
                            + proposalSubmissionVO.getPk()
                            + " proposal pk set to " + proposalVO.getPk());
                }
            }
            // set for each registered sample the generated proposal pk
            SampleSheetServiceLocal sampleSheetService = (SampleSheetServiceLocal) ServiceLocator
                    .getInstance().getService(SampleSheetServiceLocalHome.class);
            SampleSheetVO[] samples = sampleSheetService.
                    findSamplesForProposalSubmission(proposalSubmissionVO.getPk(), 
                    false, false);

            // The submission's samples are likewise attached to the new proposal.
            for (SampleSheetVO sample : samples) {
                sample.setProposalPk(proposal.getPk());
                sampleSheetService.updateSample(sample);
            }
            // create experiments for each requested beam line
            ExperimentServiceLocal experimentService = (ExperimentServiceLocal) ServiceLocator
                    .getInstance().getService(ExperimentServiceLocalHome.class);
            // Java groups this as ("MX" and not automatically validated) or (user not in
            // TEST_PRP). Users outside TEST_PRP therefore always take the per-beamline branch, and
            // TEST_PRP members take it only for MX submissions that were not automatically
            // validated. For a TEST_PRP member with another category and no automatic validation,
            // neither branch creates any experiment.
            if ("MX".equals(finalCategory)
            		&& !proposalSubmissionVO.getExpGroupVO().getProposalSubmissionAutomaticallyValidated()
                    || !((AuthorizationServiceLocal) ServiceLocator.getInstance()
                            .getService(AuthorizationServiceLocalHome.class)).isUserMember("TEST_PRP")) {
            	// one experiment per requested beamline
                boolean firstBeamline = true;
                // Null or non-positive pks are skipped, and the array itself must not be null. The
                // first valid beamline gets all requested shifts; a null count is treated as 0,
                // and that 0 is written back into the caller's submission object. Later beamlines
                // get 0. Example: pks [null, 7, 9] with 12 shifts give an experiment on 7 with 12
                // shifts and one on 9 with 0.
                for (int i = 0; i < requestedBeamlinePks.length; i++) {
                    if (requestedBeamlinePks[i] != null
                            && requestedBeamlinePks[i] > 0) {
                        ExperimentVO expVO = new ExperimentVO();
                        expVO.setBeamlinePk(requestedBeamlinePks[i]);
                        if (firstBeamline) {
                            firstBeamline = false;
                            // the requested shifts go to the first beamline
                            if (proposalSubmissionVO.getRequestedShifts() == null) {
                                proposalSubmissionVO.setRequestedShifts(0);
                            }
                            expVO.setRequestedShifts(proposalSubmissionVO
                                    .getRequestedShifts());
                            expVO.setMES_UNI_STAT(proposalSubmissionVO.getRequestedShifts());
                        } else {
                            expVO.setRequestedShifts(0);
                            expVO.setMES_UNI_STAT(0);
                        }
                        expVO.setExperimentMonth(proposalVO.getProposalMonth());
                        expVO.setExperimentYear(proposalVO.getProposalYear());
                        expVO.setProposalPk(proposalVO.getPk());

                        experimentService.createExperiment(expVO);

                        if (LOG.isDebugEnabled()) {
                            LOG.debug("New Experiment created for proposal "
                                    + proposalVO.getPk());
                        }
                    }
                }
            } else {
            	// proposalSubmissionAutomaticallyValidated : use principal, alternatives information
                ExperimentVO expVO = null;
                // Each selected principal beamline gets an experiment, followed by one for each of
                // its alternatives with no shifts. Only the first principal receives its shift
                // count, or 0 when that count is null, and later principals get 0. A null
                // selection array creates nothing.
                if (proposalSubmissionVO.getExpGroupVO()
                		.getProposalSubmissionAutomaticallyValidated()) {
                    boolean firstBeamline = true;
                    if (proposalSubmissionVO.getSelectedBeamlineSubmissionVOs() != null) {
                        for (int i = 0; i < proposalSubmissionVO
                                .getSelectedBeamlineSubmissionVOs().length; i++) {
                            SelectedBeamlineVO principal = proposalSubmissionVO
                                    .getSelectedBeamlineSubmissionVOs()[i];
   
                            // Create experiment from principal beamline
                            int requestedShifts = 0;
                            int unitStat = 0;
                            if (firstBeamline) {
                                firstBeamline = false;
                                if (principal.getShifts() != null) {
                                    requestedShifts = principal.getShifts();
                                    unitStat = principal.getShifts();
                                }
                            } else {
                                requestedShifts = 0;
                                unitStat = 0;
                            }
                            // No BLSetup in principal nor alternatives
                            expVO = prepareExperiment(proposalVO, principal.getBeamlinePk(), 
                            		requestedShifts, unitStat);
                            ExperimentVO result = experimentService.createExperiment(expVO);
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("New Experiment pk " + result.getPk() + " created for proposal "
                                    + proposalVO.getPk() + " principal BL " + principal.getBeamlinePk());
                            }
                            // Create experiments from alternative beamlines
                            if (principal.getAlternativeBeamlines()!= null) {
                                Iterator<SelectedBeamlineVO> iterAlternative = principal.getAlternativeBeamlines().iterator();
                                while (iterAlternative.hasNext()) {
                                    SelectedBeamlineVO alternative = iterAlternative.next();
                                    // No shifts in secondary
                                    expVO = prepareExperiment(proposalVO, alternative.getBeamlinePk(), 0, 0);
                                    ExperimentVO result2 = experimentService.createExperiment(expVO);
                                    if (LOG.isDebugEnabled()) {
                                        LOG.debug("New Experiment  pk " + result2.getPk() + " created for proposal "
                                                + proposalVO.getPk() + " alternative BL " + alternative.getBeamlinePk());
                                    }
                                } // alternative beamlines
                            }
                        } // principal bl
                    }
                }
            }
            // The returned data is read back from the entity, so it shows what was stored rather
            // than proposalVO.
            return proposal.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans" + e);
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            context.setRollbackOnly();
            throw e;
        } catch (VOValidateException e) {
            LOG.error("Could not validate value object", e);
            context.setRollbackOnly();
            throw e;
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans for proposalSubmission with pk "
                    + proposalSubmissionVO.getPk(), e);
            context.setRollbackOnly();
            throw e;
        } catch (Exception e) {
            LOG.error("Could not create proposal for proposalSubmission with pk "
                    + proposalSubmissionVO.getPk(), e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Builds an unsaved experiment in the proposal's round, linked to the proposal pk, which must
     * already be set. Shift values come only from the arguments.
     */
    private ExperimentVO prepareExperiment(ProposalVO proposalVO, 
    		Long beamlinePk, int requestedShifts, int unitStat) {
        	  ExperimentVO expVO = new ExperimentVO();
              expVO.setBeamlinePk(beamlinePk);
              expVO.setExperimentMonth(proposalVO.getProposalMonth());
              expVO.setExperimentYear(proposalVO.getProposalYear());
              expVO.setProposalPk(proposalVO.getPk());
              expVO.setRequestedShifts(requestedShifts);
              expVO.setMES_UNI_STAT(unitStat);
              return expVO;
    }

    /**
     * Prepares 2 digits proposal year for logfile numbering.
     *
     * @param year
     * @return
     * @throws Exception
     */
    private Integer getProposalRoundShortYear(Integer year) throws Exception {
        // Everything after the first two characters of the year's string form is kept, so a
        // four-digit year gives its last two digits, and parsing drops a leading zero: years
        // ending in 05 give 5. A year shorter than three characters makes the substring or the
        // parse fail.
        String strYear = MISNumberUtils.toString(year);
        return new Integer(strYear.substring(2));
    }

    /**
     * @ejb.interface-method
     */
    public void addReportDataToProposal(Long proposalPk)
            throws CreateException, VOValidateException {
        // The flag and the date are set only when the report flag is false. A second call writes
        // nothing, so the first report date is kept.
        try {
            ProposalEntityLocal proposal = getHome().findByPrimaryKey(
                    proposalPk);
            ProposalVO proposalVO = proposal.getData();
            if (!proposalVO.getReport()) {
                proposalVO.setReport(true);
                proposalVO.setReportDate(new Date());
                proposal.setData(proposalVO);
            }
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException("Could not find one of the needed beans");
        } catch (VOValidateException e) {
            LOG.error("Could not validate the value object", e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * @ejb.interface-method
     */
    public void removeReportDataFromProposal(Long proposalPk)
            throws CreateException, VOValidateException {
        // Mirror of addReportDataToProposal: flag and date are cleared only when set, so a
        // repeated call changes nothing.
        try {
            ProposalEntityLocal proposal = getHome().findByPrimaryKey(
                    proposalPk);
            ProposalVO proposalVO = proposal.getData();
            if (proposalVO.getReport()) {
                proposalVO.setReport(false);
                proposalVO.setReportDate(null);
                proposal.setData(proposalVO);
            }
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException("Could not find one of the needed beans");
        } catch (VOValidateException e) {
            LOG.error("Could not validate the value object", e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * @ejb.interface-method
     */
    public ProposalVO[] findProposalsForCRGUtils(
            Long mainProposerPk, boolean showHiddenProposals,
            String[] categories, Integer counterStart, Integer counterEnd,
            Date startDate, Date endDate) throws FinderException {
        ProposalVO[] vos;
        try {
            // A fixed, heavy link set is loaded: experiments, main proposers with scientists, the
            // submission with relevant reports, comments, and reports.
            Collection locals = getHome().findProposalsForCRGUtils(mainProposerPk, showHiddenProposals, categories,
                    counterStart, counterEnd, startDate, endDate);
            vos = getProposalVOs(locals);
            setLinkedVOs(vos, 
                    false, // withSamples, 
                    true, // withExperiments,
                    false, // withParticipants, 
                    true, // withScientist, 
                    false, // withLaboratory, 
                    false, // withCountry, 
                    true, // withMP,
                    true, // withSubmission,
                    false, // withExpCategory,
                	true, // withPropComments 
                    false, // loadOnlyIfScientistNotObsolete
                    false, // withBMFSGForms
                    true, // withReports
                    true, // withRelevantReports
                    false, // withReviewProcessInfo
					false, // withOpmode
					false); // withSentLetters
            
            return vos;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * @param reports
     * @return
     * @throws Exception
     */
    private String commonExperimentReportsPdfFiles(ReportVO[] reports) throws Exception {
		// The output file is created before any input is examined. Its name is returned even when
		// reports is null or no report file exists, and in that case PDFMerger is never called.
		File result = getFileForExtraction();
		Boolean[] separateFile = new Boolean[0];
		Boolean separate = Boolean.FALSE;
		if (reports != null) {
				List<String> reportsFilenames = new ArrayList<String>();
				for (int i = 0; i < reports.length; i++) {
					ReportVO reportVO = reports[i];
					reportsFilenames.add(reportVO.getFileName());
				}            
	
                File file = null;
                List<String> pdfFilePaths = new ArrayList<String>();
                String pathToStorageDirectory = MISApplicationProperties.getInstance().getTrimmedProperty(
    					"proposals.fileupload.directory.reports");

                // separateFile runs parallel to pdfFilePaths: it grows by one slot for each
                // existing file and takes the current value of separate. separate is reset to TRUE
                // after each name is examined, so only a file found for the first name gets FALSE.
                // Example: three existing reports give FALSE, TRUE, TRUE; if the first file is
                // missing, the other two give TRUE, TRUE.
                int index = 0;
                for (Iterator<String>
                     iterator = reportsFilenames.iterator(); iterator.hasNext();) {
                        String reportFilename = iterator.next();
                        if (!MISStringUtils.isEmpty(reportFilename)) {
	                      file = new File(pathToStorageDirectory + reportFilename);
	                      if (file.exists()) {
	                          pdfFilePaths.add(
	                          		pathToStorageDirectory + reportFilename);
	                          separateFile = (Boolean[]) MISArrayUtils.expandArray(separateFile, 1);
	                          separateFile[index++] = separate;
	                          separate = Boolean.FALSE;
	                      }
                        }
	                    separate = Boolean.TRUE;
                 }
            // Merge experiment reports
            if (pdfFilePaths.size() > 0) {
            	// The file named by the proposals.empty.pdf property is loaded as a resource, and
            	// its bytes go to the merger together with the paths and flags.
            	String emptyPdfName = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.empty.pdf");
				ResourceRepositoryFactory.SmisResource emptyPdf = ResourceRepositoryFactory.getSmisFileResource(emptyPdfName);
				PDFMerger.getInstance().toFile(
	                             	pdfFilePaths.toArray(new String[0]),
	                             	4,
	                            	emptyPdf.getData(),
	                            	separateFile,
	                            	false, // add blank page
	                            	result);
            }
		}
		// Only the file name is returned, not the path; callers resolve it against the extraction
		// directory.
		return result.getName();
}
    
    /**
     * Generates a pdf file containing all proposals specified pks.
     * @param proposalPks  filtered proposals for which the ms proposals are extracted
     * @return
     * @throws Exception
     */
	public String commonProposalsPdf(Long[] proposalPks) throws Exception {
		// The output file is created first. It is merged into only when at least one submission
		// file exists; otherwise the method returns null.
		File result = getFileForExtraction();
        result.getAbsolutePath();
		String pathToStorageDirectory = MISApplicationProperties.getInstance().getTrimmedProperty(
						"proposals.fileupload.directory.proposals");

		List<String> pdfFilePaths = new ArrayList<String>();
		Boolean[] separateFile = new Boolean[0];
        File file = null;
        int index = 0;
		for (int i = 0; i < proposalPks.length; i++) {
			// Only the submission, for its whole-file name, and the reports are loaded. A proposal
			// without a submission fails at getProposalSubmissionVO() below.
			ProposalVO proposalVO = findProposalByPk(proposalPks[i],
            	false, false, false, // samples, experiments, participants
				false, false, // scientist, laboratory
				false, false, true, false, // country, MP, submission, expCateg
				false, false, false, // proposal comments, loadOnlyIfScientistNotObsolete, BMFSG forms
				true, false, false, false); // reports, relevant reports, review process info, sent letters
			if (!MISStringUtils.isEmpty(proposalVO.getProposalSubmissionVO().getWholeFileName())) {
	            file = new File(pathToStorageDirectory + proposalVO.getProposalSubmissionVO().getWholeFileName());
	            if (file.exists()) {
	                pdfFilePaths.add(pathToStorageDirectory + proposalVO.getProposalSubmissionVO().getWholeFileName());
	                separateFile = (Boolean[]) MISArrayUtils.expandArray(separateFile, 1);
	                // The flag is TRUE for any proposal except the last one in proposalPks.
	                // Example: pks [A, B, C] with all files present give TRUE, TRUE, FALSE. A
	                // missing file adds neither a path nor a flag, so if C's file is missing, B's
	                // TRUE becomes the final flag.
	                if ((i < proposalPks.length -1)) {
	                	separateFile[index++] = Boolean.TRUE;
	                } else {
	                	separateFile[index++] = Boolean.FALSE;
	                }
	            }
	        }
		}
		// Merge filtered proposals
		if (pdfFilePaths != null && pdfFilePaths.size() > 0) {
			String emptyPdfName = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.empty.pdf");
			ResourceRepositoryFactory.SmisResource emptyPdf = ResourceRepositoryFactory.getSmisFileResource(emptyPdfName);
            PDFMerger.getInstance().toFile(pdfFilePaths.toArray(new String[0]),
	                                        4,
	                                        emptyPdf.getData(),
	                                        separateFile,
	                                        false,
	                                        result);
            return result.getName(); 
        }
		return null;
	    
	}

	/**
	 * Generates a pdf file containing all relevant reports pdfs of all
	 * specified proposalSubmissions.
	 * @param proposalSubmissionPKs
	 * @return
	 * @throws Exception
	 */
	public String commonRelevantReportsPdf(Long[] proposalSubmissionPKs) throws Exception {
		File result = getFileForExtraction();
		Boolean[] separateFile = new Boolean[0];
		List<String> pdfFilePaths = new ArrayList<String>();
		Boolean separate = Boolean.FALSE;
        int index = 0;
		// Each submission's relevant report paths are appended in order. Only the last path of a
		// submission that is not the last one gets TRUE. Example: a first submission with two
		// paths and a second with one give FALSE, TRUE, FALSE. A submission without paths adds
		// nothing.
		for (int i = 0; i < proposalSubmissionPKs.length; i++) {
				List<String> paths = getRelevantReportsPaths(proposalSubmissionPKs[i]);
				int ind = 0;
				for (String path : paths) {
			                pdfFilePaths.add(path);
			                separateFile = (Boolean[]) MISArrayUtils.expandArray(separateFile, 1);
			                if (ind++ == paths.size() -1 && i < proposalSubmissionPKs.length -1) {
			                	separate  = Boolean.TRUE;
			                } else {
			                	separate = Boolean.FALSE;
			                }
			                separateFile[index++] = separate;
			            }
		}
		// Merge relevant reports
		if (pdfFilePaths != null && pdfFilePaths.size() > 0) {
			String emptyPdfName = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.empty.pdf");
			ResourceRepositoryFactory.SmisResource emptyPdf = ResourceRepositoryFactory.getSmisFileResource(emptyPdfName);
			PDFMerger.getInstance().toFile(pdfFilePaths.toArray(new String[0]),
	                                        4,
	                                        emptyPdf.getData(),
	                                        separateFile,
	                                        false,
	                                        result);
            return result.getName(); 
        }
		return null;
		
	}
	/**
	 * Returns the paths of the existing files of the valid reports of the
	 * relevant reports proposals of a proposalSubmission.
	 * @param proposalSubmissionPk   
	 * @return
	 * @throws Exception
	 */
	private List<String> getRelevantReportsPaths(Long proposalSubmissionPk) throws Exception {
		
		ByteArrayOutputStream pdfGenerated = null;
		List<String> pdfFilePaths = new ArrayList<String>();
		String pathToStorageDirectory = MISApplicationProperties.getInstance().getTrimmedProperty(
							"proposals.fileupload.directory.reports");
		
		ProposalSubmissionServiceLocal proposalSubmissionService = (ProposalSubmissionServiceLocal) ServiceLocator
		.getInstance().getService(ProposalSubmissionServiceLocalHome.class);
		// The submission service is asked only for the relevant-reports proposals. The loop below
		// reads getReports() on each of them without a null check, so those proposals must come
		// back with their reports loaded.
		ProposalSubmissionVO proposalSubmissionVO = proposalSubmissionService.findProposalSubmissionByPk(
				proposalSubmissionPk, false, // withProposal
				  true, false, // withRelevantReports, withContinuations
				  false, false, // withParticipants, withScientist
				  false, false, false, // withMainProposer, withLab, withCountry
				  false, false, false, // withSamples, withBeamlines, withExpGroup
				  false, false, false, // withExpCategory, withRegParticipants, withExtLabs 
				  false, false, false, // withNonContinuableReason, withComments, withGradings
				  false); // withReviewProcessInfo
		ProposalVO[] relevantReportsProposalVOList = proposalSubmissionVO.getRelevantReportsProposalVOs();
		if (relevantReportsProposalVOList != null) {
			List<String> relevantReportsFilenames = new ArrayList<String>();
			for (int i = 0; i < relevantReportsProposalVOList.length; i++) {
				ProposalVO relevantReportsProposalVO = relevantReportsProposalVOList[i];
				ReportVO[] reportsList = relevantReportsProposalVO.getReports();
				// keep only the valid reports
				for (int j = 0; j < reportsList.length; j++) {
					// Only reports flagged valid are kept. Their names are resolved against the
					// reports upload directory, and a path is kept only if its file exists. Empty
					// names are skipped, and the order found is kept.
					if (reportsList[j].getValid()) {
						relevantReportsFilenames.add(reportsList[j].getFileName());
					}
				}
			}            

            File file = null;
            Iterator<String> iterator = relevantReportsFilenames.iterator();
            while (iterator.hasNext()) {
                	String reportFilename = iterator.next();
                   if (!MISStringUtils.isEmpty(reportFilename)) {
                     file = new File(pathToStorageDirectory + reportFilename);
                     if (file.exists()) {
	                     pdfFilePaths.add(
	                     		pathToStorageDirectory + reportFilename);
                     }
                   }
            }
	    }
	    // Without relevant-reports proposals the list is empty, which the callers treat as nothing
	    // to add.
	    return pdfFilePaths;
	}

	 /**
     * Generates a pdf file containing all Experiment Reports of specified proposals.
     * @param proposalVOs  filtered proposals for which the reports are extracted
     * @return
     * @throws Exception
     */
	public String commonExperimentReportsPdf(ProposalVO[] proposalVOs) throws Exception {
	    File result = getFileForExtraction();
	    List<String> pdfFilePaths = new ArrayList<String>();
		Boolean[] separateFile = new Boolean[0];
		Boolean separate = Boolean.FALSE;
        int index = 0;
        boolean found = false;
		String pathToStorageDirectory = MISApplicationProperties.getInstance().getTrimmedProperty(
						"proposals.fileupload.directory.reports");

		// A proposal whose report flag is false is skipped even if it has reports attached.
		// Otherwise its reports must be loaded. TRUE marks the last report of a proposal that is
		// not the last in the array.
		for (int i = 0; i < proposalVOs.length; i++) {
			ProposalVO proposalVO = proposalVOs[i];
			if (proposalVO.getReport()) {
				int ind = 0;
				for (int j = 0; j < proposalVO.getReports().length; j++) {
					ReportVO reportVO = proposalVO.getReports()[j];
					if (!MISStringUtils.isEmpty(reportVO.getFileName())) {
	                    File file = new File(pathToStorageDirectory + reportVO.getFileName());
	                    if (file.exists()) {
	                        pdfFilePaths.add(
	                        		pathToStorageDirectory + reportVO.getFileName());
	                        separateFile = (Boolean[]) MISArrayUtils.expandArray(separateFile, 1);
	                        // ind counts only existing files, while the comparison uses the full
	                        // report count. TRUE is therefore set only if the last report's file
	                        // is reached with every earlier file present. Example: two existing
	                        // reports on the first of two proposals give FALSE, TRUE.
	                        if (ind++ == proposalVO.getReports().length -1 && i < proposalVOs.length -1) {
			                	separate  = Boolean.TRUE;
			                } else {
			                	separate = Boolean.FALSE;
			                }
			                separateFile[index++] = separate;
	                    }
					}
				}
			}
		}
		// Merge experiment reports
		if (pdfFilePaths != null && pdfFilePaths.size() > 0) {
			String emptyPdfName = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.empty.pdf");
			ResourceRepositoryFactory.SmisResource emptyPdf = ResourceRepositoryFactory.getSmisFileResource(emptyPdfName);
			PDFMerger.getInstance().toFile(pdfFilePaths.toArray(new String[0]),
	                                        4,
	                                        emptyPdf.getData(),
	                                        separateFile,
	                                        false,
	                                        result);
            return result.getName(); 
        }
		return null;
	}

    /**
	 * Generates a pdf file merging, for each proposal, its submission file,
	 * its relevant reports and its experiment reports. Returns the file name.
	 */
	public String commonCompletePdfForProposals(Long[] proposalPks) throws Exception {
		File result = getFileForExtraction();
        result.getAbsolutePath();
		String pathToStorageDirectory = MISApplicationProperties.getInstance().getTrimmedProperty(
					"proposals.fileupload.directory.proposals");
		String pathToStorageDirectoryForReports = MISApplicationProperties.getInstance().getTrimmedProperty(
				"proposals.fileupload.directory.reports");
		List<String> pdfFilePaths = new ArrayList<String>();
		File file = null;
		Boolean[] separateFile = new Boolean[0];
        int index = 0;
		for (int i = 0; i < proposalPks.length; i++) {
			// Each proposal contributes, in this order, its submission file, its relevant-report
			// files and its own report files. Submission files come from the proposals directory,
			// and both kinds of report come from the reports directory.
			ProposalVO proposalVO = findProposalByPk(proposalPks[i],
            	false, false, false, // samples, experiments, participants
				false, false, // scientist, laboratory
				false, false, true, false, // country, MP, submission, expCategory
				false, false, false, // proposal comments, loadOnlyIfScientistNotObsolete, BMFSG forms
				true, false, false, false); // reports, relevant reports, review process info, sent letters
			List<String> paths = getRelevantReportsPaths(proposalVO.getProposalSubmissionVO().getPk());
			if (!MISStringUtils.isEmpty(proposalVO.getProposalSubmissionVO().getWholeFileName())) {
	            file = new File(pathToStorageDirectory + proposalVO.getProposalSubmissionVO().getWholeFileName());
	            if (file.exists()) {
	                pdfFilePaths.add(pathToStorageDirectory + proposalVO.getProposalSubmissionVO().getWholeFileName());
	                separateFile = (Boolean[]) MISArrayUtils.expandArray(separateFile, 1);
	                // TRUE goes on whichever file ends the proposal's part: the submission file
	                // when there are no relevant paths and no reports, the last relevant path when
	                // there are no reports, and otherwise the last report. Example: a submission
	                // file, one relevant path and two reports give FALSE, FALSE, FALSE, TRUE.
	                // Unlike commonProposalsPdf, the last proposal's final file is TRUE as well.
	                if (paths.size() <= 0 && proposalVO.getReports().length <= 0) {
	                	separateFile[index++] = Boolean.TRUE;
	                } else {
	                	separateFile[index++] = Boolean.FALSE;
	                }
	            }
	        }
			int ind = 0;
			for (String path : paths) {
                pdfFilePaths.add(path);
                separateFile = (Boolean[]) MISArrayUtils.expandArray(separateFile, 1);
                if (ind++ >= paths.size() -1 && proposalVO.getReports().length <= 0) {
                	separateFile[index++] = Boolean.TRUE;
                } else {
                	separateFile[index++] = Boolean.FALSE;
                }
                
            }
			for (int j = 0; j < proposalVO.getReports().length; j++) {
				ReportVO reportVO = proposalVO.getReports()[j];
				if (!MISStringUtils.isEmpty(reportVO.getFileName())) {
                    file = new File(pathToStorageDirectoryForReports + reportVO.getFileName());
                    if (file.exists()) {
                        pdfFilePaths.add(pathToStorageDirectoryForReports + reportVO.getFileName());
                        separateFile = (Boolean[]) MISArrayUtils.expandArray(separateFile, 1);
                        // j runs over all reports, so a TRUE flag needs the last report in the
                        // array to have an existing file.
                        if (j < proposalVO.getReports().length -1) {
                        	separateFile[index++] = Boolean.FALSE;
                        } else {
                        	separateFile[index++] = Boolean.TRUE;
                        }
                        
                    }
				}
			}
			        
		}
		// Merge filtered proposals
		if (pdfFilePaths != null && pdfFilePaths.size() > 0) {
			String emptyPdfName = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.empty.pdf");
			ResourceRepositoryFactory.SmisResource emptyPdf = ResourceRepositoryFactory.getSmisFileResource(emptyPdfName);
            PDFMerger.getInstance().toFile(pdfFilePaths.toArray(new String[0]),
	                                        4,
	                                        emptyPdf.getData(),
	                                        separateFile,
	                                        false,
	                                        result);
            return result.getName(); 
        }
		return null;
	}

	/**
	 * Returns a new TMP file.
	 * @param name
	 * @return
	 */
	public static File getFileForExtraction(String name) {
		// The configured extraction directory is concatenated directly with the name, so the
		// property must end with a path separator.
		File newFile = null;
        final String pathToResultDirectory = MISApplicationProperties.getInstance().
        	getTrimmedProperty("proposals.extractions.directory.proposals.pdfs");
        // Without a name, a SecureRandom long written in base 12 plus ".pdf" is used, which makes
        // clashes between concurrent extractions unlikely. Example: a random value of 13 gives
        // "11.pdf".
        if (name == null) {
            Random randomGenerator = new SecureRandom();
        	newFile = MISFileUtils.newFile(pathToResultDirectory +
                	Long.toString(Math.abs(randomGenerator.nextLong()), 12) + ".pdf");
        } else {
        	newFile = MISFileUtils.newFile(pathToResultDirectory + name);
        }
        return newFile;
	}

	public static File getFileForExtraction() {
		return getFileForExtraction(null);
	}
	
	/**
	 * The name is appended to the extraction directory path. A null name does nothing, and
	 * deletion errors are logged instead of thrown.
	 */
	public void removeExtractionFile(String name) {
        final String pathToResultDirectory = MISApplicationProperties.getInstance().
        	getTrimmedProperty("proposals.extractions.directory.proposals.pdfs");
        if (name != null) {
        	try {
        		FileUtilsAsync.deleteFileForSure(pathToResultDirectory + name, null);
            } catch (Exception e) {
            	LOG.error("Error", e);
            }
        }
	}
	
    /**
     * @ejb.interface-method
     */
    public ProposalVO[] findProposalsByComplexParams(Integer roundMonth, Integer roundYear,
            Long[] beamlinePks, String[] categories, Integer[] counterStarts,
            Integer[] counterEnds, Long runPK) throws FinderException {
        try {
            ProposalVO[] vos = getProposalVOs(getHome().findProposalsByComplexParams(roundMonth, roundYear,
            		beamlinePks, categories, counterStarts, counterEnds, runPK));
            
            // Experiments are attached only when a run or at least one beamline is given; with
            // runPK null and beamlinePks empty, no experiments are loaded.
            boolean witExperiments = false;
            if (runPK != null ||(beamlinePks != null && beamlinePks.length > 0)) {
            	witExperiments = true;
            }
            setLinkedVOs(vos, 
            	false, // withSamples
            	witExperiments, // withExperiments
            	false, // withParticipants
                false, false, false, // withScientist, withLaboratory, withCountry
                false, // withMP
                false, false, // withSubmission, withExpCategory
                false, // withPropComments
                false, // loadOnlyIfScientistNotObsolete
                false, false, // withBMFSGForms, withReports
                false, false, // withRelevantReports, withReviewProcessInfo
                false, false); // withOpmode, withSentLetters
            return vos;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * @ejb.interface-method
     */
    public ProposalVO[] findProposalsByComplexParams(Integer roundMonth, Integer roundYear,
            String[] categories, Integer[] counterStarts,
            Integer[] counterEnds) throws FinderException {
        try {
            // The beamline and run criteria are passed as null. Experiments, the category object,
            // operation mode and sent letters are always loaded.
            ProposalVO[] vos = getProposalVOs(getHome().findProposalsByComplexParams(roundMonth, roundYear,
            		null, categories, counterStarts, counterEnds, null));
            setLinkedVOs(vos,
            	false, // withSamples
            	true, // withExperiments
            	false, // withParticipants
                false, false, false, // withScientist, withLaboratory, withCountry
                false, // withMP
                false, true, // withSubmission, withExpCategory
                false, // withPropComments
                false, // loadOnlyIfScientistNotObsolete
                false, false, // withBMFSGForms, withReports
                false, false, // withRelevantReports, withReviewProcessInfo
                true,  // withOpmode
                true   // withSentLetters
				);
            return vos;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * @ejb.interface-method
     */
    public ProposalVO[] findProposalsByComplexParams(Long scientistPk,
                                                     boolean showHiddenProposals,
                                                     String scientistRole,
                                                     Long beamLinePk,
                                                     String category,
                                                     String counterFrom,
                                                     String counterTo,
                                                     String submissionYear,
                                                     String yearComparator,
                                                     boolean reportReceivedOnly) throws FinderException {
        ProposalVO[] vos;
        try {
            // The counter bounds and submission year come as strings, along with a comparator
            // string; all of them are interpreted by the entity finder.
            Collection locals = getHome().
                    findProposalsByComplexParams(scientistPk,
                            showHiddenProposals, 
                            scientistRole,
                            beamLinePk,
                            category, 
                            counterFrom, 
                            counterTo, 
                            submissionYear, 
                            yearComparator,
                            reportReceivedOnly);
            vos = getProposalVOs(locals);
            setLinkedVOs(vos, 
                    false, // withSamples, 
                    false, // withExperiments,
                    false, // withParticipants, 
                    true, // withScientist, 
                    true, // withLaboratory, 
                    true, // withCountry, 
                    true, // withMP,
                    false, // withSubmission, 
                    false, // withExpCategory, 
                    false, // withPropComments,
                    false, // loadOnlyIfScientistNotObsolete
                    false, // withBMFSGForms
                    false, // withReports
                    false, // withRelevantReports
                    false, // withReviewProcessInfo
					false, // withOpmode
					false); // withSentLetters
			
            return vos;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * @ejb.interface-method
     */
    public ProposalVO[] findProposalsByComplexParams(
            Long[] scientistPks,
            boolean showHiddenProposals,
            Long[] beamLinePks,
            String[] categories,
            String[] counterFroms,
            String[] counterTos, String[] years,
            Long[] colorPks,
            Integer[] roundYears,
            Integer[] roundMonths,
            Long[] runPKs,
            boolean withSafetyComments,
            boolean withExperiments,
            boolean coPropooserAlso, 
            Long safetyCodePk) throws FinderException {
        ProposalVO[] vos;
        try {
            // withSafetyComments drives the general comment flag, so both the older comments and
            // the type-S safety comments are loaded together. The operation mode is always loaded.
            Collection locals = getHome().
                    findProposalsByComplexParams(scientistPks,
                            showHiddenProposals,
                            beamLinePks,
                            categories,
                            counterFroms,
                            counterTos,
                            years,
                            colorPks, roundYears, roundMonths, runPKs, coPropooserAlso, safetyCodePk);
			vos = getProposalVOs(locals);
	        setLinkedVOs(vos, 
	                false, // withSamples, 
	                withExperiments,
	                false, // withParticipants, 
	                true, // withScientist, 
	                false, // withLaboratory, 
	                false, // withCountry, 
	                true, // withMP,
	                false, // withSubmission, 
	                false, // withExpCategory, 
	                withSafetyComments,
	                false, // loadOnlyIfScientistNotObsolete
	                false, // withBMFSGForms
	                false, // withReports
	                false, // withRelevantReports
	                false, // withReviewProcessInfo
					true, // withOpmode
					false); // withSentLetters
			return vos;
		} catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
		}
	}

    /**
     * Finds the proposals of a round whose operation mode requests a safety letter.
     *
     * @param roundMonth
     * @param roundYear
     * @param categories           could be empty array, to select any category
     * @param onlyIfLetterfNotSent if true, find only if no combination proposal/letterType is found
     * @return
     * @ejb.interface-method
     */
    public ProposalVO[] findProposalsForSafetyLetter(
            Integer roundMonth, Integer roundYear, String[] categories,
            boolean onlyIfLetterfNotSent) throws Exception {
		try {
            // The operation modes flagged as requesting a safety letter provide the "colors"
            // filter; their pks are passed to the finder as an array.
            OpmodeServiceLocal opmodeService = (OpmodeServiceLocal) ServiceLocator
                    .getInstance().getService(OpmodeServiceLocalHome.class);
            OpmodeVO[] opmodeVOs = opmodeService.findBySafetyLetterRequested();
            List<Long> colors = new ArrayList<Long>();
            for (int i = 0; i < opmodeVOs.length; i++) {
                colors.add(opmodeVOs[i].getPk());
            }
            Long [] typeLetterPks = null;
            // The safety letter type pks are collected only when onlyIfLetterfNotSent is set,
            // taken from the flex texts with context safetyFlexFields and type SAFETY. Otherwise
            // typeLetterPks stays null.
            if (onlyIfLetterfNotSent) {
                // retrieve all safety letters pks
                final Ejb3ServiceLocator ejb3ServiceLocator = Ejb3ServiceLocator
                        .getInstance();
                FlexTextService flexTextService = (FlexTextService) ejb3ServiceLocator
                        .getLocalService(FlexTextService.class);
				List<FlexTextVO> safetyLetters = flexTextService.findByContextNameAndType("safetyFlexFields", "SAFETY");
				typeLetterPks = new Long[safetyLetters.size()];
				int index = 0;
				for (Iterator iterator = safetyLetters.iterator(); iterator.hasNext();) {
					FlexTextVO flexTextVO = (FlexTextVO) iterator.next();
					typeLetterPks[index++] = flexTextVO.getFlexTextTypeVO().getPk();
				}
            }
			ProposalVO[] proposalVOs;
            proposalVOs = getProposalVOs(getHome().findProposalsForSafetyLetter(
                        roundMonth, roundYear,
                        categories, colors.toArray(new Long[0]),
                        onlyIfLetterfNotSent, typeLetterPks));

            // Main proposers with scientist, laboratory and country, the submission, operation
            // mode and sent letters are loaded.
            setLinkedVOs(proposalVOs, 
                    false, // withSamples, 
                    false, // withExperiments,
                    false, // withParticipants, 
                    true, // withScientist, 
                    true, // withLaboratory, 
                    true, // withCountry, 
                    true, // withMP,
                    true, // withSubmission, 
                    false, // withExpCategory, 
                    false, // withPropComments,
                    false, // loadOnlyIfScientistNotObsolete
                    false, // withBMFSGForms
                    false, // withReports
                    false, // withRelevantReports
                    false, // withReviewProcessInfo
					true, // withOpmode
					true); // withSentLetters
            return proposalVOs;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }
    
    /**
     * Send Emails to mainproposers of specified Proposals and stores the sent info.
     * @ejb.interface-method
     */
	public void sendSafetyLetterEMailFromProposals(
			Long[] proposalPks, 
			boolean isModeTest,
			ScientistVO sender,
			boolean withReturnReceipt,
    		Integer roundMonth,
			Integer  roundYear) throws Exception {
	    FlexTextService flexTextService =
	    	(FlexTextService) Ejb3ServiceLocator.getInstance().getLocalService(FlexTextService.class);
	    // proposalPks is dereferenced only when info logging is on, but sender is needed in any
	    // case for its email below.
	    if (LOG.isInfoEnabled()) {
	    	String[] pks = new String[proposalPks.length];
	    	for (int i = 0; i < proposalPks.length; i++) {
				pks[i] = proposalPks[i].toString();
			}
    		LOG.info("sendSafetyLetterEMailFromProposals for  proposals pks " +
					MISArrayUtils.toString(pks)+ " by user " 
					+ sender.getRealNameOrName() + " "
						+ sender.getRealFirstNameOrFirstName());
		}
		// retrieve safety Email
		FlexTextVO flexTextVO = flexTextService.findSafetyLetterEmail();
		
	    // collect all the permanent attachments of the flextextVO as AttachedFiles
	    final ArrayList<MISMailUtils.AttachedFile> attachedFiles = new ArrayList<MISMailUtils.AttachedFile>();
	    // One attachment descriptor is built for each permanent attachment of the template, each
	    // pointing at the folder named by the flextext.attachment.directory property.
	    if (flexTextVO.getAttachments() != null){
             for(FlexTextAttachmentVO permanentAttachedFile : flexTextVO.getAttachments()){
                 final MISMailUtils.AttachedFile attachedFile = new MISMailUtils.AttachedFile(permanentAttachedFile.getFileName(), MISApplicationProperties.getInstance().getProperty("flextext.attachment.directory"), permanentAttachedFile.getMimeType(), null);

                 attachedFiles.add(attachedFile);
             }
         }
		if (!MISStringUtils.isEmpty(sender.getEmail())) {
			// use the sender email as from address when available
			flexTextVO.setFlexTextFrom(sender.getEmail());  
		}
		MailServiceLocal mailService = (MailServiceLocal) ServiceLocator.getInstance()
	        .getService(MailServiceLocalHome.class);
	    // The bulk send receives the pks, the template pk, the mode, the sender's address and the
	    // round; the work for each proposal happens in the mail service.
	    mailService.sendMailFromProposals_bulk(proposalPks, flexTextVO.getPk(), isModeTest, sender.getEmail(),
	    		withReturnReceipt, roundMonth, roundYear);
	    
	    if (LOG.isInfoEnabled()) {
	    	String[] pks = new String[proposalPks.length];
	    	for (int i = 0; i < proposalPks.length; i++) {
	    		pks[i] = proposalPks[i].toString();
	    	}
	    	LOG.info("End sendSafetyLetterEMailFromProposals for  proposals pks " +
	    			MISArrayUtils.toString(pks));
	    }
	}

	/**
	 * Generate Safety Letters for multiple proposals and/or sets the sent info.
	 * Retrieves the safetyLetter ("SAFETY" )
	 * @ejb.interface-method
	 */
	public String printSafetyLetterFromProposals(
			Long[] proposalPks, 
			ScientistVO manager,
			boolean isModeTest
			) throws Exception {
	    FlexTextService flexTextService =
	    	(FlexTextService) Ejb3ServiceLocator.getInstance().getLocalService(FlexTextService.class);
	    if (LOG.isInfoEnabled() && proposalPks != null) {
	    	String[] pks = new String[proposalPks.length];
	    	for (int i = 0; i < proposalPks.length; i++) {
				pks[i] = proposalPks[i].toString();
			}
    		LOG.info("printSafetyLetterFromProposals for  proposals pks " +
    				MISArrayUtils.toString(pks)+ " by user " 
					+ manager.getRealNameOrName() + " "
					+ manager.getRealFirstNameOrFirstName());
		}
		// retrieve safety letter
		FlexTextVO flexTextVO = flexTextService.findSafetyLetter();
		// The template is looked up before this guard, so an empty request still calls the flex
		// text service. Null or empty pks then return null.
		if (proposalPks == null || proposalPks.length == 0) {
			return null;
		}
		
		boolean isMergeOk = false;
		// generates a whole file name
		Random r = new SecureRandom();
        // The merged file name combines a random base-36 token from SecureRandom with the
        // temporary storage directory, so parallel runs are unlikely to overwrite each other.
        String token = Long.toString(Math.abs(r.nextLong()), 36);
        String wholeFilePath = FlexTextServiceBean.STORAGE_DIR_TMP + "safetyLetters" + token + ".pdf";
        PdfTransformerService pdfTransformerService =
	    	(PdfTransformerService) Ejb3ServiceLocator.getInstance().getLocalService(PdfTransformerService.class);
	    String[] listOfFilePaths = new String[proposalPks.length]; 
		// One PDF is produced per proposal, in pk order, with mode P; a null pk puts a null path
		// into the list.
		for (int i = 0; i < proposalPks.length; i++) {
			String fileName = prepareSafetyLetterForAProposal(proposalPks[i], 
					manager, flexTextVO,
					pdfTransformerService,
					isModeTest,
					ProposalLetterVO.LetterMode.P);
			listOfFilePaths[i] = fileName; 
		}
		File result = new File(wholeFilePath);
		try {
			// The per-proposal files are deleted only after a successful merge. On failure they
			// stay in the temporary directory, and the exception is logged and rethrown.
			PDFMerger.getInstance().toFile(listOfFilePaths, result);
		    if (LOG.isInfoEnabled()) {
		    	String[] pks = new String[proposalPks.length];
		    	for (int i = 0; i < proposalPks.length; i++) {
					pks[i] = proposalPks[i].toString();
				}
	    		LOG.info("End printSafetyLetterFromProposals for  proposals pks " +
	    				MISArrayUtils.toString(pks));
			}
			// delete tmp files
			FileUtilsAsync.deleteFilesForSure(listOfFilePaths, null);
		    return wholeFilePath;
		} catch (Exception e) {
			LOG.error(e);
		    if (LOG.isInfoEnabled()) {
		    	String[] pks = new String[proposalPks.length];
		    	for (int i = 0; i < proposalPks.length; i++) {
					pks[i] = proposalPks[i].toString();
				}
	    		LOG.info("End printSafetyLetterFromProposals for  proposals pks " +
	    				MISArrayUtils.toString(pks) + " merge error");
			}
			throw e;
		}
	}

	/**
	 * Fills in all the tags of a letter for a proposal and and sets the sent info.
	 * @param proposalPk
	 * @param manager        proposal manager
	 * @param flexTextVO  safetyLetter
	 * @param pdfTransformerService 
	 * @param isModeTest
	 * @param mode  
	 */
	private String prepareSafetyLetterForAProposal(Long proposalPk, 
			ScientistVO manager, 
			FlexTextVO flexTextVO,
			PdfTransformerService pdfTransformerService,
			boolean isModeTest, 
			ProposalLetterVO.LetterMode mode) throws Exception {

		
		if (proposalPk == null) {
			return null;
		}
		// retrieve proposal VO
		ProposalVO proposalVO = findProposalByPk(proposalPk, 
				false, false, false,
				true, true, true, true, 
				false, false, false, false, 
				false, false, false, false, false); 
				
		ProposalCommentNewService proposalCommentNewService = null;
		proposalCommentNewService =(ProposalCommentNewService) Ejb3ServiceLocator.getInstance()
				.getRemoteService(ProposalCommentNewService.class);

	    OpmodeServiceLocal opmodeServiceLocal = (OpmodeServiceLocal) ServiceLocator.getInstance().getService(OpmodeServiceLocalHome.class);
		// Safety comments (type S) are loaded here through the remote comment service, not through
		// the withPropComments link.
		ProposalCommentNewVO[] safetyComments = proposalCommentNewService.findByProposalAndTypeComment(proposalVO.getPk(), CommentVO.CommentType.S);
		proposalVO.setSafetyComments(new ArrayList());
		if (safetyComments != null) {
			proposalVO.setSafetyComments(Arrays.asList(safetyComments));
		}

	    if (proposalVO.getOperationMode() != null) {
	    	OpmodeVO opmodeVO = opmodeServiceLocal.findOpmodeByPk(new Long(proposalVO.getOperationMode().intValue()));
	     	proposalVO.setOpmodeVO(opmodeVO);
	  	}
		
	    // The template model starts from the FlexTextContext date map. It then gets the proposal,
	    // the main proposer, the manager, today's calendar and every date format parameter, each
	    // under its format name.
	    Map map = FlexTextContext.getMapForDates();
	    
	    map.put("proposal", proposalVO);
	    map.put("mainProposer", proposalVO.getMainProposer().getScientistVO());
	    
	    // Keep sender and manager in the scope
	    map.put("manager", manager);
	    Calendar calendar = Calendar.getInstance();
	    map.put("toDay", calendar);
	    
	    for (FlexDateFormatParam dateFormat : FlexTextContext.dateParams) {
	        map.put(dateFormat.getFormatName(), dateFormat);
	    }
	    final String renderedBody = flexTextVO.getRenderedContent(map);
	    String xslStyleFileName = null;
	    // attachAs "L" selects the letterhead stylesheet and "P" the plain one. Any other value
	    // leaves the stylesheet null, so no PDF is produced, yet the path is still returned.
	    if ("L".equals(flexTextVO.getAttachAs())) {
	    	xslStyleFileName = "flexText_letterHead_xhtml2fo.xsl";
	    } else if ("P".equals(flexTextVO.getAttachAs())) {
	    	xslStyleFileName = "flexText_xhtml2fo.xsl";
	    }
	    // The file is named from the proposal pk alone: pk 42 gives safetyLetter42.pdf in the
	    // temporary storage directory.
	    final File resultFile = MISFileUtils.newFile(FlexTextServiceBean.STORAGE_DIR_TMP +
	           "safetyLetter" + proposalPk.toString() +".pdf");
	    if (xslStyleFileName != null) {
		    pdfTransformerService.html2Pdf(
		    		renderedBody.getBytes(),
		    		xslStyleFileName,
		            resultFile.getName(),
		    		"flextext.attachment.directory.tmp",
		    		false /*   send email*/);
	    }
	    
		// Outside test mode, a letter record is created with the given mode and with the main
		// proposer as recipient.
		if (!isModeTest) {
			// save letter info
			ProposalLetterService proposalLetterService =(ProposalLetterService) Ejb3ServiceLocator.getInstance()
					.getLocalService(ProposalLetterService.class);
			ProposalLetterVO proposalLetterVO = new ProposalLetterVO();
			proposalLetterVO.setLetterDate(new Date());
			proposalLetterVO.setProposalPk(proposalPk);
			proposalLetterVO.setSenderPk(manager.getPk());
			proposalLetterVO.setFlexTextVO(flexTextVO);
			proposalLetterVO.setMode(mode);
			proposalLetterVO.setRecipientPk(proposalVO.getMainProposer().getScientistVO().getPk());
			if (flexTextVO.getFlexTextTypeVO() != null) {
				proposalLetterVO.setFlexTextTypeVO(flexTextVO.getFlexTextTypeVO());
			}
			proposalLetterVO.setRecipientPk(proposalVO.getMainProposer().getScientistVO().getPk());
			proposalLetterService.create(proposalLetterVO);
		}
	    return FlexTextServiceBean.STORAGE_DIR_TMP +resultFile.getName();
	}
	
	/**
	 * Send a Safety Email for specifed proposal and sets the sent info.
	 * @param proposalPk
	 * @param isModeTest
	 * @param sender
	 * @throws Exception
	 * @ejb.interface-method
	 */
	public void sendSafetyLetterEMailForAProposal(
			Long proposalPk, 
			boolean isModeTest,
			ScientistVO sender,
			boolean withReturnReceipt,
			String subject,
			String body,
			Long flextextPk,
			ScientistVO mainProposer,
			String[] to,
			String[] replyTo,
			String[] cc) throws Exception {
	    FlexTextService flexTextService =
	    	(FlexTextService) Ejb3ServiceLocator.getInstance().getLocalService(FlexTextService.class);
	    if (LOG.isInfoEnabled()) {
    		LOG.info("sendSafetyLetterEMailForAProposal for  proposal pk " +
    				proposalPk+ " by user " 
					+ sender.getRealNameOrName() + " "
						+ sender.getRealFirstNameOrFirstName());
		}
		// retrieve safety Email
		FlexTextVO flexTextVO = flexTextService.findByPk(flextextPk);
		// The From address depends on the mode: test mode uses the template's From when it is set
		// and null otherwise, and a real send uses the email.noreply property.
		String email = null;
		if (isModeTest) {
			if (!MISStringUtils.isEmpty(flexTextVO.getFlexTextFrom())) {
				email = flexTextVO.getFlexTextFrom();
			}
		} else {
			email = MISApplicationProperties.getInstance().getProperty("email.noreply");
		}
		// send email
	    String reply = MISStringUtils.arrayToString(replyTo, ",");
        // The body is sent as HTML under the display name given here, with the caller's recipients
        // and cc passed as they are.
        MISMailUtils.sendMail(
			email,
            "Sample Facility User Portal", 
			to,
			reply, 
			cc,
			null,
			subject,
			body, 
			null,
			true, // isHTML
			withReturnReceipt);
			// save letter
			if (!isModeTest) {
				// save letter info
				ProposalLetterService proposalLetterService =(ProposalLetterService) Ejb3ServiceLocator.getInstance()
						.getLocalService(ProposalLetterService.class);
				// The record uses mode E, the sender's pk and the caller-supplied main proposer as
				// recipient, with its session pk cleared.
				ProposalLetterVO proposalLetterVO = new ProposalLetterVO();
				proposalLetterVO.setLetterDate(new Date());
				proposalLetterVO.setProposalPk(proposalPk);
				proposalLetterVO.setSenderPk(sender.getPk());
				proposalLetterVO.setFlexTextVO(flexTextVO);
				proposalLetterVO.setMode(ProposalLetterVO.LetterMode.E);  // external mailer
				proposalLetterVO.setRecipientPk(mainProposer.getPk());
				if (flexTextVO.getFlexTextTypeVO() != null) {
					proposalLetterVO.setFlexTextTypeVO(flexTextVO.getFlexTextTypeVO());
				}
				proposalLetterVO.setSessionPk(null);
				proposalLetterVO.setRecipientPk(mainProposer.getPk());
				ProposalLetterVO newLetter = proposalLetterService.create(proposalLetterVO);
				if (LOG.isInfoEnabled()) {
		    		LOG.info("add proposalLetter " +
		    				newLetter.getPk() + " for  proposal pk " +
		    				proposalPk);
				}
			} else {
				if (LOG.isInfoEnabled()) {
		    		LOG.info("sendSafetyLetterEMailForAProposal mode test for  proposal pk " +
		    				proposalPk);
				}
			}
	}

	/**
	 * Generates a safety letter pdf for a proposal and stores the sent info.
	 * @param proposalPk
	 * @param sender
	 * @param isModeTest
	 * @param body
	 * @param flextextPk
	 * @param mainProposer
	 * @throws Exception
	 * @ejb.interface-method
	 */
	public String printSafetyLetterForAProposal(
			Long proposalPk, 
			ScientistVO sender,
			boolean isModeTest,
			String body,
			Long flextextPk,
			ScientistVO mainProposer) throws Exception {
	    FlexTextService flexTextService =
	    	(FlexTextService) Ejb3ServiceLocator.getInstance().getLocalService(FlexTextService.class);
	    if (LOG.isInfoEnabled()) {
    		LOG.info("printSafetyLetterForAProposal for  proposal pk " +
    				proposalPk+ " by user " 
					+ sender.getRealNameOrName() + " "
						+ sender.getRealFirstNameOrFirstName());
		}
		// retrieve safety letter
		FlexTextVO flexTextVO = flexTextService.findByPk(flextextPk);
	    PdfTransformerService pdfTransformerService =
	    	(PdfTransformerService) Ejb3ServiceLocator.getInstance().getLocalService(PdfTransformerService.class);
	    // The caller supplies the finished HTML body, which is not rendered from the template, and
	    // the letterhead stylesheet is always used. The template is read only to fill the letter
	    // record.
	    String xslStyleFileName = "flexText_letterHead_xhtml2fo.xsl";
		File resultFile = MISFileUtils.newFile(FlexTextServiceBean.STORAGE_DIR_TMP +
		           "safetyLetter" + proposalPk.toString() +".pdf");
		pdfTransformerService.html2Pdf(
				body.getBytes(),
				         xslStyleFileName,
				         resultFile.getName(),
				         "flextext.attachment.directory.tmp",
				         false /*   send email*/);
		
		// save letter info
		if (!isModeTest && resultFile.exists()) {
			ProposalLetterService proposalLetterService =(ProposalLetterService) Ejb3ServiceLocator.getInstance()
					.getLocalService(ProposalLetterService.class);
			ProposalLetterVO proposalLetterVO = new ProposalLetterVO();
			proposalLetterVO.setLetterDate(new Date());
			proposalLetterVO.setProposalPk(proposalPk);
			proposalLetterVO.setSenderPk(sender.getPk());
			proposalLetterVO.setFlexTextVO(flexTextVO);
			proposalLetterVO.setMode(ProposalLetterVO.LetterMode.P);  
			proposalLetterVO.setRecipientPk(mainProposer.getPk());
			if (flexTextVO.getFlexTextTypeVO() != null) {
				proposalLetterVO.setFlexTextTypeVO(flexTextVO.getFlexTextTypeVO());
			}
			ProposalLetterVO newLetter = proposalLetterService.create(proposalLetterVO);
			if (LOG.isInfoEnabled()) {
	    		LOG.info("add proposalLetter " +
	    				newLetter.getPk() + " for  proposal pk " +
	    				proposalPk);
			}
		} else {
			if (LOG.isInfoEnabled()) {
	    		LOG.info("sendSafetyLetterEMailForAProposal mode test for  proposal pk " +
	    				proposalPk);
			}
		}
		return FlexTextServiceBean.STORAGE_DIR_TMP +resultFile.getName();
	}

	/**
	 * Finds the minimun and maximum counter value for proposals of a category and round.
	 * @param categoryCode
	 * @param year
	 * @param month
	 * @return
	 * @throws FinderException
	 * @ @ejb.interface-method
	 */
	public Integer[] MinAndMaxCounterValueForACategAndRound(String categoryCode, String year, String month)
			throws FinderException {
		try {
    		// The entity home returns the minimum and maximum as a collection. A null collection
    		// is returned as null; otherwise it is copied into an Integer array in collection
    		// order.
    		Collection lists = getHome().getMinAndMaxCounterValueForACategAndRound(categoryCode, year, month);
    		if (lists == null) {
    			return null;
    		}
    		Integer[] results = (Integer[]) lists.toArray(new Integer[0]);
    		return results;
    	} catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
    	}
	}

    /**
     * @ejb.interface-method
     */
	public ProposalVO[] findProposalsForSafetyComments(Long[] proposalPks,
			Boolean allocatedOnly) throws Exception {
        try {
    		boolean withExperiments = true;
            ProposalVO[] vos = getProposalVOs(getHome().findProposalsForSafetyComments(
            		proposalPks, allocatedOnly));
            // Experiments, main proposers with scientists, comments and operation mode are loaded;
            // proposalPks and allocatedOnly are filters applied by the entity finder.
            setLinkedVOs(vos,
            	false, // withSamples
            	withExperiments, // withExperiments
            	false, // withParticipants
                true, false, false, // withScientist, withLaboratory, withCountry
                true, // withMP
                false, false, // withSubmission, withExpCategory
                true, // withPropComments
                false, // loadOnlyIfScientistNotObsolete
                false, false, // withBMFSGForms, withReports
                false, false, // withRelevantReports, withReviewProcessInfo
                true,  // withOpmode
                false   // withSentLetters
                );
            return vos;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
	}

	/**
	 * Requests the generation of a pdf file with all the proposal letters
	 * by sending a JMS message to the print letters queue.
	 * @param proposalPks
	 * @param managerPk
	 * @param isModeTest
	 * @param letterPks
	 * @param from
	 * @throws Exception
     * @ejb.interface-method
	 */
	public void generatePdfForProposalsLetter(
			Long[] proposalPks, Long managerPk, 
			boolean isModeTest, 
			Long[] letterPks, 
			String from, 
			Integer roundMonth,
			Integer roundYear) throws Exception {
		Session session = null;
		Connection connection = null;
		MessageProducer producer = null;
		try {
			// The JMS factory and the printLetters queue are looked up through the session
			// context. This method only queues the request, and the PDF work happens wherever that
			// queue is consumed.
			ConnectionFactory jmsConnectionFactory = (ConnectionFactory) context.lookup("java:/XAConnectionFactory");
	        Queue destination = (Queue) context.lookup("queue/printLetters");
	        connection = jmsConnectionFactory.createConnection();
	        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	        producer = session.createProducer(destination);
	        // All inputs travel as message properties, and the object body stays empty. Pk arrays
	        // are joined with ';', so pks 3 and 8 give "3;8". The round is sent only when both
	        // month and year are present. The properties mirror the inputs of
	        // generateLettersPdfForProposals.
	        ObjectMessage message = session.createObjectMessage();
	        if (proposalPks != null) {
		        String[] strPks = new String[proposalPks.length];
		        for (int i = 0; i < strPks.length; i++) {
					strPks[i] = proposalPks[i].toString();
				}
		        message.setStringProperty("proposalPks",
		                MISStringUtils.arrayToString(strPks, ";"));
	        }
	        if (roundMonth != null && roundYear != null) {
	            message.setStringProperty("roundYear", roundYear.toString());
	            message.setStringProperty("roundMonth", roundMonth.toString());
	        }
	        message.setStringProperty("from", from);
	        message.setStringProperty("isModeTest",
	                MISBooleanUtils.toString(isModeTest));
	        // managerPk is unboxed into a long property, so it must not be null.
	        message.setLongProperty("scientistPk", managerPk);
	        if (letterPks != null) {
		        String[] strLetterPks = new String[letterPks.length];
		        for (int i = 0; i < strLetterPks.length; i++) {
		        	strLetterPks[i] = letterPks[i].toString();
				}
		        message.setStringProperty("flexTextpks",
		        		MISStringUtils.arrayToString(strLetterPks, ";"));
	        }
			producer.send(message);
			producer.close();
	        session.close();
	        connection.close();
		} catch (Throwable t) {
    		LOG.error("error", t);
			throw new Exception("Could not queue the letters generation request", t);
		} finally {
			try {
				if (producer != null) {
					producer.close();
				}
			} catch (JMSException e) {
				LOG.error(e);
			}
			if (session != null) {
				try {
					session.close();
				} catch (JMSException e) {
					LOG.error(e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (JMSException e) {
					LOG.error(e);
				}
			}
		}
	}
    
	/**
	 * Generates a pdf file with all the proposalLetter pdf and mails its link
	 * to the manager.
	 * @param proposalPks
	 * @param managerPk
	 * @param isModeTest
	 * @param letterPks
	 * @throws Exception
	 * @ @ejb.interface-method
	 */
	public void generateLettersPdfForProposals(
			Long[] proposalPks, 
			Long managerPk, 
			boolean isModeTest, 
			Long[] letterPks, 
			Integer roundMonth,
			Integer roundYear
    ) throws Exception {
        final ServiceLocator serviceLocator = ServiceLocator.getInstance();
	    FlexTextService flexTextService =
	    	(FlexTextService) Ejb3ServiceLocator.getInstance().getLocalService(FlexTextService.class);
	    ScientistServiceLocal scientistService = (ScientistServiceLocal) serviceLocator
					.getService(ScientistServiceLocalHome.class);
		// The manager is loaded by pk for the logs, the letter records and the notification mail.
		// proposalPks and letterPks must both be non-empty, since element 0 of letterPks is read
		// below.
		ScientistVO manager = scientistService.findScientistByPk(managerPk, false, false);
	    // Retrieve current time.
	    Long startProcessTime = System.currentTimeMillis();
	    if (LOG.isInfoEnabled()) {
	    	String[] pks = new String[proposalPks.length];
	    	for (int i = 0; i < proposalPks.length; i++) {
				pks[i] = proposalPks[i].toString();
			}
    		LOG.info("generateLettersPdfForProposals for  proposals pks " +
    				MISArrayUtils.toString(pks) + " by user " + manager.getRealNameOrName() + " "
    				+ manager.getRealFirstNameOrFirstName());
		}
		
		// generates a whole file name
		boolean isMergeOk = false;

		Random r = new SecureRandom();
        String token = Long.toString(Math.abs(r.nextLong()), 36);
        // Create final file name
        // FlexText name without blank
        FlexTextVO firstFlexTextVO  = flexTextService.findByPk(letterPks[0]);
        // The merged file name is the first template's code, trimmed and with spaces replaced by
        // '-', followed by a random base-36 token and ".pdf". A code "Safety letter" gives
        // "Safety-letter" plus the token. The file goes into the
        // sendEmailMDB.file.attached.directory folder.
        String name = firstFlexTextVO.getFlexTextCode().trim().replace(" ","-");
        String allLettersFileName = name + token + ".pdf";
 		String wholeFilePath = MISApplicationProperties.getInstance()
                                  .getTrimmedProperty("sendEmailMDB.file.attached.directory") + allLettersFileName;

        PdfTransformerService pdfTransformerService =
	    	(PdfTransformerService) Ejb3ServiceLocator.getInstance().getLocalService(PdfTransformerService.class);
	    // There is one file per proposal-and-template pair, ordered proposal by proposal. 2
	    // proposals and 3 templates give 6 paths: P1 with templates 1 to 3, then P2 with templates
	    // 1 to 3. Each template is fetched again for every proposal.
	    String[] listOfFilePaths = new String[proposalPks.length * letterPks.length];
		int index = 0;
		for (int i = 0; i < proposalPks.length; i++) {
			for (int j = 0; j < letterPks.length; j++) {
				FlexTextVO flexTextVO = flexTextService.findByPk(letterPks[j]);
				String fileName = prepareLetterForAProposal(proposalPks[i], manager, flexTextVO,
						pdfTransformerService,
						ProposalLetterVO.LetterMode.P,
						isModeTest,
						roundMonth,
						roundYear);
				listOfFilePaths[index++] = fileName;
			}
		}
		
		File result = new File(wholeFilePath);
		PDFMerger.getInstance().toFile(listOfFilePaths, result);
	    if (LOG.isInfoEnabled()) {
	    	String[] pks = new String[proposalPks.length];
	    	for (int i = 0; i < proposalPks.length; i++) {
				pks[i] = proposalPks[i].toString();
			}
    		LOG.info("End generateLettersPdfForProposals for  proposals pks " +
    				MISArrayUtils.toString(pks));
		}
    		// The mail's execution time uses integer division, so 4500 ms shows as 4 seconds. A
    		// mail is sent only when the manager has an address; its link is the
    		// proposals.for.letter.url property followed by the file name, appended to the
    		// configured body.
    		Long endProcessTime = System.currentTimeMillis();
			// Send Email with a link to the letters when pdf creation is finished
			if (!MISStringUtils.isEmpty(manager.getEmail()) && wholeFilePath != null) {
				String from = MISApplicationProperties.getInstance()
						.getTrimmedProperty("email.troubleTicket");
		        String[] to = new String[] { manager.getEmail() };
				String subject = MISApplicationProperties.getInstance()
								.getTrimmedProperty("proposals.for.letter.subject");
				String message = MISApplicationProperties.getInstance()
								.getTrimmedProperty("proposals.for.letter.body");
				String mess = "<a href=" + MISApplicationProperties.getInstance()
								.getTrimmedProperty("proposals.for.letter.url")
								+ allLettersFileName + ">" + allLettersFileName + "</a>";
				message += mess;
	            message += "<br/><br/> - Execution time (s) : "
	                    	+ (endProcessTime - startProcessTime)/1000;
				if (LOG.isInfoEnabled()) {
					LOG.info("Send mail to user  : " + manager.getEmail()+" at generate all letters completion");
				}
		        MISMailUtils.sendHtmlMail(from, null, to, null, subject, message, false);
            }
		// delete tmp files
		FileUtilsAsync.deleteFilesForSure(listOfFilePaths, null);
	    if (LOG.isInfoEnabled()) {
	    	String[] pks = new String[proposalPks.length];
	    	for (int i = 0; i < proposalPks.length; i++) {
				pks[i] = proposalPks[i].toString();
			}
    		LOG.info("End printLetterFromProposals for  proposals pks " +
    				MISArrayUtils.toString(pks) + " merge error");
		}
	    return;
	}

	 /**
	  * Fills in all the tags of a flextext letter for a proposal and puts it in
	  * a pdf file using Html2fo. Returns the file name.
	  * Keeps only the experiments that match Round Month and Round Year if filled.
	  * @param proposalPk
	  * @param manager        proposal manager
	  * @param flexTextVO  letter to send
	  * @param pdfTransformerService 
	  * @param mode  
	  */
	private String prepareLetterForAProposal(Long proposalPk, 
			ScientistVO manager, 
			FlexTextVO flexTextVO,
			PdfTransformerService pdfTransformerService,
			ProposalLetterVO.LetterMode mode, 
			boolean isModeTest,
			Integer roundMonth,
			Integer roundYear
    ) throws Exception {

		if (proposalPk == null) {
			return null;
		}
		// retrieve proposal VO
		ProposalVO proposalVO = findProposalByPk(proposalPk, 
				false, true, false,
				true, true, true, true, 
				false, false, true, 
				false, false, false, 
				false, false, false); 
				
		// The proposal is loaded with experiments, main proposers with scientist, laboratory and
		// country, and comments, which the template model below draws on.
		Map map = FlexTextContext.getMapForDates();

	    map.put("proposal", proposalVO);
	    map.put("proposalSubmission", proposalVO.getProposalSubmissionVO());
	    OfficeVO officeVO = null;
	    // The office entry is chosen in priority order: CRG proposals get crgOffice, industrial
	    // ones icuOffice, and all others userOffice.
	    if (proposalVO.isCRG()) {
	    	map.put("office", FlexTextContext.crgOffice);
	    } else {
	    	if (proposalVO.isIndustrial()) {
	    		map.put("office", FlexTextContext.icuOffice);
	    	} else {
	    		map.put("office", FlexTextContext.userOffice);
	    	}
	    }
    	map.put("mainProposer", proposalVO.getMainProposer().getScientistVO());
    	// With both round values present, only experiments of that month and year are kept.
    	// Example: experiments in months 5 and 11 of the round year with roundMonth 5 keep one.
    	// The array is sized for all experiments, and removeNullElements drops the unused slots.
    	// The experiments entry below is added only for a non-empty array.
    	if (roundMonth != null && roundYear != null){
			Integer month = new Integer(roundMonth.intValue());
			Integer year = new Integer(roundYear.intValue());
			ExperimentVO[] experiments = new ExperimentVO[proposalVO.getExperiments().length];
			int index = 0;
			if (proposalVO.getExperiments() != null && proposalVO.getExperiments().length > 0) {
				for (int j = 0; j < proposalVO.getExperiments().length; j++) {
					ExperimentVO experimentVO = proposalVO.getExperiments()[j];
					if (experimentVO.getExperimentMonth().compareTo(month) == 0
						&& experimentVO.getExperimentYear().compareTo(year) == 0) {
						experiments[index++] = experimentVO;
					}
				}
				experiments = (ExperimentVO[]) MISArrayUtils.removeNullElements(experiments);
				proposalVO.setExperiments(experiments);
			}
    	}
    	if (proposalVO.getExperiments() != null && proposalVO.getExperiments().length > 0) {
    		map.put("experiments", proposalVO.getExperiments());
    	}
    	if (proposalVO.getProposalComments() != null && proposalVO.getProposalComments().length > 0) {
    		map.put("proposalComments", proposalVO.getProposalComments());
    	}
     map.put("manager", manager);
	    Calendar calendar = Calendar.getInstance();
	    map.put("toDay", calendar);
	    
	    for (FlexDateFormatParam dateFormat : FlexTextContext.dateParams) {
	        map.put(dateFormat.getFormatName(), dateFormat);
	    }
   		final String renderedBody = flexTextVO.getRenderedContent(map);
 	    // A random token goes into each file name because generateLettersPdfForProposals makes one
 	    // file per template for the same proposal. A name built from the pk alone would make those
 	    // files collide.
 	    Random r = new SecureRandom();
        String token = Long.toString(Math.abs(r.nextLong()), 36);
  	    String xslStyleFileName = null;
	    if ("L".equals(flexTextVO.getAttachAs())) {
	    	xslStyleFileName = "flexText_letterHead_xhtml2fo.xsl";
	    } else if ("P".equals(flexTextVO.getAttachAs())) {
	    	xslStyleFileName = "flexText_xhtml2fo.xsl";
	    }
	    final File resultFile = MISFileUtils.newFile(FlexTextServiceBean.STORAGE_DIR_TMP +
	           "Letter" + proposalPk.toString() + token + ".pdf");
	    if (xslStyleFileName != null) {
		    pdfTransformerService.html2Pdf(
		    		renderedBody.getBytes(),
		    		xslStyleFileName,
		            resultFile.getName(),
		    		"flextext.attachment.directory.tmp",
		    		false /*   send email*/);
	    }
		// Outside test mode, the letter record names the manager both as sender and as recipient,
		// and has no session pk.
		if (!isModeTest) {
			// save letter info
			ProposalLetterService proposalLetterService =(ProposalLetterService) Ejb3ServiceLocator.getInstance()
					.getLocalService(ProposalLetterService.class);
			ProposalLetterVO proposalLetterVO = new ProposalLetterVO();
			proposalLetterVO.setLetterDate(new Date());
			proposalLetterVO.setProposalPk(proposalPk);
			proposalLetterVO.setSenderPk(manager.getPk());
			proposalLetterVO.setFlexTextVO(flexTextVO);
			proposalLetterVO.setMode(mode);
			if (flexTextVO.getFlexTextTypeVO() != null) {
				proposalLetterVO.setFlexTextTypeVO(flexTextVO.getFlexTextTypeVO());
			}
			proposalLetterVO.setSessionPk(null);
			proposalLetterVO.setRecipientPk(manager.getPk());
			proposalLetterService.create(proposalLetterVO);
		}
		if (LOG.isInfoEnabled()) {
    		LOG.info("End prepare letter for proposal "
    				+ proposalVO.getCategoryCodeAndCounter());
		}
	   return FlexTextServiceBean.STORAGE_DIR_TMP + resultFile.getName();
	}

    /**
     * @ejb.interface-method
     */
    public ProposalVO[] findProposalsByComplexParamsAndAllocatedBeamtime(Integer roundMonth, Integer roundYear,
            String[] categories, Integer[] counterStarts,
            Integer[] counterEnds, Long[] blPks) throws FinderException {
        try {
            // Works like the round-and-category finder above, except that the entity finder also
            // limits the results to proposals with allocated beamtime on the given beamlines. The
            // same links are loaded.
            ProposalVO[] vos = getProposalVOs(getHome()
                    .findProposalsByComplexParamsAndAllocatedBeamtime(
                            roundMonth, roundYear, categories, counterStarts,
                            counterEnds, blPks));
            setLinkedVOs(vos, 
                    false, // withSamples
                    true, // withExperiments
                    false, // withParticipants
                    false, false, false, // withScientist, withLaboratory, withCountry
                    false, // withMP
                    false, true, // withSubmission, withExpCategory
                    false, // withPropComments
                    false, // loadOnlyIfScientistNotObsolete
                    false, false, // withBMFSGForms, withReports
                    false, false, // withRelevantReports, withReviewProcessInfo
                    true,  // withOpmode
                    true   // withSentLetters
				);
            return vos;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }


}
