// Stand-in for the JPush push SDK (a cloud push service), written from the app's calls (LoginAct,
// MainActivity, WelcomeAct, MessageAct) and from server.PushReceiver, which reads its broadcasts; not the
// vendor's code. After init the device has a registration id of its own, generated once at random and kept
// in the stand-in's own SharedPreferences; before init getRegistrationID returns "". The service delivers a
// custom message as a broadcast ACTION_MESSAGE_RECEIVED (the message text in EXTRA_MESSAGE) and a
// notification as ACTION_NOTIFICATION_RECEIVED, both to the app's package.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_ID = "registration_id";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_ID, "").isEmpty()) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_ID, id).commit();
        }
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }

    /** Session statistics of the real service; the stand-in keeps none. */
    public static void onResume(Context context) {
    }

    /** Session statistics of the real service; the stand-in keeps none. */
    public static void onPause(Context context) {
    }
}
