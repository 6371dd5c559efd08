// Stands in for the library catalogue (its XAPI web service): a small HTTP server on 127.0.0.1 that
// holds publications, authors and journals (stubs/catalogue/records.txt) and answers the bracketed
// queries of LibrarySearchServiceBean by evaluating them against those records.
package stubs.catalogue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import stubs.host.StandIns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Protocol (GET, UTF-8 text answers, tab-separated URL-encoded fields), below the address of the
 * setting libsch.xapi.url (default http://127.0.0.1:8089/xapi):
 * <ul>
 * <li>login?user=&amp;password= : "session id", or "error message" when refused (the user and
 * password are the settings libsch.user.id and libsch.user.password);</li>
 * <li>query?session=&amp;source=&amp;table=&amp;query=&amp;options= : one "record status display
 * summary" line per record found, or "error message";</li>
 * <li>logout?session= .</li>
 * </ul>
 * Query: blocks [op|INDEX|logic|keywords] combined left to right; op (bool_and or bool_or) is
 * absent on the first block. Keywords are separated by ";" (quotes allowed) and URL-encoded; "%"
 * is a wildcard. Logic: and (all keywords), or and equal (any), not (none), greater, less,
 * greaterequal, lessequal (dates and numbers). Text indexes match whole words or word prefixes.
 */
public final class CatalogueServerStandIn {

    private static final Logger LOG = Logger.getLogger(CatalogueServerStandIn.class);

    private static final String DATA = "stubs/catalogue/records.txt";

    /** Table name to record type. */
    private static final Map<String, String> TABLES = new HashMap<String, String>();

    /** "TYPE.INDEX" to "kind:field,field". Kinds: text, compact (letters and digits only), exact, date. */
    private static final Map<String, String> INDEXES = new HashMap<String, String>();

    static {
        TABLES.put("PUB_ESRF", "PUB");
        TABLES.put("AUTEUR", "AUTHOR");
        TABLES.put("NOTICES", "JOURNAL");
        INDEXES.put("PUB.DESRO_BASIC", "text:title,abstract,authors,journal,keywords,beamlines");
        INDEXES.put("PUB.DESRO_MOTAUT", "text:authors");
        INDEXES.put("PUB.DESRO_JOURN", "text:journal");
        INDEXES.put("PUB.DESRO_BEAMLINE", "compact:beamlines");
        INDEXES.put("PUB.DESR_BL", "compact:beamlines");
        INDEXES.put("PUB.DESRO_MOTAT", "text:title,abstract");
        INDEXES.put("PUB.DESRO_MOTTIT", "text:title");
        INDEXES.put("PUB.DESR_CREAT_DATE", "date:created");
        INDEXES.put("PUB.DESR_DATE", "date:year");
        INDEXES.put("PUB.DESR_UTIL_CREAT", "exact:creator");
        INDEXES.put("PUB.DESR_FL_ETAT", "exact:status");
        INDEXES.put("AUTHOR.DAUT_NOM", "text:name");
        INDEXES.put("JOURNAL.NOT_MOT_TITRE", "text:title");
    }

    private static HttpServer server;

    private static ExecutorService executor;

    private static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();

    private static List<Map<String, String>> records;

    private static String user;

    private static String password;

    private static String source;

    private CatalogueServerStandIn() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Properties settings = StandIns.settings();
        URI address = URI.create(settings.getProperty("libsch.xapi.url", "http://127.0.0.1:8089/xapi").trim());
        user = settings.getProperty("libsch.user.id", "").trim();
        password = settings.getProperty("libsch.user.password", "").trim();
        source = settings.getProperty("libsch.source.name", "").trim();
        records = loadRecords();

        String path = address.getPath() == null || address.getPath().length() == 0 ? "/" : address.getPath();
        final String base = path.endsWith("/") ? path : path + "/";
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort() < 0 ? 80
                : address.getPort()), 0);
        httpServer.createContext(base, exchange -> handle(exchange, exchange.getRequestURI().getPath().substring(base.length())));
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "catalogue-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        httpServer.setExecutor(executor);
        httpServer.start();
        server = httpServer;
        LOG.info("library catalogue stand-in listening on " + address + " with " + records.size() + " records");
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            executor.shutdownNow();
            SESSIONS.clear();
            LOG.info("library catalogue stand-in stopped");
        }
    }

    private static void handle(HttpExchange exchange, String call) throws IOException {
        String answer;
        int status = 200;
        try {
            Map<String, String> params = parseParams(exchange.getRequestURI().getRawQuery());
            if ("login".equals(call)) {
                if (user.equals(params.get("user")) && password.equals(params.get("password"))) {
                    String id = UUID.randomUUID().toString();
                    SESSIONS.add(id);
                    answer = "session\t" + id + "\n";
                } else {
                    answer = "error\t" + encode("login refused for user " + params.get("user")) + "\n";
                }
            } else if ("logout".equals(call)) {
                SESSIONS.remove(params.get("session"));
                answer = "ok\n";
            } else if ("query".equals(call)) {
                answer = query(params);
            } else {
                status = 404;
                answer = "error\t" + encode("unknown call " + call) + "\n";
            }
        } catch (Exception e) {
            LOG.warn("catalogue stand-in: " + e.getMessage());
            answer = "error\t" + encode(String.valueOf(e.getMessage())) + "\n";
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private static String query(Map<String, String> params) throws IOException {
        if (!SESSIONS.contains(params.get("session"))) {
            return "error\t" + encode("invalid or closed session") + "\n";
        }
        if (source.length() > 0 && !source.equals(params.get("source"))) {
            return "error\t" + encode("unknown source " + params.get("source")) + "\n";
        }
        String type = TABLES.get(params.get("table"));
        if (type == null) {
            return "error\t" + encode("unknown table " + params.get("table")) + "\n";
        }
        List<Block> blocks = parse(params.get("query"));
        StringBuilder answer = new StringBuilder();
        for (Map<String, String> record : records) {
            if (!type.equals(record.get("type"))) {
                continue;
            }
            boolean result = false;
            for (int i = 0; i < blocks.size(); i++) {
                boolean value = blocks.get(i).matches(type, record);
                result = i == 0 ? value : ("bool_or".equals(blocks.get(i).op) ? result || value : result && value);
            }
            if (result) {
                answer.append("record\t").append(encode(record.get("status"))).append('\t').append(encode(display(record)))
                        .append('\t').append(encode(summary(record))).append('\n');
            }
        }
        return answer.toString();
    }

    private static String display(Map<String, String> record) {
        if ("AUTHOR".equals(record.get("type"))) {
            return record.get("name") + " (" + record.get("code") + ")";
        }
        if ("JOURNAL".equals(record.get("type"))) {
            return record.get("title") + " (" + record.get("code") + ")";
        }
        return record.get("title");
    }

    private static String summary(Map<String, String> record) {
        if (!"PUB".equals(record.get("type"))) {
            return display(record);
        }
        return record.get("authors").replace(";", ", ") + ". " + record.get("title") + ". " + record.get("journal") + " ("
                + record.get("year") + "). Beamlines: " + record.get("beamlines").replace(";", ", ") + ". [" + record.get("id")
                + "]";
    }

    /**
     * Splits the query into its bracketed blocks.
     */
    static List<Block> parse(String query) {
        List<Block> blocks = new ArrayList<Block>();
        String text = query == null ? "" : query.trim();
        int i = 0;
        while (i < text.length()) {
            if (Character.isWhitespace(text.charAt(i))) {
                i++;
                continue;
            }
            int end = text.indexOf(']', i);
            if (text.charAt(i) != '[' || end < 0) {
                throw new IllegalArgumentException("query syntax error at position " + i + ": " + text);
            }
            blocks.add(new Block(text.substring(i + 1, end)));
            i = end + 1;
        }
        if (blocks.isEmpty()) {
            throw new IllegalArgumentException("empty query");
        }
        return blocks;
    }

    /**
     * One block: [op|INDEX|logic|keywords].
     */
    static final class Block {
        final String op;
        final String index;
        final String logic;
        final List<String> keywords = new ArrayList<String>();

        Block(String content) {
            List<String> parts = new ArrayList<String>(Arrays.asList(content.split("\\|", -1)));
            if (!parts.isEmpty() && ("bool_and".equals(parts.get(0)) || "bool_or".equals(parts.get(0)))) {
                op = parts.remove(0);
            } else {
                op = null;
            }
            if (parts.size() < 3) {
                throw new IllegalArgumentException("query syntax error in block [" + content + "]");
            }
            index = parts.get(0).trim();
            logic = parts.get(1).trim().toLowerCase(Locale.ROOT);
            String words = String.join("|", parts.subList(2, parts.size()));
            StringBuilder word = new StringBuilder();
            boolean quoted = false;
            for (int i = 0; i <= words.length(); i++) {
                char c = i < words.length() ? words.charAt(i) : ';';
                if (c == '"') {
                    quoted = !quoted;
                } else if (c == ';' && !quoted) {
                    String keyword = decode(word.toString().trim());
                    if (keyword.length() > 0) {
                        keywords.add(keyword);
                    }
                    word.setLength(0);
                } else {
                    word.append(c);
                }
            }
        }

        boolean matches(String type, Map<String, String> record) {
            String definition = INDEXES.get(type + "." + index);
            if (definition == null) {
                throw new IllegalArgumentException("unknown index " + index);
            }
            String kind = definition.substring(0, definition.indexOf(':'));
            List<String> values = new ArrayList<String>();
            for (String field : definition.substring(definition.indexOf(':') + 1).split(",")) {
                String value = record.get(field);
                if (value != null) {
                    values.addAll(Arrays.asList(value.split(";")));
                }
            }
            int found = 0;
            for (String keyword : keywords) {
                if (matchesOne(kind, keyword, values)) {
                    found++;
                }
            }
            if ("and".equals(logic)) {
                return !keywords.isEmpty() && found == keywords.size();
            } else if ("or".equals(logic) || "equal".equals(logic)) {
                return found > 0;
            } else if ("not".equals(logic)) {
                return found == 0;
            } else if (logic.startsWith("greater") || logic.startsWith("less")) {
                return !keywords.isEmpty() && found == keywords.size();
            }
            throw new IllegalArgumentException("unknown logic " + logic);
        }

        private boolean matchesOne(String kind, String keyword, List<String> values) {
            for (String value : values) {
                if (logic.startsWith("greater") || logic.startsWith("less")) {
                    int comparison = compare(kind, value, keyword);
                    if (("greater".equals(logic) && comparison > 0) || ("less".equals(logic) && comparison < 0)
                            || ("greaterequal".equals(logic) && comparison >= 0) || ("lessequal".equals(logic) && comparison <= 0)) {
                        return true;
                    }
                } else if ("date".equals(kind)) {
                    if (digits(value).length() > 0 && digits(value).equals(digits(keyword))) {
                        return true;
                    }
                } else if ("exact".equals(kind)) {
                    if (wildcard(keyword.trim().toLowerCase(Locale.ROOT), ".*", "^", "$").matcher(value.trim().toLowerCase(Locale.ROOT))
                            .find()) {
                        return true;
                    }
                } else if ("compact".equals(kind)) {
                    if (wildcard(compact(keyword), ".*", "^", "$").matcher(compact(value)).find()) {
                        return true;
                    }
                } else if (words(keyword).length() > 0
                        && wildcard(words(keyword), "[^ ]*", "(^| )", "( |$)").matcher(words(value)).find()) {
                    return true;
                }
            }
            return false;
        }
    }

    private static int compare(String kind, String value, String keyword) {
        if ("date".equals(kind)) {
            return digits(value).compareTo(digits(keyword));
        }
        try {
            return Double.compare(Double.parseDouble(value.trim()), Double.parseDouble(keyword.trim()));
        } catch (NumberFormatException e) {
            return value.trim().compareToIgnoreCase(keyword.trim());
        }
    }

    /** Regex of a keyword whose "%" are wildcards. */
    private static Pattern wildcard(String keyword, String any, String start, String end) {
        StringBuilder regex = new StringBuilder(start);
        String[] parts = keyword.split("%", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append(any);
            }
            regex.append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(regex.append(end).toString());
    }

    /** Lower case, no accents, words separated by one blank ("%" kept). */
    private static String words(String text) {
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
        return plain.replaceAll("[^a-z0-9%]+", " ").trim();
    }

    /** Letters and digits only ("%" kept): "ID 23-1" and "id231" are the same beamline. */
    private static String compact(String text) {
        return words(text).replace(" ", "");
    }

    private static String digits(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static String encode(String text) throws IOException {
        return URLEncoder.encode(text == null ? "" : text, "UTF-8");
    }

    private static Map<String, String> parseParams(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static List<Map<String, String>> loadRecords() throws IOException {
        List<Map<String, String>> loaded = new ArrayList<Map<String, String>>();
        InputStream in = CatalogueServerStandIn.class.getClassLoader().getResourceAsStream(DATA);
        if (in == null) {
            throw new IOException(DATA + " not found on the classpath");
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\|");
                Map<String, String> record = new LinkedHashMap<String, String>();
                record.put("type", fields[0]);
                record.put("status", "");
                for (int i = 1; i < fields.length; i++) {
                    int equals = fields[i].indexOf('=');
                    record.put(fields[i].substring(0, equals), fields[i].substring(equals + 1));
                }
                if ("today".equals(record.get("created"))) {
                    record.put("created", LocalDate.now().toString());
                }
                loaded.add(record);
            }
        } finally {
            reader.close();
        }
        return loaded;
    }
}
