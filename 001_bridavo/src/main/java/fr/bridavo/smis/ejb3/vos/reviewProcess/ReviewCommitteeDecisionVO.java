/*
 * Records the decision of one review committee on a proposal submission. The committee is held as
 * a ReviewCommitteeVO and the submission by its key.
 */
package fr.bridavo.smis.ejb3.vos.reviewProcess;

import fr.bridavo.smis.ejb3.vos.admin.ReviewCommitteeVO;
import java.io.Serializable;

/**
 * The decision of a review committee on a proposal submission.
 */
public class ReviewCommitteeDecisionVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private Long proposalSubmissionPk;
	private ReviewCommitteeVO rc;
	/**
	 * The decision is a free string. No set of allowed values is defined or checked here, so any
	 * text, or null, is stored as given.
	 */
	private String decision;

	public ReviewCommitteeDecisionVO() {
	}

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Long getProposalSubmissionPk() {
		return proposalSubmissionPk;
	}

	public void setProposalSubmissionPk(Long proposalSubmissionPk) {
		this.proposalSubmissionPk = proposalSubmissionPk;
	}

	public ReviewCommitteeVO getRc() {
		return rc;
	}

	public void setRc(ReviewCommitteeVO rc) {
		this.rc = rc;
	}

	public String getDecision() {
		return decision;
	}

	public void setDecision(String decision) {
		this.decision = decision;
	}

}
