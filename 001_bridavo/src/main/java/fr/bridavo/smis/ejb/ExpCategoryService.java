/*
 * Remote business interface for experiment categories keyed by Long. It offers create, update and
 * remove, a set of finders, and obsolete and unobsolete operations. Every method declares
 * RemoteException because calls cross the EJB remote boundary. Results come back as ExpCategoryVO
 * values or arrays rather than entity references.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface ExpCategoryService extends EJBObject {

    public ExpCategoryVO createExpCategory(ExpCategoryVO expCategoryVO) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

    public ExpCategoryVO updateExpCategory(ExpCategoryVO expCategoryVO) throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

    public void removeExpCategory(Long pk) throws RemoveException, AccessDeniedException, RemoteException;

    public ExpCategoryVO findExpCategoryByPk(Long pk) throws FinderException, RemoteException;

    public ExpCategoryVO[] findAllExpCategories(boolean includeObsolete) throws FinderException, RemoteException;

    /**
     * Returns a raw Collection, so the element type is not fixed by the signature. The two flags
     * control ordering by name and whether obsolete entries are included.
     */
    public Collection getAllNames(boolean orderByName, boolean includeObsolete) throws FinderException, RemoteException;

    public ExpCategoryVO[] findAllPublicExpCategories(boolean includeObsolete) throws FinderException, RemoteException;

    /**
     * Three finders share the same Long expGroupPk parameter and array return type and differ only
     * by name.
     */
    public ExpCategoryVO[] findByExpGroup(Long expGroupPk) throws FinderException, RemoteException;

    public ExpCategoryVO[] findByExpGroupOrderByDisplayOrder(Long expGroupPk) throws FinderException, RemoteException;

    public ExpCategoryVO[] findAllByExpGroup(Long expGroupPk) throws FinderException, RemoteException;

    /**
     * Matches on a free-form String criteria, with the same includeObsolete flag as the plain
     * listings.
     */
    public ExpCategoryVO[] findMatchingExpCategories(String criteria, boolean includeObsolete) throws FinderException, RemoteException;

    /**
     * Returns one category by a String code, whereas findByScientificArea takes a Long argument
     * that is also named code.
     */
    public ExpCategoryVO findExpCategoryByCode(String code, boolean includeObsolete) throws FinderException, RemoteException;

    public ExpCategoryVO findByScientificArea(Long code) throws FinderException, RemoteException;

    /**
     * Besides access and remove failures, obsolete and unobsolete can also fail validation, since
     * both declare VOValidateException.
     */
    public void obsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException, RemoteException;

    public void unobsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException, RemoteException;
}
