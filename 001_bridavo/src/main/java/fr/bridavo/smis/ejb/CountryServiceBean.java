/*
 * Session bean that creates, updates, removes and looks up country records keyed by String, and
 * lists them three ways. Each call fetches the country entity local home through ServiceLocator
 * and returns CountryVO values built with getData. Writes first pass
 * checkCreateChangeRemoveAccess, then act on the entity, and mark rollback-only on every failure
 * before rethrowing. Reads do neither. Unlike the beamline type bean, it has no obsolete handling
 * and its listings take no flag.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.CountryEntityLocal;
import fr.bridavo.smis.ejb.entities.CountryEntityLocalHome;
import fr.bridavo.smis.vos.CountryVO;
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

public class CountryServiceBean implements SessionBean {

    private static final Logger LOG = Logger.getLogger(CountryServiceBean.class);
    /**
     * Set by the container before business methods run. Write paths need it to mark the
     * transaction rollback-only.
     */
    private SessionContext context = null;

    @Override
    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        this.context = ctx;
    }

    @Override
    public void ejbRemove() throws EJBException, RemoteException {
    }

    @Override
    public void ejbActivate() throws EJBException, RemoteException {
    }

    @Override
    public void ejbPassivate() throws EJBException, RemoteException {
    }

    public void ejbCreate() throws CreateException {
    }

    /**
     * Checks the argument and the caller's rights, then creates the entity and returns the
     * entity's own data rather than the input vo.
     */
    public CountryVO createCountry(CountryVO vo) throws CreateException, AccessDeniedException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");

        checkCreateChangeRemoveAccess();
        try {
            CountryEntityLocal local = getHome().create(vo);
            return local.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            // The naming failure is wrapped as a CreateException carrying only a message; the
            // cause stays in the log.
            this.context.setRollbackOnly();
            throw new CreateException("Could not look up one of the needed beans");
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
     * Needs vo and its String key. It loads the entity, applies vo with false as the second
     * setData argument, and returns the stored result.
     */
    public CountryVO updateCountry(CountryVO vo) throws CreateException, AccessDeniedException, VOValidateException {
        MISCheckUtils.assertParam(vo, "vo");
        MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");

        checkCreateChangeRemoveAccess();
        try {
            CountryEntityLocal local = getHome().findByPrimaryKey(vo.getPk());
            local.setData(vo, false);
            return local.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new CreateException("Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            this.context.setRollbackOnly();
            // A missing country comes back as CreateException, the type the method declares. The
            // finder exception is only logged.
            throw new CreateException("Could not find one of the needed beans");
        } catch (VOValidateException e) {
            LOG.error("Could not validate the value object", e);
            this.context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * The key is checked with assertStringParam, since country keys are Strings, not Longs.
     */
    public void removeCountry(String pk) throws RemoveException, AccessDeniedException {
        MISCheckUtils.assertStringParam(pk, "pk");

        checkCreateChangeRemoveAccess();
        try {
            CountryEntityLocal local = getHome().findByPrimaryKey(pk);
            local.remove();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new RemoveException("Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new RemoveException("Could not find one of the needed beans");
        } catch (RemoveException e) {
            LOG.error("Could not remove the bean", e);
            this.context.setRollbackOnly();
            throw e;
        }
    }

    /**
     * Read-only: no access check and no rollback. An unknown key lets the finder's own
     * FinderException propagate unchanged.
     */
    public CountryVO findCountryByPk(String pk) throws FinderException {
        MISCheckUtils.assertStringParam(pk, "pk");

        CountryVO vo = null;
        CountryEntityLocal bean = null;
        try {
            bean = getHome().findByPrimaryKey(pk);
            vo = bean.getData();
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }

        return vo;
    }

    /**
     * Backed by the home's findAll; only a naming failure is converted to FinderException.
     */
    public CountryVO[] findAllCountries() throws FinderException {
        try {
            Collection locals = getHome().findAll();
            return getCountryVOs(locals);
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

    /**
     * Same shape as findAllCountries, but backed by the home's findAllMembers finder.
     */
    public CountryVO[] findAllMembers() throws FinderException {
        try {
            Collection locals = getHome().findAllMembers();
            return getCountryVOs(locals);
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

    /**
     * Same shape again, backed by the home's findAllIncludingSite finder.
     */
    public CountryVO[] findAllCountriesIncludingSite() throws FinderException {
        try {
            Collection locals = getHome().findAllIncludingSite();
            return getCountryVOs(locals);
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException("Could not look up one of the needed beans");
        }
    }

    /**
     * Fetched again on every call instead of being kept in a field.
     */
    private CountryEntityLocalHome getHome() throws NamingException {
        return (CountryEntityLocalHome) ServiceLocator.getInstance().getHome(CountryEntityLocalHome.class);
    }

    /**
     * Every failure marks rollback and ends as AccessDeniedException. A missing authorization
     * service looks the same to callers as a refused user; only the log level differs.
     */
    private void checkCreateChangeRemoveAccess() throws AccessDeniedException {
        try {
            AuthorizationServiceLocalHome autServiceHome = (AuthorizationServiceLocalHome) ServiceLocator.getInstance().getHome(AuthorizationServiceLocalHome.class);
            AuthorizationServiceLocal autService = autServiceHome.create();
            autService.checkUserRightToChangeAdminData();
        } catch (AccessDeniedException e) {
            LOG.warn("Access denied for user", e);
            this.context.setRollbackOnly();
            throw e;
        } catch (CreateException e) {
            LOG.error("Could not create one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new AccessDeniedException("Could not create one of the needed beans");
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new AccessDeniedException("Could not look up one of the needed beans");
        }
    }

    /**
     * Null in gives null out, and an empty collection gives an empty array. Each element is cast
     * to CountryEntityLocal, and the array keeps iteration order.
     */
    private CountryVO[] getCountryVOs(Collection localEntities) {
        if (localEntities == null) {
            return null;
        }
        ArrayList<CountryVO> results = new ArrayList<CountryVO>(localEntities.size());
        for (Iterator it = localEntities.iterator(); it.hasNext();) {
            CountryEntityLocal local = (CountryEntityLocal) it.next();
            results.add(local.getData());
        }
        CountryVO[] tmpResults = new CountryVO[results.size()];
        return results.toArray(tmpResults);
    }
}
