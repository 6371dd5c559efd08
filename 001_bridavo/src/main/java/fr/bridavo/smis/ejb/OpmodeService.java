/*
 * Declares the remote view of the opmode service: finders by key, by code, for all records or by
 * the safety-letter flag, plus create and update of OpmodeVO records.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.OpmodeVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;

public interface OpmodeService extends EJBObject {

    OpmodeVO findOpmodeByPk(Long pk) throws FinderException, RemoteException;

    OpmodeVO findOpmodeByCode(String code) throws FinderException, RemoteException;

    OpmodeVO[] findAllOpmodes() throws FinderException, RemoteException;

    OpmodeVO[] findBySafetyLetterRequested() throws FinderException,
            RemoteException;

    /**
     * Create and update may also fail with AccessDeniedException or VOValidateException, besides
     * RemoteException.
     */
    OpmodeVO create(OpmodeVO vo) throws CreateException,
            AccessDeniedException, VOValidateException, RemoteException;

    OpmodeVO update(OpmodeVO vo) throws CreateException,
            AccessDeniedException, VOValidateException, RemoteException;
}
