/*
 * Concrete participant bean that adds a dirty flag: setData sets it through makeDirty, and ejbLoad
 * clears it after every reload. The persistence callbacks only manage that flag; they write and
 * delete nothing.
 */
package fr.bridavo.smis.ejb.entities;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public class ProposalParticipantInfoLightEntity extends
		ProposalParticipantInfoLightAbstractEntityBean implements EntityBean {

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

	public ProposalParticipantInfoLightEntity() {
	}

	public void ejbLoad() throws EJBException, RemoteException {
		super.ejbLoad();
		makeClean();
	}

	/**
	 * Only resets the flag. Values set by setData stay in memory until the next ejbLoad replaces
	 * them.
	 */
	public void ejbStore() {
		if (isModified())
			makeClean();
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

	public void ejbRemove() throws RemoveException {
		// this is a read-only entity bean
	}
	
}
