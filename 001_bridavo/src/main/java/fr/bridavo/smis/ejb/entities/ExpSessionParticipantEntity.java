package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpSessionParticipantVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Entity EJB: ExpSessionParticipant.
 *
 * Stores the bean only when it has been modified.
 */
public class ExpSessionParticipantEntity
	extends ExpSessionParticipantAbstractEntityBean
	implements EntityBean
{
	
    /**
     * Set by setData through makeDirty. Cleared after every load and after every successful store.
     */
    private boolean dirty = false;

    /**
    * Does the bean need to be stored in the database?
    * Useful for callbacks!
    *
    * @return true if bean is dirty
    */
    public boolean isModified()
    {
        return dirty;
    }

    /**
    * Mark bean as dirty.
    *
    */
    protected void makeDirty()
    {
    	dirty = true;
    }

    /**
    * Mark bean as clean.
    *
    */
	protected void makeClean()
    {
    	dirty = false;
    }


	public void ejbPostCreate(ExpSessionParticipantVO data)
	{
    }

    /**
     * Right after a load the bean matches its row, so any earlier dirty state is dropped. This
     * keeps the next ejbStore from writing without need.
     */
    public void ejbLoad() throws EJBException, RemoteException
    {
        super.ejbLoad();
        makeClean();
    }

    /**
     * Skips the DAO write when setData has not been called since the last load or store. makeClean
     * runs only if super.ejbStore returns, so after a failed write the flag stays set.
     */
    public void ejbStore() throws EJBException, RemoteException
    {
        if (isModified()) {
            super.ejbStore();
            makeClean();
        }
    }

    public void ejbActivate() throws EJBException, RemoteException
    {
        super.ejbActivate();
    }

    public void ejbPassivate() throws EJBException, RemoteException
    {
        super.ejbPassivate();
    }

    public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException
    {
        super.setEntityContext(ctx);
    }

    public void unsetEntityContext() throws EJBException, RemoteException
    {
        super.unsetEntityContext();
    }

    public void ejbRemove() throws EJBException, RemoteException, RemoveException
    {
        super.ejbRemove();
    }

}
