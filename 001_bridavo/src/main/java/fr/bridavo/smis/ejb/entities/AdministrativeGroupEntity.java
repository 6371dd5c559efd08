package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.AdministrativeGroupVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Latest entity bean method implementation
 */
public class AdministrativeGroupEntity extends AdministrativeGroupAbstractEntityBean implements EntityBean
{
    /**
     * Does the object has been modified since last load/store ?
     * @return true if modified since last load/store, false else
     */
    public boolean isModified()
    {
        // True only after setData and before the next load or successful store. A freshly created
        // instance starts clean.
        return dirty;
    }

    @Override
    protected void makeDirty()
    {
        dirty = true;
    }

    protected void makeClean()
    {
        dirty = false;
    }

    /**
     * True if changed were made since last ejbload or ejbstore
     */
    private boolean dirty = false;

    /**
     * Initialise the entity bean after all has been done (creation, ctx set, ...)
     * @param data The VO data which was set when the object was created
     */
    public void ejbPostCreate(AdministrativeGroupVO data)
    {
        // empty method
    }

    /**
     * Load the data from the database
     * @throws EJBException Thrown if operation fails
     * @throws RemoteException Thrown if operation fails
     */
    @Override
    public void ejbLoad() throws EJBException, RemoteException
    {
        super.ejbLoad();

        // After a load the cached VO matches the database, so the flag is cleared. If the load
        // throws, the flag stays as it was.
        makeClean();
    }

    /**
     * Store the data back to the database
     * @throws EJBException Thrown if operation fails
     * @throws RemoteException Thrown if operation fails
     */
    @Override
    public void ejbStore() throws EJBException, RemoteException
    {
        // Skips the database write when nothing changed. Right after ejbCreate this is false,
        // because create() has already written the row.
        if (isModified())
        {
            super.ejbStore();

            // Cleared only after a successful store. If the store throws, the flag stays set and
            // the next store tries again.
            makeClean();
        }
    }

    /**
     * Called by the system when this instance is activated
     * @throws EJBException Thrown if operation fails
     * @throws RemoteException Thrown if operation fails
     */
    @Override
    public void ejbActivate() throws EJBException, RemoteException
    {
        super.ejbActivate();
    }

    /**
     * Called by the system to indicate that this instance will be dissociated from the primary key and the context.
     * @throws EJBException Thrown if operation fails
     * @throws RemoteException Thrown if operation fails
     */
    @Override
    public void ejbPassivate() throws EJBException, RemoteException
    {
        super.ejbPassivate();
    }

    /**
     * Set the entity context associated with this entity
     * @param ctx EntityContext to be associated with this entity
     * @throws EJBException Thrown if operation fails
     * @throws RemoteException Thrown if operation fails
     */
    @Override
    public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException
    {
        super.setEntityContext(ctx);
    }

    /**
     * Unset the entity context associated with this entity
     * @throws EJBException Thrown if operation fails
     * @throws RemoteException Thrown if operation fails
     */
    @Override
    public void unsetEntityContext() throws EJBException, RemoteException
    {
        super.unsetEntityContext();
    }

    /**
     * Called by the system to indicate that this instance has been removed from the data store or datasource
     * @throws EJBException Thrown if operation fails
     * @throws RemoteException Thrown if operation fails
     * @throws RemoveException Thrown if operation fails
     */
    @Override
    public void ejbRemove() throws EJBException, RemoteException, RemoveException
    {
        super.ejbRemove();
    }
}
