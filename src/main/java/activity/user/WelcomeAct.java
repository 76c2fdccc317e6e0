/*
 * Acts as the start-up screen: it sends the language setting to the server, asks for runtime
 * permissions, and after a three-second delay either signs the driver back in or opens the sign-in
 * page. The driver_id and status fields are read from prefs in onCreate and checked later by the
 * delayed runnable in time(). A non-empty id with status "1" counts as a saved session. The LOGIN
 * reply arrives in success, which stores the profile in prefs and picks the next page from the
 * returned status.
 */
package activity.user;

import activity.MainActivity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.LinearLayout;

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
import tool.PrefUtils;
import tool.PreferenceUtil;
import tool.RequestPost;

import util.FileHelper;

public class WelcomeAct extends BaseActivity implements AsyncUtils.AsyncCallback {
    /**
     * Both are loaded from prefs in onCreate and read only inside the delayed runnable, so they
     * are set before it runs.
     */
    private String driver_id, status;
    /**
     * Makes the LOGIN failure path show its toast and open the sign-in page at most once, even if
     * fail is called again.
     */
    private boolean networkErrorHandled = false;// 请求网络结果
    private LinearLayout layout;//布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcome);
        // When this page is not the root of its task, the app already has a screen below it, so
        // this page closes and none of the start-up work runs.
        if (!isTaskRoot()) {
            finish();
        } else {
            // Must be assigned before openPermission, because time() posts its runnable on this
            // view and can be called from there.
            layout = (LinearLayout) findViewById(R.id.layout);
            openPermission();
            setLanguage();
            // These are read after openPermission returns, but time() only uses them 3 seconds
            // later on the main thread, so they are set by then.
            driver_id = PrefUtils.getUserId(this);
            status = PrefUtils.getString(this, "status");
        }
    }

    private void setLanguage() {
        String language = "";
        // An explicit language is used only when the "en_FR" pref is "true". Any stored code other
        // than zh, en or TW then leaves the empty string to be sent.
        if (PreferenceUtil.getString("en_FR", "").equals("true")) {
            if (PreferenceUtil.getString("language", "zh").equals("zh")) {
                language = "simplified_chinese";
            } else if (PreferenceUtil.getString("language", "zh").equals("en")) {
                language = "english";
            } else if (PreferenceUtil.getString("language", "zh").equals(
                    "TW")) {
                language = "traditional_chinese";
            }
        } else {
            language = PreferenceUtil.isZh(this);
        }
        // The reply is not acted on: success handles only LOGIN, and fail ignores LANGUAGE.
        RequestPost.setLanguage(this, language, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissGPSDialog();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public void success(int requestCode, JSONObject object) {
        try {
            switch (requestCode) {
                case RequestAll.LOGIN: // 登录
                    // "code" is the boolean success flag of the reply. When it is false, the
                    // server's "msg" is shown and the sign-in page opens.
                    if (object.getBoolean("code")) {
                        final JSONObject info = (JSONObject) object.get("data");
                        try {
                            // This local value from the server shadows the field of the same name
                            // for the rest of this block.
                            String driver_id = info.getString("driver_id");
                            String phone = info.getString("username");
                            PrefUtils.setAccount(this, "phone", phone);
                            PrefUtils.setString(this, "worktime", info.getString("time"));
                            PrefUtils.setString(this, "effectday", info.getString("effectday"));
                            // Saved as a string, so the next launch's check in time() compares it
                            // with "1".
                            PrefUtils.setString(this, "status", info.getString("status"));
                            PrefUtils.setInt(this, "car_id", info.getInt("car_id"));
                            // Status 1 completes the sign-in. Status 2 and 9 go back to sign-in
                            // with the server message, and 8 opens the upload page. Any other
                            // value saves the prefs above but starts no page and leaves this
                            // screen open.
                            switch (info.getInt("status")) {
                                case 1:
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
                                    // Records the sign-in time on the server before leaving, for
                                    // both status 1 and status 8.
                                    updateLoginTime(driver_id);
                                    startNewAct(MainActivity.class);
                                    finish();
                                    break;
                                case 2:
                                    ShowToast(object.getString("msg"));
                                    startNewAct(LoginAct.class);
                                    finish();
                                    break;
                                case 8: //上传图片
                                    ShowToast(object.getString("msg"));
                                    Bundle bundle = new Bundle();
                                    bundle.putString("driver_id", driver_id);
                                    // car_id is passed on as a string here, although it was stored
                                    // as an int above.
                                    bundle.putString("car_id", info.getString("car_id"));
                                    updateLoginTime(driver_id);
                                    startNewAct(RegisterUploadAct.class, bundle);
                                    finish();
                                    break;
                                case 9:
                                    ShowToast(object.getString("msg"));
                                    startNewAct(LoginAct.class);
                                    finish();
                                    break;

                            }
                        } catch (JSONException e) {
                            // A missing field stops processing partway. Prefs already written
                            // stay, and the sign-in page opens.
                            e.printStackTrace();
                            startNewAct(LoginAct.class);
                            finish();
                        }
                    } else {
                        ShowToast(object.get("msg").toString());
                        startNewAct(LoginAct.class);
                        finish();
                    }
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Header[] headers,
                     Throwable throwable, JSONObject errorResponse) {
        switch (requestCode) {
            case RequestAll.LOGIN:    //登录
                if (!networkErrorHandled) {
                    ShowToast(getResources(R.string.networkerror));//联网失败
                    startNewAct(LoginAct.class);
                    finish();
                    networkErrorHandled = true;
                }
                break;

            case RequestPost.LANGUAGE:
                break;
        }
    }

    private void openPermission() {
        // 检测安全权限
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            time();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_SETTINGS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Moves on whatever the user chose, because grantResults is not checked.
        if (requestCode == 0) {
            time();
        }

    }

    //跳转到下个页面以及请求网络
    private void time() {
        // The 3000 ms delay keeps the welcome layout on screen before any navigation.
        layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                /*检验登陆状态*/
                if (!(driver_id.isEmpty()) && status.equals("1")) {
                    // A cached run-status record named after the driver id is uploaded before
                    // signing in again.
                    if (FileHelper.isFileExist(driver_id + ".txt")) {
                        String jsonStr = FileHelper.loadDataFromFile(getApplicationContext(), driver_id + ".txt");// 提取文件中的信息
                        Log.i("MyApplication", "WelcomeAct:clear:是:" + jsonStr);
                        // The upload runs alongside the login request below. Login does not wait
                        // for it.
                        RequestAll.saveRunStatus(WelcomeAct.this, jsonStr, new AsyncUtils.AsyncCallback() {
                            @Override
                            public void success(int requestCode, JSONObject object) {
                                try {
                                    if (object.getBoolean("code")) {
                                        if (FileHelper.isFileExist(driver_id + ".txt")) {
                                            // The file is deleted only when the server confirms. A
                                            // failed upload keeps it, so it is retried on the next
                                            // launch.
                                            FileHelper.delFile(driver_id + ".txt"); //清除缓存的订单上传对象
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                            }
                        });
                    }
                    String token = PrefUtils.getString(WelcomeAct.this, "token");
                    // 获取保存的手机号码
                    String phone = PrefUtils.getAccount(WelcomeAct.this, "phone");
                    // 获取保存的密码
                    String passWord = PrefUtils.getString(WelcomeAct.this, "password");
                    // Signs in again with the stored phone, password and token, passing
                    // Build.SERIAL as the device argument. The reply comes back to this activity's
                    // success/fail as LOGIN.
                    RequestAll.login(WelcomeAct.this, phone,
                            passWord, Build.SERIAL, token, false, WelcomeAct.this);
                } else {
                    startNewAct(LoginAct.class);
                    finish();
                }

            }
        }, 3000);
    }

    @Override
    public String getSN() {
        // Reads android_id through Settings.System. updateLoginTime sends it as the "address"
        // field.
        return Settings.System.getString(getContentResolver(), "android_id");
    }

    public void updateLoginTime(String driver_id) {
        /*获取登陆时间*/
        String time = String.valueOf(System.currentTimeMillis());
        // Cuts current millisecond time to whole seconds: a 13-digit millisecond value keeps its
        // first 10 digits.
        if (time.length() > 10) {
            time = time.substring(0, 10);
        }
        PrefUtils.setString(this, "logintime", time);

        // Builds {"status":[{driverid, address, mobiletype, logintime, backtime, fronttime,
        // signouttime}]}, with the last three set to "0".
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
        Log.i("MyApplication", "WelcomeAct:updateLoginTime:是:" + all);
        // Uses the same saveRunStatus upload as the cached record in time(), with this activity as
        // the callback.
        RequestAll.saveRunStatus(this, all, this);
    }
}
