/*
 * Stand-in for object storage (a small working replacement): a local HTTP server that checks a
 * presigned PUT's access key id, expiry, security token and signature, stores the bytes under
 * /bucket/object, and serves them back on GET.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps PUT uploads in memory after checking the presigned query fields, and returns them on GET
 * without any check.
 */
public class ObjectStorageServer {
    /** Stored objects by path, "/bucket/object". */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final String accessKeyId;
    private final String accessKeySecret;
    private final String securityToken;
    private final HttpServer server;

    public ObjectStorageServer(String accessKeyId, String accessKeySecret, String securityToken) throws IOException {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] stored = objects.get(path);
            if (stored == null) {
                error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
            } else {
                BackendServer.reply(exchange, 200, stored);
            }
            return;
        }
        if (!"PUT".equals(exchange.getRequestMethod())) {
            error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed.");
            return;
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String expires = query.get("Expires");
        String token = query.get("security-token");
        if (!accessKeyId.equals(query.get("OSSAccessKeyId"))) {
            error(exchange, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
        } else if (expires == null || Long.parseLong(expires) * 1000 < System.currentTimeMillis()) {
            error(exchange, 403, "AccessDenied", "Request has expired.");
        } else if (securityToken != null && !securityToken.equals(token)) {
            error(exchange, 403, "InvalidSecurityToken", "The security token you provided is invalid.");
        } else if (!sign(exchange, expires, path, token).equals(query.get("Signature"))) {
            error(exchange, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
        } else {
            // Content-MD5 is used here only in the signature; the real service also checks it
            // against the body and refuses a mismatch, which this stub never does.
            objects.put(path, exchange.getRequestBody().readAllBytes());
            BackendServer.reply(exchange, 200, new byte[0]);
        }
    }

    private String sign(HttpExchange exchange, String expires, String path, String token) {
        String md5 = exchange.getRequestHeaders().getFirst("Content-MD5");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String resource = token == null ? path : path + "?security-token=" + token;
        // The real service also signs the canonicalized x-oss- headers, but this stub leaves them
        // out of the string to sign.
        String stringToSign = "PUT\n" + (md5 == null ? "" : md5) + "\n" + (type == null ? "" : type) + "\n" + expires + "\n" + resource;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        BackendServer.reply(exchange, status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code
                + "</Code>\n  <Message>" + message + "</Message>\n</Error>\n");
    }
}
