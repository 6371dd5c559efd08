/*
 * Plain serializable bean holding a scientific area's pk and name, with a getter and setter for
 * each and no checks.
 */
package fr.bridavo.smis.ejb3.vos.admin;

import java.io.Serializable;

/**
 * A scientific area of proposal submissions.
 */
public class ScientificAreaVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private String name;

	public ScientificAreaVO() {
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
