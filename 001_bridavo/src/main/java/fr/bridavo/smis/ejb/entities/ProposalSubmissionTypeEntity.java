package fr.bridavo.smis.ejb.entities;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Keeps a dirty flag so that ejbStore writes to the database only after setData has changed the
 * data.
 */
public class ProposalSubmissionTypeEntity extends
		ProposalSubmissionTypeAbstractEntityBean implements EntityBean {

	/**
	 * indicate if data of the bean (EJB variables) were modified since last time
	 * they were loaded. Indicating if the EJB variables are dirty do not require
	 * that a store in the DB should happen. This can be because we are anyway in a
	 * transaction and the transaction commit will eventually maby a store in the
	 * DB
	 */
	public boolean isModified() {
		return this.dirty;
	}

	/**
	 * @see ProposalSubmissionTypeAbstractEntityBean#makeDirty
	 */
	@Override
	protected void makeDirty() {
		this.dirty = true;
	}

	/**
	 * mark the EJB data as safely stored in the DB. This does not imply it was
	 * stored but that it can be released from memory. This is called after a
	 * ejbLoad() or a ejbStore
	 */
	protected void makeClean() {
		this.dirty = false;
	}

	/**
	 * set to true when the data in the bean variables were modified
	 */
	private boolean dirty = false;

	/* ******************************************************************** */
	/* Abstract methods of the EntityBean */

	@Override
	public void ejbLoad() throws EJBException, RemoteException {
		super.ejbLoad();
		// Right after a load the bean matches the database, so nothing is pending.
		makeClean();
	}

	@Override
	public void ejbStore() throws EJBException, RemoteException {
		// An unchanged bean is not written. Expgroup changes are stored directly and never set
		// this flag.
		if (isModified()) {
			super.ejbStore();
			// The flag is cleared only after the store returns. If super.ejbStore throws, the bean
			// stays dirty.
			makeClean();
		}
	}

	/**
	 * Removal does nothing to the stored row in this bean.
	 */
	public void ejbRemove() throws RemoveException {
	}

	/* ******************************************************************** */
	/* Default methods of the EJB */

	@Override
	public void ejbActivate() throws EJBException, RemoteException {
		super.ejbActivate();
	}

	@Override
	public void ejbPassivate() throws EJBException, RemoteException {
		super.ejbPassivate();
	}

	@Override
	public void setEntityContext(EntityContext ctx) throws EJBException,
			RemoteException {
		super.setEntityContext(ctx);
	}

	@Override
	public void unsetEntityContext() throws EJBException, RemoteException {
		super.unsetEntityContext();
	}

}
