package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ListVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Concrete list bean that adds dirty tracking. ejbStore writes only after setData or
 * setDataWithPwd has changed the cached data.
 */
public class ListEntity extends ListAbstractEntityBean implements EntityBean
{

    /**
    * Queried internally on each store operation. If dirty marker is 'clean' no storage operation will be excecuted
    */
    public boolean isModified()
    {
        return dirty;
    }

    /**
    * will be set to true by the {@link #makeDirty} method
    */
    private boolean dirty = false;

    /**
    * Makes the entity dirty. Which means something was modified and needs to be written to persistence via ejbStore
    */
    @Override
    protected void makeDirty()
    {
        dirty = true;
    }

    /**
    * Set the dirty marker to 'clean'. No further storage operations will be done.
    * Has to be set after each storage operation
    */
    protected void makeClean()
    {
        dirty = false;
    }
	
    //======================================= container callbacks

	public void ejbPostCreate(ListVO data)
    {
    }

	/**
	 * The ejbLoad method gets the persistant data and inserts it into the instance
	 * This is an override of the {@link ListAbstractEntityBean#ejbLoad()} Method
	 * @exception EJBException Thrown if this entity bean instance encounters an
	 * unexpected error.
	 * @exception RemoteException The EJB server threw an EJB protocol exception.
	 */
	@Override
	public void ejbLoad() throws EJBException, RemoteException
	{
		super.ejbLoad();
        // Freshly loaded data matches the database, so nothing needs writing until the next
        // change.
        makeClean();
	}

	/**
	 * The container invokes this method when it believes that the entity bean's
	 * state should be written to the underlying database.   The entity should write
	 * its revised state to persistent storage during this method. The container
	 * determines when the entity bean's state is written to the database.
	 * The entity bean instance may have been selected to write its state to the database cause
	 * it or some other entity bean instance has changed data.
	 * This is an override of the {@link ListAbstractEntityBean#ejbStore()} Method
	*/
	@Override
	public void ejbStore() throws EJBException, RemoteException
	{
        // Unmodified entities skip the write. makeClean runs only after a successful store, so if
        // the store throws, the entity stays dirty.
        if (isModified())
        {
            super.ejbStore();
    		makeClean();
        }
	}

    /**
     * Called from the container when the entity should be activated
     * see base class implementation for more details
     */
    @Override
    public void ejbActivate() throws EJBException, RemoteException
    {
        super.ejbActivate();
    }

    /**
     * Called from the container before this bean is passivated
     *
     * see base class implementation for details.
     * @exception EJBException Thrown if this entity bean instance encounters an unexpected error.
     * @exception RemoteException The EJB server void an EJB protocol exception.
     */
    @Override
    public void ejbPassivate() throws EJBException, RemoteException
    {
        super.ejbPassivate();
    }

    /**
     * Called from the container to associate the entity context with this bean
     *
     * see base class implementation for details.
     * @param ctx The EntityContext interface for the instance. The instance should store the reference to the context in an instance variable.
     * @exception RemoteException {no reason}
     * @exception EJBException {no reason}
       */
    @Override
    public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException
    {
        super.setEntityContext(ctx);
    }

    /**
     * Unsets the associated entity context. The container invokes this method
     * on an instance before the instance is removed
     * This should be the reverse of what is done in {@link #setEntityContext}
     *
     * @exception RemoteException {no reason}
     * @exception EJBException {no reason}
     */
    @Override
    public void unsetEntityContext() throws EJBException, RemoteException
    {
        super.unsetEntityContext();
    }

    /**
     * Members are removed first and the record after, as the base class does.
     */
    @Override
    public void ejbRemove() throws EJBException, RemoteException, RemoveException
    {
        super.ejbRemove();
    }
}
