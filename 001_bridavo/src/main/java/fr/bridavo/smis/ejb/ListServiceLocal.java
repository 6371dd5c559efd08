/*
 * Declares the local business view of a list service, handed out by ListServiceLocalHome.create()
 * to callers in the same JVM. Lists travel as ListVO objects: callers create, update, remove, look
 * up, obsolete and restore them, and add or remove members one at a time or all at once. Most
 * lookups take boolean flags that choose which related data the returned ListVO is filled with. As
 * a local view, no method declares RemoteException; failures arrive as the EJB Create, Finder and
 * Remove exceptions, AccessDeniedException or VOValidateException.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ListVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface ListServiceLocal extends EJBLocalObject {

    ListVO createList(ListVO voToCreate) throws CreateException,
            AccessDeniedException, VOValidateException;

    ListVO updateList(ListVO voToUpdate, boolean lockMembers)
            throws CreateException, AccessDeniedException, VOValidateException;

    void removeList(Long pkToRemove) throws RemoveException,
            AccessDeniedException;

    /**
     * The four flags pick the related data loaded with the list; getListWithPwdByPk and getList
     * offer only the members and SA-code flags.
     */
    ListVO findListByPk(Long pk, boolean withMembers, boolean withSaCodes,
            boolean withSaRoles, boolean withTlCodes) throws FinderException;

    ListVO getListWithPwdByPk(Long pk, boolean withMembers,
            boolean withSaCodes) throws FinderException;

    ListVO getList(String code, boolean withMembers, boolean withSACodes)
            throws FinderException;

    ListVO[] findListsForMember(Long memberId, boolean withSACodes,
            boolean withTLCodes) throws FinderException;

    String[] getSuffixByPrefixForMember(String prefix) throws FinderException;

    /**
     * getSuffixByPrefixForMember is overloaded: one prefix yields a String array, while an array
     * of prefixes yields a raw Set, as does the first-available-prefix variant.
     */
    Set getSuffixForFirstAvailablePrefixForMember(String[] prefixes)
            throws FinderException;

    Set getSuffixByPrefixForMember(String[] prefixes) throws FinderException;

    String[] getGenericListsForMember(Long memberId) throws FinderException;

    String[] getRolesForMember(Long memberId) throws FinderException;

    boolean isMemberInRole(Long memberId, String roleCode)
            throws FinderException;

    ListVO[] findByPartialCode(String partialCode, boolean withPwdFlag,
            boolean withMembers, boolean withSaCodes) throws FinderException;

    ListVO[] findAll(boolean withPwdFlag, boolean withMembers,
            boolean withSaCodes) throws FinderException;

    /**
     * addMember takes the member id first, while removeMember takes the list id first, so check
     * the order before passing the same pair of ids to both.
     */
    void addMember(Long memberId, Long listId) throws CreateException,
            AccessDeniedException;

    void addMemberToBeamStaffList(Long memberId, Long listId)
            throws CreateException, AccessDeniedException;

    void removeMember(Long listId, Long memberId) throws RemoveException,
            AccessDeniedException;

    void removeMemberFromBeamStaffList(Long memberId, Long listId)
            throws RemoveException, AccessDeniedException;

    void removeAllMembers(Long listId) throws RemoveException,
            AccessDeniedException;

    void unobsoleteList(Long pk) throws RemoveException, AccessDeniedException,
            VOValidateException;

    void obsoleteList(Long pk) throws RemoveException, AccessDeniedException,
            VOValidateException;
    
    ListVO createBeamlineStaffList(ListVO staffListVo) throws CreateException,
            AccessDeniedException, VOValidateException;

}
