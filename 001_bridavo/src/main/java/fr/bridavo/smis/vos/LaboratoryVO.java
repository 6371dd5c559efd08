/*
 * Holds one laboratory record: name, phone and fax numbers, status values, an address stored both
 * as separate fields and as a String array, the country, and loaded scientist, group and country
 * VOs. checkValues requires name and countryCode. Three display helpers build on one another:
 * getNameAndAddress calls getAddressAsString, which joins the lines from getAddressAsArray. These
 * helpers read only the address array, city, countryCode and name; addressLine1 to addressLine3,
 * addressTown, addressPostCode and the other address fields play no part in them.
 */
package fr.bridavo.smis.vos;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LaboratoryVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	/**
	 * This array is the source of the address lines used by getAddressAsArray. Entries may be null
	 * or blank, and that helper skips them.
	 */
	private String[] address;
	private String addressCedex;
	private String addressCountry;
	private String addressDepartment;
	private String addressLine1;
	private String addressLine2;
	private String addressLine3;
	private String addressPostCode;
	private String addressStatus;
	private String addressTown;
	private String city;
	private String countryCode;
	private Date creationDate;
	private String fax;
	private String labInstName;
	private String laboStatus;
	private String name;
	private Boolean obsolete;
	private Long pk;
	private String tel;
	private String type;
	private ScientistVO[] activeScientistVOs;
	private CountryVO countryVO;
	private GenericGroupVO[] genericGroupVOs;
	private ScientistVO[] scientistVOs;

	public LaboratoryVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		VOValidateException e = VOValidateException.getStdMsgException();
		// create affects only the pk check; name and countryCode are required in both modes.
		checkPk(e, create, this.pk);
		checkRequired(e, "name", this.name);
		checkRequired(e, "countryCode", this.countryCode);
		throwIfErrors(e);
	}

	public String[] getAddress() {
		return this.address;
	}

	public void setAddress(String[] address) {
		this.address = address;
	}

	public String getAddressCedex() {
		return this.addressCedex;
	}

	public void setAddressCedex(String addressCedex) {
		this.addressCedex = addressCedex;
	}

	public String getAddressCountry() {
		return this.addressCountry;
	}

	public void setAddressCountry(String addressCountry) {
		this.addressCountry = addressCountry;
	}

	public String getAddressDepartment() {
		return this.addressDepartment;
	}

	public void setAddressDepartment(String addressDepartment) {
		this.addressDepartment = addressDepartment;
	}

	public String getAddressLine1() {
		return this.addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getAddressLine2() {
		return this.addressLine2;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public String getAddressLine3() {
		return this.addressLine3;
	}

	public void setAddressLine3(String addressLine3) {
		this.addressLine3 = addressLine3;
	}

	public String getAddressPostCode() {
		return this.addressPostCode;
	}

	public void setAddressPostCode(String addressPostCode) {
		this.addressPostCode = addressPostCode;
	}

	public String getAddressStatus() {
		return this.addressStatus;
	}

	public void setAddressStatus(String addressStatus) {
		this.addressStatus = addressStatus;
	}

	public String getAddressTown() {
		return this.addressTown;
	}

	public void setAddressTown(String addressTown) {
		this.addressTown = addressTown;
	}

	public String getCity() {
		return this.city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountryCode() {
		return this.countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public Date getCreationDate() {
		return this.creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getFax() {
		return this.fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getLabInstName() {
		return this.labInstName;
	}

	public void setLabInstName(String labInstName) {
		this.labInstName = labInstName;
	}

	public String getLaboStatus() {
		return this.laboStatus;
	}

	public void setLaboStatus(String laboStatus) {
		this.laboStatus = laboStatus;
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

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getTel() {
		return this.tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ScientistVO[] getActiveScientistVOs() {
		return this.activeScientistVOs;
	}

	public void setActiveScientistVOs(ScientistVO[] activeScientistVOs) {
		this.activeScientistVOs = activeScientistVOs;
	}

	public CountryVO getCountryVO() {
		return this.countryVO;
	}

	public void setCountryVO(CountryVO countryVO) {
		this.countryVO = countryVO;
	}

	public GenericGroupVO[] getGenericGroupVOs() {
		return this.genericGroupVOs;
	}

	public void setGenericGroupVOs(GenericGroupVO[] genericGroupVOs) {
		this.genericGroupVOs = genericGroupVOs;
	}

	public ScientistVO[] getScientistVOs() {
		return this.scientistVOs;
	}

	public void setScientistVOs(ScientistVO[] scientistVOs) {
		this.scientistVOs = scientistVOs;
	}

	/**
	 * @return the non-empty address lines followed by the city and the country code
	 */
	public String[] getAddressAsArray() {
		List<String> lines = new ArrayList<String>();
		// Testing address for null in the loop condition makes a null array yield no lines instead
		// of throwing NullPointerException. Each kept entry is trimmed, so " A " becomes "A".
		for (int i = 0; this.address != null && i < this.address.length; i++) {
			if (this.address[i] != null && this.address[i].trim().length() > 0) {
				lines.add(this.address[i].trim());
			}
		}
		// City and country code follow the address lines and are trimmed and skipped when blank in
		// the same way. For example, address {" A ", null, " "}, city "B" and countryCode "FR"
		// give {"A", "B", "FR"}.
		if (this.city != null && this.city.trim().length() > 0) {
			lines.add(this.city.trim());
		}
		if (this.countryCode != null && this.countryCode.trim().length() > 0) {
			lines.add(this.countryCode.trim());
		}
		// Each call returns a new array, which is empty when nothing is set.
		return lines.toArray(new String[lines.size()]);
	}

	/**
	 * @return the address lines of getAddressAsArray separated by ", "
	 */
	public String getAddressAsString() {
		String[] lines = getAddressAsArray();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			// The separator goes before every line but the first, so the example lines become "A,
			// B, FR", and no lines at all give "".
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(lines[i]);
		}
		return sb.toString();
	}

	/**
	 * @return the laboratory name followed by its address
	 */
	public String getNameAndAddress() {
		String addr = getAddressAsString();
		// A null name falls back to the address alone. The name is not trimmed, so name "N" gives
		// "N, A, B, FR" (or just "N" with no address), while name "" with address "A" gives ", A".
		if (this.name == null) {
			return addr;
		}
		return addr.length() == 0 ? this.name : this.name + ", " + addr;
	}
}
