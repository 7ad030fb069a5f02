/*
 * Lists the products chosen for a menu, grouped under section headers, with quantity, price,
 * course and print state, and below each one its attached variants and comments. The list is the
 * caller's own and is sorted in place by section order whenever orderItems or updateQty runs.
 * Headers depend on that order, because a header is drawn only where the section changes from the
 * row above. Printed items show a green marker and take no clicks, while unprinted rows and their
 * entries use listeners the caller sets; these are read at bind time, so they apply only to rows
 * bound after they are set.
 */
package it.obvedor.wynote.adapters.menu;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;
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
     * Number of portions; it multiplies each item's quantity unless the menu type says otherwise.
     */
    private int qty;
    /**
     * Controls whether the course label shows on each row.
     */
    private boolean editTurno;
    private String previousSezione = "";
    private final MenuType menuType;
    private View.OnClickListener handlerItem;
    private View.OnClickListener hadlerMovimento;


    public SezioneProdotto getItem(int position) {
        // Returns null outside the list instead of throwing; onBindViewHolder checks for null
        // before using the item or the row above.
        if(position >= 0 && position < getItemCount()){
            return this.items.get(position);
        }else{
            return null;
        }
    }

    public void orderItems(boolean editTurno) {
        // Once course display is on it stays on: passing false keeps the current value.
        this.editTurno = editTurno || this.editTurno;
        orderItems();
    }

    public void orderItems() {
        this.previousSezione = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Both branches sort ascending by the section's ordering value; the second serves
            // platforms below API 24, which lack List.sort. Both sorts are stable, so items of the
            // same section keep their insertion order.
            this.items.sort(Comparator.comparing(s -> s.getSezione().getOrdinamento()));
        }else{
            Collections.sort(this.items, (o1, o2) -> Integer.compare(o1.getSezione().getOrdinamento(), o2.getSezione().getOrdinamento()));
        }
        notifyDataSetChanged();
    }

    public void addItem(SezioneProdotto sezioneProdotto) {
        // Appends at the end without sorting, so an item of an earlier section shows after later
        // ones, with its own header, until orderItems runs.
        this.items.add(sezioneProdotto);
        notifyDataSetChanged();
    }

    public MenuComposizioneAdapter(ArrayList<SezioneProdotto> items, int numPorzioni, boolean editTurno, MenuType menuType) {
        this.items = items;
        this.qty = numPorzioni;
        this.editTurno = editTurno;
        this.menuType = menuType;
        this.handlerItem = null;
        this.hadlerMovimento = null;
    }

    /**
     * Re-sorts and redraws, so the new portion count reaches every visible quantity.
     */
    public void updateQty(int qty){
        this.qty = qty;
        orderItems();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prodotto_sezione_menu, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        SezioneProdotto sezioneProdotto = getItem(position);
        if(sezioneProdotto != null) {
            // Visibility and listeners are set in both directions because views are recycled and
            // would otherwise keep state from an earlier row.
            holder.txtTurno.setVisibility(editTurno ? View.VISIBLE : View.GONE);
            holder.txtTurno.setText("T" + sezioneProdotto.getnTurno());
            // Hidden first, then shown only on the top row or where the section description
            // differs from the row above, ignoring case.
            holder.txtSezione.setVisibility(View.GONE);
            if (position == 0) {
                holder.txtSezione.setText(sezioneProdotto.getSezione().getDescrizione());
                holder.txtSezione.setVisibility(View.VISIBLE);
            } else {
                if (getItem(position - 1) != null && !(previousSezione = getItem(position - 1).getSezione().getDescrizione()).equalsIgnoreCase(sezioneProdotto.getSezione().getDescrizione())) {
                    holder.txtSezione.setText(sezioneProdotto.getSezione().getDescrizione());
                    holder.txtSezione.setVisibility(View.VISIBLE);
                }
            }
            // Green marks an item already printed, red one not yet printed.
            holder.vSync.setBackgroundColor(WynoteController.getColor(sezioneProdotto.isStampato() ? R.color.Green : R.color.Red, holder.itemMov.getContext()));
            previousSezione = sezioneProdotto.getSezione().getDescrizione();
            holder.txtProdotto.setText(StringUtils.capitalize(sezioneProdotto.getProdotto().getDescrizione().toLowerCase(Locale.getDefault())));
            holder.txtPrezzo.setText(Utils.decimalFormat(sezioneProdotto.getPrezzo()));
            double quantita;
            // With 3 portions and an item quantity of 2, a normal menu shows 6, ALLYCANEAT shows 2
            // and GUIDATOQTY always shows 1.
            if (menuType.equals(MenuType.GUIDATOQTY)) {
                quantita = 1;
            } else if (menuType.equals(MenuType.ALLYCANEAT)) {
                quantita = sezioneProdotto.getQty();
            } else {
                quantita = this.qty * sezioneProdotto.getQty();
            }
            // Weighed products are rounded half up to three decimals and shown with a comma, e.g.
            // 1.5 shows as "1,5"; other products drop the fraction, so 2.7 shows as 2.
            if (sezioneProdotto.getProdotto().getaPeso() == 1) {
                holder.txtQty.setText(String.valueOf(Precision.round(quantita, 3, BigDecimal.ROUND_HALF_UP)).replace(".", ","));
            } else {
                holder.txtQty.setText(String.valueOf((int) quantita));
            }
            // Entries are rebuilt on every bind, so the container is emptied first; otherwise a
            // recycled row would stack new entries on old ones.
            holder.itemMov.removeAllViews();
            for (MovimentoRisto m : sezioneProdotto.getMovimentiAssociati()) {
                // Stores the row position on the entry, which is also the entry view's tag, so the
                // movement listener can tell which item it belongs to.
                m.setRiferimento(position);
                LinearLayout view = createMovimento(holder.itemMov.getContext(), m);
                if (!sezioneProdotto.isStampato())
                    view.setOnClickListener(this.hadlerMovimento);
                holder.itemMov.addView(view);
            }
            holder.llProdotto.setTag(position);
            // Printed items take no clicks; the listener is cleared explicitly so a recycled view
            // does not keep an earlier one.
            if (!sezioneProdotto.isStampato())
                holder.llProdotto.setOnClickListener(this.handlerItem);
            else
                holder.llProdotto.setOnClickListener(null);
        }
    }

    /**
     * Builds one attached entry as a vertical box: a 1dp grey divider on top, then a row with the
     * indented description filling the free width. For type "V" only, the row also shows the
     * entry's total with a euro sign at the right. The entry itself becomes the view tag.
     */
    private LinearLayout createMovimento(Context context, MovimentoRisto m) {
        LinearLayout contenitore = new LinearLayout(context);
        AppCompatTextView text= new AppCompatTextView(context);

        contenitore.setOrientation(LinearLayout.VERTICAL);

        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(1), 0));
        divider.setBackgroundColor(WynoteController.getColor(R.color.LightGrey, context));
        contenitore.addView(divider);

        contenitore.setPadding(4,3,4,3);
        text.setText("       "+m.getDescrizioneProdotto());
        // Type "V" gets the variant colour, and every other type gets the comment colour.
        if(m.getTipo().equals("V")) {
            text.setTextColor(WynoteController.getColor(R.color.colorVarianti,context));
        }else{
            text.setTextColor(WynoteController.getColor(R.color.colorCommento,context));
        }

        LinearLayout riga = new LinearLayout(context);
        AppCompatTextView prezzo= new AppCompatTextView(context);

        riga.addView(text);

        riga.setOrientation(LinearLayout.HORIZONTAL);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1));
        if(m.getTipo().equals("V")) {
            prezzo.setText(Utils.decimalFormat(m.getTotale()) + " €");
            prezzo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,0));
            riga.addView(prezzo);
        }


        contenitore.addView(riga);
        contenitore.setTag(m);

        return contenitore;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setHandlerMovimento(View.OnClickListener hadlerMovimento) {
        this.hadlerMovimento = hadlerMovimento;
    }

    public void setHandlerItem(View.OnClickListener handlerItem) {
        this.handlerItem = handlerItem;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout llItemRow;
        private final AppCompatTextView txtTurno;
        private final View vSync;
        private final LinearLayout llProdotto;
        private final AppCompatTextView txtSezione;
        private final LinearLayout itemMov;
        private final AppCompatTextView txtQty;
        private final AppCompatTextView txtProdotto;
        private final AppCompatTextView txtPrezzo;

        public ViewHolder(View itemView) {
            super(itemView);
            llItemRow = itemView.findViewById(R.id.llItem);
            txtTurno = itemView.findViewById(R.id.txtTurno);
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
