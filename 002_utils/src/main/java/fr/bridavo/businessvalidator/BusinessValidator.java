package fr.bridavo.businessvalidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A set of named business rules. select() chooses the rules to run, validate() runs them in the
 * selected order and stops at the first broken one with a BusinessException.
 */
public abstract class BusinessValidator {

    private final List<String> selectedRules = new ArrayList<String>();

    /**
     * @return the names of the rules this validator knows
     */
    protected abstract String[] getRuleNames();

    /**
     * Checks one rule.
     * @throws BusinessException when the rule is broken
     */
    protected abstract void checkRule(String ruleName) throws BusinessException;

    /**
     * Replaces the selection with the given rules, in that order.
     * @throws IllegalArgumentException for a name the validator does not know
     */
    public void select(String[] ruleNames) {
        List<String> known = Arrays.asList(getRuleNames());
        selectedRules.clear();
        if (ruleNames == null) return;
        for (int i = 0; i < ruleNames.length; i++) {
            if (!known.contains(ruleNames[i])) {
                throw new IllegalArgumentException("Unknown business rule: " + ruleNames[i]);
            }
            selectedRules.add(ruleNames[i]);
        }
    }

    /**
     * Runs the selected rules; nothing selected passes.
     * @throws BusinessException for the first broken rule
     */
    public void validate() throws BusinessException {
        for (String ruleName : selectedRules) {
            checkRule(ruleName);
        }
    }

}
