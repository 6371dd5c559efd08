package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpSessionCommentVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * This is the local view of the writable session bean. Data passed to setData is written to the DB
 * only by ExpSessionEntity.ejbStore, and only while the dirty flag set by setData is still on.
 * getData and getComments hand out copies, so changing a returned object does nothing to the bean
 * until it is passed back through setData or modifyComment. The add and remove methods take
 * primary keys of the related local contacts and reports. They throw FinderException, unlike the
 * removeAll methods, which throw RemoveException. Callers handling failures must therefore catch
 * the exception each method declares.
 */
public interface ExpSessionEntityLocal extends EJBLocalObject {

	/**
	 * This is the cancel remove method for the attribute experiment session.
	 * It changes the entity bean state to active (not removed).
	 * @exception RemoveException the state could not be changed
	 */
	public void cancelRemove() throws RemoveException;

	/**
	 * This is the get method for the attribute data. Gives back a copy of the
	 * data value object.
	 * @return a copy of the current bean data
	 */
	public ExpSessionVO getData();

	/**
	 * This is the set method for the attribute data. It copies all attributes
	 * of the passed value object to the bean data value object.
	 * @param data
	 *            this value object will be copied to the bean data value object
	 * @exception VOValidateException
	 *                passed value object is invalid
	 */
	public void setData(ExpSessionVO data) throws VOValidateException;

	/**
	 * This adds a Local Contact to the experiment session
	 */
	public void addLocalContact(Long localPk) throws FinderException;

	/**
	 * This removes a local contact to the experiment session
	 */
	public void removeLocalContact(Long localPk) throws FinderException;

	/**
	 * This removes all local contacts of the experiment session
	 */
	public void removeAllLocalContacts() throws RemoveException;

	/**
	 * This adds a report to the experiment session
	 */
	public void addReport(Long reportPk) throws FinderException;

	/**
	 * This removes all sample sheet of this experiment session
	 */
	public void removeAllSampleSheets(boolean cancel) throws RemoveException;

	/**
	 * This removes a report from the experiment session
	 */
	public void removeReport(Long reportPk) throws FinderException;

	/**
	 * This removes all reports from the experiment session
	 */
	public void removeAllReports() throws RemoveException;

	/**
	 * This is the get method for the attribute comments. Gives back a copy of
	 * the data value object.
	 * @return a copy of the current comments
	 */
	public ExpSessionCommentVO[] getComments() throws FinderException;

	/**
	 * This adds a comment to the experiment session
	 */
	public ExpSessionCommentVO addComment(ExpSessionCommentVO comment)
			throws CreateException, VOValidateException;

	/**
	 * This modifies a comment of the experiment session
	 */
	public void modifyComment(ExpSessionCommentVO comment)
			throws CreateException, VOValidateException;

	/**
	 * This removes a comment from the experiment session
	 */
	public void removeComment(Long commentPk) throws RemoveException;

	/**
	 * This removes all comments from the experiment session
	 */
	public void removeAllComments() throws RemoveException;

	/**
	 * Checks whether a submitted form of this experiment session is out of date.
	 */
	public boolean isSubmitedAFormOutOfDate() throws FinderException;

	/** This is the get method for the attribute pk. */
	public Long getPk();
}
