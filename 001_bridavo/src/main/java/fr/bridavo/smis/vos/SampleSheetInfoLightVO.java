/*
 * Carries a flat set of sample sheet details: acronym, category code and counter, six cell values,
 * space group, lab and main proposer details, proposal pk, group and type, and user contact, next
 * to its own pk. Each property is a plain getter and setter pair with no conversion or copy. The
 * only rule lives in checkValues, which requires a pk when storing and checks nothing else, so
 * checkValues(true) passes even on an instance whose fields are all null.
 */
package fr.bridavo.smis.vos;


public class SampleSheetInfoLightVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String acronym;
	/**
	 * The only property checkValues looks at, and only when create is false.
	 */
	private Long pk;
	private String categoryCode;
	private Integer categoryCounter;
	/**
	 * The six cell values are Double objects, so null means no value; none of them is
	 * range-checked here.
	 */
	private Double cellA;
	private Double cellAlpha;
	private Double cellB;
	private Double cellBeta;
	private Double cellC;
	private Double cellGamma;
	private String description;
	/**
	 * The getter and setter share this array reference with the caller; it is not copied, unlike
	 * RunmodeVO.getGroups, which returns a clone.
	 */
	private String[] labAddress;
	private String labCity;
	private String labCountryCode;
	private String labName;
	private String mainProposerEmail;
	private String mainProposerFax;
	private String mainProposerFirstName;
	private String mainProposerName;
	/**
	 * Plain keys only; no linked VO object is held for the main proposer or the proposal, unlike
	 * SampleSheetVO, which can also carry loaded proposal VOs.
	 */
	private Long mainProposerPk;
	private String mainProposerTitle;
	/**
	 * Integer codes kept as given; nothing here checks their range or that they match the proposal
	 * pk.
	 */
	private Integer proposalGroup;
	private Long proposalPk;
	private Integer proposalType;
	private String spaceGroup;
	/**
	 * The user contact fields are free strings; no format check is made on email or phone.
	 */
	private String userEmail;
	private String userName;
	private String userPhone;

	public SampleSheetInfoLightVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		// Collects the errors of this call so that they are thrown together by throwIfErrors.
		VOValidateException e = VOValidateException.getStdMsgException();
		// With create true nothing can be recorded, so validation on create always passes; with
		// create false a null pk gives the one possible "required" error.
		checkPk(e, create, this.pk);
		// Throws only when checkPk recorded an error; otherwise the method returns normally.
		throwIfErrors(e);
	}

	public String getAcronym() {
		return this.acronym;
	}

	public void setAcronym(String acronym) {
		this.acronym = acronym;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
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

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the stored array itself, so an edit by the caller changes this VO's address lines.
	 */
	public String[] getLabAddress() {
		return this.labAddress;
	}

	/**
	 * Keeps the caller's array, not a copy; a later change to that array by the caller changes
	 * this VO as well.
	 */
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

	public String getMainProposerEmail() {
		return this.mainProposerEmail;
	}

	public void setMainProposerEmail(String mainProposerEmail) {
		this.mainProposerEmail = mainProposerEmail;
	}

	public String getMainProposerFax() {
		return this.mainProposerFax;
	}

	public void setMainProposerFax(String mainProposerFax) {
		this.mainProposerFax = mainProposerFax;
	}

	public String getMainProposerFirstName() {
		return this.mainProposerFirstName;
	}

	public void setMainProposerFirstName(String mainProposerFirstName) {
		this.mainProposerFirstName = mainProposerFirstName;
	}

	public String getMainProposerName() {
		return this.mainProposerName;
	}

	public void setMainProposerName(String mainProposerName) {
		this.mainProposerName = mainProposerName;
	}

	public Long getMainProposerPk() {
		return this.mainProposerPk;
	}

	public void setMainProposerPk(Long mainProposerPk) {
		this.mainProposerPk = mainProposerPk;
	}

	public String getMainProposerTitle() {
		return this.mainProposerTitle;
	}

	public void setMainProposerTitle(String mainProposerTitle) {
		this.mainProposerTitle = mainProposerTitle;
	}

	public Integer getProposalGroup() {
		return this.proposalGroup;
	}

	public void setProposalGroup(Integer proposalGroup) {
		this.proposalGroup = proposalGroup;
	}

	public Long getProposalPk() {
		return this.proposalPk;
	}

	public void setProposalPk(Long proposalPk) {
		this.proposalPk = proposalPk;
	}

	public Integer getProposalType() {
		return this.proposalType;
	}

	public void setProposalType(Integer proposalType) {
		this.proposalType = proposalType;
	}

	public String getSpaceGroup() {
		return this.spaceGroup;
	}

	public void setSpaceGroup(String spaceGroup) {
		this.spaceGroup = spaceGroup;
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
}
