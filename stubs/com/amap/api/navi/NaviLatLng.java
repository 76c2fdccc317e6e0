// Stand-in for AMap's navigation SDK (a router and map renderer): a route point in GCJ-02 coordinates,
// written from util.GPSNaviActivity's calls; not the vendor's code.
package com.amap.api.navi;

public class NaviLatLng {
    private final double latitude;
    private final double longitude;

    public NaviLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
