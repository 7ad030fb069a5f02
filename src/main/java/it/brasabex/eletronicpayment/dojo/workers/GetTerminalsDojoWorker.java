/*
 * Fetches the account's Available terminals through DojoClient on a background thread and maps
 * each JSON entry to a TerminalDojo. An HTTP error passes through with its code and message, while
 * a reply that cannot be parsed becomes code -1 with the exception text.
 */
package it.brasabex.eletronicpayment.dojo.workers;

import android.os.AsyncTask;

import it.brasabex.eletronicpayment.dojo.DojoClient;
import it.brasabex.eletronicpayment.dojo.models.DojoConfiguration;
import it.brasabex.eletronicpayment.dojo.models.TerminalDojo;
import it.brasabex.eletronicpayment.dojo.results.DojoResponse;
import it.brasabex.eletronicpayment.dojo.results.DojoTerminalsResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the available terminals of the account. The result is always a DojoTerminalsResponse,
 * with haveError and an empty list when the request failed.
 */
public class GetTerminalsDojoWorker extends AsyncTask<Void, Void, DojoResponse> {
    private final DojoClient client;
    private final LoggerDefault logger;

    public GetTerminalsDojoWorker(DojoConfiguration configuration, LoggerDefault logger) {
        this.client = new DojoClient(configuration, logger);
        this.logger = logger;
    }

    @Override
    protected DojoResponse doInBackground(Void... voids) {
        // The service applies the Available filter from the query string, and nothing here checks
        // the status again.
        DojoResponse response = client.get("/terminals?statuses=Available");
        ArrayList<TerminalDojo> terminals = new ArrayList<>();
        if (response.haveError()) {
            return new DojoTerminalsResponse(response.getHttpCode(), response.getMessage(), response.getResponse(), terminals);
        }
        try {
            JSONArray array = new JSONArray(response.getResponse());
            for (int i = 0; i < array.length(); i++) {
                JSONObject terminal = array.getJSONObject(i);
                // id and properties are required, since getString and getJSONObject throw when
                // they are absent; tid and status fall back to an empty string. updatedAt is read
                // with optString, but an empty string fails parseDate, so an entry without a date
                // rejects the whole reply.
                terminals.add(new TerminalDojo(terminal.getString("id"),
                        terminal.getJSONObject("properties").optString("tid"),
                        terminal.optString("status"),
                        DojoClient.parseDate(terminal.optString("updatedAt"))));
            }
            return new DojoTerminalsResponse(response.getHttpCode(), "", response.getResponse(), terminals);
        } catch (Exception e) {
            logger.writeLog("DOJO -> TERMINALS -> " + e.getMessage());
            // A fresh empty list is used, not terminals, so entries parsed before the failure are
            // not returned.
            return new DojoTerminalsResponse(-1, "Risposta non valida: " + e.getMessage(), response.getResponse(), new ArrayList<>());
        }
    }
}
