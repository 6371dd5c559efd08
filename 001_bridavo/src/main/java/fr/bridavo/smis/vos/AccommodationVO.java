/*
 * Holds one accommodation entry: free-text address, email, fax, info, internet and phone fields, a
 * required description, a display order and its pk. checkValues is the only logic, and the caller
 * runs it before creating or storing the entry.
 */
package fr.bridavo.smis.vos;


public class AccommodationVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String accomAddress;
	private String accomEmail;
	private String accomFax;
	private String accomInfo;
	private String accomInternet;
	private String accomTel;
	private String description;
	private Integer displayOrder;
	/**
	 * Whether this may or must be set depends on the create flag given to checkValues, since
	 * checkPk receives both the flag and this value.
	 */
	private Long pk;

	public AccommodationVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		// Every check below writes to this one exception, and throwIfErrors is reached only after
		// the last of them, so a new check must go before throwIfErrors to take part.
		VOValidateException e = VOValidateException.getStdMsgException();
		checkPk(e, create, this.pk);
		checkRequired(e, "description", this.description);
		// Only the order number is range-checked; the contact fields are stored as given, with no
		// format check.
		checkNotNegative(e, "displayOrder", this.displayOrder);
		throwIfErrors(e);
	}

	public String getAccomAddress() {
		return this.accomAddress;
	}

	public void setAccomAddress(String accomAddress) {
		this.accomAddress = accomAddress;
	}

	public String getAccomEmail() {
		return this.accomEmail;
	}

	public void setAccomEmail(String accomEmail) {
		this.accomEmail = accomEmail;
	}

	public String getAccomFax() {
		return this.accomFax;
	}

	public void setAccomFax(String accomFax) {
		this.accomFax = accomFax;
	}

	public String getAccomInfo() {
		return this.accomInfo;
	}

	public void setAccomInfo(String accomInfo) {
		this.accomInfo = accomInfo;
	}

	public String getAccomInternet() {
		return this.accomInternet;
	}

	public void setAccomInternet(String accomInternet) {
		this.accomInternet = accomInternet;
	}

	public String getAccomTel() {
		return this.accomTel;
	}

	public void setAccomTel(String accomTel) {
		this.accomTel = accomTel;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getDisplayOrder() {
		return this.displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}
}
