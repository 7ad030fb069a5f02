/*
 * Shows a list of POS entries with description and model, and tracks one selected index. Only rows
 * whose entry is local can be tapped. A tap first records that row as selected and then forwards
 * to the outer handler. getSelected and removeSelected both work on that stored index, so they act
 * on the row tapped last.
 */
package it.obvedor.wynote.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.models.pos.AbstractPosCF;

import java.util.ArrayList;

public class PosListAdapter extends RecyclerView.Adapter<PosListAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Index into posList of the chosen row, or -1 when nothing is selected.
     */
    private int selected;
    private final ArrayList<AbstractPosCF> posList;
    private final View.OnClickListener handler;

    public PosListAdapter(ArrayList<AbstractPosCF> posList, View.OnClickListener handler) {
        this.posList = posList;
        this.handler = handler;
        this.selected = -1;
    }

    public void setSelected(int s) {
        this.selected = s;
        notifyItemChanged(s);
    }

    public ArrayList<AbstractPosCF> getPosList() { return posList; }

    /**
     * Replaces the contents of the list held since construction instead of swapping the reference,
     * so the list object shared with the caller stays the same one.
     */
    public void setPosList(ArrayList<AbstractPosCF> posToRemove) {
        this.posList.clear();
        this.posList.addAll(posToRemove);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return posList.size();
    }

    public AbstractPosCF getItem(int position) {
        if (position >= 0 && position < getItemCount())
            return posList.get(position);
        else
            return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_list_pos, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        AbstractPosCF pos = getItem(position);
        if (pos != null) {
            holder.txtDesc.setText(pos.getDescrizione());
            holder.txtModel.setText(pos.getModelloPos().getDescrizione());
            // Non-local rows get both listener and tag cleared, so a recycled view that once
            // showed a local entry cannot report a stale position.
            if (pos.isLocal()) {
                holder.ll.setOnClickListener(this);
                holder.ll.setTag(position);
            } else {
                holder.ll.setOnClickListener(null);
                holder.ll.setTag(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position set in onBindViewHolder, unboxed here.
        setSelected((int) v.getTag());
        if (handler != null)
            handler.onClick(v);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtDesc, txtModel;
        private final LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);
            txtDesc = itemView.findViewById(R.id.txtDesc);
            txtModel = itemView.findViewById(R.id.txtModel);
            ll = itemView.findViewById(R.id.ll);
        }
    }

    public AbstractPosCF getSelected() {
        // Gives null when selected is -1 or out of range, because getItem checks bounds.
        return getItem(selected);
    }

    public void removeSelected(){
        // Requires a valid selection. Removing index 1 from five items leaves four, and rows 1 to
        // 3 are reported as changed because each moved up one position.
        posList.remove(selected);
        notifyItemRemoved(selected);
        notifyItemRangeChanged(selected, posList.size() - selected);
        setSelected(-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
