package fr.bridavo.smis.ejb.entities;

import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * local home of the proposal submission run mode entity
 */
public interface ProposalSubmissionRunModeEntityLocalHome extends EJBLocalHome {

	/**
	 * Name looked up in the component's java:comp/env context; the caller must declare a matching
	 * EJB reference.
	 */
	public final static String COMP_NAME = "java:comp/env/ejb/ProposalSubmissionRunModeEntityLocal";

	/**
	 * findByPrimaryKey throws ObjectNotFoundException for a null or unknown key. findAll returns
	 * an empty collection when there are no rows.
	 */
	public final static String JNDI_NAME = "ProposalSubmissionRunMode";

	// the collections should have a generic collection
	// fr.bridavo.smis.vos.ProposalSubmissionRunModeBriefVO

	/**
	 * return the object for the given primary key.  
	 * 
	 *
	 * @param id
	 *            the primary key for the run mode
	 * @return the local object representing the run mode if found
	 * @throws FinderException
	 *             if the object was not found
	 */
	public ProposalSubmissionRunModeEntityLocal findByPrimaryKey(Long id)
			throws FinderException;

	/**
	 * return a collection of all run modes
	 *
	 * @return a collection of all run modes
	 * @throws FinderException
	 *             if the object was not found
	 */
	public Collection findAll() throws FinderException;

}
