/*
 * Stand-in for the restaurant's cash server, the outside program that WyNote's SocketConnection talks to
 * (TCP port 60994: one JSON line in, one JSON line out, a new connection per request). Written from the
 * app's callers; the live state and the answers are in Restaurant.
 * Master data: the file named by -Dcashserver.data (default stubs/data/cashserver.json).
 * Print log (what the printers would print, as plain text): -Dcashserver.printlog (default target/cashserver-print.log).
 * Start: mvn -B -q -o test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.cashserver.CashServer
 * From tests: CashServer s = CashServer.start(); ... s.close();
 */
package stubs.cashserver;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class CashServer implements Closeable {
    public static final int PORT = 60994;
    /** Loopback address it listens on (-Dcashserver.host=127.0.0.N lets test runs side by side on one machine). */
    public static final String HOST = System.getProperty("cashserver.host", "127.0.0.1");

    private final ServerSocket server;
    private final Restaurant restaurant;
    private final List<JSONObject> received = new ArrayList<>();

    private CashServer(Restaurant restaurant) throws IOException {
        this.restaurant = restaurant;
        server = new ServerSocket();
        server.setReuseAddress(true); // the previous test's listener may still be closing
        server.bind(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 50);
        Thread t = new Thread(this::accept, "cashserver");
        t.setDaemon(true);
        t.start();
    }

    /** Loads the master data and listens on HOST:60994; returns at once. */
    public static CashServer start() throws IOException {
        String file = System.getProperty("cashserver.data", "stubs/data/cashserver.json");
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            return new CashServer(new Restaurant(data, Paths.get(System.getProperty("cashserver.printlog", "target/cashserver-print.log"))));
        } catch (org.json.JSONException e) {
            throw new IOException(file + ": " + e.getMessage(), e);
        }
    }

    /** The master data, live: a change (e.g. to "Versione") shows in the next answers. */
    public JSONObject data() {
        return restaurant.data;
    }

    /** Every request line received so far, in order ({Header, Token, CheckDigit, Body}). */
    public List<JSONObject> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** What this server has printed so far (the same text it appends to the print log). */
    public String printed() {
        synchronized (restaurant) {
            return restaurant.printed.toString();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "cashserver-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line == null) return;
            String answer;
            try {
                JSONObject request = new JSONObject(line);
                synchronized (received) {
                    received.add(request);
                }
                answer = restaurant.answer(request).toString();
            } catch (Exception e) {
                e.printStackTrace();
                answer = "{\"Result\":-6}";
            }
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write(answer + "\n");
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Cash server stand-in on " + HOST + ":" + PORT + ", print log "
                + System.getProperty("cashserver.printlog", "target/cashserver-print.log"));
        Thread.currentThread().join();
    }
}
