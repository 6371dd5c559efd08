/*
 * Adds a dirty flag to the generic group bean so that ejbStore writes only after setData has
 * changed the cached values. setData sets the flag through makeDirty, ejbLoad clears it once fresh
 * data is read, and a write that succeeds clears it again. The other container callbacks simply
 * forward to the parent class.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.GenericGroupVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public class GenericGroupEntity extends GenericGroupAbstractEntityBean implements EntityBean {

	public boolean isModified() {
		return dirty;
	}

	@Override
	protected void makeDirty() {
		dirty = true;
	}

	protected void makeClean() {
		dirty = false;
	}

	private boolean dirty = false;

	public void ejbPostCreate(final GenericGroupVO data) {
		// nothing
	}

	@Override
	public void ejbLoad() throws EJBException, RemoteException {
		super.ejbLoad();
		// Cleared only after super.ejbLoad returns, so a failed load throws before the flag is
		// touched.
		this.makeClean();
	}

	@Override
	public void ejbStore() throws EJBException, RemoteException {
		// If super.ejbStore throws, makeClean is skipped and the flag stays set, so the next
		// ejbStore tries the write again.
		if (this.isModified()) {
			super.ejbStore();
			this.makeClean();
		}
	}

	@Override
	public void ejbActivate() throws EJBException, RemoteException {
		super.ejbActivate();
	}

	@Override
	public void ejbPassivate() throws EJBException, RemoteException {
		super.ejbPassivate();
	}

	@Override
	public void setEntityContext(final EntityContext ctx) throws EJBException, RemoteException {
		super.setEntityContext(ctx);
	}

	@Override
	public void unsetEntityContext() throws EJBException, RemoteException {
		super.unsetEntityContext();
	}

	@Override
	public void ejbRemove() throws EJBException, RemoteException, RemoveException {
		super.ejbRemove();
	}

}
