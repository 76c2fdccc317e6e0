/*
 * Starts navigation to a single point taken from the screen's parameters: the pickup point, unless
 * "status" is "3", in which case the destination. Each is read from latitude and longitude
 * parameters with the "dep_" or "des_" prefix. Every navigation text the navigator reports is
 * shown on screen and spoken through the shared TTSController, and both are stopped in onDestroy.
 */
package util;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.location.DPoint;

import project.foxconndriver.com.cn.BaseActivity;
import project.foxconndriver.com.cn.R;

/**
 * 导航：订单状态 1、2 前往上车地点（dep_*），状态 3 前往目的地（des_*）；显示起点和终点，语音播报导航文字
 */
public class GPSNaviActivity extends BaseActivity implements AMapNaviListener {
    private AMapNavi mAMapNavi;
    private TTSController mTtsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gps_navi);
        setBackButton(1, false);
        boolean toDestination = getParamValue("status").equals("3");
        String prefix = toDestination ? "des" : "dep";
        setTitle(getResources(toDestination ? R.string.navi_to_destination : R.string.navi_to_departure));
        DPoint end;
        // An unparsable coordinate shows an error toast and closes the screen before the speech
        // engine and navigator exist, which is why onDestroy checks mAMapNavi for null.
        try {
            end = new DPoint(Double.parseDouble(getParamValue(prefix + "_latitude")),
                    Double.parseDouble(getParamValue(prefix + "_longitude")));
        } catch (NumberFormatException e) {
            ShowToast(getResources(toDestination ? R.string.no_map_error : R.string.map_error));
            finish();
            return;
        }
        String name = getParamValue(toDestination ? "destination" : "departure");
        ((TextView) findViewById(R.id.navi_end)).setText(getString(R.string.navi_end, name));
        mTtsManager = TTSController.getInstance(this);
        mTtsManager.init();
        mAMapNavi = new AMapNavi(this);
        mAMapNavi.setListener(this);
        mAMapNavi.startNavi(end);
    }

    @Override
    public void onGetNavigationText(String text) {
        ((TextView) findViewById(R.id.navi_text)).setText(text);
        mTtsManager.speak(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAMapNavi != null) {
            mAMapNavi.stopNavi();
            mTtsManager.stop();
        }
    }
}
