package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Local view of the category service. Its methods match ExpCategoryServiceBean's public ones and
 * declare no RemoteException, so any change of signature must be made in both. Write methods check
 * the admin right and roll back on failure; the lookups do neither.
 */
public interface ExpCategoryServiceLocal extends EJBLocalObject
{
    /**
     * @throws CreateException if one of the needed beans couldn't be found or if the state of one the needed 
     *                                                                                          beans has problems
     * @throws AccessDeniedException if the current users doesn't the needed rights to change the data in the smis application
     * @throws VOValidateException if some validation done on the vo fields failed
     */
        public ExpCategoryVO createExpCategory(ExpCategoryVO vo) throws
            CreateException, AccessDeniedException, VOValidateException;
    
        /**
     * @throws CreateException if one of the needed beans couldn't be found or if the state of one the needed 
     *                                                                                          beans has problems
     * @throws AccessDeniedException if the current users doesn't the needed rights to change the data in the smis application
     * @throws VOValidateException if some validation done on the vo fields failed
     */
        public ExpCategoryVO updateExpCategory(ExpCategoryVO vo) throws
            CreateException, AccessDeniedException, VOValidateException;
    
        /**
     * @throws RemoveException if one of the needed beans couldn't be found or if the state of one the needed 
     *                                                                                          beans has problems
     * @throws AccessDeniedException if the current users doesn't the needed rights to change the data in the smis application
     */
        public void removeExpCategory(Long pk) throws RemoveException, AccessDeniedException;
    
        /**
     * @throws FinderException if the primary key is null
     */
        public ExpCategoryVO findExpCategoryByPk(Long pk) throws FinderException;
        
    /**
     * includeObsolete is passed straight to the entity finder. An empty finder result gives a
     * zero-length array.
     */
    public ExpCategoryVO[] findAllExpCategories(boolean includeObsolete) throws FinderException;

    /**
     * @param includeObsolete whether to iclude obsoleted data or not
     * @param withInhouse whether to include the categories bound to the inhouse group or not
     * @return a collection of string with the categories' names
     * @throws FinderException if no data is found or if a technical failure occurs
     */
    public Collection getAllNames(boolean includeObsolete, boolean withInhouse) throws FinderException;

        /**
     * @throws FinderException if no data is found or if a technical failure occurs 
     */
        public ExpCategoryVO[] findAllPublicExpCategories(boolean includeObsolete) throws FinderException;
      
    /**
     * @throws FinderException if no data is found or if a technical failure occurs
     */
    public ExpCategoryVO[] findByExpGroup(Long expgroupPk) throws FinderException;
    
    /**
     * The returned array keeps the order in which the finder delivers the categories.
     */
    public ExpCategoryVO[] findByExpGroupOrderByDisplayOrder(Long expgroupPk) throws FinderException;
    
    /**
     * This has the same signature as findByExpGroup but calls the entity home's findAllByExpGroup
     * finder, so the two may return different sets.
     */
    public ExpCategoryVO[] findAllByExpGroup(Long expgroupPk) throws FinderException;
    
    /**
     * @param regPattern a regular expression to match the code of this categories
     * @param includeObsolete true if the obsoleted categories should be returned as well as the non-obsolete ones
     * @return an array of categories that match the passed pattern. The array can have 0 elements but never returns null
     * @throws FinderException if regPattern is malformed, or if a technical failure occurs
     */
   public ExpCategoryVO[] findMatchingExpCategories(String regPattern, boolean includeObsolete) throws FinderException;
    
   /**
     * @throws FinderException if the code is null
     */
        public ExpCategoryVO findExpCategoryByCode(String code, boolean includeObsolete) throws FinderException;
    
   /**
     * @throws FinderException not allowed to actually throw it!
     */
        public ExpCategoryVO findByScientificArea(Long scAreaPk) throws FinderException;
    
   /**
     * @throws RemoveException if one of the needed beans couldn't be found or if the state of one the needed 
     *                                                                                          beans has problems
     * @throws AccessDeniedException if the current users doesn't the needed rights to change the data in the smis application
     * @throws VOValidateException if the obsolete field is not true
     */
        public void obsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException;
    
        /**
     * @throws RemoveException if one of the needed beans couldn't be found or if the state of one the needed 
     *                                                                                          beans has problems
     * @throws AccessDeniedException if the current users doesn't the needed rights to change the data in the smis application
     * @throws VOValidateException if the obsolete field is not false
     */
        public void unobsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException;
    
}
