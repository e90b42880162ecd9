/* Stand-in for the Baidu Map SDK's Marker: a point on the map with its picture, layer (zIndex) and extra Bundle;
   MapView draws it and hands a tap on its picture to BaiduMap's marker click listener. */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker {
    private final LatLng position;
    final BitmapDescriptor icon;
    final int zIndex;
    private volatile Bundle extraInfo;

    Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        zIndex = options.zIndex;
        extraInfo = options.extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}
