/*
 * A small working replacement for the app's servers, which cannot be had here: the question,
 * version and orders endpoints that CommonKt.kt names. It serves HTTPS for qbapi.quizbank.example
 * and apps.quizbank.example on this machine's loopback port 443. The app's URLs stay as written:
 * the JVM that runs the app maps both names to this machine (-Djdk.net.hosts.file) and trusts
 * the certificate that the build made for them (-Djavax.net.ssl.trustStore), see pom.xml.
 * Surefire starts it as a JUnit run listener, for the tests and for the start alike.
 *
 * - Questions: GET /api/questions/NewAttempt and /ReviseAttempt, from the bank in questions.json.
 * - Versions: GET /api/Versions/{appCode}, from the settings quizbank.curVersion and
 *   quizbank.forceVersion (system properties, read on each request).
 * - Orders: purchases are verified here, so, as a licence server does here, it refuses them all.
 * - A slow network: while the setting quizbank.hold is set, each answer waits, 5 s at most.
 */
package quizbank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class QuizServer extends RunListener {
    static final String APP_CODE = "YOUR_APP_CODE";
    static final String DELIMITER = "#0#";

    private static HttpsServer server;
    private static JsonArray bank;
    /** The questions served for each (uniqueId, attemptId), for ReviseAttempt. */
    private static final Map<String, JsonArray> attempts = new ConcurrentHashMap<>();

    /** Surefire makes its listeners before any test runner, so the server is up before Robolectric. */
    public QuizServer() throws Exception {
        start();
    }

    @Override
    public void testRunFinished(Result result) {
        server.stop(0);
    }

    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        bank = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("quizbank.bank"))),
                StandardCharsets.UTF_8)).getAsJsonArray();
        char[] password = System.getProperty("quizbank.password").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("quizbank.keys") + "/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        // Set up the JDK's TLS classes now, before Robolectric puts Conscrypt first among the
        // security providers: they cannot start on Conscrypt's EC parameters.
        tls.createSSLEngine();

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/questions/", QuizServer::questions);
        server.createContext("/api/Versions/", QuizServer::versions);
        server.createContext("/api/orders/", QuizServer::orders);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "quizbank");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    private static void questions(HttpExchange exchange) throws IOException {
        String[] fields = credentials(exchange.getRequestHeaders().getFirst("Authorization"));
        if (fields == null || !APP_CODE.equals(fields[2])) {
            send(exchange, 401, "");
            return;
        }
        String attempt = fields[1] + DELIMITER + fields[5];
        String path = exchange.getRequestURI().getPath();
        JsonArray answer;
        if (path.endsWith("/NewAttempt")) {
            int year = Integer.parseInt(fields[4]);
            answer = year > 0 ? paper(year) : modelTest(Integer.parseInt(fields[6]));
            attempts.put(attempt, answer);
        } else if (path.endsWith("/ReviseAttempt")) {
            answer = attempts.getOrDefault(attempt, new JsonArray());
        } else {
            send(exchange, 404, "");
            return;
        }
        send(exchange, 200, answer.toString());
    }

    /**
     * The seven fields of "Basic " + base64(sign#0#uniqueId#0#appCode#0#orderId#0#year#0#attemptId#0#limit),
     * or null when the header does not decode into them.
     */
    static String[] credentials(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        try {
            String[] fields = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8)
                    .split(DELIMITER, -1);
            if (fields.length != 7) {
                return null;
            }
            for (int number = 4; number < 7; number++) {
                Integer.parseInt(fields[number]);
            }
            return fields;
        } catch (IllegalArgumentException notBase64OrNumber) {
            return null;
        }
    }

    private static JsonArray paper(int year) {
        JsonArray paper = new JsonArray();
        for (JsonElement question : bank) {
            if (question.getAsJsonObject().get("year").getAsInt() == year) {
                paper.add(question);
            }
        }
        return paper;
    }

    /** A model test: limit questions drawn at random from the whole bank. */
    private static JsonArray modelTest(int limit) {
        List<JsonElement> drawn = new ArrayList<>();
        bank.forEach(drawn::add);
        Collections.shuffle(drawn);
        JsonArray test = new JsonArray();
        drawn.stream().limit(Math.max(limit, 0)).forEach(test::add);
        return test;
    }

    private static void versions(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/api/Versions/" + APP_CODE)) {
            send(exchange, 404, "");
            return;
        }
        JsonObject version = new JsonObject();
        // by default the app's own versionName, not forced
        version.addProperty("curVersion", System.getProperty("quizbank.curVersion", "1.0"));
        version.addProperty("forceVersion", Boolean.getBoolean("quizbank.forceVersion"));
        send(exchange, 200, version.toString());
    }

    /** No order is ever known or accepted: a GET finds none, a POST is refused. */
    private static void orders(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().close();
        send(exchange, "POST".equals(exchange.getRequestMethod()) ? 403 : 404, "");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        for (int waits = 0; waits < 500 && System.getProperty("quizbank.hold") != null; waits++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException stopped) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
