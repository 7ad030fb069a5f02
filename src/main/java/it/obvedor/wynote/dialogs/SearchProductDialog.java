/*
 * Shows the products of one price list (idListino) in a filterable list and returns the one the
 * user taps. onCreate sets up the search field and the list, then starts LoadProdottiWorker 100 ms
 * later. The worker reads the products off the main thread and then, on the main thread, builds
 * the adapter and shows either the list or the no-result label. Typing feeds the adapter's filter,
 * and the adapter calls onProdottoSelected, which stores the product and closes the dialog.
 * Callers read getProdottoSelected() afterwards; it is null unless a product was tapped.
 */
package it.obvedor.wynote.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.obvedor.wynote.R;
import it.obvedor.wynote.adapters.ListSearchProductAdapter;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.BasicDialog;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Prodotto;

import java.util.List;

public class SearchProductDialog extends BasicDialog implements ListSearchProductAdapter.ProdottoAdapterListener {
    private final int idListino;
    private final Cameriere cameriere;
    private final DBHandler dbHandler;
    private RecyclerView listProd;
    private ListSearchProductAdapter mAdapter;
    private AppCompatTextView labNoResult;
    private ImageButton btClose;
    private AppCompatEditText searchView;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
     * the list is complete when the adapter is built.
     */
    private List<Prodotto> productList;
    private Prodotto prodottoSelected;

    public SearchProductDialog(Context context, Cameriere cameriere, int idListino) {
        super(context);
        this.idListino = idListino;
        this.cameriere = cameriere;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_search_product);
        labNoResult.setText("Nessun prodotto trovato");
        labNoResult.setVisibility(View.GONE);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Closing clears any selection so the caller sees null.
        btClose.setOnClickListener(view -> {
            prodottoSelected = null;
            dismiss();
        });
        // The list scrolls back to the top both before and after each edit, so new results start
        // from the first row.
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                listProd.scrollToPosition(0);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mAdapter stays null until loading succeeds, so anything typed earlier is
                // ignored. The callback runs after filtering finishes, so the visibility check
                // sees the filtered count.
                if (mAdapter != null && mAdapter.getFilter() != null) {
                    mAdapter.getFilter().filter(s, filteredCount -> {
                        if (mAdapter.getItemCount() == 0) {
                            listProd.setVisibility(View.GONE);
                            labNoResult.setVisibility(View.VISIBLE);
                        } else {
                            listProd.setVisibility(View.VISIBLE);
                            labNoResult.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mAdapter == null) {
                    return;
                }

                listProd.scrollToPosition(0);
            }
        });
        listProd.setLayoutManager(new LinearLayoutManager(getMContext()));
        listProd.setItemAnimator(new DefaultItemAnimator());
        listProd.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        // Loading starts 100 ms after onCreate, posted on a Handler bound to the current thread's
        // looper.
        new Handler().postDelayed(() -> new LoadProdottiWorker().execute(), 100);
    }

    @Override
    protected void bindView() {
        listProd = findViewById(R.id.reListView);
        btClose = findViewById(R.id.btClose);
        searchView = findViewById(R.id.lbTitle);
        labNoResult = findViewById(R.id.txtNoResult);
    }

    @Override
    public void onProdottoSelected(Prodotto prodotto) {
        this.prodottoSelected = prodotto;
        dismiss();
    }

    private void openKeyBoard(AppCompatEditText input) {
        // The field is focused first, because showSoftInput targets the focused view.
        input.requestFocus();
        ((InputMethodManager) getMContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public Prodotto getProdottoSelected() {
        return prodottoSelected;
    }

    class LoadProdottiWorker extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A false result, from a null or empty list, leaves the list without an adapter and
            // the no-result label hidden, and typing then filters nothing.
            if (result) {
                mAdapter = new ListSearchProductAdapter(productList, cameriere, SearchProductDialog.this);
                listProd.setAdapter(mAdapter);

                if (mAdapter.getItemCount() == 0) {
                    listProd.setVisibility(View.GONE);
                    labNoResult.setVisibility(View.VISIBLE);
                } else {
                    listProd.setVisibility(View.VISIBLE);
                    labNoResult.setVisibility(View.GONE);
                    // The keyboard opens on the search field 200 ms later, and only when there are
                    // items to filter.
                    listProd.postDelayed(() -> openKeyBoard(searchView), 200);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            productList = dbHandler.getAllProductsWithPrezzo(idListino);
            return productList != null && !productList.isEmpty();
        }
    }
}
