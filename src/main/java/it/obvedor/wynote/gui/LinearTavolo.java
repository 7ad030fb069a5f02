/*
 * Builds the tiles of a restaurant table map. One constructor draws a whole table and resolves a
 * merged table to its destination. The other draws a single account of a table. Each tile is a
 * vertical LinearLayout inside this RelativeLayout with a title row, an optional HTML summary row
 * (covers, total, last operation, account or turn counts), an optional running Chronometer and,
 * for whole tables, an empty info row. Every figure is read from DBHandler once, while the
 * constructor runs, and nothing in this class refreshes it later; only the Chronometer and the
 * status-6 background animation keep changing. translateTableStatus maps a status code to the
 * background drawable that both constructors use.
 */
package it.obvedor.wynote.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.R;
import it.obvedor.wynote.controller.WynoteController;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Conto;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.utils.DebugLogger;

public class LinearTavolo extends RelativeLayout {

    /**
     * Whole-table tile with sides of x pixels. The Cameriere flags choose which summary lines
     * appear, and turnoComanda chooses whether the turn counter shows the last printed turn or the
     * current one. The tag is set to the table actually displayed, which for a merged table is the
     * destination rather than tav.
     */
    public LinearTavolo(Context cnt, Cameriere cameriere, DBHandler dbHandler, Tavolo tav, int x, boolean turnoComanda) {
        super(cnt);

        RelativeLayout.LayoutParams rlparam = new RelativeLayout.LayoutParams(x, x);
        LinearLayout ll = new LinearLayout(cnt);

        rlparam.setMargins(2, 2, 2, 2);
        this.setLayoutParams(rlparam);
        ll.setLayoutParams(new RelativeLayout.LayoutParams(x, x));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setElevation(33);

        int id=tav.getId();
        String desc = tav.getDescrizione();
        Tavolo tavolo = tav;
        // A nonzero getIdUnitoDestinatario marks tav as merged into another table. If the
        // destination points back at tav, the label becomes "destination >> destination's source";
        // otherwise it is "tav >> destination". In both cases tavolo switches to the destination,
        // so the status, totals, turns and tag below all describe the destination. Example: tav
        // "5" is merged into "7" and 7 does not point back, so the label is "5 >> 7" and the data
        // come from table 7.
        if (tav.getIdUnitoDestinatario() != 0) {
            Tavolo u_dest =dbHandler.getTavoloById(tav.getIdUnitoDestinatario());
            if (id==u_dest.getIdUnitoDestinatario()) {
                Tavolo u_sorg =dbHandler.getTavoloById(u_dest.getIdUnitoSorgente());
                desc = u_dest.getDescrizione() + " >> " + u_sorg.getDescrizione();
                tavolo = u_dest;
            } else {
                desc += " >> " + u_dest.getDescrizione();
                tavolo = u_dest;
            }
        }
        // Pending movements for this table and room, queried here with account 0, override the
        // status background with the unsent-order drawable. Only when there are none does the
        // status code choose the background.
        if(dbHandler.checkMovimentiRistoToTrasmitOrPrint(tavolo.getId(),tavolo.getIdSala(),0)){
            this.setBackground(getResources().getDrawable(R.drawable.selector_tavolo_comanda_noninviata, getContext().getTheme()));
        } else {
            this.setBackground(getResources().getDrawable(translateTableStatus(tavolo.getStatoTavolo()), getContext().getTheme()));
        // Status 6 needs an animation-list drawable: the cast below throws ClassCastException
        // otherwise, and the animation runs only once start() is called.
        if (tavolo.getStatoTavolo() == 6) {
            AnimationDrawable imgDA = (AnimationDrawable) this.getBackground();
            imgDA.start();
            }
        }

        RelativeLayout.LayoutParams rellayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rellayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rellayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rellayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rellayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rellayout.setMargins(0, 0, 0, 0);

        AppCompatTextView tvSup = new AppCompatTextView(cnt);
        // The title is limited to one line and ellipsized, so long merged labels such as "A >> B"
        // are cut to the tile width.
        tvSup.setMaxLines(1);
        tvSup.setPadding(3, 0, 3, 0);
        tvSup.setTextSize(14);
        tvSup.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvSup.setTypeface(tvSup.getTypeface(), Typeface.BOLD);
        tvSup.setLayoutParams(rellayout);
        tvSup.setBackgroundColor(WynoteController.getColor(R.color.tableTitleBackgroundColor, cnt));
        tvSup.setGravity(Gravity.CENTER);
        tvSup.setTextColor(WynoteController.getColor(R.color.tableTitleTextColor, cnt));
        tvSup.setText(desc);

        ll.addView(tvSup);

        // The summary row appears when the table is not free (status nonzero) or still has pending
        // movements. A free table with nothing pending takes the else branch, which can show only
        // an account count.
        if (tavolo.getStatoTavolo() != 0 || dbHandler.checkMovimentiRistoToTrasmitOrPrint(tavolo.getId(),tavolo.getIdSala(),0)) {
            RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rel.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            AppCompatTextView tvSotto = new AppCompatTextView(cnt);
            tvSotto.setPadding(1, 0, 1, 0);
            tvSotto.setTextSize(12);
            tvSotto.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tvSotto.setTypeface(tvSotto.getTypeface(), Typeface.BOLD);
            tvSotto.setLayoutParams(rel);
            tvSotto.setGravity(Gravity.CENTER);
            tvSotto.setTextColor(WynoteController.getColor(R.color.LightYellow, cnt));
            StringBuilder descr = new StringBuilder();
            // Covers and the last operation are queried for account 1, so they are shown only for
            // single-account tables; a multi-account table shows the "Conti" count instead. Zero
            // covers add no "C" line.
            if (cameriere.isShowCoperti()) {
                if (tavolo.numConti()==1) {
                    int coperti = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), 1);
                    if (coperti > 0)
                        descr.append("<font color=\"#000000\">C</font><font color=\"#000000\" weight=\"bold\"><b>").append(coperti).append("</b></font><br/>");
                }
            }
            if (cameriere.isShowTotale()) {
                // The total is shown only when it is positive, formatted by Utils.decimalFormat
                // and followed by a euro sign.
                double totaleTavolo = dbHandler.getTotaleTavolo(tavolo, 0);
                if (totaleTavolo > 0)
                    descr.append("<font color=\"#000000\" weight=\"bold\"><b>").append(Utils.decimalFormat(totaleTavolo)).append(" €</b></font><br/>");
            }
            if (cameriere.isShowUltOp()) {
                if (tavolo.numConti()==1) {
                    String ult = dbHandler.getLastOperationFromTavoloAndSala(tavolo.getId(), tavolo.getIdSala());
                    // A blank last-operation string adds nothing to the summary.
                    if (!ult.trim().isEmpty())
                        descr.append("<font color=\"#000000\">Ult. op.</font><font color=\"#000000\" weight=\"bold\"><b>").append(ult).append("</b></font>");
                }
            }
            // Counts the accounts 1..numConti that have any movement. With numConti 3 and
            // movements only on accounts 1 and 3, the line reads "Conti 2/3". Tables with one or
            // zero accounts go to the else branch.
            if (tavolo.numConti() > 1) {
                int conti = 0;
                for (int i = 1; i <= tavolo.numConti(); i++) {
                    if (dbHandler.containMovimentiTavolo(tavolo.getId(), tavolo.getIdSala(), i)) {
                        conti++;
                    }
                }
                descr.append("<br/><font color=\"#000000\">Conti </font><font color=\"#000000\" weight=\"bold\"><b>").append(conti).append("/").append(tavolo.numConti()).append("</b></font>");
            } else {
                // Turns are shown only when the table has more than one turn. When turnoComanda is true, the
                // turn shown is the last printed one; otherwise it is the current one.
                if (cameriere.isShowTurni() && dbHandler.getTurniByTavoloAndSala(tavolo, false).size() > 1) {
                    int maxTurno = dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(tavolo.getId(), tavolo.getIdSala(), 1);
                    int turno = turnoComanda ? dbHandler.lastTurnoPrinted(tavolo.getId(), tavolo.getIdSala(), 1) : dbHandler.getCurrentTurnoByTavoloAndSalaAndNConto(tavolo);
                    // Negative turn values are clamped to 0, so a turn of -1 with a maximum of 3
                    // is shown as "Turni 0/3".
                    turno = Math.max(turno, 0);
                    descr.append("<br><font color=\"#000000\">Turni </font><font color=\"#000000\" weight=\"bold\"><b>").append(turno).append("/").append(maxTurno).append("</b></font>");
                }
            }

            // Html.fromHtml turns the assembled fragments into styled text. An empty builder still
            // adds an empty row to the layout.
            tvSotto.setText(Html.fromHtml(descr.toString()));
            ll.addView(tvSotto);

            // The timer appears only for single-account tables in status 1, 2, 3 or 6, and only
            // when a first-operation time exists (a nonzero value).
            if (cameriere.isShowTimer() && tavolo.numConti() == 1 && (tavolo.getStatoTavolo() == 1 || tavolo.getStatoTavolo() == 6 || tavolo.getStatoTavolo() == 3 || tavolo.getStatoTavolo() == 2)) {
                RelativeLayout.LayoutParams rel_a = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rel_a.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                long tempoApertura =dbHandler.getFirstOperationByTavoloAndSala(tavolo.getId(),tavolo.getIdSala(),1);
                if (tempoApertura != 0) {
                    Chronometer rel_cur = new Chronometer(cnt);
                    // convert the wall-clock start time to the elapsedRealtime base used by Chronometer
                    rel_cur.setBase(tempoApertura - (System.currentTimeMillis() - SystemClock.elapsedRealtime()));
                    rel_cur.setPadding(3, 0, 3, 0);
                    rel_cur.setTextSize(11);
                    rel_cur.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    rel_cur.setTypeface(rel_cur.getTypeface(), Typeface.BOLD);
                    rel_cur.setLayoutParams(rel_a);
                    rel_cur.setGravity(Gravity.CENTER);
                    rel_cur.setTextColor(Color.BLACK);
                    // Once started, the chronometer ticks and shows elapsedRealtime minus base as
                    // mm:ss.
                    rel_cur.start();
                    ll.addView(rel_cur);
                }
            }
        } else {
            // Free table with nothing pending: the text size is 14 on phones and 16 on tablets
            // (R.bool.isTablet). The row is added only for multi-account tables, so a plain free
            // table shows just the title and info rows.
            RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rel.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            AppCompatTextView tvSotto = new AppCompatTextView(cnt);
            tvSotto.setPadding(3, 0, 3, 0);
            if (!getResources().getBoolean(R.bool.isTablet)) {
                tvSotto.setTextSize(14);
            } else {
                tvSotto.setTextSize(16);
            }
            tvSotto.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tvSotto.setTypeface(tvSotto.getTypeface(), Typeface.BOLD);
            tvSotto.setLayoutParams(rel);
            tvSotto.setGravity(Gravity.CENTER);
            tvSotto.setTextColor(WynoteController.getColor(R.color.LightYellow, cnt));
            StringBuilder descr = new StringBuilder();
            if (tavolo.numConti() > 1) {
                int conti = 0;
                for (int i = 1; i <= tavolo.numConti(); i++) {
                    if (dbHandler.containMovimentiTavolo(tavolo.getId(), tavolo.getIdSala(), i)) {
                        conti++;
                    }
                }
                descr.append("<br/><font color=\"#000000\">Conti </font><font color=\"#000000\" weight=\"bold\"><b>").append(conti).append("/").append(tavolo.numConti()).append("</b></font>");
                DebugLogger.getInstance().write("SB", descr.toString());
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    DebugLogger.getInstance().writeException(e);
                }
                tvSotto.setText(Html.fromHtml(descr.toString()));
                ll.addView(tvSotto);
            }
        }

        RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        AppCompatTextView tvInfo = new AppCompatTextView(cnt);
        tvInfo.setMaxLines(3);
        tvInfo.setPadding(3, 0, 3, 0);
        tvInfo.setTextSize(14);
        tvInfo.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvInfo.setTypeface(tvInfo.getTypeface(), Typeface.BOLD);
        tvInfo.setLayoutParams(relativeLayout);

        // The background is chosen again with the same rule, after the child views are built, and
        // for status 6 the animation of the new drawable is started.
        if(dbHandler.checkMovimentiRistoToTrasmitOrPrint(tavolo.getId(),tavolo.getIdSala(),0)){
            this.setBackground(getResources().getDrawable(R.drawable.selector_tavolo_comanda_noninviata, getContext().getTheme()));
        } else {
            this.setBackground(getResources().getDrawable(translateTableStatus(tavolo.getStatoTavolo()), getContext().getTheme()));
        if (tavolo.getStatoTavolo() == 6) {
            AnimationDrawable imgD = (AnimationDrawable) this.getBackground();
            imgD.start();
            }
        }

        // tvInfo is added empty as the last row and allows up to three lines.
        tvInfo.setText("");

        ll.addView(tvInfo);

        this.addView(ll);
        // The tag holds the resolved table, so code that reads it gets the destination of a merged
        // table.
        this.setTag(tavolo);
    }

    /**
     * Tile for one account, c.getConto(), with a width of x-6 and a height of x. Text size is ts
     * for the title and summary and ts-1 for the timer, and the tag is the account number. Unlike
     * the whole-table tile, the background goes on the inner LinearLayout. The pending-movement
     * check, covers, total, turns and timer are all queried for that account number.
     */
    public LinearTavolo(Context cnt, Cameriere cameriere, DBHandler dbHandler,Tavolo tav, int x, Conto c, int ts, boolean turnoComanda) {
        super(cnt);


        RelativeLayout.LayoutParams rlparam = new RelativeLayout.LayoutParams(x - 6, x);
        LinearLayout ll = new LinearLayout(cnt);

        rlparam.setMargins(2, 2, 2, 2);
        this.setLayoutParams(rlparam);
        this.setTag(c.getConto());
        ll.setLayoutParams(rlparam);
        ll.setOrientation(LinearLayout.VERTICAL);

        if(dbHandler.checkMovimentiRistoToTrasmitOrPrint(tav.getId(),tav.getIdSala(),c.getConto())){
            ll.setBackground(cnt.getResources().getDrawable(R.drawable.selector_tavolo_comanda_noninviata, getContext().getTheme()));
        } else {
            ll.setBackground(getResources().getDrawable(translateTableStatus(c.getStato()), getContext().getTheme()));
        if (c.getStato() == 6) {
            AnimationDrawable imgDA = (AnimationDrawable) ll.getBackground();
            imgDA.start();
            }
        }

        RelativeLayout.LayoutParams rellayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rellayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rellayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rellayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rellayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


        AppCompatTextView tvSup = new AppCompatTextView(cnt);
        tvSup.setMaxLines(1);
        tvSup.setPadding(1, 0, 1, 0);
        tvSup.setTextSize(ts);
        tvSup.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvSup.setTypeface(tvSup.getTypeface(), Typeface.BOLD);
        tvSup.setLayoutParams(rellayout);
        tvSup.setBackgroundColor(WynoteController.getColor(R.color.tran,cnt));
        tvSup.setGravity(Gravity.CENTER);
        tvSup.setTextColor(WynoteController.getColor(R.color.WhiteSmoke,cnt));
        tvSup.setText("CONTO " + c.getConto());

        ll.addView(tvSup);
        // The summary row depends on the status of the whole table, while the background and the
        // timer depend on the account's own status, c.getStato().
        if (tav.getStatoTavolo() != 0) {
            RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rel.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            AppCompatTextView tvSotto = new AppCompatTextView(cnt);
            tvSotto.setPadding(3, 0, 3, 0);
            tvSotto.setTextSize(ts);
            tvSotto.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tvSotto.setTypeface(tvSotto.getTypeface(), Typeface.BOLD);
            tvSotto.setLayoutParams(rel);
            tvSotto.setGravity(Gravity.CENTER);
            tvSotto.setTextColor(Color.BLACK);

            StringBuilder descr = new StringBuilder();
            // Unlike the whole-table tile, covers are shown here whatever the number of accounts.
            if (cameriere.isShowCoperti()) {
                int coperti =dbHandler.getCopertiFromTavoloAndSala(tav.getId(), tav.getIdSala(), c.getConto());
                if (coperti > 0)
                    descr.append("<font color=\"#000000\" weight=\"bold\">C<b>").append(coperti).append("</b></font><br/>");
            }
            if (cameriere.isShowTotale()) {
                double totaleTavolo =dbHandler.getTotaleTavolo(tav.getId(), tav.getIdSala(), c.getConto());
                if (totaleTavolo > 0)
                    descr.append("<font color=\"#000000\" weight=\"bold\"><b>").append(Utils.decimalFormat(totaleTavolo)).append(" €</b></font><br/>");
            }
            // Turns appear only when this account has more than one turn, and a negative turn is
            // clamped to 0, as in the whole-table tile.
            if (cameriere.isShowTurni() && dbHandler.getTurniByTavoloAndSala(tav.getId(), tav.getIdSala(), c.getConto(), false).size() > 1) {
                int maxTurno =dbHandler.getMaxTurnoByTavoloAndSalaAndNConto(tav.getId(), tav.getIdSala(), c.getConto());
                int currentTurno = turnoComanda ? dbHandler.lastTurnoPrinted(tav.getId(), tav.getIdSala(), c.getConto()) : dbHandler.getCurrentTurnoByTavoloAndSalaAndNConto(tav.getId(), c.getConto());
                currentTurno = Math.max(currentTurno, 0);
                descr.append("<font color=\"#000000\">Turni </font><font color=\"#000000\" weight=\"bold\"><b>").append(currentTurno).append("/").append(maxTurno).append("</b></font>");
            }

            tvSotto.setText(Html.fromHtml(descr.toString()));
            ll.addView(tvSotto);

            if (cameriere.isShowTimer() && (c.getStato() == 1 || c.getStato() == 6 || c.getStato() == 3 || c.getStato() == 2)) {
                RelativeLayout.LayoutParams rel_a = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rel_a.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                long tempoApertura =dbHandler.getFirstOperationByTavoloAndSala(tav.getId(),tav.getIdSala(),c.getConto());
                if (tempoApertura != 0) {
                    Chronometer rel_cur = new Chronometer(cnt);
                    // Example: the wall clock reads 1,000,000 ms and elapsedRealtime reads 400,000
                    // ms, so the offset is 600,000. An opening at wall time 940,000 gives a base
                    // of 340,000, and the chronometer shows 400,000 − 340,000 = 60,000 ms, that is
                    // "01:00".
                    rel_cur.setBase(tempoApertura - (System.currentTimeMillis() - SystemClock.elapsedRealtime()));
                    rel_cur.setPadding(3, 0, 3, 0);
                    rel_cur.setTextSize(ts - 1);
                    rel_cur.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    rel_cur.setTypeface(rel_cur.getTypeface(), Typeface.BOLD);
                    rel_cur.setLayoutParams(rel_a);
                    rel_cur.setGravity(Gravity.CENTER);
                    rel_cur.setTextColor(Color.BLACK);
                    rel_cur.start();
                    ll.addView(rel_cur);
                }
            }
        } else {
            // For a free table the account tile gets only an empty text row under the title.
            RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rel.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            AppCompatTextView tvSotto = new AppCompatTextView(cnt);
            tvSotto.setPadding(3, 0, 3, 0);
            tvSotto.setTextSize(11);
            tvSotto.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tvSotto.setTypeface(tvSotto.getTypeface(), Typeface.BOLD);
            tvSotto.setLayoutParams(rel);
            tvSotto.setGravity(Gravity.CENTER);
            tvSotto.setTextColor(Color.BLACK);
            ll.addView(tvSotto);
        }
        // With the inner layout not clickable, touches are left to this tile view.
        ll.setClickable(false);
        this.addView(ll);
    }

    /**
     * Maps status codes to background drawables: 0 free, 1 occupied, 2 preconto, 3 inconto, 4
     * prenotato, 6 comanda_uscita. The value 5, negative values and any other code fall back to
     * the free drawable. Callers that pass 6 rely on that drawable being an AnimationDrawable.
     */
    public static int translateTableStatus(int statoTavolo) {
        switch (statoTavolo){
            case 0:
                return R.drawable.selector_tavolo_libero;
            case 1:
                return R.drawable.selector_tavolo_occupato;
            case 2:
                return R.drawable.selector_tavolo_preconto;
            case 3:
                return R.drawable.selector_tavolo_inconto;
            case 4:
                return R.drawable.selector_tavolo_prenotato;
            case 6:
                return R.drawable.selector_tavolo_comanda_uscita;
            default:
                return R.drawable.selector_tavolo_libero;
        }
    }
}
