/*
 * Exchanges one JSON request and one JSON reply with a server over TCP, using the activation's
 * server address on port 60994. connect must run first, since the socket is created there. Each
 * doOperation overload builds an envelope with Header (the operation name mapped to a request
 * code), Token, CheckDigit and an optional Body, then hands it to completeOperation. That method
 * writes the envelope as one line, reads one line back, logs it, optionally decrypts it with the
 * stored configuration and parses it. Closing its streams also closes the socket, so a new connect
 * is needed before the next request.
 */
package it.obvedor.wynote.socketconnection;

import android.content.Context;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.controller.CipherController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.models.ActivationObject;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketConnection {
    private Socket socket;
    private final ActivationObject activation;

    public SocketConnection(ActivationObject activationObject) {
        activation = activationObject;
    }

    public void connect() throws IOException {
        socket = new Socket();
        // The connect timeout is 5000 ms, and an unreachable address fails here with an
        // IOException.
        socket.connect(new InetSocketAddress(activation.getServerAddress(), 60994), 5000);
    }

    public JSONObject doOperation(Context ctx, String operation) throws IOException, JSONException
    {
        return doOperation(ctx, operation, false);
    }

    public JSONObject doOperation(Context ctx, String operation, boolean encrypted) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        // An unknown operation name still gets a header, because it falls back to the print-data
        // code.
        json.put("Header", traduceOperation(operation));
        json.put("Token", "YOUR_TOKEN");
        // CheckDigit is the MD5 digest of a fixed string, so it is identical on every request.
        json.put("CheckDigit", Utils.md5FromString("YOUR_CHECK_DIGIT_SECRET"));

        return completeOperation(ctx, operation, json, encrypted);
    }

    /**
     * A null body leaves out the Body key. This overload nests the body as a JSON object, while
     * the String overloads store it as a plain string value.
     */
    public JSONObject doOperation(Context ctx, String operation, JSONObject body, boolean encrypted) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        json.put("Header", traduceOperation(operation));
        json.put("Token", "YOUR_TOKEN");
        json.put("CheckDigit", Utils.md5FromString("YOUR_CHECK_DIGIT_SECRET"));
        if (body != null)
            json.put("Body", body);

        return completeOperation(ctx, operation, json, encrypted);
    }

    public JSONObject doOperation(Context ctx, String operation, JSONObject body) throws IOException, JSONException {
        return doOperation(ctx, operation, body, false);
    }

    public JSONObject doOperation(Context ctx, String operation, String body) throws IOException, JSONException {
        return doOperation(ctx, operation, body, false);
    }

    public JSONObject doOperation(Context ctx, String operation, String body, boolean encrypted) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        json.put("Header", traduceOperation(operation));
        json.put("Token", "YOUR_TOKEN");
        json.put("CheckDigit", Utils.md5FromString("YOUR_CHECK_DIGIT_SECRET"));
        if (body != null)
            json.put("Body", body);

        return completeOperation(ctx, operation, json, encrypted);
    }

    // Sends the request as a single JSON line and reads a single-line response
    private JSONObject completeOperation(Context ctx, String operation, JSONObject json, boolean encrypted) throws IOException, JSONException {
        // Autoflush is on, so println sends the whole line, newline included, at once.
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        out.println(json);

        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        // The reply must come back as one newline-terminated line, and end of stream yields null.
        String response = in.readLine();
        if (response == null) {
            // Closing these streams also closes the socket before the IOException is thrown.
            out.close();
            in.close();
            throw new IOException("Connection closed without a response");
        }
        DebugLogger.getInstance().write("RECEIVED RESPONSE", response);

        // The comparison ignores case, so SYNC_DATA replies in any case go only to the debug log.
        if(!operation.equalsIgnoreCase("SYNC_DATA"))
            MainLogger.getInstance(ctx).writeLog("RESPONSE : " + response);

        // Decryption comes after logging, so both logs hold the reply as received.
        if (encrypted) {
            response = CipherController.decryptString(response, DBHandler.getInstance(ctx).getConfiguration());
        }

        // A reply that is not a JSON object, after any decryption, throws JSONException to the
        // caller here.
        json = new JSONObject(response);
        out.close();
        in.close();
        return json;
    }

    private String traduceOperation(String operation) {
        // Matching is exact and case-sensitive. For example, "sync_data" falls to the default
        // PRINTDATA code, even though completeOperation still keeps it out of the main log.
        switch (operation) {
            case "SYNC_DATA":
                return "SYNCDATA_MOBI_REQUEST";
            case "UPDATE_TAVOLI":
                return "UPDATETAVOLI_MOBI_REQUEST";
            case "UPDATE_TAVOLO":
                return "UPDATETAVOLO_MOBI_REQUEST";
            case "UPDATE_SCORTA":
                return "ONLY_UPDATE_SCORTA_REQUEST";
            case "UPDATE_NOME_TAVOLO":
                return "UPDATE_TAVOLO_NAME_REQUEST";
            case "COMMAND_ONLY_PRINT":
                return "ONLY_PRINT_COMANDA_REQUEST";
            case "DIVIDI_TAVOLO":
                return "DIVIDI_MOBI_REQUEST";
            case "ANNULLA_PIETANZA":
                return "ANNULLAPIETANZA_MOBI_REQUEST";
            case "UNISCI_TAVOLO":
                return "UNISCI_MOBI_REQUEST";
            case "SPOSTA_TAVOLO":
                return "SPOSTA_MOBI_REQUEST";
            case "SVUOTA_TAVOLO":
                return "SVUOTA_MOBI_REQUEST";
            case "EDIT_PIETANZA":
                return "EDITPIETANZA_MOBI_REQUEST";
            case "PRINT_MESSAGE":
                return "PRINTMESSAGE_MOBI_REQUEST";
            case "PRINT_TURNO":
                return "PRINTTURNO_MOBI_REQUEST";
            case "ANNULLA_COMANDA":
                return "ANNULLA_MOBI_REQUEST";
            case "COMMAND REPRINT":
                return "RISTAMPACOMANDA_MOBI_REQUEST";
            case "PRINT_PRECONTO":
                return "PRINTPRECONTO_MOBI_REQUEST";
            case "PRINT_FISCALE":
                return "PRINT_FISCALE_WY_REQUEST";
            case "TRASMETTI_PIETANZA":
                return "TRASMETTI_PIETANZA_REQUEST";
            case "UPDATE_SALA":
                return "UPDATESALA_REQUEST";
            case "COMPLETE_FISCALE":
                return "COMPLETE_PRINT_FISCALE_WY_REQUEST";
            // PRINT_DATA shares the default branch and returns the same code as any unrecognised
            // name.
            case "PRINT_DATA":
            default:
                return "PRINTDATA_MOBI_REQUEST";
        }
    }

    public void disconnect() {
        try {
            // isConnected stays true after a close, so a repeated call closes again, which has no
            // effect on an already closed socket.
            if (socket != null && socket.isConnected())
                socket.close();
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
