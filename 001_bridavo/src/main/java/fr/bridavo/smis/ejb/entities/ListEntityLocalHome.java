package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ListVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for lists. Single-object finders throw ObjectNotFoundException on a null or unknown
 * key. Collection finders return an empty collection when nothing matches.
 */
public interface ListEntityLocalHome extends EJBLocalHome
{
    /**
     * Name for looking up this home in the component environment.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/ListEntityLocal";
    public static final String JNDI_NAME = "List";

    /**
     * VOValidateException passes through unchanged. Other failures to copy the data surface as
     * EJBException.
     */
    public ListEntityLocal create(ListVO data) throws CreateException, VOValidateException;

    public ListEntityLocal findByPrimaryKey(Long pk) throws FinderException;

    /**
     * find the list by the unique code.
     * @param code
     * @return the object
     * @throws FinderException if no list has the given code
     */
    public ListEntityLocal findByCode(String code) throws FinderException;
    
    /**
     * searches lists that are attached to the given scientist
     * @param scientistPk
     * @return collection of Objects of type ListEntityLocal
     * @throws FinderException
     */
    public Collection findByMember(Long scientistPk) throws FinderException;

    /**
     * searches all lists for which the code matches
     * @param partialCode
     * @param withObsolete
     * @param isSuperAdmin
     * @return collection of Objects of type ListEntityLocal
     * @throws FinderException
     */
    public Collection findByPartialCode(String partialCode, boolean withObsolete, boolean isSuperAdmin) throws FinderException;

    /**
     * searches all lists
     * @param withObsolete
     * @param isSuperAdmin
     * @return collection of Objects of type ListEntityLocal
     * @throws FinderException
     */
    public Collection findAll(boolean withObsolete, boolean isSuperAdmin) throws FinderException;
    

    /**
    * change all list entries with the oldScientistPk to the newScientist pk
     * @param oldScientistPk
     * @param newScientistPk
     * @throws CreateException
     */
    public void changeMember(Long oldScientistPk, Long newScientistPk) throws CreateException;


    /**
     * finds all Generic lists objects that are valid for the given member
     * @param scientistPk
     * @return colection with String objects 
     * @throws FinderException
     */
    public Collection getGenericListNamesForMember(Long scientistPk) throws FinderException;

    /**
     * finds all Generic lists objects that are valid for the given member abd match the given prefix
     * @param scientistPk
     * @param prefix
     * @return colection with String objects
     * @throws FinderException
     */
    public Collection getSuffixByPrefixForMember(Long scientistPk, String prefix) throws FinderException;


    /**
     * finds all roles that are valid for the given member
     * @param scientistPk
     * @return colection with the roles
     * @throws FinderException
     */
    public Collection getRolesForMember(Long scientistPk) throws FinderException;


}
