/*
 * Completes the proposal submission bean with the dirty flag that the abstract bean's makeDirty
 * sets. ejbStore uses the flag so the database is written only after setData has changed the data.
 * ejbLoad and a successful store reset the flag, and the other callbacks only delegate to the
 * parent.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalSubmissionVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public class ProposalSubmissionEntity extends ProposalSubmissionAbstractEntityBean implements EntityBean {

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

	/**
	 * EJB requires a matching ejbPostCreate for each ejbCreate; it is empty because ejbCreate
	 * already sets pk and data.
	 */
	public void ejbPostCreate(ProposalSubmissionVO data) {
		// nothing to do in the post-create
	}

	@Override
	public void ejbLoad() throws EJBException, RemoteException {
		super.ejbLoad();
		// Reset after loading, so freshly read data is not written straight back on the next
		// ejbStore.
		makeClean();
	}

	@Override
	public void ejbStore() throws EJBException, RemoteException {
		if (isModified()) {
			super.ejbStore();
			// Cleared only after the parent stores without throwing; on failure the flag stays
			// set, so the next ejbStore writes again.
			makeClean();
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
	public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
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
