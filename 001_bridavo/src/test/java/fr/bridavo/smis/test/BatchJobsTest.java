/*
 * Integration tests for the batch jobs of BatchService, run in the embedded container that
 * ContainerTestSupport boots. A class-level setup inserts every row the jobs read through plain
 * JDBC, using the fixed 959xx keys. Each test fetches the service signed in as administrator and
 * calls one job. It then checks three things: the text report the job returns, the mails captured
 * by the GreenMail server of MailServerStandIn (found through mailsTo), and stamps the job writes
 * back into PLANNING. Mails and rows persist for the JVM, so the counts assume no other test sends
 * the same subjects. The last test listens to a logger instead, because its job finishes on
 * another thread.
 */
package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.bridavo.smis.ejb.BatchService;
import fr.bridavo.smis.ejb.BatchServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMailUtil;

import stubs.mail.MailServerStandIn;

/**
 * J96-J100 batch jobs (BMF/SGF and shiftwork reminders, feedback request, safety-training
 * reminders, data-warehouse refresh) and the EJB3 rules they rest on (SystemConfig switches,
 * training validity). Keys 959xx from 95921, codes MB/MXMB, addresses mb*.
 */
public class BatchJobsTest extends ContainerTestSupport {

    /**
     * Primary keys of the seeded rows, reused in the SQL below and in the strings the tests
     * expect, so a key changed here changes both sides together.
     */
    static final long EXPERT = 95921, PROP_BMF = 95923, FORM_OPEN = 95924, FORM_FINAL = 95926;
    static final long BEAMLINE = 95932, PROP_MX = 95934, MP = 95935, SESSION_MX = 95938, SESSION_OLD = 95939, LC = 95941;
    static final long PROP_IX = 95952, SESSION_IX = 95954;
    static final long STAFF_A = 95962, STAFF_D = 95967;

    /**
     * Six quoted times spliced into the INSTRUMENT insert, filling the three shift start columns
     * and then the three end columns in that order. They give shift 1 as 08:00–16:00, shift 2 as
     * 16:00–00:00 and shift 3 as 00:00–08:00.
     */
    private static final String SHIFT_TIMES = "'08:00', '16:00', '00:00', '16:00', '00:00', '08:00'";

    @BeforeClass
    public static void insertBaseData() throws Exception {
        // The inserts below need the data source, so the container must be up first. bootContainer
        // returns at once if an earlier class already booted it, so calling it again is harmless.
        bootContainer();
        // All statements run in order on one connection. Dates are relative to TRUNC(SYSDATE), so
        // every reminder window holds on whatever day the tests run. For example, SESSION_MX runs
        // from 08:00 four days ago to 08:00 three days ago (8 / 24 of a day adds eight hours),
        // while SESSION_OLD ended twenty days ago. The staff refresher of STAFF_D is dated
        // ADD_MONTHS(today + 0.9999, -12), which is 23:59:51 on this day a year ago, so its
        // twelve-month validity ends tonight.
        execute(
            // J96: an open and a final BMF/SGF form of proposal MB-1, expert scientist 95921
            "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_TITRE, SC_BIT, SC_DATE_CREAT) VALUES (" + EXPERT + ", 'MBEXPERT', 'Eve', 'Dr', 'mbexpert@localhost', SYSDATE)",
            "INSERT INTO CATEGORIE (CATEG_NO, CATEG_CODE, CATEG_LIB, CATEG_PUBLIC) VALUES (95922, 'MB', 'MB category', 'Y')",
            "INSERT INTO PROPOSAL (PROPOS_NO, PROPOS_CATEG_NO, PROPOS_CATEG_CODE, PROPOS_CATEG_CPT, PROPOS_NO_RES, PROPOS_NO_CON, PROPOS_TIT1, PROPOS_YEAR, PROPOS_MOIS) VALUES (" + PROP_BMF + ", 95922, 'MB', 1, 1, 1, 'MB animals', 2026, 9)",
            "INSERT INTO BMFSGFORM (BMFSGF_NO, BMFSGF_PROPOS_NO, BMFSGF_STATE, BMFSGF_ONLINE_FROM, BMFSGF_ONLINE_TO) VALUES (" + FORM_OPEN + ", " + PROP_BMF + ", 'OpenStep2', TRUNC(SYSDATE) + 10, TRUNC(SYSDATE) + 20)",
            "INSERT INTO BMFSGFORMSC (BMFSGFSC_NO, BMFSGFSC_BMFSGF_NO, BMFSGFSC_SC_MAT, BMFSGFSC_EXPERT) VALUES (95925, " + FORM_OPEN + ", " + EXPERT + ", 'Y')",
            "INSERT INTO BMFSGFORM (BMFSGF_NO, BMFSGF_PROPOS_NO, BMFSGF_STATE, BMFSGF_ONLINE_FROM, BMFSGF_ONLINE_TO) VALUES (" + FORM_FINAL + ", " + PROP_BMF + ", 'FinalStep2', TRUNC(SYSDATE) + 5, TRUNC(SYSDATE) + 8)",
            "INSERT INTO BMFSGFORMSC (BMFSGFSC_NO, BMFSGFSC_BMFSGF_NO, BMFSGFSC_SC_MAT, BMFSGFSC_EXPERT) VALUES (95927, " + FORM_FINAL + ", " + EXPERT + ", 'Y')",
            // J97: beamline ID59 (responsible in list I59), proposal MXMB-1 of MP, sessions ended 3 and 20 days ago with local contact LC
            "INSERT INTO TYPEINSTR (TYPEINSTR_NO, TYPEINSTR_CODE, TYPEINSTR_LIB) VALUES (95931, 'MBT', 'MB public beamlines')",
            "INSERT INTO INSTRUMENT (INSTR_NO, INSTR_NOM, INSTR_LIB, INSTR_START_TIME_SHIFT1, INSTR_START_TIME_SHIFT2, INSTR_START_TIME_SHIFT3, INSTR_END_TIME_SHIFT1, INSTR_END_TIME_SHIFT2, INSTR_END_TIME_SHIFT3, INSTR_TYPE_NO) VALUES (" + BEAMLINE + ", 'ID59', 'MB beamline', " + SHIFT_TIMES + ", 95931)",
            "INSERT INTO CATEGORIE (CATEG_NO, CATEG_CODE, CATEG_LIB, CATEG_PUBLIC) VALUES (95933, 'MXMB', 'MB structural biology', 'Y')",
            "INSERT INTO ORIGINE (ORIGINE_CODE, ISO_CODE, ORIGINE_NOM) VALUES ('MB', 'MB', 'MB COUNTRY')",
            "INSERT INTO LABORATOIRE (LABO_NO, LABO_NOM, LABO_PAYS_CODE, LAB_AD_COUNTRY, LAB_AD_CITY) VALUES (95936, 'MB LABORATORY', 'MB', 'MB', 'MB CITY')",
            "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_EMP_NO, SC_DATE_CREAT) VALUES (" + MP + ", 'MBMAIN', 'Max', 'mbmp@localhost', 95936, SYSDATE)",
            "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_DATE_CREAT) VALUES (" + LC + ", 'MBLOCAL', 'Lea', 'mblc@localhost', SYSDATE)",
            "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_DATE_CREAT) VALUES (95945, 'MBRESP', 'Rob', 'mbresp@localhost', SYSDATE)",
            "INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT) VALUES (95943, 'I59', 'ID59 responsibles', 1)",
            "INSERT INTO LISTSC (LISTSC_NO, LISTSC_LIST_NO, LISTSC_SC_MAT) VALUES (95944, 95943, 95945)",
            // and its shift work responsible in list BLRID59
            "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_DATE_CREAT) VALUES (95947, 'MBSHIFT', 'Sam', 'mbshift@localhost', SYSDATE)",
            "INSERT INTO LIST (LIST_NO, LIST_CODE, LIST_LIB, LIST_SC_MAT) VALUES (95948, 'BLRID59', 'ID59 shift work responsibles', 1)",
            "INSERT INTO LISTSC (LISTSC_NO, LISTSC_LIST_NO, LISTSC_SC_MAT) VALUES (95949, 95948, 95947)",
            "INSERT INTO PROPOSAL (PROPOS_NO, PROPOS_CATEG_NO, PROPOS_CATEG_CODE, PROPOS_CATEG_CPT, PROPOS_NO_RES, PROPOS_NO_CON, PROPOS_TIT1, PROPOS_YEAR, PROPOS_MOIS) VALUES (" + PROP_MX + ", 95933, 'MXMB', 1, 1, 1, 'MB crystals', 2026, 9)",
            "INSERT INTO PROPOSC (PROPOSC_NO, PROPOSC_PROPOS_NO, PROPOSC_SC_MAT, PROPOSC_LETTER, PROPOSC_PROPOSER, PROPOSC_USER) VALUES (95946, " + PROP_MX + ", " + MP + ", 'L', 'P', 'Y')",
            "INSERT INTO MESURE (MES_NO, MES_PROPOS_NO, MES_INSTR_NO, MES_YEAR, MES_MOIS, MES_UNI_DEM, MES_UNI_ALL) VALUES (95937, " + PROP_MX + ", " + BEAMLINE + ", 2026, 9, 6, 6)",
            "INSERT INTO PLANNING (PL_NO, PL_MES_NO, PL_DATE_DEB, PL_DATE_FIN, PL_ETAT, PL_SHIFTS, PL_PERDUS, PL_NO_SHIFTS) VALUES (" + SESSION_MX + ", 95937, TRUNC(SYSDATE) - 4 + 8 / 24, TRUNC(SYSDATE) - 3 + 8 / 24, 'A', 3, 0, 1)",
            "INSERT INTO PLANNING (PL_NO, PL_MES_NO, PL_DATE_DEB, PL_DATE_FIN, PL_ETAT, PL_SHIFTS, PL_PERDUS, PL_NO_SHIFTS) VALUES (" + SESSION_OLD + ", 95937, TRUNC(SYSDATE) - 21 + 8 / 24, TRUNC(SYSDATE) - 20 + 8 / 24, 'A', 3, 0, 1)",
            "INSERT INTO LOCAL_CONTACTS (LC_NO, LC_PL_NO, LC_SC_MAT) VALUES (95940, " + SESSION_MX + ", " + LC + ")",
            "INSERT INTO LOCAL_CONTACTS (LC_NO, LC_PL_NO, LC_SC_MAT) VALUES (95942, " + SESSION_OLD + ", " + LC + ")",
            // J98: invited session of proposal IX-95952 that ended yesterday
            "INSERT INTO CATEGORIE (CATEG_NO, CATEG_CODE, CATEG_LIB, CATEG_PUBLIC) VALUES (95951, 'IX', 'Industry', 'Y')",
            "INSERT INTO PROPOSAL (PROPOS_NO, PROPOS_CATEG_NO, PROPOS_CATEG_CODE, PROPOS_CATEG_CPT, PROPOS_NO_RES, PROPOS_NO_CON, PROPOS_TIT1, PROPOS_YEAR, PROPOS_MOIS) VALUES (" + PROP_IX + ", 95951, 'IX', " + PROP_IX + ", 1, 1, 'MB industry', 2026, 9)",
            "INSERT INTO PROPOSC (PROPOSC_NO, PROPOSC_PROPOS_NO, PROPOSC_SC_MAT, PROPOSC_LETTER, PROPOSC_PROPOSER, PROPOSC_USER) VALUES (95956, " + PROP_IX + ", " + MP + ", 'L', 'P', 'Y')",
            "INSERT INTO MESURE (MES_NO, MES_PROPOS_NO, MES_INSTR_NO, MES_YEAR, MES_MOIS, MES_UNI_DEM, MES_UNI_ALL) VALUES (95953, " + PROP_IX + ", " + BEAMLINE + ", 2026, 9, 6, 6)",
            "INSERT INTO PLANNING (PL_NO, PL_MES_NO, PL_DATE_DEB, PL_DATE_FIN, PL_ETAT, PL_SHIFTS, PL_PERDUS, PL_INVITATION_SENT_DATE) VALUES (" + SESSION_IX + ", 95953, SYSDATE - 3, SYSDATE - 1.5, 'A', 6, 0, SYSDATE - 30)",
            "INSERT INTO LOCAL_CONTACTS (LC_NO, LC_PL_NO, LC_SC_MAT) VALUES (95955, " + SESSION_IX + ", " + LC + ")",
            // J99: permanent staff (role SU) on site; trainings expiring in 14 (A), 7 (B, no scientist), 15 (C) days; D's refresher expires tonight
            "INSERT INTO ENTRY_SITE_PEOPLE (ESP_NO, ESP_ILL_PK, ESP_NAME, ESP_FIRSTNAME, ESP_ROLE, ESP_STAY_START) VALUES (95961, 95961, 'MBSTAFFA', 'Al', 'SU', SYSDATE - 100)",
            "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_SITE_ID, SC_DATE_CREAT) VALUES (" + STAFF_A + ", 'MBSTAFFA', 'Al', 'mbstaffa@localhost', 95961, SYSDATE)",
            "INSERT INTO TRAINING_EXTERNAL_WORKER (TEW_NO, TEW_ILL_PK, TEW_TRAINING_NO, TEW_PERFORMED_DATE, TEW_NEXT_DEADLINE) VALUES (95961, 95961, 1, TRUNC(SYSDATE) - 300, TRUNC(SYSDATE) + 14)",
            "INSERT INTO ENTRY_SITE_PEOPLE (ESP_NO, ESP_ILL_PK, ESP_NAME, ESP_FIRSTNAME, ESP_ROLE, ESP_STAY_START) VALUES (95963, 95963, 'MBSTAFFB', 'Bo', 'SU', SYSDATE - 100)",
            "INSERT INTO TRAINING_EXTERNAL_WORKER (TEW_NO, TEW_ILL_PK, TEW_TRAINING_NO, TEW_PERFORMED_DATE, TEW_NEXT_DEADLINE) VALUES (95963, 95963, 1, TRUNC(SYSDATE) - 300, TRUNC(SYSDATE) + 7)",
            "INSERT INTO ENTRY_SITE_PEOPLE (ESP_NO, ESP_ILL_PK, ESP_NAME, ESP_FIRSTNAME, ESP_ROLE, ESP_STAY_START) VALUES (95964, 95964, 'MBSTAFFC', 'Cy', 'SU', SYSDATE - 100)",
            "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_SITE_ID, SC_DATE_CREAT) VALUES (95965, 'MBSTAFFC', 'Cy', 'mbstaffc@localhost', 95964, SYSDATE)",
            "INSERT INTO TRAINING_EXTERNAL_WORKER (TEW_NO, TEW_ILL_PK, TEW_TRAINING_NO, TEW_PERFORMED_DATE, TEW_NEXT_DEADLINE) VALUES (95964, 95964, 1, TRUNC(SYSDATE) - 300, TRUNC(SYSDATE) + 15)",
            "INSERT INTO ENTRY_SITE_PEOPLE (ESP_NO, ESP_ILL_PK, ESP_NAME, ESP_FIRSTNAME, ESP_ROLE, ESP_STAY_START) VALUES (95966, 95966, 'MBSTAFFD', 'Di', 'SU', SYSDATE - 100)",
            "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_SITE_ID, SC_DATE_CREAT) VALUES (" + STAFF_D + ", 'MBSTAFFD', 'Di', 'mbstaffd@localhost', 95966, SYSDATE)",
            "INSERT INTO TRAINING_SCIENTIST (TRSC_NO, TRSC_SC_MAT, TRSC_TRAINING_NO, TRSC_PERFORMED_DATE) VALUES (95968, " + STAFF_D + ", 2, ADD_MONTHS(TRUNC(SYSDATE) + 0.9999, -12))");
    }

    /**
     * Fetched again on every call because the embedded container signs the thread in at each
     * look-up. A service obtained earlier as another user would otherwise act as whoever logged in
     * last.
     */
    static BatchService batch() throws Exception {
        return (BatchService) ServiceLocator.getInstance().getService(asAdmin(), BatchServiceHome.class);
    }

    /** Mails received so far with this subject sent to this address (one copy each: the stand-in keeps one per recipient). */
    static List<MimeMessage> mailsTo(String address, String subject) throws Exception {
        // Walks every message received so far, keeping those with the given subject whose TO
        // header holds the address.
        List<MimeMessage> found = new ArrayList<MimeMessage>();
        Set<String> ids = new HashSet<String>();
        for (MimeMessage m : MailServerStandIn.getGreenMail().getReceivedMessages()) {
            // A mail sent to several recipients (for example TO the local contact and CC the shift
            // responsible) shares one Message-ID across its copies. Set.add returns false on a
            // repeated ID, so each mail is counted once. Messages without any recipient are
            // skipped before their headers are read.
            if (subject.equals(m.getSubject()) && m.getAllRecipients() != null && ids.add(m.getMessageID())) {
                for (javax.mail.Address a : m.getRecipients(Message.RecipientType.TO)) {
                    if (address.equals(a.toString())) {
                        found.add(m);
                    }
                }
            }
        }
        return found;
    }

    @Test
    public void j96BmfsgfExpertReminder() throws Exception {
        // The report lists one line per reminded form. The proposal reads as category code and
        // counter, so MB with PROPOS_CATEG_CPT 1 appears as MB-1.
        String result = batch().remindExpertForBmfsgfStep2(null);
        assertTrue(result, result.contains("MB-1: BmfsgFormPk=" + FORM_OPEN + ": to=mbexpert@localhost"));
        // the form whose step 2 is final gets no reminder
        assertFalse(result, result.contains("BmfsgFormPk=" + FORM_FINAL));
        List<MimeMessage> sent = mailsTo("mbexpert@localhost", "Animal experiment form for proposal MB-1");
        // Exactly one mail: the FinalStep2 form sends nothing, and the expert is the only
        // scientist on the open form.
        assertEquals(1, sent.size());
        String body = GreenMailUtil.getBody(sent.get(0));
        // The greeting joins SC_TITRE, SC_PRENOM and SC_NOM of the expert row, and the body
        // carries the proposal key in brackets.
        assertTrue(body, body.contains("Dear Dr Eve MBEXPERT") && body.contains("(id " + PROP_BMF + ")"));
    }

    @Test
    public void j97ShiftworkReminderToLocalContacts() throws Exception {
        // Report lines take the form proposal:beamline:local contact address. Only SESSION_MX,
        // which ended three days ago, is expected.
        String result = batch().remindLocalContactShiftworkEntries(null);
        assertTrue(result, result.contains("MXMB-1:ID59:mblc@localhost"));
        List<MimeMessage> sent = mailsTo("mblc@localhost", "Shift work entries for experiment MXMB-1");
        assertEquals(1, sent.size());
        // cc: the beamline's shift work responsibles (list BLRID59), not the general ones (list I59)
        assertEquals("mbshift@localhost", sent.get(0).getRecipients(Message.RecipientType.CC)[0].toString());
        assertTrue(GreenMailUtil.getBody(sent.get(0)).contains("Main proposer: "));
        // the session is stamped and not reminded again; the session ended 20 days ago is out of the window
        assertNotNull(queryString("SELECT PL_SHIFT_NOTIF_DATE FROM PLANNING WHERE PL_NO = " + SESSION_MX));
        assertNull(queryString("SELECT PL_SHIFT_NOTIF_DATE FROM PLANNING WHERE PL_NO = " + SESSION_OLD));
        // A second run skips the stamped session. The unchanged mail count on the next line proves
        // nothing was sent again.
        assertFalse(batch().remindLocalContactShiftworkEntries(null).contains("MXMB-1"));
        assertEquals(1, mailsTo("mblc@localhost", "Shift work entries for experiment MXMB-1").size());
    }

    @Test
    public void j98FeedbackRequestFollowsSystemConfig() throws Exception {
        // IX with counter PROPOS_CATEG_CPT = PROP_IX gives the experiment number IX-95952 used in
        // the subject.
        String subject = "Your experiment IX-" + PROP_IX + " on ID59: feedback";
        // an active entry decides by its own value
        execute("UPDATE SYSTEM_CONFIG SET SYSCONF_ACTIVE = 'Y' WHERE SYSCONF_KEY = 'feedback.request.onLine'");
        // The entry is switched back off in finally, even if an assertion fails, so the rest of
        // this test and later tests see the shipped setting.
        try {
            assertEquals("not on line", batch().sendFeedbackRequest(null));
            assertTrue(mailsTo("mbmp@localhost", subject).isEmpty());
        } finally {
            execute("UPDATE SYSTEM_CONFIG SET SYSCONF_ACTIVE = 'N' WHERE SYSCONF_KEY = 'feedback.request.onLine'");
        }
        // an inactive entry gives way to the shipped setting feedback.request.onLine=true
        String result = batch().sendFeedbackRequest(null);
        // SESSION_IX ended 1.5 days ago and had its invitation sent 30 days earlier; the main
        // proposer MP of PROP_IX receives the request.
        assertTrue(result, result.contains("IX-" + PROP_IX + ":ID59:mbmp@localhost"));
        List<MimeMessage> sent = mailsTo("mbmp@localhost", subject);
        assertEquals(1, sent.size());
        String body = GreenMailUtil.getBody(sent.get(0));
        // "6 shifts" comes from PL_SHIFTS = 6 of SESSION_IX.
        assertTrue(body, body.contains("Dear Max MBMAIN") && body.contains("online experiment") && body.contains("6 shifts"));
    }

    @Test
    public void j99SafetyTrainingReminders() throws Exception {
        String subject = "Safety Training reminder";
        // switched off by the setting automatic.safety.reminder.onLine=false
        setSetting("automatic.safety.reminder.onLine", "false");
        // While the setting reads false, the job returns an empty report and sends nothing.
        try {
            assertEquals("", batch().safetyTrainingReminderESRFPerm(null));
            assertTrue(mailsTo("mbstaffa@localhost", subject).isEmpty());
        } finally {
            // The setting is restored in finally because setSetting changes the shared properties
            // for the whole JVM.
            setSetting("automatic.safety.reminder.onLine", "true");
        }
        // on by the shipped setting
        String result = batch().safetyTrainingReminderESRFPerm(null);
        // With the setting on, the job runs, and its summary ends with " ESRF permanent. ".
        assertTrue(result, result.endsWith(" ESRF permanent. "));
        // introductory training expiring in 14 days: reminded
        assertEquals(1, mailsTo("mbstaffa@localhost", subject).size());
        // 15 days: not a reminder day
        assertTrue(mailsTo("mbstaffc@localhost", subject).isEmpty());
        // staff refresher done 12 months ago expires today: the day-0 reminder
        assertEquals(1, mailsTo("mbstaffd@localhost", subject).size());
        // no scientist for site id 95963: the reminder list is told who it is
        boolean toldList = false;
        // Staff B has an entry-site row but no SCIENTIFIQUE row with SC_SITE_ID 95963, so no
        // address exists. The job instead mails the reminder list, with "(no mail address)"
        // appended directly to the subject.
        for (MimeMessage m : mailsTo("safety@facility.example", subject + "(no mail address)")) {
            // The flag is ORed over every matching mail, so any single body naming MBSTAFFB with
            // its site id is enough.
            toldList |= GreenMailUtil.getBody(m).contains("MBSTAFFB(Site id=95963)");
        }
        assertTrue(toldList);
    }

    @Test
    public void j100RefreshDataWarehouseViews() throws Exception {
        // Collects the message of each log event the refresh routine writes. Access is
        // synchronized because the events arrive from the queue consumer's thread, not the test
        // thread.
        final List<String> refreshes = new ArrayList<String>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                synchronized (refreshes) {
                    refreshes.add(String.valueOf(event.getMessage()));
                }
            }

            // Nothing is held open, so there is nothing to release.
            public void close() {
            }

            // The raw event message is recorded, so no layout is needed.
            public boolean requiresLayout() {
                return false;
            }
        };
        // Listens to the logger named after the routine that performs the refresh call. A level of
        // INFO makes its info messages reach the appender.
        Logger routine = Logger.getLogger("stubs.db.routines.DatawarehousePkg");
        // The previous level, possibly null (inherited), is kept so finally can put it back
        // unchanged.
        Level level = routine.getLevel();
        routine.setLevel(Level.INFO);
        routine.addAppender(appender);
        try {
            // SUCCESS only means the request was accepted. The refresh itself runs later on the
            // queue consumer.
            assertEquals("SUCCESS", batch().refreshDataWarehouseViews(null));
            // the queue consumer runs the stored procedure call
            for (int i = 0; i < 100 && refreshes.isEmpty(); i++) {
                Thread.sleep(100);
            }
            synchronized (refreshes) {
                assertFalse("refreshMVs was not called", refreshes.isEmpty());
                // The first recorded message must be the refreshMVs call, not some other log line.
                assertTrue(refreshes.get(0).startsWith("refreshMVs"));
            }
        } finally {
            // Detaching the appender and restoring the level keeps later tests from collecting
            // into this list or logging at the changed level.
            routine.removeAppender(appender);
            routine.setLevel(level);
        }
    }
}
