package fr.bridavo.utils;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

/**
 * Sends mails over SMTP with javax.mail.
 * <p>
 * The SMTP server is given by the settings whose keys start with "mail." (passed as they are to the
 * mail session): <code>mail.smtp.host</code>, <code>mail.smtp.port</code>...
 * <p>
 * Address arguments may hold several addresses separated by "," or ";". Null or empty entries are
 * skipped; a mail without any recipient is refused with a MessagingException.
 */
public final class MISMailUtils {

    private static final Logger LOG = Logger.getLogger(MISMailUtils.class);

    private static final String CHARSET = "UTF-8";

    private MISMailUtils() {
    }

    /**
     * Sends a plain text mail.
     */
    public static void sendMail(String from, String fromName, String[] to, String replyTo, String subject, String body,
            boolean withReturnReceipt) throws MessagingException {
        sendMail(from, fromName, to, replyTo, null, null, subject, body, null, false, withReturnReceipt);
    }

    /**
     * Sends an HTML mail.
     */
    public static void sendHtmlMail(String from, String fromName, String[] to, String replyTo, String subject, String body,
            boolean withReturnReceipt) throws MessagingException {
        sendMail(from, fromName, to, replyTo, null, null, subject, body, null, true, withReturnReceipt);
    }

    /**
     * Sends a mail with copies, as plain text or HTML.
     */
    public static void sendMail(String from, String fromName, String[] to, String replyTo, String[] cc, String[] bcc,
            String subject, String body, boolean isHtml, boolean withReturnReceipt) throws MessagingException {
        sendMail(from, fromName, to, replyTo, cc, bcc, subject, body, null, isHtml, withReturnReceipt);
    }

    /**
     * Sends a mail with copies and attached files.
     *
     * @param from sender address
     * @param fromName sender name shown to the recipients, may be null
     * @param to recipients
     * @param replyTo reply address(es), may be null
     * @param cc copies, may be null
     * @param bcc blind copies, may be null
     * @param subject subject
     * @param body text of the mail
     * @param attachments files to attach, may be null
     * @param isHtml true if body is HTML
     * @param withReturnReceipt true to ask the recipients for a receipt (sent to the sender)
     * @throws MessagingException if the mail is refused or cannot be sent, or an attached file
     *             cannot be read
     */
    public static void sendMail(String from, String fromName, String[] to, String replyTo, String[] cc, String[] bcc,
            String subject, String body, List<AttachedFile> attachments, boolean isHtml, boolean withReturnReceipt)
            throws MessagingException {

        InternetAddress[] toAddresses = parseAddresses(to);
        InternetAddress[] ccAddresses = parseAddresses(cc);
        InternetAddress[] bccAddresses = parseAddresses(bcc);
        if (toAddresses.length + ccAddresses.length + bccAddresses.length == 0) {
            throw new MessagingException("No recipient for the mail with subject: " + subject);
        }

        MimeMessage message = new MimeMessage(getSession());
        if (!MISStringUtils.isEmpty(from)) {
            InternetAddress fromAddress = new InternetAddress(from.trim());
            if (!MISStringUtils.isEmpty(fromName)) {
                try {
                    fromAddress.setPersonal(fromName, CHARSET);
                } catch (UnsupportedEncodingException e) {
                    throw new MessagingException("Invalid sender name " + fromName, e);
                }
            }
            message.setFrom(fromAddress);
            if (withReturnReceipt) {
                message.setHeader("Disposition-Notification-To", fromAddress.toString());
                message.setHeader("Return-Receipt-To", fromAddress.toString());
            }
        } else {
            message.setFrom();
        }
        message.setRecipients(Message.RecipientType.TO, toAddresses);
        if (ccAddresses.length > 0) {
            message.setRecipients(Message.RecipientType.CC, ccAddresses);
        }
        if (bccAddresses.length > 0) {
            message.setRecipients(Message.RecipientType.BCC, bccAddresses);
        }
        InternetAddress[] replyToAddresses = parseAddresses(new String[] { replyTo });
        if (replyToAddresses.length > 0) {
            message.setReplyTo(replyToAddresses);
        }
        message.setSubject(MISStringUtils.nvl(subject), CHARSET);
        message.setSentDate(new Date());

        String text = MISStringUtils.nvl(body);
        String subType = isHtml ? "html" : "plain";
        if (attachments == null || attachments.isEmpty()) {
            message.setText(text, CHARSET, subType);
        } else {
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setText(text, CHARSET, subType);
            multipart.addBodyPart(textPart);
            for (AttachedFile attachment : attachments) {
                File file = attachment.getFile();
                if (file == null || !file.canRead()) {
                    throw new MessagingException("Unable to read file : " + attachment.getDirectory() + attachment.getRealName());
                }
                MimeBodyPart filePart = new MimeBodyPart();
                FileDataSource dataSource = new FileDataSource(file);
                if (!MISStringUtils.isEmpty(attachment.getMimeType())) {
                    dataSource.setFileTypeMap(new FixedTypeMap(attachment.getMimeType()));
                }
                filePart.setDataHandler(new DataHandler(dataSource));
                try {
                    filePart.setFileName(javax.mail.internet.MimeUtility.encodeText(attachment.getRealName(), CHARSET, null));
                } catch (UnsupportedEncodingException e) {
                    filePart.setFileName(attachment.getRealName());
                }
                multipart.addBodyPart(filePart);
            }
            message.setContent(multipart);
        }
        message.saveChanges();
        Transport.send(message);
        if (LOG.isInfoEnabled()) {
            LOG.info("Mail sent to " + MISStringUtils.arrayToString(toAddresses, ",") + " with subject: " + subject);
        }
    }

    /**
     * One SMTP session per mail, built from the "mail.*" settings.
     */
    private static Session getSession() {
        Properties props = new Properties();
        props.put("mail.smtp.connectiontimeout", "20000");
        props.put("mail.smtp.timeout", "20000");
        Properties settings = MISApplicationProperties.getInstance().getProperties();
        for (Iterator<Map.Entry<Object, Object>> it = settings.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Object, Object> entry = it.next();
            String key = (String) entry.getKey();
            if (key.startsWith("mail.")) {
                props.put(key, ((String) entry.getValue()).trim());
            }
        }
        return Session.getInstance(props);
    }

    /**
     * Splits every entry on "," and ";" and parses the addresses, skipping empty parts.
     */
    private static InternetAddress[] parseAddresses(String[] entries) throws AddressException {
        List<InternetAddress> addresses = new ArrayList<InternetAddress>();
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                if (MISStringUtils.isEmpty(entries[i])) {
                    continue;
                }
                String[] parts = entries[i].split("[,;]");
                for (int j = 0; j < parts.length; j++) {
                    String part = parts[j].trim();
                    if (part.length() > 0 && !"null".equals(part)) {
                        addresses.add(new InternetAddress(part, false));
                    }
                }
            }
        }
        return addresses.toArray(new InternetAddress[addresses.size()]);
    }

    /**
     * Gives the declared mime type of an attached file whatever its name.
     */
    private static class FixedTypeMap extends javax.activation.FileTypeMap {
        private final String type;

        FixedTypeMap(String type) {
            this.type = type;
        }

        public String getContentType(File file) {
            return type;
        }

        public String getContentType(String filename) {
            return type;
        }
    }

    /**
     * A file to attach to a mail: the file itself, its mime type and the name the recipients see.
     * It travels in JMS messages, so it is serializable.
     */
    public static class AttachedFile implements Serializable {

        private static final long serialVersionUID = 1L;

        private final File file;

        private final String directory;

        private final String mimeType;

        private final String realName;

        private final boolean temporary;

        /**
         * @param file the file to attach
         * @param mimeType its mime type
         * @param realName the name shown to the recipients (the file name if null)
         * @param temporary true if the file was made for this mail only and can be deleted once
         *            sent
         */
        public AttachedFile(File file, String mimeType, String realName, boolean temporary) {
            this.file = file;
            this.directory = file == null || file.getParent() == null ? "" : file.getParent() + File.separator;
            this.mimeType = mimeType;
            this.realName = realName != null ? realName : (file == null ? null : file.getName());
            this.temporary = temporary;
        }

        /**
         * A stored file, kept after sending.
         *
         * @param fileName name of the file in directory
         * @param directory folder of the file
         * @param mimeType its mime type
         * @param realName the name shown to the recipients (fileName if null)
         */
        public AttachedFile(String fileName, String directory, String mimeType, String realName) {
            this.directory = MISStringUtils.nvl(directory);
            this.file = this.directory.length() == 0 ? new File(fileName) : new File(this.directory, fileName);
            this.mimeType = mimeType;
            this.realName = realName != null ? realName : fileName;
            this.temporary = false;
        }

        public File getFile() {
            return file;
        }

        public String getDirectory() {
            return directory;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getRealName() {
            return realName;
        }

        public boolean isTemporary() {
            return temporary;
        }
    }
}
