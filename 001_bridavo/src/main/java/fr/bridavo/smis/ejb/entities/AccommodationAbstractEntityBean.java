package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.AccommodationDAO;
import fr.bridavo.smis.vos.AccommodationVO;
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
 * Abstract class implementing the interfaces needed by EJB CMP 2 components
 * @see javax.ejb.CreateException
 * @see javax.ejb.EntityBean
 * @see javax.ejb.EntityContext
 * @see javax.ejb.NoSuchEntityException
 * @see javax.ejb.RemoveException
 */
public abstract class AccommodationAbstractEntityBean implements EntityBean {
	private static final Logger	LOG = Logger.getLogger(AccommodationAbstractEntityBean.class);

	/**
	 * Null until ejbCreate or ejbLoad sets it, and reset to null after a successful ejbRemove.
	 * ejbRemove deletes by this value, so it must be set before removal.
	 */
	private Long pk = null;

	/**
	 * Held only between setEntityContext and unsetEntityContext. ejbLoad reads the primary key
	 * from it, so it must not be called outside that window.
	 */
	private EntityContext ctx = null;

	/**
	 * Information about the accommodation
	 */
	private AccommodationVO data;

	/**
	 * Called when a new instance is added to the pool
	 * @param ctx the context
	 * @throws EJBException if problem occurs
	 * @throws RemoteException if problem occurs
	 */
	public void setEntityContext(EntityContext ctx) throws EJBException,
			RemoteException {
		this.ctx = ctx;
	}

	/**
	 * Called when an instance is removed from the pool
	 * @throws EJBException if problem occurs
	 * @throws RemoteException if problem occurs
	 */
	public void unsetEntityContext() throws EJBException, RemoteException {
		this.ctx = null;
	}

	/**
	 * Called when an instance is remove from the database
	 * @throws RemoveException if problem occurs remvoing the object
	 * @throws EJBException if problem occurs
	 * @throws RemoteException if problem occurs
	 * @see javax.ejb.EntityBean#ejbRemove()
	 */
	public void ejbRemove() throws RemoveException, EJBException,
			RemoteException {
		try {
			// Deletes by the cached pk, not ctx.getPrimaryKey(). pk and data are cleared only
			// after the DAO call succeeds, so the error log below can still print data.
			AccommodationDAO.getInstance().remove(pk);
			if (LOG.isDebugEnabled())
				LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
			pk = null;
			data = null;
		} catch (SQLException e) {
			LOG.error("ejbRemove: could not delete accommodation " + data, e);
			throw new RemoveException("Could not delete accommodation in DB: "
					+ e.getMessage());
		}
	}

	/**
	 * Called when instance is activated
	 * @throws EJBException if problem occurs
	 * @throws RemoteException if problem occurs
	 */
	public void ejbActivate() throws EJBException, RemoteException {
	}

	/**
	 * Called when instance is passivated to the pool
	 * @throws EJBException if problem occurs
	 * @throws RemoteException if problem occurs
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
	}

	/**
	 * Called to load an object from the database
	 * @throws EJBException if problem occurs
	 * @throws RemoteException if problem occurs
	 */
	public void ejbLoad() throws EJBException, RemoteException {
		try {
			// The key comes from the context rather than from pk, because pk may be null or still
			// hold an earlier identity. The cast requires a Long primary key.
			data = AccommodationDAO.getInstance().load((Long) ctx.getPrimaryKey());
			// A null result means no row. NoSuchEntityException is a runtime EJBException, so the
			// SQLException handler below does not catch it.
			if (data == null) {
				LOG.error("ejbLoad: Could not load accommodation for pk="
						+ ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException(
						"Could not load accommodation for pk="
								+ ctx.getPrimaryKey().toString());
			}

			// Caches the loaded key so that getPk and ejbRemove use the identity just loaded.
			pk = data.getPk();

			if (LOG.isDebugEnabled())
				LOG.debug("ejbLoad: loaded following data"
						+ MISBeanUtils.beanToString(data));
		} catch (SQLException e) {
			// pk here may still be null or the previous identity, not the key that failed to load.
			LOG
					.error("ejbLoad: could not load accommodation with pk=" + pk, e);
			throw new EJBException(
					"Could not load accommodation from DB: " + e.getMessage());
		}
	}

	/**
	 * Called to store an object to the database
	 * @throws EJBException if problem occurs
	 * @throws RemoteException if problem occurs
	 */
	public void ejbStore() throws EJBException, RemoteException {
		try {
			// Catching Throwable turns any failure, including runtime errors, into an
			// EJBException, which the container treats as a system exception.
			AccommodationDAO.getInstance().store(data);
			if (LOG.isDebugEnabled())
				LOG.debug("ejbStore: stored following data"
						+ MISBeanUtils.beanToString(data));
		} catch (Throwable t) {
			LOG.error("ejbStore: could not store data="
					+ MISBeanUtils.beanToString(data), t);
			throw new EJBException(
					"Could not store object to DB: " + t.getMessage());
		}
	}

	/**
	 * Called when an accommodation is looking for an accommodation.
	 * Non existence of the accommodation throws ObjectNotFoundException which is
	 * a subclass of FinderException
	 * @param accommodationPk the primary key
	 * @return the unique id of the found object
	 * @throws FinderException when an error occurs or accommodation not found
	 */
	public Long ejbFindByPrimaryKey(Long accommodationPk) throws FinderException {
		// A null key is reported as not found rather than as a system error.
		if (accommodationPk == null) {
			LOG.error("ejbFindByPrimaryKey: accommodationPk is null");
			throw new ObjectNotFoundException("Primary key is null");
		}
		try {
			// The DAO returns null when no row matches. This local pk hides the field of the same
			// name.
			Long pk = AccommodationDAO.getInstance().findByPK(
					accommodationPk);

			if (pk == null) {
				LOG.error("ejbFindByPrimaryKey: No accommodation found with accommodationPk="
						+ accommodationPk.toString());
				throw new ObjectNotFoundException(
						"No accommodation found with accommodationPk="
								+ accommodationPk.toString());
			}
			return pk;
		} catch (SQLException e) {
			LOG.error(
					"ejbFindByPrimaryKey: could not find accommodation with accommodationPk="
							+ accommodationPk, e);
			throw new FinderException(
					"Could not find accommodation in DB: " + e.getMessage());
		}
	}

	/**
	 * Called when looking for all accommodations except the GH accommodation
	 * @return a Collection of Long's
	 * @throws FinderException if problem occurs
	 * @see fr.bridavo.smis.ejb.entities.AccommodationEntityLocalHome#findAllExceptGH()
	 */
	public Collection ejbFindAllExceptGH() throws FinderException {
		try {
			// The DAO must return a non-null collection. An empty one is a normal result and is
			// only logged.
			Collection res = AccommodationDAO.getInstance().findAllExceptGH();

			if (res.size() == 0)
				LOG
						.debug("ejbFindAllExceptGH: No accommodation found");

			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindAllExceptGH: could not find accommodations", e);
			throw new FinderException(
					"Could not find accommodation in DB: " + e.getMessage());
		}
	}

	/**
	 * Called when creating a new instance to the database
	 * @param data the values
	 * @return the primary key
	 * @throws CreateException if problem occurs
	 */
	public Long ejbCreate(AccommodationVO data) throws CreateException,
			VOValidateException {
		// A validation failure is rethrown unchanged so callers keep its messages. Any other
		// non-SQL failure, including a failed copy, becomes an EJBException.
		try {
			// create a copy of the passed bean, to be shure that the copied
			// bean has the correct class
			AccommodationVO dataCopy = (AccommodationVO) MISBeanUtils
					.newBeanInstance(data); // throws instantiation exception
			// insert data, this returns a copy of the data with pk
			this.data = AccommodationDAO.getInstance().create(
					dataCopy); // throws validate value
																						// object exception

			if (LOG.isDebugEnabled())
				LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));

			// The key returned here becomes the entity's identity in the container.
			pk = this.data.getPk();

			return pk;
		} catch (SQLException e) {
			// Logs the caller's argument, because this.data may not have been assigned yet.
			LOG.error("ejbCreate: could not create accommodation " + MISBeanUtils.beanToString(data), e);
			throw new CreateException(
					"Could not create accommodation in DB: " + e.getMessage());
		} catch (VOValidateException e) {
			LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
			throw e;
		} catch (Exception e) {
			LOG.error("ejbCreate: can not copy value object", e);
			throw new EJBException(
					"the beans value object could not be copied", e);
		}
	}

	/**
	 * Assuming that PK is immutable, it must not be set again
	 * @return this.pk
	 */
	public Long getPk() {
		return pk;
	}

	/**
	 * Get the data value object. Use this method only for
	 * non EJB clients (e.g. web components)
	 * @return the value object
	 */
	public AccommodationVO getData() {
		try {
			// Returns a copy, so edits by the caller reach the bean only through setData, which
			// also sets the dirty flag.
			return (AccommodationVO) MISBeanUtils.newBeanInstance(data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException(
					"the beans value object could not be copied", e);
		}
	}

	/**
	 * Assign the passed value object to the current value object. Use this method
	 * only for non EJB clients (e.g. web components)
	 * @param data the new values
	 * @throws VOValidateException if problem occurs with values
	 */
	public void setData(AccommodationVO data) throws VOValidateException {
		MISCheckUtils.assertParam(data, "data");

		// Note that this assigns the pk on the caller's own object, not on a copy.
		if (data.getPk() == null) {
			// This is used when the passed data is the result of getData. Then
			// no pk is set. We assign the value of this.pk.
			data.setPk(pk);
		} else if (!data.getPk().equals(pk)) {
			// This happens when the passed data has been obtained with other
			// means than getData()
			LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: "
					+ data.getPk() + "!=" + pk);
			// A mismatched pk is rejected before anything is copied, so this.data and the dirty
			// flag stay unchanged.
			throw VOValidateException.getStdMsgException("pk",
					"vo.errors.modified");
		}

		// Validation runs before the copy, so a rejected value object leaves the current state
		// untouched.
		AccommodationDAO.getInstance().checkAndCompleteData(data, false); // throws value object
																	// exception

		try {
			// Copies into the existing data object, then flags it dirty. Without makeDirty, the
			// subclass's ejbStore would skip the write.
			MISBeanUtils.copyBeanProperties(data, this.data);
			makeDirty();
		} catch (Exception e) {
			LOG.error("setData: can not copy value object", e);
			throw new EJBException(
					"the passed value object could not be copied", e);
		}
	}
	
	/**
	 * Called by the extending class  to force updating the dirty value
	 */
	protected abstract void makeDirty();

} // AccommodationAbstractEntityBean
