/*
 * Formats epoch-millisecond times with SimpleDateFormat in the default locale and time zone,
 * measures elapsed time, and derives a numeric code from the current day and month.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class TimeUtils {
    public static String formatNow() {
        Long now = now();
        return formatTime(now);
    }

    public static String formatTime(Long time) {
        Date date= new Date(time);
        SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd  HH:mm :ss");
        String text = formatter.format(date);
        // Colons become underscores and dots become hyphens, so the time part reads like "HH_mm
        // _ss", keeping the doubled space and the space before the seconds.
        return text.replace(":", "_").replace(".", "-");
    }

    public static Long now() {
        return System.currentTimeMillis();
    }

    public static Long spent(Long time) {
        return System.currentTimeMillis() - time;
    }

    public static String getDateCode() {
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd-MM");
        String date = simpleDate.format(new Date());
        String[] ds = date.split("-");
        // Each field is doubled and offset by 10: day 7 gives 24 and month 11 gives 32, producing
        // "2432". Days span 12 to 72 and months 12 to 34, so the code always has four digits.
        int day = 10 + NumberUtil.parseIntOrZero(ds[0]) * 2;
        int month = 10 + NumberUtil.parseIntOrZero(ds[1]) * 2;
        return day + String.valueOf(month);
    }


    public static String getTimeString() {
        Date now = new Date();
        now.setTime(now());
        SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm :ss");
        return simpleDate.format(now);
    }
}
