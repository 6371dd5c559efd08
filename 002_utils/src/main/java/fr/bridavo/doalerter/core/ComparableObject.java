package fr.bridavo.doalerter.core;

/**
 * Two versions of one data object: the old one (null when the object is new) and the new one
 * (null when the object was removed).
 */
public class ComparableObject {

    private final Object oldObjectDef;

    private final Object newObjectDef;

    public ComparableObject(Object oldObjectDef, Object newObjectDef) {
        this.oldObjectDef = oldObjectDef;
        this.newObjectDef = newObjectDef;
    }

    public Object getOldObjectDef() {
        return oldObjectDef;
    }

    public Object getNewObjectDef() {
        return newObjectDef;
    }

    /**
     * @return the class of the compared object (of the new version when both are given), null if
     *         both are null
     */
    public Class getObjectClass() {
        if (newObjectDef != null) {
            return newObjectDef.getClass();
        }
        return oldObjectDef == null ? null : oldObjectDef.getClass();
    }
}
