package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ExpSessionEnvironmentEntityLocal;
import fr.bridavo.smis.ejb.entities.ExpSessionEnvironmentEntityLocalHome;
import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * <p>Title: ExpSessionEnvironmentServiceBean</p>
 * <p>Description: Session bean for manipulating ExpSessionEnvironment entities</p>
 * 
 */

public class ExpSessionEnvironmentServiceBean implements SessionBean {
	
	// LOGGER
	private static final Logger LOG = Logger.getLogger(ExpSessionEnvironmentServiceBean.class);
	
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
	
	// --------------------
	// CUD operations
	// --------------------
	
	/**
	 * Creates an ExpSessionEnvironmentVO
	 * @throws CreateException when there was a problem creating one of the needed beans.
	 * @throws VOValidateException when the value object could not be validated.
	 * @return ExpSessionEnvironmentVO
	 */
	public ExpSessionEnvironmentVO createExpSessionEnvironment(ExpSessionEnvironmentVO vo) throws CreateException, AccessDeniedException, VOValidateException {		
		MISCheckUtils.assertParam(vo, "vo");
		
		try {
			ExpSessionEnvironmentEntityLocal local = getHome().create(vo);
			return local.getData();
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);
			context.setRollbackOnly();
			throw e;
		} catch (VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			context.setRollbackOnly();
			throw e;
		}
	}

	/**
	 * Updates an ExpSessionEnvironmentVO
	 * @throws CreateException when one of the needed beans could not be looked up or found.
	 * @throws VOValidateException when the value object could not be validated.
	 * @return ExpSessionEnvironmentVO
	 */
	public ExpSessionEnvironmentVO updateExpSessionEnvironment(ExpSessionEnvironmentVO vo) throws CreateException, AccessDeniedException, VOValidateException {		
		MISCheckUtils.assertParam(vo, "vo");
		MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
		
		try {
			ExpSessionEnvironmentEntityLocal local = getHome().findByPrimaryKey(vo.getPk());
			local.setData(vo);
			return local.getData();
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		} catch (FinderException e) {
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new CreateException("Could not find one of the needed beans");
		} catch (VOValidateException e) {
			LOG.error("Could not validate the value object", e);
			context.setRollbackOnly();
			throw e;
		}
	}
	
	/**
	 * Removes an ExpSessionEnvironmentVO
	 * @throws RemoveException when there was a problem removing the bean.
	 */
	public void removeExpSessionEnvironment(Long pk) throws RemoveException, AccessDeniedException {
		MISCheckUtils.assertParam(pk, "pk");
		
		try {
			ExpSessionEnvironmentEntityLocal local = getHome().findByPrimaryKey(pk);
			local.remove();
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		} catch (FinderException e) {	
			LOG.error("Could not find one of the needed beans", e);
			context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		} catch (RemoveException e) {
			LOG.error("Could not remove the bean", e);
			context.setRollbackOnly();
			throw e;
		}
	}
		
	// --------------------
	// Finder operations
	// --------------------

	/**
	 * Find a ExpSessionEnvironmentVO by its primary key
	 * @throws FinderException when there is an error finding the bean.
	 * @return ExpSessionEnvironmentVO
	 */
	public ExpSessionEnvironmentVO findExpSessionEnvironmentByPk(Long pk, boolean withExpSession ) throws FinderException {
		MISCheckUtils.assertParam(pk, "pk");
		
		try {
			ExpSessionEnvironmentEntityLocal bean = getHome().findByPrimaryKey(pk);
			ExpSessionEnvironmentVO vo = bean.getData();
			setLinkedVOs(vo,withExpSession);
			return vo;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	public ExpSessionEnvironmentVO findExpSessionEnvironmentByExpSession(Long expSessionPk, boolean withExpSession ) throws FinderException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		
		try {
			ExpSessionEnvironmentEntityLocal bean = getHome().findByExpSession(expSessionPk);
			ExpSessionEnvironmentVO vo = bean.getData();
			setLinkedVOs(vo,withExpSession);
			return vo;
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}
	
	// --------------------
	// Private methods
	// --------------------
	/**
	 * Returns the Home for ExpSessionEnvironmentEntity
	 * @throws NamingException when there was a problem getting the Home.
	 * @return ExpSessionEnvironmentEntityLocalHome
	 */
	private ExpSessionEnvironmentEntityLocalHome getHome() throws NamingException {
		return (ExpSessionEnvironmentEntityLocalHome) ServiceLocator.getInstance().getHome(ExpSessionEnvironmentEntityLocalHome.class);
	}
	
	/**
	 * Checks whether the user may create, change or remove
	 * session objects.
	 * @throws AccessDeniedException when this user may not perform this operation.
	 */
	private void checkCreateChangeRemoveAccess() throws AccessDeniedException {
		try {
			AuthorizationServiceLocal autService = (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);		
			autService.checkUserRightToChangeAdminData();
		} catch (AccessDeniedException e) {
			LOG.warn("Access denied for user",e);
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
	
	/**
	 * Get an array of value objects from a collection of local interfaces to Entities.
	 * @return array of ExpSessionEnvironmentVO, or null when the collection is null
	 */
	private ExpSessionEnvironmentVO[] getExpSessionEnvironmentVOs(Collection localEntities) {
		if (localEntities == null) {
			return null;
		}
		ArrayList results = new ArrayList(localEntities.size());
		Iterator it = localEntities.iterator();
		while (it.hasNext()) {
			results.add(((ExpSessionEnvironmentEntityLocal)it.next()).getData());
		}
		
		ExpSessionEnvironmentVO[] tmpResults = new ExpSessionEnvironmentVO[results.size()];
		return (ExpSessionEnvironmentVO[]) (ExpSessionEnvironmentVO[]) results.toArray(tmpResults);
	}	
	
	/**
	 * Sets the VOs for a bean -> this actually results in queries
	 * in the EJB tier.
	 * @param vos the value objects
	 * @param withExpSession whether to set the expSessionVO
	 * @throws FinderException when linked VOs could not be set.
	 */
	private void setLinkedVOs(ExpSessionEnvironmentVO[] vos, boolean withExpSession) throws FinderException {
		if ((vos !=null) && (vos.length >0)) {
			for (int i=0; i < vos.length; i++) {
				setLinkedVOs(vos[i],withExpSession);		
			}
		}		
	}
	
	/**
	 * Sets the VOs for a bean -> this actually results in queries
	 * in the EJB tier.
	 * @param vo the value object
	 * @param withExpSession whether to set the expSessionVO
	 * @throws FinderException when linked VOs could not be set.
	 */	
	private void setLinkedVOs(ExpSessionEnvironmentVO vo, boolean withExpSession) throws FinderException {
		try {
			if (withExpSession) {
				ExpSessionServiceLocal expSessionService = (ExpSessionServiceLocal) ServiceLocator.getInstance().getService(ExpSessionServiceLocalHome.class);		
				vo.setExpSessionVO(expSessionService.findSessionByPk(vo.getExpSessionPk(),false,false,false,false,false,false,false));
				
			}
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans", e);	
			throw new FinderException("Could not create one of the needed beans");
		}
	}
	
}
