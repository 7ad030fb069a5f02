/*
 * Lists menu sections, each row showing a description and an extra button. The button is visible
 * only when the section reports extras. The adapter is the click listener for every row and
 * button. It forwards each click to one of two handlers that callers install afterwards. The
 * view's tag carries the adapter position, so a handler can map the clicked view back to its
 * section. Until a handler is set, clicks of that kind are dropped.
 */
package it.obvedor.wynote.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.models.menu.SezioneMenu;

import java.util.ArrayList;

public class AdapterSezione extends RecyclerView.Adapter<AdapterSezione.ViewHolder> implements View.OnClickListener {
    private final ArrayList<SezioneMenu> sezioneMenus;
    private final Context mContext;
    /**
     * Receives taps on the whole row; stays null until setHandlerSezione is called.
     */
    private View.OnClickListener handlerSezione;
    /**
     * Receives taps on the extra button only; null means extra taps are ignored.
     */
    private View.OnClickListener handlerExtra;
    public AdapterSezione(Context ctx, ArrayList<SezioneMenu> sezioneMenus) {
        this.mContext = ctx;
        handlerSezione = null;
        handlerExtra = null;
        this.sezioneMenus = sezioneMenus;
    }


    @Override
    public AdapterSezione.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_sezione_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterSezione.ViewHolder holder, int position) {
        SezioneMenu sezioneMenu = getItem(position);
        if (sezioneMenu != null) {
            holder.desc.setText(sezioneMenu.getDescrizione());
            // Both views get the position because either one may be the view passed to a handler.
            holder.btExtra.setTag(position);
            holder.ll.setTag(position);
            holder.ll.setOnClickListener(this);
            holder.btExtra.setOnClickListener(this);
            // INVISIBLE rather than GONE keeps the button's space in the layout, so rows with and
            // without extras line up the same.
            holder.btExtra.setVisibility(sezioneMenu.hasExtra() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setHandlerSezione(View.OnClickListener handlerSezione) {
        this.handlerSezione = handlerSezione;
    }

    public void setHandlerExtra(View.OnClickListener handlerExtra) {
        this.handlerExtra = handlerExtra;
    }

    @Override
    public void onClick(View view) {
        // Routing is by view id, so the button and the row container must keep the ids btExtra and
        // ll in item_sezione_menu for clicks to reach a handler.
        switch (view.getId()) {
            case R.id.btExtra:
                if (handlerExtra != null) {
                    handlerExtra.onClick(view);
                }
                break;
            case R.id.ll:
                if (handlerSezione != null) {
                    handlerSezione.onClick(view);
                }
                break;
        }
    }

    private SezioneMenu getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return sezioneMenus.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return sezioneMenus.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView desc;
        private final LinearLayout ll;
        private final ImageButton btExtra;

        public ViewHolder(View v) {
            super(v);
            desc = v.findViewById(R.id.txtSezione);
            ll = v.findViewById(R.id.ll);
            btExtra = v.findViewById(R.id.btExtra);

        }
    }
}
