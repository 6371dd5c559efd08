/*
 * Plain serializable bean holding a comment's pk, text and type, with no checks on any field.
 */
package fr.bridavo.smis.ejb3.vos.admin;

import java.io.Serializable;

/**
 * A comment text with its type.
 */
public class CommentVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long pk;
	/**
	 * One of the CommentType constants declared below, or null until it is set.
	 */
	private CommentType type;
	private String text;

	public CommentVO() {
	}

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public CommentType getType() {
		return type;
	}

	public void setType(CommentType type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** Comment types: S = safety, G = general. */
	public enum CommentType {
		S, G
	}

}
