/*
 * Mutable pair of strings, activationCode and wycashAuthToken, set together by the constructor and
 * each replaceable on its own through its setter; neither is checked, so a null is stored as
 * given.
 */
package it.obvedor.wynote.models;

public class LicenceObject {
    private String activationCode;
    private String wycashAuthToken;

    public String getWycashAuthToken() {
        return wycashAuthToken;
    }

    public void setWycashAuthToken(String wycashAuthToken) {
        this.wycashAuthToken = wycashAuthToken;
    }



    public LicenceObject(String activationCode, String wycashAuthToken) {
        this.activationCode = activationCode;
        this.wycashAuthToken = wycashAuthToken;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }
}
