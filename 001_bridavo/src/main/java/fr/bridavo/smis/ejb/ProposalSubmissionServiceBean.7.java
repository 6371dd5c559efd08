package fr.bridavo.smis.ejb;
import fr.bridavo.smis.vos.ListVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.MISStringUtils;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * This session bean validates, finalizes and unfinalizes proposal submissions. A failure marks the
 * container transaction rollback-only.
 */
public class ProposalSubmissionServiceBean
    implements SessionBean {
    
    private static final Logger LOG = Logger.getLogger(ProposalSubmissionServiceBean.class);

    /**
     * The context is used to mark the current transaction rollback-only on failure.
     */
    private SessionContext context = null;

    
    /**
     * Unfinalizes the proposalSubmission.
     * @param proposalSubmissionPk The proposalSubmission Pk to unfinalize
     * @throws Exception
     */
    public void unFinalizeProposalSubmission(Long proposalSubmissionPk) throws Exception{
        try {
            LOG.info("Unfinalization requested for propsbm : "  + proposalSubmissionPk);
            ProposalSubmissionVO proposalSubmissionVO = this.findProposalSubmissionByPk(proposalSubmissionPk, 
                    false, false, true, false, true, false, false, false, false, false, 
                    false, false, false, false, true, false, false, false);

            Long proposalPk = proposalSubmissionVO.getProposalPk();
            
            if(proposalPk==null){
                RemoveException r = new RemoveException("No Proposal linked to proposal submission "+proposalSubmissionPk);
                // The marker message is carried in the cause, so callers can match on
                // getCause().getMessage(), as validateProposalSubmission does.
                r.initCause(new Throwable(ProposalVO.MESSAGE_DELETE_INEXISTANT));
                throw r;
            }
            // The link is cleared and saved before the proposal is removed at the end. The old pk
            // stays in proposalPk, because the VO no longer holds it.
            proposalSubmissionVO.setProposalPk(null);
            
            this.updateProposalSubmission(proposalSubmissionVO);

            ProposalServiceLocal proposalService = (ProposalServiceLocal) ServiceLocator.getInstance()
                .getService(ProposalServiceLocalHome.class);
            
           // For a BAG continuation, the BAG group is copied onto the continued proposal. This
           // must run before removeProposal, because it reads the proposal about to be deleted.
           if(proposalSubmissionVO.getContinuationOfProposalPk()!=null && proposalSubmissionVO.getContinuationOfProposalPk().longValue()>0 && proposalSubmissionVO.getBag()){
                ProposalVO proposalVO = proposalService.findProposalByPk(proposalPk, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
                ProposalVO contProp = proposalService.findProposalByPk(proposalSubmissionVO.getContinuationOfProposalPk(), false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
                contProp.setBAGGroup(proposalVO.getBAGGroup());
                proposalService.updateProposal(contProp);
            }

            proposalService.removeProposal(proposalPk);
            
            
            // An automatically validated submission gets its PDFs moved back and is marked invalid
            // again, so it has to be validated anew. Otherwise, the final number is put on the
            // submission PDFs.
            if(Boolean.TRUE.equals(proposalSubmissionVO.getExpGroupVO().getProposalSubmissionAutomaticallyValidated()) ){
                this.movePdfFiles(proposalSubmissionVO, ProposalSubmissionVO.PdfMoveDirection.FROM_PROPOSAL);
                proposalSubmissionVO.setValid(Boolean.FALSE);
                this.updateProposalSubmission(proposalSubmissionVO);
            }else{
                this.addFinalNumberToPropsbmPDFs(proposalSubmissionVO, true);
            }
            
        } catch (Exception e){
            LOG.error("Exception", e);
            // This marks the container transaction for rollback, including the removal and the
            // update above, and then rethrows.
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
        ProposalSubmissionVO proposalSubmissionVO = this.findProposalSubmissionByPk(proposalSubmissionPk, 
                false, false, true, false, true, false, false, true, true, true, 
                false, false, false, false, true, false, false, false);
        // The submission is loaded with its participants and related data, and then finalized by
        // the overload taking the VO.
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

        // result[0] holds an error message key, or null on success. result[1] holds the category
        // code and counter, set only when the submission was finalized automatically.
        String[] result = new String[2];
        result[0] = null;
        result[1] = null;

        ProposalSubmissionVO proposalSubmissionVO=null;
        boolean compenser=false;

        try{

            boolean withParticipants=true;
            boolean withType=true;
        
        proposalSubmissionVO=findProposalSubmissionByPk(proposalSubmissionPk,false,false,false,true,true,false,false,withParticipants,true,true, false, false, false, false, withType, false, false, false);

            if(LOG.isInfoEnabled()){
                LOG.info("proposalSubmission PK : " + proposalSubmissionPk + " validation requested by user. Begin Processing.");
            }
            // This returns without moving files or marking rollback, because nothing has been
            // changed yet.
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

        // The valid flag is saved by the update in step 2, after any automatic finalization.
        proposalSubmissionVO.setValid(true);
        movePdfFiles(proposalSubmissionVO,ProposalSubmissionVO.PdfMoveDirection.FROM_TMP);
        // compenser is set only once the PDFs have been moved out of the temporary area. The file
        // move is not undone by setRollbackOnly, so each catch below moves the files back
        // FROM_PROPOSAL while this flag is set.
        compenser=true;

            // Step 1 : do we have to finalize automatically?
            ProposalVO proposalVO=null;

            // proposalVO is set only on automatic finalization. The RC mail below runs only under
            // the same condition, so proposalVO is never null there.
            if(Boolean.TRUE.equals(proposalSubmissionVO.getExpGroupVO().getProposalSubmissionAutomaticallyValidated())){
                proposalVO = finalizeProposalSubmissionAuto(proposalSubmissionVO);
                result[1] = proposalVO.getCategoryCodeAndCounter();
            }

            // Step 2 : Validate the ProposalSubmission
            updateProposalSubmission(proposalSubmissionVO);
            if(LOG.isInfoEnabled()){
                LOG.info("proposalSubmission PK : " + proposalSubmissionPk + " has been validated by user");
            }

            // Mail failures are caught here and reported to the trouble-ticket address. They do
            // not undo the validation.
            try{
                // Step 3 : Send mail to the RC list of the expgroup when the submission was finalized automatically
                if(proposalSubmissionVO.getExpGroupVO().getRcListName()!=null &&
                    Boolean.TRUE.equals(proposalSubmissionVO.getExpGroupVO().getProposalSubmissionAutomaticallyValidated())){
                    String from = null;
                    String subject = null;
                    String body = null;
                    ProposalParticipantServiceLocalHome proposalParticipantService = (ProposalParticipantServiceLocalHome)ServiceLocator.getInstance().getHome(ProposalParticipantServiceLocalHome.class);
                    ProposalParticipantServiceLocal proposalParticipantServiceLocal = proposalParticipantService.create();
                    ProposalParticipantVO [] ppVO = proposalParticipantServiceLocal.findProposalParticipantsForProposal(proposalVO.getPk(), false, false, true, true, false);
                    boolean found=false;
                    ScientistVO mainProposerVO=null;
                    // Only the first main proposer is used. If none is found, mainProposerVO stays
                    // null and the body build throws, which the catch below handles.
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
                    // There is one address per member of the RC list.
                    String [] to = new String[members.length];
                    for(int i=0;i<members.length;i++){
                        ScientistVO scientistVO = members[i];
                        to[i]=scientistVO.getEmail();
                    }
                    // The submission pk is appended to the subject template before it is formatted
                    // with the same arguments as the body.
                    subject = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.rc.email.subject")+proposalSubmissionVO.getPk();
                    String [] argsBody=null;
                    String message;
                    message=message = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.rc.email.object");
                    // In the joint ILL case, an extra template fragment is used and a seventh
                    // argument holds the joint reference. The same test is repeated at 199, so
                    // argsBody is never indexed past its size.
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


            // Coproposer mails are sent by sendMailToCoproposers, which catches its own errors.
            // The participant lookup here can still fail and roll back the validation.
            ProposalParticipantServiceLocalHome proposalParticipantService = (ProposalParticipantServiceLocalHome)ServiceLocator.getInstance().getHome(ProposalParticipantServiceLocalHome.class);
            ProposalParticipantServiceLocal proposalParticipantServiceLocal = proposalParticipantService.create();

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
        // An error whose cause message is MESSAGE_ALREADY_ASSIGNED or MESSAGE_NOT_ALLOWED is not
        // thrown. It is returned in result[0] after the transaction is marked for rollback. Any
        // other exception is rethrown.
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
                    // The main proposer, participants without an email, and those already mailed
                    // are skipped. Each one mailed is flagged and saved, so a later call mails
                    // only new coproposers.
                    if(!Boolean.TRUE.equals(ppVO[i].getMainProposer()) && !MISStringUtils.isEmpty(scientistVO.getEmail()) && !Boolean.TRUE.equals(ppVO[i].getMailSent())){
                        to[i]=scientistVO.getEmail();
                        ppVO[i].setMailSent(Boolean.TRUE);
                        proposalParticipantServiceLocal.updateProposalParticipant(ppVO[i]);
                    }
                }
                // Slots left null by skipped participants are dropped. For example, with 4
                // participants where one is the main proposer and one was already mailed, 2
                // addresses remain.
                to = (String[])MISArrayUtils.removeNullElements(to);
        
                // No mail is sent when nobody is left to receive it.
                if(to.length>0){
                    
                    subject = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.coproposers.email.subject");
                    String message = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.coproposers.email.object");
                    String [] argsBody = new String[7];
                    argsBody[0] = proposalSubmissionVO.getPk().toString();
                    argsBody[1] = proposalSubmissionVO.getTitle();
                    String mp = "";
                    // The title is prefixed only when it is not empty, giving "title name
                    // firstname" or "name firstname".
                    if(!MISStringUtils.isEmpty(mainProposerVO.getTitle()))
                        mp = mainProposerVO.getTitle().trim()+" ";
                    mp = mp + mainProposerVO.getRealNameOrName()+" "+mainProposerVO.getRealFirstNameOrFirstName();
                        argsBody[2] = mp;
                    argsBody[3] = mainProposerVO.getLaboratoryVO().getLabInstName();
                    argsBody[4] = mainProposerVO.getLaboratoryVO().getAddressAsString();
                    argsBody[5] = mainProposerVO.getEmail();
                    // The user office address is both the reply-to and the last template argument.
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
    // Lookup and naming errors are wrapped in a plain Exception. No rollback is requested here.
    try{
            return generateWholeFiles(proposalSubmissionPk, null);
    }catch(FinderException e){
            LOG.error("Could not find the ProposalSubmission. PK : " + proposalSubmissionPk, e);
            throw new Exception(e);
        } catch(NamingException e){
            LOG.error("Error NamingException ProposalSubmission. PK :  " + proposalSubmissionPk, e);
            throw new Exception(e);
            
        }
  }
}
