/*
 * Lists servers, one row per ServerAxonPOS, showing host name and address. The adapter is itself
 * the click listener of every row and forwards each tap to the handler given at construction. The
 * handler can read the clicked server from the row's tag.
 */
package it.obvedor.wynote.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.models.ServerAxonPOS;

import java.util.ArrayList;

public class ListViewServerAdapter extends RecyclerView.Adapter<ListViewServerAdapter.ViewHolder>
        implements View.OnClickListener {

    private final ArrayList<ServerAxonPOS> serverAddress;
    private final View.OnClickListener handler;

    public ListViewServerAdapter(ArrayList<ServerAxonPOS> serverAddress, View.OnClickListener handler) {
        this.serverAddress = serverAddress;
        this.handler = handler;
    }

    @Override
    public int getItemCount() {
        return serverAddress.size();
    }

    /**
     * Returns null for any position outside the list instead of throwing; onBindViewHolder then
     * leaves the row unbound.
     */
    public ServerAxonPOS getItem(int position) {
        if (position >= 0 && position < getItemCount())
            return serverAddress.get(position);
        else
            return null;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.single_row_adapter, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holderMyViewHolder, final int position) {
        ServerAxonPOS s = getItem(position);

        if (s != null) {
            // Rows read as the host name followed by the address in round brackets.
            holderMyViewHolder.txtServers.setText(String.format("%s (%s)", s.getHostName(), s.getHostAddress()));
            holderMyViewHolder.row.setOnClickListener(this);
            // The tag carries the whole ServerAxonPOS, so the handler gets the server object
            // rather than a position.
            holderMyViewHolder.row.setTag(s);
        }
    }

    @Override
    public void onClick(View v) {
        // With no handler, taps are ignored.
        if (handler != null)
            handler.onClick(v);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView txtServers;
        private final LinearLayout row;

        public ViewHolder(View itemView) {
            super(itemView);
            txtServers = itemView.findViewById(R.id.txtServers);
            row = itemView.findViewById(R.id.rowServer);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when items are inserted or removed.
        return position;
    }

}
