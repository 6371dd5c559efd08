package fr.bridavo.smis.ejb3.vos.reviewProcess;

/**
 * A beamline selection final choice of the user office (state UO).
 */
public class SelectedBeamlineUOVO extends SelectedBeamlineVO {

	private static final long serialVersionUID = 1L;

	public SelectedBeamlineUOVO() {
		setState(SelectedBeamlineState.UO);
	}
}
