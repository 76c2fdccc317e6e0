/*
 * Drives the driver's home screen: it shows online hours and finished-order counts for today or
 * the current month, the paged list of appointment orders, and a panel that walks the current
 * order through statuses 1 to 4 (start, picked up, arrived, fare confirmed). Server calls go
 * through RequestAll with this activity as callback, and success() dispatches on the request code
 * to fill currentMap, the shared record of the open order, and to switch which panels are visible.
 * An AMap client reports a fix every second into the posi buffer, which is posted in batches of
 * six; failed batches wait in posiClone and join the next batch. Picking up and arriving first
 * upload one point through upPosi, and only a successful upload sends the status request.
 * Broadcasts, EventBus events, network changes and a six-minute background thread trigger the
 * refreshes.
 */
package activity;

import activity.adapter.CommonAdapter;
import activity.adapter.CommonViewHolder;
import activity.user.LoginAct;
import activity.user.OrderCancelAct;
import activity.usercenter.SettingWorkAct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ld.app.dialog.listener.OnBtnClickL;
import ld.app.dialog.widget.NormalDialog;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import server.ConnectionChangeReceiver;

import tool.AsyncUtils;
import tool.Date_U;
import tool.MyAlertDialog;
import tool.PermissionUtils;
import tool.PrefUtils;
import tool.PreferenceUtil;
import tool.UserInfo;
import tool.ViewTools;

import updata.DownAPKActivity;

import util.ClickUtils;
import util.FileHelper;
import util.GPSNaviActivity;
import util.PromptMessageUtils;
import util.TTSController;

import view.PageLoadingLayout;
import view.RoundImageView;

public class MainActivity extends BaseActivity implements AsyncUtils.AsyncCallback, View.OnClickListener, ConnectionChangeReceiver.NetworkChangeListener, AMapLocationListener {
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult
     * to tell the location grant from the phone grant.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 10000;//地理位置权限
    private static final int PHONE_PERMISSION_REQUEST_CODE = 10001;//拨打电话权限
    private RoundImageView head;
    private PullToRefreshListView listView;
    /**
     * Set when the user refuses a permission; onResumeFragments reads it, shows the settings
     * dialog once and clears it.
     */
    private boolean mPermissionDenied = false;
    /**
     * Callers set this before calling showPermission or showRationaleDialog, because both pick
     * their message from it.
     */
    private int permission_type = 1;//1：定位权限；2：电话权限；
    private MyAlertDialog permissionDialog;
    /**
     * Points collected since the last batch upload, each a map of longitude, latitude, angle,
     * speed and time; onLocationChanged flushes it once it reaches six entries, and initGps also
     * appends to it while offline.
     */
    private ArrayList<Map<Object, Object>> posi = new ArrayList<>();
    /**
     * Holds points from batch uploads (type "0") that failed; the next flush appends them to posi
     * so they are re-sent with the new points.
     */
    private ArrayList<Map<Object, Object>> posiClone = new ArrayList<>();
    /**
     * up_map is the batch upload body built in onLocationChanged; map is the most recent point
     * added to posi.
     */
    private Map<Object, Object> up_map, map;
    /**
     * A value of zero in both coordinates means "no fix yet"; every action that needs a position
     * checks for that pair before going on.
     */
    private Double cur_latitude = 0D;//纬度
    private Double cur_longitude = 0D;//经度
    private float cur_speed = 0F;//速度
    private float cur_bearing = 0F;//方向
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Adapter for the appointment list; it is created on the first successful list response and
     * bound to dataList, and later responses only notify it.
     */
    private CommonAdapter<Map> mAdapter;
    private String language = "";
    private PageLoadingLayout mLoadingLayout;
    /**
     * Page number of the appointment list; success() reads this field, not the request argument,
     * so callers set it before they request. Page 1 replaces dataList, later pages append to it.
     */
    private int page = 1;
    /**
     * Fields of the order shown in the detail panel, mostly stored as strings; its "status" entry
     * selects what the operation button does in onClick, and its "id" goes into every order
     * request.
     */
    private Map currentMap = new HashMap();
    /**
     * True after a non-empty page, false after an empty one; a pull-up only advances page while it
     * is true, so after an empty page the same page is asked for again.
     */
    private boolean hasMorePages = false;
    private ListView orderListView;
    /**
     * Fee lines of the finished order, backing orderAdapter; the fare confirmation sends this
     * list, with any edited amounts, as "feedetail".
     */
    private List<Map> orderList = new ArrayList<>();
    private List<Map> dataList = new ArrayList<>();
    private NormalDialog normalDialog;
    /**
     * Tells the NEWCURRENT_ORDER response how to read its result: "0" shows the current order (or
     * loads the list when there is none), "1" is a check made before starting the selected order.
     * Each NEWCURRENT_ORDER response sets it back to "0".
     */
    private String isHasOrderStatus = "0";
    /**
     * Fare total shown on the finish panel; it is taken from the server and updated by
     * addOtherFare, then sent as total_cost.
     */
    private double totalPrice = 0;
    /**
     * Written on the main thread and read by cycleThread, so volatile makes the stop in onPause
     * visible to the loop.
     */
    private volatile boolean isCycle = false;
    private Thread cycleThread;//六分钟刷新线程，onPause时打断
    /**
     * Set only by the day/month toggle click, so the ONLINEORDER response flips the label just for
     * that request; the six-minute refresh clears it.
     */
    private boolean isClick = false;
    private MyAlertDialog dialog;
    private CommonAdapter<Map> orderAdapter;
    /**
     * Unix time in seconds as a string, used as the end of the online-statistics range.
     */
    private String currentTimeMillis;
    /**
     * Status filter passed to every appointment-list request.
     */
    private static String orderStatuses = "1,2,3,4";
    /**
     * Counts presses of the forced-update button: the first press starts the download, later
     * presses only show a toast.
     */
    private int clickUpdateBtn = 0;
    private String deviceToken = "";//极光推送ID
    /**
     * 监听广播信息接收者
     */
    private MessageReceiver mMessageReceiver;
    /**
     * Created on the main thread, so handleMessage runs there; cycleThread posts a "Cycle" message
     * to it every six minutes to refresh the online statistics for the range the label shows.
     */
    private Handler cycleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                Object o = msg.obj;
                // The cast assumes every message carries a String; in this class only cycleThread
                // sends to this handler, and it always sends "Cycle".
                if (((String) o).equals("Cycle")) {
                    String now_data_current = ViewTools.getStringFromTextView(MainActivity.this, R.id.now_data_current);
                    //当前日期
                    String date = Date_U.getTodayDateTime("yyyy-MM-dd");
                    isClick = false;
                    // The first ten digits of the 13-digit millisecond clock are the seconds, the
                    // unit the statistics request takes as the end time.
                    currentTimeMillis = String.valueOf(System.currentTimeMillis()).substring(0, 10);
                    // The label already shows the month here, so the month range is requested and
                    // the label is left alone; onClick tests the other way round because its click
                    // is about to flip the label.
                    if (now_data_current.equals(getResources(R.string.now_month))) {
                        // Builds year-month-01-00-00-00 from today's yyyy-MM-dd, so Date_U.dataOne
                        // yields the start of the current month.
                        String monthStart = date.split("-")[0] + "-" + date.split("-")[1] + "-" + "01" + "-00-00-00";
                        String start = Date_U.dataOne(monthStart);
                        getOnlineOrder(start, currentTimeMillis, false);
                    } else {
                        String start = Date_U.dataOne(date + "-00-00-00");
                        getOnlineOrder(start, currentTimeMillis, false);
                    }
                }
            }
        }
    };
    /**
     * Counts zero-coordinate fixes in a row so a "position failed" toast shows only about once
     * every twelve of them.
     */
    private int positionFailCount = 0;
    private TTSController mTtsManager;
    /**
     * Connectivity receiver; registerReceiver replaces it on each onStart and it reports back
     * through onNetworkChange.
     */
    private ConnectionChangeReceiver myReceiver;//网络监听

    /**
     * Sets up speech, the views (which already send the first statistics and current-order
     * requests), location updates and the EventBus registration, then checks the app version and
     * the saved work time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTtsManager = TTSController.getInstance(this);
        mTtsManager.init();
        initView();
        initLocation();//初始化定位
        EventBus.getDefault().register(this);
        String version = getVersion(MainActivity.this);
        RequestAll.getVersion(MainActivity.this, version, "android", "2", false, MainActivity.this);
        setWorkTime();
        // A push token stored earlier wins; otherwise the JPush registration ID is used and saved
        // only when non-empty. This token goes into every location upload as driver_token.
        if (!PrefUtils.getString(this, "token").equals("")) {
            deviceToken = PrefUtils.getString(this, "token");
        } else {
            deviceToken = JPushInterface.getRegistrationID(this);
            if (!deviceToken.equals("")) {
                PrefUtils.setString(this, "token", deviceToken);
            }
        }
    }

    /**
     * 初始化组件
     */
    private void initView() {
        // Binds the views and listeners, then sends the first two requests: today's online
        // statistics, and the current order, whose response either shows the order or loads the
        // appointment list.
        head = (RoundImageView) findViewById(R.id.main_order_head);
        setBackButton(2, true);
        setTitleImg();
        visibleDot();
        //注册广播
        registerMessageReceiver();
        mLoadingLayout = (PageLoadingLayout) findViewById(R.id.mainactivity_loadinglayout);
        ViewTools.setButtonListener(this, R.id.operation, this);
        ViewTools.setImageButtonListener(this, R.id.already_connected_call, this);
        ViewTools.setImageButtonListener(this, R.id.close, this);
        ViewTools.setTextViewListener(this, R.id.stoop_up, this);
        ViewTools.setLinearLayoutListener(this, R.id.already_connected_map, this);
        ViewTools.setLinearLayoutListener(this, R.id.now_data_change, this);
        listView = (PullToRefreshListView) findViewById(R.id.main_form_list);
        // BOTH turns on pull-down, which reloads page 1, and pull-up, which asks for the next
        // page; both are handled by the listener set in success().
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        orderListView = (ListView) findViewById(R.id.order_finish_list);
        // 获取当前时间戳
        String time = String.valueOf(System.currentTimeMillis());
        // A clock string shorter than ten characters is used whole; otherwise its first ten digits
        // give seconds, as in the other places that build currentTimeMillis.
        if (time.length() < 10) {
            currentTimeMillis = time;
        } else {
            currentTimeMillis = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        }
        String date = Date_U.getTodayDateTime("yyyy-MM-dd");
        // The first statistics request covers today from 00:00, matching the default day label.
        String start = Date_U.dataOne(date + "-00-00-00");
        getOnlineOrder(start, currentTimeMillis, false);
        isHasOrderStatus = "0";//正常查询当前订单
        getCurrentOrder();
    }

    /**
     * Prompts for working hours when the stored value is missing, empty or the literal text
     * "null", and opens SettingWorkAct in "worktime" mode on confirm.
     */
    public void setWorkTime() {
        if (PrefUtils.getString(this, "worktime") == null || PrefUtils.getString(this, "worktime").equals("") || PrefUtils.getString(this, "worktime").equals("null")) {
            PromptMessageUtils.showDialog(this, getResources(R.string.set_wortime), 2, false, true, new PromptMessageUtils.DealDialog() {
                @Override
                public void setPositiveButton() {
                    Intent intent = new Intent(MainActivity.this, SettingWorkAct.class);
                    intent.putExtra("style", "worktime");
                    startActivity(intent);
                }

                @Override
                public void setNegativeButton() {

                }
            });
        }

    }

    /**
     * 判断是否有新通知或者检测出版本更新
     */
    private void visibleDot() {
        // The title dot shows when either flag is "true": a push notice sets new_msg, and the
        // version check sets new_version.
        if (PrefUtils.getString(this, "new_msg").equals("true") || PrefUtils.getString(this, "new_version").equals("true")) {
            ViewTools.setVisible(this, R.id.title_dot);
        } else {
            ViewTools.setGone(this, R.id.title_dot);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the panel buttons; the operation button's action depends on the current order's
        // status, and each step's outcome arrives later in success().
        switch (v.getId()) {
            // Closes the order panel, shows the list again and reloads it from page 1.
            case R.id.close:
                ViewTools.setVisible(this, R.id.main_form_layout);
                ViewTools.setGone(this, R.id.already_connected);
                ViewTools.setGone(this, R.id.operation);
                ViewTools.setGone(this, R.id.stoop_up);
                ViewTools.setGone(this, R.id.close);
                page = 1;
                getAppointmentOrderList(orderStatuses, page, true);
                break;
            case R.id.now_data_change:
                // Marks this statistics request as user-driven so that its response flips the
                // day/month label.
                isClick = true;
                currentTimeMillis = String.valueOf(System.currentTimeMillis()).substring(0, 10);
                String now_data_current = ViewTools.getStringFromTextView(this, R.id.now_data_current);
                String date = Date_U.getTodayDateTime("yyyy-MM-dd");
                // The label still shows the old range; showing "today" means the user is switching
                // to the month, so the month range is requested, and otherwise today's range.
                if (now_data_current.equals(getResources(R.string.now_day))) {
                    String monthStart = date.split("-")[0] + "-" + date.split("-")[1] + "-" + "01" + "-00-00-00";
                    String start = Date_U.dataOne(monthStart);
                    getOnlineOrder(start, currentTimeMillis, true);
                } else {
                    //系统当前时间
                    String start = Date_U.dataOne(date + "-00-00-00");
                    getOnlineOrder(start, currentTimeMillis, true);
                }
                break;
            case R.id.operation:
                // The status stored in currentMap decides the step: 1 starts the order, 2 confirms
                // pickup, 3 confirms arrival, 4 submits the fare.
                switch (Integer.parseInt(currentMap.get("status").toString())) {
                    case 1:
                        // Starting goes through checkOrder's time window, then getOrderConfirm
                        // asks the user and re-queries the current order in mode "1", so the start
                        // request is sent only when no other order is running.
                        boolean isOk = checkOrder(1);
                        if (isOk) {
                            isHasOrderStatus = "1";
                            getOrderConfirm();
                        }
                        break;
                    case 2:
                        boolean isOk2 = checkOrder(2);
                        if (isOk2) {
                            // Pickup needs a fix, because updateLocation uploads the current point
                            // before the pickup request.
                            if (cur_latitude == 0 && cur_longitude == 0) {
                                ShowToast(getResources().getString(R.string.positionfail));
                            } else {
                                pickUp();
                            }
                        }
                        break;
                    case 3:
                        if (cur_latitude == 0 && cur_longitude == 0) {
                            ShowToast(getResources().getString(R.string.positionfail));
                        } else {
                            arriveDestination();
                        }
                        break;
                    case 4:
                        // Fare confirmation body: order id, driver id, the total (which
                        // addOtherFare may have changed) and the fee lines from orderList,
                        // serialized by Gson.
                        Map map = new HashMap();
                        map.put("orderid", currentMap.get("id"));
                        map.put("driverid", PrefUtils.getUserId(this));
                        map.put("total_cost", totalPrice);
                        map.put("feedetail", orderList);
                        Gson gson = new Gson();
                        String params = gson.toJson(map);
                        RequestAll.newPriceConfirm(this, params, true, this);
                        break;
                }
                break;
            case R.id.stoop_up:
                Intent intent = new Intent(this, OrderCancelAct.class);
                // currentMap is a HashMap, so it can travel as a Serializable extra to the cancel
                // screen.
                intent.putExtra("ItemMap", (Serializable) currentMap);
                startActivity(intent);
                break;
            case R.id.already_connected_call:
                // Marks the phone permission so that a denial or rationale dialog shows the phone
                // text.
                permission_type = 2;
                callPhone();
                break;
            case R.id.already_connected_map:
                // initGps may itself open the permission or GPS-settings dialog; navigation starts
                // only when GPS is on and a fix is known, with the destination given before the
                // departure.
                initGps();
                if (!mGPSUtils.isOPenGPS()) {
                    ShowToast(getResources().getString(R.string.gps_not_open));
                } else if (cur_latitude == 0 && cur_longitude == 0) {
                    ShowToast(getResources().getString(R.string.positionfail));
                } else {
                    lookAddress(currentMap.get("des_longitude").toString(), currentMap.get("des_latitude").toString(), currentMap.get("dep_longitude").toString(), currentMap.get("dep_latitude").toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the booking window in seconds for status 1 (start) and 2 (pickup); other statuses
     * pass. Example: a start 2000 s away gives 2000 > 1800, so starting is refused, while 1000 s
     * away passes unless the end time has already gone by.
     */
    private boolean checkOrder(int status) {
        String appoint_endtime = currentMap.get("appoint_endtime").toString().trim();
        String appoint_starttime = currentMap.get("appoint_time").toString().trim();
        String time = String.valueOf(System.currentTimeMillis());
        // Dropping the last three digits turns milliseconds into seconds, the unit of appoint_time
        // and appoint_endtime.
        time = time.substring(0, time.length() - 3);
        long aStartTime = Long.parseLong(appoint_starttime);
        long aEndTime = Long.parseLong(appoint_endtime);
        long currentTime = Long.parseLong(time);
        if (status == 1) {
            // 30 * 60 = 1800 s, so an order may start at most half an hour early.
            if ((aStartTime - currentTime) > (30 * 60)) {
                ShowToast("最多提前半小时开始订单");
                return false;
            } else if ((aEndTime - currentTime) < 0) {
                ShowToast("当前时间已超过预约时间，请和平台联系");
                return false;
            }
        } else if (status == 2) {
            // Pickup is refused only when the booking's end time has passed; pickup before the
            // start time is allowed.
            if ((aEndTime - currentTime) < 0) {
                ShowToast("当前时间已超过预约时间，请和平台联系");
                return false;
            }
        }
        return true;

    }

    @Override
    protected void onStart() {
        // Registers the connectivity receiver and checks the location permission each time the
        // screen becomes visible.
        super.onStart();
        registerReceiver();
        enableMyLocation();
    }

    //收到事件后刷新当前订单界面
    @Subscribe
    public void refush(String tag) {
        ViewTools.setInvisible(this, R.id.stoop_up);
        //列表界面隐藏
        ViewTools.setGone(this, R.id.main_form_layout);
        //完成订单隐藏
        ViewTools.setGone(this, R.id.order_finish);
        //行驶界面隐藏
        ViewTools.setGone(this, R.id.already_connected);
        //确认按钮隐藏
        ViewTools.setGone(this, R.id.operation);
        //关闭按钮隐藏
        ViewTools.setGone(this, R.id.close);
        isHasOrderStatus = "0";
        getCurrentOrder();
    }

    /**
     * 广播注册监听
     */
    public void registerMessageReceiver() {
        // The receiver takes three actions at priority 1000, and only senders holding the
        // package's MESSAGE permission can reach it.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction("foxconn.driver");
        filter.addAction("luang");
        filter.addAction("foxconn.driver.notice");
        registerReceiver(mMessageReceiver, filter, getPackageName() + ".permission.MESSAGE", null);
    }

    /**
     * 获取在线订单
     *
     * @param startTime
     * @param endTime
     */
    private void getOnlineOrder(String startTime, String endTime, boolean isShowDialog) {
        // The response arrives as ONLINEORDER; a failure shows nothing, since fail() leaves that
        // request code silent.
        RequestAll.getOnlineOrder(this, startTime, endTime, isShowDialog, this);
    }

    /**
     * 获取预约单
     */
    private void getAppointmentOrderList(String orderstatus, int page, boolean isShowDialog) {
        // The page argument goes to the server, but the response is handled using the page field,
        // so both must agree.
        RequestAll.getAppointmentOrderList(this, orderstatus, page, isShowDialog, this);
    }

    /**
     * 获取订单详情
     *
     * @param id
     */
    private void getOrderDetail(String id) {
        // The response, handled as NEWORDER_DETAILS, replaces the fields of currentMap and opens
        // the panel for the tapped order.
        RequestAll.getNewOrderDetail(this, id, true, this);
    }

    /**
     * 查询当前订单
     */
    private void getCurrentOrder() {
        // Sent without a loading dialog; isHasOrderStatus must be set before the call, since it
        // decides how the response is used.
        RequestAll.getNewCurrentOrder(this, false, this);
    }

    /**
     * 网络请求成功返回接口数据
     *
     * @param requestCode
     * @param object
     */
    @Override
    public void success(int requestCode, JSONObject object) {
        // Each case handles one request type; a response whose "code" is true counts as success,
        // and any other value goes to the failure branch.
        switch (requestCode) {
            // Sent by upPosi after a pickup point is uploaded; the server message is shown first
            // whatever the result, and on success the order moves to status 3 and the cancel
            // button is hidden.
            case RequestAll.PICK_UP:
                try {
                    ShowToast(object.getString("msg"));
                    loadSuccessPage(mLoadingLayout);
                    if (object.getBoolean("code")) {
                        ViewTools.setStringToButton(this, R.id.operation, getResources(R.string.arrive_destination));
                        currentMap.put("status", "3");
                        //状态为3,隐藏取消订单按钮
                        ViewTools.setGone(this, R.id.stoop_up);
                    } else {
                        loadEmptyPage(mLoadingLayout);
                        ShowToast(getResources(R.string.success_false));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case RequestAll.ONLINEORDER:
                try {
                    if (object.getBoolean("code")) {
                        // onlinetime comes in seconds and is shown as hours with one decimal, e.g.
                        // 5400 / 3600.0 = 1.5.
                        int m = object.getJSONObject("data").getInt("onlinetime");
                        DecimalFormat df = new DecimalFormat("#######0.0");
                        double h = m / 3600.0;
                        ViewTools.setStringToTextView(this, R.id.main_online_time, df.format(h));
                        ViewTools.setStringToTextView(this, R.id.main_finish_form, "" + object.getJSONObject("data").getInt("ordercount"));
                    } else {
                        ShowToast(object.getString("msg"));
                        ViewTools.setStringToTextView(this, R.id.main_online_time, "--");
                        ViewTools.setStringToTextView(this, R.id.main_finish_form, "--");
                    }
                    //获取显示的月份或者是天数
                    String text = ViewTools.getStringFromTextView(this, R.id.now_data_current);
                    // Only a click-driven request flips the label, so startup, cycle and post-fare
                    // refreshes keep the current day or month text.
                    if (isClick) {
                        isClick = false;
                        if (text.equals(getResources(R.string.now_month))) {
                            ViewTools.setStringToTextView(this, R.id.now_data_current, getResources(R.string.now_day));
                        } else if (text.equals(getResources(R.string.now_day))) {
                            ViewTools.setStringToTextView(this, R.id.now_data_current, getResources(R.string.now_month));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case RequestAll.APPOINTMENT_ORDER_LIST:
                // Stops the pull indicator first so that it ends whether the page is empty, full
                // or unreadable.
                listView.onRefreshComplete();
                if (page == 1) {
                    dataList.clear();
                }
                try {
                    if (object.getBoolean("code")) {
                        JSONArray data = object.getJSONArray("data");
                        if (data.length() > 0) {
                            loadSuccessPage(mLoadingLayout);
                            if (page == 1) {
                                //取消订单按钮隐藏
                                ViewTools.setInvisible(this, R.id.stoop_up);
                                //完成订单隐藏
                                ViewTools.setGone(this, R.id.order_finish);
                                //行驶界面隐藏
                                ViewTools.setGone(this, R.id.already_connected);
                                //确认按钮隐藏
                                ViewTools.setGone(this, R.id.operation);
                                //关闭按钮隐藏
                                ViewTools.setGone(this, R.id.close);
                                //预约列表显示
                                ViewTools.setVisible(this, R.id.main_form_layout);
                            }
                            // Any non-empty page allows the next pull-up to move on; an empty page
                            // sets this false and the same page is asked for again.
                            hasMorePages = true;
                            for (int i = 0; i < data.length(); i++) {
                                Map map = new HashMap();
                                JSONObject item = data.getJSONObject(i);
                                int statu = item.getInt("status");
                                map.put("status", statu);
                                String time = Date_U.getTimeTimestamp(item.getString("departure_time"), "yyyy-MM-dd HH:mm");
                                map.put("departure_time", time);
                                String dep = item.getString("departure");
                                map.put("departure", dep);
                                String des = item.getString("destination");
                                map.put("destination", des);
                                map.put("id", item.getInt("id"));
                                map.put("order_type", item.getInt("order_type"));
                                //进行中的状态
                                if (statu == 2 || statu == 3 || statu == 4) {
                                    dataList.add(0, map);
                                } else {
                                    dataList.add(map);
                                }
                            }
                        } else {
                            hasMorePages = false;
                            if (page == 1) {
                                loadEmptyPage(mLoadingLayout);
                                //取消订单按钮隐藏
                                ViewTools.setInvisible(this, R.id.stoop_up);
                                //完成订单隐藏
                                ViewTools.setGone(this, R.id.order_finish);
                                //确认按钮隐藏
                                ViewTools.setGone(this, R.id.operation);
                                //关闭按钮隐藏
                                ViewTools.setGone(this, R.id.close);
                                //预约列表隐藏
                                ViewTools.setGone(this, R.id.main_form_layout);
                                //已连接隐藏
                                ViewTools.setGone(this, R.id.already_connected);
                            } else {
                                ShowToast(getResources().getString(R.string.nomore));
                            }
                        }
                        // The adapter holds dataList itself, so later pages only need
                        // notifyDataSetChanged after the list is changed in place.
                        if (mAdapter == null) {
                            mAdapter = new CommonAdapter<Map>(this, R.layout.item_myorder, dataList) {
                                @Override
                                protected void fillItemData(CommonViewHolder viewHolder, int position, Map map) {
                                    viewHolder.setTextForTextView(R.id.date, map.get("departure_time").toString().trim());
                                    viewHolder.setTextForTextView(R.id.departure, map.get("departure").toString().trim());
                                    viewHolder.setTextForTextView(R.id.destination, map.get("destination").toString().trim());
                                    int status = ((int) map.get("status"));
                                    if (status == 2 || status == 3) {
                                        viewHolder.setTextForTextView(R.id.status, getResources(R.string.runing));
                                        viewHolder.setTextColorForTextView(R.id.status, Color.RED);
                                    } else if (status == 1) {
                                        viewHolder.setTextForTextView(R.id.status, getResources(R.string.appoint));
                                        viewHolder.setTextColorForTextView(R.id.status, Color.GREEN);
                                    } else if (status == 4) {
                                        viewHolder.setTextForTextView(R.id.status, getResources(R.string.runing));
                                        viewHolder.setTextColorForTextView(R.id.status, Color.RED);
                                    }
                                }
                            };
                            listView.setAdapter(mAdapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The pull-to-refresh header takes row 0, so a tap at position
                                    // n maps to adapter item n - 1, and a tap on the header is
                                    // ignored.
                                    int itemPosition = position - 1;
                                    if (itemPosition >= 0) {
                                        getOrderDetail("" + mAdapter.getItem(itemPosition).get("id"));
                                    }
                                }
                            });
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        // The refresh listener is set again after every successful response; each
                        // new one replaces the last.
                        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                            @Override
                            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                                page = 1;
                                getAppointmentOrderList(orderStatuses, page, true);
                            }

                            @Override
                            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                                // Pull-up advances the page only after a non-empty page and
                                // re-requests otherwise, so an empty page is retried rather than
                                // skipped.
                                if (hasMorePages) {
                                    page++;
                                }
                                getAppointmentOrderList(orderStatuses, page, true);
                            }
                        });
                    } else {
                        // A failed first page shows the empty state and hides every panel; a
                        // failed later page keeps the list and shows "no more".
                        if (page == 1) {
                            mLoadingLayout.setEmptyPageText("暂无订单信息");
                            loadEmptyPage(mLoadingLayout);
                            //取消订单按钮隐藏
                            ViewTools.setInvisible(this, R.id.stoop_up);
                            //完成订单隐藏
                            ViewTools.setGone(this, R.id.order_finish);
                            //确认按钮隐藏
                            ViewTools.setGone(this, R.id.operation);
                            //关闭按钮隐藏
                            ViewTools.setGone(this, R.id.close);
                            //预约列表隐藏
                            ViewTools.setGone(this, R.id.main_form_layout);
                            //已连接隐藏
                            ViewTools.setGone(this, R.id.already_connected);
                        } else {
                            ShowToast(getResources().getString(R.string.nomore));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The start request, sent from the NEWCURRENT_ORDER response in mode "1", moves the
            // order to status 2 and turns the button into "picked up".
            case RequestAll.ORDER_CONFIRM_V2:
                try {
                    if (object.getBoolean("code")) {
                        loadSuccessPage(mLoadingLayout);
                        ViewTools.setStringToButton(this, R.id.operation, getResources(R.string.picked_up));
                        //状态为2,隐藏取消订单按钮
                        ViewTools.setInvisible(this, R.id.stoop_up);
                        currentMap.put("status", "2");
                    } else {
                        loadEmptyPage(mLoadingLayout);
                        ShowToast(object.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // A true code means the driver has an order in progress, whose data is in "data".
            case RequestAll.NEWCURRENT_ORDER:
                try {
                    if (object.getBoolean("code")) {
                        loadSuccessPage(mLoadingLayout);
                        JSONObject js = object.getJSONObject("data");
                        // In normal mode the order's fields are copied into currentMap as strings;
                        // JSONObject.get throws for a missing key, so each of these keys must be
                        // present or the catch skips the rest, including the reset at the end.
                        if (isHasOrderStatus.equals("0")) {
                            ShowToast(object.getString("msg"));
                            currentMap.put("distance", js.get("distance") + "");
                            currentMap.put("destination", js.get("destination") + "");
                            currentMap.put("departure", js.get("departure") + "");
                            currentMap.put("order_time", js.get("order_time") + "");
                            currentMap.put("appoint_time", js.get("appoint_time") + "");
                            currentMap.put("appoint_endtime", js.get("appoint_endtime") + "");
                            currentMap.put("dep_latitude", js.get("dep_latitude") + "");
                            currentMap.put("dep_longitude", js.get("dep_longitude") + "");
                            currentMap.put("des_longitude", js.get("des_longitude") + "");
                            currentMap.put("des_latitude", js.get("des_latitude") + "");
                            currentMap.put("count_work", js.get("count_work") + "");
                            currentMap.put("is_work", js.get("is_work") + "");

                            currentMap.put("tel", js.get("tel") + "");
                            // This response names the id "order_id"; it is stored as "id" so that
                            // later requests read the same key as after a detail response.
                            currentMap.put("id", js.get("order_id") + "");
                            currentMap.put("order_type", js.get("order_type") + "");
                            currentMap.put("first_name", js.get("first_name") + "");
                            currentMap.put("status", js.get("status") + "");
                            currentMap.put("avatar", js.get("avatar") + "");
                            currentMap.put("passenger_name", js.get("passenger_name") + "");
                            currentMap.put("order_amount", js.get("order_amount") + "");
                            currentMap.put("passenger_phone", js.get("passenger_phone") + "");
                            //判断备注是否为空
                            if (js.has("remark")) {
                                currentMap.put("remark", js.get("remark") + "");
                                ViewTools.setStringToTextView(this, R.id.main_form_remark_value, js.get("remark") + "");
                            }
                            // The status must come back as an integer for the cast; statuses 2 and
                            // 3 show the trip panel, 4 shows the fare panel, and any other status
                            // only relabels the navigation text.
                            if ((int) js.get("status") == 2) {
                                ViewTools.setStringToButton(this, R.id.operation, getResources(R.string.picked_up));
                                //已经接上,状态为2,隐藏取消订单按钮
                                ViewTools.setInvisible(this, R.id.stoop_up);
                                ViewTools.setStringToTextView(this, R.id.navigation, getResources(R.string.navigation));
                                //列表界面隐藏
                                ViewTools.setGone(this, R.id.main_form_layout);
                                //完成订单隐藏
                                ViewTools.setGone(this, R.id.order_finish);
                                //行驶界面显示
                                ViewTools.setVisible(this, R.id.already_connected);
                                //确认按钮显示
                                ViewTools.setVisible(this, R.id.operation);
                                //关闭按钮显示
                                ViewTools.setVisible(this, R.id.close);
                                ViewTools.setStringToTextView(this, R.id.already_connected_distance, getResources(R.string.distance) + " " + UserInfo.decimalFormat(js.get("distance") + "") + " " + getString(R.string.kilometers));
                                ViewTools.setStringToTextView(this, R.id.starttime_textview, Date_U.time(js.get("appoint_time") + ""));
                                //预约结束时间
                                if (js.has("appoint_endtime")) {
                                    ViewTools.setStringToTextView(this, R.id.endtime_textview, Date_U.time(js.get("appoint_endtime") + ""));
                                }

                                ViewTools.setStringToTextView(this, R.id.already_connected_departure, js.get("departure") + "");
                                ViewTools.setStringToTextView(this, R.id.already_connected_destination, js.get("destination") + "");
                                ViewTools.setStringToTextView(this, R.id.already_connected_name, js.get("passenger_name") + "");
                            } else if ((int) js.get("status") == 3) {
                                ViewTools.setStringToButton(this, R.id.operation, getResources(R.string.arrive_destination));
                                //隐藏取消订单按钮
                                ViewTools.setInvisible(this, R.id.stoop_up);
                                ViewTools.setStringToTextView(this, R.id.navigation, getResources(R.string.navigation));
                                //列表界面隐藏
                                ViewTools.setGone(this, R.id.main_form_layout);
                                //完成订单隐藏
                                ViewTools.setGone(this, R.id.order_finish);
                                //行驶界面显示
                                ViewTools.setVisible(this, R.id.already_connected);
                                //确认按钮显示
                                ViewTools.setVisible(this, R.id.operation);
                                //关闭按钮显示
                                ViewTools.setVisible(this, R.id.close);
                                ViewTools.setStringToTextView(this, R.id.already_connected_distance, getResources(R.string.distance) + " " + UserInfo.decimalFormat(js.get("distance") + "") + " " + getString(R.string.kilometers));
                                ViewTools.setStringToTextView(this, R.id.starttime_textview, Date_U.time(js.get("appoint_time") + ""));
                                //预约结束时间
                                if (js.has("appoint_endtime")) {
                                    ViewTools.setStringToTextView(this, R.id.endtime_textview, Date_U.time(js.get("appoint_endtime") + ""));
                                }

                                ViewTools.setStringToTextView(this, R.id.already_connected_departure, js.get("departure") + "");
                                ViewTools.setStringToTextView(this, R.id.already_connected_destination, js.get("destination") + "");
                                ViewTools.setStringToTextView(this, R.id.already_connected_name, js.get("passenger_name") + "");
                            } else if ((int) js.get("status") == 4) {
                                ViewTools.setStringToButton(this, R.id.operation, getResources(R.string.confirm_fare));
                                //隐藏取消订单按钮
                                ViewTools.setInvisible(this, R.id.stoop_up);
                                //列表界面隐藏
                                ViewTools.setGone(this, R.id.main_form_layout);
                                //完成订单显示
                                ViewTools.setVisible(this, R.id.order_finish);
                                //行驶界面隐藏
                                ViewTools.setGone(this, R.id.already_connected);
                                //确认按钮显示
                                ViewTools.setVisible(this, R.id.operation);
                                //关闭按钮显示
                                ViewTools.setVisible(this, R.id.close);
                                if (js.has("total_cost")) {
                                    // total_cost is optional; when present it becomes both the
                                    // shown total and the base value that addOtherFare adjusts.
                                    totalPrice = Double.parseDouble(js.get("total_cost").toString());
                                    ViewTools.setStringToTextView(this, R.id.order_finish_total, totalPrice + "");
                                }
                                //判断费用
                                if (js.has("feedetail")) {
                                    JSONArray jsonArray = js.getJSONArray("feedetail");
                                    List<Map> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject itemObject = jsonArray.getJSONObject(i);
                                        Map map = new HashMap();
                                        map.put("project_feename", itemObject.get("project_feename") + "");
                                        map.put("project_fee", itemObject.get("project_fee") + "");
                                        map.put("project_type", itemObject.get("project_type") + "");
                                        map.put("project", itemObject.get("project") + "");
                                        map.put("project_name", itemObject.get("project_name") + "");
                                        list.add(map);
                                    }
                                    // Fee lines fill the editable list through initData; an empty
                                    // feedetail array shows the empty page instead.
                                    if (list.size() > 0) {
                                        initData(list);
                                    } else {
                                        loadEmptyPage(mLoadingLayout);
                                    }
                                }
                            } else {
                                ViewTools.setStringToTextView(this, R.id.navigation, getResources(R.string.map));
                            }
                        } else if (isHasOrderStatus.equals("1")) {
                            // In mode "1" another order is already running, so the selected order
                            // is not started and a warning shows.
                            ShowToast(getResources(R.string.has_running));
                        }
                    } else {
                        // No order in progress: in mode "0" the appointment list is reloaded from
                        // page 1; in mode "1" the selected order is started with the id taken from
                        // its detail response.
                        loadEmptyPage(mLoadingLayout);
                        if (isHasOrderStatus.equals("0")) {
                            page = 1;
                            getAppointmentOrderList(orderStatuses, page, true);
                        } else if (isHasOrderStatus.equals("1")) {
                            RequestAll.getOrderConfirm(this, currentMap.get("id").toString(), true, this);
                        }
                    }
                    // Resets the mode inside the try, so a parse error in this response leaves the
                    // previous mode in place.
                    isHasOrderStatus = "0";//正常网络请求,恢复正常请求状态
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Response to tapping a list item; currentMap gets that order's fields, and the status
            // decides the panel and button text.
            case RequestAll.NEWORDER_DETAILS:
                try {
                    if (object.getBoolean("code")) {
                        JSONObject js = object.getJSONObject("data");

                        if (js != null) {
                            loadSuccessPage(mLoadingLayout);
                            currentMap.put("distance", js.get("distance") + "");
                            currentMap.put("consignee_name", js.get("consignee_name") + "");//收货人姓名
                            currentMap.put("destination", js.get("destination") + "");
                            currentMap.put("departure", js.get("departure") + "");
                            currentMap.put("order_time", js.get("order_time") + "");
                            currentMap.put("appoint_time", js.get("appoint_time") + "");
                            currentMap.put("appoint_endtime", js.get("appoint_endtime") + "");
                            currentMap.put("dep_latitude", js.get("dep_latitude") + "");
                            currentMap.put("dep_longitude", js.get("dep_longitude") + "");
                            currentMap.put("des_longitude", js.get("des_longitude") + "");
                            currentMap.put("des_latitude", js.get("des_latitude") + "");
                            currentMap.put("departure_time", js.get("departure_time") + "");
                            currentMap.put("consignee_phone", js.get("consignee_phone") + "");//收货人电话
                            currentMap.put("passenger_phone", js.get("passenger_phone") + "");
                            currentMap.put("tel", js.get("tel") + "");
                            currentMap.put("id", js.get("id") + "");
                            currentMap.put("SN", js.get("SN") + "");
                            currentMap.put("order_type", js.get("order_type") + "");
                            currentMap.put("first_name", js.get("first_name") + "");
                            currentMap.put("status", js.get("status") + "");
                            currentMap.put("pay_amount", js.get("pay_amount") + "");
                            currentMap.put("pay_method", js.get("pay_method") + "");//支付方式
                            currentMap.put("pay_time", js.get("pay_time") + "");
                            currentMap.put("avatar", js.get("avatar") + "");
                            currentMap.put("passenger_name", js.get("passenger_name") + "");
                            currentMap.put("order_amount", js.get("order_amount") + "");
                            //判断备注是否为空
                            if (js.has("remark")) {
                                currentMap.put("remark", js.get("remark") + "");
                                ViewTools.setStringToTextView(this, R.id.main_form_remark_value, js.get("remark") + "");
                            }
                            // Status 1 is the only state that shows the cancel button and the
                            // "start order" text; statuses 2 to 4 hide cancel.
                            if ((int) js.get("status") == 1) {
                                ViewTools.setStringToButton(this, R.id.operation, getResources(R.string.start_form));
                                //状态为1,显示取消订单按钮
                                ViewTools.setVisible(this, R.id.stoop_up);
                                //列表界面隐藏
                                ViewTools.setGone(this, R.id.main_form_layout);
                                //完成订单隐藏
                                ViewTools.setGone(this, R.id.order_finish);
                                //行驶界面显示
                                ViewTools.setVisible(this, R.id.already_connected);
                                //确认按钮显示
                                ViewTools.setVisible(this, R.id.operation);
                                //关闭按钮显示
                                ViewTools.setVisible(this, R.id.close);
                                ViewTools.setStringToTextView(this, R.id.already_connected_distance, getResources(R.string.distance) + " " + UserInfo.decimalFormat(js.get("distance") + "") + " " + getString(R.string.kilometers));
                                ViewTools.setStringToTextView(this, R.id.already_connected_departure, js.get("departure") + "");
                                ViewTools.setStringToTextView(this, R.id.already_connected_destination, js.get("destination") + "");
                                ViewTools.setStringToTextView(this, R.id.already_connected_name, js.get("passenger_name") + "");
                                ViewTools.setStringToTextView(this, R.id.starttime_textview, Date_U.time(js.get("appoint_time") + ""));
                                ViewTools.setStringToTextView(this, R.id.endtime_textview, Date_U.time(js.get("appoint_endtime") + ""));
                            } else if ((int) js.get("status") == 2) {
                                ViewTools.setStringToButton(this, R.id.operation, getResources(R.string.picked_up));
                                //已经接上,状态为2,隐藏取消订单按钮
                                ViewTools.setInvisible(this, R.id.stoop_up);
                                //列表界面隐藏
                                ViewTools.setGone(this, R.id.main_form_layout);
                                //完成订单隐藏
                                ViewTools.setGone(this, R.id.order_finish);
                                //行驶界面显示
                                ViewTools.setVisible(this, R.id.already_connected);
                                //确认按钮显示
                                ViewTools.setVisible(this, R.id.operation);
                                //关闭按钮显示
                                ViewTools.setVisible(this, R.id.close);
                                ViewTools.setStringToTextView(this, R.id.already_connected_distance, getResources(R.string.distance) + " " + UserInfo.decimalFormat(js.get("distance") + "") + " " + getString(R.string.kilometers));
                                ViewTools.setStringToTextView(this, R.id.already_connected_departure, js.get("departure") + "");
                                ViewTools.setStringToTextView(this, R.id.already_connected_destination, js.get("destination") + "");
                                ViewTools.setStringToTextView(this, R.id.already_connected_name, js.get("passenger_name") + "");
                                ViewTools.setStringToTextView(this, R.id.starttime_textview, Date_U.time(js.get("appoint_time") + ""));
                                ViewTools.setStringToTextView(this, R.id.endtime_textview, Date_U.time(js.get("appoint_endtime") + ""));
                            } else if ((int) js.get("status") == 3) {
                                ViewTools.setStringToButton(this, R.id.operation, getResources(R.string.arrive_destination));
                                //隐藏取消订单按钮
                                ViewTools.setInvisible(this, R.id.stoop_up);
                                //列表界面隐藏
                                ViewTools.setGone(this, R.id.main_form_layout);
                                //完成订单隐藏
                                ViewTools.setGone(this, R.id.order_finish);
                                //行驶界面显示
                                ViewTools.setVisible(this, R.id.already_connected);
                                //确认按钮显示
                                ViewTools.setVisible(this, R.id.operation);
                                //关闭按钮显示
                                ViewTools.setVisible(this, R.id.close);
                                ViewTools.setStringToTextView(this, R.id.already_connected_distance, getResources(R.string.distance) + " " + UserInfo.decimalFormat(js.get("distance") + "") + " " + getString(R.string.kilometers));
                                ViewTools.setStringToTextView(this, R.id.already_connected_departure, js.get("departure") + "");
                                ViewTools.setStringToTextView(this, R.id.already_connected_destination, js.get("destination") + "");
                                ViewTools.setStringToTextView(this, R.id.already_connected_name, js.get("passenger_name") + "");
                                ViewTools.setStringToTextView(this, R.id.starttime_textview, Date_U.time(js.get("appoint_time") + ""));
                                ViewTools.setStringToTextView(this, R.id.endtime_textview, Date_U.time(js.get("appoint_endtime") + ""));
                            } else if ((int) js.get("status") == 4) {
                                ViewTools.setStringToButton(this, R.id.operation, getResources(R.string.confirm_fare));
                                //隐藏取消订单按钮
                                ViewTools.setInvisible(this, R.id.stoop_up);
                                //列表界面隐藏
                                ViewTools.setGone(this, R.id.main_form_layout);
                                //行驶界面隐藏
                                ViewTools.setGone(this, R.id.already_connected);
                                //确认按钮显示
                                ViewTools.setVisible(this, R.id.operation);
                                //关闭按钮显示
                                ViewTools.setVisible(this, R.id.close);
                                if (js.has("total_cost")) {
                                    totalPrice = Double.parseDouble(js.get("total_cost").toString());
                                    ViewTools.setStringToTextView(this, R.id.order_finish_total, totalPrice + "");
                                }
                                // Unlike the current-order response, the finish panel is shown
                                // here only when fee lines are present.
                                if (js.has("feedetail")) {
                                    ViewTools.setVisible(this, R.id.order_finish);
                                    JSONArray jsonArray = js.getJSONArray("feedetail");
                                    List<Map> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject itemObject = jsonArray.getJSONObject(i);
                                        Map map = new HashMap();
                                        map.put("project_feename", itemObject.get("project_feename") + "");
                                        map.put("project_fee", itemObject.get("project_fee") + "");
                                        map.put("project_type", itemObject.get("project_type") + "");
                                        map.put("project", itemObject.get("project") + "");
                                        map.put("project_name", itemObject.get("project_name") + "");
                                        list.add(map);
                                    }
                                    if (list.size() > 0) {
                                        initData(list);
                                    }
                                }
                            }
                        } else {
                            loadEmptyPage(mLoadingLayout);
                        }
                    } else {
                        loadEmptyPage(mLoadingLayout);
                        ShowToast(getResources(R.string.success_false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Sent by upPosi after the arrival point is uploaded; on success the order becomes
            // status 4 and the fare panel shows the server's total and fee lines.
            case RequestAll.NEWARRIVE_DESTINATION:
                try {
                    ShowToast(object.getString("msg"));
                    if (object.getBoolean("code")) {
                        loadSuccessPage(mLoadingLayout);
                        currentMap.put("status", "4");
                        //状态为4,显示确认费用
                        ViewTools.setStringToButton(this, R.id.operation, getResources(R.string.confirm_fare));
                        //隐藏取消订单按钮
                        ViewTools.setInvisible(this, R.id.stoop_up);
                        //完成订单显示
                        ViewTools.setVisible(this, R.id.order_finish);
                        //列表界面隐藏
                        ViewTools.setGone(this, R.id.main_form_layout);
                        //行驶界面隐藏
                        ViewTools.setGone(this, R.id.already_connected);
                        //确认按钮显示
                        ViewTools.setVisible(this, R.id.operation);
                        //关闭按钮显示
                        ViewTools.setVisible(this, R.id.close);
                        List<Map> list = new ArrayList<>();
                        JSONObject jsonObject = object.getJSONObject("data");

                        if (jsonObject.has("total_cost")) {
                            totalPrice = Double.parseDouble(jsonObject.get("total_cost").toString());
                            ViewTools.setStringToTextView(this, R.id.order_finish_total, totalPrice + "");
                        }
                        // getJSONArray throws when "feedetail" is absent, so the catch ends the
                        // handling and no fee lines show.
                        JSONArray jsonArray = jsonObject.getJSONArray("feedetail");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemObject = jsonArray.getJSONObject(i);
                            Map map = new HashMap();
                            map.put("project_feename", itemObject.get("project_feename") + "");
                            map.put("project_fee", itemObject.get("project_fee") + "");
                            map.put("project_type", itemObject.get("project_type") + "");
                            map.put("project", itemObject.get("project") + "");
                            map.put("project_name", itemObject.get("project_name") + "");
                            list.add(map);
                        }
                        if (list.size() > 0) {
                            initData(list);
                        } else {
                            loadEmptyPage(mLoadingLayout);
                        }
                    } else {
                        loadEmptyPage(mLoadingLayout);
                        ShowToast(getResources(R.string.success_false));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // After the fare is confirmed, currentMap is cleared and the current order fetched
            // again, which falls back to the list when none remains.
            case RequestAll.NEWPRICE_CONFIRM:
                try {
                    ShowToast(object.getString("msg"));
                    if (object.getBoolean("code")) {
                        loadSuccessPage(mLoadingLayout);
                        //初始化当前订单
                        currentMap.clear();
                        isHasOrderStatus = "0";
                        getCurrentOrder();
                    } else {
                        loadEmptyPage(mLoadingLayout);
                        ShowToast(getResources(R.string.success_false));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The statistics refresh sits outside the try, so it runs after both success and
                // failure of the fare confirmation.
                String now_data_current = ViewTools.getStringFromTextView(this, R.id.now_data_current);
                //当前日期
                String date = Date_U.getTodayDateTime("yyyy-MM-dd");
                currentTimeMillis = String.valueOf(System.currentTimeMillis()).substring(0, 10);
                if (now_data_current.equals(getResources(R.string.now_month))) {
                    String monthStart = date.split("-")[0] + "-" + date.split("-")[1] + "-" + "01" + "-00-00-00";
                    String start = Date_U.dataOne(monthStart);
                    getOnlineOrder(start, currentTimeMillis, false);
                } else {
                    String start = Date_U.dataOne(date + "-00-00-00");
                    getOnlineOrder(start, currentTimeMillis, false);
                }
                break;

            // A true code means a newer version exists; the flag also lights the title dot. The
            // notes are split on ★ into numbered lines, e.g. "A★B" becomes "1.A\n2.B\n", and empty
            // notes become a single default line.
            case RequestAll.GET_VERSION:
                try {
                    if (object.getBoolean("code")) {
                        JSONObject itemObject = object.getJSONObject("data");
                        String log = itemObject.getString("version_content").trim();
                        if (log == null || log.equals("")) {
                            log = '1' + "." + "更新APP";
                        } else if (log.contains("★")) {
                            String[] logs = log.split("★");
                            log = "";
                            for (int i = 0; i < logs.length; i++) {
                                log = log + (i + 1) + "." + logs[i] + "\n";
                            }
                        }
                        final int version_flagupdate = itemObject.getInt("version_flagupdate");
                        final String url = itemObject.getString("version_address");
                        String title = itemObject.getString("version_num");
                        PrefUtils.setString(this, "new_version", "true");
                        // One dialog is kept and set up again on each response, so repeated checks
                        // reuse it rather than stacking new ones.
                        if (normalDialog == null) {
                            normalDialog = new NormalDialog(MainActivity.this);
                        }
                        normalDialog.dividerColor(R.color.title);
                        normalDialog.content(log).style(0).titleTextSize(23).title("版本更新" + title).dividerColor(0xff1e82d2).titleTextColor(0xff1e82d2).titleLineColor(0xff1e82d2);
                        // Flag 0 offers cancel and confirm; flag 1 has only confirm and the dialog
                        // cannot be dismissed, so the user must download.
                        if (version_flagupdate == 0) {
                            normalDialog.btnNum(2);
                            normalDialog.btnText(getString(R.string.cancel), getString(R.string.confirm));
                            normalDialog.setOnBtnClickL(
                                    new OnBtnClickL() {
                                        @Override
                                        public void onBtnClick() {
                                            normalDialog.dismiss();
                                        }
                                    },
                                    new OnBtnClickL() {
                                        @Override
                                        public void onBtnClick() {
                                            checkUpdata(url);
                                            normalDialog.dismiss();
                                        }
                                    });

                        } else if (version_flagupdate == 1) {
                            normalDialog.btnNum(1);
                            normalDialog.btnText(getString(R.string.confirm));
                            normalDialog.setOnBtnClickL(
                                    new OnBtnClickL() {
                                        @Override
                                        public void onBtnClick() {
                                            // The first press opens the download screen; later
                                            // presses show a "downloading" toast no more often
                                            // than ClickUtils allows.
                                            if (clickUpdateBtn == 0) {
                                                checkUpdata(url);
                                                clickUpdateBtn = 1;
                                            } else {
                                                if (ClickUtils.isNormClick()) {
                                                    ShowToast("正在下载，请稍后...", 0);
                                                }
                                            }
                                        }
                                    }
                            );
                        }
                        normalDialog.setCancelable(false);
                        normalDialog.setCanceledOnTouchOutside(false);
                        normalDialog.show();
                    } else {
                        PrefUtils.setString(this, "new_version", "false");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 网络请求失败接口返回
     *
     * @param requestCode
     * @param statusCode
     * @param headers
     * @param throwable
     * @param errorResponse
     */
    @Override
    public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // Ends the pull indicator for any failed request, not only for list requests.
        listView.onRefreshComplete();
        boolean showError = true;
        switch (requestCode) {
            // Statistics failures are silent, so the six-minute refresh never replaces the page
            // with the error view.
            case RequestAll.ONLINEORDER:
                showError = false;
                break;
            default:
                break;
        }
        if (showError) {
            loadErrorPage(mLoadingLayout);
            // Known HTTP codes get their own message; any other code, 0 included, falls to the
            // general network error.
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

    //初始化补充费用
    public void initData(List<Map> list) {
        orderList.clear();
        orderList.addAll(list);
        if (orderAdapter == null) {
            orderAdapter = new CommonAdapter<Map>(this, R.layout.orderlist_item, orderList) {
                @Override
                protected void fillItemData(CommonViewHolder viewHolder, int position, Map map) {
                    //费用名称
                    TextView feeNameTV = viewHolder.getTextView(R.id.order_list_item_name);
                    feeNameTV.setText(map.get("project_feename").toString().trim());
                    //费用
                    TextView feeTV = viewHolder.getTextView(R.id.order_list_item_price);
                    feeTV.setText(map.get("project_fee").toString().trim());
                    //编辑
                    ImageView editIV = (ImageView) viewHolder.getContentView().findViewById(R.id.order_list_item_edit);
                    String project_type = map.get("project_type").toString().trim();
                    // Type "0" hides the edit icon but keeps its space; type "1" shows it.
                    if (project_type.equals("0")) {//不可编辑
                        editIV.setVisibility(View.INVISIBLE);
                    } else if (project_type.equals("1")) {//可编辑
                        editIV.setVisibility(View.VISIBLE);
                    }
                }
            };
            orderListView.setAdapter(orderAdapter);
            orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Only editable lines open the fee dialog, and ClickUtils.isNormClick screens
                    // out rapid repeated taps.
                    if (orderList.get(position).get("project_type").toString().trim().equals("1")) {
                        if (ClickUtils.isNormClick()) {
                            addOtherFare(position);
                        }
                    }
                }
            });
        } else {
            orderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 定位初始化
     */
    private void initLocation() {
        // Creates the client and options only once and starts them only when not running, so
        // onCreate, onResume, the permission path and network restore can all call this.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
        }
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
        }
        if (!locationClient.isStarted()) {
            locationClient.setLocationListener(this);
            //设置定位模式为高精度模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            locationOption.setInterval(1000);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            // 启动定位
            locationClient.startLocation();
        }
    }

    /**
     * 回调定位结果
     *
     * @param location
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Every fix is also saved to preferences; fixes that are not zero become points in posi,
        // and the buffer is posted once six points are queued.
        if (location != null) {
            cur_latitude = location.getLatitude();
            cur_longitude = location.getLongitude();
            cur_bearing = location.getBearing();
            cur_speed = location.getSpeed();
            PrefUtils.setString(this, "latitude", cur_latitude + "");
            PrefUtils.setString(this, "longitude", cur_longitude + "");
            // A zero pair means AMap gave no real fix, so it is counted as a failure rather than
            // stored as a point.
            if (cur_latitude != 0 && cur_longitude != 0) {
                map = new HashMap<>();
                map.put("longitude", cur_longitude);
                map.put("latitude", cur_latitude);
                map.put("angle", cur_bearing);
                map.put("speed", cur_speed);
                String time = Date_U.getCurrentTimeTimestamp();
                map.put("time", time);
                if (posi.size() == 0) {
                    posi.add(map);
                } else {
                    // A point whose timestamp equals the last stored one is dropped, so one point
                    // per timestamp value is kept.
                    if (!posi.get(posi.size() - 1).get("time").toString().equals(time)) {
                        posi.add(map);
                    }
                }
                // The upload waits for six points, a logged-in user and a network; failed points
                // from posiClone are appended first so they go out in the same batch.
                if (posi.size() >= 6 && !PrefUtils.getUserId(this).equals("") && isNetworkAvailable(getApplicationContext())) {
                    if (posiClone.size() > 0) {
                        posi.addAll(posiClone);
                        posiClone.clear();
                    }
                    //数据上传 上传三个字段即可
                    up_map = new HashMap<>();
                    up_map.put("driver_id", PrefUtils.getUserId(this));
                    up_map.put("polyline", posi);
                    up_map.put("driver_token", deviceToken);
                    Gson gson = new Gson();
                    String local = gson.toJson(up_map);
                    // A copy of posi is passed because posi is cleared right after; on failure
                    // upPosi puts that copy back through posiClone.
                    upPosi(local, "0", new ArrayList<>(posi));
                    posi.clear();
                    up_map.clear();
                }
            } else {
                if (isAppOnForeground()) {
                    // The counter climbs from 0 to 11 without a toast; the next failure shows the
                    // toast and resets it, so one toast shows per twelve failures while in the
                    // foreground.
                    if (positionFailCount <= 10) {
                        positionFailCount++;
                    } else {
                        positionFailCount = 0;
                        ShowToast(getString(R.string.positionfail));
                    }
                }
            }
        } else {
            if (isAppOnForeground()) {
                ShowToast(getString(R.string.positionfail));
            }
        }
    }

    /**
     * 销毁定位服务
     */
    private void destroyLocation() {
        // Frees the AMap client and nulls both fields, so a later initLocation or enableMyLocation
        // builds a fresh client.
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Posts one JSON body of driver_id, polyline and driver_token, with saved cookies and the
     * app's headers. uploadType "0" is a batch, "1" a pickup, "2" an arrival; only the last two
     * send a status request after success.
     */
    private void upPosi(String loca, final String uploadType, final ArrayList<Map<Object, Object>> current_posi) {
        // 上传坐标
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        client.setCookieStore(myCookieStore);
        AsyncUtils.setHeader(this, client);
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(loca.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.post(this, "http://tracking.example:81/api/driver/save/polylinev3", entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    //轨迹上传失败时暂存位置数据，下次一并上传
                    if (new JSONObject(new String(bytes)).getBoolean("code") && !PrefUtils.getUserId(MainActivity.this).equals("")) {
                        if (uploadType.equals("1")) {//已接到乘客
                            RequestAll.pickUp(MainActivity.this, currentMap.get("id").toString(), true, MainActivity.this);
                        } else if (uploadType.equals("2")) {//到达目的地
                            RequestAll.newArriveDestinationV3(MainActivity.this, currentMap.get("id").toString(), MainActivity.this);

                        }
                    } else {
                        if (uploadType.equals("0")) {
                            posiClone.addAll(current_posi);
                        } else {
                            if (isAppOnForeground()) {
                                ShowToast(getResources(R.string.required_toast));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure handles the types the same way: batch points wait for the next
                // flush, while pickup and arrival only show the toast when the app is in the
                // foreground.
                if (uploadType.equals("0")) {
                    posiClone.addAll(current_posi);
                } else if (isAppOnForeground()) {
                    ShowToast(getResources(R.string.required_toast));
                }
            }
        });

    }

    /***********************动态获取权限***********************/
    /**
     * 动态获取地理位置权限
     */
    private void enableMyLocation() {
        // 检查权限状态
        int permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Without the fine-location grant, the rationale dialog shows when Android advises it;
        // otherwise the system request opens at once. With the grant, the client is rebuilt only
        // if it was destroyed.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有权限, 检查是否需要说明申请原因
            boolean canRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (canRequest) {
                // 先说明原因再申请权限
                permission_type = 1;
                showRationaleDialog(permission_type);
            } else {
                // 直接申请权限
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
        } else {
            // 拥有权限
            if (locationClient == null) {
                initLocation();
            }
        }
    }

    /**
     * 拨打电话
     */
    private void takePhone() {
        // ACTION_CALL dials at once and needs CALL_PHONE; a missing grant first goes through the
        // rationale dialog or the system request, and a later grant calls this method again.
        Intent intentphone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + currentMap.get("passenger_phone")));
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // 没有权限, 检查是否需要说明申请原因
            boolean canRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE);
            if (canRequest) {
                // 先说明原因再申请权限
                permission_type = 2;
                showRationaleDialog(permission_type);
            } else {
                // 直接申请权限
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, PHONE_PERMISSION_REQUEST_CODE);

            }
        } else {
            // 拥有权限
            //这是系统自带的拨打电话界面
            startActivity(intentphone);
        }
    }

    /**
     * 请求权限的回调结果
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //申请权限回调结果
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE:
                // A granted permission repeats the action that asked for it; a refusal sets the
                // flag that makes onResumeFragments offer the settings screen.
                if (PermissionUtils.isPermissionGranted(permissions, grantResults, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    enableMyLocation();
                } else {
                    mPermissionDenied = true;
                }
                break;
            case PHONE_PERMISSION_REQUEST_CODE:
                if (PermissionUtils.isPermissionGranted(permissions, grantResults, android.Manifest.permission.CALL_PHONE)) {
                    takePhone();
                } else {
                    mPermissionDenied = true;
                }

                break;
        }
    }

    /**
     * 拒绝时提示
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs when the activity resumes after the system permission dialog; the flag is cleared
        // so that the settings dialog shows once per refusal.
        if (mPermissionDenied) {
            //权限被拒绝后提示并跳转
            showPermission();
            mPermissionDenied = false;
        }
    }

    private void showPermission() {
        // The single dialog is shared with showRationaleDialog and reset on each use; its button
        // closes it and opens the app's settings page.
        if (permissionDialog == null) {
            permissionDialog = new MyAlertDialog(this);
        }
        String msg = "";
        if (permission_type == 1) {
            msg = getResources(R.string.location_permission_denied);
        } else if (permission_type == 2) {
            msg = getResources(R.string.phone_permission_denied);
        }
        permissionDialog.setMessage(msg);
        permissionDialog.setCancelable(false);
        permissionDialog.setNeutralButton(getResources(R.string.set), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭对话框
                permissionDialog.dismiss();
                //跳转到设置界面便于用户手动开启权限
                getAppDetailSettingIntent();
            }
        });
        permissionDialog.show();
    }

    /**
     * 显示默认对话框界面，解释申请权限的原因
     *
     * @param permission_type
     */
    private void showRationaleDialog(final int permission_type) {
        // The permission_type parameter shadows the field; the button asks for the permission
        // named by the value passed in.
        if (permissionDialog == null) {
            permissionDialog = new MyAlertDialog(this);
        }
        String msg = "";
        if (permission_type == 1) {
            msg = getResources(R.string.permission_rationale_location);
        } else if (permission_type == 2) {
            msg = getResources(R.string.permission_rationale_phone);
        }
        permissionDialog.setMessage(msg);
        permissionDialog.setCancelable(false);
        permissionDialog.setNeutralButton(getResources(R.string.determine), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭对话框
                permissionDialog.dismiss();
                if (permission_type == 1) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
                } else if (permission_type == 2) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, PHONE_PERMISSION_REQUEST_CODE);
                }
            }
        });
        permissionDialog.show();
    }

    /***********************************/

    public void showIntentActivityNotify() {
        // Plays the system's default notification sound once.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        r.play();
    }

    /**
     * 确认订单操作
     */
    private void getOrderConfirm() {

        // On confirm the current order is fetched again; onClick has already set mode "1", so the
        // response decides whether the start request is sent.
        PromptMessageUtils.showDialog(this, getResources(R.string.start_new), 2, false, true, new PromptMessageUtils.DealDialog() {
            @Override
            public void setPositiveButton() {
                getCurrentOrder();

            }

            @Override
            public void setNegativeButton() {

            }
        });
    }

    //记录接到乘客时间的文件
    String fileName = "timeDifference.xml";
    int num = 0;

    /**
     * 确认接到乘客
     */
    private void pickUp() {
        // On confirm the old pickup time is deleted and the new one saved before the upload, so a
        // later arrival check measures from this pickup.
        PromptMessageUtils.showDialog(this, getResources(R.string.reach_passenger), 2, false, false, new PromptMessageUtils.DealDialog() {
            @Override
            public void setPositiveButton() {
                long pickUpTime = System.currentTimeMillis();
                FileHelper.deleteDataToFile(MainActivity.this, fileName);
                FileHelper.saveDataToFile(MainActivity.this, pickUpTime + "", fileName);
                updateLocation("1");
            }

            @Override
            public void setNegativeButton() {

            }
        });
    }

    /**
     * 确认拨打乘客电话
     */

    private void callPhone() {
        // Asks before calling; on confirm takePhone dials at once or asks for the phone permission
        // first.
        PromptMessageUtils.showDialog(this, getResources(R.string.tell_phone), 2, false, false, new PromptMessageUtils.DealDialog() {
            @Override
            public void setPositiveButton() {
                takePhone();
            }

            @Override
            public void setNegativeButton() {

            }
        });
    }

    /**
     * 查看地址
     *
     * @param des_longitude
     * @param des_latitude
     * @param dep_longitude
     * @param dep_latitude
     */
    private void lookAddress(String des_longitude, String des_latitude, String dep_longitude, String dep_latitude) {
        // Status 1 passes both the pickup and drop-off points, status 2 only the pickup, status 3
        // only the drop-off, and any other status only the status. A latitude of "0" or "0.0"
        // counts as missing and stops with a toast.
        Intent intent = new Intent(this, GPSNaviActivity.class);
        Bundle bundle = new Bundle();
        if (currentMap.get("status").toString().equals("1")) {
            if (dep_latitude.equals("0.0") || dep_latitude.equals("0")) {
                ShowToast(getString(R.string.map_error));
                return;
            }
            bundle.putString("dep_longitude", dep_longitude);
            bundle.putString("dep_latitude", dep_latitude);
            bundle.putString("departure", currentMap.get("departure").toString());
            bundle.putString("des_longitude", des_longitude);
            bundle.putString("des_latitude", des_latitude);
            bundle.putString("destination", currentMap.get("destination").toString());
        } else if (currentMap.get("status").toString().equals("2")) {
            if (dep_latitude.equals("0.0") || dep_latitude.equals("0")) {
                ShowToast(getString(R.string.map_error));
                return;
            }
            bundle.putString("dep_longitude", dep_longitude);
            bundle.putString("dep_latitude", dep_latitude);
            bundle.putString("departure", currentMap.get("departure").toString());
        } else if (currentMap.get("status").toString().equals("3")) {
            if (des_latitude.equals("0.0") || des_latitude.equals("0")) {
                ShowToast(getString(R.string.no_map_error));
                return;
            }
            bundle.putString("des_longitude", des_longitude);
            bundle.putString("des_latitude", des_latitude);
            bundle.putString("destination", currentMap.get("destination").toString());
        }

        bundle.putString("status", currentMap.get("status").toString());
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * 确认到达目的地
     */
    private void arriveDestination() {

        PromptMessageUtils.showDialog(this, getResources(R.string.reach_destination), 2, false, false, new PromptMessageUtils.DealDialog() {
            @Override
            public void setPositiveButton() {
                // The trip must last at least 60 * 1000 ms after the saved pickup time; e.g.
                // confirming 30 s after pickup gives 30000 < 60000 and is refused.
                String time = FileHelper.loadDataFromFile(MainActivity.this, fileName);
                long startTime = Long.valueOf(time);
                long currentTime = System.currentTimeMillis();
                if ((currentTime - startTime) < 60 * 1000) {
                    ShowToast("行驶时间太短，请稍后再试！");
                } else {
                    updateLocation("2");
                }
            }

            @Override
            public void setNegativeButton() {

            }
        });

    }

    /**
     * 上传当前位置后执行对应操作
     *
     * @param uploadType
     */
    private void updateLocation(final String uploadType) {
        // Builds a one-point polyline from the latest fix and uploads it with the given type; the
        // pickup or arrival request only follows when that upload succeeds.
        if (cur_latitude == 0 && cur_longitude == 0) {
            ShowToast(getResources().getString(R.string.positionfail));
        } else {
            // 获取经纬度
            final ArrayList<Map<Object, Object>> current_posi = new ArrayList<>();
            Map<Object, Object> map1 = new HashMap<>();
            map1.put("longitude", cur_longitude);
            map1.put("latitude", cur_latitude);
            map1.put("angle", cur_bearing);
            map1.put("speed", cur_speed);
            String time = Date_U.getCurrentTimeTimestamp();
            map1.put("time", time);
            current_posi.add(map1);
            //数据上传 上传三个字段即可
            Map up_map1 = new HashMap<>();
            up_map1.put("driver_id", PrefUtils.getUserId(this));
            up_map1.put("polyline", current_posi);
            up_map1.put("driver_token", deviceToken);
            Gson gson = new Gson();
            String loca = gson.toJson(up_map1);
            upPosi(loca, uploadType, current_posi);
        }
    }

    /**
     * 编辑补充费用
     *
     * @param position
     */
    private void addOtherFare(final int position) {
        // Opens an edit dialog filled with the fee's current amount. Empty input and "0.0" are
        // refused, and parking (停车费) is capped at 500 and tolls (过路费) at 1000.
        final String project_feename = orderList.get(position).get("project_feename").toString().trim();
        dialog = new MyAlertDialog(MainActivity.this);
        dialog.setTipTitle(project_feename);
        dialog.setCancelable(false);
        dialog.setTipVisible(View.VISIBLE);
        // The currency sign is chosen by the language that onResume worked out.
        if (language.equals("english")) {
            dialog.setTipYuanSymbol(View.VISIBLE);
        } else {
            dialog.setTipYuan(View.VISIBLE);
        }
        String project_fee = orderList.get(position).get("project_fee").toString().trim();
        dialog.setStringTip(project_fee);
        dialog.setPositiveButton(getResources(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String other_fare = dialog.getStringTip();
                if (other_fare.equals("") || other_fare.equals("0.0")) {
                    ShowToast(getResources(R.string.check_price));
                } else {
                    if (project_feename.equals("停车费")) {
                        if (Double.valueOf(Float.valueOf(other_fare)) > 500) {
                            ShowToast("停车费最高500");
                            return;
                        }
                    } else if (project_feename.equals("过路费")) {
                        if (Double.valueOf(Float.valueOf(other_fare)) > 1000) {
                            ShowToast("过路费最高1000");
                            return;
                        }
                    }


                    double d1 = Double.parseDouble(orderList.get(position).get("project_fee").toString());
                    orderList.get(position).put("project_fee", UserInfo.decimalFormat(other_fare));
                    // The new total is the shown total minus the old fee plus the new one; e.g.
                    // total 100, old fee 10, new fee 25 gives 115.
                    double d2 = Double.parseDouble(other_fare) + Double.parseDouble(ViewTools.getStringFromTextView(MainActivity.this, R.id.order_finish_total)) - d1;
                    ViewTools.setStringToTextView(MainActivity.this, R.id.order_finish_total, UserInfo.decimalFormat(String.valueOf(d2)));
                    // Keeping totalPrice in step with the label means the fare confirmation sends
                    // the edited total.
                    totalPrice = d2;
                    orderAdapter.notifyDataSetChanged();
                    dialog.setStringTip("");
                    dialog.dismiss();
                }
            }
        });
        dialog.setNegativeButton(getResources(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setStringTip("00");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 重写父类生命周期方法
     */
    @Override
    protected void onResume() {
        // Refreshes the dot, makes sure location runs, picks the language and leaves when no user
        // is logged in; it then starts a new refresh thread, which onPause stops.
        super.onResume();
        visibleDot();
        initLocation();
        JPushInterface.init(this);
        // When the en_FR flag is "true", the language follows the stored "language" setting, with
        // "en" meaning English; otherwise PreferenceUtil.isZh decides.
        if (PreferenceUtil.getString("en_FR", "").equals("true")) {
            if (PreferenceUtil.getString("language", "zh").equals("en")) {
                language = "english";
            } else {
                language = "";
            }
        } else {
            language = PreferenceUtil.isZh(this);
        }
        if (PrefUtils.getUserId(this).isEmpty()) {
            finish();
        }
        isCycle = true;//线程循环执行标记
        cycleThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isCycle) {
                        // The thread sleeps first, so the first refresh comes six minutes after
                        // resume; the interrupt in onPause wakes the sleep, the catch takes it and
                        // the thread ends.
                        Thread.sleep(6 * 60 * 1000);
                        Message message = new Message();
                        message.obj = "Cycle";
                        cycleHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cycleThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag ends the loop and the interrupt wakes the sleep, so no "Cycle" message
        // is sent after the screen leaves the foreground.
        isCycle = false;
        cycleThread.interrupt();
    }

    /**
     * app已经被销毁
     */
    @Override
    protected void onDestroy() {
        // Releases everything set up in onCreate and onStart: both receivers, the offline GPS
        // polling, system GPS updates, the AMap client and the EventBus registration.
        super.onDestroy();
        isCycle = false;
        //注销广播
        unregisterReceiver();
        unregisterReceiver(mMessageReceiver);
        handler.removeCallbacks(runnable);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locaListener);
        destroyLocation();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        // Back opens the home screen instead of finishing, so this activity and its location
        // updates stay alive; the key is reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /*****************************网络监听******************************/
    private void registerReceiver() {
        //初始化Intentfilter类实例并且加入action
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // 初始化myRecevice类的实例，先注销上次onStart注册的实例
        if (myReceiver != null) {
            // onStart may run many times, so the previous receiver is unregistered before a new
            // one is registered.
            unregisterReceiver(myReceiver);
        }
        myReceiver = new ConnectionChangeReceiver();
        myReceiver.setNetworkChangeListener(MainActivity.this);
        registerReceiver(myReceiver, filter);
    }

    /**
     * 取消注册broadcastreceiver
     */
    private void unregisterReceiver() {
        // The unregistering counterpart of registerReceiver, called from onDestroy.
        unregisterReceiver(myReceiver);
    }

    /**
     * 网络状态监听
     *
     * @param networkState
     */
    @Override
    public void onNetworkChange(boolean networkState) {
        // Offline with GPS on, a one-second loop polls the system GPS through initGps; back
        // online, the loop stops and the AMap client is made sure to run.
        if (!networkState) {
            initGps();
            if (mGPSUtils.isOPenGPS()) {
                handler.postDelayed(runnable, 1000);
            }
        } else {
            handler.removeCallbacks(runnable);
            initLocation();
        }
    }

    /**
     * The runnable runs initGps every second and posts itself again only while GPS stays on, so
     * turning GPS off ends the loop.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        public void run() {
            initGps();
            if (mGPSUtils.isOPenGPS()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * gps 定位
     */
    private void initGps() {
        // Either location grant is enough here; with neither, the settings dialog for location
        // shows, and with GPS off the GPS-settings dialog shows instead.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            permission_type = 1;
            showPermission();
        } else {
            if (!mGPSUtils.isOPenGPS()) {
                showGPSDialog();
            } else {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                try {
                    // The last system GPS fix is converted from GPS to AMap coordinates so that it
                    // matches the AMap fixes; if the conversion throws, the previous coordinates
                    // stay.
                    Location lastKnownLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastKnownLocation != null) {
                        CoordinateConverter converter = new CoordinateConverter(this);
                        converter.from(CoordinateConverter.CoordType.GPS);
                        DPoint desLatLng = null;
                        try {
                            // 将GPS坐标转换为高德坐标
                            converter.coord(new DPoint(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));
                            desLatLng = converter.convert();
                            cur_latitude = desLatLng.getLatitude();
                            cur_longitude = desLatLng.getLongitude();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        PrefUtils.setString(this, "latitude", cur_latitude + "");
                        PrefUtils.setString(this, "longitude", cur_longitude + "");
                        // Offline points carry no angle or speed and skip the timestamp duplicate
                        // check, so each call of this method adds one point.
                        if (cur_latitude != 0 && cur_longitude != 0) {
                            map = new HashMap<>();
                            map.put("longitude", cur_longitude);
                            //断网后
                            map.put("latitude", cur_latitude);
                            map.put("time", Date_U.getCurrentTimeTimestamp());
                            posi.add(map);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //监听位置变化
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locaListener);
            }


        }

    }

    /**
     * location 位置监听
     */
    LocationListener locaListener = new LocationListener() {

        @Override
        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

        }

        @Override
        public void onProviderEnabled(String arg0) {

        }

        @Override
        public void onProviderDisabled(String arg0) {

        }

        @Override
        public void onLocationChanged(Location arg0) {

        }
    };

    /**
     * 重新请求当前订单
     */
    @Override
    public void startNetworkRequestAgain(Object... args) {
        isHasOrderStatus = "0";
        getCurrentOrder();
    }


    /**
     * 跳转下载新版本安装包
     *
     * @param url
     */
    private void checkUpdata(String url) {
        // Hands the package URL to DownAPKActivity, which does the download.
        Intent intent = new Intent(MainActivity.this, DownAPKActivity.class);
        intent.putExtra("apk_url", url);
        startActivity(intent);
    }


    /**
     * 自定义广播接收
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("foxconn.driver".equals(intent.getAction())) {
                String message = intent.getStringExtra("msg");
                try {
                    JSONObject order = new JSONObject(message);
                    //code为100且device_id不等于本机序列号时，顶掉登出
                    if (!order.has("code") || !order.has("device_id")) {
                        if (order.has("code") && !order.has("device_id")) {
                            if (order.has("msg")) {
                                String msg = order.getString("msg");
                                if (msg != null && !msg.equals("")) {
                                    ShowToast(order.getString("msg") + "", 1);
                                }
                            }
                            String code = order.getString("code");
                            if (code.equals("1") || code.equals("3") || code.equals("6")) {
                                //重新查询一次订单状态
                                isHasOrderStatus = "0";
                                getCurrentOrder();
                            }
                        } else {
                            if (order.has("msg")) {
                                String msg = order.getString("msg");
                                if (msg != null && !msg.equals("")) {
                                    ShowToast(order.getString("msg") + "");
                                }
                            }
                        }
                    } else {
                        String out = order.getString("code");
                        String device_id = order.getString("device_id");
                        // Code 100 logs out only when the device_id differs from this device's
                        // Build.SERIAL and a user is logged in; code 9 logs out any logged-in
                        // user. Both clear all preferences before opening the login screen.
                        if (out.equals("100") && !device_id.equals(Build.SERIAL)) {
                            if (!PrefUtils.getUserId(MainActivity.this).equals("")) {
                                ShowToast(getString(R.string.loginerr));
                                PrefUtils.removeAll(MainActivity.this);
                                startNewAct(LoginAct.class);
                                finish();
                            }
                        } else if (out.equals("9") && !PrefUtils.getUserId(MainActivity.this).isEmpty()) {
                            ShowToast(order.getString("msg") + "");
                            PrefUtils.removeAll(MainActivity.this);
                            startNewAct(LoginAct.class);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if ("foxconn.driver.notice".equals(intent.getAction())) {
                //标记有新通知
                PrefUtils.setString(MainActivity.this, "new_msg", "true");
            } else if ("luang".equals(intent.getAction())) {
                // A "luang" broadcast closes this screen at once.
                finish();
            }
        }
    }
}
