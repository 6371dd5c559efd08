/*
 * Declares the remote view of a service that creates, updates, removes and finds
 * ExpSessionEnvironmentVO records, one per call. Every method can throw RemoteException, and VOs
 * travel by value, so keep the VO that create or update returns.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.EJBObject;

public interface ExpSessionTempEnvironmentService extends EJBObject {
	public abstract fr.bridavo.smis.vos.ExpSessionEnvironmentVO create(fr.bridavo.smis.vos.ExpSessionEnvironmentVO lvo) throws javax.ejb.CreateException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionEnvironmentVO update(fr.bridavo.smis.vos.ExpSessionEnvironmentVO lvo) throws javax.ejb.CreateException,AccessDeniedException,fr.bridavo.smis.vos.VOValidateException,java.rmi.RemoteException;
	/**
	 * This overload takes a key. The inherited no-argument EJBObject.remove() is a different
	 * method that ends this bean instance.
	 */
	public abstract void remove(java.lang.Long expSessionEnvironmentPK) throws javax.ejb.RemoveException,AccessDeniedException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionEnvironmentVO findExpSessionTempEnvironmentByPk(java.lang.Long expSessionEnvironmentPK,boolean isPartial) throws javax.ejb.FinderException,java.rmi.RemoteException;
	public abstract fr.bridavo.smis.vos.ExpSessionEnvironmentVO findExpSessionTempEnvironmentByExpSession(java.lang.Long expSessionPK,boolean hasAllInfo) throws javax.ejb.FinderException,java.rmi.RemoteException;
}
