/*
 * Implements the makeDirty hook that setData in its parent calls, so ejbStore sends the cached
 * beamline type to the DAO only after such a change. Loading clears the flag, and a store that
 * completes clears it again.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.BeamlineTypeVO;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Entity bean corresponding to the smis.beamline_type table
 * 
 *
 */
public class BeamlineTypeEntity
	extends BeamlineTypeAbstractEntityBean
    implements EntityBean
{
    public boolean isModified() { return dirty; }
    
    @Override
    protected void makeDirty() { dirty = true; }
    protected void makeClean() { dirty = false; }
    
    /**
     * Starts false and is reset by every ejbLoad.
     */
    private boolean dirty = false;
    
    /**
     * Empty because ejbCreate in the parent already inserted the row and set the key.
     */
    public void ejbPostCreate(BeamlineTypeVO data) {}

    @Override
    public void ejbLoad() throws EJBException, RemoteException
    {
        super.ejbLoad();
        makeClean();
    }

    @Override
    public void ejbStore() throws EJBException, RemoteException
    {
        // When setData has not run since the last load or store, the DAO write is skipped; a store
        // that throws skips makeClean, so the bean stays dirty.
        if (isModified()) {
            super.ejbStore();
            makeClean();        	
        }
    }

    @Override
    public void ejbActivate() throws EJBException, RemoteException
    {
       super.ejbActivate();
    }

    @Override
    public void ejbPassivate() throws EJBException, RemoteException
    {
		super.ejbPassivate();		
    }

    @Override
    public void setEntityContext(EntityContext ctx) throws EJBException, RemoteException
    {
		super.setEntityContext(ctx);
    }

    @Override
    public void unsetEntityContext() throws EJBException, RemoteException
    {
		super.unsetEntityContext();
    }

    @Override
    public void ejbRemove() throws EJBException, RemoteException, RemoveException
    {
		super.ejbRemove();
    }
}
