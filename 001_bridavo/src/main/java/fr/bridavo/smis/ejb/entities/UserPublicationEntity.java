package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.UserPublicationVO;

import javax.ejb.EJBException;
import javax.ejb.EntityContext;

/**
 * Adds the dirty flag, so the superclass ejbStore writes only after setData has changed the data.
 */
public class UserPublicationEntity extends UserPublicationAbstractEntityBean
		implements javax.ejb.EntityBean {

/**
	  * <p>
	  * Dirty flag to calculate if the bean was changed during the
	  * transaction when the ejbStore() callback is reached
	  * </p>
	  */
	public boolean isModified(){
		return dirty;
	}

	protected void makeDirty(){
		dirty = true;
	}

	protected void makeClean(){
		dirty = false;
	}
	
	private boolean dirty = false;

	/** Post create notification */
	public void ejbPostCreate(UserPublicationVO data) {
		
	}

	/** Load the object's data from the database */
	public void ejbLoad() throws EJBException, java.rmi.RemoteException {
		super.ejbLoad();
		// Loaded data matches the database, so the bean starts clean.
		makeClean();
	}

	/** Store the object's data to the database */
	public void ejbStore() throws EJBException, java.rmi.RemoteException {
		// Unchanged beans skip the DAO store entirely. The flag is cleared only after a successful
		// store, so a failed store leaves the bean dirty.
		if (isModified()) {
			super.ejbStore();
			makeClean();
		}
	}

	/** Activate the object */
	public void ejbActivate() throws EJBException, java.rmi.RemoteException {
		super.ejbActivate();
	}

	/** Passivate the object */
	public void ejbPassivate() throws EJBException, java.rmi.RemoteException {
		super.ejbPassivate();
	}

	/** Set the entity context */
	public void setEntityContext(EntityContext ctx)
			throws EJBException, java.rmi.RemoteException {
		super.setEntityContext(ctx);
	}

	/** Unset the entity context */
	public void unsetEntityContext() throws EJBException, java.rmi.RemoteException {
		super.unsetEntityContext();
	}

	/** Remove from persistent storage */
	public void ejbRemove() throws EJBException, java.rmi.RemoteException, javax.ejb.RemoveException {
		super.ejbRemove();
	}

}
