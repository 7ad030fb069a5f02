/*
 * GetTerminalsDojoWorker passes a new list on each of its return paths, and getTerminals hands out
 * that same list rather than a copy.
 */
package it.brasabex.eletronicpayment.dojo.results;

import it.brasabex.eletronicpayment.dojo.models.TerminalDojo;

import java.util.ArrayList;

/**
 * The account's available terminals; empty when the request failed.
 */
public class DojoTerminalsResponse extends DojoResponse {
    private final ArrayList<TerminalDojo> terminals;

    public DojoTerminalsResponse(int httpCode, String message, String response, ArrayList<TerminalDojo> terminals) {
        super(httpCode, message, response);
        this.terminals = terminals;
    }

    public ArrayList<TerminalDojo> getTerminals() {
        return terminals;
    }
}
