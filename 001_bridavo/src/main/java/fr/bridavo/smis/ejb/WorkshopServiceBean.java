package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.WorkshopEntityLocal;
import fr.bridavo.smis.ejb.entities.WorkshopEntityLocalHome;
import fr.bridavo.smis.vos.WorkshopVO;
import fr.bridavo.utils.MISCheckUtils;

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
 * Do some kind of observation about the workshops. 
 * Control access to th WorkshopEntity Bean.
 */
public class WorkshopServiceBean implements SessionBean
{
	///////////////////////////////////////////////////////////////////////////
	// Class data

	private final static Logger 	LOG = Logger.getLogger(WorkshopServiceBean.class);
	

	///////////////////////////////////////////////////////////////////////////
	// Instance data

	private SessionContext context = null;


	///////////////////////////////////////////////////////////////////////////
	// Standard EJB implementation

	/**
	 * Remember the context.
	 */
	public void setSessionContext (SessionContext ctx) throws EJBException, RemoteException
	{
		this.context = ctx;
	}

        public void ejbRemove() throws EJBException, RemoteException {}
	public void ejbActivate() throws EJBException, RemoteException {}
	public void ejbPassivate() throws EJBException, RemoteException {}

	

	public void ejbCreate() throws CreateException
	{
	}


	/**
	 * Finds Bean with primary key specificed.
	 */
	public WorkshopVO findWorkshopByPk (Long pk) throws FinderException
	{
		MISCheckUtils.assertParam(pk, "pk");
		
		try
		{
			// Get home interface and retrieve bean specified
			WorkshopEntityLocalHome	home = getHome();
			WorkshopEntityLocal   	bean = home.findByPrimaryKey(pk);

			// Extract value object from bean
			WorkshopVO vo = (WorkshopVO)bean.getData();

			return vo;
		}
		catch (NamingException e)
		{
			WorkshopServiceBean.LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}



	/**
	 * returns WorkshopVOs for all entries
	 * in the database.
	 * can throw a FinderException which signals possible task failure.
	 */
     	public WorkshopVO[]  findAllWorkshops() throws FinderException
	{
		try
		{
			WorkshopEntityLocalHome  home = getHome();
			Collection 	locals = home.findAll();
			WorkshopVO vos[] = getWorkshopVOs(locals);

			return vos;
		}
		catch (NamingException e)
		{
			WorkshopServiceBean.LOG.error("Could not look up one of the needed beans", e);
			throw new FinderException("Could not look up one of the needed beans");
		}
	}

	

	
	///////////////////////////////////////////////////////////////////////////
	// Helper methods


	/**
	 * Looks up the home interface of WorkshopEntity Ejb.
	 */ 
	private WorkshopEntityLocalHome  getHome ()  throws NamingException 
	{
		return ((WorkshopEntityLocalHome)ServiceLocator.getInstance().getHome(WorkshopEntityLocalHome.class));
	}
	
	
	
	
	/**
	 * Checks if access is allowed and returns immediately. 
	 * throws AccessDeniedException in case of denial
	 */
	private void checkCreateChangeRemoveAccess() throws AccessDeniedException
	{
		try
		{
			AuthorizationServiceLocal autService = (AuthorizationServiceLocal)ServiceLocator.getInstance().
				getService(AuthorizationServiceLocal.class);
			autService.checkUserRightToChangeAdminData();
		}
		catch (AccessDeniedException e)
		{
			WorkshopServiceBean.LOG.warn("Access denied for user", e);
			this.context.setRollbackOnly();
			throw e;
		}
		catch (CreateException e)
		{
			WorkshopServiceBean.LOG.error("Could not create one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new AccessDeniedException("Could not create one of the needed beans");
		}
		catch (NamingException e)
		{
			WorkshopServiceBean.LOG.error("Could not look up one of the needed beans", e);
			this.context.setRollbackOnly();
			throw new AccessDeniedException("Could not look up one of the needed beans");
		}
	}


	/**
	 * Loads all WorkshopVOs out of the db using the local entity beans 
	 * which flexibly constructs these objects from db table data.
	 */
	private WorkshopVO[] getWorkshopVOs (Collection localEntities) 
	{
		if (localEntities == null)
			return null;

		// Iterate over result and convert into vos
		ArrayList results = new ArrayList(localEntities.size());
		Iterator  it  = localEntities.iterator();
		while(it.hasNext())
		{
			// Extract value object from entity bean
			results.add(   ((WorkshopEntityLocal)it.next()).getData());
		}


		WorkshopVO tmpResults[] = new WorkshopVO[results.size()];
		WorkshopVO vos[] = (WorkshopVO [])results.toArray(tmpResults);
		return vos;
	}
	

}
