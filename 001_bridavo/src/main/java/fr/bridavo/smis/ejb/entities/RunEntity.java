package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.RunVO;

import javax.ejb.EJBException;
import javax.ejb.EntityContext;

/**
 * <p>
 * This class implements EJB callbacks to handle the "dirty" state of
 * the bean.
 */
public class RunEntity extends RunAbstractEntityBean implements javax.ejb.EntityBean {

  /**
   * bean is dirty / modified 
   */
  private boolean dirty = false;
    
  /**
   * Returns whether the bean has been modified or not.
   */
  public boolean isModified() {
    return this.dirty;
  }

  /**
   * EJB is dirty callback method.
   */
  protected void makeDirty() {
    this.dirty = true;
  }
            
  /**
   * EJB is clean callback method.
   */
  protected void makeClean() {
    this.dirty = false;
  }
            
  /**
   * EJB post create method.
   */
  public void ejbPostCreate(RunVO data) {
  }

  /**
   * EJB lifecycle method.
   */
  public void ejbLoad() throws EJBException, java.rmi.RemoteException {
    super.ejbLoad();
    // Freshly loaded data matches the database, so any earlier modification flag is discarded.
    this.makeClean();
  }
    
  /**
   * EJB lifecycle method.
   */
  public void ejbStore() throws EJBException, java.rmi.RemoteException {
    // The database write is skipped unless setData changed the data. ejbCreate does not set the
    // flag, since the DAO create has already written the row.
    if (isModified()) {
      super.ejbStore();
      // Cleared only after a successful store. If super.ejbStore throws, the bean stays dirty.
      this.makeClean();
    }
  }
    
  /**
   * EJB lifecycle method.
   */
  public void ejbActivate() throws EJBException, java.rmi.RemoteException {
    super.ejbActivate();
  }
    
  /**
   * EJB lifecycle method.
   */
  public void ejbPassivate() throws EJBException, java.rmi.RemoteException {
    super.ejbPassivate();
  }
        
  /**
   * EJB lifecycle method.
   */  
  public void setEntityContext(EntityContext ctx) throws EJBException, java.rmi.RemoteException {
    super.setEntityContext(ctx);
  }
    
  /**
   * EJB lifecycle method.
   */  
  public void unsetEntityContext() throws EJBException, java.rmi.RemoteException {
    super.unsetEntityContext();
  }
    
  /**
   * EJB lifecycle method.
   */  
  public void ejbRemove() throws EJBException, java.rmi.RemoteException, javax.ejb.RemoveException {
    super.ejbRemove();
  }
    
}
