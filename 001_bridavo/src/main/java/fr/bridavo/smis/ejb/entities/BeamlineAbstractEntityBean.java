package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.BeamlineDAO;
import fr.bridavo.smis.ejb.AuthorizationServiceLocal;
import fr.bridavo.smis.ejb.AuthorizationServiceLocalHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Abstract class for Entity Bean: Beamline
 */
abstract public class BeamlineAbstractEntityBean  implements EntityBean
{
	private static final Logger LOG = Logger.getLogger(BeamlineAbstractEntityBean.class);


	//Value object attached to this EJB
  private BeamlineVO data;

  //The primary key
  private Long pk=null;
  /**
   * Implement here your isDirty() method
	 * Should set a dirty flag and store object only if the bean have been modified
	 * between the ejbLoad and ejbStore call.
   */
  protected abstract void makeDirty();
      

	/**
	 * Default constructor.
	 */
	public BeamlineAbstractEntityBean() {
	} //end of constructor
	

	/**
	 * Set the associated entity context. The container invokes this method
	 * on an instance after the instance has been created.
	 *
	 * This method is called in an unspecified transaction context.
	 *
	 * @param ctx  An EntityContext interface for the instance. The instance
	 *						should store the reference to the context in an instance variable.
	 */
	private EntityContext ctx = null;
	/**
	 * The context is kept because ejbLoad reads the primary key of the entity from it.
	 */
	public void setEntityContext(EntityContext ctx)
	throws EJBException, RemoteException
	{
		this.ctx = ctx;
	} //end of method



	/**
	 * Unset the associated entity context. The container calls this method
	 * before removing the instance.
	 *
	 * This is the last method that the container invokes on the instance.
	 * The Java garbage collector will eventually invoke the finalize() method
	 * on the instance.
	 *
	 * This method is called in an unspecified transaction context.
	 *
	 *
	 *
	 */
	public void unsetEntityContext()
	throws EJBException, RemoteException
	{
		// After this call the instance has no context, so ejbLoad cannot run until
		// setEntityContext is called again.
		this.ctx = null;

	} //end of method



	/**
	 * A container invokes this method before it removes the EJB object
	 * that is currently associated with the instance.
	 *
	 *
	 * <p>
	 * This method is invoked in the transaction context used to remove
	 * the EJB object.
	 *
	 * @exception RemoteException  Thrown if the instance could not perform
	 *															the function requested by the container
	 *															because of a system-level error.
	 */
	public void ejbRemove()
	throws RemoveException, EJBException, RemoteException
	{
		try
		{
			BeamlineDAO.getInstance().remove(pk);
			if (LOG.isDebugEnabled()) LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
			// pk and data are cleared only after the DAO call returns normally. On SQLException
			// they stay set, so the error log can still print the record and the instance keeps
			// its state.
			pk=null;
			data=null;
		}
		catch (SQLException e)
		{
			LOG.error("ejbRemove: could not delete beamline " + data, e);
			throw new RemoveException("Could not delete beamline in DB: " + e.getMessage());
		}

	} //end of method



	/**
	 * Called by the container when the instance should activate
	 * the entity object association.
	 *
	 * This method is called in an unspecified transaction context.
	 *
	 *
	 * @exception RemoteException  Thrown if the instance could not perform
	 *															the function requested by the container
	 *															because of a system-level error.
	 */
	public void ejbActivate()
	throws EJBException, RemoteException
	{

	} //end of method



	/**
	 * Called by the container when the instance should disassociate
	 * the entity object association.
	 *
	 * This method is called in an unspecified transaction context.
	 *
	 *
	 * @exception RemoteException  Thrown if the instance could not perform
	 *															the function requested by the container
	 *															because of a system-level error.
	 */
	public void ejbPassivate()
	throws EJBException, RemoteException
	{
	} //end of method



	/**
	 * Invoked by the container at the begining of each transaction in which this
	 * entity is used.
	 *
	 * This method is called in an unspecified transaction context.
	 *
	 * @exception RemoteException  Thrown if the instance could not perform
	 *															the function requested by the container
	 *															because of a system-level error.
	 */
	public void ejbLoad()
	throws EJBException, RemoteException
	{
		try
		{
			// The key is read from the container context rather than from the pk field, because pk
			// is only refreshed after a successful load and may still hold a value left from
			// earlier use of this instance. The cast requires the home to use Long primary keys.
			data= BeamlineDAO.getInstance().load((Long)ctx.getPrimaryKey());
			// A missing row has to surface as NoSuchEntityException, so the container treats the
			// entity as gone instead of letting business methods work on a null value object.
			if (data==null)
			{
				LOG.error("ejbLoad: Could not load beamline for pk=" + ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException("Could not load beamline for pk=" + (ctx.getPrimaryKey()).toString());
			}
			else
				pk=data.getPk();
			
			if (LOG.isDebugEnabled()) LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(data));
		}
		catch (SQLException e)
		{
			// pk is assigned only after a successful load, so on this path it still holds the
			// previous value; the requested key is the one in ctx.
			LOG.error("ejbLoad: could not load beamline with pk=" + pk, e);
			throw new EJBException("Could not load beamline from DB: " + e.getMessage());
		}

	} //end of method




	/**
	 * Invoked by the container at the end of each transaction in which this
	 * entity is used. The entity uses this method to write to the database any cached
	 * changes to the state of the entity object.
	 *
	 * This method is called in the transaction context of the business method that
	 * caused the database update.
	 *
	 * @exception RemoteException  Thrown if the instance could not perform
	 *															the function requested by the container
	 *															because of a system-level error.
	 */
	public void ejbStore()
	throws EJBException, RemoteException
	{
		try
		{
			// This method always writes the cached value object; nothing here reads a dirty flag,
			// so any logic for skipping unchanged data belongs to the subclass behind makeDirty.
			BeamlineDAO.getInstance().store(data, false);
			if (LOG.isDebugEnabled()) LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(data));
		}
		catch (Throwable t)
		{
			// Every failure, including runtime errors from the DAO or from beanToString, becomes
			// an EJBException, a system exception that makes the container roll back. Only the
			// message is carried over; the original exception survives only in the log.
			LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(data), t);
			throw new EJBException("Could not store object to DB: " + t.getMessage());
		}
	} //end of method






	/**
	 * Finds an entity given its primary key.
	 *
	 * @return  The primary key of the entity that's found.
	 *
	 * @exception ObjectNotFoundException    Could not find an entity for the primary
	 *                                       key. Cannot be used for multiple-object
	 *                                       finders. Allowed for methods like
	 *                                       findByPrimaryKey() that must return a
	 *                                       single object.
	 * @exception FinderException  An error has occurred during the finder method execution.
	 */
	public Long ejbFindByPrimaryKey(Long beamlinePk)
	throws FinderException
	{

			// A null key is reported as ObjectNotFoundException, a FinderException subtype, so
			// callers handle it like an unknown key.
			if (beamlinePk==null)
			{
				LOG.error("ejbFindByPrimaryKey: beamlinePk is null");
				throw new ObjectNotFoundException("Beamline primary key is null");
			}

			try
			{
				//is there some data?
				Long pk = BeamlineDAO.getInstance().findByPK(beamlinePk);
				// A single-object finder must not return null; when nothing matches it has to
				// throw ObjectNotFoundException.
				if (pk==null)
				{
					LOG.error("ejbFindByPrimaryKey: No beamline found with beamlinePk=" + beamlinePk.toString());
					throw new ObjectNotFoundException("No beamline found with beamlinePk=" + beamlinePk.toString());
				}

				return pk;
			}
			catch (SQLException e)
			{
				LOG.error("ejbFindByPrimaryKey: could not find beamline with beamlinePk=" + beamlinePk, e);
				throw new FinderException("Could not find beamline in DB: " + e.getMessage());
			}


	} //end of method




	/**
	 * Finds all beamlines with given primary keys
	 *
	 * @return                             Collection of primary keys
	 *
	 * @exception ObjectNotFoundException  If no primary key given
	 * @exception FinderException          An error has occurred during the finder method execution.
	 */
	public Collection ejbFindByPrimaryKeys(Long[] beamlinePks)
	throws FinderException
	{

			// Only a null array is rejected; an empty array is passed on to the DAO.
			if (beamlinePks==null)
			{
				LOG.error("ejbFindByPrimaryKeys: beamlinePks is null");
				throw new ObjectNotFoundException("Beamline primary key array is null");
			}

			try
			{
				Collection res=BeamlineDAO.getInstance().findByPKs(beamlinePks);
				// An empty result is only logged as a warning. Multi-object finders return an
				// empty collection rather than throwing.
				if (res.size()==0)
					LOG.warn("ejbFindByPrimaryKeys: No beamline found with beamlinePks=" 
								+ MISStringUtils.arrayToString(beamlinePks));

				return res;
			}
			catch (SQLException e)
			{
				LOG.error("ejbFindByPrimaryKeys: could not find beamlines with beamlinePks=" 
							+ MISStringUtils.arrayToString(beamlinePks), e);
				throw new FinderException("Could not find beamlines in DB: " + e.getMessage());
			}


	} //end of method


	/**
	 * Finds first beamline in DB sorted by name
	 * 
	 *@return the first beamline found
	 *
	 * @exception FinderException
	 */
	public Long ejbFindFirst()
	throws FinderException
	{
			try
			{
				// Takes no argument, so the only failure besides SQL errors is an empty result,
				// which is reported as ObjectNotFoundException.
				Long pk = BeamlineDAO.getInstance().findFirst();
				if (pk == null)
				{
					LOG.error("ejbFindFirst: No first beamline found");
					throw new ObjectNotFoundException("No first beamline found");
				}
				else
					return pk;
				
			}
			catch (SQLException e)
			{
				LOG.error("ejbFindFirst: could not find first beamline", e);
				throw new FinderException("Could not find first beamline in DB: " + e.getMessage());
			}

	} //end of method	

	/**
	 * Finds beamline with given name
	 * 
	 *@param name beamline name
	 *@return the primary key of the beamline found
	 *
	 * @exception FinderException
	 */
	public Long ejbFindByName(String name)
	throws FinderException
	{
			// Only null is rejected; an empty name is passed to the DAO as is.
			if (name == null)
			{
				LOG.error("ejbFindByName: name is null");
				throw new ObjectNotFoundException("Name is null");
			}
			try
			{
				Long pk = BeamlineDAO.getInstance().findByName(name);
				if (pk == null)
				{
					LOG.error("ejbFindByName: No beamline found with name=" + name);
					throw new ObjectNotFoundException("No beamline found with name=" + name);
				}
				else
					return pk;
				
			}
			catch (SQLException e)
			{
				LOG.error("ejbFindByName: could not find beamline with name=" + name, e);
				throw new FinderException("Could not find beamline in DB: " + e.getMessage());
			}

	} //end of method
	
	
	/**
	 *  Finds all beamlines with a name like the given one
	 * @param name match case is ignored
	 * @param includeObsoletes if true all beamlines are searched otherwise only the none obsolete ones
	 * @return Collection of primary keys
	 */
	public Collection ejbFindAllLikeName(String name, boolean includeObsoletes)
	throws FinderException
	{
			// Null is rejected up front; the includeObsoletes flag is passed through unchanged.
			if (name == null)
			{
				LOG.error("ejbFindAllLikeName: name is null");
				throw new ObjectNotFoundException("Name is null");
			}

			try
			{
				Collection res = BeamlineDAO.getInstance().findAllLikeName(name, includeObsoletes);
				if (res.size()==0)
				{
					if (LOG.isDebugEnabled()) LOG.debug("ejbFindAllLikeName: No beamline found with name=" + name);
				}
				return res;
			}
			catch (SQLException e)
			{
				LOG.error("ejbFindAllLikeName: could not find beamline with expGroupPk=" + name, e);
				throw new FinderException("Could not find beamline in DB: " + e.getMessage());
			}

	} //end of method		
	



	/**
	 * Finds beamlines of a given group
	 * 
	 *@param expGroupPk primary key of the group to which the beamline belongs
	 *@return Collection of primary keys
	 *
	 * @exception FinderException
	 */
	public Collection ejbFindByExpGroup(Long expGroupPk)
	throws FinderException
	{
			// A null group key is refused before any database access; an empty result is only
			// logged at debug level.
			if (expGroupPk==null)
			{
				LOG.error("ejbFindByExpGroup: expGroupPk is null");
				throw new ObjectNotFoundException("Experiment group primary key is null");
			}

			try
			{
				Collection res = BeamlineDAO.getInstance().findByExpGroup(expGroupPk);
				if (res.size()==0)
				{
					if (LOG.isDebugEnabled()) LOG.debug("ejbFindByExpGroup: No beamline found with expGroupPk=" + expGroupPk.toString());
				}
				return res;
			}
			catch (SQLException e)
			{
				LOG.error("ejbFindByExpGroup: could not find beamline with expGroupPk=" + expGroupPk, e);
				throw new FinderException("Could not find beamline in DB: " + e.getMessage());
			}


	} //end of method
	
	
	/**
	 * Finds beamlines of a given group ordered by their name
	 * 
	 *@param expGroupPk primary key of the group to which the beamline belongs
	 *@return Collection of primary keys
	 *
	 * @exception FinderException
	 */
	public Collection ejbFindByExpGroupOrderByName(Long expGroupPk)
	throws FinderException
	{
			if (expGroupPk==null)
			{
				LOG.error("ejbFindByExpGroup: expGroupPk is null");
				throw new ObjectNotFoundException("Experiment group primary key is null");
			}

			try
			{
				// Same contract as ejbFindByExpGroup, except that the DAO method called here
				// returns the keys ordered by name.
				Collection res = BeamlineDAO.getInstance().findByExpGroupOderByName(expGroupPk);
				if (res.size()==0)
				{
					if (LOG.isDebugEnabled()) LOG.debug("ejbFindByExpGroup: No beamline found with expGroupPk=" + expGroupPk.toString());
				}
				return res;
			}
			catch (SQLException e)
			{
				LOG.error("ejbFindByExpGroup: could not find beamline with expGroupPk=" + expGroupPk, e);
				throw new FinderException("Could not find beamline in DB: " + e.getMessage());
			}


	} //end of method	

	/**
	 * Finds beamlines of a given admin group
	 * 
	 *@param groupPk primary key of the admin group to which the beamline belongs
	 *@return Collection of primary keys
	 *
	 * @exception FinderException
	 */
	public Collection ejbFindByAdminGroup(Long groupPk)
	throws FinderException
	{
			if (groupPk==null)
			{
				LOG.error("ejbFindByAdminGroup: groupPk is null");
				throw new ObjectNotFoundException("Admin group primary key is null");
			}
			
			try
			{
				Collection res = BeamlineDAO.getInstance().findByAdminGroup(groupPk);
				if (res.size()==0)
				{
					if (LOG.isDebugEnabled()) LOG.debug("ejbFindByAdminGroup: No beamline found with groupPk=" + groupPk.toString());
				}
				return res;
			}
			catch (SQLException e)
			{
				LOG.error("ejbFindByAdminGroup: could not find beamline with groupPk=" + groupPk, e);
				throw new FinderException("Could not find beamline in DB: " + e.getMessage());
			}


	} //end of method

	/**
	 * Finds beamlines of a given type (Beamline,Laboratory,Generic beamline,....)
	 * 
	 *@param typePk primary key of the type of the beamline
	 *@return Collection of primary keys
	 *
	 * @exception FinderException
	 */
	public Collection ejbFindByType(Long typePk)
	throws FinderException
	{
			if (typePk==null)
			{
				LOG.error("ejbFindByType: typePk is null");
				throw new ObjectNotFoundException("Type primary key is null");
			}

			try
			{
				Collection res = BeamlineDAO.getInstance().findByType(typePk);
				if (res.size()==0)
				{
					if (LOG.isDebugEnabled()) LOG.debug("ejbFindByType: No beamline found with typePk=" + typePk.toString());
				}
				return res;
			}
			catch (SQLException e)
			{
				LOG.error("ejbFindByType: could not find beamline with typePk=" + typePk, e);
				throw new FinderException("Could not find beamline in DB: " + e.getMessage());
			}

	} //end of method

	/**
	 * Finds beamlines of a given responsible
	 * 
	 *@param scientistPk primary key of the responsible of the beamline
	 *@param noLaboratories if true the laboratories are not considered
	 *@return Collection of primary keys
	 *
	 * @exception FinderException
	 */
	public Collection ejbFindByResponsible(Long scientistPk, boolean noLaboratories)
	throws FinderException
	{
			// Only the scientist key is checked; the noLaboratories flag is passed straight to the
			// DAO.
			if (scientistPk==null)
			{
				LOG.error("ejbFindByResponsible: scientistPk is null");
				throw new ObjectNotFoundException("Type responsible's primary key is null");
			}
			
			try
			{
				Collection res = BeamlineDAO.getInstance().findByResponsible(scientistPk,noLaboratories);
				if (res.size()==0)
				{
					if (LOG.isDebugEnabled()) LOG.debug("ejbFindByResponsible: No beamline found with scientistPk=" + scientistPk.toString() + ", noLaboratories=" + noLaboratories);
				}
				return res;
			}
			catch (SQLException e)
			{
				LOG.error("ejbFindByResponsible: could not find beamline with scientistPk=" + scientistPk +", noLaboratories=" + noLaboratories, e);
				throw new FinderException("Could not find beamline in DB: " + e.getMessage());
			}

	} //end of method

	/**
	 * Finds beamlines in which the given user has the role of a responsible or scheduler
	 * 
	 *@param scientistPk primary key of the user
	 *@param noLaboratories if true the laboratories are not considered
	 *@return Collection of primary keys
	 *
	 * @exception FinderException
	 */
	public Collection ejbFindByResponsibleAndScheduler(Long scientistPk, boolean noLaboratories)
	throws FinderException
	{
			if (scientistPk==null)
			{
				LOG.error("ejbFindByResponsibleAndScheduler: scientistPk is null");
				throw new ObjectNotFoundException("Type responsible's primary key is null");
			}
			
			try
			{
				Collection res = BeamlineDAO.getInstance().findByResponsibleAndScheduler(scientistPk,noLaboratories);
				if (res.size()==0)
				{
					if (LOG.isDebugEnabled()) LOG.debug("ejbFindByResponsibleAndScheduler: No beamline found with scientistPk=" + scientistPk.toString() + ", noLaboratories=" + noLaboratories);
				}
				return res;
			}
			catch (SQLException e)
			{
				LOG.error("ejbFindByResponsibleAndScheduler: could not find beamline with scientistPk=" + scientistPk +", noLaboratories=" + noLaboratories, e);
				throw new FinderException("Could not find beamline in DB: " + e.getMessage());
			}


	} //end of method


	/**
	 * Finds beamlines in which the given user is the responsible or the group head
	 * 
	 *@param scientistPk primary key of the responsible of the beamline or group head
	 *@param noLaboratories if true the laboratories are not considered
	 *@return Collection of primary keys
	 *
	 * @exception FinderException          An error has occurred during the finder method execution.
	 */
	public Collection ejbFindByResponsibleAndGroupHead(Long scientistPk, boolean noLaboratories)
	throws FinderException
	{
			if (scientistPk==null)
			{
				LOG.error("ejbFindByResponsibleAndGroupHead: scientistPk is null");
				throw new ObjectNotFoundException("Type responsible's primary key is null");
			}
			
			try
			{
				Collection res = BeamlineDAO.getInstance().findByResponsibleAndGroupHead(scientistPk,noLaboratories);
				if (res.size()==0)
				{
					if (LOG.isDebugEnabled()) LOG.debug("ejbFindByResponsibleAndGroupHead: No beamline found with scientistPk=" + scientistPk.toString() + ", noLaboratories=" + noLaboratories);
				}
				return res;
			}
			catch (SQLException e)
			{
				LOG.error("ejbFindByResponsibleAndGroupHead: could not find beamline with scientistPk=" + scientistPk +", noLaboratories=" + noLaboratories, e);
				throw new FinderException("Could not find beamline in DB: " + e.getMessage());
			}

	} //end of method



	/**
	 * Finds beamlines where the user has the role of the responsible, scheduler or staff
	 * 
	 *@param scientistPk primary key of the user
	 *@param noLaboratories if true the laboratories are not considered
	 *@return Collection of primary keys
	 *
	 * @exception FinderException          An error has occurred during the finder method execution.
	 */
	public Collection ejbFindByResponsibleSchedulerAndStaff(Long scientistPk, boolean noLaboratories)
	throws FinderException
	{
			if (scientistPk==null)
			{
				LOG.error("ejbFindByResponsibleSchedulerAndStaff: scientistPk is null");
				throw new ObjectNotFoundException("Users primary key is null");
			}
			
			try
			{
				Collection res = BeamlineDAO.getInstance().findByResponsibleSchedulerAndStaff(scientistPk,noLaboratories);
				if (res.size()==0)
				{
					if (LOG.isDebugEnabled()) LOG.debug("ejbFindByResponsibleSchedulerAndStaff: No beamline found with scientistPk=" + scientistPk.toString() + ", noLaboratories=" + noLaboratories);
				}
				return res;
			}
			catch (SQLException e)
			{
				LOG.error("ejbFindByResponsibleSchedulerAndStaff: could not find beamline with scientistPk=" + scientistPk +", noLaboratories=" + noLaboratories, e);
				throw new FinderException("Could not find beamline in DB: " + e.getMessage());
			}

	} //end of method


	/**
	 * Finds the beamlines of a given list prefix
	 * 
	 *@param scientistPk  primary key of the current user
	 *@param listPrefix list prefix of beamlines
	 *@return Collection of primary keys
	 *
	 * @exception FinderException
	 */
	public Collection ejbFindByListPrefix(Long scientistPk, String listPrefix)
	throws FinderException
	{
			// Only scientistPk is checked; listPrefix is not, so a null prefix is passed to the
			// DAO.
			if (scientistPk==null)
			{
				LOG.error("ejbFindByListPrefix: scientistPk is null");
				throw new ObjectNotFoundException("Type responsible's primary key is null");
			}
			
			try
			{
				Collection res = BeamlineDAO.getInstance().findByListPrefix(scientistPk, listPrefix);
				if (res.size()==0)
				{
					if (LOG.isDebugEnabled()) LOG.debug("ejbFindByListPrefix: No beamline found with scientistPk=" + scientistPk.toString() + ", listPrefix=" + listPrefix);
				}
				return res;
			}
			catch (SQLException e)
			{
				LOG.error("ejbFindByListPrefix: could not find beamline with scientistPk=" + scientistPk + ", listPrefix=" + listPrefix, e);
				throw new FinderException("Could not find beamline in DB: " + e.getMessage());
			}


	} //end of method



	/**
	 * Finds all beamlines
	 *
	 *@param noGenericBeamlines if true the generic beamlines must not be included in the result
	 *@param noLaboratories if true the labo beamlines must not be included in the result
	 *@param includeObsoletes if true the obsolete beamlines must be included in the result
	 *@return Collection of primary keys
	 *
	 * @exception FinderException
	 */
	public Collection ejbFindAll(boolean noGenericBeamlines, boolean noLaboratories, boolean includeObsoletes)
	throws FinderException
	{
			try
			{
				// All three flags are passed through unchanged. Unlike most finders here, an empty
				// result is logged as a warning, not at debug level.
				Collection res = BeamlineDAO.getInstance().findAll(noGenericBeamlines,noLaboratories,includeObsoletes);
				if (res.size()==0)
					LOG.warn("ejbFindAll: No beamline found with noGenericBeamlines=" + noGenericBeamlines + ", noLaboratories=" + noLaboratories + ", includeObsoletes=" + includeObsoletes );


				return res;
			}
			catch (SQLException e)
			{
				LOG.error("ejbFindAll: could not find beamlines with noGenericBeamlines=" + noGenericBeamlines +", noLaboratories=" + noLaboratories+ ", includeObsoletes="+includeObsoletes, e);
				throw new FinderException("Could not find beamlines in DB: " + e.getMessage());
			}

	} //end of method

	/**
	 * Finds all beamlines which are not freed from schedule for a specific run
	 * @param runPk      primary key of the run of interest
	 * @return Collection of primary keys of beamlines with valid schedule for that run
	 */
	public Collection ejbFindByValidRun(Long runPk)
	throws FinderException
	{
		try
		{
			// runPk is not checked, so a null run key is passed straight to the DAO.
			Collection res = BeamlineDAO.getInstance().findByValidRun(runPk);
			if (res.size()==0)
			{
				if (LOG.isDebugEnabled()) LOG.debug("ejbFindByValidRun: No beamlines found with valid schedule for run" );
			}
			return res;
		}
		catch (SQLException e)
		{
			LOG.error("ejbFindByValidRun: could not find beamlines", e);
			throw new FinderException("Could not find beamlines in DB: " + e.getMessage());
		}
	}	

  /**
   * Create a new Beamline in DB
   * @param data BeamlineVO
   */
	public Long ejbCreate(BeamlineVO data)
	throws javax.ejb.CreateException, VOValidateException
	{
			try
			{
				// The caller's value object is copied before it reaches the DAO, so later changes
				// the caller makes to its own object do not alter the bean's cached state.
				BeamlineVO dataCopy = (BeamlineVO)MISBeanUtils.newBeanInstance(data);
				
				//First of all, create the record, so we can get a primary key
				this.data= BeamlineDAO.getInstance().create(dataCopy);
				if (LOG.isDebugEnabled()) LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
				// The new key is taken from the object returned by create, which carries the key
				// assigned when the record was inserted.
				pk=this.data.getPk();
				return pk;
			}
			catch (SQLException e)
			{
				LOG.error("ejbCreate: could not create beamline " + MISBeanUtils.beanToString(data), e);
				throw new CreateException("Could not create beamline in DB: " + e.getMessage());
			}
			catch (VOValidateException e)
			{
				LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
				// Validation errors are rethrown unchanged so the client sees the field messages.
				// This catch must stay before catch(Exception), or validation errors would be
				// wrapped as EJBException.
				throw e;
			}
			catch(Exception e)
			{
				// Reached for anything other than SQL or validation errors, mainly a failed copy
				// of the value object, and turned into a system exception.
				LOG.error("ejbCreate: can not copy value object", e);
				throw new EJBException("the beans value object could not be copied",e);
			}


	} //end of method







  //************************************************
  //**  All data used by the business methods     **
  //**  are in this value object                  **
  //************************************************
  /**
   * Return the value object for synchronization
   * @return BeamlineVO
   */
  public BeamlineVO getData()
  {
	  try
	  {
		  // A copy is returned so callers cannot change the cached state without going through
		  // setData. The password is blanked on the copy only, never on this.data.
		  BeamlineVO res = (BeamlineVO)MISBeanUtils.newBeanInstance(data);
		  res.setPassword(null);
		  return res;
	  }
	  catch(Exception e)
	  {
		  LOG.error("getData: can not copy value object", e);
		  throw new EJBException("the beans value object could not be copied",e);
	  }
  } //end of method

  /**
   * Sets the data of the beamline but without password
   * @param data BeamlineVO
   * @param checkUniqueness in check
   * @throws VOValidateException
   */
  public void setData(BeamlineVO data, boolean checkUniqueness) throws VOValidateException
  {
	  MISCheckUtils.assertParam(data,"data");
	  // A value object without a pk adopts this bean's pk, which also changes the caller's object.
	  // One with a different pk is refused, so data of another beamline cannot overwrite this one.
	  if(data.getPk()==null)
		  data.setPk(pk);
	  else if(!data.getPk().equals(pk))
	  {
		  LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + pk);
		  throw VOValidateException.getStdMsgException("pk","vo.errors.modified");
	  }
	  
	  // Validation and completion run before anything is copied, so a VOValidateException leaves
	  // this.data unchanged. checkUniqueness is passed through as given.
	  BeamlineDAO.getInstance().checkAndCompleteData(data,false,checkUniqueness);
	  
	  try
	  {
		  // The stored password is saved and restored around the copy because copyBeanProperties
		  // would otherwise replace it with whatever the passed object holds, for example the
		  // blanked value from getData.
		  String pwd = this.data.getPassword();
		  MISBeanUtils.copyBeanProperties(data,this.data);
		  //do not modify the password of the beamline via here
		  this.data.setPassword(pwd);
		  // Called only after the copy succeeded, so a failed copy does not mark the bean as
		  // modified.
		  makeDirty();
	  }
	  catch(Exception e)
	  {
		  LOG.error("setData: can not copy value object",e);
		  throw new EJBException("the passed value object could not be copied",e);
	  }
	  
  } //end of method





      //************************************************
  //**  Getter and setter for password.           **
  //**  Use this with caution as you may          **
  //**  abrovate the security of an application   **
  //************************************************


  /**
   * Return password too.
   * @return BeamlineVO
   */
  public BeamlineVO getDataWithPwd()
  {
	  // Returns an independent copy that still holds the password, unlike getData.
	  try
	  {
		  //to be used with care
		  return (BeamlineVO)MISBeanUtils.newBeanInstance(data);
	  }
	  catch(Exception e)
	  {
		  LOG.error("getDataWithPwd: can not copy value object",e);
		  throw new EJBException("the beans value object could not be copied",e);
	  }
  } //end of method

  /**
   * Sets the data of the beamline including the password
   * @param data BeamlineVO
   * @param checkUniqueness in check
   * @throws VOValidateException
   */
  public void setDataWithPwd(BeamlineVO data, boolean checkUniqueness) throws VOValidateException
  {
	  MISCheckUtils.assertParam(data,"data");
	  if(data.getPk()==null)
		  data.setPk(pk);
	  else if(!data.getPk().equals(pk))
	  {
		  LOG.error("setDataWithPwd: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + pk);
		  throw VOValidateException.getStdMsgException("pk","vo.errors.modified");
	  }
	  
    	  // Same pk and validation rules as setData, but the password of the passed object is
    	  // copied as well, so it replaces the stored one.
    	  BeamlineDAO.getInstance().checkAndCompleteData(data,false,checkUniqueness);
	  try
	  {
		  MISBeanUtils.copyBeanProperties(data,this.data);
		  makeDirty();
	  }
	  catch(Exception e)
	  {
		  LOG.error("setDataWithPwd: can not copy value object",e);
		  throw new EJBException("the passed value object could not be copied",e);
	  }
  } //end of method


  /**
   * Get the pk of this EJB (as there is no more access to ctx after ejbRemove)
   * @return primary key
   */
  public Long getPk()
  {
  	// pk is set by ejbCreate and ejbLoad and cleared by a successful ejbRemove, so it is null
  	// before the first load or create and after removal.
  	return pk;
  }




/**
 * Finds beamlines with missing available shifts for the given month and year
 */
	public Collection ejbFindMissingAvailableShifts(Integer month, Integer year)
	throws FinderException
	{
		try
		{
			// No null checks and no empty-result logging; the DAO result is returned as is.
			Collection res = BeamlineDAO.getInstance().findMissingAvailableShifts(month, year);
			return res;
		}
		catch (SQLException e)
		{
			LOG.error("ejbFindMissingAvailableShifts: month=" + month.toString() + " and year=" + year.toString(), e);
			throw new FinderException("Could not find beamlines in DB: " + e.getMessage());
		}
	} //end of method



	/**
	 * Finds beamlines of a given review committee
	 * 
	 *@param rcPk primary key of the review committee to which the beamline belongs
	 *@return Collection of primary keys
	 *
	 * @exception FinderException
	 */
	public Collection ejbFindByReviewCommittee(Long rcPk)
	throws FinderException
	{
			if (rcPk==null)
			{
				LOG.error("ejbFindByExpCategory: rcPk is null");
				throw new ObjectNotFoundException("categ primary key is null");
			}

			try
			{
				Collection res = BeamlineDAO.getInstance().findByReviewCommittee(rcPk);
				if (res.size()==0)
				{
					if (LOG.isDebugEnabled()) LOG.debug("ejbFindByExpCategory: No beamline found with rcPk=" + rcPk.toString());
				}
				return res;
			}
			catch (SQLException e)
			{
				LOG.error("ejbFindByExpCategory: could not find beamline with rcPk=" + rcPk, e);
				throw new FinderException("Could not find beamline in DB: " + e.getMessage());
			}


	} //end of method


	public Collection ejbFindByReviewCommitteeCode(String rcCode) throws FinderException {
		// Rejected before any database access whenever MISStringUtils.isEmpty reports the code as
		// empty.
		if (MISStringUtils.isEmpty(rcCode)) {
			LOG.error("ejbFindByReviewCommitteeCode: rcCode is empty");
			throw new ObjectNotFoundException("Review committee code is empty!");
		}

		try {
			Collection res = BeamlineDAO.getInstance().findByReviewCommitteeCode(rcCode);
			if (res.size() == 0) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("ejbFindByReviewCommitteeCode: No beamline found with rcCode=" + rcCode);
				}
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByReviewCommitteeCode: could not find beamline with rcCode=" + rcCode, e);
			throw new FinderException("Could not find beamline in DB: " + e.getMessage());
		}
	}
	
	/**
	 * Finds beamlines where the current user is a member of a review committee
	 * 
	 *@return Collection of primary keys
	 *
	 * @exception FinderException
	 */
	public Collection ejbFindByReviewCommitteeMember()
	throws FinderException
	{
		try
		{
			// The user comes from the authorization service, so the result depends on the identity
			// of the caller, not on an argument.
			AuthorizationServiceLocal authService = (AuthorizationServiceLocal)ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
			Long userPk = authService.getUserPk();
			// The inner try keeps database failures apart from the service lookup failures handled
			// by the outer catches.
			try
			{
				Collection res = BeamlineDAO.getInstance().findByReviewCommitteeMember(userPk);
				if (res.size()==0)
				{
					if (LOG.isDebugEnabled()) LOG.debug("ejbFindByReviewCommitteeMember: No beamline found for user with userPk=" + userPk.toString());
				}
				return res;
			}
			catch (SQLException e)
			{
				LOG.error("ejbFindByReviewCommitteeMember: could not find beamline for user with userPk=" + userPk.toString(), e);
				throw new FinderException("Could not find beamline in DB: " + e.getMessage());
			}
		}
		catch (javax.ejb.CreateException ex)
		{
			// Lookup and creation failures of the service become a FinderException; the cause is
			// kept only in the log.
			LOG.error("ejbFindByReviewCommitteeMember: could not create authorization service",ex);
			throw new FinderException("Could not create authorization service!");
		}
		catch (NamingException ex)
		{
			LOG.error("ejbFindByReviewCommitteeMember: could not lookup authorization service",ex);
			throw new FinderException("Could not lookup authorization service!");
		}
	} //end of method






	public Collection ejbFindAllWithRC(boolean noGenericBeamlines, boolean noLaboratories, boolean includeObsoletes) throws FinderException {
		try {
			// Same three filters as ejbFindAll, passed through unchanged; an empty result is
			// logged as a warning.
			Collection res = BeamlineDAO.getInstance().findAllWithRC(noGenericBeamlines, noLaboratories, includeObsoletes);
			if (res.size() == 0) {
				LOG.warn("ejbFindAll: No beamline found with noGenericBeamlines=" + noGenericBeamlines + ", noLaboratories=" + noLaboratories + ", includeObsoletes=" + includeObsoletes);
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindAll: could not find beamlines with noGenericBeamlines=" + noGenericBeamlines + ", noLaboratories=" + noLaboratories + ", includeObsoletes=" + includeObsoletes, e);
			throw new FinderException("Could not find beamlines in DB: " + e.getMessage());
		}
	}

} //end of class
