/*
 * Sends HTML mails for A-form events. For a submission, an instance is built with the before and
 * after state. notifySubmission reloads the session and mails a printout to the office and local
 * contacts, user information to the users, and the environment printout to local contacts. It then
 * runs a change alerter driven by an XML rules file when one is configured. notifyTempParticipant
 * is static and mails each new user, loading each session only once. Every mail goes through send,
 * which logs a failure instead of throwing, so one bad address does not stop the others; load
 * failures still propagate.
 */
package fr.bridavo.smis.ejb.utils.aform;

import fr.bridavo.doalerter.core.ComparableObject;
import fr.bridavo.doalerter.core.DataObjectAlerterFactory;
import fr.bridavo.doalerter.core.DataObjectContext;
import fr.bridavo.smis.ejb.ExpSessionParticipantServiceLocal;
import fr.bridavo.smis.ejb.ExpSessionServiceLocal;
import fr.bridavo.smis.ejb.ExpSessionServiceLocalHome;
import fr.bridavo.smis.ejb.ProposalParticipantServiceLocal;
import fr.bridavo.smis.ejb.ProposalParticipantServiceLocalHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.SampleSheetVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.utils.MailUtils;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.MISStringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * Mails sent when an A-form is saved with new users or submitted. Mails are sent from
 * email.noreply with the office of the proposal as reply address; a mail that cannot be sent is
 * logged and does not undo the A-form work.
 */
public class AFormMailer {

    private static final Logger LOG = Logger.getLogger(AFormMailer.class);

    /**
     * Group name under which the alerter context properties are stored and looked up.
     */
    private static final String MAILER = "aform.mailer";

    /**
     * The session as submitted; only its pk is used to reload the full session.
     */
    private final ExpSessionVO expSessionVO;

    private final ExpSessionVO oldExpSessionVO;

    private final SampleSheetVO[] newSamples;

    private final SampleSheetVO[] oldSamples;

    /**
     * Only counted, for the "before" users figure in the change header.
     */
    private final ExpSessionParticipantVO[] oldParticipants;

    private final ExpSessionParticipantServiceLocal esParticipantService;

    private final ExpSessionEnvironmentVO oldEnvironmentVO;

    private final ExpSessionEnvironmentVO newEnvironmentVO;

    /**
     * @param expSessionVO the submitted session
     * @param oldExpSessionVO the session before the submission
     * @param newSamples the submitted samples
     * @param oldSamples the samples before the submission
     * @param oldParticipants the users before the submission
     * @param esParticipantService service giving the submitted users
     * @param oldEnvironmentVO the environment before the submission, null if none
     * @param newEnvironmentVO the submitted environment
     */
    public AFormMailer(ExpSessionVO expSessionVO, ExpSessionVO oldExpSessionVO, SampleSheetVO[] newSamples,
            SampleSheetVO[] oldSamples, ExpSessionParticipantVO[] oldParticipants,
            ExpSessionParticipantServiceLocal esParticipantService, ExpSessionEnvironmentVO oldEnvironmentVO,
            ExpSessionEnvironmentVO newEnvironmentVO) {
        this.expSessionVO = expSessionVO;
        this.oldExpSessionVO = oldExpSessionVO;
        this.newSamples = newSamples;
        this.oldSamples = oldSamples;
        this.oldParticipants = oldParticipants;
        this.esParticipantService = esParticipantService;
        this.oldEnvironmentVO = oldEnvironmentVO;
        this.newEnvironmentVO = newEnvironmentVO;
    }

    /**
     * Mails the A-form printout to the office and the local contacts, the user information to the
     * users, the environment printout to the local contacts, and what changed (setting
     * aform.path.doaxml) to the office when the A-form had been submitted before and to the
     * chemistry lab when it is needed.
     */
    public void notifySubmission() throws Exception {
        MISApplicationProperties properties = MISApplicationProperties.getInstance();
        // The session is reloaded by pk so that participants, experiment, proposal and local
        // contacts are all present, whatever the caller's value object holds.
        ExpSessionVO session = loadSession(expSessionVO.getPk());
        ProposalVO proposalVO = session.getExperimentVO().getProposalVO();
        ExpSessionParticipantVO[] participants = esParticipantService.findExpSessionParticipantByExpSession(session.getPk(),
                true, false, false);
        // An empty array replaces null so that the user loop and the count in the change header
        // both work.
        if (participants == null) {
            participants = new ExpSessionParticipantVO[0];
        }
        String office = officeMail(proposalVO);
        String localContacts = MailUtils.scientistsMails(session.getLocalContacts());
        String title = title(session);
        String from = properties.getTrimmedProperty("email.noreply");

        // The office is both a recipient and the reply address.
        send(from, new String[] { office, localContacts }, office, "A-form submitted: " + title,
                new AFormPrintout(session, participants).buildPrintout());

        List<String> users = new ArrayList<String>();
        for (int i = 0; i < participants.length; i++) {
            // A user with no scientist found, given or loaded, yields null and gets no mail.
            String mail = participantMail(participants[i].getProposalParticipantVO(), participants[i].getProposalParticipantPk());
            if (mail != null) {
                users.add(mail);
            }
        }
        // The users' mail is skipped entirely when no participant has an address.
        if (!users.isEmpty()) {
            send(from, users.toArray(new String[users.size()]), office, "Your experiment " + title,
                    new AFormUsersAttachment(session).buildUserMailAttachment());
        }

        // Sent only when the local contacts have an address and an environment was submitted.
        if (localContacts != null && newEnvironmentVO != null) {
            send(from, new String[] { localContacts }, office, "A-form environment: " + title,
                    new LocalContactPrintout(newEnvironmentVO, participants).buildPrintout());
        }

        String xmlPath = properties.getTrimmedProperty("aform.path.doaxml");
        // Change alerting runs only when the setting names a rules file. Its failure is caught
        // here so notifySubmission does not throw after the earlier mails were sent.
        if (!MISStringUtils.isEmpty(xmlPath)) {
            try {
                notifyChanges(xmlPath, session, participants, office, from, title);
            } catch (Exception e) {
                LOG.error("notifySubmission: changes of session " + session.getPk() + " not mailed", e);
            }
        }
    }

    private void notifyChanges(String xmlPath, ExpSessionVO session, ExpSessionParticipantVO[] participants, String office,
            String from, String title) throws Exception {
        List comparableObjects = new ArrayList();
        // Each pair is compared as old against new. The old environment may be null when none
        // existed before submission.
        comparableObjects.add(new ComparableObject(oldExpSessionVO, expSessionVO));
        comparableObjects.add(new ComparableObject(oldEnvironmentVO, newEnvironmentVO));

        DataObjectContext context = new DataObjectContext();
        context.addProperty(MAILER, "title", "A-form changes: " + title);
        // Null arrays count as 0. For example, 2 old users, 3 now, no old samples and 5 new gives
        // "Users: 2 before, 3 now. Samples: 0 before, 5 now."
        context.addProperty(MAILER, "header", "<p>A-form of " + title + " submitted.</p><p>Users: "
                + (oldParticipants == null ? 0 : oldParticipants.length) + " before, " + participants.length + " now. Samples: "
                + (oldSamples == null ? 0 : oldSamples.length) + " before, " + (newSamples == null ? 0 : newSamples.length)
                + " now.</p>");
        context.addProperty(MAILER, "from", from);
        context.addProperty(MAILER, "reply-to", office);
        // the office hears of the changes when the A-form had been submitted before
        if (oldExpSessionVO != null && Boolean.TRUE.equals(oldExpSessionVO.getFormASubmitted())) {
            context.addProperty(MAILER, "office-to", office);
        }
        // The chemistry address is always put in the context, from the email.chemistry setting.
        context.addProperty(MAILER, "chemistry-to", MISApplicationProperties.getInstance().getTrimmedProperty("email.chemistry"));

        // The leading slash makes the path absolute on the classpath rather than relative to this
        // class's package.
        InputStream input = getClass().getResourceAsStream("/" + xmlPath);
        try {
            InputSource inputSource = new InputSource(input);
            // The system id lets the XML parser resolve relative references in the rules file
            // against its own path.
            inputSource.setSystemId(xmlPath);
            DataObjectAlerterFactory.getInstance().create(inputSource, comparableObjects, context).execute();
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Mails each new user of a saved A-form the information on the experiment.
     *
     * @param usersToNotify the new users (ExpSessionTempParticipantVO)
     * @param properties the settings
     */
    public static void notifyTempParticipant(List usersToNotify, MISApplicationProperties properties) throws Exception {
        // Caches sessions by pk, so several new users of one session trigger only one load.
        Map<Long, ExpSessionVO> sessions = new HashMap<Long, ExpSessionVO>();
        for (int i = 0; i < usersToNotify.size(); i++) {
            ExpSessionTempParticipantVO user = (ExpSessionTempParticipantVO) usersToNotify.get(i);
            String mail = participantMail(user.getProposalParticipantVO(), user.getProposalParticipantPk());
            // A user without an address or a session pk is skipped with a warning, and the loop
            // goes on to the next one.
            if (mail == null || user.getExpSessionPk() == null) {
                LOG.warn("notifyTempParticipant: no mail address or session for proposal participant "
                        + user.getProposalParticipantPk());
                continue;
            }
            ExpSessionVO session = sessions.get(user.getExpSessionPk());
            if (session == null) {
                session = loadSession(user.getExpSessionPk());
                sessions.put(user.getExpSessionPk(), session);
            }
            // The reply address follows each session's own proposal, so users of different
            // proposals may get different offices.
            send(properties.getTrimmedProperty("email.noreply"), new String[] { mail },
                    officeMail(session.getExperimentVO().getProposalVO()), "You are a user of the experiment " + title(session),
                    new AFormUsersAttachment(session).buildUserMailAttachment());
        }
    }

    private static ExpSessionVO loadSession(Long sessionPk) throws Exception {
        ExpSessionServiceLocal expSessionService = (ExpSessionServiceLocal) ServiceLocator.getInstance().getService(
                ExpSessionServiceLocalHome.class);
        // with participants, experiment and proposal, local contacts
        return expSessionService.findSessionByPk(sessionPk, false, true, true, false, true, false, false);
    }

    /**
     * The address of the scientist of a proposal participant, loaded when not given.
     */
    private static String participantMail(ProposalParticipantVO participant, Long participantPk) throws Exception {
        // The scientist already attached to the participant is used first. Only when there is
        // none, and a pk is given, is the participant loaded. With neither, the result is null.
        ScientistVO scientist = participant == null ? null : participant.getScientistVO();
        if (scientist == null && participantPk != null) {
            ProposalParticipantServiceLocal service = (ProposalParticipantServiceLocal) ServiceLocator.getInstance().getService(
                    ProposalParticipantServiceLocalHome.class);
            scientist = service.findProposalParticipantByPk(participantPk, false, false, true, false, false).getScientistVO();
        }
        return scientist == null ? null : MailUtils.scientistsMails(new ScientistVO[] { scientist });
    }

    private static String officeMail(ProposalVO proposalVO) {
        // CRG is tested first, so a proposal that is both CRG and industrial goes to the CRG
        // office. A proposal that is neither goes to the user office.
        String key = proposalVO.isCRG() ? "email.crg.office" : (proposalVO.isIndustrial() ? "email.industry.office"
                : "email.user.office");
        return MISApplicationProperties.getInstance().getTrimmedProperty(key);
    }

    private static String title(ExpSessionVO session) {
        // Built as category code and counter, then " on " and the beamline name, then " from " and
        // the start date. Without a beamline the name part is empty.
        return session.getExperimentVO().getProposalVO().getCategoryCodeAndCounter() + " on "
                + (session.getExperimentVO().getBeamlineVO() == null ? "" : session.getExperimentVO().getBeamlineVO().getName())
                + " from " + MISDateUtils.dateToString(session.getStartDate());
    }

    private static void send(String from, String[] to, String replyTo, String subject, String body) {
        // Exceptions are swallowed after logging with all recipients, so callers always continue
        // with their next mail.
        try {
            MISMailUtils.sendHtmlMail(from, null, to, replyTo, subject, body, false);
        } catch (Exception e) {
            LOG.error("A-form mail '" + subject + "' not sent to " + MISStringUtils.arrayToString(to), e);
        }
    }
}
