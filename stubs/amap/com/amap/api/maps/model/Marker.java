// Stand-in for AMap's Marker: a marker added to the map. It draws its picture at its position, and its
// info window (title and snippet lines) above it while that is shown; the map asks it what a tap hit,
// and moves it when it is draggable and dragged.
package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Marker {
    private static final int DEFAULT_ICON_SIZE = 48;
    private static final float TEXT_SIZE = 28f;
    private static final float PADDING = 12f;

    private final MarkerOptions options;
    private final View mapView;
    private boolean infoWindowShown;
    private final RectF iconBounds = new RectF();
    private final RectF infoWindowBounds = new RectF();

    /** Made by AMap.addMarker for the map view it draws on. */
    public Marker(MarkerOptions options, View mapView) {
        this.options = options;
        this.mapView = mapView;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        mapView.invalidate();
    }

    public boolean isDraggable() {
        return options.draggable;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        mapView.invalidate();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        mapView.invalidate();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Draws the marker with its anchor at (x, y), and the info window above it while shown. */
    public void draw(Canvas canvas, float x, float y, Paint paint) {
        Drawable icon = null;
        if (options.icon != null) {
            try {
                icon = mapView.getContext().getDrawable(options.icon.resourceId);
            } catch (Resources.NotFoundException e) {
                icon = null;
            }
        }
        int w = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : DEFAULT_ICON_SIZE;
        int h = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : DEFAULT_ICON_SIZE;
        iconBounds.set(x - options.anchorU * w, y - options.anchorV * h, x - options.anchorU * w + w, y - options.anchorV * h + h);
        if (icon != null) {
            icon.setBounds((int) iconBounds.left, (int) iconBounds.top, (int) iconBounds.right, (int) iconBounds.bottom);
            icon.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
            canvas.drawCircle(iconBounds.centerX(), iconBounds.centerY(), w / 2f, paint);
        }

        infoWindowBounds.setEmpty();
        List<String> lines = infoWindowLines();
        if (!infoWindowShown || lines.isEmpty()) {
            return;
        }
        paint.setTextSize(TEXT_SIZE);
        float textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, paint.measureText(line));
        }
        float lineHeight = paint.getFontSpacing();
        float boxW = textWidth + 2 * PADDING;
        float boxH = lines.size() * lineHeight + 2 * PADDING;
        infoWindowBounds.set(iconBounds.centerX() - boxW / 2, iconBounds.top - boxH - PADDING,
                iconBounds.centerX() + boxW / 2, iconBounds.top - PADDING);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(infoWindowBounds, PADDING, PADDING, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawRoundRect(infoWindowBounds, PADDING, PADDING, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        float baseline = infoWindowBounds.top + PADDING - paint.ascent();
        for (String line : lines) {
            canvas.drawText(line, infoWindowBounds.left + PADDING, baseline, paint);
            baseline += lineHeight;
        }
    }

    private List<String> infoWindowLines() {
        List<String> lines = new ArrayList<>();
        if (options.title != null) {
            lines.add(options.title);
        }
        if (options.snippet != null) {
            for (String line : options.snippet.split("\n")) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** Whether the marker's picture, as last drawn, covers (x, y). */
    public boolean iconContains(float x, float y) {
        return iconBounds.contains(x, y);
    }

    /** Whether the shown info window, as last drawn, covers (x, y). */
    public boolean infoWindowContains(float x, float y) {
        return infoWindowShown && infoWindowBounds.contains(x, y);
    }
}
