/*
 * Backs one ExpSessionEnvironment row as an EJB 2.x bean-managed entity, and every database read,
 * write, insert, lookup and delete goes through the ExpSessionEnvironmentDAO singleton. The
 * container drives it. setEntityContext supplies the context, and ejbCreate or ejbLoad then fill
 * the pk and data fields. Callers read and change the row through getData and setData, ejbStore
 * writes data back, and ejbRemove deletes the row and clears both fields. setData only edits the
 * held value object and then calls makeDirty, so the concrete subclass decides whether ejbStore
 * actually writes. SQL failures become the EJB exception that suits each callback.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.dao.ExpSessionEnvironmentDAO;
import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.sql.SQLException;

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
 * Local entity that wrappers of access to online table.
 * This abstract class implements all accesses (i.e. get/set/create/find/remove).
 * The class ExpSessionEnvironmentEntity overrides this class
 * to implement the dirty control.
 * The class ExpSessionEnvironmentEntity is the true local entity bean.
 */
public abstract class ExpSessionEnvironmentAbstractEntityBean implements EntityBean
    {
      /** logger */
      private  static final Logger  LOG = Logger.getLogger(ExpSessionEnvironmentAbstractEntityBean.class);
      
      /**
       * Key of the current row, taken from the value object in ejbLoad and ejbCreate and reset to
       * null by ejbRemove; setData checks incoming value objects against it.
       */
      private Long  pk = null;

      /**
       * Context supplied by the container; ejbLoad reads the key to load from it, so it must be
       * set before ejbLoad runs.
       */
      private EntityContext ctx = null;
      
      /**
       * Held value object; setData copies properties into it and ejbStore writes it, while getData
       * returns a newBeanInstance result built from it instead of this reference.
       */
      private ExpSessionEnvironmentVO data;

      /**
       * Hook that setData calls after the held value object has been updated, so the
       * implementation can record that the row needs writing.
       */
      protected abstract void makeDirty();

      public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
        this.ctx = ctx;
      }

      public void unsetEntityContext() throws EJBException, RemoteException {
        this.ctx = null;
      }

      public void ejbRemove() throws RemoveException,EJBException, RemoteException {
        try 
          {
            // Deletes by the key held in the field, not the context key; pk and data are cleared
            // only after the DAO call returns, so on SQLException they keep their values for the
            // error log.
            ExpSessionEnvironmentDAO.getInstance().remove(this.pk);
            if (LOG.isDebugEnabled())  
              {
                LOG.debug("ejbRemove: marked record as deleted with pk=" + this.pk);
              }    
            this.pk = null;
            this.data = null;
          } 
        catch (SQLException e) 
          {
            LOG.error("ejbRemove: could not delete object " + MISBeanUtils.beanToString(this.data), e);
            throw new RemoveException("Could not delete object in DB: " + e.getMessage());
          }
      }

      public void ejbActivate() throws EJBException, RemoteException 
        {
        }

      public void ejbPassivate() throws EJBException, RemoteException 
        {
        }

      public void ejbLoad() throws EJBException, RemoteException
        {
          try 
            {
              // The key comes from the context rather than the pk field, because the container may
              // reuse a pooled instance for a different identity before loading it.
              this.data = ExpSessionEnvironmentDAO.getInstance().load((Long) this.ctx.getPrimaryKey());
              // A missing row becomes NoSuchEntityException, a system exception telling the
              // container the entity no longer exists, instead of leaving data null.
              if (this.data == null) 
                {
                  LOG.error("ejbLoad: Could not load object for pk=" + this.ctx.getPrimaryKey().toString());
                  throw new NoSuchEntityException("Could not load object for pk="  + this.ctx.getPrimaryKey().toString());
                }
              this.pk = this.data.getPk();
              if (LOG.isDebugEnabled())
                {
                  LOG.debug("ejbLoad: loaded following data" + MISBeanUtils.beanToString(this.data));
                }
            } 
          catch (SQLException e) 
            {
              LOG.error("ejbLoad: could not load object with pk=" + this.pk, e);
              throw new EJBException("Could not load object from DB: " + e.getMessage());
            }
        }

      public void ejbStore() throws EJBException, RemoteException
        {
          try 
            {
              // Writes unconditionally, and any Throwable from the DAO, not only SQLException, is
              // reported to the container as EJBException.
              ExpSessionEnvironmentDAO.getInstance().store(this.data);
              if (LOG.isDebugEnabled())
                {
                  LOG.debug("ejbStore: stored following data" + MISBeanUtils.beanToString(this.data));
                }
            } 
          catch (Throwable t)
            {
              LOG.error("ejbStore: could not store data=" + MISBeanUtils.beanToString(this.data), t);
              throw new EJBException("Could not store object to DB: " + t.getMessage());
            }
        }

      public Long ejbFindByPrimaryKey(Long pk) throws FinderException 
        {
          // A null key is rejected as ObjectNotFoundException before the DAO is touched.
          if (pk == null) 
            {
              LOG.error("ejbFindByPrimaryKey: pk is null");
              throw new ObjectNotFoundException("Primary key is null");
            }
          try 
            {
              // The container uses the returned key, not the argument, as the entity identity; a
              // null result means no row and becomes ObjectNotFoundException, while SQL errors
              // become a plain FinderException.
              Long result = ExpSessionEnvironmentDAO.getInstance().findByPK(pk);
              if (result == null) 
                {
                  LOG.error("ejbFindByPrimaryKey: No object found with pk=" + pk.toString());
                  throw new ObjectNotFoundException("No object found with pk=" + pk.toString());
                }
              return result;
            } 
          catch (SQLException e) 
            {
              LOG.error("ejbFindByPrimaryKey: could not find object with pk=" + pk, e);
              throw new FinderException("Could not find object in DB: " + e.getMessage());
            }
        }

      /**
       * Single-entity finder: it returns one environment key for an experiment session key, with
       * null from the DAO treated as not found, just like the primary key finder.
       */
      public Long ejbFindByExpSession(Long expSessionPk) throws FinderException 
        {
          if (expSessionPk == null) 
            {
              LOG.error("ejbFindByExpSession: expSessionPk is null");
              throw new ObjectNotFoundException("ExpSession primary key is null");
            }
          try 
            {
              Long result = ExpSessionEnvironmentDAO.getInstance().findByExpSession(expSessionPk);
              if (result == null) 
                {
                  LOG.error("ejbFindByExpSession: No object found with expSessionPk=" + expSessionPk.toString());
                  throw new ObjectNotFoundException("No object found with expSessionPk=" + expSessionPk.toString());
                }
              return result;
            }
          catch (SQLException e) 
            {
              LOG.error("ejbFindByExpSession: could not find object with pk=" + expSessionPk, e);
              throw new FinderException("Could not find object in DB: " + e.getMessage());
            }
        }

      public Long ejbCreate(ExpSessionEnvironmentVO data) throws CreateException, VOValidateException
        {
          try 
            {
              // The DAO receives the newBeanInstance result rather than the caller's object, and
              // the object it returns becomes data, carrying the generated pk.
              ExpSessionEnvironmentVO dataCopy = (ExpSessionEnvironmentVO) MISBeanUtils.newBeanInstance(data);
              this.data = ExpSessionEnvironmentDAO.getInstance().create(dataCopy);
              if (LOG.isDebugEnabled())
                {
                  LOG.debug("ejbCreate: inserted data=" + MISBeanUtils.beanToString(this.data));
                }
              // The returned pk is what the container uses as this entity's key.
              this.pk = this.data.getPk();
              return this.pk;
            } 
          catch (SQLException e) 
            {
              LOG.error("ejbCreate: could not create object " + MISBeanUtils.beanToString(data), e);
              throw new CreateException("Could not create object in DB: " + e.getMessage());
            } 
          catch (VOValidateException e) 
            {
              // Validation errors are rethrown unchanged so callers keep the detail. This clause
              // must stay before the Exception clause, which turns anything else, such as a failed
              // value object copy, into EJBException.
              LOG.error("ejbCreate: could not validate object " + MISBeanUtils.beanToString(data), e);
              throw e;
            } 
          catch (Exception e) 
            {
              LOG.error("ejbCreate: can not copy value object", e);
              throw new EJBException("the beans value object could not be copied", e);
            }
        }
    
      public ExpSessionEnvironmentVO getData()
        {
          try 
            {
              // Callers get the newBeanInstance result rather than the bean's own data reference;
              // a failure here surfaces as EJBException.
              return (ExpSessionEnvironmentVO) MISBeanUtils.newBeanInstance(this.data);
            } 
          catch (Exception e)
            {
              LOG.error("getData: can not copy value object", e);
              throw new EJBException("the beans value object could not be copied", e);
            }
        }
        
      public void setData(ExpSessionEnvironmentVO data) throws VOValidateException
        {
          MISCheckUtils.assertParam(data, "data");
          // Example: with bean pk 42, a value object with a null pk is given 42, which changes the
          // caller's object. One with pk 42 passes, and one with pk 7 is rejected on pk with
          // vo.errors.modified before anything is copied.
          if (data.getPk() == null) 
            {
              data.setPk(this.pk);
            } 
          else if (!data.getPk().equals(this.pk)) 
            {
               LOG.error("setData: the pk of the value object is not the same as the pk of the EJB: " + data.getPk() + "!=" + this.pk);
               throw VOValidateException.getStdMsgException("pk", "vo.errors.modified");
            }
          // Runs on the caller's object before the copy, so an exception here leaves data
          // unchanged and the bean not marked dirty.
          ExpSessionEnvironmentDAO.getInstance().checkAndCompleteData(data, false);
          try 
            {
              MISBeanUtils.copyBeanProperties(data, this.data);
              // Marked dirty only after the copy returns; if the copy throws, EJBException is
              // raised without calling makeDirty.
              makeDirty();
            } 
          catch (Exception e) 
            {
              LOG.error("setData: can not copy value object", e);
              throw new EJBException("the passed value object could not be copied", e);
            }
         }
         
      /**
       * Null until ejbLoad or ejbCreate has run, and null again after ejbRemove.
       */
      public Long getPk()
        {
        return this.pk;
        }
    }
