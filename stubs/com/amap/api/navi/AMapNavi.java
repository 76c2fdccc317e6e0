// Stand-in for AMap's navigation SDK (a router and map renderer), written from util.GPSNaviActivity's calls;
// not the vendor's code. No road network: it guides in a straight line. Each fix from the location client
// stand-in gives the direction and distance to the end point; the text goes to the listener when the
// direction or the 500 m step of the distance changes, and once more on arrival (within 50 m), which ends
// the guidance.
package com.amap.api.navi;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;

import java.util.Locale;

public class AMapNavi implements AMapLocationListener {
    private static final double ARRIVED_METERS = 50;
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private final AMapLocationClient client;
    private AMapNaviListener listener;
    private DPoint end;
    private String lastStep;

    public AMapNavi(Context context) {
        client = new AMapLocationClient(context);
        client.setLocationListener(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setInterval(1000);
        client.setLocationOption(option);
    }

    public void setListener(AMapNaviListener listener) {
        this.listener = listener;
    }

    public void startNavi(DPoint end) {
        this.end = end;
        lastStep = null;
        client.startLocation();
    }

    public void stopNavi() {
        client.stopLocation();
        end = null;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (end == null || listener == null) {
            return;
        }
        double lat1 = Math.toRadians(location.getLatitude());
        double lat2 = Math.toRadians(end.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(end.getLongitude() - location.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double meters = 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
        if (meters <= ARRIVED_METERS) {
            stopNavi();
            listener.onGetNavigationText("已到达目的地附近，本次导航结束");
            return;
        }
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        String direction = DIRECTIONS[(int) Math.round((bearing + 360) % 360 / 45) % 8];
        String step = direction + (int) (meters / 500);
        if (step.equals(lastStep)) {
            return;
        }
        lastStep = step;
        String distance = meters >= 1000 ? String.format(Locale.US, "%.1f公里", meters / 1000)
                : Math.round(meters / 10) * 10 + "米";
        listener.onGetNavigationText("目的地在您的" + direction + "方向，直线距离" + distance);
    }
}
