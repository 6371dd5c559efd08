/*
 * Exercises service finders whose SQL relies on Oracle forms: (+) outer joins, sysdate arithmetic,
 * a select from dual, and package functions. Setup reuses AFormJobsTest helpers to create a
 * proposal with a first session. It then adds two dated sessions and rows aimed at each finder:
 * report planning, local contacts, a second laboratory, a proposal whose main proposer has no
 * laboratory, and a review committee list. Finally it creates two samples through
 * SampleSheetService. Each test calls one finder and compares keys or acronyms, usually gathered
 * in a TreeSet so that row order does not matter.
 */
package fr.bridavo.smis.test;

import static fr.bridavo.smis.test.AFormJobsTest.insertSession;
import static fr.bridavo.smis.test.AFormJobsTest.sample;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.bridavo.smis.ejb.ExpSessionService;
import fr.bridavo.smis.ejb.ExpSessionServiceHome;
import fr.bridavo.smis.ejb.LaboratoryService;
import fr.bridavo.smis.ejb.LaboratoryServiceHome;
import fr.bridavo.smis.ejb.ProposalService;
import fr.bridavo.smis.ejb.ProposalServiceHome;
import fr.bridavo.smis.ejb.ProposalSubmissionService;
import fr.bridavo.smis.ejb.ProposalSubmissionServiceHome;
import fr.bridavo.smis.ejb.SMISWebService;
import fr.bridavo.smis.ejb.SMISWebServiceHome;
import fr.bridavo.smis.ejb.SampleSheetService;
import fr.bridavo.smis.ejb.SampleSheetServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.ExpSessionInfoLightVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.LaboratoryVO;
import fr.bridavo.smis.vos.ProposalSampleSheetVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.SampleSheetInfoLightVO;
import fr.bridavo.smis.vos.SampleSheetVO;

import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs whose statements need the Oracle stand-in's (+) rewrite, typed-parameter retry or
 * package functions and that no other job test reaches (keys 979xx, codes OS*): report-received
 * session searches (J59), laboratories with their scientists (J09), sample sheet info for the
 * read facade (J48), recent sessions (J48), the sample sheet extraction (J34), sample sheets of a
 * scientist (J80) and the review-committee proposals (J41).
 */
public class OracleStandInJobsTest extends ContainerTestSupport {

    /**
     * PROP, BL, MP and S1 all equal BASE + 1, so one key serves in each of those roles throughout
     * the tests.
     */
    static final long BASE = 97900L, PROP = BASE + 1, BL = BASE + 1, MP = BASE + 1, PROP_NOLAB = BASE + 8, MP_NOLAB = BASE + 4;
    /** S1 in 30 days with a report, S2 in 40 days, S3 70 days ago. */
    static final long S1 = BASE + 1, S2 = BASE + 2, S3 = BASE + 3;

    @BeforeClass
    public static void insertBaseData() throws Exception {
        bootContainer();
        // The base rows are keyed from BASE, and later statements refer to them as BASE + 1 and
        // BASE + 2.
        AFormJobsTest.insertProposalWithSession(BASE, "OS");
        // The third argument is a day offset from now: S2 starts in 40 days, and S3 (with -70)
        // started 70 days ago.
        insertSession(S2, BASE + 1, 40);
        insertSession(S3, BASE + 1, -70);
        // Only S1 gets a REPORT_PLANNING row, which is what separates S1 from S2 and S3 in j59.
        // Each session gets a local contact.
        execute("INSERT INTO REPORT_PLANNING (REPPL_NO, REPPL_PL_NO) VALUES (" + S1 + ", " + S1 + ")",
                "INSERT INTO LOCAL_CONTACTS (LC_NO, LC_PL_NO, LC_SC_MAT) VALUES (" + S1 + ", " + S1 + ", " + (BASE + 2) + ")",
                "INSERT INTO LOCAL_CONTACTS (LC_NO, LC_PL_NO, LC_SC_MAT) VALUES (" + S2 + ", " + S2 + ", " + (BASE + 2) + ")",
                "INSERT INTO LOCAL_CONTACTS (LC_NO, LC_PL_NO, LC_SC_MAT) VALUES (" + S3 + ", " + S3 + ", " + (BASE + 2) + ")",
                "INSERT INTO PROPSBM (PROPSBM_NO) VALUES (" + PROP + ")",
                "UPDATE PROPOSAL SET PROPOS_PROPSBM_NO = " + PROP + " WHERE PROPOS_NO = " + PROP,
                // a second laboratory of the city has no scientist
                "INSERT INTO LABORATOIRE (LABO_NO, LABO_NOM, LAB_AD_CITY, LABO_PAYS_CODE, LAB_AD_COUNTRY) VALUES (" + (BASE + 2) + ", 'OS empty laboratory', 'Grenoble', 'XOS', 'XOS')",
                // proposal PROP_NOLAB: its main proposer has no laboratory, two samples
                "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT) VALUES (" + MP_NOLAB + ", 'OSFOUR', 'Dan', 'os4@lab.example')",
                "INSERT INTO PROPSBM (PROPSBM_NO) VALUES (" + PROP_NOLAB + ")",
                "INSERT INTO PROPOSAL (PROPOS_NO, PROPOS_CATEG_NO, PROPOS_CATEG_CODE, PROPOS_CATEG_CPT, PROPOS_TIT1, PROPOS_YEAR, PROPOS_MOIS, PROPOS_PROPSBM_NO) VALUES (" + PROP_NOLAB + ", " + (BASE + 1) + ", 'OS', 8, 'OS no lab', 2026, 3, " + PROP_NOLAB + ")",
                "INSERT INTO PROPOSC (PROPOSC_NO, PROPOSC_SC_MAT, PROPOSC_PROPOS_NO, PROPOSC_PROPOSER, PROPOSC_LETTER) VALUES (" + PROP_NOLAB + ", " + MP_NOLAB + ", " + PROP_NOLAB + ", 'P', 'L')",
                "INSERT INTO SAMPLESHEET (SMPS_NO, SMPS_PROPOS_NO, SMPS_ACRONYM) VALUES (" + (BASE + 8) + ", " + PROP_NOLAB + ", 'OSS3')",
                "INSERT INTO SAMPLESHEET (SMPS_NO, SMPS_PROPOS_NO, SMPS_ACRONYM) VALUES (" + (BASE + 9) + ", " + PROP_NOLAB + ", 'OSS4')",
                // review committee OSR: scientist MP is in list RCC-OSR, two proposals of round 09/2026
                "INSERT INTO CATEGORIE (CATEG_NO, CATEG_CODE, CATEG_LIB) VALUES (" + (BASE + 5) + ", 'OSR', 'OS review')",
                "INSERT INTO PROPOSAL (PROPOS_NO, PROPOS_CATEG_NO, PROPOS_CATEG_CODE, PROPOS_CATEG_CPT, PROPOS_TIT1, PROPOS_YEAR, PROPOS_MOIS) VALUES (" + (BASE + 6) + ", " + (BASE + 5) + ", 'OSR', 1, 'OS review one', 2026, 9)",
                "INSERT INTO PROPOSAL (PROPOS_NO, PROPOS_CATEG_NO, PROPOS_CATEG_CODE, PROPOS_CATEG_CPT, PROPOS_TIT1, PROPOS_YEAR, PROPOS_MOIS) VALUES (" + (BASE + 7) + ", " + (BASE + 5) + ", 'OSR', 2, 'OS review two', 2026, 9)",
                "INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB) VALUES (" + BASE + ", 'RCC-OSR', 'OS review committee')",
                "INSERT INTO LISTSC (LISTSC_NO, LISTSC_LIST_NO, LISTSC_SC_MAT) VALUES (" + BASE + ", " + BASE + ", " + MP + ")");
        // OSS1 and OSS2 belong to PROP. They are the sample sheets j80 expects for scientist MP.
        SampleSheetService samples = (SampleSheetService) ServiceLocator.getInstance().getService(asAdmin(), SampleSheetServiceHome.class);
        samples.createSample(sample(PROP, "OSS1"));
        samples.createSample(sample(PROP, "OSS2"));
    }

    static TreeSet<Long> sessionPks(ExpSessionVO[] found) {
        TreeSet<Long> s = new TreeSet<Long>();
        // The TreeSet makes the comparison independent of the order the finder returns, and it
        // drops repeated keys.
        for (ExpSessionVO vo : found) s.add(vo.getPk());
        return s;
    }

    static Date daysAhead(int days) {
        // A day is 86400000 ms. The long literal keeps days * 86400000 in long arithmetic, so an
        // offset such as 70 days does not overflow int.
        return new Date(System.currentTimeMillis() + days * 86400000L);
    }

    /** ExpSessionDAO FIND_COMPLEX_BY_REPORT_RECEIVED / FIND_BY_REPORT_RECEIVED: pl_no = rep_pl_no(+). */
    @Test
    public void j59SessionsByReportReceived() throws Exception {
        ExpSessionService s = admin(ExpSessionServiceHome.class);
        Long[] bl = { BL };
        // the sessions without any report row come back through the outer join
        assertEquals(new TreeSet<Long>(java.util.Arrays.asList(S2, S3)), sessionPks(s.findSessionsByComplexParams(null, null, false, bl, null, null, null,
                null, null, null, Boolean.FALSE, false, false, false, false, false, false, false)));
        // With the Boolean argument set to TRUE, only S1 comes back, because it is the only
        // session with a report row. FALSE gave S2 and S3.
        assertEquals(new TreeSet<Long>(java.util.Arrays.asList(S1)), sessionPks(s.findSessionsByComplexParams(null, null, false, bl, null, null, null,
                null, null, null, Boolean.TRUE, false, false, false, false, false, false, false)));
        // The other finder, given the single key BL and true as its last argument, is also
        // expected to return S1 alone.
        assertEquals(new TreeSet<Long>(java.util.Arrays.asList(S1)), sessionPks(s.findByComplexParams(null, false, null, BL, null, null, null, null, null, true)));
    }

    /** LaboratoryDAO FIND_VALIDATED_BY_COUNTRY_CITY_AND_SCIENTISTS: sc_emp_no(+) = labo_no. */
    @Test
    public void j09ValidLaboratoriesWithScientists() throws Exception {
        LaboratoryService labs = admin(LaboratoryServiceHome.class);
        // The assertions expect laboratory BASE + 1 first and the empty laboratory BASE + 2
        // second.
        LaboratoryVO[] found = labs.findValidLaboratoriesByCountryCodeAndCity("XOS", "Grenoble", true);
        assertEquals(2, found.length);
        assertEquals(Long.valueOf(BASE + 1), found[0].getPk());
        // Three is the number of active scientists that the base data gives laboratory BASE + 1.
        assertEquals(3, found[0].getActiveScientistVOs().length);
        // the laboratory without scientists is still listed
        assertEquals(Long.valueOf(BASE + 2), found[1].getPk());
        // An empty laboratory may come back with either a null array or an empty one.
        assertTrue(found[1].getActiveScientistVOs() == null || found[1].getActiveScientistVOs().length == 0);
        // A city with no laboratory gives null, not an empty array.
        assertNull(labs.findValidLaboratoriesByCountryCodeAndCity("XOS", "Nowhere", true));
    }

    /** SampleSheetInfoLightDAO LOAD: sc_emp_no = labo_no (+). */
    @Test
    public void j48SampleSheetInfoForProposal() throws Exception {
        SMISWebService web = admin(SMISWebServiceHome.class);
        // PROP_NOLAB's samples OSS3 and OSS4 were inserted by SQL. Its main proposer has no
        // SC_EMP_NO, so the join to LABORATOIRE finds nothing.
        SampleSheetInfoLightVO[] found = web.findSamplesheetInfoLightForProposalPk(PROP_NOLAB);
        TreeSet<String> acronyms = new TreeSet<String>();
        for (SampleSheetInfoLightVO vo : found) {
            acronyms.add(vo.getAcronym());
            // the main proposer has no laboratory and the sample still loads
            assertEquals(Long.valueOf(MP_NOLAB), vo.getMainProposerPk());
            assertNull(vo.getLabName());
        }
        assertEquals("[OSS3, OSS4]", acronyms.toString());
        // An unknown proposal key gives an empty array, not null.
        assertEquals(0, web.findSamplesheetInfoLightForProposalPk(Long.valueOf(-1)).length);
    }

    /** ExpSessionInfoLightDAO FIND_BY_PROPOSAL_RECENT: pl_date_deb > (sysdate - ?). */
    @Test
    public void j48RecentSessionsOfProposal() throws Exception {
        SMISWebService web = admin(SMISWebServiceHome.class);
        TreeSet<Long> recent = new TreeSet<Long>();
        // The window reaches 60 days back from now. S1 (+30) and S2 (+40) start after that point,
        // and S3 (-70) does not, so it is left out.
        for (ExpSessionInfoLightVO vo : web.findRecentSessionsInfoLightForProposalPk(PROP, 60)) recent.add(vo.getPk());
        assertEquals("[" + S1 + ", " + S2 + "]", recent.toString());
    }

    /** ProposalSampleSheetLightDAO findByComplexParams, with and without dates (up to 25 (+)). */
    @Test
    public void j34ExtractSampleSheetData() throws Exception {
        ProposalSubmissionService subs = admin(ProposalSubmissionServiceHome.class);
        String[] categ = { "MX" };
        // The same one-element counter array fills both counter arguments, and the loop then
        // expects only PROP in the rows.
        Integer[] cnt = { Integer.valueOf((int) BASE) };
        // neither the proposal nor its sessions have an operation mode: the rows still come back
        TreeSet<Long> sessions = new TreeSet<Long>();
        List<?> all = subs.extractProposalSubmissionsForSampleSheetData(null, categ, cnt, cnt, null, null, null, null, false, false);
        for (Object o : all) {
            ProposalSampleSheetVO vo = (ProposalSampleSheetVO) o;
            assertEquals(Long.valueOf(PROP), vo.getProposalPk());
            // Rows without a session are skipped, so only session keys are compared.
            if (vo.getSessionPk() != null) sessions.add(vo.getSessionPk());
        }
        assertEquals("[" + S1 + ", " + S2 + ", " + S3 + "]", sessions.toString());
        sessions.clear();
        // Bounds from tomorrow to 50 days ahead keep S1 (+30) and S2 (+40) and drop S3 (-70).
        for (Object o : subs.extractProposalSubmissionsForSampleSheetData(null, categ, cnt, cnt, null, null, daysAhead(1), daysAhead(50), false, false)) {
            Long session = ((ProposalSampleSheetVO) o).getSessionPk();
            if (session != null) sessions.add(session);
        }
        assertEquals("[" + S1 + ", " + S2 + "]", sessions.toString());
    }

    /** SampleSheetDAO FIND_BY_SCIENTIST_PK: esrf_smis_tools_pkg.getProposalFinalRef / getProposalType. */
    @Test
    public void j80SampleSheetsOfScientist() throws Exception {
        SampleSheetService samples = admin(SampleSheetServiceHome.class);
        TreeSet<String> acronyms = new TreeSet<String>();
        // MP's sheets are expected to be OSS1 and OSS2 only. OSS3 and OSS4 belong to PROP_NOLAB,
        // whose main proposer is MP_NOLAB.
        for (SampleSheetVO vo : samples.findByScientistPk(MP, false, false, false)) acronyms.add(vo.getAcronym());
        assertEquals("[OSS1, OSS2]", acronyms.toString());
        // An unknown scientist gives an empty array.
        assertEquals(0, samples.findByScientistPk(Long.valueOf(-1), false, false, false).length);
    }

    /** ProposalDAO FIND_FOR_RC_BY_CATEG_AND_ROUND: (select ? as categ_filter from dual). */
    @Test
    public void j41ProposalsForReviewCommitteeCategoryAndRound() throws Exception {
        ProposalService p = admin(ProposalServiceHome.class);
        // Category 0 and category BASE + 5 (OSR) both return the two OSR proposals of round 9.
        // BASE + 4 is not a category inserted here, so it returns none.
        assertEquals(2, forRc(p, MP, 0L).length);
        assertEquals(2, forRc(p, MP, BASE + 5).length);
        assertEquals(0, forRc(p, MP, BASE + 4).length);
        // a scientist outside the committee list sees nothing
        assertEquals(0, forRc(p, BASE + 2, 0L).length);
    }

    private static ProposalVO[] forRc(ProposalService p, long scientist, long categ) throws Exception {
        // Month 9 and the year match the OSR proposals inserted in setup. All the trailing flags
        // are false.
        return p.findProposalsForRCByCategAndRound(Long.valueOf(scientist), Long.valueOf(categ), 9, 2026,
                false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }
}
