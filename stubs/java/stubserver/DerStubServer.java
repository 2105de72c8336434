package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the department's REST server (SGMICM/rs), which can't be had here. A small HTTP
 * server on this machine that answers the app's REST calls and its mainframe transactions
 * (MF/Send/...) from the data files in stubs/data/stubserver/ and keeps what the app files
 * (protocols, uploads). The app is pointed at it by the system property "der.server" (see
 * README). Each subject registers its routes through a Routes class of its own.
 */
public class DerStubServer {

    public static final String BASE = "/SGMICM/rs/";

    /** A REST route: answers one request whose path starts with the route's prefix. */
    public interface Rest {
        Reply answer(Request request) throws IOException;
    }

    /** A mainframe transaction: answers the body after the fixed header, or throws MfError. */
    public interface Transaction {
        String answer(String message);
    }

    /** The reply of a mainframe transaction that failed: code (4) and message. */
    public static class MfError extends RuntimeException {
        final String code;

        public MfError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class Request {
        public final String method;
        /** The path after BASE, decoded, split on '/'. */
        public final List<String> segments;
        public final String body;

        Request(String method, List<String> segments, String body) {
            this.method = method;
            this.segments = segments;
            this.body = body;
        }

        /** The value after the segment of the given name, or null: ".../Placa/ABC1234/..." */
        public String param(String name) {
            for (int i = 0; i + 1 < segments.size(); i++) {
                if (segments.get(i).equals(name)) {
                    return segments.get(i + 1);
                }
            }
            return null;
        }
    }

    public static class Reply {
        final int status;
        final String contentType;
        final String body;

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json", GSON.toJson(value));
        }

        /** A 4xx reply whose JSON carries the message, as the client's error path reads it. */
        public static Reply notFound(String message) {
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            return new Reply(404, "application/json", GSON.toJson(o));
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain", text);
        }
    }

    public static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Map<String, Rest> rest = new LinkedHashMap<>();
    private final Map<String, Transaction> mainframe = new LinkedHashMap<>();
    /** Uploads received, by protocol: the JSON bodies of the CMExt adicionar calls. */
    public final Map<String, List<String>> uploads = new LinkedHashMap<>();
    /** Mainframe messages received, by transaction, for whoever wants to see what arrived. */
    public final Map<String, List<String>> received = new LinkedHashMap<>();
    private int nextProtocol = 1;

    public DerStubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(BASE, this::handle);
        new MultasRoutes(this);
        new RecursosRoutes(this);
        new DefesaRoutes(this);
        new IndicacaoRoutes(this);
        new PaeRoutes(this);
    }

    /** Starts a server on a free port of this machine. */
    public static DerStubServer start() throws IOException {
        DerStubServer server = new DerStubServer(0);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL the app is to be pointed at. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
    }

    public void rest(String prefix, Rest route) {
        rest.put(prefix, route);
    }

    public void transaction(String code, Transaction transaction) {
        mainframe.put(code, transaction);
    }

    /** Reads a data file of stubs/data/stubserver/. */
    public static JsonObject data(String name) {
        InputStream in = DerStubServer.class.getResourceAsStream("/stubserver/" + name);
        return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
    }

    /** The next protocol number of this server's run. */
    public synchronized int newProtocol() {
        return nextProtocol++;
    }

    public static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Left-aligned, cut or padded with spaces to width. */
    public static String pad(String value, int width) {
        String s = value == null ? "" : value;
        return s.length() >= width ? s.substring(0, width) : String.format("%-" + width + "s", s);
    }

    /** A string member of a data or request record, "" when the record or the member is absent. */
    public static String str(JsonElement record, String name) {
        JsonElement value = record == null ? null : record.getAsJsonObject().get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * The mainframe's AIT, 10 wide: a space after the first two characters when the third is a
     * digit, as the app sends it ("1E1234567" gives "1E 1234567").
     */
    public static String mfAit(String ait) {
        boolean spaced = ait.length() == 9 && Character.isDigit(ait.charAt(2));
        return pad(spaced ? ait.substring(0, 2) + " " + ait.substring(2) : ait, 10);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            URI uri = exchange.getRequestURI();
            String path = uri.getPath().substring(BASE.length());
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (auth == null || !auth.startsWith("Basic ")) {
                reply = new Reply(401, "text/plain", "Unauthorized");
            } else if (path.startsWith("MF/Send/")) {
                reply = mainframe(path.substring("MF/Send/".length()));
            } else {
                reply = route(new Request(exchange.getRequestMethod(), List.of(path.split("/")), body));
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType + ";charset=UTF-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(Request request) throws IOException {
        String path = String.join("/", request.segments);
        String best = null;
        for (String prefix : rest.keySet()) {
            if ((path.equals(prefix) || path.startsWith(prefix + "/")) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? Reply.notFound("Recurso não encontrado: " + path) : rest.get(best).answer(request);
    }

    /**
     * "TRAN      USER......message": 4 characters of transaction, 6 spaces, 10 of user, then the
     * message (and, for some, the user again). Replies {"response": text}, text being the return
     * code (2), transaction (4), ip (6), user (10), date yyyyMMdd (8), time HHmmss (6) and the
     * body; on error the return code is followed by the error code (4) and the message (73).
     */
    private Reply mainframe(String command) {
        String code = command.substring(0, 4);
        String user = pad(command.length() >= 20 ? command.substring(10, 20) : "", 10);
        String message = command.length() > 20 ? command.substring(20) : "";
        received.computeIfAbsent(code, k -> new ArrayList<>()).add(message);
        Transaction transaction = mainframe.get(code);
        String text;
        try {
            if (transaction == null) {
                throw new MfError("9999", "TRANSACAO INEXISTENTE");
            }
            text = "00" + code + pad("127001", 6) + user + now("yyyyMMdd") + now("HHmmss") + transaction.answer(message);
        } catch (MfError e) {
            text = "01" + pad(e.code, 4) + pad(e.getMessage(), 73);
        }
        JsonObject o = new JsonObject();
        o.addProperty("response", text);
        return Reply.json(o);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
