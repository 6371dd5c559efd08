/*
 * Bean-managed persistence for one publication record. Each container callback delegates to the
 * PublicationDAO singleton and keeps the record's value object in data: ejbCreate or ejbLoad fills
 * data and pk, getData and setData exchange value objects with clients, and ejbStore writes data
 * back. Several finders pass their criteria straight to the DAO and return its collection. Writes
 * are gated through the abstract makeDirty hook that setData calls, and database failures are
 * logged and rethrown as the exception type each callback may throw.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.PublicationDAO;
import fr.bridavo.smis.vos.PublicationVO;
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

public abstract class PublicationAbstractEntityBean implements EntityBean {

    private static final Logger LOG = Logger.getLogger(PublicationAbstractEntityBean.class);

    /**
     * Key of the publication this instance represents; set by ejbCreate and ejbLoad, cleared by
     * ejbRemove, and checked against incoming value objects in setData.
     */
    private Long pk = null;

    /**
     * Used only by ejbLoad to learn which key the container wants loaded.
     */
    private EntityContext ctx = null;

    private PublicationVO data;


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
     * On an SQL error the reset lines are skipped, so pk and data keep their values and a
     * RemoveException with the SQL message goes to the container.
     */
    public void ejbRemove() throws RemoveException, EJBException, RemoteException {
        try {
        	PublicationDAO.getInstance().remove(pk);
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
            // The key is taken from the context, not the pk field, since a pooled instance may be
            // reassigned to another entity before loading.
            data = PublicationDAO.getInstance().load((Long) ctx.getPrimaryKey());
            // NoSuchEntityException is a runtime exception, so it passes through the SQLException
            // catch below untouched.
            if (data == null) {
                LOG.error("ejbLoad: Could not load object for pk=" + ctx.getPrimaryKey().toString());
                throw new NoSuchEntityException("Could not load object for pk=" + ctx.getPrimaryKey().toString());
            }
            // pk is taken from the loaded data so setData compares against the record actually
            // loaded.
            pk = data.getPk();
            if (LOG.isDebugEnabled()) LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(data));
        } catch (SQLException e) {
            LOG.error("ejbLoad: could not load object with pk=" + pk, e);
            throw new EJBException("Could not load object from DB: " + e.getMessage());
        }
    }

    /**
     * Any Throwable from the DAO becomes an EJBException with only its message; the cause itself
     * goes to the log.
     */
    public void ejbStore() throws EJBException, RemoteException {
        try {
        	PublicationDAO.getInstance().store(data);
            if (LOG.isDebugEnabled()) LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(data));
        } catch (Throwable t) {
            LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(data), t);
            throw new EJBException("Could not store object to DB: " + t.getMessage());
        }
    }

    /* Find methods */

    public Long ejbFindByPrimaryKey(Long pk) throws FinderException {
        // A null key is reported as not found without a database call.
        if (pk == null) {
            LOG.error("ejbFindByPrimaryKey: pk is null");
            throw new ObjectNotFoundException("Primary key is null");
        }
        try {
            Long foundPk = PublicationDAO.getInstance().findByPK(pk);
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
     * Both arguments, includeDeleted among them, go to the DAO unchanged; no matches is logged at
     * debug level and returned as an empty collection.
     */
    public Collection ejbFindByDescription(String description, boolean includeDeleted)
            throws FinderException {
        try {
            Collection res = PublicationDAO.getInstance().findByDescription(description, includeDeleted);

            if (res.size() == 0) {
                LOG.debug("ejbFindByDescription: No objects found");
            }
            return res;

        } catch (SQLException e) {
            LOG.error("ejbFindByDescription: could not find object", e);
            throw new FinderException("Could not find object in DB: " + e.getMessage());
        }
    }

    /**
     * Follows the same pattern as the other finders: the DAO result is returned as is, empty
     * results are only logged, and SQL errors become FinderException.
     */
    public Collection ejbFindByUser(Long userPk)
            throws FinderException {
        try {
            Collection res = PublicationDAO.getInstance().findByUserPK(userPk);

            if (res.size() == 0) {
                LOG.debug("ejbFindByUser: No objects found");
            }
            return res;

        } catch (SQLException e) {
            LOG.error("ejbFindByUser: could not find object", e);
            throw new FinderException("Could not find object in DB: " + e.getMessage());
        }
    }

    /**
     * The report key is forwarded to the DAO without a null check here.
     */
    public Collection ejbFindByBAGReport(Long BAGReportPk)
            throws FinderException {
        try {
            Collection res = PublicationDAO.getInstance().findByBAGReportPK(BAGReportPk);

            if (res.size() == 0) {
                LOG.debug("ejbFindByBAGReport: No objects found");
            }
            return res;

        } catch (SQLException e) {
            LOG.error("ejbFindByBAGReport: could not find object", e);
            throw new FinderException("Could not find object in DB: " + e.getMessage());
        }
    }

    /**
     * The key array is passed to the DAO as given; no null or empty check happens in this method.
     */
    public Collection ejbFindByPks(Long[] pks)
            throws FinderException {
        try {
            Collection res = PublicationDAO.getInstance().findByPks(pks);

            if (res.size() == 0) {
                LOG.debug("ejbFindByPks: No publications found!");
            }
            return res;

        } catch (SQLException e) {
            LOG.error("ejbFindByPks: could not find object", e);
            throw new FinderException("Could not find object in DB: " + e.getMessage());
        }
    }

    /* create method */

    public Long ejbCreate(PublicationVO data)
            throws CreateException,
            VOValidateException {
        // Order matters: build a VO from the caller's, insert it, cache the DAO's result, then
        // read pk from it; that key is what the container binds to the new entity.
        try {
            // create copy of VO
            PublicationVO dataCopy = (PublicationVO) MISBeanUtils.newBeanInstance(data);
            // insert into DB
            this.data = PublicationDAO.getInstance().create(dataCopy);
            if (LOG.isDebugEnabled()) LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));

            // retrieve pk and set it to bean
            pk = this.data.getPk();

            return pk;
        } catch (SQLException e) {
            // Logs the caller's argument because this.data may still be unassigned when the insert
            // fails.
            LOG.error("ejbCreate: could not create object " + MISBeanUtils.beanToString(data), e);
            throw new CreateException("Could not create object in DB: " + e.getMessage());
        } catch (VOValidateException e) {
            LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
            throw e;
        } catch (Exception e) {
            // Remaining exceptions, such as those from MISBeanUtils.newBeanInstance, are wrapped
            // as a system exception.
            LOG.error("ejbCreate: can not copy value object", e);
            throw new EJBException("the beans value object could not be copied", e);
        }
    }

    /* getter and setter for value object*/

    public PublicationVO getData() {
        // Returns the object built by MISBeanUtils.newBeanInstance from data rather than the
        // cached field.
        try {
        	    return (PublicationVO) MISBeanUtils.newBeanInstance(data);
        } catch (Exception e) {
            LOG.error("getData: can not copy value object", e);
            throw new EJBException("the beans value object could not be copied", e);
        }
    }

    /**
     * Accepts only a VO with null pk or the bean's own pk, writing the bean's pk into a null one.
     * With bean pk 42, pk 7 is rejected with vo.errors.modified and a null pk becomes 42.
     */
    public void setData(PublicationVO data) throws VOValidateException {
        MISCheckUtils.assertParam(data, "data");

        // check if pk is consistent
        if (data.getPk() == null)
            data.setPk(this.pk);
        else if (!data.getPk().equals(this.pk)) {
            LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + this.pk);
            throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
        }

        // Called before the copy, so an exception here leaves data and the dirty flag unchanged.
        PublicationDAO.getInstance().checkAndCompleteData(data, false);
        try {
            MISBeanUtils.copyBeanProperties(data, this.data);
            // Only a completed copy marks the bean dirty, which is what the subclass's ejbStore
            // relies on to skip unchanged records.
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
