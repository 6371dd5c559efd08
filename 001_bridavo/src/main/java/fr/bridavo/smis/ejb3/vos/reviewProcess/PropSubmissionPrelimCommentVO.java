/*
 * Holds one beamline scientist's preliminary comment on a proposal submission as a serializable
 * bean. The scientist, the beamline and the category each appear twice, once as a key or code and
 * once as a loaded VO, and each is filled by its own setter.
 */
package fr.bridavo.smis.ejb3.vos.reviewProcess;

import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.ScientistVO;
import java.io.Serializable;
import java.util.Date;

/**
 * A preliminary comment of a beamline scientist on a proposal submission, with the category it suggests.
 */
public class PropSubmissionPrelimCommentVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private Long proposalSubmissionPk;
	private Long scientistPk;
	private Long beamlinePk;
	/**
	 * Setting categoryCode never updates categoryVO, and setting categoryVO never updates
	 * categoryCode. Code that changes the suggested category must set both, or readers may see two
	 * different answers.
	 */
	private String categoryCode;
	private String comment;
	/**
	 * The same Date object is stored and returned, so a change made through a returned reference
	 * changes this comment.
	 */
	private Date commentDate;
	private BeamlineVO beamlineVO;
	private ScientistVO scientistVO;
	private ExpCategoryVO categoryVO;

	public PropSubmissionPrelimCommentVO() {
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

	public Long getBeamlinePk() {
		return beamlinePk;
	}

	public void setBeamlinePk(Long beamlinePk) {
		this.beamlinePk = beamlinePk;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(Date commentDate) {
		this.commentDate = commentDate;
	}

	public BeamlineVO getBeamlineVO() {
		return beamlineVO;
	}

	public void setBeamlineVO(BeamlineVO beamlineVO) {
		this.beamlineVO = beamlineVO;
	}

	public ScientistVO getScientistVO() {
		return scientistVO;
	}

	public void setScientistVO(ScientistVO scientistVO) {
		this.scientistVO = scientistVO;
	}

	public ExpCategoryVO getCategoryVO() {
		return categoryVO;
	}

	public void setCategoryVO(ExpCategoryVO categoryVO) {
		this.categoryVO = categoryVO;
	}

}
