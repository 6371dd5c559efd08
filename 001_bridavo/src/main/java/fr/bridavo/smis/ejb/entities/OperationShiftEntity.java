package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.OperationShiftVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This class implements the Enterprise Bean: OperationShift.
 * 
 */
public class OperationShiftEntity extends OperationShiftAbstractEntityBean implements javax.ejb.EntityBean
{
	/**
	 * Set by setData, cleared after each load and each successful store. ejbStore uses it to skip
	 * writes when nothing changed.
	 */
	private boolean dirty = false;

    
	/**
	 * ejbPostCreate of OperationShift bean.
	 */
	public void ejbPostCreate(OperationShiftVO data)
	{
	}

	/**
	 * Mark the dirty attribute of this bean to true.
	 */
	protected void makeDirty()
	{
		dirty = true;
	}
    
	/**
	 * Mark the dirty attribute of this bean to false.
	 */
	protected void makeClean()
	{
		dirty = false;
	}

	/**
	 * Checks if the actual entity has been modified.
	 */
	public boolean isModified()
	{
		return dirty;
	}
    
	/**
	 * Load the database record with the given primary key into the actual entity bean.
	 */
	public void ejbLoad() throws EJBException, RemoteException
	{
		super.ejbLoad();
		// Right after a load the cache matches the database, so any earlier change flag is
		// dropped.
		makeClean();
	}
	
	/**
	 * Store the actual entity bean instance to the database.
	 */
	public void ejbStore() throws EJBException, RemoteException
	{
		// Unchanged beans are not written. If super.ejbStore throws, makeClean is not reached and
		// the bean stays dirty.
		if(isModified())
		{
			super.ejbStore();
			makeClean();
		}
	}
	
	/**
	 * Activates the bean instance.
	 */
	public void ejbActivate() throws EJBException, RemoteException
	{
		super.ejbActivate();
	}

	/**
	 * Passivates the bean instance.
	 */
	public void ejbPassivate() throws EJBException, RemoteException
	{
		super.ejbPassivate();
	}
    
	/**
	 * Gets the entity context to the new bean instance.
	 */
	public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException
	{
		super.setEntityContext(ctx);
	}

	/**
	 * Unsets the entity context.
	 */
	public void unsetEntityContext() throws EJBException, RemoteException
	{
		super.unsetEntityContext();
	}

	/**
	 * Removes the actual entity from the database.
	 */
	public void ejbRemove() throws EJBException, RemoteException, RemoveException
	{
		super.ejbRemove();
	}
    
}
