package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpGroupVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Entity bean class of the Experiment Group
 * 
 * 
 */
public  class ExpGroupEntity extends ExpGroupAbstractEntityBean implements EntityBean{

	/**
	 * A flag that tracks if the bean has been modified or not.
	 */
	private boolean dirty = false;
	
	/******************************************************************************/
	/***********************     Get/Set methods beyond EntityBean   *********************/	
	/****************************************************************************/
	/**
	 * Is this object modified?
	 */
	public boolean isModified() {
	    // True from the first setData or setDataWithPwd call until the next load or successful
	    // store; a freshly created bean starts clean.
	    return dirty;
	}

	/**
	* Marks the bean as modified 
	*/
	protected void makeDirty() {
	    // The base class calls this after every successful setData or setDataWithPwd.
	    dirty = true;
	}

	/******************************************************************************/
	/***********************     Set the clean flag in very specific cases  *******/	
	/******************************************************************************/
	/**
	* Marks the bean as unmodified
	*/
	protected void makeClean() {
	    dirty = false;
	}
	
	/******************************************************************************/
	/***********************     Overrides EntityBean methods   *********************/
	/******************************************************************************/
	/**
	 * Post-create callback matching ejbCreate(ExpGroupVO)
	 */
	public void ejbPostCreate(ExpGroupVO data){
	//do nothing
    }
		
	/**
	 * @see javax.ejb.EntityBean#ejbLoad()
	 */
	public void ejbLoad() throws EJBException, RemoteException {
		super.ejbLoad();
		// The data just read matches the database, so the flag is cleared to avoid writing it
		// straight back.
		makeClean();
	}
	
	/**
	 * @see javax.ejb.EntityBean#ejbStore()
	 */
	public void ejbStore() throws EJBException, RemoteException {
		// only update the record if something has been modified
        if (isModified()){
            // Skipping unmodified beans avoids a database write at every store callback.
            super.ejbStore();
            // The flag is cleared only after the store succeeds; if super.ejbStore throws, it
            // stays set.
            makeClean();
        }
	}
	
	/**
	 * @see javax.ejb.EntityBean#ejbActivate()
	 */
	public void ejbActivate() throws EJBException, RemoteException {
		super.ejbActivate();
	}

	/**
	 * @see javax.ejb.EntityBean#ejbPassivate()
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
		super.ejbPassivate();
	}

	/**
	 * @see javax.ejb.EntityBean#setEntityContext(javax.ejb.EntityContext)
	 */
	public void setEntityContext(EntityContext ctx) throws EJBException,RemoteException {
		super.setEntityContext(ctx);
	}

	/**
	 * @see javax.ejb.EntityBean#unsetEntityContext()
	 */
	public void unsetEntityContext() throws EJBException, RemoteException {
		super.unsetEntityContext();
	}

	/**
	 * @see javax.ejb.EntityBean#ejbRemove()
	 */
	public void ejbRemove() throws EJBException, RemoteException,RemoveException {
		super.ejbRemove();
	}

}
