// Stand-in for Baidu map SDK's Circle (the SDK is not served): a filled circle of a radius in metres.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
    LatLng center;
    int radius;
    int fillColor = Color.BLACK;

    Circle() {
    }

    @Override
    void draw(Canvas canvas, Projection projection, Paint paint) {
        PointF point = projection.toScreen(center);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawCircle(point.x, point.y, projection.metersToPixels(radius, center.latitude), paint);
    }
}
