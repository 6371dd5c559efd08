package fr.bridavo.doalerter.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values the alerter configuration refers to, by group and name (e.g. group
 * "invitationLetter.mailer", name "title"). A value given as one String may hold several items
 * separated by "," or ";" (mail addresses).
 */
public class DataObjectContext {

    private final Map<String, String[]> properties = new LinkedHashMap<String, String[]>();

    public DataObjectContext() {
    }

    public void addProperty(String group, String name, String value) {
        properties.put(key(group, name), value == null ? null : new String[] { value });
    }

    public void addProperty(String group, String name, String[] values) {
        properties.put(key(group, name), values);
    }

    /**
     * @return the value, the items joined with "," when there are several; null if not set
     */
    public String getProperty(String group, String name) {
        String[] values = getPropertyValues(group, name);
        if (values == null) {
            return null;
        }
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null || values[i].trim().length() == 0) {
                continue;
            }
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(values[i].trim());
        }
        return joined.length() == 0 ? null : joined.toString();
    }

    /**
     * @return the values as given, null if not set
     */
    private String[] getPropertyValues(String group, String name) {
        return properties.get(key(group, name));
    }

    private static String key(String group, String name) {
        return group + "/" + name;
    }
}
