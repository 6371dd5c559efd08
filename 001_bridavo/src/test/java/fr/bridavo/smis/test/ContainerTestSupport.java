package fr.bridavo.smis.test;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.BeforeClass;

import stubs.host.StandIns;

/**
 * Base of the tests: boots the embedded OpenEJB container once per JVM with the server's resources
 * (stubs/server/conf/system.properties), starts the stand-ins, and gives the login properties a
 * client passes to ServiceLocator.getInstance().getService(props, XHome.class).
 */
public abstract class ContainerTestSupport {

    /** Scientist key of the seeded administrator (password in stubs users.properties). */
    public static final long ADMIN_PK = 1L;
    /** Scientist key of a plain scientist without rights. */
    public static final long USER_PK = 2L;

    /** The server's resources; tests run in the 001_bridavo module folder. */
    private static final String SERVER_SETTINGS = "../stubs/server/conf/system.properties";
    private static final String LOCAL_FACTORY = "org.apache.openejb.core.LocalInitialContextFactory";

    /** Kept open for the whole JVM: closing the boot context would not stop the container anyway. */
    private static Context bootContext;

    @BeforeClass
    public static synchronized void bootContainer() throws Exception {
        if (bootContext != null) {
            return;
        }
        StandIns.startAll();
        Properties p = new Properties();
        InputStream in = new FileInputStream(SERVER_SETTINGS);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        p.put(Context.INITIAL_CONTEXT_FACTORY, LOCAL_FACTORY);
        p.put("openejb.deployments.classpath.include", ".*/001_bridavo/target/classes/?");
        p.put("openejb.embedded.initialcontext.close", "logout");
        bootContext = new InitialContext(p);
    }

    /** Login properties for the embedded container. */
    public static Properties login(String principal, String password) {
        Properties p = new Properties();
        p.put(Context.INITIAL_CONTEXT_FACTORY, LOCAL_FACTORY);
        p.put(Context.SECURITY_PRINCIPAL, principal);
        p.put(Context.SECURITY_CREDENTIALS, password);
        return p;
    }

    /** Logged in as scientist 1, the administrator. */
    public static Properties asAdmin() {
        return login(String.valueOf(ADMIN_PK), "admin");
    }

    /** Logged in as scientist 2, who has no rights. */
    public static Properties asUser() {
        return login(String.valueOf(USER_PK), "user2");
    }
}
