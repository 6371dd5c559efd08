/*
 * Links a person (illPk) to a training (trainingPk), with the date the training was performed and
 * a deadline for the next session. It holds only keys, not the person or training objects. As a
 * plain serializable bean with no checks, nothing ties the deadline to the performed date.
 */
package fr.bridavo.smis.ejb3.vos.accesscontrol;

import java.io.Serializable;
import java.util.Date;

/**
 * A safety training performed by a person known at the site entrance (external worker).
 */
public class TrainingEntrySitePeopleVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private Long illPk;
	private Long trainingPk;
	private Date performedDate;
	private Date nextSessionDeadline;

	public TrainingEntrySitePeopleVO() {
	}

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Long getIllPk() {
		return illPk;
	}

	public void setIllPk(Long illPk) {
		this.illPk = illPk;
	}

	public Long getTrainingPk() {
		return trainingPk;
	}

	public void setTrainingPk(Long trainingPk) {
		this.trainingPk = trainingPk;
	}

	public Date getPerformedDate() {
		return performedDate;
	}

	public void setPerformedDate(Date performedDate) {
		this.performedDate = performedDate;
	}

	public Date getNextSessionDeadline() {
		return nextSessionDeadline;
	}

	public void setNextSessionDeadline(Date nextSessionDeadline) {
		this.nextSessionDeadline = nextSessionDeadline;
	}

}
