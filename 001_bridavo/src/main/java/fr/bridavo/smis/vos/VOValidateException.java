package fr.bridavo.smis.vos;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thrown when a value object holds invalid values. Besides its message it carries, for each
 * invalid property, the message key of the error (for example "vo.errors.required") and, where
 * given, an argument for that message.
 */
public class VOValidateException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Message of the exceptions collecting property errors. */
	private static final String STD_MSG = "Invalid values";

	/** property name -> message key, in the order the errors were found */
	private Map<String, String> errorProperties = new LinkedHashMap<String, String>();
	/** property name -> message argument, only for errors given one */
	private Map<String, String> errorArguments = new LinkedHashMap<String, String>();

	public VOValidateException(String message) {
		super(message);
	}

	public static VOValidateException getStdMsgException() {
		return new VOValidateException(STD_MSG);
	}

	public static VOValidateException getStdMsgException(String property, String messageKey) {
		VOValidateException e = getStdMsgException();
		e.addError(property, messageKey);
		return e;
	}

	public void addError(String property, String messageKey) {
		this.errorProperties.put(property, messageKey);
	}

	public void addError(String property, String messageKey, String argument) {
		addError(property, messageKey);
		this.errorArguments.put(property, argument);
	}

	/**
	 * Records the error for the property when the condition does not hold.
	 */
	public void testForError(boolean condition, String property, String messageKey) {
		if (!condition) {
			addError(property, messageKey);
		}
	}

	public boolean hasErrorProperties() {
		return !this.errorProperties.isEmpty();
	}

	public Map<String, String> getErrorProperties() {
		return this.errorProperties;
	}

	public Map<String, String> getErrorArguments() {
		return this.errorArguments;
	}

	/**
	 * Puts the prefix in front of every property name, for errors of a VO nested in a form.
	 */
	public void prefixPropertyNames(String prefix) {
		Map<String, String> props = new LinkedHashMap<String, String>();
		Map<String, String> args = new LinkedHashMap<String, String>();
		for (Iterator<Map.Entry<String, String>> it = this.errorProperties.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			props.put(prefix + entry.getKey(), entry.getValue());
			if (this.errorArguments.containsKey(entry.getKey())) {
				args.put(prefix + entry.getKey(), this.errorArguments.get(entry.getKey()));
			}
		}
		this.errorProperties = props;
		this.errorArguments = args;
	}

	public String getMessage() {
		if (this.errorProperties.isEmpty()) {
			return super.getMessage();
		}
		return super.getMessage() + " " + this.errorProperties;
	}
}
