package fr.bridavo.smis.ejb3.vos.flexText;

import java.io.Serializable;

/**
 * A file always attached to the mails of a flexible text; it lies in the flextext.attachment.directory folder.
 */
public class FlexTextAttachmentVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private String fileName;
	private String mimeType;

	public FlexTextAttachmentVO() {
	}

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

}
