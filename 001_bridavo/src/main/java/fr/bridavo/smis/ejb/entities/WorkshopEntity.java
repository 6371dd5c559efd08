package fr.bridavo.smis.ejb.entities;

import javax.ejb.EJBException;
import javax.ejb.EntityContext;

/**
 *  Entity Bean Workshop
 */

public class WorkshopEntity extends WorkshopAbstractEntityBean
        implements javax.ejb.EntityBean{


	// Dirty flag
    //=============
	public boolean isModified(){
		// True only between a makeDirty call and the next load or store.
		return dirty;
	}

	protected void makeDirty(){
		dirty = true;
	}

	protected void makeClean(){
		dirty = false;
	}

	private boolean dirty = false;

	/** Load the object's data from the database */
	public void ejbLoad() throws EJBException, java.rmi.RemoteException {
		super.ejbLoad();
		// The flag is cleared after each load because the cached data then matches the database.
		makeClean();
	}

	/** Reset the dirty flag; nothing is written to the database */
	public void ejbStore() {
		if(this.isModified()){
			makeClean();
		}
	}

	/** Activate the object */
	public void ejbActivate() throws EJBException, java.rmi.RemoteException {
		super.ejbActivate();
	}

	/** Passivate the object */
	public void ejbPassivate() throws EJBException, java.rmi.RemoteException {
		super.ejbPassivate();
	}

	/** Set the entity context */
	public void setEntityContext(EntityContext ctx)
			throws javax.ejb.EJBException, java.rmi.RemoteException {
		super.setEntityContext(ctx);
	}

	/** Unset the entity context */
	public void unsetEntityContext() throws javax.ejb.EJBException, java.rmi.RemoteException {
		super.unsetEntityContext();
	}

	/** Remove the object; nothing is deleted from the database */
	public void ejbRemove() throws javax.ejb.RemoveException {
	}

}
