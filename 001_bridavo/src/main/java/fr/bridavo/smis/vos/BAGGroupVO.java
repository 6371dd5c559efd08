/*
 * Holds a group identified by an Integer id alongside its Long pk, with text for its current and
 * previous action. checkValues requires the id before the group is created or stored.
 */
package fr.bridavo.smis.vos;


public class BAGGroupVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String currentAction;
	/**
	 * A number separate from pk; the two are set and read independently.
	 */
	private Integer id;
	private Long pk;
	private String previousAction;

	public BAGGroupVO() {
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
		// The action texts are not checked, so either may be null.
		checkRequired(e, "id", this.id);
		throwIfErrors(e);
	}

	public String getCurrentAction() {
		return this.currentAction;
	}

	public void setCurrentAction(String currentAction) {
		this.currentAction = currentAction;
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getPreviousAction() {
		return this.previousAction;
	}

	public void setPreviousAction(String previousAction) {
		this.previousAction = previousAction;
	}
}
