/*
 * Keeps one report row cached as a ReportVO that ReportDAO creates, loads, stores and removes. The
 * container sets the context, and ejbCreate or ejbLoad fill pk and the cache. getData and setData
 * read and change that cache, and ejbStore writes it back. setData calls the abstract makeDirty,
 * so a subclass can skip needless stores. Removal first detaches the report from every
 * experimental session that references it, then removes the row. The finders and the two ejbHome
 * methods only query the DAO and keep no state.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ReportDAO;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.ReportVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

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
 * EJB Entity Bean : Implementation of a report
 * 
 */
public abstract class ReportAbstractEntityBean implements EntityBean {

  private static final Logger LOG = Logger.getLogger(ReportAbstractEntityBean.class);

  /**
   * Key of the report this instance holds; ejbRemove uses it for unlinking and deletion, setData
   * compares against it, and it is cleared once removal succeeds.
   */
  private Long pk = null;

  /**
   * Container context whose primary key ejbLoad reads, so setEntityContext must come before any
   * load.
   */
  private EntityContext ctx = null;

  // -------------------------------------------------------------
  // Data from the DB
  // --------------------------------------------------------------
  private ReportVO data;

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

    // -------------------------------
    // Remove the links to the report
    // -------------------------------
    try {

      // delete links to report from list of experimental sessions
      Collection expSessionLinksToRemove = ((ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(
          ExpSessionEntityLocalHome.class)).findByReport(pk);

      // remove the report from all the related exp sessions
      if (!expSessionLinksToRemove.isEmpty()) {
        // Each element is cast to ExpSessionEntityLocal and asked to drop this report's key; pk is
        // still set here because it is cleared only after the DAO removal.
        Iterator it = expSessionLinksToRemove.iterator();
        while (it.hasNext()) {
          ExpSessionEntityLocal entity = (ExpSessionEntityLocal)it.next();

          // unlink the report
          entity.removeReport(pk);
        }
      }

    } catch (Exception e) {
      // Any failure while unlinking, including the home lookup or the finder, is only logged, so
      // the report removal below still runs; unlinks already done are not rolled back here.
      LOG.error("remove: could not remove linked data for report pk=" + pk, e);
    }

    // -------------------------------------------------------
    // Mark record as deleted
    // -------------------------------------------------------
    try {

      // mark as deleted
      ReportDAO.getInstance().remove(pk);
      // Only reached when the DAO call returned normally; from here on getPk returns null.
      if (LOG.isDebugEnabled()) {
        LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
      }

      // revoke pk
      pk = null;
      data = null;

    } catch (SQLException e) {
      LOG.error("ejbRemove: could not delete object " + data, e);
      // On a database failure pk and data stay set and only the SQL message reaches the
      // RemoveException; sessions already unlinked above stay unlinked.
      throw new RemoveException("Could not delete object in DB: " + e.getMessage());
    }

  }

  // -------------------------------------------------------
  // Cache management methods
  // -------------------------------------------------------

  public void ejbActivate() throws EJBException, RemoteException {
  }

  /**
   * Nothing is saved or released on activation or passivation; pk and data keep what the last
   * create, load or remove left.
   */
  public void ejbPassivate() throws EJBException, RemoteException {
  }

  // -------------------------------------------------------
  // Load/Store methods
  // -------------------------------------------------------

  // --- LOAD ----------------------------------------------
  public void ejbLoad() throws EJBException, RemoteException {
    // Replaces the cache with a fresh read for the context's key, dropping any values set by
    // setData but not yet stored.
    try {

      // load
      data = ReportDAO.getInstance().load((Long)ctx.getPrimaryKey());
      // No row for the key ends in NoSuchEntityException, an unchecked EJBException subtype.
      if (data == null) {
        LOG.error("ejbLoad: Could not load object for pk=" + ctx.getPrimaryKey().toString());
        throw new NoSuchEntityException("Could not load object for pk=" + ctx.getPrimaryKey().toString());
      }

      // take the primary key of the loaded data
      pk = data.getPk();

      if (LOG.isDebugEnabled()) {
        LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(data));
      }

    } catch (SQLException e) {
      // The logged pk is the value from before this load, since the assignment above is skipped on
      // failure.
      LOG.error("ejbLoad: could not load object with pk=" + pk, e);
      throw new EJBException("Could not load object from DB: " + e.getMessage());
    }
  }

  // --- STORE ---------------------------------------------
  public void ejbStore() throws EJBException, RemoteException {
    // Writes the cache without checking for changes; the concrete subclass calls this only when
    // its dirty flag is set.
    try {

      ReportDAO.getInstance().store(data);
      if (LOG.isDebugEnabled()) {
        LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(data));
      }

    } catch (Throwable t) {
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
  public Long ejbFindByPrimaryKey(Long pk) throws FinderException {

    // input validation
    if (pk == null) {
      // A null key is treated as a missing entity, not as a database error.
      LOG.error("ejbFindByPrimaryKey: pk is null");
      throw new ObjectNotFoundException("Primary key is null");
    }

    // find
    try {
      // find the object
      Long foundPk = ReportDAO.getInstance().findByPK(pk);
      // The key the DAO returns is what goes back to the container.
      if (foundPk == null) {
        LOG.error("ejbFindByPrimaryKey: No object found with pk=" + pk.toString());
        throw new ObjectNotFoundException("No object found with pk=" + pk.toString());
      }

      // return primary key
      return foundPk;

    } catch (SQLException e) {
      // Database errors become a plain FinderException, distinct from the ObjectNotFoundException
      // of a missing row.
      LOG.error("ejbFindByPrimaryKey: could not find object with pk=" + pk, e);
      throw new FinderException("Could not find object in DB: " + e.getMessage());
    }
  }

  // ----------------------------------------------------------------------------
  // OTHER FINDERS
  // ----------------------------------------------------------------------------

  // ---------------------------------------------------------
  // Method ejbFindByProposal
  // ---------------------------------------------------------
  public Collection ejbFindByProposal(Long proposalPk) throws FinderException {

    // input validation
    if (proposalPk == null) {
      // Only null is refused; an unknown proposal simply yields an empty collection.
      LOG.error("ejbFindByProposal: proposalPk is null");
      throw new ObjectNotFoundException("Proposal primary key is null");
    }

    // find
    try {

      // find the objects
      Collection res = ReportDAO.getInstance().findByProposal(proposalPk);
      if ((res.size() == 0) && (LOG.isDebugEnabled())) {
        LOG.debug("ejbFindByProposal: No report found with proposalPk=" + proposalPk.toString());
      }

      // return primary keys
      return res;

    } catch (SQLException e) {
      LOG.error("ejbFindByProposal: could not find report with proposalPk=" + proposalPk, e);
      throw new FinderException("Could not find report in DB: " + e.getMessage());
    }
  }

  // ---------------------------------------------------------
  // Method ejbFindByExpSession
  // ---------------------------------------------------------
  public Collection ejbFindByExpSession(Long expSessionPk) throws FinderException {

    // input validation
    if (expSessionPk == null) {
      // Same rule as for proposals: null is refused, and no match gives an empty collection.
      LOG.error("ejbFindByExpSession: expSessionPk is null");
      throw new ObjectNotFoundException("Experiment session primary key is null");
    }

    // find
    try {

      // find the objects
      Collection res = ReportDAO.getInstance().findByExpSession(expSessionPk);
      if ((res.size() == 0) && (LOG.isDebugEnabled())) {
        LOG.debug("ejbFindByExpSession: No report found with expSessionPk=" + expSessionPk.toString());
      }

      // return primary keys
      return res;

    } catch (SQLException e) {
      LOG.error("ejbFindByExpSession: could not find report with expSessionPk=" + expSessionPk, e);
      throw new FinderException("Could not find report in DB: " + e.getMessage());
    }
  }

  // ---------------------------------------------------------
  // Method ejbFindLastByExpSession
  // ---------------------------------------------------------
  public Long ejbFindLastByExpSession(Long expSessionPk) throws FinderException {

    // input validation
    if (expSessionPk == null) {
      // Single-result finder, so an empty match is an error here as well as a null key.
      LOG.error("ejbFindLastByExpSession: expSessionPk is null");
      throw new ObjectNotFoundException("Primary key is null");
    }

    // find
    try {

      // find the object
      Long reportPk = ReportDAO.getInstance().findLastByExpSession(expSessionPk);
      // With no report for the session the caller gets ObjectNotFoundException rather than an
      // empty result; which report counts as last is left to the DAO.
      if (reportPk == null) {
        LOG.error("ejbFindLastByExpSession: No report found with expSessionPk=" + expSessionPk.toString());
        throw new ObjectNotFoundException("No report found with expSessionPk=" + expSessionPk.toString());
      }

      // return primary key
      return reportPk;

    } catch (SQLException e) {
      LOG.error("ejbFindLastByExpSession: could not find report with expSessionPk=" + expSessionPk, e);
      throw new FinderException("Could not find report in DB: " + e.getMessage());
    }
  }

  // ----------------------------------------------------------------------------
  // CREATE METHODS
  // ----------------------------------------------------------------------------
  public Long ejbCreate(ReportVO data) throws CreateException, VOValidateException {

    // create
    try {
      // do a copy to prevent pollution of the passed data object
      ReportVO dataCopy = (ReportVO)MISBeanUtils.newBeanInstance(data);

      // insert in DB and get pk back. Also get DB initialized data
      this.data = ReportDAO.getInstance().create(dataCopy);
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
      // value since the assignment never completed.
      LOG.error("ejbCreate: could not create object " + MISBeanUtils.beanToString(data), e);
      throw new CreateException("Could not create object in DB: " + e.getMessage());
    } catch (VOValidateException e) {
      // Validation errors reach the caller as the original VOValidateException, not wrapped like
      // the generic case below.
      LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
      throw e;
    } catch (Exception e) {
      // Remaining exceptions, which the log attributes to copying the value object, become
      // EJBException with the cause kept.
      LOG.error("ejbCreate: can not copy value object", e);
      throw new EJBException("the beans value object could not be copied", e);
    }
  }

  // ----------------------------------------------------------------------------
  // CUSTOM METHODS
  // ----------------------------------------------------------------------------
  public ReportVO getData() {
    
    // Returns what MISBeanUtils.newBeanInstance builds from the cache instead of the cached field;
    // failures are wrapped in EJBException.
    try {
      return (ReportVO)MISBeanUtils.newBeanInstance(data);
    } catch (Exception e) {
      LOG.error("getData: can not copy value object", e);
      throw new EJBException("the beans value object could not be copied", e);
    }
  }

  /**
   * Checks an incoming value object against this bean, copies its values into the cache and marks
   * the bean dirty for the next ejbStore.
   */
  public void setData(ReportVO data) throws VOValidateException {

    // input validation
    MISCheckUtils.assertParam(data, "data");

    // update primary key if needed, but throw exception if needed
    if (data.getPk() == null) {
      // Adopts the bean's key, which also changes the caller's object. Example: with pk 7, an
      // incoming null key becomes 7, while an incoming 8 falls to the branch below.
      data.setPk(pk);
    }
    else if (!data.getPk().equals(pk)) {
      LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + pk);
      // Refused before the DAO check and the copy, so the cache is untouched.
      throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
    }

    // check data
    ReportDAO.getInstance().checkAndCompleteData(data, false);

    // copy the data values into the local cache
    try {
      // The copy fills the existing cached object; makeDirty runs only after it succeeds.
      MISBeanUtils.copyBeanProperties(data, this.data);
      makeDirty();
    } catch (Exception e) {
      LOG.error("setData: can not copy value object", e);
      throw new EJBException("the passed value object could not be copied", e);
    }
  }

  /**
   * Null before any create or load and after a successful ejbRemove.
   */
  public Long getPk() {
    return pk;
  }

  /**
   * Returns the last report number of the given proposal.
   */
  public String ejbHomeGetLastReportNumber(Long proposalPk) throws FinderException {
    // Home method under the EJB ejbHome naming, so it runs without an entity identity and uses
    // neither pk nor data; proposalPk reaches the DAO without a null check.
    try {
      return ReportDAO.getInstance().getLastReportNumber(proposalPk);

    } catch (SQLException e) {
      LOG.error("ejbHomeGetLastReportNumber: could not find last report number for proposal = " + proposalPk, e);
      throw new FinderException("could not find last report number for proposal in DB= " + proposalPk + e.getMessage());
    }
  }
  
  /**
   * Tells whether a report exists for the given proposal.
   */
  public boolean ejbHomeGetExiststReport(Long proposalPk) throws FinderException {
    // Also a home method; the DAO's boolean is returned as is, and a SQL error becomes a
    // FinderException carrying the proposal key and the SQL message.
    try {
      return ReportDAO.getInstance().getExistsReport(proposalPk);

    } catch (SQLException e) {
      LOG.error("ejbHomeGetExiststReport: could not find if a report exists  for proposal = " + proposalPk, e);
      throw new FinderException("could not find if a report exists for proposal in DB= " + proposalPk + e.getMessage());
    }
  }
}
