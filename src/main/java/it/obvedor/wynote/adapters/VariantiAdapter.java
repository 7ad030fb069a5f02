/*
 * Shows a filterable list of variants in which each row can be marked positive, negative or
 * unchecked, and keeps a signed total and a negative count for the caller. The full list varianti
 * holds the check state, while filtered is what the RecyclerView shows. filterArray rebuilds
 * filtered and runs after every change to varianti. Each row button carries its filtered position
 * as its tag. onClick maps that position back to a variant, checks that importoVariante plus the
 * new total stays non-negative, updates the state and then calls the external handler so the
 * caller can refresh its totals.
 */
package it.obvedor.wynote.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.ConfirmDialog;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.ItemCfFrazVar;
import it.obvedor.wynote.models.Variante;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class VariantiAdapter extends RecyclerView.Adapter<VariantiAdapter.ViewHolder> implements View.OnClickListener
{
    /**
     * Last filter text. Every mutator reapplies it so the visible subset stays consistent after a
     * change.
     */
    private CharSequence charSequence = "";
    private final View.OnClickListener handler;
    private final Cameriere cameriere;
    /**
     * varianti is the full list and owns the check state; filtered is the visible subset, indexed
     * by adapter position.
     */
    private ArrayList<Variante> varianti, filtered;
    private final Context mContext;
    /**
     * Base amount the selected variants are added to; a change is refused when this plus the
     * resulting variant total would drop below zero.
     */
    private final double importoVariante;
    /**
     * Number of variants checked NEGATIVE whose importo is above zero and whose negativo is 1,
     * kept in step by updateItems, updateCheckItem and removeItem.
     */
    private int countLessVarianti = 0;
    /**
     * Fractioning settings; when null or not enabled, variant prices are used unscaled.
     */
    private final ItemCfFrazVar cf;
    private final DBHandler dbHandler;

    public VariantiAdapter(Context context, ArrayList<Variante> varianti, Cameriere cameriere, View.OnClickListener handler, ItemCfFrazVar cf, double importoVariante)
    {
        mContext = context;
        // Both fields start as the same list object, so until the first filterArray call the
        // visible list is the full, unfiltered list.
        this.varianti = this.filtered = varianti;
        this.cameriere = cameriere;
        this.cf = cf;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.handler = handler;
        this.importoVariante = importoVariante;
    }

    public void updateItems(ArrayList<Variante> items)
    {
        // The checked items are taken from the old list before it is replaced, because the new
        // items arrive with their own check state.
        ArrayList<Variante> selected = getCheckItems();
        countLessVarianti = 0;

        //ripristino le varianti selezionate e conto i negativi assegnati
        for(Variante v: selected)
        {
            for(Variante vNew: items)
            {
                // A match needs both the same id and the same personalized flag. Checked items
                // with no match in the new list are dropped and are not counted.
                if(vNew.getId() == v.getId() && vNew.isPersonalizzata() == v.isPersonalizzata())
                {
                    vNew.setChecked(v.getChecked());
                    if(vNew.getChecked().equals(Variante.CheckType.NEGATIVE) && vNew.getImporto() > 0 && vNew.getNegativo() == 1)
                        countLessVarianti++;
                    // Stops at the first match, so if the new list holds duplicates, only the
                    // first one gets the restored state.
                    break;
                }
            }
        }

        this.varianti = items;
        filterArray(this.charSequence);
    }

    public void updateCheckItem(int pos, Variante.CheckType check)
    {
        // pos is a position in filtered. indexOf finds the same variant in varianti through
        // equals, because filtered holds elements of varianti.
        int i= varianti.indexOf(filtered.get( pos ));
        // Only variants with a positive amount and negativo 1 affect the negative counter: leaving
        // NEGATIVE decrements it and entering NEGATIVE increments it.
        if(varianti.get(i).getImporto() > 0 && varianti.get(i).getNegativo() == 1)
        {
            if(varianti.get(i).getChecked().equals(Variante.CheckType.NEGATIVE) && !check.equals(Variante.CheckType.NEGATIVE))
                countLessVarianti--;
            else if(check.equals(Variante.CheckType.NEGATIVE))
                countLessVarianti++;
        }

        varianti.get(i).setChecked(check);
        // After refiltering, a newly checked item stays visible even if it does not match the
        // text, because checked items always pass the filter.
        filterArray(this.charSequence);
    }

    public void addItem(Variante var)
    {
        this.varianti.add(var);
        filterArray(this.charSequence);
    }

    public void removeItem(Variante var)
    {
        // The counter is decremented before removal only if this variant was one of the counted
        // negatives.
        if(var.getImporto() > 0 && var.getNegativo() == 1 && var.getChecked().equals(Variante.CheckType.NEGATIVE))
            countLessVarianti--;

        this.varianti.remove(var);
        filterArray(this.charSequence);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_varianti, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        // The amount and the negative label are hidden for waiters without isShowTotale.
        holder.txtImporto.setVisibility(cameriere.isShowTotale() ? View.VISIBLE : View.GONE);
        holder.txtNegativa.setVisibility(cameriere.isShowTotale() ? View.VISIBLE : View.GONE);

        return holder;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public Variante getItem(long id)
    {
        // Reads from filtered, so the id is a visible position, not an index into varianti.
        if(id < getItemCount())
            return filtered.get((int)id);
        return null;
    }

    public ArrayList<Variante> getCheckItems()
    {
        // Any state other than UNCHECK counts as selected. The full list is read, so rows hidden
        // by the filter are included.
        return WynoteController.filterItems(varianti, var -> !var.getChecked().equals(Variante.CheckType.UNCHECK));
    }

    @Override
    public void onBindViewHolder(@NonNull VariantiAdapter.ViewHolder holder, int i)
    {
        Variante currentObj = getItem(i);
        if(currentObj != null)
        {
            holder.txtVariante.setText(currentObj.getDescrizione());

            // Both buttons are set on each bind, because a recycled holder may still show a
            // previous row's activation.
            switch (currentObj.getChecked())
            {
                case POSITIVE:
                    holder.btNegative.setActivated(false);
                    holder.btPositive.setActivated(true);
                    break;
                case NEGATIVE:
                    holder.btNegative.setActivated(true);
                    holder.btPositive.setActivated(false);
                    break;
                default:
                    holder.btNegative.setActivated(false);
                    holder.btPositive.setActivated(false);
                    break;
            }

            // Background, amount text and colour are first reset to the neutral look; only a
            // checked negative row overrides them below.
            holder.row.setBackgroundColor(WynoteController.getColor(R.color.transparent,mContext));
            holder.txtImporto.setText(Utils.decimalFormat(currentObj.getImporto()));
            holder.txtImporto.setTextColor(WynoteController.getColor(R.color.WyDarkGray, mContext));

            //disegno la riga sottovariante se negativa
            if (currentObj.getImporto() != 0 && currentObj.getNegativo() != 0)
            {
                holder.txtNegativa.setVisibility(cameriere.isShowTotale() ? View.VISIBLE : View.GONE);
                if(currentObj.getChecked().equals(Variante.CheckType.NEGATIVE))
                {
                    holder.row.setBackgroundColor(WynoteController.getColor(R.color.WyLightYello,mContext));
                    holder.txtImporto.setText("-"+Utils.decimalFormat(currentObj.getImporto()));
                    holder.txtImporto.setTextColor(WynoteController.getColor(R.color.DarkRed, mContext));
                }
            }
            else
                holder.txtNegativa.setVisibility(View.INVISIBLE);

            holder.btNegative.setOnClickListener(this);
            holder.btPositive.setOnClickListener(this);
            holder.btPositive.setTag(i);
            holder.btNegative.setTag(i);

            //setto per le varianti personalizzate il tag per l'eliminazine
            if(currentObj.isPersonalizzata() && cameriere.getVariantiPersonalizzate())
            {
                holder.btElimina.setVisibility(View.VISIBLE);
                holder.btElimina.setOnClickListener(this);
                holder.btElimina.setTag(i);
            }
            else
                holder.btElimina.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v)
    {
        int pos = ((Integer)v.getTag());
        Variante variante = getItem(pos);
        // Total before the change, used below to test whether the change would take the base
        // amount plus the variants below zero.
        double totTmp = getTotaleVariantiSelected();

        switch (v.getId())
        {
            //elimina variante personalizzata
            case R.id.btEliminaPersonallizate:
                ConfirmDialog dialog = new ConfirmDialog(mContext, "Attenzione", "Vuoi eliminare la variente personalizzata selezionata?");
                // The row is removed only when the database delete reports success. The handler is
                // then called again; the call at the end of onClick already ran when the dialog
                // opened.
                dialog.setPositiveButton("Conferma", view -> {if(dbHandler.deleteVariantiPersonalizzata(variante.getId())) {removeItem(variante);handler.onClick(v);}});
                dialog.setNegativeButton("Annulla", null);
                dialog.show();
                break;
            //PULSANTE POSITIVO
            case R.id.btPositive:
                //se variante è unchck o negativa lascio aggiunge la positiva
                if( !variante.getChecked().equals(Variante.CheckType.POSITIVE))
                    updateCheckItem(pos,Variante.CheckType.POSITIVE);
                else
                {
                    //se è gia attiva vado a rimuoverla
                    //controllo se posso rimuoverla
                    double totv = Utils.substract(importoVariante + totTmp, calculateTotVarianteWithFrazionamento(variante.getImporto()));
                    if(totv >= 0)
                        updateCheckItem(pos, Variante.CheckType.UNCHECK);
                    else
                        MessageController.generateMessage(mContext, cameriere, DialogType.WARNING, "Impossibile aggiornare la variante", null);
                }
                break;
            //PULSANTE NEGATIVE
            case R.id.btNegative:
                //uso il prezzo come negativo
                double prezzo = calculateTotVarianteWithFrazionamento(variante.getImporto());

                //se variante è negativa la tolgo
                if(variante.getChecked().equals(Variante.CheckType.NEGATIVE))
                    updateCheckItem(pos,Variante.CheckType.UNCHECK);
                //se variante è unchck e non negativa oppure il totale lo consente aggiungo la negativa
                else if((variante.getChecked().equals(Variante.CheckType.UNCHECK) && variante.getNegativo() == 0)
                        || Utils.substract(importoVariante + totTmp, (variante.getChecked().equals(Variante.CheckType.POSITIVE) && variante.getNegativo() == 1 ? prezzo*2 : prezzo)) >= 0)
                    updateCheckItem(pos, Variante.CheckType.NEGATIVE);
                else
                    MessageController.generateMessage(mContext, cameriere, DialogType.WARNING, "Impossibile aggiornare la variante", null);
                break;
        }
        //chiamo il listener globale di update totali
        handler.onClick(v);
    }

    //conto quante varianti negative ci sono ed invio il dato da visualizzare nel totale
    public int getCountLessVarianti()
    {
        return this.countLessVarianti;
    }

    @Override
    public int getItemCount()
    {
        return filtered != null && !filtered.isEmpty() ? filtered.size() : 0;
    }

    /**
     * Sums over the full list: positives add their fractioned price, negatives subtract it only
     * when negativo is 1, and all other states add nothing.
     */
    public double getTotaleVariantiSelected()
    {
        double variantiSelectTotal =0;
        for(Variante v: varianti)
        {
            if(v.getChecked().equals(Variante.CheckType.POSITIVE))
                variantiSelectTotal += calculateTotVarianteWithFrazionamento(v.getImporto());
            else if(v.getChecked().equals(Variante.CheckType.NEGATIVE) && v.getNegativo() == 1)
                variantiSelectTotal += -calculateTotVarianteWithFrazionamento(v.getImporto());
        }

        return variantiSelectTotal;
    }

    private double calculateTotVarianteWithFrazionamento(double prezzo)
    {
        //variabile per il ritorno del valore calcolato
        double importo = prezzo;
        // Scaling applies only when cf is present and confVariante is 1.
        if(cf != null && cf.getConfVariante() == 1)
        {
            //importo di base * (frazionato / frazionamento)
            double fraz= (double)cf.getFrazionato()/(double)cf.getFrazionamento()  ;
            // With the 0.8333 example, case 1 gives 0.8, case 2 gives 1, and case 0 or any other
            // value gives 0.83, all rounding half up.
            switch (cf.getConfArrondamento())
            {
                //ARROTONDAMENTO AL DECIMO
                case 1:
                    importo = Precision.round((importo * fraz), 1, BigDecimal.ROUND_HALF_UP);
                    break;
                //ARROTONDAMENTO ALL'UNITA'
                case 2:
                    importo = Precision.round((importo * fraz), 0, BigDecimal.ROUND_HALF_UP);
                    break;
                case 0:// arrotondamento al centesimo
                default:
                    importo = Precision.round((importo * fraz), 2, BigDecimal.ROUND_HALF_UP);
                    break;
            }
        }

        return importo;
    }

    public void filterArray(CharSequence text)
    {
        this.charSequence = text;
        // Keeps rows whose description contains the text upper-cased in the default locale, plus
        // every checked row whatever the text. An empty text matches every description. The
        // description itself is not upper-cased, so a lower-case description does not match typed
        // letters.
        this.filtered = WynoteController.filterItems(varianti,
                it -> it.getDescrizione().contains(charSequence.toString().toUpperCase(Locale.getDefault())) || !it.getChecked().equals(Variante.CheckType.UNCHECK));

        notifyDataSetChanged();
    }

    public void sortArray(Comparator<Variante> n)
    {
        // Both lists are sorted so the order survives the next filterArray, which rebuilds
        // filtered from varianti.
        Collections.sort(filtered, n);
        Collections.sort(varianti, n);

        notifyDataSetChanged();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder
    {
        public final AppCompatTextView txtImporto, txtNegativa,txtVariante;
        public final LinearLayout row;
        public final AppCompatButton btPositive, btNegative;
        public final ImageButton btElimina;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);

            row = (LinearLayout) itemView.findViewById(R.id.rowVariante);
            txtVariante = (AppCompatTextView) itemView.findViewById(R.id.txtVariante);
            txtNegativa = (AppCompatTextView) itemView.findViewById(R.id.txtNegativo);
            txtImporto = (AppCompatTextView) itemView.findViewById(R.id.txtImporto);
            btElimina = (ImageButton) itemView.findViewById(R.id.btEliminaPersonallizate);
            btPositive = (AppCompatButton) itemView.findViewById(R.id.btPositive);
            btNegative = (AppCompatButton) itemView.findViewById(R.id.btNegative);

        }
    }
}
