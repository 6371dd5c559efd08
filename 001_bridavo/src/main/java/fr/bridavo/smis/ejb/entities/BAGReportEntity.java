/*
 * Concrete entity bean that adds a dirty flag to the abstract bean, so container store calls reach
 * the database only after setData changed the data. ejbLoad clears the flag after reading,
 * ejbStore writes and clears it only when it is set, and the other lifecycle methods just
 * delegate.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.BAGReportVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public class BAGReportEntity
        extends BAGReportAbstractEntityBean
        implements EntityBean {

    // -------------------------------------------------------------------------
    // Methods needed for persistence management
    // -------------------------------------------------------------------------

    public boolean isModified() {
        return dirty;
    }

    protected void makeDirty() {
        this.dirty = true;
    }

    protected void makeClean() {
        this.dirty = false;
    }

    /**
     * Set by makeDirty, which setData calls, and false after every load or successful store.
     */
    private boolean dirty = false;

    // -------------------------------------------------------------------------
    // EJB LifeCycle
    // -------------------------------------------------------------------------

    public void ejbPostCreate(BAGReportVO data, boolean isSubmitAction) {
        // Nothing to do here
    }

    @Override
    public void ejbLoad()
            throws EJBException, RemoteException {
        super.ejbLoad();
        // Cleared after loading so that data just read is not written back.
        makeClean();
    }

    @Override
    public void ejbStore()
            throws EJBException, RemoteException {
        // For example: load then store skips the DAO; load, setData, store writes once, and a
        // second store skips it.
        if (isModified()) {
            super.ejbStore();
            makeClean();
        }
    }

    public void ejbActivate()
            throws EJBException, RemoteException {
        super.ejbActivate();
    }

    public void ejbPassivate()
            throws EJBException, RemoteException {
        super.ejbPassivate();
    }

    public void setEntityContext(EntityContext ctx)
            throws EJBException, RemoteException {
        super.setEntityContext(ctx);
    }

    public void unsetEntityContext()
            throws EJBException, RemoteException {
        super.unsetEntityContext();
    }

    @Override
    public void ejbRemove()
            throws EJBException, RemoteException, RemoveException {
        super.ejbRemove();
    }

}
