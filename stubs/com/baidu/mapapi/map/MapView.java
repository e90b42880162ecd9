/* Stand-in for the Baidu Map SDK's MapView: no map server or renderer here, so it is a FrameLayout with no children
   (no logo or zoom buttons) that paints a plain background, each marker's picture with its bottom centre on the
   marker's point (a dot when it has none) and the my-location dot, placed by BaiduMap's Projection. A drag pans the
   map; a tap (down and up without moving) on a marker's picture is a marker click. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends FrameLayout {
    private static final float DOT_RADIUS = 12;
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SDKInitializer.initialize(context);
        setBackgroundColor(0xFFF2EFE9);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaiduMap getMap() {
        return map;
    }

    /** No zoom buttons are drawn. */
    public void showZoomControls(boolean show) {
    }

    /** No scale bar is drawn. */
    public void showScaleControl(boolean show) {
    }

    /** Nothing to resume, pause or release without a renderer. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        paint.setColor(Color.RED);
        for (Marker marker : map.markersInZOrder()) {
            Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap(getResources());
            RectF box = pictureBox(marker, projection);
            if (icon != null) {
                canvas.drawBitmap(icon, null, box, null);
            } else {
                canvas.drawCircle(box.centerX(), box.centerY(), DOT_RADIUS, paint);
            }
        }
        if (map.myLocationEnabled && map.myLocationData != null) {
            Point dot = projection.toScreenLocation(new LatLng(map.myLocationData.latitude, map.myLocationData.longitude));
            paint.setColor(Color.BLUE);
            canvas.drawCircle(dot.x, dot.y, DOT_RADIUS, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.touchListener != null) {
            map.touchListener.onTouch(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.hypot(x - downX, y - downY) > touchSlop) {
                    map.drag(lastX - x, lastY - y, !dragging);
                    dragging = true;
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.dragEnded();
                } else {
                    Marker marker = markerAt(x, y);
                    if (marker != null) {
                        map.markerTapped(marker);
                    }
                }
                break;
        }
        return true;
    }

    /** The topmost marker whose picture holds x, y. */
    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        List<Marker> markers = map.markersInZOrder();
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (pictureBox(markers.get(i), projection).contains(x, y)) {
                return markers.get(i);
            }
        }
        return null;
    }

    private RectF pictureBox(Marker marker, Projection projection) {
        Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap(getResources());
        float width = icon == null ? 2 * DOT_RADIUS : icon.getWidth();
        float height = icon == null ? 2 * DOT_RADIUS : icon.getHeight();
        Point point = projection.toScreenLocation(marker.getPosition());
        return new RectF(point.x - width / 2, point.y - height, point.x + width / 2, point.y);
    }
}
