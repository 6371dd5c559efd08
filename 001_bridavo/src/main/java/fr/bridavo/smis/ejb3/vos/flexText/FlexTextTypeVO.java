/*
 * Describes one kind of flexible text by a code and a sub code, with two flags and the list of
 * texts of that kind, as a serializable bean.
 */
package fr.bridavo.smis.ejb3.vos.flexText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A type of flexible texts (letters and mails), identified by a code and a sub code.
 */
public class FlexTextTypeVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private String flexTextTypeCode;
	private String flexTextTypeScode;
	/**
	 * Both flags are primitives that start false. Because their accessors are named getIsCrg and
	 * setIsCrg (and likewise for isInd), the JavaBeans property names are isCrg and isInd.
	 */
	private boolean isCrg;
	private boolean isInd;
	/**
	 * The list starts empty, and the getter returns it directly. Each FlexTextVO holds its own
	 * type reference, which is set separately, and nothing here keeps the two sides matched.
	 */
	private List<FlexTextVO> flexTextVOs = new ArrayList<FlexTextVO>();

	public FlexTextTypeVO() {
	}

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getFlexTextTypeCode() {
		return flexTextTypeCode;
	}

	public void setFlexTextTypeCode(String flexTextTypeCode) {
		this.flexTextTypeCode = flexTextTypeCode;
	}

	public String getFlexTextTypeScode() {
		return flexTextTypeScode;
	}

	public void setFlexTextTypeScode(String flexTextTypeScode) {
		this.flexTextTypeScode = flexTextTypeScode;
	}

	public boolean getIsCrg() {
		return isCrg;
	}

	public void setIsCrg(boolean isCrg) {
		this.isCrg = isCrg;
	}

	public boolean getIsInd() {
		return isInd;
	}

	public void setIsInd(boolean isInd) {
		this.isInd = isInd;
	}

	public List<FlexTextVO> getFlexTextVOs() {
		return flexTextVOs;
	}

	public void setFlexTextVOs(List<FlexTextVO> flexTextVOs) {
		this.flexTextVOs = flexTextVOs;
	}

}
