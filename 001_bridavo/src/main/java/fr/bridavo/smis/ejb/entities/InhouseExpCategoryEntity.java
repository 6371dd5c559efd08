/*
 * Adds a dirty flag to the category bean so that the container's store calls reach the database
 * only after setData has changed the data; the other lifecycle methods simply pass through to the
 * parent.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.InhouseExpCategoryVO;

/**
 * Bean implementation class for Enterprise Bean: InhouseExpCategoryEntity
 */
public class InhouseExpCategoryEntity extends
InhouseExpCategoryAbstractEntityBean implements javax.ejb.EntityBean {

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
	 * Set by makeDirty from setData, and cleared after each load and each successful store.
	 */
	private boolean dirty = false;

	public void ejbPostCreate(InhouseExpCategoryVO data) {
		// nothing to do
	}

	public void ejbLoad() throws javax.ejb.EJBException,
	java.rmi.RemoteException {
		super.ejbLoad();
		// Freshly loaded data matches the database, so nothing needs writing until setData changes
		// it.
		makeClean();
	}

	// only writes to the DB when the data was modified
	public void ejbStore() throws javax.ejb.EJBException,
	java.rmi.RemoteException {
		if (isModified()) {
			super.ejbStore();
			// If super.ejbStore throws, this line is skipped and the flag stays set.
			makeClean();
		}
	}

	public void ejbActivate() throws javax.ejb.EJBException,
	java.rmi.RemoteException {
		super.ejbActivate();
	}

	public void ejbPassivate() throws javax.ejb.EJBException,
	java.rmi.RemoteException {
		super.ejbPassivate();
	}

	public void setEntityContext(javax.ejb.EntityContext ctx)
	throws javax.ejb.EJBException, java.rmi.RemoteException {
		super.setEntityContext(ctx);
	}

	public void unsetEntityContext() throws javax.ejb.EJBException,
	java.rmi.RemoteException {
		super.unsetEntityContext();
	}

	public void ejbRemove() throws javax.ejb.EJBException,
	java.rmi.RemoteException, javax.ejb.RemoveException {
		super.ejbRemove();
	}

}
