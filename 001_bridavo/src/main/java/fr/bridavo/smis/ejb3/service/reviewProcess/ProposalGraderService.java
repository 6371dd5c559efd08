package fr.bridavo.smis.ejb3.service.reviewProcess;

import javax.ejb.Local;

/**
 * Graders assigned to proposal submissions.
 */
@Local
public interface ProposalGraderService {

	/** Gives every grader assignment of oldScientistPk to newScientistPk. */
	void moveScientistLinks(Long oldScientistPk, Long newScientistPk);
}
