package fr.bridavo.doalerter.core;

import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Builds alerters from their XML configuration.
 */
public class DataObjectAlerterFactory {

    private static final DataObjectAlerterFactory INSTANCE = new DataObjectAlerterFactory();

    private DataObjectAlerterFactory() {
    }

    public static DataObjectAlerterFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @param configuration the XML configuration (see {@link DataObjectAlerter})
     * @param comparableObjects the {@link ComparableObject}s to compare
     * @param context the values the configuration refers to
     * @return the alerter, ready to execute
     * @throws Exception if the configuration is missing or cannot be read
     */
    public DataObjectAlerter create(InputSource configuration, List comparableObjects, DataObjectContext context)
            throws Exception {
        if (configuration == null || (configuration.getByteStream() == null && configuration.getCharacterStream() == null)) {
            throw new IllegalArgumentException("Alerter configuration not found: "
                    + (configuration == null ? null : configuration.getSystemId()));
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(configuration);
        return new DataObjectAlerter(document.getDocumentElement(), comparableObjects, context);
    }
}
