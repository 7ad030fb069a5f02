package stubs.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the app's update host (the outside server behind ApiController.getCheckUpdatesUrl
 * and DownloadAPKWorker), for tests and local runs: plain HTTP on 127.0.0.1. It offers the
 * version and the file it is given:
 * - POST .../CheckUpdates (or .../checkUpdates) with any JSON body answers
 *   {"Code":200,"Version":"&lt;version&gt;","FileName":"&lt;file name&gt;"};
 * - GET or POST /assets/downloads/&lt;file name&gt; answers the file's bytes (Content-Length set),
 *   any other name 404.
 * Point the app at it with the system property wynote.api.url=baseUrl() (see ApiController).
 * On its own: java stubs.update.UpdateServer &lt;port&gt; &lt;version&gt; &lt;file&gt;.
 */
public class UpdateServer implements AutoCloseable {
    private final String version;
    private final String fileName;
    private final byte[] file;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public UpdateServer(String version, String fileName, byte[] file) {
        this.version = version;
        this.fileName = fileName;
        this.file = file;
    }

    /** Starts on a free port of 127.0.0.1. */
    public static UpdateServer start(String version, String fileName, byte[] file) throws IOException {
        UpdateServer s = new UpdateServer(version, fileName, file);
        s.listen(0);
        return s;
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** e.g. http://127.0.0.1:40123 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Each request as "METHOD path body", in order. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        received.add(exchange.getRequestMethod() + " " + path + " " + body);
        if (path.toLowerCase().endsWith("/checkupdates")) {
            String answer = "{\"Code\":200,\"Version\":" + JSONObject.quote(version)
                    + ",\"FileName\":" + JSONObject.quote(fileName) + "}";
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/assets/downloads/" + fileName)) {
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            send(exchange, 200, file);
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        UpdateServer s = new UpdateServer(args[1], Paths.get(args[2]).getFileName().toString(), Files.readAllBytes(Paths.get(args[2])));
        s.listen(Integer.parseInt(args[0]));
        System.out.println("Update server on " + s.baseUrl() + ", version " + args[1]);
    }
}
