package fr.bridavo.smis.ejb3.service.reviewProcess;

import javax.ejb.Local;

import fr.bridavo.smis.ejb3.vos.reviewProcess.ReviewCommitteeDecisionVO;

/**
 * Decisions of the review committees on proposal submissions, one per committee concerned.
 */
@Local
public interface ReviewCommitteeDecisionService {

	/** Stores a (still open) decision of vo's committee on vo's submission. */
	void create(ReviewCommitteeDecisionVO vo);

	void delete(ReviewCommitteeDecisionVO vo);

	/** The decisions on the submission, each with its committee. */
	ReviewCommitteeDecisionVO[] findByProposalSubmission(Long proposalSubmissionPk);
}
