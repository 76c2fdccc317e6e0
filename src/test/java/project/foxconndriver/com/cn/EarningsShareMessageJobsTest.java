/*
 * Drives a signed-in driver from the work screen into the account centre and through its earnings,
 * withdrawal, share and message screens. The helpers chain screens the same way each time. A click
 * starts a screen, and next() or bringUp(forResult(...)) brings it up. The test then waits for the
 * reply-filled field it needs. A screen opened for result is not linked back to its opener, so the
 * test hands the result over itself with receiveResult, and the opener then reloads. rows() reads
 * what a list shows, and drag() scrolls it with real touch events.
 */
package project.foxconndriver.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import activity.usercenter.AccountAct;
import activity.usercenter.EarningsAct;
import activity.usercenter.MessageAct;
import activity.usercenter.ShareAct;
import activity.usercenter.WithdrawAct;
import backend.Backend;
import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import view.XListV;

/** J16 earnings and withdrawal, J17 share, J18 messages: from the work screen's title bar into AccountAct. */
public class EarningsShareMessageJobsTest extends AppTestBase {
    /**
     * The total is filled from a backend reply, so waiting until all_amount is non-empty means
     * callers read a loaded screen, not the layout's empty text.
     */
    private EarningsAct earnings() {
        click(account(signIn(DRIVER, PASSWORD)), R.id.earnings);
        EarningsAct earnings = next(EarningsAct.class);
        waitFor(() -> !text(earnings, R.id.all_amount).isEmpty());
        return earnings;
    }

    /** Taps withdraw and brings up the screen opened for result, once its fields are filled. */
    private WithdrawAct withdraw(EarningsAct earnings) {
        // forResult also takes the intent off the app's list of started activities, so a later
        // next() can't take this withdrawal screen for a newly opened one.
        click(earnings, R.id.withdraw);
        WithdrawAct withdraw = bringUp(forResult(earnings).intent);
        waitFor(() -> !text(withdraw, R.id.account).isEmpty());
        return withdraw;
    }

    /**
     * Both fields are overwritten on each call, and waitForToast only matches toasts shown since
     * the last one it found, so repeated submits that end in the same message each need a fresh
     * toast.
     */
    private void submit(WithdrawAct withdraw, String amount, String password, String toast) {
        type(withdraw, R.id.amount, amount);
        type(withdraw, R.id.password, password);
        click(withdraw, R.id.confirm);
        waitForToast(toast);
    }

    /** The texts of the rows that the list shows, once laid out. */
    private List<String> rows(ListView list) {
        // getChildCount counts only rows laid out on screen, not the adapter's entries, so the
        // list must finish its layout pass first.
        waitFor(() -> !list.isLayoutRequested());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's shown texts are joined by spaces, for example a type, a time and an
            // amount give the one line that earningsJob's pattern matches.
            rows.add(String.join(" ", visibleTexts(list.getChildAt(i))).trim());
        }
        return rows;
    }

    /** A finger dragging the list by dy pixels and letting go. */
    private static void drag(View list, float dy) {
        // The finger goes down at the centre and moves in 20 steps of dy/20, 20 ms apart. It lifts
        // at 420 ms at y + dy, so dy = -1500 moves it up 75 px per step. A negative dy pulls the
        // list's end up, and a positive one pulls its top down.
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 420, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void earningsJob() {
        EarningsAct earnings = earnings();
        ListView list = earnings.findViewById(R.id.list);
        // The seeded balance.
        assertEquals("108.30", text(earnings, R.id.all_amount));
        List<String> rows = rows(list);
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Each of the three rows is an income row with a minute-precision time and a
            // two-decimal amount.
            assertTrue(rows.get(i), rows.get(i).matches("收入 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d \\d+\\.\\d\\d"));
            // Characters 3 to 19 are the 16-character time after the 3-character type prefix. A
            // strictly greater time means newest first and no two entries in the same minute.
            assertTrue(i == 0 || rows.get(i - 1).substring(3, 19).compareTo(rows.get(i).substring(3, 19)) > 0);
        }
        WithdrawAct withdraw = withdraw(earnings);
        // The amount field starts at the whole balance, and the account is the seeded card.
        assertEquals("108.30", text(withdraw, R.id.amount));
        assertEquals("6222021001000001", text(withdraw, R.id.account));
        submit(withdraw, "20", PASSWORD, "提现申请已提交");
        assertTrue(withdraw.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
        // The result is delivered by hand; the earnings screen reloads on it.
        shadowOf(earnings).receiveResult(withdraw.getIntent(), Activity.RESULT_OK, shadowOf(withdraw).getResultIntent());
        // 108.30 - 20 = 88.30.
        waitFor(() -> text(earnings, R.id.all_amount).equals("88.30"));
        rows = rows(list);
        assertEquals(4, list.getAdapter().getCount());
        // The new expense entry comes first, above the three income rows.
        assertTrue(rows.get(0), rows.get(0).matches("支出 .* 20\\.00"));
        long second = System.currentTimeMillis() / 1000;  // one more a second later, most likely within the same minute: first too
        // The check only passes once the whole second has moved on, so the second withdrawal's
        // time is later than the first's.
        waitFor(() -> System.currentTimeMillis() / 1000 > second);
        withdraw = withdraw(earnings);
        submit(withdraw, "10", PASSWORD, "提现申请已提交");
        shadowOf(earnings).receiveResult(withdraw.getIntent(), Activity.RESULT_OK, shadowOf(withdraw).getResultIntent());
        // 88.30 - 10 = 78.30.
        waitFor(() -> text(earnings, R.id.all_amount).equals("78.30"));
        rows = rows(list);
        // Newest first again, so 10.00 sits above 20.00 even when both fall in the same minute.
        assertTrue(rows.get(0), rows.get(0).matches("支出 .* 10\\.00") && rows.get(1).matches("支出 .* 20\\.00"));
    }

    @Test
    public void withdrawalChecks() {
        WithdrawAct withdraw = withdraw(earnings());
        // Each check is made in turn on one screen: empty amount, then empty password, then wrong
        // password, then 108.31, one cent over the 108.30 balance.
        submit(withdraw, "", PASSWORD, "提现金额 不能为空");
        submit(withdraw, "10", "", "密码 不能为空");
        submit(withdraw, "10", "654321", "密码错误");
        submit(withdraw, "108.31", PASSWORD, "余额不足");
        // No failed check closes the screen or sets a result.
        assertFalse(withdraw.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(withdraw).getResultCode());
    }

    @Test
    public void shareJob() {
        click(account(signIn(DRIVER, PASSWORD)), R.id.share);
        ShareAct share = next(ShareAct.class);
        ImageView qr = share.findViewById(R.id.share_code_img);
        // The test waits until the code image holds a bitmap exactly as wide as the bundled
        // sharecode drawable.
        int width = BitmapFactory.decodeStream(app.getResources().openRawResource(R.drawable.sharecode)).getWidth();
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == width);
        waitForReplies();  // the share text comes in a reply of its own, which shows nothing
        String[] platforms = {"QQ", "Wechat"};
        // The buttons keep their ids, but they open choosers titled QQ and Wechat, in that order.
        int[] buttons = {R.id.facebook, R.id.twitter};
        for (int i = 0; i < 2; i++) {
            click(share, buttons[i]);
            Intent chooser = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(platforms[i], chooser.getStringExtra(Intent.EXTRA_TITLE));
            // The chooser wraps a plain send intent that carries the subject, the invitation text
            // with the driver's link, and an http image uri.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("加入园区车队", send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("园区用车，准时可靠，邀请您成为车队司机。\nhttp://dispatch.example:81/share?driver_id=1",
                    send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(Uri.parse("http://dispatch.example:81/files/share.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void messagesJob() {
        Activity work = signIn(DRIVER, PASSWORD);
        // a notice from the push service marks new messages
        Intent notice = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName());
        // Setting the package limits the broadcast to the app's own receivers.
        app.sendBroadcast(notice);
        // This runs the main looper once so the receiver handles the notice before the account
        // centre opens.
        waitFor(() -> true);
        AccountAct account = account(work);
        assertTrue(account.findViewById(R.id.dot).isShown());
        click(account, R.id.title_message);
        // The account centre is paused as it would be behind the message screen, and its resume at
        // the end is what refreshes the dot.
        controller(account).pause();
        MessageAct messages = next(MessageAct.class);
        XListV list = messages.findViewById(R.id.msg_list);
        // Row 1 holds the first message and the second-to-last row holds the last, so the 2 are
        // the list's header and footer entries around a first page of 5 messages.
        waitFor(() -> list.getAdapter().getCount() == 2 + 5);
        List<String> rows = rows(list);
        // The first message row shows its time, then its text.
        assertTrue(rows.get(1), rows.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d 您有一个新的预约订单，请在出发前半小时内开始行程。"));
        // pulling the end of the list up loads the next page
        drag(list, -1500);
        // The second page adds 2 messages, for 7 in all.
        waitFor(() -> list.getAdapter().getCount() == 2 + 7);
        // at the last page, pulling up again finds no more and hides the footer
        drag(list, -1500);
        waitFor(() -> messages.findViewById(R.id.xlistv_footer_content).getVisibility() == View.GONE);
        rows = rows(list);
        // The footer is the last row, so the oldest message sits just above it.
        assertTrue(rows.get(rows.size() - 2).endsWith("欢迎加入园区车队，祝您工作顺利！"));
        assertEquals(2 + 7, list.getAdapter().getCount());
        // pulling the top down reloads the first page, with the footer back
        drag(list, 3000);
        // Only the first page remains after the reload.
        waitFor(() -> list.getAdapter().getCount() == 2 + 5);
        rows = rows(list);
        assertTrue(rows.toString(), rows.toString().contains("请在出发前半小时内开始行程。"));
        assertEquals(View.VISIBLE, messages.findViewById(R.id.xlistv_footer_content).getVisibility());
        Backend.setMaintenance(true);  // a failed reload lets the header go
        drag(list, 3000);
        // The backend is in maintenance, so the reload fails with the network error toast.
        waitForToast(s(R.string.networkerror));
        Backend.setMaintenance(false);
        assertEquals(View.GONE, messages.findViewById(R.id.xlistv_header_progress).getVisibility());
        click(messages, R.id.back);
        controller(account).resume();
        // After the messages were viewed, the resumed account centre no longer shows the dot.
        assertFalse(account.findViewById(R.id.dot).isShown());
    }
}
