package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.InhouseExpCategoryVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Local view of the category service, with the bean's methods and no RemoteException. Writes check
 * the admin-data right first and roll back on failure. Lookups need no right.
 * findInhouseExpCategoryByCode rejects an unusable code before searching. A missing category is
 * reported as CreateException on update and as RemoveException on remove.
 */
public interface InhouseExpCategoryServiceLocal  extends EJBLocalObject {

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
        throws CreateException, AccessDeniedException, VOValidateException;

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
        throws CreateException, AccessDeniedException, VOValidateException;

    /**
     * @param pk An InhouseExpCategoryVO pk
     * @throws RemoveException Thrown if something goes wrong during
     * the removal of the data
     * @throws AccessDeniedException If the current user is not allowed
     * to remove an InhouseExpCategory
     */
    public void removeInhouseExpCategory(Long pk)
	throws RemoveException, AccessDeniedException;

    /**
     * @param pk An InhouseExpCategoryVO primary key
     * @return An InhouseExpCategoryVO
     * @throws FinderException If something goes wrong during the search
     */
    public InhouseExpCategoryVO findInhouseExpCategoryByPk(Long pk) throws FinderException;

    /**
     * @param code An InhouseExpCategory code
     * @return An InhouseExpCategoryVO
     * @throws FinderException If something goes wrong during the search
     */
    public InhouseExpCategoryVO findInhouseExpCategoryByCode(String code) throws FinderException;

    /**
     * @param includeObsolete Whether obsolete categories are included
     * @return An InhouseExpCategoryVO array
     * @throws FinderException If something goes wrong during the search
     */
    public InhouseExpCategoryVO[] findAllInhouseExpCategories(boolean includeObsolete)
	throws FinderException;

}
