package fr.bridavo.smis.vos;


public class RunmodeVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String color;
	private String comment;
	private Integer group;
	private String keyword;
	private Integer order;
	private Long pk;

	public RunmodeVO() {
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

	public String getColor() {
		return this.color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Integer getGroup() {
		return this.group;
	}

	public void setGroup(Integer group) {
		this.group = group;
	}

	public String getKeyword() {
		return this.keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public Integer getOrder() {
		return this.order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	/** group of the run modes in which users do experiments */
	private static final int USER_SERVICE_MODE_GROUP = 1;
	/** names of the run mode groups, indexed by the group number; group 0 is for shifts without run mode */
	private static final String[] GROUPS = {"No run mode", "User service mode", "Machine dedicated time", "Shutdown"};

	public static String[] getGroups() {
		return (String[]) GROUPS.clone();
	}

	/**
	 * @return true when no experiment can be done in this run mode (all groups but user service mode)
	 */
	public boolean getNoExperimentMode() {
		return this.group == null || this.group.intValue() != USER_SERVICE_MODE_GROUP;
	}
}
