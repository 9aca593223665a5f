// Stand-in for the backend ("mobile gateway") server that the app talks to. It serves HTTPS on
// this machine and answers every request the app sends, from what it was sent and what it holds.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server's life cycle and HTTP plumbing. Settings (system properties):
 * stub.port (443), stub.files (stubs/stubserver: accounts.json, config.json, tips.json),
 * stub.accounts (another accounts file), stub.data (target/stub-server-data),
 * stub.keystore (stubs/stub-server.keystore), stub.quiet (no request log). Relative paths are
 * taken from the working directory.
 */
public final class StubServer {

    /** What another class loader in the same JVM may ask of the running server (through JMX). */
    public interface Control {
        int getPort();
        String getDataDirPath();
        String getBaseUrl();
        void reset();
        void stop();
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String MBEAN = "stubserver:type=StubServer";
    private static StubServer running;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Backend backend;
    private final Control remote;
    private final int port;
    private final File dataDir;
    private final boolean quiet = Boolean.getBoolean("stub.quiet");

    /**
     * Starts the server once per JVM and returns it; later calls return the same server. When a
     * copy of this class in another class loader already started it, the result controls that one.
     */
    public static StubServer start() {
        synchronized (StubServer.class) {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            try {
                ObjectName name = new ObjectName(MBEAN);
                synchronized (mbs) {
                    if (running != null && (running.remote == null || mbs.isRegistered(name))) return running;
                    if (mbs.isRegistered(name)) {
                        running = new StubServer(javax.management.JMX.newMBeanProxy(mbs, name, Control.class));
                    } else {
                        StubServer s = new StubServer();
                        mbs.registerMBean(new StandardMBean(s.control(), Control.class), name);
                        running = s;
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server could not start: " + e, e);
            }
            return running;
        }
    }

    public static void main(String[] args) {
        StubServer s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in mobile gateway listening on " + s.getBaseUrl() + "/ (data in "
                + s.getDataDir() + "). Ctrl-C stops it.");
    }

    private StubServer() throws Exception {
        port = Integer.getInteger("stub.port", 443);
        File files = new File(System.getProperty("stub.files", "stubs/stubserver"));
        dataDir = new File(System.getProperty("stub.data", "target/stub-server-data")).getAbsoluteFile();
        File keystore = new File(System.getProperty("stub.keystore", "stubs/stub-server.keystore"));
        backend = new Backend(files, dataDir, port);
        remote = null;

        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ssl.createSSLEngine(); // loads the JDK TLS classes now, before a Robolectric sandbox installs Conscrypt

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    private StubServer(Control remote) {
        this.remote = remote;
        this.server = null;
        this.executor = null;
        this.backend = null;
        this.port = remote.getPort();
        this.dataDir = new File(remote.getDataDirPath());
    }

    private Control control() {
        return new Control() {
            public int getPort() { return port; }
            public String getDataDirPath() { return dataDir.getPath(); }
            public String getBaseUrl() { return StubServer.this.getBaseUrl(); }
            public void reset() { StubServer.this.reset(); }
            public void stop() { StubServer.this.stop(); }
        };
    }

    /** Stops the server (the one this JVM started) and forgets it, so start() makes a new one. */
    public void stop() {
        synchronized (StubServer.class) {
            if (remote != null) {
                remote.stop();
            } else {
                server.stop(0);
                executor.shutdownNow();
                try {
                    ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(MBEAN));
                } catch (Exception ignored) {
                    // not registered
                }
            }
            if (running == this) running = null;
        }
    }

    /** Forgets every registered driver and everything uploaded; the data files are read again. */
    public void reset() {
        if (remote != null) {
            remote.reset();
        } else {
            synchronized (backend) {
                backend.reset();
            }
        }
    }

    public int getPort() {
        return port;
    }

    /** Where uploads and feedback are kept (uploads/, feedback/). */
    public File getDataDir() {
        return dataDir;
    }

    public String getBaseUrl() {
        return "https://localhost" + (port == 443 ? "" : ":" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        Request req = null;
        try {
            req = new Request(ex, port);
            synchronized (backend) {
                reply = backend.route(req);
            }
        } catch (BadRequest e) {
            reply = Reply.error(400, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        if (!quiet) {
            System.out.println("[stub-server] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath()
                    + " -> " + reply.code + (reply.note == null ? "" : " " + reply.note));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.code, head ? -1 : (reply.body.length == 0 ? -1 : reply.body.length));
        if (!head && reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    /** A request whose body has been read. */
    static final class Request {
        final String method;
        final String path;
        final String base;
        final Map<String, String> query = new LinkedHashMap<>();
        final Headers headers;
        final byte[] body;
        private Multipart multipart;
        private JsonObject json;

        Request(HttpExchange ex, int port) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            String host = headers.getFirst("Host");
            base = "https://" + (host == null || host.isEmpty() ? "localhost" + (port == 443 ? "" : ":" + port) : host);
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        String contentType() {
            String ct = headers.getFirst("Content-Type");
            return ct == null ? "" : ct;
        }

        boolean isMultipart() {
            return contentType().toLowerCase().startsWith("multipart/form-data");
        }

        Multipart multipart() {
            if (multipart == null) {
                if (!isMultipart()) throw new BadRequest("expected a multipart/form-data body");
                multipart = Multipart.parse(contentType(), body);
            }
            return multipart;
        }

        /**
         * The JSON document of a request: the "file" part of a multipart body, or else the whole
         * body decoded with the charset its Content-Type names.
         */
        JsonObject json() {
            if (json == null) {
                String text;
                if (isMultipart()) {
                    Multipart.Part part = multipart().part("file");
                    if (part == null) throw new BadRequest("multipart body without a \"file\" part");
                    text = part.text();
                } else {
                    text = new String(body, charsetOf(contentType()));
                }
                json = parseObject(text);
            }
            return json;
        }
    }

    static Charset charsetOf(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("charset=")) {
                try {
                    return Charset.forName(p.substring(8).replace("\"", "").trim());
                } catch (RuntimeException e) {
                    return StandardCharsets.UTF_8;
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    static JsonObject parseObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) throw new BadRequest("the body is not a JSON object");
            return e.getAsJsonObject();
        } catch (RuntimeException e) {
            if (e instanceof BadRequest) throw e;
            throw new BadRequest("the body is not JSON: " + e.getMessage());
        }
    }

    /** An answer: status code, type and body, plus extra headers. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        String note;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        /** One line of JSON: the upload client reads only the first line. */
        static Reply json(JsonObject o) {
            Reply r = new Reply(200, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
            r.note = o.has("status") ? "status=" + o.get("status") : null;
            return r;
        }

        static Reply html(String title, String inner) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Web.esc(title)
                    + "</title></head><body><h1>" + Web.esc(title) + "</h1>" + inner + "</body></html>";
            return new Reply(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }

        static Reply redirect(String url) {
            Reply r = new Reply(302, "text/html; charset=UTF-8",
                    ("<a href=\"" + Web.esc(url) + "\">continue</a>").getBytes(StandardCharsets.UTF_8));
            r.headers.put("Location", url);
            return r;
        }

        static Reply error(int code, String message) {
            Reply r = new Reply(code, "text/plain; charset=UTF-8", (message + "\n").getBytes(StandardCharsets.UTF_8));
            r.note = message;
            return r;
        }
    }

    /** A request the server cannot read; answered with HTTP 400. */
    static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }
}
