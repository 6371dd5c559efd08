/*
 * Pairs a reimbursement-claim number with the scientist it belongs to. Both values are set only
 * through the two-argument constructor, and with no setters they stay fixed afterwards.
 */
package fr.bridavo.smis.vos;

import java.io.Serializable;

public class ScientistTravelBean implements Serializable {

	private static final long serialVersionUID = 1L;



	public ScientistTravelBean() {
		super();
	}


	/** number of the reimbursement claim (RC) of the scientist's travel */
	private String rcNumber;
	private ScientistVO scientistVO;

	public ScientistTravelBean(String rcNumber, ScientistVO scientistVO) {
		this.rcNumber = rcNumber;
		this.scientistVO = scientistVO;
	}

	public String getRcNumber() {
		return this.rcNumber;
	}

	public ScientistVO getScientistVO() {
		return this.scientistVO;
	}
}
