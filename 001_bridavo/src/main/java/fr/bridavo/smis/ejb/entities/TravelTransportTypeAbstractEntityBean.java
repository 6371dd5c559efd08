/*
 * Bean-managed persistence for the travel transport type entity, with all database work delegated
 * to the TravelTransportTypeDAO singleton. The container hands over the entity context first, then
 * calls the finders, which return one primary key or a collection of keys that it turns into local
 * objects. ejbLoad then reads the key back from the context, fetches the value object, and caches
 * it with its key for getData and getPk. ejbStore and ejbRemove do no database work in this class,
 * and dirty tracking is left to a subclass through makeDirty.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.TravelTransportTypeDAO;
import fr.bridavo.smis.vos.TravelTransportTypeVO;
import fr.bridavo.utils.bean.MISBeanUtils;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

import org.apache.log4j.Logger;

public abstract class TravelTransportTypeAbstractEntityBean implements EntityBean {

	private static final Logger LOG = Logger.getLogger(TravelTransportTypeAbstractEntityBean.class);

	// the primary key (set by ejbLoad)
	private Long pk = null;
	// the entity context
	private EntityContext ctx = null;

	// data !
	private TravelTransportTypeVO data;

	/** Set the entity context */
	public void setEntityContext(EntityContext ctx)
			throws EJBException, java.rmi.RemoteException {
		// ejbLoad reads the primary key from this context, so it must be set before any load.
		this.ctx = ctx;
	}

	/** Activate the object */
	public void ejbActivate() throws EJBException, java.rmi.RemoteException {
	}

	/** Passivate the object */
	public void ejbPassivate() throws EJBException, java.rmi.RemoteException {
	}

	/** Remove the object */
	public void ejbRemove() throws javax.ejb.RemoveException, EJBException,
			java.rmi.RemoteException {
	}

	/** Load the object's data from the database */
	public void ejbLoad() throws EJBException, java.rmi.RemoteException {

		// load the data from DB

		try {

			// The key comes from the context rather than the pk field because the container
			// assigns identity before calling ejbLoad; the DAO returns null when no row exists.
			data = TravelTransportTypeDAO.getInstance().load((Long)ctx.getPrimaryKey());
			
			if (data == null) {
				LOG.error("ejbLoad: Could not load travelTransportTypefor pk="
						+ ctx.getPrimaryKey().toString());
				// NoSuchEntityException is an EJBException, so it is not caught by the
				// SQLException handler below and tells the container the entity no longer exists.
				throw new javax.ejb.NoSuchEntityException(
						"Could not load travelTransportTypefor for pk="
								+ ctx.getPrimaryKey().toString());
			}

			// assign new primary key
			pk = data.getPk();
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbLoad: loaded following data"
						+ MISBeanUtils.beanToString(data));
			}
		} catch (java.sql.SQLException e) {
			LOG.error("ejbLoad: could not load travelTransportTypefor with pk="
					+ pk, e);
			// The SQL failure becomes an unchecked EJBException carrying only its message; the
			// full exception appears only in the log.
			throw new EJBException(
					"Could not load travelTransportTypefor from DB: "
							+ e.getMessage());
		}

	}

	/** Store the object's data to the database */
	public void ejbStore() throws EJBException, java.rmi.RemoteException {
	}

	/** Unset the EJB context */
	public void unsetEntityContext() throws EJBException,
			java.rmi.RemoteException {
		ctx = null;
	}

	/** Find the travelTransportType with the primary key */
	public Long ejbFindByPrimaryKey(Long travelTransportTypePk)
			throws javax.ejb.FinderException {

		// A null key is reported as ObjectNotFoundException, the FinderException subclass for an
		// absent entity, instead of being passed to the DAO.
		if (travelTransportTypePk == null) {
			LOG.error("ejbFindByPrimaryKey: travelTransportTypePk is null");
			throw new javax.ejb.ObjectNotFoundException(
					"Primary key is null");
		}

		try {
			// The DAO returns the key when a matching row exists and null otherwise; the returned
			// key becomes the identity of the local object the container gives the client.
			Long pk = TravelTransportTypeDAO.getInstance().findByPK(travelTransportTypePk);
			if (pk == null) {
				LOG.error("ejbFindByPrimaryKey: No travelTransportType found with travelTransportTypePk="
						+ travelTransportTypePk.toString());
				throw new javax.ejb.ObjectNotFoundException(
						"No travelTransportType with travelTransportTypePk="
								+ travelTransportTypePk.toString());
			}
			return pk;
		} catch (java.sql.SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find travelTransportType with  Pk="
					+ travelTransportTypePk, e);
			throw new javax.ejb.FinderException(
					"Could not find travelTransportType in DB: "
							+ e.getMessage());
		}
	}

	/** Find the travelTransportType with specific designation */
	public Long ejbFindByDesignation(String travelTransportTypeDesignation)
			throws javax.ejb.FinderException {

		if (travelTransportTypeDesignation == null) {
			LOG.error("ejbFindByDesignation: designation is null");
			throw new javax.ejb.ObjectNotFoundException(
					"Designation is null");
		}

		try {
			// A designation lookup yields a single key, so the home method returns one local
			// object, not a collection.
			Long pk = TravelTransportTypeDAO.getInstance().findByDesignation(travelTransportTypeDesignation);
			if (pk == null) {
				LOG.error("ejbFindByDesignation: No travelTransportType found with designation="
						+ travelTransportTypeDesignation);
				throw new javax.ejb.ObjectNotFoundException(
						"No travelTransportType with designation="
								+ travelTransportTypeDesignation);
			}
			return pk;
		} catch (java.sql.SQLException e) {
			LOG.error(
					"ejbFindByDesignation: could not find travelTransportType with  designation="
							+ travelTransportTypeDesignation, e);
			throw new javax.ejb.FinderException(
					"Could not find travelTransportType in DB: "
							+ e.getMessage());
		}
	}

	/**
	 * Find all the travel transport types
	 */
	public java.util.Collection ejbFindAllTypes()
			throws javax.ejb.FinderException {
		java.util.Collection res;
		try {
			// The collection holds primary keys that the container maps to local objects; an empty
			// result is only logged at debug level and returned, so it is not an error.
			res = TravelTransportTypeDAO.getInstance().findAll();
			if (res.size() == 0) {

				if (LOG.isDebugEnabled()) {
					LOG.debug("ejbFindAllTypes: No transport type found");
				}
			}
		} catch (java.sql.SQLException e) {
			LOG.error("ejbFindAllTypes: could not find travelTransportType", e);
			throw new javax.ejb.FinderException(
					"ejbFindAllTypes: could not find travelTransportType "
							+ e.getMessage());
		}

		return res;

	}

	/** Get the Value Object with the current data */
	public TravelTransportTypeVO getData() {
		try {
			// Callers receive what MISBeanUtils.newBeanInstance builds from the cached data; any
			// failure there becomes an EJBException, which the container treats as a system
			// exception.
			return (TravelTransportTypeVO) MISBeanUtils.newBeanInstance(data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException(
					"the beans value object could not be copied", e);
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
