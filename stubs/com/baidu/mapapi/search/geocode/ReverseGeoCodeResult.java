/* Stand-in for the Baidu Map SDK's ReverseGeoCodeResult: the queried point, the address text of Android's first
   answer for it and all its answers as places (null when not found). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    String address;
    LatLng location;
    List<PoiInfo> poiList;

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
