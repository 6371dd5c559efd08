/*
 * Holds one person known at the site entrance: a pk, name, first name, role, and the start and end
 * of a stay. It is a plain serializable bean with a getter and setter per field and no checks, so
 * any field may be null and nothing makes stayStart precede stayEnd.
 */
package fr.bridavo.smis.ejb3.vos.accesscontrol;

import java.io.Serializable;
import java.util.Date;

/**
 * A person registered at the site entrance, with the role and stay dates of the current stay.
 */
public class EntrySitePeopleVO implements Serializable {

	/**
	 * Kept fixed so that earlier serialized instances stay readable while it is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private Long illPk;
	private String name;
	private String firstName;
	private String role;
	private Date stayStart;
	private Date stayEnd;

	public EntrySitePeopleVO() {
	}

	public Long getIllPk() {
		return illPk;
	}

	public void setIllPk(Long illPk) {
		this.illPk = illPk;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public Date getStayStart() {
		return stayStart;
	}

	public void setStayStart(Date stayStart) {
		this.stayStart = stayStart;
	}

	public Date getStayEnd() {
		return stayEnd;
	}

	public void setStayEnd(Date stayEnd) {
		this.stayEnd = stayEnd;
	}

}
