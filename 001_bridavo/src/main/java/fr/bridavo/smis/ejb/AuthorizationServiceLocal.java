package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionVO;

import javax.ejb.FinderException;

public interface AuthorizationServiceLocal extends javax.ejb.EJBLocalObject {
	/**
	 * Assert user has right to modify experiment
	 */
	public void checkUserRightToChangeExperiment(Long experimentPk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to modify exp. session
	 */
	public void checkUserRightToChangeExpSession(Long expSessionPk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Test if the user can manage a form
	 */
	public void checkUserRightToManageAForm(ExpSessionVO expSession) throws AccessDeniedException;

	/**
	 * Assert user has right to manage safety trainings
	 */
	public void checkUserRightToManageSafetyTrainings() throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to manage work permit
	 */
	public void checkUserRightToManageWorkPermits() throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to manage prevention plans
	 */
	public void checkUserRightToManagePreventionPlans() throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to approve work permits
	 */
	public boolean hasUserRightToApproveWorkPermits();

	/**
	 * Assert user is member of "Safety Manager" role
	 */
	public void checkUserIsSafetyManager() throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user is member of "WPPP Manager" role
	 */
	public void checkUserIsWPPPManager() throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user is member of "Safety Color Manager" role
	 */
	public void checkUserIsSafetySessionColorManager() throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to plan experiment on beamline
	 */
	public void checkUserRightToPlanExperimentOnBeamline(Long experimentPk, Long beamlinePk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to modify beamline schedule
	 */
	public void checkUserRightToModifyBeamlineSchedule(Long beamlinePk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Get info if the user is registered as the scheduler on a beamline
	 */
	public boolean isUserSchedulerOnBeamline(Long beamlinePk) throws javax.ejb.FinderException;

	/**
	 * Assert user has right to change in-house experiment
	 */
	public void checkUserRightToChangeInhouseExperiment(Long experimentPk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to plan in-house experiment on beamline
	 */
	public void checkUserRightToPlanInhouseExperimentOnBeamline(Long experimentPk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to modify proposal
	 */
	public void checkUserRightToModifyProposal(Long proposalPk, Long expSessionPk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to modify proposal submission
	 */
	public void checkUserRightToModifyProposalSubmission(Long proposalPk, Long expSessionPk, Long submissionPk)
			throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to modify proposal participant
	 */
	public void checkUserRightToModifyProposalParticipant(Long participantPk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to modify user publication
	 */
	public void checkUserRightToModifyUserPublication(Long publicationPk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to create or modify sample sheet
	 */
	public void checkUserRightToCreateOrModifySampleSheet(Long proposalPk, Long sampleSheetPk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to create proposal comment
	 */
	public void checkUserRightToCreateProposalComment() throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to modify scientist
	 */
	public void checkUserRightToModifyScientist(Long scientistPk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to modify temp. scientist
	 */
	public void checkUserRightToModifyTempScientist(Long scientistPk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to create report
	 */
	public void checkUserRightToCreateReport(Long proposalPk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to modify report
	 */
	public void checkUserRightToModifyReport(Long reportPk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to create a BAG report.<br>
	 * Check is based on the physical role BAG.
	 */
	public void checkUserRightToCreateBAGReport(Long proposalPk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to update a BAG report.<br>
	 * Check is based on the physical role BAG.
	 */
	public void checkUserRightToUpdateBAGReport(Long reportPk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to remove a BAG report.<br>
	 * Check is based on the physical role BAG.
	 */
	public void checkUserRightToRemoveBAGReport(Long reportPk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to add or remove an exp. session participant
	 */
	public void checkUserRightToAddOrModifyExpSessionParticipant(Long expSessionPk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user is allowed to change administrative data
	 */
	public void checkUserRightToChangeAdminData() throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Get info if user is a member of the admin group of the MIS.
	 */
	public boolean isUserAdmin() throws javax.ejb.FinderException;

	/**
	 * Get info if user is a member of the batch group of the MIS.
	 */
	public boolean isUserBatch() throws javax.ejb.FinderException;

	/**
	 * Get info if user is allowance for the statistics of the MIS.
	 */
	public boolean isUserAllowedStatistics() throws javax.ejb.FinderException;

	/**
	 * Test if the user is a member of the personnel administrators group
	 */
	public boolean isUserPersonnelAdmin() throws FinderException;

	/**
	 * Get info if user is a member of the scheduler group of the MIS and the
	 * user is registered as a scheduler on a beamline.
	 */
	public boolean isUserScheduler(Long beamlinePk, Long userPk) throws javax.ejb.FinderException;

	/**
	 * Check if user is a member of a given experiment session
	 */
	public boolean isUserParticipant(Long experimentSessionPk, Long userPk) throws javax.ejb.FinderException;

	/**
	 * Check if user is a member of the WPPP Admin group
	 */
	public boolean isUserWPPPAdmin() throws FinderException;

	/**
	 * Assert user is a member of one of the MIS user group given the id
	 * 
	 * <pre>
	 * 
	 * @throws
	 *             if the user does not belong to any of the given user groups
	 * </pre>
	 */
	public void checkUserRightThroughList(String listIds) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to modify an object on that is done based on the
	 * list that has to be found from the given object's primary key and the
	 * given ares of the facility. If the primary key points to a null list the
	 * right is given is it is the permissive approach.
	 */
	public void checkUserRightThroughList(Long pkForList, String area) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to modify an object on that is done based on the
	 * list that has to be found from the given object's primary key and the
	 * area of the MIS. If the primary key points to a null list the right is
	 * given is it is the permissive approach.
	 */
	public void checkUserRightThroughList(Long pkForList) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to modify an object given a list of list ids or
	 * null to check the given list id.
	 * 
	 * @throws
	 *             if the user does not belong to any of the given user groups,
	 *             security exception if the security isn't turned off and a
	 *             delegation is defined on each list
	 */
	public void checkUserRightThroughLists(String listIds[]) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to modify an object given a list of list ids or
	 * the primary key of the object.
	 * 
	 * @throws
	 *             if the user does not belong to any of the given user groups,
	 *             security exception if the security isn't turned off and a
	 *             delegation is defined on each list
	 */
	public void checkUserRightThroughLists(Long pkForDel, String listIds[]) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to modify an object given a list of role names for
	 * a given list.
	 */
	public void checkUserRightThroughRoles(String roleNames[]) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user is a member of a role regardless of the lists and list
	 * delegations
	 */
	public void checkUserRightThroughRole(String role) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user has right to change real time data
	 */
	public void checkUserRightToChangeRTData() throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * assert that the user can see a form
	 */
	public void checkUserRightToReadBmfsgForm(Long formPk) throws AccessDeniedException;

	/**
	 * Assert user can create a form
	 */
	public void checkUserRightToCreateBmfsgForm(Long formPk) throws AccessDeniedException;

	/**
	 * Assert user can update a form
	 */
	public void checkUserRightToModifyBmfsgForm(Long formPk) throws AccessDeniedException;

	/**
	 * Assert user can delete a form
	 */
	public void checkUserRightToRemoveBmfsgForm(Long formPk) throws AccessDeniedException;

	/**
	 * Lookup problems surface as FinderException. getUserPk, just below, declares no checked
	 * exception in this view.
	 */
	public java.lang.String[] getRolesForUser() throws javax.ejb.FinderException;

	/**
	 * get the primary key of the user in the User table. This primary key can
	 * be ejb if the container is not able to translate the caller principal
	 * into a valid primary key
	 */
	public Long getUserPk();

	/**
	 * Get if user is a member of the superadmin group of the MIS
	 */
	public boolean isUserSuperAdmin() throws FinderException;

	/**
	 * @return true if the user is a member of the group with the given name
	 */
	public boolean isUserMember(String groupName) throws FinderException;

	/**
	 * Get if user specified by its pk is super admin
	 */
	public boolean checkUserIsSuperAdmin(Long me) throws FinderException;

	/**
	 * Assert user is allowed to grade proposal with safety comment
	 */
	public void checkUserRightToGradeProposal() throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user is allowed to take preliminary comment from
	 */
	public void checkUserRightToPrelimCommentProposal() throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user is allowed to assign graders
	 */
	public void checkUserRightsToAssignGrader() throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user is allowed to see RC comment from
	 */
	public void checkUserRightsToSeeRCdecision(Long proposalpk) throws fr.bridavo.smis.ejb.AccessDeniedException, FinderException;

	/**
	 * Assert user is allowed to see RC decisions
	 */
	public void checkUserRightsToSeeRCdecision() throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user is allowed to take RC comment from
	 */
	public void checkUserRightsToTakeRCdecision(Long proposalpk) throws fr.bridavo.smis.ejb.AccessDeniedException, FinderException;

	/**
	 * Get info if user is allowed to take RC decision
	 */
	public Boolean hasUserRightsToTakeRCdecision(Long proposalpk) throws FinderException;

	/**
	 * Assert user is allowed to see User List Statistics
	 */
	public void checkUserRightsForUserListStat() throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user is allowed to search proposal and proposal's gradings
	 */
	public void checkUserRightsToFindGradings() throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user is allowed to select beamline for proposal
	 */
	public void checkUserRightsToSelectBeamlineForProposal() throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Get info if user is allowed to connect as
	 */
	public boolean hasUserRightToConnectAs(Long proposalPk) throws fr.bridavo.smis.ejb.AccessDeniedException;

	/**
	 * Assert user is allowed to store data to AFSRI
	 */
	public void checkUserRightToStoreAfsriData() throws fr.bridavo.smis.ejb.AccessDeniedException;

}
