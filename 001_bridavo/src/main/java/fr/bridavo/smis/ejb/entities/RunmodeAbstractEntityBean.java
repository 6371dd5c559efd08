/*
 * Keeps one run mode's primary key and value object in memory, with the RunmodeDAO singleton doing
 * every database read and write. The container sets the context before ejbLoad, which reads the
 * key from it and fills both fields, and ejbStore writes the held object back. ejbCreate inserts a
 * new row and returns its key, and the finders return a key or a collection, turning SQLException
 * into FinderException. setData copies validated fields into the held object and calls the
 * subclass's makeDirty.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.RunmodeDAO;
import fr.bridavo.smis.vos.RunmodeVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.sql.SQLException;
import java.util.Collection;

import javax.ejb.EJBException;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;

import org.apache.log4j.Logger;

/**
 * <p>
 * This abstract class implements the lifecycle methods of the runmode.
 */
public abstract class RunmodeAbstractEntityBean implements javax.ejb.EntityBean {
    
    /**
     * Access to logging service.
     */
    private static final Logger LOG = Logger.getLogger(RunmodeAbstractEntityBean.class);

    /**
     * Primary key.  
     */
    private Long pk = null;

    /**
     * Context.  
     */
    private EntityContext ctx = null;

    /**
     * Data.  
     */
    private RunmodeVO data;
    
    /**
     * Marks the bean as modified; implemented by the subclass.
     */
    protected abstract void makeDirty();

    /**
     * EJB lifecycle method.
     */
    public void setEntityContext(EntityContext ctx) throws EJBException, java.rmi.RemoteException {
	// ejbLoad takes the entity's key from this context, so it has to be set first.
	this.ctx = ctx;
    }

    /**
     * EJB lifecycle method.
     */
    public void unsetEntityContext() throws EJBException, java.rmi.RemoteException {
	this.ctx = null;
    }

    /**
     * EJB remove method.
     */
    public void ejbRemove() throws javax.ejb.RemoveException, EJBException, java.rmi.RemoteException {
	try {
	    // Deletes by the cached pk from ejbLoad or ejbCreate.
	    RunmodeDAO.getInstance().remove(pk);
	    if (LOG.isDebugEnabled()) {
		LOG.debug("ejbRemove: marked record as deleted with pk="+pk);
	    }
	    // Cleared only after the DAO succeeds; on failure the fields remain and RemoveException is
	    // thrown.
	    this.pk = null;
	    this.data = null;
	} catch (SQLException e) {
	  LOG.error("ejbRemove: could not delete object "+data, e);
	  throw new javax.ejb.RemoveException("Could not delete object in DB: " + e.getMessage());
	}
    }

    /**
     * EJB lifecycle method.
     */
    public void ejbActivate() throws EJBException, java.rmi.RemoteException {
	// do nothing
    }

    /**
     * EJB lifecycle method.
     */
    public void ejbPassivate() throws EJBException, java.rmi.RemoteException {
	// do nothing
    }

    /**
     * EJB load method.
     */
    public void ejbLoad() throws EJBException, java.rmi.RemoteException {
	try {
	    // A null result means the row no longer exists and becomes NoSuchEntityException.
	    this.data = RunmodeDAO.getInstance().load((Long)ctx.getPrimaryKey());
	    if (this.data == null) {
		LOG.error("ejbLoad: Could not load run mode for pk=" + ctx.getPrimaryKey().toString());
		throw new javax.ejb.NoSuchEntityException("Could not load run mode for pk=" + ctx.getPrimaryKey().toString());
	    } else {
		// The pk field mirrors the key of the value object the DAO returned.
		this.pk = this.data.getPk();
	    }
	    if (LOG.isDebugEnabled()) {
		LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(this.data));
	    }
	} catch (SQLException e) {
	    LOG.error("ejbLoad: could not load run mode with pk="+this.pk, e);
	    throw new EJBException("Could not load run mode from DB: " + e.getMessage());
	}
    }

    /**
     * EJB store method.
     */
    public void ejbStore() throws EJBException, java.rmi.RemoteException {
	try {
	    // Writes the whole held object; a subclass can skip this call when nothing changed.
	    RunmodeDAO.getInstance().store(this.data);
	    if (LOG.isDebugEnabled()) {
		LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(this.data));
	    }
	} catch (Throwable t) {
	    // Every failure, runtime errors included, is rethrown as EJBException holding only the
	    // message.
	    LOG.error("ejbStore: could not store data="+MISBeanUtils.beanToString(this.data), t);
	    throw new EJBException("Could not store object to DB: " + t.getMessage());
	}
    }

    /**
     * EJB find by primary key method.
     */
    public Long ejbFindByPrimaryKey(Long runmodePk) throws FinderException {
	// A null key counts as not found before the DAO is asked.
	if (runmodePk == null) {
	    LOG.error("ejbFindByPrimaryKey: runmodePk is null");
	    throw new javax.ejb.ObjectNotFoundException("Run mode primary key is null");
	}
	try {
	    // The DAO returns the key when the row exists, and null otherwise.
	    Long pk = RunmodeDAO.getInstance().findByPK(runmodePk);
	    if (pk == null) {
		LOG.error("ejbFindByPrimaryKey: No run mode found with runmodePk=" +runmodePk.toString());
		throw new javax.ejb.ObjectNotFoundException("No run mode found with runmodePk=" +runmodePk.toString());
	    }
	    return pk;
	} catch (SQLException e) {
	  LOG.error("ejbFindByPrimaryKey: could not find run mode with runmodePk="+runmodePk, e);
	  throw new javax.ejb.FinderException("Could not find run mode in DB: " + e.getMessage());
	}
    }

    /**
     * EJB find all method.
     */
    public java.util.Collection ejbFindAll() throws FinderException {
	try {
	    // An empty collection is returned as is and only logged at debug level.
	    Collection res = RunmodeDAO.getInstance().findAll();
	    if (res.size() == 0){
		LOG.debug("ejbFindAll: No objects found");
	    }
	    return res;
	} catch (SQLException e) {
	  LOG.error("ejbFindAll: could not find object", e);
	  throw new javax.ejb.FinderException("Could not find object in DB: " + e.getMessage());
	}
    }
    
    /**
     * EJB create method.
     */
    public Long ejbCreate(RunmodeVO data) throws javax.ejb.CreateException, VOValidateException {
	try {
	    // The DAO receives the result of newBeanInstance, not the caller's object, and its return
	    // value becomes the held data.
	    RunmodeVO dataCopy = (RunmodeVO) MISBeanUtils.newBeanInstance(data);
	    this.data = RunmodeDAO.getInstance().create(dataCopy);
	    if (LOG.isDebugEnabled()) {
		LOG.debug("ejbCreate: inserted data="+MISBeanUtils.beanToString(this.data));
	    }
	    // This key becomes the new entity's identity for the container.
	    this.pk = this.data.getPk();
	    return this.pk;    
	} catch (SQLException e) {
	  LOG.error("ejbCreate: could not create object "+MISBeanUtils.beanToString(data), e);
	  throw new javax.ejb.CreateException("Could not create object in DB: " + e.getMessage());
	} catch (VOValidateException e) {
		LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
		// Rethrown unchanged so the caller keeps the validation detail; this handler must stay
		// ahead of the generic Exception handler.
		throw e;
	} catch (Exception e) {
	  LOG.error("ejbCreate: can not copy value object", e);
	  throw new EJBException("the beans value object could not be copied", e);
	}
    }

    /**
     * Returns a copy of the value object.
     * @prevent htm
     */
    public RunmodeVO getData() {
	try {
	    // Returns a new bean built from the held object, not the held object itself.
	    return (RunmodeVO) MISBeanUtils.newBeanInstance(this.data);
	} catch (Exception e) {
	  LOG.error("getData: can not copy value object", e);
	  throw new EJBException("the beans value object could not be copied", e);
	}
    }

    /**
     * Sets the value object.
     * @prevent htm
     */
    public void setData(RunmodeVO data) throws VOValidateException {
	MISCheckUtils.assertParam(data, "data");
	
	// check primary key
	if (data.getPk() == null) {
	    // A null pk is filled with the bean's key, while a different one is refused. With bean pk
	    // 3, a value object with pk 4 throws VOValidateException.
	    data.setPk(this.pk);
	} else if (!data.getPk().equals(this.pk)) {
	    LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + this.pk);
	    throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
	}
	// The DAO check runs before copying, so a failure there leaves the held data unchanged.
	RunmodeDAO.getInstance().checkAndCompleteData(data, false);

	try {
	    // makeDirty is reached only after the copy succeeds.
	    MISBeanUtils.copyBeanProperties(data, this.data);
	    this.makeDirty();
	} catch (Exception e) {
	  LOG.error("setData: can not copy value object", e);
	  throw new EJBException("the passed value object could not be copied", e);
	}
    }

    /**
     * Retrieves primary key of the bean.
     * @return primary key
     * @prevent htm
     */
    public Long getPk() {
	// Null until ejbLoad or ejbCreate sets it, and again after ejbRemove.
	return this.pk;
    }

}
