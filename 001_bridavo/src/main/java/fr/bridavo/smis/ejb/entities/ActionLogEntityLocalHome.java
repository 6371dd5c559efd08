package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ActionLogVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * There is no setter and removal always fails, so entries can only be created and read. hasLogs
 * maps to the bean's ejbHomeHasLogs.
 */
public interface ActionLogEntityLocalHome extends EJBLocalHome {

	public static final String COMP_NAME = "java:comp/env/ejb/ActionLogEntityLocal";

	public static final String JNDI_NAME = "ActionLog";

	/**
	 * Create an action log
	 * @param data
	 * @return
	 * @throws CreateException
	 * @throws VOValidateException
	 */
	ActionLogEntityLocal create(ActionLogVO data) throws CreateException,
			VOValidateException;

	/**
	 * Find the action log with the specified id
	 * @param pk
	 * @return
	 * @throws FinderException
	 */
	public ActionLogEntityLocal findByPrimaryKey(Long pk)
			throws FinderException;

	/**
	 * Find all the action logs that concerns a specific object
	 * @param type the type of the object
	 * @param voPk the id of the object
	 * @return
	 * @throws FinderException
	 */
	public Collection findByTypeAndVoPk(String type, Long voPk)
			throws FinderException;

	/**
	 * Indicates whether some action logs have been posted concerning an object
	 * @param type the type of the object
	 * @param voPk the id of the object
	 * @return
	 * @throws FinderException
	 */
	public boolean hasLogs(String type, Long voPk) throws FinderException;
}
