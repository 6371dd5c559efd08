package fr.bridavo.smis.ejb;

import fr.bridavo.smis.vos.ExpSessionVO;

import java.rmi.RemoteException;

import javax.ejb.FinderException;

/**
 * Remote view of the authorization service. Every call may also fail with RemoteException, and
 * arguments such as ExpSessionVO are passed by value, as in any EJB remote call. Methods named
 * check* signal refusal by throwing AccessDeniedException and return normally when the right is
 * held; is* and has* methods answer with a value instead. The prefix is not a reliable guide.
 * checkUserIsSuperAdmin returns a boolean and declares no AccessDeniedException, while
 * hasUserRightToConnectAs both returns a boolean and declares AccessDeniedException.
 * hasUserRightsToTakeRCdecision returns a boxed Boolean, so unboxing a null result would throw
 * NullPointerException. checkUserRightThroughList is overloaded on String and Long, so a call with
 * a bare null literal does not compile; cast it to pick an overload.
 * checkUserRightsToSeeRCdecision exists with and without a proposal key, and only the keyed form
 * declares FinderException. The two checkUserRightThroughLists methods differ only by the leading
 * Long key.
 */
public interface AuthorizationService extends javax.ejb.EJBObject {
	/**
	 * Assert user has right to modify experiment
	 */
	public void checkUserRightToChangeExperiment(Long experimentPk) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to modify exp. session
	 */
	public void checkUserRightToChangeExpSession(Long expSessionPk) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * test if the user can manage an exp session
	 */
	public void checkUserRightToManageAForm(ExpSessionVO expSession) throws AccessDeniedException, RemoteException;

	/**
	 * Assert user has right to manage safety trainings
	 */
	public void checkUserRightToManageSafetyTrainings() throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to manage work permits
	 */
	public void checkUserRightToManageWorkPermits() throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to manage prevention plans
	 */
	public void checkUserRightToManagePreventionPlans() throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to approve work permits
	 */
	public boolean hasUserRightToApproveWorkPermits() throws java.rmi.RemoteException;

	/**
	 * Assert user is member of "Safety Manager" role
	 */
	public void checkUserIsSafetyManager() throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user is member of "WPPP Manager" role
	 */
	public void checkUserIsWPPPManager() throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user is member of "Safety Color Manager" role
	 */
	public void checkUserIsSafetySessionColorManager() throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to plan experiment on beamline
	 */
	public void checkUserRightToPlanExperimentOnBeamline(Long experimentPk, Long beamlinePk) throws AccessDeniedException,
			java.rmi.RemoteException;

	/**
	 * Assert user has right to modify beamline schedule
	 */
	public void checkUserRightToModifyBeamlineSchedule(Long beamlinePk) throws AccessDeniedException, RemoteException;

	/**
	 * Get info if the user is registered as the scheduler on a beamline
	 */
	public boolean isUserSchedulerOnBeamline(Long beamlinePk) throws javax.ejb.FinderException, java.rmi.RemoteException;

	/**
	 * Assert user has right to change in-house experiment
	 */
	public void checkUserRightToChangeInhouseExperiment(Long experimentPk) throws AccessDeniedException, RemoteException;

	/**
	 * Assert user has right to plan in-house experiment on beamline
	 */
	public void checkUserRightToPlanInhouseExperimentOnBeamline(Long experimentPk) throws AccessDeniedException,
			java.rmi.RemoteException;

	/**
	 * Assert user has right to modify proposal
	 */
	public void checkUserRightToModifyProposal(Long proposalPk, Long expSessionPk) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to modify proposal submission
	 */
	public void checkUserRightToModifyProposalSubmission(Long proposalPk, Long expSessionPk, Long submissionPk) throws AccessDeniedException,
			java.rmi.RemoteException;

	/**
	 * Assert user has right to modify proposal participant
	 */
	public void checkUserRightToModifyProposalParticipant(Long participantPk) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to modify user publication
	 */
	public void checkUserRightToModifyUserPublication(Long publicationPk) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to create or modify sample sheet
	 */
	public void checkUserRightToCreateOrModifySampleSheet(Long proposalFk, Long sampleSheetPk) throws AccessDeniedException,
			java.rmi.RemoteException;

	/**
	 * Assert user has right to create proposal comment
	 */
	public void checkUserRightToCreateProposalComment() throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to modify scientist
	 */
	public void checkUserRightToModifyScientist(Long scientistPk) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to modify temp. scientist
	 */
	public void checkUserRightToModifyTempScientist(Long scientistPk) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to create report
	 */
	public void checkUserRightToCreateReport(Long proposalPk) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to modify report
	 */
	public void checkUserRightToModifyReport(Long reportPk) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to create a BAG report.<br>
	 * Check is based on the physical role BAG.
	 */
	public void checkUserRightToCreateBAGReport(Long proposalPk) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to update a BAG report.<br>
	 * Check is based on the physical role BAG.
	 */
	public void checkUserRightToUpdateBAGReport(Long reportPk) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to remove a BAG report.<br>
	 * Check is based on the physical role BAG.
	 */
	public void checkUserRightToRemoveBAGReport(Long reportPk) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to add or remove an exp. session participant
	 */
	public void checkUserRightToAddOrModifyExpSessionParticipant(Long expSessionPk) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user is allowed to change administrative data
	 */
	public void checkUserRightToChangeAdminData() throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Get info if user is a member of the admin group of the MIS.
	 */
	public boolean isUserAdmin() throws FinderException, java.rmi.RemoteException;

	/**
	 * Get info if user is a member of the batch group of the MIS.
	 */
	public boolean isUserBatch() throws FinderException, java.rmi.RemoteException;

	/**
	 * Get info if user is allowance for the statistics of the MIS.
	 */
	public boolean isUserAllowedStatistics() throws FinderException, java.rmi.RemoteException;

	/**
	 * Test if the user is a member of the personnel administrators group
	 */
	public boolean isUserPersonnelAdmin() throws FinderException, RemoteException;

	/**
	 * Get info if user is a member of the scheduler group of the MIS and the
	 * user is registered as a scheduler on a beamline.
	 */
	public boolean isUserScheduler(Long beamlinePk, Long userPk) throws FinderException, java.rmi.RemoteException;

	/**
	 * Check if user is a member of a given experiment session
	 */
	public boolean isUserParticipant(Long experimentSessionPk, Long userPk) throws FinderException, java.rmi.RemoteException;

	/**
	 * Check if user is a member of the WPPP Admin group
	 */
	public boolean isUserWPPPAdmin() throws FinderException, java.rmi.RemoteException;

	/**
	 * Assert user is a member of one of the MIS user group given the id
	 * 
	 * <pre>
	 * 
	 * @throws
	 *             if the user does not belong to any of the given user groups
	 * </pre>
	 */
	public void checkUserRightThroughList(String listIds) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to modify an object on that is done based on the
	 * list that has to be found from the given object's primary key and the
	 * given ares of the facility. If the primary key points to a null list the
	 * right is given is it is the permissive approach.
	 */
	public void checkUserRightThroughList(Long pkForList, String area) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to modify an object on that is done based on the
	 * list that has to be found from the given object's primary key and the
	 * area of the MIS. If the primary key points to a null list the right is
	 * given is it is the permissive approach.
	 */
	public void checkUserRightThroughList(Long pkForList) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to modify an object given a list of list ids or
	 * null to check the given list id.
	 * 
	 * @throws
	 *             if the user does not belong to any of the given user groups,
	 *             security exception if the security isn't turned off and a
	 *             delegation is defined on each list
	 */
	public void checkUserRightThroughLists(String listIds[]) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to modify an object given a list of list ids or
	 * the primary key of the object.
	 * 
	 * @throws
	 *             if the user does not belong to any of the given user groups,
	 *             security exception if the security isn't turned off and a
	 *             delegation is defined on each list
	 */
	public void checkUserRightThroughLists(Long pkForDel, String listIds[]) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to modify an object given a list of role names for
	 * a given list.
	 */
	public void checkUserRightThroughRoles(String roleNames[]) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user is a member of a role regardless of the lists and list
	 * delegations
	 */
	public void checkUserRightThroughRole(String role) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user has right to change real time data
	 */
	public void checkUserRightToChangeRTData() throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * assert that the user can see a form
	 */
	public void checkUserRightToReadBmfsgForm(Long formPk) throws AccessDeniedException, RemoteException;

	/**
	 * Assert user can create a form
	 */
	public void checkUserRightToCreateBmfsgForm(Long formPk) throws AccessDeniedException, RemoteException;

	/**
	 * Assert user can update a form
	 */
	public void checkUserRightToModifyBmfsgForm(Long formPk) throws AccessDeniedException, RemoteException;

	/**
	 * Assert user can delete a form
	 */
	public void checkUserRightToRemoveBmfsgForm(Long formPk) throws AccessDeniedException, RemoteException;

	/**
	 * This takes no user argument. Lookup problems surface as FinderException, not as
	 * AccessDeniedException.
	 */
	public java.lang.String[] getRolesForUser() throws javax.ejb.FinderException, java.rmi.RemoteException;

	/**
	 * get the primary key of the user in the User table. This primary key can
	 * be ejb if the container is not able to translate the caller principal
	 * into a valid primary key
	 */
	public Long getUserPk() throws RemoteException;

	/**
	 * Get if user is a member of the superadmin group of the MIS
	 */
	public boolean isUserSuperAdmin() throws FinderException, RemoteException;

	/**
	 * @return true if the user is a member of the group with the given name
	 */
	public boolean isUserMember(String groupName) throws FinderException, RemoteException;

	/**
	 * Get if user specified by its pk is super admin
	 */
	public boolean checkUserIsSuperAdmin(Long me) throws FinderException, RemoteException;

	/**
	 * Assert user is allowed to grade proposal with safety comment
	 */
	public void checkUserRightToGradeProposal() throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user is allowed to take preliminary comment from
	 */
	public void checkUserRightToPrelimCommentProposal() throws java.rmi.RemoteException, AccessDeniedException;

	/**
	 * Assert user is allowed to assign graders
	 */
	public void checkUserRightsToAssignGrader() throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user is allowed to see RC comment from
	 */
	public void checkUserRightsToSeeRCdecision(Long proposalPk) throws AccessDeniedException, FinderException, RemoteException;

	/**
	 * Assert user is allowed to see RC decisions
	 */
	public void checkUserRightsToSeeRCdecision() throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user is allowed to take RC comment from
	 */
	public void checkUserRightsToTakeRCdecision(Long proposalpk) throws AccessDeniedException, FinderException, java.rmi.RemoteException;

	/**
	 * Get info if user is allowed to take RC decision
	 */
	public Boolean hasUserRightsToTakeRCdecision(Long proposalpk) throws FinderException, java.rmi.RemoteException;

	/**
	 * Assert user is allowed to see User List Statistics
	 */
	public void checkUserRightsForUserListStat() throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user is allowed to search proposal and proposal's gradings
	 */
	public void checkUserRightsToFindGradings() throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user is allowed to select Beamline for proposal
	 */
	public void checkUserRightsToSelectBeamlineForProposal() throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Get info if user is allowed to connect as
	 */
	public boolean hasUserRightToConnectAs(Long number) throws AccessDeniedException, java.rmi.RemoteException;

	/**
	 * Assert user is allowed to store data to AFSRI
	 */
	public void checkUserRightToStoreAfsriData() throws AccessDeniedException, java.rmi.RemoteException;

}
