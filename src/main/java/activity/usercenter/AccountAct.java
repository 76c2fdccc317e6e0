/*
 * Runs the driver's profile hub. initView registers a receiver that closes the page, shows the
 * cached avatar and the message and version dots, and wires six entries to their pages. Each
 * onResume re-checks the message dot and closes the page when no user id is stored. Otherwise it
 * requests GET_MY, and success fills the avatar, plate, earnings and name. success also turns the
 * score into a 7-column grid of level icons, which initData binds through one adapter.
 */
package activity.usercenter;

import activity.adapter.CommonAdapter;
import activity.adapter.CommonViewHolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

import request.RequestAll;

import tool.AsyncUtils;
import tool.PrefUtils;
import tool.ViewTools;

import view.RoundImageView;

/**
 * 个人中心页面
 */
public class AccountAct extends BaseActivity implements View.OnClickListener,
        AsyncUtils.AsyncCallback {
    private RoundImageView headView;// 头像
    private GridView gridView;
    private RelativeLayout relativeLayout;
    private boolean isActivity = false;// 判断界面是否活动
    /**
     * Holds the score from the latest GET_MY reply.
     */
    private int score = 0;
    /**
     * Tier sizes in score points. Each is five times the one below, so five of one tier make one
     * of the next.
     */
    private static final int STAR = 500;//星
    private static final int DIAMOND = 2500;//钻石
    private static final int KING = 12500;//皇冠
    private static final int GOLDEN = 62500;//金冠

    /**
     * Created once in initData. Later refreshes change list in place, clearing and refilling it,
     * then call notifyDataSetChanged.
     */
    private CommonAdapter<Map> mAdapter;
    /**
     * Each entry has one "Level" key: 3 gold crown, 2 crown, 1 diamond, 0 star, -1 blank slot.
     */
    private List<Map> list = new ArrayList<>();
    /**
     * Registered in initView, unregistered in onDestroy. It closes this page when the "luang"
     * broadcast arrives.
     */
    private MessageReceiver mMessageReceiver;// 通知传值页面对象


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account);
        initView();
    }


    private void initView() {
        registerMessageReceiver();
        headView = (RoundImageView) findViewById(R.id.user_head);
        setTitle(getResources(R.string.profile));
        setTitleMessage();
        setBackButton(1, false);
        // Shows the cached avatar at once, before GET_MY returns a possibly newer one.
        if (!(PrefUtils.getString(this, "userHead").isEmpty())) {
            imageLoader.displayImage(
                    PrefUtils.getString(this, "userHead"), headView,
                    options, animateFirstListener);
        }
        checkNewMsg();
        // 判断是否有新版本，有就显示提示
        if (!TextUtils.isEmpty((PrefUtils.getString(this, "new_version")))) {
            if (PrefUtils.getString(this, "new_version").equals("true")) {
                ViewTools.setVisible(this, R.id.dot_img);
            } else {
                ViewTools.setGone(this, R.id.dot_img);
            }
        }
        gridView = (GridView) findViewById(R.id.account_listview);
        relativeLayout = (RelativeLayout) findViewById(R.id.top1);
        ViewTools.setTextViewListener(this, R.id.set_arrange, this);
        ViewTools.setTextViewListener(this, R.id.orders, this);
        ViewTools.setTextViewListener(this, R.id.share, this);
        ViewTools.setRelativeLayoutListener(this, R.id.settings, this);
        ViewTools.setLinearLayoutListener(this, R.id.account, this);
        ViewTools.setLinearLayoutListener(this, R.id.earnings, this);
    }

    private void checkNewMsg() {
        if (PrefUtils.getString(this, "new_msg").equals("true")) {
            ViewTools.setVisible(this, R.id.dot);
        } else {
            ViewTools.setGone(this, R.id.dot);
        }
    }

    /**
     * 广播接收消息
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Registered with this app's MESSAGE permission, so only senders holding that permission
        // can reach the receiver.
        filter.setPriority(1000);
        filter.addAction("luang");
        registerReceiver(mMessageReceiver, filter, getPackageName() + ".permission.MESSAGE", null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account:   //我的账户跳转
                startNewAct(UserCenterAct.class);
                break;

            case R.id.orders://我的订单
                startNewAct(MyOrderAct.class);
                break;

            case R.id.set_arrange:  //班制管理
                startNewAct(WorkforceManagementAct.class);
                break;

            case R.id.earnings:      //收益统计
                startNewAct(EarningsAct.class);
                break;

            case R.id.share:    //分享好友
                startNewAct(ShareAct.class);
                break;

            case R.id.settings: //设置
                startNewAct(SettingAct.class);
                break;

            default:
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        if (!isActivity) {
            isActivity = true;
        }
        checkNewMsg();
        // With no stored user id, the page closes instead of requesting data.
        if (PrefUtils.getUserId(this).isEmpty()) {
            finish();
        } else {
            imageLoader.displayImage(
                    PrefUtils.getString(this, "userHead"), headView, options,
                    animateFirstListener);
            RequestAll.getMy(this, PrefUtils.getUserId(this),
                    true, this);
        }
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        isActivity = false;
        // Pairs with the registration in initView.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void success(int requestCode, JSONObject res) {
        try {
            switch (requestCode) {
                case RequestAll.GET_MY:
                    if (res.getBoolean("code")) {
                        final JSONObject jsonObject = (JSONObject) res.get("data");
                        if (jsonObject != null) {
                            /*网络请求返回的头像*/
                            String AvatarUrl = jsonObject.getString("avatar");
                            // getString returns the text "null" for a JSON null, so both the empty
                            // string and "null" keep the current avatar.
                            if (!(AvatarUrl.isEmpty()) && !(AvatarUrl.equals("null"))) {
                                imageLoader.displayImage(AvatarUrl, headView, options, animateFirstListener);
                                PrefUtils.setString(this, "userHead", AvatarUrl);
                            }
                            // optString stores "" when "number" is missing. When it is present,
                            // the value is stored again below and shown as the plate.
                            PrefUtils.setString(this, "car_number", jsonObject.optString("number"));  //车牌号保存
                            String first_name = jsonObject.getString("first_name");
                            if (jsonObject.has("number")) {
                                ViewTools.setStringToTextView(this, R.id.plate_number, jsonObject.getString("number"));
                                PrefUtils.setString(this, "car_number", jsonObject.getString("number"));
                            }
                            ViewTools.setStringToTextView(this, R.id.earings_tv, "￥ " + jsonObject.getString("amount"));
                            ViewTools.setStringToTextView(this, R.id.name, first_name);
                            // Cleared first so that repeated onResume calls rebuild the icons
                            // rather than add to them.
                            list.clear();
                            /*等级*/
                            score = jsonObject.getInt("score");
                            ViewTools.setStringToTextView(this, R.id.account_score, score + getResources(R.string.score));
                            // Greedy breakdown from the highest tier down. Example: 16000 gives 1
                            // crown (12500); the remaining 3500 gives 1 diamond; the remaining
                            // 1000 gives 2 stars. That is 4 icons, padded with 3 blanks. A score
                            // of 0 or less shows no icons.
                            if (score > 0) {
                                /*金冠*/
                                int sMoreThanG = score / GOLDEN;
                                // Gold crowns are score / 62500. Each lower tier divides what
                                // remains after the tiers above it.
                                if (sMoreThanG > 0) {
                                    for (int i = 0; i < sMoreThanG; i++) {
                                        Map map = new HashMap();
                                        map.put("Level", 3);
                                        list.add(map);
                                    }
                                }
                                /*皇冠*/
                                int sMoreThanK = (score - GOLDEN * sMoreThanG) / KING;
                                if (sMoreThanK > 0) {
                                    for (int i = 0; i < sMoreThanK; i++) {
                                        Map map = new HashMap();
                                        map.put("Level", 2);
                                        list.add(map);
                                    }
                                }
                                /*钻石*/
                                int sMoreThanD = (score - GOLDEN * sMoreThanG - sMoreThanK * KING) / DIAMOND;
                                if (sMoreThanD > 0) {
                                    for (int i = 0; i < sMoreThanD; i++) {
                                        Map map = new HashMap();
                                        map.put("Level", 1);
                                        list.add(map);
                                    }
                                }
                                /*星*/
                                int sMoreThanS = (score - GOLDEN * sMoreThanG - sMoreThanK * KING - sMoreThanD * DIAMOND) / STAR;
                                if (sMoreThanS > 0) {
                                    for (int i = 0; i < sMoreThanS; i++) {
                                        Map map = new HashMap();
                                        map.put("Level", 0);
                                        list.add(map);
                                    }
                                }
                                // Pads to seven slots. Below gold a tier holds at most 4 icons, so
                                // up to 12 icons can appear: 62499 gives 4 crowns, 4 diamonds and
                                // 4 stars. That wraps into a second row, which is not padded.
                                if (list.size() >= 0 && list.size() < 7) {
                                    // 补足一行7个
                                    int padding = 7 - list.size();
                                    for (int i = 0; i < padding; i++) {
                                        Map map = new HashMap();
                                        map.put("Level", -1);
                                        list.add(map);
                                    }
                                }
                            }
                            gridView.setNumColumns(7);
                            initData();
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initData() {
        if (mAdapter == null) {
            /*填充适配器对象*/
            mAdapter = new CommonAdapter<Map>(AccountAct.this, R.layout.level_item, list) {
                @Override
                protected void fillItemData(CommonViewHolder viewHolder, int position, Map item) {
                    // Reads back the level stored in success, -1 to 3.
                    int level = (Integer) item.get("Level");
                    ImageView imageView = (ImageView) viewHolder.getContentView().findViewById(R.id.level_imageview);
                    // Set visible on every fill so that, if a view is reused, one that last held a
                    // blank slot shows its icon again.
                    imageView.setVisibility(View.VISIBLE);

                    if (level == 3) { //金皇冠
                        imageView.setBackgroundResource(R.drawable.amap_navi_landfront_b1);
                    } else if (level == 2) { //皇冠
                        imageView.setBackgroundResource(R.drawable.amap_navi_landfront_b5);
                    } else if (level == 1) { //钻石
                        imageView.setBackgroundResource(R.drawable.amap_navi_landfront_aa);
                    } else if (level == 0) { //星星
                        imageView.setBackgroundResource(R.drawable.amap_navi_landfront_bb);
                    } else if (level == -1) {  //没点亮的星星
                        imageView.setBackgroundResource(R.drawable.amap_navi_landfront_bb);
                        // The blank slot keeps a background but is invisible, so it still takes
                        // its grid cell.
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }
            };
            gridView.setAdapter(mAdapter);
        } else {
            /*刷新页面*/
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Header[] headers,
                     Throwable throwable, JSONObject errorResponse) {
        // Only a status toast is shown. Values already on screen stay.
        failToast(statusCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 广播类
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "luang" from this app (sent with its permission) closes this page.
            if ("luang".equals(intent.getAction())) {
                finish();
            }
        }
    }
}
