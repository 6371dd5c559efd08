/*
 * Provides the business operations for operation shifts. It creates, updates, removes and looks up
 * shift entities through a local entity home obtained from ServiceLocator, and can attach run and
 * run-mode value objects to the results. It counts the shifts that fall in a run mode flagged as
 * no-experiment, manages per-beamline shift comments through OperationShiftCommentDAO, and builds
 * a yearly XLSX schedule from a template file. Write methods pass an authorization check first;
 * when they fail they mark the container transaction rollback-only and rethrow. Read methods
 * convert entities to value objects with getOperationShiftVOs and then enrich them with
 * setLinkedVOs.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.dao.OperationShiftCommentDAO;
import fr.bridavo.smis.ejb.entities.OperationShiftEntityLocal;
import fr.bridavo.smis.ejb.entities.OperationShiftEntityLocalHome;
import fr.bridavo.smis.utils.Constants;
import fr.bridavo.smis.utils.ShiftUtils;
import fr.bridavo.smis.vos.HolidayVO;
import fr.bridavo.smis.vos.OperationShiftCommentVO;
import fr.bridavo.smis.vos.OperationShiftVO;
import fr.bridavo.smis.vos.RunVO;
import fr.bridavo.smis.vos.RunmodeVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFCreationHelper;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class OperationShiftServiceBean implements SessionBean {

  private static final Logger LOG =
      Logger.getLogger(OperationShiftServiceBean.class);

  /**
   * Set by the container through setSessionContext before business methods run. Every write path
   * calls setRollbackOnly on it when it fails, so the transaction is not committed after a partial
   * change.
   */
  private SessionContext context = null;

  public void setSessionContext(SessionContext ctx) throws EJBException,
      RemoteException {
    context = ctx;
  }

  /**
   * The lifecycle callbacks are empty because the bean holds no state to save or release apart
   * from the context.
   */
  @Override
  public void ejbRemove() throws EJBException, RemoteException {
  }

  @Override
  public void ejbActivate() throws EJBException, RemoteException {
  }

  @Override
  public void ejbPassivate() throws EJBException, RemoteException {
  }

  public void ejbCreate() throws CreateException {
  }

  /**
   * Checks the argument before the admin right, so a null vo fails without an authorization
   * lookup. The result is read back from the new entity through getData rather than being the
   * argument itself. A lookup failure is reported as CreateException, the only creation-related
   * type this method declares.
   */
  public OperationShiftVO createOperationShift(OperationShiftVO vo)
      throws CreateException, AccessDeniedException, VOValidateException {
    MISCheckUtils.assertParam(vo, "vo");
    checkCreateChangeRemoveAccess();
    try {
      OperationShiftEntityLocal local = getHome().create(vo);
      return local.getData();
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      context.setRollbackOnly();
      throw new CreateException("Could not look up one of the needed beans");
    } catch (CreateException e) {
      LOG.error("Could not create one of the needed beans", e);
      context.setRollbackOnly();
      throw e;
    } catch (VOValidateException e) {
      LOG.error("Could not validate the value object", e);
      context.setRollbackOnly();
      throw e;
    }
  }

  /**
   * Both the VO and its pk must be non-null, because the pk selects the entity to overwrite. A
   * missing entity (FinderException) is rethrown as CreateException, the type the method declares.
   * The returned VO is read back from the entity after setData.
   */
  public OperationShiftVO updateOperationShift(OperationShiftVO vo)
      throws CreateException, AccessDeniedException, VOValidateException {
    MISCheckUtils.assertParam(vo, "vo");
    MISCheckUtils.assertParam(vo.getPk(), "vo.getPk");
    checkCreateChangeRemoveAccess();
    try {
      OperationShiftEntityLocal local = getHome().findByPrimaryKey(vo.getPk());
      local.setData(vo);
      return local.getData();
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      context.setRollbackOnly();
      throw new CreateException("Could not look up one of the needed beans");
    } catch (FinderException e) {
      LOG.error("Could not find one of the needed beans", e);
      context.setRollbackOnly();
      throw new CreateException("Could not find one of the needed beans");
    } catch (VOValidateException e) {
      LOG.error("Could not validate the value object", e);
      context.setRollbackOnly();
      throw e;
    }
  }

  /**
   * The shift's comments are handled first through the DAO, and only then is the entity found and
   * removed. If any step throws, the transaction is marked rollback-only and a RemoveException is
   * thrown, so the comment step is not committed without the entity removal.
   */
  public void removeOperationShift(Long pk) throws RemoveException,
      AccessDeniedException {
    MISCheckUtils.assertParam(pk, "pk");
    checkCreateChangeRemoveAccess();
    try {
      OperationShiftCommentDAO.getInstance().removeAll(pk);
      if (LOG.isDebugEnabled()) {
        LOG.debug("ejbRemove: marked all according shift comments as deleted for operaton shift with pk=" + pk);
      }

      OperationShiftEntityLocal local = getHome().findByPrimaryKey(pk);
      local.remove();
    } catch (SQLException e) {
      LOG.error("removeOperationShift: can not remove operation shift with pk=" + pk, e);
      context.setRollbackOnly();
      throw new RemoveException("Can not remove operation shift");
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      context.setRollbackOnly();
      throw new RemoveException("Could not look up one of the needed beans");
    } catch (FinderException e) {
      LOG.error("Could not find one of the needed beans", e);
      context.setRollbackOnly();
      throw new RemoveException("Could not find one of the needed beans");
    } catch (RemoveException e) {
      LOG.error("Could not remove the bean", e);
      context.setRollbackOnly();
      throw e;
    }
  }

  /**
   * A read path that does not roll back. A FinderException from findByPrimaryKey reaches the
   * caller unchanged, and withRunInfo decides whether setLinkedVOs loads the run and run-mode
   * objects.
   */
  public OperationShiftVO findOperationShiftByPk(Long pk, boolean withRunInfo)
      throws FinderException {
    MISCheckUtils.assertParam(pk, "pk");
    try {
      OperationShiftEntityLocal opShift = getHome().findByPrimaryKey(pk);
      OperationShiftVO result = opShift.getData();
      setLinkedVOs(result, withRunInfo);
      return result;
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");
    }
  }

  /**
   * A null collection from the finder gives a null result; an empty one gives an empty array.
   * setLinkedVOs returns at once in both cases.
   */
  public OperationShiftVO[] findOperationShiftsByDate(Date startDate,
                                                      Date endDate,
                                                      boolean withRunInfo)
      throws FinderException, CreateException {
    try {
      Collection opShifts = getHome().findShiftsInDateRange(startDate, endDate);
      OperationShiftVO[] results = getOperationShiftVOs(opShifts);
      setLinkedVOs(results, withRunInfo);
      return results;
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");
    }
  }

  /**
   * Starting at the shift for (startDate, startShift), this walks shift by shift until
   * requiredShifts shifts in an experiment mode have been seen, and returns how many no-experiment
   * shifts were passed on the way. With requiredShifts of 0 no lookup is made and 0 is returned.
   */
  public Integer getLostShifts(Date startDate, Integer startShift,
                               Integer requiredShifts)
      throws FinderException {
    int lostShifts = 0;
    MISCheckUtils.assertParam(startDate, "startDate");
    MISCheckUtils.assertParam(startShift, "startShift");
    MISCheckUtils.assertParam(requiredShifts, "requiredShifts");
    try {
      RunmodeServiceLocal runmodeService =
          (RunmodeServiceLocal) ServiceLocator.getInstance().getService(RunmodeServiceLocalHome.class);
      int shifts = 0;    
      OperationShiftVO opShiftVO = null;
      // Example: requiredShifts = 3 and the visited modes are experiment, no-experiment,
      // experiment, experiment. Then shifts goes 1, 1, 2, 3, lostShifts ends at 1, and four shifts
      // are read. The first pass reads the start shift itself; each later pass asks
      // findByPreviousShift for the shift linked to the current pk.
      while (shifts < requiredShifts) {
        if (opShiftVO == null){
            opShiftVO = getHome().findByDayAndShift(startDate, startShift).getData();
        } else {
            opShiftVO = getHome().findByPreviousShift(opShiftVO.getPk()).getData();
        }
        // Every visited shift must have a run mode pk that the run-mode service can resolve; a
        // failed lookup ends the walk through the FinderException branch.
        RunmodeVO runmodeVO = runmodeService.findRunmodeByPk(opShiftVO.getRunmodePk());
        if (runmodeVO.getNoExperimentMode()) {
          lostShifts++;
        } else {
          shifts++;
        }
      }
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");
    } catch (CreateException e) {
        LOG.error("Could not create one of the needed beans", e);
        throw new FinderException("Could not create one of the needed beans");        
    } catch (FinderException e) {
        // the operator has not defined an entire months and the next month is not known
        // no lost shift found
        LOG.error("getLostShiftsBackwards: Could not find either run or operation shift: probably MACHINE OPERATION SCHEDULE UNDEFINED ... ignoring, returning 0 lost shifts", e);
        // Any finder failure during the walk returns 0, not the count reached so far.
        return new Integer(0);
    }
    return new Integer(lostShifts);
  }

  /**
   * Starts at the shift for (endDate, lastShift) and classifies it before moving on with
   * findByNextShift, so the end shift itself is counted. The next shift is fetched after each
   * classification, including the last one. If the shift after the final counted one cannot be
   * found, the FinderException branch returns 0 for the whole call.
   */
  public Integer getLostShiftsBackwards(Date endDate, 
                                        Integer lastShift, 
                                        Integer requiredShifts)
      throws FinderException {
    int lostShifts = 0;
    MISCheckUtils.assertParam(endDate, "endDate");
    MISCheckUtils.assertParam(lastShift, "lastShift");
    MISCheckUtils.assertParam(requiredShifts, "requiredShifts");
    try {
        RunmodeServiceLocal runmodeService =
            (RunmodeServiceLocal) ServiceLocator.getInstance().getService(RunmodeServiceLocalHome.class);
        int shifts = 0;    
        // Read once, before the loop; the loop body then advances opShiftVO at the end of each
        // pass.
        OperationShiftVO opShiftVO = getHome().findByDayAndShift(endDate, lastShift).getData();
        while (shifts < requiredShifts) {
            RunmodeVO runmodeVO = runmodeService.findRunmodeByPk(opShiftVO.getRunmodePk());
            if (runmodeVO.getNoExperimentMode()) {
              lostShifts++;
            } else {
              shifts++;
            }
            opShiftVO = getHome().findByNextShift(opShiftVO.getPk()).getData();
        }
    } catch (NamingException e) {
      LOG.error("getLostShiftsBackwards: Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");
    } catch (FinderException e) {
        // the operator has not defined an entire months and the next month is not known
        // no lost shift found
        LOG.error("getLostShiftsBackwards: Could not find either run or operation shift: probably MACHINE OPERATION SCHEDULE UNDEFINED ... ignoring, returning 0 lost shifts", e);
        return new Integer(0);
    } catch (CreateException e) {
        LOG.error("Could not create one of the needed beans", e);
        throw new FinderException("Could not create one of the needed beans");        
    }
    return new Integer(lostShifts);
  }

  /**
   * Counts the no-experiment shifts from the start shift up to and including the shift for
   * (endDate, lastShift). Unlike the overloads, it stops on a date bound rather than on a number
   * of experiment shifts.
   */
  public Integer getLostShifts(Date startDate, 
                               Integer startShift, 
                               Date endDate, 
                               Integer lastShift)
      throws FinderException {
    int lostShifts = 0;
    MISCheckUtils.assertParam(startDate, "startDate");
    MISCheckUtils.assertParam(startShift, "startShift");
    MISCheckUtils.assertParam(endDate, "endDate");
    MISCheckUtils.assertParam(lastShift, "lastShift");
    
    try {
      RunmodeServiceLocal runmodeService =
          (RunmodeServiceLocal) ServiceLocator.getInstance().getService(RunmodeServiceLocalHome.class);
      OperationShiftVO opShiftVO = getHome().findByDayAndShift(startDate, startShift).getData();
      // Turns the end day and shift number into a Shift and takes the start time of the shift
      // after it. The loop stops when it reaches that time, so the end shift is still classified.
      // The comparison is an exact Date equality on start dates.
      ShiftUtils.Shift shift = ShiftUtils.Shift.getInstanceFromRealDayAndShift(endDate, lastShift, OperationShiftVO.getOpShiftStartTimes());
      Date firstShiftAfterEndDate = ShiftUtils.getNextShift(shift).getDateAndTime(OperationShiftVO.getOpShiftStartTimes());
      while ( (!opShiftVO.getStartDate().equals(firstShiftAfterEndDate)) ) {
        RunmodeVO runmodeVO = runmodeService.findRunmodeByPk(opShiftVO.getRunmodePk());
        if (runmodeVO.getNoExperimentMode()) {
          lostShifts++;
        }
        // Steps to the shift that findByPreviousShift links to the current pk. A shift that cannot
        // be found ends the loop through the FinderException branch, which returns 0.
        opShiftVO = getHome().findByPreviousShift(opShiftVO.getPk()).getData();
      }
    } catch (NamingException e) {
      LOG.error("getLostShifts: Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");
    } catch (FinderException e) {
        // the operator has not defined an entire months and the next month is not known
        // no lost shift found
        LOG.error("getLostShifts: Could not find either run or operation shift: probably MACHINE OPERATION SCHEDULE UNDEFINED ... ignoring, returning 0 lost shifts", e);
        return new Integer(0);
    } catch (CreateException e) {
        LOG.error("Could not create one of the needed beans", e);
        throw new FinderException("Could not create one of the needed beans");        
    }
    return new Integer(lostShifts);
  }

  /**
   * Returns the DAO result unchanged, which may be null or empty; the branch on null or empty only
   * chooses the debug message. An SQLException becomes a FinderException naming both key arrays.
   */
  public OperationShiftCommentVO[] getCommentsForBeamlineAndShifts(Long[] beamlinePks,
                                                Long[] opShiftPks)
      throws FinderException {
    try {
      OperationShiftCommentVO[] result =
          OperationShiftCommentDAO.getInstance().findByBeamlinesAndOpShifts(beamlinePks, opShiftPks);
      if (LOG.isDebugEnabled()) {
        if ( (result == null) || (0 == result.length) ) {
          LOG.debug("getComments: no comments found for beamlinePks=" +
                    MISStringUtils.arrayToString(beamlinePks) +
                    ", opShiftPks=" + MISStringUtils.arrayToString(opShiftPks));
        } else {
          LOG.debug("got comments: " + MISBeanUtils.beansToString(result));
        }
      }
      return result;
    } catch (SQLException e) {
      LOG.error("getComments: can not find comments for beamlinePks=" +
                MISStringUtils.arrayToString(beamlinePks) +
                ", opShiftPks=" + MISStringUtils.arrayToString(opShiftPks), e);
      throw new FinderException("can not find comments for beamlinePks=" +
                MISStringUtils.arrayToString(beamlinePks) +
                ", opShiftPks=" + MISStringUtils.arrayToString(opShiftPks));
    }

  }

  public OperationShiftCommentVO getCommentByPk(Long commentPk)
      throws FinderException {
    try {
      OperationShiftCommentVO result = OperationShiftCommentDAO.getInstance().findByPk(commentPk);
      // A missing comment becomes a FinderException, so callers such as removeComment always
      // receive a non-null VO.
      if (null == result) {
        LOG.error("getComment: no comment found for commentPk=" + commentPk);
        throw new FinderException("No comment found for commentPk=" + commentPk);
      }
      if (LOG.isDebugEnabled()) {
        LOG.debug("getComment: got comment=" + MISBeanUtils.beanToString(result));
      }
      return result;
    } catch (SQLException e) {
      LOG.error ("getComment: can not find comment for commentPk=" + commentPk, e);
      throw new FinderException("Can not find comment for commentPk=" + commentPk);
    }
  }

  /**
   * The right checked is per beamline (checkUserRightToModifyBeamlineSchedule with the comment's
   * own beamline pk), not the admin-data right that shift changes use. The DAO insert only runs
   * after that check passes, and the VO the DAO returns is handed back.
   */
  public OperationShiftCommentVO addComment(OperationShiftCommentVO commentVO)
      throws CreateException, AccessDeniedException, VOValidateException  {
      MISCheckUtils.assertParam(commentVO, "commentVO");
    try {
      AuthorizationServiceLocal authorizationService =
          (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
      authorizationService.checkUserRightToModifyBeamlineSchedule(commentVO.getBeamlinePk());
      return OperationShiftCommentDAO.getInstance().create(commentVO);
    } catch (SQLException e) {
      LOG.error("addComment: can not create comment in DB " + MISBeanUtils.beanToString(commentVO), e);
      context.setRollbackOnly();
      throw new CreateException("can not create comment " +
                                MISBeanUtils.beanToString(commentVO));
    } catch (NamingException e) {
      LOG.error("addComment: can not lookup bean", e);
      context.setRollbackOnly();
      throw new CreateException("can not lookup bean");
    } catch (CreateException e) {
      LOG.error("addComment: can not create bean", e);
      context.setRollbackOnly();
      throw e;
    } catch (VOValidateException e) {
      LOG.error("addComment: can not validate comment", e);
      context.setRollbackOnly();
      throw e;
    } catch (AccessDeniedException e) {
      LOG.warn("addComment: access denied for user", e);
      context.setRollbackOnly();
      throw e;
    }
  }

  /**
   * Same per-beamline check as addComment, taken from the beamline pk of the incoming VO before
   * the DAO stores it.
   */
  public void modifyComment(OperationShiftCommentVO commentVO)
      throws CreateException, AccessDeniedException, VOValidateException {
      MISCheckUtils.assertParam(commentVO, "commentVO");
    try {
      AuthorizationServiceLocal authorizationService =
          (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
      authorizationService.checkUserRightToModifyBeamlineSchedule(commentVO.getBeamlinePk());
      OperationShiftCommentDAO.getInstance().store(commentVO);
    } catch (SQLException e) {
      LOG.error("modifyComment: can not modify comment in DB " + MISBeanUtils.beanToString(commentVO), e);
      context.setRollbackOnly();
      throw new CreateException("can not modify comment " +
                                MISBeanUtils.beanToString(commentVO));
    } catch (NamingException e) {
      LOG.error("modifyComment: can not lookup bean", e);
      context.setRollbackOnly();
      throw new CreateException("can not lookup bean");
    } catch (CreateException e) {
      LOG.error("modifyComment: can not create bean", e);
      context.setRollbackOnly();
      throw e;
    } catch (VOValidateException e) {
      LOG.error("addComment: can not validate comment", e);
      context.setRollbackOnly();
      throw e;
    } catch (AccessDeniedException e) {
      LOG.warn("modifyComment: access denied for user", e);
      context.setRollbackOnly();
      throw e;
    }
  }

  /**
   * Loads the stored comment first, so the permission is checked against the beamline recorded in
   * the database rather than one supplied by the caller. A missing comment surfaces as
   * RemoveException through the FinderException branch.
   */
  public void removeComment(Long commentPk)
      throws RemoveException, AccessDeniedException {
    MISCheckUtils.assertParam(commentPk, "commentPk");
    try {
      OperationShiftCommentVO commentVO = getCommentByPk(commentPk);
      AuthorizationServiceLocal authorizationService =
          (AuthorizationServiceLocal) ServiceLocator.getInstance().getService(AuthorizationServiceLocalHome.class);
      authorizationService.checkUserRightToModifyBeamlineSchedule(commentVO.getBeamlinePk());
      OperationShiftCommentDAO.getInstance().remove(commentPk);
    } catch (SQLException e) {
      LOG.error("removeComment: can not remove comment with commentPk=" + commentPk.toString(), e);
      context.setRollbackOnly();
      throw new RemoveException("can not remove comment with commentPk=" + commentPk.toString());
    } catch (NamingException e) {
      LOG.error("removeComment: can not lookup bean", e);
      context.setRollbackOnly();
      throw new RemoveException("can not lookup bean");
    } catch (CreateException e) {
      LOG.error("removeComment: can not create bean", e);
      context.setRollbackOnly();
      throw new RemoveException("can not create bean");
    } catch (AccessDeniedException e) {
      LOG.warn("removeComment: access denied for user", e);
      context.setRollbackOnly();
      throw e;
    } catch (FinderException e) {
      LOG.error("removeComment: can not find bean", e);
      context.setRollbackOnly();
      throw new RemoveException("can not find bean");
    }
  }

  /**
   * Asks ServiceLocator for the home on every call. The NamingException is left to each caller,
   * which converts it to its own declared exception type.
   */
  private OperationShiftEntityLocalHome getHome() throws NamingException {
      return (OperationShiftEntityLocalHome) ServiceLocator.
          getInstance().getHome(OperationShiftEntityLocalHome.class);
  }

  /**
   * Requires the admin-data right for every shift create, update and remove. Each failure,
   * including a failed service lookup, is marked rollback-only here and rethrown as
   * AccessDeniedException, so callers get one exception type for all access problems.
   */
  private void checkCreateChangeRemoveAccess() throws AccessDeniedException {
      try {
        AuthorizationServiceLocal autService = (AuthorizationServiceLocal)
            ServiceLocator.getInstance().getService(
            AuthorizationServiceLocalHome.class
           );
        autService.checkUserRightToChangeAdminData();
      } catch (AccessDeniedException e) {
        LOG.warn("Access denied for user", e);
        context.setRollbackOnly();
        throw e;
      } catch (CreateException e) {
        LOG.error("Could not create one of the needed beans", e);
        context.setRollbackOnly();
        throw new AccessDeniedException("Could not create one of the needed beans");
      } catch (NamingException e) {
        LOG.error("Could not look up one of the needed beans", e);
        context.setRollbackOnly();
        throw new AccessDeniedException("Could not look up one of the needed beans");
      }
  }

  /**
   * A null collection gives null, and an empty one gives an empty array. Otherwise each entity's
   * getData VO is collected in the collection's iteration order.
   */
  private OperationShiftVO[] getOperationShiftVOs(Collection localEntities) {
    if (localEntities == null) return null;
    ArrayList results = new ArrayList(localEntities.size());
    Iterator it = localEntities.iterator();
    while(it.hasNext()) {
      results.add(((OperationShiftEntityLocal) it.next()).getData());
    }
    OperationShiftVO[] tmpResults = new OperationShiftVO[results.size()];
    return (OperationShiftVO[]) ((OperationShiftVO[]) results.toArray(tmpResults));
  }

  private void setLinkedVOs(OperationShiftVO[] vos, boolean withRunInfo)
      throws FinderException {
    // A null or empty array is a no-op. Otherwise each VO is enriched in place, and the first
    // failure stops the remaining ones.
    if ((vos == null) || (vos.length <= 0)) return;
    for (int i = 0; i < vos.length; i++) {
      setLinkedVOs(vos[i], withRunInfo);
    }
  }

  /**
   * Does nothing unless withRunInfo is true. A null run pk or run-mode pk is skipped, so the
   * matching linked VO stays unset; each non-null pk triggers its own service lookup and finder
   * call.
   */
  private void setLinkedVOs(OperationShiftVO vo, boolean withRunInfo)
      throws FinderException {
    try {
      if (withRunInfo) {
          if (vo.getRunPk() != null) {
              RunServiceLocal runService = (RunServiceLocal)
                      ServiceLocator.getInstance().getService(RunServiceLocalHome.class);
              vo.setRunVO(runService.findRunByPk(vo.getRunPk(), false));
          }
          if (vo.getRunmodePk() != null) {
              RunmodeServiceLocal runmodeService = (RunmodeServiceLocal)
                      ServiceLocator.getInstance().getService(RunmodeServiceLocalHome.class);
              vo.setRunmodeVO(runmodeService.findRunmodeByPk(vo.getRunmodePk()));
          }
      }
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");
    } catch (CreateException e) {
      LOG.error("Could not create one of the needed beans", e);
      throw new FinderException("Could not create one of the needed beans");
    }
  }

  public OperationShiftVO[] findOperationShiftsByYear(Integer year,
                                                      boolean withRunInfo)
      throws FinderException, CreateException {
    try {
      Collection opShifts = getHome().findShiftsByYear(year);
      OperationShiftVO[] results = getOperationShiftVOs(opShifts);
      setLinkedVOs(results, withRunInfo);
      return results;
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");
    }
  }

  /**
   * Loads the year's shifts with their run and run-mode objects, plus the holidays, all run modes
   * and the year's runs. It opens the template named by the operation.schedule.template property
   * under the EAR resources path, fills its "schedule" sheet, and returns the workbook written to
   * memory. The Date values taken along the way exist only for the timing lines logged at the end.
   */
  public byte[] generateXlsFileForYear(Integer year)
      throws FinderException, CreateException, IOException {
    try {
      Date startDate = new Date();
      Collection opShifts = getHome().findShiftsByYear(year);
      OperationShiftVO[] vos = getOperationShiftVOs(opShifts);
      setLinkedVOs(vos, true);
      Date afterLinkedVosDate = new Date();
      MISApplicationProperties props = MISApplicationProperties.getInstance();
      String basePath = Constants.EAR_RESOURCES_PATH;
      String templateName = 
              basePath + 
              props.getTrimmedProperty("operation.schedule.template");
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      RunmodeServiceLocal runmodeService = (RunmodeServiceLocal)
              ServiceLocator.getInstance().getService(RunmodeServiceLocalHome.class);
      HolidayServiceLocal holidayService = (HolidayServiceLocal)
              ServiceLocator.getInstance().getService(HolidayServiceLocalHome.class);
      HolidayVO[] holidays = holidayService.findHolidaysByYear(year);
      RunServiceLocal runService = (RunServiceLocal)
              ServiceLocator.getInstance().getService(RunServiceLocalHome.class);
      RunmodeVO[] modes = runmodeService.findAllRunmodes();
      RunVO[] runVOs = runService.findRunsByYear(year, false);
      // nbHoursByMode runs parallel to the modes array. nbHoursByGroup is indexed by the group
      // number a run mode returns, so those numbers must be valid indexes into the groups array.
      String [] groups = RunmodeVO.getGroups();
      int [] nbHoursByGroup = new int[groups.length]; 
      int [] nbHoursByMode = new int[modes.length]; 
      Date beforeCreateFileDate = new Date();
      FileInputStream template = new FileInputStream(templateName);
      XSSFWorkbook wb = new XSSFWorkbook(template);
      Date afterCreateFileDate = new Date();
      // Fill for date cells of weekend and holiday days; working days use a style with no fill.
      XSSFColor nonLaborableColor = new XSSFColor();
      nonLaborableColor.setRgb(new byte[]{(byte)207, (byte)207, (byte)207});
        
      XSSFSheet sheet = wb.getSheet("schedule");
      // Keeps the template's title text in row 0, column 0 and appends the year and the generation
      // time.
      String title = sheet.getRow(0).getCell(0).getStringCellValue();
      title += " " + year + 
               " - on " + MISDateUtils.dateAndTimeToString(new Date(), "dd/MM/yyyy HH:mm");
      sheet.getRow(0).getCell(0).setCellValue(title);
      // Set values for modes
      XSSFRow modesRow = sheet.getRow(2);
      // Legend in row 2: each mode takes three columns starting at column 1, a colour swatch and
      // then its keyword in two merged cells. Trace for the first mode: the swatch goes in column
      // 1, the keyword in column 2, the merge covers columns 2 to 3, and the next swatch starts at
      // column 4.
      int cellNum = 1;  
      XSSFCellStyle xstyle = sheet.getRow(2).getCell(0).getCellStyle();
      int size = sheet.getColumnWidth(0);
      for (int i = 0; i < modes.length; i++) {
        RunmodeVO mode = modes[i];
        XSSFCell cell = modesRow.createCell(cellNum++);
        XSSFCellStyle styleColor = wb.createCellStyle();
        XSSFColor xcolor = getRGBColor(mode.getColor());
        styleColor.setFillForegroundColor(xcolor);
        styleColor.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
        cell.setCellStyle(styleColor);
        XSSFCell cell2 = modesRow.createCell(cellNum);
        cell2.setCellValue(mode.getKeyword());
        cell2.setCellStyle(xstyle);
        // Arguments are evaluated left to right, so the two increments give the merge range (k,
        // k+1) and leave cellNum at k+2.
        sheet.addMergedRegion( new org.apache.poi.ss.util.CellRangeAddress(2, 2, cellNum++, cellNum++));
      }
      // set values for months      
      XSSFRow monthsRow = sheet.getRow(4);
      cellNum = 0;
      for (int i = 0; i < 12; i++) {
        XSSFCell cell = monthsRow.getCell(cellNum);
        cell.setCellValue(cell.getStringCellValue() + " " +
                          year);
        cellNum += 4;
      }
      // Init styles 
      XSSFFont font = wb.createFont();
      font.setFontName("Comic Sans MS");
      font.setFontHeightInPoints((short)8);
      // Both date styles come from prepareDateStyle with the same font and differ only in the fill
      // set just below.
      XSSFCellStyle dateNonLaborableStyle = prepareDateStyle(wb, font);
      dateNonLaborableStyle.setFillForegroundColor(nonLaborableColor);
      dateNonLaborableStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);      
            
      CellStyle dateLaborableStyle = prepareDateStyle(wb, font);
      // Set values for operation schedule
      int lastRow = 0;
      Date startReadVosDate = new Date();
      for (int i = 0; i < vos.length; i++) {
        OperationShiftVO shift = vos[i];
        Calendar srcDate = Calendar.getInstance();
        srcDate.setTime(shift.getStartDate());
        // A shift numbered 3 is placed under the day before its start date; all placement, weekend
        // and column math below uses this adjusted srcDate.
        if (shift.getShiftNo() == 3) {
            srcDate.setTime(MISDateUtils.rollDateByDay(shift.getStartDate(),-1));
        }
        // number hours
        if (shift.getRunmodePk() != null) {
            boolean found = false;
            for (int j = 0; j < modes.length && !found; j++) {
                if (modes[j].getPk().compareTo(shift.getRunmodePk()) == 0) {
                    nbHoursByMode[j] += 8;
                    nbHoursByGroup[shift.getRunmodeVO().getGroup()] += 8;
                    found = true; 
                }
            }
        } else {
            nbHoursByGroup[0] += 8;
        }
        // check laborable days
        boolean isLaborable = true;
        // Weekends are judged from the adjusted srcDate, while the holiday match further down
        // compares the shift's own start date with the time removed.
        if ((srcDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
            (srcDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) isLaborable = false;
        // date column
        int colNum = srcDate.get(Calendar.MONTH)*4;
        int rowNum = srcDate.get(Calendar.DAY_OF_MONTH) + 4;
        int shiftNo = shift.getShiftNo();
        XSSFRow row = sheet.getRow(rowNum);
        // Rows past the template's extent are created on demand, then fetched again so row is
        // non-null below.
        if (row == null) {
            sheet.createRow(rowNum);
        }
        row = sheet.getRow(rowNum);
        // Only the first shift placed on a given day writes the date cell. The holiday search and
        // the laborable styling therefore run once per day, and later shifts of that day skip
        // them.
        if (row.getCell(colNum) == null) {
            sheet.getRow(rowNum).createCell(colNum).setCellValue(srcDate);              
            boolean found = false;
            for (int j = 0; j < holidays.length && !found; j++) {
                if (MISDateUtils.removeTimeFromDate(shift.getStartDate()).compareTo(
                    MISDateUtils.removeTimeFromDate(holidays[j].getDate())) == 0) {
                    found = true;
                    isLaborable = false;
                } 
            }
            if (!isLaborable) {
                sheet.getRow(rowNum).getCell(colNum).setCellStyle(dateNonLaborableStyle);
            } else {
                sheet.getRow(rowNum).getCell(colNum).setCellStyle(dateLaborableStyle);
            }
            // Date columns take the width of template column 0, and the shift columns to their
            // right get half of it.
            sheet.setColumnWidth(colNum, size);
        }
        colNum += shiftNo;
        // style for each kind of row
        XSSFCellStyle styleShift = wb.createCellStyle();
        styleShift.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);      
        styleShift.setBorderBottom(CellStyle.BORDER_THIN);
        styleShift.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        styleShift.setBorderLeft(CellStyle.BORDER_THIN);
        styleShift.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        styleShift.setBorderRight(CellStyle.BORDER_THIN);
        styleShift.setRightBorderColor(IndexedColors.BLACK.getIndex());
        styleShift.setBorderTop(CellStyle.BORDER_THIN);
        styleShift.setTopBorderColor(IndexedColors.BLACK.getIndex());
        styleShift.setFont(font);
            
        XSSFColor xcolorCell = new XSSFColor();
        // The fill comes from the run mode's hex colour, and a fixed fill is used when no run mode
        // is linked.
        if (shift.getRunmodeVO() != null) {
            xcolorCell = getRGBColor(shift.getRunmodeVO().getColor());
        } else {
            byte[] rgbColor = new byte[] {(byte)-1, (byte)-1, (byte)-1};     
            xcolorCell.setRgb(rgbColor);
        }
        styleShift.setFillForegroundColor(xcolorCell);
        sheet.getRow(rowNum).createCell(colNum).setCellStyle(styleShift);
        // Check if there is any comment
        if (!MISStringUtils.isEmpty(shift.getAllComments())) {
            CreationHelper factory = wb.getCreationHelper();
            Drawing drawing = sheet.createDrawingPatriarch();
            ClientAnchor anchor = factory.createClientAnchor();
            XSSFComment comment = (XSSFComment)drawing.createCellComment(anchor);
            RichTextString strComment = factory.createRichTextString(shift.getAllComments());
            comment.setString(strComment);
            sheet.getRow(rowNum).getCell(colNum).setCellComment(comment);
        }
        sheet.setColumnWidth(colNum, size/2);
        // lastRow holds the row of the last shift in the array's order, not the largest row
        // written.
        lastRow = rowNum;
      }
      Date endReadVosDate = new Date();
      // set values for statistics
      // fonts and styles
      XSSFFont font2 = wb.createFont();
      font2.setFontName("Comic Sans MS");
      font2.setFontHeightInPoints((short)8);
      XSSFCellStyle statRightStyle = wb.createCellStyle();
      statRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
      statRightStyle.setFont(font2);
      XSSFCellStyle statStyle = wb.createCellStyle();
      statStyle.setAlignment(CellStyle.ALIGN_LEFT);
      statStyle.setFont(font2);
      // The statistics start five rows below lastRow. Per-mode totals fill columns 0 to 3 (hours,
      // swatch, merged keyword) and per-group totals fill columns 8 to 11 on the same rows, hence
      // the two counters starting at the same row.
      int statRow = lastRow + 5;
      int statRow2 = lastRow + 5;
      for (int i = 0; i < modes.length; i++) {
        RunmodeVO mode = modes[i];
        // Creates a row for each mode. The group loop below writes into these rows with getRow, so
        // it needs at least as many modes as groups.
        sheet.createRow(statRow);
        XSSFCell cell = sheet.getRow(statRow).createCell(0);
        cell.setCellValue(nbHoursByMode[i] + " h."); 
        cell.setCellStyle(statRightStyle);
        XSSFCell cell2 = sheet.getRow(statRow).createCell(1);
        XSSFCellStyle styleColor = wb.createCellStyle();
        XSSFColor xcolor = getRGBColor(mode.getColor());
        styleColor.setFillForegroundColor(xcolor);
        styleColor.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
        cell2.setCellStyle(styleColor);
        XSSFCell cell3 = sheet.getRow(statRow).createCell(2);
        cell3.setCellValue(mode.getKeyword());
        cell3.setCellStyle(statStyle);
        sheet.addMergedRegion( new org.apache.poi.ss.util.CellRangeAddress(statRow, statRow, 2, 3));
        statRow++;
      }
      
      XSSFFont fontBold = wb.createFont();
      fontBold.setFontName("Comic Sans MS");
      fontBold.setFontHeightInPoints((short)8);
      fontBold.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
      XSSFCellStyle statStyleRightBold = wb.createCellStyle();
      statStyleRightBold.setAlignment(CellStyle.ALIGN_RIGHT);
      statStyleRightBold.setFont(fontBold);
      XSSFCellStyle statStyleBold = wb.createCellStyle();
      statStyleBold.setFont(fontBold); 
      for (int i = 0; i < nbHoursByGroup.length; i++) {
        sheet.getRow(statRow2);      
        sheet.getRow(statRow2).createCell(8).setCellValue(nbHoursByGroup[i]+" h.");
        sheet.getRow(statRow2).getCell(8).setCellStyle(statStyleRightBold);
        XSSFCell cell3 = sheet.getRow(statRow2).createCell(9);
        cell3.setCellValue(groups[i]);
        cell3.setCellStyle(statStyleBold);
        sheet.addMergedRegion( new org.apache.poi.ss.util.CellRangeAddress(statRow2, statRow2, 9, 11));
        statRow2++;
      }
      // beamline runs
      statRow++; // empty row
      statRow++;
      Date endHoursDate = new Date();
      XSSFCell cell = sheet.createRow(statRow).createCell(0);
      // The heading copies the style of the template's cell at row 39, column 0, so that cell must
      // exist in the template.
      cell.setCellStyle(sheet.getRow(39).getCell(0).getCellStyle());
      cell.setCellValue("Run Schedule");
      sheet.addMergedRegion( new org.apache.poi.ss.util.CellRangeAddress(statRow, statRow, 0, 8));
      statRow++;
      // Each run gets its own line, merged over columns 0 to 8.
      for (int i = 0; i < runVOs.length; i++) {
        String text = runVOs[i].getCode() + " : from " + 
            MISDateUtils.dateToString(runVOs[i].getStartDate()) +
            " to " + MISDateUtils.dateToString(runVOs[i].getEndDate());
        XSSFRichTextString beamlineRichText = new XSSFRichTextString(text);
        // The first nine characters are bold and the rest use the regular 8-point font. With a
        // two-character code such as "AB", the bold part is exactly "AB : from".
        beamlineRichText.applyFont(0, 9, fontBold);
        beamlineRichText.applyFont(9, text.length(), font);
        sheet.createRow(statRow).createCell(0).setCellValue(beamlineRichText);
        sheet.addMergedRegion(new org.apache.poi.ss.util.CellRangeAddress(statRow, statRow, 0, 8));
        statRow++;
      }
      Date beforeWriteFileDate = new Date();
      wb.write(outputStream);
      outputStream.flush();
      Date afterFlushFileDate = new Date();
      if (LOG.isInfoEnabled()) {
        LOG.info("startDate = "+MISDateUtils.dateAndTimeToString(startDate));
        LOG.info("afterLinkedVosDate = "+MISDateUtils.dateAndTimeToString(afterLinkedVosDate));
        LOG.info("beforeCreateFileDate = "+MISDateUtils.dateAndTimeToString(beforeCreateFileDate));
        LOG.info("afterCreateFileDate = "+MISDateUtils.dateAndTimeToString(afterCreateFileDate));
        LOG.info("startReadVosDate = "+MISDateUtils.dateAndTimeToString(startReadVosDate));
        LOG.info("endReadVosDate = "+MISDateUtils.dateAndTimeToString(endReadVosDate));
        LOG.info("endHoursDate = "+MISDateUtils.dateAndTimeToString(endHoursDate));
        LOG.info("beforeWriteFileDate = "+MISDateUtils.dateAndTimeToString(beforeWriteFileDate));
        LOG.info("afterFlushFileDate = "+MISDateUtils.dateAndTimeToString(afterFlushFileDate));
        // Duration is in milliseconds, from the start of the method to the flushed output.
        LOG.info("duration="+String.valueOf(afterFlushFileDate.getTime()-startDate.getTime()));
      }
      return outputStream.toByteArray();
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");
    }
  }
     
  /**
   * Creates a new style on each call, so callers can change the fill of one style without
   * affecting the other. "ddd dd" shows the abbreviated weekday followed by the day of the month,
   * with thin black borders on all four sides.
   */
  private static final XSSFCellStyle prepareDateStyle(XSSFWorkbook wb, XSSFFont font) {
      XSSFCellStyle dateStyle = wb.createCellStyle();
      XSSFCreationHelper createHelper = wb.getCreationHelper();
      dateStyle.setDataFormat(createHelper.createDataFormat().getFormat("ddd dd"));
      dateStyle.setAlignment(CellStyle.ALIGN_LEFT);
      dateStyle.setFont(font);        
      dateStyle.setBorderBottom(CellStyle.BORDER_THIN);
      dateStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
      dateStyle.setBorderLeft(CellStyle.BORDER_THIN);
      dateStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
      dateStyle.setBorderRight(CellStyle.BORDER_THIN);
      dateStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
      dateStyle.setBorderTop(CellStyle.BORDER_THIN);
      dateStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
      return dateStyle;
  }
    
  /**
   * Expects "#RRGGBB": the first character is dropped and three hex pairs are parsed. Example:
   * "#FF8000" gives 255, 128, 0, stored as the bytes -1, -128, 0 after the narrowing cast. Blue
   * takes everything after the fourth character, so a longer string adds its extra digits to blue.
   * A shorter string throws StringIndexOutOfBoundsException, a non-hex pair throws
   * NumberFormatException, and null throws NullPointerException.
   */
  private static final XSSFColor getRGBColor(String hexaColor) {
      XSSFColor xcolor = new XSSFColor();
      String color = hexaColor.substring(1);
      String strRed = color.substring(0,2);
      int red = java.lang.Integer.valueOf(strRed, 16);
      String strGreen = color.substring(2,4);
      int green = java.lang.Integer.valueOf(strGreen, 16);
      String strBlue = color.substring(4);
      int blue = java.lang.Integer.valueOf(strBlue, 16);
      byte[] rgbColor = new byte[] {(byte)red, (byte)green, (byte)blue};
      xcolor.setRgb(rgbColor);
      return xcolor;
  }
  /**
   * Same path as findOperationShiftsByDate, through the entity finder findShiftsStartDateRange
   * instead of findShiftsInDateRange; null and empty results are handled the same way.
   */
  public OperationShiftVO[] findShiftsStartDateRange(Date startDate,
                                                     Date endDate,
                                                     boolean withRunInfo)
      throws FinderException, CreateException {
    try {
      Collection opShifts = getHome().findShiftsStartDateRange(startDate, endDate);
      OperationShiftVO[] results = getOperationShiftVOs(opShifts);
      setLinkedVOs(results, withRunInfo);
      return results;
    } catch (NamingException e) {
      LOG.error("Could not look up one of the needed beans", e);
      throw new FinderException("Could not look up one of the needed beans");
    }
  }

}
