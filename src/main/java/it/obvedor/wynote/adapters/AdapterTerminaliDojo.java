/*
 * Shows payment terminals, each with its id, TID, status and last update time. The update time is
 * formatted with the current date pattern. Selection is single and tracked by position. A row tap
 * only selects and highlights when a click handler was supplied, and the handler is then called
 * with the row view. With a null handler the list is display-only: no row ever highlights and taps
 * do nothing. getItemSelected and getItem return null instead of throwing for positions past the
 * end.
 */
package it.obvedor.wynote.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.eletronicpayment.dojo.models.TerminalDojo;
import it.brasabex.utilslibrary.DateController;
import it.obvedor.wynote.R;

import java.util.ArrayList;

public class AdapterTerminaliDojo extends
        RecyclerView.Adapter<AdapterTerminaliDojo.ViewHolder> implements View.OnClickListener {
    private final ArrayList<TerminalDojo> list;
    private final Context mContext;
    private final View.OnClickListener handler;
    /**
     * Position of the chosen terminal, -1 while none has been picked.
     */
    private int selected;

    public AdapterTerminaliDojo(Context ctx, ArrayList<TerminalDojo> list,
                                View.OnClickListener handle) {
        mContext = ctx;
        this.list = list;
        selected = -1;
        handler = handle;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Returns the adapter's own list, so changes made through it change what the adapter shows.
     */
    public ArrayList<TerminalDojo> getItems() {
        return list;
    }

    /**
     * The old row is refreshed only when something was selected, which avoids notifying position
     * -1 on the first pick; the new row is then refreshed to show the highlight.
     */
    public void setSelected(int selected) {
        int sel = this.selected;
        if (sel >= 0)
            notifyItemChanged(sel);
        this.selected = selected;
        notifyItemChanged(selected);
    }

    public TerminalDojo getItemSelected() {
        if (selected >= 0 && selected < getItemCount()) {
            return list.get(selected);
        }
        return null;
    }

    /**
     * Checks only the upper bound, so any position from zero to size minus one returns its
     * terminal and a position at or past the end returns null.
     */
    public TerminalDojo getItem(int position) {
        if (position < list.size())
            return list.get(position);
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_terminali_dojo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData
        TerminalDojo terminalDojo = getItem(position);
        if (terminalDojo != null) {
            holder.txtTerminalId.setText(terminalDojo.getId());
            holder.txtTid.setText(terminalDojo.getTId());
            holder.txtAvaibility.setText(terminalDojo.getStatus());
            holder.txtLastUpdated.setText(
                    DateController.getInstance(mContext).getCurrentPattern().format(terminalDojo.getUpdatedDate()));
            // Highlight requires a handler as well as a matching position, which keeps a
            // display-only list from ever showing a selected row.
            holder.ll.setBackgroundColor(
                    mContext.getResources().getColor(handler != null && position == selected ? R.color.selectRow : R.color.transparent));
            holder.ll.setOnClickListener(this);
            holder.ll.setTag(position);
        }
    }

    @Override
    public void onClick(View v) {
        // The row container is the only view given this listener, and its tag holds the position,
        // so selection is updated before the handler runs and the handler can read
        // getItemSelected.
        if (handler != null && v instanceof LinearLayout) {
            setSelected((Integer) v.getTag());
            handler.onClick(v);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty so the RecyclerView can still lay out.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * Ids equal positions, so an id is only meaningful while the list order is unchanged.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtTerminalId;
        private final AppCompatTextView txtTid;
        private final AppCompatTextView txtAvaibility;
        private final AppCompatTextView txtLastUpdated;
        private final LinearLayout ll;

        public ViewHolder(View v) {
            super(v);
            txtTerminalId = v.findViewById(R.id.txtTerminalId);
            txtTid = v.findViewById(R.id.txtTid);
            ll = v.findViewById(R.id.ll1);
            txtAvaibility = v.findViewById(R.id.txtAvaibility);
            txtLastUpdated = v.findViewById(R.id.txtLastUpdated);
        }
    }
}
