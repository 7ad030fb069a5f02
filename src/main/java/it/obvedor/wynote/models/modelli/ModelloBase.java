/*
 * Contract for a device model exposing description, numeric id and port; both static lookups here
 * always return null.
 */
package it.obvedor.wynote.models.modelli;

public interface ModelloBase
{
    static ModelloBase getModelloByDesc(String descrizione)
    {
        return null;
    }

    static ModelloBase getModelloByID(int id)
    {
        return null;
    }

    String getDescrizione();
    int getId();

    int getPorta();
}
