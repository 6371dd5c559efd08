package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.SafetyStatusChangedDAO;
import fr.bridavo.smis.vos.SafetyStatusChangedVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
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

import org.apache.log4j.Logger;

/**
 * This is the base entity bean for the SafetyStatusChanged entity
 * 
 */
public abstract class SafetyStatusChangedAbstractEntityBean implements EntityBean {

	/**
	 * log4j
	 */
	private static final Logger LOG = Logger.getLogger(SafetyStatusChangedAbstractEntityBean.class);

	/**
	 * Marks that an EJB must be saved to the database
	 */
	protected abstract void makeDirty();

	/**
	 * Fills in the information for later refreshes
	 * 
	 * @throws EJBException
	 *             on error
	 */
	public void ejbLoad() throws EJBException, RemoteException {	
		// Uses the context's key, not the pk field, which is set only after a successful load or
		// create. A missing row becomes NoSuchEntityException.
		try {
			data = SafetyStatusChangedDAO.getInstance().load((Long) ctx.getPrimaryKey());
			if (data==null) {
				LOG.error("ejbLoad: Could not load object for pk=" + ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException("Could not load object for pk=" + ctx.getPrimaryKey().toString());
			}
			// pk is refreshed from the loaded record so getPk and ejbRemove use the same key as
			// the cached data.
			pk = data.getPk();
			if (LOG.isDebugEnabled()) {
		        LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(data));
			}
		} catch (SQLException e) {
			LOG.error("ejbLoad: could not load object with pk=" + pk, e);
			throw new EJBException("Could not load object from DB: " + e.getMessage());
		}
	}

	/**
	 * Saves the entity to the database
	 */
	public void ejbStore() throws EJBException, RemoteException {
		// Writes the whole cached VO; the subclass skips the call when nothing changed. Any
		// failure, runtime errors included, becomes EJBException.
		try {
			SafetyStatusChangedDAO.getInstance().store(data);
			if (LOG.isDebugEnabled()) {
		        LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(data));
			}
        } catch (Throwable t) {
            LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(data), t);
            throw new EJBException("Could not store object to DB: " + t.getMessage());
		}
	}


	/** 
	 * Tests whether the record exists in the database before load
	 * 
	 * @param pk the primary key
	 * @return the primary key of the record (not useful)
	 * @throws FinderException on error
	 */
	public Long ejbFindByPrimaryKey(Long pk) throws FinderException {
		// A null key is reported as not found rather than passed to the DAO.
		if (pk==null) {
			LOG.error("ejbFindByPrimaryKey: pk is null");
			throw new ObjectNotFoundException("Primary key is null");
		}
		try {
			Long foundPk = SafetyStatusChangedDAO.getInstance().findByPK(pk);
			if (foundPk==null) {
				LOG.error("ejbFindByPrimaryKey: No object found with pk=" + pk.toString());
				throw new ObjectNotFoundException("No object found with pk=" + pk.toString());
			}
			return foundPk;
		} catch (SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find object with pk=" + pk, e);
			throw new FinderException("Could not find object in DB: " + e.getMessage());
		}
	}
	
	/**
	 * Returns all entities of the db
	 * 
	 * @return a collection of primary keys
	 * @throws FinderException on error
	 */
	public Collection ejbFindAll() throws FinderException {
		try {
			Collection res = SafetyStatusChangedDAO.getInstance().findAll();
			// An empty result is returned as is and only logged at debug level.
			if (res.size()==0) {
				LOG.debug("ejbFindAll: No objects found");
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindAll: could not find object", e);
			throw new FinderException("Could not find object in DB: " + e.getMessage());
		}
	}	

	/**
	 * Stores a new entity
	 * 
	 * @param data
	 *            the data that the new entity should contain
	 * @throws VOValidateException
	 * @throws CreateException
	 */
	public Long ejbCreate(SafetyStatusChangedVO data) throws CreateException, VOValidateException {
		try {
			// work on a copy so that the caller's object is left untouched
            SafetyStatusChangedVO dataCopy = (SafetyStatusChangedVO) MISBeanUtils.newBeanInstance(data);
			// The VO returned by the DAO, not the one passed in, becomes the cached data, and its
			// pk becomes the bean's key.
			this.data = SafetyStatusChangedDAO.getInstance().create(dataCopy);
			if (LOG.isDebugEnabled()) {
		        LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
			}
			// set the primary key
			pk = this.data.getPk();
			return pk;
		} catch (SQLException e) {
            LOG.error("ejbCreate: could not create object " + MISBeanUtils.beanToString(data), e);
			throw new CreateException("Could not create object in DB: " + e.getMessage());
		} catch (VOValidateException e) {
            // Validation errors reach the caller unchanged; this catch must stay before the
            // Exception catch, which would wrap them in EJBException.
            LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
			throw e;
		} catch (Exception e) {
			LOG.error("ejbCreate: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}	
	}

	private EntityContext ctx = null;

	/**
	 * The primary key of the referenced record. null if not initialized or if not yet stored to DB
	 */
	private Long pk = null;
	
	/**
	 * Caches the information about the reference 
	 */
	private SafetyStatusChangedVO data;
	
	/**
	 * Retrieves the value of the entity
	 * 
	 * @return the VO representation of the database records
	 */
	public SafetyStatusChangedVO getData() {
		try {
			// Callers receive what newBeanInstance builds, not the field reference; edits must
			// come back through setData to be marked for storing.
			return (SafetyStatusChangedVO) MISBeanUtils.newBeanInstance(data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
	}

	/**
	 * Sets the data of the entity and marks it to be stored in the database
	 * 
	 * @param data
	 *            the new data to be put in the database
	 * @throws VOValidateException
	 *             on validation error of the data
	 */
	public void setData(SafetyStatusChangedVO data) throws VOValidateException {
		MISCheckUtils.assertParam(data, "data");

		// the pk of the new data must match the pk of the EJB
		if (data.getPk()==null) {
			// A VO without a pk takes this bean's pk; this sets it on the caller's object.
			data.setPk(pk);
		} else {
			// A VO cannot be moved onto another record: bean pk 7 with VO pk 8 throws a pk
			// validation error.
			if (!data.getPk().equals(pk)) {
				LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + pk);
			    throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
			}
		}
		// validate and complete the new data
        SafetyStatusChangedDAO.getInstance().checkAndCompleteData(data, false);
		
		// copy the contents of the new data inside
		try {
            // makeDirty runs only if the copy succeeds, so a failed copy does not mark the bean
            // for storing.
            MISBeanUtils.copyBeanProperties(data, this.data);
            makeDirty();
		} catch (Exception e) {
			LOG.error("setData: can not copy value object", e);
			throw new EJBException("the passed value object could not be copied", e);
		}		
	}

	public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
		this.ctx = ctx;
	}

	/**
	 * This method will be called by the container
	 * 
	 * @throws EJBException
	 * @throws RemoteException
	 */
	public void unsetEntityContext() throws EJBException, RemoteException {
		ctx = null;
	}

	/**
	 * Marks an EJB as deleted
	 * 
	 * @throws RemoveException
	 *             if an error occurred
	 */
	public void ejbRemove() throws RemoveException, EJBException, RemoteException {
		try {
			// On success pk and data are cleared, so getPk returns null afterwards; on SQL error
			// both are kept.
			SafetyStatusChangedDAO.getInstance().remove(pk);
			if (LOG.isDebugEnabled()) {
		        LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
			}
			// invalidate data
			pk = null;
			data = null;
		} catch (SQLException e) {
            LOG.error("ejbRemove: could not delete object " + data, e);
			throw new RemoveException("Could not delete object in DB: " + e.getMessage());
		}
	}

	public void ejbActivate() throws EJBException, RemoteException {
		// nothing to do
	}
	
	public void ejbPassivate() throws EJBException, RemoteException {
		// nothing to do
	}
	
	/**
	 * Gets the primary key of the bean
	 * 
	 * @return Long the pk
	 */
	public Long getPk() {
		return pk;
	}


}
