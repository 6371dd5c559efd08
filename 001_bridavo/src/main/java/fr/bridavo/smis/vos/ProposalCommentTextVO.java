package fr.bridavo.smis.vos;


public class ProposalCommentTextVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Boolean accuse;
	private String code;
	private Boolean decision;
	private Boolean invitation;
	private Boolean obsolete;
	private Long pk;
	private String text;

	public ProposalCommentTextVO() {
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
		checkRequired(e, "text", this.text);
		throwIfErrors(e);
	}

	public Boolean getAccuse() {
		return this.accuse;
	}

	public void setAccuse(Boolean accuse) {
		this.accuse = accuse;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Boolean getDecision() {
		return this.decision;
	}

	public void setDecision(Boolean decision) {
		this.decision = decision;
	}

	public Boolean getInvitation() {
		return this.invitation;
	}

	public void setInvitation(Boolean invitation) {
		this.invitation = invitation;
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

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** type code of a standard comment text; "P" stands for a particular one */
	public static final String STANDARD_TYPE = "S";

	/** type code as read from the database, null for a text not stored yet */
	private String typeComment;

	public void setTypeComment(String typeComment) {
		this.typeComment = typeComment;
	}

	/**
	 * @return true for a standard comment text: its stored type is the standard one, or, when not
	 *         stored yet, it has a code (a particular comment is a free text without code)
	 */
	public boolean isStandardType() {
		if (this.typeComment != null) {
			return STANDARD_TYPE.equals(this.typeComment.trim());
		}
		return this.code != null && this.code.trim().length() > 0;
	}
}
