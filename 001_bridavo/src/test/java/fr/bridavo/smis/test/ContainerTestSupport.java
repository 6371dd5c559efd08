package fr.bridavo.smis.test;

import java.lang.reflect.Field;

import fr.bridavo.smis.vos.PublicationVO;

import fr.bridavo.utils.MISApplicationProperties;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.bridavo.smis.ejb.CountryService;
import fr.bridavo.smis.ejb.CountryServiceHome;
import fr.bridavo.smis.ejb.ExpCategoryService;
import fr.bridavo.smis.ejb.ExpCategoryServiceHome;
import fr.bridavo.smis.ejb.LaboratoryService;
import fr.bridavo.smis.ejb.LaboratoryServiceHome;
import fr.bridavo.smis.ejb.ProposalParticipantService;
import fr.bridavo.smis.ejb.ProposalParticipantServiceHome;
import fr.bridavo.smis.ejb.ScientistService;
import fr.bridavo.smis.ejb.ScientistServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.vos.CountryVO;
import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.LaboratoryVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ScientistVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.ejb.FinderException;
import javax.mail.internet.MimeMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.BeforeClass;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import stubs.host.StandIns;
import stubs.mail.MailServerStandIn;

/**
 * Base of the tests: boots the embedded OpenEJB container once per JVM with the server's resources
 * (stubs/server/conf/system.properties), starts the stand-ins, and gives the login properties a
 * client passes to ServiceLocator.getInstance().getService(props, XHome.class). Also holds the
 * helpers several job tests share (plain JDBC, service look-up, dates, PDF text, mails, VOs).
 */
public abstract class ContainerTestSupport {

    /** Scientist key of the seeded administrator (password in stubs users.properties). */
    public static final long ADMIN_PK = 1L;
    /** Scientist key of a plain scientist without rights. */
    public static final long USER_PK = 2L;

    /** The server's resources; tests run in the 001_bridavo module folder. */
    private static final String SERVER_SETTINGS = "../stubs/server/conf/system.properties";
    private static final String LOCAL_FACTORY = "org.apache.openejb.core.LocalInitialContextFactory";

    /** Kept open for the whole JVM: closing the boot context would not stop the container anyway. */
    private static Context bootContext;

    @BeforeClass
    public static synchronized void bootContainer() throws Exception {
        if (bootContext != null) {
            return;
        }
        StandIns.startAll();
        Properties p = new Properties();
        InputStream in = new FileInputStream(SERVER_SETTINGS);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        p.put(Context.INITIAL_CONTEXT_FACTORY, LOCAL_FACTORY);
        p.put("openejb.deployments.classpath.include", ".*/001_bridavo/target/classes/?");
        p.put("openejb.embedded.initialcontext.close", "logout");
        bootContext = new InitialContext(p);
    }

    /** Login properties for the embedded container. */
    public static Properties login(String principal, String password) {
        Properties p = new Properties();
        p.put(Context.INITIAL_CONTEXT_FACTORY, LOCAL_FACTORY);
        p.put(Context.SECURITY_PRINCIPAL, principal);
        p.put(Context.SECURITY_CREDENTIALS, password);
        return p;
    }

    /** Logged in as scientist 1, the administrator. */
    public static Properties asAdmin() {
        return login(String.valueOf(ADMIN_PK), "admin");
    }

    /** Logged in as scientist 2, who has no rights. */
    public static Properties asUser() {
        return login(String.valueOf(USER_PK), "user2");
    }

    // ------------------------------------------------------------ plain JDBC, for rows no service creates

    /** The program's data source (looked up without signing in). */
    public static DataSource dataSource() throws Exception {
        Properties p = new Properties();
        p.put(Context.INITIAL_CONTEXT_FACTORY, LOCAL_FACTORY);
        p.put(Context.URL_PKG_PREFIXES, "stubs.naming");
        return (DataSource) new InitialContext(p).lookup("java:jdbc/SMIS-DS");
    }

    public static void execute(String... sql) throws Exception {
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

    /** The first column of the first row, or null without a row. */
    public static String queryString(String sql) throws Exception {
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

    public static int count(String sql) throws Exception {
        return Integer.parseInt(queryString(sql));
    }

    // ------------------------------------------------------------ services, dates, PDF text, mails

    // The embedded container signs the thread in at each login: the last service fetched decides
    // who calls, so a service is fetched again after switching users.
    @SuppressWarnings("unchecked")
    public static <T> T admin(Class<?> home) throws Exception {
        return (T) ServiceLocator.getInstance().getService(asAdmin(), home);
    }

    @SuppressWarnings("unchecked")
    public static <T> T user(Class<?> home) throws Exception {
        return (T) ServiceLocator.getInstance().getService(asUser(), home);
    }

    /** Midnight of that day (month 1-12). */
    public static Date day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, dayOfMonth);
        return c.getTime();
    }

    public static Date at(Date day, int hour) {
        return new Date(day.getTime() + hour * 3600000L);
    }

    /** Text of every page; fails if there is no PDF or no page. */
    public static String pdfText(byte[] pdf) throws Exception {
        assertNotNull("no PDF", pdf);
        PdfReader reader = new PdfReader(pdf);
        StringBuilder sb = new StringBuilder();
        assertTrue(reader.getNumberOfPages() > 0);
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            sb.append(PdfTextExtractor.getTextFromPage(reader, i)).append('\n');
        }
        reader.close();
        return sb.toString();
    }

    public static String pdfText(File pdf) throws Exception {
        return pdfText(Files.readAllBytes(pdf.toPath()));
    }

    /** The mails received so far whose subject is this one (one copy per recipient). */
    public static List<MimeMessage> mails(String subject) throws Exception {
        List<MimeMessage> found = new ArrayList<MimeMessage>();
        for (MimeMessage m : MailServerStandIn.getGreenMail().getReceivedMessages()) {
            if (subject.equals(m.getSubject())) {
                found.add(m);
            }
        }
        return found;
    }

    // ------------------------------------------------------------ value objects and rows made through the services

    public static CountryVO country(String code, String name) {
        CountryVO vo = new CountryVO();
        vo.setPk(code);
        vo.setIsoCode(code);
        vo.setName(name);
        vo.setMemberOfESRF(Boolean.FALSE);
        vo.setMemberOfEU(Boolean.FALSE);
        vo.setMemberOfILL(Boolean.FALSE);
        return vo;
    }

    /** Creates the country unless it exists. */
    public static void ensureCountry(String code, String name) throws Exception {
        CountryService countries = admin(CountryServiceHome.class);
        try {
            countries.findCountryByPk(code);
        } catch (FinderException notYet) {
            countries.createCountry(country(code, name));
        }
    }

    public static ExpCategoryVO category(String code, String description) {
        ExpCategoryVO vo = new ExpCategoryVO();
        vo.setCode(code);
        vo.setDescription(description);
        vo.setCounter(Integer.valueOf(0));
        vo.setDisplayOrder(Integer.valueOf(1));
        vo.setPublicCategory(Boolean.TRUE);
        vo.setObsolete(Boolean.FALSE);
        return vo;
    }

    /** The category of that code, created first unless it exists. */
    public static ExpCategoryVO ensureCategory(String code, String description) throws Exception {
        ExpCategoryService cats = admin(ExpCategoryServiceHome.class);
        try {
            return cats.findExpCategoryByCode(code, true);
        } catch (FinderException notYet) {
            return cats.createExpCategory(category(code, description));
        }
    }

    /** Key of a new laboratory of that country. */
    public static Long newLaboratory(String name, String countryCode) throws Exception {
        LaboratoryVO lab = new LaboratoryVO();
        lab.setName(name);
        lab.setCountryCode(countryCode);
        return ((LaboratoryService) admin(LaboratoryServiceHome.class)).createLaboratory(lab).getPk();
    }

    public static ScientistVO newScientist(String name, String firstName, String email, String password, Long employerPk) throws Exception {
        ScientistVO vo = new ScientistVO();
        vo.setName(name);
        vo.setFirstName(firstName);
        vo.setEmail(email);
        vo.setPassword(password);
        vo.setEmployerPk(employerPk);
        return ((ScientistService) admin(ScientistServiceHome.class)).createScientist(vo, false, null, false);
    }

    /** Makes the scientist (of that laboratory) main proposer of the proposal. */
    public static ProposalParticipantVO newMainProposer(Long proposalPk, Long scientistPk, Long labPk) throws Exception {
        ProposalParticipantVO mp = new ProposalParticipantVO();
        mp.setProposalPk(proposalPk);
        mp.setScientistPk(scientistPk);
        mp.setLabPk(labPk);
        mp.setMainProposer(Boolean.TRUE);
        mp.setProposer(Boolean.TRUE);
        return ((ProposalParticipantService) admin(ProposalParticipantServiceHome.class)).createProposalParticipant(mp);
    }

    /** A setting as the program reads it. */
    public static String prop(String key) {
        return MISApplicationProperties.getInstance().getTrimmedProperty(key);
    }

    /** Sets a setting of the running program; MISApplicationProperties offers no setter. */
    public static void setSetting(String key, String value) throws Exception {
        Field f = MISApplicationProperties.class.getDeclaredField("properties");
        f.setAccessible(true);
        ((Properties) f.get(MISApplicationProperties.getInstance())).setProperty(key, value);
    }

    public static PublicationVO publication(String description) {
        PublicationVO vo = new PublicationVO();
        vo.setDescription(description);
        vo.setDataESRFOnly(Boolean.FALSE);
        return vo;
    }
}
