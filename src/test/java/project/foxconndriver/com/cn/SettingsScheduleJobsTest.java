/*
 * Drives the settings and weekly schedule screens through a simulated app against the test
 * backend, asserting on both the UI and what the backend and preferences recorded. Each test signs
 * a driver in, opens a screen from the account page, acts, and waits for toasts, dialogs or list
 * reloads. The schedule tests share the `list` field: `schedule` sets it, and `row`, `confirmed`
 * and `appointmentDay` read it. So `schedule` must run before any of those helpers. `line` reads
 * the day timeline's private range lists by reflection, so assertions can check the drawn hours
 * and not only the text.
 */
package project.foxconndriver.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import activity.MainActivity;
import activity.user.LawaboxAct;
import activity.user.LoginAct;
import activity.usercenter.AboutAct;
import activity.usercenter.AccountAct;
import activity.usercenter.GuideActivity;
import activity.usercenter.OpinionAct;
import activity.usercenter.SettingAct;
import activity.usercenter.SettingWorkAct;
import activity.usercenter.WorkforceManagementAct;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import tool.PrefUtils;
import tool.PreferenceUtil;
import updata.DownAPKService;
import view.CustomGridView;
import view.TranLineView;

public class SettingsScheduleJobsTest extends AppTestBase {
    private MainActivity main;
    private AccountAct account;

    /**
     * Signs DRIVER in and opens settings from the account page, keeping the work and account
     * screens in `main` and `account` so tests can check that a language change finishes them.
     */
    private SettingAct settings() {
        click(account = account(main = signIn(DRIVER, PASSWORD)), R.id.settings);
        return next(SettingAct.class);
    }

    /** Chooses a language in the settings' dialog; the reopened settings screen. */
    private SettingAct choose(SettingAct s, int language) {
        // Picking a language reopens the settings screen, so the caller has to carry on with the
        // returned instance rather than `s`.
        click(s, R.id.set_language);
        press(language);
        return next(SettingAct.class);
    }

    private static String dialogText(int id) {
        TextView view = ShadowDialog.getLatestDialog().findViewById(id);
        return view == null ? "" : view.getText().toString();  // "" while the loading dialog is the latest
    }

    private static void tap(View root, int id) {
        View v = root.findViewById(id);
        // Asserting visibility first keeps the click from passing on a row view that is off
        // screen.
        assertTrue(v.isShown());
        assertTrue(v.performClick());
    }

    // ---- J19 settings ----

    @Test
    public void settingsJob() {
        SettingAct s = settings();
        assertEquals("版本：1.0", text(s, R.id.set_version));
        SettingAct again = choose(s, R.id.select_english);
        // The language is checked in three places: on the backend for driver "1", in the stored
        // preferences, and in the reopened screen's locale.
        assertEquals("english", Backend.language("1"));
        assertEquals("true", PreferenceUtil.getString("en_FR", ""));
        assertEquals("en", PreferenceUtil.getString("language", ""));
        assertEquals("en", again.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Language", text(again, R.id.set_language));
        // Changing the language finishes the old settings, account and work screens; only the
        // reopened settings remain.
        assertTrue(s.isFinishing() && account.isFinishing() && main.isFinishing());
        click(again, R.id.sign_out);
        press(android.R.id.button2);
        LoginAct login = next(LoginAct.class);
        List<JSONObject> runs = Backend.runStatus("1");
        // The sign-out adds a run status whose `signouttime` is filled in, where a sign-in records
        // "0".
        assertFalse(runs.get(runs.size() - 1).optString("signouttime").equals("0"));
        assertEquals("", PrefUtils.getUserId(app));
        assertEquals(DRIVER, text(login, R.id.phone));
        RuntimeEnvironment.setQualifiers("zh-rCN"); // started again, in the phone's language: the choice holds
        launch();
        assertEquals("Password (6-16 characters)", ((TextView) next(LoginAct.class).findViewById(R.id.password)).getHint());
    }

    @Test
    public void languageChoicesAndBackToTheWorkScreen() {
        SettingAct s = settings();
        s = choose(s, R.id.select_taiwan);
        assertEquals("traditional_chinese", Backend.language("1"));
        assertEquals("TW", PreferenceUtil.getString("language", ""));
        assertEquals(Locale.TRADITIONAL_CHINESE, s.getResources().getConfiguration().locale);
        assertEquals("語言設定", text(s, R.id.set_language));
        s = choose(s, R.id.select_chinese);
        assertEquals("simplified_chinese", Backend.language("1"));
        assertEquals("zh", PreferenceUtil.getString("language", ""));
        assertEquals(Locale.SIMPLIFIED_CHINESE, s.getResources().getConfiguration().locale);
        // the reopened screen's back returns to a new work screen, the old one having closed
        click(s, R.id.back);
        // Back from the reopened settings starts a fresh work screen, because the old one was
        // finished by the language change.
        assertTrue(visibleTexts(next(MainActivity.class).getWindow().getDecorView()).contains("在线时长(小时)"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void helpFeedbackLegalAbout() {
        SettingAct s = settings();
        click(s, R.id.set_drivehelp);
        assertEquals(s(R.string.drive_help), text(next(GuideActivity.class), R.id.title));
        click(s, R.id.set_helpandfankui);
        OpinionAct o = next(OpinionAct.class);
        click(o, R.id.opinion_ok);
        waitForToast(s(R.string.opinionmsg));
        type(o, R.id.opinion_txt, "车内空调很好");
        // The counter shows the 6 characters typed, out of a limit of 500.
        assertEquals("6/500", text(o, R.id.opinion_textsize));
        // The first confirm, with nothing typed, only shows a toast and sends nothing.
        assertTrue(Backend.feedback("1").isEmpty());
        click(o, R.id.opinion_ok);
        waitForToast("提交成功，感谢您的反馈");
        assertEquals(List.of("车内空调很好"), Backend.feedback("1"));
        assertTrue(o.isFinishing());
        click(s, R.id.set_rule);
        LawaboxAct law = next(LawaboxAct.class);
        assertEquals(s(R.string.legal_provisions), text(law, R.id.title));
        waitFor(() -> text(law, R.id.law).startsWith("司机服务协议"));
        click(s, R.id.set_about);
        AboutAct about = next(AboutAct.class);
        waitFor(() -> text(about, R.id.law).startsWith("关于我们"));
        assertFalse(text(about, R.id.law).contains("<"));
    }

    @Test
    public void updateCheck() throws Exception {
        SettingAct s = settings();
        waitFor(() -> "true".equals(PrefUtils.getString(app, "new_version")));  // the work screen's own update dialog
        Dialog work = ShadowDialog.getLatestDialog();
        click(s, R.id.set_updata);
        // The new dialog has to differ from the update dialog the work screen showed on its own,
        // or the wait would pass on that one.
        waitFor(() -> ShadowDialog.getLatestDialog() != work && ShadowDialog.getLatestDialog().isShowing()
                && dialogText(android.R.id.title).equals("版本更新1.1"));
        assertEquals("1.修复若干问题\n2.优化定位\n3.提升行程稳定性", dialogText(android.R.id.message).trim());
        press(android.R.id.button2);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownAPKService.class.getName(), service.getComponent().getClassName());
        // Robolectric records started services without running them, so the download service is
        // built and started by hand with the recorded intent.
        Robolectric.buildService(DownAPKService.class, service).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Once the package is written, the service opens it with an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("stand-in update package 1.1",
                new String(Files.readAllBytes(DownAPKService.apkFile(app).toPath()), "UTF-8"));
        // With the backend's latest version equal to the installed 1.0, the same button only
        // reports that the app is current.
        Backend.setLatestVersion("1.0");
        click(s, R.id.set_updata);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && dialogText(android.R.id.message).equals(s(R.string.latest_version)));
    }

    @Test
    public void signOutOfflineKeepsTheRunStatusAndSendsItWithTheNext() {
        SettingAct s = settings();
        // The kept run status is written to a file named after the driver's id, "1".
        File kept = new File(app.getFilesDir(), "1.txt");
        waitForReplies();  // the sign-in's run status sent before the backend goes
        Backend.stop();
        click(s, R.id.sign_out);
        press(android.R.id.button2);
        // With the backend stopped, sign-out leaves the driver signed in, keeps the status in the
        // file and shows the network error.
        waitFor(kept::exists);
        waitForToast(s(R.string.networkerror));
        Backend.start();
        int sent = Backend.runStatus("1").size();
        click(s, R.id.sign_out);
        press(android.R.id.button2);
        next(LoginAct.class);
        List<JSONObject> runs = Backend.runStatus("1");
        // The second sign-out sends two entries, the kept one and then its own. So the entry at
        // `sent` is the kept one, and the file is deleted once it has been sent.
        assertEquals(sent + 2, runs.size());
        assertFalse(runs.get(sent).optString("signouttime").equals("0"));
        assertFalse(kept.exists());
    }

    // ---- J20 schedule ----

    private ListView list;

    /**
     * Signs `phone` in, opens its schedule and waits until the list has rows. It stores the list
     * in `list` for the other schedule helpers.
     */
    private WorkforceManagementAct schedule(String phone) {
        click(account(signIn(phone, PASSWORD)), R.id.set_arrange);
        WorkforceManagementAct w = next(WorkforceManagementAct.class);
        list = w.findViewById(R.id.arrangement_listview);
        waitFor(() -> list.getChildCount() > 0);
        return w;
    }

    private View row(int i) {
        // The list only has child views for visible rows, so the row is scrolled into view first.
        // Its child index is then made relative to the first visible position. For example,
        // position 5 with first visible 3 is child 2.
        list.setSelection(i);
        waitFor(() -> list.getFirstVisiblePosition() <= i && i <= list.getLastVisiblePosition());
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private SettingWorkAct open(View root, int id) {
        tap(root, id);
        return next(SettingWorkAct.class);
    }

    /** Picks a range in 10-minute slots and confirms. */
    private void pick(SettingWorkAct s, int from, int to) {
        ((Spinner) s.findViewById(R.id.start_spinner)).setSelection(from);
        ((Spinner) s.findViewById(R.id.end_spinner)).setSelection(to);
        // Positions count 10-minute slots, so 48 is 08:00, 108 is 18:00 and 144 is 24:00.
        click(s, R.id.time_confirm);
    }

    /** Confirms on the setting screen, then waits for its toast and the list to reload. */
    private void confirmed(SettingWorkAct s, int button, String msg) {
        // A reload shows up as a new adapter instance, so the current one is kept to compare
        // against.
        ListAdapter before = list.getAdapter();
        // A `button` of 0 means the confirming click was already made by the caller, for example
        // by `pick` or by a tap on a listed leave.
        if (button != 0) {
            click(s, button);
        }
        waitForToast(msg);
        assertTrue(s.isFinishing());
        waitFor(() -> list.getAdapter() != before && list.getChildCount() > 0);
    }

    private static String line(View row, String field) throws Exception {
        Field f = TranLineView.class.getDeclaredField(field);
        f.setAccessible(true);
        String text = "";
        // Each range is a start/end pair of hours, printed as floats. Pairs {8,12} and {13,20}
        // give "8.0-12.0 13.0-20.0", and an empty list gives "".
        for (float[] r : (List<float[]>) f.get(row.findViewById(R.id.work_item_tranlineview))) {
            text += r[0] + "-" + r[1] + " ";
        }
        return text.trim();
    }

    /**
     * True while any shown dialog carries the prompt to set a work time.
     */
    private boolean prompting() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View m = d.findViewById(android.R.id.message);
            if (d.isShowing() && m != null && ((TextView) m).getText().toString().equals(s(R.string.set_wortime))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void scheduleJob() {
        WorkforceManagementAct w = schedule("13800000002");
        assertTrue(prompting());
        // Seven rows, one per day starting today; the first shows today's date and its Chinese
        // weekday name.
        assertEquals(7, list.getCount());
        LocalDate today = LocalDate.now();
        List<String> first = visibleTexts(row(0));
        assertEquals(List.of(today.toString(), today.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.CHINA)), first.subList(0, 2));
        assertFalse(first.contains("08:00-18:00"));
        click(w, R.id.setting1);
        SettingWorkAct s = next(SettingWorkAct.class);
        assertEquals(s(R.string.set_work_time), text(s, R.id.title));
        // Slots 48 to 108 are 08:00 to 18:00, which then appears in every one of the seven rows.
        pick(s, 48, 108);
        confirmed(s, 0, "排班设置成功");
        assertEquals("08:00-18:00", PrefUtils.getString(app, "worktime"));
        for (int i = 0; i < 7; i++) {
            assertTrue(visibleTexts(row(i)).contains("08:00-18:00"));
        }
        // The dialog record is cleared so that only dialogs from the new launch count. With a work
        // time stored, no prompt is shown.
        ShadowDialog.reset();
        launch();
        next(MainActivity.class);
        assertFalse(prompting());
    }

    private int appointmentDay() {
        // Returns the first day whose appointment grid has entries. The loop has no bound, so it
        // assumes such a day exists in the list.
        for (int i = 0; ; i++) {
            if (((CustomGridView) row(i).findViewById(R.id.work_item_appoint_list)).getCount() > 0) {
                return i;
            }
        }
    }

    @Test
    public void timeLineAndRestWithinWorkNeverOverAppointments() throws Exception {
        WorkforceManagementAct w = schedule(DRIVER);
        assertEquals("8.0-20.0", line(row(3), "mServiceRanges"));
        SettingWorkAct s = open(row(3), R.id.work_item_set1);
        assertTrue(text(s, R.id.day_info).endsWith("上班时段： 08:00-20:00\n预约时段：无"));
        // 78 to 72 (13:00 to 12:00) ends before it starts and is rejected.
        pick(s, 78, 72);
        waitForToast(s(R.string.end_after_start));
        // 36 to 54 (06:00 to 09:00) begins before the 08:00 start of work and is rejected.
        pick(s, 36, 54);
        waitForToast(s(R.string.rest_in_work));
        // 72 to 78 is a 12:00 to 13:00 rest, which splits the 08:00-20:00 work into two ranges.
        pick(s, 72, 78);
        confirmed(s, 0, "休息时间设置成功");
        assertTrue(visibleTexts(row(3)).containsAll(List.of("08:00-12:00", "13:00-20:00")));
        assertEquals("8.0-12.0 13.0-20.0", line(row(3), "mServiceRanges"));
        // a work time to midnight: the line and the grid end at 24:00
        click(w, R.id.setting1);
        SettingWorkAct work = next(SettingWorkAct.class);
        // Waits until the end spinner shows the stored 20:00 (120 slots) before picking.
        waitFor(() -> ((Spinner) work.findViewById(R.id.end_spinner)).getSelectedItemPosition() == 120);
        pick(work, 0, 144);
        confirmed(work, 0, "排班设置成功");
        assertTrue(visibleTexts(row(3)).contains("00:00-24:00"));
        assertEquals("0.0-24.0", line(row(3), "mServiceRanges"));
        View day = row(appointmentDay());
        assertFalse(line(day, "mAppointRanges").isEmpty());
        s = open(day, R.id.work_item_set1);
        // A rest covering the whole day overlaps that day's appointments. It is rejected, and the
        // screen stays open.
        pick(s, 0, 144);
        waitForToast(s(R.string.rest_over_appoint));
        assertFalse(s.isFinishing());
    }

    /** The day's canceltime screen with its leaves listed. */
    private SettingWorkAct leaves(int day, int count) {
        // Opens the day's leave screen and waits until its leave list holds `count` entries.
        SettingWorkAct s = open(row(day), R.id.work_item_cancel);
        assertEquals(s(R.string.leave_or_cancel), text(s, R.id.title));
        LinearLayout listed = s.findViewById(R.id.leave_list);
        waitFor(() -> listed.getChildCount() == count);
        return s;
    }

    /**
     * Checks a leave-kind button; not the language `choose`, which takes a SettingAct.
     */
    private static void choose(SettingWorkAct s, int id) {
        CompoundButton kind = s.findViewById(id);
        kind.performClick();
        assertTrue(kind.isChecked());
    }

    @Test
    public void leaveKindsAndRemovingThemOrTheDay() throws Exception {
        schedule(DRIVER);
        SettingWorkAct s = leaves(3, 0);
        choose(s, R.id.leave_statutory);
        confirmed(s, R.id.leave_confirm, "请假成功");
        assertTrue(visibleTexts(row(3)).contains("08:00-20:00"));
        s = leaves(3, 1);
        View leave = ((LinearLayout) s.findViewById(R.id.leave_list)).getChildAt(0);
        assertEquals("法定假 取消请假", ((TextView) leave).getText().toString());
        // Asking for leave again on a day that already has one is refused with a toast.
        click(s, R.id.leave_confirm);
        waitForToast("当天已请假");
        // Tapping the listed leave cancels it, and the screen then closes and the list reloads.
        assertTrue(leave.performClick());
        confirmed(s, 0, "已取消请假");
        s = leaves(3, 0);
        choose(s, R.id.leave_sick);
        confirmed(s, R.id.leave_confirm, "请假成功");
        s = leaves(3, 1);
        assertEquals("伤病假 取消请假", ((TextView) ((LinearLayout) s.findViewById(R.id.leave_list)).getChildAt(0)).getText());
        // Cancelling the day removes its work range from both the timeline and the text. Its leave
        // button no longer handles clicks.
        confirmed(s, R.id.cancel_day, "当天排班已取消");
        View day = row(3);
        assertEquals("", line(day, "mServiceRanges"));
        assertFalse(visibleTexts(day).contains("08:00-20:00"));
        assertFalse(day.findViewById(R.id.work_item_cancel).performClick());
        // A day with appointments lists no leaves and refuses a new one.
        s = leaves(appointmentDay(), 0);
        click(s, R.id.leave_confirm);
        waitForToast("当天有预约订单，不能请假");
    }
}
