package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.RecurringHolidayEntityLocal;
import fr.bridavo.smis.ejb.entities.RecurringHolidayEntityLocalHome;
import fr.bridavo.smis.vos.RecurringHolidayVO;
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
 *
 * @ejb.bean name="RecurringHolidayServiceBean"
 * display-name="recurringHolidayService"
 * jndi-name="ejb/recurringHolidayService"
 * type="Stateless" view-type="remote"
 * @ejb.transaction type="Required"
 *
 */
public class RecurringHolidayServiceBean
        implements SessionBean {

    /**
     * Failures are logged here before being rethrown as declared EJB exceptions.
     */
    private static final Logger LOG = Logger.getLogger(RecurringHolidayServiceBean.class);
    /** The session context we need to set rollback only if something bad happens. */
    private SessionContext context = null;

    /**
     * Called by the container after this bean is instantiated and reaches
     * the SessionContext.
     * @param ctx the session context to set
     * @throws EJBException should not occur
     * @throws RemoteException subclass of RemoteException
     */
    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        // Kept so failure paths can mark the container transaction rollback-only.
        context = ctx;
    }

    /**
     * @ejb.interface-method
     * @throws EJBException should not occur, is here to implement SessionBean interface
     */
    public void ejbRemove() throws EJBException, RemoteException {
    }

    /**
     * @ejb.interface-method
     * @throws EJBException should not occur, is here to implement SessionBean interface
     */
    public void ejbActivate() throws EJBException, RemoteException {
    }

    /**
     * @ejb.interface-method
     * @throws EJBException should not occur, is here to implement SessionBean interface
     */
    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /**
     * @ejb.create-method
     * @throws javax.ejb.CreateException
     */
    public void ejbCreate() throws CreateException {
    }

    /**
     * Creates a RecurringHolidayEntityBean.
     * @param vo contains the data for the bean.
     * @return a value object with the data of the value object with
     * a correct primary key
     * @throws CreateException could not create the bean
     * @throws AccessDeniedException user does not have access to do this
     * @throws VOValidateException could not validate the value object
     * @ejb.interface-method
     */
    public RecurringHolidayVO createHoliday(RecurringHolidayVO vo) throws CreateException, AccessDeniedException, VOValidateException {
        // The argument is checked first, then access, then the lookup runs, so a denied caller
        // never reaches the entity home.
        MISCheckUtils.assertParam(vo, "vo");
        checkCreateChangeRemoveAccess();
        RecurringHolidayEntityLocal local;
        try {
            // Creating the entity persists it; getData returns the stored values with the
            // generated primary key.
            local = getHome().create(vo);
            return local.getData();
        } catch (NamingException e) {
            // A lookup failure is surfaced as the declared CreateException; rollback keeps partial
            // work from committing.
            LOG.error(MSG_LOOKUP_BEAN, e);
            context.setRollbackOnly();
            throw new CreateException(MSG_LOOKUP_BEAN);
        } catch (CreateException e) {
            LOG.error(MSG_CREATE, e);
            context.setRollbackOnly();
            throw e;
        } catch (VOValidateException e) {
            LOG.error(MSG_VALIDATE_VO, e);
            context.setRollbackOnly();
            throw e;
        }

    }

    /**
     * Changes a RecurringHolidayEntityBean.
     * @param vo contains the data for the bean.
     * @return a value object with the data of the value object with
     * a correct primary key
     * @throws CreateException could not create the bean
     * @throws AccessDeniedException user does not have access to do this
     * @throws VOValidateException could not validate the value object
     * @ejb.interface-method
     */
    public RecurringHolidayVO updateHoliday(RecurringHolidayVO vo) throws CreateException, AccessDeniedException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");
        // The primary key is required because the update locates the existing holiday by it.
        MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
        checkCreateChangeRemoveAccess();

        RecurringHolidayEntityLocal local;
        try {
            local = getHome().findByPrimaryKey(vo.getPk());
            local.setData(vo);
            // Returns what the entity holds after setData, not the caller's input.
            return local.getData();
        } catch (NamingException e) {
            LOG.error(MSG_LOOKUP_BEAN, e);
            context.setRollbackOnly();
            throw new CreateException(MSG_LOOKUP_BEAN);
        } catch (FinderException e) {
            LOG.error(MSG_FIND_BEAN, e);
            context.setRollbackOnly();
            throw new CreateException(MSG_FIND_BEAN);
        } catch (VOValidateException e) {
            LOG.error(MSG_VALIDATE_VO, e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     *
     * @param pk
     * @throws RemoveException
     * @throws AccessDeniedException
     * @ejb.interface-method
     */
    public void removeHoliday(Long pk) throws RemoveException, AccessDeniedException {
        // Same order as create; a missing holiday becomes RemoveException with rollback.
        MISCheckUtils.assertParam(pk, "pk");
        checkCreateChangeRemoveAccess();
        RecurringHolidayEntityLocal local;
        try {
            local = getHome().findByPrimaryKey(pk);
            local.remove();
        } catch (NamingException e) {
            LOG.error(MSG_LOOKUP_BEAN, e);
            context.setRollbackOnly();
            throw new RemoveException(MSG_LOOKUP_BEAN);
        } catch (FinderException e) {
            LOG.error(MSG_FIND_BEAN, e);
            context.setRollbackOnly();
            throw new RemoveException(MSG_FIND_BEAN);
        } catch (RemoveException e) {
            LOG.error("Could not remove the bean", e);
            context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Finds a RecurringHolidayEntityBean by its primary key
     * @param pk the primary key to find the bean with
     * @return a value object with the data of the value object with
     * the given primary key
     * @throws FinderException could not find bean with given primary key
     * @ejb.interface-method
     */
    public RecurringHolidayVO findHolidayByPk(Long pk) throws FinderException {
        // Reads do no access check and never mark rollback; only lookup failures are converted
        // here.
        MISCheckUtils.assertParam(pk, "pk");
        RecurringHolidayEntityLocal bean;
        try {
            bean = getHome().findByPrimaryKey(pk);
            return bean.getData();
        } catch (NamingException e) {
            LOG.error(MSG_LOOKUP_BEAN, e);
            throw new FinderException(MSG_LOOKUP_BEAN);
        }
    }

    /**
     * Finds holidays by the comment field of the holiday table.
     * @param comment is some floating text from the holiday's comment.
     * @return an array of value objects with the "recurring days"="holidays".
     * @throws FinderException not found or not allowed call
     * @throws javax.ejb.CreateException
     * @ejb.interface-method
     */
    public RecurringHolidayVO[] findHolidaysByDescription(String comment) throws FinderException, CreateException {
        try {
            // The comment text is passed to the finder unchecked, null included.
            Collection holidays = getHome().findByDescription(comment);

            RecurringHolidayVO[] results = getRecurringHolidayVOs(holidays);
            return results;

        } catch (NamingException e) {
            LOG.error(MSG_LOOKUP_BEAN, e);
            throw new FinderException(MSG_LOOKUP_BEAN);
        }
    }

    /**
     * Finds all RecurringHolidayEntityBeans.
     * @return an array of value objects with the data of all the beans
     * @throws FinderException could not find the beans
     * @throws CreateException
     * @ejb.interface-method
     */
    public RecurringHolidayVO[] findAll() throws FinderException, CreateException {
        try {



            // Returns every holiday, with no access check or filter.
            Collection holidays = getHome().findAll();

            RecurringHolidayVO[] results = getRecurringHolidayVOs(holidays);
            return results;

        } catch (NamingException e) {
            LOG.error(MSG_LOOKUP_BEAN, e);
            throw new FinderException(MSG_LOOKUP_BEAN);
        }
    }

    /**
     * Finds a RecurringHolidayEntityBean for a given day and month
     * @param day is the number as the day
     * @param month is the number as the month
     * @return a value object with the data of the bean.
     * @throws FinderException could not find bean for the given date
     * @throws CreateException
     * @ejb.interface-method
     */
    public RecurringHolidayVO findHolidayByDate(Integer day, Integer month) throws FinderException, CreateException {

        RecurringHolidayEntityLocal bean;
        try {
            // day and month are neither null-checked nor range-checked here; when no holiday
            // matches, the finder's FinderException reaches the caller.
            bean = getHome().findByDate(day, month);
            return bean.getData();
        } catch (NamingException e) {
            LOG.error(MSG_LOOKUP_BEAN, e);
            throw new FinderException(MSG_LOOKUP_BEAN);
        }
    }

    /**
     * Looked up through ServiceLocator on each call.
     */
    private RecurringHolidayEntityLocalHome getHome() throws NamingException {
        return (RecurringHolidayEntityLocalHome) ServiceLocator.getInstance().getHome(RecurringHolidayEntityLocalHome.class);
    }

    /**
     * Gets the authorization service in one locator call; every failure, including lookup or
     * create, ends as AccessDeniedException with rollback.
     */
    private void checkCreateChangeRemoveAccess() throws AccessDeniedException {
        AuthorizationServiceLocal autService;
        try {
            autService = (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
            autService.checkUserRightToChangeAdminData();
        } catch (AccessDeniedException e) {
            LOG.warn("Access denied for user", e);
            context.setRollbackOnly();
            throw e;
        } catch (CreateException e) {
            LOG.error(MSG_CREATE, e);
            context.setRollbackOnly();
            throw new AccessDeniedException(MSG_CREATE);
        } catch (NamingException e) {
            LOG.error(MSG_LOOKUP_BEAN, e);
            context.setRollbackOnly();
            throw new AccessDeniedException(MSG_LOOKUP_BEAN);
        }
    }

    /**
     * Converts entity locals to value objects in iteration order; null gives null, and an empty
     * collection gives an empty array.
     */
    private RecurringHolidayVO[] getRecurringHolidayVOs(Collection localEntities) {
        RecurringHolidayVO[] results = null;
        if (localEntities == null) {
            return null;
        }

        ArrayList resultList = new ArrayList(localEntities.size());
        RecurringHolidayEntityLocal entityLocal;
        Iterator it = localEntities.iterator();
        while (it.hasNext()) {
            entityLocal = (RecurringHolidayEntityLocal) it.next();
            resultList.add(entityLocal.getData());
        }
        // Sized and typed exactly so toArray fills it in place and the cast to
        // RecurringHolidayVO[] holds.
        RecurringHolidayVO[] tmpResults = new RecurringHolidayVO[resultList.size()];
        results = (RecurringHolidayVO[]) resultList.toArray(tmpResults);
        return results;
    }

    /**
     * get the number of recurring days in database.
     * @return
     * @see fr.bridavo.smis.ejb.entities.RecurringHolidayEntity
     * @throws FinderException
     * @throws RemoveException
     *
     * @ejb.interface-method
     * @jboss.method-attributes read-only = "false"
     */
    public int getNumberOfRecurringDays() throws FinderException, RemoveException {

        try {
            // the count is a table-wide query the entity exposes; with no holiday there is nothing to count
            Collection locals = getHome().findAll();
            int result = locals.isEmpty() ? 0 : ((RecurringHolidayEntityLocal) locals.iterator().next()).ejbGetNumberOfRecurringDays();

            if (LOG.isDebugEnabled()) {
                LOG.debug("isSubmitedAFormOutOfDate: result=" + result);
            }
            return result;
        } catch (AccessDeniedException e) {
            LOG.warn("Access denied for user", e);
            context.setRollbackOnly();
            throw e;
        } catch (FinderException e) {
            LOG.error(MSG_FIND_BEAN, e);
            context.setRollbackOnly();
            throw new RemoveException(MSG_FIND_BEAN);
        } catch (NamingException e) {
            LOG.error(MSG_LOOKUP_BEAN, e);
            throw new RemoveException(MSG_LOOKUP_BEAN);
        }
    }

    /**
     * These are compile-time constants, so the methods above may use them although they are
     * declared last; each serves as both log text and exception message.
     */
    private static final String MSG_LOOKUP_BEAN = "Could not look up one of the needed beans";
    private static final String MSG_FIND_BEAN = "Could not find one of the needed beans";
    private static final String MSG_VALIDATE_VO = "Could not validate the value object";
    private static final String MSG_CREATE = "Could not create one of the needed beans";
}
