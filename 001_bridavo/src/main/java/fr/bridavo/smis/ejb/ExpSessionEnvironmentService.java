package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Service for ExpSessionEnvironment.
 * 
 */
public interface ExpSessionEnvironmentService extends EJBObject
{
	/**
	 * Create an ExpSessionEnvironment.
	 * @param vo not null
	 * @return ExpSessionEnvironmentVO complete
	 * @throws CreateException unexpected error
	 * @throws AccessDeniedException
	 * @throws VOValidateException if some of the VO field are invalid
	 */
	public ExpSessionEnvironmentVO createExpSessionEnvironment(ExpSessionEnvironmentVO vo)
			throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

	/**
	 * Update an ExpSessionEnvironment.
	 * @param vo not null PK must be set
	 * @return ExpSessionEnvironmentVO complete
	 * @throws CreateException unexpected error
	 * @throws AccessDeniedException
	 * @throws VOValidateException if some of the VO field are invalid
	 */
	public ExpSessionEnvironmentVO updateExpSessionEnvironment(ExpSessionEnvironmentVO vo)
		throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

	/**
	 * Remove an ExpSessionEnvironment.
	 * @param pk ExpSessionEnvironment pk
	 * @throws RemoveException
	 * @throws AccessDeniedException
	 */
	public void removeExpSessionEnvironment(Long pk) 
		throws RemoveException, AccessDeniedException, RemoteException;

	/**
	 * Find an ExpSessionEnvironment by pk, if exists
	 * @param pk ExpSessionEnvironment primary key
	 * @param withDetails whether to include details
	 * @return ExpSessionEnvironmentVO
	 * @throws FinderException ExpSessionEnvironment not found or error
	 */
	public ExpSessionEnvironmentVO findExpSessionEnvironmentByPk(Long pk, boolean withDetails) 
		throws FinderException, RemoteException;

	/**
	 * Find an ExpSessionEnvironment by the pk of its parent ExpSession, if exists
	 * @param expSessionPk parent ExpSession primary key
	 * @param withDetails whether to include details
	 * @return ExpSessionEnvironmentVO
	 * @throws FinderException ExpSessionEnvironment not found or error
	 */
	public ExpSessionEnvironmentVO findExpSessionEnvironmentByExpSession(Long expSessionPk, boolean withDetails) 
		throws FinderException, RemoteException;

}
