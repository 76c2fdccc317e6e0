/*
 * Lets a signed-in user change their password: the done button reads the old, new and repeated
 * passwords and checks them locally. Only input that passes those checks is sent as a change
 * request. The callbacks then either close the screen or show a message chosen by HTTP status.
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
import tool.ViewTools;

/*
 * 个人中心 修改密码
 */
public class ChangePasswordAct extends BaseActivity implements View.OnClickListener,
		AsyncUtils.AsyncCallback {

	// 判断是否输入
	private String password = "", password_again = "";
	private String old_password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forgetpwdnext);
		// The old-password field is made visible on this layout before the views are wired up.
		ViewTools.setVisible(this, R.id.old_password);
		initView();
	}

	private void initView() {
		setBackButton(1, false);
		setTitle(getResources(R.string.change_password));
		ViewTools.setButtonListener(this, R.id.done, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done:
			changePassword();
			break;
		}
	}

	private void changePassword() {
		old_password = ViewTools.getStringFromEdittext(this, R.id.old_password);
		password = ViewTools.getStringFromEdittext(this, R.id.password);
		password_again = ViewTools.getStringFromEdittext(this, R.id.password_again);
		// Old and new passwords must each be 6 to 16 characters inclusive, so 5 or 17 characters
		// shows password_error and sends nothing. The repeat must equal the new password exactly.
		if (old_password.length() < 6 || old_password.length() > 16) {
			ShowToast(getResources(R.string.password_error));
		} else if (password.length() < 6 || password.length() > 16) {
			ShowToast(getResources(R.string.password_error));
		} else if (!password.equals(password_again)) {
			ShowToast(getResources(R.string.password_again_error));
		} else {
			RequestAll.changePassword(this, old_password, password, true, this);
		}
	}

	@Override
	public void success(int requestCode, JSONObject object) {
		switch (requestCode) {
		case RequestAll.CHANGE_PASSWORD:
			try {
				ShowToast(object.getString("msg"));
				// The server's msg is shown either way; the screen closes only when code is true,
				// so a rejected change keeps the inputs for another try.
				if (object.getBoolean("code")) {
					finish();
				}
			} catch (JSONException e) {
				// If msg or code is missing, the exception is only logged and the screen stays
				// open.
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void fail(int requestCode, int statusCode,
			Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		// Each listed HTTP status gets its own message; any other value falls back to the generic
		// network error.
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

}
