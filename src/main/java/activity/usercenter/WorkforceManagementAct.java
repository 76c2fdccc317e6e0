/*
 * Fetches a list of days and shows each day's work periods and appointment periods as text grids
 * and on a TranLineView timeline. The response is unpacked in success into three lists kept in
 * step by index: dataList holds each day's createtime, allList that day's work periods and
 * appointList its appointment periods. Row pos of the outer ListView reads entry pos of all three.
 * A String posted on the EventBus, or startNetworkRequestAgain, clears the lists and fetches
 * again. Taps open SettingWorkAct with a style extra chosen by which control was tapped.
 */
package activity.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import tool.AsyncUtils;
import tool.Date_U;

import view.CustomGridView;
import view.PageLoadingLayout;
import view.TranLineView;

/**
 * Acts as its own click listener and as the request callback, so the network result arrives in
 * success or fail with a task id.
 */
public class WorkforceManagementAct extends BaseActivity implements View.OnClickListener, AsyncUtils.AsyncCallback {

    /**
     * Today's date as yyyy-MM-dd, computed once when the activity object is constructed.
     */
    private String currentData = Date_U.getTodayDateTime("yyyy-MM-dd");
    private ImageButton backBtn;
    private TextView setTextView ;
    private PageLoadingLayout mLoadingLayout;
    private ListView listView;
    /**
     * Entry i holds only the createtime string of the day whose work and appointment periods sit
     * at index i of allList and appointList.
     */
    private List<Map> dataList = new ArrayList<>();
    /**
     * One inner list per day, each map holding the starttime and endtime strings copied from that
     * day's work array.
     */
    private List<List<Map>> allList = new ArrayList<>();
    /**
     * One inner list per day from the appoint array; appointstarttime and appointendtime are
     * stored under the same starttime and endtime keys as allList, so both lists are read the same
     * way.
     */
    private List<List<Map>> appointList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arrangemanage_acitivity);
        // Must run after setContentView, since the findViewById calls in initView look up views in
        // that layout.
        initView();
    }

    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.back);
        setTextView = (TextView) findViewById(R.id.setting1);
        mLoadingLayout = (PageLoadingLayout) findViewById(R.id.arrangement_loadinglayout);
        listView = (ListView) findViewById(R.id.arrangement_listview);
        backBtn.setOnClickListener(this);
        setTextView.setOnClickListener(this);
        // Lets reFresh receive String events; onDestroy undoes this registration.
        EventBus.getDefault().register(this);
        getData();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs for any String posted on the default EventBus, and the string itself is ignored. The
     * three lists are cleared together so their indexes stay aligned.
     */
    @Subscribe
    public void reFresh(String string) {
        if (dataList != null) {
            dataList.clear();
        }
        if (allList != null) {
            allList.clear();
        }
        if (appointList != null) {
            appointList.clear();
        }
        // The adapter is null until initData has run once. Notifying it after the clear makes the
        // ListView drop rows that no longer exist while the new request is pending.
        if (listView.getAdapter() != null) {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.setting1:
                // The toolbar button opens SettingWorkAct in worktime mode with no day attached,
                // unlike the row buttons, which also pass createtime.
                Intent intent =new Intent(WorkforceManagementAct.this,SettingWorkAct.class);
                intent.putExtra("style","worktime");
                startActivity(intent);
                break;
        }
    }


    public void getData() {
        // Passes this activity as both context and callback, so the result comes back through
        // success or fail with taskId RequestAll.SHOWLEAVE.
        RequestAll.getShowleave(this, true,this);
    }

    @Override
    public void success(int taskId, JSONObject t) {
        try {
            // The server's msg is shown for every response, whether code is true or false, before
            // anything is parsed.
            ShowToast(t.getString("msg"));
            JSONArray array;
            switch (taskId){
                case RequestAll.SHOWLEAVE:
                    // A false code shows the empty page and leaves the lists untouched.
                    if(t.getBoolean("code")) {
                        loadSuccessPage(mLoadingLayout);
                        // Each element is one day with createtime, work and appoint. Results are
                        // appended, not replaced, so callers that fetch again clear the three
                        // lists first.
                        array = t.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject itemJson = array.getJSONObject(i);
                            Map itemMap=new HashMap<>();
                            // Concatenating with an empty string turns whatever JSON value is
                            // present into text, e.g. the number 5 becomes "5".
                            itemMap.put("createtime",""+itemJson.get("createtime"));
                            dataList.add(itemMap);

                            List<Map> itemWorkList = new ArrayList<>();
                            JSONArray itemWorkArray=itemJson.getJSONArray("work");
                            for(int j=0;j<itemWorkArray.length();j++){
                                JSONObject itemWorkJson=itemWorkArray.getJSONObject(j);
                                Map workMap=new HashMap();
                                workMap.put("starttime",""+itemWorkJson.get("starttime"));
                                workMap.put("endtime",""+itemWorkJson.get("endtime"));
                                itemWorkList.add(workMap);
                            }
                            allList.add(itemWorkList);

                            List<Map> itemAppointList =new ArrayList<>();
                            // A missing work or appoint array throws JSONException; the catch
                            // below only logs it, so no page state is set for that response.
                            JSONArray itemAppointArray=itemJson.getJSONArray("appoint");
                            for(int j=0;j<itemAppointArray.length();j++){
                                JSONObject itemAppointJson=itemAppointArray.getJSONObject(j);
                                Map appointMap=new HashMap();
                                appointMap.put("starttime",""+itemAppointJson.get("appointstarttime"));
                                appointMap.put("endtime",""+itemAppointJson.get("appointendtime"));
                                itemAppointList.add(appointMap);
                            }
                            appointList.add(itemAppointList);
                        }

                        // A true code with an empty data array still ends on the empty page.
                        if(dataList.size()>0){
                            initData();
                        }else {
                            loadEmptyPage(mLoadingLayout);
                        }
                    }else {
                        loadEmptyPage(mLoadingLayout);
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void fail(int taskId, int errorNo, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        loadErrorPage(mLoadingLayout);
        failToast(errorNo);
    }

    /**
     * Sets a new adapter over dataList on each call. Every row also indexes allList and
     * appointList by its position, so all three must have the same length.
     */
    public void initData(){
        listView.setAdapter(new CommonAdapter<Map>(this,R.layout.worklist_item,dataList) {
            @Override
            protected void fillItemData(View view, int pos, Map item) {
                // Kept final so the click listeners below can capture this day's createtime.
                final String date = item.get("createtime").toString();
                String data= Date_U.timesTwo(date);
                TextView textView = (TextView)view.findViewById(R.id.work_item_data);
                textView.setText(data);
                String week= Date_U.getWeek(item.get("createtime").toString());
                TextView weekView = (TextView)view.findViewById(R.id.work_item_week);
                weekView.setText(week);

                TextView setTexView = (TextView)view.findViewById(R.id.work_item_set1);
                TextView CancelTextView = (TextView)view.findViewById(R.id.work_item_cancel);

                TranLineView tranLineView =(TranLineView)view.findViewById(R.id.work_item_tranlineview);

                final List<Map> itemWorkList=allList.get(pos);
                final List<Map> itemAppointList=appointList.get(pos);

                // Days without work periods get no timeline service list, no work grid and no
                // button listeners. CommonAdapter inflates a fresh view every time, so such a row
                // never keeps another day's listeners.
                if(itemWorkList.size()>0){
                    // This local list shadows the field. It holds only Start and End clock strings
                    // for the timeline.
                    List<Map> dataList = new ArrayList<>();
                    for (Map workMap : itemWorkList) {
                        Map DataMap = new HashMap<>();
                        // Only the second space-separated token of Date_U.time's result is kept,
                        // the clock part of a date-time string.
                        DataMap.put("Start",Date_U.time(workMap.get("starttime").toString()).split(" ")[1]);
                        String endTime=Date_U.time(workMap.get("endtime").toString()).split(" ")[1];
                        // Equal raw start and end mark a zero-length period, shown as 00:00.
                        // Otherwise an end at 00:00 means the close of the day and becomes 24:00,
                        // so 22:00 to 00:00 draws as 22:00-24:00 instead of ending before it
                        // starts.
                        if(workMap.get("starttime").toString().equals(workMap.get("endtime").toString())){
                            endTime="00:00";
                        }else if (endTime.equals("00:00")){
                            endTime="24:00";
                        }
                        DataMap.put("End",endTime);
                        dataList.add(DataMap);
                    }
                    tranLineView.setmServiceList(dataList);


                    CustomGridView workCustomGridView = (CustomGridView) view.findViewById(R.id.work_item_work_list);
                    // The grid text repeats the same end-time rule as the timeline, e.g.
                    // "08:00-24:00".
                    workCustomGridView.setAdapter(new CommonAdapter<Map>(WorkforceManagementAct.this,R.layout.workorappoint_item,itemWorkList) {
                        @Override
                        protected void fillItemData(View view, int pos, Map item) {
                            TextView textView = (TextView) view.findViewById(R.id.work_appoint_textview);
                            String endTime = Date_U.time(item.get("endtime").toString()).split(" ")[1];
                            if(item.get("starttime").toString().equals(item.get("endtime").toString())){
                                endTime="00:00";
                            }else if (endTime.equals("00:00")){
                                endTime="24:00";
                            }
                            textView.setText(Date_U.time(item.get("starttime").toString()).split(" ")[1] + "-" + endTime);
                        }
                    });

                    // Freetime mode passes the day and both period lists. The Serializable casts
                    // hold because success builds them as ArrayList of HashMap, both serializable.
                    setTexView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent =new Intent(WorkforceManagementAct.this,SettingWorkAct.class);
                            intent.putExtra("style","freetime");
                            intent.putExtra("createtime",date);
                            intent.putExtra("itemWorkList",(Serializable)itemWorkList);
                            intent.putExtra("itemAppointList",(Serializable)itemAppointList);
                            startActivity(intent);
                        }
                    });

                    // Canceltime mode passes only the day's createtime.
                    CancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent =new Intent(WorkforceManagementAct.this,SettingWorkAct.class);
                            intent.putExtra("style","canceltime");
                            intent.putExtra("createtime",date);
                            startActivity(intent);
                        }
                    });

                }



                // Appointment ends get only the 00:00 to 24:00 conversion on the timeline, so
                // 20:00 to 00:00 draws as 20:00-24:00. The grid below prints both clock times as
                // they are.
                if(itemAppointList.size()>0) {
                    CustomGridView appointCustomGridView = (CustomGridView) view.findViewById(R.id.work_item_appoint_list);
                    if (itemAppointList.size() > 0) {
                        List<Map> dataList = new ArrayList<>();
                        for (Map appointMap : itemAppointList) {
                            Map appointDataMap = new HashMap<>();
                            appointDataMap.put("Start", Date_U.time(appointMap.get("starttime").toString()).split(" ")[1]);
                            String endTime = Date_U.time(appointMap.get("endtime").toString()).split(" ")[1];
                            if (endTime.equals("00:00")) {
                                endTime = "24:00";
                            }
                            appointDataMap.put("End", endTime);
                            dataList.add(appointDataMap);
                        }
                        tranLineView.setmAppointList(dataList);
                        appointCustomGridView.setAdapter(new CommonAdapter<Map>(WorkforceManagementAct.this, R.layout.workorappoint_item, itemAppointList) {
                            @Override
                            protected void fillItemData(View view, int pos, Map item) {
                                TextView textView = (TextView) view.findViewById(R.id.work_appoint_textview);
                                textView.setText(Date_U.time(item.get("starttime").toString()).split(" ")[1] + "-" + Date_U.time(item.get("endtime").toString()).split(" ")[1]);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void startNetworkRequestAgain(Object... param) {
        if (dataList != null) {
            dataList.clear();
        }
        if (allList != null) {
            allList.clear();
        }
        if (appointList != null) {
            appointList.clear();
        }
        getData();
    }


    /**
     * Inflates the given layout for each position and hands the view, position and item to
     * fillItemData. The list is kept by reference, so later changes to it appear after
     * notifyDataSetChanged.
     */
    public static abstract class CommonAdapter<T> extends BaseAdapter{
        Context mContext;
        private int mItemLayoutId = -1;
        List<T> mData;

        /**
         * Throws a RuntimeException for a null context, a null list or a negative layout id; a
         * layout id of 0 passes the check.
         */
        public CommonAdapter(Context context,int itemLayoutResId,List<T> dataSource){
            checkParams(context,itemLayoutResId,dataSource);
            this.mContext = context;
            this.mItemLayoutId = itemLayoutResId;
            this.mData = dataSource;
        }
        private void checkParams(Context context, int itemLayoutResId, List<T> dataSource) {
            if((context == null || itemLayoutResId < 0 || dataSource == null) ){
                throw new RuntimeException("context == null || itemLayoutResId < 0 || dataSource == null," +
                        " please check your params");
            }
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public T getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is simply the position, so ids are not stable when the list changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Ignores the recycled view and inflates a new one on every call, so fillItemData
            // always starts from the layout's initial state.
            view = LayoutInflater.from(mContext).inflate(mItemLayoutId,viewGroup,false);
            fillItemData(view,i,getItem(i));
            return view;
        }
        /**
         * Subclasses bind item, at index i, into view here; it runs once per getView call.
         */
        protected abstract void fillItemData(View view, int i, T item);
    }

}
