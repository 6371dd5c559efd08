package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.HolidayEntityLocal;
import fr.bridavo.smis.ejb.entities.HolidayEntityLocalHome;
import fr.bridavo.smis.vos.HolidayVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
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
 * Session bean for holidays. Create, update and remove need the admin-data right and mark the
 * transaction rollback-only on every failure. The finders need no right and never touch the
 * transaction.
 */
public class HolidayServiceBean implements SessionBean {

    private static final Logger LOG = Logger.getLogger(HolidayServiceBean.class);

    /**
     * Set by the container in setSessionContext before any business method runs. Every failure
     * path in the write methods calls setRollbackOnly on it.
     */
    private SessionContext context = null;

    /**
     * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
     * @param ctx A SessionContext
     */
    public void setSessionContext(SessionContext ctx) throws EJBException,
            RemoteException {

        this.context = ctx;
    }

    /**
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    public void ejbRemove() throws EJBException, RemoteException {

    }

    /**
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    public void ejbActivate() throws EJBException, RemoteException {

    }

    /**
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    public void ejbPassivate() throws EJBException, RemoteException {

    }

    /**
     * There is no per-instance state to prepare, but ejbCreate must exist to match the no-argument
     * create() of the home interfaces.
     */
    public void ejbCreate() throws CreateException {

    }

    /**
     * @param vo A HolidayVO
     * @return A HolidayVO
     * @throws CreateException If something goes wrong during the creation
     * @throws AccessDeniedException If the current user is not allowed
     * to create a HolidayVO
     * @throws VOValidateException If the supplied value object
     * is illegal
     */
    public HolidayVO createHoliday(HolidayVO vo)
            throws CreateException, AccessDeniedException, VOValidateException {

        // This runs before the access check, so a null value object is rejected even for a user
        // without rights.
        MISCheckUtils.assertParam(vo, "vo");

        // Runs before any entity work. On denial the transaction is already marked rollback-only
        // when the exception arrives here.
        checkCreateChangeRemoveAccess();
        try {
            HolidayEntityLocal local = getHome().create(vo);
            // Returns the entity's view of the data rather than the passed object, so the caller
            // sees the values as stored.
            return local.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            // Marked rollback-only so nothing done earlier in the same transaction is committed
            // after a failed create.
            this.context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            this.context.setRollbackOnly();
            throw e;
        } catch (VOValidateException e) {
            LOG.error("Could not validate the value object", e);
            this.context.setRollbackOnly();
            throw e;
        }
    }


    /**
     * @param vo A HolidayVO
     * @return A HolidayVO
     * @throws CreateException If something goes wrong during the update
     * @throws AccessDeniedException If the current user is not allowed
     * to change a HolidayVO
     * @throws VOValidateException If the supplied value object
     * is illegal
     */
    public HolidayVO updateHoliday(HolidayVO vo)
            throws CreateException, AccessDeniedException, VOValidateException {

        MISCheckUtils.assertParam(vo, "vo");
        // The primary key selects the holiday to overwrite, so it must be present before the
        // lookup.
        MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");

        checkCreateChangeRemoveAccess();
        try {
            HolidayEntityLocal local = getHome().findByPrimaryKey(vo.getPk());
            local.setData(vo);
            // Read back after setData so the result shows what the entity holds after the update.
            return local.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans");
        } catch (FinderException e) {
            // A missing holiday reaches the caller as a CreateException, since this method
            // declares no FinderException.
            LOG.error("Could not find one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new CreateException(
                    "Could not find one of the needed beans");
        } catch (VOValidateException e) {
            LOG.error("Could not validate the value object", e);
            this.context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * @param pk A HolidayVO pk
     * @throws RemoveException Thrown if something goes wrong during
     * the removal of the data
     * @throws AccessDeniedException If the current user is not allowed
     * to remove a HolidayVO
     */
    public void removeHoliday(Long pk) throws RemoveException,
            AccessDeniedException {

        MISCheckUtils.assertParam(pk, "pk");

        checkCreateChangeRemoveAccess();

        try {
            // An unknown key fails in the finder before anything is removed.
            HolidayEntityLocal local = getHome().findByPrimaryKey(pk);
            local.remove();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new RemoveException(
                    "Could not look up one of the needed beans");
        } catch (FinderException e) {
            // A missing holiday is reported as a RemoveException, which is the only removal
            // failure type this method declares.
            LOG.error("Could not find one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new RemoveException(
                    "Could not find one of the needed beans");
        } catch (RemoveException e) {
            LOG.error("Could not remove the bean", e);
            this.context.setRollbackOnly();
            throw e;
        }

    }

    /**
     * @param pk A HolidayVO primary key
     * @return A HolidayVO
     * @throws FinderException If something goes wrong during the search
     */
    public HolidayVO findHolidayByPk(Long pk) throws FinderException {

        // Reads have no access check and do not mark the transaction on failure. A FinderException
        // from the entity home propagates unchanged.
        MISCheckUtils.assertParam(pk, "pk");

        try {
            HolidayEntityLocal bean = getHome().findByPrimaryKey(pk);
            return bean.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * @param startDate A starting Date
     * @param endDate An ending Date
     * @return A HolidayVO array
     * @throws FinderException If something goes wrong during the search
     * @throws CreateException Shouldn't be thrown. Used to conform
     * with the local entity bean method
     */
    public HolidayVO[] findHolidaysByDateRange(Date startDate, Date endDate)
            throws FinderException, CreateException {

        // The dates go to the finder unchecked, so how null or reversed dates behave depends on
        // findByDateRange.
        try {
            Collection holidays = this.getHome().findByDateRange(startDate,
                    endDate);
            // If the finder returns no collection, the result is null rather than an empty array.
            HolidayVO[] results = this.getHolidayVOs(holidays);
            return results;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }


    /**
     * @param date A Date
     * @return A HolidayVO
     * @throws FinderException If something goes wrong during the search
     * @throws CreateException Shouldn't be raised, but must be declared to be
     * able to call the same code on the local interface
     */
    public HolidayVO findHolidayByDate(Date date)
            throws FinderException, CreateException {

        try {
            HolidayEntityLocal bean = this.getHome().findByDate(date);
            return bean.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * @param year An Integer
     * @return A HolidayVO array
     * @throws FinderException If something goes wrong during the search
     * @throws CreateException Shouldn't be raised, but must be declared to be
     * able to call the same code on the local interface
     */
    public HolidayVO[] findHolidaysByYear(Integer year)
            throws FinderException, CreateException {

        try {
            // The year goes to the finder unchecked, including a null year.
            Collection holidays = this.getHome().findByYear(year);
            HolidayVO[] results = this.getHolidayVOs(holidays);
            return results;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }
    /**
     * @return A HolidayEntityLocalHome
     * @throws NamingException Thrown if something goes wrong in the naming look up
     */
    private HolidayEntityLocalHome getHome() throws NamingException {

        // Asks the ServiceLocator on every call. Each caller turns the NamingException into its
        // own declared exception type.
        return (HolidayEntityLocalHome) ServiceLocator.getInstance().
                    getHome(HolidayEntityLocalHome.class);
    }

    /**
     * Checks if the current user is allowed to create, change
     * or remove value objects.
     * @throws AccessDeniedException If the current user is not allowed
     * to change admin data.
     */
    private void checkCreateChangeRemoveAccess() throws AccessDeniedException {

        try {
            AuthorizationServiceLocal autService =
                (AuthorizationServiceLocal) ServiceLocator.getInstance().
                getService(AuthorizationServiceLocalHome.class);
            // Throws AccessDeniedException when the current user may not change admin data.
            autService.checkUserRightToChangeAdminData();
        } catch (AccessDeniedException e) {
            // A plain denial is logged as a warning. A failure to reach the service is logged as
            // an error.
            LOG.warn("Access denied for user", e);
            this.context.setRollbackOnly();
            throw e;
        } catch (CreateException e) {
            // Failing to create or find the authorization service counts as a denial. Callers only
            // ever see AccessDeniedException from this check, so no write goes ahead when the
            // right could not be checked.
            LOG.error("Could not create one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new AccessDeniedException(
                    "Could not create one of the needed beans");
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new AccessDeniedException(
            "Could not look up one of the needed beans");
        }
    }

    /***************************************************************
     *                                                             *
     *                    Private Section                          *
     *                                                             *
     ***************************************************************/

    /**
     * Gets a HolidayVO array from a Collection of
     * HolidayEntityLocal beans
     * @param localEntities A Collection of HolidayEntityLocal beans
     * @return A HolidayVO array
     */
    private HolidayVO[] getHolidayVOs(Collection localEntities) {

        // A null collection gives null. An empty collection gives an empty array.
        if (localEntities == null) {
            return null;
        }

        // Pre-sized to the entity count, so the list never grows while filling.
        ArrayList results = new ArrayList(localEntities.size());

        Iterator it = localEntities.iterator();
        while (it.hasNext()) {
            results.add(((HolidayEntityLocal) it.next()).getData());
        }

        HolidayVO[] tmpResults = new HolidayVO[results.size()];
        // tmpResults has exactly the right length, so toArray fills and returns it. The cast holds
        // because its runtime type is HolidayVO[].
        return (HolidayVO[]) results.toArray(tmpResults);
    }
}
