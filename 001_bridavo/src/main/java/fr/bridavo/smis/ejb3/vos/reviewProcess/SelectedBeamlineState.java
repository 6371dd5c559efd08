package fr.bridavo.smis.ejb3.vos.reviewProcess;

/**
 * Steps of the review process a beamline selection belongs to: chosen by the proposer at
 * submission, preliminary choice of the user office, technical feasibility, review committee and
 * final user office choice.
 */
public enum SelectedBeamlineState {
	SUBMISSION, PRELIM_UO, TF, RC, UO;

	/**
	 * Builds a new (unsaved) selection of this state for the same beamline and shifts as source,
	 * made by scientistPk and attached to principal (null for a principal beamline).
	 */
	public SelectedBeamlineVO getVOInstance(SelectedBeamlineVO source, SelectedBeamlineState state,
			Long scientistPk, SelectedBeamlineVO principal) {
		SelectedBeamlineVO vo = state.newVO();
		vo.setBeamlinePk(source.getBeamlinePk());
		vo.setShifts(source.getShifts());
		vo.setProposalSubmissionPk(source.getProposalSubmissionPk());
		vo.setScientistPk(scientistPk);
		vo.setState(state);
		vo.setPrincipalBeamline(principal);
		return vo;
	}

	/** An empty VO of the class matching this state. */
	public SelectedBeamlineVO newVO() {
		switch (this) {
		case SUBMISSION:
			return new SelectedBeamlineSubmissionVO();
		case PRELIM_UO:
			return new SelectedBeamlinePrelimUOVO();
		case UO:
			return new SelectedBeamlineUOVO();
		default:
			SelectedBeamlineVO vo = new SelectedBeamlineVO();
			vo.setState(this);
			return vo;
		}
	}
}
