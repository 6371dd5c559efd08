/*
 * Queues outgoing email on JMS. The per-recipient senders first call prepareText to load or build
 * a FlexTextVO. They then render it through sendMailToAScientist (one message per person) or
 * sendOneEmailToAGroup (one shared message), both of which fill subject and body with Velocity
 * from a map of beans, turn sub-texts into PDF or HTML attachments and put the message on
 * queue/SendEmail. The bulk senders do no rendering: they pack their parameters into a single
 * message on queue/sendEmailToList. Each sending method opens its own connection, session and
 * producer with a four-hour time-to-live and closes them in finally. The scientist and proposer
 * batches end with sendNotificationToManager, which mails one summary of the addresses reached and
 * a second one listing failures.
 */
package fr.bridavo.smis.ejb;

import fr.bridavo.smis.ejb.utils.expSession.InvitationInternalNotificationMailer;
import fr.bridavo.smis.ejb3.dao.utils.DaoUtils;
import fr.bridavo.smis.ejb3.service.PdfTransformerService;
import fr.bridavo.smis.ejb3.service.admin.SystemConfigService;
import fr.bridavo.smis.ejb3.service.flexText.FlexTextService;
import fr.bridavo.smis.ejb3.service.flexText.FlexTextServiceBean;
import fr.bridavo.smis.ejb3.service.proposals.ProposalLetterService;
import fr.bridavo.smis.ejb3.util.Ejb3ServiceLocator;
import fr.bridavo.smis.ejb3.vos.admin.SystemConfigVO;
import fr.bridavo.smis.ejb3.vos.flexText.FlexDateFormatParam;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextAttachmentVO;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextContext;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextVO;
import fr.bridavo.smis.ejb3.vos.flexText.OfficeVO;
import fr.bridavo.smis.ejb3.vos.proposals.ProposalLetterVO;
import fr.bridavo.smis.vos.ExpSessionParticipantVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ExperimentVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISFileUtils;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.MISMailUtils.AttachedFile;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.bean.MISBeanUtils;
import fr.bridavo.utils.velocity.VelocityFiller;

import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.mail.MessagingException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * EJB 2 session bean whose only instance state is the SessionContext; every JMS resource is
 * created and closed inside a single call.
 */
public class MailServiceBean implements SessionBean {

	private static final Logger LOG = Logger.getLogger(MailServiceBean.class);

	/**
	 * Set by the container through setSessionContext. Only
	 * sendMailForAListOrALaboOrProposalsOrASession uses it for lookups; the other senders create a
	 * new InitialContext instead.
	 */
	private SessionContext context = null;

	@Override
	public void setSessionContext(SessionContext ctx) throws EJBException,
			RemoteException {
		context = ctx;

	}

	/**
	 * Nothing to release here or in the activation and passivation callbacks, because no
	 * connection is ever kept in a field between calls.
	 */
	@Override
	public void ejbRemove() throws EJBException, RemoteException {
		
	}

	@Override
	public void ejbActivate() throws EJBException, RemoteException {
		
	}

	@Override
	public void ejbPassivate() throws EJBException, RemoteException {
		
	}

	public void ejbCreate() throws CreateException {

	}

	/**
	 * Sends the stored template flexTextpk to each scientist separately, with the manager
	 * notification on; from, subject and body are null, so the template's own values are kept.
	 */
	public void sendMailToScientists(List<ScientistVO> scientistVOs, String[] cc,
			String[] bcc, String replyTo,
			ArrayList<MISMailUtils.AttachedFile> attachments,
			Long flexTextpk, String notificationSubject, boolean withReturnReceipt) throws Exception {

		sendMailToAllScientists(scientistVOs,
			null, null, null, cc,
			bcc, replyTo, attachments, flexTextpk, notificationSubject,
			null, withReturnReceipt, false, true);

	}

	/**
	 * Same as the previous overload, but the caller can switch the manager notification off.
	 */
	public void sendMailToScientists(List<ScientistVO> scientistVOs, String[] cc,
			String[] bcc, String replyTo,
			ArrayList<MISMailUtils.AttachedFile> attachments,
			Long flexTextpk, String notificationSubject, boolean withReturnReceipt, boolean withNotification) throws Exception {

		sendMailToAllScientists(scientistVOs,
			null, null, null, cc,
			bcc, replyTo, attachments, flexTextpk, notificationSubject,
			null, withReturnReceipt, false, withNotification);

	}

	/**
	 * Sends ad-hoc text: with no template pk, prepareText builds a new FlexTextVO tagged with
	 * contextName and fills it from from, subject and body.
	 */
	public void sendMailToScientists(List<ScientistVO> scientistVOs,
			String from, String subject, String body, String[] cc, String[] bcc, String replyTo,
			ArrayList<MISMailUtils.AttachedFile> attachments,
			String notificationSubject, String contextName, boolean withReturnReceipt) throws Exception {

		sendMailToAllScientists(scientistVOs, from, subject, body, cc,
			bcc, replyTo, attachments, null, notificationSubject,
			contextName, withReturnReceipt, false, true);

	}

	/**
	 * Ad-hoc variant that also exposes the notification switch.
	 */
	public void sendMailToScientists(List<ScientistVO> scientistVOs,
			String from, String subject, String body, String[] cc, String[] bcc, String replyTo,
			ArrayList<MISMailUtils.AttachedFile> attachments,
			String notificationSubject, String contextName, boolean withReturnReceipt, boolean withNotification) throws Exception {

		sendMailToAllScientists(scientistVOs, from, subject, body, cc,
			bcc, replyTo, attachments, null, notificationSubject,
			contextName, withReturnReceipt, false, withNotification);

	}

	/**
	 * Takes plain addresses instead of scientists, and is the only public entry point that can
	 * request a single grouped message.
	 */
	public void sendMail(String[] to,
			String from, String subject, String body, String[] cc, String[] bcc, String replyTo,
			ArrayList<MISMailUtils.AttachedFile> attachments,
			String notificationSubject, boolean withReturnReceipt, boolean grouped, boolean notification) throws Exception {

			//create list of scientistVO from to array
			List<ScientistVO> recipientsTo = new ArrayList<ScientistVO>();
			// A null array leaves the list empty, and sendMailToAllScientists then returns without
			// opening any JMS resources.
			if(!MISArrayUtils.isNull(to)) {
				for(int i = 0; i < to.length; i++) {
					// Each address becomes a placeholder ScientistVO with pk -1 and an empty name,
					// so the Velocity map still finds a ScientistVO bean for it.
					ScientistVO fakeScientistvo = new ScientistVO();
					fakeScientistvo.setEmail(to[i]);
					fakeScientistvo.setName("");
					fakeScientistvo.setPk(new Long(-1));
					// to make sure they are being send:
					fakeScientistvo.setObsolete(false);
					recipientsTo.add(fakeScientistvo);
				}
			}
			
			sendMailToAllScientists(recipientsTo, from, subject, body, cc,
				bcc, replyTo, attachments, null, notificationSubject,
				null, withReturnReceipt, grouped, notification);

	}
	
	/**
	 * Core of the per-scientist senders; it does nothing for a null or empty list. Otherwise it
	 * checks the attachments, prepares the text, then renders either one message per scientist or
	 * one grouped message, and finally sends the summaries when notification is true. Errors for
	 * one recipient are caught and listed. Setup errors, such as an unreadable attachment, abort
	 * the whole call.
	 */
	private void sendMailToAllScientists(List<ScientistVO> scientistVOs, String from, String subject, String body, String[] cc, String[] bcc, String replyTo,
			ArrayList<MISMailUtils.AttachedFile> attachments, Long flexTextpk, String notificationSubject,
			String contextName, boolean withReturnReceipt, boolean grouped, boolean notification) throws Exception {

		if (scientistVOs != null && scientistVOs.size() > 0) {
			
			FlexTextVO flexTextVO = null;
			
			// Create the JMS connection, session and producer
			InitialContext initialCtx = new InitialContext();
			ConnectionFactory jmsConnectionFactory = (ConnectionFactory) initialCtx
					.lookup("java:/XAConnectionFactory");
			Queue destination = (Queue) initialCtx
					.lookup("queue/SendEmail");
			Connection connection = jmsConnectionFactory.createConnection();
			Session session = null;
			MessageProducer producer = null;
			try {
				session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				producer = session.createProducer(destination);

				// Time limit 4 hours
				producer.setTimeToLive(14400000);

				// Opening text of the summary mail; a warning is prepended later if the bulk stop
				// flag cut the run short.
				String notificationBody = MISApplicationProperties.getInstance()
						.getProperty("send.email.body");

				List<String> emails = new ArrayList<String>();
				List<String> emailsNotSent = new ArrayList<String>();

				if (attachments != null) {
					// check if files to attach are found
					checkAttachmentFiles(attachments);
				}

				// Prepare the text to be sent
				flexTextVO = prepareText(flexTextpk, body, from, subject, contextName);

				// Create pdf transformer used to transform xhtml text to pdf pages
				PdfTransformerService pdfTransformerService = (PdfTransformerService) Ejb3ServiceLocator
						.getInstance().getLocalService(
								PdfTransformerService.class);
				
				// look after bulk email stop in systemConfiguration
				Ejb3ServiceLocator serviceLocator = Ejb3ServiceLocator.getInstance();
				SystemConfigService systemConfigService = (SystemConfigService) serviceLocator
				.getRemoteService(SystemConfigService.class);
				// The record email.bulk.stop is active when bulk sending must halt, so
				// queueIsActive is its negation; the record must exist for this call to work.
				SystemConfigVO systemConfigVO = systemConfigService.findByPk("email.bulk.stop");
				boolean queueIsActive = !systemConfigVO.getActive();
				// Counts every list entry, including obsolete and addressless ones, and the flag
				// is reread every 50 entries: with 120 entries it is read before the loop, after
				// the 50th and after the 100th.
				int counter = 0;
				if(!queueIsActive) {
					LOG.info("Bulk email disabled in systemConfiguration");
				}
				
				// Only this per-recipient path honours the stop flag; the grouped branch below
				// queues its message regardless of the flag.
				if(!grouped) {
					// Create an email message (sent to the JMS queue) for each scientist in the list
					Iterator<ScientistVO> iter = scientistVOs.iterator();
					
					// Once the flag turns active the loop exits, and the remaining scientists are
					// neither sent to nor listed as failed.
					while (iter.hasNext() && queueIsActive) {
						ScientistVO scientistVO = iter.next();
						// Obsolete scientists, and those with neither a work nor a personal email,
						// are skipped silently and appear in neither summary list.
						if (!scientistVO.getObsolete()) {
							String email = null;
							if (!MISStringUtils.isEmpty(scientistVO.getEmail())) {
								email = scientistVO.getEmail();
							} else if (!MISStringUtils.isEmpty(scientistVO.getPersonalEmail())) {
								email = scientistVO.getPersonalEmail();
							}
							if (!MISStringUtils.isEmpty(email)) {
								// Create a VelocityFiller with the text of the email and the scientistVO as the "bean" containing the fields to fill
								Map map = new HashMap();
								// This is the only entry in the map, so templates sent this way
								// get no date, office or manager fields, unlike the proposal and
								// session senders.
								map.put("ScientistVO", scientistVO);
								// A fresh message for each recipient, because sendMailToAScientist
								// sets the properties and the payload on it before sending.
								ObjectMessage message = session.createObjectMessage();
								try {
									// The same list comes back with this scientist's entry added.
									// On an exception the scientist is logged, added to
									// emailsNotSent, and the loop moves on.
									emails = sendMailToAScientist(flexTextVO,
											map, pdfTransformerService, scientistVO,
											message, producer,
											attachments, cc, bcc,
											replyTo, false, emails,
											withReturnReceipt, null, null, null);
								} catch (Exception e) {
									LOG.error(
										"Woops, an error occured. email not sent to "
												+ scientistVO.getEmail() + " - "
												+ scientistVO.getFullName(), e);
									emailsNotSent.add(scientistVO.getEmail() + " - "
											+ scientistVO.getFullName());
								}

							}
						}
						counter++;
						if(counter==50) {
							// re-check for bulk email stop
							systemConfigVO = systemConfigService.findByPk("email.bulk.stop");
							counter = 0;
							queueIsActive = !systemConfigVO.getActive();
						}
					}
					// The warning goes in front of the summary body so the person notified knows
					// that part of the list was not sent.
					if(!queueIsActive) {
						LOG.info("Bulk emailing disabled in systemConfiguration");
						notificationBody = "<STRONG> ** WARNING Bulk emailing is disabled ** " +
										"<p> Not all emails have been sent  " +
										"<p>Check with you system administrator " +
										"<p></STRONG>" + notificationBody;
						
					}
				}
				else {
					// Grouped path: it takes getEmail() from every scientist, with no obsolete
					// check and no personal-email fallback, and queues one message rendered with a
					// null map.
					ObjectMessage message = session.createObjectMessage();
					String[] to = new String[scientistVOs.size()];
					int i=0;
					Iterator<ScientistVO> iterator = scientistVOs.iterator();
					while (iterator.hasNext()) {
						ScientistVO scientistVO = iterator.next();
						to[i] = scientistVO.getEmail();
						i++;
					}
					// Nothing is added to emails on this path, so the summary that follows lists
					// no recipients for a grouped send.
					sendOneEmailToAGroup(flexTextVO,
						null, pdfTransformerService,
							to, message, producer,
							attachments, cc, bcc,
							replyTo, false, withReturnReceipt);
				}
				
				// When notification is true the first summary is always sent, even if emails is
				// empty; the error summary is sent only when at least one send failed.
				if(notification) {
					// Create a unique email message to be sent to the person that wrote the email, to informed them that the emails have been sent
					this.sendNotificationToManager(flexTextVO, emails, attachments, notificationBody, notificationSubject, null, replyTo);
					if (!emailsNotSent.isEmpty()) {
						this
								.sendNotificationToManager(
										flexTextVO,
										emailsNotSent,
										null,
										"<STRONG>Warning : email not sent to the listed adress below. Contact your administator</STRONG><p>",
										"MailService Error",
										null, replyTo);
					}
				}
				


			} catch (NamingException e) {
				// should not occur.
				LOG.error("Could not look up one of the needed beans", e);
				// Naming failures inside the try become a RemoteException; other exceptions, such
				// as the unreadable-file one, reach the caller unchanged.
				throw new RemoteException(
						"Could not look up one of the needed beans");
			} finally {
				// Each close is tried on its own and only logged if it fails, so a failing
				// producer close still lets the session and the connection close.
				try {
					if (producer != null) {
						producer.close();
					}
				} catch (JMSException e) {
					LOG.error(e);
				}
				if (session != null) {
					try {
						session.close();
					} catch (JMSException e) {
						LOG.error(e);
					}
				}
				if (connection != null) {
					try {
						connection.close();
					} catch (JMSException e) {
						LOG.error(e);
					}
				}
			}
		}
	}

	
	/**
	 * Returns the text to send: either the stored FlexTextVO for flexTextpk or a new one with code
	 * NoPK and the given context name. Any non-empty body, subject or from then replaces the
	 * matching field; null or empty arguments keep the stored value.
	 */
	private FlexTextVO prepareText(Long flexTextpk, String body, String from, String subject, String contextName) throws Exception {

		FlexTextVO flexTextVO = null;
		if (flexTextpk != null ) {
			FlexTextService flexTextService = (FlexTextService) Ejb3ServiceLocator
					.getInstance().getLocalService(FlexTextService.class);
			flexTextVO = flexTextService.findByPk(flexTextpk);
			
			// detach the entity before its fields are overwritten
			DaoUtils daoUtils = (DaoUtils)Ejb3ServiceLocator.getInstance().getLocalService(DaoUtils.class);
			daoUtils.detach(flexTextVO);
			
			
		}
		else {
			flexTextVO = new FlexTextVO();
			// The code is used as the Velocity template name by both renderers.
			flexTextVO.setFlexTextCode("NoPK");
			flexTextVO.setFlexTextContextName(contextName);
		}
		
		//Overwrite if some non empty fields have been given as argument
		if(!MISStringUtils.isEmpty(body)) {
			flexTextVO.setFlexTextContent(body);
		}
		if(!MISStringUtils.isEmpty(subject)) {
			flexTextVO.setFlexTextSubject(subject);
		}
		if(!MISStringUtils.isEmpty(from)) {
			flexTextVO.setFlexTextFrom(from);
		}
		
		return flexTextVO;
	}

	/**
	 * Renders and queues one personal email. The address is the scientist's work email, else the
	 * personal one, and test mode redirects it. Everything travels as string properties, with the
	 * attachment list as the object payload. Outside test mode, when a proposal or session pk is
	 * given, a ProposalLetterVO in mode E records the letter. Returns the notification list it was
	 * given, with one entry added, or null if null was passed.
	 */
	private List<String> sendMailToAScientist(FlexTextVO flexTextVO, Map map,
			PdfTransformerService pdfTransformerService,
			ScientistVO scientistVO, ObjectMessage message,
			MessageProducer producer,
			ArrayList<MISMailUtils.AttachedFile> attachmentsForScientists,
			String[] cc, String[] bcc, String replyTo, boolean isModeTest,
			List<String> emailsForNotification, boolean withReturnReceipt,
			Long proposalPk, Long senderPk, Long sessionPk) throws Exception {

		// Create a VelocityFiller with the text of the email and the
		// scientistVO as the "bean" containing the fields to fill

		String formatedSubject = flexTextVO.getSubjectAsVelocityTemplate();
		VelocityFiller subjectFiller = new VelocityFiller();
		subjectFiller.setFields(map);
		// Subject and body are registered under the same flex text code but rendered by separate
		// fillers, each holding the same map.
		subjectFiller.initFromStringContents(flexTextVO.getFlexTextCode(),
				formatedSubject);
		String mailSubject = subjectFiller.render().toString();

		String formatedText = flexTextVO.getContentAsVelocityTemplate();
		VelocityFiller filler = new VelocityFiller();
		filler.setFields(map);
		filler.initFromStringContents(flexTextVO.getFlexTextCode(),
				formatedText);
		// Generate the email body, with values replaced
		String mailToSend = filler.render().toString();

		// create pdf attachment for each sub-flexText that should be attached
		List<FlexTextVO> subFlexTextVOs = flexTextVO.getSubTexts();
		if (subFlexTextVOs != null) {
			// work on a copy so letters rendered for this recipient are not passed on to the next one
			attachmentsForScientists = attachmentsForScientists == null ? new ArrayList<AttachedFile>()
					: new ArrayList<AttachedFile>(attachmentsForScientists);
			for (FlexTextVO subFlexTextVO : subFlexTextVOs) {

				// Rendered with the same map as the body, so the attachment carries the same field
				// values as the email.
				String subFlexTextBody = subFlexTextVO.getRenderedContent(map);
				String xslStyleFileName = null;
				// L picks the letter-head stylesheet and P the plain one; any other value, null
				// included, skips the PDF conversion.
				if ("L".equals(subFlexTextVO.getAttachAs())) {
					// using special letter head for registered letter
					xslStyleFileName = "flexText_letterHead_xhtml2fo.xsl";
				} else if ("P".equals(subFlexTextVO.getAttachAs())) {
					xslStyleFileName = "flexText_xhtml2fo.xsl";

				}
				AttachedFile attachedFile = null;
				// The temporary name is the absolute value of a random long written in base 12,
				// placed under the flex text temporary directory.
				File resultFile = MISFileUtils
						.newFile(FlexTextServiceBean.STORAGE_DIR_TMP
								+ Long.toString(Math.abs(new Random()
										.nextLong()), 12) + ".pdf");

				if (xslStyleFileName != null) {
					// html2Pdf gets the rendered sub-text, the chosen stylesheet, the bare file
					// name and the property key of the temporary directory.
					pdfTransformerService.html2Pdf(subFlexTextBody.getBytes(),
							xslStyleFileName, resultFile.getName(),
							"flextext.attachment.directory.tmp", false);
					attachedFile = new AttachedFile(resultFile,
							"application/pdf", subFlexTextVO.getFlexTextCode()
									+ ".pdf", true);
				} else {
					// Without a stylesheet the sub-text's stored content, not its rendered form,
					// is written out and attached as HTML named after the code.
					MISFileUtils.writeFile(resultFile, subFlexTextVO
							.getFlexTextContent().getBytes());
					attachedFile = new AttachedFile(resultFile, "text/html",
							subFlexTextVO.getFlexTextCode() + ".html", true);
				}

				if (attachmentsForScientists == null) {
					attachmentsForScientists = new ArrayList<AttachedFile>();
				}
				attachmentsForScientists.add(attachedFile);
			}
		}

		String email = null;
		if (!MISStringUtils.isEmpty(scientistVO.getEmail())) {
			email = scientistVO.getEmail();
		} else if (!MISStringUtils.isEmpty(scientistVO.getPersonalEmail())) {
			email = scientistVO.getPersonalEmail();
		}
		// Test mode sends the letter to its own sender and drops cc and bcc; if there is no sender
		// it goes to email.noreply and cc and bcc are kept.
		if (isModeTest) {
			// in test mode all emails will be sent to the sender.
			if (!MISStringUtils.isEmpty(flexTextVO.getFlexTextFrom())) {
				email = flexTextVO.getFlexTextFrom();
				cc = null;
				bcc = null;
			} else {
				email = MISApplicationProperties.getInstance().getProperty(
						"email.noreply");
			}

		}

		// The entry reads "full name  -  address" and records the address actually used, so test
		// runs list the redirected one.
		if (emailsForNotification != null) {
			emailsForNotification.add(scientistVO.getFullName() + "  -  "
					+ email);
		}

		// put the mail into the JMS queue
		message.setStringProperty("from", flexTextVO.getFlexTextFrom());
		message.setStringProperty("to", email);
		message.setStringProperty("cc", MISStringUtils.arrayToString(cc, ";"));
		message.setStringProperty("bcc", MISStringUtils
				.arrayToString(bcc, ";"));

		message.setStringProperty("replyTo",replyTo);
		message.setStringProperty("subject", mailSubject);
		message.setStringProperty("body", mailToSend);
		// With sub-texts the payload is this recipient's own copy of the list; without them every
		// message shares the list it was given.
		message.setObject(attachmentsForScientists);
		message.setBooleanProperty("isHTML", true);
		message.setBooleanProperty("withReturnReceipt", withReturnReceipt);
		producer.send(message);
		
		
		if(!isModeTest) {
			// Runs only outside test mode and when a proposal or session is given, so plain
			// scientist mailings leave no letter record.
			if(proposalPk != null || sessionPk != null) {
				// keep a trace of the email sent as a proposal letter
				ProposalLetterService proposalLetterService = (ProposalLetterService) Ejb3ServiceLocator
				.getInstance().getLocalService(ProposalLetterService.class);
				
				ProposalLetterVO proposalLetterVO = new ProposalLetterVO();
				proposalLetterVO.setLetterDate(new Date());
				proposalLetterVO.setProposalPk(proposalPk);
				proposalLetterVO.setSenderPk(senderPk);
				
				proposalLetterVO.setFlexTextVO(flexTextVO);
				proposalLetterVO.setMode(ProposalLetterVO.LetterMode.E);
				if(flexTextVO.getFlexTextTypeVO() != null) {
					proposalLetterVO.setFlexTextTypeVO(flexTextVO.getFlexTextTypeVO());
				}
				proposalLetterVO.setSessionPk(sessionPk);
				proposalLetterVO.setRecipientPk(scientistVO.getPk());
				
				proposalLetterService.create(proposalLetterVO);
			}
		}

		return emailsForNotification;
	}

	// send email for one or more address, without using Velocity to customize
	// the text for each recipient.
	private void sendOneEmailToAGroup(FlexTextVO flexTextVO, Map map,
			PdfTransformerService pdfTransformerService,
			String[] to, ObjectMessage message,
			MessageProducer producer,
			ArrayList<MISMailUtils.AttachedFile> attachmentsForScientists,
			String[] cc, String[] bcc, String replyTo, boolean isModeTest,
			boolean withReturnReceipt) throws Exception {

		// Create a VelocityFiller with the text of the email and the
		// map containing the fields to fill

		String formatedSubject = flexTextVO.getSubjectAsVelocityTemplate();
		// Renders subject and body once for the whole group from the caller's map, which is null
		// when called from sendMailToAllScientists.
		VelocityFiller subjectFiller = new VelocityFiller();
		subjectFiller.setFields(map);
		subjectFiller.initFromStringContents(flexTextVO.getFlexTextCode(),
				formatedSubject);
		String mailSubject = subjectFiller.render().toString();

		String formatedText = flexTextVO.getContentAsVelocityTemplate();
		VelocityFiller filler = new VelocityFiller();
		filler.setFields(map);
		filler.initFromStringContents(flexTextVO.getFlexTextCode(),
				formatedText);
		// Generate the email body, with values replaced
		String mailToSend = filler.render().toString();

		// create pdf attachment for each sub-flexText that should be attached
		List<FlexTextVO> subFlexTextVOs = flexTextVO.getSubTexts();
		if (subFlexTextVOs != null) {
			// Unlike sendMailToAScientist, generated files are added to the list passed in, not to
			// a copy, so the caller's attachment list grows.
			for (FlexTextVO subFlexTextVO : subFlexTextVOs) {

				String subFlexTextBody = subFlexTextVO.getRenderedContent(map);
				String xslStyleFileName = null;
				if ("L".equals(subFlexTextVO.getAttachAs())) {
					// using special letter head for registered letter
					xslStyleFileName = "flexText_letterHead_xhtml2fo.xsl";
				} else if ("P".equals(subFlexTextVO.getAttachAs())) {
					xslStyleFileName = "flexText_xhtml2fo.xsl";

				}
				AttachedFile attachedFile = null;
				File resultFile = MISFileUtils
						.newFile(FlexTextServiceBean.STORAGE_DIR_TMP
								+ Long.toString(Math.abs(new Random()
										.nextLong()), 12) + ".pdf");

				if (xslStyleFileName != null) {
					pdfTransformerService.html2Pdf(subFlexTextBody.getBytes(),
							xslStyleFileName, resultFile.getName(),
							"flextext.attachment.directory.tmp", false);
					attachedFile = new AttachedFile(resultFile,
							"application/pdf", subFlexTextVO.getFlexTextCode()
									+ ".pdf", true);
				} else {
					MISFileUtils.writeFile(resultFile, subFlexTextVO
							.getFlexTextContent().getBytes());
					attachedFile = new AttachedFile(resultFile, "text/html",
							subFlexTextVO.getFlexTextCode() + ".html", true);
				}

				if (attachmentsForScientists == null) {
					attachmentsForScientists = new ArrayList<AttachedFile>();
				}
				attachmentsForScientists.add(attachedFile);
			}
		}

		String emailModeTest = null;
		// In test mode the whole group is replaced by one address. Otherwise every address goes
		// into a single ';'-separated "to" property.
		if (isModeTest) {
			// in test mode all emails will be sent to the sender.
			if (!MISStringUtils.isEmpty(flexTextVO.getFlexTextFrom())) {
				emailModeTest = flexTextVO.getFlexTextFrom();
				cc = null;
				bcc = null;
			} else {
				emailModeTest = MISApplicationProperties.getInstance()
						.getProperty("email.noreply");
			}
			message.setStringProperty("to", emailModeTest);

		} else {
			message.setStringProperty("to", MISStringUtils.arrayToString(
					to,";"));
		}
		
		
		message.setStringProperty("from", flexTextVO.getFlexTextFrom());
		
		message.setStringProperty("cc", MISStringUtils.arrayToString(cc, ";"));
		message.setStringProperty("bcc", MISStringUtils
				.arrayToString(bcc, ";"));

		message.setStringProperty("replyTo",replyTo);
		message.setStringProperty("subject", mailSubject);
		message.setStringProperty("body", mailToSend);
		message.setObject(attachmentsForScientists);
		message.setBooleanProperty("isHTML", true);
		message.setBooleanProperty("withReturnReceipt", withReturnReceipt);
		producer.send(message);
	
	}


	/**
	 * Queues a request naming the laboratory instead of resolving recipients here; test mode is
	 * always off.
	 */
	public void sendMailToLab_bulk(Long laboratoryPk, String from,
			String[] manualRecipients, String subject, String body, String[] cc,
			String[] bcc, String replyTo,
			ArrayList<MISMailUtils.AttachedFile> attachments,
			String[] ignoredScientistPks, Long flexTextpk, boolean withReturnReceipt, boolean groupedEmail)
			throws Exception {
		sendMailForAListOrALaboOrProposalsOrASession(null, laboratoryPk, null, from,
				manualRecipients, subject, body, cc, bcc, replyTo,
				attachments, ignoredScientistPks, flexTextpk, false, null,
				null, null, withReturnReceipt, groupedEmail, null, null);
	}

	/**
	 * Same as the laboratory version, but keyed by a list pk.
	 */
	public void sendMailToList_bulk(Long listpk, String from,
			String[] manualRecipients, String subject, String body, String[] cc,
			String[] bcc, String replyTo,
			ArrayList<MISMailUtils.AttachedFile> attachments,
			String[] ignoredScientistPks, Long flexTextpk, boolean withReturnReceipt, boolean groupedEmail)
			throws Exception {
		sendMailForAListOrALaboOrProposalsOrASession(null, null, listpk, from,
				manualRecipients, subject, body, cc, bcc, replyTo,
				attachments, ignoredScientistPks, flexTextpk, false, null,
				null, null, withReturnReceipt, groupedEmail, null, null);
	}


	// common implementation for the bulk sending methods: the request is put
	// into the JMS queue
	private void sendMailForAListOrALaboOrProposalsOrASession(
			String[] proposalPks, Long laboratoryPk, Long listpk,
			String from, String[] manualRecipients, String subject,
			String body, String[] cc, String[] bcc,
			String replyTo, ArrayList<MISMailUtils.AttachedFile> attachments,
			String[] ignoredScientistPks, Long flexTextpk, boolean isModeTest,
			Long expSessionPk, Long[] userPks,
			String commentForInternalNotification, boolean withReturnReceipt, boolean groupedEmail,
			Integer roundMonth, Integer roundYear) throws Exception {

		Session session = null;
		Connection connection = null;
		MessageProducer producer = null;

		try {

			// Create the JMS connection, session and producer
			ConnectionFactory jmsConnectionFactory = (ConnectionFactory) context
					.lookup("java:/XAConnectionFactory");
			Queue destination = (Queue) context
					.lookup("queue/sendEmailToList");
			connection = jmsConnectionFactory.createConnection();
			session = connection.createSession(false,
					Session.AUTO_ACKNOWLEDGE);
			producer = session.createProducer(destination);
			
			// Time limit 4 hours
			producer.setTimeToLive(14400000);
			
			ScientistServiceLocal scientistService = (ScientistServiceLocal) ServiceLocator
			.getInstance().getService(ScientistServiceLocalHome.class);
	
			// The current user's pk becomes senderPk on the message, so getUser must return a
			// user.
			ScientistVO user = scientistService.getUser(false, false);
			
			
			
				// Create an object message to be sent to the JMS queue
				ObjectMessage message = session.createObjectMessage();
				
				//set contextName
				if(laboratoryPk != null) {
					// If both a laboratory and a list pk are given, the list's contextName
					// overwrites the laboratory's, while both pk properties stay on the message.
					message.setStringProperty("contextName", "scientistsForLaboratoryFlexFields");
					message.setStringProperty("laboratoryPk", laboratoryPk.toString());
				} 
				if(listpk != null){
					message.setStringProperty("contextName", "scientistsForListFlexFields");
					message.setStringProperty("listPk", listpk.toString());
				}
				
				if(proposalPks != null){
				
					// Proposal pks travel as one ';'-separated string.
					message.setStringProperty("proposalPks", MISStringUtils.arrayToString(proposalPks, ";"));
					
				}
				// Round properties are set only when both month and year are present; one of them
				// alone is dropped.
				if (roundMonth != null && roundYear != null) {
					message.setStringProperty("roundYear", roundYear.toString());
					message.setStringProperty("roundMonth", roundMonth.toString());
				}
					
				if(expSessionPk != null){
					
					message.setStringProperty("sessionPk", expSessionPk.toString());
					// userPks are sent only together with a session pk, converted to strings and
					// joined with ';'.
					message.setStringProperty("userPks", MISStringUtils.arrayToString(MISStringUtils.arrayToStrArray(userPks), ";"));
				}
					
				
				message
						.setStringProperty("ignoredPks", MISStringUtils
								.arrayToString(ignoredScientistPks, ";"));
	
				message.setStringProperty("from", from);
				message.setStringProperty("manualRecipients", MISStringUtils
						.arrayToString(manualRecipients, ";"));
	
		
				message.setStringProperty("replyTo",replyTo);
				
				message.setStringProperty("cc", MISStringUtils.arrayToString(
						cc, ";"));
				message.setStringProperty("bcc", MISStringUtils.arrayToString(
						bcc, ";"));
	
				message.setStringProperty("subject", subject);
				message.setStringProperty("body", body);
				message.setBooleanProperty("withReturnReceipt", withReturnReceipt);
				message.setBooleanProperty("groupedEmail", groupedEmail);
				// isModeTest travels as a string, while withReturnReceipt and groupedEmail are
				// boolean properties.
				message.setStringProperty("isModeTest", MISBooleanUtils
						.toString(isModeTest));
				message.setLongProperty("senderPk", user.getPk());
				message.setObject(attachments);
				// flexTextpk is set only when present, so for ad-hoc texts the property is missing
				// rather than zero.
				if (flexTextpk != null) {
					message.setLongProperty("flexTextpk", flexTextpk);
				}
	
				if (!MISStringUtils.isEmpty(commentForInternalNotification)) {
					message.setStringProperty("internalComment",
							commentForInternalNotification);
				}
				// Closing here releases the resources right after sending; the finally block
				// closes them again, which JMS treats as a no-op on closed objects.
				producer.send(message);
				producer.close();
				session.close();
				connection.close();

		} catch (Exception e) {
			// Any failure, including lookup errors, is logged and passed on to the caller.
			LOG.error("error", e);
			throw e;
		} finally {
			try {
				if (producer != null) {
					producer.close();
				}
			} catch (JMSException e) {
				LOG.error(e);
			}
			if (session != null) {
				try {
					session.close();
				} catch (JMSException e) {
					LOG.error(e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (JMSException e) {
					LOG.error(e);
				}
			}
		}
	}

	/**
	 * Loads the template by pk and turns its permanent attachments into AttachedFile entries under
	 * the flextext.attachment.directory property. It then queues a single bulk request for the
	 * given proposals, with no manual recipients, bcc or ignored pks.
	 */
	public void sendMailFromProposals_bulk(Long[] proposalPks, Long flexTextpk,
			boolean isModeTest, String from, boolean withReturnReceipt, Integer roundMonth, Integer roundYear)
			throws Exception {

			FlexTextService flexTextService = (FlexTextService) Ejb3ServiceLocator
				.getInstance().getLocalService(FlexTextService.class);
			FlexTextVO flexTextVO = flexTextService.findByPk(flexTextpk);
			
			String[] strProposalPks = MISStringUtils.arrayToStrArray(proposalPks);
			ArrayList<MISMailUtils.AttachedFile> attachedFiles = new ArrayList<MISMailUtils.AttachedFile>();
			
			if(flexTextVO.getAttachments() != null) {
				
				for (FlexTextAttachmentVO permanentAttachedFile : flexTextVO
						.getAttachments()) {
					AttachedFile attachedFile = new AttachedFile(
							permanentAttachedFile.getFileName(),
							MISApplicationProperties.getInstance().getProperty(
									"flextext.attachment.directory"),
							permanentAttachedFile.getMimeType(), null);
					attachedFiles.add(attachedFile);	
				}
			}
			
			// An empty from falls back to the template's own sender.
			if (MISStringUtils.isEmpty(from)) {
				from = flexTextVO.getFlexTextFrom();
			}
			
			String[] cc = null;
			String replyTo = null;
			// SAFETY templates get two safety addresses from the application properties as cc and
			// as replyTo. replyTo joins them with a comma, while the cc array is later joined with
			// ';'.
			if(flexTextVO.getFlexTextTypeVO() != null && flexTextVO.getFlexTextTypeVO().getFlexTextTypeCode().equals("SAFETY")){
				cc = new String[2];
				cc[0] = MISApplicationProperties.getInstance().getProperty(
						"email.safety");
				cc[1] = MISApplicationProperties.getInstance().getProperty(
						"email.experimental.safety");
				replyTo = cc[0] +","+cc[1];
			} 
			// Subject and body are the template's stored values, since this method takes no
			// overrides.
			sendMailForAListOrALaboOrProposalsOrASession(strProposalPks, null, null, 
				from, null,
				flexTextVO.getFlexTextSubject(), flexTextVO.getFlexTextContent(), cc, 
				null, replyTo, attachedFiles, null,
				flexTextpk, isModeTest, null, null, null, withReturnReceipt, false, roundMonth, roundYear);

	}
	
/**
 * Throws on the first file that is null or unreadable, naming the directory followed by the real
 * name in both the log and the exception.
 */
private void checkAttachmentFiles(ArrayList<AttachedFile> attachments)
			throws Exception {
		if (attachments != null) {
			for (AttachedFile file : attachments) {
				if (file.getFile() == null || !file.getFile().canRead()) {
					LOG.error("Unable to read file : "
							+ file.getDirectory() + file.getRealName());
					throw new Exception("Unable to read file : "
							+ file.getDirectory() + file.getRealName());
				}
			}
		}
	}

	/**
	 * Sends a personal letter to the main proposer of each proposal, one message each, and records
	 * it as a proposal letter unless in test mode. A summary then lists the addresses reached and
	 * the proposal references, and a second one lists failures. There is no bulk stop check and no
	 * notification switch here.
	 */
	public void sendMailToMainProposers(List<ProposalVO> proposalVOs, Long flexTextpk,
			boolean isModeTest, ArrayList<MISMailUtils.AttachedFile> attachments, String notificationSubject, 
			boolean withReturnReceipt, Long senderPk, String from, String subject,
			String body,  String[] cc,  String replyTo) throws Exception {
		
		if (proposalVOs != null && proposalVOs.size() > 0) {
			// Create the JMS connection, session and producer
			InitialContext initialCtx = new InitialContext();
			ConnectionFactory jmsConnectionFactory = (ConnectionFactory) initialCtx
					.lookup("java:/XAConnectionFactory");
			Queue destination = (Queue) initialCtx
					.lookup("queue/SendEmail");
			Connection connection = jmsConnectionFactory.createConnection();
			Session session = null;
			MessageProducer producer = null;
			try {
				session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				producer = session.createProducer(destination);

				// Time limit 4 hours
				producer.setTimeToLive(14400000);
	
				ProposalServiceLocal proposalService = (ProposalServiceLocal) ServiceLocator
						.getInstance().getService(ProposalServiceLocalHome.class);
	
				String notificationBody = MISApplicationProperties.getInstance()
						.getProperty("send.email.body");
	
				List<String> emailsForNotification = new ArrayList<String>();
				List<String> emailsNotSent = new ArrayList<String>();
	
	
				FlexTextService flexTextService = (FlexTextService) Ejb3ServiceLocator
						.getInstance().getLocalService(FlexTextService.class);
				
				// Always called with a null context name, so an ad-hoc text gets no context name
				// here.
				FlexTextVO flexTextVO = prepareText(flexTextpk, body, from, subject, null);
	
				// Create pdf transformer used to transform xhtml text to pdf pages
				PdfTransformerService pdfTransformerService = (PdfTransformerService) Ejb3ServiceLocator
						.getInstance().getLocalService(
								PdfTransformerService.class);
	
				// Get proposal numbers of the proposals concerned by mails to be
				// sent
				List<String> proposalRefs = new ArrayList<String>();
	
				// Loop for each proposalPk in the given list
				for (ProposalVO proposalVO : proposalVOs) {
	
					// Each proposal's reference is collected even when its main proposer is
					// skipped, so the summary's reference range covers the whole input.
					proposalRefs.add(proposalVO.getCategoryCodeAndCounter());
					
					// A fresh list for each proposal holding the same AttachedFile objects; the
					// readability check is rerun for every proposal.
					ArrayList<MISMailUtils.AttachedFile> attachmentsForScientists = new ArrayList<MISMailUtils.AttachedFile>();
					if (attachments != null) {
						// check if files to attach are found
						checkAttachmentFiles(attachments);
	
						// copy every attached file for each proposer
						for (AttachedFile file : attachments) {
	
							attachmentsForScientists.add(file);
						}
					}
	
					// Obsolete main proposers, and those with no email at all, are skipped without
					// being reported.
					if (!proposalVO.getMainProposer().getScientistVO().getObsolete()) {
						String email = null;
						if (!MISStringUtils.isEmpty(proposalVO.getMainProposer()
								.getScientistVO().getEmail())) {
							email = proposalVO.getMainProposer().getScientistVO()
									.getEmail();
						} else if (!MISStringUtils.isEmpty(proposalVO.getMainProposer()
								.getScientistVO().getPersonalEmail())) {
							email = proposalVO.getMainProposer()
									.getScientistVO().getPersonalEmail();
						}
						
						ScientistServiceLocal scientistService = (ScientistServiceLocal) ServiceLocator
						.getInstance().getService(ScientistServiceLocalHome.class);
				
						// The sender is looked up again for each proposal; its pk goes into the
						// letter record and the bean is exposed to the template as manager.
						ScientistVO manager = scientistService.findScientistByPk(
								senderPk, false, false);
						
						if (!MISStringUtils.isEmpty(email)) {
	
							// Création d'un VelocityFiller avec le texte de l'email
							// et
							// le proposalVO en temps que "bean" contenant les champs
							// à
							// remplir
							
							Map map = FlexTextContext.getMapForDates();
							
							// Template keys here: proposal, proposalSubmission, office,
							// mainProposer, manager, toDay and the date-format entries, plus
							// experiments and proposalComments only when they are non-empty.
							map.put("proposal", proposalVO);
							map.put("proposalSubmission",proposalVO.getProposalSubmissionVO());
							OfficeVO officeVO = null;
							// CRG proposals get the CRG office, industrial ones the industrial
							// office, and all others the user office.
							if (proposalVO.isCRG()) {
								map.put("office", FlexTextContext.crgOffice);

							} else if (proposalVO.isIndustrial()) {
								map.put("office", FlexTextContext.icuOffice);
							} else {
								map.put("office", FlexTextContext.userOffice);
							}
							map.put("mainProposer", proposalVO.getMainProposer().getScientistVO());
							if(proposalVO.getExperiments() != null && proposalVO.getExperiments().length>0) {
								map.put("experiments", proposalVO.getExperiments());
							}
							if(proposalVO.getProposalComments() != null && proposalVO.getProposalComments().length>0) {
								map.put("proposalComments", proposalVO.getProposalComments());
							}
							
							map.put("manager", manager);
							//today's date
							Calendar calendar = Calendar.getInstance();
							
							map.put("toDay", calendar);

							// Each date-format parameter is added under its own format name, on
							// top of what getMapForDates already put in the map.
							for (FlexDateFormatParam dateFormat : FlexTextContext.dateParams) {
								map.put(dateFormat.getFormatName(), dateFormat);
	
							}
	
							ObjectMessage message = session.createObjectMessage();
							try {

								// Passes the proposal pk and the manager's pk so a letter record
								// is written outside test mode; bcc is always null for these
								// letters.
								emailsForNotification = this.sendMailToAScientist(
										flexTextVO,										
										map,
										pdfTransformerService,
										proposalVO.getMainProposer().getScientistVO(),
										message,
										producer,
										attachmentsForScientists,
										cc,
										null,
										replyTo,
										isModeTest,
										emailsForNotification,
										withReturnReceipt,
										proposalVO.getPk(),
											manager.getPk(),
											null);
							} catch (Exception e) {
								LOG
										.error(
												"Woops, an error occured. email not sent to "
														+ proposalVO
																.getMainProposer()
																.getScientistVO()
																.getEmail() + "-" 
														+ proposalVO
																.getMainProposer().getScientistVO().getFullName() , e);
								
								emailsNotSent	.add(proposalVO
										.getMainProposer()
										.getScientistVO()
										.getEmail() +"-" +
										proposalVO
											.getMainProposer()
											.getScientistVO().getFullName()
										);
							}
	
						}
					}
	
				}
	
				// Sent even when no email went out, with the original attachment list and all
				// references; proposalVOs is non-empty here, so refs has at least one entry.
				this.sendNotificationToManager(flexTextVO,
						emailsForNotification, attachments,
						notificationBody, notificationSubject,
						proposalRefs, replyTo);
	
				if (!emailsNotSent.isEmpty()) {
					this.sendNotificationToManager(flexTextVO,
							emailsNotSent,
							null,
							"<STRONG>Warning : email not sent to the listed adress below. Contact your administator</STRONG><p>",
							"MailService Error",
							null, replyTo);
				}
			
			} catch (NamingException e) {
				// should not occur.
				LOG.error("Could not look up one of the needed beans", e);
				throw new RemoteException(
						"Could not look up one of the needed beans");
			}
			finally {
				try {
					if (producer != null) {
						producer.close();
					}
				} catch (JMSException e) {
					LOG.error(e);
				}
				if (session != null) {
					try {
						session.close();
					} catch (JMSException e) {
						LOG.error(e);
					}
				}
				if (connection != null) {
					try {
						connection.close();
					} catch (JMSException e) {
						LOG.error(e);
					}
				}
			}
		}
	}

	/**
	 * Builds and sends the HTML summary. With refs A, B and C, subject S becomes "S for ref(s) A
	 * [...] C". The body lists each entry as a bullet, then the refs, then the template code or
	 * the full text, then files, letters and permanent attachments. Only MessagingException is
	 * caught, so a failed summary mail is logged rather than thrown.
	 */
	private void sendNotificationToManager(FlexTextVO flexTextVO,
			List<String> emails, ArrayList<MISMailUtils.AttachedFile> attachments,
			String notificationBody, String notificationSubject, List<String> refs, String replyTo) {
		try {
			
			if(refs != null) {
				notificationSubject = notificationSubject + " for ref(s) "
					+ refs.get(0) + " [...] " + refs.get(refs.size() - 1);
			}
			String[] notificationFrom = null;
			// replyTo, when set, replaces the text's sender in the address array given to
			// sendHtmlMail; email.noreply is passed as the first argument.
			if(replyTo != null) {
				notificationFrom = new String[]{replyTo};
			} else {
				notificationFrom = new String[]{flexTextVO.getFlexTextFrom()};
			}
			notificationBody = notificationBody
					+ "<ul>";
			for (String email : emails) {
				notificationBody = notificationBody + "<li> " + email + "</li>";
			}
			
			if(refs != null) {
			
				notificationBody = notificationBody + "</ul><br><hr><br>";
				
				notificationBody = notificationBody
						+ "<br><b>For  refs : </b><br><br>";
				for (String ref : refs) {
					notificationBody = notificationBody + ref + " ";
				}
				notificationBody = notificationBody + "<br><hr><br>";
			
			} else {
				notificationBody = notificationBody + "</ul><br><hr><br>";
			}

			// A pk of zero or more marks a stored template, and only its code is reported; texts
			// with a null or negative pk have their full content copied into the summary.
			if (flexTextVO.getPk() != null && flexTextVO.getPk().compareTo(new Long(-1)) > 0) {
				notificationBody = notificationBody
						+ "<br>Template used: " + flexTextVO.getFlexTextCode();
			} else {
				notificationBody = notificationBody
				+ "<br>Text sent : " + flexTextVO.getFlexTextContent();
			}

			if (attachments != null && !attachments.isEmpty()) {

				notificationBody = notificationBody + "<br><hr><br>";

				// Only the file names are listed, each preceded by the label from
				// send.email.body.attached.fileName.
				for (AttachedFile attachment : attachments) {
					notificationBody = notificationBody
							+ "<br>"
							+ MISApplicationProperties.getInstance().getProperty(
									"send.email.body.attached.fileName")
							+ " " + attachment.getRealName();
				}
			}

			if (flexTextVO != null && flexTextVO.getSubTexts() != null && !flexTextVO.getSubTexts().isEmpty()) {
				notificationBody = notificationBody + "<br><hr><br>";

				// Sub-texts are listed by code because they went out as generated letters, not as
				// files chosen by the sender.
				for (FlexTextVO subFlexTextVO : flexTextVO.getSubTexts()) {
					notificationBody = notificationBody
							+ "<br>"
							+ MISApplicationProperties.getInstance().getProperty(
									"send.email.body.attached.letter")
							+ " " + subFlexTextVO.getFlexTextCode();
				}
			}

			if (flexTextVO != null && flexTextVO.getAttachments() != null && !flexTextVO.getAttachments().isEmpty()) {
				notificationBody = notificationBody + "<br><hr><br>";

				for (FlexTextAttachmentVO attachVO : flexTextVO.getAttachments()) {
					notificationBody = notificationBody
							+ "<br>"
							+ MISApplicationProperties.getInstance().getProperty(
									"send.email.body.attached.permanent.file")
							+ " " + attachVO.getFileName();
				}
			}
			
			// The closing fragment from send.email.body.end is appended last, after all the
			// optional sections.
			notificationBody = notificationBody
					+ MISApplicationProperties.getInstance()
							.getProperty("send.email.body.end");
			MISMailUtils.sendHtmlMail(MISApplicationProperties.getInstance()
							.getProperty("email.noreply"), null, notificationFrom,
					null, notificationSubject, notificationBody, false);

		} catch (MessagingException e) {
			LOG.error("sendMailForProposals : could not send notification email with subject ="
					+ flexTextVO.getFlexTextSubject() + " and text = "
					+ flexTextVO.getFlexTextContent() + " for  list of proposals", e);

		}
	}

	/**
	 * Routes one proposal's letter through the bulk queue by wrapping its pk in a one-element
	 * array; subject, body, template pk and test flag go onto the message as given.
	 */
	public void sendIndividualLetterForAProposal(String proposalPk, String emailFrom, String emailSubject, String emailBody, 
			boolean isModeTest, Long flexTextPk, boolean withReturnReceipt) throws Exception {
		String[] proposalPks = new String[1];
		proposalPks[0] = proposalPk;
		sendMailForAListOrALaboOrProposalsOrASession(proposalPks, null, null,
				emailFrom, null, emailSubject, emailBody, null, null, null, null,
				null, flexTextPk,isModeTest, null, null, null, withReturnReceipt, false, null, null);
		
	}

	/**
	 * Sends a session letter to the selected users plus manual addresses, either one message each
	 * or one grouped message, and records each individual letter against the session's proposal
	 * outside test mode. For INV templates, outside test mode and when requested, it also triggers
	 * the internal invitation notification. Failures are logged and collected, but no summary is
	 * mailed.
	 */
	public void sendLetterToUsersForASession(Long sessionPk,
			Long flexTextpk, String from, String[] manualRecipients,
			String subject, String body, String[] cc, String[] bcc,
			String replyTo, boolean isModeTest, Long[] userPks,
			ArrayList<AttachedFile> attachments, 
			String commentForInternalNotification, boolean withReturnReceipt, Long senderPk, 
			boolean groupedEmail, Long singleUserPk, boolean sendInternalNotification) throws Exception {

		
		// Create the JMS connection, session and producer
		InitialContext initialCtx = null;

		ConnectionFactory jmsConnectionFactory = null;
		Queue destination = null;
		Connection connection = null;
		 Session session = null;
		MessageProducer producer = null;

		
			// These lookups come before the try, so a NamingException from them is thrown as is
			// and not turned into a RemoteException.
			initialCtx = new InitialContext();
			jmsConnectionFactory = (ConnectionFactory) initialCtx
					.lookup("java:/XAConnectionFactory");
			destination = (Queue) initialCtx
					.lookup("queue/SendEmail");
			connection = jmsConnectionFactory.createConnection();
		
		
		try {
			session = connection.createSession(false,
					Session.AUTO_ACKNOWLEDGE);
			producer = session.createProducer(destination);
			// Time limit 4 hours
			producer.setTimeToLive(14400000);
			
			ExpSessionServiceLocal expSessionService = (ExpSessionServiceLocal) ServiceLocator
			.getInstance().getService(ExpSessionServiceLocalHome.class);
	
			ExpSessionVO sessionVO = expSessionService.findSessionByPk(
					sessionPk, false, true, true, false, true, true, false);
				// With singleUserPk, the participants are narrowed to the one whose participant pk
				// matches; if none matches, the list is left whole.
				if(singleUserPk != null) {
					//remove all participants except this one
					boolean found = false;
					ExpSessionParticipantVO[] participants = sessionVO.getParticipants();
					for(int i=0;i<participants.length && !found;i++) {
						if(participants[i].getPk().equals(singleUserPk)) {
							found = true;
							sessionVO.setParticipants(new ExpSessionParticipantVO[]{ participants[i]});
						}
					}
				}
	
	
			ScientistServiceLocal scientistService = (ScientistServiceLocal) ServiceLocator
				.getInstance().getService(ScientistServiceLocalHome.class);
			
			
			OfficeVO officeVO = null;
		
			FlexTextVO flexTextVO = prepareText(flexTextpk, body, from, subject, null);
			
			// Stays null unless groupedEmail is set; it then collects the addresses for the one
			// grouped message.
			List<String> groupedEmails = null;
	
			//dummy proposal context (usefull for sending email to experiment participants)
			//set the sessionVO in the experiment vo in the proposal vo
			ExperimentVO experiment = sessionVO.getExperimentVO();
			// The experiment gets only this session and the proposal only this experiment, so a
			// template walking proposal to experiments to sessions reaches just the current
			// session.
			ExpSessionVO[] sessions = {sessionVO};
			experiment.setSessions(sessions);
			ExperimentVO[] experiments = {experiment};
			
			ProposalVO proposalVO =  sessionVO.getExperimentVO().getProposalVO();
			proposalVO.setExperiments(experiments);
	
			List<String> emailsNotSent = new ArrayList<String>();
		
	
		
			// Create pdf transformer used to transform xhtml text to pdf pages
			PdfTransformerService pdfTransformerService = (PdfTransformerService) Ejb3ServiceLocator
					.getInstance().getLocalService(
							PdfTransformerService.class);
	
		
			// Texts without a context name, such as ad-hoc ones from prepareText, get the
			// experiment-participants context, and the proposal's toString as code, which becomes
			// the template name.
			if(flexTextVO.getFlexTextContextName() == null) {
				flexTextVO.setFlexTextContextName("experimentParticipantsFlexFields");
				flexTextVO.setFlexTextCode(sessionVO.getExperimentVO().getProposalVO().toString());	
			}
			
			// One list serves all recipients: the caller's checked files first, then the
			// template's permanent attachments from the flextext.attachment.directory property.
			ArrayList<MISMailUtils.AttachedFile> attachmentsForScientists = new ArrayList<MISMailUtils.AttachedFile>();
			if (attachments != null) {
				// check if files to attach are found
				checkAttachmentFiles(attachments);
				// copy every attached file
				for (AttachedFile file : attachments) {
					attachmentsForScientists.add(file);
				}
			}
				
			if(flexTextVO.getAttachments() != null) {
				for (FlexTextAttachmentVO permanentAttachedFile : flexTextVO
						.getAttachments()) {
					AttachedFile attachedFile = new AttachedFile(
							permanentAttachedFile.getFileName(),
							MISApplicationProperties.getInstance().getProperty(
									"flextext.attachment.directory"),
							permanentAttachedFile.getMimeType(), null);
					attachmentsForScientists.add(attachedFile);	
					
				}
			}
				
			
			//prepare context for user and flex text render.
			ScientistVO manager = scientistService.findScientistByPk(
					senderPk, false, false);
			// Template keys for session letters: the date entries from getMapForDates, toDay,
			// manager, proposal, ExpSessionVO, mainProposer and office.
			Map map = FlexTextContext.getMapForDates();
			//today's date
			Calendar calendar = Calendar.getInstance();
			map.put("toDay", calendar);
				
			map.put("manager", manager);
			map.put("proposal",proposalVO);
			map.put("ExpSessionVO", sessionVO);
			map.put("mainProposer", proposalVO.getMainProposer().getScientistVO());
			// Here the office follows the template type's CRG or industrial flag rather than the
			// proposal; officeVO is kept for the internal notification.
			if(flexTextVO.getFlexTextTypeVO() != null && flexTextVO.getFlexTextTypeVO().getIsCrg()){
				map.put("office", FlexTextContext.crgOffice);
				officeVO = FlexTextContext.crgOffice;
			} else if(flexTextVO.getFlexTextTypeVO() != null && flexTextVO.getFlexTextTypeVO().getIsInd()){
				map.put("office", FlexTextContext.icuOffice);
				officeVO = FlexTextContext.icuOffice;
			}else {
				map.put("office", FlexTextContext.userOffice);
				officeVO = FlexTextContext.userOffice;
			}
			
			//create emails for users and send mail for each of them
			if (userPks != null) {
				for (int i = 0; i < userPks.length; i++) {
				
					// In grouped mode each user adds their work email, else their personal email;
					// users with neither add nothing.
					ScientistVO user = scientistService.findScientistByPk(userPks[i], true, true);
					
					if(groupedEmail) {
						if(groupedEmails == null) {
							groupedEmails = new ArrayList<String>();
						}
						if (!MISStringUtils.isEmpty(user
							.getEmail())) {
							groupedEmails.add(user
									.getEmail());
						} else if (!MISStringUtils.isEmpty(user
								.getPersonalEmail())) {
							groupedEmails.add(user
									.getPersonalEmail());
						}
					}

					if (!groupedEmail) {
						ObjectMessage message = session.createObjectMessage();
				
					
						try {
							// The map holds no entry for the user, so every message renders the
							// same text. Only the address and the letter record differ, and the
							// null notification list means no summary entry.
							sendMailToAScientist(flexTextVO, map, pdfTransformerService, user, message,
									producer, attachmentsForScientists, cc, bcc, replyTo, isModeTest, null,
									withReturnReceipt, sessionVO.getExperimentVO().getProposalVO().getPk(),
									senderPk, sessionPk);
						} catch (Exception e) {
							LOG.error(
									"Woops, an error occured. email not sent to "
											+ user.getEmail() + "-"
											+ user.getFullName(), e);

							emailsNotSent.add(user.getEmail() + "-" + user.getFullName());
						}
					}
				}
			}
			
			if (!groupedEmail && !MISArrayUtils.isNullOrEmpty(manualRecipients)) {
				for (int i = 0; i < manualRecipients.length; i++) {
					// The bare ScientistVO only supplies the address to sendMailToAScientist; a
					// failure is listed by address alone.
					ScientistVO user = new ScientistVO();
					user.setEmail(manualRecipients[i]);
					ObjectMessage message = session.createObjectMessage();
					try {
						sendMailToAScientist(flexTextVO, map, pdfTransformerService, user, message,
							producer, attachmentsForScientists, cc, bcc, replyTo, isModeTest,
							null, withReturnReceipt, sessionVO.getExperimentVO().getProposalVO().getPk(), senderPk, sessionPk);
					} catch (Exception e) {
						LOG.error(
							"Woops, an error occured. email not sent to "
									+ user.getEmail() + e);

						emailsNotSent.add(user.getEmail());
					}
				}
			}
			
			
			// In grouped mode the manual addresses follow the users' ones and everything goes out
			// as one message; nothing is sent if the list ends up empty.
			if (groupedEmail) {
					// add additionnal manual recipients directly to the groupedEmails
				if (!MISArrayUtils.isNull(manualRecipients)) {
					if (groupedEmails == null) {
						groupedEmails = new ArrayList<String>();
					}
					for (int i = 0; i < manualRecipients.length; i++) {
						groupedEmails.add(manualRecipients[i]);
					}
				}
				if (groupedEmails != null && !groupedEmails.isEmpty()) {
					// Create an email message (sent to the JMS queue)						
					ObjectMessage message = session.createObjectMessage();
					String[] to = groupedEmails.toArray(new String[groupedEmails
						.size()]);

					// No letter record is written for a grouped send, since sendOneEmailToAGroup
					// never creates one.
					sendOneEmailToAGroup(flexTextVO, 
						map, pdfTransformerService,
						to, message, producer,
						attachmentsForScientists, cc, bcc,	replyTo, isModeTest,
						withReturnReceipt);
				}
			}

			// Only invitation templates, outside test mode and with sendInternalNotification set,
			// trigger the internal notification.
			if(flexTextVO.getFlexTextTypeVO() != null && flexTextVO.getFlexTextTypeVO().getFlexTextTypeCode().equals("INV")) {
				
				if (!isModeTest) {
					
					if(sendInternalNotification) {
					
						// The copy is taken before the sent date is set, so the mailer receives
						// the session both before and after that change.
						ExpSessionVO oldSessionVO = new ExpSessionVO();
						MISBeanUtils.copyBeanProperties(sessionVO, oldSessionVO);
						
						sessionVO.setInvitationSentDate(new Date());
						InvitationInternalNotificationMailer notificationMailer =  new InvitationInternalNotificationMailer(sessionVO, oldSessionVO);
						notificationMailer.notifySendLetter(commentForInternalNotification, officeVO, manager);
					
					}
					
					
				}
			}

			
		} catch (NamingException e) {
				// should not occur.
			LOG.error("Could not look up one of the needed beans", e);
			// Only naming failures inside the try are converted; rendering, attachment and service
			// errors reach the caller unchanged.
			throw new RemoteException(
					"Could not look up one of the needed beans");
		} finally {
			// Cleanup mirrors the other senders: each close is tried separately and its failure
			// only logged.
			try {
				if (producer != null) {
				producer.close();
				}
			} catch (JMSException e) {
				LOG.error(e);
			}
			if (session != null) {
				try {
					session.close();
				} catch (JMSException e) {
					LOG.error(e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (JMSException e) {
					LOG.error(e);
				}
			}
		}
	}

}
