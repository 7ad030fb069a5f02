/*
 * Describes when a price list applies: a date range, a time window, a set of room ids and the
 * enabled weekdays. Dates are held in the stored "yyyy-MM-dd" form and converted to and from
 * "dd/MM/yyyy" for display, while hours stay as given. Room ids and weekdays arrive either as
 * lists or as comma-separated strings. The string constructor parses those strings, and
 * getIdSaleJoins and getDayJoins write them back. Weekdays are held as a map with an entry for
 * each Giorni value, so a lookup finds a key for every day.
 */
package it.obvedor.wynote.models;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.controller.DayController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PianificazioneListini {

    /**
     * The three formatters are static, so every instance shares them for both the show and the
     * save conversions.
     */
    public static final SimpleDateFormat formatShow = new SimpleDateFormat("dd/MM/yyyy"),
            formatSave = new SimpleDateFormat("yyyy-MM-dd"),
            formatOre = new SimpleDateFormat("HH:mm");

    private final long id;
    private long idListino;
    private String descrizione;
    private String dalPeriodo;
    private String alPeriodo;
    private String dalleOre;
    private String alleOre;
    private ArrayList<Long> idSale;
    /**
     * Filled by dayofWeekActived, so every Giorni value maps to true or false. Only the
     * no-argument constructor leaves it null, until setDayOfWeeks runs.
     */
    private HashMap<DayController.Giorni, Boolean> dayOfWeeks;
    private boolean active;

    public PianificazioneListini(long id, long idListino, String descrizione, String dalPeriodo, String alPeriodo, String dalleOre, String alleOre, ArrayList<Long> idSale, DayController.Giorni[] dayOfWeeks, int active) {
        this.id = id;
        this.idListino = idListino;
        this.descrizione = descrizione;
        this.dalPeriodo = dalPeriodo;
        this.alPeriodo = alPeriodo;
        this.dalleOre = dalleOre;
        this.alleOre = alleOre;
        this.idSale = idSale;
        this.dayOfWeeks = dayofWeekActived(dayOfWeeks);
        // active is true only for exactly 1.
        this.active = active == 1;
    }

    /**
     * Leaves every field except id at its default (null, 0 or false). The setters must fill in the
     * days and rooms before the join methods use them.
     */
    public PianificazioneListini(){
        this.id = 0;
    }

    /**
     * Parses the string forms first: "3,7" becomes room ids [3, 7], and "0,4" becomes the Giorni
     * values at ordinals 0 and 4. A malformed token throws from the parse.
     */
    public PianificazioneListini(long id, long idListino, String descrizione, String dalPeriodo, String alPeriodo, String dalleOre, String alleOre, String idSale, String dayOfWeeks, int active) {
        this(id, idListino, descrizione, dalPeriodo, alPeriodo, dalleOre, alleOre, traduceStringToInteger(idSale),traduceStringToDay(dayOfWeeks), active);
    }

    /**
     * Marks a day true when any entry of days has its ordinal; null entries are skipped and
     * repeated entries change nothing. For days holding ordinals 0 and 2, those two keys are true
     * and the rest are false.
     */
    private static HashMap<DayController.Giorni, Boolean> dayofWeekActived(DayController.Giorni[] days){
        HashMap<DayController.Giorni, Boolean> map = new HashMap<>();
        for (DayController.Giorni giorni : DayController.Giorni.values()){
            boolean value = false;
            for (DayController.Giorni c : days) {
                if(giorni != null && c != null && c.ordinal() == giorni.ordinal()) {
                    value = true;
                    break;
                }
            }
            map.put(giorni, value);
        }
        return map;
    }

    public static HashMap<DayController.Giorni, Boolean> getAllDayDisabled(){
        HashMap<DayController.Giorni, Boolean> map = new HashMap<>();
        for (DayController.Giorni giorni : DayController.Giorni.values()){
            map.put(giorni, false);
        }
        return map;
    }

    /**
     * list holds ordinals, and contains boxes each ordinal to Integer before comparing. A list of
     * [1, 5] enables the days at ordinals 1 and 5.
     */
    public static HashMap<DayController.Giorni, Boolean> getDayActivebyList(ArrayList<Integer> list){
        HashMap<DayController.Giorni, Boolean> map = new HashMap<>();
        for (DayController.Giorni giorni : DayController.Giorni.values()){
            map.put(giorni, list.contains(giorni.ordinal()));
        }
        return map;
    }

    private static ArrayList<Long> traduceStringToInteger(String idSale) {
        ArrayList<Long> list = new ArrayList<>();
        // An empty string splits into one empty token, and Long.parseLong throws
        // NumberFormatException on it. A token with a space, such as " 7", throws the same way.
        String[] sales = idSale.split(",");
        for (String str : sales) {
            list.add(Long.parseLong(str));
        }
        return list;
    }

    private static DayController.Giorni[] traduceStringToDay(String dayOfWeek) {
        String[] dowList = dayOfWeek.split(",");
        DayController.Giorni[] giorni = new DayController.Giorni[dowList.length];
        for (int i = 0; i < dowList.length; i++)
            giorni[i] = DayController.Giorni.values()[Integer.parseInt(dowList[i])];
        return giorni;
    }

    public long getId() {
        return id;
    }

    public long getIdListino() {
        return idListino;
    }

    public String getDalPeriodo() {
        return dalPeriodo;
    }

    public String getAlPeriodo() {
        return alPeriodo;
    }

    public String getDalPeriodoShow() {
        String result = dalPeriodo;
        try {
            result = formatShow.format(formatSave.parse(dalPeriodo));
        } catch (ParseException e) {
            // keeps the stored value when it cannot be parsed
        }
        return result;
    }

    public String getAlPeriodoShow() {
        String result = alPeriodo;
        try {
            result =  formatShow.format(formatSave.parse(alPeriodo));
        } catch (ParseException e) {
            // keeps the stored value when it cannot be parsed
        }
        return result;
    }

    public String getDalleOre() {
        return dalleOre;
    }

    public String getAlleOre() {
        return alleOre;
    }

    public ArrayList<Long> getIdSale() {
        return idSale;
    }

    public String getIdSaleJoins() {
        return Utils.joinString(",", idSale, Object::toString);
    }

    public HashMap<DayController.Giorni, Boolean> getDayOfWeeks() {
        return dayOfWeeks;
    }

    /**
     * Walks the days in enum order and unboxes each flag, so every day needs a key in the map.
     * dayofWeekActived provides one for every day.
     */
    public String getShortNameDayJoins(){
        ArrayList<DayController.Giorni> activesDays = new ArrayList<>();
        for (DayController.Giorni day : DayController.Giorni.values()){
            Boolean isEnabled = dayOfWeeks.get(day);
            if(isEnabled)
                activesDays.add(day);
        }
        return Utils.joinString(", ", activesDays, day -> DayController.getShortNameDay(day.ordinal()));
    }

    public String concatNameSale(HashMap<Long, Sala> map){
        // Every id in idSale must be a key of map, because the description is read straight off
        // the Sala that the lookup returns.
        return Utils.joinString(", ", idSale, (idSala) -> map.get(idSala).getDescrizione());
    }

    public String getDayJoins(){
        ArrayList<DayController.Giorni> activesDays = new ArrayList<>();
        // Walks the map's keys, so the ids come out in HashMap iteration order rather than enum
        // order. Days at ordinals 0 and 4 give those two ordinals joined by ",", which is the form
        // the string constructor parses back.
        for (DayController.Giorni day : dayOfWeeks.keySet()){
            Boolean isEnabled = dayOfWeeks.get(day);
            if(isEnabled)
                activesDays.add(day);
        }
        return Utils.joinString(",", activesDays, day -> String.valueOf(day.ordinal()));
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setIdListino(long idListino) {
        this.idListino = idListino;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public void setDalPeriodo(String dalPeriodo) {
        this.dalPeriodo = dalPeriodo;
    }

    public void setAlPeriodo(String alPeriodo) {
        this.alPeriodo = alPeriodo;
    }

    /**
     * Inverse of getDalPeriodoShow: "dd/MM/yyyy" input is stored as "yyyy-MM-dd". Text that does
     * not parse is stored as given, so the field can end up holding either form.
     */
    public void setDalPeriodoFromShow(String dalPeriodo) {
        try {
            this.dalPeriodo = formatSave.format(formatShow.parse(dalPeriodo));
        } catch (ParseException e) {
            this.dalPeriodo = dalPeriodo;
        }
    }

    public void setAlPeriodoFromShow(String alPeriodo) {
        try {
            this.alPeriodo = formatSave.format(formatShow.parse(alPeriodo));
        } catch (ParseException e) {
            this.alPeriodo = alPeriodo;
        }
    }

    public void setDalleOre(String dalleOre) {
        this.dalleOre = dalleOre;
    }

    public void setAlleOre(String alleOre) {
        this.alleOre = alleOre;
    }

    public void setIdSale(ArrayList<Long> idSale) {
        this.idSale = idSale;
    }

    public void setDayOfWeeks(DayController.Giorni[] dayOfWeeks) {
        this.dayOfWeeks = dayofWeekActived(dayOfWeeks);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Any value other than 1, including 2 or -1, clears the flag.
     */
    public void setActive(int active) {
        this.active = active == 1;
    }

    public boolean isActive() {
        return active;
    }

}
