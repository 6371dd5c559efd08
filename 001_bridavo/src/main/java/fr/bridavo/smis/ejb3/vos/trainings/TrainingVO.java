/*
 * Pairs a training's pk with its name, with only accessors and no checks, so both fields may be
 * null.
 */
package fr.bridavo.smis.ejb3.vos.trainings;

import java.io.Serializable;

/**
 * A safety training.
 */
public class TrainingVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private String name;

	public TrainingVO() {
	}

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
