/*
 * Holds a transport type's pk and designation text with plain getters and setters and no
 * validation.
 */
package fr.bridavo.smis.vos;


public class TravelTransportTypeVO extends SMISValueObject {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private String designation;

	public TravelTransportTypeVO() {
		super();
	}

	public Long getPk() {
		return this.pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getDesignation() {
		return this.designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}
}
