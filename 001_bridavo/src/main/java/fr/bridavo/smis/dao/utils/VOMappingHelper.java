/*
 * Maps JDBC result set rows onto the SMIS value objects and supports optimistic locking through an
 * internal version column. Each build method reads the current row of a ResultSet that the caller
 * has already positioned. It pulls columns by fixed names through RsUtils and turns flag columns
 * into Boolean objects through MISStringUtils or MISNumberUtils. The version helpers work as a
 * set: SQL text is extended with the int_version fragments, addVersionUpdate binds the object's
 * version to the update placeholder, loadVersion reads it back after a select, and
 * throwDetailedException turns the database error that signals a version clash into a
 * ConcurrentModificationException. Apart from the shared logger, no state is kept between calls.
 */
package fr.bridavo.smis.dao.utils;

import fr.bridavo.db.PstUtils;
import fr.bridavo.db.RsUtils;
import fr.bridavo.smis.dao.ProposalParticipantDAO;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.CountryVO;
import fr.bridavo.smis.vos.ExpSessionInfoLightVO;
import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.LaboratoryVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.SMISValueObject;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISNumberUtils;
import fr.bridavo.utils.MISStringUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;

import org.apache.log4j.Logger;

/**
 * Holds only static helpers that work solely on their arguments, so callers need no instance or
 * setup.
 */
public final class VOMappingHelper {
	/**
	 * Used only by throwDetailedException, to record the original SQLException before it is
	 * replaced.
	 */
	private static final Logger LOG = Logger.getLogger(VOMappingHelper.class);
	
	/**
	 * Shared by the two SQL fragments below and by loadVersion, so the select, the update and the
	 * read all name the same column.
	 */
	public static final String INTERNAL_VERSION_COL_NAME = "int_version";
	/**
	 * Appended to an UPDATE's SET list; it starts with a comma, so it must follow at least one
	 * other assignment. Its single placeholder is the one addVersionUpdate binds, e.g. for "SET a
	 * = ?, b = ?" plus this fragment the version goes at index 3.
	 */
	public static final String INTERNAL_VERSION_COL_UPDATE = ", " + INTERNAL_VERSION_COL_NAME + " = ?";
	/**
	 * Appended to a select list so that loadVersion can find the column; like the update fragment
	 * it begins with a comma and must follow another column.
	 */
	public static final String INTERNAL_VERSION_COL_LOAD = ", " + INTERNAL_VERSION_COL_NAME;
	
	/**
	 * Compared with SQLException.getErrorCode() in throwDetailedException; any other code from the
	 * database is rethrown unchanged.
	 */
	public static final int INTERNAL_VERSION_ERROR_CODE = 20001;
	
	/**
	 * Prefix of the ConcurrentModificationException message; the database's own message is
	 * appended after the trailing dash.
	 */
	public static final String INTERNAL_VERSION_ERROR_MSG = "Cannot store data since it has been modified by someone else in the meantime!!!  " +
			" -   DB message: ";
	
	/**
	 * Binds the value object's current version number at the given parameter index. The index must
	 * match the position of the placeholder added by INTERNAL_VERSION_COL_UPDATE, counting every
	 * earlier ? from 1.
	 */
	public static final void addVersionUpdate(PreparedStatement pst, int index, SMISValueObject vo) throws SQLException
	{
		PstUtils.setLong(pst, index, vo.getInternalVersionNo());
	}
	
	/**
	 * Copies the int_version column of the current row into the value object. The query must have
	 * selected that column, for instance through INTERNAL_VERSION_COL_LOAD, so the object carries
	 * the right version when it is later written back with addVersionUpdate.
	 */
	public static final void loadVersion(SMISValueObject vo, ResultSet rs) throws SQLException
	{
		vo.setInternalVersionNo(RsUtils.getLong(rs, INTERNAL_VERSION_COL_NAME));
	}
	
	/**
	 * Never returns normally because both branches throw, so a caller can use it as the last
	 * statement of its catch block.
	 */
	public static final void throwDetailedException(SQLException e) throws ConcurrentModificationException, SQLException
	{
		// The error code alone decides the outcome: code 20001 becomes a
		// ConcurrentModificationException, and any other code leaves e to be thrown as it is.
		if (e.getErrorCode() == INTERNAL_VERSION_ERROR_CODE)
		{
			// Logged here because the new exception is built from the message text only, without e
			// as its cause, so the SQL error's stack trace would otherwise be lost.
			LOG.error("Caught SQLException indicating a version mismatch -> throwing ConcurrentModificationException", e);
			throw new ConcurrentModificationException(INTERNAL_VERSION_ERROR_MSG + e.getMessage());
		}
		else
		{
			// Rethrowing the same instance keeps its stack trace, SQL state and error code for the
			// caller.
			throw e;
		}
	}
	
	/**
	 * Builds a participant's visit record for one experiment session from PROPOSCVISIT_ columns.
	 * PROPOSCVISIT_PROPOSC_NO and PROPOSCVISIT_PL_NO hold the keys that buildProposalParticipant
	 * and buildExpSession read from PROPOSC_NO and PL_NO.
	 */
	public static final ExpSessionTempParticipantVO buildExpSessionTempParticipant(ResultSet rs) throws SQLException
	{
		ExpSessionTempParticipantVO expSessionTempParticipantVO = new ExpSessionTempParticipantVO();
		expSessionTempParticipantVO.setPk(RsUtils.getLong(rs, "PROPOSCVISIT_NO"));
		expSessionTempParticipantVO.setProposalParticipantPk(RsUtils.getLong(rs, "PROPOSCVISIT_PROPOSC_NO"));
		expSessionTempParticipantVO.setExpSessionPk(RsUtils.getLong(rs, "PROPOSCVISIT_PL_NO"));
		expSessionTempParticipantVO.setArrival(RsUtils.getTimestamp(rs, "PROPOSCVISIT_ARRIVAL"));
		expSessionTempParticipantVO.setDeparture(RsUtils.getTimestamp(rs, "PROPOSCVISIT_DEPARTURE"));
		// Most flags here are numeric columns and go through MISNumberUtils.toBooleanObj; only the
		// airport form flag is a text column and uses MISStringUtils instead.
		expSessionTempParticipantVO.setReimbursed(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_REIMBURSED")));
		expSessionTempParticipantVO.setCantineCard(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_CCARD")));
  		expSessionTempParticipantVO.setGuesthouse(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_GUESTHOUSE")));
		expSessionTempParticipantVO.setPrepared2Share(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_PREPSHARE")));
		expSessionTempParticipantVO.setUseTravelOffice(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_TRAVELOFF")));
		expSessionTempParticipantVO.setHasBadge(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_BADGE")));
		expSessionTempParticipantVO.setOnSite(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_SITE")));
		expSessionTempParticipantVO.setRoomKind(RsUtils.getString(rs, "PROPOSCVISIT_ROOM_KIND"));
		// Converted with the explicit pair "Y" and "N", unlike the one-argument toBooleanObj calls
		// elsewhere in this class.
		expSessionTempParticipantVO.setAirportForm(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOSCVISIT_AIRPORT_FORM"), "Y", "N"));
		expSessionTempParticipantVO.setRemoteUser(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_IS_REMOTE_USER")));
   		expSessionTempParticipantVO.setStandardCertificateOk(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_STD_CERTIF_OK")));
		expSessionTempParticipantVO.setRemoteCertificateOk(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PROPOSCVISIT_RM_CERTIF_OK")));
		return expSessionTempParticipantVO;
	}
	
	/**
	 * Maps one experiment session row from its PL_ columns. The row must already be current,
	 * meaning the caller has called rs.next(), because JDBC getters read only the cursor's row.
	 * buildExpSessionComplex repeats this same mapping, so a column change made here has to be
	 * made there as well.
	 */
	public static final ExpSessionVO buildExpSession(ResultSet rs) throws SQLException
	{
		ExpSessionVO expSession = new ExpSessionVO();
		expSession.setPk(RsUtils.getLong(rs, "PL_NO"));
		expSession.setExperimentPk(RsUtils.getLong(rs, "PL_MES_NO"));
		expSession.setStartDate(RsUtils.getTimestamp(rs, "PL_DATE_DEB"));
		expSession.setEndDate(RsUtils.getTimestamp(rs, "PL_DATE_FIN"));
		// PL_ETAT is converted with the explicit flag pair "O" and "A". buildExpSessionInfoLight
		// and buildExpSessionComplex pass the same pair, so all three read cancellation the same
		// way.
		expSession.setCancelled(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PL_ETAT"), "O", "A"));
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
		expSession.setLastModificationForInvitationDate(RsUtils.getTimestamp(rs, "PL_MODIFY_INVITATION_DATE"));
		expSession.setAformComment(RsUtils.getString(rs, "PL_AFORM_COMMENT"));
		expSession.setSubmittedAformComment(RsUtils.getString(rs, "PL_SUB_AFORM_COMMENT"));
		expSession.setTravelComment(RsUtils.getString(rs, "PL_TRAVEL_COMMENT"));
		expSession.setSubmittedTravelComment(RsUtils.getString(rs, "PL_SUB_TRAVEL_COMMENT"));
		expSession.setLastSubmissionDate(RsUtils.getTimestamp(rs, "PL_AFORM_SUBMISSION_DATE"));
		expSession.setLastSaveDate(RsUtils.getTimestamp(rs, "PL_AFORM_SAVE_DATE"));
		expSession.setRecTravelComment(RsUtils.getString(rs, "PL_REC_TRAVEL_COMMENT"));
		// This flag column is numeric, unlike the other session flags, which is why MISNumberUtils
		// is used here.
		expSession.setRecTravelRequested(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PL_REC_TRAVEL_REQUEST")));
		expSession.setJointExperiment(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PL_JOINT_EXP")));
		return expSession;
	}
	
	/**
	 * Builds a lighter session view from a joined row. Besides PL_ columns it needs the PROPOS_
	 * and PROPSBM_ proposal columns, the SC_ columns of the local contact and INSTR_NOM, so the
	 * query must return all of these column names.
	 */
	public static final ExpSessionInfoLightVO buildExpSessionInfoLight(ResultSet rs) throws SQLException
	{
		ExpSessionInfoLightVO expSession = new ExpSessionInfoLightVO();
		expSession.setPk(RsUtils.getLong(rs, "PL_NO"));
		expSession.setExperimentPk(RsUtils.getLong(rs, "PL_MES_NO"));
		expSession.setProposalPk(RsUtils.getLong(rs, "PROPOS_NO"));
		expSession.setCategCode(RsUtils.getString(rs, "PROPOS_CATEG_CODE"));
		expSession.setCategCounter(RsUtils.getInt(rs, "PROPOS_CATEG_CPT"));
		expSession.setProposalTitle(RsUtils.getString(rs, "PROPOS_TIT1"));
		expSession.setProposalType(RsUtils.getInt(rs, "PROPSBM_TYPE_PROPOSAL"));
		expSession.setProposalGroup(RsUtils.getInt(rs, "PROPSBM_EXPGROUP_NO"));
		expSession.setStartDate(RsUtils.getTimestamp(rs, "PL_DATE_DEB"));
		expSession.setEndDate(RsUtils.getTimestamp(rs, "PL_DATE_FIN"));
		expSession.setCancelled(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PL_ETAT"), "O", "A"));
		expSession.setShifts(RsUtils.getInt(rs, "PL_SHIFTS"));
		expSession.setStartShift(RsUtils.getInt(rs, "PL_NO_SHIFTS"));
		expSession.setComment(RsUtils.getString(rs, "PL_COM"));
		// The SC_ columns are read here into local contact fields, while buildScientist reads the
		// same names into a ScientistVO, so the same column names serve either mapping.
		expSession.setLocalContactPk(RsUtils.getLong(rs, "SC_MAT"));
		expSession.setLocalContactName(RsUtils.getString(rs, "SC_NOM"));
		expSession.setLocalContactFirstName(RsUtils.getString(rs, "SC_PRENOM"));
		expSession.setLocalContactTitle(RsUtils.getString(rs, "SC_TITRE"));
		expSession.setLocalContactEmail(RsUtils.getString(rs, "SC_BIT"));
		expSession.setBeamlineName(RsUtils.getString(rs, "INSTR_NOM"));
		expSession.setJointExperiment(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PL_JOINT_EXP")));
		return expSession;
	}
	
	/**
	 * Builds a proposal participant and adjusts three values on the way: a sentinel proposal key,
	 * a main proposer who is not marked as proposer, and a missing current scientist key.
	 */
	public static final ProposalParticipantVO buildProposalParticipant(ResultSet rs) throws SQLException
	{
		ProposalParticipantVO proposalParticipant = new ProposalParticipantVO();
		proposalParticipant.setPk(RsUtils.getLong(rs, "PROPOSC_NO"));
		proposalParticipant.setScientistPk(RsUtils.getLong(rs, "PROPOSC_SC_MAT"));
		proposalParticipant.setProposalPk(RsUtils.getLong(rs, "PROPOSC_PROPOS_NO"));
		// A proposal key equal to ProposalParticipantDAO.PROPOSAL_PK_FOR_NO_PROPOSAL is replaced
		// by null. A null column also stays null, because equals is called on the constant rather
		// than on the value.
		if (ProposalParticipantDAO.PROPOSAL_PK_FOR_NO_PROPOSAL.equals(proposalParticipant.getProposalPk()))
		{
			proposalParticipant.setProposalPk(null);
		}
		proposalParticipant.setProposalSubmissionPk(RsUtils.getLong(rs, "PROPOSC_PROPSBM_NO"));
		// Each role flag is tested against its own single letter ("P", "L", "U", "C"); the lab
		// responsible flag instead takes what ProposalParticipantDAO.getLabResponsibleFlags()
		// returns.
		proposalParticipant.setProposer(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOSC_PROPOSER"), "P"));
		proposalParticipant.setMainProposer(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOSC_LETTER"), "L"));
		// Being main proposer forces the proposer flag: if PROPOSC_LETTER gives TRUE and
		// PROPOSC_PROPOSER gives FALSE, the proposer flag ends as TRUE. A null proposer flag is
		// left null, since Boolean.FALSE.equals(null) is false.
		if (Boolean.TRUE.equals(proposalParticipant.getMainProposer()) && Boolean.FALSE.equals(proposalParticipant.getProposer()))
		{
			proposalParticipant.setProposer(Boolean.TRUE);
		}
		proposalParticipant.setLabResponsible(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOSC_RESP_LABO"), ProposalParticipantDAO.getLabResponsibleFlags()));
		proposalParticipant.setUser(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOSC_USER"), "U"));
		proposalParticipant.setContact(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOSC_CONTACT"), "C"));
		proposalParticipant.setLabPk(RsUtils.getLong(rs, "PROPOSC_LABO_NO"));
		// When the current scientist column is null, the participant's own scientist key is used
		// instead. For example, PROPOSC_SC_MAT 42 with a null PROPOSC_CURRENT_SC_MAT gives current
		// scientist 42, while 57 in that column gives 57.
		Long currentPk = RsUtils.getLong(rs, "PROPOSC_CURRENT_SC_MAT");
		proposalParticipant.setCurrentScientistPk(currentPk != null ? currentPk : proposalParticipant.getScientistPk());
		return proposalParticipant;
	}
	
	/**
	 * Maps one scientist row from SC_ columns, including SC_PASS and the personal and bank
	 * columns. Values are copied without conversion, except the obsolete flag.
	 */
	public static final ScientistVO buildScientist(ResultSet rs) throws SQLException
	{
		ScientistVO scientist = new ScientistVO();
		scientist.setPk(RsUtils.getLong(rs, "SC_MAT"));
		scientist.setName(RsUtils.getString(rs, "SC_NOM"));
		scientist.setFirstName(RsUtils.getString(rs, "SC_PRENOM"));
		scientist.setTitle(RsUtils.getString(rs, "SC_TITRE"));
		scientist.setPassword(RsUtils.getString(rs, "SC_PASS"));
		// Address lines are packed in fixed order into a five-element array, so index i always
		// holds SC_AD(i+1), whether or not that column is null.
		scientist.setAddress(new String[] {RsUtils.getString(rs, "SC_AD1"), RsUtils.getString(rs, "SC_AD2"), RsUtils.getString(rs, "SC_AD3"), RsUtils.getString(rs, "SC_AD4"), RsUtils.getString(rs, "SC_AD5") } );
		scientist.setBuilding(RsUtils.getString(rs, "SC_BATIMENT"));
		scientist.setRoom(RsUtils.getString(rs, "SC_PIECE"));
		// Phone numbers follow the same pattern with four slots: SC_TEL first, then SC_TEL2 to
		// SC_TEL4.
		scientist.setTel(new String[] {RsUtils.getString(rs, "SC_TEL"), RsUtils.getString(rs, "SC_TEL2"), RsUtils.getString(rs, "SC_TEL3"), RsUtils.getString(rs, "SC_TEL4") } );
		scientist.setEmail(RsUtils.getString(rs, "SC_BIT"));
		scientist.setFax(RsUtils.getString(rs, "SC_FAX"));
		scientist.setEmployerPk(RsUtils.getLong(rs, "SC_EMP_NO"));
		scientist.setCountryCode(RsUtils.getString(rs, "SC_PAYS_CODE"));
		scientist.setObsolete(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "SC_OBSOLETE")));
		scientist.setCreationDate(RsUtils.getTimestamp(rs,"SC_DATE_CREAT"));
		scientist.setRealName(RsUtils.getString(rs, "SC_NOMREEL"));
		scientist.setRealFirstName(RsUtils.getString(rs, "SC_PRENOMREEL"));
		scientist.setLabName(RsUtils.getString(rs, "SC_LABO_NOM"));
		scientist.setNationalityCountry( RsUtils.getString(rs, "SC_NATIVE_PAYS"));
		scientist.setStaffNo(RsUtils.getLong(rs, "SC_INT_MAT"));
     	scientist.setDivision(RsUtils.getString(rs, "SC_DIVISION"));
     	scientist.setFunction(RsUtils.getString(rs, "SC_FUNCTION"));
     	scientist.setMailstop(RsUtils.getString(rs, "SC_MAILSTOP"));
     	scientist.setSex(RsUtils.getString(rs, "SC_SEX"));
     	scientist.setBirthdate(RsUtils.getTimestamp(rs, "SC_BIRTHDATE"));
     	scientist.setScientificBackground(RsUtils.getString(rs, "SC_SCI_BCKGRD"));
     	scientist.setPersonalEmail(RsUtils.getString(rs, "SC_PERS_EMAIL"));
     	scientist.setPersonalAddress(RsUtils.getString(rs, "SC_PERS_AD"));
     	scientist.setPersonalAddressTown(RsUtils.getString(rs, "SC_PERS_AD_TOWN"));
     	scientist.setPersonalAddressCountry(RsUtils.getString(rs, "SC_PERS_AD_COUNTRY"));
     	scientist.setPersonalAddressZipCode(RsUtils.getString(rs, "SC_PERS_AD_ZIP"));
     	scientist.setBankAccountName(RsUtils.getString(rs, "SC_BANK_ACCOUNT_NAME"));
     	scientist.setBankName(RsUtils.getString(rs, "SC_BANK_NAME"));
     	scientist.setBankBIC(RsUtils.getString(rs, "SC_BANK_BIC"));
     	scientist.setBankIBAN(RsUtils.getString(rs, "SC_BANK_IBAN"));
     	scientist.setBankAddress(RsUtils.getString(rs, "SC_BANK_AD"));
       	scientist.setSafetyTrainingDate(RsUtils.getTimestamp(rs, "SC_SAFETY_TRAINING"));
       	scientist.setDeclarationDate(RsUtils.getTimestamp(rs, "SC_DECLARATION_DATE"));
       	scientist.setPersonalDataCheckDate(RsUtils.getTimestamp(rs, "SC_PERS_CHECK_DATE"));
       	scientist.setBankPostalCode(RsUtils.getString(rs, "SC_BANK_POSTAL_CODE"));
       	scientist.setBankCountry(RsUtils.getString(rs, "SC_BANK_COUNTRY"));
       	scientist.setBankTown(RsUtils.getString(rs, "SC_BANK_TOWN"));
       	scientist.setPleiadeId(RsUtils.getString(rs, "SC_PLEIADE_MAT"));
       	// SC_PERS_IS_CHECKED is kept as a number, not turned into a Boolean like SC_OBSOLETE.
       	scientist.setPersBankStatus(RsUtils.getLong(rs, "SC_PERS_IS_CHECKED"));
        scientist.setPlaceOfBirth(RsUtils.getString(rs, "SC_PLACE_OF_BIRTH"));
       	scientist.setFmisImportDate(RsUtils.getTimestamp(rs, "SC_FMIS_IMPORT"));
       	scientist.setFmisComment(RsUtils.getString(rs, "SC_FMIS_COMMENT"));
		return scientist;
	}
	
	/**
	 * Maps a laboratory row. LAB_AD_COUNTRY is read twice and fills both the address country and
	 * the country code with the same value.
	 */
	public static final LaboratoryVO buildLaboratory(ResultSet rs) throws SQLException
	{
		LaboratoryVO vo = new LaboratoryVO();
		vo.setPk(RsUtils.getLong(rs, "LABO_NO"));
		vo.setLabInstName(RsUtils.getString(rs, "LAB_INSTITUTE_NAME"));
		vo.setAddressDepartment(RsUtils.getString(rs, "LAB_AD_DPT"));
		vo.setAddressCedex(RsUtils.getString(rs, "LAB_AD_CEDEX"));
		vo.setAddressCountry(RsUtils.getString(rs, "LAB_AD_COUNTRY"));
		vo.setAddressLine1(RsUtils.getString(rs, "LAB_AD_L1"));
		vo.setAddressLine2(RsUtils.getString(rs, "LAB_AD_L2"));
		vo.setAddressLine3(RsUtils.getString(rs, "LAB_AD_L3"));
		vo.setAddressPostCode(RsUtils.getString(rs, "LAB_AD_POBOX"));
		vo.setAddressTown(RsUtils.getString(rs, "LAB_AD_CITY"));
		vo.setCountryCode(RsUtils.getString(rs, "LAB_AD_COUNTRY"));
		vo.setObsolete(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "LABO_OBSOLETE")));
		// Unlike every other timestamp in this class, the creation date passes through
		// MISDateUtils.removeTimeFromDate before it is stored.
		vo.setCreationDate(MISDateUtils.removeTimeFromDate(RsUtils.getTimestamp(rs, "LABO_DATE_CREATE")));
		vo.setType(RsUtils.getString(rs, "LABO_TYPE"));
		vo.setTel(RsUtils.getString(rs, "LABO_TEL"));
		vo.setFax(RsUtils.getString(rs, "LABO_FAX"));
		return vo;
	}
	
	/**
	 * Reads country columns whose names all start with prefix, so a row holding several countries
	 * can be mapped once per prefix; e.g. prefix "N_" reads N_ORIGINE_CODE and N_ISO_CODE. A null
	 * prefix would be concatenated as the text null.
	 */
	public static final CountryVO buildCountry(ResultSet rs, String prefix) throws SQLException
	{
		CountryVO vo = new CountryVO();
		// The key here is a code string, not a number as in the other builders.
		vo.setPk(RsUtils.getString(rs, prefix + "ORIGINE_CODE"));
		vo.setName(RsUtils.getString(rs, prefix + "ORIGINE_NOM"));
		vo.setMemberOfILL(MISStringUtils.toBooleanObj(RsUtils.getString(rs, prefix + "ORIGINE_MEMBRE_ILL")));
		vo.setMemberOfESRF(MISStringUtils.toBooleanObj(RsUtils.getString(rs, prefix + "ORIGINE_MEMBRE_ESRF")));
		vo.setMemberOfEU(MISStringUtils.toBooleanObj(RsUtils.getString(rs, prefix + "ORIGINE_EU")));
		vo.setIsoCode(RsUtils.getString(rs, prefix + "ISO_CODE"));
		return vo;
	}
	
	/**
	 * Maps an experiment row from MES_ columns. The result holds only the keys of its proposal and
	 * beamline, not the linked objects that buildExpSessionComplex attaches.
	 */
	public static final ExperimentVO buildExperiment(ResultSet rs) throws SQLException
	{
		ExperimentVO experiment = new ExperimentVO();
		experiment.setPk(RsUtils.getLong(rs, "MES_NO"));
		experiment.setProposalPk(RsUtils.getLong(rs, "MES_PROPOS_NO"));
		experiment.setBeamlinePk(RsUtils.getLong(rs, "MES_INSTR_NO"));
		experiment.setRequestedShifts(RsUtils.getInt(rs, "MES_UNI_DEM"));
		experiment.setAllocatedShifts(RsUtils.getInt(rs, "MES_UNI_ALL"));
		// MES_UNI_STAT is stored through a setter of the same name, with no conversion.
		experiment.setMES_UNI_STAT(RsUtils.getInt(rs, "MES_UNI_STAT"));
		experiment.setProvisionalAllocatedShifts(RsUtils.getInt(rs, "MES_UNI_ALL_PR"));
		experiment.setExperimentYear(RsUtils.getInt(rs, "MES_YEAR"));
		experiment.setExperimentMonth(RsUtils.getInt(rs, "MES_MOIS"));
		experiment.setAutomaticCreation(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "MES_AUTOMATIC_CREATION")));
		return experiment;
	}
	
	/**
	 * Maps a proposal row. Besides the PROPOS_ columns it also reads REP_DATE_REC, so the query
	 * must return that column too.
	 */
	public static final ProposalVO buildProposal(ResultSet rs) throws SQLException
	{
		ProposalVO proposal = new ProposalVO();
		proposal.setPk(RsUtils.getLong(rs, "PROPOS_NO"));
		proposal.setProposalShortYear(RsUtils.getInt(rs, "PROPOS_AN"));
		proposal.setProposalMonth(RsUtils.getInt(rs, "PROPOS_MOIS"));
		proposal.setCategoryPk(RsUtils.getLong(rs, "PROPOS_CATEG_NO"));
		proposal.setCategoryCode(RsUtils.getString(rs, "PROPOS_CATEG_CODE"));
		proposal.setCategoryCounter(RsUtils.getInt(rs, "PROPOS_CATEG_CPT"));
		proposal.setPropos_no_con(RsUtils.getLong(rs, "PROPOS_NO_CON"));
		proposal.setPropos_no_res(RsUtils.getLong(rs, "PROPOS_NO_RES"));
		// Title lines go into a five-element array in order PROPOS_TIT1 to PROPOS_TIT5;
		// buildExpSessionInfoLight reads only PROPOS_TIT1 as its title.
		proposal.setTitle(new String[] { RsUtils.getString(rs, "PROPOS_TIT1"), RsUtils.getString(rs, "PROPOS_TIT2"), RsUtils.getString(rs, "PROPOS_TIT3"), RsUtils.getString(rs, "PROPOS_TIT4"), RsUtils.getString(rs, "PROPOS_TIT5")});
		proposal.setReport(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOS_RAPPORT")));
		proposal.setLongterm(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOS_LONGTERM")));
		proposal.setReportDate(RsUtils.getTimestamp(rs, "REP_DATE_REC"));
		proposal.setOperationMode(RsUtils.getInt(rs, "PROPOS_OPMODE"));
		proposal.setBag(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOS_BAG")));
		proposal.setProposalSubmissionPk(RsUtils.getLong(rs, "PROPOS_PROPSBM_NO"));
		proposal.setProposalYear(RsUtils.getInt(rs, "PROPOS_YEAR"));
		proposal.setBAGGroup(RsUtils.getInt(rs, "PROPOS_BAG_GROUP"));
		proposal.setOperationModeDate(RsUtils.getTimestamp(rs, "PROPOS_OPMODE_DATE"));
		proposal.setInitPwd(RsUtils.getString(rs, "PROPOS_INITPWD"));
		return proposal;
	}
	
	/**
	 * Maps a beamline row from INSTR_ columns, turning the four flag columns into Boolean objects
	 * and copying the rest unchanged.
	 */
	public static final BeamlineVO buildBeamline(ResultSet rs) throws SQLException
	{
		BeamlineVO beamline = new BeamlineVO();
		beamline.setPk(RsUtils.getLong(rs, "INSTR_NO"));
		beamline.setName(RsUtils.getString(rs, "INSTR_NOM"));
		beamline.setDescription( RsUtils.getString(rs, "INSTR_LIB"));
		beamline.setReviewCommitteePk( RsUtils.getLong(rs, "INSTR_RC_NO"));
	    beamline.setTypePk( RsUtils.getLong(rs, "INSTR_TYPE_NO"));
	    beamline.setAdminGroupPk( RsUtils.getLong(rs, "INSTR_GROUPADM_NO"));
	    beamline.setObsolete( MISStringUtils.toBooleanObj(RsUtils.getString(rs, "INSTR_OBSOLETE")));
	    beamline.setPassword( RsUtils.getString(rs, "INSTR_PASS"));;
	    beamline.setClosedForPublic( MISStringUtils.toBooleanObj(RsUtils.getString(rs, "INSTR_NOT_PUBLIC")));
	    beamline.setLongTerm( MISStringUtils.toBooleanObj(RsUtils.getString(rs, "INSTR_LT")));
	    beamline.setMxNonBag( MISStringUtils.toBooleanObj(RsUtils.getString(rs, "INSTR_MXNONBAG")));
		return beamline;
	}
	
	/**
	 * Builds a session plus a partial experiment graph from one joined row. The session gets the
	 * full mapping of buildExpSession, while the attached proposal gets only five fields and the
	 * beamline only two.
	 */
	public static final ExpSessionVO buildExpSessionComplex(ResultSet rs) throws SQLException
	{
		ExpSessionVO expSession = new ExpSessionVO();
		ProposalVO proposalVO = new ProposalVO();
		ExperimentVO experimentVO = new ExperimentVO();
		BeamlineVO beamlineVO = new BeamlineVO();

		expSession.setPk(RsUtils.getLong(rs, "PL_NO"));
		expSession.setExperimentPk(RsUtils.getLong(rs, "PL_MES_NO"));
		expSession.setStartDate(RsUtils.getTimestamp(rs, "PL_DATE_DEB"));
		expSession.setEndDate(RsUtils.getTimestamp(rs, "PL_DATE_FIN"));
		expSession.setCancelled(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PL_ETAT"), "O", "A"));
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
		expSession.setLastModificationForInvitationDate(RsUtils.getTimestamp(rs, "PL_MODIFY_INVITATION_DATE"));
		expSession.setAformComment(RsUtils.getString(rs, "PL_AFORM_COMMENT"));
		expSession.setSubmittedAformComment(RsUtils.getString(rs, "PL_SUB_AFORM_COMMENT"));
		expSession.setTravelComment(RsUtils.getString(rs, "PL_TRAVEL_COMMENT"));
		expSession.setSubmittedTravelComment(RsUtils.getString(rs, "PL_SUB_TRAVEL_COMMENT"));
		expSession.setLastSubmissionDate(RsUtils.getTimestamp(rs, "PL_AFORM_SUBMISSION_DATE"));
		expSession.setLastSaveDate(RsUtils.getTimestamp(rs, "PL_AFORM_SAVE_DATE"));
		expSession.setRecTravelComment(RsUtils.getString(rs, "PL_REC_TRAVEL_COMMENT"));
		expSession.setRecTravelRequested(MISNumberUtils.toBooleanObj(RsUtils.getInt(rs, "PL_REC_TRAVEL_REQUEST")));
		expSession.setJointExperiment(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PL_JOINT_EXP")));

		// Only the key, category code and counter, and the long term and bag flags are read, so
		// every other ProposalVO field keeps whatever the constructor gives it.
		proposalVO.setPk(RsUtils.getLong(rs, "PROPOS_NO"));
		proposalVO.setCategoryCode(RsUtils.getString(rs, "PROPOS_CATEG_CODE"));
		proposalVO.setCategoryCounter(RsUtils.getInt(rs, "PROPOS_CATEG_CPT"));
		proposalVO.setLongterm(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOS_LONGTERM")));
		proposalVO.setBag(MISStringUtils.toBooleanObj(RsUtils.getString(rs, "PROPOS_BAG")));
		
		beamlineVO.setPk(RsUtils.getLong(rs, "INSTR_NO"));
		beamlineVO.setName(RsUtils.getString(rs, "INSTR_NOM"));

		// The experiment's key comes from the session's PL_MES_NO value rather than from a MES_NO
		// column, so the query need not select any MES_ columns. No other experiment field is
		// filled.
		experimentVO.setPk(expSession.getExperimentPk());
		experimentVO.setProposalVO(proposalVO);
		experimentVO.setBeamlineVO(beamlineVO);
		// The proposal and beamline built above are reachable from the returned session only
		// through this experiment object.
		expSession.setExperimentVO(experimentVO);
		
		return expSession;
	}
	
}
