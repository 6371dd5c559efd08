package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ExpGroupDAO;
import fr.bridavo.smis.vos.ExpGroupVO;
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
 * Entity bean abstract class of the Experiment Group.
 */

public abstract class ExpGroupAbstractEntityBean implements EntityBean{

	/**
	 * Log instance for this class
	 */
	private static final Logger LOG=Logger.getLogger(ExpGroupAbstractEntityBean.class);
	
	/**
	 * The primary key of the EJB
	 */
	private Long pk=null;

	/**
	 * Entity context of the EJB
	 */
	private javax.ejb.EntityContext ctx=null;

	/**
	 * The EJB data
	 */
	private ExpGroupVO data;
	
	/******************************************************************************/
	/***********************     Methods beyond EntityBean   *********************/
	/******************************************************************************/
	/**
	 * Marks the bean as modified. Implemented by the concrete entity bean class.
	 */
	protected abstract void makeDirty();
	
	/******************************************************************************/
	/***********************     Implements EntityBean methods   *********************/
	/******************************************************************************/
	/**
	 * @see javax.ejb.EntityBean#setEntityContext(javax.ejb.EntityContext)
	 */
	public void setEntityContext(EntityContext ctx) throws EJBException,RemoteException {
		this.ctx=ctx;
	
	}

	/**
	 * @see javax.ejb.EntityBean#unsetEntityContext()
	 */
	public void unsetEntityContext() throws EJBException, RemoteException {
		ctx=null;
		
	}

	/**
	 * @see javax.ejb.EntityBean#ejbRemove()
	 */
	public void ejbRemove() throws RemoveException, EJBException,RemoteException {
		// Beamline links are removed first, and a failure there is logged and passed to the caller:
		// the group row is then not deleted.
		try	{
			removeAllBeamlines();
		}catch (RemoveException ex){
			LOG.error("remove: could not remove linked data for pk="+pk,ex);
			throw ex;
		}
		// pk and data are cleared only after the DAO delete succeeds, so a failed delete leaves
		// the bean as it was and reaches the caller as RemoveException.
		try	{
			// only delete the entry
			ExpGroupDAO.getInstance().remove(pk);
			if (LOG.isDebugEnabled()){
				LOG.debug("ejbRemove: marked record as deleted with pk="+pk);
			}
			pk =null;
			data =null;
		}catch (SQLException ex){
			LOG.error("ejbRemove: could not delete object "+data, ex);
			throw new RemoveException("Could not delete object in DB: "+ex.getMessage());
		}
	}

	/**
	 * @see javax.ejb.EntityBean#ejbActivate()
	 */
	public void ejbActivate() throws EJBException, RemoteException {
		// do noting

	}

	/**
	 * @see javax.ejb.EntityBean#ejbPassivate()
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
		// do noting
	}

	/**
	 * @see javax.ejb.EntityBean#ejbLoad()
	 */
	public void ejbLoad() throws EJBException, RemoteException {
    	try{
        	// The key comes from the container context, not from the pk field, which is still null
        	// on the first load of this instance.
        	data = ExpGroupDAO.getInstance().load((Long)ctx.getPrimaryKey());
        	// A missing row ends in NoSuchEntityException, which tells the container that the
        	// entity no longer exists.
        	if (data == null){
        		LOG.error("ejbLoad: Could not load object for pk="+ctx.getPrimaryKey().toString());
        		throw new NoSuchEntityException("Could not load object for pk="+ctx.getPrimaryKey().toString());
        	}
        	// pk is refreshed from the loaded data, so the relation methods and setData work on
        	// the entity that was just loaded.
        	pk=data.getPk();
        	if (LOG.isDebugEnabled()){
        		LOG.debug("ejbLoad: loaded following data"+MISBeanUtils.beanToString(data));
        	}        	
    	}catch (SQLException ex){
    		LOG.error("ejbLoad: could not load object with pk="+pk, ex);
    		throw new EJBException("Could not load object from DB: "+ex.getMessage());
    	}
	}

	/**
	 * @see javax.ejb.EntityBean#ejbStore()
	 */
	public void ejbStore() throws EJBException, RemoteException {
    	// Any Throwable, including runtime errors from the DAO or from beanToString, is turned
    	// into EJBException, which the container treats as a system error.
    	try{
        	// This always writes the whole value object; the subclass only calls it when its dirty
        	// flag is set.
        	ExpGroupDAO.getInstance().store(data, false);
        	if (LOG.isDebugEnabled()){
    			LOG.debug("ejbStore: stored following data"+ MISBeanUtils.beanToString(data));
    		}
    	}catch (Throwable ex){
    		LOG.error("ejbStore: could not store data="+MISBeanUtils.beanToString(data), ex);
    		throw new EJBException("Could not store object to DB: "+ex.getMessage());
    	}
	}

	/******************************************************************************/
	/***********************     ExpGroupEntityLocalHome methods   *********************/
	/******************************************************************************/	
	 /**
     * Find an ExpGroup using the Primary Key
     */
    public Long ejbFindByPrimaryKey(Long pk) throws FinderException {
    	// A null key is reported as ObjectNotFoundException, the same as a missing row, and not as
    	// an argument error; all finders here follow this rule.
    	if (pk == null){
    		LOG.error("ejbFindByPrimaryKey: pk is null");
    		throw new ObjectNotFoundException("Primary key is null");
    	}    	
    	try{
    		Long foundPk= ExpGroupDAO.getInstance().findByPK(pk);
        	if (foundPk == null){
        		LOG.error("ejbFindByPrimaryKey: No object found with pk="+pk.toString());
        		throw new ObjectNotFoundException("No object found with pk="+pk.toString());
        	}
        	// This returns the requested key; foundPk is only tested for null.
        	return pk;
    	}catch(SQLException ex){
    		LOG.error("ejbFindByPrimaryKey: could not find object with pk="+pk, ex);
    		throw new FinderException("Could not find object in DB: "+ex.getMessage());
    	} 
    }

    /**
     * Find an ExpGroup using its code
     */
    public Long ejbFindByCode(String code) throws FinderException {
    	if (code == null){
    		LOG.error("ejbFindByCode: code is null");
    		throw new ObjectNotFoundException("Code is null");
    	}    	
    	try{
    		// Unlike ejbFindByPrimaryKey, this returns the key that the DAO found.
    		Long foundPk= ExpGroupDAO.getInstance().findByCode(code);
        	if (foundPk == null){
        		LOG.error("ejbFindByCode: No object found with code="+code);
        		throw new ObjectNotFoundException("No object found with code="+code);
        	}
        	return foundPk;
    	}catch(SQLException ex){
    		LOG.error("ejbFindByCode: could not find object with code="+code, ex);
    		throw new FinderException("Could not find object in DB: "+ex.getMessage());
    	} 
    }
    
    /**
     * Find an ExpGroup using an experiment category code
     */
    public Long ejbFindByExpCategCode(String expCategCode) throws FinderException {
    	if (expCategCode == null){
    		LOG.error("ejbFindByExpCategCode: expCategCode is null");
    		throw new ObjectNotFoundException("Experiment category code is null");
    	}    	
    	try{
    		Long foundPk= ExpGroupDAO.getInstance().findByExpCategCode(expCategCode);
        	if (foundPk == null){
        		LOG.error("ejbFindByExpCategCode: No object found with expCategCode="+expCategCode);
        		throw new ObjectNotFoundException("No object found with expCategCode="+expCategCode);
        	}
        	return foundPk;
    	}catch(SQLException ex){
    		LOG.error("ejbFindByExpCategCode: could not find object with expCategCode="+expCategCode, ex);
    		throw new FinderException("Could not find object in DB: "+ex.getMessage());
    	} 
    }
    
    /**
     * Find the experiment groups for a Beamline
     * 
     * @param beamlinePk the pk of the beamline
     * @return guaranteed to be not null
     */
    public Collection ejbFindByBeamline(Long beamlinePk) throws FinderException {
    	if (beamlinePk == null){
    		LOG.error("ejbFindByBeamline: beamlinePk is null");
    		throw new ObjectNotFoundException("Beamline primary key is null");
    	}    	
    	try{
        	// An empty result is not an error: it is logged at debug level and returned as is.
        	// Only a null beamlinePk or an SQLException ends in an exception.
        	Collection res = ExpGroupDAO.getInstance().findByBeamline(beamlinePk);
        	if (res.size() == 0){
        		LOG.debug("ejbFindByBeamline: No experiment group found for beamlinePk="+beamlinePk.toString());
        	}
        	return res;
    	}catch(SQLException ex){
    		LOG.error("ejbFindByBeamline: could not find experiment group for beamlinePk="+beamlinePk, ex);
    		throw new FinderException("Could not find experiment group for beamline in DB: "+ex.getMessage());
    	} 
    }
    
    /**
     * Find the experiment groups for a Proposal Type
     * 
     * @param propsbmTypePk the pk of the proposal type
     * @return guaranteed to be not null
     */
    public Collection ejbFindByPropsbmType(Long propsbmTypePk) throws FinderException {
    	if (propsbmTypePk == null){
    		LOG.error("ejbFindByPropsbmType: propsbmTypePk is null");
    		throw new ObjectNotFoundException("propsbmType primary key is null");
    	}    	
    	try{
        	Collection res = ExpGroupDAO.getInstance().findByPropsbmType(propsbmTypePk);
        	if (res.size() == 0){
        		LOG.debug("ejbFindByPropsbmType: No experiment group found for propsbmTypePk="+propsbmTypePk.toString());
        	}
        	return res;
    	}catch(SQLException ex){
    		LOG.error("ejbFindByPropsbmType: could not find experiment group for propsbmTypePk="+propsbmTypePk, ex);
    		throw new FinderException("Could not find experiment group for propsbmTypePk in DB: "+ex.getMessage());
    	} 
    }
    
    /**
     * Find the experiment groups for a GenericGroup
     * 
     * @param genericGroupPk the pk of the generic group
     * @return guaranteed to be not null
     */
    public Collection ejbFindByGenericGroup(Long genericGroupPk) throws FinderException {
    	if (genericGroupPk == null){
    		LOG.error("ejbFindByGenericGroup: genericGroupPk is null");
    		throw new ObjectNotFoundException("Generic group primary key is null");
    	}    	
    	try{
        	Collection res = ExpGroupDAO.getInstance().findByGenericGroup(genericGroupPk);
        	if (res.size() == 0){
        		LOG.debug("ejbFindByGenericGroup: No generic group found for genericGroupPk="+genericGroupPk.toString());
        	}
        	return res;
    	}catch(SQLException ex){
    		LOG.error("ejbFindByGenericGroup: could not find experiment group for genericGroupPk="+genericGroupPk, ex);
    		throw new FinderException("Could not find experiment group for generic group in DB: "+ex.getMessage());
    	} 
    }
    
    /******************************************************************************/
	/***********************          Get all                 *************************/
    /******************************************************************************/
    
    /**
     * Finds all the experiment groups.
     * 
     * @param includeObsoletes if true also the obsoletes objects will be included
     * @return guaranteed to be not null
     */
    public Collection ejbFindAll(boolean includeObsoletes) throws FinderException {
    	try{
    		// includeObsoletes is passed to the DAO unchanged; an empty result is logged at warn
    		// level here, not at debug level.
    		Collection res =  ExpGroupDAO.getInstance().findAll(includeObsoletes);
    		if (res.size() == 0){
    			LOG.warn("ejbFindAll: No experiment group found");
    		}
    		return res;
    	}catch (SQLException ex){
    		LOG.error("ejbFindAll: could not find experiment group", ex);
    		throw new FinderException("Could not find experiment group in DB: "+ex.getMessage());
    	}    	
    }
    
    /******************************************************************************/
	/***********************     Creates the ejb   ********************************/
	/******************************************************************************/
    /**
     * Inserts a new Experiment group and creates the corresponding EJB in memory
     * 
     * @param data the data of the experiment group
     * @return the primary key
     */
    public Long ejbCreate(ExpGroupVO data) throws CreateException, VOValidateException {
    	try	{
    		// The DAO gets a copy made by newBeanInstance, so the bean does not share the caller's
    		// object.
    		ExpGroupVO dataCopy=(ExpGroupVO) MISBeanUtils.newBeanInstance(data);
    		// The bean keeps the object returned by create, and its pk becomes the entity's
    		// primary key.
    		this.data = ExpGroupDAO.getInstance().create(dataCopy);
    		if (LOG.isDebugEnabled()){
    			LOG.debug("ejbCreate: inserted data="+MISBeanUtils.beanToString(this.data));
    		}
    		pk = this.data.getPk();
    		return pk;
    	}catch (SQLException ex){
    		LOG.error("ejbCreate: could not create object "+MISBeanUtils.beanToString(data), ex);
    		throw new CreateException("Could not create object in DB: "+ex.getMessage());
    	}catch (VOValidateException ex){
    		LOG.error("ejbCreate: could not validate object "+MISBeanUtils.beanToString(data), ex);
    		throw ex;
    	}catch (Exception ex){
    		LOG.error("ejbCreate: can not copy value object", ex);
    		throw new EJBException("the beans value object could not be copied",ex);
    	}
    }
    
    /************************************************************************************/
	/********************************  Get the value object   ***************************/
	/***********************************************************************************/
    /**
    * Returns a copy of the value object with the admin password removed.
    *
    */
    public ExpGroupVO getData(){
		try{
			// The admin password is blanked on the copy only; the bean's own data keeps it.
			ExpGroupVO res=(ExpGroupVO)MISBeanUtils.newBeanInstance(data);
			res.setAdminPwd(null);
			return res;
		}catch(Exception ex){
			LOG.error("getData: can not copy value object", ex);
			throw new EJBException("the beans value object could not be copied",ex);
		}
	}
    
    /************************************************************************************/
	/********************************  Set the value object   ******************************/
	/**
    * Sets the value of the value object.
    * The pk of the value object is set to the pk of the EJB if null, otherwise it must match it.
    * Note that the admin password of data is ignored; the current one is kept.
    * 
    * @param data the value object with the new values
    * @param checkUniqueness true if uniqueness should be checked
    * @thows VOValidateException if validation of data failed
     */
    public void setData(ExpGroupVO data, boolean checkUniqueness) throws VOValidateException{
    	MISCheckUtils.assertParam(data, "data");
    	// copy the pk from the ejb to the data if not set
    	if (data.getPk() == null){
    		// This writes the bean's pk into the caller's object.
    		data.setPk(pk);
    	}
    	else if (!data.getPk().equals(pk)){
    		// A different pk is rejected before any validation or copy, so one entity can never be
    		// overwritten with another entity's values.
    		LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: "+data.getPk()+"!="+pk);
    		throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
    	}
    	
        // Validation runs before anything is copied: if it throws, this.data is untouched and the
        // bean is not marked dirty.
        ExpGroupDAO.getInstance().checkAndCompleteData(data, false, checkUniqueness);
        try	{    
        	// The current password is saved before the copy and restored after it, so whatever
        	// data holds for the password is discarded.
        	String pwd=this.data.getAdminPwd();
        	MISBeanUtils.copyBeanProperties(data, this.data);
        	this.data.setAdminPwd(pwd);
        	// Without this call the subclass's ejbStore skips the write and the change is lost.
        	makeDirty();
        }catch (Exception ex){
        	LOG.error("setData: can not copy value object", ex);
        	throw new EJBException("the passed value object could not be copied",ex);
        }              
    }
    
    /************************************************************************************/
	/********************************  Get the value object   ***************************/
	/***********************************************************************************/
    /**
     * The same as getData but the password is left unchanged
     *
     */
    public ExpGroupVO getDataWithPwd(){
		try{
			return (ExpGroupVO)MISBeanUtils.newBeanInstance(data);			
		}catch(Exception ex){
			LOG.error("getData: can not copy value object", ex);
			throw new EJBException("the beans value object could not be copied",ex);
		}
	}

	/************************************************************************************/
	/********************************  Set the value object   ******************************/
	/**
     * The same as setData but the admin password is copied as well
     * 
     * @param data the value object with the new values
     * @param checkUniqueness true if uniqueness should be checked
     * @thows VOValidateException if validation of data failed
     */
    public void setDataWithPwd(ExpGroupVO data, boolean checkUniqueness) throws VOValidateException{
    	MISCheckUtils.assertParam(data, "data");
    	// copy the pk from the ejb to the data if not set
    	if (data.getPk() == null){
    		data.setPk(pk);
    	}
    	else if (!data.getPk().equals(pk)){
    		LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: "+data.getPk()+"!="+pk);
    		throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
    	}
    	
        ExpGroupDAO.getInstance().checkAndCompleteData(data, false, checkUniqueness);
        try	{    
        	// Every property is copied, the admin password included.
        	MISBeanUtils.copyBeanProperties(data, this.data);
        	makeDirty();
        }catch (Exception ex){
        	LOG.error("setData: can not copy value object", ex);
        	throw new EJBException("the passed value object could not be copied",ex);
        }              
    }    
    /******************************************************************************/
	/***********************          Relations                  *******************/
	/**
	 * Associates a beamline to the group
	 * 
	 * @param beamlinePk the pk of the beamline
	 */
	public void addBeamline(Long beamlinePk) throws FinderException{
		if (beamlinePk == null){
			LOG.error("addBeamline: beamlinePk is null");
    		throw new ObjectNotFoundException("Beamline primary key is null");
		}
		try{
			// Relation changes go straight to the DAO with the bean's pk; they touch neither data
			// nor the dirty flag, so ejbStore plays no part in them.
			ExpGroupDAO.getInstance().addBeamline(pk, beamlinePk);	
		}catch(SQLException ex){
			LOG.error("addBeamline: can not add beamline with pk="+beamlinePk, ex);
			// Here an SQL error becomes EJBException, while removeBeamline reports the same kind
			// of error as RemoveException.
			throw new EJBException("can not add beamline with pk="+beamlinePk, ex);
		} 
	}
	
	/**
	 * Removes a beamline from the group
	 * 
	 * @param beamlinePk the pk of the beamline
	 */
	public void removeBeamline(Long beamlinePk) throws FinderException, RemoveException{
		if (beamlinePk == null){
			LOG.error("removeBeamline: beamlinePk is null");
    		throw new ObjectNotFoundException("Beamline primary key is null");
		}
		try{
			ExpGroupDAO.getInstance().removeBeamline(pk, beamlinePk);	
		}catch(SQLException ex){
			LOG.error("removeBeamline: can not remove beamline with pk="+beamlinePk, ex);
			throw new RemoveException("can not remove beamline with pk="+beamlinePk);
		} 
	}
	
	/**
	 * Remove all beamlines associated to the group
	 * 
	 */
	public void removeAllBeamlines() throws RemoveException{
		try{
			// This is also called from ejbRemove before the group row is deleted.
			ExpGroupDAO.getInstance().removeAllBeamlines(pk);	
		}catch(SQLException ex){
			LOG.error("removeAllBeamlines: can not remove beamlines for expGroupPk="+pk, ex);
			throw new RemoveException("Can not remove beamlines for expGroupPk="+pk);
		} 
	}
  
	/******************************************************************************/
	/***********************     Get the primary key   ****************************/  
    /**
     * @return the primary key
     */
    public Long getPk(){
    	return pk;
    }
	
    /******************************************************************************/
	/****************        Find with LIKE CONDITION methods       ****************/ 
    /**
     * Find experiment group for code LIKE code
     * 
     * @param code pattern to look for in the code field of the table
     * @return the list of ExpGroupEntityLocalHome with field 'code' matching the pattern
     */
    public Collection ejbFindByCodeLike(String code) throws FinderException{
    	// The pattern is passed to the DAO as given; a match list with no entries is returned, not
    	// treated as an error.
    	if (code == null){
    		LOG.error("ejbFindByCodeLike: code is null");
    		throw new ObjectNotFoundException("code is null");
    	}    	
    	try{
        	Collection res = ExpGroupDAO.getInstance().findByCodeLike(code);
        	if (res.size() == 0){
        		LOG.debug("ejbFindByCodeLike: No group found for code="+code);
        	}
        	return res;
    	}catch(SQLException ex){
    		LOG.error("ejbFindByCodeLike: could not find experiment group for code="+code, ex);
    		throw new FinderException("Could not find experiment group for code  in DB: "+ex.getMessage());
    	}     	
    }

    /****************************************************************************************************/
	/****************************        Add to a expertise category   ***************************************/
	/****************************************************************************************************/
	/**
	 * Add the experiment group to an expertise category
	 * @param categoryPk
	 */
	public void addCategory(Long categoryPk) throws CreateException{
		// categoryPk is checked with assertParam before any database access.
		MISCheckUtils.assertParam(categoryPk, "categoryPk");
		try{
			ExpGroupDAO.getInstance().addExpCategoryToExpGroup(pk,categoryPk);
		}catch (SQLException ex){
			LOG.error("addCategory: error while adding category to expgroup",ex);
			throw new CreateException("addCategory: error while adding category to expgroup");
		}
	}
	
	/****************************************************************************************************/
	/****************************        Remove from a expertise category   ***************************************/
	/****************************************************************************************************/
	/**
	 * Remove the experiment group to an expertise category
	 * @param categoryPk
	 */
	public void removeCategory(Long categoryPk) throws RemoveException{
		MISCheckUtils.assertParam(categoryPk, "categoryPk");
		try{
			ExpGroupDAO.getInstance().removeCategoryToExpGroup(pk,categoryPk);
		}catch (SQLException ex){
			LOG.error("removeCategory: error while removing category to the expGroup ",ex);
			throw new RemoveException("removeCategory: error while removing category to the expGroup");
		}
	}
	
	/***************************************************************************************/
	/**
	 * Calculate and return the maximum number of principals of experiment groups.
	 * 
	 * @return int
	 */
	public int ejbHomeCountMaxPrincipalsNumber() throws FinderException{
		try {
			// As a home method this runs without an entity identity, so it must not rely on pk or
			// data.
			return ExpGroupDAO.getInstance().countMaxPrincipalsNumber();
		} catch (SQLException ex) {
			LOG.error("countFindByList: could not count results ",ex);
			throw new FinderException("Could not count results in DB: "+ex.getMessage());
		} 
	}
}
