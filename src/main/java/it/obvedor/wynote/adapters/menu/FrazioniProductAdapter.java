/*
 * Shows products as fixed-size buttons in a RecyclerView and narrows them by a search text. The
 * unfiltered list is the caller's own list, kept by reference, and it feeds a second list that
 * holds only the visible rows. Every count, lookup and bind reads that second list. Each button
 * carries its product as view tag and shares one click listener, so the listener finds the tapped
 * product from the view. New data comes in through addItem, which reapplies the last search so the
 * filter survives a reload.
 */
package it.obvedor.wynote.adapters.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.models.Prodotto;

import java.util.ArrayList;
import java.util.Locale;

public class FrazioniProductAdapter extends RecyclerView.Adapter<FrazioniProductAdapter.ViewHolderBasic>{
    private final ArrayList<Prodotto> prodotti;
    private final int width;
    private final Context mContext;
    private final View.OnClickListener clickProduct;
    /**
     * Selects the text on each button: 0 uses the description, and any other value uses the button
     * description.
     */
    private final int confDesc;
    /**
     * Last search text, stored uppercased; it starts empty so the full list shows until a filter
     * is applied.
     */
    private CharSequence charSequence;
    private final ArrayList<Prodotto> filtered;

    /**
     * The FrazioniProductAdapter Constructor
     *
     * @param mContext     The Context
     * @param prodotti     The Products
     * @param confDesc     0 to show the description, otherwise the button description
     * @param width        The Width
     * @param clickProduct The Click Listener
     */
    public FrazioniProductAdapter(Context mContext, ArrayList<Prodotto> prodotti, int confDesc, int width, final View.OnClickListener clickProduct) {
        this.mContext = mContext;
        this.prodotti = prodotti;
        // A separate copy, so clearing and refilling the visible list never changes the caller's
        // list.
        this.filtered = new ArrayList<>(prodotti);
        this.width = width;
        this.confDesc = confDesc;
        this.clickProduct = clickProduct;
        this.charSequence = "";
    }

    @NonNull
    @Override
    public ViewHolderBasic onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_frazione_bt, parent, false);
        return new ViewHolderBasic(item, this.width);
    }

    /**
     * Returns null past the end of the visible list instead of throwing; onBindViewHolder checks
     * for that null.
     */
    public Prodotto getItem(int position) {
        if (position < filtered.size())
            return filtered.get(position);

        return null;
    }

    public void addItem(ArrayList<Prodotto> prodotto) {
        // Replaces in place the contents of the list given to the constructor, then rebuilds the
        // visible list with the stored search text and notifies the view.
        this.prodotti.clear();
        prodotti.addAll(prodotto);
        filterArray(this.charSequence);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderBasic holder, final int position) {
        Prodotto prodotto = getItem(position);
        if (prodotto == null) {
            return;
        }

        // A colour of 0 counts as unset and falls back to the default black button selector;
        // otherwise a selector is built from the product's colour.
        if (prodotto.getBackgroundColor() != 0) {
            holder.llMain.setBackground(WynoteController.makeSelector(prodotto.getBackgroundColor()));
        } else {
            holder.llMain.setBackground(mContext.getResources().getDrawable(R.drawable.selector_black_button, this.mContext.getTheme()));
        }

        if (prodotto.getForegroundColor() != 0) {
            holder.desc.setTextColor(prodotto.getForegroundColor());
        } else {
            holder.desc.setTextColor(Color.BLACK);
        }

        if (confDesc == 0)
            holder.desc.setText(prodotto.getDescrizione().trim());
        else
            holder.desc.setText(prodotto.getDescrizionePulsante().trim());

        // The tag carries the product, so the shared listener can read which product was tapped
        // from the clicked view.
        holder.llMain.setOnClickListener(clickProduct);
        holder.llMain.setTag(prodotto);
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    /**
     * Method to filter the products
     *
     * @param charSequence The searched text
     */
    public void filterArray(CharSequence charSequence) {
        // Only the query is uppercased and the product fields are compared as stored, so a match
        // needs them to contain the uppercase text: "pa" becomes "PA" and matches "PANE" but not
        // "Pane".
        this.charSequence = charSequence.toString().toUpperCase(Locale.getDefault());

        filtered.clear();
        // An empty query shows every product.
        if (this.charSequence.length() > 0) {
            filtered.addAll(Utils.filterItems(prodotti,
                    p -> p.getDescrizionePulsante().contains(this.charSequence) ||
                            p.getDescrizione().contains(this.charSequence) ||
                            p.getCodice().contains(this.charSequence)));
        } else {
            filtered.addAll(prodotti);
        }

        notifyDataSetChanged();
    }

    /**
     * The ViewHolderBasic Class
     */
    protected static class ViewHolderBasic extends RecyclerView.ViewHolder {
        protected final LinearLayout llMain;
        protected int width, height;
        protected final AppCompatTextView desc;

        /**
         * The ViewHolderBasic Constructor
         *
         * @param v      View
         * @param width Width of the item
         */
        public ViewHolderBasic(View v, int width) {
            super(v);
            desc = v.findViewById(R.id.txtDescProd);
            llMain = v.findViewById(R.id.llMain);

            v.setElevation(4f);

            // The tablet resource flag picks larger regular text on up to three lines; otherwise
            // the text is smaller, bold and on up to two lines.
            if (v.getResources().getBoolean(R.bool.isTablet)) {
                this.desc.setTypeface(Typeface.DEFAULT);
                this.desc.setTextSize(18f);
                this.desc.setMaxLines(3);
            } else {
                this.desc.setTypeface(Typeface.DEFAULT_BOLD);
                this.desc.setTextSize(12f);
                this.desc.setMaxLines(2);
            }

            this.width = width;
            // Height is half the width by integer division, e.g. width 301 gives 150.
            this.height = (width * 50) / 100;

            llMain.setLayoutParams(new LinearLayout.LayoutParams(this.width, this.height, 0));
        }
    }
}
