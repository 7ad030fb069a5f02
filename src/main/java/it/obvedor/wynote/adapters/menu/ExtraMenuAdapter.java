/*
 * Lists a menu section's extras with a checkbox each, lets the user narrow them by description and
 * toggles one when its row is tapped. The check state lives on the SezioneProdotto objects, which
 * the full list prodotti and the visible list filterd share. Toggles made in a filtered view
 * therefore survive refiltering and are seen by getItemsSelected. Taps toggle a row only after
 * setHandler has supplied a listener, and that listener is then notified.
 */
package it.obvedor.wynote.adapters.menu;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.models.menu.SezioneMenu;
import it.obvedor.wynote.models.menu.SezioneProdotto;

import java.util.ArrayList;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ExtraMenuAdapter extends RecyclerView.Adapter<ExtraMenuAdapter.ViewHolder> implements View.OnClickListener
{
    private View.OnClickListener mOnClickListener;
    private final SezioneMenu mPanReader;
    private final Context mContext;
    /**
     * Visible subset, indexed by adapter position; a separate list over the same elements as
     * prodotti.
     */
    private ArrayList<SezioneProdotto> filterd;
    private final ArrayList<SezioneProdotto> prodotti;

    public ExtraMenuAdapter(Context context, SezioneMenu sezioneMenu)
    {
        this.mContext = context;
        prodotti = sezioneMenu.getSezioneExtra();
        mPanReader = sezioneMenu;
        this.filterd = new ArrayList<>(prodotti);
    }

    public void updateRow(int rowIndex)
    {
        // rowIndex is a visible position, so it refers to filterd as it was when the row was
        // bound.
        getItem(rowIndex).setChecked(!getItem(rowIndex).isChecked());
        notifyItemChanged(rowIndex);
    }

    public void filter(String text)
    {
        // Both branches keep the items whose lower-cased description contains the lower-cased
        // text; streams are used only from API level N. An empty text keeps every item.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            filterd = prodotti.stream().filter(s -> s.getProdotto().getDescrizione().toLowerCase(Locale.getDefault()).contains(text.toLowerCase())).collect(Collectors.toCollection(ArrayList::new));
        else
        {
            ArrayList<SezioneProdotto> sezione = new ArrayList<>();
            for (SezioneProdotto s : prodotti)
            {
                if (s.getProdotto().getDescrizione().toLowerCase(Locale.getDefault()).contains(text.toLowerCase()))
                    sezione.add(s);
            }
            filterd = new ArrayList<>(sezione);
        }
        notifyDataSetChanged();
    }

    public ArrayList<SezioneProdotto> getItemsSelected()
    {
        // Both branches read the full list, so checked items hidden by the filter are included.
        // Each checked item is changed in place to a single extra tied to this section, so calling
        // this again resets any quantity back to 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            ArrayList<SezioneProdotto> sezioneProdotti = prodotti.stream().filter(SezioneProdotto::isChecked).collect(Collectors.toCollection(ArrayList::new));
            for(SezioneProdotto s : sezioneProdotti)
            {
                s.setHasExtra(true);
                s.setQty(1);
                s.setSezione(this.mPanReader);
            }

            return sezioneProdotti;
        }
        else
        {
            ArrayList<SezioneProdotto> sezioneProdotti = new ArrayList<>();
            for(SezioneProdotto s : prodotti)
            {
                if(s.isChecked())
                {
                    s.setHasExtra(true);
                    s.setQty(1);
                    s.setSezione(this.mPanReader);
                    sezioneProdotti.add(s);
                }
            }

            return sezioneProdotti;
        }
    }

    @NonNull
    @Override
    public ExtraMenuAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_menu_extra, viewGroup, false);
        return new ExtraMenuAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount()
    {
        return this.filterd.size();
    }

    public SezioneProdotto getItem(int i)
    {
        if (i >= 0 && i < this.filterd.size())
            return this.filterd.get(i);

        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull ExtraMenuAdapter.ViewHolder holder, int i)
    {
        SezioneProdotto item = getItem(i);
        if (item != null)
        {
            // Shows the description with only its first letter in upper case, e.g. "PANE NERO"
            // becomes "Pane nero".
            holder.txtProdotto.setText(StringUtils.capitalize(item.getProdotto().getDescrizione().toLowerCase(Locale.getDefault())));
            holder.checkBox.setChecked(item.isChecked());
            holder.txtImporto.setText(Utils.decimalFormat(item.getExtra()));
            // The tag is the visible position, which onClick reads back.
            holder.rowSearchItem.setTag(i);
            holder.rowSearchItem.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v)
    {
        // Without a listener, taps are ignored and the checkbox does not change.
        if (mOnClickListener != null)
        {
            int i = (int) v.getTag();
            updateRow(i);
            mOnClickListener.onClick(v);
        }
    }


    public void setHandler(View.OnClickListener onClickListener)
    {
        mOnClickListener = onClickListener;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder
    {
        final AppCompatTextView txtProdotto, txtImporto;
        final LinearLayout rowSearchItem;
        final AppCompatCheckBox checkBox;

        ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            txtProdotto = itemView.findViewById(R.id.txtProdotto);
            rowSearchItem = itemView.findViewById(R.id.rowSearchItem);
            txtImporto = itemView.findViewById(R.id.txtImporto);
            checkBox = itemView.findViewById(R.id.checkExtra);
        }
    }
}
