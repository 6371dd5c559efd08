/*
 * Reads, writes, copies and prints JavaBean properties by reflection and holds no state.
 * getDescriptors introspects a class, getDescriptor picks one property by name, findSetter finds a
 * write method and invoke calls getters and setters, turning reflective failures into
 * IllegalStateException. copyBeanProperties pairs properties with the same name, newBeanInstance
 * builds on it, getPropertyArray reads one property across an array, and setProperty follows
 * dotted paths, adapting values through convert. beanToString and the two beansToString methods
 * format the readable properties.
 */
package fr.bridavo.utils.bean;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;

/**
 * Java bean helpers working on the bean properties (getter/setter pairs found by
 * {@link Introspector}). Copies are shallow: property values are shared, not cloned. Failures
 * are reported as {@link IllegalStateException}s.
 */
public class MISBeanUtils {

    /**
     * Only static helpers, so no instances are made.
     */
    private MISBeanUtils() {
    }

    private static PropertyDescriptor[] getDescriptors(Class<?> beanClass) {
        try {
            // Stopping at Object.class leaves out the "class" property coming from getClass(), so
            // it is never copied or printed.
            BeanInfo info = Introspector.getBeanInfo(beanClass, Object.class);
            return info.getPropertyDescriptors();
        } catch (IntrospectionException e) {
            throw new IllegalStateException("Cannot introspect " + beanClass.getName(), e);
        }
    }

    private static PropertyDescriptor getDescriptor(Class<?> beanClass, String name) {
        PropertyDescriptor[] descriptors = getDescriptors(beanClass);
        for (int i = 0; i < descriptors.length; i++) {
            if (descriptors[i].getName().equals(name)) {
                return descriptors[i];
            }
        }
        // Names match exactly and case-sensitively; an unknown name throws rather than returning
        // null.
        throw new IllegalArgumentException("No property " + name + " in " + beanClass.getName());
    }

    private static Object invoke(Method method, Object bean, Object... args) {
        try {
            // Makes public methods declared in non-public bean classes callable too.
            method.setAccessible(true);
            return method.invoke(bean, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call " + method, e);
        } catch (InvocationTargetException e) {
            // The cause is the exception the bean method itself threw, not the reflective wrapper.
            throw new IllegalStateException("Call of " + method + " failed: " + e.getTargetException(), e.getTargetException());
        }
    }

    /** @return the setter of the property taking the value's type, or null */
    private static Method findSetter(Class<?> beanClass, PropertyDescriptor pd, Class<?> valueType) {
        // The descriptor's own write method wins even when its type differs from valueType, so
        // callers recheck the type (as copyBeanProperties does).
        if (pd.getWriteMethod() != null) {
            return pd.getWriteMethod();
        }
        // Fallback for a setter that Introspector did not pair with the getter because its type
        // differs, e.g. property "count" gives "setCount"; only public methods are searched and
        // the first match is taken.
        String name = "set" + Character.toUpperCase(pd.getName().charAt(0)) + pd.getName().substring(1);
        Method[] methods = beanClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (m.getName().equals(name) && m.getParameterTypes().length == 1
                    && (valueType == null || wrap(m.getParameterTypes()[0]).isAssignableFrom(valueType))) {
                return m;
            }
        }
        return null;
    }

    /**
     * isAssignableFrom is false between a primitive and its box, so both sides are boxed before
     * comparing.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        // Only void is left among the primitives.
        return Void.class;
    }

    /**
     * Copies every readable property of source to the property of the same name of target when
     * target can write it (shallow copy, null values included).
     */
    public static void copyBeanProperties(Object source, Object target) {
        if (source == null || target == null) {
            throw new IllegalArgumentException("copyBeanProperties: source and target must not be null");
        }
        PropertyDescriptor[] sourceProps = getDescriptors(source.getClass());
        PropertyDescriptor[] targetProps = getDescriptors(target.getClass());
        // Each source property is matched against the target properties by name.
        for (int i = 0; i < sourceProps.length; i++) {
            Method getter = sourceProps[i].getReadMethod();
            if (getter == null) {
                continue;
            }
            for (int j = 0; j < targetProps.length; j++) {
                if (!targetProps[j].getName().equals(sourceProps[i].getName())) {
                    continue;
                }
                Method setter = findSetter(target.getClass(), targetProps[j], getter.getReturnType());
                // Boxed types are compared with no widening: an int getter suits an Integer
                // setter, but a long getter does not suit an int setter, since Long is not
                // assignable to Integer.
                if (setter != null && wrap(setter.getParameterTypes()[0]).isAssignableFrom(wrap(getter.getReturnType()))) {
                    Object value = invoke(getter, source);
                    // A null cannot be passed to a primitive setter, so the target keeps its
                    // current value in that case.
                    if (value != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        invoke(setter, target, value);
                    }
                }
                // Only the first target property with the name is considered, whether or not it
                // was copied.
                break;
            }
        }
    }

    /** @return a new instance of the bean's class (public no-argument constructor) holding a copy of its properties */
    public static Object newBeanInstance(Object bean) {
        if (bean == null) {
            return null;
        }
        Object copy;
        try {
            // A missing no-argument constructor or any failure while constructing ends in
            // IllegalStateException.
            copy = bean.getClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create a " + bean.getClass().getName(), e);
        }
        copyBeanProperties(bean, copy);
        return copy;
    }

    /**
     * @return the values of the property for every bean, in an array of the property's type
     *         (primitives boxed); null for a null array, null entries for null beans
     */
    public static Object getPropertyArray(Object[] beans, String propertyName) {
        if (beans == null) {
            return null;
        }
        // An Object or interface component type has no useful properties, so the class of the
        // first non-null element is used instead, e.g. an Object[] of Person beans gives Person;
        // every non-null element must then have that getter.
        Class<?> beanClass = beans.getClass().getComponentType();
        for (int i = 0; i < beans.length && (beanClass == Object.class || beanClass.isInterface()); i++) {
            if (beans[i] != null) {
                beanClass = beans[i].getClass();
            }
        }
        PropertyDescriptor pd = getDescriptor(beanClass, propertyName);
        if (pd.getReadMethod() == null) {
            throw new IllegalArgumentException("Property " + propertyName + " cannot be read");
        }
        // wrap never returns a primitive, so the cast holds, e.g. an int property gives an
        // Integer[] of the same length.
        Object[] result = (Object[]) Array.newInstance(wrap(pd.getPropertyType()), beans.length);
        for (int i = 0; i < beans.length; i++) {
            if (beans[i] != null) {
                result[i] = invoke(pd.getReadMethod(), beans[i]);
            }
        }
        return result;
    }

    /**
     * Sets a property (a dotted name sets a property of a nested bean). Numbers are converted to
     * the numeric type of the property, other values to text for a String property.
     */
    public static void setProperty(Object bean, String propertyName, Object value) {
        // "address.city" reads address, then sets city on it in the recursive call; a null nested
        // bean fails there, and a leading dot (dot 0) is not split.
        int dot = propertyName.indexOf('.');
        if (dot > 0) {
            PropertyDescriptor pd = getDescriptor(bean.getClass(), propertyName.substring(0, dot));
            Object nested = invoke(pd.getReadMethod(), bean);
            setProperty(nested, propertyName.substring(dot + 1), value);
            return;
        }
        PropertyDescriptor pd = getDescriptor(bean.getClass(), propertyName);
        // With a null value type, the first one-argument setter of that name is used.
        Method setter = findSetter(bean.getClass(), pd, null);
        if (setter == null) {
            throw new IllegalArgumentException("Property " + propertyName + " cannot be written");
        }
        // convert compares against the boxed type, so int setters receive an Integer.
        Class<?> type = wrap(setter.getParameterTypes()[0]);
        invoke(setter, bean, convert(value, type));
    }

    private static Object convert(Object value, Class<?> type) {
        // Null is passed on unchanged, so a primitive setter then fails in the call.
        if (value == null || type.isInstance(value)) {
            return value;
        }
        // Narrowing follows the Number methods, e.g. Double 2.9 becomes Integer 2 and Long 300
        // becomes Byte 44.
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Integer.class) return Integer.valueOf(n.intValue());
            if (type == Long.class) return Long.valueOf(n.longValue());
            if (type == Double.class) return Double.valueOf(n.doubleValue());
            if (type == Float.class) return Float.valueOf(n.floatValue());
            if (type == Short.class) return Short.valueOf(n.shortValue());
            if (type == Byte.class) return Byte.valueOf(n.byteValue());
        }
        // Anything not yet converted becomes text for a String setter, e.g. Integer 5 becomes "5".
        if (type == String.class) {
            return value.toString();
        }
        // A value of a mismatched type is passed on unchanged and fails in invoke.
        return value;
    }

    /** @return "ClassName[name=value, ...]" over the readable properties; "null" for null */
    public static String beanToString(Object bean) {
        if (bean == null) {
            return "null";
        }
        StringBuffer sb = new StringBuffer(bean.getClass().getName()).append('[');
        PropertyDescriptor[] props = getDescriptors(bean.getClass());
        boolean first = true;
        for (int i = 0; i < props.length; i++) {
            Method getter = props[i].getReadMethod();
            if (getter == null) {
                continue;
            }
            Object value;
            try {
                // A failing getter is shown as "?" instead of aborting the whole string.
                value = invoke(getter, bean);
            } catch (RuntimeException e) {
                value = "?";
            }
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(props[i].getName()).append('=').append(valueToString(value));
        }
        return sb.append(']').toString();
    }

    private static String valueToString(Object value) {
        // Only one array level is expanded; nested arrays print with their default toString, and
        // primitive elements are boxed by Array.get.
        if (value == null || !value.getClass().isArray()) {
            return String.valueOf(value);
        }
        StringBuffer sb = new StringBuffer("{");
        int length = Array.getLength(value);
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(Array.get(value, i));
        }
        return sb.append('}').toString();
    }

    /** @return the beans as {@link #beanToString(Object)}, one per line; "null" for null */
    public static String beansToString(Object[] beans) {
        if (beans == null) {
            return "null";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < beans.length; i++) {
            // Each bean is preceded by a newline, so a non-empty result starts with '\n' and an
            // empty array gives "".
            sb.append('\n').append(beanToString(beans[i]));
        }
        return sb.toString();
    }

    /** @return the beans as {@link #beanToString(Object)}, one per line; "null" for null */
    public static String beansToString(Collection<?> beans) {
        if (beans == null) {
            return "null";
        }
        StringBuffer sb = new StringBuffer();
        for (Iterator<?> it = beans.iterator(); it.hasNext();) {
            // Same layout as the array form, in the collection's iteration order.
            sb.append('\n').append(beanToString(it.next()));
        }
        return sb.toString();
    }
}
