/*
 * Shows the driver's orders. Each start of the activity requests page 1; the first in-progress
 * order of a fresh load goes into a header row, and the rest fill a pullable list that can load
 * further pages. The right title button toggles edit mode, where the adapter lets rows be ticked,
 * and a delete step that joins the ticked ids with commas into one delete request. The adapter
 * reports ticks through onChange, which switches the button label. A successful delete removes the
 * matching rows locally.
 */
package activity.usercenter;

import activity.adapter.MyOrderAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import entity.OrderEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import tool.AsyncUtils;
import tool.Date_U;
import tool.ViewTools;

import view.PageLoadingLayout;
import view.XListV;

/*
 * 订单
 */
public class MyOrderAct extends BaseActivity implements AsyncUtils.AsyncCallback,
		View.OnClickListener, MyOrderAdapter.SelectChangeListener {
	/**
	 * The parsing and label code below compares these statuses by their raw numbers.
	 */
	public static final Integer ORDER_STATUS_CANCEL = 0; // 已取消
	public static final Integer ORDER_STATUS_WAITING = 1; // 待接单
	public static final Integer ORDER_STATUS_RECEIVE = 2; // 已接单
	public static final Integer ORDER_STATUS_PICKUP = 3; // 已到达上车点
	public static final Integer ORDER_STATUS_ARRIVE = 4; // 已到达目的地
	public static final Integer ORDER_STATUS_NOPAY = 5; // 未支付
	public static final Integer ORDER_STATUS_PAID = 6; // 已支付
	public static final Integer ORDER_STATUS_EVALUATION = 7; // 已评价
	public static final Integer ORDER_STATUS_MISSED = 8; // 逾期
	public static final Integer ORDER_STATUS_PAYONLINE = 9; // 线上支付
	public static final Integer ORDER_STATUS_APPOINT = 10; // 预约

	private MyOrderAdapter adapter;
	private List<OrderEntity> list = new ArrayList<OrderEntity>();
	private XListV listV;
	/**
	 * Id of the order shown in the header, passed to the detail screen when the header is tapped.
	 */
	private String id;
	private View mHead;
	/**
	 * Page for the next request; it is reset to 1 on refresh, start and retry, and replaced by the
	 * msg value of each successful response.
	 */
	private int page = 1;
	private PageLoadingLayout mLoadingLayout;

	boolean hasSelection = false;// 列表里是否有被勾选的
	/**
	 * 1 is normal mode and 2 is selection mode; the right button switches between them.
	 */
	private int editMode = 1;// 管理按钮模式索引
	/**
	 * Ids sent in the last delete request, kept so the success callback removes exactly those
	 * rows.
	 */
	private ArrayList<Integer> delIdList = new ArrayList<Integer>();// 删除的订单组
	private String delete = "";// 删除的订单字符串key-id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_myorder);
		mLoadingLayout = (PageLoadingLayout) this
				.findViewById(R.id.myorder_loadinglayout);
		listV = (XListV) findViewById(R.id.list);
		mHead = LayoutInflater.from(this).inflate(R.layout.head_myorder, null);
		listV.addHeaderView(mHead);
		initView();
	}

	private void initView() {
		ViewTools.setButtonListener(this, R.id.right_bt, this);
		setBackButton(1, false);
		setTitle(getResources(R.string.order));
		setRightBt(getResources(R.string.edit));
		adapter = new MyOrderAdapter(this, list);
		adapter.setSelectChangeListener(this);
		listV.setAdapter(adapter);
		listV.setPullLoadEnable(false);
		listV.setXListViewListener(new XListV.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				RequestAll.getOrderList(MyOrderAct.this, page, true,
						MyOrderAct.this);
			}

			@Override
			public void onLoadMore() {
				RequestAll.getOrderList(MyOrderAct.this, page, true,
						MyOrderAct.this);
			}
		});
		ViewTools.setLinearLayoutListener(mHead, R.id.myorder_click, this);
	}

	@Override
	public void success(int requestCode, JSONObject object) {
		switch (requestCode) {
			case RequestAll.MYORDER:
				// A page-1 response replaces everything: the list is emptied and the header row
				// hidden before the new items are parsed.
				if (page == 1) {
					list.clear();
					adapter.notifyDataSetChanged();
					ViewTools.setGone(this, R.id.visible);
				}
				listV.stopRefresh();
				listV.stopLoadMore();

				try {
					if (object.getBoolean("code")) {// 有数据返回
						loadSuccessPage(mLoadingLayout);// 成功页面

						ViewTools.setVisible(this, R.id.first);
						// msg carries the page number for the next load-more request.
						page = object.getInt("msg");
						JSONArray data = object.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {

							JSONObject item = data.getJSONObject(i);
							int statu = item.getInt("status");
							String time = Date_U.getTimeTimestamp(item.getString("departure_time"), "yyyy-MM-dd HH:mm");
							String dep = item.getString("departure");
							String des = item.getString("destination");

							// Only the first item, and only while the list is still empty as after
							// the page-1 reset, can fill the header, and only with status 1 to 5
							// or 10. For example, a first order with status 6 goes into the list
							// and the header stays hidden.
							if (i == 0 && list.isEmpty() && (statu == 1 || statu == 2 || statu == 3 || statu == 4 || statu == 5 || statu == 10)) {
								// 取第一条进行中的订单放到第一栏
								ViewTools.setVisible(mHead, R.id.visible);
								id = item.getString("id");
								ViewTools.setStringToTextView(mHead, R.id.myorder_date, time);
								ViewTools.setStringToTextView(mHead, R.id.myorder_address, dep);
								ViewTools.setStringToTextView(mHead, R.id.myorder_des, des);
								ViewTools.setStringToTextView(mHead, R.id.myorder_status, getResources().getString(R.string.ongoing));
								// Replaces the ongoing text with the status label; statuses 1 to 5
								// and 10 each have one.
								setOrderStatus(R.id.myorder_status, statu);
							} else {
								OrderEntity entity = new OrderEntity();
								entity.setOrder_id(item.getInt("id"));
								entity.setStatus(statu);
								entity.setDeparture_time(time);
								entity.setDeparture(dep);
								entity.setDestination(des);
								list.add(entity);
							}
						}
						adapter.notifyDataSetChanged();
						// If every order went to the header or none came back, the empty page is
						// shown, both pull gestures are turned off and the history section is
						// hidden.
						if (list.size() < 1) {
							loadEmptyPage(mLoadingLayout);// 空提示页面
							listV.setPullLoadEnable(false);
							listV.setPullRefreshEnable(false);
							ViewTools.setGone(this, R.id.history);
						}
						// Five or more rows enable load-more; with fewer rows this step leaves the
						// flag as it was.
						if (list.size() >= 5) {
							// 大于一页 显示上拉加载
							listV.setPullLoadEnable(true);
						}
					} else {
						if (list.size() == 0) {
							loadEmptyPage(mLoadingLayout);
							ViewTools.setGone(this, R.id.visible);
						}
						// A page value above 1 means an earlier response already advanced it, so
						// the message says there is no more rather than no orders.
						if (page > 1) {
							ShowToast(getResources().getString(R.string.nomore));
						} else {
							ShowToast(getResources().getString(R.string.noorder));
						}
						listV.setPullLoadEnable(false);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case RequestAll.DELETE_ORDER:// 删除订单
				try {
					ShowToast(object.getString("msg"));
					if (object.getBoolean("code")) {
						// Walking backwards keeps the remaining indices valid while rows are
						// removed.
						for (int i = list.size() - 1; i >= 0; i--) {
							if (delIdList.contains(list.get(i).getOrder_id())) {
								list.remove(i);
							}
						}
						// editMode was already set back to 1 when delete was pressed, so this
						// returns the adapter to normal mode.
						adapter.modeChange(editMode);
						setRightBt(getResources().getString(R.string.edit));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}

	}

	@Override
	public void fail(int requestCode, int statusCode, Header[] headers,
					 Throwable throwable, JSONObject errorResponse) {
		failToast(statusCode);
		loadErrorPage(mLoadingLayout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.myorder_click:
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				startNewAct(OrderDetailsAct.class, bundle);
				break;
			case R.id.right_bt: {
				// The first press enters selection mode. The second resets editMode to 1 before
				// deleteRecord, which either sends the delete or just leaves selection mode.
				switch (editMode) {
					case 1:
						editMode = 2;
						adapter.modeChange(editMode);
						break;
					case 2:
						editMode = 1;
						deleteRecord();
						break;
				}
				break;
			}
		}
	}

	@Override
	public void onChange() {
		// The flag is recomputed from scratch, so unticking the last row turns the button back to
		// edit.
		hasSelection = false;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (list.get(i).isSelect()) {
				hasSelection = true;
				break;
			}
		}
		if (hasSelection) {
			setRightBt(getResources().getString(R.string.delete));
		} else {
			setRightBt(getResources().getString(R.string.edit));
		}
	}

	private void deleteRecord() {
		delIdList.clear();
		delete = "";
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isSelect()) {
				// 把选中的删除对象保存到一个LIST中
				int id = list.get(i).getOrder_id();
				delIdList.add(id);
				// Builds a comma-separated list; for example, ticked ids 12 and 40 give "12,40".
				if (delete.equals("")) {
					// 第一个TAG
					delete = String.valueOf(id);
				} else {
					// 可为多个
					delete = delete + "," + id;
				}
			}
		}
		// hasSelection comes from the last onChange; with nothing ticked the adapter just leaves
		// selection mode and no request is sent.
		if (!hasSelection || delete.equals("")) {
			// 未选择删除对象
			adapter.modeChange(editMode);
			setRightBt(getResources().getString(R.string.edit));
		} else {
			RequestAll.deleteOrder(this, delete, true, this);
		}
	}

	@Override
	protected void onStart() {
		// Runs on every start, including a return from the detail screen, so the list reloads from
		// page 1 each time.
		page = 1;
		RequestAll.getOrderList(MyOrderAct.this, page, true, MyOrderAct.this);
		super.onStart();
	}

	private void setOrderStatus(int id, int status) {
		TextView textView = (TextView) findViewById(id);
		// Statuses 5 and 9 share the paid label, and 10 also turns the text yellow. An unlisted
		// code leaves the text unchanged.
		switch (status) {
			case 0:
				textView.setText(getResources().getString(R.string.cancelled));
				break;

			case 1:
				textView.setText(getResources().getString(R.string.pend_orders));
				break;
			case 2:
				textView.setText(getResources().getString(R.string.hascome));
				break;
			case 3:
				textView.setText(getResources().getString(R.string.pick_up));
				break;
			case 4:
				textView.setText(getResources().getString(
						R.string.already_arrived));
				break;
			case 5:
				textView.setText(getResources().getString(R.string.paid));
				break;
			case 6:
				textView.setText(getResources().getString(R.string.ended));
				break;
			case 7:
				textView.setText(getResources().getString(
						R.string.already_evaluate));
				break;
			case 8:
				textView.setText(getResources().getString(
						R.string.breakapromise));
				break;
			case 9:
				textView.setText(getResources().getString(R.string.paid));
				break;
			case 10:
				textView.setText(getResources().getString(R.string.book));
				textView.setTextColor(getResources().getColor(R.color.yellow));
				break;
			case 11:
				textView.setText(getResources().getString(
						R.string.offline_payment));
				break;
		}
	}

	@Override
	public void startNetworkRequestAgain(Object... params) {
		// Retries from page 1 like onStart, discarding any paging progress.
		page = 1;
		RequestAll.getOrderList(MyOrderAct.this, page, true, MyOrderAct.this);
	}
}
