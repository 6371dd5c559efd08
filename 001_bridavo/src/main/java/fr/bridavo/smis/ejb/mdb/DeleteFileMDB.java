/*
 * Deletes one file per JMS message, the path taken from the fileFullPath string property; a
 * missing or blank path is only warned about. It tells apart a file already absent, a successful
 * delete and a failed one, logging each, and lets no exception leave onMessage.
 */
package fr.bridavo.smis.ejb.mdb;

import java.io.File;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.log4j.Logger;

/**
 * Consumer of "queue/deleteFile": deletes the file named by the property fileFullPath
 * (FileUtilsAsync). A file already gone is not an error.
 */
public class DeleteFileMDB implements MessageDrivenBean, MessageListener {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = Logger.getLogger(DeleteFileMDB.class);

    private MessageDrivenContext context;

    public void setMessageDrivenContext(MessageDrivenContext ctx) throws EJBException {
        this.context = ctx;
    }

    public void ejbCreate() {
    }

    public void ejbRemove() throws EJBException {
    }

    public void onMessage(Message message) {
        // Kept outside the try so the final catch can include the path in its log message.
        String path = null;
        try {
            path = message.getStringProperty("fileFullPath");
            if (path == null || path.trim().length() == 0) {
                LOG.warn("onMessage: message without fileFullPath");
                return;
            }
            File file = new File(path);
            // Checking existence first lets an absent file be logged at debug level rather than as
            // a failure.
            if (!file.exists()) {
                LOG.debug("onMessage: " + path + " already deleted");
            } else if (file.delete()) {
                LOG.info("onMessage: " + path + " deleted");
            } else {
                LOG.error("onMessage: could not delete " + path);
            }
        } catch (Exception e) {
            LOG.error("onMessage: could not delete " + path, e);
        }
    }
}
