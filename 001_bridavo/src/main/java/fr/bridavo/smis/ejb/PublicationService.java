package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.PublicationVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 *
 * @ejb.interface
 * @jboss.method-attributes read-only = "true"
 */
public interface PublicationService extends EJBObject {

    /**
     *
     *
     * @param vo
     * @return
     * @throws CreateException
     * @throws AccessDeniedException
     * @throws VOValidateException
     * @ejb.interface-method
     * @jboss.method-attributes read-only = "false"
     */
    public PublicationVO createPublication(PublicationVO vo) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

    /**
     *
     * @param vo
     * @return
     * @throws CreateException
     * @throws AccessDeniedException
     * @throws VOValidateException
     * @ejb.interface-method
     * @jboss.method-attributes read-only = "false"
     *
     */
    public PublicationVO updatePublication(PublicationVO vo) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

    /**
     *
     * @param pk
     * @throws RemoveException
     * @throws AccessDeniedException
     * @ejb.interface-method
     * @jboss.method-attributes read-only = "false"
     */
    public void removePublication(Long pk) throws RemoveException, AccessDeniedException, RemoteException;

    /**
     *
     * @param pk
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public PublicationVO findPublicationByPk(Long pk) throws FinderException, RemoteException;

    /**
     *
     * @param description
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public PublicationVO[] findPublicationsByDescription(String description, boolean includeDeleted) throws FinderException, RemoteException;

    /**
     *
     * @param userPk
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public PublicationVO[] findPublicationsForUser(Long userPk) throws FinderException, RemoteException;


    /**
     *
     * @param pks
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public PublicationVO[] findPublicationsByPks(Long[] pks) throws FinderException, RemoteException;
}
