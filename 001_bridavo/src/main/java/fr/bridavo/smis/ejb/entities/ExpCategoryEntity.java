package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpCategoryVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Concrete entity that adds a dirty flag, so the DAO store runs only after setData has changed the
 * data.
 */
public class ExpCategoryEntity extends ExpCategoryAbstractEntityBean
		implements EntityBean {

	public boolean isModified() {
		return this.dirty;
	}

	protected void makeDirty() {
		this.dirty = true;
	}

	protected void makeClean() {
		this.dirty = false;
	}

	/**
	 * Starts false. It is reset by ejbLoad and by each successful ejbStore.
	 */
	private boolean dirty = false;

	public ExpCategoryEntity() {
		super();
	}

	/**
	 * @ejb.create-method 
	 * @ejb.permission role-name="role_write"
	 */
	public void ejbPostCreate(ExpCategoryVO data) {
		//empty
	}

	/**
	 *  @throws EJBException
	 * @throws RemoteException
	 */
	public void ejbLoad() throws EJBException, RemoteException {
		// Freshly loaded data matches the database, so the flag is cleared after loading and not
		// before.
		super.ejbLoad();
		makeClean();
	}

	/**
	 * @throws EJBException
	 * @throws RemoteException
	 */
	public void ejbStore() throws EJBException, RemoteException {
		// Skips the DAO write when nothing changed. makeClean runs only if super.ejbStore returns,
		// so a failed store leaves the flag set.
		if (isModified()) {
			super.ejbStore();
			makeClean();
		}
	}

	/**
	 * @throws EJBException
	 * @throws RemoteException
	 */
	public void ejbActivate() throws EJBException, RemoteException {
		super.ejbActivate();
	}

	/**
	 * @throws EJBException
	 * @throws RemoteException
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
		super.ejbPassivate();
	}

	/**
	 * @param context
	 *            The entity context
	 * @throws EJBException
	 * @throws RemoteException
	 */
	public void setEntityContext(EntityContext context) throws EJBException,
			RemoteException {
		super.setEntityContext(context);
	}

	/**
	 * @throws EJBException
	 * @throws RemoteException
	 */
	public void unsetEntityContext() throws EJBException, RemoteException {
		super.unsetEntityContext();
	}

	/**
	 * @throws RemoveException
	 * @throws EJBException
	 * @throws RemoteException
	 * @ejb.remove-method
	 * @ejb.permission role-name="role_write"
	 * @ejb.remove-method view-type="remote"
	 * @ejb.permission role-name="role_write"
	 */
	public void ejbRemove() throws EJBException, RemoteException,
			RemoveException {
		super.ejbRemove();
	}
}
