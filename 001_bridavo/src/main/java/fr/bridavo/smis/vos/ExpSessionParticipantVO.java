/*
 * Holds one participant's stay for an experimental session: arrival and departure dates,
 * guesthouse and hotel stays, badge, card, travel, reimbursement and site-access details. It also
 * carries keys and optional loaded objects for the session, the proposal participant and a
 * temporary participant. It can be built or refreshed from an ExpSessionTempParticipantVO, which
 * copies the A-form values over. Night counts come from splitNights, which counts calendar days
 * between a pair of dates and splits them into a covered part and a remainder, using the
 * reimbursed flag and the linked session's reimbursed days; the cap needs the session object to be
 * set. checkValues requires the session and proposal participant keys and checks each
 * arrival/departure pair.
 */
package fr.bridavo.smis.vos;

import java.util.Calendar;
import java.util.Date;

public class ExpSessionParticipantVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Boolean accomDone;
	private Long accommodationPk;
	private Boolean airportForm;
	private Date arrival;
	private Boolean badge;
	private String badgeNumber;
	private String budgetLine;
	private Boolean cantineCard;
	private String ccardDetail;
	private Boolean ccardDone;
	private String comment;
	private Date departure;
	private Boolean envelopDone;
	private Long expSessionPk;
	private Long expSessionTempParticipantPk;
	private ExpSessionTempParticipantVO expSessionTempParticipantVO;
	private ExpSessionVO expSessionVO;
	private Date ghArrival;
	private String ghComment;
	private Date ghDeparture;
	private Boolean guesthouse;
	private Long hotelAccomPk;
	private Date hotelArrival;
	private String hotelComment;
	private Date hotelDeparture;
	private String hotelName;
	private String missionCode;
	private Long pk;
	private Boolean prepared2Share;
	private Long proposalParticipantPk;
	private ProposalParticipantVO proposalParticipantVO;
	private Date reimbClaimUO;
	private Boolean reimbursed;
	private Boolean remoteUser;
	private String roomKind;
	private Boolean siteEntrance;
	private Long siteId;
	private String siteRequestStatus;
	private String travelComment;
	private Long travelPk;
	private String uoComment;
	private Boolean useTravelOffice;

	public ExpSessionParticipantVO() {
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
		checkRequired(e, "expSessionPk", this.expSessionPk);
		checkRequired(e, "proposalParticipantPk", this.proposalParticipantPk);
		// Each stay is checked as a pair, arrival first, with any problem reported under the
		// departure's property name; the three pairs are checked independently.
		checkDateOrder(e, "departure", this.arrival, this.departure);
		checkDateOrder(e, "ghDeparture", this.ghArrival, this.ghDeparture);
		checkDateOrder(e, "hotelDeparture", this.hotelArrival, this.hotelDeparture);
		throwIfErrors(e);
	}

	public Boolean getAccomDone() {
		return this.accomDone;
	}

	public void setAccomDone(Boolean accomDone) {
		this.accomDone = accomDone;
	}

	public Long getAccommodationPk() {
		return this.accommodationPk;
	}

	public void setAccommodationPk(Long accommodationPk) {
		this.accommodationPk = accommodationPk;
	}

	public Boolean getAirportForm() {
		return this.airportForm;
	}

	public void setAirportForm(Boolean airportForm) {
		this.airportForm = airportForm;
	}

	public Date getArrival() {
		return this.arrival;
	}

	public void setArrival(Date arrival) {
		this.arrival = arrival;
	}

	public Boolean getBadge() {
		return this.badge;
	}

	public void setBadge(Boolean badge) {
		this.badge = badge;
	}

	public String getBadgeNumber() {
		return this.badgeNumber;
	}

	public void setBadgeNumber(String badgeNumber) {
		this.badgeNumber = badgeNumber;
	}

	public String getBudgetLine() {
		return this.budgetLine;
	}

	public void setBudgetLine(String budgetLine) {
		this.budgetLine = budgetLine;
	}

	public Boolean getCantineCard() {
		return this.cantineCard;
	}

	public void setCantineCard(Boolean cantineCard) {
		this.cantineCard = cantineCard;
	}

	public String getCcardDetail() {
		return this.ccardDetail;
	}

	public void setCcardDetail(String ccardDetail) {
		this.ccardDetail = ccardDetail;
	}

	public Boolean getCcardDone() {
		return this.ccardDone;
	}

	public void setCcardDone(Boolean ccardDone) {
		this.ccardDone = ccardDone;
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getDeparture() {
		return this.departure;
	}

	public void setDeparture(Date departure) {
		this.departure = departure;
	}

	public Boolean getEnvelopDone() {
		return this.envelopDone;
	}

	public void setEnvelopDone(Boolean envelopDone) {
		this.envelopDone = envelopDone;
	}

	public Long getExpSessionPk() {
		return this.expSessionPk;
	}

	public void setExpSessionPk(Long expSessionPk) {
		this.expSessionPk = expSessionPk;
	}

	public Long getExpSessionTempParticipantPk() {
		return this.expSessionTempParticipantPk;
	}

	public void setExpSessionTempParticipantPk(Long expSessionTempParticipantPk) {
		this.expSessionTempParticipantPk = expSessionTempParticipantPk;
	}

	public ExpSessionTempParticipantVO getExpSessionTempParticipantVO() {
		return this.expSessionTempParticipantVO;
	}

	public void setExpSessionTempParticipantVO(ExpSessionTempParticipantVO expSessionTempParticipantVO) {
		this.expSessionTempParticipantVO = expSessionTempParticipantVO;
	}

	public ExpSessionVO getExpSessionVO() {
		return this.expSessionVO;
	}

	public void setExpSessionVO(ExpSessionVO expSessionVO) {
		this.expSessionVO = expSessionVO;
	}

	public Date getGhArrival() {
		return this.ghArrival;
	}

	public void setGhArrival(Date ghArrival) {
		this.ghArrival = ghArrival;
	}

	public String getGhComment() {
		return this.ghComment;
	}

	public void setGhComment(String ghComment) {
		this.ghComment = ghComment;
	}

	public Date getGhDeparture() {
		return this.ghDeparture;
	}

	public void setGhDeparture(Date ghDeparture) {
		this.ghDeparture = ghDeparture;
	}

	public Boolean getGuesthouse() {
		return this.guesthouse;
	}

	public void setGuesthouse(Boolean guesthouse) {
		this.guesthouse = guesthouse;
	}

	public Long getHotelAccomPk() {
		return this.hotelAccomPk;
	}

	public void setHotelAccomPk(Long hotelAccomPk) {
		this.hotelAccomPk = hotelAccomPk;
	}

	public Date getHotelArrival() {
		return this.hotelArrival;
	}

	public void setHotelArrival(Date hotelArrival) {
		this.hotelArrival = hotelArrival;
	}

	public String getHotelComment() {
		return this.hotelComment;
	}

	public void setHotelComment(String hotelComment) {
		this.hotelComment = hotelComment;
	}

	public Date getHotelDeparture() {
		return this.hotelDeparture;
	}

	public void setHotelDeparture(Date hotelDeparture) {
		this.hotelDeparture = hotelDeparture;
	}

	public String getHotelName() {
		return this.hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

	public String getMissionCode() {
		return this.missionCode;
	}

	public void setMissionCode(String missionCode) {
		this.missionCode = missionCode;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Boolean getPrepared2Share() {
		return this.prepared2Share;
	}

	public void setPrepared2Share(Boolean prepared2Share) {
		this.prepared2Share = prepared2Share;
	}

	public Long getProposalParticipantPk() {
		return this.proposalParticipantPk;
	}

	public void setProposalParticipantPk(Long proposalParticipantPk) {
		this.proposalParticipantPk = proposalParticipantPk;
	}

	public ProposalParticipantVO getProposalParticipantVO() {
		return this.proposalParticipantVO;
	}

	public void setProposalParticipantVO(ProposalParticipantVO proposalParticipantVO) {
		this.proposalParticipantVO = proposalParticipantVO;
	}

	public Date getReimbClaimUO() {
		return this.reimbClaimUO;
	}

	public void setReimbClaimUO(Date reimbClaimUO) {
		this.reimbClaimUO = reimbClaimUO;
	}

	public Boolean getReimbursed() {
		return this.reimbursed;
	}

	public void setReimbursed(Boolean reimbursed) {
		this.reimbursed = reimbursed;
	}

	public Boolean getRemoteUser() {
		return this.remoteUser;
	}

	public void setRemoteUser(Boolean remoteUser) {
		this.remoteUser = remoteUser;
	}

	public String getRoomKind() {
		return this.roomKind;
	}

	public void setRoomKind(String roomKind) {
		this.roomKind = roomKind;
	}

	public Boolean getSiteEntrance() {
		return this.siteEntrance;
	}

	public void setSiteEntrance(Boolean siteEntrance) {
		this.siteEntrance = siteEntrance;
	}

	public Long getSiteId() {
		return this.siteId;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	public String getSiteRequestStatus() {
		return this.siteRequestStatus;
	}

	public void setSiteRequestStatus(String siteRequestStatus) {
		this.siteRequestStatus = siteRequestStatus;
	}

	public String getTravelComment() {
		return this.travelComment;
	}

	public void setTravelComment(String travelComment) {
		this.travelComment = travelComment;
	}

	public Long getTravelPk() {
		return this.travelPk;
	}

	public void setTravelPk(Long travelPk) {
		this.travelPk = travelPk;
	}

	public String getUoComment() {
		return this.uoComment;
	}

	public void setUoComment(String uoComment) {
		this.uoComment = uoComment;
	}

	public Boolean getUseTravelOffice() {
		return this.useTravelOffice;
	}

	public void setUseTravelOffice(Boolean useTravelOffice) {
		this.useTravelOffice = useTravelOffice;
	}

	/**
	 * Builds the participant of a session from its temporary (A-form) participant.
	 */
	public ExpSessionParticipantVO(ExpSessionTempParticipantVO tempParticipantVO) {
		super();
		// A null temporary participant leaves the object as the default constructor would, because
		// updateFromTempParticipant returns at once.
		updateFromTempParticipant(tempParticipantVO);
	}

	/**
	 * Takes over the values given in the A-form by the temporary participant.
	 */
	public void updateFromTempParticipant(ExpSessionTempParticipantVO tempParticipantVO) {
		if (tempParticipantVO == null) {
			return;
		}
		// Keys and A-form values are copied unconditionally, so a null in the source overwrites a
		// value already set here; the source's own key goes into expSessionTempParticipantPk, but
		// the expSessionTempParticipantVO field is left as it was.
		this.expSessionTempParticipantPk = tempParticipantVO.getPk();
		this.expSessionPk = tempParticipantVO.getExpSessionPk();
		this.proposalParticipantPk = tempParticipantVO.getProposalParticipantPk();
		// The loaded proposal participant is the one value not overwritten by null: an existing
		// object is kept when the source has none, so it may then belong to a different key than
		// the proposalParticipantPk just copied.
		if (tempParticipantVO.getProposalParticipantVO() != null) {
			this.proposalParticipantVO = tempParticipantVO.getProposalParticipantVO();
		}
		// Only the main arrival and departure come over; guesthouse and hotel dates, comments,
		// badge number and the other office fields are untouched.
		this.arrival = tempParticipantVO.getArrival();
		this.departure = tempParticipantVO.getDeparture();
		this.airportForm = tempParticipantVO.getAirportForm();
		this.cantineCard = tempParticipantVO.getCantineCard();
		this.guesthouse = tempParticipantVO.getGuesthouse();
		this.prepared2Share = tempParticipantVO.getPrepared2Share();
		this.reimbursed = tempParticipantVO.getReimbursed();
		this.remoteUser = tempParticipantVO.getRemoteUser();
		this.roomKind = tempParticipantVO.getRoomKind();
		this.useTravelOffice = tempParticipantVO.getUseTravelOffice();
		// The source's hasBadge property maps to badge here.
		this.badge = tempParticipantVO.getHasBadge();
	}

	/**
	 * @return nights of the stay: [0] paid by the ESRF, [1] paid by the user
	 */
	public int[] getNbDaysArray() {
		// Example: arrival at 18:00 and departure at 09:00 three days later give 3 nights; a
		// reimbursed participant on a session with 2 reimbursed days gets {2, 1}.
		return splitNights(this.arrival, this.departure);
	}

	/**
	 * @return nights in the guesthouse: [0] paid by the ESRF, [1] paid by the user
	 */
	public int[] getNbDaysGhArray() {
		// Each stay is capped on its own: the guesthouse, hotel and main stays each apply the
		// session's reimbursed days separately, so their covered nights are not limited in total.
		return splitNights(this.ghArrival, this.ghDeparture);
	}

	/**
	 * @return nights at the hotel: [0] paid by the ESRF, [1] paid by the user
	 */
	public int[] getNbDaysHotelArray() {
		return splitNights(this.hotelArrival, this.hotelDeparture);
	}

	/**
	 * @return the meals paid by the ESRF: one a night paid by the ESRF, for a participant with a canteen card
	 */
	public Integer getNbMeals() {
		// Uses the main stay's split only, so guesthouse or hotel nights never add meals, and a
		// null cantineCard counts as no card. Example: 4 covered nights out of 6 with a card give
		// 4.
		return Integer.valueOf(Boolean.TRUE.equals(this.cantineCard) ? getNbDaysArray()[0] : 0);
	}

	/**
	 * A reimbursed participant gets paid the nights up to the reimbursed days of the session (all
	 * nights when the session is not loaded or gives no number); the others pay all nights.
	 */
	private int[] splitNights(Date from, Date to) {
		// Missing dates give 0 nights and so {0, 0}.
		int nights = nights(from, to);
		int paid = 0;
		// A null or FALSE flag leaves paid at 0; for example, 5 nights give {0, 5}.
		if (Boolean.TRUE.equals(this.reimbursed)) {
			paid = nights;
			// The clamp keeps paid between 0 and the night count: 5 nights with 3 reimbursed days
			// give {3, 2}, with 7 give {5, 0}, and with -2 give {0, 5}.
			if (this.expSessionVO != null && this.expSessionVO.getReimbursedDays() != null) {
				paid = Math.max(0, Math.min(nights, this.expSessionVO.getReimbursedDays().intValue()));
			}
		}
		// The two slots always add up to the night count.
		return new int[] {paid, nights - paid};
	}

	private static int nights(Date from, Date to) {
		// With either date missing, there is no stay to count.
		if (from == null || to == null) {
			return 0;
		}
		// Both ends are first moved to midnight, so only calendar days count, not hours; rounding
		// absorbs days of 23 or 25 hours when clocks change, e.g. 71 hours / 24 = 2.96 rounds to
		// 3.
		long n = Math.round((dayOf(to) - dayOf(from)) / (24d * 60 * 60 * 1000));
		// A departure before the arrival gives a negative difference and counts as 0 nights; the
		// long is narrowed to int only after that check.
		return n < 0 ? 0 : (int) n;
	}

	private static long dayOf(Date date) {
		// Uses the JVM's default time zone and locale, so the calendar day a Date falls on, and
		// thus the night count, depends on where the code runs.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Clearing hour, minute, second and millisecond gives the local midnight that starts the
		// date's day.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
