/*
 * Lists the driver's messages page by page: the first page is requested on creation,
 * pull-to-refresh asks for page 1 again, and load-more asks for the stored page. Request codes 1
 * and 2 tell the callback whether to replace the list or append to it. The shared page field is
 * overwritten from each successful response. Each entry is reduced to plain-text content and a
 * formatted send date, and opening the screen also stores new_msg as false.
 */
package activity.usercenter;

import activity.adapter.MessageAdapter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import tool.AsyncUtils;
import tool.Date_U;
import tool.PrefUtils;

import view.XListV;

/*
 * 消息
 */
public class MessageAct extends BaseActivity implements AsyncUtils.AsyncCallback {

	private MessageAdapter adapter;
	private XListV mList;
	private Map<String, Object> map;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Page to ask for on the next load-more; it starts at 1 and is replaced by the msg value of
	 * each successful response.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_message);
		doRequest(page);
		initView();
	}

	private void initView() {
		setTitle(getResources(R.string.message));
		setBackButton(1, false);
		PrefUtils.setString(this, "new_msg", "false");
		mList = (XListV) findViewById(R.id.msg_list);
		adapter = new MessageAdapter(this, list);
		mList.setAdapter(adapter);
		mList.setXListViewListener(new XListV.IXListViewListener() {

			@Override
			public void onRefresh() {
				doRequest(1);
			}

			@Override
			public void onLoadMore() {
				doRequestLoad(page);
			}
		});

	}

	/**
	 * Posts the driver id and page with request code 1, which makes success replace the list.
	 */
	private void doRequest(int page) {
		RequestParams params = new RequestParams();
		params.put("driver_id", PrefUtils.getUserId(this));
		params.put("page", page);
		AsyncUtils.post(this, "http://api.example:81/driver-api/driver/get/message", params,
				1, this);
	}

	/**
	 * Same request as doRequest but with code 2, which makes success append instead of replace.
	 */
	private void doRequestLoad(int page) {
		RequestParams params = new RequestParams();
		params.put("driver_id", PrefUtils.getUserId(this));
		params.put("page", page);
		AsyncUtils.post(this, "http://api.example:81/driver-api/driver/get/message", params,
				2, this);
	}

	@Override
	public void success(int requestCode, JSONObject object) {
		switch (requestCode) {
		case 1:
			// A refresh empties the list before parsing, so a false code or a parse error leaves
			// it empty rather than showing the old messages.
			list.clear();
			adapter.notifyDataSetChanged();
			mList.stopRefresh();
			try {
				if (object.getBoolean("code")) {
					mList.setPullLoadEnable(true);
					// The server returns the next page number in msg, and it is kept for the
					// following load-more.
					page = object.getInt("msg");
					String data = object.getString("data");
					
					JSONArray info = new JSONArray(data);
					for (int i = 0; i < info.length(); i++) {
						JSONObject item = info.getJSONObject(i);
						map = new HashMap<String, Object>();
						// Html.fromHtml turns markup into styled text, and String.valueOf keeps
						// only its characters, so the adapter receives plain text.
						CharSequence html = Html.fromHtml(item
								.getString("content"));
						ForegroundColorSpan fgcspan = new ForegroundColorSpan(
								Color.BLACK);
						SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
								html);
						// 通过span来设置色彩
						ssbuilder.setSpan(fgcspan, 0, html.length(), 0);
						map.put("content",
								String.valueOf(html));
						map.put("date",
								Date_U.time(item.getString("send_date")));
						list.add(map);
					}
					adapter.notifyDataSetChanged();
				} else {
					// A false code disables load-more; only a later successful refresh enables it
					// again.
					mList.setPullLoadEnable(false);
				}
			} catch (Exception e) {
			}
			break;
		case 2:
			// Load-more keeps existing entries and appends the new page after them.
			mList.stopLoadMore();
			try {
				if (object.getBoolean("code")) {
					String data = object.getString("data");
					page = object.getInt("msg");
					JSONArray info = new JSONArray(data);
					for (int i = 0; i < info.length(); i++) {
						JSONObject item = info.getJSONObject(i);
						map = new HashMap<String, Object>();
						CharSequence html = Html.fromHtml(item
								.getString("content"));
						ForegroundColorSpan fgcspan = new ForegroundColorSpan(
								Color.BLACK);
						SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
								html);
						// 通过span来设置色彩
						ssbuilder.setSpan(fgcspan, 0, html.length(), 0);
						map.put("content",
								String.valueOf(html));
						map.put("date",
								Date_U.time(item.getString("send_date")));
						list.add(map);
					}
					adapter.notifyDataSetChanged();
				} else {
					mList.setPullLoadEnable(false);
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	@Override
	public void fail(int requestCode, int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		// Both indicators are stopped because this callback does not check which request failed.
		mList.stopRefresh();
		mList.stopLoadMore();
		ShowToast(getResources(R.string.networkerror));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a stored user id the screen closes on resume, though the push library call below
		// still runs.
		if (PrefUtils.getUserId(this).isEmpty())
			finish();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with JPushInterface.onResume so the push library sees matching lifecycle calls.
		JPushInterface.onPause(this);
	}
}
