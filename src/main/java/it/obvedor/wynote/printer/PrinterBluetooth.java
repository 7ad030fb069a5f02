/*
 * Formats restaurant receipts as 48-column text lines and sends them to a Bluetooth printer
 * through the static Print API. stampaPreconto prints a pre-bill with header, items, discounts,
 * cover charges, total and footer, and stampaComanda prints a kitchen order grouped by course
 * turn. Both pass each line through print or space, which log and swallow per-line failures. Both
 * end by feeding and cutting the paper, and they return the cut result, or -2 if anything else
 * throws. connectPrinterBt must open the port first, on a background thread.
 */
package it.obvedor.wynote.printer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.activities.WyNoteApp;
import it.obvedor.wynote.database.DBHandler;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.models.Cameriere;
import it.obvedor.wynote.models.Configuration;
import it.obvedor.wynote.models.Intestazione;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.models.Prodotto;
import it.obvedor.wynote.models.Sala;
import it.obvedor.wynote.models.Tavolo;
import it.obvedor.wynote.models.Turno;
import it.obvedor.wynote.utils.DebugLogger;
import it.obvedor.wynote.utils.RunnableData;
import it.obvedor.wynote.utils.TreeNode;

import java.math.BigDecimal;
import java.util.ArrayList;

import print.Print;

public class PrinterBluetooth {

    private final Context mContext;
    private final Configuration configuration;
    private final DBHandler dbHandler;

    /**
     * Looks up the configuration and the database handler once, for use by both printing methods.
     */
    public PrinterBluetooth(Context mContext) {
        this.mContext = mContext;
        this.configuration = WyNoteApp.getCf(mContext);
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    /**
     * Returns Print.CutPaper's result, or -2 on any exception. Lines already sent stay printed.
     * tavolo, sala and cameriere must be non-null, since they are dereferenced unguarded inside
     * the try.
     */
    public int stampaPreconto(TreeNode<MovimentoRisto> movimentoRistoTreeNode, Cameriere cameriere, Tavolo tavolo, Sala sala, int numConto, int numPersone) {
        try {
            Intestazione intestazione = dbHandler.getIntestazione(Intestazione.TipoIntestazione.INTESTAZIONE);
            double totaleCoperti = 0.0;
            int coperti = 0;
            double totale = 0.0;
            space();
            // Only non-empty header rows are printed, each centered in the 48-column width.
            if (null != intestazione) {
                if (!intestazione.getRow1().isEmpty())
                    print(Utils.centerString(intestazione.getRow1(), 48), false, false);
                if (!intestazione.getRow2().isEmpty())
                    print(Utils.centerString(intestazione.getRow2(), 48), false, false);
                if (!intestazione.getRow3().isEmpty())
                    print(Utils.centerString(intestazione.getRow3(), 48), false, false);
                if (!intestazione.getRow4().isEmpty())
                    print(Utils.centerString(intestazione.getRow4(), 48), false, false);
                if (!intestazione.getRow5().isEmpty())
                    print(Utils.centerString(intestazione.getRow5(), 48), false, false);
                if (!intestazione.getRow6().isEmpty())
                    print(Utils.centerString(intestazione.getRow6(), 48), false, false);
                if (!intestazione.getRow7().isEmpty())
                    print(Utils.centerString(intestazione.getRow7(), 48), false, false);
            }
            print("Tavolo: " + tavolo.getDescrizione(), true, false);
            print("Sala: " + sala.getDescrizione(), true, false);
            // The 24-column left part, the separating space and the 23-column right part add up to
            // the full 48 columns, so the time is right-aligned.
            print(String.format("%-24s %23s", "Conto num.: " + numConto, DateController.getInstance(mContext).toCurrentPatternHourNoSec(DateController.internTodayNoSec())), true, false);
            print("------------------------------------------------", false, false);

            for (MovimentoRisto child : movimentoRistoTreeNode.toValueList()) {
                // Type C entries are skipped completely and are not added to the total.
                if (child.getTipo().equals("C"))
                    continue;

                // Type O entries are cover charges. They are summed separately and printed after
                // the items, but they still reach the total at the end of the loop.
                if (child.getTipo().equals("O")) {
                    coperti += (int) child.getQty();
                    totaleCoperti += child.getTotale();
                } else if (child.getTipo().equalsIgnoreCase("SC")) {
                    print(String.format("%-" + 35 + "s", Utils.substring(child.getDescrizioneProdottoEcr(), 35)) + " " + String.format("%12s", Utils.decimalFormat(child.getTotale())), false, false);
                } else {
                    Prodotto prodotto = dbHandler.getProductById(child.getIdProdotto());

                    // A product flagged as excluded from the pre-bill is skipped before the total
                    // is updated, so it is left out of TOTALE as well.
                    if (prodotto != null && prodotto.getEscludiPreconto())
                        continue;

                    // The quantity line is printed only when the quantity is not 1. A whole
                    // quantity such as 3.0 prints as "3 x", and 1.5 prints as "1.5 x".
                    if (child.getQty() != 1)
                        if (child.getQty() % 1 == 0)
                            print(((int) child.getQty()) + " x " + Utils.decimalFormat(Math.abs(child.getPrezzo())), false, false);
                        else
                            print(child.getQty() + " x " + Utils.decimalFormat(Math.abs(child.getPrezzo())), false, false);

                    // The 35-character description, a space and a 12-column amount fill 48
                    // columns. The amount is quantity times unit price, rounded half-up to 2
                    // decimals.
                    print(String.format("%-" + 35 + "s %12s", Utils.substring(child.getDescrizioneProdottoEcr(), 35), Utils.decimalFormat(Precision.round((child.getQty() * child.getPrezzo()), 2, BigDecimal.ROUND_HALF_UP))), false, false);

                    // For example, a price of 10, a discounted price of 8 and a quantity of 2
                    // print a discount line with -4, labelled with the discount percentage.
                    if (child.getPrezzo() != child.getPrezzoScontato())
                        print(String.format("%-" + 35 + "s %12s", "SCONTO " + Utils.decimalFormat(child.getSconto()) + " %", "-" + Utils.decimalFormat(Precision.round((Utils.substract(child.getPrezzo(), child.getPrezzoScontato())) * child.getQty(), 2, BigDecimal.ROUND_HALF_UP))), false, false);
                }

                // TOTALE adds each entry's own getTotale, not the line amounts printed above.
                totale += child.getTotale();
            }
            if (totaleCoperti != 0.0) {
                // The unit cover price is recovered by dividing: 3 covers totalling 6 print "3 x"
                // and 2.
                print(coperti + " x " + Utils.decimalFormat(totaleCoperti / coperti), false, false);
                print(String.format("%-" + 35 + "s %12s", Utils.substring(configuration.getDescrizioneCoperto(), 35), Utils.decimalFormat(totaleCoperti)), false, false);
            }
            print("------------------------------------------------", false, false);
            print(String.format("%-" + 35 + "s %12s", "TOTALE", Utils.decimalFormat(totale)), false, true);
            print("------------------------------------------------", false, false);

            if (coperti != 0)
                print(String.format("%-" + 40 + "s : %5s", "Num. " + Utils.substring(configuration.getDescrizioneCoperto(), 35), coperti), false, false);

            // The per-person share is printed only when split billing is enabled and a positive
            // number of people is given.
            if (configuration.getContoRomana() && numPersone > 0)
                print("Tot. a Persona : " + Utils.decimalFormat((totale / numPersone)) + " Euro", false, false);

            space();
            print("CAMERIERE", false, false);
            // The waiter id is right-aligned in 8 characters and its spaces turned into zeros, so
            // 42 prints as 00000042.
            print(String.format("%" + 8 + "s", cameriere.getId()).replace(' ', '0'), false, false);

            Intestazione preConto = dbHandler.getIntestazione(Intestazione.TipoIntestazione.PIEPRECONTO);
            if (null != preConto) {
                if (!preConto.getRow1().isEmpty())
                    print(Utils.centerString(preConto.getRow1(), 48), false, false);
                if (!preConto.getRow2().isEmpty())
                    print(Utils.centerString(preConto.getRow2(), 48), false, false);
                if (!preConto.getRow3().isEmpty())
                    print(Utils.centerString(preConto.getRow3(), 48), false, false);
                if (!preConto.getRow4().isEmpty())
                    print(Utils.centerString(preConto.getRow4(), 48), false, false);
                if (!preConto.getRow5().isEmpty())
                    print(Utils.centerString(preConto.getRow5(), 48), false, false);
                if (!preConto.getRow6().isEmpty())
                    print(Utils.centerString(preConto.getRow6(), 48), false, false);
                if (!preConto.getRow7().isEmpty())
                    print(Utils.centerString(preConto.getRow7(), 48), false, false);
            }

            space();
            Print.PrintAndFeed(400);
            // Feeds the paper and then cuts it, and the cut result becomes the method's return
            // value.
            return Print.CutPaper(1);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return -2;
        }
    }

    /**
     * Reads the room and current bill number from tavolo, so tavolo must be non-null. It returns
     * the cut result, or -2 on failure.
     */
    public int stampaComanda(final TreeNode<MovimentoRisto> movimentoRistoTreeNode, Tavolo tavolo, Cameriere cameriere) {
        try {
            Sala sala = dbHandler.getSalaById(tavolo.getIdSala());
            int numConto = tavolo.getCurrentNumConto();
            double pezzi = 0.0;
            boolean multiTurn = false;
            ArrayList<Turno> turni = dbHandler.getTurniByTavoloAndSala(tavolo.getId(), tavolo.getIdSala(), tavolo.getCurrentNumConto(), false);
            if (turni != null && turni.size() > 1)
                multiTurn = true;

            // Counts the turn changes among the top-level children. Turns 1, 1, 2 give
            // currentTurno 2, and a first child in turn 0 is not counted.
            int prevMovimentoTurno = 0;
            int currentTurno = 0;
            for (final TreeNode<MovimentoRisto> movimentoRisto : movimentoRistoTreeNode.getChildren()) {
                if (prevMovimentoTurno != movimentoRisto.getValue().getnTurno()) {
                    prevMovimentoTurno = movimentoRisto.getValue().getnTurno();
                    currentTurno++;
                }
            }

            space();
            print(Utils.centerString("COMANDA", 48), true, false);
            print("------------------------------------------------", false, false);
            print("Tavolo: " + tavolo.getDescrizione(), true, false);
            print("Sala: " + sala.getDescrizione(), true, false);

            if (tavolo.numConti() > 1)
                print("Conto num.: " + numConto, true, false);

            print("------------------------------------------------", false, false);
            print("Cameriere: " + cameriere.getNominativo(), false, false);
            print("------------------------------------------------", false, false);

            prevMovimentoTurno = 0;

            for (MovimentoRisto child : movimentoRistoTreeNode.toValueList()) {
                // A turn heading is printed before the first entry and whenever the turn changes,
                // but only if more than one turn exists.
                if (prevMovimentoTurno == 0 || prevMovimentoTurno != child.getnTurno())
                    if (currentTurno > 1 || multiTurn) {
                        space();
                        print(" ** TURNO " + child.getnTurno() + " ** ", true, false);
                        space();
                    }

                // A negative width left-justifies the quantity before the description. Whole
                // quantities use 3 columns, so 2 gives "2  ". MR entries use 5, or 10 when
                // fractional, and other fractional quantities use 7. The line is cut to 48
                // characters.
                int qtyLen = -3;
                if (!child.getTipo().equalsIgnoreCase("V") && !child.getTipo().equalsIgnoreCase("C")) {
                    pezzi += child.getQty();

                    if (child.getQty() % 1 != 0)
                        if (child.getTipo().equalsIgnoreCase("MR"))
                            qtyLen = -10;
                        else
                            qtyLen = -7;
                    else if (child.getTipo().equalsIgnoreCase("MR"))
                        qtyLen = -5;

                    if (child.getQty() % 1 == 0)
                        print(Utils.substring(String.format("%" + qtyLen + "s", (int) child.getQty()) + child.getDescrizioneProdottoEcr(), 48), false, false);
                    else
                        print(Utils.substring(String.format("%" + qtyLen + "s", Utils.threeDecimalFormat(child.getQty())) + child.getDescrizioneProdottoEcr(), 48), false, false);
                } else
                    print(String.format("%4s", "") + child.getDescrizioneProdottoEcr(), true, false);

                prevMovimentoTurno = child.getnTurno();
            }

            print("------------------------------------------------", false, false);
            space();
            String tot = Utils.threeDecimalFormat(pezzi) + " pezzi";

            // The count shows three decimals, or a whole number when pezzi has no fraction.
            if (pezzi % 1 == 0)
                tot = ((int) pezzi) + " pezzi";

            // When the count truncates to 1, every "i" is replaced, so "1 pezzi" becomes "1
            // pezzo".
            if ((int) pezzi == 1)
                tot = tot.replace("i", "o");

            print(tot, false, false);
            space();
            print(DateController.getInstance(mContext).toCurrentPatternHourNoSec(DateController.internTodayNoSec()), false, false);
            space();

            Print.PrintAndFeed(400);
            return Print.CutPaper(1);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return -2;
        }
    }

    /**
     * Returns without a dialog or callback when the address is empty. mContext must be an
     * Activity, because the result is delivered through runOnUiThread.
     */
    public static void connectPrinterBt(Context mContext, final String selectedBDAddress, final RunnableData runnable) {
        if (TextUtils.isEmpty(selectedBDAddress))
            return;

        final CustomProgressDialog pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Connessione in corso...");
        pd.show();
        new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    // Opening the port blocks, which is why it runs on this worker thread. The
                    // "Bluetooth," prefix selects the port type passed to Print.
                    final int result = Print.PortOpen(mContext, "Bluetooth," + selectedBDAddress);

                    ((Activity) mContext).runOnUiThread(() -> {
                        // Back on the UI thread, the dialog is closed before the callback gets the
                        // open result.
                        if (pd.isShowing())
                            pd.dismiss();

                        runnable.run(result);
                    });
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
            }
        }.start();
    }

    /**
     * Always reports true and does not query the printer.
     */
    public boolean haveConnection() {
        return true;
    }

    /**
     * widthmultiply passes 2 as the third Print argument, and lineSpace passes 1 as the fourth. An
     * exception is logged and dropped, so one bad line does not stop the rest.
     */
    private void print(String s, boolean widthmultiply, boolean lineSpace) {
        int ns = 0;
        if (widthmultiply)
            ns = 2;
        try {
            Print.PrintText(s, 0, ns, lineSpace ? 1 : 0);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Prints a bare CR/LF to leave an empty line, and logs any failure instead of throwing.
     */
    private void space() {
        try {
            Print.PrintText("\r\n");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
