/*
 * Tests the temporary (A-form) participant, session participant and session environment services
 * against base data inserted once: a proposal with three participants and scientists from
 * AFormJobsTest.insertProposalWithSession, and one session per test. Each test works on its own
 * session key, so the row counts and finder results of one test do not include another test's
 * rows. Results are checked both through the services' finders and through direct SQL with count
 * and queryString. Services are fetched again after a call made as scientist 2, because the
 * container keeps the thread's last login.
 */
package fr.bridavo.smis.test;

import static fr.bridavo.smis.test.AFormJobsTest.DAY;
import static fr.bridavo.smis.test.AFormJobsTest.insertSession;
import static fr.bridavo.smis.test.AFormJobsTest.loadSession;
import static fr.bridavo.smis.test.AFormJobsTest.participant;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bridavo.smis.ejb.AccessDeniedException;
import fr.bridavo.smis.ejb.ExpSessionEnvironmentService;
import fr.bridavo.smis.ejb.ExpSessionEnvironmentServiceHome;
import fr.bridavo.smis.ejb.ExpSessionParticipantService;
import fr.bridavo.smis.ejb.ExpSessionParticipantServiceHome;
import fr.bridavo.smis.ejb.ExpSessionTempEnvironmentService;
import fr.bridavo.smis.ejb.ExpSessionTempEnvironmentServiceHome;
import fr.bridavo.smis.ejb.ExpSessionTempParticipantService;
import fr.bridavo.smis.ejb.ExpSessionTempParticipantServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ParticipantAndScientistVO;

import java.util.Date;
import java.util.Properties;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J75-J79: temporary (A-form) participants and their submission with the safety-training check,
 * session participants, the site-entrance stay, access cards, session environments. A proposal
 * with three participants and sessions are inserted once (keys 967xx, see
 * AFormJobsTest.insertProposalWithSession).
 */
public class SessionParticipantJobsTest extends ContainerTestSupport {

    /**
     * BASE + 1 serves at once as the proposal key, the first proposal-participant key and the
     * first scientist key. These constants are expected to match the keys inserted by
     * insertProposalWithSession(BASE, "SP").
     */
    static final long BASE = 96700L;
    static final long PROPOSAL = BASE + 1, PP1 = BASE + 1, PP2 = BASE + 2, PP3 = BASE + 3, SC1 = BASE + 1, SC2 = BASE + 2, SC3 = BASE + 3;
    /**
     * The six session keys run from 96711 to 96716 without gaps, because the setup loop inserts
     * every key from S_TEMP to S_ENV; a new session constant has to stay inside that range to be
     * inserted.
     */
    static final long S_TEMP = BASE + 11, S_SUBMIT = BASE + 12, S_PART = BASE + 13, S_STAY = BASE + 14, S_CARD = BASE + 15, S_ENV = BASE + 16;

    @BeforeClass
    public static void insertBaseData() throws Exception {
        // The container is started before any data is inserted, because the inserts go through it.
        bootContainer();
        AFormJobsTest.insertProposalWithSession(BASE, "SP");
        for (long pk = S_TEMP; pk <= S_ENV; pk++) {
            insertSession(pk, BASE + 1, 50);
        }
    }

    static ExpSessionTempParticipantService temps(Properties login) throws Exception {
        return (ExpSessionTempParticipantService) ServiceLocator.getInstance().getService(login, ExpSessionTempParticipantServiceHome.class);
    }

    static ExpSessionParticipantService participants(Properties login) throws Exception {
        return (ExpSessionParticipantService) ServiceLocator.getInstance().getService(login, ExpSessionParticipantServiceHome.class);
    }

    /**
     * Arrival is arrivalDays days from now and departure three days later. For example, 50 gives a
     * stay from day 50 to day 53, the period that j76's period finder is tested against.
     */
    static ExpSessionParticipantVO sessionParticipant(long sessionPk, long pp, int arrivalDays) {
        ExpSessionParticipantVO vo = new ExpSessionParticipantVO();
        vo.setExpSessionPk(sessionPk);
        vo.setProposalParticipantPk(pp);
        vo.setArrival(new Date(System.currentTimeMillis() + arrivalDays * DAY));
        vo.setDeparture(new Date(System.currentTimeMillis() + (arrivalDays + 3) * DAY));
        return vo;
    }

    @Test
    public void j75TempParticipants() throws Exception {
        ExpSessionTempParticipantVO one = participant(S_TEMP, PROPOSAL, PP1, SC1, 50);
        ExpSessionTempParticipantVO two = participant(S_TEMP, PROPOSAL, PP2, SC2, 50);
        ExpSessionTempParticipantService admin = temps(asAdmin());
        one = admin.createExpSessionTempParticipant(one);
        two = admin.createOrUpdate(two);
        assertNotNull(one.getPk());
        assertEquals(2, count("SELECT COUNT(*) FROM PROPOSCVISIT WHERE PROPOSCVISIT_EFFACE IS NULL AND PROPOSCVISIT_PL_NO = " + S_TEMP));

        one.setReimbursed(Boolean.TRUE);
        admin.createOrUpdate(one);
        // Reimbursed TRUE is stored as the string "1" in PROPOSCVISIT_REIMBURSED.
        assertEquals("1", queryString("SELECT PROPOSCVISIT_REIMBURSED FROM PROPOSCVISIT WHERE PROPOSCVISIT_NO = " + one.getPk()));
        // a departure before the arrival is refused
        two.setDeparture(new Date(two.getArrival().getTime() - DAY));
        try {
            admin.updateExpSessionTempParticipant(two);
            fail("departure before arrival stored");
        } catch (fr.bridavo.smis.vos.VOValidateException expected) {
            // checked by the value object
        }
        try {
            temps(asUser()).removeExpSessionTempParticipant(one.getPk());
            fail("scientist 2 removed a participant of a proposal he is not in");
        } catch (AccessDeniedException expected) {
            // refused
        }
        admin = temps(asAdmin()); // the embedded container keeps the thread's last login
        admin.removeExpSessionTempParticipant(one.getPk());
        try {
            admin.removeExpSessionTempParticipant(one.getPk());
            fail("removed twice");
        } catch (RemoveException expected) {
            // gone
        }
        // Participant one is already gone, so this call clears participant two, and the count
        // returns to 0.
        admin.removeAllTempParticipantsForExpSession(S_TEMP);
        assertEquals(0, count("SELECT COUNT(*) FROM PROPOSCVISIT WHERE PROPOSCVISIT_EFFACE IS NULL AND PROPOSCVISIT_PL_NO = " + S_TEMP));
    }

    /** Only participants whose safety training is valid on their departure (12 months) and whose certificate is validated are submitted. */
    @Test
    public void j75SubmitKeepsOnlyValidTraining() throws Exception {
        ExpSessionTempParticipantService admin = temps(asAdmin());
        ExpSessionTempParticipantVO valid = admin.createExpSessionTempParticipant(participant(S_SUBMIT, PROPOSAL, PP1, SC1, 50));
        admin.createExpSessionTempParticipant(participant(S_SUBMIT, PROPOSAL, PP2, SC2, 50)); // training 3 years old
        admin.createExpSessionTempParticipant(participant(S_SUBMIT, PROPOSAL, PP3, SC3, 50)); // no training
        ExpSessionVO session = loadSession(S_SUBMIT);
        admin = temps(asAdmin());
        // The session is loaded first, and only the participants that pass the training check
        // become session participants.
        admin.submitTempParticipantsForAForm(session);
        ExpSessionParticipantVO[] submitted = participants(asAdmin()).findExpSessionParticipantByExpSession(S_SUBMIT, false, false, false);
        assertEquals(1, submitted.length);
        assertEquals(Long.valueOf(PP1), submitted[0].getProposalParticipantPk());

        // the training (30 days old) is no longer valid on a departure in 400 days: the participant goes
        valid = admin.findExpSessionTempParticipantByPk(valid.getPk(), true, false);
        valid.setDeparture(new Date(System.currentTimeMillis() + 400 * DAY));
        admin.updateExpSessionTempParticipant(valid);
        session = loadSession(S_SUBMIT);
        temps(asAdmin()).submitTempParticipantsForAForm(session);
        // The second submit leaves none, so the participant submitted the first time is not kept
        // once he fails the check.
        assertEquals(0, participants(asAdmin()).findExpSessionParticipantByExpSession(S_SUBMIT, false, false, false).length);
    }

    @Test
    public void j76SessionParticipants() throws Exception {
        ExpSessionParticipantService admin = participants(asAdmin());
        ExpSessionParticipantVO one = admin.createExpSessionParticipant(sessionParticipant(S_PART, PP1, 50));
        ExpSessionParticipantVO two = admin.createExpSessionParticipant(sessionParticipant(S_PART, PP2, 50));
        assertEquals(2, admin.findExpSessionParticipantByExpSession(S_PART, false, false, false).length);
        // Finding by session and scientist SC2 returns participant two, tying proposal participant
        // PP2 to scientist SC2.
        assertEquals(two.getPk(), admin.findByExpSessionAndScientist(S_PART, SC2, false, false, false).getPk());
        // the stay (days 50 to 53) must cover the whole period asked for
        assertEquals(1, admin.findExpSessionParticipantByPeriodAndScientist(SC1, new Date(System.currentTimeMillis() + 51 * DAY),
                new Date(System.currentTimeMillis() + 52 * DAY), false, false, false).length);
        // This period starts today, before the day-50 arrival, so the stay does not cover it and
        // nothing is found.
        assertEquals(0, admin.findExpSessionParticipantByPeriodAndScientist(SC1, new Date(), new Date(System.currentTimeMillis() + 52 * DAY),
                false, false, false).length);

        one.setBadgeNumber("SPB-1");
        admin.updateExpSessionParticipant(one);
        // The badge finder returns an array; the first entry is expected to be participant one,
        // whose badge was just set.
        assertEquals(one.getPk(), admin.findExpSessionParticipantBySafetyBadge("SPB-1", false, false, false)[0].getPk());
        try {
            participants(asUser()).updateExpSessionParticipant(two);
            fail("scientist 2 changed a participant of a proposal he is not in");
        } catch (AccessDeniedException expected) {
            // refused
        }
        admin = participants(asAdmin()); // the embedded container keeps the thread's last login
        try {
            admin.removeExpSessionParticipant(BASE + 99);
            fail("unknown participant removed");
        } catch (RemoveException expected) {
            // not found
        }
        admin.removeAllParticipantsForExpSession(S_PART);
        assertEquals(0, admin.findExpSessionParticipantByExpSession(S_PART, false, false, false).length);
    }

    @Test
    public void j77RegisterStayAtSiteEntrance() throws Exception {
        ExpSessionParticipantService admin = participants(asAdmin());
        ExpSessionParticipantVO one = admin.createExpSessionParticipant(sessionParticipant(S_STAY, PP1, 55));
        ExpSessionParticipantVO two = admin.createExpSessionParticipant(sessionParticipant(S_STAY, PP2, 56));
        Long stay1 = admin.insertIllDb(one.getPk());
        Long stay2 = admin.insertIllDb(two.getPk());
        // Each insertIllDb call returns a new positive stay key, and the second is larger than the
        // first.
        assertTrue(stay1 > 0 && stay2 > stay1);
        // The expected line joins name, first name, creator, origin, nationality and comments with
        // '|', in the order of the SELECT; the values come from the base data for PP1.
        assertEquals("SPONE|Ann|AFORM|AFORM|XSP|MX-96700",
                queryString("SELECT STAY_LAST_NAME || '|' || STAY_FIRST_NAME || '|' || STAY_CREATOR || '|' || STAY_ORIGIN || '|' || STAY_NATIONALITY || '|' || STAY_COMMENTS FROM SITE.STAY WHERE STAY_NO = " + stay1));
        // errors are reported by the value, never thrown: unknown participant 0, refused by the routine -10
        assertEquals(Long.valueOf(0), admin.insertIllDb(BASE + 99));
        ExpSessionParticipantVO noBirthDate = admin.createExpSessionParticipant(sessionParticipant(S_STAY, PP3, 57));
        assertEquals(Long.valueOf(-10), admin.insertIllDb(noBirthDate.getPk()));
    }

    @Test
    public void j78AccessCardList() throws Exception {
        ExpSessionParticipantService admin = participants(asAdmin());
        ExpSessionParticipantVO early = sessionParticipant(S_CARD, PP1, 50);
        early.setCcardDetail("SPC-1");
        // Two participants share card SPC-1 with arrivals on days 50 and 52, and a third holds
        // SPC-2 on day 51.
        early = admin.createExpSessionParticipant(early);
        ExpSessionParticipantVO late = sessionParticipant(S_CARD, PP2, 52);
        late.setCcardDetail("SPC-1");
        late = admin.createExpSessionParticipant(late);
        ExpSessionParticipantVO other = sessionParticipant(S_CARD, PP3, 51);
        other.setCcardDetail("SPC-2");
        other = admin.createExpSessionParticipant(other);

        // one row per card: the latest arrival
        assertEquals("SPC-1=" + late.getPk() + " SPC-2=" + other.getPk() + " ", cards(admin.findAllCcards(), false));
        // by date: latest arrival first
        assertEquals("SPC-1=" + late.getPk() + " SPC-2=" + other.getPk() + " ", cards(admin.findAllCcardsByDate(), true));
    }

    /** This class's cards as "card=participant ", sorted by card unless keepOrder. */
    static String cards(ParticipantAndScientistVO[] found, boolean keepOrder) {
        // Only cards starting with "SPC-" are kept, which drops card rows from other data in the
        // shared database. Each entry ends in a space, hence the trailing space in the expected
        // strings.
        java.util.List<String> l = new java.util.ArrayList<String>();
        for (ParticipantAndScientistVO vo : found) {
            if (vo.getCcardDetail() != null && vo.getCcardDetail().startsWith("SPC-")) l.add(vo.getCcardDetail() + "=" + vo.getPk() + " ");
        }
        if (!keepOrder) java.util.Collections.sort(l);
        StringBuilder b = new StringBuilder();
        for (String s : l) b.append(s);
        return b.toString();
    }

    @Test
    public void j79SessionEnvironments() throws Exception {
        ExpSessionEnvironmentService finals = (ExpSessionEnvironmentService) ServiceLocator.getInstance().getService(asAdmin(), ExpSessionEnvironmentServiceHome.class);
        ExpSessionTempEnvironmentService temps = (ExpSessionTempEnvironmentService) ServiceLocator.getInstance().getService(asAdmin(), ExpSessionTempEnvironmentServiceHome.class);
        ExpSessionEnvironmentVO temp = AFormJobsTest.environment(S_ENV);
        temp.setNeedsDryIce(Boolean.TRUE);
        temp.setDryIceWeight("5 kg");
        // The temporary environment is created through its own service, and the final one for the
        // same session through the other; each is then read back separately.
        temp = temps.create(temp);
        ExpSessionEnvironmentVO fin = finals.createExpSessionEnvironment(AFormJobsTest.environment(S_ENV));
        assertEquals(temp.getPk(), temps.findExpSessionTempEnvironmentByExpSession(S_ENV, false).getPk());
        assertEquals("5 kg", temps.findExpSessionTempEnvironmentByPk(temp.getPk(), false).getDryIceWeight());

        fin.setNeedsLaser(Boolean.FALSE);
        fin.setDeuteriumPresent(Boolean.TRUE);
        fin.setDeuteriumVolume("2 l");
        finals.updateExpSessionEnvironment(fin);
        ExpSessionEnvironmentVO read = finals.findExpSessionEnvironmentByExpSession(S_ENV, false);
        assertEquals(Boolean.FALSE, read.getNeedsLaser());
        assertEquals("2 l", read.getDeuteriumVolume());
        // The wavelength was never set in this test, so it comes from AFormJobsTest.environment.
        // The final environment's update left the temporary one unchanged.
        assertEquals("532 nm", temps.findExpSessionTempEnvironmentByExpSession(S_ENV, false).getLaserWavelength());

        ExpSessionEnvironmentVO noSession = AFormJobsTest.environment(S_ENV);
        noSession.setExpSessionPk(null);
        try {
            finals.createExpSessionEnvironment(noSession);
            fail("environment without session stored");
        } catch (fr.bridavo.smis.vos.VOValidateException expected) {
            // the session is required
        }
        finals.removeExpSessionEnvironment(fin.getPk());
        // Both environments are removed. The final one is then no longer found, and the SQL count
        // shows no temporary row for the session with PLTEN_EFFACE null.
        temps.remove(temp.getPk());
        try {
            finals.findExpSessionEnvironmentByExpSession(S_ENV, false);
            fail("removed environment found");
        } catch (FinderException expected) {
            // gone
        }
        assertEquals(0, count("SELECT COUNT(*) FROM PLANNING_TEMPENVIRONMENT WHERE PLTEN_PL_NO = " + S_ENV + " AND PLTEN_EFFACE IS NULL"));
    }
}
