/*
 * Bean-managed persistence for beamline type rows: each container lifecycle callback is forwarded
 * to the BeamlineTypeDAO singleton, and the row is cached as a BeamlineTypeVO. ejbCreate inserts a
 * copy of the caller's object and returns the new key, ejbLoad refills the cache from the key in
 * the entity context, and ejbStore writes the cache back. getData hands out copies, and setData
 * validates its input, copies it into the cache and calls makeDirty, so a subclass can decide
 * whether ejbStore needs to run. Finders return keys or key collections for the container to wrap.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.BeamlineTypeDAO;
import fr.bridavo.smis.vos.BeamlineTypeVO;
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
 * Abstract Entity bean implementation for the smis.beamline_type table
 * 
 *
 */
public abstract class BeamlineTypeAbstractEntityBean
    implements EntityBean 
{
    private static final Logger LOG = Logger.getLogger(BeamlineTypeAbstractEntityBean.class);
    
    /**
     * Called by setData after the cached object changes, so a subclass can record that the state
     * needs storing.
     */
    protected abstract void makeDirty();

    /**
     * Set by ejbCreate or ejbLoad and cleared by a successful ejbRemove, so it is null before
     * either has run.
     */
    private Long pk = null;
    private EntityContext ctx = null;
    /**
     * Never handed out directly: getData returns a copy, and setData copies into it.
     */
    private BeamlineTypeVO data;
        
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
            // Removal uses the pk field, so ejbLoad or ejbCreate must have run first; the fields
            // are cleared only when the DAO call succeeds, which is why the error log can still
            // print data.
            BeamlineTypeDAO.getInstance().remove(pk);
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
            // The key comes from the context rather than the pk field because the container can
            // move a pooled instance to another row; a missing row raises NoSuchEntityException,
            // which tells the container the entity is gone.
            data = BeamlineTypeDAO.getInstance().load((Long)ctx.getPrimaryKey());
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
            // If load throws, pk still holds the previous row's key, because the assignment is
            // reached only after a successful load.
            LOG.error("ejbLoad: could not load object with pk="+pk, e);
            throw new EJBException("Could not load object from DB: "+e.getMessage());
        }
    }

    public void ejbStore() throws EJBException, java.rmi.RemoteException
    {
        try {
            // Catching Throwable turns any failure, runtime errors included, into an EJBException,
            // which the container treats as a system error.
            BeamlineTypeDAO.getInstance().store(data, false);
            if (LOG.isDebugEnabled()) {
                LOG.debug("ejbStore: stored following data"+MISBeanUtils.beanToString(data));
            }
        }
        catch (Throwable t) {
            LOG.error("ejbStore: could not store data="+MISBeanUtils.beanToString(data), t);
            throw new EJBException("Could not store object to DB: "+t.getMessage());
        }
    }

    public Long ejbFindByPrimaryKey(Long pk) throws FinderException
    {
        // A null key fails as ObjectNotFoundException, the finder error for a missing entity,
        // rather than reaching the DAO.
        if (pk==null) {
            LOG.error("ejbFindByPrimaryKey: pk is null");
            throw new ObjectNotFoundException("Primary key is null");
        }
        try {
            // The DAO only confirms that the key exists; the caller's own key is returned for the
            // container to wrap.
            Long foundPk = BeamlineTypeDAO.getInstance().findByPK(pk);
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

    public Long ejbFindByCode(String code) throws FinderException
    {
        if (code==null) {
            LOG.error("ejbFindByCode: code is null");
            throw new ObjectNotFoundException("Code is null");
        }
        try {
            Long pk = BeamlineTypeDAO.getInstance().findByCode(code);
            if (pk==null) {
                LOG.error("ejbFindByCode: No beamline found with code="+code);
                throw new ObjectNotFoundException("No beamline found with code="+code);
            }
            return pk;
        }
        catch (SQLException e) {
            LOG.error("ejbFindByCode: could not find beamline with code="+code, e);
            throw new FinderException("Could not find beamline in DB: "+e.getMessage());
        }
    }

    public Collection ejbFindAll(boolean includeObsoletes) throws FinderException
    {
        try {
            Collection res = BeamlineTypeDAO.getInstance().findAll(includeObsoletes);
            // An empty result is returned as it is, and only a debug line records it.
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

    public Long ejbCreate(BeamlineTypeVO data) throws CreateException, VOValidateException
    {
        try {
            // Insertion works on a copy, so nothing the DAO does to its argument reaches the
            // caller; the object the DAO returns becomes the cache and supplies the new key.
            BeamlineTypeVO dataCopy = (BeamlineTypeVO)MISBeanUtils.newBeanInstance(data);
            this.data = BeamlineTypeDAO.getInstance().create(dataCopy);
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
    
    public BeamlineTypeVO getData()
    {
        try {
            // Returns a fresh copy, so callers can change the cached row only through setData.
            return (BeamlineTypeVO) MISBeanUtils.newBeanInstance(data);
        } 
        catch (Exception e) {
            LOG.error("getData: can not copy value object",e);
            throw new EJBException("the beans value object could not be copied",e);
        }
    }
    
    public void setData(BeamlineTypeVO data, boolean checkUniqueness) throws VOValidateException
    {
        MISCheckUtils.assertParam(data,"data");
        // A value object without a key is taken as meant for this entity and gains its key, which
        // also changes the caller's object. Example: with pk 5, a null key becomes 5, while a key
        // of 7 throws VOValidateException, so setData cannot retarget the bean.
        if (data.getPk()==null) {
            data.setPk(pk);
        }
        else {
            if (!data.getPk().equals(pk)) {
                LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: "+data.getPk()+"!="+pk);
                throw VOValidateException.getStdMsgException("pk","vo.errors.modified");
            }
        }
        // Validation and completion run before anything is copied, so a VOValidateException leaves
        // the cache untouched.
        BeamlineTypeDAO.getInstance().checkAndCompleteData(data, false, checkUniqueness);
        try {
            MISBeanUtils.copyBeanProperties(data, this.data);
            // Reached only after a successful copy, so a failed copy never marks the bean dirty.
            makeDirty();
        }
        catch (Exception e) {
            LOG.error("setData: can not copy value object",e);
            throw new EJBException("the passed value object could not be copied",e);
        }
    }
    
    public Long getPk() { return pk; }
}
