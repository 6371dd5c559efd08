package fr.bridavo.smis.utils;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

/**
 *
 * Utility class to manage files.
 */
public class FileUtilsAsync {

    private static final Logger LOG = Logger.getLogger(FileUtilsAsync.class);

    public FileUtilsAsync() {
    }

    /**
     * Sends a message to the file deletion queue for the given file.
     *
     * @param fileFullPath full path of the file to delete
     * @param timeToLive message time to live in milliseconds, one day if null
     * @throws Exception
     */
    public static void deleteFileForSure(String fileFullPath, Long timeToLive) throws Exception {
        // Declared outside the try so the finally block can close whatever was opened before a
        // failure.
        Session session = null;
        Connection connection = null;
        MessageProducer producer = null;
        try {
            // Step 1. Instantiate an connection factory from JNDI
            InitialContext initialCtx = new InitialContext();
            ConnectionFactory jmsConnectionFactory = (ConnectionFactory) initialCtx.lookup("java:/XAConnectionFactory");

            // Step 2. Perform a lookup on the queue
            Queue destination = (Queue) initialCtx.lookup("queue/deleteFile");

            // Step 3. Create a JMS Connection
            connection = jmsConnectionFactory.createConnection();

            // Step 4. Create a JMS Session
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

            // Step 5. Create a JMS Message Producer
            producer = session.createProducer(destination);

            // Set time to live
            if (timeToLive != null) {
                // Milliseconds; under JMS rules 0 means the message never expires.
                producer.setTimeToLive(timeToLive);
            } else {
                // one day
                producer.setTimeToLive(86400000);
            }
            // Step 6. Create a Text Message
            TextMessage message = session.createTextMessage();
            // The message has no body; the path travels only in the "fileFullPath" string
            // property.
            message.setStringProperty("fileFullPath", fileFullPath);

            // Step 7. Send the Message
            producer.send(message);

            // Step 8. Closes Queue Resources
            producer.close();
            // JMS allows closing an already closed object, so the repeated closes in finally do
            // nothing after a normal send.
            session.close();
            connection.close();
        } finally {
            // Close failures are only logged, so they never replace an exception thrown from the
            // try block.
            try {
                if (producer != null) {
                    producer.close();
                }
            } catch (JMSException ex) {
                LOG.error("", ex);
            }
            if (session != null) {
                try {
                    session.close();
                } catch (JMSException ex) {
                    LOG.error("", ex);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (JMSException ex) {
                    LOG.error("", ex);
                }
            }
        }
    }

    /**
     * Sends a deletion message for each of the given files.
     *
     * @param fileFullPaths full paths of the files to delete
     * @param timeToLive message time to live in milliseconds, one day if null
     * @throws Exception
     */
    public static void deleteFilesForSure(final String[] fileFullPaths, Long timeToLive) throws Exception {
        // One connection per file. A failure stops the loop after earlier messages were already
        // sent, and a null array throws NullPointerException.
        for (int i = 0; i < fileFullPaths.length; i++) {
            deleteFileForSure(fileFullPaths[i], timeToLive);
        }
    }
}
