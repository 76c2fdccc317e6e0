// Stand-in for AMap's location SDK (a device and cloud service), written from the app's calls
// (MainActivity.initLocation/destroyLocation, util.GPSNaviActivity through com.amap.api.navi.AMapNavi); not
// the vendor's code. It hands on Android's own LocationManager GPS fixes, at the option's interval, to the
// listener as AMapLocation in GCJ-02 coordinates (the map service's system), so that Robolectric's
// ShadowLocationManager can feed them.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

public class AMapLocationClient {
    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener == null) {
                return;
            }
            AMapLocation fix = new AMapLocation(location);
            DPoint gcj = CoordinateConverter.gpsToGcj(location.getLatitude(), location.getLongitude());
            fix.setLatitude(gcj.getLatitude());
            fix.setLongitude(gcj.getLongitude());
            listener.onLocationChanged(fix);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0,
                    gpsListener, Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            Log.w("AMapLocationClient", "no location permission", e);
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(gpsListener);
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
