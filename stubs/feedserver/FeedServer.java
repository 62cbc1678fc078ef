// Stand-in for the station's feed server: a small JDK HTTP server on 127.0.0.1 that serves the
// files of a data folder (default stubs/feedserver/data): the configuration document, the landing
// feed (landing.json) and every image and page the feed names. GET and HEAD; a missing file
// answers 404. The port varies (0 picks a free one), so in served text files (.json, .html, .css,
// .m3u8, .txt) every "{base}" is replaced by this server's own http://127.0.0.1:PORT; the data
// files name their URLs as {base}/path. Images and other files go out byte for byte.
// Run alone: java feedserver.FeedServer [port [dataFolder]] (port 8080 by default).
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FeedServer {

    public static final String BASE_PLACEHOLDER = "{base}";
    public static final String DEFAULT_DATA_FOLDER = "stubs/feedserver/data";

    private final File mDataDir;
    private HttpServer mServer;

    /**
     * Serves DEFAULT_DATA_FOLDER, relative to the working directory (the project's root).
     */
    public FeedServer() {
        this(new File(DEFAULT_DATA_FOLDER));
    }

    public FeedServer(File dataDir) {
        mDataDir = dataDir;
    }

    /**
     * Starts on the given loopback port (0: any free one).
     */
    public FeedServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        mServer.start();
        return this;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * What "{base}" stands for in the served files, e.g. the landing feed is getBaseUrl() + "/landing.json".
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        File file = new File(mDataDir, path).getCanonicalFile();
        int code;
        byte[] body;
        String type = "text/plain; charset=utf-8";
        if (!method.equals("GET") && !method.equals("HEAD")) {
            code = 405;
            body = "method not allowed".getBytes(StandardCharsets.UTF_8);
        } else if (!file.getPath().startsWith(mDataDir.getCanonicalPath() + File.separator) || !file.isFile()) {
            code = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        } else {
            code = 200;
            body = Files.readAllBytes(file.toPath());
            type = contentType(file.getName());
            if (type.startsWith("text/") || type.startsWith("application/json")
                    || type.startsWith("application/vnd.apple.mpegurl")) {
                body = new String(body, StandardCharsets.UTF_8).replace(BASE_PLACEHOLDER, getBaseUrl())
                        .getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (method.equals("HEAD")) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            exchange.sendResponseHeaders(code, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        if (lower.endsWith(".html")) return "text/html; charset=utf-8";
        if (lower.endsWith(".css")) return "text/css; charset=utf-8";
        if (lower.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (lower.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : DEFAULT_DATA_FOLDER);
        FeedServer server = new FeedServer(dataDir).start(port);
        System.out.println("Feed server on " + server.getBaseUrl() + " serving " + dataDir.getAbsolutePath());
    }
}
