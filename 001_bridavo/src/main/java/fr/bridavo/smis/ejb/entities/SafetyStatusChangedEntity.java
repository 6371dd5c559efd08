package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.SafetyStatusChangedVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This is the entity bean for the SafetyStatusChanged entity
 * 
 * 
 */
public class SafetyStatusChangedEntity extends SafetyStatusChangedAbstractEntityBean implements EntityBean {

	/**
	 * True if the data has been modified since last load or store
	 */
	public boolean isModified() {
		// ejbStore reads this to decide whether any database write is needed.
		return dirty;
	}

	/**
	 * This method will be called any time the EJB is to be saved to the
	 * database.
	 */
	@Override
	protected void makeDirty() {
		// Called by setData in the parent after a successful copy; until then ejbStore writes
		// nothing.
		dirty = true;
	}

	/**
	 * Mark as in sync with DB after a DB operating such as a store or an refresh
	 */
	protected void makeClean() {
		dirty = false;
	}

	/**
	 * True if the data has been modified since last load or store
	 */
	private boolean dirty = false;

	public SafetyStatusChangedEntity() {
		super();
	}

	/**
	 * Nothing to do after creation; dirty stays false, so the next ejbStore skips the write unless
	 * setData runs first.
	 */
	public void ejbPostCreate(SafetyStatusChangedVO data) {
	}

	/**
	 * Loads the data from the database and marks the EJB as up-to-date
	 */
	@Override
	public void ejbLoad() throws EJBException, RemoteException {
		super.ejbLoad();
		// reset dirty flag after load
		makeClean();
	}

	/**
	 * will store any changes to the DB together with marking EJB as up-to-date
	 */
	@Override
	public void ejbStore() throws EJBException, RemoteException {
		// store data only if modified
		if (isModified()) {
			// If the parent store throws, makeClean is not reached and the bean stays dirty.
			super.ejbStore();
			// reset dirty flag after store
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
