/*
 * Checks whether the GPS and network location providers are enabled, opens the location settings
 * screen, and passes provider-change broadcasts to a listener. regist stores the listener and
 * registers a reused GPSReceiver on the context; on each broadcast the receiver calls isOPenGPS
 * and hands the result on. unregist removes that receiver. openGPS and unregist cast the context
 * to BaseActivity, so they need an instance built from one.
 */
package util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;

import project.foxconndriver.com.cn.BaseActivity;

public class GPSUtils {
    private Context mContext;
    private LocationManager locationManager;

    private String GPS_ACTION = "android.location.PROVIDERS_CHANGED";

    public GPSUtils(Context context) {
        mContext = context;
        locationManager = ((LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE));
    }

    public boolean isOPenGPS() {
        // If getSystemService returned null in the constructor, the manager is fetched again here.
        if (locationManager == null)
            locationManager = ((LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE));
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isOPenAGPS() {
        if (locationManager == null)
            locationManager = ((LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE));
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void openGPS() {
        Intent callGPSSettingIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ((BaseActivity) mContext).startActivityForResult(callGPSSettingIntent, 0);
    }

    // 往activity注册 gps状态切换监听
    public void regist(GPSChageListener listener) {
        mGPSChageListener = listener;
        // One receiver is kept per instance, so unregist removes the same object that regist
        // registered.
        if (mGPSReceiver == null)
            mGPSReceiver = new GPSReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(GPS_ACTION);
        mContext.registerReceiver(mGPSReceiver, filter);
    }

    // 取消接口
    public void unregist() {
        if (mGPSReceiver != null) {
            ((BaseActivity) mContext).unregisterReceiver(mGPSReceiver);
        }
    }

    private GPSChageListener mGPSChageListener;
    private GPSReceiver mGPSReceiver;

    // 监听接口
    public interface GPSChageListener {
        public void gpsSwitchState(boolean gpsisOpen);
    }

    // 广播接受者
    class GPSReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // matches treats GPS_ACTION as a regular expression; its dots match any character, so
            // the exact action string still matches.
            if (intent.getAction().matches(GPS_ACTION)) {
                if (mGPSChageListener != null) {
                    // Only the GPS provider's state is reported, not the network provider's state.
                    mGPSChageListener.gpsSwitchState(isOPenGPS());
                }
            }
        }

    }

}
