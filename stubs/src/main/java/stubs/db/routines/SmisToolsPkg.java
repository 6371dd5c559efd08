// Stands in for the Oracle PL/SQL package ESRF_SMIS_TOOLS_PKG of the user office database: its
// functions as Java bodies of H2 aliases (stubs/db/routines.sql) reading the same tables.
package stubs.db.routines;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * ESRF_SMIS_TOOLS_PKG: proposal references and types, the chain of continued proposals of a BAG
 * submission (PROPSBM.PROPSBM_CONT_PROPOS_NO, the proposal a submission continues), and BAG report
 * figures.
 */
public final class SmisToolsPkg {

    private SmisToolsPkg() {
    }

    /**
     * Final reference 'CATEGORY-COUNTER' of the proposal (the given one, else the one made from the
     * submission); null while the submission has no proposal.
     */
    public static String getProposalFinalRef(Connection con, Long propsbmNo, Long proposNo) throws SQLException {
        if (proposNo != null && proposNo.longValue() > 0) {
            String ref = ref(con, proposNo);
            if (ref != null) {
                return ref;
            }
        }
        return propsbmNo == null ? null : ref(con, proposalOf(con, propsbmNo));
    }

    /** Type of the submission in brackets: '(BAG)' for a BAG submission, else '(' type code ')'; null if unknown. */
    public static String getProposalType(Connection con, Long propsbmNo) throws SQLException {
        Object bag = Db.value(con, "SELECT 1 FROM PROPSBM LEFT OUTER JOIN PROPOSAL ON PROPOS_NO = PROPSBM_PROPOS_NO "
                + "LEFT OUTER JOIN PROPSBM_TYPES ON PROPSBM_TYPE_NO = PROPSBM_TYPE_PROPOSAL WHERE PROPSBM_NO = ? "
                + "AND (UPPER(PROPSBM_BAG) IN ('Y', 'TRUE') OR PROPOS_BAG = 'Y' OR UPPER(PROPSBM_TYPE_CODE) = 'BAG')", propsbmNo);
        if (bag != null) {
            return "(BAG)";
        }
        Object code = Db.value(con, "SELECT PROPSBM_TYPE_CODE FROM PROPSBM, PROPSBM_TYPES WHERE PROPSBM_NO = ? "
                + "AND PROPSBM_TYPE_NO = PROPSBM_TYPE_PROPOSAL", propsbmNo);
        return code == null ? null : "(" + code + ")";
    }

    /** Submission of the proposal the given submission continues; null when it continues none. */
    public static Long getContPropsbmNo(Connection con, Long propsbmNo) throws SQLException {
        Long contProposNo = continuedProposal(con, propsbmNo);
        return contProposNo == null ? null : submissionOf(con, contProposNo);
    }

    /** References of up to n continued proposals (most recent first), separated by ', '. */
    public static String getContProposalRefs(Connection con, Long propsbmNo, Integer n) throws SQLException {
        StringBuilder refs = new StringBuilder();
        for (Long proposNo : chain(con, propsbmNo, n)) {
            String ref = ref(con, proposNo);
            if (ref != null) {
                refs.append(refs.length() > 0 ? ", " : "").append(ref);
            }
        }
        return refs.length() == 0 ? null : refs.toString();
    }

    /** Keys of up to n continued proposals (most recent first), separated by ','; null if none. */
    public static String getContProposNos(Connection con, Long propsbmNo, Integer n) throws SQLException {
        StringBuilder nos = new StringBuilder();
        for (Long proposNo : chain(con, propsbmNo, n)) {
            nos.append(nos.length() > 0 ? "," : "").append(proposNo);
        }
        return nos.length() == 0 ? null : nos.toString();
    }

    /**
     * Shifts of a proposal as "allocated,scheduled,used,cancelled by user,cancelled by ESRF,visits,
     * visitors": allocated from MESURE.MES_UNI_ALL; scheduled = shifts of the active sessions; used
     * = those of active sessions already ended; cancelled by user = shifts of cancelled sessions
     * (PL_ETAT 'O'); cancelled by ESRF = lost shifts (PL_PERDUS) of active sessions; visits = ended
     * active sessions; visitors = distinct persons registered on them. The report type does not
     * change the figures.
     */
    public static String getShiftsSummaryForBAGReport(Connection con, Long proposNo, String type) throws SQLException {
        String sessions = "FROM PLANNING, MESURE WHERE PL_MES_NO = MES_NO AND MES_PROPOS_NO = ? AND MES_EFFACE IS NULL AND PL_EFFACE IS NULL ";
        long allocated = number(Db.value(con, "SELECT SUM(MES_UNI_ALL) FROM MESURE WHERE MES_PROPOS_NO = ? AND MES_EFFACE IS NULL", proposNo));
        long scheduled = number(Db.value(con, "SELECT SUM(PL_SHIFTS) " + sessions + "AND PL_ETAT = 'A'", proposNo));
        long used = number(Db.value(con, "SELECT SUM(PL_SHIFTS) " + sessions + "AND PL_ETAT = 'A' AND PL_DATE_FIN < SYSDATE", proposNo));
        long cancelledByUser = number(Db.value(con, "SELECT SUM(PL_SHIFTS) " + sessions + "AND PL_ETAT = 'O'", proposNo));
        long cancelledByEsrf = number(Db.value(con, "SELECT SUM(PL_PERDUS) " + sessions + "AND PL_ETAT = 'A'", proposNo));
        long visits = number(Db.value(con, "SELECT COUNT(*) " + sessions + "AND PL_ETAT = 'A' AND PL_DATE_FIN < SYSDATE", proposNo));
        long visitors = number(Db.value(con, "SELECT COUNT(DISTINCT NVL(PROPOSC_CURRENT_SC_MAT, PROPOSC_SC_MAT)) " + sessions.replace("FROM ",
                "FROM PROPOSCVISITSUBMIT, PROPOSC, ") + "AND PL_ETAT = 'A' AND PL_DATE_FIN < SYSDATE AND PROPOSCVISITSUBMIT_PL_NO = PL_NO "
                + "AND PROPOSCVISITSUBMIT_EFFACE IS NULL AND PROPOSCVISITSUBMIT_PROPOSC_NO = PROPOSC_NO", proposNo));
        return allocated + "," + scheduled + "," + used + "," + cancelledByUser + "," + cancelledByEsrf + "," + visits + "," + visitors;
    }

    /**
     * 'R' (removed) when the scientist is no longer a live participant of the submission the BAG
     * report participant came from; null otherwise, so the stored PI status stands.
     */
    public static String getBAGRPDeltaRmFlag(Connection con, Long scMat, Long propsbmNo, Long bagreportNo) throws SQLException {
        if (scMat == null || propsbmNo == null) {
            return null;
        }
        Object present = Db.value(con, "SELECT 1 FROM PROPOSC WHERE NVL(PROPOSC_EFFACE, 'N') <> 'Y' AND PROPOSC_PROPSBM_NO = ? "
                + "AND (PROPOSC_SC_MAT = ? OR PROPOSC_CURRENT_SC_MAT = ?)", propsbmNo, scMat, scMat);
        return present == null ? "R" : null;
    }

    /** The live BAG report written, in a continuing submission, about the given proposal; null if none. */
    public static Long getBAGRForContProp(Connection con, Long proposNo) throws SQLException {
        return Db.longValue(con, "SELECT MAX(BAGREPORT_NO) FROM BAGREPORT WHERE NVL(BAGREPORT_EFFACE, 'N') <> 'Y' "
                + "AND BAGREPORT_PROPSBM_CONT_PROP = ?", proposNo);
    }

    /** Submission of that BAG report (see getBAGRForContProp); null if none. */
    public static Long getBAGRPropsbmForContProp(Connection con, Long proposNo) throws SQLException {
        Long bagreportNo = getBAGRForContProp(con, proposNo);
        return bagreportNo == null ? null : Db.longValue(con, "SELECT BAGREPORT_PROPSBM_NO FROM BAGREPORT WHERE BAGREPORT_NO = ?", bagreportNo);
    }

    /** The proposals continued by the submission, most recent first, at most n (1 when n is null). */
    private static List<Long> chain(Connection con, Long propsbmNo, Integer n) throws SQLException {
        List<Long> proposals = new ArrayList<Long>();
        int max = n == null ? 1 : n.intValue();
        Long proposNo = continuedProposal(con, propsbmNo);
        while (proposNo != null && proposals.size() < max && !proposals.contains(proposNo)) {
            proposals.add(proposNo);
            proposNo = continuedProposal(con, submissionOf(con, proposNo));
        }
        return proposals;
    }

    private static Long continuedProposal(Connection con, Long propsbmNo) throws SQLException {
        if (propsbmNo == null) {
            return null;
        }
        Long proposNo = Db.longValue(con, "SELECT PROPSBM_CONT_PROPOS_NO FROM PROPSBM WHERE PROPSBM_NO = ? AND NVL(PROPSBM_EFFACE, 'N') <> 'Y'",
                propsbmNo);
        return proposNo == null || proposNo.longValue() <= 0 ? null : proposNo;
    }

    private static Long submissionOf(Connection con, Long proposNo) throws SQLException {
        Long propsbmNo = Db.longValue(con, "SELECT PROPOS_PROPSBM_NO FROM PROPOSAL WHERE PROPOS_NO = ?", proposNo);
        if (propsbmNo == null) {
            propsbmNo = Db.longValue(con, "SELECT MAX(PROPSBM_NO) FROM PROPSBM WHERE PROPSBM_PROPOS_NO = ?", proposNo);
        }
        return propsbmNo;
    }

    private static Long proposalOf(Connection con, Long propsbmNo) throws SQLException {
        Long proposNo = Db.longValue(con, "SELECT PROPSBM_PROPOS_NO FROM PROPSBM WHERE PROPSBM_NO = ?", propsbmNo);
        if (proposNo == null) {
            proposNo = Db.longValue(con, "SELECT MAX(PROPOS_NO) FROM PROPOSAL WHERE PROPOS_PROPSBM_NO = ? AND NVL(PROPOS_EFFACE, 'N') <> 'Y'",
                    propsbmNo);
        }
        return proposNo;
    }

    private static String ref(Connection con, Long proposNo) throws SQLException {
        if (proposNo == null) {
            return null;
        }
        Object ref = Db.value(con, "SELECT PROPOS_CATEG_CODE || '-' || PROPOS_CATEG_CPT FROM PROPOSAL WHERE PROPOS_NO = ? "
                + "AND PROPOS_CATEG_CODE IS NOT NULL AND PROPOS_CATEG_CPT IS NOT NULL", proposNo);
        return ref == null ? null : ref.toString();
    }

    private static long number(Object value) {
        return value == null ? 0 : ((Number) value).longValue();
    }
}
