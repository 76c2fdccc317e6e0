package tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The language settings: "language" (zh, TW or en) and "en_FR" ("true" once the driver chose a
 * language in the settings). They are kept apart from PrefUtils so that sign-out keeps them.
 * BaseActivity.onCreate calls init before any screen reads them.
 */
public class PreferenceUtil {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("language", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void commitString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /**
     * The server's name for the language the app now shows: simplified_chinese,
     * traditional_chinese or english.
     */
    public static String isZh(Context context) {
        init(context);
        Locale locale = context.getResources().getConfiguration().locale;
        if (!locale.getLanguage().equals("zh")) {
            return "english";
        }
        String country = locale.getCountry();
        if (country.equals("TW") || country.equals("HK") || country.equals("MO")) {
            return "traditional_chinese";
        }
        return "simplified_chinese";
    }
}
