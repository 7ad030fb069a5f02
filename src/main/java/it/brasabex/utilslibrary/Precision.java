/*
 * Rounds doubles to a given scale through BigDecimal and formats them with two decimals in the
 * default locale's symbols.
 */
package it.brasabex.utilslibrary;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Precision {

    static double POSITIVE_ZERO = 0.0;

    public static double round(double dd, int scale, int rounding_mode) {
        try {
            // %f keeps six decimals and may print a comma: round(2.345, 2,
            // BigDecimal.ROUND_HALF_UP) goes through "2.345000" to 2.35; digits past the sixth are
            // rounded away before setScale.
            String s = String.format("%f", dd);
            s = s.replace(",", ".");  // force decimal point
            BigDecimal bigDecimal = new BigDecimal(s);
            bigDecimal = bigDecimal.setScale(scale, rounding_mode);
            double ff = Double.parseDouble(bigDecimal.toString());
            // A zero result keeps the input's sign: -0.001 at scale 2 gives -0.0. NaN and
            // infinities print as text BigDecimal rejects; infinities come back unchanged,
            // anything else as NaN.
            return ff == 0 ? POSITIVE_ZERO * (dd) : ff;
        } catch (NumberFormatException e) {
            if (Double.isInfinite(dd)) {
                return dd;
            } else {
                return Double.NaN;
            }
        }
    }

    private static boolean isItalianFormat() {
        return Locale.getDefault().equals(Locale.ITALY) || Locale.getDefault().equals(Locale.ITALIAN) || Locale.getDefault().equals(new Locale("es", "ES"));
    }

    /**
     * format to double with ,
     */
    public static String formatToDogit(double d) {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        String format;
        // "#.00" drops the leading zero, so 0.5 prints ".50" and -0.5 prints "-.50"; the checks
        // below add it back as "0.50" and "-0.50".
        DecimalFormat decimalFormat = new DecimalFormat("#.00" , decimalFormatSymbols);
        format = decimalFormat.format(d);
        if (format.charAt(0) == '.' || format.charAt(0) == ',') {
            format = "0" + (isItalianFormat() ? format.replace(".", ",") : format) ;
        }
        if (format.charAt(0) == '-' && (format.charAt(1) == ',' || format.charAt(1) == '.')) {
            format = "-0" + (isItalianFormat() ? format.substring(1).replace(".", ",") : format.substring(1));
        }
        if (format.charAt(0) == '-' && (format.charAt(1) == '.' || format.charAt(1) == ',')) {
            format = "-0" + (isItalianFormat() ? format.substring(1).replace(".", ",") : format);
        }
        return format;
    }

}
