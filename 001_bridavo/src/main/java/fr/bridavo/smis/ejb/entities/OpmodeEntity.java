package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.OpmodeVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 *        Entity Bean: OpmodeEntity
 *   Description:  Entity Bean for the operation modes of the mis database.
 */

public class OpmodeEntity
	extends OpmodeAbstractEntityBean
	implements EntityBean
{
	//declares if the entity bean was modified or needs to be stored into the database
	public boolean isModified() 
		{
		return this.dirty;			
		}

	@Override
	protected void makeDirty() 
		{		
		this.dirty = true;
		}

	protected void makeClean() 
		{
		this.dirty = false;
		}
	
	/**
	 * Starts false. ejbCreate has already inserted the row through the DAO, so the first ejbStore
	 * after a create has nothing to write.
	 */
	private boolean dirty = false; //is the entity bean modified?
	
	/**
	 * Required partner of the ejbCreate taking the same argument. The row and its key already
	 * exist by then, so nothing is left to do.
	 */
	public void ejbPostCreate(OpmodeVO data)
	{
	}

	@Override
	public void ejbLoad() throws EJBException, RemoteException
		{
		    super.ejbLoad();
		    // The data just read matches the database. Clearing the flag keeps the next ejbStore
		    // from writing it straight back.
		    makeClean();
		}
	
	@Override
	public void ejbStore() throws EJBException, RemoteException
		{
		// Only a setData call sets the flag, so beans that were only read never cause an UPDATE.
		if (isModified()) 
			{
		    super.ejbStore();
		    // Reached only if the store did not throw. On failure the bean stays dirty.
		    makeClean();
			}
		}
	
	@Override
	public void ejbActivate() throws EJBException, RemoteException
		{
		    super.ejbActivate();
		}

	@Override
	public void ejbPassivate() throws EJBException, RemoteException
		{
		    super.ejbPassivate();
		}
	
	// EntityBean interface

    @Override
    public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException
		{
		    super.setEntityContext(ctx);
		}

	@Override
	public void unsetEntityContext() throws EJBException, RemoteException
		{
		    super.unsetEntityContext();
		}

	@Override
	public void ejbRemove() throws EJBException, RemoteException, RemoveException
		{
		    super.ejbRemove();
		}

}
