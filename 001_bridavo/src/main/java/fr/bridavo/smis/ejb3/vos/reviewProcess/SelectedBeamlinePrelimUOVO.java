package fr.bridavo.smis.ejb3.vos.reviewProcess;

/**
 * A beamline selection preliminary choice of the user office (state PRELIM_UO).
 */
public class SelectedBeamlinePrelimUOVO extends SelectedBeamlineVO {

	private static final long serialVersionUID = 1L;

	public SelectedBeamlinePrelimUOVO() {
		setState(SelectedBeamlineState.PRELIM_UO);
	}
}
