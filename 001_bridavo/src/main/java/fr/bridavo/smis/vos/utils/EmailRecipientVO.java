package fr.bridavo.smis.vos.utils;

import java.io.Serializable;

public class EmailRecipientVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private String emailAddress;
	private String realName;

	public EmailRecipientVO() {
		super();
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEmailAddress() {
		return this.emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getRealName() {
		return this.realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}
}
