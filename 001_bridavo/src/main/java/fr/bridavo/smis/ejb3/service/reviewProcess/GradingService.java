package fr.bridavo.smis.ejb3.service.reviewProcess;

import javax.ejb.Local;

/**
 * Marks given by graders to proposal submissions (GRADING).
 */
@Local
public interface GradingService {

	/** Gives every grading of oldScientistPk to newScientistPk. */
	void moveScientistLinks(Long oldScientistPk, Long newScientistPk);
}
