package fr.bridavo.smis.dao;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.dao.utils.VOMappingHelper;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISNumberUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Data access for PLANNING rows, i.e. experiment sessions, keyed by PL_NO. PL_ETAT is 'A' for
 * active and 'O' for cancelled, and PL_EFFACE 'Y' marks a row as deleted. Every public method
 * opens a connection from jdbc/SMIS-DS and closes it together with its statement in a finally
 * block.
 */
public class ExpSessionDAO {


    private static final Logger LOG = Logger.getLogger(ExpSessionDAO.class);


    /**
     * Name of the sequence table that holds the unique identifier for this entity.
     */
    private static final String PK_SEQ = "SEQ_PL_NO";

    /**
     * Creates an entry in the database.
     */
    private static final String CREATE_STATEMENT =
    		"INSERT INTO PLANNING ( "
    		   + "PL_NO, "
    		   + "PL_MES_NO, "
    		   + "PL_DATE_DEB, "
    		   + "PL_DATE_FIN, "
    		   + "PL_ETAT, "
    		   + "PL_SHIFTS, "
    		   + "PL_PERDUS, "
    		   + "PL_NO_SHIFTS, "
    		   + "PL_COM, "
    		   + "PL_NO_REMB, "
    		   + "PL_FORMA, "
    		   + "PL_OPMODE_NO, "
    		   + "PL_OPMODE_DATE, "
    		   + "PL_OPMODE_NOTIF, "
    		   + "PL_OPMODE_FROM_SMP, "
    		   + "PL_SHIFT_NOTIF_DATE, "
    		   + "UCR, "
    		   + "DCR, "
    		   + "UDM, "
    		   + "DDM, "
    		   + "PL_COMCANCEL, "
    		   + "PL_INVITATION_SENT_DATE, "
    		   + "PL_AFORM_COMMENT, "
    		   + "PL_SUB_AFORM_COMMENT, "
    		   + "PL_EFFACE, "
    		   + "PL_TRAVEL_COMMENT, "
    		   + "PL_SUB_TRAVEL_COMMENT, "
    		   + "PL_REC_TRAVEL_COMMENT, "
    		   + "PL_REC_TRAVEL_REQUEST, "
    		   + "PL_TRAVEL_CANCEL_COMMENT, "
    		   + "PL_AFORM_SUBMISSION_DATE, "
    		   + "PL_AFORM_SAVE_DATE, "
    		   + "PL_JOINT_EXP"
   		   + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,sysdate,?,sysdate,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    	


    /**
     * Removes permanently the entry with the given pk from the database.
     */
    private static final String REMOVE_STATEMENT =
    		"DELETE FROM PLANNING WHERE PL_NO = ?";

    
    /**
     * Marks the entry with the given pk as cancelled and deleted.
     */
    private static final String CANCEL_REMOVE_STATEMENT =
    		"UPDATE PLANNING SET PL_ETAT = 'O', PL_EFFACE = 'Y' WHERE PL_NO = ?";

    
    /**
     * Store the data belonging to an entry in the database.
     */
    private static final String STORE_STATEMENT =
    		"UPDATE PLANNING SET PL_MES_NO = ?, PL_DATE_DEB = ?, PL_DATE_FIN = ?, PL_ETAT = ?, PL_SHIFTS = ?, PL_PERDUS = ?, PL_NO_SHIFTS = ?, PL_COM = ?, PL_NO_REMB = ?, PL_FORMA = ?, PL_OPMODE_NO = ?, PL_OPMODE_DATE = ?, PL_OPMODE_NOTIF = ?, PL_OPMODE_FROM_SMP = ?, PL_SHIFT_NOTIF_DATE = ?, UDM = ?, DDM = sysdate, PL_COMCANCEL = ?, PL_INVITATION_SENT_DATE = ?, PL_AFORM_COMMENT = ?, PL_SUB_AFORM_COMMENT = ?, PL_EFFACE = ?, PL_TRAVEL_COMMENT = ?, PL_SUB_TRAVEL_COMMENT = ?, PL_REC_TRAVEL_COMMENT = ?, PL_REC_TRAVEL_REQUEST = ?, PL_TRAVEL_CANCEL_COMMENT = ?, int_version = ?, PL_AFORM_SUBMISSION_DATE = ?, PL_AFORM_SAVE_DATE = ?, PL_JOINT_EXP = ? where PL_NO = ?";

    
    /**
     * Loads from the database an entry.
     */
    private static final String LOAD_STATEMENT =
    		"SELECT PL_NO, PL_MES_NO, PL_DATE_DEB, PL_DATE_FIN, PL_ETAT, PL_SHIFTS, PL_PERDUS, PL_NO_SHIFTS, PL_COM, PL_NO_REMB, PL_FORMA, PL_OPMODE_NO, PL_OPMODE_DATE, PL_OPMODE_NOTIF, PL_OPMODE_FROM_SMP, PL_SHIFT_NOTIF_DATE, PL_COMCANCEL, PL_INVITATION_SENT_DATE, PL_MODIFY_INVITATION_DATE, PL_AFORM_COMMENT, PL_SUB_AFORM_COMMENT, PL_TRAVEL_COMMENT, PL_SUB_TRAVEL_COMMENT, PL_AFORM_SUBMISSION_DATE, PL_AFORM_SAVE_DATE, PL_REC_TRAVEL_COMMENT, PL_REC_TRAVEL_REQUEST, PL_TRAVEL_CANCEL_COMMENT, PL_JOINT_EXP, int_version from PLANNING, MESURE, PROPOSAL where PL_NO = ? and (PL_EFFACE is null or (PL_EFFACE = 'Y' and PL_ETAT = 'O')) and PL_MES_NO = MES_NO and MES_EFFACE is null and MES_PROPOS_NO = PROPOS_NO and PROPOS_EFFACE is null";

    
    /**
     * Adds a local contact to an experiment session.
     */
    private static final String ADD_LOCAL_CONTACT_STATEMENT =
    		"INSERT into LOCAL_CONTACTS ( LC_NO, LC_SC_MAT, LC_PL_NO, UCR, DCR, UDM, DDM ) select SEQ_LC_NO.nextval, SC_MAT, PL_NO, ?, sysdate, ?, sysdate from SCIENTIFIQUE, PLANNING, MESURE, PROPOSAL where SC_MAT = ? and SC_OBSOLETE is null and SC_EFFACE is null and PL_NO = ? and PL_EFFACE is null and not PL_ETAT = 'O' and PL_MES_NO = MES_NO and MES_EFFACE is null and MES_PROPOS_NO = PROPOS_NO and PROPOS_EFFACE is null";
    
    
    /**
     * Removes a local contact from an experiment session.
     */
    private static final String REMOVE_LOCAL_CONTACT_STATEMENT =
    		"DELETE from LOCAL_CONTACTS where LC_SC_MAT = ? and LC_PL_NO = ?";

    
    /**
     * Changes the local contact of an experiment session, when an expert changes.
     */
    private static final String LC_HAS_CHANGED =
    		"update LOCAL_CONTACTS set LC_SC_MAT = ? where LC_SC_MAT = ?";

    
    /**
     * Removes all samples for an experiment session.
     */
    private static final String REMOVE_ALL_SAMPLES_OF_EXP_SESSION = 
    		"DELETE from SAMPLE_PLANNING where SMPL_PL_NO = ?";
    
    
    /**
     * Removes all temporary samples for an experiment session.
     */
    private static final String REMOVE_ALL_TEMP_SAMPLES_OF_EXP_SESSION = 
    		"DELETE from SAMPLE_PLANNING_TEMP where SMPLT_PL_NO = ?";
    
    
    /**
     * Removes all local contacts from an experiment session.
     */
    private static final String REMOVE_ALL_LOCAL_CONTACTS_STATEMENT =
    		"DELETE from LOCAL_CONTACTS where LC_PL_NO = ?";
    

    /**
     * Adds a report to an experiment session.
     */
    private static final String ADD_REPORT_STATEMENT =
    		"INSERT into REPORT_PLANNING ( REPPL_NO, REPPL_PL_NO, REPPL_REP_NO, UCR, DCR, UDM, DDM ) select SEQ_REPPL_NO.nextval, PL_NO, REP_NO, ?, sysdate, ?, sysdate from REPORT, PLANNING where PL_NO = ? and not PL_ETAT = 'O' and PL_EFFACE is null and REP_NO = ? and REP_OBSOLETE is null";
    
    
    /**
     * Removes a report from an experiment session.
     */
    private static final String REMOVE_REPORT_STATEMENT =
    		"UPDATE REPORT_PLANNING set REPPL_EFFACE = 'Y' where REPPL_PL_NO = ? and REPPL_REP_NO = ?";
    
    
    /**
     * Removes all reports from an experiment session.
     */
    private static final String REMOVE_ALL_REPORTS_STATEMENT =
    		"UPDATE REPORT_PLANNING set REPPL_EFFACE = 'Y' where REPPL_PL_NO = ?";
    

    /**
     * Finds an entry by its primary key.
     */
    private static final String FIND_BY_PK_STATEMENT =
    		"SELECT PL_NO from PLANNING, MESURE, PROPOSAL where PL_NO = ? and (PL_EFFACE is null or (PL_EFFACE = 'Y' and PL_ETAT = 'O')) and PL_MES_NO = MES_NO and MES_EFFACE is null and MES_PROPOS_NO = PROPOS_NO and PROPOS_EFFACE is null";
    

    /**
     * Finds by proposal, the primary keys of the matching entries.
     */
    private static final String FIND_BY_PROPOSAL_STATEMENT =
    		  "SELECT PL_NO "
    		+ "FROM PLANNING p, MESURE m, PROPOSAL pr "
    		+ "WHERE PROPOS_CATEG_NO = ? "
    		+ "AND   PROPOS_CATEG_CPT = ? "
    		+ "AND   p.PL_MES_NO = m.MES_NO "
    		+ "AND   m.MES_PROPOS_NO = pr.PROPOS_NO "
    		+ "AND PL_EFFACE is null and MES_EFFACE is null and PROPOS_EFFACE is null "
    		+ "AND   m.MES_PROPOS_NO = pr.PROPOS_NO "
    		+ "AND   (? <> 'Y' or p.PL_INVITATION_SENT_DATE is not null)";
    
    
    /**
     * Finds by proposal pk, the primary keys of matching entries.
     */
    private static final String FIND_BY_PROPOSAL_PK_STATEMENT =
    		  "SELECT PL_NO "
    		+ "FROM PLANNING p, MESURE m, PROPOSAL pr "
    		+ "WHERE PROPOS_NO = ? "
    		+ "AND   p.PL_MES_NO = m.MES_NO "
    		+ "AND   m.MES_PROPOS_NO = pr.PROPOS_NO "
    		+ "AND PL_EFFACE is null and MES_EFFACE is null and PROPOS_EFFACE is null "
    		+ "AND   m.MES_PROPOS_NO = pr.PROPOS_NO "
    		+ "AND   (? <> 'Y' or p.PL_INVITATION_SENT_DATE is not null)";
    
    
    /**
     * Finds by experiment, the primary keys of the matching experiment sessions.
     */
    private static final String FIND_BY_EXPERIMENT_STATEMENT =
    		"SELECT PL_NO from PLANNING, MESURE, PROPOSAL where PL_MES_NO = ? and PL_EFFACE is null and not PL_ETAT = 'O' and (? <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) and PL_MES_NO = MES_NO and MES_EFFACE is null and MES_PROPOS_NO = PROPOS_NO and PROPOS_EFFACE is null";

   
    /**
     * Finds by sample, the primary keys of the matching experiment sessions.
     * The sample-sheet must be submitted, not obsolete.
     * If not-finished-only='Y', the session must end no earlier than yesterday.
     */
    private static final String FIND_BY_SAMPLE_STATEMENT =
    		"SELECT PL_NO from PLANNING, SAMPLE_PLANNING, MESURE, PROPOSAL, SAMPLESHEET where SMPL_SMP_NO = ? and SMPL_EFFACE is null and SMPL_PL_NO = PL_NO and PL_EFFACE is null and not PL_ETAT = 'O' and PL_MES_NO = MES_NO and MES_EFFACE is null and MES_PROPOS_NO = PROPOS_NO and PROPOS_EFFACE is null and SMPS_NO = SMPL_SMP_NO and SMPS_EFFACE is null and SMPS_PROPOS_NO = PROPOS_NO and (? <> 'Y' or PL_DATE_FIN >= (SYSDATE-1))";
    
    
    /**
     * Finds by dates and beamlines, the primary keys of matching entries.
     */
    private static final String FIND_BY_DATES_AND_BEAMLINES_STATEMENT =
    		"SELECT PL_NO, PL_DATE_DEB, PL_DATE_FIN from PLANNING, MESURE, PROPOSAL, (SELECT ? as startdate, ? as enddate, ? as includeCancelled, ? as onlyInvited from DUAL) where ((PL_EFFACE is null and PL_ETAT = 'A') or (includeCancelled = 'Y' and PL_ETAT = 'O')) and (onlyInvited <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) and PL_MES_NO = MES_NO and MES_EFFACE is null and ((PL_DATE_DEB >= startdate and PL_DATE_DEB <= enddate) or (PL_DATE_FIN >= startdate and PL_DATE_FIN <= enddate) or (PL_DATE_DEB < startdate and PL_DATE_FIN > enddate)) and MES_INSTR_NO in ( IN-CONDITION ) and MES_PROPOS_NO = PROPOS_NO and PROPOS_EFFACE is null order by PL_DATE_DEB, PL_DATE_FIN";

    
    /**
     * Finds conflicts for a new experiment session, the values of which are
     * supplied by the parameters.
     */
    private static final String FIND_CONFLICTS_STATEMENT =
    		"SELECT PL_NO from "
      		+ "(SELECT PL_NO, (PL_DATE_DEB + 8*PL_NO_SHIFTS/24) as expStartdate, (PL_DATE_DEB + (8*(PL_NO_SHIFTS + PL_SHIFTS + PL_PERDUS))/24) as expEnddate from PLANNING, MESURE, (SELECT trunc(? + 0) as preselectStartdate from DUAL), (SELECT trunc(? + (8 * (? + ? + ?))/24) as preselectEnddate from DUAL) where PL_EFFACE is null and PL_ETAT = 'A' and PL_MES_NO = MES_NO and MES_EFFACE is null and MES_INSTR_NO = ? and not PL_NO = nvl(?, -1) and ((preselectStartdate <= PL_DATE_DEB and PL_DATE_DEB <= preselectEnddate) or (preselectStartdate <= PL_DATE_FIN and PL_DATE_FIN <= preselectEnddate) or (preselectStartdate >= PL_DATE_DEB and preselectEnddate <= PL_DATE_FIN))), "
  			+ "(SELECT (? + 8 * ? / 24) as startdate from DUAL), "
			+ "(SELECT (? + (8 * (? + ? + ?))/24) as enddate from DUAL) "
    		+ "where (startdate <= expStartdate and expStartdate < enddate) or "
    		+ "(startdate < expEnddate and expEnddate <= enddate) or "
    		+ "(startdate > expStartdate and enddate < expEnddate)";

    
    	/**
	 * <p>
	 *	Finds finished session which did not get the notification of ending
	 *	today.  A shift work should also be finished at the end.
	 * </p>
	 * 
	 * 	Time limit: We want the day of finished session.
	 * 	Its Status must be active.
	 * 	It has not been already notified
	 * 	Its proposal category must be a user proposal.
	 * 	  If parameter checkShiftwork=true, the shift work must not be finalized yet.
	 * 	One can restrict to CRG-only or User-only (i.e. not CRG) beamline types.
	 * 	 
	 */
	private static final String FIND_FINISHED_FOR_NOTIFICATION_STATEMENT =
		"SELECT PL_NO FROM PLANNING, MESURE, PROPOSAL, INSTRUMENT, TYPEINSTR, ( SELECT ( SYSDATE - ? ) AS LIMITDATE FROM DUAL ), ( select upper(?) as blType from dual) "
		+ "WHERE PL_DATE_FIN < LIMITDATE "
		+ "AND PL_ETAT <> 'O' "
		+ "AND PL_EFFACE IS NULL "
		+ "AND PL_MES_NO = MES_NO "
		+ "AND MES_EFFACE IS NULL " 
		+ "AND MES_PROPOS_NO = PROPOS_NO "
		+ "AND PROPOS_EFFACE IS NULL "
		+ "AND PROPOS_CATEG_CODE IN ( IN-CATEGORIES ) "
		+ "AND PL_DATE_FIN > ( LIMITDATE - 7 ) "
		+ "AND PL_SHIFT_NOTIF_DATE IS NULL "
		+ "AND ( "
				+ "? <> 'Y' OR "
				+ "( PL_NO NOT IN ( "
					+ "SELECT SHIFT_PL_NO FROM SHIFTWORK "
					+ "WHERE SHIFT_EFFACE IS NULL "
					+ "AND SHIFT_EXP_TYPE = 'U' "
					+ "AND SHIFT_FINALIZED = 'Y' "
				+ ") ) "
			+ ") "
		+ "AND MES_INSTR_NO = INSTR_NO "
		+ "AND INSTR_TYPE_NO = TYPEINSTR_NO "
		+ "AND ( blType = 'ALL' or decode(TYPEINSTR_CODE,'CRG','CRG','USER') = blType )";
	
	
    /**
     * Finds by dates and experiment, the primary keys of the matching experiment sessions.
     */
    private static final String FIND_BY_DATES_AND_EXPERIMENT_STATEMENT =
    	  "SELECT PL_NO from PLANNING, MESURE, PROPOSAL where PL_EFFACE is null and MES_EFFACE is null and PROPOS_EFFACE is null and PL_ETAT <> 'O' and PL_MES_NO = ? and trunc(PLANNING.DCR) BETWEEN to_date(?, 'dd/mm/yyyy') and to_date(?, 'dd/mm/yyyy') and (? <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) and PL_MES_NO = MES_NO and MES_PROPOS_NO = PROPOS_NO";

    
    /**
     * Finds by report, the primary keys of the matching experiment sessions.
     */
    private static final String FIND_BY_REPORT_STATEMENT =
    		"SELECT PL_NO from PLANNING, REPORT_PLANNING where REPPL_EFFACE is null and REPPL_REP_NO = ? and REPPL_PL_NO = PL_NO and PL_EFFACE is null and not PL_ETAT = 'O'";
    
    
    /**
     * Finds by local contact, the primary keys of the matching experiment
     * sessions.
     */
    private static final String FIND_BY_LOCAL_CONTACT_STATEMENT =
    		"SELECT PL_NO from PLANNING, LOCAL_CONTACTS, MESURE, PROPOSAL where LC_SC_MAT = ? and LC_PL_NO = PL_NO and PL_EFFACE is null and not PL_ETAT = 'O' and (? <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) and PL_MES_NO = MES_NO and MES_EFFACE is null and MES_PROPOS_NO = PROPOS_NO and PROPOS_EFFACE is null";
    
	
    /**
	 * <p>
	 *	Finds sessions by participant and date.
	 * </p>
	 * Proposc must not be hidden/obsolete.
	 * The start or end date have to be matching the given ones.
	 */
	private static final String FIND_BY_PARTICIPANT_AND_DATES =
	"SELECT PL_NO FROM PROPOSC, PROPOSCVISITSUBMIT, PLANNING, MESURE, PROPOSAL "
	+ "WHERE NVL(proposc_current_sc_mat, proposc_sc_mat) = ? AND proposc_efface IS NULL AND proposc_no = proposcvisitsubmit_proposc_no "
	+ "AND ( ( pl_date_deb BETWEEN ? AND ? ) OR ( pl_date_fin BETWEEN ? AND ?) ) AND proposcvisitsubmit_efface IS NULL AND proposcvisitsubmit_pl_no = pl_no "
	+ "AND pl_efface IS NULL AND pl_etat = 'A' AND pl_mes_no = mes_no and (? <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) AND mes_efface IS NULL "
	+ "AND mes_propos_no = propos_no AND propos_efface IS NULL AND (? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N')";
	
	
	/**
	 * <p>
	 *	Finds sessions by dates.
	 * </p>
	 */
	private static final String FIND_BY_DATES_STATEMENT =
		"SELECT PL_NO FROM PLANNING, MESURE WHERE " +
		"PL_DATE_DEB BETWEEN ? AND ?  AND " +
		"pl_efface IS NULL AND " +
		"pl_etat = 'A' AND " +
		"pl_mes_no = mes_no " +
		"and (? <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) "+
		"AND mes_efface IS NULL " +
		"ORDER BY pl_date_deb";
	

	/**
	 * <p>
	 *	Finds all sessions that finish in the given date time slot.
	 * </p>
	 */
	private static final String FIND_BY_END_DATES_AND_CATEG_STATEMENT =
		"SELECT PL_NO FROM PLANNING, MESURE, PROPOSAL WHERE " +
		"PL_DATE_FIN BETWEEN ? AND ?  AND " +
		"pl_efface IS NULL AND " +
		"pl_etat = 'A' AND " +
		"pl_mes_no = mes_no " +
		"and (? <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) "+
		"AND mes_efface IS NULL " +
		"AND propos_categ_code like ?  " +
		"AND mes_propos_no = propos_no  " +
		"ORDER BY pl_date_deb";
	

	/**
	 * <p>
	 *	Finds future sessions for a given main proposer.
	 * </p>
	 * Proposc must not be hidden/obsolete.
	 * Sessions must be active.
	 * If onlyInvited=Y, the user must have been invited.
	 * 
	 */
	private static final String FIND_FUTURE_SESSIONS_BY_MP =
		"SELECT PL_NO "
    		+ "FROM PLANNING, MESURE, PROPOSAL, PROPOSC "
    		+ "WHERE pl_efface IS NULL "
    		+ "AND pl_etat = 'A' "
    		+ "AND (? <> 'Y' OR (PL_INVITATION_SENT_DATE IS NOT NULL AND (PL_MODIFY_INVITATION_DATE IS NULL OR PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) "
    		+ "AND pl_mes_no = mes_no "
    		+ "AND mes_efface IS NULL "
    		+ "AND mes_propos_no = propos_no "
    		+ "AND propos_efface IS NULL "
    		+ "AND proposc_propos_no = propos_no "
    		+ "AND proposc_efface IS NULL "
    		+ "AND proposc_proposer = 'P' AND proposc_letter ='L' "
    		+ "AND NVL(proposc_current_sc_mat, proposc_sc_mat) = ?  "
		// the session must not have ended before today
    		+ "AND pl_date_fin >= TRUNC(SYSDATE) "
 		// do not list any session linked to a hidden proposal
		// unless the parameter inlude hidden sessions is set to Y or obsolete is N
    		+ "AND (? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N') "
    		+ "ORDER BY pl_date_deb";
	
	
	
	/**
	 * <p>
	 *	Finds future sessions for a given user (i.e. proposer or user).
	 * </p>
	 * Proposc must not be hidden/obsolete.
	 * Sessions must be active.
	 * If onlyInvited=Y, the user must have been invited.
	 * 
	 */
	private static final String FIND_FUTURE_SESSIONS_BY_USER =
		"SELECT PL_NO "
    		+ "FROM PLANNING, MESURE, PROPOSAL, PROPOSC "
    		+ "WHERE pl_efface IS NULL "
    		+ "AND pl_etat = 'A' "
    		+ "AND (? <> 'Y' OR (PL_INVITATION_SENT_DATE IS NOT NULL AND (PL_MODIFY_INVITATION_DATE IS NULL OR PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) "
    		+ "AND pl_mes_no = mes_no "
    		+ "AND mes_efface IS NULL "
    		+ "AND mes_propos_no = propos_no "
    		+ "AND propos_efface IS NULL "
    		+ "AND proposc_propos_no = propos_no "
    		+ "AND proposc_efface IS NULL "
    		+ "AND proposc_letter IS NULL AND (PROPOSC_USER = 'U' OR proposc_proposer = 'P') "
    		+ "AND NVL(proposc_current_sc_mat, proposc_sc_mat) = ?  "
		// the session must not start before today
    		+ "AND pl_date_deb >= TRUNC(SYSDATE) "
	// do not list any session linked to a hidden proposal
		// unless the parameter inlude hidden sessions is set to Y or obsolete is N
    		+ "AND (? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N') "
    		+ "ORDER BY pl_date_deb";
	
	
	/**
	 * <p>
	 *	Statement to be inserted to make an intersection of the complex parameter SQL statements.
	 * </p>
	 */
	private static final String INTERSECT_STATEMENT =	" INTERSECT ";


	/**
	 * <p>
	 *	Statement to be inserted to make a union of the complex parameter SQL statements.
	 * </p>
	 */
	private static final String UNION_STATEMENT =	" UNION ";
	
	
	/**
	 * <p>
	 * Complex find for main proposers.
	 * </p>
	 * Sessions must be active.
	 * Scientists must be a main proposer, *not* a local contact expert.
	 * 
	 */
	private static final String FIND_COMPLEX_BY_MPS_STATEMENT =
		"SELECT pl_no "
    		+ "FROM planning, mesure, proposal, proposc "
    		+ "WHERE pl_efface is null "
    		+ "AND pl_etat = 'A' "
    		+ "AND pl_mes_no = mes_no "
    		+ "AND mes_efface is null "
    		+ "AND mes_propos_no = propos_no "
    		+ "AND propos_efface IS NULL "
    		+ "AND propos_no = proposc_propos_no "
    		+ "AND proposc_efface is null "
    		+ "AND proposc_sc_mat IN ( MPS-IN-CONDITION ) "
    		+ "AND proposc_letter = 'L' "
    		+ "AND proposc_proposer = 'P' "
    		+ "AND (? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N')";

	
	
	/**
	 * <p>
	 * From a list of scientists, find proposers.
	 * </p>
	 * Sessions must be active.
	 * Scientists must be a proposer.
	 * 
	 */
	private static final String FIND_COMPLEX_BY_PROPOSERS_STATEMENT =
		"SELECT pl_no "
    		+ "FROM planning, mesure, proposal, proposc "
    		+ "WHERE pl_efface is null "
    		+ "AND pl_etat = 'A' "
    		+ "AND pl_mes_no = mes_no "
    		+ "AND mes_efface is null "
    		+ "AND mes_propos_no = propos_no "
    		+ "AND propos_efface IS NULL "
    		+ "AND propos_no = proposc_propos_no "
    		+ "AND proposc_efface is null "
    		+ "AND proposc_sc_mat IN ( PROPOSER-IN-CONDITION ) "
    		+ "AND proposc_proposer = 'P' "
    		+ "AND (? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N')";

	
	
	/**
	 * <p>
	 * From a list of beamlines, find sessions.
	 * </p>
	 * Sessions must be active.
	 * 
	 */
	private static final String FIND_COMPLEX_BY_BEAMLINE_STATEMENT =
		"SELECT pl_no "
    		+ "FROM planning, mesure "
    		+ "WHERE pl_efface is null "
    		+ "AND pl_etat = 'A' "
    		+ "AND pl_mes_no = mes_no "
    		+ "AND mes_efface IS NULL "
    		+ "AND mes_instr_no IN ( BEAMLINE-IN-CONDITION )";
	
	/**
	 * <p>
	 * From a list of beamlines, find sessions.
	 * </p>
	 * Sessions must be active.
	 * 
	 */
	private static final String FIND_BY_BL_STATEMENT =
		"SELECT pl_no , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT "
    		+ "FROM planning, mesure , proposal "
    		+ " WHERE pl_efface is null "
    		+ "AND pl_etat = 'A' "
    		+ "AND pl_mes_no = mes_no "
    		+ "AND mes_efface IS NULL "
    		+ "AND mes_propos_no = propos_no "
    		+ "AND propos_efface IS NULL "
    		+ " AND mes_instr_no IN ( BEAMLINE-IN-CONDITION )";
	

	/**
	 * <p>
	 * Complex search of sessions according to a category and an optional counter range.
	 * </p>
	 * Sessions must be active.
	 * 
	 */
	private static final String FIND_COMPLEX_BY_CATEG_CODE_AND_COUNTER_STATEMENT =
		"SELECT pl_no "
    		+ "FROM planning, mesure, proposal, (select ? as myCode from dual), (select ? as myCntStart from dual), (select ? as myCntEnd from dual) "
    		+ "WHERE pl_efface is null "
    		+ "AND pl_etat = 'A' "
    		+ "AND pl_mes_no = mes_no "
    		+ "AND mes_efface is null "
    		+ "AND mes_propos_no = propos_no "
    		+ "AND propos_efface IS NULL "
    		+ "AND propos_categ_code = myCode "
    		+ "AND (myCntStart is null OR propos_categ_cpt >= myCntStart) "
    		+ "AND (myCntEnd is null OR propos_categ_cpt <= myCntEnd)";

	/**
	 * <p>
	 * Complex search of sessions according to a proposal year.
	 * </p>
	 * Sessions must be active.
	 * 
	 */
	private static final String FIND_COMPLEX_BY_PROPOSAL_YEAR_STATEMENT =
		"SELECT distinct pl_no , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT "
    		+ " FROM planning, mesure, proposal WHERE "
    		+ "pl_efface is null "
    		+ "AND pl_etat = 'A' "
    		+ "AND pl_mes_no = mes_no "
    		+ "AND mes_efface is null "
    		+ "AND mes_propos_no = propos_no "
    		+ "AND propos_efface IS NULL "
    		+ "and  propos_year ";

	/**
	 * <p>
	 * Complex search of sessions according to a starting date.
	 * </p>
	 * Sessions must be active.
	 * 
	 */
	private static final String FIND_COMPLEX_BY_START_DATE_STATEMENT =
		"SELECT pl_no "
    		+ "FROM planning, mesure, proposal "
    		+ "WHERE pl_efface is null "
    		+ "AND pl_etat = 'A' "
    		+ "AND pl_date_deb >= ? "
    		+ "AND pl_mes_no = mes_no "
    		+ "AND mes_efface is null "
    		+ "AND mes_propos_no = propos_no "
    		+ "AND propos_efface IS NULL";

	/**
	 * <p>
	 * Complex search of sessions according to a finish date.
	 * </p>
	 * Sessions must be active.
	 * 
	 */
	private static final String FIND_COMPLEX_BY_END_DATE_STATEMENT =
		"SELECT pl_no "
    		+ "FROM planning, mesure, proposal "
    		+ "WHERE pl_efface is null "
    		+ "AND pl_etat = 'A' "
    		+ "AND pl_date_fin <= ? "
    		+ "AND pl_mes_no = mes_no "
    		+ "AND mes_efface is null "
    		+ "AND mes_propos_no = propos_no "
    		+ "AND propos_efface IS NULL";

	
	/**
	 * <p>
	 * Complex search of sessions according to the proposers' lab countries.
	 * </p>
	 * Sessions must be active.
	 * Given country codes are turned into labo no to search for.
	 * Proposc must be an active PROPOSER.
	 * 
	 */
	private static final String FIND_COMPLEX_BY_LAB_COUNTRY_STATEMENT =
		"SELECT pl_no "
    		+ "FROM planning, mesure, proposal, proposc, ( select labo_no as my_labo_no, labo_pays_code as my_country_code from laboratoire ) "
    		+ "WHERE pl_efface is null "
    		+ "AND pl_etat = 'A' "
    		+ "AND pl_mes_no = mes_no "
    		+ "AND mes_efface is null "
    		+ "AND mes_propos_no = propos_no "
    		+ "AND propos_efface IS NULL "
    		+ "AND propos_no = proposc_propos_no "
    		+ "AND proposc_efface is null "
    		+ "AND proposc_proposer = 'P' "
    		+ "AND proposc_labo_no = my_labo_no "
    		+ "AND my_country_code in ( COUNTRY-CODE-IN-CONDITION )";

	
	/**
	 * <p>
	 * Complex search of sessions according to available report.
	 * The parameter is Y or N (no report).
	 * </p>
	 * Sessions must be active.
	 * 
	 */
	private static final String FIND_COMPLEX_BY_REPORT_RECEIVED_STATEMENT =
		"SELECT DISTINCT pl_no "
    		+ "FROM PLANNING, MESURE, PROPOSAL, "
    		+ "( SELECT 'Y' AS rep_available, reppl_pl_no AS rep_pl_no "
    		+ "FROM REPORT_PLANNING WHERE reppl_efface IS NULL ) "
    		+ "WHERE pl_efface IS NULL "
    		+ "AND pl_etat = 'A' "
    		+ "AND pl_mes_no = mes_no "
    		+ "AND mes_efface IS NULL "
    		+ "AND mes_propos_no = propos_no "
    		+ "AND propos_efface IS NULL "
    		+ "AND pl_no = rep_pl_no(+) "
    		+ "AND NVL(rep_available,'N') = ?";

	/**
	 * <p>
	 * Finds by run, the primary keys of the matching entries (date interval gives a +5d period).
     * If only-submitted='Y', the AForm must have been submitted.
	 * </p>
	 */
	private static final String FIND_BY_RUN_STATEMENT =
		"select distinct pl_no, pl_date_deb from planning, mesure, proposal, schedule.run_type where run_no = ? and "
		+ "pl_efface is null and pl_etat = 'A' AND pl_mes_no = mes_no AND mes_efface IS NULL AND mes_propos_no = propos_no AND propos_efface IS NULL and (? <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) and (? <> 'Y' or (PL_AFORM_SUBMISSION_DATE is not null )) and "
		+ "( ( pl_date_deb >= (startdate-5) and pl_date_fin <= (enddate+5) ) or "
		+ "( pl_date_deb < (startdate-5) and pl_date_fin > (startdate-5) ) or "
		+ "( pl_date_deb < (enddate+5) and pl_date_fin > (enddate+5) ) ) "
		+ "order by pl_date_deb desc";

	
	/**
	 * <p>
	 * Finds by run, the primary keys of the matching entries (date interval gives a +5d period).
     * The proposal category code and the optional counter have to correspond.
	 * </p>
	 */
	private static final String FIND_BY_RUN_AND_PROPOSAL_STATEMENT =
		"select distinct pl_no, pl_date_deb from planning, mesure, proposal, schedule.run_type where run_no = ? and "
		+ "mes_propos_no = propos_no and pl_mes_no = mes_no and propos_efface IS NULL and propos_categ_code like ? "
		+ "and (? is null or (propos_categ_cpt = ?)) "
		+ "and pl_efface is null and pl_etat = 'A' "
		+ "AND pl_mes_no = mes_no AND mes_efface IS NULL "
		+ "and (? <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) and "
		+ "( ( pl_date_deb >= (startdate-5) and pl_date_fin <= (enddate+5) ) or "
		+ "( pl_date_deb < (startdate-5) and pl_date_fin > (startdate-5) ) or "
		+ "( pl_date_deb < (enddate+5) and pl_date_fin > (enddate+5) ) ) "
		+ "order by pl_date_deb desc";

	
	/**
	 * <p>
	 * Finds by run, the primary keys of the matching entries (date interval gives a +5d period).
     * The travel code has to contain the string.
	 * </p>
	 */
	private static final String FIND_BY_RUN_AND_TRAVELCODE_STATEMENT =
		"select distinct pl_no from planning, proposcvisitsubmit, travel, schedule.run_type where run_no = ? and "
		+ "PROPOSCVISITSUBMIT_PL_NO = PL_NO and PROPOSCVISITSUBMIT_TRAVEL_NO = TRAVEL_NO and TRAVEL_CODE like ? "
		+ "and pl_efface is null and pl_etat = 'A' "
		+ "and (? <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) and "
		+ "( ( pl_date_deb >= (startdate-5) and pl_date_fin <= (enddate+5) ) or "
		+ "( pl_date_deb < (startdate-5) and pl_date_fin > (startdate-5) ) or "
		+ "( pl_date_deb < (enddate+5) and pl_date_fin > (enddate+5) ) )";

	
	/**
	 * <p>
	 * Finds by run, the primary keys of the matching entries (date interval gives a +5d period).
     * Session must be flagged joint experiment.
	 * </p>
	 */
	private static final String FIND_BY_RUN_AND_JOINT_STATEMENT =
		"select distinct pl_no from planning , schedule.run_type where run_no = ? and "
		+ "PL_JOINT_EXP like 'Y' "
		+ "and pl_efface is null and pl_etat = 'A' "
		+ "and (? <> 'Y' or (PL_INVITATION_SENT_DATE is not null and (PL_MODIFY_INVITATION_DATE is null or PL_INVITATION_SENT_DATE >= PL_MODIFY_INVITATION_DATE))) and "
		+ "( ( pl_date_deb >= (startdate-5) and pl_date_fin <= (enddate+5) ) or "
		+ "( pl_date_deb < (startdate-5) and pl_date_fin > (startdate-5) ) or "
		+ "( pl_date_deb < (enddate+5) and pl_date_fin > (enddate+5) ) )";
	
	/**
	 * <p>
	 * Checks if the AForm is out of date.
	 * The AForm is out of date if:
	 * PL_AFORM_SUBMISSION_DATE < PL_AFORM_SAVE_DATE OR PL_AFORM_SUBMISSION_DATE IS NULL AND PL_AFORM_SAVE_DATE IS NOT NULL
	 * </p>
	 */
	private static final String IS_AFORM_OUT_OF_DATE_STATEMENT =
		"SELECT COUNT(*) FROM PLANNING WHERE "
		+ "(PL_AFORM_SUBMISSION_DATE < PL_AFORM_SAVE_DATE OR PL_AFORM_SUBMISSION_DATE IS NULL AND PL_AFORM_SAVE_DATE IS NOT NULL) AND "
		+ "PL_NO = ?";

	
	/**
     * Finds by experiment, all exp-session ordered by date desc.
     */
    private static final String FIND_ALL_BY_EXPERIMENT_STATEMENT =
    		"SELECT PL_NO from PLANNING, MESURE, PROPOSAL where PL_MES_NO = ? and PL_MES_NO = MES_NO and MES_EFFACE is null " +
    		" and (PL_EFFACE is null or (PL_EFFACE = 'Y' and PL_ETAT = 'O')) and MES_PROPOS_NO = PROPOS_NO " +
    		" and PROPOS_EFFACE is null order by PL_DATE_DEB desc , PL_DATE_FIN desc";

    /**
	 * <p>
	 *	Finds sessions by main proposer matching.
	 * </p>
	 * Proposc must not be hidden/obsolete.
     * proposc must be main proposer
	 */
	private static final String FIND_BY_MP_STATEMENT =
		"SELECT pl_no , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT "
				+ " FROM planning, mesure, proposal, proposc WHERE pl_efface is null AND "
				+ "pl_etat = 'A' AND pl_mes_no = mes_no AND mes_efface is null AND mes_propos_no = propos_no AND propos_efface IS NULL AND "
				+ "propos_no = proposc_propos_no AND proposc_efface is null "
				+ "AND ( proposc_sc_mat = ? or  PROPOSC_CURRENT_SC_MAT = ? ) AND "
				+ "proposc_letter = 'L' AND proposc_proposer = 'P' "
				+ "AND (? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N')";
	
	/**
	 * <p>
	 *	Finds sessions by proposer matching.
	 * </p>
	 * Proposc must not be hidden/obsolete.
     * proposc must be proposer
	 */
	private static final String FIND_BY_PROPOSER_STATEMENT =
		"SELECT pl_no , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT"
		+ " FROM planning, mesure, proposal, proposc WHERE pl_efface is null AND "
		+ "pl_etat = 'A' AND pl_mes_no = mes_no AND mes_efface is null AND mes_propos_no = propos_no AND propos_efface IS NULL AND "
		+ "propos_no = proposc_propos_no AND proposc_efface is null "
		+ "AND ( proposc_sc_mat = ? or  PROPOSC_CURRENT_SC_MAT = ? ) AND "
		+ " proposc_proposer = 'P' "
		+ "AND (? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N')";
	
	/**
	 * <p>
	 *	Finds sessions by user matching.
	 * </p>
	 * Proposc must not be hidden/obsolete.
     * proposc must be user
	 */
	private static final String FIND_BY_USER_STATEMENT =
		"SELECT pl_no , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT "
		+ " FROM planning, mesure, proposal, proposc WHERE pl_efface is null AND "
		+ "pl_etat = 'A' AND pl_mes_no = mes_no AND mes_efface is null AND mes_propos_no = propos_no AND propos_efface IS NULL AND "
		+ "propos_no = proposc_propos_no AND proposc_efface is null "
		+ "AND ( proposc_sc_mat = ? or  PROPOSC_CURRENT_SC_MAT = ? ) AND "
		+ "  proposc_user = 'U' "
		+ "AND (? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N')";
	

	/**
	 * <p>
	 *	Finds sessions 
	 * </p>
	 * Proposc must not be hidden/obsolete.
     * proposc must be either proposer, main proposer or user
	 */
	private static final String FIND_BY_SCIENTIST_STATEMENT =
		"SELECT pl_no , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT "
	+ "FROM planning, mesure, proposal, proposc "
	+ "WHERE pl_efface is null "
	+ "AND pl_etat = 'A' "
	+ "AND pl_mes_no = mes_no "
	+ "AND mes_efface is null "
	+ "AND mes_propos_no = propos_no "
	+ "AND propos_efface IS NULL "
	+ "AND propos_no = proposc_propos_no "
	+ "AND proposc_efface is null "
	+ "AND  ( proposc_sc_mat = ? or  PROPOSC_CURRENT_SC_MAT = ? ) AND  "
	+ " ( proposc_letter is not null or proposc_proposer is not null or proposc_user is not null ) "
	+ "AND (? = 'Y' OR nvl(PROPOSC_HIDDEN,'N') = 'N')";
	

	/**
	 * <p>
	 *	Finds sessions by category code an counter matching.
	 * </p>
	 */
	private static final String FIND_BY_CATEG_CODE_AND_COUNTER_STATEMENT =
		"SELECT pl_no , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT  "
		+ "FROM planning, mesure, proposal, (select ? as myCode from dual), (select ? as myCntStart from dual), (select ? as myCntEnd from dual) "
		+ "WHERE pl_efface is null AND pl_etat = 'A' AND pl_mes_no = mes_no AND mes_efface is null AND mes_propos_no = propos_no "
		+ "AND propos_efface IS NULL "
		+ "AND propos_categ_code = myCode "
		+ "AND (myCntStart is null OR propos_categ_cpt >= myCntStart) "
		+ "AND (myCntEnd is null OR propos_categ_cpt <= myCntEnd)";

	/**
	 * <p>
	 *	Finds sessions by report real reception.
	 * </p>
	 */
	private static final String FIND_BY_REPORT_RECEIVED_STATEMENT =
		"SELECT DISTINCT pl_no , PROPOS_CATEG_CODE, PROPOS_CATEG_CPT "
			+ " FROM PLANNING, MESURE, PROPOSAL, "
			+ "( SELECT 'Y' AS rep_available, reppl_pl_no AS rep_pl_no FROM REPORT_PLANNING WHERE reppl_efface IS NULL ) "
			+ "WHERE pl_efface IS NULL AND pl_etat = 'A' AND pl_mes_no = mes_no AND mes_efface IS NULL AND mes_propos_no = propos_no "
			+ "AND propos_efface IS NULL "
			+ "AND pl_no = rep_pl_no(+) "
			+ "AND NVL(rep_available,'N') = ?";
	

	/**
	 * <p>
	 *	Order by clause in case other statements are used.
	 * </p>
	 */
	private static final String ORDER_BY_PROPOSAL_STATEMENT = " order by PROPOS_CATEG_CODE, PROPOS_CATEG_CPT";

	
	
	/**
	 * <p>
	 * Finds by run and colors, the primary keys of the matching entries.
     * The Opmode must be among the colors.
	 * </p>
	 */
	private static final String FIND_BY_RUN_AND_PROPOSAL_COLOR_STATEMENT =
		"select distinct pl_no  from planning, mesure, proposal, schedule.run_type where "
		+ "run_no = ? and "
		+ "pl_efface is null and pl_etat = 'A' "
		+ "AND pl_mes_no = mes_no AND mes_efface IS NULL AND mes_propos_no = propos_no "
		+ "AND propos_efface IS NULL "
		+ "and propos_opmode in (COLORS) "
		+ " and  pl_date_deb >= startdate "
		+ " and pl_date_fin <= enddate"
		;

	
	/**
	 * <p>
	 * The single instance of the DAO.
	 * </p>
	 */
	private static ExpSessionDAO instance = new ExpSessionDAO();

	
	/**
	 * <p>
	 * Default constructor, creates a new instance.
	 * </p>.
	 */
	private ExpSessionDAO() {
        super();
    }

    /**
	 * <p>
	 * Returns an instance of the DAO.
	 * </p>
	 */
    public static ExpSessionDAO getInstance() {
        // This is the single shared instance. The class holds only static constants, and each call
        // takes and closes its own connection, so calls never share one.
        return instance;
    }

    
    /**
	 * <p>
	 * Creates an entry in the database.
	 * </p>
	 * 
	 * @param expSession the value object holding the data to be persisted.
     * @return the supplied entry
	 * @throws SQLException if operation fails.
	 * @throws VOValidateException 
	 */
	public ExpSessionVO create(final ExpSessionVO expSession)
    throws SQLException, VOValidateException {
		
		// Null is rejected first; the VO then validates itself in create mode before any
		// connection is taken.
		MISCheckUtils.assertParam(expSession, "expSession");
		
		// Checks the data from the entity.
        checkAndCompleteData(expSession, true);
        
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        Long newPk = null;
        try {
        	// The key is drawn from sequence SEQ_PL_NO and stored on the VO before binding,
        	// because placeholder 1 reads it back and the returned VO must carry it.
        	newPk = DAOUtils.getNextSequenceValue(PK_SEQ, connection);
            expSession.setPk(newPk);

            pst = connection.prepareStatement(CREATE_STATEMENT);
            PstUtils.setLong(pst, 1, expSession.getPk());
            PstUtils.setLong(pst, 2, expSession.getExperimentPk());
            PstUtils.setTimestamp(pst, 3, expSession.getStartDate());
            PstUtils.setTimestamp(pst, 4, expSession.getEndDate());
            // A cancelled session is stored as PL_ETAT 'O' and an active one as 'A'; load() maps
            // these back the same way.
            PstUtils.setString(pst, 5, MISStringUtils.changeBool2String(expSession.getCancelled(),"O","A"));
            PstUtils.setInt(pst, 6, expSession.getShifts());
            PstUtils.setInt(pst, 7, expSession.getLostShifts());
            PstUtils.setInt(pst, 8, expSession.getStartShift());
            PstUtils.setString(pst, 9, expSession.getComment());
            PstUtils.setInt(pst, 10, expSession.getReimbursedDays());
            PstUtils.setString(pst, 11, MISStringUtils.changeTrue2Yes(expSession.getFormASubmitted()));
            PstUtils.setLong(pst, 12, expSession.getOpmodePk());
            PstUtils.setTimestamp(pst, 13, expSession.getOpmodeDate());
            PstUtils.setString(pst, 14, MISStringUtils.changeTrue2Yes(expSession.getOpmodeNotification()));
            PstUtils.setString(pst, 15, MISStringUtils.changeTrue2Yes(expSession.getOpmodeFromSample()));
            PstUtils.setTimestamp(pst, 16, expSession.getShiftNotificationDate());
            // UCR and UDM both take the application name. DCR and DDM are filled by sysdate inside
            // the statement, which is why the binds skip them: 17 is UCR and 18 is UDM.
            PstUtils.setString(pst, 17, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 18, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 19, expSession.getCancelComment());
            PstUtils.setTimestamp(pst, 20, expSession.getInvitationSentDate());
            PstUtils.setString(pst, 21, expSession.getAformComment());
            PstUtils.setString(pst, 22, expSession.getSubmittedAformComment());
            // A cancelled session is also flagged PL_EFFACE 'Y'. This pairing lets load() and
            // findByPK() still see the row while the active-only finders skip it.
            PstUtils.setString(pst, 23, MISBooleanUtils.booleanVal(expSession.getCancelled()) ? "Y" : null);
            PstUtils.setString(pst, 24, expSession.getTravelComment());
            PstUtils.setString(pst, 25, expSession.getSubmittedTravelComment());
            PstUtils.setString(pst, 26, expSession.getRecTravelComment());
            // The travel-request flag is stored as a number rather than a Y string, and is read
            // back with MISNumberUtils.toBooleanObj.
            PstUtils.setInt(pst, 27, MISNumberUtils.changeBool2Number(expSession.getRecTravelRequested()));
            PstUtils.setString(pst, 28, expSession.getCancelTravelComment());
            PstUtils.setTimestamp(pst, 29, expSession.getLastSubmissionDate());
            PstUtils.setTimestamp(pst, 30, expSession.getLastSaveDate());           
            PstUtils.setString(pst, 31, MISStringUtils.changeTrue2Yes(expSession.getJointExperiment()));
            
            // Zero rows means nothing was inserted, and this is reported as an SQLException.
            if (pst.executeUpdate() < 1) {
            	throw new SQLException("No rows have been updated");
            }
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
        
        return expSession;
	}
	
	/**
	 * <p>
	 * Removes permanently the entry with the given pk from the database.
	 * </p>
	 * 
	 * @param pk the pk of the entry to be deleted.
     * @throws SQLException if the entry does not exit.
	 */
	public void remove(final Long pk) throws SQLException {
		
		MISCheckUtils.assertParam(pk, "pk");
		
		PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	// This is a physical delete, and it throws when no row has that key.
        	pst = connection.prepareStatement(REMOVE_STATEMENT);
            
            PstUtils.setLong(pst, 1, pk);
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been deleted");
            }
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
		
	}

	
	/**
	 * <p>
	 * Cancels the entry with the given pk and marks it as deleted.
	 * </p>
	 * 
	 * @param pk the pk of the entry to be cancelled.
     * @throws SQLException if a problem occurs.
	 */
	public void cancelRemove(final Long pk) throws SQLException {
		
		MISCheckUtils.assertParam(pk, "pk");
		
		PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	// PL_ETAT 'O' and PL_EFFACE 'Y' are set together, the same pair create() and store()
        	// write for a cancelled VO. load() therefore still finds the row, while finders that
        	// require PL_EFFACE to be null skip it.
        	pst = connection.prepareStatement(CANCEL_REMOVE_STATEMENT);
            
            PstUtils.setLong(pst, 1, pk);
            if (pst.executeUpdate() < 1) {
                throw new SQLException("No rows have been marked deleted");
            }
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
		
	}
	
	/**
	 * <p>
	 * Finds an entry by its primary key. If the entry is not found, a null
	 * reference is returned.
	 * </p>
	 * 
     * @param pk the primary key of this entry.
     * @return the primary key if the entry exists.
	 * @throws SQLException if operation fails.
	 */
	public Long findByPK(final Long pk) throws SQLException {
		
		MISCheckUtils.assertParam(pk, "pk");
		
		PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");

        try {
        	pst = connection.prepareStatement(FIND_BY_PK_STATEMENT);
            PstUtils.setLong(pst, 1, pk);
            
            final ResultSet rs = pst.executeQuery();
            if (rs.next()) {
                // The argument itself is returned, not a value read from the row. A session that
                // is both cancelled and deleted (PL_EFFACE 'Y' with PL_ETAT 'O') still counts as
                // found, as in load(). A session whose experiment or proposal is deleted does not.
                return pk;
            }
            return null;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}

	
	
	/**
	 * <p>
	 * Finds by experiment, the primary keys of the matching experiment
     * sessions.
	 * </p>
     * 
     * @param experimentPk the pk from the experiment.
     * @param onlyInvited if true, restricts the search to invited sessions only.
     * @return Collection containing keys of the found experiment sessions.
	 * @throws SQLException 
	 */
	public Collection findByExperiment(final Long experimentPk,
									boolean onlyInvited) throws SQLException {

		MISCheckUtils.assertParam(experimentPk, "experimentPk");
		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	// Cancelled sessions are excluded here, unlike in load() and findAllByExperiment().
        	pst = connection.prepareStatement(FIND_BY_EXPERIMENT_STATEMENT);

        	PstUtils.setLong(pst, 1, experimentPk);
        	// Binding "N" makes the leading "? <> 'Y'" true, which disables the invitation filter.
        	// With "Y", a session counts only when PL_INVITATION_SENT_DATE is set and is not older
        	// than PL_MODIFY_INVITATION_DATE. A modification after the last invitation therefore
        	// excludes the session until the invitation date is renewed.
        	PstUtils.setString(pst, 2, onlyInvited ? "Y" : "N");

            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            // The first next() detects an empty result. The loop then reads the current row and
            // advances, ending when isAfterLast() turns true past the last row. An empty list,
            // never null, is returned when nothing matches.
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}

	
	/**
	 * <p>
	 *	Finds the future exp-sessions according to the given main proposer.
	 * </p>
	 * Only the main proposer is considered.
	 * 
	 * @param mainProposer
	 * @return a collection of pk.
     * @throws SQLException 
	 */
	public Collection findByMainProposer(final ScientistVO mainProposer,
									boolean onlyInvited,
									boolean showHiddenProposals) throws SQLException {

		MISCheckUtils.assertParam(mainProposer, "mainProposer");
		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	// Sessions whose end date is today or later are kept, so a session already running is
        	// included. The scientist is matched on the current replacement if one is set,
        	// otherwise on the original proposer. Only rows flagged both as proposer 'P' and
        	// letter 'L' qualify.
        	pst = connection.prepareStatement(FIND_FUTURE_SESSIONS_BY_MP);

        	PstUtils.setString(pst, 1, onlyInvited ? "Y" : "N");
        	PstUtils.setLong(pst, 2, mainProposer.getPk());
            // Sessions of hidden proposals are included only when this binds to 'Y'.
            PstUtils.setString(pst, 3, MISStringUtils.changeBool2String(showHiddenProposals));
            
            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}
	
	/**
	 * <p>
	 *	Finds the future exp-sessions according to the given user.
	 * </p>
	 * The scientist must be a user or a proposer.
	 * 
	 * @param user
	 * @return a collection of pk.
     * @throws SQLException 
	 */
	public Collection findByMainUser(final ScientistVO user,
								boolean onlyInvited,
								boolean showHiddenProposals) throws SQLException {

		MISCheckUtils.assertParam(user, "mainProposer");
		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	// Unlike findByMainProposer, the start date must be today or later, so sessions
        	// already under way are left out. Only rows without a letter flag, where the scientist
        	// is a user or a proposer, qualify.
        	pst = connection.prepareStatement(FIND_FUTURE_SESSIONS_BY_USER);

        	PstUtils.setString(pst, 1, onlyInvited ? "Y" : "N");
        	PstUtils.setLong(pst, 2, user.getPk());
            PstUtils.setString(pst, 3, MISStringUtils.changeBool2String(showHiddenProposals));
            
            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}
	
	/**
	 * <p>
	 * Finds by proposal, the primary keys of the matching experiment
     * sessions.
	 * </p>
	 * 
	 * @param categoryPk the pk of the proposal's category
	 * @param categoryCounter 
     * @param onlyInvited if true, restricts the search to invited sessions only.
     * @return a list of matching exp-sessions.
     * @throws SQLException 
	 */
	public Collection findByProposal(final Long categoryPk,
									final Integer categoryCounter,
									boolean onlyInvited) throws SQLException {

		MISCheckUtils.assertParam(categoryPk, "experimentPk");
		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_BY_PROPOSAL_STATEMENT);

        	// The pk is bound to PROPOS_CATEG_NO, and the counter must equal PROPOS_CATEG_CPT.
        	// With onlyInvited, this query only requires an invitation date and does not compare
        	// it with the modification date.
        	PstUtils.setLong(pst, 1, categoryPk);
        	PstUtils.setInt(pst, 2, categoryCounter);
        	PstUtils.setString(pst, 3, onlyInvited ? "Y" : "N");

            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}


	/**
	 * <p>
	 * Finds by proposal pk, the primary keys of the matching experiment
     * sessions.
	 * </p>
	 * 
	 * @param proposalPk the pk of the proposal
     * @param onlyInvited if true, restricts the search to invited sessions only.
     * @return a list of matching exp-sessions.
     * @throws SQLException 
	 */
	public Collection findByProposalPk(final Long proposalPk,boolean onlyInvited) throws SQLException {

		MISCheckUtils.assertParam(proposalPk, "proposalPk");
		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_BY_PROPOSAL_PK_STATEMENT);

        	PstUtils.setLong(pst, 1, proposalPk);
        	// As in findByProposal, the invitation test only requires PL_INVITATION_SENT_DATE to
        	// be set.
        	PstUtils.setString(pst, 2, onlyInvited ? "Y" : "N");

            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}
	

	/**
	 * <p>
	 * Finds by experiment and dates, the primary keys of the matching experiment
     * sessions.
	 * </p>
	 * 
	 * @param experimentPk the pk of the expirement.
	 * @param dateStart lower date of the session. Format: dd/mm/yyyy
	 * @param dateEnd upper date of the session. Format: dd/mm/yyyy
	 * @param onlyInvited if true, restricts the search to invited sessions only.
     * @return Collection containing keys of the found experiment sessions.
	 * @throws SQLException 
	 */
	public Collection findByExperimentAndDates(final Long experimentPk,
											final String dateStart,
											final String dateEnd,
											boolean onlyInvited) throws SQLException {

		MISCheckUtils.assertParam(experimentPk, "experimentPk");
		
		
		// At least one bound is required. The strings are parsed by Oracle as 'dd/mm/yyyy' and
		// compared with the day of the row's creation (DCR), not with the session dates. When only
		// one bound is given, BETWEEN meets a NULL and no row matches.
		if ( MISStringUtils.isNull(dateStart) && MISStringUtils.isNull(dateEnd) ) {
			throw new SQLException("The range of dates must be set (format: dd/mm/yyyy).");
		}
		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_BY_DATES_AND_EXPERIMENT_STATEMENT);

        	PstUtils.setLong(pst, 1, experimentPk);
        	PstUtils.setString(pst, 2, dateStart);
        	PstUtils.setString(pst, 3, dateEnd);
        	PstUtils.setString(pst, 4, onlyInvited ? "Y" : "N");
        	
            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}
	
	
	/**
	 * <p>
	 * Finds by sample, the primary keys of the matching experiment
     * sessions.
	 * </p>
	 * 
	 * @param samplePk the pk of the sample (sample-sheet).
	 * @param notFinished if true, restricts to sessions ending no earlier than yesterday.
     * @return Collection containing keys of the found experiment sessions.
	 * @throws SQLException 
	 */
	public Collection findBySample(final Long samplePk,boolean notFinished) throws SQLException {

		MISCheckUtils.assertParam(samplePk, "samplePk");
		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_BY_SAMPLE_STATEMENT);

        	PstUtils.setLong(pst, 1, samplePk);
        	// With true, sessions whose end is before SYSDATE-1, exactly 24 hours ago, are
        	// dropped. The sample sheet must be undeleted and belong to the same proposal as the
        	// session.
        	PstUtils.setString(pst, 2, notFinished ? "Y" : "N");
        	
            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}


	/**
	 * <p>
	 * Finds by run, the primary keys of the matching experiments sessions.
	 * </p>
	 * 
	 * @param runPk the pk of the run.
     * @param onlyInvited if true, restricts the search to invited sessions only.
     * @param onlySubmitted if true, the AForm must be already been submitted (date).
     * @return Collection containing keys of the found experiment sessions.
	 * @throws SQLException 
	 */
	public Collection findByRun(final Long runPk,boolean onlyInvited,boolean onlySubmitted) throws SQLException {

		MISCheckUtils.assertParam(runPk, "runPk");
		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	// The run's startdate and enddate come from schedule.run_type and are widened by five
        	// days on each side. A session matches when it lies inside the widened window or
        	// crosses either widened edge. For example, for a run from day R to day S, a session
        	// from R-7 to R-2 crosses the R-5 edge and is returned. Results come newest first.
        	pst = connection.prepareStatement(FIND_BY_RUN_STATEMENT);

        	PstUtils.setLong(pst, 1, runPk);
        	PstUtils.setString(pst, 2, onlyInvited ? "Y" : "N");
        	// With true, PL_AFORM_SUBMISSION_DATE must be set; this test is independent of the
        	// invitation flag.
        	PstUtils.setString(pst, 3, onlySubmitted ? "Y" : "N");
        	
            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}

	/**
	 * <p>
	 * Finds by run and proposal, the primary keys of the matching experiments sessions.
     * The proposal category code must contain the given code.
	 * </p>
	 * 
	 * @param runPk the pk of the run.
	 * @param proposalCode filter on proposal category like.
	 * @param proposalCounter proposal counter exact value.
     * @param onlyInvited if true, restricts the search to invited sessions only.
     * @return Collection containing keys of the found experiment sessions.
	 * @throws SQLException 
	 */
	public Collection findByRunAndProposal(final Long runPk,final String proposalCode,final Integer proposalCounter,boolean onlyInvited) throws SQLException {

		MISCheckUtils.assertParam(runPk, "runPk");
		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_BY_RUN_AND_PROPOSAL_STATEMENT);

        	PstUtils.setLong(pst, 1, runPk);
        	// proposalCode must not be null. It is upper-cased and wrapped for a LIKE containment
        	// match, so "ma" becomes "%MA%".
        	final String containsProposal = "%"+proposalCode.toUpperCase()+"%";
        	PstUtils.setString(pst, 2, containsProposal);
        	// The counter is bound twice because the statement reads "? is null or
        	// propos_categ_cpt = ?". A null counter disables the counter filter; otherwise the
        	// counter must match exactly.
        	PstUtils.setInt(pst, 3, proposalCounter);
        	PstUtils.setInt(pst, 4, proposalCounter);
        	PstUtils.setString(pst, 5, onlyInvited ? "Y" : "N");
        	
            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}


	/**
	 * <p>
	 * Finds by run and travel code, the primary keys of the matching experiments sessions.
	 * The travel code must contain given string.
	 * </p>
	 * 
	 * @param runPk the pk of the run.
	 * @param travelCode must contain this string.
     * @param onlyInvited if true, restricts the search to invited sessions only.
     * @return Collection containing keys of the found experiment sessions.
	 * @throws SQLException 
	 */
	public Collection findByRunAndTravelCode(final Long runPk,final String travelCode,boolean onlyInvited) throws SQLException {

		MISCheckUtils.assertParam(runPk, "runPk");
		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_BY_RUN_AND_TRAVELCODE_STATEMENT);

        	PstUtils.setLong(pst, 1, runPk);
        	// travelCode must not be null. It is upper-cased and wrapped, so "ab" becomes "%AB%".
        	final String containsTravelCode = "%"+travelCode.toUpperCase()+"%";
        	PstUtils.setString(pst, 2, containsTravelCode);
        	PstUtils.setString(pst, 3, onlyInvited ? "Y" : "N");
        	
            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}


	/**
	 * <p>
	 * Finds by run, the primary keys of the matching experiments sessions
     * flagged as joint experiments.
	 * </p>
	 * 
	 * @param runPk the pk of the run.
     * @param onlyInvited if true, restricts the search to invited sessions only.
     * @return Collection containing keys of the found experiment sessions.
	 * @throws SQLException 
	 */
	public Collection findByRunAndJoint(final Long runPk,boolean onlyInvited) throws SQLException {

		MISCheckUtils.assertParam(runPk, "runPk");
		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_BY_RUN_AND_JOINT_STATEMENT);

        	PstUtils.setLong(pst, 1, runPk);
        	// Only sessions whose PL_JOINT_EXP is exactly 'Y' match, since that LIKE has no
        	// wildcard.
        	PstUtils.setString(pst, 2, onlyInvited ? "Y" : "N");
        	
            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}

	/**
	 * <p>
	 * Finds by dates and beamlines, the primary keys of the matching experiment
     * sessions.
	 * </p>
	 * 
	 * @param startDate the starting date.
	 * @param endDate the finishing date.
	 * @param beamlinePks the pks of the beamlines.
	 * @param withCancelled if true, cancelled entries are included.
	 * @param onlyInvited if true, only experiments having been invited are considered.
     * @return Collection containing keys of the found experiment sessions.
	 * @throws SQLException 
	 */
	public Collection findByDatesAndBeamlines(Date startDate,
											Date endDate,
											final Long[] beamlinePks,
											final boolean withCancelled,
											boolean onlyInvited) throws SQLException {

		MISCheckUtils.assertParam(startDate, "startDate");
		MISCheckUtils.assertParam(endDate, "endDate");
		MISCheckUtils.assertParam(beamlinePks, "beamlinePks");
		
		// make sure we have no time to prevent leading hour before 8h00
		startDate = MISDateUtils.removeTimeFromDate(startDate);
		// endDate also loses its time, so the window closes at midnight at the start of that day.
		endDate = MISDateUtils.removeTimeFromDate(endDate);
		PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	
            final List res = new ArrayList();
        	// An empty list would produce "in (  )", which is not valid SQL, so no query is sent
        	// and an empty list is returned.
        	if ( beamlinePks.length == 0 ) {
        		return res;
        	}

        	// Keys are joined as plain numbers, so {3, 7, 12} becomes "3, 7, 12" in place of
        	// IN-CONDITION.
        	StringBuffer range = new StringBuffer("");
        	for( int i=0; i<beamlinePks.length; i++ ) {
        		range.append(beamlinePks[i].toString());
        		if ( i < (beamlinePks.length-1) ) {
        			range.append(", ");
        		}
        	}

			// replaceAll takes a regular expression. "IN-CONDITION" contains no special
			// characters, and the replacement holds only digits, commas and spaces, so both are
			// taken literally.
			final String sqlStatement = FIND_BY_DATES_AND_BEAMLINES_STATEMENT.replaceAll("IN-CONDITION", range.toString());
            if ( LOG.isDebugEnabled() ) {
                LOG.debug("findByDatesAndBeamlines: using sql-statement=" + sqlStatement);
            }
            
            pst = connection.prepareStatement(sqlStatement);
            
            // The inline view over DUAL binds the four values once and names them. That lets the
            // statement reuse startdate and enddate several times with only four placeholders. A
            // session matches when it starts in the window, ends in it, or spans it entirely. Rows
            // come ordered by start date, then end date.
            PstUtils.setTimestamp(pst, 1, startDate);
            PstUtils.setTimestamp(pst, 2, endDate);
			// With true, cancelled sessions (PL_ETAT 'O') are included whatever their deletion
			// flag; active sessions must still be undeleted.
			PstUtils.setString(pst, 3, withCancelled ? "Y" : "N");
            PstUtils.setString(pst, 4, onlyInvited ? "Y" : "N");
        	
            final ResultSet rs = pst.executeQuery();
            
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}


	/**
	 * <p>
	 * Finds sessions according to dates (start date).
	 * </p>
	 * 
	 * @param startDate the starting date.
	 * @param endDate the finishing date.
	 * @param onlyInvited if true, only experiments having been invited are considered.
     * @return Collection containing keys of the found experiment sessions.
	 * @throws SQLException 
	 */
	public Collection findByDates(Date startDate,Date endDate,boolean onlyInvited) throws SQLException {

		MISCheckUtils.assertParam(startDate, "startDate");
		MISCheckUtils.assertParam(endDate, "endDate");
		
		// make sure we have no time to prevent leading hour before 8h00
		startDate = MISDateUtils.removeTimeFromDate(startDate);
		PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	
            final List res = new ArrayList();
            // Only the start date is tested, inclusively at both ends. endDate keeps its time of
            // day, so it bounds the range at that exact moment. Results are ordered by start date.
            pst = connection.prepareStatement(FIND_BY_DATES_STATEMENT);
            
            PstUtils.setTimestamp(pst, 1, startDate);
            PstUtils.setTimestamp(pst, 2, endDate);
            PstUtils.setString(pst, 3, onlyInvited ? "Y" : "N");
        	
            final ResultSet rs = pst.executeQuery();
            
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}


	/**
	 * <p>
	 * Finds sessions according to dates and category (end date).
	 * </p>
	 * 
	 * @param startDate the starting date.
	 * @param endDate the finishing date.
	 * @param categ the category code like.
	 * @param onlyInvited if true, only experiments having been invited are considered.
     * @return Collection containing keys of the found experiment sessions.
	 * @throws SQLException 
	 */
	public Collection findByEndDatesAndCateg(Date startDate,Date endDate,String categ,boolean onlyInvited) throws SQLException {

		MISCheckUtils.assertParam(startDate, "startDate");
		MISCheckUtils.assertParam(endDate, "endDate");
		MISCheckUtils.assertParam(categ, "categ");
		
		// make sure we have no time to prevent leading hour before 8h00
		startDate = MISDateUtils.removeTimeFromDate(startDate);
		PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	
            final List res = new ArrayList();
            pst = connection.prepareStatement(FIND_BY_END_DATES_AND_CATEG_STATEMENT);
            
            PstUtils.setTimestamp(pst, 1, startDate);
            PstUtils.setTimestamp(pst, 2, endDate);
            // The invitation flag is bound before categ because that is the placeholder order in
            // the text. categ reaches LIKE unchanged, so callers add any '%'; without wildcards it
            // matches only that exact code.
            PstUtils.setString(pst, 3, onlyInvited ? "Y" : "N");
            PstUtils.setString(pst, 4, categ);
        	
            final ResultSet rs = pst.executeQuery();
            
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}

	
	/**
	 * <p>
	 *	Finds conflicts by selecting sessions from the same instrument
	 *	and having either shiftStart or shiftEnd between shiftStart
	 *	and shiftEnd of one of the other sessions.
	 * </p>
	 * 
     * @param expSessionPk the pk of an exp-session currently edited. Session will be ignored.
     * @param beamlinePk the pk of the beamline that will host the new experiment session.
	 * @param startDate the starting date where the experiment starts.
	 * @param startShift the shift number where the experiment starts.
	 * @param shifts the number of shifts to reserve for the experiment session.
	 * @param lostShifts the number of lost shifts of the experiment session.
     * @return Collection containing keys of the found experiment sessions.
	 * @throws SQLException 
	 */
	public Collection findConflicts(final Long expSessionPk,
								final Long beamlinePk,
								Date startDate,
								final Integer startShift,
								final Integer shifts,
								final Integer lostShifts) throws SQLException {

		// Only expSessionPk may be null; every value that enters the shift arithmetic is required.
		MISCheckUtils.assertParam(beamlinePk, "beamlinePk");
		MISCheckUtils.assertParam(startDate, "startDate");
		MISCheckUtils.assertParam(startShift, "startShift");
		MISCheckUtils.assertParam(shifts, "shifts");
		MISCheckUtils.assertParam(lostShifts, "lostShifts");
		
		// make sure we have no time to prevent leading hour before 8h00
		startDate = MISDateUtils.removeTimeFromDate(startDate);
		PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	
            final List res = new ArrayList();
            // Times are offsets from midnight of startDate in eight-hour shifts, since adding n/24
            // to an Oracle date adds n hours. With startShift 1, shifts 6 and lostShifts 0, the
            // session runs from day+8h to day+56h, which is two days and eight hours later. The
            // preselect end is truncated to day+2, so the coarse day filter keeps the candidates
            // and the outer test compares exact hours.
            pst = connection.prepareStatement(FIND_CONFLICTS_STATEMENT);
            
            // The thirteen placeholders run in text order. 1 is the day used to preselect the
            // start, 2 to 5 build the preselect end day, 6 is the beamline and 7 the session to
            // skip. 8 and 9 give the exact start, and 10 to 13 the exact end. Moving any block of
            // the statement means renumbering these binds.
            PstUtils.setTimestamp(pst, 1, startDate);
            PstUtils.setTimestamp(pst, 2, startDate);
            PstUtils.setInt(pst, 3, startShift);
            PstUtils.setInt(pst, 4, shifts);
            PstUtils.setInt(pst, 5, lostShifts);
            PstUtils.setLong(pst, 6, beamlinePk);
            // The statement wraps this value in nvl(?, -1). With a null pk, the test "not PL_NO =
            // null" would be unknown and drop every row. The nvl lets an unsaved session be
            // compared against every session on the beamline.
            PstUtils.setLong(pst, 7, expSessionPk);
            PstUtils.setTimestamp(pst, 8, startDate);
            PstUtils.setInt(pst, 9, startShift);
            PstUtils.setTimestamp(pst, 10, startDate);
            PstUtils.setInt(pst, 11, startShift);
            PstUtils.setInt(pst, 12, shifts);
            PstUtils.setInt(pst, 13, lostShifts);
            
            // Intervals are treated as half-open. An existing session that ends exactly when the
            // new one starts, or starts exactly when it ends, is not reported, so back-to-back
            // bookings pass. Only active (PL_ETAT 'A'), undeleted sessions on the same instrument
            // are candidates.
            final ResultSet rs = pst.executeQuery();
            
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}
	
	/**
	 * <p>
	 * Finds what is needed to send an email to the user.
	 * The goal is to find sessions that have finished
	 * today and perhaps also yesterday.
	 * </p>
	 * 
	 * @param days the threshold of days between today and session ending.
     * @param categories the categories to consider. Must not be null or empty array
     * @param checkShiftwork if true, only the sessions which have a finalized shift-work sheet will be considered.
     * @param beamlineType the type of beamline to consider: 'all', 'crg' or 'user'.
     * @return Collection containing keys of the found experiment sessions.
	 * @throws SQLException 
	 */
	public Collection findFinishedForNotification(int days,
						final String[] categories,
						final boolean checkShiftwork,
						final String beamlineType) throws SQLException {
		
		MISCheckUtils.checkNumMin(days, 0, "days");
		MISCheckUtils.assertArrayParam(categories, "categories");
		MISCheckUtils.assertStringParam(beamlineType, "beamlineType");
		// The type is accepted in any case. The statement upper-cases it and compares it to 'ALL',
		// or to TYPEINSTR_CODE mapped so that 'CRG' stays CRG and every other code counts as USER.
		if ( "all".equalsIgnoreCase(beamlineType) ||
			"crg".equalsIgnoreCase(beamlineType) ||
			"user".equalsIgnoreCase(beamlineType) ) {
			// ok
		}
		else {
			throw new IllegalArgumentException("The beamline type is unkown: " + beamlineType);
		}
		
		PreparedStatement pst = null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	
        	final List res = new ArrayList();
        	
        	// LIMITDATE is SYSDATE minus days, and only sessions ending in the seven days before
        	// it are taken. For example, days=1 gives sessions that ended between eight days ago
        	// and one day ago, at the current time of day. Sessions already stamped with
        	// PL_SHIFT_NOTIF_DATE are skipped, so once that date is set, a session is not picked
        	// again.
        	final String sqlStatement = PstUtils.setInCondition(FIND_FINISHED_FOR_NOTIFICATION_STATEMENT,
        														categories,
        														"IN-CATEGORIES",
        														true);
            if ( LOG.isDebugEnabled() ) {
                LOG.debug("findFinishedForNotification: using sql-statement=" + sqlStatement);
            }

            pst = connection.prepareStatement(sqlStatement);
            
            // Binds follow the text. The day offset and the beamline type sit in the FROM-clause
            // inline views, so they come before the shift-work flag in the WHERE clause.
            PstUtils.setInt(pst, 1, new Integer(days));
            PstUtils.setString(pst, 2, beamlineType);
            PstUtils.setString(pst, 3, MISStringUtils.changeBool2String(new Boolean(checkShiftwork)));
        	
            final ResultSet rs = pst.executeQuery();
            
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}
	
	/**
	 * <p>
     * Finds by report, the primary keys of the matching experiment
     * sessions.
	 * </p>
     * 
     * @param reportPk a report pk
     * @return a list of matching exp-sessions.
	 * @throws SQLException 
	 */
	public Collection findByReport(final Long reportPk) throws SQLException {

		MISCheckUtils.assertParam(reportPk, "reportPk");
		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_BY_REPORT_STATEMENT);

        	// Only undeleted REPORT_PLANNING links count, and cancelled sessions are excluded.
        	PstUtils.setLong(pst, 1, reportPk);
        	
            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}

	
	/**
	 * <p>
	 * Finds by local contact, the primary keys of the matching experiment
     * sessions.
	 * </p>
	 * 
	 * @param scientistPk the pk of the scientist.
     * @param onlyInvited if true, only experiments with invited session will be selected.
     * @return Collection containing keys of the found experiment sessions.
	 * @throws SQLException 
	 */
	public Collection findByLocalContact(final Long scientistPk,boolean onlyInvited) throws SQLException {

		MISCheckUtils.assertParam(scientistPk, "scientistPk");
		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_BY_LOCAL_CONTACT_STATEMENT);

        	// Cancelled and deleted sessions are left out, as are those whose experiment or
        	// proposal is deleted.
        	PstUtils.setLong(pst, 1, scientistPk);
        	PstUtils.setString(pst, 2, onlyInvited ? "Y" : "N");
        	
            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}

	/**
	 * <p>
	 * Finds exp-sessions by participant and date.
	 * </p>
	 *
	 * @param scientistPk the participant's pk.
	 * @param startDate session must occur between start and end dates.
	 * @param endDate session must occur between start and end dates.
	 * @param onlyInvited whether to list only invited session or all sessions.
	 * @param showHiddenProposals whether to modify result by including hidden
	 * 	sessions (session for which the proposal has been hidden).
     * @return Collection containing keys of the found experiment sessions.
	 * @throws SQLException 
	 */
	public Collection findByParticipantAndDates(final Long scientistPk,
												final Date startDate,
												final Date endDate,
												final boolean onlyInvited,
												final boolean showHiddenProposals) throws SQLException {

		MISCheckUtils.assertParam(scientistPk, "scientistPk");
		MISCheckUtils.assertParam(startDate, "startDate");
		MISCheckUtils.assertParam(endDate, "endDate");
		
		PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(FIND_BY_PARTICIPANT_AND_DATES);

        	// The scientist is matched on the current replacement if one is set, otherwise on the
        	// original. Both dates are bound twice, so a session qualifies when its start or its
        	// end lies in the range, both bounds inclusive. A session that begins before the range
        	// and ends after it does not match.
        	PstUtils.setLong(pst, 1, scientistPk);
        	PstUtils.setTimestamp(pst, 2, MISDateUtils.removeTimeFromDate(startDate));
        	PstUtils.setTimestamp(pst, 3, MISDateUtils.removeTimeFromDate(endDate));
        	PstUtils.setTimestamp(pst, 4, MISDateUtils.removeTimeFromDate(startDate));
        	PstUtils.setTimestamp(pst, 5, MISDateUtils.removeTimeFromDate(endDate));
        	PstUtils.setString(pst, 6, onlyInvited ? "Y" : "N");
        	// Sessions of hidden proposals are included only when this binds to 'Y'.
        	PstUtils.setString(pst, 7, MISStringUtils.changeBool2String(showHiddenProposals));
        	
            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}

	
	/**
	 * <p>
	 * The following optional parameters may be used.
	 * <ul>
	 * <li>mainProposerPks: list of scientists that are main proposers.
	 * </li>
	 * <li>proposerPks: list of scientists that are proposer.
	 * </li>
	 * <li>beamlinePks: list of beamlines the session must use.
	 * </li>
	 * <li>categories: categories of the proposal requested.
	 * </li>
	 * <li>counterStarts: starting proposal's counters.
	 * </li>
	 * <li>counterEnds: finishing proposal's counters.
	 * </li>
	 * </ul>
	 * </p>
	 * 
	 * @param mainProposerPks main proposers pks.
	 * @param proposerPks proposers pks.
	 * @param showHiddenProposals states whether to show all sessions
	 * 	(including those for which the proposal has been hidden).
	 * @param beamlinePks beamline's pks.
	 * @param categories requested category codes (proposal).
	 * @param counterStarts starting proposal numbers.
	 * @param counterEnds finishing proposal numbers.
     * @return Collection containing keys of the found experiment sessions.
	 * @throws SQLException 
	 */
	public Collection findByComplexParams( final Long[] mainProposerPks,
											final Long[] proposerPks,
											final boolean showHiddenProposals,
											final Long[] beamlinePks,
											final String[] categories,
											final Integer[] counterStarts,
											final Integer[] counterEnds,
											final Date startDate,
											Date endDate,
											final String[] labCountryCodes,
											final Boolean reportReceived ) throws SQLException {

		final String sql = prepareComplexParamFinderStatement(mainProposerPks,
				proposerPks,
				showHiddenProposals,
				beamlinePks,
				categories,
				counterStarts,
				counterEnds,
				startDate,
				endDate,
				labCountryCodes,
				reportReceived);
		
	
		// Reached when every criterion was null or empty.
		if ( sql == null || sql.length() == 0 ) {
    		throw new SQLException("Query is empty since no conditions have been defined!");
    	}

		
		PreparedStatement pst = null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	// The statement is fully literal, so nothing is bound here.
        	pst = connection.prepareStatement(sql);
            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}


	
	/**
	 * <p>
	 * See description of findByComplexParams().
	 * <p/>
	 * Splits the work in small building-bloks and does an intersection of them.
	 * <p/>
	 * Assumes: categories, counterStarts & counterEnds have the same length
	 * 
	 * @param mainProposerPks
	 * @param proposerPks
	 * @param showHiddenProposals
	 * @param beamlinePks
	 * @param categories
	 * @param counterStarts
	 * @param counterEnds
	 * @return
	 * @throws SQLException
	 */
	String prepareComplexParamFinderStatement( final Long[] mainProposerPks,
									final Long[] proposerPks,
									final boolean showHiddenProposals,
									final Long[] beamlinePks,
									final String[] categories,
									final Integer[] counterStarts,
									final Integer[] counterEnds,
									final Date startDate,
									Date endDate,
									final String[] labCountryCodes,
									final Boolean reportReceived ) throws SQLException {
		
		// Each building block selects only pl_no, which lets the blocks be chained with INTERSECT.
		// A session is returned only when it meets every supplied criterion. All values are
		// written into the SQL text, so the result is executed without binds.
		StringBuffer sql = new StringBuffer();
    	if ( !MISArrayUtils.isNull(mainProposerPks) ) {
        	String tmpSql = PstUtils.setFixedParams(FIND_COMPLEX_BY_MPS_STATEMENT,
        											new Object[] { MISStringUtils.changeBool2String(showHiddenProposals) }
    												);
        	// The last argument to setInCondition is false for these Long key lists and true for
        	// the string lists (categories, country codes).
        	sql.append(PstUtils.setInCondition(tmpSql, mainProposerPks, "MPS-IN-CONDITION", false));
    	}
    	
    	if ( !MISArrayUtils.isNull(proposerPks) ) {
        	// The operator is added only once something precedes it, so whichever criterion comes
        	// first starts the statement without a leading INTERSECT.
        	if ( sql.length() > 0 ) {
        		sql.append(INTERSECT_STATEMENT);
        	}
        	
        	String tmpSql = PstUtils.setFixedParams(FIND_COMPLEX_BY_PROPOSERS_STATEMENT,
        											new Object[] { MISStringUtils.changeBool2String(showHiddenProposals) }
    												);
        	sql.append(PstUtils.setInCondition(tmpSql, proposerPks, "PROPOSER-IN-CONDITION", false));
    	}
    	
		if ( !MISArrayUtils.isNull(beamlinePks) ) {
        	if ( sql.length() > 0 ) {
        		sql.append(INTERSECT_STATEMENT);
        	}
        	sql.append(PstUtils.setInCondition(FIND_COMPLEX_BY_BEAMLINE_STATEMENT, beamlinePks, "BEAMLINE-IN-CONDITION", false));
		}
		
		// The category criterion applies only when all three arrays are given; with a null counter
		// array it is skipped. A null counter inside the arrays leaves that end of the range open,
		// because the block tests "myCntStart is null".
		if ( !MISArrayUtils.isNull(categories) && counterStarts != null && counterEnds != null ) {
			
			// Element i of the three arrays describes one category range. For example, categories
			// {"MA","CH"}, starts {1, null} and ends {100, null} mean MA 1..100 or any CH
			// proposal.
			if ( categories.length != counterStarts.length || categories.length != counterEnds.length ) {
				LOG.error("prepareComplexParamFinderStatement: category parameters have not the same length: categories=" + MISStringUtils.arrayToString(categories) + ", counterStarts=" + MISStringUtils.arrayToString(counterStarts) + ", counterEnds=" + MISStringUtils.arrayToString(counterEnds));
				throw new SQLException("Category parameters do not have the same length (category, counter start, counter end)!");
			}
			
        	if ( sql.length() > 0 ) {
        		sql.append(INTERSECT_STATEMENT);
        	}
        	
        	if ( categories.length == 1 ) {
            	sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_CATEG_CODE_AND_COUNTER_STATEMENT,
										    	new Object[] {
        										categories[0],
        										counterStarts[0],
        										counterEnds[0]
        										}
												));
        	}
        	else {
        		// Oracle gives UNION and INTERSECT equal precedence and evaluates them left to
        		// right, so the category alternatives are wrapped in parentheses. Without the
        		// parentheses, the earlier INTERSECT blocks would restrict only the first
        		// category, and the later categories would be unioned in unfiltered.
        		sql.append("( ");
        		for( int i=0; i<categories.length; i++ ) {
        			if ( i > 0 ) {
        				sql.append(UNION_STATEMENT);
        			}
                	sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_CATEG_CODE_AND_COUNTER_STATEMENT,
		        										new Object[] {
			        									categories[i],
			        									counterStarts[i],
			        									counterEnds[i]
		        										}
			        								));
        		}
        		sql.append(") ");
        	}
		}

		if ( startDate != null ) {
        	if ( sql.length() > 0 ) {
        		sql.append(INTERSECT_STATEMENT);
        	}
        	sql.append(PstUtils.setFixedParams(
        			FIND_COMPLEX_BY_START_DATE_STATEMENT,
        			new Date[] { MISDateUtils.removeTimeFromDate(startDate) },
        			false));
		}

		if ( endDate != null ) {
        	if ( sql.length() > 0 ) {
        		sql.append(INTERSECT_STATEMENT);
        	}
        	sql.append(PstUtils.setFixedParams(
        			FIND_COMPLEX_BY_END_DATE_STATEMENT,
        			new Date[] { MISDateUtils.removeTimeFromDate(endDate) },
        			false));
		}

		if ( !MISArrayUtils.isNull(labCountryCodes) ) {
        	if ( sql.length() > 0 ) {
        		sql.append(INTERSECT_STATEMENT);
        	}
        	// Countries are matched through the laboratory of a non-deleted proposer row. A
        	// session qualifies when any such proposer belongs to a lab in one of the listed
        	// countries.
        	sql.append(PstUtils.setInCondition(FIND_COMPLEX_BY_LAB_COUNTRY_STATEMENT,
        										labCountryCodes,
        										"COUNTRY-CODE-IN-CONDITION",
        										true));
		}
		
		if ( reportReceived != null ) {
        	if ( sql.length() > 0 ) {
        		sql.append(INTERSECT_STATEMENT);
        	}
        	// The outer join marks sessions without a non-deleted report as 'N'. The bound flag
        	// therefore selects sessions that have a report ('Y') or sessions that have none
        	// ('N').
        	sql.append(PstUtils.setFixedParams(FIND_COMPLEX_BY_REPORT_RECEIVED_STATEMENT,
        									new String[] { MISStringUtils.changeBool2String(reportReceived) }, true));
		}

		final String sqlString = sql.toString();
		if ( LOG.isDebugEnabled() ) {
			LOG.debug("prepareComplexParamFinderStatement: using sql=" + sqlString);
		}
		// An empty string comes back when no criterion was supplied; the public caller turns that
		// into an SQLException.
		return sqlString;
	}
	

	/**
	 * <p>
	 * Loads from the database an entry.
	 * </p>
	 * 
	 * @param pk instance identifier.
     * @return the requested entry or null if not found.
	 * @throws SQLException if operation fails.
	 */
	public ExpSessionVO load(final Long pk) throws SQLException {

		MISCheckUtils.assertParam(pk, "pk");
		
		PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        ExpSessionVO expSession = null;
        try {
        	// A row is returned only if its experiment and proposal are undeleted, and the session
        	// is either undeleted or both cancelled and deleted. In every other case null is
        	// returned.
        	pst = connection.prepareStatement(LOAD_STATEMENT);
            
            PstUtils.setLong(pst, 1, pk);

            final ResultSet rs = pst.executeQuery();
            if (rs.next()) {
                expSession = new ExpSessionVO();
                
                expSession.setPk(RsUtils.getLong(rs, "PL_NO"));
                expSession.setExperimentPk(RsUtils.getLong(rs, "PL_MES_NO"));
                expSession.setStartDate(RsUtils.getTimestamp(rs, "PL_DATE_DEB"));
                expSession.setEndDate(RsUtils.getTimestamp(rs, "PL_DATE_FIN"));
                expSession.setCancelled(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PL_ETAT"),
                												"O", "A"));
                expSession.setShifts(RsUtils.getInt(rs, "PL_SHIFTS"));
                expSession.setLostShifts(RsUtils.getInt(rs, "PL_PERDUS"));
                expSession.setStartShift(RsUtils.getInt(rs, "PL_NO_SHIFTS"));
                expSession.setComment(RsUtils.getString(rs, "PL_COM"));
                expSession.setReimbursedDays(RsUtils.getInt(rs, "PL_NO_REMB"));
                expSession.setFormASubmitted(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PL_FORMA")));
                expSession.setOpmodePk(RsUtils.getLong(rs, "PL_OPMODE_NO"));
                expSession.setOpmodeDate(RsUtils.getTimestamp(rs, "PL_OPMODE_DATE"));
                expSession.setOpmodeNotification(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PL_OPMODE_NOTIF")));
                expSession.setOpmodeFromSample(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PL_OPMODE_FROM_SMP")));
                expSession.setShiftNotificationDate(RsUtils.getTimestamp(rs, "PL_SHIFT_NOTIF_DATE"));
                expSession.setCancelComment(RsUtils.getString(rs, "PL_COMCANCEL"));
                expSession.setInvitationSentDate(RsUtils.getTimestamp(rs, "PL_INVITATION_SENT_DATE"));
                // PL_MODIFY_INVITATION_DATE is read here, but neither CREATE_STATEMENT nor
                // STORE_STATEMENT writes it.
                expSession.setLastModificationForInvitationDate(RsUtils.getTimestamp(rs, "PL_MODIFY_INVITATION_DATE"));
                expSession.setAformComment(RsUtils.getString(rs, "PL_AFORM_COMMENT"));
                expSession.setSubmittedAformComment(RsUtils.getString(rs, "PL_SUB_AFORM_COMMENT"));
                expSession.setTravelComment(RsUtils.getString(rs, "PL_TRAVEL_COMMENT"));
                expSession.setSubmittedTravelComment(RsUtils.getString(rs, "PL_SUB_TRAVEL_COMMENT"));
                expSession.setLastSubmissionDate(RsUtils.getTimestamp(rs, "PL_AFORM_SUBMISSION_DATE"));
                expSession.setLastSaveDate(RsUtils.getTimestamp(rs, "PL_AFORM_SAVE_DATE"));
                expSession.setRecTravelComment(RsUtils.getString(rs, "PL_REC_TRAVEL_COMMENT"));
                expSession.setRecTravelRequested(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PL_REC_TRAVEL_REQUEST")));
                expSession.setCancelTravelComment(RsUtils.getString(rs, "PL_TRAVEL_CANCEL_COMMENT"));
                expSession.setJointExperiment(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PL_JOINT_EXP")));
                // This reads int_version into the VO; store() sends it back at placeholder 27.
                VOMappingHelper.loadVersion(expSession, rs);
            }
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
        
        return expSession;
	}	

    /**
	 * <p>
	 * Store the data belonging to an entry in the database.
	 * </p>
	 * 
	 * @param expSession the entry to be stored.
	 * @throws SQLException if operation fails.
	 * @throws VOValidateException 
	 */
	public void store(final ExpSessionVO expSession) throws SQLException, VOValidateException {
    
		// Null is rejected first; the VO then validates itself in update mode before any
		// connection is taken.
		MISCheckUtils.assertParam(expSession, "expSession");
		
        // Checks the data of entity to be stored.
        checkAndCompleteData(expSession, false);
        
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(STORE_STATEMENT);
            
            PstUtils.setLong(pst, 1, expSession.getExperimentPk());
            PstUtils.setTimestamp(pst, 2, expSession.getStartDate());
            PstUtils.setTimestamp(pst, 3, expSession.getEndDate());
            PstUtils.setString(pst, 4, MISStringUtils.changeBool2String(expSession.getCancelled(),"O","A"));
            PstUtils.setInt(pst, 5, expSession.getShifts());
            PstUtils.setInt(pst, 6, expSession.getLostShifts());
            PstUtils.setInt(pst, 7, expSession.getStartShift());
            PstUtils.setString(pst, 8, expSession.getComment());
            PstUtils.setInt(pst, 9, expSession.getReimbursedDays());
            PstUtils.setString(pst, 10, MISStringUtils.changeTrue2Yes(expSession.getFormASubmitted()));
            PstUtils.setLong(pst, 11, expSession.getOpmodePk());
            PstUtils.setTimestamp(pst, 12, expSession.getOpmodeDate());
            PstUtils.setString(pst, 13, MISStringUtils.changeTrue2Yes(expSession.getOpmodeNotification()));
            PstUtils.setString(pst, 14, MISStringUtils.changeTrue2Yes(expSession.getOpmodeFromSample()));
            PstUtils.setTimestamp(pst, 15, expSession.getShiftNotificationDate());
            // Only UDM gets the application name here. DDM is set by sysdate in the statement, and
            // UCR and DCR keep their creation values.
            PstUtils.setString(pst, 16, MISApplicationProperties.getInstance().getProperty("app.name"));
            PstUtils.setString(pst, 17, expSession.getCancelComment());
            PstUtils.setTimestamp(pst, 18, expSession.getInvitationSentDate());
            PstUtils.setString(pst, 19, expSession.getAformComment());
            PstUtils.setString(pst, 20, expSession.getSubmittedAformComment());
            PstUtils.setString(pst, 21, MISBooleanUtils.booleanVal(expSession.getCancelled()) ? "Y" : null);
            PstUtils.setString(pst, 22, expSession.getTravelComment());
            PstUtils.setString(pst, 23, expSession.getSubmittedTravelComment());
            PstUtils.setString(pst, 24, expSession.getRecTravelComment());
            PstUtils.setInt(pst, 25, MISNumberUtils.changeBool2Number(expSession.getRecTravelRequested()));
            PstUtils.setString(pst, 26, expSession.getCancelTravelComment());
            // int_version fills placeholder 27, so the remaining binds follow it, with PL_NO last
            // at 31.
            VOMappingHelper.addVersionUpdate(pst, 27, expSession);
            PstUtils.setTimestamp(pst, 28, expSession.getLastSubmissionDate());
            PstUtils.setTimestamp(pst, 29, expSession.getLastSaveDate());
            PstUtils.setString(pst, 30, MISStringUtils.changeTrue2Yes(expSession.getJointExperiment()));
            PstUtils.setLong(pst, 31, expSession.getPk());
            
            final int updateCount = pst.executeUpdate();
            if (updateCount < 1) {
            	throw new SQLException("No rows have been updated");
            }
            // The VO's version counter is raised only after the update touched a row, so it stays
            // in step with what was written.
            expSession.incInternalVersionNo();

            if ( LOG.isDebugEnabled() ) {
                LOG.debug("storeExperiment: updated " + updateCount + " rows");
            }
        } catch ( SQLException e ) {
            // Any SQLException from preparing, binding or executing, including the no-row case, is
            // handed to this helper.
            VOMappingHelper.throwDetailedException(e);
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
		
	}
    
    /**
     * <p>
     * Adds a local contact to an experiment session.
     * </p>
     * 
     * @param expSessionPk pk of the experiment session.
     * @param localContactPk pk of the local contact, i.e. scientist.
     * @throws SQLException if operation fails.
     */
    public void addLocalContact(final Long expSessionPk, final Long localContactPk)
            throws SQLException {
    		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
    		MISCheckUtils.assertParam(localContactPk, "localContactPk");
    		
            PreparedStatement pst= null;
            final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
            try {
            	// This is an INSERT ... SELECT. The row is written only if the scientist is
            	// neither obsolete nor deleted, and the session, its experiment and its proposal
            	// are undeleted and the session is not cancelled. Otherwise the select yields
            	// nothing, zero rows are inserted and an SQLException follows. LC_NO comes from
            	// SEQ_LC_NO.
            	pst = connection.prepareStatement(ADD_LOCAL_CONTACT_STATEMENT);

                // Binds 1 and 2 are UCR and UDM. The scientist is bind 3 and the session bind 4,
                // in the order they appear in the WHERE clause.
                PstUtils.setString(pst, 1, MISApplicationProperties.getInstance().getProperty("app.name"));
                PstUtils.setString(pst, 2, MISApplicationProperties.getInstance().getProperty("app.name"));
                PstUtils.setLong(pst, 3, localContactPk);
                PstUtils.setLong(pst, 4, expSessionPk);

                if (pst.executeUpdate() < 1) {
                	throw new SQLException("No rows have been inserted");
                }
            } finally {
           	 DAOUtils.closeConnection(pst, connection);
            }
    }

    
    /**
     * <p>
     * Removes a local contact from an experiment session.
     * </p>
     * 
     * @param expSessionPk pk of the experiment session.
     * @param localContactPk pk of the local contact, i.e. scientist.
     * @throws SQLException
     */
    public void removeLocalContact(final Long expSessionPk, final Long localContactPk )
            throws SQLException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		MISCheckUtils.assertParam(localContactPk, "localContactPk");
    		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(REMOVE_LOCAL_CONTACT_STATEMENT);

            // The scientist is bound first and the session second, matching the statement. The
            // link is deleted physically, and the call throws if none existed. If duplicate links
            // exist, all of them are removed together.
            PstUtils.setLong(pst, 1, localContactPk);
            PstUtils.setLong(pst, 2, expSessionPk);

            if (pst.executeUpdate() < 1) {
            	throw new SQLException("No rows have been deleted");
            }
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
    }

	/**
	 * <p>
	 * Removes all samples for an experiment session, i.e. all sample-sheets.
	 * </p>
	 * 
	 * @param expSessionPk the exp-session pk.
	 * @param submited if true, the submitted samples are removed, otherwise the temporary ones.
	 * @throws SQLException a problem has occured.
	 */
	public void removeSampleSheetsOfExpSession(final Long expSessionPk,boolean submited) throws SQLException {
		
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");

        Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        PreparedStatement pst = null;
        try {
	        // true clears SAMPLE_PLANNING and false clears SAMPLE_PLANNING_TEMP, for this session
	        // only. Rows are deleted physically and no count is checked, so a session without
	        // samples passes.
	        if( submited )
	        {
	            pst = connection.prepareStatement(REMOVE_ALL_SAMPLES_OF_EXP_SESSION);		
	        }
	        else
	        {
	            pst = connection.prepareStatement(REMOVE_ALL_TEMP_SAMPLES_OF_EXP_SESSION);		        	
	        }
	        PstUtils.setLong(pst, 1,expSessionPk);
	
	        pst.execute();
	} finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}	


    /**
     * <p>
     * Removes all local contacts from an experiment session.
     * </p>
     * 
     * @param expSessionPk pk of the experiment session.
     * @throws SQLException if operation fails.
     */
    public void removeAllLocalContacts(final Long expSessionPk)
            throws SQLException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
    		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(REMOVE_ALL_LOCAL_CONTACTS_STATEMENT);

            PstUtils.setLong(pst, 1, expSessionPk);
            // There is no row-count check, so a session without local contacts is not an error.
            pst.executeUpdate();
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * <p>
     * Adds a report to an experiment session.
     * </p>
     * 
     * @param expSessionPk pk of the experiment session.
     * @param reportPk pk of the report.
     * @throws SQLException if operation fails.
     */
    public void addReport(final Long expSessionPk, final Long reportPk)
            throws SQLException {
    		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
    		MISCheckUtils.assertParam(reportPk, "reportPk");
    		
            PreparedStatement pst= null;
            final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
            try {
            	// This is also an INSERT ... SELECT: the report must not be obsolete, and the
            	// session must be undeleted and not cancelled. Otherwise zero rows are inserted
            	// and an SQLException follows.
            	pst = connection.prepareStatement(ADD_REPORT_STATEMENT);

                PstUtils.setString(pst, 1, MISApplicationProperties.getInstance().getProperty("app.name"));
                PstUtils.setString(pst, 2, MISApplicationProperties.getInstance().getProperty("app.name"));
                // The session is bound before the report here, the reverse of addLocalContact.
                PstUtils.setLong(pst, 3, expSessionPk);
                PstUtils.setLong(pst, 4, reportPk);

                if (pst.executeUpdate() < 1) {
                	throw new SQLException("No rows have been inserted");
                }
            } finally {
           	 DAOUtils.closeConnection(pst, connection);
            }
    }

    
    /**
     * <p>
     * Removes a report from an experiment session.
     * </p>
     * 
     * @param expSessionPk pk of the experiment session.
     * @param reportPk pk of the report.
     * @throws SQLException
     */
    public void removeReport(final Long expSessionPk, final Long reportPk )
            throws SQLException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		MISCheckUtils.assertParam(reportPk, "reportPk");
    		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	// Links are unlinked by setting REPPL_EFFACE 'Y', not by deleting them. The WHERE
        	// clause ignores the current flag, so removing an already removed link still counts
        	// one row and does not throw.
        	pst = connection.prepareStatement(REMOVE_REPORT_STATEMENT);

            PstUtils.setLong(pst, 1, expSessionPk);
            PstUtils.setLong(pst, 2, reportPk);

            if (pst.executeUpdate() < 1) {
            	throw new SQLException("No rows have been deleted");
            }
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
    }

    /**
     * <p>
     * Removes all reports from an experiment session.
     * </p>
     * 
     * @param expSessionPk pk of the experiment session.
     * @throws SQLException if operation fails.
     */
    public void removeAllReports(final Long expSessionPk)
            throws SQLException {
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
    		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(REMOVE_ALL_REPORTS_STATEMENT);

            PstUtils.setLong(pst, 1, expSessionPk);
            // Every link of the session is flagged, and zero rows is accepted.
            pst.executeUpdate();
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
    }

	/**
	 * <p>
	 * Checks and modifies the data of a VO.
	 * </p>
	 * 
	 * @param vo instance to be checked for validity.
	 * @param create a flag indicating whether this operation is for
	 * 		persisting a new instance into the database.
	 * @throws VOValidateException when a condition checked fails.
     */
    public void checkAndCompleteData(final ExpSessionVO vo, final boolean create) throws VOValidateException {
    	
		MISCheckUtils.assertParam(vo, "vo");
		
    	// Validation is delegated to the VO; create tells it whether a new row is about to be
    	// inserted.
    	vo.checkValues(create);
    }

    /**
	 * <p>
     * Checks whether the submitted AForm of the exp-session is out of date.
	 * </p>
	 * 
	 * @param expSessionPk the exp-session pk (key of planning table).
	 * @return whether the AForm is out of date.
     * @throws SQLException if operation fails.
	 */
    public boolean isSubmitedAFormOutOfDate( final Long expSessionPk ) throws SQLException {

    	MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
    	
		PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	pst = connection.prepareStatement(IS_AFORM_OUT_OF_DATE_STATEMENT);

            PstUtils.setLong(pst, 1, expSessionPk);
            
            final ResultSet resultSet = pst.executeQuery();
            
            // COUNT(*) always yields exactly one row, so the cursor is advanced without a check.
            // The AForm is out of date when it was saved after the last submission, or saved but
            // never submitted; for example, submitted at 10:00 and saved at 11:00 gives a count of
            // 1. An unknown pk gives 0, which reads as not out of date.
            resultSet.next();
            final Long count = RsUtils.getLong(resultSet, 1);
            if ( LOG.isDebugEnabled() ) {
                LOG.debug("isSubmitedAFormOutOfDate: Found count(*)=" + count);
            }

            return (count.longValue() != 0);
            
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
    }

	/**
	 * <p>
	 * Replaces a local contact by another one in all exp-sessions.
     * The new and old keys are the scientific-staff keys (SC_MAT).
	 * </p>
	 * 
	 * @param oldLCpk the previous main local contact
	 * @param newLCpk the new main local contact
     * @throws SQLException if operation fails.
	 */
    public void changeLocalContact( final Long oldLCpk, final Long newLCpk ) throws SQLException {

    	MISCheckUtils.assertParam(oldLCpk, "oldLCpk");
    	MISCheckUtils.assertParam(newLCpk, "newLCpk");
    	
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	// The new key is bind 1 and the old key bind 2. LC_SC_MAT is rewritten in every
        	// LOCAL_CONTACTS row of the old scientist, across all sessions including cancelled
        	// ones. Zero rows is not an error.
        	pst = connection.prepareStatement(LC_HAS_CHANGED);

        	PstUtils.setLong(pst, 1, newLCpk);
        	PstUtils.setLong(pst, 2, oldLCpk);
            
            final int updateCount = pst.executeUpdate();
            if ( LOG.isDebugEnabled() ) {
                LOG.debug("changeLocalContact: updated " + updateCount + " rows with oldLCpk=" + oldLCpk + " and newLCpk=" + newLCpk);
            }
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
    }
    
	/**
	 * <p>
     * Finds by experiment, the exp-sessions ordered by descending
     * start-date.
	 * </p>
     * 
	 * @param experimentPk the experiment pk.
     * @return a list of matching exp-sessions.
	 * @throws SQLException 
	 */
	public Collection findAllByExperiment(final Long experimentPk) throws SQLException {

		MISCheckUtils.assertParam(experimentPk, "experimentPk");
		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {
        	// Sessions that are both cancelled and deleted are included. Results come ordered by
        	// start date, newest first, with ties broken by end date descending.
        	pst = connection.prepareStatement(FIND_ALL_BY_EXPERIMENT_STATEMENT);

        	PstUtils.setLong(pst, 1, experimentPk);
        	
            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}
	
	
	
	/**
	 * <p>
	 * See description of findByComplexParams().
	 * </p>
	 * 
	 */
	public Collection findByComplexParams(	final Long scientistPk,
													final boolean showHiddenProposals,
													final String scientistRole,
													final Long beamLinePk,
													final String category,
													final String counterFrom,
													final String counterTo,
													final String submissionYear,
													final String yearComparator,
													boolean reportReceivedOnly) throws SQLException {

		// Only one primary criterion is used, checked in the order scientist, beamline, category,
		// submission year; once an earlier one is set, the later ones are ignored. Every block
		// selects pl_no plus the proposal code and counter, and both the INTERSECT and the final
		// ORDER BY rely on that shape.
		StringBuffer sql = new StringBuffer();
		
    	if ( scientistPk != null ) {
    		// scientistRole must be non-null whenever scientistPk is given. Roles are compared
    		// ignoring case: "MP" is main proposer, "P" proposer, "U" user, and anything else
    		// matches any proposal function.
    		if ( scientistRole.equalsIgnoreCase("MP") ){
    	        sql.append(PstUtils.setFixedParams(FIND_BY_MP_STATEMENT, new Object[] {scientistPk, scientistPk, MISStringUtils.changeBool2String(showHiddenProposals)}));
    		} else if ( scientistRole.equalsIgnoreCase("P") ){
    	        sql.append(PstUtils.setFixedParams(FIND_BY_PROPOSER_STATEMENT, new Object[] {scientistPk, scientistPk, MISStringUtils.changeBool2String(showHiddenProposals)}));
    		} else if ( scientistRole.equalsIgnoreCase("U") ){
    	        sql.append(PstUtils.setFixedParams(FIND_BY_USER_STATEMENT, new Object[] {scientistPk, scientistPk, MISStringUtils.changeBool2String(showHiddenProposals)}));
    		}else{
    			// any other role: match the scientist in any proposal function
    	        sql.append(PstUtils.setFixedParams(FIND_BY_SCIENTIST_STATEMENT, new Object[] {scientistPk, scientistPk, MISStringUtils.changeBool2String(showHiddenProposals)}));
    		}
    	} else if ( beamLinePk != null && beamLinePk > 0 ) {
            // A beamline pk of zero or less counts as not set.
            sql.append(PstUtils.setInCondition(FIND_BY_BL_STATEMENT, new Long[] {beamLinePk}, "BEAMLINE-IN-CONDITION", false));
    	} else if ( ! MISStringUtils.isEmpty(category) ) {
            // counterFrom and counterTo may be null to leave either end of the counter range open.
            sql.append(PstUtils.setFixedParams(FIND_BY_CATEG_CODE_AND_COUNTER_STATEMENT, new Object[] {category, counterFrom, counterTo}));
    	} else if ( ! MISStringUtils.isEmpty(submissionYear) ) {
            final Long year;
            try {
                // This SQL is built by concatenation, and parsing to a number ensures only digits
                // reach it. Surrounding blanks are trimmed first; anything non-numeric is reported
                // as an SQLException.
                year = Long.valueOf(submissionYear.trim());
            } catch ( NumberFormatException e ) {
                throw new SQLException("Invalid submission year: " + submissionYear);
            }
            // The appended text reads like "and  propos_year >= 15", and checkComparator limits
            // the operator to a fixed set.
            sql.append(FIND_COMPLEX_BY_PROPOSAL_YEAR_STATEMENT + checkComparator(yearComparator) + " " + year);
    	}
		
		// The flag is always true inside this branch, so the report block keeps only sessions that
		// have a non-deleted report.
		if ( reportReceivedOnly ) {
	    	if ( sql.length() > 0 ) {
	    		sql.append(INTERSECT_STATEMENT);
	    	}
	    	sql.append(PstUtils.setFixedParams(FIND_BY_REPORT_RECEIVED_STATEMENT,
					new String[] { MISStringUtils.changeBool2String(reportReceivedOnly) }, true));
		}

		if ( sql == null || sql.length() == 0 ) {
    		throw new SQLException("Query is empty since no conditions have been defined!");
    	}
		
        // This is appended after every set operator, so it orders the combined result. The column
        // names resolve because every block selects PROPOS_CATEG_CODE and PROPOS_CATEG_CPT.
        sql.append(ORDER_BY_PROPOSAL_STATEMENT);
		
		PreparedStatement pst = null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        String sqlString = sql.toString();
        try {
        	pst = connection.prepareStatement(sqlString);
            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	// JDBC matches column labels without regard to case, so the lower-case name finds
            	// PL_NO.
            	res.add(RsUtils.getLong(rs, "pl_no"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}


	
	
	/**
	 * <p>
	 *	Returns the given SQL comparison operator if it is a supported one.
	 * </p>
	 */
	private static String checkComparator(final String comparator) throws SQLException {
		// A null or blank comparator is rejected like any other unlisted string. Both "<>" and
		// "!=" are accepted because Oracle treats them alike.
		final String op = comparator == null ? "" : comparator.trim();
		if ( "=".equals(op) || "<".equals(op) || ">".equals(op) || "<=".equals(op)
				|| ">=".equals(op) || "<>".equals(op) || "!=".equals(op) ) {
			return op;
		}
		throw new SQLException("Unsupported year comparator: " + comparator);
	}


	/**
	 * <p>
	 *	Finds all sessions with the given color (different opmodes).
	 * 	Period is given by run-start-date and run-end-date.
	 * </p>
	 * 
     * @param runPk the pk of the run. Must not be null. Provides time limits.
     * @param colorPks the pks of the colors. Must not be null.
     * @return Collection containing keys of the found experiment sessions.
	 * @throws SQLException 
	 */
	public Collection findByRunAndProposalColor(final Long runPk,final Long[] colorPks) throws SQLException {

		MISCheckUtils.assertParam(runPk, "runPk");
		MISCheckUtils.assertParam(colorPks, "colorPks");
		
        PreparedStatement pst= null;
        final Connection connection = DAOUtils.getEnvDBConnection("jdbc/SMIS-DS");
        try {

        	// Colour pks are written into the IN list first. The run pk then replaces the one
        	// remaining question mark, so the statement runs without binds. Unlike the other run
        	// finders there is no five-day margin: a session must start and end within the run's
        	// own dates.
        	String sqlString = PstUtils.setInCondition(FIND_BY_RUN_AND_PROPOSAL_COLOR_STATEMENT, colorPks, "COLORS", false);

        	// set fixed params, i.e. run pk instead of question-marks
        	sqlString = PstUtils.setFixedParams(sqlString,new Long[]{runPk});
        	pst = connection.prepareStatement(sqlString);

            final ResultSet rs = pst.executeQuery();
            final List res = new ArrayList();
            if (!rs.next()) {
                return res;
            }
            while (!rs.isAfterLast()) {
            	res.add(RsUtils.getLong(rs, "PL_NO"));
                rs.next();
            }
            return res;
        } finally {
       	 DAOUtils.closeConnection(pst, connection);
        }
	}


}
