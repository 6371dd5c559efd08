package fr.bridavo.smis.ejb3.service.reviewProcess;

import javax.ejb.Local;

import fr.bridavo.smis.ejb3.vos.reviewProcess.PropSubmissionPrelimCommentVO;

/**
 * Preliminary comments of beamline scientists on proposal submissions.
 */
@Local
public interface PropSubmissionPrelimCommentService {

	/**
	 * The comments on the submission, by date, with the beamline, the scientist and the
	 * suggested category loaded as asked.
	 */
	PropSubmissionPrelimCommentVO[] findByProposalSubmissionPk(Long proposalSubmissionPk, boolean withBeamline, boolean withScientist,
			boolean withCategory);

	/** Gives every comment of oldScientistPk to newScientistPk. */
	void moveScientistLinks(Long oldScientistPk, Long newScientistPk);
}
