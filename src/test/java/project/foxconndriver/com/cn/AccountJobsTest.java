/*
 * Signs a driver in against the test Backend and walks the account centre and its screens: summary
 * and entries, level icons by score, profile edits with camera or gallery avatars, password
 * change, the order list with paging, details, edit and delete, and HTTP error recovery. The
 * helpers read what is shown, such as level cells, order rows and their status texts. They answer
 * camera, gallery and crop requests by writing JPEG files where the intents ask, and bring a
 * screen back through pause and resume. The 2000dp-tall screen lets lists lay out more rows at
 * once, since the helpers only see laid-out children.
 */
package project.foxconndriver.com.cn;

import static project.foxconndriver.com.cn.R.drawable.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.*;
import java.util.*;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.annotation.Config;

import activity.usercenter.*;
import backend.Backend;
import cn.jpush.android.api.JPushInterface;
import tool.PrefUtils;

/** J13-J15: account centre (work screen's title bar), profile, my orders. */
@Config(qualifiers = "+h2000dp")
public class AccountJobsTest extends AppTestBase {
    /**
     * Kept by orders so later steps can open My Orders again from the same account centre.
     */
    private AccountAct account;

    /** Back on a screen as the one above closes. */
    private void back(Activity a) {
        var in = InstrumentationRegistry.getInstrumentation();
        // Runs only onPause and onResume, so work the screen does on resume runs again with
        // nothing closed or delivered.
        in.callActivityOnPause(a);
        in.callActivityOnResume(a);
    }

    private void opens(View v, Class<?> screen) {
        // The view must be shown and its click handled; getNextStartedActivity also removes that
        // intent from the queue, so each check sees its own.
        assertTrue(v.isShown() && v.performClick());
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The level row as shown: 3 gold crown, 2 crown, 1 diamond, 0 star, -1 blank. */
    private List<Integer> levels(Activity a) {
        ViewGroup g = a.findViewById(R.id.account_listview);
        var art = asList(amap_navi_landfront_bb, amap_navi_landfront_aa, amap_navi_landfront_b5, amap_navi_landfront_b1);
        List<Integer> row = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            var cell = g.getChildAt(i).findViewById(R.id.level_imageview);
            // Hidden cells give -1, and a shown cell whose background is none of the four
            // resources would also give -1 through indexOf.
            row.add(cell.isShown() ? art.indexOf(shadowOf(cell.getBackground()).getCreatedFromResId()) : -1);
        }
        return row;
    }

    private File photo(String name, int width, int height) throws Exception {
        // The file is named after the last path segment of the output URI a screen asked for, so
        // the screen finds a picture where it expected one.
        var f = new File(Environment.getExternalStorageDirectory(), name);
        try (var o = new FileOutputStream(f)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return f;
    }

    /** The crop screen writes a 300x300 picture into its output; that picture is the avatar uploaded. */
    private void crop(Activity u) throws Exception {
        var crop = forResult(u);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        photo(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment(), 300, 300);
        shadowOf(u).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitForToast("上传成功");
        // Decoding what the backend received and finding 300x300 shows that the cropped file
        // itself was sent, not the differently sized source photo.
        byte[] bytes = Backend.upload("1", 2);
        var sent = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(asList(300, 300), asList(sent.getWidth(), sent.getHeight()));
    }

    private UserCenterAct profile() {
        var a = account(signIn(DRIVER, PASSWORD));
        waitFor(() -> text(a, R.id.plate_number).equals("粤B12345")); // the profile shows the plate kept from this reply
        click(a, R.id.account);
        var u = next(UserCenterAct.class);
        waitFor(() -> text(u, R.id.first_name).equals("张伟"));
        return u;
    }

    private List<View> rows(Activity m) {
        ListView l = m.findViewById(R.id.list);
        var all = IntStream.range(0, l.getChildCount()).mapToObj(l::getChildAt);
        // Only children with id detail_layout count as rows, which leaves out the header, the
        // footer and any other children.
        return all.filter(v -> v.getId() == R.id.detail_layout).toList();
    }

    private List<String> statuses(Activity m) {
        return rows(m).stream().map(r -> visibleTexts(r).get(1)).toList();
    }

    private MyOrderAct orders(String phone) {
        click(account = account(signIn(phone, PASSWORD)), R.id.orders);
        var m = next(MyOrderAct.class);
        waitFor(() -> !rows(m).isEmpty());
        return m;
    }

    private OrderDetailsAct details(View row) {
        assertTrue(row.performClick());
        var o = next(OrderDetailsAct.class);
        waitFor(() -> !text(o, R.id.departure).isEmpty());
        return o;
    }

    @Test
    public void accountCentreShowsTheDriverAndOpensItsScreens() {
        var main = signIn(DRIVER, PASSWORD);
        var a = account(main);
        waitFor(() -> text(a, R.id.name).equals("张伟"));
        // The first three visible texts of the account block are the name, the plate and the score
        // with its unit.
        assertEquals(asList("张伟", "粤B12345", "3600积分"), visibleTexts(a.findViewById(R.id.account)).subList(0, 3));
        assertEquals("￥ 108.30", text(a, R.id.earings_tv));
        // Seven cells for this score: one level-1 icon, two level-0 icons and four hidden cells.
        assertEquals(asList(1, 0, 0, -1, -1, -1, -1), levels(a));
        waitFor(() -> !PrefUtils.getString(a, "new_version").isEmpty());
        // Once "new_version" is stored, a newly opened account centre shows the update dot, while
        // the message dot stays hidden.
        assertTrue(account(main).findViewById(R.id.dot_img).isShown()); // a newer version
        assertFalse(a.findViewById(R.id.dot).isShown());
        int[] entries = {R.id.account, R.id.orders, R.id.set_arrange, R.id.earnings, R.id.share, R.id.settings};
        var screens = asList(UserCenterAct.class, MyOrderAct.class, WorkforceManagementAct.class, EarningsAct.class,
                ShareAct.class, SettingAct.class);
        // Entry ids and screen classes are paired by index, and each tap must start its screen.
        for (int i = 0; i < 6; i++) {
            opens(a.findViewById(entries[i]), screens.get(i));
        }
        // a notice: a dot until the messages are read
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName()));
        var b = account(main);
        assertTrue(b.findViewById(R.id.dot).isShown());
        click(b, R.id.title_message);
        next(MessageAct.class);
        back(b);
        assertFalse(b.findViewById(R.id.dot).isShown());
        Intent luang = new Intent("luang");  // a closed account centre listens no more
        // Counting receivers for the "luang" action before and after destroying the screen checks
        // that exactly one was unregistered.
        int listening = shadowOf(app).getReceiversForIntent(luang).size();
        controller(b).pause().stop().destroy();
        assertEquals(listening - 1, shadowOf(app).getReceiversForIntent(luang).size());
    }

    @Test
    public void levelIconsFollowTheScore() throws Exception {
        var a = account(signIn(DRIVER, PASSWORD));
        int[] scores = {16000, 124500, 0};
        // Expected rows per score: 16000 gives seven cells with four icons, 124500 gives thirteen
        // cells all shown, and 0 gives no cells at all.
        List<?>[] rows = {asList(2, 1, 0, 0, -1, -1, -1), asList(3, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0), asList()};
        for (int i = 0; i < 3; i++) { // 124500: over a row, not padded; each on the same screen, back on it
            // The score is copied into an effectively final local so the seed lambda may use it,
            // since scores[i] cannot be captured while i changes.
            int score = scores[i];
            seed(d -> {
                var driver = d.getJSONArray("drivers").getJSONObject(0).put("score", score);
                if (score == 0) {
                    driver.remove("car_number"); // and no car on record
                }
            });
            back(a);
            // The score text changes only with the reload, so waiting on it makes the level check
            // see the new data.
            waitFor(() -> text(a, R.id.account_score).equals(score + "积分"));
            assertEquals(rows[i], levels(a));
        }
    }

    @Test
    public void profileJob() throws Exception {
        var u = profile();
        // Visible texts 5 to 13 of the window are the plate, then a label and value each for
        // gender, mobile, vehicle type and leasing company.
        assertEquals(asList("粤B12345", "性别", "先生", "手机号", "13800000001", "车辆类型", "专车", "租赁公司", "深圳鸿运汽车租赁有限公司"),
                visibleTexts(u.getWindow().getDecorView()).subList(5, 14));
        click(u, R.id.gender_rl);
        // Choosing the other gender saves at once with its own toast; the shown value is checked
        // only at the end.
        click(u, R.id.ms);
        waitForToast("修改成功");
        click(u, R.id.photo_rl);
        click(u, R.id.btn_take_photo);
        // The camera photo is 70x90, and the crop that follows must still yield a 300x300 upload.
        var cam = forResult(u);
        photo(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment(), 70, 90);
        shadowOf(u).receiveResult(cam.intent, Activity.RESULT_OK, null);
        crop(u);
        ImageView head = u.findViewById(R.id.photo);
        // The avatar counts as changed once its drawable no longer comes from the placeholder
        // resource.
        waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.head_placeholder);
        click(u, R.id.first_name_rl);
        var c = next(ChangeMyInfoAct.class);
        assertEquals(asList("姓名", "张伟"), visibleTexts(c.getWindow().getDecorView()).subList(0, 2));
        // An empty name is refused with a toast naming the field, and the edit screen stays open
        // until a valid name is saved.
        type(c, R.id.my_info, "");
        click(c, R.id.save);
        assertEquals("姓名 不能为空", lastToast());
        type(c, R.id.my_info, "张三");
        click(c, R.id.save);
        waitFor(c::isFinishing);
        click(u, R.id.mobile_rl);
        var m = next(ChangeMyInfoAct.class);
        assertEquals("13800000001", text(m, R.id.my_info));
        type(m, R.id.my_info, "13800000009");
        click(m, R.id.save);
        waitFor(m::isFinishing);
        back(u);
        // After coming back, the profile shows all three edits. The new number maps to the same
        // driver id, so the phone change edited the driver instead of adding one.
        waitFor(() -> text(u, R.id.first_name).equals("张三"));
        assertEquals("13800000009", text(u, R.id.mobile));
        assertEquals("女士", text(u, R.id.gender));
        assertEquals("1", Backend.driverId("13800000009"));
    }

    @Test
    public void avatarFromTheGalleryOnceThePermissionsAreGiven() throws Exception {
        var u = profile();
        // With the camera denied, tapping the photo row asks for permissions instead of showing
        // the picture choices.
        shadowOf(app).denyPermissions("android.permission.CAMERA");
        click(u, R.id.photo_rl);
        assertFalse(u.findViewById(R.id.photo_layout).isShown());
        var asked = shadowOf(u).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // Granting what was asked and replaying the result with an all-zero array, where each
        // entry is PERMISSION_GRANTED (0), makes the choices usable.
        u.onRequestPermissionsResult(10000, asked, new int[asked.length]);
        click(u, R.id.btn_pick_photo);
        var pick = forResult(u);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        var picked = new Intent().setData(Uri.fromFile(photo("picked.jpg", 120, 100)));
        shadowOf(u).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        crop(u);
        var kept = BitmapFactory.decodeFile(picked.getData().getPath());  // the crop leaves the picked photo as it was
        assertEquals(asList(120, 100), asList(kept.getWidth(), kept.getHeight()));
    }

    @Test
    public void passwordChangeChecksBothPasswordsAndTheOldOne() {
        click(profile(), R.id.change_password);
        var p = next(ChangePasswordAct.class);
        String bad = "密码长度须为6到16位", big = "12345678901234567";
        // Rows are old password, new password, repeat and expected toast. A 5-character old
        // password and a 17-character new one both give the length message, so the 6 to 16 rule
        // covers both fields. A mismatched repeat and a wrong old password each have their own
        // message, and only the last row succeeds and closes the screen.
        String[][] tries = {{"12345", "654321", "654321", bad}, {"123456", "654321", "654329", "两次输入的密码不一致"},
                {"123456", big, big, bad}, {"654321", "654321", "654321", "原密码错误"},
                {"123456", "654321", "654321", "密码修改成功"}};
        for (String[] t : tries) {
            type(p, R.id.old_password, t[0]);
            type(p, R.id.password, t[1]);
            type(p, R.id.password_again, t[2]);
            click(p, R.id.done);
            waitForToast(t[3]);
        }
        assertTrue(p.isFinishing());
        signIn(DRIVER, "654321"); // by hand: the stored old one fails
    }

    @Test
    public void ordersJob() {
        var m = orders(DRIVER);
        assertEquals("龙华园区北门", text(m, R.id.myorder_address)); // 1003, tomorrow
        assertEquals("待出发", text(m, R.id.myorder_status));
        // The first page holds five orders, in this status order.
        assertEquals(asList("待出发", "待出发", "已支付", "已支付", "已取消"), statuses(m));
        var more = m.findViewById(R.id.xlistv_footer_content);
        // The first footer tap adds the one order on page two; the second tap finds nothing, hides
        // the footer and shows the no-more toast.
        assertTrue(more.performClick());
        waitFor(() -> rows(m).size() == 6);
        assertTrue(more.performClick()); // no page after the second
        waitFor(() -> !more.isShown());
        waitForReplies();
        assertEquals(s(R.string.nomore), lastToast());
        var o = details(rows(m).get(1)); // 1001
        // The details open with the status, the passenger's name and the contact button.
        assertEquals(asList("待出发", "王小明", "联系乘客"), visibleTexts(o.findViewById(R.id.scrollView)).subList(0, 3));
        assertEquals("深圳北站", text(o, R.id.destination));
        // The end time is a 10-character date and a 5-character time; the order number is "FX",
        // eight digits and the order id.
        assertTrue(text(o, R.id.date_end).matches("[\\d-]{10} [\\d:]{5}"));
        assertTrue(text(o, R.id.details_ordernumb).matches("订单编号：FX\\d{8}1001"));
        // The amount and pay time stay hidden for an order still waiting to depart.
        assertFalse(o.findViewById(R.id.money_visibi).isShown());
        assertFalse(o.findViewById(R.id.details_paytime).isShown());
        // Confirming the right button marks the passenger absent and closes the details, after
        // which the backend holds status 8 for the order.
        click(o, R.id.right_bt);
        press(R.id.alert_positive);
        waitForToast("已标记乘客未到");
        assertTrue(o.isFinishing());
        assertEquals(8, (int) Backend.orderStatus(1001));
    }

    @Test
    public void orderDetailsFollowTheStatus() throws Exception {
        // Seed rows at index 8 and 3 are edited so the second driver has a booked order and a paid
        // one besides the ongoing one.
        seed(d -> {
            var o = d.getJSONArray("orders");
            o.getJSONObject(8).put("status", 10).put("start", -60); // 1009
            o.getJSONObject(3).put("driver", "13800000002"); // 1004, paid
        });
        var m = orders("13800000002");
        assertEquals(asList("预约", "已支付"), statuses(m));
        // The ongoing order is reached through the list's header view, not through a row.
        var o = details(m.findViewById(R.id.myorder_click)); // 1008
        assertEquals("已接单", text(o, R.id.status));
        click(o, R.id.details_phone);
        press(R.id.alert_positive);
        var call = shadowOf(app).getNextStartedActivity();
        // Calling the passenger asks for confirmation first, then starts ACTION_CALL with a tel:
        // URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000021", call.getDataString());
        var b = details(rows(m).get(0)); // 1009: booked
        // A booked order shows when it is booked to leave, as month-day and hour:minute.
        assertTrue(text(b, R.id.details_payway).matches("乘客预约于 [\\d-]{5} [\\d:]{5}出发"));
        b = details(rows(m).get(1)); // 1004
        assertEquals("33.9", text(b, R.id.details_money));
        assertTrue(b.findViewById(R.id.details_paytime).isShown());
        click(o, R.id.right_bt); // 1008, the ongoing one, a no-show: first in the list, no longer its header
        press(R.id.alert_positive);
        waitFor(o::isFinishing);
        // Stopping and restarting My Orders makes it ask again; the no-show order then appears
        // first as a defaulted row, and the header is gone.
        controller(m).pause().stop().restart().resume();
        waitFor(() -> statuses(m).size() == 3);
        assertEquals(asList("已违约", "预约", "已支付"), statuses(m));
        assertFalse(m.findViewById(R.id.myorder_click).isShown());
    }

    @Test
    public void orderListEditModeAndNoOrders() throws Exception {
        var m = orders(DRIVER);
        assertEquals("编辑", text(m, R.id.right_bt));
        click(m, R.id.right_bt);
        // Edit mode shows selection marks. Each row tap toggles its selection, the button reads
        // delete while one is selected, and no screen opens.
        waitFor(() -> rows(m).get(0).findViewById(R.id.select_img).isShown());
        for (String t : new String[]{"删除", "编辑"}) { // selected, then not
            assertTrue(rows(m).get(0).performClick());
            assertEquals(t, text(m, R.id.right_bt));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        click(m, R.id.right_bt);
        waitFor(() -> !rows(m).get(0).findViewById(R.id.select_img).isShown());
        opens(rows(m).get(0), OrderDetailsAct.class);
        click(m, R.id.right_bt); // two selected and deleted: gone from the list, here and when opened again
        assertTrue(rows(m).get(0).performClick() && rows(m).get(1).performClick());
        click(m, R.id.right_bt);
        // Deleting two of the five shown orders leaves three rows and ends edit mode.
        waitFor(() -> rows(m).size() == 3);
        assertEquals(asList("已支付", "已支付", "已取消"), statuses(m));
        assertEquals("编辑", text(m, R.id.right_bt));
        assertFalse(rows(m).get(0).findViewById(R.id.select_img).isShown());
        click(account, R.id.orders);
        var again = next(MyOrderAct.class);
        waitFor(() -> !rows(again).isEmpty());
        // Reopened, the list holds the four orders left of the six, so the deletion reached the
        // backend.
        assertEquals(asList("已支付", "已支付", "已取消", "已支付"), statuses(again));
        seed(d -> { // none
            // With the first seven seeded orders given to another driver, this driver has none,
            // which brings a toast and an empty page with a reload button.
            for (int i = 0; i < 7; i++) {
                d.getJSONArray("orders").getJSONObject(i).put("driver", "13800000002");
            }
        });
        click(account, R.id.orders);
        var e = next(MyOrderAct.class);
        waitForToast("暂无订单");
        assertEquals(asList("暂无数据", "重新加载"), visibleTexts(e.findViewById(R.id.myorder_loadinglayout)));
    }

    @Test
    public void anHttpErrorShowsTheErrorPageWhoseReloadAsksAgain() {
        account = account(signIn(DRIVER, PASSWORD));
        // Maintenance makes each request fail with the 503 message; after it ends, the error
        // page's reload fetches again, on both My Orders and order details.
        Backend.setMaintenance(true);
        click(account, R.id.orders);
        var m = next(MyOrderAct.class);
        waitForToast(s(R.string.error503));
        Backend.setMaintenance(false);
        click(m, R.id.error_reload_btn);
        waitFor(() -> !rows(m).isEmpty());
        Backend.setMaintenance(true);  // the order's details, likewise
        assertTrue(rows(m).get(0).performClick());
        var o = next(OrderDetailsAct.class);
        waitForToast(s(R.string.error503));
        Backend.setMaintenance(false);
        click(o, R.id.error_reload_btn);
        waitFor(() -> !text(o, R.id.departure).isEmpty());
    }
}
