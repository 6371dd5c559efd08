package fr.bridavo.doalerter.core;

import java.util.Map;

/**
 * Decides from the comparison results whether an alert of the alerter configuration fires.
 */
public interface DataObjectTrigger {

    /**
     * @param comparatorResults canonical class name of the compared objects to the List of their
     *            {@link ComparatorResult}
     * @return true if the alert must be sent
     */
    boolean testTrigger(Map comparatorResults);
}
