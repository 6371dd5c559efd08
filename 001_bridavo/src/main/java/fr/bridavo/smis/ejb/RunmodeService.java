/*
 * Remote view of the runmode service for callers outside the container. It creates, updates and
 * removes runmode records by value object, and looks them up by pk, by an array of pks or all at
 * once. Every method also declares RemoteException, as a remote EJB contract requires.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.RunmodeVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface RunmodeService extends EJBObject {
    public RunmodeVO createRunmode(RunmodeVO vo) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

    public RunmodeVO updateRunmode(RunmodeVO vo) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

    public void removeRunmode(Long pk) throws RemoveException, AccessDeniedException, RemoteException;

    public RunmodeVO findRunmodeByPk(Long pk) throws FinderException, RemoteException;
    
    public RunmodeVO[] findRunmodesByPks(Long pks[]) throws FinderException, RemoteException;

    public RunmodeVO[] findAllRunmodes() throws FinderException, RemoteException;
}
