/*
 * Stand-in for the app's servers (the fixed https host names in the code, *.example and a few others): a small
 * working backend on this machine. build/backend.sh maps those names to one loopback address (jdk.net.hosts.file)
 * and makes a certificate for them; this serves HTTP on port 80 and HTTPS on port 443 there. Each part registers
 * the endpoints its jobs call with route(); they keep their own state. A request nothing answers gets 404.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** Answers one request: a String (sent as JSON unless it starts with '<') or a byte[]; null means 404. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method, host, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> cookies = new LinkedHashMap<>();
        public final byte[] body;
        public final HttpExchange exchange;

        Request(HttpExchange exchange) throws Exception {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            path = exchange.getRequestURI().getPath();
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";\\s*")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) cookies.put(c.substring(0, eq), c.substring(eq + 1));
                }
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public void setCookie(String name, String value) {
            exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
        }
    }

    private static final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private static boolean started;

    private Backend() {
    }

    /** Registers a handler for "host/path" (exact path) or "host/path/*" (the path and below). */
    public static void route(String hostAndPath, Handler handler) {
        routes.put(hostAndPath, handler);
    }

    /** Starts the backend once, on the address and with the key that build/backend.sh made beside the hosts file. */
    public static synchronized void start() throws Exception {
        if (started) return;
        // each part's endpoints: one register() call a module of stubs/server
        Account.register();
        Start.register();
        Monitor.register();
        Score.register();
        Scribe.register();
        OaidCert.register();
        ServiceConfig.register();
        Bookstore.register();
        News.register();
        Approval.register();
        Course.register();
        Note.register();
        MobileCore.register();
        Group.register();
        Contacts.register();
        Cloud.register();
        Bookmarks.register();
        CourseInvite.register();
        Chat.register();
        Sign.register();
        Todo.register();
        Shelf.register();
        NoteShelf.register();
        Notice.register();
        Attendance.register();
        Newspaper.register();
        Audiobook.register();
        HomeConfig.register();
        RecentRecord.register();
        ReportBans.register();
        Pay.register();
        EditorCard.register();
        Conference.register();
        ClassroomScreen.register();
        CastReceiver.register();
        Seat.register();
        Live.register();
        Watermark.register();
        RkCourse.register();
        TextScan.register();
        RobotAnswers.register();
        ClassCast.register();
        AppMarket.register();
        Video.register();
        WorkLog.register();
        TeachPlan.register();
        GroupTask.register();
        TeacherComputer.register();
        UsageLog.register();
        SpeedClass.register();
        SpecialChapters.register();
        Timetable.register();
        MicroCourse.register();
        Path hosts = Path.of(System.getProperty("jdk.net.hosts.file"));
        InetAddress ip = InetAddress.getByName(Files.readString(hosts.resolveSibling("ip")).trim());
        HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] pass = "backend".toCharArray();
        try (FileInputStream in = new FileInputStream(hosts.resolveSibling("server.p12").toFile())) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // the JDK's TLS tables are made now, before a test host (Robolectric) puts its own provider first
        ssl.createSSLEngine();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", Backend::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        started = true;
    }

    private static Handler find(String host, String path) {
        Handler h = routes.get(host + path);
        for (String p = path; h == null && !p.isEmpty(); p = p.substring(0, Math.max(p.lastIndexOf('/'), 0))) {
            h = routes.get(host + p + "/*");
        }
        return h;
    }

    private static void serve(HttpExchange exchange) {
        try {
            Request request = new Request(exchange);
            Handler handler = find(request.host, request.path);
            Object answer = handler == null ? null : handler.handle(request);
            byte[] bytes;
            if (answer instanceof byte[]) {
                bytes = (byte[]) answer;
            } else {
                bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
                if (answer != null) {
                    exchange.getResponseHeaders().set("Content-Type", answer.toString().startsWith("<")
                            ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
                }
            }
            // a HEAD request (a download's check) gets the headers alone
            boolean head = "HEAD".equals(request.method);
            if (head && bytes.length > 0) exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 || head ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!head) out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }
}
