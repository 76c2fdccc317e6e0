/*
 * Loads one order, by the "id" passed to the screen, and fills the detail views from the server's
 * JSON, switching the loading layout to a content, empty or error page. The same callback handles
 * both the detail request and the "passenger missed" request, told apart by request code. The call
 * button dials the phone number stored from the last detail response, going through the CALL_PHONE
 * runtime permission flow first. A denied permission is remembered in a flag and turned into a
 * settings prompt on the next resume. A retry from the loading layout repeats the detail request.
 */
package activity.usercenter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import tool.AsyncUtils;
import tool.Date_U;
import tool.MyAlertDialog;
import tool.PermissionUtils;
import tool.UserInfo;
import tool.ViewTools;

import view.PageLoadingLayout;
import view.RoundImageView;

/**
 * 我的代驾订单详情页
 */
public class OrderDetailsAct extends BaseActivity implements
		AsyncUtils.AsyncCallback, View.OnClickListener {
	/**
	 * Passed as a string but parsed with Integer.valueOf when marking a missed passenger, so it
	 * must be numeric or that step throws NumberFormatException.
	 */
	String order_id;
	private MyAlertDialog dialog;
	/**
	 * Set only when a detail response is parsed, so dialing depends on that response having
	 * arrived first.
	 */
	String tel;
	private TextView details_phone;
	/**
	 * Ties the system permission result back to this screen's call request in
	 * onRequestPermissionsResult.
	 */
	private static final int PHONE_PERMISSION_REQUEST_CODE = 10001;
	private MyAlertDialog permissionDialog;
	/**
	 * Set when the call permission is refused and cleared after the settings prompt is shown once
	 * on resume.
	 */
	private boolean mPermissionDenied = false;
	private PageLoadingLayout mLoadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_orderdetails);
		order_id = this.getParamValue("id");
		mLoadingLayout = (PageLoadingLayout) findViewById(R.id.orderd_detail_loadinglayout);
		initView();

	}

	private void initView() {
		setBackButton(1, false);
		setTitle(getResources(R.string.order_detail));
		permissionDialog = new MyAlertDialog(this);
		details_phone = (TextView) findViewById(R.id.details_phone);
		ViewTools.setButtonListener(this, R.id.right_bt, this);
		setRightBt(getResources(R.string.passengers_miss));
		details_phone.setOnClickListener(this);
		// The lower section stays hidden until a successful detail response makes it visible
		// again.
		ViewTools.setGone(this, R.id.scrollView);// 隐藏下部
		ViewTools.setVisible(this, R.id.end_layout);
		ViewTools.setVisible(this, R.id.remark_layout);
		RequestAll.getNewOrderDetail(this, order_id, true, this);
	}

	@Override
	public void success(int requestCode, JSONObject data) {
		switch (requestCode) {
		case RequestAll.PASSENGERS_MISS:
			try {
				ShowToast(data.getString("msg"));
				// Only a true "code" closes the screen; a false one leaves the order shown after
				// the toast.
				if (data.getBoolean("code")) {
				finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case RequestAll.NEWORDER_DETAILS:
			try {
				if (data.getBoolean("code")) {
					loadSuccessPage(mLoadingLayout);
					ViewTools.setVisible(this, R.id.scrollView);//显示下部
					JSONObject obj = data.getJSONObject("data");
					// Falls back to the appointed time when no actual departure time exists; if
					// neither key is present, getString throws and the error page is shown.
					if (obj.has("departure_time"))//出发时间
					{
						ViewTools.setStringToTextView(
								OrderDetailsAct.this,
								R.id.date,
								Date_U.getTimeTimestamp(
										obj.getString("departure_time"),
										"yyyy-MM-dd HH:mm"));
					} else {
						ViewTools.setStringToTextView(
								OrderDetailsAct.this,
								R.id.date,
								Date_U.getTimeTimestamp(
										obj.getString("appoint_time"),
										"yyyy-MM-dd HH:mm"));
					}
					if (obj.has("arrive_time"))//到达时间
					{
						ViewTools.setStringToTextView(
								OrderDetailsAct.this,
								R.id.date_end,
								Date_U.getTimeTimestamp(
										obj.getString("arrive_time"),
										"yyyy-MM-dd HH:mm"));
					} else {
						ViewTools.setStringToTextView(
								OrderDetailsAct.this,
								R.id.date_end,
								Date_U.getTimeTimestamp(
										obj.getString("appoint_endtime"),
										"yyyy-MM-dd HH:mm"));
					}
					// Without a "remark" key the remark view keeps whatever text the layout gave
					// it.
					if (obj.has("remark"))//备注
					{
						ViewTools.setStringToTextView(
								OrderDetailsAct.this,
								R.id.remark,
								obj.getString("remark"));
					}
					ViewTools.setStringToTextView(OrderDetailsAct.this,
							R.id.departure, obj.getString("departure"));// 出发地点
					ViewTools.setStringToTextView(OrderDetailsAct.this,
							R.id.destination, obj.getString("destination"));// 目的地
					imageLoader.displayImage(obj.getString("avatar"),
							(RoundImageView) findViewById(R.id.details_head),
							options, animateFirstListener); // 头像
					ViewTools.setStringToTextView(OrderDetailsAct.this,
							R.id.details_name, obj.getString("first_name")); // 联系人
					tel = obj.getString("passenger_phone");
					String payTime = obj.getString("pay_time");
					int order_type = obj.getInt("order_type");// 订单类型
					// For order types 3 and 4 the contact name is replaced by "passenger_name";
					// the phone key read is the same as above.
					if (order_type == 3 || order_type == 4) {
						tel = obj.getString("passenger_phone");
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.details_name, obj.getString("passenger_name"));
					}
					// A JSON null read through getString comes back as the text "null", so that
					// string and the empty string both hide the pay time.
					if (payTime.equals("null") || payTime.isEmpty()) {
						ViewTools.setGone(this, R.id.details_paytime);// 支付时间
					} else {
						ViewTools.setVisible(this, R.id.details_paytime);// 支付时间
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.details_paytime, Date_U.getTime(payTime));// 支付时间
					}
					ViewTools.setStringToTextView(OrderDetailsAct.this,
							R.id.details_ordernumb, getResources(R.string.no_)
									+ obj.getString("SN"));// 订单编号
					// Same null and empty check as for pay time; a value like "12.5" is passed
					// through UserInfo.decimalFormat before display.
					String money = obj.getString("order_amount");
					if (money.equals("null") || money.isEmpty()) {
						ViewTools.setGone(this, R.id.money_visibi);// 金额
					} else {
						ViewTools.setVisible(this, R.id.money_visibi);// 金额
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.details_money, UserInfo.decimalFormat(money));// 金额
					}
					int status = obj.getInt("status");
				
					// The payment line is reset to light gray on every load, while only status 10
					// changes the status line's color, to yellow.
					ViewTools.setTextViewTextColor(this, R.id.details_payway, getResources().getColor(R.color.light_gray));
					// Statuses 5 and 9 show the same text; status 1 sets only the status line;
					// only statuses 2 and 10 enable the call button; an unknown status leaves both
					// lines as they were.
					switch (status) {
					case 0://----已取消
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.status, getResources(R.string.cancelled));
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.details_payway,
								getResources(R.string.cancelled_prompt));
						break;
						
					case 1:// ----待出发---------------
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.status,
								getResources(R.string.pend_orders));
						break;
						
					case 2:// ----已到达---------------
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.status, getResources(R.string.hascome));
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.details_payway,
								getResources(R.string.hascome));
						details_phone
						.setBackgroundResource(R.drawable.amap_navi_hud_sou4);
						details_phone.setEnabled(true);
						break;
						
					case 3:// ----开始上车---------------
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.status, getResources(R.string.pick_up));
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.details_payway,
								getResources(R.string.pick_up));
						break;
						
					case 4:// ----已经到达---------------
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.status,
								getResources(R.string.already_arrived));
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.details_payway,
								getResources(R.string.already_arrived));
						break;
						
					case 5:// ----已支付
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.status, getResources(R.string.paid));
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.details_payway,
								getResources(R.string.paid));
						break;
						
					case 6:// ----已结束
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.status, getResources(R.string.ended));
						ViewTools.setStringToTextView(
								OrderDetailsAct.this,R.id.details_payway,
								getResources(R.string.have_evaluation));
						break;
						
					case 7:// ----已评价
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.status,
								getResources(R.string.already_evaluate));
						ViewTools.setStringToTextView(
								OrderDetailsAct.this,R.id.details_payway,
								getResources(R.string.have_evaluation));
						break;
						
					case 8:// ----已违约
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.status,
								getResources(R.string.breakapromise));
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.details_payway,
								getResources(R.string.breakapromise));
						break;
					case 9://已支付
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.status, getResources(R.string.paid));
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.details_payway,
								getResources(R.string.paid));
						break;
					case 10://----预约订单
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.status,getResources(R.string.book));
						ViewTools.setTextViewTextColor(this, R.id.status, getResources().getColor(R.color.yellow));
						// The booking text is the prefix, a space, the formatted departure time
						// and a suffix, so this case needs "departure_time" even though the date
						// line above can fall back without it.
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.details_payway, getResources(R.string.book_passenger)+" "+
								Date_U.timet(obj.getString("departure_time"))+getResources(R.string.book_passenger_add));
						details_phone
								.setBackgroundResource(R.drawable.amap_navi_hud_sou4);
						details_phone.setEnabled(true);
						break;
					case 11://--线下---已支付
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.status, getResources(R.string.offline_payment));
						ViewTools.setStringToTextView(OrderDetailsAct.this,
								R.id.details_payway,
								getResources(R.string.offline_payment));
						break;
					default:
						break;
					}
				} else {//暂无数据
						// A false "code" means no data, so the empty page is shown instead of the
						// content.
						loadEmptyPage(mLoadingLayout);
				}

			} catch (JSONException e) {//数据解析异常
				e.printStackTrace();
				loadErrorPage(mLoadingLayout);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void fail(int requestCode, int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		// Only a failed detail request changes the page; a failed missed-passenger request shows
		// just the toast.
		if (requestCode == RequestAll.NEWORDER_DETAILS) {
			loadErrorPage(mLoadingLayout);
		}
		failToast(statusCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.details_phone:
			callPhone();
			break;
		case R.id.right_bt:
			passengersMiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Each tap builds a new dialog into the shared field, replacing any one passengersMiss left
	 * there.
	 */
	private void callPhone() {
		dialog = new MyAlertDialog(this);
		dialog.setMessage(getResources(R.string.tell_phone));
		dialog.setPositiveButton(getResources(R.string.confirm),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						takePhone();
					}
				});
		dialog.setNegativeButton(getResources(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void takePhone() {
		// ACTION_CALL places the call without a dialer step, which is why the CALL_PHONE
		// permission is checked first.
		Intent intentphone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ tel));
		// With permission the call starts at once; otherwise a rationale dialog is shown if the
		// system asks for one, else the permission is requested directly.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.CALL_PHONE)) {
				showRationaleDialog();
			} else {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.CALL_PHONE },
						PHONE_PERMISSION_REQUEST_CODE);
			}
		} else {
			startActivity(intentphone);
		}
	}

	/**
	 * Not cancelable, so the user must press the button, which sends the permission request again.
	 */
	private void showRationaleDialog() {
		permissionDialog.setMessage(getResources(R.string.phone_permission_denied));
		permissionDialog.setCancelable(false);
		permissionDialog.setNeutralButton(getResources(R.string.determine),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						permissionDialog.dismiss();
						ActivityCompat.requestPermissions(
								OrderDetailsAct.this,
								new String[] { Manifest.permission.CALL_PHONE },
								PHONE_PERMISSION_REQUEST_CODE);
					}
				});
		permissionDialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case PHONE_PERMISSION_REQUEST_CODE:
			// On a grant, takePhone runs again and this time passes the check and starts the call.
			if (PermissionUtils.isPermissionGranted(permissions, grantResults,
					Manifest.permission.CALL_PHONE)) {
				takePhone();
			} else {
				mPermissionDenied = true;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// The flag is read once and cleared, so the settings prompt appears once for each refusal.
		if (mPermissionDenied) {
			showPermission();
			mPermissionDenied = false;
		}
	}

	/**
	 * Reuses the rationale dialog instance, replacing its button with one that opens the app's
	 * settings page.
	 */
	private void showPermission() {
		permissionDialog.setMessage(getResources(R.string.phone_permission_denied));
		permissionDialog.setCancelable(false);
		permissionDialog.setNeutralButton(getResources(R.string.set),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						permissionDialog.dismiss();
						getAppDetailSettingIntent();
					}
				});
		permissionDialog.show();
	}

	/**
	 * 标记-----乘客爽约
	 */
	private void passengersMiss() {
		dialog = new MyAlertDialog(this);
		dialog.setMessage(getResources().getString(R.string.cancel_order));//您确定取消本次订单吗
		dialog.setPositiveButton(getResources().getString(R.string.confirm),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// Sent only after confirmation; its result comes back through success
						// under PASSENGERS_MISS.
						RequestAll.passengersMiss(OrderDetailsAct.this,Integer.valueOf(order_id), OrderDetailsAct.this);
					}
				});
		dialog.setNegativeButton(getResources().getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	@Override
	public void startNetworkRequestAgain(Object...obj) {
		RequestAll.getNewOrderDetail(this, order_id, true, this);
	}
}
