package it.brasabex.eletronicpayment.protocol17.evalue;

/**
 * Outcome of one terminal command, one constant per esito that EletronicProtocol leaves in
 * getStatoDev.
 */
public enum ErrorCode {
    OK(2, "Operazione completata"),
    ERR_INVIO(3, "Errore di comunicazione con il POS prima dell'invio del comando"),
    ERR_RISPOSTA(4, "Errore di comunicazione con il POS dopo l'invio del comando"),
    ERR_NAK(5, "Comando rifiutato dal POS"),
    ERR_CONNESSIONE(7, "Impossibile connettersi al POS"),
    ERR_GENERIC(9, "Errore generico"),
    ANNULLATA(10, "Operazione annullata"),
    NEGATA(11, "Operazione negata");

    private final int esito;
    private final String descrizione;

    ErrorCode(int esito, String descrizione) {
        this.esito = esito;
        this.descrizione = descrizione;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * An esito with no constant of its own counts as ERR_GENERIC.
     */
    public static ErrorCode byEsito(int esito) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.esito == esito) {
                return errorCode;
            }
        }
        return ERR_GENERIC;
    }
}
