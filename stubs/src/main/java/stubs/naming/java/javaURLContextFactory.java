// Stands in for the JBoss naming service: resolves the JBoss-style names the code looks up
// (java:jdbc/SMIS-DS, java:/XAConnectionFactory, queue/...) to the resources OpenEJB declares.
package stubs.naming.java;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

import org.apache.openejb.loader.SystemInstance;
import org.apache.openejb.spi.ContainerSystem;

/**
 * URL context factory for the "java" scheme, found through java.naming.factory.url.pkgs=stubs.naming.
 * OpenEJB's naming context hands it the names it cannot resolve itself; they are looked up again
 * under openejb/Resource/, where OpenEJB binds the resources of system.properties.
 */
public class javaURLContextFactory implements ObjectFactory {

    /** Guards against OpenEJB calling back into this factory while it resolves a name. */
    private static final ThreadLocal<Boolean> RESOLVING = new ThreadLocal<Boolean>();

    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> env) throws Exception {
        if (name == null && obj == null) {
            // the java: root context itself: OpenEJB's own (the session contexts are bound there)
            return new org.apache.openejb.core.ivm.naming.java.javaURLContextFactory()
                    .getObjectInstance(obj, name, nameCtx, env);
        }
        String url = obj instanceof String ? (String) obj : (name != null ? name.toString() : null);
        if (url == null || Boolean.TRUE.equals(RESOLVING.get())) {
            return null;
        }
        if (url.startsWith("java:")) {
            url = url.substring("java:".length());
        }
        while (url.startsWith("/")) {
            url = url.substring(1);
        }
        ContainerSystem containerSystem = SystemInstance.get().getComponent(ContainerSystem.class);
        if (containerSystem == null || url.length() == 0) {
            return null;
        }
        RESOLVING.set(Boolean.TRUE);
        try {
            return containerSystem.getJNDIContext().lookup("openejb/Resource/" + url);
        } catch (NamingException e) {
            return null;
        } finally {
            RESOLVING.remove();
        }
    }
}
