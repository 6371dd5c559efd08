/*
 * Sends the internal notification that an invitation letter was created, through a
 * DataObjectAlerter driven by an XML configuration. notifySendLetter wraps the old and new
 * sessions plus either the beamline or the proposal category as comparable objects. It then fills
 * a DataObjectContext with a title, an HTML body and per-recipient "to"/"from" properties, and
 * loads the XML file chosen by proposal type. The body comes from InvitationInternalNotification
 * rendering a flex text picked by whether the proposal is industrial. An optional comment and the
 * office signature are appended to that body.
 */
package fr.bridavo.smis.ejb.utils.expSession;

import fr.bridavo.doalerter.core.ComparableObject;
import fr.bridavo.doalerter.core.DataObjectAlerter;
import fr.bridavo.doalerter.core.DataObjectAlerterFactory;
import fr.bridavo.doalerter.core.DataObjectContext;
import fr.bridavo.smis.ejb3.service.flexText.FlexTextService;
import fr.bridavo.smis.ejb3.util.Ejb3ServiceLocator;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextTypeVO;
import fr.bridavo.smis.ejb3.vos.flexText.FlexTextVO;
import fr.bridavo.smis.ejb3.vos.flexText.OfficeVO;
import fr.bridavo.smis.vos.ExpCategoryVO;
import fr.bridavo.smis.vos.ExpSessionVO;
import fr.bridavo.smis.vos.ProposalVO;
import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.smis.vos.utils.MailUtils;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * Sends emails to the different actors in order to notify a new invitation letter was created
 * 
 * 
 */
public class InvitationInternalNotificationMailer {

    private static final Logger LOG = Logger.getLogger(InvitationInternalNotificationMailer.class);

    /**
     * the new exp session
     */
    private final ExpSessionVO expSessionVO;
    /**
     * the old exp session
     */
    private final ExpSessionVO oldExpSessionVO;

    public InvitationInternalNotificationMailer(ExpSessionVO expSessionVO, ExpSessionVO oldExpSessionVO) {
        this.expSessionVO = expSessionVO;
        this.oldExpSessionVO = oldExpSessionVO;
    }

    /**
     * Notifies the invitation letter has been sent out.
     * 
     * @param commentForInternalNotification
     *            a special comment written by the user for the internal notification
     * @param officeVO
     *            the Office it comes from
     * @param manager
     *            the manager creating the invitation letter
     * @throws Exception
     */
    public void notifySendLetter(String commentForInternalNotification, OfficeVO officeVO, ScientistVO manager) throws Exception {

        DataObjectAlerterFactory factory = DataObjectAlerterFactory.getInstance();

        List comparableObjects = new ArrayList();
        // The old and new sessions are passed as one pair, old first, new second.
        comparableObjects.add(new ComparableObject(this.oldExpSessionVO, this.expSessionVO));

        // The CRG test reads the old session's proposal, while both branches take their objects
        // from the new session. The extra object has no old side, so null is passed as its first
        // element.
        if (this.oldExpSessionVO.getExperimentVO().getProposalVO().isCRG()) {
            comparableObjects.add(new ComparableObject(null, this.expSessionVO.getExperimentVO().getBeamlineVO()));
        } else {
            comparableObjects.add(new ComparableObject(null, this.expSessionVO.getExperimentVO().getProposalVO().getCategoryVO()));
        }

        DataObjectContext context = new DataObjectContext();

        // clean up who gets notified
        String[] args = new String[1];
        ProposalVO proposalVO = this.expSessionVO.getExperimentVO().getProposalVO();
        // they all get the mail
        boolean notifyRecept = true;
        boolean notifySafety = true;
        boolean notifyTraveloff = true;
        boolean notifyLC = true;

        // Industrial proposals drop the travel office, and industrial FX proposals also drop
        // reception, safety and local contacts. A non-industrial proposal keeps all four groups.
        if (proposalVO.isIndustrial()) {
            // NO travel for industrial
            notifyTraveloff = false;
            // for FX no reception, safety or local contacts
            if (ExpCategoryVO.isFX(proposalVO.getCategoryCode())) {
                notifyRecept = false;
                notifySafety = false;
                notifyLC = false;
            }
        }
        // The single argument is the proposal's category code and counter, formatted into the
        // "email.title.notification" property to build the title.
        args[0] = proposalVO.getCategoryCodeAndCounter();
        context.addProperty("invitationLetter.mailer", "title", MISApplicationProperties.getInstance()
                .getFormattedProperty("email.title.notification", args));

        // get the flex text notification body
        FlexTextService flexTextService = (FlexTextService) Ejb3ServiceLocator.getInstance().getLocalService(FlexTextService.class);

        // get the text body for the notification
        FlexTextTypeVO flexTextTypeVO = null;
        // Industrial proposals look up the NOTIF/INVITATION_INDUS flex text type, and all others
        // NOTIF/INVITATION.
        if (proposalVO.isIndustrial()) {
            flexTextTypeVO = flexTextService.findFlexTextTypeByCodeScode("NOTIF",
                    "INVITATION_INDUS", false);
        } else {
            flexTextTypeVO = flexTextService.findFlexTextTypeByCodeScode("NOTIF",
                    "INVITATION", false);
        }

        // build the notification body
        InvitationInternalNotification notificationBody = new InvitationInternalNotification(this.expSessionVO, (FlexTextVO) flexTextTypeVO
                .getFlexTextVOs().get(0));
        // The body is rendered from the first flex text of the selected type. That list must hold
        // at least one element, or get(0) throws before anything is sent.
        String strNotificationBody = notificationBody.buildNotification();

        // The comment block is added only for a non-empty comment. The office signature table is
        // appended after it in every case.
        if (!MISStringUtils.isEmpty(commentForInternalNotification)) {
            strNotificationBody += "<p><strong>-------------------------------<br/>COMMENTS<br/>-------------------------------</strong></p>"
                    + commentForInternalNotification;
        }

        // add the signature table for the notification
        strNotificationBody = strNotificationBody + "<p>--" + "<table width='80%'><tr><td  >" + officeVO.getOfficeName() + "</td></tr>"
                + "<tr><td>Tel:" + officeVO.getOfficeTel() + "</td></tr>" + "<tr><td>Fax:" + officeVO.getOfficeFax() + "</td></tr>"
                + "<tr><td>Email: " + officeVO.getOfficeEmail() + "</td></tr>" + "</table>" + "</p>";

        // add the body
        context.addProperty("invitationLetter.mailer", "header", strNotificationBody);

        // get the sender
        String fromEmail = officeVO.getOfficeEmail();

        // Email in reply to
        context.addProperty("invitationLetter.mailer", "reply-to", officeVO.getOfficeEmail());

        // Each enabled group gets a "-to" address array and a "-from" sender, the sender being the
        // office email, which also serves as reply-to.
        if (notifyLC) {
            // LC emails
            context.addProperty("invitationLetter.mailer", "localcontacts-to",
                    MailUtils.scientistsMails(this.expSessionVO.getLocalContacts()));
            context.addProperty("invitationLetter.mailer", "localcontacts-from", fromEmail);
        }

        if (notifyRecept) {
            // Reception Email
            context.addProperty("invitationLetter.mailer", "reception-to", new String[] { MailUtils.receptionMail() });
            context.addProperty("invitationLetter.mailer", "reception-from", fromEmail);
        }
        if (notifyTraveloff) {
            // Travel office Email
            context.addProperty("invitationLetter.mailer", "traveloffice-to", new String[] { MailUtils.travelOfficeMail() });
            context.addProperty("invitationLetter.mailer", "traveloffice-from", fromEmail);
        }
        if (notifySafety) {
            context.addProperty("invitationLetter.mailer", "safety-to", new String[] { MailUtils.safetyMail() });
            context.addProperty("invitationLetter.mailer", "safety-from", fromEmail);
        }

        // The CH and MXIND addresses come from the "email.CH" and "email.MXIND" properties. They
        // are added whatever the proposal type, unlike the flagged groups above.
        context.addProperty("invitationLetter.mailer", "CH-to",
                new String[] { MISApplicationProperties.getInstance().getProperty("email.CH") });
        context.addProperty("invitationLetter.mailer", "CH-from", fromEmail);

        context.addProperty("invitationLetter.mailer", "MXIND-to",
                new String[] { MISApplicationProperties.getInstance().getProperty("email.MXIND") });
        context.addProperty("invitationLetter.mailer", "MXIND-from", fromEmail);

        // get the xml file
        String xmlPath = null;
        // Industrial is tested before CRG, so a proposal that is both uses the industrial XML
        // file.
        if (proposalVO.isIndustrial()) {
            xmlPath = MISApplicationProperties.getInstance().getTrimmedProperty("invitationLetter.path.doaxml-ind");
        } else if (proposalVO.isCRG()) {
            xmlPath = MISApplicationProperties.getInstance().getTrimmedProperty("invitationLetter.path.doaxml-crg");
        } else {
            xmlPath = MISApplicationProperties.getInstance().getTrimmedProperty("invitationLetter.path.doaxml");
        }

        // The path is resolved from the classpath root through the leading slash. Setting the
        // system id lets the SAX parser resolve relative references inside the XML against that
        // path.
        InputSource inputSource = new InputSource(this.getClass().getResourceAsStream("/" + xmlPath));
        inputSource.setSystemId(xmlPath);

        // The factory builds the alerter from the XML, the comparable objects and the filled
        // context. Execute runs it only after all properties are set, so nothing may be added to
        // the context afterwards.
        DataObjectAlerter dataObjectAlerter = factory.create(inputSource, comparableObjects, context);
        // execute
        dataObjectAlerter.execute();
    }
}
