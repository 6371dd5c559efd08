package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.LaboratoryVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Laboratory entity
 * 
 * Adds dirty state tracking on top of the abstract laboratory entity bean, so that
 * the data is only stored when it has been modified.
 */
public class LaboratoryEntity extends LaboratoryAbstractEntityBean implements EntityBean {


	/**
	 * True when setData has changed the cached row since the last load or store. ejbStore writes
	 * only then.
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
	 * Starts false, so after ejbCreate the row the DAO just inserted is not written again.
	 */
	private boolean dirty = false;

	
	public void ejbPostCreate(LaboratoryVO data) {		
	}
	
	/**
	 * ejbLoad when entity bean in ACTIVE or READY state and must be refreshed
	 * from data in database
	 */
	public void ejbLoad() throws EJBException, RemoteException {
		super.ejbLoad();
		// Cleared only after a successful load. If the load throws, the flag is unchanged.
		makeClean();
	}

	/**
	 * store entity to persistent storage (by invoking a DAO)
	 */
	public void ejbStore() throws EJBException, RemoteException {
		// Unchanged data skips the database write. The flag is cleared only after a successful
		// store, so a failed store keeps the bean dirty.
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
