package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ExpSessionInfoLightEntityLocal;
import fr.bridavo.smis.ejb.entities.ExpSessionInfoLightEntityLocalHome;
import fr.bridavo.smis.vos.ExpSessionInfoLightVO;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * <p>Title: ExpSessionInfoLightServiceBean </p>
 * <p>Description: Session bean for reading light ExpSession information. </p>
 * 
 */

public class ExpSessionInfoLightServiceBean implements SessionBean {

	// serial version id
	private static final long serialVersionUID = -2465568914280044855L;
	
	// LOGGER
	private static final Logger LOG = Logger.getLogger(ExpSessionInfoLightServiceBean.class);
	
	// Action names
	public static final String ACTION_CHANGED = "changed";
	public static final String ACTION_CREATED = "created";
	public static final String ACTION_CANCELLED = "cancelled";
	public static final String ACTION_RECREATED = "re-created";
	public static final String ACTION_DELETED = "deleted";
	
	// Session context
	private SessionContext context = null;
 
	//  Session bean methods
	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
		context = ctx;
	}
	
	public void ejbRemove() throws EJBException, RemoteException {
	}
	
	public void ejbActivate() throws EJBException, RemoteException {
	}
	
	public void ejbPassivate() throws EJBException, RemoteException {
	}
	
	public void ejbCreate() throws CreateException {	
	}	
	
	// ---------------------------
	// Business Methods
	// ---------------------------

	
	/**
	 * Gets an ExpSession by its primary key
	 * @param expSessionPk
	 * @return ExpSessionInfoLightVO
	 * @throws FinderException when the bean could not be found
	 */
	public ExpSessionInfoLightVO findSessionByPk(Long expSessionPk) throws FinderException {
		ExpSessionInfoLightVO result = null;
		MISCheckUtils.assertParam(expSessionPk,"expSessionPk");
				
		if (LOG.isDebugEnabled()) 
			LOG.debug("findSessionByPkWithLinkedVOs: expSessionPk=" + expSessionPk.toString());
		
		try {
			ExpSessionInfoLightEntityLocalHome expSessionHome = (ExpSessionInfoLightEntityLocalHome) ServiceLocator.getInstance().getHome(ExpSessionInfoLightEntityLocalHome.class);	
			ExpSessionInfoLightEntityLocal expSession = expSessionHome.findByPrimaryKey(expSessionPk);
			result = getExpSessionInfoLightVO(expSession);
			
			if (LOG.isDebugEnabled())
				LOG.debug("findSessionByPk: found following expSessionVO=" + MISBeanUtils.beanToString(result));
			
			return result;
		} catch (NamingException e) {
			LOG.error("findSessionByPkWithLinkedVOs: could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * Gets all ExpSessions for a Proposal
	 * @param proposalPk
	 * @return array of ExpSessionInfoLightVO
	 */	
	public ExpSessionInfoLightVO[] findSessionsForProposalPk(Long proposalPk) throws FinderException {		
		if (LOG.isDebugEnabled()) 
			LOG.debug("findSessionsForProposalPk: proposalPk=" + proposalPk.toString());
		
		try {
			ExpSessionInfoLightEntityLocalHome expSessionHome = (ExpSessionInfoLightEntityLocalHome) ServiceLocator.getInstance().getHome(ExpSessionInfoLightEntityLocalHome.class);		
			Collection sessions = expSessionHome.findByProposalPk(proposalPk);		
			ExpSessionInfoLightVO[] results = getExpSessionInfoLightVOs(sessions);
			return results;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	/**
	 * Gets the recent ExpSessions for a Proposal within nbDays
	 * @param proposalPk
	 * @param nbDays
	 * @return array of ExpSessionInfoLightVO
	 */	
	public ExpSessionInfoLightVO[] findSessionsForProposalRecentPk(Long proposalPk, Integer nbDays) throws FinderException {		
		if (LOG.isDebugEnabled()) 
			LOG.debug("findSessionsForProposalPk: proposalPk=" + proposalPk.toString());
		
		try {
			ExpSessionInfoLightEntityLocalHome expSessionHome = (ExpSessionInfoLightEntityLocalHome) ServiceLocator.getInstance().getHome(ExpSessionInfoLightEntityLocalHome.class);		
			Collection sessions = expSessionHome.findByProposalRecentPk(proposalPk, nbDays);		
			ExpSessionInfoLightVO[] results = getExpSessionInfoLightVOs(sessions);
			return results;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
		
	// --------------------
	// Private methods
	// --------------------
	

	
	/**
	 * Returns the Home for ExpSessionInfoLightEntity
	 * @throws NamingException when there was a problem getting the Home.
	 * @return ExpSessionInfoLightEntityLocalHome
	 */
	private ExpSessionInfoLightEntityLocalHome getHome() throws NamingException {		
		return (ExpSessionInfoLightEntityLocalHome) ServiceLocator.getInstance().getHome(ExpSessionInfoLightEntityLocalHome.class);
	}
	
	// -----------------------------------------
	// Conversion methods
	// ----------------------------------------
	/**
	 * Transforms ExpSessionInfoLight entities to VOs.
	 * @param sessions session entities 
	 * @return array of ExpSessionInfoLightVO
	 * @throws FinderException when one of the objects could not be found.
	 */	
		
	private ExpSessionInfoLightVO[] getExpSessionInfoLightVOs(Collection sessions) throws FinderException {
		ArrayList results = new ArrayList();	
		
		if (sessions.size() > 0) {
			Iterator it = sessions.iterator();
			while (it.hasNext()) {
				results.add(getExpSessionInfoLightVO((ExpSessionInfoLightEntityLocal) it.next()));
			}
		}
		if (LOG.isDebugEnabled())
			LOG.debug("getExpSessionVOs: added following expSessionVOs=" + MISBeanUtils.beansToString(results));
		
		ExpSessionInfoLightVO[] tmpResults = new ExpSessionInfoLightVO[results.size()];
		ExpSessionInfoLightVO[] resultVOs = (ExpSessionInfoLightVO[]) results.toArray(tmpResults);
		return resultVOs;
	}
	
	private ExpSessionInfoLightVO getExpSessionInfoLightVO(ExpSessionInfoLightEntityLocal expSession) throws FinderException {
		ExpSessionInfoLightVO expSessionVO = expSession.getData();
		return expSessionVO;
	}

}
