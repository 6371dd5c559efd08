/*
 * Keeps one recurring holiday row cached as a RecurringHolidayVO and moves it to and from the
 * database through RecurringHolidayDAO. The container supplies the context first. ejbCreate or
 * ejbLoad then fill pk and the cached object, getData and setData read and change that cache, and
 * ejbStore writes it back. setData calls the abstract makeDirty, so a subclass can track edits and
 * decide when a store is needed. The finders only query the DAO and hand keys back to the
 * container.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.RecurringHolidayDAO;
import fr.bridavo.smis.vos.RecurringHolidayVO;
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
 * EJB Entity Bean : Implementation of a recurring holiday
 */
public abstract class RecurringHolidayAbstractEntityBean implements EntityBean {
  private static final Logger LOG = Logger.getLogger(RecurringHolidayAbstractEntityBean.class);

  /**
   * Key of the row this instance holds; ejbCreate and ejbLoad set it, setData compares incoming
   * value objects against it, and a successful ejbRemove clears it.
   */
  private Long pk = null;

  /**
   * Container context; ejbLoad reads the primary key from it, so setEntityContext has to run
   * before any load.
   */
  private EntityContext ctx = null;

  // -------------------------------------------------------------
  // Data from the DB
  // --------------------------------------------------------------
  private RecurringHolidayVO data;

  // -------------------------------
  // Dirty Flag Methods - DON'T TOUCH
  // -------------------------------
  protected abstract void makeDirty();

  // ----------------------------------------------------------------------------
  // PUBLIC EJB API
  // ----------------------------------------------------------------------------
  public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
    this.ctx = ctx;
  }

  public void unsetEntityContext() throws EJBException, RemoteException {
    this.ctx = null;
  }

  // ---------------------------------------------------------
  // Remove
  // ---------------------------------------------------------
  public void ejbRemove() throws RemoveException, EJBException, RemoteException {

    // -------------------------------------------------------
    // Mark record as deleted
    // -------------------------------------------------------
    try {

      // mark as deleted
      RecurringHolidayDAO.getInstance().remove(pk);
      // Reached only when the DAO call returned normally, so pk and data are cleared only after a
      // completed removal; from then on getPk returns null.
      if (LOG.isDebugEnabled()) {
        LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
      }

      // revoke pk
      pk = null;
      data = null;

    } catch (SQLException e) {
      LOG.error("ejbRemove: could not delete object " + data, e);
      // On a database failure pk and data keep their values, and only the SQL message text is
      // passed into the RemoveException.
      throw new RemoveException("Could not delete object in DB: " + e.getMessage());
    }

  }

  // -------------------------------------------------------
  // Cache management methods
  // -------------------------------------------------------

  public void ejbActivate() throws EJBException, RemoteException {
  }

  /**
   * Neither activation nor passivation saves or clears anything, so pk and data keep whatever the
   * last create, load or remove left in them.
   */
  public void ejbPassivate() throws EJBException, RemoteException {
  }

  // -------------------------------------------------------
  // Load/Store methods
  // -------------------------------------------------------

  // --- LOAD ----------------------------------------------
  public void ejbLoad() throws EJBException, RemoteException {
    // The cached object is replaced by a fresh read for the context's key, so values set through
    // setData but not yet stored are dropped.
    try {

      // load
      data = RecurringHolidayDAO.getInstance().load((Long)ctx.getPrimaryKey());
      // A null result means the DAO has no row for this key; NoSuchEntityException is an unchecked
      // EJBException subtype, so it needs no throws clause.
      if (data == null) {
        LOG.error("ejbLoad: Could not load holiday for pk=" + ctx.getPrimaryKey().toString());
        throw new NoSuchEntityException("Could not load holiday for pk=" + ctx.getPrimaryKey().toString());
      }

      // take the primary key of the loaded data
      pk = data.getPk();

      if (LOG.isDebugEnabled()) {
        LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(data));
      }

    } catch (SQLException e) {
      LOG.error("ejbLoad: could not load holiday with pk=" + pk, e);
      throw new EJBException("Could not load holiday from DB: " + e.getMessage());
    }
  }

  // --- STORE ---------------------------------------------
  public void ejbStore() throws EJBException, RemoteException {
    // Writes the cache without checking for changes; the concrete subclass calls this only when
    // its dirty flag is set.
    try {

      RecurringHolidayDAO.getInstance().store(data);
      if (LOG.isDebugEnabled()) {
        LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(data));
      }

    } catch (Throwable t) {
      // Any Throwable, not just SQLException, is logged and turned into EJBException, so every
      // failure of the write reaches the container the same way.
      LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(data), t);
      throw new EJBException("Could not store object to DB: " + t.getMessage());
    }

  }

  // ----------------------------------------------------------------------------
  // PRIMARY KEY FINDERS
  // ----------------------------------------------------------------------------

  // ---------------------------------------------------------
  // Method ejbFindByPrimaryKey
  // ---------------------------------------------------------
  public Long ejbFindByPrimaryKey(Long holidayPk) throws FinderException {

    // input validation
    if (holidayPk == null) {
      // A null key counts as a missing entity: ObjectNotFoundException is the FinderException
      // subtype for that case, kept apart from database errors.
      LOG.error("ejbFindByPrimaryKey: holidayPk is null");
      throw new ObjectNotFoundException("Holiday primary key is null");
    }

    // find
    try {
      // find the object
      Long pk = RecurringHolidayDAO.getInstance().findByPK(holidayPk);
      // findByPK answers with the key when the row exists and null otherwise; the key it returns,
      // not the argument, goes back to the container.
      if (pk == null) {
        LOG.error("ejbFindByPrimaryKey: No holiday found with holidayPk=" + holidayPk.toString());
        throw new ObjectNotFoundException("No holiday found with holidayPk=" + holidayPk.toString());
      }

      // return primary key
      return pk;

    } catch (SQLException e) {
      // Database errors surface as a plain FinderException, so callers can tell them apart from
      // the ObjectNotFoundException of a missing row.
      LOG.error("ejbFindByPrimaryKey: could not find holiday with holidayPk=" + holidayPk, e);
      throw new FinderException("Could not find holiday in DB: " + e.getMessage());
    }
  }

  // ----------------------------------------------------------------------------
  // OTHER FINDERS
  // ----------------------------------------------------------------------------

  // ---------------------------------------------------------
  // Method ejbFindByDescription
  // ---------------------------------------------------------
  public Collection ejbFindByDescription(String comment) throws FinderException {

    // input validation
    if (comment == null) {
      LOG.error("ejbFindByDescription: comment is null");
      throw new ObjectNotFoundException("comment is null");
    }

    // find
    try {

      // find the objects
      Collection res = RecurringHolidayDAO.getInstance().findByDescription(comment);
      // No match is not an error: the empty collection goes back and the caller simply receives no
      // entities.
      if (res.size() == 0) {
        LOG.debug("ejbFindByDescription: No holiday found with comment=" + comment);
      }

      // return primary keys
      return res;

    } catch (SQLException e) {
      LOG.error("ejbFindByDescription: could not find holiday with comment=" + comment, e);
      throw new FinderException("Could not find holiday in DB: " + e.getMessage());
    }
  }
  
  // ---------------------------------------------------------
  // Method ejbFindAll
  // ---------------------------------------------------------
  public Collection ejbFindAll() throws FinderException {

    // find
    try {

      // find the objects
      Collection res = RecurringHolidayDAO.getInstance().findAll();
      if (res.size() == 0) {
        LOG.debug("ejbFindByDescription: No holiday found ");
      }

      // return primary keys
      return res;

    } catch (SQLException e) {
      LOG.error("ejbFindByDescription: could not find holiday ", e);
      throw new FinderException("Could not find holiday in DB: " + e.getMessage());
    }
  }

  // ---------------------------------------------------------
  // Method ejbFindByDate
  // ---------------------------------------------------------
  public Long ejbFindByDate(Integer day, Integer month) throws FinderException {

    // input validation
    if (day == null) {
      // Day and month are each checked for null separately; no range check happens here, and the
      // values go to the DAO unchanged.
      LOG.error("ejbFindByDate: day is null");
      throw new ObjectNotFoundException("day is null");
    }
    if (month == null) {
      LOG.error("ejbFindByDate: month is null");
      throw new ObjectNotFoundException("month is null");
    }

    // find
    try {

      // find the object
      Long pk = RecurringHolidayDAO.getInstance().findByDate(day, month);
      // Unlike ejbFindByPrimaryKey, a missing match is only logged at debug level, but it still
      // ends in ObjectNotFoundException.
      if (pk == null) {
        LOG.debug("ejbFindByDate: No holiday found with day=" + day + " and month=" + month);
        // For example day=25 and month=12 with no stored holiday ends here, while a matching row
        // returns its single key.
        throw new ObjectNotFoundException("No holiday found with day=" + day + " and month=" + month);
      }

      // return primary key
      return pk;

    } catch (SQLException e) {
      LOG.error("ejbFindByDate: could not find holiday in DB with day=" + day + " and month=" + month, e);
      throw new FinderException("Could not find holiday in DB: " + e.getMessage());
    }
  }

  // ----------------------------------------------------------------------------
  // CREATE METHODS
  // ----------------------------------------------------------------------------
  public Long ejbCreate(RecurringHolidayVO data) throws CreateException, VOValidateException {

    // create
    try {
      // do a copy to prevent pollution of the passed data object
      RecurringHolidayVO dataCopy = (RecurringHolidayVO)MISBeanUtils.newBeanInstance(data);

      // insert in DB and get pk back. Also get DB initialized data
      this.data = RecurringHolidayDAO.getInstance().create(dataCopy);
      // this.data holds the DAO's returned object, and the key handed back to the container is
      // read from it.
      if (LOG.isDebugEnabled()) {
        LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
      }

      // initialize primary key
      pk = this.data.getPk();

      // return primary key
      return pk;

    } catch (SQLException e) {
      // Insert failures become CreateException with the SQL message; this.data keeps its earlier
      // value because the assignment above never completed.
      LOG.error("ejbCreate: could not create object " + MISBeanUtils.beanToString(data), e);
      throw new CreateException("Could not create object in DB: " + e.getMessage());
    } catch (VOValidateException e) {
      // Validation errors are rethrown as they are, so callers get the VOValidateException itself
      // rather than the EJBException wrapper below.
      LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
      throw e;
    } catch (Exception e) {
      // Every other exception, which the log attributes to copying the value object, becomes
      // EJBException with the original kept as its cause.
      LOG.error("ejbCreate: can not copy value object", e);
      throw new EJBException("the beans value object could not be copied", e);
    }
  }

  // ----------------------------------------------------------------------------
  // CUSTOM METHODS
  // ----------------------------------------------------------------------------
  public RecurringHolidayVO getData() {
    
    // Returns what MISBeanUtils.newBeanInstance builds from the cache rather than the cached field
    // itself; any exception from it is wrapped in EJBException.
    try {
      return (RecurringHolidayVO)MISBeanUtils.newBeanInstance(data);
    } catch (Exception e) {
      LOG.error("getData: can not copy value object", e);
      throw new EJBException("the beans value object could not be copied", e);
    }
  }

  /**
   * Checks an incoming value object against this bean, copies its values into the cache and flags
   * the bean dirty, so the next ejbStore writes them.
   */
  public void setData(RecurringHolidayVO data) throws VOValidateException {

    // input validation
    MISCheckUtils.assertParam(data, "data");

    // update primary key if needed, but throw exception if needed
    if (data.getPk() == null) {
      // A missing key is filled with the bean's own, which also changes the caller's object.
      // Example: with bean pk 42, an incoming null key becomes 42 and passes, while an incoming 43
      // is rejected below.
      data.setPk(pk);
    }
    else if (!data.getPk().equals(pk)) {
      LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + pk);
      // The mismatch is refused before any DAO check or copy, so the cache stays as it was.
      throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
    }

    // check data
    RecurringHolidayDAO.getInstance().checkAndCompleteData(data, false);

    // copy the data values into the local cache
    try {
      // Values go into the existing cached object instead of replacing it; makeDirty follows the
      // copy, so a failed copy does not set the flag.
      MISBeanUtils.copyBeanProperties(data, this.data);
      makeDirty();
    } catch (Exception e) {
      LOG.error("setData: can not copy value object", e);
      throw new EJBException("the passed value object could not be copied", e);
    }
  }

  /**
   * Returns the cached key, which is null before any create or load and after a successful
   * ejbRemove.
   */
  public Long getPk() {
    return pk;
  }

  // ---------------------------------------------------------
  // ejbGetNumberOfRecurringDays
  // ---------------------------------------------------------
  /**
   * Returns the sum of day of each holiday
   */
  public int ejbGetNumberOfRecurringDays() throws FinderException {

    // call DAO
    RecurringHolidayDAO recurringHolidayDAO = RecurringHolidayDAO.getInstance();
    // Neither pk nor data is used, because the DAO computes the value. The SQL message is logged
    // but left out of the FinderException.
    try {
      return recurringHolidayDAO.selectNumberOfRecurringDays();
    } catch (SQLException e) {
      LOG.error("getNumberOfRecurringDays: can not find number of days ", e);
      throw new FinderException("Can not find number of days ");
    }
  }
}
