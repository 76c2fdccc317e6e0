// Stand-in for AMap's navigation SDK (a router and map renderer): receives the guidance text of AMapNavi,
// written from util.GPSNaviActivity's calls; not the vendor's code.
package com.amap.api.navi;

public interface AMapNaviListener {
    void onGetNavigationText(String text);
}
