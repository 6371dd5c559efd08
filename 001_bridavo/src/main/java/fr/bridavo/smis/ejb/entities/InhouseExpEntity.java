package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.InhouseExpVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 *
 * Contains all methods from Abstract class and all overwritten methods. Useless in this point
 * but used to generate Client and Local interface. Fill in if needed
 */
public class InhouseExpEntity extends InhouseExpAbstractEntityBean implements EntityBean {

	/**
	 * True once the cached data has been changed since the last load or store. ejbStore writes to
	 * the database only while this is true.
	 */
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
	 * Starts false, so a newly created instance is not written again by ejbStore until makeDirty
	 * is called.
	 */
	private boolean dirty = false;

	public void ejbPostCreate(InhouseExpVO data) {
	}
	
	
	/**
	 * ejbLoad when entity bean in ACTIVE or READY state and must be refreshed
	 * from data in database
	 */
	public void ejbLoad() throws EJBException, RemoteException {
		super.ejbLoad();
		// Cleared only after the load succeeds. If super.ejbLoad throws, the flag keeps its
		// previous value.
		makeClean();
	}

	/**
	 * store entity to persistent storage (by invoking a DAO)
	 */
	public void ejbStore() throws EJBException, RemoteException {
		// Unchanged data skips the database write. The flag is cleared only after a successful
		// store, so a failed store leaves the bean dirty for the next attempt.
		if (isModified()){
			super.ejbStore();
			makeClean();
		}
	}

	/**
	 * ejbActivate when entity bean instance is activated from READY state
	 */
	public void ejbActivate() throws EJBException, RemoteException {
		super.ejbActivate();
	}

	/**
	 * ejbPassivate when entity bean instance is passivate from PASSIVE state
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
		super.ejbPassivate();
	}

	/**
	 * Set the entity bean context. Gives a entity instance a context.
	 *
	 * @param ctx
	 *            the context for the entity bean that contains various
	 *            information about the bean and its environment
	 */
	public void setEntityContext(EntityContext ctx) throws EJBException,
			RemoteException {
		super.setEntityContext(ctx);
	}

	/**
	 * Unset the entity bean context. Removes a entity instance from the
	 * context. Disassociates the bean instance with a entity context.
	 */
	public void unsetEntityContext() throws EJBException, RemoteException {
		super.unsetEntityContext();
	}

	/**
	 * delete entity bean from data store
	 */
	public void ejbRemove() throws EJBException, RemoteException,
			RemoveException {
		super.ejbRemove();
	}

}
