// Stand-in for the school's server (school-sync.example) that GradeUploadTask and BehaviorUploadTask
// post to: an HTTPS server on this machine (a hosts file points the name at 127.0.0.1; its certificate
// for that name is the JVM's key and trust store, made by the build). It keeps each
// posted row (form fields, decoded in the charset the request names, ISO-8859-9 by default) and
// answers {"sonuc":1} once the row is stored, {"sonuc":0} when a required field is missing.
package example.school_sync;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class SchoolServer {
    private static final Map<String, String[]> REQUIRED = new HashMap<>();
    static {
        REQUIRED.put("/bakiver/esitlenot.php", new String[]{"ogrenciid", "dersadi", "puanturu", "puan"});
        REQUIRED.put("/bakiver/esitlekayit.php", new String[]{"islem", "kayitcid", "ogrenciid", "davranisadi", "kayittarihi"});
    }

    private final Map<String, List<Map<String, String>>> rows = new HashMap<>();
    private final HttpsServer server;

    /** Listens on the loopback address at this port (the code's URLs use port 443). */
    public SchoolServer(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/bakiver/", this::handle);
        server.start();
    }

    /** The rows stored from posts to this path. */
    public synchronized List<Map<String, String>> rows(String path) {
        return new ArrayList<>(rows.getOrDefault(path, Collections.emptyList()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] required = REQUIRED.get(path);
        if (required == null || !"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
            exchange.close();
            return;
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String charset = type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "ISO-8859-9";
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> row = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            row.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
                    eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), charset));
        }
        int sonuc = 1;
        for (String field : required) {
            if (row.get(field) == null || row.get(field).isEmpty()) sonuc = 0;
        }
        if (sonuc == 1) {
            synchronized (this) {
                rows.computeIfAbsent(path, p -> new ArrayList<>()).add(row);
            }
        }
        byte[] answer = ("{\"sonuc\":" + sonuc + "}").getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
