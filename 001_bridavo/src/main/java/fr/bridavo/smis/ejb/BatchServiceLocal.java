/*
 * In-process counterpart of BatchService, declaring the same ten String-array-in, String-out jobs
 * without RemoteException.
 */
package fr.bridavo.smis.ejb;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

public interface BatchServiceLocal extends EJBLocalObject {
	/**
	 * remindExpertForBmfsgfStep2, remindLocalContactShiftworkEntries and validateCurrentRuns
	 * declare only FinderException. Every other job declares Exception, so callers of those must
	 * catch the broad type.
	 */
	abstract public String remindExpertForBmfsgfStep2(String[] parameters) throws FinderException;

	abstract public String remindLocalContactShiftworkEntries(String[] parameters) throws FinderException;

	abstract public String sendFeedbackRequest(String[] parameters) throws Exception;

	abstract public String validateCurrentRuns(String[] parameters) throws FinderException;

	abstract public String safetyTrainingReminderCRG(String[] parameters) throws Exception;

	abstract public String safetyTrainingReminderESRFPerm(String[] parameters) throws Exception;

	abstract public String safetyTrainingReminderESRFOther(String[] parameters) throws Exception;

	abstract public String safetyTrainingReminderESRFVisit(String[] parameters) throws Exception;

	abstract public String safetyTrainingReminderOld(String[] parameters) throws Exception;
	
	abstract public String refreshDataWarehouseViews(String[] parameters) throws Exception;
	
}
