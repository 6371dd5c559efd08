/*
 * Flat value object that mixes participant data (arrival date, experiment session pk, proposal
 * participant pk, ccardDetail) with a scientist's name and first name and an experiment category
 * code and counter. It has only a constructor, getters and setters, with no checkValues of its own
 * and no derived values. Unlike InhouseExpVO, it offers no method that joins categoryCode and
 * categoryCounter.
 */
package fr.bridavo.smis.vos;

import java.util.Date;

public class ParticipantAndScientistVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Date arrival;
	private String categoryCode;
	private Integer categoryCounter;
	private String ccardDetail;
	private Long expSessionPk;
	private String firstname;
	private String name;
	private Long pk;
	private Long proposalParticipantPk;

	public ParticipantAndScientistVO() {
		super();
	}

	public Date getArrival() {
		return this.arrival;
	}

	/**
	 * The caller's Date instance is stored rather than a copy, so later changes to that Date show
	 * through getArrival.
	 */
	public void setArrival(Date arrival) {
		this.arrival = arrival;
	}

	public String getCategoryCode() {
		return this.categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public Integer getCategoryCounter() {
		return this.categoryCounter;
	}

	public void setCategoryCounter(Integer categoryCounter) {
		this.categoryCounter = categoryCounter;
	}

	public String getCcardDetail() {
		return this.ccardDetail;
	}

	public void setCcardDetail(String ccardDetail) {
		this.ccardDetail = ccardDetail;
	}

	public Long getExpSessionPk() {
		return this.expSessionPk;
	}

	public void setExpSessionPk(Long expSessionPk) {
		this.expSessionPk = expSessionPk;
	}

	public String getFirstname() {
		return this.firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Long getProposalParticipantPk() {
		return this.proposalParticipantPk;
	}

	public void setProposalParticipantPk(Long proposalParticipantPk) {
		this.proposalParticipantPk = proposalParticipantPk;
	}
}
