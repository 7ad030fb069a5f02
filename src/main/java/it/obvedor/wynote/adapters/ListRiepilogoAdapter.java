/*
 * Backs a RecyclerView summary of order movements, styling each row by movement type ("C", "ME",
 * "P", "V", "O", "MR") with a printed-state colour bar, quantity, turn label and total. The
 * adapter is itself the click and long-click listener of every row. Each row carries its position
 * as a tag, so a tap moves the single selection there, refreshes the old and new rows, and then
 * calls the optional external handler. The selection is an index into the shared list, with -1
 * meaning none. turnoSelected marks which turn header is drawn selected, and updateTurno moves
 * both to the first movement of a turn.
 */
package it.obvedor.wynote.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.models.MovimentoRisto;

import java.util.ArrayList;

public class ListRiepilogoAdapter extends RecyclerView.Adapter<ListRiepilogoAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private final Context mContext;
    private final ArrayList<MovimentoRisto> movimenti;
    /**
     * Index of the highlighted row, -1 for none; it can also sit past the end, as setToLast shows.
     */
    private int selected;
    private View.OnClickListener handler;
    private View.OnLongClickListener handlerLong;
    /**
     * Label shown instead of "TURNO : n" for movements whose turn number is 0.
     */
    private final String descTurno0;
    /**
     * Position kept for callers; the adapter only stores it and hands it back.
     */
    private int selectedToCopy;
    /**
     * Turn whose header is drawn selected; starts at turn 1.
     */
    private int turnoSelected;

    public ListRiepilogoAdapter(Context context, ArrayList<MovimentoRisto> movimentos, String descTurno0) {
        mContext = context;
        movimenti = movimentos;
        selected = -1;
        this.descTurno0 = descTurno0;
        selectedToCopy = -1;
        turnoSelected = 1;
    }

    /**
     * indexOf relies on MovimentoRisto equality and yields -1 when the movement is absent; unlike
     * setSelection, nothing is redrawn.
     */
    public void setSelected(MovimentoRisto risto) {
        selected = movimenti.indexOf(risto);
    }

    public int getCount() {
        return movimenti.size();
    }

    public MovimentoRisto getItem(int position) {
        return position >= 0 && position < getItemCount() ? movimenti.get(position) : null;
    }

    /**
     * Out-of-range positions are silently ignored, and no change is notified, so the caller must
     * refresh the row itself.
     */
    public void updateItem(int position, MovimentoRisto item) {
        if(position < movimenti.size() && position >= 0)  {
            movimenti.set(position,item);
        }
    }


    /**
     * Both the old and the new position are notified, so the old row loses its highlight and the
     * new one gains it; previousSel is -1 when nothing was selected before.
     */
    public void setSelection(int pos) {
        int previousSel = selected;
        selected = pos;

        notifyItemChanged(previousSel);
        notifyItemChanged(pos);
    }

    @Override
    public int getItemCount() {
        return movimenti.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Selects the index one past the last item, so no existing row is highlighted: with 3 items,
     * selected becomes 3, and an item appended afterwards lands at index 3 and is drawn selected.
     */
    public void setToLast() {
        setSelection(getItemCount());
    }

    /**
     * Changes the index without notifying, so the highlight moves only when rows are next rebound.
     */
    public void setSelected(int pos) {
        selected = pos;
    }

    public int getSelected() {
        return selected;
    }

    public int getSelectedCopy() {
        return selectedToCopy;
    }

    public void setSelectedToCopy(int pos) {
        selectedToCopy = pos;
    }

    public void setOnClickListner(View.OnClickListener clickListner) {
        handler = clickListner;
    }

    public void setOnLongClickListner(View.OnLongClickListener clickListner) {
        handlerLong = clickListner;
    }

    /**
     * Selects the pressed row, then forwards to the optional handler. It returns false whatever
     * the handler does, so the long press is reported as not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        // Reads the adapter position that onBindViewHolder stored on the row.
        Integer in = (Integer) v.getTag();

        setSelection(in);

        if (handlerLong != null) {
            handlerLong.onLongClick(v);
        }
        return false;
    }

    /**
     * Appends without notifying, so the caller has to signal the insertion.
     */
    public void addItem(MovimentoRisto item) {
        movimenti.add(item);
    }

    public void resetListViewPosition() {
        selected = -1;
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Moves the selection up one row and clamps to -1: 2 becomes 1, 0 becomes -1, and an empty
     * list always gives -1.
     */
    public void decrementListViewPosition() {
        selected--;
        if (selected < 0 || isEmpty()) {
            selected = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Same flow as onLongClick: select the tapped row from its tag, then call the optional
     * handler.
     */
    @Override
    public void onClick(View v) {
        Integer in = (Integer) v.getTag();

        setSelection(in);

        if (handler != null) {
            handler.onClick(v);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_riepilogo, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Visibility, text size and selection are reset on every bind because a recycled holder keeps
     * whatever the row it last showed set; the type switch below then hides or restyles parts.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MovimentoRisto movimento = getItem(position);
        if (movimento == null || holder == null) {
            return;
        }

        // Position tag read back by onClick and onLongClick.
        holder.ll.setTag(position);
        holder.ll.setOnClickListener(this);
        holder.ll.setOnLongClickListener(this);

        holder.sync.setVisibility(View.VISIBLE);
        holder.txtDescrizione.setVisibility(View.VISIBLE);
        holder.txtQta.setVisibility(View.VISIBLE);
        holder.txtTurno.setVisibility(View.VISIBLE);
        holder.txtPrice.setVisibility(View.VISIBLE);

        holder.lTurno.setVisibility(View.VISIBLE);
        holder.ll.setVisibility(View.VISIBLE);

        holder.txtDescrizione.setTextSize(16);

        holder.sync.setBackgroundColor(mContext.getResources().getColor(movimento.getStampato() ? R.color.Green : R.color.Red));

        // Whole quantities show without decimals, so 2.0 shows "2"; fractional ones such as 1.25
        // go through threeDecimalFormat.
        if (movimento.getQty() % 1 == 0) {
            holder.txtQta.setText(String.valueOf((int) movimento.getQty()));
        } else {
            holder.txtQta.setText(Utils.threeDecimalFormat(movimento.getQty()));
        }

        holder.txtTurno.setText(movimento.getnTurno() == 0 ? descTurno0 : "TURNO : " + movimento.getnTurno());

        holder.txtPrice.setText(Utils.decimalFormat(movimento.getTotale()) + " €");
        // Each movement supplies its own background drawable; only the two "top" selector
        // drawables keep the lTurno header visible.
        holder.ll.setBackground(mContext.getResources().getDrawable(movimento.getBackgroundTurnoComanda()));
        holder.ll.setSelected(false);

        if (movimento.getBackgroundTurnoComanda() == R.drawable.bg_turnofi_top_selector ||
                movimento.getBackgroundTurnoComanda() == R.drawable.bg_turnose_top_selector) {
            holder.lTurno.setVisibility(View.VISIBLE);
        } else {
            holder.lTurno.setVisibility(View.GONE);
        }

        // The selected row swaps its background. Plain turn selectors become bg_turnofi_sel with
        // the header hidden, top selectors become bg_turnofi_top_sel with it shown, and any other
        // drawable falls back to bg_turnofi_selector.
        if (selected == position) {
            int background = R.drawable.bg_turnofi_selector;
            switch (movimento.getBackgroundTurnoComanda()) {
                case R.drawable.bg_turnofi_selector:
                case R.drawable.bg_turnose_selector:
                    holder.lTurno.setVisibility(View.GONE);
                    background = R.drawable.bg_turnofi_sel;
                    break;
                case R.drawable.bg_turnofi_top_selector:
                case R.drawable.bg_turnose_top_selector:
                    holder.lTurno.setVisibility(View.VISIBLE);
                    background = R.drawable.bg_turnofi_top_sel;
                    break;
            }
            holder.ll.setBackground(mContext.getResources().getDrawable(background));
            holder.ll.setSelected(true);
        }
        // Header highlight follows turnoSelected, independently of which row is selected.
        holder.lTurno.setSelected(turnoSelected == movimento.getnTurno());
        // An unknown type matches no case and keeps the default styling set above.
        switch (movimento.getTipo()) {
            case "C":
                holder.txtDescrizione.setText("     " + movimento.getDescrizioneProdotto());
                holder.txtDescrizione.setTextColor(mContext.getResources().getColor(R.color.Green));
                holder.txtDescrizione.setTypeface(null, Typeface.BOLD_ITALIC);
                holder.txtTurno.setVisibility(View.INVISIBLE);
                holder.txtDescrizione.setTextSize(14);

                holder.txtQta.setVisibility(View.INVISIBLE);
                break;
            case "ME":
                // With no break, this case continues into "P"; hiding the sync bar is the only
                // difference from a product row.
                holder.sync.setVisibility(View.GONE);
                // "ME" rows are then styled like products
            case "P":
                holder.txtDescrizione.setText(movimento.getDescrizioneProdotto());
                holder.txtDescrizione.setTextColor(mContext.getResources().getColor(R.color.MidnightBlue));
                holder.txtDescrizione.setTypeface(null, Typeface.BOLD);

                // A quantity of exactly 1 is hidden; any other quantity stays visible.
                if (movimento.getQty() == 1)
                    holder.txtQta.setVisibility(View.INVISIBLE);
                break;
            case "V":
                holder.txtDescrizione.setText("     " + movimento.getDescrizioneProdotto());
                holder.txtDescrizione.setTextColor(mContext.getResources().getColor(R.color.Chocolate));
                holder.txtDescrizione.setTypeface(null, Typeface.BOLD_ITALIC);
                holder.txtTurno.setVisibility(View.INVISIBLE);

                if (movimento.getQty() == 1)
                    holder.txtQta.setVisibility(View.INVISIBLE);
                holder.txtDescrizione.setTextSize(14);


                break;
            case "O":
                holder.txtDescrizione.setText(movimento.getDescrizioneProdotto());
                holder.txtDescrizione.setTextColor(mContext.getResources().getColor(R.color.FireBrick));
                holder.txtDescrizione.setTypeface(null, Typeface.NORMAL);
                holder.txtTurno.setVisibility(View.INVISIBLE);

                if (movimento.getQty() == 1)
                    holder.txtQta.setVisibility(View.INVISIBLE);
                break;
            case "MR":
                if (movimento.getQty() == 1)
                    holder.txtQta.setVisibility(View.INVISIBLE);
                holder.txtDescrizione.setTextSize(14);
                holder.txtDescrizione.setText("     " + movimento.getDescrizioneProdotto());
                holder.txtDescrizione.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryLight));
                holder.txtDescrizione.setTypeface(null, Typeface.NORMAL);

                holder.txtTurno.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the first movement of the given turn through WynoteController.findItem and stores
     * its list index as the selection, or -1 when indexOf cannot find the result. The whole list
     * is redrawn, and the same index is returned to the caller.
     */
    public int updateTurno(int turno) {
        turnoSelected = turno;
        this.selected = movimenti.indexOf(WynoteController.findItem(movimenti, mov -> mov.getnTurno() == turno));
        notifyDataSetChanged();
        return this.selected;
    }

    /**
     * sync is the green or red printed-state bar, ll the clickable row body, and lTurno the header
     * whose visibility and selection follow the turn.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout lTurno;
        private final LinearLayout ll;
        private final TextView txtDescrizione;
        private final TextView txtQta;
        private final TextView txtTurno;
        private final TextView txtPrice;
        private final View sync;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            lTurno = itemView.findViewById(R.id.lTurno);
            ll = itemView.findViewById(R.id.ll);
            txtDescrizione = itemView.findViewById(R.id.txtDescrizione);
            txtQta = itemView.findViewById(R.id.txtQta);
            txtTurno = itemView.findViewById(R.id.txtTurno);
            txtPrice = itemView.findViewById(R.id.txtPrice);
            sync = itemView.findViewById(R.id.sync);
        }
    }
}
