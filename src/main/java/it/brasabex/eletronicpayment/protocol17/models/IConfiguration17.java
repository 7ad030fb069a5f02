package it.brasabex.eletronicpayment.protocol17.models;

/**
 * Where a protocol 17 terminal is reached and which ids go into its frames.
 */
public interface IConfiguration17 {
    String getIDcassa();

    String getIDdev();

    String getIPdev();

    int getPortadev();

    void setTimeoutComando(int timeout);

    int getTimeoutComando();
}
