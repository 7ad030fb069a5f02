/*
 * A base fragment for a payment terminal setup form. Subclasses build a terminal of type T from
 * the chosen model and description in save. requestConfirmCloseMessage returns an empty string
 * unless it is overridden.
 */
package it.obvedor.wynote.interfaces;

import androidx.fragment.app.Fragment;

import it.obvedor.wynote.models.modelli.ModelloPos;
import it.obvedor.wynote.models.pos.AbstractPosCF;

public abstract class IPosCreate<T extends AbstractPosCF>  extends Fragment {
    public abstract T save(ModelloPos modello, String descrizione);

    public String requestConfirmCloseMessage(){
        return "";
    }
}
