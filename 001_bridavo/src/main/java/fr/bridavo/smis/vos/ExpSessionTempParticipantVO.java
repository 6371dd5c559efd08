/*
 * Holds the stay and logistics details of one participant in an experiment session, linked by key
 * to the session and to a proposal participant, with the linked objects carried alongside when
 * loaded. checkValues is meant to run before the object is created or stored: it checks the key,
 * requires both link keys and compares arrival with departure. isCertificateValidated derives one
 * answer from three nullable flags, using the remote user flag to choose which certificate flag to
 * read. All other members are plain accessors over wrapper fields, so an unset flag reads as null
 * rather than false.
 */
package fr.bridavo.smis.vos;

import java.util.Date;

public class ExpSessionTempParticipantVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Every Boolean field here is a wrapper and starts as null; apart from the accessors, only
	 * isCertificateValidated interprets any of them, and it treats null as false.
	 */
	private Boolean airportForm;
	private Date arrival;
	private Boolean cantineCard;
	private Date departure;
	private Long expSessionPk;
	private Boolean guesthouse;
	private Boolean hasBadge;
	private Boolean onSite;
	/**
	 * pk goes to checkPk together with the create flag, so the rule applied to it depends on
	 * whether the object is being created or stored.
	 */
	private Long pk;
	private Boolean prepared2Share;
	private Long proposalParticipantPk;
	/**
	 * Loaded object for proposalParticipantPk; checkValues checks only the key, so this may stay
	 * null.
	 */
	private ProposalParticipantVO proposalParticipantVO;
	private Boolean reimbursed;
	private Boolean remoteCertificateOk;
	private Boolean remoteUser;
	private String roomKind;
	private Boolean standardCertificateOk;
	private Boolean useTravelOffice;
	/**
	 * Loaded session matching expSessionPk; like proposalParticipantVO, it is not looked at by
	 * checkValues.
	 */
	private ExpSessionVO expSessionVO;

	public ExpSessionTempParticipantVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		// The same exception object goes to every check below, and throwIfErrors runs only after
		// all of them, so one call can gather every failing property instead of stopping at the
		// first.
		VOValidateException e = VOValidateException.getStdMsgException();
		checkPk(e, create, this.pk);
		checkRequired(e, "expSessionPk", this.expSessionPk);
		checkRequired(e, "proposalParticipantPk", this.proposalParticipantPk);
		// arrival is passed as the earlier date and departure as the later one, with departure
		// named as the property.
		checkDateOrder(e, "departure", this.arrival, this.departure);
		throwIfErrors(e);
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

	public Boolean getCantineCard() {
		return this.cantineCard;
	}

	public void setCantineCard(Boolean cantineCard) {
		this.cantineCard = cantineCard;
	}

	public Date getDeparture() {
		return this.departure;
	}

	public void setDeparture(Date departure) {
		this.departure = departure;
	}

	public Long getExpSessionPk() {
		return this.expSessionPk;
	}

	public void setExpSessionPk(Long expSessionPk) {
		this.expSessionPk = expSessionPk;
	}

	public Boolean getGuesthouse() {
		return this.guesthouse;
	}

	public void setGuesthouse(Boolean guesthouse) {
		this.guesthouse = guesthouse;
	}

	public Boolean getHasBadge() {
		return this.hasBadge;
	}

	public void setHasBadge(Boolean hasBadge) {
		this.hasBadge = hasBadge;
	}

	public Boolean getOnSite() {
		return this.onSite;
	}

	public void setOnSite(Boolean onSite) {
		this.onSite = onSite;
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

	public Boolean getReimbursed() {
		return this.reimbursed;
	}

	public void setReimbursed(Boolean reimbursed) {
		this.reimbursed = reimbursed;
	}

	public Boolean getRemoteCertificateOk() {
		return this.remoteCertificateOk;
	}

	public void setRemoteCertificateOk(Boolean remoteCertificateOk) {
		this.remoteCertificateOk = remoteCertificateOk;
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

	public Boolean getStandardCertificateOk() {
		return this.standardCertificateOk;
	}

	public void setStandardCertificateOk(Boolean standardCertificateOk) {
		this.standardCertificateOk = standardCertificateOk;
	}

	public Boolean getUseTravelOffice() {
		return this.useTravelOffice;
	}

	public void setUseTravelOffice(Boolean useTravelOffice) {
		this.useTravelOffice = useTravelOffice;
	}

	public ExpSessionVO getExpSessionVO() {
		return this.expSessionVO;
	}

	public void setExpSessionVO(ExpSessionVO expSessionVO) {
		this.expSessionVO = expSessionVO;
	}

	/**
	 * @return true when the certificate the participant needs is validated: the remote one for a
	 *         remote user, the standard one otherwise
	 */
	public boolean isCertificateValidated() {
		// A remoteUser of null or false takes the standard branch, and in either branch a null
		// certificate flag gives false. Example: remoteUser TRUE, remoteCertificateOk null and
		// standardCertificateOk TRUE return false, because only the remote flag is read.
		if (Boolean.TRUE.equals(this.remoteUser)) {
			return Boolean.TRUE.equals(this.remoteCertificateOk);
		}
		return Boolean.TRUE.equals(this.standardCertificateOk);
	}
}
