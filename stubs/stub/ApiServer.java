/*
 * Stand-in for the app's web API (G.API_URL), which can't be had here: a small HTTPS server on
 * 127.0.0.1:443 that reads its users and their pages from stubs/users.json and computes each
 * sign-in answer from the request; it also serves each page's avatar as a solid PNG.
 * stubs/hosts points the API's host name at this machine; the key is made by keytool at build
 * time and is the one the tests trust (javax.net.ssl.trustStore).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {
    private static HttpsServer server;

    /**
     * Starts the server once; later calls find it running. Call it from inside a test, where
     * Robolectric's TLS provider (Conscrypt) is already installed and so serves this server too.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore key = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            key.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(key, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/mobile", ApiServer::signIn);
        server.createContext("/avatar/", ApiServer::avatar);
        server.start();
    }

    private static void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
        }
        try {
            JSONObject answer = answer(form.get("email"), form.get("password"), exchange.getRequestHeaders().getFirst("Host"));
            send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private static JSONObject answer(String email, String password, String host) throws IOException, JSONException {
        JSONArray users = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs", "users.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (!user.getString("email").equalsIgnoreCase(String.valueOf(email))) {
                continue;
            }
            if (user.getBoolean("blocked")) {
                return new JSONObject().put("auth", "block");
            }
            if (!user.getString("password").equals(password)) {
                return new JSONObject().put("auth", "false");
            }
            JSONArray pages = user.getJSONArray("pages");
            for (int p = 0; p < pages.length(); p++) {
                JSONObject page = pages.getJSONObject(p);
                page.put("imageUrl", "https://" + host + "/avatar/" + page.getString("slug") + ".png");
            }
            return new JSONObject().put("auth", "true").put("path", user.getString("path")).put("pages", pages);
        }
        return new JSONObject().put("auth", "null");
    }

    /** A square of one colour, taken from the requested name. */
    private static void avatar(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int colour = path.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
