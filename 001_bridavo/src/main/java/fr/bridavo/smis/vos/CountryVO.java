/*
 * Holds one country's record (a String key, name, ISO code, IBAN digit count and three membership
 * flags) as a serializable value object. Its only behaviour is checkValues, which runs the
 * inherited checks on one shared exception object and throws once at the end if any of them
 * failed.
 */
package fr.bridavo.smis.vos;


public class CountryVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Integer ibanDigitNumber;
	private String isoCode;
	private Boolean memberOfESRF;
	private Boolean memberOfEU;
	private Boolean memberOfILL;
	private String name;
	private String pk;

	public CountryVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		// One exception object is handed to every check, and throwIfErrors runs only after all of
		// them, so every problem found is gathered before anything is thrown.
		VOValidateException e = VOValidateException.getStdMsgException();
		checkPk(e, create, this.pk);
		// The String key goes through the same required check as name and isoCode whatever create
		// is, so a country needs its key set even when it is being created.
		checkRequired(e, "pk", this.pk);
		checkRequired(e, "name", this.name);
		checkRequired(e, "isoCode", this.isoCode);
		checkNotNegative(e, "ibanDigitNumber", this.ibanDigitNumber);
		throwIfErrors(e);
	}

	public Integer getIbanDigitNumber() {
		return this.ibanDigitNumber;
	}

	public void setIbanDigitNumber(Integer ibanDigitNumber) {
		this.ibanDigitNumber = ibanDigitNumber;
	}

	public String getIsoCode() {
		return this.isoCode;
	}

	public void setIsoCode(String isoCode) {
		this.isoCode = isoCode;
	}

	public Boolean getMemberOfESRF() {
		return this.memberOfESRF;
	}

	public void setMemberOfESRF(Boolean memberOfESRF) {
		this.memberOfESRF = memberOfESRF;
	}

	public Boolean getMemberOfEU() {
		return this.memberOfEU;
	}

	public void setMemberOfEU(Boolean memberOfEU) {
		this.memberOfEU = memberOfEU;
	}

	public Boolean getMemberOfILL() {
		return this.memberOfILL;
	}

	public void setMemberOfILL(Boolean memberOfILL) {
		this.memberOfILL = memberOfILL;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPk() {
		return this.pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}
}
