/*
 * Remote component interface of the batch session bean. Each of its ten jobs takes a String array
 * of parameters, returns a String, and declares RemoteException as EJB remote interfaces require.
 */
package fr.bridavo.smis.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.ejb.FinderException;

public interface BatchService extends EJBObject {
	abstract public String remindExpertForBmfsgfStep2(String[] parameters) throws FinderException, RemoteException;

	abstract public String remindLocalContactShiftworkEntries(String[] parameters) throws FinderException, RemoteException;

	abstract public String sendFeedbackRequest(String[] parameters) throws Exception, RemoteException;

	abstract public String validateCurrentRuns(String[] parameters) throws FinderException, RemoteException;

	public abstract String safetyTrainingReminderCRG(String[] args) throws Exception, RemoteException;

	public abstract String safetyTrainingReminderESRFPerm(String[] args) throws Exception, RemoteException;

	public abstract String safetyTrainingReminderESRFOther(String[] args) throws Exception, RemoteException;

	public abstract String safetyTrainingReminderESRFVisit(String[] args) throws Exception, RemoteException;

	public abstract String safetyTrainingReminderOld(String[] args) throws Exception, RemoteException;

	/**
	 * Like every method of a remote EJB interface, any method added here must declare
	 * RemoteException and use types valid for RMI-IIOP.
	 */
	abstract public String refreshDataWarehouseViews(String[] args) throws Exception, RemoteException;
}
