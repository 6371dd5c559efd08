package fr.bridavo.utils.velocity;

import java.io.File;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.StringResourceLoader;
import org.apache.velocity.runtime.resource.util.StringResourceRepository;

/**
 * Fills a Velocity template with the values of a map.
 * <p>
 * Use: {@link #setFields(Map)}, then {@link #init(String)} (template file, searched on the
 * classpath then on the file system) or {@link #initFromStringContents(String, String)} (template
 * text), then {@link #render()}. The map is read at render time, so entries added to it after
 * setFields are seen.
 */
public class VelocityFiller {

    private static final Logger LOG = Logger.getLogger(VelocityFiller.class);

    private static final String ENCODING = "UTF-8";

    private static VelocityEngine engine;

    private Map fields;

    private Template template;

    public VelocityFiller() {
    }

    /**
     * One engine for all fillers: classpath, file system and string templates.
     */
    private static synchronized VelocityEngine getEngine() {
        if (engine == null) {
            Properties props = new Properties();
            props.setProperty(RuntimeConstants.RESOURCE_LOADERS, "string,classpath,file");
            props.setProperty("resource.loader.string.class", StringResourceLoader.class.getName());
            props.setProperty("resource.loader.classpath.class",
                    "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
            props.setProperty("resource.loader.file.class", "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
            props.setProperty("resource.loader.file.path", "");
            props.setProperty(RuntimeConstants.INPUT_ENCODING, ENCODING);
            VelocityEngine velocityEngine = new VelocityEngine();
            velocityEngine.init(props);
            engine = velocityEngine;
        }
        return engine;
    }

    /**
     * @param fields the values the template reads, by name
     */
    public void setFields(Map fields) {
        this.fields = fields;
    }

    /**
     * Loads a template file: a classpath resource, or else a file path.
     *
     * @param templatePath path of the template
     * @throws Exception if the template is not found or cannot be parsed
     */
    public void init(String templatePath) throws Exception {
        if (templatePath == null || templatePath.trim().length() == 0) {
            throw new IllegalArgumentException("No template path given");
        }
        String path = templatePath.trim();
        if (path.startsWith("/") && !new File(path).exists()) {
            path = path.substring(1);
        }
        if (new File(path).isAbsolute()) {
            // the file loader is given an empty base path: absolute paths are taken as they are
            path = new File(path).getPath();
        }
        this.template = getEngine().getTemplate(path, ENCODING);
    }

    /**
     * Uses the given text as template.
     *
     * @param templateName name the template is known by (used in error messages)
     * @param contents the template text
     * @throws Exception if the template cannot be parsed
     */
    public void initFromStringContents(String templateName, String contents) throws Exception {
        VelocityEngine velocityEngine = getEngine();
        String name = "string:" + (templateName == null ? "template" : templateName) + ":" + System.identityHashCode(this) + ":"
                + System.nanoTime();
        StringResourceRepository repository = StringResourceLoader.getRepository();
        repository.putStringResource(name, contents == null ? "" : contents, ENCODING);
        try {
            this.template = velocityEngine.getTemplate(name, ENCODING);
        } finally {
            repository.removeStringResource(name);
        }
    }

    /**
     * Fills the template with the fields.
     *
     * @return the filled text
     * @throws Exception if no template was loaded or the rendering fails
     */
    public StringWriter render() throws Exception {
        if (template == null) {
            throw new IllegalStateException("No template loaded: call init or initFromStringContents first");
        }
        VelocityContext context = new VelocityContext();
        if (fields != null) {
            for (Iterator it = fields.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                if (entry.getKey() != null) {
                    context.put(entry.getKey().toString(), entry.getValue());
                }
            }
        }
        StringWriter writer = new StringWriter();
        template.merge(context, writer);
        if (LOG.isDebugEnabled()) {
            LOG.debug("render: template " + template.getName() + " filled");
        }
        return writer;
    }
}
