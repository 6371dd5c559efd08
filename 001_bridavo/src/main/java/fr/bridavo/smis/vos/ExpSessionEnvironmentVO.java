/*
 * Records what one experimental session needs around its samples: Boolean flags for facilities and
 * equipment, and free-text details for deuterium, dry ice, laser, krypton, measurements and
 * samples. It refers to its session both by the Long expSessionPk and by an optionally loaded
 * ExpSessionVO. Besides the checkPk rule on its own key, checkValues requires only that session
 * key. All other properties are plain get/set pairs with no checks, so values are stored exactly
 * as given.
 */
package fr.bridavo.smis.vos;


public class ExpSessionEnvironmentVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Every flag is a Boolean wrapper, so an unset flag is null rather than FALSE;
	 * Boolean.TRUE.equals treats null as not needed, while unboxing a null flag throws
	 * NullPointerException.
	 */
	private Boolean deuteriumPresent;
	/**
	 * Volumes, weights and wavelengths are Strings, not numbers, so no unit or range is enforced,
	 * and any text, including an empty one, is accepted.
	 */
	private String deuteriumVolume;
	private String dryIceWeight;
	/**
	 * dryIceWhen is kept as text, not as a Date, so this class cannot compare or order it.
	 */
	private String dryIceWhen;
	/**
	 * Key of the owning session, distinct from this record's own pk.
	 */
	private Long expSessionPk;
	private Boolean frozenInLoop;
	/**
	 * frozenInLoop, hundredKelvins and inCapillary are plain flags with no check between them, so
	 * more than one can be TRUE at once.
	 */
	private Boolean hundredKelvins;
	private Boolean inCapillary;
	/**
	 * The Other fields are free text beside the flags; nothing links kryptonOther, measureOther or
	 * sampleOther to any flag.
	 */
	private String kryptonOther;
	/**
	 * laserClass and laserWavelength are kept whatever needsLaser holds; no check ties these
	 * details to the flag.
	 */
	private String laserClass;
	private String laserWavelength;
	private String measureOther;
	/**
	 * The needs flags, from needsAnimalFacility to needsSampleFacility, are independent; this
	 * class neither requires nor forbids any combination of them.
	 */
	private Boolean needsAnimalFacility;
	private Boolean needsCellularBioFacility;
	private Boolean needsChemistryFacility;
	private Boolean needsCryobench;
	private Boolean needsDehumidifier;
	private Boolean needsDryIce;
	private Boolean needsElectrochemLab;
	private Boolean needsEmblFacility;
	private Boolean needsHistologyFacility;
	private Boolean needsId2Facility;
	private Boolean needsInfmFacility;
	private Boolean needsLaser;
	private Boolean needsMicroImaging;
	private Boolean needsMiniKapaGoniometer;
	private Boolean needsMolecularBioFacility;
	private Boolean needsOnlineOpticalSpect;
	private Boolean needsPressurisedCell;
	private Boolean needsPropane;
	private Boolean needsSampleChanger;
	private Boolean needsSampleFacility;
	private Long pk;
	private String sampleOther;
	/**
	 * The loaded session, if any; it is independent of expSessionPk, so setting one does not
	 * update the other.
	 */
	private ExpSessionVO expSessionVO;

	public ExpSessionEnvironmentVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		VOValidateException e = VOValidateException.getStdMsgException();
		// The record's own key is handled by checkPk with the create flag; apart from the session
		// key, nothing else is checked.
		checkPk(e, create, this.pk);
		// Only the session key is required; every flag and text may stay null.
		checkRequired(e, "expSessionPk", this.expSessionPk);
		throwIfErrors(e);
	}

	/**
	 * The getter and setter pairs below store and return values as given, with no copying or
	 * checks.
	 */
	public Boolean getDeuteriumPresent() {
		return this.deuteriumPresent;
	}

	public void setDeuteriumPresent(Boolean deuteriumPresent) {
		this.deuteriumPresent = deuteriumPresent;
	}

	public String getDeuteriumVolume() {
		return this.deuteriumVolume;
	}

	public void setDeuteriumVolume(String deuteriumVolume) {
		this.deuteriumVolume = deuteriumVolume;
	}

	public String getDryIceWeight() {
		return this.dryIceWeight;
	}

	public void setDryIceWeight(String dryIceWeight) {
		this.dryIceWeight = dryIceWeight;
	}

	public String getDryIceWhen() {
		return this.dryIceWhen;
	}

	public void setDryIceWhen(String dryIceWhen) {
		this.dryIceWhen = dryIceWhen;
	}

	public Long getExpSessionPk() {
		return this.expSessionPk;
	}

	public void setExpSessionPk(Long expSessionPk) {
		this.expSessionPk = expSessionPk;
	}

	public Boolean getFrozenInLoop() {
		return this.frozenInLoop;
	}

	public void setFrozenInLoop(Boolean frozenInLoop) {
		this.frozenInLoop = frozenInLoop;
	}

	public Boolean getHundredKelvins() {
		return this.hundredKelvins;
	}

	public void setHundredKelvins(Boolean hundredKelvins) {
		this.hundredKelvins = hundredKelvins;
	}

	public Boolean getInCapillary() {
		return this.inCapillary;
	}

	public void setInCapillary(Boolean inCapillary) {
		this.inCapillary = inCapillary;
	}

	public String getKryptonOther() {
		return this.kryptonOther;
	}

	public void setKryptonOther(String kryptonOther) {
		this.kryptonOther = kryptonOther;
	}

	public String getLaserClass() {
		return this.laserClass;
	}

	public void setLaserClass(String laserClass) {
		this.laserClass = laserClass;
	}

	public String getLaserWavelength() {
		return this.laserWavelength;
	}

	public void setLaserWavelength(String laserWavelength) {
		this.laserWavelength = laserWavelength;
	}

	public String getMeasureOther() {
		return this.measureOther;
	}

	public void setMeasureOther(String measureOther) {
		this.measureOther = measureOther;
	}

	public Boolean getNeedsAnimalFacility() {
		return this.needsAnimalFacility;
	}

	public void setNeedsAnimalFacility(Boolean needsAnimalFacility) {
		this.needsAnimalFacility = needsAnimalFacility;
	}

	public Boolean getNeedsCellularBioFacility() {
		return this.needsCellularBioFacility;
	}

	public void setNeedsCellularBioFacility(Boolean needsCellularBioFacility) {
		this.needsCellularBioFacility = needsCellularBioFacility;
	}

	public Boolean getNeedsChemistryFacility() {
		return this.needsChemistryFacility;
	}

	public void setNeedsChemistryFacility(Boolean needsChemistryFacility) {
		this.needsChemistryFacility = needsChemistryFacility;
	}

	public Boolean getNeedsCryobench() {
		return this.needsCryobench;
	}

	public void setNeedsCryobench(Boolean needsCryobench) {
		this.needsCryobench = needsCryobench;
	}

	public Boolean getNeedsDehumidifier() {
		return this.needsDehumidifier;
	}

	public void setNeedsDehumidifier(Boolean needsDehumidifier) {
		this.needsDehumidifier = needsDehumidifier;
	}

	public Boolean getNeedsDryIce() {
		// Nothing here requires dryIceWeight or dryIceWhen to be filled when this flag is TRUE.
		return this.needsDryIce;
	}

	public void setNeedsDryIce(Boolean needsDryIce) {
		this.needsDryIce = needsDryIce;
	}

	public Boolean getNeedsElectrochemLab() {
		return this.needsElectrochemLab;
	}

	public void setNeedsElectrochemLab(Boolean needsElectrochemLab) {
		this.needsElectrochemLab = needsElectrochemLab;
	}

	public Boolean getNeedsEmblFacility() {
		return this.needsEmblFacility;
	}

	public void setNeedsEmblFacility(Boolean needsEmblFacility) {
		this.needsEmblFacility = needsEmblFacility;
	}

	public Boolean getNeedsHistologyFacility() {
		return this.needsHistologyFacility;
	}

	public void setNeedsHistologyFacility(Boolean needsHistologyFacility) {
		this.needsHistologyFacility = needsHistologyFacility;
	}

	public Boolean getNeedsId2Facility() {
		return this.needsId2Facility;
	}

	public void setNeedsId2Facility(Boolean needsId2Facility) {
		this.needsId2Facility = needsId2Facility;
	}

	public Boolean getNeedsInfmFacility() {
		return this.needsInfmFacility;
	}

	public void setNeedsInfmFacility(Boolean needsInfmFacility) {
		this.needsInfmFacility = needsInfmFacility;
	}

	public Boolean getNeedsLaser() {
		return this.needsLaser;
	}

	public void setNeedsLaser(Boolean needsLaser) {
		this.needsLaser = needsLaser;
	}

	public Boolean getNeedsMicroImaging() {
		return this.needsMicroImaging;
	}

	public void setNeedsMicroImaging(Boolean needsMicroImaging) {
		this.needsMicroImaging = needsMicroImaging;
	}

	public Boolean getNeedsMiniKapaGoniometer() {
		return this.needsMiniKapaGoniometer;
	}

	public void setNeedsMiniKapaGoniometer(Boolean needsMiniKapaGoniometer) {
		this.needsMiniKapaGoniometer = needsMiniKapaGoniometer;
	}

	public Boolean getNeedsMolecularBioFacility() {
		return this.needsMolecularBioFacility;
	}

	public void setNeedsMolecularBioFacility(Boolean needsMolecularBioFacility) {
		this.needsMolecularBioFacility = needsMolecularBioFacility;
	}

	public Boolean getNeedsOnlineOpticalSpect() {
		return this.needsOnlineOpticalSpect;
	}

	public void setNeedsOnlineOpticalSpect(Boolean needsOnlineOpticalSpect) {
		this.needsOnlineOpticalSpect = needsOnlineOpticalSpect;
	}

	public Boolean getNeedsPressurisedCell() {
		return this.needsPressurisedCell;
	}

	public void setNeedsPressurisedCell(Boolean needsPressurisedCell) {
		this.needsPressurisedCell = needsPressurisedCell;
	}

	public Boolean getNeedsPropane() {
		return this.needsPropane;
	}

	public void setNeedsPropane(Boolean needsPropane) {
		this.needsPropane = needsPropane;
	}

	public Boolean getNeedsSampleChanger() {
		return this.needsSampleChanger;
	}

	public void setNeedsSampleChanger(Boolean needsSampleChanger) {
		this.needsSampleChanger = needsSampleChanger;
	}

	public Boolean getNeedsSampleFacility() {
		return this.needsSampleFacility;
	}

	public void setNeedsSampleFacility(Boolean needsSampleFacility) {
		this.needsSampleFacility = needsSampleFacility;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getSampleOther() {
		return this.sampleOther;
	}

	public void setSampleOther(String sampleOther) {
		this.sampleOther = sampleOther;
	}

	/**
	 * Returns null unless setExpSessionVO was called; getExpSessionPk does not depend on it.
	 */
	public ExpSessionVO getExpSessionVO() {
		return this.expSessionVO;
	}

	/**
	 * Does not copy the session's key into expSessionPk, so set that separately before calling
	 * checkValues.
	 */
	public void setExpSessionVO(ExpSessionVO expSessionVO) {
		this.expSessionVO = expSessionVO;
	}
}
