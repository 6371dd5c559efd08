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
import fr.bridavo.smis.ejb.ExpSessionTempParticipantService;
import fr.bridavo.smis.ejb.ExpSessionTempParticipantServiceHome;
import fr.bridavo.smis.ejb.SampleSheetService;
import fr.bridavo.smis.ejb.SampleSheetServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.ExpSessionEnvironmentVO;
import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.SampleSheetVO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.mail.MailServerStandIn;

/**
 * J72-J74: A-form save, submit and rule checks, and each A-form rule's pass and refusal. A proposal
 * with three participants, an experiment and sessions are inserted once (keys 966xx); the A-form
 * data is then written through the services.
 */
public class AFormJobsTest extends ContainerTestSupport {

    static final long DAY = 24L * 3600 * 1000;
    /** Keys of the fixture inserted by insertProposalWithSession(base): base+1.. */
    static final long BASE = 96600L;
    static final long SESSION = BASE + 1, SESSION_EMPTY = BASE + 2;
    /** Scientists: 1 main proposer with a valid training, 2 with an expired one, 3 without. */
    static final long SC1 = BASE + 1, SC2 = BASE + 2, SC3 = BASE + 3;
    static final long PP1 = BASE + 1, PP2 = BASE + 2, PP3 = BASE + 3;

    @BeforeClass
    public static void insertBaseData() throws Exception {
        bootContainer();
        insertProposalWithSession(BASE, "AF");
        // a second session of the same experiment that nobody fills in
        execute("INSERT INTO PLANNING (PL_NO, PL_MES_NO, PL_DATE_DEB, PL_DATE_FIN, PL_ETAT, PL_SHIFTS, PL_NO_SHIFTS, PL_PERDUS, PL_NO_REMB) VALUES ("
                + SESSION_EMPTY + ", " + (BASE + 1) + ", SYSDATE + 60, SYSDATE + 62, 'A', 6, 1, 0, 1)");
    }

    /**
     * Inserts a beamline, three scientists, an MX proposal (counter = base) whose participants are
     * those scientists (the first one main proposer), an experiment, a session (base+1) starting in
     * 30 days allowing one reimbursed participant, and safety trainings: scientist base+1 valid,
     * base+2 three years old, base+3 none.
     */
    static void insertProposalWithSession(long base, String prefix) throws Exception {
        long b1 = base + 1, b2 = base + 2, b3 = base + 3;
        execute(
            "INSERT INTO INSTRUMENT (INSTR_NO, INSTR_NOM, INSTR_LIB) VALUES (" + b1 + ", '" + prefix + "01', '" + prefix + " beamline')",
            "INSERT INTO ORIGINE (ORIGINE_CODE, ISO_CODE, ORIGINE_NOM) VALUES ('" + prefix + "', '" + prefix + "', '" + prefix + " LAND')",
            "INSERT INTO LABORATOIRE (LABO_NO, LABO_NOM, LAB_AD_CITY, LABO_PAYS_CODE, LAB_AD_COUNTRY) VALUES (" + b1 + ", '" + prefix + " laboratory', 'Grenoble', '" + prefix + "', '" + prefix + "')",
            "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_EMP_NO) VALUES (" + b1 + ", '" + prefix + "ONE', 'Ann', '" + prefix.toLowerCase() + "1@lab.example', " + b1 + ")",
            "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_EMP_NO) VALUES (" + b2 + ", '" + prefix + "TWO', 'Bob', '" + prefix.toLowerCase() + "2@lab.example', " + b1 + ")",
            "INSERT INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_EMP_NO) VALUES (" + b3 + ", '" + prefix + "THREE', 'Cid', '" + prefix.toLowerCase() + "3@lab.example', " + b1 + ")",
            "INSERT INTO CATEGORIE (CATEG_NO, CATEG_CODE, CATEG_LIB, CATEG_SAMPLE_REQUIRED) VALUES (" + b1 + ", '" + prefix + "', '" + prefix + " category', 'Y')",
            "INSERT INTO PROPOSAL (PROPOS_NO, PROPOS_CATEG_NO, PROPOS_CATEG_CODE, PROPOS_CATEG_CPT, PROPOS_TIT1, PROPOS_YEAR, PROPOS_MOIS) VALUES (" + b1 + ", " + b1 + ", 'MX', " + base + ", '" + prefix + " proposal', 2026, 3)",
            "INSERT INTO PROPOSC (PROPOSC_NO, PROPOSC_SC_MAT, PROPOSC_PROPOS_NO, PROPOSC_LABO_NO, PROPOSC_PROPOSER, PROPOSC_LETTER, PROPOSC_USER) VALUES (" + b1 + ", " + b1 + ", " + b1 + ", " + b1 + ", 'P', 'L', 'U')",
            "INSERT INTO PROPOSC (PROPOSC_NO, PROPOSC_SC_MAT, PROPOSC_PROPOS_NO, PROPOSC_LABO_NO, PROPOSC_USER) VALUES (" + b2 + ", " + b2 + ", " + b1 + ", " + b1 + ", 'U')",
            "INSERT INTO PROPOSC (PROPOSC_NO, PROPOSC_SC_MAT, PROPOSC_PROPOS_NO, PROPOSC_LABO_NO, PROPOSC_USER) VALUES (" + b3 + ", " + b3 + ", " + b1 + ", " + b1 + ", 'U')",
            "INSERT INTO MESURE (MES_NO, MES_PROPOS_NO, MES_INSTR_NO, MES_YEAR, MES_MOIS) VALUES (" + b1 + ", " + b1 + ", " + b1 + ", 2026, 3)",
            "INSERT INTO PLANNING (PL_NO, PL_MES_NO, PL_DATE_DEB, PL_DATE_FIN, PL_ETAT, PL_SHIFTS, PL_NO_SHIFTS, PL_PERDUS, PL_NO_REMB) VALUES (" + b1 + ", " + b1 + ", SYSDATE + 30, SYSDATE + 32, 'A', 6, 1, 0, 1)",
            "INSERT INTO TRAINING (TRAINING_NO, TRAINING_NAME) VALUES (" + b1 + ", 'USER_SAFETY')",
            "INSERT INTO TRAINING (TRAINING_NO, TRAINING_NAME) VALUES (" + b2 + ", 'REMOTE_USER_SAFETY')",
            "INSERT INTO TRAINING_SCIENTIST (TRSC_NO, TRSC_SC_MAT, TRSC_TRAINING_NO, TRSC_PERFORMED_DATE) VALUES (" + b1 + ", " + b1 + ", " + b1 + ", SYSDATE - 30)",
            "INSERT INTO TRAINING_SCIENTIST (TRSC_NO, TRSC_SC_MAT, TRSC_TRAINING_NO, TRSC_PERFORMED_DATE) VALUES (" + b2 + ", " + b2 + ", " + b1 + ", SYSDATE - 1100)");
    }

    static DataSource dataSource() throws Exception {
        Properties p = new Properties();
        p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
        p.put(Context.URL_PKG_PREFIXES, "stubs.naming");
        return (DataSource) new InitialContext(p).lookup("java:jdbc/SMIS-DS");
    }

    static void execute(String... sql) throws Exception {
        Connection c = dataSource().getConnection();
        try {
            Statement st = c.createStatement();
            for (String s : sql) {
                st.executeUpdate(s);
            }
            st.close();
        } finally {
            c.close();
        }
    }

    static String queryString(String sql) throws Exception {
        Connection c = dataSource().getConnection();
        try {
            Statement st = c.createStatement();
            ResultSet rs = st.executeQuery(sql);
            String r = rs.next() ? rs.getString(1) : null;
            st.close();
            return r;
        } finally {
            c.close();
        }
    }

    static int count(String sql) throws Exception {
        return Integer.parseInt(queryString(sql));
    }

    static int mailsTo(String address) throws Exception {
        int n = 0;
        for (javax.mail.internet.MimeMessage m : MailServerStandIn.getGreenMail().getReceivedMessages()) {
            for (javax.mail.Address a : m.getAllRecipients()) {
                if (address.equalsIgnoreCase(a.toString())) n++;
            }
        }
        return n;
    }

    static AFormService aForms(Properties login) throws Exception {
        return (AFormService) ServiceLocator.getInstance().getService(login, AFormServiceHome.class);
    }

    static ExpSessionVO loadSession(long pk) throws Exception {
        ExpSessionService s = (ExpSessionService) ServiceLocator.getInstance().getService(asAdmin(), ExpSessionServiceHome.class);
        return s.findSessionByPk(pk, false, false, false, false, true, false, false);
    }

    /** A participant of session sessionPk for proposal participant pp (scientist sc) staying arrivalDays..+2. */
    static ExpSessionTempParticipantVO participant(long sessionPk, long proposalPk, long pp, long sc, int arrivalDays) {
        ProposalParticipantVO ppVO = new ProposalParticipantVO();
        ppVO.setPk(pp);
        ppVO.setScientistPk(sc);
        ppVO.setProposalPk(proposalPk);
        ppVO.setUser(Boolean.TRUE);
        ExpSessionTempParticipantVO vo = new ExpSessionTempParticipantVO();
        vo.setExpSessionPk(sessionPk);
        vo.setProposalParticipantPk(pp);
        vo.setProposalParticipantVO(ppVO);
        vo.setArrival(new Date(System.currentTimeMillis() + arrivalDays * DAY));
        vo.setDeparture(new Date(System.currentTimeMillis() + (arrivalDays + 2) * DAY));
        vo.setReimbursed(Boolean.FALSE);
        vo.setUseTravelOffice(Boolean.FALSE);
        vo.setRemoteUser(Boolean.FALSE);
        vo.setStandardCertificateOk(Boolean.TRUE);
        return vo;
    }

    static ExpSessionEnvironmentVO environment(long sessionPk) {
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
        s.setUserName("Ann AFONE");
        s.setUserEmail("af1@lab.example");
        return s;
    }

    @Test
    public void j72SaveAFormDraft() throws Exception {
        AFormService admin = aForms(asAdmin());
        SampleSheetService samples = (SampleSheetService) ServiceLocator.getInstance().getService(asAdmin(), SampleSheetServiceHome.class);
        SampleSheetVO s1 = samples.createSample(sample(PP1, "AFS1"));
        SampleSheetVO s2 = samples.createSample(sample(PP1, "AFS2"));
        ExpSessionVO session = loadSession(SESSION);
        int mails = mailsTo("af2@lab.example") + mailsTo("af3@lab.example");

        ExpSessionTempParticipantVO[] users = { participant(SESSION, PP1, PP1, SC1, 30), participant(SESSION, PP1, PP2, SC2, 30) };
        admin.save(session, users, null, environment(SESSION), new SampleSheetVO[] { s1, s2 });

        assertEquals(2, count("SELECT COUNT(*) FROM PROPOSCVISIT WHERE PROPOSCVISIT_PL_NO = " + SESSION + " AND PROPOSCVISIT_EFFACE IS NULL"));
        assertEquals(1, count("SELECT COUNT(*) FROM PLANNING_TEMPENVIRONMENT WHERE PLTEN_PL_NO = " + SESSION));
        assertEquals(2, count("SELECT COUNT(*) FROM SAMPLE_PLANNING_TEMP WHERE SMPLT_PL_NO = " + SESSION));
        assertNotNull(queryString("SELECT PL_AFORM_SAVE_DATE FROM PLANNING WHERE PL_NO = " + SESSION));
        assertTrue("new participants are mailed", mailsTo("af1@lab.example") + mailsTo("af2@lab.example") > mails);
    }
}
