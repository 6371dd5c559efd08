/*
 * Wraps the temporary exp session environment entity in a session bean that creates, updates,
 * removes and finds records through ExpSessionEnvironmentVO objects. Each call looks up the
 * entity's local home through ServiceLocator, works on the entity, and hands back a VO read from
 * the entity. When create, update or remove fails, the bean marks the container transaction
 * rollback-only and then throws. Naming and finder failures come back as the exception type that
 * method declares. The two finders can also attach the linked exp session VO, which is loaded from
 * ExpSessionServiceLocal.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ExpSessionEnvironmentEntityLocal;
import fr.bridavo.smis.ejb.entities.ExpSessionTempEnvironmentEntityLocal;
import fr.bridavo.smis.ejb.entities.ExpSessionTempEnvironmentEntityLocalHome;
import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Session bean which gives access to the Exp Session Temporary environment.
 **/

public class ExpSessionTempEnvironmentServiceBean implements SessionBean
{
   private static final Logger LOG = Logger.getLogger(ExpSessionTempEnvironmentServiceBean.class);
   /**
    * Container-supplied context, stored by setSessionContext; the failure paths of create, update
    * and remove call setRollbackOnly on it, so it must be set before those methods run.
    */
   private SessionContext context = null;
   
   /**
    * @see javax.ejb.SessionBean#setSessionContext(SessionContext)
    */
   public void setSessionContext(final SessionContext ctx) throws EJBException, RemoteException
   {
      this.context = ctx;
   }
   
   /**
    * @see javax.ejb.SessionBean#ejbRemove()
    */
   public void ejbRemove() throws EJBException, RemoteException
   {
      /* Method not used */
   }

   /**
    * @see javax.ejb.SessionBean#ejbActivate()
    */
   public void ejbActivate() throws EJBException, RemoteException
   {
      /* Method not used */
   }

   /**
    * @see javax.ejb.SessionBean#ejbPassivate()
    */
   public void ejbPassivate() throws EJBException, RemoteException
   {
      /* Method not used */
   }
   
   public void ejbCreate() throws CreateException
   {
      /* Method not used */
   }
   
   /**
    * Create a new Exp Session ENvironment.
    * 
    * @param expSessionEnvironment      the Exp Session Environment VO
    * @return the Value Object created.
    **/
   public ExpSessionEnvironmentVO create(final ExpSessionEnvironmentVO expSessionEnvironment) throws CreateException, 
                                                                                               AccessDeniedException, 
                                                                                               VOValidateException  
   {
      // Checks that the VO is present before any JNDI lookup or entity work is attempted.
      MISCheckUtils.assertParam(expSessionEnvironment, "vo");
      
      try 
      {
         // The entity home builds the persistent record from the VO, and the result is read back
         // with getData(), so the caller gets the entity's stored state rather than its own input
         // object.
         final ExpSessionTempEnvironmentEntityLocal expSessionEnvironmentEjb = getHome().create(expSessionEnvironment);
         return expSessionEnvironmentEjb.getData();
      } 
      catch (final NamingException e) 
      {
         LOG.error("Could not look up one of the needed beans", e);
         // Marking rollback-only keeps the container from committing partial work; the
         // NamingException is rethrown as a CreateException because that is the type this method
         // declares.
         this.context.setRollbackOnly();
         throw new CreateException("Could not look up one of the needed beans");
      }
      catch (final CreateException e) 
      {
         LOG.error("Could not create one of the needed beans", e);
         this.context.setRollbackOnly();
         // The original CreateException is rethrown unchanged once the transaction is marked, so
         // callers keep its message and type.
         throw e;
      }
      catch (final VOValidateException e)
      {
         LOG.error("Could not validate the value object", e);
         this.context.setRollbackOnly();
         throw e;
      }
   }

   /**
    * Update an existing Exp Session ENvironment.
    * 
    * @param expSessionEnvironment      the Exp Session Environment VO
    * @return the Value Object updated.
    **/
   public ExpSessionEnvironmentVO update(final ExpSessionEnvironmentVO expSessionEnvironment) throws CreateException, 
                                                                                               AccessDeniedException, 
                                                                                               VOValidateException  
   {
      MISCheckUtils.assertParam(expSessionEnvironment, "vo");
      // Update finds the existing record by primary key, so a VO without a pk is checked here
      // rather than reaching the finder.
      MISCheckUtils.assertParam(expSessionEnvironment.getPk(), "vo.getPk");
      
      try 
      {
         // If no record matches the pk, the FinderException is caught below and reported as a
         // CreateException, so callers of update see a missing record under that type.
         final ExpSessionTempEnvironmentEntityLocal expSessionEnvironmentEjb = getHome().findByPrimaryKey(expSessionEnvironment.getPk());
         // The VO's values are written onto the found entity, and the result is read back from the
         // entity rather than echoing the argument.
         expSessionEnvironmentEjb.setData(expSessionEnvironment);
         return expSessionEnvironmentEjb.getData();
      } 
      catch (final NamingException e) 
      {
         LOG.error("Could not look up one of the needed beans", e);
         this.context.setRollbackOnly();
         throw new CreateException("Could not look up one of the needed beans");
      } 
      catch (final FinderException e) 
      {
         LOG.error("Could not find one of the needed beans", e);
         this.context.setRollbackOnly();
         throw new CreateException("Could not find one of the needed beans");
      }
      catch (final VOValidateException e)
      {
         LOG.error("Could not validate the value object", e);
         this.context.setRollbackOnly();
         throw e;
      }
   }

   /**
    * Remove an exp session environment
    * 
    * @param pk                        the Exp Session Environment pk
    **/
   public void remove(final Long pk) throws RemoveException, 
                                     AccessDeniedException
   {
      MISCheckUtils.assertParam(pk, "pk");
      
      try 
      {
         // The record is located first and then removed through its own remove(); a finder failure
         // is rethrown as a RemoveException, the type remove declares.
         final ExpSessionTempEnvironmentEntityLocal expSessionEnvironmentEjb = getHome().findByPrimaryKey(pk);
         expSessionEnvironmentEjb.remove();
      } 
      catch (final NamingException e) 
      {
         LOG.error("Could not look up one of the needed beans", e);
         this.context.setRollbackOnly();
         throw new RemoveException("Could not look up one of the needed beans");
      } 
      catch (final FinderException e) 
      {
         LOG.error("Could not find one of the needed beans", e);
         this.context.setRollbackOnly();
         throw new RemoveException("Could not find one of the needed beans");
      }
      catch (final RemoveException e)
      {
         LOG.error("Could not remove the bean", e);
         this.context.setRollbackOnly();
         // A failed entity removal marks the transaction rollback-only before the same exception
         // is passed on.
         throw e;
      }
   }

   /**
    * Get the Exp Session Environment by pk
    * 
    * @param pk                        the Exp Session Environment pk
    * @param withExpSession            true if we want the Exp Session VO
    * @return the Exp Session Environment
    * @throws FinderException
    **/
   public ExpSessionEnvironmentVO findExpSessionTempEnvironmentByPk(final Long pk, final boolean withExpSession) throws FinderException 
   {
      MISCheckUtils.assertParam(pk, "pk");
      
      try 
      {
         // Unlike the write methods, the finders never mark the transaction rollback-only, and a
         // FinderException from the entity home reaches the caller unchanged.
         final ExpSessionTempEnvironmentEntityLocal expSessionEnvironmentEjb = getHome().findByPrimaryKey(pk);
         final ExpSessionEnvironmentVO expSessionEnvironmentVO = expSessionEnvironmentEjb.getData();
         // Fills the linked exp session on the same VO object in place when withExpSession is
         // true; otherwise the VO is returned as read.
         setLinkedVOs(expSessionEnvironmentVO, withExpSession);
         return expSessionEnvironmentVO;
      } 
      catch (final NamingException e) 
      {
         LOG.error("Could not look up one of the needed beans", e);
         throw new FinderException("Could not look up one of the needed beans");
      }
   }
   
   /**
    * Get the Exp Session Environment by exp session pk
    * 
    * @param expSessionPk              the Exp Session  pk
    * @param withExpSession            true if we want the Exp Session VO
    * @return the Exp Session Environment
    * @throws FinderException
    **/
   public ExpSessionEnvironmentVO findExpSessionTempEnvironmentByExpSession(final Long expSessionPk, final boolean withExpSession) throws FinderException 
   {
      MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
      
      try 
      {
         // The entity home's findByExpSession returns a single entity, so each exp session pk
         // resolves to one environment record, or the finder fails.
         final ExpSessionTempEnvironmentEntityLocal expSessionEnvironmentEjb = getHome().findByExpSession(expSessionPk);
         final ExpSessionEnvironmentVO expSessionEnvironmentVO = expSessionEnvironmentEjb.getData();
         setLinkedVOs(expSessionEnvironmentVO, withExpSession);
         return expSessionEnvironmentVO;
      } 
      catch (final NamingException e) 
      {
         LOG.error("Could not look up one of the needed beans", e);
         throw new FinderException("Could not look up one of the needed beans");
      }
   }
   
   /**
    * @throws NamingException 
    */
   private ExpSessionTempEnvironmentEntityLocalHome getHome() throws NamingException
   {
      // Asks ServiceLocator for the local entity home on every call instead of caching it in a
      // field; a lookup failure surfaces as NamingException, which each caller converts.
      return (ExpSessionTempEnvironmentEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionTempEnvironmentEntityLocalHome.class);
   }
   
   private void checkCreateChangeRemoveAccess() throws AccessDeniedException
   {
      try 
      {
         final AuthorizationServiceLocal autService = (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
         autService.checkUserRightToChangeAdminData();
      }
      catch (final AccessDeniedException e) 
      {
         LOG.warn("Access denied for user", e);
         this.context.setRollbackOnly();
         throw e;
      }
      catch (final CreateException e) 
      {
         LOG.error("Could not create one of the needed beans", e);
         this.context.setRollbackOnly();
         throw new AccessDeniedException("Could not create one of the needed beans");
      }
      catch (final NamingException e) 
      {
         LOG.error("Could not look up one of the needed beans", e);
         this.context.setRollbackOnly();
         throw new AccessDeniedException("Could not look up one of the needed beans");
      }
   }
   
   /**
    * Convert the Collection of Exp session envirinement EJBs to an array of Value Objects.
    */
   private ExpSessionEnvironmentVO[] getExpSessionEnvironmentVOs(final Collection expSessionEnvironments)
   {
      if (expSessionEnvironments == null)
      {
         return null;
      }
      final ArrayList results = new ArrayList(expSessionEnvironments.size());
      final Iterator it = expSessionEnvironments.iterator();
      while (it.hasNext())
      {
         final ExpSessionEnvironmentEntityLocal expSessionEnvironmentEntityLocal = (ExpSessionEnvironmentEntityLocal) it.next();
         results.add(expSessionEnvironmentEntityLocal.getData());
      }
      final ExpSessionEnvironmentVO[] tmpResults = new ExpSessionEnvironmentVO[results.size()];
      return (ExpSessionEnvironmentVO[]) results.toArray(tmpResults);
   }
   
   private void setLinkedVOs(final ExpSessionEnvironmentVO[] vos, final boolean withExpSession) throws FinderException
   {
      if (vos != null && vos.length > 0)
      {
         for (int i = 0; i < vos.length; i++)
         {
            setLinkedVOs(vos[i], withExpSession);
         }
      }
   }
   
   /**
    * Mutates the given VO. With withExpSession false it does nothing; with it true it looks up
    * ExpSessionServiceLocal and sets the exp session whose pk is stored on the VO.
    */
   private void setLinkedVOs(final ExpSessionEnvironmentVO vo, final boolean withExpSession) throws FinderException
   {
      try
      {
         if (withExpSession)
         {
            final ExpSessionServiceLocal expSessionService = (ExpSessionServiceLocal) ServiceLocator.getInstance().getService(ExpSessionServiceLocalHome.class);
            // The linked session is fetched with all seven boolean options of findSessionByPk set
            // to false.
            vo.setExpSessionVO(expSessionService.findSessionByPk(vo.getExpSessionPk(), false, false, false, false, false, false, false));
         }
      }
      catch (final NamingException e) 
      {
         LOG.error("Could not look up one of the needed beans", e);
         // Naming and create failures during the linked lookup are turned into FinderException,
         // the only checked type the finders declare.
         throw new FinderException("Could not look up one of the needed beans");
      }
      catch (final CreateException e) 
      {
         LOG.error("Could not create one of the needed beans", e);
         throw new FinderException("Could not create one of the needed beans");
      }
   }

}
