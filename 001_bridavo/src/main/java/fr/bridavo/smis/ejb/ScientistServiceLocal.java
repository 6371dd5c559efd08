package fr.bridavo.smis.ejb;

import fr.bridavo.db.ResultsCounter;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Date;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
* Local interface for ScientistService bean.
*/
public interface ScientistServiceLocal extends EJBLocalObject {

	/**	Creates a new scientist.<BR> If <I>sendMail</I> is set to <I>true</I>, and <I>scientist</I>
	* e-mail is not null, the scientist will receive an e-mail with his/her
	* username and password.
	* @param scientist	scientist to create
	* @param checkDuplicate	if <I>true</I>, checks existence of duplicate scientists
	* @param labPk	laboratory primary key (can be null)
	* @param sendMail	sends an e-mail to the scientist if <I>true</I>
	* @return	created scientist
	* @exception	CreateException	thrown if <I>scientist</I> is a duplicate of an existing scientist
	* @exception	AccessDeniedException
	* @exception	VOValidateException
	*/
	public ScientistVO createScientist(ScientistVO scientist, boolean checkDuplicate,
							Long labPk,
							boolean sendMail) throws CreateException, AccessDeniedException, VOValidateException;

	/**
	* Updates an existing scientist.<BR>
	* If <I>sendMail</I> is set to <I>true</I>, and <I>scientist</I> login has
	* been updated, the scientist will receive an e-mail with his/her
	* new username.
	* @param scientist	scientist to update
	* @param checkDuplicate	if <I>true</I>, checks existence of duplicate scientists
	* @param sendMail	sends an e-mail to the scientist if <I>true</I>
	* @return	updated scientist (can be different from input one if
	*			unobsoleted was needed)
	* @exception	CreateException	thrown if <I>scientist</I> will be a duplicate of an existing scientist
	* @exception	AccessDeniedException
	* @exception	VOValidateException
	*/
	public ScientistVO updateScientist(ScientistVO scientist, boolean checkDuplicate,
							boolean sendMail) 
										throws CreateException, AccessDeniedException, VOValidateException;

	/**
	* Removes a scientist entity from DB.<BR>
	* This method is to be used exceptionnally for scientists that have
	* no relations.<BR>
	* <I>Instead, use <B>obsoleteScientists</B> or <B>obsoleteScientist</B></I>.
	* @param pk	scientist primary key
	* @exception	RemoveException	if relations with other objects exist, so that
	*								a persistence exception would occur<BR>
	*								or if scientist entity was not found
	* @exception	AccessDeniedException
	*/
	public void removeScientist(Long pk) 
									throws RemoveException, AccessDeniedException;

	/**
	* Flags a scientist as obsolete.<BR>
	* @param pk	scientist primary key
	* @exception	RemoveException	if scientist to be deleted is needed for other
	*								entities due to 'ON DELETE CASCADE'  relations
	* @exception	AccessDeniedException
	* @exception	VOValidateException	if scientist cannot be deleted as needed
	*									by other entities
	*/
	public void obsoleteScientist(Long pk)
							throws RemoveException, AccessDeniedException, VOValidateException;

	/**
	* Obsoletes several scientists.<BR>
	* @param pks	scientist primary keys
	* @exception	RemoveException	if scientist to be deleted is needed for other
	*								entities due to 'ON DELETE CASCADE'  relations
	* @exception	AccessDeniedException
	* @exception	VOValidateException	if scientist cannot be deleted as needed
	*									by other entities
	*/
	public void obsoleteScientists(Long[] pks)
							throws RemoveException, AccessDeniedException, VOValidateException;

	/**
	* UnObsoletes a scientist.
	* @param scientistPk	scientist primary key
	* @return	true if new login was needed and password sent to e-mail
	* @exception RemoveException	if scientist to be deleted is needed for other
	*								entities due to 'ON DELETE CASCADE'  relations
	* @exception FinderException	if scientist was not found
	* @exception	AccessDeniedException
	* @exception	VOValidateException
	* @exception	MailServiceException
	*/
	boolean unobsoleteScientist(Long scientistPk)
					throws RemoveException, FinderException, AccessDeniedException,
						VOValidateException, MailServiceException;

	/**
	* Moves all relations of a scientist to another.<BR>
	* Useful to merge two scientists, eg when one was badly entered.
	* <UL><LI>First, use this method to change links of second to first;</LI>
	* <LI>then, obsolete second.</LI></UL>
	* @params fromPk	the scientist that will <I>lose</I> its links
	* @params toPk	the scientist that will <I>receive</I> links
	* @exception	CreateException	if one link connects the two scientists
	* @exception	AccessDeniedException
	*/
	public void changeScientistLinks(final Long fromPk, final Long toPk) 
										throws CreateException, AccessDeniedException;

	/**
	* Merges scientists.<BR>
	* <I>sourcePks</I> scientists are merged into <I>targetPk</I> scientist, then
	* these scientists are deleted.<BR>
	* Useful to merge several scientists, when some of them were badly entered.
	* @params sourcePks	source scientists whose relations will be moved to the <I>targetPk</I> scientist
	* @params targetPk	target scientist that will receive all relations from <I>sourcePks</I> scientists
							then that will be the only scientist to be not deleted
	* @exception	CreateException	if one link connects source scientist and target parent
	* @exception	FinderException	if an object is not found
	*/
	public void mergeScientists(final Long[] sourcePks, final Long targetPk)
						throws CreateException, FinderException;

	/**
	* Generates a new password for a user.
	* @param pk	user primary key
	* @exception	FinderException
	* @exception	VOValidateException
	* @exception	MailServiceException
	*/
	public void generateNewPassword(Long pk)
				throws FinderException, VOValidateException, MailServiceException;

	/**
	* Sends a mail to a user with his new password.
	* @param login	user login
	* @exception	javax.ejb.FinderException
	* @exception	MailServiceException
	*/
	public void sendPasswordEMailToScientist(String login)
							throws FinderException, MailServiceException;

	/**
	* Sends a mail to a user with his new password.
	* @param pk	user primary key
	* @exception	javax.ejb.FinderException
	* @exception	MailServiceException
	*/
	public void sendPasswordEMailToScientist(Long pk)
							throws FinderException, MailServiceException;							

	/**
	* Finds all scientists whose name contains <I>name</I>.
	* @param name	last name contains
	* @return	array of requested scientists sorted by complete name
	* @exception	FinderException
	* @exception	CreateException
	*/
	public ScientistVO[] findScientistByName(String name, boolean withAssociations, boolean withObsolete) 
													throws FinderException, CreateException;

	/**
	* Finds all scientists of MP status whose name contains <I>name</I>.
	* @param name	last name contains
	* @return	array of requested scientists sorted by complete name
	* @exception	FinderException
	* @exception	CreateException
	*/
	public ScientistVO[] findMPByName(String name, boolean withAssociations, boolean withObsolete) 
													throws FinderException, CreateException;

	/**
	* Finds all scientists of Staff status whose name contains <I>name</I>.
	* @param name	last name contains
	* @return	array of requested scientists sorted by complete name
	* @exception	FinderException
	* @exception	CreateException
	*/
	public ScientistVO[] findStaffByName(String name, boolean withAssociations, boolean withObsolete) 
													throws FinderException, CreateException;

	/**
	* Finds scientists having last name starting by <I>name</I> and
	* first name starting by <I>firstName</I>.
	* @param name	last name starts
	* @param firstName	first name starts
	* @param withObsolete	indicates if we want also the cancelled scientists found
	* @return	array of scientists sorted by complete named
	* @exception	FinderException
	* @exception	CreateException
	*/
	public ScientistVO[] findScientistsByNameAndFirstName(String name, String firstName, boolean withObsolete)
											throws FinderException, CreateException;

	/**
	* Finds scientists having last name <I>name</I>, first name <I>firstName</I> and
	* birthday <I>birth</I>.
	* @param name	last name
	* @param firstName	first name
	* @param birth	birthday
	* @return	array of scientists sorted by complete named
	* @exception	FinderException
	* @exception	CreateException
	*/
	public ScientistVO[] findScientistsByNameAndFirstNameAndBirth(String name, 
										String firstName, Date birth)
						throws FinderException, CreateException;

	/**
	* Finds scientists having e-mail <I>email</I>.
	* @param email	e-mail starts
	* @return	array of requested scientists sorted by complete name
	* @exception	FinderException
	* @exception	CreateException
	*/
	public ScientistVO[] findScientistsByEmail(String email, 
								boolean withAssociations, boolean withObsolete) 
									throws FinderException, CreateException;

	/**
	* Finds scientists with name or first name beginning with specifed value.
	* @param name	last name contains
	* @param firstName	first name, possibly swapped with name
	* @return	array of scientist (0, 1 and more)
	* @exception	FinderException
	* @exception	CreateException
	**/
	public ScientistVO[] findScientistsByNameAndFirstName(String name,
								String firstName, boolean withAssociations,
								boolean withObsolete)
										throws FinderException, CreateException;

	/**
	* Finds scientist by his primary key.
	* @param pk	scientist primary key
	* @return	the scientist with requested pk or <I>null</I> if not found
	* @exception	FinderException
	*/
	public ScientistVO findScientistByPk(Long pk, boolean withAssociations,
								boolean withObsolete)
							throws FinderException;

	/**
	* Finds scientist by his primary key, for site entrance management.
	* @param pk	scientist primary key
	* @return	the scientist with requested pk or <I>null</I> if not found
	* @exception	FinderException, CreateException
	*/
	public ScientistVO
			findScientistByPkForSiteEntrance(Long pk)
				throws FinderException, CreateException;
				
	/**
	* Finds scientist by his primary key.
	* @param pk	scientist primary key
	* @return	the scientist with requested pk or <I>null</I> if not found
	* @exception	FinderException
	*/
	public ScientistVO findScientistWithPwdByPk(Long pk, boolean withAssociations,
								boolean withObsolete)
							throws FinderException;

	/**
	* Finds scientists by their primary keys.
	* @param pks	array of requested scientist primary keys
	* @return	array of scientists (0, 1 or more) or <I>null</I> if something went wrong
	* @exception	FinderException
	*/
	public ScientistVO[] findScientistsByPks(Long[] pks, boolean withAssociations,
							boolean withObsolete)
						 throws FinderException;

	/**
	* Finds scientists by their primary keys, with password.
	* @param pks	array of requested scientist primary keys
	* @return	array of scientists (0, 1 or more) or <I>null</I> if something went wrong
	* @exception	FinderException
	*/
	public ScientistVO[] findScientistsWithPwdsByPks(Long[] pks, boolean withAssociations,
							boolean withObsolete)
						 throws FinderException;						 

	/**
	* Finds scientists in a given list.
	* @param listName	requested list name
	* @return array of scientists, sorted by complete name
	* @exception	FinderException
	*/
	public ScientistVO[] findScientistByList(String listName, boolean withAssociations,
							boolean withObsolete)
				throws FinderException;

	/**
	* Checks whether a scientist belongs to a list.
	* @param listName	requested list name
	* @param scientistPk	scientist primary key
	* @exception	FinderException
	*/
	public Boolean isInList(String listName, Long scientistPk)
				throws FinderException;

	/**
	* Finds scientists of a list, in given rounds or not.
	* @param listPk	list primary key
	* @param rounds	array of rounds we filter on (can be null)
	* @return array of requested scientists
	* @exception	FinderException
	*/
	public ScientistVO[] findScientistByList(Long listPk, boolean withAssociations,
							boolean withObsolete, Integer[] rounds)
				throws FinderException;

	/**
	* Counts scientists of a list, in given rounds or not, without returning objects.
	* @param listPk	list primary key
	* @param rounds	array of rounds we filter on (can be null)
	* @return counter of requested scientists (results and total)
	* @exception	FinderException
	*/
	public ResultsCounter countFindByList(Long listPk, Integer[] rounds)
				throws FinderException;

	/**
	* Finds all beamline staff of a given beamline.
	* @param beamlineName	beamline concerned
	* @param withAssociations whether to include relations
	* @param withObsolete	whether to include obsolete scientists
	* @return array of scientists
	* @exception FinderException
	*/
	public ScientistVO[] findCompleteBeamlineStaff(String beamlineName,
							boolean withAssociations, boolean withObsolete) throws FinderException;

	/**
	* Finds all beamline staff of a given beamline.
	* @param beamlinePk	beamline concerned
	* @param withAssociations whether to include relations
	* @param withObsolete	whether to include obsolete scientists
	* @return array of scientists
	* @exception FinderException
	*/
	public ScientistVO[] findCompleteBeamlineStaff(Long beamlinePk,
							boolean withAssociations, boolean withObsolete) throws FinderException;

	/**
	* Searches for all responsible scientists of <I>beamlinePk</I> beamline.
	* @param beamlinePk
	* @param withAssociations	whether to include relations
	* @param withObsolete	whether to include obsolete scientists
	* @return   array of scientist (0, 1 or more)
	* @exception FinderException
	**/
	public ScientistVO[] findBeamlineResponsibles(Long beamlinePk,
							boolean withAssociations, boolean withObsolete) throws FinderException;

	/**
	* Searches for all schedulers of <I>beamlinePk</I> beamline.
	* @param beamlinePk
	* @param withAssociations	whether to include relations
	* @param withObsolete	whether to include obsolete scientists
	* @return   array of scientist (0, 1 or more)
	* @exception FinderException
	**/
	public ScientistVO[] findBeamlineSchedulers(Long beamlinePk,
							boolean withAssociations, boolean withObsolete) throws FinderException;


	/**
	* Searches for all responsible scientists of <I>beamlinePk</I> beamline.
	* Only scientists flagged as "responsible" for shiftwork are returned,
	* not all of them.
	* @param beamlinePk
	* @param withAssociations	whether to include relations
	* @param withObsolete	whether to include obsolete scientists
	* @return   array of scientist (0, 1 or more)
	* @exception FinderException
	**/
	public ScientistVO[] findBeamlineResponsiblesForShiftwork(Long beamlinePk,
							boolean withAssociations, boolean withObsolete) throws FinderException;

	/**
	* Finds all scientists of a given laboratory
	* @param laboPk	laboratory concerned
	* @param withObsolete	indicates if we want also the cancelled scientists found
	* @return array of scientists
	* @exception FinderException
	*/
	public ScientistVO[] findByLaboratory(Long laboPk, boolean withAssociations,
						boolean withObsolete)
									throws FinderException;

	/**
	* Finds the scientist matching a given site id
	* @param semisolantID	site id
	* @param withObsolete	indicates if we want also the cancelled scientists found
	* @return the matching scientist
	* @exception FinderException
	*/
	public ScientistVO findBySiteId(Long semisolantID, boolean withAssociations,
						boolean withObsolete)
									throws FinderException;

	/**
	* Finds all main proposers of a session.
	* @param sessionPk	session primary key
	* @param withObsolete	indicates if we want also the cancelled scientists found
	* @return   array of scientists
	* @exception	FinderException
	**/
	public ScientistVO[] findScientistsAsLCByExpSession(Long sessionPk,
								boolean withAssociations, boolean withObsolete)
											throws FinderException;

	/**
	* Finds all scientists corresponding to parameters of survey entrance.
	* @param name	scientist name
	* @param firstName	scientist first name
	* @param proposal	proposal code reduced to proposal number, without letter (ex: 056)
	* @param country	laboratory country name
	* @param withAssociations	whether to include relations
	* @param withObsolete	whether to include obsolete scientists
	* @return   array of scientists
	* @exception	FinderException
	**/
	public ScientistVO[] findScientistsForProposalByNameAndFirstName(
					String name, String firstName, String proposal, String country,
					boolean withAssociations, boolean withObsolete)
							throws FinderException;

	/**
	* Finds scientists depending on many paramaters.<BR>
	* Search is made on parts of fields, depending on <I>exactMatch</I> value.
	* @param name	scientist name
	* @param firstName	scientist first name
	* @param email	scientist email
	* @param laboPk	scientist laboratory primary key
	* @param sublaboPk	scientist sub laboratory primary key
	* @param exactMatch	indicates if search must be exact or not
	* @param withAssociations	whether to include relations
	* @param withObsolete	whether to include obsolete scientists
	* @param filterSublabos	indicates if parent laboratory filter must be replaced by filter on children laboratories
	* @exception	FinderException
	**/
	public ScientistVO[] findByNameAndFirstnameAndEmailAndNumbers(String name, String firstName,
									String email, Long laboPk, Long sublaboPk,
									boolean exactMatch, boolean withAssociations, boolean withObsolete, boolean filterSublabos)
								throws FinderException;

	/**
	* Finds only primary keys of scientists depending on some paramaters.
	* @param name	scientist name
	* @param firstName	scientist first name
	* @param email	scientist email
	* @param laboPk	scientist laboratory primary key
	* @param sublaboPk	scientist sub laboratory primary key
	* @param startExactMatch	indicates if search must be exact or not
	* @param withObsolete	whether to include obsolete scientists
	* @exception	FinderException
	**/
	public Long[] getPksByNameAndFirstnameAndEmailAndNumbers(String name, String firstName,
									String email, Long laboPk, Long sublaboPk,
									boolean startExactMatch, boolean withObsolete)
								throws FinderException;
	
	/**
	* Finds only pk of scientists from a list, on all rounds.<BR>
	* Return Set
	* @param listPk	list primary key
	* @param member	username containing
	* @exception	FinderException
	**/
	public Set getPksByListPrefixAndMember(Long listPk, String member)
										throws FinderException;

	/**
	* Selects scientists of a laboratory
	* @param laboPk	laboratory primary key
	* @param withObsolete	whether to include obsolete
	* @param filterSublabos	whether to filter on sub laboratories
	* @exception	FinderException
	**/
	public ScientistVO[] findByLabo(Long laboPk, boolean withAssociations, boolean withObsolete, boolean filterSublabos)
		 						throws FinderException;
	
	/**
	* Selects scientists of a scientist list of a BAG and a given session
	* who are not in proposal P scientists list.
	* @exception	FinderException
	**/
	public ScientistVO[] findByComparingBAGReportAndProposal(Long bagPk, Long proposalPk,
								boolean withAssociations, boolean withObsolete)
											throws FinderException;

	/**
	* Finds scientists from a list, on all rounds.<BR>
	* @param partnerPk	partner primary key
	* @param prefix	list code filter
	* @exception	FinderException
	**/
	public ScientistVO[] findByListPrefixAndMember(Long partnerPk, String prefix,
								boolean withAssociations, boolean withObsolete)
										throws FinderException;

	/**
	* Finds scientists with grader role by round and research category.
	* @param round	AU Round
	* @param rc	research category
	* @param sessionPk	experimental session primary key
	* @param withAssociations whether relations must be filled
	* @param withObsolete	whether to include obsolete scientists
	* @exception	FinderException
	**/
	public ScientistVO[] findGradersByRoundAndRC(Integer round, Integer rc,
									Long sessionPk, boolean withAssociations,
									boolean withObsolete)
								throws FinderException;

	/**
	* Finds current user in caller's principal to be used by WEB applications.
	* @param withAssociations whether relations must be filled
	* @param withObsolete indicates if cancelled scientists should be included
	* @exception	FinderException
	**/
	public ScientistVO getUser(boolean withAssociations, boolean withObsolete)
											throws FinderException;


	/**
	* Finds current user in caller's principal to be used by WEB applications.<BR>
	* Password is not cleared.
	* @param withAssociations whether relations must be filled
	* @param withObsolete indicates if cancelled scientists should be included
	* @exception	FinderException
	**/
	public ScientistVO getUserWithPwd(boolean withAssociations, boolean withObsolete)
											throws FinderException;

	/**
	* Finds current user primary key as existing in user table.
	* @exception	FinderException
	**/
	public Long getUserPk() throws FinderException;

	/**
	* Creates or modifies a scientist.<BR>
	* Update is made if a scientist with the same primary key exists, otherwise
	* he is created.<BR>
	* If <I>sendMail</I> parameter is <I>true</I>, scientist will receive an e-mail
	* if he has been created and has an e-mail address, or if his login was updated.
	* @param scientist	scientist to create or modify
	* @param checkSimilar	checks whether finds similar scientists for creation, giving an exception if so
	* @param sendMail	control sending of an e-mail with new password, if created or new login
	* @return	the created or updated scientist
	* @exception	CreateException
	* @exception	VOValidateException
	* @exception	AccessDeniedException
	*/
	public ScientistVO createOrModifyScientist(ScientistVO scientist,
								boolean checkSimilar, boolean sendMail)
					throws CreateException, VOValidateException,
					AccessDeniedException;


}
