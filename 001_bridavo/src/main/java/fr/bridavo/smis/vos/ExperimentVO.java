/*
 * Holds one experiment: its links by key to a proposal and a beamline with the loaded objects
 * alongside, its period as a year and a month, its requested, allocated, provisional and planned
 * shift counts, and the sessions run for it. Besides the accessors it only validates before create
 * or store, checking the key, both link keys and the non-negativity of three shift counts.
 * ExpSessionVO.checkUserMainProposer reads proposalVO from here to reach the proposal
 * participants.
 */
package fr.bridavo.smis.vos;


public class ExperimentVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Integer allocatedShifts;
	private Boolean automaticCreation;
	private Long beamlinePk;
	private BeamlineVO beamlineVO;
	private Integer experimentMonth;
	private Integer experimentYear;
	private Integer MES_UNI_STAT;
	private Long pk;
	private Long proposalPk;
	/**
	 * Needed, with its participants, by ExpSessionVO.checkUserMainProposer; while it is null that
	 * check returns false.
	 */
	private ProposalVO proposalVO;
	private Integer provisionalAllocatedShifts;
	private Integer requestedShifts;
	/**
	 * Each ExpSessionVO can also hold its ExperimentVO, so when both sides are loaded the objects
	 * refer to each other.
	 */
	private ExpSessionVO[] sessions;
	/**
	 * Not checked by checkValues, unlike requestedShifts, allocatedShifts and
	 * provisionalAllocatedShifts.
	 */
	private Integer plannedShifts;

	public ExperimentVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		// All checks share this one exception object and throwIfErrors runs last; experimentYear,
		// experimentMonth, MES_UNI_STAT and the loaded objects are not checked here.
		VOValidateException e = VOValidateException.getStdMsgException();
		checkPk(e, create, this.pk);
		checkRequired(e, "proposalPk", this.proposalPk);
		checkRequired(e, "beamlinePk", this.beamlinePk);
		// The shift counts go through checkNotNegative only, not checkRequired.
		checkNotNegative(e, "requestedShifts", this.requestedShifts);
		checkNotNegative(e, "allocatedShifts", this.allocatedShifts);
		checkNotNegative(e, "provisionalAllocatedShifts", this.provisionalAllocatedShifts);
		throwIfErrors(e);
	}

	public Integer getAllocatedShifts() {
		return this.allocatedShifts;
	}

	public void setAllocatedShifts(Integer allocatedShifts) {
		this.allocatedShifts = allocatedShifts;
	}

	public Boolean getAutomaticCreation() {
		return this.automaticCreation;
	}

	public void setAutomaticCreation(Boolean automaticCreation) {
		this.automaticCreation = automaticCreation;
	}

	public Long getBeamlinePk() {
		return this.beamlinePk;
	}

	public void setBeamlinePk(Long beamlinePk) {
		this.beamlinePk = beamlinePk;
	}

	public BeamlineVO getBeamlineVO() {
		return this.beamlineVO;
	}

	public void setBeamlineVO(BeamlineVO beamlineVO) {
		this.beamlineVO = beamlineVO;
	}

	public Integer getExperimentMonth() {
		return this.experimentMonth;
	}

	public void setExperimentMonth(Integer experimentMonth) {
		this.experimentMonth = experimentMonth;
	}

	public Integer getExperimentYear() {
		return this.experimentYear;
	}

	public void setExperimentYear(Integer experimentYear) {
		this.experimentYear = experimentYear;
	}

	public Integer getMES_UNI_STAT() {
		return this.MES_UNI_STAT;
	}

	public void setMES_UNI_STAT(Integer MES_UNI_STAT) {
		this.MES_UNI_STAT = MES_UNI_STAT;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Long getProposalPk() {
		return this.proposalPk;
	}

	public void setProposalPk(Long proposalPk) {
		this.proposalPk = proposalPk;
	}

	public ProposalVO getProposalVO() {
		return this.proposalVO;
	}

	public void setProposalVO(ProposalVO proposalVO) {
		this.proposalVO = proposalVO;
	}

	public Integer getProvisionalAllocatedShifts() {
		return this.provisionalAllocatedShifts;
	}

	public void setProvisionalAllocatedShifts(Integer provisionalAllocatedShifts) {
		this.provisionalAllocatedShifts = provisionalAllocatedShifts;
	}

	public Integer getRequestedShifts() {
		return this.requestedShifts;
	}

	public void setRequestedShifts(Integer requestedShifts) {
		this.requestedShifts = requestedShifts;
	}

	public ExpSessionVO[] getSessions() {
		return this.sessions;
	}

	public void setSessions(ExpSessionVO[] sessions) {
		this.sessions = sessions;
	}

	public Integer getPlannedShifts() {
		return this.plannedShifts;
	}

	public void setPlannedShifts(Integer plannedShifts) {
		this.plannedShifts = plannedShifts;
	}
}
