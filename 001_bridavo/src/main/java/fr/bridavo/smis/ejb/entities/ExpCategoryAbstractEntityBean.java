/*
 * Entity bean logic for ExpCategory records, with every database access delegated to the
 * ExpCategoryDAO singleton. The container drives the lifecycle: ejbCreate or ejbLoad fills the
 * cached ExpCategoryVO and its pk, getData and setData read and change that cache, ejbStore writes
 * it back, and ejbRemove deletes the row and clears both fields. The finders and
 * ejbHomeGetAllNames query the DAO without touching instance state. setData reports each change
 * through the abstract makeDirty hook, so a subclass decides when a store is needed. SQLExceptions
 * become FinderException, CreateException, RemoveException or EJBException carrying only the
 * message text.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ExpCategoryDAO;
import fr.bridavo.smis.vos.ExpCategoryVO;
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

public abstract class ExpCategoryAbstractEntityBean implements EntityBean {

	private static final Logger LOG = Logger
			.getLogger(ExpCategoryAbstractEntityBean.class);

	/**
	 * Primary key of the row this instance currently represents. ejbCreate and ejbLoad set it,
	 * ejbRemove clears it, and setData compares incoming value objects against it. It is null
	 * while the instance has no identity.
	 */
	private Long pk = null;

	/**
	 * Entity context supplied by the container; ejbLoad is its only reader, using it to learn
	 * which primary key to load.
	 */
	private EntityContext ctx = null;

	/**
	 * Cached value object for the current row: filled by ejbCreate, ejbLoad and increaseCounter,
	 * changed by setData, written by ejbStore and nulled by ejbRemove.
	 */
	private ExpCategoryVO data;

	public ExpCategoryAbstractEntityBean() {
		super();
	}

	/**
	 * Called by setData after the new values are copied in, so a subclass can record that the
	 * cache differs from the database.
	 */
	protected abstract void makeDirty();

	/**
	 * @param context
	 *            The entity context
	 * @throws EJBException
	 * @throws RemoteException
	 */
	public void setEntityContext(EntityContext context)
			throws EJBException, RemoteException {
		this.ctx = context;
	}

	/**
	 * @throws EJBException
	 * @throws RemoteException
	 */
	public void unsetEntityContext() throws EJBException, RemoteException {
		this.ctx = null;
	}

	/**
	 * Home method that queries names directly, with no entity identity involved; each element is a
	 * String array from the DAO, and both flags are passed through unchanged.
	 */
	public Collection ejbHomeGetAllNames(boolean includeObsoletes,
			 boolean includeInhouse) throws FinderException {
		try {
			Collection<String[]> res = ExpCategoryDAO.getInstance().getAllNames(includeObsoletes,includeInhouse);
			// An empty result is still returned to the caller and is only logged as a warning.
			if (res.size() == 0) {
				LOG.warn("ejbHomeFindAllNames: No category found");
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbHomeFindAllNames: could not find category", e);
			// Only the SQL message text is carried into the FinderException; the SQLException
			// itself is logged here, not chained.
			throw new FinderException("Could not find category in DB: "
					+ e.getMessage());
		}
	}

	/**
	 * @throws RemoveException
	 * @throws EJBException
	 * @throws RemoteException
	 */
	public void ejbRemove() throws RemoveException, EJBException,
			RemoteException {
		// Removes the row for the pk field, so this relies on ejbCreate or ejbLoad having set it.
		try {
			ExpCategoryDAO.getInstance().remove(pk);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
			}
			// The fields are cleared only after the DAO call returns; if it throws, the instance
			// keeps its pk and data and the failure surfaces as RemoveException.
			this.pk = null;
			this.data = null;
		} catch (SQLException e) {
			LOG.error("ejbRemove: could not delete object "
					+ this.data, e);
			throw new RemoveException("Could not delete object in DB: "
					+ e.getMessage());
		}
	}

	/**
	 * @throws EJBException
	 * @throws RemoteException
	 */
	public void ejbActivate() throws EJBException, RemoteException {
	}

	/**
	 * @throws EJBException
	 * @throws RemoteException
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
	}

	/**
	 * @throws EJBException
	 * @throws RemoteException
	 */
	public void ejbLoad() throws EJBException, RemoteException {
		try {
			// The key comes from the entity context rather than the pk field, because this method
			// is what sets that field for the instance's current identity.
			this.data = ExpCategoryDAO.getInstance().load(
					(Long) this.ctx.getPrimaryKey());
			// A missing row raises NoSuchEntityException, a runtime EJBException subclass, instead
			// of leaving the cache null.
			if (this.data == null) {
				LOG.error("ejbLoad: Could not load object for pk="
						+ this.ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException("Could not load object for pk="
						+ this.ctx.getPrimaryKey().toString());
			}
			// pk is taken from the loaded value object, so it matches what the DAO returned.
			this.pk = this.data.getPk();
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbLoad: loaded following data"
						+ MISBeanUtils.beanToString(this.data));
			}
		} catch (SQLException e) {
			LOG.error("ejbLoad: could not load object with pk=" + this.pk, e);
			throw new EJBException("Could not load object from DB: "
					+ e.getMessage());
		}
	}

	/**
	 * @throws EJBException
	 * @throws RemoteException
	 */
	public void ejbStore() throws EJBException, RemoteException {
		try {
			// The whole cached value object is written, with false as the second argument; any
			// Throwable, not only SQLException, is logged and rethrown as EJBException.
			ExpCategoryDAO.getInstance().store(this.data,false);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbStore: stored following data"
						+ MISBeanUtils.beanToString(this.data));
			}
		} catch (Throwable t) {
			LOG.error("ejbStore: could not store data="
					+ MISBeanUtils.beanToString(this.data), t);
			throw new EJBException("Could not store object to DB: "
					+ t.getMessage());
		}
	}

	/**
	 * @param primaryKey
	 * @return
	 * @throws FinderException
	 */
	public Long ejbFindByPrimaryKey(Long primaryKey)
			throws FinderException {
		// A null key is rejected before any DAO call and reported as ObjectNotFoundException, the
		// same type used for an absent row.
		if (primaryKey == null) {
			LOG.error("ejbFindByPrimaryKey: pk is null");
			throw new ObjectNotFoundException("Primary key is null");
		}
		try {
			Long foundPk = ExpCategoryDAO.getInstance().findByPK(
					primaryKey);
			if (foundPk == null) {
				LOG
						.error("ejbFindByPrimaryKey: No object found with pk="
								+ primaryKey.toString());
				throw new ObjectNotFoundException("No object found with pk="
						+ primaryKey.toString());
			}
			// Returns the argument, not foundPk; the DAO result serves only as an existence check.
			return primaryKey;
		} catch (SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find object with pk="
					+ primaryKey, e);
			throw new FinderException("Could not find object in DB: "
					+ e.getMessage());
		}
	}

	/**
	 * Collection finders such as this one return an empty collection, rather than throwing, when
	 * nothing matches; only database errors become FinderException.
	 */
	public Collection ejbFindAll(boolean includeObsoletes)
			throws FinderException {
		try {
			Collection res = ExpCategoryDAO.getInstance().findAll(includeObsoletes);
			if (res.size() == 0) {
				LOG.warn("ejbFindAll: No category found");
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindAll: could not find category", e);
			throw new FinderException("Could not find category in DB: "
					+ e.getMessage());
		}
	}

	/**
	 * The flag goes unchanged to the DAO's findAllPublic; result and error handling follow
	 * ejbFindAll.
	 */
	public Collection ejbFindAllPublic(boolean includeObsoletes)
			throws FinderException {
		try {
			Collection res = ExpCategoryDAO.getInstance().findAllPublic(includeObsoletes);
			if (res.size() == 0) {
				LOG.warn("ejbFindAllPublic: No category found");
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindAllPublic: could not find category", e);
			throw new FinderException("Could not find category in DB: "
					+ e.getMessage());
		}
	}
	
	/**
	 * @param expgroupPk
	 * @return
	 * @throws FinderException
	 * @ejb.interface-method view-type="local"
	 * @ejb.transaction type="Required"
	 */
	public Collection ejbFindByExpGroup(Long expgroupPk)
			throws FinderException {
		try {
			// expgroupPk is handed to the DAO without a null check, unlike the single-object
			// finders further down.
			Collection res = ExpCategoryDAO.getInstance().findByExpGroup(expgroupPk);
			if (res.size() == 0) {
				LOG.warn("ejbFindByExpGroup: No category found for expgroupPk=" + expgroupPk);
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByExpGroup: could not find category for expgroupPk="
					+ expgroupPk, e);
			throw new FinderException("Could not find category in DB: "
					+ e.getMessage());
		}
	}
	
	public Collection ejbFindByExpGroupOrderByDisplayOrder(Long expgroupPk)
				throws FinderException {
			try {
				// Differs from ejbFindByExpGroup only in the DAO method it calls,
				// findByExpGroupByDisplayOrder.
				Collection res = ExpCategoryDAO.getInstance().findByExpGroupByDisplayOrder(expgroupPk);
				if (res.size() == 0) {
					LOG.warn("ejbFindByExpGroup: No category found for expgroupPk=" + expgroupPk);
				}
				return res;
			} catch (SQLException e) {
				LOG.error("ejbFindByExpGroup: could not find category for expgroupPk="
						+ expgroupPk, e);
				throw new FinderException("Could not find category in DB: "
						+ e.getMessage());
			}
		}
	
	/**
	 * @param expgroupPk
	 * @return all the category of that group including the obsolette ones
	 * @throws FinderException
	 * @ejb.interface-method view-type="local"
	 * @ejb.transaction type="Required"
	 */
	public Collection ejbFindAllByExpGroup(Long expgroupPk)
			throws FinderException {
		try {
			// Same handling as ejbFindByExpGroup, with the DAO's findAllByExpGroup as the source.
			Collection res = ExpCategoryDAO.getInstance().findAllByExpGroup(expgroupPk);
			if (res.size() == 0) {
				LOG.warn("ejbFindByExpGroup: No category found for expgroupPk=" + expgroupPk);
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByExpGroup: could not find category for expgroupPk="
					+ expgroupPk, e);
			throw new FinderException("Could not find category in DB: "
					+ e.getMessage());
		}
	}
	
	/**
	 * @param data
	 * @return
	 * @throws CreateException
	 * @throws VOValidateException
	 */
	public Long ejbCreate(ExpCategoryVO data)
			throws CreateException, VOValidateException {
		try {
			// The incoming value object passes through MISBeanUtils.newBeanInstance before
			// reaching the DAO, and the object the DAO returns, not the argument, becomes the
			// cache and supplies the new pk.
			ExpCategoryVO dataCopy = (ExpCategoryVO) MISBeanUtils.newBeanInstance(data);
			this.data = ExpCategoryDAO.getInstance().create(dataCopy);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbCreate: inserted data="
						+ MISBeanUtils.beanToString(this.data));
			}
			// The pk returned here becomes the new entity's primary key for the container.
			this.pk = this.data.getPk();
			return this.pk;
		} catch (SQLException e) {
			LOG.error("ejbCreate: could not create object "
					+ MISBeanUtils.beanToString(data), e);
			throw new CreateException("Could not create object in DB: "
					+ e.getMessage());
		} catch (VOValidateException e) {
			// Validation failures are logged and rethrown unchanged; the specific catches precede
			// the catch of Exception, which covers a failed copy and turns it into EJBException.
			LOG.error("ejbCreate: could not validate object "
					+ MISBeanUtils.beanToString(data), e);
			throw e;
		} catch (Exception e) {
			LOG.error("ejbCreate: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
	}

	/**
	 * @return bean data
	 */
	public ExpCategoryVO getData() {
		try {
			// Callers receive what MISBeanUtils.newBeanInstance builds from the cache, not the
			// data field itself; a failure there becomes EJBException.
			return (ExpCategoryVO) MISBeanUtils.newBeanInstance(this.data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
	}

	/**
	 * @param data
	 * @param checkUniqueness 
	 * @throws VOValidateException
	 */
	public void setData(ExpCategoryVO data, boolean checkUniqueness)
			throws VOValidateException {
		MISCheckUtils.assertParam(data, "data");
		// A value object without pk adopts the bean's pk, which modifies the passed object; a
		// different pk is rejected. With bean pk 7, a pk of null becomes 7, 7 passes, and 8 throws
		// VOValidateException for field pk.
		if (data.getPk() == null) {
			data.setPk(this.pk);
		} else if (!data.getPk().equals(this.pk)) {
			LOG
					.error("setData: the pk of the value object is not the same as the pk of the EJB: "
							+ data.getPk() + "!=" + this.pk);
			throw VOValidateException.getStdMsgException("pk",
					"vo.errors.modified");
		}
		// Validation and completion run before the copy, so if checkAndCompleteData throws, the
		// cache is untouched and makeDirty is not called; checkUniqueness is forwarded as given.
		ExpCategoryDAO.getInstance().checkAndCompleteData(data, false, checkUniqueness);

		try {
			// copyBeanProperties is called with the passed object first and the cached one second,
			// then makeDirty flags the change for a later ejbStore.
			MISBeanUtils.copyBeanProperties(data, this.data);
			makeDirty();
		} catch (Exception e) {
			LOG.error("setData: can not copy value object", e);
			throw new EJBException("the passed value object could not be copied", e);
		}
	}
	
	/**
	 * @return
	 * @throws CreateException
	 * @throws VOValidateException
	 */
	public ExpCategoryVO increaseCounter()
			throws CreateException, VOValidateException {
		try {
			// The cached value object goes to the DAO and its return value replaces the cache; the
			// caller receives the newBeanInstance result built from that new value, and makeDirty
			// is not called on this path.
			this.data = ExpCategoryDAO.getInstance().increaseCounter(data);
			if (LOG.isDebugEnabled()) {
				LOG.debug("increaseCounter: new data="
						+ MISBeanUtils.beanToString(this.data));
			}
			return (ExpCategoryVO) MISBeanUtils.newBeanInstance(this.data);
		} catch (SQLException e) {
			LOG.error(
					"increaseCounter: could not increase counter in DB for data="
							+ MISBeanUtils.beanToString(this.data), e);
			// A database failure here is reported as CreateException, as in ejbCreate.
			throw new CreateException("Could not increase counter in DB: "
					+ e.getMessage());
		} catch (VOValidateException e) {
			LOG.error("increaseCounter: can not validate value object", e);
			throw e;
		} catch (Exception e) {
			LOG.error("increaseCounter: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
	}

	/**
	 * @return
	 */
	public Long getPk() {
		// Null before ejbCreate or ejbLoad has run, and after a successful ejbRemove.
		return this.pk;
	}
	
	/**
	 * @param code
	 * @return
	 * @throws FinderException
	 */
	public Long ejbFindByCode(String code, boolean includeObsolete)
			throws FinderException {
		// A null code is rejected before querying, as ObjectNotFoundException.
		if (code == null) {
			LOG.error("ejbFindByCode: code is null");
			throw new ObjectNotFoundException("code is null");
		}
		try {
			Long foundPk = ExpCategoryDAO.getInstance().findByCode(code,includeObsolete);
			if (foundPk == null) {
				LOG
						.error("ejbFindByCode: No object found with code="
								+ code);
				throw new ObjectNotFoundException("No object found with code="
						+ code);
			}
			// Unlike ejbFindByPrimaryKey, this returns the key the DAO found for the code;
			// includeObsolete is passed straight to the DAO.
			return foundPk;
		} catch (SQLException e) {
			LOG.error("ejbFindByCode: could not find object with code="
					+ code, e);
			throw new FinderException("Could not find object in DB: "
					+ e.getMessage());
		}
	}
	
	/**
	 * @param scAreaPk
	 * @return
	 * @throws FinderException
	 */
	public Long ejbFindByScientificArea(Long scAreaPk)
			throws FinderException {
		// Same shape as ejbFindByCode: a null scAreaPk or no match gives ObjectNotFoundException,
		// and the DAO's key is returned.
		if (scAreaPk == null) {
			LOG.error("ejbFindByScientificArea: scAreaPk is null");
			throw new ObjectNotFoundException("scAreaPk is null");
		}
		try {
			Long foundPk = ExpCategoryDAO.getInstance().findByScientificArea(scAreaPk);
			if (foundPk == null) {
				LOG
						.error("ejbFindByScientificArea: No object found with scAreaPk="
								+ scAreaPk);
				throw new ObjectNotFoundException("No object found with scAreaPk="
						+ scAreaPk);
			}
			return foundPk;
		} catch (SQLException e) {
			LOG.error("ejbFindByScientificArea: could not find object with scAreaPk="
					+ scAreaPk, e);
			throw new FinderException("Could not find object in DB: "
					+ e.getMessage());
		}
	}
	
	
	/**
	 * Takes no arguments; an empty result is returned with a warning, like the other collection
	 * finders.
	 */
	public Collection ejbFindAllReviewCommittees() throws FinderException {
		try {
			Collection res = ExpCategoryDAO.getInstance().findAllReviewCommittees();
			if (res.size() == 0) {
				LOG.warn("ejbFindAll: No category found");
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindAll: could not find category", e);
			throw new FinderException("Could not find category in DB: "
					+ e.getMessage());
		}
	}

}
