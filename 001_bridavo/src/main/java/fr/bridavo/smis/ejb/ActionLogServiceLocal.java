/*
 * Local view of the action-log service, offering creation and lookup by pk or by type plus object
 * pk. Lookups can attach user details, which costs one extra scientist lookup per log.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ActionLogVO;
import fr.bridavo.smis.vos.VOValidateException;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

/**
 * Local interface for service EJB for action logs management.
 *
 */
public interface ActionLogServiceLocal extends EJBLocalObject {


  /*---------------------------------------- PUBLIC ------------------------------------------*/


  public ActionLogVO createActionLog(ActionLogVO actionLog)
    throws CreateException, AccessDeniedException, VOValidateException;

  /**
   * When withUser is true, the log's user pk is resolved into a scientist VO. A failure there
   * surfaces as FinderException.
   */
  public ActionLogVO findActionLogByPk(Long pk, boolean withUser)
    throws FinderException;

  /**
   * type must be a non-empty string and voPk non-null, or the parameter assertion fails.
   */
  public ActionLogVO[] findActionLogsByTypeAndVoPk(String type, Long voPk, boolean withUser)
    throws FinderException;

  /**
   * Answers from the entity home without building VOs.
   */
  public boolean hasLogs(String type, Long voPk)
    throws FinderException;


}
