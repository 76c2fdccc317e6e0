package tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values. The signed-in phone number is kept in a file of its own, so that
 * removeAll (sign-out) clears everything else but keeps it for the next sign-in.
 */
public class PrefUtils {
    private static final String PREFS = "config";
    private static final String ACCOUNT_PREFS = "account";

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getUserId(Context context) {
        return getString(context, UserInfo.USER_ID);
    }

    public static String getString(Context context, String key) {
        return prefs(context, PREFS).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        prefs(context, PREFS).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context, PREFS).getInt(key, 0);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context, PREFS).edit().putInt(key, value).apply();
    }

    public static String getAccount(Context context, String key) {
        return prefs(context, ACCOUNT_PREFS).getString(key, "");
    }

    public static void setAccount(Context context, String key, String value) {
        prefs(context, ACCOUNT_PREFS).edit().putString(key, value).apply();
    }

    public static void removeAll(Context context) {
        prefs(context, PREFS).edit().clear().apply();
    }
}
