/*
 * Robolectric tests that drive the signed-in work screen through an order's life against the
 * in-JVM Backend: the list and its paging, the order panel, and the operation button. That button
 * moves an order from 1 to 2 (started), 3 (picked up), 4 (arrived, fee screen) and 5 (fees
 * confirmed). Further tests cover cancellation through OrderCancelAct and navigation through
 * GPSNaviActivity. Small helpers tap rows, press the operation button and its confirm, close the
 * panel, enter fees and pull the list. Each result is checked on screen and, through
 * Backend.orderStatus or Backend.polylines, on the server. Some steps wait on real time: fee waits
 * out a 2 s tap guard, and rodeAMinute writes a pick-up time 61 s in the past.
 */
package project.foxconndriver.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import activity.MainActivity;
import activity.user.OrderCancelAct;
import activity.usercenter.SettingWorkAct;
import backend.Backend;
import util.FileHelper;
import util.GPSNaviActivity;

/** J7 work screen, J9 cancel, J10 navigation, as a driver runs them. */
public class WorkScreenJobsTest extends AppTestBase {
    /**
     * In the app's confirm dialogs button2 confirms and button1 declines.
     */
    private static final int NO = android.R.id.button1;
    private static final int OK = android.R.id.button2;

    @Test
    public void driverTakesAnOrderFromTheListToTheFare() {
        MainActivity main = signIn(DRIVER, PASSWORD);
        waitFor(() -> count(main) == 3);
        tapOrder(main, 0, "王小明");
        // The first step starts order 1001 (Backend sets status 2). The operation button then
        // turns into the pick-up action.
        step(main);
        op(main, R.string.picked_up);
        status(1001, 2);
        // The fix before the pick-up gives the track that Backend must hold by arrival; driver id
        // "1" is DRIVER.
        fix(22.65, 114.03);
        step(main);
        op(main, R.string.arrive_destination);
        status(1001, 3);
        assertFalse(Backend.polylines("1").isEmpty());
        // Arrival is refused until the pick-up time in the file lies more than a minute back.
        rodeAMinute(main);
        step(main);
        waitFor(() -> main.findViewById(R.id.order_finish).isShown());
        // Backend's arrive sets the base fare to base plus per_km times distance, rounded to
        // tenths, and every extra line to 0; so the total equals the base fare.
        assertEquals("29.8", text(main, R.id.order_finish_total));
        assertEquals(Arrays.asList("基础车费", "29.8", "停车费", "0", "过路费", "0"), visibleTexts(main.findViewById(R.id.order_finish_list)));
        click(main, R.id.now_data_change); // the month, kept through the fee confirm's refresh of the figures
        waitFor(() -> s(R.string.now_month).equals(text(main, R.id.now_data_current)));
        click(main, R.id.operation);
        // The fee confirm sets order 1001 to 5; the screen goes back to the list, which now holds
        // two orders.
        waitFor(() -> count(main) == 2 && main.findViewById(R.id.main_form_layout).isShown());
        status(1001, 5);
        // Once every pending reply has come back, the month chosen before the confirm must still
        // be shown.
        waitForReplies();
        assertEquals(s(R.string.now_month), text(main, R.id.now_data_current));
    }

    @Test
    public void statsToggleAndTheListPagesAndReloads() throws Exception {
        // Nine copies of the third seeded order bring DRIVER's orders to twelve, more than one
        // page.
        seed(d -> {
            JSONArray o = d.getJSONArray("orders");
            for (int i = 0; i < 9; i++) {
                o.put(new JSONObject(o.getJSONObject(2).toString()));
            }
        });
        upToDate();
        MainActivity main = signIn(DRIVER, PASSWORD);
        waitFor(() -> count(main) == 10);
        waitFor(() -> !"--".equals(text(main, R.id.main_online_time)));
        // Today's finished count is read first, so the month's count can be checked not to be
        // below it.
        int today = Integer.parseInt(text(main, R.id.main_finish_form));
        click(main, R.id.now_data_change);
        waitFor(() -> s(R.string.now_month).equals(text(main, R.id.now_data_current)));
        assertTrue(Integer.parseInt(text(main, R.id.main_finish_form)) >= today);
        click(main, R.id.now_data_change);
        waitFor(() -> s(R.string.now_day).equals(text(main, R.id.now_data_current)));
        // Pulling up from the end loads the next page, and a second pull up finds none and shows
        // nomore; pulling down reloads from the first page.
        pull(main, false);
        waitFor(() -> count(main) == 12);
        pull(main, false);
        waitForToast(s(R.string.nomore));
        assertEquals(12, count(main));
        pull(main, true);
        waitFor(() -> count(main) == 10);
    }

    @Test
    public void startKeepsToTheAppointmentWindowAndRunningOrdersComeFirst() throws Exception {
        seed(d -> d.getJSONArray("orders").getJSONObject(1).put("start", -120));
        upToDate();
        MainActivity main = signIn(DRIVER, PASSWORD);
        waitFor(() -> count(main) == 3);
        tapOrder(main, 0, "陈静");
        click(main, R.id.operation);
        assertEquals("当前时间已超过预约时间，请和平台联系", lastToast());
        close(main);
        tapOrder(main, 2, "刘洋");
        click(main, R.id.operation);
        // Backend refuses to start an order whose appointment is more than 30 minutes ahead.
        assertEquals("最多提前半小时开始订单", lastToast());
        close(main);
        tapOrder(main, 1, "王小明");
        click(main, R.id.operation);
        // Declining the confirm leaves the order unstarted; the step after it starts order 1001.
        press(NO);
        step(main);
        op(main, R.string.picked_up);
        // Order 1002, refused earlier, is still at status 1.
        status(1002, 1);
        close(main);
        // Backend's order_list puts running orders (status 2 to 4) before all others, so 1001
        // becomes the first row.
        assertEquals("1001", String.valueOf(((Map) list(main).getItemAtPosition(1)).get("id")));
    }

    @Test
    public void driverWithoutWorkTimeIsPromptedAndKeepsToOneOrderAtATime() throws Exception {
        // The tenth seeded order, 1009, is moved to start ten minutes from now.
        seed(d -> d.getJSONArray("orders").getJSONObject(8).put("start", 10));
        upToDate();
        MainActivity main = signIn("13800000002", PASSWORD);
        // A driver without a work time is met by a dialog asking him to set one; confirming opens
        // SettingWorkAct in its "worktime" style.
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(s(R.string.set_wortime)));
        press(OK);
        assertEquals("worktime", next(SettingWorkAct.class).getIntent().getStringExtra("style"));
        waitFor(() -> text(main, R.id.already_connected_name).equals("孙悦"));
        op(main, R.string.picked_up);
        String call = Manifest.permission.CALL_PHONE;
        // The call permission is denied first, so tapping call and confirming must ask for it.
        shadowOf(app).denyPermissions(call);
        click(main, R.id.already_connected_call);
        press(OK);
        assertEquals(call, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(call);
        // The test hands the result back itself, with the request code 10001 and grant result 0
        // (PERMISSION_GRANTED), after which the app dials the passenger.
        main.onRequestPermissionsResult(10001, new String[]{call}, new int[]{0});
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13900000021", dial.getDataString());
        close(main);
        tapOrder(main, 1, "马超");
        step(main);
        // A second order cannot be started while 1008 is running, and Backend leaves 1009 at
        // status 1.
        waitForToast(s(R.string.has_running));
        status(1009, 1);
    }

    @Test
    public void pickUpArriveAndTheFeeCaps() throws Exception {
        // Order 1009 is set to 0, cancelled, so only driver 2's running order is in play.
        seed(d -> d.getJSONArray("orders").getJSONObject(8).put("status", 0));
        upToDate();
        MainActivity main = driver2();
        click(main, R.id.operation);
        // Without a GPS fix the operation is refused with positionfail.
        assertEquals(s(R.string.positionfail), lastToast());
        fix(22.70, 114.05);
        Backend.setMaintenance(true);  // the track before the pick-up is lost on the way
        step(main);
        // The pick-up request itself gets HTTP 503, so the app shows required_toast and the step
        // is tried again.
        waitForToast(s(R.string.required_toast));
        Backend.setMaintenance(false);
        step(main);
        op(main, R.string.arrive_destination);
        step(main);
        // No earlier pick-up time has been written yet, so arrival is refused as too short.
        assertEquals("行驶时间太短，请稍后再试！", lastToast());
        rodeAMinute(main);
        step(main);
        waitFor(() -> main.findViewById(R.id.order_finish).isShown());
        double total = Double.parseDouble(text(main, R.id.order_finish_total));
        Dialog dialog = ShadowDialog.getLatestDialog();
        fee(main, 0);
        // The base-fare line cannot be edited: tapping it opens no new dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        // The parking line takes amounts in pairs: an empty amount and "0.0" are refused with
        // check_price, 501 is refused as over the 500 cap, and 500 is accepted and closes the
        // dialog.
        fee(main, 1, "", s(R.string.check_price), "0.0", s(R.string.check_price), "501", "停车费最高500", "500", null);
        assertEquals(total + 500, Double.parseDouble(text(main, R.id.order_finish_total)), 0.01);
        // The road-toll line is capped at 1000; both caps add to the total.
        fee(main, 2, "1001", "过路费最高1000", "1000", null);
        assertEquals(total + 1500, Double.parseDouble(text(main, R.id.order_finish_total)), 0.01);
        click(main, R.id.operation);
        waitFor(() -> main.findViewById(R.id.empty_page) != null);
        // Once driver 2's order is paid, the screen shows its empty page.
        assertTrue(main.findViewById(R.id.empty_page).isShown());
        status(1008, 5);
    }

    @Test
    public void cancelFromThePanelReloadsTheWorkScreen() throws Exception {
        MainActivity main = signIn(DRIVER, PASSWORD);
        waitFor(() -> count(main) == 3);
        tapOrder(main, 0, "王小明");
        click(main, R.id.stoop_up);
        OrderCancelAct cancel = next(OrderCancelAct.class);
        // Order 1001 is charged on cancelling, so the screen shows data.json's cancel score and
        // fee; Backend then sets the status to 0.
        waitFor(() -> text(cancel, R.id.order_cancel_score).equals("2"));
        assertEquals("10.00", text(cancel, R.id.order_cancel_money));
        click(cancel, R.id.order_cancel_btn);
        press(R.id.alert_positive);
        waitFor(() -> cancel.isFinishing() && count(main) == 2);
        status(1001, 0);
        // one cancelled from elsewhere meanwhile: the server's refusal shows and the screen stays
        tapOrder(main, 0, "陈静");
        click(main, R.id.stoop_up);
        OrderCancelAct late = next(OrderCancelAct.class);
        // Cancelling 1002 straight through Backend sets it to 0, so the app's own cancel gets
        // "当前订单不能取消" and the cancel screen stays open.
        post("driver/save/order_cancel", "driver_id=" + Backend.driverId(DRIVER) + "&order_id=1002");
        click(late, R.id.order_cancel_btn);
        press(R.id.alert_positive);
        waitForToast("当前订单不能取消");
        assertFalse(late.isFinishing());
    }

    @Test
    public void mapGuidesToThePickUpThenTheDestinationAloud() throws Exception {
        MainActivity main = driver2();
        fix(22.70, 114.05);
        click(main, R.id.already_connected_map);
        GPSNaviActivity navi = next(GPSNaviActivity.class);
        // Before the pick-up (status 2) navigation leads to the departure, whose latitude comes in
        // the intent as text.
        assertEquals("2", navi.getIntent().getStringExtra("status"));
        assertEquals("22.7108", navi.getIntent().getStringExtra("dep_latitude"));
        assertEquals(s(R.string.navi_to_departure), text(navi, R.id.title));
        assertEquals(app.getString(R.string.navi_end, "观澜园区C区"), text(navi, R.id.navi_end));
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test reports the speech engine as ready itself; after that each fix makes the screen
        // speak its current guidance text.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        fix(22.69, 114.04);
        assertEquals(text(navi, R.id.navi_text), shadowOf(speech).getLastSpokenText());
        navi.onBackPressed();
        // Leaving navigation and picking up the passenger switches the map to lead to the
        // destination.
        step(main);
        op(main, R.string.arrive_destination);
        click(main, R.id.already_connected_map);
        navi = next(GPSNaviActivity.class);
        assertEquals(s(R.string.navi_to_destination), text(navi, R.id.title));
        assertEquals(app.getString(R.string.navi_end, "深圳北站"), text(navi, R.id.navi_end));
    }

    @Test
    public void mapNeedsAFixGpsAndCoordinates() throws Exception {
        seed(d -> {
            JSONArray o = d.getJSONArray("orders");
            // Zero latitudes are written into order 1008's destination and order 1009's departure,
            // giving one order with no usable destination and one with no usable departure.
            o.getJSONObject(7).getJSONArray("to").put(1, 0);
            o.getJSONObject(8).getJSONArray("from").put(1, 0);
        });
        upToDate();
        MainActivity main = driver2();
        click(main, R.id.already_connected_map);
        assertEquals(s(R.string.positionfail), lastToast());
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(main, R.id.already_connected_map);
        assertEquals(s(R.string.gps_not_open), lastToast());
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(22.70, 114.05);
        step(main);
        op(main, R.string.arrive_destination);
        click(main, R.id.already_connected_map);
        // After the pick-up the destination is the target, and its zero coordinate gives
        // no_map_error.
        assertEquals(s(R.string.no_map_error), lastToast());
        close(main);
        tapOrder(main, 1, "马超");
        click(main, R.id.already_connected_map);
        assertEquals(s(R.string.map_error), lastToast());
        // None of the refused taps started the navigation screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Before
    public void upToDate() {
        // Tests that seed call this again after seeding, because Backend.load sets latestVersion
        // back to the number in data.json.
        Backend.setLatestVersion("1.0");  // no update dialog (J12) over these
    }

    /** The driver without work time, past the prompt, on his running order 1008 (status 2). */
    private MainActivity driver2() {
        MainActivity main = signIn("13800000002", PASSWORD);
        // NO declines the work-time prompt, which stays on the work screen.
        press(NO);
        op(main, R.string.picked_up);
        return main;
    }

    private void status(int order, int status) {
        waitFor(() -> Backend.orderStatus(order) == status);
    }

    private void op(Activity main, int label) {
        waitFor(() -> s(label).equals(text(main, R.id.operation)));
    }

    private ListView list(Activity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.main_form_list)).getRefreshableView();
    }

    /** Orders listed (less the pull header and footer). */
    private int count(Activity main) {
        // Gives -1 while the list has no adapter yet; 2 is subtracted for the pull header and
        // footer rows.
        return list(main).getAdapter() == null ? -1 : list(main).getAdapter().getCount() - 2;
    }

    /** Taps an order (scrolled into view) and waits for its passenger in the panel. */
    private void tapOrder(Activity main, int index, String passenger) {
        ListView list = list(main);
        // Adapter positions include the header, so order index 0 is position 1.
        int position = index + list.getHeaderViewsCount();
        // The list is scrolled 50 px at a time, at most 50 times, until the row is visible before
        // the last one; performItemClick needs its child view.
        for (int i = 0; i < 50 && position >= list.getLastVisiblePosition(); i++) {
            list.scrollListBy(50);
        }
        // The child view is looked up relative to the first visible position.
        assertTrue(list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0));
        waitFor(() -> text(main, R.id.already_connected_name).equals(passenger));
    }

    /** Closes the panel; waits for the list that it reloads (rows of its own). */
    private void close(Activity main) {
        Object first = list(main).getItemAtPosition(1);
        click(main, R.id.close);
        // A reload brings new row objects, so a change of identity at position 1 means the list
        // has been reloaded.
        waitFor(() -> list(main).getItemAtPosition(1) != first);
        assertTrue(main.findViewById(R.id.main_form_layout).isShown());
    }

    private void step(Activity main) {
        click(main, R.id.operation);
        press(OK);
    }

    /** The pick-up time (real time, in a file) that the arrive rule reads, set 61 s back. */
    private void rodeAMinute(Activity main) {
        // The value is milliseconds since the epoch, 61000 ms back, so more than a minute has been
        // ridden.
        FileHelper.saveDataToFile(main, String.valueOf(System.currentTimeMillis() - 61000), "timeDifference.xml");
    }

    /** Taps a fee after the 2 s (real time) tap guard; confirms each amount: its toast, or null (closed). */
    private void fee(Activity main, int index, String... steps) {
        long start = System.currentTimeMillis();
        // This waits out in real time the 2 s the fee list ignores taps after it is shown.
        waitFor(() -> System.currentTimeMillis() - start > 2000);
        ListView fees = main.findViewById(R.id.order_finish_list);
        assertTrue(fees.performItemClick(fees.getChildAt(index), index, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // steps come in pairs of amount and expected result, e.g. "501" then "停车费最高500"; a null
        // result means the amount is accepted and the dialog must close.
        for (int i = 0; i < steps.length; i += 2) {
            assertTrue(dialog.isShowing());
            ((EditText) dialog.findViewById(R.id.alert_tip)).setText(steps[i]);
            dialog.findViewById(R.id.alert_positive).performClick();
            if (steps[i + 1] == null) {
                assertFalse(dialog.isShowing());
            } else {
                assertEquals(steps[i + 1], lastToast());
            }
        }
    }

    /** Scrolls to the top (down) or end, drags past the loading view and lets go. */
    private void pull(Activity main, boolean down) {
        // way is 1 for a pull down from the top and -1 for a pull up from the end.
        int way = down ? 1 : -1;
        for (int i = 0; i < 30; i++) {
            // Thirty scrolls of 100 px in the opposite direction reach the end the pull starts
            // from.
            list(main).scrollListBy(-100 * way);
        }
        PullToRefreshListView view = main.findViewById(R.id.main_form_list);
        // The drag starts 10 px inside the top or bottom edge.
        int from = down ? 10 : view.getHeight() - 10;
        int[] moves = {0, 30, 60, 600, 600};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 5; i++) {
            // The actions run down (0), move (2) three times, then up (1). The drag goes 600 px in
            // the pull's direction, far past the loading view; for a pull up y falls from
            // height-10 to height-610.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? 0 : i == 4 ? 1 : 2, 50, from + moves[i] * way, 0));
        }
    }
}
