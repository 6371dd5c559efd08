package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ActionLogDAO;
import fr.bridavo.smis.vos.ActionLogVO;
import fr.bridavo.smis.vos.VOValidateException;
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
public abstract class ActionLogAbstractEntityBean implements EntityBean {
	/**
	 * One logger shared by all instances of the class.
	 */
	private static final Logger	LOG = Logger.getLogger(ActionLogAbstractEntityBean.class);

	/**
	 * Null until ejbCreate or ejbLoad sets it. It is never cleared, since removal is refused.
	 */
	private Long pk = null;

	/**
	 * Read by ejbLoad for the key and by ejbCreate for the caller principal, so both need a
	 * context to be set.
	 */
	private EntityContext ctx = null;

	/**
	 * Information about the action log
	 */
	private ActionLogVO data;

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
	 * @throws RemoveException always
	 * @throws EJBException if problem occurs
	 * @throws RemoteException if problem occurs
	 * @see javax.ejb.EntityBean#ejbRemove()
	 */
	public void ejbRemove() throws RemoveException, EJBException,
			RemoteException {
		String msg = "You cannot remove an action log!";
		LOG.error("ejbRemove: operation not possible");
		// Removal is always refused. RemoveException is an application exception, so it does not
		// by itself roll back the caller's transaction.
		throw new RemoveException(msg);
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
	 * Indicates whether action logs exist for a specific object
	 * @param type the type of the object
	 * @param voPk the id of the object
	 * @return true if at least one action log exists
	 * @throws FinderException if problem occurs
	 * @see fr.bridavo.smis.ejb.entities.ActionLogEntityLocalHome#hasLogs(String, Long)
	 */
	public boolean ejbHomeHasLogs(String type, Long voPk) throws FinderException {
		// A home method, so it runs without an entity identity and must not use pk or data. An
		// empty type or null key is reported as not found.
		if (type == null || type.length()==0) {
			LOG.error("ejbHomeHasLogs: type is empty");
			throw new ObjectNotFoundException("Type is empty");
		}
		if (voPk == null) {
			LOG.error("ejbHomeHasLogs: voPk is null");
			throw new ObjectNotFoundException("Object primary key is null");
		}
		try {
			return ActionLogDAO.getInstance().hasLogs(type, voPk);
		} catch (SQLException e) {
			LOG.error("ejbHomeHasLogs: could not find action log with type=" + type + ", voPk=" + voPk.toString(), e);
			throw new FinderException("Could not find action log in DB: " + e.getMessage());
		}
	}

	/**
	 * Called to load an object from the database
	 * @throws EJBException if problem occurs
	 * @throws RemoteException if problem occurs
	 */
	public void ejbLoad() throws EJBException, RemoteException {
		try {
			// The key comes from the context, not from pk, which may be null before the first
			// load.
			data = ActionLogDAO.getInstance().load((Long) ctx.getPrimaryKey());
			if (data == null) {
				LOG.error("ejbLoad: Could not load object for pk="
						+ ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException(
						"Could not load object for pk="
								+ ctx.getPrimaryKey().toString());
			}

			pk = data.getPk();

			if (LOG.isDebugEnabled())
				LOG.debug("ejbLoad: loaded following data"
						+ MISBeanUtils.beanToString(data));
		} catch (SQLException e) {
			LOG
					.error("ejbLoad: could not load object with pk=" + pk, e);
			throw new EJBException(
					"Could not load object from DB: " + e.getMessage());
		}
	}

	/**
	 * Not possible to change an action log
	 * @throws EJBException always
	 * @throws RemoteException if problem occurs
	 * @see javax.ejb.EntityBean#ejbStore()
	 */
	public void ejbStore() throws EJBException, RemoteException {
		// Always throws. This class never calls makeDirty, so ActionLogEntity's ejbStore only
		// reaches this method if something marks the bean dirty.
		String msg = "You cannot change an action log!";
		LOG.error("ejbStore: operation not possible");
		throw new EJBException(msg);
	}

	/**
	 * Called when an action log is looking for an action log.
	 * Non existence of the action log throws ObjectNotFoundException which is
	 * a subclass of FinderException
	 * @param pk
	 * the primary key
	 * @return the unique id of the found object
	 * @throws FinderException when an error occurs or action log not found
	 */
	public Long ejbFindByPrimaryKey(Long pk) throws FinderException {
		if (pk == null) {
			LOG.error("ejbFindByPrimaryKey: pk is null");
			throw new ObjectNotFoundException("Primary key is null");
		}
		try {
			// Returns the key found by the DAO, or null when no row matches.
			Long foundPk = ActionLogDAO.getInstance().findByPK(pk);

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
	 * Called when looking for all action logs which concern a specific object
	 * @return a Collection of Long's
	 * @throws FinderException if problem occurs
	 * @see fr.bridavo.smis.ejb.entities.ActionLogEntityLocalHome#findByTypeAndVoPk(String, Long)
	 */
	public Collection ejbFindByTypeAndVoPk(String type, Long voPk) throws FinderException {
		// Same argument rules as ejbHomeHasLogs: an empty type or a null voPk is reported as not
		// found.
		if (type == null || type.length()==0) {
			LOG.error("ejbFindByTypeAndVoPk: type is empty");
			throw new ObjectNotFoundException("Type is empty");
		}
		if (voPk == null) {
			LOG.error("ejbFindByTypeAndVoPk: voPk is null");
			throw new ObjectNotFoundException("Object primary key is null");
		}
		
		try {
			Collection res = ActionLogDAO.getInstance().findByTypeAndVoPk(type, voPk);

			// The DAO must return a non-null collection. An empty one is a normal result.
			if (res.size() == 0 && LOG.isDebugEnabled())
				LOG.debug("ejbFindByTypeAndVoPk: No action log found with type=" + type + ", voPk=" + voPk.toString());

			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByTypeAndVoPk: could not find action log with type=" + type + ", voPk=" + voPk.toString(), e);
			throw new FinderException("Could not find action log in DB: " + e.getMessage());
		}
	}

	/**
	 * Called when creating a new instance to the database
	 * @param data the values
	 * @return the primary key
	 * @throws CreateException if problem occurs
	 */
	public Long ejbCreate(ActionLogVO data) throws CreateException,
			VOValidateException {
		try {
			// create a copy of the passed bean, to be shure that the copied
			// bean has the correct class
			ActionLogVO dataCopy = (ActionLogVO) MISBeanUtils
					.newBeanInstance(data); // throws instantiation exception
			// With no user given, the caller's principal name is used as the user key. A
			// non-numeric name throws NumberFormatException, which ends in the EJBException branch
			// below.
			if (dataCopy.getUserPk() == null)
				dataCopy.setUserPk(Long.valueOf(ctx.getCallerPrincipal().getName()));
			// insert data, this returns a copy of the data with pk
			this.data = ActionLogDAO.getInstance().create(dataCopy); // throws validate value
																			// object exception

			if (LOG.isDebugEnabled())
				LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));

			// The key returned here becomes the entity's identity in the container.
			pk = this.data.getPk();

			return pk;
		} catch (SQLException e) {
			// Logs the caller's argument, because this.data may not have been assigned yet.
			LOG.error("ejbCreate: could not create object " + MISBeanUtils.beanToString(data), e);
			throw new CreateException(
					"Could not create object in DB: " + e.getMessage());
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
	 * Get the data value object. Use this method only for non EJB clients (e.g.
	 * web components)
	 * @return the value object
	 */
	public ActionLogVO getData() {
		try {
			// Returns a copy. No setter exists, so the logged data stays read-only.
			return (ActionLogVO) MISBeanUtils.newBeanInstance(data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException(
					"the beans value object could not be copied", e);
		}
	}

	/**
	 * Nothing in this class calls it.
	 */
	protected abstract void makeDirty();

} // ActionLogAbstractEntityBean
