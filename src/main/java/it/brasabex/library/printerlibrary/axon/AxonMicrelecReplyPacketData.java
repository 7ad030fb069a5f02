package it.brasabex.library.printerlibrary.axon;

/**
 * The outcome of one command sent to the SF20 printer: a status (0 ok, a negative code set by
 * AxonMicrelecPrinterProtocolMaster, or the printer's own error code 1..111) and the reply
 * packet as received (null when there was none).
 */
public class AxonMicrelecReplyPacketData {
    private final int status;
    private final String receivedString;

    public AxonMicrelecReplyPacketData(int status, String receivedString) {
        this.status = status;
        this.receivedString = receivedString;
    }

    public int getStatus() {
        return status;
    }

    public String getReceivedString() {
        return receivedString;
    }

    /**
     * Text for a status: the codes AxonMicrelecPrinterProtocolMaster sets are named after the
     * status flag or failure behind them; a printer error code (1..111) is shown with its number.
     */
    public static String getErrors(int status) {
        switch (status) {
            case 0:
                return "Operazione completata";
            case -2:
                return "Risposta della stampante non leggibile";
            case -4:
                return "Stampante occupata";
            case -5:
                return "Errore grave della stampante";
            case -6:
                return "Carta esaurita";
            case -7:
                return "Batteria della stampante scarica";
            case -8:
                return "Stampante non in linea";
            case -9:
                return "Memoria fiscale piena";
            case -10:
                return "Timeout della stampante";
            case -11:
                return "Errore della taglierina";
            case -12:
                return "Stampa del giornale elettronico in corso";
            case -13:
                return "Operazione di prelievo aperta";
            case -14:
                return "Operazione di versamento aperta";
            case -15:
                return "Scontrino in fase di pagamento";
            case -16:
                return "Scontrino aperto";
            case -9999:
                return "Codice di errore sconosciuto";
            default:
                if (status >= 1 && status <= 111)
                    return "Errore della stampante fiscale (codice " + status + ")";
                return "Errore di stampa (codice " + status + ")";
        }
    }
}
