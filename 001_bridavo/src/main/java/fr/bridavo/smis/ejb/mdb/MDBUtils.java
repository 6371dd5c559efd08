package fr.bridavo.smis.ejb.mdb;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Reading of the message properties the senders set: lists joined with ";", flags as "true" or
 * "false" strings, numbers as strings.
 */
final class MDBUtils {

    private MDBUtils() {
    }

    /**
     * @return the items of a ";" (or ",") separated property, an empty array when not set
     */
    static String[] getList(Message message, String name) throws JMSException {
        String value = message.getStringProperty(name);
        List<String> items = new ArrayList<String>();
        if (value != null) {
            String[] parts = value.split("[;,]");
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i].trim();
                if (part.length() > 0 && !"null".equals(part)) {
                    items.add(part);
                }
            }
        }
        return items.toArray(new String[items.size()]);
    }

    /**
     * @return the items of a ";" separated property as numbers, null when not set or empty
     */
    static Long[] getLongList(Message message, String name) throws JMSException {
        String[] items = getList(message, name);
        if (items.length == 0) {
            return null;
        }
        Long[] values = new Long[items.length];
        for (int i = 0; i < items.length; i++) {
            values[i] = Long.valueOf(items[i]);
        }
        return values;
    }

    /**
     * @return the list property as an array, null when empty (as the mail service expects)
     */
    static String[] getListOrNull(Message message, String name) throws JMSException {
        String[] items = getList(message, name);
        return items.length == 0 ? null : items;
    }

    static Long getLong(Message message, String name) throws JMSException {
        if (!message.propertyExists(name)) {
            return null;
        }
        String value = message.getStringProperty(name);
        return value == null || value.trim().length() == 0 ? null : Long.valueOf(value.trim());
    }

    static Integer getInteger(Message message, String name) throws JMSException {
        Long value = getLong(message, name);
        return value == null ? null : Integer.valueOf(value.intValue());
    }

    /**
     * @return a flag sent as the string "true" or "false", false when not set
     */
    static boolean getFlag(Message message, String name) throws JMSException {
        return Boolean.parseBoolean(message.getStringProperty(name));
    }

    static String getString(Message message, String name) throws JMSException {
        String value = message.getStringProperty(name);
        return value == null || value.length() == 0 ? null : value;
    }
}
