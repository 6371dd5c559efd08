/*
 * Plain serializable bean for one configuration entry keyed by a String pk, with a copy method
 * that makes a detached duplicate.
 */
package fr.bridavo.smis.ejb3.vos.admin;

import java.io.Serializable;

/**
 * One system configuration entry: a key, its value and whether it is active.
 */
public class SystemConfigVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pk;
	private String value;
	private boolean active;

	public SystemConfigVO() {
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * The copy is a new instance with the same three values. Strings are immutable and active is a
	 * primitive, so setters called on one object do not affect the other.
	 */
	public SystemConfigVO copy() {
		SystemConfigVO vo = new SystemConfigVO();
		vo.setPk(pk);
		vo.setValue(value);
		vo.setActive(active);
		return vo;
	}

}
