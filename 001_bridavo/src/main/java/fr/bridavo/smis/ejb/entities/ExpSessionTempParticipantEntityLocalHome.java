/*
 * Local home for temporary participant entities: create maps to ejbCreate, findByPrimaryKey maps
 * to ejbFindByPrimaryKey and yields one local object, and the two collection finders map to their
 * ejbFind methods.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ExpSessionTempParticipantEntityLocalHome extends EJBLocalHome {

	public static final String COMP_NAME = "java:comp/env/ejb/ExpSessionTempParticipantEntityLocal";

	public static final String JNDI_NAME = "ExpSessionTempParticipant";

	public ExpSessionTempParticipantEntityLocal create(ExpSessionTempParticipantVO data) throws CreateException,
			VOValidateException;

	public ExpSessionTempParticipantEntityLocal findByPrimaryKey(Long pk) throws FinderException;

	/**
	 * Yields a local object for every primary key the bean finder returns, which may be none.
	 */
	public Collection findByExpSession(Long expSessionPk) throws FinderException;

	public Collection findByExpSessionsAndUser(Long[] expSessionPks, Long userPk) throws FinderException;
}
