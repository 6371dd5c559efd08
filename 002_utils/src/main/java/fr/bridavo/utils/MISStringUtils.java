package fr.bridavo.utils;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * String helpers.
 * <p>
 * Flags: a true value is written "Y" (false "N" in the changeBool2String forms, null in the
 * changeTrue2* forms, as for the _EFFACE/_OBSOLETE 'Y'/null columns); reading, "Y", "YES",
 * "TRUE", "O", "OUI" and "1" (any case) are true.
 * <p>
 * Templates: {@link #format(String, String[])} replaces <code>{0}</code>, <code>{1}</code>...;
 * {@link #format(String, String[], String[])} replaces named <code>{name}</code> placeholders.
 * <p>
 * Dates as text: <code>dd/MM/yyyy</code>.
 */
public class MISStringUtils {

    /** Date text format of the application. */
    private static final String DATE_FORMAT = "dd/MM/yyyy";

    /** ISO date format (yyyy-MM-dd). */
    private static final String ISO_DATE_FORMAT = "yyyy-MM-dd";

    private static final String[] TRUE_VALUES = {"Y", "YES", "TRUE", "O", "OUI", "1"};

    private static final String PWD_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    private MISStringUtils() {
    }

    // ----------------------------------------------------------------- tests

    /** @return true if s is null or blank */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** @return true if s is null or of length 0 */
    public static boolean isNull(String s) {
        return s == null || s.length() == 0;
    }

    /** @return true if the array is null, empty or holds only null/empty strings */
    public static boolean isNull(String[] array) {
        if (array == null) {
            return true;
        }
        for (int i = 0; i < array.length; i++) {
            if (!isNull(array[i])) {
                return false;
            }
        }
        return true;
    }

    /** @return true if both are null or equal */
    public static boolean equal(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    /** @return true if s is one of the values */
    public static boolean isIn(String s, String[] values, boolean ignoreCase) {
        if (s == null || values == null) {
            return false;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && (ignoreCase ? s.equalsIgnoreCase(values[i]) : s.equals(values[i]))) {
                return true;
            }
        }
        return false;
    }

    // ----------------------------------------------------------------- null handling

    /** @return s, or "" if null */
    public static String nvl(String s) {
        return s == null ? "" : s;
    }

    /** @return s, or defaultValue if null */
    public static String nvl(String s, String defaultValue) {
        return s == null ? defaultValue : s;
    }

    /** @return array[index], or null if the array is null or too short */
    public static String getArrayElementOrNull(String[] array, int index) {
        if (array == null || index < 0 || index >= array.length) {
            return null;
        }
        return array[index];
    }

    // ----------------------------------------------------------------- booleans

    /** @return "Y" for true, "N" for false */
    public static String changeBool2String(boolean b) {
        return b ? "Y" : "N";
    }

    /** @return "Y" for true, "N" for false or null */
    public static String changeBool2String(Boolean b) {
        return changeBool2String(b != null && b.booleanValue());
    }

    /** @return trueValue for true, falseValue for false or null */
    public static String changeBool2String(Boolean b, String trueValue, String falseValue) {
        return (b != null && b.booleanValue()) ? trueValue : falseValue;
    }

    /** @return trueValue for true, null otherwise */
    private static String changeTrue2String(boolean b, String trueValue) {
        return b ? trueValue : null;
    }

    /** @return trueValue for true, null otherwise */
    public static String changeTrue2String(Boolean b, String trueValue) {
        return changeTrue2String(b != null && b.booleanValue(), trueValue);
    }

    /** @return "Y" for true, null otherwise */
    public static String changeTrue2Yes(Boolean b) {
        return changeTrue2String(b, "Y");
    }

    /** @return true for "Y", "YES", "TRUE", "O", "OUI", "1" (any case, trimmed) */
    public static boolean toBoolean(String s) {
        return s != null && isIn(s.trim(), TRUE_VALUES, true);
    }

    /** @return TRUE for a true text (see {@link #toBoolean(String)}), FALSE otherwise (null included: the reverse of changeTrue2Yes) */
    public static Boolean toBooleanObj(String s) {
        return Boolean.valueOf(toBoolean(s));
    }

    /** @return null for null, else TRUE if s equals trueValue, FALSE otherwise */
    public static Boolean toBooleanObj(String s, String trueValue) {
        return s == null ? null : Boolean.valueOf(s.equals(trueValue));
    }

    /** @return null for null, else TRUE if s is one of trueValues, FALSE otherwise */
    public static Boolean toBooleanObj(String s, String[] trueValues) {
        return s == null ? null : Boolean.valueOf(isIn(s, trueValues, false));
    }

    /** @return TRUE if s equals trueValue, FALSE if it equals falseValue, null otherwise */
    public static Boolean toBooleanObj(String s, String trueValue, String falseValue) {
        if (s == null) {
            return null;
        }
        if (s.equals(trueValue)) {
            return Boolean.TRUE;
        }
        if (s.equals(falseValue)) {
            return Boolean.FALSE;
        }
        return null;
    }

    // ----------------------------------------------------------------- numbers

    /** @return the int value of s, 0 if null, blank or not a number */
    public static int toInt(String s) {
        Integer i = toIntegerObj(s);
        return i == null ? 0 : i.intValue();
    }

    /** @return the Integer value of s, null if null, blank or not a number */
    public static Integer toIntegerObj(String s) {
        if (isEmpty(s)) {
            return null;
        }
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** @return the Long value of s, null if null, blank or not a number */
    public static Long toLongObj(String s) {
        if (isEmpty(s)) {
            return null;
        }
        try {
            return Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** @return the double value of s (',' taken as decimal point), 0 if null, blank or not a number */
    public static double toDouble(String s) {
        if (isEmpty(s)) {
            return 0d;
        }
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /** @return the float value of s, 0 if null, blank or not a number */
    public static float toFloat(String s) {
        return (float) toDouble(s);
    }

    /** @return the number written with at most two decimals ("12.50" gives "12.5", "3.0" gives "3"); s itself if not a number */
    public static String formatDecimal(String s) {
        if (isEmpty(s)) {
            return s;
        }
        try {
            double d = Double.parseDouble(s.trim().replace(',', '.'));
            return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(d);
        } catch (NumberFormatException e) {
            return s;
        }
    }

    // ----------------------------------------------------------------- arrays

    /** @return the elements as strings (null elements stay null); null for null */
    public static String[] arrayToStrArray(Long[] array) {
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i] == null ? null : array[i].toString();
        }
        return result;
    }

    /** @return the elements joined by ","; null for null */
    public static String arrayToString(Object[] array) {
        return arrayToString(array, ",");
    }

    /** @return the elements joined by the separator; null for null */
    public static String arrayToString(Object[] array, String separator) {
        if (array == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /** @return the non-null elements joined by the separator; "" for null */
    public static String makeListWithSeparator(Object[] array, String separator) {
        if (array == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /** @return each element wrapped in the enclosing string (e.g. "'"); null for null */
    public static String[] enclose(String[] array, String enclosing) {
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = enclosing + nvl(array[i]) + enclosing;
        }
        return result;
    }

    /** @return the elements of both arrays (either may be null), first array first */
    public static String[] merge(String[] a1, String[] a2) {
        List<String> result = new ArrayList<String>();
        if (a1 != null) {
            for (int i = 0; i < a1.length; i++) {
                result.add(a1[i]);
            }
        }
        if (a2 != null) {
            for (int i = 0; i < a2.length; i++) {
                result.add(a2[i]);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /** @return the trimmed non-empty tokens of s split on any of the delimiter characters; empty array for null */
    public static String[] getTokens(String s, String delimiters) {
        List<String> result = new ArrayList<String>();
        if (s != null) {
            StringTokenizer st = new StringTokenizer(s, delimiters);
            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                if (token.length() > 0) {
                    result.add(token);
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /** Appends the element to the buffer, after ", " if the buffer is not empty. */
    public static void appendElement(StringBuffer sb, String element) {
        if (sb.length() > 0) {
            sb.append(", ");
        }
        sb.append(element);
    }

    // ----------------------------------------------------------------- text

    /** @return the pattern with every {i} replaced by args[i] (one pass: values are not scanned again) */
    public static String format(String pattern, String... args) {
        if (pattern == null || args == null) {
            return pattern;
        }
        String[] names = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            names[i] = Integer.toString(i);
        }
        return format(pattern, args, names);
    }

    /** @return the pattern with every {names[i]} replaced by values[i] (one pass) */
    public static String format(String pattern, String[] values, String[] names) {
        if (pattern == null || values == null || names == null) {
            return pattern;
        }
        StringBuffer sb = new StringBuffer(pattern.length() + 32);
        int pos = 0;
        while (pos < pattern.length()) {
            int open = pattern.indexOf('{', pos);
            if (open < 0) {
                break;
            }
            int close = pattern.indexOf('}', open + 1);
            if (close < 0) {
                break;
            }
            String name = pattern.substring(open + 1, close);
            int index = -1;
            for (int i = 0; i < names.length && i < values.length; i++) {
                if (name.equals(names[i])) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                sb.append(pattern, pos, open + 1);
                pos = open + 1;
            } else {
                sb.append(pattern, pos, open).append(values[index]);
                pos = close + 1;
            }
        }
        sb.append(pattern.substring(pos));
        return sb.toString();
    }

    /** @return each template formatted as {@link #format(String, String[], String[])}; null for null */
    public static String[] format(String[] patterns, String[] values, String[] names) {
        if (patterns == null) {
            return null;
        }
        String[] result = new String[patterns.length];
        for (int i = 0; i < patterns.length; i++) {
            result[i] = format(patterns[i], values, names);
        }
        return result;
    }

    /** @return s with every occurrence of target replaced by replacement */
    public static String replaceInString(String s, String target, String replacement) {
        if (s == null || target == null || target.length() == 0) {
            return s;
        }
        return s.replace(target, replacement == null ? "" : replacement);
    }

    /** @return s from beginIndex on; null for null, "" if s is shorter */
    public static String substring(String s, int beginIndex) {
        if (s == null) {
            return null;
        }
        return beginIndex >= s.length() ? "" : s.substring(beginIndex);
    }

    /** @return s left-padded with pad up to length (s unchanged if already long enough) */
    public static String lpad(String s, String pad, int length) {
        String result = nvl(s);
        if (pad == null || pad.length() == 0) {
            return result;
        }
        StringBuffer sb = new StringBuffer();
        while (sb.length() + result.length() < length) {
            sb.append(pad);
        }
        if (sb.length() + result.length() > length && sb.length() > 0) {
            sb.setLength(Math.max(0, length - result.length()));
        }
        return sb.append(result).toString();
    }

    /** @return s without the trailing occurrences of the characters in chars */
    public static String rTrim(String s, String chars) {
        if (s == null || chars == null) {
            return s;
        }
        int end = s.length();
        while (end > 0 && chars.indexOf(s.charAt(end - 1)) >= 0) {
            end--;
        }
        return s.substring(0, end);
    }

    /** @return s with each quote doubled, for use inside an SQL string literal; null for null */
    public static String parseStringForSQL(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    // ----------------------------------------------------------------- random

    /** @return a password of the given length (letters and digits, without look-alike characters) */
    public static String generateRandomPwd(int length) {
        return random(PWD_CHARS, length);
    }

    /** @return a random string of letters and digits of the given length */
    public static String randomStr(int length) {
        return random(RANDOM_CHARS, length);
    }

    private static String random(String chars, int length) {
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // ----------------------------------------------------------------- dates

    /** @return today as dd/MM/yyyy */
    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    /** @return today as yyyy-MM-dd */
    public static String getCurrentDateISO() {
        return new SimpleDateFormat(ISO_DATE_FORMAT).format(new Date());
    }

    /** @return day, month and year of a dd/MM/yyyy text (also '-' or '.' separated); null for blank */
    public static String[] splitDateString(String date) {
        if (isEmpty(date)) {
            return null;
        }
        String[] parts = date.trim().split("[/.\\-]");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Not a dd/MM/yyyy date: " + date);
        }
        return parts;
    }

    /** @return the dd/MM/yyyy text as yyyy-MM-dd; null for blank */
    public static String toISODateStr(String date) {
        String[] parts = splitDateString(date);
        if (parts == null) {
            return null;
        }
        return parts[2] + "-" + lpad(parts[1], "0", 2) + "-" + lpad(parts[0], "0", 2);
    }
}
