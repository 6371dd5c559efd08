/*
 * Calls database routines on the jdbc/SMIS-DS source through JDBC callable statements: one records
 * a stay and returns the number the routine gives back, and two read a stay's status or its status
 * and dates from a visit key. Each static method opens its own connection and closes it in a
 * finally block. Each one catches every exception, logs only its message and returns a fallback
 * value instead of throwing. Because the methods are static, callers do not need the singleton
 * instance.
 */
package fr.bridavo.smis.dao;

import fr.bridavo.db.DBUtils;
import fr.bridavo.smis.vos.SiteEntranceVO;
import fr.bridavo.utils.MISStringUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.Date;

import org.apache.log4j.Logger;

/** 
 *  DAO class : helps Control to interact with SMIS database
 */
public class SiteEntranceDAO {
	private static final Logger LOG = Logger.getLogger(SiteEntranceDAO.class);
	/**
	 * Returns the routine's BIGINT result, or -10 when no connection is obtained or any exception
	 * occurs. A null date or a null nbMeals throws before the call runs and also ends as -10.
	 */
	public static  long insertIllDB(String lastName, String firstName, Date birthDate, String birthPlace, String company,
            String nationality, Date startDate, Date endDate, String comments, String Creator, String origin, String instr, Integer nbMeals, String reimbClaim){
		    	
		    	if(LOG.isDebugEnabled())
		    		LOG.debug("InsertIllDB");
		    	// -10 is returned unchanged on every failure path.
		    	long result = -10;
		    	
		    	try {
		    		Connection dbConnectionFMIS = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		    		CallableStatement cst = null;
		    		if (dbConnectionFMIS == null) {
		    			return result;
		    		}
		    		try{
		    			// Index 1 is the function's return value, so the fifteen inputs are bound
		    			// to indexes 2 through 16.
		    			cst = dbConnectionFMIS.prepareCall("{?=call preload_stay(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
		    			cst.setString(2, MISStringUtils.parseStringForSQL(lastName));
		    			cst.setString(3, MISStringUtils.parseStringForSQL(firstName));
		    			cst.setDate(4, new java.sql.Date(birthDate.getTime()));
		    			cst.setString(5, MISStringUtils.parseStringForSQL(birthPlace));
		    			cst.setString(6, MISStringUtils.parseStringForSQL(company));
		    			cst.setString(7, MISStringUtils.parseStringForSQL(nationality));
		    			cst.setDate(8, new java.sql.Date(startDate.getTime()));
		    			cst.setDate(9, new java.sql.Date(endDate.getTime()));
		    			cst.setString(10, MISStringUtils.parseStringForSQL(comments));
		    			
		    			cst.setString(11, MISStringUtils.parseStringForSQL(Creator));
		    			// Index 12 always receives "Y".
		    			cst.setString(12, MISStringUtils.parseStringForSQL("Y"));
		    			// origin, instr and reimbClaim are passed as given, without the
		    			// parseStringForSQL step the strings above get.
		    			cst.setString(13, origin);
		    			cst.setString(14, instr);
		    			// Unboxing a null nbMeals throws a NullPointerException here, which the
		    			// outer catch turns into -10.
		    			cst.setInt(15, nbMeals.intValue());
		    			
		    			cst.setString(16, reimbClaim);
		    			
		    			cst.registerOutParameter(1, Types.BIGINT);
		    			
		    			cst.execute();
		    			result = cst.getLong(1);
		    			if(LOG.isDebugEnabled())
		    				LOG.debug("InsertIllDB - return : " + result);
		    		}finally{
		    			// close connection and statement
		    			DBUtils.closeConnection(cst, dbConnectionFMIS);
		    		}
		    	} catch (Exception e) {
		    		LOG.error("InsertIllDB error :" + e.getMessage());
		    	}
		    	
		    	return result;
		    }
	
	/**
	 * Calls the full version with nbMeals 0 and reimbClaim null. The long result is boxed into a
	 * Long and unboxed again on return.
	 */
	public static  long insertIllDB(String lastName, String firstName, Date birthDate, String birthPlace, String company,
            String nationality, Date startDate, Date endDate, String comments, String Creator, String origin, String instr){
		Integer nbMeals = 0;
		String reimbClaim = null; 
		Long result = SiteEntranceDAO.insertIllDB(lastName, firstName, birthDate, birthPlace, company, nationality, startDate, endDate, comments, Creator, origin, instr,nbMeals, reimbClaim);
		
		return result;
	}
	private static SiteEntranceDAO instance = new SiteEntranceDAO();
	 
	/** Singleton */
	private SiteEntranceDAO() {
	}

	public static SiteEntranceDAO getInstance() {
		return instance;
	}

	/**
	 * Returns "failure" when no connection is obtained, when the call throws, or when the function
	 * returns an empty string.
	 */
	public static String searchStayStatus(Long visitPk) {		
		if(LOG.isDebugEnabled())
	    		LOG.debug("searchStayStatus");		
		String result = "failure";		    	
		try {
		    Connection dbConnectionFMIS = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
		    CallableStatement cst = null;
		    if (dbConnectionFMIS == null) {
		    		return result;
		    	}
		    try{
		    		cst = dbConnectionFMIS.prepareCall("{? = call  site.search_stay_status(?)}");
		    		cst.registerOutParameter(1, Types.LONGVARCHAR);
		    		// A null visitPk fails when it is unboxed for setLong, and the catch below
		    		// turns that into "failure".
		    		cst.setLong(2, visitPk);        			
		    		cst.execute();
		    		// If the function returns null, length() throws and the method returns
		    		// "failure".
		    		if ((cst.getString(1)).length() > 0){
		    			result = cst.getString(1);
		    		}	    		
			    			if(LOG.isDebugEnabled())
			    				LOG.debug("searchStayStatus - return : " + result);

		    		}finally{
		    			// close connection and statement
		    			DBUtils.closeConnection(cst, dbConnectionFMIS);
		    		}
		    	} catch (Exception e) {
		    		LOG.error("searchStayStatus error :" + e.getMessage());
		    	}		    	
		    	return result;
	   }
	
	/**
	 * Returns null only when no connection is obtained. After any later exception it still returns
	 * the VO, with no fields set or only some of them.
	 */
	public static SiteEntranceVO searchStayInformation(Long visitPk){
		if(LOG.isDebugEnabled())
    		LOG.debug("searchStayInformation");
		SiteEntranceVO siteEntranceVO = new SiteEntranceVO();
		try {
			Connection dbConnectionFMIS = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
	    	CallableStatement cst = null;
	    	if (dbConnectionFMIS == null) {
	    		return null;
	    	}
	    	try{
	    		cst = dbConnectionFMIS.prepareCall("{call site.search_stay_info(?,?,?,?)}");
	    		cst.setLong(1, visitPk);
	    		// Out parameters may be registered in any order before execute: index 2 is read as
	    		// a CHAR status, and indexes 3 and 4 are read as dates.
	    		cst.registerOutParameter(3, Types.DATE);
	    		cst.registerOutParameter(4, Types.DATE);
	    		cst.registerOutParameter(2, Types.CHAR);	    		
	    		   
	    		cst.execute();
	    		
    			siteEntranceVO.setStatus(cst.getString(2));
    			siteEntranceVO.setStartDate(cst.getDate(3));
    			siteEntranceVO.setEndDate(cst.getDate(4));    			
    		}finally{
    			// close connection and statement
    			DBUtils.closeConnection(cst, dbConnectionFMIS);
    		}
    	} catch (Exception e) {
    		LOG.error("searchStayInformation error :" + e.getMessage());
    	}
		
		return siteEntranceVO;
	}

}
