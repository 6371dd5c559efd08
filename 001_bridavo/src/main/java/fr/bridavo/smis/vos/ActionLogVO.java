/*
 * Describes one logged action: its type and action text, free details, when it happened, whether
 * it was done as admin, and the pks of the acting user and of the object acted on. checkValues
 * requires type and action before the entry is created or stored.
 */
package fr.bridavo.smis.vos;

import java.util.Date;

public class ActionLogVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String action;
	/**
	 * A Boolean, so null is possible alongside true and false.
	 */
	private Boolean admin;
	private Date date;
	private String details;
	private Long pk;
	private String type;
	private Long userPk;
	private Long voPk;
	/**
	 * The loaded user object, kept apart from userPk; setting one does not update the other.
	 */
	private ScientistVO userVO;

	public ActionLogVO() {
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
		// The two text fields are the only required values; date, details and the pks go unchecked
		// here.
		checkRequired(e, "type", this.type);
		checkRequired(e, "action", this.action);
		throwIfErrors(e);
	}

	public String getAction() {
		return this.action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Boolean getAdmin() {
		return this.admin;
	}

	public void setAdmin(Boolean admin) {
		this.admin = admin;
	}

	public Date getDate() {
		return this.date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDetails() {
		return this.details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getUserPk() {
		return this.userPk;
	}

	public void setUserPk(Long userPk) {
		this.userPk = userPk;
	}

	public Long getVoPk() {
		return this.voPk;
	}

	public void setVoPk(Long voPk) {
		this.voPk = voPk;
	}

	public ScientistVO getUserVO() {
		return this.userVO;
	}

	public void setUserVO(ScientistVO userVO) {
		this.userVO = userVO;
	}
}
