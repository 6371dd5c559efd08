/*
 * Turns each JMS message into one stored-procedure call, ignoring messages whose PROC property is
 * missing or blank. It borrows a connection through DAOUtils, executes the prepared call, logs
 * elapsed milliseconds, and closes statement and connection in finally; the lifecycle methods do
 * nothing beyond keeping the context.
 */
package fr.bridavo.smis.ejb.mdb;

import fr.bridavo.smis.dao.DAOUtils;

import java.sql.CallableStatement;
import java.sql.Connection;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.log4j.Logger;

/**
 * Consumer of "queue/callStoredProc": runs the stored procedure call given in the property PROC
 * (e.g. "{call esrf_smis_datawarehouse_pkg.refreshMVs}", BatchServiceBean) on jdbc/SMIS-DS.
 * A failed call is logged.
 */
public class CallStoredProcMDB implements MessageDrivenBean, MessageListener {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = Logger.getLogger(CallStoredProcMDB.class);

    private static final String DATA_SOURCE = "jdbc/SMIS-DS";

    private MessageDrivenContext context;

    public void setMessageDrivenContext(MessageDrivenContext ctx) throws EJBException {
        this.context = ctx;
    }

    public void ejbCreate() {
    }

    public void ejbRemove() throws EJBException {
    }

    public void onMessage(Message message) {
        // Declared before the try so the catch can log the call text; it stays null if reading the
        // property throws.
        String call = null;
        Connection connection = null;
        CallableStatement statement = null;
        try {
            call = message.getStringProperty("PROC");
            // Returning here happens before any connection is opened, so the finally block finds
            // nothing to close.
            if (call == null || call.trim().length() == 0) {
                LOG.warn("onMessage: message without PROC");
                return;
            }
            long start = System.currentTimeMillis();
            connection = DAOUtils.getEnvDBConnection(DATA_SOURCE);
            statement = connection.prepareCall(call);
            statement.execute();
            LOG.info("onMessage: " + call + " done in " + (System.currentTimeMillis() - start) + " ms");
        } catch (Exception e) {
            LOG.error("onMessage: call " + call + " failed", e);
        } finally {
            // Separate try blocks let the connection close even when closing the statement fails.
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                LOG.warn(e);
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                LOG.warn(e);
            }
        }
    }
}
