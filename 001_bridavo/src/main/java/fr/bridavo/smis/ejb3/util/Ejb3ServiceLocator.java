package fr.bridavo.smis.ejb3.util;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Finds the EJB3 services deployed in the same container. Each service is bound under the fully
 * qualified name of its business interface (openejb.jndiname.format={interfaceClass}). A failed
 * lookup is thrown as an unchecked IllegalStateException.
 */
public class Ejb3ServiceLocator {

	private static final Logger LOG = Logger.getLogger(Ejb3ServiceLocator.class);

	private static final Ejb3ServiceLocator INSTANCE = new Ejb3ServiceLocator();

	private Ejb3ServiceLocator() {
	}

	public static Ejb3ServiceLocator getInstance() {
		return INSTANCE;
	}

	/** The local view of the service whose business interface is serviceInterface. */
	public Object getLocalService(Class serviceInterface) {
		return lookup(serviceInterface);
	}

	/** The remote view of the service whose business interface is serviceInterface. */
	public Object getRemoteService(Class serviceInterface) {
		return lookup(serviceInterface);
	}

	private Object lookup(Class serviceInterface) {
		String name = serviceInterface.getName();
		try {
			return new InitialContext().lookup(name);
		} catch (NamingException e) {
			LOG.error("Could not look up the EJB3 service " + name, e);
			throw new IllegalStateException("Could not look up the EJB3 service " + name, e);
		}
	}
}
