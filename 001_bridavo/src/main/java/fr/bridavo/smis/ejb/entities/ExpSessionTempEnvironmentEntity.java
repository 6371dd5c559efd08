/*
 * Completes the temporary environment bean with a dirty flag: setData sets it, ejbLoad and a
 * successful ejbStore clear it, and ejbStore skips the database while it is clear.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public class ExpSessionTempEnvironmentEntity extends ExpSessionTempEnvironmentAbstractEntityBean implements EntityBean {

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
	
	public void ejbPostCreate(ExpSessionEnvironmentVO data) {
	}
	
	public void ejbLoad() throws EJBException, RemoteException {
		super.ejbLoad();
		// Cleared after loading because the held state now matches the row.
		makeClean();
	}
	
	public void ejbStore() throws EJBException, RemoteException {
		if (isModified()) {
			super.ejbStore();
			// Cleared only once the store returns normally, so after a thrown EJBException the
			// bean still counts as modified.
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
		super.ejbRemove();
	}
}
