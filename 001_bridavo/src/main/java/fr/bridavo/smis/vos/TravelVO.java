/*
 * Holds one travel request: its participants, its steps, request and budget data and a linked
 * experiment. checkValues looks only at the pk. The two public step getters share
 * getManagerCreatedStepVOs, which scans travelStepVOs and keeps each step whose journey type
 * matches, whose userRequest is blank and whose efface flag is not "Y".
 */
package fr.bridavo.smis.vos;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TravelVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored and returned as given, with no copy, so callers share the array with this object.
	 */
	private ScientistVO[] participants;
	private Long pk;
	private String requestBy;
	private Date requestDate;
	private String travelBudgetAlias;
	private String travelCode;
	private String travelComment;
	private String travelCreatorScMat;
	private String travelDetail;
	private String travelEventShortTitle;
	private String travelHasBeenValidated;
	private String travelIncomingPrepaid;
	private String travelOutgoingPrepaid;
	private String travelProjectCode;
	private Long travelReimbursementClaimId;
	private String travelReqOrigin;
	/**
	 * The step getters return steps in this array's order; they do not sort by displayOrder.
	 */
	private TravelStepVO[] travelStepVOs;
	private String travelUserComment;
	private ExperimentVO experimentVO;

	public TravelVO() {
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
		// No other field is required, so a travel with no steps or participants passes.
		throwIfErrors(e);
	}

	public ScientistVO[] getParticipants() {
		return this.participants;
	}

	public void setParticipants(ScientistVO[] participants) {
		this.participants = participants;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getRequestBy() {
		return this.requestBy;
	}

	public void setRequestBy(String requestBy) {
		this.requestBy = requestBy;
	}

	public Date getRequestDate() {
		return this.requestDate;
	}

	public void setRequestDate(Date requestDate) {
		this.requestDate = requestDate;
	}

	public String getTravelBudgetAlias() {
		return this.travelBudgetAlias;
	}

	public void setTravelBudgetAlias(String travelBudgetAlias) {
		this.travelBudgetAlias = travelBudgetAlias;
	}

	public String getTravelCode() {
		return this.travelCode;
	}

	public void setTravelCode(String travelCode) {
		this.travelCode = travelCode;
	}

	public String getTravelComment() {
		return this.travelComment;
	}

	public void setTravelComment(String travelComment) {
		this.travelComment = travelComment;
	}

	public String getTravelCreatorScMat() {
		return this.travelCreatorScMat;
	}

	public void setTravelCreatorScMat(String travelCreatorScMat) {
		this.travelCreatorScMat = travelCreatorScMat;
	}

	public String getTravelDetail() {
		return this.travelDetail;
	}

	public void setTravelDetail(String travelDetail) {
		this.travelDetail = travelDetail;
	}

	public String getTravelEventShortTitle() {
		return this.travelEventShortTitle;
	}

	public void setTravelEventShortTitle(String travelEventShortTitle) {
		this.travelEventShortTitle = travelEventShortTitle;
	}

	public String getTravelHasBeenValidated() {
		return this.travelHasBeenValidated;
	}

	public void setTravelHasBeenValidated(String travelHasBeenValidated) {
		this.travelHasBeenValidated = travelHasBeenValidated;
	}

	public String getTravelIncomingPrepaid() {
		return this.travelIncomingPrepaid;
	}

	public void setTravelIncomingPrepaid(String travelIncomingPrepaid) {
		this.travelIncomingPrepaid = travelIncomingPrepaid;
	}

	public String getTravelOutgoingPrepaid() {
		return this.travelOutgoingPrepaid;
	}

	public void setTravelOutgoingPrepaid(String travelOutgoingPrepaid) {
		this.travelOutgoingPrepaid = travelOutgoingPrepaid;
	}

	public String getTravelProjectCode() {
		return this.travelProjectCode;
	}

	public void setTravelProjectCode(String travelProjectCode) {
		this.travelProjectCode = travelProjectCode;
	}

	public Long getTravelReimbursementClaimId() {
		return this.travelReimbursementClaimId;
	}

	public void setTravelReimbursementClaimId(Long travelReimbursementClaimId) {
		this.travelReimbursementClaimId = travelReimbursementClaimId;
	}

	public String getTravelReqOrigin() {
		return this.travelReqOrigin;
	}

	public void setTravelReqOrigin(String travelReqOrigin) {
		this.travelReqOrigin = travelReqOrigin;
	}

	public TravelStepVO[] getTravelStepVOs() {
		return this.travelStepVOs;
	}

	public void setTravelStepVOs(TravelStepVO[] travelStepVOs) {
		this.travelStepVOs = travelStepVOs;
	}

	public String getTravelUserComment() {
		return this.travelUserComment;
	}

	public void setTravelUserComment(String travelUserComment) {
		this.travelUserComment = travelUserComment;
	}

	public ExperimentVO getExperimentVO() {
		return this.experimentVO;
	}

	public void setExperimentVO(ExperimentVO experimentVO) {
		this.experimentVO = experimentVO;
	}

	/** journey type of the steps to the facility */
	private static final String JOURNEY_INCOMING = "I";
	/** journey type of the steps back from the facility */
	private static final String JOURNEY_OUTGOING = "O";

	/**
	 * @return the incoming steps created by the travel office (no user request)
	 */
	public TravelStepVO[] getIncomingManagerCreatedStepVOs() {
		return getManagerCreatedStepVOs(JOURNEY_INCOMING);
	}

	/**
	 * @return the outgoing steps created by the travel office (no user request)
	 */
	public TravelStepVO[] getOutgoingManagerCreatedStepVOs() {
		return getManagerCreatedStepVOs(JOURNEY_OUTGOING);
	}

	/**
	 * Called only by the two public getters with one of the two constants above, so journeyType is
	 * never null here.
	 */
	private TravelStepVO[] getManagerCreatedStepVOs(String journeyType) {
		List<TravelStepVO> steps = new ArrayList<TravelStepVO>();
		// The null test sits in the loop condition, so a null step array yields an empty result
		// instead of a NullPointerException.
		for (int i = 0; this.travelStepVOs != null && i < this.travelStepVOs.length; i++) {
			TravelStepVO step = this.travelStepVOs[i];
			// Null entries are skipped, and journeyType comes first in equals so a step with a
			// null journey type is simply rejected. Example: steps (I, no request), (O, no
			// request), (I, request "taxi"), (I, efface "Y") give only the first for incoming and
			// only the second for outgoing.
			if (step != null && journeyType.equals(step.getJourneyType())
					&& (step.getUserRequest() == null || step.getUserRequest().trim().length() == 0)
					&& !"Y".equals(step.getEfface())) {
				steps.add(step);
			}
		}
		// Returns a new array, empty rather than null when nothing matches; its elements are the
		// same step objects, so changing one changes the travel's step too.
		return steps.toArray(new TravelStepVO[steps.size()]);
	}
}
