/*
 * Local view of the beamline type service, for callers in the same JVM. It offers the same
 * operations without RemoteException and exchanges BeamlineTypeVO values and Long primary keys.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.BeamlineTypeVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface BeamlineTypeServiceLocal extends EJBLocalObject {

    public BeamlineTypeVO createBeamlineType(BeamlineTypeVO instrumentVO) throws CreateException, AccessDeniedException, VOValidateException;

    public BeamlineTypeVO updateBeamlineType(BeamlineTypeVO instrumentVO) throws CreateException, AccessDeniedException, VOValidateException;

    public void removeBeamlineType(Long pk) throws RemoveException, AccessDeniedException;

    public BeamlineTypeVO findBeamlineTypeByPk(Long pk) throws FinderException;

    /**
     * includeObsolete is the only filter; the rest of the selection is left to the implementation.
     */
    public BeamlineTypeVO[] findAllBeamlineTypes(boolean includeObsolete) throws FinderException;

    /**
     * obsolete and unobsolete take only a key and declare VOValidateException as well as access
     * and remove failures.
     */
    public void obsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException;

    public void unobsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException;
}
