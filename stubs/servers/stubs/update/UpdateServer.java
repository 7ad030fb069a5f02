/*
 * Stand-in for the app's update host (the outside server behind ApiController.getCheckUpdatesUrl
 * and DownloadAPKWorker), for tests and local runs: plain HTTP on 127.0.0.1. It offers the
 * version and the file it is given:
 * - POST .../CheckUpdates (or .../checkUpdates) with any JSON body answers
 *   {"Code":200,"Version":"<version>","FileName":"<file name>"};
 * - GET or POST /assets/downloads/<file name> answers the file's bytes (Content-Length set),
 *   any other name 404.
 * Point the app at it with the system property wynote.api.url=baseUrl() (see ApiController).
 * On its own: java stubs.update.UpdateServer <port> <version> <file>.
 */
package stubs.update;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import stubs.HttpStub;

public class UpdateServer extends HttpStub implements AutoCloseable {
    private final String version;
    private final String fileName;
    private final byte[] file;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private UpdateServer(String version, String fileName, byte[] file) {
        this.version = version;
        this.fileName = fileName;
        this.file = file;
    }

    /** Starts on a free port of 127.0.0.1. */
    public static UpdateServer start(String version, String fileName, byte[] file) throws IOException {
        UpdateServer s = new UpdateServer(version, fileName, file);
        s.listen(0, "/", s::handle);
        return s;
    }

    /** Each request as "METHOD path body", in order. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    @Override
    public void close() {
        stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        received.add(exchange.getRequestMethod() + " " + path + " " + body(exchange));
        if (path.toLowerCase().endsWith("/checkupdates")) {
            String answer = "{\"Code\":200,\"Version\":" + JSONObject.quote(version)
                    + ",\"FileName\":" + JSONObject.quote(fileName) + "}";
            json(exchange, 200, answer);
        } else if (path.equals("/assets/downloads/" + fileName)) {
            reply(exchange, 200, "application/vnd.android.package-archive", file);
        } else {
            reply(exchange, 404, null, new byte[0]);
        }
    }

    public static void main(String[] args) throws IOException {
        UpdateServer s = new UpdateServer(args[1], Paths.get(args[2]).getFileName().toString(), Files.readAllBytes(Paths.get(args[2])));
        s.listen(Integer.parseInt(args[0]), "/", s::handle);
        System.out.println("Update server on " + s.baseUrl() + ", version " + args[1]);
    }
}
