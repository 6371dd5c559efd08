/*
 * Local home for temporary environment entities: create runs the bean's ejbCreate, and the two
 * finders run ejbFindByPrimaryKey and ejbFindByExpSession, each resolving to a single local
 * object.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ExpSessionTempEnvironmentEntityLocalHome extends EJBLocalHome {

	/**
	 * Name under the component's java:comp/env namespace for looking up this home.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/ExpSessionTempEnvironmentEntityLocal";

	public static final String JNDI_NAME = "ExpSessionTempEnvironment";

	public ExpSessionTempEnvironmentEntityLocal create(ExpSessionEnvironmentVO data) throws CreateException,
			VOValidateException;

	public ExpSessionTempEnvironmentEntityLocal findByPrimaryKey(Long pk) throws FinderException;

	public ExpSessionTempEnvironmentEntityLocal findByExpSession(Long expSessionPk) throws FinderException;
}
