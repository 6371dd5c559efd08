package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.HolidayVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * 
 * Entity linked to a holiday.
 * 
 */
public class HolidayEntity extends HolidayAbstractEntityBean implements EntityBean {

	/**
	 * @return true if the entity was modified since it was loaded or stored
	 */
	public boolean isModified() {
		return dirty;
	}

	/**
	 * The entity got modified
	 */
	@Override
	protected void makeDirty() {
		dirty = true;
	}

	/**
	 * The entity is in sync with the database
	 */
	protected void makeClean() {
		dirty = false;
	}

	/**
	 * dirty flag
	 */
	private boolean dirty = false;

	/**
	 * @see fr.bridavo.smis.ejb.entities.HolidayEntityLocalHome#create(fr.bridavo.smis.vos.HolidayVO)
	 */
	public void ejbPostCreate(final HolidayVO data) {
		// nothing
	}

	/**
	 * Data just read from the database matches it, so the flag is cleared. Only a later setData
	 * makes the next ejbStore write.
	 */
	@Override
	public void ejbLoad() throws EJBException, RemoteException {
		super.ejbLoad();
		this.makeClean();
	}

	@Override
	public void ejbStore() throws EJBException, RemoteException {
		// When the bean is clean, the DAO is not called at all. makeClean runs only if the store
		// returns normally, so a failed store leaves the entity dirty for the next attempt.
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
