/*
 * Manages a list of comments that can be checked and searched. commenti holds the full list.
 * filtered holds the rows actually shown, rebuilt by filterArray from commenti using the last
 * search text. Each change made through the adapter is applied to commenti and then reruns the
 * filter: check toggles, adds, removes and list replacements. Row positions therefore always refer
 * to filtered, and updateCheckItem maps them back to commenti before changing state. Custom
 * comments always pass the filter. They also show a delete button when the waiter is allowed
 * custom comments and a handler was given. That handler receives the button, whose tag holds the
 * row's position in filtered.
 */
package it.obvedor.wynote.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Commento;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class CommentiAdapter extends RecyclerView.Adapter<CommentiAdapter.ViewHolder> {
    private final Context mContext;
    private final View.OnClickListener handler;
    private final Cameriere cameriere;
    /**
     * Last search text, reapplied after every change so the visible rows keep matching what the
     * user typed.
     */
    private CharSequence charSequence;
    private ArrayList<Commento> commenti;
    /**
     * Starts as the same list object as commenti, so the two coincide until filterArray first
     * rebuilds it.
     */
    private ArrayList<Commento> filtered;

    public CommentiAdapter(Context ctx,
                           ArrayList<Commento> commenti,
                           Cameriere cameriere,
                           View.OnClickListener handler) {
        mContext = ctx;
        charSequence = "";
        this.commenti = commenti;
        filtered = commenti;
        this.cameriere = cameriere;
        this.handler = handler;
    }

    /**
     * Before switching lists, the checked state is copied to any new item with the same id and the
     * same custom flag. A selection therefore survives a reload; for example, a checked standard
     * comment with id 4 stays checked if the new list contains a standard comment with id 4.
     */
    public void updateItems(ArrayList<Commento> items) {
        ArrayList<Commento> itemsCheck = getCheckItems();
        for (Commento commento : itemsCheck) {
            for (Commento cItem : items) {
                if (cItem.getId() == commento.getId() && cItem.isPersonalizzato() == commento.isPersonalizzato()) {
                    cItem.setChecked(commento.isChecked());
                    break;
                }
            }
        }
        this.commenti = items;
        filterArray(charSequence);
    }

    public void updateCheckItem(int position, boolean value) {
        // position refers to the visible row; indexOf finds the same object in the full list, so
        // the change lands on the real item even when the filter hides other rows.
        int index = this.commenti.indexOf(filtered.get(position));
        this.commenti.get(index).setChecked(value);
        filterArray(charSequence);
    }

    public void updateCheckItem(int position) {
        int index = this.commenti.indexOf(filtered.get(position));
        this.commenti.get(index).setChecked(!commenti.get(index).isChecked());
        filterArray(charSequence);
    }

    public void addItem(Commento commento) {
        commenti.add(commento);
        filterArray(charSequence);
    }

    public void removeItem(Commento commento) {
        commenti.remove(commento);
        filterArray(charSequence);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_dialog_commenti, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Indexes filtered, not commenti, and returns null only for positions at or past the visible
     * count.
     */
    public Commento getItem(long position) {
        Commento commento = null;
        if (position < getItemCount()) {
            commento = filtered.get((int) position);
        }
        return commento;
    }

    /**
     * Collects the checked items from the full list, so comments hidden by the current search are
     * still included.
     */
    public ArrayList<Commento> getCheckItems() {
        return WynoteController.filterItems(commenti, Commento::isChecked);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData
        Commento commento = getItem(position);
        if (commento != null) {
            holder.txtCommento.setText(commento.getDescrizione());
            holder.checkBox.setChecked(commento.isChecked());
            // Delete is offered only for custom comments, only when this waiter has custom
            // comments enabled, and only when there is a handler to receive the tap.
            if (commento.isPersonalizzato() && cameriere.getCommentiPersonalizzati() && handler != null) {
                holder.btElimina.setVisibility(View.VISIBLE);
                holder.btElimina.setOnClickListener(handler);
                holder.btElimina.setTag(position);
            } else {
                holder.btElimina.setVisibility(View.GONE);
            }
            holder.rowSearchItem.setTag(position);
            // Tapping anywhere on the row flips the check through updateCheckItem, which
            // re-filters and redraws, so the checkbox is refreshed by the rebind.
            holder.rowSearchItem.setOnClickListener(view -> updateCheckItem(((Integer) view.getTag())));
        }
    }

    @Override
    public int getItemCount() {
        if (filtered == null || filtered.isEmpty())
            return 0;
        return filtered.size();
    }

    /**
     * The text is upper-cased with the default locale before matching, so typing "pa" looks for
     * "PA": a description "PASTA" matches and "PIZZA" does not. Custom comments are kept
     * regardless of the text.
     */
    public void filterArray(CharSequence cs) {
        charSequence = cs;
        filtered = WynoteController.filterItems(commenti, (Commento c) -> (c.getDescrizione().contains(charSequence.toString().toUpperCase(Locale.getDefault())) || c.isPersonalizzato()));
        this.notifyDataSetChanged();
    }

    /**
     * Both lists are sorted so the visible order stays the same after the next filterArray
     * rebuilds filtered from commenti.
     */
    public void sortArray(Comparator<Commento> comparator) {
        Collections.sort(filtered, comparator);
        Collections.sort(commenti, comparator);
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {

        // Return the position as the ID since
        // we aren't using stable IDs.
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtCommento;
        private final LinearLayout rowSearchItem;
        private final AppCompatCheckBox checkBox;
        private final ImageView btElimina;

        public ViewHolder(View v) {
            super(v);
            txtCommento = v.findViewById(R.id.txtCommento);
            rowSearchItem = v.findViewById(R.id.rowSearchItem);
            checkBox = v.findViewById(R.id.checkBox3);
            btElimina = v.findViewById(R.id.btEliminaPersonallizate);
        }
    }
}
