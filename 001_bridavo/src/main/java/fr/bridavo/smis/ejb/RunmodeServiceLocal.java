/*
 * Local view of the runmode service for callers in the same container. It offers the same
 * operations as the remote interface but without RemoteException. Write methods can fail with
 * AccessDeniedException when the rights check through the authorization service does not pass.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.RunmodeVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface RunmodeServiceLocal extends EJBLocalObject {
    public RunmodeVO createRunmode(RunmodeVO vo) throws CreateException, AccessDeniedException, VOValidateException;

    public RunmodeVO updateRunmode(RunmodeVO vo) throws CreateException, AccessDeniedException, VOValidateException;

    public void removeRunmode(Long pk) throws RemoveException, AccessDeniedException;

    public RunmodeVO findRunmodeByPk(Long pk) throws FinderException;
    
    public RunmodeVO[] findRunmodesByPks(Long pks[]) throws FinderException;

    public RunmodeVO[] findAllRunmodes() throws FinderException;
}
