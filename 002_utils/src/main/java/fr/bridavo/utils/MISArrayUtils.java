package fr.bridavo.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Array helpers. Methods that build a new array keep the component type of the given array
 * (the result can be cast to it).
 */
public class MISArrayUtils {

    private MISArrayUtils() {
    }

    /**
     * Turns an array into a list.
     * @param <T> element type
     */
    public static class Converter<T> {

        /** @return a new modifiable list of the elements, empty for null */
        public List<T> array2list(T[] array) {
            List<T> list = new ArrayList<T>();
            if (array != null) {
                for (int i = 0; i < array.length; i++) {
                    list.add(array[i]);
                }
            }
            return list;
        }
    }

    // ----------------------------------------------------------------- tests

    /** @return true if the array is null or has no element */
    public static boolean isNull(Object[] array) {
        return array == null || array.length == 0;
    }

    /** @return true if the array is null or every element is null */
    public static boolean isNullAll(Object[] array) {
        if (array == null) {
            return true;
        }
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                return false;
            }
        }
        return true;
    }

    /** @return true if the array is null, empty, or holds only null elements (or empty strings) */
    public static boolean isNullOrEmpty(Object[] array) {
        if (array == null) {
            return true;
        }
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null && !(array[i] instanceof String && ((String) array[i]).length() == 0)) {
                return false;
            }
        }
        return true;
    }

    /** @return the length, 0 for null */
    public static int getSize(Object[] array) {
        return array == null ? 0 : array.length;
    }

    /** @return the size, 0 for null */
    public static int getSize(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /** @return the elements as "[a, b]", "null" for null */
    public static String toString(Object[] array) {
        return java.util.Arrays.toString(array);
    }

    /** @return the elements joined by ",", "" for null */
    public static String collection2String(Collection<?> collection) {
        if (collection == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (Iterator<?> it = collection.iterator(); it.hasNext();) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    // ----------------------------------------------------------------- building

    private static Object[] newArray(Object[] like, int length) {
        return (Object[]) Array.newInstance(like.getClass().getComponentType(), length);
    }

    /** @return a copy of the array, null for null */
    public static Object[] copy(Object[] array) {
        return array == null ? null : array.clone();
    }

    /** @return a copy of the array with n more (null) elements at the end */
    public static Object[] expandArray(Object[] array, int n) {
        Object[] result = newArray(array, array.length + n);
        System.arraycopy(array, 0, result, 0, array.length);
        return result;
    }

    /** @return a copy of the array with the element added at the end */
    public static Object[] addElement(Object[] array, Object element) {
        Object[] result = expandArray(array, 1);
        result[array.length] = element;
        return result;
    }

    /** @return a new array of the component type holding the elements of both (either may be null) */
    public static Object[] mergeArrays(Object[] array1, Object[] array2, Class<?> componentType) {
        int l1 = getSize(array1);
        int l2 = getSize(array2);
        Object[] result = (Object[]) Array.newInstance(componentType, l1 + l2);
        if (l1 > 0) {
            System.arraycopy(array1, 0, result, 0, l1);
        }
        if (l2 > 0) {
            System.arraycopy(array2, 0, result, l1, l2);
        }
        return result;
    }

    /** @return a copy of the array without the elements equal to the given one; null for null */
    public static Object[] removeElements(Object[] array, Object element) {
        if (array == null) {
            return null;
        }
        List<Object> kept = new ArrayList<Object>();
        for (int i = 0; i < array.length; i++) {
            if (!(array[i] == element || (array[i] != null && array[i].equals(element)))) {
                kept.add(array[i]);
            }
        }
        return kept.toArray(newArray(array, kept.size()));
    }

    /** @return a copy of the array without its null elements; null for null */
    public static Object[] removeNullElements(Object[] array) {
        if (array == null) {
            return null;
        }
        List<Object> kept = new ArrayList<Object>();
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                kept.add(array[i]);
            }
        }
        return kept.toArray(newArray(array, kept.size()));
    }

    /** @return a copy of the array without its null and blank elements; null for null */
    public static String[] removeEmptyElements(String[] array) {
        if (array == null) {
            return null;
        }
        List<String> kept = new ArrayList<String>();
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null && array[i].trim().length() > 0) {
                kept.add(array[i]);
            }
        }
        return kept.toArray(new String[kept.size()]);
    }

    /** Replaces, in place, the null and blank elements by the replacement. */
    public static void replaceEmptyElements(String[] array, String replacement) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null || array[i].trim().length() == 0) {
                array[i] = replacement;
            }
        }
    }

    /**
     * @return a copy of the array of the same length with the non-null elements first (in their
     *         order) and the null elements at the end; null for null
     */
    public static Object[] sortNullElements(Object[] array) {
        if (array == null) {
            return null;
        }
        Object[] result = newArray(array, array.length);
        int j = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                result[j++] = array[i];
            }
        }
        return result;
    }
}
