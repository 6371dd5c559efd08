package fr.bridavo.smis.ejb3.service.accesscontrol;

import javax.ejb.Local;

import fr.bridavo.smis.ejb3.vos.accesscontrol.TrainingEntrySitePeopleVO;

/**
 * Safety trainings of the people known at the site entrance.
 */
@Local
public interface TrainingExternalWorkerService {

	/** The most recently performed training of that kind for the person, or null. */
	TrainingEntrySitePeopleVO findMostRecentByIllPkAndTrainingPk(Long illPk, Long trainingPk);
}
