/*
 * Renders beamline experiment schedules as a PDF and returns it as a byte array, one page per
 * beamline and week. Each public getPdfSchedule either takes a date range or looks up runs and
 * uses each run's start and end dates. It hands the range to generateScheduleForWeeksAndBeamlines,
 * which splits it into weeks and calls generateScheduleForWeekAndBeamline once per beamline and
 * week. That method fetches the week's operation shifts, holidays, experiment sessions, optional
 * in-house experiments and shift comments through service lookups, then writes a header table, a
 * day-by-shift grid and a legend. The public method opens the PDFGenerator and its output stream,
 * passes both through every call, and closes them only after all pages are written.
 */
package fr.bridavo.smis.ejb;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import fr.bridavo.smis.utils.ShiftUtils;
import fr.bridavo.smis.vos.BeamlineVO;
import fr.bridavo.smis.vos.ExpSessionCommentVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.HolidayVO;
import fr.bridavo.smis.vos.InhouseExpVO;
import fr.bridavo.smis.vos.OperationShiftCommentVO;
import fr.bridavo.smis.vos.OperationShiftVO;
import fr.bridavo.smis.vos.RunVO;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.bean.MISBeanUtils;
import fr.bridavo.utils.pdf.PDFGenerator;

import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Session bean whose lifecycle callbacks do nothing; all work happens inside a single
 * getPdfSchedule call, and no schedule state is kept between calls.
 */
public class ExperimentScheduleServiceBean implements SessionBean {
    private static final Logger LOG = Logger.getLogger(ExperimentScheduleServiceBean.class);

    /**
     * Holds the container-supplied context given to setSessionContext.
     */
    private SessionContext context = null;

    /**
     * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
     */
    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        context = ctx;
    }

    /**
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    public void ejbRemove() throws EJBException, RemoteException {
    }

    /**
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    public void ejbActivate() throws EJBException, RemoteException {
    }

    /**
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    public void ejbPassivate() throws EJBException, RemoteException {
    }

    /**
     * @ejb.create-method
     */
    public void ejbCreate() throws CreateException {
    }


    /**
     * Returns the Schedules as a byte array.
     *
     * @param beamlinePks The PKs of the beamlines to use for the Schedules.
     * @param startDate   Start date indicating the first Shift that the Schedule includes
     * @param endDate     End date indicating the last Week that the Schedule includes
     * @param withCancelled All the ExperimentSessions indicate if the Session is cancelled or not. Include or not cancelled experiment Session into the schedule
     * @param withIHR Include the IHR, ...
     *
     * @return Returns the Schedules as a byte array.
     * @ejb.interface-method view-type="local"
     * @throws javax.ejb.CreateException in case of internal error.
     */
    public byte[] getPdfSchedule(Long[] beamlinePks, Date startDate, Date endDate, boolean withCancelled, boolean withIHR) throws CreateException {
        // These checks run before the try block, so anything they throw reaches the caller as is
        // instead of being wrapped in a CreateException.
        MISCheckUtils.checkDateOrder(startDate, endDate, "startDate");
        
        MISCheckUtils.assertArrayParam(beamlinePks, "beamlinePks");
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PDFGenerator generator = new PDFGenerator();
            generator.openDocument(bos, 1);
            
            // The whole range is one call: page breaks between weeks and beamlines are added
            // inside, and none is added after the last page.
            generateScheduleForWeeksAndBeamlines(beamlinePks,
                    startDate, endDate,
                    withCancelled, withIHR,
                    bos, generator);
            
            // The bytes are read only after closeDocument, so everything the generator wrote into
            // bos is part of the returned array.
            generator.closeDocument();
            bos.flush();
            byte[] result = bos.toByteArray();
            return result;
        } catch (CreateException e) {
            LOG.error("getPdfSchedule: could not create a needed bean", e);
            throw e;
        } catch (NamingException e) {
            LOG.error("getPdfSchedule: could not lookup a needed bean", e);
            throw new CreateException("Could not lookup a needed bean");
        } catch (FinderException e) {
            LOG.error("getPdfSchedule: could not find a needed bean", e);
            throw new CreateException("Could not find a needed bean");
        } catch (Exception e) {
            LOG.error("getPdfSchedule: could not create schedule", e);
            throw new CreateException("Could not create schedule: " + e.getMessage());
        }
    }


    /**
     * Returns the Schedules as a byte array.
     *
     * @param beamlinePks The PKs of the beamlines to use for the Schedules.
     * @param runPks      The PKs of the runs to include into the the Schedules.
     * @param withCancelled All the ExperimentSessions indicate if the Session is cancelled or not. Include or not cancelled experiment Session into the schedule
     * @param withIHR Include the IHR, ...
     *
     * @return Returns the Schedules as a byte array.
     * @ejb.interface-method view-type="local"
     * @throws javax.ejb.CreateException in case of internal error.
     */
    public byte[] getPdfSchedule(Long[] beamlinePks, Long[] runPks, boolean withCancelled, boolean withIHR) throws CreateException {
        // The array itself must be given, but null entries are then dropped, so an array such as
        // {null, 5} produces the schedule for run 5 only.
        MISCheckUtils.assertParam(runPks, "runPks");
        runPks = (Long[])MISArrayUtils.removeElements(runPks, null);

        MISCheckUtils.assertArrayParam(beamlinePks, "beamlinePks");
        try {
            // Each run is looked up by primary key and its start and end dates become the range
            // for that run's pages.
            RunServiceLocal runService = (RunServiceLocal)ServiceLocator.getInstance().getService(RunServiceLocalHome.class);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PDFGenerator generator = new PDFGenerator();
            generator.openDocument(bos, 1);

            for(int i=0; i<runPks.length; i++) {
                RunVO run = runService.findRunByPk(runPks[i], false);
                // A page break separates runs, and none is added before the first. Combined with
                // the breaks between weeks inside each run, every week of every run starts on its
                // own page.
                if(i > 0) {
                    generator.newPage();
                }

                generateScheduleForWeeksAndBeamlines(beamlinePks,
                                                     run.getStartDate(), run.getEndDate(),
                                                     withCancelled, withIHR,
                                                     bos, generator);
            }
            
            generator.closeDocument();
            bos.flush();
            byte[] result = bos.toByteArray();
            return result;
        } catch (CreateException e) {
            LOG.error("getPdfSchedule: could not create a needed bean", e);
            throw e;
        } catch (NamingException e) {
            LOG.error("getPdfSchedule: could not lookup a needed bean", e);
            throw new CreateException("Could not lookup a needed bean");
        } catch (FinderException e) {
            LOG.error("getPdfSchedule: could not find a needed bean", e);
            throw new CreateException("Could not find a needed bean");
        } catch (Exception e) {
            LOG.error("getPdfSchedule: could not create schedule", e);
            throw new CreateException("Could not create schedule: " + e.getMessage());
        }
    }


    private void generateScheduleForWeeksAndBeamlines(Long[] beamlinePks,
                                                      Date startDate, Date endDate,
                                                      boolean withCancelled, boolean withIHR,
                                                      ByteArrayOutputStream bos, PDFGenerator generator) throws NamingException, CreateException, FinderException, Exception {
        // Validation is repeated here because the run-based entry point passes dates taken from
        // stored runs rather than from the caller.
        MISCheckUtils.checkDateOrder(startDate, endDate, "startDate");
        MISCheckUtils.assertArrayParam(beamlinePks, "beamlinePks");

        BeamlineServiceLocal beamlineService = (BeamlineServiceLocal)ServiceLocator.getInstance().getService(BeamlineServiceLocalHome.class);
        BeamlineVO[] beamlineVOs = beamlineService.findByPks(beamlinePks, false, false, false, false, false);

        // The range is cut into calendar weeks; each week becomes one page per beamline.
        MISDateUtils.Week[] weeks = MISDateUtils.getWeeksOfRange(startDate, endDate);

        // Beamlines form the outer loop, so all weeks of one beamline come before the next
        // beamline. The page-break test skips only the final beamline and week pair, which avoids
        // a trailing blank page.
        for(int i=0; i<beamlineVOs.length; i++) {
            for(int k=0; k<weeks.length; k++) {
                generateScheduleForWeekAndBeamline(bos, generator, weeks[k], beamlineVOs[i],
                                                   withCancelled, withIHR);

                //new week need a newPage
                if( (i != (beamlineVOs.length-1)) || ( k != (weeks.length-1))) {
                    generator.newPage();
                }
            }
        }
    }

    private void generateScheduleForWeekAndBeamline(ByteArrayOutputStream bos,
                                                    PDFGenerator generator,
                                                    MISDateUtils.Week week, BeamlineVO beamlineVO,
                                                    boolean withCancelled, boolean withIHR) throws Exception {
        // All services are looked up again on each week and beamline page, so a lookup failure
        // aborts the whole document.
        OperationShiftServiceLocal opShiftService = (OperationShiftServiceLocal)ServiceLocator.getInstance().getService(OperationShiftServiceLocalHome.class);
        ExpSessionServiceLocal expSessionService = (ExpSessionServiceLocal)ServiceLocator.getInstance().getService(ExpSessionServiceLocalHome.class);
        RunServiceLocal runService = (RunServiceLocal)ServiceLocator.getInstance().getService(RunServiceLocalHome.class);

        // The query window runs from 08:00 on the week's first day to 08:00 on the day after its
        // last day. A seven-day week therefore gives seven full 24-hour days.
        Date startShift = MISDateUtils.setTimeOfDate(new Date(week.getStartDate().getTime()), "08:00:00,000");
        Date endShift = MISDateUtils.setTimeOfDate(new Date(MISDateUtils.rollDateByDay(week.getEndDate(), 1).getTime()), "08:00:00,000");

        //get the ops shifts of the week
        OperationShiftVO[] opShifts = opShiftService.findOperationShiftsByDate(startShift, endShift, true);

        //get the holidays
        HolidayServiceLocal holidayService = (HolidayServiceLocal)ServiceLocator.getInstance().getService(HolidayServiceLocalHome.class);
        // Holidays are keyed by their date with the time removed, so any shift starting on that
        // calendar day finds them. If two holidays fall on the same day, the later entry in the
        // array replaces the earlier one.
        HolidayVO[] holidays = holidayService.findHolidaysByDateRange(week.getStartDate(), week.getEndDate());
        HashMap holidayMap = new HashMap();
        if ((holidays!=null) && (holidays.length>0)) {
            for(int i=0; i<holidays.length; i++) {
                holidayMap.put( MISDateUtils.removeTimeFromDate(holidays[i].getDate()), holidays[i] );
            }
        }

        //get the All the ExperimentSessions
        ExpSessionVO[] expSessions = expSessionService.findSessionsForBeamline(startShift, endShift, beamlineVO.getPk(),
                                                                               withCancelled, false,
                                                                               false, false, true, true,
                                                                               true, false, false);


        InhouseExpServiceLocal ihrService = (InhouseExpServiceLocal)ServiceLocator.getInstance().getService(InhouseExpServiceLocalHome.class);
        InhouseExpVO[] ihrVOs = null;
        // In-house experiments are fetched only when requested; otherwise ihrVOs stays null and
        // the guard in the shift loop skips them.
        if(withIHR) {
        	ihrVOs = ihrService.findInhouseExpForBeamline(startShift, endShift, beamlineVO.getPk(), false, false, true, false, false);
        }

        //get the comments of the beamline for the ops shifts
        OperationShiftCommentVO[] opShiftComments = null;
        // Comments are requested only for a non-empty shift list, using this beamline and the
        // primary keys of the week's shifts.
        if(opShifts != null && opShifts.length > 0) {
            opShiftComments = opShiftService.getCommentsForBeamlineAndShifts(new Long[] {beamlineVO.getPk()}, (Long[])MISBeanUtils.getPropertyArray(opShifts, "pk"));
        }

        //start drawing the schedules!
        PdfPTable table = new PdfPTable(3);
        // The header table has three columns: week and year, beamline name, then the run label
        // added after the legend is built.
        table.setWidthPercentage(100);
        
        //define fonts to use for the PDF
        Font helvBold16 = FontFactory.getFont(FontFactory.HELVETICA, 16, Font.BOLD, BaseColor.BLACK);
        Font helvBold10 = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, BaseColor.BLACK);
        Font helvInvBold10 = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD, BaseColor.WHITE);
        Font helvBoldST10 = FontFactory.getFont(FontFactory.HELVETICA, 10, (Font.BOLD | Font.STRIKETHRU), BaseColor.BLACK);

        Font helvGraySTIT10 = FontFactory.getFont(FontFactory.HELVETICA, 10, (Font.STRIKETHRU | Font.ITALIC), BaseColor.GRAY);

        Font helv10 = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, BaseColor.BLACK);
        Font helvGrayIT10 = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.ITALIC, BaseColor.GRAY);

        Font helv8 = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL, BaseColor.BLACK);
        Font helvGrayIT8 = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.ITALIC, BaseColor.GRAY);

        //"weekend" fill factor
        float weFill = 0.9f;
        
        //week, year and beamline
        table.addCell( generator.cell("Week " + week.getWeek() + " / Year " + week.getYear(),
                                      helvBold16, PdfPCell.ALIGN_LEFT, 6, 1, 0, false) );
        table.addCell( generator.cell(beamlineVO.getName(), helvBold16, PdfPCell.ALIGN_CENTER, 6, 1, 0, false)  );

        //process the week run
        String run = null;
        RunVO[] runVOs = new RunVO[2];
        // A complete week has 21 shifts, which is seven days of three shifts. That matches the
        // eight-column grid of one time column plus seven day columns. Only the first and last
        // shifts decide the run label.
        if( (opShifts != null && opShifts.length == 21) && (opShifts[0].getRunVO() != null &&  opShifts[20].getRunVO() != null)) {
        	
            // The label depends on the first and last shift's runs. If both are the same run, the
            // label is "No Run" or that run's code. If they differ and one is a no-run period, the
            // other run's code is used. Otherwise both codes are joined, so runs coded A and B
            // give "A - B".
            if(opShifts[0].getRunPk().equals(opShifts[20].getRunPk())) {
            	if(opShifts[0].getRunVO().getNoRun()) {
            		run = "No Run";
            	} else {
                	run = opShifts[0].getRunVO().getCode();
                	runVOs[0] = opShifts[0].getRunVO();
            	}
            } else {
            	//2 different runs!
            	if(opShifts[0].getRunVO().getNoRun()) {
                	run = opShifts[20].getRunVO().getCode();
                	runVOs[0] = opShifts[20].getRunVO();
            	} else if(opShifts[20].getRunVO().getNoRun()) {
                	run = opShifts[0].getRunVO().getCode();
                	runVOs[0] = opShifts[0].getRunVO();
            	} else {
                	run = opShifts[0].getRunVO().getCode() + " - " + opShifts[20].getRunVO().getCode();
                	runVOs[0] = opShifts[0].getRunVO();
                	runVOs[1] = opShifts[20].getRunVO();
            	}
            }
        } else {
        	// Any other shift count, or a missing run on the first or last shift, gives this
        	// label, and runVOs stays empty, so the legend names no run.
        	run = "Invalid Run Schedule!!!";
        }

        //legend of the week
        StringBuffer legend = new StringBuffer("Please note: ");
        // Each run picked for the label is reported as final or not final, depending on whether
        // the run service accepts it for this beamline.
        for(int i=0; i<runVOs.length; i++) {
        	if(runVOs[i] != null) {
        		legend.append(runVOs[i].getCode());
        		if(runService.isRunValidForBeamline(runVOs[i].getPk(), beamlineVO.getPk())) {
            		legend.append(" is final; ");
        		} else {
            		legend.append(" is NOT final; ");
        		}
        	}
        }
        if(withCancelled) {
        	legend.append("the schedule can contain cancelled experiments; ");
        } else {
        	legend.append("the schedule does NOT contain cancelled experiments; ");
        }
        if(withIHR) {
        	legend.append("the schedule can contain IHR and BLC experiments; ");
        } else {
        	legend.append("the schedule does NOT contain IHR and BLC experiments; ");
        }
        // The run cell is added last so that the single header row reads week, beamline, run.
        table.addCell(generator.cell(run, helvBold16, PdfPCell.ALIGN_RIGHT, 6, 1, 0, false)  );
        
        generator.addTable(table, true);
        generator.addEmptyLine();


        //one column for the shift times and one column per day
        table = new PdfPTable(8);
        table.setWidthPercentage(100);

        table.addCell( generator.cell("Time", helvBold10, PdfPCell.ALIGN_CENTER, 5, 1, 0f, true) );

        // Stepping by three visits the first shift of each day, so each step adds one day heading.
        // Holidays take precedence over weekends for the heading text, but both get the same gray
        // fill.
        for(int i=0; i<opShifts.length; i+=3) {
            //if it's the Holiday of this week, fill with light gray the Shift-Frame
            HolidayVO holiday = (HolidayVO)holidayMap.get( MISDateUtils.removeTimeFromDate(opShifts[i].getStartDate()) );

            String day = MISDateUtils.dateToString(opShifts[i].getStartDate(), "EEEE,\n dd MMM yyyy");
            if(holiday != null) {
                table.addCell( generator.cell(day + "\n" + holiday.getComment(), helvBold10, PdfPCell.ALIGN_CENTER, 5, 1, weFill, true) );
            } else if(MISDateUtils.isDayOnWeekend(opShifts[i].getStartDate())) {
                table.addCell( generator.cell(day, helvBold10, PdfPCell.ALIGN_CENTER, 5, 1, weFill, true) );
            } else {
                table.addCell( generator.cell(day, helvBold10, PdfPCell.ALIGN_CENTER, 5, 1, 0f, true) );
            }
        }

        //three Shifts
        for(int k=0; k<3; k++) {
            // Time labels come from the beamline's own shift times, while session placement below
            // uses OperationShiftVO's shift times; the beamline arrays need at least three
            // entries.
            String startTime = beamlineVO.getShiftStartTimes()[k];
            String endTime = beamlineVO.getShiftEndTimes()[k];

            table.addCell( generator.cell(startTime + "\n\n" + endTime, helvBold10, PdfPCell.ALIGN_CENTER, 5, 1, 0f, 13) );

            for(int i=k; i<opShifts.length; i+=3) {
                PdfPTable shiftCell = new PdfPTable(1);
                // The run mode code is shown first in every shift cell, with the shift's trimmed
                // comments appended on a new line when there are any.
                String runMode = opShifts[i].getRunmodeVO().getCode();
                boolean noBeam = opShifts[i].getRunmodeVO().getNoExperimentMode();

                if(opShifts[i].getAllComments() != null && opShifts[i].getAllComments().trim().length() > 0) {
                    runMode += "\n" + opShifts[i].getAllComments().trim();
                }

                // No-experiment shifts get white bold text on a 0.1 fill, which is near black; all
                // text drawn later in such a cell uses the gray fonts.
                shiftCell.addCell(generator.cell(runMode, (noBeam ? helvInvBold10 : helv8), PdfPCell.ALIGN_CENTER, 4, 1, (noBeam ? 0.1f : 0f), false));

                // Experiment string here (name + code, local contact)
                //go through the experiments
                int separatorBorder = 0; //start with no border
                for(int j=0; expSessions != null && j< expSessions.length; j++) {
                    ExpSessionVO expSession = expSessions[j];
                    
                    //find start and end shifts for the given
                    ShiftUtils.Shift[] shifts = ShiftUtils.getStartAndEndShift(expSession.getStartDate(),
                                                                    expSession.getStartShift(), 
                                                                    expSession.getAllShifts());

                    //begin date of the experiment + the shift starting time
                    Date expStartDate = shifts[0].getDateAndTime(OperationShiftVO.getOpShiftStartTimes());
                    //end date of the experiment + the shift ending time
                    Date expEndDate = shifts[1].getDateAndTime(OperationShiftVO.getOpShiftEndTimes());

                    //2h of the beginning of the Shift is over, we can put this Session!
                    if(MISDateUtils.isDateInRange(MISDateUtils.rollDateByHourAndMinute(opShifts[i].getStartDate(), 2, 0), expStartDate, expEndDate)) {
                        // Cancelled sessions show only their struck-through proposal code. Active
                        // ones add main proposers, local contacts and the comments for this day
                        // and shift.
                        if(expSession.getCancelled() != null && expSession.getCancelled().booleanValue() == true) {
                            shiftCell.addCell(generator.cell(expSession.getExperimentVO().getProposalVO().getCategoryCodeAndCounter(),
                                                             (noBeam ? helvGraySTIT10 : helvBoldST10), PdfPCell.ALIGN_CENTER, 4, 1, 0f, separatorBorder) );
                        } else {
                            shiftCell.addCell(generator.cell(expSession.getExperimentVO().getProposalVO().getCategoryCodeAndCounter(),
                                                             (noBeam ? helvGrayIT10 : helvBold10), PdfPCell.ALIGN_CENTER, 4, 1, 0f, separatorBorder) );
                            shiftCell.addCell(generator.cell("MP: " + expSession.getExperimentVO().getProposalVO().getAllMainProposers(),
                                                             (noBeam ? helvGrayIT8 : helv8), PdfPCell.ALIGN_CENTER, 4, 1, 0f, false) );
                            shiftCell.addCell(generator.cell("LC: " + expSession.getAllLocalContacts(),
                                                             (noBeam ? helvGrayIT8 : helv8), PdfPCell.ALIGN_CENTER, 4, 1, 0f, false) );

                            //comments of the session for this day and shift
                            ExpSessionCommentVO[] expComments = expSession.getCommentVOs(opShifts[i-k].getStartDate(), (k+1));                        
                            for(int l=0; expComments != null && l < expComments.length; l++) {
                                shiftCell.addCell(generator.cell(expComments[l].getComment(),
                                                                 (noBeam ? helvGrayIT8 : helv8), PdfPCell.ALIGN_CENTER, 4, 1, 0f, false) );
                            }
                        }
                        
                        separatorBorder = 1; //separator between the different objects
                    }
                }

                //the IHR comes next
                if(withIHR && ihrVOs != null && ihrVOs.length > 0) {
                    for(int j=0; j< ihrVOs.length; j++) {
                        InhouseExpVO ihrVO = ihrVOs[j];

                        Date expStartDate = ihrVO.getStartDate();
                        Date expEndDate = ihrVO.getEndDate();

                        // In-house experiments use the same two-hours-after-start test, but with
                        // their stored start and end dates instead of shift-derived times.
                        if(MISDateUtils.isDateInRange(MISDateUtils.rollDateByHourAndMinute(opShifts[i].getStartDate(), 2, 0), expStartDate, expEndDate)) {
                            shiftCell.addCell(generator.cell(ihrVO.getCategoryCodeAndCounter(),
                                                             (noBeam ? helvGrayIT10 : helvBold10), PdfPCell.ALIGN_CENTER, 4, 1, 0f, separatorBorder) );
                            shiftCell.addCell(generator.cell("LC: " + ihrVO.getLocalContactVO().getRealNameOrName(),
                                                             (noBeam ? helvGrayIT8 : helv8), PdfPCell.ALIGN_CENTER, 4, 1, 0f, false) );
                            separatorBorder = 1;
                        }
                    } //loop on IHR experiments
                } //if IHR

                // Comments flagged as session placeholders are shown inside the shift cell with
                // their category. All other comments for this shift go to the comment row below,
                // so each comment appears in exactly one of the two rows.
                if(opShiftComments != null && opShiftComments.length > 0) {
                    for(int j=0; j<opShiftComments.length; j++) {
                        OperationShiftCommentVO opShiftCommentVO = opShiftComments[j];
                        if ( opShiftCommentVO.belongsTo(opShifts[i].getPk()) ) {
                            if(MISBooleanUtils.booleanVal(opShiftCommentVO.getExpSessionPlaceHolder()) == true) {
                                shiftCell.addCell(generator.cell(opShiftCommentVO.getExpSessionPlaceHolderCategory(),
                                                                 (noBeam ? helvGrayIT10 : helvBold10), PdfPCell.ALIGN_CENTER, 4, 1, 0f, separatorBorder) );
                                shiftCell.addCell(generator.cell(opShiftCommentVO.getComment(),
                                                                 (noBeam ? helvGrayIT8 : helv8), PdfPCell.ALIGN_CENTER, 4, 1, 0f, false) );
                                separatorBorder = 1;
                            }
                        }
                    }
                }

                
                // *** Space
                shiftCell.addCell(generator.cell("", helv8, PdfPCell.ALIGN_CENTER, 5, 1, 0f, false));

                PdfPCell outerCell = new PdfPCell(shiftCell);

                // Weekend and holiday tests use the day's first shift, so all three shifts of a
                // day share the same fill.
                if( MISDateUtils.isDayOnWeekend(opShifts[i-k].getStartDate()) ||
                    holidayMap.get( MISDateUtils.removeTimeFromDate(opShifts[i-k].getStartDate())) != null) {
                    outerCell.setGrayFill(weFill);
                }

                outerCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                outerCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                
                table.addCell(outerCell);
            }


        	//comment row of the shift
            table.addCell( generator.cell("", helv8, PdfPCell.ALIGN_CENTER, 5, 1, 0f, 14) );

            // The comment row for shift k uses the same stepping as the shift row, so each cell
            // sits under the shift it describes.
            for(int i=k; i<opShifts.length; i+=3) {
                PdfPTable comCell = new PdfPTable(1);

                if(opShiftComments != null && opShiftComments.length > 0) {
                    for(int j=0; j<opShiftComments.length; j++) {
                        OperationShiftCommentVO opShiftCommentVO = opShiftComments[j];
                        if ( opShiftCommentVO.belongsTo(opShifts[i].getPk()) ) {
                            if(MISBooleanUtils.booleanVal(opShiftCommentVO.getExpSessionPlaceHolder()) == false) {
                                comCell.addCell(generator.cell(opShiftCommentVO.getComment(),
                                                               helv8, PdfPCell.ALIGN_CENTER, 4, 1, 0f, false) );
                            }
                        }
                    }
                }

                PdfPCell outerCell = new PdfPCell(comCell);
                // Comment cells are always gray, unlike shift cells, which are gray only on
                // weekends and holidays.
                outerCell.setGrayFill(weFill);
                outerCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                outerCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                table.addCell(outerCell);
            }
        }

        
        // The legend is written after the grid, using the text collected before the header row was
        // added.
        generator.addTable(table, true);


        //legend of the week
        Paragraph end = new Paragraph(legend.toString(), helv10);
        generator.addText(end);
    }


    /**
     * Builds a 2.5-point-high borderless cell holding len underlined spaces, so the underline
     * draws a thin horizontal rule. A len of zero or less gives an empty chunk and no visible
     * line.
     */
    private static PdfPCell getHorizontalCellSeparator(int len, float grayFill) {
        String lenStr = "";
        if(len > 0) {
            for(int i=0; i<len; i++) {
                lenStr += " ";
            }
        }

        Chunk exp = new Chunk(lenStr);
        exp.setUnderline(0.5f, 1.0f);
        PdfPCell expCell = new PdfPCell(new Phrase(exp));
        expCell.setFixedHeight(2.5f);
        expCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        expCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);

        expCell.setGrayFill(grayFill);
        //no border for the cell
        expCell.setBorder(0);
        
        return expCell;
    }
}
