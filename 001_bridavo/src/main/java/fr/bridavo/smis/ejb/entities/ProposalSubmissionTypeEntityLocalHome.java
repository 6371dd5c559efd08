package fr.bridavo.smis.ejb.entities;

import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * local home of the proposal submission type entity
 */
public interface ProposalSubmissionTypeEntityLocalHome extends EJBLocalHome {

	/**
	 * Name looked up in the component's java:comp/env context; the caller must declare a matching
	 * EJB reference.
	 */
	public final static String COMP_NAME = "java:comp/env/ejb/ProposalSubmissionTypeEntityLocal";

	/**
	 * findByPrimaryKey and findByCode throw ObjectNotFoundException for a null or unknown
	 * argument. findAll and findAllPublic return an empty collection, not an exception, when
	 * nothing matches.
	 */
	public final static String JNDI_NAME = "ProposalSubmissionType";

	// the collections should have a generic collection
	// fr.bridavo.smis.vos.ProposalSubmissionTypeBriefVO

	/**
	 * return the object for the given primary key.  
	 * 
	 *
	 * @param id
	 *            the primary key for the proposal type
	 * @return the local object representing the proposal type if found
	 * @throws FinderException
	 *             if the object was not found
	 */
	public ProposalSubmissionTypeEntityLocal findByPrimaryKey(Long id)
			throws FinderException;

	/**
	 * return the object for the given code
	 *
	 * @param code
	 *            the code of the proposal type
	 * @return the local object representing the proposal type if found
	 * @throws FinderException
	 *             if the object was not found
	 */
	public ProposalSubmissionTypeEntityLocal findByCode(String code)
			throws FinderException;

	/**
	 * return a collection of all proposal types
	 *
	 * @return a collection of all proposal types
	 * @throws FinderException
	 *             if the object was not found
	 */
	public Collection findAll() throws FinderException;

	/**
	 * return all public proposal types
	 *
	 * @param includeAutoFinalized
	 * 		whether auto finalized proposal types are included
	 *
	 * @return a collection of all public proposal types
	 * @throws FinderException
	 *             if the object was not found
	 */
	public Collection findAllPublic(boolean includeAutoFinalized) throws FinderException;

}
