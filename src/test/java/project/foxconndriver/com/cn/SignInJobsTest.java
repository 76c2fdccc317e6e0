/*
 * Drives launch, sign-in, device re-verification and password reset against the test backend.
 * Tests assert on the stored preferences, the run-status entries the backend received, the kept
 * run-status file, and toasts. `signOutOffline` leaves the backend stopped with a kept status
 * file, so tests that call it must start the backend themselves. `onAnotherDevice` changes the
 * device serial so the next sign-in hits the device lock. `toastAfter` clears earlier toasts
 * before each click, so an older toast with the same text cannot satisfy the wait.
 */
package project.foxconndriver.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import activity.MainActivity;
import activity.user.ForgetPwdAct;
import activity.user.ForgetPwdNextAct;
import activity.user.LoginAct;
import activity.user.MessageVerify;
import activity.user.RegisterUploadAct;
import activity.usercenter.SettingAct;
import backend.Backend;
import tool.PrefUtils;
import tool.PreferenceUtil;
import util.FileHelper;

/** J1-J4: launch, sign in, device re-verification, password reset. */
public class SignInJobsTest extends AppTestBase {
    /**
     * The backend id of DRIVER; it also names the kept status file, "1.txt".
     */
    private static final String ID = "1";
    private static final String WRONG_CODE = "验证码错误";

    @Test
    public void signInStoresTheDriverAndSendsItsRunStatus() {
        signIn(DRIVER, PASSWORD);
        assertEquals(ID, PrefUtils.getUserId(app));
        assertEquals("1", PrefUtils.getString(app, "status"));
        // Sign-in sends exactly one run-status entry, with the stored login time and a
        // `signouttime` of "0".
        waitFor(() -> Backend.runStatus(ID).size() == 1);
        JSONObject entry = Backend.runStatus(ID).get(0);
        assertEquals(PrefUtils.getString(app, "logintime"), entry.optString("logintime"));
        assertEquals("0", entry.optString("signouttime"));
    }

    @Test
    public void launchSignsAStoredDriverInAgain() {
        signIn(DRIVER, PASSWORD);
        waitFor(() -> Backend.runStatus(ID).size() == 1);
        launch();
        next(MainActivity.class);
        // Relaunching with a stored driver signs in again, which sends a second entry and brings
        // the backend's language in line with the stored one.
        waitFor(() -> Backend.runStatus(ID).size() == 2);
        waitFor(() -> PreferenceUtil.isZh(app).equals(Backend.language(ID)));
    }

    @Test
    public void launchFallsBackToSignInWhenTheStoredSignInFails() {
        signIn(DRIVER, PASSWORD);
        // Only the launch should meet the stopped backend, so the replies to the sign-in are
        // awaited first.
        waitForReplies();  // only the launch's requests meet the stopped backend
        Backend.stop();
        launch();
        waitForToast(s(R.string.networkerror));
        LoginAct login = next(LoginAct.class);
        Backend.start();
        // LoginAct stores what is typed before the backend answers
        type(login, R.id.password, "654321");
        toastAfter(login, R.id.login, "密码错误");
        ShadowToast.reset();
        // The stored wrong password makes the next launch's automatic sign-in fail in the same
        // way, which leads back to LoginAct.
        launch();
        waitForToast("密码错误");
        next(LoginAct.class);
    }

    @Test
    public void launchResendsTheKeptRunStatus() {
        signOutOffline();
        Backend.start();
        launch();
        next(MainActivity.class);
        // At launch the kept entry is sent, and its file is deleted once it has been sent.
        waitFor(() -> !FileHelper.isFileExist(ID + ".txt"));
        assertTrue(Backend.runStatus(ID).stream().anyMatch(e -> !e.optString("signouttime").equals("0")));
    }

    @Test
    public void signInGoesOnWhenTheKeptRunStatusCannotBeSent() {
        signOutOffline();
        launch();
        LoginAct login = next(LoginAct.class);
        type(login, R.id.phone, DRIVER);
        type(login, R.id.password, PASSWORD);
        // Sign-in stops on the network error while the kept status cannot be sent, and the file
        // stays.
        toastAfter(login, R.id.login, s(R.string.networkerror));
        assertTrue(FileHelper.isFileExist(ID + ".txt"));
        Backend.start();
        click(login, R.id.login);
        next(MainActivity.class);
        waitFor(() -> !FileHelper.isFileExist(ID + ".txt"));
    }

    /** Signs out with the backend gone: the run status is kept in a file, and the backend stays down. */
    private void signOutOffline() {
        click(account(signIn(DRIVER, PASSWORD)), R.id.settings);
        SettingAct settings = next(SettingAct.class);
        waitForReplies();  // the sign-in's run status sent before the backend goes
        click(settings, R.id.sign_out);
        // The backend is stopped after the sign-out dialog opens but before it is confirmed, so
        // that only the sign-out request fails.
        Backend.stop();
        press(android.R.id.button2);
        waitFor(() -> FileHelper.isFileExist(ID + ".txt"));
    }

    @Test
    public void signInChecksItsFieldsAndRoutesByStatus() {
        launch();
        LoginAct login = next(LoginAct.class);
        toastAfter(login, R.id.login, s(R.string.phone_error));
        type(login, R.id.phone, DRIVER);
        // Passwords of 5 and 17 characters are both rejected before any request is made.
        for (String password : new String[]{"12345", "12345678901234567"}) {
            type(login, R.id.password, password);
            toastAfter(login, R.id.login, s(R.string.password_error));
        }
        type(login, R.id.password, PASSWORD);
        Backend.stop();
        toastAfter(login, R.id.login, s(R.string.networkerror));
        Backend.start();
        // While the backend reports maintenance, sign-in shows the 503 message.
        Backend.setMaintenance(true);
        toastAfter(login, R.id.login, s(R.string.error503));
        Backend.setMaintenance(false);
        type(login, R.id.phone, "13800000003");
        toastAfter(login, R.id.login, "审核未通过，请联系客服");
        type(login, R.id.phone, "13800000099");
        toastAfter(login, R.id.login, "用户不存在");
        // Refused, unreviewed or unknown phones start no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        // This phone's status sends the driver to the upload screen, passing the backend's driver
        // id and the stored car id.
        type(login, R.id.phone, "13800000004");
        click(login, R.id.login);
        RegisterUploadAct upload = next(RegisterUploadAct.class);
        assertEquals(Backend.driverId("13800000004"), upload.getIntent().getStringExtra("driver_id"));
        assertEquals(String.valueOf(PrefUtils.getInt(app, "car_id")), upload.getIntent().getStringExtra("car_id"));
    }

    @Test
    public void anotherDeviceIsVerifiedBySmsAndSignsIn() {
        MessageVerify verify = onAnotherDevice();
        waitForToast("验证码已发送");
        type(verify, R.id.code, Backend.lastSmsCode(DRIVER, 6));
        click(verify, R.id.done);
        next(MainActivity.class);
    }

    @Test
    public void aForgottenPasswordIsResetBySms() {
        launch();
        LoginAct login = next(LoginAct.class);
        type(login, R.id.phone, DRIVER);
        click(login, R.id.forget);
        ForgetPwdAct forget = next(ForgetPwdAct.class);
        waitForToast("验证码已发送");
        assertFalse(forget.findViewById(R.id.get_code).isEnabled());
        assertTrue(text(forget, R.id.get_code).matches("\\d+秒后重发"));
        // Advancing the main looper by 60 seconds runs the resend countdown out and enables the
        // button again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(forget.findViewById(R.id.get_code).isEnabled());
        type(forget, R.id.code, Backend.lastSmsCode(DRIVER, 4));
        click(forget, R.id.next);
        ForgetPwdNextAct reset = next(ForgetPwdNextAct.class);
        type(reset, R.id.password, "654321");
        type(reset, R.id.password_again, "654321");
        click(reset, R.id.done);
        login = next(LoginAct.class);
        type(login, R.id.phone, DRIVER);
        type(login, R.id.password, PASSWORD);
        toastAfter(login, R.id.login, "密码错误");
        type(login, R.id.password, "654321");
        click(login, R.id.login);
        next(MainActivity.class);
    }

    @Test
    public void codeScreensRejectEmptyAndWrongInput() {
        MessageVerify verify = onAnotherDevice();
        waitForToast("验证码已发送");
        toastAfter(verify, R.id.done, s(R.string.code_error));
        // Appending "0" makes the code wrong while keeping it non-empty.
        type(verify, R.id.code, Backend.lastSmsCode(DRIVER, 6) + "0");
        toastAfter(verify, R.id.done, WRONG_CODE);
        click(verify, R.id.back);
        LoginAct login = next(LoginAct.class);
        click(login, R.id.forget);
        ForgetPwdAct forget = next(ForgetPwdAct.class);
        waitForToast("验证码已发送");
        toastAfter(forget, R.id.next, "验证码不能为空");
        type(forget, R.id.code, Backend.lastSmsCode(DRIVER, 4) + "0");
        toastAfter(forget, R.id.next, WRONG_CODE);
        type(forget, R.id.code, Backend.lastSmsCode(DRIVER, 4));
        click(forget, R.id.next);
        ForgetPwdNextAct reset = next(ForgetPwdNextAct.class);
        // Pairs and toasts line up by index: too short, too long, and two entries that don't
        // match.
        String[][] pairs = {{"12345", "12345"}, {"12345678901234567", "12345678901234567"}, {"654321", "654322"}};
        int[] toasts = {R.string.password_error, R.string.password_error, R.string.password_again_error};
        for (int i = 0; i < pairs.length; i++) {
            type(reset, R.id.password, pairs[i][0]);
            type(reset, R.id.password_again, pairs[i][1]);
            toastAfter(reset, R.id.done, s(toasts[i]));
        }
    }

    /** Signs in on this device, then, on another one, tries again and says yes to the device-lock dialog. */
    private MessageVerify onAnotherDevice() {
        signIn(DRIVER, PASSWORD);
        // A new serial makes the app see a different device from the one it signed in on.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "another-phone");
        launch();
        LoginAct login = next(LoginAct.class);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.login);
        waitFor(() -> lockDialog() != null);
        assertTrue(lockDialog().findViewById(R.id.alert_positive).performClick());
        return next(MessageVerify.class);
    }

    /**
     * Returns the showing dialog whose message is the device-lock text, or null while there is
     * none.
     */
    private Dialog lockDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.alert_message);
            if (dialog.isShowing() && message != null
                    && message.getText().toString().equals(s(R.string.equipment_lock))) {
                return dialog;
            }
        }
        return null;
    }

    private void toastAfter(Activity activity, int button, String text) {
        // Clearing toasts first means only the toast from this click can satisfy the wait.
        ShadowToast.reset();
        click(activity, button);
        waitForToast(text);
    }
}
