package fr.bridavo.smis.vos.utils;

import fr.bridavo.smis.vos.ScientistVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISStringUtils;

/**
 * The mail addresses of the facility's offices, from the settings, and the addresses of
 * scientists.
 */
public final class MailUtils {

    private MailUtils() {
    }

    /**
     * @return sender address of the automatic mails (email.smis, email.noreply if not set)
     */
    public static String smisMail() {
        MISApplicationProperties properties = MISApplicationProperties.getInstance();
        return MISStringUtils.nvl(properties.getTrimmedProperty("email.smis"), properties.getTrimmedProperty("email.noreply"));
    }

    /**
     * @return the people told about safety-training reminders that could not be mailed
     *         (email.safety.reminder.list, comma separated)
     */
    public static String[] misSafTrainingReminder() {
        return MISApplicationProperties.getInstance().getPropertyArray("email.safety.reminder.list", ",");
    }

    /**
     * @return address of the reception (email.reception)
     */
    public static String receptionMail() {
        return MISApplicationProperties.getInstance().getTrimmedProperty("email.reception");
    }

    /**
     * @return address(es) of the safety group (email.safety)
     */
    public static String safetyMail() {
        return MISApplicationProperties.getInstance().getTrimmedProperty("email.safety");
    }

    /**
     * @return address of the travel office (email.travel.office)
     */
    public static String travelOfficeMail() {
        return MISApplicationProperties.getInstance().getTrimmedProperty("email.travel.office");
    }

    /**
     * @param scientists the scientists, may be null
     * @return their addresses (the personal one when there is no other) separated by commas, null
     *         if none
     */
    public static String scientistsMails(ScientistVO[] scientists) {
        if (scientists == null) {
            return null;
        }
        StringBuilder mails = new StringBuilder();
        for (int i = 0; i < scientists.length; i++) {
            if (scientists[i] == null) {
                continue;
            }
            String mail = scientists[i].getEmail();
            if (MISStringUtils.isEmpty(mail)) {
                mail = scientists[i].getPersonalEmail();
            }
            if (MISStringUtils.isEmpty(mail)) {
                continue;
            }
            if (mails.length() > 0) {
                mails.append(',');
            }
            mails.append(mail.trim());
        }
        return mails.length() == 0 ? null : mails.toString();
    }
}
