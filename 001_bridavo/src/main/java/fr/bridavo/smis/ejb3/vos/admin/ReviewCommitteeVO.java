/*
 * Holds a committee's pk, code, obsolete flag and beamline pks, with a getter and setter for each.
 */
package fr.bridavo.smis.ejb3.vos.admin;

import java.io.Serializable;

/**
 * A review committee. Two committees are equal when their pks are.
 */
public class ReviewCommitteeVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	private String code;
	private boolean obsolete;
	private Long[] beamlinePks;

	public ReviewCommitteeVO() {
	}

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean getObsolete() {
		return obsolete;
	}

	public void setObsolete(boolean obsolete) {
		this.obsolete = obsolete;
	}

	public Long[] getBeamlinePks() {
		return beamlinePks;
	}

	public void setBeamlinePks(Long[] beamlinePks) {
		this.beamlinePks = beamlinePks;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// A VO without a pk equals only itself. Two VOs with pk 7 are equal even when their codes
		// differ.
		if (!(o instanceof ReviewCommitteeVO) || pk == null) return false;
		return pk.equals(((ReviewCommitteeVO) o).getPk());
	}

	@Override
	public int hashCode() {
		// Equal VOs share a pk and therefore a hash, so changing pk while the VO is in a hash set
		// or is a map key makes it unfindable.
		return pk == null ? 0 : pk.hashCode();
	}

}
