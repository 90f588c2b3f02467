/*
 * Stores small settings in the private SharedData preferences file. Boolean or int storage is
 * chosen by the runtime type of the value or default. Anything that is not a Boolean is cast to
 * Integer, so values must be a non-null Integer or Boolean.
 */
package kr.co.valdaren.YonhapNewsArab.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedData {
    /**
     * Its names serve as preference keys, as with ALARM_CATEGORY.
     */
    public enum Type { ALARM_CATEGORY }

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("SharedData", Context.MODE_PRIVATE);
    }

    /** Reads a stored Integer or Boolean by the default's type. */
    public static Object getSharedData(Context context, String key, Object defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        if (defaultValue instanceof Boolean) return preferences.getBoolean(key, (Boolean) defaultValue);
        return preferences.getInt(key, (Integer) defaultValue);
    }

    public static void setSharedData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putInt(key, (Integer) value);
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }
}
