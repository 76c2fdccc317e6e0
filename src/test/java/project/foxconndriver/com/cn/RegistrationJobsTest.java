/*
 * Tests registration as a new driver. The form on RegisterOneAct has picker screens opened for
 * result and an SMS code read back from the backend. RegisterUploadAct then takes five document
 * photos from the gallery or the camera, behind the storage permission. pick() drives a picker and
 * hands its result back by hand. photo() answers the gallery or camera request with a 40x20 JPEG
 * that carries an EXIF orientation, and uploaded() reads the size of the backend's stored copy, so
 * the tests can see whether rotation was applied. form() fills every field with valid values and
 * is shared by two tests.
 */
package project.foxconndriver.com.cn;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import activity.MainActivity;
import activity.user.LawaboxAct;
import activity.user.LeasingCompanyAct;
import activity.user.LoginAct;
import activity.user.RegisterOneAct;
import activity.user.RegisterUploadAct;
import backend.Backend;

/** J5-J6: registration form with its pickers, then the five document photos. */
public class RegistrationJobsTest extends AppTestBase {
    /**
     * The backend has no driver with this number until registration succeeds, as
     * formChecksInTheCodesOrder confirms at its end.
     */
    private static final String NEW = "13900000009";

    private RegisterOneAct registerOne() {
        launch();
        click(next(LoginAct.class), R.id.register);
        return next(RegisterOneAct.class);
    }

    /** Picks rows (then 完成 if shown; no row: back) in the picker behind a field. */
    private void pick(RegisterOneAct r, int field, int... rows) {
        // Each row click toggles or selects a row. In formChecksInTheCodesOrder, rows 0, 1, 0
        // leave only row 1 chosen, because the second click on row 0 clears it.
        click(r, field);
        // forResult takes the picker off the app's list, so next() won't see it later.
        Intent i = forResult(r).intent;
        LeasingCompanyAct p = bringUp(i);
        ListView list = p.findViewById(R.id.company_listview);
        // The rows come from a reply, so the test waits until any are laid out.
        waitFor(() -> list.getChildCount() > 0);
        for (int row : rows) {
            shadowOf(list).performItemClick(row);
        }
        // With 完成 shown, it returns the choice. Otherwise a single row click is left to return on
        // its own. No rows at all presses back, which leaves the field blank, as the test checks.
        if (p.findViewById(R.id.finish).isShown()) {
            click(p, R.id.finish);
        } else if (rows.length == 0) {
            click(p, R.id.back);
        }
        // The picker's code and data go back to the form by hand.
        shadowOf(r).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    private Dialog dialog(String text) {
        // An earlier dialog can still be the latest, so the test waits until the latest one shows
        // the expected text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * This reads the newest toast right after the click, so it only suits checks that toast at
     * once, without a backend reply.
     */
    private String toastOf(Activity a, int id) {
        click(a, id);
        return lastToast();
    }

    private RegisterOneAct form() {
        RegisterOneAct r = registerOne();
        type(r, R.id.phone, NEW);
        click(r, R.id.get_code);
        // The code is typed only after the backend has answered, since that reply sends it.
        waitForToast("验证码已发送");  // the reply, which starts the countdown
        type(r, R.id.code, Backend.lastSmsCode(NEW, 3));
        type(r, R.id.password, "654321");
        type(r, R.id.name, "王五");
        type(r, R.id.car_number, "粤B11111");
        // Rows 2 then 0 of the cost code picker give "YY001,WL003", which
        // registerFromTheSignInScreen finds on screen.
        pick(r, R.id.car_type, 0);
        pick(r, R.id.cost_code_tv, 2, 0);
        pick(r, R.id.leasing_company, 1);
        pick(r, R.id.driver_address1, 1);
        r.findViewById(R.id.agreement).performClick();
        return r;
    }

    /**
     * The picture is wider than it is tall, so a 90° turn shows up as 20x40 in uploaded().
     */
    private static File jpeg(File file, int orientation) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is written into the JPEG once the file exists.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /** Answers the gallery with a content uri, the camera with a JPEG behind its uri. */
    private void photo(RegisterUploadAct u, int slot, boolean camera, int orientation) throws IOException {
        ImageView view = u.findViewById(slot);
        Drawable before = view.getDrawable();
        click(u, slot);
        click(u, camera ? R.id.btn_take_photo : R.id.btn_pick_photo);
        IntentForResult asked = forResult(u);
        assertEquals(camera ? 101 : 100, asked.requestCode);
        Intent data = null;
        if (camera) {
            // The camera writes to the uri that the app chose. The test puts the JPEG under
            // external storage by that uri's last segment, where the app reads it back.
            Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            jpeg(new File(Environment.getExternalStorageDirectory(), out.getLastPathSegment()), orientation);
        } else {
            // Each gallery pick gets its own content uri, backed by the JPEG's stream.
            Uri picked = Uri.parse("content://media/external/images/media/" + slot);
            File file = jpeg(new File(app.getCacheDir(), "picked.jpg"), orientation);
            shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(file));
            data = new Intent().setData(picked);
        }
        shadowOf(u).receiveResult(asked.intent, RESULT_OK, data);
        // A new drawable means the app has shown the photo.
        waitFor(() -> view.getDrawable() != before);
    }

    private static String uploaded(String driverId, int type) {
        byte[] bytes = Backend.upload(driverId, type);
        Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The stored picture's width and height, such as "20x40".
        return b.getWidth() + "x" + b.getHeight();
    }

    /** The system answers while the screen is paused behind its dialog. */
    private void answer(RegisterUploadAct u, int result) {
        // A permission dialog covers the screen, so the screen is paused while the answer arrives
        // on request code 10000, then resumed.
        String[] asked = shadowOf(u).getLastRequestedPermission().requestedPermissions;
        controller(u).pause();
        u.onRequestPermissionsResult(10000, asked, new int[]{result});
        controller(u).resume();
    }

    @Test
    public void registerFromTheSignInScreen() {
        RegisterOneAct r = form();
        // Once a code is sent, the button is disabled for the countdown. After 60 s it is enabled
        // again with its first label.
        assertFalse(r.findViewById(R.id.get_code).isEnabled());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(r.findViewById(R.id.get_code).isEnabled());
        assertEquals("获取验证码", text(r, R.id.get_code));
        // The picked values show on the form, with cost codes joined by a comma.
        assertTrue(visibleTexts(r.getWindow().getDecorView()).containsAll(List.of("专车", "YY001,WL003", "龙华顺达汽车租赁有限公司", "观澜园区停车场")));
        click(r, R.id.foxconn_agreement);
        LawaboxAct law = next(LawaboxAct.class);
        waitFor(() -> text(law, R.id.law).startsWith("司机服务协议"));
        // LawaboxAct stays open while the form carries on.
        click(r, R.id.next);
        RegisterUploadAct u = next(RegisterUploadAct.class);
        assertEquals(Backend.driverId(NEW), u.getIntent().getStringExtra("driver_id"));
        assertFalse(u.getIntent().getStringExtra("car_id").isEmpty());
        // The backend now has the driver at status 8, and passes its id and a car id to the upload
        // screen.
        assertEquals(8, (int) Backend.driverStatus(NEW));
    }

    @Test
    public void uploadTheDocumentsAndSignIn() throws IOException {
        click(form(), R.id.next);
        RegisterUploadAct u = next(RegisterUploadAct.class);
        String id = Backend.driverId(NEW);
        int turned = ExifInterface.ORIENTATION_ROTATE_90;
        photo(u, R.id.id_card, false, turned);
        // A file uri that doesn't exist stands for an unreadable pick.
        click(u, R.id.driver_license);  // a picked file that can't be read: nothing goes up for this slot
        click(u, R.id.btn_pick_photo);
        shadowOf(u).receiveResult(forResult(u).intent, RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.jpg"))));
        waitForReplies();
        // Type 4 belongs to the driver licence slot, as the order of the later checks shows.
        assertNull(Backend.upload(id, 4));
        photo(u, R.id.driver_license, true, turned);
        photo(u, R.id.vehicle_license, false, turned);
        photo(u, R.id.insurance_policy, true, turned);
        photo(u, R.id.qualification, false, turned);
        // The types follow the slot order of the five photo() calls. All five are stored turned
        // upright, so 40x20 becomes 20x40.
        for (int type : new int[]{3, 4, 5, 7, 6}) {
            assertEquals("20x40", uploaded(id, type));
        }
        click(u, R.id.done);
        dialog("资料提交成功，请登录").findViewById(R.id.alert_neutral).performClick();
        LoginAct login = next(LoginAct.class);
        type(login, R.id.phone, NEW);
        type(login, R.id.password, "654321");
        click(login, R.id.login);
        next(MainActivity.class);
        // Once the documents are in, the driver signs in with status 1.
        assertEquals(1, (int) Backend.driverStatus(NEW));
    }

    @Test
    public void formChecksInTheCodesOrder() {
        RegisterOneAct r = registerOne();
        // With no phone, the get-code button fails before any request.
        assertEquals(s(R.string.phone_error), toastOf(r, R.id.get_code));
        type(r, R.id.phone, DRIVER);
        click(r, R.id.get_code);
        // The backend refuses a registered number, and the button stays usable.
        waitForToast("该手机号已注册");
        assertTrue(r.findViewById(R.id.get_code).isEnabled());
        // A number that starts with 2, or that has only 10 digits, fails the phone check.
        for (String phone : new String[]{"23800000009", "1390000000"}) {
            type(r, R.id.phone, phone);
            assertEquals(s(R.string.phone_error), toastOf(r, R.id.next));
        }
        type(r, R.id.phone, NEW);
        assertEquals(s(R.string.code_error), toastOf(r, R.id.next));
        type(r, R.id.code, "000000");
        // Passwords of 5 and 17 characters fail. 16 passes here, and 6 passes in form().
        for (String password : new String[]{"12345", "12345678901234567"}) {
            type(r, R.id.password, password);
            assertEquals(s(R.string.password_error), toastOf(r, R.id.next));
        }
        type(r, R.id.password, "1234567890123456");
        assertEquals(s(R.string.name_error), toastOf(r, R.id.next));
        type(r, R.id.name, "王五");
        assertEquals(s(R.string.car_number_error), toastOf(r, R.id.next));
        type(r, R.id.car_number, "粤B11111");
        assertEquals("车辆类型不能为空", toastOf(r, R.id.next));
        pick(r, R.id.car_type);
        assertEquals("", text(r, R.id.car_type));
        pick(r, R.id.car_type, 0);
        assertEquals("成本中心编码不能为空", toastOf(r, R.id.next));
        pick(r, R.id.cost_code_tv, 0, 1, 0);
        assertEquals("XZ002", text(r, R.id.cost_code_tv));
        // The second car type hides the cost code field, and the check after it is skipped.
        pick(r, R.id.car_type, 1);
        assertFalse(r.findViewById(R.id.cost_code_tv).isShown());
        assertEquals("租赁公司不能为空", toastOf(r, R.id.next));
        pick(r, R.id.leasing_company, 0);
        assertEquals("停车点不能为空", toastOf(r, R.id.next));
        pick(r, R.id.driver_address1, 0);
        assertEquals(s(R.string.please_agree), toastOf(r, R.id.next));
        r.findViewById(R.id.agreement).performClick();
        click(r, R.id.next);
        // The form passes, but the backend rejects the code 000000.
        waitForToast("验证码错误");
        type(r, R.id.phone, DRIVER);
        click(r, R.id.next);
        waitForToast("该手机号已注册");
        // Neither failed submit created the new driver.
        assertNull(Backend.driverId(NEW));
    }

    @Test
    public void documentSlotsAskForStorageAndCheckAllFive() throws IOException {
        launch();
        LoginAct login = next(LoginAct.class);
        type(login, R.id.phone, "13800000004");
        type(login, R.id.password, PASSWORD);
        click(login, R.id.login);
        // This seeded driver's sign-in lands on the upload screen.
        RegisterUploadAct u = next(RegisterUploadAct.class);
        // With no photos, done reports the first slot.
        assertEquals(s(R.string.id_card_error), toastOf(u, R.id.done));
        // denied: the settings dialog once the screen is back
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        click(u, R.id.id_card);
        // The photo panel doesn't open before the system answers.
        assertFalse(u.findViewById(R.id.photo_layout).isShown());
        answer(u, PackageManager.PERMISSION_DENIED);
        // After a denial, the dialog's button opens this app's details in the system settings.
        dialog(s(R.string.read_and_write_permission_denied)).findViewById(R.id.alert_neutral).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getData().getSchemeSpecificPart());
        // asked again after the explanation; granted: the photo panel
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        click(u, R.id.id_card);
        dialog(s(R.string.read_and_write)).findViewById(R.id.alert_neutral).performClick();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        answer(u, PackageManager.PERMISSION_GRANTED);
        assertTrue(u.findViewById(R.id.photo_layout).isShown());
        // A cancelled gallery pick or camera shot sets no photo, and the slot still accepts one
        // afterwards.
        click(u, R.id.btn_pick_photo);
        shadowOf(u).receiveResult(forResult(u).intent, Activity.RESULT_CANCELED, null);
        click(u, R.id.id_card);
        click(u, R.id.btn_take_photo);
        shadowOf(u).receiveResult(forResult(u).intent, Activity.RESULT_CANCELED, null);
        photo(u, R.id.id_card, false, ExifInterface.ORIENTATION_NORMAL);
        // A normal orientation is stored unturned, at 40x20.
        assertEquals("40x20", uploaded(Backend.driverId("13800000004"), 3));
        // With the ID card in, done now reports the driver licence.
        assertEquals(s(R.string.driver_license_error), toastOf(u, R.id.done));
    }
}
