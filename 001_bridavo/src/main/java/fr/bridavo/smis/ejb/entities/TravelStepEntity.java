package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.TravelStepVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * <p>
 * Entity Bean: TravelStep.
 * </p>
 * Tracks whether the cached state was changed, so that ejbStore only
 * writes the data to DB when it was modified.
 *
 */
public class TravelStepEntity extends TravelStepAbstractEntityBean implements EntityBean {

    /**
     * The container creates instances through this no-argument constructor.
     */
    public TravelStepEntity() {}

    /**
     * indicator of the cached state; true if not "clean"
     */
    public boolean isModified() {
        return this.dirty;
    }

    /**
     * marks (flags) cached state as changed
     */
    protected void makeDirty() {
        this.dirty = true;
    }

    /**
     * marks (flags) cached state as "clean" (unchanged)
     */
    protected void makeClean() {
        this.dirty = false;
    }

    // indicator of the cached state; true if not "clean"
    private boolean dirty = false;

    /**
     * Nothing is flagged dirty after create, because ejbCreate already inserted the row.
     */
    public void ejbPostCreate(final TravelStepVO data) {
        // nothing
    }

    /**
     * Just loaded, so the cache matches the DB and needs no write.
     */
    public void ejbLoad() throws EJBException, RemoteException {
        super.ejbLoad();
        this.makeClean();
    }

    public void ejbStore() throws EJBException, RemoteException {
        // Skips the DB write when nothing changed. The flag is cleared only after a successful
        // store, so a failed store leaves it set.
        if (this.isModified()) {
            super.ejbStore();
            this.makeClean();
        }
    }

    public void ejbActivate() throws EJBException, RemoteException {
        super.ejbActivate();
    }

    public void ejbPassivate() throws EJBException, RemoteException {
        super.ejbPassivate();
    }

    public void setEntityContext(final EntityContext ctx) throws EJBException, RemoteException {
        super.setEntityContext(ctx);
    }

    public void unsetEntityContext() throws EJBException, RemoteException {
        super.unsetEntityContext();
    }

    public void ejbRemove() throws EJBException, RemoteException, RemoveException {
        super.ejbRemove();
    }

}
