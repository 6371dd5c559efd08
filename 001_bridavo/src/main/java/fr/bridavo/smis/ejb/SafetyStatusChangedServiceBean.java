/*
 * Session bean behind the SafetyStatusChanged service interfaces: each business method resolves
 * the entity local home through ServiceLocator and delegates to the entity, passing data only as
 * SafetyStatusChangedVO objects. The three write methods check their arguments, then run
 * checkCreateChangeRemoveAccess, and only then touch the entity. When a write path fails, the
 * container transaction is marked rollback-only through the stored SessionContext before the
 * exception leaves. The two finders only log naming failures and translate them.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.SafetyStatusChangedEntityLocal;
import fr.bridavo.smis.ejb.entities.SafetyStatusChangedEntityLocalHome;
import fr.bridavo.smis.vos.SafetyStatusChangedVO;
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

public class SafetyStatusChangedServiceBean
	implements SessionBean
{
	private static final Logger LOG = Logger.getLogger(SafetyStatusChangedServiceBean.class);

	/**
	 * Set by the container in setSessionContext before any business call, and every
	 * setRollbackOnly call below relies on it.
	 */
	private SessionContext context = null;

	public void setSessionContext(SessionContext ctx)
		throws EJBException, RemoteException
	{
		this.context = ctx;
	}

	public void ejbRemove()
		throws EJBException, RemoteException
	{
	}

	public void ejbActivate()
		throws EJBException, RemoteException
	{
	}

	public void ejbPassivate()
		throws EJBException, RemoteException
	{
	}

	public void ejbCreate()
		throws CreateException
	{
	}

	public SafetyStatusChangedVO createSafetyStatusChanged(SafetyStatusChangedVO vo) 
		throws CreateException, AccessDeniedException, VOValidateException
	{
		MISCheckUtils.assertParam(vo, "vo");
		// Check user access right !!!
		this.checkCreateChangeRemoveAccess();
		try
		{
			SafetyStatusChangedEntityLocalHome home = this.getHome();
			// Returns the entity's own view of the data after creation, not the vo that was passed
			// in.
			SafetyStatusChangedEntityLocal local = home.create(vo);
			return local.getData();
		}
		catch(NamingException e)
		{
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			// The NamingException is logged but not chained, so the caller sees only a
			// CreateException carrying this message.
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch(CreateException e)
		{
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw e;
		}
		catch(VOValidateException e)
		{
			LOG.error("Could not validate the value object", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}

	public SafetyStatusChangedVO updateSafetyStatusChanged(SafetyStatusChangedVO vo) 
		throws CreateException, AccessDeniedException, VOValidateException
	{
		MISCheckUtils.assertParam(vo, "vo");
		// An update needs the primary key to locate the existing entity, so vo.getPk() is checked
		// as well as vo.
		MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
		// Check acess right
		this.checkCreateChangeRemoveAccess();
		try
		{
			SafetyStatusChangedEntityLocalHome home = this.getHome();
			SafetyStatusChangedEntityLocal local = home.findByPrimaryKey(vo.getPk());
			// setData overwrites the entity's fields from vo, and the getData call that follows
			// returns the state held after that write.
			local.setData(vo);
			return local.getData();
		}
		catch(NamingException e)
		{
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new CreateException("Could not look up one of the needed beans");
		}
		catch(FinderException e)
		{
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			// No entity with this pk: the method does not declare FinderException, so the miss is
			// reported as CreateException.
			throw new CreateException("Could not find one of the needed beans");
		}
		catch(VOValidateException e)
		{
			LOG.error("Could not validate the value object", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}

	public void removeSafetyStatusChanged(Long pk) 
		throws RemoveException, AccessDeniedException
	{
		MISCheckUtils.assertParam(pk, "pk");
		// Check acess right
		this.checkCreateChangeRemoveAccess();
		try
		{
			SafetyStatusChangedEntityLocalHome home = this.getHome();
			SafetyStatusChangedEntityLocal local = home.findByPrimaryKey(pk);
			// A RemoveException raised by the entity is rethrown unchanged once rollback has been
			// marked.
			local.remove();
		}
		catch(NamingException e)
		{
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not look up one of the needed beans");
		}
		catch(FinderException e)
		{
			LOG.error("Could not find one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new RemoveException("Could not find one of the needed beans");
		}
		catch(RemoveException e)
		{
			LOG.error("Could not remove the bean", e);
			this.context.setRollbackOnly();
			throw e;
		}
	}

	public SafetyStatusChangedVO findSafetyStatusChangedByPk(Long pk) 
		throws FinderException
	{
		MISCheckUtils.assertParam(pk, "pk");
		SafetyStatusChangedVO vo = null;
		try
		{
			SafetyStatusChangedEntityLocalHome home = this.getHome();
			// If no entity has this pk, the FinderException propagates directly. Only naming
			// failures are caught, and this read path requests no rollback.
			SafetyStatusChangedEntityLocal bean = home.findByPrimaryKey(pk);
			vo = bean.getData();
		}
		catch(NamingException e)
		{
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
		return vo;
	}

	public SafetyStatusChangedVO[] findAllSafetyStatusChangeds()
 		throws FinderException
	{
		try
		{
			SafetyStatusChangedEntityLocalHome home = this.getHome();
			// An empty result becomes a zero-length array. For example, 0 entities gives new
			// SafetyStatusChangedVO[0].
			Collection locals = home.findAll();
			return this.getSafetyStatusChangedVOs(locals);
		}
		catch(NamingException e)
		{
			LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	/**
	 * Resolves the home on every call and leaves any NamingException to the caller, which maps it
	 * to its own declared exception type.
	 */
	private SafetyStatusChangedEntityLocalHome getHome()
		throws NamingException
	{
		return (SafetyStatusChangedEntityLocalHome) ServiceLocator.getInstance().getHome(SafetyStatusChangedEntityLocalHome.class);
	}

	/**
	 * This method checks if the client has the right to create, change or remove data in the database.
	 */
	private void checkCreateChangeRemoveAccess()
		throws AccessDeniedException
	{
		// A new authorization service instance is created for each check. If
		// checkUserRightToChangeAdminData returns without throwing, the caller goes on to the
		// entity work.
		try
		{
			AuthorizationServiceLocalHome autServiceHome = 
				(AuthorizationServiceLocalHome) ServiceLocator.getInstance().getHome(AuthorizationServiceLocalHome.class);
			AuthorizationServiceLocal autService = autServiceHome.create();
			autService.checkUserRightToChangeAdminData();
		}
		catch(AccessDeniedException e)
		{
			LOG.warn("Access denied for user", e);
			this.context.setRollbackOnly();
			throw e;
		}
		catch(CreateException e)
		{
			LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			// When the authorization service cannot be obtained, the failure is also reported as
			// AccessDeniedException, so the write stops.
			throw new AccessDeniedException("Could not create one of the needed beans");
		}
		catch(NamingException e)
		{
			LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new AccessDeniedException("Could not look up one of the needed beans");
		}
	}

	private SafetyStatusChangedVO[] getSafetyStatusChangedVOs(Collection localEntities)
	{
		// A null collection is returned as null, not as an empty array.
		if(localEntities == null)
		{
			return null;
		}
		ArrayList results = new ArrayList(localEntities.size());
		Iterator it = localEntities.iterator();
		while(it.hasNext())
		{
			results.add(((SafetyStatusChangedEntityLocal) it.next()).getData());
		}
		SafetyStatusChangedVO[] tmpResults = new SafetyStatusChangedVO[results.size()];
		// toArray fills and returns the exactly sized typed array it is given. For example, 3
		// entities yield a SafetyStatusChangedVO[3] in iteration order.
		return (SafetyStatusChangedVO[]) results.toArray(tmpResults);
	}
}
