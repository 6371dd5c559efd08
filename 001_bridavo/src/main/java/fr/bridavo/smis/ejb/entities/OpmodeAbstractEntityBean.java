/*
 * Keeps one opmode row in memory for the EJB container, stored through the OpmodeDAO singleton,
 * with the cached OpmodeVO in data and its key in pk. The lifecycle, create, getData and setData
 * paths work the same way as in the operation shift bean. setData calls makeDirty so a subclass
 * can decide when ejbStore runs. Finders look rows up by key or code, or return all rows or those
 * needing a safety letter.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.OpmodeDAO;
import fr.bridavo.smis.vos.OpmodeVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.apache.log4j.Logger;

/**
 * Abstract bean implementation class for Enterprise Bean: Opmode
 * 
 */
public abstract class OpmodeAbstractEntityBean implements javax.ejb.EntityBean
{
	private static final Logger LOG = Logger.getLogger(OpmodeAbstractEntityBean.class);
	
	// general purpose variables
	private Long pk = null;
	/**
	 * Read only in ejbLoad, which takes the key to load from the container rather than from pk.
	 */
	private EntityContext ctx = null;
	private OpmodeVO data;
	
	/**
	 * Mark the dirty attribute of this bean to true.
	 */
	protected abstract void makeDirty();
		
	/**
	 * Gets the entity context to the new bean instance.
	 */
	public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {this.ctx = ctx;}

	/**
	 * Unsets the entity context.
	 */
	public void unsetEntityContext() throws EJBException, RemoteException { ctx = null; }

	/**
	 * Removes the actual entity from the database.
	 */
	public void ejbRemove() throws RemoveException, EJBException, RemoteException
	{
		try
		{
			// pk and data are cleared only after the DAO removal succeeds; a SQLException becomes
			// RemoveException.
			OpmodeDAO.getInstance().remove(pk);
			if(LOG.isDebugEnabled()) LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
			pk = null;
			data = null;
		}
		catch(SQLException e)
		{
			LOG.error("ejbRemove: could not delete object " + data, e);
			throw new RemoveException("Could not delete object in DB: " + e.getMessage());
		}
	}

	/**
	 * Activates the bean instance.
	 */
	public void ejbActivate() throws EJBException, RemoteException
	{
	}

	/**
	 * Passivates the bean instance.
	 */
	public void ejbPassivate() throws EJBException, RemoteException
	{
	}

	/**
	 * Load the database record with the given primary key into the actual entity bean.
	 */
	public void ejbLoad() throws EJBException, RemoteException
	{
		try
		{
			// A null result from the DAO means the row is gone and raises NoSuchEntityException; a
			// SQLException is wrapped as EJBException.
			data = OpmodeDAO.getInstance().load((Long) ctx.getPrimaryKey());
			if(data == null)
			{
				LOG.error("ejbLoad: Could not load object for pk=" + ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException("Could not load object for pk=" + ctx.getPrimaryKey().toString());
			}
			pk = data.getPk();
			if(LOG.isDebugEnabled()) LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(data));
		}
		catch(SQLException e)
		{
			LOG.error("ejbLoad: could not load object with pk=" + pk, e);
			throw new EJBException("Could not load object from DB: " + e.getMessage());
		}
	}

	/**
	 * Store the actual entity bean instance to the database.
	 */
	public void ejbStore() throws EJBException, RemoteException
	{
		try
		{
			// Every Throwable here is turned into an EJBException with only its message text.
			OpmodeDAO.getInstance().store(data);
			if(LOG.isDebugEnabled()) LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(data));
		}
		catch(Throwable t)
		{
			LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(data), t);
			throw new EJBException("Could not store object to DB: " + t.getMessage());
		}
	}

	/**
	 * Create a new record in the database.
	 */
	public Long ejbCreate(OpmodeVO data) throws CreateException, VOValidateException
	{
	      try
		{
			// The DAO gets the object newBeanInstance builds from the argument. Its returned
			// object becomes the cached row and supplies the key returned to the container.
			OpmodeVO dataCopy = (OpmodeVO) MISBeanUtils.newBeanInstance(data);
			this.data = OpmodeDAO.getInstance().create(dataCopy);
			if(LOG.isDebugEnabled()) LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
			pk = this.data.getPk();
			return pk;
		} 
		catch(SQLException e)
		{ 
			LOG.error("ejbCreate: could not create object " + MISBeanUtils.beanToString(data), e);
			throw new CreateException("Could not create object in DB: " + e.getMessage());
		} 
		catch(VOValidateException e)
		{
			LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
			throw e; 
		} 
		catch(Exception e)
		{
		    LOG.error("ejbCreate: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
	}

	/** 
     * Get the persistent data of the bean. 
     */
    public OpmodeVO getData() 
    {
		try
		{
			// Callers get the instance newBeanInstance makes from the cached row, not the field.
			return (OpmodeVO) MISBeanUtils.newBeanInstance(data);
		}
		catch(Exception e)
		{ 
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}    
	}

    /** 
	 * Set the persistent data of the bean.
	 */
	public void setData(OpmodeVO data) throws VOValidateException 
	{
		MISCheckUtils.assertParam(data, "data");

		// A VO with no key takes this bean's key, which changes the caller's object. A different
		// key throws VOValidateException; for example, bean pk 5 and VO pk 6 is refused.
		if (data.getPk() == null)
			data.setPk(pk);
		else if (!data.getPk().equals(pk) ) {
			LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + pk);
			throw VOValidateException.getStdMsgException("pk", 
					"vo.errors.modified");
		}

		// Runs before the copy and outside the try, so its VOValidateException propagates and
		// leaves the cached row unchanged.
		OpmodeDAO.getInstance().checkAndCompleteData(data, false);

		try
		{
			MISBeanUtils.copyBeanProperties(data, this.data);
			// makeDirty is reached only after a successful copy, so the subclass stores only
			// completed changes.
			makeDirty();
		}
		catch( Exception e )
		{
			LOG.error("setData: can not copy value object", e);
			throw new EJBException("the passed value object could not be copied", e);
		}
	}

	/**
	 * Gets the primary key.
	 */
	public Long getPk() {return pk;}
		
	/**
	 * Returns the key reported by findByPK; a null argument or no match raises
	 * ObjectNotFoundException.
	 */
	public Long ejbFindByPrimaryKey(Long pk) throws FinderException
	{
		// check param
		if(pk == null)
		{
			LOG.error("ejbFindByPrimaryKey: pk is null");
			throw new ObjectNotFoundException("Primary key is null");
		}
		
		try
		{
			Long foundPk = OpmodeDAO.getInstance().findByPK(pk);
			if(foundPk == null)
			{
				LOG.error("ejbFindByPrimaryKey: No object found with pk=" + pk.toString());
				throw new ObjectNotFoundException("No object found with pk=" + pk.toString());
			}
			
			return foundPk;
		}
		catch(SQLException e)
		{
			LOG.error("ejbFindByPrimaryKey: could not find object with pk=" + pk, e);
			throw new FinderException("Could not find object in DB: " + e.getMessage());
		}
	}
	
	/**
	 * Looks up a single key by code; a null code throws before the database is queried.
	 */
	public Long ejbFindByCode(String code) throws FinderException
	{
		// check param
		if(code == null)
		{
			LOG.error("ejbFindByCode: code is null");
			throw new ObjectNotFoundException("Code is null");
		}
		
		try
		{
			Long foundPk = OpmodeDAO.getInstance().findByCode(code);
			if(foundPk == null)
			{
				LOG.error("ejbFindByCode: No object found with code=" + code);
				throw new ObjectNotFoundException("No object found with code=" + code);
			}
			
			return foundPk;
		}
		catch(SQLException e)
		{
			LOG.error("ejbFindByCode: could not find object with code=" + code, e);
			throw new FinderException("Could not find object in DB: " + e.getMessage());
		}
	}
	
	/**
	 * An empty result is returned as an empty collection, not treated as a miss; only SQL failures
	 * raise FinderException.
	 */
	public Collection ejbFindAll() throws FinderException
	{
		try
		{
			Collection res = OpmodeDAO.getInstance().findAll();
			
			if(res.size() == 0) LOG.debug("ejbFindAll: No opmode found");

			return res;
		}
		catch(SQLException e)
		{
			LOG.error("ejbFindAll: could not find opmode", e);
			throw new FinderException("Could not find opmode " + e.getMessage());
		}
	}
	
	/**
	 * Same handling as ejbFindAll, using the DAO's findSafetyLetterRequested query.
	 */
	public Collection ejbFindBySafetyLetterRequested() throws FinderException
	{
		try
		{
			Collection res = OpmodeDAO.getInstance().findSafetyLetterRequested();
			
			if(res.size() == 0) LOG.debug("ejbFindBySafetyLetterRequested: No opmode found");

			return res;
		}
		catch(SQLException e)
		{
			LOG.error("ejbFindBySafetyLetterRequested: could not find opmode", e);
			throw new FinderException("Could not find opmode " + e.getMessage());
		}
	}
}
