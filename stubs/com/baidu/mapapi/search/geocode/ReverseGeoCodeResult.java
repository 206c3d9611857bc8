// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search); no map data is at hand, so a point's reverse geocoding
// knows the point alone: one place there, its address written as its coordinates.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    private final LatLng location;

    ReverseGeoCodeResult(LatLng location, ERRORNO error) {
        this.location = location;
        this.error = error;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return error == ERRORNO.NO_ERROR ? String.format(java.util.Locale.US, "%.4f, %.4f", location.latitude, location.longitude) : "";
    }

    public List<PoiInfo> getPoiList() {
        List<PoiInfo> list = new ArrayList<>();
        if (error == ERRORNO.NO_ERROR) {
            PoiInfo here = new PoiInfo();
            here.name = getAddress();
            here.address = getAddress();
            here.location = location;
            list.add(here);
        }
        return list;
    }
}
