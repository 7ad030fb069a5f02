package it.brasabex.eletronicpayment.protocol17.models;

import it.brasabex.eletronicpayment.protocol17.evalue.ErrorCode;

/**
 * Outcome of one terminal command: the error code, the terminal's answer as text and the receipt
 * it sent (empty when none was asked or the command failed).
 */
public class EletronicResponse {

    public enum Status {
        COMPLETE,
        COMPLETWERR
    }

    private final ErrorCode errorCode;
    private final String ripostaTxt;
    private final String ricevutaPOS;

    public EletronicResponse(ErrorCode errorCode, String ripostaTxt, String ricevutaPOS) {
        this.errorCode = errorCode;
        this.ripostaTxt = ripostaTxt;
        this.ricevutaPOS = ricevutaPOS;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Status getStatus() {
        return errorCode == ErrorCode.OK ? Status.COMPLETE : Status.COMPLETWERR;
    }

    public String getRipostaTxt() {
        return ripostaTxt;
    }

    public String getRicevutaPOS() {
        return ricevutaPOS;
    }

    public String getErrTransazione() {
        return errorCode.getDescrizione();
    }
}
