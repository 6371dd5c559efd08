package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.PublicationVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 *
 * @ejb.interface
 * @jboss.method-attributes read-only = "true"
 */
public interface PublicationServiceLocal extends EJBLocalObject {

    /**
     * 
     * @param vo
     * @return
     * @throws javax.ejb.CreateException
     * @throws AccessDeniedException
     * @throws VOValidateException
     * @ejb.interface-method
     * @jboss.method-attributes read-only = "false"
     */
    public PublicationVO createPublication(PublicationVO vo) throws CreateException, AccessDeniedException, VOValidateException;

    /**
     *
     * @param vo
     * @return
     * @throws javax.ejb.CreateException
     * @throws AccessDeniedException
     * @throws VOValidateException
     * @ejb.interface-method
     * @jboss.method-attributes read-only = "false"
     */
    public PublicationVO updatePublication(PublicationVO vo) throws CreateException, AccessDeniedException, VOValidateException;

    /**
     *
     * @param pk
     * @throws RemoveException
     * @throws AccessDeniedException
     * @ejb.interface-method
     * @jboss.method-attributes read-only = "false"
     */
    public void removePublication(Long pk) throws RemoveException, AccessDeniedException;

    /**
     *
     * @param pk
     * @return
     * @throws FinderException
     * @ *
     * ejb.interface-method
     */
    public PublicationVO findPublicationByPk(Long pk) throws FinderException;

    /**
     *
     * @param description
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public PublicationVO[] findPublicationsByDescription(String description, boolean includeDeleted) throws FinderException;

    /**
     *
     * @param userPk
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public PublicationVO[] findPublicationsForUser(Long userPk) throws FinderException;

    /**
     *
     * @param pks
     * @return
     * @throws FinderException
     * @ejb.interface-method
     */
    public PublicationVO[] findPublicationsByPks(Long[] pks) throws FinderException;
}
