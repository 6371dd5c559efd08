/*
 * Declares the local view of the opmode service, with the same finders, create and update as
 * OpmodeService but without RemoteException; OpmodeServiceBean supplies methods with matching
 * signatures.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.OpmodeVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

public interface OpmodeServiceLocal extends EJBLocalObject {

    OpmodeVO findOpmodeByPk(Long pk) throws FinderException;

    OpmodeVO findOpmodeByCode(String code) throws FinderException;

    OpmodeVO[] findAllOpmodes() throws FinderException;

    OpmodeVO[] findBySafetyLetterRequested() throws FinderException;

    OpmodeVO create(OpmodeVO vo) throws CreateException,
            AccessDeniedException, VOValidateException;

    OpmodeVO update(OpmodeVO vo) throws CreateException,
            AccessDeniedException, VOValidateException;

}
