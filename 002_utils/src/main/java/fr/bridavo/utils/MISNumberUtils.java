package fr.bridavo.utils;

import java.security.SecureRandom;

/**
 * Number helpers. Boolean flags stored as numbers: 1 for true, 0 for false.
 */
public class MISNumberUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private MISNumberUtils() {
    }

    /** @return true if both are null or equal */
    public static boolean areEqual(Long l1, Long l2) {
        return l1 == null ? l2 == null : l1.equals(l2);
    }

    /** @return 1 for true, 0 for false or null */
    public static Integer changeBool2Number(Boolean b) {
        return Integer.valueOf((b != null && b.booleanValue()) ? 1 : 0);
    }

    /** @return 1 for true, 0 for false, null for null */
    public static Integer bool2NumberOrNull(Boolean b) {
        return b == null ? null : changeBool2Number(b);
    }

    /** @return null for null, TRUE for a value other than 0, FALSE for 0 */
    public static Boolean toBooleanObj(Integer i) {
        return i == null ? null : Boolean.valueOf(i.intValue() != 0);
    }

    /**
     * @return array[index] as a Long (numbers and numeric texts are converted); null if the
     *         array is null or too short, or the element is null or blank
     */
    public static Long getArrayElementOrNull(Object[] array, int index) {
        if (array == null || index < 0 || index >= array.length || array[index] == null) {
            return null;
        }
        Object element = array[index];
        if (element instanceof Long) {
            return (Long) element;
        }
        if (element instanceof Number) {
            return Long.valueOf(((Number) element).longValue());
        }
        return toLong(element.toString());
    }

    /** @return a random long */
    public static long randomLong() {
        return RANDOM.nextLong();
    }

    /** @return the texts as ints (0 for a blank or non-numeric text); empty array for null */
    public static int[] toIntArray(String[] array) {
        if (array == null) {
            return new int[0];
        }
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = MISStringUtils.toInt(array[i]);
        }
        return result;
    }

    /** @return the text as an Integer, null if blank or not a number */
    public static Integer toInteger(String s) {
        return MISStringUtils.toIntegerObj(s);
    }

    /** @return the text as a Long, null if blank or not a number */
    public static Long toLong(String s) {
        return MISStringUtils.toLongObj(s);
    }

    /** @return the number as text, null for null */
    public static String toString(Number n) {
        return n == null ? null : n.toString();
    }

    /** @return the number as text, "" for null */
    public static String toStringOrEmpty(Number n) {
        return n == null ? "" : n.toString();
    }
}
