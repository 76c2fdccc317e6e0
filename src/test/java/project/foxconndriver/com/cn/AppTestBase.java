package project.foxconndriver.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import activity.usercenter.AccountAct;
import backend.Backend;
import com.loopj.android.http.AsyncHttpRequest;
import util.FileHelper;
import util.TTSController;

/**
 * Runs the app as its user does: from the manifest's launcher intent, through the screens that the app itself opens,
 * against the stand-in backend (stubs/backend) reached over HTTP through stubs/hosts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String DRIVER = "13800000001";
    protected static final String PASSWORD = "123456";

    protected Application app;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Toast seen;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // On a device the app runs in "/", where util.FileHelper's relative PATH names the app's files dir.
        Path files = Paths.get(FileHelper.PATH);
        Files.createDirectories(files.getParent());
        Files.deleteIfExists(files);
        Files.createSymbolicLink(files, app.getFilesDir().toPath());
        // FileProvider keeps the roots of the first test's app dirs; each test has new ones
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // a new process: no speech engine from an earlier test's app
        Field speech = TTSController.class.getDeclaredField("instance");
        speech.setAccessible(true);
        speech.set(null, null);
        // a device's id, which Settings.System also gives under android_id
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c2d");
        Settings.System.putString(app.getContentResolver(), "android_id", "5a1e0c2d");
        // a driver's phone has its location on
        gps().setLocationEnabled(true);
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Backend.start();
        Backend.reset();
    }

    /** Lets replies still on their way land in this test, not in the next one, and closes the screens. */
    @After
    public void settle() {
        waitForReplies();
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    /** Waits until no request is on its way and every reply has been handled. */
    protected void waitForReplies() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(AppTestBase::sending));
        shadowOf(Looper.getMainLooper()).idle();  // the last reply, posted after the check
    }

    private static boolean sending(Thread thread) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getClassName().equals(AsyncHttpRequest.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Starts the launcher activity, the user having granted what it asks for, and lets the 3 s splash run. */
    protected Activity launch() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("a launcher activity in the manifest", intent);
        Activity welcome = bringUp(intent);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return welcome;
    }

    /** The next screen that the app opened, brought up; it must be of the given class. */
    protected <T extends Activity> T next(Class<T> expected) {
        waitFor(() -> peekNext() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return expected.cast(bringUp(intent));
    }

    private Intent peekNext() {
        return shadowOf(app).peekNextStartedActivity();
    }

    /** Brings up the screen of an intent that the app started. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T bringUp(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
            screens.add(screen);
            return (T) screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while HTTP replies arrive from other threads. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Posts a form to the backend from outside the app; its reply. */
    protected static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://dispatch.example:81/fleet-api/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The controller of a screen brought up here, to pause or resume it. */
    protected ActivityController<?> controller(Activity screen) {
        return screens.stream().filter(c -> c.get() == screen).findFirst().get();
    }

    /** What the screen last started for result, taken off the app's list too. */
    protected IntentForResult forResult(Activity screen) {
        shadowOf(app).getNextStartedActivity();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** Waits for a toast with this text, shown since the last one waited for (or ShadowToast.reset()). */
    protected void waitForToast(String text) {
        waitFor(() -> {
            List<Toast> shown = shadowOf(app).getShownToasts();
            for (Toast toast : shown.subList(shown.indexOf(seen) + 1, shown.size())) {
                if (text.equals(message(toast))) {
                    seen = toast;
                    return true;
                }
            }
            return false;
        });
    }

    protected String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : message(toast);
    }

    private static String message(Toast toast) {
        return ((TextView) toast.getView().findViewById(R.id.tv_message_toast)).getText().toString();
    }

    /** The app's string. */
    protected String s(int id) {
        return app.getString(id);
    }

    /** Presses a button of the dialog on top, which must be showing. */
    protected static void press(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(id).performClick());
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isShown());
        assertTrue(view.performClick());
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in from the launcher through the sign-in screen and returns the work screen. */
    protected activity.MainActivity signIn(String phone, String password) {
        launch();
        activity.user.LoginAct login = next(activity.user.LoginAct.class);
        type(login, R.id.phone, phone);
        type(login, R.id.password, password);
        click(login, R.id.login);
        return next(activity.MainActivity.class);
    }

    /** Opens the account centre through the work screen's title-bar left button. */
    protected AccountAct account(Activity work) {
        click(work, R.id.back);
        return next(AccountAct.class);
    }

    /** The phone's location service. */
    protected ShadowLocationManager gps() {
        return shadowOf(app.getSystemService(LocationManager.class));
    }

    /** A GPS fix through Android's LocationManager, 2 s of its clock after the last one (it drops fixes within 1 s). */
    protected void fix(double latitude, double longitude) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps().simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** An edit of the backend's seed data. */
    protected interface Edit {
        void apply(JSONObject data) throws Exception;
    }

    /** Seeds the backend from an edited copy of its data file (stubs/backend/data.json); later resets use the file. */
    protected void seed(Edit edit) throws Exception {
        String file = System.getProperty("backend.data");
        JSONObject data = new JSONObject(Files.readString(Paths.get(file)));
        edit.apply(data);
        System.setProperty("backend.data", Files.writeString(Files.createTempFile("data", ".json"), data.toString()).toString());
        try {
            Backend.reset();
        } finally {
            System.setProperty("backend.data", file);
        }
    }

    /** The texts of the shown text views of a screen, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
