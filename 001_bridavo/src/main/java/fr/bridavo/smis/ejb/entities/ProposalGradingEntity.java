package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalGradingVO;

import javax.ejb.EJBException;
import javax.ejb.EntityContext;

/**
 * Adds the dirty flag that the base class leaves abstract. The base ejbStore writes
 * unconditionally; here the write is skipped unless setData marked a change since the last load or
 * store.
 */
public class ProposalGradingEntity extends ProposalGradingAbstractEntityBean implements javax.ejb.EntityBean {

    // Default constructor

    /**
     * Creates an instance of ProposalGradingEntity.
     */
    public ProposalGradingEntity() {
        super();
    } // ProposalGradingEntity


    /**
     * Return whether the data member have been modified or not.
     *
     * @return  true if the data has been modified since the last load or store
     */
    public boolean isModified() {
        return dirty;
    } // isModified()


    /** Mark the entity as being modified. */
    protected void makeDirty() {
        dirty = true;
    } // makeDirty()


    /** Mark the entity as being not altered. */
    protected void makeClean() {
        dirty = false;
    } // makeClean()


    // Local instance variables
    private boolean dirty = false;

    // Business methods

    /**
     * PostCreate method
     */
    public void ejbPostCreate(ProposalGradingVO data) {
        // Implement this method to perform initialization after
        // the create method has executed. The postCreate method
        // runs in the same transaction context as the associated create method.
        // Since the value object has been initialized by the
        // same message as the create method, there is no
        // need to initialize it here.
    } // ejbPostCreate()

    public void ejbLoad() throws EJBException, java.rmi.RemoteException {
        super.ejbLoad();
        // The state just loaded equals the database, so the flag is cleared and a stale flag from
        // an earlier identity cannot force a write.
        makeClean();
    } // ejbLoad()

    public void ejbStore() throws EJBException, java.rmi.RemoteException {
        // If super.ejbStore throws, makeClean is skipped and the flag stays set for a later
        // attempt.
        if (isModified()) {
            super.ejbStore();
            makeClean();
        } // if
    } // ejbStore()

    public void ejbActivate() throws EJBException, java.rmi.RemoteException {
        super.ejbActivate();
    } // ejbActivate()

    public void ejbPassivate() throws EJBException, java.rmi.RemoteException {
        super.ejbPassivate();
    } // ejbPassivate()

    public void setEntityContext(EntityContext ctx) throws EJBException, java.rmi.RemoteException {
        super.setEntityContext(ctx);
    } // setEntityContext()

    public void unsetEntityContext() throws EJBException, java.rmi.RemoteException {
        super.unsetEntityContext();
    } // unsetEntityContext()

    public void ejbRemove() throws EJBException, java.rmi.RemoteException, javax.ejb.RemoveException {
        super.ejbRemove();
    } // ejbRemove()

} // ProposalGradingEntity
