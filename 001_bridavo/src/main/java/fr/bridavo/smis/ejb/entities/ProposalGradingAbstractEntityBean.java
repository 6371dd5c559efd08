/*
 * Persists proposal gradings under bean-managed persistence, keeping one ProposalGradingVO per
 * instance and reading, writing, creating, finding and removing it through the ProposalGradingDAO
 * singleton. The container supplies the identity through the EntityContext: ejbCreate or ejbLoad
 * must fill data and pk before getData or setData run, because both read them directly. getData
 * hands out copies; setData checks a caller's object, copies it in and calls the subclass's
 * makeDirty, and ProposalGradingEntity uses that flag to skip ejbStore when nothing changed.
 * Finders return primary keys, which the container turns into local objects.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ProposalGradingDAO;
import fr.bridavo.smis.vos.ProposalGradingVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.sql.SQLException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.apache.log4j.Logger;

/**
 * Bean-managed entity bean for proposal gradings, persisted through
 * <CODE>ProposalGradingDAO</CODE>.
 */

public abstract class ProposalGradingAbstractEntityBean implements javax.ejb.EntityBean {

    /**
     * Shared by all instances; the debug logs that build a string from the whole bean are guarded
     * by isDebugEnabled.
     */
    private static final Logger LOG = Logger.getLogger(ProposalGradingAbstractEntityBean.class);

    /**
     * Cached key of the entity this instance holds; set by ejbCreate and ejbLoad, compared in
     * setData, and cleared by ejbRemove.
     */
    private Long           pk  = null;
    /**
     * Set by the container before any other lifecycle call and cleared when the instance leaves
     * the pool; ejbLoad takes its primary key from here.
     */
    private EntityContext  ctx = null;
    /**
     * The instance's own copy of the grading; getData copies it out and setData copies into it, so
     * callers never hold this object.
     */
    private ProposalGradingVO data;

    /**
     * Hook called by setData after a successful copy so the subclass can mark that ejbStore has
     * something to write.
     */
    protected abstract void makeDirty();

    // Default constructor

    /**
     * Creates an instance of ProposalGradingAbstractEntityBean.
     */
    public ProposalGradingAbstractEntityBean() {
        super();
    }

    // ----------------------------------------------------------------------
    // Implementation of the EntityBean interface
    // ----------------------------------------------------------------------

    public void setEntityContext(EntityContext ctx) throws EJBException, java.rmi.RemoteException {
        this.ctx = ctx;
    }


    public void unsetEntityContext() throws EJBException, java.rmi.RemoteException {
        this.ctx = null;
    }


    /**
     * Deletes the row for the cached pk, then clears pk and data so the instance holds no state of
     * the removed entity; a database error becomes a RemoveException carrying the SQL message, and
     * pk and data are left as they were.
     */
    public void ejbRemove() throws RemoveException, EJBException, java.rmi.RemoteException {
        try {
            ProposalGradingDAO.getInstance().remove(pk);
            if (LOG.isDebugEnabled()) LOG.debug("ejbRemove: marked record as deleted with pk="+pk);
            pk = null;
            data = null;
        } catch (SQLException e) {
            LOG.error("ejbRemove: could not delete object "+data, e);
            throw new RemoveException("Could not delete object in DB: "+e.getMessage());
        } // try/catch
    }


    /**
     * No state is restored here; the container calls ejbLoad before the next business method, and
     * that fills data and pk.
     */
    public void ejbActivate() throws EJBException, java.rmi.RemoteException {
        // nothing needs to be done here
    }


    public void ejbPassivate() throws EJBException, java.rmi.RemoteException {
        // pk is intentionally not reset here
    }


    /**
     * Loads by the context's primary key rather than this.pk, because the latter is kept across
     * passivation and can belong to the identity the instance held before; a null result from the
     * DAO becomes NoSuchEntityException, and this.pk is then reset from the loaded data.
     */
    public void ejbLoad() throws EJBException, java.rmi.RemoteException {
        try {
            data = ProposalGradingDAO.getInstance().load((Long)this.ctx.getPrimaryKey());
            if (data==null) {
                LOG.error("ejbLoad: Could not load object for pk="+this.ctx.getPrimaryKey().toString());
                throw new NoSuchEntityException("Could not load object for pk="+this.ctx.getPrimaryKey().toString());
            } // if
            this.pk = data.getPk();
            if (LOG.isDebugEnabled()) LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(data));
        } catch (SQLException e) {
            LOG.error("ejbLoad: could not load object with pk=" + this.pk, e);
            throw new EJBException("Could not load object from DB: "+e.getMessage());
        } // try/catch
    }


    /**
     * Writes the whole value object each time it is called; any Throwable, not only SQLException,
     * is turned into an EJBException, which the container treats as a system error for the call.
     */
    public void ejbStore() throws EJBException, java.rmi.RemoteException {
        try {
            ProposalGradingDAO.getInstance().store(data);
            if (LOG.isDebugEnabled()) LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(data));
        } catch (Throwable t) {
            LOG.error("ejbStore: could not store data="+MISBeanUtils.beanToString(this.data), t);
            throw new EJBException("Could not store object to DB: "+t.getMessage());
        } // try/catch
    }

    // Custom finder methods

    /**
     * Find by methode
     */
    public Long ejbFindByPrimaryKey(Long pk) throws FinderException {
        // A null key is rejected with ObjectNotFoundException before any database access.
        if (pk==null) {
            LOG.error("ejbFindByPrimaryKey: pk is null");
            throw new ObjectNotFoundException("Primary key is null");
        } // if
        try {
            Long foundPk;
            // The DAO returns the key it found or null; null becomes ObjectNotFoundException,
            // while SQL errors become a plain FinderException, so callers can tell a missing row
            // from a failed query.
            foundPk = ProposalGradingDAO.getInstance().findByPK(pk);
            if (foundPk==null) {
                LOG.error("ejbFindByPrimaryKey: No object found with pk="+pk.toString());
                throw new ObjectNotFoundException("No object found with pk="+pk.toString());
            } // if
            return foundPk;
        } catch (SQLException e) {
            LOG.error("ejbFindByPrimaryKey: could not find object with pk="+pk, e);
            throw new FinderException("Could not find object in DB: "+e.getMessage());
        } // try/catch
    }

    /**
     * Find by methode
     */
    public Collection ejbFindByProposal(Long proposalPk) throws FinderException {
        // Multi-object finder: a null proposal key is rejected, but an empty result is only logged
        // at debug level and returned as an empty collection.
        if (proposalPk==null) {
            LOG.error("ejbFindByProposal: proposalPk is null");
            throw new ObjectNotFoundException("Proposal primary key is null");
        } // if
        try {
            Collection res;
            res = ProposalGradingDAO.getInstance().findByProposal(proposalPk);
            if (res.size()==0) LOG.debug("ejbFindByProposal: No proposal grading found with proposalPk="+proposalPk.toString());
            return res;
        } catch (SQLException e) {
            LOG.error("ejbFindByProposal: could not find proposal grading with proposalPk="+proposalPk, e);
            throw new FinderException("Could not find proposal grading for proposal in DB: "+e.getMessage());
        } // try/catch
    }

    /**
     * Find by methode
     */
    public Long ejbFindByProposalAndReviwer(Long proposalPk, Long reviewerPk) throws FinderException {
        // Either key being null is enough to reject the call with ObjectNotFoundException.
        if (proposalPk==null||reviewerPk==null) {
            LOG.error("ejbFindByProposalAndReviwer: proposalPk or reviewerPk is null");
            throw new ObjectNotFoundException("Primary key is null");
        } // if
        try {
            Long foundPk;
            // Returns a single key, so the DAO lookup must yield at most one grading per proposal
            // and reviewer pair.
            foundPk = ProposalGradingDAO.getInstance().findByProposalAndReviwer(proposalPk, reviewerPk);
            if (foundPk==null) {
                LOG.error("ejbFindByProposalAndReviwer: No object found for porposal pk="+proposalPk.toString()+", reviewer pk="+reviewerPk.toString());
                throw new ObjectNotFoundException("No object found with pk="+proposalPk.toString()+", reviewer pk="+reviewerPk.toString());
            } // if
            return foundPk;
        } catch (SQLException e) {
            LOG.error("ejbFindByProposalAndReviwer: could not find object with pk="+proposalPk.toString()+", reviewer pk="+reviewerPk.toString(), e);
            throw new FinderException("Could not find object in DB: "+e.getMessage());
        } // try/catch
    }

    /**
     * Create method
     */
    public Long ejbCreate(ProposalGradingVO data)
        throws CreateException, VOValidateException
    {
        // The catch order matters: SQLException becomes CreateException, VOValidateException is
        // rethrown unchanged so validation errors reach the caller, and any other failure, such as
        // a failed copy, becomes an EJBException.
        try {
            // get a copy of the value object. If someone changes the values in the received value object,
            // the entity bean would not be smart enough to detect it.
            ProposalGradingVO dataCopy = (ProposalGradingVO)MISBeanUtils.newBeanInstance(data);
            // The object returned by the DAO replaces the copy, and its pk becomes the identity
            // handed back to the container.
            this.data = ProposalGradingDAO.getInstance().create(dataCopy);
            if (LOG.isDebugEnabled()) LOG.debug("ejbCreate: inserted data="+MISBeanUtils.beanToString(this.data));
            pk = this.data.getPk();
            return pk;
        } catch (SQLException e) {
            LOG.error("ejbCreate: could not create object "+MISBeanUtils.beanToString(data), e);
            throw new CreateException("Could not create object in DB: "+e.getMessage());
        } catch (VOValidateException e) {
            LOG.error("ejbCreate: could not validate object "+MISBeanUtils.beanToString(data), e);
            throw e;
        } catch (Exception e) {
            LOG.error("ejbCreate: can not copy value object", e);
            throw new EJBException("the beans value object could not be copied",e);
        } // try/catch
    }

    // View methods

    /**
     * Get data
     */
    public ProposalGradingVO getData() {
        // get a copy of the value object. If the user changes the values in the received value object,
        // the entity bean would not be smart enough to detect it.
        try {
            // Copying means a caller's later edits do not reach the bean until they pass through
            // setData.
            return (ProposalGradingVO)MISBeanUtils.newBeanInstance(this.data);
        } catch (Exception e) {
            LOG.error("getData: can not copy value object", e);
            throw new EJBException("the beans value object could not be copied",e);
        } // try/catch
    }

    /**
     * Set data
     */
    public void setData(ProposalGradingVO data) throws VOValidateException {
        MISCheckUtils.assertParam(data,"data");

        // assign the pk of EJB if needed
        if (data.getPk()==null) {
            // Fills the caller's object with the bean's key when it has none; for a bean with pk
            // 42, a value object with pk null gets 42, while one with pk 7 is refused with a
            // VOValidateException on field pk.
            data.setPk(this.pk);
        } else {
            // check whether assigned pk is the pk of the bean
            if (!data.getPk().equals(this.pk)) {
                LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: "+data.getPk()+"!="+this.pk);
                throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
            } // if
        } // if/else

        // perform data check and completion
        ProposalGradingDAO.getInstance().checkAndCompleteData(data, false);

        // set data
        try {
            // Copies the checked values into the bean's own object; makeDirty only runs if the
            // copy succeeds, so a failed copy leaves the next ejbStore to skip the write.
            MISBeanUtils.copyBeanProperties(data, this.data);
            makeDirty();
        } catch (Exception e) {
            LOG.error("setData: can not copy value object", e);
            throw new EJBException("the passed value object could not be copied",e);
        } // try/catch
    }

    // ----------------------------------------------------------------------
    // Business method section
    // ----------------------------------------------------------------------

    // get the pk as a long
    public Long getPk() {
        // Returns the cached key, which is null before creation or loading and after ejbRemove.
        return this.pk;
    }

} // ProposalGradingAbstractEntityBean
