package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.BAGGroupDAO;
import fr.bridavo.smis.vos.BAGGroupVO;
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
 * Abstract code for a ejb entity bean
 */
public abstract class BAGGroupAbstractEntityBean implements EntityBean
{
    /**
     * logger for this class
     */
    private static final Logger LOG = Logger.getLogger(BAGGroupAbstractEntityBean.class);

    /**
     * Primary key for this entity group
     */
    private Long pk = null;

    /**
     * Entity context
     */
    private EntityContext ctx = null;

    /**
     * Value object
     */
    private BAGGroupVO data;

    /**
     * Called by setData after the new values are in the cached VO. The subclass uses this to
     * decide whether ejbStore writes anything.
     */
    protected abstract void makeDirty();

    /**
     * Set the entity context associated with this entity
     * @param ctx EntityContext to be associated with this entity
     * @throws EJBException Thrown if operation fails
     * @throws RemoteException Thrown if operation fails
     */
    public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException
    {
        this.ctx = ctx;
    }

    /**
     * Unset the entity context associated with this entity
     * @throws EJBException Thrown if operation fails
     * @throws RemoteException Thrown if operation fails
     */
    public void unsetEntityContext() throws EJBException, RemoteException
    {
        this.ctx = null;
    }

    /**
     * Called by the system to indicate that this instance has been removed from the data store or datasource
     * @throws javax.ejb.RemoveException Thrown if operation fails
     * @throws EJBException Thrown if operation fails
     * @throws RemoteException Thrown if operation fails
     */
    public void ejbRemove() throws RemoveException, EJBException, RemoteException
    {
        try
        {
            // Uses the pk cached by ejbLoad or ejbCreate, not the context key. So this needs one
            // of them to have run on this instance.
            BAGGroupDAO.getInstance().remove(pk);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("ejbRemove: marked record as deleted with pk=" + pk);
            }


            // Fields are cleared only after the DAO call succeeds. On SQLException they keep their
            // values, so the error log can still show the data.
            pk = null;
            data = null;

        }
        catch (SQLException e)
        {
            LOG.error("ejbRemove: could not delete object " + MISBeanUtils.beanToString(data), e);
            throw new RemoveException("Could not delete object in DB: " + e.getMessage());
        }
    }

    /**
     * Called by the system when this instance is activated
     * @throws EJBException Thrown if operation fails
     * @throws RemoteException Thrown if operation fails
     */
    public void ejbActivate() throws EJBException, RemoteException
    {
        // empty method
    }

    /**
     * Called by the system to indicate that this instance will be dissociated from the primary key and the context.
     * @throws EJBException Thrown if operation fails
     * @throws RemoteException Thrown if operation fails
     */
    public void ejbPassivate() throws EJBException, RemoteException
    {
        // empty method
    }

    /**
     * Load the data from the database
     * @throws EJBException Thrown if operation fails
     * @throws RemoteException Thrown if operation fails
     */
    public void ejbLoad() throws EJBException, RemoteException
    {
        try
        {
            // Reads the key from the context rather than the pk field. On a pooled instance that
            // field may be null or belong to an earlier identity.
            data = BAGGroupDAO.getInstance().load((Long)ctx.getPrimaryKey());
            if (data == null)
            {
                LOG.error("ejbLoad: Could not load object for pk=" + ctx.getPrimaryKey().toString());
                // NoSuchEntityException extends EJBException, so a missing row is reported as a
                // system exception, not as a finder failure.
                throw new NoSuchEntityException("Could not load object for pk=" + ctx.getPrimaryKey().toString());
            }
            else
            {
                pk = data.getPk();

                if (LOG.isDebugEnabled())
                {
                    LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(data));
                }
            }

        }
        catch (SQLException e)
        {
            // The pk logged here may still be the previous value, because the field is set only
            // after a successful load.
            LOG.error("ejbLoad: could not load object with pk=" + pk, e);
            throw new EJBException("Could not load object from DB: " + e.getMessage());
        }
    }

    /**
     * Store the data back to the database
     * @throws EJBException Thrown if operation fails
     * @throws RemoteException Thrown if operation fails
     */
    public void ejbStore() throws EJBException, RemoteException
    {
        try
        {
            BAGGroupDAO.getInstance().store(data);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(data));
            }
        }
        catch (Throwable t)
        {
            // Any Throwable, including runtime errors, becomes an EJBException. Only the message
            // is passed on; the cause is not chained.
            LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(data), t);
            throw new EJBException("Could not store object to DB: " + t.getMessage());
        }
    }

    /**
     * Find an entity bean by its primary key
     * @param pk Primary key
     * @return The primary key found in the database if found
     * @throws FinderException Thrown if operation fails
     */
    public Long ejbFindByPrimaryKey(Long pk) throws FinderException
    {
        // A null key is reported as ObjectNotFoundException, a FinderException subclass, so
        // callers handle it like an absent record.
        if (pk == null)
        {
            LOG.error("ejbFindByPrimaryKey: pk is null");
            throw new ObjectNotFoundException("Primary key is null");
        }

        try
        {
            Long foundPk = BAGGroupDAO.getInstance().findByPK(pk);

            if (foundPk == null)
            {
                LOG.error("ejbFindByPrimaryKey: No object found with pk=" + pk.toString());
                throw new ObjectNotFoundException("No object found with pk=" + pk.toString());
            }
            else
            {
                return foundPk;
            }

        }
        catch (SQLException e)
        {
            LOG.error("ejbFindByPrimaryKey: could not find object with pk=" + pk, e);
            throw new FinderException("Could not find object in DB: " + e.getMessage());
        }
    }

    /**
     * Find all BAG groups
     * @return BAG groups Collection
     * @throws FinderException Thrown if operation fails
     */
    public Collection ejbFindAll() throws FinderException
    {
        try
        {
            // An empty result is logged as a warning but still returned. A null result from the
            // DAO would fail on size().
            Collection res = BAGGroupDAO.getInstance().findAll();

            if (res.size() == 0)
            {
                LOG.warn("ejbFindAll: No BAG group found with");
            }

            return res;
        }
        catch (SQLException e)
        {
            LOG.error("ejbFindAll: could not find BAG groups", e);
            throw new FinderException("Could not find BAG groups in DB: " + e.getMessage());
        }
    }

    /**
     * Create (Add) a new record to the DB
     * @param data The data to be inserted
     * @return The primary key (pk) newly created if all is well
     * @throws javax.ejb.CreateException If error occurred during object create (eg, duplicate record or uncheck
     *   value object content)
     * @throws fr.bridavo.smis.vos.VOValidateException Thrown if failure to validat vo fields
     */
    public Long ejbCreate(BAGGroupVO data) throws CreateException, VOValidateException
    {
        try
        {
            // We copy data
            BAGGroupVO dataCopy = (BAGGroupVO) MISBeanUtils.newBeanInstance(data);

            // The DAO works on a copy, so whatever create() sets on it, such as the key, does not
            // show up in the caller's VO.
            this.data = BAGGroupDAO.getInstance().create(dataCopy);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
            }

            // This key is what the container binds to the instance. It must come from the VO
            // returned by create().
            pk = this.data.getPk();

            return pk;
        }
        catch (SQLException e)
        {
            LOG.error("ejbCreate: could not create object " + MISBeanUtils.beanToString(data), e);
            throw new CreateException("Could not create object in DB: " + e.getMessage());
        }
        catch (VOValidateException e)
        {
            // Rethrown unchanged so callers still get the field errors. This catch must stay ahead
            // of the generic Exception catch.
            LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
            throw e;
        }
        catch (Exception e)
        {
            LOG.error("ejbCreate: can not copy value object", e);
            throw new EJBException("the beans value object could not be copied", e);
        }
    }

    /**
     * Get the current data
     * @return The BAGGroupVO holding all the data
     */
    public BAGGroupVO getData()
    {
        try
        {
            // Callers get a copy, so they can change the cached state only through setData, which
            // also marks it dirty.
            return (BAGGroupVO) MISBeanUtils.newBeanInstance(data);
        }
        catch (Exception e)
        {
            LOG.error("getData: can not copy value object", e);
            throw new EJBException("the beans value object could not be copied", e);
        }

    }

    /**
     * Update the record in the database for this object
     * @param data The complete data set to be saved
     * @throws fr.bridavo.smis.vos.VOValidateException Thrown when wrong values are entered
     */
    public void setData(BAGGroupVO data) throws VOValidateException
    {
        MISCheckUtils.assertParam(data, "data");

        // Check if the pk of this value object is null
        // In this case, this means the pk was not initialised and can be set
        // to this value

        if (data.getPk() == null)
        {
            // A VO without a key is adopted by this entity. Note that this changes the caller's
            // object.
            data.setPk(pk);
        }
        // Otherwise check if pk are the same
        else if (!data.getPk().equals(pk))
        {
            LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + pk);
            // Unlike a failed copy, a key mismatch is reported as a validation error on the pk
            // field, so callers can show it as a field error.
            throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
        }

        // Validation runs before the copy, so a rejected VO leaves the cached data and the dirty
        // flag untouched.
        BAGGroupDAO.getInstance().checkAndCompleteData(data, false);

        try
        {
            MISBeanUtils.copyBeanProperties(data, this.data);

            // Marked dirty only after the copy succeeded; a failed copy does not force a write.
            makeDirty();
        }
        catch (Exception e)
        {
            LOG.error("setData: can not copy value object", e);
            throw new EJBException("the passed value object could not be copied", e);
        }
    }

    /**
     * Get the primary key for this entity bean
     * @return BAG group primary key
     */
    public Long getPk()
    {
        return pk;
    }

}
