package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalVO;

import javax.ejb.EJBException;
import javax.ejb.EntityContext;

/**
 * Adds change tracking to ProposalAbstractEntityBean so the database is written only when
 * makeDirty was called since the last load or store; nothing in this class sets the flag itself.
 */
public class ProposalEntity extends ProposalAbstractEntityBean implements javax.ejb.EntityBean {

    // Default constructor

    /**
     * Creates an instance of ProposalEntity.
     */
    public ProposalEntity() {
        super();
    } // ProposalEntity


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
    public void ejbPostCreate(ProposalVO data) {
        // Implement this method to perform initialization after
        // the create method has executed. The postCreate method
        // runs in the same transaction context as the associated create method.
        // Since the value object has been initialized by the
        // same message as the create method, there is no
        // need to initialize it here.
    } // ejbPostCreate()

    public void ejbLoad() throws EJBException, java.rmi.RemoteException {
        super.ejbLoad();
        // The state just read matches the database, so the flag is cleared and the next ejbStore
        // skips the write unless a change is marked.
        makeClean();
    } // ejbLoad()

    public void ejbStore() throws EJBException, java.rmi.RemoteException {
        // If super.ejbStore throws, makeClean is skipped and the flag stays set, so a later store
        // still writes.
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

} // ProposalEntity
