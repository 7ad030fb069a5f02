package it.brasabex.eletronicpayment.dojo.models;

/**
 * Account and terminal a Dojo payment goes through.
 */
public interface DojoConfiguration {
    String getResellerId();

    String getApiKey();

    String getTerminalId();

    String getTerminalStatus();
}
