/*
 * Helpers for CallableStatement parameters. The three scalar setters delegate to PstUtils, which
 * works because CallableStatement extends PreparedStatement. setArrayAsStrArray turns an array, a
 * Collection or a single object into a SQL VARCHAR array through the statement's own connection.
 * The two getters read numeric OUT parameters and return null when the driver reports SQL NULL, so
 * they belong after execution.
 */
package fr.bridavo.db;

import java.lang.reflect.Array;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;

/**
 * CallableStatement helpers: null-aware setters, string array parameters and OUT parameter readers.
 */
public final class CstUtils {

    /**
     * A private constructor keeps this static holder from being instantiated.
     */
    private CstUtils() {
    }

    public static void setString(CallableStatement cst, int index, String value) throws SQLException {
        PstUtils.setString(cst, index, value);
    }

    public static void setLong(CallableStatement cst, int index, Long value) throws SQLException {
        PstUtils.setLong(cst, index, value);
    }

    public static void setInt(CallableStatement cst, int index, Integer value) throws SQLException {
        PstUtils.setInt(cst, index, value);
    }

    /**
     * Binds an array (or Collection) as a SQL ARRAY of VARCHAR, each element given by its
     * toString() (null elements stay null); null binds SQL NULL.
     */
    public static void setArrayAsStrArray(CallableStatement cst, int index, Object values) throws SQLException {
        // A null value binds an ARRAY-typed SQL NULL rather than an empty array.
        if (values == null) {
            cst.setNull(index, Types.ARRAY);
            return;
        }
        Object[] elements;
        if (values instanceof Collection) {
            elements = ((Collection) values).toArray();
        } else if (values.getClass().isArray()) {
            elements = new Object[Array.getLength(values)];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = Array.get(values, i);
            }
        } else {
            // Any other object is bound as a one-element array of its toString().
            elements = new Object[] { values };
        }
        String[] strings = new String[elements.length];
        for (int i = 0; i < elements.length; i++) {
            strings[i] = elements[i] == null ? null : elements[i].toString();
        }
        // The driver must support createArrayOf; a driver that cannot throws SQLException.
        cst.setArray(index, cst.getConnection().createArrayOf("VARCHAR", strings));
    }

    public static Long getOutParamLong(CallableStatement cst, int index) throws SQLException {
        // getLong returns 0 for SQL NULL, so wasNull must be checked right after this read and
        // before any other column is read.
        long value = cst.getLong(index);
        return cst.wasNull() ? null : Long.valueOf(value);
    }

    public static Integer getOutParamInt(CallableStatement cst, int index) throws SQLException {
        int value = cst.getInt(index);
        return cst.wasNull() ? null : Integer.valueOf(value);
    }
}
