/*
 * Shows MovimentoRisto rows from a TreeNode in a RecyclerView, grouped by turno, and supplies
 * turno data to RistoDecorationTurno through SectionCallback. The tree is flattened into
 * venbanList and stably sorted by turno. Every position used by getItem, the selection fields and
 * view tags indexes that sorted list. Clicks store the tag's index in itemClicked or
 * itemLongClicked, then forward to optional external listeners. When turni are on, an "MR" row can
 * show its "ME" menu parent as an embedded, separately clickable row above it.
 */
package it.obvedor.wynote.adapters.movristo;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.utilslibrary.Utils;
import it.brasabex.utilslibrary.interfaces.IFilter;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.models.RigaVenditaAbstract;
import it.obvedor.wynote.utils.TreeNode;

import java.util.ArrayList;
import java.util.Collections;

public class RowRistoCustomAdapter extends RecyclerView.Adapter<RowRistoCustomAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener, RistoDecorationTurno.SectionCallback {
    /**
     * venbanRows owns the data. venbanList is a flattened copy that is rebuilt after every change
     * to the tree, and it is the only list positions refer to.
     */
    private final Context mContext;
    private final TreeNode<MovimentoRisto> venbanRows;
    private final String descTurno0;
    private final ArrayList<MovimentoRisto> venbanList;
    /**
     * These three indexes use -1 to mean no row. getItem returns null for any index outside the
     * list.
     */
    private int selectedCopy;
    private LinearLayout.LayoutParams rowMainParam;
    private int itemClicked;
    private int itemLongClicked;
    private boolean haveTurni;
    private float textRowMulty;
    private View.OnClickListener handler;
    private View.OnLongClickListener handlerLong;
    private final boolean showTotale;
    private int turno;

    public RowRistoCustomAdapter(Context context, String descTurno0, TreeNode<MovimentoRisto> dialogvenban, boolean showTotale) {
        mContext = context;
        venbanRows = dialogvenban;
        this.showTotale = showTotale;
        this.descTurno0 = descTurno0;
        venbanList = venbanRows.toValueList();
        // Collections.sort is stable, so rows in the same turno keep the order the tree gives
        // them.
        Collections.sort(venbanList, (o1, o2) -> Integer.compare(o1.getnTurno(), o2.getnTurno()));
        itemClicked = -1;
        itemLongClicked = -1;
        selectedCopy = -1;
        // Turni start off, so useDecoration is false and no headers are drawn until
        // resetMovimentiRisto turns them on.
        haveTurni = false;
        textRowMulty = 1f;
        turno = -1;
        // With textRowMulty at 1, each row is 25 dp high with a 3 dp margin above and below. All
        // holders share this one params object.
        rowMainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Utils.dpToPx(25 * textRowMulty));
        rowMainParam.setMargins(0, Utils.dpToPx(textRowMulty * 3), 0, Utils.dpToPx(textRowMulty * 3));
    }

    public void clear() {
        venbanList.clear();
        venbanRows.resetTree(new TreeNode<>());
        notifyDataSetChanged();
    }

    public void resetMovimentiRisto(TreeNode<MovimentoRisto> dialogvenban, boolean haveTurni) {
        venbanRows.resetTree(dialogvenban);
        venbanList.clear();
        // The tree is ordered by TipoTreeComparator before flattening. Because the turno sort
        // below is stable, that order is kept inside each turno.
        venbanRows.orderTree(new RigaVenditaAbstract.TipoTreeComparator());
        venbanList.addAll(venbanRows.toValueList());
        Collections.sort(venbanList, (o1, o2) -> Integer.compare(o1.getnTurno(), o2.getnTurno()));
        this.haveTurni = haveTurni;
        textRowMulty = 1f;
        rowMainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Utils.dpToPx(25 * textRowMulty));
        rowMainParam.setMargins(0, Utils.dpToPx(textRowMulty * 3), 0, Utils.dpToPx(textRowMulty * 3));

        notifyDataSetChanged();
        // All selection indexes are dropped because they refer to the old list.
        itemClicked = -1;
        itemLongClicked = -1;
        selectedCopy = -1;
    }

    public MovimentoRisto getMovimentoSelect() {
        return getItem(itemClicked);
    }

    public boolean isEmpty() {
        return venbanRows == null || venbanRows.isEmpty();
    }

    @Override
    public int getItemCount() {
        return venbanList.size();
    }

    public MovimentoRisto getItem(int position) {
        return position >= 0 && position < getItemCount() ? venbanList.get(position) : null;
    }

    public MovimentoRisto getItemCopied() {
        return getItem(selectedCopy);
    }

    public int getSelectedCopy() {
        return selectedCopy;
    }

    public void setSelectedToCopy(int position) {
        selectedCopy = position;
    }

    public void setSelection(MovimentoRisto dialogvenban) {
        // Only ids are compared. If no row has the id, the current selection is left unchanged.
        int pos = findItemPos(d -> d.getId() == dialogvenban.getId());
        if (pos >= 0)
            setSelection(pos);
    }

    public void setSelection(int position) {
        int remPosition = itemClicked;
        itemClicked = position;
        if (!isEmpty()) {
            MovimentoRisto item = getItem(itemClicked);
            if (item != null) {
                // An "ME" row also appears as an embedded copy inside later "MR" rows, and with
                // turni those copies depend on itemClicked. Refreshing only two positions would
                // leave them stale, so every row is rebound.
                if (item.getTipo().equalsIgnoreCase("ME") || haveTurni)
                    notifyDataSetChanged();
                else {
                    notifyItemChanged(remPosition);
                    notifyItemChanged(itemClicked);
                }
            } else
                notifyDataSetChanged();

        } else
            itemClicked = -1;
    }

    public MovimentoRisto selectLast() {
        // On an empty adapter, setSelection clears itemClicked to -1, so this returns null.
        setSelection(getItemCount() - 1);
        return getMovimentoSelect();
    }

    /**
     * Index in the turno-sorted list, the one getItem and setSelection use; -1 when no row matches.
     */
    public int findItemPos(IFilter<MovimentoRisto> filter) {
        // The first match wins, so duplicates later in the list are never returned.
        for (int i = 0; i < venbanList.size(); i++)
            if (filter.compareTo(venbanList.get(i)))
                return i;
        return -1;
    }

    public int findItemPos(MovimentoRisto dialogvenban) {
        // A row matches when it equals the given one or has the same id.
        return findItemPos(d -> d.equals(dialogvenban) || d.getId() == dialogvenban.getId());
    }

    public MovimentoRisto findItem(IFilter<MovimentoRisto> filter, boolean setSelection) {
        int pos = findItemPos(filter);
        if (pos >= 0) {
            // This only records the index. It does not notify the adapter, so row highlights
            // update only when rows are next rebound.
            if (setSelection)
                itemClicked = pos;
            return getItem(pos);
        }
        return null;
    }

    public void add(MovimentoRisto dialogvenban) {
        // The new row is added as a child of the tree root. The flat list is then rebuilt and
        // re-sorted by turno without TipoTreeComparator, and no selection index is changed.
        venbanRows.addChild(dialogvenban);
        venbanList.clear();
        venbanList.addAll(venbanRows.toValueList());
        Collections.sort(venbanList, (o1, o2) -> Integer.compare(o1.getnTurno(), o2.getnTurno()));
        notifyDataSetChanged();
    }

    public ArrayList<MovimentoRisto> getItems() {
        // The live backing list is returned, not a copy.
        return venbanList;
    }

    public TreeNode<MovimentoRisto> getTree() {
        return venbanRows;
    }

    public MovimentoRisto getLast() {
        return getItem(getItemCount() - 1);
    }

    public void decrementListViewPosition() {
        if (isEmpty())
            resetListViewPosition();
        else
            setSelection(itemClicked - 1);
    }

    @Override
    public boolean isTurnoSelected(int position) {
        // turno stays -1 until updateTurno sets it.
        return getTurno(position) == turno;
    }

    public boolean haveFidelity() {
        for (MovimentoRisto dialogvenban : getItems()) {
            // Returns true as soon as any row has a non-blank fidelity value.
            if (!dialogvenban.getFidelity().trim().isEmpty())
                return true;
        }
        return false;
    }

    public void listViewPostionToLast() {
        setSelection(getItemCount() - 1);
    }

    public void resetListViewPosition() {
        setSelection(-1);
    }

    public int getItemClicked() {
        return itemClicked;
    }

    public void setItemClickListner(View.OnClickListener listner) {
        handler = listner;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(mContext)
                .inflate(R.layout.risto_listview_row, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MovimentoRisto item = getItem(position);
        if (item != null) {
            bindView(holder, item, item.getnTurno(), position);
            // Only "MR" rows with turni on can show a parent. The previous row is passed so
            // getMenuByMovimento can decide whether this row is the first in its group.
            if (haveTurni && position >= 0 && item.getTipo().equalsIgnoreCase("MR")) {// devo visualizzare il parent
                MovimentoRisto parent = getMenuByMovimento(item, getItem(position - 1));
                if (parent != null && parent.getTipo().equalsIgnoreCase("ME")) {
                    // bindView cleared llParent first, so a recycled holder never keeps an
                    // embedded parent from an earlier row.
                    holder.llParent.addView(crateParent(parent, item.getnTurno()));
                    holder.llParent.setVisibility(View.VISIBLE);
                    holder.llParent.setOnClickListener(this);
                    holder.llParent.setOnLongClickListener(this);
                    // The tag is the parent's own index. A click on the embedded copy therefore
                    // selects the "ME" row itself, and the copy is highlighted when that row is
                    // selected.
                    int pos = getItems().lastIndexOf(parent);
                    holder.llParent.setTag(pos);
                    holder.llParent.setSelected(pos != itemClicked ? false : true);
                }
            }
        }
    }

    /**
     * Returns the row whose id equals mr's riferimento only when mr starts a new group: it is
     * first in its turno, it follows an update row that is not its referent, or it follows a row
     * with a different riferimento. In every other case it returns null. Example: two "MR" rows in
     * the same turno, both with riferimento 5. The first looks up row 5, and the second gets null,
     * so the menu shows once.
     */
    private MovimentoRisto getMenuByMovimento(MovimentoRisto mr, MovimentoRisto prevMr) {
        if (prevMr == null || mr.getnTurno() != prevMr.getnTurno()) {// primo del turno
            return getTree().findNodeBy(mra -> mr.getRiferimento() == mra.getId()).getValue();
        } else if (prevMr.isRowUpdateRif() && prevMr.getId() != mr.getRiferimento()) {// è un update di un'originale, essendo uno sbiancato devo prendere il padre
            return getTree().findNodeBy(mra -> mr.getRiferimento() == mra.getId()).getValue();
        } else {
            if (prevMr.getRiferimento() != mr.getRiferimento()) {
                // A modifier row points at its own parent. If that parent has mr's riferimento, mr
                // is in the same group and nothing is returned.
                if (prevMr.isModifierType()) {
                    MovimentoRisto parent = getTree().findNodeBy(mra -> prevMr.getRiferimento() == mra.getId()).getValue();
                    if (parent != null && parent.getRiferimento() != mr.getRiferimento())
                        return getTree().findNodeBy(mra -> mr.getRiferimento() == mra.getId()).getValue();
                } else if (prevMr.getId() != mr.getRiferimento()) {
                    return getTree().findNodeBy(mra -> mr.getRiferimento() == mra.getId()).getValue();
                }
            }
        }
        return null;
    }

    public int updateTurno(int turno) {
        this.turno = turno;
        if (useDecoration()) {
            // Selects the first row of the given turno. If there is none, this selects -1, so the
            // method returns -1.
            setSelection(findItemPos(mr -> mr.getnTurno() == turno));
            notifyDataSetChanged();
        }
        return getItemClicked();
    }

    private View crateParent(MovimentoRisto parent, int turno) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemLayoutView = inflater.inflate(R.layout.risto_listview_row, null, false);
        ViewHolder holder = new ViewHolder(itemLayoutView);
        // Position -10 makes bindView skip the listeners and tag, so clicks on the embedded copy
        // go to llParent in onBindViewHolder.
        bindView(holder, parent, turno, -10);//In modo da non gestire l'onclik
        return itemLayoutView;
    }

    private void bindView(ViewHolder holder, MovimentoRisto item, int turno, int position) {
        // Every property is set again on each bind because holders are recycled. Any setting left
        // out here would carry over from the row bound before.
        holder.llParent.removeAllViews();
        holder.llParent.setVisibility(View.GONE);
        holder.descrizione.setTextSize(15 * textRowMulty);
        holder.rowMain.setLayoutParams(rowMainParam);
        holder.totale.setVisibility(showTotale ? View.VISIBLE : View.GONE);
        holder.totale.setTextSize(16 * textRowMulty);
        holder.qty.setTextSize(14 * textRowMulty);
        holder.descrizione.setEllipsize(TextUtils.TruncateAt.END);
        holder.descrizione.setSingleLine();
        holder.vSync.setVisibility(View.VISIBLE);
        switch (item.getTipo()) {
            case "C":
                // String.format("%4s", "") gives four spaces, which indent comment rows under
                // their item.
                holder.descrizione.setText(String.format("%4s", "") + item.getDescrizioneProdotto());
                holder.descrizione.setTextColor(WynoteController.getColor(R.color.colorCommento, mContext));
                holder.descrizione.setTypeface(null, Typeface.ITALIC);
                holder.descrizione.setTextSize(12 * textRowMulty);
                holder.totale.setTextSize(14 * textRowMulty);
                holder.qty.setText("");
                break;
            case "V":
                holder.descrizione.setText(String.format("%4s", "") + item.getDescrizioneProdotto());
                holder.descrizione.setTextColor(WynoteController.getColor(R.color.colorVarianti, mContext));
                holder.descrizione.setTypeface(null, Typeface.ITALIC);
                holder.descrizione.setTextSize(12 * textRowMulty);
                holder.totale.setTextSize(14 * textRowMulty);
                holder.qty.setText("");
                break;
            case "O":
            case "SRV":
                holder.descrizione.setText(item.getDescrizioneProdotto());
                holder.descrizione.setTextColor(WynoteController.getColor(R.color.colorCoperti, mContext));
                holder.descrizione.setTypeface(null, Typeface.ITALIC);
                holder.descrizione.setTextSize(12 * textRowMulty);
                holder.totale.setTextSize(14 * textRowMulty);
                holder.qty.setText(item.getQtyToPrint() + " x ");
                break;
            case "MR":
                // An "MR" row with quantity 1 that is a fraction shows four spaces instead of a
                // quantity.
                if (item.getQty() == 1 && item.isRowFrazione())
                    holder.qty.setText(String.format("%4s", ""));
                else
                    holder.qty.setText(item.getQtyToPrint() + " x ");
                holder.descrizione.setText("*" + item.getDescrizioneProdotto());
                holder.descrizione.setTextColor(WynoteController.getColor(R.color.Black, mContext));
                holder.descrizione.setTypeface(null, Typeface.NORMAL);
                holder.descrizione.setTextSize(13 * textRowMulty);
                holder.totale.setTextSize(14 * textRowMulty);
                break;
            case "ME":
                // "ME" only hides the sync indicator, then falls through to the default styling.
                holder.vSync.setVisibility(View.INVISIBLE);
                // fall through
            default:
                holder.descrizione.setText(item.getDescrizioneProdotto());
                holder.descrizione.setTextColor(WynoteController.getColor(R.color.Black, mContext));
                holder.descrizione.setTypeface(null, Typeface.NORMAL);
                holder.qty.setText(item.getQtyToPrint() + " x ");
        }
        // Activation alternates by turno parity: turno 2 is activated, turno 3 is not.
        holder.row.setActivated(turno % 2 == 0);
        holder.row.setSelected(itemClicked != position ? false : true);
        // The enabled and hovered states carry the transmitted and printed flags, for the
        // indicator's drawable to show.
        holder.vSync.setEnabled(item.getTrasmesso());
        holder.vSync.setHovered(item.getStampato());
        // This clears every paint flag, including any set on a recycled view.
        holder.totale.setPaintFlags(0);
        if (item.getTipo().equalsIgnoreCase("C"))
            holder.totale.setText("");
        else
            holder.totale.setText(Utils.decimalFormat(item.getTotale()) + " " + DigitUtils.currencySymbol());

        // A real position gets the listeners and a tag holding its index, which onClick and
        // onLongClick read back.
        if (position >= 0) {
            holder.row.setOnClickListener(this);
            holder.row.setOnLongClickListener(this);
            holder.row.setTag(position);
        }
    }

    @Override
    public long getItemId(int postion) {
        // The item id is the position, so a row's id changes whenever rows shift.
        return postion;
    }

    @Override
    public void onClick(View v) {
        // The selection is updated before the external handler runs, so the handler sees the new
        // getMovimentoSelect.
        setSelection((Integer) v.getTag());
        if (handler != null)
            handler.onClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        itemLongClicked = (Integer) v.getTag();
        if (handlerLong != null)
            return handlerLong.onLongClick(v);
        // With no long-click handler the event is not consumed, but the index is still recorded.
        return false;
    }

    public MovimentoRisto getItemLongClicked() {
        return getItem(itemLongClicked);
    }

    public void setItemLongClickListner(View.OnLongClickListener listner) {
        handlerLong = listner;
    }

    /**
     * Caches the view lookups for one inflated risto_listview_row.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView descrizione;
        private final AppCompatTextView totale;
        private final AppCompatTextView qty;
        private final LinearLayout llParent;
        private final View vSync;
        private final LinearLayout rowMain;
        private final LinearLayout row;

        public ViewHolder(View v) {
            super(v);
            llParent = v.findViewById(R.id.llParent);
            vSync = v.findViewById(R.id.vSync);
            rowMain = v.findViewById(R.id.rowMain);
            descrizione = v.findViewById(R.id.descrizione);
            row = v.findViewById(R.id.row);
            qty = v.findViewById(R.id.qty);
            totale = v.findViewById(R.id.totale);
        }
    }

    @Override
    public boolean isSection(int position) {
        MovimentoRisto item = getItem(position);
        MovimentoRisto prevItem = getItem(position - 1);

        // A row starts a section when it is first in the list or its turno differs from the
        // previous row's.
        return prevItem == null || item.getnTurno() != prevItem.getnTurno();
    }

    @Override
    public int getTurno(int position) {
        MovimentoRisto item = getItem(position);
        // Out-of-range positions give -2, the same starting value RistoDecorationTurno uses for
        // previousTurno.
        return item != null ? item.getnTurno() : -2;
    }

    @Override
    public String getSectionHeaderName(Context context, int position) {
        MovimentoRisto item = getItem(position);
        // Turno 0 uses descTurno0, other turni use the turnoRow string formatted with the number,
        // and out-of-range positions give an empty title.
        return item != null ? ((item.getnTurno() != 0) ? context.getString(R.string.turnoRow, item.getnTurno()) : descTurno0) : "";
    }

    @Override
    public boolean useDecoration() {
        return haveTurni;
    }
}
