package fr.bridavo.utils;

import java.util.Collection;
import java.util.Date;

/**
 * Argument checks. Every assert and check method throws an
 * {@link IllegalArgumentException} naming the argument when the check fails.
 */
public class MISCheckUtils {

    private MISCheckUtils() {
    }

    /** Fails if the value is null. */
    public static void assertParam(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter " + name + " must not be null");
        }
    }

    /** Fails if the string is null or blank. */
    public static void assertStringParam(String value, String name) {
        if (value == null || value.trim().length() == 0) {
            throw new IllegalArgumentException("Parameter " + name + " must not be null or empty");
        }
    }

    /** Fails if the value is null; message is the whole error text. */
    public static void assertVal(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Fails if the array is null or empty. */
    public static void assertArrayParam(Object[] array, String name) {
        if (array == null || array.length == 0) {
            throw new IllegalArgumentException("Parameter " + name + " must not be null or empty");
        }
    }

    /** Fails if the array is null or has fewer than minLength elements. */
    public static void assertArrayParam(Object[] array, int minLength, String name) {
        if (array == null || array.length < minLength) {
            throw new IllegalArgumentException("Parameter " + name + " must hold at least " + minLength + " elements");
        }
    }

    /** Fails if the collection is null or empty. */
    public static void assertCollectionParam(Collection<?> collection, String name) {
        if (collection == null || collection.isEmpty()) {
            throw new IllegalArgumentException("Parameter " + name + " must not be null or empty");
        }
    }

    /** Fails if a date is null or startDate is after endDate. */
    public static void checkDateOrder(Date startDate, Date endDate, String name) {
        assertParam(startDate, name);
        assertParam(endDate, "endDate");
        if (startDate.after(endDate)) {
            throw new IllegalArgumentException("Parameter " + name + " (" + startDate + ") must not be after the end date (" + endDate + ")");
        }
    }

    /** Fails if the value is null or below min. */
    public static void checkNumMin(Integer value, Integer min, String name) {
        assertParam(value, name);
        if (min != null && value.intValue() < min.intValue()) {
            throw new IllegalArgumentException("Parameter " + name + "=" + value + " must be at least " + min);
        }
    }

    /** Fails if the value is null or outside [min, max]. */
    public static void checkNumRange(Integer value, int min, int max, String name) {
        assertParam(value, name);
        if (value.intValue() < min || value.intValue() > max) {
            throw new IllegalArgumentException("Parameter " + name + "=" + value + " must be between " + min + " and " + max);
        }
    }

    /** Fails if the value is null or not one of the allowed values. */
    public static void checkNumRange(Integer value, Integer[] allowedValues, String name) {
        assertParam(value, name);
        if (allowedValues != null) {
            for (int i = 0; i < allowedValues.length; i++) {
                if (value.equals(allowedValues[i])) {
                    return;
                }
            }
        }
        throw new IllegalArgumentException("Parameter " + name + "=" + value + " is not an allowed value");
    }

    /** @return true if the array is not null and not empty */
    public static boolean testArray(Object[] array) {
        return array != null && array.length > 0;
    }
}
