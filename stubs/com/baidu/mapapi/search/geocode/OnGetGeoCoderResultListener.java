// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search); no search service is reached, so searches find nothing.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
