// Stand-in for AMap's location SDK (a device and cloud service): a latitude/longitude pair, written from the
// app's calls (MainActivity.initGps); not the vendor's code.
package com.amap.api.location;

public class DPoint {
    private final double latitude;
    private final double longitude;

    public DPoint(double latitude, double longitude) {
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
