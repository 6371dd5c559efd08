/*
 * Provides bean-managed persistence for a travel record. The container callbacks and finders pass
 * each database operation to the TravelDAO singleton, and the instance caches the loaded TravelVO.
 * getData and setData work on that cached object, and setData calls the abstract makeDirty so that
 * a subclass such as TravelEntity can skip the ejbStore write when nothing changed. The pk field
 * follows the cached key after create or load and is cleared on remove. ejbRemove deletes the
 * travel's steps before the travel itself, and SQL failures are logged and rethrown as the EJB
 * exception type that fits the callback.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.TravelDAO;
import fr.bridavo.smis.vos.TravelVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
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
 * <p>
 * Bean implementation class for Enterprise Bean: Travel
 * </p>
 *
 */
public abstract class TravelAbstractEntityBean implements EntityBean {

    private static final Logger LOG = Logger
            .getLogger(TravelAbstractEntityBean.class);

    /**
     * Key of the entity this instance currently holds. ejbCreate and ejbLoad set it, and ejbRemove
     * sets it back to null. setData compares against it, and removeAllSteps refuses to run while
     * it is null.
     */
    private Long pk = null;

    /**
     * Entity bean context
     */
    private EntityContext ctx = null;

    /**
     * Cached value object for this entity. getData and setData read and update it, ejbStore writes
     * it, and ejbRemove sets it to null.
     */
    private TravelVO data;

    /**
     * marks (flags) cached state as changed
     */
    protected abstract void makeDirty();

    /**
     * Keeps the container's context because ejbLoad takes the identity to load from it, not from
     * the pk field.
     */
    public void setEntityContext(final EntityContext ctx) throws EJBException, RemoteException {
        this.ctx = ctx;
    }

    public void unsetEntityContext() throws EJBException, RemoteException {
        this.ctx = null;
    }

    /**
     * If removeAllSteps throws a RemoveException, that exception passes straight out, because only
     * SQLException is caught here, and the travel row is not deleted.
     */
    public void ejbRemove() throws RemoveException, EJBException, RemoteException {

        try {
            // The steps go first, so a failure there leaves the travel untouched. This also needs
            // pk to be set, otherwise removeAllSteps throws.
            this.removeAllSteps();
            TravelDAO.getInstance().remove(this.pk);

            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbRemove: marked record as deleted with pk=" + this.pk);
            }

            // The pk and the cache are cleared only after the delete succeeds, so a failed delete
            // keeps the instance's state.
            this.pk = null;
            this.data = null;

        } catch (final SQLException e) {
            LOG.error("ejbRemove: could not delete travel " + this.data, e);
            throw new RemoveException("Could not delete travel in DB: " + e.getMessage());
        }
    }

    /**
     * Does nothing, so pk and data are not reset here. ejbLoad refills them from the context key
     * before the instance is used again.
     */
    public void ejbActivate() throws EJBException, RemoteException {
        // not implemented
    }

    public void ejbPassivate() throws EJBException, RemoteException {
        // not implemented
    }

    /**
     * Reloads the cache for the identity the container assigned to this instance. A missing row
     * becomes NoSuchEntityException, and an SQL error becomes EJBException, so both reach the
     * caller as system exceptions.
     */
    public void ejbLoad() throws EJBException, RemoteException {

        try {
            // The key comes from the context rather than this.pk, because this.pk may still hold a
            // value from an earlier identity.
            this.data = TravelDAO.getInstance().load((Long)this.ctx.getPrimaryKey());

            // The NoSuchEntityException thrown inside the try is not an SQLException, so it passes
            // the catch unchanged.
            if (this.data == null) {
                LOG.error("ejbLoad: Could not load travel for pk=" + this.ctx.getPrimaryKey().toString());
                throw new NoSuchEntityException("Could not load travel for pk="
                        + this.ctx.getPrimaryKey().toString());
            }

            // Syncs pk with the loaded object, so setData and removeAllSteps check against the
            // current identity.
            this.pk = this.data.getPk();

            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(this.data));
            }

        } catch (final SQLException e) {
            LOG.error("ejbLoad: could not load travel with pk=" + this.pk, e);
            throw new EJBException("Could not load travel from DB: " + e.getMessage());
        }
    }

    /**
     * Writes the whole cached object. TravelEntity calls this only when its dirty flag is set.
     */
    public void ejbStore() throws EJBException, RemoteException {

        try {
            TravelDAO.getInstance().store(this.data);

            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(this.data));
            }

        } catch (final Throwable t) {
            // Throwable is caught, so any failure in the DAO, including a runtime error, is turned
            // into an EJBException carrying its message.
            LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(this.data), t);
            throw new EJBException("Could not store object to DB: " + t.getMessage());
        }
    }

    /**
     * Confirms that the key exists by asking the DAO and returns the key the DAO gives back. For
     * example, for 42 with no matching row the DAO returns null, and the caller gets
     * ObjectNotFoundException "No travel found with travelPk=42". A null argument is rejected the
     * same way without touching the DB.
     */
    public Long ejbFindByPrimaryKey(final Long travelPk) throws FinderException {

        if (travelPk == null) {
            LOG.error("ejbFindByPrimaryKey: travelPk is null");
            throw new ObjectNotFoundException("Primary key is null");
        }

        Long pk = null;
        try {
            pk = TravelDAO.getInstance().findByPK(travelPk);

            if (pk == null) {
                LOG
                        .error("ejbFindByPrimaryKey: No travel found with travelPk="
                                + travelPk.toString());
                throw new ObjectNotFoundException("No travel found with travelPk="
                        + travelPk.toString());
            }
        } catch (final SQLException e) {
            LOG.error("ejbFindByPrimaryKey: could not find travel with travelPk=" + travelPk, e);
            throw new FinderException("Could not find travel in DB: " + e.getMessage());
        }

        return pk;
    }

    /**
     * Multi-object finder. An empty result is logged at debug level and returned as is, not
     * treated as an error. Under the bean-managed finder contract, the container treats each
     * element as a primary key.
     */
    public Collection ejbFindByExpSession(final Long expSessionPk) throws FinderException {

        if (expSessionPk == null) {
            LOG.error("ejbFindByExpSession: expSessionPk is null");
            throw new ObjectNotFoundException("Experiment session primary key is null");
        }

        Collection res = null;
        try {
            res = TravelDAO.getInstance().findByExpSession(expSessionPk);
            if (res.size() == 0) {
                LOG.debug("ejbFindByExpSession: No travel found with expSessionPk="
                        + expSessionPk.toString());
            }
        } catch (final SQLException e) {
            LOG.error("ejbFindByExpSession: could not find travel with expSessionPk="
                    + expSessionPk, e);
            throw new FinderException("Could not find travel for experiment session in DB: "
                    + e.getMessage());
        }

        return res;
    }

    /**
     * Passes the object from MISBeanUtils.newBeanInstance(data), not the caller's instance, to the
     * DAO insert, then caches what the DAO returns and hands its pk to the container. An SQL error
     * becomes CreateException, a validation failure is rethrown unchanged, and any other failure,
     * including in newBeanInstance, becomes EJBException. The two specific catches come before the
     * generic Exception catch so that they keep their types.
     */
    public Long ejbCreate(final TravelVO data) throws CreateException, VOValidateException  {

        try {
            final TravelVO dataCopy = (TravelVO)MISBeanUtils.newBeanInstance(data);

            /* inserts a copy of the passed value object
             */
            this.data = TravelDAO.getInstance().create(dataCopy);

            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
            }

            // The key is read from the object returned by the DAO, so it is whatever value the DAO
            // assigned during create.
            this.pk = this.data.getPk();
            return this.pk;
        } catch (final SQLException e) {
            LOG.error("ejbCreate: could not create travel " + MISBeanUtils.beanToString(data),
                    e);
            throw new CreateException("Could not create travel in DB: " + e.getMessage());
        } catch (final VOValidateException e) {
            LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data),
                    e);
            throw e;
        } catch (final Exception e) {
            LOG.error("ejbCreate: can not copy value object", e);
            throw new EJBException("the beans value object could not be copied", e);
        }
    }

    /**
     * Returns what MISBeanUtils.newBeanInstance builds from the cached object rather than the
     * field itself. A failure while building it becomes EJBException.
     */
    public TravelVO getData() {
        try {
            return (TravelVO) MISBeanUtils.newBeanInstance(this.data);
        } catch (final Exception e) {
            LOG.error("getData: can not copy value object", e);
            throw new EJBException("the beans value object could not be copied", e);
        }
    }

    /**
     * Replaces the cached state from a caller's object, then flags it dirty so that the subclass's
     * ejbStore will write it. The caller's object is changed in place when its pk is null and may
     * be completed by checkAndCompleteData.
     */
    public void setData(final TravelVO data) throws VOValidateException {

        MISCheckUtils.assertParam(data, "data");

        /* checks pk value, if null initializes it with this ejb's pk
         * else checks it versus this ejb's pk
         */
        if (data.getPk() == null) {
            // Example: for an EJB with pk 7, a VO with a null pk gets 7, a VO with pk 7 passes,
            // and a VO with pk 8 is rejected with a VOValidateException on field "pk".
            data.setPk(this.pk);
        } else if (!data.getPk().equals(this.pk)) {
            LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: "
                    + data.getPk() + "!=" + this.pk);
            throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
        }

        /* performs the consistency checks and sets default values if needed
         */
        TravelDAO.getInstance().checkAndCompleteData(data, false);

        /* updates the EJB data
         */
        try {
            // makeDirty runs only after the property copy succeeds, so a failed copy does not
            // trigger a store.
            MISBeanUtils.copyBeanProperties(data, this.data);
            this.makeDirty();
        } catch (final Exception e) {
            LOG.error("setData: can not copy value object", e);
            throw new EJBException("the passed value object could not be copied", e);
        }
    }

    public Long getPk() {
        return this.pk;
    }

    /**
     * Exposed on the local interface and also called first by ejbRemove. It needs a loaded or
     * created identity, and a null pk gives RemoveException before any DB access. On an SQL error,
     * the RemoveException carries only the pk, and the original exception is logged.
     */
    public void removeAllSteps() throws RemoveException {
        if (this.pk == null) {
            LOG.error("removeAllSteps: object has no pk");
            throw new RemoveException("Travel object has no primary key");
        }

        try {
            TravelDAO.getInstance().removeAllSteps(this.pk);

        } catch (final SQLException e) {
            LOG.error("removeAllSteps: can not remove steps for travel pk=" + this.pk, e);
            throw new RemoveException("Can not remove steps for travel pk=" + this.pk);
        }
    }

    /**
     * ejbFindByReqOrigin
     */
    public Collection ejbFindByReqOrigin(final String reqOrigin) throws FinderException {

        // A null origin is reported as ObjectNotFoundException before any query. An empty result
        // is logged at debug level and returned, not raised.
        if (reqOrigin == null) {
            LOG.error("ejbFindByReqOrigin: reqOrigin is null");
            throw new ObjectNotFoundException("reqOrigin  is null");
        }

        Collection res = null;
        try {
            res = TravelDAO.getInstance().findByReqOrigin(reqOrigin);
            if (res.size() == 0) {
                LOG.debug("ejbFindByReqOrigin: No travel found with reqOrigin="
                        + reqOrigin);
            }
        } catch (final SQLException e) {
            LOG.error("ejbFindByReqOrigin: could not find travel with reqOrigin="
                    + reqOrigin, e);
            throw new FinderException("Could not find travel for reqOrigin session in DB: "
                    + e.getMessage());
        }

        return res;
    }

    /**
     * ejbFindByComplexParams
     */
    public Collection ejbFindByComplexParams(final String reqOrigin, final String eventName,  final Date departureDateFrom, final Date departureDateTo,  final String departurePlace, final String status) throws FinderException {

        // reqOrigin is the only argument checked. The name, both departure dates, the place and
        // the status reach the DAO as given, null or not.
        if (reqOrigin == null) {
            LOG.error("ejbFindByReqOrigin: reqOrigin is null");
            throw new ObjectNotFoundException("reqOrigin  is null");
        }


        Collection res = null;
        try {
            // All six criteria are passed to the DAO query in the same order as this method's
            // parameters.
            res = TravelDAO.getInstance().findByComplexParams(reqOrigin, eventName, departureDateFrom, departureDateTo, departurePlace, status);
            if (res.size() == 0) {
                LOG.debug("ejbFindByComplexParams: No travel found with complex  params");
            }
        } catch (final SQLException e) {
            LOG.error("ejbFindByComplexParams: could not find travel with complex  params", e);
            throw new FinderException("Could not find travel for complex params session in DB: "
                    + e.getMessage());
        }

        return res;
    }


}
