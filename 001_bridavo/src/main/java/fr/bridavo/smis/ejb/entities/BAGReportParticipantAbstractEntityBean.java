/*
 * Gives a BAG report participant entity bean-managed persistence: each lifecycle callback
 * delegates to the BAGReportParticipantDAO singleton, and the instance keeps one
 * BAGReportParticipantVO plus its primary key in memory. After the container sets the context,
 * ejbCreate inserts a row or ejbLoad reads one by the context's key. getData and setData then work
 * on the held value object, and ejbStore writes it back. setData calls the abstract makeDirty,
 * which BAGReportParticipantEntity uses to skip ejbStore when nothing changed.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.BAGReportParticipantDAO;
import fr.bridavo.smis.vos.BAGReportParticipantVO;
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

public abstract class BAGReportParticipantAbstractEntityBean implements EntityBean {

	private static final Logger		LOG					= Logger
																.getLogger(BAGReportParticipantAbstractEntityBean.class);

	/**
	 * Null until ejbCreate or ejbLoad sets it, and null again after a successful ejbRemove;
	 * setData checks incoming value objects against it.
	 */
	private Long					pk					= null;
	private EntityContext			ctx					= null;

	private BAGReportParticipantVO	data;

	/**
	 * Called by setData only after the new values are in place.
	 */
	protected abstract void makeDirty();

	@Override
	public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
		this.ctx = ctx;
	}

	@Override
	public void unsetEntityContext() throws EJBException, RemoteException {
		this.ctx = null;
	}

	@Override
	public void ejbRemove() throws RemoveException, EJBException, RemoteException {
		try {
			// Removes by the held pk, so the bean must have been created or loaded first; pk and
			// data are cleared only if the DAO call throws no SQLException.
			BAGReportParticipantDAO.getInstance().remove(pk);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
			}
			pk = null;
			data = null;
		} catch (SQLException e) {
			LOG.error("ejbRemove: could not delete object " + MISBeanUtils.beanToString(data), e);
			throw new RemoveException("Could not delete object in DB: " + e.getMessage());
		}
	}

	@Override
	public void ejbActivate() throws EJBException, RemoteException {
	}

	@Override
	public void ejbPassivate() throws EJBException, RemoteException {
	}

	// EJB IMPLEMENTATION METHODS

	@Override
	public void ejbLoad() throws EJBException, RemoteException {
		try {
			// The key comes from the context because the pk field is only set from the loaded row
			// afterwards; a null result means the row is gone and becomes a NoSuchEntityException.
			data = BAGReportParticipantDAO.getInstance().load((Long) ctx.getPrimaryKey());
			if (data == null) {
				LOG.error("ejbLoad: Could not load object for pk=" + ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException("Could not load object for pk=" + ctx.getPrimaryKey().toString());
			}
			this.pk = data.getPk();

			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(data));
			}
		} catch (SQLException e) {
			LOG.error("ejbLoad: could not load object with pk=" + pk, e);
			throw new EJBException("Could not load object from DB: " + e.getMessage());
		}
	}

	public void ejbStore() throws EJBException, RemoteException {
		try {
			BAGReportParticipantDAO.getInstance().store(data);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(data));
			}
		} catch (Throwable t) {
			// we may get an unchecked exception...
			LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(data), t);
			// Any Throwable, runtime exceptions included, becomes an EJBException that carries
			// only its message.
			throw new EJBException("Could not store object to DB: " + t.getMessage());
		}
	}

	// FINDER METHODS

	public Long ejbFindByPrimaryKey(Long pk) throws FinderException {

		// A null key counts as not found; ObjectNotFoundException is itself a FinderException.
		if (pk == null) {
			LOG.error("ejbFindByPrimaryKey: pk is null");
			throw new ObjectNotFoundException("Primary key is null");
		}

		try {
			Long foundPk = BAGReportParticipantDAO.getInstance().findByPK(pk);
			// A null DAO result is reported as not found; any other value is the key the container
			// binds the local object to.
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

	// specific finders

	public Collection ejbFindByBAGReportPK(Long BAGReportPK) throws FinderException {

		if (BAGReportPK == null) {
			LOG.error("ejbFindByBAGReportPK: BAGReportPK is null");
			throw new ObjectNotFoundException("BAG report primary key is null");
		}

		try {
			Collection pks = BAGReportParticipantDAO.getInstance().findByBAGReportPK(BAGReportPK);
			// Unlike the primary-key finder, an empty result is not an error here: it is only
			// logged and returned empty.
			if (pks.size() == 0) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("ejbFindByBAGReportPK: No experiment found with BAGReportPK=" + BAGReportPK.toString());
				}
			}
			return pks;
		} catch (SQLException e) {
			LOG.error("ejbFindByBAGReportPK: could not find object with pk=" + BAGReportPK, e);
			throw new FinderException("Could not find object in DB: " + e.getMessage());
		}
	}

	// CREATE METHODS

	public Long ejbCreate(BAGReportParticipantVO data) throws CreateException, VOValidateException {
		try {
			// The DAO gets what MISBeanUtils.newBeanInstance builds from the argument; the DAO's
			// return value, not dataCopy, becomes the held data and supplies the key.
			BAGReportParticipantVO dataCopy = (BAGReportParticipantVO) MISBeanUtils.newBeanInstance(data);

			this.data = BAGReportParticipantDAO.getInstance().create(dataCopy);

			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
			}
			this.pk = this.data.getPk();

			return pk;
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

	// GET/SET METHODS

	public BAGReportParticipantVO getData() {
		try {
			return (BAGReportParticipantVO) MISBeanUtils.newBeanInstance(this.data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
	}

	public void setData(BAGReportParticipantVO data) throws VOValidateException {
		MISCheckUtils.assertParam(data, "data");

		// A value object without a pk takes the bean's pk, which changes the caller's object; a
		// different pk is rejected, e.g. pk 7 sent to the bean for pk 8 throws
		// VOValidateException.
		if (data.getPk() == null) {
			data.setPk(this.pk);
		} else if (!data.getPk().equals(this.pk)) {
			LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk()
					+ "!=" + this.pk);
			throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
		}

		// check data and calculate transient and special fields
		BAGReportParticipantDAO.getInstance().checkAndCompleteData(data, false);

		// If the check above throws, nothing is copied and the bean is not marked dirty.
		try {
			// using JavaBean "by reference param" .. hack
			MISBeanUtils.copyBeanProperties(data, this.data);

			makeDirty();
		} catch (Exception e) {
			LOG.error("setData: can not copy value object", e);
			throw new EJBException("the passed value object could not be copied", e);
		}
	}

	// local HOME only methods (cannot be called from remote component)
	public void ejbHomeChangeLabo(Long oldLaboratoryPk, Long newLaboratoryPk) throws CreateException {
		// Home method behind changeLabo on the local home: it uses no instance state and passes
		// both laboratory keys to the DAO; an SQLException becomes a CreateException.
		try {
			BAGReportParticipantDAO.getInstance().changeLaboratory(oldLaboratoryPk, newLaboratoryPk);
		} catch (SQLException e) {
			LOG.error("ejbHomeChangeLaboratory: could not change laboratory oldLaboratoryPk=" + oldLaboratoryPk
					+ " to newLaboratoryPk=" + newLaboratoryPk, e);
			throw new CreateException("Could not change laboratory in DB: " + e.getMessage());
		}
	}

	public Long getPk() {
		return pk;
	}

}
