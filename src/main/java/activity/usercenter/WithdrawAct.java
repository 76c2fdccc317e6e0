/*
 * Lets the driver withdraw funds. On creation it asks for the withdrawal account and fills the
 * amount and account fields from the BANK_INFO reply. Confirm sends the typed amount and password.
 * A successful withdrawal returns RESULT_OK to the caller and closes the screen.
 */
package activity.usercenter;

import android.content.Intent;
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

/**
 * 提现
 */
public class WithdrawAct extends BaseActivity implements View.OnClickListener, AsyncUtils.AsyncCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_withdraw);
		initView();
	}

	/**
	 * The account request is sent here, so the fields are filled once when the screen is created
	 * and not on resume.
	 */
	private void initView() {
		setBackButton(1, false);
		setTitle(getResources(R.string.withdraw));
		ViewTools.setButtonListener(this, R.id.confirm, this);
		RequestAll.getWithdrawAccount(this, true, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.confirm:
				// The only check is that amount and password are not empty; the amount text is
				// sent exactly as typed.
				String amount = ViewTools.getStringFromEdittext(this, R.id.amount);
				String password = ViewTools.getStringFromEdittext(this, R.id.password);
				if (amount.isEmpty()) {
					ShowToast(getResources(R.string.amount) + " "
							+ getResources(R.string.cannot_be_empty));
				} else if (password.isEmpty()) {
					ShowToast(getResources(R.string.password) + " "
							+ getResources(R.string.cannot_be_empty));
				} else {
					RequestAll.sendWithdraw(this, 1, amount, password, true, this);
				}
				break;
		}
	}

	@Override
	public void success(int requestCode, JSONObject response) {
		switch (requestCode) {
			case RequestAll.WITHRAWALS:
				try {
					ShowToast(response.getString("msg"));
					if (response.getBoolean("code")) {
						Intent intent = new Intent();
						// RESULT_OK with an empty intent tells the calling activity that the
						// withdrawal went through.
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case RequestAll.BANK_INFO:
				try {
					ShowToast(response.getString("msg"));
					if (response.getBoolean("code")) {
						JSONObject data = response.getJSONObject("data");
						ViewTools.setStringToEditText(this, R.id.amount, data.getString("amount"));
						// Reads the account from the object under key "1" in data. If that key is
						// missing, the JSONException is printed and the amount already filled
						// stays.
						ViewTools.setStringToEditText(this, R.id.account, data.getJSONObject("1").getString("account"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		// Every failure shows the same network error toast, whichever request it was, and leaves
		// the fields as they were.
		ShowToast(getResources().getString(R.string.networkerror));
	}
}
