/*
 * Records that a user, identified by userId, performed one training on a given date; the training
 * is held as a whole TrainingVO object rather than its pk, and the history flag marks a record
 * that is not the current one.
 */
package fr.bridavo.smis.ejb3.vos.trainings;

import java.io.Serializable;
import java.util.Date;

/**
 * A safety training performed by a scientist. Older records superseded by a newer one are history.
 */
public class TrainingScientistVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private Long userId;
	private TrainingVO trainingVO;
	private Date performedDate;
	/**
	 * Primitive, so a new record starts as false (current) and the value can never be null.
	 */
	private boolean history;

	public TrainingScientistVO() {
	}

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public TrainingVO getTrainingVO() {
		return trainingVO;
	}

	public void setTrainingVO(TrainingVO trainingVO) {
		this.trainingVO = trainingVO;
	}

	public Date getPerformedDate() {
		return performedDate;
	}

	public void setPerformedDate(Date performedDate) {
		this.performedDate = performedDate;
	}

	public boolean getHistory() {
		return history;
	}

	public void setHistory(boolean history) {
		this.history = history;
	}

}
