package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ExpCategoryEntityLocal;
import fr.bridavo.smis.ejb.entities.ExpCategoryEntityLocalHome;
import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Session bean façade over the ExpCategoryEntityLocal entity. Each write method checks its
 * arguments first, then the admin right, and only then touches the entity. Every failure on a
 * write path marks the transaction for rollback before throwing. Read methods do neither the
 * access check nor the rollback.
 */
public class ExpCategoryServiceBean implements SessionBean
{
    private static final Logger LOG = Logger.getLogger(ExpCategoryServiceBean.class);
    /**
     * Set in setSessionContext so the write paths can call setRollbackOnly on it. It stays null
     * until the container has called that method.
     */
    private SessionContext context = null;
	
	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException
	{
		context = ctx;
	}
	public void ejbRemove() throws EJBException, RemoteException {}
	public void ejbActivate() throws EJBException, RemoteException {}
	public void ejbPassivate() throws EJBException, RemoteException {}
	public void ejbCreate() throws CreateException {}
    
    /**
     * @exception AccessDeniedException if the current users doesn't the needed rights to change the data in the smis application
     * @exception VOValidateException if some validation done on the vo fields failed
     */
	public ExpCategoryVO createExpCategory(ExpCategoryVO vo) throws
            CreateException, AccessDeniedException, VOValidateException
    {
        // The null check runs before the access check, so a null vo fails without the
        // authorization service being consulted.
        MISCheckUtils.assertParam(vo, "vo");
        
        checkCreateChangeRemoveAccess();
        
        try
        {
            // The entity's data is returned instead of the passed vo, so the caller sees the
            // stored values, including the generated key.
            ExpCategoryEntityLocal local = getHome().create(vo);
            return local.getData();
        }
        catch (NamingException e)
        {
            LOG.error("Could not look up one of the needed beans", e);
            // CreateException and VOValidateException are checked application exceptions, and
            // under EJB rules these do not roll the transaction back on their own. setRollbackOnly
            // is what undoes any partial write.
            context.setRollbackOnly();
            // The naming failure is rethrown as the declared CreateException. The original cause
            // is kept only in the log.
            throw new CreateException("Could not look up one of the needed beans");
        }
        catch (CreateException e)
        {
            LOG.error("Could not create one of the needed beans", e);
            context.setRollbackOnly();
            throw e;
        }
        catch (VOValidateException e)
        {
            LOG.error("Could not validate the value object", e);
            context.setRollbackOnly();
            throw e;
        }
    }
        
    /**
     * @exception CreateException if one of the needed beans couldn't be found or if the state of one the needed 
     *                                                                                          beans has problems
     * @exception AccessDeniedException if the current users doesn't the needed rights to change the data in the smis application
     * @exception VOValidateException if some validation done on the vo fields failed
     */
    public ExpCategoryVO updateExpCategory(ExpCategoryVO vo) throws
            CreateException, AccessDeniedException, VOValidateException
    {
        MISCheckUtils.assertParam(vo, "vo");
        // An update needs the key of an existing row, so a vo without a key is refused here.
        MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
        
        checkCreateChangeRemoveAccess();
        
        try
        {
            ExpCategoryEntityLocal local = getHome().findByPrimaryKey(vo.getPk());
            // The second flag is false on a plain update. changeObsolete passes true here only
            // when it unobsoletes a category.
            local.setData(vo, false);
            return local.getData();
        }
        catch (NamingException e)
        {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new CreateException("Could not look up one of the needed beans");
        }
        catch (FinderException e)
        {
            LOG.error("Could not find one of the needed beans", e);
            context.setRollbackOnly();
            // A missing category is reported as CreateException, because this method does not
            // declare FinderException.
            throw new CreateException("Could not find one of the needed beans");
        }
        catch (VOValidateException e)
        {
            LOG.error("Could not validate the value object", e);
            context.setRollbackOnly();
            throw e;
        }
    }
    
    /**
     * @exception RemoveException if one of the needed beans couldn't be found or if the state of one the needed 
     *                                                                                          beans has problems
     * @exception AccessDeniedException if the current users doesn't the needed rights to change the data in the smis application
     */
    public void removeExpCategory(Long pk) throws RemoveException, AccessDeniedException
    {	
        MISCheckUtils.assertParam(pk, "pk");
        
        checkCreateChangeRemoveAccess();
        
        try
        {
            ExpCategoryEntityLocal local = getHome().findByPrimaryKey(pk);
            local.remove();
        }
        catch (NamingException e)
        {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException("Could not look up one of the needed beans");
        }
        catch (FinderException e)
        {
            LOG.error("Could not find one of the needed beans", e);
            context.setRollbackOnly();
            // On removal, a missing category is likewise reported as RemoveException.
            throw new RemoveException("Could not find one of the needed beans");
        }
        catch (RemoveException e)
        {
            LOG.error("Could not remove the bean", e);
            context.setRollbackOnly();
            throw e;
        }
    }
    
    /**
     * @throws FinderException if the primary key is null
     */
    public ExpCategoryVO findExpCategoryByPk(Long pk) throws FinderException
    {
        // There is no access check here, because reads are open to any caller. A missing row
        // passes findByPrimaryKey's FinderException through unchanged.
        MISCheckUtils.assertParam(pk, "pk");
        
        try
        {
            ExpCategoryEntityLocal bean = getHome().findByPrimaryKey(pk);
            ExpCategoryVO vo = bean.getData();
             
            return vo;
        }
        catch (NamingException e)
        {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
        
    public ExpCategoryVO[] findAllExpCategories(boolean includeObsolete) throws FinderException
    {
        try
        {
            Collection locals = getHome().findAll(includeObsolete);
            // The finder's iteration order is kept, and an empty collection gives a zero-length
            // array.
            ExpCategoryVO[] vos = getExpCategoryVOs(locals);
            
            return vos;
        }
        catch (NamingException e)
        {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    
    /**
     * @param includeObsolete whether to iclude obsoleted data or not
     * @param withInhouse whether to include the categories bound to the inhouse group or not
     * @return a collection of string with the categories' names
     * @throws FinderException if no data is found or if a technical failure occurs
     */
    public Collection getAllNames(boolean includeObsolete, boolean withInhouse) throws FinderException
    {
        try
        {
            // The collection is returned exactly as the entity home builds it.
            return getHome().getAllNames(includeObsolete, withInhouse);
        }
        catch (NamingException e)
        {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    
    public ExpCategoryVO[] findAllPublicExpCategories(boolean includeObsolete) throws FinderException
    {
        try
        {
            Collection locals = getHome().findAllPublic(includeObsolete);
            ExpCategoryVO[] vos = getExpCategoryVOs(locals);
            
            return vos;
        }
        catch (NamingException e)
        {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
      
    /**
     * @throws FinderException if no data is found or if a technical failure occurs
     */
    public ExpCategoryVO[] findByExpGroup(Long expgroupPk) throws FinderException
    {
        try
        {
            Collection locals = getHome().findByExpGroup(expgroupPk);
            ExpCategoryVO[] vos = getExpCategoryVOs(locals);
            
            return vos;
        }
        catch (NamingException e)
        {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    
    public ExpCategoryVO[] findByExpGroupOrderByDisplayOrder(Long expgroupPk) throws FinderException
    {
        try
        {
            // Callers rely on the display order produced by this finder. getExpCategoryVOs copies
            // the entities in that order without sorting them again.
            Collection locals = getHome().findByExpGroupOrderByDisplayOrder(expgroupPk);
            ExpCategoryVO[] vos = getExpCategoryVOs(locals);
            
            return vos;
        }
        catch (NamingException e)
        {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    
    public ExpCategoryVO[] findAllByExpGroup(Long expgroupPk) throws FinderException
    {
        try
        {
            Collection locals = getHome().findAllByExpGroup(expgroupPk);
            ExpCategoryVO[] vos = getExpCategoryVOs(locals);
            
            return vos;
        }
        catch (NamingException e)
        {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    
    /**
     * @param regPattern a regular expression to match the code of this categories
     * @param includeObsolete true if the obsoleted categories should be returned as well as the non-obsolete ones
     * @return an array of categories that match the passed pattern. The array can have 0 elements but never returns null
     * @throws FinderException if regPattern is malformed, or if a technical failure occurs
     */
    public ExpCategoryVO[] findMatchingExpCategories(String regPattern, boolean includeObsolete) throws FinderException
    {
    	try
        {
    		// The pattern is compiled first, so a malformed pattern fails before any entity is
    		// loaded.
    		Pattern p = Pattern.compile(regPattern);
            // Filtering happens in memory. Every category in the chosen set is loaded and read, so
            // the cost grows with the table and not with the number of matches.
            Collection locals = getHome().findAll(includeObsolete);
            ArrayList matches = new ArrayList();
            
            Iterator it = locals.iterator();
            while (it.hasNext())
            {
                ExpCategoryVO vo = ((ExpCategoryEntityLocal)it.next()).getData();
                // matches() needs the whole code to match. Pattern "AB" accepts code "AB" but not
                // "ABC", while "AB.*" accepts both.
                if (p.matcher(vo.getCode()).matches())
                {
                	matches.add(vo);
                }
            }
            
            // The array is sized from the list, so no matches gives a zero-length array and never
            // null.
            ExpCategoryVO[] vos = (ExpCategoryVO[])matches.toArray(new ExpCategoryVO[matches.size()]);
            
            return vos;
        }
        catch (NamingException e)
        {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
        catch (PatternSyntaxException e)
        {
        	LOG.error("findMatchingExpCategories: the pattern syntax is wrong regPattern=" + regPattern, e);
        	throw new FinderException("Could not look up the categories since the regular expression's syntax is wrong");
        }
    }
    
    private ExpCategoryEntityLocalHome getHome() throws NamingException
    {
        // The home is fetched through ServiceLocator on every call. Each caller maps a
        // NamingException from here to its own declared exception.
        return (ExpCategoryEntityLocalHome)
                    ServiceLocator.getInstance().getHome(ExpCategoryEntityLocalHome.class);
    }
    
    /**
     * Every write method calls this before any entity work. A refusal and any failure to reach the
     * authorization service both end as AccessDeniedException, with the transaction marked for
     * rollback. So an unreachable service always means denial.
     */
    private void checkCreateChangeRemoveAccess() throws AccessDeniedException
    {
        try
        {
            AuthorizationServiceLocal autService = (AuthorizationServiceLocal)
                    ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
            
            autService.checkUserRightToChangeAdminData();
        }
        catch (AccessDeniedException e)
        {
            LOG.warn("Access denied for user", e);
            context.setRollbackOnly();
            throw e;
        }
        catch (CreateException e)
        {
            LOG.error("Could not create one of the needed beans", e);
            context.setRollbackOnly();
            throw new AccessDeniedException("Could not create one of the needed beans");
        }
        catch (NamingException e)
        {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new AccessDeniedException("Could not look up one of the needed beans");
        }
    }
    
    /**
     * Converts entities to value objects in the collection's iteration order. A null collection
     * gives null, and an empty one gives a zero-length array.
     */
    private ExpCategoryVO[] getExpCategoryVOs(Collection localEntities) 
    {
        if (localEntities == null) return null;
        ArrayList results = new ArrayList(localEntities.size());
        Iterator it = localEntities.iterator();
        while (it.hasNext())
        {
            results.add(((ExpCategoryEntityLocal)it.next()).getData());
        }
        
        ExpCategoryVO[] tmpResults = new ExpCategoryVO[results.size()];
        return (ExpCategoryVO[]) results.toArray(tmpResults);
    }
    
    /**
     * @throws FinderException if the code is null
     */
    public ExpCategoryVO findExpCategoryByCode(String code, boolean includeObsolete) throws FinderException
    {
        MISCheckUtils.assertParam(code, "code");
        
        try
        {
            ExpCategoryEntityLocal bean = getHome().findByCode(code, includeObsolete);
            ExpCategoryVO vo = bean.getData();
             
            return vo;
        }
        catch (NamingException e)
        {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    
    /**
     * @throws FinderException not allowed to actually throw it!
     */
    public ExpCategoryVO findByScientificArea(Long scAreaPk) throws FinderException
    {
        MISCheckUtils.assertParam(scAreaPk, "scAreaPk");
        try
        {
            // When no category matches, the single-object finder throws FinderException, and it
            // passes through unchanged.
            ExpCategoryEntityLocal bean = getHome().findByScientificArea(scAreaPk);
            ExpCategoryVO vo = bean.getData();
            
            return vo;
        }
        catch (NamingException e)
        {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }
    
    /**
     * @throws RemoveException if one of the needed beans couldn't be found or if the state of one the needed 
     *                                                                                          beans has problems
     * @throws AccessDeniedException if the current users doesn't the needed rights to change the data in the smis application
     * @throws VOValidateException if the obsolete field is not true
     */
    public void obsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException
    {
        // obsolete and unobsolete both go through changeObsolete, and that is where the access
        // check happens.
        changeObsolete(pk, Boolean.TRUE);
    }

    /**
     * @throws RemoveException if one of the needed beans couldn't be found or if the state of one the needed 
     *                                                                                          beans has problems
     * @throws AccessDeniedException if the current users doesn't the needed rights to change the data in the smis application
     * @throws VOValidateException if the obsolete field is not false
     */
    public void unobsolete(Long pk) throws RemoveException, AccessDeniedException, VOValidateException
    {
        changeObsolete(pk, Boolean.FALSE);
    }
    
    /**
     * This is a read-modify-write: it loads the current data, changes only the obsolete flag and
     * writes the result back. Lookup and not-found failures come out as RemoveException for
     * unobsolete as well as for obsolete.
     */
    private void changeObsolete(Long pk, Boolean obsolete) throws RemoveException, AccessDeniedException, VOValidateException
    {	
        MISCheckUtils.assertParam(pk, "pk");
        MISCheckUtils.assertParam(obsolete, "obsolete");
        
        checkCreateChangeRemoveAccess();
        
        try
        {
            ExpCategoryEntityLocal bean = getHome().findByPrimaryKey(pk);
            ExpCategoryVO vo = bean.getData();
            
            vo.setObsolete(obsolete);
            // The second flag is the inverse of the new state. It is false when obsoleting and
            // true when unobsoleting.
            bean.setData(vo, !obsolete.booleanValue());
        }
        catch (NamingException e)
        {
            LOG.error("Could not look up one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException("Could not look up one of the needed beans");
        }
        catch (FinderException e)
        {
            LOG.error("Could not find one of the needed beans", e);
            context.setRollbackOnly();
            throw new RemoveException("Could not find one of the needed beans");
        }
        catch (VOValidateException e)
        {
            LOG.error("Could not validate the value object", e);
            context.setRollbackOnly();
            throw e;
        }
    }

}
