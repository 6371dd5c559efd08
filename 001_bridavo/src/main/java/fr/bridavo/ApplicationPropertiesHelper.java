package fr.bridavo;

import fr.bridavo.utils.PropertiesInputSource;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Provides the input stream used to read smisserver.properties
 * from the classpath.
 */
public class ApplicationPropertiesHelper implements PropertiesInputSource {
    private static final Logger LOG = Logger.getLogger(ApplicationPropertiesHelper.class);

    public InputStream getPropertiesInput() {
        // The leading slash resolves the name from the classpath root, not from this package;
        // returns null when the file is absent.
        InputStream input = ApplicationPropertiesHelper.class.getResourceAsStream("/smisserver.properties");
        return input;
    }


}
