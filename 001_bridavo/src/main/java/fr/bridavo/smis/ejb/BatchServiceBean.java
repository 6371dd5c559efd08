/*
 * Stateless session bean whose public batch methods each take a String[] of parameters and return
 * a String summary of what they did; most log that summary too. Most of them look up EJB2 services
 * through ServiceLocator or EJB3 services through Ejb3ServiceLocator, query the records due for a
 * reminder, and send one mail per record through MISMailUtils. A failed mail is logged, noted in
 * the result, and the loop moves on to the next record. The safety-training methods pick people by
 * role codes and pass them to pollStaffList, which works out training deadlines and sends the
 * reminders. The shared state is the static logger, the cached properties reference and the
 * container-set session context, which refreshDataWarehouseViews needs for its JMS lookups.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.entities.ExpSessionEntityLocal;
import fr.bridavo.smis.ejb.entities.ExpSessionEntityLocalHome;
import fr.bridavo.smis.ejb3.service.accesscontrol.EntrySitePeopleService;
import fr.bridavo.smis.ejb3.service.accesscontrol.TrainingExternalWorkerService;
import fr.bridavo.smis.ejb3.service.admin.SystemConfigService;
import fr.bridavo.smis.ejb3.service.bmfsgf.BmfsgFormService;
import fr.bridavo.smis.ejb3.service.trainings.TrainingScientistService;
import fr.bridavo.smis.ejb3.util.Ejb3ServiceLocator;
import fr.bridavo.smis.ejb3.vos.accesscontrol.EntrySitePeopleVO;
import fr.bridavo.smis.ejb3.vos.accesscontrol.TrainingEntrySitePeopleVO;
import fr.bridavo.smis.ejb3.vos.admin.SystemConfigVO;
import fr.bridavo.smis.ejb3.vos.bmfsgf.BmfsgFormVO;
import fr.bridavo.smis.ejb3.vos.bmfsgf.BmfsgfScientistVO;
import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.VOValidateException;
import fr.bridavo.smis.vos.utils.MailUtils;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.mail.MessagingException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * This is a stateless session EJB which is used for running scheduled batch tasks.
 * 
 */
public class BatchServiceBean implements SessionBean {

	// --- Private attributes ----------------------
	
	private static final Logger LOG = Logger.getLogger(BatchServiceBean.class);

	/**
	 * Cached reference to the properties singleton. It is read by sendFeedbackRequest, the
	 * safety-training methods and pollStaffList; the other methods call
	 * MISApplicationProperties.getInstance() at each use instead.
	 */
	private static MISApplicationProperties appProperties = MISApplicationProperties.getInstance();	
	
	/**
	 * Statement to refresh the data-warehouse views
	 */
	private static final String REFRESH_DW_VIEWS_STATEMENT = "{call esrf_smis_datawarehouse_pkg.refreshMVs}";

	// --- Enterprise beans ------------------------
	
	private SessionContext context = null;
	
	/**
	 * Sets the session context for this bean.
	 * This method implements the corresponding method
	 * in the javax.ejb.SessionBean interface.
	 * @param ctx is the session context.
	 */
	public void setSessionContext(final SessionContext ctx)
		throws EJBException, RemoteException {
		// The context is only used by refreshDataWarehouseViews for its JNDI lookups, so the
		// container must call this before that method runs, as the EJB lifecycle does.
		context = ctx;
	}
		
	/**
	 * This method implements the corresponding method
	 * in the javax.ejb.SessionBean interface.
	 */
	public void ejbRemove() throws EJBException, RemoteException {
	}
					
	/**
	 * This method implements the corresponding method
	 * in the javax.ejb.SessionBean interface.
	 */	
	public void ejbActivate() throws EJBException, RemoteException {
	}
		
	/**
	 * This method implements the corresponding method
	 * in the javax.ejb.SessionBean interface.
	 */	
	public void ejbPassivate() throws EJBException, RemoteException {
	}
	
	/**
	 * EJB "initialization" method which is called when the EJB container
	 * creates an instance of this EJB.
	 * This method implements the corresponding method
	 * in the javax.ejb.SessionBean interface.
	 * @throws CreateException if the EJB could not be created
	 */
	public void ejbCreate() throws CreateException {
	}
				
	/**
	 * Sends mails to expert for BMF/SGF experiments to notify the access to the animal facility
	 */
	public String remindExpertForBmfsgfStep2(String[] params) 
    	throws FinderException {
		// Collects one entry per form processed, an OK line or an ERROR line. In this method
		// entries are appended back to back with no separator.
		StringBuffer result = new StringBuffer();
		try {
			// Lookup failures on any of these three lines surface as NamingException or
			// CreateException. The outer handlers turn them into a FinderException before any mail
			// is sent.
			BmfsgFormService bmfsgFormService = 
		   		(BmfsgFormService)Ejb3ServiceLocator.getInstance().getRemoteService(BmfsgFormService.class);
			ScientistServiceLocal scientistService = (ScientistServiceLocal)ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
			ProposalServiceLocal proposalService = (ProposalServiceLocal)ServiceLocator.getInstance().getService(ProposalServiceLocalHome.class);
			
			// The window runs from now to 60 days ahead. Calendar.add carries over month ends, so
			// a run on 1 March gives an end of 30 April.
			Calendar today = Calendar.getInstance();
			Calendar oneMonth = Calendar.getInstance();
			oneMonth.add(Calendar.DAY_OF_MONTH,60);
			
			try {
				// Queries forms by their animals-online date within [today, today + 60 days]. Any
				// exception from here to the end of the loop is caught by the inner catch-all
				// below.
				BmfsgFormVO[] BmfsgFormListToNotify = bmfsgFormService.findByAnimalsOnlineFromDate(today.getTime(), oneMonth.getTime());
				
				for (int i=0 ; i < BmfsgFormListToNotify.length; i++) {
					BmfsgFormVO bmfsgFormVO = BmfsgFormListToNotify[i];
					// Forms whose final step 2 flag is already true are skipped silently and leave
					// no trace in the result.
					if(bmfsgFormVO.getFinalStep2() == false) {
						BmfsgfScientistVO bmfsgExpert = bmfsgFormVO.getExpert();
						// The expert's full scientist record is needed for the e-mail address,
						// title and full name used in the mail.
						ScientistVO scientistExpert = scientistService.findScientistByPk(bmfsgExpert.getSc_mat(), true, false);
						ProposalVO proposalVO = proposalService.findProposalByPk(bmfsgFormVO.getProposalPk(), false, false, false, false, false, false, false, false, false, false, false, false, false, false,false,false);
					
						// The sender, subject template and body template are reread from the
						// properties for every form, so each mail starts from a fresh template.
						String from = MISApplicationProperties.getInstance().getProperty("email.user.office");
						String[] to = new String[] {scientistExpert.getEmail()};
						String[] cc = null;
						String subject = MISApplicationProperties.getInstance().getProperty("bmfsgf.batch.mail.title");
						// The square brackets are escaped because replaceAll takes a regular
						// expression, so the literal placeholder [categoryCodeAndCounter] is what
						// gets matched.
						subject = subject.replaceAll("\\[categoryCodeAndCounter\\]", proposalVO.getCategoryCodeAndCounter());
						
						String text = MISApplicationProperties.getInstance().getProperty("bmfsgf.batch.mail.body");
						// A null title is mapped to an empty string because replaceAll throws a
						// NullPointerException on a null replacement.
						text = text.replaceAll("\\[title\\]", scientistExpert.getTitle() == null ? "":scientistExpert.getTitle());
						text = text.replaceAll("\\[name\\]", scientistExpert.getFullName());
						text = text.replaceAll("\\[categoryCodeAndCounter\\]", proposalVO.getCategoryCodeAndCounter());
						// Both online dates are rendered with MISDateUtils.dateToString, which is
						// the same formatter the other tasks use for session dates.
						text = text.replaceAll("\\[animalsOnlineFromDate\\]", MISDateUtils.dateToString(bmfsgFormVO.getAnimalsOnlineFrom()));
						text = text.replaceAll("\\[animalsOnlineToDate\\]", MISDateUtils.dateToString(bmfsgFormVO.getAnimalsOnlineTo()));
						// The proposal primary key is inserted into the body as text through
						// toString.
						text = text.replaceAll("\\[proposalPk\\]", proposalVO.getPk().toString());
						
	
						try {
							// The flag passed as true here sits where the shiftwork task passes
							// its configurable htmlMail setting.
							MISMailUtils.sendMail(from, null, to, null, cc,null, subject, text, true, false);
						} catch (MessagingException e) {
							// Only a MessagingException is handled per form. It logs the full form
							// bean so the failed mail can be rebuilt by hand.
							LOG.error("remindExpertForBmfsgfStep2: could not send mail " +
									"from=" + from + " to=" + MISStringUtils.arrayToString(to) + " cc=" + MISStringUtils.arrayToString(cc) +  
									" with subject=" + subject + " and text=" + text + 
									" for bmfsg form=" + MISBeanUtils.beanToString(bmfsgFormVO),e);
							// The error entry names the proposal code and counter, the form key
							// and the recipients, matching the layout of the success entry.
							result.append("ERROR!!! COULD NOT SEND MAIL FOR: Proposal="+
									proposalVO.getCategoryCode()+"-"+proposalVO.getCategoryCounter()+
									": BmfsgFormPk="+bmfsgFormVO.getPk()+
									": to="+MISStringUtils.arrayToString(to));
							// Skips the success log and the OK entry, so a form counts either as
							// sent or as failed, never both.
							continue;
						}
						
						// This point is reached only after sendMail returned without an exception.
						LOG.info("Mail sent to " + MISStringUtils.arrayToString(to) + " to remind for expert information " +
								"regarding bmfsgForm experiment " + proposalVO.getCategoryCodeAndCounter());
						result.append(proposalVO.getCategoryCodeAndCounter()+": BmfsgFormPk="+bmfsgFormVO.getPk()+
								": to="+MISStringUtils.arrayToString(to));
					}
				}
				
			} catch (Exception e) {
				// Any other failure, such as a finder error or a null field, aborts the rest of
				// the loop. Entries already collected are kept and ERROR!!! is appended after
				// them.
				LOG.error("remindExpertForBmfsgfStep2: task incomplete, e-mails cannot be sent",e);
				result.append("ERROR!!!");
			}
			
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans",e);
			// Lookup problems are reported to the caller as a FinderException instead of a result
			// string.
			throw new FinderException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans",e);
			throw new FinderException("Could not create one of the needed beans");
		}
		// An empty result means no forms were found in the window, or every form found already had
		// step 2 final.
		if (result.length() == 0) {
			result.append("no mails sent");
		}
		LOG.info("remindExpertForBmfsgfStep2: finished sending of expert mails, result=" + result.toString());
		return result.toString();
	}
	
	
	/**
	 * Searches for shiftwork experiment sessions which are finished by some (configurable)
	 * number of days and which do not have shiftwork entries.
	 * For each of these session (if the session also matches other configurable criteria), an e-mail
	 * is sent to the local contact in order to ask him to fill in the shiftwork entries
	 * for this session.
	 * 
	 */
	public String remindLocalContactShiftworkEntries(final String[] params) 
    	throws FinderException {
		// Unlike the BMF/SGF task, entries here are separated by ", " before each session once the
		// result is non-empty.
		StringBuffer result = new StringBuffer(); // result string of this method
		// the result string accumulates OK and ERROR entries for the mails which were sent
		try {
			// get all property values with the prefix "shiftwork.notification.email.categories"
			String[] configs = MISApplicationProperties.getInstance().getPropertyIterator("shiftwork.notification.email.categories");
			// With no sub-categories configured, the loop never runs and the result becomes "no
			// mails sent".
			if (configs != null) {
				// The three services are looked up once and shared by all sub-categories.
				ExpSessionServiceLocal expSessionService = 
					(ExpSessionServiceLocal)ServiceLocator.getInstance().getService(ExpSessionServiceLocalHome.class);
				ScientistServiceLocal scientistService = (ScientistServiceLocal)ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
				ExpCategoryServiceLocal expCategService = (ExpCategoryServiceLocal)ServiceLocator.getInstance().getService(ExpCategoryServiceLocalHome.class);				
	
				// for each set of content-specific property values
				for (int i = 0; i < configs.length; i++) {
					// This try covers one sub-category only. A configuration error caught at its
					// end skips just this sub-category, and the loop then continues with the next
					// one.
					try {
						if (LOG.isDebugEnabled()) LOG.debug("remindLocalContactShiftworkEntries: treating subcategory=" + configs[i]);
						// Each sub-category name becomes a key suffix, so for a name abc every
						// setting below is read from a key such as
						// shiftwork.notification.email.days.abc.
						String subCateg =  "." + configs[i];
						
						// load the properties specific to this class
						// get the search criteria
						String categoryPattern = 
							MISApplicationProperties.getInstance().getTrimmedProperty("shiftwork.notification.email.categories" + subCateg, ",");	
						// Without a category pattern the sub-category cannot select any sessions,
						// so it is checked before any query.
						MISCheckUtils.assertParam(categoryPattern,"categoryPattern");						
						
						// find matching categories for the search criteria						
						ExpCategoryVO[] categVOs = expCategService.findMatchingExpCategories(categoryPattern, false);
						// No matching category is logged at info level, not as an error, and the
						// next sub-category is treated.
						if (categVOs == null || categVOs.length == 0) {
							LOG.info("remindLocalContactShiftworkEntries: could not find any matching categories in subcategory=" + configs[i] +
									" for pattern=" + categoryPattern);
							continue; // nothing to do because we did not find any matching categories -> treat next set of values
						}
						String[] categories = new String[categVOs.length];
						for (int k = 0; k < categVOs.length; k++) {
							categories[k] = categVOs[k].getCode();							
						}
						
						String beamlineType = 
							MISApplicationProperties.getInstance().getTrimmedProperty("shiftwork.notification.email.beamlineType" + subCateg);						
						String tmp = 
							MISApplicationProperties.getInstance().getTrimmedProperty("shiftwork.notification.email.days" + subCateg);							
						// A missing or non-numeric days value throws NumberFormatException, which
						// is an IllegalArgumentException. It is therefore reported below as a
						// wrong configuration for this sub-category.
						int days = Integer.parseInt(tmp);
						tmp = 
							MISApplicationProperties.getInstance().getTrimmedProperty("shiftwork.notification.email.checkshifts" + subCateg);							
						// Boolean.valueOf is true only for "true" in any letter case; a missing or
						// different value means false.
						boolean checkShiftwork = Boolean.valueOf(tmp);
						tmp = 
							MISApplicationProperties.getInstance().getTrimmedProperty("shiftwork.notification.email.html" + subCateg, "false");
						// When the html key is absent, the given default "false" makes plain-text
						// mail the default.
						boolean htmlMail = Boolean.valueOf(tmp);
						String subjectTemplate = MISApplicationProperties.getInstance().getProperty("shiftwork.notification.email.subject" + subCateg);
						String textTemplate = MISApplicationProperties.getInstance().getProperty("shiftwork.notification.email.text" + subCateg);
						// mail details
						String from = MISApplicationProperties.getInstance().getTrimmedProperty("shiftwork.notification.email.from" + subCateg);
						// it makes no sense to have a to-part here, because all e-mails should be sent to the local contacts
						MISApplicationProperties.getInstance().getTrimmedProperty("shiftwork.notification.email.to" + subCateg);
						// A missing sender stops this sub-category before the session query is
						// run.
						MISCheckUtils.assertParam(from,"from");
						// cc-part
						String[] ccTemplate = 
							MISApplicationProperties.getInstance().getPropertyArray("shiftwork.notification.email.cc" + subCateg,",");
						
						// get all matching data
						ExpSessionVO[] expSessionVOs = 
							expSessionService.findFinishedForNotification(days,categories,checkShiftwork,beamlineType,false,false,true,false,true,false,false);


						// A null or empty result is simply skipped, and no entry is added for this
						// sub-category.
						if (expSessionVOs == null || expSessionVOs.length <= 0) {
							// no result set to handle
							continue;
						}
						if (LOG.isDebugEnabled()) LOG.debug("remindLocalContactShiftworkEntries: found " + expSessionVOs.length + " sessions to remind");
						// treat all found sessions
						for (int j = 0; j < expSessionVOs.length; j++) {
							// The separator is added before the session is examined, so it is in
							// place before either an OK or an ERROR entry.
							if(result.length()>0) result.append(", ");
							// for easier reading and processing
							ExpSessionVO expSessionVO = expSessionVOs[j];

							// Without a local contact there is no recipient, so the session is
							// logged with its full bean and skipped.
							if(expSessionVO.getLocalContacts()==null || expSessionVO.getLocalContacts().length==0) {
								LOG.error("remindLocalContactShiftworkEntries: an experiment does not contain a local contact " +
										"-> cannot send mail for experiment session=" + MISBeanUtils.beanToString(expSessionVO));
								continue;
							}

							// cc stays null when no cc template is configured, and the mail then
							// goes to the local contacts alone.
							String[] cc = null;
							// to-part
							String to[] = new String[expSessionVO.getLocalContacts().length];
							// create e-mail list of the local contacts (it is possible that there are several local contact per session)
							for(int k=0;k<expSessionVO.getLocalContacts().length;k++) {
								// One recipient per local contact, in the order the session
								// returns them.
								to[k] = expSessionVO.getLocalContacts()[k].getEmail();
							}

							// cc-part
							if (ccTemplate != null && ccTemplate.length > 0) {
								// The fallback address read here is what the beamlineresponsible
								// parameter holds if the responsible lookup below fails.
								String nobodyEmail = MISApplicationProperties.getInstance().getTrimmedProperty("email.nobody", "nobody@facility.example");
								// define the parameter names
								String ccParamNames[] = new String[] {"beamlineresponsible"}; 
								// ccParamNames and ccMsgParams are paired by position. The single
								// name beamlineresponsible is bound to a single comma-joined
								// value.
								String[] ccMsgParams = new String[]{nobodyEmail};
								try {
									// Shiftwork-specific responsibles are preferred. The general
									// beamline responsibles are used only when that query returns
									// null or an empty array.
									ScientistVO[] responsibles = 
										scientistService.findBeamlineResponsiblesForShiftwork(expSessionVO.getExperimentVO().getBeamlinePk(), false, false);
									if (responsibles == null || responsibles.length == 0) {
										// if we did not find any special resposibles for this purpose -> we use the default responsibles
										responsibles = scientistService.findBeamlineResponsibles(expSessionVO.getExperimentVO().getBeamlinePk(), false, false);
									}
									// The e-mail property of every responsible is collected and
									// joined with commas into one parameter value. For example,
									// two responsibles give one string holding both addresses.
									String[] responsibleMails = (String[])MISBeanUtils.getPropertyArray(responsibles, "email");
									ccMsgParams = new String[]{MISStringUtils.arrayToString(responsibleMails,",")};
								} catch (Exception e) {
									// a problem occurred -> nobody e-mail is a less critical error in this case
									LOG.error("remindLocalContactShiftworkEntries: the configuration of the subtask " + configs[i] +
											" cannot extract the responsible names -> ignoring",e);
									// The mail is still sent with the fallback cc. The bracketed
									// note only marks in the result that the responsible lookup
									// failed.
									result.append("[ignored beamline responsible] ");
								}
								// set the cc-part
								cc = MISStringUtils.format(ccTemplate, ccMsgParams, ccParamNames);
							}
							
							// define the parameter values
							String msgParams[] = new String[] {
									expSessionVO.getExperimentVO().getProposalVO().getCategoryCode() + "-" + expSessionVO.getExperimentVO().getProposalVO().getCategoryCounter(),	
									expSessionVO.getExperimentVO().getBeamlineVO().getName(),
									expSessionVO.getExperimentVO().getProposalVO().getParticipants()[0].getScientistVO().getLabName(),
									expSessionVO.getExperimentVO().getProposalVO().getAllMainProposersFull(),
									expSessionVO.getAllLocalContactsFull(),
									MISDateUtils.dateToString(expSessionVO.getStartDate()),
									MISDateUtils.dateToString(expSessionVO.getEndDate()),
									expSessionVO.getShifts().toString()};
							
					        // These eight names line up by index with the eight values in
					        // msgParams, so any change to one array must be mirrored in the other.
					        String[] paramsToReplace = new String[] {
									"experiment",	
									"beamline",
									"laboratory",
									"mainproposer",
									"localcontact",
									"startdate",
									"enddate",
									"shifts"};
							
					        // format the subject and text with the params
							String subject = MISStringUtils.format(subjectTemplate,msgParams,paramsToReplace);
							// Subject and text share the same parameter arrays, so any of the
							// eight placeholders can appear in either template.
							String text = MISStringUtils.format(textTemplate,msgParams,paramsToReplace);
									
							// send the e-mail
							try {
								// Unlike the BMF/SGF task, the html flag here comes from the
								// sub-category configuration.
								MISMailUtils.sendMail(from, null, to, null, cc, null, subject, text, htmlMail, false);
							} catch (MessagingException e) {
								// A failed mail logs the full session bean and records an ERROR
								// entry. The notification date is not stored for that session.
								LOG.error("remindLocalContactShiftworkEntries: subcategory " + configs[i] + " could not send mail " +
										"from=" + from + " to=" + MISStringUtils.arrayToString(to) + " cc=" + MISStringUtils.arrayToString(cc) +
										" with subject=" + subject + " and text=" + text + 
										" for experiment session=" + MISBeanUtils.beanToString(expSessionVO),e);
								// The error entry uses the same code-counter:beamline:recipients
								// layout as the success entry.
								result.append("ERROR!!! COULD NOT SEND MAIL FOR: " +
										expSessionVO.getExperimentVO().getProposalVO().getCategoryCode()+"-"+expSessionVO.getExperimentVO().getProposalVO().getCategoryCounter()+
										":"+expSessionVO.getExperimentVO().getBeamlineVO().getName()+
										":"+MISStringUtils.arrayToString(to));
								continue; // continue with the next experiment
							}
							if (LOG.isDebugEnabled()) LOG.debug("remindLocalContactShiftworkEntries: sent e-mail " +
									"from=" + from + " to=" + MISStringUtils.arrayToString(to) +  " cc=" + MISStringUtils.arrayToString(cc) +
									" with subject=" + subject + " and text=" + text);
							
							// set and write to db the mail notification date only if the mail could be sent
							ExpSessionEntityLocalHome expSessionEntityHome = 
								(ExpSessionEntityLocalHome)ServiceLocator.getInstance().getHome(ExpSessionEntityLocalHome.class);
							// The entity is fetched here, after the mail was sent. A
							// FinderException from this call is not handled locally and leaves the
							// method, so the remaining sessions and sub-categories are not
							// treated.
							ExpSessionEntityLocal expSessionEntity = expSessionEntityHome.findByPrimaryKey(expSessionVO.getPk());
							// The notification date is set only on the path where the mail went
							// out, as the existing comment above requires.
							expSessionVO.setShiftNotificationDate(new Date());
							try {
								// A validation failure while saving is only logged. The mail still
								// counts as sent in the result.
								expSessionEntity.setData(expSessionVO);
								if (LOG.isDebugEnabled()) LOG.debug("remindLocalContactShiftworkEntries: updated mail notification date for expSession="+MISBeanUtils.beanToString(expSessionVO));
							} catch (VOValidateException e) {
								LOG.error("remindLocalContactShiftworkEntries: could not update mail notification date for expSession="+MISBeanUtils.beanToString(expSessionVO),e);
							}
							LOG.info("Mail sent to " + MISStringUtils.arrayToString(to) + " to remind for local contact information " +
									"regarding experiment " + expSessionVO.getExperimentVO().getProposalVO().getCategoryCode() + "-" + 
									expSessionVO.getExperimentVO().getProposalVO().getCategoryCounter() + " on beamline " + expSessionVO.getExperimentVO().getBeamlineVO().getName());
							// The OK entry has the form CODE-COUNTER:beamline:recipients.
							result.append(expSessionVO.getExperimentVO().getProposalVO().getCategoryCode()+"-"+expSessionVO.getExperimentVO().getProposalVO().getCategoryCounter()+
									":"+expSessionVO.getExperimentVO().getBeamlineVO().getName()+
									":"+MISStringUtils.arrayToString(to));
						}
					} catch (IllegalArgumentException e) {
						// Any IllegalArgumentException in the sub-category lands here, including a
						// NumberFormatException from the days value.
						LOG.error("remindLocalContactShiftworkEntries: the configuration of the subtask " + configs[i] +
								" is incomplete, e-mails cannot be sent", e);
						result.append("ERROR!!! SUBTASK " + configs[i] + " CONFIGURATION IS WRONG");
					} catch (NullPointerException e) {
						// A NullPointerException anywhere in the sub-category, whether from
						// configuration or session data, is reported as a configuration error.
						// Entries already added for that sub-category stay in the result.
						LOG.error("remindLocalContactShiftworkEntries: the configuration of the subtask " + configs[i] +
								" is propably incomplete, e-mails cannot be sent", e);
						result.append("ERROR!!! SUBTASK " + configs[i] + " CONFIGURATION IS WRONG");
					}
				}
			}
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans",e);
			// Only service and home lookups raise these exceptions, and they end the whole task
			// with a FinderException.
			throw new FinderException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans",e);
			throw new FinderException("Could not create one of the needed beans");
		}
		// An empty result here means no sub-category produced a session to remind.
		if (result.length() == 0) {
			result.append("no mails sent");
		}
		LOG.info("remindLocalContactShiftworkEntries: finished sending of local contact mails, result=" + result.toString());
		return result.toString();
	}

	 /*
	  * Automatically send feedback form request to Beamline X-ray users
	  */
	public String sendFeedbackRequest(String[] params) 
       	throws Exception {
	
		StringBuffer result = new StringBuffer();// result string of this method
		// This first reading of the property is replaced below by the system configuration entry
		// with the same key. That entry is what decides whether mails go out.
		Boolean sendFeedbackOnLine = new Boolean(appProperties.getProperty("feedback.request.onLine"));
	// search for entries in System Config
		SystemConfigService systemConfigService = (SystemConfigService)Ejb3ServiceLocator.getInstance().getLocalService(SystemConfigService.class);
		// The same key is looked up in the system configuration through a local EJB3 service.
		SystemConfigVO sysConfigVO = systemConfigService.findByPk("feedback.request.onLine");
		sysConfigVO = systemConfigService.replaceByProperties(sysConfigVO);
		// The Boolean constructor yields true only for "true" in any letter case; a null value
		// yields false.
		sendFeedbackOnLine = new Boolean(sysConfigVO.getValue());
		LOG.info("sendFeedbackOnLine = " + sendFeedbackOnLine.toString());
		// The Boolean is auto-unboxed here, and the whole mailing runs only when it is true.
		if (sendFeedbackOnLine) {
			try {
				// Get service locator
				ExpSessionServiceLocal expSessionService = (ExpSessionServiceLocal)ServiceLocator.getInstance().getService(ExpSessionServiceLocalHome.class);
	
				// polling on previous day, find session ending yesterday
				Date endDate = new Date();
				// endDate is rolled back one day from now and startDate one more day. A run on the
				// 10th therefore searches sessions ending between the 9th and the 8th.
				endDate = MISDateUtils.rollDateByDay(endDate, -1);
				Date startDate = MISDateUtils.rollDateByDay(endDate, -1);
				
				try {
					if (LOG.isDebugEnabled()) LOG.debug("feedback automatic request");
					// load the properties specific to this class
					String tmp = 
						MISApplicationProperties.getInstance().getTrimmedProperty("feedback.request.email.html");
					// Boolean.valueOf makes a missing html setting mean plain-text mail.
					boolean htmlMail = Boolean.valueOf(tmp);
					String subjectTemplate = MISApplicationProperties.getInstance().getProperty("feedback.request.email.subject");
					String textTemplate = MISApplicationProperties.getInstance().getProperty("feedback.request.email.text");
					// mail details
					String from = MISApplicationProperties.getInstance().getTrimmedProperty("feedback.request.email.from");
					// A missing sender stops the task before any session is queried.
					MISCheckUtils.assertParam(from,"from");
					// cc-part
					String ccTemplate[]= MISApplicationProperties.getInstance().getPropertyArray("feedback.request.email.cc",",");
							
					// get all matching data
					ExpSessionVO[] expSessionVOs = expSessionService.findSessionsForEndDatesAndCateg(startDate,endDate,"IX");
	
					if (expSessionVOs != null && expSessionVOs.length > 0) {
						if (LOG.isDebugEnabled()) LOG.debug("feedback automatic request: found " + expSessionVOs.length + " sessions to remind");
						
						// treat all found sessions
						for (int j = 0; j < expSessionVOs.length; j++) {
							
							// The ", " separator precedes every session after the first entry.
							if (result.length()>0) result.append(", ");
							// for easier reading and processing
							ExpSessionVO expSession = expSessionVOs[j];
							// find the ExpSession
							ExpSessionVO expSessionVO = 
								expSessionService.findSessionByPk(expSession.getPk(),false,true,true,false,true,false,false);
	
							// The only recipient is the main proposer; the participants appear
							// only in the mail text.
							String to[] = new String[1];
							String cc[] = ccTemplate;
							String mode = "online";
							String participantsNames = "";
							// to-part
							String email = expSessionVO.getExperimentVO().getProposalVO().getMainProposer().getScientistVO().getEmail();
							to[0] = email;
							// get the participants
							ExpSessionParticipantVO[] participants = expSessionVO.getParticipants();
	        				// remote stays true only if every participant is remote, and online
	        				// stays true only if none is.
	        				boolean remote = true;
	        				boolean online = true;
	        				participantsNames = "";
	        		        // Builds names such as "J. Smith, A. Doe", with a comma after every
	        		        // name except the last.
	        		        for (int l=0;l<participants.length;l++) {
	        		        	participantsNames = participantsNames + participants[l].getProposalParticipantVO().getScientistVO().getFirstName().substring(0,1)+ ". " +
	        		        	participants[l].getProposalParticipantVO().getScientistVO().getName();
	        		        	if (l < (participants.length-1)) participantsNames = participantsNames + ", ";
	        		        	remote = remote && participants[l].getRemoteUser();
	        		        	online = online && !participants[l].getRemoteUser();
	        		        }
	        		        // remote and present
	        		        mode = "online";
	        		        if (remote) mode="remote";
	        		        if (online) mode="online";
	        		        if (!remote && !online) mode="hybrid";
							
							// define the parameter values
							String msgParams[] = new String[] {
									expSessionVO.getExperimentVO().getProposalVO().getCategoryCodeAndCounter(),
									expSessionVO.getExperimentVO().getBeamlineVO().getName(),
									expSessionVO.getExperimentVO().getProposalVO().getMainProposer().getScientistVO().getFullName(),
									expSessionVO.getAllLocalContactsFull(),
									MISDateUtils.dateToString(expSessionVO.getStartDate()),
									MISDateUtils.dateToString(expSessionVO.getEndDate()),
									expSessionVO.getShifts().toString(),
									email,
									mode,
									participantsNames};
							
					        // These ten names line up by index with the ten values in msgParams.
					        String[] paramsToReplace = new String[] {
									"experiment",	
									"beamline",
									"mainproposer",
									"localcontact",
									"startdate",
									"enddate",
									"shifts",
									"email",
									"mode",
									"participants"};
							
					        // format the subject and text with the params
							String subject = MISStringUtils.format(subjectTemplate,msgParams,paramsToReplace);
							// Subject and text share one set of parameters, so any placeholder can
							// appear in either template.
							String text = MISStringUtils.format(textTemplate,msgParams,paramsToReplace);
									
							// send the e-mail
							try {
								// One mail per session goes to the main proposer, with the
								// configured cc list.
								MISMailUtils.sendMail(from, null, to, null, cc, null, subject, text, htmlMail, false);
							} catch (MessagingException e) {
								// A failed send is logged with the whole session bean, and the
								// loop carries on with the next session.
								LOG.error("sendFeedbackRequest " + " could not send mail " +
										"from=" + from + " to=" + MISStringUtils.arrayToString(to) + " cc=" + MISStringUtils.arrayToString(cc) +
										" with subject=" + subject + " and text=" + text + 
										" for experiment session=" + MISBeanUtils.beanToString(expSessionVO),e);
								result.append("ERROR!!! COULD NOT SEND MAIL FOR: " +
										expSessionVO.getExperimentVO().getProposalVO().getCategoryCodeAndCounter()+
										":"+expSessionVO.getExperimentVO().getBeamlineVO().getName()+
										":"+MISStringUtils.arrayToString(to));
								continue; // continue with the next experiment
							}
							if (LOG.isDebugEnabled()) LOG.debug("sendFeedbackRequest: sent e-mail " +
									"from=" + from + " to=" + MISStringUtils.arrayToString(to) +  " cc=" + MISStringUtils.arrayToString(cc) +
									" with subject=" + subject + " and text=" + text);
							
							LOG.info("Mail sent to " + MISStringUtils.arrayToString(to) + " to request feedback form " +
									"regarding experiment " + expSessionVO.getExperimentVO().getProposalVO().getCategoryCodeAndCounter() + " on beamline " + expSessionVO.getExperimentVO().getBeamlineVO().getName());
							result.append(expSessionVO.getExperimentVO().getProposalVO().getCategoryCodeAndCounter()+":"+expSessionVO.getExperimentVO().getBeamlineVO().getName()+
									":"+MISStringUtils.arrayToString(to));
						}
					}
				} catch (NullPointerException e) {
					// Only NullPointerException is handled here. It records ERROR!!! after any
					// entries already made, and other runtime exceptions propagate to the caller.
					LOG.error("sendFeedbackRequest, e-mails cannot be sent", e);
					result.append("ERROR!!!");
				}
			} catch (NamingException e) {
				LOG.error("Could not look up one of the needed beans",e);
				// Lookup failures leave the method as a FinderException.
				throw new FinderException("Could not look up one of the needed beans");
			} catch (CreateException e) {
				LOG.error("Could not create one of the needed beans",e);
				throw new FinderException("Could not create one of the needed beans");
			}
			// This point is reached whether or not any session was found.
			LOG.info("sendFeedbackRequest: finished sending of mails ");			
		}
		else {
			LOG.info("sendFeedbackRequest: not on line");				
			// When the switch is off, nothing is queried and the result is just "not on line".
			result.append("not on line");
		}
		
		// Unlike the other mailing tasks, an enabled run that finds no sessions returns an empty
		// string.
		return result.toString();
	}

	/**
	 * Asks the run service to validate the current runs.
	 * params[0] is the start run delta (default 3), params[1] an optional admin start date.
	 */
	public String validateCurrentRuns(String[] params) 
    	throws FinderException {
		StringBuffer result = new StringBuffer();
		// The defaults apply when no parameters are given: a delta of 3 and no admin start date.
		int startRunDelta = 3;
		Date adminStartDate = null;
		try {
			if (params != null && params.length > 0) {
				// A non-numeric first parameter throws NumberFormatException. None of the handlers
				// below catch it, so it reaches the caller as is.
				startRunDelta = Integer.parseInt(params[0]);
				// The optional second parameter is parsed by MISDateUtils.stringToDate in the
				// dd/MM/yyyy format named in the comment below.
				if (params.length > 1) {
					// adminStartDate in format dd/MM/yyyy
					adminStartDate = MISDateUtils.stringToDate(params[1]);
				}
			} else {
				// The warning is written into the result as well, ahead of whatever the run
				// service returns.
				LOG.warn("validateCurrentRuns: startRunDelta param not set, using " + startRunDelta);
				result.append("Param missing: startRunDelta not set, using " + startRunDelta);
			}
			// All of the validation work is done by the run service; this method only prepares its
			// arguments and collects its answer.
			RunServiceLocal runService = (RunServiceLocal)ServiceLocator.getInstance().getService(RunServiceLocalHome.class);

			// The service's own result string is appended as is.
			result.append(runService.validateCurrentRuns(startRunDelta, adminStartDate));	
		} catch (ParseException e) {
			// Only the admin start date parse can raise ParseException, so params[1] is always
			// present when this handler runs.
			LOG.error("Could not parse admin start date=" + params[1],e);
			throw new FinderException("Could not parse admin start date: " + params[1] + " should be in format dd/mm/yyyy");
		} catch (NamingException e) {
			LOG.error("Could not look up one of the needed beans",e);
			throw new FinderException("Could not look up one of the needed beans");
		} catch (CreateException e) {
			LOG.error("Could not create one of the needed beans",e);
			throw new FinderException("Could not create one of the needed beans");
		}
		// "nothing to do" appears only when the parameters were given and the run service returned
		// an empty string.
		if (result.length() == 0) {
			result.append("nothing to do");
		}
		LOG.info("validateCurrentRuns: finished validating current runs with startRunDelta=" + startRunDelta + 
				"result=" + result.toString());
		return result.toString();
	}	
	
	
	
	
	/**
	 * Reminds CRG staff (CD, C) whose safety training validity is about to expire.
	 * */
	public String safetyTrainingReminderCRG(String[] params) 
	throws Exception {
		// Unlike the three other group methods, this one appends nothing to the result, so it
		// returns an empty string.
		StringBuffer result = new StringBuffer();// result string of this method
		// The Boolean is auto-unboxed, and the switch is on only for a property value of "true" in
		// any letter case.
		boolean trainingAutomaticEmailOnLine = new Boolean(appProperties.getProperty("automatic.safety.reminder.onLine"));
		LOG.info("TrainingAutomaticEmail : online = " + trainingAutomaticEmailOnLine);
		if (trainingAutomaticEmailOnLine) {
			LOG.info("TrainingAutomaticEmailServiceBean.handleTimeout: Starting polling on Safety trainings validity.");
			// The people to check come from this local EJB3 service; the mailing itself happens in
			// pollStaffList.
			EntrySitePeopleService entrySitePeopleService = (EntrySitePeopleService)Ejb3ServiceLocator.getInstance().getLocalService(EntrySitePeopleService.class);
		// Poll on CD and C
			Date today = new Date();
			String[] staffCodes = {"CD", "C"}; 
			// People are queried by the role codes above together with today's date.
			EntrySitePeopleVO[] esrfStaff = entrySitePeopleService.findAllByRoleAndStayDate(staffCodes, today);
			LOG.info("safetyTrainingReminder: " + esrfStaff.length + " CRG staff to be checked found");
			// pollStaffList decides for each person whether a reminder is due on this day.
			pollStaffList(esrfStaff);
			LOG.info("TrainingAutomaticEmailServiceBean.handleTimeout: Ending polling on Safety trainings validity.");
		}
		return result.toString();
	}
	
	
	/**
	 * Reminds permanent staff (SU, S) whose safety training validity is about to expire.
	 * */
	public String safetyTrainingReminderESRFPerm(String[] params) 
	throws Exception {
		// Same flow as the CRG method, but for the SU and S codes, and the number of people
		// checked is appended to the result.
		StringBuffer result = new StringBuffer();// result string of this method
		boolean trainingAutomaticEmailOnLine = new Boolean(appProperties.getProperty("automatic.safety.reminder.onLine"));
		LOG.info("TrainingAutomaticEmail : online = " + trainingAutomaticEmailOnLine);
		if (trainingAutomaticEmailOnLine) {
			LOG.info("TrainingAutomaticEmailServiceBean.handleTimeout: Starting polling on Safety trainings validity.");
			EntrySitePeopleService entrySitePeopleService = (EntrySitePeopleService)Ejb3ServiceLocator.getInstance().getLocalService(EntrySitePeopleService.class);
		// Poll on SU* and S*
			Date today = new Date();
			String[] staffCodes = {"SU", "S"}; 
			// The count appended below is the number of people returned by the query, not the
			// number of mails sent.
			EntrySitePeopleVO[] esrfStaff = entrySitePeopleService.findAllByRoleAndStayDate(staffCodes, today);
			LOG.info("safetyTrainingReminder: " + esrfStaff.length + " ESRF permanent to be checked found");
			pollStaffList(esrfStaff);
			result.append(esrfStaff.length + " ESRF permanent"
					+". ");
			LOG.info("TrainingAutomaticEmailServiceBean.handleTimeout: Ending polling on Safety trainings validity.");
		}
		return result.toString();
	}

	
	/**
	 * Reminds other staff (ST, SD, SR) whose safety training validity is about to expire.
	 * */
	public String safetyTrainingReminderESRFOther(String[] params) 
	throws Exception {
		// Same flow, for the ST, SD and SR codes.
		StringBuffer result = new StringBuffer();// result string of this method
		boolean trainingAutomaticEmailOnLine = new Boolean(appProperties.getProperty("automatic.safety.reminder.onLine"));
		LOG.info("TrainingAutomaticEmail : online = " + trainingAutomaticEmailOnLine);
		if (trainingAutomaticEmailOnLine) {
			LOG.info("TrainingAutomaticEmailServiceBean.handleTimeout: Starting polling on Safety trainings validity.");
			EntrySitePeopleService entrySitePeopleService = (EntrySitePeopleService)Ejb3ServiceLocator.getInstance().getLocalService(EntrySitePeopleService.class);
		// Poll on ST*, SD* and SR*
			Date today = new Date();
			String[] staffCodes = {"ST", "SD", "SR"}; 
			// People are selected by the three codes and by today's date.
			EntrySitePeopleVO[] esrfStaff = entrySitePeopleService.findAllByRoleAndStayDate(staffCodes, today);
			LOG.info("safetyTrainingReminder: " + esrfStaff.length + " ESRF CDD others to be checked found");
			pollStaffList(esrfStaff);
			result.append(esrfStaff.length + " ESRF CDD others"
					+". ");
			LOG.info("TrainingAutomaticEmailServiceBean.handleTimeout: Ending polling on Safety trainings validity.");
		}
		return result.toString();
	}

	
	
	/**
	 * Reminds long term visitors (EL, VL) whose safety training validity is about to expire.
	 * */
	public String safetyTrainingReminderESRFVisit(String[] params) 
	throws Exception {
		// Same flow, for the EL and VL codes.
		StringBuffer result = new StringBuffer();// result string of this method
		boolean trainingAutomaticEmailOnLine = new Boolean(appProperties.getProperty("automatic.safety.reminder.onLine"));
		LOG.info("TrainingAutomaticEmail : online = " + trainingAutomaticEmailOnLine);
		if (trainingAutomaticEmailOnLine) {
			LOG.info("TrainingAutomaticEmailServiceBean.handleTimeout: Starting polling on Safety trainings validity.");
			EntrySitePeopleService entrySitePeopleService = (EntrySitePeopleService)Ejb3ServiceLocator.getInstance().getLocalService(EntrySitePeopleService.class);
		// Poll on EL* and VL*
			Date today = new Date();
			String[] staffCodes = {"EL", "VL"};
			// People are selected by the two codes and by today's date.
			EntrySitePeopleVO[] esrfStaff = entrySitePeopleService.findAllByRoleAndStayDate(staffCodes, today);
			LOG.info("safetyTrainingReminder: " + esrfStaff.length + " ESRF long term visitors to be checked found");
			pollStaffList(esrfStaff);
			result.append(esrfStaff.length + " ESRF long visitors"
					+". ");
			LOG.info("TrainingAutomaticEmailServiceBean.handleTimeout: Ending polling on Safety trainings validity.");
		}
		return result.toString();
	}
	
	
	
	
	
	/** 
	 * Reminds all staff groups in one run whose safety training validity is about to expire.
	 * */
	public String safetyTrainingReminderOld(String[] params) 
	throws Exception {
		
		// Runs all four role groups in a single call, in the same order and with the same date as
		// the separate methods.
		StringBuffer result = new StringBuffer();// result string of this method
		boolean trainingAutomaticEmailOnLine = new Boolean(appProperties.getProperty("automatic.safety.reminder.onLine"));
		LOG.info("TrainingAutomaticEmail : online = " + trainingAutomaticEmailOnLine);
		if (trainingAutomaticEmailOnLine) {
			LOG.info("TrainingAutomaticEmailServiceBean.handleTimeout: Starting polling on Safety trainings validity.");
			EntrySitePeopleService entrySitePeopleService = (EntrySitePeopleService)Ejb3ServiceLocator.getInstance().getLocalService(EntrySitePeopleService.class);
		// Poll on CD and C
			Date today = new Date();
			String[] staffCodes = {"CD", "C"}; 
			EntrySitePeopleVO[] esrfStaff = entrySitePeopleService.findAllByRoleAndStayDate(staffCodes, today);
			LOG.info("safetyTrainingReminder: " + esrfStaff.length + " CRG staff to be checked found");
			// As in the CRG method, the count for the first group is not added to the result.
			pollStaffList(esrfStaff);
		// Poll on SU* and S*
			staffCodes = new String[]{"SU", "S"};
			// The array variables are reused for each group, so each count in the result belongs
			// to the query just made.
			esrfStaff = entrySitePeopleService.findAllByRoleAndStayDate(staffCodes, today);
			LOG.info("safetyTrainingReminder: " + esrfStaff.length + " ESRF permanent to be checked found");
			pollStaffList(esrfStaff);
			result.append(esrfStaff.length + " ESRF permanent"
					+". ");
		// Poll on ST*, SD* and SR*
			staffCodes = new String[]{"ST", "SD", "SR"};
			esrfStaff = entrySitePeopleService.findAllByRoleAndStayDate(staffCodes, today);
			LOG.info("safetyTrainingReminder: " + esrfStaff.length + " ESRF CDD others to be checked found");
			pollStaffList(esrfStaff);
			result.append(esrfStaff.length + " ESRF CDD others"
					+". ");
		// Poll on EL* and VL*
			staffCodes = new String[]{"EL", "VL"};
			esrfStaff = entrySitePeopleService.findAllByRoleAndStayDate(staffCodes, today);
			LOG.info("safetyTrainingReminder: " + esrfStaff.length + " ESRF long term visitors to be checked found");
			pollStaffList(esrfStaff);
			result.append(esrfStaff.length + " ESRF long visitors"
					+". ");
			LOG.info("TrainingAutomaticEmailServiceBean.handleTimeout: Ending polling on Safety trainings validity.");
		}
		return result.toString();
	}
	
	
		
	/**
	 * For each person, pollStaffList picks the deadline and checks whether today is one of the
	 * reminder days. When the refresher date is known, the deadline is that date plus 12 months;
	 * otherwise it is the next-session deadline of the most recent introductory training. A
	 * FinderException for one person is logged and the next person is treated. Any other
	 * exception, such as a failed mail, leaves the method and stops the rest of the list.
	 */
	private void pollStaffList(EntrySitePeopleVO[] esrfStaff) throws Exception {
		
		// Email reminder details loaded
		final String EMAIL_SUBJECT 	= "Safety Training reminder";
		// The sender address comes from MailUtils and is the same for every reminder.
		final String SMIS_MAIL 		= MailUtils.smisMail();
		// A missing or non-numeric training key throws NumberFormatException before any person is
		// checked.
		final Long STAFF_TRAINING_PK = Long.valueOf(appProperties.getProperty("accessControl.salto.update.training.staff.pk"));
		// The same body text is sent for introductory and refresher reminders; only the log
		// message tells them apart.
		final String STAFF_REFRESHER_MAIL_BODY = appProperties.getProperty("email.safety.reminder.staffRefresher");

		// %MAIL% and %DAYS% are not special characters in a regular expression, so replaceAll
		// below substitutes them literally.
		final String LOG_INFO_TEMPLATE_INTRODUCTORY 	= "Mail sent to: %MAIL%. %DAYS% days before Introductory training expiration.";
		final String LOG_INFO_TEMPLATE_REFRESHER		= "Mail sent to: %MAIL%. %DAYS% days before staff refresher expiration.";

		
		final String LOG_ERROR1 	= "Send Safety Training reminder mail not possible to ";
		final String LOG_ERROR2 	= " because several sc_mat for one siteId : ";
		
		// One date is taken for the whole run, so every person is measured against the same day.
		Date today = new Date();
		
		// The three services are looked up once per call and reused for every person.
		ScientistServiceLocal scientistService = (ScientistServiceLocal)ServiceLocator.getInstance().getService(ScientistServiceLocalHome.class);
		TrainingExternalWorkerService trainingExternalWorkerService = (TrainingExternalWorkerService)Ejb3ServiceLocator.getInstance().getLocalService(TrainingExternalWorkerService.class);
		TrainingScientistService trainingScientistService = (TrainingScientistService)Ejb3ServiceLocator.getInstance().getLocalService(TrainingScientistService.class);
		// Loop on each staff
		
		// a FinderException for one person is logged and the next person is treated
		for (int i = 0; i < esrfStaff.length; i++) {
			// Subject, body and recipients are reset for each person, so the no-address markers
			// never carry over to the next person.
			String emailSubject=EMAIL_SUBJECT;
			String body="";
			String[] emailTo=null;
			// for each member of the staff
			EntrySitePeopleVO entrySitePeopleVO = esrfStaff[i];
			try {
				// People are matched to scientist records by site id. The FinderException handler
				// below treats a failure here as several sc_mat values sharing one site id.
				ScientistVO scientistVO = scientistService.findBySiteId(entrySitePeopleVO.getIllPk(), false, false);
				// With no scientist record or no usable address, the reminder goes to the
				// configured reminder list instead. The subject and body then identify the person
				// concerned.
				if (scientistVO==null || scientistVO.getEmail()==null || scientistVO.getEmail().equals("")) {
					// Get misSafTrainingReminders to send the e-mail to
					emailTo = MailUtils.misSafTrainingReminder();
					emailSubject += "(no mail address)";
					body = "User is : "+entrySitePeopleVO.getFirstName()+" "+entrySitePeopleVO.getName()+"(Site id="+entrySitePeopleVO.getIllPk()+")\n\n";
				}else {
					emailTo = new String[] { scientistVO.getEmail() };
				}

				// find the most recent introductory training of the user
				TrainingEntrySitePeopleVO introductoryTraining = 
					trainingExternalWorkerService.findMostRecentByIllPkAndTrainingPk(entrySitePeopleVO.getIllPk(), STAFF_TRAINING_PK);
				// find Staff refresher record
				Date staffRefresherTrainingDate = null;
				// Without a scientist record, the refresher date stays null and only the
				// introductory training can trigger a mail.
				if(scientistVO !=null) {
					staffRefresherTrainingDate = trainingScientistService.findMostRecentStaffRefresherByScientistPk(scientistVO.getPk());
				}
				
				// A person with neither training record gets no reminder.
				if (introductoryTraining==null && staffRefresherTrainingDate==null) {
					// no training found for this person, nothing to check
					continue;
				}
				
				// Test staff refresher deadline:
				// is it first training session for this staff?
				if (staffRefresherTrainingDate ==null) {
					// only the introductory training is known: skip if it has no deadline or the deadline is already passed
					if (introductoryTraining.getNextSessionDeadline()==null || introductoryTraining.getNextSessionDeadline().before(new Date())) {
						// With only an introductory training, a missing deadline or one already in
						// the past means there is nothing to remind.
						continue;
					}
					Date nextSessionDeadline = introductoryTraining.getNextSessionDeadline();
					// The day count between today and the deadline is computed by MISDateUtils.
					int nbDaysDiff = MISDateUtils.calculateDaysBetweenDates(today, nextSessionDeadline);

					// Mails go out only when the count is exactly 7, 14, 21 or 29. A daily run
					// therefore sends at most four introductory reminders per deadline, and none
					// on the deadline day itself.
					if(nbDaysDiff==7 || nbDaysDiff==14 || nbDaysDiff==21||  nbDaysDiff==29 ) {
						LOG.info(LOG_INFO_TEMPLATE_INTRODUCTORY.replaceAll("%MAIL%", MISStringUtils.arrayToString(emailTo)).replaceAll("%DAYS%", Long.toString(nbDaysDiff)));
						// This is the shorter sendMail form, with no cc, plain text, and the
						// optional identifying prefix placed before the fixed body.
						MISMailUtils.sendMail(SMIS_MAIL, null, emailTo, null, emailSubject, body + STAFF_REFRESHER_MAIL_BODY, false);
					}
				}
				else {
					// The refresher stays valid for 12 months: a refresher on 15 March gives a
					// deadline on 15 March of the next year, and a run on 8 March of that year
					// yields a count of 7.
					Date nextSessionDeadline = MISDateUtils.rollDateByMonth(staffRefresherTrainingDate, 12);
					// Refresher deadlines that have already passed are skipped.
					if(nextSessionDeadline.before(new Date())) {
						continue;
					}					
					int nbDaysDiff = MISDateUtils.calculateDaysBetweenDates(today, nextSessionDeadline);
					// Refresher reminders also fire on day 0, making at most five reminders per
					// deadline.
					if(nbDaysDiff==7 || nbDaysDiff==14 || nbDaysDiff==21||  nbDaysDiff==29 || nbDaysDiff==0) {
						LOG.info(LOG_INFO_TEMPLATE_REFRESHER.replaceAll("%MAIL%", MISStringUtils.arrayToString(emailTo)).replaceAll("%DAYS%", Long.toString(nbDaysDiff)));
						// The mail has the same shape as the introductory reminder.
						MISMailUtils.sendMail(SMIS_MAIL, null, emailTo, null, emailSubject, body + STAFF_REFRESHER_MAIL_BODY, false);
					}
				}
			}catch(FinderException e) {
				// several sc_mat for one siteId
				LOG.error(LOG_ERROR1+entrySitePeopleVO.getFirstName()+entrySitePeopleVO.getName()+LOG_ERROR2+entrySitePeopleVO.getIllPk());
			}
		}
		
	}




	
	/**
	 * Sends a JMS text message whose PROC property carries the stored-procedure call; the
	 * procedure itself is not run here, only the message is queued. The method returns "SUCCESS"
	 * once send returns. Any exception becomes an "ERROR: " string instead of being thrown.
	 */
	public String refreshDataWarehouseViews(final String[] params) throws Exception {
		// These start as null so that the finally block closes only what was actually created.
		Session session = null;
		Connection connection = null;
		MessageProducer producer = null;
		try {
			// The lookups go through the session context set by the container.
			ConnectionFactory jmsConnectionFactory = 
		        (ConnectionFactory) context.lookup("java:/XAConnectionFactory");
			// The queue is looked up by its JNDI name from the same context.
			Queue destination = (Queue) context.lookup("queue/callStoredProc");
			connection = jmsConnectionFactory.createConnection();
			// The session is not transacted (false) and uses automatic acknowledgement, so the
			// send is not tied to a commit in this session.
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			producer = session.createProducer(destination);
			// The message body stays empty; the statement travels only in the string property.
			TextMessage message = session.createTextMessage();
			message.setStringProperty("PROC", REFRESH_DW_VIEWS_STATEMENT);
			producer.send(message);
			// The finally block still runs after this return, so the resources are closed on
			// success as well.
			return "SUCCESS";
		} catch (Exception e) {
			LOG.error("refreshDataWarehouseViews: could not refresh views", e);
			// A failed lookup or send is reported in the returned string.
			return "ERROR: " + e.getMessage();
		} finally {
			// The resources are closed in reverse order of creation. Each close has its own try,
			// so a failure to close one does not stop the others from being closed.
			try {
				if (producer != null) producer.close();
			} catch (Exception e) {
				LOG.error(e);
			}
			try {
				// A failure here is logged and does not change the value returned.
				if (session != null) session.close();
			} catch (Exception e) {
				LOG.error(e);
			}
			try {
				// Closing the connection also closes any sessions and producers made from it, as
				// JMS specifies.
				if (connection != null) connection.close();
			} catch (Exception e) {
				LOG.error(e);
			}
		}
	}

	
}
