/*
 * Declares the local home of the travel step entity. Clients create a step from a TravelStepVO and
 * find steps by key or by travel, either narrowed by journey and transport or sorted by display
 * order. They can also count the steps for a transport type or place whose status is in the given
 * list.
 */
package fr.bridavo.smis.ejb.entities;

import fr.bridavo.smis.vos.TravelStepVO;

import java.sql.SQLException;

public interface TravelStepEntityLocalHome extends javax.ejb.EJBLocalHome {

	/**
	 * COMP_NAME resolves through the calling component's java:comp/env context, so that component
	 * needs a matching ejb-ref; JNDI_NAME is a bare name without that prefix.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/TravelStepEntityLocal";

	public static final String JNDI_NAME = "travelStep";

	// Creators
	public TravelStepEntityLocal create(TravelStepVO data) throws javax.ejb.CreateException, fr.bridavo.smis.vos.VOValidateException;

	// Finders
	public fr.bridavo.smis.ejb.entities.TravelStepEntityLocal findByPrimaryKey(java.lang.Long pk) throws javax.ejb.FinderException;

	public java.util.Collection findByTravel(java.lang.Long pkTravel) throws javax.ejb.FinderException;

	public java.util.Collection findByTravelJourneyTransport(java.lang.Long pkTravel, java.lang.String journey, java.lang.Long pkTransport) throws javax.ejb.FinderException;

	public java.util.Collection findByTravelSortOnDisplayOrder(java.lang.Long pkTravel) throws javax.ejb.FinderException;

	// SQL Counters
	public int countByTransportType(Long pkTransport, String[] status) throws SQLException;

	public int countByArrivalPlace(String place, String[] status) throws SQLException;

	public int countByDeparturePlace(String place, String[] status) throws SQLException;

	public int countByPlace(String place, String[] status) throws SQLException;

}
