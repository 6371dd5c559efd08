/*
 * Concrete report entity bean that adds a change flag to the abstract bean, so the database is
 * written only after an edit. The parent's setData raises the flag through makeDirty, and ejbLoad
 * clears it after reloading. ejbStore writes through the parent and clears the flag, but only when
 * it was set. Every other lifecycle method defers to the parent unchanged.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ReportVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * EJB Entity Bean : Implementation of a report
 * 
 */
public class ReportEntity extends ReportAbstractEntityBean implements EntityBean {

  // ----------------------------------------------------------------------------
  // Dirty Flag Methods - DON'T TOUCH THESE !
  // ----------------------------------------------------------------------------
  public boolean isModified() {
    // Readable from outside, but only makeDirty and makeClean change the flag.
    return dirty;
  }

  protected void makeDirty() {
    dirty = true;
  }

  protected void makeClean() {
    dirty = false;
  }

  /**
   * False for each new instance, so the first ejbStore after ejbCreate does not write the
   * just-inserted row again.
   */
  private boolean dirty = false;

  // ----------------------------------------------------------------------------
  // EJB METHODS
  // ----------------------------------------------------------------------------

  // ---------------------------------------------------------------
  // ejbPostCreate
  // ---------------------------------------------------------------
  public void ejbPostCreate(ReportVO data) {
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

    // No DAO call at all when nothing changed since the last load or store. makeClean follows only
    // a successful write, so a failed store leaves the bean flagged and the next ejbStore tries
    // again.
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
