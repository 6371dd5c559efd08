/*
 * Carries one technical feasibility record for an experiment: a free comment, a feasible flag, a
 * recommended shift count, and the experiment it belongs to, held both as experimentPk and as an
 * ExperimentVO. checkValues is the only logic; every other member is a plain get or set.
 */
package fr.bridavo.smis.vos;


public class ProposalTechnicalFeasabilityVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String comment;
	/**
	 * Kept apart from experimentVO, since neither setter updates the other. checkValues reads only
	 * this key, so setting experimentVO alone does not satisfy the required check.
	 */
	private Long experimentPk;
	private Boolean feasable;
	private Long pk;
	private Integer recommendedShifts;
	private ExperimentVO experimentVO;

	public ProposalTechnicalFeasabilityVO() {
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
		checkRequired(e, "experimentPk", this.experimentPk);
		checkNotNegative(e, "recommendedShifts", this.recommendedShifts);
		// Every check above writes into the same e, so this call has to stay last for one
		// exception to cover all of them.
		throwIfErrors(e);
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Long getExperimentPk() {
		return this.experimentPk;
	}

	public void setExperimentPk(Long experimentPk) {
		this.experimentPk = experimentPk;
	}

	public Boolean getFeasable() {
		return this.feasable;
	}

	public void setFeasable(Boolean feasable) {
		this.feasable = feasable;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Integer getRecommendedShifts() {
		return this.recommendedShifts;
	}

	public void setRecommendedShifts(Integer recommendedShifts) {
		this.recommendedShifts = recommendedShifts;
	}

	public ExperimentVO getExperimentVO() {
		return this.experimentVO;
	}

	public void setExperimentVO(ExperimentVO experimentVO) {
		this.experimentVO = experimentVO;
	}
}
