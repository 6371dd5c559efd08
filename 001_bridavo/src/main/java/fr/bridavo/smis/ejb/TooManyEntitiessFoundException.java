package fr.bridavo.smis.ejb;

import javax.ejb.FinderException;

/**
* FinderException subclass that indicates that more entities
* were found than expected.<BR>
* Holds the expected limit and the number of entities found.
*/
public class TooManyEntitiessFoundException extends FinderException {

	/**
	 * limit and found stay 0 when the no-argument or message-only constructor is used.
	 */
	private long limit;
	private long found;

	public TooManyEntitiessFoundException() {
		super();
	}

	public TooManyEntitiessFoundException(long limit, long found) {
		super();
		this.limit = limit;
		this.found = found;
	}

	public TooManyEntitiessFoundException(String msg) {
		super(msg);
	}

	public TooManyEntitiessFoundException(String msg, long limit, long found) {
		// For example, ("x", 100, 250) gives the message "x [limit=100, found=250]". The setters
		// do not change the message.
		super(msg + " [limit=" + limit + ", found=" + found + "]");
		this.limit = limit;
		this.found = found;
	}

	public long getLimit() {
		return limit;
	}

	public void setLimit(long limit) {
		this.limit = limit;
	}

	public long getFound() {
		return found;
	}

	public void setFound(long found) {
		this.found = found;
	}
}
