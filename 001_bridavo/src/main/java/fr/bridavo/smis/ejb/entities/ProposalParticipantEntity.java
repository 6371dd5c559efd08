/*
 * Concrete entity bean that adds a dirty flag to the abstract bean, so the container's store
 * callback writes to the database only after setData has changed the data. ejbLoad clears the flag
 * after reloading, setData raises it through makeDirty, and ejbStore writes and clears it only
 * when it is set. The other callbacks delegate to the parent unchanged.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalParticipantVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * 
 * Proposal participant Entity bean
 */

public class ProposalParticipantEntity
        extends ProposalParticipantAbstractEntityBean
        implements EntityBean {

    // ----------------------------------------------------------------------
    // --- management of the dirty flag
    // ----------------------------------------------------------------------
    
    public boolean isModified() {
        return dirty;
    }
    /**
     * Called by the parent's setData after new values have been copied in.
     */
    protected void makeDirty() {
    	dirty=true;
    }
    protected void makeClean() {
    	dirty=false;
    }
    /**
     * Starts false, so right after ejbCreate no store is pending because the row was just
     * inserted.
     */
    private boolean dirty=false;


    // ----------------------------------------------------------------------
    // --- EJB Callback Methods
    // ----------------------------------------------------------------------

    /**
     * Required by the EJB container after create; nothing to do.
     */
    public void ejbPostCreate(ProposalParticipantVO data) {
    }


    /**
     * @see ProposalParticipantAbstractEntityBean#ejbLoad
     * @see javax.ejb.EntityBean#ejbLoad
     */
    public void ejbLoad()
            throws EJBException, RemoteException {
        super.ejbLoad();
        // Freshly loaded data matches the database, so any earlier pending flag is dropped.
        makeClean();
    }


    /**
     * @see ProposalParticipantAbstractEntityBean#ejbStore
     * @see javax.ejb.EntityBean#ejbStore
     */
    public void ejbStore()
            throws EJBException, RemoteException {
        // Skips the write when nothing changed. For example, a transaction that only calls getData
        // causes no database update.
        if (isModified()) {
            super.ejbStore();
            // The flag is cleared only after a successful store; if super.ejbStore throws, it
            // stays set.
            makeClean();
        }
    }


    /**
     * @see ProposalParticipantAbstractEntityBean#ejbActivate
     * @see javax.ejb.EntityBean#ejbActivate
     */
    public void ejbActivate()
            throws EJBException, RemoteException {
        super.ejbActivate();
    }


    /**
     * @see ProposalParticipantAbstractEntityBean#ejbPassivate
     * @see javax.ejb.EntityBean#ejbPassivate
     */
    public void ejbPassivate()
            throws EJBException, RemoteException {
        super.ejbPassivate();
    }

    /**
     * @see ProposalParticipantAbstractEntityBean#setEntityContext
     * @see javax.ejb.EntityBean#setEntityContext
     */
    public void setEntityContext(EntityContext ctx)
            throws EJBException, RemoteException {
        super.setEntityContext(ctx);
    }

    /**
     * @see ProposalParticipantAbstractEntityBean#unsetEntityContext
     * @see javax.ejb.EntityBean#unsetEntityContext
     */
    public void unsetEntityContext()
            throws EJBException, RemoteException {
        super.unsetEntityContext();
    }
    
    /**
     * @see ProposalParticipantAbstractEntityBean#ejbRemove
     * @see javax.ejb.EntityBean#ejbRemove
     */
    public void ejbRemove()
            throws EJBException, RemoteException, RemoveException {
        super.ejbRemove();
    }
}
