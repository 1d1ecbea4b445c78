// Stand-in for the content server (m.iyuba.cn), which cannot be had here: see the class comment.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the content server (m.iyuba.cn), which cannot be had here. stubs/hosts points its
 * name at 127.0.0.1, where this answers on port 80 from the files under stubs/data:
 * <pre>
 * /ncet/getCetTestList.jsp?level=L                        data/L/list.json
 * /ncet/getCetTestDetailNew.jsp?level=L&section=S&id=I    data/L/I/S.json
 * /ncet/coverImg/NAME                                    data/coverImg/NAME
 * </pre>
 * Any other request, or one for a file that is not there, gets 404.
 */
public class ContentServer {
    static final Path DATA = Paths.get("stubs", "data").toAbsolutePath().normalize();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            return; // another class loader of this JVM serves already
        }
        server.createContext("/ncet/", ContentServer::answer);
        server.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String file;
        if (path.equals("/ncet/getCetTestList.jsp")) {
            file = query.get("level") + "/list.json";
        } else if (path.equals("/ncet/getCetTestDetailNew.jsp")) {
            file = query.get("level") + "/" + query.get("id") + "/" + query.get("section") + ".json";
        } else {
            file = path.startsWith("/ncet/coverImg/") ? path.substring("/ncet/".length()) : "";
        }
        Path found = DATA.resolve(file).normalize();
        if (!found.startsWith(DATA) || !Files.isRegularFile(found)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(found);
        exchange.getResponseHeaders().set("Content-Type", file.endsWith(".json") ? "application/json; charset=utf-8" : "image/png");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
