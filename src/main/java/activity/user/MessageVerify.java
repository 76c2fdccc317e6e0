/*
 * Verifies the driver by SMS code so the account can be rebound to this device, then logs in
 * again. It receives phone, password and push token from the login screen and requests a code as
 * soon as it opens. Whenever the server accepts a send, it starts a 60-second countdown on the
 * code button. Submitting the code resets the device; a successful reset triggers a login whose
 * reply is routed much like the login screen's, with rejected or unknown accounts sent back there.
 */
package activity.user;

import activity.MainActivity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import tool.AsyncUtils;
import tool.Countdown;
import tool.PrefUtils;
import tool.UserInfo;
import tool.ViewTools;

public class MessageVerify extends BaseActivity implements View.OnClickListener,
        AsyncUtils.AsyncCallback {
    /**
     * Filled from the extras in initView(); password and deviceToken are used only for the login
     * after a device reset.
     */
    private String phone = "";
    private String password = "";
    private String deviceToken = "";
    private Countdown countdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_messageverify);
        initView();
    }

    private void initView() {
        // The countdown is tied to the code button and started only from the send-code reply.
        countdown = new Countdown(60, (Button) findViewById(R.id.get_code),
                this);
        setBackButton(1, true);
        phone = getParamValue("phone");
        password = getParamValue("password");
        deviceToken = getParamValue("deviceToken");
        setTitle(getResources(R.string.verification));

        ViewTools.setFocusable(this, R.id.code, true);
        ViewTools.setStringToEditText(this, R.id.phone, phone);
        ViewTools.setButtonListener(this, R.id.get_code, this);

        ViewTools.setButtonListener(this, R.id.done, this);
        // A code is requested as soon as the screen opens, using the phone from the extras.
        RequestAll.sendCode(this, phone, UserInfo.TYPE_DEVICE, false, this);



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                getCode();
                break;
            case R.id.done:
                doPostreq();
                break;
            default:
                break;
        }
    }

    private void getCode() {
        // The phone is re-read from the field, so an edited number is used for this and later
        // requests.
        phone = ViewTools.getStringFromEdittext(this, R.id.phone);
        if (phone.isEmpty()) {
            ShowToast(getResources(R.string.phone_error));
        } else {
            RequestAll.sendCode(this, phone, UserInfo.TYPE_DEVICE, false, this);

        }
    }

    /**
     * Requires a phone and a non-empty code before asking the server to reset the device.
     */
    private void doPostreq() {

        phone = ViewTools.getStringFromEdittext(this, R.id.phone);
        String code = ViewTools.getStringFromEdittext(this, R.id.code);
        if (phone.isEmpty()) {
            ShowToast(getResources(R.string.phone_error));
        } else if (code.equals("")) {
            ShowToast(getResources(R.string.code_error));
        } else {
            RequestAll.resetDevice(this, phone, code, false, this);

        }

    }

    @Override
    public void success(int requestCode, JSONObject response) {
        switch (requestCode) {
            case RequestAll.GETAUTHCODE://发送短信
                try {
                    ShowToast(response.get("msg").toString());
                    // The server message is shown either way; the countdown starts only when the
                    // send was accepted.
                    if(response.getBoolean("code")){
                        countdown.setCountDown();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case RequestAll.LOGIN:// 登录
                try {
                    // Status 1 stores the profile and opens the main screen, 2 and 9 return to the
                    // login screen, and 8 opens registration upload with only the driver id; other
                    // values stay here.
                    ShowToast(response.getString("msg"));
                    if(response.getBoolean("code")){
                        final JSONObject info = (JSONObject) response
                                .get("data");
                        try {

                            String driver_id = info
                                    .getString("driver_id");

                            String phone = info.getString("username");
                            PrefUtils.setAccount(this, "phone",
                                    phone);

                            // Only the account phone and status are stored before the switch; the
                            // remaining profile fields are stored for status 1 alone.
                            PrefUtils.setString(this, "status", info
                                    .getString("status"));

                            switch (info.getInt("status")) {
                                case 1://成功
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

                                    startNewAct(MainActivity.class);
                                    finish();
                                    break;
                                case 2://审核不通过
                                    ShowToast(response.getString("msg"));
                                    startNewAct(LoginAct.class);
                                    finish();
                                    break;
                                case 8://未完成注册用户
                                    ShowToast(response.getString("msg"));
                                    //跳转到个人注册信息
                                    Bundle bundle = new Bundle();
                                    bundle.putString("driver_id", driver_id);

                                    startNewAct(RegisterUploadAct.class, bundle);
                                    finish();
                                    break;
                                case 9:// 不存在
                                    ShowToast(response.getString("msg"));
                                    startNewAct(LoginAct.class);
                                    finish();
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }  else {
                        ShowToast(response.get("msg").toString());

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case RequestAll.RESET_DEVICE:// 重置设备，成功后重新登录
                try {
                    ShowToast(response.getString("msg"));
                    if(response.getBoolean("code")){
                        // After a successful reset the login is repeated with the phone currently
                        // in the field and the password and token from the extras; its reply
                        // returns here under LOGIN.
                        RequestAll.login(this, phone, password,
                                Build.SERIAL, deviceToken, false,
                                this);// 登陆
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }

    }

    @Override
    public void fail(int requestCode, int statusCode, Header[] headers,
                     Throwable throwable, JSONObject errorResponse) {
        // Every failed request, whatever its code, shows the same network error.
        ShowToast(getResources().getString(
                R.string.networkerror));// 网络错误，请检查网络
    }

}
