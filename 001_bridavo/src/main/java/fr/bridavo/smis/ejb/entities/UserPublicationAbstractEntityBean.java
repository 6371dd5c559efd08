/*
 * Bean-managed persistence for a user publication entity, with every database call delegated to
 * the UserPublicationDAO singleton. Finders return keys that the container turns into local
 * objects, and ejbCreate inserts a record and caches the result. ejbLoad refreshes the cached
 * value object and key from the row the context names. setData validates a caller's changes,
 * copies them into that cache and calls makeDirty; ejbStore writes the whole cache back, and
 * ejbRemove deletes by the cached key and clears both fields.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.UserPublicationVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

import org.apache.log4j.Logger;

public abstract class UserPublicationAbstractEntityBean implements EntityBean {

	private static final Logger LOG = Logger.getLogger(UserPublicationAbstractEntityBean.class);

	// the primary key (set by ejbLoad and ejbCreate)
	private Long pk = null;
	// the entity context
	private EntityContext ctx = null;

	// data !
	private UserPublicationVO data;

	/** Set the entity context */
	public void setEntityContext(EntityContext ctx)
			throws EJBException, java.rmi.RemoteException {
		this.ctx = ctx;
	}

	/** Activate the object */
	public void ejbActivate() throws EJBException, java.rmi.RemoteException {
	}

	/** Passivate the object */
	public void ejbPassivate() throws EJBException, java.rmi.RemoteException {
	}

	/** Remove the object */
	public void ejbRemove() throws javax.ejb.RemoveException, EJBException, java.rmi.RemoteException {

		try {
			// Uses the key cached by the last ejbLoad or ejbCreate, not the context, so one of
			// those must have run on this instance first.
			fr.bridavo.smis.dao.UserPublicationDAO.getInstance().remove(pk);
			
			if (LOG.isDebugEnabled()){	
				LOG.debug("ejbRemove: marked record as deleted with pk="	+ pk);
			}

			// Clearing both fields leaves nothing of the removed entity in the instance when the
			// container returns it to its pool.
			pk = null;
			data = null;
			return;

		} catch (java.sql.SQLException e) {
			LOG.error("ejbRemove: could not delete object " + MISBeanUtils.beanToString(data), e);
			// RemoveException is an application exception, so unlike an EJBException it does not
			// by itself make the container roll back the transaction.
			throw new javax.ejb.RemoveException("Could not delete object in DB: " + e.getMessage());
		}

	}

	/** Load the object's data from the database */
	public void ejbLoad() throws EJBException, java.rmi.RemoteException {

		// load the data from DB

		try {

			// A null result means the row is gone and is reported as NoSuchEntityException, which
			// passes the SQLException catch because it is an EJBException.
			data = fr.bridavo.smis.dao.UserPublicationDAO.getInstance().load((Long)ctx.getPrimaryKey());

			if (data == null) {
				LOG.error("ejbLoad: Could not load object for pk="+ ctx.getPrimaryKey().toString());
				throw new javax.ejb.NoSuchEntityException("Could not load object for pk="+ ctx.getPrimaryKey().toString());
			}

			// assign new primary key
			pk = data.getPk();

			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbLoad: loaded following data"+ MISBeanUtils.beanToString(data));
			}

		} catch (java.sql.SQLException e) {
			LOG.error("ejbLoad: could not load object with pk="+ pk, e);
			throw new EJBException("Could not load object from DB: "+ e.getMessage());
		}

	}

	/** Store the object's data to the database */
	public void ejbStore() throws EJBException, java.rmi.RemoteException {

		try {
			// The whole cached value object is written, whatever fields changed; catching
			// Throwable turns any failure, checked or not, into an EJBException that carries only
			// the message.
			fr.bridavo.smis.dao.UserPublicationDAO.getInstance().store(data);

			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbStore: stored following data"+ MISBeanUtils.beanToString(data));
			}

		} catch (Throwable t) {
			LOG.error("ejbStore: could not store data="+ MISBeanUtils.beanToString(data), t);
			throw new EJBException("Could not store object to DB: "+ t.getMessage());
		}


	}

	/** Unset the EJB context */
	public void unsetEntityContext() throws EJBException, java.rmi.RemoteException {
		ctx = null;
	}

	/** Find the user publication with the primary key */
	public Long ejbFindByPrimaryKey(Long pk) throws javax.ejb.FinderException {

		if (pk == null) {
			LOG.error("ejbFindByPrimaryKey: pk is null");
			throw new javax.ejb.ObjectNotFoundException("Primary key is null");
		}

		try {
			Long foundPk = fr.bridavo.smis.dao.UserPublicationDAO.getInstance().findByPK(pk);
			if (foundPk == null) {
				LOG.error("ejbFindByPrimaryKey: No object found with pk="+ pk.toString());
				throw new javax.ejb.ObjectNotFoundException("No object found with pk="+ pk.toString());
			}

			return foundPk;
		} catch (java.sql.SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find object with pk="+ pk, e);
			throw new javax.ejb.FinderException("Could not find object in DB: "+ e.getMessage());
		}
	}

	/** Find the user publications of a scientist */
	public java.util.Collection ejbFindByScientistPK(java.lang.Long scientistPk) throws javax.ejb.FinderException {
		java.util.Collection pks;

		// A null scientist key is rejected as not found, while an empty result is only logged and
		// returned as an empty collection.
		if (scientistPk== null) {
			LOG.error("ejbFindByScientistPK: ProposalPK is null");
			throw new javax.ejb.ObjectNotFoundException("scientist PK primary key is null");
		}

		try {
			pks = fr.bridavo.smis.dao.UserPublicationDAO.getInstance().findByScientistPK(scientistPk);

			if (pks.size() == 0 )
				if (LOG.isDebugEnabled()) {
					LOG.debug("ejbFindByScientistPK: No user publication found with scientistPk="+ scientistPk.toString());
				}

		} catch (java.sql.SQLException e) {
			LOG.error("ejbFindByScientistPK: could not find object with pk="+ scientistPk, e);
			throw new javax.ejb.FinderException("Could not find object in DB: "+ e.getMessage());
		}

		return pks;

	}

	/**
	 * Create a new object in the database (via DAO)
	 * 
	 * @return primary key of new object in DB
	 */
	public Long ejbCreate(UserPublicationVO data)
	throws CreateException, VOValidateException {

		try {
			// The DAO receives the result of newBeanInstance rather than the caller's argument;
			// the object the DAO returns is cached, and its key becomes the new entity's identity.
			UserPublicationVO dataCopy = (UserPublicationVO)MISBeanUtils.newBeanInstance(data);

			this.data = fr.bridavo.smis.dao.UserPublicationDAO.getInstance().create(dataCopy);
			
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
			}
			pk = this.data.getPk();
			return pk;
		} catch (java.sql.SQLException e) {
			LOG.error("ejbCreate: could not create object " + MISBeanUtils.beanToString(data), e);
			throw new CreateException("Could not create object in DB: " + e.getMessage());
		} catch (VOValidateException e) {
			// Validation errors are rethrown unchanged so the caller sees the original message;
			// the general Exception catch must stay after the specific ones, since Java rejects a
			// catch already covered by an earlier one.
			LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
			throw e;			
		} catch (Exception e) {
			LOG.error("ejbCreate: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}	
		
	}


	/** Get the Value Object with the current data */
	public UserPublicationVO getData() {
		try {
			return (UserPublicationVO) MISBeanUtils.newBeanInstance(data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied",e);
		}
	}

	/** Modify the data of this UserPublication instance */
	public void setData(UserPublicationVO data) throws VOValidateException {
		
		MISCheckUtils.assertParam(data,"data");
		
		// A value object without a key takes this bean's key, which changes the caller's object; a
		// different key is rejected. Example: with bean key 42, a VO key of null becomes 42, and a
		// VO key of 7 throws VOValidateException.
		if (data.getPk() == null) {
			data.setPk(this.pk);
		} else {
			if (!data.getPk().equals(pk)) {
				LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: "+ data.getPk() + "!="+ this.pk);
				throw VOValidateException.getStdMsgException("pk", "vo.errors.modified"); 
			}
		}
		
		// Runs before any cached field changes, so if it throws, the bean's data stays as it was.
		fr.bridavo.smis.dao.UserPublicationDAO.getInstance().checkAndCompleteData(data, false);
		
		try {
			// Properties are copied into the existing cached object rather than replacing it, and
			// makeDirty then flags the change for the subclass.
			MISBeanUtils.copyBeanProperties(data, this.data);
			this.makeDirty();
		} catch (Exception e) {
			LOG.error("setData: can not copy value object", e);
			throw new EJBException("the passed value object could not be copied", e);
		}
		
 	}
	/**
	 * Null until ejbLoad or ejbCreate has run, and again after ejbRemove.
	 */
	public Long getPk() {
		return pk;
	}

	/** Mark the bean dirty */
	abstract protected void makeDirty();

}
