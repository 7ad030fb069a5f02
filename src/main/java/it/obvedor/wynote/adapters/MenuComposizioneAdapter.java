/*
 * Lists the products chosen for a menu composition in a RecyclerView, grouped under section
 * headings, with each product's price, quantity and attached movements. A row shows a heading when
 * it is the first row or when its section description differs, ignoring case, from the row before.
 * The items must therefore stay sorted by section order for each heading to appear once;
 * orderItems performs that sort, and updateQty re-sorts after changing the multiplier. The
 * displayed quantity depends on the menu type, and products already printed lose their click
 * handlers.
 */
package it.obvedor.wynote.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.evalue.MenuType;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.models.menu.SezioneProdotto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class MenuComposizioneAdapter extends RecyclerView.Adapter<MenuComposizioneAdapter.ViewHolder> {
    private final ArrayList<SezioneProdotto> items;
    /**
     * Multiplier applied to item quantities when the menu type is neither GUIDATOQTY nor
     * ALLYCANEAT.
     */
    private int qty;
    private String previousSezione = "";
    /**
     * handlerItem goes on each product row and hadlerMovimento on each attached-movement view;
     * both stay null until their setters are called.
     */
    private View.OnClickListener handlerItem, hadlerMovimento;
    private final MenuType menuType;

    public MenuComposizioneAdapter(ArrayList<SezioneProdotto> items, int qty, MenuType menuType) {
        this.items = items;
        this.qty = qty;
        this.menuType = menuType;
        this.handlerItem = null;
        this.hadlerMovimento = null;
    }

    public SezioneProdotto getItem(int pos) {
        return pos >= 0 && pos < getItemCount() ? items.get(pos) : null;
    }

    /**
     * Sorts the shared list in place by section ordering, then redraws everything. Both List.sort
     * and Collections.sort are stable, so products within a section keep their insertion order.
     */
    public void orderItems() {
        previousSezione = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            items.sort(Comparator.comparing(m -> m.getSezione().getOrdinamento()));
        } else {
            Collections.sort(items, (m1, m2) -> Integer.compare(m1.getSezione().getOrdinamento(), m2.getSezione().getOrdinamento()));
        }
        notifyDataSetChanged();
    }

    public void addItem(SezioneProdotto prodotto) {
        items.add(prodotto);
        notifyDataSetChanged();
    }

    /**
     * The new multiplier becomes visible because orderItems ends with notifyDataSetChanged.
     */
    public void updateQty(int qty) {
        this.qty = qty;

        orderItems();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prodotto_sezione_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SezioneProdotto item = getItem(position);
        if (item == null)
            return;

        // Hidden first because holders are recycled; for sections A, A, B, headings appear on rows
        // 0 and 2 only.
        holder.txtSezione.setVisibility(View.GONE);
        if (position == 0) {
            holder.txtSezione.setText(item.getSezione().getDescrizione());
            holder.txtSezione.setVisibility(View.VISIBLE);
        } else if (getItem(position - 1) != null && !(previousSezione = getItem(position - 1).getSezione().getDescrizione()).equalsIgnoreCase(item.getSezione().getDescrizione())) {
            holder.txtSezione.setText(item.getSezione().getDescrizione());
            holder.txtSezione.setVisibility(View.VISIBLE);
        }

        holder.vSync.setBackgroundColor(holder.itemMov.getContext().getResources().getColor(item.isStampato() ? R.color.Green : R.color.Red));
        previousSezione = item.getSezione().getDescrizione();
        holder.txtProdotto.setText(StringUtils.capitalize(item.getProdotto().getDescrizione().toLowerCase(Locale.getDefault())));
        holder.txtPrezzo.setText(Utils.decimalFormat(item.getPrezzo()));
        // GUIDATOQTY always shows 1, ALLYCANEAT shows the item's own quantity, and any other type
        // multiplies: a multiplier of 3 times an item quantity of 2 shows 6.
        double qta;
        if (menuType.equals(MenuType.GUIDATOQTY)) {
            qta = 1;
        } else if (menuType.equals(MenuType.ALLYCANEAT)) {
            qta = item.getQty();
        } else {
            qta = qty * item.getQty();
        }

        // Sold-by-weight products (getaPeso 1) are rounded half-up to three places and shown with
        // a comma, so 1.5 shows "1,5". Other products are cast to int, which truncates: 2.7 shows
        // "2".
        if (item.getProdotto().getaPeso() == 1) {
            holder.txtQty.setText(String.valueOf(Precision.round(qta, 3, BigDecimal.ROUND_HALF_UP)).replace(".", ","));
        } else {
            holder.txtQty.setText(String.valueOf((int) qta));
        }

        // Movement views are rebuilt on every bind. Each movement's riferimento is set to this
        // row's position, and because createMovimento tags the view with the movement, a click
        // handler can trace a movement back to its product row.
        holder.itemMov.removeAllViews();
        for (MovimentoRisto m : item.getMovimentiAssociati()) {
            m.setRiferimento(position);
            LinearLayout l = createMovimento(holder.itemMov.getContext(), m);
            if (!item.isStampato()) {
                l.setOnClickListener(hadlerMovimento);
            }
            holder.itemMov.addView(l);
        }
        // Position tag for handlerItem. Printed items get no listener and are explicitly made
        // non-clickable, so taps on them do nothing.
        holder.llProdotto.setTag(position);
        if (!item.isStampato()) {
            holder.llProdotto.setOnClickListener(handlerItem);
        } else {
            holder.llProdotto.setOnClickListener(null);
            holder.llProdotto.setClickable(false);
        }
    }

    /**
     * Builds a vertical block: a 1dp light-grey divider, then a horizontal row with the indented
     * description taking the remaining width. Only "V" movements add their total in euro at the
     * end and get dark orange text; all others get dark green.
     */
    private LinearLayout createMovimento(Context context, MovimentoRisto m) {
        LinearLayout item = new LinearLayout(context);
        TextView desc = new TextView(context);

        item.setOrientation(LinearLayout.VERTICAL);

        View hr = new View(context);
        // A fixed 1dp height with weight 0 keeps the divider from stretching.
        hr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(1), 0.0F));
        hr.setBackgroundColor(context.getResources().getColor(R.color.LightGrey));

        item.addView(hr);

        // These padding values are raw pixels, not dp.
        item.setPadding(4, 3, 4, 3);

        desc.setText("       " + m.getDescrizioneProdotto());
        if (m.getTipo().equals("V")) {
            desc.setTextColor(context.getResources().getColor(R.color.DarkOrange));
        } else {
            desc.setTextColor(context.getResources().getColor(R.color.DarkGreen));
        }

        TextView extra = new TextView(context);

        LinearLayout x = new LinearLayout(context);
        x.addView(desc);
        x.setOrientation(LinearLayout.HORIZONTAL);

        desc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));

        if (m.getTipo().equals("V")) {
            extra.setText(Utils.decimalFormat(m.getTotale()) + " €");
            extra.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0F));

            x.addView(extra);
        }

        item.addView(x);

        item.setTag(m);

        return item;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setHandlerItem(View.OnClickListener clickListener) {
        this.handlerItem = clickListener;
    }

    public void setHandlerMovimento(View.OnClickListener clickListener) {
        this.hadlerMovimento = clickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llProdotto;
        private final TextView txtSezione;
        private final LinearLayout itemMov;
        private final TextView txtQty;
        private final TextView txtProdotto;
        private final TextView txtPrezzo;
        private final LinearLayout llItemRow;
        private final View vSync;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            llItemRow = itemView.findViewById(R.id.llItem);
            vSync = itemView.findViewById(R.id.vSync);
            llProdotto = itemView.findViewById(R.id.llRowProdotto);
            txtSezione = itemView.findViewById(R.id.txtSezione);
            itemMov = itemView.findViewById(R.id.itemMov);
            txtQty = itemView.findViewById(R.id.txtQty);
            txtProdotto = itemView.findViewById(R.id.txtProdotto);
            txtPrezzo = itemView.findViewById(R.id.txtPrezzo);
        }
    }
}
