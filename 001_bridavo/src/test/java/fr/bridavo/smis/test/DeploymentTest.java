/*
 * Checks that every EJB home interface compiled into two packages of the module can be resolved
 * through ServiceLocator. homes() builds the list by scanning class files on disk.
 * everyHomeResolves then tries each home in turn and collects each failure as text instead of
 * stopping at the first one, so a single run reports all broken lookups together. Homes in the
 * .entities package are fetched with getHome and then probed with findByPrimaryKey. All other
 * homes go through getService.
 */
package fr.bridavo.smis.test;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bridavo.smis.ejb.ServiceLocator;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

import org.junit.Test;

/**
 * Issue 6: every home interface of the module resolves under its JNDI_NAME. Session homes are
 * created; entity homes answer findByPrimaryKey for a key that does not exist. A bean missing from
 * the descriptors fails here.
 */
public class DeploymentTest extends ContainerTestSupport {

    @Test
    public void everyHomeResolves() throws Exception {
        List<Class<?>> homes = homes();
        // The lower bound guards against a wrong classes folder or package path. Either would give
        // a near-empty list that would otherwise pass without checking anything.
        assertTrue("no home interface found", homes.size() > 100);
        Properties props = asAdmin();
        List<String> failures = new ArrayList<String>();
        for (Class<?> home : homes) {
            try {
                if (home.getPackage().getName().endsWith(".entities")) {
                    findUnknown(ServiceLocator.getInstance().getHome(props, home));
                } else {
                    ServiceLocator.getInstance().getService(props, home);
                }
            } catch (Throwable t) {
                failures.add(home.getSimpleName() + ": " + t);
            }
        }
        if (!failures.isEmpty()) {
            fail(failures.size() + " of " + homes.size() + " homes fail:\n" + String.join("\n", failures));
        }
    }

    /** findByPrimaryKey with a key no row has: an ObjectNotFoundException is the expected answer. */
    private static void findUnknown(Object home) throws Exception {
        // The search uses the public methods of the object returned by getHome. Only the first
        // findByPrimaryKey found is called, and the method then returns.
        for (Method m : home.getClass().getMethods()) {
            if (!m.getName().equals("findByPrimaryKey")) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Each argument is chosen by its parameter type: "?unknown" for String, false for
                // boolean, and Long -1 for any other type. For example, a single Long key is
                // called with -1.
                args[i] = types[i] == String.class ? "?unknown" : types[i] == boolean.class ? Boolean.FALSE : Long.valueOf(-1L);
            }
            try {
                m.invoke(home, args);
            } catch (java.lang.reflect.InvocationTargetException e) {
                // Reflection wraps whatever the finder throws. A FinderException, or a subclass
                // such as ObjectNotFoundException, counts as the right answer for an unknown key.
                // Any other cause is rethrown and recorded as a failure.
                if (!(e.getCause() instanceof FinderException)) {
                    throw e;
                }
            }
            return;
        }
        // This is reached only when the home class has no findByPrimaryKey at all.
        throw new AssertionError("no findByPrimaryKey on " + home.getClass());
    }

    /** Home interfaces of fr.bridavo.smis.ejb and fr.bridavo.smis.ejb.entities, from the classes folder. */
    private static List<Class<?>> homes() throws Exception {
        // The folder is taken from where ServiceLocator was loaded. listFiles below returns null
        // unless that location is a directory holding the package folders.
        File classes = new File(ServiceLocator.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Class<?>> homes = new ArrayList<Class<?>>();
        for (String pkg : new String[] {"fr.bridavo.smis.ejb", "fr.bridavo.smis.ejb.entities"}) {
            File[] files = new File(classes, pkg.replace('.', '/')).listFiles();
            for (File f : files) {
                String name = f.getName();
                // Only names ending in Home.class are kept. Names containing $, which are nested
                // or anonymous classes, are skipped.
                if (!name.endsWith("Home.class") || name.contains("$")) {
                    continue;
                }
                Class<?> c = Class.forName(pkg + "." + name.substring(0, name.length() - ".class".length()));
                // A class is kept only if it is an interface that extends EJBHome or EJBLocalHome.
                // Any other type whose name happens to end in Home is dropped.
                if (c.isInterface() && (EJBHome.class.isAssignableFrom(c) || EJBLocalHome.class.isAssignableFrom(c))) {
                    homes.add(c);
                }
            }
        }
        return homes;
    }
}
