/*
 * Provides bean-managed persistence for a travel step in the same way as the travel bean. The
 * container callbacks and finders pass each operation to the TravelStepDAO singleton, and the
 * instance caches the TravelStepVO that was loaded or created. getData and setData work on that
 * cache, and setData calls the abstract makeDirty so that TravelStepEntity writes in ejbStore only
 * after a change. The ejbHome count methods act for the home as a whole, use neither pk nor the
 * cache, and let SQLException propagate unwrapped. Other SQL failures are logged and turned into
 * the EJB exception that fits the callback.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.TravelStepDAO;
import fr.bridavo.smis.vos.TravelStepVO;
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
 * <p>
 * Abstract Bean implementation class for Enterprise Bean: TravelStep,
 * it implements the persistence part of the EJB (accessed through ejbLoad/Store).
 * </p>
 *
 */
public abstract class TravelStepAbstractEntityBean implements EntityBean {

    private static final Logger LOG = Logger
            .getLogger(TravelStepAbstractEntityBean.class);

    /**
     * Key of the step this instance holds. ejbCreate and ejbLoad set it, and ejbRemove clears it.
     * setData compares incoming objects against it.
     */
    private Long pk = null;

    /*
     * This is the Entity bean context
     */
    private EntityContext ctx = null;

    /*
     * Value object containing the data of this Entity Bean
     */
    private TravelStepVO data;

    /**
     * marks (flags) cached state as changed
     */
    protected abstract void makeDirty();

    /**
     * Stores the context so that ejbLoad can read the container-assigned primary key from it.
     */
    public void setEntityContext(final EntityContext ctx) throws EJBException, RemoteException {
        this.ctx = ctx;
    }

    public void unsetEntityContext() throws EJBException, RemoteException {
        this.ctx = null;
    }

    /**
     * Deletes only this step's row through the DAO. The pk and the cache are cleared only after
     * the delete succeeds, so a failed delete keeps the instance's state. An SQL error becomes
     * RemoveException.
     */
    public void ejbRemove() throws RemoveException, EJBException, RemoteException {

        try {
            TravelStepDAO.getInstance().remove(this.pk);

            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbRemove: marked record as deleted with pk=" + this.pk);
            }

            this.pk = null;
            this.data = null;

        } catch (final SQLException e) {
            LOG.error("ejbRemove: could not delete travel " + this.data, e);
            throw new RemoveException("Could not delete travelStep in DB: " + e.getMessage());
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
     * Reloads the cache for the context's primary key, not this.pk, which may still hold an
     * earlier identity. A missing row becomes NoSuchEntityException, which is not caught here, and
     * an SQL error becomes EJBException.
     */
    public void ejbLoad() throws EJBException, RemoteException {

        try {
            this.data = TravelStepDAO.getInstance().load((Long)this.ctx.getPrimaryKey());

            if (this.data == null) {
                LOG.error("ejbLoad: Could not load travelStep for pk=" + this.ctx.getPrimaryKey().toString());
                throw new NoSuchEntityException("Could not load travelStep for pk="
                        + this.ctx.getPrimaryKey().toString());
            }

            // Syncs pk with the loaded row, so the later pk check in setData uses the current
            // identity.
            this.pk = this.data.getPk();

            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(this.data));
            }

        } catch (final SQLException e) {
            LOG.error("ejbLoad: could not load travelStep with pk=" + this.pk, e);
            throw new EJBException("Could not load travelStep from DB: " + e.getMessage());
        }
    }

    /**
     * Writes the whole cached step. TravelStepEntity calls this only when its dirty flag is set,
     * and any Throwable from the DAO is wrapped in an EJBException carrying its message.
     */
    public void ejbStore() throws EJBException, RemoteException {

        try {
            TravelStepDAO.getInstance().store(this.data);

            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(this.data));
            }

        } catch (final Throwable t) {
            LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(this.data), t);
            throw new EJBException("Could not store object to DB: " + t.getMessage());
        }
    }

    /**
     * Returns the key the DAO finds for the argument. A null argument, or a key the DAO does not
     * find, becomes ObjectNotFoundException, and an SQL error becomes FinderException.
     */
    public Long ejbFindByPrimaryKey(final Long travelStepPk) throws FinderException {

        if (travelStepPk == null) {
            LOG.error("ejbFindByPrimaryKey: travelStepPk is null");
            throw new ObjectNotFoundException("Primary key is null");
        }

        Long pk = null;
        try {
            pk = TravelStepDAO.getInstance().findByPK(travelStepPk);

            if (pk == null) {
                LOG
                        .error("ejbFindByPrimaryKey: No travelStep found with travelStepPk="
                                + travelStepPk.toString());
                throw new ObjectNotFoundException("No travelStep found with travelStepPk="
                        + travelStepPk.toString());
            }
        } catch (final SQLException e) {
            LOG.error("ejbFindByPrimaryKey: could not find travel with travelPk=" + travelStepPk, e);
            throw new FinderException("Could not find travel in DB: " + e.getMessage());
        }

        return pk;
    }

    /**
     * Lists the steps of one travel. A null travel key is rejected before any query, and an empty
     * result is only logged at debug level and returned.
     */
    public Collection ejbFindByTravel(final Long travelPk) throws FinderException {

        if (travelPk == null) {
            LOG.error("ejbFindByTravel: travelPk is null");
            throw new ObjectNotFoundException("Travel primary key is null");
        }

        Collection res = null;
        try {
            res = TravelStepDAO.getInstance().findByTravel(travelPk);
            if (res.size() == 0) {
                LOG.debug("ejbFindByTravel: No step found with travelPk=" + travelPk.toString());
            }
        } catch (final SQLException e) {
            LOG.error("ejbFindByTravel: could not find step with travelPk=" + travelPk, e);
            throw new FinderException("Could not find step for Travel in DB: " + e.getMessage());
        }

        return res;
    }

    /**
     * All three criteria are required, and each null is rejected separately, naming the null
     * argument in the message. The three values then go together to a single DAO query, and an
     * empty match is returned as an empty collection.
     */
    public Collection ejbFindByTravelJourneyTransport(final Long travelPk,
            final String journeyType, final Long transportTypeFK) throws FinderException {

        if (travelPk == null) {
            LOG.error("ejbFindByTravelJourneyTransport: travelPk is null");
            throw new ObjectNotFoundException("Travel primary key is null");
        }

        if (journeyType == null) {
            LOG.error("ejbFindByTravelJourneyTransport: journeyType is null");
            throw new ObjectNotFoundException("journeyType is null");
        }

        if (transportTypeFK == null) {
            LOG.error("ejbFindByTravelJourneyTransport: transportTypeFK is null");
            throw new ObjectNotFoundException("transportTypeFK is null");
        }

        Collection res = null;
        try {
            res = TravelStepDAO.getInstance().findByTravelJourneyTransport(travelPk,journeyType, transportTypeFK);
            if (res.size() == 0) {
                LOG.debug("ejbFindByTravelJourneyTransport: No step found with travelPk=" + travelPk.toString() + " and journeyType =" + journeyType + " and transportTypeFK= " + transportTypeFK);
            }
        } catch (final SQLException e) {
            LOG.error("ejbFindByTravelJourneyTransport: could not find step with travelPk=" + travelPk + " and journeyType =" + journeyType + " and transportTypeFK= " + transportTypeFK, e);
            throw new FinderException("Could not find step for Travel in DB: " + e.getMessage());
        }

        return res;
    }



    /**
     * Same flow as ejbFindByTravel, but it calls the DAO query that sorts on display order, so any
     * ordering comes from that query.
     */
    public Collection ejbFindByTravelSortOnDisplayOrder(final Long travelPk)
            throws FinderException {

        if (travelPk == null) {
            LOG.error("ejbFindByTravelOrdered: travelPk is null");
            throw new ObjectNotFoundException("Experiment session primary key is null");
        }

        Collection res = null;
        try {
            res = TravelStepDAO.getInstance().findByTravelSortOnDisplayOrder(travelPk);
            if (res.size() == 0) {
                LOG.debug("ejbFindByTravelOrdered: No step found with travelPk=" + travelPk.toString());
            }
        } catch (final SQLException e) {
            LOG.error("ejbFindByTravelOrdered: could not find step with travelPk=" + travelPk, e);
            throw new FinderException("Could not find step for Travel in DB: " + e.getMessage());
        }

        return res;
    }

    /**
     * Inserts the object from MISBeanUtils.newBeanInstance(data) rather than the caller's
     * instance, caches the DAO's result and returns its pk to the container. An SQL error becomes
     * CreateException, a VOValidateException is rethrown as is, and any other failure becomes
     * EJBException. The specific catches must stay ahead of the generic Exception catch so that
     * they keep their types.
     */
    public Long ejbCreate(final TravelStepVO data) throws CreateException, VOValidateException  {

        try {

            final TravelStepVO dataCopy = (TravelStepVO)MISBeanUtils.newBeanInstance(data);

            /* inserts a copy of the passed value object
             */
            this.data = TravelStepDAO.getInstance().create(dataCopy);


            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
            }

            // The returned key is read from the object the DAO created, so it is whatever value
            // the DAO assigned during create.
            this.pk = this.data.getPk();
            return this.pk;
        } catch (final SQLException e) {
            LOG.error("ejbCreate: could not create travelStep " + MISBeanUtils.beanToString(data),
                    e);
            throw new CreateException("Could not create travelStep in DB: " + e.getMessage());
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
     * Returns what MISBeanUtils.newBeanInstance builds from the cached object instead of the field
     * itself. A failure becomes EJBException.
     */
    public TravelStepVO getData() {
        try {
            return (TravelStepVO) MISBeanUtils.newBeanInstance(this.data);
        } catch (final Exception e) {
            LOG.error("getData: can not copy value object", e);
            throw new EJBException("the beans value object could not be copied", e);
        }
    }

    /**
     * Replaces the cached step from a caller's object and flags it dirty for the next ejbStore. A
     * null pk on the argument is filled in with this entity's pk, which changes the caller's
     * object.
     */
    public void setData(final TravelStepVO data) throws VOValidateException {

        MISCheckUtils.assertParam(data, "data");

        /* checks pk value, if null initializes it with this ejb's pk
         * else checks it versus this ejb's pk
         */
        if (data.getPk() == null) {
            // Example: for a bean with pk 12, a VO with pk null becomes 12 and is accepted, and a
            // VO with pk 13 raises VOValidateException on field "pk".
            data.setPk(this.pk);
        } else if (!data.getPk().equals(this.pk)) {
            LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: "
                    + data.getPk() + "!=" + this.pk);
            throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
        }

        /* performs the consistency checks and sets default values if needed
         */
        TravelStepDAO.getInstance().checkAndCompleteData(data, false);

        /* updates the EJB data
         */
        try {
            MISBeanUtils.copyBeanProperties(data, this.data);
            // makeDirty runs only after the property copy succeeds, so a failed copy does not
            // trigger a store.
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
     * Home method: returns the DAO's count for the transport type, with listeTravelNO passed
     * through unchanged. An SQLException reaches the caller unwrapped.
     */
    public int ejbHomeCountByTransportType(final Long transportTypePk, final String[] listeTravelNO) throws SQLException {
        return TravelStepDAO.getInstance().countStepsByTransportTypeAndTravels(transportTypePk, listeTravelNO);
    }

    /**
     * Home method: returns the DAO's count of steps arriving at the place, within the given
     * listeTravelNO array.
     */
    public int ejbHomeCountByArrivalPlace(final String place, final String[] listeTravelNO) throws SQLException {
        return TravelStepDAO.getInstance().countStepsByArrivalPlace(place, listeTravelNO);
    }

    /**
     * Home method: returns the DAO's count of steps departing from the place, within the given
     * listeTravelNO array.
     */
    public int ejbHomeCountByDeparturePlace(final String place, final String[] listeTravelNO) throws SQLException {
        return TravelStepDAO.getInstance().countStepsByDeparturePlace(place, listeTravelNO);
    }

    // counts the steps departing from or arriving at the place
    public int ejbHomeCountByPlace(final String place, final String[] listeTravelNO) throws SQLException {
        // Runs two separate DAO counts and adds them, for example 3 departing plus 2 arriving
        // gives 5. A step that both leaves from and arrives at the place is counted once in each
        // query.
        final int number =  TravelStepDAO.getInstance().countStepsByDeparturePlace(place, listeTravelNO) +
        TravelStepDAO.getInstance().countStepsByArrivalPlace(place, listeTravelNO);
        return number;
    }

}
