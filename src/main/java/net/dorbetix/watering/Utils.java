/*
 * Small app-wide helpers: wall-clock time in milliseconds, debug logging under one tag, and a
 * whole hour formatted in the device's time style.
 */
package net.dorbetix.watering;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Calendar;

public final class Utils {
    private static final String TAG = "Watering";

    public static long now() {
        return System.currentTimeMillis();
    }

    public static void log(String message) {
        // String.valueOf turns a null message into "null" instead of handing null to Log.d.
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * The whole hour in the device's time format, e.g. "7:00 PM" or "19:00".
     */
    public static String formatHour(Context context, int hour) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        return DateFormat.getTimeFormat(context).format(time.getTime());
    }
}
