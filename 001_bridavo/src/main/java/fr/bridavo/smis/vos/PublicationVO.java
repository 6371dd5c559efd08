/*
 * Carries one publication record: a description, a PDF file path, two flags and its key.
 * checkValues requires only the description, next to the key check that depends on whether the
 * record is being created.
 */
package fr.bridavo.smis.vos;


public class PublicationVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Boolean dataESRFOnly;
	private String description;
	private Boolean efface;
	private String pdfFilePath;
	private Long pk;

	public PublicationVO() {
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
		// Description is the only required field, so pdfFilePath and both flags may stay null.
		checkRequired(e, "description", this.description);
		// All checks share e, so this call stays last.
		throwIfErrors(e);
	}

	public Boolean getDataESRFOnly() {
		return this.dataESRFOnly;
	}

	public void setDataESRFOnly(Boolean dataESRFOnly) {
		this.dataESRFOnly = dataESRFOnly;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Boolean getEfface() {
		return this.efface;
	}

	public void setEfface(Boolean efface) {
		this.efface = efface;
	}

	public String getPdfFilePath() {
		return this.pdfFilePath;
	}

	public void setPdfFilePath(String pdfFilePath) {
		this.pdfFilePath = pdfFilePath;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}
}
