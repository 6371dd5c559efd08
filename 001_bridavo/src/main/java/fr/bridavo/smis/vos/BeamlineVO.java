/*
 * Describes a beamline: name and descriptions, its type, administrative group and review committee
 * both as pks and as loaded objects, ExpGroupVO entries, flags such as obsolete and
 * closedForPublic, and the start and end times of its shifts. It also keeps the runs it is valid
 * on as pks and, optionally, as run objects, and one setter fills both from the run objects.
 * checkValues validates the record before storage, with stricter rules on creation.
 */
package fr.bridavo.smis.vos;

import fr.bridavo.smis.ejb3.vos.admin.ReviewCommitteeVO;

public class BeamlineVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Long adminGroupPk;
	private Boolean closedForPublic;
	private String commentForLetter;
	private String description;
	private Boolean longTerm;
	private Boolean mxNonBag;
	private String name;
	private Boolean obsolete;
	private String password;
	private Long pk;
	private Integer reserveListSize;
	private Long reviewCommitteePk;
	/**
	 * Held as text; checkValues needs exactly three entries here and in shiftStartTimes, one per
	 * daily shift, but does not check their format or order.
	 */
	private String[] shiftEndTimes;
	private String[] shiftStartTimes;
	private String shortDescription;
	/**
	 * Required by checkValues, whereas typeVO is only the loaded type and is neither checked nor
	 * kept in step with this pk.
	 */
	private Long typePk;
	private BeamlineTypeVO typeVO;
	private AdministrativeGroupVO adminGroupVO;
	private ExpGroupVO[] expGroupVOs;
	private ReviewCommitteeVO reviewCommitteeVO;

	public BeamlineVO() {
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
		checkRequired(e, "name", this.name);
		checkRequired(e, "typePk", this.typePk);
		// Name and type pk are needed on every call, and the reserve list size may not be
		// negative.
		checkNotNegative(e, "reserveListSize", this.reserveListSize);
		// Both texts are required only on creation; an update may go through without them.
		if (create) {
			// the creation stores both texts trimmed
			checkRequired(e, "commentForLetter", this.commentForLetter);
			checkRequired(e, "shortDescription", this.shortDescription);
		}
		// start and end times of the 3 daily shifts
		e.testForError(this.shiftStartTimes != null && this.shiftStartTimes.length == 3, "shiftStartTimes", ERROR_REQUIRED);
		// Like the start-time test above it, the condition is true only for a non-null array of
		// exactly three times, so an array of two or four entries fails it just as null does; both
		// are named with ERROR_REQUIRED.
		e.testForError(this.shiftEndTimes != null && this.shiftEndTimes.length == 3, "shiftEndTimes", ERROR_REQUIRED);
		throwIfErrors(e);
	}

	public Long getAdminGroupPk() {
		return this.adminGroupPk;
	}

	public void setAdminGroupPk(Long adminGroupPk) {
		this.adminGroupPk = adminGroupPk;
	}

	public Boolean getClosedForPublic() {
		return this.closedForPublic;
	}

	public void setClosedForPublic(Boolean closedForPublic) {
		this.closedForPublic = closedForPublic;
	}

	public String getCommentForLetter() {
		return this.commentForLetter;
	}

	public void setCommentForLetter(String commentForLetter) {
		this.commentForLetter = commentForLetter;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Boolean getLongTerm() {
		return this.longTerm;
	}

	public void setLongTerm(Boolean longTerm) {
		this.longTerm = longTerm;
	}

	public Boolean getMxNonBag() {
		return this.mxNonBag;
	}

	public void setMxNonBag(Boolean mxNonBag) {
		this.mxNonBag = mxNonBag;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getObsolete() {
		return this.obsolete;
	}

	public void setObsolete(Boolean obsolete) {
		this.obsolete = obsolete;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Integer getReserveListSize() {
		return this.reserveListSize;
	}

	public void setReserveListSize(Integer reserveListSize) {
		this.reserveListSize = reserveListSize;
	}

	public Long getReviewCommitteePk() {
		return this.reviewCommitteePk;
	}

	public void setReviewCommitteePk(Long reviewCommitteePk) {
		this.reviewCommitteePk = reviewCommitteePk;
	}

	public String[] getShiftEndTimes() {
		return this.shiftEndTimes;
	}

	public void setShiftEndTimes(String[] shiftEndTimes) {
		this.shiftEndTimes = shiftEndTimes;
	}

	public String[] getShiftStartTimes() {
		return this.shiftStartTimes;
	}

	public void setShiftStartTimes(String[] shiftStartTimes) {
		this.shiftStartTimes = shiftStartTimes;
	}

	public String getShortDescription() {
		return this.shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public Long getTypePk() {
		return this.typePk;
	}

	public void setTypePk(Long typePk) {
		this.typePk = typePk;
	}

	public BeamlineTypeVO getTypeVO() {
		return this.typeVO;
	}

	public void setTypeVO(BeamlineTypeVO typeVO) {
		this.typeVO = typeVO;
	}

	public AdministrativeGroupVO getAdminGroupVO() {
		return this.adminGroupVO;
	}

	public void setAdminGroupVO(AdministrativeGroupVO adminGroupVO) {
		this.adminGroupVO = adminGroupVO;
	}

	public ExpGroupVO[] getExpGroupVOs() {
		return this.expGroupVOs;
	}

	public void setExpGroupVOs(ExpGroupVO[] expGroupVOs) {
		this.expGroupVOs = expGroupVOs;
	}

	public ReviewCommitteeVO getReviewCommitteeVO() {
		return this.reviewCommitteeVO;
	}

	public void setReviewCommitteeVO(ReviewCommitteeVO reviewCommitteeVO) {
		this.reviewCommitteeVO = reviewCommitteeVO;
	}

	/** pks of the runs the beamline is valid on */
	private Long[] validRuns;
	/** the runs the beamline is valid on, when they were loaded as value objects */
	private RunVO[] validRunVOs;

	/**
	 * The pk array and the run-object array are separate fields, and setValidRuns(Long[]) and
	 * setValidRunVOs each change only one of them, so only setValidRuns(RunVO[]) keeps them
	 * matching.
	 */
	public Long[] getValidRuns() {
		return this.validRuns;
	}

	public void setValidRuns(Long[] validRuns) {
		this.validRuns = validRuns;
	}

	public RunVO[] getValidRunVOs() {
		return this.validRunVOs;
	}

	public void setValidRunVOs(RunVO[] validRunVOs) {
		this.validRunVOs = validRunVOs;
	}

	/**
	 * Keeps the runs and their pks.
	 */
	public void setValidRuns(RunVO[] validRuns) {
		// Keeps the caller's array as is. A bare setValidRuns(null) does not compile because both
		// overloads accept null, so a cast such as (RunVO[]) null is needed to pick this one.
		this.validRunVOs = validRuns;
		// A null run array also clears the pk array, so both fields end up null.
		if (validRuns == null) {
			this.validRuns = null;
			return;
		}
		this.validRuns = new Long[validRuns.length];
		for (int i = 0; i < validRuns.length; i++) {
			// Positions stay aligned with the run array: runs with pks 5, a null entry, then 9
			// give pks 5, null, 9, so after this call index i of validRuns refers to index i of
			// validRunVOs.
			this.validRuns[i] = validRuns[i] == null ? null : validRuns[i].getPk();
		}
	}
}
