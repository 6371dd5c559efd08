/*
 * Flattens one experimental session into plain fields: beamline name, category code and counter,
 * dates and start shift, and the local contact's name, title and email. These sit alongside the
 * keys of the session, experiment, proposal and contact. Unlike the other value objects in this
 * package, it has no checkValues, so nothing is validated; it is only filled and read through
 * get/set pairs.
 */
package fr.bridavo.smis.vos;

import java.util.Date;

public class ExpSessionInfoLightVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private String beamlineName;
	/**
	 * cancelled and jointExperiment are Boolean wrappers that stay null until set.
	 */
	private Boolean cancelled;
	/**
	 * categCode and categCounter hold the category's code and counter as plain values with no
	 * ExpCategoryVO reference, so they do not follow later changes to the category.
	 */
	private String categCode;
	private Integer categCounter;
	private String comment;
	/**
	 * Dates are java.util.Date objects, and the setters store the given object without copying, so
	 * a caller that later mutates its Date changes this summary too.
	 */
	private Date endDate;
	private Long experimentPk;
	private Boolean jointExperiment;
	private String localContactEmail;
	private String localContactFirstName;
	private String localContactName;
	/**
	 * The local contact is held as separate text fields plus a key rather than as an object;
	 * changing localContactPk does not update the name, title or email.
	 */
	private Long localContactPk;
	private String localContactTitle;
	/**
	 * proposalGroup and proposalType are Integer codes whose meanings are not defined in this
	 * class.
	 */
	private Integer proposalGroup;
	private Long proposalPk;
	private String proposalTitle;
	private Integer proposalType;
	/**
	 * shifts, startShift, startDate and endDate are set independently; none of them is computed
	 * from the others.
	 */
	private Integer shifts;
	private Date startDate;
	private Integer startShift;

	public ExpSessionInfoLightVO() {
		super();
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getBeamlineName() {
		return this.beamlineName;
	}

	public void setBeamlineName(String beamlineName) {
		this.beamlineName = beamlineName;
	}

	public Boolean getCancelled() {
		return this.cancelled;
	}

	public void setCancelled(Boolean cancelled) {
		this.cancelled = cancelled;
	}

	public String getCategCode() {
		return this.categCode;
	}

	public void setCategCode(String categCode) {
		this.categCode = categCode;
	}

	public Integer getCategCounter() {
		return this.categCounter;
	}

	public void setCategCounter(Integer categCounter) {
		this.categCounter = categCounter;
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getEndDate() {
		return this.endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Long getExperimentPk() {
		return this.experimentPk;
	}

	public void setExperimentPk(Long experimentPk) {
		this.experimentPk = experimentPk;
	}

	public Boolean getJointExperiment() {
		return this.jointExperiment;
	}

	public void setJointExperiment(Boolean jointExperiment) {
		this.jointExperiment = jointExperiment;
	}

	public String getLocalContactEmail() {
		return this.localContactEmail;
	}

	public void setLocalContactEmail(String localContactEmail) {
		this.localContactEmail = localContactEmail;
	}

	public String getLocalContactFirstName() {
		return this.localContactFirstName;
	}

	public void setLocalContactFirstName(String localContactFirstName) {
		this.localContactFirstName = localContactFirstName;
	}

	public String getLocalContactName() {
		return this.localContactName;
	}

	public void setLocalContactName(String localContactName) {
		this.localContactName = localContactName;
	}

	public Long getLocalContactPk() {
		return this.localContactPk;
	}

	public void setLocalContactPk(Long localContactPk) {
		this.localContactPk = localContactPk;
	}

	public String getLocalContactTitle() {
		return this.localContactTitle;
	}

	public void setLocalContactTitle(String localContactTitle) {
		this.localContactTitle = localContactTitle;
	}

	public Integer getProposalGroup() {
		return this.proposalGroup;
	}

	public void setProposalGroup(Integer proposalGroup) {
		this.proposalGroup = proposalGroup;
	}

	public Long getProposalPk() {
		return this.proposalPk;
	}

	public void setProposalPk(Long proposalPk) {
		this.proposalPk = proposalPk;
	}

	public String getProposalTitle() {
		return this.proposalTitle;
	}

	public void setProposalTitle(String proposalTitle) {
		this.proposalTitle = proposalTitle;
	}

	public Integer getProposalType() {
		return this.proposalType;
	}

	public void setProposalType(Integer proposalType) {
		this.proposalType = proposalType;
	}

	public Integer getShifts() {
		return this.shifts;
	}

	public void setShifts(Integer shifts) {
		this.shifts = shifts;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Integer getStartShift() {
		return this.startShift;
	}

	public void setStartShift(Integer startShift) {
		this.startShift = startShift;
	}
}
