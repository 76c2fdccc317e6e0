/*
 * Shows the driver's earnings. On creation it requests the total and the finance records, turns
 * each record into a map of strings, sorts the maps newest first and binds them to the list
 * through an adapter created on first use. The withdraw button opens the withdrawal screen for a
 * result. A RESULT_OK return repeats the same request, refreshing the total and the list in place.
 */
package activity.usercenter;

import activity.adapter.CommonAdapter;
import activity.adapter.CommonViewHolder;
import activity.adapter.MyIconmeAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import tool.AsyncUtils;
import tool.Date_U;
import tool.ViewTools;

import view.PageLoadingLayout;

/*
 * 我的收益
 */
public class EarningsAct extends BaseActivity implements
		AsyncUtils.AsyncCallback, View.OnClickListener {

	private PageLoadingLayout mLoadingLayout;

	private MyIconmeAdapter adapter;

	private CommonAdapter<Map<String, Object>> mAdapter;

	private ListView mList;

	/**
	 * Backing list shared with the adapter; it is cleared and refilled, never replaced, so
	 * notifyDataSetChanged sees the new contents.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	/**
	 * Request code given to startActivityForResult; onActivityResult reloads on RESULT_OK without
	 * checking it.
	 */
	private int requestCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_earnings);
		initView();
	}

	private void initView() {
		setTitle(getResources(R.string.earning));
		setBackButton(1, false);
		mLoadingLayout = (PageLoadingLayout) findViewById(R.id.earnings_loadinglayout);
		mList = (ListView) findViewById(R.id.list);
		RequestAll.getMyEarnings(this, true, this);
		ViewTools.setButtonListener(this, R.id.withdraw, this);
	}

	@Override
	public void success(int requestCode, JSONObject object) {
		switch (requestCode) {
			case RequestAll.MY_EARNINGS:
				try {
					// A false code shows the empty page, and the list keeps whatever it held
					// before.
					if (object.getBoolean("code")) {
						loadSuccessPage(mLoadingLayout);
						try {
							JSONObject info = (JSONObject) object.get("data");
							ViewTools.setStringToTextView(this, R.id.all_amount, info.getJSONObject("amount").getString("amount"));
							JSONArray finance = info.getJSONArray("finance");
							// A missing field makes JSONObject.get throw, which the inner catch
							// only logs. The list then holds only the records read before the
							// failure, and inData is skipped.
							list.clear();
							for (int i = 0; i < finance.length(); i++) {
								JSONObject item = finance.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("amount", item.get("amount") + "");
								map.put("record_type", item.get("record_type")+"");
								map.put("pay_type", item.get("pay_type")+"");
								// Dates are stored already formatted by Date_U.time, so the sort
								// below parses them back with Date_U.stringToDate.
								map.put("date", Date_U.time(item.get("date")+""));
								list.add(map);
							}
							Collections.sort(list, new Comparator<Map<String, Object>>() {
								@Override
								public int compare(Map<String, Object> stringObjectMap, Map<String, Object> t1) {
									Date date1 = Date_U.stringToDate(stringObjectMap.get("date").toString());
									Date date2 = Date_U.stringToDate(t1.get("date").toString());
									// Comparing date2 to date1 reverses natural order, so the most
									// recent record comes first.
									return date2.compareTo(date1);
								}
							});
							inData(list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						loadEmptyPage(mLoadingLayout);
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
		loadErrorPage(mLoadingLayout);
		failToast(statusCode);
	}

	/**
	 * The first call builds the adapter over this list and attaches it to the ListView. Later
	 * calls only notify it, which works because success always passes the same list instance the
	 * adapter already holds.
	 */
	public void inData(List<Map<String, Object>> list){
		if(mAdapter == null){
			mAdapter = new CommonAdapter<Map<String, Object>>(
					this, R.layout.item_myiconme, list
			) {
				@Override
				protected void fillItemData(CommonViewHolder viewHolder, int position,
											Map<String, Object> item) {
					TextView money = (TextView) viewHolder.getContentView().findViewById(R.id.item_myiconme_money);
					TextView statu = (TextView) viewHolder.getContentView().findViewById(R.id.item_myiconme_status);
					TextView date = (TextView) viewHolder.getContentView().findViewById(R.id.item_myiconme_date);
					money.setText(item.get("amount") + "");
					String record_type = item.get("record_type") + "";
					// record_type 1 shows income and 2 shows expenditure; any other value leaves
					// the status text as the view already had it.
					if(record_type.equals("1")){
						statu.setText(EarningsAct.this.getResources(R.string.income));
					}else if(record_type.equals("2")){
						statu.setText(EarningsAct.this.getResources(R.string.expenditure));
					}
					date.setText(item.get("date") + "");
				}
			};
			mList.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.withdraw:
				Intent intent = new Intent(this,WithdrawAct.class);
				startActivityForResult(intent,requestCode);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK reloads; a cancelled withdrawal keeps the current figures.
		if(resultCode==RESULT_OK){
			RequestAll.getMyEarnings(this, true, this);
		}
	}
}
