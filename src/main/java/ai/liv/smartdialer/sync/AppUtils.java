/*
 * Wraps the default shared preferences in typed getters and setters. Timestamps are formatted and
 * parsed in one fixed pattern, so a stored string can be turned back into a Date.
 */
package ai.liv.smartdialer.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**Preferences, device and date helpers. Preferences are the default shared preferences, which the
 * settings screen writes too.*/
public final class AppUtils {

    /**
     * The pattern includes milliseconds, so formatted stamps keep that resolution.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private AppUtils() {
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    /**Returns -1 when the preference is unset*/
    public static int getIntPreference(Context context, String key) {
        // A stored -1 reads the same as an unset key.
        return preferences(context).getInt(key, -1);
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void setIntPreference(Context context, String key, int value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void setStringPreference(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**Maker and model of this device*/
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String formatDate(Date date) {
        // A new formatter is made per call because SimpleDateFormat keeps parse state and is not
        // thread-safe; Locale.US keeps the digits the same on every device.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /**Inverse of formatDate; null when the text is not in its format*/
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
