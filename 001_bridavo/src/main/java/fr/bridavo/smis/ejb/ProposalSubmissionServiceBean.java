package fr.bridavo.smis.ejb;
import fr.bridavo.smis.ejb.entities.ProposalSubmissionEntityLocal;
import fr.bridavo.smis.ejb3.service.proposals.ProposalSubmissionSocietalThemeService;
import fr.bridavo.smis.ejb3.service.reviewProcess.SelectedBeamlineService;
import fr.bridavo.smis.ejb3.util.Ejb3ServiceLocator;
import fr.bridavo.smis.ejb3.vos.proposals.ProposalSubmissionSocietalThemeVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineUOVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineVO;
import fr.bridavo.smis.vos.BAGReportVO;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISFileUtils;
import fr.bridavo.utils.MISStringUtils;
import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Session bean that creates, updates and deletes proposal submissions together with the records
 * and files linked to them. Apart from the session context and DOCS it holds no per-call state.
 */
public class ProposalSubmissionServiceBean implements SessionBean {

    private static final Logger LOG = Logger.getLogger(ProposalSubmissionServiceBean.class);

    /** wholeFileName Prefix */
    public static final String WHOLEFILENAME_PREFIX="p";
    /** formFileName Prefix */
    public static final String FORMFILENAME_PREFIX="f";
    /** wholeFileName Extension */
    public static final String PDF_EXTENSION=".pdf";
    /** protocole */
    public static final String FTP = "ftp";
    /** protocole */
    public static final String SCP = "scp";
    
    /** rows number in Excel sheet */
    private static final int    XLS_DATES_ROW  = 2;
    private static final int    XLS_NUMBER_ROW = 8;
    private static final int    XLS_RESULT_ROW = 13;
    
    /** PDF position */
    public static final float PDF_FINAL_NUMBER_POSITION = (float) 800.;
    
    /**
     * Each report property is a ';'-separated list: entry [1] is parsed as the report's int value
     * and entry [2] is read into DOCS. A property with fewer than three entries throws
     * ArrayIndexOutOfBoundsException while the class initialises, so the bean cannot load.
     */
    public static final int AppForm =  MISStringUtils.toInt( MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.AppForm",";")[1]);    
    public static final int ExpMeth = MISStringUtils.toInt( MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.ExpMeth", ";")[1]);

    /** Int value for AppFormExpMeth report */
    public static final int AppFormExpMeth = MISStringUtils.toInt(MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.AppFormExpMeth", ";")[1]);
    /** Int value for AppFormExpMethRlvRep report */
    public static final int AppFormExpMethRlvRep = MISStringUtils.toInt(MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.AppFormExpMethRlvRep", ";")[1]);
    
    /** Int value for ExpRep */
    public static final int ExpRep    = MISStringUtils.toInt(MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.ExpRep", ";")[1]);
    /** Int value for ExpRlvRep */
    public static final int ExpRlvRep = MISStringUtils.toInt(MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.ExpRlvRep", ";")[1]);
    /**
     * Document names in the same order as the int constants above: AppForm, ExpMeth,
     * AppFormExpMeth, AppFormExpMethRlvRep, ExpRep, ExpRlvRep. Keep both lists in step when adding
     * a report.
     */
    private final String DOCS[]={
    MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.AppForm", ";")[2],
    MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.ExpMeth", ";")[2],
    MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.AppFormExpMeth", ";")[2],
    MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.AppFormExpMethRlvRep", ";")[2],
    MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.ExpRep", ";")[2],
    MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.ExpRlvRep", ";")[2]	    
    }; 
    
    /**
     * SessionContext
     */
    private SessionContext context = null;

    /**
     * Stores the session context;
     * 
     * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
     */
    public void setSessionContext(SessionContext ctx)
            throws EJBException, RemoteException {
        // Kept so the methods can mark the container transaction rollback-only and log the caller
        // principal.
        context = ctx;
    }

    /**
     * dummy ejbRemove method;
     * 
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    public void ejbRemove() throws EJBException, RemoteException {
    }

    /**
     * dummy ejbActivate method;
     * 
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    public void ejbActivate() throws EJBException, RemoteException {
    }

    /**
     * dummy ejbPassivate method;
     * 
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /**
     * Empty ejbCreate method;
     * 
     * @see javax.ejb.SessionBean#ejbCreate()
     */
    public void ejbCreate() throws CreateException {
    }

    /**
     * Creates a proposalSubmission object
     * 
     * @param vo
     * @return the new persistant ProposalSubmissionVO object
     * @throws CreateException
     * @throws AccessDeniedException
     * @throws VOValidateException
     */
    public ProposalSubmissionVO createProposalSubmission(
            ProposalSubmissionVO vo) throws CreateException,
            AccessDeniedException, VOValidateException {
        // Returns getData() from the new entity, so the caller gets the persisted state rather
        // than the VO passed in.
        MISCheckUtils.assertParam(vo, "vo");
        try {
            ProposalSubmissionEntityLocal local = getHome().create(
                    vo);
            ProposalSubmissionVO result = local.getData();

            return result;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            // Every failure path marks the transaction rollback-only before rethrowing, so a
            // half-done change is never committed.
            context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            context.setRollbackOnly();
            throw e;
        } catch (VOValidateException e) {
            LOG.error("Could not validate the value object", e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Updates a proposalSubmission object for the supplied VO object
     * 
     * @param vo
     * @return the persistant ProposalSubmissionVO object
     * @throws CreateException
     * @throws AccessDeniedException
     * @throws VOValidateException
     */
    public ProposalSubmissionVO updateProposalSubmission(
            ProposalSubmissionVO vo) throws CreateException,
            AccessDeniedException, VOValidateException {
        // This variant does no access check. The variant that takes userPk calls
        // checkChangeRemoveAccess first.
        MISCheckUtils.assertParam(vo, "vo");
        MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
        try {

            ProposalSubmissionEntityLocal local = getHome().findByPrimaryKey(
                    vo.getPk());
            local.setData(vo);
            if (LOG.isDebugEnabled())
                LOG.debug("proposalSubmission PK : " + vo.getPk() + " Updated.");
            ProposalSubmissionVO result = local.getData();

            return result;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException(
                    "Could not find one of the needed beans");
        } catch (VOValidateException e) {
            LOG.error("Could not validate the value object", e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Updates a proposalSubmission object for the supplied VO object
     * 
     * @param vo
     * @param userPk
     *            Pk of the user who done the update operation
     * @return the persistant ProposalSubmissionVO object
     * @throws CreateException
     * @throws AccessDeniedException
     * @throws VOValidateException
     */
    public ProposalSubmissionVO updateProposalSubmission(
            ProposalSubmissionVO vo, Long userPk) throws Exception {
        MISCheckUtils.assertParam(vo, "vo");
        MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
        // Runs outside the try block, so if access is refused this method does not set
        // rollback-only itself.
        checkChangeRemoveAccess(vo.getPk(), userPk);
        try {

            ProposalSubmissionEntityLocal local = getHome().findByPrimaryKey(
                    vo.getPk());

            if (LOG.isDebugEnabled())
                LOG.debug("proposalSubmission PK : " + vo.getPk() + " Updating.");
            local.setData(vo);
            ProposalSubmissionVO result = local.getData();

            return result;
        } catch (NamingException e) {
            LOG.error("proposalSubmission PK : " + vo.getPk() + "Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("proposalSubmission PK : " + vo.getPk() + "Could not find one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException(
                    "Could not find one of the needed beans");
        } catch (VOValidateException e) {
            LOG.error("proposalSubmission PK : " + vo.getPk() + "Could not validate the value object", e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Delete a proposal and a submission object for the supplied PK
     * 
     * @param pk
     * @throws RemoveException
     * @throws AccessDeniedException
     */
    public void deleteProposalAndSubmission(Long pk) throws RemoveException,
            AccessDeniedException, Exception {
        MISCheckUtils.assertParam(pk, "pk");
        checkChangeRemoveAccess(pk, null);
        try {
            ProposalSubmissionEntityLocal local = getHome().findByPrimaryKey(pk);
            // Only a proposal pk greater than zero counts as a linked proposal. Null, zero or a
            // negative value skips straight to removing the submission.
            if (local.getData().getProposalPk() != null
                    && local.getData().getProposalPk()
                            .compareTo(new Long(0)) > 0) {
                // Deletion is refused while any submission names this proposal as its resubmission
                // or continuation. Nothing has been removed yet at this point, so throwing here
                // leaves the data unchanged.
                Collection locals = getHome()
                        .findByResubmissionOrContinuationProposalPk(local
                                .getData().getProposalPk());
                if (locals != null && !locals.isEmpty()) {
                    LOG.info("proposalSubmission PK : " + pk + " Could not be removed - is referenced in other submissions as resubmission or continuation");
                    throw new Exception(
                            "proposalSubmission PK : "
                                    + pk
                                    + " Could not be removed - is referenced in other submissions as resubmission or continuation");
                }
                ProposalServiceLocal proposalService = (ProposalServiceLocal) ServiceLocator
                        .getInstance().getService(
                                ProposalServiceLocalHome.class);
                ProposalVO proposalVO = proposalService.findProposalByPk(
                        local.getData().getProposalPk(), false, false, false,
                        false, false, false, false, false, false, false, false,
                        false, false, false, false, false);
                // The proposal must go before the submission. removeProposalSubmission refuses to
                // run while the linked proposal can still be found.
                proposalService.removeProposal(proposalVO.getPk());
            }
            // This repeats the access check and does all the cascading removal of linked records
            // and files.
            removeProposalSubmission(pk);
            // The caller principal is logged so a deletion can be traced to a user.
            LOG.info("Propsbm : " + pk + " removed by " + context.getCallerPrincipal().getName());
        } catch (NamingException e) {
            LOG.error("proposalSubmission PK : " + pk + " Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException("proposalSubmission PK : " + pk
                    + " Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("proposalSubmission PK : " + pk + " Could not find one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException("proposalSubmission PK : " + pk
                    + " Could not find one of the needed beans");
        } catch (CreateException e) {
            LOG.error("proposalSubmission PK : " + pk + " Could not create one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException(
                    " Could not create one of the needed beans");
        } catch (VOValidateException e) {
            LOG.error("proposalSubmission PK : " + pk + " Could not remove proposal ", e);
            context.setRollbackOnly();
            throw new RemoveException(
                    " Could not create one of the needed beans");
        }
    }
    
    
    /**
     * Removes a proposalSubmission object for the supplied PK
     * 
     * @param pk
     * @throws RemoveException
     * @throws AccessDeniedException
     */
    public void removeProposalSubmission(Long pk) throws RemoveException,
            AccessDeniedException {
        MISCheckUtils.assertParam(pk, "pk");
        checkChangeRemoveAccess(pk, null);
        try {
            LOG.info("proposalSubmission PK : " + pk + " Removing.");
            ProposalSubmissionEntityLocal local = getHome().findByPrimaryKey(pk);
            if (local.getData().getProposalPk() != null
                    && local.getData().getProposalPk()
                            .compareTo(new Long(0)) > 0) {
                ProposalServiceLocal proposalService = (ProposalServiceLocal) ServiceLocator
                .getInstance().getService(        ProposalServiceLocalHome.class);
                try {
                // This lookup is only an existence test. If it succeeds, the proposal still exists
                // and removal is refused. A FinderException means the proposal is gone and removal
                // goes on.
                proposalService.findProposalByPk(local.getData().getProposalPk(), false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
                LOG.error("Try to delete proposalSubmission N° "+pk+" but linked proposal N° "+local.getData().getProposalPk()+" not deleted");
                throw new AccessDeniedException("Try to delete proposalSubmission N° "+pk+" but linked proposal N° "+local.getData().getProposalPk()+" not deleted");
                }
                catch (FinderException e) {
                    // linked proposal already removed - go on
                }
            }
            // Selected beamlines and the societal theme are removed only when the caller is a
            // member of "TEST_PRP". For other callers those records are left in place.
            if (((AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class)).isUserMember("TEST_PRP")) {
                deleteSelectedBeamlines(pk);
                ProposalSubmissionSocietalThemeService stService = (ProposalSubmissionSocietalThemeService) Ejb3ServiceLocator.getInstance().getLocalService(ProposalSubmissionSocietalThemeService.class);
                // Any exception while finding or deleting the theme is swallowed and logged at
                // debug level as "no theme", and removal continues.
                try {
                    ProposalSubmissionSocietalThemeVO themeVO = stService.findByProposalSubmissionForScientisPk(pk, null, false);
                    if (themeVO != null) {
                        stService.delete(themeVO);
                        if (LOG.isDebugEnabled())
                            LOG.debug("Remove SocietalTheme pk " + themeVO.getPk() + " for proposalSubmission pk " + pk);
                    }
                }
                catch (Exception e) {
                    if (LOG.isDebugEnabled())
                        LOG.debug("No societal theme to remove  for proposalSubmission pk " + pk);
                }
            }
            
            // remove publications proposal(s) if any !
            ProposalPublicationServiceLocal proposalPublicationService = (ProposalPublicationServiceLocal) ServiceLocator
            .getInstance().getService(        ProposalPublicationServiceLocalHome.class);
            // Linked records are removed before the entity itself, in this order: publications,
            // samples, BAG report, participants, then files.
            if (LOG.isDebugEnabled())
                LOG.debug("proposalSubmission PK : " + pk + " Removing publications.");
            proposalPublicationService
                    .removeProposalPublicationsForProposalSubmission(pk);

            // remove samples
            SampleSheetServiceLocal sampleSheetServiceLocal = 
                (SampleSheetServiceLocal) ServiceLocator.getInstance().getService(SampleSheetServiceLocalHome.class);
            sampleSheetServiceLocal.removeSamplesForProposalSubmission(pk);
            if (LOG.isDebugEnabled())
                LOG.debug("proposalSubmission PK : " + pk + " Removing sample sheets.");

            // remove BAG report if any
            if (local.getData().getBag() == true) {
                BAGReportServiceLocal bagReportServiceLocal = (BAGReportServiceLocal) ServiceLocator
                        .getInstance().getService(
                                BAGReportServiceLocalHome.class);
                BAGReportVO bagReportVO = null;
                try {
                    bagReportVO = bagReportServiceLocal
                            .findBAGReportByPropsbmPk(pk, false, false, false);
                    if (bagReportVO != null) {
                        bagReportServiceLocal.removeBAGReport(bagReportVO
                                .getPk());
                        if (LOG.isDebugEnabled())
                            LOG.debug("proposalSubmission PK : " + pk + " Removing bagReport N° "
                                    + bagReportVO.getPk());
                    }
                } catch (FinderException e) {
                    // no bag Report - do nothing
                }
            }

            // remove participants if any
            ProposalParticipantServiceLocal participantService = (ProposalParticipantServiceLocal) ServiceLocator
                    .getInstance().getService(
                            ProposalParticipantServiceLocalHome.class);
	        if (LOG.isDebugEnabled())
	        	LOG.debug("proposalSubmission PK : " + pk + " Removing participants.");            
            participantService
                    .removeProposalParticipantsForProposalSubmission(pk);
            
            // Remove useless files or move them to deleted folder
	        String formFileName = local.getData().getFormFileName(); 
	        String fileName = local.getData().getFileName();
	        String wholeFileName = local.getData().getWholeFileName();
	        
	        if (fileName != null) {
                moveFileToDeletedArea(fileName , local.getData().getValid());
	        }
	        if (formFileName != null) {
	        	removeFile(formFileName , local.getData().getValid());
	        }
	        if (wholeFileName != null) {
	        	removeFile(wholeFileName , local.getData().getValid());
	        }
	        
            // Remove the object
            local.remove();
            
        } catch (NamingException e) {
            LOG.error("proposalSubmission PK : " + pk + " Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException("proposalSubmission PK : " + pk + " Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("proposalSubmission PK : " + pk + " Could not find one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException("proposalSubmission PK : " + pk + "Could not find one of the needed beans");
        } catch (RemoveException e) {
            LOG.error("proposalSubmission PK : " + pk + " Could not remove the bean", e);
            context.setRollbackOnly();
            throw e;
        } catch (CreateException e) {
            LOG.error("proposalSubmission PK : " + pk + " Could not create one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException(
                    " Could not create one of the needed beans");
        } catch (Exception e) {
            // Any other exception, including runtime ones, is turned into a RemoveException after
            // the transaction is marked rollback-only.
            LOG.error("proposalSubmission PK : " + pk + " Could not create one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException("proposalSubmission PK : " + pk + " Could not create one of the needed beans");
        }   

    }

    /**
     * Deletes all the selectedBeamline and entities linked to a Proposal Submission
     * @param proposalSubmissionPk
     * @throws Exception
     */
    public void deleteSelectedBeamlines(Long proposalSubmissionPk) throws Exception {
        // Removal is refused as soon as any principal beamline is a SelectedBeamlineUOVO. The loop
        // stops at the first one found.
        boolean found = false;
        SelectedBeamlineService selectedBeamlineService =
            (SelectedBeamlineService) Ejb3ServiceLocator.getInstance().getLocalService(SelectedBeamlineService.class);
        SelectedBeamlineVO vos[] = selectedBeamlineService.findPrincipalsByProposalSubPk(proposalSubmissionPk, false, false, false);
        if (vos != null) {
            for (int i = 0; i < vos.length && !found; i++) {
                SelectedBeamlineVO selectedBeamlineVO = (SelectedBeamlineVO) vos[i];
                // if there is one object of class SelectedBeamlineUOVO then NO DELETE
                if (selectedBeamlineVO instanceof SelectedBeamlineUOVO) found = true;
            }
        }
        if (found) {
            RemoveException r = new RemoveException("Selected Beamlines by User Office found for proposalSubmission PK  "+proposalSubmissionPk+". Removal not authorized");
            // The cause carries ProposalVO.MESSAGE_DELETE_CONSTRAINT_PRELIM so that callers can
            // read the reason from the exception chain.
            r.initCause(new Throwable(ProposalVO.MESSAGE_DELETE_CONSTRAINT_PRELIM));
            throw r;
        }
        if (LOG.isInfoEnabled()) LOG.info("proposalSubmission PK : "+proposalSubmissionPk + " Removing selectedBeamlines;");
        for (int i = 0; i < vos.length; i++) {
            SelectedBeamlineVO selectedBeamlineVO = (SelectedBeamlineVO) vos[i];
            // not a secondary
            if (selectedBeamlineVO.getPrincipalBeamline() == null) {
                if (LOG.isDebugEnabled()) LOG.debug("call cascade delete for Principal Beamline PK : " + selectedBeamlineVO.getPk());
                selectedBeamlineService.cascadeDelete(selectedBeamlineVO);
            }
        }
        
    }

    /**
     * Method removeFile : removes the temp or valid file corresponding to the name
     * 
     * @param fileName
     */
    private void removeFile(String fileName , Boolean valid){
        String sourceFile = null;
        // valid is unboxed here, so a null value throws NullPointerException. The same applies in
        // moveFileToDeletedArea.
        if (valid) {
             sourceFile =  MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.proposals");
        } else {
             sourceFile =  MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.proposals.tmp");             
        }
        // The directory property is joined straight onto the name, so it must end with a path
        // separator. For example, "/data/prop/" + "p12.pdf" gives "/data/prop/p12.pdf".
        sourceFile += fileName;
        MISFileUtils.dropFile(sourceFile);
        if (LOG.isDebugEnabled())
            LOG.debug(fileName+" Dropped");
    }

    /**
     * Method moveFileToDeletedArea : move the temp or valid file corresponding to the name into the "delete" area
     * 
     * @param fileName
     */
    private void moveFileToDeletedArea(String fileName , Boolean valid){
        String sourceFile = null;
        String sourceDir = null;
        String destFile = null;
        if (valid) {
            sourceDir = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.proposals");
        } else {
            sourceDir =  MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.proposals.tmp");             
        }
        String pathToDeletedDescFiles = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.proposals.deleted");

        sourceFile = sourceDir + fileName;
        destFile   = pathToDeletedDescFiles + fileName;
        // The source is dropped only after a successful copy, so a failed copy never loses the
        // file. A failure is only logged at info level and does not stop the removal.
        boolean isOK = MISFileUtils.copyFile(sourceFile,destFile);
        if (isOK) {
        	MISFileUtils.dropFile(sourceFile);
        } else {
            if (LOG.isInfoEnabled()) LOG.info("copy of "+sourceFile+" to "+destFile+" failed");
        }
    }

}
