package fr.bridavo.smis.ejb.mdb;

import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.MISMailUtils.AttachedFile;
import fr.bridavo.utils.MISStringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;

/**
 * Consumer of "queue/SendEmail": sends the mail each message describes (MailServiceBean). Message
 * properties: from, to, cc, bcc (addresses joined with ";"), replyTo, subject, body, isHTML,
 * withReturnReceipt; the message object is the list of attached files, or null.
 * <p>
 * An attached file that cannot be read where it was made is looked for in the folder
 * sendEmailMDB.file.attached.directory. Temporary files (letters made for the mail) are deleted
 * once the mail is sent. A mail that cannot be sent is logged and dropped.
 */
public class SendEmailMDB implements MessageDrivenBean, MessageListener {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = Logger.getLogger(SendEmailMDB.class);

    private MessageDrivenContext context;

    public void setMessageDrivenContext(MessageDrivenContext ctx) throws EJBException {
        this.context = ctx;
    }

    public void ejbCreate() {
    }

    public void ejbRemove() throws EJBException {
    }

    public void onMessage(Message message) {
        String to = null;
        String subject = null;
        try {
            to = message.getStringProperty("to");
            subject = message.getStringProperty("subject");
            List<AttachedFile> attachments = null;
            if (message instanceof ObjectMessage) {
                attachments = (List<AttachedFile>) ((ObjectMessage) message).getObject();
            }
            attachments = resolve(attachments);

            MISMailUtils.sendMail(MDBUtils.getString(message, "from"), null, new String[] { to },
                    MDBUtils.getString(message, "replyTo"), MDBUtils.getList(message, "cc"), MDBUtils.getList(message, "bcc"),
                    subject, message.getStringProperty("body"), attachments, message.getBooleanProperty("isHTML"),
                    message.getBooleanProperty("withReturnReceipt"));

            if (attachments != null) {
                for (AttachedFile attachment : attachments) {
                    if (attachment.isTemporary() && !attachment.getFile().delete()) {
                        LOG.warn("onMessage: could not delete " + attachment.getFile());
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("onMessage: mail '" + subject + "' to " + to + " not sent", e);
        }
    }

    /**
     * Files not found where they were made are taken from the attached-files folder.
     */
    private List<AttachedFile> resolve(List<AttachedFile> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return null;
        }
        String folder = MISApplicationProperties.getInstance().getTrimmedProperty("sendEmailMDB.file.attached.directory");
        List<AttachedFile> resolved = new ArrayList<AttachedFile>();
        for (AttachedFile attachment : attachments) {
            if (attachment == null) {
                continue;
            }
            if ((attachment.getFile() == null || !attachment.getFile().canRead()) && !MISStringUtils.isEmpty(folder) && attachment.getFile() != null) {
                File candidate = new File(folder, attachment.getFile().getName());
                if (candidate.canRead()) {
                    attachment = new AttachedFile(candidate, attachment.getMimeType(), attachment.getRealName(),
                            attachment.isTemporary());
                }
            }
            resolved.add(attachment);
        }
        return resolved;
    }
}
