/*
 * Picker screen for one of four server lists, chosen by the "Type" extra. "0" is car types, "1"
 * leasing companies, "2" parks and "3" cost codes. Each response is parsed into the shared list
 * and shown through one adapter created on the first load. For types 0 to 2, a tap returns the
 * item's ID, Name and sometimes Code as the result and closes the screen. For type 3, taps toggle
 * checks and the finish button returns the chosen codes joined by commas. The maps below are keyed
 * by list position.
 */
package activity.user;

import activity.adapter.CommonAdapter;
import activity.adapter.CommonViewHolder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import entity.DataEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import tool.AsyncUtils;

import view.PageLoadingLayout;

/**
 * 所属租借公司
 *
 */
public class LeasingCompanyAct extends BaseActivity implements AsyncUtils.AsyncCallback, View.OnClickListener{

	private ListView listView;
	private PageLoadingLayout mLoadingLayout;
	private List<DataEntity> list = new ArrayList<DataEntity>();
	private CommonAdapter<DataEntity> mAdapter;
	/**
	 * Maps a position to the CheckedTextView last bound for it in fillItemData; multipleChoiceMode
	 * toggles that view directly.
	 */
	private SparseArray sparseArray = new SparseArray<>();
	private String type = "";
	/**
	 * Checked state per position. fillItemData stores false for positions not seen yet and
	 * reapplies stored states when rows are bound again.
	 */
	private HashMap<Integer, Boolean> itemChecked = new HashMap<>();
	/**
	 * Cost codes of the currently checked positions; getCostCode joins these values.
	 */
	private HashMap<Integer, String> strings = new HashMap<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leasingcompany_activity);
		initView();
		getData();
	}

	public void initView() {
		setBackButton(1, false);
		mLoadingLayout = (PageLoadingLayout) findViewById(R.id.company_loadingLayout);
		listView = (ListView) findViewById(R.id.company_listview);
	}

	@Override
	public void setTitle(String msg) {
		// Writes to the layout's own R.id.title TextView.
		TextView titleTV = (TextView) findViewById(R.id.title);
		titleTV.setText(msg);
	}

	// 车辆种类/租借公司/园区/成本码
	public void getData() {
		type = getIntent().getStringExtra("Type");
		// A null or empty Type, or any value other than "0" to "3", sets no title and sends no
		// request.
		if (type != null && !type.equals("")) {
			// 车辆种类
			if (type.equals("0")) {
				setTitle(getResources(R.string.car_type));
				RequestAll.getCarType(LeasingCompanyAct.this, true, this);
			}
			// 租借公司
			else if (type.equals("1")) {
				setTitle(getResources(R.string.leasing_company));
				RequestAll.getCompany(LeasingCompanyAct.this, true, this);
			}else if (type.equals("2")){
				setTitle(getResources(R.string.driver_address));
				RequestAll.getPark(LeasingCompanyAct.this,true,this);
			}else if (type.equals("3")){
				setTitle(getResources(R.string.cost_code));
				// The finish button is shown only for cost-code selection, with this activity as
				// its click listener.
				findViewById(R.id.finish).setVisibility(View.VISIBLE);
				findViewById(R.id.finish).setOnClickListener(this);
				RequestAll.getCostCode(LeasingCompanyAct.this,true,this);
			}
		}
	}

	@Override
	public void success(int requestCode, JSONObject response) {
		switch (requestCode) {
		// GETCARTYPE and COMPANY share the id/name parsing. GETPARK reads park fields, and
		// GETCOSTCODE also reads costCode.
		case RequestAll.GETCARTYPE:
		case RequestAll.COMPANY:
			try {
				// Every branch follows the same steps: clear and refill the list; a non-empty
				// result binds it and shows the success page. An empty array or a false code shows
				// the empty page, and any JSONException, such as a missing field, shows the error
				// page.
				if (response.getBoolean("code")) {
					list.clear();
					JSONArray data = response.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject json = data.getJSONObject(i);
						DataEntity entity = new DataEntity();
						entity.setId(json.getInt("id"));
						entity.setName(json.getString("name"));
						list.add(entity);
					}
					if (list.size() > 0) {
						initData();
						loadSuccessPage(mLoadingLayout);
					} else
						loadEmptyPage(mLoadingLayout);
				} else {
					loadEmptyPage(mLoadingLayout);
					ShowToast(response.getString("msg"));
				}
			} catch (JSONException e) {
				loadErrorPage(mLoadingLayout);
				e.printStackTrace();
			}
			break;
	     case RequestAll.GETPARK:
			try {
				if (response.getBoolean("code")) {
					list.clear();
					JSONArray data = response.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject json = data.getJSONObject(i);
						DataEntity entity = new DataEntity();
						// Parks use their own field names, and their parkcode becomes the Code
						// that singleChoiceMode may return.
						entity.setId(json.getInt("parkid"));
						entity.setName(json.getString("parkname"));
						entity.setCode(json.getString("parkcode"));
						list.add(entity);
					}
					if (list.size() > 0) {
						initData();
						loadSuccessPage(mLoadingLayout);
					} else
						loadEmptyPage(mLoadingLayout);
				} else {
					loadEmptyPage(mLoadingLayout);
					ShowToast(response.getString("msg"));
				}
			} catch (JSONException e) {
				loadErrorPage(mLoadingLayout);
				e.printStackTrace();
			}
			break;
		 case RequestAll.GETCOSTCODE:
			 try {
				 if (response.getBoolean("code")) {
					 list.clear();
					 JSONArray data = response.getJSONArray("data");
					 for (int i = 0; i < data.length(); i++) {
						 JSONObject json = data.getJSONObject(i);
						 DataEntity entity = new DataEntity();
						 entity.setId(json.getInt("id"));
						 entity.setName(json.getString("name"));
						 // costCode is the value shown as "code(name)" and collected into the
						 // result.
						 entity.setCode(json.getString("costCode"));
						 list.add(entity);
					 }
					 if (list.size() > 0) {
						 initData();
						 loadSuccessPage(mLoadingLayout);
					 } else
						 loadEmptyPage(mLoadingLayout);
				 } else {
					 loadEmptyPage(mLoadingLayout);
					 ShowToast(response.getString("msg"));
				 }
			 } catch (JSONException e) {
				 loadErrorPage(mLoadingLayout);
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

	// 填充数据
	public void initData() {
		// The adapter is built once around the list field. Later loads, such as a retry, refill
		// that same list in place and only notify.
		if (mAdapter == null) {
			mAdapter = new CommonAdapter<DataEntity>(LeasingCompanyAct.this, R.layout.item_cartype, list) {
				@SuppressLint("WrongConstant")
				@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
				@Override
				protected void fillItemData(CommonViewHolder viewHolder, int position, DataEntity item) {
					CheckedTextView nameTv = (CheckedTextView) viewHolder.getContentView().findViewById(R.id.item_cartpe_tv);
						// Types other than "3" drop the check mark and centre the name. Cost codes
						// show as code(name), for example code "A100" and name "Ops" give
						// "A100(Ops)".
						if (!type.equals("3")) {
							nameTv.setCheckMarkDrawable(0);
							nameTv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
							nameTv.setText(item.getName());
						}else {
							nameTv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
							nameTv.setText(item.getCode()+"("+item.getName()+")");
						}
					sparseArray.put(position, nameTv);

					// The first binding of a position records it as unchecked, so
					// multipleChoiceMode later finds an entry to read.
					if (itemChecked.get(position) == null) {
						itemChecked.put(position, false);
						nameTv.setChecked(false);
					}else
						nameTv.setChecked(itemChecked.get(position));
				}
			};
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// In single-choice mode the tapped row is checked and the result is returned
					// at once.
					if (!type.equals("3")) {
						CheckedTextView t = (CheckedTextView) view.findViewById(R.id.item_cartpe_tv);
						t.setChecked(true);
						singleChoiceMode(position);
					} else
						multipleChoiceMode(position);
				}
			});
		} else
			mAdapter.notifyDataSetChanged();
	}

	//单选模式
	public void singleChoiceMode(int position) {
		Intent intent = new Intent();
		intent.putExtra("ID", list.get(position).getId());
		intent.putExtra("Name", list.get(position).getName());
		String code = list.get(position).getCode();
		// Code is added only when it is longer than 4 characters, so "12345" is sent and "1234" is
		// not. Car-type and company entities get no code set here.
		if (code != null && !code.equals("") && code.length() > 4)
			intent.putExtra("Code", code);
		setResult(RESULT_OK, intent);
		finish();
	}

	//多选模式（成本码）
	public void multipleChoiceMode(int position) {
		CheckedTextView checkedTextView = (CheckedTextView) this.sparseArray.get(position);
		Boolean isChecked = this.itemChecked.get(position);
		// Unboxing relies on fillItemData having stored a state for this position when its row was
		// bound.
		if (isChecked) {
			checkedTextView.setChecked(false);
			this.itemChecked.put(position, false);
			strings.remove(position);
		} else {
			checkedTextView.setChecked(true);
			this.itemChecked.put(position, true);
			strings.put(position,list.get(position).getCode());
		}
	}

	// 重新加载请求
	@Override
	public void startNetworkRequestAgain(Object... params) {
		// Repeats the Type dispatch and the request.
		getData();
	}

	public String getCostCode(){
		String str = "";
		// HashMap order is not position order. Each code gets a leading comma, so "A" and "B"
		// build ",A,B".
		for (int position:strings.keySet()){
			str = str + "," + strings.get(position);
		}
		// An empty map gives ""; otherwise substring(1) drops the first comma, turning ",A,B" into
		// "A,B".
		return str.trim().length()<1?"" : str.substring(1,str.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Finishes without setResult, so the caller gets the default RESULT_CANCELED.
			case R.id.back:{
				finish();
				break;
			}
			case R.id.finish:{
				// RESULT_OK is returned even when nothing is checked, in which case CostCode is
				// "".
				String CostCode = getCostCode();
				Intent intent = new Intent();
				intent.putExtra("CostCode", CostCode);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
