/*
 * Mutable settings for an output target reached by IP address: description, report type, text
 * size, beep, number of copies and type. An isChecked flag is not a constructor argument and
 * always starts false. Beep arrives and is set as an int but is kept and returned as a boolean.
 */
package it.obvedor.wynote.models;

public class StpComanda {

    private int idStpComanda;
    private String descrizioneStpComanda;
    private String ipAddress;
    private int reportType;
    private int textSize;
    private boolean beep;
    private int copie;
    private int type;

    /**
     * Selection state changed only by setChecked; no constructor takes it.
     */
    private boolean isChecked;


    /**
     * Same as the full constructor with copie set to 0.
     */
    public StpComanda(int idStpComanda, String descrizioneStpComanda, String ipAddress, int reportType, int textSize, int beep,int type) {
        this(idStpComanda,descrizioneStpComanda,ipAddress,reportType,textSize,beep,0,type);
    }

    public StpComanda(int idStpComanda, String descrizioneStpComanda, String ipAddress, int reportType, int textSize, int beep, int copie, int type) {
        this.idStpComanda = idStpComanda;
        this.descrizioneStpComanda = descrizioneStpComanda;
        this.ipAddress = ipAddress;
        this.reportType = reportType;
        this.textSize = textSize;
        // Only the value 1 turns beep on; 0, 2 or -1 all give false.
        this.beep = (beep==1);
        this.copie = copie;
        this.type = type;
        isChecked = false;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIdStpComanda() {
        return idStpComanda;
    }

    public void setIdStpComanda(int idStpComanda) {
        this.idStpComanda = idStpComanda;
    }

    public String getDescrizioneStpComanda() {
        return descrizioneStpComanda;
    }

    public void setDescrizioneStpComanda(String descrizioneStpComanda) {
        this.descrizioneStpComanda = descrizioneStpComanda;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean getBeep() {
        return beep;
    }

    /**
     * Takes the same int encoding as the constructor, so a caller holding the boolean from getBeep
     * must turn it back into 1 or 0.
     */
    public void setBeep(int beep) {
        this.beep = (beep==1);
    }

    public int getCopie() {
        return copie;
    }

    public void setCopie(int copie) {
        this.copie = copie;
    }
}
