/*
 * Concrete recurring holiday entity bean that adds a dirty flag on top of the abstract bean, so
 * database writes happen only after a change. The parent's setData raises the flag through
 * makeDirty, and ejbLoad clears it after reloading. ejbStore writes through the parent and clears
 * the flag, but only when it was set. The remaining lifecycle methods pass straight to the parent.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.RecurringHolidayVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * EJB Entity Bean : Implementation of a recurring holiday
 * 
 */
public class RecurringHolidayEntity extends RecurringHolidayAbstractEntityBean implements EntityBean {

  // ----------------------------------------------------------------------------
  // Dirty Flag Methods - DON'T TOUCH THESE !
  // ----------------------------------------------------------------------------
  public boolean isModified() {
    // Public so the flag can be read, but only makeDirty and makeClean change it.
    return dirty;
  }

  protected void makeDirty() {
    dirty = true;
  }

  protected void makeClean() {
    dirty = false;
  }

  /**
   * Starts false for each instance, so the first ejbStore after ejbCreate does not write the
   * freshly inserted row again.
   */
  private boolean dirty = false;

  // ----------------------------------------------------------------------------
  // EJB METHODS
  // ----------------------------------------------------------------------------

  // ---------------------------------------------------------------
  // ejbPostCreate
  // ---------------------------------------------------------------
  public void ejbPostCreate(RecurringHolidayVO data) {
  }

  // ---------------------------------------------------------------
  // ejbLoad
  // ---------------------------------------------------------------
  public void ejbLoad() throws EJBException, RemoteException {

    // If the parent reload throws, makeClean is skipped and the flag keeps its previous value.
    super.ejbLoad();

    // freshly loaded data is clean
    makeClean();
  }

  // ---------------------------------------------------------------
  // ejbStore
  // ---------------------------------------------------------------
  public void ejbStore() throws EJBException, RemoteException {

    // Skips the DAO entirely when nothing changed since the last load or store. makeClean runs
    // only after a successful write, so a failed store leaves the bean dirty for the next
    // ejbStore.
    if (isModified()) {
      super.ejbStore();
      makeClean();
    }
  }

  // ---------------------------------------------------------------
  // ejbActivate
  // ---------------------------------------------------------------
  public void ejbActivate() throws EJBException, RemoteException {

    // super class handles generic data
    super.ejbActivate();
  }

  // ---------------------------------------------------------------
  // ejbPassivate
  // ---------------------------------------------------------------
  public void ejbPassivate() throws EJBException, RemoteException {

    // super class handles generic data
    super.ejbPassivate();
  }

  // ---------------------------------------------------------------
  // setEntityContext
  // ---------------------------------------------------------------
  public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {

    // super class handles generic method
    super.setEntityContext(ctx);
  }

  // ---------------------------------------------------------------
  // unsetEntityContext
  // ---------------------------------------------------------------
  public void unsetEntityContext() throws EJBException, RemoteException {

    // super class handles generic method
    super.unsetEntityContext();
  }

  // ---------------------------------------------------------------
  // ejbRemove
  // ---------------------------------------------------------------
  public void ejbRemove() throws EJBException, RemoteException, RemoveException {

    // super class handles marking as deleted
    super.ejbRemove();
  }
}
