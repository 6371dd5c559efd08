/*
 * Bean-managed persistence for the workshop entity, backed by the WorkshopDAO singleton and
 * limited to lookup and reading. ejbFindByPrimaryKey and ejbFindAll return keys that the container
 * turns into local objects. ejbLoad then reads the key from the entity context, loads the
 * WorkshopVO and caches it with its key for getData and getPk. This class defines no create method
 * and no store or remove logic.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.WorkshopVO;
import fr.bridavo.utils.bean.MISBeanUtils;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;

import org.apache.log4j.Logger;

public abstract class WorkshopAbstractEntityBean implements EntityBean {

	private static final Logger LOG = Logger.getLogger(WorkshopAbstractEntityBean.class);

	// the primary key (set by ejbLoad)
	private Long pk = null;
	// the entity context
	private EntityContext ctx = null;

	// data !
	private WorkshopVO data;

	/** Set the entity context */
	public void setEntityContext(EntityContext ctx)
			throws EJBException, java.rmi.RemoteException {
		this.ctx = ctx;
	}

	/** Unset the entity context */
	public void unsetEntityContext() throws EJBException, java.rmi.RemoteException {
		ctx = null;
	}

	/** Activate the object */
	public void ejbActivate() throws EJBException, java.rmi.RemoteException {
	}

	/** Passivate the object */
	public void ejbPassivate() throws EJBException, java.rmi.RemoteException {
	}

	/** Load the object's data from the database */
	public void ejbLoad() throws EJBException, java.rmi.RemoteException {

		// load the data from DB
		try {

			// The context supplies the key because the container sets identity before ejbLoad; a
			// null result is raised as NoSuchEntityException, which escapes the SQLException
			// catch.
			data = fr.bridavo.smis.dao.WorkshopDAO.getInstance().load((Long)ctx.getPrimaryKey());

			if (data == null) {
				LOG.error("ejbLoad: Could not load object for pk="+ ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException("Could not load object for pk="+ ctx.getPrimaryKey().toString());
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

	/** Find the workshop with the primary key */
	public Long ejbFindByPrimaryKey(Long pk) throws javax.ejb.FinderException {

		// A null key is reported as ObjectNotFoundException without querying the DAO.
		if (pk == null) {
			LOG.error("ejbFindByPrimaryKey: pk is null");
			throw new ObjectNotFoundException("Primary key is null");
		}

		try {
			Long foundPk = fr.bridavo.smis.dao.WorkshopDAO.getInstance().findByPK(pk);
			if (foundPk == null) {
				LOG.error("ejbFindByPrimaryKey: No object found with pk="+ pk.toString());
				throw new ObjectNotFoundException("No object found with pk="+ pk.toString());
			}

			return foundPk;
		} catch (java.sql.SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find object with pk="+ pk, e);
			throw new javax.ejb.FinderException("Could not find object in DB: "+ e.getMessage());
		}
	}

	/** Find All objects in the table */
	public java.util.Collection ejbFindAll() throws javax.ejb.FinderException {
		java.util.Collection res;
		try {
			// Keys of all workshops, which the container maps to local objects; an empty
			// collection is returned as is and only logged.
			res = fr.bridavo.smis.dao.WorkshopDAO.getInstance().findAll();
			if (res.size() == 0)
				LOG.debug("ejbFindAll: No objects found");
		} catch (java.sql.SQLException e) {
			LOG.error("ejbFindAll: could not find object", e);
			throw new FinderException("Could not find object in DB: "+ e.getMessage());
		}

		return res;

	}

	public WorkshopVO getData() {
		try {
			// Callers get what MISBeanUtils.newBeanInstance builds from the cached data; failures
			// become an EJBException.
			return (WorkshopVO) MISBeanUtils.newBeanInstance(data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied",e);
		}
	}

	/**
	 * Null until ejbLoad has run on this instance.
	 */
	public Long getPk() {
		return pk;
	}

	/** Mark the bean dirty */
	abstract protected void makeDirty();

}
