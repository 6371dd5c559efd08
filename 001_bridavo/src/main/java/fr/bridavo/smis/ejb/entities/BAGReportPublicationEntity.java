package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.BAGReportPublicationVO;

import javax.ejb.EntityBean;

/**
 * Concrete bean that adds a dirty flag, so ejbStore skips the database write unless setData ran
 * since the last load or store.
 */
public  class BAGReportPublicationEntity  extends BAGReportPublicationAbstractEntityBean implements EntityBean {

	// for optimized store checks dirty state before store JDBC call
	public boolean isModified() {
		return dirty;
	}

	protected void makeDirty() {
		this.dirty = true;
	}

	protected void makeClean() {
		this.dirty = false;
	}

	/**
	 * Starts false because ejbCreate has already inserted the row. Nothing needs storing until
	 * setData.
	 */
	private boolean dirty = false;

	// empty post create method matching ejbCreate
	public void ejbPostCreate(BAGReportPublicationVO data) {
	}

	// overwrite load / store methods to adjust dirty member var
	public void ejbLoad() throws javax.ejb.EJBException, java.rmi.RemoteException {
		super.ejbLoad();
		// Freshly loaded state matches the database.
		makeClean();
	}

	public void ejbStore() throws javax.ejb.EJBException, java.rmi.RemoteException {
		// for optimized store checks dirty state before store JDBC call
		if (isModified()) {
			// If the store throws, the flag stays set and the next ejbStore tries again.
			super.ejbStore();
			// post condition
			makeClean();
		}
	}

	// boring calls to super class

	public void ejbActivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
		super.ejbActivate();
	}

	public void ejbPassivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
		super.ejbPassivate();
	}

	public void setEntityContext(javax.ejb.EntityContext ctx) throws javax.ejb.EJBException, java.rmi.RemoteException {
		super.setEntityContext(ctx);
	}

	public void unsetEntityContext() throws javax.ejb.EJBException, java.rmi.RemoteException {
		super.unsetEntityContext();
	}

	public void ejbRemove() throws javax.ejb.EJBException, java.rmi.RemoteException, javax.ejb.RemoveException {
		super.ejbRemove();
	}
}
