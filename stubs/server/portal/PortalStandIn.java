// Stand-in for the video portal's servers (videoportal.example and videoapp.example), which can't
// be had here: a small HTTPS server on 127.0.0.1:443 with a self-signed certificate for both names.
// GET / answers a home page; the subscription service counts a user's new videos from users.tsv and
// videos.tsv; both update paths answer update.json; anything else is 404. The data files are read
// from the folder given as the first argument (stubs/portal by default) on each request.
// Run alone: java -Dportal.keystore=target/portal.p12 stubs/server/portal/PortalStandIn.java [folder]
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalStandIn {

    public static void main(String[] args) throws Exception {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/portal"));
        System.out.println("Portal stand-in listening on https://127.0.0.1:443");
    }

    /** Starts the server; the key comes from the PKCS12 file named by -Dportal.keystore. */
    public static HttpsServer start(Path data) throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("portal.keystorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("portal.keystore", "target/portal.p12")))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try {
                answer(exchange, data);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "");
        } else if (path.equals("/")) {
            send(exchange, 200, "text/html", "<html><body><h1>Video portal</h1></body></html>");
        } else if (path.equals("/beem-api/app/android/service")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String answer = "subscription".equals(query.get("service")) ? newVideos(data, query.get("uid")) : "NULL";
            send(exchange, 200, "text/plain", answer);
        } else if (path.equals("/beem-api/app/android/update") || path.equals("/api/app/android/update")) {
            send(exchange, 200, "application/json", new String(Files.readAllBytes(data.resolve("update.json")), StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    /** "NULL" for an unknown uid, else how many videos of the user's channels came after the user last looked. */
    static String newVideos(Path data, String uid) throws IOException {
        for (String user : Files.readAllLines(data.resolve("users.tsv"), StandardCharsets.UTF_8)) {
            String[] fields = user.split("\t");
            if (fields.length < 3 || !fields[0].equals(uid)) {
                continue;
            }
            List<String> channels = Arrays.asList(fields[1].split(","));
            long lastSeen = Long.parseLong(fields[2]);
            long count = Files.readAllLines(data.resolve("videos.tsv"), StandardCharsets.UTF_8).stream()
                    .map(video -> video.split("\t"))
                    .filter(video -> video.length >= 3 && channels.contains(video[0]) && Long.parseLong(video[2]) > lastSeen)
                    .count();
            return String.valueOf(count);
        }
        return "NULL";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
