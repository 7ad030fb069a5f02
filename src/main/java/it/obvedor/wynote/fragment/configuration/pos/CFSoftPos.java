/*
 * Base class for soft-POS configuration tabs: inflates the shared layout and binds its views into
 * protected fields for subclasses to relabel, hide and wire. Filling the views from the stored
 * configuration is left to updateValue, which runs after onCreateView has returned.
 */
package it.obvedor.wynote.fragment.configuration.pos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.interfaces.IPosCreate;
import it.obvedor.wynote.models.pos.SoftPosCF;

public abstract class CFSoftPos<T extends SoftPosCF> extends IPosCreate<T> {

    /**
     * Null when a new configuration is being created; subclasses check for this before reading it.
     */
    protected final T softPosCF;
    protected AppCompatButton btResetKey;
    protected AppCompatButton btRegisterKey;
    protected AppCompatEditText edtMerchantCode;
    protected AppCompatEditText edtCodeNeg;
    protected AppCompatSpinner spnCopieSoft;
    protected AppCompatTextView textMerchant;
    protected LinearLayout llCodeNeg;
    protected LinearLayout llMerchant;


    public CFSoftPos(T softPosCF) {
        this.softPosCF = softPosCF;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pos_tab_soft_pos, container, false);
        bindView(v);
        // Posting delays updateValue until after onCreateView returns, so a subclass that calls
        // super first has already set labels and listeners when the stored values are applied.
        v.post(this::updateValue);
        return v;
    }

    protected void bindView(View v) {
        btResetKey = v.findViewById(R.id.btResetKey);
        btRegisterKey = v.findViewById(R.id.btRegisterKey);
        edtMerchantCode = v.findViewById(R.id.edtMerchantCode);
        edtCodeNeg = v.findViewById(R.id.edtCodeNeg);
        spnCopieSoft = v.findViewById(R.id.spnCopieSoft);
        textMerchant = v.findViewById(R.id.textMerchant);
        llCodeNeg = v.findViewById(R.id.llCodeNeg);
        llMerchant = v.findViewById(R.id.llMerchant);
    }

    /**
     * Subclasses fill the bound views from softPosCF here, handling a null configuration.
     */
    protected abstract void updateValue();
}
