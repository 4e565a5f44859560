// Stand-in for Baidu map SDK's Marker (the SDK is not served): an icon at a position, hung from its anchor
// (a fraction of the icon), scaled and shifted by yOffset pixels; a tap on it reaches OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    List<BitmapDescriptor> icons;
    int period;
    float anchorX, anchorY, scaleX, scaleY;
    int yOffset;
    boolean clickable;
    boolean draggable;
    String title;
    private Bitmap bitmap;

    Marker() {
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        this.icons = null;
        attached();
        invalidate();
    }

    @Override
    void attached() {
        // Like the SDK, the marker keeps its own image: the descriptor may be recycled afterwards.
        BitmapDescriptor shown = icons != null && !icons.isEmpty() ? icons.get(0) : icon;
        if (map != null && shown != null) {
            bitmap = shown.getBitmap(map.getView().getContext());
        }
    }

    private RectF bounds(Projection projection) {
        if (bitmap == null) {
            return null;
        }
        PointF point = projection.toScreen(position);
        float width = bitmap.getWidth() * scaleX, height = bitmap.getHeight() * scaleY;
        float left = point.x - anchorX * width, top = point.y - anchorY * height + yOffset;
        return new RectF(left, top, left + width, top + height);
    }

    boolean hit(Projection projection, float x, float y) {
        RectF bounds = bounds(projection);
        return clickable && bounds != null && bounds.contains(x, y);
    }

    @Override
    void draw(Canvas canvas, Projection projection, Paint paint) {
        RectF bounds = bounds(projection);
        if (bounds != null) {
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
    }
}
