/*
 * Builds an HTML list of the differences between two versions of a travel and mails it to the
 * given recipients. notify first compares six travel-level text fields through compareTravel. It
 * then filters each version's steps with selectSteps into key-ordered maps and matches them by
 * key: a key only in the new map is a new step, a key in both whose describe text differs is a
 * changed step, and whatever is left in the old map is a removed step. Every field value and step
 * text put in the list goes through escapeHtml. Any exception along the way is logged and
 * swallowed, so a failed mail never reaches the caller.
 */
package fr.bridavo.smis.vos.utils.travel;

import fr.bridavo.smis.vos.TravelStepVO;
import fr.bridavo.smis.vos.TravelVO;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISMailUtils;
import fr.bridavo.utils.MISStringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Mails the changes between two versions of a travel: its comments and prepaid flags, and its
 * steps (added, removed, changed).
 */
public final class TravelNotifier {

    private static final Logger LOG = Logger.getLogger(TravelNotifier.class);

    private TravelNotifier() {
    }

    /**
     * Sends one HTML mail, from email.noreply, listing the changes. Nothing is sent when nothing
     * changed or nobody is to be told. Failures are only logged.
     *
     * @param oldTravelVO the travel before the change, null for a new travel
     * @param newTravelVO the travel after the change
     * @param emailsToNotify recipients
     * @param header text put before the list of changes
     * @param subject subject of the mail
     * @param withUserRequestSteps include the steps asked by the user
     * @param withManagerCreatedSteps include the steps made by the travel office
     * @param sendNotificationIncoming include the steps of the journey to the site
     * @param sendNotificationOutgoing include the steps of the journey back
     */
    public static void notify(TravelVO oldTravelVO, TravelVO newTravelVO, String[] emailsToNotify, String header,
            String subject, boolean withUserRequestSteps, boolean withManagerCreatedSteps, boolean sendNotificationIncoming,
            boolean sendNotificationOutgoing) {
        try {
            if (newTravelVO == null || emailsToNotify == null || emailsToNotify.length == 0) {
                return;
            }
            List<String> changes = new ArrayList<String>();
            compareTravel(oldTravelVO, newTravelVO, changes);

            // Both versions are filtered with the same flags, so a step excluded by a flag is
            // ignored on both sides instead of being reported as new or removed. A null old travel
            // gives an empty map, so every kept new step comes out as a New step.
            Map<Long, TravelStepVO> oldSteps = selectSteps(oldTravelVO, withUserRequestSteps, withManagerCreatedSteps,
                    sendNotificationIncoming, sendNotificationOutgoing);
            Map<Long, TravelStepVO> newSteps = selectSteps(newTravelVO, withUserRequestSteps, withManagerCreatedSteps,
                    sendNotificationIncoming, sendNotificationOutgoing);
            for (Map.Entry<Long, TravelStepVO> entry : newSteps.entrySet()) {
                // remove, not get: after this loop the old map holds only steps with no
                // counterpart in the new travel, and the next loop reports those as removed.
                // Example: old keys {5, 7} and new keys {5, 9} give 9 new, 5 compared and 7
                // removed.
                TravelStepVO oldStep = oldSteps.remove(entry.getKey());
                String newText = describe(entry.getValue());
                if (oldStep == null) {
                    changes.add("New step: " + newText);
                } else if (!describe(oldStep).equals(newText)) {
                    changes.add("Changed step: " + describe(oldStep) + " <b>becomes</b> " + newText);
                }
            }
            for (TravelStepVO removed : oldSteps.values()) {
                changes.add("Removed step: " + describe(removed));
            }
            // Travel-level changes come first, then step changes in new-travel order, then
            // removals in old-travel order, because the LinkedHashMaps keep array order.
            if (changes.isEmpty()) {
                LOG.debug("notify: no change for travel " + newTravelVO.getPk());
                return;
            }

            StringBuilder body = new StringBuilder(MISStringUtils.nvl(header));
            body.append("<p>Travel ").append(MISStringUtils.nvl(newTravelVO.getTravelCode(), String.valueOf(newTravelVO.getPk())))
                    .append("</p><ul>");
            for (String change : changes) {
                body.append("<li>").append(change).append("</li>");
            }
            body.append("</ul>");
            MISMailUtils.sendHtmlMail(MISApplicationProperties.getInstance().getTrimmedProperty("email.noreply"), null,
                    emailsToNotify, null, subject, body.toString(), false);
        } catch (Exception e) {
            // Catches everything, including failures in the comparisons above, so a broken travel
            // or a mail error only produces a log line.
            LOG.error("notify: could not send the travel notification to " + MISStringUtils.arrayToString(emailsToNotify), e);
        }
    }

    private static void compareTravel(TravelVO oldTravelVO, TravelVO newTravelVO, List<String> changes) {
        // Each row holds a label, the old value and the new value. With no old travel every old
        // value is null, and both sides are compared after nvl.
        String[][] fields = {
                { "Comment", oldTravelVO == null ? null : oldTravelVO.getTravelComment(), newTravelVO.getTravelComment() },
                { "User comment", oldTravelVO == null ? null : oldTravelVO.getTravelUserComment(), newTravelVO.getTravelUserComment() },
                { "Detail", oldTravelVO == null ? null : oldTravelVO.getTravelDetail(), newTravelVO.getTravelDetail() },
                { "Incoming prepaid", oldTravelVO == null ? null : oldTravelVO.getTravelIncomingPrepaid(),
                        newTravelVO.getTravelIncomingPrepaid() },
                { "Outgoing prepaid", oldTravelVO == null ? null : oldTravelVO.getTravelOutgoingPrepaid(),
                        newTravelVO.getTravelOutgoingPrepaid() },
                { "Validated", oldTravelVO == null ? null : oldTravelVO.getTravelHasBeenValidated(),
                        newTravelVO.getTravelHasBeenValidated() } };
        for (int i = 0; i < fields.length; i++) {
            if (!MISStringUtils.nvl(fields[i][1]).equals(MISStringUtils.nvl(fields[i][2]))) {
                changes.add(fields[i][0] + ": " + escapeHtml(MISStringUtils.nvl(fields[i][1])) + " <b>becomes</b> "
                        + escapeHtml(MISStringUtils.nvl(fields[i][2])));
            }
        }
    }

    /**
     * The steps of the travel kept by the flags, by pk (steps without pk get a negative key).
     */
    private static Map<Long, TravelStepVO> selectSteps(TravelVO travelVO, boolean withUserRequestSteps,
            boolean withManagerCreatedSteps, boolean incoming, boolean outgoing) {
        Map<Long, TravelStepVO> steps = new LinkedHashMap<Long, TravelStepVO>();
        if (travelVO == null || travelVO.getTravelStepVOs() == null) {
            return steps;
        }
        // Steps without a pk are keyed -1, -2, ... in array order. Both versions restart at -1, so
        // the n-th unnumbered step of the old travel is paired with the n-th unnumbered step of
        // the new one.
        long unnumbered = -1;
        TravelStepVO[] stepVOs = travelVO.getTravelStepVOs();
        for (int i = 0; i < stepVOs.length; i++) {
            TravelStepVO step = stepVOs[i];
            if (step == null) {
                continue;
            }
            // A step whose flag fails isYes counts as made by the travel office; each group is
            // kept only when its own flag is set.
            boolean userRequest = isYes(step.getUserRequest());
            if ((userRequest && !withUserRequestSteps) || (!userRequest && !withManagerCreatedSteps)) {
                continue;
            }
            String journey = MISStringUtils.nvl(step.getJourneyType()).trim().toUpperCase();
            // Journey types starting with O or R, after trimming and upper-casing, go with the
            // outgoing flag; every other value, including an empty one, goes with the incoming
            // flag.
            boolean isOutgoing = journey.startsWith("O") || journey.startsWith("R");
            if ((isOutgoing && !outgoing) || (!isOutgoing && !incoming)) {
                continue;
            }
            steps.put(step.getPk() != null ? step.getPk() : Long.valueOf(unnumbered--), step);
        }
        return steps;
    }

    private static boolean isYes(String flag) {
        String value = MISStringUtils.nvl(flag).trim().toUpperCase();
        // The check ignores case and surrounding spaces, so " yes " and "true" both count; any
        // value outside this list counts as no.
        return value.equals("Y") || value.equals("YES") || value.equals("1") || value.equals("TRUE") || value.equals("O");
    }

    private static String describe(TravelStepVO step) {
        // The whole line is escaped once at the end, so the step comment is escaped too. An empty
        // comment adds no parentheses.
        return escapeHtml(MISStringUtils.nvl(step.getStepFrom()) + " - " + MISStringUtils.nvl(step.getStepTo()) + ", "
                + MISStringUtils.nvl(step.getTransportation()) + ", departure " + date(step.getDepartureDate()) + " "
                + MISStringUtils.nvl(step.getDepartureTime()) + ", arrival " + date(step.getArrivalDate()) + " "
                + MISStringUtils.nvl(step.getArrivalTime())
                + (MISStringUtils.isEmpty(step.getStepComment()) ? "" : " (" + step.getStepComment() + ")"));
    }

    private static String date(Date date) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads. A null date prints as nothing.
        return date == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    private static String escapeHtml(String text) {
        // & must be replaced first; if it were replaced later, the &lt; produced for < would
        // become &amp;lt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}
