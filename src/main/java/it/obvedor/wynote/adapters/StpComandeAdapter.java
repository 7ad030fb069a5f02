/*
 * Shows a checklist of StpComanda entries where tapping a row flips that entry's checked flag and
 * redraws the row. The checked state lives on the model objects, not in the views. The checkbox is
 * therefore reset from isChecked on every bind, and getChecked reads the same objects.
 */
package it.obvedor.wynote.adapters;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.models.StpComanda;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class StpComandeAdapter extends RecyclerView.Adapter<StpComandeAdapter.ViewHolder> implements View.OnClickListener {

    private final ArrayList<StpComanda> stpComande;

    public StpComandeAdapter(ArrayList<StpComanda> stpComande) {
        this.stpComande = stpComande;
    }

    @Override
    public int getItemCount() {
        return stpComande.size();
    }

    public StpComanda getItem(int position) {
        if (position >= 0 && position < getItemCount())
            return stpComande.get(position);
        else
            return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_dialog_commenti, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        StpComanda s = getItem(position);
        if (s != null) {
            holder.txtCommento.setText(s.getDescrizioneStpComanda());
            // Set from the model on each bind because a recycled holder may still show the
            // previous row's state.
            holder.checkBox.setChecked(s.isChecked());
            holder.rowSearchItem.setOnClickListener(this);
            // onClick reads this position tag to find which entry to toggle.
            holder.rowSearchItem.setTag(position);
        }
    }

    public ArrayList<StpComanda> getChecked(){
        // Streams need API level 24, so older devices use the plain loop. Both paths return a new
        // list of the checked entries in list order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return stpComande.stream().filter(StpComanda::isChecked).collect(Collectors.toCollection(ArrayList::new));
        else {
            ArrayList<StpComanda> checked = new ArrayList<>();
            for (StpComanda stp : stpComande)
                if (stp.isChecked())
                    checked.add(stp);
            return checked;
        }
    }

    @Override
    public void onClick(View v) {
        updateChecked((int) v.getTag());
    }

    /**
     * pos must be in range, since getItem returns null otherwise and the toggle would throw.
     */
    public void updateChecked(int pos){
        StpComanda c = getItem(pos);
        c.setChecked(!c.isChecked());
        notifyItemChanged(pos);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtCommento;
        private final AppCompatCheckBox checkBox;
        private final LinearLayout rowSearchItem;

        public ViewHolder(View itemView) {
            super(itemView);
            txtCommento = itemView.findViewById(R.id.txtCommento);
            checkBox = itemView.findViewById(R.id.checkBox3);
            rowSearchItem = itemView.findViewById(R.id.rowSearchItem);
            // The inflated layout includes a delete button, which is hidden for every row of this
            // list.
            itemView.findViewById(R.id.btEliminaPersonallizate).setVisibility(View.GONE);
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
