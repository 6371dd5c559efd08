/*
 * Remote interface for beamline types. Writes take and return BeamlineTypeVO and declare access
 * and validation failures. The two finders take either a key or a single sort flag and declare
 * FinderException.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.BeamlineTypeVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface BeamlineTypeService extends EJBObject {
	/************************************************************************************************/
	/* Entities methods */
	/************************************************************************************************/

	abstract public BeamlineTypeVO createBeamlineType(BeamlineTypeVO beamlineTypeVO) throws CreateException, AccessDeniedException, VOValidateException,
			RemoteException;

	abstract public BeamlineTypeVO updateBeamlineType(BeamlineTypeVO beamlineTypeVO) throws CreateException, AccessDeniedException, VOValidateException,
			RemoteException;

	/**
	 * Removal declares no VOValidateException, unlike obsolete and unobsolete.
	 */
	abstract public void removeBeamlineType(Long beamlineTypePk) throws RemoveException, AccessDeniedException, RemoteException;

	/************************************************************************************************/
	/* Attributes methods */
	/************************************************************************************************/

	abstract public BeamlineTypeVO findBeamlineTypeByPk(Long beamlineTypePk) throws FinderException, RemoteException;

	/**
	 * Its only argument is the sortOnRankNumber flag; there is no key or filter.
	 */
	abstract public BeamlineTypeVO[] findAllBeamlineTypes(boolean sortOnRankNumber) throws FinderException, RemoteException;

	/**
	 * obsolete and unobsolete take only the key and declare RemoveException and
	 * VOValidateException along with access failures.
	 */
	abstract public void obsolete(Long beamlineTypePk) throws RemoveException, AccessDeniedException, VOValidateException, RemoteException;

	abstract public void unobsolete(Long beamlineTypePk) throws RemoveException, AccessDeniedException, VOValidateException, RemoteException;
}
