package fr.bridavo.smis.ejb3.vos.reviewProcess;

/**
 * A beamline selection chosen by the proposer when submitting (state SUBMISSION).
 */
public class SelectedBeamlineSubmissionVO extends SelectedBeamlineVO {

	private static final long serialVersionUID = 1L;

	public SelectedBeamlineSubmissionVO() {
		setState(SelectedBeamlineState.SUBMISSION);
	}
}
