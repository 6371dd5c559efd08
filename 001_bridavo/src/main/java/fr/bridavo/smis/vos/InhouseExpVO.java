/*
 * Carries one in-house experiment record: beamline, run, operation mode, local contact and
 * participants, each held both as pks and as loaded VOs, plus dates, sample details, hazard and
 * environment flags, and safety texts. Apart from the accessors, there are two methods with logic.
 * checkValues enforces the record's few rules, and getCategoryCodeAndCounter builds its display
 * reference. Each pk field and its matching VO field are stored separately, and no setter updates
 * the other one, so whoever fills the object must keep each pair consistent.
 */
package fr.bridavo.smis.vos;

import java.util.Date;

public class InhouseExpVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	/**
	 * These are wrapper Booleans, so every flag has three states: true, false, or null when never
	 * set. Unboxing a null Boolean throws NullPointerException, so code reading these flags as
	 * plain booleans must handle null first.
	 */
	private Boolean animals;
	/**
	 * checkValues requires this pk. The beamlineVO field further down is a separate reference and
	 * does not follow it.
	 */
	private Long beamlinePk;
	private Boolean bioHazard;
	/**
	 * checkValues requires categoryCode but not categoryCounter, yet both feed
	 * getCategoryCodeAndCounter.
	 */
	private String categoryCode;
	private Integer categoryCounter;
	private Boolean closedCycleRefrigeratorEnv;
	private Boolean contaminant;
	private Boolean corrosive;
	private Boolean cryogasEnv;
	private Boolean cryostatEnv;
	private String descriptionOfOtherEquipmentEnv;
	/**
	 * checkValues requires this field together with startDate.
	 */
	private Date endDate;
	private Boolean explosive;
	private Boolean furnaceEnv;
	private Boolean highPressureEnv;
	private Boolean inflammable;
	private Boolean laserEnv;
	/**
	 * Neither the local contact pk nor its VO is checked by checkValues.
	 */
	private Long localContactPk;
	private ScientistVO localContactVO;
	private Boolean magnetEnv;
	private Boolean noRisk;
	/**
	 * OpmodeVO.getDefaultColorForOpmodePk maps this pk to a colour. For example, 2 gives
	 * "#FFFF00", while null, a negative pk or any pk of 5 and above gives "#FFFFFF".
	 */
	private Long opmodePk;
	private String otherEquipmentEnv;
	private Boolean oxidizing;
	/**
	 * These participant pks are kept alongside participantsVOs. The two arrays are set separately,
	 * and nothing here keeps their lengths or order in step.
	 */
	private Long[] participantsPks;
	private Long pk;
	/**
	 * checkValues compares neither pressure bound with the other, nor tempFromEnv with tempToEnv.
	 * Any range, including a reversed one, passes validation.
	 */
	private Integer pressureFromEnv;
	private Integer pressureToEnv;
	private Date processingDate;
	private Boolean radioactive;
	private Long runPk;
	private String safetyDanger;
	private Long safetyInstructionPk;
	private String safetyMeasures;
	private String safetyRiskDetails;
	private Long safetyStatusChangedPk;
	private Date safPrintedDate;
	private String sampleContainer;
	private Boolean sampleGas;
	private Boolean sampleLiquid;
	/**
	 * sampleMass is the only numeric sample field passed to checkNotNegative. It is not in the
	 * required list, so it may stay unset.
	 */
	private Integer sampleMass;
	private Boolean sampleMultilayer;
	private Boolean samplePowder;
	private Boolean sampleSingleCrystal;
	private String sampleSubstance;
	private Date startDate;
	private Integer tempFromEnv;
	private Integer tempToEnv;
	private String title;
	private Boolean toxic;
	/**
	 * These loaded related objects are filled independently of the matching pk fields above, so a
	 * VO can be null while its pk is set.
	 */
	private BeamlineVO beamlineVO;
	private OpmodeVO opmodeVO;
	private ScientistVO[] participantsVOs;
	private RunVO runVO;
	private SafetyInstructionVO safetyInstructionVO;
	private SafetyStatusChangedVO safetyStatusChangedVO;

	public InhouseExpVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		// Every check below records into the same e. Whether checkValues throws is decided by
		// throwIfErrors at the end, after the checks have run.
		VOValidateException e = VOValidateException.getStdMsgException();
		// The create flag reaches only checkPk; all the other checks behave the same for creating
		// and for storing.
		checkPk(e, create, this.pk);
		checkRequired(e, "beamlinePk", this.beamlinePk);
		checkRequired(e, "categoryCode", this.categoryCode);
		checkRequired(e, "startDate", this.startDate);
		checkRequired(e, "endDate", this.endDate);
		// Ordering is checked after the required checks, and "endDate" is named as the property to
		// report when the two dates are out of order.
		checkDateOrder(e, "endDate", this.startDate, this.endDate);
		checkNotNegative(e, "sampleMass", this.sampleMass);
		throwIfErrors(e);
	}

	public Boolean getAnimals() {
		return this.animals;
	}

	public void setAnimals(Boolean animals) {
		this.animals = animals;
	}

	public Long getBeamlinePk() {
		return this.beamlinePk;
	}

	/**
	 * This setter changes only the pk; beamlineVO keeps whatever it held, so the pair can disagree
	 * until the VO is set as well.
	 */
	public void setBeamlinePk(Long beamlinePk) {
		this.beamlinePk = beamlinePk;
	}

	public Boolean getBioHazard() {
		return this.bioHazard;
	}

	public void setBioHazard(Boolean bioHazard) {
		this.bioHazard = bioHazard;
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

	public Boolean getClosedCycleRefrigeratorEnv() {
		return this.closedCycleRefrigeratorEnv;
	}

	public void setClosedCycleRefrigeratorEnv(Boolean closedCycleRefrigeratorEnv) {
		this.closedCycleRefrigeratorEnv = closedCycleRefrigeratorEnv;
	}

	public Boolean getContaminant() {
		return this.contaminant;
	}

	public void setContaminant(Boolean contaminant) {
		this.contaminant = contaminant;
	}

	public Boolean getCorrosive() {
		return this.corrosive;
	}

	public void setCorrosive(Boolean corrosive) {
		this.corrosive = corrosive;
	}

	public Boolean getCryogasEnv() {
		return this.cryogasEnv;
	}

	public void setCryogasEnv(Boolean cryogasEnv) {
		this.cryogasEnv = cryogasEnv;
	}

	public Boolean getCryostatEnv() {
		return this.cryostatEnv;
	}

	public void setCryostatEnv(Boolean cryostatEnv) {
		this.cryostatEnv = cryostatEnv;
	}

	public String getDescriptionOfOtherEquipmentEnv() {
		return this.descriptionOfOtherEquipmentEnv;
	}

	public void setDescriptionOfOtherEquipmentEnv(String descriptionOfOtherEquipmentEnv) {
		this.descriptionOfOtherEquipmentEnv = descriptionOfOtherEquipmentEnv;
	}

	public Date getEndDate() {
		return this.endDate;
	}

	/**
	 * The caller's Date instance is stored itself, not a copy, so later changes to that Date also
	 * change this record's end date.
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Boolean getExplosive() {
		return this.explosive;
	}

	public void setExplosive(Boolean explosive) {
		this.explosive = explosive;
	}

	public Boolean getFurnaceEnv() {
		return this.furnaceEnv;
	}

	public void setFurnaceEnv(Boolean furnaceEnv) {
		this.furnaceEnv = furnaceEnv;
	}

	public Boolean getHighPressureEnv() {
		return this.highPressureEnv;
	}

	public void setHighPressureEnv(Boolean highPressureEnv) {
		this.highPressureEnv = highPressureEnv;
	}

	public Boolean getInflammable() {
		return this.inflammable;
	}

	public void setInflammable(Boolean inflammable) {
		this.inflammable = inflammable;
	}

	public Boolean getLaserEnv() {
		return this.laserEnv;
	}

	public void setLaserEnv(Boolean laserEnv) {
		this.laserEnv = laserEnv;
	}

	public Long getLocalContactPk() {
		return this.localContactPk;
	}

	public void setLocalContactPk(Long localContactPk) {
		this.localContactPk = localContactPk;
	}

	public ScientistVO getLocalContactVO() {
		return this.localContactVO;
	}

	public void setLocalContactVO(ScientistVO localContactVO) {
		this.localContactVO = localContactVO;
	}

	public Boolean getMagnetEnv() {
		return this.magnetEnv;
	}

	public void setMagnetEnv(Boolean magnetEnv) {
		this.magnetEnv = magnetEnv;
	}

	public Boolean getNoRisk() {
		return this.noRisk;
	}

	public void setNoRisk(Boolean noRisk) {
		this.noRisk = noRisk;
	}

	public Long getOpmodePk() {
		return this.opmodePk;
	}

	public void setOpmodePk(Long opmodePk) {
		this.opmodePk = opmodePk;
	}

	public String getOtherEquipmentEnv() {
		return this.otherEquipmentEnv;
	}

	public void setOtherEquipmentEnv(String otherEquipmentEnv) {
		this.otherEquipmentEnv = otherEquipmentEnv;
	}

	public Boolean getOxidizing() {
		return this.oxidizing;
	}

	public void setOxidizing(Boolean oxidizing) {
		this.oxidizing = oxidizing;
	}

	public Long[] getParticipantsPks() {
		return this.participantsPks;
	}

	/**
	 * The caller's array is kept, not a copy, and getParticipantsPks returns that same array, so
	 * edits made through either side are shared. A null array is stored as is.
	 */
	public void setParticipantsPks(Long[] participantsPks) {
		this.participantsPks = participantsPks;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Integer getPressureFromEnv() {
		return this.pressureFromEnv;
	}

	public void setPressureFromEnv(Integer pressureFromEnv) {
		this.pressureFromEnv = pressureFromEnv;
	}

	public Integer getPressureToEnv() {
		return this.pressureToEnv;
	}

	public void setPressureToEnv(Integer pressureToEnv) {
		this.pressureToEnv = pressureToEnv;
	}

	public Date getProcessingDate() {
		return this.processingDate;
	}

	public void setProcessingDate(Date processingDate) {
		this.processingDate = processingDate;
	}

	public Boolean getRadioactive() {
		return this.radioactive;
	}

	public void setRadioactive(Boolean radioactive) {
		this.radioactive = radioactive;
	}

	public Long getRunPk() {
		return this.runPk;
	}

	public void setRunPk(Long runPk) {
		this.runPk = runPk;
	}

	public String getSafetyDanger() {
		return this.safetyDanger;
	}

	public void setSafetyDanger(String safetyDanger) {
		this.safetyDanger = safetyDanger;
	}

	public Long getSafetyInstructionPk() {
		return this.safetyInstructionPk;
	}

	public void setSafetyInstructionPk(Long safetyInstructionPk) {
		this.safetyInstructionPk = safetyInstructionPk;
	}

	public String getSafetyMeasures() {
		return this.safetyMeasures;
	}

	public void setSafetyMeasures(String safetyMeasures) {
		this.safetyMeasures = safetyMeasures;
	}

	public String getSafetyRiskDetails() {
		return this.safetyRiskDetails;
	}

	public void setSafetyRiskDetails(String safetyRiskDetails) {
		this.safetyRiskDetails = safetyRiskDetails;
	}

	public Long getSafetyStatusChangedPk() {
		return this.safetyStatusChangedPk;
	}

	public void setSafetyStatusChangedPk(Long safetyStatusChangedPk) {
		this.safetyStatusChangedPk = safetyStatusChangedPk;
	}

	public Date getSafPrintedDate() {
		return this.safPrintedDate;
	}

	public void setSafPrintedDate(Date safPrintedDate) {
		this.safPrintedDate = safPrintedDate;
	}

	public String getSampleContainer() {
		return this.sampleContainer;
	}

	public void setSampleContainer(String sampleContainer) {
		this.sampleContainer = sampleContainer;
	}

	public Boolean getSampleGas() {
		return this.sampleGas;
	}

	public void setSampleGas(Boolean sampleGas) {
		this.sampleGas = sampleGas;
	}

	public Boolean getSampleLiquid() {
		return this.sampleLiquid;
	}

	public void setSampleLiquid(Boolean sampleLiquid) {
		this.sampleLiquid = sampleLiquid;
	}

	public Integer getSampleMass() {
		return this.sampleMass;
	}

	/**
	 * Any value is accepted here, including a negative one; the sign is only checked when
	 * checkValues runs.
	 */
	public void setSampleMass(Integer sampleMass) {
		this.sampleMass = sampleMass;
	}

	public Boolean getSampleMultilayer() {
		return this.sampleMultilayer;
	}

	public void setSampleMultilayer(Boolean sampleMultilayer) {
		this.sampleMultilayer = sampleMultilayer;
	}

	public Boolean getSamplePowder() {
		return this.samplePowder;
	}

	public void setSamplePowder(Boolean samplePowder) {
		this.samplePowder = samplePowder;
	}

	public Boolean getSampleSingleCrystal() {
		return this.sampleSingleCrystal;
	}

	public void setSampleSingleCrystal(Boolean sampleSingleCrystal) {
		this.sampleSingleCrystal = sampleSingleCrystal;
	}

	public String getSampleSubstance() {
		return this.sampleSubstance;
	}

	public void setSampleSubstance(String sampleSubstance) {
		this.sampleSubstance = sampleSubstance;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Integer getTempFromEnv() {
		return this.tempFromEnv;
	}

	public void setTempFromEnv(Integer tempFromEnv) {
		this.tempFromEnv = tempFromEnv;
	}

	public Integer getTempToEnv() {
		return this.tempToEnv;
	}

	public void setTempToEnv(Integer tempToEnv) {
		this.tempToEnv = tempToEnv;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Boolean getToxic() {
		return this.toxic;
	}

	public void setToxic(Boolean toxic) {
		this.toxic = toxic;
	}

	public BeamlineVO getBeamlineVO() {
		return this.beamlineVO;
	}

	public void setBeamlineVO(BeamlineVO beamlineVO) {
		this.beamlineVO = beamlineVO;
	}

	public OpmodeVO getOpmodeVO() {
		return this.opmodeVO;
	}

	public void setOpmodeVO(OpmodeVO opmodeVO) {
		this.opmodeVO = opmodeVO;
	}

	public ScientistVO[] getParticipantsVOs() {
		return this.participantsVOs;
	}

	public void setParticipantsVOs(ScientistVO[] participantsVOs) {
		this.participantsVOs = participantsVOs;
	}

	public RunVO getRunVO() {
		return this.runVO;
	}

	public void setRunVO(RunVO runVO) {
		this.runVO = runVO;
	}

	public SafetyInstructionVO getSafetyInstructionVO() {
		return this.safetyInstructionVO;
	}

	public void setSafetyInstructionVO(SafetyInstructionVO safetyInstructionVO) {
		this.safetyInstructionVO = safetyInstructionVO;
	}

	public SafetyStatusChangedVO getSafetyStatusChangedVO() {
		return this.safetyStatusChangedVO;
	}

	public void setSafetyStatusChangedVO(SafetyStatusChangedVO safetyStatusChangedVO) {
		this.safetyStatusChangedVO = safetyStatusChangedVO;
	}

	/**
	 * @return the experiment reference, the category code and counter joined by "-" (e.g. "IH-12")
	 */
	public String getCategoryCodeAndCounter() {
		// This is plain string concatenation, so a null code or counter appears as the text
		// "null". For example, code "IH" with no counter gives "IH-null".
		return this.categoryCode + "-" + this.categoryCounter;
	}
}
