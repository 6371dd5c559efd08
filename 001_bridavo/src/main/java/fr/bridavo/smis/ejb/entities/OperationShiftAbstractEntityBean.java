/*
 * Keeps one operation shift row in memory for the EJB container and syncs it with the database
 * through the OperationShiftDAO singleton. The row is cached in data as an OperationShiftVO, with
 * its key in pk. ejbCreate or ejbLoad fill both fields, setData changes the cached row and calls
 * makeDirty, and ejbStore writes data back. The subclass OperationShiftEntity only lets ejbStore
 * run after a change. Finders return a key, or the DAO's collection, for the container to turn
 * into local objects. A miss raises ObjectNotFoundException and a SQLException becomes
 * FinderException.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.OperationShiftDAO;
import fr.bridavo.smis.utils.ShiftUtils;
import fr.bridavo.smis.vos.OperationShiftVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.apache.log4j.Logger;

/**
 * Abstract bean implementation class for Enterprise Bean: OperationShift
 * 
 */
public abstract class OperationShiftAbstractEntityBean implements javax.ejb.EntityBean
{
	/**
	 * Shared by all instances; debug messages are built only when debug is enabled, so the costly
	 * beanToString calls are skipped otherwise.
	 */
	private static final Logger LOG = Logger.getLogger(OperationShiftAbstractEntityBean.class);
	
	// general purpose variables
	private Long pk = null;
	/**
	 * Set and cleared by the container; ejbLoad reads the key to load from it rather than from pk,
	 * because pk may still hold a previous entity's key or null.
	 */
	private EntityContext ctx = null;
	/**
	 * The cached row between load and store; getData and setData work on it, and ejbRemove sets it
	 * to null.
	 */
	private OperationShiftVO data;
	
	/**
	 * Mark the dirty attribute of this bean to true.
	 */
	protected abstract void makeDirty();
		
	/**
	 * Gets the entity context to the new bean instance.
	 */
	public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {this.ctx = ctx;}

	/**
	 * Unsets the entity context.
	 */
	public void unsetEntityContext() throws EJBException, RemoteException { ctx = null; }

	/**
	 * Removes the actual entity from the database.
	 */
	public void ejbRemove() throws RemoveException, EJBException, RemoteException
	{
		try
		{
			// Deletes by the cached key; pk and data are cleared only once the DAO call returns
			// without a SQLException.
			OperationShiftDAO.getInstance().remove(pk);
			if(LOG.isDebugEnabled()) LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
			pk = null;
			data = null;
		}
		catch(SQLException e)
		{
			// A SQLException is reported as a RemoveException carrying only the message text, so
			// the container sees the removal as refused.
			LOG.error("ejbRemove: could not delete object " + data, e);
			throw new RemoveException("Could not delete object in DB: " + e.getMessage());
		}
	}

	/**
	 * Activates the bean instance.
	 */
	public void ejbActivate() throws EJBException, RemoteException
	{
	}

	/**
	 * Passivates the bean instance.
	 */
	public void ejbPassivate() throws EJBException, RemoteException
	{
	}

	/**
	 * Load the database record with the given primary key into the actual entity bean.
	 */
	public void ejbLoad() throws EJBException, RemoteException
	{
		try
		{
			// Loads by the container's key; a null result means the row no longer exists and
			// becomes NoSuchEntityException, while a SQLException becomes a plain EJBException.
			data = OperationShiftDAO.getInstance().load((Long) ctx.getPrimaryKey());
			if(data == null)
			{
				LOG.error("ejbLoad: Could not load operation shift for pk=" + ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException("Could not load operation shift for pk=" + ctx.getPrimaryKey().toString());
			}
			// pk is taken from the loaded value object, so getPk and ejbRemove use the key the DAO
			// actually returned.
			pk = data.getPk();
			if(LOG.isDebugEnabled()) LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(data));
		}
		catch(SQLException e)
		{
			LOG.error("ejbLoad: could not load operation shift with pk=" + pk, e);
			throw new EJBException("Could not load operation shift from DB: " + e.getMessage());
		}
	}

	/**
	 * Store the actual entity bean instance to the database.
	 */
	public void ejbStore() throws EJBException, RemoteException
	{
		try
		{
			// The whole cached value object is written each time; the subclass decides whether
			// this method runs at all.
			OperationShiftDAO.getInstance().store(data);
			if(LOG.isDebugEnabled()) LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(data));
		}
		catch(Throwable t)
		{
			// Every Throwable, including runtime errors, is logged with the full data and rethrown
			// as an EJBException with only the message.
			LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(data), t);
			throw new EJBException("Could not store object to DB: " + t.getMessage());
		}
	}

	/**
	 * Create a new record in the database.
	 */
	public Long ejbCreate(OperationShiftVO data) throws CreateException, VOValidateException
	{
	      try
		{
			// The DAO receives the object built by MISBeanUtils.newBeanInstance from the caller's
			// data, not the caller's argument itself. The object the DAO returns becomes the
			// cached row, and its pk is the key handed back to the container.
			OperationShiftVO dataCopy = (OperationShiftVO) MISBeanUtils.newBeanInstance(data);
			this.data = OperationShiftDAO.getInstance().create(dataCopy);
			if(LOG.isDebugEnabled()) LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
			pk = this.data.getPk();
			return pk;
		} 
		catch(SQLException e)
		{ 
			LOG.error("ejbCreate: could not create object " + MISBeanUtils.beanToString(data), e);
			throw new CreateException("Could not create object in DB: " + e.getMessage());
		} 
		catch(VOValidateException e)
		{
			LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
			throw e; 
		} 
		catch(Exception e)
		{
		    LOG.error("ejbCreate: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}
	}

	/** 
     * Get the persistent data of the bean. 
     */
    public OperationShiftVO getData() 
    {
		try
		{
			// Callers get the instance newBeanInstance builds from the cached row, not the field
			// itself; a failure while building it becomes an EJBException.
			return (OperationShiftVO) MISBeanUtils.newBeanInstance(data);
		}
		catch(Exception e)
		{ 
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}    
	}

    /** 
	 * Set the persistent data of the bean.
	 */
	public void setData(OperationShiftVO data) throws VOValidateException 
	{
		MISCheckUtils.assertParam(data, "data");

		// A value object without a key inherits this bean's key, and this changes the caller's
		// object. One with a different key is refused. Example: bean pk 42; a VO with pk null
		// becomes 42 and goes on, while a VO with pk 7 throws VOValidateException for field pk.
		if (data.getPk() == null)
			data.setPk(pk);
		else if (!data.getPk().equals(pk) ) {
			LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + pk);
			throw VOValidateException.getStdMsgException("pk", 
					"vo.errors.modified");
		}

		//check if the data can be modified and if so complete it.
		OperationShiftDAO.getInstance().checkAndCompleteData(data, false);

		try
		{
			// makeDirty is called only after copyBeanProperties succeeds between the passed and
			// cached objects, so a failed copy does not trigger a store.
			MISBeanUtils.copyBeanProperties(data, this.data);
			makeDirty();
		}
		catch( Exception e )
		{
			LOG.error("setData: can not copy value object", e);
			throw new EJBException("the passed value object could not be copied", e);
		}
	}

	/**
	 * Gets the primary key.
	 */
	public Long getPk() {return pk;}
	
	/**
	 * Confirms the key exists through findByPK and returns the key the DAO reports; a null
	 * argument or a null result both raise ObjectNotFoundException.
	 */
	public Long ejbFindByPrimaryKey(Long opShiftPk) throws FinderException
	{
		//check params
		if(opShiftPk == null)
		{
			LOG.error("ejbFindByPrimaryKey: opShiftPk is null");
			throw new ObjectNotFoundException("Operation shift primary key is null");
		}
		
		try
		{
			Long pk = OperationShiftDAO.getInstance().findByPK(opShiftPk);
			if(pk == null)
			{
				LOG.error("ejbFindByPrimaryKey: No operation shift found with opShiftPk=" + opShiftPk.toString());
				throw new ObjectNotFoundException("No operation shift found with opShiftPk=" + opShiftPk.toString());
			}
			
			return pk;
		}
		catch(SQLException e)
		{
			LOG.error("ejbFindByPrimaryKey: could not find operation shift with opShiftPk=" + opShiftPk, e);
			throw new FinderException("Could not find operation shift in DB: " + e.getMessage());
		}
	}

	/**
	 * Both bounds are required; an empty result is returned as is and only logged at debug level,
	 * so callers must handle an empty collection.
	 */
	public Collection ejbFindShiftsInDateRange(Date startDate, Date endDate) throws FinderException
	{
		// check params
		if (startDate == null)
		{
			LOG.error("ejbFindShiftsInDateRange: startDate is null");
			throw new ObjectNotFoundException("Start date is null");
		}
		if (endDate == null)
		{
			LOG.error("ejbFindShiftsInDateRange: endDate is null");
			throw new ObjectNotFoundException("End date is null");
		}

		try
		{
			Collection res = OperationShiftDAO.getInstance().findByDateRange(startDate, endDate);
			if ((res.size() == 0) && LOG.isDebugEnabled())
				LOG.debug("ejbFindShiftsInDateRange: No operation shift found with startDate="
						+ MISDateUtils.dateAndTimeToString(startDate) + " and endDate="
						+ MISDateUtils.dateAndTimeToString(endDate));
				
			return res;
		} catch (SQLException e)
		{
			LOG.error("ejbFindShiftsInDateRange: could not find operation shift in DB with startDate="
					+ MISDateUtils.dateAndTimeToString(startDate) + " and endDate="
					+ MISDateUtils.dateAndTimeToString(endDate), e);
			throw new FinderException("Could not find operation shift in DB: " + e.getMessage());
		}
	}

	/**
	 * A null year throws; otherwise the DAO's collection is returned, including when it is empty.
	 */
	public Collection ejbFindShiftsByYear(Integer year) throws FinderException
	{
		// check params
		if (year == null)
		{
			LOG.error("ejbFindShiftsByYear: year is null");
			throw new ObjectNotFoundException("year is null");
		}

		try
		{
			Collection res = OperationShiftDAO.getInstance().findByYear(year);
			if ((res.size() == 0) && LOG.isDebugEnabled())
				LOG.debug("ejbFindShiftsByYear: No operation shift found with year = " + year);
				
			return res;
		} catch (SQLException e)
		{
			LOG.error("ejbFindShiftsByYear: could not find operation shift in DB with year = " + year, e);
			throw new FinderException("Could not find operation shift in DB: " + e.getMessage());
		}
	}

	/**
	 * Same checks and handling as ejbFindShiftsInDateRange, but the DAO is queried with
	 * findByStartDateRange.
	 */
	public Collection ejbFindShiftsStartDateRange(Date startDate, Date endDate) throws FinderException
	{
		// check params
		if (startDate == null)
		{
			LOG.error("ejbFindShiftsStartDateRange: startDate is null");
			throw new ObjectNotFoundException("Start date is null");
		}
		if (endDate == null)
		{
			LOG.error("ejbFindShiftsStartDateRange: endDate is null");
			throw new ObjectNotFoundException("End date is null");
		}

		try
		{
			Collection res = OperationShiftDAO.getInstance().findByStartDateRange(startDate, endDate);
			if ((res.size() == 0) && LOG.isDebugEnabled())
				LOG.debug("ejbFindShiftsStartDateRange: No operation shift found with startDate="
						+ MISDateUtils.dateAndTimeToString(startDate) + " and endDate="
						+ MISDateUtils.dateAndTimeToString(endDate));
				
			return res;
		} catch (SQLException e)
		{
			LOG.error("ejbFindShiftsStartDateRange: could not find operation shift in DB with startDate="
					+ MISDateUtils.dateAndTimeToString(startDate) + " and endDate="
					+ MISDateUtils.dateAndTimeToString(endDate), e);
			throw new FinderException("Could not find operation shift in DB: " + e.getMessage());
		}
	}

	public Long ejbFindByDayAndShift(Date day, Integer shift) throws FinderException
	{
		// check params
		if (day == null)
		{
			LOG.error("ejbFindByDayAndShift: day is null");
			throw new ObjectNotFoundException("Day is null");
		}
		// Only shift numbers 1, 2 and 3 are accepted; for example 0, 4 or null throw
		// ObjectNotFoundException before any database call.
		if (shift == null || shift.intValue() < 1 || shift.intValue() > 3)
		{
			LOG.error("ejbFindByDayAndShift: shift is either null or out of range [1,2,3]");
			throw new ObjectNotFoundException("Shift is either null or out of range [1,2,3]");
		}

		try
		{
			// The day, shift number and OperationShiftVO's start-time table go to
			// ShiftUtils.getShiftStartDate. The resulting Date is looked up through the same DAO
			// findByDate call that ejbFindByDate uses.
			Date date = ShiftUtils.getShiftStartDate(day, shift, OperationShiftVO.getOpShiftStartTimes());
			Long pk = OperationShiftDAO.getInstance().findByDate(date);
			if(pk == null)
			{
				LOG.error("ejbFindByDayAndShift: No operation shift found with day=" + MISDateUtils.dateToString(day)
						+ ", shift=" + shift.toString());
				throw new ObjectNotFoundException(
						"No operation shift found with day=" + MISDateUtils.dateToString(day) + ", shift=" + shift.toString());
			}
			return pk;
		} catch (SQLException e)
		{
			LOG.error("ejbFindByDayAndShift: could not find operation shift in DB with day=" + MISDateUtils.dateToString(day)
					+ ", shift=" + shift.toString(), e);
			throw new FinderException("Could not find operation shift in DB: " + e.getMessage());
		}
	}

	public Long ejbFindByDate(Date date) throws FinderException
	{
		// check params
		if (date == null)
		{
			LOG.error("ejbFindByDate: date is null");
			throw new ObjectNotFoundException("Date is null");
		}

		try
		{
			// The argument goes to the DAO unchanged; unlike ejbFindByDayAndShift, it is not
			// converted from a day and shift number first.
			Long pk = OperationShiftDAO.getInstance().findByDate(date);

			if(pk == null)
			{
				LOG.error("ejbFindByDate: No operation shift found with date=" + MISDateUtils.dateToString(date));
				throw new ObjectNotFoundException("No operation shift found with date=" + MISDateUtils.dateToString(date));
			}
				
			return pk;
		} catch (SQLException e)
		{
			LOG.error("ejbFindByDate: could not find operation shift in DB with day=" + MISDateUtils.dateToString(date), e);
			throw new FinderException("Could not find operation shift in DB: " + e.getMessage());
		}
	}
	
	/**
	 * Uses the DAO's findByPreviousShift with the given key; no match raises
	 * ObjectNotFoundException, and a SQLException becomes FinderException.
	 */
	public Long ejbFindByPreviousShift(Long prevOpShiftPk) throws FinderException
	{
		// check params
		if (prevOpShiftPk == null)
		{
			LOG.error("ejbFindByPreviousShift: prevOpShiftPk is null");
			throw new ObjectNotFoundException("Shift is null");
		}

		try
		{
			Long pk = OperationShiftDAO.getInstance().findByPreviousShift(prevOpShiftPk);

			if(pk == null)
			{
				LOG.error("ejbFindByPreviousShift: No operation shift found with prevOpShiftPk=" + prevOpShiftPk.toString());
				throw new ObjectNotFoundException("No operation shift found with prevOpShiftPk=" + prevOpShiftPk.toString());
			}
				
			return pk;
		} catch (SQLException e)
		{
			LOG.error("ejbFindByPreviousShift: could not find operation shift in DB with prevOpShiftPk=" + prevOpShiftPk.toString(), e);
			throw new FinderException("Could not find operation shift in DB: " + e.getMessage());
		}
	}
	
	/**
	 * Mirror of ejbFindByPreviousShift using the DAO's findByNextShift, with the same null and
	 * miss handling.
	 */
	public Long ejbFindByNextShift(Long nextOpShiftPk) throws FinderException
	{
		// check params
		if (nextOpShiftPk == null)
		{
			LOG.error("ejbFindByNextShift: nextOpShiftPk is null");
			throw new ObjectNotFoundException("Shift is null");
		}

		try
		{
			Long pk = OperationShiftDAO.getInstance().findByNextShift(nextOpShiftPk);

			if(pk == null)
			{
				LOG.error("ejbFindByNextShift: No operation shift found with nextOpShiftPk=" + nextOpShiftPk.toString());
				throw new ObjectNotFoundException("No operation shift found with nextOpShiftPk=" + nextOpShiftPk.toString());
			}
				
			return pk;
		} catch (SQLException e)
		{
			LOG.error("ejbFindByNextShift: could not find operation shift in DB with nextOpShiftPk=" + nextOpShiftPk.toString(), e);
			throw new FinderException("Could not find operation shift in DB: " + e.getMessage());
		}
	}
	
}
