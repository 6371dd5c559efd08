/*
 * Reads a bulk mail request from message properties and picks one recipient path by which property
 * is set. Proposal pks are checked first, then a session pk, and otherwise a laboratory or list
 * lookup. Each path ends in a MailServiceLocal call that gets the sender settings, attachments and
 * notification subject read at the top of onMessage. Any exception, including one from number
 * parsing or an unchecked attachment cast, is logged under the subject and not rethrown.
 */
package fr.bridavo.smis.ejb.mdb;

import fr.bridavo.smis.ejb.MailServiceLocal;
import fr.bridavo.smis.ejb.MailServiceLocalHome;
import fr.bridavo.smis.ejb.ProposalServiceLocal;
import fr.bridavo.smis.ejb.ProposalServiceLocalHome;
import fr.bridavo.smis.ejb.ScientistServiceLocal;
import fr.bridavo.smis.ejb.ScientistServiceLocalHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISMailUtils.AttachedFile;
import fr.bridavo.utils.MISStringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;

/**
 * Consumer of "queue/sendEmailToList": finds the recipients of a bulk mail request
 * (MailServiceBean.sendMailForAListOrALaboOrProposalsOrASession) and hands them to the mail
 * service, which fills the text for each one and queues the mails on "queue/SendEmail", then tells
 * the sender.
 * <ul>
 * <li>proposalPks: the main proposers of the proposals (experiments kept to the round when
 * roundYear and roundMonth are given);</li>
 * <li>sessionPk: the users userPks of the session;</li>
 * <li>laboratoryPk or listPk: the scientists of the laboratory or list, less ignoredPks, plus
 * manualRecipients; in one mail to all of them when groupedEmail is set.</li>
 * </ul>
 * The text is the template flexTextpk, or else subject and body (filled with contextName). A
 * request that fails is logged.
 */
public class SendEmailToListMDB implements MessageDrivenBean, MessageListener {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = Logger.getLogger(SendEmailToListMDB.class);

    private MessageDrivenContext context;

    public void setMessageDrivenContext(MessageDrivenContext ctx) throws EJBException {
        this.context = ctx;
    }

    public void ejbCreate() {
    }

    public void ejbRemove() throws EJBException {
    }

    public void onMessage(Message message) {
        // Declared outside the try so the catch can name the mail in its log line.
        String subject = null;
        try {
            subject = message.getStringProperty("subject");
            String from = MDBUtils.getString(message, "from");
            String body = MDBUtils.getString(message, "body");
            String replyTo = MDBUtils.getString(message, "replyTo");
            // Null rather than an empty array when the property is unset or holds no usable items.
            String[] cc = MDBUtils.getListOrNull(message, "cc");
            String[] bcc = MDBUtils.getListOrNull(message, "bcc");
            String[] manualRecipients = MDBUtils.getListOrNull(message, "manualRecipients");
            // These two are read as JMS boolean properties, which give false when absent, while
            // isModeTest goes through getFlag and parses a "true" or "false" string.
            boolean withReturnReceipt = message.getBooleanProperty("withReturnReceipt");
            boolean groupedEmail = message.getBooleanProperty("groupedEmail");
            boolean isModeTest = MDBUtils.getFlag(message, "isModeTest");
            Long senderPk = MDBUtils.getLong(message, "senderPk");
            Long flexTextpk = MDBUtils.getLong(message, "flexTextpk");
            String internalComment = MDBUtils.getString(message, "internalComment");
            ArrayList<AttachedFile> attachments = null;
            // Copied into a new list. Attachments stay null when the message is not an
            // ObjectMessage or carries no object.
            if (message instanceof ObjectMessage && ((ObjectMessage) message).getObject() != null) {
                attachments = new ArrayList<AttachedFile>((List<AttachedFile>) ((ObjectMessage) message).getObject());
            }
            // A non-empty subject is appended after ": ", so subject "Beamtime" gives the
            // setting's text followed by ": Beamtime". An empty subject adds nothing.
            String notificationSubject = MISStringUtils.nvl(MISApplicationProperties.getInstance().getTrimmedProperty(
                    "send.email.subject"), "Emails sent")
                    + (MISStringUtils.isEmpty(subject) ? "" : ": " + subject);

            MailServiceLocal mailService = (MailServiceLocal) ServiceLocator.getInstance().getService(MailServiceLocalHome.class);

            // Proposals are tested before the session, so a message carrying both properties takes
            // the proposers path and sessionPk is ignored.
            Long[] proposalPks = MDBUtils.getLongList(message, "proposalPks");
            Long sessionPk = MDBUtils.getLong(message, "sessionPk");
            if (proposalPks != null) {
                // Experiments are filtered to the round only when both roundMonth and roundYear
                // parse to non-null values.
                List<ProposalVO> proposals = loadProposals(proposalPks, MDBUtils.getInteger(message, "roundMonth"), MDBUtils
                        .getInteger(message, "roundYear"));
                mailService.sendMailToMainProposers(proposals, flexTextpk, isModeTest, attachments, notificationSubject,
                        withReturnReceipt, senderPk, from, subject, body, cc, replyTo);
            } else if (sessionPk != null) {
                // The last argument is true exactly when an internal comment was sent with the
                // request.
                mailService.sendLetterToUsersForASession(sessionPk, flexTextpk, from, manualRecipients, subject, body, cc, bcc,
                        replyTo, isModeTest, MDBUtils.getLongList(message, "userPks"), attachments, internalComment,
                        withReturnReceipt, senderPk, groupedEmail, null, internalComment != null);
            } else {
                // Neither proposals nor a session: the recipients are the laboratory or list
                // scientists plus any manual addresses.
                List<ScientistVO> recipients = findScientists(message, manualRecipients);
                // Nothing was found and no manual address was given, so no mail and no
                // notification are sent.
                if (recipients.isEmpty()) {
                    LOG.warn("onMessage: no recipient for the mail '" + subject + "'");
                    return;
                }
                // One mail carries every address, instead of one mail per scientist.
                if (groupedEmail) {
                    List<String> to = new ArrayList<String>();
                    for (ScientistVO scientist : recipients) {
                        // The main email is used when present, else the personal one. A scientist
                        // with neither is left out of the address list.
                        String mail = MISStringUtils.isEmpty(scientist.getEmail()) ? scientist.getPersonalEmail() : scientist
                                .getEmail();
                        if (!MISStringUtils.isEmpty(mail)) {
                            to.add(mail);
                        }
                    }
                    mailService.sendMail(to.toArray(new String[to.size()]), from, subject, body, cc, bcc, replyTo, attachments,
                            notificationSubject, withReturnReceipt, true, true);
                } else if (flexTextpk != null && MISStringUtils.isEmpty(body)) {
                    mailService.sendMailToScientists(recipients, cc, bcc, replyTo, attachments, flexTextpk, notificationSubject,
                            withReturnReceipt);
                } else {
                    // The free subject and body go out with the raw contextName property, which
                    // may be null.
                    mailService.sendMailToScientists(recipients, from, subject, body, cc, bcc, replyTo, attachments,
                            notificationSubject, message.getStringProperty("contextName"), withReturnReceipt);
                }
            }
        } catch (Exception e) {
            LOG.error("onMessage: bulk mail '" + subject + "' not sent", e);
        }
    }

    /**
     * The proposals with their main proposer, submission, experiments and comments; the
     * experiments are kept to the round when it is given.
     */
    private List<ProposalVO> loadProposals(Long[] proposalPks, Integer roundMonth, Integer roundYear) throws Exception {
        ProposalServiceLocal proposalService = (ProposalServiceLocal) ServiceLocator.getInstance().getService(
                ProposalServiceLocalHome.class);
        List<ProposalVO> proposals = new ArrayList<ProposalVO>();
        for (int i = 0; i < proposalPks.length; i++) {
            // The booleans select which parts of the proposal are loaded, in the order of the
            // service's parameter list.
            ProposalVO proposalVO = proposalService.findProposalByPk(proposalPks[i], false, true, false, true, true, true, true,
                    true, false, true, false, false, false, false, false, false);
            // Proposals without experiments, or requests without a full round, keep their
            // experiments unchanged.
            if (roundMonth != null && roundYear != null && proposalVO.getExperiments() != null) {
                List<ExperimentVO> experiments = new ArrayList<ExperimentVO>();
                for (ExperimentVO experimentVO : proposalVO.getExperiments()) {
                    // Integer.equals is used, so an experiment whose month or year is null never
                    // matches. For round month 3, only experiments with month 3 and the same year
                    // are kept.
                    if (roundMonth.equals(experimentVO.getExperimentMonth()) && roundYear.equals(experimentVO.getExperimentYear())) {
                        experiments.add(experimentVO);
                    }
                }
                // The proposal's experiments are replaced by the filtered array, which may be
                // empty.
                proposalVO.setExperiments(experiments.toArray(new ExperimentVO[experiments.size()]));
            }
            proposals.add(proposalVO);
        }
        return proposals;
    }

    /**
     * The scientists of the laboratory or list, less the ignored ones, then the manual recipients
     * as scientists without pk.
     */
    private List<ScientistVO> findScientists(Message message, String[] manualRecipients) throws Exception {
        ScientistServiceLocal scientistService = (ScientistServiceLocal) ServiceLocator.getInstance().getService(
                ScientistServiceLocalHome.class);
        ScientistVO[] found = null;
        Long listPk = MDBUtils.getLong(message, "listPk");
        Long laboratoryPk = MDBUtils.getLong(message, "laboratoryPk");
        // A list pk takes precedence over a laboratory pk when both are sent. With neither, found
        // stays null and only manual recipients remain.
        if (listPk != null) {
            found = scientistService.findScientistByList(listPk, true, false, (Integer[]) null);
        } else if (laboratoryPk != null) {
            found = scientistService.findByLaboratory(laboratoryPk, true, false);
        }
        // Ignored pks are compared as trimmed strings against String.valueOf(pk), so "42" drops pk
        // 42 but "042" would not.
        List<String> ignored = Arrays.asList(MDBUtils.getList(message, "ignoredPks"));
        List<ScientistVO> recipients = new ArrayList<ScientistVO>();
        if (found != null) {
            for (int i = 0; i < found.length; i++) {
                // Null entries in the service result are skipped rather than causing a failure.
                if (found[i] != null && !ignored.contains(String.valueOf(found[i].getPk()))) {
                    recipients.add(found[i]);
                }
            }
        }
        if (manualRecipients != null) {
            for (int i = 0; i < manualRecipients.length; i++) {
                // Manual addresses are added after the ignore filter, so they are never dropped by
                // it, and duplicates of found scientists are kept. Each gets pk -1, an empty name
                // and obsolete set to false.
                ScientistVO manual = new ScientistVO();
                manual.setEmail(manualRecipients[i]);
                manual.setName("");
                manual.setPk(Long.valueOf(-1));
                manual.setObsolete(false);
                recipients.add(manual);
            }
        }
        return recipients;
    }
}
