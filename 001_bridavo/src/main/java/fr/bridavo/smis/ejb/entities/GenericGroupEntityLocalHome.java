package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.GenericGroupVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Home of the generic group entity. Single-object finders throw ObjectNotFoundException on a null
 * argument or when nothing matches. findByLaboratory and findAll return an empty collection when
 * nothing matches. withObsolete and includeObsoletes are passed straight to the DAO.
 */
public interface GenericGroupEntityLocalHome extends EJBLocalHome {

	/**
	 * Name under the component environment namespace used for lookups from other components;
	 * JNDI_NAME is the global binding name.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/GenericGroupEntityLocal";
	public static final String JNDI_NAME = "GenericGroup";

	/**
	 * used to create object
	 * 
	 * @param data
	 * @return
	 * @throws CreateException
	 * @throws VOValidateException
	 * 
	 */
	public GenericGroupEntityLocal create(GenericGroupVO data) throws CreateException, VOValidateException;

	/**
	 * Finds the object with a specific primary key
	 * 
	 * @param pk
	 * @param withObsolete
	 * @return the object (bean reference).
	 * @throws FinderException
	 */
	public GenericGroupEntityLocal findByPrimaryKey(Long pk, boolean withObsolete) throws FinderException;

	/**
	 * Finds the objects linked to a laboratory
	 * 
	 * @param laboratoryPk
	 * @return All objects (bean reference) linked to the laboratory
	 * @throws FinderException
	 *             Thrown in case any error occurs
	 * 
	 */
	public Collection findByLaboratory(Long laboratoryPk) throws FinderException;

	/**
	 * Finds all generic groups
	 * 
	 * @param includeObsoletes
	 * @return
	 * @throws FinderException
	 */
	public Collection findAll(boolean includeObsoletes) throws FinderException;

	/**
	 * Finds a generic group by it's code
	 * 
	 * @param code
	 * @param withObsolete
	 * @throws FinderException
	 */
	public GenericGroupEntityLocal findByCode(String code, boolean withObsolete) throws FinderException;

}
