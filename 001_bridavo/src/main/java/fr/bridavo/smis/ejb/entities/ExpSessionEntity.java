package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpSessionVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Concrete entity bean for experiment sessions.
 */
public class ExpSessionEntity extends ExpSessionAbstractEntityBean implements
		EntityBean {

	/**
	 * This is the flag which shows that the bean data is out of sync with the
	 * DB.
	 */
	private boolean dirty = false;

	/** This is a getter for dirty. */
	public boolean isModified() {
		// ejbStore reads this flag to skip the write when nothing has changed since the last load.
		return dirty;
	}

	/** Mark the container instance as dirty */
	@Override
	protected void makeDirty() {
		dirty = true;
	}

	/** Mark the container instance as clean */
	protected void makeClean() {
		dirty = false;
	}

	/**
	 * Called by the container after creation. Nothing to do here.
	 * @param data
	 *            The experiment session data for this created entity
	 */
	public void ejbPostCreate(ExpSessionVO data) {
	}

	/**
	 * Loads the data of the DB into the local bean data and marks the
	 * instance as clean.
	 */
	@Override
	public void ejbLoad() throws EJBException, RemoteException {
		super.ejbLoad();
		// The flag is cleared only after a load that did not throw, since the data then matches
		// the DB.
		makeClean();
	}

	/** This is called automatically by the container */
	@Override
	public void ejbStore() throws EJBException, RemoteException {

		// Store data if it has been modified.
		if (isModified()) {
			// The write happens only when the data was modified. If super.ejbStore throws,
			// makeClean is never reached, so the flag stays set and the next ejbStore tries again.
			super.ejbStore();
			makeClean();
		}
	}

	/** Do the standard EJB stuff */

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

	@Override
	public void ejbRemove() throws EJBException, RemoteException,
			RemoveException {
		super.ejbRemove();
	}
}
