package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.InhouseExpCategoryVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Exposes all business logic methods for various
 * app users.
 */
public interface InhouseExpCategoryService extends EJBObject {

    /**
     * @param vo An InhouseExpCategoryVO
     * @return An InhouseExpCategoryVO
     * @throws CreateException If something goes wrong during the creation
     * @throws AccessDeniedException If the current user is not allowed
     * to create an InhouseExpCategory
     * @throws VOValidateException If the supplied value object
     * is illegal
     */
    public InhouseExpCategoryVO createInhouseExpCategory(InhouseExpCategoryVO vo)
        throws CreateException, AccessDeniedException, VOValidateException,
	RemoteException;

    /**
     * @param vo An InhouseExpCategoryVO
     * @return An InhouseExpCategoryVO
     * @throws CreateException If something goes wrong during the update
     * @throws AccessDeniedException If the current user is not allowed
     * to change an InhouseExpCategory
     * @throws VOValidateException If the supplied value object
     * is illegal
     */
    public InhouseExpCategoryVO updateInhouseExpCategory(InhouseExpCategoryVO vo)
        throws CreateException, AccessDeniedException, VOValidateException,
	RemoteException;

    /**
     * @param pk An InhouseExpCategoryVO pk
     * @throws RemoveException Thrown if something goes wrong during
     * the removal of the data
     * @throws AccessDeniedException If the current user is not allowed
     * to remove an InhouseExpCategory
     */
    public void removeInhouseExpCategory(Long pk)
	throws RemoveException, AccessDeniedException, RemoteException;

    /**
     * @param pk An InhouseExpCategoryVO primary key
     * @return An InhouseExpCategoryVO
     * @throws FinderException If something goes wrong during the search
     */
    public InhouseExpCategoryVO findInhouseExpCategoryByPk(Long pk)
	throws FinderException, RemoteException;

    /**
     * @param code An InhouseExpCategory code
     * @return An InhouseExpCategoryVO
     * @throws FinderException If something goes wrong during the search
     */
    public InhouseExpCategoryVO findInhouseExpCategoryByCode(String code)
	throws FinderException, RemoteException;

    /**
     * @param includeObsolete Whether obsolete categories are included
     * @return An InhouseExpCategoryVO array
     * @throws FinderException If something goes wrong during the search
     */
    public InhouseExpCategoryVO[] findAllInhouseExpCategories(boolean includeObsolete)
	throws FinderException, RemoteException;

}
