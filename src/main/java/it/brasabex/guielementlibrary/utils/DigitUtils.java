/*
 * Reads the default locale's decimal separator and its currency's name and symbol through
 * java.text and java.util. Each method looks the locale up again on every call and falls back to a
 * comma, "Euro" or "€" when the lookup throws.
 */
package it.brasabex.guielementlibrary.utils;

import android.os.Build;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

public class DigitUtils {
    /**
     * Return decimal separator
     * @return String decimal separator
     */
    public static String getDecimalSeparator(){
        try{
            // The cast relies on the locale's NumberFormat being a DecimalFormat; if it is not,
            // the catch returns a comma.
            DecimalFormat nf = (DecimalFormat) DecimalFormat.getInstance(Locale.getDefault());
            DecimalFormatSymbols decimalFormatSymbols = nf.getDecimalFormatSymbols();
            return String.valueOf(decimalFormatSymbols.getDecimalSeparator());
        }catch (Exception e){
            e.printStackTrace();
            return ",";
        }
    }

    /**
     * Return decimal character separator
     * @return char decimal separator
     */
    public static char getDecimalCharSeparator(){
        try{
            DecimalFormat nf = (DecimalFormat) DecimalFormat.getInstance(Locale.getDefault());
            DecimalFormatSymbols decimalFormatSymbols = nf.getDecimalFormatSymbols();
            return decimalFormatSymbols.getDecimalSeparator();
        }catch (Exception e){
            e.printStackTrace();
            return ',';
        }
    }

    /**
     * Return reg expression of decimal separator
     * @return String regexp decimal separator
     */
    public static String getRegDecimalSeparetor(){
        try{
            DecimalFormat nf = (DecimalFormat) DecimalFormat.getInstance(Locale.getDefault());
            DecimalFormatSymbols decimalFormatSymbols = nf.getDecimalFormatSymbols();
            // The backslash makes the separator literal in a regular expression, so "." becomes
            // "\." and no longer matches any character; the fallback comma needs no escape.
            return "\\" + decimalFormatSymbols.getDecimalSeparator();
        }catch (Exception e){
            e.printStackTrace();
            return ",";
        }
    }

    /**
     * Return currency name
     * @return String currency name
     */
    public static String currencyName(){
        try{
            // Currency.getInstance throws for a locale with no country or an unsupported one,
            // which lands in the fallback; below KITKAT a found currency is also ignored and
            // "Euro" is returned.
            Currency c = Currency.getInstance(Locale.getDefault());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return c.getDisplayName();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "Euro";
    }

    /**
     * Return currency symbol
     * @return String currency symbol
     */
    public static String currencySymbol(){
        try{
            Currency c;
            // From Android N the DISPLAY-category locale is used, which can differ from the plain
            // default; Locale.Category does not exist on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                c = Currency.getInstance(Locale.getDefault(Locale.Category.DISPLAY));
            } else {
                c = Currency.getInstance(Locale.getDefault());
            }
            return c.getSymbol();
        }catch (Exception e){
            e.printStackTrace();
            return "€";
        }
    }
}
