/*
 * Entity-bean logic for one experiment session. The session's value object is kept in memory, and
 * every database read and write goes through ExpSessionDAO or ExpSessionCommentDAO. The container
 * drives the lifecycle: ejbCreate or ejbLoad fill the pk and data fields, setData changes data and
 * calls makeDirty, and ejbStore writes data back and then adjusts the session's comments to its
 * shifts. The ejbFind and ejbHome methods use none of the instance fields; most check their
 * required arguments for null, pass them to a single DAO query and turn SQLException into a
 * checked EJB exception. The remaining instance methods act on the comment, local contact, report
 * and sample sheet rows linked to the current pk.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ExpSessionCommentDAO;
import fr.bridavo.smis.dao.ExpSessionDAO;
import fr.bridavo.smis.vos.ExpSessionCommentVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISStringUtils;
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
 * EJB entity bean implementation for the object model class
 *         ExpSession
 */
public abstract class ExpSessionAbstractEntityBean implements
        EntityBean {

    /**
     * the log4j logger for this class
     */
    private static final Logger LOG = Logger
            .getLogger(ExpSessionAbstractEntityBean.class);

    /**
     * the primary key for the object loaded in this EJB
     */
    private Long pk = null;

    /**
     * the entity context
     */
    private EntityContext ctx = null;

    /**
     * the data for this entity
     */
    private ExpSessionVO data;

    /**
     * must be overridden by the concrete implementation and mark the bean as
     * dirty
     */
    protected abstract void makeDirty();

    /**
     * {@inheritDoc}
     * 
     * @see javax.ejb.EntityBean#setEntityContext(javax.ejb.EntityContext)
     */
    public void setEntityContext(final EntityContext ctx)
            throws EJBException, RemoteException {
        // The container hands over the context before it loads the bean, and ejbLoad reads the
        // primary key from it, so ctx must be set before any load can succeed.
        this.ctx = ctx;
    }

    /**
     * {@inheritDoc}
     * 
     * @see javax.ejb.EntityBean#unsetEntityContext()
     */
    public void unsetEntityContext() throws EJBException, RemoteException {
        // After this call ctx is null, so ejbLoad can only run again once setEntityContext has
        // supplied a new context; the pk and data fields are left as they are.
        this.ctx = null;
    }

    /**
     * replaces the local contact oldScMat by newScMat
     * 
     * @param oldScMat the current local contact
     * @param newScMat the new local contact
     * @throws CreateException
     */
    public void ejbHomeChangeLocalContact(final Long oldScMat,
            final Long newScMat) throws CreateException {
        // A home method: it reads neither pk nor data and passes both scientist keys straight to
        // the DAO, which changes the rows in the database; the data field of instances that are
        // already loaded is not touched by this call.
        try {
            ExpSessionDAO.getInstance().changeLocalContact(oldScMat,
                    newScMat);
        }
        catch (SQLException e) {
            // Both keys go into the log entry, so a failed reassignment can be traced to the exact
            // pair of contacts involved.
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbHomeChangeLocalContact: could not change local contact oldScMat="
                    + oldScMat + " to newScMat=" + newScMat, e);
            // The failure is reported as CreateException because that is the checked exception
            // this home method declares; only the SQL message text is carried over, and the full
            // exception is kept in the log entry above.
            throw new CreateException(
                    "Could not change local contact in DB: " + e.getMessage());
        }

    }

    /**
     * {@inheritDoc}
     * 
     * @see javax.ejb.EntityBean#ejbRemove()
     */
    public void ejbRemove() throws RemoveException, EJBException,
            RemoteException {
        // Linked comments, local contacts and reports are deleted before the session row, so the
        // row is never removed while its child rows are still in place. A failure in this block is
        // logged and reported as a RemoveException, and the session delete below is not attempted.
        try {
            // if there is any related data, remove it, too
            removeAllComments();
            // removeAllComments on the line above and the two calls here each check pk first and
            // throw RemoveException when it is null, so an instance that was never created or
            // loaded stops before any delete is sent.
            removeAllLocalContacts();
            removeAllReports();
        }
        catch (Exception e1) {
            // Exception is caught, not only RemoveException, so runtime errors from the child
            // removals also stop the session delete.
            ExpSessionAbstractEntityBean.LOG.error(
                    "remove: could not remove linked data for pk=" + pk, e1);
            // The new RemoveException names only the session key; the cause, whatever its type,
            // survives only in the log entry above.
            throw new RemoveException(
                    "Could not remove linked data for expSessionPk=" + pk);
        }
        try {
            // pk here is the key set by ejbCreate or ejbLoad, and this delete runs only when all
            // three child removals above have returned normally.
            ExpSessionDAO.getInstance().remove(this.pk);
            // The debug guard skips building the message when debug logging is off.
            if (ExpSessionAbstractEntityBean.LOG.isDebugEnabled()) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbRemove: removed record with pk=" + pk);
            }
            // Clearing pk and data after the delete means this instance no longer stands for any
            // session; a later removeAll or getComments call on it fails its null-pk check instead
            // of acting on a deleted row.
            this.pk = null;
            this.data = null;
        }
        catch (SQLException e) {
            // data is still set here, because the fields are cleared only after a successful
            // delete, so the log records the content of the session that could not be deleted.
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbRemove: could not delete experiment session "
                            + this.data, e);
            // The SQL message is copied into the RemoveException text, and pk and data stay as
            // they were, so the instance still describes the row that remains in the database.
            throw new RemoveException(
                    "Could not delete experiment session in DB: "
                    + e.getMessage());
        }

    }

    /**
     * cancel an experiment session
     * 
     * @throws RemoveException
     */
    public void cancelRemove() throws RemoveException {
        // Unlike ejbRemove, no linked comments, local contacts or reports are removed first; the
        // key alone goes to the DAO's cancelRemove.
        try {
            ExpSessionDAO.getInstance().cancelRemove(this.pk);
            if (ExpSessionAbstractEntityBean.LOG.isDebugEnabled()) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("cancel: marked record as cancelled with pk=" + pk);
            }
            // As after a real delete, pk and data are cleared on success, so methods that test pk
            // refuse to work on this instance afterwards and getPk returns null.
            this.pk = null;
            this.data = null;
        }
        catch (SQLException e) {
            // On failure data is still set, so it is printed as part of the error entry.
            ExpSessionAbstractEntityBean.LOG
                    .error("cancel: could not cancel experiment session "
                            + this.data, e);
            // Failure comes back as RemoveException, the same type a failed delete uses, so
            // callers can handle both alike; pk and data are kept in that case.
            throw new RemoveException(
                    "Could not cancel experiment session in DB: "
                    + e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see javax.ejb.EntityBean#ejbActivate()
     */
    public void ejbActivate() throws EJBException, RemoteException {
    }

    /**
     * {@inheritDoc}
     * 
     * @see javax.ejb.EntityBean#ejbPassivate()
     */
    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /**
     * {@inheritDoc}
     * 
     * @see javax.ejb.EntityBean#ejbLoad()
     */
    public void ejbLoad() throws EJBException, RemoteException {
        // The key is read from the entity context rather than the pk field, because the context
        // holds the key of the entity being loaded while the pk field is only set at the end of
        // this method or by ejbCreate.
        try {
            this.data = ExpSessionDAO.getInstance().load(
                    (Long) this.ctx.getPrimaryKey());

            // A null result means no row exists for the key; NoSuchEntityException is a runtime
            // subclass of EJBException and tells the container that the entity is gone.
            if (this.data == null) {
                ExpSessionAbstractEntityBean.LOG
                        .error("ejbLoad: Could not load experiment session for pk="
                                + this.ctx.getPrimaryKey().toString());
                throw new NoSuchEntityException(
                        "Could not load experiment session for pk="
                        + this.ctx.getPrimaryKey().toString());
            }
            // pk is copied from the loaded value object, so the key used later by the remove,
            // comment and report methods matches the stored row.
            this.pk = this.data.getPk();

            // beanToString dumps every property of the session, so it is built only when debug
            // logging is on.
            if (ExpSessionAbstractEntityBean.LOG.isDebugEnabled()) {
                ExpSessionAbstractEntityBean.LOG.debug("ejbLoad: loaded following data"
                        + MISBeanUtils.beanToString(this.data));
            }
        }
        catch (SQLException e) {
            // The key printed here is the pk field, which is still null on a first load or holds
            // the key from an earlier load, because it is assigned only after a successful read.
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbLoad: could not load experiment session with pk=" + pk,
                    e);
            // SQL errors become EJBException, the unchecked exception that ejbLoad is allowed to
            // throw; only the SQL message text is carried over.
            throw new EJBException(
                    "Could not load experiment session from DB: " + e.getMessage());
        }

    }

    /**
     * {@inheritDoc}
     * 
     * @see javax.ejb.EntityBean#ejbStore()
     */
    public void ejbStore() throws EJBException, RemoteException {
        try {
            // The whole value object is written each time the container calls ejbStore; this
            // method reads no dirty flag itself.
            ExpSessionDAO.getInstance().store(this.data);
            if (ExpSessionAbstractEntityBean.LOG.isDebugEnabled()) {
                ExpSessionAbstractEntityBean.LOG.debug("ejbStore: stored following data"
                        + MISBeanUtils.beanToString(this.data));
            }
            // Runs only after the session row is stored: the session key and its shift list from
            // getAllShifts go to the comment DAO's adjust, so comment rows are brought into line
            // with the shifts just written.
            ExpSessionCommentDAO.getInstance().adjust(this.data.getPk(),
                    this.data.getAllShifts());
            if (ExpSessionAbstractEntityBean.LOG.isDebugEnabled()) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbStore: adapted all shift comments for experiment session with pk="
                        + this.pk);
            }

        }
        catch (Throwable t) {
            // Throwable is caught, so any failure from either DAO, checked or runtime, is logged
            // together with the full data and reported as EJBException.
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbStore: could not store data="
                    + MISBeanUtils.beanToString(this.data), t);
            // Only the message of the caught Throwable is kept in the EJBException text; the stack
            // trace is in the log entry above.
            throw new EJBException("Could not store object to DB: "
                    + t.getMessage());
        }
    }

    /**
     * finds an experiment session by its primary key
     */
    public Long ejbFindByPrimaryKey(final Long expSessionPk)
            throws FinderException {
        // A null key is refused before any query as ObjectNotFoundException, the FinderException
        // subclass that tells the caller no entity matches.
        if (expSessionPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByPrimaryKey: expSessionPk is null");
            throw new ObjectNotFoundException(
                    "Experiment session primary key is null");
        }
        try {
            // The DAO returns the stored key, or null when no row matches; this local pk hides the
            // field of the same name and leaves the field unchanged.
            final Long pk = ExpSessionDAO.getInstance().findByPK(expSessionPk);
            if (pk == null) {
                ExpSessionAbstractEntityBean.LOG
                        .error("ejbFindByPrimaryKey: No experiment session found with expSessionPk="
                                + expSessionPk.toString());
                // A missing row is reported the same way as a null key, with the requested key in
                // the message.
                throw new ObjectNotFoundException(
                        "No experiment session found with expSessionPk="
                        + expSessionPk.toString());
            }
            // Returning the key lets the container bind an entity to it; the data itself is read
            // later, in ejbLoad.
            return pk;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbFindByPrimaryKey: could not find experiment session with expSessionPk="
                    + expSessionPk, e);
            // A database failure becomes a plain FinderException, so callers can tell it apart
            // from the ObjectNotFoundException thrown for a null key or a missing row.
            throw new FinderException("Could not find experiment session in DB: "
                    + e.getMessage());
        }
    }

    /**
     * finds the experiment sessions of an experiment
     */
    public Collection ejbFindByExperiment(final Long experimentPk,
            final boolean onlyInvited) throws FinderException {
        // The experiment key is required; without it no query is sent and ObjectNotFoundException
        // is thrown, the same pattern the other keyed finders follow.
        if (experimentPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByExperiment: experimentPk is null");
            throw new ObjectNotFoundException("Experiment primary key is null");
        }
        try {
            // Under the bean-managed finder contract the returned collection holds primary keys,
            // which the container turns into entity references; onlyInvited is passed to the DAO
            // unchanged.
            final Collection res = ExpSessionDAO.getInstance().findByExperiment(experimentPk,
                    onlyInvited);
            // An empty result is not an error: it is only logged at debug level and returned, so
            // callers get an empty collection and not an exception; calling size requires the DAO
            // to return a non-null collection.
            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindByExperiment: No experiment session found with experimentPk="
                        + experimentPk.toString());
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbFindByExperiment: could not find experiment session with experimentPk="
                    + experimentPk, e);
            throw new FinderException(
                    "Could not find experiment session for experiment in DB: "
                    + e.getMessage());
        }

    }

    /**
     * finds the experiment sessions of an experiment between two dates
     */
    public Collection ejbFindByExperimentAndDates(final Long experimentPk,
            final String dateStart, final String dateEnd,
            final boolean onlyInvited) throws FinderException {
        // Only the experiment key is checked; dateStart and dateEnd are strings that go to the DAO
        // without parsing, so their format and any null value are handled there.
        if (experimentPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByExperimentAndDates: experimentPk is null");
            throw new ObjectNotFoundException("Experiment primary key is null");
        }
        try {
            // The arguments reach findByExperimentAndDates in the order they were received, with
            // onlyInvited last.
            final Collection res = ExpSessionDAO.getInstance().findByExperimentAndDates(
                    experimentPk, dateStart, dateEnd, onlyInvited);
            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindByExperimentAndDates: No experiment session found with experimentPk="
                        + experimentPk.toString());
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbFindByExperimentAndDates: could not find experiment session with experimentPk="
                    + experimentPk, e);
            throw new FinderException(
                    "Could not find experiment session for experiment in DB: "
                    + e.getMessage());
        }
    }

    /**
     * finds the experiment sessions of a sample
     */
    public Collection ejbFindBySample(final Long samplePk, final boolean notFinished)
            throws FinderException {
        // The null check covers only the sample key; the notFinished flag is passed to
        // findBySample as given.
        if (samplePk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindBySample: samplePk is null");
            throw new ObjectNotFoundException("Sample primary key is null");
        }
        try {
            final Collection res = ExpSessionDAO.getInstance().findBySample(samplePk, notFinished);
            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindBySample: No experiment session found with samplePk="
                        + samplePk.toString());
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbFindBySample: could not find experiment session with samplePk="
                    + samplePk, e);
            throw new FinderException(
                    "Could not find experiment session for sample in DB: "
                    + e.getMessage());
        }
    }

    /**
     * finds the experiment sessions of a run
     */
    public Collection ejbFindByRun(final Long runPk, final boolean onlyInvited, final boolean onlySubmitted)
            throws FinderException {
        // Only runPk is required; the two flags onlyInvited and onlySubmitted are passed to the
        // DAO in that order.
        if (runPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByRun: runPk is null");
            throw new ObjectNotFoundException("Run primary key is null");
        }
        try {
            // The two flags are forwarded as given; this method adds no filtering of its own to
            // the result.
            final Collection res = ExpSessionDAO.getInstance().findByRun(runPk, onlyInvited, onlySubmitted);
            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindByRun: No experiment session found with runPk="
                        + runPk.toString());
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbFindByRun: could not find experiment session with runPk="
                    + runPk, e);
            throw new FinderException(
                    "Could not find experiment session for run in DB: "
                    + e.getMessage());
        }
    }

    /**
     * finds the experiment sessions between two dates
     */
    public Collection ejbFindByDates(final Date startDate, final Date endDate,
            final boolean onlyInvited) throws FinderException {
        // Both bounds are required and are checked in order, so when both are null the exception
        // names only the start date.
        if (startDate == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByDates: startDate is null");
            throw new ObjectNotFoundException("Start date is null");
        }
        if (endDate == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByDates: endDate is null");
            throw new ObjectNotFoundException(
                    "End date is null");
        }
        try {
            final Collection res = ExpSessionDAO.getInstance().findByDates(startDate, endDate,
                    onlyInvited);

            // The empty-result message prints the dates with Date.toString, whereas the beamline
            // and conflict finders format them with MISDateUtils.
            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindByDates: No experiment session found with dates = "
                        + startDate + " to " + endDate);
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByDates: No experiment session found with dates = "
                    + startDate
                    + " to "
                    + endDate, e);
            throw new FinderException(
                    "Could not find experiment session for dates in DB: "
                    + e.getMessage());
        }

    }

    /**
     * finds the experiment sessions of a category between two dates
     */
    public Collection ejbFindByDatesAndCateg(final Date startDate,
            final Date endDate, final String categ, final boolean onlyInvited)
            throws FinderException {
        // As in ejbFindByDates both dates must be present; categ is not checked, so a null
        // category reaches the DAO.
        if (startDate == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByDatesAndCateg: startDate is null");
            throw new ObjectNotFoundException("Start date is null");
        }
        if (endDate == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByDatesAndCateg: endDate is null");
            throw new ObjectNotFoundException(
                    "End date is null");
        }
        try {
            // The dates, categ and onlyInvited are handed to the DAO's findByEndDatesAndCateg
            // unchanged.
            final Collection res =
                    ExpSessionDAO.getInstance().findByEndDatesAndCateg(startDate, endDate,
                    categ, onlyInvited);

            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindByDatesAndCateg: No experiment session found with dates = "
                        + startDate + " to " + endDate);
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByDatesAndCateg: No experiment session found with dates = "
                    + startDate
                    + " to "
                    + endDate, e);
            throw new FinderException(
                    "Could not find experiment session for dates in DB: "
                    + e.getMessage());
        }

    }

    /**
     * finds the experiment sessions of a run for a proposal code and counter
     */
    public Collection ejbFindByRunAndProposal(final Long runPk, final String proposalCode,
            final Integer proposalCounter, final boolean onlyInvited) throws FinderException {
        // Only runPk is checked; proposalCode and proposalCounter may be null and are passed on as
        // they are.
        if (runPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByRunAndTravelCode: runPk is null");
            throw new ObjectNotFoundException("Run primary key is null");
        }

        try {
            final Collection res =
                    ExpSessionDAO.getInstance().findByRunAndProposal(runPk,
                            proposalCode, proposalCounter, onlyInvited);
            // The code and counter are joined without a separator in the log text, so code MX with
            // counter 42 appears as proposal=MX42.
            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindByRunAndProposal: No experiment session found with runPk="
                        + runPk.toString() + " proposal=" + proposalCode+proposalCounter);
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbFindByRunAndProposal: could not find experiment session with runPk="
                    + runPk + " proposal=" + proposalCode+proposalCounter, e);
            // This FinderException appends the run key and proposal to the SQL message; the other
            // finders carry the SQL message only.
            throw new FinderException(
                    "Could not find experiment session for run in DB: "
                    + e.getMessage()+"runPk="
                            + runPk + " proposal=" + proposalCode+proposalCounter);
        }

    }

    /**
     * finds the experiment sessions of a run for a travel code
     */
    public Collection ejbFindByRunAndTravelCode(final Long runPk,
            final String travelCode, final boolean onlyInvited)
            throws FinderException {
        // travelCode is not checked; only the run key must be present before the query is sent.
        if (runPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByRunAndTravelCode: runPk is null");
            throw new ObjectNotFoundException("Run primary key is null");
        }
        try {
            final Collection res =
                    ExpSessionDAO.getInstance().findByRunAndTravelCode(runPk,
                    travelCode, onlyInvited);
            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindByRunAndTravelCode: No experiment session found with runPk="
                        + runPk.toString() + " travelCode=" + travelCode);
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbFindByRunAndTravelCode: could not find experiment session with runPk="
                    + runPk + " travelCode=" + travelCode, e);
            throw new FinderException(
                    "Could not find experiment session for run in DB: "
                    + e.getMessage());
        }

    }

    /**
     * finds the joint experiment sessions of a run
     */
    public Collection ejbFindByRunAndJoint(final Long runPk)
            throws FinderException {
        // The run key is the only input, and it must not be null.
        if (runPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByRunAndTravelCode: runPk is null");
            throw new ObjectNotFoundException("Run primary key is null");
        }
        try {
            // The second argument is always true here, so this finder offers only that one setting
            // of the DAO's findByRunAndJoint.
            final Collection res =
                    ExpSessionDAO.getInstance().findByRunAndJoint(runPk,
                    true);
            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindByRunAndJoint: No experiment session found with runPk="
                        + runPk.toString());
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbFindByRunAndJoint: could not find experiment session with runPk="
                    + runPk, e);
            throw new FinderException(
                    "Could not find experiment session for run in DB: "
                    + e.getMessage());
        }

    }

    /**
     * finds the experiment sessions on the given beamlines between two dates
     */
    public Collection ejbFindByDatesAndBeamlines(final Date startDate,
            final Date endDate, final Long[] beamlinePks,
            final boolean withCancelled, final boolean onlyInvited)
            throws FinderException {
        // Three inputs are required and are checked in the order start date, end date, beamline
        // array; an empty array passes these checks and is left to the DAO.
        if (startDate == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByDatesAndBeamlines: startDate is null");
            throw new ObjectNotFoundException("Start date is null");
        }
        if (endDate == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByDatesAndBeamlines: endDate is null");
            throw new ObjectNotFoundException(
                    "End date is null");
        }
        if (beamlinePks == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByDatesAndBeamlines: beamlinePks are null");
            throw new ObjectNotFoundException(
                    "Beamline primary keys are null");
        }
        try {
            // Both flags, withCancelled and onlyInvited, go to the DAO after the beamline array,
            // in declaration order.
            final Collection res = ExpSessionDAO.getInstance().findByDatesAndBeamlines(
                    startDate, endDate, beamlinePks, withCancelled, onlyInvited);

            // The message lists the beamline keys and both dates, formatted by MISStringUtils and
            // MISDateUtils, so the empty query can be repeated by hand.
            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindByDatesAndBeamlines: No experiment session found for beamlinePks="
                        + MISStringUtils.arrayToString(beamlinePks)
                        + "between startDate="
                        + MISDateUtils.dateAndTimeToString(startDate)
                        + " and endDate="
                        + MISDateUtils.dateAndTimeToString(endDate)
                        + " and withCancelled="
                        + String.valueOf(withCancelled));
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbFindByDatesAndBeamlines: could not find experiment session for beamlinePks="
                    + MISStringUtils.arrayToString(beamlinePks)
                    + "between startDate="
                    + MISDateUtils.dateAndTimeToString(startDate)
                    + " and endDate="
                    + MISDateUtils.dateAndTimeToString(endDate)
                    + " and withCancelled=" + String.valueOf(withCancelled), e);
            throw new FinderException(
                    "Could not find experiment session for beamlines in DB: "
                    + e.getMessage());
        }

    }

    /**
     * finds the experiment sessions conflicting with the given beamline and
     * shifts
     */
    public Collection ejbFindConflicts(final Long expSessionPk, final Long beamlinePk,
            final Date startDate, final Integer startShift, final Integer shifts,
            final Integer lostShifts) throws FinderException {
        // expSessionPk alone is not checked and may be null; the other five inputs must be
        // present, checked from beamline key to lost shifts, and the first null one raises
        // ObjectNotFoundException.
        if (beamlinePk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindConflicts: beamlinePk is null");
            throw new ObjectNotFoundException("Beamline primary key is null");
        }
        if (startDate == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindConflicts: startDate is null");
            throw new ObjectNotFoundException("Start date is null");
        }
        if (startShift == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindConflicts: startShift is null");
            throw new ObjectNotFoundException("Start shift is null");
        }
        if (shifts == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindConflicts: shifts is null");
            throw new ObjectNotFoundException("Shifts are null");
        }
        if (lostShifts == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindConflicts: lostShifts is null");
            throw new ObjectNotFoundException("Lost shifts are null");
        }

        try {
            // The six values go to the DAO in declaration order; an empty collection means no
            // conflicting session was found, which is only logged at debug level.
            final Collection res = ExpSessionDAO.getInstance().findConflicts(expSessionPk,
                    beamlinePk, startDate, startShift, shifts, lostShifts);

            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindConflicts: No conflicts found for expSessionPk="
                        + expSessionPk
                        + ", beamlinePk="
                        + beamlinePk
                        + ", startDate="
                        + MISDateUtils.dateAndTimeToString(startDate)
                        + ", startShift="
                        + startShift
                        + ", shifts="
                        + shifts
                        + ", lostShifts="
                        + lostShifts);
            }
            return res;
        }
        catch (SQLException e) {
            // The error entry repeats all six inputs, so the failed conflict query can be
            // reproduced.
            ExpSessionAbstractEntityBean.LOG
                    .error(
                    "ejbFindConflicts: could not find conflicting experiment sessions for expSessionPk="
                    + expSessionPk
                    + ", beamlinePk="
                    + beamlinePk
                    + ", startDate="
                    + MISDateUtils.dateAndTimeToString(startDate)
                    + ", startShift="
                    + startShift
                    + ", shifts="
                    + shifts
                    + ", lostShifts="
                    + lostShifts, e);
            throw new FinderException(
                    "Could not find conflicting experiment session for beamlines in DB: "
                    + e.getMessage());
        }
    }

    /**
     * finds the finished experiment sessions to notify
     */
    public Collection ejbFindFinishedForNotification(final int days,
            final String[] categories, final boolean checkShiftwork,
            final String beamlineType) throws FinderException {
        // Nothing is checked here: days is a primitive, while categories, checkShiftwork and
        // beamlineType are forwarded even when the array or string is null.
        try {
            final Collection res = ExpSessionDAO.getInstance()
                    .findFinishedForNotification(days, categories,
                            checkShiftwork, beamlineType);
            // The debug text prints the categories array through MISStringUtils.arrayToString next
            // to the other three inputs.
            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindFinishedForNotification: No experiment session found for days="
                        + days
                        + ", categories="
                        + MISStringUtils.arrayToString(categories)
                        + ", checkShiftwork="
                        + checkShiftwork
                        + ", beamlineType=" + beamlineType);
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG
                    .error(
                    "ejbFindFinishedForNotification: could not find experiment session days="
                    + days
                    + ", categories="
                    + MISStringUtils.arrayToString(categories)
                    + ", checkShiftwork="
                    + checkShiftwork
                    + ", beamlineType=" + beamlineType, e);
            throw new FinderException(
                    "Could not find experiment session for beamlines in DB: "
                    + e.getMessage());
        }

    }

    /**
     * finds the experiment sessions of a report
     */
    public Collection ejbFindByReport(final Long reportPk) throws FinderException {
        // Only the report key is needed, and a null key is refused before any database access.
        if (reportPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByReport: reportPk is null");
            throw new ObjectNotFoundException("Report primary key is null");
        }
        try {
            // The report key is the only input that reaches findByReport; no flag is involved.
            final Collection res = ExpSessionDAO.getInstance().findByReport(reportPk);
            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindByReport: No experiment session found with reportPk="
                        + reportPk.toString());
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbFindByReport: could not find experiment session with reportPk="
                    + reportPk, e);
            throw new FinderException(
                    "Could not find experiment session for report in DB: "
                    + e.getMessage());
        }

    }

    /**
     * finds the experiment sessions of a proposal given by category and
     * counter
     */
    public Collection ejbFindByProposal(final Long categoryPk, final Integer categoryCounter, final boolean onlyInvited)
            throws FinderException {
        // categoryPk must be set, but categoryCounter may be null and goes to the DAO together
        // with onlyInvited.
        if (categoryPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByProposal: categoryPk is null");
            throw new ObjectNotFoundException(
                    "ExpCategory primary key is null");
        }
        try {
            // categoryPk, categoryCounter and onlyInvited are handed to the DAO in that order.
            final Collection res = ExpSessionDAO.getInstance().findByProposal(categoryPk, categoryCounter, onlyInvited);
            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindByProposal: No experiment session found with categoryPk="
                        + categoryPk + " and categoryCounter="+categoryCounter);
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbFindByProposal: could not find experiment session with categoryPk="
                    + categoryPk+" and categoryCounter="+categoryCounter);
            throw new FinderException(
                    "Could not find experiment session for report in DB: "
                    + e.getMessage());
        }
    }

    /**
     * finds the experiment sessions of a proposal
     */
    public Collection ejbFindByProposalPk(final Long proposalPk, final boolean onlyInvited)
            throws FinderException {
        // The proposal key is required; onlyInvited is forwarded as given.
        if (proposalPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByProposalPk: proposalPk is null");
            throw new ObjectNotFoundException(
                    "Proposal primary key is null");
        }
        try {
            // This finder selects by the proposal's own key, whereas ejbFindByProposal selects by
            // category key and counter.
            final Collection res = ExpSessionDAO.getInstance().findByProposalPk(proposalPk, onlyInvited);
            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindByProposalPk: No experiment session found with proposalPk="
                        + proposalPk);
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbFindByProposalPk: could not find experiment session with categoryPk="
                    + proposalPk);
            throw new FinderException(
                    "Could not find experiment session for report in DB: "
                    + e.getMessage());
        }
    }

    /**
     * finds the experiment sessions of a local contact
     */
    public Collection ejbFindByLocalContact(final Long scientistPk,
            final boolean onlyInvited) throws FinderException {
        // The scientist key of the local contact is required before the query runs.
        if (scientistPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByLocalContact: scientistPk is null");
            throw new ObjectNotFoundException(
                    "Local contact's primary key is null");
        }
        try {
            // onlyInvited is forwarded unchanged to findByLocalContact.
            final Collection res = ExpSessionDAO.getInstance().findByLocalContact(scientistPk,
                    onlyInvited);

            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindByLocalContact: No experiment session found with scientistPk="
                        + scientistPk.toString());
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbFindByLocalContact: could not find experiment session with scientistPk="
                    + scientistPk, e);
            throw new FinderException(
                    "Could not find experiment session for local contact in DB: "
                    + e.getMessage());
        }
    }

    /**
     * finds the experiment sessions of a main proposer
     */
    public Collection ejbFindByMainProposer(final ScientistVO scientistVO,
            final boolean onlyInvited, final boolean showHiddenProposals) throws FinderException {
        // The whole ScientistVO goes to the DAO rather than a key, so which of its fields select
        // the sessions is decided there.
        if (scientistVO == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByMainProposer: scientistVO is null");
            throw new ObjectNotFoundException(
                    "ScientistVO is null");
        }
        try {
            // Both flags, onlyInvited and showHiddenProposals, are passed through in that order.
            final Collection res =
                    ExpSessionDAO.getInstance().findByMainProposer(scientistVO,
                     onlyInvited, showHiddenProposals);

            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindByMainProposer: No experiment session found with scientistVO="
                        + scientistVO);
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbFindByMainProposer: could not find experiment session with scientistVO="
                    + scientistVO, e);
            throw new FinderException(
                    "Could not find experiment session for local contact in DB: "
                    + e.getMessage());
        }
    }

    /**
     * finds the experiment sessions of a user
     */
    public Collection ejbFindByUser(final ScientistVO user,
            final boolean onlyInvited, final boolean showHiddenProposals) throws FinderException {
        // Like ejbFindByMainProposer this takes a whole ScientistVO and the same two flags, but it
        // calls the DAO's findByMainUser.
        if (user == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByUser: user is null");
            throw new ObjectNotFoundException(
                    "user is null");
        }
        try {
            // The user object and the two flags go to findByMainUser unchanged.
            final Collection res =
                    ExpSessionDAO.getInstance().findByMainUser(user, onlyInvited, showHiddenProposals);

            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindByUser: No experiment session found with user="
                        + user.toString());
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbFindByUser: could not find experiment session with user="
                    + user, e);
            throw new FinderException(
                    "Could not find experiment session for local contact in DB: "
                    + e.getMessage());
        }
    }

    /**
     * finds the experiment sessions of a participant between two dates
     */
    public Collection ejbFindByParticipantAndDates(final Long scientistPk,
            final Date startDate, final Date endDate,
            final boolean onlyInvited, final boolean showHiddenProposals) throws FinderException {
        // The participant key and both dates are required and are checked in that order; the two
        // flags are forwarded unchanged.
        if (scientistPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByParticipantAndDates: scientistPk is null");
            throw new ObjectNotFoundException(
                    "Participant's primary key is null");
        }
        if (startDate == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByParticipantAndDates: startDate is null");
            throw new ObjectNotFoundException("Start date is null");
        }
        if (endDate == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByParticipantAndDates: endDate is null");
            throw new ObjectNotFoundException("End date is null");
        }
        try {
            final Collection res =
                    ExpSessionDAO.getInstance().findByParticipantAndDates(
                    scientistPk, startDate, endDate, onlyInvited, showHiddenProposals);

            // Both dates appear in the debug text, formatted through
            // MISDateUtils.dateAndTimeToString.
            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindByParticipantAndDates: No experiment session found with scientistPk="
                        + scientistPk.toString()
                        + ", startDate="
                        + MISDateUtils.dateAndTimeToString(startDate)
                        + ", endDate="
                        + MISDateUtils.dateAndTimeToString(endDate));
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG
                    .error(
                    "ejbFindByParticipantAndDates: could not find experiment session with scientistPk="
                    + scientistPk
                    + ", startDate="
                    + MISDateUtils.dateAndTimeToString(startDate)
                    + ", endDate="
                    + MISDateUtils.dateAndTimeToString(endDate), e);
            throw new FinderException(
                    "Could not find experiment session for participant in DB: "
                    + e.getMessage());
        }
    }

    /**
     * finds the experiment sessions matching the given search parameters
     */
    public Collection ejbFindByComplexParams(final Long[] mainProposerPks, final Long[] proposerPks,
            final boolean showHiddenProposals,final Long[] beamlinePks,final String[] categories, final Integer[] counterStarts,
            final Integer[] counterEnds, final Date startDate, final Date endDate,
            final String[] labCountryCodes, final Boolean reportReceived) throws FinderException {
        // Nothing is checked for null here: all seven arrays, both dates and reportReceived go to
        // the DAO, which receives the eleven values in declaration order.
        try {
            final Collection res = ExpSessionDAO.getInstance().findByComplexParams(
                    mainProposerPks, proposerPks, showHiddenProposals,
                    beamlinePks, categories, counterStarts,
                    counterEnds, startDate, endDate,
                    labCountryCodes, reportReceived);

            // The extra isDebugEnabled test matters here, because the message turns seven arrays
            // and two dates into text; the test skips all of that when debug logging is off.
            if (res.size() == 0) {
                if (ExpSessionAbstractEntityBean.LOG.isDebugEnabled()) {
                    ExpSessionAbstractEntityBean.LOG.debug("ejbFindByComplexParams: No proposal found with mainProposerPks="
                            + MISStringUtils.arrayToString(mainProposerPks)
                            + ", proposerPks="
                            + MISStringUtils.arrayToString(proposerPks)
                            + ", beamlinePks="
                            + MISStringUtils.arrayToString(beamlinePks)
                            + ", categories="
                            + MISStringUtils.arrayToString(categories)
                            + ", counterStarts="
                            + MISStringUtils.arrayToString(counterStarts)
                            + ", counterEnds="
                            + MISStringUtils.arrayToString(counterEnds)
                            + ", startDate="
                            + MISDateUtils.dateAndTimeToString(startDate)
                            + ", endDate="
                            + MISDateUtils.dateAndTimeToString(endDate)
                            + ", labCountryCodes="
                            + MISStringUtils.arrayToString(labCountryCodes)
                            + ", reportReceived="+reportReceived);
                }
            }
            return res;
        }
        catch (SQLException e) {
            // The error text repeats every filter, so the failed query can be rebuilt from the
            // log.
            ExpSessionAbstractEntityBean.LOG
                    .error(
                    "ejbFindByComplexParams: could not find proposal with mainProposerPks="
                    + MISStringUtils.arrayToString(mainProposerPks)
                    + ", proposerPks="
                    + MISStringUtils.arrayToString(proposerPks)
                    + ", beamlinePks="
                    + MISStringUtils.arrayToString(beamlinePks)
                    + ", categories="
                    + MISStringUtils.arrayToString(categories)
                    + ", counterStarts="
                    + MISStringUtils.arrayToString(counterStarts)
                    + ", counterEnds="
                    + MISStringUtils.arrayToString(counterEnds)
                    + ", startDate="
                    + MISDateUtils.dateAndTimeToString(startDate)
                    + ", endDate="
                    + MISDateUtils.dateAndTimeToString(endDate)
                    + ", labCountryCodes="
                    + MISStringUtils.arrayToString(labCountryCodes)
                    + ", reportReceived="+reportReceived,e);
            throw new FinderException("Could not find proposal in DB: "
                    + e.getMessage());
        }
    }

    /**
     * creates a new entity
     * 
     * @param data the VO containing all required data
     * @return the newly created entity's primary key
     * @throws CreateException
     * @throws VOValidateException
     */
    public Long ejbCreate(final ExpSessionVO data) throws CreateException,
            VOValidateException {
        try {
            // make a copy of the value object, to ensure that references to the
            // original value object do not make changes to the data
            // after ejbCreate has been called
            final ExpSessionVO dataCopy = (ExpSessionVO) MISBeanUtils
                    .newBeanInstance(data);
            // The DAO receives the copy and returns the value object as stored; that returned
            // object becomes data, so it already holds the key assigned on insert.
            this.data = ExpSessionDAO.getInstance().create(dataCopy);            
            if (ExpSessionAbstractEntityBean.LOG.isDebugEnabled()) {
                ExpSessionAbstractEntityBean.LOG.debug("ejbCreate: inserted data="
                        + MISBeanUtils.beanToString(this.data));
            }
            // pk is taken from the stored object, and returning it gives the container the key of
            // the new entity.
            this.pk = this.data.getPk();
            return this.pk;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbCreate: could not create experiment session"
                    + MISBeanUtils.beanToString(data), e);
            // A database failure becomes CreateException; the log shows the caller's object, not
            // the copy.
            throw new CreateException(
                    "Could not create experiment session in DB: "
                    + e.getMessage());
        }
        catch (VOValidateException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbCreate: could not validate object "
                    + MISBeanUtils.beanToString(data), e);
            // Validation failures are rethrown unchanged so callers can see which field failed;
            // this catch comes before the generic one below, so they are not wrapped in
            // EJBException.
            throw e;
        }
        catch (final Exception e) {
            // Anything else, such as newBeanInstance failing to copy the object, ends as
            // EJBException, a system exception under EJB rules that marks the transaction for
            // rollback.
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbCreate: can not copy value object", e);
            throw new EJBException(
                    "the beans value object could not be copied", e);
        }
    }

    /**
     * returns a copy of the data of this entity
     */
    public ExpSessionVO getData() {
        try {
            // return a copy, so the client can not change the data in any way!
            return (ExpSessionVO) MISBeanUtils
                    .newBeanInstance(this.data);
        }
        catch (final Exception e) {
            // If the copy fails the caller gets EJBException and never a reference to the bean's
            // own data object.
            ExpSessionAbstractEntityBean.LOG.error(
                    "getData: can not copy value object", e);
            throw new EJBException(
                    "the beans value object could not be copied", e);
        }
    }

    /**
     * checks the given data and copies it into this entity
     */
    public void setData(final ExpSessionVO data) throws VOValidateException {
        // A null argument is refused before any of its fields is read; what assertParam throws is
        // decided in MISCheckUtils.
        MISCheckUtils.assertParam(data, "data");

        // check the pk
        if (data.getPk() == null) {
            // A value object without a key takes this entity's key, so a VO with pk null sent to
            // the entity with pk 17 leaves with pk 17; the caller's object itself is changed.
            data.setPk(this.pk);
        }
        else if (!data.getPk().equals(this.pk)) {
            // A different key means the VO describes another session, and this is refused as a
            // VOValidateException on the pk field rather than overwriting this entity.
            ExpSessionAbstractEntityBean.LOG
                    .error("setData: the pk of the value object is not the same as the pk of the EJB: "
                    + data.getPk() + "!=" + this.pk);
            throw VOValidateException.getStdMsgException("pk",
                    "vo.errors.modified");
        }

        // check and complete data
        ExpSessionDAO.getInstance().checkAndCompleteData(data, false);

        // If the DAO's checkAndCompleteData above throws, control never reaches this copy, so data
        // stays unchanged.
        try {
            // Properties are copied into the existing data object rather than replacing it, and
            // makeDirty runs only after the copy has succeeded.
            MISBeanUtils.copyBeanProperties(data, this.data);
            makeDirty();
        }
        catch (final Exception e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "setData: can not copy value object", e);
            // A copy failure becomes EJBException; makeDirty has not run in that case.
            throw new EJBException(
                    "the passed value object could not be copied", e);
        }
    }

    /**
     * adds a local contact to this experiment session
     */
    public void addLocalContact(final Long localContactPk) throws FinderException {
        // The contact key is required; the session side of the link is the pk field, which this
        // method does not test.
        if (localContactPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("addLocalContact: localContactPk is null");
            throw new ObjectNotFoundException("Local contact primary key is null");
        }
        try {
            // The link is written directly through the DAO and not through data, so ejbStore has
            // no part in it.
            ExpSessionDAO.getInstance().addLocalContact(pk, localContactPk);
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG
                    .error(
                    "addLocalContact: can not add local contact with pk="
                    + localContactPk, e);
            // A database error here becomes EJBException, not the declared FinderException, with
            // the SQL exception kept as its cause.
            throw new EJBException(
                    "can not add local contact with pk="
                    + localContactPk, e);
        }
    }

    /**
     * removes a local contact from this experiment session
     */
    public void removeLocalContact(final Long localContactPk) throws FinderException {
        // As in addLocalContact, only the contact key is checked before the DAO is called.
        if (localContactPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("removeLocalContact: localContactPk is null");
            throw new ObjectNotFoundException("Local contact primary key is null");
        }
        try {
            // The link row is removed directly in the database, using this session's pk and the
            // given contact key.
            ExpSessionDAO.getInstance().removeLocalContact(pk,localContactPk);
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG
                    .error(
                    "removeLocalContact: can not remove local contact with pk="
                    + localContactPk, e);
            // The SQL exception is passed on as the cause of the EJBException.
            throw new EJBException(
                    "can not remove local contact with pk="
                    + localContactPk, e);
        }
    }

    /**
     * removes all local contacts from this experiment session
     */
    public void removeAllLocalContacts() throws RemoveException {

        // pk must be set; ejbRemove relies on this test, because a RemoveException thrown here
        // stops it before the session row is deleted.
        if (this.pk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("removeAllLocalContacts: object has no pk");
            throw new RemoveException(
                    "ExpSession object has no primary key");
        }
        try {
            ExpSessionDAO.getInstance().removeAllLocalContacts(this.pk);
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG
                    .error(
                    "removeAllLocalContacts: can not remove local contacts for exp session pk="
                    + this.pk, e);
            // The exception names only the session key; the SQL detail is in the log entry.
            throw new RemoveException(
                    "Can not remove local contacts for expSessionPk=" + this.pk);
        }

    }

    /**
     * adds a report to this experiment session
     */
    public void addReport(final Long reportPk) throws FinderException {
        // The report key must be present; pk is used as the session side of the link without a
        // check of its own.
        if (reportPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("addReport: reportPk is null");
            throw new ObjectNotFoundException("Report primary key is null");
        }
        try {
            // The session-report link is written directly through the DAO, outside the data
            // object.
            ExpSessionDAO.getInstance().addReport(pk, reportPk);
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG
                    .error(
                    "addReport: can not add report with pk="
                    + reportPk, e);
            // Database errors become EJBException, with the SQL exception as its cause.
            throw new EJBException(
                    "can not add report with pk="
                    + reportPk, e);
        }
    }
    
    /**
     * remove the sample sheets associated to an exp session 
     * 
     * @param submited true to remove only the submited sampleSheets
     *
     * @throws RemoveException
     */
    public void removeAllSampleSheets(boolean submited) throws RemoveException {

        // Unlike removeAllReports this method does not test pk itself, so pk goes to
        // removeSampleSheetsOfExpSession as it stands, together with submited.
        try {
            ExpSessionDAO.getInstance().removeSampleSheetsOfExpSession(this.pk,submited);
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG
                    .error(
                    "ejbStore: could not remove objects for ExpSession="
                    + this.pk, e);
            // The failure is reported as RemoveException carrying the SQL message text.
            throw new RemoveException("Could not remove object to DB: "
                    + e.getMessage());
        }

    }

    /**
     * removes a report from this experiment session
     * 
     * @param reportPk the primary key of the report
     *            
     * @throws FinderException
     */
    public void removeReport(final Long reportPk) throws FinderException {
        // The report key is required; a null key is refused as ObjectNotFoundException before any
        // database work.
        if (reportPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("removeReport: reportPk is null");
            throw new ObjectNotFoundException("Report primary key is null");
        }
        try {
            // Only the link between this session and the report is removed, keyed by both primary
            // keys.
            ExpSessionDAO.getInstance().removeReport(pk, reportPk);
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG
                    .error(
                    "removeReport: can not remove report with pk="
                    + reportPk, e);
            throw new EJBException(
                    "can not remove report with pk="
                    + reportPk, e);
        }
    }

    /**
     * removes all reports from this experiment session
     */
    public void removeAllReports() throws RemoveException {

        // Same pk test as the other removeAll methods, so ejbRemove stops here too when the
        // instance has no key.
        if (this.pk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("removeAllReports: object has no pk");
            throw new RemoveException(
                    "ExpSession object has no primary key");
        }
        try {
            // All report links of this session are removed in one DAO call keyed by pk.
            ExpSessionDAO.getInstance().removeAllReports(this.pk);
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG
                    .error(
                    "removeAllReports: can not remove reports for exp session pk="
                    + this.pk, e);
            throw new RemoveException(
                    "Can not remove reports for expSessionPk=" + this.pk);
        }

    }

    /**
     * returns the comments of this experiment session
     */
    public ExpSessionCommentVO[] getComments() throws FinderException {

        try {
            // The null-pk test sits inside the try, but ObjectNotFoundException is not an
            // SQLException, so it passes the catch below and reaches the caller unchanged.
            if (this.pk == null) {
                ExpSessionAbstractEntityBean.LOG
                        .error("getComments: object has no pk");
                throw new ObjectNotFoundException(
                        "ExpSession object has no primary key");
            }
            // Comments are read from the comment DAO by session key each time; they are not kept
            // in data.
            final ExpSessionCommentVO[] result =
                    ExpSessionCommentDAO.getInstance().findByExpSession(this.pk);
            if (ExpSessionAbstractEntityBean.LOG.isDebugEnabled()) {
                // A null and an empty array are both logged as no comments, and the array is
                // returned as the DAO gave it, so callers get null whenever the DAO returns null.
                if (result == null || result.length == 0) {
                    ExpSessionAbstractEntityBean.LOG
                            .debug("getComments: no comments found for session pk="
                            + this.pk);
                }
                else {
                    ExpSessionAbstractEntityBean.LOG.debug("got comments: "
                            + MISBeanUtils.beansToString(result));
                }
            }
            return result;
        }
        catch (final SQLException e) {
            ExpSessionAbstractEntityBean.LOG
                    .error(
                    "getComments: can not find comments for session pk="
                    + this.pk, e);
            // The FinderException carries only the session key; the SQL exception stays in the
            // log.
            throw new FinderException(
                    "can not find comments for session pk=" + this.pk);
        }

    }

    /**
     * creates a comment
     */
    public ExpSessionCommentVO addComment(final ExpSessionCommentVO commentVO)
            throws CreateException, VOValidateException {

        // The comment is created as given; nothing here sets its session key from pk, so the
        // caller fills it in.
        MISCheckUtils.assertParam(commentVO, "commentVO");
        try {
            // The value object returned is the one produced by the DAO's create, not the argument.
            return ExpSessionCommentDAO.getInstance().create(commentVO);
        }
        catch (final VOValidateException e) {
            ExpSessionAbstractEntityBean.LOG
                    .error(
                    "addComment: can not validate comment "
                    + MISBeanUtils.beanToString(commentVO), e);
            // Validation errors are rethrown unchanged so the caller can report the field that
            // failed.
            throw e;
        }
        catch (final SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "addComment: can not create comment in DB "
                    + MISBeanUtils.beanToString(commentVO), e);
            // A database failure becomes CreateException naming this session's pk.
            throw new CreateException("can not create comment for expSessionPk="
                    + this.pk);
        }

    }

    /**
     * stores a modified comment
     */
    public void modifyComment(final ExpSessionCommentVO commentVO)
            throws CreateException, VOValidateException {

        // A null comment is refused before the DAO is called.
        MISCheckUtils.assertParam(commentVO, "commentVO");
        try {
            //storing the comment
            ExpSessionCommentDAO.getInstance().store(commentVO);
        }
        catch (final VOValidateException e) {
            ExpSessionAbstractEntityBean.LOG
                    .error(
                    "modifyComment: can not validate comment "
                    + MISBeanUtils.beanToString(commentVO), e);
            // Validation errors from the DAO's store pass through unchanged.
            throw e;
        }
        catch (final SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "modifyComment: can not modify comment in DB "
                    + MISBeanUtils.beanToString(commentVO), e);
            // A failed update is reported as CreateException, the same type addComment uses, with
            // this session's pk in the message.
            throw new CreateException("can not modify comment for expSessionPk="
                    + this.pk);
        }

    }

    /**
     * removes a comment
     */
    public void removeComment(final Long commentPk) throws RemoveException {

        // removing the comment
        MISCheckUtils.assertParam(commentPk, "commentPk");
        // The comment key alone selects the row to delete; pk is used only in the exception
        // message.
        try {
            ExpSessionCommentDAO.getInstance().remove(commentPk);
        }
        catch (final SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "removeComment: can not remove comment with commentPk="
                    + commentPk.toString(), e);
            throw new RemoveException(
                    "Can not remove comment for expSessionPk=" + this.pk);
        }

    }

    /**
     * removes all comments of this experiment session
     */
    public void removeAllComments() throws RemoveException {

        // pk is required so that only this session's comments are targeted; ejbRemove calls this
        // method first.
        if (this.pk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("removeAllComments: object has no pk");
            throw new RemoveException(
                    "ExpSession object has no primary key");
        }
        try {
            // All comments of the session go in one DAO call keyed by pk.
            ExpSessionCommentDAO.getInstance().removeAll(this.pk);
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "removeAllComments: can not remove comments for exp session pk="
                    + this.pk, e);
            throw new RemoveException(
                    "Can not remove comments for expSessionPk=" + this.pk);
        }

    }

    /**
     * tells whether a submitted form of this experiment session is out of date
     */
    public boolean isSubmitedAFormOutOfDate()
        throws FinderException {

        // A missing pk is reported as EJBException, while database errors below become
        // FinderException.
        if (this.pk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("isSubmitedAFormOutOfDate: object has no pk");
            throw new EJBException(
                    "ExpSession object has no primary key");
        }

        final ExpSessionDAO expSessionDAO = ExpSessionDAO.getInstance();
        try {
            // The answer comes entirely from the DAO's check for this session key; no field of
            // data is consulted.
            return expSessionDAO.isSubmitedAFormOutOfDate(this.pk);
        }
        catch (final SQLException e) {
            ExpSessionAbstractEntityBean.LOG
                    .error(
                    "isSubmitedAFormOutOfDate: can not find exp session pk="
                    + this.pk, e);
            throw new FinderException("Can not find expSessionPk="
                    + this.pk);
        }

    }

    /**
     * returns the primary key of this entity
     */
    public Long getPk() {
        // The field is returned directly: it is null before ejbCreate or ejbLoad and after a
        // successful ejbRemove or cancelRemove.
        return pk;
    }

    /**
     * finds all experiment sessions of an experiment
     */
    public Collection ejbFindAllByExperiment(final Long experimentPk) throws FinderException {
        // The experiment key is required; unlike ejbFindByExperiment there is no onlyInvited flag,
        // and findAllByExperiment takes only the key.
        if (experimentPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindAllByExperiment: experimentPk is null");
            throw new ObjectNotFoundException("Experiment primary key is null");
        }
        try {
            final Collection res = ExpSessionDAO.getInstance().findAllByExperiment(experimentPk);
            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindAllByExperiment: No experiment session found with experimentPk="
                        + experimentPk.toString());
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbFindAllByExperiment: could not find experiment session with experimentPk="
                    + experimentPk, e);
            throw new FinderException(
                    "Could not find experiment session for experiment in DB: "
                    + e.getMessage());
        }    }

    /**
     * finds the experiment sessions matching the given search parameters
     */
    public Collection ejbFindByComplexParams(final Long scientistPk,
            final boolean showHiddenProposals,final String scientistRole,
            final Long beamLinePk,final String category, final String counterFrom,
            final String counterTo, final String submissionYear,String yearComparator,boolean reportReceivedOnly) 
            throws FinderException {
        // This overload passes counterFrom, counterTo, submissionYear and yearComparator to the
        // DAO as strings, with no parsing or null check, so how they are compared is decided
        // there.
        try {
            final Collection res = ExpSessionDAO.getInstance().findByComplexParams(
                    scientistPk,
                    showHiddenProposals,
                    scientistRole,
                    beamLinePk,
                    category,
                    counterFrom,
                    counterTo,
                    submissionYear,
                    yearComparator,
                    reportReceivedOnly);

            // The debug text names only the scientist, beamline and category, not the counter or
            // year filters.
            if (res.size() == 0) {
                if (ExpSessionAbstractEntityBean.LOG.isDebugEnabled()) {
                    ExpSessionAbstractEntityBean.LOG.debug("ejbFindByComplexParams: No experiment found"
                            + "   scientistPk = " + scientistPk + ", beamLinePk = "
                            +beamLinePk + ", categoryPk = " + category);
                }
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG
                    .error(
                    "ejbFindByComplexParams: cNo experiment found" 
                    + "   scientistPk = " + scientistPk + ", beamLinePk = " +beamLinePk +
                    ", categoryPk = " + category,e);
            // Database errors become FinderException carrying the SQL message.
            throw new FinderException("Could not find experiment in DB: "
                    + e.getMessage());
        }
    }
    
    /**
     * finds the experiment sessions of a run whose proposals have one of the
     * given colors
     * 
     * @param runPk the primary key of the run
     * @param colorPks the primary keys of the colors
     * @return the found experiment sessions
     * @throws FinderException
     */
    public Collection ejbFindByRunAndProposalColor(final Long runPk, final Long[] colorPks) throws FinderException {
        // runPk is required, but colorPks may be null or empty and is passed unchanged to the DAO.
        if (runPk == null) {
            ExpSessionAbstractEntityBean.LOG
                    .error("ejbFindByRun: runPk is null");
            throw new ObjectNotFoundException("Run primary key is null");
        }
        try {
            // The run key and color keys go to findByRunAndProposalColor in that order.
            final Collection res = ExpSessionDAO.getInstance().findByRunAndProposalColor(runPk, colorPks);
            if (res.size() == 0) {
                ExpSessionAbstractEntityBean.LOG
                        .debug("ejbFindByRunAndProposalColor: No experiment session found with runPk="
                        + runPk.toString());
            }
            return res;
        }
        catch (SQLException e) {
            ExpSessionAbstractEntityBean.LOG.error(
                    "ejbFindByRunAndProposalColor: could not find experiment session with runPk="
                    + runPk, e);
            throw new FinderException(
                    "Could not find experiment session for run in DB: "
                    + e.getMessage());
        }

    }
}
