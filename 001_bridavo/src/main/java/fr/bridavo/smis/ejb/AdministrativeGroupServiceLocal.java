package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.AdministrativeGroupVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Local view of the administrative group service, with the bean's operations called in-process and
 * no RemoteException. Write operations throw AccessDeniedException when the admin-data right is
 * missing or cannot be checked. The finders need only a key, which must not be null.
 */
public interface AdministrativeGroupServiceLocal extends EJBLocalObject {
	/**
	 * Create an administrative group
	 */
	public AdministrativeGroupVO createAdministrativeGroup(AdministrativeGroupVO value) throws CreateException, AccessDeniedException,
			VOValidateException;

	/**
	 * Update an administrative group
	 */
	public AdministrativeGroupVO updateAdministrativeGroup(AdministrativeGroupVO value) throws CreateException, AccessDeniedException,
			VOValidateException;

	/**
	 * Remove an administrative group given its primary key
	 */
	public void removeAdministrativeGroup(Long pk) throws RemoveException, AccessDeniedException;

	/**
	 * Find an administrative group given its primary key
	 */
	public AdministrativeGroupVO findAdministrativeGroupByPk(Long pk, boolean withObsolete) throws FinderException;

	/**
	 * Find all the administrative groups
	 */
	public AdministrativeGroupVO[] findAllAdministrativeGroups(boolean includeObsolete) throws FinderException;

	/**
	 * Obsolete the adminstrative group given its primary key
	 */
	public void obsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException;

	/**
	 * Unobsolete the adminstrative group given its primary key
	 */
	public void unobsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException;
}
