package fr.bridavo.utils.ever;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

import fr.bridavo.utils.MISApplicationProperties;

/**
 * Session on the library catalogue XAPI, over HTTP. The catalogue address is the setting
 * <code>libsch.xapi.url</code>; the calls are GET requests on <code>login</code>,
 * <code>query</code> and <code>logout</code> below it, answered with UTF-8 text.
 * <p>
 * A refused login leaves the session without id (see {@link #getSessionID()}); it does not throw.
 */
public class LibrarySearchXAPISession {

    private static final Logger LOG = Logger.getLogger(LibrarySearchXAPISession.class);

    private static final int TIMEOUT = 20000;

    private String sessionID;

    private LibrarySearchXAPISession() {
    }

    /**
     * @return a new, unopened session (each caller works on its own session)
     */
    public static LibrarySearchXAPISession getInstance() {
        return new LibrarySearchXAPISession();
    }

    /**
     * Logs in to the catalogue. On refusal or when the catalogue cannot be reached, the session
     * stays closed and the reason is logged.
     */
    public void open(String user, String password) {
        sessionID = null;
        try {
            String answer = get("login?user=" + encode(user) + "&password=" + encode(password));
            String[] fields = answer.trim().split("\t", -1);
            if (fields.length > 1 && "session".equals(fields[0]) && fields[1].length() > 0) {
                sessionID = fields[1];
            } else {
                LOG.warn("open: login refused for " + user + ": " + answer.trim());
            }
        } catch (IOException e) {
            LOG.error("open: library catalogue not reached: " + e.getMessage());
        }
    }

    public String getSessionID() {
        return sessionID;
    }

    public boolean getIsConnected() {
        return sessionID != null;
    }

    /**
     * Runs a query on a table of the catalogue.
     *
     * @param source the catalogue source (database) name
     * @param table the table
     * @param query the bracketed query
     * @param options query options, may be empty
     * @return the answer, with its error message or records
     * @throws IOException if the catalogue cannot be reached
     */
    public LibrarySearchXAPIResponse query(String source, String table, String query, String options) throws IOException {
        String answer = get("query?session=" + encode(sessionID) + "&source=" + encode(source) + "&table=" + encode(table)
                + "&query=" + encode(query) + "&options=" + encode(options));
        return LibrarySearchXAPIResponse.parse(answer);
    }

    /**
     * Logs out; the session is closed even if the catalogue cannot be reached.
     */
    public void finalize() throws Throwable {
        if (sessionID != null) {
            String id = sessionID;
            sessionID = null;
            get("logout?session=" + encode(id));
        }
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static String get(String call) throws IOException {
        String base = MISApplicationProperties.getInstance().getTrimmedProperty("libsch.xapi.url");
        if (base == null || base.length() == 0) {
            throw new IOException("setting libsch.xapi.url is missing");
        }
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base + call).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("library catalogue answered HTTP " + code);
            }
            InputStream input = connection.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = input.read(buffer)) > 0) {
                    bytes.write(buffer, 0, read);
                }
                return new String(bytes.toByteArray(), "UTF-8");
            } finally {
                input.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
