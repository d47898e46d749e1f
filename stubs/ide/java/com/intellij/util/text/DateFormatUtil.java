// IDE stand-in: plain replacement of the IntelliJ Platform's DateFormatUtil, only the members this plug-in calls.
package com.intellij.util.text;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {
    private DateFormatUtil() {}

    public static String formatTime(Date time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(time);
    }

    public static String formatDate(Date time) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(time);
    }

    // "Today", "Yesterday" or the date, then the time.
    public static String formatPrettyDateTime(Date time) {
        Calendar today = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(time);
        String day;
        if (isSameDay(today, then)) {
            day = "Today";
        } else {
            today.add(Calendar.DAY_OF_YEAR, -1);
            day = isSameDay(today, then) ? "Yesterday" : formatDate(time);
        }
        return day + " " + formatTime(time);
    }

    private static boolean isSameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
