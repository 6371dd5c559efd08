/*
 * Keeps one holiday row in memory as a bean-managed entity bean, handing every database step to
 * the HolidayDAO singleton. ejbCreate or ejbLoad fills the cached HolidayVO and its key, ejbStore
 * writes it back, and setData calls makeDirty so a subclass can skip writes when nothing changed.
 * Finders look up by key, by a single date, by a date range or by year. Keys and collections come
 * back from the DAO, with null arguments and missing rows both reported as
 * ObjectNotFoundException.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.HolidayDAO;
import fr.bridavo.smis.vos.HolidayVO;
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
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.apache.log4j.Logger;

/**
 * Abstract entity bean linked to a holiday.
 * 
 */
public abstract class HolidayAbstractEntityBean implements EntityBean {

	/**
	 * Logger for that class
	 */
	private static final Logger LOG = Logger.getLogger(HolidayAbstractEntityBean.class);

	/**
	 * The primary key
	 */
	private Long pk = null;

	/**
	 * The context which is associated with the Bean
	 */
	private EntityContext ctx = null;

	/**
	 * The object data
	 */
	private HolidayVO data;

	/**
	 * Marks the entity as modified
	 */
	protected abstract void makeDirty();

	/**
	 * 
	 * @see javax.ejb.EntityBean#setEntityContext(javax.ejb.EntityContext)
	 */
	@Override
	public void setEntityContext(final EntityContext ctx) throws EJBException, RemoteException {
		// Stored for ejbLoad, which reads the current primary key from it.
		this.ctx = ctx;
	}

	/**
	 * 
	 * @see javax.ejb.EntityBean#unsetEntityContext()
	 */
	@Override
	public void unsetEntityContext() throws EJBException, RemoteException {
		this.ctx = null;
	}

	/**
	 * @see javax.ejb.EntityBean#ejbRemove()
	 */
	@Override
	public void ejbRemove() throws RemoveException, EJBException, RemoteException {
		// Unlike the generic group bean, no linked rows are cleared first; the DAO remove is the
		// only step.
		try {
			HolidayDAO.getInstance().remove(this.pk);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbRemove: marked record as deleted with pk=" + this.pk);
			}
			// at this stage, the database has been updated
			// we void all linked information
			this.pk = null;
			this.data = null;
		} catch (SQLException e) {
			LOG.error("ejbRemove: could not delete object " + this.data, e);
			throw new RemoveException("Could not delete object in DB: " + e.getMessage());
		}
	}

	/**
	 * 
	 * @see javax.ejb.EntityBean#ejbActivate()
	 */
	@Override
	public void ejbActivate() throws EJBException, RemoteException {
		// nothing
	}

	/**
	 * 
	 * @see javax.ejb.EntityBean#ejbPassivate()
	 */
	@Override
	public void ejbPassivate() throws EJBException, RemoteException {
		// nothing
	}

	/**
	 * @see javax.ejb.EntityBean#ejbLoad()
	 */
	@Override
	public void ejbLoad() throws EJBException, RemoteException {
		// The key comes from the context because this.pk is only set from the loaded VO further
		// down.
		try {
			// get the primary key and find all other details from db
			// load data to create value object
			this.data = HolidayDAO.getInstance().load((Long) this.ctx.getPrimaryKey());
			// -> let the exceptions be thrown
			if (this.data == null) {
				// A missing row throws NoSuchEntityException, a runtime EJBException that the
				// SQLException catch does not intercept.
				LOG.error("ejbLoad: Could not load holiday for pk=" + this.ctx.getPrimaryKey().toString());
				throw new NoSuchEntityException("Could not load holiday for pk=" + this.ctx.getPrimaryKey().toString());
			}
			// we loaded the primary key from the database
			this.pk = this.data.getPk();
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(this.data));
			}
		} catch (SQLException e) {
			// this.pk may still be null here, since it is set only after a successful load.
			LOG.error("ejbLoad: could not load holiday with pk=" + this.pk, e);
			throw new EJBException("Could not load holiday from DB: " + e.getMessage());
		}
	}

	/**
	 * @see javax.ejb.EntityBean#ejbStore()
	 */
	@Override
	public void ejbStore() throws EJBException, RemoteException {
		// Any Throwable from the DAO becomes an EJBException carrying only its message text.
		try {
			// simply push the data back to the database
			HolidayDAO.getInstance().store(this.data);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(this.data));
			}
		} catch (Throwable t) {
			LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(this.data), t);
			// we catch everything that was reported: Throwable
			throw new EJBException("Could not store object to DB: " + t.getMessage());
		}
	}

	/**
	 * @throws FinderException
	 * @see fr.bridavo.smis.ejb.entities.HolidayEntityLocalHome#findByPrimaryKey(java.lang.Long)
	 */
	public Long ejbFindByPrimaryKey(final Long holidayPk) throws FinderException {
		// A null key is reported as not found instead of reaching the DAO.
		if (holidayPk == null) {
			LOG.error("ejbFindByPrimaryKey: holidayPk is null");
			throw new ObjectNotFoundException("Holiday primary key is null");
		}
		try {
			// A null from the DAO becomes ObjectNotFoundException, which the SQLException catch
			// lets through unchanged.
			Long pk = HolidayDAO.getInstance().findByPK(holidayPk);
			if (pk == null) {
				LOG.error("ejbFindByPrimaryKey: No holiday found with holidayPk=" + holidayPk.toString());
				throw new ObjectNotFoundException("No holiday found with holidayPk=" + holidayPk.toString());
			}
			return pk;
		} catch (SQLException e) {
			LOG.error("ejbFindByPrimaryKey: could not find holiday with holidayPk=" + holidayPk, e);
			throw new FinderException("Could not find holiday in DB: " + e.getMessage());
		}
	}

	/**
	 * @throws FinderException
	 * @see fr.bridavo.smis.ejb.entities.HolidayEntityLocalHome#findByDate(java.util.Date)
	 */
	public Long ejbFindByDate(final Date date) throws FinderException, ObjectNotFoundException {
		// Finds a single holiday, so a date with no holiday fails with ObjectNotFoundException
		// rather than returning an empty result.
		if (date == null) {
			LOG.error("ejbFindByDate: date is null");
			throw new ObjectNotFoundException("Date is null");
		}
		try {
			Long pk = HolidayDAO.getInstance().findByDate(date);
			if (pk == null) {
				LOG.error("ejbFindByDate: No holiday found with date=" + MISDateUtils.dateToString(date));
				throw new ObjectNotFoundException("No holiday found with date=" + MISDateUtils.dateToString(date));
			}
			return pk;
		} catch (SQLException e) {
			LOG.error("ejbFindByDate: could not find holiday with date=" + MISDateUtils.dateToString(date), e);
			throw new FinderException("Could not find holiday in DB: " + e.getMessage());
		}
	}

	/**
	 * @throws FinderException
	 * @see fr.bridavo.smis.ejb.entities.HolidayEntityLocalHome#findByDateRange(java.util.Date,
	 *      java.util.Date)
	 */
	public Collection ejbFindByDateRange(final Date startDate, final Date endDate) throws FinderException {
		// Both bounds must be present; each missing one is reported separately as not found.
		if (startDate == null) {
			LOG.error("ejbFindByDateRange: startDate is null");
			throw new ObjectNotFoundException("Start date is null");
		}
		if (endDate == null) {
			LOG.error("ejbFindByDateRange: endDate is null");
			throw new ObjectNotFoundException("End date is null");
		}
		try {
			// The dates are passed to the DAO without any check on their order; an empty result is
			// only logged at debug level.
			Collection res = HolidayDAO.getInstance().findByDateRange(startDate, endDate);
			if (res.size() == 0) {
				LOG.debug("ejbFindByDateRange: No holiday found with startDate="
						+ MISDateUtils.dateAndTimeToString(startDate) + " and endDate="
						+ MISDateUtils.dateAndTimeToString(endDate));
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByDateRange: could not find holiday in DB with startDate="
					+ MISDateUtils.dateAndTimeToString(startDate) + " and endDate="
					+ MISDateUtils.dateAndTimeToString(endDate), e);
			throw new FinderException("Could not find holiday in DB: " + e.getMessage());
		}
	}

	/**
	 * 
	 * @throws FinderException
	 * @see fr.bridavo.smis.ejb.entities.HolidayEntityLocalHome#findByYear(java.lang.Integer)
	 */
	public Collection ejbFindByYear(final Integer year) throws FinderException {
		// A null year is refused before any database access; an empty collection is returned
		// normally.
		if (year == null) {
			LOG.error("ejbFindByYear: year is null");
			throw new ObjectNotFoundException("year is null");
		}
		try {
			Collection res = HolidayDAO.getInstance().findByYear(year);
			if (res.size() == 0) {
				LOG.debug("ejbFindByYear: No holiday found with year=" + year);
			}
			return res;
		} catch (SQLException e) {
			LOG.error("ejbFindByYear: could not find holiday in DB with year =" + year, e);
			throw new FinderException("Could not find holiday in DB: " + e.getMessage());
		}
	}

	/**
	 * 
	 * @see fr.bridavo.smis.ejb.entities.HolidayEntityLocalHome#create(fr.bridavo.smis.vos.HolidayVO)
	 */
	public Long ejbCreate(final HolidayVO data) throws CreateException, VOValidateException {
		// SQLException becomes CreateException, VOValidateException is rethrown unchanged, and any
		// other failure, including the bean copy, becomes EJBException.
		try {
			// creates a copy of the VO bean to be inserted into the database
			HolidayVO dataCopy = (HolidayVO) MISBeanUtils.newBeanInstance(data);
			// takes this copy, inserts it into the database and gets back the updated data
			// including the pk
			this.data = HolidayDAO.getInstance().create(dataCopy);
			if (LOG.isDebugEnabled()) {
				LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
			}
			// update the primary key
			this.pk = this.data.getPk();
			return this.pk;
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

	/**
	 * 
	 * @see fr.bridavo.smis.ejb.entities.HolidayEntityLocal#getData()
	 */
	public HolidayVO getData() {
		try {
			// Hands out the result of MISBeanUtils.newBeanInstance rather than the cached field
			// itself.
			return (HolidayVO) MISBeanUtils.newBeanInstance(this.data);
		} catch (Exception e) {
			LOG.error("getData: can not copy value object", e);
			throw new EJBException("the beans value object could not be copied", e);
		}

	}

	/**
	 * 
	 * @see fr.bridavo.smis.ejb.entities.HolidayEntityLocal#setData(fr.bridavo.smis.vos.HolidayVO)
	 */
	public void setData(final HolidayVO data) throws VOValidateException {
		// Example with this.pk = 12: a VO with pk null gets 12 written into the caller's object; a
		// VO with pk 15 fails with a VOValidateException.
		MISCheckUtils.assertParam(data, "data");
		if (data.getPk() == null) {
			data.setPk(this.pk);
		} else if (!data.getPk().equals(this.pk)) {
			// the VO object must have exactly the same primary key as the EJB
			LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!="
					+ this.pk);
			throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
		}

		// checks if data is correct
		HolidayDAO.getInstance().checkAndCompleteData(data, false, true);

		// The check just above always passes true as its third argument, whereas the generic group
		// bean forwards the caller's checkUniqueness. The entity is marked dirty only once the
		// copy has succeeded.
		try {
			MISBeanUtils.copyBeanProperties(data, this.data);
			this.makeDirty();
		} catch (Exception e) {
			LOG.error("setData: can not copy value object", e);
			throw new EJBException("the passed value object could not be copied", e);
		}
	}

	/**
	 * @return the pk
	 */
	public Long getPk() {
		// Null until create or load has run, and again after ejbRemove has succeeded.
		return this.pk;
	}

}
