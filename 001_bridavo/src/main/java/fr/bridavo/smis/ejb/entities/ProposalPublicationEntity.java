/*
 * Concrete publication bean that adds a dirty flag, so the database write in ejbStore runs only
 * after setData changed something. ejbLoad clears the flag after reading. The other callbacks
 * delegate unchanged.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalPublicationVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public class ProposalPublicationEntity extends ProposalPublicationAbstractEntityBean implements EntityBean {

	public boolean isModified() { return dirty; }
	protected void makeDirty() { dirty = true; }
	protected void makeClean() { dirty = false; }
	/**
	 * Starts false and ejbCreate does not set it, so a store right after create writes nothing;
	 * the DAO already inserted the row.
	 */
	private boolean dirty = false;

	public ProposalPublicationEntity() { }
  
	public void ejbPostCreate(ProposalPublicationVO data) { }

	public void ejbLoad() throws EJBException, RemoteException {
		super.ejbLoad();
		makeClean();
	}

	public void ejbStore() throws EJBException, RemoteException {
		if (isModified()) {
			super.ejbStore();
			// Cleared only after super.ejbStore returns. If the write throws, the flag stays set.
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

	public void ejbRemove() throws EJBException, RemoteException, RemoveException {
		super.ejbRemove();
	}

}
