/*
 * Holds one temporary experiment-session environment record as an EJB 2.x bean-managed entity, and
 * hands every database step to ExpSessionTempEnvironmentDAO. The container fills pk and data
 * through ejbCreate or ejbLoad, writes data back in ejbStore and deletes the row in ejbRemove,
 * while the finders only map keys to primary keys. Clients use getData and setData, and setData
 * signals each accepted change through the abstract makeDirty so a subclass can decide whether a
 * store is needed.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ExpSessionEnvironmentDAO;
import fr.bridavo.smis.dao.ExpSessionTempEnvironmentDAO;
import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.apache.log4j.Logger;

public abstract class ExpSessionTempEnvironmentAbstractEntityBean implements
		EntityBean {

	private static final Logger LOG = Logger.getLogger(ExpSessionTempEnvironmentAbstractEntityBean.class);
	
	/**
	 * Set by ejbCreate and ejbLoad, cleared after a successful ejbRemove, and compared with
	 * incoming value objects in setData.
	 */
	private Long pk = null;
	private EntityContext ctx = null;
	private ExpSessionEnvironmentVO data;

	/**
	 * ejbStore in this class always writes, so skipping unchanged writes is left to the subclass
	 * that records this call.
	 */
	protected abstract void makeDirty();
	
	public void setEntityContext(EntityContext ctx) throws EJBException,
			RemoteException {
		this.ctx = ctx;
	}

	public void unsetEntityContext() throws EJBException, RemoteException {
		ctx = null;
	}

	public void ejbRemove() throws RemoveException, EJBException,
			RemoteException {
		try {
			ExpSessionTempEnvironmentDAO.getInstance().remove(pk);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
			}
			pk = null;
			data = null;
		} catch (SQLException e) {
			LOG.error("ejbRemove: could not delete object "
					+ MISBeanUtils.beanToString(data), e);
			throw new RemoveException("Could not delete object in DB: "
					+ e.getMessage());
		}
	}

	public void ejbActivate() throws EJBException, RemoteException {
	}

	public void ejbPassivate() throws EJBException, RemoteException {
	}

	public void ejbLoad() throws EJBException, RemoteException {
		try {
			// The key is read from the entity context, not from the pk field, because the
			// container assigns the identity this instance must load.
			data = ExpSessionTempEnvironmentDAO.getInstance().load(
					(Long) ctx.getPrimaryKey());
			// NoSuchEntityException is unchecked, so it passes the SQLException handler and
			// reaches the container directly.
			if (data == null) {
				LOG.error("ejbLoad: Could not load object for pk="
						+ ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException(
						"Could not load object for pk="
								+ ctx.getPrimaryKey().toString());
			}
			pk = data.getPk();
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbLoad: loaded following data"
						+ MISBeanUtils.beanToString(data));
			}
		} catch (SQLException e) {
			LOG.error("ejbLoad: could not load object with pk=" + pk, e);
			throw new EJBException("Could not load object from DB: "
					+ e.getMessage());
		}
	}

	public void ejbStore() throws EJBException, RemoteException {
		try {
			// Any Throwable, runtime errors included, is logged and rethrown as an EJBException.
			ExpSessionTempEnvironmentDAO.getInstance().store(data);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbStore: stored following data"
						+ MISBeanUtils.beanToString(data));
			}
		} catch (Throwable t) {
			LOG.error("ejbStore: could not store data="
					+ MISBeanUtils.beanToString(data), t);
			throw new EJBException("Could not store object to DB: "
					+ t.getMessage());
		}
	}

	public Long ejbFindByPrimaryKey(Long pk) throws FinderException {
		if (pk == null) {
			LOG.error("ejbFindByPrimaryKey: pk is null");
			throw new ObjectNotFoundException("Primary key is null");
		}
		try {
			Long foundPk = ExpSessionTempEnvironmentDAO.getInstance().findByPK(pk);
			// The DAO yields null when no row matches; the ObjectNotFoundException thrown here is
			// not an SQLException, so the catch below leaves it alone.
			if (foundPk == null) {
				LOG.error("ejbFindByPrimaryKey: No object found with pk="
						+ pk.toString());
				throw new ObjectNotFoundException("No object found with pk="
						+ pk.toString());
			}
			return foundPk;
		} catch (SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find object with pk=" + pk,
					e);
			throw new FinderException("Could not find object in DB: "
					+ e.getMessage());
		}
	}

	/**
	 * Returns a single primary key, which the home maps to one local object, so a session with no
	 * environment gives an ObjectNotFoundException rather than an empty result.
	 */
	public Long ejbFindByExpSession(Long expSessionPk) throws FinderException {
		if (expSessionPk == null) {
			LOG.error("ejbFindByExpSession: expSessionPk is null");
			throw new ObjectNotFoundException("ExpSession primary key is null");
		}
		try {
			Long foundPk = ExpSessionTempEnvironmentDAO.getInstance().findByExpSession(expSessionPk);
			if (foundPk == null) {
				LOG.error("ejbFindByExpSession: No object found with expSessionPk="
						+ expSessionPk.toString());
				throw new ObjectNotFoundException("No object found with expSessionPk="
						+ expSessionPk.toString());
			}
			return foundPk;
		} catch (SQLException e) {
			LOG.error("ejbFindByExpSession: could not find object with pk=" + expSessionPk,
					e);
			throw new FinderException("Could not find object in DB: "
					+ e.getMessage());
		}
	}

	public Long ejbCreate(ExpSessionEnvironmentVO data)
			throws CreateException, VOValidateException {
		try {
			// The DAO gets the object built by MISBeanUtils.newBeanInstance, not the caller's
			// argument; whatever create returns becomes this.data, and its pk is the key handed to
			// the container.
			ExpSessionEnvironmentVO dataCopy = (ExpSessionEnvironmentVO) MISBeanUtils.newBeanInstance(data);
			this.data = ExpSessionTempEnvironmentDAO.getInstance()
					.create(dataCopy);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbCreate: inserted data="
						+ MISBeanUtils.beanToString(this.data));
			}
			pk = this.data.getPk();
			return pk;
		} catch (SQLException e) {
			LOG.error("ejbCreate: could not create object "
					+ MISBeanUtils.beanToString(data), e);
			throw new CreateException("Could not create object in DB: "
					+ e.getMessage());
		} catch (VOValidateException e) {
			// Validation errors are rethrown unwrapped because this clause comes before the
			// general Exception clause, which turns any other failure into an EJBException.
			LOG.error("ejbCreate: could not validate object "
					+ MISBeanUtils.beanToString(data), e);
			throw e;
		} catch (Exception e) {
			LOG.error("ejbCreate: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied",
					e);
		}
	}

	public ExpSessionEnvironmentVO getData() {
		try {
			// Callers receive what MISBeanUtils.newBeanInstance builds from data; a failure there
			// becomes an EJBException.
			return (ExpSessionEnvironmentVO) MISBeanUtils.newBeanInstance(data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied",
					e);
		}
	}

	public void setData(ExpSessionEnvironmentVO data)
			throws VOValidateException {
		MISCheckUtils.assertParam(data, "data");
		// With bean pk 42, a value object whose pk is null gets 42 written into the caller's
		// object, while one whose pk is 7 raises VOValidateException before any copy or makeDirty.
		if (data.getPk() == null) {
			data.setPk(pk);
		} else if (!data.getPk().equals(pk)) {
			LOG
					.error("setData: the pk of the value object is not the same as the pk of the EJB: "
							+ data.getPk() + "!=" + pk);
			throw VOValidateException.getStdMsgException("pk",
					"vo.errors.modified");
		}
		ExpSessionTempEnvironmentDAO.getInstance().checkAndCompleteData(data, false);
		try {
			// makeDirty runs only after the copy succeeds, so a failed copy or a throwing
			// checkAndCompleteData leaves the held state and the dirty flag unchanged.
			MISBeanUtils.copyBeanProperties(data, this.data);
			makeDirty();
		} catch (Exception e) {
			LOG.error("setData: can not copy value object", e);
			throw new EJBException("the passed value object could not be copied",
					e);
		}
	}

	public Long getPk() {
		return pk;
	}
}
