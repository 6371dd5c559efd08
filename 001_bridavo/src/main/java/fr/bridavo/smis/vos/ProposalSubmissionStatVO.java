/*
 * Holds one flat row about a proposal submission: the proposal and type keys, category values, a
 * creation date, the main proposer's name and e-mail as text, a validity flag, a file error text
 * and the values bl1 to bl4. It has no validation method and no logic beyond plain accessors.
 */
package fr.bridavo.smis.vos;

import java.util.Date;

public class ProposalSubmissionStatVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	/**
	 * bl1 to bl4 are four separate Long wrappers, not an array, so code that needs all of them
	 * must call each getter in turn; each may be null.
	 */
	private Long bl1;
	private Long bl2;
	private Long bl3;
	private Long bl4;
	private String categoryCode;
	private Integer categoryCounter;
	/**
	 * The Date is kept by reference, so changes to the caller's instance show through
	 * getCreationDate.
	 */
	private Date creationDate;
	/**
	 * fileError is plain text; nothing in this class links it to valid.
	 */
	private String fileError;
	private String firstCategory;
	/**
	 * Unlike the Boolean mainProposer of the participant VOs, this one is a String, so it holds
	 * text rather than a flag.
	 */
	private String mainProposer;
	private String mainProposerEmail;
	private Long matricule;
	private Long pk;
	private Long proposalPk;
	private String typeProposalDesc;
	private Long typeProposalPk;
	/**
	 * A Boolean wrapper with three states; unboxing null throws NullPointerException.
	 */
	private Boolean valid;

	public ProposalSubmissionStatVO() {
		super();
	}

	public Long getBl1() {
		return this.bl1;
	}

	public void setBl1(Long bl1) {
		this.bl1 = bl1;
	}

	public Long getBl2() {
		return this.bl2;
	}

	public void setBl2(Long bl2) {
		this.bl2 = bl2;
	}

	public Long getBl3() {
		return this.bl3;
	}

	public void setBl3(Long bl3) {
		this.bl3 = bl3;
	}

	public Long getBl4() {
		return this.bl4;
	}

	public void setBl4(Long bl4) {
		this.bl4 = bl4;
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

	public Date getCreationDate() {
		return this.creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getFileError() {
		return this.fileError;
	}

	public void setFileError(String fileError) {
		this.fileError = fileError;
	}

	public String getFirstCategory() {
		return this.firstCategory;
	}

	public void setFirstCategory(String firstCategory) {
		this.firstCategory = firstCategory;
	}

	public String getMainProposer() {
		return this.mainProposer;
	}

	public void setMainProposer(String mainProposer) {
		this.mainProposer = mainProposer;
	}

	public String getMainProposerEmail() {
		return this.mainProposerEmail;
	}

	public void setMainProposerEmail(String mainProposerEmail) {
		this.mainProposerEmail = mainProposerEmail;
	}

	public Long getMatricule() {
		return this.matricule;
	}

	public void setMatricule(Long matricule) {
		this.matricule = matricule;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Long getProposalPk() {
		return this.proposalPk;
	}

	public void setProposalPk(Long proposalPk) {
		this.proposalPk = proposalPk;
	}

	public String getTypeProposalDesc() {
		return this.typeProposalDesc;
	}

	public void setTypeProposalDesc(String typeProposalDesc) {
		this.typeProposalDesc = typeProposalDesc;
	}

	public Long getTypeProposalPk() {
		return this.typeProposalPk;
	}

	public void setTypeProposalPk(Long typeProposalPk) {
		this.typeProposalPk = typeProposalPk;
	}

	public Boolean getValid() {
		return this.valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}
}
