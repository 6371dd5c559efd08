package fr.bridavo.smis.utils.reviewProcess;

public class ReviewProcessUtils {

    /**
     * Transforms a beam line name into a sort key made of an order digit, the name without
     * its ID/BM/LAB prefix and a letter standing for that prefix.
     * 
     * @param blName
     * @return
     */
    public static String transformBlNameForPrpSortByBL(final String blName) {
        if (blName == null) {
            return null;
        }
        String manStr = null;
        String part2 = null;
        int order = 2;
        
        // LAB-ID and LAB-BM are tested before the plain LAB- prefix, which would also match them.
        if (blName.startsWith("LAB-ID")) {
            manStr = blName.replace("LAB-ID", "CCC");
            order = 0;
        } else if (blName.startsWith("LAB-BM")) {
            manStr = blName.replace("LAB-BM", "DDD");
            order = 0;
        } else if (blName.startsWith("LAB-")) {
            manStr = blName.replace("LAB-", "EEE");
            order = 1;
        } else if (blName.startsWith("BM")) {
            manStr = blName.replace("BM", "BBB");
            order = 0;
        } else if (blName.startsWith("ID")) {
            manStr = blName.replace("ID", "AAA");
            order = 0;
        }
        if (manStr == null) {
            return order + blName;
        }
        // The first three letters are the replacement marker. A two-character rest gets a trailing
        // space so the marker letter sits in the same column as after a three-character rest. For
        // example "ID19" becomes "AAA19", then "019 A", and "BM29" becomes "029 B".
        if (manStr.length() > 5) {
            part2 = manStr.substring(3);
        } else {
            part2 = manStr.substring(3) + " ";
        }
        final String transformedBlName = order + part2 + manStr.substring(0, 1);
        return transformedBlName;
    }
}
