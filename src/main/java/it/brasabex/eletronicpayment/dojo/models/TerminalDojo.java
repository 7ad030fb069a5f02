package it.brasabex.eletronicpayment.dojo.models;

import java.util.Date;

/**
 * A card terminal of the Dojo account: the id payments name, the TID printed on the device, its
 * availability and when it last changed.
 */
public class TerminalDojo {
    private final String id;
    private final String tId;
    private final String status;
    private final Date updatedDate;

    public TerminalDojo(String id, String tId, String status, Date updatedDate) {
        this.id = id;
        this.tId = tId;
        this.status = status;
        this.updatedDate = updatedDate;
    }

    public String getId() {
        return id;
    }

    public String getTId() {
        return tId;
    }

    public String getStatus() {
        return status;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }
}
