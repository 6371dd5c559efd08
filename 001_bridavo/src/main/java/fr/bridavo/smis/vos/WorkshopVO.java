/*
 * Holds a workshop's pk, title, short title, start and end dates with plain getters and setters.
 */
package fr.bridavo.smis.vos;

import java.util.Date;

public class WorkshopVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Long pk;
	/**
	 * A java.util.Date, so it may carry a time of day as well as the date.
	 */
	private Date endDate;
	private String shortTitle;
	private Date startDate;
	private String title;

	public WorkshopVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		VOValidateException e = VOValidateException.getStdMsgException();
		// Only the pk is checked; titles and dates pass as they are, and no order between
		// startDate and endDate is enforced.
		checkPk(e, create, this.pk);
		throwIfErrors(e);
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Date getEndDate() {
		return this.endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getShortTitle() {
		return this.shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
