/*
 * Local view of the ExpSessionEnvironment service for callers in the same container, with methods
 * matching those of ExpSessionEnvironmentServiceBean: create, update and remove environments, and
 * find one by key or by its session.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface ExpSessionEnvironmentServiceLocal extends EJBLocalObject {	

	public ExpSessionEnvironmentVO createExpSessionEnvironment(ExpSessionEnvironmentVO vo) throws CreateException, AccessDeniedException, VOValidateException;
	/**
	 * The bean looks the record up by vo.getPk(), and a failed lookup surfaces as CreateException
	 * rather than FinderException.
	 */
	public ExpSessionEnvironmentVO updateExpSessionEnvironment(ExpSessionEnvironmentVO vo) throws CreateException, AccessDeniedException, VOValidateException;
	public void removeExpSessionEnvironment(Long pk) throws RemoveException, AccessDeniedException;
	
	public ExpSessionEnvironmentVO findExpSessionEnvironmentByPk(Long pk, boolean withExpSession) throws FinderException;
	public ExpSessionEnvironmentVO findExpSessionEnvironmentByExpSession(Long expSessionPk, boolean withExpSession) throws FinderException;
	
}
