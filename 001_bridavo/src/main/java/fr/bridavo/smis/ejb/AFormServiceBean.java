/*
 * Session bean that serves the A form of an experimental session: lookups of sessions and
 * participants, saving a draft, submitting it, and checking its business rules one by one. Every
 * public method builds an EJBAccessTemplate around this bean and does its work in an
 * EJBAccessCallback. Callbacks that need other services cast the callback's parent argument back
 * to AFormServiceBean and reach the services through its private getters. save and submit first
 * pass checkCreateChangeRemoveAccess, then write, validate and mail inside one callback. A
 * BusinessException from validation marks the container transaction rollback-only, so those
 * earlier writes are not committed. The is* methods run one named rule and turn a rule failure
 * into false instead of an exception.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.businessvalidator.BusinessException;
import fr.bridavo.businessvalidator.BusinessValidator;
import fr.bridavo.smis.businessvalidators.aform.AFormBusinessValidator;
import fr.bridavo.smis.dao.AFormDAO;
import fr.bridavo.smis.ejb.utils.EJBAccessCallback;
import fr.bridavo.smis.ejb.utils.EJBAccessTemplate;
import fr.bridavo.smis.ejb.utils.aform.AFormMailer;
import fr.bridavo.smis.ejb3.service.trainings.TrainingScientistService;
import fr.bridavo.smis.ejb3.util.Ejb3ServiceLocator;
import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.SampleSheetVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Keeps no per-call state apart from the container context, so any instance can serve any call;
 * all domain state lives in the services and DAO it reaches.
 */
public class AFormServiceBean implements SessionBean {

    private static final Logger LOG = Logger.getLogger(AFormServiceBean.class);

    /**
     * Given by the container through setSessionContext before any business method runs; handed to
     * every EJBAccessTemplate and used to call setRollbackOnly on failures.
     */
    private SessionContext context = null;

    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        context = ctx;
    }

    /**
     * The lifecycle callbacks do nothing, since the bean holds no resources besides the context.
     */
    public void ejbRemove() throws EJBException, RemoteException {
    }
    public void ejbActivate() throws EJBException, RemoteException {
    }
    public void ejbPassivate() throws EJBException, RemoteException {
    }
    public void ejbCreate() throws CreateException {
    }


    /**
     * Returns the participant records the DAO finds for the given session, converted from a list
     * to an array.
     */
    public ExpSessionTempParticipantVO[] findAFormUsers(final Long expSessionPk) throws Exception {

        EJBAccessTemplate accessTemplate = new EJBAccessTemplate(LOG, context, this);

        return (ExpSessionTempParticipantVO[]) accessTemplate.execute(


        new EJBAccessCallback() {

            public Object doInEJBAccess(Object parent) throws Exception {

                AFormDAO formDAO = AFormDAO.getInstance();

                List<ExpSessionTempParticipantVO> list = formDAO.findAFormUsers(expSessionPk);
                // A null list from the DAO becomes an empty array, so callers can iterate the
                // result without a null check.
                if (list == null) return new ExpSessionTempParticipantVO[0];

                // The array is sized from the list and filled in iteration order, so element order
                // matches what the DAO returned.
                ExpSessionTempParticipantVO[] participantVOs = new ExpSessionTempParticipantVO[list.size()];
                int i = 0;
                for (ExpSessionTempParticipantVO participantVO : list) {
                    participantVOs[i] = participantVO;
                    i++;
                }

                return participantVOs;

            }

        }

        );

    }

    

    /**
     * Asks the DAO for the sessions it relates to this session and the given category and counter,
     * with the same null-to-empty and list-to-array handling as findAFormUsers.
     */
    public ExpSessionVO[] findAFormOtherSessions(final Long expSessionPk, final Long categoryPk, final Integer categoryCounter) throws Exception {

        EJBAccessTemplate accessTemplate = new EJBAccessTemplate(LOG, context, this);

        return (ExpSessionVO[]) accessTemplate.execute(

        new EJBAccessCallback() {

            public Object doInEJBAccess(Object parent) throws Exception {

                AFormDAO formDAO = AFormDAO.getInstance();

                List<ExpSessionVO> list = formDAO.findAFormOtherSessions(expSessionPk, categoryPk, categoryCounter);
                if (list == null) return new ExpSessionVO[0];

                ExpSessionVO [] expSessionVOs = new ExpSessionVO[list.size()];
                int i = 0;
                for (ExpSessionVO expSessionVO : list) {
                    expSessionVOs[i] = expSessionVO;
                    i++;
                }

                return expSessionVOs;

            }

        }

        );

    }

    /**
     * Filter-based search: category and counter, start and end date windows, beamline and run go
     * straight to AFormDAO.findPossibleSessions, and the result list is copied into an array.
     */
    public ExpSessionVO[] findAForms(
        final Long categoryPk, final Integer categoryCounter,
        final Date startsAfter, final Date startsBefore,
        final Date endsAfter, final Date endsBefore,
        final Long beamlinePk, final Long runPk
        ) throws Exception {

        EJBAccessTemplate accessTemplate = new EJBAccessTemplate(LOG, context, this);

        return (ExpSessionVO[]) accessTemplate.execute(

        new EJBAccessCallback() {

            public Object doInEJBAccess(Object parent) throws Exception {

                AFormDAO formDAO = AFormDAO.getInstance();
                List<ExpSessionVO> list =
                    formDAO.findPossibleSessions(
                        categoryPk, categoryCounter,
                        startsAfter, startsBefore,
                        endsAfter, endsBefore,
                        beamlinePk, runPk);

                if (list == null) return new ExpSessionVO[0];

                ExpSessionVO [] expSessionVOs = new ExpSessionVO[list.size()];
                int i = 0;
                for (ExpSessionVO expSessionVO : list) {
                    expSessionVOs[i] = expSessionVO;
                    i++;
                }

                return expSessionVOs;

            }

        }

        );

    }


    /**
     * User-based overload: passes the user key and the two flags to the three-argument
     * findPossibleSessions of the DAO.
     */
    public ExpSessionVO[] findAForms(final Long userPk, final boolean isMainProposer, final boolean showHiddenProposals) throws Exception {

        EJBAccessTemplate accessTemplate = new EJBAccessTemplate(LOG, context, this);

        return (ExpSessionVO[]) accessTemplate.execute(

        new EJBAccessCallback() {

            public Object doInEJBAccess(Object parent) throws Exception {

                AFormDAO formDAO = AFormDAO.getInstance();

                List<ExpSessionVO> list = formDAO.findPossibleSessions(userPk, isMainProposer, showHiddenProposals);
                if (list == null) return new ExpSessionVO[0];

                ExpSessionVO [] expSessionVOs = new ExpSessionVO[list.size()];
                int i = 0;
                for (ExpSessionVO expSessionVO : list) {
                    expSessionVOs[i] = expSessionVO;
                    i++;
                }

                return expSessionVOs;

            }

        }

        );

    }


    /**
     * Same shape as the other finders, but the rows come from findPossibleSessionsForLC for the
     * given user.
     */
    public ExpSessionVO[] findLCAForms(final Long userPk) throws Exception {

        EJBAccessTemplate accessTemplate = new EJBAccessTemplate(LOG, context, this);

        return (ExpSessionVO[]) accessTemplate.execute(

        new EJBAccessCallback() {

            public Object doInEJBAccess(Object parent) throws Exception {

                AFormDAO formDAO = AFormDAO.getInstance();

                List<ExpSessionVO> list = formDAO.findPossibleSessionsForLC(userPk);
                if (list == null) return new ExpSessionVO[0];

                ExpSessionVO [] expSessionVOs = new ExpSessionVO[list.size()];
                int i = 0;
                for (ExpSessionVO expSessionVO : list) {
                    expSessionVOs[i] = expSessionVO;
                    i++;
                }

                return expSessionVOs;

            }

        }

        );

    }



    /**
     * Finder using findPossibleSessionsForBLR with user, run and beamline keys; null from the DAO
     * gives an empty array.
     */
    public ExpSessionVO[] findBLRAForms(final Long userPk, final Long runPk, final Long beamlinePk) throws Exception {

        EJBAccessTemplate accessTemplate = new EJBAccessTemplate(LOG, context, this);

        return (ExpSessionVO[]) accessTemplate.execute(

        new EJBAccessCallback() {

            public Object doInEJBAccess(Object parent) throws Exception {

                AFormDAO formDAO = AFormDAO.getInstance();

                List<ExpSessionVO> list = formDAO.findPossibleSessionsForBLR(userPk, runPk, beamlinePk);
                if (list == null) return new ExpSessionVO[0];

                ExpSessionVO [] expSessionVOs = new ExpSessionVO[list.size()];
                int i = 0;
                for (ExpSessionVO expSessionVO : list) {
                    expSessionVOs[i] = expSessionVO;
                    i++;
                }

                return expSessionVOs;

            }

        }

        );

    }


    /**
     * Saves the draft A form: temporary participants, temporary environment, sample sheet links
     * and the session row, then checks the travel rule and mails newly added participants. The
     * session and environment are required; either participant array and the sample array may be
     * null, which skips that part.
     */
    public void save(final ExpSessionVO expSessionVO, final ExpSessionTempParticipantVO[] usersToCreateOrUpdate,
                     final ExpSessionTempParticipantVO[] usersToRemove,
                     final ExpSessionEnvironmentVO environmentVO,
                     final SampleSheetVO[] sampleSheetVOs) throws Exception {

        // These checks run before the template, so a missing argument fails without any access
        // check or write.
        MISCheckUtils.assertParam(expSessionVO, "expSessionVO");
        MISCheckUtils.assertParam(environmentVO, "environmentVO");

        try {

            EJBAccessTemplate accessTemplate = new EJBAccessTemplate(LOG, context, this);
            accessTemplate.execute(new EJBAccessCallback() {

                public Object doInEJBAccess(Object parent) throws Exception {
                    // The cast assumes the template passes back the bean given to its constructor;
                    // the private getters and the access check are reached through it.
                    AFormServiceBean serviceBean = (AFormServiceBean)parent;

                    // Collects only participants that had no key before this save, so people
                    // already on the form are not mailed again.
                    List<ExpSessionTempParticipantVO> usersToNotify = new ArrayList<ExpSessionTempParticipantVO>();

                    // access checks

                    serviceBean.checkCreateChangeRemoveAccess(expSessionVO);

                    // workflow

                    ExpSessionTempParticipantServiceLocal expSessionTempService = serviceBean.getExpSessionTempParticipantService();
                    if (usersToCreateOrUpdate != null) {
                        for (int ind = 0; ind < usersToCreateOrUpdate.length; ind++) {
                            ExpSessionTempParticipantVO participantVO = (ExpSessionTempParticipantVO)usersToCreateOrUpdate[ind];
                            // A null or zero key counts as new. Such a record is queued for mail
                            // before createOrUpdate runs, so the test reflects its state as sent
                            // by the caller.
                            if (participantVO.getPk() == null || participantVO.getPk() == 0) usersToNotify.add(participantVO);
                            expSessionTempService.createOrUpdate(participantVO);
                        }
                    }
                    if (usersToRemove != null) {
                        for (int i = 0; i < usersToRemove.length; i++) {
                            ExpSessionTempParticipantVO participantVO = (ExpSessionTempParticipantVO)usersToRemove[i];
                            // Rows without a key were never stored, so only keyed entries are
                            // removed.
                            if (participantVO.getPk() != null) expSessionTempService.removeExpSessionTempParticipant(participantVO.getPk());
                        }
                    }

                    ExpSessionTempEnvironmentServiceLocal tempEnvironmentService = serviceBean.getExpSessionTempEnvService();
                    // A null environment key means the temporary environment is created; any other
                    // key updates the existing row.
                    if (environmentVO.getPk() == null) tempEnvironmentService.create(environmentVO);
                    else tempEnvironmentService.update(environmentVO);

                    ExpSessionServiceLocal expSessionService = serviceBean.getExpSessionService();
                    SampleSheetServiceLocal sampleSheetService = serviceBean.getSampleSheetService();
                    // The current sheet set is read before the links are removed, because
                    // afterwards the count below could no longer be compared.
                    SampleSheetVO[] oldVOs = sampleSheetService.findSamplesForExpSession(expSessionVO.getPk(), false, false);
                    // All existing sample sheet links are dropped and rebuilt from sampleSheetVOs.
                    // When that array is null the session ends with none, and opmodePk is left as
                    // it was.
                    expSessionService.removeSampleSheetsOfExpSession(expSessionVO, false);
                    if (sampleSheetVOs != null) {
                        // The operating mode is cleared when the number of sheets changes or none
                        // were stored before. For example, 2 old and 3 new sheets clears it, while
                        // 2 and 2 keeps it even if the sheets differ.
                        if (oldVOs == null || oldVOs.length != sampleSheetVOs.length) expSessionVO.setOpmodePk(null);
                        for (int i = 0; i < sampleSheetVOs.length; i++) {
                            SampleSheetVO sheetVO = sampleSheetVOs[i];
                            sampleSheetService.addExpSession(sheetVO, expSessionVO, false);
                        }
                    }
                    // The save date is set before the update so that it is stored with the rest of
                    // the session.
                    expSessionVO.setLastSaveDate(new Date());
                    expSessionService.updateExpSession(expSessionVO, false);

                    // business rules
                    BusinessValidator businessValidator = new AFormBusinessValidator(expSessionVO, expSessionTempService);
                    // Only the travelOfficeAndReimbursed rule is checked on save; the full rule
                    // set waits for submit or checkAllRules.
                    businessValidator.select(new String[] {"travelOfficeAndReimbursed"});
                    businessValidator.validate();

                    // send email notifications

                    if (!usersToNotify.isEmpty()) {
                        // Mail goes out only after validation passed, so a failing rule sends
                        // nothing.
                        AFormMailer.notifyTempParticipant(usersToNotify, MISApplicationProperties.getInstance());
                    }

                    return null;
                }

            });

        } catch (BusinessException e) {
            // A rule failure marks the transaction rollback-only, so the participant, environment,
            // sample and session writes above are not committed, and the exception is rethrown to
            // the caller.
            LOG.warn("Business rule error" , e);
            context.setRollbackOnly();
            throw e;
        }

    }

    /**
     * Submits the A form: validates the whole rule set against the temporary data, turns temporary
     * participants, samples and environment into the definitive ones, marks the session submitted,
     * and mails the differences between old and new states.
     */
    public void submit(final ExpSessionVO expSessionVO) throws Exception {

        EJBAccessTemplate accessTemplate = new EJBAccessTemplate(LOG, context, this);

        try {

            accessTemplate.execute(new EJBAccessCallback() {

                public Object doInEJBAccess(Object parent) throws Exception {
                    AFormServiceBean serviceBean = (AFormServiceBean)parent;

                    // Unlike save, the parameter checks run inside the callback, and the session
                    // key is required because every lookup below uses it.
                    MISCheckUtils.assertParam(expSessionVO, "expSessionVO");
                    Long expSessionPk = expSessionVO.getPk();
                    MISCheckUtils.assertParam(expSessionPk, "expSessionPk");

                    // access checks

                    serviceBean.checkCreateChangeRemoveAccess(expSessionVO);

                    // load some objects that we'll need for business rules and mails

                    ExpSessionParticipantServiceLocal esParticipantService = serviceBean.getExpSessionParticipantService();
                    SampleSheetServiceLocal sampleSheetService = serviceBean.getSampleSheetService();

                    SampleSheetVO[] newSamples = sampleSheetService.findTempSamplesForExpSession(expSessionPk, false, false);
                    ExpSessionParticipantVO[] oldParticipants = esParticipantService.findExpSessionParticipantByExpSession(expSessionPk, true, false, false);
                    // Snapshot of the session taken before its fields are changed below, so the
                    // mailer can compare the values before and after submission.
                    ExpSessionVO oldExpSessionVO = new ExpSessionVO();
                    MISBeanUtils.copyBeanProperties(expSessionVO, oldExpSessionVO);
                    // Definitive samples are read before their links are replaced further down;
                    // they become the old side of the mail comparison.
                    SampleSheetVO[] oldSamples = sampleSheetService.findSamplesForExpSession(expSessionPk, false, false);

                    ExpSessionTempEnvironmentServiceLocal tempEnvironmentService = getExpSessionTempEnvService();
                    // The temporary environment is read here and later copied into the definitive
                    // record.
                    ExpSessionEnvironmentVO tempEnvironmentVO = tempEnvironmentService.findExpSessionTempEnvironmentByExpSession(expSessionPk, false);

                    // business rules
                    ExpSessionTempParticipantServiceLocal esTempParticipantServ = serviceBean.getExpSessionTempParticipantService();
                    // The validator receives the session, the temporary participant service and
                    // the temporary samples, and is given the training service and temporary
                    // environment through setters.
                    AFormBusinessValidator businessValidator = new AFormBusinessValidator(expSessionVO, esTempParticipantServ, newSamples);
                    businessValidator.setTrainingScientistService((TrainingScientistService)Ejb3ServiceLocator.getInstance().getLocalService(TrainingScientistService.class));
                    businessValidator.setExpSessionEnvironmentVO(tempEnvironmentVO);
                    // Full rule set, the same list as in checkAllRules. Validation runs before any
                    // write in this callback, so a failing rule stops the submission before
                    // anything is changed.
                    businessValidator.select(new String[] {"reimbursedUsers", "allUsersHaveDates", "usersDefined", "samples", "safetyTraining", "environment", "bmfsgFormSubmitted"});
                    businessValidator.validate();

                    // workflow
                    esTempParticipantServ.submitTempParticipantsForAForm(expSessionVO);

                    // create or update samples for session

                    expSessionVO.setFormASubmitted(Boolean.TRUE);
                    ExpSessionServiceLocal expSessionServ = getExpSessionService();
                    // Submitting the travel and A form comments and setting the submission date
                    // all change the VO before the single updateExpSession call that stores them.
                    expSessionVO.submitTravelComment();
                    expSessionVO.submitAFormComment();
                    expSessionVO.setLastSubmissionDate(new Date());
                    expSessionServ.updateExpSession(expSessionVO, false);

                    // Existing definitive sample links are removed and rebuilt from the temporary
                    // samples read earlier, so the submitted set matches what was validated.
                    expSessionServ.removeSampleSheetsOfExpSession(expSessionVO, true);
                    for (int i = 0; i < newSamples.length; i++) {
                        SampleSheetVO sheetVO = newSamples[i];
                        sampleSheetService.addExpSession(sheetVO, expSessionVO, true);
                    }

                    // environment

                    ExpSessionEnvironmentServiceLocal environmentService = getExpSessionEnvService();

                    // create new record out of the tmp one
                    ExpSessionEnvironmentVO newEnvironmentVO = new ExpSessionEnvironmentVO();
                    // The new definitive environment starts as a property copy of the temporary
                    // one; its key is then set by the branch below.
                    MISBeanUtils.copyBeanProperties(tempEnvironmentVO, newEnvironmentVO);

                    // does environment record already exist?
                    ExpSessionEnvironmentVO oldEnvironmentVO;
                    // A missing definitive environment raises ObjectNotFoundException, which is
                    // treated here the same as a null result.
                    try {
                        oldEnvironmentVO = environmentService.findExpSessionEnvironmentByExpSession(expSessionPk, false);
                    } catch (ObjectNotFoundException ex) {
                        oldEnvironmentVO = null;
                    }
                    // If a record exists, its key is reused and the row updated; otherwise the key
                    // is cleared so a new row is created. For example, an existing record with key
                    // 7 makes the copy take key 7 and update that row.
                    if (oldEnvironmentVO != null) {
                        newEnvironmentVO.setPk(oldEnvironmentVO.getPk());
                        environmentService.updateExpSessionEnvironment(newEnvironmentVO);
                    } else {
                        newEnvironmentVO.setPk(null);
                        environmentService.createExpSessionEnvironment(newEnvironmentVO);
                    }

                    // send mails
                    AFormMailer formMailer = new AFormMailer(expSessionVO,
                            oldExpSessionVO, newSamples, oldSamples, oldParticipants, esParticipantService,
                            oldEnvironmentVO, newEnvironmentVO);
                    // The mailer gets both old and new versions of the session, samples,
                    // participants and environment. The old environment is null on first
                    // submission.
                    formMailer.notifySubmission();

                    return null;
                }

            });

        } catch (BusinessException e) {
            // Same handling as in save: a failing rule rolls back the whole submission and reaches
            // the caller unchanged.
            LOG.warn("Business rule error" , e);
            context.setRollbackOnly();
            throw e;
        }

    }

    /**
     * Runs the full submission rule set on values supplied by the caller instead of stored ones,
     * and throws BusinessException on the first failure. It runs no access check and writes
     * nothing.
     */
    public void checkAllRules(final ExpSessionVO expSessionVO, final ExpSessionTempParticipantVO[] tempParticipants,
            final SampleSheetVO[] samples, final ExpSessionEnvironmentVO environmentVO) throws Exception {

        // business rules
        MISCheckUtils.assertParam(expSessionVO, "expSessionVO");
        MISCheckUtils.assertParam(expSessionVO.getPk(), "expSessionVOPk");

        EJBAccessTemplate accessTemplate = new EJBAccessTemplate(LOG, context, this);
        accessTemplate.execute(new EJBAccessCallback() {

            public Object doInEJBAccess(Object parent) throws Exception {
                AFormServiceBean serviceBean = (AFormServiceBean)parent;

                // The participant service is passed as null because the participants are given
                // directly through setTempParticipants.
                AFormBusinessValidator businessValidator = new AFormBusinessValidator(expSessionVO, null, samples);
                businessValidator.setTempParticipants(tempParticipants);
                businessValidator.setExpSessionEnvironmentVO(environmentVO);
                businessValidator.setTrainingScientistService((TrainingScientistService)Ejb3ServiceLocator.getInstance().getLocalService(TrainingScientistService.class));
                businessValidator.select(new String[] {"reimbursedUsers", "allUsersHaveDates", "usersDefined",
                        "samples", "safetyTraining", "environment", "bmfsgFormSubmitted"});
                businessValidator.validate();

                return null;
            }

        });

    }

    /**
     * Checks only the usersDefined rule on the supplied participants and reports the outcome as a
     * boolean.
     */
    public boolean isUsersDefined(final ExpSessionVO expSessionVO,
            final ExpSessionTempParticipantVO[] tempParticipants) throws Exception {

        // business rules
        MISCheckUtils.assertParam(expSessionVO, "expSessionVO");
        MISCheckUtils.assertParam(expSessionVO.getPk(), "expSessionVOPk");

        EJBAccessTemplate accessTemplate = new EJBAccessTemplate(LOG, context, this);
        Object res = accessTemplate.execute(new EJBAccessCallback() {

            public Object doInEJBAccess(Object parent) throws Exception {
                AFormServiceBean serviceBean = (AFormServiceBean)parent;

                serviceBean.getExpSessionTempParticipantService();

                // Two-argument constructor: the rule works on the supplied participant array, not
                // on stored records.
                AFormBusinessValidator validator = new AFormBusinessValidator(expSessionVO, tempParticipants);
                validator.select(new String[] { "usersDefined" });
                try {
                    validator.validate();
                } catch (BusinessException ex) {
                    return Boolean.FALSE;
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug("isUsersDefined: rule is valid");
                }
                return Boolean.TRUE;
            }

        });

        // The callback returns only Boolean values, so this unboxing cannot meet another type.
        return ((Boolean)res).booleanValue();
    }

    /**
     * Same pattern as isUsersDefined for the allUsersHaveDates rule.
     */
    public boolean isAllUsersHaveDates(final ExpSessionVO expSessionVO,
            final ExpSessionTempParticipantVO[] tempParticipants) throws Exception {

        // business rules
        MISCheckUtils.assertParam(expSessionVO, "expSessionVO");
        MISCheckUtils.assertParam(expSessionVO.getPk(), "expSessionVOPk");

        EJBAccessTemplate accessTemplate = new EJBAccessTemplate(LOG, context, this);
        Object res = accessTemplate.execute(new EJBAccessCallback() {

            public Object doInEJBAccess(Object parent) throws Exception {
                AFormServiceBean serviceBean = (AFormServiceBean)parent;

                serviceBean.getExpSessionTempParticipantService();

                AFormBusinessValidator validator = new AFormBusinessValidator(expSessionVO, tempParticipants);
                validator.select(new String[] { "allUsersHaveDates" });
                try {
                    validator.validate();
                } catch (BusinessException ex) {
                    return Boolean.FALSE;
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug("isAllUsersHaveDates: rule is valid");
                }
                return Boolean.TRUE;
            }

        });

        return ((Boolean)res).booleanValue();
    }

    /**
     * Checks the samples rule. Unlike the other is* methods, it takes no sample argument and reads
     * the temporary samples stored for the session.
     */
    public boolean isSamplesValid(final ExpSessionVO expSessionVO) throws Exception {
        // business rules
        MISCheckUtils.assertParam(expSessionVO, "expSessionVO");
        MISCheckUtils.assertParam(expSessionVO.getPk(), "expSessionVOPk");

        EJBAccessTemplate accessTemplate = new EJBAccessTemplate(LOG, context, this);
        Object res = accessTemplate.execute(new EJBAccessCallback() {

            public Object doInEJBAccess(Object parent) throws Exception {
                AFormServiceBean serviceBean = (AFormServiceBean)parent;

                SampleSheetServiceLocal sampleSheetService = serviceBean.getSampleSheetService();
                // The session key asserted above is what the temporary samples are fetched by.
                SampleSheetVO[] tempSamples = sampleSheetService.findTempSamplesForExpSession(expSessionVO.getPk(), false, false);

                AFormBusinessValidator validator = new AFormBusinessValidator(expSessionVO, null, tempSamples);
                validator.select(new String[] { "samples" });
                try {
                    validator.validate();
                } catch (BusinessException ex) {
                    return Boolean.FALSE;
                }

                return Boolean.TRUE;
            }

        });

        return ((Boolean)res).booleanValue();
    }

    /**
     * Runs only the reimbursedUsers rule on the supplied participants and returns false when it
     * fails.
     */
    public boolean isMaxUserReimbursedValid(final ExpSessionVO expSessionVO,
            final ExpSessionTempParticipantVO[] tempParticipants) throws Exception {
        // business rules
        MISCheckUtils.assertParam(expSessionVO, "expSessionVO");
        MISCheckUtils.assertParam(expSessionVO.getPk(), "expSessionVOPk");

        EJBAccessTemplate accessTemplate = new EJBAccessTemplate(LOG, context, this);
        Object res = accessTemplate.execute(new EJBAccessCallback() {

            public Object doInEJBAccess(Object parent) throws Exception {
                AFormServiceBean serviceBean = (AFormServiceBean)parent;

                serviceBean.getExpSessionTempParticipantService();

                AFormBusinessValidator validator = new AFormBusinessValidator(expSessionVO, tempParticipants);
                validator.select(new String[] { "reimbursedUsers" });
                try {
                    validator.validate();
                } catch (BusinessException ex) {
                    return Boolean.FALSE;
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug("isMaxUserReimbursedValid: rule is valid");
                }
                return Boolean.TRUE;
            }

        });

        return ((Boolean)res).booleanValue();

    }

    /**
     * Runs only the environment rule on the environment the caller passes in.
     */
    public boolean isEnvironmentOk(final ExpSessionVO expSessionVO,
            final ExpSessionEnvironmentVO environmentVO) throws Exception {

        // business rules
        MISCheckUtils.assertParam(expSessionVO, "expSessionVO");
        MISCheckUtils.assertParam(expSessionVO.getPk(), "expSessionVOPk");

        EJBAccessTemplate accessTemplate = new EJBAccessTemplate(LOG, context, this);
        Object res = accessTemplate.execute(new EJBAccessCallback() {

            public Object doInEJBAccess(Object parent) throws Exception {

                // One-argument constructor; the environment is the only other input the selected
                // rule is given.
                AFormBusinessValidator validator = new AFormBusinessValidator(expSessionVO);
                validator.setExpSessionEnvironmentVO(environmentVO);
                validator.select(new String[] { "environment" });
                try {
                    validator.validate();
                } catch (BusinessException ex) {
                    return Boolean.FALSE;
                }

                return Boolean.TRUE;
            }

        });

        return ((Boolean)res).booleanValue();
    }

    /**
     * Asks the authorization service whether the current user may manage this A form. Every
     * failure path marks the transaction rollback-only and ends in AccessDeniedException, so a
     * failed bean creation or lookup denies access as well.
     */
    private void checkCreateChangeRemoveAccess(ExpSessionVO expSessionVO) throws AccessDeniedException {
        try {
            AuthorizationServiceLocal autService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);

            autService.checkUserRightToManageAForm(expSessionVO);

        } catch (AccessDeniedException ex) {
            // A plain denial is logged as a warning and rethrown unchanged.
            LOG.warn("Access denied for user" , ex);
            context.setRollbackOnly();
            throw ex;
        } catch (CreateException ex) {
            LOG.error("Could not create one of the needed beans" , ex);
            context.setRollbackOnly();
            throw new AccessDeniedException("Could not create one of the needed beans");
        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans" , ex);
            context.setRollbackOnly();
            throw new AccessDeniedException("Could not look up one of the needed beans");
        }
    }

    /**
     * Each private getter looks the home up through ServiceLocator and creates a new local bean on
     * every call; nothing is cached in this bean.
     */
    private ExpSessionTempEnvironmentServiceLocal getExpSessionTempEnvService() throws NamingException, CreateException, RemoteException {
        ExpSessionTempEnvironmentServiceLocalHome home =
            (ExpSessionTempEnvironmentServiceLocalHome)ServiceLocator.getInstance().getHome(ExpSessionTempEnvironmentServiceLocalHome.class);
        return home.create();
    }

    private ExpSessionEnvironmentServiceLocal getExpSessionEnvService() throws NamingException, CreateException, RemoteException {
        ExpSessionEnvironmentServiceLocalHome home =
            (ExpSessionEnvironmentServiceLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEnvironmentServiceLocalHome.class);
        return home.create();
    }

    private ExpSessionTempParticipantServiceLocal getExpSessionTempParticipantService() throws NamingException, CreateException, RemoteException {
        ExpSessionTempParticipantServiceLocalHome home =
            (ExpSessionTempParticipantServiceLocalHome)ServiceLocator.getInstance().getHome(ExpSessionTempParticipantServiceLocalHome.class);
        return home.create();
    }

    private ExpSessionParticipantServiceLocal getExpSessionParticipantService() throws NamingException, CreateException, RemoteException {
        ExpSessionParticipantServiceLocalHome home =
            (ExpSessionParticipantServiceLocalHome)ServiceLocator.getInstance().getHome(ExpSessionParticipantServiceLocalHome.class);
        return home.create();
    }

    private ExpSessionServiceLocal getExpSessionService() throws NamingException, CreateException, RemoteException {
        ExpSessionServiceLocalHome home =
            (ExpSessionServiceLocalHome)ServiceLocator.getInstance().getHome(ExpSessionServiceLocalHome.class);
        return home.create();
    }

    private SampleSheetServiceLocal getSampleSheetService() throws NamingException, CreateException, RemoteException {
        SampleSheetServiceLocalHome home =
            (SampleSheetServiceLocalHome)ServiceLocator.getInstance().getHome(SampleSheetServiceLocalHome.class);
        return home.create();
    }

}
