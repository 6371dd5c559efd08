/*
 * Describes one mail recipient by address, display name and description. Equality and hashing
 * depend only on the normalised address, so duplicate addresses collapse in sets.
 */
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

	/**
	 * Recipients are equal when they have the same mail address (ignoring case and outer blanks),
	 * so a set of recipients holds each address once.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof EmailRecipientVO)) {
			return false;
		}
		String other = ((EmailRecipientVO) obj).normalizedAddress();
		// Example: an address with capitals and outer blanks equals its trimmed lowercase form;
		// two recipients with null addresses are equal too.
		return normalizedAddress() == null ? other == null : normalizedAddress().equals(other);
	}

	public int hashCode() {
		// Uses the same normalised address as equals, so equal recipients share a hash; a null
		// address gives 0.
		return normalizedAddress() == null ? 0 : normalizedAddress().hashCode();
	}

	private String normalizedAddress() {
		// toLowerCase() without a Locale uses the default locale, so the same address can
		// normalise differently under some locales.
		return this.emailAddress == null ? null : this.emailAddress.trim().toLowerCase();
	}
}
