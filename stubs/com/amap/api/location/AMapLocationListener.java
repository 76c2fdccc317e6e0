// Stand-in for AMap's location SDK (a device and cloud service): the callback of AMapLocationClient, written
// from the app's calls (MainActivity implements it); not the vendor's code.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
