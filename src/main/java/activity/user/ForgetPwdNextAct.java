/*
 * Second step of a password reset. It takes the phone and verified code from the previous screen
 * and checks the new password and its confirmation locally. It then sends the reset request and
 * returns to LoginAct when the server reports success.
 */
package activity.user;

import android.os.Bundle;
import android.view.View;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import tool.AsyncUtils;
import tool.ViewTools;

public class ForgetPwdNextAct extends BaseActivity implements
		View.OnClickListener, AsyncUtils.AsyncCallback {

	private String password = "";
	private String password_again = "";

	/**
	 * Filled only from the launch parameters "phone" and "code_number"; nothing on this screen
	 * changes them.
	 */
	private String phone = "", code_num = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forgetpwdnext);

		initView();
	}

	private void initView() {

		setBackButton(1, true);
		setTitle(getResources(R.string.forget_password));
		phone = getParamValue("phone");
		code_num = getParamValue("code_number");

		// 完成按钮
		ViewTools.setButtonListener(this, R.id.done, this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.done:
			forgotPassword();
			break;

		}
	}

	/**
	 * 忘记密码
	 */
	private void forgotPassword() {

		password = ViewTools.getStringFromEdittext(this, R.id.password);
		password_again = ViewTools.getStringFromEdittext(this,
				R.id.password_again);

		// Accepts 6 to 16 characters inclusive, so 5 is rejected and 16 accepted. Length is
		// checked before the match, so a short pair gets the length message.
		if (!(password.length() >= 6 && password.length() <= 16)) {
			ShowToast(getResources(R.string.password_error));
			return;
		}
		if (!password.equals(password_again)) {
			ShowToast(getResources(R.string.password_again_error));
			return;
		}
		RequestAll.forgotPassword(this, phone, password, code_num, true, this);
	}

	@Override
	public void success(int requestCode, JSONObject response) {
		switch (requestCode) {

		// 忘记密码
		case RequestAll.FORGETPWD:
			try {
				ShowToast(response.getString("msg"));
				// The server message is always shown. Only a true code leaves for LoginAct;
				// otherwise the user stays here to try again.
				if (response.getBoolean("code")) {
					startNewAct(LoginAct.class);
					finish();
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
		ShowToast(getResources().getString(R.string.networkerror));
	}

}
