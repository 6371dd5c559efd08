/*
 * Holds one in-house experiment category record for the container, and every load, store, insert
 * and delete goes through the InhouseExpCategoryDAO singleton. ejbCreate or ejbLoad fill the
 * cached data and pk, ejbStore writes data back, and ejbRemove deletes the row and clears both.
 * The finders look up a category by key, by key with obsolete ones included, or by code, or return
 * them all. getData and setData pass separate instances in and out, and setData calls the
 * subclass's makeDirty.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.InhouseExpCategoryDAO;
import fr.bridavo.smis.vos.InhouseExpCategoryVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.sql.SQLException;
import java.util.Collection;

import javax.ejb.FinderException;

import org.apache.log4j.Logger;

/**
 * Abstract bean implementation class for the inhouse experiment category entity bean
 */
public abstract class InhouseExpCategoryAbstractEntityBean implements javax.ejb.EntityBean {
	/**
	 * Called by setData after new values are copied in, so the subclass knows the cached data
	 * needs writing.
	 */
	protected abstract void makeDirty();

	private static final Logger LOG = Logger.getLogger(InhouseExpCategoryAbstractEntityBean.class);
	/**
	 * Key of the held category. ejbCreate and ejbLoad fill it, and ejbRemove clears it.
	 */
	private Long pk = null;
	/**
	 * ejbLoad reads the key to load from this context, so the container must set it first.
	 */
	private javax.ejb.EntityContext ctx = null;
	private InhouseExpCategoryVO data; // a (very) shallow copy of the actual data managed by the bean
	
	/**
	 * @see javax.ejb.EntityBean#setEntityContext(javax.ejb.EntityContext)
	 */
	public void setEntityContext(javax.ejb.EntityContext ctx) throws javax.ejb.EJBException, java.rmi.RemoteException {
		this.ctx = ctx;
	}
	public void unsetEntityContext() throws javax.ejb.EJBException, java.rmi.RemoteException {
		ctx = null;
	}
	
	/**
	  * @throws RemoteException
	  * @throws EJBException
	  * @throws RemoveException
	  * @see javax.ejb.EntityBean#ejbRemove()
	  */
	 public void ejbRemove() throws javax.ejb.RemoveException, javax.ejb.EJBException, java.rmi.RemoteException {
		try {
			InhouseExpCategoryDAO.getInstance().remove(pk);
			
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
			}
			
			// Cleared only after the DAO call succeeds, so a failed delete keeps the state for the
			// log line and the RemoveException.
			pk = null;
			data = null;
		}
		catch(SQLException e) {
			LOG.error("ejbRemove: could not delete object "+data, e);
			throw new javax.ejb.RemoveException("Could not delete object in DB: "+e.getMessage());
		}
	 }
	
	public void ejbActivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
		// nothing to do
	}

	public void ejbPassivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
		// nothing to do
	}
	
	public void ejbLoad() throws javax.ejb.EJBException, java.rmi.RemoteException {
		try {
			// The key comes from the container context, because pk is assigned only from the
			// loaded object further down.
			data = InhouseExpCategoryDAO.getInstance().load((Long)ctx.getPrimaryKey());
			// No row for the key: NoSuchEntityException is unchecked, so it bypasses the
			// SQLException handler.
			if (data == null) {
				LOG.error("ejbLoad: Could not load object for pk="+ctx.getPrimaryKey().toString());
				throw new javax.ejb.NoSuchEntityException("Could not load object for pk="+ctx.getPrimaryKey().toString());
			}
			pk = data.getPk();
			
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbLoad: loaded following data"+MISBeanUtils.beanToString(data));
			}
		}
		catch(SQLException e) {
			LOG.error("ejbLoad: could not load object with pk="+pk, e);
			throw new javax.ejb.EJBException("Could not load object from DB: "+e.getMessage());
		}
	}
	
	public void ejbStore() throws javax.ejb.EJBException, java.rmi.RemoteException {
		try {
			InhouseExpCategoryDAO.getInstance().store(data);
			
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbStore: stored following data"+MISBeanUtils.beanToString(data));
			}
		}
		catch(Throwable t) {
			// Every failure, unchecked ones included, is reported to the container as an
			// EJBException.
			LOG.error("ejbStore: could not store data="+MISBeanUtils.beanToString(data), t);
			throw new javax.ejb.EJBException("Could not store object to DB: "+t.getMessage());
		}
	}
	
	/**
	  * @throws FinderException
	  */
	 public Long ejbFindByPrimaryKey(Long pk) throws javax.ejb.FinderException {
		 if (pk == null) {
			LOG.error("ejbFindByPrimaryKey: pk is null");
			throw new javax.ejb.ObjectNotFoundException("Primary key is null");
		}
		try {
			// This finder differs from ejbFindAlsoObsoleteByPrimaryKey only in the DAO call it
			// makes, findByPK rather than findAlsoObsoleteByPK. A null result becomes
			// ObjectNotFoundException.
			Long foundPk = InhouseExpCategoryDAO.getInstance().findByPK(pk);
			if (foundPk == null) {
				LOG.error("ejbFindByPrimaryKey: No object found with pk="+pk.toString());
				throw new javax.ejb.ObjectNotFoundException("No object found with pk="+pk.toString());
			}
			return foundPk;
		}
		catch(SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find object with pk="+pk, e);
			throw new javax.ejb.FinderException("Could not find object in DB: "+e.getMessage());
		}		
	 }

	 /**
	  * Finds the object by its primary key, obsolete ones included.
	  * 
	  * @throws FinderException
	  */
	 public Long ejbFindAlsoObsoleteByPrimaryKey(Long pk) throws javax.ejb.FinderException {
		if (pk == null) {
			LOG.error("ejbFindAlsoObsoleteByPrimaryKey: pk is null");
			throw new javax.ejb.ObjectNotFoundException("Primary key is null");
		}
		try {
			// Same flow as ejbFindByPrimaryKey, but with the DAO lookup that, according to the
			// method's doc, also matches obsolete categories.
			Long foundPk = InhouseExpCategoryDAO.getInstance().findAlsoObsoleteByPK(pk);
			if (foundPk == null) {
				LOG.error("ejbFindAlsoObsoleteByPrimaryKey: No object found with pk="+pk.toString());
				throw new javax.ejb.ObjectNotFoundException("No object found with pk="+pk.toString());
			}
			return foundPk;
		}
		catch(SQLException e) {
			LOG.error("ejbFindAlsoObsoleteByPrimaryKey: could not find object with pk="+pk, e);
			throw new javax.ejb.FinderException("Could not find object in DB: "+e.getMessage());
		}		
	 }
	  
		/**
		  * @throws FinderException
		  */
	 public Long ejbFindByCode(String code) throws FinderException {
		 // A null code is refused before the DAO is called. A code with no match also gives
		 // ObjectNotFoundException, while SQL errors give FinderException.
		 if (code == null) {
			 LOG.error("ejbFindByCode: code is null");
			 throw new javax.ejb.ObjectNotFoundException("Primary key is null");
		 }
		 try {
			 Long foundPk = InhouseExpCategoryDAO.getInstance().findByCode(code);
			 if (foundPk == null) {
				 LOG.error("ejbFindByCode: No object found with code="+code);
				 throw new javax.ejb.ObjectNotFoundException("No object found with code="+code);
			 }
			 return foundPk;
		 }
		 catch(SQLException e) {
			 LOG.error("ejbFindByCode: could not find object with code="+code, e);
			 throw new javax.ejb.FinderException("Could not find object in DB: "+e.getMessage());
		 }		
	 }
	 
	/**
	 * @throws FinderException
	 */
	 public Collection ejbFindAll(boolean includeObsoletes) throws FinderException {	
		try {
			// includeObsoletes is passed straight to the DAO. An empty result is returned, not
			// thrown, but it is logged as a warning rather than at debug level.
			Collection res = InhouseExpCategoryDAO.getInstance().findAll(includeObsoletes);
			if (res.size()==0) {
				LOG.warn("ejbFindAll: No category found");
			}
			return res;
		}
		catch(SQLException e) {
			LOG.error("ejbFindAll: could not find category", e);
			throw new javax.ejb.FinderException("Could not find category in DB: "+e.getMessage());
		}
	 }
	 
	/**
	* This method return a <code>Long</code>
	* 
	* @ejb.create-method view-type="local"
	*/
 public Long ejbCreate(InhouseExpCategoryVO data) throws javax.ejb.CreateException, fr.bridavo.smis.vos.VOValidateException {
	 InhouseExpCategoryVO dataCopy = null;
	 
	 try {
		 // A new bean instance built from the caller's object is what gets inserted, so the
		 // caller's object is not kept as the cached data.
		 dataCopy = (InhouseExpCategoryVO) MISBeanUtils.newBeanInstance(data);
		 
		 this.data = InhouseExpCategoryDAO.getInstance().create(dataCopy);
		 if (LOG.isDebugEnabled()) {
			LOG.debug("ejbCreate: inserted data="+MISBeanUtils.beanToString(this.data));
		 }
		 // The key of the object returned by the DAO becomes the entity identity the container
		 // uses.
		 pk = this.data.getPk();
		 return pk;
	 }
	 catch(SQLException e) {
		 LOG.error("ejbCreate: could not create object "+MISBeanUtils.beanToString(data), e);
		 throw new javax.ejb.CreateException("Could not create object in DB: "+e.getMessage());
	 }
	 catch(VOValidateException e) {
		 // This handler must come before the Exception handler, which would otherwise wrap
		 // validation failures in an EJBException.
		 LOG.error("ejbCreate: could not validate object "+MISBeanUtils.beanToString(data), e);
		 throw e; 
	 }
	 catch(Exception e) {
		 LOG.error("ejbCreate: can not copy value object", e);
		 throw new javax.ejb.EJBException("the beans value object could not be copied",e);
	 }
 }

 public InhouseExpCategoryVO getData() {
		try {
			// Returns a new instance, so edits to it reach the bean only through setData.
			return (InhouseExpCategoryVO)MISBeanUtils.newBeanInstance(data);
		}
		catch(Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new javax.ejb.EJBException("the beans value object could not be copied",e);
		}
	}

	public void setData(InhouseExpCategoryVO data)
			throws VOValidateException {
		MISCheckUtils.assertParam(data,"data");
	
		// For a bean holding pk 3: data with a null pk is given 3, which also changes the caller's
		// object; data with 5 is refused with VOValidateException for pk; data with 3 passes.
		if (data.getPk() == null) {
			data.setPk(pk); // ensure pk is set for the validate check
		}
		else if (!data.getPk().equals(pk)) {
			LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: "+data.getPk()+"!="+pk);
			throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
		}
		
		// check the object validity
		InhouseExpCategoryDAO.getInstance().checkAndCompleteData(data, false);
		
		// Reached only after checkAndCompleteData has accepted the data, so invalid values never
		// reach this.data.
		try {
			// must copy the new values on the old object
			MISBeanUtils.copyBeanProperties(data, this.data);

			// Flags the change so the subclass's ejbStore writes it on the next store.
			makeDirty();
		}
		catch(Exception e) {
			LOG.error("setData: can not copy value object", e);
			throw new javax.ejb.EJBException("the passed value object could not be copied",e);
		}
	}

	/**
	 * @return Returns the pk.
	 */
	public Long getPk() {
		// Null before ejbCreate or ejbLoad has run, and again after ejbRemove.
		return pk;
	}

}
