/*
 * Ties one societal theme, with free keywords, to a proposal submission and a scientist.
 */
package fr.bridavo.smis.ejb3.vos.proposals;

import java.io.Serializable;

/**
 * The societal theme (with keywords) given by a scientist for a proposal submission.
 */
public class ProposalSubmissionSocietalThemeVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private Long proposalSubmissionPk;
	/**
	 * The submission and the scientist are kept as keys only, but the theme is kept as a full
	 * object. A reader therefore gets the theme name without a lookup but needs a lookup for the
	 * other two.
	 */
	private Long scientistPk;
	private SocietalThemeVO societalThemeVO;
	/**
	 * The keywords are one string, stored as typed. This class neither splits nor checks them.
	 */
	private String keywords;

	public ProposalSubmissionSocietalThemeVO() {
	}

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Long getProposalSubmissionPk() {
		return proposalSubmissionPk;
	}

	public void setProposalSubmissionPk(Long proposalSubmissionPk) {
		this.proposalSubmissionPk = proposalSubmissionPk;
	}

	public Long getScientistPk() {
		return scientistPk;
	}

	public void setScientistPk(Long scientistPk) {
		this.scientistPk = scientistPk;
	}

	public SocietalThemeVO getSocietalThemeVO() {
		return societalThemeVO;
	}

	public void setSocietalThemeVO(SocietalThemeVO societalThemeVO) {
		this.societalThemeVO = societalThemeVO;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

}
