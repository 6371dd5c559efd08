package fr.bridavo.utils;

/**
 * Boolean helpers.
 */
public class MISBooleanUtils {

    private MISBooleanUtils() {
    }

    /** @return the value, FALSE for null */
    public static Boolean booleanVal(Boolean b) {
        return b == null ? Boolean.FALSE : b;
    }

    /** @return "Y" for true, "N" for false or null */
    public static String toYesNo(Boolean b) {
        return booleanVal(b).booleanValue() ? "Y" : "N";
    }

    /** @return "true" or "false" (null gives "false") */
    public static String toString(Boolean b) {
        return booleanVal(b).toString();
    }
}
