// Stands in for the facility's mail server (SMTP): a GreenMail SMTP server on 127.0.0.1 that keeps
// every mail it receives, so that the mails the program sends can be read back.
package stubs.mail;

import java.util.Properties;

import org.apache.log4j.Logger;

import stubs.host.StandIns;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Host and port come from the settings mail.smtp.host and mail.smtp.port (127.0.0.1:3025 if not
 * set). start() may be called any number of times.
 */
public final class MailServerStandIn {

    private static final Logger LOG = Logger.getLogger(MailServerStandIn.class);

    private static GreenMail greenMail;

    private MailServerStandIn() {
    }

    public static synchronized void start() {
        if (greenMail != null) {
            return;
        }
        Properties settings = StandIns.settings();
        String host = settings.getProperty("mail.smtp.host", "127.0.0.1").trim();
        int port = Integer.parseInt(settings.getProperty("mail.smtp.port", "3025").trim());
        GreenMail server = new GreenMail(new ServerSetup(port, host, ServerSetup.PROTOCOL_SMTP));
        server.start();
        greenMail = server;
        LOG.info("SMTP stand-in listening on " + host + ":" + port);
    }

    public static synchronized void stop() {
        if (greenMail != null) {
            greenMail.stop();
            greenMail = null;
            LOG.info("SMTP stand-in stopped");
        }
    }

    /**
     * @return the running server (received mails: getReceivedMessages(), purge: purgeEmailFromAllMailboxes()),
     *         null when stopped
     */
    public static synchronized GreenMail getGreenMail() {
        return greenMail;
    }
}
