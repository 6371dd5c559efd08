/*
 * Returns true as soon as any ComparatorResult in any list of the map reports a creation, removal
 * or changed property, and false for a null map or when nothing changed.
 */
package fr.bridavo.doalerter.addons.triggers;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import fr.bridavo.doalerter.core.ComparatorResult;
import fr.bridavo.doalerter.core.DataObjectTrigger;

/**
 * Fires when any compared object was created, removed or changed.
 */
public class AnyModificationTrigger implements DataObjectTrigger {

    public AnyModificationTrigger() {
    }

    public boolean testTrigger(Map comparatorResults) {
        if (comparatorResults == null) {
            return false;
        }
        for (Iterator it = comparatorResults.values().iterator(); it.hasNext();) {
            // Each map value is a List of ComparatorResult, the per-class lists DataObjectAlerter
            // builds.
            List results = (List) it.next();
            for (Iterator resultIt = results.iterator(); resultIt.hasNext();) {
                if (((ComparatorResult) resultIt.next()).isModified()) {
                    return true;
                }
            }
        }
        return false;
    }
}
