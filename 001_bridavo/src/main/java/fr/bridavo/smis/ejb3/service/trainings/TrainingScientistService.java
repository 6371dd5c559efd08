package fr.bridavo.smis.ejb3.service.trainings;

import java.util.Date;
import java.util.List;

import javax.ejb.Remote;

import fr.bridavo.smis.ejb3.vos.trainings.TrainingScientistVO;

/**
 * Safety trainings performed by scientists.
 */
@Remote
public interface TrainingScientistService {

	/**
	 * True when the scientist has each of the named trainings, performed at most validityMonths
	 * months before date (today when null).
	 */
	boolean checkValidity(String[] trainingNames, Long scientistPk, int validityMonths, Date date);

	/** The current (not history) trainings of the scientist, most recent first. */
	List<TrainingScientistVO> findByScientist(Long scientistPk);

	/** The current training of that name of the scientist, or null. */
	TrainingScientistVO findByScientistAndTraining(Long scientistPk, String trainingName);

	/** Date of the most recent staff refresher of the scientist, or null. */
	Date findMostRecentStaffRefresherByScientistPk(Long scientistPk);

	/** Stores the scientist, date and history flag of the training record. */
	void update(TrainingScientistVO vo);
}
