/*
 * Live state of the cash-server stand-in (see CashServer, which stands in for the restaurant's cash server):
 * tables and their bills, the order lines received, stock, and the printers, which are devices: what they
 * would print is rendered as plain text and appended to the print log. Every answer is computed from this state.
 * Fiscal receipt (CheckRemotePrintTavoloWorker): PRINT_FISCALE_WY_REQUEST {IdTavolo, IdSala, NConto[, IdCameriere]}
 * checks the bill and holds it for payment (-20 empty bill, -1 held by another IdCameriere, e.g. another till);
 * COMPLETE_PRINT_FISCALE_WY_REQUEST {IdTavolo, IdSala, NConto, IdCameriere, FormaPagamento[, PagamentoPos]} prints the
 * receipt and closes the bill (-555 unknown waiter).
 * Discovery: {"Header":"DISCOVERY_REQUEST"} answers HostName, AuthToken, Versione of the data file.
 */
package stubs.cashserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Restaurant {
    private static final List<String> SOLD = Arrays.asList("P", "VE", "ME", "MR", "PR");
    private static final List<String> TO_KITCHEN = Arrays.asList("P", "VE", "MR", "PR");

    final JSONObject data;
    final StringBuilder printed = new StringBuilder();
    private final JSONObject master;
    private final Path printLog;
    private final Map<Integer, Table> tables = new LinkedHashMap<>();
    /** Transmitted lines of every open table, parents before children; "_parent" = server Id of the parent line. */
    private final List<JSONObject> rows = new ArrayList<>();
    private int nextId = 1;

    private static final class Table {
        final JSONObject json;
        final int id, sala;
        final TreeMap<Integer, Bill> bills = new TreeMap<>();
        String name;
        int src, dst;

        Table(JSONObject json) throws JSONException {
            this.json = json;
            id = json.getInt("Id");
            sala = json.getInt("IdSala");
        }
    }

    private static final class Bill {
        int held; // 2 pre-bill printed, 3 held for payment, 4 reserved; 0: the state follows the lines
        int turno = -1, payer;
        String name;
    }

    Restaurant(JSONObject data, Path printLog) throws JSONException {
        this.data = data;
        this.printLog = printLog;
        master = data.getJSONObject("Data");
        JSONArray tv = master.getJSONArray("Tavoli");
        for (int i = 0; i < tv.length(); i++) {
            Table t = new Table(tv.getJSONObject(i));
            tables.put(t.id, t);
            reset(t);
            JSONArray conti = t.json.optJSONArray("Conti");
            for (int j = 0; conti != null && j < conti.length(); j++) {
                JSONObject c = conti.getJSONObject(j);
                Bill b = bill(t, c.getInt("NConto"));
                b.held = c.optInt("Stato");
                if (!c.optString("Descrizione").toUpperCase().contains("CONTO")) b.name = c.optString("Descrizione");
            }
        }
        out("==== cash server started " + now() + " ====\n");
    }

    synchronized JSONObject answer(JSONObject req) throws JSONException {
        Object b = req.opt("Body");
        JSONObject in = b instanceof JSONObject ? (JSONObject) b : b instanceof String ? new JSONObject((String) b) : new JSONObject();
        String h = req.optString("Header");
        JSONObject a = new JSONObject().put("Result", 0);
        JSONArray err = new JSONArray();
        int cam = in.optInt("IdCameriere");
        switch (h) {
            case "DISCOVERY_REQUEST":
                return a.put("HostName", data.optString("HostName", "CASSA")).put("AuthToken", data.optString("AuthToken"))
                        .put("Versione", data.optInt("Versione"));
            case "SYNCDATA_MOBI_REQUEST":
                return version(a).put("Data", new JSONObject(master.toString()).put("Tavoli", tavoli(0)));
            case "UPDATESALA_REQUEST":
                a.put("Sale", master.getJSONArray("Sale"));
                // same tables and lines as UPDATE_TAVOLI
            case "UPDATETAVOLI_MOBI_REQUEST":
                return version(a).put("Tavoli", tavoli(in.optInt("Sala", in.optInt("IdSala")))).put("NewMovimenti", tree(0));
            case "UPDATE_TAVOLO_NAME_REQUEST": {
                Table t = table(in.getInt("IdTavolo"), false);
                String n = in.optString("descrizione").trim();
                t.name = n.isEmpty() ? null : n.substring(0, Math.min(32, n.length()));
                return a;
            }
            case "DIVIDI_MOBI_REQUEST": {
                Table t = table(in.getInt("IdTavolo"), true);
                int n = in.getInt("NConto");
                for (int i = 1; i <= n; i++) bill(t, i);
                t.bills.keySet().removeIf(k -> k > n && lines(t, k).isEmpty());
                return a;
            }
            case "UNISCI_MOBI_REQUEST": {
                Table s = table(in.getInt("IdTavoloSorgente"), false), d = table(in.getInt("IdTavoloDestinatario"), false);
                move(s, d);
                s.src = d.src = s.id;
                s.dst = d.dst = d.id;
                return a;
            }
            case "SPOSTA_MOBI_REQUEST": {
                Table s = table(in.getInt("IdTavoloSorgente"), true), d = table(in.getInt("IdTavoloDestinatario"), true);
                move(s, d);
                if (d.name == null) d.name = s.name;
                free(s);
                return a;
            }
            case "SVUOTA_MOBI_REQUEST":
                free(table(in.getInt("IdTavolo"), false));
                return a;
            case "ONLY_UPDATE_SCORTA_REQUEST": {
                JSONObject s = find("Scorte", "Id", in.getInt("IdScorta"));
                return s == null ? a.put("Result", -6) : a.put("Scorta", s);
            }
            case "PRINTMESSAGE_MOBI_REQUEST":
                return a.put("Result", message(in, cam));
        }
        // operations on one bill
        Table t = table(in.getInt("IdTavolo"), true);
        int n = in.optInt("NConto", in.optInt("nConto", 1));
        Bill bill = bill(t, n);
        List<JSONObject> lines = lines(t, n);
        switch (h) {
            case "UPDATETAVOLO_MOBI_REQUEST":
                return withLines(a, t);
            case "PRINTDATA_MOBI_REQUEST":
            case "TRASMETTI_PIETANZA_REQUEST": {
                JSONArray turni = in.optJSONArray("Turni");
                for (int i = 0; turni != null && i < turni.length(); i++)
                    bill(t, turni.getJSONObject(i).getInt("NConto")).turno = turni.getJSONObject(i).getInt("NTurno");
                boolean print = flag(in, "Print");
                List<JSONObject> added = new ArrayList<>();
                receive(in.optJSONArray("NewMovimenti"), 0, t, n, print, added);
                if (print) comanda("COMANDA", t, n, cam, added, null, err);
                return withLines(a, t).put("Scorte", master.getJSONArray("Scorte")).put("Errors", err).put("goToSale", goToSale());
            }
            case "ONLY_PRINT_COMANDA_REQUEST":
                lines.removeIf(r -> r.optInt("Stampato") == 1);
                comanda("COMANDA", t, n, cam, lines, null, err);
                for (JSONObject r : lines) r.put("Stampato", 1);
                return withLines(a, t).put("Errors", err).put("goToSale", goToSale());
            case "RISTAMPACOMANDA_MOBI_REQUEST": {
                Set<Integer> only = new HashSet<>();
                JSONArray ids = in.getJSONArray("IdStpComande");
                for (int i = 0; i < ids.length(); i++) only.add(ids.getInt(i));
                comanda("RISTAMPA COMANDA", t, n, cam, lines, only, err);
                return a.put("Errors", err);
            }
            case "PRINTTURNO_MOBI_REQUEST": {
                int turno = in.getInt("NTurno");
                boolean avanza = flag(in, "Avanza");
                if (avanza) bill.turno = turno;
                lines.removeIf(r -> r.optInt("NTurno") != turno);
                comanda((avanza ? "AVANTI " : "RISTAMPA ") + turno(turno), t, n, cam, lines, null, err);
                return withLines(a, t).put("Errors", err);
            }
            case "ANNULLAPIETANZA_MOBI_REQUEST":
            case "EDITPIETANZA_MOBI_REQUEST": {
                JSONObject r = find(rows, "Id", in.getInt("IdMovimento"));
                if (r == null) return a.put("Result", -6);
                List<JSONObject> sub = subtree(r);
                if (h.startsWith("EDIT")) {
                    double q = in.getDouble("newQty"), p = in.getDouble("newPrice");
                    stock(r, r.getDouble("Qty") - q);
                    r.put("Qty", q).put("PrezzoScontato", p).put("Totale", Math.round(p * q * 100) / 100.0)
                            .put("DescrizioneProdotto", in.optString("newDesc", r.optString("DescrizioneProdotto")));
                    if (flag(in, "print")) comanda("VARIAZIONE", t, n, cam, sub, null, err);
                } else {
                    if (flag(in, "print")) comanda("ANNULLAMENTO", t, n, cam, sub, null, err);
                    close(t, n, sub, true);
                }
                return a.put("Errors", err);
            }
            case "ANNULLA_MOBI_REQUEST":
                if (flag(in, "print")) comanda("ANNULLAMENTO COMANDA", t, n, cam, lines, null, err);
                close(t, n, lines, true);
                return a.put("Errors", err).put("goToSale", goToSale());
            case "PRINTPRECONTO_MOBI_REQUEST":
                if (lines.isEmpty()) return a.put("Result", -6);
                if (in.optInt("OnlyStato") == 0) {
                    JSONObject p = find("StpComande", "Report", 1);
                    if (p == null) return a.put("Result", -4);
                    if (!print("PRECONTO", p, t, n, cam, conto(lines, in.optInt("ContiRomana")).append(header(1)), err))
                        return a.put("Result", p.optInt("Errore"));
                }
                bill.held = 2;
                return a;
            case "PRINT_FISCALE_WY_REQUEST":
                if (lines.isEmpty()) return a.put("Result", -20);
                if (bill.held == 3 && bill.payer != cam) return a.put("Result", -1);
                bill.held = 3;
                bill.payer = cam;
                return a;
            case "COMPLETE_PRINT_FISCALE_WY_REQUEST": {
                if (lines.isEmpty()) return a.put("Result", -20);
                if (find("NewCamerieri", "Id", cam) == null) return a.put("Result", -555);
                JSONObject fp = in.optJSONObject("FormaPagamento"), pos = in.optJSONObject("PagamentoPos");
                StringBuilder sb = conto(lines, 0).append("PAGAMENTO ").append(fp == null ? "CONTANTI" : fp.optString("descrizione")).append('\n');
                if (pos != null) sb.append(pos.optString("ricevuta")).append('\n');
                print("SCONTRINO FISCALE", new JSONObject().put("Descrizione", "FISCALE"), t, n, cam, sb.append(header(0)), err);
                close(t, n, lines, false);
                return a;
            }
        }
        return a.put("Result", -6);
    }

    // ---- state

    private Table table(int id, boolean followMerge) {
        Table t = tables.get(id);
        if (t == null) throw new IllegalArgumentException("no table " + id);
        return followMerge && t.dst != 0 && t.dst != t.id ? tables.get(t.dst) : t;
    }

    private static Bill bill(Table t, int n) {
        return t.bills.computeIfAbsent(n, k -> new Bill());
    }

    /** Lines of a table's bill (all bills when n is 0), children included. */
    private List<JSONObject> lines(Table t, int n) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : rows)
            if (r.optInt("IdTavolo") == t.id && (n == 0 || r.optInt("NConto") == n)) l.add(r);
        return l;
    }

    private List<JSONObject> subtree(JSONObject r) {
        List<JSONObject> l = new ArrayList<>();
        l.add(r);
        for (int i = 0; i < l.size(); i++)
            for (JSONObject x : rows) if (x.optInt("_parent") == l.get(i).optInt("Id")) l.add(x);
        return l;
    }

    private void receive(JSONArray in, int parent, Table t, int n, boolean print, List<JSONObject> added) throws JSONException {
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject r = new JSONObject(in.getJSONObject(i).toString());
            Object kids = r.remove("movimenti");
            r.put("DescrizioneProdotto", r.has("Descrizione") ? r.remove("Descrizione") : r.optString("DescrizioneProdotto"));
            for (String k : new String[]{"Barcode", "Fidelity", "DataIns", "DataVar"}) if (!r.has(k)) r.put(k, "");
            int id = nextId++;
            r.put("Id", id).put("_parent", parent).put("IdTavolo", t.id).put("IdSala", t.sala).put("Trasmesso", 1);
            if (!r.has("NConto")) r.put("NConto", n);
            if (print) r.put("Stampato", 1);
            bill(t, r.getInt("NConto")).held = 0;
            stock(r, -r.optDouble("Qty", 0));
            rows.add(r);
            added.add(r);
            receive(kids instanceof JSONArray ? (JSONArray) kids : null, id, t, n, print, added);
        }
    }

    /** Removes lines of a bill; the bill starts over, and a table left without lines is freed. */
    private void close(Table t, int n, List<JSONObject> gone, boolean restock) throws JSONException {
        if (restock) for (JSONObject r : gone) stock(r, r.optDouble("Qty", 0));
        rows.removeAll(gone);
        if (lines(t, n).isEmpty()) t.bills.put(n, new Bill());
        if (lines(t, 0).isEmpty()) free(t);
    }

    private void move(Table s, Table d) throws JSONException {
        for (JSONObject r : lines(s, 0)) {
            r.put("IdTavolo", d.id).put("IdSala", d.sala);
            bill(d, r.optInt("NConto", 1)).held = 0;
        }
        s.bills.forEach((n, b) -> { if (bill(d, n).turno < 0) bill(d, n).turno = b.turno; });
        s.bills.clear();
        bill(s, 1);
    }

    /** Empties a table (both tables of a merge) and sets it free. */
    private void free(Table t) {
        int src = t.src, dst = t.dst;
        for (Table u : tables.values())
            if (u == t || dst != 0 && (u.id == src || u.id == dst)) {
                rows.removeIf(r -> r.optInt("IdTavolo") == u.id);
                reset(u);
            }
    }

    private static void reset(Table t) {
        t.bills.clear();
        bill(t, 1);
        t.name = null;
        t.src = t.dst = 0;
    }

    private void stock(JSONObject r, double delta) throws JSONException {
        JSONObject s = SOLD.contains(r.optString("Tipo")) ? find("Scorte", "IdProdotto", r.optInt("IdProdotto")) : null;
        if (s != null) s.put("Scorta", s.getDouble("Scorta") + delta);
    }

    private int stato(Table t, int n, Bill b) {
        List<JSONObject> l = lines(t, n);
        if (l.isEmpty()) return b.held == 4 ? 4 : 0;
        if (b.held == 2 || b.held == 3) return b.held;
        for (JSONObject r : l) {
            JSONObject p = SOLD.contains(r.optString("Tipo")) ? find("Prodotti", "Id", r.optInt("IdProdotto")) : null;
            if (p != null && p.optInt("Chiusura") == 1) return 6;
        }
        return 1;
    }

    // ---- answers

    private JSONObject version(JSONObject a) throws JSONException {
        return data.has("Versione") ? a.put("Versione", data.get("Versione")) : a;
    }

    private int goToSale() {
        return data.optInt("goToSale", 1);
    }

    private JSONObject withLines(JSONObject a, Table t) throws JSONException {
        return a.put("NewMovimenti", tree(0)).put("AvanzamentoTurno", turni(t));
    }

    private JSONArray tree(int parent) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows)
            if (r.getInt("_parent") == parent) {
                JSONObject c = new JSONObject(r.toString());
                c.remove("_parent");
                JSONArray kids = tree(r.getInt("Id"));
                a.put(kids.length() > 0 ? c.put("movimenti", kids) : c);
            }
        return a;
    }

    private JSONArray turni(Table t) throws JSONException {
        JSONArray a = new JSONArray();
        for (Map.Entry<Integer, Bill> e : t.bills.entrySet())
            if (e.getValue().turno >= 0)
                a.put(new JSONObject().put("IdTavolo", t.id).put("NConto", e.getKey()).put("NTurno", e.getValue().turno));
        return a;
    }

    private JSONArray tavoli(int sala) throws JSONException {
        JSONArray a = new JSONArray();
        for (Table t : tables.values()) {
            if (sala > 0 && t.sala != sala) continue;
            JSONArray conti = new JSONArray();
            for (Map.Entry<Integer, Bill> e : t.bills.entrySet()) {
                int n = e.getKey();
                Bill b = e.getValue();
                String d = n == 1 && t.name != null ? t.name : b.name != null ? b.name : "CONTO " + n;
                conti.put(new JSONObject().put("IdTavolo", t.id).put("NConto", n).put("Descrizione", d).put("Stato", stato(t, n, b)));
            }
            a.put(new JSONObject(t.json.toString()).put("IdUnitoSorgente", t.src).put("IdUnitoDesinatario", t.dst)
                    .put("Conti", conti).put("AvanzamentoTurno", turni(t)));
        }
        return a;
    }

    private JSONObject find(String array, String key, int value) {
        JSONArray a = master.optJSONArray(array);
        for (int i = 0; a != null && i < a.length(); i++)
            if (a.optJSONObject(i).optInt(key) == value) return a.optJSONObject(i);
        return null;
    }

    private static JSONObject find(List<JSONObject> list, String key, int value) {
        for (JSONObject o : list) if (o.optInt(key) == value) return o;
        return null;
    }

    private static boolean flag(JSONObject in, String key) {
        Object v = in.opt(key);
        return Boolean.TRUE.equals(v) || v instanceof Number && ((Number) v).intValue() != 0;
    }

    // ---- printing

    /** The comanda of the given lines, one per printer of their products' categories (or of a parent category). */
    private void comanda(String title, Table t, int n, int cam, List<JSONObject> sel, Set<Integer> only, JSONArray err) throws JSONException {
        Map<JSONObject, List<JSONObject>> byPrinter = new LinkedHashMap<>();
        for (JSONObject r : sel) {
            if (!TO_KITCHEN.contains(r.optString("Tipo"))) continue;
            JSONObject p = find("Prodotti", "Id", r.optInt("IdProdotto"));
            JSONObject c = p == null ? null : find("Categorie", "Id", p.optInt("IdCategoria"));
            while (c != null && !c.has("Stampante")) c = find("Categorie", "Id", c.optInt("IdPadre", -1));
            JSONObject stp = c == null ? null : find("StpComande", "Id", c.optInt("Stampante"));
            if (stp != null && (only == null || only.contains(stp.optInt("Id"))))
                byPrinter.computeIfAbsent(stp, k -> new ArrayList<>()).add(r);
        }
        for (Map.Entry<JSONObject, List<JSONObject>> e : byPrinter.entrySet()) {
            List<JSONObject> l = e.getValue();
            l.sort(Comparator.comparingInt(r -> r.optInt("NTurno")));
            StringBuilder sb = new StringBuilder();
            int turno = Integer.MIN_VALUE;
            for (JSONObject r : l) {
                if (r.optInt("NTurno") != turno) sb.append("-- ").append(turno(turno = r.optInt("NTurno"))).append('\n');
                sb.append(String.format(Locale.ROOT, "%7s x %s", qty(r.optDouble("Qty")), r.optString("DescrizioneProdotto")));
                JSONObject menu = find(rows, "Id", r.optInt("_parent"));
                if (menu != null) sb.append("  [").append(menu.optString("DescrizioneProdotto")).append(']');
                sb.append('\n');
                for (JSONObject k : rows)
                    if (k.optInt("_parent") == r.optInt("Id") && !TO_KITCHEN.contains(k.optString("Tipo")))
                        sb.append("            - ").append(k.optString("DescrizioneProdotto")).append('\n');
            }
            print(title, e.getKey(), t, n, cam, sb, err);
        }
    }

    /** Prints on one printer; a printer the data file marks with "Errore" prints nothing and reports "name/code". */
    private boolean print(String title, JSONObject stp, Table t, int n, int cam, CharSequence body, JSONArray err) {
        String name = stp.optString("Descrizione");
        if (stp.has("Errore")) {
            err.put(name + "/" + stp.optInt("Errore"));
            out("!! " + name + ": " + title + " NOT PRINTED, error " + stp.optInt("Errore") + "\n\n");
            return false;
        }
        JSONObject sala = t == null ? null : find("Sale", "Id", t.sala), waiter = find("NewCamerieri", "Id", cam);
        out("======== " + title + " - " + name + " ========\n" + now()
                + (t == null ? "" : "  " + (sala == null ? "" : sala.optString("Descrizione") + " / ") + t.json.optString("Descrizione")
                + (t.name == null ? "" : " (" + t.name + ")") + (n > 0 ? "  CONTO " + n : ""))
                + (waiter == null ? "" : "  CAMERIERE " + waiter.optString("Nominativo")) + "\n" + body + "\n");
        return true;
    }

    private int message(JSONObject in, int cam) throws JSONException {
        JSONArray stp = in.optJSONArray("StpComande");
        String body = in.optString("Messaggio") + "\n"
                + (in.has("imageBit") ? "[drawing, " + in.optString("imageBit").length() + " base64 chars]\n" : "");
        int result = 0;
        for (int i = 0; stp != null && i < stp.length(); i++) {
            int id = stp.getJSONObject(i).optInt("Id");
            JSONObject p = id == 0 ? new JSONObject().put("Descrizione", "VIDEO") : find("StpComande", "Id", id);
            if (p == null) result = -4;
            else if (!print("MESSAGGIO", p, tables.get(in.optInt("IdTavolo")), 0, cam, body, new JSONArray()) && result == 0)
                result = p.optInt("Errore");
        }
        return result;
    }

    /** The lines with their amounts and the total, under the receipt header. */
    private StringBuilder conto(List<JSONObject> lines, int romana) {
        StringBuilder sb = header(2);
        double tot = 0;
        for (JSONObject r : lines) {
            double v = r.optDouble("Totale", 0);
            tot += v;
            boolean child = r.optInt("_parent") != 0;
            String d = (child ? "      " : qty(r.optDouble("Qty")) + " x ") + r.optString("DescrizioneProdotto");
            sb.append(child && v == 0 ? d + "\n" : String.format(Locale.ROOT, "%-34s%9s\n", d, money(v)));
        }
        sb.append(String.format(Locale.ROOT, "%-34s%9s\n", "TOTALE EUR", money(tot)));
        if (romana > 1) sb.append(String.format(Locale.ROOT, "%-34s%9s\n", "ALLA ROMANA " + romana + " x", money(tot / romana)));
        return sb;
    }

    /** The receipt rows of Intestazioni of that Tipo (2 header, 1 pre-bill footer, 0 fiscal footer). */
    private StringBuilder header(int tipo) {
        StringBuilder sb = new StringBuilder();
        JSONObject h = find("Intestazioni", "Tipo", tipo);
        for (int i = 1; h != null && i <= 7; i++)
            if (!h.optString("Row" + i).isEmpty()) sb.append(h.optString("Row" + i)).append('\n');
        return sb;
    }

    private String turno(int n) {
        JSONObject cf = master.optJSONObject("Configurazione");
        return n == 0 ? (cf == null ? "USCITA IMMEDIATA" : cf.optString("DescrizioneTurnoImmediato", "USCITA IMMEDIATA")) : "TURNO " + n;
    }

    private static String qty(double q) {
        return q == Math.rint(q) ? String.valueOf((long) q) : String.format(Locale.ROOT, "%.3f", q);
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private void out(String text) {
        printed.append(text);
        try {
            if (printLog.getParent() != null) Files.createDirectories(printLog.getParent());
            Files.write(printLog, text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("cash server: print log " + printLog + ": " + e);
        }
    }
}
