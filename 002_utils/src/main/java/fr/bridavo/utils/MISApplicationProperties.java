package fr.bridavo.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Singleton holding the application settings (smisserver.properties).
 * <p>
 * The settings are read once, through a {@link PropertiesInputSource}: the class
 * <code>fr.bridavo.ApplicationPropertiesHelper</code> of the server module when it is on the
 * classpath, otherwise the classpath resource <code>/smisserver.properties</code>.
 * <p>
 * Conventions:
 * <ul>
 * <li>{@link #getPropertyArray(String, String)}: the value is split on the separator the caller
 * gives (e.g. "," for mail lists, ";" for the proposals.manager.report.* entries); every part is
 * trimmed.</li>
 * <li>{@link #getFormattedProperty(String, String[])}: the value is a
 * pattern whose <code>{0}</code>, <code>{1}</code>... are replaced by the arguments
 * ({@link MISStringUtils#format(String, String[])}: quotes need no escaping).</li>
 * <li>{@link #getPropertyIterator(String)}: the names <code>x</code> of the keys
 * <code>prefix.x</code> (first name part after the prefix), e.g. keys
 * <code>shiftwork.notification.email.categories.mx</code> give "mx".</li>
 * <li>{@link #getPropertyArrayFromIterator(String)}: the values of those keys.</li>
 * <li>{@link #getSubPropertiesMap(String)}: keys <code>prefix.N.name=value</code> grouped by N
 * (N sorted as numbers when it is one) into one map name to value per N.</li>
 * </ul>
 * A missing key gives null (an empty array or list for getPropertyArray,
 * getPropertyArrayFromIterator and getSubPropertiesMap).
 */
public class MISApplicationProperties {

    private static final Logger LOG = Logger.getLogger(MISApplicationProperties.class);

    /** Class of the server module giving the settings stream. */
    private static final String INPUT_SOURCE_CLASS = "fr.bridavo.ApplicationPropertiesHelper";

    /** Settings file, at the classpath root. */
    private static final String PROPERTIES_RESOURCE = "/smisserver.properties";

    private static MISApplicationProperties instance;

    private final Properties properties = new Properties();

    private MISApplicationProperties() {
        load();
    }

    public static synchronized MISApplicationProperties getInstance() {
        if (instance == null) {
            instance = new MISApplicationProperties();
        }
        return instance;
    }

    private void load() {
        InputStream input = null;
        try {
            try {
                Class<?> sourceClass = Class.forName(INPUT_SOURCE_CLASS);
                PropertiesInputSource source = (PropertiesInputSource) sourceClass.getDeclaredConstructor().newInstance();
                input = source.getPropertiesInput();
            } catch (ClassNotFoundException e) {
                LOG.debug("load: " + INPUT_SOURCE_CLASS + " not found, reading the classpath resource");
            } catch (Exception e) {
                LOG.warn("load: could not use " + INPUT_SOURCE_CLASS + ", reading the classpath resource", e);
            }
            if (input == null) {
                input = MISApplicationProperties.class.getResourceAsStream(PROPERTIES_RESOURCE);
            }
            if (input == null) {
                LOG.error("load: settings file " + PROPERTIES_RESOURCE + " not found");
                return;
            }
            properties.load(input);
        } catch (IOException e) {
            LOG.error("load: could not read the settings", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LOG.warn("load: could not close the settings stream", e);
                }
            }
        }
    }

    /**
     * @return all the settings (a copy)
     */
    public Properties getProperties() {
        Properties copy = new Properties();
        copy.putAll(properties);
        return copy;
    }

    /**
     * @return the value of the key, null if absent
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * @return the value of the key without leading and trailing blanks, null if absent
     */
    public String getTrimmedProperty(String key) {
        String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }

    /**
     * @return the trimmed value of the key, or defaultValue if it is absent or blank
     */
    public String getTrimmedProperty(String key, String defaultValue) {
        String value = getTrimmedProperty(key);
        return (value == null || value.length() == 0) ? defaultValue : value;
    }

    /**
     * @return the value of the key used as a pattern filled with the argument(s);
     *         null if the key is absent
     */
    public String getFormattedProperty(String key, String... args) {
        String pattern = getProperty(key);
        if (pattern == null) {
            LOG.warn("getFormattedProperty: no value for " + key);
            return null;
        }
        return MISStringUtils.format(pattern, args);
    }

    /**
     * @return the value of the key split on the separator, each part trimmed; an empty array if
     *         the key is absent or blank
     */
    public String[] getPropertyArray(String key, String separator) {
        String value = getTrimmedProperty(key);
        if (value == null || value.length() == 0) {
            return new String[0];
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int pos;
        while ((pos = value.indexOf(separator, start)) >= 0) {
            parts.add(value.substring(start, pos).trim());
            start = pos + separator.length();
        }
        parts.add(value.substring(start).trim());
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * @return the sorted distinct names x of the keys prefix.x[.more]; null if there is none
     */
    public String[] getPropertyIterator(String prefix) {
        String start = prefix + ".";
        TreeSet<String> names = new TreeSet<String>();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(start) && key.length() > start.length()) {
                String rest = key.substring(start.length());
                int dot = rest.indexOf('.');
                names.add(dot < 0 ? rest : rest.substring(0, dot));
            }
        }
        return names.isEmpty() ? null : names.toArray(new String[names.size()]);
    }

    /**
     * @return the values of the keys prefix.x (x as given by getPropertyIterator, in that
     *         order); an empty array if there is none
     */
    public String[] getPropertyArrayFromIterator(String prefix) {
        String[] names = getPropertyIterator(prefix);
        if (names == null) {
            return new String[0];
        }
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < names.length; i++) {
            String value = getProperty(prefix + "." + names[i]);
            if (value != null) {
                values.add(value);
            }
        }
        return values.toArray(new String[values.size()]);
    }

    /**
     * Reads keys prefix.N.name=value.
     * @return one map name to value per N, N in ascending order (numeric when all are numbers);
     *         an empty list if there is none
     */
    public List<Map<String, String>> getSubPropertiesMap(String prefix) {
        String start = prefix.endsWith(".") ? prefix : prefix + ".";
        Map<String, Map<String, String>> groups = new HashMap<String, Map<String, String>>();
        boolean numeric = true;
        for (String key : properties.stringPropertyNames()) {
            if (!key.startsWith(start)) {
                continue;
            }
            String rest = key.substring(start.length());
            int dot = rest.indexOf('.');
            if (dot <= 0 || dot == rest.length() - 1) {
                continue;
            }
            String group = rest.substring(0, dot);
            if (!group.matches("\\d+")) {
                numeric = false;
            }
            Map<String, String> map = groups.get(group);
            if (map == null) {
                map = new LinkedHashMap<String, String>();
                groups.put(group, map);
            }
            map.put(rest.substring(dot + 1), properties.getProperty(key));
        }
        TreeMap<Object, Map<String, String>> sorted = new TreeMap<Object, Map<String, String>>();
        for (Map.Entry<String, Map<String, String>> e : groups.entrySet()) {
            sorted.put(numeric ? (Object) Long.valueOf(e.getKey()) : e.getKey(), e.getValue());
        }
        return new ArrayList<Map<String, String>>(sorted.values());
    }
}
