/*
 * Shows an agreement text from the server. The "type" parameter sets only the title. The text
 * comes from one agreement request and is shown as HTML, and the loading layout switches to
 * success, empty or error to match the outcome.
 */
package activity.user;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import tool.AsyncUtils;

import view.PageLoadingLayout;

public class LawaboxAct extends BaseActivity implements AsyncUtils.AsyncCallback {

	private PageLoadingLayout mLoadingLayout;

	private TextView law;
    private String  type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_lawabox);

		setBackButton(1, false);
		type=getParamValue("type");
		mLoadingLayout = (PageLoadingLayout) findViewById(R.id.lawabox_loadinglayout);
		law = (TextView) findViewById(R.id.law);
        // Only "LEGAL_PROVISION" gives the legal-provisions title; any other value gets the
        // agreement title. The request below is the same in both cases.
        if(type.equals("LEGAL_PROVISION")){
        	setTitle(getResources().getString(R.string.legal_provisions));
        }else{
        	setTitle(getResources().getString(R.string.foxconn_agreement));
        }
		// 加载法律公约信息
		RequestAll.getAgreement(this, true, this);

	}

	@Override
	public void success(int requestCode, JSONObject response) {

		// requestCode is not checked because this screen issues only one request. The "data"
		// string is parsed as HTML before display.
		try {
			if (response.getBoolean("code")) {
				loadSuccessPage(mLoadingLayout);
				law.setText(Html.fromHtml(response.getString("data")));
			} else {
				loadEmptyPage(mLoadingLayout);
				ShowToast(response.get("msg").toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void fail(int requestCode, int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		// A failed request shows the error page and a toast chosen from the HTTP status code.
		loadErrorPage(mLoadingLayout);
		failToast(statusCode);
	}

}
