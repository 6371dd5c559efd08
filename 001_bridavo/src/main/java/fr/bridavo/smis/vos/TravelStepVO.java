/*
 * Describes one leg of a travel: where it starts and ends, departure and arrival date and time,
 * transport, comments and the travel it belongs to through travelPk. checkValues requires that
 * travelPk besides the pk check. isSignificant tells whether a step carries any place or date once
 * deleted steps are left out. TravelVO selects steps by journeyType, userRequest and efface to
 * find those entered by the travel office.
 */
package fr.bridavo.smis.vos;

import java.util.Date;

public class TravelStepVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Date arrivalDate;
	/**
	 * Time kept as text next to the separate arrivalDate; nothing here joins or parses the two.
	 */
	private String arrivalTime;
	private Date departureDate;
	private String departureTime;
	/**
	 * Not used by the step filters in TravelVO, which keep array order.
	 */
	private Integer displayOrder;
	/**
	 * Compared with the exact string "Y" by isSignificant and TravelVO; any other value, lowercase
	 * "y" included, leaves the step in use.
	 */
	private String efface;
	private String journeyType;
	private Long pk;
	private String stepComment;
	private String stepFrom;
	private String stepTo;
	private String transportation;
	private Long transportTypeFk;
	private Long travelPk;
	/**
	 * A null or blank value is what TravelVO's incoming and outgoing filters require.
	 */
	private String userRequest;
	private String transportTypeDescription;

	public TravelStepVO() {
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
		// A step cannot be saved without the travel it belongs to, whether it is being created or
		// stored.
		checkRequired(e, "travelPk", this.travelPk);
		throwIfErrors(e);
	}

	public Date getArrivalDate() {
		return this.arrivalDate;
	}

	public void setArrivalDate(Date arrivalDate) {
		this.arrivalDate = arrivalDate;
	}

	public String getArrivalTime() {
		return this.arrivalTime;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public Date getDepartureDate() {
		return this.departureDate;
	}

	public void setDepartureDate(Date departureDate) {
		this.departureDate = departureDate;
	}

	public String getDepartureTime() {
		return this.departureTime;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public Integer getDisplayOrder() {
		return this.displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getEfface() {
		return this.efface;
	}

	public void setEfface(String efface) {
		this.efface = efface;
	}

	public String getJourneyType() {
		return this.journeyType;
	}

	public void setJourneyType(String journeyType) {
		this.journeyType = journeyType;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getStepComment() {
		return this.stepComment;
	}

	public void setStepComment(String stepComment) {
		this.stepComment = stepComment;
	}

	public String getStepFrom() {
		return this.stepFrom;
	}

	public void setStepFrom(String stepFrom) {
		this.stepFrom = stepFrom;
	}

	public String getStepTo() {
		return this.stepTo;
	}

	public void setStepTo(String stepTo) {
		this.stepTo = stepTo;
	}

	public String getTransportation() {
		return this.transportation;
	}

	public void setTransportation(String transportation) {
		this.transportation = transportation;
	}

	public Long getTransportTypeFk() {
		return this.transportTypeFk;
	}

	public void setTransportTypeFk(Long transportTypeFk) {
		this.transportTypeFk = transportTypeFk;
	}

	public Long getTravelPk() {
		return this.travelPk;
	}

	public void setTravelPk(Long travelPk) {
		this.travelPk = travelPk;
	}

	public String getUserRequest() {
		return this.userRequest;
	}

	public void setUserRequest(String userRequest) {
		this.userRequest = userRequest;
	}

	public String getTransportTypeDescription() {
		return this.transportTypeDescription;
	}

	public void setTransportTypeDescription(String transportTypeDescription) {
		this.transportTypeDescription = transportTypeDescription;
	}

	/**
	 * @return true when the step is not marked as deleted ("Y") and tells something: a place or a date
	 */
	public boolean isSignificant() {
		if ("Y".equals(this.efface)) {
			return false;
		}
		// Blank strings do not count as places. Example: efface null, stepFrom "  ", stepTo null
		// and a departureDate give true; the same step with no dates gives false.
		return (this.stepFrom != null && this.stepFrom.trim().length() > 0)
				|| (this.stepTo != null && this.stepTo.trim().length() > 0)
				|| this.departureDate != null || this.arrivalDate != null;
	}
}
