package fr.bridavo.smis.ejb3.vos.reviewProcess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import fr.bridavo.smis.vos.BeamlineVO;

/**
 * A beamline selected for a proposal submission at one step of the review process. A principal
 * beamline holds its alternative beamlines; an alternative points back at its principal.
 */
public class SelectedBeamlineVO implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private Long proposalSubmissionPk;
	private Long scientistPk;
	private Long beamlinePk;
	private Integer shifts;
	private SelectedBeamlineState state;
	private SelectedBeamlineVO principalBeamline;
	private Collection<SelectedBeamlineVO> alternativeBeamlines = new ArrayList<SelectedBeamlineVO>();
	private BeamlineVO beamline;

	public SelectedBeamlineVO() {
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

	public Integer getShifts() {
		return shifts;
	}

	public void setShifts(Integer shifts) {
		this.shifts = shifts;
	}

	public SelectedBeamlineState getState() {
		return state;
	}

	public void setState(SelectedBeamlineState state) {
		this.state = state;
	}

	public SelectedBeamlineVO getPrincipalBeamline() {
		return principalBeamline;
	}

	public void setPrincipalBeamline(SelectedBeamlineVO principalBeamline) {
		this.principalBeamline = principalBeamline;
	}

	public Collection<SelectedBeamlineVO> getAlternativeBeamlines() {
		return alternativeBeamlines;
	}

	public void setAlternativeBeamlines(Collection<SelectedBeamlineVO> alternativeBeamlines) {
		this.alternativeBeamlines = alternativeBeamlines == null ? new ArrayList<SelectedBeamlineVO>() : alternativeBeamlines;
	}

	public void addAlternativeBeamline(SelectedBeamlineVO alternative) {
		alternativeBeamlines.add(alternative);
	}

	public BeamlineVO getBeamline() {
		return beamline;
	}

	public void setBeamline(BeamlineVO beamline) {
		this.beamline = beamline;
	}

	/**
	 * Key of the selected beamline, the same for the selections of one beamline at every step,
	 * so that a step can find the selection it continues.
	 */
	public String beamlineHash() {
		return String.valueOf(beamlinePk);
	}

	/**
	 * Copy of this selection (same pk, state and values) without its alternatives and principal
	 * link, which the caller sets anew.
	 */
	@Override
	public SelectedBeamlineVO clone() {
		try {
			SelectedBeamlineVO vo = (SelectedBeamlineVO) super.clone();
			vo.alternativeBeamlines = new ArrayList<SelectedBeamlineVO>();
			vo.principalBeamline = null;
			return vo;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The selections of the given state, in their order. */
	public static Collection<SelectedBeamlineVO> filterSelectedBeamlines(Collection<SelectedBeamlineVO> vos,
			SelectedBeamlineState state) {
		List<SelectedBeamlineVO> result = new ArrayList<SelectedBeamlineVO>();
		if (vos != null) {
			for (SelectedBeamlineVO vo : vos) {
				if (vo != null && vo.getState() == state) {
					result.add(vo);
				}
			}
		}
		return result;
	}
}
