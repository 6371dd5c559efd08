/*
 * Holds an administrative group: a code, a description, an obsolete flag and its pk. Before the
 * group is created or stored, checkValues requires only the code.
 */
package fr.bridavo.smis.vos;


public class AdministrativeGroupVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * Boxed, so an unset flag stays null rather than false.
	 */
	private Boolean obsolete;
	private Long pk;

	public AdministrativeGroupVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		VOValidateException e = VOValidateException.getStdMsgException();
		// The pk rule varies with create, since checkPk gets both the flag and the current pk.
		checkPk(e, create, this.pk);
		checkRequired(e, "code", this.code);
		throwIfErrors(e);
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Boolean getObsolete() {
		return this.obsolete;
	}

	public void setObsolete(Boolean obsolete) {
		this.obsolete = obsolete;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}
}
