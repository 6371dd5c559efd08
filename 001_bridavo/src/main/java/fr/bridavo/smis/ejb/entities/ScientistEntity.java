package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ScientistVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public class ScientistEntity extends ScientistAbstractEntityBean implements EntityBean {

    /**
     * @return <code>true</code> if the data is dirty
     */
    public boolean isModified() {
        return dirty;
    }
    
    /**
     * Makes the data dirty. Called by methods such as <code>setData</code>.
     */
    protected void makeDirty() {
        dirty = true;
    }
    
    /**
     * Makes the data clean. This includes setting the modified flag to false.
     */
    protected void makeClean() {
        dirty = false;
    }
    
    /** <code>true</code> if the data is dirty */
    private boolean dirty = false;
    
    /**
     * Post-create callback for the new EJB with the given data.
     */
    public void ejbPostCreate (ScientistVO data, boolean ignoreChecks) {
        // do nothing more, everything was already done by the superclass, see
        // ScientistAbstractEntityBean.ejbPostCreate
        /* empty */
    }

    /**
     * Post-create callback for the new EJB with the given data and former pk.
     */
    public void ejbPostCreate (ScientistVO data, Long formerPk, boolean ignoreChecks) {
        // do nothing more, everything was already done by the superclass, see
        // ScientistAbstractEntityBean.ejbPostCreate
        /* empty */
    }
    
    /** @see ScientistAbstractEntityBean#ejbLoad() */
    public void ejbLoad () throws EJBException, RemoteException {
        super.ejbLoad();
        // Data just read from the database is in sync, so the flag is cleared after the superclass
        // load.
        makeClean();
    }
    
    public void ejbStore () throws EJBException, RemoteException {
        // The superclass store runs only when something was marked dirty, so unchanged data causes
        // no update.
        if (isModified()) {
            super.ejbStore();
            // This is reached only if the store succeeded. A failed store leaves the flag set, and
            // the next store tries again.
            makeClean();
        }
    }
    
    /** @see javax.ejb.EntityBean#ejbActivate() */
    public void ejbActivate() throws EJBException, RemoteException {
        super.ejbActivate();
    }
    
    /** @see javax.ejb.EntityBean#ejbPassivate() */
    public void ejbPassivate() {
        /* empty */
    }

    /**
     * Called by the container to set the context of this bean.
     */
    public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
        super.setEntityContext(ctx);
    }

    /**
     * Called by the container to remove the context of this bean.
     */
    public void unsetEntityContext() throws EJBException, RemoteException {
        super.unsetEntityContext();
    }

    /**
     * Called by the container to remove this entity beans.
     */
    public void ejbRemove() throws EJBException, RemoteException, RemoveException {
        // Removal is entirely delegated to the superclass, and any RemoveException it raises
        // propagates unchanged.
        super.ejbRemove();
    }
}
