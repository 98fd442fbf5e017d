/*
 * Stand-in for the verification backend (a plain stand-in: the real service does the OCR and the
 * face comparison). A local HTTP server that checks each form POST's signature and Timestamp as
 * RPCImpl makes them, and answers each Action from the answers given to it at start.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
    private static final long MAX_SKEW_MS = 15 * 60 * 1000;

    /** Every request that passed the checks, as its form fields. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final Map<String, List<String>> answers = new ConcurrentHashMap<>();
    private final String appSecret;
    private final HttpServer server;

    public BackendServer(String appSecret) throws IOException {
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The bodies for an action, one per call in order; the last one repeats. */
    public BackendServer answer(String action, String... bodies) {
        answers.put(action, new ArrayList<>(Arrays.asList(bodies)));
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String signature = params.remove("Signature");
        if (signature == null || !signature.equals(sign(params))) {
            reply(exchange, 400, "{\"Code\":\"SignatureDoesNotMatch\",\"Message\":\"The request signature does not conform.\"}");
            return;
        }
        if (!fresh(params.get("Timestamp"))) {
            reply(exchange, 400, "{\"Code\":\"InvalidTimeStamp.Expired\",\"Message\":\"Specified time stamp or date value is expired.\"}");
            return;
        }
        requests.add(params);
        List<String> bodies = answers.get(String.valueOf(params.get("Action")));
        if (bodies == null || bodies.isEmpty()) {
            reply(exchange, 404, "{\"Code\":\"InvalidAction.NotFound\",\"Message\":\"Specified api is not found.\"}");
            return;
        }
        reply(exchange, 200, bodies.size() > 1 ? bodies.remove(0) : bodies.get(0));
    }

    private boolean fresh(String timestamp) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return Math.abs(System.currentTimeMillis() - format.parse(timestamp).getTime()) <= MAX_SKEW_MS;
        } catch (Exception e) {
            return false;
        }
    }

    /** HMAC-SHA1, keyed with the app secret and "&", of POST&%2F&(the sorted, encoded fields). */
    private String sign(Map<String, String> sortedParams) {
        try {
            StringBuilder canonical = new StringBuilder();
            for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
                if (canonical.length() > 0) {
                    canonical.append('&');
                }
                canonical.append(percent(entry.getKey())).append('=').append(percent(entry.getValue()));
            }
            String stringToSign = "POST&" + percent("/") + "&" + percent(canonical.toString());
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((appSecret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    private static String percent(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
