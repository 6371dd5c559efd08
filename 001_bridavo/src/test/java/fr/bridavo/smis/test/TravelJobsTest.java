/*
 * Exercises the travel service, the reception/travel PDF service and the airport safety form
 * service in a container, with each test fetching its service as admin through the ServiceLocator
 * singleton. Static builders make travel and step value objects with fixed times and the current
 * date, plus an in-memory session graph for the safety form. The tests create, read back, update,
 * count and remove travels, then check captured mails by subject. They also extract PDF text and
 * look for the strings that were put in. Several tests lean on helpers of ContainerTestSupport and
 * ReportJobsTest: asAdmin, mails, pdfText, execute, proposal and session.
 */
package fr.bridavo.smis.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bridavo.smis.ejb.AccommodationService;
import fr.bridavo.smis.ejb.AccommodationServiceHome;
import fr.bridavo.smis.ejb.ExpSessionParticipantService;
import fr.bridavo.smis.ejb.ExpSessionTempParticipantService;
import fr.bridavo.smis.ejb.ExpSessionTempParticipantServiceHome;
import fr.bridavo.smis.ejb.ExpSessionParticipantServiceHome;
import fr.bridavo.smis.ejb.ProposalParticipantService;
import fr.bridavo.smis.ejb.ProposalParticipantServiceHome;
import fr.bridavo.smis.ejb.ReceptionTravelService;
import fr.bridavo.smis.ejb.ReceptionTravelServiceHome;
import fr.bridavo.smis.ejb.SafetyAirportFormService;
import fr.bridavo.smis.ejb.SafetyAirportFormServiceHome;
import fr.bridavo.smis.ejb.ServiceLocator;
import fr.bridavo.smis.ejb.TravelService;
import fr.bridavo.smis.ejb.TravelServiceHome;
import fr.bridavo.smis.vos.AccommodationVO;
import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionTempParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.ProposalParticipantVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.SampleSheetVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.TravelStepVO;
import fr.bridavo.smis.vos.TravelVO;

import java.util.Date;
import java.util.List;

import javax.ejb.FinderException;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/** J87–J90 travels, their change mail, the reception/travel PDFs and the airport safety form. */
public class TravelJobsTest extends ContainerTestSupport {

    /** The seeded transport types (the reception service looks them up by these designations). */
    static final Long FLIGHT = Long.valueOf(1), TRAIN = Long.valueOf(2);

    /**
     * Looks the travel service up again on every call with admin credentials. Tests call it once
     * and keep the reference.
     */
    static TravelService travels() throws Exception {
        return (TravelService) ServiceLocator.getInstance().getService(asAdmin(), TravelServiceHome.class);
    }

    /**
     * The departure date is the current moment and the times are fixed at 10:00 and 12:00, so a
     * test that needs a changed time sets it afterwards. The order argument becomes the display
     * order, which decides where a step lands when a travel is read back sorted.
     */
    static TravelStepVO step(String from, String to, String journey, Long type, String transport, int order) {
        TravelStepVO s = new TravelStepVO();
        s.setStepFrom(from);
        s.setStepTo(to);
        s.setJourneyType(journey);
        s.setTransportTypeFk(type);
        s.setTransportation(transport);
        s.setDisplayOrder(Integer.valueOf(order));
        s.setDepartureDate(new Date());
        s.setDepartureTime("10:00");
        s.setArrivalTime("12:00");
        return s;
    }

    /**
     * Origin "W" and creator matricule "1" are fixed for every travel, and the comment embeds the
     * code so each travel's text is recognisable. The steps array is set as passed.
     */
    static TravelVO travel(String code, TravelStepVO... steps) {
        TravelVO t = new TravelVO();
        t.setTravelCode(code);
        t.setTravelReqOrigin("W");
        t.setTravelCreatorScMat("1");
        t.setRequestBy("TJ requester");
        t.setRequestDate(new Date());
        t.setTravelComment("TJ comment " + code);
        t.setTravelStepVOs(steps);
        return t;
    }

    @Test
    public void j87Travels() throws Exception {
        TravelService s = travels();
        // The travel has no pk yet, so createOrUpdate creates it and returns the new key. The same
        // method later updates it and must return the same key.
        Long pk = s.createOrUpdateTravelWithSteps(travel("TJT-1",
                step("Paris", "Grenoble", "I", FLIGHT, "Flight", 1),
                step("Grenoble", "Paris", "O", TRAIN, "Train", 2)));
        // Steps come back sorted by display order, so index 0 is the Paris to Grenoble flight with
        // order 1.
        TravelVO t = s.findTravelByPkWithStepsOrderedByDisplayOrder(pk);
        assertEquals("TJT-1", t.getTravelCode());
        assertEquals(2, t.getTravelStepVOs().length);
        assertEquals("Paris", t.getTravelStepVOs()[0].getStepFrom());
        String[] list = { pk.toString() };
        // Counts are limited to the travels whose pk strings are in the list. Of the two steps,
        // only one is a flight.
        assertEquals(1, s.countByTransportType(FLIGHT, list));
        // departures from and arrivals at the place are both counted
        assertEquals(2, s.countByPlace(" paris", list));

        // update: a new step, the second one removed, the header changed
        TravelStepVO removed = t.getTravelStepVOs()[1];
        // The step is sent back flagged with efface "Y" instead of being dropped from the array.
        // After the update, only the kept first step and the new Lyon step (order 3) remain, so
        // Lyon sits at index 1.
        removed.setEfface("Y");
        t.setTravelStepVOs(new TravelStepVO[] { t.getTravelStepVOs()[0], removed, step("Lyon", "Grenoble", "I", TRAIN, "Train", 3) });
        t.setTravelComment("TJ changed");
        assertEquals(pk, s.createOrUpdateTravelWithSteps(t));
        TravelVO after = s.findTravelByPkWithStepsOrderedByDisplayOrder(pk);
        assertEquals("TJ changed", after.getTravelComment());
        assertEquals(2, after.getTravelStepVOs().length);
        assertEquals("Lyon", after.getTravelStepVOs()[1].getStepFrom());
        // After the update there is one flight and one train, so the two counts must add up to 2.
        assertEquals(2, s.countByTransportType(FLIGHT, list) + s.countByTransportType(TRAIN, list));

        s.removeTravel(pk);
        try {
            // After removal, the finder must throw FinderException; any normal return fails the
            // test.
            s.findTravelByPk(pk, false);
            fail("removed travel still found");
        } catch (FinderException expected) {
            // gone
        }
    }

    @Test
    public void j87UnknownTravelAndStepWithoutTravel() throws Exception {
        TravelService s = travels();
        try {
            // The pk is expected not to exist, and removal must fail with RemoveException rather
            // than do nothing.
            s.removeTravel(Long.valueOf(987654321L));
            fail("unknown travel removed");
        } catch (javax.ejb.RemoveException expected) {
            // not found
        }
        try {
            // A step built without a travel pk must be rejected by validation with
            // VOValidateException.
            s.createNewTravelStep(step("A", "B", "I", FLIGHT, "Flight", 1));
            fail("step without travel created");
        } catch (fr.bridavo.smis.vos.VOValidateException expected) {
            // travelPk required
        }
    }

    @Test
    public void j88TravelChangeNotification() throws Exception {
        TravelService s = travels();
        TravelStepVO kept = step("Paris", "Grenoble", "I", FLIGHT, "Flight", 1);
        // Giving the old and new versions the same step pk 1 makes them one step in the
        // comparison. The difference to report is then the departure time, 10:00 before and 18:30
        // after.
        kept.setPk(Long.valueOf(1));
        TravelVO before = travel("TJT-2", kept);
        TravelStepVO changed = step("Paris", "Grenoble", "I", FLIGHT, "Flight", 1);
        changed.setPk(Long.valueOf(1));
        changed.setDepartureTime("18:30");
        TravelVO now = travel("TJT-2", changed, step("Grenoble", "Nice", "O", TRAIN, "Train", 2));
        now.setTravelComment("TJ new comment");

        s.notifications(before, now, new String[] { "tjt-a@example.org", "tjt-b@example.org" }, "TJ header", "TJ travel changed",
                true, true, true, true);
        // Captured messages are filtered by subject, so each scenario uses its own subject to keep
        // its count apart.
        List<MimeMessage> mails = mails("TJ travel changed");
        // one mail to both addresses
        assertEquals(2, mails.size());
        // The first message's TO header must list both addresses that were given.
        assertEquals(2, mails.get(0).getRecipients(Message.RecipientType.TO).length);
        // Each assertion passes the body as its message, so a failure prints the whole mail text.
        String body = String.valueOf(mails.get(0).getContent());
        assertTrue(body, body.contains("TJ new comment"));
        assertTrue(body, body.contains("18:30"));
        assertTrue(body, body.contains("Nice"));

        // nothing changed: no mail; outgoing steps left out by the flags: the new return step is not told
        s.notifications(now, now, new String[] { "tjt-c@example.org" }, "h", "TJ same", true, true, true, true);
        // The same object is passed as both old and new state, so there is no difference and no
        // mail may go out.
        assertEquals(0, mails("TJ same").size());
        // Against before, the only change here is the added outgoing step. With the last flag
        // false it is left out, leaving nothing to send.
        TravelVO onlyReturn = travel("TJT-2", kept, step("Grenoble", "Nice", "O", TRAIN, "Train", 2));
        s.notifications(before, onlyReturn, new String[] { "tjt-d@example.org" }, "h", "TJ out", true, true, true, false);
        assertEquals(0, mails("TJ out").size());
    }

    @Test
    public void j89ReceptionTravelPdfs() throws Exception {
        TravelService s = travels();
        // An inbound flight from Madrid and an outbound train to Valence, so the PDF must show
        // both ends of the journey.
        Long pk = s.createOrUpdateTravelWithSteps(travel("TJT-3",
                step("Madrid", "Grenoble", "I", FLIGHT, "Flight", 1),
                step("Grenoble", "Valence", "O", TRAIN, "Train", 2)));
        ReceptionTravelService r = (ReceptionTravelService) ServiceLocator.getInstance().getService(asAdmin(), ReceptionTravelServiceHome.class);
        // The PDF text must contain both step ends, the alias passed in and the string ADMIN.
        String text = pdfText(r.getPdfTravel(pk, "TJ-ALIAS", 1, "W", "TJPROJ"));
        assertTrue(text, text.contains("Madrid"));
        assertTrue(text, text.contains("Valence"));
        assertTrue(text, text.contains("TJ-ALIAS"));
        assertTrue(text, text.contains("ADMIN"));

        // a day without arrivals still gives the (empty) list
        String reimb = pdfText(r.getPdfReimbUsers(new Date(0)));
        // Epoch day zero has no arrivals, but the title "Reimbursed users" must still be rendered.
        assertTrue(reimb, reimb.contains("Reimbursed users"));
        try {
            // A pk that does not exist makes PDF generation fail with CreateException.
            r.getPdfTravel(Long.valueOf(987654321L), "x", 1, "W", "p");
            fail("PDF of unknown travel");
        } catch (javax.ejb.CreateException expected) {
            // not found
        }
    }

    /** A laboratory (of a country TJ) made through the services. */
    static Long laboratory() throws Exception {
        // Country TJ is set up first because the laboratory refers to it by that code.
        ensureCountry("TJ", "Travel jobs land");
        return newLaboratory("TJ LABORATORY", "TJ");
    }

    @Test
    public void j89ParticipantPdfs() throws Exception {
        // a visitor (with phone and bank details no service sets) on a session of a proposal
        Long lab = laboratory();
        // A SQL MERGE keyed on SC_MAT updates the visitor row if it already exists instead of
        // adding a second one. SC_EMP_NO ties the visitor to the new laboratory.
        execute("MERGE INTO SCIENTIFIQUE (SC_MAT, SC_NOM, SC_PRENOM, SC_BIT, SC_TEL, SC_EMP_NO, SC_DATE_CREAT) KEY (SC_MAT)"
                + " VALUES (97211, 'TJVISITOR', 'Vera', 'tjvisitor@example.org', '+33 476 00 00', " + lab + ", SYSDATE)");
        Long proposalPk = ReportJobsTest.proposal("TJ visited proposal");
        ProposalParticipantVO pp = new ProposalParticipantVO();
        pp.setProposalPk(proposalPk);
        pp.setScientistPk(Long.valueOf(97211));
        pp.setLabPk(lab);
        // The created participant is returned with its pk, which the announced stay and the
        // session participant both refer to.
        pp = ((ProposalParticipantService) ServiceLocator.getInstance().getService(asAdmin(), ProposalParticipantServiceHome.class))
                .createProposalParticipant(pp);
        Long sessionPk = ReportJobsTest.session(proposalPk, 16);
        AccommodationVO hotel = new AccommodationVO();
        hotel.setDescription("TJ Hotel Bastille");
        hotel.setAccomFax("+33 476 11 11");
        // The returned accommodation carries the pk that the participant's hotel stay points to.
        hotel = ((AccommodationService) ServiceLocator.getInstance().getService(asAdmin(), AccommodationServiceHome.class)).createNewAccommodation(hotel);

        java.util.Calendar c = java.util.Calendar.getInstance();
        // clear() resets every field, the time included, so arrival is at midnight. This same Date
        // is later passed as the day of the reimbursement listing.
        c.clear();
        c.set(2033, 2, 16);
        Date arrival = c.getTime();
        // Departure is two days after arrival, and it is reused for the session, hotel and
        // guesthouse stays.
        c.add(java.util.Calendar.DAY_OF_MONTH, 2);
        Date departure = c.getTime();
        // the stay as the visitor announced it (the participant comes from it)
        ExpSessionTempParticipantVO announced = new ExpSessionTempParticipantVO();
        announced.setExpSessionPk(sessionPk);
        announced.setProposalParticipantPk(pp.getPk());
        announced.setArrival(arrival);
        announced.setDeparture(departure);
        // The announced stay is created first, because the session participant links to it through
        // its pk.
        announced = ((ExpSessionTempParticipantService) ServiceLocator.getInstance().getService(asAdmin(),
                ExpSessionTempParticipantServiceHome.class)).createExpSessionTempParticipant(announced);
        ExpSessionParticipantVO vo = new ExpSessionParticipantVO();
        vo.setExpSessionTempParticipantPk(announced.getPk());
        vo.setExpSessionPk(sessionPk);
        vo.setProposalParticipantPk(pp.getPk());
        vo.setArrival(arrival);
        vo.setDeparture(departure);
        vo.setReimbursed(Boolean.TRUE);
        vo.setHotelAccomPk(hotel.getPk());
        vo.setHotelArrival(arrival);
        vo.setHotelDeparture(departure);
        vo.setGhArrival(arrival);
        vo.setGhDeparture(departure);
        // The participant pk drives the check-in, guesthouse and hotel reservation PDFs below.
        Long partPk = ((ExpSessionParticipantService) ServiceLocator.getInstance().getService(asAdmin(), ExpSessionParticipantServiceHome.class))
                .createExpSessionParticipant(vo).getPk();

        ReceptionTravelService r = (ReceptionTravelService) ServiceLocator.getInstance().getService(asAdmin(), ReceptionTravelServiceHome.class);
        String reimb = pdfText(r.getPdfReimbUsers(arrival));
        assertTrue(reimb, reimb.contains("TJVISITOR") && reimb.contains("tjvisitor@example.org"));
        String checkIn = pdfText(r.getPdfCheckInOut(partPk));
        assertTrue(checkIn, checkIn.contains("TJVISITOR") && checkIn.contains("RJ97"));
        String gh = pdfText(r.getPdfGhResa(sessionPk, partPk));
        assertTrue(gh, gh.contains("Guesthouse reservation form") && gh.contains("TJVISITOR"));
        String resa = pdfText(r.getPdfGhHotelResa(partPk, 2));
        assertTrue(resa, resa.contains("TJ Hotel Bastille") && resa.contains("TJVISITOR"));
    }

    /**
     * Builds an unpersisted session graph holding one main proposer, a category code and counter,
     * and two sample sheets. Start and end are both the current moment.
     */
    static ExpSessionVO session() {
        ScientistVO sc = new ScientistVO();
        sc.setName("TJMAIN");
        sc.setFirstName("Ana");
        ProposalParticipantVO mp = new ProposalParticipantVO();
        mp.setMainProposer(Boolean.TRUE);
        mp.setScientistVO(sc);
        ProposalVO p = new ProposalVO();
        p.setCategoryCode("TJX");
        p.setCategoryCounter(Integer.valueOf(42));
        p.setParticipants(new ProposalParticipantVO[] { mp });
        ExperimentVO e = new ExperimentVO();
        e.setProposalVO(p);
        SampleSheetVO one = new SampleSheetVO();
        one.setDescription("TJ lysozyme crystals");
        one.setSourceOrganism("Gallus gallus");
        SampleSheetVO two = new SampleSheetVO();
        two.setDescription("TJ protein powder");
        two.setSourceOrganism("E. coli");
        ExpSessionVO vo = new ExpSessionVO();
        vo.setExperimentVO(e);
        vo.setStartDate(new Date());
        vo.setEndDate(new Date());
        vo.setSamplesheets(new SampleSheetVO[] { one, two });
        return vo;
    }

    @Test
    public void j90AirportSafetyForm() throws Exception {
        SafetyAirportFormService s = (SafetyAirportFormService) ServiceLocator.getInstance().getService(asAdmin(), SafetyAirportFormServiceHome.class);
        // The English form must carry each sample description, a source organism and the category
        // code.
        String en = pdfText(s.generateAirportPDF(session(), "en"));
        assertTrue(en, en.contains("TJ lysozyme crystals"));
        assertTrue(en, en.contains("Gallus gallus"));
        assertTrue(en, en.contains("TJ protein powder"));
        assertTrue(en, en.contains("TJX"));
        // unknown language falls back to French: a different text around the same samples
        String fr = pdfText(s.generateAirportPDF(session(), "xx"));
        assertTrue(fr, fr.contains("TJ protein powder"));
        // The fallback text must differ from the English one even though it names the same
        // samples.
        assertTrue(!fr.equals(en));
    }
}
