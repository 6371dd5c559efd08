package fr.bridavo.smis.ejb3.vos.flexText;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A named date format the flexible texts can use: the context holds it under its name, so a
 * template writes $longDate.format($toDay).
 */
public class FlexDateFormatParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String formatName;
	private String pattern;

	public FlexDateFormatParam(String formatName, String pattern) {
		this.formatName = formatName;
		this.pattern = pattern;
	}

	public String getFormatName() {
		return formatName;
	}

	public String getPattern() {
		return pattern;
	}

	/** Formats a Date or a Calendar with the pattern (English names); "" for anything else. */
	public String format(Object date) {
		if (date instanceof Calendar) {
			date = ((Calendar) date).getTime();
		}
		if (!(date instanceof Date)) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format((Date) date);
	}
}
