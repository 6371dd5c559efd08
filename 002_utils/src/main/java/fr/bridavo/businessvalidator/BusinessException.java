package fr.bridavo.businessvalidator;

/**
 * A business rule is broken. The message says which rule and why.
 */
public class BusinessException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Name of the broken rule. */
    private final String rule;

    public BusinessException(String rule, String message) {
        super(message);
        this.rule = rule;
    }

    public String getRule() {
        return rule;
    }

}
