// Stand-in for Baidu map SDK's Polyline (the SDK is not served): a line through points, in a colour or, when
// the colour is transparent, painted with its custom texture; dotted when asked.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
    List<LatLng> points;
    int width = 5;
    int color = Color.BLACK;
    boolean dottedLine;
    List<BitmapDescriptor> customTextures;
    List<Integer> textureIndex;
    private Bitmap texture;

    Polyline() {
    }

    public List<LatLng> getPoints() {
        return points;
    }

    @Override
    void attached() {
        // Only the first texture is loaded and drawn, and textureIndex is never read here, whereas
        // the Baidu SDK gives each segment the texture its index names.
        if (customTextures != null && !customTextures.isEmpty() && customTextures.get(0) != null) {
            texture = customTextures.get(0).getBitmap(map.getView().getContext());
        }
    }

    @Override
    void draw(Canvas canvas, Projection projection, Paint paint) {
        Path path = projection.toScreen(points);
        Paint line = new Paint(paint);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(width);
        line.setColor(color);
        if ((color >>> 24) == 0 && texture != null) {
            line.setColor(Color.BLACK);
            line.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        if (dottedLine) {
            line.setPathEffect(new DashPathEffect(new float[] {width * 2, width}, 0));
        }
        canvas.drawPath(path, line);
    }
}
