/*
 * Turns the result Intent of a BFPay soft-POS payment into an IResultSoftPos. catchResponseBy
 * reads the extras and gives each a default when it is absent, and createRicevuta renders a
 * 30-column text receipt from the same extras. The instance methods then classify the result as
 * error or cancellation and choose an Italian message to show. The Status extra serves as both
 * status and error code, and amounts arrive in cents and are divided by 100.
 */
package it.obvedor.wynote.models.eletronicpay.bfpay;

import android.content.Intent;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.interfaces.IResultSoftPos;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BFPayResponse implements IResultSoftPos {
    private final String status;
    private final String message;
    private final String ricevuta;
    private final String errorCode;
    private final String schema;
    private final double amount;

    /**
     * Parameter order differs from field order: the receipt comes after the schema, so positional
     * calls must follow this signature.
     */
    public BFPayResponse(String status, String message, String errorCode, String schema, String ricevuta, double amount) {
        this.status = status;
        this.message = message;
        this.ricevuta = ricevuta;
        this.errorCode = errorCode;
        this.schema = schema;
        this.amount = amount;
    }

    @Override
    public boolean haveError() {
        // The status text is turned into an integer by the library helper, and any non-zero value
        // counts as an error, so the "0" default set by catchResponseBy reads as success.
        return Utils.zeroIfNullOrEmptyToIntWClear(this.status) != 0;
    }

    @Override
    public String messageToShow() {
        // Cancellation is tested first, so a cancelled payment gets the cancel message even when
        // its status is also an error.
        if (isCancel()) {
            return "Pagamento annullato!\n";
        } else if (haveError()) {
            // errorCode holds the Status extra (see catchResponseBy), so these named codes only
            // match when Status carries that text. Any other code falls back to the generic
            // message followed by the error message.
            switch (this.errorCode) {
                case "LOGIN_FAILED":
                    return "Codice di fallback, login fallito";
                case "JWT_AUTH_FAILED":
                    return "Autenticazione JWT fallita per token scaduto o non valido";
                case "INIT_CREDENTIAL_FAILED":
                    return "Autenticazione con successo ma initCredentials in errore";
                case "OPERATION_CANCELLED":
                    return "Operazione cancellata dall'utente";
                default:
                    return "Si è verificato un errore!\n" + message;
            }
        }
        return "Pagamento completato\n";
    }

    @Override
    public boolean isCancel() {
        // Cancellation is detected only by the USER_CANCEL substring in the message text,
        // independently of the status.
        return this.message != null && this.message.contains("USER_CANCEL");
    }

    /**
     * Returns null for a null Intent. It also returns null when an extra is present but
     * getStringExtra yields null, which the check below catches.
     */
    public static BFPayResponse catchResponseBy(Intent data) {
        if (data == null) {
            return null;
        }
        String messageResult = "";
        if (data.hasExtra("errorMessage")) {
            messageResult = data.getStringExtra("errorMessage");
        }
        String statusResult = "0";
        if (data.hasExtra("Status")) {
            statusResult = data.getStringExtra("Status");
        }
        String schemeResult = "";
        if (data.hasExtra("Schema")) {
            schemeResult = data.getStringExtra("Schema");
        }
        double amountResult = 0;
        if (data.hasExtra("amount")) {
            // The extra is in cents: 1250 becomes 12.5.
            amountResult = data.getDoubleExtra("amount", 0) / 100;
        }
        if (messageResult != null && statusResult != null && schemeResult != null) {
            // statusResult is passed twice, as both status and error code.
            return new BFPayResponse(statusResult, messageResult, statusResult, schemeResult, createRicevuta(data), amountResult);
        }
        return null;
    }

    /**
     * Each receipt section is added only when its extra is present. Rows are sized for a
     * 30-character printer line.
     */
    public static String createRicevuta(Intent data) {
        if (data == null) {
            return "";
        }
        StringBuilder ricevuta = new StringBuilder();
        if (data.hasExtra("MerchantInfo")) {
            String merchantInfo = data.getStringExtra("MerchantInfo");
            ricevuta.append("\n");
            // Long merchant text is wrapped into rows of at most 30 characters, and each row is
            // centred.
            for (String row : Utils.splitRowBySizeAndWord(merchantInfo, 30)) {
                ricevuta.append(Utils.centerString(row, 30));
                ricevuta.append("\n");
            }
        }
        if (data.hasExtra("Schema")) {
            ricevuta.append("\n");
            ricevuta.append(Utils.centerString(data.getStringExtra("Schema"), 30));
            ricevuta.append("\n");
        }
        if (data.hasExtra("Timestamp")) {
            // Timestamp is read as epoch milliseconds; a missing value or a value of 0 or less
            // skips the date line.
            long mills = data.getLongExtra("Timestamp", 0);
            if (mills > 0) {
                ricevuta.append(
                        Utils.centerString(
                                new SimpleDateFormat("'Data' dd-MM-yy  'Ora' HH:mm", Locale.ITALIAN).format(new Date(mills)),
                                30
                        )
                );
                ricevuta.append("\n");
            }
        }
        if (data.hasExtra("Stan")) {
            // Label plus padded value fill exactly 30 columns: 5 + 25 here, 15 + 15 for the
            // response code, 4 + 26 for PAN and CVM, and 13 + 17 for the amount. Longer values are
            // not truncated and overflow the line.
            ricevuta.append(String.format("Stan %25s\n", data.getStringExtra("Stan")));
        }
        if (data.hasExtra("AID")) {
            ricevuta.append(String.format("AUT. %25s\n", data.getStringExtra("AID")));
        }
        if (data.hasExtra("Status")) {
            ricevuta.append(String.format("AUTH.RESP.CODE %15s\n", data.getStringExtra("Status")));
        }
        if (data.hasExtra("MaskedPan")) {
            ricevuta.append(String.format("PAN %26s\n", data.getStringExtra("MaskedPan")));
        }
        if (data.hasExtra("CvmType")) {
            ricevuta.append(String.format("CVM %26s\n", data.getStringExtra("CvmType")));
        }
        if (data.hasExtra("amount")) {
            ricevuta.append(String.format("\nIMPORTO EURO %17s\n", Utils.decimalFormat(data.getDoubleExtra("amount", 0) / 100)));
        }
        // Only a Status of exactly "00" prints approved. A missing Status or any other value
        // prints not approved, which is a stricter test than haveError's integer check.
        if (data.hasExtra("Status") && "00".equals(data.getStringExtra("Status"))) {
            ricevuta.append(Utils.centerString("TRANSAZIONE APPROVATA", 30));
            ricevuta.append("\n");
        } else {
            ricevuta.append(Utils.centerString("TRANSAZIONE NON APPROVATA", 30));
            ricevuta.append("\n");
        }
        return ricevuta.toString();
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getSchema() {
        return schema;
    }

    @Override
    public double getAmount() {
        return amount;
    }

    @Override
    public String getRicevuta() {
        return ricevuta;
    }
}
