/*
 * Bean-managed persistence for one technical-feasibility record. Each container callback delegates
 * to the ProposalTechnicalFeasabilityDAO singleton and keeps the record's value object in data:
 * ejbCreate or ejbLoad fills data and pk, getData and setData exchange value objects with clients,
 * and ejbStore writes data back. Writes are gated through the abstract makeDirty hook, which
 * setData calls after each accepted change. Database failures are logged and rethrown as the
 * exception type each callback may throw.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ProposalTechnicalFeasabilityDAO;
import fr.bridavo.smis.vos.ProposalTechnicalFeasabilityVO;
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

public abstract class ProposalTechnicalFeasabilityAbstractEntityBean implements EntityBean {

    private static final Logger LOG = Logger.getLogger(ProposalTechnicalFeasabilityAbstractEntityBean.class);

    /**
     * Key of the record this instance currently represents; set by ejbCreate and ejbLoad, cleared
     * by ejbRemove, and compared against incoming value objects in setData.
     */
    private Long pk = null;

    /**
     * Held only so ejbLoad can ask the container which key to load.
     */
    private EntityContext ctx = null;

    private ProposalTechnicalFeasabilityVO data;


    /* callback functions, to be implemented by extending implementation class */
    protected abstract void makeDirty();

    /* basic EJB methods */

    public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
        this.ctx = ctx;
    }

    public void unsetEntityContext() throws EJBException, RemoteException {
        ctx = null;
    }

    /**
     * If the DAO throws, the reset lines below are skipped, so pk and data stay set and the
     * container receives a RemoveException carrying the SQL message.
     */
    public void ejbRemove() throws RemoveException, EJBException, RemoteException {
        try {
            ProposalTechnicalFeasabilityDAO.getInstance().remove(pk);
            if (LOG.isDebugEnabled()) LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
            pk = null;
            data = null;
        } catch (SQLException e) {
            LOG.error("ejbRemove: could not delete object " + MISBeanUtils.beanToString(data), e);
            throw new RemoveException("Could not delete object in DB: " + e.getMessage());
        }
    }

    public void ejbActivate() throws EJBException, RemoteException {
    }

    public void ejbPassivate() throws EJBException, RemoteException {
    }

    public void ejbLoad() throws EJBException, RemoteException {
        try {
            // The key comes from the context rather than the pk field, because the container may
            // move a pooled instance to a different entity before loading it.
            data = ProposalTechnicalFeasabilityDAO.getInstance().load((Long) ctx.getPrimaryKey());
            // A null result means no row for the key; NoSuchEntityException is a runtime
            // exception, so the SQLException catch below does not rewrap it.
            if (data == null) {
                LOG.error("ejbLoad: Could not load object for pk=" + ctx.getPrimaryKey().toString());
                throw new NoSuchEntityException("Could not load object for pk=" + ctx.getPrimaryKey().toString());
            }
            // Refreshing pk from the loaded data keeps the later setData check aligned with the
            // record actually loaded.
            pk = data.getPk();
            if (LOG.isDebugEnabled()) LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(data));
        } catch (SQLException e) {
            LOG.error("ejbLoad: could not load object with pk=" + pk, e);
            throw new EJBException("Could not load object from DB: " + e.getMessage());
        }
    }

    /**
     * Every Throwable, including runtime errors from the DAO, becomes an EJBException carrying
     * only the message; the full cause is sent to the log.
     */
    public void ejbStore() throws EJBException, RemoteException {
        try {
            ProposalTechnicalFeasabilityDAO.getInstance().store(data);
            if (LOG.isDebugEnabled()) LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(data));
        } catch (Throwable t) {
            LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(data), t);
            throw new EJBException("Could not store object to DB: " + t.getMessage());
        }
    }

    /* Find methods */

    public Long ejbFindByPrimaryKey(Long pk) throws FinderException {
        if (pk == null) {
            LOG.error("ejbFindByPrimaryKey: pk is null");
            throw new ObjectNotFoundException("Primary key is null");
        }
        try {
            Long foundPk = ProposalTechnicalFeasabilityDAO.getInstance().findByPK(pk);
            if (foundPk == null) {
                LOG.error("ejbFindByPrimaryKey: No object found with pk=" + pk.toString());
                throw new ObjectNotFoundException("No object found with pk=" + pk.toString());
            }
            return foundPk;
        } catch (SQLException e) {
            LOG.error("ejbFindByPrimaryKey: could not find object with pk=" + pk, e);
            throw new FinderException("Could not find object in DB: " + e.getMessage());
        }
    }

    /**
     * Returns the DAO result unchanged; an empty collection is a normal outcome that is only
     * logged at debug level, and only SQL errors raise FinderException.
     */
    public Collection ejbFindByExperimentPk(Long experimentPk)
            throws FinderException {
        try {
            Collection res = ProposalTechnicalFeasabilityDAO.getInstance().findByExperimentPK(experimentPk);

            if (res.size() == 0) {
                LOG.debug("ejbFindByExperimentPk: No objects found");
            }
            return res;

        } catch (SQLException e) {
            LOG.error("ejbFindByExperimentPk: could not find object", e);
            throw new FinderException("Could not find object in DB: " + e.getMessage());
        }
    }

    /* create method */

    public Long ejbCreate(ProposalTechnicalFeasabilityVO data)
            throws CreateException,
            VOValidateException {
        // Steps run in order: build a VO from the caller's, insert it, cache what the DAO returns,
        // then take pk from that; the returned key is the one the container binds to the new
        // entity.
        try {
            // create copy of VO
            ProposalTechnicalFeasabilityVO dataCopy = (ProposalTechnicalFeasabilityVO) MISBeanUtils.newBeanInstance(data);
            // insert into DB
            this.data = ProposalTechnicalFeasabilityDAO.getInstance().create(dataCopy);
            if (LOG.isDebugEnabled()) LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));

            // retrieve pk and set it to bean
            pk = this.data.getPk();

            return pk;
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

    /* getter and setter for value object*/

    public ProposalTechnicalFeasabilityVO getData() {
        // Returns the object built by MISBeanUtils.newBeanInstance from data, not the cached field
        // itself.
        try {
        	    return (ProposalTechnicalFeasabilityVO) MISBeanUtils.newBeanInstance(data);
        } catch (Exception e) {
            LOG.error("getData: can not copy value object", e);
            throw new EJBException("the beans value object could not be copied", e);
        }
    }

    /**
     * Accepts a VO whose pk is null or equal to this bean's pk, and fills a null pk in on the
     * caller's object. With bean pk 42, a VO with pk 7 is rejected with vo.errors.modified, while
     * a VO with null pk becomes pk 42.
     */
    public void setData(ProposalTechnicalFeasabilityVO data) throws VOValidateException {
        MISCheckUtils.assertParam(data, "data");

        // check if pk is consistent
        if (data.getPk() == null)
            data.setPk(this.pk);
        else if (!data.getPk().equals(this.pk)) {
            LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + this.pk);
            throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
        }

        // Runs before any copying, so if it throws, the cached data and the dirty state are left
        // as they were.
        ProposalTechnicalFeasabilityDAO.getInstance().checkAndCompleteData(data, false);
        try {
            MISBeanUtils.copyBeanProperties(data, this.data);
            // Marking dirty only after a successful copy is what lets the subclass's ejbStore skip
            // records nobody changed.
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
