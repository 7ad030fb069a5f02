package it.brasabex.utilslibrary;

import android.content.Context;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text. The "international" patterns are the ones stored in the database and exchanged
 * with the server (they sort as text); the "current" patterns follow the device's settings and
 * are only shown to the user.
 */
public class DateController {
    private static final String INTERNATIONAL = "yyyy-MM-dd HH:mm:ss";
    private static final String INTERNATIONAL_NO_SEC = "yyyy-MM-dd HH:mm";
    private static final String INTERNATIONAL_DATA = "yyyy-MM-dd";
    private static final String INTERNATIONAL_HOUR_NO_SEC = "HH:mm";

    private final Context mContext;

    private DateController(Context context) {
        mContext = context;
    }

    public static DateController getInstance(Context context) {
        return new DateController(context);
    }

    public static DateFormat getInternationalPattern() {
        return new SimpleDateFormat(INTERNATIONAL, Locale.US);
    }

    public static DateFormat getInternationalPatternData() {
        return new SimpleDateFormat(INTERNATIONAL_DATA, Locale.US);
    }

    public static DateFormat getInternationalPatterHourNoSec() {
        return new SimpleDateFormat(INTERNATIONAL_HOUR_NO_SEC, Locale.US);
    }

    /** Now, as stored in the database ("yyyy-MM-dd HH:mm:ss"). */
    public static String internToday() {
        return getInternationalPattern().format(new Date());
    }

    /** Today's date ("yyyy-MM-dd"). */
    public static String internTodayDate() {
        return getInternationalPatternData().format(new Date());
    }

    /** Now without seconds ("yyyy-MM-dd HH:mm"). */
    public static String internTodayNoSec() {
        return new SimpleDateFormat(INTERNATIONAL_NO_SEC, Locale.US).format(new Date());
    }

    /** Now, with milliseconds, for log lines. */
    public static String timeLog() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /** The minute of the current hour (0-59). */
    public static int currentMinutes() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static Date appendsDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** Date and time in the device's format. */
    public DateFormat getCurrentPattern() {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());
    }

    /** Time without seconds in the device's format (12 or 24 hours as set). */
    public Format getCurrentPatternHourNoSec() {
        return android.text.format.DateFormat.getTimeFormat(mContext);
    }

    /** A "yyyy-MM-dd HH:mm" text as date and time without seconds in the device's format. */
    public String toCurrentPatternHourNoSec(String internNoSec) {
        try {
            Date date = new SimpleDateFormat(INTERNATIONAL_NO_SEC, Locale.US).parse(internNoSec);
            return android.text.format.DateFormat.getDateFormat(mContext).format(date) + " " + getCurrentPatternHourNoSec().format(date);
        } catch (ParseException e) {
            return internNoSec;
        }
    }
}
