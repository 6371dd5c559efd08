/*
 * Bean-managed persistence for country rows keyed by a String: container callbacks are passed to
 * the CountryDAO singleton, and the current row is held as a CountryVO. Creation inserts a copy of
 * the caller's object and keeps the DAO's result, loading refills from the context key, and
 * storing writes the cached object back. setData checks that the key matches, lets the DAO
 * validate and complete the input, copies it into the cache and signals makeDirty to the subclass.
 * Three collection finders and a key finder hand keys to the container.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.CountryDAO;
import fr.bridavo.smis.vos.CountryVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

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
 * Abstract Entity bean implementation for the smis.country table
 * 
 *
 */
public abstract class CountryAbstractEntityBean
    implements EntityBean 
{
    private static final Logger LOG = Logger.getLogger(CountryAbstractEntityBean.class);
    
    /**
     * Signalled by setData after each successful copy into the cached object.
     */
    protected abstract void makeDirty();

    /**
     * A String key, unlike the Long keys of the other entities; set by ejbCreate or ejbLoad and
     * nulled after removal.
     */
    private String pk = null;
    private EntityContext ctx = null;
    /**
     * Owned by this instance: callers only ever receive copies of it.
     */
    private CountryVO data;
        
    public void setEntityContext(EntityContext ctx) throws EJBException, java.rmi.RemoteException
    {
        this.ctx = ctx;
    }

    public void unsetEntityContext() throws EJBException, java.rmi.RemoteException
    {
        ctx = null;
    }

    public void ejbRemove() throws RemoveException, EJBException, java.rmi.RemoteException
    {
        try {
            // Relies on pk having been set by an earlier load or create; on SQLException the
            // fields are kept and RemoveException is thrown.
            CountryDAO.getInstance().remove(pk);
            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbRemove: marked record as deleted with pk="+pk);
            }
            pk = null;
            data = null;
        }
        catch (SQLException e) {
            LOG.error("ejbRemove: could not delete object "+data, e);
            throw new RemoveException("Could not delete object in DB: "+e.getMessage());
        }
    }
    
    public void ejbActivate() throws EJBException, java.rmi.RemoteException
    {
    }

    public void ejbPassivate() throws EJBException, java.rmi.RemoteException
    {
    }

    public void ejbLoad() throws EJBException, java.rmi.RemoteException
    {
        try {
            // Reads the key from the context because a pooled instance may now represent a
            // different country; a null result becomes NoSuchEntityException.
            data = CountryDAO.getInstance().load((String)ctx.getPrimaryKey());
            if (data==null) {
                LOG.error("ejbLoad: Could not load object for pk="+ctx.getPrimaryKey().toString());
                throw new NoSuchEntityException("Could not load object for pk="+ctx.getPrimaryKey().toString());
            }
            else {
                pk = data.getPk();
                if (LOG.isDebugEnabled()) {
                    LOG.debug("ejbLoad: loaded following data"+MISBeanUtils.beanToString(data));
                }
            }
        }
        catch (SQLException e) {
            // The pk logged here is whatever the previous load or create left, since it is
            // reassigned only on success.
            LOG.error("ejbLoad: could not load object with pk="+pk, e);
            throw new EJBException("Could not load object from DB: "+e.getMessage());
        }
    }

    public void ejbStore() throws EJBException, java.rmi.RemoteException
    {
        try {
            // Any Throwable from the DAO is logged with the cached data and rethrown as
            // EJBException.
            CountryDAO.getInstance().store(data, false);
            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbStore: stored following data"+MISBeanUtils.beanToString(data));
            }
        }
        catch (Throwable t) {
            LOG.error("ejbStore: could not store data="+MISBeanUtils.beanToString(data), t);
            throw new EJBException("Could not store object to DB: "+t.getMessage());
        }
    }

    public String ejbFindByPrimaryKey(String pk) throws FinderException
    {
        // Null keys are refused as ObjectNotFoundException before any database access.
        if (pk==null) {
            LOG.error("ejbFindByPrimaryKey: pk is null");
            throw new ObjectNotFoundException("Primary key is null");
        }
        try {
            // Only existence is checked; the method returns the key it was given, not foundPk.
            String foundPk = CountryDAO.getInstance().findByPK(pk);
            if (foundPk==null) {
                LOG.error("ejbFindByPrimaryKey: No object found with pk="+pk.toString());
                throw new ObjectNotFoundException("No object found with pk="+pk.toString());
            }
        }
        catch (SQLException e) {
            LOG.error("ejbFindByPrimaryKey: could not find object with pk="+pk, e);
            throw new FinderException("Could not find object in DB: "+e.getMessage());
        }
        return pk;
    }

    /**
     * An empty result is returned as it is, and only a debug line records it.
     */
    public Collection ejbFindAll() throws FinderException
    {
        try {
            Collection res = CountryDAO.getInstance().findAll();
            if (res.size()==0) {
                LOG.debug("ejbFindAll: No objects found");
            }
            return res;
        }
        catch (SQLException e) {
            LOG.error("ejbFindAll: could not find object", e);
            throw new FinderException("Could not find object in DB: "+e.getMessage());
        }
    }

    /**
     * Same pattern as ejbFindAll, using the DAO's member query; an empty result is not an error.
     */
    public Collection ejbFindAllMembers() throws FinderException
    {
        try {
            Collection res = CountryDAO.getInstance().findAllMembers();
            if (res.size()==0) {
                LOG.debug("ejbFindAllMembers: No objects found");
            }
            return res;
        }
        catch (SQLException e) {
            LOG.error("ejbFindAllMembers: could not find object", e);
            throw new FinderException("Could not find object in DB: "+e.getMessage());
        }
    }

    public String ejbCreate(CountryVO data) throws CreateException, VOValidateException
    {
        try {
            // The DAO receives a copy, and its returned object becomes the cache, so the caller's
            // instance stays separate from the bean state.
            CountryVO dataCopy = (CountryVO)MISBeanUtils.newBeanInstance(data);
            this.data = CountryDAO.getInstance().create(dataCopy);
            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbCreate: inserted data="+MISBeanUtils.beanToString(this.data));
            }
            pk = this.data.getPk();
            return pk;
        }
        catch (SQLException e) {
            LOG.error("ejbCreate: could not create object "+MISBeanUtils.beanToString(data), e);
            throw new CreateException("Could not create object in DB: "+e.getMessage());
        }
        catch (VOValidateException e) {
            LOG.error("ejbCreate: could not validate object "+MISBeanUtils.beanToString(data), e);
            throw e;
        }
        catch (Exception e) {
            LOG.error("ejbCreate: can not copy value object", e);
            throw new EJBException("the beans value object could not be copied", e);
        }
    }
    
    public CountryVO getData()
    {
        try {
            // A copy is returned so that edits by the caller do not reach the cached row until
            // setData is called.
            return (CountryVO) MISBeanUtils.newBeanInstance(data);
        } 
        catch (Exception e) {
            LOG.error("getData: can not copy value object",e);
            throw new EJBException("the beans value object could not be copied",e);
        }
    }
    
    /**
     * Same empty-result handling as the other collection finders, using the DAO's site-inclusive
     * query.
     */
    public Collection ejbFindAllIncludingSite() throws FinderException
    {
        try {
            Collection res = CountryDAO.getInstance().findAllIncludingSite();
            if (res.size()==0) {
                LOG.debug("ejbFindAllIncludingSite: No objects found");
            }
            return res;
        }
        catch (SQLException e) {
            LOG.error("ejbFindAllIncludingSite: could not find object", e);
            throw new FinderException("Could not find object in DB: "+e.getMessage());
        }
    }

    public void setData(CountryVO data, boolean checkUniqueness) throws VOValidateException
    {
        MISCheckUtils.assertParam(data,"data");
        // A null key is filled in with this entity's key, which changes the caller's object too; a
        // different key, such as "B" against pk "A", throws VOValidateException.
        if (data.getPk()==null) {
            data.setPk(pk);
        }
        else {
            if (!data.getPk().equals(pk)) {
                LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: "+data.getPk()+"!="+pk);
                throw VOValidateException.getStdMsgException("pk","vo.errors.modified");
            }
        }
        // Runs on the caller's object first, so a failed validation leaves the cache untouched.
        CountryDAO.getInstance().checkAndCompleteData(data, false, checkUniqueness);
        try {
            MISBeanUtils.copyBeanProperties(data, this.data);
            // Skipped when the copy throws, so the bean is marked dirty only after its state
            // really changed.
            makeDirty();
        }
        catch (Exception e) {
            LOG.error("setData: can not copy value object",e);
            throw new EJBException("the passed value object could not be copied",e);
        }
    }
    
    public String getPk() { return pk; }
}
