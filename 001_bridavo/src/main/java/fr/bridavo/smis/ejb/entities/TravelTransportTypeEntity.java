package fr.bridavo.smis.ejb.entities;

import javax.ejb.EJBException;
import javax.ejb.EntityContext;

/**
 * Keeps a dirty flag over the superclass. Because the superclass store is empty, clearing the flag
 * is the only effect of ejbStore.
 */
public class TravelTransportTypeEntity extends
		TravelTransportTypeAbstractEntityBean implements
		javax.ejb.EntityBean {

	// Dirty flag
	/** Modified flag */

	public boolean isModified() {
		return dirty;
	}

	protected void makeDirty() {
		dirty = true;
	}

	protected void makeClean() {
		dirty = false;
	}

	private boolean dirty = false;

	/** Load the object's data from the database */
	public void ejbLoad() throws EJBException, java.rmi.RemoteException {
		super.ejbLoad();
		// Freshly loaded data matches the database, so the flag is cleared after every load.
		makeClean();
	}

	/** Store the object's data to the database */
	public void ejbStore() throws EJBException, java.rmi.RemoteException {
		// Skips the store when nothing changed since the last load or store.
		if (isModified()) {
			super.ejbStore();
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
			throws EJBException, java.rmi.RemoteException {
		super.setEntityContext(ctx);
	}

	/** Unset the entity context */
	public void unsetEntityContext() throws EJBException,
			java.rmi.RemoteException {
		super.unsetEntityContext();
	}

	/** Remove the object */
	public void ejbRemove() throws EJBException, java.rmi.RemoteException,
			javax.ejb.RemoveException {
		super.ejbRemove();
	}
}
