package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalPublicationVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home with create and finders. Passing a null key to any finder makes it fail with
 * ObjectNotFoundException.
 */
public interface ProposalPublicationEntityLocalHome extends EJBLocalHome {

	/**
	  * The JNDI home name for component environment.
	  */
	public static final String COMP_NAME="java:comp/env/ejb/ProposalPublicationEntityLocal";

	/**
	 * The JNDI name of the home.
	 */
	public static final String JNDI_NAME="ProposalPublication";

	/**
	 *
	 * This method creates and stores a new ProposalPublication.
	 * @return an EJBLocalObject for the created ProposalPublication
	 * @throws CreateException
	 * @throws VOValidateException
	 */
	public ProposalPublicationEntityLocal create(ProposalPublicationVO data)
		throws CreateException, VOValidateException;

	/**
	 *
	 * This method finds an ProposalPublication identified by its primaryKey.
	 * @return an EJBLocalObject for the found ProposalPublication
	 * @throws FinderException
	 *             if no such ProposalPublication exists.
	 */
	public ProposalPublicationEntityLocal findByPrimaryKey(Long pk) throws FinderException;

	/**
	 * Returns an empty collection when the proposal has no publications.
	 */
	public Collection findByProposalPK(Long proposalPK) throws FinderException;

	/**
	 * Both keys are required. When no row matches, the bean's finder returns null instead of
	 * throwing.
	 */
	public ProposalPublicationEntityLocal findByPublicationAndProposalPK(Long publicationPK, Long proposalPK) throws FinderException;

}
