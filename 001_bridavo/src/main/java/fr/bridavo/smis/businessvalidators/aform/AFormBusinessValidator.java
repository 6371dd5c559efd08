/*
 * Checks an experiment session's A-form one rule at a time; checkRule picks the rule by name, and
 * each failing rule throws a BusinessException keyed by that name. The participant rules share
 * getParticipants, which reads the session's participants through the participant service at most
 * once and keeps the result in tempParticipants for the rules that follow. The proposal is taken
 * from the experiment already loaded in the session when possible; otherwise it is looked up
 * through the experiment and BMF/SGF services. The environment and the training service come only
 * from their setters, so they must be set before running the rules that read them.
 */
package fr.bridavo.smis.businessvalidators.aform;

import fr.bridavo.businessvalidator.BusinessException;
import fr.bridavo.businessvalidator.BusinessValidator;
import fr.bridavo.smis.ejb.ExpSessionTempParticipantServiceLocal;
import fr.bridavo.smis.ejb.ExperimentServiceLocal;
import fr.bridavo.smis.ejb.ExperimentServiceLocalHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.ejb3.service.bmfsgf.BmfsgFormService;
import fr.bridavo.smis.ejb3.service.trainings.SafetyTrainingConstants;
import fr.bridavo.smis.ejb3.service.trainings.TrainingScientistService;
import fr.bridavo.smis.ejb3.util.Ejb3ServiceLocator;
import fr.bridavo.smis.ejb3.vos.bmfsgf.BmfsgFormVO;
import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.SampleSheetVO;

import org.apache.log4j.Logger;

/**
 * The A-form rules, run by name (see getRuleNames). The participants are the temporary ones given
 * to the constructor or setTempParticipants, or else those stored for the session, read through
 * the participant service; without either there are none.
 * <ul>
 * <li>reimbursedUsers: no more participants flagged reimbursed than the session allows
 * (ExpSessionVO.reimbursedDays, the PL_NO_REMB count; unset allows none).</li>
 * <li>allUsersHaveDates: every participant who is not a remote user has an arrival and a departure
 * date, the arrival not after the departure.</li>
 * <li>usersDefined: at least one participant, and each one linked to a proposal participant.</li>
 * <li>samples: at least one sample sheet, unless the proposal's category says sample sheets are
 * not required.</li>
 * <li>safetyTraining: at least one participant whose safety training is still valid on the
 * departure date (the same check as the submission of the participants; those without a valid
 * training are dropped there).</li>
 * <li>environment: an environment is given, and each need it declares comes with its details
 * (laser: class and wavelength; dry ice: weight and when; deuterium: volume).</li>
 * <li>bmfsgFormSubmitted: when the environment needs the animal facility, the proposal's BMF/SGF
 * form exists and one of its steps is submitted.</li>
 * <li>travelOfficeAndReimbursed: a participant who books through the travel office is a
 * reimbursed one.</li>
 * </ul>
 */
public class AFormBusinessValidator extends BusinessValidator {

    private static final Logger LOG = Logger.getLogger(AFormBusinessValidator.class);

    /**
     * Each constant is both the name the caller asks checkRule for and the key put into the
     * BusinessException that the rule throws.
     */
    public static final String RULE_REIMBURSED_USERS = "reimbursedUsers";
    public static final String RULE_ALL_USERS_HAVE_DATES = "allUsersHaveDates";
    public static final String RULE_USERS_DEFINED = "usersDefined";
    public static final String RULE_SAMPLES = "samples";
    public static final String RULE_SAFETY_TRAINING = "safetyTraining";
    public static final String RULE_ENVIRONMENT = "environment";
    public static final String RULE_BMFSG_FORM_SUBMITTED = "bmfsgFormSubmitted";
    public static final String RULE_TRAVEL_OFFICE_AND_REIMBURSED = "travelOfficeAndReimbursed";

    /**
     * Returned by getRuleNames. A new rule needs an entry here and a branch in checkRule, or
     * checkRule rejects its name.
     */
    private static final String[] RULE_NAMES = { RULE_REIMBURSED_USERS, RULE_ALL_USERS_HAVE_DATES, RULE_USERS_DEFINED,
            RULE_SAMPLES, RULE_SAFETY_TRAINING, RULE_ENVIRONMENT, RULE_BMFSG_FORM_SUBMITTED,
            RULE_TRAVEL_OFFICE_AND_REIMBURSED };

    /** Months a safety training stays valid, as in the participant submission. */
    private static final int TRAINING_VALIDITY_MONTHS = 12;

    /**
     * Read by the reimbursement rule, for its reimbursedDays limit, and by every lookup of the
     * proposal and participants.
     */
    private final ExpSessionVO expSessionVO;
    private final ExpSessionTempParticipantServiceLocal tempParticipantService;
    /**
     * Not final because three paths write it: a constructor, setTempParticipants, or
     * getParticipants caching what the service returned. It may hold null entries, and
     * getParticipants drops them.
     */
    private ExpSessionTempParticipantVO[] tempParticipants;
    /**
     * A null or empty array makes the samples rule depend on the proposal category.
     */
    private final SampleSheetVO[] samples;
    /**
     * Left null, the environment rule fails and the BMF/SGF rule passes without any check.
     */
    private ExpSessionEnvironmentVO expSessionEnvironmentVO;
    /**
     * Only the safety training rule calls it, so it must be set before that rule runs.
     */
    private TrainingScientistService trainingScientistService;

    /**
     * With no participants and no service, every participant rule sees an empty list, so
     * usersDefined and safetyTraining fail.
     */
    public AFormBusinessValidator(ExpSessionVO expSessionVO) {
        this(expSessionVO, (ExpSessionTempParticipantServiceLocal) null, null);
    }

    /**
     * The participants are set after delegating, so the service stays null and is never asked.
     */
    public AFormBusinessValidator(ExpSessionVO expSessionVO, ExpSessionTempParticipantVO[] tempParticipants) {
        this(expSessionVO, (ExpSessionTempParticipantServiceLocal) null, null);
        this.tempParticipants = tempParticipants;
    }

    public AFormBusinessValidator(ExpSessionVO expSessionVO, ExpSessionTempParticipantServiceLocal tempParticipantService) {
        this(expSessionVO, tempParticipantService, null);
    }

    /**
     * @param tempParticipantService reads the session's stored participants when none are set
     * @param samples the sample sheets checked by the "samples" rule
     */
    public AFormBusinessValidator(ExpSessionVO expSessionVO, ExpSessionTempParticipantServiceLocal tempParticipantService,
            SampleSheetVO[] samples) {
        this.expSessionVO = expSessionVO;
        this.tempParticipantService = tempParticipantService;
        this.samples = samples;
    }

    public void setTempParticipants(ExpSessionTempParticipantVO[] tempParticipants) {
        this.tempParticipants = tempParticipants;
    }

    public void setExpSessionEnvironmentVO(ExpSessionEnvironmentVO expSessionEnvironmentVO) {
        this.expSessionEnvironmentVO = expSessionEnvironmentVO;
    }

    public void setTrainingScientistService(TrainingScientistService trainingScientistService) {
        this.trainingScientistService = trainingScientistService;
    }

    /**
     * Returns the shared static array itself, so a caller that changed an element would change it
     * for every validator.
     */
    protected String[] getRuleNames() {
        return RULE_NAMES;
    }

    /**
     * An unknown name throws IllegalArgumentException rather than BusinessException, so it is not
     * reported as a failed business rule.
     */
    protected void checkRule(String ruleName) throws BusinessException {
        if (LOG.isDebugEnabled()) LOG.debug("checkRule: " + ruleName);
        if (RULE_REIMBURSED_USERS.equals(ruleName)) checkReimbursedUsers();
        else if (RULE_ALL_USERS_HAVE_DATES.equals(ruleName)) checkAllUsersHaveDates();
        else if (RULE_USERS_DEFINED.equals(ruleName)) checkUsersDefined();
        else if (RULE_SAMPLES.equals(ruleName)) checkSamples();
        else if (RULE_SAFETY_TRAINING.equals(ruleName)) checkSafetyTraining();
        else if (RULE_ENVIRONMENT.equals(ruleName)) checkEnvironment();
        else if (RULE_BMFSG_FORM_SUBMITTED.equals(ruleName)) checkBmfsgFormSubmitted();
        else if (RULE_TRAVEL_OFFICE_AND_REIMBURSED.equals(ruleName)) checkTravelOfficeAndReimbursed();
        else throw new IllegalArgumentException("Unknown business rule: " + ruleName);
    }

    //////////////////////////////////////////////
    // Rules
    //////////////////////////////////////////////

    private void checkReimbursedUsers() throws BusinessException {
        // Counts only participants whose reimbursed flag is Boolean.TRUE; a null flag counts as
        // not reimbursed.
        int reimbursed = 0;
        ExpSessionTempParticipantVO[] participants = getParticipants();
        for (int i = 0; i < participants.length; i++) {
            if (Boolean.TRUE.equals(participants[i].getReimbursed())) reimbursed++;
        }
        // An unset reimbursedDays gives a limit of 0. Example: 3 reimbursed participants with
        // reimbursedDays 2 fail with "3 participants are reimbursed, at most 2 allowed".
        int max = (expSessionVO.getReimbursedDays() == null) ? 0 : expSessionVO.getReimbursedDays().intValue();
        if (reimbursed > max) {
            throw new BusinessException(RULE_REIMBURSED_USERS, reimbursed + " participants are reimbursed, at most " + max
                    + " allowed for this session");
        }
    }

    private void checkAllUsersHaveDates() throws BusinessException {
        ExpSessionTempParticipantVO[] participants = getParticipants();
        for (int i = 0; i < participants.length; i++) {
            ExpSessionTempParticipantVO participant = participants[i];
            // Remote users are skipped entirely, so they may have one date, both dates, or none.
            if (Boolean.TRUE.equals(participant.getRemoteUser())) continue;
            if (participant.getArrival() == null || participant.getDeparture() == null) {
                throw new BusinessException(RULE_ALL_USERS_HAVE_DATES, "Participant " + describe(participant)
                        + " has no arrival or departure date");
            }
            // Date.after is strict, so an arrival equal to the departure passes.
            if (participant.getArrival().after(participant.getDeparture())) {
                throw new BusinessException(RULE_ALL_USERS_HAVE_DATES, "Participant " + describe(participant)
                        + " arrives after departure");
            }
        }
    }

    private void checkUsersDefined() throws BusinessException {
        ExpSessionTempParticipantVO[] participants = getParticipants();
        if (participants.length == 0) {
            throw new BusinessException(RULE_USERS_DEFINED, "No participant is defined for the session");
        }
        for (int i = 0; i < participants.length; i++) {
            ExpSessionTempParticipantVO participant = participants[i];
            ProposalParticipantVO proposalParticipant = participant.getProposalParticipantVO();
            // A participant counts as linked through either its own proposalParticipantPk or the
            // pk of its nested proposal participant. It fails only when both are missing.
            if (participant.getProposalParticipantPk() == null
                    && (proposalParticipant == null || proposalParticipant.getPk() == null)) {
                throw new BusinessException(RULE_USERS_DEFINED, "Participant " + describe(participant)
                        + " is not a proposal participant");
            }
        }
    }

    private void checkSamples() throws BusinessException {
        // Any non-empty array passes without looking at the proposal.
        if (samples != null && samples.length > 0) return;
        ProposalVO proposalVO = getLoadedProposal();
        ExpCategoryVO categoryVO = (proposalVO == null) ? null : proposalVO.getCategoryVO();
        // Only an explicit FALSE on the category waives the sheets. A missing proposal, a missing
        // category or a null flag all still require at least one sheet.
        if (categoryVO != null && Boolean.FALSE.equals(categoryVO.getSampleSheetRequired())) return;
        throw new BusinessException(RULE_SAMPLES, "No sample sheet is defined for the session");
    }

    private void checkSafetyTraining() throws BusinessException {
        ExpSessionTempParticipantVO[] participants = getParticipants();
        for (int i = 0; i < participants.length; i++) {
            ExpSessionTempParticipantVO participant = participants[i];
            // Participants with no scientist key cannot be checked. They are skipped, and so they
            // never satisfy the rule.
            Long scientistPk = getScientistPk(participant);
            if (scientistPk == null) continue;
            boolean trainingOk;
            // Remote users are checked against the remote user training list, everyone else
            // against the user list, in both cases at their departure date.
            if (Boolean.TRUE.equals(participant.getRemoteUser())) {
                trainingOk = trainingScientistService.checkValidity(SafetyTrainingConstants.getTrainingsForRemoteUser(),
                        scientistPk, TRAINING_VALIDITY_MONTHS, participant.getDeparture());
            } else {
                trainingOk = trainingScientistService.checkValidity(SafetyTrainingConstants.getTrainingsForUser(),
                        scientistPk, TRAINING_VALIDITY_MONTHS, participant.getDeparture());
            }
            // The first participant with a valid training is enough. An empty participant list, or
            // a list where no one qualifies, falls through to the exception.
            if (trainingOk) return;
        }
        throw new BusinessException(RULE_SAFETY_TRAINING, "No participant has a valid safety training");
    }

    private void checkEnvironment() throws BusinessException {
        ExpSessionEnvironmentVO env = expSessionEnvironmentVO;
        if (env == null) {
            throw new BusinessException(RULE_ENVIRONMENT, "The environment of the session is not declared");
        }
        // Each detail is required only when its flag is Boolean.TRUE, and a detail made only of
        // blanks counts as missing (see isEmpty).
        if (Boolean.TRUE.equals(env.getNeedsLaser()) && (isEmpty(env.getLaserClass()) || isEmpty(env.getLaserWavelength()))) {
            throw new BusinessException(RULE_ENVIRONMENT, "A laser is needed: its class and wavelength are required");
        }
        if (Boolean.TRUE.equals(env.getNeedsDryIce()) && (isEmpty(env.getDryIceWeight()) || isEmpty(env.getDryIceWhen()))) {
            throw new BusinessException(RULE_ENVIRONMENT, "Dry ice is needed: its weight and when it is needed are required");
        }
        if (Boolean.TRUE.equals(env.getDeuteriumPresent()) && isEmpty(env.getDeuteriumVolume())) {
            throw new BusinessException(RULE_ENVIRONMENT, "Deuterium is present: its volume is required");
        }
    }

    private void checkBmfsgFormSubmitted() throws BusinessException {
        // With no environment, or an animal facility flag that is not TRUE, the rule passes
        // without reading any form.
        if (expSessionEnvironmentVO == null || !Boolean.TRUE.equals(expSessionEnvironmentVO.getNeedsAnimalFacility())) return;
        ProposalVO proposalVO = getLoadedProposal();
        BmfsgFormVO formVO = (proposalVO == null) ? null : proposalVO.getBmfsgFormVO();
        // The form already loaded with the proposal is used first. Only when it is absent is the
        // proposal key resolved and the form read through the remote service.
        if (formVO == null) {
            Long proposalPk = getProposalPk();
            if (proposalPk == null) {
                throw new BusinessException(RULE_BMFSG_FORM_SUBMITTED, "The proposal of the session is not known");
            }
            try {
                BmfsgFormService formService = (BmfsgFormService) Ejb3ServiceLocator.getInstance().getRemoteService(BmfsgFormService.class);
                formVO = formService.findByProposalPk(proposalPk);
            } catch (Exception e) {
                // Any lookup or service failure is logged and reported as this rule failing, so
                // the caller gets a BusinessException and not a system exception.
                LOG.error("checkBmfsgFormSubmitted: cannot read the BMF/SGF form of proposal " + proposalPk, e);
                throw new BusinessException(RULE_BMFSG_FORM_SUBMITTED, "The BMF/SGF form cannot be read");
            }
        }
        // A missing form fails, and so does a form with neither step marked final.
        if (formVO == null || !(formVO.getFinalStep1() || formVO.getFinalStep2())) {
            throw new BusinessException(RULE_BMFSG_FORM_SUBMITTED, "The animal facility is needed: the BMF/SGF form must be submitted");
        }
    }

    private void checkTravelOfficeAndReimbursed() throws BusinessException {
        ExpSessionTempParticipantVO[] participants = getParticipants();
        for (int i = 0; i < participants.length; i++) {
            ExpSessionTempParticipantVO participant = participants[i];
            // Only the pairing of travel office without reimbursement fails. A reimbursed
            // participant who does not use the travel office passes.
            if (Boolean.TRUE.equals(participant.getUseTravelOffice()) && !Boolean.TRUE.equals(participant.getReimbursed())) {
                throw new BusinessException(RULE_TRAVEL_OFFICE_AND_REIMBURSED, "Participant " + describe(participant)
                        + " uses the travel office but is not reimbursed");
            }
        }
    }

    //////////////////////////////////////////////
    // Helpers
    //////////////////////////////////////////////

    /**
     * The given participants, else the stored ones (read once), else none; null entries dropped.
     */
    private ExpSessionTempParticipantVO[] getParticipants() throws BusinessException {
        // The service is asked only when no participants were given and the session has a key. A
        // null answer leaves the field null, so the next rule asks again.
        if (tempParticipants == null && tempParticipantService != null && expSessionVO != null && expSessionVO.getPk() != null) {
            try {
                tempParticipants = tempParticipantService.findExpSessionTempParticipantByExpSession(expSessionVO.getPk(), true, false);
            } catch (Exception e) {
                LOG.error("getParticipants: cannot read the participants of session " + expSessionVO.getPk(), e);
                // The key "participants" is not one of the rule names, so a caller can tell a read
                // failure apart from a rule failure.
                throw new BusinessException("participants", "The participants of the session cannot be read");
            }
        }
        // Builds a new array on each call in two passes, first counting and then copying the
        // non-null entries in order. Example: {a, null, b} gives {a, b}.
        if (tempParticipants == null) return new ExpSessionTempParticipantVO[0];
        int count = 0;
        for (int i = 0; i < tempParticipants.length; i++) {
            if (tempParticipants[i] != null) count++;
        }
        ExpSessionTempParticipantVO[] result = new ExpSessionTempParticipantVO[count];
        count = 0;
        for (int i = 0; i < tempParticipants.length; i++) {
            if (tempParticipants[i] != null) result[count++] = tempParticipants[i];
        }
        return result;
    }

    /**
     * Looks only at objects already loaded and calls no service. A null session, experiment or
     * proposal gives null.
     */
    private ProposalVO getLoadedProposal() {
        ExperimentVO experimentVO = (expSessionVO == null) ? null : expSessionVO.getExperimentVO();
        return (experimentVO == null) ? null : experimentVO.getProposalVO();
    }

    /**
     * The proposal of the session, from the loaded experiment or else read through the experiment.
     */
    private Long getProposalPk() {
        // Tries in order the experiment's proposalPk, then the pk of its loaded proposal, then
        // loads the experiment by the session's experimentPk. A failed load is logged and gives
        // null, which checkBmfsgFormSubmitted reports as an unknown proposal.
        if (expSessionVO == null) return null;
        ExperimentVO experimentVO = expSessionVO.getExperimentVO();
        if (experimentVO != null) {
            if (experimentVO.getProposalPk() != null) return experimentVO.getProposalPk();
            if (experimentVO.getProposalVO() != null) return experimentVO.getProposalVO().getPk();
        }
        if (expSessionVO.getExperimentPk() == null) return null;
        try {
            ExperimentServiceLocal experimentService =
                (ExperimentServiceLocal) ServiceLocator.getInstance().getService(ExperimentServiceLocalHome.class);
            ExperimentVO loaded = experimentService.findExperimentByPk(expSessionVO.getExperimentPk(), false, false, false, false, false);
            return (loaded == null) ? null : loaded.getProposalPk();
        } catch (Exception e) {
            LOG.error("getProposalPk: cannot read experiment " + expSessionVO.getExperimentPk(), e);
            return null;
        }
    }

    private static Long getScientistPk(ExpSessionTempParticipantVO participant) {
        ProposalParticipantVO proposalParticipant = participant.getProposalParticipantVO();
        return (proposalParticipant == null) ? null : proposalParticipant.getScientistPk();
    }

    /**
     * Prefers the scientist key. Otherwise it uses the participant's own pk, which prints as "(pk
     * null)" when that is unset.
     */
    private static String describe(ExpSessionTempParticipantVO participant) {
        Long scientistPk = getScientistPk(participant);
        if (scientistPk != null) return "(scientist " + scientistPk + ")";
        return "(pk " + participant.getPk() + ")";
    }

    /**
     * Text made only of whitespace counts as empty, so "  " does not satisfy a required detail.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

}
