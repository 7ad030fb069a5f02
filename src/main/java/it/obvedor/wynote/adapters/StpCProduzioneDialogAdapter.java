/*
 * Shows a checkable list of StpComanda descriptions for a dialog and reports which ones were
 * ticked. The ticked state is kept in a parallel Boolean list, not on the row views, so it
 * survives view recycling. getChecked walks the items and the flags together in order. The flags
 * are created once at construction, all false and one per item, so the item list must keep that
 * size.
 */
package it.obvedor.wynote.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.models.StpComanda;

import java.util.ArrayList;
import java.util.Iterator;

public class StpCProduzioneDialogAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<StpComanda> stpComande;
    /**
     * Flag i belongs to stpComande item i.
     */
    private final ArrayList<Boolean> check;

    public StpCProduzioneDialogAdapter(Context context, ArrayList<StpComanda> stpComande) {
        this.mContext = context;
        this.stpComande = stpComande;

        this.check = new ArrayList<>();
        for (int i = 0; i < stpComande.size(); i++) {
            check.add(false);
        }
    }

    @Override
    public int getCount() {
        return stpComande.size();
    }

    @Override
    public StpComanda getItem(int position) {
        // Past the end it returns null; getView checks for that null before binding.
        return position < stpComande.size() ? stpComande.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Pairs the i-th item with the i-th flag; flags [true, false, true] return items 0 and 2, in
     * list order.
     */
    public ArrayList<StpComanda> getChecked() {
        final Iterator<StpComanda> iterator = stpComande.iterator();
        final ArrayList<StpComanda> checked = new ArrayList<>();

        int i = 0;
        while (iterator.hasNext()) {
            StpComanda stpComanda = iterator.next();
            if (check.get(i)) {
                checked.add(stpComanda);
            }
            i++;
        }

        return checked;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            final LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_stp_cproduzioni, parent,
                    false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StpComanda stpComanda = getItem(position);
        if (stpComanda != null && holder != null) {
            holder.desc.setText(stpComanda.getDescrizioneStpComanda());
            // Without this, setChecked would fire the listener left over from the row this view
            // last showed, writing this row's value into that other row's flag.
            holder.sel.setOnCheckedChangeListener(null);
            holder.sel.setChecked(check.get(position));
            // The new listener captures this row's position, so later taps update only this row's
            // flag.
            holder.sel.setOnCheckedChangeListener((buttonView, isChecked) -> check.set(position, isChecked));
        }
        return convertView;
    }

    private class ViewHolder {
        private final TextView desc;
        private final CheckBox sel;
        private final LinearLayout linearLayout;

        public ViewHolder(View view) {
            desc = (TextView) view.findViewById(R.id.descstp);
            sel = (CheckBox) view.findViewById(R.id.stpSel);
            linearLayout = (LinearLayout) view.findViewById(R.id.ll);
        }
    }
}
