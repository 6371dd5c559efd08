/*
 * Holds a full sample sheet: descriptive and scientific texts, cell values and dataset counts,
 * hazard flags and texts, laser, transport, storage and waste details, user contact, and its owner
 * given by a proposal submission pk or a proposal pk, optionally with the loaded owner VOs.
 * checkValues records every failure in one VOValidateException before throwing: pk on store, at
 * least one owner pk, and non-negative dataset counts. reset4duplication turns a stored sheet into
 * a new one for another submission, and the pk constructor builds a sheet carrying only its key.
 * Flags are Boolean objects, so null is a third state beside true and false.
 */
package fr.bridavo.smis.vos;

import java.util.Date;

public class SampleSheetVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String acronym;
	private String additionalComment;
	private String anomScat1;
	private String anomScat2;
	private String anomScat3;
	private String anomScat4;
	/**
	 * Cleared by reset4duplication unless the bag argument is Boolean.TRUE; no other method here
	 * changes it.
	 */
	private String BAGShiftType;
	/**
	 * Boolean wrapper: null is distinct from FALSE, so code that unboxes it needs a null guard.
	 */
	private Boolean biological;
	/**
	 * One of the four dataset counts that checkValues requires to be zero or more; null passes
	 * that check.
	 */
	private Integer bioSaxsDatasets;
	private Double cellA;
	private Double cellAlpha;
	private Double cellB;
	private Double cellBeta;
	private Double cellC;
	private Double cellGamma;
	private String concentration;
	private String containmentLevel;
	private Boolean contaminent;
	private Boolean corrosive;
	private Boolean crystal;
	private Boolean crystalTray;
	private String danger;
	private String dangerHandling;
	private String dangerText;
	private String description;
	private Boolean explosive;
	private String expressionHost;
	/**
	 * Integer kept as given; neither this nor sourceOriginCOR is validated here.
	 */
	private Integer expressionHostCOR;
	private Boolean flammable;
	private Boolean frozenInLoop;
	/**
	 * Cleared by reset4duplication, so a duplicate does not carry the stored sheet's index.
	 */
	private Integer indexInProposal;
	private String instrumentUse;
	private String laserClass;
	/**
	 * Double kept as given; no range check is made, even when useLaser is true.
	 */
	private Double laserWL;
	private String ligands;
	private String ligandsText;
	/**
	 * Checked as non-negative with the other dataset counts; for example, -1 records an "invalid"
	 * error under "MADDatasets".
	 */
	private Integer MADDatasets;
	private Boolean microfocus;
	private Boolean mountedInCapillary;
	private Integer nativeDatasets;
	/**
	 * opmodeDate and opmodePk are cleared together by reset4duplication; nothing else here keeps
	 * them consistent.
	 */
	private Date opmodeDate;
	private Long opmodePk;
	private String otherDangerClassText;
	private Boolean otherNature;
	private Boolean oxidizing;
	/**
	 * Null for a sheet not yet created; required by checkValues(false), set by the pk constructor
	 * and cleared by reset4duplication.
	 */
	private Long pk;
	private Boolean powder;
	private Boolean prion;
	/**
	 * Either this or proposalSubmissionPk must be non-null for checkValues to pass; both may be
	 * set.
	 */
	private Long proposalPk;
	private String proposalReference;
	private Long proposalSubmissionPk;
	private Boolean radioactive;
	private Boolean recombinant;
	/**
	 * Reset to null by duplication, not to FALSE, so a copy carries no removal state.
	 */
	private Boolean removedByUser;
	private Integer SADDatasets;
	private String safetyEquipment;
	private String samplePreparation;
	private String sampleReception;
	private String scientificJustification;
	private Boolean solution;
	private String sourceOrganism;
	private Integer sourceOriginCOR;
	private String spaceGroup;
	private Boolean storedAtESRF;
	private Boolean synthetic;
	private String textDangerHandling;
	private String textMeanOfTransportOther;
	private String textTissueOtherNature;
	private Boolean tissue;
	private Boolean toxic;
	private Boolean toxin;
	private Boolean useCooler;
	private Boolean useCryogenicGas;
	private Boolean useLaser;
	private Boolean usePressurizedCell;
	private Boolean usePropane;
	private String userEmail;
	private String userName;
	private String userPhone;
	private Boolean virFactor;
	private Boolean virus;
	private String wasteManagement;
	private Boolean meanOfTransportOther;
	private Boolean otherDanger;
	/**
	 * The loaded owner objects are held apart from the pk fields: their setters leave the pks
	 * untouched, and checkValues looks only at the pks.
	 */
	private ProposalSubmissionVO proposalSubmissionVO;
	private ProposalVO proposalVO;

	public SampleSheetVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		// All checks below record into this one exception, so a single throw reports every
		// problem.
		VOValidateException e = VOValidateException.getStdMsgException();
		// On create a null pk is allowed; on store a null pk is recorded as required.
		checkPk(e, create, this.pk);
		// a sample sheet belongs to a proposal submission or to a proposal
		e.testForError(this.proposalSubmissionPk != null || this.proposalPk != null, "proposalSubmissionPk", ERROR_REQUIRED);
		// The owner check just above records its error under "proposalSubmissionPk" only, even
		// though either pk would satisfy it. Here a null count passes, and a value checks as
		// doubleValue() >= 0: 0 passes, -1 records "invalid" under "nativeDatasets".
		checkNotNegative(e, "nativeDatasets", this.nativeDatasets);
		checkNotNegative(e, "MADDatasets", this.MADDatasets);
		checkNotNegative(e, "SADDatasets", this.SADDatasets);
		// The last count check; the cell values, laserWL and the other numbers are not checked
		// here.
		checkNotNegative(e, "bioSaxsDatasets", this.bioSaxsDatasets);
		// Throws once with everything recorded; for example, both owner pks null and SADDatasets
		// of -2 give two errors in the same exception.
		throwIfErrors(e);
	}

	public String getAcronym() {
		return this.acronym;
	}

	public void setAcronym(String acronym) {
		this.acronym = acronym;
	}

	public String getAdditionalComment() {
		return this.additionalComment;
	}

	public void setAdditionalComment(String additionalComment) {
		this.additionalComment = additionalComment;
	}

	public String getAnomScat1() {
		return this.anomScat1;
	}

	public void setAnomScat1(String anomScat1) {
		this.anomScat1 = anomScat1;
	}

	public String getAnomScat2() {
		return this.anomScat2;
	}

	public void setAnomScat2(String anomScat2) {
		this.anomScat2 = anomScat2;
	}

	public String getAnomScat3() {
		return this.anomScat3;
	}

	public void setAnomScat3(String anomScat3) {
		this.anomScat3 = anomScat3;
	}

	public String getAnomScat4() {
		return this.anomScat4;
	}

	public void setAnomScat4(String anomScat4) {
		this.anomScat4 = anomScat4;
	}

	public String getBAGShiftType() {
		return this.BAGShiftType;
	}

	public void setBAGShiftType(String BAGShiftType) {
		this.BAGShiftType = BAGShiftType;
	}

	public Boolean getBiological() {
		return this.biological;
	}

	public void setBiological(Boolean biological) {
		this.biological = biological;
	}

	public Integer getBioSaxsDatasets() {
		return this.bioSaxsDatasets;
	}

	public void setBioSaxsDatasets(Integer bioSaxsDatasets) {
		this.bioSaxsDatasets = bioSaxsDatasets;
	}

	public Double getCellA() {
		return this.cellA;
	}

	public void setCellA(Double cellA) {
		this.cellA = cellA;
	}

	public Double getCellAlpha() {
		return this.cellAlpha;
	}

	public void setCellAlpha(Double cellAlpha) {
		this.cellAlpha = cellAlpha;
	}

	public Double getCellB() {
		return this.cellB;
	}

	public void setCellB(Double cellB) {
		this.cellB = cellB;
	}

	public Double getCellBeta() {
		return this.cellBeta;
	}

	public void setCellBeta(Double cellBeta) {
		this.cellBeta = cellBeta;
	}

	public Double getCellC() {
		return this.cellC;
	}

	public void setCellC(Double cellC) {
		this.cellC = cellC;
	}

	public Double getCellGamma() {
		return this.cellGamma;
	}

	public void setCellGamma(Double cellGamma) {
		this.cellGamma = cellGamma;
	}

	public String getConcentration() {
		return this.concentration;
	}

	public void setConcentration(String concentration) {
		this.concentration = concentration;
	}

	public String getContainmentLevel() {
		return this.containmentLevel;
	}

	public void setContainmentLevel(String containmentLevel) {
		this.containmentLevel = containmentLevel;
	}

	public Boolean getContaminent() {
		return this.contaminent;
	}

	public void setContaminent(Boolean contaminent) {
		this.contaminent = contaminent;
	}

	public Boolean getCorrosive() {
		return this.corrosive;
	}

	public void setCorrosive(Boolean corrosive) {
		this.corrosive = corrosive;
	}

	public Boolean getCrystal() {
		return this.crystal;
	}

	public void setCrystal(Boolean crystal) {
		this.crystal = crystal;
	}

	public Boolean getCrystalTray() {
		return this.crystalTray;
	}

	public void setCrystalTray(Boolean crystalTray) {
		this.crystalTray = crystalTray;
	}

	public String getDanger() {
		return this.danger;
	}

	public void setDanger(String danger) {
		this.danger = danger;
	}

	public String getDangerHandling() {
		return this.dangerHandling;
	}

	public void setDangerHandling(String dangerHandling) {
		this.dangerHandling = dangerHandling;
	}

	public String getDangerText() {
		return this.dangerText;
	}

	public void setDangerText(String dangerText) {
		this.dangerText = dangerText;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Boolean getExplosive() {
		return this.explosive;
	}

	public void setExplosive(Boolean explosive) {
		this.explosive = explosive;
	}

	public String getExpressionHost() {
		return this.expressionHost;
	}

	public void setExpressionHost(String expressionHost) {
		this.expressionHost = expressionHost;
	}

	public Integer getExpressionHostCOR() {
		return this.expressionHostCOR;
	}

	public void setExpressionHostCOR(Integer expressionHostCOR) {
		this.expressionHostCOR = expressionHostCOR;
	}

	public Boolean getFlammable() {
		return this.flammable;
	}

	public void setFlammable(Boolean flammable) {
		this.flammable = flammable;
	}

	public Boolean getFrozenInLoop() {
		return this.frozenInLoop;
	}

	public void setFrozenInLoop(Boolean frozenInLoop) {
		this.frozenInLoop = frozenInLoop;
	}

	public Integer getIndexInProposal() {
		return this.indexInProposal;
	}

	public void setIndexInProposal(Integer indexInProposal) {
		this.indexInProposal = indexInProposal;
	}

	public String getInstrumentUse() {
		return this.instrumentUse;
	}

	public void setInstrumentUse(String instrumentUse) {
		this.instrumentUse = instrumentUse;
	}

	public String getLaserClass() {
		return this.laserClass;
	}

	public void setLaserClass(String laserClass) {
		this.laserClass = laserClass;
	}

	public Double getLaserWL() {
		return this.laserWL;
	}

	public void setLaserWL(Double laserWL) {
		this.laserWL = laserWL;
	}

	public String getLigands() {
		return this.ligands;
	}

	public void setLigands(String ligands) {
		this.ligands = ligands;
	}

	public String getLigandsText() {
		return this.ligandsText;
	}

	public void setLigandsText(String ligandsText) {
		this.ligandsText = ligandsText;
	}

	public Integer getMADDatasets() {
		return this.MADDatasets;
	}

	public void setMADDatasets(Integer MADDatasets) {
		this.MADDatasets = MADDatasets;
	}

	public Boolean getMicrofocus() {
		return this.microfocus;
	}

	public void setMicrofocus(Boolean microfocus) {
		this.microfocus = microfocus;
	}

	public Boolean getMountedInCapillary() {
		return this.mountedInCapillary;
	}

	public void setMountedInCapillary(Boolean mountedInCapillary) {
		this.mountedInCapillary = mountedInCapillary;
	}

	public Integer getNativeDatasets() {
		return this.nativeDatasets;
	}

	public void setNativeDatasets(Integer nativeDatasets) {
		this.nativeDatasets = nativeDatasets;
	}

	/**
	 * Returns the stored Date object itself, so a caller that mutates it changes this sheet.
	 */
	public Date getOpmodeDate() {
		return this.opmodeDate;
	}

	public void setOpmodeDate(Date opmodeDate) {
		this.opmodeDate = opmodeDate;
	}

	public Long getOpmodePk() {
		return this.opmodePk;
	}

	public void setOpmodePk(Long opmodePk) {
		this.opmodePk = opmodePk;
	}

	public String getOtherDangerClassText() {
		return this.otherDangerClassText;
	}

	public void setOtherDangerClassText(String otherDangerClassText) {
		this.otherDangerClassText = otherDangerClassText;
	}

	public Boolean getOtherNature() {
		return this.otherNature;
	}

	public void setOtherNature(Boolean otherNature) {
		this.otherNature = otherNature;
	}

	public Boolean getOxidizing() {
		return this.oxidizing;
	}

	public void setOxidizing(Boolean oxidizing) {
		this.oxidizing = oxidizing;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Boolean getPowder() {
		return this.powder;
	}

	public void setPowder(Boolean powder) {
		this.powder = powder;
	}

	public Boolean getPrion() {
		return this.prion;
	}

	public void setPrion(Boolean prion) {
		this.prion = prion;
	}

	public Long getProposalPk() {
		return this.proposalPk;
	}

	public void setProposalPk(Long proposalPk) {
		this.proposalPk = proposalPk;
	}

	public String getProposalReference() {
		return this.proposalReference;
	}

	public void setProposalReference(String proposalReference) {
		this.proposalReference = proposalReference;
	}

	public Long getProposalSubmissionPk() {
		return this.proposalSubmissionPk;
	}

	public void setProposalSubmissionPk(Long proposalSubmissionPk) {
		this.proposalSubmissionPk = proposalSubmissionPk;
	}

	public Boolean getRadioactive() {
		return this.radioactive;
	}

	public void setRadioactive(Boolean radioactive) {
		this.radioactive = radioactive;
	}

	public Boolean getRecombinant() {
		return this.recombinant;
	}

	public void setRecombinant(Boolean recombinant) {
		this.recombinant = recombinant;
	}

	public Boolean getRemovedByUser() {
		return this.removedByUser;
	}

	public void setRemovedByUser(Boolean removedByUser) {
		this.removedByUser = removedByUser;
	}

	public Integer getSADDatasets() {
		return this.SADDatasets;
	}

	public void setSADDatasets(Integer SADDatasets) {
		this.SADDatasets = SADDatasets;
	}

	public String getSafetyEquipment() {
		return this.safetyEquipment;
	}

	public void setSafetyEquipment(String safetyEquipment) {
		this.safetyEquipment = safetyEquipment;
	}

	public String getSamplePreparation() {
		return this.samplePreparation;
	}

	public void setSamplePreparation(String samplePreparation) {
		this.samplePreparation = samplePreparation;
	}

	public String getSampleReception() {
		return this.sampleReception;
	}

	public void setSampleReception(String sampleReception) {
		this.sampleReception = sampleReception;
	}

	public String getScientificJustification() {
		return this.scientificJustification;
	}

	public void setScientificJustification(String scientificJustification) {
		this.scientificJustification = scientificJustification;
	}

	public Boolean getSolution() {
		return this.solution;
	}

	public void setSolution(Boolean solution) {
		this.solution = solution;
	}

	public String getSourceOrganism() {
		return this.sourceOrganism;
	}

	public void setSourceOrganism(String sourceOrganism) {
		this.sourceOrganism = sourceOrganism;
	}

	public Integer getSourceOriginCOR() {
		return this.sourceOriginCOR;
	}

	public void setSourceOriginCOR(Integer sourceOriginCOR) {
		this.sourceOriginCOR = sourceOriginCOR;
	}

	public String getSpaceGroup() {
		return this.spaceGroup;
	}

	public void setSpaceGroup(String spaceGroup) {
		this.spaceGroup = spaceGroup;
	}

	public Boolean getStoredAtESRF() {
		return this.storedAtESRF;
	}

	public void setStoredAtESRF(Boolean storedAtESRF) {
		this.storedAtESRF = storedAtESRF;
	}

	public Boolean getSynthetic() {
		return this.synthetic;
	}

	public void setSynthetic(Boolean synthetic) {
		this.synthetic = synthetic;
	}

	public String getTextDangerHandling() {
		return this.textDangerHandling;
	}

	public void setTextDangerHandling(String textDangerHandling) {
		this.textDangerHandling = textDangerHandling;
	}

	public String getTextMeanOfTransportOther() {
		return this.textMeanOfTransportOther;
	}

	public void setTextMeanOfTransportOther(String textMeanOfTransportOther) {
		this.textMeanOfTransportOther = textMeanOfTransportOther;
	}

	public String getTextTissueOtherNature() {
		return this.textTissueOtherNature;
	}

	public void setTextTissueOtherNature(String textTissueOtherNature) {
		this.textTissueOtherNature = textTissueOtherNature;
	}

	public Boolean getTissue() {
		return this.tissue;
	}

	public void setTissue(Boolean tissue) {
		this.tissue = tissue;
	}

	public Boolean getToxic() {
		return this.toxic;
	}

	public void setToxic(Boolean toxic) {
		this.toxic = toxic;
	}

	public Boolean getToxin() {
		return this.toxin;
	}

	public void setToxin(Boolean toxin) {
		this.toxin = toxin;
	}

	public Boolean getUseCooler() {
		return this.useCooler;
	}

	public void setUseCooler(Boolean useCooler) {
		this.useCooler = useCooler;
	}

	public Boolean getUseCryogenicGas() {
		return this.useCryogenicGas;
	}

	public void setUseCryogenicGas(Boolean useCryogenicGas) {
		this.useCryogenicGas = useCryogenicGas;
	}

	public Boolean getUseLaser() {
		return this.useLaser;
	}

	public void setUseLaser(Boolean useLaser) {
		this.useLaser = useLaser;
	}

	public Boolean getUsePressurizedCell() {
		return this.usePressurizedCell;
	}

	public void setUsePressurizedCell(Boolean usePressurizedCell) {
		this.usePressurizedCell = usePressurizedCell;
	}

	public Boolean getUsePropane() {
		return this.usePropane;
	}

	public void setUsePropane(Boolean usePropane) {
		this.usePropane = usePropane;
	}

	public String getUserEmail() {
		return this.userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return this.userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public Boolean getVirFactor() {
		return this.virFactor;
	}

	public void setVirFactor(Boolean virFactor) {
		this.virFactor = virFactor;
	}

	public Boolean getVirus() {
		return this.virus;
	}

	public void setVirus(Boolean virus) {
		this.virus = virus;
	}

	public String getWasteManagement() {
		return this.wasteManagement;
	}

	public void setWasteManagement(String wasteManagement) {
		this.wasteManagement = wasteManagement;
	}

	public Boolean getMeanOfTransportOther() {
		return this.meanOfTransportOther;
	}

	public void setMeanOfTransportOther(Boolean meanOfTransportOther) {
		this.meanOfTransportOther = meanOfTransportOther;
	}

	public Boolean getOtherDanger() {
		return this.otherDanger;
	}

	public void setOtherDanger(Boolean otherDanger) {
		this.otherDanger = otherDanger;
	}

	/**
	 * Returns only what was set; no loading from proposalSubmissionPk happens here.
	 */
	public ProposalSubmissionVO getProposalSubmissionVO() {
		return this.proposalSubmissionVO;
	}

	/**
	 * Does not update proposalSubmissionPk, so the object and the pk can disagree unless the
	 * caller sets both.
	 */
	public void setProposalSubmissionVO(ProposalSubmissionVO proposalSubmissionVO) {
		this.proposalSubmissionVO = proposalSubmissionVO;
	}

	public ProposalVO getProposalVO() {
		return this.proposalVO;
	}

	/**
	 * Does not update proposalPk; checkValues still judges ownership from the pk fields alone.
	 */
	public void setProposalVO(ProposalVO proposalVO) {
		this.proposalVO = proposalVO;
	}

	/**
	 * Builds a sheet holding only its key: every other field, and the base class version number,
	 * stays null.
	 */
	public SampleSheetVO(Long pk) {
		super();
		this.pk = pk;
	}

	/**
	 * Prepares the sample sheet to be created again as a sample sheet of another submission:
	 * clears what belongs to the stored sheet (pk, index, operation mode, removal, loaded VOs) and
	 * links it to the given submission and proposal. A sheet of a non-BAG submission keeps no BAG
	 * shift type.
	 */
	public void reset4duplication(Long proposalSubmissionPk, Long proposalPk, Boolean bag) {
		// With pk null, checkValues(true) is the call that can pass; checkValues(false) would now
		// report pk as required. Fields not set in this method, including the base class version
		// number, keep their values.
		this.pk = null;
		// The new owner pks are taken as given; if both are null, the next checkValues records the
		// owner error.
		this.proposalSubmissionPk = proposalSubmissionPk;
		this.proposalPk = proposalPk;
		// The loaded VOs describe the stored sheet's owners, so they are dropped to avoid
		// contradicting the new pks.
		this.proposalSubmissionVO = null;
		this.proposalVO = null;
		// Cleared so that the copy gets no index from the sheet it was copied from.
		this.indexInProposal = null;
		// The operation mode pair is dropped together, so the copy carries neither a pk nor a date
		// from the stored sheet.
		this.opmodePk = null;
		this.opmodeDate = null;
		this.removedByUser = null;
		// Boolean.TRUE.equals treats a null bag like FALSE: the shift type is kept only when bag
		// is exactly TRUE, and is cleared for FALSE or null.
		if (!Boolean.TRUE.equals(bag)) {
			this.BAGShiftType = null;
		}
	}
}
