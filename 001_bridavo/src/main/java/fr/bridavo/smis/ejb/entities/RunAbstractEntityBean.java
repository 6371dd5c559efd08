/*
 * Keeps one run's primary key and value object in memory and hands every database read and write
 * to the RunDAO singleton. The container sets the context first. ejbLoad then reads the key from
 * that context and fills both fields, ejbStore writes the held object back, and ejbCreate inserts
 * a new row and returns its key. Finders check their input, ask the DAO for a key or a collection,
 * turn a missing single result into ObjectNotFoundException and wrap SQLException as
 * FinderException. getData hands out a new bean built from the held object, while setData copies
 * fields into it and calls the subclass's makeDirty so the next store writes them.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.RunDAO;
import fr.bridavo.smis.vos.RunVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;

import org.apache.log4j.Logger;

/**
 * <p>
 * This abstract class implements the lifecycle methods of the run.
 */
public abstract class RunAbstractEntityBean implements javax.ejb.EntityBean {
    
    /**
     * Access to logging service.
     */
    private static final Logger LOG = Logger.getLogger(RunAbstractEntityBean.class);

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
    private RunVO data;
    
    /**
     * Marks the bean as modified; implemented by the subclass.
     */
    protected abstract void makeDirty();

    /**
     * EJB lifecycle method.
     */
    public void setEntityContext(EntityContext ctx) throws EJBException, java.rmi.RemoteException {
	// ejbLoad reads the entity's primary key from this context, so it has to be set before any
	// load.
	this.ctx = ctx;
    }

    /**
     * EJB lifecycle method.
     */
    public void unsetEntityContext() throws EJBException, java.rmi.RemoteException {
	// Dropping the context here means the bean cannot load again until the container gives it a
	// new one.
	this.ctx = null;
    }

    /**
     * EJB remove method.
     */
    public void ejbRemove() throws javax.ejb.RemoveException, EJBException, java.rmi.RemoteException {
	try {
	    // Uses the cached pk that ejbLoad or ejbCreate set, not the context.
	    RunDAO.getInstance().remove(pk);
	    if (LOG.isDebugEnabled()) {
		LOG.debug("ejbRemove: marked record as deleted with pk="+pk);
	    }
	    // The fields are cleared only after the DAO call succeeds; on SQLException they keep their
	    // values and a RemoveException carries the message.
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
	    // The key comes from the container's context, cast to Long to match the home interface. A
	    // null result from the DAO means the row is gone and becomes NoSuchEntityException.
	    this.data = RunDAO.getInstance().load((Long)ctx.getPrimaryKey());
	    if (this.data == null) {
		LOG.error("ejbLoad: Could not load run for pk=" + ctx.getPrimaryKey().toString());
		throw new javax.ejb.NoSuchEntityException("Could not load run for pk=" + ctx.getPrimaryKey().toString());
	    } else {
		// The pk field takes the key of the loaded value object, so it mirrors what the DAO
		// returned.
		this.pk = this.data.getPk();
	    }
	    if (LOG.isDebugEnabled()) {
		// The bean string is built only when debug logging is on.
		LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(this.data));
	    }
	} catch (SQLException e) {
	    LOG.error("ejbLoad: could not load run with pk="+this.pk, e);
	    throw new EJBException("Could not load run from DB: " + e.getMessage());
	}
    }

    /**
     * EJB store method.
     */
    public void ejbStore() throws EJBException, java.rmi.RemoteException {
	try {
	    // Writes the whole held object. RunEntity overrides ejbStore and calls this only after
	    // setData has marked the bean dirty.
	    RunDAO.getInstance().store(this.data);
	    if (LOG.isDebugEnabled()) {
		LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(this.data));
	    }
	} catch (Throwable t) {
	    // Any failure, runtime errors included, reaches the container as EJBException holding only
	    // the message.
	    LOG.error("ejbStore: could not store data="+MISBeanUtils.beanToString(this.data), t);
	    throw new EJBException("Could not store object to DB: " + t.getMessage());
	}
    }

    /**
     * EJB find by primary key method.
     */
    public Long ejbFindByPrimaryKey(Long runPk) throws FinderException {
	// A null key is rejected before any database call. ObjectNotFoundException is a
	// FinderException, so callers catching the latter see both cases.
	if (runPk == null) {
	    LOG.error("ejbFindByPrimaryKey: runPk is null");
	    throw new javax.ejb.ObjectNotFoundException("Primary key is null");
	}
	try {
	    // The DAO returns the key if the row exists and null otherwise.
	    Long pk = RunDAO.getInstance().findByPK(runPk);
	    if (pk == null) {
		LOG.error("ejbFindByPrimaryKey: No run found with runPk=" +runPk.toString());
		throw new javax.ejb.ObjectNotFoundException("No run found with runPk=" +runPk.toString());
	    }
	    // The container uses this key as the entity's identity and later hands it back through
	    // ctx.getPrimaryKey() in ejbLoad.
	    return pk;
	} catch (SQLException e) {
	  LOG.error("ejbFindByPrimaryKey: could not find run with runPk="+runPk, e);
	  throw new javax.ejb.FinderException("Could not find run in DB: " + e.getMessage());
	}
    }

    /**
     * EJB find by "no run" code method.
     */
    public Long ejbFindByNoRunCode() throws FinderException {
        try {
            // There is no argument: the DAO alone picks the matching row, and null means none
            // matched.
            Long pk = RunDAO.getInstance().findByNoRunCode();
            if (pk == null) {
        	LOG.error("ejbFindByNoRunCode: No run found for no run code");
    		throw new javax.ejb.ObjectNotFoundException("No run found for no run code");
            }
            return pk;
        } catch (SQLException e) {
        	LOG.error("ejbFindByNoRunCode: could not find run for no run code", e);
        	throw new javax.ejb.FinderException("Could not find run for no run code in DB: " + e.getMessage());
        }
    }

    /**
     * EJB find by date method.
     */
    public Long ejbFindByDate(Date date, boolean shiftAdaption) throws FinderException {
	// A null date is rejected as not found rather than passed to the DAO.
	if (date == null) {
	    LOG.error("ejbFindByDate: date is null");
	    throw new javax.ejb.ObjectNotFoundException("Date is null");
	}
	try {
	    // shiftAdaption goes straight to the DAO, which decides what it changes.
	    Long pk = RunDAO.getInstance().findByDate(date, shiftAdaption);
	    if (pk == null) {
		LOG.error("ejbFindByDate: No run found with date=" +MISDateUtils.dateAndTimeToString(date));
		throw new javax.ejb.ObjectNotFoundException("No run found with date=" +MISDateUtils.dateAndTimeToString(date));
	    }
	    return pk;
	} catch (SQLException e) {
	    LOG.error("ejbFindByDate: could not find run with date="+MISDateUtils.dateAndTimeToString(date), e);
	    throw new javax.ejb.FinderException("Could not find run in DB: " + e.getMessage());
	}
    }

    /**
     * EJB find current or next method.
     */
    public Long ejbFindCurrentOrNext(boolean shiftAdaption) throws FinderException {
	try {
	    // Same pattern as the date finder: null from the DAO becomes ObjectNotFoundException.
	    Long pk = RunDAO.getInstance().findCurrentOrNext(shiftAdaption);
	    if (pk == null) {
		LOG.error("ejbFindCurrentOrNext: No current or next run found");
		throw new javax.ejb.ObjectNotFoundException("No current or next run found");
	    }
	    return pk;
	} catch (SQLException e) {
	  LOG.error("ejbFindCurrentOrNext: could not find current or next run");
	  throw new javax.ejb.FinderException("Could not find current or next run" + e.getMessage());
	}
    }

    /**
     * EJB find current or last method.
     */
    public Long ejbFindCurrentOrLast(boolean shiftAdaption) throws FinderException {
	try {
	    // Mirrors ejbFindCurrentOrNext apart from the DAO query.
	    Long pk = RunDAO.getInstance().findCurrentOrLast(shiftAdaption);
	    if (pk == null) {
		LOG.error("ejbFindCurrentOrLast: No current or last run found");
		throw new javax.ejb.ObjectNotFoundException("No current or last run found");
	    }
	    return pk;
	} catch (SQLException e) {
	  LOG.error("ejbFindCurrentOrLast: could not find current or last run");
	  throw new javax.ejb.FinderException("Could not find current or last run" + e.getMessage());
	}
    }

    /**
     * EJB find current and last method.
     */
    public java.util.Collection ejbFindCurrentAndLast(int numOfRuns, boolean shiftAdaption) throws FinderException {
	try {
	    // Unlike the single-result finders, an empty collection is not an error; it is logged at
	    // debug level and returned.
	    Collection res = RunDAO.getInstance().findCurrentAndLast(numOfRuns, shiftAdaption);
	    if (res.size() == 0){
		if (LOG.isDebugEnabled()) {
		    LOG.debug("ejbFindCurrentAndLast: No runs found");
		}
	    }
	    return res;
	} catch (SQLException e) {
	  LOG.error("ejbFindCurrentAndLast: could not find current and last runs");
	  throw new javax.ejb.FinderException("Could not find current and last runs" + e.getMessage());
	}
    }

    /**
     * EJB find by dates method.
     */
    public java.util.Collection ejbFindByDates(Date startDate, Date endDate) throws FinderException {
	try {
	    // Neither date is checked here, so nulls go to the DAO unchanged.
	    Collection res = RunDAO.getInstance().findByDates(startDate, endDate);
	    if (res.size() == 0){
		if (LOG.isDebugEnabled()) {
		    LOG.debug("ejbFindByDates: No runs found for startDate="+MISDateUtils.dateAndTimeToString(startDate) +", endDate="+MISDateUtils.dateAndTimeToString(endDate));
		}
	    }
	    return res;
	} catch (SQLException e) {
	  LOG.error("ejbFindByDates: could not find runs", e);
	  throw new javax.ejb.FinderException("Could not find runs in DB: " + e.getMessage());
	}
    }

    /**
     * EJB find valid dates and beamline method.
     */
    public java.util.Collection ejbFindValidByDatesAndBeamline(Date startDate, Date endDate, Long beamlinePk) throws FinderException {
	try {
	    // beamlinePk is not checked for null here, unlike ejbFindValidByPrimaryKeyAndBeamline.
	    Collection res = RunDAO.getInstance().findValidByDatesAndBeamline(startDate, endDate, beamlinePk);
	    if (res.size() == 0){
		if (LOG.isDebugEnabled()) {
		    LOG.debug("ejbFindValidByDatesAndBeamline: No runs found for startDate="+MISDateUtils.dateAndTimeToString(startDate) +
			    ", endDate="+MISDateUtils.dateAndTimeToString(endDate)+", beamlinePk=" + beamlinePk);
		}
	    }
	    return res;
	} catch (SQLException e) {
	  LOG.error("ejbFindValidByDatesAndBeamline: could not find runs", e);
	  throw new javax.ejb.FinderException("Could not find runs in DB: " + e.getMessage());
	}
    }
    
    /**
     * EJB find valid by beamline method.
     */
    public java.util.Collection ejbFindValidByBeamline(Long beamlinePk) throws FinderException {
        try {
            // An empty result is returned as it is, and logged only at debug level.
            Collection res = RunDAO.getInstance().findValidByBeamline(beamlinePk);
            if (res.size() == 0){
        	if (LOG.isDebugEnabled()) {
        	    LOG.debug("ejbFindValidByBeamline: No valid runs found for beamline");
        	}
            }
            return res;
        } catch (SQLException e) {
        	LOG.error("ejbFindValidByBeamline: could not find runs", e);
        	throw new javax.ejb.FinderException("Could not find runs in DB: " + e.getMessage());
        }
    }

    /**
     * EJB find valid by primary key and beamline method.
     */
    public java.util.Collection ejbFindValidByPrimaryKeyAndBeamline(Long[] runPks, Long beamlinePk) throws FinderException {
        // Both arguments are required; either one being null gives ObjectNotFoundException before
        // any database work.
        if (runPks == null) {
            LOG.error("ejbFindValidByPrimaryKeyAndBeamline: runPks is null");
            throw new javax.ejb.ObjectNotFoundException("Primary keys are null");
        }
        if (beamlinePk == null) {
            LOG.error("ejbFindValidByPrimaryKeyAndBeamline: beamlinePk is null");
            throw new javax.ejb.ObjectNotFoundException("Beamline primary key is null");
        }

        try {
            // A null collection from the DAO is tolerated here, logged as empty and returned as
            // null.
            Collection res = RunDAO.getInstance().findValidByPKsAndBeamline(runPks, beamlinePk);
            if (res == null || res.size() == 0) {
        	LOG.debug("ejbFindValidByPrimaryKeyAndBeamline: No run found with runPks=" +MISStringUtils.arrayToString(runPks) +", beamlinePk="+ beamlinePk);
            }
            return res;
        } catch (SQLException e) {
      	LOG.error("ejbFindValidByPrimaryKeyAndBeamline: could not find run with runPks="+MISStringUtils.arrayToString(runPks) +", beamlinePk="+beamlinePk, e);
      	throw new javax.ejb.FinderException("Could not find run in DB: " + e.getMessage());
        }
    }
    
    /**
     * EJB find by year method.
     */
    public java.util.Collection ejbFindByYear(int year) throws FinderException {
        try {
        	// The year goes to the DAO without a range check.
        	Collection res = RunDAO.getInstance().findByYear(year);
        	if (res == null || res.size() == 0) {
        		LOG.debug("ejbFindByYear: No run found for year=" + year);
        	}
            return res;
        } catch (SQLException e) {
        	LOG.error("ejbFindByYear: could not find run for year=" +year, e);
        	throw new javax.ejb.FinderException("Could not find run in DB: " + e.getMessage());
        }
    }
    
    /**
     * EJB create method.
     */
    public Long ejbCreate(RunVO data) throws javax.ejb.CreateException, VOValidateException {
	try {
	    // The DAO works on the result of MISBeanUtils.newBeanInstance rather than on the caller's
	    // object. The object it returns becomes the held data and supplies the new key.
	    RunVO dataCopy = (RunVO) MISBeanUtils.newBeanInstance(data);
	    this.data = RunDAO.getInstance().create(dataCopy);
	    if (LOG.isDebugEnabled()) {
		LOG.debug("ejbCreate: inserted data="+MISBeanUtils.beanToString(this.data));
	    }
	    // The returned key is the new entity's identity; the container then calls ejbPostCreate
	    // with the same argument.
	    this.pk = this.data.getPk();
	    return this.pk;    
	} catch (SQLException e) {
	  LOG.error("ejbCreate: could not create object "+MISBeanUtils.beanToString(data), e);
	  throw new javax.ejb.CreateException("Could not create object in DB: " + e.getMessage());
	} catch (VOValidateException e) {
		LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
		// This handler comes before the generic Exception handler, so validation failures reach
		// the caller as VOValidateException instead of being wrapped in EJBException.
		throw e;
	} catch (Exception e) {
	  LOG.error("ejbCreate: can not copy value object", e);
	  // Anything else, including a failure inside newBeanInstance, becomes EJBException with the
	  // cause attached.
	  throw new EJBException("the beans value object could not be copied", e);
	}
    }

    /**
     * Returns a copy of the value object.
     * @prevent htm
     */
    public RunVO getData() {
	try {
	    // Callers receive a new bean built from the held object rather than the held object
	    // itself.
	    return (RunVO) MISBeanUtils.newBeanInstance(this.data);
	} catch (Exception e) {
	  LOG.error("getData: can not copy value object", e);
	  throw new EJBException("the beans value object could not be copied", e);
	}
    }

    /**
     * Sets the value object.
     * @prevent htm
     */
    public void setData(RunVO data) throws VOValidateException {
	// A null argument is rejected before any change.
	MISCheckUtils.assertParam(data, "data");
	
	// check primary key
	if (data.getPk() == null) {
	    // A missing pk is filled with the bean's own key, while a different one is refused. With
	    // bean pk 5, a value object with null pk becomes 5 and is applied; one with pk 7 throws
	    // VOValidateException.
	    data.setPk(this.pk);
	} else if (!data.getPk().equals(this.pk)) {
	    LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + this.pk);
	    throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
	}
	// The DAO check runs before the copy, so anything it throws leaves the held data untouched.
	RunDAO.getInstance().checkAndCompleteData(data, false);

	try {
	    // Properties go from the argument onto the held object, and only then is the bean marked
	    // dirty. If the copy throws, makeDirty is skipped and ejbStore in RunEntity will not
	    // write.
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
    
	/**
	 * EJB business method used to validate a run.
	 * @param beamlinePk beamline primary key
	 * @throws CreateException if an error occurs
	 * @prevent javaDoc
	 * @mortar.interface generate
	 */
	public void validate(Long beamlinePk) throws javax.ejb.CreateException {
		// The beamline key is required; the bean's own pk is passed to the DAO as it is.
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
	    try {
	    	// Validation happens directly in the database through the DAO, without touching the
	    	// held data or marking the bean dirty. An SQLException becomes CreateException.
	    	RunDAO.getInstance().validateRun(this.pk, beamlinePk);
	    } catch (SQLException e) {
		    LOG.error("validate: could not validate run with pk=" + this.pk + " for beamline with pk=" + beamlinePk, e);
		    throw new javax.ejb.CreateException("Could not validate run: " + e.getMessage());
	    }
	}
    
}
