/*
 * Binds a list of price lists to rows that show a description and an icon. The icon is shown only
 * on the list whose id equals the active id passed in at construction. A tap stores the tapped row
 * as the single selection and repaints the old and new rows. getItemSelected then returns that
 * list, or null while nothing is selected.
 */
package it.obvedor.wynote.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.models.Listino;

import java.util.ArrayList;

public class AdapterListini extends RecyclerView.Adapter<AdapterListini.ViewHolder> implements View.OnClickListener {
    private final ArrayList<Listino> listini;
    private final Context mContext;
    /**
     * Adapter position of the highlighted row; -1 means no row is selected yet.
     */
    private int selected;
    /**
     * Id of the price list, not a position, that is marked with the active icon.
     */
    private final int active;

    public AdapterListini(Context ctx, ArrayList<Listino> listini, int active) {
        this.mContext = ctx;
        selected = -1;
        this.active = active;
        this.listini = listini;
    }


    @Override
    public AdapterListini.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_listini, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterListini.ViewHolder holder, int position) {
        Listino listino = getItem(position);
        if (listino != null) {
            // Every bind sets the colour explicitly, so a recycled view never keeps the highlight
            // of the row it showed before.
            holder.ll.setBackgroundColor(WynoteController.getColor(selected == position ? R.color.selectRow : R.color.transparent, mContext));
            holder.imgActive.setVisibility(listino.getId() == active ? View.VISIBLE : View.GONE);
            holder.desc.setText(listino.getDescrizione());
            // The position travels in the tag so the shared onClick can tell which row was tapped.
            holder.ll.setTag(position);
            holder.ll.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        setSelected((Integer) view.getTag());
    }

    /**
     * Both the previous and the new position are refreshed, so the old row loses its highlight and
     * the new one gains it.
     */
    public void setSelected(int selected) {
        int pos = this.selected;
        this.selected = selected;
        notifyItemChanged(pos);
        notifyItemChanged(selected);
    }

    /**
     * Out-of-range positions, including the initial -1 selection, give null instead of throwing.
     */
    private Listino getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return listini.get(position);
        }
        return null;
    }

    public Listino getItemSelected() {
        return getItem(selected);
    }

    @Override
    public int getItemCount() {
        return listini.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imgActive;
        private final AppCompatTextView desc;
        private final LinearLayout ll;

        public ViewHolder(View v) {
            super(v);
            ll = v.findViewById(R.id.ll);
            imgActive = v.findViewById(R.id.imgActive);
            desc = v.findViewById(R.id.desc);
        }
    }
}
