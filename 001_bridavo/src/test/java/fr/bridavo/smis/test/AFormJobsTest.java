/*
 * Integration tests of the A-form service (save, submit, rule checks) and of one session search,
 * run through ServiceLocator against a container booted once in insertBaseData. The fixture is
 * inserted with plain SQL: insertProposalWithSession builds a proposal with three scientists and
 * their trainings, and insertBaseData adds one extra session per writing test, so tests do not
 * share written rows whatever order JUnit runs them in. Services are obtained under the asAdmin or
 * asUser login properties, and sessions are loaded before a service is obtained under another
 * login. Mail checks compare counts taken before and after a call, since other tests may already
 * have mailed the same addresses.
 */
package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bridavo.businessvalidator.BusinessException;
import fr.bridavo.smis.ejb.AFormService;
import fr.bridavo.smis.ejb.AFormServiceHome;
import fr.bridavo.smis.ejb.AccessDeniedException;
import fr.bridavo.smis.ejb.ExpSessionParticipantService;
import fr.bridavo.smis.ejb.ExpSessionParticipantServiceHome;
import fr.bridavo.smis.ejb.ExpSessionService;
import fr.bridavo.smis.ejb.ExpSessionServiceHome;
import fr.bridavo.smis.ejb.ExpSessionTempEnvironmentService;
import fr.bridavo.smis.ejb.ExpSessionTempEnvironmentServiceHome;
import fr.bridavo.smis.ejb.ProposalParticipantService;
import fr.bridavo.smis.ejb.ProposalParticipantServiceHome;
import fr.bridavo.smis.ejb.SampleSheetService;
import fr.bridavo.smis.ejb.SampleSheetServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.SampleSheetVO;

import java.util.Date;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.mail.MailServerStandIn;

/**
 * J72-J74: A-form save, submit and rule checks, and each A-form rule's pass and refusal. A proposal
 * with three participants, an experiment and sessions are inserted once (keys 966xx); the A-form
 * data is then written through the services.
 */
public class AFormJobsTest extends ContainerTestSupport {

    /**
     * Kept as a long so that arrivalDays * DAY in participant is computed in long arithmetic: 40 *
     * DAY = 3,456,000,000, which is beyond the int range.
     */
    static final long DAY = 24L * 3600 * 1000;
    /** Keys of the fixture inserted by insertProposalWithSession(base): base+1.. */
    static final long BASE = 96600L;
    /**
     * SESSION is the base+1 session built by insertProposalWithSession. The others are sessions
     * 96611 to 96615, inserted by the loop in insertBaseData, which relies on these constants
     * being consecutive. SESSION_EMPTY is never saved to and serves the rule checks.
     */
    static final long SESSION = BASE + 1, SESSION_EMPTY = BASE + 11, SESSION_REFUSED = BASE + 12, SESSION_SUBMIT = BASE + 13,
            SESSION_SUBMIT_BAD = BASE + 14, SESSION_SAMPLES = BASE + 15;
    /** Scientists: 1 main proposer with a valid training, 2 with an expired one, 3 without. */
    static final long SC1 = BASE + 1, SC2 = BASE + 2, SC3 = BASE + 3;
    /**
     * These equal the scientist keys because the fixture uses base+1 to base+3 in both tables;
     * participant asserts that each key points at the matching scientist.
     */
    static final long PP1 = BASE + 1, PP2 = BASE + 2, PP3 = BASE + 3;

    @BeforeClass
    public static void insertBaseData() throws Exception {
        bootContainer();
        insertProposalWithSession(BASE, "AF");
        // more sessions of the same experiment, one per test that writes
        for (long pk = SESSION_EMPTY; pk <= SESSION_SAMPLES; pk++) {
            // Each extra session belongs to experiment base+1 and starts 40 days ahead, ten days
            // after the first session.
            insertSession(pk, BASE + 1, 40);
        }
    }

    /** A session of experiment experimentPk starting in daysAhead days (2 days, one reimbursed participant). */
    static void insertSession(long pk, long experimentPk, int daysAhead) throws Exception {
        // Dates are relative to SYSDATE, so the sessions are always in the future when the tests
        // run; each ends two days after it starts.
        execute("INSERT INTO PLANNING (PL_NO, PL_MES_NO, PL_DATE_DEB, PL_DATE_FIN, PL_ETAT, PL_SHIFTS, PL_NO_SHIFTS, PL_PERDUS, PL_NO_REMB) VALUES ("
                + pk + ", " + experimentPk + ", SYSDATE + " + daysAhead + ", SYSDATE + " + (daysAhead + 2) + ", 'A', 6, 1, 0, 1)");
    }

    /**
     * Inserts a beamline, three scientists, an MX proposal (counter = base) whose participants are
     * those scientists (the first one main proposer), an experiment, a session (base+1) starting in
     * 30 days allowing one reimbursed participant, and safety trainings: scientist base+1 valid,
     * base+2 three years old, base+3 none (base+3 also has no birth date).
     */
    static void insertProposalWithSession(long base, String prefix) throws Exception {
        long b1 = base + 1, b2 = base + 2, b3 = base + 3;
        // The statements run in order, and rows whose keys later rows reuse come first. Scientist
        // base+1 has a training performed 30 days ago, base+2 one performed 1100 days ago (about
        // three years), and both rows point at training base+1.
        execute(
            "INSERT INTO INSTRUMENT (INSTR_NO, INSTR_NOM, INSTR_LIB) VALUES (" + b1 + ", '" + prefix + "01', '" + prefix + " beamline')",
            "INSERT INTO ORIGINE (ORIGINE_CODE, ISO_CODE, ORIGINE_NOM) VALUES ('X" + prefix + "', 'X" + prefix + "', '" + prefix + " LAND')",
            "INSERT INTO LABORATOIRE (LABO_NO, LABO_NOM, LAB_AD_CITY, LABO_PAYS_CODE, LAB_AD_COUNTRY) VALUES (" + b1 + ", '" + prefix + " laboratory', 'Grenoble', 'X" + prefix + "', 'X" + prefix + "')",
            "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_EMP_NO, SC_NATIVE_PAYS, SC_BIRTHDATE, SC_PASS) VALUES (" + b1 + ", '" + prefix + "ONE', 'Ann', '" + prefix.toLowerCase() + "1@lab.example', " + b1 + ", 'X" + prefix + "', DATE '1980-01-01', 'pw' || " + base + ")",
            "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_EMP_NO, SC_NATIVE_PAYS, SC_BIRTHDATE, SC_PASS) VALUES (" + b2 + ", '" + prefix + "TWO', 'Bob', '" + prefix.toLowerCase() + "2@lab.example', " + b1 + ", 'X" + prefix + "', DATE '1981-02-02', 'pw' || " + base + ")",
            "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_EMP_NO, SC_NATIVE_PAYS, SC_BIRTHDATE, SC_PASS) VALUES (" + b3 + ", '" + prefix + "THREE', 'Cid', '" + prefix.toLowerCase() + "3@lab.example', " + b1 + ", 'X" + prefix + "', NULL, 'pw' || " + base + ")",
            "INSERT INTO CATEGORIE (CATEG_NO, CATEG_CODE, CATEG_LIB, CATEG_SAMPLE_REQUIRED) VALUES (" + b1 + ", '" + prefix + "', '" + prefix + " category', 'Y')",
            "INSERT INTO PROPOSAL (PROPOS_NO, PROPOS_CATEG_NO, PROPOS_CATEG_CODE, PROPOS_CATEG_CPT, PROPOS_TIT1, PROPOS_YEAR, PROPOS_MOIS) VALUES (" + b1 + ", " + b1 + ", 'MX', " + base + ", '" + prefix + " proposal', 2026, 3)",
            "INSERT INTO PROPOSC (PROPOSC_NO, PROPOSC_SC_MAT, PROPOSC_PROPOS_NO, PROPOSC_LABO_NO, PROPOSC_PROPOSER, PROPOSC_LETTER, PROPOSC_USER) VALUES (" + b1 + ", " + b1 + ", " + b1 + ", " + b1 + ", 'P', 'L', 'U')",
            "INSERT INTO PROPOSC (PROPOSC_NO, PROPOSC_SC_MAT, PROPOSC_PROPOS_NO, PROPOSC_LABO_NO, PROPOSC_USER) VALUES (" + b2 + ", " + b2 + ", " + b1 + ", " + b1 + ", 'U')",
            "INSERT INTO PROPOSC (PROPOSC_NO, PROPOSC_SC_MAT, PROPOSC_PROPOS_NO, PROPOSC_LABO_NO, PROPOSC_USER) VALUES (" + b3 + ", " + b3 + ", " + b1 + ", " + b1 + ", 'U')",
            "INSERT INTO MESURE (MES_NO, MES_PROPOS_NO, MES_INSTR_NO, MES_YEAR, MES_MOIS) VALUES (" + b1 + ", " + b1 + ", " + b1 + ", 2026, 3)",
            "INSERT INTO TRAINING (TRAINING_NO, TRAINING_NAME) VALUES (" + b1 + ", 'USER_SAFETY')",
            "INSERT INTO TRAINING (TRAINING_NO, TRAINING_NAME) VALUES (" + b2 + ", 'REMOTE_USER_SAFETY')",
            "INSERT INTO TRAINING_SCIENTIST (TRSC_NO, TRSC_SC_MAT, TRSC_TRAINING_NO, TRSC_PERFORMED_DATE) VALUES (" + b1 + ", " + b1 + ", " + b1 + ", SYSDATE - 30)",
            "INSERT INTO TRAINING_SCIENTIST (TRSC_NO, TRSC_SC_MAT, TRSC_TRAINING_NO, TRSC_PERFORMED_DATE) VALUES (" + b2 + ", " + b2 + ", " + b1 + ", SYSDATE - 1100)");
        // The session and its experiment share the key base+1, which is why SESSION equals BASE +
        // 1.
        insertSession(b1, b1, 30);
    }

    /** Mails sent to the address (the stand-in keeps one copy per recipient: counted once by message id). */
    static int mailsTo(String address) throws Exception {
        java.util.Set<String> ids = new java.util.HashSet<String>();
        for (javax.mail.internet.MimeMessage m : MailServerStandIn.getGreenMail().getReceivedMessages()) {
            for (javax.mail.Address a : m.getAllRecipients()) {
                if (address.equalsIgnoreCase(a.toString())) ids.add(m.getMessageID());
            }
        }
        return ids.size();
    }

    static AFormService aForms(Properties login) throws Exception {
        return (AFormService) ServiceLocator.getInstance().getService(login, AFormServiceHome.class);
    }

    static ExpSessionVO loadSession(long pk) throws Exception {
        // This lookup runs under the admin login. Because the container keeps the thread's last
        // login, tests call loadSession before obtaining a service under asUser, not after.
        ExpSessionService s = (ExpSessionService) ServiceLocator.getInstance().getService(asAdmin(), ExpSessionServiceHome.class);
        // as the A-form screens load it: with experiment, proposal and local contacts
        return s.findSessionByPk(pk, false, false, true, false, true, false, false);
    }

    /**
     * A participant of session sessionPk for proposal participant pp staying arrivalDays..+2, with
     * the stored proposal participant as the A-form screens send it (save writes it back).
     */
    static ExpSessionTempParticipantVO participant(long sessionPk, long proposalPk, long pp, long sc, int arrivalDays) throws Exception {
        // The assertion stops a test early if a proposal-participant key and a scientist key do
        // not match in the fixture.
        ProposalParticipantService pps = (ProposalParticipantService) ServiceLocator.getInstance().getService(asAdmin(), ProposalParticipantServiceHome.class);
        ProposalParticipantVO ppVO = pps.findProposalParticipantByPk(pp, false, false, false, false, false);
        assertEquals(Long.valueOf(sc), ppVO.getScientistPk());
        ExpSessionTempParticipantVO vo = new ExpSessionTempParticipantVO();
        vo.setExpSessionPk(sessionPk);
        vo.setProposalParticipantPk(pp);
        vo.setProposalParticipantVO(ppVO);
        // Dates are relative to now: arrivalDays 40 gives arrival in 40 days and departure in 42,
        // the same span as the sessions inserted by insertBaseData.
        vo.setArrival(new Date(System.currentTimeMillis() + arrivalDays * DAY));
        vo.setDeparture(new Date(System.currentTimeMillis() + (arrivalDays + 2) * DAY));
        // The defaults describe a plain on-site visitor; tests switch one flag at a time to break
        // a rule.
        vo.setReimbursed(Boolean.FALSE);
        vo.setUseTravelOffice(Boolean.FALSE);
        vo.setRemoteUser(Boolean.FALSE);
        vo.setStandardCertificateOk(Boolean.TRUE);
        return vo;
    }

    static ExpSessionEnvironmentVO environment(long sessionPk) {
        // A laser environment with class and wavelength filled in; j74CheckAFormRules blanks the
        // wavelength to make isEnvironmentOk fail.
        ExpSessionEnvironmentVO env = new ExpSessionEnvironmentVO();
        env.setExpSessionPk(sessionPk);
        env.setNeedsLaser(Boolean.TRUE);
        env.setLaserClass("3B");
        env.setLaserWavelength("532 nm");
        return env;
    }

    static SampleSheetVO sample(long proposalPk, String acronym) {
        SampleSheetVO s = new SampleSheetVO();
        s.setProposalPk(proposalPk);
        s.setAcronym(acronym);
        s.setDescription(acronym + " crystals");
        // The user name and address are those of scientist base+1.
        s.setUserName("Ann AFONE");
        s.setUserEmail("af1@lab.example");
        return s;
    }

    @Test
    public void j72SaveAFormDraft() throws Exception {
        // save is handed sheets that already exist, so they are created first.
        SampleSheetService samples = (SampleSheetService) ServiceLocator.getInstance().getService(asAdmin(), SampleSheetServiceHome.class);
        SampleSheetVO s1 = samples.createSample(sample(PP1, "AFS1"));
        SampleSheetVO s2 = samples.createSample(sample(PP1, "AFS2"));
        ExpSessionVO session = loadSession(SESSION);
        // Taken before the save; only the increase is checked.
        int mails1 = mailsTo("af1@lab.example"), mails2 = mailsTo("af2@lab.example");

        ExpSessionTempParticipantVO[] users = { participant(SESSION, PP1, PP1, SC1, 30), participant(SESSION, PP1, PP2, SC2, 30) };
        AFormService admin = aForms(asAdmin());
        // The third argument is null, so this first save only adds participants; the second save
        // passes the participant to remove in that position.
        admin.save(session, users, null, environment(SESSION), new SampleSheetVO[] { s1, s2 });

        // Rows with PROPOSCVISIT_EFFACE set are not counted, so the removal in the second save
        // shows as a drop from 2 to 1.
        assertEquals(2, count("SELECT COUNT(*) FROM PROPOSCVISIT WHERE PROPOSCVISIT_PL_NO = " + SESSION + " AND PROPOSCVISIT_EFFACE IS NULL"));
        assertEquals(1, count("SELECT COUNT(*) FROM PLANNING_TEMPENVIRONMENT WHERE PLTEN_PL_NO = " + SESSION));
        assertEquals(2, count("SELECT COUNT(*) FROM SAMPLE_PLANNING_TEMP WHERE SMPLT_PL_NO = " + SESSION + " AND SMPLT_EFFACE IS NULL"));
        assertNotNull(loadSession(SESSION).getLastSaveDate());
        // each new participant is mailed
        assertEquals(mails1 + 1, mailsTo("af1@lab.example"));
        assertEquals(mails2 + 1, mailsTo("af2@lab.example"));

        // second save: participant 2 removed, one sample left, the stored environment updated
        ExpSessionTempParticipantVO[] stored = admin.findAFormUsers(SESSION);
        // The test does not rely on the order returned by findAFormUsers, so the PP2 entry is
        // picked out by its key.
        ExpSessionTempParticipantVO two = stored[0].getProposalParticipantPk().longValue() == PP2 ? stored[0] : stored[1];
        // The stored environment is reloaded, so the second save sends it back with only the laser
        // class changed.
        ExpSessionEnvironmentVO env = ((ExpSessionTempEnvironmentService) ServiceLocator.getInstance().getService(asAdmin(),
                ExpSessionTempEnvironmentServiceHome.class)).findExpSessionTempEnvironmentByExpSession(SESSION, false);
        env.setLaserClass("4");
        aForms(asAdmin()).save(loadSession(SESSION), null, new ExpSessionTempParticipantVO[] { two }, env, new SampleSheetVO[] { s1 });
        assertEquals(1, count("SELECT COUNT(*) FROM PROPOSCVISIT WHERE PROPOSCVISIT_PL_NO = " + SESSION + " AND PROPOSCVISIT_EFFACE IS NULL"));
        assertEquals("4", queryString("SELECT PLTEN_LASER_CLASS FROM PLANNING_TEMPENVIRONMENT WHERE PLTEN_PL_NO = " + SESSION));
        assertEquals(1, count("SELECT COUNT(*) FROM SAMPLE_PLANNING_TEMP WHERE SMPLT_PL_NO = " + SESSION + " AND SMPLT_EFFACE IS NULL"));
        // Still mails2 + 1: removing participant 2 sends no further mail to that address.
        assertEquals(mails2 + 1, mailsTo("af2@lab.example"));
    }

    @Test
    public void j72SaveRefusedAndRolledBack() throws Exception {
        ExpSessionVO session = loadSession(SESSION_REFUSED);
        ExpSessionTempParticipantVO[] users = { participant(SESSION_REFUSED, PP1, PP1, SC1, 40), participant(SESSION_REFUSED, PP1, PP3, SC3, 40) };
        try {
            aForms(asUser()).save(session, users, null, environment(SESSION_REFUSED), null);
            fail("scientist 2 saved an A-form of a proposal he is not in");
        } catch (AccessDeniedException expected) {
            // refused before any write
        }
        // travel office without reimbursement: the rule refuses after the writes, which are undone
        users[1].setUseTravelOffice(Boolean.TRUE);
        try {
            // The admin login passes the access check, so this call reaches the business rule.
            aForms(asAdmin()).save(session, users, null, environment(SESSION_REFUSED), null);
            fail("travel office user who is not reimbursed was saved");
        } catch (BusinessException expected) {
            assertEquals("travelOfficeAndReimbursed", expected.getRule());
        }
        // Counted without the EFFACE filter, so not even a flagged row may remain after the
        // rollback; the environment row and the save date must be absent too.
        assertEquals(0, count("SELECT COUNT(*) FROM PROPOSCVISIT WHERE PROPOSCVISIT_PL_NO = " + SESSION_REFUSED));
        assertEquals(0, count("SELECT COUNT(*) FROM PLANNING_TEMPENVIRONMENT WHERE PLTEN_PL_NO = " + SESSION_REFUSED));
        assertEquals(null, queryString("SELECT PL_AFORM_SAVE_DATE FROM PLANNING WHERE PL_NO = " + SESSION_REFUSED));
    }

    @Test
    public void j73SubmitAForm() throws Exception {
        AFormService admin = aForms(asAdmin());
        SampleSheetService samples = (SampleSheetService) ServiceLocator.getInstance().getService(asAdmin(), SampleSheetServiceHome.class);
        SampleSheetVO s1 = samples.createSample(sample(PP1, "AFS3"));
        // scientist 1 has a valid training, scientist 2 an expired one: only 1 becomes a session participant
        ExpSessionTempParticipantVO[] users = { participant(SESSION_SUBMIT, PP1, PP1, SC1, 40), participant(SESSION_SUBMIT, PP1, PP2, SC2, 40) };
        // Only one participant is reimbursed, since the session allows one.
        users[0].setReimbursed(Boolean.TRUE);
        admin.save(loadSession(SESSION_SUBMIT), users, null, environment(SESSION_SUBMIT), new SampleSheetVO[] { s1 });
        // Counted after the save, so the increase checked below comes from submit alone.
        int mails = mailsTo("af1@lab.example");

        admin.submit(loadSession(SESSION_SUBMIT));

        ExpSessionVO submitted = loadSession(SESSION_SUBMIT);
        assertEquals(Boolean.TRUE, submitted.getFormASubmitted());
        assertNotNull(submitted.getLastSubmissionDate());
        ExpSessionParticipantService participants = (ExpSessionParticipantService) ServiceLocator.getInstance().getService(asAdmin(), ExpSessionParticipantServiceHome.class);
        // The single expected row shows that the PP2 participant, whose training has expired, is
        // not carried over by submit.
        ExpSessionParticipantVO[] kept = participants.findExpSessionParticipantByExpSession(SESSION_SUBMIT, false, false, false);
        assertEquals(1, kept.length);
        assertEquals(Long.valueOf(PP1), kept[0].getProposalParticipantPk());
        // Samples and environment are checked in the submitted tables rather than in their TEMP
        // counterparts.
        assertEquals(1, count("SELECT COUNT(*) FROM SAMPLE_PLANNING WHERE SMPL_PL_NO = " + SESSION_SUBMIT));
        assertEquals(1, count("SELECT COUNT(*) FROM PLANNING_ENVIRONMENT WHERE PLEN_PL_NO = " + SESSION_SUBMIT));
        assertTrue("the user is mailed", mailsTo("af1@lab.example") > mails);
    }

    @Test
    public void j73SubmitRefusedWithoutValidTraining() throws Exception {
        AFormService admin = aForms(asAdmin());
        // scientist 2's training is three years old, scientist 3 has none
        ExpSessionTempParticipantVO[] users = { participant(SESSION_SUBMIT_BAD, PP1, PP2, SC2, 40), participant(SESSION_SUBMIT_BAD, PP1, PP3, SC3, 40) };
        SampleSheetService samples = (SampleSheetService) ServiceLocator.getInstance().getService(asAdmin(), SampleSheetServiceHome.class);
        // This save succeeds as admin even though neither participant has a valid training; only
        // submit refuses them.
        admin.save(loadSession(SESSION_SUBMIT_BAD), users, null, environment(SESSION_SUBMIT_BAD),
                new SampleSheetVO[] { samples.createSample(sample(PP1, "AFS4")) });
        // the embedded container keeps the last login of the thread: load first, then log in
        ExpSessionVO session = loadSession(SESSION_SUBMIT_BAD);
        try {
            aForms(asUser()).submit(session);
            fail("scientist 2 submitted");
        } catch (AccessDeniedException expected) {
            // not his proposal
        }
        try {
            // As admin the access check passes, so the refusal comes from the safety-training
            // rule.
            aForms(asAdmin()).submit(session);
            fail("submitted without any valid safety training");
        } catch (BusinessException expected) {
            assertEquals("safetyTraining", expected.getRule());
        }
        // Comparing with Boolean.TRUE treats both null and FALSE as not submitted.
        assertFalse(Boolean.TRUE.equals(loadSession(SESSION_SUBMIT_BAD).getFormASubmitted()));
        // No submitted participant row may exist, so the refused submit wrote nothing.
        assertEquals(0, count("SELECT COUNT(*) FROM PROPOSCVISITSUBMIT WHERE PROPOSCVISITSUBMIT_PL_NO = " + SESSION_SUBMIT_BAD));
    }

    @Test
    public void j74CheckAFormRules() throws Exception {
        // Loaded before the service is obtained under asUser, following the login note in
        // j73SubmitRefusedWithoutValidTraining.
        ExpSessionVO session = loadSession(SESSION_EMPTY);
        AFormService service = aForms(asUser());
        ExpSessionTempParticipantVO one = participant(SESSION_EMPTY, PP1, PP1, SC1, 40);
        ExpSessionTempParticipantVO two = participant(SESSION_EMPTY, PP1, PP2, SC2, 40);
        ExpSessionTempParticipantVO[] users = { one, two };
        assertTrue(service.isUsersDefined(session, users));
        assertFalse(service.isUsersDefined(session, new ExpSessionTempParticipantVO[0]));
        assertTrue(service.isAllUsersHaveDates(session, users));
        assertTrue(service.isMaxUserReimbursedValid(session, users));
        assertTrue(service.isEnvironmentOk(session, environment(SESSION_EMPTY)));
        // nothing stored for this session and the category requires sample sheets
        assertFalse(service.isSamplesValid(session));
        // This passes although isSamplesValid was false just above: checkAllRules is given a
        // sample array, even one holding a blank sheet, while isSamplesValid reads what is stored.
        service.checkAllRules(session, users, new SampleSheetVO[] { new SampleSheetVO() }, environment(SESSION_EMPTY));

        two.setDeparture(null);
        assertFalse(service.isAllUsersHaveDates(session, users));
        // a remote user needs no dates
        two.setRemoteUser(Boolean.TRUE);
        assertTrue(service.isAllUsersHaveDates(session, users));
        // the session allows one reimbursed participant
        one.setReimbursed(Boolean.TRUE);
        assertTrue(service.isMaxUserReimbursedValid(session, users));
        two.setReimbursed(Boolean.TRUE);
        // Two reimbursed participants against the limit of one set by insertSession.
        assertFalse(service.isMaxUserReimbursedValid(session, users));
        ExpSessionEnvironmentVO env = environment(SESSION_EMPTY);
        // A wavelength of a single space must fail, not only an empty one.
        env.setLaserWavelength(" ");
        assertFalse(service.isEnvironmentOk(session, env));
        try {
            service.checkAllRules(new ExpSessionVO(), users, null, env);
            fail("a session without key was checked");
        } catch (java.rmi.RemoteException expected) {
            // the key is required (IllegalArgumentException in the bean)
        }
    }

    /** Each rule of checkAllRules refuses on its own: the first broken rule is named. */
    @Test
    public void j74EachRuleRefuses() throws Exception {
        AFormService service = aForms(asAdmin());
        ExpSessionVO session = loadSession(SESSION_EMPTY);
        // One blank sheet passes the samples rule in every call except the one that passes null.
        SampleSheetVO[] samples = { new SampleSheetVO() };
        ExpSessionTempParticipantVO valid = participant(SESSION_EMPTY, PP1, PP1, SC1, 40);
        ExpSessionTempParticipantVO expired = participant(SESSION_EMPTY, PP1, PP2, SC2, 40);
        ExpSessionTempParticipantVO reimbursed = participant(SESSION_EMPTY, PP1, PP3, SC3, 40);
        reimbursed.setReimbursed(Boolean.TRUE);
        // noDates and noProposalParticipant reuse PP2 with one field cleared each, so each breaks
        // a single rule.
        ExpSessionTempParticipantVO noDates = participant(SESSION_EMPTY, PP1, PP2, SC2, 40);
        noDates.setArrival(null);
        ExpSessionTempParticipantVO noProposalParticipant = participant(SESSION_EMPTY, PP1, PP2, SC2, 40);
        noProposalParticipant.setProposalParticipantPk(null);
        // Both the participant's key and its proposal participant's key are cleared, so neither
        // can identify the participant.
        noProposalParticipant.getProposalParticipantVO().setPk(null);
        ExpSessionEnvironmentVO animals = environment(SESSION_EMPTY);
        animals.setNeedsAnimalFacility(Boolean.TRUE);

        // Each call breaks exactly one rule and keeps the others met; the valid participant keeps
        // the safety-training rule satisfied wherever it is included. Here the same reimbursed
        // participant is listed twice to exceed the limit of one.
        assertRefused(service, "reimbursedUsers", session, new ExpSessionTempParticipantVO[] { valid, reimbursed, reimbursed }, samples, environment(SESSION_EMPTY));
        assertRefused(service, "allUsersHaveDates", session, new ExpSessionTempParticipantVO[] { valid, noDates }, samples, environment(SESSION_EMPTY));
        assertRefused(service, "usersDefined", session, new ExpSessionTempParticipantVO[0], samples, environment(SESSION_EMPTY));
        assertRefused(service, "usersDefined", session, new ExpSessionTempParticipantVO[] { valid, noProposalParticipant }, samples, environment(SESSION_EMPTY));
        assertRefused(service, "samples", session, new ExpSessionTempParticipantVO[] { valid }, null, environment(SESSION_EMPTY));
        // expired alone fails the safety-training rule, while the final call shows that expired
        // alongside valid passes.
        assertRefused(service, "safetyTraining", session, new ExpSessionTempParticipantVO[] { expired }, samples, environment(SESSION_EMPTY));
        assertRefused(service, "environment", session, new ExpSessionTempParticipantVO[] { valid }, samples, null);
        assertRefused(service, "bmfsgFormSubmitted", session, new ExpSessionTempParticipantVO[] { valid }, samples, animals);

        // the animal facility passes once the proposal's BMF/SGF form is submitted
        execute("INSERT INTO BMFSGFORM (BMFSGF_NO, BMFSGF_PROPOS_NO, BMFSGF_STATE) VALUES (" + (BASE + 1) + ", " + (BASE + 1) + ", 'OpenStep1')");
        // A form in state OpenStep1 still refuses, so it is the form's state, not the row's
        // presence, that decides.
        assertRefused(service, "bmfsgFormSubmitted", session, new ExpSessionTempParticipantVO[] { valid }, samples, animals);
        execute("UPDATE BMFSGFORM SET BMFSGF_STATE = 'FinalStep1' WHERE BMFSGF_NO = " + (BASE + 1));
        // The form row is left in place after the test; this call also shows that one valid
        // training among the participants is enough.
        service.checkAllRules(session, new ExpSessionTempParticipantVO[] { valid, expired }, samples, animals);
    }

    /**
     * Only a BusinessException naming the expected rule passes; any other exception propagates and
     * fails the test.
     */
    static void assertRefused(AFormService service, String rule, ExpSessionVO session, ExpSessionTempParticipantVO[] users,
            SampleSheetVO[] samples, ExpSessionEnvironmentVO env) throws Exception {
        try {
            service.checkAllRules(session, users, samples, env);
            fail("rule " + rule + " passed");
        } catch (BusinessException expected) {
            assertEquals(rule, expected.getRule());
        }
    }

    @Test
    public void j74SamplesRuleReadsStoredTemporarySamples() throws Exception {
        AFormService admin = aForms(asAdmin());
        SampleSheetService samples = (SampleSheetService) ServiceLocator.getInstance().getService(asAdmin(), SampleSheetServiceHome.class);
        // With the category requiring sheets and nothing stored for this session, the rule fails.
        assertFalse(admin.isSamplesValid(loadSession(SESSION_SAMPLES)));
        admin.save(loadSession(SESSION_SAMPLES), new ExpSessionTempParticipantVO[] { participant(SESSION_SAMPLES, PP1, PP1, SC1, 40) }, null,
                environment(SESSION_SAMPLES), new SampleSheetVO[] { samples.createSample(sample(PP1, "AFS5")) });
        // The same session now passes, because the rule reads the temporary sample stored by the
        // save.
        assertTrue(admin.isSamplesValid(loadSession(SESSION_SAMPLES)));
        // no samples pass when the proposal's category does not require sample sheets
        execute("UPDATE CATEGORIE SET CATEG_SAMPLE_REQUIRED = 'N' WHERE CATEG_NO = " + (BASE + 1));
        try {
            assertTrue(aForms(asAdmin()).isSamplesValid(loadSession(SESSION_EMPTY)));
        } finally {
            // Restored in finally because the category is shared by every fixture session, and
            // j74CheckAFormRules expects samples to be required, whatever order the tests run in.
            execute("UPDATE CATEGORIE SET CATEG_SAMPLE_REQUIRED = 'Y' WHERE CATEG_NO = " + (BASE + 1));
        }
    }

    /** The session search that runs through EJBAccessTemplate: invited sessions of a run, optionally only submitted ones. */
    @Test
    public void j59FindLightSessionsForRunThroughTemplate() throws Exception {
        // Keys 96621 to 96623 stay in BASE's hundred so that mine can pick them out of the run's
        // results.
        long run = BASE + 1, invitedSubmitted = BASE + 21, invited = BASE + 22, notInvited = BASE + 23;
        // The run spans 1990 to 2020 days ahead, so sessions starting 2000 days ahead fall inside
        // it.
        execute("INSERT INTO SCHEDULE.RUN_TYPE (RUN_NO, RUN_CODE, RUN_YEAR, STARTDATE, ENDDATE) VALUES (" + run + ", 'AF/RUN', 2032, SYSDATE + 1990, SYSDATE + 2020)");
        for (long pk = invitedSubmitted; pk <= notInvited; pk++) {
            insertSession(pk, BASE + 1, 2000);
        }
        // 96621 is invited and submitted, 96622 only invited, 96623 only submitted; neither search
        // below may return 96623, since it was not invited.
        execute("UPDATE PLANNING SET PL_INVITATION_SENT_DATE = SYSDATE WHERE PL_NO IN (" + invitedSubmitted + ", " + invited + ")",
                "UPDATE PLANNING SET PL_AFORM_SUBMISSION_DATE = SYSDATE WHERE PL_NO IN (" + invitedSubmitted + ", " + notInvited + ")");
        ExpSessionService sessions = (ExpSessionService) ServiceLocator.getInstance().getService(asUser(), ExpSessionServiceHome.class);

        // With false every invited session is expected; with true only the invited sessions that
        // were also submitted.
        assertEquals("[" + invitedSubmitted + ", " + invited + "]", mine(sessions.findLightSessionsForRun2(run, false)));
        assertEquals("[" + invitedSubmitted + "]", mine(sessions.findLightSessionsForRun2(run, true)));
        // an unknown run gives an empty array, not null
        assertEquals(0, sessions.findLightSessionsForRun2(BASE + 99, false).length);
    }

    /** The keys of this class's sessions among the found ones, sorted. */
    static String mine(ExpSessionVO[] found) {
        // TreeSet sorts the keys, so the expected strings do not depend on the search's order;
        // toString gives, for example, [96621, 96622].
        java.util.TreeSet<Long> pks = new java.util.TreeSet<Long>();
        for (ExpSessionVO vo : found) {
            // Integer division keeps keys in BASE's hundred: 96621 / 100 = 966 = 96600 / 100, so
            // any other session returned for the run is ignored.
            if (vo.getPk() / 100 == BASE / 100) pks.add(vo.getPk());
        }
        return pks.toString();
    }
}
