// Stands in for the JBoss entity container's store-before-find: before a finder runs, JBoss stores
// (ejbStore) the entity instances used in the same transaction, as EJB 2.1 asks of bean-managed
// persistence; OpenEJB's BMP container stores them only at commit.
package stubs.host;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;

import javax.ejb.EntityBean;
import javax.transaction.TransactionSynchronizationRegistry;

import org.apache.openejb.InterfaceType;
import org.apache.openejb.OpenEJBException;
import org.apache.openejb.ProxyInfo;
import org.apache.openejb.core.Operation;
import org.apache.openejb.core.ThreadContext;
import org.apache.openejb.core.entity.EntityContainer;
import org.apache.openejb.core.entity.EntityInstanceManager;
import org.apache.openejb.core.transaction.TransactionPolicy.TransactionSynchronization;
import org.apache.openejb.loader.SystemInstance;
import org.apache.openejb.spi.SecurityService;

/**
 * The BMP container (META-INF/stubs/service-jar.xml): remembers, per transaction, the instances
 * created or called in it and, before a finder, runs their commit-time store (the instance
 * manager's synchronization, which skips removed instances); a finder called from such a store
 * (e.g. by an ejbStore that mails) does not store again.
 */
public class StoreBeforeFindEntityContainer extends EntityContainer {

    /** Transaction resource: the instance keys used in the transaction (a {@link Used}). */
    private static final Object USED = StoreBeforeFindEntityContainer.class.getName();
    /** EntityInstanceManager.Key(deploymentId, primaryKey): the resource key of an instance's synchronization. */
    private static final Constructor<?> KEY;

    static {
        try {
            KEY = Class.forName(EntityInstanceManager.class.getName() + "$Key").getDeclaredConstructor(Object.class, Object.class);
            KEY.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public StoreBeforeFindEntityContainer(Object id, SecurityService securityService, int poolSize) throws OpenEJBException {
        super(id, securityService, poolSize);
    }

    @Override
    public void ejbStore_If_No_Transaction(ThreadContext callContext, EntityBean bean) throws Exception {
        if (callContext.getCurrentOperation() == Operation.BUSINESS) {
            used(callContext.getBeanContext().getDeploymentID(), callContext.getPrimaryKey());
        }
        super.ejbStore_If_No_Transaction(callContext, bean);
    }

    @Override
    protected ProxyInfo createEJBObject(Method callMethod, Object[] args, ThreadContext callContext, InterfaceType type)
            throws OpenEJBException {
        ProxyInfo created = super.createEJBObject(callMethod, args, callContext, type);
        used(callContext.getBeanContext().getDeploymentID(), created.getPrimaryKey());
        return created;
    }

    @Override
    protected Object findMethod(Method callMethod, Object[] args, ThreadContext callContext, InterfaceType type)
            throws OpenEJBException {
        TransactionSynchronizationRegistry tx = registry();
        Used used = tx.getTransactionKey() == null ? null : (Used) tx.getResource(USED);
        if (used != null && !used.storing && !tx.getRollbackOnly()) {
            used.storing = true;
            try {
                for (Object key : used.toArray()) {
                    TransactionSynchronization instance = (TransactionSynchronization) tx.getResource(key);
                    if (instance != null) {
                        instance.beforeCompletion();
                    }
                }
            } finally {
                used.storing = false;
            }
        }
        return super.findMethod(callMethod, args, callContext, type);
    }

    private static void used(Object deploymentId, Object primaryKey) throws OpenEJBException {
        TransactionSynchronizationRegistry tx = registry();
        if (tx.getTransactionKey() == null || primaryKey == null) {
            return;
        }
        Used used = (Used) tx.getResource(USED);
        if (used == null) {
            used = new Used();
            tx.putResource(USED, used);
        }
        try {
            used.add(KEY.newInstance(deploymentId, primaryKey));
        } catch (ReflectiveOperationException e) {
            throw new OpenEJBException(e);
        }
    }

    private static TransactionSynchronizationRegistry registry() {
        return SystemInstance.get().getComponent(TransactionSynchronizationRegistry.class);
    }

    /** The instance keys used in a transaction, and whether their store before a finder is running. */
    private static final class Used extends LinkedHashSet<Object> {
        private static final long serialVersionUID = 1L;
        boolean storing;
    }
}
