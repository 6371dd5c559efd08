package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.TravelStepVO;
import fr.bridavo.smis.vos.TravelVO;
import fr.bridavo.smis.vos.VOValidateException;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
* Remote interface for Travel bean.
*/
public interface TravelService extends EJBObject {

	/**
	* Creates new travel header for scientist or staff.
	* @param	travel	travel to create
	* @return	created travel
	* @exception	CreateException	if creation failed (do not use for duplicates)
	* @exception	VOValidateException	if mandatory field is not filled
	* @exception	AccessDeniedException	
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public TravelVO createNewTravelHeader(TravelVO travel)
					throws CreateException, VOValidateException, AccessDeniedException,
					java.rmi.RemoteException;

	/**
	* Updates existing travel header for scientist or staff.
	* @param travel	travel to update
	* @exception	CreateException	if validation failed (do not use for duplicates)
	* @exception	VOValidateException	if mandatory field is not filled
	* @exception	AccessDeniedException	
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public void updateTravel(TravelVO travel) throws CreateException, AccessDeniedException,
				VOValidateException, java.rmi.RemoteException;

	/**
	* Removes a travel and its steps.
	* @param	travelPk	travel primary key
	* @exception	RemoveException
	* @exception	AccessDeniedException
	* @exception	CreateException
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public void removeTravel(Long travelPk)
					throws RemoveException, AccessDeniedException, CreateException,
					java.rmi.RemoteException;

	/**
	* Finds travel by its primary key.
	* @param travelPk	travel primary key
	* @param withDetails	whether to fill details
	* @return	corresponding travel
	* @exception	FinderException
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public TravelVO findTravelByPk(Long travelPk, boolean withDetails) throws FinderException,
				java.rmi.RemoteException;

	/**
	* Finds travels for an experimental session of a scientist or staff.
	* @param sessionPk	experimental session primary key
	* @param withDetails	whether to fill details
	* @return	array of travels
	* @exception FinderException
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public TravelVO[] findTravelByExpSession(Long sessionPk, boolean withDetails) throws FinderException,
				java.rmi.RemoteException;

	/**
	* Creates or updates a travel for scientist or staff with associated steps.
	* @param	travel	holds travel object with non null steps
	* @return	updated travel primary key
	* @exception	CreateException	if record already exists
	* @exception	VOValidateException	if mandatory field is not filled
	* @exception	FinderException
	* @exception	AccessDeniedException	
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public Long createOrUpdateTravelWithSteps(TravelVO travel) throws CreateException, VOValidateException, FinderException, AccessDeniedException,
						java.rmi.RemoteException;


	/**
	* Finds a travel by its primary key, with steps ordered by display order.
	* @param travelPk	travel primary key
	* @return	corresponding travel
	* @exception	FinderException
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public TravelVO findTravelByPkWithStepsOrderedByDisplayOrder(Long travelPk) throws FinderException,
					java.rmi.RemoteException;

	/**
	* Creates new TravelStep.
	* @param	travelStep	travelStep to create
	* @return	updated travelStep
	* @exception	CreateException	if creation failed (do not use for duplicates)
	* @exception	VOValidateException	if mandatory field is not filled
	* @exception	AccessDeniedException	
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public TravelStepVO createNewTravelStep(TravelStepVO travelStep) throws CreateException, VOValidateException, 
								AccessDeniedException, java.rmi.RemoteException;

	/**
	* Updates existing travelStep.
	* @param travelStep	travelStep to update
	* @exception	CreateException	if validation failed (do not use for duplicates)
	* @exception	VOValidateException	if mandatory field is not filled
	* @exception	AccessDeniedException	
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public void updateTravelStep(TravelStepVO travelStep) throws CreateException, AccessDeniedException,
				VOValidateException, java.rmi.RemoteException;


	/**
	* Removes a travel step.
	* @param	travelStepPk	travel step primary key
	* @exception	RemoveException
	* @exception	AccessDeniedException
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public void removeTravelStep(Long travelStepPk)
					throws RemoveException, AccessDeniedException, java.rmi.RemoteException;

	/**
	* Finds a travel step by its primary key.
	* @param	travelStepPk	travel step primary key
	* @return	travel step
	* @exception FinderException
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public TravelStepVO findTravelStepByPk(Long travelStepPk) throws FinderException,
				java.rmi.RemoteException;

	/**
	* Finds transport types.
	* @return	collection of transport type objects
	* @exception FinderException
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public Collection findTransportTypes() throws FinderException,
				java.rmi.RemoteException;

	/**
	* Returns the travel steps of a given travel, filtered with 'direction' and 'type' values.
	* @param travelPk	travel primary key
	* @param	direction	outbound or return
	* @param	transportType	transport type
	* @return	array of corresponding steps
	* @exception	FinderException
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public TravelStepVO[] findTravelStepByTravelJourneyTransport(Long travelPk, String direction,
							String transportType)
						throws FinderException, java.rmi.RemoteException;


	/**
	* Returns the travel steps of a given travel, filtered with 'direction' and transport type.
	* @param travelPk	travel primary key
	* @param	direction	outbound or return
	* @param	transportPk	transport_type primary key
	* @return	array of corresponding steps
	* @exception	FinderException
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public TravelStepVO[] findTravelStepByTravelJourneyTypeAndTransportType(Long travelPk, String direction,
							Long transportPk)
						throws FinderException, java.rmi.RemoteException;

	/**
	* Get all transport types.
	* @return	collection of all transport types
	* @exception	FinderException
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public Collection findAllTransportType() throws FinderException,
				java.rmi.RemoteException;

	/**
	* Sends notification e-mails about a travel modification.
	* Additionnal users can be specified in 'recipients' param, given as a simple array of String.
	* @param oldTravel	previous value of travel
	* @param newTravel	new, updated value of travel
	* @param recipients	additionnal recipients
	* @param subject	e-mail subject
	* @param body	e-mail body
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public void notifications(TravelVO oldTravel, TravelVO newTravel,
							String[] recipients, String subject, String body,
							boolean sendToScientist, boolean sendToOrganizer, 
							boolean sendToLabo, boolean sendToPhysicists)
													throws java.rmi.RemoteException;

	/**
	* Counts travels by transport type, filtered with given params.
	*/
	public int countByTransportType(Long transportTypePk, String[] params) throws FinderException,
				java.rmi.RemoteException;

	/**
	* Counts travels by place, filtered with given params.
	*/
	public int countByPlace(String place, String[] params) throws FinderException,
				java.rmi.RemoteException;

	/**
	* Finds travels matching an origin
	* @param origin	travel origin
	* @param withDetails	whether or not to fill details
	* @return	array of matching travels
	* @exception FinderException
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public TravelVO[] findTravelByOrigin(String origin, boolean withDetails) throws FinderException,
				java.rmi.RemoteException;

	/**
	* Finds travels matching several criterias.
	* @param origin	travel origin
	* @param destination	travel destination
	* @param transport	travel transport
	* @param startDate	travel start date
	* @param endDate	travel end date
	* @param status	travel status
	* @param fundingSources	travel funding sources
	* @param withDetails	whether or not to fill details
	* @param	steps	whether or not to fill all steps
	* @param participants	whether or not to fill participants
	* @return	array of matching travels
	* @exception FinderException
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public TravelVO[] findByComplexParams(String origin, String destination,
							String transport, Date startDate, Date endDate,
							String status, String fundingSources,
							boolean withDetails, boolean steps, boolean participants)
						throws FinderException, java.rmi.RemoteException;
					

	/**
	* Finds a scientist participant by his primary key.
	* @param	participantPk scientist primary key
	* @return	the matching scientist participant
	* @exception FinderException
	* @exception	java.rmi.RemoteException	generic RMI exception
	*/
	public ScientistVO findParticipantByPk(Long participantPk) throws FinderException,
					java.rmi.RemoteException;
}
