/*
 * Static helpers shared across the app. Licence checks read the version, the demo flag and the
 * expiry date from saved preferences, and an authorisation code is built from the current minute,
 * random letters and a digit, and the device id. Generic list filtering, parsing of name/number
 * error strings, color tools for buttons, screen and keyboard helpers, and a recursive conversion
 * of a movement tree into JSON complete the set. FreeRun's device-model check feeds into the
 * authorisation code by changing the range of its random digit.
 */
package it.obvedor.wynote.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;

import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.evalue.VersioneType;
import it.obvedor.wynote.interfaces.FilterItem;
import it.obvedor.wynote.models.MovimentoRisto;
import it.obvedor.wynote.utils.DebugLogger;
import it.obvedor.wynote.utils.TreeNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WynoteController {

    public static final String WYCASH_PACK = "it.obvedor.wynote";


    /**
     * Hard-wired to true; no device or preference check is made.
     */
    public static boolean isWycash(){
        return true;
    }

    public static String getCodiceAutorizzazione(Context context) {
        Random ran = new Random();

        // Each (char)(97+n) is a random lowercase letter a–z, and the digit is 6–9 when FreeRun is
        // true and 1–5 otherwise. For example, at minute 7 on an unlisted model the plain code
        // could be w07k3q followed by the device id. The returned value is the Base64 of that
        // string, trimmed, and it differs on each call because of the random parts.
        String codAut = "w"+String.format("%02d",DateController.currentMinutes())+
                (char)(97+ran.nextInt(26))+
                (FreeRun()?( 6+ran.nextInt(4)):(1+ran.nextInt(5)))+
                (char)(97+ran.nextInt(26))+
                Utils.getDeviceId(context) ;

        return Utils.base64Encode(codAut).trim();
    }

    /**
     * Keeps matching items in their original order and leaves the input list unchanged; an empty
     * list gives an empty result.
     */
    public static <T> ArrayList<T> filterItems(ArrayList<T> items, FilterItem<T> condizioneRirerca){
        ArrayList<T> filteredItems = new ArrayList<>();
        for(T item: items)
            if(condizioneRirerca.oCondront(item))
                filteredItems.add(item);

        return filteredItems;
    }

    /**
     * Returns the first match in list order, or null when nothing matches or the list is empty.
     */
    public static <T> T findItem(ArrayList<T> items, FilterItem<T> condizioneRirerca){
        for(T item: items)
            if(condizioneRirerca.oCondront(item))
                return item;

        return null;
    }

    /**
     * Allowed when the requested version equals the stored one, and a PRO install also passes a
     * LITE check. For example, requesting PRO on a LITE install returns false.
     */
    public static boolean canUseWycash(Context context, VersioneType versioneType){
        return versioneType.ordinal() == getVersione(context) || (versioneType.ordinal() == VersioneType.LITE.ordinal() && getVersione(context) == VersioneType.PRO.ordinal());
    }

    /**
     * The stored int is compared against VersioneType ordinals, so reordering that enum changes
     * what stored values mean.
     */
    public static int getVersione(Context context){
        return (int) Utils.LoadPreferences("VERSIONE",context, "int");
    }

    public static boolean isPro(Context context){
        return getVersione(context) == VersioneType.PRO.ordinal();
    }

    public static boolean isLite(Context context){
        return getVersione(context) == VersioneType.LITE.ordinal();
    }

    /**
     * Demo mode applies only when the DEMO preference holds exactly 1.
     */
    public static boolean isDemo(Context context){
        return (int) Utils.LoadPreferences("DEMO",context, "int") == 1;
    }

    /**
     * Expiry means today is strictly after the stored date, so the stored day itself still counts
     * as valid. A missing or blank date, or any parse failure (which is logged), leaves the
     * licence not expired.
     */
    public static boolean isExpired(Context context){
        try {
            String expirationDate = (String) Utils.LoadPreferences("EXPIRATION_DATE",context, "string");

            if(expirationDate != null && !expirationDate.trim().isEmpty()){
                Date expDate = new SimpleDateFormat("yyyy-MM-dd").parse(expirationDate);
                Date todayDate = new SimpleDateFormat("yyyy-MM-dd").parse(DateController.internTodayDate());

                if(todayDate != null && todayDate.after(expDate))
                    return true;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return false;
    }

    /**
     * Each entry is split on '/' into a key and an integer, so "A/3" maps A to 3. A repeated key
     * keeps its last value, and an entry without '/' or with a non-numeric count throws.
     */
    public static HashMap<String, Integer> getErrorsStpComande(JSONArray errors) throws JSONException {
        final HashMap<String,Integer> stpErrors = new HashMap<>();
        for(int i = 0; i<errors.length(); i++) {
            String[] s = errors.getString(i).split("/");
            stpErrors.put(s[0], Integer.valueOf(s[1]));
        }
        return stpErrors;
    }

    /**
     * Alpha of the input is ignored and the result is fully opaque; for example, red 16, green 32,
     * blue 48 become 239, 223, 207.
     */
    public static int getColorNegative(int rgba) {
        int blue = rgba & 255;
        int green = rgba >> 8 & 255;
        int red = rgba >> 16 & 255;
        return Color.argb(255,255-red,255-green,255-blue);
    }

    public static StateListDrawable makeSelector(int color) {
        StateListDrawable res = new StateListDrawable();
        // A weighted luminance picks the contrast color. For white, luminance 255 gives 1 − 1 = 0
        // < 0.5, so black; for pure blue, 1 − 0.114 = 0.886, so white. The pressed state blends
        // the color halfway toward that contrast color.
        int textColorDefault = (1 - ((0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255) < 0.5 ? Color.BLACK:Color.WHITE);

        res.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ColorUtils.blendARGB(color, textColorDefault, 0.5f)));
        // The empty state set matches every state, so it must be added after the pressed state or
        // it would always be chosen.
        res.addState(new int[]{}, new ColorDrawable(color));
        return res;
    }

    /**
     * Width in pixels of the activity's default display, read from fresh DisplayMetrics on each
     * call.
     */
    public static int getDimensioneWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        return width;
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager inputMethodManager =(InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * From API 23 the theme-aware overload is used; older releases fall back to the
     * single-argument call.
     */
    public static int getColor(int colorId, Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return context.getResources().getColor(colorId, context.getTheme());
        else
            return context.getResources().getColor(colorId);
    }

    /**
     * Converts only the children of the given node, so the root's own value is not in the output.
     * A child with children gets its nested array under "movimenti", recursing to any depth, while
     * leaf children get no such key.
     */
    public static JSONArray getJsonMovimenti(TreeNode<MovimentoRisto> movimenti) throws JSONException {
        JSONArray listMovs = new JSONArray();

        for(TreeNode<MovimentoRisto> m: movimenti.getChildren()) {
            JSONObject jsonMovimento = m.getValue().toJsonObject();
            if(m.hasChildren())
                jsonMovimento.put("movimenti", getJsonMovimenti(m));
            listMovs.put(jsonMovimento);
        }

        return listMovs;
    }

    /**
     * Logs the device model, then matches it case-insensitively against a fixed list of model
     * names; any exception is logged and treated as false. getCodiceAutorizzazione uses the result
     * to choose its digit range.
     */
    public static boolean FreeRun(){
        try {
            DebugLogger.getInstance().write("BUILD MODEL", Build.MODEL);
            return Build.MODEL.equalsIgnoreCase("DS2") || Build.MODEL.equalsIgnoreCase("DS6") ||
                    Build.MODEL.equalsIgnoreCase("DS9") || Build.MODEL.equalsIgnoreCase("APEXA") ||
                    Build.MODEL.equalsIgnoreCase("DCR") || Build.MODEL.equalsIgnoreCase("V1H") ||
                    Build.MODEL.equalsIgnoreCase("DT50") || Build.MODEL.equalsIgnoreCase("V520") ||
                    Build.MODEL.equalsIgnoreCase("DT20") || Build.MODEL.equalsIgnoreCase("WYNOTE_1520") ||
                    Build.MODEL.equalsIgnoreCase("M18") ;
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
        return false;
    }



}
