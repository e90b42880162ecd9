/* Stand-in for the Baidu Map SDK's BaiduMap (no map server or renderer here): the state of one MapView, its centre
   and zoom (0,0 at 12 until moved), markers and my-location dot, and its listeners. A status change that moves the
   centre (setMapStatus/animateMapStatus, at once, no animation, or a drag of the MapView) tells the status listener
   start, change and finish; a tap on a marker's picture goes to the marker click listener. addOverlay and clear may
   be called from any thread. */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    private final MapView view;
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 12;
    private volatile OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusListener;
    OnMapTouchListener touchListener;
    boolean myLocationEnabled;
    MyLocationData myLocationData;

    public interface OnMapTouchListener {
        void onTouch(MotionEvent motionEvent);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        /** true: the click is consumed. */
        boolean onMarkerClick(Marker marker);
    }

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    /** Removes the markers (the my-location dot stays). */
    public void clear() {
        markers.clear();
        view.postInvalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        LatLng from = target;
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        view.invalidate();
        if (statusListener != null && (from.latitude != target.latitude || from.longitude != target.longitude)) {
            statusListener.onMapStatusChangeStart(getMapStatus());
            statusListener.onMapStatusChange(getMapStatus());
            statusListener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        Point center = view.getWidth() == 0 ? null : new Point(view.getWidth() / 2, view.getHeight() / 2);
        return new MapStatus(target, zoom, center);
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    /** The SDK's spelling. Only the plain dot is drawn, so the configuration changes nothing. */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void removeMarkerClickListener(OnMarkerClickListener listener) {
        if (markerClickListener == listener) {
            markerClickListener = null;
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /** The markers from the lowest layer up (equal layers in the order added). */
    List<Marker> markersInZOrder() {
        List<Marker> sorted = new ArrayList<>(markers);
        sorted.sort((a, b) -> Integer.compare(a.zIndex, b.zIndex));
        return sorted;
    }

    /** A drag moved the centre by dx, dy pixels. */
    void drag(float dx, float dy, boolean first) {
        if (first && statusListener != null) {
            statusListener.onMapStatusChangeStart(getMapStatus());
        }
        target = getProjection().fromOffset(dx, dy);
        view.invalidate();
        if (statusListener != null) {
            statusListener.onMapStatusChange(getMapStatus());
        }
    }

    void dragEnded() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    void markerTapped(Marker marker) {
        OnMarkerClickListener listener = markerClickListener;
        if (listener != null) {
            listener.onMarkerClick(marker);
        }
    }
}
