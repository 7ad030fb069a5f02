/*
 * Each getInstance call builds a new HttpRequestMaker that holds only an optional LogDebug, so
 * instances share no state. makeJPostRequest hands off to makeJRequest, which opens the
 * connection, sets timeouts and headers, sends the body, reads the reply through read, and returns
 * an HttpResponse. Logging goes through write and writeException, which do nothing when no logger
 * was given.
 */
package it.brasabex.library.network;

import it.brasabex.utilslibrary.interfaces.LogDebug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP requests with a JSON body. The answer is an HttpResponse with the HTTP status, the body as
 * text (getResponse) and, when the body is a JSON object, that object (getJsonObject); the message
 * stays null. A request that gets no answer returns -1 with the error as message.
 */
public class HttpRequestMaker {
    /**
     * In milliseconds; it applies to connecting and, separately, to each wait for data, so a whole
     * request can take longer than 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    private final LogDebug logDebug;

    private HttpRequestMaker(LogDebug logDebug) {
        this.logDebug = logDebug;
    }

    /**
     * Writes nothing to any log.
     */
    public static HttpRequestMaker getInstance() {
        return new HttpRequestMaker(null);
    }

    /**
     * Each exchange is written to logDebug.
     */
    public static HttpRequestMaker getInstance(LogDebug logDebug) {
        return new HttpRequestMaker(logDebug);
    }

    public HttpResponse makeJPostRequest(String url, JSONObject body, Map<String, String> headers) {
        return makeJRequest("POST", url, body, headers);
    }

    /**
     * headers may be null; a null body sends none.
     */
    public HttpResponse makeJRequest(String method, String url, JSONObject body, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Set before the caller's headers, so a caller's own Accept replaces it.
            connection.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet())
                    connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so whenever a body is sent this Content-Type
                // wins over one given by the caller; setDoOutput must come before getOutputStream.
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // For codes of 400 and above, getInputStream throws and the body is on the error
            // stream, which may be null (read then gives "").
            String text = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            write(method + " " + url, code + " " + text);
            HttpResponse response = new HttpResponse(code, text, null);
            // Only a body that starts with "{" once trimmed is parsed; an array or a malformed
            // object stays text only and getJsonObject stays null.
            if (text.trim().startsWith("{")) {
                try {
                    response.setJsonObject(new JSONObject(text.trim()));
                } catch (JSONException e) {
                    writeException(e);
                }
            }
            return response;
        } catch (IOException e) {
            writeException(e);
            return new HttpResponse(-1, "Errore di connessione: " + e.getMessage());
        } finally {
            // Runs on both return paths, so the connection is released even after a failure.
            if (connection != null)
                connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; )
                bytes.write(buffer, 0, n);
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return bytes.toString("UTF-8");
        }
    }

    private void write(String tag, String text) {
        if (logDebug != null)
            logDebug.write(tag, text);
    }

    private void writeException(Exception e) {
        if (logDebug != null)
            logDebug.writeException(e);
    }
}
