/*
 * Collects feedback text from a screen and posts it with the stored driver id, closing the screen
 * once the server accepts it. A text watcher keeps a live character counter beside the input.
 * Tapping the submit button reads the input, rejects empty text with a toast, and otherwise sends
 * a POST whose callback shows the server message.
 */
package activity.usercenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import tool.AsyncUtils;
import tool.PrefUtils;
import tool.ViewTools;

/**
 * 意见反馈
 */
public class OpinionAct extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the most recently submitted input; each submit tap overwrites it before the request is
	 * sent.
	 */
	private String text;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_opinion);
		initView();
	}

	private void initView() {
		setTitle(getResources(R.string.help_and_feedback));
		setBackButton(1, false);
		ViewTools.setButtonListener(this, R.id.opinion_ok, this);
		EditText editText = (EditText) findViewById(R.id.opinion_txt);
		textView = (TextView) findViewById(R.id.opinion_textsize);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so twelve typed characters show "12/500"; the label only
				// reports the length and does not stop typing.
				textView.setText(s.length() + "/500");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.opinion_ok:
			text = ViewTools.getStringFromEdittext(OpinionAct.this,
					R.id.opinion_txt);
			if (text.isEmpty()) {
				ShowToast(getResources(R.string.opinionmsg));
			} else {
				doRequest(text);
			}
			break;

		default:
			break;
		}
	}

	private void doRequest(String text) {
		RequestParams params = new RequestParams();
		// The driver id comes from saved preferences, so it reflects whoever is logged in when the
		// button is tapped.
		params.put("driver_id", PrefUtils.getUserId(OpinionAct.this));// 司机Id
		params.put("content", text);
		AsyncUtils.newPost(
				OpinionAct.this,
				"http://api.example:81/foxconn-api/users/user/feedback",
				params, 0, true, new AsyncUtils.AsyncCallback() {

					@Override
					public void success(int requestCode, JSONObject data) {
						try {
							// The server's "msg" is always shown, but the screen closes only when
							// "code" is true; otherwise the user can edit and resend.
							ShowToast(data.getString("msg"));
							if (data.getBoolean("code")) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(int requestCode, int statusCode,
							Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						// Network or HTTP failures leave the input untouched and just show a toast
						// chosen by status code.
						failToast(statusCode);
					}
				});
	}
}
