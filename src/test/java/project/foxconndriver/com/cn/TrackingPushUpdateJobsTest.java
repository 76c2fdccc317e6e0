/*
 * Robolectric tests that sign a driver in to the work screen (MainActivity) and exercise its
 * background jobs against the in-JVM Backend: GPS track upload, GPS tracking while offline, JPush
 * messages and notices, and the version update. Input comes in as GPS fixes, broadcasts and
 * wall-clock waits. The outcome is read from four places: Backend's recorded polylines, PrefUtils
 * values, dialogs found through ShadowDialog, and the intents the app starts. Private fields such
 * as posiClone and percentValue are read by reflection to see state the screen does not show.
 * Track points are stamped by the wall-clock second, so newSecondFix waits for each new second,
 * and these tests take several real seconds.
 */
package project.foxconndriver.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import activity.MainActivity;
import activity.user.LoginAct;
import backend.Backend;
import cn.jpush.android.api.JPushInterface;
import ld.app.dialog.widget.NormalDialog;
import tool.PrefUtils;
import updata.DownAPKActivity;

public class TrackingPushUpdateJobsTest extends AppTestBase {

    @Test
    public void trackingJobPostsEverySixFixesAsAPolyline() throws Exception {
        // Backend answers the version check with "已是最新版本" when its latest version is not after the
        // app's, so no update dialog covers the work screen.
        Backend.setLatestVersion("1.0");
        MainActivity main = signIn(DRIVER, PASSWORD);
        String id = Backend.driverId(DRIVER);
        for (int i = 0; i < 5; i++) {
            newSecondFix(22.6 + i * 0.001, 114.03);
        }
        // The app stores the position after converting it from GPS coordinates, so the expected
        // values go through the same CoordinateConverter conversion as the fifth fix.
        DPoint last = new CoordinateConverter(app).from(CoordinateConverter.CoordType.GPS)
                .coord(new DPoint(22.6 + 4 * 0.001, 114.03)).convert();
        // The preference holds the converted latitude as the string form of the double, so it is
        // compared as text.
        assertEquals(last.getLatitude() + "", PrefUtils.getString(main, "latitude"));
        assertEquals(last.getLongitude() + "", PrefUtils.getString(main, "longitude"));
        // Five fixes are not yet a batch: nothing is posted until the sixth.
        assertTrue(Backend.polylines(id).isEmpty());
        newSecondFix(22.605, 114.03);
        // The upload runs asynchronously, so the test waits until all six points of the batch
        // arrive together.
        waitFor(() -> Backend.polylines(id).size() == 6);
        // Points keep the order of the fixes, so index 4 is the fifth fix, the one converted into
        // last.
        JSONObject p = Backend.polylines(id).get(4);
        assertEquals(last.getLatitude(), p.getDouble("latitude"), 1e-9);
        assertEquals(last.getLongitude(), p.getDouble("longitude"), 1e-9);
    }

    @Test
    public void fixesOfOneSecondCountOnceAndARefusedPolylineIsSentWithTheNext() throws Exception {
        Backend.setLatestVersion("1.0");
        MainActivity main = signIn(DRIVER, PASSWORD);
        String id = Backend.driverId(DRIVER);
        // the account signs in again with another push token: this phone's track is refused
        login("other-token");
        for (int i = 0; i < 6; i++) {
            newSecondFix(22.6 + i * 0.001, 114.03);
            // This fix falls in the same wall-clock second as the one before it, so it adds no
            // point; the end of the test shows that the first fix of each second is the one kept.
            fix(22.65, 114.03);
        }
        // The refused batch is not dropped: its six points stay in the screen's posiClone list.
        waitFor(() -> kept(main) == 6);
        assertTrue(Backend.polylines(id).isEmpty());
        Backend.setMaintenance(true); // HTTP 503: a batch lost on the way is kept too
        for (int i = 0; i < 6; i++) {
            newSecondFix(22.8 + i * 0.001, 114.03);
        }
        // The batch that got HTTP 503 is kept as well, so twelve points now wait in posiClone.
        waitFor(() -> kept(main) == 12);
        Backend.setMaintenance(false);
        // Signing in again with the app's own stored token makes Backend accept this phone's
        // tracks again.
        login(PrefUtils.getString(main, "token"));
        for (int i = 0; i < 6; i++) {
            newSecondFix(22.7 + i * 0.001, 114.03);
        }
        waitFor(() -> Backend.polylines(id).size() == 18); // this batch, then the lost one, then the refused one
        List<JSONObject> points = Backend.polylines(id);
        // The lost batch arrives once and only once: six points near latitude 22.8.
        assertEquals(6, points.stream().filter(p -> Math.abs(p.optDouble("latitude") - 22.8) < 0.01).count());
        // The refused batch is sent last: points 12 to 17 are its fixes from 22.600 to 22.605,
        // each within 0.01.
        for (int i = 12; i < 18; i++) {
            assertEquals(22.6 + (i - 12) * 0.001, points.get(i).getDouble("latitude"), 0.01);
        }
    }

    @Test
    public void offlineTheScreenTracksByGpsUntilItCloses() {
        MainActivity main = signIn(DRIVER, PASSWORD);
        controller(main).pause().stop().restart().start().resume();  // back on the screen
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Only one receiver is registered for connectivity changes while the screen is up.
        assertEquals(1, shadowOf(app).getReceiversForIntent(change).size());
        // A null active network is how the shadow reports that the device is offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        ShadowLooper.idleMainLooper();
        assertFalse(gps().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        controller(main).pause().stop().destroy();
        // This runs the main-looper tasks due within the next two seconds, so delayed teardown
        // after destroy has taken place before the checks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(gps().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(shadowOf(app).hasReceiverForIntent(change));
    }

    @Test
    public void pushJobSignsOutWhenAnotherDeviceSignsIn() {
        MainActivity main = signIn(DRIVER, PASSWORD);
        // A sign-in push (code 100) that names another device id signs this phone out: a toast, a
        // cleared user id, the screen finishing, then the sign-in screen.
        push("{\"code\":\"100\",\"device_id\":\"other-device\"}");
        waitForToast(main.getString(R.string.loginerr));
        assertEquals("", PrefUtils.getUserId(app));
        assertTrue(main.isFinishing());
        next(LoginAct.class);
    }

    @Test
    public void pushCodesSignOutOrRefreshTheOrder() {
        MainActivity main = signIn(DRIVER, PASSWORD);
        // This push names this phone's own serial, so the sign-out that follows comes from the
        // code 9 push, whose msg is shown as the toast.
        push("{\"code\":\"100\",\"device_id\":\"" + Build.SERIAL + "\"}");
        push("{\"code\":\"9\",\"device_id\":\"x\",\"msg\":\"账号已停用\"}");
        waitForToast("账号已停用");
        assertTrue(main.isFinishing());
        assertEquals("", PrefUtils.getUserId(app));
        next(LoginAct.class);

        // driver 2 has a running order; closing its panel and a push of code 1, 3 or 6 shows it again
        main = signIn("13800000002", PASSWORD);
        for (String code : new String[]{"1", "3", "6"}) {
            MainActivity m = main;
            // Each pass starts from the panel being shown. For codes 3 and 6 this wait checks that
            // the previous pass's push brought the panel back; the wait after the loop checks code
            // 6.
            waitFor(() -> m.findViewById(R.id.already_connected).isShown());
            Object first = listed(m);
            click(main, R.id.close);
            assertFalse(main.findViewById(R.id.already_connected).isShown());
            waitFor(() -> listed(m) != first);  // the list that close reloads, before the push's reply
            push("{\"code\":\"" + code + "\"}");
        }
        MainActivity m = main;
        waitFor(() -> m.findViewById(R.id.already_connected).isShown());
    }

    @Test
    public void pushNoticeMarksTheTitleAndLuangClosesTheScreen() {
        MainActivity main = signIn(DRIVER, PASSWORD);
        Intent notice = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName());
        app.sendBroadcast(notice);
        ShadowLooper.idleMainLooper();
        // A received notification sets the new_msg preference to the string "true", which the
        // resumed screen reads to show the dot on its title.
        assertEquals("true", PrefUtils.getString(app, "new_msg"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);  // back on the screen
        assertTrue(main.findViewById(R.id.title_dot).isShown());
        // A broadcast with the action "luang", sent to the app's own package, finishes the work
        // screen.
        app.sendBroadcast(new Intent("luang").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateJobDownloadsTheNewVersionAndOpensTheInstaller() throws Exception {
        MainActivity main = signIn(DRIVER, PASSWORD);
        Dialog dialog = updateDialog();
        // The dialog's visible texts come in order: title with the version, release notes, then
        // the cancel and confirm buttons.
        assertEquals("版本更新1.1", texts(dialog).get(0));
        assertEquals("1.修复若干问题\n2.优化定位\n3.提升行程稳定性", texts(dialog).get(1).trim());
        assertEquals("取消", texts(dialog).get(2));
        assertEquals("确定", texts(dialog).get(3));
        // In this dialog button2 is the confirm button; clicking it opens DownAPKActivity.
        assertTrue(dialog.findViewById(android.R.id.button2).performClick());
        DownAPKActivity down = next(DownAPKActivity.class);
        waitFor(down::isFinishing);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(app.getPackageName() + ".fileProvider", installer.getData().getAuthority());
        // The installer's content URI yields exactly the bytes Backend serves for the update file,
        // so the download came through whole.
        assertEquals("stand-in update package 1.1",
                new String(app.getContentResolver().openInputStream(installer.getData()).readAllBytes()));
        assertEquals("100%", field(down.findViewById(R.id.download_progress), "percentValue"));
        assertEquals("true", PrefUtils.getString(main, "new_version"));
    }

    @Test
    public void updateUpToDateShowsNoneAndForcedHasOneButton() throws Exception {
        Backend.setLatestVersion("1.0");
        MainActivity main = signIn(DRIVER, PASSWORD);
        // The check has answered once the app has stored "false" for new_version; only then does
        // the missing dialog prove anything.
        waitFor(() -> "false".equals(PrefUtils.getString(main, "new_version")));
        assertEquals(null, shownUpdateDialog());
        // flagupdate 1 makes the update forced. The app is launched again so that its version
        // check runs against the changed data.
        seed(d -> d.getJSONObject("version").put("flagupdate", 1));
        launch();
        next(MainActivity.class);
        Dialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.findViewById(android.R.id.button2).getVisibility());
        assertTrue(dialog.findViewById(android.R.id.button1).performClick());
        // In a forced update the confirm button starts the download but leaves the dialog up, so
        // it cannot be dismissed.
        assertTrue(dialog.isShowing());
        assertEquals(DownAPKActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private Dialog updateDialog() {
        waitFor(() -> shownUpdateDialog() != null);
        return shownUpdateDialog();
    }

    /**
     * Gives the first NormalDialog that is still showing, or null when none is.
     */
    private static Dialog shownUpdateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof NormalDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    private List<String> texts(Dialog dialog) {
        return visibleTexts(dialog.getWindow().getDecorView());
    }

    /** A GPS fix in a new second of the wall clock, which stamps the app's track points. */
    private void newSecondFix(double latitude, double longitude) {
        long second = System.currentTimeMillis() / 1000;
        // This busy-waits until the epoch second changes, which can take up to a second on each
        // call.
        waitFor(() -> System.currentTimeMillis() / 1000 > second);
        fix(latitude, longitude);
    }

    /** The work screen's first listed order: new rows once the list is reloaded. */
    private static Object listed(Activity main) {
        // Position 0 is the pull-to-refresh header. A reload fills the list with new row objects,
        // so callers compare rows by identity to detect it.
        return ((PullToRefreshListView) main.findViewById(R.id.main_form_list)).getRefreshableView().getItemAtPosition(1);
    }

    private void push(String message) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, message));
        // Idling the main looper lets the app's receiver handle the message before push returns.
        ShadowLooper.idleMainLooper();
    }

    /** Signs the driver in to the backend from outside the app, with this push token. */
    private void login(String token) throws Exception {
        // The same device id as the app (Build.SERIAL) avoids Backend's "device_false" refusal,
        // and device_token becomes the driver's stored token. A reply code of true means success.
        assertTrue(post("driver/login/do_check", "username=" + DRIVER + "&password=" + PASSWORD + "&device_id=" + Build.SERIAL
                + "&platform=android&device_token=" + token).getBoolean("code"));
    }

    private int kept(MainActivity main) {
        // posiClone holds the track points the screen has not yet sent successfully.
        return ((List<?>) field(main, "posiClone")).size();
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField sees only fields declared by the object's own class, not inherited
            // ones; any failure turns into an AssertionError that fails the test.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
