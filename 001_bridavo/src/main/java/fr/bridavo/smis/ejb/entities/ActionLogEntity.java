package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ActionLogVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * EJB CMP 2 implementation of action log
 */
public class ActionLogEntity extends ActionLogAbstractEntityBean
		implements EntityBean {
	/**
	 * Indicates whether the object has been modified or not (dirty flag)
	 * @return true / false
	 */
	public boolean isModified() {
		return dirty;
	}

	protected void makeDirty() {
		dirty = true;
	}

	protected void makeClean() {
		dirty = false;
	}

	/**
	 * Neither this class nor its superclass calls makeDirty, so the flag stays false and ejbStore
	 * never reaches the superclass method that always throws.
	 */
	private boolean dirty = false;

	/**
	 * To be called after ejbCreate
	 * @param data the values
	 */
	public void ejbPostCreate(ActionLogVO data) {
	}// ejbPostCreate

	public void ejbLoad() throws EJBException, RemoteException {
		super.ejbLoad();
		// Freshly loaded data matches the database, so it starts clean.
		makeClean();
	}

	public void ejbStore() throws EJBException, RemoteException {
		if (isModified()) {
			super.ejbStore();
			makeClean();
		}
	}

	public void ejbActivate() throws EJBException, RemoteException {
		super.ejbActivate();
	}

	public void ejbPassivate() throws EJBException, RemoteException {
		super.ejbPassivate();
	}

	public void setEntityContext(EntityContext ctx) throws EJBException,
			RemoteException {
		super.setEntityContext(ctx);
	}

	public void unsetEntityContext() throws EJBException, RemoteException {
		super.unsetEntityContext();
	}

	public void ejbRemove() throws EJBException, RemoteException,
			RemoveException {
		// Always ends in RemoveException, thrown by the superclass.
		super.ejbRemove();
	}
} // ActionLogEntity
