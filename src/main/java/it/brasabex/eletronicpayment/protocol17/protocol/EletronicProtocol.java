/*
 * Drives a card payment terminal over TCP. Each public operation builds one framed ASCII command
 * in ComandoTra: start byte 2, the zero-padded terminal id, '0', a command letter, fixed-width
 * fields, end byte 3 and an XOR check character. It records the letter in CodiceComando and calls
 * StartTransazione, which opens a socket, optionally asks for a receipt, sends the command, waits
 * for an acknowledgement, reads and parses the result frame, acknowledges it and collects receipt
 * frames. The outcome is left in RispoDev (pipe-separated text), ScontrinoDev (receipt text) and
 * StatoDev (numeric code), which callers read through the getters afterwards. These fields, LRC
 * and the socket streams are instance state reused by every call, and each call blocks until the
 * exchange ends or a read times out.
 */
package it.brasabex.eletronicpayment.protocol17.protocol;

import it.brasabex.eletronicpayment.protocol17.models.IConfiguration17;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * StatoDev codes written by StartTransazione: 2 completed, 3 I/O failure before the command was
 * written, 4 I/O failure after it, 5 terminal answered with NAK (byte 21), 7 connection failed, 9
 * terminal reported an error, and 10 or 11 for extended-payment error texts containing ANNULLATA
 * or NEGATA/RIFIUTATA. 0 is the constructor value and 1 the value set by initStatoDev.
 */
public class EletronicProtocol {

    /**
     * Host and port read once from the configuration; every operation opens a new socket to them.
     */
    private final String IPterm;
    private final Integer Portaterm;
    /**
     * Terminal id, 8 characters after FormattaID; it follows the start byte in every outgoing
     * frame.
     */
    private String IDterm;
    /**
     * Cash register id, 8 characters; every command except the status request 's' sends it.
     */
    private String IDcas;
    /**
     * Amount in cents as 8 digits, written by CalcolaImporto.
     */
    private String ImportoTra;
    /**
     * Cashback amount in the same 8-digit cents format, written by CalcolaCashback.
     */
    private String ImportoCash;
    /**
     * Number of the transaction to reverse, left-padded to 6 digits by Storno.
     */
    private String StanTra;
    /**
     * Complete frame for the current operation, including its trailing LRC. It is finished before
     * StartTransazione runs, so later reuse of LRC for other frames does not alter it.
     */
    private String ComandoTra;
    /**
     * Scratch output of CalcolaLRC, overwritten for each frame built, including the receipt
     * request inside StartTransazione.
     */
    private char LRC;
    /**
     * Letter of the command sent; after the reply arrives it selects how the reply is parsed.
     */
    private char CodiceComando;
    /**
     * Result text of the last operation, fields separated by '|'. It stays empty when the reply
     * letter is not handled or the exchange fails before parsing.
     */
    private String RispoDev;
    /**
     * When true, StartTransazione asks for a receipt before sending the command and reads receipt
     * frames after a successful result.
     */
    private boolean ScontrinoS;
    /**
     * Receipt text appended frame by frame; each operation starts it with a new builder.
     */
    private StringBuilder ScontrinoDev;
    private Integer StatoDev;
    /**
     * Socket read timeouts in milliseconds. The longer one is used by P, X, M, S and A, the
     * shorter one by s, H, T and C.
     */
    private final int TIMEOUT_PAGAMENTO = 120000;
    private final int TIMEOUT_STATO = 40000;
    private final LoggerDefault loggerDefault;

    /**
     * Streams of the current socket, kept as fields so the close block at the end of
     * StartTransazione can reach them.
     */
    private OutputStream nos = null;
    private InputStream nis = null;
    private Socket mysocket;

    /**
     * Reads address, port and ids from the configuration and pads the ids. FormattaID calls
     * isEmpty and substring on the ids, so they must be non-null and at most 8 characters long.
     */
    public EletronicProtocol(IConfiguration17 configuration, LoggerDefault loggerDefault) {
        this.IPterm = configuration.getIPdev();
        this.Portaterm = configuration.getPortadev();
        this.FormattaID(configuration.getIDdev(), configuration.getIDcassa());
        this.LRC = 0;
        this.CodiceComando = 0;
        this.RispoDev = "";
        this.ScontrinoDev = new StringBuilder();
        this.StatoDev = 0;
        this.loggerDefault = loggerDefault;
    }

    /**
     * Result code of the last StartTransazione run; see the list above the class for its values.
     */
    public Integer getStatoDev() {
        return StatoDev;
    }

    /**
     * Sets the code to 1. StartTransazione writes StatoDev only at its very end, so this value
     * stays until the running operation finishes.
     */
    public void initStatoDev() {
        this.StatoDev = 1;
    }

    public String getRispoDev() {
        return RispoDev;
    }

    /**
     * Receipt gathered by the last operation; empty when no receipt was requested or none arrived.
     */
    public String getScontrinoDev() {
        return ScontrinoDev.toString();
    }

    /**
     * Card payment with command 'P' and the long timeout. Importo uses a comma as the decimal
     * separator: "12,5" is sent as 00001250.
     */
    public void Pagamento(String Importo, boolean scontrino) {
        RispoDev = "";
        ScontrinoDev = new StringBuilder();
        ScontrinoS = scontrino;
        CalcolaImporto(Importo);
        StringBuilder spaceFieldBuilder = new StringBuilder();
        // 128 spaces fill a fixed-width field; the frame is positional, so changing the count
        // shifts every later field.
        for(int i=0; i < 128; i++) {
            spaceFieldBuilder.append(" ");
        }
        String SpaceField = spaceFieldBuilder.toString();
        // Layout: start byte, 8-character terminal id, "0P", 8-character register id, "00000",
        // 8-digit amount, 128 spaces, "00000000", end byte. The LRC is appended after the end
        // byte.
        ComandoTra = new StringBuilder().append((char) 2).append(IDterm).append("0P").append(IDcas).append("00000").append(ImportoTra).append(SpaceField).append("00000000").append((char) 3).toString();
        // The LRC covers the whole frame, start and end bytes included.
        CalcolaLRC(ComandoTra);
        ComandoTra += LRC;
        // Set after ComandoTra so that StartTransazione parses the reply as a payment.
        CodiceComando = 'P';
        StartTransazione(TIMEOUT_PAGAMENTO);
    }

    /**
     * Same frame as Pagamento with letter 'X'. Its reply parsing also reports the action code and
     * maps some error texts to codes 10 and 11.
     */
    public void PagamentoEsteso(String Importo, boolean scontrino) {
        RispoDev = "";
        ScontrinoDev = new StringBuilder();
        ScontrinoS = scontrino;
        CalcolaImporto(Importo);
        StringBuilder spaceFieldBuilder = new StringBuilder();
        for(int i=0; i < 128; i++) {
            spaceFieldBuilder.append(" ");
        }
        String SpaceField = spaceFieldBuilder.toString();
        ComandoTra = new StringBuilder().append((char) 2).append(IDterm).append("0X").append(IDcas).append("00000").append(ImportoTra).append(SpaceField).append("00000000").append((char) 3).toString();
        CalcolaLRC(ComandoTra);
        ComandoTra += LRC;
        CodiceComando = 'X';
        StartTransazione(TIMEOUT_PAGAMENTO);
    }

    /**
     * Payment with cashback. Both amounts go through the same comma-to-cents conversion. The frame
     * has no space field and ends with "0" followed by the 8-digit cashback. The reply is parsed
     * exactly like a 'P' payment.
     */
    public void PagamentoCashback(String Importo, String cashBack, boolean scontrino) {
        RispoDev = "";
        ScontrinoDev = new StringBuilder();
        ScontrinoS = scontrino;
        CalcolaImporto(Importo);
        CalcolaCashback(cashBack);
        ComandoTra = new StringBuilder().append((char) 2).append(IDterm).append("0M").append(IDcas).append("00000").append(ImportoTra).append("0").append(ImportoCash).append((char) 3).toString();
        CalcolaLRC(ComandoTra);
        ComandoTra += LRC;
        CodiceComando = 'M';
        StartTransazione(TIMEOUT_PAGAMENTO);
    }

    /**
     * Reversal of the transaction numbered StanVoid, with the long timeout.
     */
    public void Storno(String StanVoid, String tipo, boolean scontrino) {
        RispoDev = "";
        ScontrinoDev = new StringBuilder();
        // A receipt requested for type "1" is sent as type "2" with the receipt flag set. Type "1"
        // without a receipt, or any other type, goes out unchanged with the flag as given.
        if (tipo.equals("1") && (scontrino == true)) {
            ScontrinoS = true;
            tipo = "2";
        } else {
            ScontrinoS = scontrino;
        }
        StanTra = "000000";
        // Left pad to 6 digits: "42" becomes "000042". More than 6 characters makes substring
        // throw StringIndexOutOfBoundsException.
        if (!StanVoid.isEmpty()) {
            StanTra = "000000".substring(StanVoid.length()) + StanVoid;
        }
        // Layout: start byte, terminal id, "0S", register id, 6-digit number, "0", one-character
        // type, end byte, LRC.
        ComandoTra = new StringBuilder().append((char) 2).append(IDterm).append("0S").append(IDcas).append(StanTra).append("0").append(tipo).append((char) 3).toString();
        CalcolaLRC(ComandoTra);
        ComandoTra += LRC;
        CodiceComando = 'S';
        StartTransazione(TIMEOUT_PAGAMENTO);
    }

    /**
     * Command 'A' with the amount and the long timeout. Its reply has its own layout, handled in
     * the 'A' branch of StartTransazione.
     */
    public void Accredito(String Importo, boolean scontrino) {
        RispoDev = "";
        ScontrinoDev = new StringBuilder();
        ScontrinoS = scontrino;
        CalcolaImporto(Importo);
        // Layout: start byte, terminal id, "0A", register id, "00000", 8-digit amount, eight
        // zeros, end byte, LRC.
        ComandoTra = new StringBuilder().append((char) 2).append(IDterm).append("0A").append(IDcas).append("00000").append(ImportoTra).append("00000000").append((char) 3).toString();
        CalcolaLRC(ComandoTra);
        ComandoTra += LRC;
        CodiceComando = 'A';
        StartTransazione(TIMEOUT_PAGAMENTO);
    }

    /**
     * Status request 's'. It never asks for a receipt and uses the short timeout.
     */
    public void Stato() {
        RispoDev = "";
        ScontrinoDev = new StringBuilder();
        ScontrinoS = false;
        // Shortest frame: start byte, terminal id, "0s", end byte, LRC, with no register id.
        ComandoTra = new StringBuilder().append((char) 2).append(IDterm).append("0s").append((char) 3).toString();
        CalcolaLRC(ComandoTra);
        ComandoTra += LRC;
        CodiceComando = 's';
        StartTransazione(TIMEOUT_STATO);
    }

    /**
     * Command 'H' with the short timeout and no receipt. Its reply is parsed like a payment
     * result, where status "00" means success.
     */
    public void Verifica() {
        RispoDev = "";
        ScontrinoDev = new StringBuilder();
        ScontrinoS = false;
        // The register id is followed by 21 zeros.
        ComandoTra = new StringBuilder().append((char) 2).append(IDterm).append("0H").append(IDcas).append("000000000000000000000").append((char) 3).toString();
        CalcolaLRC(ComandoTra);
        ComandoTra += LRC;
        CodiceComando = 'H';
        StartTransazione(TIMEOUT_STATO);
    }

    /**
     * Totals request 'T' with the short timeout. The frame carries the register id and eight
     * zeros, and the reply carries a 16-digit total in cents.
     */
    public void Totali(boolean scontrino) {
        RispoDev = "";
        ScontrinoDev = new StringBuilder();
        ScontrinoS = scontrino;
        ComandoTra = new StringBuilder().append((char) 2).append(IDterm).append("0T").append(IDcas).append("00000000").append((char) 3).toString();
        CalcolaLRC(ComandoTra);
        ComandoTra += LRC;
        CodiceComando = 'T';
        StartTransazione(TIMEOUT_STATO);
    }

    /**
     * Closing command 'C' with the register id and 21 zeros, short timeout. The reply carries two
     * 16-digit totals, labelled in parsing as the terminal's and the host's.
     */
    public void Chiusura(boolean scontrino) {
        RispoDev = "";
        ScontrinoDev = new StringBuilder();
        ScontrinoS = scontrino;
        ComandoTra = new StringBuilder().append((char) 2).append(IDterm).append("0C").append(IDcas).append("000000000000000000000").append((char) 3).toString();
        CalcolaLRC(ComandoTra);
        ComandoTra += LRC;
        CodiceComando = 'C';
        StartTransazione(TIMEOUT_STATO);
    }

    /**
     * Left-pads both ids to 8 characters with zeros: "123" becomes "00000123". An id longer than 8
     * characters makes substring throw StringIndexOutOfBoundsException.
     */
    private void FormattaID(String IDterminale, String IDCassa) {
        if (!IDterminale.isEmpty()) {
            IDterm = "00000000".substring(IDterminale.length()) + IDterminale;
        } else {
            IDterm = "00000000";
        }
        if (!IDCassa.isEmpty()) {
            IDcas = "00000000".substring(IDCassa.length()) + IDCassa;
        } else {
            IDcas = "00000000";
        }
    }

    // importo con virgola decimale -> centesimi su 8 cifre
    private void CalcolaImporto(String Importo) {
        // The conversion depends on where the comma falls. With no comma, "00" is added ("12" →
        // "1200"). A trailing comma is replaced by "00" ("12," → "1200"). One decimal drops the
        // comma and adds "0" ("12,5" → "1250"). Two decimals just drop the comma ("12,34" →
        // "1234").
        int virgola = Importo.indexOf(",");
        if (virgola == -1) {
            Importo += "00";
        } else if (virgola == Importo.length() - 1) {
            Importo = Importo.substring(0, virgola) + "00";
        } else if (virgola == Importo.length() - 2) {
            Importo = Importo.substring(0, virgola) + Importo.substring(virgola + 1) + "0";
        } else if (virgola == Importo.length() - 3) {
            Importo = Importo.substring(0, virgola) + Importo.substring(virgola + 1);
        }
        // Pads to 8 digits using the converted length: "1250" gets "0000" to become "00001250".
        // The largest amount is 999999,99; a longer result makes substring throw
        // StringIndexOutOfBoundsException.
        ImportoTra = "00000000".substring(Importo.length()) + Importo;
    }

    /**
     * Same conversion as CalcolaImporto, stored in ImportoCash instead of ImportoTra.
     */
    private void CalcolaCashback(String Importo) {
        int virgola = Importo.indexOf(",");
        if (virgola == -1) {
            Importo += "00";
        } else if (virgola == Importo.length() - 1) {
            Importo = Importo.substring(0, virgola) + "00";
        } else if (virgola == Importo.length() - 2) {
            Importo = Importo.substring(0, virgola) + Importo.substring(virgola + 1) + "0";
        } else if (virgola == Importo.length() - 3) {
            Importo = Importo.substring(0, virgola) + Importo.substring(virgola + 1);
        }
        ImportoCash = "00000000".substring(Importo.length()) + Importo;
    }

    /**
     * XOR check character, starting from 127 and XORing every character of the frame, start and
     * end bytes included. For a frame of just bytes 6 and 3: 127 ^ 6 = 121, then 121 ^ 3 = 122,
     * the value StartTransazione sends after its acknowledgement bytes.
     */
    private void CalcolaLRC(String stringa) {
        LRC = 127;
        for (int i = 0; i < stringa.length(); i++) {
            // Each char is XORed as its 16-bit value; with ASCII input the result stays in 0..127
            // and encodes as one byte.
            LRC ^= stringa.charAt(i);
        }
    }

    /**
     * Runs one exchange on a fresh connection, using ComandoTra, CodiceComando and ScontrinoS
     * prepared by the caller. TIMEOUT_COM bounds each single read, not the whole exchange.
     */
    private void StartTransazione(int TIMEOUT_COM) {
        char ByteDaPos = 0;
        // esito starts at 1 and is replaced by a failure code along the way; if it is still 1 at
        // the end it becomes 2. OKConnessione gates each later phase and turns false on connect
        // failure or NAK.
        int esito = 1;
        boolean OKConnessione = true;
        boolean OKLettura = true;
        StringBuilder RispoPOS = new StringBuilder();
        try {
            InetSocketAddress sockaddr = new InetSocketAddress(this.IPterm, Portaterm);
            mysocket = new Socket();
            // Each connect waits at most 2000 ms. A failed connect throws into the catch below
            // with code 7, so the loop ends either at the break after a successful connect or
            // through that exception.
            for (int i = 0; i < 5; i++) {
                mysocket.connect(sockaddr, 2000);
                // The read timeout is set right after connecting, so later reads throw
                // SocketTimeoutException, an IOException, instead of blocking indefinitely.
                mysocket.setSoTimeout(TIMEOUT_COM);
                if (mysocket.isConnected()) {
                    nos = mysocket.getOutputStream();
                    nis = mysocket.getInputStream();
                    break;
                } else {
                    OKConnessione = false;
                    esito = 7;
                }
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
            this.loggerDefault.writeLog("P17 -> StartTransazione -> Open Connection Exception -> " + ioException.getMessage());
            OKConnessione = false;
            esito = 7;
        }
        if (OKConnessione) {
            // Receipt mode: before the command, a "0E1" frame is sent and the terminal's
            // acknowledgement is awaited.
            if (ScontrinoS) {
                boolean acquisisciScontr = true;
                char T = '1';
                char E = 'E';
                // Frame: start byte, terminal id, '0', 'E', '1', end byte, then its LRC. This
                // overwrites LRC, but ComandoTra already holds its own.
                String chiediScontr = new StringBuilder().append((char) 2).append(IDterm).append("0").append(E).append(T).append((char) 3).toString();
                CalcolaLRC(chiediScontr);
                chiediScontr += LRC;
                try {
                    byte[] buffer = chiediScontr.getBytes();
                    nos.write(buffer);
                    // Collects bytes until the end byte, then reads and discards the check byte
                    // that follows. The first byte collected decides the result: 6 (ACK) goes on,
                    // 21 (NAK) stops with code 5. Any other first byte keeps the loop reading.
                    while (acquisisciScontr) {
                        int tentativiDaPosPerScontr = nis.read();
                        if (tentativiDaPosPerScontr != -1) {
                            ByteDaPos = (char) tentativiDaPosPerScontr;
                            if (ByteDaPos != (char) 3) {
                                RispoPOS.append(ByteDaPos);
                            } else {
                                tentativiDaPosPerScontr = nis.read();
                                // Only the first collected byte is examined; any bytes between it
                                // and the end byte are ignored.
                                ByteDaPos = RispoPOS.charAt(0);
                                if (ByteDaPos == (char) 6) {
                                    acquisisciScontr = false;
                                } else if (ByteDaPos == (char) 21) {
                                    acquisisciScontr = false;
                                    OKConnessione = false;
                                    esito = 5;
                                }
                            }
                        } else {
                            // A read of -1 means the terminal closed the stream; turning it into
                            // an IOException sends control to the catch.
                            throw new IOException("Connessione chiusa dal terminale");
                        }
                    }// fine while
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    this.loggerDefault.writeLog("P17 -> StartTransazione -> Get Receipt Exception -> " + ioException.getMessage());
                }
            }
        }
        // Main phase: write ComandoTra, wait for ACK or NAK, then read and parse the result frame.
        if (OKConnessione) {
            boolean comandoInviato = false;
            try {
                RispoPOS = new StringBuilder();
                byte[] buffer = this.ComandoTra.getBytes();
                nos.write(buffer);
                // Marks that the command has been written, so an IOException after this point
                // gives code 4 instead of 3.
                comandoInviato = true;
                loggerDefault.writeLog("SO_TIMEOUT = " + mysocket.getSoTimeout() + " TIMEOUT_COM = " + TIMEOUT_COM);
                // Same handshake as the receipt request: collect up to the end byte, discard the
                // check byte, then look at the first collected byte.
                while (OKLettura) {
                    int tentativiDaPos = nis.read();
                    if (tentativiDaPos != -1) {
                        ByteDaPos = (char) tentativiDaPos;
                        if (ByteDaPos != (char) 3) {
                            RispoPOS.append(ByteDaPos);
                        } else {
                            tentativiDaPos = nis.read();
                            ByteDaPos = RispoPOS.charAt(0);
                            if (ByteDaPos == (char) 6) {
                                OKLettura = false;
                            } else if (ByteDaPos == (char) 21) {
                                OKLettura = false;
                                OKConnessione = false;
                                // NAK on the command gives code 5. Setting OKConnessione to false
                                // also skips the result, acknowledgement and receipt phases.
                                esito = 5;
                            }
                        }
                    } else {
                        throw new IOException("Connessione chiusa dal terminale");
                    }
                }
                // Reads the result frame. Byte 4 (EOT) discards what was collected so far; the end
                // byte triggers parsing of the collected bytes, and the loop then ends.
                if (OKConnessione) {
                    int StartElab = -1;
                    OKLettura = true;
                    RispoPOS = new StringBuilder();
                    while (OKLettura) {
                        int tentativiDaPddaPosEnd = nis.read();
                        if (tentativiDaPddaPosEnd != -1) {
                            ByteDaPos = (char) tentativiDaPddaPosEnd;
                            if (ByteDaPos == (char) 3) {
                                tentativiDaPddaPosEnd = nis.read();
                                // An end byte with nothing collected is skipped, and reading goes
                                // on.
                                if (!RispoPOS.toString().isEmpty()) {
                                    // Drops the leading byte. Following the outgoing layout
                                    // (8-character terminal id, '0', letter), index 9 then holds
                                    // the reply's command letter. All offsets below count from
                                    // this trimmed string.
                                    RispoPOS = new StringBuilder(RispoPOS.toString().substring(1));
                                    StartElab = RispoPOS.charAt(9);
                                    // The outer switch uses the letter in the reply and the inner
                                    // code checks the letter sent. A letter not listed leaves
                                    // RispoDev empty and esito at 1, so the call ends with code 2.
                                    switch (StartElab) {
                                        case 'E':
                                            // Reply letter 'E' is shared by commands P, M, X, H
                                            // and S, and the sent letter picks the format.
                                            // Positions used: 10-11 status, 12-30 PAN, 31-33 entry
                                            // mode code, 34-39 authorization code, 40-46 date and
                                            // time, 47 card type, 48-58 acquirer id, 59-64 STAN,
                                            // 65-70 operation number, 71-73 action code.
                                            switch (CodiceComando) {
                                                case 'P':
                                                case 'M':
                                                    // Card type digit 1, 2 or 3 maps to a label; any
                                                    // other value leaves the label empty.
                                                    char TipoCarta = RispoPOS.charAt(47);
                                                    String CartaTipo = "";
                                                    if (TipoCarta == '1') {
                                                        CartaTipo = "Carta Bancomat";
                                                    } else if (TipoCarta == '2') {
                                                        CartaTipo = "Carta di Credito";
                                                    } else if (TipoCarta == '3') {
                                                        CartaTipo = "Altra Carta";
                                                    }
                                                    // Any status other than "00" is an error. "05" and
                                                    // "09" get fixed texts; other codes use the
                                                    // terminal's own text at 12-35.
                                                    String statoID = RispoPOS.substring(10, 12);
                                                    if (!statoID.equals("00")) {
                                                        if (statoID.equals("05")) {
                                                            statoID = "CARTA NON PRESENTE";
                                                        } else if (statoID.equals("09")) {
                                                            statoID = "TAG da GT non previsto";
                                                        } else {
                                                            statoID = RispoPOS.substring(12, 36);
                                                        }
                                                        // The error text still carries card type, acquirer
                                                        // id, STAN and operation number. After esito 9, the
                                                        // break leaves the inner switch and skips the
                                                        // success formatting below.
                                                        RispoDev = "ESITO: Errore - " + statoID + "|" + "TIPO CARTA: " + CartaTipo + "|ID ACQUIRER: " + RispoPOS.substring(48, 59) + "|STAN: " + RispoPOS.substring(59, 65) + "|NUMERO OPERAZIONE: " + RispoPOS.substring(65, 71) + "|";
                                                        esito = 9;
                                                        break;
                                                    }
                                                    // giorno dell'anno seguito da ora e minuti (HHMM)
                                                    String DataPos = RispoPOS.substring(40, 47);
                                                    // Example: "0451430" splits into day "045" and time
                                                    // "1430", which is shown as 14:30.
                                                    String OraPos = DataPos.substring(DataPos.length() - 4);
                                                    // The day of year is prefixed with the current year
                                                    // from the local clock, parsed with pattern "yyyyD"
                                                    // and reformatted as dd/MM/yyyy. A ParseException
                                                    // jumps to the catch at the end of the try, skipping
                                                    // the acknowledgement and receipt steps, and leaves
                                                    // esito at 1.
                                                    Date DataTra = new SimpleDateFormat("yyyyD").parse(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + DataPos.substring(0, DataPos.length() - 4));
                                                    RispoDev = "ESITO: ok|"
                                                            + "DATA: "
                                                            + new SimpleDateFormat("dd/MM/yyyy").format(DataTra)
                                                            + "|"
                                                            + "ORA: "
                                                            + OraPos.substring(0, 2)
                                                            + ":"
                                                            + OraPos.substring(2, 4)
                                                            + "|"
                                                            + "PAN: "
                                                            + RispoPOS.substring(12, 31)
                                                            + "|"
                                                            + "TIPO TRANSAZIONE: ";
                                                    String tipoAcq = RispoPOS.substring(31, 34);
                                                    // Three-letter entry mode codes are mapped to
                                                    // labels; an unknown code is shown as received.
                                                    switch(tipoAcq) {
                                                        case "CLI":
                                                            tipoAcq = "Cless CHIP";
                                                            break;
                                                        case "CLS":
                                                            tipoAcq = "Cless Magstripe";
                                                            break;
                                                        case "ICC":
                                                            tipoAcq = "Carta CHIP";
                                                            break;
                                                        case "MAG":
                                                            tipoAcq = "Carta banda magnetica";
                                                            break;
                                                        case "MAN":
                                                            tipoAcq = "Manuale";
                                                            break;
                                                    }
                                                    // The success text adds entry mode, card type,
                                                    // acquirer id, STAN, operation number and
                                                    // authorization code, each as "LABEL: value|".
                                                    RispoDev = RispoDev + tipoAcq + "|" + "TIPO CARTA: " + CartaTipo + "|ID ACQUIRER: " + RispoPOS.substring(48, 59) + "|STAN: " + RispoPOS.substring(59, 65) + "|NUMERO OPERAZIONE: " + RispoPOS.substring(65, 71) + "|"
                                                            + "CODICE AUTORIZZAZIONE: "
                                                            + RispoPOS.substring(34, 40)
                                                            + "|";
                                                    break;
                                                // Extended payment: same positions as 'P', plus the
                                                // action code at 71-73 in both the error and the
                                                // success text.
                                                case 'X':
                                                    TipoCarta = RispoPOS.charAt(47);
                                                    CartaTipo = "";
                                                    if (TipoCarta == '1') {
                                                        CartaTipo = "Carta Bancomat";
                                                    } else if (TipoCarta == '2') {
                                                        CartaTipo = "Carta di Credito";
                                                    } else if (TipoCarta == '3') {
                                                        CartaTipo = "Altra Carta";
                                                    }
                                                    statoID = RispoPOS.substring(10, 12);
                                                    if (!statoID.equals("00")) {
                                                        if (statoID.equals("05")) {
                                                            statoID = "CARTA NON PRESENTE";
                                                        } else if (statoID.equals("09")) {
                                                            statoID = "TAG da GT non previsto";
                                                        } else {
                                                            statoID = RispoPOS.substring(12, 36);
                                                        }
                                                        RispoDev = "ESITO: Errore - " + statoID + "|" + "TIPO CARTA: " + CartaTipo + "|ID ACQUIRER: " + RispoPOS.substring(48, 59) + "|STAN: " + RispoPOS.substring(59, 65) + "|NUMERO OPERAZIONE: " + RispoPOS.substring(65, 71) + "|ACTION CODE: " + RispoPOS.substring(71, 74) + "|";
                                                        // Error codes are told apart by words in the error
                                                        // text: ANNULLATA gives 10, NEGATA or RIFIUTATA
                                                        // gives 11, anything else 9. The fixed texts for
                                                        // "05" and "09" contain none of these words, so they
                                                        // give 9.
                                                        if (statoID.contains("ANNULLATA")) {
                                                            esito = 10;
                                                        } else if (statoID.contains("NEGATA") || statoID.contains("RIFIUTATA")) {
                                                            esito = 11;
                                                        } else {
                                                            esito = 9;
                                                        }
                                                        break;
                                                    }
                                                    DataPos = RispoPOS.substring(40, 47);
                                                    OraPos = DataPos.substring(DataPos.length() - 4);
                                                    DataTra = new SimpleDateFormat("yyyyD").parse(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + DataPos.substring(0, DataPos.length() - 4));
                                                    RispoDev = "ESITO: ok|"
                                                            + "DATA: "
                                                            + new SimpleDateFormat("dd/MM/yyyy").format(DataTra)
                                                            + "|"
                                                            + "ORA: "
                                                            + OraPos.substring(0, 2)
                                                            + ":"
                                                            + OraPos.substring(2, 4)
                                                            + "|"
                                                            + "PAN: "
                                                            + RispoPOS.substring(12, 31)
                                                            + "|"
                                                            + "TIPO TRANSAZIONE: ";
                                                    tipoAcq = RispoPOS.substring(31, 34);
                                                    switch(tipoAcq) {
                                                        case "CLI":
                                                            tipoAcq = "Cless CHIP";
                                                            break;
                                                        case "CLS":
                                                            tipoAcq = "Cless Magstripe";
                                                            break;
                                                        case "ICC":
                                                            tipoAcq = "Carta CHIP";
                                                            break;
                                                        case "MAG":
                                                            tipoAcq = "Carta banda magnetica";
                                                            break;
                                                        case "MAN":
                                                            tipoAcq = "Manuale";
                                                            break;
                                                    }
                                                    RispoDev = RispoDev + tipoAcq + "|" + "TIPO CARTA: " + CartaTipo + "|ID ACQUIRER: " + RispoPOS.substring(48, 59) + "|STAN: " + RispoPOS.substring(59, 65) + "|NUMERO OPERAZIONE: " + RispoPOS.substring(65, 71) + "|"
                                                            + "CODICE AUTORIZZAZIONE: "
                                                            + RispoPOS.substring(34, 40)
                                                            + "|" + "ACTION CODE: " + RispoPOS.substring(71, 74) + "|";
                                                    break;
                                                // 'H' tests for success first. Unlike 'P', there is
                                                // no fixed text for "05", only for "09".
                                                case 'H':
                                                    TipoCarta = RispoPOS.charAt(47);
                                                    CartaTipo = "";
                                                    if (TipoCarta == '1') {
                                                        CartaTipo = "Carta Bancomat";
                                                    } else if (TipoCarta == '2') {
                                                        CartaTipo = "Carta di Credito";
                                                    } else if (TipoCarta == '3') {
                                                        CartaTipo = "Altra Carta";
                                                    }
                                                    statoID = RispoPOS.substring(10, 12);
                                                    if (statoID.equals("00")) {
                                                        DataPos = RispoPOS.substring(40, 47);
                                                        OraPos = DataPos.substring(DataPos.length() - 4);
                                                        DataTra = new SimpleDateFormat("yyyyD").parse(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + DataPos.substring(0, DataPos.length() - 4));
                                                        RispoDev = "ESITO: ok|"
                                                            + "DATA: "
                                                            + new SimpleDateFormat("dd/MM/yyyy").format(DataTra)
                                                            + "|"
                                                            + "ORA: "
                                                            + OraPos.substring(0, 2)
                                                            + ":"
                                                            + OraPos.substring(2, 4)
                                                            + "|"
                                                            + "PAN: "
                                                            + RispoPOS.substring(12, 31)
                                                            + "|"
                                                            + "TIPO TRANSAZIONE: ";
                                                        tipoAcq = RispoPOS.substring(31, 34);
                                                        switch(tipoAcq) {
                                                            case "CLI":
                                                                tipoAcq = "Cless CHIP";
                                                                break;
                                                            case "CLS":
                                                                tipoAcq = "Cless Magstripe";
                                                                break;
                                                            case "ICC":
                                                                tipoAcq = "Carta CHIP";
                                                                break;
                                                            case "MAG":
                                                                tipoAcq = "Carta banda magnetica";
                                                                break;
                                                            case "MAN":
                                                                tipoAcq = "Manuale";
                                                                break;
                                                        }
                                                        RispoDev = RispoDev + tipoAcq + "|" + "TIPO CARTA: " + CartaTipo + "|ID ACQUIRER: " + RispoPOS.substring(48, 59) + "|STAN: " + RispoPOS.substring(59, 65) + "|NUMERO OPERAZIONE: " + RispoPOS.substring(65, 71) + "|"
                                                                 + "CODICE AUTORIZZAZIONE: "
                                                                 + RispoPOS.substring(34, 40)
                                                                 + "|";
                                                    } else {
                                                        if (statoID.equals("09")) {
                                                            statoID = "TAG da GT non previsto";
                                                        } else {
                                                            statoID = RispoPOS.substring(12, 36);
                                                        }
                                                        RispoDev = "ESITO: Errore - " + statoID + "|" + "TIPO CARTA: " + CartaTipo + "|ID ACQUIRER: " + RispoPOS.substring(48, 59) + "|STAN: " + RispoPOS.substring(59, 65) + "|NUMERO OPERAZIONE: " + RispoPOS.substring(65, 71) + "|";
                                                        esito = 9;
                                                    }
                                                    break;
                                                // Reversal: like 'H', but the success text shows the
                                                // action code instead of the authorization code, and
                                                // the error text adds the action code.
                                                case 'S':
                                                    TipoCarta = RispoPOS.charAt(47);
                                                    CartaTipo = "";
                                                    if (TipoCarta == '1') {
                                                        CartaTipo = "Carta Bancomat";
                                                    } else if (TipoCarta == '2') {
                                                        CartaTipo = "Carta di Credito";
                                                    } else if (TipoCarta == '3') {
                                                        CartaTipo = "Altra Carta";
                                                    }
                                                    statoID = RispoPOS.substring(10, 12);
                                                    if (statoID.equals("00")) {
                                                        DataPos = RispoPOS.substring(40, 47);
                                                        OraPos = DataPos.substring(DataPos.length() - 4);
                                                        DataTra = new SimpleDateFormat("yyyyD").parse(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + DataPos.substring(0, DataPos.length() - 4));
                                                        RispoDev = "ESITO: ok|"
                                                            + "DATA: "
                                                            + new SimpleDateFormat("dd/MM/yyyy").format(DataTra)
                                                            + "|"
                                                            + "ORA: "
                                                            + OraPos.substring(0, 2)
                                                            + ":"
                                                            + OraPos.substring(2, 4)
                                                            + "|"
                                                            + "PAN: "
                                                            + RispoPOS.substring(12, 31)
                                                            + "|"
                                                            + "TIPO TRANSAZIONE: ";
                                                        tipoAcq = RispoPOS.substring(31, 34);
                                                        switch(tipoAcq) {
                                                            case "CLI":
                                                                tipoAcq = "Cless CHIP";
                                                                break;
                                                            case "CLS":
                                                                tipoAcq = "Cless Magstripe";
                                                                break;
                                                            case "ICC":
                                                                tipoAcq = "Carta CHIP";
                                                                break;
                                                            case "MAG":
                                                                tipoAcq = "Carta banda magnetica";
                                                                break;
                                                            case "MAN":
                                                                tipoAcq = "Manuale";
                                                                break;
                                                        }
                                                        RispoDev = RispoDev + tipoAcq + "|" + "TIPO CARTA: " + CartaTipo + "|ID ACQUIRER: " + RispoPOS.substring(48, 59) + "|STAN: " + RispoPOS.substring(59, 65) + "|NUMERO OPERAZIONE: " + RispoPOS.substring(65, 71) + "|"
                                                                 + "ACTION CODE: " + RispoPOS.substring(71, 74) + "|";
                                                    } else {
                                                        if (statoID.equals("09")) {
                                                            statoID = "TAG da GT non previsto";
                                                        } else {
                                                            statoID = RispoPOS.substring(12, 36);
                                                        }
                                                        RispoDev = "ESITO: Errore - " + statoID + "|" + "TIPO CARTA: " + CartaTipo + "|ID ACQUIRER: " + RispoPOS.substring(48, 59) + "|STAN: " + RispoPOS.substring(59, 65) + "|NUMERO OPERAZIONE: " + RispoPOS.substring(65, 71) + "|ACTION CODE: " + RispoPOS.substring(71, 74) + "|";
                                                        esito = 9;
                                                    }
                                                    break;
                                            }
                                            // Ends the 'E' case; without it control would continue
                                            // into the 's' case.
                                            break;
                                        case 's':
                                            // Status reply: positions 20-29 hold DDMMYYHHMM, shown
                                            // as dd/mm/20yy and HH:MM. Position 30 holds the state
                                            // digit, and everything from 31 on is the release
                                            // text.
                                            if (CodiceComando == 's') {
                                                String GT;
                                                char StatoID = RispoPOS.charAt(30);
                                                String Stato = "";
                                                // State digits 0 to 5 map to descriptions; any other
                                                // digit gives an empty state.
                                                if (StatoID == '0') {
                                                    Stato = "Terminale non configurato";
                                                } else if (StatoID == '1') {
                                                    Stato = "Terminale configurato / NO DLL";
                                                } else if (StatoID == '2') {
                                                    Stato = "Terminale operativo (dopo DLL)";
                                                } else if (StatoID == '3') {
                                                    Stato = "Terminale disallineato (eseguire riavvio manuale)";
                                                } else if (StatoID == '4') {
                                                    Stato = "Chiavi KMPB e/o KPOS corrotte (eseguire primo DLL)";
                                                } else if (StatoID == '5') {
                                                    Stato = "E stato sollecitato un telecaricamento SW";
                                                }
                                                // The frame may end at the state digit, in which
                                                // case the release field is empty.
                                                if (RispoPOS.length() > 31) {
                                                    GT = RispoPOS.substring(31);
                                                } else {
                                                    GT = "";
                                                }
                                                RispoDev = "DATA: "
                                                        + RispoPOS.substring(20, 22)
                                                        + "/"
                                                        + RispoPOS.substring(22, 24)
                                                        + "/20"
                                                        + RispoPOS.substring(24, 26)
                                                        + "|"
                                                        + "ORA: "
                                                        + RispoPOS.substring(26, 28)
                                                        + ":"
                                                        + RispoPOS.substring(28, 30)
                                                        + "|"
                                                        + "STATO: "
                                                        + Stato
                                                        + "|"
                                                        + "RELEASE: "
                                                        + GT + "|";
                                            }
                                            break;
                                        case 'C':
                                            if (CodiceComando == 'C') {
                                                // Closing reply: on "00", positions 12-27 and 28-43
                                                // are the two 16-digit totals. Otherwise the error
                                                // text is 12-30 trimmed (or the fixed "09" text),
                                                // followed by the action code at 31-33.
                                                String statoChiusura = RispoPOS.substring(10, 12);
                                                if (statoChiusura.equals("00")) {
                                                    RispoDev = "ESITO: ok|TOTALE IN CENTESIMI POS: " + RispoPOS.substring(12, 28) + "|TOTALE IN CENTESIMI DA HOST: " + RispoPOS.substring(28, 44) + "|";
                                                } else {
                                                    RispoDev = "ESITO: Errore - " + (statoChiusura.equals("09") ? "TAG da GT non previsto" : RispoPOS.substring(12, 31).trim()) + "|ACTIONCODE: " + RispoPOS.substring(31, 34) + "|";
                                                    esito = 9;
                                                }
                                            }
                                            break;
                                        case 'T':
                                            if (CodiceComando == 'T') {
                                                // Totals reply: on "00", one 16-digit total at
                                                // 12-27. Errors are handled as for closing but
                                                // without an action code.
                                                String statoTotali = RispoPOS.substring(10, 12);
                                                if (statoTotali.equals("00")) {
                                                    RispoDev = "ESITO: ok|TOTALE IN CENTESIMI POS: " + RispoPOS.substring(12, 28) + "|";
                                                } else {
                                                    RispoDev = "ESITO: Errore - " + (statoTotali.equals("09") ? "TAG da GT non previsto" : RispoPOS.substring(12, 31).trim()) + "|";
                                                    esito = 9;
                                                }
                                            }
                                            break;
                                        case 'A':
                                            // The 'A' reply has its own layout. Status, PAN, entry
                                            // mode and authorization code sit where payments have
                                            // them, but the acquirer id is at 40-50 and date and
                                            // time at 51-57.
                                            if (CodiceComando == 'A') {
                                                String statoAccredito = RispoPOS.substring(10, 12);
                                                String esitoAccredito;
                                                if (statoAccredito.equals("00")) {
                                                    esitoAccredito = "ok";
                                                } else if (statoAccredito.equals("09")) {
                                                    esitoAccredito = "Errore - TAG da GT non previsto";
                                                } else {
                                                    esitoAccredito = "Errore";
                                                }
                                                String tipoAccredito = RispoPOS.substring(31, 34);
                                                switch(tipoAccredito) {
                                                    case "CLI":
                                                        tipoAccredito = "Cless CHIP";
                                                        break;
                                                    case "CLS":
                                                        tipoAccredito = "Cless Magstripe";
                                                        break;
                                                    case "ICC":
                                                        tipoAccredito = "Carta CHIP";
                                                        break;
                                                    case "MAG":
                                                        tipoAccredito = "Carta banda magnetica";
                                                        break;
                                                    case "MAN":
                                                        tipoAccredito = "Manuale";
                                                        break;
                                                }
                                                // giorno dell'anno seguito da ora e minuti (HHMM)
                                                String DataAccredito = RispoPOS.substring(51, 58);
                                                // Same day-of-year and HHMM conversion as for
                                                // payments, taken from positions 51-57.
                                                String OraAccredito = DataAccredito.substring(DataAccredito.length() - 4);
                                                Date DataTraAccredito = new SimpleDateFormat("yyyyD").parse(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + DataAccredito.substring(0, DataAccredito.length() - 4));
                                                // All fields are formatted even on error; only the
                                                // ESITO text and, below, esito 9 differ.
                                                RispoDev = "ESITO: " + esitoAccredito
                                                        + "|DATA: " + new SimpleDateFormat("dd/MM/yyyy").format(DataTraAccredito)
                                                        + "|ORA: " + OraAccredito.substring(0, 2) + ":" + OraAccredito.substring(2, 4)
                                                        + "|PAN: " + RispoPOS.substring(12, 31)
                                                        + "|TIPO: " + tipoAccredito
                                                        + "|AUTORIZZAZIONE: " + RispoPOS.substring(34, 40)
                                                        + "|ID ACQUIRER: " + RispoPOS.substring(40, 51) + "|";
                                                if (!statoAccredito.equals("00")) {
                                                    esito = 9;
                                                }
                                            }
                                            break;
                                    }
                                }
                                // Logs the parsed text, then stops reading; the result is parsed
                                // once per call.
                                loggerDefault.writeLog("P17 -> StartTransazione -> Manage Response -> Risposta " + RispoDev);
                                OKLettura = false;
                            } else if (ByteDaPos == (char) 4) {
                                // EOT clears the collected bytes, so a frame restarted by the
                                // terminal is read from its new beginning.
                                RispoPOS = new StringBuilder();
                            } else {
                                RispoPOS.append(ByteDaPos);
                            }
                        } else {
                            throw new IOException("Connessione chiusa dal terminale");
                        }
                    }
                    // reinviaLaResp is 0 while receipt frames are read and 1 once byte 27 has been
                    // seen in the current frame. It becomes -1 after that frame is acknowledged,
                    // which ends the loop.
                    int reinviaLaResp = 0;
                    if (OKConnessione) {
                        RispoPOS = new StringBuilder();
                        // Acknowledgement frame: bytes 6 and 3 followed by their LRC, 122 (127 ^ 6
                        // ^ 3). It is sent after every parsed result, error results included.
                        char maLaC = 6;
                        char codicePos = 3;
                        char maPoiCh = 122;
                        byte[] buf = new String(new char[]{maLaC, codicePos, maPoiCh}).getBytes();
                        nos.write(buf);
                        try {
                            // Receipt frames are read only when a receipt was requested and the
                            // result left esito at 1; an error result skips them.
                            while ((ScontrinoS) && (esito == 1) && (reinviaLaResp >= 0)) {
                                int tentativiDaPosPerScontr = nis.read();
                                if (tentativiDaPosPerScontr != -1) {
                                    ByteDaPos = (char) tentativiDaPosPerScontr;
                                    if (ByteDaPos == (char) 3) {
                                        tentativiDaPosPerScontr = nis.read();
                                        if (RispoPOS.length() > 0) {
                                            // Skips 11 characters: the leading byte plus the
                                            // 10-character header of terminal id, '0' and letter.
                                            // The rest is receipt text.
                                            String tempScontr = RispoPOS.substring(11);
                                            ScontrinoDev.append(tempScontr);
                                            RispoPOS = new StringBuilder();
                                            maLaC = 6;
                                            codicePos = 3;
                                            maPoiCh = 122;
                                            buf = new String(new char[]{maLaC, codicePos, maPoiCh}).getBytes();
                                            // Each receipt frame with content is acknowledged with
                                            // the same 6, 3, 122 sequence.
                                            nos.write(buf);
                                            if (reinviaLaResp > 0) {
                                                reinviaLaResp = -1;
                                            }
                                        }
                                    } else if (ByteDaPos == (char) 4) {
                                        RispoPOS = new StringBuilder();
                                    } else {
                                        RispoPOS.append(ByteDaPos);
                                        // Byte 27 marks the last receipt frame; the flag takes
                                        // effect when that frame's end byte arrives.
                                        if (ByteDaPos == 27) {
                                            reinviaLaResp = 1;
                                        }
                                    }
                                } else {
                                    throw new IOException("Connessione chiusa dal terminale");
                                }
                            }// fine del while
                        } catch (Exception Lp) {
                            Lp.printStackTrace();
                            this.loggerDefault.writeLog("P17 -> StartTransazione -> Manage Response Exception -> " + Lp.getMessage());
                        }
                    }
                }
            } catch (ParseException pe) {
                pe.printStackTrace();
                this.loggerDefault.writeLog("P17 -> StartTransazione -> ParseException -> " + pe.getMessage());
            }
            catch (IOException ioException) {
                    // Code 3 if the command was never written, 4 if it was; a read timeout during
                    // the handshake or result phase therefore also gives 4.
                    esito = comandoInviato ? 4 : 3;
                    ioException.printStackTrace();
                    this.loggerDefault.writeLog("P17 -> StartTransazione -> IO Exception -> " + ioException.getMessage());
            }
        }
        // Runs after every path, including a failed connect. Any exception while closing is logged
        // and does not change the outcome.
        try {
            mysocket.close();
            nos.close();
            nis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            this.loggerDefault.writeLog("P17 -> StartTransazione -> Close Connection Exception -> " + ex.getMessage());
        }
        // 1 means no step recorded a failure.
        if (esito == 1) {
            esito = 2;
        }
        StatoDev = esito;
    }

}
