// Stands in for Oracle built-in SQL functions that H2 lacks (TO_NUMBER); created as H2 aliases by
// OracleStandInDriver.
package stubs.db;

import java.math.BigDecimal;

/**
 * Java bodies of the Oracle functions H2 has not.
 */
public final class OracleFunctions {

    private OracleFunctions() {
    }

    /** TO_NUMBER(text): null for null or blank text. */
    public static BigDecimal toNumber(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        return new BigDecimal(text.trim());
    }
}
