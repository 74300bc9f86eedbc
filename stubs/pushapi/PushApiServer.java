// Stand-in for the push service's API server (RichFlyer), which can't be had. A small HTTP server
// on 127.0.0.1 that does the work that jp.co.sydatra.richflyer.api.RFApiClient asks of it:
//   POST /devices                 register a device: {"device_id": "..."}            (201)
//   PUT  /devices/{id}            update a device's data                             (200, 404)
//   POST /devices/{id}/segments   merge segments into the device's                   (200, 404)
//   GET  /devices/{id}            the device: its data and "segments"                (200, 404)
//   POST /events                  store an event log                                 (201)
//   GET  /events                  the stored events, a JSON array                    (200)
// Every request needs the header X-Service-Key with the service key it was started with (else 401).
// Run: mvn -q compile exec:java@api-server -Dexec.arguments=PORT,SERVICE_KEY
package pushapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushApiServer {
    private final HttpServer server;
    private final String serviceKey;
    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    private final List<JSONObject> events = new ArrayList<>();

    /** Port 0 takes a free port; see getPort. */
    public PushApiServer(int port, String serviceKey) throws IOException {
        this.serviceKey = serviceKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public PushApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public JSONObject device(String deviceId) {
        return devices.get(deviceId);
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        int status;
        String answer = "{}";
        try {
            JSONObject body = readBody(exchange);
            JSONObject device = path.length > 1 && path[0].equals("devices") ? devices.get(path[1]) : null;
            if (!serviceKey.equals(exchange.getRequestHeaders().getFirst("X-Service-Key"))) {
                status = 401;
            } else if (method.equals("POST") && path.length == 1 && path[0].equals("devices")) {
                String deviceId = UUID.randomUUID().toString();
                devices.put(deviceId, body.put("segments", new JSONObject()));
                status = 201;
                answer = new JSONObject().put("device_id", deviceId).toString();
            } else if (path.length > 1 && path[0].equals("devices") && device == null) {
                status = 404;
            } else if (method.equals("PUT") && path.length == 2 && path[0].equals("devices")) {
                devices.put(path[1], body.put("segments", device.getJSONObject("segments")));
                status = 200;
            } else if (method.equals("POST") && path.length == 3 && path[2].equals("segments")) {
                JSONObject segments = device.getJSONObject("segments");
                for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    segments.put(key, body.get(key));
                }
                status = 200;
            } else if (method.equals("GET") && path.length == 2 && path[0].equals("devices")) {
                status = 200;
                answer = device.toString();
            } else if (method.equals("POST") && path.length == 1 && path[0].equals("events")) {
                synchronized (this) {
                    events.add(body);
                }
                status = 201;
            } else if (method.equals("GET") && path.length == 1 && path[0].equals("events")) {
                status = 200;
                answer = new JSONArray(events()).toString();
            } else {
                status = 404;
            }
        } catch (JSONException e) {
            status = 400;
            answer = JSONObject.quote(e.getMessage());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    public static void main(String[] args) throws IOException {
        PushApiServer server = new PushApiServer(Integer.parseInt(args[0]), args[1]).start();
        System.out.println("push API stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }
}
