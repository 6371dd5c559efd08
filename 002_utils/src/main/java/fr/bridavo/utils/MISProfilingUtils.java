package fr.bridavo.utils;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Logs elapsed times (at debug level).
 */
public class MISProfilingUtils {

    private static final Logger LOG = Logger.getLogger(MISProfilingUtils.class);

    private MISProfilingUtils() {
    }

    /**
     * Logs the time elapsed since startTime with the message.
     * @return now, to be passed as startTime of the next step
     */
    public static Date logDelayInfo(Date startTime, String message) {
        Date now = new Date();
        if (LOG.isDebugEnabled()) {
            long delay = startTime == null ? 0 : now.getTime() - startTime.getTime();
            LOG.debug(message + ": " + delay + " ms");
        }
        return now;
    }
}
