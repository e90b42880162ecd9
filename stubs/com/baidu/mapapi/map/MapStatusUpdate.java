/* Stand-in for the Baidu Map SDK's MapStatusUpdate: a new centre and/or zoom (null/NaN = keep) for BaiduMap to apply. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    final LatLng target;
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
