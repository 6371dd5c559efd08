package fr.bridavo.smis.ejb.entities;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * 
 * Entity EJB for the table sampleSheetLight
 * This bean is only used for linked samplesheets
 * Since the data in DB never changes and this EJB is used
 * only to link samplesheet with a safetylight, this EJB
 * is a read-only EJB (no UPDATE, no CREATE, no DELETE)
 *
 */
public class SampleSheetInfoLightEntity extends SampleSheetInfoLightAbstractEntityBean implements EntityBean {
	
	/**
	 * @return <code>true</code> if the data is dirty
	 */
	public boolean isModified() {
		return dirty;
	}
	
	/**
	 * Makes the data dirty. Called by subclasses or other transaction beans.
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
	
	/**
	 * @see EntityBean#ejbLoad()
	 */
	public void ejbLoad () throws EJBException, RemoteException {
		// The superclass load must run first. If it throws NoSuchEntityException, the flag stays
		// as it was.
		super.ejbLoad();
		// Freshly loaded data matches the database, so the flag is reset after every load.
		makeClean();
	}
	
	/**
	 * Stores the data only if it needs to
	 */
	public void ejbStore () {
		// No database write happens even when the flag is set. Only the flag is reset, consistent
		// with the read-only role described for this bean.
		if (isModified()) {
			//nothing to do here, the load method will have to do something!
			makeClean();
		}
	}

	/* ---------------------------------------------------------------
	 * EntityBean implementation
	 * ---------------------------------------------------------------
	 */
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
	
	/** @see EntityBean#ejbRemove() */
	public void ejbRemove() throws RemoveException {
		//this bean never gets removed
		/* empty */
	}
}
