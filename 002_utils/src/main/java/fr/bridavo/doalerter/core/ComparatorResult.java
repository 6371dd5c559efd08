package fr.bridavo.doalerter.core;

import java.util.Collections;
import java.util.Map;

/**
 * What changed between the two versions of a {@link ComparableObject}: for each changed property,
 * its old and new value.
 */
public class ComparatorResult {

    private final ComparableObject comparableObject;

    private final Map<String, Object[]> changes;

    public ComparatorResult(ComparableObject comparableObject, Map<String, Object[]> changes) {
        this.comparableObject = comparableObject;
        this.changes = changes;
    }

    public ComparableObject getComparableObject() {
        return comparableObject;
    }

    /**
     * @return changed property name to {old value, new value}, in property order
     */
    public Map<String, Object[]> getChanges() {
        return Collections.unmodifiableMap(changes);
    }

    /**
     * @return true if the object was created, removed, or has a changed property
     */
    public boolean isModified() {
        return !changes.isEmpty() || (comparableObject.getOldObjectDef() == null) != (comparableObject.getNewObjectDef() == null);
    }
}
