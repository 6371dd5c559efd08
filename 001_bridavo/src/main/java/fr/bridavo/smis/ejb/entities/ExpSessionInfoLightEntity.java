package fr.bridavo.smis.ejb.entities;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Local entity that wrappers of access to online table.
 * This class contains the real EJB implementations.
 * This permit to profit of all access functionalities implemented by
 * ExpSessionInfoLightAbstractEntityBean but
 * overriding some methods from it to add some dirty control.
 */
public class ExpSessionInfoLightEntity extends ExpSessionInfoLightAbstractEntityBean implements EntityBean {

	public boolean isModified() {
		return this.dirty;
	}

	protected void makeDirty() {
		this.dirty = true;
	}

	protected void makeClean() {
		this.dirty = false;
	}

	/**
	 * No method of this entity writes data, so the flag only matters for ejbStore's reset.
	 */
	private boolean dirty = false;

	/**
	 * Freshly loaded data matches the database, so the instance starts clean.
	 */
	public void ejbLoad() throws EJBException, RemoteException {
		super.ejbLoad();
		makeClean();
	}

	/**
	 * Read-only entity: nothing is written, only the dirty flag is reset.
	 */
	public void ejbStore() {
        if (this.isModified()) {
            makeClean();
        }
	}

	public void ejbActivate() throws EJBException, RemoteException {
		super.ejbActivate();
	}

	public void ejbPassivate() throws EJBException, RemoteException {
		super.ejbPassivate();
	}

	public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
		super.setEntityContext(ctx);
	}

	public void unsetEntityContext() throws EJBException, RemoteException {
		super.unsetEntityContext();
	}

	/**
	 * There is no superclass removal, so removing this entity deletes nothing in the database.
	 */
	public void ejbRemove() throws RemoveException {
	}

}
