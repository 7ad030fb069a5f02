/*
 * Shows a searchable list of products in a RecyclerView, each row with code, description and,
 * depending on cameriere.isShowTotale(), price. The full list is kept in productList and rows are
 * drawn from productListFiltered. The Filter rebuilds the filtered list from the full list, then
 * publishResults swaps it in and redraws every row. A row click hands the listener the product at
 * that position of the filtered list.
 */
package it.obvedor.wynote.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Prodotto;
import it.obvedor.wynote.utils.DebugLogger;

import java.util.ArrayList;
import java.util.List;

public class ListSearchProductAdapter extends RecyclerView.Adapter<ListSearchProductAdapter.MyViewHolder> implements Filterable {

    /**
     * Filtering never changes this list; every search runs over all of it.
     */
    private final List<Prodotto> productList;
    private final Cameriere cameriere;
    /**
     * Starts as the very same list object as productList and is replaced by a fresh copy each time
     * results are published.
     */
    private List<Prodotto> productListFiltered;
    private final ProdottoAdapterListener listener;

    public interface ProdottoAdapterListener {
        void onProdottoSelected(Prodotto prodotto);
    }

    public ListSearchProductAdapter(List<Prodotto> productList, Cameriere cameriere, ProdottoAdapterListener listener) {
        this.productList = productList;
        this.cameriere = cameriere;
        this.productListFiltered = productList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView descProd, prezzo, codProd;

        public MyViewHolder(View view) {
            super(view);
            descProd = view.findViewById(R.id.txtTitleProd);
            prezzo = view.findViewById(R.id.txtPrezzo);
            codProd = view.findViewById(R.id.txtCodProd);
            // The position is looked up in the filtered list, so the listener gets the product
            // shown in that row, not the one at the same index of the full list.
            view.setOnClickListener(v -> listener.onProdottoSelected(productListFiltered.get(getAdapterPosition())));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_searc_prod, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(itemView);
        // Price visibility is set once per created holder, not on each bind, so it follows what
        // isShowTotale returns when the holder is first inflated.
        if (!cameriere.isShowTotale()) {
            viewHolder.prezzo.setVisibility(View.GONE);
        } else viewHolder.prezzo.setVisibility(View.VISIBLE);
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        notifyItemChanged(position);
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Prodotto syl = productListFiltered.get(position);
        holder.codProd.setText(syl.getCodice());
        holder.descProd.setText(syl.getDescrizione());
        // The formatted price is followed by a space and the euro sign.
        holder.prezzo.setText(Utils.decimalFormat(syl.getPrezzo()) + " €");
    }

    @Override
    public int getItemCount() {
        return productListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = "";
                List<Prodotto> filteredList = new ArrayList<>();
                try {
                    // The query is trimmed and both sides are lower-cased, so a row matches when
                    // the query is a substring of its description or code in any case; for example
                    // " ab " keeps a product with code AB12. A null query throws here and lands in
                    // the catch with the list still empty, so no rows are shown. An exception
                    // partway through the loop keeps only the rows matched so far.
                    charString = charSequence.toString().trim();
                    if (charString.isEmpty()) {
                        // An empty query keeps every product; publishResults copies this list, so
                        // the full list object is not itself installed as the filtered one.
                        filteredList = productList;
                    } else {
                        for (Prodotto row : productList) {
                            if (row.getDescrizione().toLowerCase().contains(charString.toLowerCase()) || row.getCodice().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }
                    }
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                productListFiltered = null;
                if (filterResults.values != null) {
                    // Copying keeps later changes to productListFiltered apart from productList,
                    // which the empty-query case passed along by reference.
                    productListFiltered = new ArrayList<>((List<Prodotto>) filterResults.values);
                }
                notifyDataSetChanged();
            }
        };
    }
}
