package fr.bridavo.smis.ejb.entities;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * 
 * Entity Bean for the site arrival form
 *
 */
public class SiteEntranceEntity extends SiteEntranceAbstractEntityBean implements EntityBean {
	
	/**
	 * @return <code>true</code> if the data is dirty
	 */
	public boolean isModified() {
		return dirty;
	}
    
	/**
	 * Makes the data dirty. Called by methods such as <code>setData</code>.
	 */
	protected void makeDirty() {
		dirty = true;
	}
    
	/**
	 * Makes the data clean. This includes setting the modified flag to false.
	 */
	protected void makeClean() {
		dirty = false;
	}
    
	/** <code>true</code> if the data is dirty */
	private boolean dirty = false;
    
	/** @see javax.ejb.EntityBean#ejbLoad() */
	public void ejbLoad() {
		// Nothing is read from the database here. Loading only clears the flag.
		makeClean();
	}
    
	public void ejbStore() {
		// No database write happens here. The flag set by setData is only reset.
		if (isModified()) {
			makeClean();
		}
	}
	/**
	 * @see javax.ejb.EntityBean#ejbActivate()
	 */
	public void ejbActivate() throws EJBException, RemoteException {
		super.ejbActivate();
	}
    
	/** @see javax.ejb.EntityBean#ejbPassivate() */
	public void ejbPassivate() throws EJBException, RemoteException {
		super.ejbPassivate();
	}
    
	/**
	 * Called by the container to set the context of this bean.
	 */
	public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException {
		super.setEntityContext(ctx);
	}

	/**
	 * Called by the container to remove the context of this bean.
	 */
	public void unsetEntityContext() throws EJBException, RemoteException {
		super.unsetEntityContext();
	}
    
	/**
	 * Removal performs no database work for this bean.
	 */
	public void ejbRemove() throws RemoveException {
		/* empty */
	}

}
