package fr.bridavo.smis.vos;


public class OpmodeVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private Long pk;
	private boolean printSafAllowed;
	private String rgbColor;
	private String safetyEvaluation;
	private boolean safetyLetterRequested;
	private boolean sendInvitationLetterAllowed;

	public OpmodeVO() {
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

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public boolean getPrintSafAllowed() {
		return this.printSafAllowed;
	}

	public void setPrintSafAllowed(boolean printSafAllowed) {
		this.printSafAllowed = printSafAllowed;
	}

	public String getRgbColor() {
		return this.rgbColor;
	}

	public void setRgbColor(String rgbColor) {
		this.rgbColor = rgbColor;
	}

	public String getSafetyEvaluation() {
		return this.safetyEvaluation;
	}

	public void setSafetyEvaluation(String safetyEvaluation) {
		this.safetyEvaluation = safetyEvaluation;
	}

	public boolean getSafetyLetterRequested() {
		return this.safetyLetterRequested;
	}

	public void setSafetyLetterRequested(boolean safetyLetterRequested) {
		this.safetyLetterRequested = safetyLetterRequested;
	}

	public boolean getSendInvitationLetterAllowed() {
		return this.sendInvitationLetterAllowed;
	}

	public void setSendInvitationLetterAllowed(boolean sendInvitationLetterAllowed) {
		this.sendInvitationLetterAllowed = sendInvitationLetterAllowed;
	}

	/** colour (#RRGGBB) shown for a sample without operation mode */
	private static final String NO_OPMODE_COLOR = "#FFFFFF";
	/** default colours (#RRGGBB) of the operation modes, indexed by pk: 1 green, 2 yellow, 3 orange, 4 red */
	private static final String[] DEFAULT_COLORS = {NO_OPMODE_COLOR, "#00CC00", "#FFFF00", "#FF9900", "#FF0000"};

	/**
	 * @return the default colour of the operation mode with the given pk, white when unknown
	 */
	public static String getDefaultColorForOpmodePk(Long opmodePk) {
		if (opmodePk == null || opmodePk.longValue() < 0 || opmodePk.longValue() >= DEFAULT_COLORS.length) {
			return NO_OPMODE_COLOR;
		}
		return DEFAULT_COLORS[opmodePk.intValue()];
	}
}
