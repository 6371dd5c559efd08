/*
 * Holds one BMF/SGF animal form as a serializable bean of get/set pairs for the animals, the
 * protocol, the stay dates, the logistics texts, the expert, the participants and the facilities.
 * The form's stage lives in the free string state. Each of the four boolean getters near the end
 * compares one STATE_ constant with state, so callers should set state through setState with one
 * of those constants and read the stage back as a flag. No setter checks or converts its value.
 */
package fr.bridavo.smis.ejb3.vos.bmfsgf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * BMF/SGF form (animals brought for an experiment). Its state is OpenStep1, FinalStep1, OpenStep2 or FinalStep2.
 */
public class BmfsgFormVO implements Serializable {

	/**
	 * Java serialization checks this number, not the field list, before it accepts a stream. Keep
	 * it unless a change should reject forms that were serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	private Long pk;
	private Long proposalPk;
	/**
	 * Any string is accepted here. Only the four STATE_ values make getStep1, getFinalStep1,
	 * getStep2 or getFinalStep2 true; null or any other text makes all four false.
	 */
	private String state;
	private String protocol;
	private String protocolFile;
	private String experimentSynopsis;
	private String projectJustification;
	/**
	 * This is an Integer, so null (not given) stays distinct from 0, and nothing here rejects a
	 * negative count.
	 */
	private Integer animalsNumber;
	private String animalsName;
	/**
	 * This field is stored apart from animalsName, and nothing here clears it when animalsName
	 * changes. The same holds for animalsOriginIfOther and animalsOrigin.
	 */
	private String animalsNameIfOther;
	private String animalsStrain;
	private String animalsGender;
	/**
	 * The number has meaning only together with animalsWeightUnit: 70.5 with "kg" and 70.5 with
	 * "g" are stored the same way, and no conversion is done.
	 */
	private Double animalsWeight;
	private String animalsWeightUnit;
	private String animalsOrigin;
	private String animalsOriginIfOther;
	private String animalsProvider;
	private String pathology;
	private String pathologyDesc;
	private String protectedSpecies;
	private String protectedSpeciesDesc;
	private String housing;
	/**
	 * Each date below is stored and returned as the same mutable Date object, so a caller that
	 * modifies a returned Date changes the form. No check is made that a From date comes before
	 * its To date, or that arrival comes before departure.
	 */
	private Date animalsArrival;
	private Date animalsDeparture;
	private Date animalsEndOfStay;
	private Date animalsOfflineFrom;
	private Date animalsOfflineTo;
	private Date animalsOnlineFrom;
	private Date animalsOnlineTo;
	private Date animalsPreparLabFrom;
	private Date animalsPreparLabTo;
	private Date animalsL1LabFrom;
	private Date animalsL1LabTo;
	private Date animalsL2LabFrom;
	private Date animalsL2LabTo;
	/**
	 * The bean property name follows this field's spelling (getDepatureRequirements gives
	 * depatureRequirements), so any page or template that binds to it must use exactly that name.
	 */
	private String depatureRequirements;
	private String dailyCare;
	private String paperWork;
	private String equipmentSupply;
	private String drugSupply;
	private String staffSupply;
	private String euthRequirement;
	private String extraComment;
	/**
	 * The expert is held apart from peopleParticipating. Nothing here keeps the expert out of that
	 * list or checks the expert flag on BmfsgfScientistVO.
	 */
	private BmfsgfScientistVO expert;
	/**
	 * The list starts empty, not null, so a new form can be iterated or appended to without a
	 * check. The getter returns this same list, so adding to the returned list changes the form.
	 * setPeopleParticipating can replace the list with null.
	 */
	private List<BmfsgfScientistVO> peopleParticipating = new ArrayList<BmfsgfScientistVO>();
	private AnimalHouseVO lastFacility;
	/**
	 * This list follows the same rules as peopleParticipating: it starts empty, the getter exposes
	 * it directly, and the setter may swap in another list or null.
	 */
	private List<AnimalHouseVO> previousFacilities = new ArrayList<AnimalHouseVO>();

	public BmfsgFormVO() {
	}

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Long getProposalPk() {
		return proposalPk;
	}

	public void setProposalPk(Long proposalPk) {
		this.proposalPk = proposalPk;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getProtocolFile() {
		return protocolFile;
	}

	public void setProtocolFile(String protocolFile) {
		this.protocolFile = protocolFile;
	}

	public String getExperimentSynopsis() {
		return experimentSynopsis;
	}

	public void setExperimentSynopsis(String experimentSynopsis) {
		this.experimentSynopsis = experimentSynopsis;
	}

	public String getProjectJustification() {
		return projectJustification;
	}

	public void setProjectJustification(String projectJustification) {
		this.projectJustification = projectJustification;
	}

	public Integer getAnimalsNumber() {
		return animalsNumber;
	}

	public void setAnimalsNumber(Integer animalsNumber) {
		this.animalsNumber = animalsNumber;
	}

	public String getAnimalsName() {
		return animalsName;
	}

	public void setAnimalsName(String animalsName) {
		this.animalsName = animalsName;
	}

	public String getAnimalsNameIfOther() {
		return animalsNameIfOther;
	}

	public void setAnimalsNameIfOther(String animalsNameIfOther) {
		this.animalsNameIfOther = animalsNameIfOther;
	}

	public String getAnimalsStrain() {
		return animalsStrain;
	}

	public void setAnimalsStrain(String animalsStrain) {
		this.animalsStrain = animalsStrain;
	}

	public String getAnimalsGender() {
		return animalsGender;
	}

	public void setAnimalsGender(String animalsGender) {
		this.animalsGender = animalsGender;
	}

	public Double getAnimalsWeight() {
		return animalsWeight;
	}

	public void setAnimalsWeight(Double animalsWeight) {
		this.animalsWeight = animalsWeight;
	}

	public String getAnimalsWeightUnit() {
		return animalsWeightUnit;
	}

	public void setAnimalsWeightUnit(String animalsWeightUnit) {
		this.animalsWeightUnit = animalsWeightUnit;
	}

	public String getAnimalsOrigin() {
		return animalsOrigin;
	}

	public void setAnimalsOrigin(String animalsOrigin) {
		this.animalsOrigin = animalsOrigin;
	}

	public String getAnimalsOriginIfOther() {
		return animalsOriginIfOther;
	}

	public void setAnimalsOriginIfOther(String animalsOriginIfOther) {
		this.animalsOriginIfOther = animalsOriginIfOther;
	}

	public String getAnimalsProvider() {
		return animalsProvider;
	}

	public void setAnimalsProvider(String animalsProvider) {
		this.animalsProvider = animalsProvider;
	}

	public String getPathology() {
		return pathology;
	}

	public void setPathology(String pathology) {
		this.pathology = pathology;
	}

	public String getPathologyDesc() {
		return pathologyDesc;
	}

	public void setPathologyDesc(String pathologyDesc) {
		this.pathologyDesc = pathologyDesc;
	}

	public String getProtectedSpecies() {
		return protectedSpecies;
	}

	public void setProtectedSpecies(String protectedSpecies) {
		this.protectedSpecies = protectedSpecies;
	}

	public String getProtectedSpeciesDesc() {
		return protectedSpeciesDesc;
	}

	public void setProtectedSpeciesDesc(String protectedSpeciesDesc) {
		this.protectedSpeciesDesc = protectedSpeciesDesc;
	}

	public String getHousing() {
		return housing;
	}

	public void setHousing(String housing) {
		this.housing = housing;
	}

	public Date getAnimalsArrival() {
		return animalsArrival;
	}

	public void setAnimalsArrival(Date animalsArrival) {
		this.animalsArrival = animalsArrival;
	}

	public Date getAnimalsDeparture() {
		return animalsDeparture;
	}

	public void setAnimalsDeparture(Date animalsDeparture) {
		this.animalsDeparture = animalsDeparture;
	}

	public Date getAnimalsEndOfStay() {
		return animalsEndOfStay;
	}

	public void setAnimalsEndOfStay(Date animalsEndOfStay) {
		this.animalsEndOfStay = animalsEndOfStay;
	}

	public Date getAnimalsOfflineFrom() {
		return animalsOfflineFrom;
	}

	public void setAnimalsOfflineFrom(Date animalsOfflineFrom) {
		this.animalsOfflineFrom = animalsOfflineFrom;
	}

	public Date getAnimalsOfflineTo() {
		return animalsOfflineTo;
	}

	public void setAnimalsOfflineTo(Date animalsOfflineTo) {
		this.animalsOfflineTo = animalsOfflineTo;
	}

	public Date getAnimalsOnlineFrom() {
		return animalsOnlineFrom;
	}

	public void setAnimalsOnlineFrom(Date animalsOnlineFrom) {
		this.animalsOnlineFrom = animalsOnlineFrom;
	}

	public Date getAnimalsOnlineTo() {
		return animalsOnlineTo;
	}

	public void setAnimalsOnlineTo(Date animalsOnlineTo) {
		this.animalsOnlineTo = animalsOnlineTo;
	}

	public Date getAnimalsPreparLabFrom() {
		return animalsPreparLabFrom;
	}

	public void setAnimalsPreparLabFrom(Date animalsPreparLabFrom) {
		this.animalsPreparLabFrom = animalsPreparLabFrom;
	}

	public Date getAnimalsPreparLabTo() {
		return animalsPreparLabTo;
	}

	public void setAnimalsPreparLabTo(Date animalsPreparLabTo) {
		this.animalsPreparLabTo = animalsPreparLabTo;
	}

	public Date getAnimalsL1LabFrom() {
		return animalsL1LabFrom;
	}

	public void setAnimalsL1LabFrom(Date animalsL1LabFrom) {
		this.animalsL1LabFrom = animalsL1LabFrom;
	}

	public Date getAnimalsL1LabTo() {
		return animalsL1LabTo;
	}

	public void setAnimalsL1LabTo(Date animalsL1LabTo) {
		this.animalsL1LabTo = animalsL1LabTo;
	}

	public Date getAnimalsL2LabFrom() {
		return animalsL2LabFrom;
	}

	public void setAnimalsL2LabFrom(Date animalsL2LabFrom) {
		this.animalsL2LabFrom = animalsL2LabFrom;
	}

	public Date getAnimalsL2LabTo() {
		return animalsL2LabTo;
	}

	public void setAnimalsL2LabTo(Date animalsL2LabTo) {
		this.animalsL2LabTo = animalsL2LabTo;
	}

	public String getDepatureRequirements() {
		return depatureRequirements;
	}

	public void setDepatureRequirements(String depatureRequirements) {
		this.depatureRequirements = depatureRequirements;
	}

	public String getDailyCare() {
		return dailyCare;
	}

	public void setDailyCare(String dailyCare) {
		this.dailyCare = dailyCare;
	}

	public String getPaperWork() {
		return paperWork;
	}

	public void setPaperWork(String paperWork) {
		this.paperWork = paperWork;
	}

	public String getEquipmentSupply() {
		return equipmentSupply;
	}

	public void setEquipmentSupply(String equipmentSupply) {
		this.equipmentSupply = equipmentSupply;
	}

	public String getDrugSupply() {
		return drugSupply;
	}

	public void setDrugSupply(String drugSupply) {
		this.drugSupply = drugSupply;
	}

	public String getStaffSupply() {
		return staffSupply;
	}

	public void setStaffSupply(String staffSupply) {
		this.staffSupply = staffSupply;
	}

	public String getEuthRequirement() {
		return euthRequirement;
	}

	public void setEuthRequirement(String euthRequirement) {
		this.euthRequirement = euthRequirement;
	}

	public String getExtraComment() {
		return extraComment;
	}

	public void setExtraComment(String extraComment) {
		this.extraComment = extraComment;
	}

	public BmfsgfScientistVO getExpert() {
		return expert;
	}

	public void setExpert(BmfsgfScientistVO expert) {
		this.expert = expert;
	}

	public List<BmfsgfScientistVO> getPeopleParticipating() {
		return peopleParticipating;
	}

	public void setPeopleParticipating(List<BmfsgfScientistVO> peopleParticipating) {
		this.peopleParticipating = peopleParticipating;
	}

	public AnimalHouseVO getLastFacility() {
		return lastFacility;
	}

	public void setLastFacility(AnimalHouseVO lastFacility) {
		this.lastFacility = lastFacility;
	}

	public List<AnimalHouseVO> getPreviousFacilities() {
		return previousFacilities;
	}

	public void setPreviousFacilities(List<AnimalHouseVO> previousFacilities) {
		this.previousFacilities = previousFacilities;
	}

	/**
	 * The constant comes first in the equals call, so a null state gives false rather than a
	 * NullPointerException. JavaBeans exposes this method as the property step1.
	 */
	public boolean getStep1() {
		return STATE_OPEN_STEP1.equals(state);
	}

	/**
	 * True only when state is exactly "FinalStep1". The comparison is case-sensitive, so
	 * "finalstep1" gives false.
	 */
	public boolean getFinalStep1() {
		return STATE_FINAL_STEP1.equals(state);
	}

	/**
	 * True only for "OpenStep2". A form still at "OpenStep1" gives false here and true in
	 * getStep1.
	 */
	public boolean getStep2() {
		return STATE_OPEN_STEP2.equals(state);
	}

	/**
	 * True only for "FinalStep2", compared the same null-safe way as the other three getters.
	 */
	public boolean getFinalStep2() {
		return STATE_FINAL_STEP2.equals(state);
	}

	/**
	 * The four strings differ, so state can match at most one of them, and at most one of the four
	 * getters is true at a time. Declaring these after the getters that use them is allowed for
	 * static fields read inside methods.
	 */
	public static final String STATE_OPEN_STEP1 = "OpenStep1";
	public static final String STATE_FINAL_STEP1 = "FinalStep1";
	public static final String STATE_OPEN_STEP2 = "OpenStep2";
	public static final String STATE_FINAL_STEP2 = "FinalStep2";

}
