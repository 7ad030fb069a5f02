/*
 * Finds the weekdays that occur in a date range and gives locale names for days. listOfDayInPeriod
 * walks one day at a time from the start date through the end date inclusive, collecting each
 * distinct day number once, with Saturday as 0. The name methods take Calendar's own day-of-week
 * values and format them with static, locale-bound formatters, capitalized.
 */
package it.obvedor.wynote.controller;

import it.brasabex.utilslibrary.DateController;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class DayController {

    // ordinals match the day numbers of listOfDayInPeriod, where the week starts on saturday
    public enum Giorni {
        SABATO,
        DOMENICA,
        LUNEDI,
        MARTEDI,
        MERCOLEDI,
        GIOVEDI,
        VENERDI
    }

    private static final Format formatDay = new SimpleDateFormat("EEEE", Locale.getDefault());
    private static final Format formatShortDay = new SimpleDateFormat("EE", Locale.getDefault());


    public static ArrayList<Integer> listOfDayInPeriod(String dateStart, String dateEnd, String keyFormatData) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(keyFormatData);

        Calendar start = Calendar.getInstance();
        start.setTime(format.parse(dateStart));

        Calendar end = Calendar.getInstance();
        // The end date is moved one day later, so the before() test still includes dateEnd itself.
        end.setTime(DateController.appendsDay(format.parse(dateEnd), 1));

        ArrayList<Integer> result = new ArrayList<>();
        while (start.before(end)) {
            //fix day number to start on saturday
            int day = start.get(Calendar.DAY_OF_WEEK) % 7;
            if (!result.contains(day)) {
                result.add(day);
            }
            // Once all seven days are found, the loop stops, so long ranges do not walk every
            // date.
            if (result.size() == 7) {
                break;
            }
            start.add(Calendar.DATE, 1);
        }
        return result;
    }

    public static String getNameDay(int day) {
        Calendar cal = Calendar.getInstance();
        // This expects Calendar's numbering (Sunday 1 to Saturday 7), not the Saturday-based
        // numbers from listOfDayInPeriod; Saturday there is 0, not Calendar.SATURDAY.
        cal.set(Calendar.DAY_OF_WEEK, day);
        return StringUtils.capitalize(formatDay.format(cal.getTime()));
    }

    public static String getShortNameDay(int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, day);
        return StringUtils.capitalize(formatShortDay.format(cal.getTime()));
    }
}
