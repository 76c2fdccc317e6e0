/*
 * Collects the first page of driver registration (phone, SMS code, password, name, plate, gender
 * and the choices picked on a separate list screen) and sends them in one register request. Taps
 * route through onClick. The code button asks for a verification code, and only a successful reply
 * starts the Countdown built over that button. Each selector opens LeasingCompanyAct, and
 * onActivityResult stores the ID and label it returns. doPostreq validates in a fixed order and
 * stops at the first failure with a toast. A successful register reply saves phone and gender,
 * then hands driver_id and car_id to RegisterUploadAct and closes this screen.
 */
package activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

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

public class RegisterOneAct extends BaseActivity implements AsyncUtils.AsyncCallback, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Created in initView over the get_code button with 60, and started only when the code request
     * reports success.
     */
    private Countdown countdown;
    /**
     * Text values are re-read from the views on each doPostreq call. getCode also refreshes phone,
     * so the register success handler saves whichever number was read last.
     */
    private String phone = "";
    private String code = "";
    private String password = "";
    private String name = "";
    private String car_number = "";
    private String leasing_company = "";
    /**
     * 1 when the radio button with id man is checked and 0 otherwise. It starts at 1, goes into
     * the register request as-is and is saved as gender afterwards.
     */
    private int sex = 1;
    /**
     * Selection IDs stay 0 until LeasingCompanyAct returns one. doPostreq treats 0 as not chosen,
     * so an ID of 0 returned by that screen also counts as missing.
     */
    private int car_type_id = 0;
    private int leasing_company_id = 0;
    private int driver_address = 0;
    private String parkCode = "";
    /**
     * Required only when the car type text reads 专车. doPostreq clears it for any other type, so a
     * code picked earlier is not sent.
     */
    private String costCode = "";

    /**
     * Request codes for startActivityForResult. onClick pairs each with the same number as a
     * string in the Type extra (for example COMPANY 1 with "1"), and onActivityResult switches on
     * them.
     */
    public static final int CAR = 0;    //车型
    public static final int COMPANY = 1;    //租赁公司
    public static final int ADDRESS = 2; //停车点
    public static final int COSTCODE = 3; //成本中心编码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        initView();
    }

    /**
     * Every clickable view reports to this activity's onClick and the gender group reports to
     * onCheckedChanged, so all handling is keyed by view id in those two methods.
     */
    private void initView() {
        setBackButton(1, true);
        setTitle(getResources(R.string.creat_an_account));
        countdown = new Countdown(60, (Button) findViewById(R.id.get_code), this);
        ViewTools.setButtonListener(this, R.id.get_code, this);
        ViewTools.setButtonListener(this, R.id.next, this);
        ViewTools.setTextViewListener(this, R.id.driver_address1, this);
        ViewTools.setTextViewListener(this, R.id.car_type, this);
        ViewTools.setTextViewListener(this, R.id.cost_code_tv, this);
        ViewTools.setTextViewListener(this, R.id.foxconn_agreement, this);
        ViewTools.setTextViewListener(this, R.id.leasing_company, this);

        ViewTools.setTextViewListener(this, R.id.close, this);

        ViewTools.setOnCheckedChangeListener(this, R.id.radioGroup, this);
    }

    /**
     * 注册请求
     */
    public void doPostreq() {
        // All inputs are read before any check, so the fields hold the latest values even when
        // validation stops early.
        phone = ViewTools.getStringFromEdittext(this, R.id.phone);
        code = ViewTools.getStringFromEdittext(this, R.id.code);
        password = ViewTools.getStringFromEdittext(this, R.id.password);
        name = ViewTools.getStringFromEdittext(this, R.id.name);
        car_number = ViewTools.getStringFromEdittext(this, R.id.car_number);
        leasing_company = ViewTools.getStringFromTextView(this, R.id.leasing_company);
        //  安全验证
        if (phone.isEmpty() || phone.length() != 11 || !phone.substring(0, 1).equals("1")) {
            // The phone must be exactly 11 characters with 1 first. A 10-character entry fails on
            // length, and an 11-character entry starting with 2 fails on the prefix.
            ShowToast(getResources(R.string.phone_error));
        } else if (code.isEmpty()) {
            ShowToast(getResources(R.string.code_error));
        } else if (password.length() < 6 || password.length() > 16) {
            // Password length must be 6 to 16 inclusive. Its characters are not checked.
            ShowToast(getResources(R.string.password_error));
        } else if (name.length() == 0) {
            ShowToast(getResources(R.string.name_error));
        } else if (car_number.isEmpty()) {
            ShowToast(getResources(R.string.car_number_error));
        } else if (car_type_id == 0) {
            // Only the first failing check is shown, so the user fixes one field per tap of next.
            ShowToast(getString(R.string.car_type) + getString(R.string.cannot_be_empty));
        } else {
            // The cost-code rule depends on the car type label shown, not on car_type_id. The
            // early return skips all the later checks.
            if (ViewTools.getStringFromTextView(RegisterOneAct.this, R.id.car_type).equals("专车")) {
                if (costCode.equals("")) {
                    ShowToast(getString(R.string.cost_code) + getString(R.string.cannot_be_empty));
                    return;
                }
            } else costCode = "";

            // The leasing company, parking address and agreement checkbox are checked only after
            // the car type and cost code pass.
            if (leasing_company_id == 0) {
                ShowToast(getResources(R.string.leasing_company) + getResources(R.string.cannot_be_empty));
            } else if (driver_address == 0) {
                ShowToast(getResources(R.string.driver_address) + getResources(R.string.cannot_be_empty));
            } else if (!ViewTools.checkBoxIsSelect(this, R.id.agreement)) {
                ShowToast(getResources(R.string.please_agree));
            } else {
                // Reached only when every check passes. The reply comes back through success under
                // RequestAll.REGISTER or through fail.
                RequestAll.sendRegister(this, phone, password, code, name, sex, car_number, car_type_id,
                        leasing_company_id, driver_address, costCode, true, this);
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // Only emptiness is checked here, not the 11-digit rule in doPostreq. The reply is handled
        // in success under GETAUTHCODE.
        phone = ViewTools.getStringFromEdittext(this, R.id.phone);
        if (phone.isEmpty()) {
            ShowToast(getResources(R.string.phone_error));
        } else {
            RequestAll.sendCode(this, phone, UserInfo.TYPE_REGISTER, false, this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens LoginAct and closes this screen instead of returning to the screen that
        // started it. The event is still passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            startNewAct(LoginAct.class);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void success(int requestCode, JSONObject response) {
        switch (requestCode) {
            case RequestAll.GETAUTHCODE:
                try {
                    // The server message is shown either way. The countdown starts only when code
                    // is true, so a rejected number can be retried at once.
                    ShowToast(response.getString("msg"));
                    if (response.getBoolean("code")) {
                        countdown.setCountDown();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case RequestAll.REGISTER:
                try {
                    // On success the saved phone is the one read by the last doPostreq. driver_id
                    // and car_id from data are passed on, and if either key is missing the
                    // JSONException is only printed and the screen stays.
                    if (response.getBoolean("code")) {
                        JSONObject object = response.getJSONObject("data");
                        PrefUtils.setAccount(this, "phone", phone);
                        PrefUtils.setInt(this, "gender", sex);
                        Bundle bundle = new Bundle();
                        bundle.putString("driver_id", object.getString("driver_id"));
                        bundle.putString("car_id", object.getString("car_id"));
                        startNewAct(RegisterUploadAct.class, bundle);
                        // Finishing here means going back from the upload screen cannot return to
                        // this form.
                        finish();
                    } else {
                        ShowToast(response.getString("msg"));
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
    public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

        // Every failed request, whether code or register, gets the same status-code toast from the
        // base class.
        failToast(statusCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                doPostreq();
                break;
            case R.id.get_code:
                getCode();
                break;
            case R.id.car_type:
                // Each selector opens the same list screen. The Type extra tells it which list to
                // show, and the request code tells onActivityResult where to store the answer.
                Intent carType = new Intent(this, LeasingCompanyAct.class);
                carType.putExtra("Type", "0");
                startActivityForResult(carType, CAR);
                break;
            case R.id.cost_code_tv:
                Intent costCode = new Intent(this, LeasingCompanyAct.class);
                costCode.putExtra("Type", "3");
                startActivityForResult(costCode, COSTCODE);
                break;
            case R.id.driver_address1:
                Intent driverAddress = new Intent(this, LeasingCompanyAct.class);
                driverAddress.putExtra("Type", "2");
                startActivityForResult(driverAddress, ADDRESS);
                break;
            case R.id.leasing_company:
                Intent intent = new Intent(this, LeasingCompanyAct.class);
                intent.putExtra("Type", "1");
                startActivityForResult(intent, COMPANY);
                break;
            case R.id.foxconn_agreement:
                // The agreement link opens LawaboxAct with type REGISTER. It is not started for a
                // result.
                Bundle bundle = new Bundle();
                bundle.putString("type", "REGISTER");
                startNewAct(LawaboxAct.class, bundle);
                break;
            case R.id.close:
                ViewTools.setGone(this, R.id.select_layout);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than man sets sex to 0.
        if (group.getCheckedRadioButtonId() == R.id.man) {
            sex = 1;
        } else sex = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissGPSDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous selection and label untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAR:
                    // A missing ID extra gives 0, which doPostreq reads as no car type chosen.
                    car_type_id = data.getIntExtra("ID", 0);
                    Log.d("MYLOG", "onActivityResult:car_type_id " + car_type_id);
                    String carName = data.getStringExtra("Name");

                    ViewTools.setStringToTextView(this, R.id.car_type, carName);
                    // The cost code field is shown only for 专车, matching the rule in doPostreq.
                    // Switching to another type hides it but keeps costCode until doPostreq clears
                    // it.
                    if (carName.equals("专车"))
                        ViewTools.setVisible(RegisterOneAct.this, R.id.cost_code_tv);
                    else ViewTools.setGone(RegisterOneAct.this, R.id.cost_code_tv);
                    break;
                case COMPANY:
                    leasing_company_id = data.getIntExtra("ID", 0);
                    ViewTools.setStringToTextView(this, R.id.leasing_company, data.getStringExtra("Name"));
                    break;
                case ADDRESS:
                    driver_address = data.getIntExtra("ID", 0);
                    parkCode = data.getStringExtra("Code");
                    ViewTools.setStringToTextView(this, R.id.driver_address1, data.getStringExtra("Name"));
                    break;
                case COSTCODE:
                    // The cost code itself becomes the field's label, since no separate name is
                    // returned.
                    costCode = data.getStringExtra("CostCode");
                    ViewTools.setStringToTextView(RegisterOneAct.this, R.id.cost_code_tv, costCode);
                    break;
            }
        }
    }

}
