package fr.bridavo.smis.ejb3.vos.flexText;

import java.util.HashMap;
import java.util.Map;

import fr.bridavo.utils.MISApplicationProperties;

/**
 * What every flexible text can refer to: the signing offices (user office, CRG office, industrial
 * office, read from the flextext.office.* settings) and the named date formats.
 */
public class FlexTextContext {

	public static OfficeVO userOffice = office("user");
	public static OfficeVO crgOffice = office("crg");
	public static OfficeVO icuOffice = office("icu");

	public static FlexDateFormatParam[] dateParams = new FlexDateFormatParam[] {
			new FlexDateFormatParam("shortDate", "dd/MM/yyyy"),
			new FlexDateFormatParam("longDate", "d MMMM yyyy"),
			new FlexDateFormatParam("dateTime", "dd/MM/yyyy HH:mm"),
			new FlexDateFormatParam("monthYear", "MMMM yyyy"),
			new FlexDateFormatParam("year", "yyyy") };

	private FlexTextContext() {
	}

	/** A new map holding each date format under its name, for the caller to add its fields. */
	public static Map getMapForDates() {
		Map<String, Object> map = new HashMap<String, Object>();
		for (FlexDateFormatParam param : dateParams) {
			map.put(param.getFormatName(), param);
		}
		return map;
	}

	private static OfficeVO office(String name) {
		String prefix = "flextext.office." + name + ".";
		MISApplicationProperties props = MISApplicationProperties.getInstance();
		return new OfficeVO(props.getProperty(prefix + "name"), props.getProperty(prefix + "tel"),
				props.getProperty(prefix + "fax"), props.getProperty(prefix + "email"),
				props.getProperty(prefix + "description"));
	}
}
