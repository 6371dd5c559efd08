package fr.bridavo.smis.ejb.entities;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Concrete entity bean for complex experiment sessions. Nothing is written back to the DB.
 */
public class ExpSessionComplexEntity extends
		ExpSessionComplexAbstractEntityBean implements EntityBean {

	/**
	 * This is the flag which shows that the bean data is out of sync with the
	 * DB.
	 */
	private boolean dirty = false;

	/** This is a getter for dirty. */
	public boolean isModified() {
		// ejbStore reads this flag; setData sets it through makeDirty.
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
	public void ejbStore() {

		// Nothing is stored; only the dirty flag is reset.
		if(isModified()) {
			// No DB write happens. Changes made through setData live only in memory until the next
			// ejbLoad replaces them.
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

	/**
	 * Left empty, so removing this entity deletes nothing in the DB.
	 */
	public void ejbRemove() throws RemoveException {
	}
}
