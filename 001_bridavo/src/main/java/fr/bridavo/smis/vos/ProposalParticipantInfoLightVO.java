/*
 * Carries a flattened view of one participant in a proposal: the scientist's name, title and
 * contact values, the laboratory's name and address, the proposal's title, type and category, and
 * role flags, all as plain values rather than linked objects. Apart from accessors, the only
 * method is checkValues, which examines the primary key alone, so a row can pass with every other
 * field null. Values are stored and returned as given, without copying or conversion.
 */
package fr.bridavo.smis.vos;


public class ProposalParticipantInfoLightVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private Long proposalPk;
	private String categoryCode;
	/**
	 * categoryCode and categoryCounter are held separately; nothing here combines them into one
	 * reference.
	 */
	private Integer categoryCounter;
	/**
	 * Address lines are kept as the caller's own array: getLabAddress returns that same array, so
	 * changing an element through it changes this object too. A null array and an empty one are
	 * both accepted.
	 */
	private String[] labAddress;
	private String labCity;
	private String labCountryCode;
	private String labName;
	private Boolean mainProposer;
	private Integer proposalGroup;
	private String proposalTitle;
	/**
	 * Integer wrappers here and below may be null; unboxing a null into an int throws
	 * NullPointerException.
	 */
	private Integer proposalType;
	/**
	 * The Boolean role flags (proposer, mainProposer, user) have three states, null, true and
	 * false; testing a null one directly in an if statement throws NullPointerException when Java
	 * unboxes it.
	 */
	private Boolean proposer;
	private String scientistEmail;
	private String scientistFax;
	private String scientistFirstName;
	private String scientistName;
	private Long scientistPk;
	private String scientistTitle;
	private Boolean user;

	public ProposalParticipantInfoLightVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		VOValidateException e = VOValidateException.getStdMsgException();
		// No other field is checked, so scientistPk and proposalPk may be null after validation
		// passes.
		checkPk(e, create, this.pk);
		throwIfErrors(e);
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Long getProposalPk() {
		return this.proposalPk;
	}

	public void setProposalPk(Long proposalPk) {
		this.proposalPk = proposalPk;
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

	public String[] getLabAddress() {
		return this.labAddress;
	}

	public void setLabAddress(String[] labAddress) {
		this.labAddress = labAddress;
	}

	public String getLabCity() {
		return this.labCity;
	}

	public void setLabCity(String labCity) {
		this.labCity = labCity;
	}

	public String getLabCountryCode() {
		return this.labCountryCode;
	}

	public void setLabCountryCode(String labCountryCode) {
		this.labCountryCode = labCountryCode;
	}

	public String getLabName() {
		return this.labName;
	}

	public void setLabName(String labName) {
		this.labName = labName;
	}

	public Boolean getMainProposer() {
		return this.mainProposer;
	}

	public void setMainProposer(Boolean mainProposer) {
		this.mainProposer = mainProposer;
	}

	public Integer getProposalGroup() {
		return this.proposalGroup;
	}

	public void setProposalGroup(Integer proposalGroup) {
		this.proposalGroup = proposalGroup;
	}

	public String getProposalTitle() {
		return this.proposalTitle;
	}

	public void setProposalTitle(String proposalTitle) {
		this.proposalTitle = proposalTitle;
	}

	public Integer getProposalType() {
		return this.proposalType;
	}

	public void setProposalType(Integer proposalType) {
		this.proposalType = proposalType;
	}

	public Boolean getProposer() {
		return this.proposer;
	}

	public void setProposer(Boolean proposer) {
		this.proposer = proposer;
	}

	public String getScientistEmail() {
		return this.scientistEmail;
	}

	public void setScientistEmail(String scientistEmail) {
		this.scientistEmail = scientistEmail;
	}

	public String getScientistFax() {
		return this.scientistFax;
	}

	public void setScientistFax(String scientistFax) {
		this.scientistFax = scientistFax;
	}

	public String getScientistFirstName() {
		return this.scientistFirstName;
	}

	public void setScientistFirstName(String scientistFirstName) {
		this.scientistFirstName = scientistFirstName;
	}

	public String getScientistName() {
		return this.scientistName;
	}

	public void setScientistName(String scientistName) {
		this.scientistName = scientistName;
	}

	public Long getScientistPk() {
		return this.scientistPk;
	}

	public void setScientistPk(Long scientistPk) {
		this.scientistPk = scientistPk;
	}

	public String getScientistTitle() {
		return this.scientistTitle;
	}

	public void setScientistTitle(String scientistTitle) {
		this.scientistTitle = scientistTitle;
	}

	public Boolean getUser() {
		return this.user;
	}

	public void setUser(Boolean user) {
		this.user = user;
	}
}
