/*
 * Lists Turno entries in a RecyclerView so one can be picked. Rows use the same row layout and
 * view ids as the server list. Each row is tagged with its Turno so the handler passed to the
 * constructor can tell which one was tapped. The adapter only forwards clicks.
 */
package it.obvedor.wynote.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.models.Turno;

import java.util.ArrayList;

public class TurniAdapter extends RecyclerView.Adapter<TurniAdapter.ViewHolder> implements View.OnClickListener {

    private final View.OnClickListener handler;
    private final ArrayList<Turno> turni;
    /**
     * Label shown instead of the stored description for the entry whose id is 0.
     */
    private final String descTurno0;

    public TurniAdapter(ArrayList<Turno> turni, String descTurno0, View.OnClickListener handler) {
        this.handler = handler;
        this.turni = turni;
        this.descTurno0 = descTurno0;
    }

    @Override
    public int getItemCount() {
        return turni.size();
    }

    public Turno getItem(int position) {
        if (position >= 0 && position < getItemCount())
            return turni.get(position);
        else
            return null;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.single_row_adapter, viewGroup, false);
        // Each row is as wide as the parent at the moment the holder is created, and its height
        // wraps the content.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                viewGroup.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(lp);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holderMyViewHolder, final int position) {
        Turno s = getItem(position);

        if (s != null) {
            String desc;
            // Id 0 takes its label from descTurno0, and every other id shows getDescrizione.
            if(s.getId() == 0)
                desc = descTurno0;
            else
                desc = s.getDescrizione();
            holderMyViewHolder.txt.setText(desc);
            holderMyViewHolder.row.setOnClickListener(this);
            // Tagging the Turno object rather than its position lets the handler use it directly.
            holderMyViewHolder.row.setTag(s);
        }
    }

    @Override
    public void onClick(View v) {
        // A null handler makes taps do nothing.
        if (handler != null)
            handler.onClick(v);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txt;
        private final LinearLayout row;

        public ViewHolder(View itemView) {
            super(itemView);
            txt = itemView.findViewById(R.id.txtServers);
            row = itemView.findViewById(R.id.rowServer);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
