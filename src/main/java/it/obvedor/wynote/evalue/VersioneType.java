package it.obvedor.wynote.evalue;

/**
 * Licence edition. The ordinal is what is stored in the VERSIONE preference and what the servers
 * send as "versione"/"Versione", so the order of the constants must not change.
 */
public enum VersioneType {
    BASIC,
    LITE,
    PRO;

    /**
     * The constant whose ordinal is versione; BASIC for a value out of range.
     */
    public static VersioneType byInt(int versione) {
        return versione >= 0 && versione < values().length ? values()[versione] : BASIC;
    }
}
