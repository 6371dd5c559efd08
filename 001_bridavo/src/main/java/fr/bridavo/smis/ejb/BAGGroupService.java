package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.BAGGroupVO;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the BAGGroup service.
 */
public interface BAGGroupService extends EJBObject {
	/**
	 * BAGGroup creation: Creation of a BAGGroup.
	 * 
	 * @param vo
	 *            the bagGroup to be entered
	 * @return the created bagGroup with his pk
	 * @throws Exception
	 * @throws RemoteException
	 */
	public BAGGroupVO createBAGGroup(BAGGroupVO vo) throws Exception, RemoteException;

	/**
	 * BAGGroup update: Update of a BAGGroup. pk field has to be filled.
	 * 
	 * @param vo
	 *            the bagGroup to be entered
	 * @return the updated bagGroup with his pk
	 * @throws Exception
	 * @throws RemoteException
	 */
	public BAGGroupVO updateBAGGroup(BAGGroupVO vo) throws Exception, RemoteException;

	/**
	 * BAGGroup Deletion.
	 * 
	 * @param pk
	 *            the bagGroup primary key
	 * @throws Exception
	 * @throws RemoteException
	 */
	public void removeBAGGroup(Long pk) throws Exception, RemoteException;

	/**
	 * Finds the VO with pk given
	 * 
	 * @param pk
	 *            the look up key
	 * @return the found bagGroup
	 * @throws Exception
	 * @throws RemoteException
	 */
	public BAGGroupVO findBAGGroupByPk(Long pk) throws Exception, RemoteException;

	/**
	 * Finds all BAGGroups
	 * 
	 * @return a BAGGroupVO[] array
	 * @throws Exception
	 * @throws RemoteException
	 */
	public BAGGroupVO[] findAll() throws Exception, RemoteException;
}
