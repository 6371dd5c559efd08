package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Local entity that wrappers of access to online table.
 * This class contains the real EJB implementations.
 * This permit to profit of all access functionalities implemented by
 * ExpSessionEnvironmentAbstractEntityBean but
 * overriding some methods from it to add some dirty control.
 */
public class ExpSessionEnvironmentEntity extends ExpSessionEnvironmentAbstractEntityBean implements EntityBean
  {
    /**
     * True when setData has run since the last load or successful store.
     */
    public boolean isModified()
      {
        return this.dirty;
      }

    protected void makeDirty()
      {
        this.dirty = true;
      }
    
    protected void makeClean() 
      {
        this.dirty = false;
      }

    /**
     * Set by setData. Cleared after every load and after every successful store.
     */
    private boolean dirty = false;

    /**
     * Nothing to do after creation.
     */
     public void ejbPostCreate(ExpSessionEnvironmentVO data) 
       {
       }
     
     /**
      *
      * Completed to reset the dirty.
      * @see javax.ejb.EntityBean#ejbLoad()
      */
     public void ejbLoad() throws EJBException, RemoteException 
       {
         super.ejbLoad();
         // Freshly loaded data matches the database, so a following ejbStore writes nothing.
         makeClean();
       }
     
    /**
     * The difference with the abstract class is here.
     * The abstract class does not have any dirty control so the
     * store is systematic. This class has a dirty. The store is done only
     * if the instance is dirty.
     * @see javax.ejb.EntityBean#ejbStore()
     */
     public void ejbStore() throws EJBException, RemoteException
       {
         // A clean instance costs no database write. Only changes made through setData lead to a
         // store.
         if (this.isModified()) 
           {
             super.ejbStore();
             // The flag is cleared only after super.ejbStore returns. If the store throws, the
             // instance stays dirty.
             makeClean();
           }
       }
       
     public void ejbActivate() throws EJBException, RemoteException
       {
         super.ejbActivate();
       }
     
     public void ejbPassivate() throws EJBException, RemoteException
       {
         super.ejbPassivate();
       }
     
     public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException
       {
         super.setEntityContext(ctx);
       }
     
     public void unsetEntityContext() throws EJBException, RemoteException
       {
         super.unsetEntityContext();
       }
     
     public void ejbRemove() throws EJBException, RemoteException, RemoveException
       {
         super.ejbRemove();
       }
     
  }
