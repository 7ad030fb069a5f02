/*
 * Kinds of menu composition; CMFgLista adds quantity actions only for ALLYCANEAT.
 */
package it.obvedor.wynote.evalue;

public enum MenuType {
    NESSUNO,
    GUIDATO,
    ESPLOSIONE,
    ALLYCANEAT,
    GUIDATOQTY,
    FRAZIONE
}
