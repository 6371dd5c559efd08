package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ProposalCommentTextVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 *Title:        ProposalCommentTextEntityLocalHome
 *Description:  local home interface for the Entity Bean of the proposal comment texts
 */

public interface ProposalCommentTextEntityLocalHome
	extends EJBLocalHome {
	
	// JNDI logical name of this ejb is "java:comp/env/ejb/ProposalCommentTextEntityLocal"	
	public static final String COMP_NAME="java:comp/env/ejb/ProposalCommentTextEntityLocal"; 
	/**
	 * Bare name without the java:comp/env/ejb prefix that COMP_NAME carries. The two strings are
	 * separate constants and are not the same name.
	 */
	public static final String JNDI_NAME="ProposalCommentText";
	
	/**
	 * creates a new entity bean in the database and returns a proxy to the ejb bean
	 * @param data the value object containing the data to create the new record
	 * @return the entity bean just created
	 * @throws CreateException  if an exception (see SQLException) is raised when inserting the new record
	 * @throws VOValidateException if some of the values specified in the data value object are not valid
	 */
	public ProposalCommentTextEntityLocal create(ProposalCommentTextVO data) throws CreateException,VOValidateException;
	
	/**
	 * Find entity bean by primary key 
	 * @param pk the primary key
	 * @return the entity bean
	 * @throws FinderException  if the pk is null or no object is found, or if an exception is raised in the database driver
	 */
	public ProposalCommentTextEntityLocal findByPrimaryKey(Long pk) throws FinderException;
	
	/**
	 * Find comments with code
	 * @param code The code
	 * @return the collection of entity beans or an empty collection if no record found
	 * @throws FinderException  if the code is null or if an exception is raised in the database driver
	 */
	public Collection findByCode(String code) throws FinderException;
	
	/**
	 * Find standard comments
	 * @param includeObsoletes Should we get also the obsolete standard comments?
	 * @return the collection of entity beans or an empty collection if no record found
	 * @throws FinderException  if an exception is raised in the database driver
	 */
	public Collection findAllStandardComments(boolean includeObsoletes) throws FinderException;

	
	    // Find all comment texts
	    public Collection findAllComments() throws FinderException;

	
}
