/*
 * Defines the remote client view of a list-management session bean, through which callers create,
 * read, change and retire lists and their memberships by primary key or name. Because it extends
 * EJBObject, each call crosses the container boundary and may throw RemoteException. Write
 * operations can also fail with AccessDeniedException, list writes with VOValidateException, and
 * lookups with FinderException.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ListVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * As an EJB remote interface, the container supplies the implementing stub, so each method here
 * must have a matching business method on the bean class and must declare
 * java.rmi.RemoteException.
 */
public interface ListService extends EJBObject {

    public ListVO createList(ListVO list) throws CreateException,
            AccessDeniedException, VOValidateException, java.rmi.RemoteException;

    /**
     * Declares CreateException rather than a finder or remove exception, alongside validation and
     * access errors, so callers updating a list must handle all three.
     */
    public ListVO updateList(ListVO list, boolean updateMembers) throws CreateException,
            AccessDeniedException, VOValidateException, java.rmi.RemoteException;

    public void removeList(Long listPk) throws RemoveException,
            AccessDeniedException, java.rmi.RemoteException;

    public ListVO findListByPk(Long listPk, boolean recursive, boolean withPasswords, boolean noMemberDetails, boolean includeMemberPassword) throws FinderException,
            java.rmi.RemoteException;

    public ListVO getListWithPwdByPk(Long listPk, boolean withMembers, boolean includeMemberPassword) throws FinderException,
            java.rmi.RemoteException;

    public ListVO getList(String name, boolean withMembers, boolean includeMemberPassword) throws FinderException,
            java.rmi.RemoteException;

    public ListVO[] findListsForMember(Long memberPk, boolean recursive, boolean withPasswords) throws FinderException,
            java.rmi.RemoteException;

    public java.lang.String[] getSuffixByPrefixForMember(java.lang.String prefix) throws FinderException,
            java.rmi.RemoteException;

    public java.util.Set getSuffixForFirstAvailablePrefixForMember(java.lang.String[] prefixes) throws FinderException,
            java.rmi.RemoteException;

    /**
     * Array overload of the single-prefix method above, returning a raw Set instead of String[],
     * so element types are not checked at compile time and callers must cast each element.
     */
    public java.util.Set getSuffixByPrefixForMember(java.lang.String[] prefixes) throws FinderException,
            java.rmi.RemoteException;

    public java.lang.String[] getGenericListsForMember(Long memberPk) throws FinderException,
            java.rmi.RemoteException;

    public java.lang.String[] getRolesForMember(Long memberPk) throws FinderException,
            java.rmi.RemoteException;

    public boolean isMemberInRole(Long memberPk, java.lang.String list) throws FinderException,
            java.rmi.RemoteException;

    public ListVO[] findByPartialCode(String code, boolean recursive, boolean withPasswords, boolean includeMemberPassword) throws FinderException,
            java.rmi.RemoteException;

    public ListVO[] findAll(boolean recursive, boolean withPasswords,
            boolean includeMemberPassword) throws FinderException,
            java.rmi.RemoteException;

    public void addMember(Long listPk, Long memberPk) throws CreateException,
            AccessDeniedException, java.rmi.RemoteException;

    public void addMemberToBeamStaffList(Long listPk, Long memberPk) throws CreateException,
            AccessDeniedException,
            java.rmi.RemoteException;

    public void removeMember(Long listPk, Long memberPk) throws RemoveException,
            AccessDeniedException, java.rmi.RemoteException;

    /**
     * Argument order is member key first, list key second, the reverse of removeMember and
     * addMemberToBeamStaffList; swapping them still compiles because both are Long.
     */
    public void removeMemberFromBeamStaffList(Long memberPk, Long listPk) throws RemoveException,
            AccessDeniedException, java.rmi.RemoteException;

    public void removeAllMembers(Long listPk) throws RemoveException,
            AccessDeniedException, java.rmi.RemoteException;

    public void unobsoleteList(Long listPk) throws RemoveException,
            AccessDeniedException, VOValidateException, java.rmi.RemoteException;

    /**
     * Takes only the list key yet declares VOValidateException, so validation failures can arise
     * even though the caller passes no value object.
     */
    public void obsoleteList(Long listPk) throws RemoveException,
            AccessDeniedException, VOValidateException, java.rmi.RemoteException;

    public ListVO createBeamlineStaffList(ListVO list) throws CreateException,
            AccessDeniedException, VOValidateException, java.rmi.RemoteException;
}
