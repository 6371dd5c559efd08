/*
 * Backs an EJB entity bean for one experiment record, sending every database read, write, lookup
 * and check through ExperimentDAO.getInstance() while keeping the current ExperimentVO and its key
 * in fields. ejbCreate or ejbLoad fill data and pk, getData and setData exchange value objects
 * with callers, and ejbStore writes data back. setData calls the abstract makeDirty so a subclass
 * can decide whether the next ejbStore needs to write. The finders reject null or out-of-range
 * arguments with ObjectNotFoundException before querying, and turn SQLException into
 * FinderException. Single-result finders also throw ObjectNotFoundException when the DAO returns
 * null, while collection finders return the DAO's collection, empty included.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ExperimentDAO;
import fr.bridavo.smis.vos.ExperimentVO;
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
 * Abstract because makeDirty is left to a subclass, which owns the modified state that decides
 * whether ejbStore is reached.
 */
public abstract class ExperimentAbstractEntityBean implements EntityBean {

    private static final Logger LOG = Logger.getLogger(ExperimentAbstractEntityBean.class);

    /**
     * Called by setData only after the new values have been copied into data; this class never
     * reads the resulting state itself.
     */
    protected abstract void makeDirty();

    /**
     * Key of the loaded or created record; null before ejbCreate or ejbLoad and again after a
     * successful ejbRemove, and setData compares incoming value objects against it.
     */
    private Long pk = null;

    /**
     * Set and cleared by the container through setEntityContext and unsetEntityContext; ejbLoad
     * reads the primary key from it, so a context must be set before ejbLoad runs.
     */
    private EntityContext ctx = null;
    /**
     * Value object held by this instance; getData hands out what newBeanInstance builds from it,
     * and setData copies properties into it instead of replacing the reference.
     */
    private ExperimentVO data;

    public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
        this.ctx = ctx;
    }

    public void unsetEntityContext() throws EJBException, RemoteException {
        this.ctx = null;
    }

    public void ejbRemove() throws RemoveException, EJBException, RemoteException {
        try {
            // The key comes from the field, not from ctx, so this relies on ejbLoad or ejbCreate
            // having filled pk first.
            ExperimentDAO.getInstance().remove(this.pk);
            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbRemove: marked record as deleted with pk=" + this.pk);
            }

            // Cleared only after the DAO call returns; on SQLException both fields keep their
            // values and the caller gets a RemoveException carrying the SQL message.
            this.pk = null;
            this.data = null;
        } catch (SQLException e) {
            LOG.error("ejbRemove: could not delete experiment " + this.data, e);
            throw new RemoveException("Could not delete experiment in DB: " + e.getMessage());
        }
    }

    public void ejbActivate() throws EJBException, RemoteException {
    }

    public void ejbPassivate() throws EJBException, RemoteException {
    }

    public void ejbLoad() throws EJBException, RemoteException {
        try {
            // The container's primary key is cast to Long, which matches the Long returned by
            // ejbCreate and the single-result finders.
            this.data = ExperimentDAO.getInstance().load((Long) this.ctx.getPrimaryKey());
            // A null result means no record for the key; NoSuchEntityException is an EJBException,
            // so the SQLException handler below does not catch it and it reaches the container
            // unchanged.
            if (this.data == null) {
                LOG.error("ejbLoad: Could not load experiment for pk=" + this.ctx.getPrimaryKey().toString());
                throw new NoSuchEntityException("Could not load experiment for pk=" + this.ctx.getPrimaryKey().toString());
            }

            // pk is taken from the loaded value object, so later ejbRemove and setData use the key
            // the DAO reported.
            this.pk = this.data.getPk();
            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(this.data));
            }
        } catch (SQLException e) {
            LOG.error("ejbLoad: could not load experiment with pk=" + this.pk, e);
            throw new EJBException("Could not load experiment from DB: " + e.getMessage());
        }
    }

    public void ejbStore() throws EJBException, RemoteException {
        try {
            // Writes the whole value object at once; whether this runs at all is decided by the
            // subclass.
            ExperimentDAO.getInstance().store(this.data);
            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(this.data));
            }
        } catch (Throwable t) {
            LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(this.data), t);
            throw new EJBException("Could not store object to DB: " + t.getMessage());
        }
    }

    /**
     * Returns the key found by the DAO; a null argument and a missing record both end as
     * ObjectNotFoundException, while database errors become FinderException.
     */
    public Long ejbFindByPrimaryKey(Long experimentPk) throws FinderException {
        if (experimentPk == null) {
            LOG.error("ejbFindByPrimaryKey: experimentPk is null");
            throw new ObjectNotFoundException("Experiment primary key is null");
        }

        try {
            Long pk = ExperimentDAO.getInstance().findByPK(experimentPk);
            if (pk == null) {
                LOG.error("ejbFindByPrimaryKey: No experiment found with experimentPk=" + experimentPk.toString());
                throw new ObjectNotFoundException("No experiment found with experimentPk=" + experimentPk.toString());
            }

            return pk;
        } catch (SQLException e) {
            LOG.error("ejbFindByPrimaryKey: could not find experiment with experimentPk=" + experimentPk, e);
            throw new FinderException("Could not find experiment in DB: " + e.getMessage());
        }
    }

    /**
     * A null proposalPk is rejected, but an empty result is not an error: the empty collection is
     * returned and only logged at debug level.
     */
    public Collection ejbFindByProposal(Long proposalPk) throws FinderException {
        if (proposalPk == null) {
            LOG.error("ejbFindByProposal: proposalPk is null");
            throw new ObjectNotFoundException("Proposal primary key is null");
        }

        try {
            Collection res = ExperimentDAO.getInstance().findByProposal(proposalPk);
            if (res.size() == 0 && LOG.isDebugEnabled()) {
                LOG.debug("ejbFindByProposal: No experiment found with proposalPk=" + proposalPk.toString());
            }

            return res;
        } catch (SQLException e) {
            LOG.error("ejbFindByProposal: could not find experiment with proposalPk=" + proposalPk, e);
            throw new FinderException("Could not find experiment in DB: " + e.getMessage());
        }
    }

    /**
     * Both keys must be non-null; proposalPk is checked first, so with both null the message names
     * the proposal.
     */
    public Collection ejbFindByProposalAndBeamline(Long proposalPk, Long beamlinePk) throws FinderException {
        if (proposalPk == null) {
            LOG.error("ejbFindByProposalAndBeamline: proposalPk is null");
            throw new ObjectNotFoundException("Proposal primary key is null");
        }

        if (beamlinePk == null) {
            LOG.error("ejbFindByProposalAndBeamline: beamlinePk is null");
            throw new ObjectNotFoundException("Beamline primary key is null");
        }

        try {
            Collection res = ExperimentDAO.getInstance().findByProposalAndBeamline(proposalPk, beamlinePk);
            if (res.size() == 0 && LOG.isDebugEnabled()) {
                LOG.debug("ejbFindByProposalAndBeamline: No experiment found with proposalPk="
                        + proposalPk.toString() + ", beamlinePk=" + beamlinePk.toString());
            }

            return res;
        } catch (SQLException e) {
            LOG.error("ejbFindByProposalAndBeamline: could not find experiment with proposalPk=" + proposalPk + ", beamlinePk=" + beamlinePk.toString(),
                    e);
            throw new FinderException("Could not find experiment in DB: " + e.getMessage());
        }
    }

    /*
     * We select all the experiments for a given proposal pk whith period date between the dates start and end 
     */
    public Collection ejbFindByProposalAndDates(Long proposalPk, String dateStart, String dateEnd) throws FinderException {
        // Only proposalPk is checked; dateStart and dateEnd go to the DAO unchanged, null
        // included, and the debug log for an empty result names only the proposal.
        if (proposalPk == null) {
            LOG.error("ejbFindByProposalAndDates: proposalPk is null");
            throw new ObjectNotFoundException("Proposal primary key is null");
        }

        try {
            Collection res = ExperimentDAO.getInstance().findByProposalAndDates(proposalPk, dateStart, dateEnd);
            if (res.size() == 0 && LOG.isDebugEnabled()) {
                LOG.debug("ejbFindByProposalAndDates: No experiment found with proposalPk=" + proposalPk.toString());
            }

            return res;
        } catch (SQLException e) {
            LOG.error("ejbFindByProposalAndDates: could not find experiment with proposalPk=" + proposalPk, e);
            throw new FinderException("Could not find experiment in DB: " + e.getMessage());
        }
    }

    /**
     * Unlike the one-argument overload, this returns a single key and treats no match as
     * ObjectNotFoundException rather than an empty result.
     */
    public Long ejbFindByProposal(Long proposalPk, Integer runMonth, Integer runYear, Long beamlinePk) throws FinderException {
        if (proposalPk == null) {
            LOG.error("ejbFindByProposal: proposalPk is null");
            throw new ObjectNotFoundException("Proposal primary key is null");
        }

        // Only 4 and 10 pass: a runMonth of 4 or 10 continues, while 5 or null is rejected before
        // any query.
        if (runMonth == null || (runMonth.intValue() != 4 && runMonth.intValue() != 10)) {
            LOG.error("ejbFindByProposal: runMonth=" + runMonth + " is neither '04' nor '10'");
            throw new ObjectNotFoundException("Run month ( " + runMonth + " ) is neither '04' nor '10'");
        }

        // The year must be above 1990: 1991 passes, while 1990 and null are rejected.
        if (runYear == null || runYear.intValue() <= 1990) {
            LOG.error("ejbFindByProposal: runYear=" + runYear + " is incorrect");
            throw new ObjectNotFoundException("Run year ( " + runYear + " ) is incorrect");
        }

        if (beamlinePk == null) {
            LOG.error("ejbFindByProposal: beamlinePk is null");
            throw new ObjectNotFoundException("Beamline primary key is null");
        }

        try {
            Long pk = ExperimentDAO.getInstance().findByProposal(proposalPk, runMonth, runYear, beamlinePk);
            if (pk == null) {
                LOG.error("ejbFindByProposal: No experiment found with proposalPk=" + proposalPk + ", runMonth=" + runMonth + ", runYear=" + runYear
                        + ", beamlinePk=" + beamlinePk);
                throw new ObjectNotFoundException("No experiment found with proposalPk=" + proposalPk + ", runMonth=" + runMonth + ", runYear=" + runYear
                        + ", beamlinePk=" + beamlinePk);
            }

            return pk;
        } catch (SQLException e) {
            LOG.error("ejbFindByProposal: could not find experiment with proposalPk=" + proposalPk + ", runMonth=" + runMonth + ", runYear=" + runYear
                    + ", beamlinePk=" + beamlinePk, e);
            throw new FinderException("Could not find experiment in DB: " + e.getMessage());
        }
    }

    public Collection ejbFindByRoundAndBeamline(Integer roundMonth, Integer roundYear, Long beamlinePk, boolean onlyAllocated) throws FinderException {
        // Same month and year rules as the four-argument ejbFindByProposal; onlyAllocated is a
        // primitive, so it needs no null check and goes straight to the DAO.
        if (roundMonth == null || (roundMonth.intValue() != 4 && roundMonth.intValue() != 10)) {
            LOG.error("ejbFindByRoundAndBeamline: roundMonth=" + roundMonth + " is neither '04' nor '10'");
            throw new ObjectNotFoundException("Round month ( " + roundMonth + " ) is neither '04' nor '10'");
        }

        if (roundYear == null || roundYear.intValue() <= 1990) {
            LOG.error("ejbFindByRoundAndBeamline: roundYear=" + roundYear + " is incorrect");
            throw new ObjectNotFoundException("Round year ( " + roundYear + " ) is incorrect");
        }

        if (beamlinePk == null) {
            LOG.error("ejbFindByRoundAndBeamline: beamlinePk is null");
            throw new ObjectNotFoundException("Beamline primary key is null");
        }

        try {
            Collection res = ExperimentDAO.getInstance().findByRoundAndBeamline(roundMonth, roundYear, beamlinePk, onlyAllocated);
            if (res.size() == 0 && LOG.isDebugEnabled()) {
                LOG.debug("ejbFindByRoundAndBeamline: No experiment found with roundMonth=" + roundMonth + ", roundYear=" + roundYear + ", beamlinePk="
                        + beamlinePk + ", onlyAllocated=" + onlyAllocated);
            }

            return res;
        } catch (SQLException e) {
            LOG.error("ejbFindByRoundAndBeamline: could not find experiment with roundMonth=" + roundMonth + ", roundYear=" + roundYear + ", beamlinePk="
                    + beamlinePk + ", onlyAllocated=" + onlyAllocated, e);
            throw new FinderException("Could not find experiment in DB: " + e.getMessage());
        }
    }

    /**
     * @ejb.interface-method view-type="local"
     * @param expSessionPk
     * @return oracle primary key
     * @throws FinderException
     *             If the DB request fails for a technical reason. DB access problems are not visible to the caller.
     *
     * @ejb.home-method view-type="local"
     */
    public Long ejbFindByExpSession(Long expSessionPk) throws FinderException {
        if (expSessionPk == null) {
            LOG.error("ejbFindByExpSession: expSessionPk is null");
            throw new ObjectNotFoundException("Experiment session primary key is null");
        }

        try {
            Long pk = ExperimentDAO.getInstance().findByExpSession(expSessionPk);
            if (pk == null) {
                LOG.error("ejbFindByExpSession: No experiment found for expSessionPk=" + expSessionPk);
                throw new ObjectNotFoundException("No experiment found for expSessionPk=" + expSessionPk);
            }

            return pk;
        } catch (SQLException e) {
            LOG.error("ejbFindByExpSession: could not find experiment for expSessionPk=" + expSessionPk);
            throw new FinderException("Could not find experiment in DB: " + e.getMessage());
        }
    }

    /**
     * The DAO receives what newBeanInstance builds from the argument, and data becomes the object
     * create returns, so pk comes from the DAO's result. SQLException becomes CreateException,
     * VOValidateException is rethrown as is, and anything else, including a failure in
     * newBeanInstance, becomes EJBException; the VOValidateException catch must stay ahead of the
     * Exception catch or validation errors would be wrapped.
     */
    public Long ejbCreate(ExperimentVO data) throws CreateException, VOValidateException {
        try {
            ExperimentVO dataCopy = (ExperimentVO) MISBeanUtils.newBeanInstance(data);
            this.data = ExperimentDAO.getInstance().create(dataCopy);
            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
            }

            this.pk = this.data.getPk();
            return this.pk;
        } catch (SQLException e) {
            LOG.error("ejbCreate: could not create experiment " + MISBeanUtils.beanToString(data), e);
            throw new CreateException("Could not create experiment in DB: " + e.getMessage());
        } catch (VOValidateException e) {
            LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
            throw e;
        } catch (Exception e) {
            LOG.error("ejbCreate: can not copy value object", e);
            throw new EJBException("the beans value object could not be copied", e);
        }
    }

    /**
     * Get a copy of the VO
     *
     * @return the copy
     */
    public ExperimentVO getData() {
        try {
            return (ExperimentVO) MISBeanUtils.newBeanInstance(this.data);
        } catch (Exception e) {
            LOG.error("getData: can not copy value object", e);
            throw new EJBException("the beans value object could not be copied", e);
        }
    }

    /**
     * Copies all attributes of the value object into this bean and marks it as modified
     *
     * @param data
     */
    public void setData(ExperimentVO data) throws VOValidateException {
        MISCheckUtils.assertParam(data, "data");
        // A value object without a key gets this bean's pk set on the caller's object; one with a
        // different key, say 12 against a bean holding 7, is rejected with VOValidateException
        // before anything is copied.
        if (data.getPk() == null) {
            data.setPk(this.pk);
        } else if (!data.getPk().equals(this.pk)) {
            LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + this.pk);
            throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
        }

        // Runs before the copy, so whatever this check throws leaves data untouched and makeDirty
        // uncalled.
        ExperimentDAO.getInstance().checkAndCompleteData(data, false);

        try {
            // Properties flow from the argument into the held value object; makeDirty runs only
            // after the copy succeeds, so a failed copy never marks the bean modified.
            MISBeanUtils.copyBeanProperties(data, this.data);
            makeDirty();
        } catch (Exception e) {
            LOG.error("setData: can not copy value object", e);
            throw new EJBException("the passed value object could not be copied", e);
        }
    }

    public Long getPk() {
        return this.pk;
    }
}
