/* Stand-in for the Baidu Map SDK's Projection: screen pixels <-> coordinates for the map's centre and zoom, with
   the web-map scale (the equator's 2*pi*6378137 m spread over 256 * 2^zoom px) taken flat around the centre. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final LatLng center;
    private final double degreesPerPixel;
    private final double latitudeScale;
    private final int centerX;
    private final int centerY;

    Projection(LatLng center, float zoom, int width, int height) {
        this.center = center;
        degreesPerPixel = 360 / (256 * Math.pow(2, zoom));
        latitudeScale = Math.cos(Math.toRadians(center.latitude));
        centerX = width / 2;
        centerY = height / 2;
    }

    public LatLng fromScreenLocation(Point point) {
        return fromOffset(point.x - centerX, point.y - centerY);
    }

    /** The screen point of a coordinate (MapView draws and hit-tests markers with it; a test can find them). */
    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(centerX + (latLng.longitude - center.longitude) / degreesPerPixel),
                (int) Math.round(centerY - (latLng.latitude - center.latitude) / (degreesPerPixel * latitudeScale)));
    }

    /** The coordinate dx, dy pixels from the centre. */
    LatLng fromOffset(double dx, double dy) {
        return new LatLng(center.latitude - dy * degreesPerPixel * latitudeScale, center.longitude + dx * degreesPerPixel);
    }
}
