/*
 * Backs a bean-managed entity for a proposal submission run mode: the loaded value object stays in
 * memory, and ProposalSubmissionRunModeDAO does all the database work. The container sets the
 * context, and the finders return primary keys. ejbLoad then fetches the row for the context's key
 * into data and pk. Callers read through getData and write through setData, which checks the key,
 * lets the DAO validate the value object, copies it into data and calls makeDirty. ejbStore writes
 * data back, and the subclass uses makeDirty to decide whether a later ejbStore writes at all.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ProposalSubmissionRunModeDAO;
import fr.bridavo.smis.vos.ProposalSubmissionRunModeVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;

import org.apache.log4j.Logger;

/**
 * description: provide services around the data of the ProposalSubmissionRunModeEntity
 */
public abstract class ProposalSubmissionRunModeAbstractEntityBean implements
		EntityBean {

	private final static Logger LOG = Logger
			.getLogger(ProposalSubmissionRunModeAbstractEntityBean.class);

	/**
	 * The primary key. This is not part of the data as it can not be modified
	 */
	private Long pk = null;

	/**
	 * The entity context. is set on setEntityContext and unset on
	 * unsetEntityContext
	 */
	private EntityContext ctx = null;

	/**
	 * The entity data. The pk of this data, contains the pk of the entity
	 */
	private ProposalSubmissionRunModeVO data;

	/**
	 * to be implemented to mark the entity as dirty which means that
	 * the data should be written to the DB on the next ejbStore
	 */
	protected abstract void makeDirty();

	/* ******************************************************************** */
	/* EntityBean implementation */

	/**
	 * @see EntityBean#setEntityContext
	 */
	public void setEntityContext(EntityContext ctx) throws EJBException,
			RemoteException {
		// Must run before ejbLoad, which takes the key to load from this context.
		this.ctx = ctx;
	}

	/**
	 * @see EntityBean#unsetEntityContext
	 */
	public void unsetEntityContext() throws EJBException, RemoteException {
		this.ctx = null;
	}

	/**
	 * @see EntityBean#ejbActivate
	 */
	public void ejbActivate() throws EJBException, RemoteException {
	}

	/**
	 * @see EntityBean#ejbPassivate
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
	}

	/**
	 * @see EntityBean#ejbLoad
	 */
	public void ejbLoad() throws EJBException, RemoteException {
		try {
			// The key comes from the container context, not from pk, because pk is only filled in
			// after a load succeeds.
			data = ProposalSubmissionRunModeDAO.getInstance().load(
					(Long) ctx.getPrimaryKey());
			// A null result means the DAO has no row for this key. NoSuchEntityException reports
			// the entity as gone instead of leaving data null.
			if (data == null) {
				LOG.error("ejbLoad: Could not load object for pk="
						+ ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException(
						"Could not load object for pk="
								+ ctx.getPrimaryKey().toString());
			}
			// pk is taken from the loaded value object, so getPk and the key check in setData
			// follow what the DAO returned.
			pk = data.getPk();
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbLoad: loaded following data"
						+ MISBeanUtils.beanToString(data));
			}
		}

		catch (SQLException e) {
			LOG.error("ejbLoad: could not load object with pk=" + pk, e);
			throw new EJBException("Could not load object from DB: "
					+ e.getMessage());
		}
	}

	/**
	 * @see EntityBean#ejbStore
	 */
	public void ejbStore() throws EJBException, RemoteException {
		try {
			// The whole data object is passed to the DAO, whichever of its fields setData changed.
			ProposalSubmissionRunModeDAO.getInstance().store(data);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbStore: stored following data"
						+ MISBeanUtils.beanToString(data));
			}
		} catch (Throwable t) {
			// Any failure, checked or unchecked, is logged together with the data. It is rethrown
			// as an EJBException that carries only the message text.
			LOG.error("ejbStore: could not store data="
					+ MISBeanUtils.beanToString(data), t);
			throw new EJBException("Could not store object to DB: "
					+ t.getMessage());
		}
	}

	/* ******************************************************************** */
	/* Find methods implementation */

	/**
	 * @see ProposalSubmissionRunModeEntityLocalHome#findByPrimaryKey
	 */
	public Long ejbFindByPrimaryKey(Long id) throws FinderException {
		// A null key is rejected before the DAO is asked. ObjectNotFoundException is a
		// FinderException, so callers see it as an ordinary miss.
		if (id == null) {
			LOG.error("ejbFindByPrimaryKey: pk is null");
			throw new ObjectNotFoundException("Primary key is null");
		}
		try {
			// The DAO returns the key when a row exists and null otherwise. That null becomes
			// ObjectNotFoundException below.
			Long res = ProposalSubmissionRunModeDAO.getInstance().findByPK(id);
			if (res == null) {
				LOG.error("ejbFindByPrimaryKey: No object found with pk="
						+ id.toString());
				throw new ObjectNotFoundException(
						"No object found with pk=" + id.toString());
			}

			return res;
		}

		catch (SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find object with pk="
					+ id, e);
			throw new FinderException("Could not find object in DB: "
					+ e.getMessage());
		}
	}

	/**
	 * @see ProposalSubmissionRunModeEntityLocalHome#findAll
	 */
	public Collection ejbFindAll() throws FinderException {
		try {
			Collection res = ProposalSubmissionRunModeDAO.getInstance()
					.findAll();
			// Finding no rows is not an error; it is logged at debug level and the empty
			// collection is returned.
			if (res.size() == 0) {
				LOG.debug("ejbFindAll: No objects found");
			}

			return res;
		}

		catch (SQLException e) {
			LOG.error("ejbFindAll: could not find object", e);
			throw new FinderException("Could not find object in DB: "
					+ e.getMessage());
		}
	}

	/* ******************************************************************** */
	/* Business methods of the EJB */

	public ProposalSubmissionRunModeVO getData() {
		try {
			// Returns the instance MISBeanUtils.newBeanInstance builds from data. Any failure
			// there becomes an EJBException.
			return (ProposalSubmissionRunModeVO) MISBeanUtils
					.newBeanInstance(data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied",
					e);
		}
	}

	public void setData(ProposalSubmissionRunModeVO data)
			throws VOValidateException {
		MISCheckUtils.assertParam(data, "data");

		// A value object without a key takes the entity's key. For example, with the entity at pk
		// 7, a null key becomes 7, key 7 passes, and key 8 throws VOValidateException before
		// anything is copied.
		if (data.getPk() == null) {
			data.setPk(pk);
		} else if (!data.getPk().equals(pk)) {
			LOG
					.error("setData: the pk of the value object is not the same as the pk of the EJB: "
							+ data.getPk() + "!=" + pk);
			throw VOValidateException.getStdMsgException("pk",
					"vo.errors.modified");
		}

		// The DAO validates and completes the value object before the copy. If it throws, the copy
		// and makeDirty never run.
		ProposalSubmissionRunModeDAO.getInstance().checkAndCompleteData(data,
				false);

		try {
			// Properties go from the argument into the held data. makeDirty is called only after
			// the copy succeeds, so a failed copy does not schedule a store.
			MISBeanUtils.copyBeanProperties(data, this.data);
			makeDirty();
		} catch (Exception e) {
			LOG.error("setData: can not copy value object", e);
			throw new EJBException("the passed value object could not be copied",
					e);
		}

	}

	/**
	 * Stays null until the first successful ejbLoad.
	 */
	public Long getPk() {
		return pk;
	}

}
