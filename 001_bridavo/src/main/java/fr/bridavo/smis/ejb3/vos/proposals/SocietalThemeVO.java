/*
 * Holds one societal theme as a name with its key; ProposalSubmissionSocietalThemeVO refers to
 * this object.
 */
package fr.bridavo.smis.ejb3.vos.proposals;

import java.io.Serializable;

/**
 * A societal theme a proposal can address.
 */
public class SocietalThemeVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private String name;

	public SocietalThemeVO() {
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
