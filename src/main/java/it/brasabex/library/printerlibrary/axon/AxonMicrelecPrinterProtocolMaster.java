/*
 * Talks to a fiscal printer over one TCP socket using slash-separated text commands and replies. A
 * single shared instance, built by the first getInstance call, holds the socket and its streams;
 * the write methods connect lazily, send the UTF-8 command, resend it while reads time out, and
 * wait or poll while the reply marks the printer busy. The last reply then goes to checkForError,
 * which turns the hex error code and the device and fiscal status bits into one int result.
 * Replies are matched to commands only by their order on the shared stream, so commands must be
 * sent one at a time.
 */
package it.brasabex.library.printerlibrary.axon;

import android.content.Context;
import android.util.Log;

import it.brasabex.library.printerlibrary.UtilsPrinter;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class AxonMicrelecPrinterProtocolMaster {
    /**
     * Replaced by each connect; the two streams below always come from the current socket, and
     * disconnect closes them but keeps this reference, so the next write sees a closed socket and
     * reconnects.
     */
    protected Socket socketConnection;
    final protected String ipAddress;
    final protected int port;
    protected OutputStream outputStream;
    protected InputStream inputStream;

    //retry per risposta della stampante
    protected final int MAX_RETRY_SO_TIMEOUT = 7;

    //retry per stampante in allarme
    protected int MAX_RETRY_IF_BUSY;
    //wait between busy retries (ms)
    protected int RETRY_TIME;

    final protected LoggerDefault logger;

    /**
     * Protected and static, so every caller of either getInstance shares this one connection
     * state.
     */
    protected static AxonMicrelecPrinterProtocolMaster axonMicrelecPrinterProtocolMasterInstance;
    protected Context mContext;

    /**
     * TIMEOUT bounds the TCP connect and SO_TIMEOUT each blocking read, both in ms; with
     * MAX_RETRY_SO_TIMEOUT at 7, a silent printer holds a write call for up to 7 × 11000 = 77000
     * ms before it throws SocketTimeoutException.
     */
    protected static final int TIMEOUT = 3000;
    protected static final int SO_TIMEOUT = 11000;

    //gestioneAccodamento -> check on / response
    protected boolean gestioneAccodamento;

    protected final boolean slowMode;


    protected AxonMicrelecPrinterProtocolMaster(String ipAddress, int port, Context context, boolean gestioneAccodamento, boolean slowMode, LoggerDefault logger) {
        this.ipAddress = ipAddress;
        this.port = port;
        this.logger = logger;
        mContext = context;
        this.gestioneAccodamento = gestioneAccodamento;
        this.slowMode = slowMode;
        // Slow mode doubles both the number of busy retries and the wait between them: 100 × 600
        // ms against 50 × 300 ms, roughly 60 s against 15 s of waiting.
        MAX_RETRY_IF_BUSY = slowMode ? 100 : 50;
        RETRY_TIME = slowMode ? 600 : 300;
    }

    /**
     * Only the first call builds the instance; later calls return it unchanged and ignore every
     * argument, so the address, flags and logger stay those of the first call.
     */
    public static AxonMicrelecPrinterProtocolMaster getInstance(String ipAddress, int port, Context context, boolean gestioneAccodamento, boolean slowMode, LoggerDefault logger) throws Exception {
        if (axonMicrelecPrinterProtocolMasterInstance == null) {
            axonMicrelecPrinterProtocolMasterInstance = new AxonMicrelecPrinterProtocolMaster(ipAddress, port, context, gestioneAccodamento, slowMode, logger);
        }
        return axonMicrelecPrinterProtocolMasterInstance;
    }

    /**
     * Closes any previous open socket first, then waits up to TIMEOUT for the connection; the read
     * timeout is set before the streams are taken, so every read in readReplyPacket can time out
     * instead of blocking without end. A connect failure propagates to the calling write method.
     */
    public void connect() throws Exception {
        if (socketConnection != null && !socketConnection.isClosed()) {
            socketConnection.close();
        }
        socketConnection = new Socket();
        socketConnection.connect(new InetSocketAddress(ipAddress, port), TIMEOUT);
        socketConnection.setSoTimeout(SO_TIMEOUT);
        outputStream = socketConnection.getOutputStream();
        inputStream = socketConnection.getInputStream();
    }

    /**
     * Send and print a command; its reply is read but not evaluated.
     *
     * @param command command to send
     * @return AxonMicrelecReplyPacketData with response field setted to null
     * @throws Exception throw exception if connect fails
     */
    public AxonMicrelecReplyPacketData writeCommandWithoutResponse(String command) throws Exception {
        // The isClosed check is what catches a closed socket, because Socket.isConnected stays
        // true after a close. connect throws when it fails, so the -8 result is reached only if
        // the socket still reports not connected afterwards.
        if (socketConnection == null) {
            connect();
        }
        if (socketConnection.isClosed()) {
            connect();
        }
        if (!socketConnection.isConnected()) {
            connect();
        }
        if (socketConnection.isConnected()) {
            Log.e("SF20", "SEND TO PRINT " + command);
            logger.writeLog("SF20 - SENT COMMAND " + command);
            outputStream.write(command.getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
            // The printer's reply is read and discarded, so the next command does not take it as
            // its own. Status 0 only means the bytes were flushed.
            readReplyPacket(1);
            return new AxonMicrelecReplyPacketData(0, null);
        }
        return new AxonMicrelecReplyPacketData(-8, null);
    }

    /**
     * Metodo per writeCommandQ6 con bug fix
     *
     * @param command command to send
     * @return AxonMicrelecReplyPacketData
     * @throws Exception if connect fails or the printer does not reply
     */
    public AxonMicrelecReplyPacketData writeCommandQ6BugFix(String command) throws Exception {
        // Unlike writeCommand, the first pass sends the command and waits for a reply, then sends
        // it again and keeps only the second reply; later passes send it once. Every pass starts
        // with a 500 ms pause.
        String replyPacket;
        boolean retry = true;
        if (socketConnection == null) {
            connect();
        }
        if (socketConnection.isClosed()) {
            connect();
        }
        if (!socketConnection.isConnected()) {
            connect();
        }
        if (socketConnection.isConnected()) {
            replyPacket = null;
            int counterRetry = 0;
            while (retry) {
                // counterRetry starts at 0 here, so up to MAX_RETRY_IF_BUSY + 1 passes run, 51 in
                // normal mode; if the printer still answers busy after them, the check after the
                // loop returns -4.
                if (counterRetry > MAX_RETRY_IF_BUSY) {
                    break;
                }
                int counterLocal = 1;
                Log.e("SF20", " 2 x SEND TO PRINT " + command);
                logger.writeLog("SF20 - SENT COMMAND " + command);
                Thread.sleep(500);
                if (counterRetry == 0) {
                    // Each read timeout resends the command, up to MAX_RETRY_SO_TIMEOUT sends; an
                    // EOF from the printer is not retried and propagates.
                    while (replyPacket == null && counterLocal <= MAX_RETRY_SO_TIMEOUT) {
                        outputStream.write(command.getBytes(StandardCharsets.UTF_8));
                        outputStream.flush();
                        replyPacket = readReplyPacket(counterLocal);
                        counterLocal++;
                    }
                    if (replyPacket == null) {
                        throw new SocketTimeoutException();
                    }
                }
                replyPacket = null;
                counterLocal = 1;
                while (replyPacket == null && counterLocal <= MAX_RETRY_SO_TIMEOUT) {
                    outputStream.write(command.getBytes(StandardCharsets.UTF_8));
                    outputStream.flush();
                    replyPacket = readReplyPacket(counterLocal);
                    counterLocal++;
                }
                if (replyPacket == null) {
                    throw new SocketTimeoutException();
                }
                logger.writeLog("SF20 - RECEIVED " + replyPacket);
                // A reply without "/" ends the loop and goes to checkForError as is. With "/", a
                // first field of 1A means wait and resend, and a second field of 01 means poll
                // with "?/" once a second until that field changes.
                if (replyPacket.contains("/")) {
                    String[] split = replyPacket.split("/");
                    if (split[0].equalsIgnoreCase("1A")) {
                        Log.e("SF20", "DEVICE BUSY .... WAITING FOR " + RETRY_TIME + " ms " + counterRetry);
                        logger.writeLog("SF20 - DEVICE BUSY .... WAITING FOR " + RETRY_TIME + " ms " + counterRetry);
                        Thread.sleep(RETRY_TIME);
                        retry = true;
                    } else if (split[1].equalsIgnoreCase("01")) {
                        //check printer status
                        Log.e("SF20", "DEVICE BUSY .... WAITING FOR 1000 ms ");
                        logger.writeLog("SF20 - DEVICE BUSY .... WAITING FOR 1000 ms ");
                        boolean printerLock = true;
                        while (printerLock) {
                            replyPacket = null;
                            counterLocal = 1;
                            while (replyPacket == null && counterLocal <= MAX_RETRY_SO_TIMEOUT) {
                                outputStream.write("?/".getBytes(StandardCharsets.UTF_8));
                                outputStream.flush();
                                replyPacket = readReplyPacket(counterLocal);
                                counterLocal++;
                            }
                            if (replyPacket == null) {
                                throw new SocketTimeoutException();
                            }
                            split = replyPacket.split("/");
                            if (split[1].equalsIgnoreCase("01")) {
                                Thread.sleep(1000);
                                replyPacket = null;
                            } else {
                                printerLock = false;
                            }
                        }
                        // The command is not resent after the status clears, so the last "?/"
                        // reply, not the command's own, is what checkForError sees.
                        retry = false;
                    } else {
                        retry = false;
                    }
                } else {
                    retry = false;
                }
                counterRetry++;
            }
            // The loop can also end by exhausting the busy budget with the last reply still
            // starting with 1A; that case returns -4 without parsing the status fields.
            String deviceStatus = replyPacket.substring(0, 2);
            if (deviceStatus.equalsIgnoreCase("1A")) {
                return new AxonMicrelecReplyPacketData(-4, null);
            }
            return checkForError(command, replyPacket);
        } else {
            return new AxonMicrelecReplyPacketData(-8, null);
        }
    }

    /**
     * Case-sensitive literal replacements applied in order: "TOTALE EURO 5/2" becomes "TOTAL EUR
     * 52", while mixed case such as "Euro" is left alone. Removing every "/" keeps the text from
     * being read as a field separator in the slash-delimited commands.
     */
    public static String replaceKeywords(String str) {
        return str.replaceAll("EURO", "EUR").replaceAll("euro", "eur").replaceAll("TOTALE", "TOTAL").replaceAll("totale", "total").replaceAll("/", "");
    }

    /**
     * Builds "7/1/<grade>/<text>/" with grade 2 for double and 1 for single lines, e.g. ("Hello",
     * true) gives "7/1/2/Hello/". The text is cut to its first 48 characters only when its trimmed
     * length exceeds 48.
     */
    public AxonMicrelecReplyPacketData printNonFiscalLine(String nonFiscalLine, boolean doubleLine) throws Exception {
        String lineGrade = doubleLine ? "2" : "1";
        return writeCommand("7/1" + "/" + lineGrade + "/" + UtilsPrinter.substring(nonFiscalLine, 48) + "/");
    }

    public AxonMicrelecReplyPacketData writeCommand(String command) throws Exception {
        String replyPacket;
        boolean retry = true;
        if (socketConnection == null) {
            connect();
        }
        if (socketConnection.isClosed()) {
            connect();
        }
        if (!socketConnection.isConnected()) {
            connect();
        }
        if (socketConnection.isConnected()) {
            replyPacket = null;
            // counterRetry starts at 1, so at most MAX_RETRY_IF_BUSY passes run (50 normally, 100
            // in slow mode); each pass sends the command once and resends only on read timeouts.
            int counterRetry = 1;
            while (retry) {
                if (counterRetry > MAX_RETRY_IF_BUSY) {
                    break;
                }
                int counterLocal = 1;
                Log.e("SF20", "SEND TO PRINT " + command);
                logger.writeLog("SF20 - SENT COMMAND " + command);
                replyPacket = null;
                counterLocal = 1;
                while (replyPacket == null && counterLocal <= MAX_RETRY_SO_TIMEOUT) {
                    outputStream.write(command.getBytes(StandardCharsets.UTF_8));
                    outputStream.flush();
                    replyPacket = readReplyPacket(counterLocal);
                    if (replyPacket == null) {
                        Log.e("SF20 ", "REPLY NULL" + " | COUNTER RETRY " + counterLocal + "/7");
                        logger.writeLog("SF20 - REPLY NULL" + " | COUNTER RETRY " + counterLocal + "/7");
                    }
                    counterLocal++;
                }
                if (replyPacket == null) {
                    throw new SocketTimeoutException();
                }
                logger.writeLog("SF20 - RECEIVED " + replyPacket);
                // A reply without "/" skips all busy handling and goes straight to checkForError.
                // splitBackup keeps the fields as received, because split is rewritten on the
                // fifth pass and again by the status polling.
                if (replyPacket.contains("/")) {
                    String[] split = replyPacket.split("/");
                    String[] splitBackup = replyPacket.split("/");
                    // After the polling branch clears, the original 1A kept in splitBackup makes
                    // the command be sent again.
                    if (counterRetry == 5) {
                        if (split[0].equalsIgnoreCase("1A")) {
                            // still busy at the 5th retry: fall back to polling the printer status
                            split[0] = "00";
                            split[1] = "01";
                        }
                    }
                    // Commands starting with "7/0" are never waited on for 1A; they fall through
                    // to the second-field check, and if that is not 01 the loop ends and the 1A
                    // reply yields -4 below.
                    if (split[0].equalsIgnoreCase("1A") && !command.startsWith("7/0")) {
                        Log.e("SF20", "DEVICE BUSY .... WAITING FOR " + RETRY_TIME + " ms " + counterRetry);
                        logger.writeLog("SF20 - DEVICE BUSY .... WAITING FOR " + RETRY_TIME + " ms " + counterRetry);
                        Thread.sleep(RETRY_TIME);
                        retry = true;
                    } else if (split[1].equalsIgnoreCase("01")) {
                        //check printer status
                        Log.e("SF20", "DEVICE BUSY .... WAITING FOR 1000 ms ");
                        logger.writeLog("SF20 - DEVICE BUSY .... WAITING FOR 1000 ms ");
                        boolean printerLock = true;
                        // Polls with "?/" every 1000 ms while the second field reads 01; the loop
                        // ends only when that field changes or seven sends in a row time out.
                        while (printerLock) {
                            replyPacket = null;
                            counterLocal = 1;
                            while (replyPacket == null && counterLocal <= MAX_RETRY_SO_TIMEOUT) {
                                outputStream.write("?/".getBytes(StandardCharsets.UTF_8));
                                outputStream.flush();
                                replyPacket = readReplyPacket(counterLocal);
                                counterLocal++;
                            }
                            if (replyPacket == null) {
                                throw new SocketTimeoutException();
                            }
                            split = replyPacket.split("/");
                            if (split[1].equalsIgnoreCase("01")) {
                                Thread.sleep(1000);
                                replyPacket = null;
                            } else {
                                printerLock = false;
                                // The command is resent only if the reply that led here was busy;
                                // otherwise the final poll reply is the one passed on.
                                if (splitBackup[0].equalsIgnoreCase("1A")) {
                                    retry = true;
                                } else {
                                    retry = false;
                                }
                            }
                        }
                    } else {
                        retry = false;
                    }
                } else {
                    retry = false;
                }
                counterRetry++;
            }
            String deviceStatus = replyPacket.substring(0, 2);
            if (deviceStatus.equalsIgnoreCase("1A")) {
                return new AxonMicrelecReplyPacketData(-4, null);
            }
            return checkForError(command, replyPacket);

        } else {
            return new AxonMicrelecReplyPacketData(-8, null);
        }
    }

    /**
     * Caps at 30, keeps 1 as 1 and otherwise halves with integer division: 45 gives 30, 10 gives
     * 5, 7 gives 3 and 0 gives 0.
     */
    public int getBufferSize(int stringSize) {
        int bufferSize;
        if (stringSize >= 30) {
            bufferSize = 30;
            return bufferSize;
        }
        if (stringSize == 1) {
            return 1;
        }
        try {
            return stringSize / 2;
        } catch (Exception e) {
            e.printStackTrace();
            bufferSize = 1;
        }
        return bufferSize;
    }

    /**
     * Blocks for the first byte up to SO_TIMEOUT, then keeps reading only while bytes are already
     * buffered, so a reply is whatever arrived together. Each byte becomes one char, so bytes are
     * not decoded as UTF-8. A timeout returns null for the caller to resend, while a closed stream
     * throws EOFException, which no write method catches; retry only feeds the log message.
     */
    protected String readReplyPacket(int retry) throws Exception {
        try {
            StringBuilder strBuilder = new StringBuilder();
            boolean stopRead = false;
            while (!stopRead) {
                int readByte = this.inputStream.read();
                if (readByte == -1) {
                    throw new EOFException();
                }
                strBuilder.append((char) readByte);
                if (this.inputStream.available() == 0) {
                    stopRead = true;
                }
            }
            String responseSF20 = strBuilder.toString();
            Log.e("SF20", "RECEIVED PACKET " + responseSF20);
            return responseSF20;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            logger.writeLog("SF20 - Read Reply - timeout " + SO_TIMEOUT + " ms exception: no reply to command. Retry to send command: current retry " + retry + "/" + MAX_RETRY_SO_TIMEOUT + " retry" + " | " + e.getMessage());
            return null;
        }

    }

    /**
     * Reads the first field as hex, so "1A/00/00" gives 26; null, empty or non-hex input returns
     * -5.
     */
    public int getReplyCode(String response) {
        try {
            return Integer.parseInt(response.split("/")[0], 16);
        } catch (Exception e) {
            e.printStackTrace();
            return -5;
        }
    }

    /**
     * deviceStatus is the second reply field as bits, most significant first; "01" gives
     * "00000001", whose index 7 means busy (-4). Bits are checked from index 7 down to 0 and each
     * match overwrites the result, so the lowest set index wins: "10000001" gives -11, not -4.
     * Returns null when none of the eight is set; fewer than eight chars throw, which
     * checkForError turns into -2.
     */
    protected AxonMicrelecReplyPacketData checkDeviceStatusArray(char[] deviceStatus, String replyPacket) {
        AxonMicrelecReplyPacketData axonMicrelecReplyPacketData = null;
        char printerBusy = deviceStatus[7];
        if (printerBusy == '1') {
            logger.writeLog("AXON SF20 - DEVICE STATUS - DEVICE IS BUSY");
            axonMicrelecReplyPacketData = new AxonMicrelecReplyPacketData(-4, replyPacket);
        }
        char fatalError = deviceStatus[6];
        if (fatalError == '1') {
            logger.writeLog("AXON SF20 - DEVICE STATUS - FATAL ERROR");
            axonMicrelecReplyPacketData = new AxonMicrelecReplyPacketData(-5, replyPacket);
        }
        char paperEnding = deviceStatus[5];
        if (paperEnding == '1') {
            logger.writeLog("AXON SF20 - DEVICE STATUS - PAPER END");
            axonMicrelecReplyPacketData = new AxonMicrelecReplyPacketData(-6, replyPacket);
        }
        char batteryWarning = deviceStatus[4];
        if (batteryWarning == '1') {
            logger.writeLog("AXON SF20 - DEVICE STATUS - BATTERY WARNING");
            axonMicrelecReplyPacketData = new AxonMicrelecReplyPacketData(-7, replyPacket);
        }
        char isOffline = deviceStatus[3];
        if (isOffline == '1') {
            logger.writeLog("AXON SF20 - DEVICE STATUS - PRINTER IS OFFLINE");
            axonMicrelecReplyPacketData = new AxonMicrelecReplyPacketData(-8, replyPacket);
        }
        char fiscalFileFull = deviceStatus[2];
        if (fiscalFileFull == '1') {
            logger.writeLog("AXON SF20 - DEVICE STATUS - FISCAL FILE IS FULL");
            axonMicrelecReplyPacketData = new AxonMicrelecReplyPacketData(-9, replyPacket);
        }
        char printerTimeout = deviceStatus[1];
        if (printerTimeout == '1') {
            logger.writeLog("AXON SF20 - DEVICE STATUS - PRINTER TIMEOUT");
            axonMicrelecReplyPacketData = new AxonMicrelecReplyPacketData(-10, replyPacket);
        }
        char cutterError = deviceStatus[0];
        if (cutterError == '1') {
            logger.writeLog("AXON SF20 - DEVICE STATUS - CUTTER ERROR");
            axonMicrelecReplyPacketData = new AxonMicrelecReplyPacketData(-11, replyPacket);
        }
        return axonMicrelecReplyPacketData;
    }

    /**
     * Checks indexes 0, 1, 2, 4 and 5 in that order, each match overwriting the last, so the
     * highest checked set bit wins: "00100100" gives -14 then -16, returning -16. Indexes 3, 6 and
     * 7 are not read; null means none of the checked bits is set.
     */
    protected AxonMicrelecReplyPacketData checkFiscalStatusArray(char[] fiscalStatus, String replyPacket) {
        AxonMicrelecReplyPacketData axonMicrelecReplyPacketData = null;
        final char ejReport = fiscalStatus[0];
        if (ejReport == '1') {
            logger.writeLog("AXON SF20 - FISCAL STATUS - ELECTRONIC JOURNAL REPORT IN PROGRESS");
            axonMicrelecReplyPacketData = new AxonMicrelecReplyPacketData(-12, replyPacket);
        }
        final char cashout = fiscalStatus[1];
        if (cashout == '1') {
            logger.writeLog("AXON SF20 - FISCAL STATUS - CASHOUT IS OPEN");
            axonMicrelecReplyPacketData = new AxonMicrelecReplyPacketData(-13, replyPacket);
        }
        final char cashin = fiscalStatus[2];
        if (cashin == '1') {
            logger.writeLog("AXON SF20 - FISCAL STATUS - CASHIN IS OPEN");
            axonMicrelecReplyPacketData = new AxonMicrelecReplyPacketData(-14, replyPacket);
        }
        final char transactionInPayment = fiscalStatus[4];
        if (transactionInPayment == '1') {
            logger.writeLog("AXON SF20 - FISCAL STATUS - TRANSACTION IN PAYMENT");
            axonMicrelecReplyPacketData = new AxonMicrelecReplyPacketData(-15, replyPacket);
        }
        final char transactionIsOpen = fiscalStatus[5];
        if (transactionIsOpen == '1') {
            logger.writeLog("AXON SF20 - FISCAL STATUS - TRANSACTION IS OPEN");
            axonMicrelecReplyPacketData = new AxonMicrelecReplyPacketData(-16, replyPacket);
        }
        return axonMicrelecReplyPacketData;
    }

    /**
     * Results: 0 for success, 1 to 111 for a printer error code read as hex, -9999 for a code
     * outside that range, -2 when the reply cannot be parsed, and the negative values from the two
     * status checks. A set status bit takes precedence over the error code, and fiscal bits count
     * only when gestioneAccodamento is true.
     */
    protected AxonMicrelecReplyPacketData checkForError(String command, String response) {
        try {
            String[] split = response.split("/");
            String errorCode = split[0];
            String deviceStatus = UtilsPrinter.hexToBin(split[1]);
            String fiscalStatus = UtilsPrinter.hexToBin(split[2]);
            if (errorCode.equalsIgnoreCase("00")) {
                // For "q/6/" the sixth field carries its own error code: "00" means success, a hex
                // value from 1 to 111 is returned as is, anything else gives -9999; without a
                // sixth field the status bits are checked and the result is -5 even when none is
                // set.
                if (command.equalsIgnoreCase("q/6/")) {
                    split = response.split("/");
                    if (split.length > 5) {
                        if (split[5].equalsIgnoreCase("00")) {
                            return new AxonMicrelecReplyPacketData(0, response);
                        }
                        int error = Integer.parseInt(split[5], 16);
                        if (error < 1 || error > 111) {
                            return new AxonMicrelecReplyPacketData(-9999, response);
                        }
                        logger.writeLog("AXON SF20 - ERROR CODE FROM q/6 " + error);
                        return new AxonMicrelecReplyPacketData(error, response);
                    }
                    if (!deviceStatus.equalsIgnoreCase("00")) {
                        Log.e("SF20", "DEVICE STATUS ARRAY " + deviceStatus);
                        AxonMicrelecReplyPacketData adata = checkDeviceStatusArray(deviceStatus.toCharArray(), response);
                        if (adata != null) {
                            return adata;
                        }
                    }
                    if (!fiscalStatus.equalsIgnoreCase("00") && gestioneAccodamento) {
                        Log.e("SF20", "FISCAL STATUS ARRAY " + fiscalStatus);
                        AxonMicrelecReplyPacketData adata = checkFiscalStatusArray(fiscalStatus.toCharArray(), response);
                        if (adata != null) {
                            return adata;
                        }
                    }
                    return new AxonMicrelecReplyPacketData(-5, response);
                }
                if (!deviceStatus.equalsIgnoreCase("00")) {
                    Log.e("SF20", "DEVICE STATUS ARRAY " + deviceStatus);
                    AxonMicrelecReplyPacketData adata = checkDeviceStatusArray(deviceStatus.toCharArray(), response);
                    if (adata != null) {
                        return adata;
                    }
                }
                if (!fiscalStatus.equalsIgnoreCase("00") && gestioneAccodamento) {
                    Log.e("SF20", "FISCAL STATUS ARRAY " + fiscalStatus);
                    AxonMicrelecReplyPacketData adata = checkFiscalStatusArray(fiscalStatus.toCharArray(), response);
                    if (adata != null) {
                        return adata;
                    }
                }
                return new AxonMicrelecReplyPacketData(0, response);
            }

            if (!deviceStatus.equalsIgnoreCase("00")) {
                Log.e("SF20", "DEVICE STATUS ARRAY " + deviceStatus);
                AxonMicrelecReplyPacketData adata = checkDeviceStatusArray(deviceStatus.toCharArray(), response);
                if (adata != null) {
                    return adata;
                }
            }
            if (!fiscalStatus.equalsIgnoreCase("00") && gestioneAccodamento) {
                Log.e("SF20", "FISCAL STATUS ARRAY " + fiscalStatus);
                AxonMicrelecReplyPacketData adata = checkFiscalStatusArray(fiscalStatus.toCharArray(), response);
                if (adata != null) {
                    return adata;
                }
            }

            // Example: "0A/00/00" has no status bits set, so error 10 is returned.
            int error = Integer.parseInt(errorCode, 16);
            if (error < 1 || error > 111) {
                return new AxonMicrelecReplyPacketData(-9999, response);
            }
            logger.writeLog("AXON SF20 - ERROR CODE " + error);
            return new AxonMicrelecReplyPacketData(error, response);
        } catch (Exception e) {
            e.printStackTrace();
            return new AxonMicrelecReplyPacketData(-2, null);
        }
    }

    /**
     * Closes the streams before the socket and swallows any failure; closing a socket stream also
     * closes the socket, so the next write sees isClosed and reconnects.
     */
    public void disconnect() {
        try {
            if (socketConnection != null) {
                if (this.outputStream != null) {
                    this.outputStream.close();
                }
                if (this.inputStream != null) {
                    this.inputStream.close();
                }
                if (this.socketConnection.isConnected()) {
                    this.socketConnection.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null until the overload with arguments has created the instance.
     */
    public static AxonMicrelecPrinterProtocolMaster getInstance() {
        return axonMicrelecPrinterProtocolMasterInstance;
    }
}
