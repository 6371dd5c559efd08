/*
 * Compares old and new versions of beans, and mails an HTML table of the changes when a configured
 * trigger accepts them. execute first reads the compare elements into a class-to-properties map,
 * then turns each ComparableObject into a ComparatorResult through bean introspection, grouping
 * results by canonical class name. It builds the table once, then loads each alert's trigger by
 * name and hands it the whole result map. For each alert that fires, every mail element goes
 * through sendMail, which resolves its attributes as DataObjectContext properties of the mail's
 * context group.
 */
package fr.bridavo.doalerter.core;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import fr.bridavo.utils.MISMailUtils;

/**
 * Compares old and new versions of data objects and mails what changed to the recipients its
 * XML configuration names, when the configured trigger fires.
 * <p>
 * Configuration:
 * <pre>
 * &lt;data-object-alerter&gt;
 *   &lt;!-- optional: properties compared for a class (all simple properties if not listed) --&gt;
 *   &lt;compare class="x.y.SomeVO" properties="startDate,endDate"/&gt;
 *   &lt;alert trigger="fr.bridavo.doalerter.addons.triggers.AnyModificationTrigger"&gt;
 *     &lt;mail context="group" to="name" from="name" reply-to="name" subject="name" header="name"/&gt;
 *   &lt;/alert&gt;
 * &lt;/data-object-alerter&gt;
 * </pre>
 * The mail attributes name values of the {@link DataObjectContext} group. A mail whose "to" value
 * is not set is not sent. The body is the header value followed by the table of the changes.
 */
public class DataObjectAlerter {

    private static final Logger LOG = Logger.getLogger(DataObjectAlerter.class);

    private final Element configuration;

    /**
     * ComparableObject items; a null list still runs every trigger, with an empty result map.
     */
    private final List comparableObjects;

    private final DataObjectContext context;

    /**
     * Package-private: DataObjectAlerterFactory passes the root element of the parsed
     * configuration.
     */
    DataObjectAlerter(Element configuration, List comparableObjects, DataObjectContext context) {
        this.configuration = configuration;
        this.comparableObjects = comparableObjects;
        this.context = context;
    }

    /**
     * Compares the objects, then sends the mail of every alert whose trigger fires.
     *
     * @throws Exception if a trigger cannot be made or a mail cannot be sent
     */
    public void execute() throws Exception {
        Map<String, String[]> comparedProperties = new HashMap<String, String[]>();
        // getElementsByTagName searches all descendants, and a later compare for the same class
        // replaces an earlier one. The properties split on commas with their surrounding spaces:
        // "startDate , endDate" gives {startDate, endDate}. An empty attribute gives {""}, which
        // matches no property, so nothing is compared for that class.
        NodeList compares = configuration.getElementsByTagName("compare");
        for (int i = 0; i < compares.getLength(); i++) {
            Element compare = (Element) compares.item(i);
            comparedProperties.put(compare.getAttribute("class").trim(), compare.getAttribute("properties").trim().split("\\s*,\\s*"));
        }

        // LinkedHashMap keeps classes in the order first met in the input list, which is the order
        // of the table.
        Map<String, List<ComparatorResult>> results = new LinkedHashMap<String, List<ComparatorResult>>();
        if (comparableObjects != null) {
            for (Iterator it = comparableObjects.iterator(); it.hasNext();) {
                ComparableObject comparableObject = (ComparableObject) it.next();
                Class objectClass = comparableObject.getObjectClass();
                // Both versions are null: no result is made for this item.
                if (objectClass == null) {
                    continue;
                }
                String className = objectClass.getCanonicalName();
                ComparatorResult result = new ComparatorResult(comparableObject, compare(comparableObject, comparedProperties
                        .get(className)));
                List<ComparatorResult> classResults = results.get(className);
                if (classResults == null) {
                    classResults = new ArrayList<ComparatorResult>();
                    results.put(className, classResults);
                }
                classResults.add(result);
            }
        }

        String changesTable = describe(results);
        NodeList alerts = configuration.getElementsByTagName("alert");
        for (int i = 0; i < alerts.getLength(); i++) {
            Element alert = (Element) alerts.item(i);
            // Uses the thread's context class loader when it has one, else this class's loader. A
            // new trigger is built for each alert element, through its no-argument constructor.
            DataObjectTrigger trigger = (DataObjectTrigger) Class.forName(alert.getAttribute("trigger").trim(), true,
                    Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader()
                            : DataObjectAlerter.class.getClassLoader()).getDeclaredConstructor().newInstance();
            // The trigger sees every result, unchanged ones included.
            if (!trigger.testTrigger(results)) {
                continue;
            }
            NodeList mails = alert.getElementsByTagName("mail");
            for (int j = 0; j < mails.getLength(); j++) {
                // Every mail of a fired alert carries the same table.
                sendMail((Element) mails.item(j), changesTable);
            }
        }
    }

    private void sendMail(Element mail, String changesTable) throws Exception {
        String group = mail.getAttribute("context");
        String to = value(group, mail.getAttribute("to"));
        // No resolved recipient: this mail is skipped without error.
        if (to == null) {
            return;
        }
        String from = value(group, mail.getAttribute("from"));
        String replyTo = value(group, mail.getAttribute("reply-to"));
        String subject = value(group, mail.getAttribute("subject"));
        String header = value(group, mail.getAttribute("header"));
        // The header goes in as is, ahead of the table; with no changes, the table is empty and
        // the body is only the header.
        String body = (header == null ? "" : header) + changesTable;
        MISMailUtils.sendHtmlMail(from, null, new String[] { to }, replyTo, subject, body, false);
        LOG.info("execute: alert mail '" + subject + "' sent to " + to);
    }

    /**
     * getAttribute gives "" for a missing attribute, so a missing or empty name, or a null
     * context, yields null without a lookup.
     */
    private String value(String group, String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        return context == null ? null : context.getProperty(group, name);
    }

    /**
     * Changed properties of one object: the listed ones, or every simple property when none are
     * listed.
     */
    private static Map<String, Object[]> compare(ComparableObject comparableObject, String[] propertyNames) throws Exception {
        Map<String, Object[]> changes = new LinkedHashMap<String, Object[]>();
        Object oldObject = comparableObject.getOldObjectDef();
        Object newObject = comparableObject.getNewObjectDef();
        // Stopping at Object leaves out getClass. The properties come from the new version's
        // class, or the old one's when the new version is null.
        BeanInfo beanInfo = Introspector.getBeanInfo(comparableObject.getObjectClass(), Object.class);
        PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
        for (int i = 0; i < descriptors.length; i++) {
            Method getter = descriptors[i].getReadMethod();
            // Write-only properties are never compared.
            if (getter == null || !isCompared(descriptors[i], propertyNames)) {
                continue;
            }
            Object oldValue = read(getter, oldObject);
            Object newValue = read(getter, newObject);
            // Wrapping both values lets deepEquals compare arrays by content and treat null as
            // equal to null; old null and new "x" is recorded as a change.
            if (!java.util.Arrays.deepEquals(new Object[] { oldValue }, new Object[] { newValue })) {
                changes.put(descriptors[i].getName(), new Object[] { oldValue, newValue });
            }
        }
        return changes;
    }

    /**
     * A listed property is compared whatever its type. Without a list, only primitives, enums,
     * text, numbers, Boolean, Character and dates are compared; collections and nested beans are
     * skipped.
     */
    private static boolean isCompared(PropertyDescriptor descriptor, String[] propertyNames) {
        if (propertyNames != null) {
            for (int i = 0; i < propertyNames.length; i++) {
                if (propertyNames[i].equals(descriptor.getName())) {
                    return true;
                }
            }
            return false;
        }
        Class type = descriptor.getPropertyType();
        return type != null
                && (type.isPrimitive() || type.isEnum() || CharSequence.class.isAssignableFrom(type)
                        || Number.class.isAssignableFrom(type) || Boolean.class == type || Character.class == type || Date.class
                        .isAssignableFrom(type));
    }

    private static Object read(Method getter, Object object) {
        // A missing version reads as null, so a created object shows each non-null property as a
        // change. A version of an unrelated class also reads as null.
        if (object == null || !getter.getDeclaringClass().isInstance(object)) {
            return null;
        }
        try {
            return getter.invoke(object);
        } catch (Exception e) {
            LOG.debug("compare: cannot read " + getter.getName() + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * HTML table of the changes, one row per changed property.
     */
    private static String describe(Map<String, List<ComparatorResult>> results) {
        StringBuilder table = new StringBuilder();
        for (Iterator<List<ComparatorResult>> it = results.values().iterator(); it.hasNext();) {
            for (ComparatorResult result : it.next()) {
                // Results with no changed property add no row, including created objects whose
                // properties are all null.
                if (result.getChanges().isEmpty()) {
                    continue;
                }
                // The header row is written once, at the first change; with no changes at all the
                // method returns "".
                if (table.length() == 0) {
                    table.append("<p><table border='1' cellspacing='0' cellpadding='2'><tr><th>Item</th><th>Before</th><th>After</th></tr>");
                }
                // Rows show the simple class name, whereas results are grouped by canonical name.
                String className = result.getComparableObject().getObjectClass().getSimpleName();
                for (Map.Entry<String, Object[]> change : result.getChanges().entrySet()) {
                    table.append("<tr><td>").append(className).append('.').append(change.getKey()).append("</td><td>")
                            .append(format(change.getValue()[0])).append("</td><td>").append(format(change.getValue()[1]))
                            .append("</td></tr>");
                }
            }
        }
        if (table.length() > 0) {
            table.append("</table></p>");
        }
        return table.toString();
    }

    private static String format(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Date) {
            // Day/month/year hours:minutes, in the default time zone.
            return new SimpleDateFormat("dd/MM/yyyy HH:mm").format((Date) value);
        }
        if (value instanceof Object[]) {
            // Arrays are listed element by element, e.g. [a, b].
            return java.util.Arrays.toString((Object[]) value);
        }
        // The & is replaced first, so the &lt; and &gt; added afterwards are not escaped again;
        // the value then shows as plain text in the cell.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
