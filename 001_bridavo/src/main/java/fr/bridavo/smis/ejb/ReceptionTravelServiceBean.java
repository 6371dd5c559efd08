/*
 * Builds the reception and travel-office PDF documents in memory and returns each as a byte array:
 * a room-reservation fax for a hotel or the guesthouse, a guesthouse reservation form for one or
 * all participants of a session, a travel reservation request, a check-in/check-out sheet, and a
 * list of reimbursed users arriving on a given day. Each public get method checks its key, opens a
 * PDFGenerator on a ByteArrayOutputStream, passes both to a private generate method, closes the
 * document and returns the stream's bytes, turning every failure into CreateException. The
 * generate methods look up remote services through ServiceLocator and load value objects. They
 * then lay out the page as a sequence of PdfPTable blocks and empty lines built with
 * generator.cell. The Font fields and weFill are shared by all of them and are only read after
 * construction.
 */
package fr.bridavo.smis.ejb;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import fr.bridavo.smis.vos.AccommodationVO;
import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.ScientistTravelBean;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.TravelStepVO;
import fr.bridavo.smis.vos.TravelVO;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.pdf.PDFGenerator;

import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Session bean generating the PDF documents used by the reception and travel office.
 */
public class ReceptionTravelServiceBean
        implements SessionBean
{

	/**
	 * Bold 16-point black Helvetica, used for the centred title of each of the five documents.
	 */
	private final Font helvBold16 = FontFactory.getFont(FontFactory.HELVETICA,
	                                                    16,
	                                                    Font.BOLD,
	                                                    BaseColor.BLACK);
	/**
	 * Bold 14-point Helvetica for the two-line letterhead and for the participant names on the
	 * fax, the guesthouse form and the check-in sheet.
	 */
	private final Font helvBold14 = FontFactory.getFont(FontFactory.HELVETICA,
	                                                    14,
	                                                    Font.BOLD,
	                                                    BaseColor.BLACK);
	/**
	 * Normal 14-point Helvetica, used only for the invoicing and confirmation sentences of the
	 * reservation fax.
	 */
	private final Font helv14 = FontFactory.getFont(FontFactory.HELVETICA,
	                                                14,
	                                                Font.NORMAL,
	                                                BaseColor.BLACK);
	/**
	 * Normal 12-point Helvetica for the closing lines of the fax and the name label of the
	 * check-in sheet.
	 */
	private final Font helv12 = FontFactory.getFont(FontFactory.HELVETICA,
	                                                12,
	                                                Font.NORMAL,
	                                                BaseColor.BLACK);
	/**
	 * Bold 10-point Helvetica for field labels, table header rows and most cells of the
	 * reimbursement list.
	 */
	private final Font helvBold10 = FontFactory.getFont(FontFactory.HELVETICA,
	                                                    10,
	                                                    Font.BOLD,
	                                                    BaseColor.BLACK);
	/**
	 * Bold 12-point Helvetica for the fax greeting and postscript, the budget line of the travel
	 * request, the ID column of the reimbursement list and the arrival/departure boxes of the
	 * check-in sheet.
	 */
	private final Font helvBold12 = FontFactory.getFont(FontFactory.HELVETICA,
	                                                    12,
	                                                    Font.BOLD,
	                                                    BaseColor.BLACK);
	/**
	 * Normal 10-point Helvetica for ordinary cell text and for the blank filler cells that pad
	 * table rows.
	 */
	private final Font helv10 = FontFactory.getFont(FontFactory.HELVETICA,
	                                                10,
	                                                Font.NORMAL,
	                                                BaseColor.BLACK);

	private final Font helvGrayIT10 = FontFactory.getFont(FontFactory.HELVETICA,
	                                                      10,
	                                                      Font.ITALIC,
	                                                      BaseColor.GRAY);

	/**
	 * Passed as the float argument of generator.cell instead of 0f for particular cells. These are
	 * the data row of both reservation tables, the header rows of the travel-step and
	 * reimbursement tables, and the name and date boxes of the check-in sheet; every other cell
	 * passes 0f.
	 */
	private final float weFill = 0.9f;
	
    /**
     * Each public get method logs a failure here before converting it into CreateException.
     */
    private static final Logger LOG = Logger.getLogger(ReceptionTravelServiceBean.class);

	/**
	 * Transport names passed to findTravelStepByTravelJourneyTransport to select which steps of a
	 * journey are printed in the travel request.
	 */
	private static final String TRAIN = "Train";
	private static final String FLIGHT = "Flight";
	private static final String CAR ="Car";
	/**
	 * Budget line printed on the guesthouse form, and in the travel request header when the
	 * travel's request origin is "E".
	 */
	private static final String BUDGET_LINE_UO = "US308800";
	
	/**
	 * Set by the container through setSessionContext.
	 */
	private SessionContext context = null;

	/**
	 * set session context
	 *
	 * @param ctx
	 * @throws javax.ejb.EJBException
	 * @throws java.rmi.RemoteException
	 */
	@Override
	public void setSessionContext( final SessionContext ctx ) throws EJBException, RemoteException
	{
		this.context = ctx;
	}

	/**
	 * called when the EJB server deletes instances from pool
	 *
	 * @throws javax.ejb.EJBException
	 * @throws java.rmi.RemoteException
	 */
	@Override
	public void ejbRemove() throws EJBException, RemoteException
	{
	}

	/**
	 * callback called before the instance is activated
	 *
	 * @throws javax.ejb.EJBException
	 * @throws java.rmi.RemoteException
	 */
	@Override
	public void ejbActivate() throws EJBException, RemoteException
	{
	}

	/**
	 * callback called before the instance is passivated
	 *
	 * @throws javax.ejb.EJBException
	 * @throws java.rmi.RemoteException
	 */
	@Override
	public void ejbPassivate() throws EJBException, RemoteException
	{
	}

	/**
	 * creation
	 *
	 *
	 * @throws javax.ejb.CreateException
	 */
	public void ejbCreate() throws CreateException
	{
	}
	
	/**
	 * Gives PDF fax for the guesthouse or hotel reservation of one participant
	 * 
	 * @param participantPk the primary key of the participant
	 * @param resaType 2 for a hotel reservation, otherwise guesthouse
	 * @return a byte array
	 * @throws CreateException
	 */
	public byte[] getPdfGhHotelResa(Long participantPk, int resaType)  throws CreateException{
		// This check runs before the try block, so whatever assertParam throws for a missing key
		// reaches the caller directly, without being logged or wrapped by the handlers below.
		MISCheckUtils.assertParam(participantPk, "participantPk");
		try{
			// The whole document is built in memory; generateGhHotelResa writes only through the
			// generator, which is opened on this stream.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    PDFGenerator generator = new PDFGenerator();
		    // openDocument must come before any table or empty line is added, and closeDocument
		    // after the last one. The bytes are read only after closing, so the result includes
		    // whatever the generator writes when the document is closed.
		    generator.openDocument(bos, 0);
		    generateGhHotelResa(participantPk, resaType, bos, generator);
		    generator.closeDocument();
		    bos.flush();
		    byte[] result = bos.toByteArray();
		    return result;
		} catch (CreateException e1) {
	    	LOG.error("getPdfGhHotelResa: could not create a needed bean", e1);
	    	throw e1;
		} catch (NamingException e2) {
	    	LOG.error("getPdfGhHotelResa: could not lookup a needed bean", e2);
	    	// The thrown CreateException carries only a fixed text; the NamingException itself is
	    	// kept only in the log entry.
	    	throw new CreateException("Could not lookup a needed bean");
		} catch (FinderException e3) {
	    	LOG.error("getPdfGhHotelResa: could not find a needed bean", e3);
	    	throw new CreateException("Could not find a needed bean");
		} catch (Exception e4) {
	    	LOG.error("getPdfGhHotelResa: could not create PdfGhResa", e4);
	    	// Only the message of the unexpected exception is appended to the new
	    	// CreateException's text; its stack trace is kept only in the log entry.
	    	throw new CreateException("Could not create PdfGhResa: "+e4.getMessage());
		}
	}
	
	/**
	 * Gives PDF for guesthouse reservation (same fields than guesthouse reservation form, but in pdf format)
	 * 
	 * @param expSessionPk primary key of the session
	 * @param participantPk the primary key of the participant (guesthouse is specific to each participant). If null, gives reservation sheet for all participants. 
	 * @return a byte array
	 * @throws CreateException
	 */
	public byte[] getPdfGhResa(Long expSessionPk, Long participantPk)  throws CreateException{
		// Only the session key is required, since the form header is always drawn from the
		// session; a null participantPk selects every participant of that session (see
		// generateGhResa).
		MISCheckUtils.assertParam(expSessionPk, "expSessionPk");
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    PDFGenerator generator = new PDFGenerator();
		    generator.openDocument(bos, 0);
		    // The stream and generator are passed on together; the generate method writes content
		    // through the generator only.
		    generateGhResa(expSessionPk, participantPk, bos, generator);
		    generator.closeDocument();
		    bos.flush();
		    byte[] result = bos.toByteArray();
		    return result;
		} catch (CreateException e1) {
	    	LOG.error("getPdfGhResa: could not create a needed bean", e1);
	    	throw e1;
		} catch (NamingException e2) {
	    	LOG.error("getPdfGhResa: could not lookup a needed bean", e2);
	    	throw new CreateException("Could not lookup a needed bean");
		} catch (FinderException e3) {
	    	LOG.error("getPdfGhResa: could not find a needed bean", e3);
	    	throw new CreateException("Could not find a needed bean");
		} catch (Exception e4) {
	    	LOG.error("getPdfGhResa: could not create PdfGhResa", e4);
	    	throw new CreateException("Could not create PdfGhResa: "+e4.getMessage());
		}
	}
	
	/**
	 * Gives PDF for travel (including departure and retour travel steps)
	 * 
	 * @param travelPk the primary key of the travel (specific to a group of participants travelling together)
	 * @param expDescOrBudgetAlias 
	 * @param transportation 
	 * @param origin 
	 * @param projectCode
	 * @return a byte array
	 * @throws CreateException
	 */
	public byte[] getPdfTravel(Long travelPk, String expDescOrBudgetAlias, int transportation, String origin, String projectCode)  throws CreateException{
		// Only travelPk is checked. projectCode may be null, in which case its header row is left
		// out of the request.
		MISCheckUtils.assertParam(travelPk, "travelPk");
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    PDFGenerator generator = new PDFGenerator();
		    generator.openDocument(bos, 0);
		    // The argument order differs from this method's own: the stream and generator come
		    // before origin and projectCode.
		    generateTravel(travelPk, expDescOrBudgetAlias, transportation, bos, generator, origin, projectCode);
		    generator.closeDocument();
		    bos.flush();
		    byte[] result = bos.toByteArray();
		    return result;
		} catch (CreateException e1) {
	    	LOG.error("getPdfTravel: could not create a needed bean", e1);
	    	throw e1;
		} catch (NamingException e2) {
	    	LOG.error("getPdfTravel: could not lookup a needed bean", e2);
	    	throw new CreateException("Could not lookup a needed bean");
		} catch (FinderException e3) {
	    	LOG.error("getPdfTravel: could not find a needed bean", e3);
	    	throw new CreateException("Could not find a needed bean");
		} catch (Exception e4) {
	    	LOG.error("getPdfTravel: could not create PdfTravel", e4);
	    	throw new CreateException("Could not create PdfTravel: "+e4.getMessage());
		}
	}
	
	/**
	 * Gives PDF for check-in check-out form  => fields to fill up
	 * 
	 * @param participantPk the participant primary key
	 * @return a byte array
	 * @throws CreateException
	 */
	public byte[] getPdfCheckInOut(Long participantPk)  throws CreateException{
		MISCheckUtils.assertParam(participantPk, "participantPk");
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    PDFGenerator generator = new PDFGenerator();
		    generator.openDocument(bos, 0);
		    // The guard avoids building the debug string when debug logging is off.
		    if (LOG.isDebugEnabled())
				LOG.debug("getPdfCheckInOut: participantPk" + participantPk);
		    generateCheckInOut(participantPk, bos, generator);
		    generator.closeDocument();
		    bos.flush();
		    byte[] result = bos.toByteArray();
		    return result;
		} catch (CreateException e1) {
	    	LOG.error("getPdfCheckInOut: could not create a needed bean", e1);
	    	throw e1;
		} catch (NamingException e2) {
	    	LOG.error("getPdfCheckInOut: could not lookup a needed bean", e2);
	    	throw new CreateException("Could not lookup a needed bean");
		} catch (FinderException e3) {
	    	LOG.error("getPdfCheckInOut: could not find a needed bean", e3);
	    	throw new CreateException("Could not find a needed bean");
		} catch (Exception e4) {
	    	LOG.error("getPdfCheckInOut: could not create PdfCheckInOut", e4);
	    	throw new CreateException("Could not create PdfCheckInOut: "+e4.getMessage());
		}
	}
	
	/**
	 * Gives PDF for one day. Lists all expSessionParticipants  arriving the selectedDay with user name + e_mail / arrival + departure / bank details / Pleiades numbers
	 * 
	 * @param selectedDate 
	 * @return a byte array
	 * @throws CreateException
	 */
	public byte[] getPdfReimbUsers(Date selectedDate)  throws CreateException{
		// The date is checked before the try block, so an assertion failure is not converted into
		// CreateException.
		MISCheckUtils.assertParam(selectedDate, "selectedDate");
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    PDFGenerator generator = new PDFGenerator();
		    generator.openDocument(bos, 0);
		    // The guard skips the string concatenation when debug logging is disabled.
		    if (LOG.isDebugEnabled())
				LOG.debug("getReimbUsers: selectedDate" + selectedDate);
		    generateReimbUsers(selectedDate, bos, generator);
		    generator.closeDocument();
		    bos.flush();
		    byte[] result = bos.toByteArray();
		    return result;
		} catch (CreateException e1) {
	    	LOG.error("getPdfCheckInOut: could not create a needed bean", e1);
	    	throw e1;
		} catch (NamingException e2) {
	    	LOG.error("getPdfCheckInOut: could not lookup a needed bean", e2);
	    	throw new CreateException("Could not lookup a needed bean");
		} catch (FinderException e3) {
	    	LOG.error("getPdfCheckInOut: could not find a needed bean", e3);
	    	throw new CreateException("Could not find a needed bean");
		} catch (Exception e4) {
	    	LOG.error("getPdfCheckInOut: could not create PdfCheckInOut", e4);
	    	throw new CreateException("Could not create PdfCheckInOut: "+e4.getMessage());
		}
	}
	
	 // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
	 // PRIVATE METHODS
	 // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
	
	private void generateGhHotelResa(Long participantPk,  int resaType, ByteArrayOutputStream bos, PDFGenerator generator) throws Exception{
		// Fills the reservation fax. It loads the participant with its scientist, the experiment
		// and the chosen accommodation, and picks hotel or guesthouse dates, night counts and
		// comment from resaType. It then writes the letterhead, FAX title, header block, greeting,
		// guest name, a seven-column booking table, invoicing lines, signature, footer and
		// postscript. A final note is added when the scientist has other participations around the
		// same dates.
		ServiceLocator serviceLocator = null;

		serviceLocator = ServiceLocator.getInstance();
		AccommodationService accommodationService = (AccommodationService)serviceLocator.getServiceUsingMISProperties( AccommodationServiceHome.class );
		ExpSessionParticipantService participantService = (ExpSessionParticipantService)serviceLocator.getServiceUsingMISProperties( ExpSessionParticipantServiceHome.class );
		ExpSessionParticipantVO participant = null;
		// The code below needs the proposal participant's scientist and the participant's session
		// from this object, so both must be loaded with it.
		participant = participantService.findExpSessionParticipantByPk(participantPk, true, false, true);
		
		ScientistVO scientist = participant.getProposalParticipantVO().getScientistVO();  				
		Date arrival = participant.getArrival();
		Date departure = participant.getDeparture();
		ExperimentService expService = (ExperimentService)serviceLocator.getServiceUsingMISProperties( ExperimentServiceHome.class );
		// The experiment is used only for its proposal's category code and counter, which go into
		// the invoice reference.
		ExperimentVO exp = expService.findExperimentByPk(participant.getExpSessionVO().getExperimentPk(), true, true, false, false, false);
		
		String comment = "";
		// Element 0 of a night-count array fills the column of nights paid by the institute and
		// element 1 the column of nights not covered. Both branches below replace these values
		// with the array that matches the reservation type.
		int nbDaysESRF = participant.getNbDaysArray()[0];
		int nbDaysUser = participant.getNbDaysArray()[1];
		String welcomeStr = "Suite a notre conversation telephonique de ce jour, merci de bien vouloir reserver la chambre suivante:";
		String roomKind = participant.getRoomKind();
		String missionNumber = participant.getMissionCode();
		// A null mission code becomes a single space, so the RC Number cell never receives null.
		missionNumber = (missionNumber == null) ? " ": missionNumber; 
		
		Long accommodationPk;
		//resaType 2 => Hotel, otherwise Guesthouse
		if (resaType == 2){
			accommodationPk = participant.getHotelAccomPk();
			arrival = participant.getHotelArrival();
			departure = participant.getHotelDeparture();
			comment = participant.getHotelComment();
			nbDaysESRF = participant.getNbDaysHotelArray()[0];
			nbDaysUser = participant.getNbDaysHotelArray()[1];
		}
		else{	
			accommodationPk = new Long(2L); 	
			arrival = participant.getGhArrival();
			departure = participant.getGhDeparture();
			comment = participant.getGhComment();
			nbDaysESRF = participant.getNbDaysGhArray()[0];
			nbDaysUser = participant.getNbDaysGhArray()[1];
			welcomeStr = "Merci de bien vouloir reserver la chambre suivante:";
		}
		
		// The accommodation's description is printed after TO: in the header, and its fax number
		// after FAX:.
		AccommodationVO accom = accommodationService.findAccommodationByPk(accommodationPk);
		String resaTypeStr = accom.getDescription();
		
		String faxnumberStr = accommodationService.findAccommodationByPk(accommodationPk).getAccomFax();
		
		// The budget line may be null; it is tested before it is prefixed to the invoice
		// reference.
		String budgetLine = participant.getBudgetLine();
		// The search window is the stay widened by three days on each side. For arrival on day 10
		// and departure on day 14, rollDateByDay gives day 17 as the first date argument and day 7
		// as the second.
		ExpSessionParticipantVO[] otherExpSessions = participantService.findExpSessionParticipantByPeriodAndScientist(scientist.getPk(), MISDateUtils.rollDateByDay(departure, 3), MISDateUtils.rollDateByDay(arrival, -3), false, false, true); // look for presence of participant in the same period, but on other experiments
		
		// One blank cell instance is added repeatedly wherever a column of the header block must
		// stay empty.
		PdfPCell emptyCell = generator.cell(" ", helv10, Element.ALIGN_LEFT, 5, 1, 0f, false);

		//------------------------------------------------------------------------	
		PdfPTable table = new PdfPTable(1);
		// Each block is a separate table at full page width. Cells fill a row column by column and
		// start a new row once every column is used, so adding or removing a single cell shifts
		// all cells after it.
		table.setWidthPercentage(100f);
	
		table.addCell(generator.cell(" European Synchrotron Radiation Facility", helvBold14, Element.ALIGN_LEFT, 6, 1, 0f, false));
		table.addCell(generator.cell(" Installation europeenne de rayonnement synchrotron", helvBold14, Element.ALIGN_LEFT, 6, 1, 0f, false));
		generator.addTable(table, true);
		
		generator.addEmptyLine();
		generator.addEmptyLine();

		//------------------------------------------------------------------------	
		table = new PdfPTable(1);
		table.setWidthPercentage(100f);
		
		table.addCell(generator.cell("FAX", helvBold16, Element.ALIGN_CENTER, 6, 1, 0f, false));

		generator.addTable(table, true);
		generator.addEmptyLine();		
		//------------------------------------------------------------------------	
		table = new PdfPTable(3);
		// Three-column header of 27 cells, so nine full rows. DATE sits alone in the third column
		// of the first row, and each labelled row is followed by a row of three blanks. Alignment
		// 0 is Element.ALIGN_LEFT.
		table.setWidthPercentage(100f);
	
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		// The fax is dated with the date it is generated, not with the stay dates.
		table.addCell(generator.cell("DATE: " + MISDateUtils.dateToString(new Date()), helvBold10, 0, 5, 1, 0f, false));
		
		table.addCell(generator.cell("FROM:",  helvBold10, 0, 5, 1, 0f, false));
		table.addCell(generator.cell("Anne MARTIN - ESRF Reception ",  helv10, 0, 5, 1, 0f, false));
		table.addCell(emptyCell);
		
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		
		table.addCell(generator.cell("TO:" ,  helvBold10, 0, 5, 1, 0f, false));
		table.addCell(generator.cell(resaTypeStr,  helv10, 0, 5, 1, 0f, false));
		table.addCell(emptyCell);
		
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		
		table.addCell(generator.cell("FAX:" ,  helvBold10, 0, 5, 1, 0f, false));
		table.addCell(generator.cell(faxnumberStr,  helv10, 0, 5, 1, 0f, false));
		table.addCell(emptyCell);
			
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		table.addCell(emptyCell);

		table.addCell(generator.cell("Objet:" ,  helvBold10, 0, 5, 1, 0f, false));		
		table.addCell(generator.cell("Reservation",  helv10, 0, 5, 1, 0f, false));
		table.addCell(emptyCell);

		table.addCell(emptyCell);
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		
		generator.addTable(table, true);
		generator.addEmptyLine();
		//------------------------------------------------------------------------	
		table = new PdfPTable(1);
		table.setWidthPercentage(100f);

		table.addCell(generator.cell("Bonjour,",  helvBold12, Element.ALIGN_LEFT, 6, 1, 0f, false));
		table.addCell(generator.cell(welcomeStr,  helvBold12, Element.ALIGN_LEFT, 6, 1, 0f, false));
		generator.addTable(table, true);
		generator.addEmptyLine();
		//------------------------------------------------------------------------	
		table = new PdfPTable(1);
		table.setWidthPercentage(100f);
		
		table.addCell(generator.cell(scientist.getRealNameOrName() + " " +scientist.getFirstName(), helvBold14, Element.ALIGN_LEFT, 6, 1, 0f, false));
		generator.addTable(table, true);
		generator.addEmptyLine();
		//------------------------------------------------------------------------	
		
		table = new PdfPTable(7);
		// Seven-column booking table with one header row and one data row whose cells match the
		// headers in order. Adding a column therefore needs both a header cell and a data cell, or
		// the row shifts.
		table.setWidthPercentage(100f);
		
		table.addCell(generator.cell("RC Number", helvBold10, Element.ALIGN_CENTER, 5, 1, 0f, true));
		table.addCell(generator.cell("Arrivee", helvBold10, Element.ALIGN_CENTER, 5, 1, 0f, true));
		table.addCell(generator.cell("Depart", helvBold10, Element.ALIGN_CENTER, 5, 1, 0f, true));
		table.addCell(generator.cell("Nuits payees par l'ESRF", helvBold10, Element.ALIGN_CENTER, 5, 1, 0f, true));
		table.addCell(generator.cell("Nuits non prises en charge", helvBold10, Element.ALIGN_CENTER, 5, 1, 0f, true));
		table.addCell(generator.cell("Chambre", helvBold10, Element.ALIGN_CENTER, 5, 1, 0f, true));
		table.addCell(generator.cell("Notes", helvBold10, Element.ALIGN_CENTER, 5, 1, 0f, true));
		
		table.addCell(generator.cell(missionNumber, helv10, Element.ALIGN_CENTER, 5, 1, weFill, true));
		table.addCell(generator.cell(MISDateUtils.dateToString(arrival), helv10, Element.ALIGN_CENTER, 5, 1, weFill, true));
		table.addCell(generator.cell(MISDateUtils.dateToString(departure), helv10, Element.ALIGN_CENTER, 5, 1, weFill, true));
		// The night counts are converted to text, so zero prints as 0 rather than an empty cell.
		table.addCell(generator.cell(new Integer(nbDaysESRF).toString(), helv10, Element.ALIGN_CENTER, 5, 1, weFill, true));
		table.addCell(generator.cell(new Integer(nbDaysUser).toString(), helv10, Element.ALIGN_CENTER, 5, 1, weFill, true));
		table.addCell(generator.cell(roomKind, helv10, Element.ALIGN_CENTER, 5, 1, weFill, true));
		table.addCell(generator.cell(comment, helv10, Element.ALIGN_CENTER, 5, 1, weFill, true));
	
		generator.addTable(table, true);
		generator.addEmptyLine();
		//------------------------------------------------------------------------	
		table = new PdfPTable(1);
		table.setWidthPercentage(100f);
		// Invoice reference: with budget line B and category code and counter C, it reads B/C;
		// when the budget line is null, it is just C.
		String ref = exp.getProposalVO().getCategoryCodeAndCounter();
		if (budgetLine != null){
			ref = budgetLine + "/" + ref;
		}
		// The invoice-address sentence is printed only when the institute pays at least one night;
		// the confirmation request is printed in every case.
		if (nbDaysESRF > 0){
			table.addCell(generator.cell("Nous adresser les factures ref : " + ref, helv14, Element.ALIGN_LEFT, 6, 1, 0f, false));
		}
		table.addCell(generator.cell("Merci de me confirmer cette reservation par retour de fax.", helv14, Element.ALIGN_LEFT, 6, 1, 0f, false));
		
		generator.addTable(table, true);
		generator.addEmptyLine();

		generator.addEmptyLine();
		//------------------------------------------------------------------------	
		table = new PdfPTable(1);
		table.setWidthPercentage(100f);

		table.addCell(generator.cell("Meilleures salutations", helv12, Element.ALIGN_LEFT, 6, 1, 0f, false));
		table.addCell(generator.cell("Anne MARTIN", helv12, Element.ALIGN_LEFT, 6, 1, 0f, false));

		generator.addTable(table, true);
		// Five empty lines separate the signature from the footer.
		generator.addEmptyLine();
		generator.addEmptyLine();
		generator.addEmptyLine();
		generator.addEmptyLine();
		generator.addEmptyLine();
		

		
		//------------------------------------------------------------------------	
		table = new PdfPTable(1);
		table.setWidthPercentage(100f);

		table.addCell(generator.cell("ESRF reception tel: 04 00 00 00 01 / fax: 04 00 00 00 02", helvBold10, Element.ALIGN_CENTER, 6, 1, 0f, false));
		generator.addTable(table, true);
		generator.addEmptyLine();

		
		table = new PdfPTable(1);
		table.setWidthPercentage(100f);

		table.addCell(generator.cell("PS: Veuillez noter que pour les personnes payees par l'ESRF, nous ne prenons en charge que la chambre et le PDJ.", helvBold12, Element.ALIGN_LEFT, 6, 1, 0f, false));
		generator.addTable(table, true);
		generator.addEmptyLine();
		
		// The note is printed only when the period search returned two or more records. Each
		// record adds its experiment's code plus that record's own arrival and departure, and each
		// entry ends with " ; ".
		if (otherExpSessions.length > 1){
			StringBuffer note = new StringBuffer("Please note that this user belongs to several experiments: ");
			for(int i = 0; i < otherExpSessions.length; i++){
				ExpSessionParticipantVO  participantOtherExp = otherExpSessions[i];
				// Each entry costs one more experiment lookup through the remote service.
				ExperimentVO otherExp = expService.findExperimentByPk(participantOtherExp.getExpSessionVO().getExperimentPk(), true, true, false, false, false);
				note.append(otherExp.getProposalVO().getCategoryCodeAndCounter() + " from " + MISDateUtils.dateToString(participantOtherExp.getArrival()) + " to " + MISDateUtils.dateToString(participantOtherExp.getDeparture()) + " ; ");
			}
			
			// The note is added as a free paragraph after the last table, not as a table cell.
			Paragraph end = new Paragraph(note.toString(), helv10);
			generator.addText(end);
		}
	}
	
	private void generateGhResa(Long expSessionPk, Long participantPk, ByteArrayOutputStream bos, PDFGenerator generator) throws Exception{
		// Builds the guesthouse reservation form. It resolves the participant list and loads the
		// session's experiment for the header. It then writes one name line and one seven-column
		// row for each participant who has both guesthouse dates, each followed by the same
		// other-experiments note as the fax.
		ServiceLocator serviceLocator = null;

		serviceLocator = ServiceLocator.getInstance();
		ExpSessionParticipantService participantService = (ExpSessionParticipantService)serviceLocator.getServiceUsingMISProperties( ExpSessionParticipantServiceHome.class );
		ExpSessionParticipantVO[] participants = null;
		// With no participant key, every participant of the session is listed. With a key, only
		// that participant is listed, wrapped in a one-element array so the loop below serves both
		// cases.
		if (participantPk == null) {
			participants = participantService.findExpSessionParticipantByExpSession(expSessionPk, true, false, true);
			if (participants != null && participants.length > 0){
				
			}
		}
		else {
			ExpSessionParticipantVO participant = participantService.findExpSessionParticipantByPk(participantPk, true, false, true);
			participants = new ExpSessionParticipantVO[1];
			participants[0] = participant;
		}
		
		ExperimentService expService = (ExperimentService)serviceLocator.getServiceUsingMISProperties( ExperimentServiceHome.class );
		ExpSessionService expSessionService = (ExpSessionService)serviceLocator.getServiceUsingMISProperties( ExpSessionServiceHome.class );
		// The header's experiment comes from the session key, not from the participants, so the
		// header is the same whichever participants are printed.
		Long expPk = expSessionService.findSessionByPk(expSessionPk,false,false,false,false,false,false,false).getExperimentPk();
		ExperimentVO exp = expService.findExperimentByPk(expPk, true, true, false, false, false);
		
		
		//------------------------------------------------------------------------	
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100f);
	
		table.addCell(generator.cell(" European Synchrotron Radiation Facility", helvBold14, Element.ALIGN_LEFT, 6, 1, 0f, false));
		table.addCell(generator.cell(" Installation europeenne de rayonnement synchrotron", helvBold14, Element.ALIGN_LEFT, 6, 1, 0f, false));
		generator.addTable(table, true);
		
		generator.addEmptyLine();
		generator.addEmptyLine();

		//------------------------------------------------------------------------	
		table = new PdfPTable(1);
		table.setWidthPercentage(100f);
		
		table.addCell(generator.cell("Guesthouse reservation form", helvBold16, Element.ALIGN_CENTER, 6, 1, 0f, false));

		generator.addTable(table, true);
		generator.addEmptyLine();		
		//------------------------------------------------------------------------	
		table = new PdfPTable(4);
		// Four-column header holding two label/value pairs per row over three rows. The budget
		// line is the fixed constant, not a value from the participants.
		table.setWidthPercentage(100f);
	
		table.addCell(generator.cell("Request made by: ", helv10, 0, 5, 1, 0f, false));
		table.addCell(generator.cell("Anne MARTIN - ESRF Reception",  helvBold10, 0, 5, 1, 0f, false));
		table.addCell(generator.cell("Date of request: ", helv10, 0, 5, 1, 0f, false));
		table.addCell(generator.cell(MISDateUtils.dateToString(new Date()),  helvBold10, 0, 5, 1, 0f, false));
		
		table.addCell(generator.cell("Division/group:", helv10, 0, 5, 1, 0f, false));
		table.addCell(generator.cell("Exp/User Office",  helvBold10, 0, 5, 1, 0f, false));
		table.addCell(generator.cell("Experiment: ",  helv10, 0, 6, 1, 0f, false));
		table.addCell(generator.cell(exp.getProposalVO().getCategoryCodeAndCounter(),  helvBold10, 0, 6, 1, 0f, false));
	
		table.addCell(generator.cell("ESRF Budget line: ",  helv10, 0, 5, 1, 0f, false));
		table.addCell(generator.cell(BUDGET_LINE_UO,  helvBold10, 0, 5, 1, 0f, false));
		table.addCell(generator.cell("Beamline: ",  helv10, 0, 6, 1, 0f, false));
		table.addCell(generator.cell(exp.getBeamlineVO().getName(),  helvBold10, 0, 6, 1, 0f, false));
		
		generator.addTable(table, true);
		generator.addEmptyLine();
	
		//for each user ...
		for(int i = 0; i < participants.length; i++){
			ExpSessionParticipantVO participant = participants[i];
			// Participants missing either guesthouse date are skipped entirely. When none
			// qualifies, the document holds only the letterhead, title and header block.
			if (participant.getGhArrival() != null && participant.getGhDeparture() != null ){
				ScientistVO scientist = participant.getProposalParticipantVO().getScientistVO();  				
				Date arrival = participant.getGhArrival();
				Date departure = participant.getGhDeparture();
				String roomKind = participant.getRoomKind();
				//look for presence of participant in the same period, but on other experiments
				ExpSessionParticipantVO[] otherExpSessions = participantService.findExpSessionParticipantByPeriodAndScientist(scientist.getPk(), MISDateUtils.rollDateByDay(departure, 3), MISDateUtils.rollDateByDay(arrival, -3), false, false, true); 
				//------------------------------------------------------------------------	
				generator.addEmptyLine();
				table = new PdfPTable(1);
				table.setWidthPercentage(100f);
				
				// Unlike the fax, the name line also shows the scientist's sex in parentheses.
				table.addCell(generator.cell(scientist.getRealNameOrName() + " " +scientist.getFirstName() + " (" + scientist.getSex() + ")", helvBold14, Element.ALIGN_LEFT, 6, 1, 0f, false));
				generator.addTable(table, true);
				generator.addEmptyLine();
				//------------------------------------------------------------------------	
				
				table = new PdfPTable(7);
				table.setWidthPercentage(100f);
				
				table.addCell(generator.cell("RC Number", helvBold10, Element.ALIGN_CENTER, 5, 1, 0f, true));
				table.addCell(generator.cell("Arrival", helvBold10, Element.ALIGN_CENTER, 5, 1, 0f, true));
				table.addCell(generator.cell("Departure", helvBold10, Element.ALIGN_CENTER, 5, 1, 0f, true));
				table.addCell(generator.cell("Nights paid by ESRF", helvBold10, Element.ALIGN_CENTER, 5, 1, 0f, true));
				table.addCell(generator.cell("Nights paid by user", helvBold10, Element.ALIGN_CENTER, 5, 1, 0f, true));
				table.addCell(generator.cell("Room", helvBold10, Element.ALIGN_CENTER, 5, 1, 0f, true));
				table.addCell(generator.cell("Comments", helvBold10, Element.ALIGN_CENTER, 5, 1, 0f, true));
				
				// Unlike the fax, the mission code is passed as returned, without replacing null
				// by a space.
				table.addCell(generator.cell(participant.getMissionCode(), helv10, Element.ALIGN_CENTER, 5, 1, weFill, true));
				table.addCell(generator.cell(MISDateUtils.dateToString(arrival), helv10, Element.ALIGN_CENTER, 5, 1, weFill, true));
				table.addCell(generator.cell(MISDateUtils.dateToString(departure), helv10, Element.ALIGN_CENTER, 5, 1, weFill, true));
				// Night counts always come from the guesthouse array here, since this form covers
				// only guesthouse stays.
				int nbDaysESRF = participant.getNbDaysGhArray()[0];
				int nbDaysUser = participant.getNbDaysGhArray()[1];
				table.addCell(generator.cell(new Integer(nbDaysESRF).toString(), helv10, Element.ALIGN_CENTER, 5, 1, weFill, true));
				table.addCell(generator.cell(new Integer(nbDaysUser).toString(), helv10, Element.ALIGN_CENTER, 5, 1, weFill, true));
				table.addCell(generator.cell(roomKind, helv10, Element.ALIGN_CENTER, 5, 1, weFill, true));
				table.addCell(generator.cell(participant.getGhComment(), helv10, Element.ALIGN_CENTER, 5, 1, weFill, true));
			
				generator.addTable(table, true);
				generator.addEmptyLine();
				// Same rule as in the fax: the note needs two or more records from the period
				// search. Here each entry ends with a line break, so the entries print on separate
				// lines.
				if (otherExpSessions.length > 1){
					StringBuffer note = new StringBuffer("Please note that this user belongs to several experiments: \n");
					for(int j = 0; j < otherExpSessions.length; j++){
						ExpSessionParticipantVO  participantOtherExp = otherExpSessions[j];
						ExperimentVO otherExp = expService.findExperimentByPk(participantOtherExp.getExpSessionVO().getExperimentPk(), true, true, false, false, false);
						note.append(otherExp.getProposalVO().getCategoryCodeAndCounter() + " from " + MISDateUtils.dateToString(participantOtherExp.getArrival()) + " to " + MISDateUtils.dateToString(participantOtherExp.getDeparture()) + " ; \n");
					}
					
					Paragraph end = new Paragraph(note.toString(), helv10);
					generator.addText(end);
				}
			}
		}
	}
	
	private void generateTravel(Long travelPk, String expDescOrBudgetAlias, int transport, ByteArrayOutputStream bos, PDFGenerator generator,
								String origin, String projectCode) throws Exception{
		
		// Builds the travel reservation request. It loads the travel and turns its participants
		// into ScientistTravelBean entries according to the request origin, then chooses which
		// steps to print from the transport code. It writes blank filler rows, a title, a header
		// block, the participant list and an eight-column step table.
		ExpSessionParticipantService participantService = (ExpSessionParticipantService)ServiceLocator.getInstance().getServiceUsingMISProperties( ExpSessionParticipantServiceHome.class );
		TravelService travelService = (TravelService)ServiceLocator.getInstance().getServiceUsingMISProperties( TravelServiceHome.class );
		
		
		//***************************************************************************************************
		//Gets participant list
		ScientistTravelBean[] scientistBeans = null;

		// Defaults kept unless the origin branch below replaces them: a blank budget line, no
		// prefix in front of the title, and the caller's alias printed under the budget line.
		String budgetLine = " ";
		String experimentHeader = "";
		String budgetAlias = expDescOrBudgetAlias;
		
		TravelVO travel = travelService.findTravelByPk(travelPk, false);		
		
		// For origin "E", the participants are the session participants attached to this travel.
		// The budget line becomes the constant, the caller's text is put in parentheses in front
		// of the title, and the alias cell shows 0. Example: text X with transport 1 gives the
		// title "(X)Flight / Train reservation request".
		if (travel.getTravelReqOrigin().equals("E")) {
			ExpSessionParticipantVO[] participants = participantService.findExpSessionParticipantByTravel(travelPk, true, false, false);
			scientistBeans = new ScientistTravelBean[participants.length];

			budgetLine = BUDGET_LINE_UO;
			experimentHeader = "("+expDescOrBudgetAlias+")";
			budgetAlias = "0";

			for (int i = 0; i < participants.length; i++) {
				ScientistVO scientist = participants[i].getProposalParticipantVO().getScientistVO();
				String missionCode = participants[i].getMissionCode();
				// A null mission code becomes a space, so the RC number line never prints null.
				missionCode = (missionCode == null) ? " ": missionCode; 
				scientistBeans[i] = new ScientistTravelBean(missionCode, scientist);
			}
		}else if (travel.getTravelReqOrigin().equals("W")) { // the travel creator is the only participant
			// getTravelCreatorScMat's value is wrapped in a Long to look up the scientist. That
			// scientist is the sole entry and is printed with a blank RC number.
			ScientistService scientistService = (ScientistService)ServiceLocator.getInstance().getServiceUsingMISProperties( ScientistServiceHome.class );
			ScientistVO scientist = scientistService.findScientistByPk(new Long(travel.getTravelCreatorScMat()), false, false);

			scientistBeans = new ScientistTravelBean[1];

			String missionCode = " "; 
			scientistBeans[0] = new ScientistTravelBean(missionCode, scientist);
		}
		//*****************************************************************************************************
		//Depar / retour  / train / Flight / Car 
		TravelStepVO[] stepsI = travel.getIncomingManagerCreatedStepVOs();
		// These stay null unless transport is 1; tableSteps skips a null array, so the train lists
		// add rows only in that case.
		TravelStepVO[] stepsIT = null;
		TravelStepVO[] stepsO = travel.getOutgoingManagerCreatedStepVOs();
		TravelStepVO[] stepsOT = null;
		String transportStr = "travel";
		if (transport == 1){
			transportStr = "Flight / Train";
			stepsI = travelService.findTravelStepByTravelJourneyTransport(travelPk, "I", FLIGHT);
			stepsIT = travelService.findTravelStepByTravelJourneyTransport(travelPk, "I", TRAIN);
			stepsO = travelService.findTravelStepByTravelJourneyTransport(travelPk, "O", FLIGHT);
			stepsOT = travelService.findTravelStepByTravelJourneyTransport(travelPk, "O", TRAIN);
		}
		else if (transport == 3){
			transportStr = " Car rental";
			stepsI = travelService.findTravelStepByTravelJourneyTransport(travelPk, "I", CAR);
			stepsO = travelService.findTravelStepByTravelJourneyTransport(travelPk, "O", CAR);
		}
		//------------------------------------------------------------------------	

		PdfPCell emptyCell = generator.cell(" ", helv10, 0, 5, 1, 0f, false);
		// A one-column table of 30 blank cells puts 30 blank rows above the title.
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100f);
		for (int i = 0; i < 30; i++){
			table.addCell(emptyCell);
		}
		
		generator.addTable(table, true);
		generator.addEmptyLine();

		//------------------------------------------------------------------------	
		table = new PdfPTable(1);
		table.setWidthPercentage(100f);
		
		// The title joins the origin prefix, the transport label and a fixed suffix with no
		// separator, so an empty prefix leaves the transport label first.
		table.addCell(generator.cell(experimentHeader + transportStr + " reservation request", helvBold16, Element.ALIGN_CENTER, 6, 1, 0f, false));

		generator.addTable(table, true);
		generator.addEmptyLine();		
		//------------------------------------------------------------------------	
		table = new PdfPTable(4);
		// Four-column header of label, value, blank, and a right-aligned column. That last column
		// holds the budget line in the first row, the alias in the second and nothing in the
		// third.
		table.setWidthPercentage(100f);

		table.addCell(generator.cell("Request made by:", helvBold10, 0, 5, 1, 0f, false));
		table.addCell(generator.cell(travel.getRequestBy(),  helv10, 0, 5, 1, 0f, false));
		table.addCell(emptyCell);
		table.addCell(generator.cell(budgetLine,  helvBold12, Element.ALIGN_RIGHT, 5, 1, 0f, false));
		
		table.addCell(generator.cell("Division/group:", helvBold10, 0, 5, 1, 0f, false));
		table.addCell(generator.cell("Travel Office",  helv10, 0, 5, 1, 0f, false));
		table.addCell(emptyCell);
		table.addCell(generator.cell(budgetAlias,  helv10, Element.ALIGN_RIGHT, 5, 1, 0f, false));
		
		table.addCell(generator.cell("Request date:", helvBold10, 0, 5, 1, 0f, false));
		// The request date is the date of generation.
		table.addCell(generator.cell(MISDateUtils.dateToString(new Date()),  helv10, 0, 5, 1, 0f, false));
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		
		// The project-code row is added only when projectCode is not null, with its value in the
		// right-hand column; four cells keep the following comment row aligned.
		if (projectCode!=null){
			table.addCell(generator.cell("Project Code:", helvBold10, 0, 5, 1, 0f, false));
			table.addCell(emptyCell);
			table.addCell(emptyCell);
			table.addCell(generator.cell(projectCode,  helv10, Element.ALIGN_RIGHT, 5, 1, 0f, false));
		}
		
		table.addCell(generator.cell("Comment for travel Agency:", helvBold10, 0, 5, 1, 0f, false));
		table.addCell(generator.cell(travel.getTravelComment(),  helv10, 0, 5, 1, 0f, false));
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		
		generator.addTable(table, true);
		generator.addEmptyLine();
		//------------------------------------------------------------------------
		table = new PdfPTable(3);
		// Three cells per participant: name with sex, email with birth date, and RC number. The
		// title row is padded with two blanks so that every participant starts on a fresh row.
		table.setWidthPercentage(100f);
		table.addCell(generator.cell("Participants to this travel: ", helvBold10, 0, 5, 1, 0f, false));
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		for (int i = 0; i < scientistBeans.length; i++) {
			ScientistVO scientist = scientistBeans[i].getScientistVO();
			table.addCell(generator.cell(
                scientist.getRealNameOrName() + " " +
                scientist.getFirstName() + " (" + scientist.getSex() + ") " +
				" ",                      
                helv10, 0, 0, 1, 0f, false));
			table.addCell(generator.cell(scientist.getEmail() + " " + MISDateUtils.dateToString(scientist.getBirthdate()), helv10, 0, 0, 1, 0f, false));
			table.addCell(generator.cell(" RC number : " + scientistBeans[i].getRcNumber(), helv10, Element.ALIGN_RIGHT, 2, 1, 0f, false));
		}
		
		generator.addTable(table, true);
		generator.addEmptyLine();
		
	   //------------------------------------------------------------------------	
		table = new PdfPTable(8);
		// Eight-column step table. tableSteps appends eight cells per step in the header's order,
		// so each step fills exactly one row.
		table.setWidthPercentage(100f);

		table.addCell(generator.cell("From", helvBold10, Element.ALIGN_CENTER, 5, 1, weFill, true));
		table.addCell(generator.cell("Departure date", helvBold10, Element.ALIGN_CENTER, 5, 1, weFill, true));
		table.addCell(generator.cell("Departure time", helvBold10, Element.ALIGN_CENTER, 5, 1, weFill, true));
		table.addCell(generator.cell("To", helvBold10, Element.ALIGN_CENTER, 5, 1, weFill, true));
		table.addCell(generator.cell("Arrival date", helvBold10, Element.ALIGN_CENTER, 5, 1, weFill, true));
		table.addCell(generator.cell("Arrival time", helvBold10, Element.ALIGN_CENTER, 5, 1, weFill, true));
		table.addCell(generator.cell(transportStr,  helvBold10 , Element.ALIGN_CENTER, 5, 1, weFill, true));
		table.addCell(generator.cell("Comment", helvBold10, Element.ALIGN_CENTER, 5, 1, weFill, true));
		
		// Rows appear in this order: incoming flights (or default incoming steps), incoming
		// trains, outgoing flights (or default outgoing steps), outgoing trains.
		tableSteps(stepsI, generator, table); 
		tableSteps(stepsIT, generator, table); 
		tableSteps(stepsO, generator, table); 
		tableSteps(stepsOT, generator, table); 

		generator.addTable(table, true);
		generator.addEmptyLine();

	}
	
	private void tableSteps(TravelStepVO[] steps, PDFGenerator generator, PdfPTable table) throws Exception{
		// Appends one eight-cell row per step, in the column order of the step table's header; a
		// null array adds nothing.
		if (steps != null){
			for (int i = 0; i < steps.length; i++) {
				TravelStepVO step = steps[i];
				// A step without an arrival date is given its departure date. This is set on the
				// TravelStepVO itself, so the object keeps the new date after printing.
				if (step.getArrivalDate() == null){
					step.setArrivalDate(step.getDepartureDate());
				}
				table.addCell(generator.cell(step.getStepFrom(),  helv10, Element.ALIGN_CENTER, 5, 1, 0f, true));
				String strDate = MISDateUtils.dateToString(step.getDepartureDate());
				table.addCell(generator.cell(strDate,  helv10, Element.ALIGN_CENTER, 5, 1, 0f, true));
				String strTime = step.getDepartureTime();
				table.addCell(generator.cell(strTime,  helv10 , Element.ALIGN_CENTER, 5, 1, 0f, true));
				String to = step.getStepTo();
				table.addCell(generator.cell(to,  helv10, Element.ALIGN_CENTER, 5, 1, 0f, true));
				table.addCell(generator.cell(MISDateUtils.dateToString(step.getArrivalDate()),  helv10, Element.ALIGN_CENTER, 5, 1, 0f, true));
				String arrTime = step.getArrivalTime();
				table.addCell(generator.cell(arrTime,  helv10, Element.ALIGN_CENTER, 5, 1, 0f, true));
				String mean = step.getTransportation();
				table.addCell(generator.cell(mean,  helv10, Element.ALIGN_CENTER, 5, 1, 0f, true));
				String stepCmt = step.getStepComment();
				table.addCell(generator.cell(stepCmt,  helv10, Element.ALIGN_CENTER, 5, 1, 0f, true));
			}
		}
	}
	
	
	private void generateReimbUsers(Date selectedDate, ByteArrayOutputStream bos, PDFGenerator generator) throws Exception{
		// Builds the list of reimbursed users. It fetches the participants arriving on
		// selectedDate and writes one four-column row per participant under a title and a header
		// row.
		ExpSessionParticipantService participantService 
			= (ExpSessionParticipantService)ServiceLocator.getInstance().getServiceUsingMISProperties( ExpSessionParticipantServiceHome.class );
		
		// Participants are selected by arrival date only; when the returned array is empty, the
		// table holds just its header row.
		ExpSessionParticipantVO[] participants = participantService.findExpSessionParticipantByArrival(selectedDate, true, true, false, true);
		
		PdfPTable table = new PdfPTable(1);
		
		//------------------------------------------------------------------------	
		table = new PdfPTable(1);
		table.setWidthPercentage(100f);
		
		table.addCell(generator.cell(" Reimbursed users coming on: " + MISDateUtils.dateToString(selectedDate), helvBold16, Element.ALIGN_CENTER, 6, 1, 0f, false));

		generator.addTable(table, true);
		generator.addEmptyLine();		
		
		//------------------------------------------------------------------------	
		table = new PdfPTable(4);
		table.setWidthPercentage(100f);
		// Relative widths 30:15:40:15 sum to 100, so the bank column takes 40% of the table width.
		// The array length must equal the table's four columns.
		int headerwidths[] = {30, 15, 40, 15}; 
		table.setWidths(headerwidths);
		
		table.addCell(generator.cell("Name / email", helvBold10, Element.ALIGN_CENTER, 5, 1, weFill, true));
		table.addCell(generator.cell("Arrival / Departure", helvBold10, Element.ALIGN_CENTER, 5, 1, weFill, true));
		table.addCell(generator.cell("Bank details", helvBold10,    Element.ALIGN_CENTER, 5, 1, weFill, true));
		table.addCell(generator.cell("Pleiades ID", helvBold10, Element.ALIGN_CENTER, 5, 1, weFill, true));

		for (int i = 0; i < participants.length; i++) {
			ExpSessionParticipantVO participant = participants[i];
			ScientistVO user = participant.getProposalParticipantVO().getScientistVO();
			// The \r\n pairs break the line inside the cell, giving the name, an empty line, then
			// the email.
			table.addCell(generator.cell(user.getRealNameOrName() + " " + user.getFirstName() + "\r\n" + "\r\n" + user.getEmail(), helvBold10, Element.ALIGN_CENTER, 5, 1, 0f, true));
			table.addCell(generator.cell(MISDateUtils.dateToString(participant.getArrival()) + "\r\n" + "\r\n" + MISDateUtils.dateToString(participant.getDeparture()), helvBold10, Element.ALIGN_CENTER, 5, 1, 0f, true));
			// Bank details are stacked one labelled field per line. A null field prints as the
			// text null, because string concatenation converts it that way.
			table.addCell(generator.cell("Account name: " + user.getBankAccountName() + "\r\n" + 
										 "Bank: " + user.getBankName() + "\r\n" + 
										 "Address: " + user.getBankAddress() + "\r\n" + 
										 "Zip code: " + user.getBankPostalCode() + "\r\n" + 
										 "Town: " + user.getBankTown() + "\r\n" + 
										 "Country: " + user.getBankCountry() + "\r\n" + 
										 "IBAN: " + user.getBankIBAN() + "\r\n" + 
										 "BIC: " + user.getBankBIC(),  helvBold10, Element.ALIGN_CENTER, 5, 1, 0f, true));
			// The ID value alone uses the larger bold font so it stands out in its column.
			table.addCell(generator.cell(user.getPleiadeId(), helvBold12, Element.ALIGN_CENTER, 5, 1, 0f, true));
		}
		generator.addTable(table, true);
		generator.addEmptyLine();
	}
	
	private void generateCheckInOut(Long participantPk, ByteArrayOutputStream bos, PDFGenerator generator) throws Exception{
		// Builds the check-in/check-out sheet. It loads the participant, its session with local
		// contacts and its experiment. It then writes the title, identity block, arrival/departure
		// boxes, a checklist of items handed over and returned, signature blocks, and a closing
		// notice with the night counts.
		ExpSessionParticipantService participantService 
				= (ExpSessionParticipantService)ServiceLocator.getInstance().getServiceUsingMISProperties( ExpSessionParticipantServiceHome.class );
		ExpSessionParticipantVO participant = participantService.findExpSessionParticipantByPk(participantPk, true, true, true);
		
		Long sessionPk = participant.getExpSessionPk();
		ScientistVO scientist = participant.getProposalParticipantVO().getScientistVO();
		
		ExpSessionService sessionService 
				= (ExpSessionService)ServiceLocator.getInstance().getServiceUsingMISProperties( ExpSessionServiceHome.class );
		ExpSessionVO session    = sessionService.findSessionByPk(sessionPk,false,false,true,false,true,false, false);
		ExperimentService expService = (ExperimentService)ServiceLocator.getInstance().getServiceUsingMISProperties( ExperimentServiceHome.class );
		ExperimentVO exp = expService.findExperimentByPk(participant.getExpSessionVO().getExperimentPk(), true, true, false, false, false);
		
		// Falls back to the participant's own scientist when testArray rejects the session's local
		// contacts; otherwise the first listed contact is printed.
		ScientistVO localContact = scientist;
		if (MISCheckUtils.testArray(session.getLocalContacts())){
			localContact = session.getLocalContacts()[0];
		}
		
		// This blank uses the three-argument generator.cell, like every cell of the checklist and
		// signature tables below.
		PdfPCell emptyCell = generator.cell(" ", helv10, false);
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100f);
		
		table.addCell(generator.cell(" Check-in Check-out procedure", helvBold16, Element.ALIGN_CENTER, 6, 1, 0f, false));

		generator.addTable(table, true);
		generator.addEmptyLine();		
		
		generator.addEmptyLine();		
		
		table = new PdfPTable(4);
		// Four-column identity block: name and experiment code in the first row, a blank row, then
		// local contact, telephone and beamline.
		table.setWidthPercentage(100f);
		
		table.addCell(generator.cell("Surname & Firstname: ", helv12,  Element.ALIGN_CENTER, 5, 1, 0f, false));
		table.addCell(generator.cell(scientist.getRealNameOrName() + " " + scientist.getFirstName(), helvBold14,  Element.ALIGN_CENTER, 5, 1, weFill, false));
		table.addCell(generator.cell("Experiment nb: ",  helv10,  Element.ALIGN_CENTER, 5, 1, 0f, false));
		table.addCell(generator.cell(exp.getProposalVO().getCategoryCodeAndCounter(),helvBold10,  Element.ALIGN_CENTER, 5, 1, 0f, false));
	
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		
		table.addCell(generator.cell("Local contact: ",  helv10,  Element.ALIGN_CENTER, 5, 1, 0f, false));
		table.addCell(generator.cell(localContact.getRealNameOrName() + " " + localContact.getFirstName(),  helvBold10,  Element.ALIGN_CENTER, 5, 1, 0f, false));
		// Only the first entry of the contact's telephone array is printed.
		table.addCell(generator.cell("Tel: " + localContact.getTel()[0],  helv10,  Element.ALIGN_CENTER, 5, 1, 0f,  false));
		table.addCell(generator.cell("    Beamline: " + exp.getBeamlineVO().getName(),  helvBold10,  Element.ALIGN_CENTER, 5, 1, 0f,  false));
		
		generator.addTable(table, true);
		generator.addEmptyLine();		
		
		generator.addEmptyLine();		
		table = new PdfPTable(2);
		// Two side-by-side boxes holding the general arrival and departure dates, not the hotel or
		// guesthouse ones.
		table.setWidthPercentage(100f);
		
		table.addCell(generator.cell("Arrival: " + MISDateUtils.dateToString(participant.getArrival()), helvBold12,  Element.ALIGN_CENTER, 5, 1, weFill,  false));
		table.addCell(generator.cell("Departure: " + MISDateUtils.dateToString(participant.getDeparture()), helvBold12,  Element.ALIGN_CENTER, 5, 1, weFill,  false));
		
		generator.addTable(table, true);
		generator.addEmptyLine();		
		
		generator.addEmptyLine();		
		table = new PdfPTable(6);
		table.setWidthPercentage(100f);
		
		// Relative widths 25:5:5:40:20:5, where the narrow columns hold the marks. Each row must
		// reach six cells, so the blank cells and the addSeveralCells counts are what keep each
		// label in its column.
		int headerwidths[] = {25, 5, 5, 40, 20, 5}; 
		table.setWidths(headerwidths);
		
		table.addCell(generator.cell("Please check the envelope", helvBold10, false));
		addSeveralCells(table, 5, emptyCell);
		
		
		table.addCell(generator.cell("From ESRF Reception: ", helvBold10, false));
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		
		table.addCell(generator.cell("From User: ", helvBold10, false));
		table.addCell(emptyCell);
		
		table.addCell(generator.cell("Handed over: ", helv10, false));
		// The handed-over boxes are pre-filled with X, while the boxes next to Returned: are
		// printed with spaces only, to be marked by hand.
		table.addCell(generator.cell(" X ", helvBold10, true));
		table.addCell(emptyCell);
		
		
		table.addCell(generator.cell(" RESTAURANT CARD: ", helv10, false));
		table.addCell(generator.cell("Returned: ", helv10, false));
		table.addCell(generator.cell("   ", helvBold10, true));
		table.addCell(emptyCell);
		
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		// The card detail stored for the participant is printed under the restaurant-card line.
		table.addCell(generator.cell(participant.getCcardDetail(), helvBold10, false));
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		
		
		addSeveralCells(table, 6, emptyCell);
		
		table.addCell(generator.cell("Handed over: ", helv10, false));
		table.addCell(generator.cell(" X ", helvBold10, true));
		table.addCell(emptyCell);
		
		table.addCell(generator.cell(" ESRF ACCESS BADGE: ", helv10, false));
		table.addCell(generator.cell("Returned: ", helv10, false));
		table.addCell(generator.cell("   ", helvBold10, true));
		table.addCell(emptyCell);
		
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		// A null badge number leaves the cell empty instead of printing null.
		String badgeNumberStr = "";
		if (participant.getBadgeNumber() != null){
			badgeNumberStr = participant.getBadgeNumber().toString();
		}
		table.addCell(generator.cell(badgeNumberStr, helvBold10, false));
		table.addCell(emptyCell);
		table.addCell(emptyCell);
	
		
		addSeveralCells(table, 6, emptyCell);
		
		table.addCell(generator.cell("Handed over: ", helv10, false));
		table.addCell(generator.cell(" X ", helvBold10, true));
		table.addCell(emptyCell);
		
		table.addCell(generator.cell(" INFORMATION PACKAGE ", helvBold10, false));
		table.addCell(emptyCell);
		table.addCell(emptyCell);

		
		generator.addTable(table, true);
		generator.addEmptyLine();		
		
		table = new PdfPTable(6);
		table.setWidthPercentage(100f);
		
		// Relative widths 25:25:5:20:20:5 for the issue row and the user's date and signature
		// fields.
		int headerwidths2[] = {25, 25, 5, 20, 20, 5}; 
		table.setWidths(headerwidths2);
		
		// The issue date is the generation date; the user's Date and Signature cells are left
		// blank to be filled by hand.
		Date today = new Date();
		
		
		table.addCell(generator.cell("Issued on: ",  helv10, false));
		table.addCell(generator.cell(MISDateUtils.dateToString(today),  helvBold10, false));
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		table.addCell(generator.cell(" Date: ",  helv10, false));
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		
		table.addCell(generator.cell(" Signature: ",  helv10, false));
		table.addCell(emptyCell);		
	
		
		generator.addTable(table, true);
		generator.addEmptyLine();		
		
		generator.addEmptyLine();		
		generator.addEmptyLine();		
	
		
		table = new PdfPTable(5);
		table.setWidthPercentage(100f);
		
		// Relative widths 20:10:10:50:10, with the wide column holding the guard's remarks and
		// signature label.
		int headerwidths3[] = {20, 10, 10, 50, 10}; 
		table.setWidths(headerwidths3);
		
		// Three blanks, the remarks label and one more blank make the first five-cell row.
		addSeveralCells(table, 3, emptyCell);
		
		table.addCell(generator.cell(" Remarks from Site Entrance Guard:", helv10, false));
		table.addCell(emptyCell);
		
		// Five blanks form one empty row.
		addSeveralCells(table, 5, emptyCell);
		
		table.addCell(generator.cell("Received on: ", helv10, false));
		// Four blanks complete the Received on row, and fifteen more give three empty rows for
		// handwriting.
		addSeveralCells(table, 4, emptyCell);
		addSeveralCells(table, 15, emptyCell);
		
		table.addCell(generator.cell("Users signature: ", helv10, false));
		table.addCell(emptyCell);
		table.addCell(emptyCell);
		table.addCell(generator.cell(" Guard name & signature:", helv10, false));
		table.addCell(emptyCell);		
	
		
		generator.addTable(table, true);
		generator.addEmptyLine();		
		
		generator.addEmptyLine();		
		generator.addEmptyLine();		
	
		table = new PdfPTable(1);
		table.setWidthPercentage(100f);

		table.addCell(generator.cell(" Please note that you will not be reimbursed if this procedure has not been completed", helvBold10, Element.ALIGN_CENTER, 6, 1, 0f, false));
		table.addCell(generator.cell(" Please leave this sheet with the above mentionned items at the site entrance when you leave", helv10, Element.ALIGN_CENTER, 6, 1, 0f, false));

		generator.addTable(table, true);
		generator.addEmptyLine();		
		
		table = new PdfPTable(1);
		table.setWidthPercentage(100f);
	
		// Night counts come from the general night array: element 0 is printed as nights paid by
		// the institute and element 1 as nights paid by the user.
		table.addCell(generator.cell(" Nights paid by ESRF: " + participant.getNbDaysArray()[0] + " / Nights paid by user: " + participant.getNbDaysArray()[1], helv10, Element.ALIGN_CENTER, 6, 1, 0f, false));
	
		generator.addTable(table, true);
		generator.addEmptyLine();		
	}
	
	/**
	 * Adds the same cell object nbCell times; a zero or negative count adds nothing.
	 */
	private void addSeveralCells(PdfPTable table, int nbCell, PdfPCell cell){
		for(int j = 0; j < nbCell; j++){
			table.addCell(cell);
		}
	}
}
