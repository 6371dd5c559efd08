package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ActionLogVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;

/**
 * Remote interface for service EJB for action logs management.
 *
 */
 
public interface ActionLogService extends EJBObject {
  
  
  
  /*---------------------------------------- PUBLIC ------------------------------------------*/
 
 
  /**
   * Adds new log to database.
   * Returns saved log.
   */
  public ActionLogVO createActionLog(ActionLogVO actionLog)
    throws CreateException, AccessDeniedException, VOValidateException, RemoteException;

 
  /**
   * Gets log associated to given pk. Returns ActionLogVO.
   * @param pk The pk of action log to get.
   * @param withUser Gets user details.
   */
  public ActionLogVO findActionLogByPk(Long pk, boolean withUser)
    throws FinderException, RemoteException;

  
  /**
   * Gets all logs for given ID object type and id pk.
   */
  public ActionLogVO[] findActionLogsByTypeAndVoPk(String type, Long voPk, boolean withUser)
    throws FinderException, RemoteException;

  
  /**
   * Are there logs for given ID object type and id pk.
   */
  public boolean hasLogs(String type, Long voPk)
    throws FinderException, RemoteException;
  
  
}
