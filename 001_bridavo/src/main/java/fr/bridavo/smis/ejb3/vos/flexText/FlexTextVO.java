package fr.bridavo.smis.ejb3.vos.flexText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fr.bridavo.utils.velocity.VelocityFiller;

/**
 * A flexible text: a letter or mail (subject and body) written as Velocity templates, with its
 * sender, its type, how it is attached (L = PDF on letterhead, P = plain PDF, else HTML), its
 * permanent attachments and the sub texts sent along as attachments.
 */
public class FlexTextVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private String flexTextCode;
	private String flexTextContextName;
	private String flexTextSubject;
	private String flexTextContent;
	private String flexTextFrom;
	private String attachAs;
	private FlexTextTypeVO flexTextTypeVO;
	private List<FlexTextAttachmentVO> attachments = new ArrayList<FlexTextAttachmentVO>();
	private List<FlexTextVO> subTexts = new ArrayList<FlexTextVO>();

	public FlexTextVO() {
	}

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getFlexTextCode() {
		return flexTextCode;
	}

	public void setFlexTextCode(String flexTextCode) {
		this.flexTextCode = flexTextCode;
	}

	public String getFlexTextContextName() {
		return flexTextContextName;
	}

	public void setFlexTextContextName(String flexTextContextName) {
		this.flexTextContextName = flexTextContextName;
	}

	public String getFlexTextSubject() {
		return flexTextSubject;
	}

	public void setFlexTextSubject(String flexTextSubject) {
		this.flexTextSubject = flexTextSubject;
	}

	public String getFlexTextContent() {
		return flexTextContent;
	}

	public void setFlexTextContent(String flexTextContent) {
		this.flexTextContent = flexTextContent;
	}

	public String getFlexTextFrom() {
		return flexTextFrom;
	}

	public void setFlexTextFrom(String flexTextFrom) {
		this.flexTextFrom = flexTextFrom;
	}

	public String getAttachAs() {
		return attachAs;
	}

	public void setAttachAs(String attachAs) {
		this.attachAs = attachAs;
	}

	public FlexTextTypeVO getFlexTextTypeVO() {
		return flexTextTypeVO;
	}

	public void setFlexTextTypeVO(FlexTextTypeVO flexTextTypeVO) {
		this.flexTextTypeVO = flexTextTypeVO;
	}

	public List<FlexTextAttachmentVO> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<FlexTextAttachmentVO> attachments) {
		this.attachments = attachments;
	}

	public List<FlexTextVO> getSubTexts() {
		return subTexts;
	}

	public void setSubTexts(List<FlexTextVO> subTexts) {
		this.subTexts = subTexts;
	}

	/** The body as a Velocity template ("" when there is none). */
	public String getContentAsVelocityTemplate() {
		return flexTextContent == null ? "" : flexTextContent;
	}

	/** The subject as a Velocity template ("" when there is none). */
	public String getSubjectAsVelocityTemplate() {
		return flexTextSubject == null ? "" : flexTextSubject;
	}

	/** The body filled with the fields of map. */
	public String getRenderedContent(Map map) throws Exception {
		return render(getContentAsVelocityTemplate(), map);
	}

	/** The subject filled with the fields of map. */
	public String getRenderedSubject(Map map) throws Exception {
		return render(getSubjectAsVelocityTemplate(), map);
	}

	private String render(String template, Map map) throws Exception {
		VelocityFiller filler = new VelocityFiller();
		filler.setFields(map);
		filler.initFromStringContents(flexTextCode == null ? "flexText" : flexTextCode, template);
		return filler.render().toString();
	}
}
