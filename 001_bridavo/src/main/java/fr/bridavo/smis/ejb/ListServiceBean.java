package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ListEntityLocal;
import fr.bridavo.smis.ejb.entities.ListEntityLocalHome;
import fr.bridavo.smis.vos.ListVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class ListServiceBean implements SessionBean {

    private static final Logger LOG = Logger.getLogger(ListServiceBean.class);

    private SessionContext context = null;

    /**
     * Callback method from container. Never throws an exception.
     */
    public void setSessionContext(SessionContext ctx) throws EJBException,
            RemoteException {
        this.context = ctx;
    }

    /**
     * Callback method from container. Never throws an exception.
     */
    public void ejbRemove() throws EJBException, RemoteException {
    }

    /**
     * Callback method from container. Never throws an exception.
     */
    public void ejbActivate() throws EJBException, RemoteException {
    }

    /**
     * Callback method from container. Never throws an exception.
     */
    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /**
     * Create method from home interface.
     */
    public void ejbCreate() throws CreateException {
    }

    /**
     * Creates the given list.
     * 
     * @throws AccessDeniedException
     */
    public ListVO createList(ListVO listVO) throws CreateException,
            AccessDeniedException, VOValidateException {
        
        checkAdminAccess();
        try {
            ListEntityLocalHome beanHome = (ListEntityLocalHome) ServiceLocator
                    .getInstance().getHome(ListEntityLocalHome.class);

            ListEntityLocal list = beanHome.create(listVO);

            // get data back
            return list.getDataWithPwd();
        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans");
        } catch (VOValidateException ex) {
            LOG.error("Could not validate the value object", ex);
            this.context.setRollbackOnly();
            throw ex;
        } catch (CreateException ex) {
            LOG.error("Could not create one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw ex;
        }
    }

    public ListVO updateList(ListVO listVO, boolean usePwd)
            throws CreateException, AccessDeniedException, VOValidateException {
        
        // Security checking
        checkAdminAccess();

        try {
            ListEntityLocalHome beanHome = (ListEntityLocalHome) ServiceLocator
                    .getInstance().getHome(ListEntityLocalHome.class);

            ListEntityLocal list = beanHome.findByPrimaryKey(listVO.getPk());
            if (usePwd) {
                list.setDataWithPwd(listVO, false);
                return list.getDataWithPwd();

            } else {
                list.setData(listVO, false);
                return list.getData();
            }

        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans");
        } catch (VOValidateException ex) {
            LOG.error("Could not validate the value object", ex);
            this.context.setRollbackOnly();
            throw ex;
        } catch (FinderException ex) {
            LOG.error("Could not find one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new CreateException("Could not find one of the needed beans");
        }
    }

    /**
     * Removes the given list from the datasource.
     * 
     * @param listPk
     *            the pk of the list to be removed.
     * @throws RemoveException
     *             if it has not been possible to remove the list
     * @throws AccessDeniedException
     */
    public void removeList(Long listPk) throws RemoveException,
            AccessDeniedException {
        
        /* Security checking */
        checkAdminAccess();

        try {
            ListEntityLocalHome beanHome = (ListEntityLocalHome) ServiceLocator
                    .getInstance().getHome(ListEntityLocalHome.class);

            // finds the bean
            ListEntityLocal list = beanHome.findByPrimaryKey(listPk);

            // removes the bean
            list.remove();

        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new RemoveException(
                    "Could not look up one of the needed beans");
        } catch (FinderException ex) {
            LOG.error("Could not find one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new RemoveException(
                    "Could not find one of the needed beans");
        } catch (RemoveException ex) {
            LOG.error("Could not remove one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw ex;
        }
    }

    /**
     * Finds the list with the given pk.
     * 
     * @param pk
     *            the list pk.
     * @param withLaboratory
     *            specifies if the responsible should have its laboratory
     *            attached.
     * @param withCountry
     *            specifies if the responsible should have its country attached.
     * @return the found list.
     * @throws FinderException
     *             if the list could not be found.
     */
    public ListVO findListByPk(Long pk, boolean withResponsible,
            boolean withMembers, boolean withLaboratory, boolean withCountry)
            throws FinderException {

        try {
            ListEntityLocalHome beanHome = (ListEntityLocalHome) ServiceLocator
                    .getInstance().getHome(ListEntityLocalHome.class);
            ListEntityLocal bean = getHome().findByPrimaryKey(pk);

            ListVO vo = bean.getData();
            setLinkedVOs(vo, withResponsible, withMembers, withLaboratory,
                    withCountry);
            return vo;
        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    public ListVO getListWithPwdByPk(Long listPk, boolean withResponsible,
            boolean withMembers) throws FinderException {

        try {
            // finds the bean
            ListEntityLocal list = this.getHome().findByPrimaryKey(listPk);

            ListVO vo = list.getDataWithPwd();
            setLinkedVOs(vo, withResponsible, withMembers, false, false);
            return vo;
        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }

    }

    /**
     * Finds the list with the given code.
     * 
     * @param code
     *            the list code.
     * @return the found list.
     * @throws FinderException
     *             if the list could not be found.
     */
    public ListVO getList(String code, boolean withResponsible,
            boolean withMembers) throws FinderException {

        try {
            // finds the bean
            ListEntityLocal list = this.getHome().findByCode(code);

            ListVO vo = list.getData();
            setLinkedVOs(vo, withResponsible, withMembers, false, false);
            return vo;
        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * Finds all lists for the given scientist.
     * 
     * @param scientistPk
     *            the pk of the scientist for which to search for all the lists
     *            where is enrolled.
     * @return the array of found lists.
     * @throws FinderException
     *             if the lists could not be retrieved.
     */
    public ListVO[] findListsForMember(Long scientistPk,
            boolean withResponsible, boolean withMembers)
            throws FinderException {

        try {
            // finds the list
            Collection lists = this.getHome().findByMember(scientistPk);

            ListVO[] results = this.getListVOs(lists);
            setLinkedVOs(results, withResponsible, withMembers);
            return results;
        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * Gets the suffixes of the lists with the given prefix for the current
     * user.
     * 
     * @param prefix
     *            the list prefix.
     * @return the array of found suffixes
     * @throws FinderException
     *             if the suffixes could not be retrieved.
     */
    public String[] getSuffixByPrefixForMember(String prefix)
            throws FinderException {

        try {
            // get the authorization service
            AuthorizationServiceLocal authService = (AuthorizationServiceLocal) ServiceLocator
                    .getInstance().getService(
                            AuthorizationServiceLocalHome.class);

            // finds the list
            Collection lists = this.getHome().getSuffixByPrefixForMember(
                    authService.getUserPk(), prefix);
            String[] results = (String[]) lists.toArray(new String[lists.size()]);
            return results;
        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        } catch (CreateException ex) {
            LOG.error("Could not create one of the needed beans", ex);
            throw new FinderException(
                    "Could not create one of the needed beans");
        }
    }


    /**
     * Gets the suffixes of the lists for the first of the given prefixes that
     * yields any for the current user.
     * 
     * @param prefixes
     *            the list prefixes, tried in order.
     * @return the set of found suffixes
     * @throws FinderException
     *             if the suffixes could not be retrieved.
     */
    public Set<String> getSuffixForFirstAvailablePrefixForMember(String[] prefixes)
            throws FinderException {

        MISCheckUtils.assertArrayParam(prefixes, "prefixes");
        Set<String> results = new HashSet<String>();
        
        try {
            // get the authorization service
            AuthorizationServiceLocal authService = (AuthorizationServiceLocal) ServiceLocator
                    .getInstance().getService(
                            AuthorizationServiceLocalHome.class);

            boolean found = false;
            for (int i=0; i < prefixes.length && !found; i++) {
                String prefix = prefixes[i];
                
                // finds the list
                Collection result = this.getHome().getSuffixByPrefixForMember(
                        authService.getUserPk(), prefix);

                if (!result.isEmpty()) {
                    results.addAll(result);
                    found = true;
                }
            }

        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        } catch (CreateException ex) {
            LOG.error("Could not create one of the needed beans", ex);
            throw new FinderException(
                    "Could not create one of the needed beans");
        }
        
        return results;
    }

    /**
     * Gets the suffixes of the lists with any of the given prefixes for the
     * current user.
     * 
     * @param prefixes
     *            the list prefixes.
     * @return the set of found suffixes
     * @throws FinderException
     *             if the suffixes could not be retrieved.
     */
    public Set<String> getSuffixByPrefixForMember(String[] prefixes)
            throws FinderException {
        MISCheckUtils.assertArrayParam(prefixes, "prefixes");
        Set<String> results = new HashSet<String>();

        try {
            // get the authorization service
            AuthorizationServiceLocal authService = (AuthorizationServiceLocal) ServiceLocator
                    .getInstance().getService(
                            AuthorizationServiceLocalHome.class);

            for (String prefix: prefixes) {
                results.addAll(this.getHome().getSuffixByPrefixForMember(
                        authService.getUserPk(), prefix));
            }
        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        } catch (CreateException ex) {
            LOG.error("Could not create one of the needed beans", ex);
            throw new FinderException(
                    "Could not create one of the needed beans");
        }

        return results;
    }

    /**
     * Finds all generic lists for the given scientist.
     * 
     * @param scientistPk
     *            the pk of the scientist for which to search for all his own
     *            generic lists
     * @return the array of found lists.
     * @throws FinderException
     *             if the lists could not be retrieved.
     */
    public String[] getGenericListsForMember(Long scientistPk)
            throws FinderException {

        try {
            // finds the list
            Collection lists = this.getHome().getGenericListNamesForMember(
                    scientistPk);
            String[] results = (String[]) lists.toArray(new String[lists.size()]);
            return results;
        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * Finds all roles in which the given scientist is enrolled.
     * 
     * @param scientistPk
     *            the pk of the scientist for which to search the roles.
     * @return the array of found roles.
     * @throws FinderException
     *             if the roles could not be retrieved.
     */
    public String[] getRolesForMember(Long scientistPk) throws FinderException {

        try {
            // finds the list
            Collection lists = this.getHome().getRolesForMember(scientistPk);
            String[] results = (String[]) lists.toArray(new String[lists.size()]);
            return results;
        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * Tells if a user is in a given role.
     * 
     * @param scientistPk
     *            the scientist pk.
     * @param role
     *            the role.
     * @return true if user is member of list <code>role</code>, false
     *         otherwise.
     * @throws FinderException
     */
    public boolean isMemberInRole(Long scientistPk, String role)
            throws FinderException {
        String[] roles = getRolesForMember(scientistPk);
        for (int i = 0; i < roles.length; i++) {
            if (roles[i].equals(role))
                return true;
        }
        return false;
    }

    /**
     * Finds Lists filtering for partial code.
     * 
     * @param partialCode
     *            the partial code to match.
     * @param withResponsible
     *            specifies if the responsible should be inserted.
     * @param withMembers
     *            specifies if the members should be inserted.
     * @param withObsolete
     *            specifies if we should work with obsolete or not.
     * 
     * @return the found lists.
     * @throws FinderException
     *             if the lists could not be retrieved.
     */
    public ListVO[] findByPartialCode(String partialCode,
            boolean withResponsible, boolean withMembers, boolean withObsolete)
            throws FinderException {

        try {
            AuthorizationServiceLocalHome autServiceHome = (AuthorizationServiceLocalHome) ServiceLocator
                    .getInstance()
                    .getHome(AuthorizationServiceLocalHome.class);
            AuthorizationServiceLocal autService = autServiceHome.create();
            boolean isSuperAdmin = autService.isUserSuperAdmin();
            Collection lists = this.getHome().findByPartialCode(partialCode,
                    withObsolete, isSuperAdmin);

            ListVO[] results = this.getListVOs(lists);
            setLinkedVOs(results, withResponsible, withMembers);
            return results;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * Finds all the lists.
     * 
     * @param withResponsible
     *            specifies if the responsible should be inserted.
     * @param withMembers
     *            specifies if the members should be inserted.
     * @param withObsolete
     *            specifies if we should work with obsolete or not.
     * 
     * @return the found lists.
     * @throws FinderException
     *             if the lists could not be retrieved.
     */
    public ListVO[] findAll(boolean withResponsible, boolean withMembers,
            boolean withObsolete) throws FinderException {

        try {
            AuthorizationServiceLocalHome autServiceHome = (AuthorizationServiceLocalHome) ServiceLocator
                    .getInstance()
                    .getHome(AuthorizationServiceLocalHome.class);
            AuthorizationServiceLocal autService = autServiceHome.create();
            boolean isSuperAdmin = autService.isUserSuperAdmin();
            Collection lists = this.getHome()
                    .findAll(withObsolete, isSuperAdmin);

            ListVO[] results = this.getListVOs(lists);
            setLinkedVOs(results, withResponsible, withMembers);
            return results;
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        } catch (CreateException e) {
            LOG.error("Could not look up one of the needed beans", e);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        }
    }

    /**
     * Adds the specified member to the specified list.
     * 
     * @param listPk
     *            the list pk.
     * @param scientistPk
     *            the member pk.
     * @throws CreateException
     *             if something goes wrong.
     * @throws AccessDeniedException
     */
    public void addMember(Long listPk, Long scientistPk) throws CreateException,
            AccessDeniedException {
        /* Security checking */
        checkAdminAccess();

        try {
            // finds the list
            ListEntityLocal list = this.getHome().findByPrimaryKey(listPk);

            // add member to list
            list.addMember(scientistPk);

        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans");
        } catch (FinderException ex) {
            LOG.error("Could not find one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new CreateException("Could not find one of the needed beans");
        } catch (CreateException ex) {
            LOG.error("Could not create one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw ex;
        }
    }

    /**
     * Adds the specified member to the specified beam staff list.
     * 
     * @param listPk
     *            the list pk.
     * @param scientistPk
     *            the member pk.
     * @throws CreateException
     *             if something goes wrong.
     * @throws AccessDeniedException
     */
    public void addMemberToBeamStaffList(Long listPk, Long scientistPk)
            throws CreateException, AccessDeniedException {
        /* Security checking */
        checkBeamlineAdminAccess();

        try {
            // finds the list
            ListEntityLocal list = this.getHome().findByPrimaryKey(listPk);

            // add member to list
            list.addMember(scientistPk);

        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans");
        } catch (FinderException ex) {
            LOG.error("Could not find one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new CreateException("Could not find one of the needed beans");
        } catch (CreateException ex) {
            LOG.error("Could not create one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw ex;
        }
    }

    /**
     * Removes the specified member from the specified list.
     * 
     * @param listPk
     *            the list pk.
     * @param scientistPk
     *            the member pk.
     * @throws RemoveException
     *             if something goes wrong.
     * @throws AccessDeniedException
     */
    public void removeMember(Long listPk, Long scientistPk)
            throws RemoveException, AccessDeniedException {
        /* Security checking */
        checkAdminAccess();

        try {
            // finds the list
            ListEntityLocal list = this.getHome().findByPrimaryKey(listPk);

            // remove member from list
            list.removeMember(scientistPk);

        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new RemoveException(
                    "Could not look up one of the needed beans");
        } catch (FinderException ex) {
            LOG.error("Could not find one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new RemoveException("Could not find one of the needed beans");
        } catch (RemoveException ex) {
            LOG.error("Could not remove one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw ex;
        }
    }

    /**
     * Removes the specified member from the specified beam staff list.
     * 
     * @param listPk
     *            the list pk.
     * @param scientistPk
     *            the member pk.
     * @throws RemoveException
     *             if something goes wrong.
     * @throws AccessDeniedException
     */
    public void removeMemberFromBeamStaffList(Long listPk, Long scientistPk)
            throws RemoveException, AccessDeniedException {
        /* Security checking */
        checkBeamlineAdminAccess();

        try {
            // finds the list
            ListEntityLocal list = this.getHome().findByPrimaryKey(listPk);

            // remove member from list
            list.removeMember(scientistPk);

        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new RemoveException(
                    "Could not look up one of the needed beans");
        } catch (FinderException ex) {
            LOG.error("Could not find one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new RemoveException("Could not find one of the needed beans");
        } catch (RemoveException ex) {
            LOG.error("Could not remove one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw ex;
        }
    }

    /**
     * Removes all the members of the specified list.
     * 
     * @param listPk
     *            the list pk.
     * @throws RemoveException
     *             if something goes wrong.
     * @throws AccessDeniedException
     */
    public void removeAllMembers(Long listPk) throws RemoveException,
            AccessDeniedException {
        /* Security checking */
        checkAdminAccess();

        try {
            // finds the list
            ListEntityLocal list = this.getHome().findByPrimaryKey(listPk);

            // remove all members from list
            list.removeAllMembers();

        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new RemoveException(
                    "Could not look up one of the needed beans");
        } catch (FinderException ex) {
            LOG.error("Could not find one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new RemoveException("Could not find one of the needed beans");
        } catch (RemoveException ex) {
            LOG.error("Could not remove one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw ex;
        }
    }

    /**
     * Checks if the current user has the right to perform operations on lists.
     * 
     * @throws AccessDeniedException
     *             if the access has been denied to the user.
     */
    private void checkAdminAccess() throws AccessDeniedException {

        try {
            // get the authorization service
            AuthorizationServiceLocalHome autServiceHome = (AuthorizationServiceLocalHome) ServiceLocator
                    .getInstance()
                    .getHome(AuthorizationServiceLocalHome.class);
            AuthorizationServiceLocal autService = autServiceHome.create();
            autService.checkUserRightToChangeAdminData();
        } catch (AccessDeniedException ex) {
            LOG.warn("Access denied for user", ex);
            this.context.setRollbackOnly();
            throw ex;
        } catch (CreateException ex) {
            LOG.error("Could not create one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new AccessDeniedException(
                "Could not create one of the needed beans");
        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new AccessDeniedException(
                "Could not look up one of the needed beans");
        }
    }

    /**
     * Checks if the current user has the right to perform operations on beam
     * staff lists.
     * 
     * @throws AccessDeniedException
     *             if the access has been denied to the user.
     */
    private void checkBeamlineAdminAccess() throws AccessDeniedException {

        try {
            // get the authorization service
            AuthorizationServiceLocalHome autServiceHome = (AuthorizationServiceLocalHome) ServiceLocator
                    .getInstance()
                    .getHome(AuthorizationServiceLocalHome.class);
            AuthorizationServiceLocal autService = autServiceHome.create();
            String[] roles = new String[] { 
                    "AL_ADM",
                    "blResponsible" 
            };
            autService.checkUserRightThroughRoles(roles);
            
        } catch (AccessDeniedException ex) {
            LOG.warn("Access denied for user", ex);
            this.context.setRollbackOnly();
            throw ex;
        } catch (CreateException ex) {
            LOG.error("Could not create one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new AccessDeniedException(
                "Could not create one of the needed beans");
        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new AccessDeniedException(
                "Could not look up one of the needed beans");
        }
    }

    /**
     * Gets the home for the entity list.
     * 
     * @return the home for the entity list.
     * @throws NamingException
     */
    private ListEntityLocalHome getHome() throws NamingException {
        return (ListEntityLocalHome) ServiceLocator.getInstance().getHome(
                ListEntityLocalHome.class);
    }

    /**
     * gets the array of ListVOs from a Collection of ListEntityLocal.
     * 
     * @param locals
     *            the Collection of ListEntityLocal from which get the ListVOs.
     * @return the array of ListVOs got from the Collection.
     * @throws FinderException
     *             if there are internal errors.
     */
    private ListVO[] getListVOs(Collection locals) throws FinderException {
        ArrayList results = new ArrayList();
        if (locals.size() > 0) {
            Iterator it = locals.iterator();
            while (it.hasNext()) {
                results.add(((ListEntityLocal) it.next()).getData());
            }
        }

        if (LOG.isDebugEnabled())
            LOG.debug("getListVOs: added following listVOs="
                    + MISBeanUtils.beansToString(results));

        ListVO[] resultVOs = (ListVO[]) results.toArray(new ListVO[results.size()]);
        return resultVOs;
    }

    /**
     * Retrieves the linked VOs from the DB.
     * 
     * @param vos
     *            the lists to populate.
     * @param withResponsible
     *            specifies if to retrieve the responsible details.
     * @param withMembers
     *            specifies if to retrieve the members.
     * @throws FinderException
     */
    private void setLinkedVOs(ListVO[] vos, boolean withResponsible,
            boolean withMembers) throws FinderException {
        if (vos != null && vos.length > 0) {
            for (int i = 0; i < vos.length; i++) {
                setLinkedVOs(vos[i], withResponsible, withMembers, false, false);
            }
        }
    }

    /**
     * Retrieves the linked VOs from the DB.
     * 
     * @param vo
     *            the list to populate.
     * @param withResponsible
     *            specifies if to retrieve the responsible details.
     * @param withMembers
     *            specifies if to retrieve the members.
     * @param withLaboratory
     *            specifies if the responsible should have its laboratory
     *            attached.
     * @param withCountry
     *            specifies if the responsible should have its country attached.
     * 
     * @throws FinderException
     */
    private void setLinkedVOs(ListVO vo, boolean withResponsible,
            boolean withMembers, boolean withLaboratory, boolean withCountry)
            throws FinderException {

        try {
            if (withResponsible && vo.getResponsiblePk() != null) {
                ScientistServiceLocal scientistService = (ScientistServiceLocal) ServiceLocator
                        .getInstance().getService(
                                ScientistServiceLocalHome.class);
                vo.setResponsibleVO(scientistService.findScientistByPk(vo
                        .getResponsiblePk(), withLaboratory, withCountry));
            }
            if (withMembers) {
                ScientistServiceLocal scientistService = (ScientistServiceLocal) ServiceLocator
                        .getInstance().getService(
                                ScientistServiceLocalHome.class);
                vo.setMemberVOs(scientistService.findScientistByList(vo.getPk(),
                        withLaboratory, withCountry, null));
            }
        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            throw new FinderException(
                    "Could not look up one of the needed beans");
        } catch (CreateException ex) {
            LOG.error("Could not create one of the needed beans", ex);
            throw new FinderException(
                    "Could not create one of the needed beans");
        }
    }

    public void unobsoleteList(Long pk) throws RemoveException,
            AccessDeniedException, VOValidateException {
        changeListObsolete(pk, Boolean.FALSE);
    }

    public void obsoleteList(Long pk) throws RemoveException,
            AccessDeniedException, VOValidateException {
        changeListObsolete(pk, Boolean.TRUE);
    }

    private void changeListObsolete(Long pk, Boolean obsolete)
            throws RemoveException, AccessDeniedException, VOValidateException {
        MISCheckUtils.assertParam(pk, "pk");
        MISCheckUtils.assertParam(obsolete, "obsolete");        
        checkAdminAccess();
        try {
            ListEntityLocal local = getHome().findByPrimaryKey(pk);
            ListVO vo = local.getData();
            vo.setObsolete(obsolete);
            local.setData(vo, !obsolete);
        } catch (NamingException e) {
            LOG.error("Could not look up one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new RemoveException(
                    "Could not look up one of the needed beans");
        } catch (FinderException e) {
            LOG.error("Could not find one of the needed beans", e);
            this.context.setRollbackOnly();
            throw new RemoveException(
                    "Could not find one of the needed beans");
        }
    }

    public ListVO createBeamlineStaffList(ListVO listVO) throws CreateException,
            AccessDeniedException, VOValidateException {

        
        try {
            checkBeamlineAdminAccess();
            
            ListEntityLocalHome beanHome = (ListEntityLocalHome) ServiceLocator
                    .getInstance().getHome(ListEntityLocalHome.class);

            ListEntityLocal list = beanHome.create(listVO);

            // get data back
            return list.getDataWithPwd();
        } catch (NamingException ex) {
            LOG.error("Could not look up one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw new CreateException(
                    "Could not look up one of the needed beans");
        } catch (VOValidateException ex) {
            LOG.error("Could not validate the value object", ex);
            this.context.setRollbackOnly();
            throw ex;
        } catch (CreateException ex) {
            LOG.error("Could not create one of the needed beans", ex);
            this.context.setRollbackOnly();
            throw ex;
        }
    }
}
