// Stand-in for AMap's location SDK (a device and cloud service): a fix handed to AMapLocationListener, an
// android.location.Location in GCJ-02 coordinates. Written from the app's calls; not the vendor's code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }
}
