/* Stand-in for the Baidu Map SDK's MapStatus: the map's centre (target), zoom level and the screen point of the
   centre (targetScreen, null until the MapView has been laid out). */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final Point targetScreen;

    MapStatus(LatLng target, float zoom, Point targetScreen) {
        this.target = target;
        this.zoom = zoom;
        this.targetScreen = targetScreen;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** What is left unset keeps the map's current value when applied. */
        public MapStatus build() {
            return new MapStatus(target, zoom, null);
        }
    }
}
