/*
 * Fires only when an ExpSessionEnvironmentVO change is present, the new environment needs the
 * chemistry facility, and the inherited any-modification check also fires.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.doalerter.addons.triggers.AnyModificationTrigger;
import fr.bridavo.doalerter.core.ComparatorResult;
import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;

import java.util.List;
import java.util.Map;

public class EnvironmentVOTrigger extends AnyModificationTrigger {

    @Override
    @SuppressWarnings("unchecked")
    public boolean testTrigger(Map comparatorResults) {
        final String canonicalName = ExpSessionEnvironmentVO.class.getCanonicalName();
        // Results are keyed by canonical class name. The list must hold at least one entry, and
        // only the first is examined.
        if (comparatorResults.containsKey(canonicalName)) {
            final List list = (List) comparatorResults.get(canonicalName);
            final ComparatorResult comparatorResult = (ComparatorResult) list.get(0);
            final ExpSessionEnvironmentVO environmentVO = (ExpSessionEnvironmentVO) comparatorResult.getComparableObject().getNewObjectDef();
            final Boolean needsChemistryFacility = environmentVO.getNeedsChemistryFacility();
            // A null flag counts as false. Because && short-circuits, super.testTrigger runs only
            // when chemistry is needed.
            final boolean needsChemistry = needsChemistryFacility != null && needsChemistryFacility;
            return needsChemistry && super.testTrigger(comparatorResults);
        }
        return false;
    }
}
