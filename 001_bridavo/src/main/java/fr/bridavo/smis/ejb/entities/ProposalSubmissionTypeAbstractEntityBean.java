/*
 * Backs a bean-managed entity for a proposal submission type: the loaded value object stays in
 * memory, and ProposalSubmissionTypeDAO does all the database work. Finders by key, by code, over
 * all rows and over public rows return keys. ejbLoad then fills data and pk from the context's
 * key, and ejbStore writes data back. getData and setData read and replace the value object;
 * setData checks the key and calls makeDirty so the subclass can decide whether the next ejbStore
 * writes. addExpGroup and removeExpGroup leave the in-memory data alone and change the proposal
 * type's group links in the database immediately, keyed by pk.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ProposalSubmissionTypeDAO;
import fr.bridavo.smis.vos.ProposalSubmissionTypeVO;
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
 * description: provide services around the data of the ProposalSubmissionTypeEntity
 */
public abstract class ProposalSubmissionTypeAbstractEntityBean implements
		EntityBean {

	private final static Logger LOG = Logger
			.getLogger(ProposalSubmissionTypeAbstractEntityBean.class);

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
	private ProposalSubmissionTypeVO data;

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
			// The key comes from the container context, because pk is only set once a load has
			// succeeded.
			data = ProposalSubmissionTypeDAO.getInstance().load(
					(Long) ctx.getPrimaryKey());
			// A null result means there is no row for the key. The container is told through
			// NoSuchEntityException.
			if (data == null) {
				LOG.error("ejbLoad: Could not load object for pk="
						+ ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException(
						"Could not load object for pk="
								+ ctx.getPrimaryKey().toString());
			}
			// Later calls to getPk, setData, addExpGroup and removeExpGroup all use this key.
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
			// The whole data object is written, whichever of its fields changed.
			ProposalSubmissionTypeDAO.getInstance().store(data);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbStore: stored following data"
						+ MISBeanUtils.beanToString(data));
			}
		} catch (Throwable t) {
			// Any Throwable is logged with the data and turned into an EJBException that carries
			// only the message.
			LOG.error("ejbStore: could not store data="
					+ MISBeanUtils.beanToString(data), t);
			throw new EJBException("Could not store object to DB: "
					+ t.getMessage());
		}
	}

	/* ******************************************************************** */
	/* Find methods implementation */

	/**
	 * @see ProposalSubmissionTypeEntityLocalHome#findByPrimaryKey
	 */
	public Long ejbFindByPrimaryKey(Long id) throws FinderException {
		// A null key is a miss, raised as ObjectNotFoundException, and the DAO is not called.
		if (id == null) {
			LOG.error("ejbFindByPrimaryKey: pk is null");
			throw new ObjectNotFoundException("Primary key is null");
		}
		try {
			// The DAO returns the key when a row exists and null otherwise.
			Long res = ProposalSubmissionTypeDAO.getInstance().findByPK(id);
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
	 * @see ProposalSubmissionTypeEntityLocalHome#findByCode
	 */
	public Long ejbFindByCode(String code) throws FinderException {
		// A null code is treated as a miss, and the DAO is not called.
		if (code == null) {
			LOG.error("ejbFindByPrimaryKey: code is null");
			throw new ObjectNotFoundException("code is null");
		}
		try {
			// The DAO maps the code to a key, or null when no type has that code. A single key is
			// returned, so a finder by code yields at most one entity.
			Long res = ProposalSubmissionTypeDAO.getInstance().findByCode(code);
			if (res == null) {
				LOG.error("ejbFindByCode: No object found with code=" + code);
				throw new ObjectNotFoundException("No object found with code="
						+ code);
			}

			return res;
		}

		catch (SQLException e) {
			LOG.error("ejbFindByCode: could not find object with code=" + code,
					e);
			throw new FinderException("Could not find object in DB: "
					+ e.getMessage());
		}
	}

	/**
	 * @see ProposalSubmissionTypeEntityLocalHome#findAll
	 */
	public Collection ejbFindAll() throws FinderException {
		try {
			Collection res = ProposalSubmissionTypeDAO.getInstance().findAll();
			// Finding no rows is not an error; it is only logged at debug level.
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

	/**
	 * @see ProposalSubmissionTypeEntityLocalHome#findAllPublic
	 */
	public Collection ejbFindAllPublic(boolean includeAutoFinalized)
			throws FinderException {
		try {
			// The flag is passed unchanged to the DAO, which decides how it filters the public
			// types.
			Collection res = ProposalSubmissionTypeDAO.getInstance().findAllPublic(
					includeAutoFinalized);
			// An empty result is returned as is and logged at debug level with the flag value.
			if (res.size() == 0) {
				LOG.debug("ejbFindAllPublic: No objects found for includeAutoFinalized="
						+ includeAutoFinalized);
			}

			return res;
		}

		catch (SQLException e) {
			LOG
					.error(
							"ejbFindAllPublic: could not find object for includeAutoFinalized="
									+ includeAutoFinalized, e);
			throw new FinderException("Could not find object in DB: "
					+ e.getMessage());
		}
	}

	/* ******************************************************************** */
	/* Business methods of the EJB */

	public ProposalSubmissionTypeVO getData() {
		try {
			// Returns the instance MISBeanUtils.newBeanInstance builds from data. Any failure
			// becomes an EJBException.
			return (ProposalSubmissionTypeVO) MISBeanUtils
					.newBeanInstance(data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied",
					e);
		}
	}

	public void setData(ProposalSubmissionTypeVO data)
			throws VOValidateException {
		MISCheckUtils.assertParam(data, "data");

		// A value object without a key takes the entity's key. With the entity at pk 3, a null key
		// becomes 3, key 3 passes, and key 5 throws VOValidateException.
		if (data.getPk() == null) {
			data.setPk(pk);
		} else if (!data.getPk().equals(pk)) {
			LOG
					.error("setData: the pk of the value object is not the same as the pk of the EJB: "
							+ data.getPk() + "!=" + pk);
			throw VOValidateException.getStdMsgException("pk",
					"vo.errors.modified");
		}

		// The DAO checks and completes the value object first. If it throws, nothing is copied and
		// makeDirty is not called.
		ProposalSubmissionTypeDAO.getInstance().checkAndCompleteData(data,
				false);

		try {
			// Properties are copied into the held data, and only a successful copy marks the
			// entity dirty.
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

	/**
	 * Writes the link at once through the DAO, using the loaded pk. It does not touch data or
	 * makeDirty, so ejbStore plays no part. An SQLException is logged and replaced by a
	 * CreateException that carries only a fixed message.
	 */
	public void addExpGroup(Long expGroupPk) throws CreateException {
		MISCheckUtils.assertParam(expGroupPk, "expGroupPk");
		try {
			ProposalSubmissionTypeDAO.getInstance().addExpGroupToProposalType(pk,
					expGroupPk);
		} catch (SQLException e) {
			LOG
					.error(
							"addExpGroupToProposalType: error while adding expgroup to proposal type",
							e);
			throw new CreateException(
					"addExpGroupToProposalType: error while adding expgroup to proposal type");
		}
	}

	/**
	 * Deletes the link at once through the DAO, using the loaded pk, independently of data and
	 * ejbStore. An SQLException is logged and replaced by a RemoveException that carries only a
	 * fixed message.
	 */
	public void removeExpGroup(Long expGroupPk) throws RemoveException {
		MISCheckUtils.assertParam(expGroupPk, "expGroupPk");
		try {
			ProposalSubmissionTypeDAO.getInstance()
					.removeExpGroupToProposalType(pk, expGroupPk);
		} catch (SQLException e) {
			LOG
					.error(
							"addExpGroupToProposalType: error while removing expgroup to proposal type",
							e);
			throw new RemoveException(
					"addExpGroupToProposalType: error while removing expgroup to proposal type");
		}
	}

}
