/*
 * Session bean that turns an experiment session and a language code into the airport safety form
 * PDF bytes. It does this by handing each request to a new SafetyAirportFormPDFBean. Apart from
 * setSessionContext, which stores the context, the container lifecycle callbacks do nothing.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionVO;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class SafetyAirportFormServiceBean implements SessionBean {
	
	private static final Logger LOG = Logger.getLogger(SafetyAirportFormServiceBean.class);
	
	/**
	 * Supplied by the container through setSessionContext.
	 */
	private SessionContext context = null;

	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
		this.context = ctx;
	}

	public void ejbRemove() throws EJBException, RemoteException {
	}

	public void ejbActivate() throws EJBException, RemoteException {
	}

	public void ejbPassivate() throws EJBException, RemoteException {
	}

	public void ejbCreate() throws CreateException {
	}

	/**
	 * @see SafetyAirportFormService#generateAirportPDF(ExpSessionVO, String)
	 */
	public byte[] generateAirportPDF(ExpSessionVO expSessionVO, String language){
		// Generate it
		try {
			// A fresh generator is made per call because it keeps the chosen language in an
			// instance field. The generator falls back to French when the language is null or
			// neither "fr" nor "en", and it returns null on its own failures.
			return SafetyAirportFormPDFBean.getInstance().generate(expSessionVO, language);
		} catch (Exception e) {
			// Failures reach the caller only as a null array, with the message logged, so callers
			// must check for null before attaching the bytes.
			LOG.error("generateAirportPDF: " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Make sure the user has the necessary rights by calling a local service bean
	 * 
	 * @throws AccessDeniedException
	 */
	private void checkCreateChangeRemoveAccess() throws AccessDeniedException {
		try {
			AuthorizationServiceLocal autService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocal.class);
			autService.checkUserRightToChangeAdminData();
		} catch (AccessDeniedException e) {
			LOG.warn("Access denied for user", e);
			context.setRollbackOnly();
			throw e;
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw new AccessDeniedException("Could not create one of the needed beans");
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new AccessDeniedException("Could not look up one of the needed beans");
		}
	}
	
}
