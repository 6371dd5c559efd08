package fr.bridavo.smis.ejb;

import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Logger;

/**
* ServiceLocator.<BR>
* Performs 'lookup', 'narrow' and 'create' operations on
* EJB services, either EJB homes or EJBs themselves.<BR>
* Allows to get EJB homes or services using a Properties container, that may specified by
* calling application, or be the current one defined by MIS application properties.<BR>
* The JNDI name of a service is read from the <I>JNDI_NAME</I> constant
* of its home interface.
*/
public class ServiceLocator {

	/** Log4j logger */
	private static final Logger LOG = Logger.getLogger(ServiceLocator.class);

	/** Singleton instance of ServiceLocator */
	private static ServiceLocator instance = new ServiceLocator();

	/** Map used for 'local caching' of JNDI names read from the
		JNDI_NAME constants, so that next field access is avoided. */
	private HashMap services = new HashMap();

	/** private constructor */
	private ServiceLocator() {
	}

	/** Returns the instance of the service locator. */
	public static ServiceLocator getInstance() {
		return instance;
	}

	/** Gets a home for a given home class<BR>
	* Looks in internal map to check access;<BR>
	* if is not found there, looks for <I>JNDI_NAME</I> constant
	* in specified <I>serviceHome</I> class and puts it into internal map.<BR>
	* Performs a lookup in current context and narrows to get an object
	* of specified home class.
	* @returns	narrowed object
	* @exception	NamingException	thrown if JNDI lookup or narrow failed
	*/
	public Object getHome(Class serviceHome) throws NamingException {
		MISCheckUtils.assertParam(serviceHome, "serviceHome");

		if (LOG.isDebugEnabled()) {
			LOG.debug("getHome: looking up home class " + serviceHome.getName());
		}

		String jndiName = getJndiName(serviceHome);
		// A null name here means the JNDI_NAME constant could not be read.
		MISCheckUtils.assertVal(jndiName, 
				"JNDI name can neither be found in internal map nor looked up in home constant");
		if (LOG.isDebugEnabled()) {
			LOG.debug("getHome: using jndi name " + jndiName);
		}

		// Only the name is cached. The context, the lookup and the narrow are redone on every
		// call.
		InitialContext initialCtx = new InitialContext();
		Object objref = initialCtx.lookup(jndiName);
		// Narrowing is needed for remote homes reached over RMI-IIOP, where a plain cast may fail.
		Object home = PortableRemoteObject.narrow(objref, serviceHome);
		return home;
	}

	/** Gets a home for a given service class using Properties param<BR>
	* Looks in internal map to check access;<BR>
	* if is not found there, looks for <I>JNDI_NAME</I> constant
	* in specified <I>serviceHome</I> class and puts it into internal map.<BR>
	* Performs a lookup in a context pointed by <I>props</I> and narrows
	* to get an object of specified home class.
	* @returns	narrowed object
	* @exception	NamingException	thrown if JNDI lookup or narrow failed
	*/
	public Object getHome(Properties props, Class serviceHome) throws NamingException {
		MISCheckUtils.assertParam(props, "props");
		MISCheckUtils.assertParam(serviceHome, "serviceHome");

		if (LOG.isDebugEnabled()) {
			LOG.debug("getHome: looking up home class " + serviceHome.getName());
		}

		String jndiName = getJndiName(serviceHome);
		MISCheckUtils.assertVal(jndiName, 
				"JNDI name can neither be found in internal map nor looked up in home constant");
		if (LOG.isDebugEnabled()) {
			LOG.debug("getHome: using jndi name " + jndiName);
		}

		// props chooses the naming provider, so the same home class can be looked up on another
		// server.
		InitialContext initialCtx = new InitialContext(props);
		Object objref = initialCtx.lookup(jndiName);
		Object home = PortableRemoteObject.narrow(objref, serviceHome);
		return home;
	}

	/** Gets a home for a given service class using current properties<BR>
	* Looks in internal map to check access; <BR>
	* if is not found there, looks for <I>JNDI_NAME</I> constant
	* in specified <I>serviceHome</I> class and puts it into internal map.<BR>
	* Performs a lookup in a context using current Properties and narrows
	* to get an object of specified home class.
	* @returns	narrowed object
	* @exception	NamingException	thrown if JNDI lookup or narrow failed
	*/
	public Object getHomeUsingMISProperties(Class serviceHome) throws NamingException {
		return getHome(MISApplicationProperties.getInstance().getProperties(), serviceHome);
	}

	/** Gets a service for a given EJB class.<BR>
	* Looks in internal map to check access;<BR>
	* if is not found there, looks for <I>JNDI_NAME</I> constant
	* in specified <I>serviceHome</I> class and puts it into internal map.<BR>
	* Performs a lookup in current context and narrows to get a
	* home, calls its <I>create</I> method to instantiate a new object of
	* specified service class, considering EJB being stateless: if
	* stateful, a memory leak may occur...
	* @returns	narrowed object
	* @exception	NamingException	thrown if JNDI lookup or narrow failed
	* @exception	CreateException	thrown is creation failed
	*/
	public Object getService(Class serviceHome) throws NamingException, CreateException {
		// Each call looks up the home again and creates a new bean instance.
		Object home = getHome(serviceHome);
		return createService(home);
	}

	/** Gets a service for a given EJB class using Properties param.<BR>
	* Looks in internal map to check access;<BR>
	* if is not found there, looks for <I>JNDI_NAME</I> constant
	* in specified <I>serviceHome</I> class and puts it into
	* internal map.<BR>
	* Performs a lookup in context pointed by <I>props</I> and narrows to get
	* a home, calls its <I>create</I> method to instantiate a new object of
	* specified service class, considering EJB being stateless: if
	* stateful, a memory leak may occur...
	* @returns	narrowed object
	* @exception	NamingException	thrown if JNDI lookup or narrow failed
	* @exception	CreateException	thrown is creation failed
	*/
	public Object getService(Properties props, Class serviceHome) throws NamingException, CreateException {
		Object home = getHome(props, serviceHome);
		return createService(home);
	}

	/** Gets a service for a given EJB class using current Properties<BR>
	* Looks in internal map to check access;<BR>
	* if is not found there, looks for <I>JNDI_NAME</I> constant
	* in specified <I>serviceHome</I> class and puts it into
	* internal map.<BR>
	* Performs a lookup in context pointed by MIS application properties and narrows to get
	* a home, calls its <I>create</I> method to instanciate a new object of
	* specified service class, considering EJB being stateless: if
	* stateful, a memory leak may occur...
	* @returns	narrowed object
	* @exception	NamingException	thrown if JNDI lookup or narrow failed
	* @exception	CreateException	thrown is creation failed
	*/
	public Object getServiceUsingMISProperties(Class serviceHome) throws NamingException, CreateException {
		Object home = getHomeUsingMISProperties(serviceHome);
		return createService(home);
	}

	/**
	* Creates a new service but using its home.
	* @param	home	home instance to call <I>create</I> method on
	*/
	private Object createService(Object home) throws CreateException {
		MISCheckUtils.assertParam(home, "home");

		try {
			// Reflection is used because home interfaces share no typed create(). Only a public
			// no-argument create is found, and the null arrays mean no parameters.
			Method createMethod = home.getClass().getMethod("create", (Class[]) null);
			return createMethod.invoke(home, (Object[]) null);
		} catch (NoSuchMethodException e) {
			LOG.error("getService: could not find create method for class=" + home.getClass().getName(), e);
			throw new CreateException("Could not find create method");
		} catch (IllegalAccessException e) {
			LOG.error("getService: could not access create method for class=" + home.getClass().getName(), e);
			throw new CreateException("Could not access create method");
		} catch (InvocationTargetException e) {
			LOG.error("getService: could not execute create method for class=" + home.getClass().getName(), e);
			// A CreateException thrown by create() is rethrown as is, so the caller sees its
			// message. Any other cause is replaced by a generic CreateException and kept only in
			// the log.
			if (e.getCause() instanceof CreateException) {
				throw (CreateException) e.getCause();
			} else {
				throw new CreateException("Could not execute create method");
			}
		}
	}

	/**
	* Gets JNDI name to access a home.<BR>
	* Looks into <I>services</I> map for already 
	* loaded JNDI name.<BR>
	* If not found, reads the <I>JNDI_NAME</I> constant of the home interface
	* and caches it.
	*/
	private synchronized String getJndiName(Class serviceHome) {
		MISCheckUtils.assertParam(serviceHome, "serviceHome");
		
		// The cache is keyed by home Class and stores only names that were read. A failed read is
		// retried on every call.
		String jndiName = (String) services.get(serviceHome);
		if (jndiName != null) {
			return jndiName;
		}

		try {
			Field nameField = serviceHome.getField("JNDI_NAME");
			// JNDI_NAME is an interface constant and so static, which means the object passed to
			// get is ignored. A non-String value fails the cast.
			jndiName = (String) nameField.get(serviceHome);
			services.put(serviceHome, jndiName);
		} catch (Exception e) {
			LOG.error("getJndiName: could not access JNDI_NAME field in home interface " + serviceHome.getName(), e);
		}

		return jndiName;
	}
}
