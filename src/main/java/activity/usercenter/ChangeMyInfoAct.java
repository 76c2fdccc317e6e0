/*
 * Edits one profile value. The page is opened with "title" and "msg" parameters, and the title,
 * compared against localized strings, picks which field is sent: first name or mobile. On a
 * successful reply it shows the server message, stores a new mobile number as the saved phone, and
 * closes the page.
 */
package activity.usercenter;

import android.os.Bundle;
import android.view.View;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import tool.AsyncUtils;
import tool.PrefUtils;
import tool.ViewTools;

/**
 * 用户信息修改界面
 *
 */
public class ChangeMyInfoAct extends BaseActivity implements View.OnClickListener,
        AsyncUtils.AsyncCallback {

    /**
     * Serves as both the page title and the choice of field, by matching the first_name or mobile
     * string.
     */
    private String title;
    private String msg;
    private String driver_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_changemyinfo);
        initView();
    }

    private void initView() {
        setBackButton(1, false);
        driver_id = PrefUtils.getUserId(this);
        title = getParamValue("title");
        msg = getParamValue("msg");
        setTitle(title);
        // With no current value the field is left empty instead of prefilled.
        if(msg.equals("")){
            ViewTools.setTextViewHint(this, R.id.my_info, msg);
        }else{
            ViewTools.setStringToEditText(this, R.id.my_info, msg);
        }
        ViewTools.setButtonListener(this, R.id.save, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.save: //提交
                subMyInfo();
                break;

            default:
                break;
        }
    }

    private void subMyInfo() {
        // Shadows the field. It holds the text as edited, not the value passed in.
        String msg = ViewTools.getStringFromEdittext(this, R.id.my_info);
        if (msg.isEmpty()) {
            ShowToast(title + " " + getResources(R.string.cannot_be_empty));
        } else if (title.equals(getResources(R.string.first_name))) {
            RequestAll.changeMyInfo(this, driver_id, msg, "",
                    "", "", true, this);
        } else if (title.equals(getResources(R.string.mobile))) {
            RequestAll.changeMyInfo(this, driver_id, "", "",
                    "", msg, true, this);
        }
    }

    @Override
    public void success(int requestCode, JSONObject res) {
        try {
            // The message is shown either way. A false code keeps the page open so the user can
            // edit and try again.
            ShowToast(res.getString("msg"));
            if (res.getBoolean("code")) {
                if (title.equals(getResources(R.string.mobile))) {// 个人信息页显示的手机号
                    // Reads the field again when the reply arrives and saves it as the sign-in
                    // phone.
                    PrefUtils.setAccount(this, "phone", ViewTools.getStringFromEdittext(this, R.id.my_info));
                }
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Header[] headers,
                     Throwable throwable, JSONObject errorResponse) {
        ShowToast(getResources().getString(R.string.networkerror));
    }

}
