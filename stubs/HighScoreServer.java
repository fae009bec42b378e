// Stand-in for the game's high-score server (CodeBase + "hs2.php"), which cannot be had here. A
// small HTTP server on 127.0.0.1 that keeps each name's best score per game and level in memory.
// Start it with the port on the command line; the game reaches it through Java's proxy settings:
//   java -cp target/classes HighScoreServer 8099
//   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8099 -cp target/classes neptune

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HighScoreServer {

    // "game|level" to name to best score
    private final Map<String, Map<String, Integer>> tables = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HighScoreServer()::handle);
        server.start();
        System.out.println("High-score server on 127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * hs2.php?g=GAME&l=LEVEL&u=NAME&s=SCORE records a score; hs2.php?g=GAME&l=LEVEL lists the
     * table, one "position|score|name" line per name, best first.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        if (!exchange.getRequestURI().getPath().endsWith("/hs2.php") || !query.containsKey("g") || !query.containsKey("l")) {
            reply(exchange, 404, "");
            return;
        }
        Map<String, Integer> table = tables.computeIfAbsent(query.get("g") + "|" + query.get("l"), k -> new ConcurrentHashMap<>());
        StringBuilder body = new StringBuilder();
        if (query.containsKey("u") && query.containsKey("s")) {
            String name = query.get("u").trim();
            int score;
            try {
                score = Integer.parseInt(query.get("s").trim());
            } catch (NumberFormatException e) {
                reply(exchange, 400, "bad score\n");
                return;
            }
            if (!name.isEmpty()) {
                table.merge(name, score, Math::max);
            }
            body.append("ok\n");
        } else {
            List<Map.Entry<String, Integer>> entries = new ArrayList<>(table.entrySet());
            entries.sort(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
            int position = 1;
            for (Map.Entry<String, Integer> entry : entries) {
                body.append(position++).append('|').append(entry.getValue()).append('|').append(entry.getKey()).append('\n');
            }
        }
        reply(exchange, 200, body.toString());
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
