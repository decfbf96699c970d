// Stand-in for AMap's MapView: a plain view that holds one AMap. It draws the map's markers (and the
// "my location" dot) around the camera point on a plain background, passes taps on to the map, lets
// draggable markers be dragged, keeps the camera across a saved instance state and switches the
// my-location source off while paused and on again when resumed.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends View {
    private static final String KEY_LAT = "com.amap.api.maps.MapView.lat";
    private static final String KEY_LNG = "com.amap.api.maps.MapView.lng";
    private static final String KEY_SPAN = "com.amap.api.maps.MapView.span";
    private static final int BACKGROUND = Color.rgb(0xF2, 0xEF, 0xE9);
    private static final int MY_LOCATION = Color.rgb(0x1E, 0x88, 0xE5);

    private AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY;
    private boolean moved;
    private Marker dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAT)) {
            AMap m = getMap();
            m.cameraTarget = new LatLng(savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LNG));
            m.span = savedInstanceState.getDouble(KEY_SPAN, AMap.DEFAULT_SPAN);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null && map.cameraTarget != null) {
            outState.putDouble(KEY_LAT, map.cameraTarget.latitude);
            outState.putDouble(KEY_LNG, map.cameraTarget.longitude);
            outState.putDouble(KEY_SPAN, map.span);
        }
    }

    public void onResume() {
        if (map != null) {
            map.activateLocation();
        }
    }

    public void onPause() {
        if (map != null) {
            map.deactivateLocation();
        }
    }

    public void onDestroy() {
        if (map != null) {
            map.deactivateLocation();
            map.markers.clear();
        }
    }

    private double scale() {
        return getWidth() / (map.span > 0 ? map.span : AMap.DEFAULT_SPAN);
    }

    private float toX(LatLng p) {
        // Longitude maps linearly onto the view width here, with no map projection. For example,
        // with a span of 0.02 on a 400 px view, 0.01° east of the camera lands 200 px right of
        // centre.
        return (float) (getWidth() / 2.0 + (p.longitude - map.cameraTarget.longitude) * scale());
    }

    private float toY(LatLng p) {
        return (float) (getHeight() / 2.0 - (p.latitude - map.cameraTarget.latitude) * scale());
    }

    LatLng toLatLng(float x, float y) {
        if (map.cameraTarget == null || getWidth() == 0) {
            return new LatLng(0, 0);
        }
        return new LatLng(map.cameraTarget.latitude - (y - getHeight() / 2.0) / scale(),
                map.cameraTarget.longitude + (x - getWidth() / 2.0) / scale());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a flat colour is drawn, with no map tiles, unlike AMap, which renders the map
        // itself under the markers.
        canvas.drawColor(BACKGROUND);
        if (map == null || map.cameraTarget == null || getWidth() == 0) {
            return;
        }
        for (Marker m : map.markers) {
            if (m.getPosition() != null) {
                m.draw(canvas, toX(m.getPosition()), toY(m.getPosition()), paint);
            }
        }
        if (map.myLocation != null) {
            LatLng p = new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(toX(p), toY(p), 16f, paint);
            paint.setColor(MY_LOCATION);
            canvas.drawCircle(toX(p), toY(p), 11f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                dragging = null;
                for (int i = map.markers.size() - 1; i >= 0; i--) {
                    Marker m = map.markers.get(i);
                    if (m.isDraggable() && m.iconContains(downX, downY)) {
                        dragging = m;
                        break;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                if (moved && dragging != null) {
                    dragging.setPosition(toLatLng(event.getX(), event.getY()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    map.tap(event.getX(), event.getY());
                    performClick();
                }
                dragging = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = null;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
