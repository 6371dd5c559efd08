package fr.bridavo.smis.vos;


public class SafetyStatusChangedVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private String text;

	public SafetyStatusChangedVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		VOValidateException e = VOValidateException.getStdMsgException();
		checkPk(e, create, this.pk);
		checkRequired(e, "text", this.text);
		throwIfErrors(e);
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
