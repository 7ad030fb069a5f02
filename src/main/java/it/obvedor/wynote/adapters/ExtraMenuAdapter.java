/*
 * Feeds a list view with menu section products, each row showing the product description in lower
 * case with a capital first letter, a checkbox state and a formatted extra amount. The product
 * list can be narrowed by a case-insensitive substring match on the description. This happens at
 * construction when the query is not empty, or later through filterItem. Filtering assigns a newly
 * built list to the field, so the list the caller passed is not modified, and getCount, getItem
 * and getView all read the current, possibly filtered, list.
 */
package it.obvedor.wynote.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.models.menu.SezioneProdotto;

import java.util.ArrayList;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ExtraMenuAdapter extends BaseAdapter {

    /**
     * Not final because filterItem replaces it with a narrowed copy; before any filtering it is
     * the very list the caller passed.
     */
    private ArrayList<SezioneProdotto> prodotti;
    private final Context mContext;

    public ExtraMenuAdapter(Context context, ArrayList<SezioneProdotto> prodotti) {
        this(context, prodotti, "");
    }

    /**
     * StringUtils.isEmpty treats null and "" alike, so either one skips filtering and every
     * product is shown.
     */
    public ExtraMenuAdapter(Context context, ArrayList<SezioneProdotto> prodotti, @Nullable String query) {
        this.mContext = context;
        this.prodotti = prodotti;

        if (!StringUtils.isEmpty(query)) {
            filterItem(query);
        }
    }

    /**
     * Filters the current list, not the one first passed in, so calls accumulate: filtering by
     * "pa" and then by "r" keeps only descriptions containing both, and a later broader query
     * cannot bring removed rows back. Both branches lower-case with the default locale; the stream
     * path needs API level 24 (N), hence the loop fallback.
     */
    public void filterItem(@NonNull String query) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.prodotti = this.prodotti.stream().filter(p -> p.getProdotto().getDescrizione().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))).collect(Collectors.toCollection(ArrayList::new));
        } else {
            ArrayList<SezioneProdotto> p = new ArrayList<>();
            for (SezioneProdotto prodotto : this.prodotti) {
                if (prodotto.getProdotto().getDescrizione().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                    p.add(prodotto);
                }
            }

            this.prodotti = new ArrayList<>(p);
        }
    }

    @Override
    public int getCount() {
        return prodotti.size();
    }

    @Override
    public SezioneProdotto getItem(int position) {
        // A position past the end gives null rather than an exception; getView checks for that
        // null before binding.
        return position < prodotti.size() ? prodotti.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled row reuses the ViewHolder kept in its tag, so item_dialog_menu_extra is inflated
     * only for new rows. The checkbox only mirrors isChecked; this adapter attaches no change
     * listener to it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            final LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_dialog_menu_extra, parent,
                    false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SezioneProdotto prodotto = getItem(position);
        if (prodotto != null && holder != null) {
            holder.txtProdotto.setText(StringUtils.capitalize(prodotto.getProdotto().getDescrizione().toLowerCase(Locale.getDefault())));
            holder.checkBox.setChecked(prodotto.isChecked());
            holder.txtImporto.setText(Utils.decimalFormat(prodotto.getExtra()));
        }
        return convertView;
    }

    private class ViewHolder {
        private final TextView txtProdotto;
        private final TextView txtImporto;
        private final CheckBox checkBox;

        public ViewHolder(View view) {
            txtProdotto = view.findViewById(R.id.txtProdotto);
            txtImporto = view.findViewById(R.id.txtImporto);
            checkBox = view.findViewById(R.id.checkBox2);
        }
    }
}
