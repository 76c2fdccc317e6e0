/*
 * Runs the driver sign-in screen. It resolves a push registration token, validates the phone and
 * password the user typed, and sends the login request with the device serial and that token.
 * Before logging in, it uploads any offline run-status file kept under the stored user id, and the
 * login goes ahead whether that upload succeeds or fails. The activity is its own callback for the
 * login reply: it stores the returned profile in preferences and routes to the main screen, the
 * registration upload screen or a device verification screen, depending on the response. After a
 * successful or incomplete-registration login it also posts a login-time record.
 */
package activity.user;

import activity.MainActivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import tool.AsyncUtils;
import tool.MyAlertDialog;
import tool.PrefUtils;
import tool.ViewTools;

import util.FileHelper;

public class LoginAct extends BaseActivity implements View.OnClickListener,
        AsyncUtils.AsyncCallback {
    /**
     * Filled from the input fields by login() and read again by the asynchronous callbacks,
     * including the device-lock dialog, so they hold the values of the most recent attempt.
     */
    private String phone, password;
    private MyAlertDialog dialog;

    /**
     * Push registration token sent with the login; it starts empty, is filled in onCreate() and is
     * retried in login() if still empty.
     */
    private String deviceToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_login);
        // A token cached in preferences wins; otherwise the JPush registration ID is used and
        // cached only when non-empty, so an empty ID leaves the cache unset and login() tries
        // again later.
        if (!PrefUtils.getString(this, "token").equals("")) {
            deviceToken = PrefUtils.getString(this, "token");
        } else {
            deviceToken = JPushInterface.getRegistrationID(this);
            if (!deviceToken
                    .equals("")) {
                PrefUtils.setString(this, "token", deviceToken);
            }

        }

        initView();
    }

    private void initView() {
        setTitle(getResources(R.string.sign_in));
        ViewTools.setButtonListener(this, R.id.login, this);
        ViewTools.setButtonListener(this, R.id.register, this);
        ViewTools.setTextViewListener(this, R.id.forget, this);

        // Prefills the phone field with the account phone saved by a previous successful login.
        String mob = PrefUtils.getAccount(this, "phone");
        if (!TextUtils.isEmpty(mob)) {
            ViewTools.setStringToEditText(this, R.id.phone, mob);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // JPush is initialised on each login tap, before login() reads or refreshes the
                // registration ID.
                JPushInterface.init(this);
                login();
                break;
            case R.id.forget:

                // The typed phone is passed on so the password recovery screen starts prefilled;
                // this screen finishes afterwards.
                phone = ViewTools.getStringFromEdittext(this, R.id.phone);
                if (phone.isEmpty()) {
                    phone = "";
                }
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                startNewAct(ForgetPwdAct.class, bundle);
                finish();
                break;

            case R.id.register:
                startNewAct(RegisterOneAct.class);
                finish();

                break;

        }
    }

    /**
     * Validates in a fixed order (token, phone, password length) and toasts only the first
     * failure; a request is sent only when all three checks pass.
     */
    private void login() {
        // Retries the registration ID if none was obtained at startup and stores the result even
        // when it is still empty, in which case the check below stops the login.
        if (deviceToken == null || deviceToken.equals("")) {
            deviceToken = JPushInterface.getRegistrationID(this);
            PrefUtils.setString(this, "token", deviceToken);
        }
        phone = ViewTools.getStringFromEdittext(this, R.id.phone);
        password = ViewTools.getStringFromEdittext(this, R.id.password);
        // The password is written to preferences before validation, so even a rejected entry
        // replaces the stored value.
        PrefUtils.setString(this, "password", password);
        if (deviceToken.equals("")) {
            ShowToast(getResources(R.string.token_err));
        } else if (phone.isEmpty()) {
            ShowToast(getResources(R.string.phone_error));
        } else if (password.length() < 6 || password.length() > 16) {
            ShowToast(getResources(R.string.password_error));
        } else {
            /***若本地还存在离线数据，先上传离线数据，再登陆***/
            if (PrefUtils.getUserId(LoginAct.this) != null && !PrefUtils.getUserId(LoginAct.this).equals("") && FileHelper.isFileExist(PrefUtils.getUserId(LoginAct.this) + ".txt")) {
                String this_content = FileHelper.loadDataFromFile(getApplicationContext(), PrefUtils.getUserId(LoginAct.this) + ".txt");
                Log.i("MyApplication", "LoginAct:clear:是:" + this_content);
                // Uploads first and logs in from inside the callback, so the login request goes
                // out only after the upload has answered.
                RequestAll.saveRunStatus(this, this_content,
                        new AsyncUtils.AsyncCallback() {
                            @Override
                            public void success(int requestCode, JSONObject response) {
                                try {
                                    // The file is deleted only when the server reports a true
                                    // code; a false code or a parse error keeps it for a later
                                    // attempt, and login continues in every case.
                                    if (response.getBoolean("code")) {
                                        if (FileHelper.isFileExist(PrefUtils.getUserId(LoginAct.this) + ".txt")) {
                                            FileHelper.delFile(PrefUtils.getUserId(LoginAct.this) + ".txt");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                //登陆；未上传成功的离线数据留待下次
                                RequestAll.login(LoginAct.this, LoginAct.this.phone, LoginAct.this.password, Build.SERIAL, LoginAct.this.deviceToken, true, LoginAct.this);
                            }

                            @Override
                            public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                // A failed upload still proceeds to login with the same arguments
                                // as the success path.
                                RequestAll.login(LoginAct.this, LoginAct.this.phone, LoginAct.this.password, Build.SERIAL, LoginAct.this.deviceToken, true, LoginAct.this);//登陆
                            }
                        });
            } else {
                // No offline file to send, so this logs in directly with this activity as the
                // callback.
                RequestAll.login(this, phone, password, Build.SERIAL, deviceToken, true, this);
            }

        }
    }

    protected void onResume() {
        super.onResume();

        dismissGPSDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press finishes the screen and still hands the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void success(int requestCode, JSONObject response) {
        // Only the login reply is handled; any other request code, such as the run-status upload
        // from updateLoginTime(), falls through the switch with no action.
        switch (requestCode) {
            case RequestAll.LOGIN:// 登录
                try {
                    // A true code means "data" holds the driver profile; worktime, effectday,
                    // status and car_id are saved before the status is inspected, whatever that
                    // status turns out to be.
                    if (response.getBoolean("code")) {
                        final JSONObject info = (JSONObject) response
                                .get("data");
                        try {

                            String driver_id = info
                                    .getString("driver_id");
                           
                            String phone = info.getString("username");
                            PrefUtils.setAccount(this, "phone",
                                    phone);
                            PrefUtils.setString(this, "password",password);
                            PrefUtils.setString(this, "worktime", info
                                    .getString("time"));
                            PrefUtils.setString(this, "effectday", info
                                    .getString("effectday"));

                            PrefUtils.setString(this, "status", info
                                    .getString("status"));
                            PrefUtils.setInt(this, "car_id",
                                    info.getInt("car_id"));
                            // Status 1 completes the login and 8 sends the driver to finish
                            // registration, while 2 and 9 only show the server message; any other
                            // value does nothing and leaves the screen open.
                            switch (info.getInt("status")) {
                                case 1://成功
                                    // userId is saved only on this path, and it also names the
                                    // offline file that login() checks.
                                    PrefUtils.setString(this, "userId",
                                            driver_id);

                                    PrefUtils.setString(this, "userHead",
                                            info.getString("avatar"));
                                    PrefUtils.setString(this, "iswork",
                                            info.getString("is_work"));
                                    PrefUtils.setInt(this, "gender",
                                            info.getInt("sex"));

                                    PrefUtils.setString(this, "first_name",
                                            info.getString("first_name"));

                                    // Records the login time before leaving for the main screen.
                                    updateLoginTime(driver_id);
                                    startNewAct(MainActivity.class);
                                    finish();
                                    break;
                                case 2://审核不通过
                                    ShowToast(response.getString("msg"));

                                    break;
                                case 8://未完成注册用户
                                    ShowToast(response.getString("msg"));
                                    //跳转到个人注册信息
                                    Bundle bundle = new Bundle();
                                    bundle.putString("driver_id", driver_id);
                                    // car_id is read again as a string for the registration
                                    // screen, although it was stored above as an int.
                                    bundle.putString("car_id",
                                            info.getString("car_id"));

                                    updateLoginTime(driver_id);
                                    startNewAct(RegisterUploadAct.class, bundle);
                                    finish();
                                    break;
                                case 9:// 不存在
                                    ShowToast(response.getString("msg"));
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a false code, a "data" value of "device_false" means the account is
                        // bound to another device, and the user is offered SMS verification
                        // instead.
                        if (response.has("data")) {
                            ShowToast(response.get("msg").toString());
                            if (response.getString("data").equals("device_false")) {
                                //设备号不匹配
                                dialog = new MyAlertDialog(this);
                                dialog.setMessage(getResources().getString(R.string.equipment_lock));
                                dialog.setCancelable(false);
                                dialog.setPositiveButton(getResources().getString(R.string.yes), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // Hands phone, password and token to MessageVerify so it
                                        // can repeat the login after the device reset; phone here
                                        // is the field filled by login().
                                        Intent intent = new Intent(LoginAct.this, MessageVerify.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("phone", phone);
                                        bundle.putString("password", password);
                                        bundle.putString("deviceToken", deviceToken);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                dialog.setNegativeButton(getResources().getString(R.string.no), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }

                        } else {
                            ShowToast(response.get("msg").toString());
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Header[] headers,
                     Throwable throwable, JSONObject errorResponse) {
        // Maps the HTTP status to a specific message; any other code, including 0, shows the
        // generic network error.
        if (statusCode == 400) {
            ShowToast(getResources(R.string.error400));
        } else if (statusCode == 401) {
            ShowToast(getResources(R.string.error401));
        } else if (statusCode == 403) {
            ShowToast(getResources(R.string.error403));
        } else if (statusCode == 404) {
            ShowToast(getResources(R.string.error404));
        } else if (statusCode == 408) {
            ShowToast(getResources(R.string.error408));
        } else if (statusCode == 500) {
            ShowToast(getResources(R.string.error500));
        } else if (statusCode == 501) {
            ShowToast(getResources(R.string.error501));
        } else if (statusCode == 503) {
            ShowToast(getResources(R.string.error503));
        } else if (statusCode == 504) {
            ShowToast(getResources(R.string.error504));
        } else {
            ShowToast(getResources(R.string.networkerror));
        }
    }

    /**
     * Saves the login time and posts it as a run-status record tagged with the device id; the
     * other three time fields are sent as "0".
     */
    public void updateLoginTime(String driver_id) {
        String time = String.valueOf(System.currentTimeMillis());
        // Keeps the first 10 digits of the millisecond clock, which is whole seconds:
        // 1234567890123 becomes "1234567890".
        if (time.length() > 10) {
            time = time.substring(0, 10);
        }
        PrefUtils.setString(this, "logintime", time);
        // Gson turns these maps into {"status":[{driverid, address, mobiletype, logintime,
        // backtime, fronttime, signouttime}]}.
        Map itemMap = new HashMap();
        Map allMap = new HashMap();
        List list = new ArrayList();
        itemMap.put("driverid", driver_id);
        itemMap.put("address", getSN());
        itemMap.put("mobiletype", "android");
        itemMap.put("logintime", time);
        itemMap.put("backtime", "0");
        itemMap.put("fronttime", "0");
        itemMap.put("signouttime", "0");
        list.add(itemMap);
        allMap.put("status", list);
        Gson gson = new Gson();
        String all = gson.toJson(allMap);
        Log.i("MyApplication", "LoginAct:updateLoginTime:是:" + all);
        // This activity is the callback here too: success() ignores this request code, but fail()
        // toasts an error for it as it does for a login.
        RequestAll.saveRunStatus(this, all, this);
    }


    @Override
    public String getSN() {
        // Looks up the ANDROID_ID key through Settings.System; updateLoginTime() sends the result
        // as the address field.
        String serialNumber = Settings.System.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return serialNumber;


    }

}
