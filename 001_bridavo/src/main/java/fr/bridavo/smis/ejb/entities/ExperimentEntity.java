/*
 * Concrete experiment bean that adds a dirty flag to the abstract bean so database writes happen
 * only after a change: setData in the parent sets the flag through makeDirty, ejbLoad clears it
 * after reading, and ejbStore calls the parent's store only while it is set.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExperimentVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public class ExperimentEntity extends ExperimentAbstractEntityBean implements EntityBean {

    public boolean isModified() {
        return this.dirty;
    }

    protected void makeDirty() {
        this.dirty = true;
    }

    protected void makeClean() {
        this.dirty = false;
    }

    /**
     * Starts false and ejbCreate does not set it, so a freshly created bean is not written by
     * ejbStore until setData is called.
     */
    private boolean dirty = false;

    public void ejbPostCreate(ExperimentVO data) {
    }

    /**
     * Loads the entity-bean data from the data source.
     */
    public void ejbLoad() throws EJBException, RemoteException {
        super.ejbLoad();
        makeClean();
    }

    /**
     * Stores this entity-bean data inside the data source, only if it was modified.
     */
    public void ejbStore() throws EJBException, RemoteException {
        if (isModified()) {
            super.ejbStore();
            // Cleared only after the parent's store returns; if that throws, the flag stays set,
            // so a later ejbStore would write again.
            makeClean();
        }
    }

    public void ejbActivate() throws EJBException, RemoteException {
        super.ejbActivate();
    }

    public void ejbPassivate() throws EJBException, RemoteException {
        super.ejbPassivate();
    }

    public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
        super.setEntityContext(ctx);
    }

    public void unsetEntityContext() throws EJBException, RemoteException {
        super.unsetEntityContext();
    }

    public void ejbRemove() throws EJBException, RemoteException, RemoveException {
        super.ejbRemove();
    }
}
