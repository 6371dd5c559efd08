package fr.bridavo.smis.ejb;
import fr.bridavo.smis.ejb3.service.admin.ReviewCommitteeService;
import fr.bridavo.smis.ejb3.service.reviewProcess.ReviewCommitteeDecisionService;
import fr.bridavo.smis.ejb3.service.reviewProcess.SelectedBeamlineService;
import fr.bridavo.smis.ejb3.util.Ejb3ServiceLocator;
import fr.bridavo.smis.ejb3.vos.admin.ReviewCommitteeVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.ReviewCommitteeDecisionVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlinePrelimUOVO;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineState;
import fr.bridavo.smis.ejb3.vos.reviewProcess.SelectedBeamlineVO;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.ExpGroupVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ProposalSubmissionTypeVO;
import fr.bridavo.smis.vos.ProposalSubmissionVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.MISStringUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Session bean that turns a valid proposal submission into a proposal. For TEST_PRP members it
 * also keeps the submission's selected beamlines and review committee decisions aligned across
 * process states.
 */
public class ProposalSubmissionServiceBean implements
        SessionBean {

    private static final Logger LOG = Logger
            .getLogger(ProposalSubmissionServiceBean.class);

    /**
     * the session context
     */
    private SessionContext context = null;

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

        if (proposalSubmissionVO.getExpGroupVO().getProposalSubmissionAutomaticallyValidated()) {


            String finalCategory = null;

            // the final category is the expgroup one, or else the first category of the submission
            if (proposalSubmissionVO.getExpGroupVO().getExpCategoryCode() != null) {
                finalCategory = proposalSubmissionVO.getExpGroupVO().getExpCategoryCode();
            } else {
                // Assumes the submission has at least one category code; an empty array throws
                // ArrayIndexOutOfBoundsException.
                finalCategory = proposalSubmissionVO.getCategoryCodes()[0];
            }

            boolean beamlineRequested = false;
            // For other users a requested array counts only if it has at least one non-null entry.
            // The array is then passed on unchanged, null entries included.
            if (!((AuthorizationServiceLocal) ServiceLocator.getInstance()
                    .getService(AuthorizationServiceLocalHome.class))
                    .isUserMember("TEST_PRP")) {
                if (proposalSubmissionVO.getRequestedBeamlinePks() != null) {
                    beamlines = proposalSubmissionVO.getRequestedBeamlinePks();

                    // The loop stops at the first non-null entry, so only that one is logged.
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
                // Only the first selected beamline is looked at. In this branch beamlines stays
                // null, so null beamlines are passed to finalizeProposalSubmission. The selected
                // beamlines themselves are saved there through createOrUpdateSelectedBeamlines.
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
                ExpGroupVO expgroupVo = expGroupService.findExpGroupByPk(proposalSubmissionVO.getExpGroupPk(), false, true, false, false);

                // Assumes the group has at least one beamline. If its first entry is null, a
                // one-element array holding null is passed.
                beamlines = new Long[1];
                if (expgroupVo.getBeamlineVOs().get(0) != null) {
                    beamlines[0] = ((BeamlineVO) expgroupVo.getBeamlineVOs()
                            .get(0)).getPk();
                }
            }

            // No manual count number is given, so numbering is left to the proposal service.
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

        // An invalid or already-numbered submission only logs and returns null; no exception is
        // thrown, so callers must handle a null result.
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
                // The caller principal name must be a numeric scientist pk, or Long.valueOf throws
                // NumberFormatException.
                Long userPk = Long.valueOf(this.context.getCallerPrincipal().getName());
                // Selected beamlines are saved before the proposal is created, so a failure there
                // leaves no proposal behind from this call.
                if (proposalSubmissionVO.getSelectedBeamlinePrelimUOVOs() != null) {
                    createOrUpdateSelectedBeamlines(proposalSubmissionVO, userPk);
                }
            }

            proposalVO = proposalService.createNewProposalFromProposalSubmission(
                        proposalSubmissionVO, beamLines, finalCategory, manualCountNumber);

            // The proposal pk is set before updateProposalSubmission so the link is persisted. The
            // proposal itself is attached afterwards, ahead of the PDF step.
            proposalSubmissionVO.setProposalPk(proposalVO.getPk());

            //Persists proposal in proposal submission
            updateProposalSubmission(proposalSubmissionVO);

            proposalSubmissionVO.setProposalVO(proposalVO);


            addFinalNumberToPropsbmPDFs(proposalSubmissionVO, false);

            // If addressAtFinalization not empty, send email
            if(!MISStringUtils.isEmpty(proposalSubmissionTypeVO.getEmailAddressAtFinalization()) ){
                // A mail failure is caught so the proposal is still returned. A failure of the
                // fallback mail itself is not caught and leaves the method.
                try{
                    String from=null, subject=null, body=null;
                    from = MISApplicationProperties.getInstance().getTrimmedProperty("email.user.office");
                    String[] to= new String[1];
                    to[0] = proposalSubmissionTypeVO.getEmailAddressAtFinalization();

                    String subjectTemplate = MISApplicationProperties.getInstance().getTrimmedProperty("proposals.finalNumber.email.subject");
                    String[] argsSubject = new String[1];
                    // The subject argument is the final number followed by the submission pk in
                    // brackets, e.g. X and pk 4567 give "X (4567)".
                    argsSubject[0] = proposalVO.getCategoryCodeAndCounter()+" ("+ proposalSubmissionVO.getPk() + ")";
                    subject = MISStringUtils.format(subjectTemplate, argsSubject);

                    // mainProposer stays null if no participant is flagged. Only the first flagged
                    // participant is used, and a null flag counts as not flagged.
                    String mainProposer = null;
                    boolean found = false;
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
                    // The placeholder order is: submission pk, final number, main proposer,
                    // creation date.
                    String[] argsBody = new String[4];
                    argsBody[0]=proposalSubmissionVO.getPk().toString();
                    argsBody[1]=proposalVO.getCategoryCodeAndCounter();
                    argsBody[2]=mainProposer;
                    argsBody[3]=MISDateUtils.dateToString(proposalSubmissionVO.getCreationDate());
                    body = MISStringUtils.format(message, argsBody);

                    MISMailUtils.sendMail(from, null, to, null, subject, body, false);
                }
                catch (Exception e) {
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

            Long userPk = Long.valueOf(context.getCallerPrincipal().getName());
            createOrUpdateSelectedBeamlines(proposalSubmissionVO, userPk);

        }

    }

    /**
     * Expects getSelectedBeamlinePrelimUOVOs to be non-null. The public caller does not check
     * this, unlike finalizeProposalSubmission.
     */
    private void createOrUpdateSelectedBeamlines(
            ProposalSubmissionVO proposalSubmissionVO, Long userPk)
            throws Exception {
        // populate all missing info regarding selectedBeamlines

        for (int i = 0; i < proposalSubmissionVO
                .getSelectedBeamlinePrelimUOVOs().length; i++) {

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
                    // The back link lets the saved alternative be tied to its principal.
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

        selectedBeamlineService.setSelectedBeamlines(proposalSubmissionVO
                .getPk(), SelectedBeamlineState.PRELIM_UO, selectedBeamlines);

        // The list is read back after saving, so the later states are built from the stored
        // PRELIM_UO entries. It holds entries of every state, which
        // createBeamlinesForLaterProcessStep filters by state.
        Collection<SelectedBeamlineVO> allSelectedBeamlines = Arrays
                .asList(selectedBeamlineService.findPrincipalsByProposalSubPk(
                        proposalSubmissionVO.getPk(), false, false, false));

        /*
         * Beamlines and RC decisions for the later process steps (TF, RC, UO)
         * are only created when the expgroup is not automatically validated.
         */
        if(!proposalSubmissionVO.getExpGroupVO().getProposalSubmissionAutomaticallyValidated()){
            // create is true, so every PRELIM_UO beamline gets a TF, RC and UO counterpart. An
            // existing counterpart with the same beamlineHash is reused; other existing entries of
            // that state are left out of the new collection.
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

            // Only beamline pks are read here, so the in-memory PRELIM_UO list is enough; the
            // stored pks are not needed.
            createRCDecisionsForLaterProcessStep(proposalSubmissionVO.getPk(), selectedBeamlines);
        }
    }

    private void createRCDecisionsForLaterProcessStep(
            Long proposalSubmissionPk,
            Collection<SelectedBeamlineVO> selectedBeamlinesPrelimUO)
            throws NamingException, CreateException, FinderException, Exception {
        ReviewCommitteeService rcService = (ReviewCommitteeService) Ejb3ServiceLocator
                .getInstance().getLocalService(ReviewCommitteeService.class);

        // A set is used because principals and alternatives may share beamlines, and the committee
        // lookup should see each beamline once.
        Set<Long> beamlinePkSet = new HashSet<Long>();

        // create unique set of beamlines
        for (SelectedBeamlineVO selectedBeamlineVO : selectedBeamlinesPrelimUO) {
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

        // Removing a committee from the set relies on ReviewCommitteeVO equality, so the committee
        // of a stored decision must compare equal to the one returned by findByBeamlines. The
        // linked set also keeps the lookup order for creation.
        LinkedHashSet<ReviewCommitteeVO> rcSet = new LinkedHashSet<ReviewCommitteeVO>();
        Collections.addAll(rcSet, rcVOs);

        ReviewCommitteeDecisionService rcDecService = (ReviewCommitteeDecisionService) Ejb3ServiceLocator
                .getInstance().getLocalService(ReviewCommitteeDecisionService.class);

        // find existing RC decisions
        ReviewCommitteeDecisionVO[] rcDecVOs = rcDecService.findByProposalSubmission(proposalSubmissionPk);

        if (!MISArrayUtils.isNull(rcDecVOs)) {
            // remove RC that have a decision from set
            for (ReviewCommitteeDecisionVO rcDecVO : rcDecVOs) {
                // Decisions whose committee still applies are kept, and taking them out of rcSet
                // stops a second decision being made for them. Those whose committee is gone are
                // deleted. Example: beamlines map to committees A and B, and decisions exist for B
                // and C. Then C is deleted, B is kept and A is created.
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
            rcDecService.create(newRCDecVO);
        }

    }

    private Collection<SelectedBeamlineVO> createBeamlinesForLaterProcessStep(
            Collection<SelectedBeamlineVO> allExistingBeamlines,
            SelectedBeamlineState state, boolean create) throws Exception {

        BeamlineServiceLocal blService = (BeamlineServiceLocal) ServiceLocator
                .getInstance().getService(BeamlineServiceLocalHome.class);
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
        // Alternatives are keyed alongside principals, so a PRELIM_UO principal can pick up an
        // entry that was an alternative in this state, and the reverse. A repeated hash keeps only
        // the last entry put. This loop expects getAlternativeBeamlines to be non-null.
        for (SelectedBeamlineVO selectedBeamlineVO : selectedBeamlines) {
            selectedBeamlinesSet.put(selectedBeamlineVO.beamlineHash(),
                    selectedBeamlineVO);
            for( SelectedBeamlineVO altBeamline: selectedBeamlineVO.getAlternativeBeamlines()){
                selectedBeamlinesSet.put(altBeamline.beamlineHash(), altBeamline);
            }
        }

        for (SelectedBeamlineVO selectedBeamlinePrelimUOVO : selectedBeamlinesPrelimUO) {
            SelectedBeamlinePrelimUOVO principal = (SelectedBeamlinePrelimUOVO) selectedBeamlinePrelimUOVO;
            String beamlineHash = principal.beamlineHash();

            // PRELIM_UO and the given state selectedBeamlines share the same hash code,
            // so an existing beamline of the given state is reused (cloned);
            // otherwise a new one is created from the PRELIM_UO principal if create is set

            SelectedBeamlineVO newPrincipal = selectedBeamlinesSet.remove(beamlineHash);

            // When create is false, an unmatched principal is skipped, and so are all of its
            // alternatives.
            if (newPrincipal == null) {
                if (!create) {
                    continue;
                }
            }

            if (newPrincipal == null) {
                newPrincipal = state.getVOInstance(principal, state, userPk, null);
            } else {
                // Matched entries are cloned, so the returned collection does not hand back the
                // instances read into allExistingBeamlines.
                newPrincipal = newPrincipal.clone();
            }

            newBeamlines.add(newPrincipal);

            // alternatives are taken from the PRELIM_UO principal
            for (SelectedBeamlineVO alternativeBeamline : principal.getAlternativeBeamlines()) {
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

        return newBeamlines;
    }
}
