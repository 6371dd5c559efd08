package fr.bridavo.smis.vos;

import fr.bridavo.smis.ejb3.vos.flexText.FlexTextContext;
import fr.bridavo.smis.ejb3.vos.flexText.OfficeVO;
import fr.bridavo.utils.MISApplicationProperties;

public class BeamlineTypeVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private Boolean obsolete;
	private Long pk;

	public BeamlineTypeVO() {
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
		checkRequired(e, "code", this.code);
		throwIfErrors(e);
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	/** code of the type of the beamlines run by a collaborating research group */
	private static final String CRG_CODE = "CRG";

	public boolean getIsCRG() {
		return this.code != null && CRG_CODE.equalsIgnoreCase(this.code.trim());
	}

	/**
	 * @return the office in charge of the beamlines of this type: the CRG office or the user office
	 */
	public OfficeVO getOfficeForBeamlineType() {
		return getIsCRG() ? FlexTextContext.crgOffice : FlexTextContext.userOffice;
	}

	/**
	 * @return the mail address of the office returned by getOfficeForBeamlineType
	 */
	public String getOfficeMailAddressForBeamlineType() {
		return MISApplicationProperties.getInstance().getTrimmedProperty(getIsCRG() ? "email.crg.office" : "email.user.office");
	}
}
