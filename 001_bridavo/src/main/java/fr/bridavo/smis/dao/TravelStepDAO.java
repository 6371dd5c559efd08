package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.vos.TravelStepVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Data Access Object TravelStep
 *
 */

public class TravelStepDAO{
	
	

	private static final Logger LOG = Logger.getLogger(TravelStepDAO.class);
	
	private static final String PK_SEQ = "SEQ_TVLSTEP_NO";

	/**
	 * Column and placeholder order must match: 18 columns but 16 markers, because DCR and DDM take
	 * sysdate. Binding index 10 is UCR and 11 is UDM, so every later column is shifted by two.
	 */
	private static final String CREATE_STATEMENT = 					
		"INSERT INTO TRAVEL_STEP ( TVLSTEP_NO, TVLSTEP_TRAVEL_NO, TVLSTEP_DEPDATE, TVLSTEP_FROM, " +
			"TVLSTEP_DEPTIME, TVLSTEP_TO, TVLSTEP_ARRIVTIME, TVLSTEP_TRANSPORT, TVLSTEP_COMMENT, UCR, DCR, UDM, DDM, " +
			"TVLSTEP_JOURNEY_TYPE, TVLSTEP_ARRIVDATE , TVLSTEP_DISPLAYORDER, TVLSTEP_USER_REQUEST , " + 
			"TVLSTEP_TRSP_TYPE_NO) " +
		"VALUES (?,?,?,?,?,?,?,?,?,?,sysdate,?,sysdate,?,?,?,?,?)";

	/**
	 * Soft delete: the row stays and is only flagged. Every read in this class filters on
	 * TVLSTEP_EFFACE is null, so a flagged step disappears from them.
	 */
	private static final String REMOVE_STATEMENT = 					
		"UPDATE TRAVEL_STEP SET TVLSTEP_EFFACE = 'Y' WHERE TVLSTEP_NO = ?";
		
	/**
	 * 15 markers with TVLSTEP_NO last; DDM takes sysdate. The WHERE has no TVLSTEP_EFFACE filter,
	 * so a step already marked deleted is still updated.
	 */
	private static final String STORE_STATEMENT = 			
		"UPDATE TRAVEL_STEP SET TVLSTEP_TRAVEL_NO = ?, TVLSTEP_DEPDATE = ?, TVLSTEP_FROM = ?, " +
			"TVLSTEP_DEPTIME = ?, TVLSTEP_TO = ?, TVLSTEP_ARRIVTIME = ?, TVLSTEP_TRANSPORT = ?, " + 
			"TVLSTEP_COMMENT = ?, UDM = ?, DDM = sysdate, " +
			"TVLSTEP_JOURNEY_TYPE = ?, TVLSTEP_ARRIVDATE = ?, TVLSTEP_DISPLAYORDER = ?, TVLSTEP_USER_REQUEST = ?, TVLSTEP_TRSP_TYPE_NO = ? " + 
			" where TVLSTEP_NO = ?";

	/**
	 * (+) is an Oracle outer join. A step with no or unknown transport type still loads, with a
	 * null DESIGNATION.
	 */
	private static final String LOAD_STATEMENT = 			
		"SELECT TVLSTEP_NO, TVLSTEP_TRAVEL_NO, TVLSTEP_DEPDATE, TVLSTEP_FROM, " +
			"TVLSTEP_DEPTIME, TVLSTEP_TO, TVLSTEP_ARRIVTIME, TVLSTEP_TRANSPORT, " +
			"TVLSTEP_COMMENT, TVLSTEP_JOURNEY_TYPE, TVLSTEP_ARRIVDATE, TVLSTEP_DISPLAYORDER, TVLSTEP_USER_REQUEST, " +
			"TRAVEL_TRANSPORT_TYPE.DESIGNATION, TVLSTEP_TRSP_TYPE_NO " +
		"from TRAVEL_STEP, TRAVEL_TRANSPORT_TYPE " +
		"where TVLSTEP_NO = ? and TVLSTEP_EFFACE is null " + 
		" and  TVLSTEP_TRSP_TYPE_NO = " +
		"    TRAVEL_TRANSPORT_TYPE.TRAVEL_TRSP_TYPE_NO(+)";
		

	private static final String FIND_BY_PK_STATEMENT = 					
		"SELECT TVLSTEP_NO " +
		"from TRAVEL_STEP where TVLSTEP_NO = ? and TVLSTEP_EFFACE is null";

	private static final String FIND_BY_TRAVEL_STATEMENT = 					
		"SELECT TVLSTEP_NO " +
		"from TRAVEL_STEP where TVLSTEP_TRAVEL_NO = ? and TVLSTEP_EFFACE is null";
		
	/**
	 * Only steps whose user request is null are returned, along with the journey type and
	 * transport filters.
	 */
	private static final String FIND_BY_TRAVEL_MANAGER_JOURNEY_TRANSPORT_STATEMENT = 					
		"SELECT TVLSTEP_NO " +
		"from TRAVEL_STEP where TVLSTEP_TRAVEL_NO = ? " + 
		" and TVLSTEP_EFFACE is null and TVLSTEP_USER_REQUEST is null " +
		"and TVLSTEP_JOURNEY_TYPE = ? and TVLSTEP_TRSP_TYPE_NO = ?";
		
	private static final String FIND_BY_TRAVEL_ORDERED_STATEMENT = 					
		"SELECT TVLSTEP_NO " +
		"from TRAVEL_STEP where TVLSTEP_TRAVEL_NO = ? and TVLSTEP_EFFACE is null ORDER BY TVLSTEP_DISPLAYORDER";
		
	/**
	 * STEP_LIST is a token that setInCondition replaces with the travel numbers before the
	 * statement is prepared. The transport type is then the only bound marker, at index 1.
	 */
	private static final String COUNT_BY_TRAVEL_TRANSPORT_TYPE_STATEMENT = 					
		"SELECT count(*) Nb " +
		"from TRAVEL_STEP where TVLSTEP_TRAVEL_NO IN ( STEP_LIST ) " + 
		" and TVLSTEP_EFFACE is null and TVLSTEP_TRSP_TYPE_NO = ?";

	private static final String COUNT_BY_DEPARTURE_PLACE_STATEMENT = 					
		"SELECT count(*) Nb " +
		"from TRAVEL_STEP where TVLSTEP_TRAVEL_NO IN ( STEP_LIST ) " + 
		" and TVLSTEP_EFFACE is null and upper(trim(TVLSTEP_FROM)) = ?";

	private static final String COUNT_BY_ARRIVAL_PLACE_STATEMENT = 					
		"SELECT count(*) Nb " +
		"from TRAVEL_STEP where TVLSTEP_TRAVEL_NO IN ( STEP_LIST ) " + 
		" and TVLSTEP_EFFACE is null and upper(trim(TVLSTEP_TO)) = ?";

			
	/**
	 * DAO instance
	 * */
	private static TravelStepDAO instance = new TravelStepDAO();
	
	/**
	 * Constructor.
	 */
	private TravelStepDAO(){
		}

	/**
	 * Retrieves the DAO instance.
	 *
	 * @return the TravelStep DAO instance.
	 */
	public static TravelStepDAO getInstance(){
		// One shared instance with no mutable fields. Each call opens its own connection and
		// closes it in finally.
		return instance;
		}
		
	/**
	 * Creates a new TravelStep value. 
	 *
	 * @param travelStep The value to be created.
	 * @return The TravelStepVO object created.
	 * @throws SQLException if any error occurs.
	 * @throws VOValidateException if the object is not valid.
	 */
	public TravelStepVO create(TravelStepVO travelStep) throws SQLException , VOValidateException{
		
		/*	CHECK & NORMALIZE DATA	*/
		MISCheckUtils.assertParam(travelStep, "travelStep");
		// true tells checkValues this is a creation; store passes false for an update.
		checkAndCompleteData(travelStep, true);
		
		/*	gets connection		*/
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		Long newPk = null;
		
		try{
			
			/* generates the primary key */
			newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
			
			/* sets the primary key */
			travelStep.setPk(newPk);
			
			/* inserting TRAVEL_STEP */
			pst = connection.prepareStatement(CREATE_STATEMENT);
			PstUtils.setLong(pst, 1, travelStep.getPk());			
			PstUtils.setLong(pst, 2, travelStep.getTravelPk());
			PstUtils.setTimestamp(pst,3, travelStep.getDepartureDate()); 
			PstUtils.setString(pst, 4, travelStep.getStepFrom());
			PstUtils.setString(pst, 5, travelStep.getDepartureTime());
			PstUtils.setString(pst, 6, travelStep.getStepTo());
			PstUtils.setString(pst, 7, travelStep.getArrivalTime()); 
			PstUtils.setString(pst, 8, travelStep.getTransportation()); 
			PstUtils.setString(pst, 9, travelStep.getStepComment()); 
			// UCR and UDM both record the application name taken from the properties, not an end
			// user.
			PstUtils.setString(pst, 10, MISApplicationProperties.getInstance().getProperty("app.name"));
			PstUtils.setString(pst, 11, MISApplicationProperties.getInstance().getProperty("app.name"));
			
			PstUtils.setString(pst, 12, travelStep.getJourneyType()); 
			PstUtils.setTimestamp(pst, 13, travelStep.getArrivalDate());
			PstUtils.setInt(pst, 14, travelStep.getDisplayOrder()); 
			PstUtils.setString(pst, 15, travelStep.getUserRequest());
			PstUtils.setLong(pst, 16, travelStep.getTransportTypeFk());
		
			// The insert is expected to add one row; zero is reported as an SQLException.
			if(pst.executeUpdate() < 1){
				throw new SQLException("No rows have been updated");
			}
			 
			// The same object is returned, now carrying the generated primary key.
			return travelStep;
		}finally{
			/* closes resources */
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	
	/**
	 * Removes a travel step value using its corresponding business key.
	 * 
	 * @param pk TRAVEL_STEP primary key.
	 * @throws SQLException if any error occurs.
	 */
	public void remove(Long pk) throws SQLException{
		
		/*	CHECK DATA	*/
		MISCheckUtils.assertParam(pk, "pk");
		
		/*	gets connection		*/
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		
		try{
			/* removes TRAVEL_STEP */
			pst = connection.prepareStatement(REMOVE_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			
			int updateCount = pst.executeUpdate();
			
			// Throws only when no row has the key. The UPDATE does not check the flag, so removing
			// an already removed step matches again and does not throw.
			if(updateCount < 1){
				throw new SQLException("No rows have been marked deleted");
			}
		}finally{
			/* closes resources */
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	
	/**
	 * Finds a TRAVEL_STEP using its corresponding business key.
	 * 
	 * @param pk TRAVEL_STEP primary key.
	 * @return The primary key if found, null otherwise.
	 * @throws SQLException if any error occurs.
	 */
	public Long findByPK(Long pk) throws SQLException{
		
		/*	CHECK DATA	*/
		MISCheckUtils.assertParam(pk, "pk");
		
		/*	gets connection		*/
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		
		try{
			pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			
			// Returns the argument itself, not a value read from the row. A step flagged deleted
			// gives null.
			if(rs.next()){	
				return pk;
			}else{
				return null;
			}
		}finally{
			/* closes resources */
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Finds all TR. associated to a TRAVEL value using its corresponding business key.
	 * 
	 * @return An array of TRAVEL_STEP.
	 * @throws SQLException if any error occurs.
	 * */
	public Collection findByTravel(Long travelPk) throws SQLException{
		
		/*	CHECK DATA	*/
		MISCheckUtils.assertParam(travelPk, "travelPk");
		
		/*	gets connection		*/
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		
		try{
		
			pst = connection.prepareStatement(FIND_BY_TRAVEL_STATEMENT);
			PstUtils.setLong(pst, 1, travelPk);
			ResultSet rs = pst.executeQuery();
			
			ArrayList res = new ArrayList();
			
			// The first next() both tests for an empty result and positions the cursor. The loop
			// then reads each row before advancing until the cursor passes the last one.
			if(!rs.next()){
				return res;
			}
			
			while(!rs.isAfterLast()){
				res.add(RsUtils.getLong(rs, "TVLSTEP_NO"));				
				rs.next();
			}
				
			return res;
			
		}finally{
			/* closes resources */
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Finds all journey steps, using their corresponding business key.
	 * The step should have been created by a travel manager : user request should be null.
	 * 
	 * @param travelPk TRAVEL primary key.
	 * @param journeyType : one in TRAVEL_JOURNEY_TYPE table
	 * @param transportTypeFK : one in table TRAVEL_TRANSPORT_TYPE
	 * @return An array of TRAVEL_STEP.
	 * @throws SQLException if any error occurs.
	 * */
	public Collection findByTravelJourneyTransport(Long travelPk, String journeyType, Long transportTypeFK)
	 throws SQLException{
		
		/*	CHECK DATA	*/
		MISCheckUtils.assertParam(journeyType, "journeyType");
		// All three arguments are required; a null is rejected before any connection is taken.
		MISCheckUtils.assertParam(travelPk, "travelPk");
		MISCheckUtils.assertParam(transportTypeFK, "transportTypeFK");
				
		/*	gets connection		*/
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		
		try{
		
			pst = connection.prepareStatement(FIND_BY_TRAVEL_MANAGER_JOURNEY_TRANSPORT_STATEMENT);
			PstUtils.setLong(pst, 1, travelPk);
			PstUtils.setString(pst, 2, journeyType);
			PstUtils.setLong(pst, 3, transportTypeFK);
			
			ResultSet rs = pst.executeQuery();
			
			ArrayList res = new ArrayList();
			
			if(!rs.next()){
				return res;
			}
			
			while(!rs.isAfterLast()){
				res.add(RsUtils.getLong(rs, "TVLSTEP_NO"));				
				rs.next();
			}
				
			return res;
			
		}finally{
			/* closes resources */
			DAOUtils.closeConnection(pst, connection);
		}
	}
	
	/**
	 * Finds all TR. related to a travel, sorted on increasing display order
	 * 
	 * @return An array of TRAVEL_STEP.
	 * @throws SQLException if any error occurs.
	 * */
	public Collection findByTravelSortOnDisplayOrder(Long travelPk) throws SQLException{
		
		/*	CHECK DATA	*/
		MISCheckUtils.assertParam(travelPk, "travelPk");
		
		/*	gets connection		*/
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		
		try{
		
			pst = connection.prepareStatement(FIND_BY_TRAVEL_ORDERED_STATEMENT);
			PstUtils.setLong(pst, 1, travelPk);
			ResultSet rs = pst.executeQuery();
			
			ArrayList res = new ArrayList();
			
			if(!rs.next()){
				return res;
			}
			
			while(!rs.isAfterLast()){
				res.add(RsUtils.getLong(rs, "TVLSTEP_NO"));				
				rs.next();
			}
				
			return res;
			
		}finally{
			/* closes resources */
			DAOUtils.closeConnection(pst, connection);
		}
		
	}	

	/** Loads a travel step value using its corresponding business key.
	 * 
	 * @param pk TRAVEL_STEP primary key.
	 * @return The TravelStep value object, null if not found.
	 * @throws SQLException if any error occurs.
	 */
	public TravelStepVO load(Long pk) throws SQLException{
		
		/*	CHECK DATA	*/
		MISCheckUtils.assertParam(pk, "pk");
		
		/* gets the datasource */
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		
		TravelStepVO travelStep = null;
		
		try{
			/* executes the query */
			pst = connection.prepareStatement(LOAD_STATEMENT);
			PstUtils.setLong(pst, 1, pk);
			ResultSet rs = pst.executeQuery();
			
			// null covers both a missing key and a step flagged deleted.
			if(!rs.next() ){
				return null;
			}
			
			/* sets the travel step */
			travelStep = new TravelStepVO();
			travelStep.setPk(RsUtils.getLong(rs,"TVLSTEP_NO"));
			travelStep.setTravelPk(RsUtils.getLong(rs,"TVLSTEP_TRAVEL_NO"));
			travelStep.setDepartureDate(RsUtils.getTimestamp(rs,"TVLSTEP_DEPDATE"));
			travelStep.setStepFrom(RsUtils.getString(rs,"TVLSTEP_FROM")); 
			travelStep.setDepartureTime(RsUtils.getString(rs,"TVLSTEP_DEPTIME"));
			travelStep.setStepTo(RsUtils.getString(rs,"TVLSTEP_TO"));
			travelStep.setArrivalTime(RsUtils.getString(rs,"TVLSTEP_ARRIVTIME"));
			travelStep.setTransportation(RsUtils.getString(rs,"TVLSTEP_TRANSPORT"));
			travelStep.setStepComment(RsUtils.getString(rs,"TVLSTEP_COMMENT"));
			travelStep.setJourneyType(RsUtils.getString(rs,"TVLSTEP_JOURNEY_TYPE"));
			travelStep.setArrivalDate(RsUtils.getTimestamp(rs,"TVLSTEP_ARRIVDATE"));
			travelStep.setDisplayOrder(RsUtils.getInt(rs,"TVLSTEP_DISPLAYORDER"));
			travelStep.setUserRequest(RsUtils.getString(rs,"TVLSTEP_USER_REQUEST"));
			travelStep.setTransportTypeDescription(RsUtils.getString(rs,"DESIGNATION"));
			travelStep.setTransportTypeFk(RsUtils.getLong(rs, "TVLSTEP_TRSP_TYPE_NO"));
			
		}finally{
			
			/* closes resources */
			DAOUtils.closeConnection(pst, connection);
		}
		
		return travelStep;
	}
	
	/**
	 * Stores the travelStep object.
	 * 
	 * @param travelStep The new values to be stored.
	 * @throws SQLException if any error occurs.
	 * @throws VOValidateException if the travelStep is not valid.
	 */
	
	public void store(TravelStepVO travelStep) throws SQLException, VOValidateException{
		
		/*	CHECK & NORMALIZE DATA	*/
		MISCheckUtils.assertParam(travelStep, "travelStep");
		checkAndCompleteData(travelStep, false);
		
		/*	gets connection		*/
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		
		try{
			/* prepares the update query */
			pst = connection.prepareStatement(STORE_STATEMENT);
			PstUtils.setLong(pst, 1, travelStep.getTravelPk());
			PstUtils.setTimestamp(pst, 2, travelStep.getDepartureDate());
			PstUtils.setString(pst, 3, travelStep.getStepFrom());
			PstUtils.setString(pst, 4, travelStep.getDepartureTime());
			PstUtils.setString(pst, 5, travelStep.getStepTo());
			PstUtils.setString(pst, 6, travelStep.getArrivalTime());
			PstUtils.setString(pst, 7, travelStep.getTransportation());
			PstUtils.setString(pst, 8, travelStep.getStepComment());
			PstUtils.setString(pst, 9, MISApplicationProperties.getInstance().getProperty("app.name"));

			PstUtils.setString(pst, 10, travelStep.getJourneyType());
			PstUtils.setTimestamp(pst, 11, travelStep.getArrivalDate());
			PstUtils.setInt(pst, 12, travelStep.getDisplayOrder());
			PstUtils.setString(pst, 13, travelStep.getUserRequest());
			PstUtils.setLong(pst, 14,travelStep.getTransportTypeFk());
			
			// The key is bound last to match the WHERE clause, after the 14 SET values.
			PstUtils.setLong(pst, 15, travelStep.getPk());
			
			/* executes the query */
			int updateCount = pst.executeUpdate();
			
			if(updateCount < 1){
				throw new SQLException("No rows have been updated");
			}
			
			// The guard avoids building the message when debug logging is off.
			if(LOG.isDebugEnabled()){
				LOG.debug("storeTravel: updated " + updateCount + " rows");
			}
		}finally{
			DAOUtils.closeConnection(pst, connection);
		}
	}
	

	/**
	 * Checks and normalizes TravelStepVO data.
	 * 
	 * @param vo The travel step to be checked and normalized.
	 * @throws VOValidateException if the travel step is not valid.
	 */
	
	public void checkAndCompleteData(TravelStepVO vo, boolean create) throws VOValidateException{	
		MISCheckUtils.assertParam(vo, "vo");
		vo.checkValues(create);
	}
	
	
	/**
	 * Counts the steps of the given travels that use the given transport type.
	 */
	public int countStepsByTransportTypeAndTravels(Long pk, String [] listeTravelNO) throws SQLException{
		
		/*	CHECK DATA	*/
		MISCheckUtils.assertParam(pk, "pk");
		// The travel number list is required; a null list is rejected before the statement is
		// built.
		MISCheckUtils.assertParam(listeTravelNO, "listeTravelNO");
		
		/*	gets connection		*/
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		
		try{
		
			String sqlStatement = PstUtils.setInCondition(COUNT_BY_TRAVEL_TRANSPORT_TYPE_STATEMENT, 
				listeTravelNO, "STEP_LIST", false);
			pst = connection.prepareStatement(sqlStatement);
			PstUtils.setLong(pst, 1, pk);

			ResultSet rs = pst.executeQuery();
			
			// count(*) without GROUP BY always returns one row, so this is not reached for zero
			// matches. Those return 0.
			if(!rs.next()){
				throw new SQLException("findByTransportType : No resultSet");
			}
			
			return rs.getInt("Nb");
			
		}finally{
			/* closes resources */
			DAOUtils.closeConnection(pst, connection);
		}

		
	}
	
	
	/**
	 * "O" is passed here; any value other than "I" selects departures.
	 */
	public int countStepsByDeparturePlace(String place, String [] listeTravelNO) throws SQLException{

		return countStepsByPlaceAndDirection(place, listeTravelNO, "O");
		
	}

	/**
	 * "I" selects the arrival place column TVLSTEP_TO.
	 */
	public int countStepsByArrivalPlace(String place, String [] listeTravelNO) throws SQLException{

		return countStepsByPlaceAndDirection(place, listeTravelNO, "I");
		
	}

	
	/**
	 * Counts the steps of the given travels arriving at ("I") or departing from (any other direction)
	 * the given place, compared case-insensitively and trimmed.
	 */
	public int countStepsByPlaceAndDirection(String place, String [] listeTravelNO, String direction) throws SQLException{
		
		/*	CHECK DATA	*/
		MISCheckUtils.assertParam(place, "place");
		MISCheckUtils.assertParam(listeTravelNO, "listeTravelNO");
		
		/*	gets connection		*/
		PreparedStatement pst = null;
		Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		
		try{
		
			String sqlStatement;
			
			// Only "I" selects arrivals; any other value, including "O", counts departures. A null
			// direction throws NullPointerException, since it is not asserted.
			if(direction.equals("I"))
				sqlStatement = PstUtils.setInCondition(COUNT_BY_ARRIVAL_PLACE_STATEMENT, 
					listeTravelNO, "STEP_LIST", false);
			else
				sqlStatement = PstUtils.setInCondition(COUNT_BY_DEPARTURE_PLACE_STATEMENT, 
					listeTravelNO, "STEP_LIST", false);				
				
			pst = connection.prepareStatement(sqlStatement);
			
			// The columns are compared as upper(trim(...)), so the argument is upper-cased and
			// trimmed the same way. With this, " paris" matches a stored "Paris ".
			PstUtils.setString(pst, 1, place.toUpperCase().trim());
			
			ResultSet rs = pst.executeQuery();
			
			if(!rs.next()){
				throw new SQLException("findByDeparturePlace : No resultSet");
			}
			
			return rs.getInt("Nb");
			
		}finally{
			/* closes resources */
			DAOUtils.closeConnection(pst, connection);
		}
		
	}
	

		
}
