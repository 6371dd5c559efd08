/*
 * Keeps one generic group row in memory as a bean-managed entity bean, handing every database step
 * to the GenericGroupDAO singleton. ejbCreate or ejbLoad fills the cached GenericGroupVO in data
 * and its key in pk, and ejbStore writes data back. The finder methods only return keys or key
 * collections and leave the instance state alone. getData and setData move values between callers
 * and the cached VO, and setData calls makeDirty so a subclass can decide whether ejbStore must
 * write. Laboratory links are written at once through separate DAO calls keyed by pk, and
 * ejbRemove clears them before removing the group.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.GenericGroupDAO;
import fr.bridavo.smis.vos.GenericGroupVO;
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
 * Subclasses supply makeDirty, which setData calls after changing the cached VO; nothing in this
 * class reads that state back.
 */
public abstract class GenericGroupAbstractEntityBean implements EntityBean {

	/**
	 * Logger for that class
	 */
	private static final Logger LOG = Logger.getLogger(GenericGroupAbstractEntityBean.class);

	/**
	 * The primary key
	 */
	private Long pk = null;

	/**
	 * The context which is associated with the Bean
	 */
	private EntityContext ctx = null;

	/**
	 * The object data
	 */
	private GenericGroupVO data;

	/**
	 * Marks the entity as modified
	 */
	protected abstract void makeDirty();

	/**
	 * 
	 * @see javax.ejb.EntityBean#setEntityContext(javax.ejb.EntityContext)
	 */
	@Override
	public void setEntityContext(final EntityContext ctx) throws EJBException, RemoteException {
		// Kept so that ejbLoad can ask the container which primary key this instance currently
		// stands for.
		this.ctx = ctx;
	}

	/**
	 * 
	 * @see javax.ejb.EntityBean#unsetEntityContext()
	 */
	@Override
	public void unsetEntityContext() throws EJBException, RemoteException {
		// Once the context is gone, ejbLoad can no longer run until a new context is set.
		this.ctx = null;
	}

	/**
	 * @see javax.ejb.EntityBean#ejbRemove()
	 */
	@Override
	public void ejbRemove() throws RemoveException, EJBException, RemoteException {
		// we have to remove associations with laboratories
		try {
			// Links go first and any failure is only logged, so the group row is still removed
			// even when they cannot be cleared; both calls rely on pk already being set.
			this.removeAllLaboratories();
		} catch (Exception e) {
			LOG.error("remove: could not remove linked data for pk=" + this.pk, e);
			// do not raise an exception -> this should be ignored
		}
		try {
			// pk and data are cleared only after the DAO call returns; on SQLException they keep
			// their values, so the error log can still print the object.
			GenericGroupDAO.getInstance().remove(this.pk);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbRemove: marked record as deleted with pk=" + this.pk);
			}
			// at this stage, the database has been updated
			// we void all linked information
			this.pk = null;
			this.data = null;
		} catch (SQLException e) {
			LOG.error("ejbRemove: could not delete object " + this.data, e);
			// Only the SQL message is carried over; the original exception is passed to the log
			// but not to the RemoveException.
			throw new RemoveException("Could not delete object in DB: " + e.getMessage());
		}
	}

	/**
	 * 
	 * @see javax.ejb.EntityBean#ejbActivate()
	 */
	@Override
	public void ejbActivate() throws EJBException, RemoteException {
		// nothing
	}

	/**
	 * 
	 * @see javax.ejb.EntityBean#ejbPassivate()
	 */
	@Override
	public void ejbPassivate() throws EJBException, RemoteException {
		// nothing
	}

	/**
	 * @see javax.ejb.EntityBean#ejbLoad()
	 */
	@Override
	public void ejbLoad() throws EJBException, RemoteException {
		// The key comes from the context rather than from the pk field, because this method is
		// what sets pk from the database.
		try {
			// get the primary key and find all other details from db
			// load data to create value object
			this.data = GenericGroupDAO.getInstance().load((Long) this.ctx.getPrimaryKey());
			// -> let the exceptions be thrown
			if (this.data == null) {
				// A null result means no row for that key; NoSuchEntityException is a runtime
				// EJBException, so it passes through the SQLException catch below unchanged.
				LOG.error("ejbLoad: Could not load object for pk=" + this.ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException("Could not load object for pk=" + this.ctx.getPrimaryKey().toString());
			}
			// we loaded the primary key from the database
			this.pk = this.data.getPk();
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(this.data));
			}
		} catch (SQLException e) {
			// pk here is whatever was set before, and may be null if this instance had not been
			// loaded or created yet.
			LOG.error("ejbLoad: could not load object with pk=" + this.pk, e);
			throw new EJBException("Could not load object from DB: " + e.getMessage());
		}
	}

	/**
	 * @see javax.ejb.EntityBean#ejbStore()
	 */
	@Override
	public void ejbStore() throws EJBException, RemoteException {
		// Every Throwable, including runtime errors raised by the DAO, comes back as an
		// EJBException that carries only the message text.
		try {
			// simply push the data back to the database
			GenericGroupDAO.getInstance().store(this.data, false);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(this.data));
			}
		} catch (Throwable t) {
			LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(this.data), t);
			// we catch everything that was reported: Throwable
			throw new EJBException("Could not store object to DB: " + t.getMessage());
		}
	}

	/**
	 * @see fr.bridavo.smis.ejb.entities.GenericGroupEntityLocalHome#findByPrimaryKey(java.lang.Long,
	 *      boolean)
	 */
	public Long ejbFindByPrimaryKey(final Long pk, final boolean withObsolete) throws FinderException {
		// A null key is reported as ObjectNotFoundException, so the DAO is never called with null.
		if (pk == null) {
			LOG.error("ejbFindByPrimaryKey: pk is null");
			throw new ObjectNotFoundException("Primary key is null");
		}
		try {
			// The DAO returns the key it found or null. The not-found case becomes
			// ObjectNotFoundException, which is not an SQLException, so it is not turned into a
			// plain FinderException below.
			Long foundPk = GenericGroupDAO.getInstance().findByPK(pk, withObsolete);
			if (foundPk == null) {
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
	 * @see fr.bridavo.smis.ejb.entities.GenericGroupEntityLocalHome#findByLaboratory(java.lang.Long)
	 */
	public Collection ejbFindByLaboratory(final Long laboratoryPk) throws FinderException {
		// Same null guard as the other finders: the caller gets ObjectNotFoundException, a
		// FinderException subtype.
		if (laboratoryPk == null) {
			LOG.error("ejbFindByLaboratory: laboratoryPk is null");
			throw new ObjectNotFoundException("Laboratory primary key is null");
		}
		try {
			Collection res = GenericGroupDAO.getInstance().findByLaboratory(laboratoryPk);
			// An empty collection is a normal result and is logged at debug level only; a null
			// collection from the DAO would throw here.
			if (res.size() == 0) {
				LOG.debug("ejbFindByLaboratory: No generic group found for laboratoryPk=" + laboratoryPk.toString());
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByLaboratory: could not find generic group for laboratoryPk=" + laboratoryPk, e);
			throw new FinderException("Could not find generic group for beamline in DB: " + e.getMessage());
		}
	}

	/**
	 * @see fr.bridavo.smis.ejb.entities.GenericGroupEntityLocalHome#findAll(boolean)
	 */
	public Collection ejbFindAll(final boolean includeObsoletes) throws FinderException {
		try {
			// includeObsoletes is passed through as is; an empty result is returned normally after
			// a warning.
			Collection res = GenericGroupDAO.getInstance().findAll(includeObsoletes);
			if (res.size() == 0) {
				LOG.warn("ejbFindAll: No generic group found with");
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindAll: could not find generic groups", e);
			throw new FinderException("Could not find generic groups in DB: " + e.getMessage());
		}
	}

	/**
	 * @see fr.bridavo.smis.ejb.entities.GenericGroupEntityLocalHome#findByCode(java.lang.String,
	 *      boolean)
	 */
	public Long ejbFindByCode(final String code, final boolean withObsolete) throws FinderException {
		// A null code is reported as not found before any database access.
		if (code == null) {
			LOG.error("ejbFindByCode: code is null");
			throw new ObjectNotFoundException("code is null");
		}
		try {
			// Gives back one key or fails: a null from the DAO becomes ObjectNotFoundException.
			Long foundPk = GenericGroupDAO.getInstance().findByCode(code, withObsolete);
			if (foundPk == null) {
				LOG.error("ejbFindByCode: No object found with code= " + code);
				throw new ObjectNotFoundException("No object found with code= " + code);
			}
			return foundPk;
		} catch (SQLException e) {
			LOG.error("ejbFindByCode: could not find object with code= " + code, e);
			throw new FinderException("Could not find object in DB: " + e.getMessage());
		}
	}

	/**
	 * 
	 * @see fr.bridavo.smis.ejb.entities.GenericGroupEntityLocalHome#create(fr.bridavo.smis.vos.GenericGroupVO)
	 */
	public Long ejbCreate(final GenericGroupVO data) throws CreateException, VOValidateException {
		// Three failure paths: SQLException becomes CreateException, VOValidateException from the
		// DAO is rethrown unchanged, and anything else, such as a failure in newBeanInstance,
		// becomes EJBException.
		try {
			// creates a copy of the VO bean to be inserted into the database
			GenericGroupVO dataCopy = (GenericGroupVO) MISBeanUtils.newBeanInstance(data);
			// takes this copy, inserts it into the database and gets back the updated data
			// including the pk
			this.data = GenericGroupDAO.getInstance().create(dataCopy);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
			}
			// update the primary key
			this.pk = this.data.getPk();
			return this.pk;
		} catch (SQLException e) {
			LOG.error("ejbCreate: could not create object " + MISBeanUtils.beanToString(data), e);
			throw new CreateException("Could not create object in DB: " + e.getMessage());
		} catch (VOValidateException e) {
			LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
			throw e;
		} catch (Exception e) {
			LOG.error("ejbCreate: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
	}

	/**
	 * 
	 * @see fr.bridavo.smis.ejb.entities.GenericGroupEntityLocal#getData()
	 */
	public GenericGroupVO getData() {
		try {
			// Returns the result of MISBeanUtils.newBeanInstance on the cached VO rather than the
			// field itself; any failure there becomes an EJBException.
			return (GenericGroupVO) MISBeanUtils.newBeanInstance(this.data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
	
	}

	/**
	 * 
	 * @see fr.bridavo.smis.ejb.entities.GenericGroupEntityLocal#setData(fr.bridavo.smis.vos.GenericGroupVO, boolean)
	 */
	public void setData(final GenericGroupVO data, final boolean checkUniqueness) throws VOValidateException {
		// assertParam is called on data before any field access. Example with this.pk = 5: a VO
		// with pk null is given pk 5 on the caller's object and goes on; a VO with pk 7 is
		// rejected with a VOValidateException.
		MISCheckUtils.assertParam(data, "data");
		if (data.getPk() == null) {
			data.setPk(this.pk);
		} else if (!data.getPk().equals(this.pk)) {
			// the VO object must have exactly the same primary key as the EJB
			LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + this.pk);
			throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
		}
	
		// checks if data is correct
		GenericGroupDAO.getInstance().checkAndCompleteData(data, false, checkUniqueness);
	
		// Runs only after the DAO check above has returned, so an invalid VO never reaches the
		// cached data. makeDirty comes after the copy, so a failed copy leaves the entity
		// unmarked.
		try {
			MISBeanUtils.copyBeanProperties(data, this.data);
			this.makeDirty();
		} catch (Exception e) {
			LOG.error("setData: can not copy value object", e);
			throw new EJBException("the passed value object could not be copied", e);
		}
	}

	/**
	 * @see fr.bridavo.smis.dao.GenericGroupDAO#addLaboratory(Long, Long)
	 */
	public void addLaboratory(final Long laboratoryPk) throws FinderException {
		// A null laboratory key is refused as not found before any DAO call.
		if (laboratoryPk == null) {
			LOG.error("addLaboratory: laboratoryPk is null");
			throw new ObjectNotFoundException("Laboratory primary key is null");
		}
		try {
			// The link is written at once using this entity's pk; it does not go through ejbStore
			// and does not mark the entity dirty.
			GenericGroupDAO.getInstance().addLaboratory(this.pk, laboratoryPk);
		} catch (SQLException e) {
			LOG.error("addLaboratory: can not add laboratory with pk=" + laboratoryPk, e);
			throw new EJBException("can not add laboratory with pk=" + laboratoryPk, e);
		}
	}

	/**
	 * @see fr.bridavo.smis.dao.GenericGroupDAO#removeLaboratory(Long, Long)
	 */
	public void removeLaboratory(final Long laboratoryPk) throws FinderException {
		// Same null guard as addLaboratory.
		if (laboratoryPk == null) {
			LOG.error("removeLaboratory: laboratoryPk is null");
			throw new ObjectNotFoundException("Laboratory primary key is null");
		}
		try {
			// Removes the single link at once; an SQLException becomes an unchecked EJBException
			// rather than a FinderException.
			GenericGroupDAO.getInstance().removeLaboratory(this.pk, laboratoryPk);
		} catch (SQLException e) {
			LOG.error("removeLaboratory: can not remove laboratory with pk=" + laboratoryPk, e);
			throw new EJBException("can not remove laboratory with pk=" + laboratoryPk, e);
		}
	}

	/**
	 * @see fr.bridavo.smis.dao.GenericGroupDAO#removeAllLaboratories(Long)
	 */
	public void removeAllLaboratories() throws RemoveException {
		// Called by ejbRemove and also open to clients; it uses the current pk, which is null
		// after a successful ejbRemove.
		try {
			GenericGroupDAO.getInstance().removeAllLaboratories(this.pk);
		} catch (SQLException e) {
			LOG.error("removeAllLaboratories: can not remove laboratories for genericGroupPk=" + this.pk, e);
			throw new RemoveException("Can not remove laboratories for genericGroupPk=" + this.pk);
		}
	}

	/**
	 * @return the pk
	 */
	public Long getPk() {
		// Null before create or load, and again after ejbRemove has succeeded.
		return this.pk;
	}

}
