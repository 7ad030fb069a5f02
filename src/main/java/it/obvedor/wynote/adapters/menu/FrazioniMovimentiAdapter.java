/*
 * Displays a tree of movement records as a flat list with one row per node. Product rows can be
 * opened and any row can be deleted through listeners that the caller sets. The row count comes
 * from a flattened copy of the values, while binding looks up each node in the tree by position.
 * updateItems must therefore be called after the tree changes, to keep the two in step. Clicks are
 * routed by view class: the remove button goes to the delete handler with its position as the tag,
 * and the row goes to the movement handler with its node as the tag.
 */
package it.obvedor.wynote.adapters.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.utils.TreeNode;

import java.util.ArrayList;

public class FrazioniMovimentiAdapter extends RecyclerView.Adapter<FrazioniMovimentiAdapter.ViewHolder> implements View.OnClickListener
{
    /**
     * When 0, MR rows keep their price visible; any other value hides it for them.
     */
    private final int confVal;
    private View.OnClickListener hadlerMovimento;
    private final TreeNode<MovimentoRisto> items;
    /**
     * Flattened values of the tree, used only for the item count.
     */
    private final ArrayList<MovimentoRisto> itemsList;
    private View.OnClickListener handlerDelete;
    private final Context mContext;

    public FrazioniMovimentiAdapter(Context context, int confVal, TreeNode<MovimentoRisto> movimenti)
    {
        this.items = movimenti;
        this.itemsList = movimenti.toValueList();
        this.handlerDelete = null;
        this.mContext = context;
        this.confVal = confVal;
        this.hadlerMovimento = null;
    }

    public TreeNode<MovimentoRisto> getItem(int i)
    {
        // Positions are resolved in the tree itself, not through itemsList.
        if (i >= 0 && i < getItemCount())
            return this.items.findNodeAtPosition(i);

        return null;
    }

    public void updateItems()
    {
        // Refills the same list object instead of replacing it.
        itemsList.clear();
        itemsList.addAll(this.items.toValueList());
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FrazioniMovimentiAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_frazione_movimento, viewGroup, false);
        ViewHolder mViewHolder = new ViewHolder(view);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FrazioniMovimentiAdapter.ViewHolder holder, int i)
    {
        TreeNode<MovimentoRisto> currentNote = getItem(i);
        MovimentoRisto currentObj = currentNote.getValue();

        if(currentObj == null)
            return;

        // The listener and padding are reset on each bind because holders are recycled. Only MR
        // rows get the click listener and the narrower 2dp left padding, so other rows appear
        // indented by 10dp.
        holder.llItem.setOnClickListener(null);
        holder.txtProdotto.setPadding(Utils.dpToPx(10), Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2));
        // The price row shows only for a positive total; MR rows additionally hide it unless
        // confVal is 0.
        holder.llPrezzo.setVisibility(currentObj.getTotale() > 0 ? View.VISIBLE:View.GONE);

        //assegnazione in base al tipo di movimento
        switch (currentObj.getTipo())
        {
            //movimento produtto frazionato
            case "MR":
                holder.llItem.setOnClickListener(this);
                holder.llPrezzo.setVisibility(confVal == 0 ? holder.llPrezzo.getVisibility(): View.GONE);
                holder.txtProdotto.setTextColor(WynoteController.getColor( R.color.Black, mContext));
                holder.txtProdotto.setPadding(Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2));
                break;
            //movimento per i commenti
            case "C":
                holder.txtProdotto.setTextColor(WynoteController.getColor(R.color.colorCommento, mContext));
                break;
            //movimento per le varianti
            case "V":
                holder.txtProdotto.setTextColor(WynoteController.getColor(R.color.colorVarianti, mContext));
                break;
        }

        // Every row with a value gets a visible remove button.
        holder.imgRemove.setVisibility(View.VISIBLE);
        holder.imgRemove.setOnClickListener(this);
        holder.txtProdotto.setText(currentObj.getDescrizioneProdotto());
        holder.txtPrezzo.setText(Utils.decimalFormat(currentObj.getTotale()));
        //tag per l'eliminazione e per il movimento
        holder.imgRemove.setTag(i);
        // The row tag is the tree node itself, so the movement handler receives the node rather
        // than a position.
        holder.llItem.setTag(currentNote);
    }

    @Override
    public int getItemCount()
    {
        return itemsList.size();
    }

    @Override
    public void onClick(View v)
    {
        // ImageButton is the remove button and LinearLayout is the row; if the matching handler is
        // not set, the click does nothing.
        if(v instanceof ImageButton && handlerDelete != null)
            handlerDelete.onClick(v);
        else if(v instanceof LinearLayout && hadlerMovimento != null)
            hadlerMovimento.onClick(v);
    }

    public void setHandlerDelete(View.OnClickListener deleteHandler)
    {
        this.handlerDelete = deleteHandler;
    }

    public void setHandlerMovimento(View.OnClickListener hadlerMovimento)
    {
        this.hadlerMovimento = hadlerMovimento;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private final ImageButton imgRemove;
        private final AppCompatTextView txtProdotto, txtPrezzo;
        private final LinearLayout llItem, llPrezzo;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);

            llItem = (LinearLayout) itemView.findViewById(R.id.llItem);
            llPrezzo = (LinearLayout) itemView.findViewById(R.id.llPrezzo);
            txtProdotto = (AppCompatTextView) itemView.findViewById(R.id.txtProdotto);
            txtPrezzo = (AppCompatTextView) itemView.findViewById(R.id.txtPrezzo);
            imgRemove = (ImageButton) itemView.findViewById(R.id.imgRemove);
        }
    }
}
