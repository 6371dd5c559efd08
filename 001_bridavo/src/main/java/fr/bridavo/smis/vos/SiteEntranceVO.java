/*
 * Carries a site entrance's pk, status, start and end date with plain getters and setters and no
 * validation. The dates are java.sql.Date, unlike ScientistVO, TravelStepVO and WorkshopVO, which
 * use java.util.Date.
 */
package fr.bridavo.smis.vos;


public class SiteEntranceVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private java.sql.Date endDate;
	private java.sql.Date startDate;
	private String status;

	public SiteEntranceVO() {
		super();
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public java.sql.Date getEndDate() {
		return this.endDate;
	}

	public void setEndDate(java.sql.Date endDate) {
		this.endDate = endDate;
	}

	public java.sql.Date getStartDate() {
		return this.startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
