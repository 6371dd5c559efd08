/*
 * Concrete publication entity bean that adds a dirty flag to the abstract persistence logic:
 * setData sets it via makeDirty, ejbLoad clears it after reading, and ejbStore writes only while
 * it is set. The other callbacks delegate straight to the superclass.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.PublicationVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public class PublicationEntity
        extends PublicationAbstractEntityBean
        implements EntityBean {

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
     * Starts false, so a newly created instance is not written again; ejbCreate already inserted
     * it.
     */
    private boolean dirty = false;

    public void ejbPostCreate(PublicationVO data) {
    }

    public void ejbLoad() throws EJBException, RemoteException {
        super.ejbLoad();
        makeClean();
    }

    public void ejbStore() throws EJBException, RemoteException {
        if (isModified()) {
            super.ejbStore();
            // Runs only after a store that did not throw, so a failed write keeps the flag set.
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
