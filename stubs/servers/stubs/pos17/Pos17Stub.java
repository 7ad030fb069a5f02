/*
 * Stand-in for a protocol 17 bank card terminal (a device reached over TCP), for tests only.
 * It listens on 127.0.0.1 and speaks the framing of EletronicProtocol: STX body ETX LRC, one
 * connection per command, each frame acknowledged with ACK ETX LRC. It answers the status request
 * ("s") and the payments ("P", "X") with the amount, ids, date and time of the request; the outcome
 * of the next payments is set with setOutcome (HANGS_UP closes the connection after acknowledging a
 * payment, before its result). Any other command gets a NAK.
 */
package stubs.pos17;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Pos17Stub {
    public enum Outcome { APPROVED, REFUSED, CANCELLED, HANGS_UP }

    private static final char STX = 2, ETX = 3, ACK = 6, NAK = 21, ESC = 27;

    private ServerSocket serverSocket;
    private volatile Outcome outcome = Outcome.APPROVED;
    private int stan;

    /** Starts listening on a free port of 127.0.0.1 and returns that port. */
    public int start() throws IOException {
        serverSocket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try (Socket socket = serverSocket.accept()) {
                    serve(socket.getInputStream(), socket.getOutputStream());
                } catch (IOException ignored) {
                    // a closed server or a client that went away: wait for the next one
                }
            }
        }, "pos17-stub");
        thread.setDaemon(true);
        thread.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public void setOutcome(Outcome outcome) {
        this.outcome = outcome;
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        String frame = readFrame(in);
        boolean receipt = frame.length() > 11 && frame.charAt(10) == 'E' && frame.charAt(11) == '1';
        if (receipt) {
            write(out, String.valueOf(ACK));
            frame = readFrame(in);
        }
        if (frame.length() < 11) {
            return;
        }
        String idTerm = frame.substring(1, 9);
        char command = frame.charAt(10);
        if (command != 's' && command != 'P' && command != 'X') {
            write(out, String.valueOf(NAK));
            return;
        }
        write(out, String.valueOf(ACK));
        Date now = new Date();
        if (command == 's') {
            write(out, STX + idTerm + "0s" + "00" + pad("", 8) + new SimpleDateFormat("ddMMyyHHmm", Locale.ITALY).format(now) + "2" + "STUB-1.0");
            readFrame(in);
            return;
        }
        // request: STX, IDterm, '0', code, IDcas(8), "00000", amount in cents(8), ...
        String cents = frame.substring(24, 32);
        Outcome result = outcome;
        if (result == Outcome.HANGS_UP) {
            return;
        }
        String stanText = String.format(Locale.ROOT, "%06d", ++stan);
        String tail = "2" + pad("00000000001", 11) + stanText + stanText + (result == Outcome.APPROVED ? "000" : "116");
        String body;
        if (result == Outcome.APPROVED) {
            String pan = pad("************0001", 19);
            body = "00" + pan + "ICC" + String.format(Locale.ROOT, "%06d", stan) + new SimpleDateFormat("DDDHHmm", Locale.ITALY).format(now) + tail;
        } else {
            // the error text takes offsets 12-35, the rest of the frame keeps its place
            String text = pad(result == Outcome.CANCELLED ? "OPERAZIONE ANNULLATA" : "OPERAZIONE NEGATA", 24);
            body = "01" + text + pad("", 11) + tail;
        }
        write(out, STX + idTerm + "0E" + body);
        readFrame(in);
        if (receipt && result == Outcome.APPROVED) {
            String amount = Integer.parseInt(cents) / 100 + "," + cents.substring(6);
            write(out, STX + idTerm + "0R" + "PAGAMENTO\nIMPORTO EUR " + amount + "\nSTAN " + stanText + "\nTRANSAZIONE APPROVATA\n" + ESC);
            readFrame(in);
        }
    }

    private static String pad(String text, int length) {
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < length) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /** Writes body + ETX + LRC, the LRC being 0x7F XOR every char from the first one to ETX. */
    private static void write(OutputStream out, String body) throws IOException {
        String frame = body + ETX;
        char lrc = 0x7F;
        for (int i = 0; i < frame.length(); i++) {
            lrc ^= frame.charAt(i);
        }
        out.write((frame + lrc).getBytes("ISO-8859-1"));
        out.flush();
    }

    /** Reads up to ETX and the LRC byte after it; returns the chars before ETX. */
    private static String readFrame(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != ETX) {
            buffer.write(b);
        }
        if (b == -1) {
            throw new IOException("connection closed");
        }
        in.read();
        return buffer.toString("ISO-8859-1");
    }
}
