/*
 * Lets a driver set a daily work period, add a rest period on one day, or take or cancel leave for
 * one day; initView picks the branch once from the style extra. Both spinners list ten-minute
 * marks from dayTime, and toSeconds and toIndex convert between a spinner index and unix seconds.
 * Each button checks what it can locally, then sends a JSON request through RequestAll with this
 * screen as callback. success dispatches on the request code, and a successful write posts the
 * style on EventBus and closes the screen.
 */
package activity.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import tool.AsyncUtils;
import tool.PrefUtils;

import util.ObjectChangeUtils;

/**
 * 班制设置。extra "style"：worktime 设置每天的上班时间；freetime 设置某天（"createtime"，当天 00:00 的秒数）
 * 的休息时间，带当天的 "itemWorkList"、"itemAppointList"；canceltime 某天（"createtime"）请假或取消排班。
 * 时间按 10 分钟一格选择。成功后通过 EventBus 发一个 String 让班制页面刷新，然后关闭。
 */
public class SettingWorkAct extends BaseActivity implements View.OnClickListener, AsyncUtils.AsyncCallback {

    /**
     * Gives 144 slots, so the spinners hold indices 0 to 144 and index 144 is 24 hours after
     * dayTime.
     */
    private static final int SLOTS = 24 * 6;// 一天的 10 分钟格数
    private String style;
    /**
     * Set by each known style branch before any conversion uses it; every slot index and minute
     * offset is relative to it.
     */
    private long dayTime;// 当天 00:00 的秒数
    /**
     * Starts empty so the loops and isEmpty checks work when the extras are absent; each entry
     * must hold starttime and endtime in unix seconds.
     */
    private List<Map> itemWorkList = new ArrayList<>();
    private List<Map> itemAppointList = new ArrayList<>();
    private Spinner startSpinner, endSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settingwork);
        initView();
    }

    private void initView() {
        setBackButton(1, false);
        style = getParamValue("style");
        startSpinner = (Spinner) findViewById(R.id.start_spinner);
        endSpinner = (Spinner) findViewById(R.id.end_spinner);
        List<String> times = new ArrayList<>();
        // The inclusive bound gives 145 labels, one more than SLOTS, so a period can end at
        // midnight of the next day.
        for (int i = 0; i <= SLOTS; i++) {
            times.add(ObjectChangeUtils.getIndex2Time(i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, times);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        startSpinner.setAdapter(adapter);
        endSpinner.setAdapter(adapter);
        findViewById(R.id.time_confirm).setOnClickListener(this);
        findViewById(R.id.leave_confirm).setOnClickListener(this);
        findViewById(R.id.cancel_day).setOnClickListener(this);

        if (style.equals("worktime")) {
            setTitle(getResources(R.string.set_work_time));
            // Today's local midnight is the base, so the work period is sent as seconds on today's
            // date.
            dayTime = startOfToday();
            showTimePickers(R.string.work_start, R.string.work_end);
            endSpinner.setSelection(SLOTS);
            RequestAll.getSchedeling(this, true, this);
        } else if (style.equals("freetime")) {
            setTitle(getResources(R.string.set_rest_time));
            // createtime must be numeric text; a missing extra gives an empty string and parseLong
            // throws.
            dayTime = Long.parseLong(getParamValue("createtime"));
            if (getIntent().getSerializableExtra("itemWorkList") != null) {
                itemWorkList = (List<Map>) getIntent().getSerializableExtra("itemWorkList");
            }
            if (getIntent().getSerializableExtra("itemAppointList") != null) {
                itemAppointList = (List<Map>) getIntent().getSerializableExtra("itemAppointList");
            }
            showDayInfo();
            showTimePickers(R.string.rest_start, R.string.rest_end);
            // Preselects only the first work period; toIndex truncates and clamps, so a period
            // reaching past the day still maps into 0..144.
            if (itemWorkList.size() > 0) {
                startSpinner.setSelection(toIndex(seconds(itemWorkList.get(0), "starttime")));
                endSpinner.setSelection(toIndex(seconds(itemWorkList.get(0), "endtime")));
            }
        } else if (style.equals("canceltime")) {
            setTitle(getResources(R.string.leave_or_cancel));
            dayTime = Long.parseLong(getParamValue("createtime"));
            showDayInfo();
            findViewById(R.id.leave_layout).setVisibility(View.VISIBLE);
            // Loads that day's existing leaves; the answer arrives as SHOWREST and becomes cancel
            // buttons.
            RequestAll.getShowRest(this, String.valueOf(dayTime), true, this);
        }
    }

    private void showTimePickers(int startLabel, int endLabel) {
        ((TextView) findViewById(R.id.start_label)).setText(getResources(startLabel));
        ((TextView) findViewById(R.id.end_label)).setText(getResources(endLabel));
        findViewById(R.id.time_layout).setVisibility(View.VISIBLE);
    }

    /**
     * 显示日期，设置休息时还显示当天的上班、预约时段
     */
    private void showDayInfo() {
        String text = new SimpleDateFormat("yyyy-MM-dd").format(new Date(dayTime * 1000));
        if (style.equals("freetime")) {
            text += "\n" + getResources(R.string.day_work) + ranges(itemWorkList)
                    + "\n" + getResources(R.string.day_appoint) + ranges(itemAppointList);
        }
        TextView dayInfo = (TextView) findViewById(R.id.day_info);
        dayInfo.setText(text);
        dayInfo.setVisibility(View.VISIBLE);
    }

    private String ranges(List<Map> list) {
        if (list.isEmpty()) {
            return getResources(R.string.day_none);
        }
        String text = "";
        for (Map map : list) {
            // Passes minutes after dayTime, not a slot index: a period starting at dayTime + 30600
            // seconds passes 510.
            text += " " + ObjectChangeUtils.getIndex2TimeTwo((int) ((seconds(map, "starttime") - dayTime) / 60))
                    + "-" + ObjectChangeUtils.getIndex2TimeTwo((int) ((seconds(map, "endtime") - dayTime) / 60));
        }
        return text;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_confirm:
                int start = startSpinner.getSelectedItemPosition();
                int end = endSpinner.getSelectedItemPosition();
                // Equal indices are rejected too, so every period sent is at least one slot (600
                // seconds) long.
                if (end <= start) {
                    ShowToast(getResources(R.string.end_after_start));
                } else if (style.equals("worktime")) {
                    RequestAll.addScheduling(this, body(toSeconds(start), toSeconds(end)), true, this);
                } else {
                    // Every style other than worktime takes this rest path.
                    addRest(toSeconds(start), toSeconds(end));
                }
                break;
            case R.id.leave_confirm:
                int checked = ((RadioGroup) findViewById(R.id.leave_type)).getCheckedRadioButtonId();
                // The checked radio maps to 2 statutory, 3 sick, and 1 for anything else,
                // including no selection (id -1).
                String type = checked == R.id.leave_statutory ? "2" : checked == R.id.leave_sick ? "3" : "1";
                // The leave spans local midnight to the next local midnight, which is not always
                // 86400 seconds because Calendar adds a calendar day.
                RequestAll.addOutScheduling(this, (int) dayTime, (int) nextDay(dayTime), type, true, this);
                break;
            case R.id.cancel_day:
                Map<String, String> map = new HashMap<>();
                map.put("driverid", PrefUtils.getUserId(this));
                // Cancels by day, not by period: only the driver id and the day's midnight seconds
                // are sent.
                map.put("time", String.valueOf(dayTime));
                RequestAll.dLeave(this, new Gson().toJson(map), true, this);
                break;
        }
    }

    /**
     * 休息时间必须在当天的某个上班时段内，且不能与预约订单重叠
     */
    private void addRest(long start, long end) {
        // The rest must lie wholly inside one work period, endpoints included; with no work
        // periods it is always refused.
        boolean inWork = false;
        for (Map work : itemWorkList) {
            if (seconds(work, "starttime") <= start && end <= seconds(work, "endtime")) {
                inWork = true;
            }
        }
        boolean overAppoint = false;
        for (Map appoint : itemAppointList) {
            // Strict comparisons treat touching periods as apart: an appointment ending at 11:00
            // allows a rest starting at 11:00.
            if (seconds(appoint, "starttime") < end && seconds(appoint, "endtime") > start) {
                overAppoint = true;
            }
        }
        if (!inWork) {
            ShowToast(getResources(R.string.rest_in_work));
        } else if (overAppoint) {
            ShowToast(getResources(R.string.rest_over_appoint));
        } else {
            RequestAll.addRest(this, body(start, end), true, this);
        }
    }

    private String body(long start, long end) {
        Map<String, String> map = new HashMap<>();
        map.put("driverid", PrefUtils.getUserId(this));
        map.put("starttime", String.valueOf(start));
        map.put("endtime", String.valueOf(end));
        return new Gson().toJson(map);
    }

    @Override
    public void success(int requestCode, JSONObject res) {
        try {
            switch (requestCode) {
                case RequestAll.SCHEDULING:
                    // A false code yields an empty string, which fails the dash check and keeps
                    // the spinner defaults.
                    String worktime = res.getBoolean("code") ? res.getJSONObject("data").getString("worktime") : "";
                    if (worktime.contains("-")) {
                        // Splitting on the dash gives the start, then the end time text, each
                        // converted to a slot index.
                        startSpinner.setSelection(ObjectChangeUtils.getTime2Index(worktime.split("-")[0], ObjectChangeUtils.START));
                        endSpinner.setSelection(ObjectChangeUtils.getTime2Index(worktime.split("-")[1], ObjectChangeUtils.START));
                    }
                    break;
                case RequestAll.SHOWREST:
                    if (res.getBoolean("code")) {
                        showLeaves(res.getJSONArray("data"));
                    } else {
                        ShowToast(res.getString("msg"));
                    }
                    break;
                case RequestAll.ADDSCHEDULING:
                case RequestAll.ADDREST:
                case RequestAll.ADDOUTSCHEDULING:
                case RequestAll.DELLEAVE:
                case RequestAll.DLEAVE:
                    ShowToast(res.getString("msg"));
                    // The message shows whatever the code; the screen closes only on success, so a
                    // refused write can be retried.
                    if (res.getBoolean("code")) {
                        if (requestCode == RequestAll.ADDSCHEDULING) {
                            PrefUtils.setString(this, "worktime", res.getJSONObject("data").getString("time"));
                        }
                        EventBus.getDefault().post(style);
                        finish();
                    }
                    break;
            }
        } catch (JSONException e) {
            // A missing key ends handling with only a stack trace; no toast is shown and the
            // screen stays open.
            e.printStackTrace();
        }
    }

    /**
     * 当天的请假记录，点击取消该请假
     */
    private void showLeaves(JSONArray leaves) throws JSONException {
        LinearLayout leaveList = (LinearLayout) findViewById(R.id.leave_list);
        leaveList.removeAllViews();
        for (int i = 0; i < leaves.length(); i++) {
            JSONObject leave = leaves.getJSONObject(i);
            // Final so the click listener can capture it; the string form of any JSON value is
            // accepted.
            final String id = leave.get("id") + "";
            String type = leave.get("type") + "";
            // Same type codes as leave_confirm: 2 statutory, 3 sick, anything else annual.
            int name = type.equals("2") ? R.string.leave_statutory : type.equals("3") ? R.string.leave_sick : R.string.leave_annual;
            Button button = new Button(this);
            button.setText(getResources(name) + " " + getResources(R.string.cancel_leave));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestAll.delLeave(SettingWorkAct.this, id, true, SettingWorkAct.this);
                }
            });
            leaveList.addView(button);
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        failToast(statusCode);
    }

    private long seconds(Map map, String key) {
        // Throws NullPointerException for a missing key and NumberFormatException unless the
        // value's string form is a whole number.
        return Long.parseLong(map.get(key).toString());
    }

    private long toSeconds(int index) {
        // The long literal keeps the product in long arithmetic; index 48 gives dayTime + 28800,
        // 08:00 on a day without a clock change.
        return dayTime + index * 600L;
    }

    private int toIndex(long time) {
        // Integer division truncates, so 08:05 (29100 seconds after dayTime) gives 48; results are
        // clamped into 0..144.
        return (int) Math.max(0, Math.min(SLOTS, (time - dayTime) / 600));
    }

    private static long startOfToday() {
        // Uses the device's default time zone; clearing every field below the hour gives exact
        // local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    private static long nextDay(long day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day * 1000);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() / 1000;
    }
}
