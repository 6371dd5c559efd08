/*
 * Records one grader's mark on a proposal submission within a review committee. The grader is kept
 * both as a key and as a ScientistVO.
 */
package fr.bridavo.smis.ejb3.vos.reviewProcess;

import fr.bridavo.smis.vos.ScientistVO;
import java.io.Serializable;

/**
 * The mark a grader gave to a proposal submission.
 */
public class GradingVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private Long proposalSubmissionPk;
	private Long reviewCommitteePk;
	/**
	 * scientistPk and scientist are set separately, and nothing here keeps them matched.
	 */
	private Long scientistPk;
	private ScientistVO scientist;
	private Double mark;
	/**
	 * mark and originalMark are both nullable Doubles kept side by side. This class neither copies
	 * one into the other nor compares them, and null means no value, not zero.
	 */
	private Double originalMark;

	public GradingVO() {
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

	public Long getReviewCommitteePk() {
		return reviewCommitteePk;
	}

	public void setReviewCommitteePk(Long reviewCommitteePk) {
		this.reviewCommitteePk = reviewCommitteePk;
	}

	public Long getScientistPk() {
		return scientistPk;
	}

	public void setScientistPk(Long scientistPk) {
		this.scientistPk = scientistPk;
	}

	public ScientistVO getScientist() {
		return scientist;
	}

	public void setScientist(ScientistVO scientist) {
		this.scientist = scientist;
	}

	public Double getMark() {
		return mark;
	}

	public void setMark(Double mark) {
		this.mark = mark;
	}

	public Double getOriginalMark() {
		return originalMark;
	}

	public void setOriginalMark(Double originalMark) {
		this.originalMark = originalMark;
	}

}
