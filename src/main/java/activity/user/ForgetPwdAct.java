/*
 * First step of a password reset. It gets an SMS verification code for a phone number, checks the
 * code with the server, and on success opens ForgetPwdNextAct with the phone and code. Both
 * requests report back through success(), which branches on the request code. The phone field is
 * shared: it is set from the launch parameter, replaced whenever a code is requested, and read
 * when validating. The countdown on the get-code button starts only after a successful send-code
 * response.
 */
package activity.user;

import android.os.Bundle;
import android.view.KeyEvent;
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
import tool.UserInfo;
import tool.ViewTools;

public class ForgetPwdAct extends BaseActivity implements
	View.OnClickListener, AsyncUtils.AsyncCallback {

	/**
	 * After a code request this holds the number that code was sent to. Validation reads this
	 * field, not the edit text, so a number typed without tapping get-code is not used.
	 */
	private String phone = "";
	private String code_number = "";

	/**
	 * Bound to the get_code button with 60; started only when a send-code response reports code
	 * true.
	 */
	private Countdown countdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forgetpwd);

		initView();
	}

	private void initView() {

		setBackButton(1, true);
		setTitle(getResources(R.string.forget_password));

		countdown = new Countdown(60, (Button) findViewById(R.id.get_code),
				this);

		// 传值
		phone = getParamValue("phone");

		// 获取验证码
		if (!phone.equals("")) {
			// When a phone number is passed in, a code is requested right away, with the same
			// type validationCode is called with.
			RequestAll.sendCode(this, phone, UserInfo.TYPE_FORGETPWD, false, this);
		}

		// 验证码获取焦点
		ViewTools.setFocusable(this, R.id.code, true);

		// 填入手机号码
		ViewTools.setStringToEditText(this, R.id.phone, phone);

		// 倒计时获取验证码
		ViewTools.setButtonListener(this, R.id.get_code, this);

		// 下一步操作
		ViewTools.setButtonListener(this, R.id.next, this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.next:
			code_number = ViewTools.getStringFromEdittext(this, R.id.code);
			// Only an empty code is rejected here; any other text goes to the server for checking.
			if (code_number.equals("")) {
				ShowToast(getResources(R.string.code_number)
						+ getResources(R.string.cannot_be_empty));
				return;
			}
			RequestAll.validationCode(this, phone, UserInfo.TYPE_FORGETPWD, code_number, false, this);
			break;

		case R.id.get_code:
			getCode();
			break;

		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {

		phone = ViewTools.getStringFromEdittext(this, R.id.phone);
		// Only emptiness is checked; any non-empty text is sent as the phone number.
		if (phone.isEmpty()) {
			ShowToast(getResources(R.string.phone_error));
			return;
		}

		RequestAll.sendCode(this, phone, UserInfo.TYPE_FORGETPWD, false, this);

	}

	@Override
	public void success(int requestCode, JSONObject response) {

		switch (requestCode) {

		// 获取验证码
		case RequestAll.GETAUTHCODE:
			try {
				ShowToast(response.get("msg").toString());
				// The server message is shown whether or not sending worked; the countdown starts
				// only when code is true. A JSONException here skips the countdown.
				if (response.getBoolean("code")) {
					countdown.setCountDown();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		// 校验验证码
		case RequestAll.VERIFICA:

			try {
				// The phone and code are passed on under "phone" and "code_number", the keys
				// ForgetPwdNextAct reads. This screen then finishes, so back from the next step
				// does not return here.
				if (response.getBoolean("code")) {
					Bundle b=new Bundle();
					b.putString("phone", phone);
					b.putString("code_number", code_number);
					startNewAct(ForgetPwdNextAct.class, b);
					finish();
				} else
					ShowToast(response.get("msg").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		}

	}

	@Override
	public void fail(int requestCode, int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		// Every failed request, of either type, shows the same network error toast.
		ShowToast(getResources(R.string.networkerror));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens LoginAct and finishes this screen; super.onKeyDown still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			
				startNewAct(LoginAct.class);
				finish();
			
		}
		return super.onKeyDown(keyCode, event);
	}
}
