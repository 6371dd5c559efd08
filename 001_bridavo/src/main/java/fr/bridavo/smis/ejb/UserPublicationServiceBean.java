/*
 * Manages user publication records for callers by handing create, update, remove and lookup to the
 * UserPublicationEntity local entity bean, whose home each of these operations looks up afresh
 * through ServiceLocator. The results are value objects read back from the entity with getData, so
 * callers see what the entity holds after the operation, not their own input. When create, update
 * or remove fails, it logs, marks the container transaction rollback-only through the
 * SessionContext kept by setSessionContext, and rethrows or wraps the error as the declared EJB
 * exception. The find methods log and rethrow without marking rollback, and a single-record find
 * can also attach the linked publication through the PublicationService.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.UserPublicationEntityLocal;
import fr.bridavo.smis.ejb.entities.UserPublicationEntityLocalHome;
import fr.bridavo.smis.vos.UserPublicationVO;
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
 * This EJB is responsible for managing UserPublications.
 * Persistence is delegated to the UserPublicationEntity EJB.
 */

public class UserPublicationServiceBean implements SessionBean 
{
    ///////////////////////////////////////////////////////////////////////////
    // Class data

    private final static Logger LOG = Logger.getLogger(UserPublicationServiceBean.class);


    ///////////////////////////////////////////////////////////////////////////
    // Instance data

    private SessionContext context = null;

    ///////////////////////////////////////////////////////////////////////////
    // Standard EJB implementation

    /**
     * Remember the context.
     */
    public void setSessionContext (SessionContext ctx)
        throws
            EJBException, 
            RemoteException 
    {
        // Kept so that the error paths can call setRollbackOnly; the container sets it before any
        // business method runs.
        this.context = ctx;
    }

    /**
     * The bean holds no state besides the context, so there is nothing to release, save or restore
     * in these callbacks.
     */
    public void ejbRemove() throws EJBException, RemoteException {}
    public void ejbActivate() throws EJBException, RemoteException {}
    public void ejbPassivate() throws EJBException, RemoteException {}

    /**
     * Matches the no-argument create() of the home interfaces; no setup is needed.
     */
    public void ejbCreate()
        throws 
            CreateException
    {
    }

    /**
     * Creates UserPublication with given Parameters.
     */
    public UserPublicationVO createUserPublication (
        UserPublicationVO vo,
        Long proposalSubmissionPk)
        throws 
            CreateException, 
            AccessDeniedException, 
            VOValidateException
    {
        // The argument check runs first, ahead of any JNDI lookup or entity creation.
        MISCheckUtils.assertParam(vo, "vo");

        // Creating the entity persists the data; the returned vo comes from getData on the new
        // entity, not from the caller's vo.
        try
        {
            // Lookup home interface and create the entity, which persists the data
            UserPublicationEntityLocal bean =
                (UserPublicationEntityLocal)getHome().create(vo);

            // Return the real persistant data from the database
            return (UserPublicationVO)bean.getData();
        }
        catch (NamingException e)
        {
            // A lookup failure is reported as CreateException so callers only see the declared
            // types, and the transaction is marked so it cannot commit.
            UserPublicationServiceBean.LOG.error(
                "Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new CreateException("Could not look up one of the needed beans");
        }
        catch (CreateException e)
        {
            // The entity's own CreateException is passed on unchanged after marking rollback.
            UserPublicationServiceBean.LOG.error(
                "Could not create one of the needed beans", e);
            this.context.setRollbackOnly();
            throw e;
        }
        catch (VOValidateException e)
        {
            // Validation errors raised by the entity on create are passed on unchanged, again with
            // rollback marked.
            UserPublicationServiceBean.LOG.error(
                "Could not validate the value object", e);
            this.context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Updates UserPublication with given Parameters.
     */
    public UserPublicationVO updateUserPublication (
        UserPublicationVO vo,
        Long proposalSubmissionPk)
        throws
            CreateException, 
            AccessDeniedException, 
            VOValidateException
    {
        // An update needs an existing record, so both the vo and its pk are checked before the
        // lookup.
        MISCheckUtils.assertParam(vo, "vo");
        MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");

        // The record is found by pk, then setData overwrites it and validates; the vo returned is
        // re-read from the entity.
        try
        {
            // Lookup home interface
            UserPublicationEntityLocalHome home = getHome();

            /*
             * Find the entity bean by pk
             */
            UserPublicationEntityLocal bean = home.findByPrimaryKey(vo.getPk());

            /* 
             * Setting new data with automatic validation
             */
            bean.setData(vo);

            /*
             * Return real persistant data from database
             */
            return (UserPublicationVO)bean.getData();
        }
        catch (NamingException e)
        {
            // Lookup failure is wrapped as CreateException, the type this method declares.
            UserPublicationServiceBean.LOG.error(
                "Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new CreateException("Could not look up one of the needed beans");
        }
        catch (FinderException e)
        {
            // An unknown pk also surfaces as CreateException, e.g. updating pk 42 with no such
            // record fails here rather than with FinderException.
            UserPublicationServiceBean.LOG.error(
                "Could not find one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new CreateException("Could not find one of the needed beans");
        }
        catch (VOValidateException e)
        {
            // A validation error from setData keeps its type and rolls the transaction back.
            UserPublicationServiceBean.LOG.error(
                "Could not validate the value object", e);
            this.context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Removes UserPublication with given Parameters.
     */
    public void removeUserPublication (
        Long pk,
        Long proposalSubmissionPk)
        throws
            RemoveException, 
            AccessDeniedException
    {
        // The pk is checked before the home lookup.
        MISCheckUtils.assertParam(pk, "pk");

        // Removal goes through the entity's remove(), whose RemoveException reaches the catch
        // below.
        try
        {
            // Lookup home interface
            UserPublicationEntityLocalHome home = getHome();

            // Find the entity bean
            UserPublicationEntityLocal bean = home.findByPrimaryKey(pk);

            // Ask entity bean for final removal, any constraint check will
            // failure leeds to an RemoveException which propagates here
            bean.remove();
        }
        catch (NamingException e)
        {
            // Lookup and finder failures are both reported as RemoveException, the declared type.
            UserPublicationServiceBean.LOG.error(
                "Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new RemoveException("Could not look up one of the needed beans");
        }
        catch (FinderException e)
        {
            // A pk with no matching record ends here, so the caller gets RemoveException.
            UserPublicationServiceBean.LOG.error(
                "Could not find one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new RemoveException("Could not find one of the needed beans");
        }
        catch (RemoveException e)
        {
            // The entity's RemoveException keeps its type after rollback is marked.
            UserPublicationServiceBean.LOG.error(
                "Could not remove the bean", e);
            this.context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Returns UserPublication for a given Pk.. 
     */
    public UserPublicationVO findUserPublicationByPk (
        Long pk,
        boolean loadPublications)
        throws FinderException
    {
        // The pk is checked before any lookup; a FinderException from findByPrimaryKey leaves the
        // method as is.
        MISCheckUtils.assertParam(pk, "pk");

        try
        {
            // Lookup home interface
            UserPublicationEntityLocalHome home = getHome();

            // Find the entity bean
            UserPublicationEntityLocal bean = home.findByPrimaryKey(pk);
            // The vo is read from the entity, then the linked publication is attached only if
            // loadPublications is true.
            UserPublicationVO vo = (UserPublicationVO)bean.getData();
            setLinkedVOs(vo, loadPublications);
            return vo;
        }
        catch (NamingException e)
        {
            // Unlike the write methods, a lookup failure here is wrapped without marking rollback.
            UserPublicationServiceBean.LOG.error(
                "Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }

    }

    /** 
     * Finds Publications for an proposer, store in
     * UserPublicationVOs and returns those.
     */
    public UserPublicationVO[] findPublicationsByProposer (Long proposerPk) 
        throws 
            Exception
    {
        // The proposer pk goes straight to findByScientistPK; the linked publications are not
        // loaded for these vos.
        try 
        {
            // Asks home interface for the result
            Collection res = getHome()
                .findByScientistPK(proposerPk);

            // Extract the value objects out of the entity beans 
            UserPublicationVO[] vos = getUserPublicationVOs(res);

            return vos;
        }
        catch (FinderException e)
        {
            // Logged at warn level and rethrown unchanged, with no rollback.
            UserPublicationServiceBean.LOG.warn(
                "Could not look up one of the needed beans", e);
            throw e;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Helper methods

    /**
     * Looks up the home interface of UserPublicationEntity Ejb.
     */ 
    private UserPublicationEntityLocalHome getHome ()
        throws
            NamingException 
    {
        // ServiceLocator resolves the home from its class; the cast fixes the type for the entity
        // calls.
        return ((UserPublicationEntityLocalHome)
            ServiceLocator.getInstance().getHome(
            UserPublicationEntityLocalHome.class));
    }

    /**
     * Checks if access is allowed. 
     * AccessDeniedException is thrown in case of denial
     */
    private void checkCreateChangeRemoveAccess (Long proposalSubmissionPk) 
        throws
            AccessDeniedException
    {
        // The authorization service checks that the caller may modify user publications of the
        // given proposal submission.
        try
        {
            AuthorizationServiceLocal autService = 
                (AuthorizationServiceLocal)ServiceLocator
                .getInstance().getService(AuthorizationServiceLocalHome.class);
            autService.checkUserRightToModifyUserPublication(proposalSubmissionPk);
        }
        catch (AccessDeniedException e)
        {
            // Every failure path marks rollback and ends in AccessDeniedException, so an error
            // during the check counts as denial.
            UserPublicationServiceBean.LOG.warn(
                "Access denied for user", e);
            this.context.setRollbackOnly();
            throw e;
        }
        catch (CreateException e)
        {
            // Failure to create the authorization service becomes AccessDeniedException.
            UserPublicationServiceBean.LOG.error(
                "Could not create one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new AccessDeniedException("Could not create one of the needed beans");
        }
        catch (NamingException e)
        {
            // Failure to look up the authorization service also becomes AccessDeniedException.
            UserPublicationServiceBean.LOG.error(
                "Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new AccessDeniedException("Could not look up one of the needed beans");
        }
    }
    /**
     * Loads all UserPublicationVOs out of the db using the local entity beans 
     * which flexibly construct these objects from db table data.
     */
    private UserPublicationVO[] getUserPublicationVOs (Collection localEntities) 
    {
        // A null collection yields null rather than an empty array, so callers must handle both;
        // an empty collection yields a zero-length array.
        if (localEntities == null)
            return null;

        // Iterate over result and convert into VOs
        ArrayList results = new ArrayList(localEntities.size());
        // Each entity is asked for its value object in iteration order.
        Iterator it = localEntities.iterator();

        // Extract the value objects out of the entity beans
        while(it.hasNext())
            results.add(((UserPublicationEntityLocal)it.next()).getData());

        // The array is sized to the result count so toArray fills it in place; three entities give
        // an array of length three.
        UserPublicationVO[] tmpResults = new UserPublicationVO[results.size()];
        return (UserPublicationVO[])results.toArray(tmpResults);
    }

    /**
     * Looks up linked objects for the UserPublicationVO object. 
     */
    private void setLinkedVOs (
        UserPublicationVO[] vos,
        boolean loadPublications)
        throws FinderException
    {
        // A null or empty array leaves nothing to enrich.
        if((vos == null) || (vos.length <= 0))
            return;

        for(int i = 0; i < vos.length; i++)
        {
            setLinkedVOs(vos[i], loadPublications);
        }
    }

    /**
     * Enriches a single vo in place; with loadPublications false no service is looked up at all.
     */
    private void setLinkedVOs (
        UserPublicationVO vo,
        boolean loadPublications)
        throws FinderException
    {
        try
        {
            PublicationServiceLocal link1Service;
            if (loadPublications)
            {
                link1Service = (PublicationServiceLocal)ServiceLocator
                    .getInstance().getService(PublicationServiceLocalHome.class);
                // The publication is fetched by the vo's publication pk; a FinderException from
                // that call leaves this method unchanged.
                vo.setPublicationVO(
                    link1Service.findPublicationByPk(vo.getPublicationPk()));
            }
        }
        catch (NamingException e)
        {
            // Lookup and creation failures of the publication service are both reported as
            // FinderException, the type this method declares.
            UserPublicationServiceBean.LOG.error(
                "Could not look up one of the needed beans", e);
            throw new FinderException(
                "Could not look up one of the needed beans");
        }
        catch (CreateException e)
        {
            // Failure to create the publication service is wrapped in the same way.
            UserPublicationServiceBean.LOG.error(
                "Could not create one of the needed beans", e);
            throw new FinderException(
                "Could not create one of the needed beans");
        }
    }
}
