// Stand-in for the SDK's backend (the edge and ad event servers, which can't be had here): a small
// HTTPS server on 127.0.0.1:443 for the product's host names, which the JVM's hosts file points at
// this machine. It checks session init signatures with the secret it holds for each media id, issues
// session keys, answers other calls only with a key it issued (else 401), and keeps every request it
// received so a caller can read it back. Its key and certificate come from the build (stub.keystore).
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStub {
    /** One request as received: path, headers (names in lower case), form fields and the answer's code. */
    public static final class Exchange {
        public final String path;
        public final Map<String, String> headers;
        public final Map<String, String> form;
        public final int code;

        Exchange(String path, Map<String, String> headers, Map<String, String> form, int code) {
            this.path = path;
            this.headers = headers;
            this.form = form;
            this.code = code;
        }
    }

    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final Map<String, Integer> offerwallVersions = new ConcurrentHashMap<>();
    private final Map<String, String> units = new ConcurrentHashMap<>();
    private final Set<String> keys = ConcurrentHashMap.newKeySet();
    private final Set<String> transactions = ConcurrentHashMap.newKeySet();
    private final List<Exchange> received = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();
    private HttpsServer server;

    public void addMedia(String mediaId, String secret, int offerwallVersion) {
        secrets.put(mediaId, secret);
        offerwallVersions.put(mediaId, offerwallVersion);
    }

    /** A rewarded unit it serves, with the unit its ad event grants. */
    public void addUnit(String unitId, String rvUnitId) {
        units.put(unitId, rvUnitId);
    }

    /** Ends every session: later calls with an old key get 401. */
    public void expireSessions() {
        keys.clear();
    }

    public List<Exchange> received(String path) {
        return received.stream().filter(e -> e.path.equals(path)).collect(Collectors.toList());
    }

    public synchronized void start() throws Exception {
        char[] password = System.getProperty("stub.keystore.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
        Map<String, String> form = new HashMap<>();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject answer = new JsonObject();
        int code = 200;
        String auth = headers.getOrDefault("authorization", "");
        if (path.equals("/v1/session/init")) {
            code = initSession(form, answer);
        } else if (!auth.startsWith("Bearer ") || !keys.contains(auth.substring(7))) {
            code = 401;
        } else if (path.equals("/v1/reward")) {
            code = transactions.add(form.get("sdkTransactionId")) ? 200 : 409;
        } else if (path.equals("/v1/unit/load")) {
            code = units.containsKey(form.get("unitId")) ? 200 : 404;
        } else if (path.equals("/v1/roulette/validation")) {
            validateAdEvent(gson.fromJson(form.get("request"), JsonObject.class), headers.get("host"), answer);
        } else if (!path.startsWith("/v1/report")) {
            code = 404;
        }
        received.add(new Exchange(path, headers, form, code));
        byte[] body = answer.size() == 0 ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private int initSession(Map<String, String> form, JsonObject answer) {
        String mediaId = form.get("mediaId");
        String secret = secrets.get(mediaId);
        String text = mediaId + ":" + form.get("udid") + ":" + form.get("adid") + ":" + form.get("timestamp");
        if (secret == null || !MessageDigest.isEqual(hmac(secret, text), String.valueOf(form.get("signature")).getBytes(StandardCharsets.UTF_8))) {
            return 403;
        }
        String key = UUID.randomUUID().toString();
        keys.add(key);
        answer.addProperty("sessionKey", key);
        answer.addProperty("useVideo", true);
        answer.addProperty("useRi", false);
        answer.addProperty("offerwallVersion", offerwallVersions.get(mediaId));
        answer.addProperty("flag", 0);
        answer.addProperty("childMedia", false);
        return 200;
    }

    private void validateAdEvent(JsonObject request, String host, JsonObject answer) {
        String rvUnitId = units.get(request.get("unitId").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("valid", rvUnitId != null);
        if (rvUnitId != null) {
            String sessionId = UUID.randomUUID().toString();
            data.addProperty("sessionId", sessionId);
            data.addProperty("rvUnitId", rvUnitId);
            data.addProperty("landingUrl", "https://" + host + "/v1/roulette/landing/" + sessionId);
        }
        answer.addProperty("resultCode", 200);
        answer.add("data", data);
    }

    private static byte[] hmac(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encode(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
