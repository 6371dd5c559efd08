package fr.bridavo.smis.ejb.utils;

import fr.bridavo.businessvalidator.BusinessException;
import fr.bridavo.smis.ejb.AccessDeniedException;

import javax.ejb.SessionContext;

import org.apache.log4j.Logger;

/**
 * Runs a callback for a session bean and handles its failures the same way everywhere:
 * <ul>
 * <li>BusinessException: rethrown untouched; the bean decides whether a broken rule rolls back
 * (save and submit do, the rule checks do not).</li>
 * <li>AccessDeniedException: already logged where it was raised; the transaction is marked
 * rollback-only and the exception rethrown.</li>
 * <li>any other exception: logged as an error with the bean's logger, the transaction marked
 * rollback-only and the exception rethrown unchanged.</li>
 * </ul>
 */
public class EJBAccessTemplate {

    private final Logger log;
    private final SessionContext context;
    private final Object parent;

    /**
     * @param log the bean's logger
     * @param context the bean's session context, used to mark rollback
     * @param parent the bean, passed to the callback
     */
    public EJBAccessTemplate(Logger log, SessionContext context, Object parent) {
        this.log = log;
        this.context = context;
        this.parent = parent;
    }

    public Object execute(EJBAccessCallback callback) throws Exception {
        try {
            return callback.doInEJBAccess(parent);
        } catch (BusinessException e) {
            throw e;
        } catch (AccessDeniedException e) {
            setRollbackOnly();
            throw e;
        } catch (Exception e) {
            log.error("EJB access failed: " + e.getMessage(), e);
            setRollbackOnly();
            throw e;
        }
    }

    private void setRollbackOnly() {
        try {
            if (context != null) context.setRollbackOnly();
        } catch (IllegalStateException e) {
            // no transaction to mark (method run without one)
            log.debug("setRollbackOnly: " + e.getMessage());
        }
    }

}
