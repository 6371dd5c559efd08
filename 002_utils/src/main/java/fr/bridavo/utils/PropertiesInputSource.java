package fr.bridavo.utils;

import java.io.InputStream;

/**
 * Gives the stream from which the application settings are read
 * (see {@link MISApplicationProperties}).
 */
public interface PropertiesInputSource {

    /**
     * @return a new stream on the settings file, or null if it cannot be found
     */
    InputStream getPropertiesInput();
}
