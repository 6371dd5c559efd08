/*
 * Holds one dated holiday entry with a comment in two languages and an rtt flag; checkValues,
 * meant to run before create or store, checks the key and requires only the date.
 */
package fr.bridavo.smis.vos;

import java.util.Date;

public class HolidayVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String comment;
	private String commentInFrench;
	/**
	 * The only required value; checkValues passes it to checkRequired.
	 */
	private Date date;
	private Long pk;
	private Boolean rtt;

	public HolidayVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		VOValidateException e = VOValidateException.getStdMsgException();
		// The create flag goes to checkPk with pk, so the rule applied depends on whether the
		// entry is being created or stored; comment, commentInFrench and rtt are not checked.
		checkPk(e, create, this.pk);
		checkRequired(e, "date", this.date);
		throwIfErrors(e);
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentInFrench() {
		return this.commentInFrench;
	}

	public void setCommentInFrench(String commentInFrench) {
		this.commentInFrench = commentInFrench;
	}

	public Date getDate() {
		return this.date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Boolean getRtt() {
		return this.rtt;
	}

	public void setRtt(Boolean rtt) {
		this.rtt = rtt;
	}
}
