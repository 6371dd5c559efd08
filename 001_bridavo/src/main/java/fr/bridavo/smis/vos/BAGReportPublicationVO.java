/*
 * Links one report to one publication by their pks, with its own pk. checkValues requires both
 * link keys before the link is created or stored, so neither may be missing.
 */
package fr.bridavo.smis.vos;


public class BAGReportPublicationVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Long BAGReportPk;
	private Long pk;
	private Long publicationPk;

	public BAGReportPublicationVO() {
		super();
	}

	/**
	 * Checks the values before the data is created (create) or stored.
	 *
	 * @throws VOValidateException listing the missing or invalid properties
	 */
	public void checkValues(boolean create) throws VOValidateException {
		VOValidateException e = VOValidateException.getStdMsgException();
		// The pk check runs first, ahead of the two link keys, all on the same exception e.
		checkPk(e, create, this.pk);
		checkRequired(e, "BAGReportPk", this.BAGReportPk);
		checkRequired(e, "publicationPk", this.publicationPk);
		throwIfErrors(e);
	}

	public Long getBAGReportPk() {
		return this.BAGReportPk;
	}

	public void setBAGReportPk(Long BAGReportPk) {
		this.BAGReportPk = BAGReportPk;
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public Long getPublicationPk() {
		return this.publicationPk;
	}

	public void setPublicationPk(Long publicationPk) {
		this.publicationPk = publicationPk;
	}
}
