/*
 * Stand-in for AMap's reverse-geocode web service (a small working replacement). It is an HTTP
 * proxy on 127.0.0.1 that the JVM's proxy settings point the search SDK at: plain requests and
 * CONNECT tunnels (ended with a local certificate for *.amap.com that the run trusts) alike.
 * POST /v3/geocode/regeo (form fields location=lon,lat and radius) is answered in the web
 * service's JSON from the nearest place within the radius in the places file
 * (stubs/data/geocode-places.json); any other path gets the service's "invalid request" answer.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Answers reverse-geocode requests on a local port, reached directly or through a CONNECT tunnel
 * that it ends with its own TLS certificate, serving one request per connection from the places
 * file.
 */
public class GeocodeServer {
    private final ServerSocket serverSocket;
    private final SSLContext tls;
    private final JSONArray places;

    /**
     * @param keystore PKCS12 keystore with the *.amap.com certificate (built by the Maven build)
     */
    public GeocodeServer(String placesFile, String keystore, String password) throws Exception {
        places = JSON.parseArray(new String(Files.readAllBytes(Paths.get(placesFile)), StandardCharsets.UTF_8));
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "geocode-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket closing = socket) {
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            Map<String, String> headers = readHeaders(in);
            if (requestLine.startsWith("CONNECT ")) {
                String host = requestLine.split(" ")[1].split(":")[0];
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, socket.getPort(), true);
                tunnel.setUseClientMode(false);
                in = tunnel.getInputStream();
                requestLine = readLine(in);
                headers = readHeaders(in);
                answer(requestLine, headers, in, tunnel.getOutputStream());
                tunnel.close();
            } else {
                answer(requestLine, headers, in, socket.getOutputStream());
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    private void answer(String requestLine, Map<String, String> headers, InputStream in, OutputStream out) throws IOException {
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        for (int read = 0; read < body.length; ) {
            read += in.read(body, read, body.length - read);
        }
        String target = requestLine.split(" ")[1];
        Map<String, String> fields = form(new String(body, StandardCharsets.UTF_8));
        if (target.contains("?")) {
            fields.putAll(form(target.substring(target.indexOf('?') + 1)));
        }
        // Unlike the real web service, which refuses a request without a valid key parameter, this
        // stub never reads a key field and answers any regeo target that carries a location.
        String json = target.contains("/v3/geocode/regeo") && fields.containsKey("location")
                ? regeo(fields.get("location"), fields.get("radius"))
                : "{\"status\":\"0\",\"info\":\"INVALID_REQUEST\",\"infocode\":\"20003\"}";
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json;charset=UTF-8\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    /**
     * The nearest place within radius metres (1000 when absent) of "lon,lat"; a point with none
     * gets a success with empty address fields.
     */
    String regeo(String location, String radius) {
        String[] lonLat = location.split(",");
        double lon = Double.parseDouble(lonLat[0]);
        double lat = Double.parseDouble(lonLat[1]);
        double limit = radius == null || radius.isEmpty() ? 1000 : Double.parseDouble(radius);
        JSONObject nearest = null;
        double nearestDistance = limit;
        for (int i = 0; i < places.size(); i++) {
            JSONObject place = places.getJSONObject(i);
            double distance = distance(lat, lon, place.getDoubleValue("lat"), place.getDoubleValue("lon"));
            if (distance <= nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }
        JSONObject component = new JSONObject(true);
        JSONObject regeocode = new JSONObject(true);
        JSONObject street = new JSONObject(true);
        for (String key : new String[]{"country", "province", "city", "citycode", "district", "adcode", "township"}) {
            component.put(key, nearest == null ? "" : nearest.getString(key));
        }
        component.put("neighborhood", named(nearest == null ? "" : nearest.getString("neighborhood")));
        component.put("building", named(nearest == null ? "" : nearest.getString("building")));
        street.put("street", nearest == null ? "" : nearest.getString("street"));
        street.put("number", nearest == null ? "" : nearest.getString("number"));
        street.put("direction", nearest == null ? "" : direction(nearest.getDoubleValue("lat"), nearest.getDoubleValue("lon"), lat, lon));
        street.put("distance", nearest == null ? "" : String.format(java.util.Locale.ROOT, "%.1f", nearestDistance));
        component.put("streetNumber", street);
        regeocode.put("formatted_address", nearest == null ? "" : nearest.getString("formatted_address"));
        regeocode.put("addressComponent", component);
        regeocode.put("roads", nearest == null ? new JSONArray() : nearest.getJSONArray("roads"));
        JSONObject reply = new JSONObject(true);
        reply.put("status", "1");
        reply.put("info", "OK");
        reply.put("infocode", "10000");
        reply.put("regeocode", regeocode);
        return reply.toJSONString();
    }

    private static JSONObject named(String name) {
        JSONObject named = new JSONObject(true);
        named.put("name", name);
        named.put("type", "");
        return named;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The compass direction from the place to the point. */
    private static String direction(double fromLat, double fromLon, double toLat, double toLon) {
        String[] names = {"North", "NorthEast", "East", "SouthEast", "South", "SouthWest", "West", "NorthWest"};
        double bearing = Math.toDegrees(Math.atan2(toLon - fromLon, toLat - fromLat));
        return names[(int) Math.round(((bearing + 360) % 360) / 45) % 8];
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("US-ASCII");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }
}
