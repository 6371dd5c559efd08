package fr.bridavo.smis.vos;


public class ListVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private ScientistVO[] memberVOs;
	private Boolean obsolete;
	private String password;
	private Long pk;
	private Long responsiblePk;
	private ScientistVO responsibleVO;

	public ListVO() {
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

	public ScientistVO[] getMemberVOs() {
		return this.memberVOs;
	}

	public void setMemberVOs(ScientistVO[] memberVOs) {
		this.memberVOs = memberVOs;
	}

	public Boolean getObsolete() {
		return this.obsolete;
	}

	public void setObsolete(Boolean obsolete) {
		this.obsolete = obsolete;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Long getResponsiblePk() {
		return this.responsiblePk;
	}

	public void setResponsiblePk(Long responsiblePk) {
		this.responsiblePk = responsiblePk;
	}

	public ScientistVO getResponsibleVO() {
		return this.responsibleVO;
	}

	public void setResponsibleVO(ScientistVO responsibleVO) {
		this.responsibleVO = responsibleVO;
	}

	/**
	 * Prefixes of the codes of the lists of all members of a review committee: prefix followed by
	 * the upper-cased committee code (e.g. "RCM-" + "MX"): the chairs (RCC-) and the members (RCM-).
	 */
	public static final String[] RC_ALL_MEMBERS_LISTS_PREFIXES = {"RCC-", "RCM-"};
}
