package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.SampleSheetVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * 
 * LocalHome interface for Enterprise Bean: SampleSheetEntity
 *
 */
public interface SampleSheetEntityLocalHome extends EJBLocalHome {

	/**
	 * Name under which clients look this home up in their component environment. It must match the
	 * EJB reference declared for them.
	 */
	String COMP_NAME = "java:comp/env/ejb/SampleSheetEntityLocal";

	/**
	 * Global binding name of this home. It must match the name used at deployment.
	 */
	String JNDI_NAME = "sampleSheetEntity";

	/**
	 * May reject the value object with VOValidateException in addition to the usual
	 * CreateException.
	 */
	SampleSheetEntityLocal create(SampleSheetVO value)
			throws CreateException, VOValidateException;

	SampleSheetEntityLocal findByPrimaryKey(Long samplesheetpk)
			throws FinderException;

	Collection findByProposal(Long proposalpk) throws FinderException;
	
	Collection findByProposalOrderByAcronym(Long proposalpk) throws FinderException;
	
	Collection findOnlyProposalLinked(Long proposalpk) throws FinderException;

	Collection findByProposalSubmissionPK(Long proposalsubmissionpk)
			throws FinderException;

	Collection findByProposalAndNotInASession(Long proposalpk)
			throws FinderException;

	/**
	 * 
	 * Returns the collection of samples of the proposal that will be available
	 * between the interval of date Start and date End
	 * 
	 * @param proposalpk
	 * @param dateStart
	 * @param dateEnd
	 * @return
	 * @throws FinderException
	 */
	Collection findByProposalAndDates(Long proposalpk, String dateStart,
			String dateEnd) throws FinderException;

	/**
	 * 
	 * Returns the collection of samples of a session
	 * 
	 * @param expSessionPk
	 * @return
	 * @throws FinderException
	 */
	Collection findByExpSession(Long expSessionPk) throws FinderException;

	/**
	 * 
	 * Returns the collection of samples of a session
	 * 
	 * @param expSessionPk
	 * @return
	 * @throws FinderException
	 */
	Collection findTempByExpSession(Long expSessionPk) throws FinderException;

	Collection findByScientistPk(Long scientistPk,boolean both) throws FinderException;
}
