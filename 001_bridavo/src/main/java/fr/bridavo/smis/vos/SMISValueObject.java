package fr.bridavo.smis.vos;

import java.io.Serializable;

/**
 * Base class of the value objects. It carries the internal version number read from and written
 * to the int_version column, so that a store made on stale data can be detected by the database.
 */
public abstract class SMISValueObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long internalVersionNo;

	public Long getInternalVersionNo() {
		return this.internalVersionNo;
	}

	public void setInternalVersionNo(Long internalVersionNo) {
		this.internalVersionNo = internalVersionNo;
	}

	/**
	 * Moves the version number on by one, as the database does on each successful store.
	 */
	public void incInternalVersionNo() {
		this.internalVersionNo = Long.valueOf(this.internalVersionNo == null ? 1L : this.internalVersionNo.longValue() + 1L);
	}

	// ---------------------------------------------------------------- helpers of checkValues

	/** message key of a missing mandatory value */
	protected static final String ERROR_REQUIRED = "vo.errors.required";
	/** message key of a value out of its range */
	protected static final String ERROR_INVALID = "vo.errors.invalid";

	/**
	 * Records a "required" error for the property when the value is null or a blank string.
	 */
	protected static void checkRequired(VOValidateException e, String property, Object value) {
		e.testForError(value != null && !(value instanceof String && ((String) value).trim().length() == 0), property, ERROR_REQUIRED);
	}

	/**
	 * Records a "required" error for the pk when data is stored (not created) without pk.
	 */
	protected static void checkPk(VOValidateException e, boolean create, Object pk) {
		if (!create) {
			checkRequired(e, "pk", pk);
		}
	}

	/**
	 * Records an "invalid" error for the property when the number is negative.
	 */
	protected static void checkNotNegative(VOValidateException e, String property, Number value) {
		e.testForError(value == null || value.doubleValue() >= 0, property, ERROR_INVALID);
	}

	/**
	 * Records an "invalid" error for the end property when both dates are given and the end is before the start.
	 */
	protected static void checkDateOrder(VOValidateException e, String endProperty, java.util.Date start, java.util.Date end) {
		e.testForError(start == null || end == null || !end.before(start), endProperty, ERROR_INVALID);
	}

	/**
	 * Throws the exception when errors were recorded in it.
	 */
	protected static void throwIfErrors(VOValidateException e) throws VOValidateException {
		if (e.hasErrorProperties()) {
			throw e;
		}
	}
}
