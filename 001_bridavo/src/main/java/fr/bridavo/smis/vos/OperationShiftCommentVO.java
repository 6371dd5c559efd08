/*
 * Holds a comment tied to a beamline and to a set of operation shift pks, plus place-holder
 * fields. The pks live in a private list that grows only through addOperationShiftPk, which drops
 * nulls and duplicates. setOperationShiftPks rebuilds that list through the same method, and
 * getOperationShiftPks hands it out as an array copy. checkValues requires beamlinePk.
 */
package fr.bridavo.smis.vos;

import java.util.ArrayList;
import java.util.List;

public class OperationShiftCommentVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Long beamlinePk;
	private String comment;
	private Boolean expSessionPlaceHolder;
	private String expSessionPlaceHolderCategory;
	private Long pk;

	public OperationShiftCommentVO() {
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
		checkRequired(e, "beamlinePk", this.beamlinePk);
		throwIfErrors(e);
	}

	public Long getBeamlinePk() {
		return this.beamlinePk;
	}

	public void setBeamlinePk(Long beamlinePk) {
		this.beamlinePk = beamlinePk;
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Boolean getExpSessionPlaceHolder() {
		return this.expSessionPlaceHolder;
	}

	public void setExpSessionPlaceHolder(Boolean expSessionPlaceHolder) {
		this.expSessionPlaceHolder = expSessionPlaceHolder;
	}

	public String getExpSessionPlaceHolderCategory() {
		return this.expSessionPlaceHolderCategory;
	}

	public void setExpSessionPlaceHolderCategory(String expSessionPlaceHolderCategory) {
		this.expSessionPlaceHolderCategory = expSessionPlaceHolderCategory;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	/** pks of the operation shifts the comment is given for */
	private List<Long> operationShiftPks = new ArrayList<Long>();

	/**
	 * A new array is built on each call, so changing the result never alters the stored list.
	 */
	public Long[] getOperationShiftPks() {
		return this.operationShiftPks.toArray(new Long[this.operationShiftPks.size()]);
	}

	public void setOperationShiftPks(Long[] operationShiftPks) {
		// A fresh list replaces the old one. Passing null leaves the list empty, and {3, null, 3,
		// 5} is stored as [3, 5].
		this.operationShiftPks = new ArrayList<Long>();
		for (int i = 0; operationShiftPks != null && i < operationShiftPks.length; i++) {
			addOperationShiftPk(operationShiftPks[i]);
		}
	}

	public void addOperationShiftPk(Long operationShiftPk) {
		// contains scans the list, so each add takes time linear in the number of pks already
		// held.
		if (operationShiftPk != null && !this.operationShiftPks.contains(operationShiftPk)) {
			this.operationShiftPks.add(operationShiftPk);
		}
	}

	/**
	 * @return true when the comment is given for the operation shift with the given pk
	 */
	public boolean belongsTo(Long operationShiftPk) {
		// null never matches, because addOperationShiftPk never stores a null.
		return operationShiftPk != null && this.operationShiftPks.contains(operationShiftPk);
	}
}
