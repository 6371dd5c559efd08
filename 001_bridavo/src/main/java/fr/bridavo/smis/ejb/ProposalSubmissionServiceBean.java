/*
 * Manages proposal submissions as a stateless session bean: creating, updating and
 * cascade-deleting a submission with its linked records and PDF files, loading submissions with a
 * chosen set of linked objects, validating and finalizing them into proposals, and exporting
 * batches as merged PDFs or Excel workbooks. Finders read entities through getHome, turn them into
 * value objects with getProposalSubmissionVOs, and enrich them with setLinkedVOs, whose boolean
 * flags pick what is loaded. Validation moves the PDFs from the temporary directory to the
 * proposals directory and may finalize at once, which stamps the final number and rebuilds the
 * whole PDF. On failure, write paths mark the shared session context rollback-only before
 * rethrowing. Membership in "TEST_PRP" switches several paths to the selected-beamline, review and
 * societal-theme services.
 */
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
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfTemplate;
import fr.bridavo.smis.dao.ProposalSampleSheetLightDAO;
import fr.bridavo.smis.dao.ProposalSubmissionDAO;
import fr.bridavo.smis.ejb.entities.ProposalSubmissionEntityLocalHome;
import fr.bridavo.smis.ejb3.service.admin.ReviewCommitteeService;
import fr.bridavo.smis.ejb3.service.admin.ScientificAreaService;
import fr.bridavo.smis.ejb3.service.reviewProcess.PropSubmissionPrelimCommentService;
import fr.bridavo.smis.ejb3.service.reviewProcess.ReviewCommitteeDecisionService;
import fr.bridavo.smis.ejb3.vos.admin.ReviewCommitteeVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.ReviewCommitteeDecisionVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlinePrelimUOVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineState;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineSubmissionVO;
import fr.bridavo.smis.utils.Constants;
import fr.bridavo.smis.utils.FileUtilsAsync;
import fr.bridavo.smis.utils.RoundUtils;
import fr.bridavo.smis.utils.resources.ResourceRepositoryFactory;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.ExpGroupVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.ListVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ProposalPublicationVO;
import fr.bridavo.smis.vos.ProposalSampleSheetVO;
import fr.bridavo.smis.vos.ProposalSubmissionStatVO;
import fr.bridavo.smis.vos.ProposalSubmissionTypeVO;
import fr.bridavo.smis.vos.PublicationVO;
import fr.bridavo.smis.vos.ReportVO;
import fr.bridavo.smis.vos.SampleSheetVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.UserPublicationVO;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.MISNumberUtils;
import fr.bridavo.utils.MISSSHUtils;
import fr.bridavo.utils.ftp.FTPConnection;
import fr.bridavo.utils.pdf.PDFMerger;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.mail.MessagingException;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Session bean that creates, updates and deletes proposal submissions together with the records
 * and files linked to them. Apart from the session context and DOCS it holds no per-call state.
 * 
 * @ejb.bean name="ProposalSubmissionService" display-name="ProposalSubmission Management"
 *           description="Session Bean for managing ProposalSubmission data." type="Stateless" view-type="remote"
 *           jndi-name="PUM2/ProposalSubmissionServiceHome"
 *
 *
 * @jboss.security security-domain="java:/jaas/PUM2"
 *
 * @ejb.transaction type="Required"
 * 
 */
public class ProposalSubmissionServiceBean implements SessionBean {

    /**
     * Class-wide logger shared by every bean instance; most debug and info messages below sit
     * behind isDebugEnabled or isInfoEnabled, so their string concatenation is skipped when that
     * level is off.
     */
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
    /**
     * Row indices of the statistics template; getAsXlsFile writes the same rows by literal number
     * (dates in row 2, the submission count in row 8, the styled result header in row 13), so
     * changing a constant here does not move those cells.
     */
    private static final int    XLS_NUMBER_ROW = 8;
    private static final int    XLS_RESULT_ROW = 13;
    
    /** PDF position */
    public static final float PDF_FINAL_NUMBER_POSITION = (float) 800.;
    
    /**
     * Document type codes are read once, when the class is initialised, from the second
     * ';'-separated field of each proposals.manager.report property;
     * generateProposalsAndReportsPdfs and extractProposalSubmissionsForReports compare
     * typeOfDocument against them. If a property yields fewer than two fields, the index fails
     * during class initialisation and the bean cannot be loaded.
     */
    public static final int AppForm =  MISStringUtils.toInt( MISApplicationProperties.getInstance().getPropertyArray("proposals.manager.report.AppForm",";")[1]);    
    /**
     * Parsed the same way as AppForm; the six codes must differ from each other, because the
     * dispatch in generateProposalsAndReportsPdfs takes the first branch whose codes match.
     */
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
     * Third ';'-separated field of the same six properties, in the order AppForm, ExpMeth,
     * AppFormExpMeth, AppFormExpMethRlvRep, ExpRep, ExpRlvRep. preparePrefix reads
     * DOCS[typeOfDocument], so a type code is used directly as an index here and must lie between
     * 0 and 5. Each bean instance builds its own copy of this array.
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
        // Kept for the bean's whole life: business methods use it to mark the container
        // transaction rollback-only on failure and to read the caller principal, whose name
        // several TEST_PRP paths parse as a scientist pk.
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
        // The VO is checked before any lookup, so a null argument never reaches the entity home.
        MISCheckUtils.assertParam(vo, "vo");
        try {
            // Creating through the local home persists the VO, and the data is then read back from
            // the entity; callers such as SaveProposalSubmission therefore take the new pk from
            // the returned VO rather than from their argument.
            ProposalSubmissionEntityLocal local = getHome().create(
                    vo);
            ProposalSubmissionVO result = local.getData();

            return result;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            // Marking rollback-only before rethrowing keeps a half-finished create from being
            // committed by the container transaction; the NamingException becomes a
            // CreateException to fit the declared throws clause.
            context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            context.setRollbackOnly();
            // A CreateException from the home is rethrown unchanged after the rollback mark, so
            // the caller sees the container's own message.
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
        MISCheckUtils.assertParam(vo, "vo");
        // An update needs the primary key because the entity is located with findByPrimaryKey; a
        // VO without a pk has to go through createProposalSubmission instead, as
        // SaveProposalSubmission does.
        MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
        try {

            // Unlike the overload that takes a user pk, this version makes no access check;
            // SaveProposalSubmission, validation, finalization, unfinalization and whole-file
            // regeneration all use it.
            ProposalSubmissionEntityLocal local = getHome().findByPrimaryKey(
                    vo.getPk());
            local.setData(vo);
            if (LOG.isDebugEnabled())
                LOG.debug("proposalSubmission PK : " + vo.getPk() + " Updated.");
            // The result is read from the entity after setData, so it reflects what the entity
            // stored rather than the argument object.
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
            // A missing row is reported as CreateException, not FinderException, so callers can
            // tell "not found" from a lookup failure only by the message.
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
        // The access check runs before the lookup. On refusal, checkChangeRemoveAccess has already
        // marked the transaction rollback-only and throws AccessDeniedException, so no data is
        // touched.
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
        // Passing null as the user pk leaves the authorization service to judge the change from
        // the submission pk alone; the same check runs again inside removeProposalSubmission.
        checkChangeRemoveAccess(pk, null);
        try {
            ProposalSubmissionEntityLocal local = getHome().findByPrimaryKey(pk);
            // Only a positive proposal pk counts as a linked proposal; null, zero or negative
            // values skip straight to removing the submission.
            if (local.getData().getProposalPk() != null
                    && local.getData().getProposalPk()
                            .compareTo(new Long(0)) > 0) {
                // Deletion is refused while any other submission names this proposal as its
                // resubmission or continuation. The plain Exception thrown here matches none of
                // the catch clauses below, so it reaches the caller without the transaction being
                // marked rollback-only.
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
                // The proposal is loaded with every optional part off, only to confirm that it
                // exists and to get its pk for removeProposal; a missing proposal becomes a
                // FinderException handled below.
                ProposalVO proposalVO = proposalService.findProposalByPk(
                        local.getData().getProposalPk(), false, false, false,
                        false, false, false, false, false, false, false, false,
                        false, false, false, false, false);
                proposalService.removeProposal(proposalVO.getPk());
            }
            // The order matters: removeProposalSubmission refuses to run while the linked proposal
            // can still be found, so the proposal must be removed first within this transaction.
            removeProposalSubmission(pk);
            // The caller principal name is logged as the author of the removal.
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
            // A validation failure from the proposal service is also mapped to RemoveException, so
            // every failure caught here reaches the caller as RemoveException after the rollback
            // mark.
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
        // This check sits outside the try block, so a refusal here propagates as
        // AccessDeniedException instead of being converted below.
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
                // Finding the linked proposal means it still exists, and that is treated as a
                // refusal. The FinderException caught just below is the expected path: it means
                // the proposal has already been removed, as deleteProposalAndSubmission arranges.
                proposalService.findProposalByPk(local.getData().getProposalPk(), false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
                LOG.error("Try to delete proposalSubmission N° "+pk+" but linked proposal N° "+local.getData().getProposalPk()+" not deleted");
                // This AccessDeniedException is inside the try block and is caught by the final
                // catch of Exception, so the caller receives it as a RemoveException.
                throw new AccessDeniedException("Try to delete proposalSubmission N° "+pk+" but linked proposal N° "+local.getData().getProposalPk()+" not deleted");
                }
                catch (FinderException e) {
                    // linked proposal already removed - go on
                }
            }
            // For TEST_PRP members the selected beamlines are removed first.
            // deleteSelectedBeamlines throws when any entry was selected by the user office, and
            // that aborts the whole removal through the catch blocks below.
            if (((AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class)).isUserMember("TEST_PRP")) {
                deleteSelectedBeamlines(pk);
                ProposalSubmissionSocietalThemeService stService = (ProposalSubmissionSocietalThemeService) Ejb3ServiceLocator.getInstance().getLocalService(ProposalSubmissionSocietalThemeService.class);
                try {
                    // A null scientist pk is passed here, whereas setLinkedVOs passes the caller's
                    // pk to the same finder.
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
            if (LOG.isDebugEnabled())
                LOG.debug("proposalSubmission PK : " + pk + " Removing publications.");
            // Linked records go before the entity: publications, sample sheets, the BAG report and
            // the participants are each removed through their own service, and local.remove() is
            // the last step.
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
	        // The three file names are read before the entity is removed; the valid flag decides
	        // whether each file is looked for in the proposals directory or in the temporary one.
	        String fileName = local.getData().getFileName();
	        String wholeFileName = local.getData().getWholeFileName();
	        
	        if (fileName != null) {
                // The description file is kept by moving it to the deleted area, while the form
                // and whole files are simply dropped.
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
            // This last catch also receives the RuntimeExceptions and the AccessDeniedException
            // raised inside the try; like the other branches, it marks rollback-only and reports a
            // RemoveException.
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
        // found stops the scan at the first entry of class SelectedBeamlineUOVO; a single such
        // entry blocks the deletion of every selected beamline of the submission.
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
            // The cause carries ProposalVO.MESSAGE_DELETE_CONSTRAINT_PRELIM, so callers can
            // recognise this refusal by the cause message rather than by the exception type.
            r.initCause(new Throwable(ProposalVO.MESSAGE_DELETE_CONSTRAINT_PRELIM));
            throw r;
        }
        if (LOG.isInfoEnabled()) LOG.info("proposalSubmission PK : "+proposalSubmissionPk + " Removing selectedBeamlines;");
        // Entries that point to a principal beamline are skipped, and only principals are passed
        // to cascadeDelete; a null array from the finder makes both loops do nothing.
        for (int i = 0; vos != null && i < vos.length; i++) {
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
        // The Boolean valid flag is unboxed here; true selects the proposals directory and false
        // the temporary one.
        if (valid) {
             sourceFile =  MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.proposals");
        } else {
             sourceFile =  MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.proposals.tmp");             
        }
        // The configured directory is joined to the file name without a separator, so the property
        // value must end with one; for example, directory "/data/prop/" and name "f12.pdf" give
        // "/data/prop/f12.pdf".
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
        // Files of removed submissions are kept under this deleted-files directory, with the same
        // name as before.
        String pathToDeletedDescFiles = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.proposals.deleted");

        sourceFile = sourceDir + fileName;
        destFile   = pathToDeletedDescFiles + fileName;
        // The source is dropped only when copyFile reports success; a failed copy leaves the file
        // where it was and is only logged at info level.
        boolean isOK = MISFileUtils.copyFile(sourceFile,destFile);
        if (isOK) {
        	MISFileUtils.dropFile(sourceFile);
        } else {
            if (LOG.isInfoEnabled()) LOG.info("copy of "+sourceFile+" to "+destFile+" failed");
        }
    }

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
		MISCheckUtils.assertParam(proposalSubmissionPk, "proposalSubmissionPk"); //$NON-NLS-1$
		ProposalSubmissionVO vo = null;
		try {
			// The entity data is read first and the linked objects are attached afterwards, so a
			// missing submission and a missing linked object give different FinderException
			// messages.
			vo = getHome().findByPrimaryKey(proposalSubmissionPk).getData();
		} catch (NamingException e1) {
			LOG.error("Could not look up one of the needed beans", e1); //$NON-NLS-1$
			throw new FinderException("Could not look up one of the needed beans"); //$NON-NLS-1$
		} catch (FinderException e) {
			LOG.error("proposalSubmission PK : " + proposalSubmissionPk + " not found", e); //$NON-NLS-1$ //$NON-NLS-2$
			// A missing submission is rethrown with the pk in the message and no cause.
			throw new FinderException("proposalSubmission PK : " + proposalSubmissionPk + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try {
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
			// The cause message proposals.linked.object.not.found lets callers tell a failure
			// while loading linked objects apart from a missing submission.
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
		// The collection argument is checked before the finder runs.
		MISCheckUtils.assertCollectionParam(proposalSubmissionPks, "proposalSubmissionPks"); //$NON-NLS-1$
		Collection locals;
		try {
			// The array keeps the iteration order of the collection the finder returns, and
			// setLinkedVOs then loads the requested parts for each element in turn; a
			// FinderException from that loading propagates unchanged.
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
			// All filtering happens in the entity finder; the VOs are then enriched according to
			// the flags, exactly as in findProposalSubmissionsByPks.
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
			// The fixed flags load the proposal, the publications and the proposal sample sheets
			// (the first, twelfth and seventeenth flags) and nothing else.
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
		// hasFilterOnExtractProposals records whether any filter is active; while it stays false,
		// every submission is kept, even one with no experiment left.
		boolean hasFilterOnExtractProposals = false;
		
		// The proposal-based beamline filter is normally applied by the finder query. For TEST_PRP
		// members, filterOnBLs is turned off and the same filter is applied in memory, against the
		// submission's selected beamlines, in the experiment loop below.
		boolean filterOnBLs = blFromProposal;
		if (blFromProposal) {
			hasFilterOnExtractProposals = true;
			if (((AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class)).isUserMember("TEST_PRP")) {
				filterOnBLs = false;
			}
		}
		
		Timestamp timestampStart = null;
		Timestamp timestampEnd = null;
		// endDate must be set whenever startDate is, since both bounds are built here; both go
		// through removeTimeFromDate before being compared with session start dates.
		if (startDate != null) {
			hasFilterOnExtractProposals = true;
			timestampStart = new Timestamp(MISDateUtils.removeTimeFromDate(startDate).getTime());
			timestampEnd = new Timestamp(MISDateUtils.removeTimeFromDate(endDate).getTime());
		}
		
		// The sample sheet and experiment services are resolved once, before the loop over
		// submissions.
		final SampleSheetServiceLocalHome sampleSheetServiceLocalHome = (SampleSheetServiceLocalHome) ServiceLocator.getInstance().getHome(SampleSheetServiceLocalHome.class);
		final SampleSheetServiceLocal sampleSheetServiceLocal = sampleSheetServiceLocalHome.create();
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
		// The flags load the proposal, the beamlines and the publications (the first, fourth and
		// twelfth); the proposal VO is needed below to fetch its experiments.
		setLinkedVOs(vos, true, false, false, true, false, false, false, false, false, false, false, true, false, false, false, false, false, false);
		
		List<ProposalSubmissionVO> submissionList = new ArrayList<>();
		
		for (int i = 0; i <  vos.length; i++) {
			ProposalSubmissionVO submissionVO = vos[i];
			ProposalVO proposalVO = submissionVO.getProposalVO(); 
			
			// load samplesheets in submissionVO
			SampleSheetVO[] sampleSheetVOs = sampleSheetServiceLocal.findSamplesForProposalSubmission(submissionVO.getPk(), false, false);
			submissionVO.setSamplesheetVOs(sampleSheetVOs);
			
			// load experiments in proposalVO
			ExperimentVO[] experimentVOs = new ExperimentVO[]{};
			// A submission without a proposal keeps an empty experiment array, so it survives only
			// when no filter is active.
			if (submissionVO.getProposalPk() != null) {
				experimentVOs = expService.findExperimentsForProposal(proposalVO.getPk(), false, true, true, true, false);
			} 
			
			for (int j = 0; j <  experimentVOs.length; j++) {
				ExperimentVO experimentVO = experimentVOs[j];
				
				// Test on filters on experiment level (months and beamline from experiment) : keep experiment or delete it
				boolean isSelectedAfterFiltersOnExperiment = true;
				boolean hasFilterOnExperiment = false;
				// Months and years are matched in pairs by index, so roundYears must be at least
				// as long as roundMonths. For example, months {3, 9} with years {a, b} keep
				// experiments of month 3 in year a or month 9 in year b, but not month 3 in year
				// b.
				if (!MISArrayUtils.isNullOrEmpty(roundMonths)) {
					// Exp months/years filters are set
					hasFilterOnExperiment = true;
					hasFilterOnExtractProposals = true;
					boolean found = false;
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
				if (!MISArrayUtils.isNullOrEmpty(requestedBeamlinePks)) {
					// Experiment beamline filter is set 
					hasFilterOnExperiment = true;
					hasFilterOnExtractProposals = true;
					boolean found = false;
					// Without blFromProposal, the beamline filter compares the experiment's own
					// beamline pk with each requested pk.
					if (!blFromProposal) { // beamline filter based on experiment beamline 
						for (int indBL = 0; indBL < requestedBeamlinePks.length && !found; indBL++) {
							if (experimentVO.getBeamlinePk().compareTo(requestedBeamlinePks[indBL]) == 0) {
								found = true;
							}
						}
					} else if (blFromProposal && !filterOnBLs) { // beamline filter based on proposal selected beamlines 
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
				// Sessions are filtered only for experiments that passed the experiment-level
				// filters, and only when a start date or the colour filter is set.
				if (isSelectedAfterFiltersOnExperiment) {
					// in case experiment is kept, test if session filter is set (date start/end or counted colour or not)
					if (startDate == null && !withOutColourOnly) {
						// no filter on sessions
						// session do not have to be filtered
					} else { // Date start/end or counted colour or not filter is set, we have to filter on sessions
						hasFilterOnExtractProposals = true;
						hasFilterOnSession = true;
						// filter on sessions
						
						if (!MISArrayUtils.isNullOrEmpty(experimentVO.getSessions())) {
							List<ExpSessionVO> sessionsToKeep = new ArrayList<>();
							for (int k = 0; k < experimentVO.getSessions().length; k++) {
								ExpSessionVO expSessionVO = experimentVO.getSessions()[k];
								// Each session starts as kept. It is dropped by the date test or,
								// when withOutColourOnly is set, by having an operation mode pk.
								boolean isSelectedAfterFiltersOnSession = true;
								
								// Date filter on session
								if (startDate != null) {
									// A session is kept when its start lies between the two
									// bounds, both inclusive; a start before the lower bound or
									// after the upper bound drops it.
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
							
							// An experiment whose sessions were all dropped gets null sessions;
							// the check after this block reads that as "nothing left" and discards
							// the experiment itself.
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
					// Experiments that fail the month or beamline filter become null and are
					// removed with the other nulls after the loop.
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

			// A submission is kept when no filter was active or when at least one experiment
			// survived; the surviving experiments replace the experiment list of its proposal VO.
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

		// This variant leaves all filtering to a single DAO query and returns its light VOs
		// directly, without entity beans or linked objects.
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
		Date startProcessDate = new Date();
		// The prefix is built before the query; it names every generated PDF and is reused below
		// to rebuild the links placed in the completion mail.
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
			// A null collection from the finder returns null at once, with no PDF and no mail; an
			// empty collection goes on and yields no file.
			if (locals == null) {
				return null;
			}
			ProposalSubmissionVO[] vos = getProposalSubmissionVOs(locals);
			// Only the report-based document types load the proposal and its reports (the first
			// two flags); the form and description types work from file names already held in the
			// submission VO.
			if (typeOfDocument == AppFormExpMethRlvRep || typeOfDocument == ExpRep || typeOfDocument == ExpRlvRep) {
				setLinkedVOs(vos, true, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
			}
			
			fileNames = generateProposalsAndReportsPdfs(vos, numberOfDocumentsByPdf, prefix, typeOfDocument);
			
			Date endProcessDate = new Date();
			
			// send a mail, if needed
			if (!MISStringUtils.isEmpty(emailAddress) && fileNames != null && !fileNames.isEmpty()) {
				// The mail goes out only when an address was given and at least one file was
				// generated; an unknown document type yields null and therefore no mail.
				String from = MISApplicationProperties.getInstance().getTrimmedProperty("email.troubleTicket");
				String[] to = {emailAddress};
				String subject = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.for.report.subject");
				String message = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.for.report.body");
	    		for (int i = 0; i < fileNames.size(); i++) {
	    			// Links are rebuilt as prefix + number + ".pdf", counting from 1, the same
	    			// names generatePdf passes to getFileForExtraction; with prefix "P_" and three
	    			// files, the links end in P_1.pdf, P_2.pdf and P_3.pdf.
	    			String fileName = prefix + (i+1)  + ".pdf";
	    			String mess = "\r\n\r\n\t " + MISApplicationProperties.getInstance().getTrimmedProperty("proposals.for.report.url") + fileName;
	    			message += mess;
				}
	    		message += "\r\n\r\n\r\n\t- " 
	    				+ "Execution start time : " + MISDateUtils.dateToString(startProcessDate, "dd/MM/yyyy HH:mm:ss")
	    				+ "\r\n"
	    				+ "\t- "
	    				+ "Execution end time : " + MISDateUtils.dateToString(endProcessDate, "dd/MM/yyyy HH:mm:ss")
	    				+ "\r\n\r\n";
	    		if (LOG.isInfoEnabled()) {
					LOG.info("Send mail to user  : " + emailAddress + " at extract reports completion");
				}
				// Mail errors propagate from here, so a failed notification makes the whole method
				// fail after the PDFs already exist on disk.
				MISMailUtils.sendMail(from, null, to, null, subject, message, false);
			}
			
			return fileNames;
			
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e); //$NON-NLS-1$
			throw new FinderException("Could not look up one of the needed beans"); //$NON-NLS-1$
		}
	}

	/**
	 * Builds the file-name prefix from the active filters in a fixed order: beamline names,
	 * categories with optional counter ranges, round months, the date range, the submission range,
	 * then the DOCS entry, each part ending with "_".
	 */
	private String preparePrefix(Long[] requestedBeamlinePks, String[] categories, Integer[] counterStarts, Integer[] counterEnds,
	           Integer[] roundMonths, Integer[] roundYears, Date startDate, Date endDate, Long submissionFrom, Long submissionTo, String blFrom, int typeOfDocument) throws Exception  {
		
		String prefix = "";
 		BeamlineVO bl = null;
		BeamlineServiceLocal beamlineServiceLocal = (BeamlineServiceLocal) ServiceLocator.getInstance().getService(BeamlineServiceLocalHome.class);
			
		if (requestedBeamlinePks != null && requestedBeamlinePks.length > 0) {
			for (int i=0; i<requestedBeamlinePks.length; i++) {
				// Null, zero or negative beamline pks are skipped; each remaining pk costs one
				// beamline lookup to get its name.
				if (requestedBeamlinePks[i] != null && requestedBeamlinePks[i].compareTo(new Long(0)) > 0) {
					bl = beamlineServiceLocal.findByPk(requestedBeamlinePks[i], false, false, false, false, false);
					prefix += bl.getName() + "_";
				}
			}
		}
		
		if (categories != null && categories.length > 0)
			for (int i=0; i<categories.length; i++ ) {
				if (!MISStringUtils.isEmpty(categories[i])) {
					prefix += categories[i];
					// counterStarts and counterEnds are indexed like categories, so they must be
					// at least as long. With categories {"MX"}, counterStarts {5} and counterEnds
					// {9}, the part is "MX_5_9_"; with a start of 0 it is "MX_"; without counter
					// arrays no separator follows, so {"MX","CH"} gives "MXCH".
					if (counterStarts != null && counterStarts.length > 0) {
						//Report by counter
						prefix += "_";
						if (counterStarts[i] > 0) {
							prefix += counterStarts[i] + "_" + counterEnds[i] + "_";
						}
					}
				}
			}
		// Only months greater than -1 are added, as "month_year_", so -1 marks an unused round
		// slot; roundYears is read at the same index.
		if (roundMonths != null && roundMonths.length > 0)
			for (int i=0; i<roundMonths.length; i++)
				if (roundMonths[i] != null && roundMonths[i].compareTo(Integer.valueOf(-1)) > 0)
					prefix += roundMonths[i] + "_" + roundYears[i] + "_";
		
		// The date part uses MISDateUtils.dateToString in its default format; endDate must be set
		// whenever startDate is.
		if (startDate != null)
			prefix += MISDateUtils.dateToString(startDate) + "_" + MISDateUtils.dateToString(endDate) + "_";
		
		if (submissionFrom != null)
			prefix += submissionFrom + "_" + submissionTo + "_";
		
		// DOCS is indexed by the type code itself; the field comment gives the range this needs.
		prefix += DOCS[typeOfDocument] + "_";
		return prefix;
	}
	
	/**
	 * generateProposalsAndReportsPdfs
	 * 
	 * @param vos   the proposal submissions whose documents are to be put in pdf.
	 * @param numberOfDocumentsByPdf the number of document to be put in each pdf, 0 = put all documents in one PDF
	 * @param prefix a prefix for the generated pdf e.g. 3JUN10_FR2_12_7_2010_12_10_2010_FD_SM_ESRF.pdf
	 * @param typeOfDocument   one of AppForm, ExpMeth, ExpRep, AppFormExpMeth, AppFormExpMethRlvRep, ExpRlvRep
	 * @return the names of the generated files, or null for an unknown document type
	 * @throws Exception
	 */
	public List<String> generateProposalsAndReportsPdfs(ProposalSubmissionVO[] vos, Integer numberOfDocumentsByPdf, String prefix, int typeOfDocument) throws Exception {

		// Dispatch on the configured type codes: the three form-based types read files named in
		// the submission, ExpRep reads the proposal's experiment reports, and the two
		// relevant-report types combine the whole file with the reports of the relevant proposals;
		// any other code returns null.
		if (typeOfDocument == AppForm || typeOfDocument == ExpMeth || typeOfDocument == AppFormExpMeth) {
			return generatePdfsFromProposals(vos, numberOfDocumentsByPdf, prefix, typeOfDocument);
			
		} else if (typeOfDocument == ExpRep) {
			return generatePdsFromExperimentReports(vos, numberOfDocumentsByPdf, prefix, typeOfDocument);
			
		} else if (typeOfDocument == ExpRlvRep || typeOfDocument == AppFormExpMethRlvRep) {
			return generatePdfsFromRelevantReports(vos, numberOfDocumentsByPdf, prefix, typeOfDocument);
		}
		return null;
	}
	
	/**
	 * generateProposalsAndReportsPdfs
	 * 
	 * @param proposalSubmissionPks   the pks of the proposal submissions whose documents are to be put in pdf.
	 * @param numberOfDocumentsByPdf the number of document to be put in each pdf, 0 = put all documents in one PDF
	 * @param prefix a prefix for the generated pdf e.g. 3JUN10_FR2_12_7_2010_12_10_2010_FD_SM_ESRF.pdf
	 * @param typeOfDocument   one of AppForm, ExpMeth, ExpRep, AppFormExpMeth, AppFormExpMethRlvRep, ExpRlvRep
	 * @return the names of the generated files, or null for an unknown document type
	 * @throws Exception
	 */
	public List<String> generateProposalsAndReportsPdfs(List<Long> proposalSubmissionPks, Integer numberOfDocumentsByPdf, String prefix, int typeOfDocument) throws Exception {
		// Only withReportsProposal is set, so the relevant-report proposals are loaded while the
		// submission's own proposal VO is not.
		ProposalSubmissionVO[] vos = findProposalSubmissionsByPks(proposalSubmissionPks, false, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
		return generateProposalsAndReportsPdfs(vos, numberOfDocumentsByPdf, prefix, typeOfDocument);
	}
	
	private List<String> generatePdfsFromProposals(ProposalSubmissionVO[] vos, Integer numberOfDocumentsByPdf, String prefix, int typeOfDocument) throws Exception {
		 
		 File file = null;
		 Boolean[] separateFile = new Boolean[0];
		 String pathToStorageDirectory = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.proposals");
		 // With a positive batch size, the path array is preallocated to that size and filled by
		 // position; with 0 it starts empty and grows by one slot per file, so everything ends up
		 // in one PDF.
		 String[] pdfFilePaths = new String[numberOfDocumentsByPdf];
		 List<String> fileNames = new ArrayList<String>();
		 int index = 1;
		 int nbProposalsInPdf = 0;
		 
			if (typeOfDocument == AppForm || typeOfDocument == ExpMeth || typeOfDocument == AppFormExpMeth) {
   	  	   for (int i=0; i<vos.length; i++) {
   	  		   // A full batch is flushed at the start of the next iteration. With
   	  		   // numberOfDocumentsByPdf 2 and five submissions that all have files, files 1-2 go
   	  		   // to PDF 1 when the third is reached, files 3-4 go to PDF 2 at the fifth, and file
   	  		   // 5 goes to PDF 3 after the loop.
   	  		   if (pdfFilePaths != null && nbProposalsInPdf > numberOfDocumentsByPdf-1 && numberOfDocumentsByPdf != 0 ) {
   	  			   //The max number of documents is reached, prepare a pdf
   	  			   generatePdf(prefix, index++, pdfFilePaths, fileNames, separateFile);
   	  			   pdfFilePaths = new String[numberOfDocumentsByPdf];
					nbProposalsInPdf = 0;
   	  		   }
   	  		   
   	  		   file = null;
			   String filename = null;
	  		   // The file depends on the type: the form file for AppForm, the description file for
	  		   // ExpMeth, the whole file for AppFormExpMeth; an empty name leaves file null.
	  		   if (typeOfDocument == AppForm || typeOfDocument == ExpMeth || typeOfDocument == AppFormExpMeth) {
	  			  if (typeOfDocument == AppForm && !MISStringUtils.isEmpty(vos[i].getFormFileName())) {
	  				  file = new File(pathToStorageDirectory + vos[i].getFormFileName());
	  				  filename = vos[i].getFormFileName();
	  			  }
	  			  if (typeOfDocument == ExpMeth && !MISStringUtils.isEmpty(vos[i].getFileName())) {
	  				  file = new File(pathToStorageDirectory + vos[i].getFileName());
	  				  filename = vos[i].getFileName();
	  			  }
	  			  if (typeOfDocument == AppFormExpMeth && !MISStringUtils.isEmpty(vos[i].getWholeFileName())) {
	  				  file = new File(pathToStorageDirectory + vos[i].getWholeFileName());
	  				  filename = vos[i].getWholeFileName();
	  			  }
	  		   }
   	  		   // Only files present on disk count toward the batch; a missing or unnamed file is
   	  		   // just logged at info level and takes no slot.
   	  		   if (file != null && file.exists()) {
   	  			   //Found, put this file in the future pdf
      			   if (numberOfDocumentsByPdf == 0) {
	   	  			   pdfFilePaths = (String[]) MISArrayUtils.expandArray(pdfFilePaths, 1);
      			   }
   	  			   pdfFilePaths [nbProposalsInPdf] = file.getCanonicalPath();
   	  			   separateFile = (Boolean[]) MISArrayUtils.expandArray(separateFile, 1);
   	  			   // Every form-based document is flagged true in separateFile, one flag per path
   	  			   // at the same index.
   	  			   separateFile [nbProposalsInPdf++] = Boolean.TRUE;
   	  			   
   	  		   } else {
   	  			  if (LOG.isInfoEnabled()) {
	   	  			   if (file == null) 
	   	  				  LOG.info("ProposalSubmission PK " + vos[i].getPk() + " file name is null in VO");
	   	  			   else 
	   	  				  LOG.info("ProposalSubmission PK " + vos[i].getPk() + " file name  " + filename + " not found");
   	  			  }
   	  		   }
   	  	   }
			} else {
				fileNames = null;
			}

   	   // The last partial batch is written here; if no file was found at all, no PDF is generated
   	   // and an empty list is returned.
   	   if (nbProposalsInPdf > 0) {
			   //Generate last pdf
			   generatePdf(prefix, index++, pdfFilePaths, fileNames, separateFile);
		   }
		   
   	   return fileNames;
	} 
	
	private List<String> generatePdsFromExperimentReports(ProposalSubmissionVO[] vos, Integer numberOfDocumentsByPdf, String prefix, int typeOfDocument) throws Exception {
		 
		 File file = null;
		 Boolean[] separateFile = new Boolean[0];
		 // Experiment reports live in their own directory, separate from the proposals directory.
		 String pathToStorageDirectoryReports = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.reports");
		 String[] pdfFilePaths = new String[0];
		 List<String> fileNames = new ArrayList<String>();
		 int index = 1;
		 int ind2 = 0;
		 int nbProposalsInPdf = 0;
		 
   	  	for (int i = 0; i < vos.length; i++) {
			// Submissions without a proposal, or whose proposal has no report array, add no file,
			// yet nbProposalsInPdf rises for every submission at the end of this loop; batches
			// therefore count submissions rather than files.
			if (vos[i].getProposalPk() != null && vos[i].getProposalVO().getReports() != null) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Generate reports Pdf for Proposal Submission pk : "
							+ vos[i].getPk() + "  Proposal pk :" + vos[i].getProposalPk() + " i = " + i);
				}
				for (int ind = 0; ind < vos[i].getProposalVO().getReports().length; ind++ ) {
					// The counter changes only after a submission's report loop, so all reports of
					// one proposal end up in the same output PDF; the flush happens at the first
					// report of a later proposal.
					if (pdfFilePaths != null && nbProposalsInPdf > numberOfDocumentsByPdf-1 && numberOfDocumentsByPdf != 0) {
						// Max number of doc step reach, generate pdf
						generatePdf(prefix, index++, pdfFilePaths, fileNames,
								separateFile);
						pdfFilePaths = new String[0];
						ind2 = 0;
						nbProposalsInPdf = 0;
					}
					ReportVO reportVO = vos[i].getProposalVO().getReports()[ind];
					// Report files missing from disk are skipped without a placeholder, unlike in
					// generatePdfsFromRelevantReports.
					file = new File(pathToStorageDirectoryReports
							+ reportVO.getFileName());
					if (file.exists()) {
						if (LOG.isDebugEnabled()) {
							LOG.debug("Generate reports Pdf for Proposal  pk : "
									+ vos[i].getProposalPk()
									+ " report  pk " + reportVO.getPk()
									+ " file name :  " + reportVO.getUserFileName()
									+ " ind2 : " + ind2);
						}
						pdfFilePaths = (String[]) MISArrayUtils.expandArray(
								pdfFilePaths, 1);
						pdfFilePaths[ind2] = pathToStorageDirectoryReports
								+ reportVO.getFileName();
						separateFile = (Boolean[]) MISArrayUtils.expandArray(
								separateFile, 1);
						// Within one proposal only the last report is flagged true in
						// separateFile, and the earlier ones false; ind2 keeps each path and its
						// flag at the same index.
						if (ind < vos[i].getProposalVO().getReports().length-1) {
							separateFile[ind2++] = false;
						} else {
							separateFile[ind2++] = true;
						}
					}
				}
			}
			nbProposalsInPdf++;
		}

   	   // The last batch is written whenever at least one submission was seen, even if it
   	   // contributed no file.
   	   if (nbProposalsInPdf > 0) {
			   //Generate last pdf
			   generatePdf(prefix, index++, pdfFilePaths, fileNames, separateFile);
		   }
		   
   	   return fileNames;
	}

	private List<String> generatePdfsFromRelevantReports(ProposalSubmissionVO[] vos, Integer numberOfDocumentsByPdf, String prefix, int typeOfDocument) throws Exception {
		 
		 File file = null;
		 Boolean[] separateFile = new Boolean[0];
		 String pathToStorageDirectory = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.proposals");
		 String pathToStorageDirectoryReports = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.reports");
		 String[] pdfFilePaths = new String[0];
		 List<String> fileNames = new ArrayList<String>();
		 int index = 1;
		 int ind2 = 0;
		 int nbProposalsInPdf = 0;
		 if (LOG.isDebugEnabled()) {
		 	LOG.debug("Start generatePdfsFromRelevantReports");
		}
		 // separate carries over from one entry to the next and changes only at the points below,
		 // so an entry's flag can depend on the entry before it.
		 Boolean separate = Boolean.FALSE;

		 // For each proposal submission
		   for (int i=0; i<vos.length; i++) {
			   boolean proposalReportsFound = false;
			   if (LOG.isDebugEnabled()) {
				   if (vos[i].getProposalVO() != null) {
					   LOG.debug("ProposalSub No  " + i + " " + vos[i].getPk() + " proposal " + vos[i].getProposalVO().getCategoryCodeAndCounter());
				   } else {
					   LOG.debug("ProposalSub No  " + i + " " + vos[i].getPk());
				   }
				   LOG.debug(" Nb proposals in pdf = " + nbProposalsInPdf);
			   }
			   // Batches are flushed at the top of each submission, so a submission's whole file
			   // and its relevant reports always stay in the same PDF.
			   if (pdfFilePaths != null && nbProposalsInPdf > numberOfDocumentsByPdf-1 && numberOfDocumentsByPdf != 0 ) {
				   //Max number of doc step reach, generate pdf
				   if (LOG.isDebugEnabled()) {
					   LOG.debug("Prepare to generatePdf No " + index + " Nb proposals in pdf = " + nbProposalsInPdf);
				   }
				   generatePdf(prefix, index++, pdfFilePaths, fileNames, separateFile);
				   pdfFilePaths = new String[0];
				   ind2 = 0;
				   nbProposalsInPdf = 0;
			   }
			   file = null;
			   // Only AppFormExpMethRlvRep starts each submission with its whole file, taken from
			   // the proposals directory.
			   if (typeOfDocument == AppFormExpMethRlvRep) {
				   if (!MISStringUtils.isEmpty(vos[i].getWholeFileName()))
					   file = new File(pathToStorageDirectory + vos[i].getWholeFileName());
				   if (file != null && file.exists()) {
					   	  if (LOG.isDebugEnabled()) {
							  LOG.debug("ProposalSub  " + vos[i].getPk() + "  wholeFile  found");
						  }
						   //The whole files exist, put this file in the pdf
						   proposalReportsFound = true;
						   boolean reportFound = false;
						   if (vos[i].getRelevantReportsProposalVOs() != null) {
							   for (int j=0; j < vos[i].getRelevantReportsProposalVOs().length && !reportFound; j++) {
								   if (vos[i].getRelevantReportsProposalVOs()[j].getReports() != null && vos[i].getRelevantReportsProposalVOs()[j].getReports().length > 0) {
									   reportFound = true;
								   }
							   }
						   }
						   // The whole file is flagged false when at least one relevant proposal
						   // has a non-empty report array, and true when no report follows it.
						   if (reportFound) {
								separate = Boolean.FALSE;
						   } else {
						   		if (LOG.isDebugEnabled()) {
						   			LOG.debug("ProposalSub  " + vos[i].getPk() + " no relevant reports - Separate  = true");
								}
						   		separate = Boolean.TRUE;

						   }
		  			  	pdfFilePaths = (String[]) MISArrayUtils.expandArray(pdfFilePaths, 1);
				   		pdfFilePaths [ind2] = file.getCanonicalPath();
				   		separateFile = (Boolean[]) MISArrayUtils.expandArray(separateFile, 1);
				   		separateFile[ind2++] = separate;

			  		}else {
				   		LOG.warn("ProposalSub  " + vos[i].getPk() + "  wholeFile not found");
			   		}
			   }
	// end of wholeFileName processing
			   
			   if (vos[i].getRelevantReportsProposalVOs() != null) {
				   // Every report of every relevant proposal is appended; a report missing from
				   // disk is replaced by the configured empty PDF from the EAR resources, so that
				   // position still holds a document.
				   for (int j=0; j < vos[i].getRelevantReportsProposalVOs().length; j++) {
					   ProposalVO proposalVO =  vos[i].getRelevantReportsProposalVOs()[j];
					   if (proposalVO.getReports() != null) {
						   if (LOG.isDebugEnabled()) {
						   	   LOG.debug("Generate relevant reports Pdf for Proposal Submission pk : " + vos[i].getPk() + " Relevant  Proposal pk :" + proposalVO.getPk() + " i = " + i + " j  =  " + j);
						   }
					   		for (int ind = 0; ind < proposalVO.getReports().length; ind++ ) {
					   			ReportVO reportVO = proposalVO.getReports()[ind];
					   			file = new File(pathToStorageDirectoryReports + reportVO.getFileName());
					   			// The last report of each relevant proposal switches separate to
					   			// true.
					   			if (ind == proposalVO.getReports().length - 1) {
					   				separate = Boolean.TRUE;
					   			    if (LOG.isDebugEnabled()) {
					   					LOG.debug("Separate  = true  since last report for this proposal");					   			    	
					   			    }
								}
					   			if (file.exists()) {
					   				if (LOG.isDebugEnabled()) {
					   					LOG.debug("Generate relevant reports Pdf  for Proposal   : " + proposalVO.getCategoryCodeAndCounter() + " report  pk " + reportVO.getPk() + " file name :  " + reportVO.getFileName() + " ind2 : " + ind2 + " nb proposals in pdf = " + nbProposalsInPdf);					   				
					   				}
					   				pdfFilePaths = (String[]) MISArrayUtils.expandArray(pdfFilePaths, 1);
					   				pdfFilePaths[ind2] = pathToStorageDirectoryReports + reportVO.getFileName();
					   			} else {
					   				if (LOG.isDebugEnabled()) {
					   					LOG.debug("Relevant reports Pdf  for Proposal   : " + proposalVO.getCategoryCodeAndCounter() + " report  pk " + reportVO.getPk() + " not found  " + reportVO.getFileName() + " ind2 : " + ind2 + " add blank page " + " nb proposals in pdf = " + nbProposalsInPdf);					   				
					   				}
					   				pdfFilePaths = (String[]) MISArrayUtils.expandArray(pdfFilePaths, 1);
					   				pdfFilePaths[ind2] = Constants.EAR_RESOURCES_PATH + MISApplicationProperties.getInstance().getTrimmedProperty("proposals.empty.pdf");
					   			}
					   			separateFile = (Boolean[]) MISArrayUtils.expandArray(separateFile, 1);
				   				separateFile[ind2++] = separate;
				   				proposalReportsFound = true;
		   					}
					   }
				   }
				   // After each submission that has relevant proposals, separate is set to true
				   // for the next entry.
				   separate = Boolean.TRUE;
	   			   if (LOG.isDebugEnabled()) {
					   LOG.debug("Separate  = true  since end of  proposal");			   			    	
				   }
			   }
			   // A submission counts toward the batch only when it added a whole file or at least
			   // one report entry.
			   if (proposalReportsFound)
				   nbProposalsInPdf++;
		   }
	   
		   if (nbProposalsInPdf > 0) {
			   if (LOG.isDebugEnabled()) {
				   LOG.debug("Prepare to generatePdf No " + index + " Nb proposals in pdf = " + nbProposalsInPdf);
			   }
			   generatePdf(prefix, index++, pdfFilePaths, fileNames, separateFile);
		   }
		   if (LOG.isDebugEnabled()) {
			   LOG.debug("End generatePdfsFromRelevantReports");
		   }
		   return fileNames;
	}

	/**
	 * Merges one batch into a file named prefix + index + ".pdf" and appends its name to
	 * fileNames, so the names are listed in batch order.
	 */
	private void generatePdf(String prefix, int index, String[] pdfFilePaths, List<String> fileNames, Boolean[] separateFile) throws Exception {
		
		String emptyPdfName = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.empty.pdf");
		ResourceRepositoryFactory.SmisResource emptyPdf = ResourceRepositoryFactory.getSmisFileResource(emptyPdfName);

		int mustBeMultipleOf = 4;
		// Null slots are removed first because generatePdfsFromProposals preallocates the batch
		// size: with a size of 3 and one file in the last batch, two nulls are dropped before
		// merging.
		pdfFilePaths = (String[]) MISArrayUtils.removeNullElements(pdfFilePaths);
		File generatedFile = ProposalServiceBean.getFileForExtraction(prefix + index + ".pdf");
			
	   	// Every caller fills paths from index 0 upward, so removing the null slots leaves each
	   	// path aligned with its separateFile flag; the merger also receives mustBeMultipleOf 4 and
	   	// the empty PDF's bytes.
	   	PDFMerger.getInstance().toFile(
	   			pdfFilePaths, 
	   			mustBeMultipleOf, 
	   			emptyPdf.getData(), 
	   			separateFile,
	   			false,
	   			generatedFile);
	   					
	   	fileNames.add(generatedFile.getName());
	}
	
	

	public String getProposalSubmissionPdfLink(Long proposalSubmissionPk) throws FinderException {
		// Only the stored out-file name is needed, so every linked-object flag is false.
		ProposalSubmissionVO vo = findProposalSubmissionByPk(proposalSubmissionPk, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
		// A null or blank out-file name gives null; otherwise the trimmed name is appended to the
		// configured link base after a "/", so base B and name " p12x.pdf " give "B/p12x.pdf".
		if (vo.getWholeOutFileName() != null && vo.getWholeOutFileName().trim().length() != 0) {
            return MISApplicationProperties.getInstance().getTrimmedProperty("smis.proposal.file.link") + "/" + vo.getWholeOutFileName().trim();
		} else {
			return null;
		}
	}

	/**
	  * Gets the home object for the CMP Entity Bean
	  */
	 private ProposalSubmissionEntityLocalHome getHome() throws NamingException
	 {
	   // Every call resolves the home through ServiceLocator; each caller translates a
	   // NamingException from the lookup in its own way.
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
			// The actual rule lives in the authorization service; this method only maps its
			// failures.
			autService.checkUserRightToModifyProposalSubmission(proposalSubmissionPk,null,UserPk);
			
		}
		catch(AccessDeniedException e)
		{
			LOG.warn("Access denied for user", e);
			//Can't recover from this!
			context.setRollbackOnly();
			// Rollback is marked before rethrowing, so even a caller that catches the
			// AccessDeniedException cannot commit the transaction.
			throw e;
		}
		catch(CreateException e)
		{
			LOG.error("Could not create one of the needed beans", e);
			//Can't recover from this!
			context.setRollbackOnly();
			// Lookup and creation failures are reported as AccessDeniedException, so callers see a
			// single failure type for any problem with the check.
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
		
	private ProposalSubmissionVO[] getProposalSubmissionVOs(Collection localEntities)
	{
		// A null collection yields null rather than an empty array; callers pass that on to
		// setLinkedVOs, which accepts it.
		if(localEntities == null)
			return null;
		ArrayList results = new ArrayList(localEntities.size());
		Iterator it = localEntities.iterator();
		while(it.hasNext())
		{
			ProposalSubmissionEntityLocal entity = (ProposalSubmissionEntityLocal)it.next();
			// Each entity contributes its data VO in the collection's iteration order.
			results.add(entity.getData());
		}
		ProposalSubmissionVO[] tmpResults = new ProposalSubmissionVO[results.size()];
		return (ProposalSubmissionVO[])((ProposalSubmissionVO[])results.toArray(tmpResults));
	}
	
	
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
		// The whole batch is timed, and the duration is logged at info level on every call,
		// including for an empty or null array, where nothing else happens.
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
		// The proposal service is looked up only when one of the three proposal-related flags is
		// set.
		if(withProposal || withContinuedProposal || withReportsProposal)
		{
			ProposalServiceLocal proposalService = (ProposalServiceLocal)ServiceLocator.getInstance().getService(ProposalServiceLocalHome.class);
			
			if(withProposal && vo.getProposalPk() != null)
			{			
			   Long tDebut = System.currentTimeMillis();
			   
			   boolean withReports = false;
			   if(withReportsProposal)
			   {
			      withReports = true;
			   }
			   
			   // The proposal is loaded with the caller's choices for samples, participants,
			   // scientist, laboratory, country, reports and review information; the other options
			   // are fixed by position in the proposal finder's argument list.
			   vo.setProposalVO(proposalService.findProposalByPk(vo.getProposalPk(), withProposalSamples, true, withParticipants, withScientist, withLaboratory, withCountry, true
						, false
						, false
						, false
						, false
						, false
						, withReports,false,withReviewProcessInfo, false));

			   Long tTotal = System.currentTimeMillis() - tDebut;
			   if(LOG.isDebugEnabled()) LOG.debug("proposalSubmission withProposal time: "+ tTotal.toString() + "ms");
			}

			// The resubmission proposal is loaded only inside this branch, so it is attached only
			// when withContinuedProposal is set and a continuation pk exists.
			if(withContinuedProposal && vo.getContinuationOfProposalPk() != null)
			{
				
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
		    // Relevant-report proposals are loaded in one call for all their pks, and only when
		    // the array is non-empty.
		    if(withReportsProposal && vo.getRelevantReportsProposalPks() != null && vo.getRelevantReportsProposalPks().length > 0)
		    {
		    	    vo.setRelevantReportsProposalVOs(proposalService.findProposalsByPk(vo.getRelevantReportsProposalPks()
			    		    , false
			    		    , false
			    		    , false,false
			    		    , false, false, true, false, false, false,true,false));
			}
		}
		
		// A BAG submission without a report leaves bagReportVO unset; the FinderException is only
		// logged at debug level.
		if(withBagReport &&  vo.getBag())
		{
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
			// withBeamlines and withCategories are forwarded, so the group comes with its
			// beamlines and categories when asked.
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
			// Codes count as present only if at least one is non-empty; an array of nulls or empty
			// strings takes the fallback below.
			if (vo.getCategoryCodes()!= null) {
				for (int i=0;i<vo.getCategoryCodes().length && !found; i++) {
					String code = vo.getCategoryCodes()[i];
					if (!MISStringUtils.isEmpty(code)) {
						found = true;
					}
				}
			}
			if ((vo.getCategoryCodes()==null) || (!found)) {
				if(LOG.isDebugEnabled()) LOG.debug("propsbm : "+vo.getPk()+" has no Category codes. Must be an old proposal. "+
						"Category code will be the first category of the first group of the proposal type");
				
				ProposalSubmissionTypeServiceLocal proposalSubmissionTypeServiceLocal = ((ProposalSubmissionTypeServiceLocal)ServiceLocator.getInstance().getService(ProposalSubmissionTypeServiceLocalHome.class));
				//asking for expgroups.... to detect if no group has been found
				ProposalSubmissionTypeVO typeVO = proposalSubmissionTypeServiceLocal.findProposalSubmissionTypeByPk(vo.getTypeProposalPk(), true, false, true, false);
				// The fallback takes the first category of the first experiment group of the
				// submission type and stores it in slot 0 of a new four-slot array, so a type
				// whose first group starts with category C gives codes {C, null, null, null}.
				// Without a type or group, only an error is logged and the codes stay as they
				// were.
				if ((typeVO != null) && (typeVO.getExpGroupVOs() != null) && (typeVO.getExpGroupVOs().length >0)) {
					ExpGroupVO groupVO = typeVO.getExpGroupVOs()[0];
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
			// The category list is rebuilt from scratch and receives one entry per non-null code,
			// in array order.
			vo.setExpCategories(new ArrayList());
			if (vo.getCategoryCodes() != null) {
				for (int i=0;i<vo.getCategoryCodes().length;i++) {
					String categoryCode = vo.getCategoryCodes()[i];
					if (categoryCode!=null) {
						vo.getExpCategories().add(expCategoryServiceLocal.findExpCategoryByCode(categoryCode, true));
					}
				}
			}

		}
		
		// The scientific area is loaded whenever its pk is set, whatever the flags.
		if(vo.getScientificAreaPk() != null)
		{
			ScientificAreaService areaService = (ScientificAreaService)Ejb3ServiceLocator.getInstance().getLocalService(ScientificAreaService.class);
			vo.setScientificAreaVO(areaService.findByPk(vo.getScientificAreaPk()));
		}

		if(withSamples)
		{
			try 
			{
				SampleSheetServiceLocalHome sampleSheetServiceLocalHome = (SampleSheetServiceLocalHome)ServiceLocator.getInstance().getHome(SampleSheetServiceLocalHome.class);
				SampleSheetServiceLocal sampleSheetServiceLocal =  sampleSheetServiceLocalHome.create();
				// Sample sheets are read without their optional parts; if none is found, the field
				// is left unset.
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
				// The beamline array has the same length and order as the requested pks; a null pk
				// leaves a null entry at the same index.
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
			// Selected beamlines come from a separate service and only for TEST_PRP members; other
			// callers get only the requested beamlines.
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
			// Publications are found in two steps: the submission's proposal-publication links
			// give the publication pks, which are then loaded in a single call.
			ProposalPublicationVO[] pubVOs = proposalPublicationServiceLocal.findPublicationsByProposal(vo.getPk());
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
			// Review information (preliminary comments and review committee decisions) is loaded
			// only for TEST_PRP members; for others, the flag only causes the timing log.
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
		if (((AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class)).isUserMember("TEST_PRP"))
		{
			// For TEST_PRP members, societal themes are loaded whatever the flags. The caller
			// principal name must parse as a Long; otherwise the NumberFormatException lands in
			// the last catch and the whole lookup fails with FinderException.
			Long userPk = new Long(context.getCallerPrincipal().getName());
			ProposalSubmissionSocietalThemeService stService = (ProposalSubmissionSocietalThemeService)Ejb3ServiceLocator.getInstance().getLocalService(ProposalSubmissionSocietalThemeService.class);
			if(LOG.isDebugEnabled()) LOG.debug("looking for societal theme for proposalSubmission pk "+vo.getPk());
			ProposalSubmissionSocietalThemeVO themeVO = stService.findByProposalSubmissionForScientisPk(vo.getPk(),userPk, false);
			if(LOG.isDebugEnabled()  && themeVO!= null ) LOG.debug("Societal theme found  for proposalSubmission pk "+vo.getPk());
			vo.setMpSocietalTheme(themeVO);		
			// Besides the caller's own theme, the theme attached for the spoke person is loaded as
			// well.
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
			// Any other failure, runtime ones included, is reported as FinderException, which
			// findProposalSubmissionByPk rewraps with the linked-object cause.
			LOG.error("Could not find one of the needed beans", e);
			throw new FinderException("Could not find one of the needed beans");
		}
	}

	/**
	* Methods which creates, updates, deletes and find vos
	* 
	* @param proposalSubmissionVO the vo to save,to delete
	* @param participantsToAdd the list of vo to add 
	* @param participantsTodelete the list of vo to delete 
	* @return proposalSubmissionPk or Exception
	* @ejb.interface-method view-type="remote"
	* @jboss.method-attributes read-only="false" transaction-timeout="1800"
	*/
	public Long SaveProposalSubmission(ProposalSubmissionVO proposalSubmissionVO,List<ProposalParticipantVO> participantsToAdd,List<ProposalParticipantVO>participantsTodelete,List<PublicationVO> publicationVOs,List<ProposalParticipantVO>participantsBackground) throws Exception {
		 
		 // Saves in a fixed order: the submission itself, selected beamlines for TEST_PRP members,
		 // participants, publications, the participants' background publications, and finally the
		 // societal theme; every later step uses the pk returned by the first.
		 MISCheckUtils.assertParam(proposalSubmissionVO, "proposalSubmissionVO");
		
		
		ProposalSubmissionVO resultVO=null;
		
		//Create or update
		if (proposalSubmissionVO.getPk()==null) {
			// A VO without a pk is created; one with a pk is updated after the BAG report cleanup.
			resultVO=createProposalSubmission(proposalSubmissionVO);
			if (LOG.isInfoEnabled()) {
				LOG.info("ProposalSubmission " + resultVO.getPk()+ " added");
			}		
		}
		else {
			//Nettoyage eventuellement du BAGReport
			if (Boolean.TRUE.equals(proposalSubmissionVO.getBag())){
				BAGReportServiceLocalHome bAGReportServiceLocalHome=(BAGReportServiceLocalHome)ServiceLocator.getInstance().getHome(BAGReportServiceLocalHome.class);
				// For a new proposal, any attached BAG report is removed. Otherwise the stored
				// submission is compared with the incoming one, and the report is removed when
				// both name a continuation proposal and the pks differ, for example stored 40 and
				// incoming 41; a null on either side keeps the report.
				BAGReportServiceLocal bAGReportServiceLocal=bAGReportServiceLocalHome.create();
				//Si nouveau
				if (Boolean.TRUE.equals(proposalSubmissionVO.getNewProposal()) && proposalSubmissionVO.getBagReportVO()!=null){
					//il n y a pas de continuation: on supprime le report
					bAGReportServiceLocal.removeBAGReport(proposalSubmissionVO.getBagReportVO().getPk());
				}
				else {
					//si pas nouveau on cherche la propsoal submission en base
					ProposalSubmissionVO previousVO=findProposalSubmissionByPk(proposalSubmissionVO.getPk(),false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false);
					if (previousVO.getBagReportVO()!=null
							&& previousVO.getContinuationOfProposalPk()!=null
							&& proposalSubmissionVO.getContinuationOfProposalPk()!=null
							&& previousVO.getContinuationOfProposalPk().compareTo(proposalSubmissionVO.getContinuationOfProposalPk())!=0){
						//on a modifie la continuation: on supprime le report
						bAGReportServiceLocal.removeBAGReport(proposalSubmissionVO.getBagReportVO().getPk());
					}
				}
				
				
			}
			// The one-argument update is used, so no access check is made on this path.
			resultVO=updateProposalSubmission(proposalSubmissionVO);
			if (LOG.isInfoEnabled()) {
				LOG.info("ProposalSubmission " + resultVO.getPk()+ " updated");
				
			}		
		}
		
		//Si je suis membre du service TEST_PRP
		AuthorizationServiceLocal authorizationServiceLocal=(AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
		if (authorizationServiceLocal.isUserMember("TEST_PRP")){
			//Updating proposal PK for SelectedBeamline VOs
			if (proposalSubmissionVO.getSelectedBeamlineSubmissionVOs()!=null){
				for ( SelectedBeamlineSubmissionVO principalBeamline  	: proposalSubmissionVO.getSelectedBeamlineSubmissionVOs()){
					// Each principal and each alternative receives the saved submission pk, the
					// submitter as scientist and the SUBMISSION state, and every alternative is
					// linked back to its principal.
					principalBeamline.setProposalSubmissionPk(resultVO.getPk());
					principalBeamline.setScientistPk(proposalSubmissionVO.getSubmitterPk());
					principalBeamline.setState(SelectedBeamlineState.SUBMISSION);
					//Alternative beamlines
					if (principalBeamline.getAlternativeBeamlines()!=null){
						for ( SelectedBeamlineVO alternativeBeamline  	: principalBeamline.getAlternativeBeamlines()){
							alternativeBeamline.setProposalSubmissionPk(resultVO.getPk());
							alternativeBeamline.setScientistPk(proposalSubmissionVO.getSubmitterPk());
							alternativeBeamline.setState(SelectedBeamlineState.SUBMISSION);
							alternativeBeamline.setPrincipalBeamline(principalBeamline);

						}
					}
				}
			}
				
				if (proposalSubmissionVO.getSelectedBeamlineSubmissionVOs()!=null){
					SelectedBeamlineService selectedBeamlineService=(SelectedBeamlineService)Ejb3ServiceLocator.getInstance().getLocalService(SelectedBeamlineService.class);
					Collection<SelectedBeamlineVO> selectedBeamlines=new ArrayList<SelectedBeamlineVO>();
					SelectedBeamlineSubmissionVO[] submissionArray=proposalSubmissionVO.getSelectedBeamlineSubmissionVOs();
					int count=submissionArray.length;
					for (int i=0;i<count;i++){
						SelectedBeamlineVO selectedBeamlineVO=submissionArray[i];
						//Drop alternative beamlines with a negative beamline pk
						if (selectedBeamlineVO.getAlternativeBeamlines()!=null){
							Iterator iter=selectedBeamlineVO.getAlternativeBeamlines().iterator();
							while(iter.hasNext()){
							    SelectedBeamlineVO alter =(SelectedBeamlineVO)iter.next();
							    // Alternatives whose beamline pk is below zero are removed from
							    // the VO's own collection before the list is saved.
							    if(alter.getBeamlinePk().compareTo(new Long(0))<0){
							       iter.remove();
							    }
							}
						}
						selectedBeamlines.add(selectedBeamlineVO);
					}
					// setSelectedBeamlines receives all principals for the SUBMISSION state in a
					// single call.
					selectedBeamlineService.setSelectedBeamlines(
				    		proposalSubmissionVO.getPk(),SelectedBeamlineState.SUBMISSION, selectedBeamlines);
				}
				
		}
		
		//update proposers
		if ((participantsToAdd!=null && participantsToAdd.size()>0)
				|| (participantsTodelete!=null && participantsTodelete.size()>0)) {
			// Participants are updated only when there is something to add or delete.
			addAndDeleteProposers(participantsToAdd,participantsTodelete,resultVO.getPk());
			
		}
		
		//update publications
		if (publicationVOs!=null && publicationVOs.size()>0) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("save publications for proposalSubmission  "+resultVO.getPk());
			}
			// Each publication VO is handled by addAndDeletePublications according to its pk and
			// efface flag.
			addAndDeletePublications(publicationVOs,resultVO.getPk());
		}
		
	//Saving user publications 
		if (participantsBackground!=null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("save user publications for new bag proposalSubmission  "+resultVO.getPk());
			}
			for (ProposalParticipantVO proposalParticipantVO	: participantsBackground) {
				//Update Scientific Background
				ScientistServiceLocalHome home=(ScientistServiceLocalHome)ServiceLocator.getInstance().getHome(ScientistServiceLocalHome.class);
				ScientistServiceLocal scientistServiceLocal = home.create();
				// Each background participant's scientist is reloaded, only its scientific
				// background is replaced, and the scientist is saved again.
				ScientistVO scientistVO=scientistServiceLocal.findScientistByPk(proposalParticipantVO.getScientistVO().getPk(),false,false);
				scientistVO.setScientificBackground(proposalParticipantVO.getScientistVO().getScientificBackground());
				scientistServiceLocal.updateScientist(scientistVO,false,true);

			//Remove old publications if any 
				if (LOG.isDebugEnabled()) {
					LOG.debug("Remove old  publications for scientist pk "+proposalParticipantVO.getScientistVO().getPk());
				}
				PublicationServiceLocalHome publicationServiceLocalHome=(PublicationServiceLocalHome)ServiceLocator.getInstance().getHome(PublicationServiceLocalHome.class);
				PublicationServiceLocal publicationServiceLocal=publicationServiceLocalHome.create();
				
				UserPublicationServiceLocalHome userPublicationServiceLocalHome=(UserPublicationServiceLocalHome)ServiceLocator.getInstance().getHome(UserPublicationServiceLocalHome.class);
				UserPublicationServiceLocal userPublicationServiceLocal=userPublicationServiceLocalHome.create();

				UserPublicationVO[] oldUserPublications=userPublicationServiceLocal.findPublicationsByProposer(proposalParticipantVO.getScientistVO().getPk());
				
				// All old user publications of the scientist are deleted together with their
				// publications. Each new publication with a non-empty description is then created
				// with a cleared pk and linked to the scientist; entries with an empty description
				// are dropped.
				for (UserPublicationVO userPublicationVO	: oldUserPublications) {
					userPublicationServiceLocal.removeUserPublication(userPublicationVO.getPk(), resultVO.getPk());
					if (LOG.isDebugEnabled()) {
						LOG.debug("remove old  userPublication for scientist pk "+proposalParticipantVO.getScientistVO().getPk()+ " publication pk "+userPublicationVO.getPublicationPk());
					}
					publicationServiceLocal.removePublication(userPublicationVO.getPublicationPk());
					if (LOG.isDebugEnabled()) {
						LOG.debug("remove old  publication pk "+userPublicationVO.getPublicationPk());
					}
				}
				
			//	Add new publications
				if (LOG.isDebugEnabled()) {
					LOG.debug("Add new  userPublications for scientist pk "+proposalParticipantVO.getScientistVO().getPk());
				}
				
				PublicationVO[] newPublications=proposalParticipantVO.getPublicationVOs();
				for (PublicationVO newPublicationVO	: newPublications) {
					if (!MISStringUtils.isEmpty(newPublicationVO.getDescription())){
						newPublicationVO.setPk(null);
						PublicationVO result=publicationServiceLocal.createPublication(newPublicationVO);
						if (LOG.isDebugEnabled()) {
							LOG.debug("Add new  publication pk "+result.getPk());
						}
						UserPublicationVO userPub=new UserPublicationVO();
						userPub.setProposerPk(proposalParticipantVO.getScientistVO().getPk());
						userPub.setPublicationPk(result.getPk());
						userPub.setPk(null);
						UserPublicationVO result2=userPublicationServiceLocal.createUserPublication(userPub,resultVO.getPk());
						if (LOG.isDebugEnabled()) {
							LOG.debug("Add new userPublication  publication pk "+result2.getPk()+ " scientist pk "+proposalParticipantVO.getScientistVO().getPk()+" publiaction pk "+result.getPk());
						}

					}
				}
				
			}
		}
		
		if (proposalSubmissionVO.getMpSocietalTheme()!=null){
		
			//Remove old   if any
			ProposalSubmissionSocietalThemeService stService=(ProposalSubmissionSocietalThemeService)Ejb3ServiceLocator.getInstance().getLocalService(ProposalSubmissionSocietalThemeService.class);
			

			//Get the existing societal theme for the submission
			try {
				// The old theme is looked up without a scientist pk and deleted; any failure there
				// is only logged at debug level.
				ProposalSubmissionSocietalThemeVO themeVO=stService.findByProposalSubmissionForScientisPk(resultVO.getPk(), null,false);

				//To remove
				if (themeVO!=null) {
					stService.delete(themeVO);
					if (LOG.isDebugEnabled()) {
						LOG.debug("Remove SocietalTheme pk "+themeVO.getPk()+" for proposalSubmission pk "+resultVO.getPk());
					}
				}


			}
			catch (Exception e ) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("No societal theme to remove  for proposalSubmission pk "+resultVO.getPk());
				}


			}

			//Add new

			try {
				ProposalSubmissionSocietalThemeVO voToAdd=new ProposalSubmissionSocietalThemeVO();
				voToAdd.setProposalSubmissionPk(resultVO.getPk());
				voToAdd.setKeywords(proposalSubmissionVO.getMpSocietalTheme().getKeywords());
				voToAdd.setSocietalThemeVO(proposalSubmissionVO.getMpSocietalTheme().getSocietalThemeVO());
				// The new theme copies only the keywords and the theme reference from the incoming
				// VO; a failure while creating it propagates to the caller.
				ProposalSubmissionSocietalThemeVO newThemeVO=stService.create(voToAdd);
				if (LOG.isDebugEnabled()) {
					LOG.debug("Add SocietalTheme pk "+newThemeVO.getPk()+" "+newThemeVO.getSocietalThemeVO().getName()+" for proposalSubmission pk "+resultVO.getPk());
				}

			}
			catch (Exception e ) {
				throw e;
			}
		}
		
		// The returned pk comes from the saved VO, so it is also set for a newly created
		// submission.
		return resultVO.getPk();

	 }
	
	private void addAndDeleteProposers(List<ProposalParticipantVO> participantsToAdd,List<ProposalParticipantVO>participantsTodelete,Long proposalSubmissionPk) throws Exception {
      try{
    	  ProposalParticipantServiceLocalHome home=(ProposalParticipantServiceLocalHome)ServiceLocator.getInstance().getHome(ProposalParticipantServiceLocalHome.class);
          ProposalParticipantServiceLocal proposalParticipantServiceLocal=home.create();
          int index=0;
          
          if (participantsToAdd!=null && participantsToAdd.size()>0){
        	  for ( ProposalParticipantVO participantToAdd  	: participantsToAdd){
        		  // A participant keeps its own submission pk when one is already set; only
        		  // missing ones are filled in.
        		  if (participantToAdd.getProposalSubmissionPk()==null){
        			  participantToAdd.setProposalSubmissionPk(proposalSubmissionPk);
        		  }
        		  proposalParticipantServiceLocal.createProposalParticipant(participantToAdd);
        		  if (LOG.isDebugEnabled()){
        			  LOG.debug("ProposalParticipant "+participantToAdd.getScientistPk()+" added in  proposalSubmission "+proposalSubmissionPk );
        		  }
        	  }
          
        	// Envoi de mails aux coproposants si la soumission est validee
	        boolean withParticipants = true;
	        boolean withType = true;
	        // After the additions, the submission is reloaded with participants, scientist,
	        // laboratory and type, so sendMailToCoproposers sees the new participants and the
	        // type's mail setting.
	        ProposalSubmissionVO proposalSubmissionVO=findProposalSubmissionByPk(proposalSubmissionPk, false, false, false, false, false, false,  false, withParticipants, true, true,  false, false, false, false, withType, false, false, false);
	        
	        // Coproposers are mailed here only when the submission is already valid; for a draft,
	        // validateProposalSubmission sends the same mail later.
	        if (Boolean.TRUE.equals(proposalSubmissionVO.getValid())){
	        	if (LOG.isDebugEnabled()){
	        		LOG.debug("Prepare to send mail to coproposera for proposalsubmission  "+proposalSubmissionPk );
	        	}
	            sendMailToCoproposers(proposalSubmissionVO.getParticipants(),proposalSubmissionVO);
	        }
          }
        
          if (participantsTodelete!=null && participantsTodelete.size()>0){
        	  for ( ProposalParticipantVO participantToDelete  	: participantsTodelete){
        		  // Deletions run after the additions and the mail, by participant pk.
        		  proposalParticipantServiceLocal.removeProposalParticipant(participantToDelete.getPk());
        		  if (LOG.isDebugEnabled()){
        			  LOG.debug("ProposalParticipant "+participantToDelete.getScientistPk()+" removed from proposalSubmission "+proposalSubmissionPk );
        		  }
        	  }
        	  
          }
      } catch (AccessDeniedException e) {
	          LOG.error("Could not access one of the needed beans", e);
	          context.setRollbackOnly();
	          // Every failure caught here marks rollback-only and is wrapped in a plain Exception;
	          // a FinderException from the reload is not among these catches and propagates as is.
	          throw new Exception(e);
	      } catch (NamingException e) {
	    	  LOG.error("Could not look up one of the needed beans", e);
	    	  context.setRollbackOnly();
	          throw new Exception(e);
	      } catch (CreateException e) {
	    	  LOG.error("Could not create one of the needed beans", e);
	    	  context.setRollbackOnly();
	          throw new Exception(e);
	      } catch (VOValidateException e) {
	    	  LOG.error("Could not validate the vo ", e);
	    	  context.setRollbackOnly();
	          throw new Exception(e);
	      } catch (RemoveException e) {
	    	  LOG.error("Could not remove the bean", e);
	    	  context.setRollbackOnly();
	          throw new Exception(e);
	      }
	}
	
	

	private void addAndDeletePublications(List<PublicationVO> publicationVOs,
			Long proposalSubmissionPk)  throws Exception {
	      	try {
			PublicationServiceLocalHome publicationHome=(PublicationServiceLocalHome)ServiceLocator.getInstance().getHome(PublicationServiceLocalHome.class);
			PublicationServiceLocal publicationServiceLocal=publicationHome.create();
			ProposalPublicationServiceLocalHome proposalPublicationHome=(ProposalPublicationServiceLocalHome)ServiceLocator.getInstance().getHome(ProposalPublicationServiceLocalHome.class);
			ProposalPublicationServiceLocal proposalPublicationServiceLocal=proposalPublicationHome.create();
		
			//We check the flag efface to add, delete or update each publication and its proposalPublication
			for (Iterator<PublicationVO> iterator = publicationVOs.iterator(); iterator
					.hasNext();) {
				PublicationVO publicationVO =  iterator
						.next();
				PublicationVO resultPublicationVO=null;
				// The pk and the efface flag select the action. No pk and not effaced creates a
				// publication and its link to the submission; a pk with efface true deletes the
				// link and then the publication; a pk without efface updates one flag; no pk with
				// efface true does nothing.
				if (publicationVO.getPk()==null && (publicationVO.getEfface()==null || publicationVO.getEfface()==false)){
					resultPublicationVO=publicationServiceLocal.createPublication(publicationVO);
					if (LOG.isDebugEnabled()) {
						LOG.debug("Add publication  "+resultPublicationVO.getPk());
					}
					ProposalPublicationVO proposalPublicationVO=new ProposalPublicationVO();
					proposalPublicationVO.setProposalSubmissionPk(proposalSubmissionPk);
					proposalPublicationVO.setPublicationPk(resultPublicationVO.getPk());
					ProposalPublicationVO resultProposalPublicationVO=proposalPublicationServiceLocal.createProposalPublication(proposalPublicationVO);
					if (LOG.isDebugEnabled()) {
						LOG.debug("Add proposalPublication  "+resultProposalPublicationVO.getPk());
					}
	
				}
				else {
					// We check the efface and the pk to know if  we must update , delete or add publication
					if (publicationVO.getPk()!=null && publicationVO.getEfface()!=null && publicationVO.getEfface()==true){
						// The link is found by publication and submission, and removed before the
						// publication it points to.
						ProposalPublicationVO vo=proposalPublicationServiceLocal.findPublicationsByPublicationAndProposal(publicationVO.getPk(),proposalSubmissionPk);
						proposalPublicationServiceLocal.removeProposalPublication(vo.getPk());
						if (LOG.isDebugEnabled()) {
							LOG.debug("Delete proposalPublication "+vo.getPk());
						}
						publicationServiceLocal.removePublication(publicationVO.getPk());
						if (LOG.isDebugEnabled()) {
							LOG.debug("Delete publication   "+publicationVO.getPk());
						}
					}
					else {
						if (publicationVO.getPk()!=null && (publicationVO.getEfface()==null || publicationVO.getEfface()==false)){
							PublicationVO publicationVOToUpdate=publicationServiceLocal.findPublicationByPk(publicationVO.getPk());
							// Only this one flag is compared and copied into the stored
							// publication; other changed fields of the incoming VO are not
							// written.
							if (!publicationVOToUpdate.getDataESRFOnly().equals(publicationVO.getDataESRFOnly())){
							  publicationVOToUpdate.setDataESRFOnly(publicationVO.getDataESRFOnly());
							  publicationServiceLocal.updatePublication(publicationVOToUpdate);
							}
						}
						
					}
			
				}
				
			}
	
		} catch (AccessDeniedException e) {
	          LOG.error("Could not access one of the needed beans", e);
	          context.setRollbackOnly();
	          throw new Exception(e);
	      } catch (NamingException e) {
	    	  LOG.error("Could not look up one of the needed beans", e);
	    	  context.setRollbackOnly();
	          throw new Exception(e);
	      } catch (CreateException e) {
	    	  LOG.error("Could not create one of the needed beans", e);
	    	  context.setRollbackOnly();
	          throw new Exception(e);
	      } catch (VOValidateException e) {
	    	  LOG.error("Could not validate the vo ", e);
	    	  context.setRollbackOnly();
	          throw new Exception(e);
	      } catch (RemoveException e) {
	    	  LOG.error("Could not remove the bean", e);
	    	  context.setRollbackOnly();
	          throw new Exception(e);
	      }
		
	}

    /**
     * Finalize the proposal submission with automatic beamlines. Throws
     * Exception if the proposalSubmissionVO does not belong to an automatic
     * group. The automatic beamlines are the beamlines the user requested, or
     * if he didn't the first beamline of the expgroup
     *
     *
     * @ejb.interface-method
     * @ejb.permission unchecked="true"
     */
    public ProposalVO finalizeProposalSubmissionAuto(
            ProposalSubmissionVO proposalSubmissionVO)
            throws Exception {
        ProposalVO proposalVO = null;
        Long[] beamlines = null;

        // The experiment group VO must be loaded. Finalization here is allowed only for groups
        // that validate submissions automatically; anything else throws.
        if (proposalSubmissionVO.getExpGroupVO().getProposalSubmissionAutomaticallyValidated()) {


            String finalCategory = null;

            // the final category is the expgroup one, or else the first category of the submission
            if (proposalSubmissionVO.getExpGroupVO().getExpCategoryCode() != null) {
                // The final category is the group's own code when set, otherwise the submission's
                // first category code.
                finalCategory = proposalSubmissionVO.getExpGroupVO().getExpCategoryCode();
            } else {
                finalCategory = proposalSubmissionVO.getCategoryCodes()[0];
            }

            boolean beamlineRequested = false;
            if (!((AuthorizationServiceLocal) ServiceLocator.getInstance()
                    .getService(AuthorizationServiceLocalHome.class))
                    .isUserMember("TEST_PRP")) {
                // For users outside TEST_PRP, the requested beamline pks are passed on unchanged
                // as soon as one of them is non-null.
                if (proposalSubmissionVO.getRequestedBeamlinePks() != null) {
                    beamlines = proposalSubmissionVO.getRequestedBeamlinePks();

                    for (int j = 0; j < beamlines.length && !beamlineRequested; j++) {
                        if (beamlines[j] != null) {
                            beamlineRequested = true;
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("proposal submission pk : "
                                        + proposalSubmissionVO.getPk()
                                        + ". exgroupPk : "
                                        + proposalSubmissionVO.getExpGroupPk()
                                        + ". A beamline was requested : "
                                        + beamlines[j]);
                            }
                        }
                    }
                }
            } else {
                // For TEST_PRP members, a first selected beamline only marks a request; beamlines
                // stays null, and createNewProposalFromProposalSubmission receives null for them.
                if(proposalSubmissionVO.getSelectedBeamlineSubmissionVOs() != null && proposalSubmissionVO.getSelectedBeamlineSubmissionVOs()[0] != null){
                    beamlineRequested = true;
                }
            }

            if (!beamlineRequested) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("proposal submission pk : "
                            + proposalSubmissionVO.getPk()
                            + " exgroupPk : "
                            + proposalSubmissionVO.getExpGroupPk()
                            + " No beamline was requested");
                    LOG.debug("looking for the first beamline of the expgroup");
                }

                ExpGroupServiceLocalHome expGroupServiceLocalHome = (ExpGroupServiceLocalHome) ServiceLocator.getInstance().getHome(ExpGroupServiceLocalHome.class);
                ExpGroupServiceLocal expGroupService = expGroupServiceLocalHome.create();
                // Fallback: the group's first beamline. The group must have at least one, since
                // get(0) is read unchecked; a null first entry leaves a one-element array holding
                // null.
                ExpGroupVO expgroupVo = expGroupService.findExpGroupByPk(proposalSubmissionVO.getExpGroupPk(), false, true, false, false);

                beamlines = new Long[1];
                if (expgroupVo.getBeamlineVOs().get(0) != null) {
                    beamlines[0] = ((BeamlineVO) expgroupVo.getBeamlineVOs()
                            .get(0)).getPk();
                }
            }

            // No manual counter is given, so numbering is left to the proposal service.
            proposalVO = finalizeProposalSubmission(proposalSubmissionVO,
                    beamlines, finalCategory, null);
        } else {
            throw new Exception(
                    "finalizeProposalSubmissionAuto called with a proposal not belonging to an auto group. Pk :  "
                    + proposalSubmissionVO.getPk());
        }

        return proposalVO;
    }

    /**
     * Creates the proposal from a valid proposal submission and notifies the
     * finalization address of the submission type, if any.
     *
     * @ejb.interface-method
     * @ejb.permission unchecked="true"
     */
    public ProposalVO finalizeProposalSubmission(ProposalSubmissionVO proposalSubmissionVO,
            Long[] beamLines, String finalCategory, Integer manualCountNumber)
        throws Exception
    {
        ProposalVO proposalVO = null;
        ProposalParticipantVO[] participantsVOs = proposalSubmissionVO.getParticipants();
        ProposalSubmissionTypeVO proposalSubmissionTypeVO = proposalSubmissionVO.getProposalSubmissionTypeVO();

        // Two refusals only log an error and return null without throwing: an invalid submission,
        // and one whose proposal pk is already zero or positive; a negative pk counts as
        // unassigned.
        if(!proposalSubmissionVO.getValid()){
            LOG.error("Trying to finalize a proposal not valid. propsbmpk= "+proposalSubmissionVO.getPk());
        }
        else if(proposalSubmissionVO.getProposalPk() != null && proposalSubmissionVO.getProposalPk() >= 0 ){
            LOG.error("Trying to finalize a proposal with a manual number already assigned. propsbmpk= "+proposalSubmissionVO.getPk());
        }
        else {
            ProposalServiceLocalHome proposalServiceHome = (ProposalServiceLocalHome) ServiceLocator
                    .getInstance().getHome(ProposalServiceLocalHome.class);

            ProposalServiceLocal proposalService = proposalServiceHome.create();

            // check if the user is a TEST_PRP member

            if (((AuthorizationServiceLocal) ServiceLocator.getInstance()
                    .getService(AuthorizationServiceLocalHome.class))
                .isUserMember("TEST_PRP"))
            {
                // TEST_PRP members first save the preliminary user-office selection, with the
                // caller principal name parsed as their scientist pk.
                Long userPk = Long.valueOf(this.context.getCallerPrincipal().getName());
                if (proposalSubmissionVO.getSelectedBeamlinePrelimUOVOs() != null) {
                    createOrUpdateSelectedBeamlines(proposalSubmissionVO, userPk);
                }
            }

            proposalVO = proposalService.createNewProposalFromProposalSubmission(
                        proposalSubmissionVO, beamLines, finalCategory, manualCountNumber);

            // The new proposal pk is written into the submission and persisted before the PDFs are
            // touched.
            proposalSubmissionVO.setProposalPk(proposalVO.getPk());

            //Persists proposal in proposal submission
            updateProposalSubmission(proposalSubmissionVO);

            // The proposal VO must be attached here because addFinalNumberToPropsbmPDFs reads its
            // category code and counter for the stamped text.
            proposalSubmissionVO.setProposalVO(proposalVO);


            addFinalNumberToPropsbmPDFs(proposalSubmissionVO, false);

            // If addressAtFinalization not empty, send email
            if(!MISStringUtils.isEmpty(proposalSubmissionTypeVO.getEmailAddressAtFinalization()) ){
                try{
                    String from=null, subject=null, body=null;
                    from = MISApplicationProperties.getInstance().getTrimmedProperty("email.user.office");
                    String[] to= new String[1];
                    to[0] = proposalSubmissionTypeVO.getEmailAddressAtFinalization();

                    String subjectTemplate = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.finalNumber.email.subject");
                    String[] argsSubject = new String[1];
                    argsSubject[0] = proposalVO.getCategoryCodeAndCounter()+" ("+ proposalSubmissionVO.getPk() + ")";
                    subject = MISStringUtils.format(subjectTemplate, argsSubject);

                    String mainProposer = null;
                    boolean found = false;
                    // The main proposer text is name, first name and laboratory institution, plus
                    // the department when present; without a main proposer it stays null.
                    for (int i = 0; i < participantsVOs.length && !found; i++) {
                        ProposalParticipantVO proposalParticipantVO = participantsVOs[i];
                        if (Boolean.TRUE.equals(proposalParticipantVO.getMainProposer())) {
                            mainProposer = proposalParticipantVO.getScientistVO().getRealNameOrName()+" "+
                                        proposalParticipantVO.getScientistVO().getRealFirstNameOrFirstName()+" "+
                                        proposalParticipantVO.getLabVO().getLabInstName();
                            if (!MISStringUtils.isEmpty(proposalParticipantVO.getLabVO().getAddressDepartment())) {
                                mainProposer += " "+ proposalParticipantVO.getLabVO().getAddressDepartment();
                            }
                            found=true;
                        }
                    }

                    String message = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.finalNumber.email.object");
                    String[] argsBody = new String[4];
                    argsBody[0]=proposalSubmissionVO.getPk().toString();
                    argsBody[1]=proposalVO.getCategoryCodeAndCounter();
                    argsBody[2]=mainProposer;
                    argsBody[3]=MISDateUtils.dateToString(proposalSubmissionVO.getCreationDate());
                    body = MISStringUtils.format(message, argsBody);

                    MISMailUtils.sendMail(from, null, to, null, subject, body, false);
                }
                catch (Exception e) {
                    // A mail failure does not undo the finalization: it is logged and reported to
                    // the trouble-ticket address instead.
                    LOG.error("Send mail to "+proposalSubmissionTypeVO.getEmailAddressAtFinalization()+"  Exception : ", e);
                    String[] to={MISApplicationProperties.getInstance().getTrimmedProperty("email.troubleTicket")};
                    MISMailUtils.sendMail(MISApplicationProperties.getInstance().getTrimmedProperty("email.noreply"), null, to, null,
                            "ProposalSubmission  "+proposalSubmissionVO.getPk()+
                            "Send mail to "+proposalSubmissionTypeVO.getEmailAddressAtFinalization() ,
                            "error occured while send mail proposal "+
                                proposalSubmissionVO.getPk() +" during validate proposal.", false);
                }
            }
        }
        return proposalVO;
    }

    /**
     * Creates or updates the selected beamlines of the submission for a
     * TEST_PRP member.
     *
     * @ejb.interface-method
     * @ejb.permission unchecked="true"
     */
    public void createOrUpdateSelectedBeamlinesPrelim(
            ProposalSubmissionVO proposalSubmissionVO) throws Exception {
        // check if the user is a TEST_PRP member

        if (((AuthorizationServiceLocal) ServiceLocator.getInstance()
                .getService(AuthorizationServiceLocalHome.class))
                .isUserMember("TEST_PRP")) {

            // Callers who are not TEST_PRP members get no change at all.
            Long userPk = Long.valueOf(context.getCallerPrincipal().getName());
            createOrUpdateSelectedBeamlines(proposalSubmissionVO, userPk);

        }

    }

    private void createOrUpdateSelectedBeamlines(
            ProposalSubmissionVO proposalSubmissionVO, Long userPk)
            throws Exception {
        // populate all missing info regarding selectedBeamlines

        for (int i = 0; i < proposalSubmissionVO
                .getSelectedBeamlinePrelimUOVOs().length; i++) {

            // Every preliminary principal and alternative is stamped with the caller as scientist,
            // the PRELIM_UO state and the submission pk, and its pk is cleared, so the whole
            // selection is saved as new rows.
            SelectedBeamlinePrelimUOVO principal = proposalSubmissionVO
                    .getSelectedBeamlinePrelimUOVOs()[i];

            // set common attributes
            principal.setScientistPk(userPk);
            principal.setState(SelectedBeamlineState.PRELIM_UO);
            principal
                    .setProposalSubmissionPk(proposalSubmissionVO.getPk());

            // the selectedBeamlines are all replaced, so they are
            // created from scratch here
            principal.setPk(null);

            if (principal.getAlternativeBeamlines() != null) {
                for (SelectedBeamlineVO alternativeBeamline : principal.getAlternativeBeamlines()) {
                    alternativeBeamline.setProposalSubmissionPk(proposalSubmissionVO.getPk());
                    alternativeBeamline.setScientistPk(userPk);
                    alternativeBeamline.setState(SelectedBeamlineState.PRELIM_UO);
                    // the selectedBeamlines are all replaced, so they are
                    // created from scratch here
                    alternativeBeamline.setPk(null);
                    alternativeBeamline.setPrincipalBeamline(principal);
                }
            }
        }

        SelectedBeamlineService selectedBeamlineService = (SelectedBeamlineService) Ejb3ServiceLocator
                .getInstance().getLocalService(SelectedBeamlineService.class);

        Collection<SelectedBeamlineVO> selectedBeamlines = new ArrayList<SelectedBeamlineVO>();

        for (SelectedBeamlineVO selectedBeamlineVO : proposalSubmissionVO
                .getSelectedBeamlinePrelimUOVOs()) {
            selectedBeamlines.add(selectedBeamlineVO);
        }

        // The PRELIM_UO selection must be saved before the reload just below, which then returns
        // every principal of the submission in all states.
        selectedBeamlineService.setSelectedBeamlines(proposalSubmissionVO
                .getPk(), SelectedBeamlineState.PRELIM_UO, selectedBeamlines);

        Collection<SelectedBeamlineVO> allSelectedBeamlines = Arrays
                .asList(selectedBeamlineService.findPrincipalsByProposalSubPk(
                        proposalSubmissionVO.getPk(), false, false, false));

        /*
         * Beamlines and RC decisions for the later process steps (TF, RC, UO)
         * are only created when the expgroup is not automatically validated.
         */
        if(!proposalSubmissionVO.getExpGroupVO().getProposalSubmissionAutomaticallyValidated()){
            // For groups without automatic validation, the TF, RC and UO selections are rebuilt
            // from the PRELIM_UO one, reusing entries that already exist in each state; review
            // committee decisions are synchronised afterwards.
            selectedBeamlineService.setSelectedBeamlines(
                    proposalSubmissionVO.getPk(),
                    SelectedBeamlineState.TF,
                    createBeamlinesForLaterProcessStep(allSelectedBeamlines,
                            SelectedBeamlineState.TF, true));

            selectedBeamlineService.setSelectedBeamlines(
                    proposalSubmissionVO.getPk(),
                    SelectedBeamlineState.RC,
                    createBeamlinesForLaterProcessStep(allSelectedBeamlines,
                            SelectedBeamlineState.RC, true));

            selectedBeamlineService.setSelectedBeamlines(
                    proposalSubmissionVO.getPk(),
                    SelectedBeamlineState.UO,
                    createBeamlinesForLaterProcessStep(allSelectedBeamlines,
                            SelectedBeamlineState.UO, true));

            // RC decisions are derived from the submitted PRELIM_UO list, not from the reloaded
            // one.
            createRCDecisionsForLaterProcessStep(proposalSubmissionVO.getPk(), selectedBeamlines);
        }
    }

    private void createRCDecisionsForLaterProcessStep(
            Long proposalSubmissionPk,
            Collection<SelectedBeamlineVO> selectedBeamlinesPrelimUO)
            throws NamingException, CreateException, FinderException, Exception {
        ReviewCommitteeService rcService = (ReviewCommitteeService) Ejb3ServiceLocator
                .getInstance().getLocalService(ReviewCommitteeService.class);

        Set<Long> beamlinePkSet = new HashSet<Long>();

        // create unique set of beamlines
        for (SelectedBeamlineVO selectedBeamlineVO : selectedBeamlinesPrelimUO) {
            // The set gathers each principal's beamline pk and those of its alternatives, so a
            // beamline named twice counts once.
            beamlinePkSet.add(selectedBeamlineVO.getBeamlinePk());

            if (selectedBeamlineVO.getAlternativeBeamlines() != null
                    && !selectedBeamlineVO.getAlternativeBeamlines().isEmpty()) {
                for (SelectedBeamlineVO altBeamline : selectedBeamlineVO
                        .getAlternativeBeamlines()) {
                    beamlinePkSet.add(altBeamline.getBeamlinePk());
                }
            }

        }

        // create unique set of RC
        ReviewCommitteeVO[] rcVOs = rcService.findByBeamlines(beamlinePkSet,
                false);

        // The LinkedHashSet removes duplicate committees and keeps the finder's order; matching
        // relies on the committee VO's equals and hashCode.
        LinkedHashSet<ReviewCommitteeVO> rcSet = new LinkedHashSet<ReviewCommitteeVO>();
        Collections.addAll(rcSet, rcVOs);

        ReviewCommitteeDecisionService rcDecService = (ReviewCommitteeDecisionService) Ejb3ServiceLocator
                .getInstance().getLocalService(ReviewCommitteeDecisionService.class);

        // find existing RC decisions
        ReviewCommitteeDecisionVO[] rcDecVOs = rcDecService.findByProposalSubmission(proposalSubmissionPk);

        if (!MISArrayUtils.isNull(rcDecVOs)) {
            // remove RC that have a decision from set
            for (ReviewCommitteeDecisionVO rcDecVO : rcDecVOs) {
                // An existing decision whose committee is still needed is kept, and its committee
                // is removed from the set; a decision for a committee no longer needed is deleted.
                // With needed committees A and B and decisions for B and C, B is kept, C is
                // deleted and A is created.
                if(!rcSet.remove(rcDecVO.getRc())){
                    // RC from decision won't be in the new list of RC because new list of beamlines doesn't contain it
                    // delete the corresponding decision
                    rcDecService.delete(rcDecVO);
                }
            }
        }

        // create for every RC in set a new decision
        for (ReviewCommitteeVO newRC : rcSet) {
            ReviewCommitteeDecisionVO newRCDecVO = new ReviewCommitteeDecisionVO();
            newRCDecVO.setRc(newRC);
            newRCDecVO.setProposalSubmissionPk(proposalSubmissionPk);
            // Each committee left in the set gets a new decision for the submission.
            rcDecService.create(newRCDecVO);
        }

    }

    private Collection<SelectedBeamlineVO> createBeamlinesForLaterProcessStep(
            Collection<SelectedBeamlineVO> allExistingBeamlines,
            SelectedBeamlineState state, boolean create) throws Exception {

        BeamlineServiceLocal blService = (BeamlineServiceLocal) ServiceLocator
                .getInstance().getService(BeamlineServiceLocalHome.class);
        // The caller principal name must parse as a Long; it becomes the scientist of newly
        // created entries.
        Long userPk = Long.valueOf(context.getCallerPrincipal().getName());

        // PRELIM_UO and given state beamlines found in allExistingBeamlines
        Collection<SelectedBeamlineVO> selectedBeamlinesPrelimUO = SelectedBeamlineVO
                .filterSelectedBeamlines(allExistingBeamlines,
                        SelectedBeamlineState.PRELIM_UO);
        Collection<SelectedBeamlineVO> selectedBeamlines = SelectedBeamlineVO
                .filterSelectedBeamlines(allExistingBeamlines, state);

        ArrayList<SelectedBeamlineVO> newBeamlines = new ArrayList<SelectedBeamlineVO>();

        // in order to get an easy (quick) look up of selectedBeamlines
        Map<String, SelectedBeamlineVO> selectedBeamlinesSet = new HashMap<String, SelectedBeamlineVO>();
        // Existing entries of the target state are indexed by beamlineHash, principals and
        // alternatives alike; every existing entry must have a non-null alternatives collection,
        // since it is iterated unchecked.
        for (SelectedBeamlineVO selectedBeamlineVO : selectedBeamlines) {
            selectedBeamlinesSet.put(selectedBeamlineVO.beamlineHash(),
                    selectedBeamlineVO);
            for( SelectedBeamlineVO altBeamline: selectedBeamlineVO.getAlternativeBeamlines()){
                selectedBeamlinesSet.put(altBeamline.beamlineHash(), altBeamline);
            }
        }

        for (SelectedBeamlineVO selectedBeamlinePrelimUOVO : selectedBeamlinesPrelimUO) {
            // Every PRELIM_UO entry must be a SelectedBeamlinePrelimUOVO, otherwise the cast
            // fails.
            SelectedBeamlinePrelimUOVO principal = (SelectedBeamlinePrelimUOVO) selectedBeamlinePrelimUOVO;
            String beamlineHash = principal.beamlineHash();

            // PRELIM_UO and the given state selectedBeamlines share the same hash code,
            // so an existing beamline of the given state is reused (cloned);
            // otherwise a new one is created from the PRELIM_UO principal if create is set

            SelectedBeamlineVO newPrincipal = selectedBeamlinesSet.remove(beamlineHash);

            // Removing the match from the map means each existing entry is reused at most once;
            // when create is false, principals without a match are skipped.
            if (newPrincipal == null) {
                if (!create) {
                    continue;
                }
            }

            if (newPrincipal == null) {
                // A new entry of the target state is built from the PRELIM_UO principal, while an
                // existing one is cloned.
                newPrincipal = state.getVOInstance(principal, state, userPk, null);
            } else {
                newPrincipal = newPrincipal.clone();
            }

            newBeamlines.add(newPrincipal);

            // alternatives are taken from the PRELIM_UO principal
            for (SelectedBeamlineVO alternativeBeamline : principal.getAlternativeBeamlines()) {
                // Alternatives follow the same reuse-or-create rule but are taken from the
                // PRELIM_UO principal. With existing TF entries X and Y and a PRELIM_UO principal
                // X with alternative Z, the result holds a clone of X with a new Z and leaves Y
                // out.
                SelectedBeamlinePrelimUOVO alternative = (SelectedBeamlinePrelimUOVO) alternativeBeamline;
                beamlineHash = alternative.beamlineHash();

                // same mechanism as above.
                SelectedBeamlineVO newAlternative = selectedBeamlinesSet.remove(beamlineHash);

                if (newAlternative == null && !create) {
                    continue;
                }

                if (newAlternative == null && create) {
                    newAlternative = state.getVOInstance(alternative, state, userPk, null);
                }
                else{
                    newAlternative = newAlternative.clone();
                }

                newAlternative.setPrincipalBeamline(newPrincipal);
                newPrincipal.addAlternativeBeamline(newAlternative);

            }
        }

        // The result contains only entries matching the PRELIM_UO selection; callers hand it to
        // setSelectedBeamlines for that state.
        return newBeamlines;
    }

    /**
     * Unfinalizes the proposalSubmission.
     * @param proposalSubmissionPk The proposalSubmission Pk to unfinalize
     * @throws Exception
     */
    public void unFinalizeProposalSubmission(Long proposalSubmissionPk) throws Exception{
        try {
            LOG.info("Unfinalization requested for propsbm : "  + proposalSubmissionPk);
            // Loaded with the BAG report, the experiment group and the type, which the steps below
            // read.
            ProposalSubmissionVO proposalSubmissionVO = this.findProposalSubmissionByPk(proposalSubmissionPk, 
                    false, false, true, false, true, false, false, false, false, false, 
                    false, false, false, false, true, false, false, false);

            Long proposalPk = proposalSubmissionVO.getProposalPk();
            
            // Without a linked proposal, the request fails with cause
            // ProposalVO.MESSAGE_DELETE_INEXISTANT, which callers can match.
            if(proposalPk==null){
                RemoveException r = new RemoveException("No Proposal linked to proposal submission "+proposalSubmissionPk);
                r.initCause(new Throwable(ProposalVO.MESSAGE_DELETE_INEXISTANT));
                throw r;
            }
            proposalSubmissionVO.setProposalPk(null);
            
            // The submission drops its proposal pk and is persisted before the proposal is
            // removed.
            this.updateProposalSubmission(proposalSubmissionVO);

            ProposalServiceLocal proposalService = (ProposalServiceLocal) ServiceLocator.getInstance()
                .getService(ProposalServiceLocalHome.class);
            
           // For a BAG submission continuing an earlier proposal, the earlier proposal takes over
           // the BAG group of the proposal being removed; this must happen before removeProposal,
           // while that proposal can still be read.
           if(proposalSubmissionVO.getContinuationOfProposalPk()!=null && proposalSubmissionVO.getContinuationOfProposalPk().longValue()>0 && proposalSubmissionVO.getBag()){
                ProposalVO proposalVO = proposalService.findProposalByPk(proposalPk, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
                ProposalVO contProp = proposalService.findProposalByPk(proposalSubmissionVO.getContinuationOfProposalPk(), false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
                contProp.setBAGGroup(proposalVO.getBAGGroup());
                proposalService.updateProposal(contProp);
            }

            proposalService.removeProposal(proposalPk);
            
            
            // Automatically validated groups return to draft: the files go back to the temporary
            // directory, which also erases the final number, and the valid flag is cleared. Other
            // groups stay valid and only have the final number erased in place.
            if(Boolean.TRUE.equals(proposalSubmissionVO.getExpGroupVO().getProposalSubmissionAutomaticallyValidated()) ){
                this.movePdfFiles(proposalSubmissionVO, ProposalSubmissionVO.PdfMoveDirection.FROM_PROPOSAL);
                proposalSubmissionVO.setValid(Boolean.FALSE);
                this.updateProposalSubmission(proposalSubmissionVO);
            }else{
                this.addFinalNumberToPropsbmPDFs(proposalSubmissionVO, true);
            }
            
        } catch (Exception e){
            LOG.error("Exception", e);
            // Any failure marks rollback-only and is rethrown; files already moved on disk are not
            // put back by the rollback.
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Finalizes the proposalSubmission.
     * @param proposalSubmissionPk The proposalSubmission Pk to finalize
     * @param beamLines the array of beamlines linked to the proposal.
     * @throws Exception
     */
    public ProposalVO finalizeProposalSubmission(Long proposalSubmissionPk, Long[] beamLines, String finalLetter, Integer counterFinal) throws Exception{
        // Loads exactly what finalizeProposalSubmission reads: the BAG report, the group,
        // participants with scientist and laboratory, and the type.
        ProposalSubmissionVO proposalSubmissionVO = this.findProposalSubmissionByPk(proposalSubmissionPk, 
                false, false, true, false, true, false, false, true, true, true, 
                false, false, false, false, true, false, false, false);
        ProposalVO result = finalizeProposalSubmission(proposalSubmissionVO, beamLines, finalLetter, counterFinal);
        return result;  
    }

    
    /**
     * Validates the proposalSubmission.
     * @param proposalSubmissionPk The proposalSubmission Pk to validate
     * @throws Exception
     */
    public String[] validateProposalSubmission(Long proposalSubmissionPk) throws Exception{
        MISCheckUtils.assertParam(proposalSubmissionPk, "proposalSubmissionPk");

        // result[0] receives an error code when validation is refused, and result[1] the final
        // number when the submission was finalized automatically; both stay null otherwise.
        String[] result = new String[2];
        result[0] = null;
        result[1] = null;

        ProposalSubmissionVO proposalSubmissionVO=null;
        boolean compenser=false;

        try{

            boolean withParticipants=true;
            boolean withType=true;
        
        // Loaded with beamlines, the group, participants with scientist and laboratory, and the
        // type.
        proposalSubmissionVO=findProposalSubmissionByPk(proposalSubmissionPk,false,false,false,true,true,false,false,withParticipants,true,true, false, false, false, false, withType, false, false, false);

            if(LOG.isInfoEnabled()){
                LOG.info("proposalSubmission PK : " + proposalSubmissionPk + " validation requested by user. Begin Processing.");
            }
            // A missing form file returns MESSAGE_FORMFILE_NOT_DONE before anything changes; a
            // missing description file returns MESSAGE_UPLOAD_NOT_DONE, but only when the group
            // requires one.
            if(proposalSubmissionVO.getFormFileName()==null){
                LOG.error("proposalSubmission PK : " + proposalSubmissionPk + "validation failed. getFormFileName() is null");
            result[0] = ProposalVO.MESSAGE_FORMFILE_NOT_DONE;
            return result;
            }
            
            if(Boolean.TRUE.equals(proposalSubmissionVO.getExpGroupVO().getExpDescriptionFileNeededForProposalSubmission()) && 
                proposalSubmissionVO.getFileName()==null){
                LOG.error("proposalSubmission PK : " + proposalSubmissionPk + "validation failed. getFileName() is null");
                result[0] = ProposalVO.MESSAGE_UPLOAD_NOT_DONE;
                return result;
            }

        // The valid flag is set before finalization because finalizeProposalSubmission refuses
        // invalid submissions, and the files move to the proposals directory first because the
        // final number is stamped there.
        proposalSubmissionVO.setValid(true);
        movePdfFiles(proposalSubmissionVO,ProposalSubmissionVO.PdfMoveDirection.FROM_TMP);
        // From here on, every catch moves the files back to the temporary directory before
        // failing.
        compenser=true;

            // Step 1 : do we have to finalize automatically?
            ProposalVO proposalVO=null;

            if(Boolean.TRUE.equals(proposalSubmissionVO.getExpGroupVO().getProposalSubmissionAutomaticallyValidated())){
                proposalVO = finalizeProposalSubmissionAuto(proposalSubmissionVO);
                // The category code and counter of the new proposal are returned to the caller as
                // the final number.
                result[1] = proposalVO.getCategoryCodeAndCounter();
            }

            // Step 2 : Validate the ProposalSubmission
            updateProposalSubmission(proposalSubmissionVO);
            if(LOG.isInfoEnabled()){
                LOG.info("proposalSubmission PK : " + proposalSubmissionPk + " has been validated by user");
            }

            // The mail to the group's review committee list goes out only after automatic
            // finalization and only when the group names a list; any failure is reported to the
            // trouble-ticket address, and validation goes on.
            try{
                // Step 3 : Send mail to the RC list of the expgroup when the submission was finalized automatically
                if(proposalSubmissionVO.getExpGroupVO().getRcListName()!=null &&
                    Boolean.TRUE.equals(proposalSubmissionVO.getExpGroupVO().getProposalSubmissionAutomaticallyValidated())){
                    String from = null;
                    String subject = null;
                    String body = null;
                    ProposalParticipantServiceLocalHome proposalParticipantService = (ProposalParticipantServiceLocalHome)ServiceLocator.getInstance().getHome(ProposalParticipantServiceLocalHome.class);
                    ProposalParticipantServiceLocal proposalParticipantServiceLocal = proposalParticipantService.create();
                    // The main proposer is taken from the new proposal's participants; if there is
                    // none, building the body fails inside this try, which only triggers the error
                    // mail.
                    ProposalParticipantVO [] ppVO = proposalParticipantServiceLocal.findProposalParticipantsForProposal(proposalVO.getPk(), false, false, true, true, false);
                    boolean found=false;
                    ScientistVO mainProposerVO=null;
                    for(int i=0;i<ppVO.length && !found;i++){
                        if(Boolean.TRUE.equals(ppVO[i].getMainProposer())){
                            found=true;
                            mainProposerVO=ppVO[i].getScientistVO();
                        }
                    }
        
                    ListServiceLocalHome listServiceLocalHome = (ListServiceLocalHome)ServiceLocator.getInstance().getHome(ListServiceLocalHome.class);
                    ListServiceLocal listServiceLocal = listServiceLocalHome.create();
                    ListVO listVO = listServiceLocal.getList(proposalSubmissionVO.getExpGroupVO().getRcListName(),false,true);
                    ScientistVO [] members = listVO.getMemberVOs();
                    from = MISApplicationProperties.getInstance().getTrimmedProperty("email.troubleTicket");
                    String replyTo = MISApplicationProperties.getInstance().getTrimmedProperty("email.user.office");
                    String [] to = new String[members.length];
                    for(int i=0;i<members.length;i++){
                        ScientistVO scientistVO = members[i];
                        to[i]=scientistVO.getEmail();
                    }
                    subject = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.rc.email.subject")+proposalSubmissionVO.getPk();
                    String [] argsBody=null;
                    String message;
                    message=message = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.rc.email.object");
                    // Joint submissions with a reference number get the extra body part and a
                    // seventh argument, so the template placeholders must match 6 or 7 arguments;
                    // the subject is formatted with the same arguments.
                    if(proposalSubmissionVO.getExpGroupVO().getJointESRFIllAllowed() && proposalSubmissionVO.getJointProposalRefNo()!=null){
                        argsBody = new String[7];
                        message+=MISApplicationProperties.getInstance().getTrimmedProperty("proposals.rc.email.object.joint.ill");
                    }else{
                        argsBody = new String[6];
                    }
                      message+=MISApplicationProperties.getInstance().getTrimmedProperty("proposals.rc.email.object.end");
                    argsBody[0] = proposalSubmissionVO.getExpGroupVO().getCode();
                    argsBody[1] = proposalVO.getCategoryCodeAndCounter();
                    argsBody[2] = proposalVO.getTitleAsStr();
                    argsBody[3] = proposalVO.getProposalMonth()+"/"+proposalVO.getProposalYear();
                    argsBody[4] = mainProposerVO.getRealNameOrName()+" "+mainProposerVO.getRealFirstNameOrFirstName()+ " "+ mainProposerVO.getLaboratoryVO().getLabInstName();
                    argsBody[5] = proposalSubmissionVO.getExpGroupVO().getDescription();
                    if(proposalSubmissionVO.getExpGroupVO().getJointESRFIllAllowed() && proposalSubmissionVO.getJointProposalRefNo()!=null){
                        argsBody[6] = proposalSubmissionVO.getJointProposalRefNo();
                    }
                    
                    body = MISStringUtils.format(message, argsBody);
                    subject = MISStringUtils.format(subject, argsBody);
                    MISMailUtils.sendHtmlMail(from, null, to, replyTo, subject, body,false);
                }
            }catch(Exception e){
                LOG.error("Send mail to rclist  Exception : ",e);
                String [] to = {MISApplicationProperties.getInstance().getTrimmedProperty("email.troubleTicket")};
                MISMailUtils.sendMail(MISApplicationProperties.getInstance().getTrimmedProperty("email.noreply"), null, to, null, "ProposalSubmission  " + proposalSubmissionPk+" Send mail to rclist error", "error occured while send mail proposal "+ proposalSubmissionPk + " during validate proposal.",false);
            }


            ProposalParticipantServiceLocalHome proposalParticipantService = (ProposalParticipantServiceLocalHome)ServiceLocator.getInstance().getHome(ProposalParticipantServiceLocalHome.class);
            ProposalParticipantServiceLocal proposalParticipantServiceLocal = proposalParticipantService.create();

            // Participants are reloaded for the submission, with scientist and laboratory, before
            // the coproposer mail.
            ProposalParticipantVO [] ppVO = proposalParticipantServiceLocal.findProposalParticipantsForProposalSubmission(proposalSubmissionVO.getPk(), false, false, true, true, false);
            
            this.sendMailToCoproposers(ppVO, proposalSubmissionVO);
            

        } catch(FinderException e){
            if(compenser) movePdfFiles(proposalSubmissionVO,ProposalSubmissionVO.PdfMoveDirection.FROM_PROPOSAL);
            LOG.error("Could not find the bean", e);
        context.setRollbackOnly();
        throw new Exception(e);
        } catch (NamingException e) {
            if(compenser) movePdfFiles(proposalSubmissionVO,ProposalSubmissionVO.PdfMoveDirection.FROM_PROPOSAL);
            LOG.error("Could not access the bean", e);
         context.setRollbackOnly();
        throw new Exception(e);
        }catch(VOValidateException e){
            if(compenser) movePdfFiles(proposalSubmissionVO,ProposalSubmissionVO.PdfMoveDirection.FROM_PROPOSAL);
            LOG.error("Error VOValidation  ", e);
         context.setRollbackOnly();
        throw new Exception(e);
        } catch(Exception e){
            if(compenser) movePdfFiles(proposalSubmissionVO,ProposalSubmissionVO.PdfMoveDirection.FROM_PROPOSAL);
        // Two failure causes become result codes instead of exceptions: MESSAGE_ALREADY_ASSIGNED
        // and MESSAGE_NOT_ALLOWED, matched on the cause message. The transaction is still marked
        // rollback-only, so nothing of the validation is committed.
        if(e.getCause()!=null && ProposalVO.MESSAGE_ALREADY_ASSIGNED.equals(e.getCause().getMessage())){
                result[0] = ProposalVO.MESSAGE_ALREADY_ASSIGNED;
                context.setRollbackOnly();
                return result;
        }
        if(e.getCause()!=null && ProposalVO.MESSAGE_NOT_ALLOWED.equals(e.getCause().getMessage())){
                result[0] = ProposalVO.MESSAGE_NOT_ALLOWED;
                context.setRollbackOnly();
                return result;
        }
            LOG.error("Exception", e);
            context.setRollbackOnly();
            throw e;
        }
        return result;
    }
    private void sendMailToCoproposers(ProposalParticipantVO [] ppVO,ProposalSubmissionVO proposalSubmissionVO)throws Exception{
        
        // Only submission types that ask for mail at validation send anything.
        try{
        
            // Step 4 : Send mail to coproposers if the submission type asks for it at validation
            if(proposalSubmissionVO.getProposalSubmissionTypeVO()!=null &&
                Boolean.TRUE.equals(proposalSubmissionVO.getProposalSubmissionTypeVO().getSendMailAtValidation())){
                String from = null;
                String subject = null;
                String body = null;
                ProposalParticipantServiceLocalHome proposalParticipantService = (ProposalParticipantServiceLocalHome)ServiceLocator.getInstance().getHome(ProposalParticipantServiceLocalHome.class);
                ProposalParticipantServiceLocal proposalParticipantServiceLocal = proposalParticipantService.create();
                boolean found=false;
                ScientistVO mainProposerVO=null;
                for(int i=0;i<ppVO.length && !found;i++){
                    if(Boolean.TRUE.equals(ppVO[i].getMainProposer())){
                        found=true;
                        mainProposerVO=ppVO[i].getScientistVO();
                    }
                }
                from = MISApplicationProperties.getInstance().getTrimmedProperty("email.troubleTicket");
                String replyTo = MISApplicationProperties.getInstance().getTrimmedProperty("email.user.office");
                String [] to = new String[ppVO.length];
                for(int i=0;i<ppVO.length;i++){
                    ScientistVO scientistVO = ppVO[i].getScientistVO();
                    // Recipients are participants other than the main proposer who have an email
                    // and no mailSent flag; each is flagged and saved before the mail is sent, so
                    // a participant is mailed once. With four participants, namely the main
                    // proposer, one already mailed, one without email and one more, a single
                    // address remains.
                    if(!Boolean.TRUE.equals(ppVO[i].getMainProposer()) && !MISStringUtils.isEmpty(scientistVO.getEmail()) && !Boolean.TRUE.equals(ppVO[i].getMailSent())){
                        to[i]=scientistVO.getEmail();
                        ppVO[i].setMailSent(Boolean.TRUE);
                        proposalParticipantServiceLocal.updateProposalParticipant(ppVO[i]);
                    }
                }
                // The address array is sized for all participants and its empty slots are removed,
                // so no mail is sent when nobody qualifies.
                to = (String[])MISArrayUtils.removeNullElements(to);
        
                if(to.length>0){
                    
                    subject = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.coproposers.email.subject");
                    String message = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.coproposers.email.object");
                    String [] argsBody = new String[7];
                    argsBody[0] = proposalSubmissionVO.getPk().toString();
                    argsBody[1] = proposalSubmissionVO.getTitle();
                    String mp = "";
                    // The main proposer line is the title, if any, then name and first name;
                    // laboratory name, address and email follow as separate arguments.
                    if(!MISStringUtils.isEmpty(mainProposerVO.getTitle()))
                        mp = mainProposerVO.getTitle().trim()+" ";
                    mp = mp + mainProposerVO.getRealNameOrName()+" "+mainProposerVO.getRealFirstNameOrFirstName();
                        argsBody[2] = mp;
                    argsBody[3] = mainProposerVO.getLaboratoryVO().getLabInstName();
                    argsBody[4] = mainProposerVO.getLaboratoryVO().getAddressAsString();
                    argsBody[5] = mainProposerVO.getEmail();
                    argsBody[6] = MISApplicationProperties.getInstance().getTrimmedProperty("email.user.office");
                    
                    body = MISStringUtils.format(message, argsBody);
                    subject = MISStringUtils.format(subject, argsBody);
                    if(LOG.isInfoEnabled()){
                        String mailTo = "";
                        for(int i=0;i<to.length;i++){
                            mailTo+=" ; "+to[i];
                        }
                        LOG.info("Send mail to coproposers   : " + mailTo);
                    }
                    MISMailUtils.sendMail(from, null, to, replyTo, subject, body, false);
                }
            }
        }catch(Exception e){
            // Any failure, including one while flagging participants, ends in a notice to the
            // trouble-ticket address instead of an exception, unless that notice itself fails;
            // flags already saved stay set.
            LOG.error("Send mail to coproposers  Exception : ",e);
            String [] to = {MISApplicationProperties.getInstance().getTrimmedProperty("email.troubleTicket")};
            MISMailUtils.sendMail(MISApplicationProperties.getInstance().getTrimmedProperty("email.noreply"), null, to, null, "ProposalSubmission  " + proposalSubmissionVO.getPk()+" Send mail to coproposers error", "error occured while send mail proposal "+ proposalSubmissionVO.getPk() + " during validate proposal or add coproposer.",false);
        }
        
    }


      /**
     * Regenerate all the files associated with a proposalSubmission.
     * @param proposalSubmissionPk The proposalSubmission Pk whose files are regenerated
     * @throws Exception
     */
  public boolean generateWholeFiles(Long proposalSubmissionPk) throws Exception{
    try{
            // Passes a null user pk, so the access check inside judges the change without a user.
            return generateWholeFiles(proposalSubmissionPk, null);
    }catch(FinderException e){
            LOG.error("Could not find the ProposalSubmission. PK : " + proposalSubmissionPk, e);
            throw new Exception(e);
        } catch(NamingException e){
            LOG.error("Error NamingException ProposalSubmission. PK :  " + proposalSubmissionPk, e);
            throw new Exception(e);
            
        }
  }

/**
   * Return true when generation OK
   */
  public boolean generateWholeFiles(ProposalSubmissionVO proposalSubmissionVO, Long userPk) throws Exception {
    MISApplicationProperties props = MISApplicationProperties.getInstance();

    // Nothing is regenerated, and false is returned, when a required input is missing: for a BAG
    // submission that is not new, the BAG report; otherwise, the description file when the group
    // requires one.
    if (proposalSubmissionVO.getBag()) {
      // Bag mode & No report file
      if (proposalSubmissionVO.getBagReportVO() == null && !proposalSubmissionVO.getNewProposal()) {
        if (LOG.isDebugEnabled())
          LOG.debug("generateWholeFiles() won't do anything. No bagReport file to merge for prpsbm " + proposalSubmissionVO.getPk());
        return false;
      }
    } else {
      // Not Bag / No description file
      if (proposalSubmissionVO.getFileName() == null && Boolean.TRUE.equals(proposalSubmissionVO.getExpGroupVO().getExpDescriptionFileNeededForProposalSubmission())) {
        if (LOG.isDebugEnabled())
          LOG.debug("generateWholeFiles() won't do anything. No description file to merge for prpsbm " + proposalSubmissionVO.getPk());
        return false;
      }
    }
    // The access check runs only once the inputs are known to exist.
    checkChangeRemoveAccess(proposalSubmissionVO.getPk(), userPk);

    String pathToTmp = props.getTrimmedProperty("proposals.fileupload.directory.proposals.tmp");
    String pathToProposals = props.getTrimmedProperty("proposals.fileupload.directory.proposals");

    List<String> filesToMerge = new ArrayList<String>();
    String proposalsFormFile = null;
    String proposalsWholeFilePath = null;
    String proposalsWholeFileName = null;

    /*
     * Valid or not ?
     * if Not valid, stored in tmp
     * if Valid, stored in Proposals dir
     */
    if (proposalSubmissionVO.getValid()) {
      // The merge list is the form file, then the description file when set, both taken from the
      // proposals directory for a valid submission and from the temporary one otherwise; the whole
      // file goes to the same directory as p<pk>.pdf, for example p12.pdf for pk 12.
      proposalsFormFile = pathToProposals + proposalSubmissionVO.getFormFileName();
      filesToMerge.add(proposalsFormFile);
      if (proposalSubmissionVO.getFileName() != null) {
        filesToMerge.add(pathToProposals + proposalSubmissionVO.getFileName());
      }
      proposalsWholeFilePath = pathToProposals + "p" + proposalSubmissionVO.getPk() + ".pdf";
    } else {
      proposalsFormFile = pathToTmp + proposalSubmissionVO.getFormFileName();
      filesToMerge.add(proposalsFormFile);
      if (proposalSubmissionVO.getFileName() != null) {
        filesToMerge.add(pathToTmp + proposalSubmissionVO.getFileName());
      }
      proposalsWholeFilePath = pathToTmp + "p" + proposalSubmissionVO.getPk() + ".pdf";
    }

    // For a BAG submission that is not new, the early return above guarantees a report VO here;
    // its PDF is appended last when the stored name is non-blank.
    if (proposalSubmissionVO.getBag() && !proposalSubmissionVO.getNewProposal()) {
      // Add the bag report pdf file, if there is one
      Long reportId = proposalSubmissionVO.getBagReportVO().getPk();
      if (reportId != null && reportId.compareTo(new Long(0L)) > 0) {
        BAGReportServiceLocal bagReportServiceLocal = (BAGReportServiceLocal) ServiceLocator.getInstance().getService(
            BAGReportServiceLocalHome.class);
        BAGReportVO bagReportVO = bagReportServiceLocal.findBAGReportByPk(reportId, false, false, false);
        String bagReportFileName = bagReportVO.getPdf();
        String bagReportFilePath = props.getTrimmedProperty("bagr.reportfiles.directory");
        if (bagReportFileName != null && bagReportFileName.trim().length() > 0) {
          filesToMerge.add(bagReportFilePath + bagReportFileName);
        }
      }
    }
    String[] listOfFiles = filesToMerge.toArray(new String[0]);
    proposalsWholeFileName = "p" + proposalSubmissionVO.getPk() + ".pdf";
    if (proposalSubmissionVO.getWholeFileName() != null) {
      if (LOG.isInfoEnabled())
        LOG.info("proposalSubmission PK : " + proposalSubmissionVO.getPk() + ". Dropping " + proposalsWholeFilePath);
      // An existing whole file is dropped before merging, so the merge writes a fresh file.
      MISFileUtils.dropFile(proposalsWholeFilePath);
    }
    String[] wholeFiles = mergeWholeFileAndCopyToOut(listOfFiles, proposalsWholeFilePath, proposalSubmissionVO.getPk(),
        proposalSubmissionVO.getBag());
    // Success depends on the merge alone: when the copy to the out server fails, the whole file
    // name is still saved and the earlier out-file name is kept.
    if (wholeFiles[0] != null) {
      // Generation worked
      proposalSubmissionVO.setWholeFileName(proposalsWholeFileName);
      if (wholeFiles[1] != null)
        proposalSubmissionVO.setWholeOutFileName(wholeFiles[1]);
      updateProposalSubmission(proposalSubmissionVO);
      return true;
    } else {
      // Remove whole file anyway...
      MISFileUtils.dropFile(proposalsWholeFilePath);
      // After a failed merge, the whole file is dropped and the description, whole and out-file
      // names are all cleared and saved, so the description must be uploaded again.
      proposalSubmissionVO.setFileName(null);
      proposalSubmissionVO.setWholeFileName(null);
      proposalSubmissionVO.setWholeOutFileName(null);
      updateProposalSubmission(proposalSubmissionVO);
    }
    return false;
  }

/**
 * Load the ProposalSubmissionVO, make merged files if possible.
 *
 * @return true if MergeFile has been generated
 */
public boolean generateWholeFiles(Long propsbmPk, Long userPk) throws Exception {
  // Loads the BAG report, the group and the type, which generateWholeFiles needs for its early
  // checks.
  ProposalSubmissionVO proposalSubmissionVO = findProposalSubmissionByPk(propsbmPk,
      false, false, true, false, true, false, false,
      false, false, false, false, false,
      false, false, true, false, false, false);
  return generateWholeFiles(proposalSubmissionVO, userPk);
}

  /**
   * Merges the pdf files into wholeFilePath and, if the merge is successful, copies the result to the out server.
   *
   * @param listOfFilePaths full paths of the pdf files to merge
   * @param wholeFilePath   full path of the merged file
   * @param pk              primary key of the ProposalSubmission VO
   * @param isBag           true if the proposal submission is bagged
   * @return result string[0]=wholePathTo or null, string[1]=wholeFileOut or null
   */
  private String[] mergeWholeFileAndCopyToOut(String listOfFilePaths[], String wholeFilePath, Long pk, boolean isBag) {
    String[] result = new String[2];
    boolean isMergeOk = false;
    // Section to create a different name for the whole file
    SecureRandom r = new SecureRandom();
    // The token is a random long written in base 36; Math.abs leaves Long.MIN_VALUE negative, so
    // in that single case the token starts with "-". With pk 12 and token k3x9, the out file is
    // p12k3x9.pdf, a new name for every upload.
    String token = Long.toString(Math.abs(r.nextLong()), 36);
    String pathToOutProposals = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.directory.proposals.out");
    String wholeOutFileName = "p" + pk + token + ".pdf";
    String wholeOutFilePath = pathToOutProposals + wholeOutFileName;


    String body = null;
    // Merge pdf
    try {
      File resultFile = new File(wholeFilePath);
      PDFMerger.getInstance().toFile(listOfFilePaths, resultFile);
      // The merge counts as successful only when the result file is non-empty; any Throwable
      // during merging is logged and treated as a failure.
      isMergeOk = resultFile.length() > 0;
      if (isMergeOk) {
        if (LOG.isInfoEnabled())
          LOG.info("ProposalSubmission : " + pk + " Pdf Merge to " + wholeFilePath + " successful");
      }
    } catch (Throwable e) {
      LOG.error("ProposalSubmission : " + pk + " Pdf Merge to " + wholeFilePath + " failed !", e);
    }
    if (!isMergeOk) {
      body = "ProposalSubmission : " + pk + " Pdf Merge to " + wholeFilePath + " failed !";
      LOG.error(body);
      // A failed merge returns both slots null and sends no mail.
      return result;
    }
    // Copy file to out server
    String username = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.server.out.username");
    String pwd = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.server.out.pwd");
    String host = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.server.out");
    String port = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.server.out.port");
    String transfertMode = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.fileupload.server.out.mode");
    // result[0] is set before the copy, so a failed copy still reports the local merge as done
    // while result[1] stays null.
    result[0] = wholeFilePath;
    FTPConnection ftpConnection = null;
    try {
      // The transfer mode property must be "scp" or "ftp"; any other value raises an exception
      // that is handled as a copy failure.
      if ("scp".equals(transfertMode)) {
        MISSSHUtils.scpTo(wholeFilePath, wholeOutFilePath, username, pwd, host, port);
      }
      else {
        if ("ftp".equals(transfertMode)) {
          ftpConnection = new FTPConnection();
          Integer transfertPort = new Integer(port);
          ftpConnection.connect(host, transfertPort);
          ftpConnection.login(username, pwd);
          ftpConnection.changeDirectory(wholeOutFilePath);
          ftpConnection.uploadFile(wholeOutFilePath, wholeFilePath);
          ftpConnection.logout();
        } else {
          throw new Exception("Unknown transfert mode : " + transfertMode);
        }
      }
    } catch (Exception e) {
      body = "ProposalSubmission : " + pk + " Copy " + wholeFilePath + " to " + "//" + host + wholeOutFilePath + " failed !";
      LOG.error(body);
      // Copy failures are reported by mail to the problems address and do not propagate.
      sendErrorMail(body, pk);
      return result;
    } finally {
      if (ftpConnection != null) {
        // The FTP connection is closed whatever the outcome; scp opens none here.
        ftpConnection.disconnect();
      }
    }
    if (LOG.isInfoEnabled()) {
      LOG.info("ProposalSubmission : " + pk + " Copy " + wholeFilePath + " to " + "//" + host + wholeOutFilePath + " successful");
    }
    result[1] = wholeOutFileName;
    return result;
  }

  public void deleteDescriptionFile(Long proposalSubmissionPk) throws Exception {
    MISCheckUtils.assertParam(proposalSubmissionPk, "proposalSubmissionPk");
    try {
      ProposalSubmissionEntityLocal local =
          getHome().findByPrimaryKey(proposalSubmissionPk);
      ProposalSubmissionVO vo = local.getData();
      // A finalized submission keeps its description file; the request is refused with a plain
      // Exception.
      if (vo.getProposalPk() != null) {
        throw new Exception("ERROR : Trying to delete a description file of a finalized submission");
      }
      String fileName = vo.getFileName();
      String wholeFileName = vo.getWholeFileName();
      if (LOG.isInfoEnabled())
        LOG.info("proposalSubmission PK : " + proposalSubmissionPk + " Description file has been removed. Droppping " + fileName + "& " + wholeFileName);
      // Both the description file and the whole file are dropped from the directory that matches
      // the current valid flag.
      removeFile(fileName, vo.getValid());
      removeFile(wholeFileName, vo.getValid());
      if (vo.getValid()) {
        // Move the form file back to tmp
        String pathToTmp = MISApplicationProperties.getInstance().getTrimmedProperty(
            "proposals.fileupload.directory.proposals.tmp");
        String pathToProposals = MISApplicationProperties.getInstance().getTrimmedProperty(
            "proposals.fileupload.directory.proposals");
        String sourceFormFile = pathToProposals + vo.getFormFileName();
        // A valid submission returns to draft, so its form file is copied back to the temporary
        // directory and removed from the proposals one only when the copy succeeded; a failed copy
        // is mailed and logged.
        boolean isCopyFormFileOK = MISFileUtils.copyFile(sourceFormFile, pathToTmp + vo.getFormFileName());
        if (!isCopyFormFileOK) {
          String body = "proposalSubmission PK : " + proposalSubmissionPk + " copy " + vo.getFormFileName() + "to " + pathToTmp + " failed !";
          sendErrorMail(body, vo.getPk());
          LOG.error(body);
        } else {
          removeFile(vo.getFormFileName(), vo.getValid());
          if (LOG.isInfoEnabled())
            LOG.info("proposalSubmission PK : " + proposalSubmissionPk + " copy " + vo.getFormFileName() + "to " + pathToTmp + " successful");
        }
      }
      vo.setFileName(null);
      vo.setWholeFileName(null);
      vo.setWholeOutFileName(null);
      vo.setValid(Boolean.FALSE);
      // The names are cleared and the valid flag set to false directly on the entity, without an
      // access check and without marking rollback-only on failure.
      local.setData(vo);
    } catch (FinderException e) {
      LOG.error("Could not find the ProposalSubmission. PK : " + proposalSubmissionPk, e);
      throw new Exception(e);
    } catch (NamingException e) {
      LOG.error("Error NamingException ProposalSubmission. PK :  " + proposalSubmissionPk, e);
      throw new Exception(e);
    } catch (VOValidateException e) {
      LOG.error("Error VOValidation  ", e);
      throw new Exception(e);
    }
  }

  public void deleteBagReport(Long proposalSubmissionPk, Long bagReportPk) throws Exception {
    MISCheckUtils.assertParam(proposalSubmissionPk, "proposalSubmissionPk");
    MISCheckUtils.assertParam(bagReportPk, "bagReportPk");
    try {

      // Remove the bagreport
      if (bagReportPk != null && bagReportPk.compareTo(new Long(0l)) > 0) {
        // Nothing happens unless the report pk is positive; the bean's own local interface is used
        // for moving the files and updating the submission.
        ProposalSubmissionServiceLocalHome propsbmlocalHome = (ProposalSubmissionServiceLocalHome) ServiceLocator.getInstance().getHome(
            ProposalSubmissionServiceLocalHome.class);
        ProposalSubmissionServiceLocal proposalSubmissionServiceLocal = propsbmlocalHome.create();

        ProposalSubmissionVO proposalSubmissionVO = findProposalSubmissionByPk(
            proposalSubmissionPk,
            false, false, false,
            false, false, false, false, false, false,
            false, false, false, false, false, true, false, false, false);

        // Change the proposal submission to be not valid
        if (proposalSubmissionVO.getValid()) {
          // A valid submission is first turned back into a draft, moving its files to the
          // temporary directory, which also erases the final number.
          proposalSubmissionVO.setValid(false);
          proposalSubmissionServiceLocal.movePdfFiles(proposalSubmissionVO,
              ProposalSubmissionVO.PdfMoveDirection.FROM_PROPOSAL);
          proposalSubmissionServiceLocal.updateProposalSubmission(proposalSubmissionVO);
        }

        BAGReportServiceHome bagReportServiceHome = (BAGReportServiceHome) ServiceLocator.getInstance().getHome(
            BAGReportServiceHome.class);
        BAGReportService bagReportService = bagReportServiceHome.create();
        // The report is removed through the service obtained from BAGReportServiceHome.
        bagReportService.removeBAGReport(bagReportPk);
        // The entity is re-read after the update, so the valid flag is the new one and the whole
        // file is dropped from the directory it now sits in; its names are then cleared.
        ProposalSubmissionEntityLocal local =
            getHome().findByPrimaryKey(proposalSubmissionPk);
        ProposalSubmissionVO vo = local.getData();
        String wholeFileName = vo.getWholeFileName();
        if (LOG.isInfoEnabled())
          LOG.info("proposalSubmission PK : " + proposalSubmissionPk + " bag Report has been removed. Droppping " + wholeFileName);
        removeFile(wholeFileName, vo.getValid());
        vo.setWholeFileName(null);
        vo.setWholeOutFileName(null);
        local.setData(vo);
      }
    } catch (FinderException e) {
      LOG.error("Could not find the ProposalSubmission. PK : " + proposalSubmissionPk, e);
      throw new Exception(e);
    } catch (NamingException e) {
      LOG.error("Error NamingException ProposalSubmission. PK :  " + proposalSubmissionPk, e);
      throw new Exception(e);
    } catch (VOValidateException e) {
      LOG.error("Error VOValidation  ", e);
      throw new Exception(e);
    }
  }


  private void sendErrorMail(String body, Long pk) {
    // Send mail to the problems address
    String from = MISApplicationProperties.getInstance().getTrimmedProperty("email.noreply");
    String[] to = new String[1];
    to[0] = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.problems.email.to");
    String subject = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.problems.email.subject") + pk;
    try {
      // Mail errors are only logged, so callers go on after a failed notification.
      MISMailUtils.sendMail(from, null, to, null, subject,
          body, false);
    } catch (MessagingException e) {
      LOG.error(body, e);
    }
  }

  public void deletePdfFiles(ProposalSubmissionVO vo) {
    // Local files Treatment
    String pathToTmpFiles = MISApplicationProperties.getInstance().getTrimmedProperty(
        "proposals.fileupload.directory.proposals.tmp");
    String pathToProposalFiles = MISApplicationProperties.getInstance().getTrimmedProperty(
        "proposals.fileupload.directory.proposals");
    // Files are addressed by the fixed names f<pk>.pdf and p<pk>.pdf, not by the names stored in
    // the VO, and are removed from both directories; for pk 12 that means f12.pdf and p12.pdf in
    // each.
    String FormFileName = "f" + vo.getPk() + ".pdf";
    String WholeFileName = "p" + vo.getPk() + ".pdf";
    MISFileUtils.dropFile(pathToTmpFiles + FormFileName);
    if (LOG.isInfoEnabled()) LOG.info("Removed " + pathToTmpFiles + FormFileName + " if exists");
    MISFileUtils.dropFile(pathToTmpFiles + WholeFileName);
    if (LOG.isInfoEnabled()) LOG.info("Removed " + pathToTmpFiles + WholeFileName + " if exists");
    MISFileUtils.dropFile(pathToProposalFiles + FormFileName);
    if (LOG.isInfoEnabled()) LOG.info("Removed " + pathToProposalFiles + FormFileName + " if exists");
    MISFileUtils.dropFile(pathToProposalFiles + WholeFileName);
    if (LOG.isInfoEnabled()) LOG.info("Removed " + pathToProposalFiles + WholeFileName + " if exists");
  }

	/**
	 * This method moves proposalSubmission file to/from PROPOSALS directory and TMP directory,
	 * depending on given PdfMoveDirection direction.
	 */
	public void movePdfFiles(ProposalSubmissionVO vo,
			ProposalSubmissionVO.PdfMoveDirection direction) {
		String pathToTmp = MISApplicationProperties.getInstance()
				.getTrimmedProperty("proposals.fileupload.directory.proposals.tmp");
		String pathToProposals = MISApplicationProperties.getInstance()
				.getTrimmedProperty("proposals.fileupload.directory.proposals");
		String from = null;
		String to = null;
		boolean isCopyDescriptionFileOK = false;
		// FROM_TMP moves files from the temporary directory to the proposals directory; every
		// other direction moves them the other way.
		if (direction.compareTo(ProposalSubmissionVO.PdfMoveDirection.FROM_TMP) == 0) {
			from = pathToTmp;
			to = pathToProposals;
		} else {
			from = pathToProposals;
			to = pathToTmp;
		}
		String tmpDescriptionFile = null;
		// The description file is copied under its stored name; without one, no copy is attempted
		// and no failure is reported for it.
		if (vo.getFileName() != null) {
			tmpDescriptionFile = from + vo.getFileName();
			isCopyDescriptionFileOK = MISFileUtils.copyFile(tmpDescriptionFile,
					to + vo.getFileName());
		}

		// When files leave the proposals directory, the final number is first erased there,
		// because addFinalNumberToPropsbmPDFs reads and rewrites the form file in that directory;
		// errors are mailed to the trouble-ticket address.
		if (direction.compareTo(ProposalSubmissionVO.PdfMoveDirection.FROM_PROPOSAL) == 0) {
			// remove final number in pdf
			try {
				addFinalNumberToPropsbmPDFs(vo, true);
			} catch (Exception e) {
				LOG.error("Efface final number in pdf  Exception : " + e);
			    String[] mailTo = new String[1];

			    mailTo[0] = MISApplicationProperties.getInstance().getTrimmedProperty("email.troubleTicket");
				try {
					MISMailUtils
							.sendMail(
									MISApplicationProperties.getInstance()
											.getTrimmedProperty("email.noreply"),
									null,
									mailTo,
									null,
									"ProposalSubmission  "
											+ vo.getPk()
											+ " Efface final number  in pdf error",
									"error occured while Efface final number in pdf "
											+ vo.getPk(), false);
				} catch (MessagingException e1) {
					LOG.error("Send mail error in Efface final number in pdf  Exception : "
							+ e);
				}
			}
		}

		// Copy Form PDF file
		String formFileName = "f" + vo.getPk() + ".pdf";
		// Form and whole files use the fixed names f<pk>.pdf and p<pk>.pdf; a failed copy is only
		// logged at info level.
		if (MISFileUtils.copyFile(from + formFileName, to + formFileName)) {
			if (LOG.isInfoEnabled())
				LOG.info("copy of " + formFileName + " to " + to + " succeed");
		} else {
			if (LOG.isInfoEnabled())
				LOG.info("copy of " + formFileName + " to " + to + " failed");
		}
		// Copy Whole PDF file
		String wholeFileName = "p" + vo.getPk() + ".pdf";
		if (MISFileUtils.copyFile(from + wholeFileName, to + wholeFileName)) {
			if (LOG.isInfoEnabled())
				LOG.info("copy of " + wholeFileName + " to " + to + " succeed");
		} else {
			if (LOG.isInfoEnabled())
				LOG.info("copy of " + wholeFileName + " to " + to + " failed");
		}
		String mailFrom = MISApplicationProperties.getInstance()
				.getTrimmedProperty("email.noreply");
		String[] mailTo = new String[2];
		mailTo[0] = MISApplicationProperties.getInstance()
				.getTrimmedProperty("proposals.problems.email.from");
		String subject = null;
		subject = MISApplicationProperties.getInstance().getTrimmedProperty(
				"proposals.problems.email.subject")
				+ vo.getPk();
		String body = null;
		// The description file is removed from the source only after a successful copy; otherwise
		// the failure is logged and mailed, and mail errors are ignored.
		if (isCopyDescriptionFileOK) {
			if (LOG.isInfoEnabled())
				LOG.info("Copy Description file for proposalSubmission "
						+ vo.getPk() + " done");
			// Description file is copied without errors, remove it from the
			// source folder
			MISFileUtils.dropFile(tmpDescriptionFile);
		} else {
			if (vo.getFileName() != null) {
				body = "Copy Description file for proposalSubmission "
						+ vo.getPk() + " failed !";
				LOG.error(body);
				try {
					MISMailUtils.sendMail(mailFrom, null, mailTo, null,
							subject, body, false);
				} catch (MessagingException e) {
				}
			}
		}
		// Form and whole files are dropped from the source directory whatever their copy result.
		MISFileUtils.dropFile(from + formFileName);
		if (LOG.isInfoEnabled())
			LOG.info("After copy of " + formFileName + " to " + to
					+ " , removed from " + from);
		MISFileUtils.dropFile(from + wholeFileName);
		if (LOG.isInfoEnabled())
			LOG.info("After copy of " + wholeFileName + " to " + to
					+ " , removed from " + from);
	}

	/**
	 * This method adds a watermark - "Final Number [category code + number]" - to the form pdf,
	 * or blanks it out when efface is true, then regenerates the whole pdf.
	 */
	public void addFinalNumberToPropsbmPDFs(ProposalSubmissionVO propsbmVO,
			Boolean efface) throws Exception {

		if (LOG.isInfoEnabled()) {
			if (!efface) {
				LOG.info("Adding Final Number to PDFs");
			} else
				LOG.info("removing Final Number from PDFs");

		}

		// Works only on the form file in the proposals directory, so callers must have moved the
		// files there first.
		String pathToProposals = MISApplicationProperties
				.getInstance()
				.getTrimmedProperty(
						"proposals.fileupload.directory.proposals");

		PdfStamper stamper = null;
		PdfReader reader = null;
		File tempFile = null;
		OutputStream tempOutput = null;

		float hSize = 32;
		float lSize = 140;

		try {
			// Prepare Form PDF
			reader = new PdfReader(pathToProposals
					+ propsbmVO.getFormFileName());

			// The stamped copy is written to a temporary file first and copied over the form file
			// only after the stamper is closed.
			tempFile = MISFileUtils.newTempFile(null, null);
			tempOutput = new BufferedOutputStream(new FileOutputStream(tempFile));
			stamper = new PdfStamper(reader, tempOutput);

            // Bold Helvetica with winansi encoding, not embedded, used at 12 points.
            BaseFont helv = BaseFont.createFont(BaseFont.HELVETICA_BOLD, "winansi", false);
            float fontSize = 12;
            
			// Both variants draw on page 1, over the existing content.
			PdfContentByte pdfContentByte = stamper.getOverContent(1);
			if (Boolean.TRUE.equals(efface)) {
				PdfTemplate template = stamper.getOverContent(1)
						.createTemplate(lSize, hSize);

				// Erasing covers a white rectangle 140 wide and 32 high placed at (0, 785). It
				// spans y 785 to 817, which contains the 12-point text the other branch writes
				// with its baseline at y 800.
				Rectangle eraseRect = new Rectangle(0, 0, lSize, hSize);
				final BaseColor whiteColor = BaseColor.WHITE;
				eraseRect.setBackgroundColor(whiteColor);
				template.rectangle(eraseRect);
				template.fill();
				pdfContentByte.addTemplate(template, 0,785);
			} else {
				pdfContentByte.beginText();
				pdfContentByte.setFontAndSize(helv, fontSize);
				pdfContentByte.setColorFill(BaseColor.BLACK);
				// The proposal VO must be attached, since its category code and counter form the
				// text.
				String finalText = "Final N\u00b0 "  + propsbmVO.getProposalVO().getCategoryCodeAndCounter();
				pdfContentByte.showTextAligned(Element.ALIGN_LEFT, finalText, 0, 800, 0);
				pdfContentByte.endText();
            }

			// The Producer entry keeps the previous producer after an iText prefix.
			HashMap info = reader.getInfo();
			info.put("Producer", "iText postprocessing of a PDF generated with "
					+ info.get("Producer"));
			stamper.setMoreInfo(info);
			stamper.close();

			reader.close();
			tempOutput.close();

			// The temporary file replaces the form file, and then the whole PDF is rebuilt from it
			// with a null user pk.
			MISFileUtils.copyFile(tempFile.getAbsolutePath(), pathToProposals
					+ propsbmVO.getFormFileName());

			// Regeneration of the whole pdf !
			generateWholeFiles(propsbmVO, null);

		} catch (IOException e) {
			// Only IOException is caught and logged, so a failure of any other type from the PDF
			// library propagates to the caller.
			LOG.error("Proposal submission : " + propsbmVO.getPk()
					+ " Problem while adding final number to PDFs", e);
		} finally {
			// This cleanup runs whatever happened above, so the reader, the stream and the
			// temporary file are always released.
			if (stamper != null) {
				try {
					stamper.close();
				} catch (Exception e) {
					LOG.error("Proposal submission : " + propsbmVO.getPk()
							+ " Problem while closing stamper", e);
				}
			}
			if (reader != null) {
				reader.close();
			}
			if (tempOutput != null) {
				tempOutput.close();
			}
			if (tempFile != null) {
				// The temporary file is removed through FileUtilsAsync whatever happened above.
				FileUtilsAsync.deleteFileForSure(
						tempFile.getAbsolutePath(), null);
			}
		}

	}

	public void propsbmPdfReGeneration(Long propsbmPk, String userName,
			String password, boolean generateBagReport, boolean generateFormfile)
			throws Exception {

	}
	
	
	public ProposalSubmissionVO[] findProposalSubmissionsByScientist(
			Long scientistPk, boolean showHiddenProposals, boolean withProposal,
			boolean withReportsProposal, boolean withBagReport,
			boolean withBeamlines, boolean withExpGroup, boolean withRunmode,
			boolean withSubmitter, boolean withParticipants,
			boolean withScientist, boolean withLaboratory, boolean withCountry,
			boolean withPublications, boolean withContinuedProposal, boolean withSamples,
			boolean withTypeOfProposal,boolean withCategories, boolean withProposalSamples,
			boolean withReviewProcessInfo, boolean withOldScmat)
			throws FinderException {

		try {
			// showHiddenProposals and withOldScmat go to the finder; the flags then work as in
			// every other finder.
			Collection locals = getHome().findByScientist(scientistPk,
					showHiddenProposals,withOldScmat);
			ProposalSubmissionVO[] vos = getProposalSubmissionVOs(locals);
			setLinkedVOs(vos, withProposal, withReportsProposal, withBagReport, 
					withBeamlines, withExpGroup, withRunmode, withSubmitter, 
					withParticipants, withScientist, withLaboratory, withCountry, 
					withPublications, withContinuedProposal, withSamples, withTypeOfProposal,withCategories,
					withProposalSamples, withReviewProcessInfo);
			return vos;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException(
					"Could not look up one of the needed beans");
		}
	}
	
	public Date[] calcNextDeadlines() {
		Date[] deadlines = new Date[2];

		// The array allocated above is replaced by the one RoundUtils returns.
		deadlines = RoundUtils.calcNextDeadlines();
		return deadlines;
	}
	
	public List<ProposalSubmissionStatVO> findProposalsForStats(Date startDate, Date endDate, Long[] typePks, 
			Long proposalSubmissionFromPk, Long proposalSubmissionToPk, boolean finalOnly, boolean notFinalOnly, 
			Integer[] roundMonths, Integer[] roundYears) throws FinderException{
		try {
			ProposalSubmissionDAO proposalSubmissionDAO = ProposalSubmissionDAO.getInstance();
			// The statistics come straight from SQL through the DAO; an SQLException is reported
			// as FinderException.
			List<ProposalSubmissionStatVO> statVOs = proposalSubmissionDAO.findForStats(startDate, 
					endDate,typePks, proposalSubmissionFromPk, proposalSubmissionToPk,finalOnly, notFinalOnly,roundMonths,roundYears);
			
			return statVOs;
		} catch (SQLException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException(
					"Could not look up one of the needed beans");
		}
	}
	
	public String[] prepareListOfTypeOfDocuments() throws Exception {
		String[] allProperties = MISApplicationProperties.getInstance().getPropertyArrayFromIterator("proposals.manager.report");
		// The comparator gives natural String order, so sorting is lexicographic: a value starting
		// with "10" comes before one starting with "2".
		Arrays.sort(allProperties, new Comparator<String>() {
	        @Override
	        public int compare(String s1, String s2) {
	            // Sort alphabetically ascending
	            return s1.compareTo(s2);
	        }
	    });
		
		return allProperties;
	}
	

	public List<ProposalSubmissionVO> findByProposalPks(Collection<Long> proposalPks,
			boolean withProposal, boolean withReportsProposal,
			boolean withBagReport, boolean withBeamlines, boolean withExpGroup,
			boolean withRunmode, boolean withSubmitter,
			boolean withParticipants, boolean withScientist,
			boolean withLaboratory, boolean withCountry,
			boolean withPublications, boolean withContinuedProposal,boolean withSamples, boolean withTypeOfProposal, 
			boolean withCategories, boolean withProposalSamples, boolean withReviewProcessInfo)
			throws FinderException {

		try {

			Collection locals = getHome().findByProposalPks(proposalPks);
			ProposalSubmissionVO[] vos = getProposalSubmissionVOs(locals);
			setLinkedVOs(vos, withProposal, withReportsProposal, withBagReport, 
					withBeamlines, withExpGroup, withRunmode, withSubmitter, 
					withParticipants, withScientist, withLaboratory, withCountry, 
					withPublications, withContinuedProposal, withSamples, withTypeOfProposal,withCategories,
					withProposalSamples, withReviewProcessInfo);
			// Arrays.asList returns a fixed-size list backed by the array, so callers cannot add
			// or remove elements.
			return Arrays.asList(vos);
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException(
					"Could not look up one of the needed beans");
		}
	}

	public Long LastProposalSubmissionNumber() throws FinderException {
		try {

			return getHome().lastProposalSubmissionNumber();
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException(
					"Could not look up one of the needed beans");
		}

	}

	public byte[] getAsXlsFile(Date startDate, Date endDate, Long[] typePks,String[] types, Long proposalSubmissionFromPk, Long proposalSubmissionToPk, boolean finalOnly, boolean notFinalOnly, List<ProposalSubmissionStatVO> statVOs, Integer[] roundMonths, Integer[] roundYears) throws Exception{

		MISApplicationProperties props = MISApplicationProperties.getInstance();
		String basePath = Constants.EAR_RESOURCES_PATH;
		//Prepare Template
		String templateName = basePath + props.getTrimmedProperty("proposals.stats.template");
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int nbValid = 0;
		int nbFinal = 0;
        FileInputStream template =
                new FileInputStream(templateName);
        // The template is the first sheet of the configured workbook in the EAR resources; rows 2
        // to 6 hold the filter description, rows 8 to 10 the counts, and row 13 the result header.
        XSSFWorkbook wb = new XSSFWorkbook(template);
        XSSFSheet sheet1 = wb.getSheetAt(0);      
        // Add stat descritif line
        if( startDate != null ){
            // Dates go to cells 2 and 4 of row 2, and the pk range to cells 2 and 4 of row 3, each
            // only when its filter was used.
            XSSFRow datesRow = sheet1.getRow(2);
            datesRow.getCell(2).setCellValue(startDate);
            datesRow.getCell(4).setCellValue(endDate);
        }
        if (proposalSubmissionFromPk != null){
            XSSFRow refsRow = sheet1.getRow(3);
            refsRow.getCell(2).setCellValue(proposalSubmissionFromPk);
            refsRow.getCell(4).setCellValue(proposalSubmissionToPk);
        }
        XSSFRow typesRow = sheet1.getRow(4);
        String strTypes="";
        // Type names are joined with " , ", so {"A", "B"} gives "A , B"; an empty array writes
        // "All".
        if (types.length > 0 ){
	        for(int i=0;i<types.length;i++){
	        	if (i>0) strTypes+= " , ";
	        	strTypes += types[i];
	        }
        }
        else strTypes = "All";
		
		typesRow.getCell(1).setCellValue(strTypes);
        XSSFRow validRow = sheet1.getRow(5);
        // notFinalOnly is applied after finalOnly, so when both are set the sheet reads "Without
        // Final number only".
        validRow.getCell(1).setCellValue("All");
        if (finalOnly)
        	validRow.getCell(1).setCellValue("With Final number only");
        if (notFinalOnly)
        	validRow.getCell(1).setCellValue("Without Final number only");
        if (roundMonths != null) {
        	XSSFRow roundRow = sheet1.getRow(6);
        	String strRounds="";
        	for (int i=0;i < roundMonths.length;i++){
        		if ( i > 0) strRounds+= " , ";
        		// roundYears is read at the same index as roundMonths; rounds appear as
        		// month/year, joined with " , ".
        		strRounds += roundMonths[i] + "/" + roundYears[i];
        		
        	}
        	roundRow.getCell(1).setCellValue(strRounds);
        	
        }
        // Prepare headers style
        XSSFRow headerResultRow = sheet1.getRow(13);
        for (int i = 1;i<8;i++){
        	// Header cells 1 to 7 get a solid fill on their existing styles, which other template
        	// cells may share.
        	XSSFCellStyle cellStyle = headerResultRow.getCell(i).getCellStyle();
        	XSSFColor color = new XSSFColor() ;
        	byte[] rgb =  {(byte)197, (byte)217, (byte)241};
        	color.setRgb(rgb);
        	cellStyle.setFillForegroundColor(color);
        	cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        	headerResultRow.getCell(i).setCellStyle(cellStyle);
        }
        // Insert Data
        int rowNum = 14;
        boolean isOdd = true;
        
        // The data font is taken from cell 0 of row 7 of the template.
        Font font = wb.getSheetAt(0).getRow(7).getCell(0).getCellStyle().getFont();
                
        for (Iterator<ProposalSubmissionStatVO> iterator = statVOs.iterator(); iterator.hasNext();) {
        	ProposalSubmissionStatVO proposalSubmissionStatVO = iterator.next();
        	XSSFRow detailRow = sheet1.createRow(rowNum);
        	if (Boolean.TRUE.equals(proposalSubmissionStatVO.getValid()))
        		nbValid++;
        	if (proposalSubmissionStatVO.getProposalPk() != null)
        		nbFinal++;
            // Rows start at 14, one per statistic, in columns 1 to 7; isOdd alternates, so every
            // second row gets the shaded style from createCell.
            createCell(wb, detailRow, 1, CellStyle.ALIGN_RIGHT, proposalSubmissionStatVO.getPk(), isOdd, font);
            createCell(wb, detailRow, 2, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getCreationDate(), isOdd,font, "dd MMM yyyy");
            createCell(wb, detailRow, 3, CellStyle.ALIGN_CENTER, MISStringUtils.changeBool2String(proposalSubmissionStatVO.getValid()), isOdd, font);
            createCell(wb, detailRow, 4, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getTypeProposalDesc(), isOdd,font);
            createCell(wb, detailRow, 5, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getMainProposer(), isOdd,font);
            createCell(wb, detailRow, 6, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getMainProposerEmail(), isOdd,font);
            // Column 7 shows code-counter for submissions with a proposal and a blank otherwise.
            if (proposalSubmissionStatVO.getProposalPk() != null)
                createCell(wb, detailRow, 7, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getCategoryCode() + "-" + proposalSubmissionStatVO.getCategoryCounter(), isOdd,font);
            else 
                createCell(wb, detailRow, 7, CellStyle.ALIGN_CENTER," ",isOdd,font);

            isOdd = !isOdd;
            rowNum++;
		}
        
        for (int i = 0;i<8;i++){
        	sheet1.autoSizeColumn(i);
        }
        // Totals go in column 1: all rows in row 8, valid ones in row 9 and those with a proposal
        // in row 10, styled like cell 0 of row 6.
        sheet1.getRow(8).createCell(1).setCellValue(statVOs.size());
        sheet1.getRow(8).getCell(1).setCellStyle(sheet1.getRow(6).getCell(0).getCellStyle());
        sheet1.getRow(9).createCell(1).setCellValue(nbValid);
        sheet1.getRow(9).getCell(1).setCellStyle(sheet1.getRow(6).getCell(0).getCellStyle());
        sheet1.getRow(10).createCell(1).setCellValue(nbFinal);
        sheet1.getRow(10).getCell(1).setCellStyle(sheet1.getRow(6).getCell(0).getCellStyle());
        
        wb.write(outputStream);
        outputStream.flush(); 

		return outputStream.toByteArray();
	}

    public byte[] getStatsForDeadlineAsXlsFile(Date startDate, Date endDate, Long[] typePks, String[] types,
                                               Long proposalSubmissionFromPk, Long proposalSubmissionToPk,
                                               boolean finalOnly, boolean notFinalOnly, boolean withDetails)
	        throws Exception {
        MISApplicationProperties props = MISApplicationProperties.getInstance();
        String basePath = Constants.EAR_RESOURCES_PATH;
        boolean isPRP = false;
        // TEST_PRP membership chooses the template and switches beamline counting from DAO queries
        // to the submissions' selected beamlines.
        if (((AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class)).isUserMember("TEST_PRP")) {
            isPRP = true;
        }
        String templateName = null;
        if (!isPRP) {
            templateName = basePath + props.getTrimmedProperty("proposals.deadline.stats.template");
        } else {
            templateName = basePath + props.getTrimmedProperty("proposals.deadline.stats.template.prp");
        }
        // With no types given, all submission types are used, and typePks and types are refilled
        // side by side, so nbByType, types and typePks share indexes.
        if (MISArrayUtils.isNullOrEmpty(types)) {
            //all types
            ProposalSubmissionTypeServiceLocal proposalSubmissionTypeService =
                (ProposalSubmissionTypeServiceLocal) ServiceLocator.getInstance().getService(ProposalSubmissionTypeServiceLocalHome.class);
            ProposalSubmissionTypeVO[] typeVOs = 
                proposalSubmissionTypeService.findAllProposalSubmissionTypes(false, false, false, false);
            typePks = new Long[typeVOs.length];
            types = new String[typeVOs.length];
            for (int i = 0; i < typeVOs.length; i++) {
                typePks[i] = typeVOs[i].getPk();
                types[i] = typeVOs[i].getShortDescription().trim();
            }
        }
        BeamlineServiceLocal blService =
            (BeamlineServiceLocal) ServiceLocator.getInstance().getService(BeamlineServiceLocalHome.class);
        BeamlineVO[] allBeamLines = blService.findAll(true, true, false, false, false, false, false, false);
        List<Object[]> listBls = new ArrayList<Object[]>();
        // Each beamline becomes a {name, count} pair with the count kept as a string, plus a final
        // "No Beamline" pair whose index is remembered.
        for (int i = 0; i < allBeamLines.length; i++) {
            String[] bl = new String[2];
            bl[0] = allBeamLines[i].getName();
            bl[1] = "0";
            listBls.add(bl);
        }
        int indexNoBL = listBls.size();
        listBls.add(new String[] {"No Beamline", "0"});
        List<ProposalSubmissionStatVO> statVOs =
            findProposalsForStats(startDate, endDate, typePks, proposalSubmissionFromPk, proposalSubmissionToPk,
                                  finalOnly, notFinalOnly, null, null);
        // No statistics means no workbook: null is returned.
        if (statVOs.isEmpty()) {
            return null;
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("Start generating the xls file for " + statVOs.size() + " proposals taken in account for deadline");
	        if (withDetails) {
		        LOG.info("Detail sheet is required");
	        }
        }
        // Without a start date, the range runs from the first to the last statistic's creation
        // date, so the DAO's ordering decides it.
        if (startDate == null) {
            startDate = statVOs.get(0).getCreationDate();
            endDate = statVOs.get(statVOs.size() - 1).getCreationDate();
        }
        List<ProposalSubmissionStatVO> lateList = new ArrayList<ProposalSubmissionStatVO>();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Long[] proposalPks = new Long[statVOs.size()];
        FileInputStream template = new FileInputStream(templateName);
        int[] nbByType = new int[typePks.length];
        int nbValid = 0;
        int nbNotValid = 0;
        int nbInErrors = 0;
        int nbNotInErrors = 0;
        List<Long> proposalsInError = new ArrayList<Long>();
        XSSFWorkbook wb = new XSSFWorkbook(template);
        Long lastPk = statVOs.get(statVOs.size() - 1).getPk();
        Date lastCreatedDate = statVOs.get(statVOs.size() - 1).getCreationDate();
        boolean isOdd = true;
        int indPks = 0;
        XSSFSheet detailSheet = null;
        Font fontDetail = null;
        int detailRowNum = 1;
        // The detail sheet is prepared only on request; otherwise it is removed from the workbook.
        if (withDetails) {
	        detailSheet = wb.getSheet(props.getTrimmedProperty("proposals.deadline.stats.sheet3"));
	        CreationHelper createDateHelper = wb.getCreationHelper();
			CellStyle dateCreateStyle = wb.createCellStyle();
			dateCreateStyle.setDataFormat(createDateHelper.createDataFormat().getFormat("dd MMM yyyy hh:mm"));
	        fontDetail = wb.createFont();
	        fontDetail.setFontName(detailSheet.getRow(0).getCell(0).getCellStyle().getFont().getFontName());
	        fontDetail.setFontHeight(detailSheet.getRow(0).getCell(0).getCellStyle().getFont().getFontHeight());
        } else {
	        int indexSheet = wb.getSheetIndex(props.getTrimmedProperty("proposals.deadline.stats.sheet3"));
	        wb.removeSheetAt(indexSheet);
        }
        for (Iterator<ProposalSubmissionStatVO> iterator = statVOs.iterator(); iterator.hasNext();) {
            ProposalSubmissionStatVO proposalSubmissionStatVO = iterator.next();
            proposalPks[indPks++] = proposalSubmissionStatVO.getPk();
            // Every invalid submission is counted as not valid and also goes into the late list.
            if (Boolean.TRUE.equals(proposalSubmissionStatVO.getValid())) {
                nbValid++;
            } else {
                nbNotValid++;
                lateList.add(proposalSubmissionStatVO);
            }
            if (proposalSubmissionStatVO.getFileError() != null) {
                proposalsInError.add(proposalSubmissionStatVO.getPk());
                nbInErrors++;
            } else {
                nbNotInErrors++;
            }
            boolean found = false;
            // A statistic counts for the first type whose pk matches; its type must appear in
            // typePks to be counted at all.
            for (int i = 0; i < typePks.length && !found; i++) {
                if (proposalSubmissionStatVO.getTypeProposalPk().compareTo(typePks[i]) == 0) {
                	found = true;
                    nbByType[i]++;
                }
            }
			XSSFRow detailRow = null;
			if (withDetails) {
				detailRow = detailSheet.createRow(detailRowNum++);
				createCell(wb, detailRow, 0, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getPk(), isOdd, fontDetail);
				createCell(wb, detailRow, 1, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getCreationDate(), isOdd, fontDetail, "dd MMM yyyy hh:mm");
				createCell(wb, detailRow, 2, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getTypeProposalDesc(), isOdd, fontDetail);
				createCell(wb, detailRow, 3, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getFirstCategory(), isOdd, fontDetail);
			}
            if (!isPRP) {
	            if (withDetails) {
		            if (proposalSubmissionStatVO.getBl1() != null) {
			            // Outside TEST_PRP, the four detail beamline columns come from bl1 to bl4,
			            // each non-null one costing a beamline lookup; without details nothing is
			            // written here.
			            BeamlineVO vo = blService.findByPk(proposalSubmissionStatVO.getBl1(), false, false, false, false, false);
			            createCell(wb, detailRow, 4, CellStyle.ALIGN_LEFT, vo.getName(), isOdd, fontDetail);
		            } else {
			            createCell(wb, detailRow, 4, CellStyle.ALIGN_LEFT, "", isOdd, fontDetail);
		            }
		            if (proposalSubmissionStatVO.getBl2() != null) {
			            BeamlineVO vo = blService.findByPk(proposalSubmissionStatVO.getBl2(), false, false, false, false, false);
			            createCell(wb, detailRow, 5, CellStyle.ALIGN_LEFT, vo.getName(), isOdd, fontDetail);
		            } else {
			            createCell(wb, detailRow, 5, CellStyle.ALIGN_LEFT, "", isOdd, fontDetail);
		            }
		            if (proposalSubmissionStatVO.getBl3() != null) {
			            BeamlineVO vo = blService.findByPk(proposalSubmissionStatVO.getBl3(), false, false, false, false, false);
			            createCell(wb, detailRow, 6, CellStyle.ALIGN_LEFT, vo.getName(), isOdd, fontDetail);
		            } else {
			            createCell(wb, detailRow, 6, CellStyle.ALIGN_LEFT, "", isOdd, fontDetail);
		            }
		            if (proposalSubmissionStatVO.getBl4() != null) {
			            BeamlineVO vo = blService.findByPk(proposalSubmissionStatVO.getBl4(), false, false, false, false, false);
			            createCell(wb, detailRow, 7, CellStyle.ALIGN_LEFT, vo.getName(), isOdd, fontDetail);
		            } else {
			            createCell(wb, detailRow, 7, CellStyle.ALIGN_LEFT, "", isOdd, fontDetail);
		            }
	            }
            } else {
                SelectedBeamlineService selectedBeamlineService =
                    (SelectedBeamlineService) Ejb3ServiceLocator.getInstance().getLocalService(SelectedBeamlineService.class);
                SelectedBeamlineVO[] selectedBeamlineVOs =
                    selectedBeamlineService.findPrincipalsByProposalSubPk(proposalSubmissionStatVO.getPk(), false, true, false);
	            int colNum = 4;
                int nbBL = 0;
                // A submission with no principal at all counts under "No Beamline"; one whose
                // principals are none in SUBMISSION state is counted nowhere.
                if (selectedBeamlineVOs == null || selectedBeamlineVOs.length == 0) {
                    String[] bl = (String[]) listBls.get(indexNoBL);
                    Integer nb = MISNumberUtils.toInteger(bl[1]) + 1;
                    bl[1] = nb.toString();
                }
                for (int i = 0; selectedBeamlineVOs != null && i < selectedBeamlineVOs.length; i++) {
                    if (selectedBeamlineVOs[i].getState().equals(SelectedBeamlineState.SUBMISSION)) {
                        nbBL++;
                        SelectedBeamlineVO principal = selectedBeamlineVOs[i];
	                    if (withDetails) {
		                    createCell(wb, detailRow, colNum++, CellStyle.ALIGN_LEFT, principal.getBeamline().getName(), isOdd, fontDetail);
	                    }
                        boolean blFound = false;
                        for (int j = 0; j < listBls.size() && !blFound; j++) {
                            String[] bl = (String[]) listBls.get(j);
                            String blName = bl[0];
                            if (blName.equals(principal.getBeamline().getName())) {
                                blFound = true;
                                // Counts are stored as strings and incremented by parsing, so "3"
                                // becomes "4"; the first pair with the same name takes the count.
                                Integer nb = MISNumberUtils.toInteger(bl[1]) + 1;
                                bl[1] = nb.toString();
                            }
                        }
                        if (principal.getAlternativeBeamlines() != null) {
                            String alternatives = "";
                            for (SelectedBeamlineVO alternative : principal.getAlternativeBeamlines()) {
                                // Alternatives are counted like principals and listed in one cell,
                                // separated by two spaces.
                                alternatives = alternatives + alternative.getBeamline().getName() + "  ";
                                blFound = false;
                                for (int j = 0; j < listBls.size() && !blFound; j++) {
                                    String[] bl = (String[]) listBls.get(j);
                                    String blName = bl[0];
                                    if (blName.equals(alternative.getBeamline().getName())) {
                                        blFound = true;
                                        Integer nb = MISNumberUtils.toInteger(bl[1]) + 1;
                                        bl[1] = nb.toString();
                                    }
                                }
                            }
	                        if (withDetails) {
		                        createCell(wb, detailRow, colNum++, CellStyle.ALIGN_LEFT, alternatives, isOdd, fontDetail);
	                        }
                        } else {
	                        if (withDetails) {
		                        createCell(wb, detailRow, colNum++, CellStyle.ALIGN_LEFT, "", isOdd, fontDetail);
	                        }
                        }
                    }
                }
                // Rows with fewer than three submitted principals are padded with empty principal
                // and alternative cells, so every detail row has the same width.
                if (nbBL < 3) {
	                if (withDetails) {
		                for (int i = nbBL; i < 3; i++) {
			                createCell(wb, detailRow, colNum++, CellStyle.ALIGN_LEFT, "", isOdd, fontDetail);
			                createCell(wb, detailRow, colNum++, CellStyle.ALIGN_LEFT, "", isOdd, fontDetail);
		                }
	                }
                }
            }

            isOdd = !isOdd;
        }
	    if (withDetails) {
		    detailSheet.autoSizeColumn(0, false);
		    detailSheet.autoSizeColumn(1, false);
		    detailSheet.autoSizeColumn(2, false);
		    detailSheet.autoSizeColumn(3, false);
		    detailSheet.autoSizeColumn(4, false);
		    detailSheet.autoSizeColumn(5, false);
		    detailSheet.autoSizeColumn(6, false);
		    detailSheet.autoSizeColumn(7, false);
	    }
        if (LOG.isInfoEnabled()) {
            LOG.info("Start Writing Summary");
        }
        XSSFSheet summary = wb.getSheet(props.getTrimmedProperty("proposals.deadline.stats.sheet1"));

        XSSFRow row = summary.getRow(2);
        XSSFCell cell = row.createCell(1);
        cell.setCellValue(new Date());
        // The date style is the one already on the cell and is modified in place, so every cell
        // that shares it gets the new format.
        CellStyle dateStyle = row.getCell(1).getCellStyle();
        CreationHelper createHelper = wb.getCreationHelper();
        dateStyle.setDataFormat(createHelper.createDataFormat().getFormat("dd MMM yyyy hh:mm"));
        dateStyle.setAlignment(CellStyle.ALIGN_LEFT);
        cell.setCellStyle(dateStyle);
        // The round string is computed from the end date; start and end go to cells 1 and 3 of row
        // 4.
        if (startDate != null) {
            row = summary.getRow(3);
            String strRound = RoundUtils.calcRoundAsString(endDate);
            row.createCell(1).setCellValue(strRound);
            row = summary.getRow(4);
            row.getCell(1).setCellValue(startDate);
            row.getCell(3).setCellValue(endDate);
            row.getCell(1).setCellStyle(dateStyle);
            row.getCell(3).setCellStyle(dateStyle);
        }
        row = summary.getRow(6);
        row.getCell(1).setCellValue(statVOs.size());
        row = summary.getRow(7);
        row.getCell(1).setCellValue(nbInErrors);
        row = summary.getRow(8);
        row.getCell(1).setCellValue(nbNotInErrors);
        row = summary.getRow(9);
        row.getCell(1).setCellValue(nbValid);
        row = summary.getRow(10);
        row.getCell(1).setCellValue(nbNotValid);
        row = summary.getRow(12);
        // Row 12 shows the first statistic's pk, and row 13 the last one's pk and creation date.
        row.getCell((short) 1).setCellValue(statVOs.get(0).getPk().longValue());
        row = summary.getRow(13);
        row.getCell((short) 1).setCellValue(lastPk.longValue());
        row.getCell((short) 3).setCellValue(lastCreatedDate);
        row.getCell(3).setCellStyle(dateStyle);

        Font font = wb.createFont();
        font.setFontName(summary.getRow(6).getCell(1).getCellStyle().getFont().getFontName());
        font.setFontHeight(summary.getRow(6).getCell(1).getCellStyle().getFont().getFontHeight());
        XSSFCellStyle descStyle = summary.getRow(12).getCell(0).getCellStyle();
        descStyle.setAlignment(HorizontalAlignment.RIGHT);
        XSSFCellStyle valueStyle = summary.getRow(12).getCell(1).getCellStyle();
        valueStyle.setAlignment(HorizontalAlignment.LEFT);

        int numRow = 16;
        XSSFRow detailRow = null;
        // From row 16 on, one row is written per type with at least one submission, in the order
        // of types.
        for (int i = 0; i < types.length; i++) {
            if (nbByType[i] > 0) {
                detailRow = summary.createRow(numRow);
                detailRow.createCell(0).setCellValue(types[i]);
                detailRow.getCell(0).setCellStyle(descStyle);
                detailRow.createCell(1).setCellValue(nbByType[i]);
                detailRow.getCell(1).setCellStyle(valueStyle);

                numRow++;
            }
        }
        numRow++;
        summary.createRow(numRow).createCell(0).setCellValue(props.getTrimmedProperty("proposals.deadline.stats.categories"));
        // Set title style
        summary.getRow(numRow).getCell((short) 0).setCellStyle(summary.getRow(12).getCell(0).getCellStyle());

        numRow++;
        ProposalSubmissionDAO proposalSubmissionDAO = ProposalSubmissionDAO.getInstance();
        // The pk range is reset to the first and last statistic, so the category and beamline
        // counts cover the same submissions as the sheet.
        proposalSubmissionFromPk = statVOs.get(0).getPk();
        proposalSubmissionToPk = statVOs.get(statVOs.size() - 1).getPk();
        List<Object[]> countByCateg =
            proposalSubmissionDAO.countByCategory(startDate, endDate, typePks, proposalSubmissionFromPk,
                                                  proposalSubmissionToPk, finalOnly, notFinalOnly);
        for (Iterator<Object[]> iterator = countByCateg.iterator(); iterator.hasNext();) {
            Object[] object = (Object[]) iterator.next();
            // Styles are copied from row 16, the first type row written above, so this relies on
            // at least one type having a count.
            summary.createRow(numRow).createCell(0).setCellValue((String) object[0]);
            // Set entry description style
            summary.getRow(numRow).getCell(0).setCellStyle(summary.getRow(16).getCell(0).getCellStyle());
            summary.getRow(numRow).createCell(1).setCellValue((Integer) object[1]);
            summary.getRow(numRow).getCell(1).setCellStyle(summary.getRow(16).getCell(1).getCellStyle());

            numRow++;
        }
        numRow++;
        summary.createRow(numRow).createCell(0).setCellValue(props.getTrimmedProperty("proposals.deadline.stats.beamlines"));
        // Set title style
        summary.getRow(numRow++).getCell((short) 0).setCellStyle(summary.getRow(12).getCell(0).getCellStyle());

        if (!isPRP) {

            // Outside TEST_PRP, beamline counts come from the DAO.
            List<Object[]> countByBeamline =
                proposalSubmissionDAO.countByBeamline(startDate, endDate, typePks, proposalSubmissionFromPk,
                                                      proposalSubmissionToPk, finalOnly, notFinalOnly);
            for (Iterator<Object[]> iterator = countByBeamline.iterator(); iterator.hasNext();) {
                Object[] object = (Object[]) iterator.next();
                summary.createRow(numRow).createCell(0).setCellValue((String) object[0]);
                // Set entry description style
                summary.getRow(numRow).getCell(0).setCellStyle(summary.getRow(16).getCell(0).getCellStyle());
                summary.getRow(numRow).createCell(1).setCellValue((Integer) object[1]);
                summary.getRow(numRow).getCell(1).setCellStyle(summary.getRow(16).getCell(1).getCellStyle());

                numRow++;
            }
        } else {
            Object[] array = listBls.toArray();
            // For TEST_PRP members, the counted pairs are sorted by ascending count and pairs with
            // zero are skipped; counts A 5, B 0 and C 2 are written as C 2, then A 5.
            Arrays.sort(array, new Comparator<Object>() {
                @Override
                public int compare(Object s1, Object s2) {
                    String[] o1 = (String[]) s1;
                    String[] o2 = (String[]) s2;
                    Integer nb1 = MISNumberUtils.toInteger(o1[1]);
                    Integer nb2 = MISNumberUtils.toInteger(o2[1]);
                    return nb1.compareTo(nb2);
                }
            });
            for (int j = 0; j < array.length; j++) {
                String[] bl = (String[]) array[j];
                if (MISNumberUtils.toInteger(bl[1]) > 0) {
                    summary.createRow(numRow).createCell(0).setCellValue(bl[0]);
                    // Set entry description style
                    summary.getRow(numRow).getCell(0).setCellStyle(summary.getRow(16).getCell(0).getCellStyle());
                    summary.getRow(numRow).createCell(1).setCellValue(MISNumberUtils.toInteger(bl[1]));
                    summary.getRow(numRow).getCell(1).setCellStyle(summary.getRow(16).getCell(1).getCellStyle());

                    numRow++;
                }
            }
        }
        summary.autoSizeColumn(0, false);
        summary.autoSizeColumn(1, false);
        summary.autoSizeColumn(2, false);
        summary.autoSizeColumn(3, false);
        ListServiceLocal listService =
            (ListServiceLocal) ServiceLocator.getInstance().getService(ListServiceLocalHome.class);
        // Generating this workbook rewrites the members of the "LATE" list: it is emptied here and
        // refilled below with the matricule of each late submission.
        ListVO listVO = listService.getList("LATE", false, true);
        listService.removeAllMembers(listVO.getPk());
        XSSFSheet lateListSheet = wb.getSheet(props.getTrimmedProperty("proposals.deadline.stats.sheet2"));
        Font fontLate = wb.createFont();
        fontLate.setFontName(lateListSheet.getRow(0).getCell(0).getCellStyle().getFont().getFontName());
        fontLate.setFontHeight(lateListSheet.getRow(0).getCell(0).getCellStyle().getFont().getFontHeight());
        if (!lateList.isEmpty()) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Start Writing late list");
            }
            isOdd = true;
            int lateListRowNum = 1;
            for (Iterator<ProposalSubmissionStatVO> iterator = lateList.iterator(); iterator.hasNext();) {
                ProposalSubmissionStatVO proposalSubmissionStatVO = iterator.next();
                listService.addMember(listVO.getPk(), proposalSubmissionStatVO.getMatricule());
                XSSFRow lateListRow = lateListSheet.createRow(lateListRowNum++);
                createCell(wb, lateListRow, 0, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getPk(), isOdd, fontLate);
                createCell(wb, lateListRow, 1, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getMainProposer(), isOdd,
                        fontLate);
                createCell(wb, lateListRow, 2, CellStyle.ALIGN_LEFT, proposalSubmissionStatVO.getMainProposerEmail(),
                        isOdd, fontLate);
                isOdd = !isOdd;
            }
            lateListSheet.autoSizeColumn(0, false);
            lateListSheet.autoSizeColumn(1, false);
            lateListSheet.autoSizeColumn(2, false);

        }
        if (!proposalsInError.isEmpty()) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Start Writing error list");
            }

            // The error sheet is created only when at least one statistic reports a file error,
            // with a "Ref.No" header styled like the late list header.
            XSSFSheet errorSheet = wb.createSheet("Proposals in error");
            isOdd = true;
            int errorListRowNum = 1;

            XSSFRow errorListRow = errorSheet.createRow(0);
            createCell(wb, errorListRow, 0, CellStyle.ALIGN_LEFT, "Ref.No", isOdd, fontLate);
            XSSFCell cellError = errorListRow.getCell(0);
            CellStyle cellStyle = lateListSheet.getRow(0).getCell(0).getCellStyle();
            cellError.setCellStyle(cellStyle);
            for (Iterator<Long> iterator = proposalsInError.iterator(); iterator.hasNext();) {
                Long pk = iterator.next();
                XSSFRow rowError = errorSheet.createRow(errorListRowNum++);
                createCell(wb, rowError, 0, CellStyle.ALIGN_LEFT, pk, isOdd, fontLate);
                isOdd = !isOdd;

            }
            errorSheet.autoSizeColumn(0, false);
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("End generating the xls file");
        }
        wb.write(outputStream);
        outputStream.flush();
        return outputStream.toByteArray();
    }

	/**
	 * Creates a value cell for a string value.
	 *
	 * @param wb
	 *            the wb
	 * @param row
	 *            the row
	 * @param column
	 *            the column
	 * @param halign
	 *            the halign
	 * @param value
	 *            the value
	 * @param isOdd
	 *            the is odd
	 * @param font
	 *            the font
	 */
	private static void createCell(XSSFWorkbook wb, XSSFRow row, int column, short halign, String value, boolean isOdd,
			Font font) {
		// Each value overload builds a fresh bordered cell through the style helper and then sets
		// its value.
		XSSFCell cell = createCell(wb, row, column, halign, isOdd, font);
		cell.setCellValue(value);
	}

	/**
	 * Creates a value cell for a long value.
	 *
	 * @param wb
	 *            the wb
	 * @param row
	 *            the row
	 * @param column
	 *            the column
	 * @param halign
	 *            the halign
	 * @param value
	 *            the value
	 * @param isOdd
	 *            the is odd
	 * @param font
	 *            the font
	 */
	private static void createCell(XSSFWorkbook wb, XSSFRow row, int column, short halign, Long value, boolean isOdd,
			Font font) {
		XSSFCell cell = createCell(wb, row, column, halign, isOdd, font);
		// The value is unboxed, so it must not be null.
		cell.setCellValue(value.longValue());
	}

	/**
	 * Creates a value cell for a date value.
	 *
	 * @param wb
	 *            the wb
	 * @param row
	 *            the row
	 * @param column
	 *            the column
	 * @param halign
	 *            the halign
	 * @param value
	 *            the value
	 * @param isOdd
	 *            the is odd
	 * @param font
	 *            the font
	 * @param dateFormat
	 *            the date format
	 */
	private static void createCell(XSSFWorkbook wb, XSSFRow row, int column, short halign, Date value, boolean isOdd,
			Font font, String dateFormat) {
		XSSFCell cell = createCell(wb, row, column, halign, isOdd, font);
		cell.setCellValue(value);
		// The date format is set on the cell's own new style, so it does not affect other cells.
		CellStyle cellStyle = cell.getCellStyle();
		CreationHelper createHelper = wb.getCreationHelper();
		cellStyle.setDataFormat(createHelper.createDataFormat().getFormat(dateFormat));

		cellStyle.setAlignment(halign);
		cell.setCellStyle(cellStyle);
	}

	/**
	 * Creates a bordered cell, with a shaded background on even rows.
	 *
	 * @param wb
	 *            the wb
	 * @param row
	 *            the row
	 * @param column
	 *            the column
	 * @param halign
	 *            the halign
	 * @param isOdd
	 *            the is odd
	 * @param font
	 *            the font
	 * @return the XSSF cell
	 */

	private static XSSFCell createCell(XSSFWorkbook wb, XSSFRow row, int column, short halign, boolean isOdd,
			Font font) {
		XSSFCell cell = row.createCell(column);
		// A new style per cell means the workbook's style count grows with the number of rows
		// times columns written.
		XSSFCellStyle cellStyle = wb.createCellStyle();
		// Only rows with isOdd false get the solid fill, which gives the alternate shading; all
		// cells get thin black borders and the given font and alignment.
		if (!isOdd) {
			XSSFColor color = new XSSFColor();
			byte[] rgb = new byte[] { (byte) 219, (byte) 229, (byte) 241 };
			color.setRgb(rgb);
			cellStyle.setFillForegroundColor(color);
			cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		}

		cellStyle.setBorderBottom(CellStyle.BORDER_THIN);
		cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		cellStyle.setBorderLeft(CellStyle.BORDER_THIN);
		cellStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		cellStyle.setBorderRight(CellStyle.BORDER_THIN);
		cellStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
		cellStyle.setBorderTop(CellStyle.BORDER_THIN);
		cellStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());

		cellStyle.setFont(font);

		cellStyle.setAlignment(halign);
		cell.setCellStyle(cellStyle);

		return cell;
	}

	/**
	 * Find all for ongoing LTP.
	 *
	 * @param withProposal
	 *            the with proposal
	 * @param withReportsProposal
	 *            the with reports proposal
	 * @param withBagReport
	 *            the with bag report
	 * @param withBeamlines
	 *            the with beamlines
	 * @param withExpGroup
	 *            the with exp group
	 * @param withRunmode
	 *            the with runmode
	 * @param withSubmitter
	 *            the with submitter
	 * @param withParticipants
	 *            the with participants
	 * @param withScientist
	 *            the with scientist
	 * @param withLaboratory
	 *            the with laboratory
	 * @param withCountry
	 *            the with country
	 * @param withPublications
	 *            the with publications
	 * @param withContinuedProposal
	 *            the with continued proposal
	 * @param withSamples
	 *            the with samples
	 * @param withTypeOfProposal
	 *            the with type of proposal
	 * @param withCategories
	 *            the with categories
	 * @param withProposalSamples
	 *            the with proposal samples
	 * @param withReviewProcessInfo
	 *            the with review process info
	 * @return the list
	 * @throws FinderException
	 *             the finder exception
	 */
	public List<ProposalSubmissionVO> findAllForOngoingLTP(boolean withProposal, boolean withReportsProposal,
			boolean withBagReport, boolean withBeamlines, boolean withExpGroup, boolean withRunmode,
			boolean withSubmitter, boolean withParticipants, boolean withScientist, boolean withLaboratory,
			boolean withCountry, boolean withPublications, boolean withContinuedProposal, boolean withSamples,
			boolean withTypeOfProposal, boolean withCategories, boolean withProposalSamples,
			boolean withReviewProcessInfo) throws FinderException {

		try {
			// Same pattern as the other finders, with a finder that takes no argument.
			Collection locals = getHome().findAllForOngoingLTP();
			ProposalSubmissionVO[] vos = getProposalSubmissionVOs(locals);
			setLinkedVOs(vos, withProposal, withReportsProposal, withBagReport, withBeamlines, withExpGroup, withRunmode,
					withSubmitter, withParticipants, withScientist, withLaboratory, withCountry, withPublications,
					withContinuedProposal, withSamples, withTypeOfProposal, withCategories, withProposalSamples,
					withReviewProcessInfo);
			return Arrays.asList(vos);
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Extract proposal submissions for review process reports.
	 *
	 * @param typeOfDocument
	 *            the type of document
	 * @param numberOfDocumentsByPdf
	 *            the number of documents by pdf
	 * @param emailAddress
	 *            the email address
	 * @param prefix
	 *            the prefix
	 * @param vos
	 *            the vos
	 * @return true, if successful
	 * @throws FinderException
	 *             the finder exception
	 * @throws Exception
	 *             the exception
	 */
	public boolean extractProposalSubmissionsForReviewProcessReports(int typeOfDocument, Integer numberOfDocumentsByPdf,
			String emailAddress, String prefix, ProposalSubmissionVO[] vos) throws FinderException, Exception {

		List<String> fileNames = new ArrayList<String>();
		Date startProcessDate = new Date();
		try {
			// Unlike extractProposalSubmissionsForReports, this mails every time generation
			// returns and does not check emailAddress; a generation failure propagates before any
			// mail is sent.
			fileNames = generateProposalsAndReportsPdfs(vos, numberOfDocumentsByPdf, prefix, typeOfDocument);
			Date endProcessDate = new Date();
			// Preparing mail notification
			String from = MISApplicationProperties.getInstance().getTrimmedProperty("email.troubleTicket");
			String[] to = new String[1];
			to[0] = emailAddress;
			String subject = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.for.report.subject");

			String message = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.for.report.body");
			for (int i = 0; i < fileNames.size(); i++) {
				// Links are rebuilt as prefix + number + ".pdf", counting from 1, the same way the
				// generated files are named.
				String fileName = prefix + (i + 1) + ".pdf";
				String mess = "\r\n\r\n\t "
						+ MISApplicationProperties.getInstance().getTrimmedProperty("proposals.for.report.url")
						+ fileName;
				message += mess;
			}
			// Adding execution time
			message += "\r\n\r\n\r\n\t- Execution start time : "
					+ MISDateUtils.dateToString(startProcessDate, "dd/MM/yyyy HH:mm:ss") + "\r\n"
					+ "\t- Execution end time : "
					+ MISDateUtils.dateToString(endProcessDate, "dd/MM/yyyy HH:mm:ss") + "\r\n\r\n";
			if (LOG.isInfoEnabled()) {
				LOG.info("Send mail to user  : " + emailAddress + " at extract reports completion");
			}
			MISMailUtils.sendMail(from, null, to, null, subject, message, false);
			// true is returned once the mail has been handed over; mail errors propagate instead.
			return true;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
}
