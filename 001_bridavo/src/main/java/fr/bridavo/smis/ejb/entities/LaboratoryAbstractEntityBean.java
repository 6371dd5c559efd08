package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.LaboratoryDAO;
import fr.bridavo.smis.vos.LaboratoryVO;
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
 * Bean-managed persistence for laboratories. Every read and write goes through the LaboratoryDAO
 * singleton, and the bean keeps its own cached row in data. setData calls the subclass's makeDirty
 * after copying new values in, so the subclass decides whether ejbStore writes anything.
 */
public abstract class LaboratoryAbstractEntityBean implements EntityBean {

	private static final Logger LOG = Logger.getLogger(LaboratoryAbstractEntityBean.class);

	/**
	 * Set from the loaded or created row and reset to null by ejbRemove. setData compares incoming
	 * primary keys against it.
	 */
	private Long pk = null;
	private EntityContext ctx = null;
	/**
	 * Cached row held by this instance. getData returns a new bean built by newBeanInstance.
	 * setData copies properties into this object instead of replacing the reference.
	 */
	private LaboratoryVO data;

	/**
	 * set the bean in a dirty state
	 */
	protected abstract void makeDirty();
	// === EntityBean interface method implementation ===========================

	/**
	 * Set the entity bean context. Gives a entity instance a context. This
	 * method is called by the container and is used to associate a entity
	 * instance with a particular contexts.
	 * 
	 * @param ctx
	 *            the context for the entity bean that contains various
	 *            information about the bean and its environment
	 */
	public void setEntityContext(EntityContext ctx) throws EJBException,
	RemoteException {
		this.ctx = ctx;
	}

	/**
	 * Unset the entity bean context. Removes a entity instance from particular
	 * contexts. This method is called by the container and is used to
	 * disassociate a entity object instance from a particular context.
	 */
	public void unsetEntityContext() throws EJBException, RemoteException {
		this.ctx = null;
	}

	/**
	 * delete entity bean from data store
	 */
	public void ejbRemove() throws RemoveException, EJBException,
	RemoteException {
		try {
			LaboratoryDAO.getInstance().remove(pk);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
			}
			// State is cleared so that this instance no longer refers to the removed row.
			pk = null;
			data = null;
		} catch (SQLException e) {
			LOG.error("ejbRemove: could not delete object " + data, e);
			throw new RemoveException("Could not delete object in DB: "
					+ e.getMessage());
		}
	}

	/**
	 * ejbActivate when entity bean instance is activated from READY state
	 */
	public void ejbActivate() throws EJBException, RemoteException {
	}

	/**
	 * ejbPassivate when entity bean instance is passivate from PASSIVE state
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
	}

	/**
	 * ejbLoad when entity bean in ACTIVE or READY state and must be refreshed
	 * from data in database
	 */
	public void ejbLoad() throws EJBException, RemoteException {
		try {
			// The key comes from the context because the pk field is only set after a load or
			// create has succeeded.
			this.data = LaboratoryDAO.getInstance().load(
					(Long) ctx.getPrimaryKey());
			// A missing row is raised as NoSuchEntityException, which tells the container the
			// entity no longer exists, rather than as a plain EJBException.
			if (data == null) {
				LOG.error("ejbLoad: Could not load object for pk="
						+ ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException(
						"Could not load object for pk="
						+ ctx.getPrimaryKey().toString());
			} else {
				// pk is taken from the loaded row, so it always matches what the DAO returned.
				this.pk = data.getPk();
				if (LOG.isDebugEnabled()) {
					LOG.debug("ejbLoad: loaded following data"
							+ MISBeanUtils.beanToString(data));
				}
			}
		} catch (SQLException e) {
			LOG.error("ejbLoad: could not load object with pk=" + pk, e);
			throw new EJBException("Could not load object from DB: "
					+ e.getMessage());
		}
	}

	/**
	 * store entity to persistent storage (by invoking a DAO)
	 */
	public void ejbStore() throws EJBException, RemoteException {
		try {
			// Writes the whole cached row. The subclass decides whether this is called at all.
			LaboratoryDAO.getInstance().store(data);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(data));
			}
		} catch (Throwable t) {
			// Any failure, unchecked ones included, becomes an EJBException, so the container
			// treats it as a system error and rolls back.
			LOG.error("ejbStore: could not store data="+MISBeanUtils.beanToString(data), t);
			throw new EJBException("Could not store object to DB: "+t.getMessage());
		}
	}

	/**
	 * Returns the cities of the given country code.
	 * @return Returns a collection of strings.
	 */
	public Collection ejbHomeGetCitiesForCountryCode(String countryCode) throws FinderException {
		try {
			// Home method: it runs without an entity identity and uses no instance state.
			return LaboratoryDAO.getInstance().getCitiesForCountryCode(countryCode);
		} catch (SQLException e) {
			LOG.error("ejbHomeGetCitiesForCountryCode: could not find cities" +
				" for countryCode="+countryCode, e);
			throw new FinderException("Could not find cities for country code" +
					" in DB: "+e.getMessage());
		}
	}


	/**
	 * Returns a collection of laboratory sites in the country code (obsolete ones are included)
	 * @return A collection of String
	 */
	public Collection  ejbHomeGetCitiesForCountryCodeFromLabs(String countryCode) throws FinderException{
		try {
			// Home method like the one above, with the same FinderException wrapping of database
			// errors.
			return LaboratoryDAO.getInstance().getCitiesForCountryCodeFromLabs(countryCode);
		} catch (SQLException e) {
			LOG.error("ejbHomeGetCitiesForCountryCodeFromLabAndTempLabs: could not find cities" +
					" for countryCode="+countryCode, e);
			throw new FinderException("Could not find cities for country code" +
					" in DB: "+e.getMessage());
		}
	}

	/**
	 * Finds an laboratory proxy with the given primary key.
	 * This function is only usefull when clients wants to get proxys for multiple pks 
	 * because no database call will be performed.
	 * 
	 * @param pk primary key to look for
	 * @return the found laboratory proxy for the primary key
	 */
	public Long ejbFindByPrimaryKey(Long pk) throws FinderException {
		// A null key is reported as ObjectNotFoundException, a FinderException subclass, so
		// callers handle it the same way as an unknown key.
		if (pk == null) {
			LOG.error("ejbFindByPrimaryKey: pk is null");
			throw new ObjectNotFoundException("Primary key is null");			
		}
		try {
			// Asks the DAO whether the key exists. A null result means no row.
			Long foundPk = LaboratoryDAO.getInstance().findByPK(pk);
			if (foundPk == null) {
				LOG.error("ejbFindByPrimaryKey: No object found with pk=" + pk.toString());
				throw new ObjectNotFoundException("No object found with pk=" + pk.toString());
			}
			else{
				return foundPk;
			}
		} catch (SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find object with pk=" + pk, e);
			throw new FinderException("Could not find object in DB: "
					+ e.getMessage());
		}
	}

	/**
	 * Finds all laboratory proxys of a given generic group.
	 * This function is only usefull when clients wants to get proxys for multiple pks 
	 * because no database call will be performed.
	 * 
	 * @param genericGroupPk the generic group primary key for which the laboratories must be loaded
	 * @return list of all laboratory proxys from the group 
	 */
	public Collection ejbFindByGenericGroup(Long genericGroupPk) throws FinderException {
		// A null group key is rejected as not found before any database access.
		if (genericGroupPk == null) {
			LOG.error("ejbFindByGenericGroup: genericGroupPk is null");
			throw new ObjectNotFoundException("Generic group primary key is null");			
		}
		try {
			Collection res = LaboratoryDAO.getInstance().findByGenericGroup(genericGroupPk);
			// An empty result is a normal answer, not an error; only debug logging notes it.
			if (res.size() == 0 && LOG.isDebugEnabled()) {
				LOG.debug("ejbFindByGenericGroup: No laboratory found with genericGroupPk=" + genericGroupPk.toString());
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByGenericGroup: could not find laboratory with genericGroupPk=" + genericGroupPk, e);
			throw new FinderException("Could not find laboratory in DB: "
					+ e.getMessage());
		}
	}
	
	public Collection ejbFindByNamePattern(String namePattern) throws FinderException {
		// A null pattern is treated as not found. The pattern syntax itself is left to the DAO.
		if (namePattern == null) {
			LOG.error("ejbFindByNamePattern: namePattern is null");
			throw new ObjectNotFoundException("Name pattern is null");			
		}
		try {
			Collection res = LaboratoryDAO.getInstance().findByNamePattern(namePattern);
			if (res.size() == 0 && LOG.isDebugEnabled()) {
				LOG.debug("ejbFindByNamePattern: No laboratory found with namePattern=" + namePattern);
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByNamePattern: could not find laboratory with namePattern=" + namePattern, e);
			throw new FinderException("Could not find laboratory in DB: "
					+ e.getMessage());
		}
	}
	
	public Collection ejbFindAll(boolean includeObsoletes) throws FinderException {
		try {
			// includeObsoletes is passed straight to the DAO. An empty result is returned as is.
			Collection res = LaboratoryDAO.getInstance().findAll(includeObsoletes);
			if (res.size() == 0) {
				LOG.debug("ejbFindAll: No objects found");
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindAll: could not find object", e);
			throw new FinderException("Could not find object in DB: "
					+ e.getMessage());
		}
	}
	
	public Collection ejbFindByCountryCodeAndCity(String countryCode, String city) throws FinderException {
		// Both arguments are required. Either one being null yields ObjectNotFoundException before
		// any database access.
		if (countryCode == null) {
			LOG.error("ejbFindByCountryCodeAndCity: countryCode is null");
			throw new ObjectNotFoundException("Country code is null");			
		}
		if (city == null) {
			LOG.error("ejbFindByCountryCodeAndCity: city is null");
			throw new ObjectNotFoundException("City is null");			
		}
		try {
			Collection res = LaboratoryDAO.getInstance().findByCountryCodeAndCity(countryCode,city);
			if (res.size() == 0 && LOG.isDebugEnabled()) {
				LOG.debug("ejbFindByCountryCodeAndCity: No laboratory found with countryCode=" + countryCode + ", city=" + city);
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByCountryCodeAndCity: could not find laboratory with countryCode="+countryCode+", city="+city, e);
			throw new FinderException("Could not find laboratory in DB: "
					+ e.getMessage());
		}
	}
	
	/**
	 * Creates a new laboratory with data 
	 * @param data value object which is used to initialize the entity
	 * @return new created laboratoryEntity primary keys
	 */
	public Long ejbCreate(LaboratoryVO data) throws CreateException, VOValidateException {
		try {
			LaboratoryVO dataCopy;
			// The caller's object is copied first, so the DAO works on the bean's copy rather than
			// on the caller's instance.
			dataCopy = (LaboratoryVO) MISBeanUtils.newBeanInstance(data);
			// The DAO returns the stored row. Its pk becomes the entity key returned to the
			// container.
			this.data = LaboratoryDAO.getInstance().create(dataCopy);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
			}
			this.pk = this.data.getPk();
			return this.pk;
		} catch (SQLException e) {
			LOG.error("ejbCreate: could not create object " + MISBeanUtils.beanToString(data), e);
			throw new CreateException("Could not create object in DB: "
					+ e.getMessage());
		} catch (VOValidateException e) {
			// Rethrown unchanged so callers get the validation details. The broader catch below
			// wraps only the remaining failures.
			LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
			throw e;
		} catch (Exception e) {
			// Remaining failures, such as a failed bean copy, become EJBException, a system
			// exception for the container.
			LOG.error("ejbCreate: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
	}

	
	/**
	 * returns a copy of the entity data
	 * 
	 * @return the LaboratoryVO
	 */
	public LaboratoryVO getData() {
		try {
			// A fresh bean each call, so callers can change it without touching the cached row
			// until they call setData.
			return (LaboratoryVO) MISBeanUtils.newBeanInstance(data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
	}

	/**
	 * sets the data of the entity (makes a copy)
	 * 
	 * @param data Laboratory data which should imported to the entity.
	 * 				     pk must have either a null value or the same as the pk of the bean.
	 */
	public void setData(LaboratoryVO data) throws VOValidateException {
		MISCheckUtils.assertParam(data, "data");
		// A null pk is filled in with the bean's own key, which changes the caller's object. A
		// different pk is refused, so one entity cannot overwrite another's row.
		if (data.getPk() == null) {
			data.setPk(pk);
		} else if (!data.getPk().equals(pk)) {
			LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + pk);
			throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
		}
		// Checked and completed before anything is copied, so a VOValidateException leaves the
		// cached row unchanged.
		LaboratoryDAO.getInstance().checkAndCompleteData(data, false);
		try {
			MISBeanUtils.copyBeanProperties(data, this.data);
			// Marked dirty only after the copy succeeds.
			makeDirty();
		} catch (Exception e) {
			LOG.error("setData: can not copy value object", e);
			throw new EJBException("the passed value object could not be copied", e);
		}
	}

	/**
	 * gets the primary key
	 * 
	 * @return the primary key of the entity
	 */
	public Long getPk() {
		return pk;
	}

	/**
	 * Finds all laboratory objects whose address has been transfered.
	 * 
	 * @param includeObsoletes For returning also obsolete laboratories or not
	 * @return collection of all found objects of the entity type
	 */
	public Collection ejbFindAllWithAddressTransfered(boolean includeObsoletes) throws FinderException {
		try {
			// includeObsoletes goes straight to the DAO. An empty result is logged and returned.
			Collection res = LaboratoryDAO.getInstance().findAllWithAddressTransfered(includeObsoletes);
			if (res.size() == 0) {
				LOG.debug("ejbFindAllWithAddressTransfered: No objects found");
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindAllWithAddressTransfered: could not find object", e);
			throw new FinderException("Could not find object in DB: "
					+ e.getMessage());
		}
	}
	
	public Collection ejbFindLaboratoriesToBeValidated() throws FinderException {
		try {
			Collection res = LaboratoryDAO.getInstance().findLaboratoriesToBeValidated();
			if (res.size() == 0) {
				LOG.debug("ejbFindLaboratoriesToBeValidated: No objects found");
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindLaboratoriesToBeValidated: could not find object", e);
			throw new FinderException("Could not find object in DB: "
					+ e.getMessage());
		}
	}

	public Collection ejbFindValidLaboratoriesByCountryCodeAndCity(String countryCode, String city) throws FinderException {
		// No null checks here, unlike ejbFindByCountryCodeAndCity; null arguments reach the DAO as
		// they are.
		try {
			Collection res = LaboratoryDAO.getInstance().findValidLaboratoriesByCountryCodeAndCity(countryCode, city);
			if (res.size() == 0) {
				LOG.debug("ejbFindValidLaboratoriesByCountryCodeAndCity: No objects found");
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindValidLaboratoriesByCountryCodeAndCity: could not find object", e);
			throw new FinderException("Could not find object in DB: "
					+ e.getMessage());
		}
	}

	public Collection ejbHomeGetAllCities() throws FinderException {
		try {
			return LaboratoryDAO.getInstance().getAllCities();
		} catch (SQLException e) {
			LOG.error("ejbHomeGetAllCities: could not find object", e);
			throw new FinderException("Could not find object in DB: "
					+ e.getMessage());
		}
	}
	
	public Collection ejbFindLaboratoriesByKeywords(String name,String country,String city,String status) throws FinderException {
		try {
			// Criteria are passed to the DAO unchanged. Which of them may be null is decided
			// there.
			Collection res = LaboratoryDAO.getInstance().findLaboratoriesByKeywords(name,country,city,status);
			if (res.size() == 0 && LOG.isDebugEnabled()) {
				LOG.debug("ejbFindLaboratoriesByKeywords: No laboratory found with these criteria");
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindLaboratoriesByKeywords: No laboratory found with these criteria"+e);
			throw new FinderException("Could not find laboratory in DB: "
					+ e.getMessage());
		}
	}
	
	public Collection ejbFindByComplexParams(String name,String address,String countryCode,String city,String status,String laboStatus) throws FinderException {
		try {
			Collection res = LaboratoryDAO.getInstance().findByComplexParams(name,address,countryCode,city,status,laboStatus);
			if (res.size() == 0 && LOG.isDebugEnabled()) {
				LOG.debug("ejbFindByComplexParams: No laboratory found with these criteria");
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByComplexParams: No laboratory found with these criteria"+e);
			throw new FinderException("Could not find laboratory in DB: "
					+ e.getMessage());
		}
	}
	
	public Collection ejbFindLaboratoriesByComplexParams(String name,String address,String countryCode,String city,String laboStatus,boolean withObsolete) throws FinderException {
		try {
			// Passes null for the department argument that the overload below supplies.
			Collection res = LaboratoryDAO.getInstance().findLaboratoriesByComplexParams(name,address,countryCode,city,laboStatus,null,withObsolete);
			if (res.size() == 0 && LOG.isDebugEnabled()) {
				LOG.debug("ejbFindLaboratoriesByComplexParams: No laboratory found with these criteria");
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindLaboratoriesByComplexParams: No laboratory found with these criteria"+e);
			throw new FinderException("Could not find laboratory in DB: "
					+ e.getMessage());
		}
	}
	
	public Collection ejbFindLaboratoriesByComplexParams(String name,String address,String countryCode,String city,String laboStatus,String dpt,boolean withObsolete) throws FinderException {
		try {
			Collection res = LaboratoryDAO.getInstance().findLaboratoriesByComplexParams(name,address,countryCode,city,laboStatus,dpt,withObsolete);
			if (res.size() == 0 && LOG.isDebugEnabled()) {
				LOG.debug("ejbFindLaboratoriesByComplexParams: No laboratory found with these criteria");
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindLaboratoriesByComplexParams: No laboratory found with these criteria"+e);
			throw new FinderException("Could not find laboratory in DB: "
					+ e.getMessage());
		}
	}
}
